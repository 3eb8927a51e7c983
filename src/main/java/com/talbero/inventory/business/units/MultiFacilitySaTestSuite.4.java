package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

/**
 * Tests how unit facility visits for one container behave across yards 1111 and 1121. Each test
 * purges its equipment first so reruns start from the same state.
 */
public class MultiFacilitySaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Does the following:
	 * 1) creating a truck visit on yard 1121
	 * 2) creating an incoming unit for the truck visit in yard 1121
	 * 3) creating another truck visit on yard 1111
	 * 4) creating another incoming unit on the same container id as the unit in step 2) in yard 1111 and making it active
	 * 5) switch to yard 1121
	 * 6) receive the original unit in step 2) in yard 1121 and move it to a yard position
	 *    expect the advised unit to be demoted if any
	 */
	public void testUfvDemotionLogic() {

		final String ctr1 = "RMKU8887776";
		final String trkId1 = "BOKE1";
		final String trkId2 = "BOKE2";
		final String linePopeye = "POPEYE";

		// Purged in its own transaction so units from earlier runs don't feed the find-or-create
		// calls below.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctr1);
			}
		});

		//creating a truck visit on yard 1121
		startHibernateAtYard1121();

		//creating the carrier
		LineOperator.findOrCreateLineOperator(linePopeye);

		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId2);
		Container ctr = findOrCreateTestCtr(ctr1, "4200");
		try {
			UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility, truckVisit, ctr);
			ufv.getUfvUnit();
		} catch (BizViolation bv) {
			failOnException("", bv);
			// Returning stops the test so later steps never run on setup that failed.
			return;
		}
		endHibernate();

		//creating a truck visit on yard 1111
		startHibernateAtYard1111();

		//creating the carrier
		LineOperator.findOrCreateLineOperator(linePopeye);

		Yard yard1 = ContextHelper.getThreadYard();
		Facility facility2 = yard1.getYrdFacility();
		CarrierVisit truckVisit1 = CarrierVisit.findOrCreateActiveTruckVisit(facility2, trkId1);
		// Same container id as step 2, so both incoming units share one container.
		Container ctr2 = findOrCreateTestCtr(ctr1, "4200");
		try {
			UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility2, truckVisit1, ctr2);
			// Making this second visit active leaves yard 1111 with an active visit for the same
			// container while yard 1121 still holds the advised visit from step 2. The receive at
			// yard 1121 below has to resolve that overlap.
			ufv.makeActive();
		} catch (BizViolation bv) {
			failOnException("", bv);
			return;
		}
		endHibernate();

		//switch to yard 1121
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					Yard yard = ContextHelper.getThreadYard();
					Facility facility = yard.getYrdFacility();

					UnitFacilityVisit ufv =
							reloadUfvById(ctr1);
					assertNotNull(ufv);
					Unit unit = ufv.getUfvUnit();

					// Uses trkId2 again, so findOrCreateActiveTruckVisit returns the visit made in
					// step 1 and the unit is received from the truck it was advised on.
					CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId2);
					//Create Truck Position
					arriveCarrierToFacility(truckVisit, null);

					LocPosition truckPos = LocPosition.createTruckPosition(
							truckVisit,
							"1",
							null);


					// Nothing is asserted after the receive and move. The test fails only if one
					// of them throws BizViolation.
					unit.receiveIntoFacility(facility, truckPos);

					LocPosition yardPos = LocPosition.createYardPosition(yard, "B221G.2", null,
							EquipBasicLengthEnum.BASIC20, false);
					unit.move(yardPos);
				} catch (BizViolation bv) {
					failOnException("failed to receive unit into the facility where unit was advised", bv);
				}
			}

		});

	}

	public void testCancelPreAdvUnitDrayOutAndBach() {
		final String ctrId = "TCPU1234568";
		final String cvId = "TCP01";
		final String chsId = "TCPCHS01";
		final String trkId1 = "TCPTRKC";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeCarrierVisit(cvId);
				// trkId1 matches the truck id used when receiving the container back, so this
				// purge also clears that visit from earlier runs.
				purgeCarrierVisit(trkId1);
			}
		});

		//Step 1\\
		//Create Unit on Yard 1111
		//Set OB Carrier, Category, Dray Status
		//DrayOut
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = null;
				try {
					ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.IMPORT);

					CarrierVisit obCv = createTestVesselVisit(cvId, "MAT");
					Routing routing = unit.getUnitRouting();
					routing.setRtgDeclaredCv(obCv);
					// The import category, declared outbound vessel and OFFSITE dray status are
					// all set before the dray out.
					unit.setUnitDrayStatus(DrayStatusEnum.OFFSITE);

					//Example Dray Out
					CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "TDOLN");
					//Create Truck Position
					LocPosition onTruck = LocPosition.createTruckPosition(
							truckVisit,
							"1",
							null);

					Chassis chs1 = findOrCreateTestChs(chsId);
					// The chassis is attached before the unit moves onto the truck, so it leaves
					// with the chassis.
					unit.attachCarriage(chs1);

					arriveCarrierToFacility(truckVisit, null);
					unit.move(onTruck);
					//VVD COMPLETE
					CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
					// The truck visit is pushed to COMPLETE before the DEPARTED transition carries
					// the units on board out of the facility. That departure produces the
					// completed visit checked in the next session.
					truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
					cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		//Cancel Truck Pre-Advise Dray Out
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				Facility fcy = ContextHelper.getThreadFacility();

				Unit unit = reloadUnitById(ctrId);
				// After the truck departs, the unit is expected to stay ACTIVE and to hold both a
				// completed visit and a live visit in this facility.
				UnitFacilityVisit ufvCompleted = unit.getUfvForFacilityCompletedOnly(fcy);
				UnitFacilityVisit ufvLive = unit.getUfvForFacilityLiveOnly(fcy);
				assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
				assertNotNull(ufvCompleted);
				assertNotNull(ufvLive);

				try {
					// Deleting the only live visit is expected to record UNIT_CANCEL_PREADVISE and
					// leave the unit DEPARTED, as asserted below.
					unit.deleteUfv(ufvLive);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
				assertEquals("UNIT should be DEPARTED", UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
				ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
				assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_CANCEL_PREADVISE,unit));
			}
		});

		//Receive BACH\\
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				try {
					Facility fcy = ContextHelper.getThreadFacility();
					Complex cpx = fcy.getFcyComplex();

					//Create Truck Visit
					CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(fcy, "TCPTRKC");
					//Create Truck Position
					arriveCarrierToFacility(truckVisit, null);

					LocPosition truckPos = LocPosition.createTruckPosition(
							truckVisit,
							"1",
							null);
					Container ctr = findOrCreateTestCtr(ctrId, "2200");
					Unit newUnit = findOrCreateIncomingRoadUnit(truckVisit, ctr);
					newUnit.receiveIntoFacility(fcy, truckPos);

					// Flush so the newly received unit is written before the finder query counts
					// units for the container.
					flushHibernate();

					//Expecting two units using the same container
					assertEquals(2, getFndr().findAllUnitsUsingEq(cpx, Container.findContainer(ctrId)).size());
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
	}

	public void testTransshipUpdateRoutingPriorToDischarge() {
		final String ctrId = "BBCU1859201";
		final String vvId1 = "CV801";
		final String vvId2 = "CV812";
		final String eqTypeId = "2200";
		final String lineId = "MAT";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		// A one-element array, so the key can be filled in after declaration while the reference
		// stays effectively final. It is also the key list handed to the CrudOperation.
		Serializable[] ufvGkey = {null};
		String stowPos = "123456";
		// Keys carry the visits across sessions. Each entity is reloaded by key once endHibernate
		// has closed the session that created it.
		Serializable ibCvGkey;
		Serializable obCvGkey;

		//Creating inbound vessel CV801
		startHibernateAtYard1111();

		//creating equipment type.
		EquipType.findOrCreateEquipType(eqTypeId);
		String currentPort = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();

		//creating inbound vessel CV801 with vesselVisit and lines "MAT"
		CarrierVisit ibCv = createTestVesselVisit(vvId1, lineId);
		ibCvGkey = ibCv.getCvGkey();
		//change the vessel visit phase to INBOUND
		ibCv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

		//uploading stowplan
		FieldChanges changes = getVesselStowplanFieldChanges(ibCv, ctrId, lineId, stowPos, "HJH", currentPort);
		// The session is closed before the stowplan request, which runs as its own business
		// request.
		endHibernate();

		BizResponse res = stowPlanContainer(changes);
		assertTrueResponseSuccess(res);

		startHibernateAtYard1111();
		ibCv = reloadCv(ibCvGkey);
		assertNotNull(ibCv);

		//change the vessel visit phase to ARRIVED
		ibCv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

		//This action will create an ufv record.
		Container ctr = Container.findContainer(ctrId);
		UnitFacilityVisit activeUfv = getFndr().findUfvByIbCarrier(ContextHelper.getThreadFacility(), ctr, ibCv, false);
		assertNotNull(activeUfv);
		ufvGkey[0] = activeUfv.getUfvGkey();
		endHibernate();

		//creating another routing point to be used to update the routing
		startHibernateAtYard1111();

		RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
		endHibernate();

		//creating an outbound vessel CV812
		startHibernateAtYard1121();

		// The outbound vessel belongs to yard 1121, so routing the unit onto it should advise a
		// new visit in that facility.
		CarrierVisit obCv = createTestVesselVisit(vvId2, lineId);
		obCvGkey = obCv.getCvGkey();
		endHibernate();

		//update routing with current facility and next pod as a transshipment
		BizResponse response;
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		changes = new FieldChanges();
		// In this test the routing is updated before discharge, and only the intended outbound
		// carrier is set.
		changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obCvGkey);
		changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
		changes.setFieldChange(UnitField.UFV_CATEGORY, UnitCategoryEnum.TRANSSHIP);
		changes.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);

		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
		request.addCrudOperation(crud);

		response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
		assertTrueResponseSuccess(response);

		//Discharge From Vessel
		FieldChanges dischChanges = new FieldChanges();
		// The discharge identifies the unit by container digits and inbound vessel details key,
		// not by the visit key.
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, ibCv.getCvCvd().getCvdGkey());
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId);
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "DC");
		BizRequest dischRequest = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crudOperation = new CrudOperation(null, 1, "Unit", dischChanges, null);
		dischRequest.addCrudOperation(crudOperation);
		BizResponse dischResponse = CrudDelegate.executeBizRequest(dischRequest, "invDischargeFromVessel");

		assertTrueResponseSuccess(dischResponse);

		//switch to Yard 1121 to check the unit is advised
		startHibernateAtYard1121();
		UnitFacilityVisit newUfv = reloadUfvById(ctrId);
		assertNotNull("New Ufv is not created in the next facility!", newUfv);
		assertEquals("The ufv is not in advised state!", UnitVisitStateEnum.ADVISED, newUfv.getUfvVisitState());
		assertEquals("The carrier outbound does not match!", obCv, newUfv.getUfvActualObCv());
		endHibernate();

	}


	public void testTransshipUpdateRoutingAfterDischarge() {
		final String ctrId = "BBBB1859211";
		final String vvId1 = "BVB856";
		final String vvId2 = "BVB867";
		final String eqTypeId = "2200";
		final String lineId = "MAT";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		Serializable[] ufvGkey = {null};
		String stowPos = "123456";
		Serializable ibCvGkey;
		Serializable obCvGkey;

		//Creating inbound vessel BVB856
		startHibernateAtYard1111();

		//creating equipment type.
		EquipType.findOrCreateEquipType(eqTypeId);
		String currentPort = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();

		//creating inbound vessel BVB856 with vesselVisit and lines "MAT"
		CarrierVisit ibCv = createTestVesselVisit(vvId1, lineId);
		ibCvGkey = ibCv.getCvGkey();
		//change the vessel visit phase to INBOUND
		ibCv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

		//uploading stowplan
		FieldChanges changes = getVesselStowplanFieldChanges(ibCv, ctrId, lineId, stowPos, "HJH", currentPort);
		endHibernate();

		BizResponse res = stowPlanContainer(changes);
		assertTrueResponseSuccess(res);

		startHibernateAtYard1111();
		ibCv = reloadCv(ibCvGkey);
		assertNotNull(ibCv);

		//change the vessel visit phase to ARRIVED
		ibCv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

		//This action will create an ufv record.
		Container ctr = Container.findContainer(ctrId);
		UnitFacilityVisit activeUfv = getFndr().findUfvByIbCarrier(ContextHelper.getThreadFacility(), ctr, ibCv, false);
		assertNotNull(activeUfv);
		ufvGkey[0] = activeUfv.getUfvGkey();
		endHibernate();

		//getting another routing point to be used to update the routing
		startHibernateAtYard1111();

		RoutingPoint pod1 = getRoutingPoint3();
		endHibernate();

		//creating an outbound vessel BVB867
		startHibernateAtYard1121();

		CarrierVisit obCv = createTestVesselVisit(vvId2, lineId);
		obCvGkey = obCv.getCvGkey();
		endHibernate();

		//update freight kind and category to transshipment
		BizResponse response;
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		changes = new FieldChanges();
		changes.setFieldChange(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.FCL);
		// Before discharge only freight kind and category change. The outbound carrier, POD and
		// dray status are set after discharge.
		changes.setFieldChange(UnitField.UFV_CATEGORY, UnitCategoryEnum.TRANSSHIP);

		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
		request.addCrudOperation(crud);
		response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
		assertTrueResponseSuccess(response);

		//Discharge From Vessel
		FieldChanges dischChanges = new FieldChanges();
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, ibCv.getCvCvd().getCvdGkey());
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId);
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "DC");
		BizRequest dischRequest = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crudOperation = new CrudOperation(null, 1, "Unit", dischChanges, null);
		dischRequest.addCrudOperation(crudOperation);
		BizResponse dischResponse = CrudDelegate.executeBizRequest(dischRequest, "invDischargeFromVessel");

		assertTrueResponseSuccess(dischResponse);

		//Update PoD and Next FACILITY

		BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges rtgChanges = new FieldChanges();
		rtgChanges.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obCvGkey);
		// Both intended and declared outbound carrier are set here. The update before discharge in
		// the other test sets only the intended one.
		rtgChanges.setFieldChange(UnitField.UFV_DECLARED_OB_CV, obCvGkey);
		rtgChanges.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
		rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);

		CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufvGkey);

		rtgUpdateRequest.addCrudOperation(crudOpr);
		BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");

		assertTrueResponseSuccess(rtgResponse);

		//sending an intra trucking unit to get out the facility
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				UnitFacilityVisit ufv =
						reloadUfv(ufvGkey[0]);

				assertNotNull(ufv);
				Unit unit = ufv.getUfvUnit();

				assertNotNull(unit);

				try {
					CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "INTRA123");
					//Create Truck Position
					LocPosition truckPos = LocPosition.createTruckPosition(
							truckVisit,
							"1",
							null);
					arriveCarrierToFacility(truckVisit, null);
					unit.move(truckPos);
					// The check in yard 1121 below runs only after the unit has left yard 1111 on
					// this intra-facility truck.
					ufv.deliverOutOfFacility();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

				assertEquals("Ufv is not departed from first facility!", UnitVisitStateEnum.DEPARTED, ufv.getUfvVisitState());
			}
		});

		//switch to Yard 1121 to check the unit is advised
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit newUfv = reloadUfvById(ctrId);
				assertNotNull("New Ufv is not created in the next facility!", newUfv);
				Unit unit = newUfv.getUfvUnit();

				assertEquals("The ufv is not in advised state!", UnitVisitStateEnum.ADVISED, newUfv.getUfvVisitState());
				// The vessel visit is looked up again by id in this session rather than reusing
				// the entity from the session that created it.
				CarrierVisit obCv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), vvId2);
				// The unit's active visit is expected to be the new advised visit in yard 1121,
				// routed to vvId2.
				assertEquals("The carrier outbound does not match!", obCv, unit.getUnitActiveUfv().getUfvIntendedObCv());
			}
		});

	}


}
