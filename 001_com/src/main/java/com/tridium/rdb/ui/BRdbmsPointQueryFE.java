package com.tridium.rdb.ui;

import com.tridium.workbench.fieldeditors.BRelTimeFE;

import javax.baja.rdb.point.BRdbmsPointQuery;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.BFormat;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BRdbmsPointQueryFE allows editing of the BRdbmsPointQuery, including its sql
 * and update frequency.
 *
 */
public class BRdbmsPointQueryFE
    extends BWbFieldEditor
{  
/**
 * Build the sub-editors and link their modifications to this editor.
 */
  public BRdbmsPointQueryFE()
  {
    BGridPane gp = new BGridPane(1);
    BTextEditorPane textEditorPane = new BTextEditorPane();
    textEditorPane.setContent(queryEditor);

    gp.add(null, intervalEditor);
    gp.add(null, textEditorPane);

    setContent(gp);
    
    // Both links route to setModified so an edit in either the sql text or the interval marks this
    // field editor as modified. Without them, changes would not be picked up for saving.
    linkTo("lk0", queryEditor, BTextEditor.textModified, setModified);
    linkTo("lk1", intervalEditor, BRelTimeFE.pluginModified, setModified);
  }

/**
 * Set the readonly condition of this FE. 
 *
 * @param readonly true to set disabled, false to set enabled.
 */
  protected void doSetReadonly(boolean readonly)
  {
    queryEditor.setEnabled(!readonly);
    intervalEditor.setEnabled(!readonly);
  }

/**
 * Load the BRdbmsPointQuery values into the sub-editors.
 *
 * @param v the BRdbmsPointQuery to load.
 * @param x context.
 */
  protected void doLoadValue(BObject v, Context x)
  {
    BRdbmsPointQuery node = (BRdbmsPointQuery)v;
    // The sql is loaded as the BFormat's text, and doSaveValue rebuilds it with BFormat.make. The
    // text in the editor therefore round trips as the format pattern.
    queryEditor.setText(node.getSql().toString(x));
    intervalEditor.loadValue(node.getUpdateFrequency(), x);
    // The interval editor takes the updateFrequency slot's default flags, so it behaves as it
    // would when editing that property directly.
    intervalEditor.setFlags(BRdbmsPointQuery.updateFrequency, BRdbmsPointQuery.updateFrequency.getDefaultFlags());
  }


/**
 * Save the BRdbmsPointQuery values out of the sub-editors.
 *
 * @param v The value originally valued into the rdbms FE.
 * @param x context.
 * @return the updated query.
 */
  protected BObject doSaveValue(BObject v, Context x)
    throws CannotSaveException, Exception
  {
    BRdbmsPointQuery node = (BRdbmsPointQuery)v;
    // The node passed in is changed in place and then returned.
    node.setSql(BFormat.make(queryEditor.getText()));
    node.setUpdateFrequency((BRelTime)intervalEditor.saveValue(x));
    return node;
  }

/**
 * The text editor for editing the sql.
 */
  BTextEditor queryEditor = new BTextEditor();

/**
 * The field editor for editing the update frequency.
 */
  BRelTimeFE intervalEditor = new BRelTimeFE();

  public Type getType() { return TYPE; }

  /**
   * BRdbmsPointQueryFE type.
   */
  public static final Type TYPE = Sys.loadType(BRdbmsPointQueryFE.class);

}
