/*
 * Exercises the carriage position calculator end to end: each test builds units, work
 * instructions, a truck and a carriage, then asks the inventory facade for the next position slot
 * of one work instruction among a list of candidates and checks the returned slot label.
 * planMoveAndPrepareChassis creates a planned or already carried work instruction.
 * runPositionCalculationScenario configures the truck and carriage through setupPositionTestData,
 * calls getNextPositionSlotOnCarriage and maps the returned index to a label of the carriage's
 * equipment type. The TRKSSQ and TRKDIR parameters, the slot labels stored on equipment types and
 * the fixed unit, chassis and truck ids are shared by all tests, so setUp and tearDown reset them
 * and tests purge units before reusing an id. planMoveAndPrepareChassis,
 * runPositionCalculationScenario and updateECParameters each open and close their own session, so
 * work instructions they return are rehydrated before being changed in a later session.
 */
package com.talbero.inventory.business.units;

import com.google.common.collect.Lists;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.IEquipmentFinder;
import com.talbero.inventory.business.api.InventoryControlUtils;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.external.inventory.BaseUnitCarriagePositionCalculator;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.xpscache.constants.HasTrailer;
import com.talbero.xpscache.util.XpsPkeyGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.AssertionFailure;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Test case built on AbstractInventoryTestCase; the suppressed warning covers the many literal
 * ids, equipment types and slot labels the tests pass and compare against.
 */
@SuppressWarnings("HardCodedStringLiteral")
public class UnitCarriagePositionCalculatorSaTestSuite extends AbstractInventoryTestCase {

	
	public UnitCarriagePositionCalculatorSaTestSuite(final String inS) {
		super(inS);
	}


	//~--- methods --------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void setUp() throws Exception {
		// The base setup runs first, then logging is raised to DEBUG for the extension callback,
		// unit control, control utilities, test utilities and the base carriage position
		// calculator, so their debug output appears while these tests run.
		super.setUp();
		
		Logger.getLogger(AbstractExtensionCallback.class).setLevel(Level.DEBUG);
		Logger.getLogger(UnitControlManagerPea.class).setLevel(Level.DEBUG);
		Logger.getLogger(InventoryControlUtils.class).setLevel(Level.DEBUG);
		Logger.getLogger(InventoryTestUtils.class).setLevel(Level.DEBUG);
    Logger.getLogger(BaseUnitCarriagePositionCalculator.class).setLevel(Level.DEBUG);

		InventoryTestUtils.loadSystemProvidedCodeExtensions();

		startHibernateAtYard1111();

        // Removes any unit left with the main test id, because getUfvById would otherwise reuse
        // that visit with its old equipment type instead of creating one with the type a test asks
        // for.
        purgeUnitsByEqId(UNIT_ID);

