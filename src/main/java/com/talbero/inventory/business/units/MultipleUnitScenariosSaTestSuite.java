/*
 * Checks how units are linked when equipment is combined: containers mounted on a chassis,
 * flatracks bundled as payload under one primary flatrack, a chassis carrying other chassis, and
 * accessories fitted to containers or chassis. Most tests purge leftover units for their equipment
 * ids through a sessionForYard1111 callback, open a session with startHibernateAtYard1111, build
 * units with makeUfv, createInYardUfv or createYardUnit, attach equipment, and close with
 * endHibernate. After each attach the asserts read four things: the EqUnitRoleEnum role of each
 * unit, getUnitRelatedUnit, the shared getUnitCombo, and the counts that assertEqCount compares.
 * Two tests cross a session boundary and reload units by key before asserting.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

/**
 * The session helpers, purgeUnitsByEqId, makeUfv, createInYardUfv, the findOrCreateTest builders
 * and attachFromInventoryMultipleEqAllowed all come from the AbstractInventoryTestCase hierarchy;
 * assertEqCount at the bottom is the only helper defined in this class.
 */
public class MultipleUnitScenariosSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Under JUnit 3, a TestSuite built from a class creates one instance per test method through a
     * String constructor like this one and passes the method name, so the name must reach the base
     * TestCase unchanged.
     */
    public MultipleUnitScenariosSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * TestSuite(Class) uses reflection to collect every public void no-argument method whose name
     * starts with "test", so any new scenario added in that form runs with no further
     * registration.
     */
    public static Test suite() {
        return new TestSuite(MultipleUnitScenariosSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        // The base setup runs first, so these log levels are the ones in force during the test
        // whatever the base class set: framework output is cut to warnings while this class still
        // logs at INFO.
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
        LogUtils.setLogLevel(getClass(), Level.INFO);
    }
    
    @Override
    protected void tearDown() throws Exception {
        // Only delegates; no per-test state is held in fields here, and each test closes its own
        // session with endHibernate.
        super.tearDown();
    }

     /*
    * 40GP1/Z1
     */
    public void testSingleMountedChassis() {
        // Each test purges the units for its own ids before building anything, so rerunning
        // against the same database starts without units left by an earlier run for those ids.
        final String CTR_ID = "XMCU1234001";
        final String CHS_ID = "XMZ1234001";
        // The purge runs in its own sessionForYard1111 callback, apart from the session that
        // startHibernateAtYard1111 opens below, so the deletions are done before any new unit is
        // made for the same ids.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(CTR_ID);
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );

        startHibernateAtYard1111();

        // The chassis equipment has to exist before Chassis.findChassis looks it up in the attach
        // call below; only the equipment is created here, and no chassis unit is made until the
        // attach.
        findOrCreateTestChs(CHS_ID);
        UnitFacilityVisit ctrUfv = null;
        try {
            // makeUfv builds the container's unit and visit in the S40_YARD transit state; no
            // findOrCreate step is made for containers in this class, and Container.findContainer
            // lookups elsewhere come only after makeUfv for the same id.
            ctrUfv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit ctrUnit = ctrUfv.getUfvUnit();

        Unit chsUnit = null;
        try {
            // The call on the container returns the chassis unit; the asserts that follow show the
            // container keeps PRIMARY, the returned unit takes CARRIAGE, becomes the container's
            // related unit, and both share one combo.
            chsUnit = ctrUnit.attachEquipment(Chassis.findChassis(CHS_ID), EqUnitRoleEnum.CARRIAGE, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
        assertEquals(ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
        // Counts live on the carrying unit: the chassis reports one container while the container
        // itself reports zeros, because nothing is attached beneath it.
        assertEqCount(chsUnit, 1, 0, 0, 0);
        assertEqCount(ctrUnit, 0, 0, 0, 0);

        endHibernate();
    }

    /**
     * 40GP1/Z1/40GP2
     */
    public void testTwoUnitsMountedOnAChassis() {
        final String CTR_ID1 = "TUMU1234001";
        final String CTR_ID2 = "TUMU2234001";
        final String CHS_ID = "TUMZ1234001";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(CTR_ID1);
                        purgeUnitsByEqId(CTR_ID2);
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );
        startHibernateAtYard1111();
        findOrCreateTestChs(CHS_ID);
        UnitFacilityVisit ctrUfv1 = null;
        UnitFacilityVisit ctrUfv2 = null;
        try {
            ctrUfv1 = makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD);
            ctrUfv2 = makeUfv(CTR_ID2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit ctrUnit1 = ctrUfv1.getUfvUnit();
        Unit ctrUnit2 = ctrUfv2.getUfvUnit();

        Unit chsUnit1 = null;
        try {
            // Both containers name the same chassis id; the equality check after the second attach
            // shows the second call hands back the same chassis unit rather than creating a second
            // one.
            chsUnit1 = attachFromInventoryMultipleEqAllowed(ctrUnit1, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        Unit chsUnit2 = null;
        try {
            chsUnit2 = attachFromInventoryMultipleEqAllowed(ctrUnit2, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // Same unit object for both attaches, so every later assert about the chassis can use
        // chsUnit1 alone, which is why it is renamed chsUnit next.
        assertEquals(chsUnit1, chsUnit2);

        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
        Unit chsUnit = chsUnit1;
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
        assertEquals(ctrUnit1.getUnitCombo(), chsUnit.getUnitCombo());
        assertEquals(ctrUnit2.getUnitCombo(), chsUnit.getUnitCombo());
        // One chassis, two containers: the container count goes from 1 to 2 with no payload or
        // accessories recorded.
        assertEqCount(chsUnit, 2, 0, 0, 0);

        endHibernate();
    }

    /*
    * (40FR1/40FR2) + 40FR3 + 40F3/Z1
    */
    public void testOneUnitAndABundleSetOfFlatracksOnAChassis() {

        final String BUN_ID1 = "CABUN1";
        final String BUN_ID2 = "CABUN2";
        final String CTR_ID = "CABU1234001";
        final String CHS_ID = "CABZ1234001";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(BUN_ID1);
                        purgeUnitsByEqId(BUN_ID2);
                        purgeUnitsByEqId(CTR_ID);
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );

        startHibernateAtYard1111();
        UnitFacilityVisit bunUfv1 = null;
        UnitFacilityVisit bunUfv2 = null;
        UnitFacilityVisit ctrUfv = null;
        try {
            bunUfv1 = makeUfv(BUN_ID1, UfvTransitStateEnum.S40_YARD);
            bunUfv2 = makeUfv(BUN_ID2, UfvTransitStateEnum.S40_YARD);
            ctrUfv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit bunUnit1 = bunUfv1.getUfvUnit();
        Unit bunUnit2 = bunUfv2.getUfvUnit();
        Unit ctrUnit = ctrUfv.getUfvUnit();

        try {
            // Bundling attaches BUN_ID2 under bunUnit1 as PAYLOAD; bunUnit1 stays PRIMARY and
            // becomes the related unit of bunUnit2, and the two share a combo before any chassis
            // is involved.
            attachFromInventoryMultipleEqAllowed(bunUnit1, BUN_ID2, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // For a bundle primary, assertEqCount expects a container count of 1 and a payload count
        // of 1, while the payload flatrack itself is checked later to report all zeros.
        assertEqCount(bunUnit1, 1, 1, 0, 0);
        assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
        assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());

        findOrCreateTestChs(CHS_ID);
        Unit chsUnit = null;
        try {
            chsUnit = attachFromInventoryMultipleEqAllowed(ctrUnit, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit.getUnitCombo());
        // Only the container count is checked at this step: 1, for ctrUnit alone, before the
        // bundle joins the chassis.
        assertEquals(1, chsUnit.getCtrCount());
        assertEqCount(ctrUnit, 0, 0, 0, 0);

        try {
            // Attaching the chassis from the bundle's primary puts the whole bundle on the chassis
            // already carrying ctrUnit; bunUnit2 keeps bunUnit1 as its related unit instead of
            // pointing at the chassis.
            attachFromInventoryMultipleEqAllowed(bunUnit1, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // The chassis container count rises from 1 to 2, counting ctrUnit and bunUnit1; bunUnit2
        // rides on bunUnit1 and is not counted at the chassis, which also reports no payload.
        assertEqCount(chsUnit, 2, 0, 0, 0);
        assertEqCount(ctrUnit, 0, 0, 0, 0);
        assertEqCount(bunUnit1, 1, 1, 0, 0);
        assertEqCount(bunUnit2, 0, 0, 0, 0);
        assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
        assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
        assertEquals(chsUnit, bunUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
        // The chassis heads the chain: every other unit leads to it through related units, and it
        // has none of its own.
        assertNull(chsUnit.getUnitRelatedUnit());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit.getUnitCombo());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());
        // Together with the two checks above, all four units end in one combo.
        assertEquals(chsUnit.getUnitCombo(), bunUnit1.getUnitCombo());
        endHibernate();
    }

    /*
    * 40FR1 + 40FR2 + 40F3/Z1
    */
    public void testTwoFlatracksBundledOnChassis() {

        final String BUN_ID1 = "TFBUN1";
        final String BUN_ID2 = "TFBUN2";
        final String CHS_ID = "TFZ1234001";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(BUN_ID1);
                        purgeUnitsByEqId(BUN_ID2);
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );
        startHibernateAtYard1111();
        UnitFacilityVisit bunUfv1 = null;
        UnitFacilityVisit bunUfv2 = null;
        try {
            bunUfv1 = makeUfv(BUN_ID1, UfvTransitStateEnum.S40_YARD);
            bunUfv2 = makeUfv(BUN_ID2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        Chassis chs = findOrCreateTestChs(CHS_ID);
        // Here the chassis unit is made first with createInYardUfv and is the unit calling
        // attachEquipment, the reverse of the earlier tests where the container or bundle calls
        // it.
        UnitFacilityVisit chsUfv = createInYardUfv(chs);
        Unit chsUnit = chsUfv.getUfvUnit();
        Unit bunUnit1 = bunUfv1.getUfvUnit();
        Unit bunUnit2 = bunUfv2.getUfvUnit();

        try {
            // Attaching PAYLOAD to the chassis makes it CARRIAGE, as the next assert shows;
            // compare testBareChsWithAcry, where a chassis with only an accessory stays PRIMARY.
            chsUnit.attachEquipment(Container.findContainer(BUN_ID1), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit1.getUnitEqRole());
        assertEquals(chsUnit, bunUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit.getUnitCombo(), bunUnit1.getUnitCombo());

        try {
            chsUnit.attachEquipment(Container.findContainer(BUN_ID2), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
        assertEquals(chsUnit, bunUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit, bunUnit2.getUnitRelatedUnit());
        assertNull(chsUnit.getUnitRelatedUnit());
        assertEquals(chsUnit.getUnitCombo(), bunUnit1.getUnitCombo());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());
        // With both flatracks attached straight to the chassis, the chassis reports two containers
        // and two payloads, unlike testOneUnitAndABundleSetOfFlatracksOnAChassis where the payload
        // sat on bunUnit1 and the chassis showed two containers and no payload.
        assertEqCount(chsUnit, 2, 2, 0, 0);

        endHibernate();
    }

    /**
     * Same bundle-then-chassis order as the earlier bundle test but with attachEquipment called
     * directly on bunUnit1 for both steps, and only roles, related units and combos are asserted,
     * not counts.
     */
    public void testBundledFlatracksOnChassis() {

        final String BUN_ID1 = "BFBUN1";
        final String BUN_ID2 = "BFBUN2";
        final String CHS_ID = "BFZ1234001";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(BUN_ID1);
                        purgeUnitsByEqId(BUN_ID2);
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );
        startHibernateAtYard1111();
        UnitFacilityVisit bunUfv1 = null;
        UnitFacilityVisit bunUfv2 = null;
        try {
            bunUfv1 = makeUfv(BUN_ID1, UfvTransitStateEnum.S40_YARD);
            bunUfv2 = makeUfv(BUN_ID2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit bunUnit1 = bunUfv1.getUfvUnit();
        Unit bunUnit2 = bunUfv2.getUfvUnit();


        try {
            bunUnit1.attachEquipment(Container.findContainer(BUN_ID2), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
        assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());

        findOrCreateTestChs(CHS_ID);
        Unit chsUnit = null;
        try {
            // The chassis is attached from the bundle's primary after bundling, so the chassis
            // becomes the related unit of bunUnit1 while bunUnit2 keeps pointing at bunUnit1.
            chsUnit = bunUnit1.attachEquipment(Chassis.findChassis(CHS_ID), EqUnitRoleEnum.CARRIAGE, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
        assertEquals(chsUnit, bunUnit1.getUnitRelatedUnit());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());
        assertEquals(chsUnit.getUnitCombo(), bunUnit1.getUnitCombo());
        endHibernate();
    }

    /*
    * 40FR+40FR2+40BO+ACRY3/Z1
    */
    public void testBundledSetOfFlatracksAndCtrWithAcsOnChs() {
        final String BUN_ID1 = "FACBUN1";
        final String BUN_ID2 = "FACBUN2";
        final String CTR_ID = "FACU1234001";
        final String ACRY_ID1 = "FACACRY123";
        final String ACRY_ID2 = "FACACRY223";
        final String CHS_ID = "FACZ1234";

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ACRY_ID1);
                        purgeUnitsByEqId(ACRY_ID2);
                        purgeUnitsByEqId(BUN_ID1);
                        purgeUnitsByEqId(BUN_ID2);
                        purgeUnitsByEqId(CTR_ID);
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );
        startHibernateAtYard1111();
        UnitFacilityVisit bunUfv1 = null;
        UnitFacilityVisit bunUfv2 = null;
        UnitFacilityVisit ctrUfv = null;
        try {
            bunUfv1 = makeUfv(BUN_ID1, UfvTransitStateEnum.S40_YARD);
            bunUfv2 = makeUfv(BUN_ID2, UfvTransitStateEnum.S40_YARD);
            ctrUfv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit bunUnit1 = bunUfv1.getUfvUnit();
        Unit bunUnit2 = bunUfv2.getUfvUnit();

        try {
            attachFromInventoryMultipleEqAllowed(bunUnit1, BUN_ID2, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
        assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
        // Until a chassis is attached, the bundle primary heads its chain and has no related unit,
        // though it already owns a combo shared with its payload.
        assertNull(bunUnit1.getUnitRelatedUnit());
        assertNotNull(bunUnit1.getUnitCombo());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());
        assertEqCount(bunUnit1, 1, 1, 0, 0);

        Unit ctrUnit = ctrUfv.getUfvUnit();
        // Both accessories must exist as equipment before the helper attaches them by id.
        findOrCreateTestAcry(ACRY_ID1);
        findOrCreateTestAcry(ACRY_ID2);
        Unit acryUnit1 = null;
        Unit acryUnit2 = null;

        try {
            // An accessory attached to a container keeps the plain ACCESSORY role and points back
            // at the container, and the container's accessory count becomes 1.
            acryUnit1 = attachFromInventoryMultipleEqAllowed(ctrUnit, ACRY_ID1, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit1.getUnitEqRole());
        assertEqCount(ctrUnit, 0, 0, 1, 0);
        assertNull(ctrUnit.getUnitRelatedUnit());
        assertEquals(ctrUnit, acryUnit1.getUnitRelatedUnit());
        assertNotNull(ctrUnit.getUnitCombo());
        assertEquals(ctrUnit.getUnitCombo(), acryUnit1.getUnitCombo());

        try {
            acryUnit2 = attachFromInventoryMultipleEqAllowed(ctrUnit, ACRY_ID2, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit2.getUnitEqRole());
        // The second accessory raises the container's accessory count from 1 to 2; the container
        // still has no related unit because no chassis is attached yet.
        assertEqCount(ctrUnit, 0, 0, 2, 0);
        assertNull(ctrUnit.getUnitRelatedUnit());
        assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());
        assertNotNull(ctrUnit.getUnitCombo());
        assertEquals(ctrUnit.getUnitCombo(), acryUnit2.getUnitCombo());

        findOrCreateTestChs(CHS_ID);
        Unit chsUnit = null;
        try {
            chsUnit = attachFromInventoryMultipleEqAllowed(ctrUnit, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        // The chassis counts one container and no accessories: accessories fitted to a container
        // stay counted on that container, not on the chassis carrying it.
        assertEqCount(chsUnit, 1, 0, 0, 0);
        assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
        assertNotNull(ctrUnit.getUnitCombo());
        assertEquals(ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());

        try {
            attachFromInventoryMultipleEqAllowed(bunUnit1, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // After the bundle joins, the chassis counts 2 containers, ctrUnit and bunUnit1, with
        // bunUnit2 and both accessories counted further down their own chains.
        assertEqCount(chsUnit, 2, 0, 0, 0);

        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit2.getUnitEqRole());
        assertEquals(chsUnit, bunUnit1.getUnitRelatedUnit());
        assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
        assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
        assertEquals(ctrUnit, acryUnit1.getUnitRelatedUnit());
        assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());
        assertNull(chsUnit.getUnitRelatedUnit());

        assertEquals(chsUnit.getUnitCombo(), bunUnit1.getUnitCombo());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());
        assertEquals(ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
        assertEquals(acryUnit1.getUnitCombo(), acryUnit2.getUnitCombo());
        // These equalities chain together so that all six units share one combo.
        assertEquals(ctrUnit.getUnitCombo(), acryUnit1.getUnitCombo());

        // The session is closed and a new one opened so the combo is read back by primary key
        // through Unit.hydrate rather than from the units still held in memory.
        endHibernate();

        startHibernateAtYard1111();
        ctrUnit = Unit.hydrate(ctrUnit.getPrimaryKey());
        // Six members: bunUnit1, bunUnit2, ctrUnit, the two accessories and the chassis, which
        // confirms the combo stored for the container holds the whole assembly.
        assertEquals(6, ctrUnit.getUnitCombo().getUcUnits().size());
        endHibernate();

    }

    public void testTwoCtrOnChsWithAccAtchdToChsAndCtr() {

        final String CTR_ID1 = "COCU1234001";
        final String CTR_ID2 = "COCU2234001";
        final String ACRY_ID1 = "COCACRY123";
        final String ACRY_ID2 = "COCACRY223";
        final String CHS_ID = "COCZ1234";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ACRY_ID1);
                        purgeUnitsByEqId(ACRY_ID2);
                        purgeUnitsByEqId(CTR_ID1);
                        purgeUnitsByEqId(CTR_ID2);
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );
        startHibernateAtYard1111();

        UnitFacilityVisit ctrUfv1 = null;
        UnitFacilityVisit ctrUfv2 = null;
        try {
            ctrUfv1 = makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD);
            ctrUfv2 = makeUfv(CTR_ID2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit ctrUnit1 = ctrUfv1.getUfvUnit();
        Unit ctrUnit2 = ctrUfv2.getUfvUnit();

        findOrCreateTestAcry(ACRY_ID1);
        findOrCreateTestAcry(ACRY_ID2);

        Chassis chs = findOrCreateTestChs(CHS_ID);
        UnitFacilityVisit chsUfv = createInYardUfv(chs);
        Unit chsUnit = chsUfv.getUfvUnit();

        Unit ctrAcryUnit = null;
        Unit chsAcryUnit = null;

        try {
            // The container accessory is attached before the container meets the chassis, so at
            // first it shares a combo only with ctrUnit1.
            ctrAcryUnit = attachFromInventoryMultipleEqAllowed(ctrUnit1, ACRY_ID1, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(ctrUnit1.getUnitCombo(), ctrAcryUnit.getUnitCombo());
        assertEqCount(ctrUnit1, 0, 0, 1, 0);

        try {
            // Attached to the chassis with the plain ACCESSORY role, this unit ends up with
            // ACCESSORY_ON_CHS, as asserted further down; the chassis then reports 1 in both the
            // accessory count and the on-chassis accessory count.
            chsAcryUnit = attachFromInventoryMultipleEqAllowed(chsUnit, ACRY_ID2, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(chsUnit.getUnitCombo(), chsAcryUnit.getUnitCombo());
        assertEqCount(chsUnit, 0, 0, 1, 1);

        try {
            attachFromInventoryMultipleEqAllowed(ctrUnit1, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals(ctrUnit1.getUnitCombo(), chsUnit.getUnitCombo());
        // Mounting ctrUnit1 adds only a container to the chassis counts; the container's own
        // accessory does not appear in the chassis accessory counts, which stay at 1 and 1.
        assertEqCount(chsUnit, 1, 0, 1, 1);


        try {
            attachFromInventoryMultipleEqAllowed(ctrUnit2, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals(ctrUnit1.getUnitCombo(), ctrUnit2.getUnitCombo());
        // The second container raises the chassis container count to 2 and brings ctrUnit2 into
        // the same combo as ctrUnit1.
        assertEqCount(chsUnit, 2, 0, 1, 1);

        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY, ctrAcryUnit.getUnitEqRole());
        // Role ACCESSORY_ON_CHS is reported for the accessory attached to the chassis even though
        // ACCESSORY was requested for it.
        assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, chsAcryUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
        assertEquals(ctrUnit1, ctrAcryUnit.getUnitRelatedUnit());
        assertEquals(chsUnit, chsAcryUnit.getUnitRelatedUnit());
        assertNull(chsUnit.getUnitRelatedUnit());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit1.getUnitCombo());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit2.getUnitCombo());
        assertEquals(chsUnit.getUnitCombo(), chsAcryUnit.getUnitCombo());
        // The container accessory keeps ctrUnit1 as its related unit but shares the chassis combo,
        // so relation and combo membership follow different paths.
        assertEquals(chsUnit.getUnitCombo(), ctrAcryUnit.getUnitCombo());
        endHibernate();
    }

    public void testChsBundledOnChs() {

        final String CHS_ID1 = "CBSBUN1";
        final String CHS_ID2 = "CBSBUN2";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(CHS_ID2);
                        purgeUnitsByEqId(CHS_ID1);
                    }
                }
        );
        startHibernateAtYard1111();
        Chassis chs = findOrCreateTestChs(CHS_ID1);
        findOrCreateTestChs(CHS_ID2);
        UnitFacilityVisit chsUfv1 = createInYardUfv(chs);
        Unit chsUnit1 = chsUfv1.getUfvUnit();

        assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit1.getUnitEqRole());
        Unit chsUnit2 = null;
        try {
            // A chassis carried as PAYLOAD turns the carrying chassis from PRIMARY, asserted just
            // above, into CARRIAGE.
            chsUnit2 = chsUnit1.attachEquipment(Chassis.findChassis(CHS_ID2), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, chsUnit2.getUnitEqRole());
        assertEquals(chsUnit1, chsUnit2.getUnitRelatedUnit());
        assertNull(chsUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit1.getUnitCombo(), chsUnit2.getUnitCombo());
        // The carried chassis counts as payload only, not as a container: counts 0,1,0,0, unlike
        // flatracks carried by a chassis, which count in both.
        assertEqCount(chsUnit1, 0, 1, 0, 0);
        endHibernate();
    }

    public void testCoupleOfAcccessoriesPlacedInsideAnEmptyCtr() {
        final String CTR_ID = "CWAU1234001";
        final String ACRY_ID1 = "CWACRY123";
        final String ACRY_ID2 = "CWACRY223";
        final String CHS_ID = "CWAZ1234";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ACRY_ID1);
                        purgeUnitsByEqId(ACRY_ID2);
                        purgeUnitsByEqId(CTR_ID);
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );
        startHibernateAtYard1111();

        UnitFacilityVisit ctrUfv = null;
        try {
            ctrUfv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        Unit ctrUnit = ctrUfv.getUfvUnit();
        findOrCreateTestAcry(ACRY_ID1);
        findOrCreateTestAcry(ACRY_ID2);
        findOrCreateTestChs(CHS_ID);

        Unit ctrAcryUnit1 = null;
        Unit ctrAcryUnit2 = null;

        try {
            ctrAcryUnit1 = ctrUnit.attachEquipment(Equipment.findEquipment(ACRY_ID1), EqUnitRoleEnum.ACCESSORY, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEqCount(ctrUnit, 0, 0, 1, 0);

        try {
            // This overload takes a fourth argument of false; the resulting accessory count of 2
            // matches what the attachEquipment call above and the three-argument helper produce
            // elsewhere.
            ctrAcryUnit2 = attachFromInventoryMultipleEqAllowed(ctrUnit, ACRY_ID2, EqUnitRoleEnum.ACCESSORY, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEqCount(ctrUnit, 0, 0, 2, 0);

        Unit chsUnit = null;
        try {
            chsUnit = attachFromInventoryMultipleEqAllowed(ctrUnit, CHS_ID, EqUnitRoleEnum.CARRIAGE, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // Mounting the container carries only the container onto the chassis counts; its two
        // accessories stay counted on ctrUnit.
        assertEqCount(chsUnit, 1, 0, 0, 0);

        assertEquals(EqUnitRoleEnum.ACCESSORY, ctrAcryUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY, ctrAcryUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
        assertEquals(ctrUnit, ctrAcryUnit1.getUnitRelatedUnit());
        assertEquals(ctrUnit, ctrAcryUnit2.getUnitRelatedUnit());
        assertNull(chsUnit.getUnitRelatedUnit());

        assertEquals(chsUnit.getUnitCombo(), ctrUnit.getUnitCombo());
        // Both accessories share one combo with the container, which in turn shares the chassis
        // combo.
        assertEquals(ctrAcryUnit1.getUnitCombo(), ctrAcryUnit2.getUnitCombo());
        assertEquals(ctrUnit.getUnitCombo(), ctrAcryUnit1.getUnitCombo());

        endHibernate();
    }

    /*
   * 40GP (QUMU1234005) + 40GP (QUMU2234006) + 40GP (QUMU3234007) + 40GP/Z (QMZ1236)
    */
    public void testThreeUnitsMountedOnChs() {
        startHibernateAtYard1111();

        final String CTR_ID1 = "QUMU1234005";
        final String CTR_ID2 = "QUMU2234006";
        final String CTR_ID3 = "QUMU3234007";
        final String CHS_ID = "QMZ1236";

        startHibernateAtYard1111();
        // Purges here run inside the session just opened rather than in a separate
        // sessionForYard1111 callback.
        purgeUnitsByEqId(CTR_ID1);
        purgeUnitsByEqId(CTR_ID2);
        purgeUnitsByEqId(CTR_ID3);
        purgeUnitsByEqId(CHS_ID);
        UnitFacilityVisit ctrUfv1 = null;
        UnitFacilityVisit ctrUfv2 = null;
        UnitFacilityVisit ctrUfv3 = null;
        try {
            ctrUfv1 = makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            ctrUfv2 = makeUfv(CTR_ID2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            ctrUfv3 = makeUfv(CTR_ID3, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit ctrUnit1 = ctrUfv1.getUfvUnit();
        Unit ctrUnit2 = ctrUfv2.getUfvUnit();
        Unit ctrUnit3 = ctrUfv3.getUfvUnit();

        Chassis chs = findOrCreateTestChs(CHS_ID);
        // The chassis type length is changed and flushed, and the session ended, so the attaches
        // below run in a fresh session that finds the chassis with that length stored.
        chs.getEqEquipType().setLengthMm(18288);
        _hibernateApi.flush();
        endHibernate();

        startHibernateAtYard1111();
        // Units from the closed session are reloaded by primary key; ctrUnit3 is reloaded later by
        // its equipment id through reloadUnitById just before it is attached.
        ctrUnit1 = Unit.hydrate(ctrUnit1.getPrimaryKey());
        ctrUnit2 = Unit.hydrate(ctrUnit2.getPrimaryKey());
        Unit chsUnit = null;
        try {
            chsUnit = attachFromInventoryMultipleEqAllowed(ctrUnit1, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit1.getUnitCombo());
        // Combo size is the chassis plus each container mounted so far: 2 after the first
        // container, 3 after the second, 4 after the third.
        assertEquals(2, ctrUnit1.getUnitCombo().size());

        try {
            attachFromInventoryMultipleEqAllowed(ctrUnit2, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());

        assertEquals(chsUnit.getUnitCombo(), ctrUnit2.getUnitCombo());
        assertEquals(3, ctrUnit1.getUnitCombo().size());

        try {
            ctrUnit3 = reloadUnitById(CTR_ID3);
            attachFromInventoryMultipleEqAllowed(ctrUnit3, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit3.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
        assertEquals(chsUnit, ctrUnit3.getUnitRelatedUnit());
        assertNull(chsUnit.getUnitRelatedUnit());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit1.getUnitCombo());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit2.getUnitCombo());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit3.getUnitCombo());
        assertEquals(4, ctrUnit1.getUnitCombo().size());
        // Three containers on one chassis, each pointing at it, with no payload or accessories
        // recorded.
        assertEqCount(chsUnit, 3, 0, 0, 0);

        endHibernate();
    }

    /*
    * 40CHS1 + 40CHS2 + 40CHS3
    */
    public void testCoupleOfBundledChsPlacedOnChs() {

        // These ids repeat those in testChsBundledOnChs; each test purges them first, so whichever
        // runs second starts without the other's units.
        final String CHS_ID1 = "CBSBUN1";
        final String CHS_ID2 = "CBSBUN2";
        final String CHS_ID3 = "CBSBUN3";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(CHS_ID1);
                        purgeUnitsByEqId(CHS_ID2);
                        purgeUnitsByEqId(CHS_ID3);
                    }
                }
        );
        startHibernateAtYard1111();
        Chassis chs1 = findOrCreateTestChs(CHS_ID1);
        findOrCreateTestChs(CHS_ID2);
        findOrCreateTestChs(CHS_ID3);
        UnitFacilityVisit chsUfv1 = createInYardUfv(chs1);
        Unit chsUnit1 = chsUfv1.getUfvUnit();

        Unit chsUnit2 = null;
        Unit chsUnit3 = null;
        try {
            chsUnit2 = chsUnit1.attachEquipment(Chassis.findChassis(CHS_ID2), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            // A second carried chassis raises the carrier's payload count to 2, and both carried
            // units point straight at chsUnit1.
            chsUnit3 = chsUnit1.attachEquipment(Chassis.findChassis(CHS_ID3), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, chsUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, chsUnit3.getUnitEqRole());

        assertEquals(chsUnit1, chsUnit2.getUnitRelatedUnit());
        assertEquals(chsUnit1, chsUnit3.getUnitRelatedUnit());

        assertNull(chsUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit1.getUnitCombo(), chsUnit2.getUnitCombo());
        assertEquals(chsUnit1.getUnitCombo(), chsUnit3.getUnitCombo());

        // Carried chassis count only as payload, so the container count stays 0 with two payloads.
        assertEqCount(chsUnit1, 0, 2, 0, 0);
        endHibernate();
    }

    public void testThreeBundledFlatracksMountedOnChs() {
        final String BUN_ID1 = "BFOBUN1";
        final String BUN_ID2 = "BFOBUN2";
        final String BUN_ID3 = "BFOBUN3";
        final String CHS_ID = "BFOZ1234";

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(BUN_ID1);
                        purgeUnitsByEqId(BUN_ID2);
                        purgeUnitsByEqId(BUN_ID3);
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );

        startHibernateAtYard1111();

        UnitFacilityVisit bunUfv1 = null;
        UnitFacilityVisit bunUfv2 = null;
        UnitFacilityVisit bunUfv3 = null;
        try {
            bunUfv1 = makeUfv(BUN_ID1, UfvTransitStateEnum.S40_YARD);
            bunUfv2 = makeUfv(BUN_ID2, UfvTransitStateEnum.S40_YARD);
            bunUfv3 = makeUfv(BUN_ID3, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        findOrCreateTestChs(CHS_ID);
        Unit bunUnit1 = bunUfv1.getUfvUnit();
        Unit bunUnit2 = bunUfv2.getUfvUnit();
        Unit bunUnit3 = bunUfv3.getUfvUnit();

        try {
            bunUnit1.attachEquipment(Container.findContainer(BUN_ID2), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            bunUnit1.attachEquipment(Container.findContainer(BUN_ID3), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit chsUnit = null;
        try {
            // The chassis is attached after both payloads are on bunUnit1, so the whole
            // three-flatrack bundle sits on it through bunUnit1 alone.
            chsUnit = bunUnit1.attachEquipment(Chassis.findChassis(CHS_ID), EqUnitRoleEnum.CARRIAGE, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit3.getUnitEqRole());

        assertEquals(chsUnit, bunUnit1.getUnitRelatedUnit());
        assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
        assertEquals(bunUnit1, bunUnit3.getUnitRelatedUnit());

        assertNull(chsUnit.getUnitRelatedUnit());

        assertEquals(chsUnit.getUnitCombo(), bunUnit1.getUnitCombo());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit3.getUnitCombo());
        endHibernate();
    }

    public void testTwoUnitsOnChsWithAccessoriesAttachedToCtrAndChs() {
        final String CTR_ID1 = "TUOU1234001";
        final String CTR_ID2 = "TUOU2234001";
        final String ACRY_ID1 = "TUOACRY123";
        final String ACRY_ID2 = "TUOACRY223";
        final String ACRY_ID3 = "TUOACRY323";
        final String CHS_ID = "TUOZ1234";

        // Each purge runs in its own callback and its response is checked, so a failing purge
        // stops the test at that id; the other tests here make no check on the invoke result.
        assertTrueResponseSuccess(sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ACRY_ID1);
                    }
                }
        ));

        assertTrueResponseSuccess(sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ACRY_ID2);
                    }
                }
        ));

        assertTrueResponseSuccess(sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ACRY_ID3);
                    }
                }
        ));

        assertTrueResponseSuccess(sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(CTR_ID1);
                    }
                }
        ));

        assertTrueResponseSuccess(sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(CTR_ID2);
                    }
                }
        ));

        assertTrueResponseSuccess(sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        ));

        startHibernateAtYard1111();
        UnitFacilityVisit ctrUfv1 = null;
        UnitFacilityVisit ctrUfv2 = null;
        try {
            ctrUfv1 = makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            ctrUfv2 = makeUfv(CTR_ID2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit ctrUnit1 = ctrUfv1.getUfvUnit();
        Unit ctrUnit2 = ctrUfv2.getUfvUnit();

        findOrCreateTestAcry(ACRY_ID1);
        findOrCreateTestAcry(ACRY_ID2);
        findOrCreateTestAcry(ACRY_ID3);
        Chassis chs = findOrCreateTestChs(CHS_ID);

        Unit ctrAcryUnit1 = null;
        Unit ctrAcryUnit2 = null;
        try {
            ctrAcryUnit1 = attachFromInventoryMultipleEqAllowed(ctrUnit1, ACRY_ID1, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            ctrAcryUnit2 = attachFromInventoryMultipleEqAllowed(ctrUnit2, ACRY_ID2, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        UnitFacilityVisit chsUfv = createInYardUfv(chs);
        Unit chsUnit = chsUfv.getUfvUnit();

        Unit chsAcryUnit = null;

        try {
            // Here ACCESSORY_ON_CHS is requested directly; testTwoCtrOnChsWithAccAtchdToChsAndCtr
            // asks for ACCESSORY on a chassis and reaches the same role.
            chsAcryUnit = attachFromInventoryMultipleEqAllowed(chsUnit, ACRY_ID3, EqUnitRoleEnum.ACCESSORY_ON_CHS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            attachFromInventoryMultipleEqAllowed(ctrUnit1, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            attachFromInventoryMultipleEqAllowed(ctrUnit2, CHS_ID, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // Each container accessory keeps ACCESSORY and points at its own container, while the
        // chassis accessory holds ACCESSORY_ON_CHS and points at the chassis.
        assertEquals(EqUnitRoleEnum.ACCESSORY, ctrAcryUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY, ctrAcryUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, chsAcryUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

        assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
        assertEquals(ctrUnit1, ctrAcryUnit1.getUnitRelatedUnit());
        assertEquals(ctrUnit2, ctrAcryUnit2.getUnitRelatedUnit());
        assertEquals(chsUnit, chsAcryUnit.getUnitRelatedUnit());
        assertNull(chsUnit.getUnitRelatedUnit());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit1.getUnitCombo());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit2.getUnitCombo());
        assertEquals(ctrUnit1.getUnitCombo(), ctrAcryUnit1.getUnitCombo());
        assertEquals(ctrUnit2.getUnitCombo(), ctrAcryUnit2.getUnitCombo());
        // With the equalities above, one combo holds the chassis, both containers and all three
        // accessories.
        assertEquals(ctrUnit1.getUnitCombo(), chsAcryUnit.getUnitCombo());

        endHibernate();
    }

    public void testBareChassis() {
        final String CHS_ID = "TCHSZ1234";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );
        startHibernateAtYard1111();
        Chassis chs = findOrCreateTestChs(CHS_ID);
        try {
            // createYardUnit builds a chassis unit at yard position "Y54.1" with the generic truck
            // and vessel visits of the thread's complex; a chassis with nothing on it is PRIMARY,
            // has zero counts and no carriage unit.
            Unit unit = createYardUnit(chs, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            assertEquals(EqUnitRoleEnum.PRIMARY, unit.getUnitEqRole());
            assertEqCount(unit, 0, 0, 0, 0);
            assertNull(unit.getCarriageUnit());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    public void testBareChsWithAcry() {
        final String CHS_ID = "BCWZ1234";
        final String ACRY_ID = "BCWACRY123";

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ACRY_ID);
                        purgeUnitsByEqId(CHS_ID);
                    }
                }
        );

        startHibernateAtYard1111();
        Chassis chs = findOrCreateTestChs(CHS_ID);
        findOrCreateTestAcry(ACRY_ID);
        UnitFacilityVisit chsUfv = createInYardUfv(chs);
        Unit chsUnit = chsUfv.getUfvUnit();

        Unit acryUnit = null;
        try {
            acryUnit = chsUnit.attachEquipment(Equipment.findEquipment(ACRY_ID), EqUnitRoleEnum.ACCESSORY, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // A chassis carrying only an accessory stays PRIMARY; CARRIAGE appears only once a
        // container or payload rides on it, while the accessory's requested ACCESSORY becomes
        // ACCESSORY_ON_CHS.
        assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, acryUnit.getUnitEqRole());
        assertEquals(chsUnit, acryUnit.getUnitRelatedUnit());
        assertEquals(chsUnit.getUnitCombo(), acryUnit.getUnitCombo());
        // The chassis reports 1 in both the accessory and the on-chassis accessory counts, and the
        // accessory itself reports all zeros.
        assertEqCount(chsUnit, 0, 0, 1, 1);
        assertEqCount(acryUnit, 0, 0, 0, 0);


        try {
            // Detaching takes the accessory out of the combo entirely: its related unit and combo
            // both become null, and the chassis counts drop back to zeros.
            acryUnit.detach();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertNull(acryUnit.getUnitRelatedUnit());
        assertNull(acryUnit.getUnitCombo());

        assertEqCount(chsUnit, 0, 0, 0, 0);
        endHibernate();
    }


    public void testAccessoryUnit() {
        final String ACRY_ID = "TAUACRY123";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ACRY_ID);
                    }
                }
        );
        startHibernateAtYard1111();
        Accessory acry = findOrCreateTestAcry(ACRY_ID);
        // An accessory given its own visit is a standalone unit, so it is PRIMARY with nothing
        // counted.
        UnitFacilityVisit ufv = createInYardUfv(acry);
        Unit acryUnit = ufv.getUfvUnit();
        assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit.getUnitEqRole());
        assertEqCount(acryUnit, 0, 0, 0, 0);
        endHibernate();
    }

    public void testContainerUnit() {
        final String CTR_ID = "TCUU1234001";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(CTR_ID);
                    }
                }
        );
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = null;
        try {
            ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit unit = ufv.getUfvUnit();

        assertEquals(EqUnitRoleEnum.PRIMARY, unit.getUnitEqRole());
        // A lone container with nothing attached gives a unit set of size one from ensureUnitSet.
        assertEquals(1, unit.ensureUnitSet().size());
        assertEqCount(unit, 0, 0, 0, 0);
        endHibernate();
    }

    /**
     * Three flatracks bundled with no chassis: both payloads point at bunUnit1 and share its
     * combo, and bunUnit1 heads the chain with no related unit.
     */
    public void testBundledFlatracks() {
        final String BUN_ID1 = "TBFBUN1";
        final String BUN_ID2 = "TBFBUN2";
        final String BUN_ID3 = "TBFBUN3";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(BUN_ID1);
                        purgeUnitsByEqId(BUN_ID2);
                        purgeUnitsByEqId(BUN_ID3);
                    }
                }
        );
        startHibernateAtYard1111();
        UnitFacilityVisit bunUfv1 = null;
        UnitFacilityVisit bunUfv2 = null;
        UnitFacilityVisit bunUfv3 = null;
        try {
            bunUfv1 = makeUfv(BUN_ID1, UfvTransitStateEnum.S40_YARD);
            bunUfv2 = makeUfv(BUN_ID2, UfvTransitStateEnum.S40_YARD);
            bunUfv3 = makeUfv(BUN_ID3, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        Unit bunUnit1 = bunUfv1.getUfvUnit();
        Unit bunUnit2 = bunUfv2.getUfvUnit();
        Unit bunUnit3 = bunUfv3.getUfvUnit();


        try {
            bunUnit1.attachEquipment(Container.findContainer(BUN_ID2), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            bunUnit1.attachEquipment(Container.findContainer(BUN_ID3), EqUnitRoleEnum.PAYLOAD, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit3.getUnitEqRole());

        assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
        assertEquals(bunUnit1, bunUnit3.getUnitRelatedUnit());

        assertNull(bunUnit1.getUnitRelatedUnit());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());
        assertEquals(bunUnit1.getUnitCombo(), bunUnit3.getUnitCombo());
        endHibernate();
    }

    /**
     * Checks each count getter and, for payload and both accessory kinds, the size of the matching
     * unit list, so a count that disagrees with its list fails too; for example
     * assertEqCount(chsUnit, 2, 2, 0, 0) expects two containers, two payloads and no accessories.
     */
    private void assertEqCount(Unit inUnit, int inCtrCount, int inPayloadCount, int inAcryCount, int inAcryChsCount) {
        assertEquals(inCtrCount, inUnit.getCtrCount());
        assertEquals(inPayloadCount, inUnit.getPayloadCount());
        assertEquals(inAcryCount, inUnit.getAccessoryCount());
        assertEquals(inAcryChsCount, inUnit.getAccessoryOnChsCount());
        // Container count has no list check; only payload, accessory and on-chassis accessory
        // counts are compared against the lists from getPayloadUnits, getAccessoryUnits and
        // getAccessoryOnChsUnits.
        assertEquals(inPayloadCount, inUnit.getPayloadUnits().size());
        assertEquals(inAcryCount, inUnit.getAccessoryUnits().size());
        assertEquals(inAcryChsCount, inUnit.getAccessoryOnChsUnits().size());
    }
}
