/*
 * Caches column translators, one per dialect instance and value type, so that columns sharing both
 * also share a translator. The synchronized method guards the plain HashMaps against concurrent
 * use.
 */
package com.tridium.rdb.jdbc.orm;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.trans.BColumnTranslator;

import java.util.HashMap;
import java.util.Map;

import javax.baja.sys.BValue;
import javax.baja.sys.Type;

public abstract class OrmTranslatorFactory
{
  /*
   * Make or get an existing translator from a factory map.
   */
  public static synchronized BColumnTranslator get(RdbmsDialect dialect,
      BValue defaultValue)
  {
    // The key is the dialect's identity hash as text, so each dialect object gets its own map, and
    // dialects that are equal but distinct objects do not share one.
    Map trans = (Map) BY_DIALECT.get(String.valueOf(System.identityHashCode(dialect)));

    if (trans == null)
      BY_DIALECT.put(String.valueOf(System.identityHashCode(dialect)),
      trans = new HashMap());

    Type type = defaultValue.getType();

      // The key is the type's string form, so the first default value seen for a type decides
      // which translator is built for it.
      BColumnTranslator result = (BColumnTranslator) trans.get(type.toString());
      if (result == null)
      {
        trans.put(type.toString(),
                result = BColumnTranslator.makeTranslator(dialect, defaultValue));
      }
    
    return result;
  }

  private static final Map BY_DIALECT = new HashMap();

}
