/*
 * Field editor that edits a column name as free text in a drop-down whose list offers the column
 * names of the enclosing point query. The constructor makes one BTextDropDown the content and
 * links its value-modified and action events to setModified and actionPerformed. On load, the text
 * is set from the value first. Then the editor walks from the shell's active ord target component
 * up through its parents to the first BRdbmsPointQuery, and asks it through reflect calls on its
 * component space for the column count and each name. On save, the current text is returned as a
 * BString.
 */
package com.tridium.rdb.ui;

import javax.baja.naming.OrdTarget;
import javax.baja.rdb.point.BRdbmsPointQuery;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComplex;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextDropDown;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * The BRdbmsColumnNamePickerFE is a text drop-down field editor for column names.
 */
public class BRdbmsColumnNamePickerFE  extends BWbFieldEditor
{

  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BRdbmsColumnNamePickerFE.class);

  /**
   * constructor
   *
   */
  public BRdbmsColumnNamePickerFE()
  {
    this.setContent(field);

    linkTo("la", field, BTextDropDown.valueModified, setModified);
    linkTo("lb", field, BTextDropDown.actionPerformed, actionPerformed);
  }

  /**
   * Loads the value and fills the drop down with the column names
   * of the enclosing point query.
   *
   * @see #saveValue
   */
  protected void doLoadValue(BObject value, Context cx)
  {
    // Clearing first stops names from an earlier load from piling up. If there is no shell, the
    // text still shows the value and the list stays empty.
    field.getList().removeAllItems();
    field.setText(value.toString());

    BWbShell shell = getWbShell();
    if (shell != null)
    {
      OrdTarget ord = shell.getActiveOrdTarget();
      BComplex comp = ord.getComponent();
      while (!(comp instanceof BRdbmsPointQuery))
      {
        if (comp == null)
        {
          // No BRdbmsPointQuery above the component, so the list stays empty.
          return;
        }
        comp = comp.getParent();
      }
      BRdbmsPointQuery pointQuery = (BRdbmsPointQuery) comp;
      int columnCount = ((BInteger)pointQuery.getComponentSpace().fw(BComponentSpace.REFLECT, pointQuery, "reflect:getColumnCount", null, cx)).getInt();
      String[] columnNames = new String[columnCount];
      for (int i = 0; i < columnCount; i++)
      {
        columnNames[i] = ((BString)pointQuery.getComponentSpace().fw(BComponentSpace.REFLECT, pointQuery, "reflect:getColumnName", BInteger.make(i), cx)).getString();
      }
      for (int i = 0; i < columnNames.length; i++)
      {
        field.getList().addItem(null, columnNames[i]);
      }
    }
  }

/**
 * Get the column name field editor value.
 *
 * @see #doLoadValue
 * @see #saveValue
 */
  protected BObject doSaveValue(BObject value, Context cx)
  {
    return BString.make(field.getText());
  }

  BTextDropDown field = new BTextDropDown("", 20, true);

  String[] columnNames;

}
