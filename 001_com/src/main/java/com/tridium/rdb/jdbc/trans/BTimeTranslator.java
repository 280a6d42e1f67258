/*
 * Handles BTime values by giving BFixedWidthTranslator a column width. Everything else is
 * inherited from that base class.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;

import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Translator for BTime values.
 *
 */
public class BTimeTranslator
  extends BFixedWidthTranslator
{
  public BTimeTranslator(RdbmsDialect dialect, BValue defaultValue)
  {
    super(dialect, defaultValue);
  }


  public int getColumnWidth()
  {
    // The fixed width is 12, used for every BTime column this translator handles.
    return 12;
  }


//////////////////////////////////////////////////////////////////
// BObject
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeTranslator.class);

}
