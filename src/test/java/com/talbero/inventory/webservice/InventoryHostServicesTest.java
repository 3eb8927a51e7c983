package com.talbero.inventory.webservice;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ScopeCoordinateIdsWsType;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The host's equipment inquiry web service (bean inventoryHostServices) at the start's scope. */
public class InventoryHostServicesTest {

  @Test
  public void equipmentInquiryAnswersTheUnitOfAnEquipmentIdOrAnError() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    new PersistenceTemplate(uc).invokeRunnable(() -> InventoryTestUtils.makeUfv("HSTU4400017", UfvTransitStateEnum.S40_YARD)).throwIfError();
    InventoryHostServices services = (InventoryHostServices) Roastery.getBean("inventoryHostServices");
    services.setUserContext(uc);
    ScopeCoordinateIdsWsType scope = new ScopeCoordinateIdsWsType();
    scope.setOperatorId(settings.getProperty("operator"));
    scope.setComplexId(settings.getProperty("complex"));
    scope.setFacilityId(settings.getProperty("facility"));
    scope.setYardId(settings.getProperty("yard"));

    EquipmentInquiryResponseWsType found = services.equipmentInquiry(scope, "HSTU4400017");
    assertEquals("0", found.getCommonResponse().getStatus());
    assertEquals("HSTU4400017", found.getEquipmentDetails()[0].getEqId());

    EquipmentInquiryResponseWsType unknown = services.equipmentInquiry(scope, "NONE0000000");
    assertEquals("3", unknown.getCommonResponse().getStatus());
    assertNull(unknown.getEquipmentDetails());
  }
}
