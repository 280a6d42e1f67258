// Stand-in for Niagara's com.tridium.ui.wizard.step.StepWizardModel: a wizard model over a StepModel; the last step (none after it) finishes.
package com.tridium.ui.wizard.step;

import javax.baja.ui.BWidget;
import javax.baja.ui.wizard.WizardModel;

public class StepWizardModel
  extends WizardModel
  implements IWizardView
{
  public StepWizardModel(StepModel steps, String title) { this.steps = steps; this.title = title; }

  public StepModel getStepModel() { return steps; }
  public String getTitle() { return title; }
  public BWidget getContent() { return steps.getCurrent().getUiHandler().getWidget(); }

  public boolean isBackEnabled() { return steps.canBack(); }
  public boolean isNextEnabled() { return steps.canNext(); }
  public boolean isFinishEnabled() { return !steps.canNext(); }

  public void back() { steps.back(); }
  /**
   * This stub passes a null Context on to the step and its router.
   */
  public void next() { steps.next(this, null); }

  private final StepModel steps;
  private final String title;
}
