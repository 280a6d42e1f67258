// Stand-in for Niagara's javax.baja.bacnet.BBacnetDevice: a BACnet device in the network. It also plays the remote
// device at its address: it keeps that device's object properties, backup-and-restore state, configuration files,
// events and enrollments (given by whoever builds it) and answers the client layer's requests from them.
package javax.baja.bacnet;

import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.asn.NAlarmSummary;
import com.tridium.bacnet.asn.NEnrollmentSummary;
import com.tridium.bacnet.asn.NEventSummary;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.datatypes.BBacnetRecipientProcess;
import javax.baja.bacnet.enums.BBacnetBackupState;
import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.bacnet.enums.BBacnetReinitializedDeviceState;
import javax.baja.bacnet.util.BacnetBitStringUtil;
import javax.baja.driver.BDevice;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetDevice
  extends BDevice
{
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
  public static final Property address = newProperty(0, BBacnetAddress.DEFAULT, null);

  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v); }
  public BBacnetAddress getAddress() { return (BBacnetAddress)get(address); }
  public void setAddress(BBacnetAddress v) { set(address, v); }

  public BBacnetNetwork getBacnetNetwork() { return (BBacnetNetwork)getNetwork(); }
  public Type getNetworkType() { return BBacnetNetwork.TYPE; }

  public void started() throws Exception
  {
    super.started();
    if (getBacnetNetwork() != null) getBacnetNetwork().registerDevice(this);
  }

  public void stopped() throws Exception
  {
    if (getBacnetNetwork() != null) getBacnetNetwork().unregisterDevice(this);
  }

  /** Reads the Vendor_Identifier: an answer is a good ping. */
  public void doPing()
  {
    try { getBacnetNetwork().getBacnetComm().getClient().readProperty(getAddress(), getObjectId(), 120); pingOk(); }
    catch (Exception e) { pingFail(e.toString()); }
  }

  /** Whether the device's Protocol_Services_Supported has the bit (see BacnetBitStringUtil). */
  public boolean isServiceSupported(int bit) { return bit >= 0 && services.get(bit); }

////////////////////////////////////////////////////////////////
// The remote device: what it is given
////////////////////////////////////////////////////////////////

  public synchronized void setServicesSupported(String... names)
  {
    services.clear();
    for (String n : names) services.set(BacnetBitStringUtil.getBitIndex("BacnetServicesSupported", n));
  }

  /** Sets a property of one of the remote device's objects; an array property takes a BValue[]. */
  public synchronized void setRemoteProperty(BBacnetObjectIdentifier obj, int prop, Object value) { props.put(key(obj, prop), value); }
  public synchronized Object getRemoteProperty(BBacnetObjectIdentifier obj, int prop) { return props.get(key(obj, prop)); }

  /** Adds a File object that Configuration_Files lists; answers its id. */
  public synchronized BBacnetObjectIdentifier addConfigurationFile(String name, byte[] data)
  {
    BBacnetObjectIdentifier id = BBacnetObjectIdentifier.make(10, files.size() + 1);
    files.put(id, data.clone());
    setRemoteProperty(id, 77, BString.make(name));
    setRemoteProperty(getObjectId(), 154, files.keySet().toArray(new BValue[0]));
    return id;
  }

  public synchronized byte[] getFileData(BBacnetObjectIdentifier file) { return files.get(file); }
  public synchronized void setRemotePassword(String pw) { password = pw; }
  /** When set, START_RESTORE leaves the device in RESTORE_FAILURE. */
  public synchronized void setRestoreFails(boolean v) { restoreFails = v; }
  public synchronized void setEventPageSize(int n) { pageSize = n; }
  public synchronized void addEvent(NEventSummary e) { events.add(e); }
  public synchronized void addAlarm(NAlarmSummary a) { alarms.add(a); }
  public synchronized void addEnrollment(NEnrollmentSummary e, BBacnetRecipientProcess recipient) { enrollments.add(new Object[] { e, recipient }); }
  /** The requests answered so far, one line each. */
  public synchronized List<String> getRequests() { return new ArrayList<>(requests); }

