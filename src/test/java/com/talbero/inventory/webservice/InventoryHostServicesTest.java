/*
 * Field initializers fetch the service bean and create a scope object for each test instance.
 * setUp then binds a fresh user context to the bean and fills the scope from the settings keys
 * operator, complex, facility and yard before each test. The tests call the bean's methods
 * directly and read typed response objects, with the status held as a string in the common
 * response. The bill-of-lading test gives one bill number to three units of two line operators. It
 * gathers the equipment ids returned under each bill, in order, and compares them with a nested
 * list.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.webservice.types.v1_0.EquipmentDetailsWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.inventory.webservice.types.v1_0.UpdatePaidThruDayResponseWsType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The host's equipment inquiry web service (bean inventoryHostServices) at the start's scope; by bill of lading, a bill number
 * carried by units of two lines is two bills, each of its own line's units.
 */
public class InventoryHostServicesTest {

  private UserContext _uc;
  /**
   * The bean is fetched when the test object is built, before setUp gives it a user context, so
   * each call relies on setUp having run first.
   */
  private final InventoryHostServices _services = (InventoryHostServices) Roastery.getBean("inventoryHostServices");
  private final ScopeCoordinateIdsWsType _scope = new ScopeCoordinateIdsWsType();

  @Before
  public void setUp() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    _uc = InventoryLauncher.createUserContext(settings);
    _services.setUserContext(_uc);
    _scope.setOperatorId(settings.getProperty("operator"));
    _scope.setComplexId(settings.getProperty("complex"));
    _scope.setFacilityId(settings.getProperty("facility"));
    _scope.setYardId(settings.getProperty("yard"));
  }

  @Test
  public void equipmentInquiryAnswersTheUnitOfAnEquipmentIdOrAnError() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> InventoryTestUtils.makeUfv("HSTU4400017", UfvTransitStateEnum.S40_YARD)).throwIfError();
    EquipmentInquiryResponseWsType found = _services.equipmentInquiry(_scope, "HSTU4400017");
    assertEquals("0", found.getCommonResponse().getStatus());
    assertEquals("HSTU4400017", found.getEquipmentDetails()[0].getEqId());

    EquipmentInquiryResponseWsType unknown = _services.equipmentInquiry(_scope, "NONE0000000");
    assertEquals("3", unknown.getCommonResponse().getStatus());
    // An unknown id answers a null details array, not an empty one.
    assertNull(unknown.getEquipmentDetails());
  }

  /** An update of the paid-thru day with a day that is no date answers an error, not nothing. */
  @Test
  public void updatePaidThruDayWithABadDateAnswersAnError() throws Exception {
    // This test creates no unit of its own; the text no date is passed as the paid-thru day, and
    // the last argument is null.
    UpdatePaidThruDayResponseWsType answer = _services.updatePaidThruDay(_scope, "HSTU4400017", "STORAGE", "no date", null);
    assertEquals("3", answer.getCommonResponse().getStatus());
  }

  /** A yard unit that owes no storage is answered as storage paid. */
  @Test
  public void equipmentInquiryOfAUnitOwingNoStorageAnswersStoragePaid() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> InventoryTestUtils.makeUfv("HSTU2700015", UfvTransitStateEnum.S40_YARD)).throwIfError();
    // The unit is newly created and nothing is billed against it.
    assertEquals(Boolean.TRUE, _services.equipmentInquiry(_scope, "HSTU2700015").getEquipmentDetails()[0].getStoragePaid());
  }

  @Test
  public void equipmentInquiryByABillOfTwoLinesListsEachLinesUnitsUnderItsBill() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // Each pair is a unit id and its line operator id: two units belong to T54BLA and one to
      // T54BLB.
      String[][] units = {{"CGAU5400011", "T54BLA"}, {"CGAU5400027", "T54BLA"}, {"CGBU5400014", "T54BLB"}};
      for (String[] u : units) {
        Unit unit = InventoryTestUtils.makeUfv(u[0], UfvTransitStateEnum.S40_YARD).getUfvUnit();
        unit.setUnitLineOperator(LineOperator.findOrCreateLineOperator(u[1]));
        ((InventoryCargoManager) Roastery.getBean("inventoryCargoManager")).assignUnitBillOfLading(unit, "T54BL2L");
      }
    }).throwIfError();
    List<List<String>> groups = new ArrayList<List<String>>();
    for (EquipmentInquiryByBillOfLadingWsType bl : _services.equipmentInquiryByBillOfLading(_scope, "T54BL2L").getEquipmentInquiryByBillOfLading()) {
      List<String> eqIds = new ArrayList<String>();
      for (EquipmentDetailsWsType eq : bl.getEquipmentDetails()) {
        eqIds.add(eq.getEqId());
      }
      groups.add(eqIds);
    }
    // Because lists are compared, both the order of the bills and the order of ids within each
    // bill are part of the check.
    assertEquals(Arrays.asList(Arrays.asList("CGAU5400011", "CGAU5400027"), Arrays.asList("CGBU5400014")), groups);
  }
}
