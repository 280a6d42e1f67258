// Stand-in for Niagara's com.tridium.ui.wizard.step.StepArtifact: what a step leaves when the user moves on: its widget.
package com.tridium.ui.wizard.step;

import javax.baja.ui.BWidget;

public class StepArtifact
{
  public StepArtifact(BWidget widget) { this.widget = widget; }
  private final BWidget widget;
}
