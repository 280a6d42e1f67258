/*
 * Maps BString values to a varchar column. When the context's facets carry a true "clob" facet,
 * both directions switch to character data: on write the dialect chooses how the text is stored,
 * and on read the column is read as a character stream. Both the read and write calls must see the
 * same facet, or the column is written one way and read the other.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Translator for string values.
 *
 *
 */
public class BStringTranslator
  extends BColumnTranslator
{
  public BStringTranslator(RdbmsDialect dialect, BValue defaultValue)
  {
    super(dialect, defaultValue);
  }


  public BSqlType getSqlType()
  {
    return BSqlType.sqlVarchar;
  }


  public void setPreparedStatementValue(RdbmsPreparedStatement prep, int column, BValue value, Context ctx)
  {
    // The value must be a BString. Its getString result is used on both the clob path and the
    // plain path.
    String str = ((BString)value).getString();

    // handle case where we should use clob
    if (ctx != null && ctx.getFacets().getb(CLOB, false))
    {
      // A null context or a missing facet takes the plain path. When the dialect uses the default
      // clob translator, the text is streamed through a StringReader along with its length.
      // Otherwise the dialect's own setClobValue does the writing.
      if (getDialect().usesDefaultClobTranslator())
        prep.setCharacterStream(column, new StringReader(str), str.length());
      else
        getDialect().setClobValue(prep, column, str);
    }

    // normal case
    else prep.setString(column, str);
  }


  public BValue getResultSetValue(RdbmsResultSet rs, int column, Context ctx)
  {
    // handle case where we should use clob
    if (ctx != null && ctx.getFacets().getb(CLOB, false))
    {
      try
      {
        Reader reader = rs.getCharacterStream(column);
        // A NULL clob yields BString.DEFAULT.
        if (reader == null) return BString.DEFAULT;
        StringBuffer sb = new StringBuffer();
        // Reads in chunks of 1024 chars until read returns -1. For example, 2500 chars arrive as
        // reads of 1024, 1024 and 452.
        char[] buf = new char[1024];
        int n;
        while ((n = reader.read(buf, 0, 1024)) >= 0)
          sb.append(buf, 0, n);
        return BString.make(sb.toString());
      }
      catch (IOException e)
      {
        throw new BajaRuntimeException(e);
      }
    }
    else
    {
      String str = rs.getString(column);
      // On the plain path a NULL column becomes an empty string.
      if (str == null) str = "";
      return BString.make(str);
    }
  }

  /**
   * The name of the boolean facet, looked up with a default of false, that switches both methods
   * to clob handling.
   */
  private static final String CLOB = "clob";

//////////////////////////////////////////////////////////////////
// BObject
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringTranslator.class);

}
