/*
 * Runs a JUnit check that moving a pre-advised road container straight from a truck onto a railcar
 * slot records its gate receive and its ramp together. The test first purges any unit and visits
 * left under its fixed IDs in one session, then starts a fresh session. In that session it builds
 * the truck visit, train visit and unit, and confirms that neither event exists yet. It then
 * arrives the train, advises the unit in on the truck, arrives the truck and performs one move to
 * the railcar slot. Finally it asserts that exactly one event of each kind now exists.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventType;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class RoadToRailMoveSaTestSuite extends AbstractInventoryTestCase {

	public RoadToRailMoveSaTestSuite(String name) {
		super(name);
	}

	/**
	 * JUnit 3 builds the suite by reflection from every public method whose name starts with
	 * "test".
	 */
	public static Test suite() {
		return new TestSuite(RoadToRailMoveSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		 
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testRoadToRailMove() {
		final String CTRID = "NAVU0001000";
		final String TRAINID = "OUT0001";
		final String CARID = "CAR001";
		final String CAR_SLOT = "CAR001.1B1";
		final String TRK_ID = "NAV111";

		// Purging happens in its own session, which is ended before the test's session starts.
		startHibernateAtYard1111();

		// Purge any preexisting data for our ID.

		Yard   yard     = ContextHelper.getThreadYard();
		Facility faci     = yard.getYrdFacility();
		Complex cplx    = faci.getFcyComplex();
		Equipment eq = Equipment.findEquipment(CTRID);
		if (eq != null) {
			purgeUnits(eq,cplx);

		}
		purgeAllVisits(cplx,TRAINID);
		purgeAllVisits(cplx,CARID);
		purgeAllVisits(cplx,TRK_ID);

		endHibernate();
		startHibernateAtYard1111();
		ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);

		// The yard is read again from the thread context after the restart instead of reusing the
		// one from the ended session.
		yard =ContextHelper.getThreadYard();
		Facility facility =yard.getYrdFacility();

		LOGGER.info("Find or create the equipment"); 
		try {
			Equipment ctr = findOrCreateTestContainer(CTRID,"2200");

			CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(facility,TRK_ID );

			CarrierVisit trainVisit = CarrierVisit.findOrCreateTrainVisit(facility,TRAINID);
			Unit unit = findOrCreatePreadvisedRoadUnit(truckVisit, ctr,null,null);

			EventManager eventManager =(EventManager)Roastery.getBean( "eventManager");

			// These baseline checks make sure the counts of one asserted later can only come from
			// the move. A null list fails the check as well.
			List eventList = eventManager.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_RECEIVE),unit);

			assertTrue("Unit is expected to have no existing Receive events. It however does.", (eventList != null) && (eventList.size()==0));

			eventList = eventManager.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_RAMP),unit);

			assertTrue("Unit is expected to have no existing Ramp events. It however does.", (eventList != null) && (eventList.size()==0));

			// now put the train in the yard as well as putting the unit in the yard. 
			 

		    CarrierManager cm = (CarrierManager) Roastery.getBean( "carrierManager");
			// The train is skipped to ARRIVED and its carrier and onboard units are transitioned,
			// so the target slot belongs to a train that is already in the yard.
			trainVisit.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED,trainVisit,null,false);

			//create the truck position
			LocPosition truckPos = LocPosition.createTruckPosition(truckVisit,null,null);

			// Advise the unit to the facility.
			unit.adviseToFacility(facility,truckPos,truckVisit);

			// The truck is arrived only after the unit has been advised onto it.
			truckVisit.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

		    UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
			// now move the unit from the truck onto the railcar.
			LocPosition railcarPos = LocPosition.resolvePosition(facility,LocTypeEnum.TRAIN,TRAINID,CAR_SLOT,null, ufv.getBasicLength());

			// The move kind is derived from UNIT_RAMP and stamped with the current time. The yard
			// key is then set on it.
			MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_RAMP),   ArgoUtils.timeNow());
			moveInfo.setYardGkey(yard.getYrdGkey());  
			
			// This one move is expected to produce both the UNIT_RECEIVE and the UNIT_RAMP events.
			ufv.move(railcarPos,moveInfo);

			eventList = eventManager.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_RECEIVE),unit);

			assertTrue("Unit is expected to have exactly one UNIT_RECEIVE event.", (eventList != null) && (eventList.size()==1));

			eventList = eventManager.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_RAMP),unit);

			assertTrue("Unit is expected to have exactly one UNIT_RAMP event.", (eventList != null) && (eventList.size()==1));


		} catch (BizViolation bv) {
			// A business violation from any step fails the test and passes on the exception.
			failOnException("", bv);
		} finally {
			// The session is ended whether the test passes or fails.
			endHibernate();
		}

	}

	private static final Logger LOGGER = Logger.getLogger(RoadToRailMoveSaTestSuite.class.getName());
}
