/*
 * Shows the records of one history in a workbench table, with a toolbar holding a live-updates
 * toggle, a delta toggle and a time range editor. doLoadValue resolves the loaded object to a
 * history through the caching getHistory, tracks the subscribable BHistory in currentHistory,
 * picks a starting time range, restores any state saved for the same ord, and then runs doQuery
 * either on the calling thread or through the asynchronous query action. doQuery builds a history
 * ord carrying the time range and delta parameters, optionally pipes it through a bql select with
 * the filter predicate, resolves it, and hands the result to loadData. When live updates are on,
 * HistoryTableSubscriber calls doQuery(true), which fetches only records newer than lastTimestamp
 * and combines them with lastQueryResult. Settings are saved to a static map on deactivated and
 * read back on activated, and the subscription is dropped on deactivated, doSaveValue and stopped.
 */
package com.tridium.history.ui;

import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.history.BHistory;
import com.tridium.history.BHistoryDeltaQuery;
import com.tridium.history.BHistoryTimeQuery;
import com.tridium.history.collection.BRecordTable;
import com.tridium.history.fox.BFoxHistory;
import com.tridium.history.util.BICombinableHistory;
import com.tridium.ui.theme.Theme;
import com.tridium.workbench.bql.filter.BFilterSetDialog;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;
import com.tridium.workbench.file.BExportDialog;
import com.tridium.workbench.util.CollectionTableModel;

import java.util.Hashtable;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.bql.BIBqlFilter;
import javax.baja.collection.BIRandomAccessTable;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.collection.Tables;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistorySpace;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BToggleButton;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.DynamicTableModel;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BTitlePane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbView;

/**
 * This is a simple view for history data. It shows a time range editor and a table of data.
 */
@SuppressWarnings("unchecked")

//following line is needed for baja comment generation
/*-
class BHistoryTable
  properties
    showTimeRangeEditor: boolean default{[true]}
      @summary@ Set to true to show time range editor
    defaultTimeRange: BDynamicTimeRange default{BDynamicTimeRange.DEFAULT}
      @summary@ Set to the initial time range to show
    showDeltaEditor: boolean default{[true]}
      @summary@ Set to true to show delta data option
    defaultDelta: boolean default{[false]}
      @summary@ Set to true to show delta data by default
    showLiveUpdates: boolean default{[true]}
      @summary@ Set to true to show live updates toggle
    defaultLiveUpdates: boolean default{[false]}
      @summary@ Sets whether live updates are enabled by default.
  actions
    query()
      @summary@ Initiates a query for history data, based on the current time range editor settings.
  fields
    private tzContext : Context;
    private useBql : boolean = true;
    private filterSet : BFilterSet;
    private table : BTable;
    private boolean deltaEnabled;
    private Command filterCmd;
    private ToggleCommand deltaCmd;
    private BTitlePane tablePane;
    private BDynamicTimeRangeFE timeRangeEd;
    private BToggleButton deltaEd;
    private BToolBar toolbar;
    private int lastRowCount = 0;
    private boolean sizedToFit = false;
    private static String lexRecords = lex.getText("records");
    private static Map states = new Hashtable();
    private BAbstractButton toolBarLiveUpdatesButton;
    private ToggleCommand liveUpdatesCmd;
    private boolean lastUpdateState = false;
    private BLabel liveUpdatesStatus;
    private BToggleButton liveUpdatesToggle;
    private HistoryTableSubscriber mySubscriber = new HistoryTableSubscriber(this);
    private BHistory currentHistory = null;
    private BIHistory cachedHistory = null;
    private BObject cachedValue = null;
    public Object syncObj = new Object();
    public BAbsTime lastTimestamp = BAbsTime.NULL;
    private BITable<? extends BHistoryRecord> lastQueryResult = null;
    private boolean tableReady = false;

  end
*/

//following lines are needed for baja comment generation
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
public class BHistoryTable
  extends BWbView
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "showTimeRangeEditor"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code showTimeRangeEditor} property.
   * Set to true to show time range editor
   * @see com.tridium.history.ui.BHistoryTable#getShowTimeRangeEditor
   * @see com.tridium.history.ui.BHistoryTable#setShowTimeRangeEditor
   */
  public static final Property showTimeRangeEditor = newProperty(0, true, null);
  
  /**
   * Get the {@code showTimeRangeEditor} property.
   * Set to true to show time range editor
   * @see com.tridium.history.ui.BHistoryTable#showTimeRangeEditor
   */
  public boolean getShowTimeRangeEditor() { return getBoolean(showTimeRangeEditor); }
  
  /**
   * Set the {@code showTimeRangeEditor} property.
   * Set to true to show time range editor
   * @see com.tridium.history.ui.BHistoryTable#showTimeRangeEditor
   */
  public void setShowTimeRangeEditor(boolean v) { setBoolean(showTimeRangeEditor, v, null); }

////////////////////////////////////////////////////////////////
// Property "defaultTimeRange"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code defaultTimeRange} property.
   * Set to the initial time range to show
   * @see com.tridium.history.ui.BHistoryTable#getDefaultTimeRange
   * @see com.tridium.history.ui.BHistoryTable#setDefaultTimeRange
   */
  public static final Property defaultTimeRange = newProperty(0, BDynamicTimeRange.DEFAULT, null);
  
  /**
   * Get the {@code defaultTimeRange} property.
   * Set to the initial time range to show
   * @see com.tridium.history.ui.BHistoryTable#defaultTimeRange
   */
  public BDynamicTimeRange getDefaultTimeRange() { return (BDynamicTimeRange)get(defaultTimeRange); }
  
  /**
   * Set the {@code defaultTimeRange} property.
   * Set to the initial time range to show
   * @see com.tridium.history.ui.BHistoryTable#defaultTimeRange
   */
  public void setDefaultTimeRange(BDynamicTimeRange v) { set(defaultTimeRange, v, null); }

////////////////////////////////////////////////////////////////
// Property "showDeltaEditor"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code showDeltaEditor} property.
   * Set to true to show delta data option
   * @see com.tridium.history.ui.BHistoryTable#getShowDeltaEditor
   * @see com.tridium.history.ui.BHistoryTable#setShowDeltaEditor
   */
  public static final Property showDeltaEditor = newProperty(0, true, null);
  
  /**
   * Get the {@code showDeltaEditor} property.
   * Set to true to show delta data option
   * @see com.tridium.history.ui.BHistoryTable#showDeltaEditor
   */
  public boolean getShowDeltaEditor() { return getBoolean(showDeltaEditor); }
  
  /**
   * Set the {@code showDeltaEditor} property.
   * Set to true to show delta data option
   * @see com.tridium.history.ui.BHistoryTable#showDeltaEditor
   */
  public void setShowDeltaEditor(boolean v) { setBoolean(showDeltaEditor, v, null); }

