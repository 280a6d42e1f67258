package com.tridium.rdb.exception;

import javax.baja.sys.BajaRuntimeException;

/**
 * PasswordCipherException is thrown when a password stored in a
 * database cannot be encrypted or decrypted.
 */
public class PasswordCipherException
  extends BajaRuntimeException
{
  public PasswordCipherException(String msg) { super(msg); }
}
