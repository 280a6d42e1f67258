/*
 * A component that carries only a worker thread name, set at construction and otherwise left at
 * its default.
 */
package com.tridium.bacnetOws;

import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The type of BBacnetOwsNetwork's writeWorker slot: a named BACnet worker.
 */
public class BBacnetThreadPoolWorker
  extends BComponent
{
  /**
   * Read-only and hidden, so the name is fixed by the constructor rather than edited by users.
   */
  public static final Property threadName = newProperty(Flags.READONLY | Flags.HIDDEN, "BacnetWorker", null);

  public BBacnetThreadPoolWorker() {}
  /**
   * Sets the name through the property, replacing the default "BacnetWorker".
   */
  public BBacnetThreadPoolWorker(String name) { setString(threadName, name); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetThreadPoolWorker.class);
}
