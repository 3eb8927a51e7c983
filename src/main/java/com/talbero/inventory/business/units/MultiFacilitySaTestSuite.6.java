package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("unchecked")
public class MultiFacilitySaTestSuite extends AbstractInventoryTestCase {

	/**
	 * 	Unit discharged into the yard with an outbound train visit, then moved by an inter facility transfer.
	 *	Checks the departed and active unit facility visits, their positions and facilities, and the IFT-OUT and IFT-IN events
	 */
	public void testInterfacilityTransferWithOutboundTrainVisit()
	{
		final String ctrId = "IFTU1234051";

		// One-element array so the gkey can be passed as the key list of the CRUD operation and
		// read back after the request.
		final Long ufvGkey[] = new Long[1];
		Serializable unitGkey = null;

		// Purge and start @ 1111
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				// Remove old units from DB
				purgeUnitsByEqId(ctrId);
			}
		});
		// The purge runs in its own committed callback so the setup below starts with no units for
		// this container id.
		startHibernateAtYard1111();

		String vvId = "TTFV01";
		String tvId = "TVFV01";


		CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");
		CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(getFcy113(), tvId);
		ArgoRailManager argoRailManager = (ArgoRailManager)Roastery.getBean("argoRailManager");
		final CarrierVisit trainVisit = argoRailManager.createOrUpdateTrainVisitDetails(getFcy113(), cv, ArgoUtils.timeNow());
		try
		{

			Container ctr = findOrCreateTestContainer(ctrId, "2200");
			UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);
			LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B123G.1", null, EquipBasicLengthEnum.BASIC20, false);

			assertNotNull(ufv);

			ufvGkey[0] = ufv.getUfvGkey();
			Unit unit = ufv.getUfvUnit();
			unitGkey = unit.getUnitGkey();
			ibCv.arriveToFacility(null);
			assertNotNull(unit);
			unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
			unit.move(yardPos);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			// The outbound carrier is a train at Fcy113. The UNIT_OUT_RAIL check at the end shows
			// the unit must move by the transfer, not by a rail departure.
			ufv.setUfvObCv(trainVisit.getCvGkey());
		}
		catch (BizViolation inBizViolation)
		{
			failOnException("Unit Discharge Failed!", inBizViolation);
		}

		// Create facility relay
		FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy113(), LocTypeEnum.TRAIN, 1l, 24l);

		// The relay is marked IFT-only, and its gkey is what the transfer request takes as the
		// destination.
		facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
		Long facRelGkey = facRel.getFcyrelayGkey();
		// Ends the session before the request, which runs under its own user context and must see
		// the unit and relay created above.
		endHibernate();


		// Transfer the unit to Fcy113 - do it via a request

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);


		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", fcs, ufvGkey);
		request.addCrudOperation(crud);
		// Performs the transfer through the same business request path the UI uses, with the relay
		// gkey as TO_FACILITY.
		BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
		assertTrueResponseSuccess(response);


		// at cpx - reload unit and check it's in yard at fcy_113
		startHibernateAtCpx11();
		Unit unit = Unit.hydrate(unitGkey);

		UnitFacilityVisit departedUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		UnitFacilityVisit activeUfv = unit.getUnitActiveUfvNowActive();
		assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(departedUfv.getUfvTransitState()));

		assertNotNull(activeUfv);
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(activeUfv.getUfvTransitState())); // in yard
		assertTrue(getFcy113().equals(activeUfv.getUfvFacility()));

		Facility thisFacility = activeUfv.getUfvFacility();
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(thisFacility, "IFT");
		// The expected departed position is built the same way: an active "IFT" truck visit at the
		// receiving facility, slot "OUT".
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "OUT", null);

		LocPosition departedUfvPosition = departedUfv.getUfvLastKnownPosition();
		assertNotNull(departedUfvPosition);
		assertNotNull(departedUfvPosition.getPosSlot());
		assertEquals(truckPos.getPosSlot(), departedUfvPosition.getPosSlot());

		LocPosition activeUfvPosition = activeUfv.getUfvLastKnownPosition();
		assertNotNull(activeUfvPosition);
		assertEquals(getYrd1131(), activeUfvPosition.resolveYard());
		// The yard slot is kept across the transfer, but it now resolves to Fcy113's yard.
		assertEquals("B123G.1", activeUfvPosition.getPosSlot());


		// Check that the IFT out and IFT in events were recorded, and no rail out event
		ServicesManager srvcMgr = (ServicesManager)Roastery.getBean("servicesManager");
		assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_IFT_OUT, unit));
		Event event1 = em().getMostRecentEventByType(
				EventType.resolveIEventType(EventEnum.UNIT_IFT_OUT), unit);
		assertNotNull(event1);
		String departedFacility = event1.getEventFacilityId();
		assertEquals(departedUfv.getUfvFacility().getFcyId(), departedFacility);

		assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_IFT_IN, unit));
		Event event2 = em().getMostRecentEventByType(
				EventType.resolveIEventType(EventEnum.UNIT_IFT_IN), unit);
		assertNotNull(event2);
		String activeFacility = event2.getEventFacilityId();
		assertEquals(activeUfv.getUfvFacility().getFcyId(), activeFacility);

		// The transfer must not be recorded as a rail departure, even though the outbound carrier
		// was a train.
		assertFalse(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_RAIL, unit));

		endHibernate();
	}

	public void testAdvisedUnitCreatedAtOutboundCvFacilityAfterGateOut()
	{
		final String crtId = "KIRU1120909";

		final String eqTypeId = "2000";
		String lineId = "KE8";
		String obVesselId = "NIKI1";

		// Gkeys of the container and of the advised unit's facility visit
		final Serializable[] ctrGkey = new Serializable[1];
		final Serializable[] ufv1Gkey = new Serializable[1];
		// Gkeys are carried across sessions because each endHibernate closes the one that loaded
		// the entities.
		Serializable cvGkey = null;
		Serializable unitGkey = null;
		RoutingPoint routingFcy1 = null;
		RoutingPoint routingFcy2 = null;
		RoutingPoint routingFcy3 = null;

		try
		{
			// 1. Setup
			// Get the routing point of the three facilities
			startHibernateAtCpx11();
			purgeUnitsByEqId(crtId);
			endHibernate();
			
			startHibernateAtFcy111();
			Facility fcy1 = ContextHelper.getThreadFacility();
			routingFcy1 = fcy1.getFcyRoutingPoint();
			endHibernate();

			startHibernateAtFcy112();
			// set the routing point to that of fcy 111
			Facility fcy2 = ContextHelper.getThreadFacility();
			routingFcy2 = fcy2.getFcyRoutingPoint();
			// Fcy112 and Fcy113 get Fcy111's routing point. The originals are saved first so the
			// finally block can restore them.
			fcy2.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy1.getPointGkey());
			endHibernate();

			startHibernateAtFcy113();
			Facility fcy3 = ContextHelper.getThreadFacility();
			routingFcy3 = fcy3.getFcyRoutingPoint();
			fcy3.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy1.getPointGkey());
			endHibernate();

			// 2. Create an outbound CV at Fcy3.
			startHibernateAtFcy113();
			CarrierVisit cv = createTestVesselVisit(obVesselId, lineId);
			assertNotNull("CarrierVisit not found", cv);
			cvGkey = cv.getCvGkey();
			endHibernate();

			// 3. At Fcy1, create an advised unit on the generic truck visit
			startHibernateAtFcy111();
			LineOperator.findOrCreateLineOperator(lineId);
			EquipType.findOrCreateEquipType(eqTypeId);
			Container ctr = findOrCreateTestCtr(crtId, eqTypeId, lineId);
			assertNotNull("Container not found", ctr);
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			Unit preUnit = findOrCreateIncomingRoadUnit(someTruck, ctr);
			assertNotNull("Unit not found", preUnit);
			unitGkey = preUnit.getPrimaryKey();
			
			RoutingPoint pol = RoutingPoint.findRoutingPoint("OAK");
			preUnit.getUnitRouting().setRtgPOL(pol);
			
			preUnit.updateCategory(UnitCategoryEnum.EXPORT);
			// Advised at Fcy111 but bound to the outbound vessel visit created at Fcy113.
			UnitFacilityVisit ufv = preUnit.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createLocPosition(someTruck, null, null), cv);
			assertNotNull("Unit Facility Visit not found", ufv);
			ufv1Gkey[0] = ufv.getUfvGkey();
			Equipment eq = preUnit.getPrimaryEq();
			assertNotNull(eq);
			ctrGkey[0] = eq.getEqGkey();
			endHibernate();

			// 4. The unit arrives at Fcy1 by truck and is moved to the yard
			startHibernateAtYard1111();
			ctr = (Container)HibernateApi.getInstance().load(Container.class, ctrGkey[0]);
			assertNotNull("Container not found", ctr);
			
			CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "KEP1");
			assertNotNull("CarrierVisit not found", truckVisit);

			arriveCarrierToFacility(truckVisit, null);
			UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
			assertNotNull("UnitFacilityVisit not found", ufv1);
			// Looking up the incoming road unit for the real truck must return the advised unit,
			// not create a second one.
			Unit unit = findOrCreateIncomingRoadUnit(truckVisit, ctr);
			assertNotNull(unit);
			// The same unit must come back through the reloaded facility visit.
			assertEquals("Should be same Unit", unit, ufv1.getUfvUnit());
			LocPosition truckPosition = LocPosition.createTruckPosition(truckVisit,"1", null);
			unit.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPosition);

			LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B256G.1", null, EquipBasicLengthEnum.BASIC20, false);
			unit.move(yardPos);
			endHibernate();

			// 5. At Fcy1, the user uses rectify to change the ufvTransitState of the advised unit to yard and attach it to the outbound CV.
			startHibernateAtFcy111();

			ufv1 = reloadUfv(ufv1Gkey[0]);
			assertNotNull(ufv1);
			unit = ufv1.getUfvUnit();
			unit.getUnitRouting().setRtgDeclaredCv(cv);
			RectifyParms parms = new RectifyParms();
			parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
			parms.setObCv(cv);
			parms.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
			// Rectify forces the advised visit into the yard, makes it active and attaches the
			// outbound vessel visit, without a real gate-in through this visit.
			ufv1.rectify(parms);
			endHibernate();
			
			// 6. The user at Fcy1 sets the dray status of the unit to transfer.
 			BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtFcy111());
			FieldChanges rtgChanges = new FieldChanges();
			// Setting the dray status to TRANSFER on the Fcy111 visit makes the later truck
			// departure a move toward the outbound carrier's facility.
			rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);
			CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufv1Gkey);
			rtgUpdateRequest.addCrudOperation(crudOpr);
			// Runs outside any open session, like the transfer request in the first test.
			BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");
			assertTrueResponseSuccess(rtgResponse);
			
			// 7. Reload the advised unit at Fcy1
			startHibernateAtFcy111();
			ufv = reloadUfv(ufv1Gkey[0]);
			assertNotNull(ufv);
			Facility facility1 = ufv.getUfvFacility();
			unit = ufv.getUfvUnit();

			// 8. Check the facility of the UFV.
			assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);

			// 9. Truck comes in to be loaded. Unit is moved onto the truck.
			truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "KEP2");
			// The truck visit is put into INBOUND before it arrives, so the arrival and the load
			// onto the truck apply to a visit in that phase.
			truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			arriveCarrierToFacility(truckVisit, null);
			LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
			unit.move(truckPos);
		
			// 10. Manually set the truck visit to done
			truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			
			// 11. Set the truck visit to departed.
			CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
			// Departing the truck also moves the units on board. This is the gate-out that should
			// create the visit at the outbound carrier's facility.
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
			
			endHibernate();
			
			
			// 12. Start at cpx and load the unit.
			startHibernateAtCpx11();
			// Loaded at complex scope so the visits at every facility are in the set.
			Unit unitStatus = (Unit)HibernateApi.getInstance().load(Unit.class, unitGkey);

			// 13. Check that the unit has two UFVs.
			Set ufvSet = unitStatus.getUnitUfvSet();
			assertNotNull(ufvSet);
			// Exactly two: the departed Fcy111 visit and the new one at Fcy113, with no extra
			// visit at Fcy112.
			assertEquals("Ufv size is not 2", 2, ufvSet.size());


			boolean fcy111 = false;
			boolean fcy113 = false;

			// 14. Check that there is a UFV at fcy111 and one at fcy113.
			Iterator iterator = ufvSet.iterator();
			while (iterator.hasNext())
			{
				UnitFacilityVisit ufvForFacility = (UnitFacilityVisit)iterator.next();
				if (getFcy111().equals(ufvForFacility.getUfvFacility()))
				{
					fcy111 = true;
				}
				else if (getFcy113().equals(ufvForFacility.getUfvFacility()))
				{
					fcy113 = true;
				}
			}
			assertTrue("UnitFacilityVisit not found at fcy111", fcy111);
			assertTrue("UnitFacilityVisit not found at fcy113", fcy113);

			endHibernate();
		}
		catch (BizViolation bv)
		{
			failOnException("", bv);
		}
		finally
		{
			//reset routing points
			startHibernateAtCpx11();
			Facility fcy1 = getFcy111();
			fcy1.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy1.getPointGkey());
			Facility fcy2 = getFcy112();
			fcy2.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy2.getPointGkey());
			Facility fcy3 = getFcy113();
			fcy3.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy3.getPointGkey());
			endHibernate();
		}
	}

}
