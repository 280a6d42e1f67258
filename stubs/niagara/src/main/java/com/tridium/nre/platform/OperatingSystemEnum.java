// Stand-in for Niagara's com.tridium.nre.platform.OperatingSystemEnum: the operating system this VM runs on, from os.name.
package com.tridium.nre.platform;

public enum OperatingSystemEnum
{
  windows, mac, linux, other;

  /** The running system. */
  public static OperatingSystemEnum current()
  {
    String os = System.getProperty("os.name", "").toLowerCase();
    if (os.startsWith("windows")) return windows;
    if (os.startsWith("mac")) return mac;
    return os.startsWith("linux") ? linux : other;
  }

  public static boolean isOS(OperatingSystemEnum os) { return current() == os; }
}
