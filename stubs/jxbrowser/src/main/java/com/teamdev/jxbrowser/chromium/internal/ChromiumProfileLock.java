// Stand-in for JxBrowser's ChromiumProfileLock: locks a profile data directory for this process (a file lock); isLocked() when another holds it.
package com.teamdev.jxbrowser.chromium.internal;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class ChromiumProfileLock
{
  public ChromiumProfileLock(String dataDir, String identifier, long pid)
  {
    boolean got = false;
    try
    {
      File dir = new File(dataDir);
      dir.mkdirs();
      FileChannel ch = FileChannel.open(new File(dir, "SingletonLock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
      FileLock lock = ch.tryLock();
      if (lock != null)
      {
        ch.truncate(0).write(java.nio.ByteBuffer.wrap((identifier + " " + pid).getBytes()));
        HELD.add(lock);
        got = true;
      }
      else ch.close();
    }
    catch (OverlappingFileLockException | IOException e) { got = false; }
    locked = !got;
  }

  public boolean isLocked() { return locked; }

  private final boolean locked;
  private static final List<FileLock> HELD = new ArrayList<>();
}
