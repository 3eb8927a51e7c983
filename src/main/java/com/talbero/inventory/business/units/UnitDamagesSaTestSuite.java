/*
 * Tests how equipment damages are recorded, copied, shared, cleared and reported as units move
 * through their lifecycles. The cases cover vessel, barge and truck visits across facilities,
 * transfers, stuffing and stripping, bundling and chassis mounting, SNX import and export, an
 * upgrade action and the damage events. Most tests first purge units for fixed or generated
 * equipment ids. They then run a chain of separate Hibernate sessions, opened with
 * startHibernateAt... and closed with endHibernate, or short transactions run through
 * sessionForYard1111().invoke, so each step is committed and later steps reload entities by gkey.
 * Values made inside those callbacks come back through one-element final arrays. The private
 * helpers at the end find or create damage types and components for an equipment class, and either
 * add items straight to a unit or build ValueObject rows for setUnitDamageVao.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.upgrade.InventoryUpgradeAction108006;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.util.EqualsHelper;
import org.jdom.Element;

/**
 * Test damages for unit units.
 *
 */
public class UnitDamagesSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * JUnit 3 uses the name passed here to pick which test method this TestCase instance runs, so
	 * it is handed straight to the base class.
	 */
	public UnitDamagesSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestSuite(Class) builds one instance per public, void, no-argument method whose name starts
	 * with "test", found by reflection, so adding such a method is enough to put it in the suite.
	 */
	public static Test suite() {
		return new TestSuite(UnitDamagesSaTestSuite.class);
	}

	/**
	 * The base setUp runs first so its fixtures exist. Framework logging is then lowered to WARN
	 * while this class stays at INFO, so the suite's own LOGGER output is not buried under
	 * framework messages.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(this.getClass(), Level.INFO);
	}

	/**
	 * Damages are recorded on same either at the yard or at the vessel if he is always
	 * associated with one CV. But for barge or any other scenarios where same unit can be
	 * accessible at multiple CVs in the same facility, propogate the damages to each Unit.
	 *
	 */
	public void testMultipleFcyVisits() {
		// Follows one container through three unit lives. In the first, it is discharged from a
		// vessel to the yard at the first facility and gets a RUSTED door. It then leaves on a
		// barge to the second facility, where the same unit gets a CRACKED door and departs by
		// truck. Finally, a new road unit brings it back to the first facility, and that unit gets
		// a BROKEN top. The closing asserts expect 2 items on the first unit and 1 on the second.
		String CV_ID1 = "DTWA1";
		String TRKC_ID1 = "TKDTW1";
        String TRKC_ID2 = "TKDTW2";
        String BARGE_ID1 = "BDDTW1";

		final String CTR_ID = "DTWU1234001";

		// Leftovers from earlier runs are purged in a committed transaction of their own, so the
		// find-or-create calls below start from a known state instead of picking up old units or
		// visits.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
				purgeCarrierVisit(CV_ID1);
				purgeCarrierVisit(BARGE_ID1);
				purgeCarrierVisit(TRKC_ID1);
			}
		});


		startHibernateAtYard1111();
		// The container is created and committed in its own session, so every later session,
		// including those run under the other yard's context, can reach it by id or by eqGkey.
		Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
		endHibernate();

		Serializable unitVisit1Gkey = null;
		Serializable unitVisit2Gkey = null;
		startHibernateAtYard1111();

		// The inbound vessel visit and a unit expected on it at slot 123456 are made first. The
		// ARRIVED transition then brings the vessel and the units on board into that phase, which
		// is what lets the unit be moved into the yard below.
		CarrierVisit ibCv1 = createTestVesselVisit(CV_ID1, getTestLineOp1().getBzuId());

		UnitFacilityVisit ufv = null;
		try {
			ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv1, "123456", null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		CarrierManager cm = getCarrierMngr();

		try {
		      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, ibCv1, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The unit gkey is the only handle kept across sessions. Every later step reloads the unit
		// by it, rather than reusing this session's objects after endHibernate.
		Unit unit = ufv.getUfvUnit();
		unitVisit1Gkey = unit.getUnitGkey();
		
		try {
			  // A yard slot at this facility gives the unit a yard position before its first
			  // damage is recorded, so the RUSTED item is added while the unit sits in the first
			  // facility's yard.
			  LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "XYZ", null, unit.getBasicLength(), false);
			  unit.move(yardPos);
		  } catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		addDamage(unit, ctr, "DOOR", "RUSTED" );
		// The barge is a second vessel-type visit with its own id. It is given getFcy112 as its
		// next facility and arrived here, so the unit can be loaded onto it and later carried to
		// the second facility.
		CarrierVisit bargeAtFcy1 = createTestVesselVisit(BARGE_ID1, getTestLineOp1().getBzuId());


		// The barge gkey is kept because the next sessions run at the other yard, and they reload
		// the barge through reloadCv instead of using this object.
		Serializable bargeAtFcy1Gkey = bargeAtFcy1.getCvGkey();

		bargeAtFcy1.setCvNextFacility(getFcy112());
		bargeAtFcy1.arriveToFacility(null);



		// Moving the unit to a vessel position on the barge puts it on board. This is needed for
		// the DEPARTED transition further down to take the unit along with the barge.
		LocPosition onBarge = LocPosition.createVesselPosition(bargeAtFcy1, "123456", null);
		try {
			unit.move(onBarge);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();


		startHibernateAtYard1121();
		// Under the second yard's context, a visit with the same barge id is created as a separate
		// CarrierVisit for that facility. Only its gkey leaves this session, and it is hydrated
		// later so it can be passed to the first facility's DEPARTED transition.
		CarrierVisit bargeAtFcy2 = createTestVesselVisit(BARGE_ID1, getTestLineOp1().getBzuId());
		Serializable bargeAtFcy2Gkey = bargeAtFcy2.getCvGkey();

		endHibernate();

		startHibernateAtYard1111();

		CarrierVisit bargeAtFcy11 = reloadCv(bargeAtFcy1Gkey);

		// The barge is jumped to WORKING before DEPARTED is applied. The five-argument transition
		// receives the second facility's barge visit alongside the departing one.
		bargeAtFcy11.skipToPhase(CarrierVisitPhaseEnum.WORKING);
		bargeAtFcy2 = CarrierVisit.hydrate(bargeAtFcy2Gkey);


		try {
		        getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, bargeAtFcy11, null, false, bargeAtFcy2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();


		startHibernateAtYard1121();
            // At the second facility the barge arrives with the unit on board. Reloading by the
            // first gkey and comparing gkeys shows that the unit reached here as the same unit and
            // was not replaced by a new one.
            bargeAtFcy2 = reloadCv(bargeAtFcy2Gkey);
            try {
                getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, bargeAtFcy2, null, false);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }

		Unit unit1 = reloadUnit(unitVisit1Gkey);

		assertEquals(unitVisit1Gkey, unit1.getUnitGkey());
		// This is the second item on the same unit, added while it sits at the second facility. It
		// is why the first unit is expected to report 2 items at the end.
		addDamage(unit1, ctr, "DOOR", "CRACKED" );


		// A truck visit at the second facility picks up the unit. The visit is arrived, the unit
		// is moved onto it, and the visit goes to WORKING and then DEPARTED, which takes the unit
		// out of that facility.
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(
			ContextHelper.getThreadFacility(), TRKC_ID1);

		truckVisit.arriveToFacility(null);

		LocPosition onTruck = LocPosition.createTruckPosition(truckVisit, "123", null);

		try {
			unit1.move(onTruck);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		
		try {
			truckVisit.skipToPhase(CarrierVisitPhaseEnum.WORKING);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();


		startHibernateAtYard1111();

		// Back at the first facility, a fresh truck visit brings the same container in.
		// findOrCreateIncomingRoadUnit has to yield a different unit here, and assertFalse checks
		// that by comparing the two gkeys.
		CarrierVisit truckVisit1 = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), TRKC_ID2);
		truckVisit1.arriveToFacility(null);
		  Unit unit2 = null;
		  try {
			  UnitFacilityVisit ufv1 =  getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), truckVisit1,
					  Container.findContainer(CTR_ID));
			  unit2 = ufv1.getUfvUnit();
			  unitVisit2Gkey = unit2.getUnitGkey();
			  assertFalse(unitVisit1Gkey.equals(unitVisit2Gkey)); 
		  } catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		  // Advise, receive and move run in that order. The new unit is first expected at the
		  // facility with the generic carrier visit as its outbound, then received off the truck
		  // position and placed on it, and only then moved to the yard where its damage is added.
		  LocPosition onTruck1 = LocPosition.createLocPosition(truckVisit1, "123", null);
		  try {
		      unit2.adviseToFacility(ContextHelper.getThreadFacility(), onTruck1,
		    		  CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
		      unit2.receiveIntoFacility(ContextHelper.getThreadFacility(), onTruck1);
		      unit2.move(onTruck1);
		  } catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		
		
		  try {
			  LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "123", null, unit2.getBasicLength(), false);
			  unit2.move(yardPos);
		  } catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The BROKEN top is the only item added to the second unit, which is why it is expected to
		// report exactly 1 item.
		addDamage(unit2, ctr, "TOP", "BROKEN" );

		endHibernate();

		startHibernateAtYard1121();
		Unit unit11 = reloadUnit(unitVisit1Gkey);
		// The container is reloaded by its eqGkey in this session, so the Equipment handed to
		// getDamages belongs to the current session and not to one that has already ended.
		ctr = (Container) _hibernateApi.load(Container.class, ctr.getEqGkey());

		try {
			UnitEquipDamages damagesForUnit1 = unit11.getDamages(ctr);


			assertNotNull(damagesForUnit1);
			ValueHolder[] damagesVao = damagesForUnit1.getDmgsDamageItemsVao();

			assertNotNull(damagesVao);
			// 2 = RUSTED door added at the first facility plus CRACKED door added at the second
			// facility, both on the first unit.
			assertEquals(2, damagesVao.length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		ctr = (Container) _hibernateApi.load(Container.class, ctr.getEqGkey());

		Unit unit21 = reloadUnit(unitVisit2Gkey);
		try {
			UnitEquipDamages damagesForUnit2 = unit21.getDamages(ctr);


			assertNotNull(damagesForUnit2);
			ValueHolder[] damagesVao = damagesForUnit2.getDmgsDamageItemsVao();

			assertNotNull(damagesVao);
			// 1 = only the BROKEN top; the two items of the first unit do not appear on this later
			// unit of the same container.
			assertEquals(1, damagesVao.length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

	}

	public void testUnitTransfer() {
		// Checks that a unit sent from one facility as a transfer by truck keeps its damage when
		// it is taken in at the next facility of the same complex. One item is added before the
		// move and two after, so 3 are expected in total.
		final String CTR_ID = "DTIU1234001";

		startHibernateAtFcy111();
		Facility thisFacility = ContextHelper.getThreadFacility();
		Complex complex = thisFacility.getFcyComplex();
		// Looking up the next facility from this facility's own routing point must give getFcy113,
		// which is the facility yard 1131 belongs to later. That assert ties the two halves of the
		// test to one transfer route.
		Facility nextFacility = Facility.findFacilityByRoutingPoint(
			thisFacility.getFcyRoutingPoint(), complex,	thisFacility);
		assertNotNull(nextFacility);
		assertEquals(getFcy113(), nextFacility);
		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});
		startHibernateAtYard1111();
		Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
		endHibernate();
		startHibernateAtYard1111();
		final String VV_ID = "DTIV01";
		CarrierVisit ibCv = createTestVesselVisit(VV_ID, getTestLineOp1().getBzuId());

		UnitFacilityVisit ufv = null;
		Unit unit = null;
		try {
			ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);
			// The yard position is built for a 20-foot basic length, matching the "2200" container
			// created above. The vessel visit is arrived and the unit received at its arrival
			// position before the move, because the move needs a unit already in the facility.
			LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B123G.1", null, EquipBasicLengthEnum.BASIC20, false);
			
			unit = ufv.getUfvUnit();
			ibCv.arriveToFacility(null);
			unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
			unit.move(yardPos);

		} catch (BizViolation inBizViolation) {
			failOnException("Unit Discharge failed!", inBizViolation);
		}


		addDamage( unit, ctr, "DOOR", "RUSTED" );

		// The unit's routing is reused if present, or a new one is built. It then gets POD1 set to
		// this facility's routing point, a POL, a second POD and the generic truck visit as the
		// declared carrier. The dray status is set to TRANSFER before updateUnitRouting stores the
		// routing.
		Routing routing = unit.getUnitRouting();
		if(routing == null) {
			routing = new Routing();
		}
		Facility facility = ContextHelper.getThreadFacility();
		routing.setRtgPOD1(facility.getFcyRoutingPoint());

		RoutingPoint pol = RoutingPoint.findRoutingPoint("ADL");
		routing.setRtgPOL(pol);
		
		routing.setRtgPOD2(getRoutingPoint4());

		routing.setRtgDeclaredCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));

		unit.setUnitDrayStatus(DrayStatusEnum.TRANSFER);

		unit.updateUnitRouting(routing);

		// The truck takes the unit, jumps to COMPLETE and departs. A BizViolation in this block is
		// only logged, so the test continues and the final item count is what shows whether the
		// unit went on to the next facility.
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(
			facility, "TTF");

		arriveCarrierToFacility(truckVisit, null);

		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1",
		    null);

		try {
			unit.move(truckPos);
			truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
		} catch (BizViolation inBizViolation) {
			LOGGER.error(inBizViolation);
		}
		endHibernate();


		startHibernateAtYard1131();

		Facility facility1 = ContextHelper.getThreadFacility();
		// Under yard 1131 a new truck visit brings the same container in.
		// findOrCreateIncomingRoadUnit gives the unit that is received at the truck position and
		// then gets the TOP and SIDE items.
		CarrierVisit truckVisit1 = CarrierVisit.findOrCreateActiveTruckVisit(
			facility1, "TTF1");

		arriveCarrierToFacility(truckVisit1, null);

		LocPosition truckPos1 = LocPosition.createTruckPosition(truckVisit1, "1", null);

		try {
			UnitFacilityVisit ufv1 =  getMngr().findOrCreateIncomingRoadUnit(
					ContextHelper.getThreadFacility(), truckVisit1,
					Container.findContainer("DTIU1234001"));
			Unit unit1 = ufv1.getUfvUnit();
			unit1.receiveIntoFacility(facility1, truckPos1);

			unit1.getUnitPrimaryUe();
			addDamage( unit1, ctr, "TOP", "RUSTED" );
			addDamage( unit1, ctr, "SIDE", "RUSTED" );

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		startHibernateAtYard1131();
		
		// In a fresh session the unit is found by container id. 3 = the DOOR RUSTED item from the
		// sending facility plus TOP and SIDE added here.
		Unit unit1 = reloadUnitById("DTIU1234001");
		try {
			UnitEquipDamages damages = unit1.getDamages(Container.findContainer("DTIU1234001"));
			ValueHolder[] damagesVao = damages.getDmgsDamageItemsVao();
			assertNotNull(damagesVao);
			assertEquals(3, damagesVao.length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}

	public void donotTestEventRecording() {
		final String CTR_ID = "MSKU8881001";
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});
		startHibernateAtYard1111();

		Container ctr = findOrCreateTestCtr(CTR_ID, "2200");

		Unit unit = null;

		try {
			unit = findOrCreatePreadvisedRoadUnit(ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("Preadvise failed!", inBizViolation);
		}
		assertFalse("Test need to start with a clean container but the test container is already damaged!", unit.isDamaged(ctr));

		addDamage( unit, ctr, "DOOR", "CRACK" );
		
		assertTrue("Damages recorded against the container but container is still not damaged!", unit.isDamaged(ctr));
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

		assertTrue("Damage Event is not recorded!", sm.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGED, unit));
		assertFalse("Repair Event got recorded but there is no repair performed!", sm.hasEventTypeBeenRecorded(EventEnum.UNIT_REPAIRED, unit));
		
		addDamage( unit, ctr, "PANEL", "SCRATCHED" );

		assertTrue("Update Damage Event is recorded!", sm.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGES_UPDATED, unit));
		
		
		UnitEquipment ue = unit.getUnitPrimaryUe();
		UnitEquipDamages damages = null;
		try {
			damages = unit.getDamages(ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("Failed getting damages!", inBizViolation);
		}
		assertNotNull(damages);
		assertEquals("must have two damage items", 2, damages.getDmgsItems().size());
		Iterator<UnitEquipDamageItem> damageItemsIterator = damages.getDamageItemsIterator();

		UnitEquipDamageItem item1 = damageItemsIterator.next();
		UnitEquipDamageItem item2 = damageItemsIterator.next();
		
		item1.setDmgitemRepaired(TimeUtils.getCurrentTime());
		ue.attachDamages(damages);



		assertFalse("UNIT_REPAIRED recorded, item2 is still not repaired!", sm.hasEventTypeBeenRecorded(EventEnum.UNIT_REPAIRED, unit));
		
		item2.setDmgitemRepaired(TimeUtils.getCurrentTime());

		ue.attachDamages(damages);

		assertEquals("after repair 2: wrong damage severity", EqDamageSeverityEnum.REPAIRED,
				unit.getUnitPrimaryUe().getUeDamageSeverity());
		
		assertTrue("Expecting UNIT_REPAIRED as all the damages are repaired!", sm.hasEventTypeBeenRecorded(EventEnum.UNIT_REPAIRED, unit));

		
		try {
		    EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("BROKEN", "BROKEN", EquipClassEnum.CONTAINER);
	        EqComponent component = EqComponent.findOrCreateEqComponent("DOOR", "DOOR", EquipClassEnum.CONTAINER);
	        unit.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MINOR, ArgoUtils.timeNow(), null);
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to add a damage item!", inBizViolation);
		}
        EventManager em = (EventManager) Roastery.getBean("eventManager");
        EventType damageEvnt = EventType.resolveIEventType(EventEnum.UNIT_DAMAGED);
	    assertNotNull("Expecting UNIT_DAMAGED as one more damage has been added!", em.getMostRecentEventByType(damageEvnt, unit));
	    
		endHibernate();
	}


	/**
	 * Tests cloning of a damages object.
	 */
	public void testDamageCloning() {
		// getEffectiveDate(-1) gives the reported date used by both items. They share a type and a
		// component and differ only in severity, so each can only be told apart by its severity.
		Date reportedDate = getEffectiveDate(-1);
		startHibernateAtYard1111();
		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("SCRATCHED", "Scratched", null);
		EqComponent component = EqComponent.findOrCreateEqComponent("FLOOR", "Floor", null);
		UnitEquipDamages damages = UnitEquipDamages.create();
		Serializable dmges1Gkey = damages.getDmgsGkey();
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MAJOR, reportedDate,  null);
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MINOR, reportedDate, null);
		endHibernate();

		startHibernateAtYard1111();
		UnitEquipDamages damages1 = (UnitEquipDamages) _hibernateApi.load(UnitEquipDamages.class, dmges1Gkey);

		// createPersistentCopy runs on the reloaded entity in a new session. It returns a second
		// damages entity whose own gkey is kept, so both can be loaded side by side later.
		UnitEquipDamages damages2= damages1.createPersistentCopy();
		Serializable dmges2Gkey = damages2.getDmgsGkey();
		endHibernate();


		startHibernateAtYard1111();
		UnitEquipDamages damages11 = (UnitEquipDamages) _hibernateApi.load(UnitEquipDamages.class, dmges1Gkey);
		UnitEquipDamages damages21 = (UnitEquipDamages) _hibernateApi.load(UnitEquipDamages.class, dmges2Gkey);

		// After a fresh load the two entities must be distinct objects. Within one session
		// Hibernate hands out one instance per row, so distinct objects here mean distinct rows.
		assertNotSame(damages11, damages21);


		// Both item lists are sorted with UeDamageItemComparator, so items are paired by their
		// string form and not by whatever order the collections were loaded in. iter2 is advanced
		// once for each item of iter1, which relies on both lists having the same length.
		List damageItems1 = damages11.getDmgsItems();
		Collections.sort(damageItems1, new UeDamageItemComparator());

		List damageItems2 = damages21.getDmgsItems();
		Collections.sort(damageItems2, new UeDamageItemComparator());

		Iterator iter1 = damageItems1.listIterator();
		Iterator iter2 = damageItems2.listIterator();
		while (iter1.hasNext()) {
			UnitEquipDamageItem item11 = (UnitEquipDamageItem) iter1.next();
			UnitEquipDamageItem item2 = (UnitEquipDamageItem) iter2.next();
			// Each pair must be two separate objects that isEquivalent still reports as equal,
			// which is what makes the result a copy rather than shared items.
			assertNotSame(item11, item2);
			assertTrue("damage items should be identical", item11.isEquivalent(item2));
		}
		endHibernate();

	}

	/**
	 * Apart from new repaired damage, unchanged repaired damages shouldn't affecte
	 * the most significant damage severity of the damages entity. Also there
	 * should not be any unwanted update.
	 */
	public void testDamageClearSettings() {
		// Checks the severity roll-up as items are downgraded and repaired. It then checks how
		// CLEAR_CTR_DAMAGES decides whether damages move on to the container's next unit after the
		// current one leaves by truck.
		final String DAMAGED_UNIT_ID = "DMGU4443331";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(DAMAGED_UNIT_ID);
			}
		});

		startHibernateAtYard1111();

		Container ctr = findOrCreateTestCtr(DAMAGED_UNIT_ID, "2200");
		UnitFacilityVisit ufv = createInYardUfv(ctr);
		Unit unit = ufv.getUfvUnit();
		
		Serializable unitGkey = unit.getUnitGkey();

		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
		EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
		// A standalone damages object gets MAJOR and MINOR items. attachDamages puts it on the
		// unit's primary equipment, and the ue severity is the highest open one: MAJOR.
		UnitEquipDamages damages = new UnitEquipDamages();
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(),  null);
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(),  null);
		
		try {
			unit.attachDamages(ctr, damages);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		assertEquals("after create: wrong damage severity", EqDamageSeverityEnum.MAJOR,
				unit.getUnitPrimaryUe().getUeDamageSeverity());
		endHibernate();

		startHibernateAtYard1111();
		Unit unit1 = reloadUnit(unitGkey);
		// The same MAJOR value after a reload shows the severity was stored with the unit
		// equipment and is not only computed in memory.
		assertEquals("after reload: wrong damage severity", EqDamageSeverityEnum.MAJOR,
				unit1.getUnitPrimaryUe().getUeDamageSeverity());

		UnitEquipment ue = unit1.getUnitPrimaryUe();
		UnitEquipDamages damages1 = null;
		try {
			damages1 = unit1.getDamages(unit1.getPrimaryEq());
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		assertNotNull(damages1);
		
		Iterator<UnitEquipDamageItem> damageItemsIterator = damages1.getDamageItemsIterator();

		UnitEquipDamageItem item1 = damageItemsIterator.next();
		UnitEquipDamageItem item2 = damageItemsIterator.next();
		
		// Both items are downgraded to MINOR. attachDamages is called again with the same entity
		// so the ue severity is worked out anew from the items, giving MINOR.
		item1.setDmgitemSeverity(EqDamageSeverityEnum.MINOR);	
		item2.setDmgitemSeverity(EqDamageSeverityEnum.MINOR);
		
		ue.attachDamages(damages1);
		assertEquals("after downgrade: wrong damage severity", EqDamageSeverityEnum.MINOR,
			unit1.getUnitPrimaryUe().getUeDamageSeverity());

		
		// One item repaired, the other still open at MINOR, so the severity stays MINOR. A
		// repaired item does not raise or lower the level while another item is still open.
		item1.setDmgitemRepaired(TimeUtils.getCurrentTime());
		ue.attachDamages(damages1);
		assertEquals("after repair 1: wrong damage severity", EqDamageSeverityEnum.MINOR,
				unit1.getUnitPrimaryUe().getUeDamageSeverity());

		// With every item repaired the severity becomes REPAIRED. This differs from the NONE that
		// testUeAttachDamages gets by attaching no damages at all.
		item2.setDmgitemRepaired(TimeUtils.getCurrentTime());

		ue.attachDamages(damages1);
		assertEquals("after repair 2: wrong damage severity", EqDamageSeverityEnum.REPAIRED,
				unit1.getUnitPrimaryUe().getUeDamageSeverity());
		endHibernate();

		sleep(2); // this is to make sure the new damage times are not the same as old ones

		startHibernateAtYard1111();
		// The unit leaves by truck. The visit is forced to INBOUND, arrived, the unit loaded onto
		// it as outbound, and the visit jumped to COMPLETE and departed. The next in-yard visit
		// for this container therefore belongs to a new unit.
		Unit unit2 = reloadUnit(unitGkey);
		UnitFacilityVisit ufv1 = unit2.getUnitActiveUfvNowActive();
		try {
		    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ufv1.getUfvFacility(), "DMG997");
		    truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);

	          truckVisit.arriveToFacility(null);
            UnitManager um = (UnitManager) Roastery.getBean("unitManager");
            um.loadUnitToOutboundVisit(ufv1, truckVisit, null, null, null);
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");

            truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
        } catch (BizViolation inBv) {
            failOnException("", inBv);

        }
  endHibernate();

  startHibernateAtYard1111();
  // The current CLEAR_CTR_DAMAGES value is stored so it can be written back at the end. TRUE is
  // set and committed in a session of its own, so the next unit for the container is created under
  // it.
  Object prevClearCtrDamagesSetting = getSetting(InventoryConfig.CLEAR_CTR_DAMAGES);
  setSetting(InventoryConfig.CLEAR_CTR_DAMAGES, Boolean.TRUE);
  endHibernate();

  startHibernateAtYard1111();
  Container ctr1 = findOrCreateTestCtr(DAMAGED_UNIT_ID, "2200");
  // With clearing on, the new unit's primary equipment has no damages entity at all, even though
  // the previous unit carried two items. The BROKEN door is then added so the next round has
  // something to carry.
  UnitFacilityVisit ufv3 = createInYardUfv(ctr1);
  Unit unit3 = ufv3.getUfvUnit();
  unitGkey = unit3.getUnitGkey();
  UnitEquipment ue1 = unit3.getUnitPrimaryUe();
  UnitEquipDamages damages2 = ue1.getUeDamages();
  assertNull("Damages should not get transferred", damages2);
  addDamage(unit3, ctr1, "DOOR", "BROKEN");
  endHibernate();

  startHibernateAtYard1111();
  // The setting is switched off and committed before the second departure, so the unit created
  // after it is made under FALSE.
  setSetting(InventoryConfig.CLEAR_CTR_DAMAGES, Boolean.FALSE);
  endHibernate();

  startHibernateAtYard1111();
  Unit unit4 = reloadUnit(unitGkey);
  // The unit that holds the BROKEN item leaves by truck the same way as before, so a third unit
  // can be created for the container.
  UnitFacilityVisit ufv4 = unit4.getUnitActiveUfvNowActive();

  try {
	  CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ufv4.getUfvFacility(), "DMG887");
	  truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
      truckVisit.arriveToFacility(null);
      UnitManager um = (UnitManager) Roastery.getBean("unitManager");
      um.loadUnitToOutboundVisit(ufv4, truckVisit, null, null, null);
      CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
      truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
  } catch (BizViolation inBv) {
      failOnException("", inBv);

  }
  endHibernate();
  startHibernateAtYard1111();

  Container ctr2 = findOrCreateTestCtr(DAMAGED_UNIT_ID, "2200");
  // With CLEAR_CTR_DAMAGES FALSE, the new unit's equipment starts with a damages entity, carried
  // over from the unit that just left.
  UnitFacilityVisit ufv5 = createInYardUfv(ctr2);
  Unit unit5 = ufv5.getUfvUnit();
  UnitEquipment ue2 = unit5.getUnitPrimaryUe();
  UnitEquipDamages damages3 = ue2.getUeDamages();
  assertNotNull("Damages did not get transferred", damages3);
  endHibernate();
  startHibernateAtYard1111();
  // The stored value is written back, so later tests see the setting as it was before this one
  // ran.
  setSetting(InventoryConfig.CLEAR_CTR_DAMAGES, prevClearCtrDamagesSetting);
  endHibernate();
  
	}

	/**
	 * An EquipDamageTypeCompType is required for a EquipDamageType/Component
	 * combination to be used for a given Equipment. Unit can check to ensure that
	 * an appopriate dmgTypeCompType is defined when a damage is account for the Unit.
	 */
	public void testIncompatibleDamageAndEquipmentTypes() {
		// A damage type and component made for the CHASSIS class are later put on a container
		// unit. Attaching them must fail with the incompatible-damage-type key.
		final String CTR_ID = "DCCU1234001";
		final String CHS_DMG_TYPE = "CHS_DMG";
		final String EQ_CMP_ID = "TOP";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// makeUfv leaves the container unit in the yard, committed in its own
					// transaction, so the next session can reload it by container id.
					makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					// Type and component are created for the CHASSIS class and committed first.
					// The find calls below filter by class, so they only resolve once these rows
					// exist.
					EquipDamageType.findOrCreateEquipDamageType(CHS_DMG_TYPE,
							CHS_DMG_TYPE, EquipClassEnum.CHASSIS);
					EqComponent.findOrCreateEqComponent(EQ_CMP_ID, EQ_CMP_ID,
							EquipClassEnum.CHASSIS);
				}
			});

			startHibernateAtYard1111();
			
			Unit unit = reloadUnitById(CTR_ID);
			EquipDamageType chassisDmg = EquipDamageType.findEquipDamageType(CHS_DMG_TYPE, EquipClassEnum.CHASSIS);
			EqComponent component = EqComponent.findEqComponent(EQ_CMP_ID, EquipClassEnum.CHASSIS);
			UnitEquipDamages chsDamages = UnitEquipDamages.create();

			// Adding the chassis item to a standalone damages object raises nothing. The rejection
			// is expected from attachDamages, when the items meet the container on the unit.
			chsDamages.addDamageItem(chassisDmg, component, EqDamageSeverityEnum.MAJOR, null, null);
			Container ctr = Container.findContainer(CTR_ID);

			// fail throws JUnit's AssertionFailedError, which is an Error and not an Exception, so
			// this catch does not swallow it. Any Exception caught must carry the
			// incompatible-damage-type key.
			try {

			  unit.attachDamages(ctr, chsDamages);
			  fail("allowed adding chassis damages to container!");
			} catch (Exception e) {
			  assertException(e, InventoryPropertyKeys.DAMAGE_CANNOT_BE_ATTACHED_AS_INCOMPATIBLE_DMG_TYPE);
			}


		    endHibernate();


	}

	/**
	 * A delete on Unit entity should cascade onto Unit Eq Damages entity.
	 */
	public void testUnitEquipDamagesDeleteCascade() {
		// Checks that deleting a unit through the CRUD layer also deletes the damages entity
		// attached to its equipment.
		final String CTR_ID = "DUDU1234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		// Anonymous classes can only read final locals, so a one-element final array carries the
		// gkey out of the callback. The same pattern recurs throughout this suite.
		final Serializable[] unitGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unitGkey[0] = unit.getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		final Serializable[] dmgsGkey = new Serializable[1];
		startHibernateAtYard1111();

		Unit unit = reloadUnitById(CTR_ID);
		Container ctr = Container.findContainer(CTR_ID);
		
		addDamage(unit, ctr, "DOOR", "MISSING");
		try {
			UnitEquipDamages damages = unit.getDamages(ctr);
			assertNotNull(damages);
			dmgsGkey[0] = damages.getDmgsGkey();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();


		// The delete goes through a BizRequest under yard 1111's user context and the
		// "invDeleteUnit" request, not a direct Hibernate delete. That request path is what has to
		// reach the damages row.
		CrudOperation crud = new CrudOperation(null, 2, "Unit", new FieldChanges(), unitGkey);
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.addCrudOperation(crud);
		
		BizResponse response = CrudDelegate.executeBizRequest(request, "invDeleteUnit");
		assertTrueResponseSuccess("Unit Purge failed!", response);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				// Hibernate's get returns null for a missing row, where load would hand back a
				// proxy, so assertNull here shows the damages row is gone.
				UnitEquipDamages damages = (UnitEquipDamages) _hibernateApi.get(UnitEquipDamages.class, dmgsGkey[0]);
				assertNull(damages);
			}
		});
	}

	/**
	 * A clear damages API clears the damages of the active unit with the equipment,
	 * while the departed unit keeps its damages.
	 */
	public void testClearDamagesApi() {
		// Checks that clearDamages removes damages only from the container's active unit, while a
		// unit that already departed keeps its two items.
		final String CTR_ID = "CDAU1234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		final Serializable[] previousUnitGkey = new Serializable[1];
		final Serializable[] currentUnitGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					previousUnitGkey[0] = unit.getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Container ctr = Container.findContainer(CTR_ID);
				Unit unit = reloadUnit(previousUnitGkey[0]);
				// Both items go on the first unit in one committed transaction, so it departs
				// carrying 2 damages.
				addDamage(unit, ctr, "DOOR", "CRACKED");
				addDamage(unit, ctr, "DOOR", "RUSTED");
			}
		});

		// The wait separates this step's times from the damages just written. The unit then leaves
		// by truck: arrived, loaded, WORKING, DEPARTED.
		sleep(2);
		startHibernateAtYard1111();
		Facility fcy = ContextHelper.getThreadFacility();
		try {
			Unit unit = reloadUnit(previousUnitGkey[0]);
			CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(fcy, "TCDAU");
			arriveCarrierToFacility(truckVisit, null);
			LocPosition onTruck = LocPosition.createTruckPosition(truckVisit, "123", null);
			unit.move(onTruck);
			truckVisit.skipToPhase(CarrierVisitPhaseEnum.WORKING);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		Unit departedUnit = reloadUnit(previousUnitGkey[0]);
		assertEquals(UnitVisitStateEnum.DEPARTED, departedUnit.getUnitVisitState());
		endHibernate();

		sleep(2);  // this is to make sure that damages on newly created unit have different time than the departed ones.
		startHibernateAtYard1111();
		Container ctr = Container.findContainer(CTR_ID);
		try {
			// makeUfv gives the container a new, active unit in the yard. Its single SIDE item is
			// what clearDamages is expected to remove.
			UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufv.getUfvUnit();
			addDamage(unit, ctr, "SIDE", "RUSTED");
			currentUnitGkey[0] = unit.getUnitGkey();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		departedUnit = reloadUnit(currentUnitGkey[0]);
		assertEquals(UnitVisitStateEnum.ACTIVE, departedUnit.getUnitVisitState());
		endHibernate();


		startHibernateAtYard1111();
		// The old CLEAR_CTR_DAMAGES value is kept for the restore at the end, and TRUE is
		// committed before clearDamages runs.
		Boolean oldClearCtrDamages = (Boolean) getSetting(InventoryConfig.CLEAR_CTR_DAMAGES);
		setSetting(InventoryConfig.CLEAR_CTR_DAMAGES, Boolean.TRUE);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Container ctr = Container.findContainer(CTR_ID);
				// clearDamages is called with the container alone. Which unit is affected is
				// decided inside the unit manager, and the asserts below check it was the active
				// one.
				getMngr().clearDamages(ctr);
			}
		});
		
		startHibernateAtYard1111();

		// Now assert that the previously departed unit still carries the damages
		ctr = Container.findContainer(CTR_ID);
		departedUnit = reloadUnit(previousUnitGkey[0]);
		UnitEquipDamages depUnitDamages = null;
		try {
			depUnitDamages = departedUnit.getDamages(ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(depUnitDamages);
		// The departed unit still reports its 2 items after the clear.
		assertEquals(2, depUnitDamages.getDmgsDamageItemsVao().length);
		endHibernate();

		startHibernateAtYard1111();
		// But the currently active Unit (which is impacted by the clear damages call) should have zero damage.
		ctr = Container.findContainer(CTR_ID);
		Unit activeUnit = reloadUnit(currentUnitGkey[0]);
		UnitEquipDamages activeUnitDamages = null;
		try {
			activeUnitDamages = activeUnit.getDamages(ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The active unit reports no damages entity at all, so the clear removes the entity
		// instead of leaving an empty one behind.
		assertNull(activeUnitDamages);
		endHibernate();

		startHibernateAtYard1111();
		setSetting(InventoryConfig.CLEAR_CTR_DAMAGES, oldClearCtrDamages);
		endHibernate();
	}

	/**
	 * Adding damages to a unit that is in a departed state should be disallowed.
	 */
	public void testAddDamagesToDepartedUnit() {
		// Checks that adding a damage item to a unit that has already departed is refused with
		// UNITS__EQUIP_NOT_IN_USE.
		final String CTR_ID = "ADDU1234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		final Serializable[] unitGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// makeUfv with S70_DEPARTED gives a unit that has already left the facility,
					// which is the state under test.
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S70_DEPARTED);
					Unit unit = ufv.getUfvUnit();
					unitGkey[0] = unit.getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		Container ctr = Container.findContainer(CTR_ID);
		Unit unit = reloadUnit(unitGkey[0]);
		try {
			// getDamageItem builds an item tied to a fresh damages entity. Handing that item to a
			// departed unit must throw BizViolation. fail's AssertionFailedError is not a
			// BizViolation, so it passes through this catch unchanged.
			UnitEquipDamages damages = UnitEquipDamages.create();
			UnitEquipDamageItem damageItem = getDamageItem(damages, "DOOR",
					"BROKEN", EqDamageSeverityEnum.MAJOR);
			unit.addDamageItem(ctr, damageItem);
			fail("allowed adding damages to departed unit!");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_NOT_IN_USE);
		}
		endHibernate();
	}

	/**
	 * Tests attaching of a damages entity to an Unit Equipment.
	 */
	public void testUeAttachDamages() {
		// Checks how a damages entity is bound to a unit equipment: owner gkey and name, the same
		// entity reused on later adds, and severity NONE after attaching null.
		final String CTR_ID = "TADU1234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		final Serializable[] unitGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unitGkey[0] = unit.getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();

		Container ctr = Container.findContainer(CTR_ID);
		Unit unit = reloadUnit(unitGkey[0]);
		// This overload sets MINOR instead of the default MAJOR, so the severity change to MAJOR
		// further down is visible.
		addDamage(unit, ctr, "DOOR", "DAMAGED", EqDamageSeverityEnum.MINOR);
		endHibernate();

		final Serializable[] oldDmgsGkey = new Serializable[1];
		startHibernateAtYard1111();
		ctr = Container.findContainer(CTR_ID);
		unit = reloadUnit(unitGkey[0]);
		// The ue found by getCurrentlyAttachedUe and the damages found by getDamages are checked
		// against each other. The damages record the ue gkey as their owner with owner entity name
		// "Unit", and the ue severity mirrors the single MINOR item.
		UnitEquipment ue = unit.getCurrentlyAttachedUe(ctr);
		try {
			UnitEquipDamages damages = unit.getDamages(ctr);
			oldDmgsGkey[0] = damages.getDmgsGkey();
			assertEquals(ue.getUeGkey(), damages.getDmgsOwnerEntityGkey());
			assertEquals("Unit",  damages.getDmgsOwnerEntityName());
			assertEquals(EqDamageSeverityEnum.MINOR, ue.getUeDamageSeverity());
			assertEquals(ue.getUeDamages(), damages);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		unit = reloadUnit(unitGkey[0]);
		ue = unit.getUnitPrimaryUe();
		// ensureDamages returns the existing entity, shown by the unchanged gkey. Adding a MAJOR
		// item through the unit then raises the ue severity to MAJOR while keeping that same
		// damages row.
		UnitEquipDamages damages = ue.ensureDamages();
		try {
			addDamageItem(unit, "DOOR", "BROKEN", EqDamageSeverityEnum.MAJOR);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrue(oldDmgsGkey[0].equals(damages.getDmgsGkey()));
		assertEquals(EqDamageSeverityEnum.MAJOR, ue.getUeDamageSeverity());
		UnitEquipDamages oldDamages = (UnitEquipDamages)_hibernateApi.get(UnitEquipDamages.class, oldDmgsGkey[0]);
		assertNotNull(oldDamages);
		assertEquals(oldDamages, ue.getUeDamages());
		endHibernate();

		startHibernateAtYard1111();
		unit = reloadUnit(unitGkey[0]);
		ue = unit.getUnitPrimaryUe();
		// Attaching null leaves the ue with no damages, and the severity drops to NONE.
		ue.attachDamages(null);

		assertEquals(EqDamageSeverityEnum.NONE, ue.getUeDamageSeverity());
		endHibernate();
	}

	/**
	 * Tests setting of a Vao API method.
	 */
	public void testSetUeDamagesVao() {
		// Checks that setUnitDamageVao builds damage items from ValueObject rows when the unit
		// equipment has none yet.
		final String CTR_ID = "SUDU1234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		final Serializable[] unitGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unitGkey[0] = unit.getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();

		// Two type and component pairs are made. Each row carries only the gkeys of its type and
		// component plus a severity, and is named for the UnitEquipDamageItem entity, which is all
		// the setter is given.
		EquipDamageType rip = EquipDamageType.findOrCreateEquipDamageType("RIP", "Rip", null);
		EquipDamageType secondRip = EquipDamageType.findOrCreateEquipDamageType("RENAMED_RIP", "Second Rip", null);
		EqComponent front = EqComponent.findOrCreateEqComponent("FRONT", "Front", null);
		EqComponent secondFront = EqComponent.findOrCreateEqComponent("RENAMED_FRONT", "Second Front", null);

		ValueObject vh1 = new ValueObject("UnitEquipDamageItem");
		vh1.setFieldValue(InventoryField.DMGITEM_TYPE, secondRip.getEqdmgtypGkey());
		vh1.setFieldValue(InventoryField.DMGITEM_COMPONENT, secondFront.getEqcmpGkey());
		vh1.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MAJOR);

		ValueObject vh2 = new ValueObject("UnitEquipDamageItem");
		vh2.setFieldValue(InventoryField.DMGITEM_TYPE, rip.getEqdmgtypGkey());
		vh2.setFieldValue(InventoryField.DMGITEM_COMPONENT, front.getEqcmpGkey());
		vh2.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MAJOR);

		Unit unit = reloadUnit(unitGkey[0]);
		UnitEquipment ue = unit.getUnitPrimaryUe();
		// Two rows in, so the damages entity created from them must hold 2 items.
		ue.setUnitDamageVao(new ValueHolder[] {vh1, vh2});

		assertNotNull(ue.getUnitDamageVao());
		assertNotNull(ue.getUeDamages());
		assertNotNull(ue.getUeDamages().getDmgsDamageItemsVao());
		assertEquals(2, ue.getUeDamages().getDmgsDamageItemsVao().length);


		endHibernate();
	}

	public void testEqsAttachDamages() {
	}

	public void testEqsAddDamageItem() {
	}

	public void testEqsSetUeDamagesVao() {
	}

	public void testDamagesReportableTag() {
	}

	/**
	 *  When a Unit with equivalent of non-standard is stuffed, we need to retire the currently active
	 *  unit (with no goods) and sync damages.
	 */
	public void  testStuffEmptyUnitCase1() {
		// Checks that stuffing an empty unit retires it with its damages and gives the stuffed
		// unit its own copy of the same items.
		final String CTR_ID = "DISU1234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		final Serializable[] emptyUnitGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					emptyUnitGkey[0] = unit.getUnitGkey();
					// The unit is made empty (MTY) with STORAGE category before damages are added.
					// stuffUnit is then applied to an empty container.
					unit.updateFreightKind(FreightKindEnum.MTY);
					unit.updateCategory(UnitCategoryEnum.STORAGE);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		Unit unit = reloadUnitById(CTR_ID);
		Container ctr = Container.findContainer(CTR_ID);
		addDamage(unit, ctr, "TOP", "RUSTED");
		addDamage(unit, ctr, "SIDE", "RUSTED");
		endHibernate();

		// A small delay is necessary to differentiate damages on two unit lifecycles.
		sleep(5);

		final Serializable[] newUnitGkey = new Serializable[1];
		startHibernateAtYard1111();
		// stuffUnit is called with shouldKeepGoods false and no breakbulk id. It returns the visit
		// of the unit that replaces the empty one, whose gkey is kept.
		final boolean shouldKeepGoods = false;
		final String note = "stuffwithoutbreakbulk";
		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		UnitFacilityVisit ufv = reloadUfvById(CTR_ID);
		try {
			UnitFacilityVisit newUfv = tm.stuffUnit(ufv, null, shouldKeepGoods, null, note);
			newUnitGkey[0] = newUfv.getUfvUnit().getUnitGkey();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();



		startHibernateAtYard1111();

		Unit retiredUnit = reloadUnit(emptyUnitGkey[0]);
		ctr = Container.findContainer(CTR_ID);
		// The old empty unit is RETIRED and still damaged, with its 2 items.
		assertEquals(UnitVisitStateEnum.RETIRED, retiredUnit.getUnitVisitState());
		assertTrue(retiredUnit.isDamaged(ctr));
		UnitEquipDamages retiredUnitDamages = null;
		try {
			retiredUnitDamages = retiredUnit.getDamages(ctr);
			assertNotNull(retiredUnitDamages);
			assertEquals(2, retiredUnitDamages.getDmgsDamageItemsVao().length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		Unit stuffedUnit = reloadUnit(newUnitGkey[0]);
		// The new unit is ACTIVE and in the yard. assertNotSame on the two damages shows it has
		// its own entity, holding the same 2 items.
		assertEquals(UnitVisitStateEnum.ACTIVE, stuffedUnit.getUnitVisitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, stuffedUnit.getUnitActiveUfvNowActive().getUfvTransitState());
		assertTrue(stuffedUnit.isDamaged(ctr));
		try {
			UnitEquipDamages stuffedUnitDamages = stuffedUnit.getDamages(ctr);
			assertNotNull(stuffedUnitDamages);
			assertNotSame(retiredUnitDamages, stuffedUnitDamages);
			assertEquals(2, stuffedUnitDamages.getDmgsDamageItemsVao().length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
	}

	public void testStripUnitCase() {
		// Checks that stripping a full unit leaves its damage on the retired unit and gives the
		// new empty unit a separate copy.
		final String CTR_ID = "SDMU16802156";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		final Serializable[] preStripUnitGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					// IMPORT category with FCL freight makes this a full unit, which is what
					// stripUnit works on.
					unit.updateCategory(UnitCategoryEnum.IMPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);
					preStripUnitGkey[0] = unit.getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		Container ctr = Container.findContainer(CTR_ID);
		Unit preStripUnit = reloadUnit(preStripUnitGkey[0]);
		addDamage(preStripUnit, ctr, "DOOR", "RUSTED");
		endHibernate();

		sleep(2);   // making sure the damages get different TSP.

		// 1. Perfrom a strip unit
		final Serializable[] newEmptyUnitGkey = new Serializable[1];
		startHibernateAtYard1111();
		preStripUnit = reloadUnit(preStripUnitGkey[0]);
		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		try {
		    UnitFacilityVisit ufv = preStripUnit.getUnitActiveUfv();
			// stripUnit returns the visit of the new empty unit; its unit gkey is kept for the
			// checks below.
			UnitFacilityVisit newUfv = tm.stripUnit(ufv, null, false , null, "stripped");
			newEmptyUnitGkey[0] = newUfv.getUfvUnit().getUnitGkey();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		// 2. Assert that the old unit still has damage attached and new empty unit also got the damage
		startHibernateAtYard1111();
		ctr = Container.findContainer(CTR_ID);
		Unit retiredUnit = reloadUnit(preStripUnitGkey[0]);
		try {
			UnitEquipDamages damages  = retiredUnit.getDamages(ctr);
			assertNotNull("Stripped unit lost its damages", damages);
			assertEquals(1, damages.getDmgsDamageItemsVao().length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit newEmptyUnit = reloadUnit(newEmptyUnitGkey[0]);
		try {
			UnitEquipDamages damages = newEmptyUnit.getDamages(ctr);
			assertNotNull("New empty unit lost its damages", damages);
			assertEquals(1, damages.getDmgsDamageItemsVao().length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		// 3. Tweek the new empty unit's damages
		startHibernateAtYard1111();
		ctr = Container.findContainer(CTR_ID);
		newEmptyUnit = reloadUnit(newEmptyUnitGkey[0]);
		// A second item is added only to the new empty unit. The retired unit must still report 1,
		// which shows the two units do not share one damages entity.
		addDamage(newEmptyUnit, ctr, "DOOR", "GONE");
		endHibernate();

		// 4. Assert that the retired unit keeps its single damage while the new empty unit has both
		startHibernateAtYard1111();
		ctr = Container.findContainer(CTR_ID);
		retiredUnit = reloadUnit(preStripUnitGkey[0]);
		try {
			UnitEquipDamages damages  = retiredUnit.getDamages(ctr);
			assertNotNull("Stripped unit lost its damages", damages);
			assertEquals(1, damages.getDmgsDamageItemsVao().length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		newEmptyUnit = reloadUnit(newEmptyUnitGkey[0]);
		try {
			UnitEquipDamages damages = newEmptyUnit.getDamages(ctr);
			assertNotNull("New empty unit lost its damages", damages);
			assertEquals(2, damages.getDmgsDamageItemsVao().length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}


	/**
	 *  When a Unit with goods with equivalent of non-standard is stuffed in a Breakbulk, we need to retire
	 *  the currently active unit (with no goods) and sync damages. In addition, we need to clone all the same
	 *  damages onto the breakbulk unit as well.
	 */
	public void  testStuffEmptyUnitCase2() {
		// Like the first stuffing case, but shouldKeepGoods is true and a breakbulk id is given,
		// with the breakbulk unit set up in the yard first.
		final String TRKC_ID = "SUCU1";
		final String BBK_ID = "BBKSEU";
		final String CTR_ID = "SEUU1234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(BBK_ID);
				purgeUnitsByEqId(CTR_ID);
				// The breakbulk unit is purged through the manager by id and complex, next to the
				// ordinary unit purges, so no earlier breakbulk of the same id is left.
				getMngr().purgeBreakbulkUnit(BBK_ID, ContextHelper.getThreadComplex());
			}
		});

		final Serializable[] bbkUnitGkey = new Serializable[1];
		startHibernateAtYard1111();
		Complex complex = ContextHelper.getThreadComplex();
		final Facility facility = ContextHelper.getThreadFacility();
		final Yard yard = ContextHelper.getThreadYard();

		try {
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(complex);
			// The breakbulk unit is created incoming on the generic truck, advised to the facility
			// with the generic vessel, received from a real truck visit and moved to slot 45E. Any
			// exception at all fails the test here.
			Unit unit = getMngr().findOrCreateIncomingBreakbulkUnit(complex, BBK_ID, someTruck);
			bbkUnitGkey[0] = unit.getUnitGkey();
			unit.adviseToFacility(facility, LocPosition.createLocPosition(someTruck, null, null), someVessel);

			CarrierVisit truckVisitFc1 = CarrierVisit.findOrCreateActiveTruckVisit(facility, TRKC_ID);
		    LocPosition truckPosFc1 = LocPosition.createTruckPosition(truckVisitFc1, "1", null);
			arriveCarrierToFacility(truckVisitFc1, null);
		    unit.receiveIntoFacility(facility, truckPosFc1);

			LocPosition yardPosition = LocPosition.createYardPosition(yard, "45E", "", unit.getBasicLength(), false);
			unit.move(yardPosition);

		} catch (Exception e) { failOnException("", e);}
		endHibernate();

		final Serializable[] emptyUnitGkey = new Serializable[1];
		startHibernateAtYard1111();
		try {
			UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufv.getUfvUnit();
			emptyUnitGkey[0] = unit.getUnitGkey();
			unit.updateFreightKind(FreightKindEnum.MTY);
			unit.updateCategory(UnitCategoryEnum.STORAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		Unit unit = reloadUnitById(CTR_ID);
		Container ctr = Container.findContainer(CTR_ID);
		addDamage(unit, ctr, "TOP", "RUSTED");
		addDamage(unit, ctr, "SIDE", "RUSTED");
		endHibernate();

		// A small delay is necessary to differentiate damages on two unit lifecycles.
		sleep(2);
		final Serializable[] newUnitGkey = new Serializable[1];
		startHibernateAtYard1111();
		// This time the goods are kept and the breakbulk id is passed to stuffUnit. The retired
		// and stuffed units are then checked the same way as in the first case.
		final boolean shouldKeepGoods = true;
		final String note = "stuffwithoutbreakbulk";
		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		UnitFacilityVisit ufv = reloadUfvById(CTR_ID);
		try {
			UnitFacilityVisit newUfv = tm.stuffUnit(ufv, null, shouldKeepGoods, BBK_ID, note);
			newUnitGkey[0] = newUfv.getUfvUnit().getUnitGkey();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();


		startHibernateAtYard1111();
		Unit oldEmptyUnit = reloadUnit(emptyUnitGkey[0]);
		ctr = Container.findContainer(CTR_ID);
		assertEquals(UnitVisitStateEnum.RETIRED, oldEmptyUnit.getUnitVisitState());
		assertTrue(oldEmptyUnit.isDamaged(ctr));
		UnitEquipDamages retiredUnitDamages = null;
		try {
			retiredUnitDamages = oldEmptyUnit.getDamages(ctr);
			assertNotNull(retiredUnitDamages);
			assertEquals(2, retiredUnitDamages.getDmgsDamageItemsVao().length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		Unit stuffedUnit = reloadUnit(newUnitGkey[0]);
		assertEquals(UnitVisitStateEnum.ACTIVE, stuffedUnit.getUnitVisitState());
		// The stuffed unit is ACTIVE in the yard with its own damages entity carrying 2 items,
		// separate from the retired unit's.
		assertEquals(UfvTransitStateEnum.S40_YARD, stuffedUnit.getUnitActiveUfvNowActive().getUfvTransitState());
		assertTrue(stuffedUnit.isDamaged(ctr));
		try {
			UnitEquipDamages stuffedUnitDamages = stuffedUnit.getDamages(ctr);
			assertNotNull(stuffedUnitDamages);
			assertNotSame(retiredUnitDamages, stuffedUnitDamages);
			assertEquals(2, stuffedUnitDamages.getDmgsDamageItemsVao().length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}

	/**
	 *  When a Unit with goods with equivalent of non-standard is stuffed in a Breakbulk, we need to retire
	 *  the currently active unit (with no goods) and sync damages. In addition, we need to clone all the same
	 *  damages onto the breakbulk unit as well.
	 */
	public void  testStuffEmptyUnitCase3() {
		// The reverse direction: the breakbulk visit is stuffed into the container through
		// stuffBreakbulk. The unit that comes out must carry a copy of the empty container's 2
		// items.
		final String TRKC_ID = "SUCU2";
		final String BBK_ID = "BBKSEU1";
		final String CTR_ID = "SEUU2234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId( CTR_ID);
				getMngr().purgeBreakbulkUnit(BBK_ID, ContextHelper.getThreadComplex());
			}
		});

		final Serializable[] bbkUfvGkey = new Serializable[1];
		startHibernateAtYard1111();
		Complex complex = ContextHelper.getThreadComplex();
		final Facility facility = ContextHelper.getThreadFacility();
		final Yard yard = ContextHelper.getThreadYard();

		try {
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(complex);
			Unit unit = getMngr().findOrCreateIncomingBreakbulkUnit(complex, BBK_ID, someTruck);
			// The breakbulk visit's gkey is kept, not its unit's, because stuffBreakbulk takes
			// that visit and the stuffed unit is later read back through it.
			UnitFacilityVisit ufv = unit.adviseToFacility(facility, LocPosition.createLocPosition(someTruck, null, null), someVessel);
			bbkUfvGkey[0] = ufv.getUfvGkey();

			CarrierVisit truckVisitFc1 = CarrierVisit.findOrCreateActiveTruckVisit(facility, TRKC_ID);
		    LocPosition truckPosFc1 = LocPosition.createTruckPosition(truckVisitFc1, "1", null);
			arriveCarrierToFacility(truckVisitFc1, null);
		    unit.receiveIntoFacility(facility, truckPosFc1);

			LocPosition yardPosition = LocPosition.createYardPosition(yard, "45E", "", unit.getBasicLength(), false);
			unit.move(yardPosition);

		} catch (Exception e) { failOnException("", e);}
		endHibernate();

		final Serializable[] emptyUnitGkey = new Serializable[1];
		startHibernateAtYard1111();
		try {
			UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufv.getUfvUnit();
			emptyUnitGkey[0] = unit.getUnitGkey();
			unit.updateFreightKind(FreightKindEnum.MTY);
			unit.updateCategory(UnitCategoryEnum.STORAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		Unit unit = reloadUnitById(CTR_ID);
		Container ctr = Container.findContainer(CTR_ID);
		addDamage(unit, ctr, "TOP", "RUSTED");
		addDamage(unit, ctr, "SIDE", "RUSTED");
		endHibernate();

		// A small delay is necessary to differentiate damages on two unit lifecycles.
		sleep(2);

		startHibernateAtYard1111();
		final String note = "stuffwithoutbreakbulk";
		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		UnitFacilityVisit ufv = reloadUfv(bbkUfvGkey[0]);
		// The breakbulk visit must be in the yard before and after stuffing; the transit state
		// does not change.
		assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

		try {
			tm.stuffBreakbulk(ufv, null, CTR_ID, note);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

		endHibernate();

		startHibernateAtYard1111();
		Unit oldEmptyUnit = reloadUnit(emptyUnitGkey[0]);
		ctr = Container.findContainer(CTR_ID);
		assertEquals(UnitVisitStateEnum.RETIRED, oldEmptyUnit.getUnitVisitState());
		assertTrue(oldEmptyUnit.isDamaged(ctr));
		UnitEquipDamages retiredUnitDamages = null;
		try {
			retiredUnitDamages = oldEmptyUnit.getDamages(ctr);
			assertNotNull(retiredUnitDamages);
			assertEquals(2, retiredUnitDamages.getDmgsDamageItemsVao().length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		UnitFacilityVisit bbkUfv = reloadUfv(bbkUfvGkey[0]);
		// The stuffed unit is read through the breakbulk visit. It is ACTIVE, in the yard and
		// damaged, with a damages entity distinct from the retired unit's but holding the same 2
		// items.
		Unit stuffedUnit = bbkUfv.getUfvUnit();
		assertEquals(UnitVisitStateEnum.ACTIVE, stuffedUnit.getUnitVisitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, stuffedUnit.getUnitActiveUfvNowActive().getUfvTransitState());
		assertTrue(stuffedUnit.isDamaged(ctr));
		try {
			UnitEquipDamages stuffedUnitDamages = stuffedUnit.getDamages(ctr);
			assertNotNull(stuffedUnitDamages);
			assertNotSame(retiredUnitDamages, stuffedUnitDamages);
			assertEquals(2, stuffedUnitDamages.getDmgsDamageItemsVao().length);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}

	/**
	 *  Bundling and Unbundling test
	 */
	public void testBundlingUnbundle() {
		// Checks that bundling a damaged container onto another unit as PAYLOAD and detaching it
		// again keeps one shared damages entity, without copying the items.
		final String CTR_ID1 = "SDMU16802111";
		final String CTR_ID2 = "SDMU16802122";

		final Serializable[] unitGkey1 = new Serializable[1];
		final Serializable[] unitGkey2 = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
				purgeUnitsByEqId(CTR_ID2);
			}
		});

		startHibernateAtYard1111();
		Container ctr1 = findOrCreateTestCtr(CTR_ID1, "2200");
		Container ctr2 = findOrCreateTestCtr(CTR_ID2, "2200");

		try {
			// Both containers get yard-born units at getFcy111. Only the second container's unit
			// is given a damage.
			Unit unit1 = getMngr().createYardBornUnit(getFcy111(), ctr1, "DB",
					"Created First Unit").getUfvUnit();
			unitGkey1[0] = unit1.getUnitGkey();

			Unit unit2 = getMngr().createYardBornUnit(getFcy111(), ctr2, "DB",
					"Created Second Unit").getUfvUnit();
			unitGkey2[0] = unit2.getUnitGkey();

			addDamage(unit2, ctr2, "CMP", "FLR");
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		// Unit 2 is not yet on same unit as unit1
		sleep(2);


		// The attach runs through invokeAttachEquipment with no session open. The unit gkey says
		// which unit the container is bundled onto.
		assertTrueResponseSuccess(invokeAttachEquipment(CTR_ID2, unitGkey1[0], EqUnitRoleEnum.PAYLOAD));
		final Serializable[] ueGkey = new Serializable[1];
		startHibernateAtYard1111();
	    ctr2 = Container.findContainer(CTR_ID2);
		Unit ctr2Unit = reloadUnit(unitGkey2[0]);
		// The container's own unit stays ACTIVE after bundling and still reports its 1 item.
		assertEquals(UnitVisitStateEnum.ACTIVE, ctr2Unit.getUnitVisitState());
		UnitEquipDamages ctr2Damages = null;
		try {
			ctr2Damages = ctr2Unit.getDamages(ctr2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(ctr2Damages);
		assertEquals(1, ctr2Damages.getDmgsDamageItemsVao().length);

		Unit activeUnit = reloadUnit(unitGkey1[0]);
		// The ue for the bundled container on the first unit is kept by gkey, so the same ue can
		// be examined after detaching.
		UnitEquipment ctr2Ue = activeUnit.getCurrentlyAttachedUe(ctr2);
		ueGkey[0] = ctr2Ue.getUeGkey();
		assertEquals(UnitVisitStateEnum.ACTIVE, activeUnit.getUnitVisitState());
		UnitEquipDamages activeCtrDamages = null;
		try {
			activeCtrDamages = activeUnit.getDamages(ctr2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(activeCtrDamages);
		assertEquals(1, activeCtrDamages.getDmgsDamageItemsVao().length);

		// Just to show that the damage items are not cloned but same entity is used
		assertSame(ctr2Damages,	activeCtrDamages);

		endHibernate();

		sleep(2);

		// The detach helper finds the container's active unit in its own session and then invokes
		// the detach with no session open.
		assertTrueResponseSuccess(detachEquipment(CTR_ID2));

		startHibernateAtYard1111();
		ctr2 = Container.findContainer(CTR_ID2);
		Unit ctr2InUnit2 = reloadUnit(unitGkey2[0]);
		assertEquals(UnitVisitStateEnum.ACTIVE, ctr2InUnit2.getUnitVisitState());
		UnitEquipDamages ctr2Unit2Damages = null;
		try {
			ctr2Unit2Damages = ctr2InUnit2.getDamages(ctr2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(ctr2Unit2Damages);
		assertEquals(1, ctr2Unit2Damages.getDmgsDamageItemsVao().length);

		// get the equipment Unit with ctr2
		UnitEquipment ctr2UeInUnit1 = (UnitEquipment)_hibernateApi.load(Unit.class, ueGkey[0]);
		UnitEquipDamages ctr2Unit1Damages = ctr2UeInUnit1.getUeDamages();
		assertNotNull(ctr2Unit1Damages);
		assertEquals(1, ctr2Unit1Damages.getDmgsDamageItemsVao().length);
		assertSame(ctr2Unit2Damages, ctr2Unit1Damages);

		// The active unit for the container, found by id, reports that same entity again, so the
		// damages stayed with the container through the whole bundle and unbundle.
		Unit newCtr2Unit = reloadUnitById(CTR_ID2);
		assertEquals(UnitVisitStateEnum.ACTIVE, newCtr2Unit.getUnitVisitState());
		UnitEquipDamages newCtr2UnitDamages = null;
		try {
			newCtr2UnitDamages = newCtr2Unit.getDamages(ctr2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(newCtr2UnitDamages);
		assertEquals(1, newCtr2UnitDamages.getDmgsDamageItemsVao().length);
		assertSame(newCtr2UnitDamages, ctr2Unit1Damages);

		endHibernate();

	}

	/**
	 *  Chassis test
	 */
	public void testMountDismount() {
		// Repeats the bundling check with a damaged chassis mounted as CARRIAGE, then checks the
		// chassis's active unit after dismounting.
		final String CTR_ID = "CTMU16802133";
		final String CHS_ID = "CHS16802144";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
				purgeUnitsByEqId(CHS_ID);
			}
		});

		final Serializable[] ctrUnitGkey = new Serializable[1];
		final Serializable[] chsUnitGkey = new Serializable[1];

		startHibernateAtYard1111();
		Container ctr1 = findOrCreateTestCtr(CTR_ID, "2200");

		Chassis chs = findOrCreateTestChs(CHS_ID);

		Yard yard = ContextHelper.getThreadYard();
		Complex cpx = ContextHelper.getThreadComplex();
		try {
			// A container unit and a chassis unit are created in the yard with generic truck and
			// vessel visits. Only the chassis unit gets a damage.
			Unit ctrUnit = createYardUnit(ctr1, yard, "B123.1",
					CarrierVisit.getGenericTruckVisit(cpx),CarrierVisit.getGenericVesselVisit(cpx));
			ctrUnitGkey[0] = ctrUnit.getUnitGkey();

			Unit chsUnit = createYardUnit(chs, yard, "B223.1",
					CarrierVisit.getGenericTruckVisit(cpx), CarrierVisit.getGenericVesselVisit(cpx));
			chsUnitGkey[0] = chsUnit.getUnitGkey();

			addDamage(chsUnit, chs, "CMP", "FLR");
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		sleep(2);
		// Mounting runs with no session open. The chassis goes onto the container's unit in the
		// CARRIAGE role.
		assertTrueResponseSuccess(invokeAttachEquipment(CHS_ID, ctrUnitGkey[0], EqUnitRoleEnum.CARRIAGE));
		final Serializable[] ueGkey = new Serializable[1];
		startHibernateAtYard1111();
	    chs = Chassis.findChassis(CHS_ID);
		Unit chsUnit = reloadUnit(chsUnitGkey[0]);
		assertEquals(UnitVisitStateEnum.ACTIVE, chsUnit.getUnitVisitState());
		UnitEquipDamages chsDamages = null;
		try {
			chsDamages = chsUnit.getDamages(chs);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(chsDamages);
		assertEquals(1, chsDamages.getDmgsDamageItemsVao().length);

		Unit activeUnit = reloadUnit(ctrUnitGkey[0]);
		UnitEquipment chsUe = activeUnit.getCurrentlyAttachedUe(chs);
		ueGkey[0] = chsUe.getUeGkey();
		assertEquals(UnitVisitStateEnum.ACTIVE, activeUnit.getUnitVisitState());
		UnitEquipDamages activeChsDamages = null;
		try {
			activeChsDamages = activeUnit.getDamages(chs);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(activeChsDamages);
		assertEquals(1, activeChsDamages.getDmgsDamageItemsVao().length);

		// Just to show that the damage items are not cloned but same entity is used
		assertSame(chsDamages,	activeChsDamages);

		endHibernate();

		// After detaching, the complex's active unit for the chassis is looked up afresh. It must
		// still report the 1 item.
		assertTrueResponseSuccess(detachEquipment(CHS_ID));
		startHibernateAtYard1111();
		chs = Chassis.findChassis(CHS_ID);
		Unit activeChsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chs);
		try {
			activeChsDamages = activeChsUnit.getDamages(chs);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(activeChsDamages);
		assertEquals(1, activeChsDamages.getDmgsDamageItemsVao().length);

		endHibernate();
	}

	/**
	 * Tests the xml based UnitEquipment damages snx creation
	 */
	public void testSnxDmg() {
		// Imports units and damages from an SNX file and verifies them. It then exports the same
		// units, purges them, imports the exported XML and verifies again, so the export and
		// import round trip must keep every damage item.
		final String CTR_ID = "TSDU12345001";
		final String CV_ID1 = "DMG001";
		final String CV_ID2 = "DMG002";
		final String CV_ID3 = "DMG003";
		final String SERVICE_ID = "USWC";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		startHibernateAtYard1111();

		// The vessel visits, itinerary and carrier service are created first, so the records in
		// the import file can resolve against them.
		createTestVesselVisit(CV_ID1, "POPEYE");
		createTestVesselVisit(CV_ID2, "POPEYE");
		createTestVesselVisit(CV_ID3, "POPEYE");
		CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary(SERVICE_ID, null);
		CarrierService.findOrCreateCarrierService(SERVICE_ID, SERVICE_ID, LocTypeEnum.VESSEL, i);

		endHibernate();


		importSnxFromFile("snxTestUnitEquipmentDamages01.xml", getTestUserContextAtYrd1111());

		// verifyDamages checks the imported units and returns their gkeys, which the Unit exporter
		// then uses as the primary keys to export.
		Serializable[] unitGkeys = verifyDamages(CTR_ID);
		startHibernateAtYard1111();

		IEntityXmlExporter unitExporter = SnxUtil.getSnxExporterForEntity ("Unit");
		unitExporter.setPrimaryKeys(unitGkeys);

		// Each exported element is pretty-printed and appended, so unitXml ends up holding every
		// unit's XML in iteration order.
		Iterator<Element> itr = unitExporter.getElementIterator();
		StringBuffer unitXml = new StringBuffer("");
		while (itr.hasNext()) {
			Element e = itr.next();
			unitXml.append(XmlUtil.toString(e, true));
		}

        endHibernate();

		// The units are purged after the export, so the re-import has to recreate them from the
		// XML alone. The same verifyDamages checks then run on the result.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		LogUtils.forceLogAtInfo(LOGGER, unitXml);
		importSnxStringElement(unitXml.toString());

		verifyDamages(CTR_ID);
	}


	/**
	 * Tests moving obsolete damages from EquipmentState onto the units by the damages upgrade action.
	 */
	public void testInventoryUpgradeAction108006() {

		// getUniqueId gives fresh container ids each run, so no purge is needed beforehand.
		final String CTR_ID1 = ArgoTestUtil.getUniqueId("INAU");
		final String CTR_ID2 = ArgoTestUtil.getUniqueId("JNAU");

		final Serializable[] activeUnitGkey1 = new Serializable[1];
		final Serializable[] activeUnitGkey2 = new Serializable[1];
		final Serializable[] departedUnitGkey1 = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// A departed unit is made first, then an active unit for the same container in
					// a later transaction, so the upgrade has to choose between two units. The
					// wait separates the active units of the two containers.
					UnitFacilityVisit departedUfv = makeUfv(CTR_ID1, UfvTransitStateEnum.S70_DEPARTED);
					departedUnitGkey1[0] = departedUfv.getUfvUnit().getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit activeUfv = makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD);
					activeUnitGkey1[0] = activeUfv.getUfvUnit().getUnitGkey();
					sleep(2);
					UnitFacilityVisit ufv2 = makeUfv(CTR_ID2, UfvTransitStateEnum.S40_YARD);
					activeUnitGkey2[0] = ufv2.getUfvUnit().getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		final Serializable[] eqsGkey1 = new Serializable[1];
		final Serializable[] eqsGkey2 = new Serializable[1];
		final Serializable[] dmgsGkey1 = new Serializable[1];
		final Serializable[] dmgsGkey2 = new Serializable[1];

		startHibernateAtYard1111();
		Container ctr1 = Container.findContainer(CTR_ID1);
		// Each container's EquipmentState under the thread operator is where the old damages model
		// kept damages, so their gkeys are recorded before damages are hung on them.
		EquipmentState eqs1 = EquipmentState.findEquipmentState(ctr1, ContextHelper.getThreadOperator());
		eqsGkey1[0] = eqs1.getEqsGkey();
		Container ctr2 = Container.findContainer(CTR_ID2);
		EquipmentState eqs2 = EquipmentState.findEquipmentState(ctr2, ContextHelper.getThreadOperator());
		eqsGkey2[0] = eqs2.getEqsGkey();

		// Attach damage to container 1
		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("SCRATCHED",
				"Scratched", null);
		EqComponent component = EqComponent.findOrCreateEqComponent("FLOOR", "Floor", null);
		UnitEquipDamages damages1 = UnitEquipDamages.create();
		dmgsGkey1[0] = damages1.getDmgsGkey();
		damages1.addDamageItem(dmgType, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(),  null);
		damages1.addDamageItem(dmgType, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(),  null);
		// Only the first EquipmentState gets an obsolete severity; the second keeps null, and the
		// query below checks exactly that difference.
		damages1.attachDamagesToEntity(eqs1, InventoryField.EQS_OBSOLETE_DAMAGES);  // attach the damange entity to EqState
		eqs1.setEqsObsoleteDamageSeverity(EqDamageSeverityEnum.MAJOR);	// populate old Damage Severity onto EqState to pass next assert

		// Attach damage 2 to container 2
		UnitEquipDamages damages2 = UnitEquipDamages.create();
		dmgsGkey2[0] = damages2.getDmgsGkey();
		damages2.addDamageItem(dmgType, component,  EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(),  null);
		damages2.attachDamagesToEntity(eqs2, InventoryField.EQS_OBSOLETE_DAMAGES);  // attach the damange entity to EqState
		endHibernate();

		// Find the operator
		startHibernateAtCpx11();
		// The operator gkey is read under the complex context and used to limit both queries and
		// the upgrade to this operator.
		Serializable oprGkey = getOpr1().getOprGkey();
		endHibernate();

		// Assert that two EquipmentState carry obsolete damages
		startHibernateAtYard1111();
		// The query returns obsolete damages gkey and severity for this operator's EquipmentState
		// rows that still hold obsolete damages. Exactly the two rows set up above are expected.
		DomainQuery dq = QueryUtils.createDomainQuery("EquipmentState")
				.addDqField(InventoryField.EQS_OBSOLETE_DAMAGES)
				.addDqField(InventoryField.EQS_OBSOLETE_DAMAGE_SEVERITY)
				.addDqPredicate(PredicateFactory.eq(InventoryField.EQS_OPERATOR, oprGkey))
				.addDqPredicate(PredicateFactory.isNotNull(InventoryField.EQS_OBSOLETE_DAMAGES));
		QueryResult result = _hibernateApi.findValuesByDomainQuery(dq);
		assertEquals(2, result.getTotalResultCount());
		// Result order is not fixed, so the row holding dmgsGkey1 is picked by value. For example,
		// if row 0 holds dmgsGkey1 then row1 = 0 and row2 = 1 - 0 = 1, and otherwise row1 = 1 and
		// row2 = 0.
		int row1 = dmgsGkey1[0].equals(result.getValue(0, InventoryField.EQS_OBSOLETE_DAMAGES)) ? 0 : 1;
		int row2 = 1 - row1;
		Serializable eqsDmgsGkey1 = (Serializable)result.getValue(row1, InventoryField.EQS_OBSOLETE_DAMAGES);
		EqDamageSeverityEnum eqsDmgSeverity1 = (EqDamageSeverityEnum)result.getValue(row1, InventoryField.EQS_OBSOLETE_DAMAGE_SEVERITY);
		assertEquals(dmgsGkey1[0], eqsDmgsGkey1);
		assertEquals(EqDamageSeverityEnum.MAJOR, eqsDmgSeverity1);
		Serializable eqsDmgsGkey2 = (Serializable)result.getValue(row2, InventoryField.EQS_OBSOLETE_DAMAGES);
		EqDamageSeverityEnum eqsDmgSeverity2 = (EqDamageSeverityEnum)result.getValue(row2, InventoryField.EQS_OBSOLETE_DAMAGE_SEVERITY);
		assertEquals(dmgsGkey2[0], eqsDmgsGkey2);
		assertNull(eqsDmgSeverity2);
		endHibernate();

		// The upgrade bean is taken from the context and run for this one operator.
		InventoryUpgradeAction108006 dmgUpgradeAction = (InventoryUpgradeAction108006) Roastery.getBean("inventoryUpgradeAction108006");
		dmgUpgradeAction.upgradeDamagesModelForOneOperator(oprGkey);

		// Assert that no EquipmentState carries obsolete damages any more
		startHibernateAtYard1111();
		DomainQuery dq1 = QueryUtils.createDomainQuery("EquipmentState")
				.addDqPredicate(PredicateFactory.eq(InventoryField.EQS_OPERATOR, oprGkey))
				.addDqPredicate(PredicateFactory.isNotNull(InventoryField.EQS_OBSOLETE_DAMAGES));
		// After the upgrade, no EquipmentState of the operator may still hold obsolete damages.
		assertEquals(0, _hibernateApi.findCountByDomainQuery(dq1));
		endHibernate();

		// Assert that container 1 's active ufv has dmgsGkey1 as its UnitEquipDamages
		// Also its ue should have damage severity major
		// And inactive ufv  must not have any damages set up.
		startHibernateAtYard1111();
		UnitEquipDamages activeUnitDamages1 = null;
		UnitEquipDamages activeUnitDamages2 = null;
		UnitEquipDamages depUnitDamages1 = null;
		ctr1 = Container.findContainer(CTR_ID1);
		Unit activeUnit1 = reloadUnit(activeUnitGkey1[0]);
		Unit depUnit1 = reloadUnit(departedUnitGkey1[0]);
		assertNotNull(activeUnit1);
		assertNotNull(depUnit1);
		try {
			activeUnitDamages1 = activeUnit1.getDamages(ctr1);
			depUnitDamages1 = depUnit1.getDamages(ctr1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(activeUnitDamages1);
		// The active unit now carries the very damages entity first hung on the EquipmentState,
		// with the same gkey, so the upgrade moves it rather than copying it. Severity MAJOR comes
		// with it, and the departed unit gets nothing.
		assertEquals(dmgsGkey1[0], activeUnitDamages1.getDmgsGkey());
		assertEquals(EqDamageSeverityEnum.MAJOR, activeUnit1.getUnitPrimaryUe().getUeDamageSeverity());
		assertNull(depUnitDamages1);

	    ctr2 = Container.findContainer(CTR_ID2);
	    Unit activeUnit2 = reloadUnit(activeUnitGkey2[0]);
	    assertNotNull(activeUnit2);
		try {
			activeUnitDamages2 = activeUnit2.getDamages(ctr2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(activeUnitDamages2);
		assertEquals(dmgsGkey2[0], activeUnitDamages2.getDmgsGkey());
		// MINOR is expected although the second EquipmentState had no obsolete severity, so the
		// value comes from the single MINOR item.
		assertEquals(EqDamageSeverityEnum.MINOR, activeUnit2.getUnitPrimaryUe().getUeDamageSeverity());
		endHibernate();
	}

	/**
	 * The mobile damages VAO of a unit equipment holds only the damage items that are not repaired.
	 */
	public void testMobileDamagesVao() {
		// Checks that getMobileDamagesVao returns only the damage items that have no repaired
		// time.
		final String CTR_ID = "TMDU1990311";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		final Serializable[] emptyUnitGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					emptyUnitGkey[0] = unit.getUnitGkey();
					unit.updateFreightKind(FreightKindEnum.MTY);
					unit.updateCategory(UnitCategoryEnum.STORAGE);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();

		Unit unit = reloadUnitById(CTR_ID);
		Container ctr = Container.findContainer(CTR_ID);

		// Two items are added, with component and type ids created on the fly for the container
		// class.
		addDamage(unit, ctr, "TOPS", "RUSTED");
		addDamage(unit, ctr, "RTSIDE", "RUSTED");
		endHibernate();

		final Serializable[] dmgsGkey = new Serializable[1];

		startHibernateAtYard1111();

		try {
			unit = reloadUnit(emptyUnitGkey[0]);
			assert (unit != null);
			UnitEquipment ue = unit.getUnitPrimaryUe();

			UnitEquipDamages damages = unit.getDamages(unit.getPrimaryEq());
			assertNotNull(damages);
			dmgsGkey[0] = damages.getDmgsGkey();
			assertTrue(2 == damages.getDmgsItems().size());



			Iterator<UnitEquipDamageItem> damageItemsIterator = damages.getDamageItemsIterator();
			// Repair the first damage
			UnitEquipDamageItem item1 = damageItemsIterator.next();
			// The first item is marked repaired and attachDamages is called again, so the ue sees
			// the change.
			item1.setDmgitemRepaired(TimeUtils.getCurrentTime());
			ue.attachDamages(damages);

		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		endHibernate();
		startHibernateAtYard1111();
		UnitEquipDamages damages = (UnitEquipDamages) _hibernateApi.load(UnitEquipDamages.class, dmgsGkey[0]);
		assertNotNull(damages);
		// The damages entity still holds 2 items after the repair, because repairing marks an item
		// rather than removing it.
		assertTrue(2 == damages.getDmgsItems().size());
		List<UnitEquipDamageItem> dmgList = new ArrayList<UnitEquipDamageItem>();
		Iterator<UnitEquipDamageItem> damageItemsIterator = damages.getDamageItemsIterator();
		// Items without a repaired time are collected; exactly one is expected, the one left open.
		while (damageItemsIterator.hasNext()) {
			UnitEquipDamageItem item = damageItemsIterator.next();
			if (item.getDmgitemRepaired() == null)
				dmgList.add(item);
		}

		unit = reloadUnit(emptyUnitGkey[0]);
		assert (unit != null);
		UnitEquipment ue = unit.getUnitPrimaryUe();
		ValueHolder[] vha = ue.getMobileDamagesVao();
		assertNotNull(vha);
		assertEquals(1, vha.length);
        for (ValueHolder vh : vha) {
			ValueObject vao = (ValueObject) vh;
			// Each mobile row's primary key is loaded as an item and compared with the open item.
			// With a length of 1, the single row must be that item.
			UnitEquipDamageItem dmgItem = (UnitEquipDamageItem) _hibernateApi.load(UnitEquipDamageItem.class, vao.getEntityPrimaryKey());

			UnitEquipDamageItem di = dmgList.get(0);

			assertTrue("Unfortunately damageItems are not same " + dmgItem.getPrimaryKey() + "  " + di.getPrimaryKey(), ObjectUtils.equals(dmgItem, di));

		}

		endHibernate();
	}
	
	/**
	 * Checks the three units the SNX data gives one container. The returned gkeys are ordered
	 * departed, retired, active, and testSnxDmg passes them to the exporter in that order.
	 */
	private Serializable[] verifyDamages(String inCtrId) {
		Serializable[] unitGkeys = new Serializable[3];
		startHibernateAtYard1111();
		final Container ctr = Container.findContainer(inCtrId);

		Unit departedUnit = getFndr().findDepartedUnit(ContextHelper.getThreadComplex(), ctr);  
		unitGkeys[0] = departedUnit.getUnitGkey();
		assertNotNull(departedUnit);
		UnitEquipDamages depUnitDamages = null;
		try {
			depUnitDamages = departedUnit.getDamages(ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(depUnitDamages);
		List damageItems = depUnitDamages.getDmgsItems();
		assertEquals(3, damageItems.size());
		// Sorting by string form fixes the item order, so the damage type ids can be checked by
		// position: D01, D02, D03.
		Collections.sort(damageItems, new UeDamageItemComparator());
		Iterator dmgItr = damageItems.iterator();
		UnitEquipDamageItem item1 = (UnitEquipDamageItem) dmgItr.next();
		UnitEquipDamageItem item2 = (UnitEquipDamageItem) dmgItr.next();
		UnitEquipDamageItem item3 = (UnitEquipDamageItem) dmgItr.next();
		assertEquals("D01", item1.getDmgitemType().getEqdmgtypId());
		assertEquals("D02", item2.getDmgitemType().getEqdmgtypId());
		assertEquals("D03", item3.getDmgitemType().getEqdmgtypId());
		
		// The departed unit must also have a Sparcs damage code filled in after the import.
		assertNotNull("SparcsDamageCode is not updated", departedUnit.getUnitSparcsDamageCode());

		
		// The retired unit is reached through its unit equipment, by asking for every ue that uses
		// the container in any role on a RETIRED unit. Exactly one is expected, carrying 1 item of
		// type R01.
		Collection retiredUe = getFndr().findAllUeUsingEqInAnyRole(ContextHelper.getThreadComplex(),
	    		ctr, new UnitVisitStateEnum[] { UnitVisitStateEnum.RETIRED});
		assertNotNull(retiredUe);
		assertEquals(1, retiredUe.size());
		UnitEquipment ue = (UnitEquipment)retiredUe.iterator().next();
		Unit retiredUnit = ue.getUeUnit();
		unitGkeys[1] = retiredUnit.getUnitGkey();
		assertNotNull(retiredUnit);
		UnitEquipDamages retUnitDamages = null;
		try {
			retUnitDamages = retiredUnit.getDamages(ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		List damageItems1 = retUnitDamages.getDmgsItems();
		assertEquals(1, damageItems1.size());
		Collections.sort(damageItems1, new UeDamageItemComparator());
		Iterator dmgItr1 = damageItems1.iterator();
		UnitEquipDamageItem item11 = (UnitEquipDamageItem) dmgItr1.next();
		assertEquals("R01", item11.getDmgitemType().getEqdmgtypId());

		// The active unit is found directly and must carry 2 items, Y01 and Y02 after sorting.
		Unit activeUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		unitGkeys[2] = activeUnit.getUnitGkey();
		assertNotNull(activeUnit);
		UnitEquipDamages activeUnitDamages = null;
		try {
			activeUnitDamages = activeUnit.getDamages(ctr);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(activeUnitDamages);
		List damageItems2 = activeUnitDamages.getDmgsItems();
		assertEquals(2, damageItems2.size());
		Collections.sort(damageItems2, new UeDamageItemComparator());
		Iterator dmgItr2 = damageItems2.iterator();
		UnitEquipDamageItem item12 = (UnitEquipDamageItem) dmgItr2.next();
		UnitEquipDamageItem item21 = (UnitEquipDamageItem) dmgItr2.next();
		assertEquals("Y01", item12.getDmgitemType().getEqdmgtypId());
		assertEquals("Y02", item21.getDmgitemType().getEqdmgtypId());
		endHibernate();
		return unitGkeys;
	}

	/**
	 * Test damages handling events.
	 * Adding two new damages
	 */
	public void testDamagesAddEvent() {
		// Checks that adding two items in one setUnitDamageVao call records one UNIT_DAMAGED event
		// per item.
		final String CTR_ID = "MSKU8881111";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});
		startHibernateAtYard1111();

		Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
		assertNotNull(ctr);

		try {
			final Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
			assertNotNull(unit);
			UnitEquipment ue = unit.getUnitPrimaryUe();
			assertFalse("Test need to start with a clean container but the test container is already damaged!", unit.isDamaged(ctr));

			// Adding two new DIs
			final ValueObject valueObject1 = addDamageItem("DMGTYPE1", "DMGCMP1", EqDamageSeverityEnum.MAJOR);
			final ValueObject valueObject2 = addDamageItem("DMGTYPE2", "DMGCMP2", EqDamageSeverityEnum.MINOR);

			ue.setUnitDamageVao(new ValueHolder[]{valueObject1, valueObject2});

		} catch (BizViolation inBizViolation) {
			failOnException("Preadvise failed!", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		Unit unit = reloadUnitById(CTR_ID);
		UnitEquipment ue = unit.getUnitPrimaryUe();
		UnitEquipDamages damages = ue.getUeDamages();
		assertEquals(2, damages.getDmgsItems().size());

		EventType resolvedEventType = evnttyp(EventEnum.UNIT_DAMAGED);
		assertTrue("UNIT_DAMAGED Event NOT recorded!", getServiceManager().hasEventTypeBeenRecorded(resolvedEventType, unit));

		List<Event> eventHistory = getEventManager().getEventHistory(resolvedEventType, unit);

		// 2 events for 2 new items, counted through the event history and not only by the presence
		// check above.
		assertEquals("Expected: Two UNIT_DAMAGED Events", 2, eventHistory.size());
		endHibernate();

	}

	/**
	 * Test damages handling events.
	 * for a new damage item with repair date, ensure no UNIT_DAMAGED events occur.
	 */
	public void testDamagesAddWithRepairDate() {
		// Checks that an item created already carrying a repaired time records UNIT_REPAIRED
		// instead of UNIT_DAMAGED, and leaves the container counted as not damaged.
		final String CTR_ID = "MSKU8881222";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});
		startHibernateAtYard1111();
		try {

			final Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
			assertNotNull(ctr);

			final Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
			assertNotNull(unit);
			assertNotNull(unit);
			UnitEquipment ue = unit.getUnitPrimaryUe();
			assertFalse("Test need to start with a clean container but the test container is already damaged!", unit.isDamaged(ctr));

			// Adding new DI with Repair date
			final ValueObject valueObject1 = addDamageItem("DMGTYPE1", "DMGCMP1", EqDamageSeverityEnum.MAJOR);
			// Reported and repaired times are both set on the row before it is passed in.
			valueObject1.setFieldValue(InventoryField.DMGITEM_REPORTED, TimeUtils.getCurrentTime());
			valueObject1.setFieldValue(InventoryField.DMGITEM_REPAIRED, TimeUtils.getCurrentTime());
			ue.setUnitDamageVao(new ValueHolder[]{valueObject1});
		} catch (BizViolation inBizViolation) {
			failOnException("Preadvise failed!", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		final Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
		assertNotNull(ctr);
		Unit unit = reloadUnitById(CTR_ID);
		UnitEquipment ue = unit.getUnitPrimaryUe();
		UnitEquipDamages damages = ue.getUeDamages();
		assertEquals(1, damages.getDmgsItems().size());

		assertTrue("UNIT_REPAIRED Event NOT recorded!", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_REPAIRED, unit));

		assertFalse("UNIT_DAMAGED Event recorded!", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGED, unit));

		// The single stored item is repaired, so isDamaged must be false even though the unit has
		// a damages entity.
		assertTrue("Still container is damaged", !unit.isDamaged(ctr));
		endHibernate();
	}

	/**
	 * Test damages handling events.
	 * Updating Damage Item after saving it
	 */
	public void testDamagesUpdateEvent() {
		// Checks that editing a saved item through its ValueObject records one
		// UNIT_DAMAGES_UPDATED event.
		final String CTR_ID = "MSKU8881333";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});
		startHibernateAtYard1111();
		try {
			Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
			assertNotNull(ctr);

			final Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
			assertNotNull(unit);

			UnitEquipment ue = unit.getUnitPrimaryUe();
			assertFalse("Test need to start with a clean container but the test container is already damaged!", unit.isDamaged(ctr));

			// adding new DI
			ValueObject valueObject1 = addDamageItem("dmgType1", "dmgComp1", EqDamageSeverityEnum.MAJOR);
			ue.setUnitDamageVao(new ValueHolder[]{valueObject1});

		} catch (BizViolation inBizViolation) {
			failOnException("Failed getting damages!", inBizViolation);
		}
		endHibernate();

		// verifying events
		startHibernateAtYard1111();
		Unit unit = reloadUnitById(CTR_ID);
		UnitEquipment ue = unit.getUnitPrimaryUe();
		UnitEquipDamages damages = ue.getUeDamages();
		assertNotNull(damages);
		assertEquals(1, damages.getDmgsItems().size());

		EventType resolvedEventType = evnttyp(EventEnum.UNIT_DAMAGED);
		assertTrue("UNIT_DAMAGED Event NOT recorded!", getServiceManager().hasEventTypeBeenRecorded(resolvedEventType, unit));

		List<Event> eventHistory = getEventManager().getEventHistory(resolvedEventType, unit);

		assertEquals("Expected: One UNIT_DAMAGE Events", 1, eventHistory.size());

		// editing existing DI
		Iterator<UnitEquipDamageItem> damageItemsIterator = damages.getDamageItemsIterator();
		UnitEquipDamageItem item1 = damageItemsIterator.next();
		// The existing item's ValueObject is taken, its type and component gkeys are set
		// explicitly, and width and description are changed. Passing it back as the only row
		// updates that item in place.
		ValueObject valueObject2 = item1.getValueObject();
		valueObject2.setFieldValue(InventoryField.DMGITEM_TYPE, item1.getDmgitemType().getEqdmgtypGkey());
		valueObject2.setFieldValue(InventoryField.DMGITEM_COMPONENT, item1.getDmgitemComponent().getEqcmpGkey());
		valueObject2.setFieldValue(InventoryField.DMGITEM_WIDTH, 4.0d);
		valueObject2.setFieldValue(InventoryField.DMGITEM_DESCRIPTION, "TestingDamageUpdate");
		ue.setUnitDamageVao(new ValueHolder[]{valueObject2});

		// verifying events
		unit = reloadUnitById(CTR_ID);
		damages = unit.getUnitPrimaryUe().getUeDamages();
		assertNotNull(damages);

		resolvedEventType = evnttyp(EventEnum.UNIT_DAMAGES_UPDATED);
		assertTrue("UNIT_DAMAGES_UPDATED Event NOT recorded!", getServiceManager().hasEventTypeBeenRecorded(resolvedEventType, unit));

		eventHistory = getEventManager().getEventHistory(resolvedEventType, unit);

		assertEquals("Expected: One UNIT_DAMAGES_UPDATED Events", 1, eventHistory.size());
		endHibernate();
	}

	/**
	 * Checks the related-entity fields and note of the UNIT_DAMAGED event, first for the
	 * container's ue and then for an accessory ue on the same unit.
	 */
	public void testEventRelatedFieldsForDamageEvents() {

		final String ctrId = "RETU123456";
		final String accId = "ACCU123459";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(accId);
			}
		});

		startHibernateAtYard1111();

		UnitFacilityVisit ufv = null;
		try {
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			assertNotNull(ufv);

		} catch (BizViolation inBizViolation) {
			failOnException("Ufv creation failed!", inBizViolation);
		}

		assertNotNull(ufv);
		final Unit unit = ufv.getUfvUnit();
		assertNotNull(unit);

		UnitEquipment ue = unit.getUnitPrimaryUe();
		assertFalse("Test need to start with a clean container but the test container is already damaged!", unit.isDamaged(ue.getUeEquipment()));

		// Adding one minor DI
		ValueObject valueObject1 = addDamageItem("DMGTYPE2", "DMGCMP2",	EqDamageSeverityEnum.MINOR);
		ue.setUnitDamageVao(new ValueHolder[]{valueObject1});

		// flushHibernate writes pending changes within the same session, so the damages and the
		// event are visible to the queries that follow.
		flushHibernate();
		ue = unit.getUnitPrimaryUe();
		UnitEquipDamages damages = ue.getUeDamages();
		assertEquals(1, damages.getDmgsItems().size());

		EventType resolvedEventType = evnttyp(EventEnum.UNIT_DAMAGED);
		assertTrue("UNIT_DAMAGED Event NOT recorded!", getServiceManager().hasEventTypeBeenRecorded(resolvedEventType, unit));

		assertNotNull(ue);
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGED, unit));

		Event event = getEventManager().getMostRecentEventByType(evnttyp(EventEnum.UNIT_DAMAGED), unit);
		assertNotNull(event);


		// The event names "Unit" as class, the container id as entity id and the ue primary key as
		// gkey. Its note spells out severity, component and type in a fixed sentence.
		assertEquals("Entity class is wrongly updated", "Unit", event.getEvntRelatedEntityClass());
		assertEquals("Entity Id is wrongly updated", ctrId, event.getEvntRelatedEntityId());
		assertEquals("Entity Gkey is wrongly updated", ue.getPrimaryKey(), event.getEvntRelatedEntityGkey());
		assertEquals("notes is worngly updated", "Inserted MINOR damage with component DMGCMP2 and type DMGTYPE2", event.getEvntNote());

        UnitEquipment ue2 = null;
        Accessory acc = null;
		try {
			acc = findOrCreateTestAcry(accId);
			// attachAccessory returns the new ue for the accessory, which is where the second
			// damage goes.
			ue2 = unit.attachAccessory(acc);
		} catch (BizViolation inBizViolation) {
			failOnException("Failed while attaching a Accessory !", inBizViolation);
		}

		assertNotNull(ue2);

		// The type and component are created for the ACCESSORY class, so the item fits the
		// accessory equipment.
		valueObject1 = addDamageItem("DMGTYPE2", "DMGCMP2",	EqDamageSeverityEnum.MINOR, EquipClassEnum.ACCESSORY);
		ue2.setUnitDamageVao(new ValueHolder[]{valueObject1});

		flushHibernate();
		ue = unit.getUnitPrimaryUe();
		damages = ue.getUeDamages();
		// The container ue still has 1 item, so the accessory's damage went to its own ue.
		assertEquals(1, damages.getDmgsItems().size());

		resolvedEventType = evnttyp(EventEnum.UNIT_DAMAGED);
		assertTrue("UNIT_DAMAGED Event NOT recorded!", getServiceManager().hasEventTypeBeenRecorded(resolvedEventType, ue2));

		// This event is looked up by the accessory ue and carries the accessory id with ue2's
		// gkey; class and note are the same as before.
		event = getEventManager().getMostRecentEventByType(evnttyp(EventEnum.UNIT_DAMAGED), ue2);
		assertNotNull(event);

		assertEquals("Entity class is wrongly updated", "Unit", event.getEvntRelatedEntityClass());
		assertEquals("Entity Id is wrongly updated", accId, event.getEvntRelatedEntityId());
		assertEquals("Entity Gkey is wrongly updated", ue2.getPrimaryKey(), event.getEvntRelatedEntityGkey());
		assertEquals("notes is worngly updated", "Inserted MINOR damage with component DMGCMP2 and type DMGTYPE2", event.getEvntNote());

		}

	/**
	 * Test damages handling events.
	 * Deleting Damage Item after saving it
	 */
	public void testDeleteDamageItemEvent() {
		// Checks that dropping an item from the rows passed to setUnitDamageVao deletes it,
		// records one UNIT_DAMAGES_DELETED event and leaves the container undamaged.
		final String CTR_ID = "MSKU8881444";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});
		startHibernateAtYard1111();
		try {
			Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
			assertNotNull(ctr);

			final Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
			assertNotNull(unit);

			UnitEquipment ue = unit.getUnitPrimaryUe();
			assertFalse("Test need to start with a clean container but the test container is already damaged!", unit.isDamaged(ctr));

			// adding new DI
			ValueObject valueObject1 = addDamageItem("dmgType1", "dmgComp1", EqDamageSeverityEnum.MINOR);
			ue.setUnitDamageVao(new ValueHolder[]{valueObject1});

		} catch (BizViolation inBizViolation) {
			failOnException("Failed getting damages!", inBizViolation);
		}
		endHibernate();

		// deleting the newly added DI
		startHibernateAtYard1111();
		Unit unit = reloadUnitById(CTR_ID);
		UnitEquipment ue = unit.getUnitPrimaryUe();
		UnitEquipDamages damages = ue.getUeDamages();
		assertNotNull(damages);
		assertEquals(1, damages.getDmgsItems().size());

		EventType resolvedEventType = evnttyp(EventEnum.UNIT_DAMAGED);
		assertTrue("UNIT_DAMAGED Event NOT recorded!", getServiceManager().hasEventTypeBeenRecorded(resolvedEventType, unit));

		List<Event> eventHistory = getEventManager().getEventHistory(resolvedEventType, unit);
		assertEquals("Expected: One UNIT_DAMAGE Events", 1, eventHistory.size());

		// deleting item from clonedDamages - model driven deletion approach
		UnitEquipDamages clonedDamages = ue.getUeDamages().cloneDamages();
		Iterator<UnitEquipDamageItem> clonedDmgItemIterator = clonedDamages.getDamageItemsIterator();
		clonedDamages.deleteDamageItem(clonedDmgItemIterator.next());

		//code below is where the damages are actually getting deleted
		ue.setUnitDamageVao(clonedDamages.getDmgsDamageItemsVao());
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
		assertNotNull(ctr);

		// verifying the damages has got deleted
		unit = reloadUnitById(CTR_ID);

		resolvedEventType = evnttyp(EventEnum.UNIT_DAMAGES_DELETED);
		eventHistory = getEventManager().getEventHistory(resolvedEventType, unit);
		assertTrue("UNIT_DAMAGES_DELETED NOT recorded", getServiceManager().hasEventTypeBeenRecorded(resolvedEventType, unit));
		// One deletion event is expected, and with its only item gone the container no longer
		// counts as damaged.
		assertEquals("Expected: One UNIT_DAMAGES_DELETED Events", 1, eventHistory.size());
		assertTrue("Still container is damaged", !unit.isDamaged(ctr));
		endHibernate();
	}

	// Checks the description of the UNIT_DAMAGED event type recorded for a new damage
	public void testUnitDamagedEventDescription() {
		// Checks the description of the UNIT_DAMAGED event type recorded when one new item is
		// added.
		final String CTR_ID = "MSKU8881234";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});
		startHibernateAtYard1111();

		Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
		assertNotNull(ctr);

		try {
			final Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
			assertNotNull(unit);
			UnitEquipment ue = unit.getUnitPrimaryUe();

			// Adding one major DI
			final ValueObject valueObject1 = addDamageItem("DMGTYPE1", "DMGCMP1", EqDamageSeverityEnum.MAJOR);
			ue.setUnitDamageVao(new ValueHolder[]{valueObject1});

		} catch (BizViolation inBizViolation) {
			failOnException("Preadvise failed!", inBizViolation);
		}
		endHibernate();

		// Events for the Damages I posted to the Unit
		startHibernateAtYard1111();
		final Unit unit = reloadUnitById(CTR_ID);
		UnitEquipment ue = unit.getUnitPrimaryUe();
		UnitEquipDamages damages = ue.getUeDamages();
		assertEquals(1, damages.getDmgsItems().size());

		EventType resolvedEventType = evnttyp(EventEnum.UNIT_DAMAGED);
		assertTrue("UNIT_DAMAGED Event NOT recorded!", getServiceManager().hasEventTypeBeenRecorded(resolvedEventType, unit));

		List<Event> eventHistory = getEventManager().getEventHistory(resolvedEventType, unit);

		assertEquals("Expected: Two UNIT_DAMAGED Events", 1, eventHistory.size());

		for (Event evnt : eventHistory) {
			// EqualsHelper.equals is a null-safe equals, so an event without a type is skipped
			// instead of throwing.
			if (EqualsHelper.equals(resolvedEventType, evnt.getEvntEventType())) {
				assertEquals("A new damage was recorded",  evnt.getEvntEventType().getEvnttypeDescription());
			}
		}
		
		endHibernate();
	}


	/**
	 * When unit is offhired by ufv, the damages handling
	 * when setting 'CLEAR_CTR_DAMAGES = false'. All damages are transfered from
	 * active unit to inactive unit
	 */
	public void testOnHireOffHireWhenClearCtrDamagesIsFalse() {
		// With CLEAR_CTR_DAMAGES FALSE, checks that off-hiring to another line gives two units for
		// the container, one retired and one active, each with 1 item.
		final String CTR_ID = "GOFU878118";
		final String LINE_ID1 = "MAT";
		final String LINE_ID2 = "TL2";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		startHibernateAtYard1111();
		// The setting is stored before the try, so the finally block can restore it even if a step
		// fails.
		Object prevClearCtrDamagesSetting = getSetting(InventoryConfig.CLEAR_CTR_DAMAGES);
		endHibernate();

		try {
			startHibernateAtYard1111();
			setSetting(InventoryConfig.CLEAR_CTR_DAMAGES, Boolean.FALSE);
			LineOperator.findOrCreateLineOperator(LINE_ID1);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						// The unit is made empty, STORAGE and owned by LINE_ID1, with a time-in
						// set, before being off-hired.
						UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
						Unit unit = ufv.getUfvUnit();
						ufv.setUfvTimeIn(ArgoUtils.timeNow());
						unit.updateFreightKind(FreightKindEnum.MTY);
						unit.updateCategory(UnitCategoryEnum.STORAGE);
						unit.updateLineOperator(LineOperator.findLineOperatorById(LINE_ID1));

					} catch (BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});
			startHibernateAtYard1111();

			Unit unit = reloadUnitById(CTR_ID);
			Container ctr = Container.findContainer(CTR_ID);
			addDamage(unit, ctr, "TOP", "RUSTED");

			endHibernate();

			startHibernateAtYard1111();

			UnitFacilityVisit ufv = reloadUfvById(CTR_ID);
			assertNotNull(ufv);
			LineOperator line2 = LineOperator.findOrCreateLineOperatorProxy(LINE_ID2);

			endHibernate();
			// Off-hire/on-hire runs outside any session, with the visit gkey and the new line's
			// gkey.
			BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[] { ufv.getUfvGkey() }, line2.getBzuGkey(), ArgoUtils.timeNow());
			assertTrueResponseSuccess(bizResponse);
		} finally {
			startHibernateAtYard1111();
			setSetting(InventoryConfig.CLEAR_CTR_DAMAGES, prevClearCtrDamagesSetting);
			endHibernate();
		}

		startHibernateAtYard1111();

		Equipment eq = Equipment.findEquipment(CTR_ID);
		assertNotNull(eq);

		// Exactly two units are expected. The loop sorts them by visit state and fails on any
		// state other than ACTIVE or RETIRED.
		Collection<Unit> units = getFndr().findAllUnitsUsingEq(getCpx11(), eq);
		assertTrue(units.size() == 2);

		UnitEquipDamages activeUnitDamages = null;
		UnitEquipDamages retriredUnitDamages = null;
		for (Unit unit : units) {
			if (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState())) {
				UnitEquipment ue = unit.getUnitPrimaryUe();
				activeUnitDamages = ue.getUeDamages();
			} else if (UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState())) {
				UnitEquipment ue = unit.getUnitPrimaryUe();
				retriredUnitDamages = ue.getUeDamages();
			} else {
				fail("unexpected unit is created");
			}
		}
		assertNotNull(activeUnitDamages);
		assertNotNull(retriredUnitDamages);
		assertEquals(1, activeUnitDamages.getDmgsItems().size());
		assertEquals(1, retriredUnitDamages.getDmgsItems().size());
		endHibernate();

	}

	/**
	 * When unit is off hired by unit facility visit, the damages handling
	 * when setting 'CLEAR_CTR_DAMAGES = true'. Both the active and the retired
	 * unit still carry the damage.
	 */
	public void testOnHireOffHireWhenClearCtrDamagesIsTrue() {
		// Same steps with CLEAR_CTR_DAMAGES TRUE and a wait before the off-hire. Both units are
		// still expected to carry the item.
		final String CTR_ID = "GOFU878119";
		final String LINE_ID1 = "MAT";
		final String LINE_ID2 = "TL2";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		startHibernateAtYard1111();
		Object prevClearCtrDamagesSetting = getSetting(InventoryConfig.CLEAR_CTR_DAMAGES);
		endHibernate();

		try {
			startHibernateAtYard1111();
			setSetting(InventoryConfig.CLEAR_CTR_DAMAGES, Boolean.TRUE);
			LineOperator.findOrCreateLineOperator(LINE_ID1);
			endHibernate();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					ufv.setUfvTimeIn(ArgoUtils.timeNow());
					unit.updateFreightKind(FreightKindEnum.MTY);
					unit.updateCategory(UnitCategoryEnum.STORAGE);
					unit.updateLineOperator(LineOperator.findLineOperatorById(LINE_ID1));

					} catch (BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});
			startHibernateAtYard1111();

			Unit unit = reloadUnitById(CTR_ID);
			Container ctr = Container.findContainer(CTR_ID);
			addDamage(unit, ctr, "TOP", "RUSTED");
			endHibernate();

			startHibernateAtYard1111();

			UnitFacilityVisit ufv = reloadUfvById(CTR_ID);
			assertNotNull(ufv);
			LineOperator line2 = LineOperator.findOrCreateLineOperatorProxy(LINE_ID2);
			endHibernate();

			sleep(2);

			// As in the FALSE case, off-hire/on-hire runs outside any session with the visit gkey
			// and the new line's gkey.
			BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[] { ufv.getUfvGkey() }, line2.getBzuGkey(), ArgoUtils.timeNow());
			assertTrueResponseSuccess(bizResponse);

		} finally {
			startHibernateAtYard1111();
			setSetting(InventoryConfig.CLEAR_CTR_DAMAGES, prevClearCtrDamagesSetting);
			endHibernate();
		}

		startHibernateAtYard1111();

		Equipment eq = Equipment.findEquipment(CTR_ID);
		assertNotNull(eq);

		Collection<Unit> units = getFndr().findAllUnitsUsingEq(getCpx11(), eq);
		assertTrue(units.size() == 2);

		UnitEquipDamages activeUnitDamages = null;
		UnitEquipDamages retriredUnitDamages = null;
		for (Unit unit : units) {
			if (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState())) {
				UnitEquipment ue = unit.getUnitPrimaryUe();
				activeUnitDamages = ue.getUeDamages();
			} else if (UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState())) {
				UnitEquipment ue = unit.getUnitPrimaryUe();
				retriredUnitDamages = ue.getUeDamages();
			} else {
				fail("unexpected unit  is created");
			}
		}
		assertNotNull(activeUnitDamages);
		assertNotNull(retriredUnitDamages);
		assertEquals(1, activeUnitDamages.getDmgsItems().size());
		assertEquals(1, retriredUnitDamages.getDmgsItems().size());
		endHibernate();
	}


	/**
	 * Tests cloning of a damages object at multiple sessions.
	 */
	public void testClonedDamagesAtMultipleSessions() {
		// Checks that a clone made and saved in one session can still reach its items' component
		// and type ids after that session has ended.
		Date dmgReported = getEffectiveDate(-1);
		startHibernateAtYard1111();
		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("SCRATCHED", "Scratched", null);
		EqComponent component = EqComponent.findOrCreateEqComponent("FLOOR", "Floor", null);
		UnitEquipDamages damages = UnitEquipDamages.create();
		Serializable dmges1Gkey = damages.getDmgsGkey();
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MAJOR, dmgReported, null);
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MINOR, dmgReported, null);
		endHibernate();

		startHibernateAtYard1111();
		UnitEquipDamages damages1 = (UnitEquipDamages) _hibernateApi.load(UnitEquipDamages.class, dmges1Gkey);
		// cloneDamages makes the copy and the clone is saved explicitly. The gkey read forces it
		// to have one before the session ends.
		UnitEquipDamages damages2 = damages1.cloneDamages();
		HibernateApi.getInstance().save(damages2);
		damages2.getDmgsGkey();
		endHibernate();
		startHibernateAtYard1111();

		// damages2 belongs to the session that just ended, and its items are read here in a new
		// session. Non-null ids show the references can be reached.
		Iterator<UnitEquipDamageItem> damageItems = damages2.getDamageItemsIterator();
		while (damageItems.hasNext()) {
			UnitEquipDamageItem item2 = damageItems.next();
			assertNotNull(item2.getDmgitemComponent().getEqcmpId());
			assertNotNull(item2.getDmgitemType().getEqdmgtypId());
		}
		endHibernate();
	}
	
	public void donottestRetainEquipmentDamageWhileTransload() {
		final String ctrId1 = "LGFU0043209";
		final String ctrId2 = "LGEU1043209";
		final String lineId = "MAT1";
		final String eqType = "4200";

		startHibernateAtYard1111();
		Facility fcy = ContextHelper.getThreadFacility();
		assertNotNull(fcy);
		Complex complex = fcy.getFcyComplex();
		assertNotNull(complex);
		purgeUnitsByEqId(ctrId1, complex);
		purgeUnitsByEqId(ctrId2, complex);
		endHibernate();
		
		startHibernateAtYard1111();
		UnitFacilityVisit ufv1 = null;UnitFacilityVisit ufv2 = null;
		Unit unit1 = null; Unit unit2 = null;
		
		LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
        _hibernateApi.save(line);
        
        try {
        	ufv1 =  makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
			unit1 = ufv1.getUfvUnit();
			unit1.getUnitGkey();

			unit1.updateCategory(UnitCategoryEnum.EXPORT);
			unit1.updateFreightKind(FreightKindEnum.FCL);
			unit1.updateLineOperator(line);
			EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("SCRATCHED", "Scratched", null);
			EqComponent component = EqComponent.findOrCreateEqComponent("FLOOR", "Floor", null);
			UnitEquipDamages damages = UnitEquipDamages.create();
			damages.getDmgsGkey();
			damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(),  null);

			unit1.getUnitPrimaryUe().setUeDamages(damages);
			_hibernateApi.save(unit1);


			ufv2 =  makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
			unit2 = ufv2.getUfvUnit();
			unit2.updateFreightKind(FreightKindEnum.MTY);
			unit2.updateCategory(UnitCategoryEnum.STORAGE);
			assertEquals("Unit2 Frieght Kind must be EMPTY",
					FreightKindEnum.MTY, unit2.getUnitFreightKind());
			assertEquals("Unit2 Category must be STORAGE",
					UnitCategoryEnum.STORAGE, unit2.getUnitCategory());

			_hibernateApi.save(unit2);
		} catch (BizViolation inBizViolation) {
			failOnException("Failed........", inBizViolation);
		}
		Serializable ufv1Gkey = ufv1.getUfvGkey();
		String toCtrId = unit2.getUnitId();
		endHibernate();
		
		
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(MetafieldId.PRIMARY_KEY, ufv1Gkey);
		changes.setFieldChange(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, toCtrId);

		CrudOperation crud = new CrudOperation(null, 2,
				"Unit", changes,
				new Serializable[] { ufv1Gkey });
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.addCrudOperation(crud);
		// Execute the request
		BizResponse response = CrudDelegate.executeBizRequest(request,
				"invTransloadUnit");
		assertTrueResponseSuccess("Unit Transload is failed!", response);
		
		startHibernateAtYard1111();
		unit1 = Unit.hydrate(unit1.getUnitGkey());
		unit2 = Unit.hydrate(unit2.getUnitGkey());
		 
		
		UnitEquipDamages fromUnitDamages = unit2.getUnitPrimaryUe().getUeDamages();
		
		assertEquals("Unit1 FreightKind must be FCL",
				FreightKindEnum.FCL, unit1.getUnitFreightKind());
		assertEquals("Unit2 FreightKind must be EMPTY",
				FreightKindEnum.MTY, unit2.getUnitFreightKind());
		assertNotNull(fromUnitDamages);

		endHibernate();
		
		
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId1, complex);
		purgeUnitsByEqId(ctrId2, complex);
		endHibernate();
		startHibernateAtYard1111();
		try {
			ufv1 =  makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
			unit1 = ufv1.getUfvUnit();
			unit1.getUnitGkey();

			unit1.updateCategory(UnitCategoryEnum.EXPORT);
			unit1.updateFreightKind(FreightKindEnum.FCL);
			unit1.updateLineOperator(line);
			_hibernateApi.save(unit1);
			
			EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("SCRATCHED", "Scratched", null);
			EqComponent component = EqComponent.findOrCreateEqComponent("FLOOR", "Floor", null);
			UnitEquipDamages damages = UnitEquipDamages.create();
			damages.getDmgsGkey();
			damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(),  null);


			ufv2 =  makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
			unit2 = ufv2.getUfvUnit();
			unit2.updateFreightKind(FreightKindEnum.MTY);
			unit2.updateCategory(UnitCategoryEnum.STORAGE);
			assertEquals("Unit2 Frieght Kind must be EMPTY",
					FreightKindEnum.MTY, unit2.getUnitFreightKind());
			assertEquals("Unit2 Category must be STORAGE",
					UnitCategoryEnum.STORAGE, unit2.getUnitCategory());
			unit2.getUnitPrimaryUe().setUeDamages(damages);
			_hibernateApi.save(unit2);
		} catch (BizViolation inBizViolation) {
			failOnException("Failed........", inBizViolation);
		}
		ufv1Gkey = ufv1.getUfvGkey();
		toCtrId = unit2.getUnitId();
		endHibernate();
			
		changes = new FieldChanges();
		changes.setFieldChange(MetafieldId.PRIMARY_KEY, ufv1Gkey);
		changes.setFieldChange(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, toCtrId);

		CrudOperation crud1 = new CrudOperation(null, 2,
				"Unit", changes,
				new Serializable[] { ufv1Gkey });
		BizRequest request1 = new BizRequest(getTestUserContextAtYrd1111());
		request1.addCrudOperation(crud1);
		// Execute the request
		BizResponse response1 = CrudDelegate.executeBizRequest(request1,
				"invTransloadUnit");
		assertTrueResponseSuccess("Unit Transload is failed!", response1);
		
		startHibernateAtYard1111();
		unit1 = Unit.hydrate(unit1.getUnitGkey());
		unit2 = Unit.hydrate(unit2.getUnitGkey());
		 
		
		UnitEquipDamages toUnitDamages = unit1.getUnitPrimaryUe().getUeDamages();
		
		assertEquals("Unit1 FreightKind must be FCL",
				FreightKindEnum.FCL, unit1.getUnitFreightKind());
		assertEquals("Unit2 FreightKind must be EMPTY",
				FreightKindEnum.MTY, unit2.getUnitFreightKind());
		assertNotNull(toUnitDamages);

		endHibernate();
		
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId1, complex);
		purgeUnitsByEqId(ctrId2, complex);
		endHibernate();
		startHibernateAtYard1111();
		
		try {
			ufv1 =  makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
			unit1 = ufv1.getUfvUnit();
			unit1.getUnitGkey();

			unit1.updateCategory(UnitCategoryEnum.EXPORT);
			unit1.updateFreightKind(FreightKindEnum.FCL);
			unit1.updateLineOperator(line);
			EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("SCRATCHED", "Scratched", null);
			EqComponent component = EqComponent.findOrCreateEqComponent("FLOOR", "Floor", null);
			UnitEquipDamages damages = UnitEquipDamages.create();
			damages.getDmgsGkey();
			damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(),  null);

			unit1.getUnitPrimaryUe().setUeDamages(damages);
			_hibernateApi.save(unit1);
			
			ufv2 =  makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
			unit2 = ufv2.getUfvUnit();
			unit2.updateFreightKind(FreightKindEnum.MTY);
			unit2.updateCategory(UnitCategoryEnum.STORAGE);
			assertEquals("Unit2 Frieght Kind must be EMPTY",
					FreightKindEnum.MTY, unit2.getUnitFreightKind());
			assertEquals("Unit2 Category must be STORAGE",
					UnitCategoryEnum.STORAGE, unit2.getUnitCategory());
			
			
			EquipDamageType.findOrCreateEquipDamageType("RIP", "Rip", null);
			EqComponent.findOrCreateEqComponent("FRONT", "Front", null);
			UnitEquipDamages toDamages = UnitEquipDamages.create();
			toDamages.getDmgsGkey();
			toDamages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(),  null);

			unit2.getUnitPrimaryUe().setUeDamages(toDamages);
			_hibernateApi.save(unit2);
			
			
		} catch (BizViolation inBizViolation) {
			failOnException("Failed........", inBizViolation);
		}
		ufv1Gkey = ufv1.getUfvGkey();
		toCtrId = unit2.getUnitId();
		endHibernate();
		
		changes = new FieldChanges();
		changes.setFieldChange(MetafieldId.PRIMARY_KEY, ufv1Gkey);
		changes.setFieldChange(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, toCtrId);
		
		
		CrudOperation crud2 = new CrudOperation(null, 2,
				"Unit", changes,
				new Serializable[] { ufv1Gkey });
		BizRequest request2 = new BizRequest(getTestUserContextAtYrd1111());
		request2.addCrudOperation(crud2);
		// Execute the request
		BizResponse response2 = CrudDelegate.executeBizRequest(request2,
				"invTransloadUnit");
		assertTrueResponseSuccess("Unit Transload is failed!", response2);
		
		startHibernateAtYard1111();
		unit1 = Unit.hydrate(unit1.getUnitGkey());
		unit2 = Unit.hydrate(unit2.getUnitGkey());
		 
		
		UnitEquipDamages fromUnitDamages1 = unit1.getUnitPrimaryUe().getUeDamages();
		UnitEquipDamages toUnitDamages1 = unit2.getUnitPrimaryUe().getUeDamages();
		
		
		assertEquals("Unit1 FreightKind must be FCL",
				FreightKindEnum.FCL, unit1.getUnitFreightKind());
		assertEquals("Unit2 FreightKind must be EMPTY",
				FreightKindEnum.MTY, unit2.getUnitFreightKind());
		assertNotNull(fromUnitDamages1);
		assertNotNull(toUnitDamages1);

		endHibernate();
	}
	
	public void testChassisDismountwithDamages() {
        // getUniqueId with lengths gives fresh ids, so the purges only clear what an earlier run
        // of this test left behind.
        final String CTR_ID = ArgoTestUtil.getUniqueId("AKM", 8);
        final String CHS_ID = ArgoTestUtil.getUniqueId("CHS", 8);
        final String TRK_ID = ArgoTestUtil.getUniqueId("TRK", 3);
        
        Serializable unitGkey = null;
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	
            	purgeUnitsByEqId(CTR_ID);
                purgeUnitsByEqId(CHS_ID);
            }
        });
        
        try {        
        
	        startHibernateAtYard1111();
	        Container ctr = findOrCreateTestContainer(CTR_ID, "4200");
	        CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), TRK_ID);
	        // The truck visit is ARRIVED. The unit is incoming by road, advised with the generic
	        // vessel as outbound and made active before the chassis is attached.
	        truckVisit.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
	        CarrierVisit vesselVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);
	        Unit unit = findOrCreateIncomingRoadUnit(truckVisit, ctr);
	        unit.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createLocPosition(truckVisit, null, null), vesselVisit);
	        unit.makeActive();
	        unitGkey = unit.getUnitGkey();
	        Chassis chs = findOrCreateTestChs(CHS_ID);
	        // The chassis goes on as carriage, and the damage is added for the chassis equipment
	        // on the container's unit.
	        unit.attachCarriage(chs);
	        addDamage(unit, chs, "CMP", "FLR" );
	        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
            assertNotNull(ufv);
			// rectify sets the visit to S30_ECIN while the unit stays ACTIVE, so the dismount
			// starts from that transit state.
			RectifyParms params = new RectifyParms();
			params.setUfvTransitState(UfvTransitStateEnum.S30_ECIN);
			params.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
			ufv.rectify(params);
	        endHibernate();
	        
        } catch (BizViolation bv) {
            failOnException("BizViolation in testChassisDismountwithDamages while attaching Chassis", bv);
        } 
        
        assertNotNull("No UnitGkey found", unitGkey);

        try {
	        startHibernateAtYard1111();            
	        findOrCreateTestChs(CHS_ID);
	        Unit unit = Unit.hydrate(unitGkey);
            // The carriage ue is checked to be the chassis by its readable key before dismount is
            // called.
            UnitEquipment chsEquipment = unit.getUnitCarriageUe();
	        assertNotNull(chsEquipment);
            assertTrue(CHS_ID.equals(chsEquipment.getHumanReadableKey()));            
            unit.dismount();
            endHibernate();
	        
        } catch (BizViolation bv) {
            failOnException("BizViolation in testChassisDismountwithDamages while detaching Chassis ", bv);
        } 
        			
		startHibernateAtYard1111();
        
		Chassis chs = Chassis.findChassis(CHS_ID);
		// After dismounting, the chassis's active unit must report the 1 damage item added while
		// it was mounted.
		Unit activeChsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chs);
		UnitEquipDamages activeChsDamages = null;
		try {
			activeChsDamages = activeChsUnit.getDamages(chs);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull(activeChsDamages);
		assertEquals(1, activeChsDamages.getDmgsDamageItemsVao().length);
		endHibernate();

	}
	
	/**
	 * Checks that bundling a container onto another unit records UNIT_BUNDLE on the carrying unit,
	 * and that the event is still found on that unit after the detach.
	 */
	public void  testUnitUnbunbledUpdate() {

		final String CTR_ID1 = "AASU123456";
		final String CTR_ID2 = "BBSU123456";

		Unit unit1 = null;
		Unit unit2 = null;

		final Serializable[] unitGkey1 = new Serializable[1];
		final Serializable[] unitGkey2 = new Serializable[1];

		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

		startHibernateAtYard1111();
		Container ctr1 = findOrCreateTestCtr(CTR_ID1, "2200");
		Container ctr2 = findOrCreateTestCtr(CTR_ID2, "2200");
		endHibernate();

		
		// Only units are purged here; the containers created just above stay and are reused for
		// the new yard-born units.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
				purgeUnitsByEqId(CTR_ID2);
			}
		});

		startHibernateAtYard1111();

		try {
			try {
				unit1 = getMngr().createYardBornUnit(getFcy111(), ctr1, "DB",
						"Created First Unit").getUfvUnit();
				unitGkey1[0] = unit1.getUnitGkey();

				unit2 = getMngr().createYardBornUnit(getFcy111(), ctr2, "DB",
						"Created Second Unit").getUfvUnit();
				unitGkey2[0] = unit2.getUnitGkey();
				
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		} catch (Exception e) { failOnException("", e);}

		endHibernate();
		
		// The second container is attached as PAYLOAD to the first unit through the CRUD path,
		// with no session open.
		assertTrueResponseSuccess(invokeAttachEquipment(CTR_ID2, unitGkey1[0], EqUnitRoleEnum.PAYLOAD));
		
        startHibernateAtYard1111();
		Unit activeUnit1 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr1);
		assertNotNull(activeUnit1);
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_BUNDLE, activeUnit1));

		final Serializable[] ueGkey = new Serializable[1];
		Unit activeUnit = reloadUnit(unitGkey1[0]);
		// The ue for the second container on the first unit must exist after the attach; its gkey
		// is kept.
		UnitEquipment ctr2Ue = activeUnit.getCurrentlyAttachedUe(ctr2);
		assertNotNull(ctr2Ue);
		ueGkey[0] = ctr2Ue.getUeGkey();
		endHibernate();

		assertTrueResponseSuccess(detachEquipment(CTR_ID2));
		
        startHibernateAtYard1111();
        // After detaching, the active unit for the first container is looked up again and must
        // still show UNIT_BUNDLE.
        Unit activeUnit2 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr1);
		assertNotNull(activeUnit2);
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_BUNDLE, activeUnit2));
		
		endHibernate();
	}
	
	
	public void testMountDamageChassisWithClearDamageSetting() {
		
		// Checks that mounting a damaged chassis brings its 1 item onto the carriage ue, with
		// CLEAR_CHS_DAMAGES TRUE and again with FALSE, using separate container and chassis pairs
		// for the two settings.
		final String TRUE_SETTING_CTR_ID =  "CTDU00051807";		
        final String FALSE_SETTING_CTR_ID= "CTMU00051807";
        final String TRUE_DMG_CHS_ID = 		"CHS00051807";
        final String FALSE_DMG_CHS_ID = 	"CHS11151807";
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(TRUE_SETTING_CTR_ID);
                purgeUnitsByEqId(FALSE_SETTING_CTR_ID);
                purgeUnitsByEqId(TRUE_DMG_CHS_ID);
                purgeUnitsByEqId(FALSE_DMG_CHS_ID);
            }
        });

        final Serializable[] ctrUnitWithTrueSettingGkey = new Serializable[1];
        final Serializable[] ctrUnitWithFalseSettingGkey = new Serializable[1];
        final Serializable[] dmgChsWithFalseSettingGkey = new Serializable[1];
        final Serializable[] dmgChsWithTrueSettingGkey = new Serializable[1];

        startHibernateAtYard1111();
        Container trueSettingCtr = findOrCreateTestCtr(TRUE_SETTING_CTR_ID, "2200");
        Container falseSettingCtr = findOrCreateTestCtr(FALSE_SETTING_CTR_ID, "2200");
        Chassis trueDmgChs = findOrCreateTestChs(TRUE_DMG_CHS_ID);
        Chassis falseDmgChs = findOrCreateTestChs(FALSE_DMG_CHS_ID);

        Yard yard = ContextHelper.getThreadYard();
        Complex cpx = ContextHelper.getThreadComplex();
        try {
            // Two container units and two damaged chassis units are made in the yard, one pair per
            // setting value.
            Unit trueSettingctrUnit = createYardUnit(trueSettingCtr, yard, "B123.1",
                     CarrierVisit.getGenericTruckVisit(cpx),CarrierVisit.getGenericVesselVisit(cpx));
            ctrUnitWithTrueSettingGkey[0] = trueSettingctrUnit.getUnitGkey();
            
            Unit falseSettingCtrUnit = createYardUnit(falseSettingCtr, yard, "B123.1",
                    	CarrierVisit.getGenericTruckVisit(cpx),CarrierVisit.getGenericVesselVisit(cpx));
            ctrUnitWithFalseSettingGkey[0] = falseSettingCtrUnit.getUnitGkey();

            Unit trueDmgChsUnit = createYardUnit(trueDmgChs, yard, "B223.1",
                     CarrierVisit.getGenericTruckVisit(cpx), CarrierVisit.getGenericVesselVisit(cpx));
            dmgChsWithTrueSettingGkey[0] = trueDmgChsUnit.getUnitGkey();
            addDamage(trueDmgChsUnit, trueDmgChs, "CMP", "FLR");
            
            Unit falseDmgChsUnit = createYardUnit(falseDmgChs, yard, "B223.1",
                    	CarrierVisit.getGenericTruckVisit(cpx), CarrierVisit.getGenericVesselVisit(cpx));
            dmgChsWithFalseSettingGkey[0] = falseDmgChsUnit.getUnitGkey();
            addDamage(falseDmgChsUnit, falseDmgChs, "CMP", "FLR");
            
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        sleep(2);
        
        startHibernateAtYard1111();
        // The current CLEAR_CHS_DAMAGES value is stored for the restore at the end, and TRUE is
        // committed before the first mount.
        Object prevClearCtrDamagesSetting = getSetting(InventoryConfig.CLEAR_CHS_DAMAGES);
		setSetting(InventoryConfig.CLEAR_CHS_DAMAGES, Boolean.TRUE);
		endHibernate();
        
        assertTrueResponseSuccess(invokeAttachEquipment(TRUE_DMG_CHS_ID, ctrUnitWithTrueSettingGkey[0], EqUnitRoleEnum.CARRIAGE));
        startHibernateAtYard1111();
        
        Unit unitTrueSetting = reloadUnit(ctrUnitWithTrueSettingGkey[0]);
        // Only the ue in the CARRIAGE role is checked. It must hold a damages entity with 1 item.
        Iterator iterator = unitTrueSetting.getUnitUeSet().iterator();
        while(iterator.hasNext()) {
        	UnitEquipDamages chsDamages = null;
    		UnitEquipment unitEquipment = (UnitEquipment) iterator.next();
    		if(EqUnitRoleEnum.CARRIAGE.equals(unitEquipment.getUeEqRole())) {
    		chsDamages = unitEquipment.getUeDamages();
    		assertNotNull(chsDamages);
    		assertEquals(1, chsDamages.getDmgsDamageItemsVao().length);
    		}
    	}
        endHibernate();
        
        startHibernateAtYard1111();
		// FALSE is committed before the second mount, which runs the same check against the other
		// pair.
		setSetting(InventoryConfig.CLEAR_CHS_DAMAGES, Boolean.FALSE);
		endHibernate();
		
        assertTrueResponseSuccess(invokeAttachEquipment(FALSE_DMG_CHS_ID, ctrUnitWithFalseSettingGkey[0], EqUnitRoleEnum.CARRIAGE));
        startHibernateAtYard1111();
        UnitEquipDamages chsDamages = null;
        Unit unitFalseSetting = reloadUnit(ctrUnitWithFalseSettingGkey[0]);
        Iterator iterator1 = unitFalseSetting.getUnitUeSet().iterator();
        while(iterator1.hasNext()) {
    		UnitEquipment unitEquipment = (UnitEquipment) iterator1.next();
    		if(EqUnitRoleEnum.CARRIAGE.equals(unitEquipment.getUeEqRole())) {
    		chsDamages = unitEquipment.getUeDamages();
    		assertNotNull(chsDamages);
    		assertEquals(1, chsDamages.getDmgsDamageItemsVao().length);
    	}
    }
    endHibernate();
    
    startHibernateAtYard1111();
    // The stored value is written back in a session of its own.
    setSetting(InventoryConfig.CLEAR_CHS_DAMAGES, prevClearCtrDamagesSetting);      
    endHibernate();
}  
	

	/**
	 * The finder is looked up from the bean context on every call instead of being cached.
	 */
	private UnitFinder getUnitFndr() {
        return (UnitFinder)Roastery.getBean("unitFinder");
    }
	
	/**
	 * Opens a short session only to find the active unit for the equipment and take its gkey. The
	 * session is closed before invokeDetachEquipment, which runs with no session open.
	 */
	private BizResponse detachEquipment(final String inEqIdFull) {
        startHibernateAtYard1111();
        final Unit unit = this.reloadUnitById(inEqIdFull);
        endHibernate();
        return invokeDetachEquipment(unit.getUnitGkey());
    }

	/**
	 * Orders damage items by their string form.
	 */
	private static class UeDamageItemComparator implements Comparator {

		/**
		 * Compares by toString, so two items with the same string form compare as 0. The order is
		 * only as stable as that string, which the tests rely on to pair items and to check type
		 * ids by position.
		 */
		public int compare(Object inItem1, Object inItem2) {
			UnitEquipDamageItem item1 = (UnitEquipDamageItem) inItem1;
			UnitEquipDamageItem item2 = (UnitEquipDamageItem) inItem2;
			return item1.toString().compareTo(item2.toString());
		}
	}

	/**
	 * The type and component are found or created with the ids given, using the equipment's own
	 * class, so they always fit that equipment. Severity is MAJOR, the last two arguments are
	 * null, and a BizViolation fails the test.
	 */
	private void addDamage(final Unit inUnit, final Equipment inEq, final String inComponent,
			final String inDmgType) {
		EquipDamageType holeDmgTyp = EquipDamageType.findOrCreateEquipDamageType(
			inDmgType, inDmgType, inEq.getEqClass());
		EqComponent doorComponent = EqComponent.findOrCreateEqComponent(
			inComponent, inComponent, inEq.getEqClass());
		try {
            inUnit.addDamageItem(inEq, holeDmgTyp, doorComponent, EqDamageSeverityEnum.MAJOR, null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
	}

	private void addDamage(final UnitEquipment inUe, final String inComponent, final String inDmgType) {
		Equipment eq = inUe.getUeEquipment();

		EquipDamageType holeDmgTyp = EquipDamageType.findOrCreateEquipDamageType(
				inDmgType, inDmgType, eq.getEqClass());

		EqComponent doorComponent = EqComponent.findOrCreateEqComponent(
				inComponent, inComponent, eq.getEqClass());
		try {
			inUe.addDamageItem(holeDmgTyp, doorComponent,
					EqDamageSeverityEnum.MAJOR, null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
	}

	/**
	 * Same as the helper above, but with the severity chosen by the caller.
	 */
	private void addDamage(final Unit inUnit, final Equipment inEq, final String inComponent,
			final String inDmgType, EqDamageSeverityEnum inDmgSeverity) {
		EquipDamageType holeDmgTyp = EquipDamageType.findOrCreateEquipDamageType(
			inDmgType, inDmgType, inEq.getEqClass());
		EqComponent doorComponent = EqComponent.findOrCreateEqComponent(
			inComponent, inComponent, inEq.getEqClass());
		try {
			inUnit.addDamageItem(inEq, holeDmgTyp, doorComponent, inDmgSeverity, null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
	}

	/**
	 * Always uses the CONTAINER class and the unit's primary equipment. Unlike addDamage, a
	 * BizViolation is passed back to the caller.
	 */
	private void addDamageItem(final Unit inUnit, final String inComponent,
			final String inDmgType, EqDamageSeverityEnum inDmgSeverity) throws BizViolation {

		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(
				inDmgType, inDmgType, EquipClassEnum.CONTAINER);
		EqComponent cmp = EqComponent.findOrCreateEqComponent(inComponent,
				inComponent, EquipClassEnum.CONTAINER);
		inUnit.addDamageItem(inUnit.getPrimaryEq(), dmgType, cmp, inDmgSeverity, null, null);

	}

	/**
	 * Builds an item tied to the damages given, but does not add it to any unit, so the caller
	 * decides where it goes.
	 */
	private UnitEquipDamageItem getDamageItem(final UnitEquipDamages inDamages, final String inComponent,
			final String inDmgType, EqDamageSeverityEnum inDmgSeverity) {
		EquipDamageType holeDmgTyp = EquipDamageType.findOrCreateEquipDamageType(
			inDmgType, inDmgType, EquipClassEnum.CONTAINER);
		EqComponent doorComponent = EqComponent.findOrCreateEqComponent(
			inComponent, inComponent,  EquipClassEnum.CONTAINER);
		return UnitEquipDamageItem.create(inDamages, holeDmgTyp,  doorComponent, inDmgSeverity, null, null);
	}

	/**
	 * Passes a null equipment class, so the type and component are found or created without one.
	 */
	private ValueObject addDamageItem(String inDmgType, String inDmgComp, EqDamageSeverityEnum inDmgSeverity) {
		return addDamageItem(inDmgType, inDmgComp, inDmgSeverity, null);
	}

	/**
	 * Builds a row for setUnitDamageVao with the type and component gkeys and the severity.
	 * Repaired, reported and other fields are left for the caller to set.
	 */
	private ValueObject addDamageItem(String inDmgType, String inDmgComp, EqDamageSeverityEnum inDmgSeverity, EquipClassEnum inEqClass) {
		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(inDmgType, inDmgType, inEqClass);
		EqComponent dmgComp = EqComponent.findOrCreateEqComponent(inDmgComp, inDmgComp, inEqClass);
		ValueObject valueObject = new ValueObject("UnitEquipDamageItem");
		valueObject.setFieldValue(InventoryField.DMGITEM_TYPE, dmgType.getEqdmgtypGkey());
		valueObject.setFieldValue(InventoryField.DMGITEM_COMPONENT, dmgComp.getEqcmpGkey());
		valueObject.setFieldValue(InventoryField.DMGITEM_SEVERITY, inDmgSeverity);
		return valueObject;
	}

	/**
	 * Used to log a BizViolation in testUnitTransfer and to force the exported XML into the log in
	 * testSnxDmg.
	 */
	private static final Logger LOGGER = Logger.getLogger(UnitDamagesSaTestSuite.class);

}
