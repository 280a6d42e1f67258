// Stand-in for Niagara's javax.baja.ui.Command: a user command (button, menu item); invoke() does what a user's press does.
package javax.baja.ui;

import javax.baja.gx.BImage;

public class Command
{
  public Command(BWidget owner, String label) { this(owner, label, null, null, null); }

  /** A command whose label and description are the lexicon's key.label and key.description texts. */
  public Command(BWidget owner, javax.baja.util.Lexicon lex, String key)
  {
    this(owner, lex.getText(key + ".label"), null, null, lex.get(key + ".description"));
  }
  public Command(BWidget owner, String module, String key) { this(owner, javax.baja.util.Lexicon.make(module), key); }

  /** accelerator: the key stroke (unused: nothing listens to keys here). */
  public Command(BWidget owner, String label, BImage icon, Object accelerator, String description)
  {
    this.owner = owner;
    this.label = label;
    this.icon = icon;
    this.description = description;
  }

  public BWidget getOwner() { return owner; }
  public String getLabel() { return label; }
  public BImage getIcon() { return icon; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean b) { enabled = b; }

  /** The command's work; subclasses override it. */
  public CommandArtifact doInvoke() throws Exception { return null; }

  /** As a user's press: a disabled command does nothing; a failure is shown in an error dialog, as Workbench does. */
  public CommandArtifact invoke()
  {
    if (!enabled) return null;
    try { return doInvoke(); }
    catch (Exception e)
    {
      BDialog.error(owner, label, String.valueOf(e.getMessage()), e);
      return null;
    }
  }

  public String toString() { return label; }

  private final BWidget owner;
  private final String label;
  protected BImage icon;
  private final String description;
  private boolean enabled = true;
}
