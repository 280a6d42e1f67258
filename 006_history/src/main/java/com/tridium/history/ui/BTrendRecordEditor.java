package com.tridium.history.ui;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BNumber;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

/**
 * Editor of the editable parts of trend records in the history editor:
 * the hidden flag and the value. When the value field is left empty, or
 * as it was shown, the values are not changed.
 */
public class BTrendRecordEditor
  extends BGridPane
{
  public BTrendRecordEditor()
  {
    this(false, BDouble.DEFAULT, BFacets.NULL);
  }

  public BTrendRecordEditor(boolean hidden, BSimple value, BFacets facets)
  {
    super(2);
    this.prototype = value;
    // A null facets becomes BFacets.NULL, so getValue() can always read facets.
    this.facets = facets == null ? BFacets.NULL : facets;
    hiddenEd.setSelected(hidden);
    valueEd.setText(value == null ? "" : value.toString(this.facets));
    // getValue() compares against this text, so a value left as shown is not changed.
    shown = valueEd.getText();
    add(null, new BLabel(lex.getText("historyEditor.hidden")));
    add("hidden", hiddenEd);
    add(null, new BLabel(lex.getText("historyEditor.value")));
    add("value", valueEd);
  }

  public BCheckBox getHiddenEditor() { return hiddenEd; }
  public BTextField getValueEditor() { return valueEd; }

  /** The hidden flag to set. */
  public BBoolean getHidden()
  {
    return BBoolean.make(hiddenEd.isSelected());
  }

  /**
   * The value typed, of the same type as the edited value (an enum by tag
   * or ordinal in the range of the facets), or null when left empty or unchanged.
   */
  public BSimple getValue()
  {
    String s = valueEd.getText().trim();
    if (s.isEmpty() || s.equals(shown.trim()))
    {
      return null;
    }
    if (prototype instanceof BNumber)
    {
      // Any numeric record is set as a BDouble. Text that does not parse throws
      // NumberFormatException.
      return BDouble.make(Double.parseDouble(s));
    }
    if (prototype instanceof BBoolean)
    {
      // The facet texts replace "true"/"false", and case is ignored.
      if (s.equalsIgnoreCase(facets.gets(BFacets.TRUE_TEXT, "true"))) return BBoolean.TRUE;
      if (s.equalsIgnoreCase(facets.gets(BFacets.FALSE_TEXT, "false"))) return BBoolean.FALSE;
      throw new IllegalArgumentException("Not a boolean: " + s);
    }
    if (prototype instanceof BEnum)
    {
      // The range in the facets wins over the enum's own range.
      BEnumRange range = facets.get(BFacets.RANGE) instanceof BEnumRange ? (BEnumRange)facets.get(BFacets.RANGE) : ((BEnum)prototype).getRange();
      // Digits count as an ordinal only if the range holds it; for example "2" with ordinals
      // {0,1,2} gives ordinal 2. Otherwise they are tried as a tag.
      if (s.matches("-?\\d+") && java.util.Arrays.stream(range.getOrdinals()).anyMatch(o -> o == Integer.parseInt(s)))
      {
        return BDynamicEnum.make(Integer.parseInt(s), range);
      }
      if (!range.isTag(s))
      {
        throw new IllegalArgumentException("Not in range " + range + ": " + s);
      }
      return BDynamicEnum.make(range.get(s).getOrdinal(), range);
    }
    // Any other type of value is set as the typed text.
    return BString.make(s);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTrendRecordEditor.class);

  private static final Lexicon lex = Lexicon.make("history");
  private final BCheckBox hiddenEd = new BCheckBox();
  private final BTextField valueEd = new BTextField("", 20, true);
  private BSimple prototype;
  private BFacets facets;
  private String shown;
}
