/*
 * JUnit 3 tests for yard 1131 that check whether a yard bin counts as protected, and whether moves
 * and equipment-type changes on a unit in such a bin are accepted or refused. The outcome depends
 * on the thread data source, a role privilege and the equipment sizes involved. Every test first
 * purges any unit with its equipment id. Most then create the unit visit in one Hibernate session,
 * end it, and do their checks or updates in a later session or transaction. State passes between
 * steps through ArgoTestUtil's thread-local map and ContextHelper's thread data source, which
 * several tests restore in finally blocks. The private helpers create a role, a user and the link
 * between them, and must run in that order inside an open session before the test user context is
 * used.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoFieldUpdateProtection;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.security.business.user.SecRole;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Tests for inventory protection of units in protected (ASC) yard blocks.
 */
public class InventoryProtectionSaTestSuite extends AbstractInventoryTestCase {

    private byte[] _yrd1131OriginalCompiledYardFile;

    /**
     * Serves as the role's id, security name and description, and is looked up again by id
     * whenever a test adds or removes a privilege.
     */
    private static final String ROLE_ID                                    = "test role";
    /**
     * Passed as the user id and the display fields to findOrCreateArgoUser, and used again by
     * assignUserToRole to find that user.
     */
    private static final String TEST_USER                                  = "testuser";
    public static final  String TEST_DPW_YARD_FILE = "agw_yard.nyd";


    /**
     * The JUnit 3 name passed here selects which test method a single instance runs.
     */
    public InventoryProtectionSaTestSuite(final String inS) {
        super(inS);
    }

    /**
     * TestSuite built from the class collects every public void test method by reflection, so a
     * new test only needs the test prefix to be picked up.
     */
    public static Test suite() {
        return new TestSuite(InventoryProtectionSaTestSuite.class);
    }

