/*
 * Creates two yard visits whose ids share the same digits under different prefixes, then runs
 * three searches through a helper, each with a fresh data map. Each search's returned
 * MessageCollector is checked for one message key. Shared digits give the duplicate key, digits
 * that no created unit has give the not-in-yard key, and a two-character entry gives the
 * too-few-characters key. All searches share one request context and the finder bean taken from
 * it.
 */
package com.talbero.inventory.web;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The mobile yard inventory's unit search (bean yardUnitsFinderAction) on the digits entered in form MYI001: why no single unit is found. */
public class YardUnitsFinderActionTest {

  @Test
  public void saysWhyNoSingleYardUnitIsFound() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // Both units carry the digits 5420002, so a search on those digits matches two units and
      // cannot settle on one.
      InventoryTestUtils.makeUfv("MYIU5420002", UfvTransitStateEnum.S40_YARD);
      InventoryTestUtils.makeUfv("MYJU5420002", UfvTransitStateEnum.S40_YARD);
    }).throwIfError();
    WebRequestContext rc = new WebRequestContext();
    rc.setUserContext(uc);
    IYardUnitsFinderAction action = (IYardUnitsFinderAction) rc.getBean("yardUnitsFinderAction");

    assertTrue(search(action, rc, "5420002").containsMessage(FrameworkPropertyKeys.VALIDATION__DUPLICATE));
    // No unit was created with these digits, so the search finds nothing in the yard.
    assertTrue(search(action, rc, "5499999").containsMessage(InventoryPropertyKeys.UNIT_NOT_IN_YARD));
    // Two characters are entered, so the short-entry message is expected rather than a lookup
    // result.
    assertTrue(search(action, rc, "54").containsMessage(InventoryPropertyKeys.UNIT_NUMBER_FOUND_LESS_CHAR));
  }

  /**
   * A new map is built on each call, so no field change from one search carries into the next; the
   * collector from executeAction is returned unchanged.
   */
  private static MessageCollector search(IYardUnitsFinderAction inAction, WebRequestContext inRc, String inDigits) {
    Map<String, FieldChanges> data = new HashMap<String, FieldChanges>();
    N4MobileUtil.setFieldChangeIntoVarifom(data, "MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, inDigits);
    return inAction.executeAction(inRc, "MYI001", Collections.singletonList("MYI001"), data, null);
  }
}
