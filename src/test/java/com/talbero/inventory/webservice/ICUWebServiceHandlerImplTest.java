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

/**
 * The incremental container update request of the generic web service ("icu" -> icuWebServiceHandler), as the start
 * serves it: the listed unit's visit gets the property; a request without properties is rejected; an unknown unit is only warned of.
 */
public class ICUWebServiceHandlerImplTest {

  @Test
  public void icuUpdatesThePropertyOfTheListedUnit() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("ICUU3300015", UfvTransitStateEnum.S40_YARD))
        .throwIfError();
    String scope = InventoryLauncher.getScopeIds(settings);

    String answer = InventoryLauncher.invoke(uc, scope, "<icu><units><unit-identity id=\"ICUU3300015\"/></units>"
        + "<properties><property tag=\"ufvFlexString01\" value=\"CHECKED\"/></properties></icu>");
    assertTrue(answer, answer.contains("status=\"0\""));
    assertEquals("CHECKED", ufv[0].getUfvFlexString01());

    String noProps = InventoryLauncher.invoke(uc, scope, "<icu><units><unit-identity id=\"ICUU3300015\"/></units></icu>");
    assertTrue(noProps, noProps.contains("status=\"3\""));
    String unknown = InventoryLauncher.invoke(uc, scope, "<icu><units><unit-identity id=\"NONE0000000\"/></units>"
        + "<properties><property tag=\"ufvFlexString01\" value=\"X\"/></properties></icu>");
    assertTrue(unknown, unknown.contains("status=\"1\""));
  }
}
