package com.tridium.rdb.ui;

import javax.baja.rdb.BRdbmsSession;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.workbench.view.BWbView;

/**
 * BRdbmsSessionView opens a view on a Rdbms session, showing its host name
 * and query.
 *
 */
public class BRdbmsSessionView
    extends BWbView
{

/**
 * Show the host name and query of the RdbmsSession.
 *
 * @param value the RdbmsSession.
 */
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BRdbmsSession ses = (BRdbmsSession)value;

    BGridPane grid = new BGridPane();
    // Labels are added in caption/value pairs: host first, then query.
    grid.add(null, new BLabel("Host: "));
    grid.add(null, new BLabel(ses.getHostName()));
    grid.add(null, new BLabel("Query: "));
    // The query is shown with toString and no context.
    grid.add(null, new BLabel(ses.getQuery().toString()));

    setContent(new BScrollPane(grid));
  }

  protected BObject doSaveValue(BObject value, Context cx)
  {
    // This view is display only, so a save request always throws.
    throw new IllegalStateException();
  }

  public Type getType() { return TYPE; }

  /**
   * BRdbmsSessionView type.
   */
  public static final Type TYPE = Sys.loadType(BRdbmsSessionView.class);

}
