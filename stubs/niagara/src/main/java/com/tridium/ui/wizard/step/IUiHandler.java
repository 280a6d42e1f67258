// Stand-in for Niagara's com.tridium.ui.wizard.step.IUiHandler: makes the widget of a wizard step and tells what it left.
package com.tridium.ui.wizard.step;

import javax.baja.ui.BWidget;

public interface IUiHandler
{
  /** The step's widget (made once, the same on each visit). */
  BWidget getWidget();

  /** What the step leaves for the router when the user moves on. */
  StepArtifact getArtifact();
}
