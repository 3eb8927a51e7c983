package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.List;
import junit.framework.TestCase;

/**
 * Tests that moving units between facilities keeps their position, transit state and move history,
 * and that a unit's time in survives vessel phase changes.
 */
public class MultiFacilitySaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Builds a vessel visit whose itinerary calls at this facility's routing point between two
	 * other calls.
	 */
	private CarrierVisit createBargeVisit(String inCvId, String inVesName, String inLineId, String inIbVyg, String inObVyg) {
		Facility facility = ContextHelper.getThreadFacility();
		String currentPort =  facility.getFcyRoutingPoint().getPointId();
		String vesSrvc = inCvId;
		String vesId = inVesName;
		String vesName = inVesName;
		String vesClass = inVesName;
		String lloydsId = inVesName + "_L";
		// Keeps the Lloyds id to at most six characters, e.g. "BARGE1" gives "BARGE1_L", which is
		// cut to "BARGE1".
		if(lloydsId.length()>6) {
			lloydsId = lloydsId.substring(0, 6);
		}
		String callSign = inCvId+"_R";
		CarrierVisit cv = getVvFinder().createTestVesselVisit(facility, vesClass, vesSrvc, inLineId, inCvId,
				vesId, vesName, lloydsId, callSign, inIbVyg,
				inObVyg, null);

		cv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
		cv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort, "1", "L", new String[]{"NYC", "BOS"});
		cv.getCvCvd().getCvdItinerary().addCarrierCall("ADL", "1", "A", new String[]{"NYC", "BOS"});


		return cv;
	}

	/**
	 * Performs an inter-facility transfer of a yard unit from facility 111 to 113. Checks that the
	 * old visit departs via a truck slot and the new visit lands in the same yard slot.
	 */
	public void testInterFacilityMoveEvents() {
		final String inContainerId = "ARGOU82206";
		// One-element array so the gkey can be filled inside the session and passed as the key
		// list of the CRUD operation.
		final Long[] ufvGkey = new Long[1];
		Long facRelGkey;
		Serializable unitGkey = null;
		// Purges in its own transaction so a rerun starts with no unit for this container.
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						purgeUnitsByEqId(inContainerId);
					}
				}
		);

		setStorageCueCpx();
		startHibernateAtYard1111();

		String vesselVisitId = "IFTVV01";
		CarrierVisit ibCv = createTestVesselVisit(vesselVisitId, "MAT");

		UnitFacilityVisit ufv = null;
		Unit unit = null;
		ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
		try {
			EquipType.findOrCreateEquipType("4200");
			Container ctr = findOrCreateTestContainer(inContainerId, "4200");
			ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "1234", null);
			LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B123G.1", null,
					EquipBasicLengthEnum.BASIC40, false);
			assertNotNull(ufv);
			ufvGkey[0] = ufv.getUfvGkey();
			unit = ufv.getUfvUnit();
			unitGkey = unit.getUnitGkey();
			// Order matters: the visit arrives, the unit is received at its arrive position, then
			// it moves to the yard slot the new visit must inherit.
			ibCv.arriveToFacility(null);
			assertNotNull(unit);
			unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
			unit.move(yardPos);
		} catch(BizViolation inBizViolation) {
			failOnException("Unit Discharge Failed!", inBizViolation);
		}
		// The relay's gkey is the target value of TO_FACILITY in the request below.
		FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy113(), LocTypeEnum.YARD, 1L, 24L);
		facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
		facRelGkey = facRel.getFcyrelayGkey();
		// Category and freight kind are set so the move events checked at the end have values for
		// both.
		unit.setUnitCategory(UnitCategoryEnum.EXPORT);
		unit.setUnitFreightKind(FreightKindEnum.LCL);
		// Ends the session so the setup is persisted before the request opens its own.
		endHibernate();


		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);
		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", fcs, ufvGkey);
		request.addCrudOperation(crud);


		sleep(2);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
		assertTrueResponseSuccess(response);

		startHibernateAtCpx11();
		// Rehydrated by gkey because the entities loaded before endHibernate belong to the closed
		// session.
		unit = Unit.hydrate(unitGkey);

		UnitFacilityVisit departedUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		UnitFacilityVisit activeUfv = unit.getUnitActiveUfvNowActive();
		// The original visit must be departed and the unit must have a new active visit in the
		// yard of facility 113.
		assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(departedUfv.getUfvTransitState()));
		assertNotNull(activeUfv);
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(activeUfv.getUfvTransitState()));
		assertTrue(getFcy113().equals(activeUfv.getUfvFacility()));


		Facility thisFacility = activeUfv.getUfvFacility();
		// The departed visit's last slot must match the "OUT" slot of the active "IFT" truck visit
		// at the destination.
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(thisFacility, "IFT");
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "OUT", null);
		LocPosition departedUfvPosition = departedUfv.getUfvLastKnownPosition();
		assertNotNull(departedUfvPosition);
		assertNotNull(departedUfvPosition.getPosSlot());
		assertEquals(truckPos.getPosSlot(), departedUfvPosition.getPosSlot());


		LocPosition activeUfvPosition = activeUfv.getUfvLastKnownPosition();
		assertNotNull(activeUfvPosition);
		assertEquals(getYrd1131(), activeUfvPosition.resolveYard());
		// The slot name carries over unchanged to yard 1131.
		assertEquals("B123G.1", activeUfvPosition.getPosSlot());

		List<MoveEvent> moveEvents1 = MoveEvent.getMoveHistory(ufv);
		List<MoveEvent> moveEvents2 = MoveEvent.getMoveHistory(activeUfv);
		assertNotNull("Move Event History is null for UFV1", moveEvents1);
		assertNotNull("Move Event History is null for UFV2", moveEvents2);
		final Serializable[] moveEventGkey = new Serializable[1];
		for(MoveEvent moveEvent : moveEvents1) {
			moveEventGkey[0] = moveEvent.getEvntGkey();
			assertNotNull("Move event is null", moveEvent);
			assertNotNull("Freight Kind is null", moveEvent.getMveFreightKind());
			assertNotNull("Freight Kind is null", moveEvent.getMveCategory());
		}

		for(MoveEvent moveEvent : moveEvents2) {
			assertNotNull("Move event is null", moveEvent);
			assertNotNull("Freight Kind is null", moveEvent.getMveFreightKind());
			assertNotNull("Freight Kind is null", moveEvent.getMveCategory());
		}

		endHibernate();
	}



	/**
	 * Discharges a through unit and loads it back onto the same vessel as a restow. Steps the
	 * vessel through Complete, Departed, Complete, Working and Departed again, checking the time
	 * in after each step.
	 */
	public void testVerifyUfvTimeInWhenPhaseChangeFromDepartedToComplete() {
		final String ctrId = "TTFV1234002";
		final String vvId = "TTFV02";
		// One-element arrays let the lambdas and callbacks set values that outlive each separate
		// transaction.
		final Unit[] unit = new Unit[1];
		final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
		final CarrierVisit[] ibCv = new CarrierVisit[1];
		final Long[] cvGkey = new Long[1];
		final Long[] ufvGkey = new Long[1];
		MessageCollector msgs;
		// Each purge runs in its own transaction; throwIfError fails the test on any error.
		sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(ctrId)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> purgeCarrierVisit(vvId)).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LineOperator.findOrCreateLineOperator("MAT");
			ibCv[0] = createTestVesselVisit(vvId, "MAT");
			cvGkey[0] = ibCv[0].getCvGkey();
			try {
				Container ctr = findOrCreateTestContainer(ctrId, "2200");
				ufv[0] = findOrCreateUfvIncomingByVessel(ctr, ibCv[0], "123456", null);
				assertNotNull(ufv[0]);
				ufvGkey[0] = ufv[0].getUfvGkey();
				LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B256G.1", null,
						EquipBasicLengthEnum.BASIC20, false);
				unit[0] = ufv[0].getUfvUnit();
				unit[0].updateCategory(UnitCategoryEnum.THROUGH);
				ibCv[0].arriveToFacility(null);
				unit[0].receiveIntoFacility(ContextHelper.getThreadFacility(), ufv[0].getUfvArrivePosition());
				unit[0].move(yardPos);
			} catch(BizViolation inBizViolation) {
				failOnException("Unit Discharge failed!", inBizViolation);
			}
			try {
				// A unit may have no routing yet, so one is created before the declared carrier is
				// set.
				Routing routing = unit[0].getUnitRouting();
				if(routing == null) {
					routing = new Routing();
				}
				routing.setRtgDeclaredCv(ibCv[0]);
				unit[0].updateUnitRouting(routing);
				// Outbound carrier equals inbound carrier, making the unit a restow on the same
				// vessel.
				ufv[0].updateObCv(ibCv[0]);
				ufv[0].updateUfvRestowType(RestowTypeEnum.RESTOW);
			} catch(Exception ex) {
				failOnException("Unit Routing Update Failed!", ex);
			}
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			UnitManager um = (UnitManager)Roastery.getBean("unitManager");
			UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
			CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
			try {
				// A BizViolation here is only printed, so the later assertions still run.
				um.loadUnitToOutboundVisit(unitFacilityVisit, carrierVisit, null, "123456", null, false);
			} catch(BizViolation inBizViolation) {
				inBizViolation.printStackTrace();
			}
		}).throwIfError();
		// The assertion runs inside the transaction; a failure comes back in the collector checked
		// below.
		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
						TestCase.assertNotNull("Ufv Time In is null after vessel phase change to Working",unitFacilityVisit.getUfvTimeIn());
					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						try{
							CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
							CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
							TestCase.assertNotNull(carrierVisit);
							// The visit is skipped to Complete before units onboard are moved to
							// Departed.
							carrierVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
							cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED,carrierVisit,null,false);

						}catch (BizViolation bv){
							// Rethrown unchecked so the violation reaches the message collector
							// instead of being lost.
							throw BizFailure.wrap(bv);
						}

					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
						TestCase.assertNotNull("Ufv Time In is null after vessel phase change to Departed",unitFacilityVisit.getUfvTimeIn());
					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						try{
							CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
							CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
							TestCase.assertNotNull(carrierVisit);
							cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.COMPLETE,carrierVisit,null,false);

						}catch (BizViolation bv){
							throw BizFailure.wrap(bv);
						}

					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
						TestCase.assertNotNull("Ufv Time In is null after vessel phase change to Complete",unitFacilityVisit.getUfvTimeIn());
					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
						// Sets the phase directly, without a transition, so the Departed step can
						// be repeated from Working.
						carrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
						TestCase.assertNotNull("Ufv Time In is null after vessel phase change to Working",unitFacilityVisit.getUfvTimeIn());
					}
				});
		assertTrueResponseSuccess(msgs);
		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						try{
							CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
							CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
							TestCase.assertNotNull(carrierVisit);
							carrierVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
							cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED,carrierVisit,null,false);

						}catch (BizViolation bv){
							throw BizFailure.wrap(bv);
						}

					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
						TestCase.assertNotNull("Ufv Time In is null after vessel phase change to Departed",unitFacilityVisit.getUfvTimeIn());
					}
				});
		// Time in must still be set after the second departure.
		assertTrueResponseSuccess(msgs);
	}
}
