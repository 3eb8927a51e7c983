/*
 * Creates one yard visit in its own transaction, then runs the finder bean through a request
 * context bound to the same user context, with only the unit's digits entered in form MYI001. The
 * test expects no returned messages, the visit's gkey stored in the session's local map under the
 * UFV_GKEY field id, and an event-type button field written into the data map for form MYI002.
 */
package com.talbero.inventory.web;

import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The mobile yard inventory's unit search (bean yardUnitsFinderAction): the one yard unit of the digits is opened for inspection. */
public class YardUnitsFinderActionSingleUnitTest {

  @Test
  public void theOneYardUnitOfTheDigitsIsOpened() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // A one-element array lets the lambda hand the created visit out, because a lambda may only
    // capture effectively final locals.
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    // throwIfError makes a failed setup transaction fail the test here rather than at a later,
    // less clear assertion.
    new PersistenceTemplate(uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("MYIU5410001", UfvTransitStateEnum.S40_YARD))
        .throwIfError();
    WebRequestContext rc = new WebRequestContext();
    rc.setUserContext(uc);
    Map<String, FieldChanges> data = new HashMap<String, FieldChanges>();
    // Only the digits are entered; the unit id is MYIU followed by these digits, so the finder has
    // to match the unit from its digits alone.
    N4MobileUtil.setFieldChangeIntoVarifom(data, "MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, "5410001");

    IYardUnitsFinderAction action = (IYardUnitsFinderAction) rc.getBean("yardUnitsFinderAction");
    // A null result means the action returned no message collector, which is what a successful
    // single match gives.
    assertNull(action.executeAction(rc, "MYI001", Collections.singletonList("MYI001"), data, null));
    assertEquals(ufv[0].getUfvGkey(), N4MobileUtil.getLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId()));
    assertNotNull(N4MobileUtil.getFieldChangeFromVarifom(data, "MYI002", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON));
  }
}
