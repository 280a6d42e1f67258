package com.tridium.history.hx;

import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.history.nav.BFilteredHistoryNavNode;
import com.tridium.history.nav.BFilteredHistorySpace;
import com.tridium.hx.fieldeditors.BHxDynamicTimeRangeFE;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.baja.chart.BChart;
import javax.baja.chart.BChartPane;
import javax.baja.chart.binding.BColumnIdentifier;
import javax.baja.chart.binding.BDiscreteAxisSpec;
import javax.baja.chart.binding.BTableChartBinding;
import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.history.BHistorySpace;
import javax.baja.history.BIHistory;
import javax.baja.history.BTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;
import javax.baja.hx.px.BHxPxView;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.ViewQuery;
import javax.baja.nav.BINavNode;
import javax.baja.nre.util.IFilter;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.px.PxEncoder;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

/**
 * this is a simple UI to build a HxHistoryChartPxView
 *
 */
public class BHxHistoryChartBuilder
  extends BHxView
{

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  /**
  * Get the static instance of the view.
  */
  public static final BHxHistoryChartBuilder INSTANCE = new BHxHistoryChartBuilder();

  /**
  * Get the type of the view.
  */
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BHxHistoryChartBuilder.class);

  /**
  * Singleton constructor.
  */
  protected BHxHistoryChartBuilder() {
    // Registering Build lets form posts from this view be dispatched to Build.handle.
    registerEvent(build = new Build(this));
  }

////////////////////////////////////////////////////////////////
// HxView
////////////////////////////////////////////////////////////////

  /**
  * Write the view.
  */
  public void write(HxOp op) throws Exception {
  
    // check if this is a build operation
    boolean expired = false;
    String xml = null;
    try
    {
    
      // if this a build op, then we should have a cache id on query
      ViewQuery query = op.getViewQuery();
      String id = query.getParameter("id", null);
      // Absent "id" makes getParameter return null, so parseInt throws and the catch below treats
      // the request as a plain builder page rather than a build.
      xml = getFromCache(Integer.parseInt(id));
      if (xml != null)
      {
        BHxPxView hxView = new BHxPxView(new BHxHistoryChartPxView(xml));
        hxView.write(op.make("historyChartPxView", op));
        return;
      }

      // we didn't find in cache; this is an expired chart as far
      // as we can tell
      expired = true;
    }
    catch(Exception e)
    {
      // not a build, all still good; a cached chart that fails to render is an error
      if (xml != null) throw e;
    }

    // lexicon
    Lexicon lex = op.getLexicon("history");
    
    // get html stream
    HtmlWriter out = op.getHtmlWriter();
    
    // add our stylesheets and javascript
    op.addStyleSheet("module://history/com/tridium/history/hx/TreeNode.css");
    op.addJavaScript("module://hx/com/tridium/hx/ColorChooser.js");
    op.addJavaScript("module://history/com/tridium/history/hx/HistoryChartBuilder.js");

    // top border
    out.w("<div class='window-bg");
    // The hollyHack class is added only for IE user agents.
    if (op.getUserAgent().isIE()) out.w(" hollyHack");
    out.w("' style='padding:10px; border: 1px solid #999;'>");
    
    // check if expired
    if (expired)
    {
      out.w("<div style='background: #ffffee; border: 1px solid #808000;");
      out.w(" padding:10px; margin-bottom:10px'>");
      HxUtil.makeImageJS(warningIcon, null, null, null, op);
      out.w(" ").w(lex.getText("chartBuilder.expired"));
      out.w("</div>");
    }

    // configuration
    writeConfig(op);

    // histories and selection list
    out.w("<div style='padding-top:10px;'></div>");
    // A black table background with 1px cell spacing shows as thin borders between the two white
    // cells.
    out.w("<table width='100%' style='background: black; table-layout: fixed;' cellpadding='0' cellspacing='1'>");
    out.w("<tr>");
    out.w("<td valign='top' style='background:#fff; width:50%; overflow: hidden;'>");
    writeHistoryList(op);
    out.w("</td>");
    out.w("<td valign='top' style='background:#fff; width:50%; overflow: hidden;'>");
    writeSelectionList(op);
    out.w("</td>");
    out.w("</tr>");
    out.w("</table>");
    
    // build/clear
    out.w("<div style='padding-top: 10px; text-align:center;'>");
    out.w(" <input type='button' class='button' value='Build'");
    out.w(" onclick='chartBuilder.build();' />");
    out.w(" <input type='button' class='button' value='Clear'");
    out.w(" onclick='chartBuilder.clear();' />");
    out.w("</div>");
   
    // bottom border
    out.w("</div>");
  }

  /**
  * Update the view.
  */
  public void update(HxOp op) throws Exception
  {
    // check if this is a build operation
    String xml = null;
    try
    {
    
      // if this a build op, then we should have a cache id on query
      ViewQuery query = op.getViewQuery();
      String id = query.getParameter("id", null);
      xml = getFromCache(Integer.parseInt(id));
      // Unlike write(), a cache miss here just returns without any expired notice.
      if (xml == null) return;
      BHxPxView hxView = new BHxPxView(new BHxHistoryChartPxView(xml));
      hxView.update(op.make("historyChartPxView", op));
    }
    catch(Exception e)
    {
      // not a build, all still good; a cached chart that fails to render is an error
      if (xml != null) throw e;
    }
  }

  /**  
   * Process contained hx widgets.
   */  	
  public boolean process(HxOp op)
    throws Exception
  {
    // The time range editor gets first chance at the request, under the same scope and target used
    // in writeConfig and Build.
    if (BHxDynamicTimeRangeFE.INSTANCE.process(op.make("timeRange",
      new OrdTarget(op, BDynamicTimeRange.DEFAULT)))) return true;

    return super.process(op);
  }    	

