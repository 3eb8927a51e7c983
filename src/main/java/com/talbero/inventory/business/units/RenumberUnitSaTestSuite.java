/*
 * Tests of unit renumbering. Most tests call the inventory manager's renumberUnitEquipment
 * directly, while two run the invRenumber service through CrudDelegate. Each test first purges
 * units for the equipment ids it uses, builds units and containers with helpers from
 * AbstractInventoryTestCase, renumbers a unit equipment, and then checks the bad number, equipment
 * state, damage, flags, impediments, events or chargeable unit events. Sessions are opened and
 * closed either with startHibernateAtYard1111/endHibernate pairs or with CarinaPersistenceCallback
 * transactions. Later checks usually run in a fresh session, so entities are reloaded by id.
 * Several tests switch the shared _hibernateApi obsoletable-delete setting and set it again when
 * they finish.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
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
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.Flag;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

/**
 *  This test suite tests the RenumberUnit SAs.
 *
 */
public class RenumberUnitSaTestSuite extends AbstractInventoryTestCase
{

	public RenumberUnitSaTestSuite(final String inS)
	{
	super(inS);
	}

	/**
	 * Builds the suite from the public test methods of this class, as a JUnit 3 TestSuite does
	 * when given a class.
	 */
	public static Test suite()
	{
		return new TestSuite(RenumberUnitSaTestSuite.class);
	}

	/**
	 * @see junit.framework.TestCase
	 */
	protected void setUp() throws Exception
	{
		super.setUp();
		// Framework logging is set to WARN after the base set-up runs, and tearDown sets it to
		// ERROR once the base tear-down is done.
		LogUtils.setFrameworkLogLevel(Level.WARN);
	}

	/**
	 * @see junit.framework.TestCase
	 */
	protected void tearDown() throws Exception
	{
		super.tearDown();
		LogUtils.setFrameworkLogLevel(Level.ERROR);
	}

