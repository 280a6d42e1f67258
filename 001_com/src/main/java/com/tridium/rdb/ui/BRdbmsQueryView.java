package com.tridium.rdb.ui;

import com.tridium.collection.BEmptyTable;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.rdb.BResultSetTable;
import com.tridium.workbench.util.BCollectionTable;

import java.sql.SQLException;

import javax.baja.naming.BOrd;
import javax.baja.rdb.point.BRdbmsPointQuery;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.BFormat;
import javax.baja.workbench.view.BWbView;

/**
 * BRdbmsQueryView provides a view on the BRdbmsPointQuery that allows seeing an
 * editable instance of the query sql and a table view of the results.
 *
 */
public class BRdbmsQueryView
    extends BWbView
{
  
/**
 * Run the query's sql against its device and return the result table.
 *
 * @param query the BRdbmsPointQuery to run
 */
  private BResultSetTable runQuery(BRdbmsPointQuery query)
        throws Exception
  {
    // This runs the sql as currently saved on the query, not the editor text.
    BFormat sql = query.getSql();
    return runQuery(query, sql);
  }

  private BResultSetTable runQuery(BRdbmsPointQuery query, BFormat sql)
        throws Exception
  {
    //always invoke query with the SQL value
    String queryStr = sql.format(query);
    //put the sql on a single line before building the ord
    queryStr = queryStr.replace('\n', ' '); 
    // The sql is first resolved against the query and put on one line. For example, "SELECT
    // a\nFROM t" becomes "sql:SELECT a FROM t" under the device's ord.
    BOrd ord = BOrd.make(query.getDevice().getAbsoluteOrd(), "sql:" + queryStr);
    // Execute the query.
    BResultSetTable tableData = (BResultSetTable)ord.get(query.getDevice(), null);
    return tableData;
 }

/**
 * Run the query and build the sql editor, its buttons and the results table.
 *
 * @param value - The BRdbmsPointQuery under view.
 */
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BRdbmsPointQuery query = (BRdbmsPointQuery)value;
    
    // Run query, create a table view.
    resultsTable = new BCollectionTable();
    ((BTitlePane)resultsTable.getContent()).setTitle("Query Results");
    // The query runs on every load. Any failure here propagates out of doLoadValue.
    resultsTable.loadValue(runQuery(query));

    // Associate the edit text to the query
    queryEditor = new BTextEditor(query.getSql().toString(cx), true);

    BTextEditorPane queryEditorPane = new BTextEditorPane();
    queryEditorPane.setContent(queryEditor);

    // Both commands read view.queryEditor when invoked, so they act on whatever text the editor
    // holds at that moment.
    BButtonPane buttonPane = new BButtonPane(new Command[] 
      { 
        new RefreshCommand(this, this, query),
        new SaveCommand(this, this, query) 
      });

    BBorderPane buttonBorderPane = new BBorderPane();
    buttonBorderPane.setContent(buttonPane);
    
    // Query editor with the buttons below it.
    BEdgePane edgePane = new BEdgePane();
    edgePane.setCenter(queryEditorPane);
    edgePane.setBottom(buttonBorderPane);
    
    // The editor and its buttons sit in the first pane, and the results in the second.
    BSplitPane splitPane = new BSplitPane(BOrientation.vertical, 20.0);
    splitPane.setWidget1(edgePane);
    splitPane.setWidget2(resultsTable);

    // Set the view's content.
    setContent(splitPane);
  }

  protected BObject doSaveValue(BObject value, Context cx)
  {
    // This view never saves through the view mechanism. Sql reaches the query only through
    // SaveCommand, so a call here always throws.
    throw new IllegalStateException();
  }

/**
 * An action to save the query edited in the query pane. The query's sql
 * is set to the text defined in the queryEditor.
 */
  private static class SaveCommand
    extends Command
  {
    private final BRdbmsQueryView view;

    public SaveCommand(BRdbmsQueryView view, BWidget owner, BRdbmsPointQuery query)
    {
      super(owner, "Save", null, null, "Save changes to the Sql query.");
      this.view = view;
      this.query = query;
    }

/**
 * The BRdbmsPointQuery to modify.
 */
    BRdbmsPointQuery query;

/**
 * Set the sql in the BRdbmsPointQuery to the editor text.
 */
    public CommandArtifact doInvoke()
    {
      // The sql is written straight onto the query component, not through doSaveValue.
      query.setSql(BFormat.make(view.queryEditor.getText()));
      return null;
    }
  }

/**
 * An action to refresh the view of the query results. The results table is
 * reloaded with the results of the sql in the editor, without saving it to
 * the query.
 */
  private static class RefreshCommand
    extends Command
  {
    private final BRdbmsQueryView view;

    public RefreshCommand(BRdbmsQueryView view, BWidget owner, BRdbmsPointQuery query)
    {
      super(owner, "Run", null, null, "Run the Sql query and return the results."); 
      this.view = view;
      this.query = query;
    }
    
    BRdbmsPointQuery query;
    
    public CommandArtifact doInvoke()
    {
      Object o;
      try
      {
        // This runs the unsaved editor text. The query only supplies the device and the object the
        // format is resolved against.
        o = view.runQuery(query, BFormat.make(view.queryEditor.getText()));
      }
      catch (Exception err)
      {
        // On failure the results are replaced by an empty table, so earlier results do not stay on
        // screen.
        o = new BEmptyTable();
        Throwable cause = err;
        // The cause chain is walked to the first SQLException so the dialog shows the database's
        // message. If there is none, the top exception is shown.
        while (cause != null && 
              !(cause instanceof SQLException))
        {
          cause = cause.getCause();
        }
        if (cause == null)
          cause = err;
        BDialog.open(getOwner(), "SQL Error", new BLabel(cause.getMessage()), 
                                 BDialog.OK, null, cause);
      }
      // The cast holds on both paths, since each yields a BObject.
      view.resultsTable.loadValue((BObject)o);
      return null;
    }
  }
    
  /**
   * Our table.
   */
  BCollectionTable resultsTable;
  BTextEditor queryEditor;
  
  public Type getType() { return TYPE; }

  /**
   * BRdbmsQueryView type.
   */
  public static final Type TYPE = Sys.loadType(BRdbmsQueryView.class);

}
