// Stand-in for Niagara's com.tridium.sys.station.Station: saves the running station's component tree to config.bog in the station home.
package com.tridium.sys.station;

import java.io.File;
import java.io.PrintWriter;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComplex;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

public class Station
{
  /** Writes every component (slot path and type) with its simple property values, one per line, before returning. */
  public static synchronized void saveSync() throws Exception
  {
    if (Sys.getStation() == null) throw new IllegalStateException("No station running");
    try (PrintWriter out = new PrintWriter(new File(Sys.getStationHome(), "config.bog"), "UTF-8"))
    {
      save(Sys.getStation(), out);
    }
  }

  private static void save(BComplex c, PrintWriter out)
  {
    out.println(c.getSlotPath() + " " + c.getType());
    for (Property p : c.getPropertiesArray())
    {
      BValue v = c.get(p);
      if (v instanceof BComplex) save((BComplex)v, out);
      else out.println("  " + p.getName() + " = " + v);
    }
  }
}
