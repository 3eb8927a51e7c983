package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;

import org.apache.log4j.Logger;

// Test cases that check how carrier visits are linked, ordered and propagated across
// barge visits and facilities, and how units and their facility visits follow those changes.
public class CarrierVisibilityInventorySaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityInventorySaTestSuite.class);

	public void testAddCarrierVisitAtFirst()
	{
		String ctr = ArgoTestUtil.getUniqueId("PADU");
		String ctr1 = ArgoTestUtil.getUniqueId("SRIU");

		String ctr2 = ArgoTestUtil.getUniqueId("HRIU");

		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtCpx11());


		String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		MessageCollector mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				// Clears any visit left with this id before the barge visits are created again
				// under it.
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		// One-element final arrays carry values out of the anonymous callbacks, which can only
		// capture effectively final locals.
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];

		final CarrierVisit[] cv = new CarrierVisit[1];
		mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{

				// The visits are created from last to first, because each later call takes the
				// gkey of the visit that follows it. The chain is 111 → 112 → 113.
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);

				vvGkeyFcy2[0] = createBargeVisit(vvGkeyFcy3[0], getFcy112(),getFcy113(), visit1, vesselId);

				vvGkeyFcy1[0] = createBargeVisit(vvGkeyFcy2[0], getFcy111(), getFcy112(), visit1, vesselId);

				cv[0] = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

			}
		});
		assertTrueResponseSuccess(mc);

		Serializable ufvGkey = createUnitInYard(sessionForYard1111(), ctr, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);


		Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);

		// ctr2 is placed onboard the 111 visit, so it already has a facility visit on the chain
		// before CS4 is added.
		createUnitOnboardViaStowplan(ctr2, vvGkeyFcy1[0], "4200");

		final CarrierVisit[] cv4 = new CarrierVisit[1];
		final Serializable[] vvGkeyFcy4 = new Serializable[1];

		mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);

				assertNotNull(ufv);

				cv[0] = CarrierVisit.hydrate(vvGkeyFcy1[0]);

				// The outbound carrier of both yard units is set to the 111 visit so that planLoad
				// against that visit can apply to them.
				ufv.updateObCv(cv[0]);
				ufv1.updateObCv(cv[0]);

				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);

				cv4[0] = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				cv4[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				// Puts the 114 visit in front of 111, making the chain 114 → 111 → 112 → 113.
				add(cv4[0], ShiftOrderEnum.BEFORE,cv[0]);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				// The visit is loaded again in this transaction instead of reusing the instance
				// from an earlier one, and its phase is set to INBOUND again after the add.
				cv4[0] = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				cv4[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});
		assertTrueResponseSuccess(mc);





		WorkInstruction[] wi = new WorkInstruction[1];
		// Plans are made from the facility 111 user context, moving units out of yard 1111 onto
		// the head of the original chain.
		mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = planLoad(getYrd1111(), ufvGkey, vvGkeyFcy1[0]);
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = planLoad(getYrd1111(), ufvGkey1, vvGkeyFcy1[0]);
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);

		validateLink(vvGkeyFcy1[0], vvGkeyFcy2[0]);
		validateLink(vvGkeyFcy2[0], vvGkeyFcy3[0]);
		// Confirms that the added visit is linked in front of 111 while the existing links stay as
		// they were.
		validateLink(vvGkeyFcy4[0], vvGkeyFcy1[0]);

		mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				cv[0] = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				cv4[0] = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				assertNotNull(cv4[0].getCvNextCv());
				assertEquals(cv[0], cv4[0].getCvNextCv());


				Unit unit = reloadUnitById(ctr2);
				// One facility visit per call on the chain 114, 111, 112 and 113 gives 4.
				assertUfvSize(unit, 4);
			}
		});
		assertTrueResponseSuccess(mc);
	}


	/**
	 * Create barge visits CS1 @111 and CS4 @114
	 * add barge CS4 before CS1
	 */

	public void testAddCarrierVisitAtFirst1()
	{
		String ctr = ArgoTestUtil.getUniqueId("PADU");
		String ctr1 = ArgoTestUtil.getUniqueId("SRIU");

		String ctr2 = ArgoTestUtil.getUniqueId("HRIU");


		String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		startHibernateAtCpx11();
		purgeCarrierVisit(visit1);
		endHibernate();

		//Create barge CS1 and CS4
		startHibernateAtYard1111();
		// CS1 and CS4 are created without links, so the only link in this test comes from the add
		// below.
		Long vvGkeyFcy1 = createBargeVisit(getFcy111(), visit1, vesselId);
		Long vvGkeyFcy4 = createBargeVisit(getFcy114(), visit1, vesselId);
		endHibernate();

		//yard 1111
		Serializable ufvGkey = createUnitInYard(sessionForYard1111(), ctr, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);
		Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);
		//cs1
		createUnitOnboardViaStowplan(ctr2, vvGkeyFcy1, "4200");


		startHibernateAtCpx11();
		final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		final UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);

		assertNotNull(ufv);

		final CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);


		ufv.updateObCv(cv);
		ufv1.updateObCv(cv);


		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		endHibernate();

		WorkInstruction[] wi = new WorkInstruction[1];

		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = planLoad(getYrd1111(), ufvGkey, vvGkeyFcy1);
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = planLoad(getYrd1111(), ufvGkey1, vvGkeyFcy1);
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);


		startHibernateAtFcy111();
		CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1);
		CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4);

		add(cv4, ShiftOrderEnum.BEFORE, cv1);
		endHibernate();


		startHibernateAtCpx11();
		cv1 = CarrierVisit.hydrate(vvGkeyFcy1);
		cv4 = CarrierVisit.hydrate(vvGkeyFcy4);

		assertNotNull(cv4.getCvNextCv());
		assertEquals(cv1, cv4.getCvNextCv());
		endHibernate();

		startHibernateAtYard1111();

		Unit unit = reloadUnitById(ctr2);
		// Only CS4 and CS1 are linked, so the onboard unit has 2 facility visits, against 4 in the
		// three-facility chain above.
		assertUfvSize(unit, 2);

		endHibernate();
	}


	/**
	 * Create barge visits CS1, CS2 and CS3 @111, @112 and @113, and a second visit CS4 @111
	 * chain CS1, CS2 and CS3, make CS4 inbound and add it after CS3
	 * check the visit and transit states of the unit visits on CS4
	 */
	public void testContainerVisitAndTransitStateForSecondCall()
	{

		String ctrOne = ArgoTestUtil.getUniqueId("PADU");
		String ctrTwo = ArgoTestUtil.getUniqueId("SRIU");


		String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
		String visit2 = ArgoTestUtil.getUniqueId("HRI", 5);

		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		startHibernateAtCpx11();
		purgeCarrierVisit(visit1);
		purgeCarrierVisit(visit2);
		endHibernate();

		//Create barge CS1, CS2, CS3 and CS4
		startHibernateAtCpx11();
		final Long vvGkeyFcy1 = createBargeVisit(getFcy111(), visit1, vesselId);
		final Long vvGkeyFcy2 = createBargeVisit(getFcy112(), visit1, vesselId);
		final Long vvGkeyFcy3 = createBargeVisit(getFcy113(), visit1, vesselId);

		// A second call at facility 111 under a different visit id, so the chain can reach 111
		// twice.
		Long vvGkeyFcy4 = createBargeVisit(getFcy111(), visit2, vesselId, "POPEYE", "002", "002");


		endHibernate();


		//each unit on ob @cs1
		Serializable ufvGkeyOne = createUnitOnboard(sessionForYard1111(), ctrOne, vvGkeyFcy1, "4200", "123X");
		Serializable ufvGkeyTwo = createUnitOnboard(sessionForYard1111(), ctrTwo, vvGkeyFcy1, "4200", "223X");

		startHibernateAtCpx11();
		CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1);
		CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
		// The chain here is built with add AFTER, not with links given at creation.
		add(cv2, ShiftOrderEnum.AFTER, cv1);
		endHibernate();

		startHibernateAtCpx11();
		cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
		CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
		add(cv3, ShiftOrderEnum.AFTER, cv2);
		endHibernate();


		startHibernateAtCpx11();
		Unit unitOne = reloadUnitById(ctrOne);
		Unit unitTwo = reloadUnitById(ctrTwo);
		UnitFacilityVisit ufvOne = UnitFacilityVisit.hydrate(ufvGkeyOne);
		UnitFacilityVisit ufvTwo = UnitFacilityVisit.hydrate(ufvGkeyTwo);

		//Now change visit phase of CV1
		cv1 = CarrierVisit.hydrate(vvGkeyFcy1);
		try
		{
			// Any BizViolation from the phase change is turned into a test failure rather than
			// propagated.
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv1, null, false);

		} catch (BizViolation inViolation)
		{
			failOnException("", inViolation);
		}
		endHibernate();

		startHibernateAtCpx11();
		ufvOne = UnitFacilityVisit.hydrate(ufvGkeyOne);
		assertNotNull(ufvOne);
		unitOne = reloadUnitById(ctrOne);
		// After CS1 goes inbound, each unit's active facility visit must still be the one it was
		// created with.
		assertEquals(ufvOne, unitOne.getUnitActiveUfv());

		ufvTwo = UnitFacilityVisit.hydrate(ufvGkeyTwo);
		unitTwo = reloadUnitById(ctrTwo);

		assertEquals(ufvTwo, unitTwo.getUnitActiveUfv());
		endHibernate();

		//Make CS4 inbound and put it after CS3
		startHibernateAtCpx11();
		CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4);
		try
		{
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv4, null, false);

		} catch (BizViolation inViolation)
		{
			failOnException("", inViolation);
		}

		endHibernate();

		startHibernateAtCpx11();
		cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
		cv4 = CarrierVisit.hydrate(vvGkeyFcy4);

		// The chain becomes 111 → 112 → 113 → 111 (second call), so units onboard CS1 should get
		// facility visits for CS4.
		add(cv4, ShiftOrderEnum.AFTER, cv3);


		endHibernate();

		startHibernateAtCpx11();
		final UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(ufvGkeyOne);
		final UnitFacilityVisit loadUfv2 = UnitFacilityVisit.hydrate(ufvGkeyTwo);
		// The CS4 instance from the previous session is used only for its gkey, and the visit is
		// loaded fresh here.
		cv4 = CarrierVisit.hydrate(cv4.getCvGkey());
		UnitFacilityVisit ufv1 = loadUfv1.getUfvFromUfvSet(cv4);
		UnitFacilityVisit ufv2 = loadUfv2.getUfvFromUfvSet(cv4);


		assertNotNull(ufv1);
		assertNotNull(ufv2);
		// Facility visits made on a downstream call must start as ADVISED and S20_INBOUND, not
		// copy the state of the unit's first visit.
		assertUfvVisitAndTransitStates(ufv1, ufv2);
		endHibernate();

		startHibernateAtYard1111();
		Unit unit = reloadUnitById(ctrTwo);
		// One facility visit per call: 111, 112, 113 and the second 111 call.
		assertUfvSize(unit, 4);


		unit = reloadUnitById(ctrOne);
		assertUfvSize(unit, 4);
		endHibernate();
	}




	/**
	 * Takes any number of facility visits. With none passed, nothing is checked.
	 */
	private static void assertUfvVisitAndTransitStates(UnitFacilityVisit... inUfvs)
	{

		for (UnitFacilityVisit ufv : inUfvs)
		{
			assertEquals(String.format("Ufv %s in wrong visit state for unit %s", ufv, ufv.getUfvUnit()), UnitVisitStateEnum.ADVISED, ufv.getUfvVisitState());
			assertEquals(String.format("Ufv %s in wrong transit state for unit %s", ufv, ufv.getUfvUnit()), UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());

		}
	}


	/**
	 * Testing the plan.
	 * when we plan from the FCY@1111 but the only link available for the barge are those of the FCY@111, FCY@112, FCY@113.
	 * Making sure we do the propagation of the task to the appropriate FCY as if the container was pulled from those facilities directly.
	 */
	public void testPlanItem()
	{
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);

		LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

		startHibernateAtCpx11();

		Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

		endHibernate();

		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);


		Serializable loadUfvGkey = createUnitInYard(sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);

		startHibernateAtCpx11();
		UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(loadUfv);
		// Before planning, the unit has no live facility visit at 112 or 113. These are the visits
		// the plan is expected to create.
		UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufv);
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufv);

		CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		loadUfv.updateObCv(cv);

		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		endHibernate();


		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
			planLoad(getYrd1111(), loadUfvGkey, vvGkeyFcy1);
		});
		assertTrueResponseSuccess(mc);

		startHibernateAtCpx11();
		loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(loadUfv);

		// The planned final position must name the barge visit the unit was planned to.
		String plannedPosition = (String)loadUfv.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
		assertNotNull(plannedPosition);
		assertTrue(plannedPosition.contains(bargeVisitId));

		// The load plan must exist only on the origin facility visit. The unit is not yet onboard.
		assertTrue(hasLoadPlan(cv, loadUfv));
		assertFalse(hasOnBoardItem(cv, loadUfv));

		// Propagation must create live facility visits at 112 and 113 without copying the load
		// plan or an onboard item for the 111 visit.
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(ufv);
		assertFalse(hasLoadPlan(cv, ufv));
		assertFalse(hasOnBoardItem(cv, ufv));

		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufv);
		assertFalse(hasLoadPlan(cv, ufv));
		assertFalse(hasOnBoardItem(cv, ufv));

		endHibernate();
	}

	/**
	 * Testing the delete plan.
	 * when we delete from the FCY@1111,  but the only link available for the barge are those of the FCY@111, FCY@112, FCY@113.
	 * Making sure we do the propagation of the task to the appropriate FCY as if the container was pulled from those facilities directly and the load plan deleted.
	 */
	public void testDeleteLoadPlan()
	{
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LDPU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("TT", 6);
		String bargeVesselId = ArgoTestUtil.getUniqueId("BT", 6);

		LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

		startHibernateAtYard1111();

		Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

		endHibernate();

		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);


		Serializable loadUfvGkey = createUnitInYard(sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);


		startHibernateAtCpx11();
		UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(loadUfv);
		UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufv);
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufv);

		CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		loadUfv.updateObCv(cv);

		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		endHibernate();

		WorkInstruction[] wi = new WorkInstruction[1];
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = planLoad(getYrd1111(), loadUfvGkey, vvGkeyFcy1);
		});
		assertTrueResponseSuccess(mc);


		startHibernateAtCpx11();
		loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(loadUfv);
		// The plan must have created live facility visits at 112 and 113 before the delete can be
		// checked.
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(ufv);
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufv);
		endHibernate();


		// Only the gkey is kept, and the work instruction is loaded again inside the delete
		// transaction.
		Serializable wiGkey = wi[0].getWiGkey();
		PersistenceTemplate ptCPX2 = new PersistenceTemplate(getTestUserContextAtCpx11());
		mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = WorkInstruction.hydrate(wiGkey);
			deletePlan(wi[0]);
		});

		startHibernateAtYard1111();
		loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(loadUfv);
		// Deleting the plan must remove the facility visits that were propagated to 112 and 113.
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufv);
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufv);

		endHibernate();

	}

}
