/*
 * Charts the records of a history in a workbench view. The loaded value is resolved to a history,
 * and a query ord is built from the time range editor and the delta toggle; that ord resolves to a
 * table, which becomes a numeric line chart or a discrete line chart. Toolbar widgets for live
 * updates, delta, interpolate tail and time range are shown according to the show* properties, and
 * rebuildToolbar rearranges them. Live updates subscribe a HistoryChartSubscriber whose events run
 * an incremental doQuery(false), which appends records newer than lastTimestamp onto
 * lastQueryResult. When interpolate tail is selected, a Clock ticket fires refresh repeatedly, and
 * the query paths serialize on syncObj.
 */
package com.tridium.history.ui;

import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.bql.util.BDynamicTimeRangeType;
import com.tridium.history.BHistory;
import com.tridium.history.BHistoryDeltaQuery;
import com.tridium.history.BHistoryTimeQuery;
import com.tridium.history.fox.BFoxHistory;
import com.tridium.history.util.BICombinableHistory;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.chart.BAbsTimeAxis;
import javax.baja.chart.BAxis;
import javax.baja.chart.BAxisDimension;
import javax.baja.chart.BChart;
import javax.baja.chart.BChartPane;
import javax.baja.chart.BDiscreteAxis;
import javax.baja.chart.BDiscreteLineChart;
import javax.baja.chart.BLineChart;
import javax.baja.chart.BNumericAxis;
import javax.baja.chart.ChartSpec;
import javax.baja.chart.SimpleChartModel;
import javax.baja.chart.TableSeries;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistorySpace;
import javax.baja.history.BIChartableHistoryAgent;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.nre.util.IntHashMap;
import javax.baja.nre.util.SortUtil;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BIObject;
import javax.baja.sys.BIcon;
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
import javax.baja.ui.BBorder;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BToggleButton;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbView;

/**
 * History Chart view.
 *
 */