////////////////////////////////////////////////////////////////
// Config
////////////////////////////////////////////////////////////////

  /**
  * Write configuration section.
  */
  private void writeConfig(HxOp op) throws Exception
  {
    // lexicon
    Lexicon lex = op.getLexicon("history");
    
    // get html stream
    HtmlWriter out = op.getHtmlWriter();

    // build configuration table
    String timeRangeLabel    = lex.getText("chartBuilder.timeRange");
    String titleLabel        = lex.getText("chartBuilder.title");
    String gridLinesLabel    = lex.getText("chartBuilder.gridLines");
    String rollupLabel       = lex.getText("chartBuilder.rollup");
    String hideLabel         = lex.getText("chartBuilder.hide");
    String showLabel         = lex.getText("chartBuilder.show");
    String noneLabel         = lex.getText("rollupEditor.none");
    String oneMinLabel       = lex.getText("rollupEditor.1min");
    String fiveMinLabel      = lex.getText("rollupEditor.5min");
    String fifteenMinLabel   = lex.getText("rollupEditor.15min");
    String thirtyMinLabel    = lex.getText("rollupEditor.30min");
    String hourLabel         = lex.getText("rollupEditor.hour");
    String dayLabel          = lex.getText("rollupEditor.day");
    String monthLabel        = lex.getText("rollupEditor.month");
    String yearLabel         = lex.getText("rollupEditor.year");
    String avgLabel          = lex.getText("rollupEditor.avg");
    String minLabel          = lex.getText("rollupEditor.min");
    String maxLabel          = lex.getText("rollupEditor.max");
    String sumLabel          = lex.getText("rollupEditor.sum");
    out.w("<table>");
    out.w("<tr>");
    out.w("<td style='font-weight:bold;'>").w(timeRangeLabel).w("</td>");
    out.w("<td>");
    
    // time range (HxDynamicTimeRangeFE)
    HxOp timeRangeOp = op.make("timeRange",
      new OrdTarget(op, BDynamicTimeRange.DEFAULT));
    BHxDynamicTimeRangeFE.INSTANCE.write(timeRangeOp);
    out.w("</td>");
    out.w("</tr>");
    out.w("<tr>");
    out.w("<td style='font-weight:bold;'>").w(titleLabel).w("</td>");
    out.w("<td><input name='").w(op.scope("title"));
    out.w("' type='text' size='60' /></td>");
    out.w("</tr>");
    out.w("<tr>");
    out.w("<td style='font-weight:bold;'>").w(gridLinesLabel).w("</td>");
    out.w("<td>");
    out.w("<select name='").w(op.scope("showGrid")).w("'>");
    out.w("<option value='false'>").w(hideLabel).w("</option>");
    out.w("<option value='true' selected='selected'>").w(showLabel).w("</option>");
    out.w("</select>");
    out.w("</td>");
    out.w("</tr>");
    out.w("<tr>");
    out.w("<td style='font-weight:bold;'>").w(rollupLabel).w("</td>");
    out.w("<td>");
    out.w("<select name='").w(op.scope("rollupInterval")).w("'>");
    out.w("<option value='-1' selected='selected'>").w(noneLabel).w("</option>");
    out.w("<option value='60000'>").w(oneMinLabel).w("</option>");
    out.w("<option value='300000'>").w(fiveMinLabel).w("</option>");
    out.w("<option value='900000'>").w(fifteenMinLabel).w("</option>");
    out.w("<option value='1800000'>").w(thirtyMinLabel).w("</option>");
    out.w("<option value='3600000'>").w(hourLabel).w("</option>");
    out.w("<option value='86400000'>").w(dayLabel).w("</option>");
    out.w("<option value='2592000000'>").w(monthLabel).w("</option>");
    out.w("<option value='31536000000'>").w(yearLabel).w("</option>");
    out.w("</select> ");
    out.w("<select name='").w(op.scope("rollupAlg")).w("'>");
    out.w("<option value='avg' selected='selected'>").w(avgLabel).w("</option>");
    out.w("<option value='min'>").w(minLabel).w("</option>");
    out.w("<option value='max'>").w(maxLabel).w("</option>");
    out.w("<option value='sum'>").w(sumLabel).w("</option>");
    out.w("</select>");
    out.w("</td>");
    out.w("</tr>");
    out.w("</table>");
  }


