/*
 * Tests validateUfvSwappableForVesselLoad of the HcTbdUnitManager bean. createYardUfv builds a
 * test container and yard unit with a line operator in its own session and returns only the
 * facility visit's gkey. The test passes null in each argument position and expects
 * NULL_UFV_IN_SWAP_CHECK, sets equal stow factors on two visits and expects no violation, then
 * changes one factor and expects STOW_FACTOR_MISMATCH_IN_SWAP_CHECK. Each step opens and closes
 * its own session and hydrates the visits again by gkey, so only the gkeys are carried between
 * steps.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.HcTbdUnitManager;

import java.io.Serializable;

public class HcTbdUnitManagerPeaSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Constructor for the test suite
	 *
	 * @param inS - name
	 */
	public HcTbdUnitManagerPeaSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * The gkey is returned instead of the entity because the session ends at the close of this
	 * method; callers hydrate it in a later session.
	 */
	private Serializable createYardUfv(String inCtrId) throws BizViolation {
		startHibernateAtYard1111();
		Container ctr = findOrCreateTestContainer(inCtrId, "2200");
		Yard yard = getYrd1111();
		CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		CarrierVisit truckVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		Unit unit = createYardUnit(ctr, yard, "B12898", truckVisit, vesselVisit);
		unit.setUnitLineOperator(findOrCreateTestScopedBizUnit("TESTLINE", BizRoleEnum.LINEOP));
		// The new unit must have an active facility visit at once, or the assertion fails before a
		// gkey is returned.
		UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);
		Serializable result = ufv.getUfvGkey();
		endHibernate();
		return result;
	}


	/**
	 * Test that the HcTbdUnitManager will correctly detect cases in which the validateUfvSwappableForVesselLoad method should pass
	 * and fail.
	 */
	@SuppressWarnings("checkstyle:MagicNumber")
	public void testUfvSwappability() {
		final String CTR1_ID = "SUMU0914010";
		final String CTR2_ID = "SUMU0914020";
		final String MATCHING_STOW = "ABCD";
		final String MIS_MATCHED_STOW = "EFGH";

		startHibernateAtYard1111();
		// Purging both container ids first stops units from earlier runs from clashing with the
		// ones created here.
		purgeUnitsByEqId(CTR1_ID);
		purgeUnitsByEqId(CTR2_ID);
		endHibernate();

		Serializable ufv1Gkey = null;
		Serializable ufv2Gkey = null;
		// A violation from either creation fails the test; the non-null assertions then confirm
		// both gkeys were returned.
		try {
			ufv1Gkey = createYardUfv(CTR1_ID);
			ufv2Gkey = createYardUfv(CTR2_ID);
		}
		catch (BizViolation e) {
			fail(e.getMessage());
		}

		assertNotNull(ufv1Gkey);
		assertNotNull(ufv2Gkey);

		//Verify that validateUfvSwappableForVesselLoad catches null argument lists.
		try {
			startHibernateAtYard1111();
			final HcTbdUnitManager hcTbdUnitManager = (HcTbdUnitManager) Roastery.getBean("HcTbdUnitManager");
			// Both arguments null must be rejected before any unit or stow factor is read.
			hcTbdUnitManager.validateUfvSwappableForVesselLoad(null, null);
			fail("Expected to receive a BizViolation when validateUfvSwappableForVesselLoad is invoked with null arguments");
		}
		catch (BizViolation bv) {
			assertTrue(InventoryPropertyKeys.NULL_UFV_IN_SWAP_CHECK.equals(bv.getMessageKey()));
		}
		finally {
			endHibernate();
		}
		try {
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufv1Gkey);
			final HcTbdUnitManager hcTbdUnitManager = (HcTbdUnitManager) Roastery.getBean("HcTbdUnitManager");
			// Null in the first position alone must give the same message key.
			hcTbdUnitManager.validateUfvSwappableForVesselLoad(null, ufv);
			fail("Expected to receive a BizViolation when validateUfvSwappableForVesselLoad is invoked with null arguments");
		}
		catch (BizViolation bv) {
			assertTrue(InventoryPropertyKeys.NULL_UFV_IN_SWAP_CHECK.equals(bv.getMessageKey()));
		}
		finally {
			endHibernate();
		}
		try {
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufv1Gkey);
			final HcTbdUnitManager hcTbdUnitManager = (HcTbdUnitManager) Roastery.getBean("HcTbdUnitManager");
			// Null in the second position alone must give the same message key.
			hcTbdUnitManager.validateUfvSwappableForVesselLoad(ufv, null);
			fail("Expected to receive a BizViolation when validateUfvSwappableForVesselLoad is invoked with null arguments");
		}
		catch (BizViolation bv) {
			assertTrue(InventoryPropertyKeys.NULL_UFV_IN_SWAP_CHECK.equals(bv.getMessageKey()));
		}
		finally {
			endHibernate();
		}

		///////////////////////////////////////////////////////////////////////////////////
		// Mode: Stow Factors Match
		startHibernateAtYard1111();
		UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufv1Gkey);
		// Both visits get the same factor in one session, which is closed before validation runs
		// on freshly hydrated copies.
		ufv1.setUfvStowFactor(MATCHING_STOW);
		UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufv2Gkey);
		ufv2.setUfvStowFactor(MATCHING_STOW);
		endHibernate();

		// Verify that validation passes with two UFVs with matching stowage factors.
		//
		// If we successfully get through this block of code, then we passed validation.  If a BizViolation is thrown, we will
		// call the fail method as shown in the 'catch' block.
		try {
			startHibernateAtYard1111();
			UnitFacilityVisit ufv11 = UnitFacilityVisit.hydrate(ufv1Gkey);
			UnitFacilityVisit ufv21 = UnitFacilityVisit.hydrate(ufv2Gkey);
			final HcTbdUnitManager hcTbdUnitManager = (HcTbdUnitManager) Roastery.getBean("HcTbdUnitManager");
			// Equal factors, "ABCD" on both, must pass with no violation; any BizViolation goes to
			// failOnException.
			hcTbdUnitManager.validateUfvSwappableForVesselLoad(ufv11, ufv21);
		}
		catch (BizViolation bv) {
			failOnException("", bv);
		}
		finally {
			endHibernate();
		}

		///////////////////////////////////////////////////////////////////////////////////
		// Mode: Stow Factors Mismatch
		startHibernateAtYard1111();
		UnitFacilityVisit ufv11 = UnitFacilityVisit.hydrate(ufv1Gkey);
		// Only the first visit changes, so the factors now differ, "EFGH" against "ABCD".
		ufv11.setUfvStowFactor(MIS_MATCHED_STOW);
		endHibernate();

		// Verify that validation fails with two UFVs with mis-matching stowage factors.
		//
		// If no BizViolation is thrown in this block, the fail method is called.
		try {
			startHibernateAtYard1111();
			UnitFacilityVisit ufv12 = UnitFacilityVisit.hydrate(ufv1Gkey);
			UnitFacilityVisit ufv21 = UnitFacilityVisit.hydrate(ufv2Gkey);
			final HcTbdUnitManager hcTbdUnitManager = (HcTbdUnitManager) Roastery.getBean("HcTbdUnitManager");
			hcTbdUnitManager.validateUfvSwappableForVesselLoad(ufv12, ufv21);
			fail("Expected to receive a BizViolation when validateUfvSwappableForVesselLoad is invoked with two UFVs with mismatched Stow Factors.");
		}
		catch (BizViolation bv) {
			// The mismatch must be reported with exactly this message key.
			assertEquals(InventoryPropertyKeys.STOW_FACTOR_MISMATCH_IN_SWAP_CHECK, bv.getMessageKey());
		}
		finally {
			endHibernate();
		}
	}
}
