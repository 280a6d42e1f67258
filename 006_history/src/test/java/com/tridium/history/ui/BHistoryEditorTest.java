/*
 * Drives the history editor through its toolbar and buttons. It edits values, hides records and
 * saves, then checks the stored records and their trend flags. Tests answer dialogs through the
 * static BDialog.USER hook. tearDown clears the hook so no answer leaks into the next test.
 */
package com.tridium.history.ui;

import static com.tridium.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import java.util.List;

import com.tridium.history.BHistory;

import javax.baja.history.BHistoryRecord;
import javax.baja.history.BTrendFlags;
import javax.baja.history.BTrendRecord;
import javax.baja.ui.BDialog;
import javax.baja.ui.table.BTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BHistoryEditorTest
{
  @Before public void setUp() { startStation(); }
  @After public void tearDown() { BDialog.USER = null; }

  @Test
  public void outliersEditHideAndSave() throws Exception
  {
    BHistoryEditor view = open(new BHistoryEditor(), "history:/demo/Temp");
    BTable t = table(view);
    assertEquals(72, t.getModel().getRowCount());

    // One hook answers two dialogs. The outlier configuration dialog gets outlier detection
    // enabled, and any record edit dialog gets its value set to 21.
    BDialog.USER = d -> {
      if (d.getContent() instanceof BOutlierParamsFE) ((BOutlierParamsFE)d.getContent()).getEnabledEditor().setSelected(true);
      if (!d.getContent().findWidgets(BTrendRecordEditor.class).isEmpty())
        d.getContent().findWidgets(BTrendRecordEditor.class).get(0).getValueEditor().setText("21");
    };
    button(view.getViewToolBar(), "Outlier Configuration").click();
    button(view, "Select Outliers").click();
    // Only row 30 is selected. That is hour 30 (24 + 6), the 80.0 record that the PDF test finds
    // at 6 AM on the second day.
    assertArrayEquals(new int[] { 30 }, t.getSelection().getRows());
    button(view, "Edit Records").click();
    // The selection is replaced with row 5 alone before Hide, so the outlier is edited but not
    // hidden.
    t.getSelection().deselectAll();
    t.getSelection().select(5);
    button(view.getViewToolBar(), "Hide").click();
    assertTrue(view.isModified());

    // Nothing reaches the history until save. Record 30 then holds 21.0 with the MODIFIED flag,
    // record 5 is hidden, and its neighbour 6 is untouched.
    view.save();
    List<BHistoryRecord> recs = ((BHistory)history("/demo/Temp")).getRecords();
    assertEquals("21.0", ((BTrendRecord)recs.get(30)).getValue().toString());
    assertTrue(((BTrendRecord)recs.get(30)).getTrendFlags().getBit(BTrendFlags.MODIFIED));
    assertTrue(((BTrendRecord)recs.get(5)).getTrendFlags().isHidden());
    assertFalse(((BTrendRecord)recs.get(6)).getTrendFlags().isHidden());
  }

  @Test
  public void badValueIsRefused()
  {
    BHistoryEditor view = open(new BHistoryEditor(), "history:/demo/Mode");
    table(view).getSelection().select(0);
    // "turbo" is not a value the enum history accepts, so the edit is refused with an "Edit Error"
    // dialog and the view stays unmodified.
    BDialog.USER = d -> {
      if (!d.getContent().findWidgets(BTrendRecordEditor.class).isEmpty())
        d.getContent().findWidgets(BTrendRecordEditor.class).get(0).getValueEditor().setText("turbo");
    };
    button(view, "Edit Records").click();
    assertEquals("Edit Error", BDialog.last().getTitle());
    assertFalse(view.isModified());
  }

  @Test
  public void tickingOnlyHiddenLeavesTheValues() throws Exception
  {
    BHistoryEditor view = open(new BHistoryEditor(), "history:/demo/Fan");
    BTable t = table(view);
    List<String> shown = new java.util.ArrayList<>();
    // For each edit dialog, the hook records the value text each editor shows and ticks only the
    // hidden box.
    BDialog.USER = d -> {
      for (BTrendRecordEditor ed : d.getContent().findWidgets(BTrendRecordEditor.class))
      {
        shown.add(ed.getValueEditor().getText());
        ed.getHiddenEditor().setSelected(true);
      }
    };
    t.getSelection().select(0);
    button(view, "Edit Records").click();
    t.getSelection().deselectAll();
    // The second edit covers rows 1 and 2 together.
    t.getSelection().select(1, 2);
    button(view, "Edit Records").click();
    // The single-record edit of row 0 shows its value as "On".
    assertEquals("On", shown.get(0));

    view.save();
    List<BHistoryRecord> recs = ((BHistory)history("/demo/Fan")).getRecords();
    for (int i = 0; i < 3; i++)
    {
      BTrendRecord r = (BTrendRecord)recs.get(i);
      assertTrue(r.getTrendFlags().isHidden());
      // After save, every record of the three is hidden, but the values keep their alternating
      // true/false pattern, so a hidden-only edit writes no value.
      assertEquals(i % 2 == 0 ? "true" : "false", r.getValue().toString());
    }
  }
}