////////////////////////////////////////////////////////////////
// History Selection
////////////////////////////////////////////////////////////////

  /**
  * Write the history list table.
  */
  private void writeHistoryList(HxOp op) throws Exception
  {
    // lexicon
    Lexicon lex = op.getLexicon("history");
    
    // get html stream
    HtmlWriter out = op.getHtmlWriter();
    
    // header
    out.w("<div class='controlShadow-bg'");
    out.w(" style='font-weight: bold; color:white; padding: 5px; width: 100%;'>");
    out.w(lex.getText("chartBuilder.histories"));
    out.w("</div>");
    
    // body
    out.w("<div style='padding: 5px; overflow: auto;'>");
    BObject obj = op.get();
    BINavNode filtered;
    if (obj instanceof BHistorySpace)
    {
      filtered = getHistoryNavRoot((BHistorySpace) obj,
        null,
        new HistoryFilter(op),
        op);
        
    }
    else
    {
      filtered = BFilteredHistoryNavNode.make(obj, null,
        new HistoryFilter(op), null);
    }
    BINavNode[] kids = filtered.getNavChildren();
    for(int i=0; i<kids.length; ++i) writeNode(kids[i], op);
    out.w("</div>");
  }

	protected BINavNode getHistoryNavRoot(BHistorySpace space, IFilter deviceFilter, IFilter historyFilter, HxOp op)
	{
		return new BFilteredHistorySpace(space, deviceFilter, new HistoryFilter(op));
	}

  /**
  * Recursively write a tree node.
  */
  private void writeNode(BINavNode node, HxOp op) throws Exception
  {
    // determine if this is a leaf (history) or not
    boolean link = node instanceof BIHistory;
    
    // get html stream
    HtmlWriter out = op.getHtmlWriter();
    
    // body
    out.w("<div class='treeNode'>");
    // Only histories are leaves that can be added; every other node gets an expander and its
    // children are written recursively below it.
    if (!link)
    {
      out.w("<span class='treeNodeExpander' onclick='chartBuilder.onTreeExpanderClick(this);'></span>");
    }
    else
    {
      out.w("<span class='treeNodeExpanderEmpty'></span>");
    }
    HxUtil.makeImageJS(BImage.make(node.getNavIcon()), op);

    String displayName = node.getNavDisplayName(op);
    if (link)
    {
      String id = ((BIHistory)node).getId().toString();
      out.w("<a href='#' onclick='chartBuilder.add(\"").w(id);
      out.w("\", \"").safe(displayName).w("\"); return false;'>");
    }
    out.safe(displayName);
    if (link)
    {
      out.w("</a>");
    }
    
    // children
    BINavNode[] kids = node.getNavChildren();
    for(int i=0; i<kids.length; ++i) writeNode(kids[i], op);
    
    out.w("</div>");
  }
  
  /**
  * Write the selection list table.
  */
  private void writeSelectionList(HxOp op) throws Exception
  {
    // lexicon
    Lexicon lex = op.getLexicon("history");
    
    // get html stream
    HtmlWriter out = op.getHtmlWriter();
    
    // header
    out.w("<div class='controlShadow-bg'");
    out.w(" style='font-weight: bold; color:white; padding: 5px; width: 100%;'>");
    out.safe(lex.getText("chartBuilder.currentCharts"));
    out.w("</div>");
    
    // body
    out.w("<div");
    if (op.getUserAgent().isIE()) out.w(" class='hollyHack'");
    out.w(" style='padding: 5px; overflow: auto;'>");
    
    // javascript populates rows of this table
    out.w("<table id='selectionList' width='100%' cellpadding='2'>");
    out.w("<tr><td></td></tr>");  // javascript doesn't work if table is empty
    out.w("</table>");
    out.w("</div>");
  }
  
