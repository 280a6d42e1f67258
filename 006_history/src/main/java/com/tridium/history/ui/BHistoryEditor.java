/*
 * Provides a Workbench view that shows the records of a history, or of a history extension's
 * history, in a table where selected rows can be hidden, unhidden or edited and then written back.
 * doLoadValue resolves the history, picks a starting time range, restores any saved per-ord state
 * and invokes query. doQuery asks about pending edits, builds an ord from the time range and any
 * filter predicate, resolves it, and passes the resulting table to HistoryEditorTableModel.
 * doSaveValue writes each row the model flags as modified through one history space connection.
 * Time range, filter set and outlier parameters are kept per ord in a static map, saved on
 * deactivation and restored on activation or load.
 */
package com.tridium.history.ui;

import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.history.BHistory;
import com.tridium.workbench.bql.filter.BFilterSetDialog;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;
import com.tridium.workbench.util.CollectionTableModel;

import java.util.HashMap;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.bql.BIBqlFilter;
import javax.baja.collection.BIRandomAccessTable;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistorySpace;
import javax.baja.history.BIHistory;
import javax.baja.history.BITrendHistoryAgent;
import javax.baja.history.BTrendFlags;
import javax.baja.history.BTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.options.BOptions;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbView;

/**
 *  BHistoryEditor is a view for viewing and
 *  editing history records.
 *
 */
/*
The default edit behavior is to first save any current
modifications, then load a new collection based on the
current time range and display the results in the table.
*/
public class BHistoryEditor
   extends BWbView   
   implements BITrendHistoryAgent
{
/*-
 class BHistoryEditor
 {
   properties
   {
     showTimeRangeEditor : boolean = true
     defaultTimeRange    : BDynamicTimeRange = BDynamicTimeRange.DEFAULT
   }
   actions
   {
     query()
     updateCommandStates()
   }
 }
 -*/
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "showTimeRangeEditor"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code showTimeRangeEditor} property.
   * @see #getShowTimeRangeEditor
   * @see #setShowTimeRangeEditor
   */
  public static final Property showTimeRangeEditor = newProperty(0, true, null);
  
  /**
   * Get the {@code showTimeRangeEditor} property.
   * @see #showTimeRangeEditor
   */
  public boolean getShowTimeRangeEditor() { return getBoolean(showTimeRangeEditor); }
  
  /**
   * Set the {@code showTimeRangeEditor} property.
   * @see #showTimeRangeEditor
   */
  public void setShowTimeRangeEditor(boolean v) { setBoolean(showTimeRangeEditor, v, null); }

////////////////////////////////////////////////////////////////
// Property "defaultTimeRange"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code defaultTimeRange} property.
   * @see #getDefaultTimeRange
   * @see #setDefaultTimeRange
   */
  public static final Property defaultTimeRange = newProperty(0, BDynamicTimeRange.DEFAULT, null);
  
  /**
   * Get the {@code defaultTimeRange} property.
   * @see #defaultTimeRange
   */
  public BDynamicTimeRange getDefaultTimeRange() { return (BDynamicTimeRange)get(defaultTimeRange); }
  
  /**
   * Set the {@code defaultTimeRange} property.
   * @see #defaultTimeRange
   */
  public void setDefaultTimeRange(BDynamicTimeRange v) { set(defaultTimeRange, v, null); }

////////////////////////////////////////////////////////////////
// Action "query"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code query} action.
   * @see #query()
   */
  public static final Action query = newAction(Flags.ASYNC, null);
  
  /**
   * Invoke the {@code query} action.
   * @see #query
   */
  public void query() { invoke(query, null, null); }