////////////////////////////////////////////////////////////////
// The remote device: its answers
////////////////////////////////////////////////////////////////

  public synchronized byte[] answerReadProperty(BBacnetObjectIdentifier obj, int prop, int index) throws BacnetException
  {
    requests.add("ReadProperty " + obj + " " + BBacnetPropertyIdentifier.tag(prop) + (index >= 0 ? "[" + index + "]" : ""));
    Object v = props.get(key(obj, prop));
    if (v == null) throw new BacnetException("property: unknown-property " + BBacnetPropertyIdentifier.tag(prop));
    if (!(v instanceof BValue[])) return AsnUtil.toAsn((BValue)v);
    BValue[] a = (BValue[])v;
    if (index < 0) return AsnUtil.toAsn(a);
    if (index > a.length) throw new BacnetException("property: invalid-array-index " + index);
    return index == 0 ? AsnUtil.toAsnUnsigned(a.length) : AsnUtil.toAsn(a[index - 1]);
  }

  public synchronized void answerWriteProperty(BBacnetObjectIdentifier obj, int prop, byte[] value) throws BacnetException
  {
    requests.add("WriteProperty " + obj + " " + BBacnetPropertyIdentifier.tag(prop));
    BValue v = AsnUtil.fromAsn(value)[0];
    if (obj.getObjectType() == 10 && prop == 42)   // File_Size: truncates or extends the file
    {
      checkState(BBacnetBackupState.performingARestore, obj);
      files.put(obj, Arrays.copyOf(file(obj), (int)((BLong)v).getLong()));
      return;
    }
    if (!props.containsKey(key(obj, prop))) throw new BacnetException("property: unknown-property " + BBacnetPropertyIdentifier.tag(prop));
    props.put(key(obj, prop), v);
  }

  public synchronized void answerReinitializeDevice(BBacnetReinitializedDeviceState state, String pw) throws BacnetException
  {
    requests.add("ReinitializeDevice " + state);
    if (password != null && !password.equals(pw)) throw new BacnetException("security: password-failure");
    int br = brState();
    switch (state.getOrdinal())
    {
      case 2: idle(br); setBrState(BBacnetBackupState.performingABackup); break;                       // startBackup
      case 4: idle(br); setBrState(restoreFails ? BBacnetBackupState.restoreFailure : BBacnetBackupState.performingARestore); break;
      case 3: if (br == 1 || br == 3 || br == 5) setBrState(BBacnetBackupState.idle); break;            // endBackup
      case 5: case 6: if (br == 2 || br == 4 || br == 6) setBrState(BBacnetBackupState.idle); break;    // endRestore, abortRestore
      default: break;                                                                                   // cold/warm start
    }
  }

  public synchronized void answerAtomicWriteFile(BBacnetObjectIdentifier file, int start, byte[] data) throws BacnetException
  {
    requests.add("AtomicWriteFile " + file + " @" + start + " +" + data.length);
    checkState(BBacnetBackupState.performingARestore, file);
    byte[] f = file(file);
    if (f.length < start + data.length) f = Arrays.copyOf(f, start + data.length);
    System.arraycopy(data, 0, f, start, data.length);
    files.put(file, f);
  }

  public synchronized byte[] answerAtomicReadFile(BBacnetObjectIdentifier file, int start, int count) throws BacnetException
  {
    requests.add("AtomicReadFile " + file + " @" + start);
    checkState(BBacnetBackupState.performingABackup, file);
    byte[] f = file(file);
    return Arrays.copyOfRange(f, Math.min(start, f.length), Math.min(start + count, f.length));
  }

  /** One page of a GetEventInformation answer. */
  public static class EventPage
  {
    EventPage(List<NEventSummary> s, boolean more) { summaries = s; moreEvents = more; }
    public final List<NEventSummary> summaries;
    public final boolean moreEvents;
  }

  /** The events after lastReceived (from the start when null), a page at a time. */
  public synchronized EventPage answerGetEventInformation(BBacnetObjectIdentifier lastReceived) throws BacnetException
  {
    requests.add("GetEventInformation after " + lastReceived);
    service("getEventInformation");
    int from = 0;
    if (lastReceived != null) while (from < events.size() && !events.get(from++).getObjectId().equals(lastReceived)) { }
    int to = Math.min(events.size(), from + pageSize);
    return new EventPage(new ArrayList<>(events.subList(from, to)), to < events.size());
  }

  public synchronized List<NAlarmSummary> answerGetAlarmSummary() throws BacnetException
  {
    requests.add("GetAlarmSummary");
    service("getAlarmSummary");
    return new ArrayList<>(alarms);
  }

  /** The enrollments that pass every filter (a negative type or class filter, a null priority filter or a null recipient passes all). */
  public synchronized List<NEnrollmentSummary> answerGetEnrollmentSummary(int ackFilter, BBacnetRecipientProcess enrollmentFilter,
      int stateFilter, int eventTypeFilter, int[] priorityFilter, int notificationClassFilter) throws BacnetException
  {
    requests.add("GetEnrollmentSummary ack=" + ackFilter + " recipient=" + enrollmentFilter + " state=" + stateFilter
      + " type=" + eventTypeFilter + " priority=" + Arrays.toString(priorityFilter) + " class=" + notificationClassFilter);
    service("getEnrollmentSummary");
    List<NEnrollmentSummary> l = new ArrayList<>();
    for (Object[] e : enrollments)
    {
      NEnrollmentSummary s = (NEnrollmentSummary)e[0];
      BBacnetRecipientProcess r = (BBacnetRecipientProcess)e[1];
      int st = s.getEventState();
      boolean acked = true;
      for (NEventSummary ev : events) if (ev.getObjectId().equals(s.getObjectId())) acked = ev.isAcked();
      if (ackFilter == 1 && !acked || ackFilter == 2 && acked) continue;
      if (enrollmentFilter != null && !enrollmentFilter.isNull() && (r == null || !r.equivalent(enrollmentFilter))) continue;
      if (stateFilter == 0 && st <= 1 || stateFilter == 1 && st != 1 || stateFilter == 2 && st != 0 || stateFilter == 4 && st == 0) continue;
      if (eventTypeFilter >= 0 && s.getEventType() != eventTypeFilter) continue;
      if (priorityFilter != null && (s.getPriority() < priorityFilter[0] || s.getPriority() > priorityFilter[1])) continue;
      if (notificationClassFilter >= 0 && s.getNotificationClass() != notificationClassFilter) continue;
      l.add(s);
    }
    return l;
  }

