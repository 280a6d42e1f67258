// Stand-in for Niagara's javax.baja.ui.ToggleCommandGroup: toggle commands of which one at most is selected (radio buttons).
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

public class ToggleCommandGroup
{
  public void add(ToggleCommand c) { c.group = this; commands.add(c); }

  void selected(ToggleCommand c)
  {
    for (ToggleCommand o : commands) if (o != c && o.isSelected()) o.setSelected(false);
  }

  private final List<ToggleCommand> commands = new ArrayList<>();
}
