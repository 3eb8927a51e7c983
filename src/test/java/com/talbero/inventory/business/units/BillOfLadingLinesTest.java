package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.webservice.InventoryHostServices;
import com.talbero.inventory.webservice.types.v1_0.EquipmentDetailsWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingWsType;
import com.talbero.inventory.webservice.types.v1_0.ScopeCoordinateIdsWsType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A bill number carried by units of two lines is two bills, each of its own line's units. */
public class BillOfLadingLinesTest {

  @Test
  public void equipmentInquiryByABillOfTwoLinesListsEachLinesUnitsUnderItsBill() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      String[][] units = {{"CGAU5400011", "T54BLA"}, {"CGAU5400027", "T54BLA"}, {"CGBU5400014", "T54BLB"}};
      for (String[] u : units) {
        Unit unit = InventoryTestUtils.makeUfv(u[0], UfvTransitStateEnum.S40_YARD).getUfvUnit();
        unit.setUnitLineOperator(LineOperator.findOrCreateLineOperator(u[1]));
        ((InventoryCargoManager) Roastery.getBean("inventoryCargoManager")).assignUnitBillOfLading(unit, "T54BL2L");
      }
    }).throwIfError();
    InventoryHostServices services = (InventoryHostServices) Roastery.getBean("inventoryHostServices");
    services.setUserContext(uc);
    ScopeCoordinateIdsWsType scope = new ScopeCoordinateIdsWsType();
    scope.setOperatorId(settings.getProperty("operator"));
    scope.setComplexId(settings.getProperty("complex"));
    scope.setFacilityId(settings.getProperty("facility"));
    scope.setYardId(settings.getProperty("yard"));

    List<List<String>> groups = new ArrayList<List<String>>();
    for (EquipmentInquiryByBillOfLadingWsType bl : services.equipmentInquiryByBillOfLading(scope, "T54BL2L").getEquipmentInquiryByBillOfLading()) {
      List<String> eqIds = new ArrayList<String>();
      for (EquipmentDetailsWsType eq : bl.getEquipmentDetails()) {
        eqIds.add(eq.getEqId());
      }
      groups.add(eqIds);
    }
    assertEquals(Arrays.asList(Arrays.asList("CGAU5400011", "CGAU5400027"), Arrays.asList("CGBU5400014")), groups);
  }
}
