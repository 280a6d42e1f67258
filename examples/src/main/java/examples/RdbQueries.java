/*
 * Builds a two-row ROOMS table in the chosen database, registers a point query named "rooms" over
 * it, and runs one of four scenarios on that query, printing what each produces. main checks the
 * arguments, gets the settings map, sets the station home, and creates the table and query through
 * rooms. It then hands the same query to view, query, manager or fe, each of which reads and
 * changes it. point is shared by query and fe to attach a proxy point bound to one row and column.
 */
package examples;

import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.rdb.ui.BRdbmsColumnNamePickerFE;
import com.tridium.rdb.ui.BRdbmsColumnSelectionFE;
import com.tridium.rdb.ui.BRdbmsPointQueryFE;
import com.tridium.rdb.ui.BRdbmsPointQueryManager;
import com.tridium.rdb.ui.BRdbmsQueryView;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.history.BRdbmsColumnSelection;
import javax.baja.rdb.point.BRdbmsPointQuery;
import javax.baja.rdb.point.BRdbmsProxyExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BString;
import javax.baja.ui.BDialog;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.table.BTable;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.BFormat;
import javax.baja.workbench.BWbShell;

/**
 * Does Workbench's and the station's part for the database point queries (issue 4):
 *   RdbQueries view|query|manager|fe hsqldb|mysql|oracle|sqlserver [key=value...]
 * Makes table ROOMS(NAME, TEMP, ISON, MODE) with rows hall and lab, and a point query "rooms" under the database's points.
 */
public class RdbQueries
{
  public static void main(String[] args) throws Exception
  {
    // matches tests the whole string against the alternatives, so "views" or "MySQL" fails here
    // and only the usage line is printed.
    if (args.length < 2 || !args[0].matches("view|query|manager|fe") || !args[1].matches("hsqldb|mysql|oracle|sqlserver"))
    {
      System.out.println("usage: RdbQueries view|query|manager|fe hsqldb|mysql|oracle|sqlserver [key=value...]");
      return;
    }
    Map<String, String> s = Databases.settings(args[1], args);
    // System.setProperty throws NullPointerException if the settings map holds no "station" entry.
    System.setProperty("niagara.station.home", s.get("station"));
    BRdbmsPointQuery q = rooms(Databases.make(args[1], s));
    BWbShell shell = new BWbShell();
    switch (args[0])
    {
      case "view": view(shell, q); break;
      case "query": query(q); break;
      case "manager": manager(shell, q); break;
      case "fe": fe(shell, q); break;
    }
    // Ends the process even if the shell or station left non-daemon threads running.
    System.exit(0);
  }

