/*
 * JUnit tests for Unit.isDirectDelivery. setUp purges and then rebuilds a preadvised import
 * container on a train visit, placed at a railcar slot and moved onboard as arrived, and it keeps
 * the gkeys in fields. Each test works in short sessions and reloads records by gkey.
 * testDDRequestToXps switches the facility DIRECT_DELIVERY_RAIL setting and the train phase
 * between checks, while testDDFromVessel checks a stowplan unit against its visit's direct-move
 * flag.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.CarrierManager;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DirectDeliveryRequirmentsSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * These gkeys are saved because the session in setUp is ended, and the tests must reload the
	 * same records in their own sessions.
	 */
	private Long _unitInRailcarGkey;
	private Long _trainVisitGkey;
	private long _ufvGkey;

	public DirectDeliveryRequirmentsSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(DirectDeliveryRequirmentsSaTestSuite.class);
	}

	@Override
    protected void setUp() throws Exception {
		super.setUp();
		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(this.getClass(), Level.INFO);

		String CTR1ID = "NAVU0001000";
		String TRAINID = "IN0001";
		String CARID = "CAR001";
		String CAR_SLOT = CARID + ".1B1";
		String TRK_ID = "NAV999";

		// The first session removes any unit and visits that already use these ids, so that
		// creation below starts from a known state.
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		Equipment eq = Equipment.findEquipment(CTR1ID);
		if (eq != null) {
			purgeUnits(eq, complex);
		}
		purgeAllVisits(complex, TRAINID);
		purgeAllVisits(complex, CARID);
		purgeAllVisits(complex, TRK_ID);
		endHibernate();

		// A new session is started, so the yard and facility are read again from its thread
		// context.
		startHibernateAtYard1111();
		yard = ContextHelper.getThreadYard();
		facility = yard.getYrdFacility();

		LOGGER.info("Find or create the equipment");
		try {
			Equipment ctr = findOrCreateTestContainer(CTR1ID, "2200");

			CarrierVisit trainVisit = CarrierVisit.findOrCreateTrainVisit(facility, TRAINID);
			_trainVisitGkey = trainVisit.getCvGkey();

			// Find or create a preadvised unit on the train
			CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(facility, TRK_ID);

			// The unit is preadvised as an import FCL container, with the train visit and the
			// truck visit passed as its carriers.
			UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(
					facility,
					ctr.getEqIdFull(), ctr.getEqEquipType(), UnitCategoryEnum.IMPORT,
					FreightKindEnum.FCL, getTestLineOp1(),
					trainVisit, truckVisit, DataSourceEnum.TESTING, null);
			_ufvGkey = ufv.getUfvGkey();
			Unit unit = ufv.getUfvUnit();
			_unitInRailcarGkey = unit.getUnitGkey();

			// Advise Car1, Slot1 (Bottom 1) as the first position (rail spot)
			LocPosition railcarPos = LocPosition.resolvePosition(facility, LocTypeEnum.TRAIN, TRAINID, CAR_SLOT, null, ufv.getBasicLength());
			unit.adviseToFacility(facility, railcarPos, trainVisit);

			// Mark the train as being on-board the facility
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// The visit's phase is set to ARRIVED first, and then the carrier manager moves the
			// visit and its units onboard for that same phase.
			trainVisit.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, trainVisit, null, false);

			// Flushing writes the created records before the finally block ends the session.
			flushHibernate();

		} catch (BizViolation bv) {
			// A BizViolation fails the test, and the finally block still ends the session.
			failOnException("", bv);
		} finally {
			endHibernate();
		}
	}

	/**
	 * Only delegates; leftovers from this setup are cleared by the purge at the start of the next
	 * setUp.
	 */
	@Override
    protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * This test uses its own container and vessel visit, so it does not depend on the train data
	 * built in setUp.
	 */
	public void testDDFromVessel() {
		final String ctrId = "CTR00093053";
		startHibernateAtYard1111();
		try {
			ScopedBizUnit lineOpr = getTestLineOp1();
			Yard yard = ContextHelper.getThreadYard();
			Facility facility = yard.getYrdFacility();
			Complex complex = facility.getFcyComplex();

			Equipment eq = Equipment.findEquipment(ctrId);
			if (eq != null) {
				purgeUnits(eq, complex);
			}
			Equipment ctr = findOrCreateTestContainer(ctrId, "2200");

			CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, "VSL100");
			UnitFacilityVisit ufv = getMngr().findOrCreateStowplanUnit(ctr, vesselVisit, lineOpr, facility);
			assertNotNull("Ufv is null", ufv);
			Unit unit = ufv.getUfvUnit();
			// The unit's active facility visit is set before isDirectDelivery is asked about it.
			unit.setUnitActiveUfv(ufv);
			assertNotNull("Unit is null", unit);
			// The assertion pair shows that setting only the visit's direct inbound-to-outbound
			// flag turns the result from false to true.
			assertFalse("Expected isDirectDelivery() to be False", unit.isDirectDelivery(ufv));
			ufv.setUfvIsDirectIbToObMove(true);
			assertTrue("Expected isDirectDelivery() to be True", unit.isDirectDelivery(ufv));
		} catch (Exception e) {
			failOnException("Creation Failed", e);
		} finally {
			endHibernate();
		}
	}

	public void testDDRequestToXps() {
		// These assertions confirm that setUp got as far as storing the gkeys before any record is
		// loaded.
		assertNotNull("Expected to have a valid Unit Gkey", _unitInRailcarGkey);
		assertNotNull("Expected to have a valid CV Gkey", _trainVisitGkey);

		// The train visit is expected to be in the arrived phase
		startHibernateAtYard1111();
		CarrierVisit cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, _trainVisitGkey);
		assertTrue("Expected Carrier Visit to be in Arrived Phase ",  CarrierVisitPhaseEnum.ARRIVED.equals(cv.getCvVisitPhase()));
		endHibernate();	
		
		// setDirectDeliveryOnOff persists the setting in its own session, so each check after it
		// reloads the unit and visit in a fresh session.
		setDirectDeliveryOff();

		startHibernateAtYard1111();
		Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class, _unitInRailcarGkey);
		UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, _ufvGkey);
		assertFalse("Expected isDirectDelivery() to be false when setting DIRECT_DELIVERY_RAIL is NEVER", unit.isDirectDelivery(ufv));
		endHibernate();

		setDirectDeliveryOn();

		startHibernateAtYard1111();
		Unit unit1 = (Unit) HibernateApi.getInstance().load(Unit.class, _unitInRailcarGkey);
		UnitFacilityVisit ufv1 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, _ufvGkey);
		assertTrue("Expected isDirectDelivery() to be true when setting DIRECT_DELIVERY_RAIL is ALWAYS", unit1.isDirectDelivery(ufv1));
		endHibernate();

		startHibernateAtYard1111();
		// Set train visit to working phase
		CarrierVisit cv1 = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, _trainVisitGkey);
		// Each phase change is made in one session and checked only in the next one.
		cv1.skipToPhase(CarrierVisitPhaseEnum.WORKING);
		endHibernate();

		// Expect direct delivery for unit and ufv while the train visit is working
		startHibernateAtYard1111();
		Unit unit2 = (Unit) HibernateApi.getInstance().load(Unit.class, _unitInRailcarGkey);
		UnitFacilityVisit ufv2 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, _ufvGkey);
		// The ALWAYS setting persisted earlier is still in force, so here the result depends on
		// phase alone: true for WORKING.
		assertTrue("Expected isDirectDelivery() to be true when TV Phase is working", unit2.isDirectDelivery(ufv2));
		endHibernate();
		
		startHibernateAtYard1111();
		// Set train visit to complete phase
		CarrierVisit cv2 = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, _trainVisitGkey);
		cv2.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
		endHibernate();

		// Expect no direct delivery request for unit or ufv
		startHibernateAtYard1111();
		Unit unit3 = (Unit) HibernateApi.getInstance().load(Unit.class, _unitInRailcarGkey);
		UnitFacilityVisit ufv3 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, _ufvGkey);
		// Once the train visit is COMPLETE the check is false, even though the setting is still
		// ALWAYS.
		assertFalse("Expected isDirectDelivery() to be false when TV Phase is complete", unit3.isDirectDelivery(ufv3));
		endHibernate();
	}

	private void setDirectDeliveryOn(){
		setDirectDeliveryOnOff("ALWAYS");
	}

	private void setDirectDeliveryOff(){
		setDirectDeliveryOnOff("NEVER");
	}

	/**
	 * The value is stored at facility scope, using the facility coordinate of the thread's user.
	 * The method opens and ends its own session, so it is called between the test's sessions.
	 */
	private void setDirectDeliveryOnOff(final String inStr){
		startHibernateAtYard1111();
		UserContext user = ContextHelper.getThreadUserContext();
		ConfigProvider configProvider = (ConfigProvider)  Roastery.getBean("configProvider");
		configProvider.persistConfigSetting(InventoryConfig.DIRECT_DELIVERY_RAIL, inStr, ArgoScope.FACILITY, user.getScopeCoordinate().getScopeLevelCoord(ArgoScope.FACILITY.intValue()));
		endHibernate();
	}

	private static final Logger LOGGER = Logger.getLogger(DirectDeliveryRequirmentsSaTestSuite.class.getName());

}
