/*
 * Integration tests that send field changes through the "invSetDlvryreq" business request for one
 * unit facility visit at yard 1111, then read the unit back to check what was saved. Most tests
 * first purge any leftover unit with the same equipment id. Each builds an import unit in yard
 * state for line operator MAT inside a Hibernate session, ends that session, sends the request,
 * and opens a fresh session to hydrate and assert. Sessions come either from
 * startHibernateAtYard1111/endHibernate pairs or from sessionForYard1111 callbacks. setUp
 * guarantees MAT exists, and tearDown removes any user or role whose gkey a test stored in the
 * instance fields.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.business.security.BizGroup;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.security.business.SecurityDAO;
import com.talbero.security.business.user.BaseUser;
import com.talbero.security.business.user.SecRole;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Integration Test Cases For testing Update Delivery Requirements functionality.
 *
 */
@SuppressWarnings("deprecation")
public class UnitUpdateDeliveryRequirementsSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Login id of the restricted user built in testUpdateDlvryreqDiffLineOpr; the cleanup in that
     * test looks up the same literal "USER_DLRY" to remove a user left by an earlier run.
     */
    static final String USER_ID_ = "USER_DLRY";
    /**
     * Set only when testUpdateDlvryreqDiffLineOpr creates its user; tearDown deletes that user
     * when this is non-null and does nothing when it is null.
     */
    private Long _userGkey;
    /**
     * Role gkey recorded by testUpdateDlvryreqDiffLineOpr so tearDown can delete the role; it
     * stays null in every other test.
     */
    private Long _roleGkeyLong;
    static final String ROLE_ID_ = "TESTROLE";
    static final String PWD_ = "password";
    static final String FIRST_NAME_ = "Test";
    static final String LAST_NAME_ = "User";
    static final String ROLE_CREATOR_ = "%system%";
    /**
     * Id of the line operator that setUp creates and getMatBizUnit looks up; every test makes its
     * unit's line operator this business unit.
     */
    private static final String MAT = "MAT";

    public UnitUpdateDeliveryRequirementsSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * JUnit 3 TestSuite built from the class picks up every public method whose name starts with
     * "test", including the two flex-field tests that carry no TestNG annotation.
     */
    public static Test suite() {
        return new TestSuite(UnitUpdateDeliveryRequirementsSaTestSuite.class);
    }

    /**
     * Creates MAT as a line operator in its own session, because getMatBizUnit only finds it and
     * would return whatever the lookup gives for a missing unit.
     */
    protected void setUp() throws Exception {
        super.setUp();
        startHibernateAtYard1111();
        findOrCreateTestScopedBizUnit(MAT, BizRoleEnum.LINEOP);
        endHibernate();
    }

    /**
     * The role and the user are each loaded and deleted in a separate session. Each delete is
     * guarded by a null gkey, so tests that never create them skip both steps.
     */
    protected void tearDown() throws Exception {
        super.tearDown();

        SecurityDAO dao = (SecurityDAO) Roastery.getBean("securityDAO");
        startHibernateAtYard1111();
        if (_roleGkeyLong != null) {
            SecRole secrole = dao.loadSecRole(_roleGkeyLong);
            ArgoUtils.carefulDelete(secrole);
        }
        endHibernate();
        startHibernateAtYard1111();
        if (_userGkey != null) {
            BaseUser user = dao.loadBuser(_userGkey);
            ArgoUtils.carefulDelete(user);
        }
        endHibernate();
    }

    @org.testng.annotations.Test
    public void testGroupNotChanged() {
        final String grpId = "TGNC";
        final String ctrId = "TGNU1234001";
        Serializable unitGkey = null;

        // Make sure the Test Ultra Container does not exist in case of test failures
        // and no purgation
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                purgeUnitsByEqId("TGNC");
                purgeUnitsByEqId("TGNU1234001");
            }

        });
        UnitFacilityVisit ufv = null;
        Unit unit = null;
        startHibernateAtYard1111();
        // findOrCreateGroup reuses group TGNC on reruns, so the group itself needs no purging.
        Group group = Group.findOrCreateGroup(grpId);
        try {
            ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey();
            unit.getUnitRouting().setRtgGroup(group); //update group initially
            unit.setUnitLineOperator(getMatBizUnit());
            unit.setUnitDrayStatus(DrayStatusEnum.DRAYIN);
            unit.setUnitCategory(UnitCategoryEnum.IMPORT);
        } catch (BizViolation inBizViolation) {
            this.failOnException("Creation failed", inBizViolation);
        }
        assertNotNull(unit);
        unit.getUnitRouting().setRtgGroup(group); //make sure group is updated in routing

        // The haulier is created in the same session as the unit; only its gkey is carried past
        // endHibernate into the request.
        ScopedBizUnit trkc = findOrCreateTestScopedBizUnit("SEZTRKC", BizRoleEnum.HAULIER);
        assertNotNull(trkc);
        Serializable trkcGkey = trkc.getBzuGkey();

        endHibernate();
        //update Trucking Company information through Delivery Requirements
        FieldChanges changes = getBasicDelvryReqFcs(ctrId, ufv.getUfvGkey(), unitGkey);
        changes.setFieldChange(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_TRUCKING_COMPANY), trkcGkey);

        assertTrueResponseSuccess("Trucking Company Updation through Delivery Requirements Failed...", invokeUpdateDeliveryRqmntsRequest(changes, ufv.getUfvGkey()));

        //assert and make sure unit's group is unchanged
        startHibernateAtYard1111();
        // Group and unit are re-fetched in the new session instead of reusing the instances from
        // the session that was already ended.
        group = Group.findGroup(grpId);
        unit = Unit.hydrate(unitGkey);
        assertNotNull(unit.getUnitRouting());
        assertNotNull(unit.getUnitRouting().getRtgTruckingCompany());
        assertEquals(trkc, unit.getUnitRouting().getRtgTruckingCompany());
        assertEquals(group, unit.getUnitRouting().getRtgGroup());

        endHibernate();
    }

    @org.testng.annotations.Test
    public void testImportDeliveryReq() {

        final String ctrId = "SRG012411";
        Serializable unitGkey = null;
        ScopedBizUnit trkc = null;
        UnitFacilityVisit ufv = null;
        Unit unit = null;
        Serializable trkcGkey = null;


        // Purging runs in its own session, which is ended before the unit is created in a second
        // one.
        startHibernateAtYard1111();
        // Make sure the Test Ultra Container does not exist in case of no purgation
        purgeUnitsByEqId("SRG012411");
        endHibernate();

        startHibernateAtYard1111();
        try {
            ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv);
            unit = ufv.getUfvUnit();
            assertNotNull(unit);
            unitGkey = unit.getUnitGkey();
            unit.setUnitLineOperator(getMatBizUnit());
            unit.setUnitCategory(UnitCategoryEnum.IMPORT);
            trkc = findOrCreateTestScopedBizUnit("SEZTRKC", BizRoleEnum.HAULIER);
            assertNotNull(trkc);
            trkcGkey = trkc.getBzuGkey();
            assertNotNull(trkcGkey);

        } catch (BizViolation inBizViolation) {
            this.failOnException("Creation failed", inBizViolation);
        } finally {
            endHibernate();
        }


        //update Trucking Company information through Delivery Requirements
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_TRUCKING_COMPANY), trkcGkey);
        assertTrueResponseSuccess("Trucking Company Updation through Delivery Requirements Failed...", invokeUpdateDeliveryRqmntsRequest(changes, ufv.getUfvGkey()));

        //assert if trucking company change is reflected properly
        startHibernateAtYard1111();
        unit = Unit.hydrate(unitGkey);
        Routing routing = unit.getUnitRouting();
        assertNotNull(routing);
        ScopedBizUnit tc = routing.getRtgTruckingCompany();
        assertNotNull(tc);
        assertEquals(trkc, tc);
        endHibernate();
    }

    @org.testng.annotations.Test
    public void testUpdateDlvryreqDiffLineOpr() {
        final String ctrId = "TUDDLU1234578";
        Serializable unitGkey = null;
        Serializable ufvGkey = null;
        String dstn = "CHENNAI";

        //Make sure the container does not exist in case of test failures
        //and no purgation
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            // Removes the container, plus the user "USER_DLRY" and biz group "GRPID" that a failed
            // earlier run may have left, before this run creates them again.
            protected void doInTransaction() {
                purgeUnitsByEqId("TUDDLU1234578");
                BaseUser user = BaseUser.findBaseUser("USER_DLRY");
                ArgoUtils.carefulDelete(user);
                BizGroup bg = BizGroup.find("GRPID");
                ArgoUtils.carefulDelete(bg);
            }

        });
        startHibernateAtYard1111();
        try {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            ufvGkey = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.setUnitLineOperator(getMatBizUnit());
            unit.setUnitDrayStatus(DrayStatusEnum.DRAYIN);
            ContextHelper.getThreadUserId();
            // The biz group holds line operator POPEYE, while the unit's line operator is MAT. A
            // user assigned to this group is therefore not linked to the unit's line operator.
            BizGroup bg = BizGroup.findOrCreate("GRPID", "SIVGRP");
            ScopedBizUnit popeye = findOrCreateTestScopedBizUnit("POPEYE", BizRoleEnum.LINEOP);
            bg.addBizUnit(popeye);
            //create user
            ArgoUser user = ArgoUser.findOrCreateArgoUser(USER_ID_, PWD_, FIRST_NAME_, LAST_NAME_);
            _userGkey = user.getBuserGkey();


            // Scopes the user to the operator, complex, facility and yard used throughout this
            // class, so the request is made at the same yard as the unit.
            user.setScope(getOpr1().getId(), getCpx11().getId(), getFcy111().getId(), getYrd1111().getId());
            user.assignBizGroup(bg);
            Set<SecRole> roles = new HashSet<>();
            // The role is reused when it already exists and created otherwise. Either way it gains
            // DLVRYREQ, so the user holds that privilege when the request is sent.
            SecRole role = ArgoSecRole.findArgoSecRole(ROLE_ID_);
            if (role == null) {
                role = ArgoSecRole.findOrCreateSecRole(ROLE_ID_);
            }
            role.addPrivilege(ArgoPrivs.DLVRYREQ);
            this._roleGkeyLong = role.getRoleGkey();
            // The set is freshly created and empty, so add returns true and the assertion only
            // checks that the role was added.
            assertTrue(roles.add(role));
            user.setBuserRoleList(roles);
            user.setBuserActive("Y");
        } catch (BizViolation inBizViolation) {
            this.failOnException("Creation failed", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1111();
        final ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        final UserContext globaluser = getTestUserContext();
        // Sets UNIT_UPDATE_DLRY_REQUIREMENTS to FALSE for the test; the finally block below sets
        // it back to TRUE even if an assertion fails.
        cp.persistConfigSetting(globaluser, InventoryConfig.UNIT_UPDATE_DLRY_REQUIREMENTS, Boolean.FALSE, 1L, null);
        endHibernate();
        try {

        //Test Case Starts
        //update Delivery requirements but use the user who is not the agent of this unit's equipment
        FieldChanges changes = getBasicDelvryReqFcs(ctrId, ufvGkey, unitGkey);
        changes.setFieldChange(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_DESTIN), dstn);
        UserContext localUserContext = getAuthenticatedUserContext(USER_ID_, PWD_);
        // Built by hand instead of through invokeUpdateDeliveryRqmntsRequest, so it runs under the
        // restricted user's context and has a null key array where the helper passes the visit
        // gkey.
        CrudOperation crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", changes, null);
        BizRequest localUserRequest = new BizRequest(localUserContext);
        localUserRequest.addCrudOperation(crudOperation);
        BizResponse response = CrudDelegate.executeBizRequest(localUserRequest, "invSetDlvryreq");
        // The restricted user's request must fail with UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, not
        // merely fail in some other way.
        assertResponseFailed(response, InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS);
        //check if the unit of the particular user has not changed
        startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unitGkey);
        // Confirms the failed request wrote nothing: the destination must still differ from
        // CHENNAI.
        assertFalse(dstn.equals(unit.getUnitGoods().getGdsDestination()));
        endHibernate();

        //Now update it through administrator's account. It should pass this time.
        assertTrueResponseSuccess("Trucking Company Updation through Delivery Requirements Failed...", invokeUpdateDeliveryRqmntsRequest(changes, ufvGkey));
        startHibernateAtYard1111();
        unit = Unit.hydrate(unitGkey);
        assertEquals(dstn, unit.getUnitGoods().getGdsDestination());
        endHibernate();
        } finally {
        //make sure config value is back to defaults

        startHibernateAtYard1111();
        // A new session and config provider lookup are used here, because the session opened
        // earlier in the test may have been left unclosed if an assertion threw.
        final ConfigProvider cp1 = (ConfigProvider) Roastery.getBean("configProvider");
        final UserContext globalUser = getTestUserContext();
        cp1.persistConfigSetting(globalUser, InventoryConfig.UNIT_UPDATE_DLRY_REQUIREMENTS, Boolean.TRUE, 1L, null);
        endHibernate();
        }

    }

    @org.testng.annotations.Test
    public void testUpdateDlvryreqBlBondTrkc() {
        final String ctrId = "BLTU1858801";
        Serializable unitGkey = null;

        // Make sure the Test Ultra Container does not exist in case of test failures
        // and no purgation
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                purgeUnitsByEqId("BLTU1858801");
            }

        });

        UnitFacilityVisit ufv = null;
        startHibernateAtYard1111();
        try {
            ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            Unit unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.setUnitLineOperator(getMatBizUnit());
            unit.setUnitDrayStatus(DrayStatusEnum.DRAYIN);
        } catch (BizViolation inBizViolation) {
            this.failOnException("Creation failed", inBizViolation);
        }

        // Created inside the unit's session but outside the try, so a BizViolation during unit
        // creation still lets this setup run before the session ends.
        ScopedBizUnit trkc = findOrCreateTestScopedBizUnit("SEIZEDTRKC", BizRoleEnum.HAULIER);
        assertNotNull(trkc);
        // Looks up the field by its name "trkcIsSeizedCargoCarrier" and sets it through the
        // generic setFieldValue rather than a typed setter; the assertNotNull stops the test if
        // the dictionary has no such field.
        Metafield isSeizedCargoCarrier = Roastery.getMetafieldDictionary().findMetafield(MetafieldIdFactory.valueOf("trkcIsSeizedCargoCarrier"));
        assertNotNull(isSeizedCargoCarrier);
        trkc.setFieldValue(isSeizedCargoCarrier.getMetafieldId(), Boolean.TRUE);
        Serializable trkcGkey = trkc.getBzuGkey();

        endHibernate();
        // Checked after the session ends so a failed creation stops the test before
        // ufv.getUfvGkey() is called.
        assertNotNull(ufv);
        //update Bond Trucking Company
        FieldChanges changes = getBasicDelvryReqFcs(ctrId, ufv.getUfvGkey(), unitGkey);
        changes.setFieldChange(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY), trkcGkey);
        // Sets the bond trucking company, not the ordinary one, through its own compound field id
        // under UFV_UNIT.
        assertTrueResponseSuccess("Bonded Trucking Company Updation through Delivery Requirements Failed...", invokeUpdateDeliveryRqmntsRequest(changes, ufv.getUfvGkey()));

        //assert if the bond trucking company is changed properly
        startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unitGkey);
        assertNotNull(unit.getUnitRouting());
        assertNotNull(unit.getUnitRouting().getRtgBondTruckingCompany());
        assertEquals(trkc, unit.getUnitRouting().getRtgBondTruckingCompany());

        endHibernate();
    }

    @org.testng.annotations.Test
    public void testUpdateDlvryreqBlBondTrkcToNull() {
        final String ctrId = "BLTU1858822";

        final String dest = "KAH";
        final String newDest = "HAK";
        // Make sure the Test Ultra Container does not exist in case of test failures
        // and no purgation
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                purgeUnitsByEqId("BLTU1858822");
            }

        });
        // One-element arrays let the anonymous callbacks hand gkeys back, since locals captured by
        // an inner class must be effectively final.
        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] trkcGkey = new Serializable[1];


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                try {
                    UnitFacilityVisit ufv = makeUfv("BLTU1858822", UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    unitGkey[0] = unit.getUnitGkey();
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.setUnitLineOperator(getMatBizUnit());
                    unit.setUnitDrayStatus(DrayStatusEnum.DRAYIN);
                } catch (BizViolation inBizViolation) {
                    failOnException("Creation failed", inBizViolation);
                }

                // The haulier is flagged as an exam-site carrier in the same transaction that
                // creates the unit.
                ScopedBizUnit trkc = findOrCreateTestScopedBizUnit("EXAMSITE", BizRoleEnum.HAULIER);
                assertNotNull(trkc);
                Metafield isExamSiteCarrier = Roastery.getMetafieldDictionary().findMetafield(MetafieldIdFactory.valueOf("trkcIsExamSiteCarrier"));
                assertNotNull(isExamSiteCarrier);
                // The metafield is looked up by name, so the assertNotNull above
                // stops the test if that field is not in the dictionary.
                trkc.setFieldValue(isExamSiteCarrier.getMetafieldId(), Boolean.TRUE);
                trkcGkey[0] = trkc.getBzuGkey();
            }

        });
        //Create Routing with BondedDestination and POD1, bondTrkc
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {


            // A third transaction builds the starting routing: POD1, goods destination and bonded
            // destination all become "KAH". The bond trucking company is attached by loading the
            // haulier by gkey, because the entity from the previous transaction is not carried
            // across.
            protected void doInTransaction() {
                // With dest "KAH", the routing point is found or created with id "KAH" and second
                // argument "USKAH".
                RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint(dest, "US" + dest);
                Unit unit = Unit.hydrate(unitGkey[0]);
                Routing routing = unit.getUnitRouting();
                routing.setRtgPOD1(pod1);
                unit.getUnitGoods().setDestination(dest);
                unit.getUnitRouting().setRtgBondedDestination(dest);
                ScopedBizUnit trkc = (ScopedBizUnit) _hibernateApi.load(ScopedBizUnit.class, trkcGkey[0]);
                unit.getUnitRouting().setRtgBondTruckingCompany(trkc);
            }
        });
        //assert if UNIT_RTG_BOND_TRUCKING_COMPANY has set
        startHibernateAtYard1111();
        // Verifies the precondition before the request: the bond trucking company must be set,
        // otherwise the null check after the update would pass trivially.
        Unit unit = Unit.hydrate(unitGkey[0]);
        assertNotNull(unit.getUnitRouting().getRtgBondTruckingCompany());
        endHibernate();

        // Destination changes from "KAH" to "HAK" and the bond trucking company is sent explicitly
        // as null, so the request must clear the field rather than leave it unset.
        FieldChanges changes = getBasicDelvryReqFcs(ctrId, ufvGkey[0], unitGkey[0]);
        //change the destination and make sure the BOND trucking company is set to null
        changes.setFieldChange(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_DESTIN), newDest);
        changes.setFieldChange(
                MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY), null);
        assertTrueResponseSuccess(invokeUpdateDeliveryRqmntsRequest(changes, ufvGkey[0]));

        //assert if BOND Trucking company is set to null
        startHibernateAtYard1111();
        unit = Unit.hydrate(unitGkey[0]);
        assertNotNull(unit.getUnitRouting());
        assertNull(unit.getUnitRouting().getRtgBondTruckingCompany());
        endHibernate();
    }

    @org.testng.annotations.Test
    public void testUpdateDlvryreqUfvIbToObCarrierDirect() {

        final String ctrId = "UTOUU2332201";
        Serializable unitGkey = null;
        Serializable ufvGkey = null;

        // Make sure the Test Ultra Container does not exist in case of test failures
        // and no purgation
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                purgeUnitsByEqId("UTOUU2332201");
            }

        });
        startHibernateAtYard1111();
        try {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv);
            ufvGkey = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.setUnitLineOperator(getMatBizUnit());
            unit.setUnitDrayStatus(DrayStatusEnum.DRAYIN);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        FieldChanges changes = getBasicDelvryReqFcs(ctrId, ufvGkey, unitGkey);
        // This flag belongs to the visit itself, so it uses a plain InventoryField id rather than
        // a compound id under UFV_UNIT.
        changes.setFieldChange(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE, Boolean.TRUE);
        assertTrueResponseSuccess(invokeUpdateDeliveryRqmntsRequest(changes, ufvGkey));
        //assert that the ufv flag got toggled
        startHibernateAtYard1111();
        // Reloads the visit by equipment id rather than by the gkey captured earlier.
        UnitFacilityVisit ufv = reloadUfvById("UTOUU2332201");
        assertNotNull(ufv);
        assertTrue(ufv.getUfvIsDirectIbToObMove().booleanValue());
        endHibernate();
    }

    /*Flex Fields test cases for Update Delivery requirements*/
    /*@ 1. Update empty unit flex fields from delivery requirements and assert if they get applied*/
    /*@ 2. from delivery requirements, update unit flex fields that already have values and assert if they get applied*/
    public void testUpdateDlvryreqUnitFlexFields() {
        // A generated unique id stands in for the purge step the other tests use, so leftover
        // units from earlier runs cannot collide.
        final String ctrId = ArgoTestUtil.getUniqueId("MUDU");
        Serializable unitGkey = null;
        UnitFacilityVisit ufv = null;
        startHibernateAtYard1111();

        try {
            ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            Unit unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.setUnitLineOperator(getMatBizUnit());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        // Only the two flex fields are sent, as direct UnitField ids with no basic unit
        // identification fields; the visit is identified by the CRUD key alone.
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UNIT_FLEX_STRING01, "40");
        changes.setFieldChange(UnitField.UNIT_FLEX_STRING02, "50");
        assertTrueResponseSuccess("Update Delivery Requirements failed...", invokeUpdateDeliveryRqmntsRequest(changes, ufv.getUfvGkey()));
        startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unitGkey);
        assertEquals("Unit Flex String01 value is not updated properly", "40", unit.getUnitFlexString01());
        assertEquals("Unit Flex String02 value is not updated properly", "50", unit.getUnitFlexString02());
        endHibernate();
        // Second pass with new values on fields that now hold "40" and "50" checks that existing
        // values are overwritten, not just that empty ones are filled.
        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UNIT_FLEX_STRING01, "44");
        changes.setFieldChange(UnitField.UNIT_FLEX_STRING02, "55");
        assertTrueResponseSuccess("Update Delivery Requirements failed...", invokeUpdateDeliveryRqmntsRequest(changes, ufv.getUfvGkey()));
        startHibernateAtYard1111();
        unit = Unit.hydrate(unitGkey);
        assertEquals("Unit Flex String01 value is not updated properly", "44", unit.getUnitFlexString01());
        assertEquals("Unit Flex String02 value is not updated properly", "55", unit.getUnitFlexString02());
        endHibernate();
    }


    public void testUpdateDlvryReqUfvFlexFields() {
        String ctrId = ArgoTestUtil.getUniqueId("LAKINV042");
        // Single-element array so the lambda can pass the visit gkey out to the later steps.
        Serializable[] ufvGkey = new Serializable[1];
        // Captured once and sent in both passes, so both checks compare against the same instant.
        Date ufvDate = new Date();

        // Creation runs as a lambda in a yard 1111 session, with throwIfError chained on the
        // result of the call.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            Unit unit = ufv.getUfvUnit();
            ufvGkey[0] = ufv.getUfvGkey();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.setUnitLineOperator(getMatBizUnit());
        }).throwIfError();

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_FLEX_STRING01, "40");
        changes.setFieldChange(UnitField.UFV_FLEX_DATE01, ufvDate);
        assertTrueResponseSuccess("Update Delivery Requirements failed...", invokeUpdateDeliveryRqmntsRequest(changes, ufvGkey[0]));

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertEquals("1.Ufv Flex String01 value is not updated properly", "40", unitFacilityVisit.getUfvFlexString01());
            assertTrue("1.Ufv Flex String01 value is not updated properly",
                    DateUtil.isSameDay(ufvDate, unitFacilityVisit.getUfvFlexDate01(), ContextHelper.getThreadUserTimezone()));

        }).throwIfError();

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_FLEX_STRING01, "45");
        // The date is resent unchanged while the string moves from "40" to "45", so the second
        // pass checks an update that also carries an unchanged field.
        changes.setFieldChange(UnitField.UFV_FLEX_DATE01, ufvDate);
        assertTrueResponseSuccess("Update Delivery Requirements failed...", invokeUpdateDeliveryRqmntsRequest(changes, ufvGkey[0]));

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertEquals("2.Ufv Flex String01 value is not updated properly", "45", unitFacilityVisit.getUfvFlexString01());
            assertTrue("2.ufv date is not applies", DateUtil.isSameDay(ufvDate, unitFacilityVisit.getUfvFlexDate01(), ContextHelper.getThreadUserTimezone()));
        }).throwIfError();
    }


    /**
     * Finds MAT as a line operator and does not create it; it depends on setUp having run first.
     */
    private ScopedBizUnit getMatBizUnit() {
        return ScopedBizUnit.findScopedBizUnit(MAT, BizRoleEnum.LINEOP);
    }

    // construct FieldChanges for delvry rqmnts of a unit
    private FieldChanges getBasicDelvryReqFcs(String inCtrId, Serializable inUfvGkey, Serializable inUnitGkey) {
        // Identifies the target by equipment id, visit gkey and unit gkey; callers then add the
        // fields they actually want changed.
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UNIT_ID, inCtrId);
        changes.setFieldChange(InventoryField.UFV_GKEY, inUfvGkey);
        changes.setFieldChange(UnitField.UNIT_GKEY, inUnitGkey);
        return changes;
    }

    private BizResponse invokeUpdateDeliveryRqmntsRequest(FieldChanges inChanges, Serializable inUfvGkey) {

        // Wraps the changes in one CRUD operation on "UnitFacilityVisit" keyed by the given visit
        // gkey, and runs it as the test user at yard 1111 through "invSetDlvryreq"; the returned
        // response is left for the caller to assert.
        CrudOperation crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", inChanges, new Serializable[]{inUfvGkey});
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crudOperation);
        return CrudDelegate.executeBizRequest(request, "invSetDlvryreq");

    }
}
