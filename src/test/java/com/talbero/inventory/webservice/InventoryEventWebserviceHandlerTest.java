package com.talbero.inventory.webservice;

import com.talbero.framework.launch.InventoryLauncher;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The hold-release request of the generic web service ("inventory-event" -> inventoryEventWebServiceHandler), as the start serves it. */
public class InventoryEventWebserviceHandlerTest {

  @Test
  public void answersWithAResponseElementAndReportsAnUnknownReleaseType() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    String scope = InventoryLauncher.getScopeIds(settings);
    String empty = InventoryLauncher.invoke(InventoryLauncher.createUserContext(settings), scope, "<inventory-event/>");
    assertTrue(empty, empty.contains("status=\"0\""));
    assertTrue(empty, empty.contains("inventory-event-response"));

    String bad = InventoryLauncher.invoke(InventoryLauncher.createUserContext(settings), scope,
        "<inventory-event><release-hold><release-type>NO_SUCH_TYPE</release-type><extract-gkey>1</extract-gkey>"
            + "<entity-type>INV</entity-type></release-hold></inventory-event>");
    assertTrue(bad, bad.contains("status=\"3\""));
    assertTrue(bad, bad.contains("NO_SUCH_TYPE"));
    assertEquals(bad, -1, bad.indexOf("hold-released"));
  }
}
