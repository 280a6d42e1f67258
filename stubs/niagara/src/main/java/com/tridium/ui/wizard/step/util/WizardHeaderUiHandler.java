// Stand-in for Niagara's com.tridium.ui.wizard.step.util.WizardHeaderUiHandler: puts a header (icon, title, description) above another handler's page.
package com.tridium.ui.wizard.step.util;

import com.tridium.ui.wizard.step.IUiHandler;
import com.tridium.ui.wizard.step.StepArtifact;
import javax.baja.gx.BImage;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;

public class WizardHeaderUiHandler
  implements IUiHandler
{
  public WizardHeaderUiHandler(BImage icon, String title, String description, IUiHandler inner)
  {
    this.icon = icon;
    this.title = title;
    this.description = description;
    this.inner = inner;
  }

  public String getTitle() { return title; }
  public String getDescription() { return description; }

  public BWidget getWidget()
  {
    // The page is built on the first call only, so each later call returns the same widget.
    if (page == null)
    {
      BGridPane header = new BGridPane(1);
      header.add("title", new BLabel(icon, title));
      header.add("description", new BLabel(description));
      page = new BEdgePane();
      page.setTop(header);
      page.setCenter(inner.getWidget());
    }
    return page;
  }

  public StepArtifact getArtifact() { return inner.getArtifact(); }

  private final BImage icon;
  private final String title, description;
  private final IUiHandler inner;
  private BEdgePane page;
}
