// Stand-in for Niagara's javax.baja.ui.wizard.WizardModel: the pages of a wizard and how Back, Next, Finish and Cancel move through them.
package javax.baja.ui.wizard;

import javax.baja.ui.BWidget;

public abstract class WizardModel
{
  public abstract String getTitle();

  /** The widget of the current page. */
  public abstract BWidget getContent();

  public abstract boolean isBackEnabled();
  public abstract boolean isNextEnabled();
  public abstract boolean isFinishEnabled();

  public abstract void back() throws Exception;
  public abstract void next() throws Exception;
  public void finish() throws Exception { }

  BWizard wizard;
}
