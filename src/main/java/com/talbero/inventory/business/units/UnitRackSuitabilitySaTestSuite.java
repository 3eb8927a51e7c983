/*
 * Checks the unit facility visit manager's rack suitability decision through isRackSuitable. setUp
 * creates the tank equipment type T20 with ISO group TD and replaces the CHE weight limit setting
 * with null, keeping the old value in _oldWeightLimits; tearDown puts that value back. Each test
 * purges units for its container id, builds a visit in yard state S40, re-hydrates it by gkey in a
 * fresh session, and asserts suitability with or without a properties map keyed by agvLiftMode.
 * Every step runs between startHibernateAtYard1111 and endHibernate, so each check sees state
 * committed by the step before it.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheLiftOperationalStatusEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.external.inventory.AbstractRackSuitabilityValidator;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;

/**
 * Test Suite for validating the Rack Suitability code in UnitFacilityVisit mngr
 */

public class UnitRackSuitabilitySaTestSuite extends AbstractInventoryTestCase {

	public UnitRackSuitabilitySaTestSuite(String inS) {
		super(inS);
	}

	public void setUp() throws Exception {
		super.setUp();
		startHibernateAtYard1111();
        createTankEquipTypes();
        endHibernate();

		startHibernateAtYard1111();
		  // The returned value is stored here, and tearDown passes it back to restore the setting.
		  _oldWeightLimits = InventoryTestUtils.setTestCheWeightLimitsSettingForTest(null);
		endHibernate();

        // Setting base logger to debug - just doing this in this test class.
        LogManager.getLogger(AbstractRackSuitabilityValidator.class).setLevel(Level.DEBUG);
    }

	protected void tearDown() throws Exception {
		super.tearDown();
        startHibernateAtYard1111();
        InventoryTestUtils.setTestCheWeightLimitsSettingForTest(_oldWeightLimits);
        endHibernate();
    }

	public void testRackSuitability() throws BizViolation {
      String ctrId = "RMCU1481112";

      startHibernateAtYard1111();
      purgeUnitsByEqId("RMCU1481112");
      endHibernate();

      startHibernateAtYard1111();
      
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("RMCU1481112", "4200", UfvTransitStateEnum.S40_YARD);
      assertNotNull(ufv);
      Long ufvGkey = ufv.getUfvGkey();
      Equipment eq = ufv.getUfvUnit().getPrimaryEq();

      assertFalse (eq.getEqEquipType().isTank());
      endHibernate();

      startHibernateAtYard1111();
      ufv = UnitFacilityVisit.hydrate(ufvGkey);
      // With no weight limits configured and no properties, a non-tank container is expected to be
      // suitable.
      assertTrue(isRackSuitable(ufv, null));
      endHibernate();

      startHibernateAtYard1111();
      // Test weight limits are installed here, and the weight checks below depend on them.
      InventoryTestUtils.setTestCheWeightLimitsSettingForTest(InventoryTestUtils.getTestSettingsForCheWeightLimits());
      endHibernate();

      startHibernateAtYard1111();
      // The visit hydrated in the earlier session is reused across sessions. Each new weight is
      // set on it before checking.
      ufv.getUfvUnit().setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG, new Double("30000.0"));
      Map<String, Object> rackValidationProperties = new HashMap<String, Object>();
      rackValidationProperties.put("agvLiftMode", CheLiftOperationalStatusEnum.FULL);
      assertTrue (isRackSuitable(ufv, rackValidationProperties));
      endHibernate();

      startHibernateAtYard1111();
      ufv.getUfvUnit().setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG, new Double("34000.0"));
      // 34000 kg still passes under FULL lift mode, but 34001 kg below fails, so the limit in the
      // test settings is met exactly at 34000.
      assertTrue (isRackSuitable(ufv, rackValidationProperties));
      endHibernate();

      startHibernateAtYard1111();
      ufv.getUfvUnit().setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG, new Double("34001.0"));
      assertFalse (isRackSuitable(ufv, rackValidationProperties));
      endHibernate();
    }

	public void testAgvOperationalStatusRackSuitability() throws BizViolation {
          String ctrId = "RMCU1481112";

          startHibernateAtYard1111();
          purgeUnitsByEqId("RMCU1481112");
          endHibernate();

          startHibernateAtYard1111();

          UnitFacilityVisit ufv = makeUfv("RMCU1481112", UfvTransitStateEnum.S40_YARD);
          assertNotNull(ufv);
          Long ufvGkey = ufv.getUfvGkey();
          Equipment eq = ufv.getUfvUnit().getPrimaryEq();

          assertFalse (eq.getEqEquipType().isTank());
          endHibernate();

          startHibernateAtYard1111();
          ufv = UnitFacilityVisit.hydrate(ufvGkey);
          assertTrue(isRackSuitable(ufv, null));
          endHibernate();

          startHibernateAtYard1111();
          Map<String, Object> rackValidationProperties = new HashMap<String, Object>();
          // The same non-tank visit that passed with no properties fails once the lift mode is
          // OUTOFSERVICE, so the mode alone decides the result.
          rackValidationProperties.put("agvLiftMode", CheLiftOperationalStatusEnum.OUTOFSERVICE);
          assertFalse (isRackSuitable(ufv, rackValidationProperties));
          endHibernate();
      }

    public void testTankEquipRackSuitability() throws BizViolation {
      String ctrId = "RMCU9372112";

      startHibernateAtYard1111();
      purgeUnitsByEqId("RMCU9372112");
      endHibernate();

      startHibernateAtYard1111();
      // The container is created with the tank type first, so the visit's primary equipment
      // carries ISO group TD.
      Container.findOrCreateContainer("RMCU9372112",TANK_EQUIP_TYPE, DataSourceEnum.TESTING);
      UnitFacilityVisit ufv = makeUfvOfEqType("RMCU9372112", TANK_EQUIP_TYPE);
      assertNotNull(ufv);
      Long ufvGkey = ufv.getUfvGkey();

      endHibernate();

      startHibernateAtYard1111();
      ufv = UnitFacilityVisit.hydrate(ufvGkey);
      // A tank is expected to be unsuitable even with no properties and no weight limits.
      assertFalse (isRackSuitable(ufv, null));
      endHibernate();
    }
    public boolean isRackSuitable(UnitFacilityVisit inUfv, Map<String, Object> inRackValidationProperties) {
        // The map is passed to the manager unchanged, null included.
        return getMngr().isUnitRackSuitable(inUfv, inRackValidationProperties);
    }


    private void createTankEquipTypes() {
        // findOrCreate lets setUp run before every test without creating duplicate types.
        EquipType equipType = EquipType.findOrCreateEquipType(TANK_EQUIP_TYPE);
        equipType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.TD);

      }

    private UnitFacilityVisit makeUfvOfEqType(String inCtrId, String inEqType) throws BizViolation {
        Complex complex = ContextHelper.getThreadComplex();
        // The visit arrives on the complex's generic truck visit and leaves on its generic vessel
        // visit, and is placed in yard state S40.
        CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);
        return InventoryTestUtils.makeUfv(inCtrId, inEqType, UfvTransitStateEnum.S40_YARD, ibCv, obCv, null);
    }

    /**
     * Holds the CHE weight limit setting as it was before setUp replaced it.
     */
    private String _oldWeightLimits = null;

    private static final String TANK_EQUIP_TYPE = "T20";

}
