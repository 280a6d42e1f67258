// Stand-in for Niagara's com.tridium.ui.wizard.step.StepModel: the current step and the steps visited before it.
package com.tridium.ui.wizard.step;

import java.util.ArrayDeque;
import java.util.Deque;
import javax.baja.sys.Context;

public class StepModel
{
  public static StepModel make(WizardStep first) { return new StepModel(first); }
  private StepModel(WizardStep first) { current = first; }

  public WizardStep getCurrent() { return current; }
  public boolean canBack() { return !visited.isEmpty(); }
  public boolean canNext() { return current.hasNext(); }

  /** Moves to the step the current one routes to (a router may keep the user on the same step). */
  public void next(IWizardView view, Context cx)
  {
    WizardStep n = current.next(this, view, cx);
    if (n == null || n == current) return;
    visited.push(current);
    current = n;
  }

  public void back() { if (canBack()) current = visited.pop(); }

  private WizardStep current;
  private final Deque<WizardStep> visited = new ArrayDeque<>();
}
