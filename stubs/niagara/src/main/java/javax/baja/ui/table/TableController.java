// Stand-in for Niagara's javax.baja.ui.table.TableController: handles a user's input on a table (clicks, popups, enter, the options menu);
// click/doubleClick/popup/enter do what the user's mouse and keys do.
package javax.baja.ui.table;

import javax.baja.ui.BMenu;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;

public class TableController
{
  public BTable getTable() { return table; }

  /** The table's options menu. */
  protected BMenu makeOptionsMenu() { return new BMenu(); }
  public BMenu getOptionsMenu() { return makeOptionsMenu(); }

  protected void cellPressed(BMouseEvent event, int row, int column) { }
  protected void cellReleased(BMouseEvent event, int row, int column) { }
  protected void cellDoubleClicked(BMouseEvent event, int row, int column) { }
  protected void cellPopup(BMouseEvent event, int row, int column) { }
  protected void handleEnter(BKeyEvent event) { }

  /** A user's click (count 1) or double click (count 2) on a cell: the row is selected first. */
  public void click(int row, int column, int count)
  {
    table.getSelection().select(row);
    // x, y come from a fixed 80 by 20 grid, not the pointer's real position.
    BMouseEvent e = new BMouseEvent(column * 80, row * 20, count);
    cellPressed(e, row, column);
    cellReleased(e, row, column);
    if (count == 2) cellDoubleClicked(e, row, column);
  }
  public void popup(int row, int column) { cellPopup(new BMouseEvent(column * 80, row * 20, 1), row, column); }
  public void enter() { handleEnter(new BKeyEvent(10)); }

  BTable table;
}
