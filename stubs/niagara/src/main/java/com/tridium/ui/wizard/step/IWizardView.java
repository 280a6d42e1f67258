// Stand-in for Niagara's com.tridium.ui.wizard.step.IWizardView: the wizard window a step model runs in.
package com.tridium.ui.wizard.step;

public interface IWizardView
{
}