////////////////////////////////////////////////////////////////
// Support
////////////////////////////////////////////////////////////////

  private String key(BBacnetObjectIdentifier obj, int prop) { return obj + "/" + prop; }

  private byte[] file(BBacnetObjectIdentifier id) throws BacnetException
  {
    byte[] f = files.get(id);
    if (f == null) throw new BacnetException("object: unknown-object " + id);
    return f;
  }

  private void service(String name) throws BacnetException
  {
    if (!isServiceSupported(BacnetBitStringUtil.getBitIndex("BacnetServicesSupported", name))) throw new BacnetException("reject: unrecognized-service " + name);
  }

  /** Backup_And_Restore_State, or -1 when the device has none. */
  private int brState()
  {
    Object v = props.get(key(getObjectId(), 338));
    return v == null ? -1 : ((BInteger)v).getInt();
  }

  private void setBrState(BBacnetBackupState s) { if (brState() >= 0) props.put(key(getObjectId(), 338), BInteger.make(s.getOrdinal())); }

  private void idle(int br) throws BacnetException
  {
    if (br > 0) throw new BacnetException("device: configuration-in-progress (" + BBacnetBackupState.tag(br) + ")");
  }

  /** A device with a Backup_And_Restore_State only lets its files be read in backup and written in restore. */
  private void checkState(BBacnetBackupState s, BBacnetObjectIdentifier file) throws BacnetException
  {
    int br = brState();
    if (br >= 0 && br != s.getOrdinal()) throw new BacnetException("object: file-access-denied " + file + " in state " + BBacnetBackupState.tag(br));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetDevice.class);

  private final Map<String, Object> props = new HashMap<>();
  private final Map<BBacnetObjectIdentifier, byte[]> files = new java.util.LinkedHashMap<>();
  private final List<NEventSummary> events = new ArrayList<>();
  private final List<NAlarmSummary> alarms = new ArrayList<>();
  private final List<Object[]> enrollments = new ArrayList<>();
  private final List<String> requests = new ArrayList<>();
  private final BitSet services = new BitSet();
  { setServicesSupported("readProperty", "writeProperty", "atomicReadFile", "atomicWriteFile", "reinitializeDevice"); }
  private String password;
  private boolean restoreFails;
  private int pageSize = 10;
}
