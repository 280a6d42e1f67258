// Stand-in for Niagara's javax.baja.bacnet.config.BBacnetFile: reads and writes a device's File object through AtomicReadFile/AtomicWriteFile.
package javax.baja.bacnet.config;

import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.stack.client.BBacnetClientLayer;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;

public final class BBacnetFile
{
  /** Bytes per AtomicReadFile/AtomicWriteFile request. */
  public static final int CHUNK = 480;

  /** Empties the file (File_Size 0), then writes the data in chunks. */
  public static void writeFile(BBacnetDevice dev, BBacnetObjectIdentifier fileId, byte[] data)
    throws BacnetException
  {
    BBacnetClientLayer client = dev.getBacnetNetwork().getBacnetComm().getClient();
    client.writeProperty(dev.getAddress(), fileId, 42, AsnUtil.toAsnUnsigned(0));
    for (int start = 0; start < data.length; start += CHUNK)
      client.atomicWriteFile(dev.getAddress(), fileId, start, Arrays.copyOfRange(data, start, Math.min(data.length, start + CHUNK)));
  }

  /** Reads the file in chunks until the device answers end of file. */
  public static byte[] readFile(BBacnetDevice dev, BBacnetObjectIdentifier fileId)
    throws BacnetException
  {
    BBacnetClientLayer client = dev.getBacnetNetwork().getBacnetComm().getClient();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] b;
    do { b = client.atomicReadFile(dev.getAddress(), fileId, out.size(), CHUNK); out.writeBytes(b); } while (b.length == CHUNK);
    return out.toByteArray();
  }
}
