/*
 * Sets a proxy point's read value from the rows of a database query result. The nearest enclosing
 * BRdbmsPointQuery, found by walking up the parent chain, passes its result table to execute.
 * execute keeps only rows whose keyColumnN values, configured on the query, match this extension's
 * keyValueN strings. It then converts the valueColumn of the first match to the parent point's
 * status type. Subscribing adds the extension to the query's poll group and unsubscribing removes
 * it, while changing the enabled flag, a key value or the value column reruns the query.
 */
package javax.baja.rdb.point;

import com.tridium.rdb.BResultSetTable;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BReadWriteMode;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BNumber;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFilter;

/**
 * BRdbmsProxyExt is a point extension that patches the parent point to a
 * value selected by a BRdbmsPointQuery.  BRdbmsPointQueries execute a SQL
 * select, then each point's primary keys are used to match up records to
 * set point read values.
 *
 */
public class BRdbmsProxyExt extends BProxyExt
{
  /*-
  class BRdbmsProxyExt
  {
    properties
    {
       valueColumn: BString
         default {[new BString()]}
         fieldEditor {[new BRdbmsColumnNamePickerFE()]}

       keyValue1: BString
         default {[new BString()]}

       keyValue2: BString
         default {[new BString()]}
     }

    actions {}

    topics {}

  }
  -*/

