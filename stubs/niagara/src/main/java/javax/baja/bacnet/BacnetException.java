// Stand-in for Niagara's javax.baja.bacnet.BacnetException: a BACnet error, reject or abort answered by a device.
package javax.baja.bacnet;

import javax.baja.sys.BajaException;

public class BacnetException
  extends BajaException
{
  public BacnetException(String msg) { super(msg); }
}