////////////////////////////////////////////////////////////////
// Action "updateCommandStates"
////////////////////////////////////////////////////////////////

  public static final Action updateCommandStates = newAction(0, null);
  
  public void updateCommandStates() { invoke(updateCommandStates, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryEditor.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private static BOutlierParams options;
  
  /**
   * Builds the layout: the time range editor on top, the records table in a titled pane in the
   * center, and edit and select-outliers buttons below.
   */
  public BHistoryEditor()
  {
    // Must run before the button grid is built, because each BButton wraps editCmd or
    // selectOutliersCmd, and those fields are still null until initCommands assigns them.
    initCommands();

    BEdgePane main = new BEdgePane();
    timeRangeEd = new BDynamicTimeRangeFE();
    // Placeholder range for the empty view; doLoadValue loads the range actually used for queries.
    timeRangeEd.loadValue(BDynamicTimeRange.TODAY);
    // Visibility follows the property here; changed() keeps it in sync when the property is set
    // later.
    timeRangeEd.setVisible(getShowTimeRangeEditor());
    main.setTop(timeRangeEd);

    table = new BTable();
    // The model starts with no collection; doQuery hands it each query result through
    // setCollection.
    table.setModel(new HistoryEditorTableModel(null));
    table.setController(new Controller());
    // Multiple selection lets hide, unhide and edit act on several rows in one step.
    table.setMultipleSelection(true);
    tablePane = BTitlePane.makePane("", table, lexRecords);
    main.setCenter(tablePane);
    
    BGridPane buttons = new BGridPane(2);
    buttons.setUniformColumnWidth(true);
    buttons.setColumnAlign(BHalign.fill);
    buttons.setRowAlign(BValign.fill);
    buttons.add(null, new BButton(editCmd));
    buttons.add(null, new BButton(selectOutliersCmd));
    main.setBottom(new BBorderPane(buttons, 2, 0, 0, 0));

    setContent(main);
    
                               // force query on Submit in ts range editor
    linkTo("modLink", timeRangeEd, BWbFieldEditor.setModified, query);
    
    // Each selection change invokes updateCommandStates, so row commands are enabled only while
    // rows are selected.
    linkTo("tableSelection", table, BTable.selectionModified, updateCommandStates);
    
    // Starts from the shared default parameters and gives them to the model, which uses them to
    // mark and select outliers; restoreState may later swap in saved parameters.
    outlierParams = getDefaultParams();
    ((HistoryEditorTableModel)table.getModel()).setOutlierParams(outlierParams);
  }

  /**
   * The toolbar offers hide and unhide, then filter and outlier configuration; select outliers is
   * reached from the menu, the button row and the popup.
   */
  public BToolBar getViewToolBar()
  {
    BToolBar tb = new BToolBar();
    tb.add("hide", hideCmd);
    tb.add("unhide", unhideCmd);
    tb.add(null, new BSeparator());
    tb.add("filter", filterCmd);
    tb.add("outliers", outliersCmd);
    return tb;
  }
  
  /**
   * A single menu titled from the history lexicon, with the toolbar commands plus select outliers.
   */
  public BMenu[] getViewMenus()
  {
    BMenu menu = new BMenu(lex.getText("historyEditor"));
    menu.add("hide", hideCmd);
    menu.add("unhide", unhideCmd);
    menu.add(null, new BSeparator());
    menu.add("filter", filterCmd);
    menu.add("outliers", outliersCmd);
    menu.add("selectOutliers", selectOutliersCmd);
    
    return new BMenu[] { menu };
  }

  /**
   * Creates the six commands, each delegating to an editor method. Edit, hide and unhide start
   * disabled because nothing is selected until the selection link fires updateCommandStates.
   */
  private void initCommands()
  {
    filterCmd = new Command(this, lex.module, "command.filter")
    {
      public CommandArtifact doInvoke() 
      { 
        configFilters(); return null;
      }
    };

    outliersCmd = new Command(this, lex.module, "historyEditor.configOutliers")
    {
      public CommandArtifact doInvoke() 
      { 
        configOutliers();
        return null;
      }
    };

    editCmd = new EditCommand();

    selectOutliersCmd = new Command(this, lex.module, "historyEditor.selectOutliers") { public CommandArtifact doInvoke() { selectOutliers();
      return null;
    }};

    hideCmd = new Command(this, lex.module, "historyEditor.hide") {
      public CommandArtifact doInvoke() { 
        // Hide and unhide share setRecordsHidden and differ only in the flag they pass.
        setRecordsHidden(true);
        return null;
      }
    };
    
    unhideCmd = new Command(this, lex.module, "historyEditor.unhide") {
      public CommandArtifact doInvoke() { 
        setRecordsHidden(false);
        return null;
      }
    };
    
    editCmd.setEnabled(false);
    hideCmd.setEnabled(false);
    unhideCmd.setEnabled(false);
  }
  
  /**
   * The value may be a history or a history extension; getHistory resolves either to the history
   * whose records are edited.
   */
  public void doLoadValue(BObject value, Context context) throws Exception
  {
    history = getHistory(value);
    // Wraps the caller's context with the history's configured time zone. The time range editor
    // and the outlier editor both load values with this context, so times appear in the history's
    // zone.
    tzContext = new BasicContext(context, BFacets.make("TimeZone", history.getConfig().getTimeZone()));

    tablePane.setTitle(history.getNavDisplayName(BHistory.FULL_DISPLAY_NAME_CX));
    
    BFacets valueFacets = BFacets.NULL;
    try
    {
      valueFacets = (BFacets)history.getConfig().get("valueFacets");
      
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    BHistorySpace space = (BHistorySpace)history.getSpace();

    // If bql resolution succeeded, then filters are supported
    useBql = true;
    try 
    { 
      // Resolving the bql scheme against the history space's ord tests whether BQL queries are
      // available. Any exception turns useBql off, and doQuery then queries by time range alone,
      // with no filter predicate.
      BOrd.make(space.getAbsoluteOrd(), "bql:").resolve();
    } catch(Exception e) { useBql=false; }

    // if no explcit default range set up, and large record count,
    // then set up a range for today's date
    BDynamicTimeRange defRange = getDefaultTimeRange();
    // Identity check: a range is derived from the data only while the property still holds the
    // DEFAULT instance.
    if (defRange == BDynamicTimeRange.DEFAULT)
    {
      try(HistorySpaceConnection conn = space.getConnection(context))
      {
        // First loads a range from the first record's timestamp with an open end, so histories of
        // up to 500 records show every record.
        timeRangeEd.loadValue(BDynamicTimeRange.make(conn.getFirstTimestamp(history), BAbsTime.NULL), tzContext);
        int recordCount = conn.getRecordCount(history);
        BAbsTime firstTs = conn.getFirstTimestamp(history);
        BAbsTime lastTs = conn.getLastTimestamp(history);

        // Example: with 10,000 records and a last sample taken today, the range becomes TODAY. If
        // the last sample fell on an earlier day, the range starts at midnight of that day and
        // stays open-ended.
        if (recordCount > 500)
        {
          BAbsTime now = Clock.time();
          if (now.dateEquals(lastTs))
          {
            timeRangeEd.loadValue(BDynamicTimeRange.TODAY, tzContext);
          }
          else
          {
            // timeOfDay(0, 0, 0, 0) keeps lastTs's date and sets the time to midnight.
            BDynamicTimeRange range = BDynamicTimeRange.make(lastTs.timeOfDay(0, 0, 0, 0), BAbsTime.NULL);
            timeRangeEd.loadValue(range, tzContext);
          }
        }
      }
    }
    else
    {
      // An explicitly configured default range is used as it is, whatever the record count.
      timeRangeEd.loadValue(defRange, tzContext);
    }
    
    // A blank record from the config reveals the value property's type; outlier configuration is
    // enabled only for numeric values.
    BTrendRecord rec = (BTrendRecord)history.getConfig().makeRecord();
    outliersCmd.setEnabled(rec.getValueProperty().getType().is(BINumeric.TYPE));       
    
    // Restoring before the query lets a saved time range, filter set and outlier parameters for
    // this ord shape the first result.
    restoreState(toKey());
    // query is an ASYNC action whose body is doQuery.
    query();
  }

  /**
   * Writes to the history resolved by doLoadValue rather than to the value argument, then clears
   * the model's row flags and returns value unchanged.
   */
  public BObject doSaveValue(BObject value, Context context) throws Exception
  {
    BIHistory h = (BIHistory)value;

    HistoryEditorTableModel model = (HistoryEditorTableModel)table.getModel();
    int recCount = model.getRowCount();
    BHistorySpace space = (BHistorySpace)history.getSpace();
    // try-with-resources closes the connection even if an update throws. In that case
    // clearModified is not reached, so the rows keep their modified flags.
    try(HistorySpaceConnection conn = space.getConnection(context))
    {
      for(int i=0; i<recCount; ++i)
      {
        if (model.isModified(i))
        {
          conn.update(this.history, model.getRecord(i));
        }
      }
    }
    // Clearing only after every update succeeds means a failed save keeps the flags for a retry.
    model.clearModified();
    return value;
  }

  @Override
  public void changed(Property p, Context cx)
  {
    // Only showTimeRangeEditor needs a live reaction; defaultTimeRange is read when a value is
    // loaded.
    if (p == showTimeRangeEditor)
    {
      timeRangeEd.setVisible(getShowTimeRangeEditor());
    }
  }
  
  /**
   * Opens the record dialog for the selected rows and applies its hidden flag and value to all of
   * them through the model.
   */
  private void editRecords()
  {
    int[] selections = table.getSelection().getRows();
    if (selections.length == 0) return;

    BTrendRecord rec = null;
    boolean hidden = false;
    BSimple value = null;
    String editTitle = null;
    
    // Grab the table facets.
    BIRandomAccessTable<? extends BIObject> itable = ((CollectionTableModel)table.getModel()).getBITable();
    // Facets of the value column go to the record editor so the value field uses the column's
    // formatting.
    BFacets valueFacets = itable.getColumns().get("value").getFacets();
    
    // Single record.
    if (selections.length == 1)
    {
      // With one row, the dialog is prefilled from that record.
      rec = ((HistoryEditorTableModel)table.getModel()).getRecord(selections[0]);
      editTitle = lex.getText("historyEditor.editRecord");
      
    }
    
    // Multiple records.
    else
    {
      // With several rows, a blank record from the config prefills the dialog, so no single row's
      // values are shown.
      rec = (BTrendRecord)(history.getConfig().makeRecord());
      editTitle = lex.getText("historyEditor.editRecords");
    }

    hidden = rec.getTrendFlags().getBit(BTrendFlags.HIDDEN);
    value = (BSimple)rec.get(rec.getValueProperty()); 
    BTrendRecordEditor editor = new BTrendRecordEditor(hidden, value, valueFacets);

    int rc = BDialog.open(this, editTitle, new BBorderPane(editor), BDialog.OK_CANCEL);
    // Any result other than CANCEL applies the edit.
    if (rc == BDialog.CANCEL) return;

    boolean modified = false;
    try
    {
      HistoryEditorTableModel model = (HistoryEditorTableModel)table.getModel();
      // modifyRecords reports whether anything changed. Only then is the view marked modified,
      // which later drives the save prompt in doQuery.
      modified = model.modifyRecords(selections, editor.getHidden(), editor.getValue());
    }
    catch (Exception e)
    {
      // On failure, an error dialog is shown and the view's modified state is left as it was.
      BDialog.error(this, lex.getText("historyEditor.editError.title"), 
                    lex.getText("historyEditor.editError.msg"), e);
      return;
    }

    if (modified) setModified();
  }
  
  private void setRecordsHidden(boolean hidden)
  {
    // Applies the hidden flag to every selected row through the same model call the edit dialog
    // uses, passing no value. The view is marked modified only if the model reports a change.
    int[] selections = table.getSelection().getRows();

    // Do nothing if no selection
    if (selections.length == 0) return;

    HistoryEditorTableModel model = (HistoryEditorTableModel)table.getModel();
    if (model.modifyRecords(selections, BBoolean.make(hidden), null)) setModified();
  }
  
  /**
   * Sets the pane title from the current history's full display name, or clears it when there is
   * no history. Example: with an active filter and outliers enabled, the title is the name, then
   * "*", then a space and the withOutliers lexicon text.
   */
  private void updateTitle()
  {
    BIHistory history = getHistory(getCurrentValue());
    if (history == null)
    {
      tablePane.setTitle("");
      return;
    }
    
    String newTitle = history.getNavDisplayName(BHistory.FULL_DISPLAY_NAME_CX);
    if (filterSet != null && filterSet.anyActive()) newTitle += "*";
    if (outlierParams.getEnabled()) newTitle += " " + lex.getText("historyEditor.withOutliers");
    tablePane.setTitle(newTitle);
  }
  
  /**
   * Runs the query for the current time range and filter and loads the result into the table.
   */
  public void doQuery()
  {
    // save modifications if any
    if (isModified())
    {
      // With pending edits, YES saves first, NO lets the new result replace them, and CANCEL stops
      // the query and leaves the table as it is.
      String title = lex.getText("confirmSubmit.title");
      String msg = lex.getText("confirmSubmit");
      int buttons = BDialog.CANCEL | BDialog.YES | BDialog.NO;
      int result = BDialog.confirm(BHistoryEditor.this, title, msg, buttons);
      if (result == BDialog.YES)
      {
        // Checked exceptions are wrapped so the action body only throws runtime exceptions.
        try { saveValue(null); }
        catch(RuntimeException e) { throw e; }
        catch(Exception e) { throw new BajaRuntimeException(e); }
      }
      else if (result == BDialog.CANCEL) return;
    }

    // use busy cursor
    BWidgetShell shell = getShell();
    // The busy cursor is entered only when a shell exists; the finally block exits it on the same
    // condition.
    if (shell != null) shell.enterBusy();
    
    // perform query
    table.getSelection().deselectAll();
    BIHistory history = getHistory(getCurrentValue());
    BHistorySpace historySpace = (BHistorySpace)history.getSpace();
    history.getId();
    BITable<? extends BIObject> result = null;
    BDynamicTimeRange timeRange = null;
    try
    {
      try
      {
        // An invalid range shows an error and aborts with a runtime exception; the finally block
        // still restores the cursor.
        timeRange = (BDynamicTimeRange) timeRangeEd.saveValue();
      }
      catch (Exception e)
      {
        BDialog.error(this, lex.getText("timerange.error"), lex.getText("timerange.checkRange"), e);
        throw new BajaRuntimeException(e);
      }
      
      BOrd historyOrd = history.getOrdInSession();
      // The time range's ord parameters become the query part of the history's session ord.
      BOrd historyQuery = BOrd.make(historyOrd.toString() + "?" + timeRange.toOrdParams());

      // query ord
      if (useBql)
      {
        // With BQL, the ord text is the time range query, then "|bql:select *", then " where " and
        // the predicate if there is one.
        StringBuffer ordText = new StringBuffer(64);
        ordText.append(historyQuery.toString()).append('|');
        ordText.append("bql:select *");

        StringBuffer predicate = new StringBuffer(64);

        // filter set predicate
        if (this.filterSet != null)
        {
          String filterQual = this.filterSet.getPredicate();
          if (filterQual != null && filterQual.length() > 0) 
          {
            // The filter set is the only source of predicate text, so predicate is empty here and
            // no " and " is added.
            if (predicate.length() != 0) predicate.append(" and ");
            predicate.append(filterQual);
          }
        }
        
        if (predicate.length() != 0) 
        {
          ordText.append(" where ").append(predicate.toString());
        }
        
        // The relative query ord is combined with the history's absolute ord and normalized before
        // it is resolved.
        BOrd ord = BOrd.make(history.getAbsoluteOrd(), BOrd.make(ordText.toString())).normalize();
        result = (BITable<? extends BIObject>)ord.resolve().get();
      }
      else
      {
        BOrd ord = BOrd.make(history.getAbsoluteOrd(), historyQuery).normalize();
        result = (BITable<? extends BIObject>)ord.resolve().get();
      }
      ((HistoryEditorTableModel)table.getModel()).setCollection(result);
      // Runs a save over the freshly loaded model and ignores any failure. clearModified then
      // resets the view's modified state, so the new result starts unmodified.
      try { saveValue(null); }
      catch (Exception e) { }
      clearModified();
    }
    finally
    {
      if (shell != null) shell.exitBusy();
    }

    // The title and pane refresh after the busy state ends, reflecting the filter and outlier
    // settings used.
    updateTitle();
    tablePane.tableModified();
  }

  /**
   * Opens the outlier parameter editor in the history's time zone context. Only a confirmed,
   * changed and successfully saved value replaces the parameters. That value then goes to the
   * model, and the title, command states and table painting are refreshed.
   */
  public void configOutliers()
  {
    if (outlierParams == null) 
    {
      outlierParams = getDefaultParams();
    }
    BOutlierParamsFE editor = new BOutlierParamsFE();
    editor.loadValue(outlierParams, tzContext);
    int rc = BDialog.open(this, lex.getText("historyEditor.configOutliers.label"), editor, BDialog.OK_CANCEL);
    if (rc == BDialog.CANCEL) return;
    // An unchanged editor leaves the parameters, title and table untouched.
    if (!editor.isModified()) return;
    try
    {
      outlierParams = (BOutlierParams)editor.saveValue();
    }
    catch (Exception e)
    {
      BDialog.error(this, lex.getText("historyEditor.configOutliers.error.title"), 
                    lex.getText("historyEditor.configOutliers.error.msg"), e);
      return;
    }
    ((HistoryEditorTableModel)table.getModel()).setOutlierParams(outlierParams);
    updateTitle();
    // Recomputes whether select outliers is enabled, since that depends on the new parameters'
    // enabled flag.
    updateCommandStates();
    table.repaint();
  }
  
  /**
   * Selection of outlier rows is done by the model, which holds the current outlier parameters.
   */
  public void selectOutliers()
  {
    ((HistoryEditorTableModel)table.getModel()).selectOutliers();
  }
  
///////////////////////////////////////////////////////////
// Controller
///////////////////////////////////////////////////////////
  
  class Controller extends TableController
  {
    /**
     * The popup gathers the row commands, including edit, which is absent from the toolbar.
     */
    protected void cellPopup(BMouseEvent event, int x, int y)
    {
      BMenu menu = new BMenu();
      menu.add("hide", hideCmd);
      menu.add("unhide", unhideCmd);
      menu.add(null, new BSeparator());
      menu.add("edit", editCmd);
      menu.add("selectOutliers", selectOutliersCmd);
      menu.open(table, event.getX(), event.getY());
    }
      
    /**
     * Double-click and Enter both open the edit dialog for the current selection.
     */
    protected void cellDoubleClicked(BMouseEvent event, int x, int y)
    {
      editRecords();
    }
      
    protected void handleEnter(BKeyEvent event)
    {
      editRecords();
    }
  }
  
//////////////////////////////////////////////////////////////////////////
// Utils
//////////////////////////////////////////////////////////////////////////

  /**
   * Find the BIHistory for the given object, which is either the
   * history itself or a history extension.  Returns null otherwise.
   */
  protected BIHistory getHistory(BObject o)
  {
    if (o instanceof BIHistory)
    {
      return (BIHistory)o;
    }
    else if (o instanceof BHistoryExt)
    {
      BHistoryExt ext = (BHistoryExt)o;
      ext.lease(1);
      BHistoryConfig cfg = ext.getHistoryConfig();
      BHistoryId id = cfg.getId();
      BOrd base = ext.getAbsoluteOrd();
      // The history id is resolved through a history ord relative to the extension's absolute ord,
      // so the history comes from the same station as the extension.
      BOrd ord = BOrd.make(base, "history: " + id);
      return (BIHistory)ord.resolve().get();
    }
    else
    {
      return null;
    }
  }

  
/////////////////////////////////////////////////////////////////
// Filter
/////////////////////////////////////////////////////////////////

  public void configFilters()
  {
    // The filter set is built on first use from the columns of the current table and reused
    // afterward. Only a dialog that is neither cancelled nor unmodified replaces it and triggers a
    // new query.
    if (table == null) return;
    
    if (filterSet == null)
    {
      BIRandomAccessTable<? extends BIObject> itable = ((CollectionTableModel)table.getModel()).getBITable();
      filterSet = buildFilterSet(itable);
    }
    
    BFilterSetDialog dialog = new BFilterSetDialog(this, filterSet);
    dialog.setBoundsCenteredOnOwner();
    dialog.open();
    
    if (dialog.isCancelled()) return;
    if (!dialog.isModified()) return;

    // query
    this.filterSet = dialog.getResult();
    query();
  }
  
  /**
   * Builds one filter entry per column whose value type offers a BQL filter agent. Each column's
   * failure is printed and skipped, so one bad column does not drop the rest.
   */
  private BFilterSet buildFilterSet(BIRandomAccessTable<? extends BIObject> table)
  {
    ColumnList columns = table.getColumns();

    int colCount = columns.size();
    BFilterSet set = new BFilterSet();
    for(int i=0; i<colCount; ++i)
    {
      Type colType = null;
      BFacets colFacets = null;
      
      try
      {
        Column col = columns.get(i);
        colFacets = col.getFacets();
        
        if (colFacets != null)
        {
          // The origType facet, when present, names the column's type and takes precedence over
          // the column's own type.
          String typeSpec = colFacets.gets("origType", null);
          if (typeSpec != null)
          {
            colType = BTypeSpec.make(typeSpec).getResolvedType();
          }
        }
        
        if (colType == null)
        {
          colType = col.getType();
        }
        
        Object instance = colType.getInstance();
        if (instance instanceof BEnum && colFacets != null && colFacets.getFacet(BFacets.RANGE) != null)
        {
          // An enum column with a range facet is filtered as a dynamic enum at ordinal 0 over that
          // range, so the filter offers the column's values.
          instance = BDynamicEnum.make(0, (BEnumRange)colFacets.getFacet(BFacets.RANGE));
        }
        
        BObject cmp = (BObject)instance;
        AgentList agents = cmp.getAgents();
        agents = agents.filter(AgentFilter.is(BIBqlFilter.TYPE));

        // Columns whose type has no BIBqlFilter agent get no entry.
        if (agents.size() == 0) continue;

        // The default filter agent is instantiated and initialized with the column's value
        // instance.
        BIBqlFilter filter = (BIBqlFilter)agents.getDefault().getInstance();
        filter.init((BObject)instance);

        BFilterEntry entry = new BFilterEntry(false, col.getDisplayName(getCurrentContext()), filter);
        // Entries are keyed by column name; removing "timestamp" below depends on this.
        set.add(col.getName(), entry, 0, colFacets, null);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    try
    {
      // The timestamp column gets no filter entry, since time bounds come from the time range
      // editor. An exception here, for example when no such entry exists, is ignored.
      set.remove("timestamp");
    }
    catch(Exception e)
    {
    }
    
    return set;
  }

  ///////////////////////////////////////////////////////////
  // Commands
  ///////////////////////////////////////////////////////////
  
  public void doUpdateCommandStates()
  {
    // Edit, hide and unhide follow the selection. Select outliers follows the outlier parameters'
    // enabled flag regardless of selection.
    boolean empty = table.getSelection().isEmpty();
    editCmd.setEnabled(!empty);
    hideCmd.setEnabled(!empty);
    unhideCmd.setEnabled(!empty);
    selectOutliersCmd.setEnabled(outlierParams.getEnabled());
  }
  
  /**
   * Named command for editing records, backing the edit button and the popup entry; it is also
   * disabled and enabled by name elsewhere.
   */
  private class EditCommand extends Command
  {
    public EditCommand()
    {
      super(BHistoryEditor.this, lex.module, "historyEditor.editRecords");
    }
    
    public CommandArtifact doInvoke()
    { 
      editRecords();
      return null;
    }
  }
  
  /**
   * The state key is the active ord without its view query, as text. It is null without a shell or
   * active target, and restoreState ignores a null key.
   */
  private String toKey()
  {
    BWbShell shell = getWbShell();
    if (shell == null) return null;
    OrdTarget ordTarget = shell.getActiveOrdTarget();
    if (ordTarget == null) return null;
    return "" + ordTarget.getOrdWithoutViewQuery();
  }
  
  /**
   * Returning to a view of the same ord brings back the range, filter and outlier settings saved
   * on deactivation, without running a new query.
   */
  @Override
  public void activated()
  {
    restoreState(toKey());
  }

  @Override
  public void deactivated()
  {
    saveState(toKey());
  }

  /**
   * Snapshots the current settings under key. Filter set and outlier parameters are stored as
   * copies, so later changes in this view don't alter the stored state. Any failure is printed and
   * nothing is stored.
   */
  private void saveState(String key)
  {
    try
    {
      State state = new State();
      state.timeRange = (BDynamicTimeRange)timeRangeEd.saveValue();
      state.filterSet = filterSet == null ? null : (BFilterSet)filterSet.newCopy(true);
      state.outlierParams = outlierParams == null ? null : (BOutlierParams)outlierParams.newCopy(true);
      states.put(key, state);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Stored objects are assigned directly, so the view shares them with the map entry until the
   * next save replaces it. No query runs here; doLoadValue queries right after restoring.
   */
  private void restoreState(String key)
  {
    if (key == null) return;
    
    State state = states.get(key);
    if (state == null) return;
    
    timeRangeEd.loadValue(state.timeRange, tzContext);
    this.filterSet = state.filterSet;
    outlierParams = state.outlierParams;
    ((HistoryEditorTableModel)table.getModel()).setOutlierParams(outlierParams);
  }
  
///////////////////////////////////////////////////////////
// Attributes 
///////////////////////////////////////////////////////////
  
  public static BOutlierParams getDefaultParams()
  {
    // loaded once and shared
    if (options == null)
    {
      // Loaded from the user options once per VM and cached in a static field, so every editor
      // starts with the same instance until it replaces its own field.
      options = (BOutlierParams) BOptions.load(BOutlierParams.TYPE);
    }
    return options;
  }
  
  /**
   * Per-ord snapshot of the view's settings, held in the states map.
   */
  private class State
  {
    BDynamicTimeRange timeRange;
    BFilterSet filterSet;
    BOutlierParams outlierParams;
  }
  
  private static Lexicon lex = Lexicon.make("history");
  private final String lexRecords = lex.getText("records");

  /**
   * Static, so every editor instance in the VM shares saved states, keyed by the ord text from
   * toKey.
   */
  private static HashMap<String, State> states = new HashMap<String, State>();
  
  /**
   * Set by doLoadValue; doSaveValue writes modified records to this history.
   */
  private BIHistory history;
  /**
   * Caller context plus the history's time zone facet, used when loading time-based editors.
   */
  private Context tzContext;
  /**
   * False when BQL resolution failed at load time; doQuery then skips the filter predicate.
   */
  private boolean useBql;
  private BDynamicTimeRangeFE timeRangeEd;
  private BTitlePane tablePane;
  private BTable table;

  private int lastRowCount = 0;
  private boolean sizedToFit = false;
  
  private Command filterCmd;
  private BFilterSet filterSet;
  private Command outliersCmd;
  private BOutlierParams outlierParams;
  private Command editCmd;
  private Command selectOutliersCmd;
  private Command hideCmd;
  private Command unhideCmd;
}
