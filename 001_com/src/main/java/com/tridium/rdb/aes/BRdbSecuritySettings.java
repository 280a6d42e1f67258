package com.tridium.rdb.aes;

import java.security.SecureRandom;
import java.util.Base64;

import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbSecuritySettings holds a database's system key, made on first
 * use and saved with the station, and hands out its encoder.
 */
public class BRdbSecuritySettings
  extends BStruct
{
  /** The AES key, base64 encoded. */
  public static final Property sysKey = newProperty(Flags.HIDDEN | Flags.READONLY, "", null);
  public String getSysKey() { return getString(sysKey); }
  public void setSysKey(String v) { setString(sysKey, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbSecuritySettings.class);

  public synchronized AesSysKeyEncoder getEncoder()
  {
    if (getSysKey().isEmpty())
    {
      byte[] key = new byte[16];
      new SecureRandom().nextBytes(key);
      setSysKey(Base64.getEncoder().encodeToString(key));
    }
    return new AesSysKeyEncoder(Base64.getDecoder().decode(getSysKey()));
  }
}
