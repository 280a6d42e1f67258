// Stand-in for Niagara's javax.baja.workbench.BWbShell: the Workbench window. hyperlink resolves an ord, mounts the view
// and loads the target into it, as Workbench does when a user opens a view.
package javax.baja.workbench;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidgetShell;
import javax.baja.workbench.view.BWbView;

public class BWbShell
  extends BWidgetShell
{
  public OrdTarget getActiveOrdTarget() { return activeTarget; }
  public BOrd getActiveOrd() { return activeOrd; }

  /** Makes the ord the active one (what the window shows), resolving it. */
  public void setActiveOrd(BOrd ord)
  {
    activeOrd = ord;
    activeTarget = ord.resolve();
  }

  public void hyperlink(BWbView view, BOrd ord)
  {
    setActiveOrd(ord);
    setContent(view);
    view.loadValue(activeTarget.get(), activeTarget.getContext());
  }

  /** Opens an ord as a user's link does: the links are kept (new tabs apart) and the ord becomes the active one. */
  public void hyperlink(javax.baja.ui.HyperlinkInfo info)
  {
    hyperlinks.add(info);
    if (info.getMode() == javax.baja.ui.BHyperlinkMode.newTab) tabs.add(info.getOrd());
    else activeOrd = info.getOrd();
  }
  public void hyperlink(BOrd ord) { hyperlink(new javax.baja.ui.HyperlinkInfo(ord)); }
  public java.util.List<javax.baja.ui.HyperlinkInfo> getHyperlinks() { return hyperlinks; }
  public java.util.List<BOrd> getTabs() { return tabs; }
  public BWbView getActiveView() { return getContent() instanceof BWbView ? (BWbView)getContent() : null; }
  /** Refresh reloads the active view's value (what Workbench's Refresh does). */
  public javax.baja.ui.Command getRefreshCommand()
  {
    return new javax.baja.ui.Command(this, "Refresh")
    {
      public javax.baja.ui.CommandArtifact doInvoke()
      {
        refreshes++;
        BWbView v = getActiveView();
        if (v != null && activeTarget != null) v.loadValue(activeOrd.resolve().get(), activeTarget.getContext());
        return null;
      }
    };
  }
  public int getRefreshCount() { return refreshes; }
  public void enterBusy() { busy++; }
  public void exitBusy() { busy--; }
  private final java.util.List<javax.baja.ui.HyperlinkInfo> hyperlinks = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
  private final java.util.List<BOrd> tabs = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
  private volatile int busy, refreshes;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbShell.class);

  private BOrd activeOrd = BOrd.NULL;
  private OrdTarget activeTarget;
}