  ////////////////////////////////////////////////////////////////
// Property "valueColumn"
////////////////////////////////////////////////////////////////

/**
 * Slot for the valueColumn.
 * The column to pull the value from.
 */
public static final Property valueColumn =
  newProperty(0, "",
    BFacets.make("fieldEditor", "rdb:RdbmsColumnNamePickerFE"));

/**
 * Get the valueColumn.
 */
public String getValueColumn() { return getString(valueColumn); }

/**
 * Set the valueColumn.
 */
public void setValueColumn(String v) { setString(valueColumn, v, null); }

////////////////////////////////////////////////////////////////
// Property "keyValue1"
////////////////////////////////////////////////////////////////

/**
 * Slot for the keyValue1.
 * The first primary key value of the sql query.
 */
public static final Property keyValue1 =
  newProperty(0, "", null);

/**
 * Get the keyValue1.
 */
public String getKeyValue1() { return getString(keyValue1); }

/**
 * Set the keyValue1.
 */
public void setKeyValue1(String v) { setString(keyValue1, v, null); }

////////////////////////////////////////////////////////////////
// Property "keyValue2"
////////////////////////////////////////////////////////////////

/**
 * Slot for the keyValue2.
 * The second primary key value of the sql query.
 */
public static final Property keyValue2 =
  newProperty(0, "", null);

/**
 * Get the keyValue2.
 */
public String getKeyValue2() { return getString(keyValue2); }

/**
 * Set the keyValue2.
 */
public void setKeyValue2(String v) { setString(keyValue2, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BRdbmsProxyExt.class);


////////////////////////////////////////////////////////////////
// ProxyExt methods
////////////////////////////////////////////////////////////////

  /** 
   * The BRdbmsProxyExt type that can go on a BRdbmsPointDeviceExt.
   */

  public Type getDeviceExtType()
  {
    return BRdbmsPointDeviceExt.TYPE;
  }

  /**
   * The RdbmsProxy is allways readonly since we cannot write to a database.
   */

  public BReadWriteMode getMode()
  {
    return BReadWriteMode.readonly;
  }  

  public void changed(Property prop, Context cx) 
  {
    super.changed(prop, cx);
    
    // Slot changes made while the component is not running are ignored, so no query is fired for
    // them.
    if (!isRunning()) return;

    // The prefix test covers keyValue1, keyValue2 and any other slot whose name starts with
    // keyValue.
    if (prop.equals(enabled) || prop.getName().startsWith("keyValue") || prop.equals(valueColumn))
    {
      // With no enclosing query nothing is rerun.
      BRdbmsPointQuery query = getQuery();
      if (query != null)
        query.invoke(BRdbmsPointQuery.execute, null, cx);
    }
  }

  public boolean write(Context cx)
  {
    // Always reports that nothing was written, matching the readonly mode above.
    return false;
  }

  private BRdbmsPointQuery getQuery()
  {
    BComplex o = this;
    
    // The search starts with this extension itself and returns the nearest ancestor of query type,
    // or null once a parent is null.
    while(!o.getType().is(BRdbmsPointQuery.TYPE))
    {
      o = o.getParent();
      if (o == null) return null;
    }
    return (BRdbmsPointQuery)o;
  }
  
  public void execute(final BResultSetTable table)
  {
    // If disabled/not enabled, then don't do anything or result in an error
    if (!getEnabled() || !isRunning()) return;
    
    // A blank or whitespace-only column name fails the read before any row is examined.
    if (getValueColumn() == null || getValueColumn().trim().length() == 0)
    {
      readFail("Value column must be set.");
      return;
    }
    
    Cursor cursor = null;
    
    try
    {
      // A row is accepted only if every configured key column matches, and the query is looked up
      // again for each row tested.
      cursor = table.filter(new IFilter() { public boolean accept(Object obj) 
        {
          BRdbmsPointQuery query = getQuery();
 
          BString column;

          // Walks keyColumn1, keyColumn2, ... until an unset key column is reached
          for(int i=0; ;i++)
          { 
            // The loop ends at the first keyColumnN that is absent or still at its default,
            // accepting the row; with no key columns set, every row matches and the first row
            // wins.
            column = (BString)query.get("keyColumn"+(i+1));
            if (column == null || column.equals(BString.DEFAULT)) return true;
            String columnName = column.toString().trim();
            BValue keyValue = ((BComponent)obj).get(columnName);
            // Each key column is paired with the extension slot of the same index, so keyColumn2
            // is compared with keyValue2.
            String valueToCompare = ((BString)get("keyValue"+(i+1))).toString(); 
          
            // This throw sits outside the inner try, so its message reaches the outer handler
            // without being rewrapped.
            if (keyValue == null)
              throw new BajaRuntimeException("No value returned by query for primary key "+columnName+".");
            try
            {
              if (valueToCompare == null) throw new BajaRuntimeException("No key value defined.");
              
              // Numeric keys compare as doubles, so a column value of 7 matches key text "7" or
              // "7.0"; text that does not parse throws and is rewrapped below.
              if (keyValue.getType().is(BNumber.TYPE))
              {
                if (((BNumber)keyValue).getDouble()!=Double.parseDouble(valueToCompare)) return false;
              }
              else if (keyValue.getType().is(BBoolean.TYPE))
              {
                // A true column matches "1" or "true" in any case; a false column matches "0" or
                // "false".
                if (((BBoolean)keyValue).getBoolean())
                {
                  if (!(valueToCompare.equals("1") || valueToCompare.equalsIgnoreCase("true"))) return false;
                }
                else
                {
                  if (!(valueToCompare.equals("0") || valueToCompare.equalsIgnoreCase("false"))) return false;                
                }
              }
              else if (keyValue.getType().is(BString.TYPE))
              {
                // Both sides are trimmed and then compared case-sensitively.
                if (!((BString)keyValue).getString().trim().equals(valueToCompare.trim())) return false;
              }
              else
                throw new BajaRuntimeException("Unexpected data type: "+keyValue.getType()+" on "+BRdbmsProxyExt.this.toString(null));
            }
            catch(Exception e)
            {
              // Every failure inside the comparison, including the unexpected-type error just
              // above, is rewrapped with the key index and this extension's name and escapes the
              // filter.
              throw new BajaRuntimeException("Invalid value for KeyValue"+(i+1)+ " on "+BRdbmsProxyExt.this.toString(null),e);
            }
          }        
        }
      }).cursor();
    }
    catch (Exception e)
    {
      // Filtering errors are logged on the query's log and fail the read with the same message.
      getQuery().getLog().error(e.getMessage(), e);
      readFail(e.getMessage());
      return;
    }

    // Only the first matching row supplies the value.
    if (cursor.next())
    {
      BComponent row = (BComponent)cursor.get();
      // If the row lacks the value column, value is null, and the exception raised below falls to
      // the outer handler.
      BValue value = row.get(getValueColumn());
      
      try
      {
        try
        {
          // An enum point takes a number's int value or a boolean's ordinal as the enum ordinal;
          // any other value type is an error.
          if (getParentPoint().getType().is(BEnumPoint.TYPE))
          {
            if (value.getType().is(BNumber.TYPE))
              readOk(new BStatusEnum(BDynamicEnum.make(((BNumber)value).getInt())));
            else if (value.getType().is(BBoolean.TYPE))
              readOk(new BStatusEnum(BDynamicEnum.make(((BBoolean)value).getOrdinal())));          
            else
              throw new BajaRuntimeException(toString(null)+" is type "+getParentPoint().getType()+" but value is "+value.getType());
          }
          else if (getParentPoint().getType().is(BBooleanPoint.TYPE)) 
          {
            // A value that is not a BBoolean raises ClassCastException, which is rewrapped with
            // the point and value types.
            readOk(new BStatusBoolean(((BBoolean)value).getBoolean()));
          } 
          else if (getParentPoint().getType().is(BNumericPoint.TYPE)) 
          {
            readOk(new BStatusNumeric(((BNumber)value).getDouble()));
          } 
          else if (getParentPoint().getType().is(BStringPoint.TYPE)) 
          {
            // A string point accepts any value type and uses its trimmed text.
            readOk(new BStatusString(value.toString().trim()));
          }      
        }
        catch(NumberFormatException e)
        {
          throw new BajaRuntimeException(toString(null)+" is type "+getParentPoint().getType()+" but value is "+value.getType(),e);
        }
        catch(ClassCastException e)
        {
          throw new BajaRuntimeException(toString(null)+" is type "+getParentPoint().getType()+" but value is "+value.getType(),e);
        }
      }
      catch(Exception e)
      {      
        // Conversion errors are logged and fail the read without stopping the check for extra
        // matches below.
        getQuery().getLog().error(e.getMessage(), e);
        readFail(e.getMessage());
      }
      
      // A second matching row only produces a warning; the first row's value stands.
      if (cursor.next())
        getQuery().getLog().warning("Key columns not specific enough, multiple matches for "+toString(null)+".");
    }
    else
    {
      // With no matching row the read fails and the query log gets a warning naming this
      // extension.
      readFail("No value found.");
      getQuery().getLog().warning("Key columns do not match any value for "+toString(null)+".");
    }
  }

////////////////////////////////////////////////////////////////
// Pollable methods
////////////////////////////////////////////////////////////////

  public void subscribed()
  {
    super.subscribed();
    // Subscription is forwarded to readSubscribed so the extension joins the query's poll group.
    readSubscribed(null);
  }

  public void unsubscribed()
  {
    super.unsubscribed();
    readUnsubscribed(null);
  }

  public void readSubscribed(Context cx)
  {
    BRdbmsPointQuery query = getQuery();
    if (query != null)
      query.addToPollGroup(this);
  }

  public void readUnsubscribed(Context cx)
  {
    BRdbmsPointQuery query = getQuery();
    if (query != null)
      query.removeFromPollGroup(this);
  }

////////////////////////////////////////////////////////////////
// toString
////////////////////////////////////////////////////////////////

  public String toString(Context cx)
  {
    StringBuffer s = new StringBuffer();
    // Builds a name such as "Query1.Temp" from the query's name and the parent point's display
    // name; it looks the query up again and calls getName on the result without a null check.
    s.append(getQuery().getName()).append(".").append(getParentPoint().getDisplayName(cx));
    return s.toString();
  }
}