    /**
     * Renumbers the single unit of a container to an id that has no unit record. The test makes no
     * assertions, so it passes whenever no BizViolation is thrown.
     */
    public void testRenumberCase1()
    {
		final String startCtrId = "GYTU8876664"; //unit record exist, withv an active UE
		final String nonExistCtrId = "GYTU8886664";  //unit record does not exists
		final String trkId = "HJ78F";
		final String vesId = "Y89G";

	    startHibernateAtYard1111();
	    //clean up
	    purgeUnitsByEqId(startCtrId);
	    // Both ids are purged, and then the session is closed and reopened, so the test data is
	    // built in a session separate from the cleanup.
	    purgeUnitsByEqId(nonExistCtrId);
	    endHibernate();
	    startHibernateAtYard1111();

	    Yard yard = ContextHelper.getThreadYard();
	    Facility facility = yard.getYrdFacility();
	    // The truck and vessel visits at the yard's facility are handed to createYardUnit together
	    // with the slot Y54.1.
	    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId);
  	    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesId);


	    try
	    {
		    Container ctr = findOrCreateTestContainer(startCtrId, "4200");

			Unit originalUnit = createYardUnit(ctr, yard, "Y54.1", truckVisit, vesselVisit);
			// getCurrentlyAttachedUe returns the unit equipment that links this unit to ctr, and
			// that link is what gets renumbered.
			UnitEquipment ue = originalUnit.getCurrentlyAttachedUe(ctr);



		    getMngr().renumberUnitEquipment(ue, nonExistCtrId);

	    }
		catch (BizViolation bv)
	    {
	       // failOnException turns the BizViolation into a test failure that carries the given
	       // message.
	       failOnException("", bv);
	    }
	    endHibernate();

    }

    /**
     * Covers one container with two units, a retired one and a live one on the truck, and checks
     * that only the live unit's equipment moves to the new number.
     */
    public void testRenumberCase2()
    {
		final String startCtrId = "GYTU8776664";    //2 units - 1 in, 1 out. unit and ue record for both units exist
		final String nonExistCtrId = "GYTU8786664";  //unit record does not exist, same in this case.
		final String trkId = "IU78F";
		final String vesId = "NJ8G";

	    startHibernateAtYard1111();
	    //clean up
	    purgeUnitsByEqId(startCtrId);
	    purgeUnitsByEqId(nonExistCtrId);
	    endHibernate();
	    startHibernateAtYard1111();

	    Yard yard = ContextHelper.getThreadYard();
	    Facility facility = yard.getYrdFacility();
	    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId);
  	    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesId);


	    try
	    {
		    Container ctr = findOrCreateTestContainer(startCtrId, "4200");

			//first unit.
			Unit firstUnit = createYardUnit(ctr, yard, "Y54.1", truckVisit, vesselVisit);
			// The first unit is retired before the second is made, so ctr's active user is the
			// unit built next. The final assertions show that the retired unit still points at
			// ctr's state.
			firstUnit.makeRetired();

			//now 2nd unit on the truck,  Use mngr method to create the unit.
			UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, facility, truckVisit, vesselVisit, ctr, null, null, null);
			ufv.makeActive();
			Unit secondUnit = ufv.getUfvUnit();

			//the renumberUnitEquipment.
			UnitEquipment ue = secondUnit.getCurrentlyAttachedUe(ctr);
		    getMngr().renumberUnitEquipment(ue, nonExistCtrId);

		    //verify
		    assertEquals(startCtrId, ue.getUeBadNbr());
		    Container newCtr = Container.findContainer(nonExistCtrId);
			assertEquals(newCtr, ue.getUeEquipment());
			EquipmentState es = EquipmentState.findEquipmentState(newCtr, ContextHelper.getThreadOperator());
			assertEquals(es, ue.getUeEquipmentState());

			//check the first unit.
			EquipmentState startCtrEs = EquipmentState.findEquipmentState(ctr, ContextHelper.getThreadOperator());
		    assertEquals(startCtrEs, firstUnit.getUnitPrimaryUe().getUeEquipmentState());
		    assertEquals(LocTypeEnum.YARD, startCtrEs.getEqsLastPosLocType());

	    }
		catch (BizViolation bv)
	    {
	       failOnException("", bv);
	    }
	    endHibernate();
    }

	/**
	 * Renumbering to an id that another yard unit already holds is expected to raise a
	 * BizViolation with the RENUMBER_EQ_IN_USE key.
	 */
	public void testRenumberWithNewEqInActiveUse() {
		final String oldCtrId = "RNMU2234001";
		final String newCtrId = "RNMU3234001";
        // The purge runs in a transaction of its own through a CarinaPersistenceCallback, instead
        // of the startHibernate/endHibernate pairs used in other tests here.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Clean up for matching cases.
                purgeUnitsByEqId(oldCtrId);
                purgeUnitsByEqId(newCtrId);
            }
        });
        startHibernateAtYard1111();
        try {
            //create a unit belongs to newPk
            makeUfv(newCtrId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("makeUfv failed!", inBizViolation);
        }
        //create a unit belongs to oldPk
        UnitFacilityVisit ufv = null;
        try {
            ufv = makeUfv(oldCtrId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("makeUfv failed!", inBizViolation);
        }
        try {
            // The catch calls assertException, which checks that the violation carries the in-use
            // property key.
            getMngr().renumberUnitEquipment(ufv.getUfvUnit().getUnitPrimaryUe(), newCtrId);
        } catch (BizViolation inBizViolation) {
            //expected? newPk is already in use.
            assertException(inBizViolation, InventoryPropertyKeys.RENUMBER_EQ_IN_USE);
        }
        endHibernate();
    }

	/**
	 * Renumbers to a container record that already exists but has no unit. Afterwards the UE's
	 * state must point at that container and its damage must be kept.
	 */
	public void testRenumberSingleUseWithExistingNewEq() {
		final String startCtrId = "RNMU5234001";    //1 units - 0 in, 1 out. unit and ue record for both units exist
		final String existCtrId = "RNMU6234001";  //new number already exists as a unit record
		final String trkId = "PO78F";
		final String vesId = "FE3G";

	    //clean up then create
	    startHibernateAtYard1111();
	    purgeUnitsByEqId(startCtrId);
	    purgeUnitsByEqId(existCtrId);
	    endHibernate();
	    startHibernateAtYard1111();

	    Yard yard = ContextHelper.getThreadYard();
	    Facility facility = yard.getYrdFacility();
	    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId);
  	    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesId);


	    try
	    {
		    Container startCtr = findOrCreateTestContainer(startCtrId, "4200");
		    // The target container is created before renumbering, so the renumber has to reuse it
		    // rather than make a new one.
		    Container existingCtr = findOrCreateTestContainer(existCtrId, "4200");

			//first unit.
			Unit originalUnit = createYardUnit(startCtr, yard, "Y54.1", truckVisit, vesselVisit);
			UnitEquipment ue = originalUnit.getCurrentlyAttachedUe(startCtr);

			//Add a demage to this unit's original UE
			EquipDamageType dmgTyp = EquipDamageType.findOrCreateEquipDamageType("CRACK", "CRACK", EquipClassEnum.CONTAINER);
			EqComponent component = EqComponent.findOrCreateEqComponent("METAL", "METAL", EquipClassEnum.CONTAINER);
			// A MAJOR damage item is recorded with the current time. The severity check that
			// follows confirms the damage is in place before renumbering.
			ue.addDamageItem(dmgTyp, component, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow(), null);
			EquipmentState es = ue.getUeEquipmentState();
			assertEquals(EqDamageSeverityEnum.MAJOR, ue.getUeDamageSeverity());
			//essentially set the damge to eqs directly too.  the original ue shuld point to the existing container

			//perform the renumberUnitEquipment.
		    getMngr().renumberUnitEquipment(ue, existCtrId);

		    //verify
		    es = ue.getUeEquipmentState();
		    assertEquals(existingCtr, es.getEqsEquipment());	//the old UE now point to the exisiting container
		    assertEquals(EqDamageSeverityEnum.MAJOR, ue.getUeDamageSeverity());


	    }
		catch (BizViolation bv)
	    {
	       failOnException("", bv);
	    }
	    endHibernate();
	}

    /**
     * Checks that renumbering to an id that differs only in its last character changes the check
     * digit of the same container, and that a UNIT_CHECKDIGIT event is recorded.
     */
    public void testRenumberCheckDigit()
    {

		final String ctrId = "RNMU123400";    //1 units.  records in CTR table alreday exist.
		final String oldChkDigit = "1";
		final String newChkDigit = "2";


        sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				// The set-up clears any unit on the target id. If a container is found under the
				// ten-character prefix, its full id is rewritten to RNMU1234001, so its check
				// digit starts as 1.
				final String newEqIdFull = "RNMU1234002";
				purgeUnitsByEqId(newEqIdFull);

				final String oldEqIdFull = "RNMU1234001";
				Container ctr = Container.findContainer(ctrId);
				if (ctr != null)
				{
					ctr.setEquipmentIdFields(oldEqIdFull);
				}

			}
		});

	    startHibernateAtYard1111();

	    try
		{
			//first unit.
			UnitFacilityVisit ufv = makeUfv("RNMU1234001", UfvTransitStateEnum.S10_ADVISED);

			// The container is looked up by the prefix without its check digit. The same object
			// must report 1 before the call and 2 after renumbering to RNMU1234002.
			Container ctr = Container.findContainer(ctrId);
			assertEquals("1", ctr.getEqIdCheckDigit());

			//perform the renumberUnitEquipment.
		    getMngr().renumberUnitEquipment(ufv.getUfvUnit().getUnitPrimaryUe(), "RNMU1234002");
		    assertEquals("2", ctr.getEqIdCheckDigit());

			//verify the event
			ServicesManager srvcMgr = (ServicesManager)Roastery.getBean("servicesManager");
			IEventType checkDigitEvent = EventEnum.UNIT_CHECKDIGIT;
			assertTrue("Check digit changed event not recorded!", srvcMgr.hasEventTypeBeenRecorded(checkDigitEvent, ufv.getUfvUnit()));

		}
	     catch (BizViolation bv)
	    {
		    failOnException("makeUfv failed!", bv);
	    }
	    endHibernate();


    }

    /**
     * Renumbers a chassis that is attached as the unit's carriage, rather than the unit's primary
     * container.
     */
    public void testRenumberCarriageUe()
    {
      // The ids come from ArgoTestUtil.getUniqueId with fixed prefixes, and only the container id
      // is purged before use.
      String
            ctrId = ArgoTestUtil.getUniqueId("RNMU"),
            chsId = ArgoTestUtil.getUniqueId("RCOU"),
            newChsId = ArgoTestUtil.getUniqueId("RCTU");
        final String trkId = "PO48F";
		final String vesId = "FE9G";

	    startHibernateAtYard1111();
	    //clean up
	    purgeUnitsByEqId(ctrId);
	    endHibernate();
	    startHibernateAtYard1111();

	    Yard yard = ContextHelper.getThreadYard();
	    Facility facility = yard.getYrdFacility();
	    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId);
  	    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesId);


	    try
	    {
		    Container ctr = findOrCreateTestContainer(ctrId, "4200");

			Unit originalUnit = createYardUnit(ctr, yard, "Y54.1", truckVisit, vesselVisit);

			Chassis chs = findOrCreateTestChs(chsId);

			// attachCarriage returns the carriage UE, which is the one renumbered below.
			UnitEquipment ue = originalUnit.attachCarriage(chs);

		    getMngr().renumberUnitEquipment(ue, newChsId);

		    // Success means the unit's carriage UE now holds equipment with the new chassis id,
		    // and the UE keeps the old chassis id as its bad number.
		    assertEquals(newChsId, originalUnit.getUnitCarriageUe().getUeEquipment().getEqIdFull());
		    assertEquals(chsId, ue.getUeBadNbr());

	    }
		catch (BizViolation bv)
	    {
	       failOnException("", bv);
	    }
	    endHibernate();
    }

    /**
     * Renumber unit with both equipment on the yard and both advised
     */
    public void testRenumberBothAdvised()
    {
		// Two advised units are set up, one on the bad id and one on the good id. Renumbering the
		// bad unit onto the good id must remove the bad equipment and pass its flag to the good
		// unit.
		final String badCtrId = "GSTU8534871";
		final String gudCtrId = "GSTU8354871";
		String vslId = "KOY792";
		String lineId = "APL";
		String permId = "DODO";

	    startHibernateAtYard1111();
	    //clean up
	    purgeUnitsByEqId(badCtrId);
	    purgeUnitsByEqId(gudCtrId);
	    endHibernate();
	    startHibernateAtYard1111();

	    try
	    {
		    //create a vessel
		    CarrierVisit vesselVisit = createTestVesselVisit(vslId, lineId);
			// The vessel's visit details are needed only as an argument to applyPermission below.
			VisitDetails vvd = (VisitDetails) vesselVisit.getCvCvd();

		    Container badCtr = findOrCreateTestContainer(badCtrId, "4200");
		    findOrCreateTestContainer(gudCtrId, "4200");
			UnitFacilityVisit badUfv = makeUfv(badCtrId, UfvTransitStateEnum.S10_ADVISED);
			makeUfv(gudCtrId, UfvTransitStateEnum.S10_ADVISED);
			Unit badUnit = badUfv.getUfvUnit();

			UnitEquipment badUe = badUnit.getCurrentlyAttachedUe(badCtr);

			//Add a demage to this unit's original UE
			EquipDamageType dmgTyp = EquipDamageType.findOrCreateEquipDamageType("CRACK", "CRACK", EquipClassEnum.CONTAINER);
			EqComponent component = EqComponent.findOrCreateEqComponent("METAL", "METAL", EquipClassEnum.CONTAINER);
			badUe.addDamageItem(dmgTyp, component, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow(), null);
			badUe.getUeEquipmentState();
			// The bad UE gets MAJOR damage before renumbering, in the same way as the single-use
			// test.
			assertEquals(EqDamageSeverityEnum.MAJOR, badUe.getUeDamageSeverity());

			//create a permission to the unit.
		    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		    // The flag type is created as a permission on units and applied to the bad unit, which
		    // gives the later check one flag to look for on the good unit.
		    FlagType.findOrCreateFlagType(permId, permId, FlagPurposeEnum.PERMISSION, false, LogicalEntityEnum.UNIT);
		    sm.applyPermission(permId, badUnit, vvd, null, "TEST");
	    }
	    catch (BizViolation bv)
	    {
		    failOnException("failed in set-up", bv);
	    }
	    endHibernate();

        // renumber the bad unit to the good number with obsoletable delete disabled
        sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				// The bad unit is reloaded by id because the set-up session has ended.
				Unit badUnit = reloadUnitById(badCtrId);
		        // The current obsoletable-delete setting is saved, turned off for the renumber
		        // call, and restored to the saved value once the call returns.
		        boolean oldValue = _hibernateApi.getObsoletableDeleteEnabled();

				_hibernateApi.setObsoletableDeleteEnabled(false);

			    try
			    {
			        getMngr().renumberUnitEquipment(badUnit.getUnitPrimaryUe(), gudCtrId);
			    }
			    catch (BizViolation bv)
		    {
				failOnException("", bv);
			}

				_hibernateApi.setObsoletableDeleteEnabled(oldValue);
			}
		});

	    // Now bad unit should be gone and gud unit should own bad unit's equipment state
	    startHibernateAtYard1111();
	    // In a new session the bad equipment must no longer be found, the good unit must exist,
	    // and its primary UE's state must point at the good container.
	    assertNull(Equipment.findEquipment(badCtrId));
	    Unit gudUnit = reloadUnitById(gudCtrId);
	    assertNotNull(gudUnit);
	    Container gudCtr = Container.findContainer(gudCtrId);
	    EquipmentState gudEs = gudUnit.getUnitPrimaryUe().getUeEquipmentState();
	    assertEquals("unit was not renumbered", gudCtr, gudEs.getEqsEquipment());

	    //check that the flag has been moved to gudUnit
	    Collection flags = FlagType.findActiveFlagsOnEntity(gudUnit);
	    // Exactly one active flag is expected on the good unit, and it must be of the permission
	    // type that was applied to the bad unit before renumbering.
	    assertEquals("expected one flag", 1, flags.size());
	    Flag flag = (Flag) flags.iterator().next();
	    assertEquals("wrong flag type", permId, flag.getFlagFlagType().getFlgtypId());
	    endHibernate();
    }

	/**
	 * Renumbering a container onto a chassis number that another yard unit carries is expected to
	 * fail with RENUMBER_EQ_IN_USE.
	 */
	public void testRenumberWhereNewEqIsAttachedToAnotherUnit(){
        final String oldCtrId = "AMFU3017654";
        final String ctrId1 = "APMU2725057";
        final String chsNbr = "AMF01";
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Clean up for matching cases.
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(oldCtrId);
                purgeUnitsByEqId(chsNbr);
            }
        });
        startHibernateAtYard1111();
        Unit unit = null;
        UnitFacilityVisit ufv = null;
        try {
            //create a unit belongs to newPk
            ufv = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
            unit = ufv.getUfvUnit();
            Chassis chs = findOrCreateTestChs(chsNbr);
            // The chassis becomes the first unit's carriage, so its number is in use when the
            // second unit's container is renumbered to it.
            unit.attachCarriage(chs);
        } catch (BizViolation inBizViolation) {
            failOnException("makeUfv failed!", inBizViolation);
        }
        //create a unit belongs to oldPk
        ufv = null;
        try {
            ufv = makeUfv(oldCtrId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("makeUfv failed!", inBizViolation);

        }
        try {
            getMngr().renumberUnitEquipment(ufv.getUfvUnit().getUnitPrimaryUe(), chsNbr);
        } catch (BizViolation inBizViolation) {
            //expected? newPk is already in use.
            assertException(inBizViolation, InventoryPropertyKeys.RENUMBER_EQ_IN_USE);
        }
        endHibernate();
    }

	/**
	 * Runs the invRenumber service to renumber a unit on a ten-character id onto an
	 * eleven-character id whose unit holds a granted permission. Afterwards the preadvised unit on
	 * that id must still carry the permission's reference and note.
	 */
	public void testMergeMeaselyUnits()
	{

		String eventTypeId = "TRNUM";
		String permissionTypeId = "PRM_RNUM";

		String ctrId = "MATU1100155";
		String badCtrId = "MATU110155";
		String referenceId = "permission granted";
		String note = "By Test";
		try
		{

			sessionForYard1111().invoke(new CarinaPersistenceCallback()
			{
				protected void doInTransaction()
				{
					//Clean up for matching cases.
					purgeUnitsByEqId(ctrId);
					purgeUnitsByEqId(badCtrId);
				}
			});

			ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

			startHibernateAtYard1111();
			// The service rule links the TRNUM event type to the PRM_RNUM permission, so recording
			// that event on a unit should leave the permission as an impediment. The rule is built
			// and its session closed before the rest of the test runs.
			setUpServiceRule(eventTypeId, permissionTypeId);
			endHibernate();

			startHibernateAtYard1111();

			EventType eventType = EventType.findEventType(eventTypeId);
			FlagType permissionType = FlagType.findFlagType(permissionTypeId);

			Unit unit = null;

			Container ctr = null;
			try{
				 // The good container is created with a null type argument, while the bad one
				 // below gets 4200. After the service runs, the test asserts that the good
				 // container's type is not unknown.
				 ctr = findOrCreateTestContainer(ctrId, null);
			}
			catch (BizViolation bv)
			{
			failOnException("findOrCreateTestContainer() failed!", bv);

			}

			try
			{
				// Both units are incoming road units on the complex's generic truck visit.
				unit = findOrCreateIncomingRoadUnit(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), ctr);
			}
			catch (BizViolation bv)
			{
			failOnException("makeUfv() failed!", bv);

			}

			// fire an event that triggers the permission
			try
			{
				sm.recordEvent(eventType, "TEST EVENT", new Double(1000), ServiceQuantityUnitEnum.KILOS, unit);

			}
			catch (BizViolation bv)
			{
			failOnException("recordEvent() failed!", bv);

			}


			// verify that there are impediments to the operation
			IImpediment impediment = getImpediment(permissionType, unit);
			assertTrue("Permission <" + permissionTypeId + "> should have been there!", impediment != null);

			// grant permission to the move operation
			grantPermission(permissionTypeId, unit, referenceId, note);


				Unit unit1 = null;

				Container ctr1 = null;
				try{
					 ctr1 = findOrCreateTestContainer(badCtrId, "4200");
				}
				catch (BizViolation bv)
				{
				failOnException("findOrCreateTestContainer() failed!", bv);

				}

				try
				{
					unit1 = findOrCreateIncomingRoadUnit(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), ctr1);
				}
				catch (BizViolation bv)
				{
				failOnException("makeUfv() failed!", bv);

				}

				// The bad unit's live facility visit gkey is captured before the session ends,
				// because the crud operation names its target by that key.
				UnitFacilityVisit ufv = unit1.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
				assertNotNull(ufv);
				Serializable ufvGkey = ufv.getUfvGkey();

				endHibernate();
				//Call the "invRenumber" SA on root entity strategy using crud service

				BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
				// UNIT_OLD_ID and UNIT_NEW_ID carry the bad and good ids. The request runs under a
				// test user context at the yard, outside the session that was just ended.
				FieldChanges changes = new FieldChanges();
				changes.setFieldChange(InventoryBizMetafield.UNIT_OLD_ID, badCtrId);
				changes.setFieldChange(InventoryBizMetafield.UNIT_NEW_ID, ctrId);

				// Add an operation to give the request meaning
				CrudOperation crud = new CrudOperation(
						null,
						2,
						"UnitFacilityVisit",
						changes,
						new Serializable[]{ufvGkey}
				);

				request.addCrudOperation(crud);
				// executeBizRequest runs the named service on the request, and
				// assertTrueResponseSuccess fails the test unless the response reports success.
				BizResponse response = CrudDelegate.executeBizRequest(request, "invRenumber");
				assertTrueResponseSuccess(response);

				//check if the re-numbering is successful
				startHibernateAtYard1111();

				Container ctr2 = Container.findContainer(ctrId);
				permissionType = FlagType.findFlagType(permissionTypeId);
				assertFalse("EquipmentType is still unknown!", ctr2.getEqEquipType().isUnknownType());
				// The good container's preadvised unit is found, and its impediment for the
				// permission type must hold the reference id and note passed to grantPermission.
				UnitFacilityVisit ufv1 = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr2);
				IImpediment impediment1 = getImpediment(permissionType, ufv1.getUfvUnit());
				assertTrue("Permission <" + permissionTypeId + "> should have been there!", impediment1 != null);
				assertEquals(referenceId, impediment1.getReferenceId());
				assertEquals(note, impediment1.getNote());
				endHibernate();
		}
		finally
		{
     		// Cleanup runs whether the body passed or not. Obsoletable delete is turned off at the
     		// complex, flags and vetoes are removed from both units, and then the test service
     		// rule and the permission flag type are deleted, each in its own transaction.
     		try
			{
				startHibernateAtCpx11();
				_hibernateApi.setObsoletableDeleteEnabled(false);
				endHibernate();

				sessionForYard1111().invoke(new CarinaPersistenceCallback()
				{
					protected void doInTransaction()
					{
						Unit unit = reloadUnitById(ctrId);
						ServiceTestUtils.deleteFlagsAndVetoes(unit);
						unit = reloadUnitById(badCtrId);
						ServiceTestUtils.deleteFlagsAndVetoes(unit);
					}
				});

				sessionForYard1111().invoke(new CarinaPersistenceCallback()
				{
					protected void doInTransaction()
					{
						ServiceRule srvRle = ServiceRule.findServiceRule("RenumberUnitSaTestSuite:TestRule");
						ArgoUtils.carefulDelete(srvRle);

					}
				});


				sessionForYard1111().invoke(new CarinaPersistenceCallback()
				{
					protected void doInTransaction()
					{
						FlagType flag = FlagType.findFlagType(permissionTypeId);
						ArgoUtils.carefulDelete(flag);

					}
				});



			}
			finally
			{
			// The inner finally sets obsoletable delete to true, whatever its value was before the
			// test, even when the cleanup steps throw.
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
			}
		}

	}

    /**
     * Checks that renumbering the empty unit left after stripping also changes the equipment id on
     * that unit's STORAGE chargeable unit event.
     */
    public void testUpdateChgUnitEventWhenUnitRenumbered() {

		final String oldCtrId = "OLDU5434001";
		final String newCtrId = "NEWU6434001";
		String trkId = "TRK999";
		String vesId = "VES999";

	    startHibernateAtYard1111();
	    //clean up
	    purgeChargeableUnitEvents(oldCtrId);
	    purgeChargeableUnitEvents(newCtrId);
	    purgeUnitsByEqId(oldCtrId);
	    purgeUnitsByEqId(newCtrId);
	    endHibernate();

        // setStorageCueCpx is paired with nullifyStorageCueCpx in the finally block below, so
        // whatever it sets is undone even when the test fails.
        setStorageCueCpx();
	    startHibernateAtYard1111();

	    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId);
  	    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(getFcy111(), vesId);

	    try
	    {
		    Container oldCtr = findOrCreateTestContainer(oldCtrId, "2000");
			Container newCtr = findOrCreateTestContainer(newCtrId, "2000");

			Unit oldUnit = createYardUnit(oldCtr, getYrd1111(), "E01.2", truckVisit, vesselVisit);
            LocPosition yardpos =
                    LocPosition.createYardPosition(getYrd1111(), "E01.3", null, oldUnit.getBasicLength(), false);
            // The unit is moved from E01.2 to E01.3 in the same yard before its events are
            // extracted.
            oldUnit.move(yardpos);

            UnitFacilityVisit ufv = oldUnit.getUnitActiveUfvNowActive();
            assertNotNull(ufv);
            Serializable ufvGkey = ufv.getPrimaryKey();
            //Trigger event extractor so that a BEFORE_EVENT record gets created for this particular UFV
            UnitEventExtractor uee = (UnitEventExtractor) Roastery.getBean( "unitEventExtractor");
            // extractUnitEvents takes an array of facility visit keys and returns how many records
            // it extracted. At least one is required before stripping.
            int extractCountBeforeStripping = uee.extractUnitEvents(new Serializable[]{ufvGkey});
            assertTrue("Minimum 1 record is expected to be extracted", extractCountBeforeStripping >= 1);

            //Strip the unit, so that a STORAGE CUE gets triggered for this particular unit
            TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
            // stripUnit receives the unit's active facility visit and returns the facility visit
            // of the resulting unit. Its gkey, the old id and the STORAGE key are then used to
            // look up the event.
            UnitFacilityVisit strippedUfv =
                    tm.stripUnit(oldUnit.getUnitActiveUfv(), null, false, null, "stripped");
            
            ChargeableUnitEvent cue =
                    findByUfvGkeyAndEventType(strippedUfv.getUfvGkey(), oldCtrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
            assertNotNull("The new STORAGE CUE should get created for the EMPTY unit after stripping the full unit" + strippedUfv.getUfvUnit(), cue);
            
            UnitEquipment ue = strippedUfv.getUfvUnit().getCurrentlyAttachedUe(oldCtr);
            getMngr().renumberUnitEquipment(ue, newCtrId);

		    // The cue object read before renumbering is asserted to hold the new id afterwards, so
		    // the renumber must update that event's equipment id.
		    assertEquals(oldCtrId, ue.getUnitBadNbr());
		    newCtr = Container.findContainer(newCtrId);
			assertEquals(newCtr, ue.getUnitEquipment());
		    assertEquals("NEWU6434001", cue.getBexuEqId());

		   
		} catch(BizViolation bv1) {
	       failOnException("", bv1);
	    }  finally {
            nullifyStorageCueCpx();
        }
    }

    /**
     * Runs two renumber rounds onto a unit that holds an import delivery order, creating the two
     * units in opposite orders. Both rounds check that the order stays on the surviving unit, and
     * a UNIT_RESERVE event must appear in its history.
     */
    public void testRenumberWithIdoUpdate()
    {
		final String badCtrId = "SPLUU8534871";
		final String gudCtrId = "SPLU83548718";
	    startHibernateAtYard1111();
	    //clean up
	    purgeUnitsByEqId(badCtrId);
	    purgeUnitsByEqId(gudCtrId);
	    endHibernate();
	    startHibernateAtYard1111();

	    try
		{
		    findOrCreateTestContainer(gudCtrId, "4200");

			UnitFacilityVisit newUfv = makeUfv(gudCtrId, UfvTransitStateEnum.S10_ADVISED);
			Unit newUnit = newUfv.getUfvUnit();
			ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(getTestLineOp1(), "SPIDO1");
			// The IDO is linked by its gkey through setFieldValue on the target unit, not on the
			// unit being renumbered.
			newUnit.setFieldValue(UnitField.UNIT_IMPORT_DELIVERY_ORDER, ido.getIdoGkey());

			UnitFacilityVisit oldUfv = makeUfv(badCtrId, UfvTransitStateEnum.S10_ADVISED);
			Unit oldUnit = oldUfv.getUfvUnit();

		    getMngr().renumberUnitEquipment(oldUnit.getUnitPrimaryUe(), gudCtrId);
	       }
	     catch (BizViolation bv)
	    {
		    failOnException("failed in set-up", bv);
	    }
	    endHibernate();

	    // Now bad unit should be gone and gud unit should own bad unit's equipment state
	    startHibernateAtYard1111();
	    Unit newUnit = reloadUnitById(gudCtrId);
	    assertNotNull(newUnit);
	    Container newCtr = Container.findContainer(gudCtrId);
	    EquipmentState newEs = newUnit.getUnitPrimaryUe().getUeEquipmentState();
	    assertEquals("unit was not renumbered", newCtr, newEs.getEqsEquipment());

	    // getField returns the linked order, which is cast to ImportDeliveryOrder before the null
	    // check.
	    Object idoObj = newUnit.getField(UnitField.UNIT_IMPORT_DELIVERY_ORDER);
		ImportDeliveryOrder ido = (ImportDeliveryOrder) idoObj;

	    assertNotNull("IDO from the renumbered unit should not be null",ido);

	    endHibernate();

	    //Try to renumber from the New Unit to Old Unit
	    startHibernateAtYard1111();
	    //clean up
	    purgeUnitsByEqId(badCtrId);
	    purgeUnitsByEqId(gudCtrId);
	    endHibernate();
	    startHibernateAtYard1111();

	    try
		{
		    findOrCreateTestContainer(gudCtrId, "4200");

			UnitFacilityVisit oldUfv = makeUfv(badCtrId, UfvTransitStateEnum.S10_ADVISED);
			Unit oldUnit = oldUfv.getUfvUnit();

		    UnitFacilityVisit newUfv = makeUfv(gudCtrId, UfvTransitStateEnum.S10_ADVISED);
			Unit newUnit1 = newUfv.getUfvUnit();
			ImportDeliveryOrder ido1 = ImportDeliveryOrder.findOrCreate(getTestLineOp1(), "SPIDO1");
			newUnit1.setFieldValue(UnitField.UNIT_IMPORT_DELIVERY_ORDER, ido1.getIdoGkey());

		    getMngr().renumberUnitEquipment(oldUnit.getUnitPrimaryUe(), gudCtrId);
	       }
	     catch (BizViolation bv)
	    {
		    failOnException("failed in set-up", bv);
	    }
	    endHibernate();

	    // Now bad unit should be gone and gud unit should own bad unit's equipment state
	    startHibernateAtYard1111();
	    Unit newUnit1 = reloadUnitById(gudCtrId);
	    assertNotNull(newUnit1);
	    Container newCtr1 = Container.findContainer(gudCtrId);
	    EquipmentState newEs1 = newUnit1.getUnitPrimaryUe().getUeEquipmentState();
	    assertEquals("unit was not renumbered", newCtr1, newEs1.getEqsEquipment());

	    Object idoObj1 = newUnit1.getField(UnitField.UNIT_IMPORT_DELIVERY_ORDER);
		ImportDeliveryOrder ido1 = (ImportDeliveryOrder) idoObj1;

	    assertNotNull("IDO from the renumbered unit should not be null",ido1);

	    endHibernate();

	    //Check for the ido updated event
	    startHibernateAtYard1111();
        Unit idoUnit = reloadUnitById(gudCtrId);

	   EventManager eventMgr = (EventManager)Roastery.getBean("eventManager");
	   // EventManager returns the unit's history for the UNIT_RESERVE event type, and its first
	   // entry must be of that type.
	   List eventList = eventMgr.getEventHistory(EventType.findEventType("UNIT_RESERVE"), idoUnit);
	   assertFalse("Event List should not be empty", eventList.isEmpty());

	   Event event =  (Event) eventList.get(0);
	   assertTrue("Event List should contain UNIT_RESERVE event", event.getEventTypeId().equals("UNIT_RESERVE"));

	    endHibernate();
    }

	/**
     * Fixes the master check digit of a unit, renumbers it and verifies that the check digit event records differing values.
     */
    public void testRenumberCheckDigitEqual()
	{
       	// The check digit sent to argFixMasterCheckDigit is newCId.substring(10), the eleventh
       	// character, which is 5 here. Renumbering then moves the unit from RNMU1234002 to
       	// RNMU1234005.
       	final String prevCId = "RNMU1234002";
       	final String newCId = "RNMU1234005";
		Serializable ufvGkey = null;
		String prevCtrId = null;
		String newCtrId = null;
   	   UnitFacilityVisit ufv = null;
   	    startHibernateAtYard1111();
   	    //clean up
   	    purgeUnitsByEqId(prevCId);
   	    purgeUnitsByEqId(newCId);
   	    // Equipment records are purged as well as units, so neither id starts out with a
   	    // container.
   	    purgeEquipment(prevCId);
   	    purgeEquipment(newCId);
   	    endHibernate();
   	    startHibernateAtYard1111();

   	    Unit unit = null;
   	    Container ctr = null;

   	 try{
			 ufv = makeUfv(prevCId, UfvTransitStateEnum.S10_ADVISED);
			 assertNotNull(ufv);
			 ufvGkey = ufv.getUfvGkey();
		   	}
		   	catch (BizViolation bv)
		   	{
		   	failOnException("findOrCreateTestContainer() failed!", bv);

		   	}

		   	endHibernate();
		   	//Call the "argFixMasterCheckDigit" SA, then the "invRenumber" SA using crud service

		   	BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		   	// The request parameters are keyed by the string form of the full-id and check-digit
		   	// reference fields.
		   	request.setParameter(ArgoRefField.EQ_ID_FULL.toString(), prevCId);
		   	request.setParameter(ArgoRefField.EQ_ID_CHECK_DIGIT.toString(), newCId.substring(10));
		   	BizResponse response = CrudDelegate.executeBizRequest(request, "argFixMasterCheckDigit");
	   		assertTrueResponseSuccess(response);

		   	request = new BizRequest(getTestUserContextAtYrd1111());
		   	FieldChanges changes = new FieldChanges();
		   	changes.setFieldChange(InventoryBizMetafield.UNIT_OLD_ID, prevCId);
		   	changes.setFieldChange(InventoryBizMetafield.UNIT_NEW_ID, newCId);

		   	// Add an operation to give the request meaning
		   	CrudOperation crud = new CrudOperation(
		   			null,
		   			2,
		   			"UnitFacilityVisit",
		   			changes,
		   			new Serializable[]{ufvGkey}
		   	);

		   	request.addCrudOperation(crud);
		   	response = CrudDelegate.executeBizRequest(request, "invRenumber");
		   	assertTrueResponseSuccess(response);

		   	startHibernateAtYard1111();
			ServicesManager srvcMgr = (ServicesManager)Roastery.getBean("servicesManager");
		   	IEventType checkDigitEvent = EventEnum.UNIT_CHECKDIGIT;
		   	assertTrue("Check digit changed event not recorded!", srvcMgr.hasEventTypeBeenRecorded(checkDigitEvent, ufv.getUfvUnit()));


			//Now Compare Event FC prev & curr values, which should differ
			List serviceHistory = srvcMgr.getEventHistory(ufv.getUfvUnit());
			Event event =  (Event) serviceHistory.get(0);
			Set<EventFieldChange> evntFcs = event.getEvntFieldChanges();
			for (EventFieldChange evntFc : evntFcs)
			{
				prevCtrId = evntFc.getEvntfcPrevVal();
				newCtrId = evntFc.getEvntfcNewVal();
			}

			assertTrue("The previous and new container check digits should not be Equal", !prevCtrId.equals(newCtrId));

			endHibernate();


    }

    /**
     * Detaches a payload container from a yard unit into a unit of its own and then renumbers that
     * new unit. The test passes when neither step throws.
     */
    public void testRenumberDetachedPayloadUnit()
    {
        final String masterCtrId = "TRDU1234001";
		final String oldCtrId = "TRD 2234001";
		final String newCtrId = "TRDU2234001";

        // The purge, the container creation and the master unit each run in a separate
        // transaction, so each step starts only after the one before it has run.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(oldCtrId);
                purgeUnitsByEqId(newCtrId);
                purgeUnitsByEqId(masterCtrId);
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    findOrCreateTestContainer(masterCtrId, "2200");
                    findOrCreateTestContainer(oldCtrId, "2200");
                    findOrCreateTestContainer(newCtrId, "2200");
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(masterCtrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(masterCtrId);
        try {
            // attachPayload adds the old container to the master unit, and detachAndCreateNewUnit
            // splits that UE off into a unit that reloadUnitById can then find under the old id.
            UnitEquipment ue = ctrUnit.attachPayload(Container.findContainer(oldCtrId));
            getMngr().detachAndCreateNewUnit(ue);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        UnitEquipment ue = reloadUnitById(oldCtrId).getUnitPrimaryUe();
        try {
            getMngr().renumberUnitEquipment(ue, newCtrId);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

    }

   /**
    * Applies the named permission to the unit with a reference id, a note and no visit details,
    * failing the test on a BizViolation.
    */
   private void grantPermission(String inPermissionTypeId, Unit inUnit, String inReferenceId, String inNote)
    {
	   ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

	   try
	   {
		   sm.applyPermission(inPermissionTypeId, inUnit, null, inReferenceId, inNote);

	   }
	   catch (BizViolation bv)
	   {
		   failOnException("applyPermission() failed!", bv);
	   }
    }

    /**
     * Removes chargeable unit events whose BEXU_EQ_ID equals the given id. A bulk delete by the
     * query runs first, then the same query is run again and every entity it still returns is
     * removed with carefulDelete.
     */
    private void purgeChargeableUnitEvents(final String inEquipId) {

        final DomainQuery dq =
        QueryUtils.createDomainQuery("ChargeableUnitEvent")
			      .addDqPredicate(PredicateFactory.eq(
                  ArgoExtractField.BEXU_EQ_ID, (Serializable) inEquipId));
        _hibernateApi.deleteByDomainQuery(dq);
        List listOfCUEs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (Object ob : listOfCUEs) {
            ArgoUtils.carefulDelete(ob);
        }
    }

   /**
    * Finds or creates the event type, a unit permission flag type and a SIMPLE_PERMISSION service
    * rule that joins them. The rule's name is the one that the cleanup in testMergeMeaselyUnits
    * looks up and deletes.
    */
   private void setUpServiceRule(String inEventTypeId, String inPermissionTypeId)
    {
	    EventType eventType = ServiceTestUtils.findOrCreateEventType(inEventTypeId, "RenumberUnitSaTestSuite:TestEvent", LogicalEntityEnum.UNIT, null);
	    FlagType permissionType = ServiceTestUtils.findOrCreateFlagType(inPermissionTypeId, "RenumberUnitSaTestSuite:TestPermission", false, LogicalEntityEnum.UNIT);
		ServiceTestUtils.findOrCreateServiceRule("RenumberUnitSaTestSuite:TestRule", ServiceRuleTypeEnum.SIMPLE_PERMISSION, null, null, eventType, permissionType);

	}

	/**
	 * Returns the first impediment on the unit whose flag type equals the given permission type,
	 * or null when none matches. It first asserts that the unit has at least one impediment.
	 */
	private IImpediment getImpediment(FlagType inPermissionType, Unit inUnit)
	{
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		Collection impediments = sm.getImpedimentsForEntity(inUnit);
		assertTrue("Expected at least one permission", impediments.size() > 0);

		IImpediment impediment = null;
		Iterator itr = impediments.iterator();
		while (itr.hasNext())
		{
			impediment = (IImpediment) itr.next();
			boolean impedimentFound = false;
			impedimentFound = inPermissionType.equals(impediment.getFlagType());

			if (impedimentFound)
	        {
				break;
			}
			// Clearing the variable on each miss makes the method return null when the loop ends
			// without a break. For example, with impediments of types A and B and a request for C,
			// both are passed over and null is returned.
			impediment = null;
    }

		return impediment;

}
}
