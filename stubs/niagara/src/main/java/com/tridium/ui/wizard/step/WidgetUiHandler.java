// Stand-in for Niagara's com.tridium.ui.wizard.step.WidgetUiHandler: a step whose page is a given widget.
package com.tridium.ui.wizard.step;

import javax.baja.ui.BWidget;

public class WidgetUiHandler
  implements IUiHandler
{
  public WidgetUiHandler(BWidget widget) { this.widget = widget; }
  public BWidget getWidget() { return widget; }
  public StepArtifact getArtifact() { return new StepArtifact(widget); }
  private final BWidget widget;
}
