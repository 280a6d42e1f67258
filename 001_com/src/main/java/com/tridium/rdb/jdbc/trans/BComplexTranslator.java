package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.baja.io.BogDecoder;
import javax.baja.io.BogEncoder;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.CopyHints;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BComplexTranslator is used to serialize any complex
 * object and write as zip stream to the column. On retrieval
 * the complex is decoded from the zip stream.
 *
 */
public class BComplexTranslator
    extends BAbstractBlobTranslator
{

  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public BComplexTranslator( RdbmsDialect dialect, BValue defaultValue )
  {
    super(dialect, defaultValue);
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Set the prepared statement, encode the complex into a zip stream
   * that is used to populate a blob.
   */
  public void setPreparedStatementValue( RdbmsPreparedStatement prep, int index, BValue value, Context context )
  {
    try
    {
      // serialize the complex to a blob
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The archive holds a single entry. The reader opens whatever entry comes first, so its name
      // is not checked on the way back.
      ZipOutputStream zos = new ZipOutputStream(baos);
      zos.putNextEntry(new ZipEntry("file.xml"));

      BogEncoder bogOut = new BogEncoder(zos);

      CopyHints hints = new CopyHints();
      hints.swizzleHandles = true;
      hints.defaultOnClone = false;
      // A copy of the value is encoded with these hints, so the encoder never walks the live value
      // itself.
      bogOut.encodeDocument(value.newCopy(hints));
      // The encoder is closed before the bytes are taken, so everything written has reached the
      // buffer.
      bogOut.close();

      setBytes(prep, index, baos.toByteArray());
      return;
    }

    catch (IOException e)
    {
      throw new BajaRuntimeException(e);
    }
  }

  public BValue getResultSetValue( RdbmsResultSet rs, int index, Context context )
  {
    byte[] bytes = getBytes(rs, index);

    // A NULL or empty column raises an exception rather than returning a default, unlike
    // BBlobTranslator. A complex column is therefore expected to always hold an encoded value.
    if ((bytes == null) || ((bytes != null) && (bytes.length == 0)))
    {
      throw new BajaRuntimeException("Nothing to decode.");
    }

    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      ZipInputStream zin = new ZipInputStream(bais);
      // This positions the stream at the first entry. The decoder then reads that entry's contents
      // only.
      zin.getNextEntry();
      BogDecoder bogIn = new BogDecoder(zin);
      BValue value = bogIn.decodeDocument();
      bogIn.close();
      return value;
    }
    catch (Exception e)
    {
      // Corrupt zip or bog data is rethrown unchecked with the original cause.
      throw new BajaRuntimeException(e);
    }

  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * @return <code>Sys.loadType({this class})</code>
   */
  public Type getType() { return TYPE; }

  /**
   * Static Type instance
   */
  public static final Type TYPE = Sys.loadType(BComplexTranslator.class);

}