////////////////////////////////////////////////////////////////
// Build
////////////////////////////////////////////////////////////////

  /**
  * Build command.
  */ 
  class Build extends Command
  {
    public Build(BHxView view) { super(view); }
    public void handle(HxOp op) throws Exception
    {
      System.out.println(op.getPath());
    
      // extract config and history items from form
      int count = Integer.parseInt(op.getFormValue("count"));
      Config      config  = new Config();
      HistoryItem[] items = new HistoryItem[count];
      config.title            = op.getFormValue("title");
      // Matches the "true"/"false" option values written for showGrid.
      config.showGrid         = op.getFormValue("showGrid").equals("true");
      // Uses the same "timeRange" scope and DEFAULT target as writeConfig and process, so the
      // editor reads back the fields it wrote. A null result triggers the auto-range path below.
      config.timeRange        = (BDynamicTimeRange)BHxDynamicTimeRangeFE.INSTANCE.save(
                                op.make("timeRange", new OrdTarget(op, BDynamicTimeRange.DEFAULT)));
      // Option values are milliseconds: 60000 is 1 min, 86400000 is 24 h, 2592000000 is 30 days,
      // 31536000000 is 365 days. They exceed int range, hence parseLong.
      config.rollupInterval   = Long.parseLong(op.getFormValue("rollupInterval"));
      config.rollupAlg        = op.getFormValue("rollupAlg");
      for(int i=0; i<count; ++i)
      {
        String id    = op.getFormValue(i + ".id");
        String color = op.getFormValue(i + ".color");
        String type  = op.getFormValue(i + ".type");
        items[i] = new HistoryItem();
        items[i].historyId = id;
        items[i].brush     = BBrush.make(color);
        items[i].chartType = type;

        // if no config, then read the first/last from the history to
        // use the complete range for automatically layed out build
        if (config.timeRange == null)
        {
          // route out to the history
          BIHistory h = (BIHistory)BOrd.make("history:" + id).get();
          // try-with-resources closes the connection after both timestamps are read.
          try(HistorySpaceConnection conn = ((BHistorySpace)h.getSpace()).getConnection(null))
          {
            items[i].first = conn.getFirstTimestamp(h);
            items[i].last  = conn.getLastTimestamp(h);
          }
        }
      }
      
      // if no config time range, then search all the histories to
      // find a range that encompasses all the histories
      if (config.timeRange == null)
      {
        BAbsTime first = null;
        BAbsTime last = null;
        // When count is 0 the loop never runs and first and last stay null.
        for(int i=0; i<items.length; ++i)
        {
          // The first item seeds the range; later items only widen it, so the result spans every
          // history's first to last timestamp.
          if (i == 0) 
          {
            first = items[i].first;
            last  = items[i].last;
          }
          else
          {
            first = items[i].first.isBefore(first) ? items[i].first : first;
            last  = items[i].last.isAfter(last)    ? items[i].last  : last;
          }
        }
        config.timeRange = BDynamicTimeRange.make(first, last);
      }
      
      // build widget tree
      BWidget w = buildWidgetTree(config, items);
      
      // cache widget tree serialized as XML and redirect back to view
      int id;
      // Ids run from 0 to 500000 and then wrap: when lastId is 500000 it is handed out and becomes
      // 500001, and the next build resets it to 0. A wrapped id can match an older cached entry
      // with the same key.
      synchronized (cache) { if (lastId > 500000) lastId = 0; id = lastId++; }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PxEncoder encoder = new PxEncoder(out);
      encoder.encodeDocument(w);
      // Decoded as UTF-8 to match the encoder's output bytes before storing as a String.
      String xml = new String(out.toByteArray(), "UTF-8");
      pushInCache(id, xml);
      // Redirecting to this view with ?id=N makes write() find the cached XML and render the chart
      // instead of the form.
      BOrd ord = BOrd.make(op.getOrd(), "view:history:HistoryChartBuilder?id=" + id);
      redirect(op, op.toUri(ord));
    }
  }

