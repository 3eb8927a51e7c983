/*
 * Exercises Unit.attachEquipment on yard-stage units, checking both rejections and the links it
 * builds. Each test opens a Hibernate session at yard 1111 and purges its equipment ids. It then
 * creates units, attaches equipment under a role, and asserts the related unit, the roles, the
 * shared combo or the recorded events. An expected rejection is caught as BizViolation and matched
 * by property key. Any other BizViolation becomes a test failure through failOnException.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

public class LinkedUnitSaTestSuite extends AbstractInventoryTestCase {

	public LinkedUnitSaTestSuite(String inS) {
		super(inS);
	}

	public void testSelfLink() throws Exception {
		String CTR_ID1 = "TLUU1234001";
		String CTR_ID2 = "TLUU2234001";
		String CTR_ID3 = "TLUU3234001";
		String ACC_NBR1 = "TLACY1";
		startHibernateAtYard1111();
		// Ids are purged before use so that units from an earlier run cannot already be linked,
		// which would change the outcome of the attach calls.
		purgeUnitsByEqId(ACC_NBR1);
		purgeUnitsByEqId(CTR_ID3);
		purgeUnitsByEqId(CTR_ID2);
		purgeUnitsByEqId(CTR_ID1);

		try {
			UnitFacilityVisit ufv1 = makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD);
			Unit unit1 = ufv1.getUfvUnit();
			// --- Self link
			try {
				// Attaching a unit's own equipment must be rejected with
				// UNITS__EQUIP_ALREADY_ATTACHED; reaching fail means the call returned normally.
				unit1.attachEquipment(unit1.getUnitEquipment(), EqUnitRoleEnum.PRIMARY, true);
				fail("allows linking to itself");
			}
			catch (BizViolation bv) {
				assertException(bv, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ATTACHED);
			}

		}
		catch (BizViolation inBizViolation) {
			// Reached only when makeUfv itself throws, since the self-link violation is caught by
			// the inner handler.
			failOnException("", inBizViolation);

		}

		endHibernate();
	}

	public void testAttach() {
		String CTR_ID = "TAUU1234001";
		String CHS_NBR = "TACHS01";
		startHibernateAtYard1111();
		purgeUnitsByEqId(CHS_NBR);
		purgeUnitsByEqId(CTR_ID);

		try {
			UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			Chassis chs = findOrCreateTestChs(CHS_NBR);
			UnitFacilityVisit chsUfv = makeUfv(chs, UfvTransitStateEnum.S40_YARD);
			Unit ctrUnit = ufv.getUfvUnit();
			Unit chsUnit = chsUfv.getUfvUnit();

			// The container unit makes the attach call with CARRIAGE, so the test expects it to
			// become PRIMARY and the chassis CARRIAGE, with both sharing one non-null combo.
			ctrUnit.attachEquipment(chsUnit.getUnitEquipment(), EqUnitRoleEnum.CARRIAGE, true);

			assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
			assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
			assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
			assertNotNull(ctrUnit.getUnitCombo());
			assertEquals(ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
		}
		catch (BizViolation bv) {
			failOnException("", bv);
		}
		endHibernate();

	}

	public void testAttachAcry() {
		String CTR_ID = "TAAU5234001";
		String ACRY_NBR = "TACRY05";
		startHibernateAtYard1111();
		purgeUnitsByEqId(ACRY_NBR);
		purgeUnitsByEqId(CTR_ID);

		try {
			UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			Accessory acry = findOrCreateTestAcry(ACRY_NBR);
			Unit ctrUnit = ufv.getUfvUnit();

			ctrUnit.attachEquipment(acry, EqUnitRoleEnum.ACCESSORY, true);
			// The return value of attachEquipment is not kept here, so the accessory's unit is
			// looked up by its id to check the link from its side.
			Unit acryUnit = reloadUnitById(ACRY_NBR);
			assertEquals(ctrUnit, acryUnit.getUnitRelatedUnit());
			assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit.getUnitEqRole());
			assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());

			assertEquals(ctrUnit.getUnitCombo(), acryUnit.getUnitCombo());
			// Exactly two members are expected: the container and the accessory.
			assertEquals(2, ctrUnit.getUnitCombo().getUcUnits().size());
			assertTrue(ctrUnit.getUnitCombo().getUcUnits().contains(ctrUnit));
			assertTrue(ctrUnit.getUnitCombo().getUcUnits().contains(acryUnit));
		}
		catch (BizViolation bv) {
			failOnException("", bv);
		}
		endHibernate();

		// A fresh session with reloaded units checks that the link outlived the first session:
		// attaching the same accessory to the same container again must fail.
		startHibernateAtYard1111();
		try {
			Accessory acry = Accessory.findAccessory(ACRY_NBR);
			Unit ctrUnit = reloadUnitById(CTR_ID);
			ctrUnit.attachEquipment(acry, EqUnitRoleEnum.ACCESSORY, true);
			fail("allows attaching accessory again");
		}
		catch (BizViolation bv) {
			assertException(bv, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ATTACHED);
		}
		endHibernate();
	}
	
	public void testSwipe() {
		String CTR_ID1 = "TSWU1234001";
		String ACRY_NBR = "TSWACRY01";
		String CTR_ID2 = "TSWU2234001";
		startHibernateAtYard1111();
		purgeUnitsByEqId(ACRY_NBR);
		purgeUnitsByEqId(CTR_ID2);
		purgeUnitsByEqId(CTR_ID1);
		
		try{
			UnitFacilityVisit ufv1 = makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD);
			UnitFacilityVisit ufv2 = makeUfv(CTR_ID2, UfvTransitStateEnum.S40_YARD);
			Accessory acry = findOrCreateTestAcry(ACRY_NBR);
			Unit ctrUnit1 = ufv1.getUfvUnit();
			// The accessory goes on ctrUnit1 first. Attaching it to ctrUnit2 then moves it, unlike
			// the repeat attach to the same container in testAttachAcry, which is rejected.
			ctrUnit1.attachEquipment(acry, EqUnitRoleEnum.ACCESSORY, true);
			
			Unit acryUnit = reloadUnitById(ACRY_NBR);
			Unit ctrUnit2 = ufv2.getUfvUnit();
			ctrUnit2.attachEquipment(acry, EqUnitRoleEnum.ACCESSORY, true);
			assertEquals(ctrUnit2, acryUnit.getUnitRelatedUnit());
			assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit.getUnitEqRole());
			// The test expects ctrUnit1's combo to be null once its only attached equipment has
			// moved away.
			assertNull(ctrUnit1.getUnitCombo());
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		endHibernate();
		
	}

	public void testEvent() {
		String CTR_ID = "TEVU1234001";
		String CHS_ID = "TEVCHS01";
		String ACRY_ID = "TEVAC01";
		String CHS_ACRY_ID = "TEVAC02";
		String BUNDLE_ID1 = "TEVU2234001";
		String BUNDLE_ID2 = "TEVU3234001";
		startHibernateAtYard1111();
		purgeUnitsByEqId(BUNDLE_ID1);
		purgeUnitsByEqId(BUNDLE_ID2);
		purgeUnitsByEqId(ACRY_ID);
        purgeUnitsByEqId(CHS_ACRY_ID);
		purgeUnitsByEqId(CTR_ID);
		purgeUnitsByEqId(CHS_ID);

		try {
			UnitFacilityVisit ufv1 = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			UnitFacilityVisit bundleUfv1 = makeUfv(BUNDLE_ID1, UfvTransitStateEnum.S40_YARD);
            UnitFacilityVisit bundleUfv2 = makeUfv(BUNDLE_ID2, UfvTransitStateEnum.S40_YARD);
            Chassis chs = findOrCreateTestChs(CHS_ID);
            Accessory acry = findOrCreateTestAcry(ACRY_ID);
            Accessory chsAcry = findOrCreateTestAcry(CHS_ACRY_ID);
			Unit ctrUnit1 = ufv1.getUfvUnit();
            // attachEquipment returns the unit of the attached equipment, and the event checks
            // below are keyed on it. The chassis accessory is attached to chsUnit with
            // ACCESSORY_ON_CHS, not to the container.
            Unit chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
            Unit bundleUnit1 = ctrUnit1.attachEquipment(bundleUfv1.getUfvUnit().getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            Unit bundleUnit2 = ctrUnit1.attachEquipment(bundleUfv2.getUfvUnit().getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			Unit acryUnit = ctrUnit1.attachEquipment(acry, EqUnitRoleEnum.ACCESSORY, true);
            Unit chsAcryUnit = chsUnit.attachEquipment(chsAcry, EqUnitRoleEnum.ACCESSORY_ON_CHS, true);

            // Mount, bundle and bundle-add events are expected on ctrUnit1, and each attached unit
            // must carry the event for its own role. Only presence is checked, not how often an
            // event was recorded.
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_MOUNT, ctrUnit1));
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_BUNDLE, ctrUnit1));
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_BUNDLE_ADD, ctrUnit1));
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_MOUNT, chsUnit));
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CHS_ACCESSORY_MOUNT, chsAcryUnit));
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CTR_ACCESSORY_MOUNT, acryUnit));
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_BUNDLE_PAYLOAD_ADD, bundleUnit1));
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_BUNDLE_PAYLOAD_ADD, bundleUnit2));
		}
		catch (BizViolation bv) {
			failOnException("", bv);
		}
		endHibernate();

	}
}
