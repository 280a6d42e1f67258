// Stand-in for Niagara's javax.baja.chart.BChartPane: holds a header (title), a canvas (grid lines, zoom) and the charts added to it.
package javax.baja.chart;

import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BChartPane
  extends BWidget
{
  public static final Property header = newProperty(0, new Header(), null);
  public static final Property canvas = newProperty(0, new Canvas(), null);
  public static final Topic hidePanRequested = newTopic(0, null);

  public Header getHeader() { return (Header)get(header); }
  public Canvas getCanvas() { return (Canvas)get(canvas); }

  public boolean isZoomed(BAxisDimension d) { return getCanvas().getZoomed(); }
  public void noZoom() { getCanvas().setZoomed(false); }

  /** The charts in this pane. */
  public BChart[] getCharts() { return getChildren(BChart.class); }

  public String describe() { return "title " + getHeader().getTitle() + (getCanvas().getShowHorizontalGridLines() ? ", grid lines" : ""); }

  public static class Header extends BWidget
  {
    public static final Property title = newProperty(0, "", null);
    public String getTitle() { return getString(title); }
    public void setTitle(String t) { setString(title, t == null ? "" : t); }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(Header.class);
  }

  public static class Canvas extends BWidget
  {
    public static final Property showHorizontalGridLines = newProperty(0, false, null);
    public static final Property showVerticalGridLines = newProperty(0, false, null);
    public static final Property zoomed = newProperty(0, false, null);
    public boolean getShowHorizontalGridLines() { return getBoolean(showHorizontalGridLines); }
    public void setShowHorizontalGridLines(boolean b) { setBoolean(showHorizontalGridLines, b); }
    public void setShowVerticalGridLines(boolean b) { setBoolean(showVerticalGridLines, b); }
    public boolean getZoomed() { return getBoolean(zoomed); }
    public void setZoomed(boolean b) { setBoolean(zoomed, b); }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(Canvas.class);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BChartPane.class);
}
