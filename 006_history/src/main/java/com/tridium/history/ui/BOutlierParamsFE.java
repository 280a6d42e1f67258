/*
 * Edits an outlier-params value through a two-column grid holding a check box and a text field.
 * doLoadValue copies a value into both widgets and remembers it, isModified compares the widgets
 * with that remembered value, and doSaveValue builds a fresh value from the widgets. Until the
 * first load the remembered value is null, so isModified then only reports what the superclass
 * reports.
 */
package com.tridium.history.ui;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Field editor of BOutlierParams: an "enabled" check box and the number
 * of standard deviations.
 */
public class BOutlierParamsFE
  extends BWbFieldEditor
{
  public BOutlierParamsFE()
  {
    // Two columns put each label beside its editor; the labels are added unnamed, while the
    // editors are named enabled and deviations.
    BGridPane grid = new BGridPane(2);
    grid.add(null, new BLabel(lex.getText("outlierParams.enabled")));
    grid.add("enabled", enabledEd);
    grid.add(null, new BLabel(lex.getText("outlierParams.deviations")));
    grid.add("deviations", deviationsEd);
    setContent(grid);
  }

  public BCheckBox getEnabledEditor() { return enabledEd; }
  public BTextField getDeviationsEditor() { return deviationsEd; }

  protected void doLoadValue(BObject value, Context cx)
  {
    BOutlierParams p = (BOutlierParams)value;
    enabledEd.setSelected(p.getEnabled());
    deviationsEd.setText(String.valueOf(p.getDeviations()));
    loaded = p;
  }

  /** Modified when a field differs from the loaded params. */
  public boolean isModified()
  {
    if (super.isModified() || loaded == null)
    {
      return super.isModified();
    }
    // The text is trimmed before comparing, so " 3.0 " matches a loaded 3.0, but "3" does not,
    // because String.valueOf(3.0) is "3.0".
    return enabledEd.isSelected() != loaded.getEnabled() || !deviationsEd.getText().trim().equals(String.valueOf(loaded.getDeviations()));
  }

  /** A new BOutlierParams from the fields; the deviations must be a positive number. */
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    double d = Double.parseDouble(deviationsEd.getText().trim());
    // Written as !(d > 0) so that NaN fails along with zero and negatives; text that is not a
    // number has already thrown NumberFormatException in parseDouble.
    if (!(d > 0))
    {
      throw new IllegalArgumentException("deviations must be positive: " + d);
    }
    BOutlierParams p = new BOutlierParams();
    p.setEnabled(enabledEd.isSelected());
    p.setDeviations(d);
    return p;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOutlierParamsFE.class);

  private static final Lexicon lex = Lexicon.make("history");
  private final BCheckBox enabledEd = new BCheckBox();
  private final BTextField deviationsEd = new BTextField("", 8, true);
  private BOutlierParams loaded;
}