////////////////////////////////////////////////////////////////
// Property "defaultDelta"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code defaultDelta} property.
   * Set to true to show delta data by default
   * @see com.tridium.history.ui.BHistoryTable#getDefaultDelta
   * @see com.tridium.history.ui.BHistoryTable#setDefaultDelta
   */
  public static final Property defaultDelta = newProperty(0, false, null);
  
  /**
   * Get the {@code defaultDelta} property.
   * Set to true to show delta data by default
   * @see com.tridium.history.ui.BHistoryTable#defaultDelta
   */
  public boolean getDefaultDelta() { return getBoolean(defaultDelta); }
  
  /**
   * Set the {@code defaultDelta} property.
   * Set to true to show delta data by default
   * @see com.tridium.history.ui.BHistoryTable#defaultDelta
   */
  public void setDefaultDelta(boolean v) { setBoolean(defaultDelta, v, null); }

////////////////////////////////////////////////////////////////
// Property "showLiveUpdates"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code showLiveUpdates} property.
   * Set to true to show live updates toggle
   * @see com.tridium.history.ui.BHistoryTable#getShowLiveUpdates
   * @see com.tridium.history.ui.BHistoryTable#setShowLiveUpdates
   */
  public static final Property showLiveUpdates = newProperty(0, true, null);
  
  /**
   * Get the {@code showLiveUpdates} property.
   * Set to true to show live updates toggle
   * @see com.tridium.history.ui.BHistoryTable#showLiveUpdates
   */
  public boolean getShowLiveUpdates() { return getBoolean(showLiveUpdates); }
  
  /**
   * Set the {@code showLiveUpdates} property.
   * Set to true to show live updates toggle
   * @see com.tridium.history.ui.BHistoryTable#showLiveUpdates
   */
  public void setShowLiveUpdates(boolean v) { setBoolean(showLiveUpdates, v, null); }

////////////////////////////////////////////////////////////////
// Property "defaultLiveUpdates"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code defaultLiveUpdates} property.
   * Sets whether live updates are enabled by default.
   * @see com.tridium.history.ui.BHistoryTable#getDefaultLiveUpdates
   * @see com.tridium.history.ui.BHistoryTable#setDefaultLiveUpdates
   */
  public static final Property defaultLiveUpdates = newProperty(0, false, null);
  
  /**
   * Get the {@code defaultLiveUpdates} property.
   * Sets whether live updates are enabled by default.
   * @see com.tridium.history.ui.BHistoryTable#defaultLiveUpdates
   */
  public boolean getDefaultLiveUpdates() { return getBoolean(defaultLiveUpdates); }
  
  /**
   * Set the {@code defaultLiveUpdates} property.
   * Sets whether live updates are enabled by default.
   * @see com.tridium.history.ui.BHistoryTable#defaultLiveUpdates
   */
  public void setDefaultLiveUpdates(boolean v) { setBoolean(defaultLiveUpdates, v, null); }

////////////////////////////////////////////////////////////////
// Action "query"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code query} action.
   * Initiates a query for history data,
 based on the current time range editor settings.
   * @see com.tridium.history.ui.BHistoryTable#query()
   */
  public static final Action query = newAction(Flags.ASYNC, null);
  
  /**
   * Invoke the {@code query} action.
   * Initiates a query for history data,
 based on the current time range editor settings.
   * @see com.tridium.history.ui.BHistoryTable#query
   */
  public void query() { invoke(query, null, null); }

