// Stand-in for JxBrowser's PrintJobEvent: a print job ended.
package com.teamdev.jxbrowser.chromium.events;

import java.util.EventObject;

public class PrintJobEvent extends EventObject
{
  public PrintJobEvent(Object job, boolean success) { super(job); this.success = success; }
  private final boolean success;
}
