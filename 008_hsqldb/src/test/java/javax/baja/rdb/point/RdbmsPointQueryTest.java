/*
 * Tests RDBMS point queries on an in-process HSQLDB database: executing a query that feeds proxy
 * points, the query view, the manager that turns discovered rows into points, and the column name
 * picker. The setup builds a station with a network and a database, registers it through
 * Sys.setStation so absolute ords resolve, fills a two-row ROOMS table, and adds a query keyed on
 * NAME under the database's points. Points added under that query receive values by matching their
 * key against the NAME column.
 */
package javax.baja.rdb.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.rdb.hsqldb.BHsqlDatabase;
import com.tridium.rdb.ui.BRdbmsColumnNamePickerFE;
import com.tridium.rdb.ui.BRdbmsPointQueryManager;
import com.tridium.rdb.ui.BRdbmsQueryView;
import java.sql.Connection;
import java.sql.Statement;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.rdb.BRdbmsNetwork;
import javax.baja.security.BPassword;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.table.BTable;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.BFormat;
import javax.baja.workbench.BWbShell;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Point queries on HSQLDB: the query view, the execute action feeding proxy points, the manager, the picker. */
public class RdbmsPointQueryTest
{
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  BRdbmsPointQuery q;

  @Before public void rooms() throws Exception
  {
    // The station home is set before the database is created, so its files land in the temporary
    // folder.
    System.setProperty("niagara.station.home", dir.getRoot().getPath());
    BHsqlDatabase db = new BHsqlDatabase();
    db.setDatabaseName("rooms");
    db.setUserName("SA");
    db.setPassword(BPassword.make("niagara"));
    BComponent station = new BComponent();
    BRdbmsNetwork net = new BRdbmsNetwork();
    station.add("net", net);
    net.add("db", db);
    Sys.setStation(station);
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      st.execute("CREATE TABLE ROOMS (NAME VARCHAR(20), TEMP FLOAT)");
      // Two rows with keys hall and lab are the only keys a proxy point can match.
      st.execute("INSERT INTO ROOMS VALUES ('hall', 20.5), ('lab', 18)");
    }
    q = new BRdbmsPointQuery();
    q.setSql(BFormat.make("select * from ROOMS"));
    q.setKeyColumn1("NAME");
    db.getPoints().add("rooms", q);
  }

  /**
   * Builds a numeric point whose proxy extension reads column from the row whose first key column
   * equals key, and adds it under the query that feeds it.
   */
  BControlPoint point(String name, String column, String key)
  {
    BNumericPoint p = new BNumericPoint();
    BRdbmsProxyExt ext = new BRdbmsProxyExt();
    ext.setValueColumn(column);
    ext.setKeyValue1(key);
    p.setProxyExt(ext);
    q.add(name, p);
    return p;
  }

  @Test public void executeFeedsProxyPointsByKey()
  {
    BControlPoint hall = point("hall", "TEMP", "hall"), cellar = point("cellar", "TEMP", "cellar");
    // The query is started before execute is called.
    q.start();
    q.execute();
    assertEquals(20.5, ((BStatusNumeric)hall.getOutStatusValue()).getValue(), 0.001);
    assertTrue(hall.getStatus().isValid());
    // The key cellar matches no row, so that point goes into fault with the cause checked on the
    // next line while hall stays valid.
    assertTrue(cellar.getStatus().isFault());
    assertEquals("No value found.", ((BRdbmsProxyExt)cellar.getProxyExt()).getFaultCause());
    // Writing through the proxy extension must return false.
    assertFalse(((BRdbmsProxyExt)hall.getProxyExt()).write(null));
  }

  @Test public void queryViewRunsSavesAndReportsBadSql()
  {
    BRdbmsQueryView view = new BRdbmsQueryView();
    new BWbShell().hyperlink(view, q.getAbsoluteOrd());
    BTextEditor editor = view.findWidgets(BTextEditor.class).get(0);
    BButtonPane buttons = view.findWidgets(BButtonPane.class).get(0);
    editor.setText("select NAME from ROOMS where TEMP > 19");
    // Run executes the editor's text without saving it; only hall has TEMP above 19, as 20.5 is
    // and 18 is not, so the table holds a single row.
    buttons.getButton("Run").click();
    assertEquals("NAME\nhall", view.findWidgets(BTable.class).get(0).describe().trim());
    assertEquals("select * from ROOMS", q.getSql().toString());
    // Save is what copies the editor's SQL into the query's Sql property.
    buttons.getButton("Save").click();
    assertEquals("select NAME from ROOMS where TEMP > 19", q.getSql().toString());
    editor.setText("select NOPE from ROOMS");
    buttons.getButton("Run").click();
    // A column that does not exist must produce a dialog whose text starts with SQL Error.
    assertTrue(BDialog.last().toString().startsWith("SQL Error"));
  }

  @Test public void managerAddsDiscoveredRowsAsPoints()
  {
    BRdbmsPointQueryManager mgr = new BRdbmsPointQueryManager();
    new BWbShell().hyperlink(mgr, q.getAbsoluteOrd());
    mgr.getController().discover.invoke();
    mgr.getLearn().getTable().select(0, 1);
    // The USER hook answers the add dialog automatically by choosing the entry at index 1 in its
    // type1 drop-down.
    BDialog.USER = d -> ((BTextDropDown)d.getContent().get("type1")).choose(1);
    // The hook is cleared in finally so later dialogs are not answered by it.
    try { mgr.getController().add.invoke(); } finally { BDialog.USER = null; }
    BControlPoint[] points = q.getChildren(BControlPoint.class);
    assertEquals(2, points.length);
    assertTrue(points[0] instanceof BStringPoint);
    assertTrue(points[1] instanceof BNumericPoint);
    // The second point created must carry lab as its key value.
    assertEquals("lab", ((BRdbmsProxyExt)points[1].getProxyExt()).getKeyValue1());
  }

  @Test public void columnNamePickerOffersTheQuerysColumns()
  {
    BControlPoint hall = point("hall", "TEMP", "hall");
    BWbShell shell = new BWbShell();
    // The active ord is the point under the query, from which the picker finds the query and
    // offers its columns.
    shell.setActiveOrd(hall.getAbsoluteOrd());
    BRdbmsColumnNamePickerFE picker = new BRdbmsColumnNamePickerFE();
    shell.setContent(picker);
    picker.loadValue(BString.make("TEMP"));
    assertTrue(picker.dump().contains("[NAME, TEMP]"));
  }
}
