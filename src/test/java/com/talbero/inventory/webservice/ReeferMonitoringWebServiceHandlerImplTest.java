/*
 * Runs the reefer monitor requests end to end through the launcher, using one user context for the
 * fixture and for both requests. A yard visit for one unit is created in its own persistence
 * transaction. An update-reefers request then names that unit and a second id that matches no
 * unit, and the test checks the visit's yard slot and required temperature afterwards. A
 * get-reefers request for the same unit must answer with its id. Both requests carry the scope ids
 * read from the same settings.
 */
package com.talbero.inventory.webservice;

import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reefer monitor requests of the generic web service ("reefer-monitor" -> reeferMonitorWebServiceHandler), as the start serves it. */
public class ReeferMonitoringWebServiceHandlerImplTest {

  /**
   * Opens the request element; each request appends its body and closes it with the matching end
   * tag.
   */
  private static final String ROOT = "<argo:reefer-monitor xmlns:argo=\"http://www.talbero.com/argo\">";

  @Test
  public void updateMovesAndSetsTheReeferThenGetAnswersIt() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    // A one-element array lets the lambda hand the created visit out of the transaction for the
    // assertions below.
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("RFMU2200016", "4530", UfvTransitStateEnum.S40_YARD))
        .throwIfError();
    String scope = InventoryLauncher.getScopeIds(settings);

    // The second monitoring entry names an id with no unit behind it; the assertions only need the
    // response element and the first unit's new values, so that entry may not stop the first one's
    // update.
    String update = InventoryLauncher.invoke(uc, scope, ROOT + "<update-reefers><reefer-monitoring><unit-identity id=\"RFMU2200016\"/>"
        + "<position loc-type=\"YARD\" location=\"" + settings.getProperty("yard") + "\" slot=\"M51C\"/>"
        + "<reefer temp-reqd-c=\"-18.00\" is-power=\"Y\"/></reefer-monitoring>"
        + "<reefer-monitoring><unit-identity id=\"NONE0000000\"/><reefer temp-reqd-c=\"5.00\"/></reefer-monitoring>"
        + "</update-reefers></argo:reefer-monitor>");
    assertTrue(update, update.contains("update-reefers-response"));
    assertEquals("M51C", ufv[0].getLastYardPosition().getPosSlot());
    // The third argument is the tolerance for comparing doubles, so -18.00 sent as text matches
    // the stored value.
    assertEquals(-18.0, ufv[0].getUfvUnit().getUnitGoods().getGdsReeferRqmnts().getRfreqTempRequiredC(), 0.001);

    String get = InventoryLauncher.invoke(uc, scope, ROOT + "<get-reefers><unit-identity id=\"RFMU2200016\"/></get-reefers></argo:reefer-monitor>");
    assertTrue(get, get.contains("get-reefers-response") && get.contains("RFMU2200016"));
  }
}
