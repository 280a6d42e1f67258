// Stand-in for Niagara's com.tridium.workbench.web.browser.BIWebBrowserImpl: the engine behind BWebBrowser, as the widget calls it.
package com.tridium.workbench.web.browser;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.baja.naming.BOrd;
import javax.baja.pdf.PdfOp;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public interface BIWebBrowserImpl
  extends BIObject
{
  boolean preInitialize(Map<String, String> options);
  void load(BObject object, Context cx);
  void browserChanged(Property prop, Context cx);
  void browserReload();
  void close();
  boolean isInitialized();
  void setOnLoaded(Runnable r);
  void setOnRegisterFunctions(Runnable r);
  void setUserAgentStyleSheetLocation(String location);
  void setDropHandler(BWebBrowser.IWebBrowserDropHandler handler);

  IJs executeScript(String script);
  void executeScriptAsync(String script);
  Optional<String> fromJsToString(Object object);
  void register(String methodName, Runnable r);
  <T, R> void registerFunction(String methodName, Function<T, R> func);
  <T, U> void registerBiConsumer(String methodName, BiConsumer<T, U> func);
  <T, U, R> void registerBiFunction(String methodName, BiFunction<T, U, R> func);
  <T> void registerConsumer(String methodName, Consumer<T> func);
  <R> void registerSupplier(String methodName, Supplier<R> func);
  void post(Runnable todo);

  boolean isCookiePresent(URI cookieDomain, String key, String value);
  Optional<String> getCookieValue(URI cookieDomain, String key);
  void removeCookie(URI cookieDomain, String key);
  void addCookie(URI cookieDomain, String key, String value) throws IOException;

  String getScheme();
  String getHostname();
  int getPort();
  String getFragmentScrollReadyJs();
  String getDebugUrl();
  boolean canUseLocalWbResources();
  boolean supportsNativePdfExport();
  void exportToNativePdf(PdfOp op) throws Exception;
  void playSound(BOrd sound);
  void stopSound(BOrd sound);
}
