// Stand-in for Niagara's javax.baja.hx.HxOp: one web request to an hx view: its target, form values (scoped by name), view query, user, and the HTML writer.
package javax.baja.hx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.ViewQuery;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.user.BUser;
import javax.baja.util.Lexicon;

public class HxOp
  extends OrdTarget
  implements Context
{
  /** The request for the ord (which may end with a view: query), with its form values, written to out. */
  public HxOp(BObject target, BOrd ord, Map<String, String> form, BUser user, HtmlWriter out)
  {
    super(null, target);
    this.root = this; this.prefix = ""; this.ord = ord; this.form = form; this.user = user; this.out = out;
  }

  private HxOp(HxOp parent, String name, OrdTarget target)
  {
    super(target, target.get());
    this.root = parent.root; this.prefix = parent.prefix + name + "."; this.ord = parent.ord;
    this.form = parent.form; this.user = parent.user; this.out = parent.out;
  }

  /** A child op for a named part of the page, on the given target. */
  public HxOp make(String name, OrdTarget target) { return new HxOp(this, name, target); }

  /** The form field name of a name in this op's scope. */
  public String scope(String name) { return prefix + name; }
  public String getFormValue(String name) { return form.get(scope(name)); }
  public String getPath() { return prefix; }

  public BOrd getOrd() { return ord; }
  public ViewQuery getViewQuery()
  {
    for (OrdQuery q : ord.parse()) if (q instanceof ViewQuery) return (ViewQuery)q;
    return new ViewQuery("");
  }
  public String toUri(BOrd ord) { return "/ord?" + ord; }

  public HtmlWriter getHtmlWriter() { return out; }
  public Lexicon getLexicon(String module) { return Lexicon.make(module); }
  public BUser getUser() { return user; }
  public UserAgent getUserAgent() { return new UserAgent(); }

  public void addStyleSheet(String uri) { root.styleSheets.add(uri); }
  public void addJavaScript(String uri) { root.scripts.add(uri); }

  /** Where the view sent the browser (set by BHxView.redirect), or null. */
  public String getRedirect() { return root.redirect; }
  void setRedirect(String uri) { root.redirect = uri; }

  /** Whether the page should keep polling for updates. */
  public void setPoll(boolean b) { root.poll = b; }

  public BFacets getFacets() { return BFacets.NULL; }
  public BObject getFacet(String name) { return null; }

  public static class UserAgent
  {
    /**
     * Always false in this stub; in Niagara the user agent is taken from the browser's request.
     */
    public boolean isIE() { return false; }
  }

  private final HxOp root;
  private final String prefix;
  private final BOrd ord;
  private final Map<String, String> form;
  private final BUser user;
  private final HtmlWriter out;
  private final List<String> styleSheets = new ArrayList<>(), scripts = new ArrayList<>();
  private String redirect;
  private boolean poll;
}
