// Stand-in for Niagara's com.tridium.workbench.web.browser.BWebBrowser: Workbench's web-browser widget. It holds the ord it
// shows, its engine (impl child), location and title, and fires the engine's status, history, loaded and error news as topics.
package com.tridium.workbench.web.browser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import javax.baja.naming.BOrd;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.TransferContext;

public class BWebBrowser
  extends BWidget
{
  public static final Property ord = newProperty(0, BOrd.NULL, null);
  public static final Property impl = newProperty(0, BString.DEFAULT, null);
  public static final Property contextMenuEnabled = newProperty(0, true, null);
  public static final Property showProgressIndicator = newProperty(0, true, null);
  public static final Property closeOnStop = newProperty(0, true, null);
  public static final Topic statusMsg = newTopic(0, null);
  public static final Topic appendHistory = newTopic(0, null);
  public static final Topic loaded = newTopic(0, null);
  public static final Topic error = newTopic(0, null);

  public static final Logger log = Logger.getLogger("webBrowser");
  public static final Logger consoleLog = Logger.getLogger("webBrowser.console");

  /** The engine named by the niagara.webBrowser.impl property (Workbench's option), default the Chromium one. */
  public BWebBrowser()
  {
    this((BWidget)Sys.getType(System.getProperty("niagara.webBrowser.impl", "com.tridium.jx.browser.BJxWebBrowserImpl")).getInstance());
  }

  public BWebBrowser(BWidget engine) { set(impl, engine); }

  public BIWebBrowserImpl getImpl() { return (BIWebBrowserImpl)get(impl); }
  public BOrd getOrd() { return (BOrd)get(ord); }
  public boolean getShowProgressIndicator() { return getBoolean(showProgressIndicator); }
  public boolean isCloseOnStop() { return getBoolean(closeOnStop); }

  public String getLocation() { return location; }
  public void setLocation(String l) { location = l == null ? "" : l; }
  public String getTitle() { return title; }
  public void setTitle(String t) { title = t == null ? "" : t; }

  /** Loads content (an ord, a file or html text) through the engine. */
  public void load(BObject content, Context cx) { getImpl().load(content, cx); }
  public void reload() { getImpl().browserReload(); }

  public void fireStatusMsg(BString msg) { statusText = msg.getString(); fire(statusMsg, msg, null); }
  public void fireAppendHistory(BOrd o) { history.add(o); fire(appendHistory, o, null); }
  public void fireLoaded(BBoolean ok) { loadCount.incrementAndGet(); fire(loaded, ok, null); }
  /** How many loads the engine has reported (done or failed). */
  public int getLoadCount() { return loadCount.get(); }
  public void fireError(BString msg) { errors.add(msg.getString()); fire(error, msg, null); }

  public String getStatusText() { return statusText; }
  public List<BOrd> getHistory() { return Collections.unmodifiableList(history); }
  public List<String> getErrors() { return Collections.unmodifiableList(errors); }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    BValue v = get(impl);
    if (p == ord && v instanceof BIWebBrowserImpl) ((BIWebBrowserImpl)v).browserChanged(p, cx);
  }

  public String describe() { return title + " <" + location + ">"; }

  /** Takes marks dropped on the browser. */
  public interface IWebBrowserDropHandler
  {
    int doDragOver(TransferContext cx);
    CommandArtifact doDrop(TransferContext cx) throws Exception;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebBrowser.class);

  private volatile String location = "", title = "", statusText = "";
  private final List<BOrd> history = Collections.synchronizedList(new ArrayList<>());
  private final java.util.concurrent.atomic.AtomicInteger loadCount = new java.util.concurrent.atomic.AtomicInteger();
  private final List<String> errors = Collections.synchronizedList(new ArrayList<>());
}
