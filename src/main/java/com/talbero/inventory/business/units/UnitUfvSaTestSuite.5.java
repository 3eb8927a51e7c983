package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import java.io.Serializable;

/**
 * Exercises unit routing validation, routing persistence across sessions, reactivation, gross
 * weight limits and preadvise status. Each test purges its equipment and visit ids first so reruns
 * start clean.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

	public void testRouting() {

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String ctrId1 = "ROUT99991234";
		String ctrId2 = "ROUT99992234";
		String cvId1 = "ROUVID1";
		String cvId2 = "ROUVID2";
		String cvId3 = "ROUVID3";
		String lineId = "TLINE";
		String currentPort = facility.getFcyRoutingPoint().getPointId();
		VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
		Unit unit = null;
		Routing routing = null;

		purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
		// Remove any previous visits
		purgeAllVisits(complex, cvId1);
		purgeAllVisits(complex, cvId2);
		purgeAllVisits(complex, cvId3);

		// Itineraries: cv1 calls at HJH then the current port; cv2 calls at HJH, AKL, then the
		// current port; cv3 calls at HJH and AKL only.
		CarrierVisit cv1 = vvf
				.createTestVesselVisit(facility, "JCLASS", "ROUT1", lineId,
						cvId1, "ROUVES1", "ROUVESNM1", "ROULYD1", "ROUCAL1",
						"ROUIBVOY1", "ROUOBVOY1", null);

		cv1.getCvCvd().getCvdItinerary().addCarrierCall(
				"HJH",
				"1",
				"H",
				new String[] { "NYC", "BOS" });

		cv1.getCvCvd().getCvdItinerary().addCarrierCall(
				currentPort,
				"1",
				"L",
				new String[] { "NYC", "BOS" });

		CarrierVisit cv2 = vvf.createTestVesselVisit(
				facility,
				"JCLASS",
				"ROUT2",
				lineId,
				cvId2,
				"ROUVES2",
				"ROUVESNM2",
				"ROULYD2",
				"ROUCAL2",
				"ROUIBVOY2",
				"ROUOBVOY2",
				null);

		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				"HJH",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				"AKL",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				currentPort,
				"1",
				"L",
				new String[] { "NYC", "BOS" });

		CarrierVisit cv3 = vvf.createTestVesselVisit(
				facility,
				"JCLASS",
				"ROUT3",
				lineId,
				cvId3,
				"ROUVES3",
				"ROUVESNM3",
				"ROULYD3",
				"ROUCAL3",
				"ROUIBVOY3",
				"ROUOBVOY3",
				null);

		cv3.getCvCvd().getCvdItinerary().addCarrierCall(
				"HJH",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv3.getCvCvd().getCvdItinerary().addCarrierCall(
				"AKL",
				"1",
				"H",
				new String[] { "NYC", "BOS" });

		EquipType eqtyp = EquipType.findEquipType("2200");

		try {
			Container ctr1 = findOrCreateTestContainer(ctrId1, eqtyp.getEqtypId());
			unit = findOrCreatePreadvisedVesselUnit(cv1, ctr1, "898911", null);
			
			CarrierManager cm = (CarrierManager) Roastery .getBean("carrierManager");
			// The visit is put in INBOUND before the ARRIVED transition so that units onboard are
			// carried along with it. The unit is then re-found by its declared inbound carrier and
			// must be ACTIVE.
			cv1.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED,cv1, null, false);
			
			unit = findUnitByDeclaredIbCarrier(ctr1, cv1);
			assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
			
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			// Discharge must leave the unit at a yard position before it can be rerouted as an
			// export.
			getMngr().dischargeUnitFromInboundVisit(ufv, cv1.getCvCvd(), null, null, null);
			assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());
			routing = unit.getCopyOfRouting();
			routing.setRtgDeclaredCv(cv2);
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			routing.setRtgPOL(RoutingPoint.findRoutingPoint("AKL"));
			routing.setRtgPOD1(RoutingPoint.findRoutingPoint("AKL"));
			// The EXPORT check must fire on POL: AKL is in cv2's itinerary, but it is not the
			// facility's own routing point.
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected EXPORT category but allows POL to be different from current port");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__POL_AND_CONTEXT_PORT_NOT_SAME);
		}

		try {
			// unit stays null if the first block threw before the preadvised unit was created.
			assertNotNull(unit);
			routing = unit.getCopyOfRouting();
			routing.setRtgDeclaredCv(cv2);
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			routing.setRtgPOL(facility.getFcyRoutingPoint());
			// POL now equals the facility port, so only POD1 is wrong. ADL is in none of the
			// itineraries built here.
			routing.setRtgPOD1(RoutingPoint.findRoutingPoint("ADL"));
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected EXPORT category, POD1 is not in itinerary but allows routing ");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);
		}

		// Moving to STORAGE on the generic visit, with POL and POD1 cleared, must succeed. This
		// resets the unit before the IMPORT cases.
		try {
			routing = unit.getCopyOfRouting();
			routing.setRtgDeclaredCv(CarrierVisit
					.getGenericCarrierVisit(complex));
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			unit.getUnitActiveUfvNowActive().updateObCv(
					CarrierVisit.getGenericCarrierVisit(complex));
			// Null out POL and POD1 used by previous tests
			routing.setRtgPOL(null);
			routing.setRtgPOD1(null);
			getRerouteMngr().updateRouting(unit, routing);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		// POL POD1 check for IMPORT category
		routing = unit.getCopyOfRouting();
		unit.updateCategory(UnitCategoryEnum.IMPORT);
		try {
			// For IMPORT the context port is the destination, so a POL equal to it is rejected.
			routing.setRtgPOL(facility.getFcyRoutingPoint());
			routing.setRtgPOD1(facility.getFcyRoutingPoint());
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected IMPORT category allows POL to be same as current port");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__POL_CANT_BE_SAME_AS_CONTEXT_PORT);
		}

		try {
			// HJH and AKL are both valid itinerary points, so the only violation is POD1 differing
			// from the facility port.
			routing.setRtgPOL(RoutingPoint.findRoutingPoint("HJH"));
			routing.setRtgPOD1(RoutingPoint.findRoutingPoint("AKL"));
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected IMPORT category but allows POD1 to be different from current port");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__IMPORT_POD_NOT_CARRIER_VISIT_PORT);
		}

		try {
			// POD1 is valid here; ADL as POL trips the itinerary check.
			routing.setRtgPOL(RoutingPoint.findRoutingPoint("ADL"));
			routing.setRtgPOD1(facility.getFcyRoutingPoint());
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected IMPORT category, POL is not in itinerary but allows routing");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);
		}
	
		try {
			Container ctr2 = findOrCreateTestContainer(ctrId2, eqtyp.getEqtypId());
			unit = findOrCreatePreadvisedVesselUnit(cv3,ctr2,"898911",null);
			RoutingPoint vvPort = cv3.getCvFacility().getFcyRoutingPoint();
			// cv3's itinerary has only HJH and AKL, so the facility port is absent. That is what
			// makes POD1 = vvPort fail below.
			assertFalse(cv3.getCvCvd().getCvdItinerary().isPointInItinerary(vvPort));
			routing = unit.getCopyOfRouting();
			routing.setRtgPOL(RoutingPoint.findRoutingPoint("AKL"));
			routing.setRtgPOD1(vvPort);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected IMPORT category, POD1 is not in itinerary but allows routing");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);
		}

		endHibernate();
	}

	public void testRoutingComponentPersistence() {

		Serializable unitGkey = null;
		Serializable cv2Gkey = null;

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String ctrId1 = "RCOM99991234";
		String ctrId2 = "RCOM99992234";
		String cvId1 = "RCOMID1";
		String cvId2 = "RCOMID2";
		String lineId = "TLINE";
		String currentPort = facility.getFcyRoutingPoint().getPointId();
		VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
		Unit unit = null;

		purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
		// Remove any previous visits
		purgeAllVisits(complex, cvId1);
		purgeAllVisits(complex, cvId2);

		CarrierVisit cv1 = vvf
				.createTestVesselVisit(facility, "JCLASS", "RCOT1", lineId,
						cvId1, "RCOVES1", "RCOVESNM1", "RCOLYD1", "RCOCAL1",
						"RCOIBVOY1", "RCOOBVOY1", null);

		cv1.getCvCvd().getCvdItinerary().addCarrierCall(
				"HJH",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv1.getCvCvd().getCvdItinerary().addCarrierCall(
				currentPort,
				"1",
				"L",
				new String[] { "NYC", "BOS" });

		CarrierVisit cv2 = vvf.createTestVesselVisit(
				facility,
				"JCLASS",
				"RCOT2",
				lineId,
				cvId2,
				"RCOVES2",
				"RCOVESNM2",
				"RCOLYD2",
				"RCOCAL2",
				"RCOIBVOY2",
				"RCOOBVOY2",
				null);

		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				"HJH",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				"AKL",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				currentPort,
				"1",
				"L",
				new String[] { "NYC", "BOS" });

		// Only primary keys cross the session boundary. The entities are reloaded by key after
		// endHibernate.
		cv2Gkey = cv2.getPrimaryKey();

		EquipType eqtyp = EquipType.findEquipType("2200");

		try {
			Container ctr1 = findOrCreateTestContainer(ctrId1, eqtyp
					.getEqtypId());
			unit = createYardUnit(ctr1, yard, "A23.1",
					CarrierVisit.getGenericTruckVisit(complex), cv1);
			unitGkey = unit.getPrimaryKey();
		} catch (BizViolation inBizViolation) {
			fail("exception when assigning unit to order is unexpected: "
					+ inBizViolation.getMessage());
		}

		Routing unitRtg = unit.getUnitRouting();
		assertEquals("Routing", unitRtg.getRtgDeclaredCv(), cv1);
		// The declared carrier is changed on the live routing with no explicit save. The second
		// session checks that the change was persisted.
		unitRtg.setRtgDeclaredCv(cv2);
		assertEquals("Routing", unitRtg.getRtgDeclaredCv(), cv2);

		endHibernate();

		// Rehydrate and reverify
		startHibernateAtYard1111();
		// A fresh session proves the change was stored, not just held in memory.
		Unit unit1 = Unit.hydrate(unitGkey);
		CarrierVisit cv21 = (CarrierVisit) (_hibernateApi.load(
				CarrierVisit.class,
				cv2Gkey));
		Routing unitRtg1 = unit1.getUnitRouting();
		assertEquals("Routing", cv21, unitRtg1.getRtgDeclaredCv());

		endHibernate();
	}

	

	public void testReActivateUnit() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String vvId = "ACTV1";
		String ctrId = "ACTV1000123";

		purgeUnitsByEqId(ctrId);
		purgeAllVisits(complex, vvId);
		CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(
				facility,
				vvId);
		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

		try {
			Container ctr = findOrCreateTestContainer(ctrId, "2200");
			Unit unit = createYardUnit(
					ctr,
					yard,
					"B123.1",
					vesselVisit,
					truckVisit);
			unit.getUnitActiveUfvNowActive();
			assertTrue (unit.getUnitVisitState() == UnitVisitStateEnum.ACTIVE);
			// makeActive on a unit that is already ACTIVE must leave it ACTIVE.
			unit.makeActive();
			assertTrue (unit.getUnitVisitState() == UnitVisitStateEnum.ACTIVE);
		} catch (BizViolation e) {
			failOnException("", e);
		}
		endHibernate();
	}
	
	public void testUpdateGrossWt() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String eqtypId="2000";
		String eqId = "GROS1234001";
		purgeUnitsByEqId(eqId);
		EquipType eqtyp = EquipType.findOrCreateEquipType("2000");
		long tareWt = eqtyp.getEqtypTareWeightKg().longValue();
		// Bounds are tare ±10%, truncated to whole kg. For example, a 2300 kg tare gives max 2530
		// and min 2070.
		long grossWtMax= new Double(tareWt + 0.1 * tareWt).longValue();
		long grossWtMin = new Double(tareWt -0.1 * tareWt).longValue();
		eqtyp.getEqtypSafeWeightKg().longValue();
		Unit unit =null;
		try{
			Container ctr = findOrCreateTestContainer(eqId, eqtypId);
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(complex);
			unit = createYardUnit(
					ctr,
					yard,
					"B123.1",
					truckVisit,
					generic);
			unit.updateFreightKind(FreightKindEnum.MTY);
		}catch (BizViolation e) {
			failOnException("", e);
		} 
		try{
			assertNotNull(unit);
			// For an empty unit, one kg above max or below min is rejected, while max itself is
			// accepted (line 416).
			unit.updateGoodsAndCtrWtKg(new Double(grossWtMax+1));
			fail("unit is of freight kind empty, allows gross wt greater than tare wt");
		}catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNITS__CTR_MTY_GROSSWT_MUST_EQUAL_TAREWT);
		}
		try{
			unit.updateGoodsAndCtrWtKg(new Double(grossWtMin-1));
			fail("unit is of freight kind empty, allows gross wt lesser than tare wt");
		}catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNITS__CTR_MTY_GROSSWT_MUST_EQUAL_TAREWT);
		}
		try{
			unit.updateGoodsAndCtrWtKg(new Double(grossWtMax));
		}catch (BizViolation e) {
			failOnException("", e);
		}
		// For a full unit the limit is the tare itself: tare-1 is rejected and tare+1 is accepted.
		unit.updateFreightKind(FreightKindEnum.FCL);
		try{
			unit.updateGoodsAndCtrWtKg(new Double(tareWt-1));
			fail("Unit is of freight kind full, allows gross weight lesser than tare weight");
		}catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNITS__GROSSWT_CANT_BE_LESS_OR_EQUAL_TO_TAREWT);
		}
		try {
			unit.updateGoodsAndCtrWtKg(new Double(tareWt + 1L));
		} catch (BizViolation e) {
			failOnException("", e);
		}
		
		endHibernate();
	}
	
	public void testRetirePreadvisedUnit() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String eqtypId="2000";
		// The same equipment id is used by the weight and preadvise tests, so it is purged before
		// reuse.
		String eqId = "GROS1234001";
		purgeUnitsByEqId(eqId);
		EquipType.findOrCreateEquipType("2000");
		Unit unit =null;
		try{
			Container ctr = findOrCreateTestContainer(eqId, eqtypId);
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(complex);
			unit = createYardUnit(
					ctr,
					yard,
					"B123.1",
					truckVisit,
					generic);
			unit.updateFreightKind(FreightKindEnum.MTY);
		}catch (BizViolation e) {
			failOnException("", e);
		} 
		try{
			assertNotNull(unit);
			// A unit created directly in the yard is not preadvised, so cancelPreadvise must
			// refuse it.
			unit.cancelPreadvise();
			fail("unit is in the yard and cancelPreadvised should not be able to cancel it");
		}catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNIT_NOT_PREADVISED_COMPLEX);
		}

		endHibernate();
	}
	
	public void testIsPreadviseUnit(){
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String eqtypId="2000";
		String eqId = "GROS1234001";
		EquipType.findOrCreateEquipType("2000");
		purgeUnitsByEqId(eqId);
		Container ctr;
		Unit unit =null;
		try {
			ctr = findOrCreateTestContainer(eqId, eqtypId);
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit.getGenericCarrierVisit(complex);
			// A unit preadvised by road must report isUnitPreadvised true.
			unit = findOrCreatePreadvisedRoadUnit(truckVisit, ctr,null,null);
		} catch (BizViolation e) {
			failOnException("", e);
		}
		assertNotNull(unit);
		assertTrue("unit is road advised but isPreadvise doesn't return true", unit.isUnitPreadvised());
		// The road unit is purged so a yard unit can be made with the same equipment id. That yard
		// unit must report false.
		purgeUnitsByEqId(eqId);
		try {
			ctr = findOrCreateTestContainer(eqId, eqtypId);
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(complex);
			unit = createYardUnit(
					ctr,
					yard,
					"B123.1",
					truckVisit,
					generic);
			unit.updateFreightKind(FreightKindEnum.MTY);
		} catch (BizViolation e) {
			failOnException("", e);
		}
		assertNotNull(unit);
		assertFalse("unit is in the yard but isPreadvise returns true", unit.isUnitPreadvised());
		endHibernate();
	}
	
}
