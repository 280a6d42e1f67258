/*
 * Encrypts strings with AES-GCM under one fixed key and decrypts them back. encrypt puts a fresh
 * random 12-byte IV in front of the cipher text and its 128-bit tag, then base64-encodes the
 * whole. decrypt reads the first IV_LENGTH bytes back as the IV, so both methods depend on the
 * same layout. A null value passes through as null both ways, and a changed text or wrong key
 * fails the tag check with a GeneralSecurityException.
 */
package com.tridium.rdb.aes;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AesSysKeyEncoder encrypts and decrypts strings with AES under the
 * station's system key.  The text form is base64 of the random IV
 * followed by the cipher text.
 */
public class AesSysKeyEncoder
{
  public AesSysKeyEncoder(byte[] key)
  {
    this.key = new SecretKeySpec(key, "AES");
  }

  public String encrypt(String value)
    throws GeneralSecurityException
  {
    if (value == null) return null;
    // A new IV on each call avoids reusing a GCM nonce under the same key. For example "abc" gives
    // 12 + 3 + 16 = 31 bytes, which is 44 base64 characters.
    byte[] iv = new byte[IV_LENGTH];
    RANDOM.nextBytes(iv);
    Cipher cipher = Cipher.getInstance(TRANSFORM);
    cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
    byte[] ct = cipher.doFinal(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + ct.length).put(iv).put(ct).array());
  }

  public String decrypt(String value)
    throws GeneralSecurityException
  {
    if (value == null) return null;
    byte[] all = Base64.getDecoder().decode(value);
    Cipher cipher = Cipher.getInstance(TRANSFORM);
    // The IV is read in place from the first 12 decoded bytes, and the rest (cipher text plus tag)
    // is handed to doFinal.
    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, IV_LENGTH));
    return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), java.nio.charset.StandardCharsets.UTF_8);
  }

  private static final String TRANSFORM = "AES/GCM/NoPadding";
  private static final int IV_LENGTH = 12;
  private static final SecureRandom RANDOM = new SecureRandom();
  private final SecretKeySpec key;
}
