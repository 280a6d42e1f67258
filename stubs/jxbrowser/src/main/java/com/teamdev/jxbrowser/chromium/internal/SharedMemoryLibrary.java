// Stand-in for JxBrowser's SharedMemoryLibrary: gives this process's id.
package com.teamdev.jxbrowser.chromium.internal;

public final class SharedMemoryLibrary
{
  private static final SharedMemoryLibrary INSTANCE = new SharedMemoryLibrary();
  public static SharedMemoryLibrary getInstance() { return INSTANCE; }
  public long getCurrentProcessId() { return ProcessHandle.current().pid(); }
}
