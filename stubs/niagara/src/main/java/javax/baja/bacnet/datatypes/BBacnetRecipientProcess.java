// Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetRecipientProcess: a notification recipient device and its process id (a negative id is no filter).
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetRecipientProcess
  extends BStruct
{
  public static final Property recipient = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
  public static final Property processIdentifier = newProperty(0, -1L, null);

  public BBacnetRecipientProcess() { }
  public BBacnetRecipientProcess(BBacnetObjectIdentifier r, long pid) { setRecipient(r); setProcessIdentifier(pid); }

  public BBacnetObjectIdentifier getRecipient() { return (BBacnetObjectIdentifier)get(recipient); }
  public void setRecipient(BBacnetObjectIdentifier v) { set(recipient, v); }
  public long getProcessIdentifier() { return getLong(processIdentifier); }
  public void setProcessIdentifier(long v) { setLong(processIdentifier, v); }
  public boolean isNull() { return getProcessIdentifier() < 0; }
  public String toString() { return isNull() ? "any" : getRecipient() + "/" + getProcessIdentifier(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetRecipientProcess.class);
}
