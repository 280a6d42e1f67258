// Stand-in for Niagara's javax.baja.ui.ToggleCommand: a command with a selected state, shown by the toggle button it is bound to.
package javax.baja.ui;

import javax.baja.sys.BBoolean;

public class ToggleCommand
  extends Command
{
  public ToggleCommand(BWidget owner, String label) { super(owner, label); }

  public boolean isSelected() { return selected; }

  /** Selects or clears; in a group, selecting clears the others; the bound button follows. */
  public void setSelected(boolean s)
  {
    selected = s;
    if (s && group != null) group.selected(this);
    if (button != null && button.getBoolean(BToggleButton.selected) != s) button.set(BToggleButton.selected, BBoolean.make(s));
  }

  public ToggleCommand(BWidget owner, String module, String key) { super(owner, module, key); }

  /** A user's press: toggles (in a group: selects), then does the command's work. */
  public CommandArtifact invoke()
  {
    if (!isEnabled()) return null;
    setSelected(group != null || !selected);
    return super.invoke();
  }

  public CommandArtifact doInvoke() { return null; }

  boolean selected;
  ToggleCommandGroup group;
  BToggleButton button;
}