////////////////////////////////////////////////////////////////
// Build widget tree
////////////////////////////////////////////////////////////////
  
  /**
  * History item.
  */
  class HistoryItem
  {                   
    public String   historyId; // BIHistory id
    public BBrush   brush;
    public String   chartType; 
    public BAbsTime first;
    public BAbsTime last;
  }
  
  class Config
  {                   
    public BDynamicTimeRange timeRange;
    public String title;
    public boolean showGrid;
    public long rollupInterval;
    public String rollupAlg;
  }


  /**
  * Build HxPxView widget tree.
  */
  public BWidget buildWidgetTree(Config config, HistoryItem[] items)
  {
    BChartPane pane = new BChartPane();
    List<BChart> charts = new ArrayList<>();

    // track last chart cause we want to build a
    // BChart as an array of bindings for consecutive
    // charts with the same type
    BChart lastChart = null;
    // The "none" rollup option posts -1, so only positive intervals add the rollup stage.
    boolean doRollup = config.rollupInterval > 0;

    // title
    if ((config.title != null) && (config.title.length() > 0))
      pane.getHeader().setTitle(config.title);
    
    // grid
    if (config.showGrid)
    {
      pane.getCanvas().setShowHorizontalGridLines(true);
      pane.getCanvas().setShowVerticalGridLines(true);
    }
    
    // history items
    for(int i=0; i<items.length; ++i)
    {
      HistoryItem item = items[i];
     
      // get or create, but don't add to pane
      BTypeSpec chartType = BTypeSpec.make(item.chartType);
      BChart chart = null;
      // Only consecutive items of the same chart type share one BChart; types A, A, B, A give
      // three charts, the last A separate from the first.
      if (lastChart != null && 
          lastChart.getType().getTypeSpec().equals(chartType))
      {
        // use last chart
        chart = lastChart;
      }
      else
      {
        // create new chart
        chart = (BChart)chartType.getInstance();
        charts.add(chart);
        lastChart = chart;
      }

      // create binding
      BTableChartBinding binding = new BTableChartBinding();
      
      // map time range into history query
      BDynamicTimeRange timeRange = config.timeRange;
      StringBuffer buf = new StringBuffer();
      buf.append("history:" + item.historyId);
      // With a 60000 ms rollup this yields history:<id>?<range
      // params>|bql:history:HistoryRollup.rollup(baja:RelTime '60000').
      buf.append("?" ).append(timeRange.toOrdParams());
      if (doRollup)
      {
        buf.append("|bql:history:HistoryRollup.rollup(baja:RelTime");
        buf.append(" '").append(config.rollupInterval).append("')");
      }
      
      // configure binding
      binding.setOrd(BOrd.make(buf.toString()));
      binding.setXColumn(BColumnIdentifier.makeTableColumn("timestamp"));
      // Rolled-up tables are read by the algorithm's column name, so the rollupAlg option values
      // (avg, min, max, sum) must match those column names.
      binding.setYColumn(BColumnIdentifier.makeTableColumn(doRollup ? config.rollupAlg : "value"));
      binding.setBrush(item.brush);
      if (doRollup)
        binding.setXAxis(new BDiscreteAxisSpec());
      
      // add binding to chart
      chart.add(null, binding);
    }

    // now add all the charts
    for(int i=0; i<charts.size(); ++i)
      pane.add(null, charts.get(i));
       
    // return pane
    return pane;
  }

  private class HistoryFilter
    implements IFilter
  {
    HxOp op;
    public HistoryFilter(HxOp op)
    {
      this.op = op;
    }
    
    public boolean accept(Object obj)
    {
      // check if it's a history
      if (!(obj instanceof BIHistory)) return false;
      
      // check permissions
      BIHistory history = (BIHistory)obj;
      try
      {
        // Rejects histories the user can't read at operator level. Any exception while checking or
        // resolving types also rejects the history, so it is simply hidden.
        if (!op.getUser().getPermissionsFor(history).hasOperatorRead()) return false;

        // only trend records whose value is not a string can be charted
        BTypeSpec recTypeSpec = history.getRecordType();
        Type t = recTypeSpec.getResolvedType();
        // Only trend records can be charted; a string-valued trend record is also excluded because
        // its values can't be plotted.
        if (!t.is(BTrendRecord.TYPE))
          return false;

        BTrendRecord rec = (BTrendRecord)t.getInstance();
        if (rec.getValueProperty().getType() == BString.TYPE)
        	return false;
        else
          return true;
      }
      catch(Exception ex) { return false; }
    }
  }

