package com.tridium.rdb;

import javax.baja.naming.SlotPath;
import javax.baja.rdb.history.BRdbmsColumnSelection;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

/*
 * This component is used for selecting the columns of an RDBMS table.
 * It extends BRdbmsColumnSelection with an 'unspecified' boolean flag.
 * If this is set to true, it represents that there is no column specified.
 * In this case, the lexicon text for "none" is shown as the component's
 * display string.
 */
public class BRdbmsOptionalColumnSelection extends BRdbmsColumnSelection
{

/*-
  class BRdbmsOptionalColumnSelection
  {
    property unspecified boolean = true 
  }
-*/

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //////////////////////////////////////////////////////////////
  // Property "unspecified"
  //////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>unspecified</code> property.
   * @see #getUnspecified
   * @see #setUnspecified
   */
  public static final Property unspecified = newProperty(0, true, null);

  /**
   * Get the <code>unspecified</code> property.
   * @see #unspecified
   */
  public boolean getUnspecified() { return getBoolean(unspecified); }

  /**
   * Set the <code>unspecified</code> property.
   * @see #unspecified
   */
  public void setUnspecified(boolean v) { setBoolean(unspecified, v, null); }

  //////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsOptionalColumnSelection.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public String toString(Context cx)
  {
    // When the unspecified flag is set, it takes precedence, and the column value is ignored for
    // display.
    if (getUnspecified())
    {
      return unspecifiedTxt.getText(cx);
    }
    else
    {
      // This reverses the SlotPath escaping that discovery applies to column names, so the raw
      // database name is shown.
      return SlotPath.unescape(getColumn().getTag());
    }
  }

  /**
   * Two selections match only when both the column and the flag agree. For example, two
   * unspecified selections holding different columns are not equivalent.
   */
  public boolean equivalent(Object obj)
  {
    boolean retVal = false;
    if (obj instanceof BRdbmsOptionalColumnSelection)
    {
      BRdbmsOptionalColumnSelection other = (BRdbmsOptionalColumnSelection)obj;
      retVal = getColumn().equals(other.getColumn()) && getUnspecified() == other.getUnspecified();
    }
    return retVal;
  }

  //////////////////////////////////////////////////////////////////////////
  // Class Attributes
  //////////////////////////////////////////////////////////////////////////
  
  private static final LexiconText unspecifiedTxt              = LexiconText.make("baja", "flag.none");
}