//////////////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryTable.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * Construct a BHistoryTable.
   */
  public BHistoryTable()
  {
    // Must run first, because deltaEd and liveUpdatesToggle below are built from deltaCmd and
    // liveUpdatesCmd, which are still null until this call.
    initCommands();     
    BEdgePane main = new BEdgePane();
    timeRangeEd = new BDynamicTimeRangeFE();
    // Only a placeholder value; doLoadValue replaces it with the configured default range or with
    // one derived from the history's record count.
    timeRangeEd.loadValue(BDynamicTimeRange.TODAY);
    // Visibility is read from the property here; later changes to the show-flags go through
    // changed(), which rebuilds the toolbar.
    timeRangeEd.setVisible(getShowTimeRangeEditor());

    deltaEd = new BToggleButton(deltaCmd, false, true);
    deltaEd.setSelected(false);
    deltaEd.setVisible(getShowDeltaEditor());
   
    liveUpdatesToggle = new BToggleButton(liveUpdatesCmd, false, true);
    liveUpdatesToggle.setSelected(false);
    liveUpdatesToggle.setVisible(getShowLiveUpdates());
    
    // Stays hidden until live updates are switched on; the shell shows it through
    // getViewStatusBarSupplement.
    liveUpdatesStatus = new BLabel(lex.getText("history.liveUpdates.inProgress"), BHalign.right);
    liveUpdatesStatus.setVisible(false);

    toolbar = new BToolBar();
    // At construction currentHistory is null and deltaEnabled is false, so at most the time range
    // editor is added here.
    rebuildToolbar();
    main.setTop(new BBorderPane(toolbar, 0, 0.0, 5.0, 0));
    // The whole top strip is hidden only when all three show-flags are false.
    main.getTop().setVisible(getShowDeltaEditor() || getShowLiveUpdates() || getShowTimeRangeEditor());
    
    table = new BTable();
    // The controller adds the export menu command and the double-click record dialog.
    table.setController(new HistoryTableController());
    tablePane = BTitlePane.makePane("", table, lexRecords);
    main.setCenter(tablePane);
    setContent(main);
    
    // Each edit that marks the time range editor modified invokes the asynchronous query action,
    // so the table re-queries on every range change.
    linkTo("rangeLink", timeRangeEd, BWbFieldEditor.setModified, query);
  }

  /**
   * Builds a new workbench toolbar on each call and keeps its live-updates button, so
   * liveUpdatesCmd can swap that button's play/pause image.
   */
  public BToolBar getViewToolBar()
  {
    BToolBar tb = new BToolBar();
    tb.add("filter", filterCmd);
    toolBarLiveUpdatesButton = tb.add("liveUpdates", liveUpdatesCmd);
    tb.add("delta", deltaCmd);
    return tb;    
  }

  public BTable getExportTable()
  {
    return table;
  }

  public BWidget getViewStatusBarSupplement()
  {
    return liveUpdatesStatus;
  }
  
  /**
   * Creates the three view commands; filter and delta rerun the query, while live updates manage
   * the subscription on currentHistory.
   */
  private void initCommands()
  {
    filterCmd = new Command(this, lex.module, "command.filter")
    {
      public CommandArtifact doInvoke()
      {
        // configFilters starts its own asynchronous query when the dialog result changes the
        // filters.
        configFilters();
        return null;
      }
    };
    deltaCmd = new ToggleCommand(this, lex.module, "command.delta")
    {
      public CommandArtifact doInvoke()
      {
        // doQuery reads deltaCmd.isSelected() into the ord's delta parameter, so a fresh query is
        // all the toggle needs.
        query();
        return null;
      }
    };
    liveUpdatesCmd = new ToggleCommand(this, lex.module, "command.liveUpdates")
    {
      public CommandArtifact doInvoke()
      {
        // Ignores calls while disabled, and calls whose selection matches lastUpdateState, so
        // restoreState's direct doInvoke cannot subscribe the same subscriber twice.
        if (!isEnabled())
          return null;
        boolean enableUpdates = isSelected();
        if (enableUpdates == lastUpdateState)
          return null;
      
        lastUpdateState = enableUpdates;
        if (currentHistory != null)
        {
          if (enableUpdates)
          {
            // The status label is shown before subscribing; HistoryTableSubscriber later
            // overwrites its text with the time of the last update.
            liveUpdatesStatus.setVisible(true);
            liveUpdatesStatus.relayoutSync();
            // The subscription is made only when a subscribable history is loaded; otherwise only
            // lastUpdateState and the icons change.
            currentHistory.subscribe(mySubscriber, HistorySourceSubscriber.makeAsyncContext(getCurrentContext()));
          }
          else
          {
            currentHistory.unsubscribe(mySubscriber, HistorySourceSubscriber.makeAsyncContext(getCurrentContext()));
          }
        }
        if (enableUpdates)
        {
          // Sets the command's own icon and both buttons to pause while updates run; the else
          // branch puts back play and hides the status label.
          icon = BHistoryChart.PAUSE_ICON;
          if (toolBarLiveUpdatesButton != null)
            toolBarLiveUpdatesButton.setImage(BHistoryChart.PAUSE_ICON);
          liveUpdatesToggle.setImage(BHistoryChart.PAUSE_ICON);
        }
        else
        {
          liveUpdatesStatus.setVisible(false);
          liveUpdatesStatus.relayoutSync();
          icon = BHistoryChart.PLAY_ICON;
          if (toolBarLiveUpdatesButton != null)
            toolBarLiveUpdatesButton.setImage(BHistoryChart.PLAY_ICON);
          liveUpdatesToggle.setImage(BHistoryChart.PLAY_ICON);
        }
        return null;
      }
    };
  }

  public void doLoadValue(BObject value, Context context)
  {
    // May resolve a history extension to its history by ord, and caches the result by value
    // identity.
    BIHistory historyValue = getHistory(value);
    
    if (historyValue instanceof BHistory)
    {
      // Fox histories are matched by instance: a different instance replaces currentHistory, and
      // any failure while unsubscribing the old one is ignored so loading carries on.
      if (historyValue instanceof BFoxHistory)
      {
        if (historyValue != currentHistory)
        {
          try
          {
            currentHistory.unsubscribe(mySubscriber, HistorySourceSubscriber.makeAsyncContext(context));
          }
          catch (Exception e) {}
          currentHistory = (BHistory)historyValue;  
        }
      }
      else
      {
        if (currentHistory != null)
        {
          // Same id as the history already held: the existing instance is reused, so its
          // subscription stays with the object that was subscribed.
          if (currentHistory.getId().equals(historyValue.getId()))
          {
            historyValue = currentHistory;            
          }        
          else
          {
            try
            {
              currentHistory.unsubscribe(mySubscriber, HistorySourceSubscriber.makeAsyncContext(context));
            }
            catch (Exception e) {}
          }
          currentHistory = (BHistory)historyValue;
        }
        else
        {        
          currentHistory = (BHistory)historyValue;
        }
      }
    }
    else
    {
      // Values that resolve to a BIHistory that is not a BHistory get no live updates;
      // currentHistory null disables the command below.
      if (currentHistory != null)
      {
        try
        {
          currentHistory.unsubscribe(mySubscriber, HistorySourceSubscriber.makeAsyncContext(context));
        }
        catch (Exception e) {}
      }
      currentHistory = null;
    }
    // Carries the history's time zone as a facet, so the range editor and restored ranges are
    // shown in that zone instead of the workbench's.
    tzContext = new BasicContext(context, BFacets.make("TimeZone", historyValue.getConfig().getTimeZone()));
    tablePane.setTitle(historyValue.getNavDisplayName(BHistory.FULL_DISPLAY_NAME_CX));
    BTypeSpec recTypeSpec = historyValue.getRecordType();

    Type type = recTypeSpec.getResolvedType();
    // Delta queries apply only to numeric trend records; for every other record type the delta
    // toggle is disabled and hidden.
    deltaEnabled = type.is(BNumericTrendRecord.TYPE);
    deltaCmd.setEnabled(deltaEnabled);
    boolean liveUpdatesEnabled = (currentHistory != null) && (currentHistory.canSubscribe(context));
    liveUpdatesCmd.setEnabled(liveUpdatesEnabled);
    // Runs after deltaEnabled and currentHistory are updated, because the toolbar contents depend
    // on both.
    rebuildToolbar();
    
    BHistorySpace space = (BHistorySpace)historyValue.getSpace();
    useBql = true;
    try
    {
      // Probes whether the bql scheme resolves against the history space; if it throws, doQuery
      // uses the plain history ord and filters are left out.
      BOrd.make(space.getAbsoluteOrd(), "bql:").resolve();
    }
    catch (Exception e1)
    {    
      useBql = false;
    }
    BDynamicTimeRange defRange = getDefaultTimeRange();
    // Without a configured default, the range starts at the first record and is left open at the
    // end. With more than 500 records it narrows to today when the last record is from today, or
    // else to midnight of the last record's day onward; for example, 2000 records whose last one
    // is dated the day before load a range from that day's 00:00 with an open end.
    if (defRange.equals(BDynamicTimeRange.DEFAULT))
    {
      // The connection is opened with a null context and closed by the try-with-resources block.
      try(HistorySpaceConnection conn = ((BHistorySpace)historyValue.getSpace()).getConnection(null))
      {
        timeRangeEd.loadValue(BDynamicTimeRange.make(conn.getFirstTimestamp(historyValue), BAbsTime.NULL), tzContext);
        int recordCount = conn.getRecordCount(historyValue);
        BAbsTime lastTs = conn.getLastTimestamp(historyValue);
        if (recordCount > 500)
        {
          BAbsTime now = Clock.time();
          if (now.dateEquals(lastTs))
          {
            timeRangeEd.loadValue(BDynamicTimeRange.TODAY, tzContext);
          }
          else
          {
            BDynamicTimeRange range = BDynamicTimeRange.make(lastTs.timeOfDay(0,0,0,0), BAbsTime.NULL);
            timeRangeEd.loadValue(range, tzContext);
          }
        }      
      }
    }
    else
    {
      timeRangeEd.loadValue(defRange, tzContext);
    }
    // The configured default selections apply only when the feature is available for this history.
    deltaEd.setSelected(deltaEnabled && getDefaultDelta());
    liveUpdatesToggle.setSelected(liveUpdatesEnabled && getDefaultLiveUpdates());
    // Per-ord saved state, when present, overrides the defaults just applied.
    toKey().ifPresent(this::restoreState);

    // Non-Fox histories load synchronously by default; a syncHistoryLoad boolean facet in the
    // context overrides this either way.
    boolean sync = !(historyValue instanceof BFoxHistory);
    if(context != null)
    {
    BObject obj = context.getFacet("syncHistoryLoad");
    if (obj instanceof BBoolean)
    {
      sync = ((BBoolean)obj).getBoolean();
    }
    }
    if (sync)
    {
      doQuery();
    }
    else
    {
      // The query action is flagged ASYNC, so the load returns before the records arrive.
      query();
    }
  }

  /**
   * Only the three show-flags trigger a rebuild; the default-* properties are read at load time
   * only.
   */
  public void changed(Property p, Context cx)
  {
    if ((p == showTimeRangeEditor ) ||
        (p == showDeltaEditor ) ||
        (p == showLiveUpdates))
    {
      rebuildToolbar();
    }
  }
  
  /**
   * Adds items in the order live updates, delta, time range, with a separator only between two
   * present items. For example, with live updates and the time range shown and delta hidden, the
   * toolbar holds the toggle, one separator and the editor.
   */
  private void rebuildToolbar()
  {
    boolean hasLiveUpdates = (currentHistory != null) && (getShowLiveUpdates());
    boolean showDelta = deltaEnabled && (getShowDeltaEditor());
    boolean showTimeRange = getShowTimeRangeEditor();

    toolbar.removeAll();
    if (hasLiveUpdates)
    {
      toolbar.add(null, liveUpdatesToggle);
    }
    if (hasLiveUpdates && (showDelta || showTimeRange))
    {
      toolbar.add(null, new BSeparator());
    }
    if (showDelta)
    {
      toolbar.add(null, deltaEd);
    }
    if (showDelta && showTimeRange)
    {
      toolbar.add(null, new BSeparator());
    }
    if (showTimeRange)
    {
      toolbar.add(null, timeRangeEd);
    }
    // The constructor calls this before setContent, when the content is not yet the edge pane, so
    // the check skips the visibility update at that point.
    if (getContent() instanceof BEdgePane)
    {
      ((BEdgePane)getContent()).getTop().setVisible(getShowDeltaEditor() || getShowLiveUpdates() || getShowTimeRangeEditor());
    }
  }

  /**
   * Drops the subscription and returns the value unchanged.
   */
  protected BObject doSaveValue(BObject value, Context cx)
  {
    if (currentHistory != null)
    {
      try
      {
        currentHistory.unsubscribe(mySubscriber, HistorySourceSubscriber.makeAsyncContext(cx));
      }
      catch (Exception e) {}
      currentHistory = null;
    }
    return value;
  }

  public void doQuery()
  {
    doQuery(false);
  }

  /**
   * Holds syncObj for the whole run, so a live-update event and a user query never interleave
   * their changes to lastTimestamp, lastQueryResult and the table model. The busy cursor is shown
   * only for user queries.
   */
  private void doQuery(boolean liveUpdate)
  {
    synchronized (syncObj)
    {
      BWidgetShell shell = getShell();
      if (shell != null && liveUpdate == false)
      {
        shell.enterBusy();
      }
      // get the history
      try
      {
        BIHistory history = getHistory(getCurrentValue());
        Object data = null;
        BITable<? extends BHistoryRecord> result = null;
        BDynamicTimeRange timeRange = null;
        boolean append = false;

        try
        {
          timeRange = (BDynamicTimeRange) timeRangeEd.saveValue();
          // Incremental window for live updates: start is 1 ms after the last record seen. With
          // lastTimestamp 10:00:00.000 and an editor range from 08:00 with an open end, the query
          // becomes 10:00:00.001 onward and append is set. If start is not after the editor's
          // start, the full editor range is queried and nothing is merged.
          if (liveUpdate && !BAbsTime.NULL.equals(lastTimestamp))
          {
            BAbsTime start = lastTimestamp.add(BRelTime.make(1));
            BAbsTime current = BAbsTime.make(System.currentTimeMillis(), history.getConfig().getTimeZone());
            
            BAbsTime editorStart = timeRange.getStartTime(current);
            if (BAbsTime.NULL.equals(editorStart) || start.isAfter(editorStart))
            {
              BAbsTime editorEnd = timeRange.getEndTime(current);
              if (BAbsTime.NULL.equals(editorEnd) || start.isBefore(editorEnd))
              {
                timeRange = BDynamicTimeRange.make(start, editorEnd);
                append = true;
              }
              else
              {
                // The window lies wholly past the editor's end, so there is nothing new to show;
                // the finally block still marks the table ready.
                return;
              }
            }
          }
        }
        catch (Exception e)
        {
          // The error dialog appears only for user queries; either way the failure is rethrown.
          if (liveUpdate == false)
          {
            BDialog.error(this, lex.getText("timerange.error"), lex.getText("timerange.checkRange"), e);
          }
          throw new BajaRuntimeException(e);
        }

        // get hold of the ord for the history
        BOrd historyOrd = history.getOrdInSession();
        // Inserts the query parameters right after the history scheme and before any following
        // scheme. For example, in an ord of the form "…|history:/a/b|next:x" the parameters land
        // between "/a/b" and "|next:x"; with no later scheme they go at the end.
        String historyOrdParams = "?" + timeRange.toOrdParams() + ";delta=" + deltaCmd.isSelected();
        String historyOrdStr = historyOrd.toString();
        String nextSchemeOrdStr = "";
        int historySchemeIndex = historyOrdStr.indexOf("history:");
        int nextSchemeIndex = historyOrdStr.indexOf("|", historySchemeIndex);
        if (nextSchemeIndex > 0)
        {
          nextSchemeOrdStr = historyOrdStr.substring(nextSchemeIndex);
          historyOrdStr = historyOrdStr.substring(0, nextSchemeIndex);
        }
        BOrd historyQuery = BOrd.make(historyOrdStr + historyOrdParams + nextSchemeOrdStr);
        if (useBql)
        {
          // Pipes the history query into "bql:select *", adding a where clause only when the
          // filter set yields a non-empty predicate.
          StringBuffer ordText = new StringBuffer(64);
          ordText.append(historyQuery.toString()).append('|');
          ordText.append("bql:select *");
          StringBuffer predicate = new StringBuffer(64);
          if (filterSet != null)
          {
            String filterQual = filterSet.getPredicate();
            if (filterQual != null && filterQual.length() > 0)
            {
              if (predicate.length() != 0)
              {
                predicate.append(" and ");
              }
              predicate.append(filterQual);
            }
          }
          if (predicate.length() != 0)
          {
            ordText.append(" where ").append(predicate.toString());
          }
          // The query text is made relative to the history's absolute ord and normalized before
          // resolving.
          BOrd ord = BOrd.make(history.getAbsoluteOrd(), BOrd.make(ordText.toString())).normalize();
          data = ((BITable<? extends BHistoryRecord>) ord.resolve().get());
        }
        else
        {
          BOrd ord = BOrd.make(history.getAbsoluteOrd(), historyQuery).normalize();
          data = ((BITable<? extends BHistoryRecord>)ord.resolve().get());
        }
        // Merging for live updates: a null or empty new result keeps the previous one, and two
        // results of the same table kind are combined into one.
        if (append)
        {
          if (data == null)
          {
            data = lastQueryResult;
          }
          else 
          {
            if (data instanceof BICombinableHistory)
            {
              if (((BICombinableHistory)data).isEmpty())
              {
                data = lastQueryResult;
              }
              else
              {
                if (lastQueryResult instanceof BRecordTable && data instanceof BRecordTable)
                {
                  data = ((BRecordTable)lastQueryResult).combine((BRecordTable)data);
                }
                else if (lastQueryResult instanceof BHistoryTimeQuery && data instanceof BHistoryTimeQuery)
                {
                  data = ((BHistoryTimeQuery)lastQueryResult).combine((BHistoryTimeQuery)data);
                }
                else if (lastQueryResult instanceof BHistoryDeltaQuery && data instanceof BHistoryDeltaQuery)
                {
                  data = ((BHistoryDeltaQuery)lastQueryResult).combine((BHistoryDeltaQuery)data);
                }
              }
            }
            else
            {
              // A result that cannot be combined forces a full, non-live re-query; the nested call
              // takes syncObj again, which Java's reentrant monitors allow.
              doQuery(false);
              return;
            }
          }
        }
        int sortCol = table.getSortColumn();
        boolean resetModel = true;
        // For live updates the collection inside the existing CollectionTableModel is swapped and
        // the sort reapplied, so the visible columns stay as they are and loadData does not
        // rebuild the model.
        if (liveUpdate)
        {
          TableModel outerModel = table.getModel();
          TableModel innerModel = null;
          if (outerModel instanceof DynamicTableModel)
          {
            innerModel = ((DynamicTableModel)outerModel).getRootModel();
          }
          if (innerModel instanceof CollectionTableModel)
          {
            ((CollectionTableModel)innerModel).setCollection((BITable)data);
            resetModel = false;
          }
          if (sortCol != -1)
          {
            outerModel.sortByColumn(sortCol, table.isSortAscending());
          }
        }
        try
        {
          // A load failure shows a dialog and returns before lastTimestamp and lastQueryResult are
          // updated, so the next live update queries from the old timestamp again.
          loadData(((BITable)data), resetModel, history);
        }
        catch (Exception e)
        {
          BDialog.error(this, BDialog.TITLE_ERROR, lex.getText("historyChart.noChartableValue"), e);
          return;
        }
      
        //support fast path
        if (data instanceof BICombinableHistory)
        {
          // Combinable results report their last timestamp directly; other results are scanned to
          // the end, and the timestamp of the last row the cursor yields is kept.
          lastTimestamp = ((BICombinableHistory)data).lastTimestamp();
        }
        else
        {
          BAbsTime last = BAbsTime.NULL;
          try (TableCursor<? extends BHistoryRecord> cursor = ((BITable<? extends BHistoryRecord>)data).cursor())
          {
            while (cursor.next())
            {
              BHistoryRecord rec = cursor.get();
              last = rec.getTimestamp();
            }
          }
          // An empty result leaves BAbsTime.NULL here, which makes the next live update query the
          // full editor range.
          lastTimestamp = last;
        }
        lastQueryResult = ((BITable<? extends BHistoryRecord>) data);
      }
      finally
      {
        // Set on every exit, including failures and the early return, so isReady reports that at
        // least one query has finished.
        tableReady = true;
        if (shell != null && liveUpdate == false)
        {
          shell.exitBusy();
        }
      }
    }
  }

  /** 
   * Load the given query result into the table. The table model is only
   * rebuilt when resetModel is true.
   */
  @SuppressWarnings("deprecation")
  public void loadData(BITable<? extends BHistoryRecord> result, boolean resetModel, BIHistory history) {

    // Rebuilds the model only when resetModel is true, keeping the user's sort column and the
    // visible-column mapping of the previous DynamicTableModel.
    int sortCol = table.getSortColumn();
  	if (resetModel)
    {
  	CollectionTableModel model = new CollectionTableModel(result, getCurrentContext());
    int[] displayCols = null;
    // Maps each visible column back to its root index. For example, a view showing root columns 0,
    // 2 and 3 yields {0, 2, 3}, and the new model shows the same three columns.
    if (table.getModel() instanceof DynamicTableModel)
    {
      DynamicTableModel m = (DynamicTableModel)table.getModel();
      displayCols = new int[m.getColumnCount()];
      for (int i = 0; i < m.getColumnCount(); i++)
      {
        displayCols[i] = m.toRootColumnIndex(i);
      }
    }
    TableModel outerModel = null;
    if (displayCols != null)
    {
      outerModel = new DynamicTableModel(model, displayCols);
    }
    else
    {
      outerModel = new DynamicTableModel(model);
    }
    if (sortCol != -1)
    {
      outerModel.sortByColumn(sortCol, table.isSortAscending());
    }
  	table.setModel(outerModel);
  	table.relayout();
  	
  	// Columns are sized to fit once, the first time a loaded result actually has rows.
  	if ((sizedToFit == false) &&
  	    (lastRowCount == 0) &&
  	    ((result instanceof BICombinableHistory && ((BICombinableHistory)result).isEmpty() == false) || Tables.hasRows(result)))
  	{
  	  sizedToFit = true;
  	  table.sizeColumnsToFit();
  	}
  	updateTitle();
    }
  	// Runs on every load, including live appends that keep the model, so the pane's record count
  	// stays current.
  	tablePane.tableModified();
  }
  
  public boolean isReady()
  {
    return tableReady;
  }
  
  /**
   * Appends "*" to the history's full display name while any filter is active; with no history the
   * title is cleared.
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
    if ((filterSet != null) && (filterSet.anyActive()))
    {
      newTitle = newTitle + "*";
    }
    tablePane.setTitle(newTitle);    
  }
  
  /**
   * Drops the live-update subscription before the view stops.
   */
  public void stopped() throws Exception
  {
    if (currentHistory != null)
    {
      try
      {
        currentHistory.unsubscribe(mySubscriber, HistorySourceSubscriber.makeAsyncContext(null));
      }
      catch (Exception e) {}
      currentHistory = null;
    }
    super.stopped();
  }

  /**
   * Builds the filter set from the loaded table's columns on first use; this needs a
   * DynamicTableModel over a CollectionTableModel, which only exists once a query has loaded. A
   * cancelled or unmodified dialog changes nothing; otherwise the new set is stored and an
   * asynchronous query applies it.
   */
  public void configFilters()
  {
    if (table == null)
    {
      return;
    }
    if (filterSet == null)
    {
      BIRandomAccessTable<? extends BIObject> itable = ((CollectionTableModel)((DynamicTableModel)table.getModel()).getRootModel()).getBITable();
      filterSet = buildFilterSet(itable);
    }
    BFilterSetDialog dialog = new BFilterSetDialog(this, filterSet);
    dialog.setBoundsCenteredOnOwner();
    dialog.open();
    if (dialog.isCancelled())
    {
      return;
    }
    if (dialog.isModified() == false)
    {
      return;
    }
    filterSet = dialog.getResult();
    query();
  }
  
  /**
   * Creates one filter entry for each column whose value type offers a BIBqlFilter agent; columns
   * without one, or that throw, are skipped.
   */
  private BFilterSet buildFilterSet(BIRandomAccessTable<? extends BIObject> table)
  {
    ColumnList columns = table.getColumns();
    int colCount = columns.size();
    BFilterSet set = new BFilterSet();
    for(int i = 0; i < colCount; i++)
    {
      Type colType = null;
      Object instance;
      BFacets colFacets = null;
      try
      {
        Column col = columns.get(i);
        // try to get the original type
        colFacets = col.getFacets();
        if (colFacets != null)
        {
          // The origType facet, when present, takes precedence over the column's declared type.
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
        instance = colType.getInstance();
        if (instance instanceof BEnum)
        {
          if (colFacets != null)
          {
            // An enum column with a range facet is filtered through a dynamic enum with that
            // range, so the filter works on the column's actual tags.
            if (colFacets.getFacet(BFacets.RANGE) != null)
            {
              instance = BDynamicEnum.make(0, (BEnumRange)colFacets.getFacet(BFacets.RANGE)); 
            }
          }
        }
        AgentList agents = ((BObject)instance).getAgents().filter(AgentFilter.is(BIBqlFilter.TYPE));
        if (agents.size() == 0)
        {
          continue;
        }

        BIBqlFilter filter = (BIBqlFilter)agents.getDefault().getInstance();
        filter.init((BObject)instance);
        BFilterEntry entry = new BFilterEntry(false, col.getDisplayName(getCurrentContext()), filter);
        // use column name, not display name here
        set.add(col.getName(), entry, 0, colFacets, null);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        continue;
      }
    }
    try
    {
      // The timestamp column gets no filter entry; removing a missing entry is allowed to fail
      // silently.
      set.remove("timestamp");
    }
    catch(Exception e) {}
    return set;
  }
  
  /**
   * Caches by identity of the argument and recomputes only when a different object is passed or
   * the cache is empty. A history extension is leased so it runs, then resolved through "history:
   * " plus its configured id relative to the extension's ord; any other object yields null.
   */
  protected BIHistory getHistory(BObject o)
  {
    if ((o != cachedValue) || (cachedHistory == null))
    {
      cachedValue = o;
      if (o instanceof BIHistory)
      {
        cachedHistory =  (BIHistory)o;
      }
      else if (o instanceof BHistoryExt)
      {
        BHistoryExt ext = (BHistoryExt)o;
        ext.lease(1);  // to ensure the ext is running
        BHistoryConfig cfg = ext.getHistoryConfig();
        BHistoryId id = cfg.getId();
        BOrd base = ext.getAbsoluteOrd();
        BOrd ord = BOrd.make(base, "history: " + id);
        cachedHistory = (BIHistory)ord.resolve().get();
      }
      else
      {
        cachedHistory = null;
      }
    }
    return cachedHistory;
  }

// ----------------------------------------------------------------
//    Inner classes
// ----------------------------------------------------------------

  class HistoryTableController extends TableController
  {
    /**
     * Puts the export command into the table options menu, replacing the command of an existing
     * export item or adding a new item.
     */
    protected BMenu makeOptionsMenu()
    {
      BTable table = getTable();
      BMenu menu = super.makeOptionsMenu();
      BMenuItem item = (BMenuItem)menu.get("export");
      if (item != null)
      {
        item.setCommand(new ExportCommand(table.getParentWidget()));
      }
      else
      {
        menu.add("export", new ExportCommand(table.getParentWidget()));
      }
      return menu;
    }

    /**
     * Opens a dialog on double-click listing every property of the clicked record as a bold name
     * label beside its value. The view row is mapped to the root row first, since sorting reorders
     * the visible rows.
     */
    protected void cellReleased(BMouseEvent event, int row, int column)
    {
      super.cellReleased(event, row, column);
      BIHistory history = getHistory(getCurrentValue());
      if (event.getClickCount() != 2)
        return;
      BIRandomAccessTable<? extends BIObject> recTab = ((CollectionTableModel)((DynamicTableModel)getTable().getModel()).getRootModel()).getBITable();
      BComplex rec = (BComplex) recTab.get(((DynamicTableModel)getTable().getModel()).toRootRowIndex(row)).rowObject();
      
      Property[] props = rec.loadSlots().getPropertiesArray();
      int rows = props.length;
      int cols = 2;

      BGridPane recPane = new BGridPane(cols);
      recPane.setColorRows(true);
      recPane.setColumnGap(9);
      for (int i = 0; i < rows; i++)
      {
        BLabel label = new BLabel(rec.getDisplayName(props[i], null), BHalign.left);
        label.setFont(Theme.label().getBoldText());
        recPane.add(null, label, null);
        // Facets values are shown as a nested grid of key/value pairs.
        if (props[i].getType() == BFacets.TYPE)
        {
          BFacets recData = (BFacets) rec.get(props[i]);
          BGridPane dataPane = new BGridPane(2);
          String[] keys = recData.list();
          for (int k = 0; k < keys.length; k++)
          {
            BLabel facetLabel = new BLabel(keys[k], BHalign.left); 
            facetLabel.setFont(Theme.label().getBoldText());
            dataPane.add(null, facetLabel, null);
            dataPane.add(null, new BLabel((recData.getFacet(keys[k]).toString()), BHalign.left), null);
          }
          recPane.add(null, dataPane, null);    
        }
        else if (props[i].getType() == BOrdList.TYPE)
        {
          
          // Ord lists are shown one ord per line in list order, the first plain and the rest
          // prefixed with "-> "; the tokenizer drops the empty line left by the leading newline.
          // For a list of A, B and C the lines are "A", "-> B" and "-> C".
          try
          {
            BOrdList src = (BOrdList) rec.get(props[i]);
            StringTokenizer tok = new StringTokenizer(src.encodeToString(), "|");
            StringBuffer source = new StringBuffer();
            BGridPane sourcePane = new BGridPane(1);
            for (int k = src.size()-1; k >= 0; k--)
            {
              source.insert(0, SlotPath.unescape(src.get(k).encodeToString()));
              if (tok.hasMoreTokens())
              {
                source.insert(0, "\n");
              }
            }
            tok = new StringTokenizer(source.toString(), "\n");
            boolean first = true;
            while (tok.hasMoreTokens())
            {
              String lbl = "";
              if (first)
              {
                lbl = tok.nextToken();
              }
              else
              {
                lbl = "-> " + tok.nextToken();
              }
              first = false;
              sourcePane.add(null, new BLabel(lbl));
            }
            BLabel label2 = new BLabel("source", BHalign.left); 
            label2.setFont(Theme.label().getBoldText());
            recPane.add(null, sourcePane, null);
          }
          catch (Exception e)
          {
            // Any failure while rendering the ord list shows "unknown" in its place.
            recPane.add(null, new BLabel("unknown"), null);
          }
        }
        else
        {
          BFacets slotFacets = null;
          try
          {
            // Value formatting uses the history config's slot named after the property plus
            // "Facets", such as "valueFacets" for a property "value"; when the lookup fails, the
            // value is formatted with null facets.
            slotFacets = (BFacets) history.getConfig().get(props[i].getName() + "Facets");
          } catch (Exception e) {}
          
          recPane.add(null, new BLabel(SlotPath.unescape(rec.get(props[i]).toString(slotFacets)), BHalign.left), null);
        }
      }
      BDialog.open(BHistoryTable.this, "History Record", recPane, BDialog.OK);
    }

    protected class ExportCommand extends Command
    {
      public ExportCommand(BWidget owner)
      {
        super(owner, UiLexicon.bajaui(), "commands.export"); 
      }
      
      /**
       * Opens the workbench export dialog on this view's shell; a failure is shown in an error
       * dialog.
       */
      public CommandArtifact doInvoke()
      {
        try
        {
          BExportDialog.invoke(getWbShell(), false);
        }
        catch (Exception e)
        {
          BDialog.error(BHistoryTable.this, BDialog.TITLE_ERROR, e.toString(), e);
        }
        return null;
      }
    }
  }
  /**
   * The state key is the active ord without its view query, so the saved settings follow the ord
   * itself; with no shell or target there is no key and state is neither saved nor restored.
   */
  private Optional<String> toKey()
  {
    BWbShell shell = getWbShell();
    if (shell == null)
      return Optional.empty();
    OrdTarget ordTarget = shell.getActiveOrdTarget();
    if (ordTarget == null)
      return Optional.empty();
    return Optional.of("" + ordTarget.getOrdWithoutViewQuery());
  }

  public void activated()
  {
    // This runs while currentHistory may still be null after deactivated, in which case its
    // doInvoke only updates lastUpdateState and the icons.
    toKey().ifPresent(this::restoreState);
    // deactivated() dropped the history and its live updates: take them up again
    if (currentHistory == null && getHistory() instanceof BHistory)
    {
      // Picks the history up again and resubscribes when the toggle is selected.
      currentHistory = (BHistory)getHistory();
      if (liveUpdatesCmd.isSelected())
        currentHistory.subscribe(mySubscriber, HistorySourceSubscriber.makeAsyncContext(getCurrentContext()));
    }
  }

  
  public void deactivated()
  {
    // Saves before unsubscribing; lastUpdateState keeps its value, and activated relies on the
    // toggle selection to decide whether to subscribe.
    toKey().ifPresent(this::saveState);
    if (currentHistory != null)
    {
      try
      {
        currentHistory.unsubscribe(mySubscriber, HistorySourceSubscriber.makeAsyncContext(null));
      }
      catch (Exception e) {}
      currentHistory = null;
    }

  }
  /**
   * Snapshots the range, a deep copy of the filter set, and both toggles under the key; if the
   * range editor cannot save, the error is printed and nothing is stored.
   */
  private void saveState(String key)
  {
    try
    {
      State state = new State();
      state.timeRange = (BDynamicTimeRange)timeRangeEd.saveValue();
      state.filterSet = (filterSet == null) ? null : (BFilterSet)filterSet.newCopy(true);
      state.deltaState = deltaCmd.isSelected();
      state.liveUpdatesState = liveUpdatesCmd.isSelected();
      states.put(key, state);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Applies a saved snapshot, then calls doInvoke directly so the subscription and icons follow
   * the restored live-updates selection. The range is loaded with the tzContext of the latest
   * doLoadValue.
   */
  private void restoreState(String key)
  {
    if (key == null)
      return;
    State state = (State)states.get(key);
    if (state == null)
      return;
    timeRangeEd.loadValue(state.timeRange, tzContext);
    filterSet = state.filterSet;
    deltaEd.setSelected(state.deltaState);
    liveUpdatesToggle.setSelected(state.liveUpdatesState);
    liveUpdatesCmd.doInvoke();
  }

  /**
   * One saved snapshot of user settings, stored under an ord key in the shared static map.
   */
  private static class State
  {
    BDynamicTimeRange timeRange;
    BFilterSet filterSet;
    boolean deltaState;
    boolean liveUpdatesState;
  }
  
  public BIHistory getHistory()
  {
    return getHistory(getCurrentValue());
  }
  
  /**
   * Throws when the editor holds a value it cannot save.
   */
  public BDynamicTimeRange getRange()
    throws Exception
  {
    return (BDynamicTimeRange)timeRangeEd.saveValue();
  }
  
  public boolean isDelta()
  {
    return deltaCmd.isSelected();
  }
  
  public TableModel getTableModel()
  {
    return table.getModel();
  }
  
  ///////////////////////////////////////////////////////////
  // Inner class for subscribing to live updates
  ///////////////////////////////////////////////////////////
  static class HistoryTableSubscriber
    extends HistorySourceSubscriber
  {
    public HistoryTableSubscriber(BHistoryTable table)
    {
      this.table = table;
    }
    
    /**
     * Coalescing is acceptable because each event re-queries everything after lastTimestamp,
     * whatever the event holds.
     */
    protected boolean allowCoalescedEvents()
    {
      return true;
    }
    
    /**
     * Runs an incremental query, then in every case stamps the status label with the current time,
     * including seconds, even if the query threw.
     */
    public void historySourceEvent(BComponentEvent event)
    {
      try
      {
        table.doQuery(true);
      }
      finally
      {
        Context cx = new BasicContext(table.getCurrentContext(), BFacets.make("showSeconds", BBoolean.TRUE));      
        table.liveUpdatesStatus.setText(lex.getText("history.liveUpdates.lastUpdate", new String[] {BAbsTime.now().toString(cx)}));
        table.liveUpdatesStatus.relayoutSync();
      }
    }

    /**
     * When the subscription ends, looks the history up again by id in the history space of the
     * active ord. If the space now returns a different instance, both caches are replaced; the
     * live-updates selection is toggled off and, when a BHistory is available, back on, and the
     * command is disabled when none is. Errors are printed and ignored.
     */
    protected void unsubscribed(BComponent c, Context cx)
    {
      try
      {
        BIHistory viewHistory = table.getHistory(table.getCurrentValue());
        if (table.getShell() instanceof BWbShell)
        {
          BOrd activeOrd = ((BWbShell)table.getShell()).getActiveOrd();
          BOrd spaceOrd = BOrd.make(activeOrd, "history:");
          BHistorySpace space = (BHistorySpace)spaceOrd.get();
          try (HistorySpaceConnection conn = space.getConnection(cx))
          {
            BIHistory spaceHistory = conn.getHistory(viewHistory.getId());
            if (spaceHistory != viewHistory)
            {
              table.cachedHistory = spaceHistory;
              if (spaceHistory instanceof BHistory)
              {
                table.currentHistory = (BHistory)spaceHistory;
              }
              else
              {
                table.currentHistory = null;
              }
              if (table.liveUpdatesCmd.isSelected())
              {
                table.liveUpdatesCmd.setSelected(false);
                if (table.currentHistory != null)
                {
                  table.liveUpdatesCmd.setSelected(true);
                }
              }
              if (table.currentHistory == null)
              {
                table.liveUpdatesCmd.setEnabled(false);
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    /**
     * The view this subscriber drives; it reads and replaces that view's private fields directly.
     */
    BHistoryTable table = null;
  }
  
  private static Lexicon lex = Lexicon.make("history");
  private static final String lexRecords = BHistoryTable.lex.getText("records");
  /**
   * Saved settings per ord string, shared by every instance of this view; Hashtable makes each put
   * and get synchronized.
   */
  private static Map states = new Hashtable();
  private BToolBar toolbar;
  private BTitlePane tablePane;
  private boolean useBql = true;
  private BDynamicTimeRangeFE timeRangeEd;
  private BToggleButton deltaEd;
  private BTable table;
  /**
   * Only read in the shown code; together with sizedToFit it limits column auto-sizing to the
   * first load that has rows.
   */
  private int lastRowCount = 0;
  private boolean sizedToFit = false;
  private boolean deltaEnabled;
  private Command filterCmd;
  private ToggleCommand deltaCmd;
  private BFilterSet filterSet;
  /**
   * Context with the loaded history's time zone facet; rebuilt on each doLoadValue.
   */
  private Context tzContext;
  private BLabel liveUpdatesStatus;
  private BAbstractButton toolBarLiveUpdatesButton;
  private BToggleButton liveUpdatesToggle;
  private ToggleCommand liveUpdatesCmd;
  /**
   * One subscriber per view, used for every subscribe and unsubscribe call, so an unsubscribe
   * matches the earlier subscribe.
   */
  private HistoryTableSubscriber mySubscriber = new HistoryTableSubscriber(this);
  /**
   * The history the subscriber is attached to when live updates are on; null when the current
   * value cannot be subscribed to.
   */
  private BHistory currentHistory = null;
  private BIHistory cachedHistory = null;
  /**
   * Identity key for cachedHistory; getHistory recomputes only when it changes.
   */
  private BObject cachedValue = null;
  /**
   * Lock taken by doQuery for each whole query-and-load.
   */
  public Object syncObj = new Object();
  /**
   * Timestamp of the newest record shown; BAbsTime.NULL means the next live update runs a full
   * query.
   */
  public BAbsTime lastTimestamp = BAbsTime.NULL;
  /**
   * Result of the last successful query, merged with each incremental live-update result.
   */
  private BITable<? extends BHistoryRecord> lastQueryResult = null;
  /**
   * Last live-updates selection acted on; lets the command ignore repeated invocations.
   */
  private boolean lastUpdateState = false;
  private boolean tableReady = false;
}
