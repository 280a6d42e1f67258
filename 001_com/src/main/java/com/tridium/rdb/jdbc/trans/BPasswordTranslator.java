/*
 * Stores passwords in a varchar column as text encrypted by the dialect's AES encoder, and
 * decrypts them when read. An empty or absent password is written as SQL NULL instead of being
 * encrypted. A failure in either direction is logged to the "rdb" log and rethrown as a
 * PasswordCipherException carrying a localized message.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.aes.AesSysKeyEncoder;
import com.tridium.rdb.exception.PasswordCipherException;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.sql.Types;

import javax.baja.log.Log;
import javax.baja.security.BPassword;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Translator for BPassword values.
 *
 */
public class BPasswordTranslator
  extends BColumnTranslator
{
  public BPasswordTranslator(RdbmsDialect dialect, BValue defaultValue)
  {
    super(dialect, defaultValue);
  }

  public BSqlType getSqlType()
  {
    return BSqlType.sqlVarchar;
  }
  
  public void setPreparedStatementValue(RdbmsPreparedStatement prep, int column, BValue input, Context ctx)
  {
    try
    {
      // A null input and any value that is not a BPassword are both treated as an empty password,
      // so they end up as NULL rather than failing.
      BPassword password = input != null && input instanceof BPassword ? ((BPassword) input) : null;
      String value = password != null ? password.getValue() : "";
      
      // An empty Password doesn't need to be encrypted
      if ("".equals(value))
      {
        // Binds NULL typed as VARCHAR, which matches the SQL type declared by getSqlType.
        prep.setNull(column, Types.VARCHAR);
      }
      else
      {
        // Asks the dialect for the encoder on every call, so encryption uses whatever encoder the
        // dialect holds at that moment.
        AesSysKeyEncoder aesSysKeyEncoder = getDialect().getAesEncoder();
        prep.setString(column, aesSysKeyEncoder.encrypt(value));
      }
    }
    catch (Exception e)
    {
      // The original exception reaches only the log. The thrown exception carries just the lexicon
      // text, and runtime exceptions from the bind are converted the same way.
      LOG.error("Error in encoding the input string.", e);
      throw new PasswordCipherException(getLexicon().getText("rdb.passwordCipherException.message"));
    }
  }

  public BValue getResultSetValue(RdbmsResultSet rs, int column, Context ctx)
  {
    String decodedValue = null;

    try 
    {
      String dbValue = rs.getString(column);
      AesSysKeyEncoder aesSysKeyEncoder = getDialect().getAesEncoder();
      // The raw column text goes to decrypt unchanged, including a NULL column.
      decodedValue = aesSysKeyEncoder.decrypt(dbValue);
    } 
    catch (Exception e)
    {
      LOG.error("Error in decoding the value, probably the key is bad.", e);
      throw new PasswordCipherException(getLexicon().getText("rdb.passwordCipherException.message")); 
    } 

    // A null result from decrypt falls back to the value of BPassword.DEFAULT, so this method
    // never returns a BPassword built from null.
    return BPassword.make(decodedValue == null ? BPassword.DEFAULT.getValue() : decodedValue);
  }


//////////////////////////////////////////////////////////////////
// BObject
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPasswordTranslator.class);

  /**
   * Shared by both directions for reporting cipher failures before the PasswordCipherException is
   * thrown.
   */
  private static final Log LOG = Log.getLog("rdb");
}
