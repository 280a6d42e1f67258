/*
 * Opens the device histories view on the Ahu1 driver and checks that it lists only histories whose
 * id names that device. It also checks that the list updates when new histories are created,
 * without the view being reopened.
 */
package com.tridium.history.ui;

import static com.tridium.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.BTypeSpec;

import org.junit.Test;

public class BDeviceHistoriesViewTest
{
  @Test
  public void listsTheDeviceHistoriesAndRefreshes()
  {
    startStation();
    BDeviceHistoriesView view = open(new BDeviceHistoriesView(), "station:|slot:/Drivers/Ahu1");
    assertEquals("Histories of Ahu1", view.findWidgets(BTitlePane.class).get(0).getTitle());
    // At the start the only Ahu1 history is one row.
    assertEquals(1, table(view).getModel().getRowCount());
    BHistoryService.getStationDatabase().getConnection(null).createHistory(new BHistoryConfig(BHistoryId.make("Ahu1", "Damper"), BTypeSpec.make(BNumericTrendRecord.TYPE)));
    // A history under another device is created too, and the count of 2 shows it is left out.
    BHistoryService.getStationDatabase().getConnection(null).createHistory(new BHistoryConfig(BHistoryId.make("other", "X"), BTypeSpec.make(BNumericTrendRecord.TYPE)));
    assertEquals(2, table(view).getModel().getRowCount());
    // The history name, not the device, fills column 0.
    assertEquals("Damper", table(view).getCellText(0, 0));
  }
}
