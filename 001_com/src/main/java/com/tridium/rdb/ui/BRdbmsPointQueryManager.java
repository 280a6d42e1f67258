/*
 * Builds the point manager for an rdbms point folder: discovery runs the folder's query SQL once
 * against its device, and each result row can become a control point. Model sets the database
 * table columns and the point types that can be made. Learn turns the result set's columns into
 * discovery columns and fills each new point's proxy key values and default name from a row.
 * Controller checks the device status, hands the result rows to Learn as discovery roots, and then
 * runs the standard discovery. The result table is cached in Learn, so later calls reuse the first
 * query's rows.
 */
package com.tridium.rdb.ui;

import com.tridium.rdb.BResultSetTable;

import java.util.ArrayList;

import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.driver.ui.point.PointController;
import javax.baja.driver.ui.point.PointModel;
import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.rdb.point.BRdbmsPointFolder;
import javax.baja.rdb.point.BRdbmsPointQuery;
import javax.baja.rdb.point.BRdbmsProxyExt;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * BRdbmsPointQueryManager is the PointManager for all BRdbmsPointQueries.
 *
 */
public class BRdbmsPointQueryManager
    extends BPointManager
{

/**
 * Make the MgrModel.
 *
 * @return a new instance of Model
 */
  protected MgrModel makeModel() { return new Model(this, this); }
  
/**
 * Make the MgrLearn.
 *
 * @return a new instance of Learn.
 */
  protected MgrLearn makeLearn() { return new Learn(this, this); }
  
/**
 * Make the MgrController.
 *
 * @return a new instance of Controller.
 */
  protected MgrController makeController() { return new Controller(this, this); }
  
/**
 * Model subclasses PointModel.
 */
  public static class Model
    extends PointModel
  {
    /**
     * Kept so the column list can use the outer manager's proxy value and key value columns, since
     * this nested class is static.
     */
    private final BRdbmsPointQueryManager manager;
    Model(BRdbmsPointQueryManager manager, BPointManager mgr)
    {
      super(mgr);
      this.manager = manager;
    }
    
    /**
     * Shows the path, name, type and out value of each point, followed by the proxy's value column
     * and its first two key values.
     */
    protected MgrColumn[] makeColumns()
    {
      MgrColumn[] superColumns = new MgrColumn[]
      {
        new MgrColumn.Path(2),
        new MgrColumn.Name(),
        new MgrColumn.Type(),
        new MgrColumn.ToString(lexOut, 0),
        manager.valueColumn,
        manager.keyValue1,
        manager.keyValue2
      };
      return superColumns;
    }
    
    public MgrTypeInfo[] getNewTypes()
    {
      ArrayList list = new ArrayList();
      addBooleanPointTypes(list, false); 
      addNumericPointTypes(list, false); 
      addEnumPointTypes(list, false); 
      addStringPointTypes(list, false); 
      return (MgrTypeInfo[])list.toArray(new MgrTypeInfo[list.size()]);   
    }

    public int getSubscribeDepth() { return 2; }
  } // Model

  static class Learn
      extends MgrLearn
  {
    /**
     * The second manager goes to the superclass and the first is kept. The table starts null so
     * that the first getData call runs the query.
     */
    public Learn(BRdbmsPointQueryManager manager, BRdbmsPointQueryManager manager2)
    {
      super(manager2);
      this.manager = manager;
      table = null;
    }

    /**
     * Runs the query lazily and caches the result, so later calls return the same rows without
     * asking the database again.
     */
    private BResultSetTable getData()
    {
      if (table != null)
      {
        return table;
      }
      // Casts the current value to a point folder, so this works only while the manager is viewing
      // a folder.
      BRdbmsPointQuery query = ((BRdbmsPointFolder)getManager().getCurrentValue()).getQuery();
      //Always invoke query with just the sql property, i.e. ignore the frequency
      //setting.
      String sql = query.getSql().format(query);
      //put the sql on a single line before building the ord
      sql = sql.replace('\n', ' ');

      // For example, the SQL "SELECT *\nFROM t" becomes "SELECT * FROM t" and is appended as
      // "sql:SELECT * FROM t" to the device's absolute ord.
      BOrd ord = BOrd.make(query.getDevice().getAbsoluteOrd(), "sql:" + sql);
      table = (BResultSetTable)ord.get(query.getDevice(), null);
      return table;
    }

    protected BWidget makeJobBar()
    {
      return null;
    }

    protected boolean hasDynamicColumns()
    {
      return true;
    }

    /**
     * Builds one discovery column per result set column. If the query or the cast fails, the
     * column list is empty, and table stays null so the next getData call tries the query again.
     */
    protected MgrColumn[] makeColumns()
    {
      MgrColumn[] columns = new MgrColumn[0];
      try
      {
        getData();
        ColumnList list = table.getColumns();
        Array array = new Array(MgrColumn.class, list.size());
        for (int c = 0; c < list.size(); c++)
        {
          array.add(new ColumnName(this, list.get(c)));
        }
        columns = (MgrColumn[])array.trim();
      }
      catch (Exception e)
      {
        // no columns when the query fails
      }
      
      return columns;
    } // makeColumns

    public BImage getIcon(Object discover)
    {
      return null;
    }

    public boolean hasChildren(Object discovery)
    {
      return false;
    }

    public Object[] getChildren(Object discovery)
    {
      return new Object[0];
    }

    public boolean isDepthExpandable(int depth)
    {
      return false;
    }

    /**
     * Each discovered row can become a string, numeric, enum or boolean point.
     */
    public MgrTypeInfo[] toTypes(Object discover)
    {
      return new MgrTypeInfo[]{
          MgrTypeInfo.make(BStringPoint.TYPE),
          MgrTypeInfo.make(BNumericPoint.TYPE),
          MgrTypeInfo.make(BEnumPoint.TYPE),
          MgrTypeInfo.make(BBooleanPoint.TYPE)};
    }

    /**
     * Returns false, so no discovered row is ever matched to an existing point.
     */
    public boolean isExisting(Object dis, BComponent line)
    {
      return false;
    }

    /**
     * The header is the result column's display name, and the cell is the row component's property
     * with that column's name.
     */
    public static class ColumnName extends MgrColumn
    {
      Column column;
      private final Learn learn;

      public ColumnName(Learn learn, Column column)
      {
        super(column.getDisplayName(null), 0);
        this.learn = learn;
        this.column = column;
      }

      public Object get(Object value)
      {
        BComponent row = (BComponent)value;
        return row.get(column.getName());
      }
    }

    /**
     * Goes through keyColumn1, keyColumn2 and so on until one is missing or holds the default
     * string. For each one it reads the trimmed column name from the row. For example, with
     * keyColumn1 "site" and keyColumn2 "id" and a row where site=A and id=7, the default name is
     * "A_7", keyValue1 is "A" and keyValue2 is "7".
     */
    public void toRow(Object value, MgrEditRow row)
        throws Exception
    {
      BComponent discovered = (BComponent)value;
      BRdbmsProxyExt proxy = (BRdbmsProxyExt)((BControlPoint)row.getTarget()).getProxyExt();
      BRdbmsPointQuery query = ((BRdbmsPointFolder)getManager().getCurrentValue()).getQuery();
      StringBuffer sbName = new StringBuffer();
      int i = 0;
      BString keyColumn = null;
      while ( (keyColumn = (BString)query.get("keyColumn" + (i + 1))) != null && !keyColumn.equals(BString.DEFAULT))
      {
        if (i > 0)
          sbName.append("_");
        sbName.append(discovered.get(keyColumn.toString().trim()).toString());
        // keyValue1 and keyValue2 are fixed properties of the proxy, so they are only set.
        if (i < 2)
        {
          proxy.set("keyValue" + (i + 1), BString.make(discovered.get(keyColumn.toString().trim()).toString()));
        }
        else
        {
          // keyValue3 and above are dynamic properties, so they are added if missing and set if
          // present.
          if (proxy.get("keyValue" + (i + 1)) == null)
            proxy.add("keyValue" + (i + 1), BString.make(discovered.get(keyColumn.toString().trim()).toString()));
          else
            proxy.set("keyValue" + (i + 1), BString.make(discovered.get(keyColumn.toString().trim()).toString()));
        }
        i++;
      }
      // With no key columns, the name comes from the value of the row's first property.
      if (i == 0)
        sbName.append(discovered.get(discovered.getPropertiesArray()[0]));
      // Escaped so that values with spaces or other reserved characters give a valid slot name.
      row.setDefaultName(SlotPath.escape(sbName.toString()));
    }
    private final BRdbmsPointQueryManager manager;
    BResultSetTable table;
  } // Learn

 /**
  * Controller subclasses PointController and checks that the device status
  * is valid before discovering.
  */
  static class Controller
    extends PointController
  {
    private final BRdbmsPointQueryManager manager;
    public Controller(BRdbmsPointQueryManager manager, BPointManager manager1)
    {
      super(manager1);
      this.manager = manager;
    }
    /**
     * Before discovery, checks that the device under either a query or a folder has a valid
     * status, and otherwise throws with the status text. Next it loads the cached result rows into
     * the learn table as roots, and only then calls the superclass discovery.
     */
    public CommandArtifact doDiscover(Context cx)
        throws Exception
    {
      BObject obj = getManager().getCurrentValue();
      if (obj instanceof BRdbmsPointQuery)
      {
        BStatus status = ((BRdbmsPointQuery)obj).getDevice().getStatus();
        if (!status.isValid())
        {
          throw new BajaRuntimeException("RdbmsPointQuery is " + status.toString(cx));
        }
      }
      if (obj instanceof BRdbmsPointFolder)
      {
        BStatus status = ((BRdbmsPointFolder)obj).getDevice().getStatus();
        if (!status.isValid())
        {
          throw new BajaRuntimeException("RdbmsPointQuery is " + status.toString(cx));
        }
      }
      // getData runs the query at most once per Learn. After that, rediscovery shows the cached
      // rows again.
      Learn learn = (Learn)getManager().getLearn();
      learn.updateRoots(learn.getData().list());
      return super.doDiscover(cx);
    }

  } // Controller

  public javax.baja.sys.Type getType() { return TYPE; }

/**
 * BRdbmsPointQueryManager type.
 */
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BRdbmsPointQueryManager.class);

  static final Lexicon superLexicon = Lexicon.make(MgrController.class);
  static Lexicon driverLex = Lexicon.make("driver");
  /**
   * Header text for the ToString column in the database table.
   */
  static String lexOut = driverLex.getText("out");

  /**
   * Reaches through the point's proxy extension to show which result column supplies the point's
   * value.
   */
  MgrColumn valueColumn = new MgrColumn.PropPath( new Property[] { BControlPoint.proxyExt, BRdbmsProxyExt.valueColumn }, 1);
  MgrColumn keyValue1 = new MgrColumn.PropPath( new Property[] { BControlPoint.proxyExt, BRdbmsProxyExt.keyValue1});
  MgrColumn keyValue2 = new MgrColumn.PropPath( new Property[] { BControlPoint.proxyExt, BRdbmsProxyExt.keyValue2});
}
