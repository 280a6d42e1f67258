// Stand-in for Niagara's com.tridium.ui.wizard.step.IWizardView: the wizard window a step model runs in.
package com.tridium.ui.wizard.step;

import javax.baja.ui.BWidget;

public interface IWizardView
{
  /** The widget the wizard shows now. */
  BWidget getContent();
}