		// The chassis type and the cassette type are marked as fitting both 20 and 40 units only
		// when that equipment already exists; otherwise findOrCreateChassis creates it later with
		// the type a test passes.
		Chassis testChassis = Chassis.findChassis(CHASSIS_ID);
		if (testChassis != null) {
			testChassis.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_FITS20, Boolean.TRUE);
			testChassis.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_FITS40, Boolean.TRUE);
		}

		Chassis testCassette = Chassis.findChassis(CASSETTE_ID);
		if (testCassette != null) {
			testCassette.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_FITS20, Boolean.TRUE);
			testCassette.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_FITS40, Boolean.TRUE);
		}

		//Purge any existing truck with name TRK01...
		purgeCheByName(CHE_NAME, (Long)ContextHelper.getThreadYardKey());

		// Closes this session so the purges and type changes above are finished before the
		// equipment-type labels are set in a fresh one.
		endHibernate();

		startHibernateAtYard1111();

		UserContext userContext = ContextHelper.getThreadUserContext();

		//Create a test casette and a test bombcart...
		findOrCreateTestCasette();
		findOrCreateTestBombcart();

		endHibernate();

        // Resets both TRKDIR and TRKSSQ to "0" in their own session, so tests that do not set them
        // start from the same values; with labels "1,2,3,4,5" a lone "2200" unit is expected at
        // "1" under TRKSSQ "0" and at "5" under TRKSSQ "1".
        updateECParameters("0","0");
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("deprecation")
	@Override
    protected void tearDown() throws Exception {
        // Only TRKSSQ is put back to "0" here; TRKDIR is reset by the next setUp through
        // updateECParameters.
        super.tearDown();

	    startHibernateAtYard1111();
		InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "0");
	    endHibernate();
	}

	 
	/**
	 * A single planned "2200" unit on an empty "C60" chassis, with all five labels "1,2,3,4,5" and
	 * TRKSSQ "0" from setUp, is expected at the first label, "1".
	 */
	public void test20FooterPositionOnEmptyChassis()
  {
    String carriageEquipmentType = "C60";
      String unitEquipmentType = "2200";
      // The placement flag is false, so the unit is not attached and the work instruction stays
      // PLANNED; its key is both the dispatched work instruction and the only candidate.
      WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID, carriageEquipmentType, "TRKV01", false);
      List<Long> fullCandidateWIsList = new ArrayList<Long>();
      fullCandidateWIsList.add(wi.getWiGkey());
      String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi.getWiGkey(),fullCandidateWIsList,false);
      assertNotNull("PositionIndex was unexpectedly null",positionSlot);
      assertEquals("Unexpected position index found", "1",positionSlot);
      LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
  }

  
	/**
	 * Same single "2200" unit, but ",2,,4,5" has empty first and third entries; the expected slot
	 * is "5" rather than the first non-empty label "2".
	 */
	public void test20FooterPositionOnEmptyChassisWithLimitedSlots() {
        String carriageEquipmentType = "C60";
        String unitEquipmentType = "2200";
        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID, carriageEquipmentType, "TRKV01", false);
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, ",2,,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null",positionSlot);
        assertEquals("Unexpected position index found", "5",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }
	
	 
	/**
	 * With TRKSSQ "1" the same empty-chassis case is expected at the last label, "5", instead of
	 * "1"; tearDown sets TRKSSQ back to "0" afterwards.
	 */
	public void test20FooterPositionOnEmptyChassisWithReverseLoadingOrder()
  {
      String carriageEquipmentType = "C60";
      String unitEquipmentType = "2200";

	  // Twist up the ecparameters for this test...
	  startHibernateAtYard1111();
	  InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
	  endHibernate();

      WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID, carriageEquipmentType, "TRKV01", false);
      List<Long> fullCandidateWIsList = new ArrayList<Long>();
      fullCandidateWIsList.add(wi.getWiGkey());
      String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi.getWiGkey(),fullCandidateWIsList,false);
      assertNotNull("PositionIndex was unexpectedly null",positionSlot);
      assertEquals("Unexpected position index found", "5",positionSlot);
      LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
  }
	
	 
	/**
	 * TRKSSQ "1" with labels "1,,3,,": the last two entries are empty, and the expected slot is
	 * "3", the last non-empty label.
	 */
	public void test20FooterPositionOnEmptyChassisWithReverseLoadingOrderAndLimitedAllowedSlots() {
    String carriageEquipmentType = "C60";
    String unitEquipmentType = "2200";

	  // Twist up the ecparameters for this test...
	  startHibernateAtYard1111();
	  InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
	  endHibernate();

    WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID, carriageEquipmentType, "TRKV01", false);
    List<Long> fullCandidateWIsList = new ArrayList<Long>();
    fullCandidateWIsList.add(wi.getWiGkey());
    String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,,3,,", wi.getWiGkey(), fullCandidateWIsList, false);
    assertNotNull("PositionIndex was unexpectedly null",positionSlot);
    assertEquals("Unexpected position index found", "3",positionSlot);
    LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
  }
	
	 
	/**
	 * The calculation attaches CASSETTE_ID of type "40CT" to the truck and passes null labels,
	 * which keeps the "U,V,W,X,Y" set on "40CT" in setUp because setupPositionTestData only writes
	 * default labels when the type has none; the first label "U" is expected.
	 */
	public void test20FooterPositionOnEmptyCassette() {
        String carriageEquipmentType = "40CT";
        String unitEquipmentType = "2200";

        //Plan a test work instruction for a unit on a cassette
        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID, carriageEquipmentType, "TRKV01", false);
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CASSETTE_ID, carriageEquipmentType, null, wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null",positionSlot);
        assertEquals("Unexpected position index found", "U",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }
	
	 
	/**
	 * No chassis id is given to either helper, so no chassis is created and
	 * setupPositionTestData's "40CB" branch adds no equipment type key; the label is then read
	 * from the type returned by the equipment finder. A "4200" unit is expected at "b", the second
	 * entry of the "a,b,c,," labels set in setUp.
	 */
	public void test40FooterPositionOnEmptyBombcart() {
        String carriageEquipmentType = "40CB";
        String unitEquipmentType = "4200";

        //Plan a test work instruction for a unit on a bombcart
        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, null, carriageEquipmentType, "TRKV01", false);
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        String positionSlot = runPositionCalculationScenario(null, carriageEquipmentType, null, wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null",positionSlot);
        assertEquals("Unexpected position index found", "b",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }
	
	 
	/**
	 * Marks the "20CB" type OBSOLETE before the run; the expected slot stays "b", the same result
	 * as in test40FooterPositionOnEmptyBombcart.
	 */
	public void test40FooterPositionOnEmptyBombcartWithObsoleteBombcartType() {
        String carriageEquipmentType = "40CB";
        String unitEquipmentType = "4200";

        //Make a 20CB an obsolete bombcart type...
        startHibernateAtYard1111();
        EquipType bombcartType = EquipType.findOrCreateEquipType("20CB");
        bombcartType.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
        endHibernate();

        //Plan a test work instruction for a unit on a bombcart
        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, null, carriageEquipmentType, "TRKV01", false);
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        String positionSlot = runPositionCalculationScenario(null, carriageEquipmentType, null, wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null",positionSlot);
        assertEquals("Unexpected position index found", "b",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }


  /**
   * A "4200" unit on an empty "C60" chassis with all labels present is expected at "2", while a
   * "2200" unit in the same setup gets "1".
   */
  public void test40FooterPositionOnEmptyChassis()
  {
      String carriageEquipmentType = "C60";
      String unitEquipmentType = "4200";
   
      WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID,unitEquipmentType, null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
      List<Long> fullCandidateWIsList = new ArrayList<Long>();
      fullCandidateWIsList.add(wi.getWiGkey());
      String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi.getWiGkey(),fullCandidateWIsList,false);
      assertNotNull("PositionIndex was unexpectedly null",positionSlot);
      assertEquals("Unexpected position index found", "2",positionSlot);
      LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
  }
	
	 
	/**
	 * "1,,3,4,5" leaves the second entry empty; the "4200" unit is then expected at "4" instead of
	 * "2".
	 */
	public void test40FooterPositionOnEmptyChassisWithLimitedSlots() {
        String carriageEquipmentType = "C60";
        String unitEquipmentType = "4200";

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null",positionSlot);
        assertEquals("Unexpected position index found", "4",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	 
	/**
	 * UNIT_2_ID is planned with the placement flag, so its work instruction is CARRY_UNDERWAY and
	 * the unit is attached to CHASSIS_ID at slot "1"; the second "2200" unit, only planned and
	 * dispatched as wi2, is expected at "3".
	 */
	public void test20FooterOnChassisOccupiedByA20() {
        String carriageEquipmentType = "C60";

        //First purge the unit, if it already exists...
        startHibernateAtYard1111();
        // UNIT_2_ID is purged here because setUp only purges UNIT_ID.
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        // Both plans use CHE_NAME as the truck visit id, the same name setupPositionTestData gives
        // the truck.
        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", "1", CHASSIS_ID, carriageEquipmentType, CHE_NAME,true);
        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, CHE_NAME,false);
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "3",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

  // This test creates a WI1 (unit 2200010 placed on TRK01) and a WI2 (unit 11000110 planned for TRK01) on chassis CHASSIS_ID.
  // WI1 is then set back to planned with its unit's LocPosition on the truck, and the position calculator
  // is run for WI2 with candidates WI1, WI2
	 
	public void test20FooterOnChassisOccupiedByA20MoveStagePlannedWithLocPositionOnTruck() {
        // The placement flag attaches UNIT_2_ID with a null slot and starts its work instruction
        // as CARRY_UNDERWAY; the steps below then move it back to PLANNED and put the unit on the
        // truck.
        String carriageEquipmentType = "C60";

        //First purge WI Unit if it already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        // CASE: WI1 ufv has it's LocPosition Modified to the truck
        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, CHE_NAME,true);
        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, CHE_NAME,false);

        // Set WI1 move Stage to Planned & set the unit location on the truck
        startHibernateAtYard1111();
        wi = WorkInstruction.hydrate(wi.getPrimaryKey()); // rehydrate in this session
        // The expected "3" later in this test is the same result as in
        // test20FooterOnChassisOccupiedByA20, where the first unit is CARRY_UNDERWAY on slot "1"
        // of the chassis.
        wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
        UnitFacilityVisit ufv = wi.getWiUfv();
        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), CHE_NAME);
        // The truck position is built on the active truck visit named CHE_NAME at slot "1" and
        // becomes the unit's last known position.
        LocPosition positionOnTruck = LocPosition.createTruckPosition(truckVisit, "1", null, null);
        ufv.updateLastKnownPosition(positionOnTruck, new Date());
        // The flush writes the stage and position changes before the session is closed.
        HibernateApi.getInstance().flush();
        endHibernate();

        // run position calculation for wi2
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "3",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	 
	/**
	 * Uses the second chassis CHASSIS_ID_2, whose type is marked as fitting both sizes when it
	 * already exists. The "4200" unit is attached at slot "2", and the planned "2200" unit, the
	 * dispatched one, is expected at "5".
	 */
	public void test20FooterOnChassisOccupiedByA40() {
        String carriageEquipmentType = "C60";

        //First purge test units, if they already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_ID);
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        startHibernateAtYard1111();
        Chassis testChassis = Chassis.findChassis(CHASSIS_ID_2);
        if (testChassis != null)
        {
            testChassis.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_FITS20, Boolean.TRUE);
            testChassis.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_FITS40, Boolean.TRUE);

        }
        endHibernate();

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID, "2200", null, CHASSIS_ID_2, carriageEquipmentType, CHE_NAME,false);
        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_2_ID, "4200", "2", CHASSIS_ID_2, carriageEquipmentType, CHE_NAME,true);
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID_2, carriageEquipmentType, "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "5",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	 
	/**
	 * The two "2200" units are planned but not twinned; each calculation is expected at "1"
	 * whichever unit is dispatched, since neither result is stored on its work instruction before
	 * the next call.
	 */
	public void testTwo20FootersOnEmptyChassisIgnoringSequence() {
        String carriageEquipmentType = "C60";

        //First purge any unit if it already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());

        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());

        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "1",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");

        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "1",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	 
	/**
	 * After twinning, dispatching wi and then wi2 gives "1" both times; the first result is not
	 * written back, so no unit is on the chassis for the second call either.
	 */
	public void testTwinned20FootersOnEmptyChassisInSequence() {
        String carriageEquipmentType = "C60";

        //First purge any unit if it already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());

        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());

        //Twin the WIs...
        startHibernateAtYard1111();
        InventoryTestUtils.twinUpPlans(wi, wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "1",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");

        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "1",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	 
	/**
	 * With "1,2,3,," the twinned pair, still with no result stored between the calls, are each
	 * expected at "1".
	 */
	public void testTwinned20FootersOnEmptyChassisInSequenceWithLimitedSlots() {
        String carriageEquipmentType = "C60";

        //First purge any unit if it already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());

        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());

        //Twin the WIs...
        startHibernateAtYard1111();
        InventoryTestUtils.twinUpPlans(wi, wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,,", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "1",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");

        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,,", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "1",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	 
	/**
	 * Labels "3,1,2,," list slot "3" first. wi is expected at "3"; after that slot is written to
	 * its to-position and its stage set to CARRY_UNDERWAY, wi2 is expected at "2", the third
	 * label, rather than "1".
	 */
	public void testTwinned20FootersOnEmptyChassisInSequenceWithLimitedSlotsAndFirstUnitOnCarriage() throws BizViolation
	{
		  String carriageEquipmentType = "C60";

	        //First purge any unit if it already exists...
		  startHibernateAtYard1111();
	       purgeUnitsByEqId(UNIT_2_ID);
	        endHibernate();


	        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
	        LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
	        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
	        LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());

	        //Twin the WIs...
	        startHibernateAtYard1111();
	       InventoryTestUtils.twinUpPlans(wi,wi2);
	        endHibernate();

	        List<Long> fullCandidateWIsList = new ArrayList<Long>();
	        fullCandidateWIsList.add(wi.getWiGkey());
	        fullCandidateWIsList.add(wi2.getWiGkey());
	        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "3,1,2,,", wi.getWiGkey(), fullCandidateWIsList, false);
	        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
	        assertEquals("Unexpected position slot found", "3",positionSlot);
	        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");

	        startHibernateAtYard1111();
	        // wi was loaded in an earlier session, so it is rehydrated before its stage and
	        // to-position slot are changed in this one.
	        wi = WorkInstruction.hydrate( wi.getWiGkey());
	        wi.updateWiMoveStage( WiMoveStageEnum.CARRY_UNDERWAY);
	       // Only the work instruction's to-position gets the slot; the unit itself is not
	       // attached to the carriage here.
	       wi.getWiToPosition().updatePosSlotOnCarriage(positionSlot);
	        endHibernate();

	        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "3,1,2,,", wi2.getWiGkey(), fullCandidateWIsList, false);
	        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
	        assertEquals("Unexpected position slot found", "2",positionSlot);
	        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
	 }

	 
	/**
	 * TRKSSQ "1" with "1,2,3,," puts each twin at "3", the last non-empty label, where TRKSSQ "0"
	 * gives "1" in testTwinned20FootersOnEmptyChassisInSequenceWithLimitedSlots.
	 */
	public void testTwinned20FootersOnEmptyChassisInSequenceWithReverseLoadingOrder() {
        String carriageEquipmentType = "C60";

	  	// Twist up the ecparameters for this test...
	  	startHibernateAtYard1111();
	  	InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
	  	endHibernate();

        //First purge any unit if it already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());

        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());

        //Twin the WIs...
        startHibernateAtYard1111();
        InventoryTestUtils.twinUpPlans(wi,wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,,", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "3",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");

        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,,", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "3",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	 
	/**
	 * Dispatching wi2 before wi gives "1" for both, the same as in sequence, because nothing is
	 * stored between the two calls.
	 */
	public void testTwinned20FootersOnEmptyChassisOutOfSequence() {
        String carriageEquipmentType = "C60";

        //First purge any unit if it already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());

        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());

        //Twin the WIs...
        startHibernateAtYard1111();
        InventoryTestUtils.twinUpPlans(wi,wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "1",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");

        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found ", "1",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	 
	/**
	 * UNIT_3_ID is attached at "5"; once rehydrated, its work instruction also gets to-position
	 * slot "5" and stage CARRY_UNDERWAY. With TRKSSQ "1", each of the twinned pair is then
	 * expected at "3".
	 */
	public void testTwinned20FootersOnChassisOccupiedByA20OutOfSequenceWithReverseLoadingOrder() {
        String carriageEquipmentType = "C60";

	  	// Twist up the ecparameters for this test...
	  	startHibernateAtYard1111();
	  	InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
	  	endHibernate();

        //First purge any unit if it already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        purgeUnitsByEqId(UNIT_3_ID);
        endHibernate();

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "2200", null, CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());
				WorkInstruction wi3 = planMoveAndPrepareChassis(UNIT_3_ID, "2200", "5", CHASSIS_ID, carriageEquipmentType, "TRKV01",true);
				// A BizViolation from the slot or stage update is turned into a test failure
				// through failOnException.
				try {
					// The wi move stage is set to carry underway
					startHibernateAtYard1111();
					wi3 = WorkInstruction.hydrate(wi3.getWiGkey());
					wi3.getWiToPosition().updatePosSlotOnCarriage("5");
					wi3.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
					endHibernate();
				} catch (BizViolation inBizViolation) {
					failOnException("Exception setting up test data",inBizViolation);
				}


        LOGGER.warn("Created non-twinned WI for unit " + UNIT_3_ID + " with sequence: " + wi3.getWiSequence());

        //Twin the WIs...
        startHibernateAtYard1111();
        InventoryTestUtils.twinUpPlans(wi,wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
				fullCandidateWIsList.add(wi3.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "3",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");

        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "3",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	 
	/**
	 * With TRKSSQ "1" and "1,2,3,,", wi2 is dispatched first and gets "3"; once that slot is
	 * stored on wi2 with stage CARRY_UNDERWAY, wi gets "1".
	 */
	public void testTwinned20FootersOnChassisOccupiedBySecondTwinOutOfSequenceWithReverseLoadingOrder() throws BizViolation{
		String carriageEquipmentType = "C60";

		// Twist up the ecparameters for this test...
		startHibernateAtYard1111();
		InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
		endHibernate();

		//First purge any unit if it already exists...
		startHibernateAtYard1111();
		purgeUnitsByEqId(UNIT_2_ID);
		purgeUnitsByEqId(UNIT_3_ID);
		endHibernate();

		WorkInstruction wi =
				  planMoveAndPrepareChassis(UNIT_2_ID,"2200",null,CHASSIS_ID,carriageEquipmentType,"TRKV01",false);
		LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
		WorkInstruction wi2 =
				  planMoveAndPrepareChassis(UNIT_ID,"2200",null,CHASSIS_ID,carriageEquipmentType,"TRKV01",false);
		LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());

		//Twin the WIs...
		startHibernateAtYard1111();
		InventoryTestUtils.twinUpPlans(wi, wi2);
		endHibernate();

		List<Long> fullCandidateWIsList = new ArrayList<Long>();
		fullCandidateWIsList.add(wi.getWiGkey());
		fullCandidateWIsList.add(wi2.getWiGkey());

		String positionSlot = runPositionCalculationScenario(CHASSIS_ID,carriageEquipmentType,"1,2,3,,",wi2.getWiGkey(),fullCandidateWIsList,false);
		assertNotNull("PositionSlot was unexpectedly null",positionSlot);
		assertEquals("Unexpected position slot found","3",positionSlot);
		LogUtils.forceLogAtInfo(LOGGER,"After running test, PositionSlot returned was " + positionSlot + " as expected.");

		startHibernateAtYard1111();
		WorkInstruction wiTest;
		// wi2 is rehydrated into a new variable because the earlier instance belongs to a closed
		// session.
		wiTest = WorkInstruction.hydrate(wi2.getWiGkey());
		wiTest.getWiToPosition().updatePosSlotOnCarriage(positionSlot);
		wiTest.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
		endHibernate();

		positionSlot = runPositionCalculationScenario(CHASSIS_ID,carriageEquipmentType,"1,2,3,,",wi.getWiGkey(),fullCandidateWIsList,false);
		assertNotNull("PositionSlot was unexpectedly null",positionSlot);
		assertEquals("Unexpected position slot found","1",positionSlot);
		LogUtils.forceLogAtInfo(LOGGER,"After running test, PositionSlot returned was " + positionSlot + " as expected.");
	}

	 
	/**
	 * Under TRKSSQ "1" the "2200" unit is attached at slot "5", and the planned "4200" unit is
	 * expected at "2".
	 */
	public void test40FooterOnChassisOccupiedByA20WithReverseLoadingOrder() {
        String carriageEquipmentType = "C60";

	  	// Twist up the ecparameters for this test...
	  	startHibernateAtYard1111();
	  	InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
	  	endHibernate();

        //First purge any unit if it already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", "5", CHASSIS_ID, carriageEquipmentType, "TRKV01",true);
        // The "1" passed for wi2 has no effect, since inPositionSlot is used only when the
        // placement flag is true.
        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "4200", "1", CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "2",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	 
	/**
	 * Under TRKSSQ "0" with the "2200" unit attached at "1", the planned "4200" unit is expected
	 * at "4".
	 */
	public void test40FooterOnChassisOccupiedByA20() {
        String carriageEquipmentType = "C60";

        //First purge any unit if it already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", "1", CHASSIS_ID, carriageEquipmentType, "TRKV01",true);
        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_ID, "4200", "1", CHASSIS_ID, carriageEquipmentType, "TRKV01",false);
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "4",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }



	 
	/**
	 * Two "2200" units are attached at "1" and "3"; the third, whose slot argument is ignored
	 * because it is not placed, is expected at "5".
	 */
	public void test20FooterOnChassisOccupiedByTwo20s() {
        String carriageEquipmentType = "C60";

        //First purge any unit if it already exists...
        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        purgeUnitsByEqId(UNIT_3_ID);
        endHibernate();

        WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", "1", CHASSIS_ID, carriageEquipmentType, "TRKV01",true);
        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_3_ID, "2200", "3", CHASSIS_ID, carriageEquipmentType, "TRKV01",true);

				startHibernateAtYard1111();
        // Reloads each placed work instruction and asserts that its unit's last known position has
        // a slot on carriage, which the occupied-chassis expectation depends on.
        WorkInstruction wiOnboard = (WorkInstruction)_hibernateApi.get(WorkInstruction.class, wi.getWiGkey());
				String wiPositionSlotOnCarriage = wiOnboard.getWiUfv().getUfvLastKnownPosition().getPosSlotOnCarriage();
				LOGGER.debug("Position: " + wiOnboard.getWiUfv().getUfvLastKnownPosition());
				assertNotNull("Position slot on carriage not correctly set for test wi: " + wiOnboard.describeWi(), wiPositionSlotOnCarriage);

        wiOnboard = (WorkInstruction)_hibernateApi.get(WorkInstruction.class, wi2.getWiGkey());
				wiPositionSlotOnCarriage = wiOnboard.getWiUfv().getUfvLastKnownPosition().getPosSlotOnCarriage();
				LOGGER.debug("Position: " + wiOnboard.getWiUfv().getUfvLastKnownPosition());
				assertNotNull("Position slot on carriage not correctly set for test wi: " + wiOnboard.describeWi(), wiPositionSlotOnCarriage);
				endHibernate();

        WorkInstruction wi3 = planMoveAndPrepareChassis(UNIT_ID, "2200", "1", CHASSIS_ID, carriageEquipmentType, "TRKV01",false);

        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        fullCandidateWIsList.add(wi3.getWiGkey());
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "1,2,3,4,5", wi3.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositoinSlot was unexpectedly null",positionSlot);
        assertEquals("Unexpected position slot found", "5",positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }



	 
	/**
	 * Under TRKSSQ "1" the units are attached at "5" and "3", and the third "2200" unit is
	 * expected at "1".
	 */
	public void test20FooterOnChassisOccupiedByTwo20sWithReverseLoadingOrder() {
		String carriageEquipmentType = "C60";

		// Twist up the ecparameters for this test...
		startHibernateAtYard1111();
		InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
		endHibernate();

		//First purge any unit if it already exists...
		startHibernateAtYard1111();
		purgeUnitsByEqId(UNIT_2_ID);
		purgeUnitsByEqId(UNIT_3_ID);
		endHibernate();

		WorkInstruction wi = planMoveAndPrepareChassis(UNIT_2_ID,"2200","5",CHASSIS_ID,carriageEquipmentType,"TRKV01",true);
		WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_3_ID,"2200","3",CHASSIS_ID,carriageEquipmentType,"TRKV01",true);

		startHibernateAtYard1111();
		WorkInstruction wiOnboard = (WorkInstruction)_hibernateApi.get(WorkInstruction.class,wi.getWiGkey());
		String wiPositionSlotOnCarriage = wiOnboard.getWiUfv().getUfvLastKnownPosition().getPosSlotOnCarriage();
		LOGGER.debug("Position: " + wiOnboard.getWiUfv().getUfvLastKnownPosition());
		assertNotNull("Position slot on carriage not correctly set for test wi: " + wiOnboard.describeWi(),wiPositionSlotOnCarriage);

		wiOnboard = (WorkInstruction)_hibernateApi.get(WorkInstruction.class,wi2.getWiGkey());
		wiPositionSlotOnCarriage = wiOnboard.getWiUfv().getUfvLastKnownPosition().getPosSlotOnCarriage();
		LOGGER.debug("Position: " + wiOnboard.getWiUfv().getUfvLastKnownPosition());
		assertNotNull("Position slot on carriage not correctly set for test wi: " + wiOnboard.describeWi(),wiPositionSlotOnCarriage);
		endHibernate();

		WorkInstruction wi3 = planMoveAndPrepareChassis(UNIT_ID,"2200","1",CHASSIS_ID,carriageEquipmentType,"TRKV01",false);

		List<Long> fullCandidateWIsList = new ArrayList<Long>();
		fullCandidateWIsList.add(wi.getWiGkey());
		fullCandidateWIsList.add(wi2.getWiGkey());
		fullCandidateWIsList.add(wi3.getWiGkey());
		String positionSlot = runPositionCalculationScenario(CHASSIS_ID,carriageEquipmentType,"1,2,3,4,5",wi3.getWiGkey(),fullCandidateWIsList,false);
		assertNotNull("PositoinSlot was unexpectedly null",positionSlot);
		assertEquals("Unexpected position slot found","1",positionSlot);
		LogUtils.forceLogAtInfo(LOGGER,"After running test, PositionSlot returned was " + positionSlot + " as expected.");
	}

	 /**
	  * TRKSSQ values "0" and "2" expect the first bombcart label "a", while "1" and "3" expect
	  * "c"; the boolean chooses between those two expectations in
	  * doOne20FooterPositionOnEmptyChassisWithTrkssq.
	  */
	 public void test20FooterPositionOnEmptychassisWithTrkssqZero() throws Exception
	  {
	      doOne20FooterPositionOnEmptyChassisWithTrkssq("0", true);
	  }
	 public void test20FooterPositionOnEmptychassisWithTrkssqOne() throws Exception
	  {
	      doOne20FooterPositionOnEmptyChassisWithTrkssq("1", false);
	  }
	 public void test20FooterPositionOnEmptychassisWithTrkssqTwo() throws Exception
	  {
	      doOne20FooterPositionOnEmptyChassisWithTrkssq("2", true);
	  }
	 public void test20FooterPositionOnEmptychassisWithTrkssqThree() throws Exception
	  {
	      doOne20FooterPositionOnEmptyChassisWithTrkssq("3", false);
	  }
    
     
    public void testTrkDirFollowWiSeqAscTrkssqFrontRear() {
        // Set EC parameters trkdir = front first (1) and trkssq = front to rear (0)
        String trkdir = "1";
        String trkssq = "0";
        boolean wiSequenceAscending = true;
        String wi1PositionSlotExpected = "1";
        String wi2PositionSlotExpected = "3";
        // With the default labels "1,2,3,," and ascending sequence, TRKDIR "1" gives the two units
        // different slots, "1" then "3", while the TRKDIR "0" tests below expect both at the same
        // slot.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, null, "2200", "2200");
    }
    
    public void testTrkDirFollowWiSeqAscTrkssqRearFront() {
        // Set EC parameters trkdir = front first (1) and trkssq = rear to front (1)
        String trkdir = "1";
        String trkssq = "1";
        boolean wiSequenceAscending = true;
        String wi1PositionSlotExpected = "1";
        String wi2PositionSlotExpected = "3";
        // Changing TRKSSQ to "1" leaves the TRKDIR "1" results at "1" for wi1 and "3" for wi2.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, null, "2200", "2200");
    }
    
    public void testTrkDirFollowWiSeqDescTrkssqFrontRear() {
        // Set EC parameters trkdir = front first (1) and trkssq = front to rear (0)
        String trkdir = "1";
        String trkssq = "0";
        boolean wiSequenceAscending = false;
        String wi1PositionSlotExpected = "3";
        String wi2PositionSlotExpected = "1";
        // With the sequence values swapped, wi1 comes second, and the expected slots swap to "3"
        // for wi1 and "1" for wi2.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, null, "2200", "2200");
    }
    
    public void testTrkDirFollowWiSeqDescTrkssqRearFront() {
        // Set EC parameters trkdir = front first (1) and trkssq = rear to front (1)
        String trkdir = "1";
        String trkssq = "1";
        boolean wiSequenceAscending = false;
        String wi1PositionSlotExpected = "3";
        String wi2PositionSlotExpected = "1";
        // Under TRKSSQ "1" the swapped-sequence results are the same as under TRKSSQ "0": "3" for
        // wi1, "1" for wi2.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, null, "2200", "2200");
    }
    
    public void testTrkDirDontFollowWiSeqAscTrkssqFrontRear() {
        // Set EC parameters trkdir = rear first (0) and trkssq = front to rear (0)
        String trkdir = "0";
        String trkssq = "0";
        boolean wiSequenceAscending = true;
        String wi1PositionSlotExpected = "1";
        String wi2PositionSlotExpected = "1";
        // Under TRKDIR "0" both units are expected at "1" whatever the sequence order.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, null, "2200", "2200");
    }
    
    public void testTrkDirDontFollowWiSeqAscTrkssqRearFront() {
        // Set EC parameters trkdir = rear first (0) and trkssq = rear to front (1)
        String trkdir = "0";
        String trkssq = "1";
        boolean wiSequenceAscending = true;
        String wi1PositionSlotExpected = "3";
        String wi2PositionSlotExpected = "3";
        // TRKSSQ "1" moves both TRKDIR "0" results to "3", the last non-empty entry of "1,2,3,,".
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, null, "2200", "2200");
    }
    
    public void testTrkDirDontFollowWiSeqDescTrkssqFrontRear() {
        // Set EC parameters trkdir = rear first (0) and trkssq = front to rear (0)
        String trkdir = "0";
        String trkssq = "0";
        boolean wiSequenceAscending = false;
        String wi1PositionSlotExpected = "1";
        String wi2PositionSlotExpected = "1";
        // Swapping the sequence does not change the TRKDIR "0" result; both stay at "1".
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, null, "2200", "2200");
    }
    
    public void testTrkDirDontFollowWiSeqDescTrkssqRearFront() {
        // Set EC parameters trkdir = rear first (0) and trkssq = rear to front (1)
        String trkdir = "0";
        String trkssq = "1";
        boolean wiSequenceAscending = false;
        String wi1PositionSlotExpected = "3";
        String wi2PositionSlotExpected = "3";
        // Both units stay at "3" with the sequence swapped, as in the ascending case.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, null, "2200", "2200");
    }
    
    public void testTrkDirFollowWiSeqAscTrkssqFrontRearNotValidSlotsForTrkdir1() {
        // Set EC parameters trkdir = front first (1) and trkssq = front to rear (0)
        String trkdir = "1";
        String trkssq = "0";
        boolean wiSequenceAscending = true;
        String wi1PositionSlotExpected = "1";
        String wi2PositionSlotExpected = "1";
        // With all five labels "1,2,3,4,5", TRKDIR "1" no longer gives separate slots: both units
        // are expected at "1", where "1,2,3,," gave "1" and "3".
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, "1,2,3,4,5", "2200", "2200");
    }
    
    public void testTrkDirFollowWiSeqAscTrkssqFrontRearNotValidSlotsForTrkdir2() {
        // Set EC parameters trkdir = front first (1) and trkssq = front to rear (0)
        String trkdir = "1";
        String trkssq = "0";
        boolean wiSequenceAscending = true;
        String wi1PositionSlotExpected = "a";
        String wi2PositionSlotExpected = "a";
        // Non-numeric labels "a,b,c,,e" give "a", the first label, for both units.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, "a,b,c,,e", "2200", "2200");
    }
    
    public void testTrkDirFollowWiSeqAscTrkssqRearFrontNotValidSlotsForTrkdir1() {
        // Set EC parameters trkdir = rear first (0) and trkssq = rear to front (1)
        String trkdir = "0";
        String trkssq = "1";
        boolean wiSequenceAscending = true;
        String wi1PositionSlotExpected = "5";
        String wi2PositionSlotExpected = "5";
        // TRKDIR "0" with TRKSSQ "1" and five labels puts both units at the last label, "5".
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, "1,2,3,4,5", "2200", "2200");
    }
    
    public void testTrkDirFollowWiSeqAscTrkssqRearFrontNotValidSlotsForTrkdir2() {
        // Set EC parameters trkdir = rear first (0) and trkssq = rear to front (1)
        String trkdir = "0";
        String trkssq = "1";
        boolean wiSequenceAscending = true;
        String wi1PositionSlotExpected = "e";
        String wi2PositionSlotExpected = "e";
        // With "a,b,c,,e" the last entry "e" is expected for both units, the fourth entry being
        // empty.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, "a,b,c,,e", "2200", "2200");
    }
    
    public void testTrkDirFollowWiSeqDescTrkssqFrontRear2040() {
        // Set EC parameters trkdir = front first (1) and trkssq = rear to front (1)
        String trkdir = "1";
        String trkssq = "1";
        boolean wiSequenceAscending = false;
        String wi1PositionSlotExpected = "5";
        String wi2PositionSlotExpected = "4";
        // wi1 is "2200" and wi2 "4200", the sequence is swapped and TRKSSQ is "1": wi1 is expected
        // at "5" and wi2 at "4".
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, "1,2,3,4,5", "2200", "4200");
    }

    public void testTrkDirFollowWiSeqDescTrkssqFrontRear4020() {
        // Set EC parameters trkdir = front first (1) and trkssq = front to rear (0)
        String trkdir = "1";
        String trkssq = "0";
        boolean wiSequenceAscending = false;
        String wi1PositionSlotExpected = "2";
        String wi2PositionSlotExpected = "1";
        // wi1 is "4200" and wi2 "2200", the sequence is swapped and TRKSSQ is "0": "2" for wi1 and
        // "1" for wi2.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, "1,2,3,4,5", "4200", "2200");
    }
    
    public void testTrkDirFollowWiSeqDescTrkssqRearFront2040() {
        // Set EC parameters trkdir = front first (1) and trkssq = front to rear (0)
        String trkdir = "1";
        String trkssq = "0";
        boolean wiSequenceAscending = false;
        String wi1PositionSlotExpected = "1";
        String wi2PositionSlotExpected = "2";
        // wi1 is "2200" and wi2 "4200", the sequence is swapped and TRKSSQ is "0": "1" for wi1 and
        // "2" for wi2.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, "1,2,3,4,5", "2200", "4200");
    }
    
    public void testTrkDirFollowWiSeqDescTrkssqRearFront4020() {
        
        // Set EC parameters trkdir = front first (1) and trkssq = rear to front (1)
        String trkdir = "1";
        String trkssq = "1";
        boolean wiSequenceAscending = false;
        String wi1PositionSlotExpected = "4";
        String wi2PositionSlotExpected = "5";
        // wi1 is "4200" and wi2 "2200", the sequence is swapped and TRKSSQ is "1": "4" for wi1 and
        // "5" for wi2.
        runCarriagePositionCalculatorWithTrkdir(trkdir, trkssq, wiSequenceAscending, wi1PositionSlotExpected, wi2PositionSlotExpected, "1,2,3,4,5", "4200", "2200");
    }
    
    /**
     * Plans two unplaced units on CHASSIS_ID under the given TRKDIR and TRKSSQ, twins them with
     * the earlier-sequenced work instruction first, then runs the calculation for wi1 and for wi2
     * with the same candidate list and checks each against its expected label. Nothing is stored
     * between the two runs, so both work instructions are still PLANNED for each run.
     * inUnit2WqType holds the equipment type of the second unit.
     */
    private void runCarriagePositionCalculatorWithTrkdir(
        String inTrkdir,
        String inTrkssq,
        boolean inWiSequenceAscending,
        String inWi1PositionSlotExpected,
        String inWi2PositionSlotExpected,
        String inPositionSlotLabels,
        String inUnit1EqType,
        String inUnit2WqType) {
        // Twist up the EC parameters for this test...
      updateECParameters(inTrkdir, inTrkssq);
                  
        String carriageEquipmentType = "C60";
        
        //First purge any unit if it already exists...
        startHibernateAtYard1111();
        // UNIT_ID is purged again because inUnit1EqType may differ from the type a reused visit
        // was created with.
        purgeUnitsByEqId(UNIT_ID);
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();
              
        // Create 2 WIs on the same carriage
        WorkInstruction wi1 = planMoveAndPrepareChassis(UNIT_ID, inUnit1EqType, null, CHASSIS_ID, carriageEquipmentType, "TRKV01", false);
        
          LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi1.getWiSequence());
        WorkInstruction wi2 = planMoveAndPrepareChassis(UNIT_2_ID, inUnit2WqType, null, CHASSIS_ID, carriageEquipmentType, "TRKV01", false);
          LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi2.getWiSequence());
        
          // Swap the work instruction sequence values when the WI sequence is not ascending.
          
          if (!inWiSequenceAscending) {
              
              startHibernateAtYard1111();
              wi1 = WorkInstruction.hydrate(wi1.getWiGkey());
              wi2 = WorkInstruction.hydrate(wi2.getWiGkey());
              // Swapping the sequence values makes wi2 the earlier of the pair while wi1 keeps its
              // unit; both are rehydrated first since they were loaded in closed sessions.
              Long tempSequence = wi1.getWiSequence();
              wi1.updateWiSequence(wi2.getWiSequence());
              wi2.updateWiSequence(tempSequence);
              endHibernate();
  
              LOGGER.warn("WI for unit " + UNIT_ID + " updated with sequence: " + wi1.getWiSequence());
              LOGGER.warn("WI for unit " + UNIT_2_ID + " updated with sequence: " + wi2.getWiSequence());
          }
          
        //Twin the WIs...
        startHibernateAtYard1111();
        
          // The earlier-sequenced work instruction is passed to twinUpPlans first, matching the
          // sequence after any swap.
          if (inWiSequenceAscending) { // wi1 is first in plan
            InventoryTestUtils.twinUpPlans(wi1,wi2);
          } else { // wi2 is first in plan
            InventoryTestUtils.twinUpPlans(wi2,wi1);
          }
        endHibernate();
  
        List<Long> fullCandidateWIsList = new ArrayList<Long>();
        fullCandidateWIsList.add(wi1.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

          // In the descending case the candidate list is reversed too, so it is [wi2, wi1] and the
          // candidates follow sequence order.
          if (!inWiSequenceAscending) {
              fullCandidateWIsList = Lists.reverse(fullCandidateWIsList);
          }

          // Null labels fall back to "1,2,3,,", which has two empty trailing entries.
          String positionSlotLabels = inPositionSlotLabels != null ? inPositionSlotLabels : "1,2,3,,";
        // wi1 is always dispatched first and wi2 second; only the expected labels vary with the
        // arguments.
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, positionSlotLabels, wi1.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
  
          assertEquals("Unexpected position slot found", inWi1PositionSlotExpected, positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
  
        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, positionSlotLabels, wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null",positionSlot);
          assertEquals("Unexpected position slot found", inWi2PositionSlotExpected, positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot + " as expected.");
    }

	  /**
	   * Uses the bombcart type "40CB", so setupPositionTestData creates no chassis and ignores the
	   * label argument; the expected "a" and "c" are entries of the "a,b,c,," labels set on "40CB"
	   * in setUp. inExpectCabFirst selects "a" when true and "c" when false.
	   */
	  private void doOne20FooterPositionOnEmptyChassisWithTrkssq(String inTrkssq, boolean inExpectCabFirst)
	      throws Exception
	  {
	      String carriageEquipmentType = "40CB";
	      String unitEquipmentType = "2200";

	      startHibernateAtYard1111();
	      // Only TRKSSQ is set here; TRKDIR keeps the "0" from setUp.
	      ArgoTestUtil.setTRKSSQEcParameter(inTrkssq);
	      endHibernate();

	      // wiGkey is captured inside the try so the key is still available after the finally
	      // block closes the session.
	      Long wiGkey = null;
	      try
	      {
	          startHibernateAtYard1111();

	          WorkInstruction wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID, carriageEquipmentType, "TRKV01", false);
	          wiGkey = wi.getWiGkey();

	      }
	      finally
	      {
	          endHibernate();
	      }

	      // singletonList gives an immutable one-element candidate list holding only the
	      // dispatched work instruction.
	      List<Long> fullCandidateWIsList = Collections.singletonList(wiGkey);
	      String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType, "ValueNotUsed", wiGkey, fullCandidateWIsList, false);
	      String expectedSlot = inExpectCabFirst ? "a": "c";
	      assertEquals("unexpected slot", expectedSlot, positionSlot);
	  }
	


    // --------------------- HELPER methods ----------------

    private WorkInstruction planMoveAndPrepareChassis(String inUnitId, String inUnitEqType, String inPositionSlot, String inChassisId, String inCarriageEqType, String inTruckId, boolean inPlaceUnitOnChassis) {
        // Creates, within one session, the truck visit named inTruckId, the chassis when
        // inChassisId is given, the unit visit, an active YARD work queue tied to a point of work
        // and a shift, and a YardMove work instruction. With inPlaceUnitOnChassis the instruction
        // starts as CARRY_UNDERWAY and the unit is attached at inPositionSlot; otherwise it is
        // PLANNED and inPositionSlot is ignored.
        WorkInstruction wi = null;

        try {
              startHibernateAtYard1111();

            CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), inTruckId);

            // If an inChassisID is provided, see if it exists or create it
            Chassis testChassis = null;
            // The bombcart tests pass a null inChassisId and a false placement flag, so no chassis
            // is created and none is attached.
            if (inChassisId != null)
            {
                testChassis = Chassis.findOrCreateChassis(inChassisId, inCarriageEqType, DataSourceEnum.TESTING);
            }

            //Find or create the unit facility visit...
              UnitFacilityVisit ufv = getUfvById(inUnitId, inUnitEqType);

              // The work queue is looked up by the name "TEST" and type YARD, so every call shares
              // one queue and re-applies the same shift, activation and point of work before
              // saving it.
              WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
            //Add Pow and shift params to the wq
            PointOfWork pointOfWork = PointOfWork.findPointOfWorkByName(POW_NAME, ContextHelper.getThreadYard());
            // The point of work named POW_NAME is created only when the yard has none, so repeated
            // calls reuse the first one.
            if (pointOfWork == null) {
                pointOfWork = createPointOfWork(POW_NAME, ContextHelper.getThreadYard());
            }

            // The shift starts now and lasts eight hours, which TimeUnit converts to 28,800,000
            // milliseconds.
            WorkShift shift = InventoryTestUtils.findOrCreateWorkShift(SHIFT_NAME, pointOfWork, ArgoUtils.timeNow(), java.util.concurrent.TimeUnit.HOURS.toMillis(8));
              wq.updateWqFirstRelatedShift(shift);
              wq.setActive(Boolean.TRUE);
              wq.updateWqPow(pointOfWork);
              HibernateApi.getInstance().saveOrUpdate(wq);
            
              // The work instruction is created on the unit's yard visit for the thread's yard,
              // with the stage chosen by the placement flag.
              wi = InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), wq, WiMoveKindEnum.YardMove, inPlaceUnitOnChassis ? WiMoveStageEnum.CARRY_UNDERWAY : WiMoveStageEnum.PLANNED);
              
              assertNotNull("WorkInstruction for unit on carriage is null", wi);
              
              // Attach the chassis as the unit's carriage if flag on...
            if (inPlaceUnitOnChassis)
              {
                // inPositionSlot may be null here, as in
                // test20FooterOnChassisOccupiedByA20MoveStagePlannedWithLocPositionOnTruck, which
                // later gives the unit a truck position instead.
                ufv.getUfvUnit().attachCarriage(testChassis, inPositionSlot);
              }

              endHibernate();
        } catch (BizViolation bv) {
            failOnException("Exception setting up test data",bv);
        }

        return wi;
    }

    /**
     * Returns the label of the next slot for inDispatchWIGkey among inCandidateWIs on the truck
     * named CHE_NAME, or null when inExpectNullPositionSlot is true; every caller here passes
     * false. The carriage and its labels are set up in a fresh session before the facade is
     * called.
     */
    @Nullable
    private String runPositionCalculationScenario(String inCarriageEquipmentId,String inCarriageEquipmentType, String inPositionSlotLabels, Long inDispatchWIGkey, List<Long> inCandidateWIs, boolean inExpectNullPositionSlot) {

        startHibernateAtYard1111();
        UserContext userContext = ContextHelper.getThreadUserContext();
        assertNotNull(userContext);
        Map<String, Object> testDataProperties = null;
        boolean exceptionOccurred = false;

        try {
            // The truck is always CHE_NAME; the truck ids given to planMoveAndPrepareChassis only
            // name truck visits.
            testDataProperties = setupPositionTestData(CHE_NAME,inCarriageEquipmentId,inCarriageEquipmentType,inPositionSlotLabels);

        } catch (BizViolation inBizViolation) {
            exceptionOccurred = true;
            failOnException("Exception running scenario",inBizViolation);
        } catch (AssertionFailure inAssertionFailure) {
            exceptionOccurred = true;
            failOnException("Exception running scenario",inAssertionFailure);
        } finally {
            // The session is rolled back only when setup threw; on success it stays open for the
            // equipment-type lookup below and closes at endHibernate.
            if (exceptionOccurred) {
                endTransactionAndSession(false);
            }
        }

          Long truckGkey = (Long)testDataProperties.get(PROPERTY_CHE_GKEY);
          Long carriageTypeGkey = (Long)testDataProperties.get(PROPERTY_EQUIP_TYPE_GKEY);

          // Find the equipment type of the carriage
          EquipType carriageEquipType = null;
          // A stored type key means a chassis was attached; its absence means the "40CB" branch
          // ran, so the bombcart type is looked up through the equipmentFinder bean instead.
          if (carriageTypeGkey != null)
          {
              carriageEquipType = EquipType.hydrate(carriageTypeGkey);
          }
          else
          {
              IEquipmentFinder equipmentFinder = (IEquipmentFinder)Roastery.getBean( "equipmentFinder" );
              carriageEquipType = equipmentFinder.findEquipmentTypeForBombcart();
          }

          assertNotNull("Carriage EquipmentType could not be determined. Cannot continue with test.", carriageEquipType);

        endHibernate();

        // The facade call runs after endHibernate, outside the session this helper opened, with
        // the user context taken while it was open.
        IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade)PortalApplicationContext.getBean("inventoryBizFacade");
          // The facade returns a position index rather than a label, and each call gets a fresh
          // message collector.
          Integer positionIndex = inventoryBizFacade.getNextPositionSlotOnCarriage(userContext, MessageCollectorFactory.createMessageCollector(), truckGkey, inDispatchWIGkey, inCandidateWIs);

        if (!inExpectNullPositionSlot) {
            // This is a Java assert, evaluated only when the JVM runs with assertions enabled.
            assert (positionIndex != null);

              // The index is turned into a slot label using carriageEquipType, whose labels were
              // set during the setup step above.
              String positionSlot = InventoryControlUtils.getPositionSlotStringFromPositionIndex(positionIndex, carriageEquipType);

            return positionSlot;
        } else {
            assert(positionIndex == null);
            return null;
        }
    }

    /**
     * Finds or creates the CHE named inCheId in the thread yard, attaches a carriage to it and
     * returns the CHE key plus, for a chassis, the chassis and equipment type keys. Any type other
     * than "40CB", compared ignoring case, gets a real chassis; "40CB" only sets a placeholder
     * chassis id with HAS_A_TRAILER and adds no type key, which makes the caller use the bombcart
     * type.
     */
    private static Map<String, Object> setupPositionTestData(String inCheId, String inChassisId, String inChassisEquipmentType, String inPositionSlotLabels) throws BizViolation {

      Map<String, Object> testDataProperties = new HashMap<String, Object>();

      Equipment testCarriage = null;

      // Create a Che and a Chassis
      Che truck = Che.findOrCreateChe(inCheId, ContextHelper.getThreadYard(), true);

        testDataProperties.put(PROPERTY_CHE_GKEY, truck.getCheGkey());

        if (!"40CB".equalsIgnoreCase(inChassisEquipmentType)) {
          testCarriage = Chassis.findOrCreateChassis(inChassisId, inChassisEquipmentType, DataSourceEnum.TESTING);

          if (inPositionSlotLabels != null) {
            // Labels are stored on the equipment type, not the chassis, so they apply to every
            // chassis of that type and remain on it until overwritten.
            testCarriage.getEqEquipType().updateChsSlotLabel(inPositionSlotLabels);
          } else {

              // Null labels keep the type's existing ones, such as "U,V,W,X,Y" on "40CT"; only a
              // type with none gets "1,2,3,4,5".
              if (testCarriage.getEqEquipType().getEqtypSlotLabels() == null) {
                testCarriage.getEqEquipType().updateChsSlotLabel("1,2,3,4,5");
            }
          }

          truck.setCheAttachedChassisId(testCarriage.getEqIdFull());
            // HAS_SPECIFIC_TRAILER goes with the attached chassis id; the bombcart branch uses
            // HAS_A_TRAILER instead.
            truck.setHasTrailer(new Long(HasTrailer.HAS_SPECIFIC_TRAILER.toSerialValue()));

            testDataProperties.put(PROPERTY_CHASSIS_EQUIP_GKEY, testCarriage.getEqGkey());
            testDataProperties.put(PROPERTY_EQUIP_TYPE_GKEY, testCarriage.getEqEquipType().getEqtypGkey());
        } else {
          truck.setCheAttachedChassisId("abc1234");
            truck.setHasTrailer(new Long(HasTrailer.HAS_A_TRAILER.toSerialValue()));
        }

        return testDataProperties;
    }

    /**
     * Reuses an existing unit visit found by exact id digits, and then inEquipType is not applied;
     * only when none exists is a container of inEquipType created with a visit in transit state
     * S40_YARD. Tests therefore purge a unit id before planning it with another type.
     */
    private static UnitFacilityVisit getUfvById(String inUnitId, String inEquipType) throws BizViolation {
    	
    	UnitFinder unitFinder = (UnitFinder) Roastery.getBean( "unitFinder" );
        SearchResults results = unitFinder.findUfvByExactDigits( inUnitId, false, false);

        Serializable ufvGkey = results.getFoundPrimaryKey();

		if (ufvGkey != null) {
			return UnitFacilityVisit.hydrate(ufvGkey);
		}
    	
        Container existingContainer = Container.findOrCreateContainer(inUnitId, inEquipType, DataSourceEnum.TESTING);
       
        return InventoryTestUtils.makeUfv(existingContainer, UfvTransitStateEnum.S40_YARD);
    }

    /**
     * Builds and saves a point of work for inYard under inPoolName, with its key taken from
     * getPowPkey for that yard.
     */
    private static PointOfWork createPointOfWork(String inPoolName, Yard inYard) {
        PointOfWork pointOfWork = new PointOfWork();
        pointOfWork.setPointofworkYard(inYard);
        pointOfWork.setPointofworkPkey(getPowPkey(inYard.getYrdGkey()));
        pointOfWork.setPointofworkName(inPoolName);
        HibernateApi.getInstance().save(pointOfWork);
       
        return pointOfWork;
    }

    /**
     * Deletes every CHE whose short name and yard key both match; a name with no match deletes
     * nothing. setUp uses it so each run starts without a CHE named CHE_NAME left from earlier
     * runs.
     */
    public static void purgeCheByName(String inCheName, Long inYardGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("Che")
                .addDqPredicate(PredicateFactory.eq(ArgoField.CHE_SHORT_NAME, inCheName))
                .addDqPredicate(PredicateFactory.eq(ArgoField.CHE_YARD, inYardGkey));

        List cheList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (!cheList.isEmpty()) {
            Iterator it = cheList.iterator();
            while (it.hasNext()) {
                Che che = (Che)it.next();
                HibernateApi.getInstance().delete(che);
            }
        }
    }

	/**
	 * Generates the point-of-work key through XpsPkeyGenerator, scoped to the given yard key
	 * through the POINTOFWORK_YARD field.
	 */
	private static Long getPowPkey(Long inYrdGkey)
	{
		return XpsPkeyGenerator.generate(10, "PointOfWork", ArgoField.POINTOFWORK_PKEY, ArgoField.POINTOFWORK_YARD, inYrdGkey);
	}

    /**
     * Sets the "40CB" labels to "a,b,c,,"; the bombcart tests and
     * doOne20FooterPositionOnEmptyChassisWithTrkssq expect "a", "b" or "c" from these.
     */
    private static void findOrCreateTestBombcart() {

        EquipType bombcartEquipmentType = EquipType.findOrCreateEquipType("40CB");
        bombcartEquipmentType.updateChsSlotLabel("a,b,c,,");
        HibernateApi.getInstance().update(bombcartEquipmentType);
    }

    /**
     * Sets the "40CT" labels to "U,V,W,X,Y"; the cassette test passes null labels so these stay in
     * place and its unit is expected at "U".
     */
    private static void findOrCreateTestCasette() {

        EquipType cassetteEquipmentType = EquipType.findOrCreateEquipType("40CT");
        cassetteEquipmentType.updateChsSlotLabel("U,V,W,X,Y");
        HibernateApi.getInstance().update(cassetteEquipmentType);
    }
		
		/**
		 * Writes TRKDIR and TRKSSQ in a session of its own, so it is called between the other
		 * helpers' sessions, as setUp and runCarriagePositionCalculatorWithTrkdir do.
		 */
		private void updateECParameters(String inTrkdir, String inTrkssq) {
			startHibernateAtYard1111();
		  ArgoTestUtil.setTRKDIREcParameter(inTrkdir);
		  ArgoTestUtil.setTRKSSQEcParameter(inTrkssq);
			endHibernate();
		}

	// ------------------------- MEMBERS ---------------------------
	private static final Logger LOGGER = LogManager.getLogger(
			UnitCarriagePositionCalculatorSaTestSuite.class);
  
  private static final String WQ_NAME = "TEST";
  private static final String POW_NAME = "TPOW";
  private static final String SHIFT_NAME = "DEFAULT";
  /**
   * UNIT_ID is the unit dispatched in most tests and the only one setUp purges; UNIT_2_ID and
   * UNIT_3_ID are purged by the tests that use them.
   */
  private static final String UNIT_ID = "TEST11000110";
  private static final String UNIT_2_ID = "TEST2200010";
  private static final String UNIT_3_ID = "TEST3300010";
  private static final String UNIT_4_ID = "TEST4400010";
  private static final String UNIT_5_ID = "TEST5500010";
  private static final String UNIT_6_ID = "TEST6600010";
  private static final String CHASSIS_ID = "CHSJ11000010"; // fits 20 and 40
  private static final String CHASSIS_ID_2 = "CHSJ11000020"; // fits 20 and 40
  /**
   * The "40CT" equipment for this id is created on demand by setupPositionTestData.
   */
  private static final String CASSETTE_ID = "CASJ11000010";
  /**
   * Name of the CHE every calculation uses and that setUp purges; some tests also use it as the
   * truck visit id.
   */
  private static final String CHE_NAME = "TRK01";
  
  /**
   * Keys of the map returned by setupPositionTestData and read by runPositionCalculationScenario.
   */
  private static final String PROPERTY_CHE_GKEY = "PROPERTY_CHE_GKEY";
  private static final String PROPERTY_DISPATCH_WI_GKEY = "PROPERTY_DISPATCH_WI_GKEY";
  private static final String PROPERTY_CHASSIS_EQUIP_GKEY = "PROPERTY_CHASSIS_EQUIP_GKEY";
  private static final String PROPERTY_EQUIP_TYPE_GKEY = "PROPERTY_EQUIP_TYPE_GKEY";

  private static final boolean EXPECT_CAB_FIRST = true;
  private static final boolean EXPECT_TAIL_FIRST = false;

}