    protected void setUp() throws Exception {

        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Positively test that units in an ASC Block Yard Position are detected as protected
     */
    public void testASCBlockIsDetectedAsProtected() {
        // The negative test uses the same id, so the purge below also clears a unit left by that
        // test or by an earlier run.
        final String ctrIdInYard1 = "RUIU2234001";

        EquipBasicLengthEnum basicLength = null;
        final String slot1 = "M27E03.A";

        Map<String, String> list = new HashMap<String, String>();
        list.put("MYCONTAINER", ctrIdInYard1);

        // The id reaches the purge callback through the thread-local map, and the finally block at
        // the end of the test clears it again.
        ArgoTestUtil.setThreadLocal(list);

        sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Reads back the map set just before invoke; the assert fails the test if the map
                // did not reach this callback's thread.
                Map map = ArgoTestUtil.getThreadLocal() ;
                LOGGER.debug(map) ;
                assertNotNull(map) ;
                String id = (String) map.get("MYCONTAINER");

                // Removing every unit with this equipment id first lets makeUfv create a new yard
                // visit without meeting leftovers.
                purgeUnitsByEqId(id);
            }
        });

        UnitFacilityVisit ufvYard1 = null;

        // The visit is created and its basic length is read in a session of its own. Only the
        // length is carried into the later session, where ufvYard1 is merely checked for null.
        startHibernateAtYard1131();
        try {
            ufvYard1 = makeUfv(ctrIdInYard1, UfvTransitStateEnum.S40_YARD);
            basicLength = ufvYard1.getUfvUnit().getBasicLength();
        } catch (BizViolation inBizViolation) {
            failOnException("failed creating yard unit", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1131();
        // A yard without a bin model fails the test here, before any position is built.
        Yard yrd1131 = getYrd1131();
        AbstractBin yrd1131Model = yrd1131.getYrdBinModel();
        assertNotNull(yrd1131Model);

        try {
            assertNotNull(ufvYard1);
            // Builds the position from the slot name and the unit's basic length. For slot
            // M27E03.A, the bin returned by getPosBin must report as protected.
            LocPosition yardPos = LocPosition.createYardPosition(yrd1131, slot1, null, basicLength, true);
            assertNotNull(yardPos);
            LOGGER.warn("Inventory Protection: yard position : " + yardPos.toString());
            AbstractBin yb = yardPos.getPosBin();
            assertNotNull("YardsetLogLevel bin should not be null", yb);
            LOGGER.warn("Inventory Protection: yard bin: " + yb.toString());


            // The yard utilities are fetched from Roastery by bean name on each use.
            IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
            assertNotNull("Failed to get IArgoYardUtils bean", yardUtils);

            // Core check: the bin behind M27E03.A in the yard 1131 model reports protected.
            assertTrue("ASC Block should be considered protected", yardUtils.isBinProtected(yb));


        } catch (Exception inException) {

            failOnException("InventoryProtectionTesting: failed to create position", inException);
            LOGGER.error("InventoryProtectionTesting: failed to create position", inException);
        } finally {
            // Ends the session and clears the thread-local whether the checks passed or failed, so
            // the next test on this thread starts without the map.
            endHibernate();
            ArgoTestUtil.setThreadLocal(null) ;
        }
    }

    /**
     * This test negatively tests that a regular yard block is not detected as protected
     */

    public void testNonASCBlockIsNotDetectedAsProtected() {

        final String ctrIdInYard1 = "RUIU2234001";

        EquipBasicLengthEnum basicLength = null;
        // This slot differs from the M27E03.A slot of the protected cases and must resolve to a
        // bin for which isBinProtected returns false.
        final String slot1 = "L21A01.A";

        Map<String, String> list = new HashMap<String, String>();
        list.put("MYCONTAINER", ctrIdInYard1);

        ArgoTestUtil.setThreadLocal(list);

        sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Map map = ArgoTestUtil.getThreadLocal() ;
                LOGGER.debug(map) ;
                assertNotNull(map) ;
                String id = (String) map.get("MYCONTAINER");

                purgeUnitsByEqId(id);
            }
        });

        UnitFacilityVisit ufvYard1 = null;

        startHibernateAtYard1131();
        try {
            ufvYard1 = makeUfv(ctrIdInYard1, UfvTransitStateEnum.S40_YARD);
            basicLength = ufvYard1.getUfvUnit().getBasicLength();
        } catch (BizViolation inBizViolation) {
            failOnException("failed creating yard unit", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1131();
        Yard yrd1131 = getYrd1131();
        AbstractBin yrd1131Model = yrd1131.getYrdBinModel();
        assertNotNull(yrd1131Model);

        try {
            assertNotNull(ufvYard1);
            LocPosition yardPos = LocPosition.createYardPosition(yrd1131, slot1, null, basicLength, true);
            assertNotNull(yardPos);
            LOGGER.warn("Inventory Protection: yard position : " + yardPos.toString());
            AbstractBin yb = yardPos.getPosBin();
            assertNotNull("Yard bin should not be null", yb);
            LOGGER.warn("Inventory Protection: yard bin: " + yb.toString());

            IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");

            // Same lookup as the positive test with the expectation inverted: a bin outside the
            // protected block must report false.
            assertFalse("ASC Block should not be considered protected", yardUtils.isBinProtected(yb));

        } catch (Exception inException) {

            failOnException("InventoryProtectionTesting: failed to create position", inException);
            LOGGER.error("InventoryProtectionTesting: failed to create position", inException);
        } finally {
            endHibernate();
            ArgoTestUtil.setThreadLocal(null) ;
        }
    }

    /**
     * Tests that a unit cannot be moved into the protected area through N4 without the privilege,
     * and can be once the privilege is granted.
     */
    public void testASCBlockIsProtectedFromN4Updates(){


        //First create a user and a role binding to be used during this test scope
        startHibernateAtYard1131();
        // Role, user and link are created in one session, which ends before the test user context
        // is used. assignUserToRole looks both of them up, so it must follow the two create calls.
        createTestRole();
        createTestUser();
        assignUserToRole();
        endHibernate();

        final String ctrIdInYard1 = "RUIU3334001";

        EquipBasicLengthEnum basicLength = null;
        // The visit's gkey is kept so the later transaction can hydrate the unit afresh.
        Serializable ufvGkey = null;
        final String slot1 = "M27E03.A";


        Map<String, String> list = new HashMap<String, String>();
        list.put("MYCONTAINER", ctrIdInYard1);

        ArgoTestUtil.setThreadLocal(list);

        sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Map map = ArgoTestUtil.getThreadLocal() ;
                LOGGER.debug(map) ;
                assertNotNull(map) ;
                String id = (String) map.get("MYCONTAINER");

                purgeUnitsByEqId(id);
            }
        });

        UnitFacilityVisit ufvYard1 = null;

        startHibernateAtYard1131();
        try {
            ufvYard1 = makeUfv(ctrIdInYard1, UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufvYard1);
            ufvGkey = ufvYard1.getUfvGkey();
            basicLength = ufvYard1.getUfvUnit().getBasicLength();
        } catch (BizViolation inBizViolation) {
            failOnException("failed creating yard unit", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1131();
        // Final so the later callback can build positions in this same yard object.
        final Yard yrd1131 = getYrd1131();
        AbstractBin yrd1131Model = yrd1131.getYrdBinModel();
        assertNotNull(yrd1131Model);

        try {
            assertNotNull(ufvYard1);
            LocPosition yardPos = LocPosition.createYardPosition(yrd1131, slot1, null, basicLength, true);
            assertNotNull(yardPos);
            LOGGER.warn("Inventory Protection: yard position : " + yardPos.toString());
            AbstractBin yb = yardPos.getPosBin();
            assertNotNull("Yard bin should not be null", yb);
            LOGGER.warn("Inventory Protection: yard bin: " + yb.toString());


            IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");


            // Confirms the target slot is protected before privileges are tested, so the failed
            // move that follows can be put down to protection.
            assertTrue("ASC Block should be considered protected", yardUtils.isBinProtected(yb));
        } catch (BizViolation inBizViolation) {
            failOnException("InventoryProtectionTesting: failed to create position", inBizViolation);
            LOGGER.error("InventoryProtectionTesting: failed to create position", inBizViolation);
        } finally{
            endHibernate();
            ArgoTestUtil.setThreadLocal(null) ;
        }

        //now test and ensure we can't move the unit and save through N4 without the privs to do so
        UserContext userContext = getTestUserContextAtYrd1131();
        // This transaction runs under the context from getTestUserContextAtYrd1131 instead of
        // sessionForYard1131, and both move attempts below happen inside it.
        PersistenceTemplate pt = new PersistenceTemplate(userContext);

        // Final copies let the anonymous callback read the gkey and basic length obtained in
        // earlier sessions.
        final Serializable finalUfvGkey = ufvGkey;
        final EquipBasicLengthEnum finalBasicLength = basicLength;
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                ArgoSecRole role = ArgoSecRole.findArgoSecRole(ROLE_ID);
                // Without UNIT_UPDATE_POSITION_TO_FROM_PROTECTED_YARD_POSITION, the move into the
                // protected slot must fail. The failure is expected by the time of the flush,
                // which is why flush comes before fail.
                role.removePrivilege(InventoryPrivs.UNIT_UPDATE_POSITION_TO_FROM_PROTECTED_YARD_POSITION);

                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(finalUfvGkey);
                assertNotNull(ufv);
                try {
                    LocPosition yardPos = LocPosition.createYardPosition(yrd1131, slot1, null, finalBasicLength, true);
                    assertNotNull(yardPos);
                    ufv.move(yardPos, null);
                    HibernateApi.getInstance().flush();
                    // fail throws a JUnit assertion error, not an Exception, so the catch below
                    // does not swallow it. Any Exception from move or flush is the expected
                    // outcome.
                    fail("Should not be able to move unit on the N4 side");
                } catch (Exception inException) {
                    LOGGER.debug("got expected exception when unit was moved into the protected area...ignoring", inException);
                } finally {
                    ArgoTestUtil.setThreadLocal(null) ;
                }

                // The role is looked up again before the privilege is re-added, and the visit is
                // hydrated again, so the second attempt works from fresh lookups within the same
                // transaction.
                role = ArgoSecRole.findArgoSecRole(ROLE_ID);
                role.addPrivilege(InventoryPrivs.UNIT_UPDATE_POSITION_TO_FROM_PROTECTED_YARD_POSITION);

                ufv = UnitFacilityVisit.hydrate(finalUfvGkey);
                assertNotNull(ufv);
                try {
                    LocPosition yardPos = LocPosition.createYardPosition(yrd1131, slot1, null, finalBasicLength, true);
                    assertNotNull(yardPos);
                    // With the privilege granted, the same move and flush must complete; any
                    // Exception now fails the test.
                    ufv.move(yardPos, null);
                    HibernateApi.getInstance().flush();

                } catch (Exception inException) {
                    failOnException("Updating of container position failed with an exception ", inException);
                } finally {
                    ArgoTestUtil.setThreadLocal(null) ;
                }


            }

        });
    }

    /**
     * Tests that the XPS data source is allowed to move a unit in the protected area.
     */
    public void testASCBlockAllowsXpsDataSourceUpdates(){


        // Uses its own equipment id, so its purge does not touch units created by the other tests.
        final String ctrIdInYard1 = "RUIU3335001";

        EquipBasicLengthEnum basicLength = null;
        Serializable ufvGkey = null;
        final String slot1 = "M27E03.A";


        Map<String, String> list = new HashMap<String, String>();
        list.put("MYCONTAINER", ctrIdInYard1);

        ArgoTestUtil.setThreadLocal(list);

        sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Map map = ArgoTestUtil.getThreadLocal() ;
                LOGGER.debug(map) ;
                assertNotNull(map) ;
                String id = (String) map.get("MYCONTAINER");

                purgeUnitsByEqId(id);
            }
        });

        UnitFacilityVisit ufvYard1 = null;

        startHibernateAtYard1131();
        try {
            ufvYard1 = makeUfv(ctrIdInYard1, UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufvYard1);
            ufvGkey = ufvYard1.getUfvGkey();
            basicLength = ufvYard1.getUfvUnit().getBasicLength();
        } catch (BizViolation inBizViolation) {
            failOnException("failed creating yard unit", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1131();
        Yard yrd1131 = getYrd1131();
        AbstractBin yrd1131Model = yrd1131.getYrdBinModel();
        assertNotNull(yrd1131Model);

        try {
            assertNotNull(ufvYard1);
            LocPosition yardPos = LocPosition.createYardPosition(yrd1131, slot1, null, basicLength, true);
            assertNotNull(yardPos);
            LOGGER.warn("Inventory Protection: yard position : " + yardPos.toString());
            AbstractBin yb = yardPos.getPosBin();
            assertNotNull("Yard bin should not be null", yb);
            LOGGER.warn("Inventory Protection: yard bin: " + yb.toString());


            IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");


            assertTrue("ASC Block should be considered protected", yardUtils.isBinProtected(yb));

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            assertNotNull(ufv);
            // The current data source is saved so the finally block can put it back; otherwise
            // later code on this thread would keep running as XPS.
            DataSourceEnum currentSource = ContextHelper.getThreadDataSource() ;

            try{
                // With XPS as the thread data source, moving into the protected slot and flushing
                // must not raise BizFailure.
                ContextHelper.setThreadDataSource(DataSourceEnum.XPS);
                ufv.move(yardPos, null);
                HibernateApi.getInstance().flush();
            }catch (BizFailure inBizFailure){
                LOGGER.error("XPS DataSoruce should have been allowed to update unit in protected area",inBizFailure);
                failOnException("Unexpected error while XPS datasource tried to update unit in protected area",inBizFailure);
            }
            finally{
                // Restores the saved data source whether the move passed or failed.
                ContextHelper.setThreadDataSource(currentSource);
            }
        } catch (Exception inException) {
            failOnException("InventoryProtectionTesting: failed to create position", inException);
            LOGGER.error("InventoryProtectionTesting: failed to create position", inException);
        } finally{
            endHibernate();
            ArgoTestUtil.setThreadLocal(null) ;
        }

    }

    /**
     * Tests that updating a unit in the protected yard block area through N4 fails on flush.
     */
    public void testASCBlockUnitIsProtectedFromN4Updates(){
        //[=M27E03
        final String ctrIdInYard1 = "RUIU3554001";

        // No position lookup here; createInYardUfv places the unit directly into this slot.
        final String slot1 = "M27E03.A";

        // The context is built before the purge, yet the purge still runs through
        // sessionForYard1131 rather than pt.
        UserContext userContext = getTestUserContextAtYrd1131();
        PersistenceTemplate pt = new PersistenceTemplate(userContext);

        sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrIdInYard1);
            }
        });

        pt.invoke(new CarinaPersistenceCallback() {
            // Held as a field of the callback so the creation step and the update step share the
            // same visit.
            UnitFacilityVisit _ufvYard1 = null;

            protected void doInTransaction() {
                try {
                    // The container is found or created with the USER_LCL data source, and the
                    // thread data source is not switched to XPS for this creation.
                    _ufvYard1 = createInYardUfv(Container.findOrCreateContainer(ctrIdInYard1, DataSourceEnum.USER_LCL), slot1);
                    assertNotNull(_ufvYard1);
                } catch (BizViolation inBizViolation) {
                    failOnException("Failed creating a unit in yard", inBizViolation);
                }

                try{
                    // Hydrated again by primary key, so the change below is made on the loaded
                    // visit.
                    _ufvYard1 = UnitFacilityVisit.hydrate(_ufvYard1.getPrimaryKey());
                    Unit unit = _ufvYard1.getUfvUnit();
                    // Changing the unit's OOG back value to 30 is the update that the flush below
                    // must refuse with BizFailure, because the unit sits in a protected position.
                    unit.setFieldValue(InventoryField.UNIT_OOG_BACK_CM,30);
                    // Guards the premise: the active visit's last known position must be
                    // protected, or the expected failure would prove nothing.
                    assertTrue(unit.getUnitActiveUfvNowActive().getUfvLastKnownPosition().isProtectedYardPosition());
                    HibernateApi.getInstance().flush();
                    // Reached only if flush returns normally. The JUnit assertion error it raises
                    // is not a BizFailure, so the catch below does not stop it from failing the
                    // test.
                    assertTrue("Exception was expected when protect area unit was updated:"+ unit.getUnitId(), false);//should never comeout from this step, goes to exception catch block
                } catch (BizFailure inBizFailure){
                    //expected failure
                }

            }
        });
    }

    /**
     * Checks, in one transaction, that a unit in the protected slot may take an equipment type
     * equal in size, type and height to its current one, and is refused a type that differs.
     */
    public void testAllowASCBlockN4UpdatesForSameEqType(){
        //[=M27E03
        final String ctrIdInYard1 = "SPIU3554001";

        final String slot1 = "M27E03.A";

        UserContext userContext = getTestUserContextAtYrd1131();
        PersistenceTemplate pt = new PersistenceTemplate(userContext);

        sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrIdInYard1);
            }
        });

        pt.invoke(new CarinaPersistenceCallback() {


            protected void doInTransaction() {
                try {
                    UnitFacilityVisit yardUfv = null;
                    Unit unit = null;
                    Serializable ufvGkey = null;
                    Serializable unitGkey = null;
                    // XPS is set for creation so the unit can be placed in the protected slot.
                    // USER_LCL is set afterwards so the type changes are made as a user-local
                    // source; neither is restored at the end.
                    ContextHelper.setThreadDataSource(DataSourceEnum.XPS);
                    yardUfv = createInYardUfv(Container.findOrCreateContainer(ctrIdInYard1, "2200", DataSourceEnum.USER_LCL), slot1);
                    assertNotNull(yardUfv);
                    ufvGkey = yardUfv.getUfvGkey();
                    unit = yardUfv.getUfvUnit();
                    unitGkey = unit.getUnitGkey();
                    // The unit is hydrated again by gkey before its fields are changed.
                    unit = Unit.hydrate(unitGkey);

                    // The assert after the first update expects 2201 to match the unit's current
                    // type in size, type and height; 4200 is the type that must be refused.
                    EquipType sameEqType = EquipType.findOrCreateEquipType("2201");
                    EquipType diffEqType = EquipType.findOrCreateEquipType("4200");



                    ContextHelper.setThreadDataSource(DataSourceEnum.USER_LCL);


                    try {
                        //Update the unit with an eqType of the same size, type and height as the one already on the unit.
                        unit.setFieldValue(InventoryCompoundField.UNIT_UE_EQUIP_TYPE, sameEqType);
                        // Runs only after setFieldValue returned without BizFailure, and confirms
                        // that the two types really match in size, type and height.
                        assertTrue("Should not throw exception, when updating same size eq type",sameEqType.isEqualSizeTypeHeight(unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType()));

                    } catch (BizFailure inBizFailure) {

                        failOnException("unexpected failure during inventory protected failure", inBizFailure);
                    }


                    try{
                        // Changing to a type of a different size must throw BizFailure before fail
                        // is reached. The catch then checks that the cause message carries the
                        // protected-field key.
                        unit.setFieldValue(InventoryCompoundField.UNIT_UE_EQUIP_TYPE, diffEqType);
                        fail("Should not be able to change the unit to an equip type of a different size");
                    }catch (BizFailure inBizFailure){
                        //Expected the user to be restrticted to change the unit from original eqType.
                        assertTrue("Should Throw: UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED", inBizFailure.getCause().getMessage().contains(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.getKey()));
                    }
                } catch (BizViolation inBizViolation) {
                    failOnException("unexpected failure during inventory protected failure", inBizViolation);
                }
            }
        });
    }

    /**
     * Same rule as the previous test, driven through CrudDelegate requests. Here a refusal shows
     * up as a message on the response rather than as a thrown BizFailure.
     */
    public void testN4AllowUpdatesForSameEqTypeInASCBlock() throws BizViolation {
        //[=M27E03
        final String ctrIdInYard1 = "KIRU3554001";

        final String slot1 = "M27E03.A";

        // One-element arrays hold the two type gkeys from the session that looked them up; the
        // requests below pass gkeys, not entities.
        final Serializable[] eqTyp2201Gkey = new Serializable[1];
        final Serializable[] eqTyp4200Gkey = new Serializable[1];

        sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrIdInYard1);
            }
        });


        UnitFacilityVisit yardUfv = null;
        Serializable ufvGkey = null;
        startHibernateAtYard1131();
        // The saved data source is restored in finally, so only the creation runs as XPS.
        DataSourceEnum originalSource = ContextHelper.getThreadDataSource();
        ContextHelper.setThreadDataSource(DataSourceEnum.XPS);
        try {
            yardUfv = createInYardUfv(Container.findOrCreateContainer(ctrIdInYard1, "2200", DataSourceEnum.USER_LCL), slot1);
        } finally {
            ContextHelper.setThreadDataSource(originalSource);
        }
        // Only the gkey is kept, because the requests identify the visit by it.
        ufvGkey = yardUfv.getUfvGkey();
        endHibernate();
        startHibernateAtYard1131();
        EquipType sameEqType = EquipType.findOrCreateEquipType("2201");
        eqTyp2201Gkey[0] = sameEqType.getEqtypGkey();
        EquipType diffEqType = EquipType.findOrCreateEquipType("4200");
        eqTyp4200Gkey[0] = diffEqType.getEqtypGkey();
        // Switches the thread to USER_LCL for the rest of the test and leaves it set.
        ContextHelper.setThreadDataSource(DataSourceEnum.USER_LCL);
        endHibernate();
        try {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1131());
            FieldChanges unitChanges = new FieldChanges();
            // Requests type 4200, the type the previous test expects protection to refuse for this
            // unit.
            unitChanges.setFieldChange(UnitField.UFV_EQUIP_TYPE, eqTyp4200Gkey[0]);
            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, new Serializable[]{ufvGkey});
            request.addCrudOperation(crud);
            // Runs under the action name invUpdatePhysicalStatus. A refused change is reported
            // among the response messages, so the check uses containsMessage.
            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
            assertTrue(response.containsMessage(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED));
        } catch (BizFailure inBizFailure) {
            failOnException("unexpected failure during inventory protected failure", inBizFailure);
        }

        try {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1131());
            FieldChanges unitChanges = new FieldChanges();
            unitChanges.setFieldChange(UnitField.UFV_EQUIP_TYPE, eqTyp2201Gkey[0]);
            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, new Serializable[]{ufvGkey});
            request.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
            // For type 2201, the same request must come back without the protection message.
            assertFalse(response.containsMessage(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED));
        } catch (BizFailure inBizFailure) {
            failOnException("unexpected failure during inventory protected failure", inBizFailure);
        }


    }

    /**
     * Calls the field-update protection bean directly with hand-built FieldChanges against the
     * container, covering pairs of values for equipment type, length, height and width.
     */
    public void testEqTypeUpdatesInASCBlock() throws BizViolation {
        final String ctrIdInYard = "KIRU3554011";
        final String slot1 = "M27E03.A";

        // Reused for every case below and reset to null after each check, so each assertion sees
        // only that case's outcome.
        BizViolation bizViolation = null;

        sessionForYard1131().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrIdInYard);
            }
        });
        startHibernateAtYard1131();
        // The check is called on the bean itself, with no flush or request around it.
        IArgoFieldUpdateProtection argoFieldUpdateProtection = (IArgoFieldUpdateProtection) Roastery.getBean("fieldUpdateProtection");

        EquipType eqType2200 = EquipType.findOrCreateEquipType("2200");
        EquipType eqType2201 = EquipType.findOrCreateEquipType("2201");
        EquipType eqType4200 = EquipType.findOrCreateEquipType("4200");

        // The container is created with type 2200 under TESTING. It is then placed in the
        // protected slot as XPS, so the checks below run against a unit in a protected position.
        Container ctr = Container.findOrCreateContainer(ctrIdInYard, "2200", DataSourceEnum.TESTING);
        DataSourceEnum originalSource = ContextHelper.getThreadDataSource();
        ContextHelper.setThreadDataSource(DataSourceEnum.XPS);
        try {
            createInYardUfv(ctr, slot1);
        } finally {
            ContextHelper.setThreadDataSource(originalSource);
        }
        endHibernate();


        startHibernateAtYard1131();

        FieldChanges containerFieldChanges = new FieldChanges();
        // Each setFieldChange here takes two values after the field. In this first case both
        // values are null for all four fields, and the check must refuse it.
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, null, null);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_LENGTH_MM, null, null);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_HEIGHT_MM, null, null);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_WIDTH_MM, null, null);

        try {
            argoFieldUpdateProtection.checkForProtectedFieldUpdate(containerFieldChanges, ctr);
        } catch (BizViolation inBizViolation) {
            bizViolation = inBizViolation;
        }
        assertNotNull(bizViolation);
        assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(bizViolation.getMessageKey()));
        bizViolation = null;


        containerFieldChanges = new FieldChanges();
        // Only the first value is set, giving type 2200 and 6068, 2591 and 2438 for length, height
        // and width; the second value is null. This case is still refused.
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, eqType2200, null);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_LENGTH_MM, 6068l, null);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_HEIGHT_MM, 2591l, null);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_WIDTH_MM, 2438l, null);

        try {
            argoFieldUpdateProtection.checkForProtectedFieldUpdate(containerFieldChanges, ctr);
        } catch (BizViolation inBizViolation) {
            bizViolation = inBizViolation;
        }
        assertNotNull(bizViolation);
        assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(bizViolation.getMessageKey()));
        bizViolation = null;

        containerFieldChanges = new FieldChanges();
        // Mirror of the previous case, with only the second value set; it is refused as well.
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, null, eqType2200);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_LENGTH_MM, null, 6068l);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_HEIGHT_MM, null, 2591l);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_WIDTH_MM, null, 2438l);

        try {
            argoFieldUpdateProtection.checkForProtectedFieldUpdate(containerFieldChanges, ctr);
        } catch (BizViolation inBizViolation) {
            bizViolation = inBizViolation;
        }
        assertNotNull(bizViolation);
        assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(bizViolation.getMessageKey()));
        bizViolation = null;


        containerFieldChanges = new FieldChanges();
        // Both values are set, but the types differ (2200 and 4200) while the length stays 12192
        // on both sides. This case is refused.
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, eqType2200, eqType4200);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_LENGTH_MM, 12192l, 12192l);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_HEIGHT_MM, 2591l, 2591l);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_WIDTH_MM, 2438l, 2438l);

        try {
            argoFieldUpdateProtection.checkForProtectedFieldUpdate(containerFieldChanges, ctr);
        } catch (BizViolation inBizViolation) {
            bizViolation = inBizViolation;
        }
        assertNotNull(bizViolation);
        assertTrue(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED.equals(bizViolation.getMessageKey()));
        bizViolation = null;

        containerFieldChanges = new FieldChanges();
        // Both values are set, with types 2200 and 2201 and identical dimensions on both sides.
        // This is the only one of the five cases that must pass without a BizViolation.
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, eqType2200, eqType2201);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_LENGTH_MM, 6068l, 6068l);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_HEIGHT_MM, 2591l, 2591l);
        containerFieldChanges.setFieldChange(ArgoRefField.EQ_WIDTH_MM, 2438l, 2438l);

        try {
            argoFieldUpdateProtection.checkForProtectedFieldUpdate(containerFieldChanges, ctr);
        } catch (BizViolation inBizViolation) {
            bizViolation = inBizViolation;
        }
        // The variable stays null only if checkForProtectedFieldUpdate returned without throwing.
        assertNull(bizViolation);


        endHibernate();

    }

    /**
     * Finds or creates TEST_USER and scopes it to the operator, complex, facility and yard on the
     * thread. Any level missing from the context is passed as null instead of causing a failure.
     */
    private void createTestUser() {
        ArgoUser user = ArgoUser.findOrCreateArgoUser(TEST_USER, "testuser", "testuser", TEST_USER);

        String oprId = ContextHelper.getThreadOperator() != null ? ContextHelper.getThreadOperator().getOprId() : null;
        String cpxId = ContextHelper.getThreadComplex() != null ? ContextHelper.getThreadComplex().getCpxId() : null;
        String fcyId = ContextHelper.getThreadFacility() != null ? ContextHelper.getThreadFacility().getFcyId() : null;
        String yrdId = ContextHelper.getThreadYard() != null ? ContextHelper.getThreadYard().getYrdId() : null;

        user.setScope(oprId, cpxId, fcyId, yrdId);

    }

    /**
     * Finds or creates the role ROLE_ID, fills in its name, description and creator, and ties it
     * to the thread's operator, which may be null.
     */
    private void createTestRole() {
        ArgoSecRole role = ArgoSecRole.findOrCreateSecRole(ROLE_ID);

        role.setRoleSecName(ROLE_ID);
        role.setRoleDescription(ROLE_ID);
        role.setRoleCreator("admin");
        role.setArgroleOperator(ContextHelper.getThreadOperator());

    }

    /**
     * Links TEST_USER and ROLE_ID in both directions by giving each side a fresh one-element set.
     * Both must already exist, which the asserts check first.
     */
    private void assignUserToRole(){

        ArgoUser user = ArgoUser.findArgoUser(TEST_USER);
        SecRole role = ArgoSecRole.findArgoSecRole(ROLE_ID);
        assertNotNull("User should not be null", user);
        assertNotNull("Role should not be null", role);
        Set<ArgoUser> userList = new HashSet<ArgoUser>();
        userList.add(user);
        role.setRoleBuserList(userList);

        Set<SecRole> roles = new HashSet<SecRole>();
        roles.add(role);

        user.setBuserRoleList(roles);

    }


    /**
     * Shared static log4j logger; it is declared last but used throughout, including inside the
     * anonymous callbacks.
     */
    private static final Logger LOGGER = Logger.getLogger( InventoryProtectionSaTestSuite.class );
}
