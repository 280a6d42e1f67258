// Stand-in for Niagara's com.tridium.collection.BEmptyTable: a table without rows or columns.
package com.tridium.collection;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEmptyTable
  extends BGenericTable
{
  public BEmptyTable() { super(new BComponent[0]); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEmptyTable.class);
}