  /**
   * Recreates ROOMS on a connection that try-with-resources closes before the query component is
   * built and added under the database's points.
   */
  static BRdbmsPointQuery rooms(BRdbms db) throws Exception
  {
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      // DROP fails when ROOMS does not exist yet, as on a first run; the exception is swallowed so
      // CREATE still runs.
      try { st.execute("DROP TABLE ROOMS"); } catch (Exception e) { }
      st.execute("CREATE TABLE ROOMS (NAME VARCHAR(20), TEMP FLOAT, ISON BIT, MODE INTEGER)");
      // hall is TEMP 20.5, ISON 1, MODE 2; lab is TEMP 18, ISON 0, MODE 1.
      st.execute("INSERT INTO ROOMS VALUES ('hall', 20.5, 1, 2)");
      st.execute("INSERT INTO ROOMS VALUES ('lab', 18, 0, 1)");
    }
    BRdbmsPointQuery q = new BRdbmsPointQuery();
    q.setSql(BFormat.make("select * from ROOMS"));
    // NAME is the first key column, so a proxy with keyValue1 "hall" is fed from the hall row.
    q.setKeyColumn1("NAME");
    db.getPoints().add("rooms", q);
    return q;
  }

  /** Loads the query view, runs edited SQL, saves, runs bad SQL. */
  static void view(BWbShell shell, BRdbmsPointQuery q)
  {
    BRdbmsQueryView view = new BRdbmsQueryView();
    // Hyperlinking the shell to the query's ord loads it into the view before the widgets are
    // looked up.
    shell.hyperlink(view, q.getAbsoluteOrd());
    System.out.println("== loaded\n" + view.dump());
    BTextEditor editor = view.findWidgets(BTextEditor.class).get(0);
    BButtonPane buttons = view.findWidgets(BButtonPane.class).get(0);
    // Of the two rows only hall (20.5) passes TEMP > 19; lab (18) drops out. The query's SQL is
    // printed after Run and again after Save to show when it changes.
    editor.setText("select NAME, TEMP from ROOMS where TEMP > 19");
    buttons.getButton("Run").click();
    System.out.println("== Run\n" + view.findWidgets(BTable.class).get(0).describe() + "\nquery sql: " + q.getSql());
    buttons.getButton("Save").click();
    System.out.println("== Save\nquery sql: " + q.getSql());
    // NOPE is not a ROOMS column, so the database rejects this statement; the last dialog and the
    // table left afterwards are printed.
    editor.setText("select NOPE from ROOMS");
    buttons.getButton("Run").click();
    System.out.println("== bad SQL\ndialog: " + BDialog.last() + "\n" + view.findWidgets(BTable.class).get(0).describe());
  }

  /** Proxy points of each kind on row hall, one on a missing row; the query executes and feeds them. */
  static void query(BRdbmsPointQuery q)
  {
    // The first three points read hall's TEMP, ISON and MODE; "name" reads lab's NAME; "missing"
    // keys a row that does not exist; "badColumn" names a column that does not exist.
    point(q, "temp", new BNumericPoint(), "TEMP", "hall");
    point(q, "on", new BBooleanPoint(), "ISON", "hall");
    point(q, "mode", new BEnumPoint(), "MODE", "hall");
    point(q, "name", new BStringPoint(), "NAME", "lab");
    point(q, "missing", new BNumericPoint(), "TEMP", "cellar");
    point(q, "badColumn", new BNumericPoint(), "NOPE", "hall");
    // The query is started before execute so the run feeds the points just added.
    q.start();
    q.execute();
    for (BControlPoint p : q.getChildren(BControlPoint.class))
    {
      BRdbmsProxyExt ext = (BRdbmsProxyExt)p.getProxyExt();
      System.out.println(p.getName() + " = " + p.getOutStatusValue() + "  " + ext.getFaultCause());
    }
    // write(null) is negated, so "true" is printed when the first control point's proxy returns
    // false from write.
    System.out.println("write refused: " + !((BRdbmsProxyExt)q.getChildren(BControlPoint.class)[0].getProxyExt()).write(null));
  }

  /**
   * Binds a new proxy ext to one value column and one first-key value and adds the point under the
   * query by name.
   */
  static void point(BRdbmsPointQuery q, String name, BControlPoint p, String column, String key)
  {
    BRdbmsProxyExt ext = new BRdbmsProxyExt();
    ext.setValueColumn(column);
    ext.setKeyValue1(key);
    p.setProxyExt(ext);
    q.add(name, p);
  }

  /** Discovers the query's rows and adds both as points, the second as a numeric point. */
  static void manager(BWbShell shell, BRdbmsPointQuery q)
  {
    BRdbmsPointQueryManager mgr = new BRdbmsPointQueryManager();
    shell.hyperlink(mgr, q.getAbsoluteOrd());
    // Discovery fills the learn table, whose rows are selected by index on the next lines.
    mgr.getController().discover.invoke();
    System.out.println("== discovered\n" + mgr.getLearn().getTable().describe());
    mgr.getLearn().getTable().select(0, 1);
    // The callback must be set before add is invoked because add opens the dialog; it picks entry
    // 1 of the drop-down named "type1".
    BDialog.USER = d -> ((BTextDropDown)d.getContent().get("type1")).choose(1);
    mgr.getController().add.invoke();
    System.out.println("== added\n" + mgr.getModel().getTable().describe());
    for (BControlPoint p : q.getChildren(BControlPoint.class))
      System.out.println(p.getName() + " " + p.getType() + " keyValue1=" + p.getProxyExt().get("keyValue1"));
  }

  /** The point query, column name picker and column selection field editors. */
  static void fe(BWbShell shell, BRdbmsPointQuery q) throws Exception
  {
    BRdbmsPointQueryFE fe = new BRdbmsPointQueryFE();
    shell.setContent(fe);
    fe.loadValue(q);
    // Editor 1 takes the SQL and editor 0 the value that the next print reports as the update
    // frequency.
    fe.findWidgets(BTextEditor.class).get(1).setText("select NAME, TEMP from ROOMS");
    fe.findWidgets(BTextEditor.class).get(0).setText("5000");
    fe.saveValue(null);
    System.out.println("== point query FE saved: " + q.getSql() + " every " + q.getUpdateFrequency());
    point(q, "temp", new BNumericPoint(), "TEMP", "hall");
    // The shell's active ord is set to a proxy point under the query before the picker is loaded.
    shell.setActiveOrd(q.get("temp").asComponent().getAbsoluteOrd());
    BRdbmsColumnNamePickerFE picker = new BRdbmsColumnNamePickerFE();
    shell.setContent(picker);
    picker.loadValue(BString.make("TEMP"));
    System.out.println("== column name picker\n" + picker.dump());
    BRdbmsColumnSelectionFE sel = new BRdbmsColumnSelectionFE();
    shell.setContent(sel);
    BRdbmsColumnSelection cs = new BRdbmsColumnSelection();
    // Ordinal 1 of the range {TIMESTAMP, VALUE} makes VALUE the loaded choice; choose(0) then
    // switches to TIMESTAMP, the tag printed after saving.
    cs.setColumn(BDynamicEnum.make(1, BEnumRange.make(new String[] { "TIMESTAMP", "VALUE" })));
    sel.loadValue(cs);
    System.out.println("== column selection FE\n" + sel.dump());
    sel.findWidgets(BTextDropDown.class).get(0).choose(0);
    System.out.println("saved: " + ((BRdbmsColumnSelection)sel.saveValue(null)).getColumn().getTag());
  }
}
