// Stand-in for JxBrowser's PrintJob: a print request, its settings and its listeners.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.PrintJobEvent;
import com.teamdev.jxbrowser.chromium.events.PrintJobListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrintJob
{
  public PrintSettings getPrintSettings() { return settings; }
  public void addPrintJobListener(PrintJobListener l) { listeners.add(l); }
  void done(boolean success) { PrintJobEvent e = new PrintJobEvent(this, success); for (PrintJobListener l : listeners) l.onPrintingDone(e); }
  private final PrintSettings settings = new PrintSettings();
  private final List<PrintJobListener> listeners = new CopyOnWriteArrayList<>();
}
