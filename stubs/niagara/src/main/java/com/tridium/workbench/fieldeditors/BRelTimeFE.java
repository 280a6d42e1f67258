// Stand-in for Niagara's com.tridium.workbench.fieldeditors.BRelTimeFE: edits a BRelTime as its text (milliseconds, e.g. "5000").
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.text.BTextEditor;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BRelTimeFE
  extends BWbFieldEditor
{
  public BRelTimeFE()
  {
    setContent(field);
    linkTo("lk", field, BTextEditor.textModified, setModified);
    linkTo("la", field, BTextField.actionPerformed, actionPerformed);
  }

  protected void doSetReadonly(boolean r) { field.setEditable(!r); }
  protected void doLoadValue(BObject v, Context cx) { field.setText(((BRelTime)v).encodeToString()); }

  protected BObject doSaveValue(BObject v, Context cx) throws CannotSaveException
  {
    // In this stub, text that BRelTime.make rejects with a runtime exception becomes a
    // CannotSaveException naming that text.
    try { return BRelTime.make(field.getText()); }
    catch (RuntimeException e) { throw new CannotSaveException("Not a time: " + field.getText(), e); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelTimeFE.class);
  private final BTextField field = new BTextField();
}