////////////////////////////////////////////////////////////////
// Cache
////////////////////////////////////////////////////////////////

  private String getFromCache(int key)
  {
    synchronized (cache)
    {
      for(int i=0; i<cache.size(); ++i)
      {
        CacheItem item = cache.get(i);
        if (item.key == key)
        {
          ++item.accessed;
          return item.xml;
        }
      }
      return null;
    }
  }
  
  private String pushInCache(int key, String xml)
  {
    CacheItem item = new CacheItem();
    item.key = key;
    item.xml = xml;
    synchronized (cache)
    {
      // Evicts the least-accessed item, taking the earliest in the list on ties. New entries start
      // at 0, so the oldest never-viewed build goes first, and a build is only protected once it
      // has been fetched.
      while (cache.size() >= CacheSize)
      {
        // evict the least accessed item (the first one found on ties)
        int index = -1;
        int min = Integer.MAX_VALUE;
        for(int i=0; i<cache.size(); ++i)
        {
          CacheItem check = cache.get(i);
          if (check.accessed < min) { min = check.accessed; index = i; }
        }
        cache.remove(index);
      }
      cache.add(item);
    }
    return null;
  }
  
  private class CacheItem
  {
    public int key;
    public String xml;
    public int accessed = 0;
  }

////////////////////////////////////////////////////////////////
// Test
////////////////////////////////////////////////////////////////

  public static void test()
  {
    BHxHistoryChartBuilder b = new BHxHistoryChartBuilder();
    
    // get non-existent
    verify(b.getFromCache(0) == null);
    
    // push one
    b.pushInCache(0, "foo0");
    verify(b.getFromCache(0) != null);
    // verifyAccess takes a list index, not a key; the lookup just above already raised the count
    // to 1.
    verifyAccess(0, 1);
    
    // access multiple times
    b.getFromCache(0);
    verifyAccess(0, 2);
    b.getFromCache(0);
    verifyAccess(0, 3);
    b.getFromCache(0);
    verifyAccess(0, 4);

    // push lots to test eviction
    for(int i=1; i<100; ++i)
    {
      b.pushInCache(i, "foo" + i);
      verify(cache.size() <= CacheSize);
    }

    // item 0 is still in cache since it has been
    // accessed the most
    CacheItem item = cache.get(0);
    verify(item.key == 0);
    verify(item.xml == "foo0");
    verify(item.accessed == 4);
    
    // access some to bump up accessed
    b.getFromCache(0);
    b.getFromCache(91);
    b.getFromCache(93);
    b.getFromCache(94);
    b.getFromCache(95);
    b.getFromCache(96);
    b.getFromCache(97);
    b.getFromCache(98);
    b.getFromCache(99);

    // so adding again one should bump out 92, 
    // but leave the accessed ones
    b.pushInCache(500, "foo500");
    verify(b.getFromCache(92) == null);
    verify(b.getFromCache(0) != null);
    verify(b.getFromCache(91) != null);
    verify(b.getFromCache(93) != null);
    verify(b.getFromCache(94) != null);
    verify(b.getFromCache(95) != null);
    verify(b.getFromCache(96) != null);
    verify(b.getFromCache(97) != null);
    verify(b.getFromCache(98) != null);
    verify(b.getFromCache(99) != null);
    verify(b.getFromCache(500) != null);
  }
  
  static void verify(boolean v)
  {
    if (!v) throw new RuntimeException("Test failed!");
  }

  static void verifyAccess(int index, int verifyCount)
  {
    verify(cache.get(index).accessed == verifyCount);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static BImage warningIcon = BImage.make("module://icons/x16/warning.png");
  /**
   * Maximum number of cached chart documents; pushing beyond this evicts entries first.
   */
  private static final int CacheSize = 10;
  private static int lastId = 0;
  /**
   * Static, so every instance, including the one created in test(), shares this list and the id
   * counter.
   */
  private static List<CacheItem> cache = new ArrayList<>();
  
  private Build build;

}
