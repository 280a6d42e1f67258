/*
 * Keeps a lowercase list of blacklisted names, built once at class load from the fixed entry
 * "pinnumber" plus any semicolon-separated names in the niagara.sqlSchemeBlacklist.properties
 * system property. checkSqlBody throws for SQL text containing any listed name, and
 * isBlacklistProperty lets BResultSetTable drop matching columns.
 */
package com.tridium.rdb;

import java.util.StringTokenizer;

import javax.baja.sys.BajaRuntimeException;

/**
 * Utility class for RDBMS stuff.
 */

public abstract class RdbmsUtil
{

  public static void checkSqlBody(String body)
  {
    // Lowercasing makes the check case-insensitive: "SELECT PinNumber FROM t" contains "pinnumber"
    // and throws, and so does any longer identifier containing a listed name.
    body = body.toLowerCase();

    for (int i = 0; i < BLACKLIST_PROPERTIES.size(); i++)
    {
      if (body.indexOf(BLACKLIST_PROPERTIES.get(i).toString()) > -1)
      {
        throw new BajaRuntimeException();
      }
    }
  }

  /**
   * Exact match only; callers must pass a lowercased name, since all entries are stored lowercase.
   */
  public static boolean isBlacklistProperty(String propertyName)
  {
    return BLACKLIST_PROPERTIES.contains(propertyName);
  }

//////////////////////////////////////////////////////////////////////////
// Class Attributes
//////////////////////////////////////////////////////////////////////////

  private static javax.baja.util.Array BLACKLIST_PROPERTIES;

  static
  {
    final String systemPropBlacklist =
      System.getProperty("niagara.sqlSchemeBlacklist.properties", null);
    BLACKLIST_PROPERTIES = new javax.baja.util.Array();
    BLACKLIST_PROPERTIES.add("pinnumber");
    if (systemPropBlacklist != null)
    {
      StringTokenizer tokenizer = new StringTokenizer(systemPropBlacklist, ";");
      while (tokenizer.hasMoreTokens())
      {
        try
        {
          // Tokens are lowercased so lookups match case-insensitively; StringTokenizer skips empty
          // segments between consecutive semicolons.
          BLACKLIST_PROPERTIES.add(tokenizer.nextToken().toLowerCase());
        }
        catch (Exception exception)
        {
          System.out.println("Could not parse properties for sql scheme blacklist.");
          exception.printStackTrace();
        }
      }
    }
  }
}
