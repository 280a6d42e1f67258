// Stand-in for Niagara's com.tridium.ui.wizard.step.WizardStep: a page of a step wizard and the way on: a fixed next step or a router.
package com.tridium.ui.wizard.step;

import javax.baja.sys.Context;

public class WizardStep
{
  /** Chooses the step after this one from what the user entered. */
  public interface IRouter
  {
    WizardStep next(StepArtifact artifact, StepModel model, IWizardView view, Context cx);
  }

  public WizardStep(IUiHandler handler) { this.handler = handler; }

  public IUiHandler getUiHandler() { return handler; }
  public void setNext(WizardStep next) { this.next = next; }
  public void setRouter(IRouter router) { this.router = router; }

  /** Whether there is a step after this one (else this one finishes). */
  public boolean hasNext() { return router != null || next != null; }

  public WizardStep next(StepModel model, IWizardView view, Context cx)
  {
    return router != null ? router.next(handler.getArtifact(), model, view, cx) : next;
  }

  private final IUiHandler handler;
  private WizardStep next;
  private IRouter router;
}