public class BHistoryChart
  extends BWbView
  implements BIChartableHistoryAgent
{
///////////////////////////////////////////////////////////////
// Property and Action definitions
///////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.history.ui.BHistoryChart(2979906276)1.0$ @*/

  //region Property "showTimeRangeEditor"

  /**
   * Slot for the {@code showTimeRangeEditor} property.
   * @see #getShowTimeRangeEditor
   * @see #setShowTimeRangeEditor
   */
  public static final Property showTimeRangeEditor = newProperty(0, true,null);
  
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

  //endregion Property "showTimeRangeEditor"

  //region Property "defaultTimeRange"

  /**
   * Slot for the {@code defaultTimeRange} property.
   * @see #getDefaultTimeRange
   * @see #setDefaultTimeRange
   */
  public static final Property defaultTimeRange = newProperty(0, BDynamicTimeRange.DEFAULT,null);
  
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

  //endregion Property "defaultTimeRange"

  //region Property "showDeltaEditor"

  /**
   * Slot for the {@code showDeltaEditor} property.
   * @see #getShowDeltaEditor
   * @see #setShowDeltaEditor
   */
  public static final Property showDeltaEditor = newProperty(0, true,null);
  
  /**
   * Get the {@code showDeltaEditor} property.
   * @see #showDeltaEditor
   */
  public boolean getShowDeltaEditor() { return getBoolean(showDeltaEditor); }
  
  /**
   * Set the {@code showDeltaEditor} property.
   * @see #showDeltaEditor
   */
  public void setShowDeltaEditor(boolean v) { setBoolean(showDeltaEditor, v, null); }

  //endregion Property "showDeltaEditor"

  //region Property "defaultDelta"

  /**
   * Slot for the {@code defaultDelta} property.
   * @see #getDefaultDelta
   * @see #setDefaultDelta
   */
  public static final Property defaultDelta = newProperty(0, false,null);
  
  /**
   * Get the {@code defaultDelta} property.
   * @see #defaultDelta
   */
  public boolean getDefaultDelta() { return getBoolean(defaultDelta); }
  
  /**
   * Set the {@code defaultDelta} property.
   * @see #defaultDelta
   */
  public void setDefaultDelta(boolean v) { setBoolean(defaultDelta, v, null); }

  //endregion Property "defaultDelta"

  //region Property "showLiveUpdates"

  /**
   * Slot for the {@code showLiveUpdates} property.
   * @see #getShowLiveUpdates
   * @see #setShowLiveUpdates
   */
  public static final Property showLiveUpdates = newProperty(0, true,null);
  
  /**
   * Get the {@code showLiveUpdates} property.
   * @see #showLiveUpdates
   */
  public boolean getShowLiveUpdates() { return getBoolean(showLiveUpdates); }
  
  /**
   * Set the {@code showLiveUpdates} property.
   * @see #showLiveUpdates
   */
  public void setShowLiveUpdates(boolean v) { setBoolean(showLiveUpdates, v, null); }

  //endregion Property "showLiveUpdates"

  //region Property "defaultLiveUpdates"

  /**
   * Slot for the {@code defaultLiveUpdates} property.
   * @see #getDefaultLiveUpdates
   * @see #setDefaultLiveUpdates
   */
  public static final Property defaultLiveUpdates = newProperty(0, false,null);
  
  /**
   * Get the {@code defaultLiveUpdates} property.
   * @see #defaultLiveUpdates
   */
  public boolean getDefaultLiveUpdates() { return getBoolean(defaultLiveUpdates); }
  
  /**
   * Set the {@code defaultLiveUpdates} property.
   * @see #defaultLiveUpdates
   */
  public void setDefaultLiveUpdates(boolean v) { setBoolean(defaultLiveUpdates, v, null); }

  //endregion Property "defaultLiveUpdates"

  //region Property "showInterpolateTail"

  /**
   * Slot for the {@code showInterpolateTail} property.
   * @see #getShowInterpolateTail
   * @see #setShowInterpolateTail
   */
  public static final Property showInterpolateTail = newProperty(0, true, null);
  
  /**
   * Get the {@code showInterpolateTail} property.
   * @see #showInterpolateTail
   */
  public boolean getShowInterpolateTail() { return getBoolean(showInterpolateTail); }
  
  /**
   * Set the {@code showInterpolateTail} property.
   * @see #showInterpolateTail
   */
  public void setShowInterpolateTail(boolean v) { setBoolean(showInterpolateTail, v, null); }

  //endregion Property "showInterpolateTail"

  //region Property "defaultInterpolateTail"

  /**
   * Slot for the {@code defaultInterpolateTail} property.
   * @see #getDefaultInterpolateTail
   * @see #setDefaultInterpolateTail
   */
  public static final Property defaultInterpolateTail = newProperty(0, false, null);
  
  /**
   * Get the {@code defaultInterpolateTail} property.
   * @see #defaultInterpolateTail
   */
  public boolean getDefaultInterpolateTail() { return getBoolean(defaultInterpolateTail); }
  
  /**
   * Set the {@code defaultInterpolateTail} property.
   * @see #defaultInterpolateTail
   */
  public void setDefaultInterpolateTail(boolean v) { setBoolean(defaultInterpolateTail, v, null); }

  //endregion Property "defaultInterpolateTail"

  //region Action "query"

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

  //endregion Action "query"

  //region Action "liveUpdate"

  /**
   * Slot for the {@code liveUpdate} action.
   * @see #liveUpdate()
   */
  public static final Action liveUpdate = newAction(Flags.ASYNC, null);
  
  /**
   * Invoke the {@code liveUpdate} action.
   * @see #liveUpdate
   */
  public void liveUpdate() { invoke(liveUpdate, null, null); }

  //endregion Action "liveUpdate"

  //region Action "refresh"

  /**
   * Slot for the {@code refresh} action.
   * @see #refresh()
   */
  public static final Action refresh = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code refresh} action.
   * @see #refresh
   */
  public void refresh() { invoke(refresh, null, null); }

  //endregion Action "refresh"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryChart.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  ///////////////////////////////////////////////////////////////
  // Creation and Initialization
  ///////////////////////////////////////////////////////////////

  /**
   * Default constructor.
   */
  public BHistoryChart()
  {
    // Must run first, because the toggle buttons below are built from deltaCmd, liveUpdatesCmd and
    // interpolateTailCmd; until this runs those fields are still null.
    initCommands();

    // getToolbar and getChartPane cast their way through this exact nesting: an edge pane with a
    // border pane holding the toolbar on top and a border pane holding the chart pane in the
    // center.
    BEdgePane main = new BEdgePane();
    timeRangeEd = new BDynamicTimeRangeFE();
    // Only a starting value; doLoadValue replaces it with the default range, or with one derived
    // from the history's timestamps.
    timeRangeEd.loadValue(BDynamicTimeRange.TODAY);
    timeRangeEd.setVisible(getShowTimeRangeEditor());
    deltaEd = new BToggleButton(deltaCmd, false, true);
    deltaEd.setSelected(false);
    deltaEd.setVisible(getShowDeltaEditor());
    liveUpdatesToggle = new BToggleButton(liveUpdatesCmd, false, true);
    liveUpdatesToggle.setSelected(false);
    liveUpdatesToggle.setVisible(getShowLiveUpdates());
    interpolateTailToggle = new BToggleButton(interpolateTailCmd, false, true);
    interpolateTailToggle.setSelected(false);
    // The live toggle was just deselected, so getEnableInterpolateTail returns false here and the
    // tail toggle starts out disabled.
    interpolateTailToggle.setEnabled(getEnableInterpolateTail());
    interpolateTailToggle.setVisible(true);
    // Handed to the shell through getViewStatusBarSupplement; it stays hidden until live updates
    // are switched on and then shows the time of the last update.
    liveUpdatesStatus = new BLabel(lex.getText("history.liveUpdates.inProgress"), BHalign.right);
    liveUpdatesStatus.setVisible(false);

    BToolBar toolbar = new BToolBar();
    // The 5 pixel bottom inset separates the toolbar from the chart below it.
    main.setTop(new BBorderPane(toolbar, 0.0, 0.0, 5.0, 0.0));
    // rebuildToolbar recomputes this visibility later and also counts showInterpolateTail.
    main.getTop().setVisible(getShowDeltaEditor() || getShowLiveUpdates() ||
                             getShowTimeRangeEditor());

    BChartPane chartPane = new BChartPane();
    // Both grid directions are drawn on the canvas that every chart loaded into this pane uses.
    chartPane.getCanvas().setShowHorizontalGridLines(true);
    chartPane.getCanvas().setShowVerticalGridLines(true);
    // The chart pane sits alone in this border pane, which lets popChartPane swap it out for an
    // empty widget.
    main.setCenter(new BBorderPane(chartPane, BBorder.inset, BInsets.NULL));

    // rebuildToolbar reads the toolbar back through getContent, so the content must be set before
    // it runs.
    setContent(main);
    
    // Add the toolbar based on the properties that were set
    rebuildToolbar();

    // Each modification of the range editor invokes the ASYNC query action, so changing the range
    // re-queries without blocking the editor.
    linkTo("rangeLink",timeRangeEd, BWbFieldEditor.setModified, query);
    // Zooming back out invokes liveUpdate. doLiveUpdate(false) queries then only if an update was
    // deferred while the chart was zoomed.
    linkTo("zoomOutLink", chartPane, BChartPane.hidePanRequested, liveUpdate);
  }

  /**
   * The live updates button is kept in a field so the live command can swap its image between the
   * play and pause icons.
   */
  public BToolBar getViewToolBar()
  {
    BToolBar tb = new BToolBar();
    toolBarLiveUpdatesButton = tb.add("liveUpdates", liveUpdatesCmd);
    tb.add("delta", deltaCmd);
    return tb;
  }
  
  /**
   * Puts the live update status label into the shell's status bar.
   */
  public BWidget getViewStatusBarSupplement()
  {
    return liveUpdatesStatus;
  }
  
  private void initCommands()
  {
    // The delta flag is read in doQuery as the ";delta=" ord parameter, so toggling only needs a
    // new full query.
    deltaCmd =
          new ToggleCommand(this, lex.module, "command.delta") {
            public CommandArtifact doInvoke() {
              query();
              return null;
            }
          };
    liveUpdatesCmd =
            new ToggleCommand(this, lex.module, "command.liveUpdates") {
              public CommandArtifact doInvoke() {

                // The command is disabled in doLoadValue when there is no BHistory that can be
                // subscribed.
                if (!isEnabled())
                  return null;

                boolean enableUpdates = isSelected();

                // lastUpdateState holds the last selection that was applied, so each transition
                // subscribes or unsubscribes once. For example, two invocations that both leave
                // the toggle selected subscribe only on the first.
                if(enableUpdates == lastUpdateState)
                  return null;
                else
                  lastUpdateState = enableUpdates;

                if (currentHistory != null)
                {
                  if (enableUpdates)
                  {
                    // The status label is shown and laid out before subscribing, so it is visible
                    // by the time the first event updates its text.
                    liveUpdatesStatus.setVisible(true);
                    liveUpdatesStatus.relayoutSync();
                    currentHistory.subscribe(mySubscriber,
                            HistorySourceSubscriber.makeAsyncContext(getCurrentContext()));

                  }
                  else
                    currentHistory.unsubscribe(mySubscriber,
                            HistorySourceSubscriber.makeAsyncContext(getCurrentContext()));
                }
                // Selecting live updates shows the pause icon and re-enables interpolate tail, as
                // far as the time range allows, with its default selection.
                if(enableUpdates) {
                  icon = PAUSE_ICON;
                  if (toolBarLiveUpdatesButton!=null)
                    toolBarLiveUpdatesButton.setImage(PAUSE_ICON);

                  liveUpdatesToggle.setImage(PAUSE_ICON);

                  interpolateTailToggle.setEnabled(getEnableInterpolateTail());
                  interpolateTailToggle.setSelected(getDefaultInterpolateTail());
                } else {
                  liveUpdatesStatus.setVisible(false);
                  liveUpdatesStatus.relayoutSync();
                  icon = PLAY_ICON;
                  if (toolBarLiveUpdatesButton!=null)
                    toolBarLiveUpdatesButton.setImage(PLAY_ICON);
                  liveUpdatesToggle.setImage(PLAY_ICON);

                  // Interpolate tail only makes sense while live updates are on, so switching them
                  // off both disables and clears it.
                  interpolateTailToggle.setEnabled(false);
                  interpolateTailToggle.setSelected(false);
                }
                // The refresh action runs an incremental query and cancels or reschedules the tail
                // ticket to match the new selections.
                refresh();
                return null;
              }
            };
    interpolateTailCmd =
            new ToggleCommand(this, lex.module, "command.interpolateTail") {

              @Override
              public CommandArtifact doInvoke() {
                // loadData reads this toggle when building the series, and doRefresh reschedules
                // or drops the ticket, so refresh covers both effects.
                refresh();
                return null;
              }

            };
  }

  /**
   * Switches the view to a new value. It resolves the history and moves the live subscription,
   * configures the commands, loads the time range, restores saved state and queries either
   * synchronously or through the async action.
   */
  public void doLoadValue(BObject value, Context context)
  {
    // getHistory caches by value identity, so reloading the same value reuses the history it
    // resolved before.
    Object history = getHistory(value);
    if(history instanceof BHistory)
    {
      // BFoxHistory instances are never equal to each other; other histories are compared by id
      if(history instanceof BFoxHistory)
      {
        // Fox histories are compared by reference; a different instance means the old subscription
        // is dropped and the new one becomes current.
        if( history != currentHistory )
        {
          // Failures from unsubscribing the previous history are swallowed so that loading carries
          // on.
          try {
            currentHistory.unsubscribe(mySubscriber,
                    HistorySourceSubscriber.makeAsyncContext(context));
          } catch (Exception ignore){}

          currentHistory = (BHistory)history;
        }
      }
      else
      {
        if(currentHistory != null )
        {
          // Same id: the existing instance is kept, and history is rebound to it so that the rest
          // of this method and the live subscription keep using one object.
          if(currentHistory.getId().equals(((BIHistory)history).getId()))
          {
            history = currentHistory;
          }
          else
          {
            try {
              currentHistory.unsubscribe(mySubscriber,
                      HistorySourceSubscriber.makeAsyncContext(context));
            } catch (Exception ignore) {
            }
            currentHistory = (BHistory)history;
          }
        }
        else
        {
          currentHistory = (BHistory)history;
        }
      }
    }
    else
    {
      // The value is not a BHistory, so any subscription is dropped; with currentHistory null,
      // live updates are disabled below.
      if(currentHistory != null)
      {
        try {

          currentHistory.unsubscribe(mySubscriber,
                  HistorySourceSubscriber.makeAsyncContext(context));
        } catch (Exception ignore) {
        }
      }
      currentHistory = null;
    }

    // Carries the history's time zone as a facet. The time range editor is loaded with it here and
    // in restoreState, so ranges display in the history's zone.
    tzContext = new BasicContext(context, BFacets.make("TimeZone",
      ((BIHistory) history).getConfig().getTimeZone()));

    // Configure delta
    BTypeSpec recTypeSpec = ((BIHistory)history).getRecordType();
    // The record type decides whether delta can apply: only numeric trend records enable the delta
    // command.
    Type type = recTypeSpec.getResolvedType();

    deltaEnabled = type.is(BNumericTrendRecord.TYPE);
    deltaCmd.setEnabled(deltaEnabled);

    // Configure live updates
    boolean liveUpdatesEnabled = currentHistory != null && currentHistory.canSubscribe(context);
    // Live updates need a BHistory that reports it can be subscribed in this context.
    liveUpdatesCmd.setEnabled(liveUpdatesEnabled);

    interpolateTailCmd.setEnabled(getEnableInterpolateTail());

    // hasLive and hasDelta in rebuildToolbar depend on currentHistory and deltaEnabled, which were
    // just updated.
    rebuildToolbar();

    // Load default range, or if we are using DEFAULT, determine based
    // on the first and last timestamps of the history.
    BDynamicTimeRange defRange = getDefaultTimeRange();
    // With DEFAULT, the range starts at the first record and is open-ended. Past 500 records it is
    // narrowed: to TODAY if the last record is dated today, else to midnight of the last record's
    // day onward. For example, 800 records with the last one at 14:30 three days ago give a range
    // from 00:00 that day with no end.
    if (defRange.equals(BDynamicTimeRange.DEFAULT))
    {
      // try-with-resources closes the history space connection even when a timestamp lookup
      // throws.
      try (HistorySpaceConnection conn = ((BHistorySpace)((BIHistory)history).getSpace()).getConnection(null)) {
        timeRangeEd.loadValue(BDynamicTimeRange.make(conn.getFirstTimestamp((BIHistory)history),
                BAbsTime.NULL), tzContext);

        int recordCount = conn.getRecordCount((BIHistory) history);
        BAbsTime lastTs = conn.getLastTimestamp((BIHistory) history);
        if (recordCount > 500) {
          BAbsTime now = Clock.time();
          if (now.dateEquals(lastTs))
            timeRangeEd.loadValue(BDynamicTimeRange.TODAY, tzContext);
          else {
            // timeOfDay(0, 0, 0, 0) keeps the date of the last record and moves the time to
            // midnight.
            BDynamicTimeRange range = BDynamicTimeRange.make(lastTs.timeOfDay(0, 0, 0, 0), BAbsTime.NULL);
            timeRangeEd.loadValue(range, tzContext);
          }
        }
      }
    }
    else
    {
      // An explicit default range is loaded as configured, in the history's time zone.
      timeRangeEd.loadValue(defRange, tzContext);
    }

    // Apply defaults for delta, live, and interpolate
    deltaEd.setSelected(deltaEnabled && getDefaultDelta());
    // Defaults only apply where the feature is enabled. Interpolate tail also needs the live
    // toggle just set, so it is selected only when live updates are selected too.
    liveUpdatesToggle.setSelected(liveUpdatesEnabled && getDefaultLiveUpdates());
    interpolateTailToggle.setSelected(liveUpdatesToggle.getSelected() && getDefaultInterpolateTail());

    // Restore state
    restoreState(toKey());

    // Rebuild data with the data for the new history
    boolean sync = !(history instanceof BFoxHistory);

    // A BBoolean "syncHistoryLoad" facet overrides the default, which is an asynchronous load for
    // Fox histories and a synchronous one otherwise.
    if(context != null) {
      BObject obj = context.getFacet("syncHistoryLoad");

      if (obj instanceof BBoolean)
        sync = ((BBoolean) obj).getBoolean();
    }
    
    if(sync)
    {
      // Runs inline as a full reload, with the shell shown busy while it works.
      doQuery();
    }
    else
    {
      // query is an ASYNC action, so the load returns before the data arrives.
      query();
    }

    // Schedule refresh
    if (interpolateTailToggle.isSelected()) {
      // The ticket is kept so doRefresh and stopped can cancel it; doRefresh schedules the next
      // one.
      ticket= Clock.schedule(this, INTERPOLATE_TAIL_INTERVAL, refresh, null);
    }
  }

  /**
   * Handler for the refresh action; it is also fired by the tail ticket and by changes to
   * defaultInterpolateTail.
   */
  public void doRefresh()
  {
    // Don't do anything if scrolled or zoomed
    if (!getChartPane().isZoomed(BAxisDimension.x)
            && !getChartPane().isZoomed(BAxisDimension.y)) {

      // With a value loaded, this is an incremental query; with none, only the state of the tail
      // toggle is updated.
      if (getCurrentValue() != null)
        doQuery(false);
      else
        refreshInterpolateTail();
    }

    // Force cancel current ticket if it's not canceled already
    if (ticket != null) {
      // The old ticket is cancelled before a new one is scheduled, so this path holds at most one
      // pending ticket.
      ticket.cancel();
      ticket = null;
    }

    // Reschedule another ticket
    if(interpolateTailToggle.isSelected())
      ticket = Clock.schedule(this,INTERPOLATE_TAIL_INTERVAL,refresh,null);

  }

  /**
   * Saving releases the live subscription and forgets the history; the value is returned
   * unchanged.
   */
  protected BObject doSaveValue( BObject value, Context cx )
  {
    if (currentHistory != null)
    {
      try {
        currentHistory.unsubscribe(mySubscriber,
                HistorySourceSubscriber.makeAsyncContext(cx));
      } catch (Exception ignore) {}
      currentHistory = null;
    }
    return value;
  }

  /**
   * Stopping the view cancels the pending tail refresh and drops the subscription, with a context
   * that carries no base context.
   */
  public void stopped() throws Exception
  {
    if (ticket != null) {
      ticket.cancel();
      ticket = null;
    }
    if (currentHistory != null)
    {
      try {
        currentHistory.unsubscribe(mySubscriber,
                HistorySourceSubscriber.makeAsyncContext(null));
      } catch (Exception ignore) {}
      currentHistory = null;
    }
    super.stopped();
  }

  /**
   * Handler for the query action; it always runs a full reload.
   */
  public void doQuery()
  {
    doQuery(true);
  }

  /**
   * Clears the selection when tail interpolation is no longer allowed. For example, once the range
   * becomes lastWeek the toggle is disabled and deselected.
   */
  private void refreshInterpolateTail() {
    if (interpolateTailToggle !=null) {
      interpolateTailToggle.setEnabled(getEnableInterpolateTail());

      if (!getEnableInterpolateTail())
        interpolateTailToggle.setSelected(false);
    }
  }

  /**
   * reload true queries the whole editor range, shows the shell busy and reports range errors in a
   * dialog. reload false tries to fetch only records after lastTimestamp and append them to
   * lastQueryResult.
   */
  public void doQuery(boolean reload)
  {
    // Shared with doLiveUpdate, so a live update and a full query cannot interleave their updates
    // to lastTimestamp and lastQueryResult.
    synchronized (syncObj)
    {
      refreshInterpolateTail();

      BWidgetShell shell = getShell();
      // Only full reloads mark the shell busy; the matching exitBusy in finally checks the same
      // condition.
      if (shell != null && reload)
        shell.enterBusy();
      try
      {
        BIHistory history = getHistory(getCurrentValue());
        BITable<? extends BHistoryRecord> result = null;
        BDynamicTimeRange timeRange = null;
        boolean append = false;

        try {
          // load the time range from the editor
          timeRange = (BDynamicTimeRange) timeRangeEd.saveValue();

          // An incremental query starts 1 ms past the last record so that record is not fetched
          // again. For example, a last record at 10:00:00.000 with a TODAY range and no end gives
          // the range [10:00:00.001, open) and append = true.
          if (!reload && !BAbsTime.NULL.equals(lastTimestamp))
          {
            BAbsTime start = lastTimestamp.add(BRelTime.make(1L));
            BAbsTime current = BAbsTime.make(System.currentTimeMillis(), history.getConfig().getTimeZone());
            
            BAbsTime editorStart = timeRange.getStartTime(current);
            // If the editor start is not before the computed start, timeRange stays the editor
            // range and append stays false, so the whole range is re-queried and replaces the
            // chart.
            if (BAbsTime.NULL.equals(editorStart) || start.isAfter(editorStart))
            {
              BAbsTime editorEnd = timeRange.getEndTime(current);
              // An open end, or a start before the end, allows an append; otherwise there is
              // nothing new inside the range.
              if (BAbsTime.NULL.equals(editorEnd) || start.isBefore(editorEnd))
              {
                timeRange = BDynamicTimeRange.make(start, editorEnd);
                append = true;
              }
              else
              {
                // history data yet to be retrieved is outside of the editor range, so don't do anything
                return;
              }
            }
          }
        }
        catch (Exception e)
        {
          // if this was a forced update, let the user know about the error
          if (reload)
          {
            // The dialog appears only on forced reloads. Both kinds of call rethrow, and the
            // finally block still marks the chart ready and clears the busy state.
            BDialog.error(this, lex.getText("timerange.error"), lex.getText("timerange.checkRange"), e);
          }
          throw new BajaRuntimeException(e);
        }

        // use ord instead of BHistoryConfig to deal with "Combined" histories
        // if we are in a session and the history is from the local station, then
        // use an ord that resolves within the session so columns work
        BOrd historyOrd = history.getOrdInSession();
        
        // Add additional query parameters
        String historyOrdParams = "?" + timeRange.toOrdParams()
                + ";delta=" + deltaCmd.isSelected();
      
        //Add additional parameter before other scheme if there is.
        String historyOrdStr = historyOrd.toString();
        // Query parameters must sit directly after the history scheme, so any text from the first
        // "|" after "history:" is split off and re-attached after them. For example,
        // "history:/a/b|bql:select *" becomes "history:/a/b?<params>;delta=false|bql:select *".
        String nextSchemeOrdStr = "";
      
        // If "history:" is absent, indexOf returns -1, and the "|" search then starts from the
        // beginning of the string.
        int historySchemeIndex = historyOrdStr.indexOf("history:");
        int nextSchemeIndex = historyOrdStr.indexOf("|",historySchemeIndex);
      
        // A "|" at index 0 is not split off; only one later in the ord is.
        if(nextSchemeIndex > 0)
        {
          nextSchemeOrdStr = historyOrdStr.substring(nextSchemeIndex);
          historyOrdStr    = historyOrdStr.substring(0,nextSchemeIndex);
        }
      
        BOrd historyQuery = BOrd.make(historyOrdStr + historyOrdParams + nextSchemeOrdStr);
        // The query ord is made relative to the history's absolute ord and normalized before it is
        // resolved.
        BOrd ord = BOrd.make(history.getAbsoluteOrd(), historyQuery).normalize();
        Object queryResult = (BITable<?>) ord.resolve().get();
        // When appending, a null or empty result keeps the previous table. Two time queries, or
        // two delta queries, are combined. Any other mix falls back to a full reload.
        if (append)
        {
          if (queryResult == null)
          {
            queryResult = lastQueryResult;
          }
          else
          {
            if (queryResult instanceof BICombinableHistory)
            {
              if (((BICombinableHistory) queryResult).isEmpty())
                queryResult = lastQueryResult;
              else if (lastQueryResult instanceof BHistoryTimeQuery && queryResult instanceof BHistoryTimeQuery)
                queryResult = ((BHistoryTimeQuery) lastQueryResult).combine((BHistoryTimeQuery) queryResult);
              else if (lastQueryResult instanceof BHistoryDeltaQuery && queryResult instanceof BHistoryDeltaQuery)
                queryResult = ((BHistoryDeltaQuery) lastQueryResult).combine((BHistoryDeltaQuery) queryResult);
              else
              {
                // The recursive full reload re-enters syncObj on the same thread, which Java
                // monitors allow, and return skips loading the half-built result.
                doQuery(true);
                return;
              }
            }
            else
            {
              // forget and just do the whole thing again if something we don't know
              // about comes back to us
              doQuery(true);
              return;
            }
          }
        }

        //noinspection unchecked
        try {
          // Failures here, such as a missing or unsupported value column, are shown to the user
          // instead of being thrown out of the query.
          loadData((BITable<? extends BHistoryRecord>) queryResult, history);
        } catch (Exception e)
        {
          BDialog.error(this, BDialog.TITLE_ERROR, lex.getText("historyChart.noChartableValue"), e);
          return;
        }
      }
      finally
      {
        // Set after any attempt, including failed or early-returning ones, so isReady reports that
        // a query has run, not that it succeeded.
        chartReady = true;
        if (shell != null && reload)
          shell.exitBusy();
      }
    }
  }

  /**
   * Builds a new chart from the table each time: the axis and chart kind come from the value
   * column type, and the "chart" child of the pane is replaced. lastTimestamp and lastQueryResult
   * are recorded for the next incremental query.
   */
  public void loadData(BITable<? extends BHistoryRecord> result, BIHistory history)
  {
    // get the id of the history
    BHistoryId id = history.getId();

    // start with a new chart
    BChartPane chartPane = getChartPane();

    // create the appropriate models
    BAxis vAxis = null; // value axis
    // Both locals are set by the type checks below; an unsupported type throws before they are
    // used.
    BChart newChart = null;

    // get the table information
    ColumnList cols = result.getColumns();

    // look for value, MUST be present
    Column valueColumn = cols.get("value");
    // The series is built on the "timestamp" and "value" columns, so a table without "value"
    // cannot be charted.
    if (valueColumn == null)
      throw new RuntimeException("No value column");

    // what type is it
    Type valueType = valueColumn.getType();
    // Numeric values get a numeric axis and a line chart. Enum values get a discrete axis whose
    // labels come from getEnumRange.
    if (valueType.is(BINumeric.TYPE))
    {
      vAxis = new BNumericAxis();
      newChart = new BLineChart();
    }
    else if (valueType.is(BEnum.TYPE))
    {
      vAxis = new BDiscreteAxis();
      ((BDiscreteAxis) vAxis).setRange(getEnumRange(result, valueColumn));
      // todo: need to deal with enums that just look at bit positions
      newChart = new BDiscreteLineChart();
    }
    else
    {
      throw new RuntimeException("Value has invalid type " + valueType);
    }

    // create the chart model
    SimpleChartModel model = new SimpleChartModel();

    // The header shows the history's full display name.
    chartPane.getHeader().setTitle(history.getNavDisplayName(BHistory.FULL_DISPLAY_NAME_CX));
    // todo: add other x-axes
    TableSeries series = new TableSeries((String) null, result, "timestamp", "value");

    // The tail setting comes from the toggle when it exists, and otherwise from the
    // defaultInterpolateTail property.
    boolean interpolateTail = false;
    if(interpolateTailToggle != null)
      interpolateTail = interpolateTailToggle.getSelected();
    else
      interpolateTail = getDefaultInterpolateTail();

    series.setInterpolateTail(interpolateTail);
    // The time axis uses the history's time zone, matching the zone used for the range editor.
    model.add(new ChartSpec(series,
            new BAbsTimeAxis(history.getConfig().getTimeZone()), vAxis));

    // put model into chart and chart in pane
    newChart.setModel(model);
    // The old chart is removed first because the new one is added under the same "chart" name.
    if (chartPane.get("chart") != null)
      chartPane.remove("chart");

    chartPane.add("chart", newChart);

    // Resets the zoom, so the zoom checks in doRefresh and doLiveUpdate see an unzoomed chart
    // after each load.
    chartPane.noZoom();
    chartPane.getCanvas().setZoomed(false);

    // Combinable results report their last timestamp directly. Otherwise the cursor is walked to
    // the end and the timestamp of the final row is kept. An empty table leaves NULL, which makes
    // the next incremental call query the whole editor range.
    if (result instanceof BICombinableHistory)
      lastTimestamp = ((BICombinableHistory)result).lastTimestamp();
    else
    {
      BAbsTime last = BAbsTime.NULL;
      try (TableCursor<? extends BHistoryRecord> cursor = result.cursor()) {
        while (cursor.next())
          last = cursor.get().getTimestamp();
      }
      lastTimestamp = last;
    }
    // Stored so the next append can combine new records onto this table.
    lastQueryResult = result;


    chartPane.relayout();
  }

  /**
   * Handler for the liveUpdate action. It is not forced, so it only queries when an update was
   * deferred while zoomed.
   */
  public void doLiveUpdate()
  {
    doLiveUpdate(false);
  }

  /**
   * force is true for subscriber events and makes any unzoomed update query immediately.
   */
  private void doLiveUpdate(boolean force)
  {
    // With live updates off, both events and the zoom-out link are ignored.
    if (!liveUpdatesCmd.isSelected())
      return;

    BChartPane chartPane = getChartPane();
    synchronized (syncObj)
    {
      // if the canvas is zoomed, then we can't just redraw since the model is
      // locked, so wait until it is unlocked before updating the chart
      if (chartPane.isZoomed(BAxisDimension.x) || chartPane.isZoomed(BAxisDimension.y))
      {
        // While zoomed, the update is only remembered; the zoom-out link later calls the action
        // that sees this flag and queries.
        shouldUpdate = true;
      }
      else if (force || shouldUpdate)
      {
        shouldUpdate = false;
        // An incremental query, so only records newer than lastTimestamp are fetched.
        doQuery(false);
      }
    }
  }
  
  /**
   * Finds the enum labels by trying sources in order: a non-empty range facet on the column; the
   * range of the first row's enum; the distinct values of a non-enum column; the range of a
   * concrete frozen enum column type when the table is empty; and finally an empty array.
   */
  private BIObject[] getEnumRange(BITable<?> table, Column column)
  {
    BFacets facets = column.getFacets();
    BObject range = null;
    if (facets != null)
      range = facets.get(BFacets.RANGE);
    if (range instanceof BEnumRange)
    {
      BEnumRange enumRange = (BEnumRange)range;
      if (enumRange.getOrdinals().length != 0)
        return extractEnumRange(enumRange, table, column);
    }

    // The cursor is closed in finally even when the early returns inside the try are taken.
    TableCursor<?> cursor = table.cursor();
    try {
      if (cursor.next())
      {
        BIObject value = cursor.cell(column);
        if (value instanceof BEnum)
        {
          BEnumRange enumRange = ((BEnum) value).getRange();
          return extractEnumRange(enumRange, table, column);
        }
        else
          return extractRange(table, column);
      }
    } finally {
      cursor.close();
    }

    // Reached only for an empty table, so the declared column type is the last place left to find
    // a range.
    Type type = column.getType();
    if (!type.isAbstract() && type.is(BFrozenEnum.TYPE))
      return extractEnumRange(((BEnum)type.getInstance()).getRange(), table, column);

    return new BIObject[0];
  }

  /**
   * Merges the range's ordinals with any ordinals seen in the data but missing from the range,
   * then sorts the result. For example, a range {0: off, 1: on} with data holding ordinal 5 gives
   * off, on and the enum with ordinal 5.
   */
  private static BIObject[] extractEnumRange(BEnumRange range, BITable<?> table, Column column)
  {
    int[] ordinals = range.getOrdinals();
    // The map is sized to at least 7 entries.
    IntHashMap ordMap = new IntHashMap(Math.max(7, ordinals.length));

    for (int ordinal : ordinals)
      ordMap.put(ordinal, range.get(ordinal));

    TableCursor<?> cursor = table.cursor();
    try {
      while (cursor.next())
      {
        // Each cell is taken as a BEnum; values already in the range keep the range's entry.
        BEnum value = cursor.cell(column).as(BEnum.class);
        if (ordMap.get(value.getOrdinal()) == null)
          ordMap.put(value.getOrdinal(), value);
      }
    } finally {
      cursor.close();
    }
    BEnum[] values = (BEnum[]) ordMap.toArray(new BEnum[ordMap.size()]);
    SortUtil.sort(values);
    return values;
  }

  /**
   * Collects the distinct values in first-seen order using equals, and sorts them when the first
   * value is Comparable. It is called only after a row was found, so the array is never empty.
   */
  private static BIObject[] extractRange(BITable<?> table, Column column)
  {
    ArrayList<BIObject> values = new ArrayList<>();

    TableCursor<?> cursor = table.cursor();
    try {
      while (cursor.next())
      {
        BIObject value = cursor.cell(column);
        if (!values.contains(value))
          values.add(value);
      }
    } finally {
      cursor.close();
    }
    
    BIObject[] range = values.toArray(new BIObject[values.size()]);
    if (range[0] instanceof Comparable)
      SortUtil.sort(range);
    
    return range;
  }


  /**
   * The show* properties only change toolbar layout. A new defaultInterpolateTail is pushed
   * through refresh.
   */
  public void changed(Property property, Context cx)
  {
    if (property == showTimeRangeEditor || property == showDeltaEditor ||
        property == showLiveUpdates || property == showInterpolateTail)
      rebuildToolbar();
    if(property == defaultInterpolateTail)
      refresh();
  }

  /**
   * Get the toolbar at the top of the view.
   */
  private BToolBar getToolbar()
  {
    // These casts rely on the layout built in the constructor.
    BEdgePane content = (BEdgePane)getContent();
    BBorderPane top = (BBorderPane)content.getTop();
    return (BToolBar)top.getContent();
  }

  /**
   * Widgets are detached from their current parent so the toolbar can add them again.
   */
  private void unparent(BComplex complex)
  {
    if (complex.getParent() != null)
      complex.getParent().asComponent().remove(complex);
  }

  /**
   * True only while live updates are selected and the range type is not yesterday, lastWeek,
   * lastMonth or lastYear. If the editor cannot produce a range, the result is false.
   */
  private boolean getEnableInterpolateTail()
  {
    if(liveUpdatesToggle != null && liveUpdatesToggle.isSelected())
    {
      boolean shouldEnable = false;
      try
      {
        BDynamicTimeRange timeRange = (BDynamicTimeRange) timeRangeEd.saveValue();
        BDynamicTimeRangeType rangeType = timeRange.getRangeType();
        shouldEnable = (rangeType != BDynamicTimeRangeType.yesterday &&
                rangeType != BDynamicTimeRangeType.lastWeek &&
                rangeType != BDynamicTimeRangeType.lastMonth &&
                rangeType != BDynamicTimeRangeType.lastYear);
      } catch (Exception e) {
        e.printStackTrace();
      }

      return shouldEnable;
    }
    return false;
  }

  /**
   * Add widgets to the view toolbar based on the property settings.
   */
  private void rebuildToolbar()
  {
    BToolBar toolbar = getToolbar();

    // The live toggle appears only when a BHistory is loaded, and the delta toggle only when the
    // record type supports delta.
    boolean hasLive = currentHistory != null && getShowLiveUpdates();
    boolean hasDelta = deltaEnabled && getShowDeltaEditor();
    boolean hasTimeRange = getShowTimeRangeEditor();
    boolean hasInterpolate = getShowInterpolateTail();

    // The toolbar is cleared and all four widgets are detached, so the adds below start from
    // nothing.
    toolbar.removeAll();
    unparent(liveUpdatesToggle);
    unparent(deltaEd);
    unparent(timeRangeEd);
    unparent(interpolateTailToggle);

    // add live updates toggle
    if (hasLive)
      toolbar.add("live", liveUpdatesToggle);

    // separator after live updates toggle
    if (hasLive && (hasDelta||hasTimeRange||hasInterpolate))
      toolbar.add(null, new BSeparator());

    // add delta toggle
    if (hasDelta)
      toolbar.add("delta", deltaEd);

    // Separators go only between groups that are both present. For example, live updates plus the
    // time range alone give: live toggle, separator, time range.
    if (hasDelta && hasInterpolate)
      toolbar.add(null, new BSeparator());

    if (hasInterpolate)
    {
      toolbar.add("interpolate",interpolateTailToggle);
      // The tail toggle's enabled state is recomputed whenever it is re-added.
      interpolateTailToggle.setEnabled(getEnableInterpolateTail());
    }

    if ((hasDelta||hasInterpolate) && hasTimeRange)
      toolbar.add(null, new BSeparator());

    // add the time range editor
    if (hasTimeRange)
      toolbar.add("timerange", timeRangeEd);

    // The top pane is hidden when every show* property is false.
    if (getContent() instanceof BEdgePane)
        ((BEdgePane)getContent()).getTop().setVisible(getShowDeltaEditor() || getShowLiveUpdates() ||
                getShowTimeRangeEditor() || getShowInterpolateTail());
  }

  ///////////////////////////////////////////////////////////////
  // History Helpers
  ///////////////////////////////////////////////////////////////

  @SuppressWarnings({"deprecation"})
  protected BIHistory getHistory(BObject value)
  {
    // The cache is keyed by the identity of the value and is recomputed whenever the last lookup
    // gave null.
    if (value!=cachedValue || cachedHistory==null)
    {
      cachedValue = value;
      if (value instanceof BIHistory)
      {
        cachedHistory = (BIHistory)value;
      }
      else if (value instanceof BHistoryExt)
      {
        // lease the history extension before resolving its history
        BHistoryExt ext = (BHistoryExt)value;
        // The extension is leased before its history config is read.
        ext.lease(1);
        BHistoryConfig cfg = ext.getHistoryConfig();
        BHistoryId id = cfg.getId();
        BOrd base = ext.getAbsoluteOrd();
        // Builds a "history: <id>" ord relative to the extension's absolute ord and resolves it to
        // the history.
        BOrd ord = BOrd.make(base, "history: " + id);
        cachedHistory = (BIHistory)ord.resolve().get();
      }
      else
      {
        // Any other value maps to no history.
        cachedHistory = null;
      }
    }
    return cachedHistory;
  }

  /**
   * Saved state is keyed by the active ord without its view query. The key is null when there is
   * no workbench shell or active target.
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
   * Restores the editor state saved for this ord.
   */
  public void activated()
  {
    restoreState(toKey());
    // deactivated() dropped the history and its live updates: take them up again
    if (currentHistory == null && getHistory() instanceof BHistory)
    {
      // Live updates resubscribe only if the live command is still selected.
      currentHistory = (BHistory)getHistory();
      if (liveUpdatesCmd.isSelected())
        currentHistory.subscribe(mySubscriber, HistorySourceSubscriber.makeAsyncContext(getCurrentContext()));
    }
  }

  /**
   * Saves the editor state for this ord, then drops the subscription so an inactive view receives
   * no events.
   */
  public void deactivated()
  {
    saveState(toKey());
    if (currentHistory != null)
    {
      try {
        currentHistory.unsubscribe(mySubscriber,
                HistorySourceSubscriber.makeAsyncContext(null));
      } catch (Exception ignore) {}
      currentHistory = null;
    }
  }

  /**
   * Captures the range, delta and live selections under the ord key. Any failure is printed and
   * nothing is stored.
   */
  private void saveState(String key)
  {
    try
    {
      State state = new State();
      state.timeRange = (BDynamicTimeRange)timeRangeEd.saveValue();
      state.deltaState = deltaCmd.isSelected();
      state.liveUpdatesState = liveUpdatesCmd.isSelected();
      // The map is static, so the state is shared by every chart view in the VM and outlives this
      // instance.
      states.put(key, state);
    } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * No key or no saved entry leaves the current selections untouched.
   */
  private void restoreState(String key)
  {
    if (key==null) return;

    State state = states.get(key);
    if (state==null) return;

    // Uses tzContext, so the restored range is shown in the history's time zone.
    timeRangeEd.loadValue(state.timeRange, tzContext);
    deltaEd.setSelected(state.deltaState);
    liveUpdatesToggle.setSelected(state.liveUpdatesState);
  }

  /**
   * Per-ord snapshot of the user's selections.
   */
  private static class State
  {
    BDynamicTimeRange timeRange;
    boolean deltaState;
    boolean liveUpdatesState;
  }

  /**
   * Same casts as getToolbar, relying on the constructor's layout.
   */
  public BChartPane getChartPane()
  {
    BEdgePane main = (BEdgePane) getContent();
    BBorderPane center = (BBorderPane) main.getCenter();
    return (BChartPane) center.getContent();
  }

  /**
   * True once any query has finished, whether it succeeded or not.
   */
  public boolean isReady() 
  {
    return chartReady;
  }
  
  public BIHistory getHistory()
  {
    return getHistory(getCurrentValue());
  }

  /**
   * Reads the range back from the editor, which throws if the editor's input is invalid.
   */
  public BDynamicTimeRange getRange() throws Exception
  {
    return (BDynamicTimeRange)timeRangeEd.saveValue();
  }

  public boolean isDelta()
  {
    return deltaCmd.isSelected();
  }

  /**
   * Detaches the chart pane and leaves an empty widget in the center, handing the pane to the
   * caller.
   */
  public BChartPane popChartPane()
  {
    BChartPane chartPane = getChartPane();
    BBorderPane parent = (BBorderPane) chartPane.getParentWidget();
    parent.setContent(new BNullWidget());
    return chartPane;
  }

  ///////////////////////////////////////////////////////////////
  // User Interface Helpers
  ///////////////////////////////////////////////////////////////

  static class HistoryChartSubscriber extends HistorySourceSubscriber
  {
    /**
     * Holds the chart it feeds so that events can reach the chart's query and status label.
     */
    public HistoryChartSubscriber(BHistoryChart chart)
    {
      this.chart = chart;
    }

    /**
     * Coalesced source events are allowed, so a burst of changes can produce fewer refreshes.
     */
    protected boolean allowCoalescedEvents()
    {
      return true;
    }

    /**
     * Each event forces an incremental query. The finally block stamps the status label with the
     * current time, including seconds, even when the query throws.
     */
    public void historySourceEvent(BComponentEvent event)
    {
      try{
        chart.doLiveUpdate(true);
      }
      finally
      {
        Context cx =  new BasicContext(chart.getCurrentContext(),
          BFacets.make("showSeconds",BBoolean.TRUE));

        chart.liveUpdatesStatus.setText(lex.getText("history.liveUpdates.lastUpdate",
                new String[]{BAbsTime.now().toString(cx)}));
        chart.liveUpdatesStatus.relayoutSync();
      }
    }

    /**
     * Looks the history up again by id in the active shell's history space. If the instance has
     * changed, the cache and current history are replaced and the live command is set off and back
     * on when a BHistory is available; it is disabled when there is none.
     */
    protected void unsubscribed(BComponent c, Context cx)
    {
      try
      {
        BIHistory viewHistory = chart.getHistory(chart.getCurrentValue());
      
        if (chart.getShell() instanceof BWbShell)
        {
          BOrd activeOrd = ((BWbShell)chart.getShell()).getActiveOrd();
          BOrd spaceOrd = BOrd.make(activeOrd, "history:");
          BHistorySpace space = (BHistorySpace)spaceOrd.get();
          try (HistorySpaceConnection conn = space.getConnection(cx)) {

            BIHistory spaceHistory = conn.getHistory(viewHistory.getId());
            if (spaceHistory != viewHistory) {
              chart.cachedHistory = spaceHistory;
              if (spaceHistory instanceof BHistory)
                chart.currentHistory = (BHistory) spaceHistory;
              else
                chart.currentHistory = null;

              if (chart.liveUpdatesCmd.isSelected())
              {
                chart.liveUpdatesCmd.setSelected(false);
                if (chart.currentHistory != null)
                  chart.liveUpdatesCmd.setSelected(true);
              }

              if (chart.currentHistory == null)
                chart.liveUpdatesCmd.setEnabled(false);
            }
          }
        }
      } catch (Exception ex)
      {
        // Errors are logged rather than thrown, since this runs as a subscription callback.
        Logger.getLogger("history").log(Level.SEVERE, "Error in BHistoryChart::unsubscribe", ex);
      }
    }

    BHistoryChart chart = null;
  }

  static final BImage PLAY_ICON = BImage.make(BIcon.std("mediaPlay.png"));
  static final BImage PAUSE_ICON = BImage.make(BIcon.std("mediaPause.png"));
  /**
   * A single lexicon for the "history" module, shared by the view and its subscriber.
   */
  static Lexicon lex = Lexicon.make("history");
  /**
   * Static, so saved states are shared across all chart instances and keyed by ord string.
   */
  private static HashMap<String, State> states = new HashMap<>();

  private BDynamicTimeRangeFE timeRangeEd;
  private BToggleButton deltaEd;
  private Context tzContext;
  private boolean deltaEnabled;
  private boolean chartReady = false;
  private ToggleCommand deltaCmd;
  private BLabel liveUpdatesStatus;
  private BAbstractButton toolBarLiveUpdatesButton;
  private BToggleButton liveUpdatesToggle;
  private ToggleCommand liveUpdatesCmd;
  private BToggleButton interpolateTailToggle;
  private ToggleCommand interpolateTailCmd;
  /**
   * One subscriber per chart, used for every subscribe and unsubscribe call.
   */
  private HistoryChartSubscriber mySubscriber = new HistoryChartSubscriber(this);
  private BHistory currentHistory = null;
  private BIHistory cachedHistory = null;
  private BObject cachedValue = null;
  private boolean shouldUpdate = false;
  /**
   * Public lock that doQuery and doLiveUpdate share.
   */
  public Object syncObj = new Object();
  /**
   * NULL until loadData records a last timestamp; while NULL, incremental queries fall back to the
   * whole editor range.
   */
  public BAbsTime lastTimestamp = BAbsTime.NULL;
  private BITable<? extends BHistoryRecord> lastQueryResult = null;
  /**
   * The live selection that was last applied, compared on each invocation of the live command.
   */
  private boolean lastUpdateState = false;
  private Clock.Ticket ticket = null;

  private static String NRE_PROP_INTERPOLATE_TAIL = "niagara.history.interpolateRefreshInterval";
  /**
   * The interval in milliseconds comes from a system property read inside doPrivileged, and
   * defaults to 10000, which is 10 seconds.
   */
  private static Long INTERPOLATE_TAIL_MS_INTERVAL = AccessController.doPrivileged((PrivilegedAction<Long>) () ->
    new Long(System.getProperty(NRE_PROP_INTERPOLATE_TAIL,"10000")));
  /**
   * Converted to a BRelTime for Clock.schedule.
   */
  private static BRelTime INTERPOLATE_TAIL_INTERVAL = BRelTime.make(INTERPOLATE_TAIL_MS_INTERVAL);

}
