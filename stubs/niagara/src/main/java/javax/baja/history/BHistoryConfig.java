// Stand-in for Niagara's javax.baja.history.BHistoryConfig: a history's id, record type, time zone and value facets.
package javax.baja.history;

import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;

public class BHistoryConfig
  extends BStruct
{
  public static final Property id = newProperty(0, BHistoryId.NULL, null);
  public static final Property recordType = newProperty(0, BTypeSpec.NULL, null);
  public static final Property timeZone = newProperty(0, BTimeZone.NULL, null);
  public static final Property valueFacets = newProperty(0, BFacets.NULL, null);
  public static final Property source = newProperty(0, javax.baja.naming.BOrdList.NULL, null);

  public BHistoryConfig() { }
  public BHistoryConfig(BHistoryId id, BTypeSpec recordType) { setId(id); setRecordType(recordType); setTimeZone(BTimeZone.getLocal()); }

  public BHistoryId getId() { return (BHistoryId)get(id); }
  public void setId(BHistoryId v) { set(id, v, null); }
  public BTypeSpec getRecordType() { return (BTypeSpec)get(recordType); }
  public void setRecordType(BTypeSpec v) { set(recordType, v, null); }
  public BTimeZone getTimeZone() { return (BTimeZone)get(timeZone); }
  public void setTimeZone(BTimeZone v) { set(timeZone, v, null); }
  public BFacets getValueFacets() { return (BFacets)get(valueFacets); }
  public void setValueFacets(BFacets v) { set(valueFacets, v, null); }

  /** A new, empty record of this history's record type. */
  public BHistoryRecord makeRecord() { return (BHistoryRecord)getRecordType().getInstance(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryConfig.class);
}
