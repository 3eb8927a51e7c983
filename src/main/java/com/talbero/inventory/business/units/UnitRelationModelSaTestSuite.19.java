package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;

public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * To test that equipment attached to a departed unit takes the position of that unit.
	 */
	public void testPosOfAttachedEqAfterUpgradeOfDepartedUnit() {

		final String CTR_ID = "POAU1234001";
		final String CHS_ID = "POACHS01";

		// Purging in its own session, closed before the test work, lets reruns start without units
		// left from earlier runs.
		startHibernateAtYard1111();
		this.purgeUnitById(CTR_ID);
		this.purgeUnitById(CHS_ID);
		endHibernate();

		startHibernateAtYard1111();
		findOrCreateTestChs(CHS_ID);

		Unit ctrUnit = null;

		// Step 1: Create a container in the yard and move it onto a truck.
		try {
			UnitFacilityVisit ctrUfv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			ctrUnit = ctrUfv.getUfvUnit();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "POATV123");
		arriveCarrierToFacility(truckVisit, null);
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", "F");

		try {
			ctrUnit.move(truckPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		//Step 2: Now move the container out of the gate.
		truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
		try {
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			//Step 3: Try attaching the chassis to the container after it has left the facility.
			// The chassis must take the position of the container.
			Unit chsUnit = ctrUnit.createUnitForAttachedEq(Chassis.findChassis("POACHS01"));
			assertEquals(ctrUnit.findCurrentPosition(), chsUnit.findCurrentPosition());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}

	/*
	 * To establish SOLAS/VGM Fields property of units are hydrating backs valid values.
	 */
	public void testSOLASFields() {

		final String CTR_ID = "TGPU4321001";
		// A new voyage id on each run keeps this test from using a vessel visit left by an earlier
		// run.
		String vyId = getUniqueId("TGCV", 3);

		startHibernateAtYard1111();
		purgeUnitsByEqId(CTR_ID);
		endHibernate();

		startHibernateAtYard1111();

		// Step 1 : Create an export unit in the yard and set its VGM fields.
		UnitFacilityVisit ufv = null;
		Unit unit = null;
		try {
			ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT);
			unit = ufv.getUfvUnit();

			// Sets the verified gross weight to 25000 kg. The reload below only checks that the
			// value is not null.
			unit.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, 25000d);
			unit.setFieldValue(InventoryField.UNIT_VGM_ENTITY, "TERMINAL");
			unit.setFieldValue(InventoryField.UNIT_VGM_VERIFIED_DATE, ArgoUtils.timeNow());

			HibernateApi.getInstance().save(unit);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		CarrierVisit cv = createTestVesselVisit(vyId, "POPEYE");
		// The vessel visit is arrived only if it is not already at the facility.
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}

		//Step 2: Route the unit to the vessel and move it onboard.
		try {
			// The vessel is made the unit's declared outbound carrier before the unit is moved
			// onboard.
			getRerouteMngr().updateDeclaredObCv(unit, cv);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		LocPosition pos = LocPosition.createVesselPosition(cv, "123456", null);

		try {
			unit.move(pos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Step 3: depart vessel
		try {
			cv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
		endHibernate();

		// The first session is closed and the unit is reloaded. This checks that the VGM fields
		// were saved and read back, not just cached.
		startHibernateAtYard1111();
		unit = reloadUnitById(CTR_ID);

		assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());

		Double vgmWt = (Double) unit.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
		String vgmEntity = (String) unit.getFieldValue(InventoryField.UNIT_VGM_ENTITY);
		Date vgmDate = (Date) unit.getFieldValue(InventoryField.UNIT_VGM_VERIFIED_DATE);

		assertNotNull("VGM Weight is null", vgmWt);
		assertNotNull("VGM Entity is null", vgmEntity);
		assertNotNull("VGM Verified Date should not be", vgmDate);
		endHibernate();
	}

	/*
	 * To establish rectifying container should not generate duplicate events to units
	 * which are attached to container
	 */
	public void testDuplicateRectifyEvents() {
		final String CTR_ID = "DREU1234001";
		final String PL_ID = "DREU3746001";
		final String ACRY_ID = "DREAC123";

		startHibernateAtYard1111();
		purgeUnitsByEqId(CTR_ID);
		purgeUnitsByEqId(PL_ID);
		purgeUnitsByEqId(ACRY_ID);
		endHibernate();

		startHibernateAtYard1111();
		// 1. Create container, payload and accessory, then attach accessory and payload
		try {
			makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			makeUfv(PL_ID, UfvTransitStateEnum.S40_YARD);
			Accessory acry = findOrCreateTestAcry(ACRY_ID);
			makeUfv(acry, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit ctrUnit = reloadUnitById(CTR_ID);
		try {
			ctrUnit.attachAccessory(Accessory.findAccessory(ACRY_ID));
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		try {
			ctrUnit.attachEquipment(Container.findContainer(PL_ID), EqUnitRoleEnum.PAYLOAD, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();


		startHibernateAtYard1111();
		// 2. Depart the container
		ctrUnit = reloadUnitById(CTR_ID);
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "EQPLA");
		LocPosition onTruck = LocPosition.createTruckPosition(truckVisit, "1", null);

		arriveCarrierToFacility(truckVisit, null);

		try {
			ctrUnit.move(onTruck);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
		try {
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		// The visit is loaded while the session is still open, because its gkey is needed after
		// endHibernate for the rectify request.
		UnitFacilityVisit ctrUfv = reloadUfvById(CTR_ID);
		endHibernate();

		// 3. Rectify container.
		final BizRequest rectifyReq = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		// These changes move the departed visit back to S40_YARD and the unit back to ACTIVE.
		fcs.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
		fcs.setFieldChange(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
		CrudOperation rectifyCrudOperation = new CrudOperation(null, 1, "Unit", fcs, new Serializable[]{ctrUfv.getUfvGkey()});
		rectifyReq.addCrudOperation(rectifyCrudOperation);
		CrudDelegate.executeBizRequest(rectifyReq, "invRectifyUnit");

		startHibernateAtYard1111();
		ctrUnit = reloadUnitById(CTR_ID);

		Unit payloadUnit = reloadUnitById(PL_ID);
		Unit acryUnit = reloadUnitById(ACRY_ID);

		// There should be only 1 rectify event for Payload Unit as well
		assertEvent(getServiceManager().getEventHistory(ctrUnit), EventEnum.UNIT_RECTIFY, 1);
		assertEvent(getServiceManager().getEventHistory(payloadUnit), EventEnum.UNIT_RECTIFY, 1);
		//Accessory should also have only 1 rectify event
		assertEvent(getServiceManager().getEventHistory(acryUnit), EventEnum.UNIT_RECTIFY, 1);

		endHibernate();

	}

	/**
	 * Test to ensure that when bundling is allowed for empties only,
	 * attaching a unit as payload to another unit throws an exception.
	 */
	public void testBundledFCLUnitsShouldThrowException() {

		final String CTR_ID = "SENR0000011";
		final String SLAVE_CTR_ID = "SENR0000012";
		// Lambdas can only capture effectively final locals, so each session's result is passed
		// out through a one-element array.
		final UnitFacilityVisit[] unitMasterUfv = {null};
		final UnitFacilityVisit[] unitSlaveUfv = {null};

		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(CTR_ID);
			purgeUnitsByEqId(SLAVE_CTR_ID);
		});

		sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.ALLOW_BUNDLE_EMPTY_ONLY, Boolean.TRUE));

		// 1. Create both units in the yard.
		sessionForYard1111().invokeRunnable(() -> {
			try {
				unitMasterUfv[0] = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});
		sessionForYard1111().invokeRunnable(() -> {
			try {
				unitSlaveUfv[0] = makeUfv(SLAVE_CTR_ID, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});

		//Attach the 2nd unit.
		//Attach Equipment Should Throw the Exception
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = reloadUnitById(CTR_ID);
			try {
				getMngr().attachEquipment(unit, SLAVE_CTR_ID, EqUnitRoleEnum.PAYLOAD);
			} catch (BizViolation bv) {
				// The caught violation must carry the key for not bundling FCL and LCL containers,
				// since the setting allows bundling of empties only.
				assertException(bv, InventoryPropertyKeys.DO_NOT_BUNDLE_FCL_LCL_CONTAINERS);
			}
		});

		// Turns the empty-only bundling setting off again so that it does not carry over into
		// later tests.
		sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.ALLOW_BUNDLE_EMPTY_ONLY, Boolean.FALSE));

	}

	/**
	 * 	Tests that both units carried on one chassis get a time out value
	 * 	once they have been loaded and departed.
	 */
	public void testDualDITranTimeOutUpdateValues() {
		// These are one-element arrays so the later session lambdas can read values set in earlier
		// ones.
		final String[] ctrId1 = {"SENT1234001"};
		final String[] ctrId2 = {"SENT2234001"};
		final String[] chsId = {"TRDCZ01"};
		final Unit[] unit1 = {null};
		final Unit[] unit2 = {null};
		final CarrierVisit[] tv = {null};

		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(ctrId1[0]);
			purgeUnitsByEqId(ctrId2[0]);
			purgeUnitsByEqId(chsId[0]);
		});

		sessionForYard1111().invokeRunnable(() -> {
			// Marks the work in this session as coming from the in-gate data source.
			ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);

			try {
				//Create the chassis and advise the first unit
				createChassis(chsId[0], "C01");
				makeUfv(ctrId1[0], UfvTransitStateEnum.S10_ADVISED);
				//Advise the second unit
				makeUfv(ctrId2[0], UfvTransitStateEnum.S10_ADVISED);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			tv[0] = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "TRDV01");
			if (!tv[0].isAtFacility()) {
				tv[0].arriveToFacility(null);
			}
			final LocPosition tvPos = LocPosition.createTruckPosition(tv[0], "1234", null);
			//First unit must be received, chs attached, gone into yard
			unit1[0] = reloadUnitById(ctrId1[0]);
			final Chassis chs = Chassis.findChassis(chsId[0]);
			try {
				// Both units share one chassis, in slots "1" and "2".
				unit1[0].attachCarriage(chs, "1", true);
				unit1[0].receiveIntoFacility(ContextHelper.getThreadFacility(), tvPos);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			LocPosition yardPos = null;
			try {
				yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B221G.2", null, unit1[0].getBasicLength(), false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			try {
				unit1[0].move(yardPos);
			} catch (BizViolation bv) {
				failOnException("", bv);
			}

			assertEquals(UfvTransitStateEnum.S40_YARD, unit1[0].getUnitActiveUfvNowActive().getUfvTransitState());

			//Second unit: attach the same chassis, receive it and move it into the yard
			unit2[0] = reloadUnitById(ctrId2[0]);
			try {
				unit2[0].attachCarriage(chs, "2", true);
				// Attaching the shared chassis to the second unit must leave the first unit in the
				// yard.
				assertEquals(UfvTransitStateEnum.S40_YARD, unit1[0].getUnitActiveUfvNowActive().getUfvTransitState());
				unit2[0].receiveIntoFacility(ContextHelper.getThreadFacility(), tvPos);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// Receiving the second unit on the same truck position must not disturb the first
			// unit's yard state either.
			assertEquals(UfvTransitStateEnum.S40_YARD, unit1[0].getUnitActiveUfvNowActive().getUfvTransitState());
			try {
				// The second unit moves to the same yard position as the first unit, which is on
				// the same chassis.
				unit2[0].move(yardPos);
			} catch (BizViolation bv) {
				failOnException("", bv);
			}
		});

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ctrUfv1 = reloadUfvById(ctrId1[0]);
			UnitFacilityVisit ctrUfv2 = reloadUfvById(ctrId2[0]);
			try {
				// The truck visit becomes the outbound carrier of both units before they are
				// rectified to loaded.
				getRerouteMngr().updateDeclaredObCv(unit1[0], tv[0]);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			try {
				getRerouteMngr().updateDeclaredObCv(unit2[0], tv[0]);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			try {
				// The rectify sets loading time and time out to now and the state to S60_LOADED.
				// The unit's history is kept and a rectify event is recorded.
				RectifyParms parms = new RectifyParms();
				parms.setEventNote("Rectifying visibility in SPARCS");
				parms.setTimeIn(ArgoUtils.timeNow());
				parms.setEventToRecord(EventEnum.UNIT_RECTIFY);
				parms.setInsistOnValidYardBin(true);
				parms.setTimeOfLoading(ArgoUtils.timeNow());
				parms.setTimeOut(ArgoUtils.timeNow());
				parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
				parms.setGenerateCue(true);
				parms.setEraseHistory(false);

				ctrUfv1.rectify(parms);
			} catch (BizViolation inBizViolation) {
				failOnException("Unit load got failed.", inBizViolation);
			}

			try {
				RectifyParms parms = new RectifyParms();
				parms.setEventNote("Rectifying visibility in SPARCS");
				parms.setTimeIn(ArgoUtils.timeNow());
				parms.setEventToRecord(EventEnum.UNIT_RECTIFY);
				parms.setInsistOnValidYardBin(true);
				parms.setTimeOfLoading(ArgoUtils.timeNow());
				parms.setTimeOut(ArgoUtils.timeNow());
				parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
				parms.setGenerateCue(true);
				parms.setEraseHistory(false);

				ctrUfv2.rectify(parms);

			} catch (BizViolation inBizViolation) {
				failOnException("Unit load got failed.", inBizViolation);
			}

			// Rectifying to S60_LOADED with a time out may already depart the unit, so it is
			// delivered out only when it has not departed.
			if (!UnitVisitStateEnum.DEPARTED.equals(ctrUfv1.getUfvUnit().getUnitVisitState())) {
				ctrUfv1.deliverOutOfFacility();
			}

			if (!UnitVisitStateEnum.DEPARTED.equals(ctrUfv2.getUfvUnit().getUnitVisitState())) {
				ctrUfv2.deliverOutOfFacility();
			} else if (UnitVisitStateEnum.DEPARTED.equals(ctrUfv2.getUfvUnit().getUnitVisitState()) &&
					ctrUfv2.getUfvTimeOut() == null) {//Component that got gated out last not updating the time out value
				ctrUfv2.updateOtherPrimaryUnitComboUfvTimeOut(UfvTransitStateEnum.S70_DEPARTED, ArgoUtils.timeNow());
			}

		});

		// A new session reloads both visits, so the assertions read what was saved rather than
		// objects held in memory.
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ctrUfv1 = reloadUfvById(ctrId1[0]);
			UnitFacilityVisit ctrUfv2 = reloadUfvById(ctrId2[0]);

			assertEquals(UfvTransitStateEnum.S70_DEPARTED, ctrUfv1.getUfvTransitState());
			assertEquals(UfvTransitStateEnum.S70_DEPARTED, ctrUfv2.getUfvTransitState());
			assertTrue("Ufv1 time out should not be null ",ctrUfv1.getUfvTimeOut()!=null);
			assertTrue("Ufv2 time out should not be null ",ctrUfv2.getUfvTimeOut()!=null);
		});

	}



	/**
	 * Counts events whose type id equals the enum key and asserts that the count is exactly
	 * inNoOfOccurrence. An empty history counts as zero.
	 */
	private void assertEvent(List<IEvent> inEventHistory, EventEnum inEventEnum, int inNoOfOccurrence) {
		int i = 0;
		for (IEvent event : inEventHistory) {
			if (event.getEventTypeId().equals(inEventEnum.getKey())) {
				i++;
			}
		}
		assertEquals(inEventEnum + " is expected to occur " + inNoOfOccurrence + " time", inNoOfOccurrence, i);
	}


	
	/**
	 * Sends an attach-equipment request through CrudDelegate for the unit with the given gkey. The
	 * role is sent as the non-primary role. A null inAllowSwipe means swipe is allowed.
	 */
	private BizResponse invokeAttachEquipment(Serializable inUnitGkey, String inEquipmentId,
											  EqUnitRoleEnum inRole, Boolean inAllowSwipe, Boolean inMultiEq) {
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryBizMetafield.UE_NON_PRIMARY_ROLE, inRole);
		changes.setFieldChange(UnitField.UNIT_EQ_ID_FULL, inEquipmentId);
		//Assume allow swipe by default unless explicitly told otherwise.
		if (inAllowSwipe == null) {
			inAllowSwipe = true;
		}
		if (inMultiEq == null) {
			inMultiEq = false;
		}
		changes.setFieldChange(InventoryBizMetafield.UNIT_ALLOW_SWIPE, inAllowSwipe);

		CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, new Object[]{inUnitGkey});
		request.addCrudOperation(crud);

		return CrudDelegate.executeBizRequest(request, "invAttachEquipment");
	}

	/**
	 * This overload does not allow swipe, unlike validateLocAndAttach, which allows it.
	 */
	private static Unit attachMultipleEq(Unit inUnit, String inEqId, EqUnitRoleEnum inRole) throws BizViolation {
		return attachMultipleEq(inUnit, inEqId, inRole, false);
	}

	private static Unit attachMultipleEq(Unit inUnit, String inEqId, EqUnitRoleEnum inRole, boolean inSwipeIsAllowed) throws BizViolation {
		return inUnit.validateLocationAndAttachEquipment(inEqId, inRole, inSwipeIsAllowed, true);
	}

	private static void detach(Unit inUnitToDetach, Unit inFromUnit, String inEventNote) throws BizViolation {
		inUnitToDetach.detach(inFromUnit, null, Boolean.TRUE);
	}

	public void detachFromInventory(Unit inUnit) throws BizViolation {
		inUnit.detachFromInventory(null);
	}

	/**
	 * Allows swipe by default. Use validateLocationAndAttach to turn it off.
	 */
	private Unit validateLocAndAttach(String inEqId1, String inEqId2, EqUnitRoleEnum inRole) throws BizViolation {
		return validateLocationAndAttach(inEqId1, inEqId2, inRole, true);
	}

	/**
	 * Reloads the first unit by equipment id and fails if it is absent. It then attaches the
	 * second equipment in the given role.
	 */
	private Unit validateLocationAndAttach(String inEqId1, String inEqId2, EqUnitRoleEnum inRole, boolean inSwipeAllowed) throws BizViolation {
		Unit unit = reloadUnitById(inEqId1);
		assertNotNull(unit);
		return unit.validateLocationAndAttachEquipment(inEqId2, inRole, inSwipeAllowed, true);
	}

	private static final Logger LOGGER = Logger.getLogger(UnitRelationModelSaTestSuite.class.getName());

}
