/*
 * Field editor for a BRdbmsColumnSelection, whose column is a BDynamicEnum. The drop-down lists
 * the enum range's tags and the text shows the selected tag. For the optional subclass, a None
 * check box edits the unspecified flag. Tags are slot-path escaped in storage and shown unescaped.
 * On save, the text and list are rebuilt into a new enum range, and the column slot is set on the
 * passed object itself, plus unspecified when that slot exists. NoneToggle makes the text
 * read-only and disables the drop-down while None is checked or the editor is read-only.
 */
package com.tridium.rdb.ui;

import com.tridium.rdb.BRdbmsOptionalColumnSelection;

import javax.baja.naming.SlotPath;
import javax.baja.rdb.history.BRdbmsColumnSelection;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * A FieldEditor for a BRdbmsColumnSelection
 *
 */
public class  BRdbmsColumnSelectionFE
  extends BWbFieldEditor
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BRdbmsColumnSelectionFE.class);

  private static final Lexicon lex = Lexicon.make("baja");

//  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public BRdbmsColumnSelectionFE()
  {
    editPane = new BGridPane(2);
    editPane.setHalign(BHalign.left);

    noneToggle = new NoneToggle(this, this);
    // NoneToggle becomes the check box's command, so checking None also locks the field. linkA
    // marks the editor modified on each change.
    isNone.setCommand(noneToggle, false, false);
    linkTo("linkA", isNone, BCheckBox.selected, setModified);

    field = new BTextDropDown();
    linkTo("linkB", field, BTextDropDown.valueModified, setModified);
    linkTo("linkC", field, BTextDropDown.actionPerformed, actionPerformed);

    editPane.add("none", isNone);
    editPane.add("editor", field);

    setContent(editPane);
  }

  ////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  protected void doSetReadonly(boolean readonly)
  {
    // Disabling the check box, the typed text and the drop-down together covers each way of
    // changing the value.
    isNone.setEnabled(!readonly);
    field.getEditor().setEditable(!readonly);
    field.setDropDownEnabled(!readonly);
  }

  protected void doLoadValue(BObject value, Context context)
  {
    BRdbmsColumnSelection rcs = (BRdbmsColumnSelection)value;
    final int[] ordinals = rcs.getColumn().getRange().getOrdinals();
    // The DEFAULT enum means no column is chosen and loads as empty text.
    final String text = rcs.getColumn().equals(BDynamicEnum.DEFAULT) ? "" : SlotPath.unescape(rcs.getColumn().getTag());
    field.getList().removeAllItems();
    // A null ordinals array leaves the list empty.
    if (ordinals != null)
    {
      for (int i = 0; i < ordinals.length; i++)
      {
        field.getList().addItem(SlotPath.unescape(rcs.getColumn().getRange().getTag(ordinals[i])));
      }
    }
    field.setText(text);
    // Only the optional subclass has an unspecified flag, so the None box is hidden for a plain
    // selection.
    final boolean hasUnspecified = rcs instanceof BRdbmsOptionalColumnSelection;
    isNone.setVisible(hasUnspecified);
    if (hasUnspecified)
    {
      isNone.setSelected(((BRdbmsOptionalColumnSelection)rcs).getUnspecified());
    }
  }

  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    BRdbmsColumnSelection retval = (BRdbmsColumnSelection)value;
    // A textIndex of -1 means the text is not yet placed in the range. Null or empty text gets
    // index 0 at once and is not escaped.
    int textIndex = -1;
    String text = field.getText();
    if ((text == null) || (text.length() <= 0)) textIndex = 0;
    if (textIndex == -1) text = SlotPath.escape(text);

    String[] colEnumTags;
    int numColumns = field.getList().getItemCount();
    BEnumRange range = BEnumRange.DEFAULT;
    if (numColumns > 0)
    {
      colEnumTags = new String[numColumns];
      for (int j = 0; j < numColumns; j++)
      {
        colEnumTags[j] = SlotPath.escape((String) field.getList().getItem(j));
        // Matching compares escaped forms. If list items repeat, the last match wins because the
        // loop does not stop.
        if ((text != null) && (colEnumTags[j].equals(text)))
        {
          textIndex = j;
        }
      }
      // Typed text that is not in the list is appended as a new last tag. For example, list [a, b]
      // with text c gives range [a, b, c] at ordinal 2, while text b gives [a, b] at ordinal 1.
      if (textIndex == -1)
      {
        textIndex = numColumns;
        String[] temp = new String[numColumns + 1];
        System.arraycopy(colEnumTags, 0, temp, 0, numColumns);
        temp[numColumns] = text;
        colEnumTags = temp;
      }
      range = BEnumRange.make(colEnumTags);
    }
    else if (textIndex == -1)
    {
      // With no list items, non-empty text becomes the only tag at ordinal 0. Empty text with no
      // items keeps BEnumRange.DEFAULT at ordinal 0.
      textIndex = 0;
      String[] temp = {text};
      range = BEnumRange.make(temp);
    }
    BDynamicEnum column = BDynamicEnum.make(textIndex, range);
    BBoolean unspec = BBoolean.make(isNone.isSelected());
    // The passed value is changed in place and returned.
    retval.set(BRdbmsColumnSelection.column, column, cx);
    if (value instanceof BRdbmsOptionalColumnSelection)
    {
      // The unspecified slot exists only on the optional subclass, so it is written only there.
      retval.set(BRdbmsOptionalColumnSelection.unspecified, unspec, cx);
    }
    return retval;
  }

  private BGridPane editPane;
  private BCheckBox isNone = new BCheckBox(lex.getText("flag.none"));
  private NoneToggle noneToggle;
  private BTextDropDown field;

//  ////////////////////////////////////////////////////////////////
// NoneToggle
////////////////////////////////////////////////////////////////

  static class NoneToggle
    extends ToggleCommand
  {
    NoneToggle(BRdbmsColumnSelectionFE outer, BWidget button)
    {
      super(button, "none");
      this.outer = outer;
    }

/**
 * Overriden to disable the text field when none is checked.
 */
    public void setSelected(boolean s)
    {
      super.setSelected(s);
      // The constructor creates this toggle before it assigns field, so calls made in between must
      // skip the field.
      if (outer.field != null)
      {
        // The field stays locked while the editor is read-only, even after None is cleared.
        final boolean readonly = s || outer.isReadonly();
        outer.field.getEditor().setEditable(!readonly);
        outer.field.setDropDownEnabled(!readonly);
      }
    }

    private final BRdbmsColumnSelectionFE outer;
  }

}
