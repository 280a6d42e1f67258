// Stand-in for Niagara's javax.baja.ui.wizard.BWizard: a wizard dialog. open() does not block: it shows the model's first
// page, records the wizard in BDialog.SHOWN and answers it; a run then presses next(), back(), finish() or cancel() as a user.
package javax.baja.ui.wizard;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BWizard
  extends BDialog
{
  public BWizard() { }
  public BWizard(BWidget owner, WizardModel model)
  {
    super(owner, model.getTitle(), model.getContent(), OK_CANCEL, null);
    this.model = model;
    model.wizard = this;
  }

  public static BWizard open(BWidget owner, WizardModel model)
  {
    BWizard w = new BWizard(owner, model);
    w.setContent(model.getContent());
    SHOWN.add(w);
    return w;
  }

  public WizardModel getModel() { return model; }

  public void back() throws Exception { if (model.isBackEnabled()) { model.back(); refresh(); } }
  public void next() throws Exception { if (model.isNextEnabled()) { model.next(); refresh(); } }

  public void finish() throws Exception
  {
    if (!model.isFinishEnabled()) return;
    model.finish();
    result = OK;
    close();
  }

  /** OK when finished, CANCEL when canceled, 0 while open. */
  public int getAnswer() { return result; }

  /** Shows the model's current page. */
  public void refresh() { if (getContent() != model.getContent()) setContent(model.getContent()); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWizard.class);

  private WizardModel model;
  private int result;
}
