/*
 * Exercises the invUpdatePhysicalStatus business request and several related unit updates at yard
 * 1111, using the session and entity helpers inherited from AbstractInventoryTestCase. Most tests
 * follow one sequence: purge leftover units, flex field overrides, commodities, agents or
 * auto-update rules in a short transaction; build a UnitFacilityVisit in a fresh transaction and
 * keep only its gkey; send a CrudOperation through CrudDelegate with no test session open; then
 * re-read the entities in a new transaction and assert on them. Gkeys cross transaction boundaries
 * in one-element final arrays, because anonymous callbacks and lambdas can only capture
 * effectively final locals. Tests that delete auto-update rules turn obsoletable delete off around
 * the deletion and turn it back on in a finally block.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.ConfigSettingField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FrameworkComponentUtils;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.AutoUpdateFlag;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.services.util.EventTestUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.util.EqualsHelper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.testng.annotations.BeforeMethod;

/**
 * Each public test method sets up its own data and purges the container ids and flex overrides it
 * uses before creating them. A rerun after a failed run therefore starts from a known state, and
 * the tests do not depend on the order in which the runner calls them.
 */
public class UnitUpdatePhysicalStatusSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Contructs a new Test Case for a given name.
     */
    public UnitUpdatePhysicalStatusSaTestSuite(String inS) {
        // JUnit's TestSuite(Class) builds one instance per test method through this constructor
        // and passes the method name, which the base class uses to pick the method to run.
        super(inS);
    }

    public static Test suite() {
        // The JUnit 3 suite collects every public void no-argument method whose name begins with
        // test. testUpdateAgentIdOneAndTwoForUnit also carries a TestNG @Test annotation.
        return new TestSuite(UnitUpdatePhysicalStatusSaTestSuite.class);
    }

    /**
     * BeforeMethod makes TestNG call this setUp as well. The parent setup must run first; the log
     * level is raised afterwards.
     */
    @BeforeMethod
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // INFO level for this class's logger lets the LOGGER.info end markers written by the flex
        // field tests appear in the output.
        LogUtils.setLogLevel(this.getClass(), Level.INFO);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Group names passed as the last argument of configureFlexFieldChanges when a flex field
     * override is created. UNIT, EQUIPMENT and CONTENTS each have a test of their own below.
     */
    private static String UNIT = "unit";
    private static String EQUIPMENT = "equipment";
    private static String CONTENTS = "contents";

    /**
     * Short aliases for unit flex string fields 02, 03 and 05. Flex3 is read through getFlex3
     * everywhere except this declaration, so an override of that method changes which field the
     * group-Unit tests use.
     */
    private static final MetafieldId Flex2 = InventoryBizMetafield.UNIT_FLEX_STRING02;
    private static final MetafieldId Flex3 = InventoryBizMetafield.UNIT_FLEX_STRING03;
    private static final MetafieldId Flex5 = InventoryBizMetafield.UNIT_FLEX_STRING05;

    /**
     * Test UpdatePhysicalStatus for Flex Field with no group specified.
     * <p/>
     * Flex Fields : <report>InventoryBizMetafield.UNIT_FLEX_STRING01</report>
     *
     */
    public void testUpdateFlexFieldsNoGrpSpecified() {
        // A fixed container id is used, so the purge below is what keeps a second run from finding
        // the unit left behind by the first.
        final String ctrId = "TUFFNG123456";
        String helpText = "Overriden FlexField without any group is visible in Others";
        String shortName = "Test Flex";
        String longName = "Test Flex With Group";
        final MetafieldId metafieldId = InventoryBizMetafield.UNIT_FLEX_STRING01;
        String flexid = metafieldId.getFieldId();
        // The purge runs in its own transaction before anything is created. It removes any unit
        // with this id and any stored DbMetafield override for UNIT_FLEX_STRING01, so the override
        // created below is the only one for this field.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeFlexFieldsById(flexid);
            }
        });
        // Yard and scope are read inside a short session. Only the yard gkey and the scope
        // coordinates are used after endHibernate closes it.
        startHibernateAtYard1111();
        Yard yard = getYrd1111();
        ScopeCoordinates scope = getScope();
        endHibernate();
        // The override's scope gkey is stored as a string. A Long yard gkey is converted to its
        // decimal text, so 1111L would become "1111"; any other type is passed through unchanged.
        Object scopeKey = yard.getYrdGkey();
        // The built-in dictionary must define UNIT_FLEX_STRING01, because the override being
        // created refers to it by id.
        Metafield field = Roastery.getMetafieldDictionary().findMetafield(metafieldId);
        assertNotNull(field);
        FieldChanges mfFcs = new FieldChanges();
        if (scopeKey instanceof Long) {
            scopeKey = scopeKey.toString();
        }
        // Unlike the other flex tests, this override is built field by field instead of through
        // configureFlexFieldChanges, and no group is set. Omitting the group is the case under
        // test. Importance is OPTIONAL and max chars is 100.
        mfFcs.setFieldChange(ConfigSettingField.MFDO_ID, flexid);
        mfFcs.setFieldChange(ConfigSettingField.MFDO_SCOPE_GKEY, scopeKey);
        mfFcs.setFieldChange(ConfigSettingField.MFDO_SCOPE, Long.valueOf(5L));
        mfFcs.setFieldChange(ConfigSettingField.MFDO_SHORT_NAME, shortName);
        mfFcs.setFieldChange(ConfigSettingField.MFDO_LONG_NAME, longName);
        mfFcs.setFieldChange(ConfigSettingField.MFDO_HELP_LABEL, helpText);
        mfFcs.setFieldChange(ConfigSettingField.MFDO_IMPORTANCE, FieldImportanceEnum.OPTIONAL);
        mfFcs.setFieldChange(ConfigSettingField.MFDO_MAX_CHARS, 100);
        // The create runs as an authenticated admin at the full operator, complex, facility and
        // yard scope from getScope. The caller holds no Hibernate session at this point.
        UserContext userContext = getAuthenticatedUserContext("admin", "admin", scope);
        BizResponse bizResponse = CrudDelegate.requestCreate(userContext, "DbMetafield", null, mfFcs);
        assertTrueResponseSuccess(bizResponse);
        // The session opened here stays open for the routing point lookup and for makeUfv, and it
        // is closed before the update request is sent.
        startHibernateAtYard1111();
        Serializable ufvGkey = null;
        // findOrCreateRoutingPoint returns an entity. The entity itself is placed in the field
        // change below, not its gkey.
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("SOA", "USSOA");
        try {
                // makeUfv needs the open session. Only the gkey is kept, because the visit entity
                // is detached once endHibernate closes the session.
                UnitFacilityVisit ufv = makeUfv("TUFFNG123456", UfvTransitStateEnum.S40_YARD);
                ufvGkey = ufv.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        // The request is built after endHibernate, so CrudDelegate does its persistence work
        // without this test holding a session.
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges unitChanges = new FieldChanges();
        // Both the unit's POL and the overridden flex 01 are set in one change set. The test
        // asserts only that the request as a whole succeeds; the flex value is never read back.
        unitChanges.setFieldChange(InventoryCompoundField.UFV_UNIT_RTG_POL, pol);
        unitChanges.setFieldChange(InventoryCompoundField.UFV_UNIT_FLEX_STRING01, "Should not be abble to change");

        // One CrudOperation on UnitFacilityVisit targets the single visit gkey. The action name
        // passed to executeBizRequest selects invUpdatePhysicalStatus as the operation that
        // applies these changes.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, new Serializable[]{ufvGkey});

        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrueResponseSuccess(response);
    }

    /**
     * Returns the four-level scope path from the test topology: operator, complex, facility, yard.
     * Every caller in this class invokes it between startHibernateAtYard1111 and endHibernate.
     */
    private ScopeCoordinates getScope() {
        return new ScopeCoordinates(new Long[]{getCpx11().getCpxOperator().getOprGkey(), getCpx11().getCpxGkey(),
                getFcy111().getFcyGkey(), getYrd1111().getYrdGkey()});
    }

    /**
     * Verifying that a Flex Field overridden with a group can be modified in yard.
     * With Grp spec : contents : InventoryBizMetafield.UNIT_FLEX_STRING05
     *
     */
    public void testUpdateFlexFieldsGrpSpecifiedAsContents() {
        // This container id is shared with testUpdateFlexFieldsNullMaxChars. Both tests purge it
        // first, so neither depends on the other running before or after it.
        final String ctrId = "TUFFG123456";
        String shortName = "Test Flex Contents";
        String longName = "Test Flex With Group Contents";
        final String flexId = Flex5.getFieldId();
        // The unit and any stored override for flex 05 are removed in one transaction before the
        // new CONTENTS-group override is created.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeFlexFieldsById(flexId);
            }
        });
        startHibernateAtYard1111();
        Yard yard = getYrd1111();
        ScopeCoordinates scope = getScope();
        endHibernate();
        Object scopeKey = yard.getYrdGkey();
        Metafield field = Roastery.getMetafieldDictionary().findMetafield(Flex5);
        assertNotNull(field);
        // The shared helper builds the override with the CONTENTS group. Here the yard gkey is
        // passed as it is, without the string conversion done in the first test.
        FieldChanges mfFcs = configureFlexFieldChanges(flexId, shortName, longName, scopeKey, CONTENTS);
        UserContext userContext = getAuthenticatedUserContext("admin", "admin", scope);
        BizResponse bizResponse = CrudDelegate.requestCreate(userContext, "DbMetafield", null, mfFcs);
        assertTrueResponseSuccess(bizResponse);
        startHibernateAtYard1111();
        Serializable ufvGkey = null;
        try {
                UnitFacilityVisit ufv = makeUfv("TUFFG123456", UfvTransitStateEnum.S40_YARD);
                ufvGkey = ufv.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges unitChanges = new FieldChanges();

        // The change uses UnitField.UFV_FLEX05 directly rather than a compound path. Success of
        // the request is the only outcome checked.
        unitChanges.setFieldChange(UnitField.UFV_FLEX05, "Should be abble to change in CONTENTS Group");

        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, new Serializable[]{ufvGkey});

        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrueResponseSuccess(response);
        // This end marker is written at INFO, the level setUp set for this class.
        LOGGER.info("testUpdateFlexFieldsGrpSpecifiedAsContents : END");

    }

    /**
     * Verifying the negative scenario where Flex Fields are allowed to be modified in Yard.
     *
     * With Grp spec : Equipments :  Flex Fields : InventoryBizMetafield.UNIT_FLEX_STRING02
     * With Grp spec : Unit : Flex Fields : InventoryBizMetafield.UNIT_FLEX_STRING03
     */
    public void testUpdateFlexFieldsGrpSpecifiedAsEquipmentAndUnit() {
        final String ctrId = "TUFFUP456123";
        final String flexOne = Flex2.getFieldId();
        final String flexTwo = getFlex3().getFieldId();
        // Scope and yard gkey are captured before the purge here, which is harmless because the
        // purge only touches units and flex overrides.
        startHibernateAtYard1111();
        Yard yard = getYrd1111();
        ScopeCoordinates scope = getScope();
        Object scopeKey = yard.getYrdGkey();
        endHibernate();

        // Both flex overrides are purged in one transaction, together with the unit, so both
        // creates below start with no stored override.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeFlexFieldsById(flexOne);
                purgeFlexFieldsById(flexTwo);
            }
        });
        String shortNameOne = "Test Flex Equipment";
        String longNameOne = "Test Flex with group Equipment";
        // getMFDictionary returns the same Roastery dictionary that the other tests call directly.
        Metafield field = getMFDictionary().findMetafield(Flex2);
        assertNotNull(field);
        // Flex 02 is overridden in the EQUIPMENT group.
        FieldChanges mfFcs = configureFlexFieldChanges(flexOne, shortNameOne, longNameOne, scopeKey, EQUIPMENT);
        UserContext userContext = getAuthenticatedUserContext("admin", "admin", scope);
        BizResponse bizResponse = CrudDelegate.requestCreate(userContext, "DbMetafield", null, mfFcs);
        assertTrueResponseSuccess(bizResponse);

        String shortNameTwo = "Test Flex Unit";
        String longNameOne1 = "Test Flex with group Unit";
        Metafield field1 = getMFDictionary().findMetafield(getFlex3());
        assertNotNull(field1);
        // Flex 03 is overridden in the UNIT group, read through getFlex3.
        FieldChanges mfFcs1 = configureFlexFieldChanges(flexTwo, shortNameTwo, longNameOne1, scopeKey, UNIT);
        userContext = getAuthenticatedUserContext("admin", "admin", scope);
        BizResponse bizResponse1 = CrudDelegate.requestCreate(userContext, "DbMetafield", null, mfFcs1);
        assertTrueResponseSuccess(bizResponse1);
        startHibernateAtYard1111();
        Serializable ufvGkey = null;
        try {
            // Creating the unit after both overrides exist means both configured fields are in
            // place when the request runs.
            UnitFacilityVisit ufv = makeUfv("TUFFUP456123", UfvTransitStateEnum.S40_YARD);
                ufvGkey = ufv.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges unitChanges = new FieldChanges();

        // Both overridden fields change in a single operation, so one request covers the EQUIPMENT
        // and UNIT groups together. If either field is refused, the whole response fails.
        unitChanges.setFieldChange(UnitField.UFV_FLEX02, "Should be abble to change in EQUIPMENT Group");
        unitChanges.setFieldChange(UnitField.UFV_FLEX03, "Should be abble to change in Unit Group");
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, new Serializable[]{ufvGkey});
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrueResponseSuccess(response);
    }

    /**
     * Test the Validation for commodity that is linked to reefer Tempreture values  .
     */
    public void testTempValidationForCommodity() {
        // Equipment type R20 is made temperature controlled below, and the container is created
        // with that type so the unit accepts a required temperature.
        final String ctrId = "TFCU1234987";
        final String eqtypId = "R20";
        final String cmdyId1 = "NO_TEMP_VALUE";
        final String cmdyId2 = "WIRH_TEMP_VALUE";
        // The unit is purged before the commodities. purgeCommodityById is called outside any
        // callback because it opens its own transaction and then sends a delete through
        // CrudDelegate.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });
        purgeCommodityById(cmdyId1);
        purgeCommodityById(cmdyId2);
        // The equipment type flag and the container are set up in one transaction, before the unit
        // is created in the next.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EquipType rfrEqtype = EquipType.findOrCreateEquipType(eqtypId);
                rfrEqtype.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
                findOrCreateTestCtr(ctrId, eqtypId);
            }
        });
        // One-element arrays carry gkeys out of the anonymous callbacks, since those callbacks can
        // only capture final locals.
        final Serializable []unitGkey = new Serializable[1];
        final Serializable []ufvGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try{
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    unitGkey[0] = unit.getUnitGkey();
                    Equipment eq = unit.getPrimaryEq();
                    assert eq != null;
                    // The primary equipment's type is upgraded to R20 with USER_LCL as the data
                    // source, on top of the container created above.
                    eq.upgradeEqType(eqtypId, DataSourceEnum.USER_LCL);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        final Serializable []cmdy1Gkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
               // Commodity NO_TEMP_VALUE has no min or max set and both validation flags off. The
               // unit is reloaded by gkey in this transaction before its commodity is changed.
               Commodity cmdy1 = Commodity.findOrCreateCommodity(cmdyId1);
               cmdy1Gkey[0] = cmdy1.getCmdyGkey();
               cmdy1.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, Boolean.FALSE);
               cmdy1.setFieldValue(ArgoRefField.CMDY_TEMP_VALIDATED, Boolean.FALSE);
                Unit unit = reloadUnit(unitGkey[0]);
                assert unit != null;
               unit.updateCommodity(cmdy1);
            }
        });
        // With both flags off and no range, a required temperature of 16 C is expected to be
        // accepted.
        assertTrueResponseSuccess(updateDetails(ufvGkey, getTempFieldChange(16)));
        // The flags on the same commodity are turned on while it still has no min or max. The
        // commodity is loaded by the gkey kept from the previous transaction.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Commodity cmdy1 = (Commodity) _hibernateApi.load(Commodity.class, cmdy1Gkey[0]);
                cmdy1.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, Boolean.TRUE);
                cmdy1.setFieldValue(ArgoRefField.CMDY_TEMP_VALIDATED, Boolean.TRUE);
            }
        });
        // With the flags on but no range, 18 C is expected to be accepted.
        assertTrueResponseSuccess(updateDetails(ufvGkey, getTempFieldChange(18)));
        final Serializable []cmdy2Gkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Commodity WIRH_TEMP_VALUE gets a range of 2.0 to 25.0 C with both flags on, and
                // it replaces the first commodity on the unit.
                Commodity cmdy2 = Commodity.findOrCreateCommodity(cmdyId2);
                cmdy2Gkey[0] = cmdy2.getCmdyGkey();
                cmdy2.updateCmdyTempMin(2.0);
                cmdy2.updateCmdyTempMax(25.0);
                cmdy2.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, Boolean.TRUE);
                cmdy2.setFieldValue(ArgoRefField.CMDY_TEMP_VALIDATED, Boolean.TRUE);
                Unit unit = reloadUnit(unitGkey[0]);
                assert unit != null;
                unit.updateCommodity(cmdy2);
            }
        });
        // 8 C lies inside the 2.0 to 25.0 range, and the request is expected to succeed.
        assertTrueResponseSuccess(updateDetails(ufvGkey, getTempFieldChange(8)));
        // Both flags are turned off again, while the range stays on the commodity.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Commodity cmdy2 = (Commodity) _hibernateApi.load(Commodity.class, cmdy2Gkey[0]);
                cmdy2.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, Boolean.FALSE);
                cmdy2.setFieldValue(ArgoRefField.CMDY_TEMP_VALIDATED, Boolean.FALSE);
            }
        });
        // With the flags off, 12 C is expected to be accepted.
        assertTrueResponseSuccess(updateDetails(ufvGkey, getTempFieldChange(12)));
    }

    /**
     * Test updating Unit Agent 1 and Unit Agent 2 through UpdatePhysicalStatus.
     *
     */
    @org.testng.annotations.Test
    public void testUpdateAgentIdOneAndTwoForUnit(){
        // Ids come from getUniqueId with a prefix. The purge below still removes any unit or agent
        // that already carries them.
        final String ctrId = getUniqueId("ANTU", 7);
        final String agentIdOne = getUniqueId("AGENT_ONE", 4);
        final String agentIdTwo = getUniqueId("AGENT_TWO", 4);
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                for (String agentId : new String[]{agentIdOne, agentIdTwo}) {
                    // Each agent is looked up by id in the AGENT role and cast to Agent before
                    // being handed to carefulDelete.
                    Agent agent = (Agent) ScopedBizUnit.findScopedBizUnit(agentId, BizRoleEnum.AGENT);
                    ArgoUtils.carefulDelete(agent);
                }
            }
        });

        // invoke returns a MessageCollector, and checking it for success makes a failure in agent
        // creation stop the test here.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                for (String agentId : new String[]{agentIdOne, agentIdTwo}) {
                    // findOrCreateAgent is given the id as both of its arguments.
                    Agent.findOrCreateAgent(agentId, agentId);
                }
            }
        });
        assertTrueResponseSuccess(mc);
        final Serializable[] ufvGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    // A new unit starts with neither agent set, so the assertions after the update
                    // show a change rather than a leftover value.
                    assertNull(unit.getUnitAgent1());
                    assertNull(unit.getUnitAgent2());
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        // The agents are resolved in a short session. Only their bzu gkeys are used once it
        // closes.
        startHibernateAtYard1111();
        ScopedBizUnit sbz = ScopedBizUnit.findScopedBizUnit(agentIdOne,BizRoleEnum.AGENT);
        Agent agentOne = Agent.resolveAgentFromScopedBizUnit(sbz);
        assertNotNull(agentOne);
        sbz = ScopedBizUnit.findScopedBizUnit(agentIdTwo,BizRoleEnum.AGENT);
        Agent agentTwo = Agent.resolveAgentFromScopedBizUnit(sbz);
        assertNotNull(agentTwo);
        endHibernate();
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges unitChanges = new FieldChanges();
        // The agent fields take bzu gkeys, unlike the POL change in the first test, which took an
        // entity.
        unitChanges.setFieldChange(UnitField.UFV_AGENT1, agentOne.getBzuGkey());
        unitChanges.setFieldChange(UnitField.UFV_AGENT2, agentTwo.getBzuGkey());
        // The ufvGkey array is passed straight through as the operation's target keys.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, ufvGkey);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrueResponseSuccess(response);

        // Verification runs in a new transaction, and the agents are resolved again because the
        // entities from the earlier session are detached.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                ScopedBizUnit scopedBizUnit = ScopedBizUnit.findScopedBizUnit(agentIdOne,BizRoleEnum.AGENT);
                Agent  agntone = Agent.resolveAgentFromScopedBizUnit(scopedBizUnit);
                scopedBizUnit = ScopedBizUnit.findScopedBizUnit(agentIdTwo,BizRoleEnum.AGENT);
                Agent agntTwo = Agent.resolveAgentFromScopedBizUnit(scopedBizUnit);
                Unit unit = reloadUnitById(ctrId);
                // Hibernate's EqualsHelper.equals returns false rather than throwing when exactly
                // one side is null. The bzu id comparisons that follow dereference the agents, so
                // they run only after these checks pass.
                assertTrue(EqualsHelper.equals(unit.getUnitAgent1(), agntone));
                assertTrue(EqualsHelper.equals(unit.getUnitAgent2(), agntTwo));
                assertEquals(unit.getUnitAgent1().getBzuId(), agntone.getBzuId());
                assertEquals(unit.getUnitAgent2().getBzuId(), agntTwo.getBzuId());
            }
        });
    }


    /**
     * This  test case will verify that the AutoUpadate Rule are working.
     * If a Rule for an Event type specifies the Unit Agent1 and Unit Agent2 fields,
     * recording that event on a unit populates these fields.
     *
     */
    public void testCreateUpdateRuleAndUpdateUnitAgent() {


        // Both agent ids are built from the same prefix and length. They are distinct agents only
        // if getUniqueId gives a different value on each call.
        final String autorName = getUniqueId("AUTORNAME", 3);
        final String agentIdOne = getUniqueId("AUTOR_AGNT", 2);
        final String agentIdTwo = getUniqueId("AUTOR_AGNT", 2);
        final String ctrId1 = "AURU2264311";
        final String ctrId2 = "AURU2264322";
        try {
            // The purges run with obsoletable delete disabled. The finally block re-enables it
            // even if a purge throws, so later tests see the usual setting.
            _hibernateApi.setObsoletableDeleteEnabled(false);
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(ctrId1);
                    purgeUnitsByEqId(ctrId2);
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // Besides the rule with this name, every auto-update rule already bound to
                    // UNIT_BUNDLE is deleted, so only the rule created below can act when that
                    // event is recorded.
                    AutoUpdateRule autor = AutoUpdateRule.findAutoUpdateRule(autorName);
                    ArgoUtils.carefulDelete(autor);
                    Collection autorCol = AutoUpdateRule.getAutoUpdateRules(getEvntTyp(EventEnum.UNIT_BUNDLE));
                    if (!autorCol.isEmpty()) {
                        for (Iterator iter = autorCol.iterator(); iter.hasNext();) {
                            AutoUpdateRule autoRle = (AutoUpdateRule) iter.next();
                            ArgoUtils.carefulDelete(autoRle);
                        }
                    }
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // Agents left over from an earlier run with the same ids are removed inside
                    // the same try, so their deletion also runs with obsoletable delete disabled.
                    for (String agentId : new String[]{agentIdOne, agentIdTwo}) {
                        Agent agent = (Agent) ScopedBizUnit.findScopedBizUnit(agentId, BizRoleEnum.AGENT);
                        ArgoUtils.carefulDelete(agent);
                    }
                }
            });
        } finally {
            _hibernateApi.setObsoletableDeleteEnabled(true);
        }

        // The agents are created after the finally block, with the default delete setting
        // restored.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                for (String agentId : new String[]{agentIdOne, agentIdTwo}) {
                    Agent.findOrCreateAgent(agentId, agentId);
                }
            }
        });
        assertTrueResponseSuccess(mc);
        final Serializable[] eventTypGkey = new Serializable[1];
        final Serializable[] autorGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The event type is resolved from EventEnum.UNIT_BUNDLE. Its gkey and the new
                // rule's gkey are carried to the next transaction through the arrays.
                EventType eventType = EventType.resolveIEventType(getEvntTyp(EventEnum.UNIT_BUNDLE));
                assertNotNull(eventType);
                eventTypGkey[0] = eventType.getEvnttypeGkey();
                // The rule is bound only to the event type; the three remaining arguments are
                // passed as null.
                AutoUpdateRule testAutoUpRule = ServiceTestUtils.findOrCreateAutoUpdateRule(autorName, eventType, null, null, null);
                autorGkey[0] = testAutoUpRule.getAutorlGkey();
            }
        });

        // The rule's fields are added in a separate transaction that reloads the event type and
        // rule by gkey. Each field stores an agent's bzu gkey as a string, keyed by the qualified
        // unit field id.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EventType evntType = (EventType) _hibernateApi.load(EventType.class, eventTypGkey[0]);
                assertNotNull(evntType);
                AutoUpdateRule autoUpRule = (AutoUpdateRule) _hibernateApi.load(AutoUpdateRule.class, autorGkey[0]);
                assertNotNull(autoUpRule);
                Agent agentOne = Agent.findAgentByName(agentIdOne);
                Agent agentTwo = Agent.findAgentByName(agentIdTwo);
                ServiceTestUtils.createAutoUpdateField(autoUpRule, UnitField.UNIT_AGENT1.getQualifiedId(), agentOne.getBzuGkey().toString());
                ServiceTestUtils.createAutoUpdateField(autoUpRule, UnitField.UNIT_AGENT2.getQualifiedId(), agentTwo.getBzuGkey().toString());
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // Both units are created in the yard. Attaching unit2's primary equipment to
                    // unit1 as payload in the same transaction is the step that the assertions
                    // below expect to record UNIT_BUNDLE on unit1 and apply the rule.
                    UnitFacilityVisit ufv1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
                    Unit unit1 = ufv1.getUfvUnit();
                    assertNull(unit1.getUnitAgent1());
                    assertNull(unit1.getUnitAgent2());
                    UnitFacilityVisit ufv2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
                    Unit unit2 = ufv2.getUfvUnit();
                    unit1.attachPayload(unit2.getPrimaryEq());
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                ScopedBizUnit scopedBizUnit = ScopedBizUnit.findScopedBizUnit(agentIdOne, BizRoleEnum.AGENT);
                Agent agntone = Agent.resolveAgentFromScopedBizUnit(scopedBizUnit);
                scopedBizUnit = ScopedBizUnit.findScopedBizUnit(agentIdTwo, BizRoleEnum.AGENT);
                Agent agntTwo = Agent.resolveAgentFromScopedBizUnit(scopedBizUnit);
                // unit1 is reloaded by container id, and both the recorded event and the two
                // agents filled in by the rule are checked.
                Unit unit = reloadUnitById(ctrId1);
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.UNIT_BUNDLE, unit));
                assertTrue(EqualsHelper.equals(unit.getUnitAgent1(), agntone));
                assertTrue(EqualsHelper.equals(unit.getUnitAgent2(), agntTwo));
            }
        });
        // The rule is deleted with obsoletable delete disabled, and the setting is restored in
        // finally even if the delete throws.
        try {
            _hibernateApi.setObsoletableDeleteEnabled(false);
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
            AutoUpdateRule autor = AutoUpdateRule.findAutoUpdateRule(autorName);
                    ArgoUtils.carefulDelete(autor);
                }
            });
        } finally {
            _hibernateApi.setObsoletableDeleteEnabled(true);
        }
    }

    /**
     * Checks that an auto-update rule carrying a hold flag applies that hold to a unit when
     * UNIT_BUNDLE is recorded through the invAttachEquipment request.
     */
    public void testCreateUpdateRuleAndApplyHoldOnUnit() {
        final String autorName = getUniqueId("AUTORNAME", 3);
        // The flag type id and service rule id are unique as well, so hold definitions from
        // earlier runs are not reused.
        final String ctrId1 = getUniqueId("AURU", 7);
        final String ctrId2 = getUniqueId("AUBU", 7);
        final String flagTypeId = getUniqueId("AURHOLD", 4);
        final String serviceRuleId = getUniqueId("ARU_SRVRUL", 4);
        // Same purge as the agent test: the named rule and every rule bound to UNIT_BUNDLE are
        // removed with obsoletable delete disabled.
        try {
            _hibernateApi.setObsoletableDeleteEnabled(false);
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(ctrId1);
                    purgeUnitsByEqId(ctrId2);
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    AutoUpdateRule autor = AutoUpdateRule.findAutoUpdateRule(autorName);
                    ArgoUtils.carefulDelete(autor);
                    Collection autorCol = AutoUpdateRule.getAutoUpdateRules(getEvntTyp(EventEnum.UNIT_BUNDLE));
                    if (!autorCol.isEmpty()) {
                        for (Iterator iter = autorCol.iterator(); iter.hasNext();) {
                            AutoUpdateRule autoRle = (AutoUpdateRule) iter.next();
                            ArgoUtils.carefulDelete(autoRle);
                        }
                    }
                }
            });
        } finally {
            _hibernateApi.setObsoletableDeleteEnabled(true);
        }
        // This creates the UNIT_BUNDLE event type on the UNIT entity, a hold flag type applied by
        // that event and a SIMPLE_HOLD service rule, through the override at the end of this
        // class. The final false selects UNIT rather than EQ.
        MessageCollector mc = createHoldOrPermission("UNIT_BUNDLE", flagTypeId, serviceRuleId, ServiceRuleTypeEnum.SIMPLE_HOLD, true, false);
        assertTrueResponseSuccess(mc);
        final Serializable[] eventTypGkey = new Serializable[1];
        final Serializable[] autorGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EventType eventType = EventType.resolveIEventType(getEvntTyp(EventEnum.UNIT_BUNDLE));
                assertNotNull(eventType);
                eventTypGkey[0] = eventType.getEvnttypeGkey();
                AutoUpdateRule testAutoUpRule = ServiceTestUtils.findOrCreateAutoUpdateRule(autorName, eventType, null, null, null);
                autorGkey[0] = testAutoUpRule.getAutorlGkey();
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EventType evntType = (EventType) _hibernateApi.load(EventType.class, eventTypGkey[0]);
                assertNotNull(evntType);
                AutoUpdateRule autoUpRule = (AutoUpdateRule) _hibernateApi.load(AutoUpdateRule.class, autorGkey[0]);
                assertNotNull(autoUpRule);
                // The flag type must already exist from createHoldOrPermission. An AutoUpdateFlag
                // linking it to the rule is created only if none exists, and its release field is
                // false.
                FlagType holdFlag = FlagType.findFlagType(flagTypeId);
                assertNotNull(holdFlag);
                AutoUpdateFlag holdUpdateFlag1 = AutoUpdateFlag.findAutoUpdateFlag(holdFlag, autoUpRule);
                if (holdUpdateFlag1 == null) {
                    holdUpdateFlag1 = new AutoUpdateFlag();
                    holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_AUTO_UPDATE_RULE, autoUpRule);
                    holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_FLAG_TYPE, holdFlag);
                    holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_IS_RELEASE, false);
                    // saveOrUpdate persists the new link in this transaction. The earlier null
                    // check means a rerun does not create a second link for the same flag and
                    // rule.
                    _hibernateApi.saveOrUpdate(holdUpdateFlag1);
                }
            }
        });
        final Serializable[] unitGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // Both units are created in the yard, but only unit1's gkey is kept; unit2 is
                    // found later by its full equipment id.
                    UnitFacilityVisit ufv = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unitGkey[0] = unit.getUnitGkey();
                    makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        try {
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            FieldChanges changes = new FieldChanges();
            // The attach request names the equipment by its full id and the receiving unit by
            // gkey, with PAYLOAD as the non-primary role. The operation passes null target keys
            // because the unit is given in the field changes.
            changes.setFieldChange(UnitField.UE_EQ_ID_FULL, ctrId2);
            changes.setFieldChange(UnitField.UE_UNIT, unitGkey[0]);
            changes.setFieldChange(InventoryBizMetafield.UE_NON_PRIMARY_ROLE, EqUnitRoleEnum.PAYLOAD);
            CrudOperation crudoperation = new CrudOperation(null, 2, "Unit", changes, null);
            request.addCrudOperation(crudoperation);
            BizResponse response = CrudDelegate.executeBizRequest(request, "invAttachEquipment");
            assertTrueResponseSuccess(response);
        } catch (Exception inBizViolation) {
            failOnException("Cannot attach the chs to the ctrUnit ", inBizViolation);
        }
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = reloadUnitById(ctrId1);
                // Both the bundle event and the hold flag are expected on unit1; the flag comes
                // from the AutoUpdateFlag on the rule.
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.UNIT_BUNDLE, unit));
                assertTrue(sm().isEntityFlaggedWith(flagTypeId, unit, null, null, null));
            }
        });
        // The rule is removed in a new transaction, with obsoletable delete disabled and
        // re-enabled in finally.
        try {
            _hibernateApi.setObsoletableDeleteEnabled(false);
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    AutoUpdateRule autor = AutoUpdateRule.findAutoUpdateRule(autorName);
                    ArgoUtils.carefulDelete(autor);
                }
            });
        } finally {
            _hibernateApi.setObsoletableDeleteEnabled(true);
        }
    }

    /**
     * Verifying that a flex field with group spec Unit can be set and cleared for several
     * unit facility visits in one yard operation.
     * <report>InventoryBizMetafield.UNIT_FLEX_STRING03</report>
     *
     */
    public void testUpdateFlexFieldsForGrpRecord() {
        final String ctrId1 = "GAN3343026";
        final String ctrId2 = "GAN1243026";
        final String flexThree = getFlex3().getFieldId();
        startHibernateAtYard1111();
        Yard yard = getYrd1111();
        ScopeCoordinates scope = getScope();
        Object scopeKey = yard.getYrdGkey();
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
                purgeFlexFieldsById(flexThree);
            }
        });
        String shortNameTwo = "Test Flex Unit";
        String longNameOne = "Test Flex with group Unit";
        Metafield field = getMFDictionary().findMetafield(getFlex3());
        assertNotNull(field);
        FieldChanges mfFcs = configureFlexFieldChanges(flexThree, shortNameTwo, longNameOne, scopeKey, UNIT);
        UserContext userContext = getAuthenticatedUserContext("admin", "admin", scope);
        BizResponse bizResponse = CrudDelegate.requestCreate(userContext, "DbMetafield", null, mfFcs);
        assertTrueResponseSuccess(bizResponse);
        startHibernateAtYard1111();
        // Both visit gkeys go into one array, so a single CrudOperation updates both visits.
        final Serializable[] ufvGky = new Serializable[2];
        try {
            // The literal ids match ctrId1 and ctrId2, which were purged above.
            UnitFacilityVisit ufv1 = makeUfv("GAN3343026", UfvTransitStateEnum.S40_YARD);
            UnitFacilityVisit ufv2 = makeUfv("GAN1243026", UfvTransitStateEnum.S40_YARD);
            ufvGky[0] = ufv1.getUfvGkey();
            ufvGky[1] = ufv2.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges unitChanges = new FieldChanges();
        // The first request sets flex 03 to LINE on both visits.
        unitChanges.setFieldChange(UnitField.UFV_FLEX03, "LINE");
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, ufvGky);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrueResponseSuccess(response);
        startHibernateAtYard1111();
        // Each visit is hydrated by gkey in a new session, and the value is read through its unit.
        UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGky[0]);
        unitFacilityVisit.getUfvUnit().getUnitFlexString03();
        assertEquals("Flex Fields should get updated", "LINE", unitFacilityVisit.getUfvUnit().getUnitFlexString03());
        UnitFacilityVisit unitFacilityVisit1 = UnitFacilityVisit.hydrate(ufvGky[1]);
        assertEquals("Flex Fields should get updated", "LINE", unitFacilityVisit1.getUfvUnit().getUnitFlexString03());
        endHibernate();
        request = new BizRequest(getTestUserContextAtYrd1111());
        unitChanges = new FieldChanges();
        // The second request sets the field to null for both visits, checking that clearing works
        // across several targets in the same way as setting.
        unitChanges.setFieldChange(UnitField.UFV_FLEX03, null);
        crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, ufvGky);
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrueResponseSuccess(response);
        startHibernateAtYard1111();
        unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGky[0]);
        unitFacilityVisit.getUfvUnit().getUnitFlexString03();
        assertEquals("Flex Fields should get updated to null", null, unitFacilityVisit.getUfvUnit().getUnitFlexString03());
        unitFacilityVisit1 = UnitFacilityVisit.hydrate(ufvGky[1]);
        assertEquals("Flex Fields should get updated to null", null, unitFacilityVisit1.getUfvUnit().getUnitFlexString03());
        endHibernate();
    }

    /**
     * Verifying that an SNX import overwrites the short name of a flex field overridden in GUI.
     *
     */
    public void testSnxImportOfOverriddenFlexThrowsException() {
        // flexTwo is effectively final, which is what lets the anonymous callback capture it
        // without the final keyword.
        String flexTwo = Flex2.getFieldId();
        String byUnitTest = "By UnitTest";
        String bySnxImport = "By SnxImport";
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeFlexFieldsById(flexTwo);
            }
        });
        startHibernateAtYard1111();
        Yard yard = getYrd1111();
        ScopeCoordinates scope = getScope();
        Object scopeKey = yard.getYrdGkey();
        endHibernate();
        UserContext userContext = getAuthenticatedUserContext("admin", "admin", scope);

        // The override is created with the UNIT group and with both short and long name set to By
        // UnitTest.
        FieldChanges mfFcs = configureFlexFieldChanges(flexTwo, byUnitTest, byUnitTest, scopeKey, UNIT);
        BizResponse bizResponse = CrudDelegate.requestCreate(userContext, "DbMetafield", null, mfFcs);
        assertTrueResponseSuccess(bizResponse);

        // The metafield dictionary is refreshed after the create and again after the import. The
        // domain query itself reads the stored DbMetafield rows.
        FrameworkComponentUtils.refreshMetafieldDictionary(userContext, true);
        // The query selects only the short name of rows whose MFDO_ID equals flexTwo.
        DomainQuery dq = QueryUtils.createDomainQuery("DbMetafield")
                .addDqField(ConfigSettingField.MFDO_SHORT_NAME).addDqPredicate(PredicateFactory.eq(ConfigSettingField.MFDO_ID, flexTwo));
        startHibernateAtYard1111();

        QueryResult result = _hibernateApi.findValuesByDomainQuery(dq);
        // At least one row is required, and every row must carry the expected short name, so a
        // second row with another name fails too.
        assertTrue(result != null && result.getTotalResultCount() > 0);
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            String shortName = (String) result.getValue(i, ConfigSettingField.MFDO_SHORT_NAME);
            assertEquals(byUnitTest, shortName);
        }
        endHibernate();
        // The SNX file is imported by name with the admin context. Afterwards every matching row
        // is expected to carry By SnxImport, so the imported value replaces the one created in the
        // GUI.
        importSnxFromFile("SnxDbMetafieldImporterUnitFlexString02.xml", userContext);
        FrameworkComponentUtils.refreshMetafieldDictionary(userContext, true);
        startHibernateAtYard1111();
        result = _hibernateApi.findValuesByDomainQuery(dq);
        assertTrue(result != null && result.getTotalResultCount() > 0);
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            String shortName = (String) result.getValue(i, ConfigSettingField.MFDO_SHORT_NAME);
            assertEquals(bySnxImport, shortName);
        }
        endHibernate();
    }

    /**
     * Below Test case is to verify:
     * 1. AutoUpdateRule for Auto update of unit field-Mnr Status & unit Field-Condition.
     *
     */
    public void testAutoUpdateFieldMnrStatusAndCondition() {
        final String ruleName = "testAutoUpdateFieldMnrStatusAndCondition";
        final String ctrId1 = "AUTOU7234001";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // updateOrCreateEventType ensures UNIT_PROPERTY_UPDATE exists on the UNIT entity.
                // A condition and an M&R status named Rectify are found or created.
                EventType eventType = EventType.updateOrCreateEventType(EventEnum.UNIT_PROPERTY_UPDATE.getId(), EventEnum.UNIT_PROPERTY_UPDATE.getDescription(), LogicalEntityEnum.UNIT, null);
                EquipCondition eqcondition = EquipCondition.findOrCreateEquipCondition("Rectify");
                MnrStatus mnrStatus = MnrStatus.findOrCreateMnrStatus("Rectify");
                AutoUpdateRule autoUpdateRule = ServiceTestUtils.findOrCreateAutoUpdateRule(ruleName, eventType, null, null, null);
                assertNotNull(autoUpdateRule);
                // The rule is set to ACTIVE, and its two fields store the M&R status and condition
                // gkeys as strings under the qualified unit field ids.
                autoUpdateRule.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpdateRule, UnitField.UNIT_MNR_STATUS.getQualifiedId(), String.valueOf(mnrStatus.getMnrstatGkey()));
                ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpdateRule, UnitField.UNIT_CONDITION_I_D.getQualifiedId(), String.valueOf(eqcondition.getEqcondGkey()));
            }
        });

        // The unit is purged after the rule is set up. Units need no rule to exist, so this order
        // does not matter.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // The visit is created in S10_ADVISED state, unlike the S40_YARD visits in the
                    // other tests.
                    makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
                } catch (BizViolation inBizViolation) {
                    failOnException("failed creating yard unit", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // UNIT_PROPERTY_UPDATE is recorded directly on the unit with a freight kind change
                // to MTY. That event is the one the rule is bound to.
                Unit unit = reloadUnitById(ctrId1);
                FieldChanges applyFcs = new FieldChanges();
                applyFcs.setFieldChange(MetafieldIdFactory.valueOf("ufvUnit.unitFreightKind"), FreightKindEnum.MTY);
                unit.updateFreightKind(FreightKindEnum.MTY);
                unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, applyFcs, null);
            }
        });

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrId1);
        assertNotNull(unit);
        // The services manager is fetched directly here; sm() does the same lookup.
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
        assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_PROPERTY_UPDATE, unit));
        // Only presence is asserted; the exact condition and M&R status objects are not compared.
        assertNotNull(unit.getUnitConditionID());
        assertNotNull(unit.getUnitMnrStatus());
        endHibernate();
        // The rule is deleted with obsoletable delete disabled, and the setting is restored in
        // finally.
        try {
            _hibernateApi.setObsoletableDeleteEnabled(false);
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    AutoUpdateRule rule = AutoUpdateRule.findAutoUpdateRule(ruleName);
                    ArgoUtils.carefulDelete(rule);
                }
            });
        } finally {
            _hibernateApi.setObsoletableDeleteEnabled(true);
        }
    }

    /**
     * Test overriding maxChar of a Flex Field to null.
     * Flex Field : <report>InventoryBizMetafield.UNIT_FLEX_STRING05</report>
     * Group Spec : Contents
     * Test will create Flex Fields with maxChar specified and then updates
     * maxChar to null.
     */
    public void testUpdateFlexFieldsNullMaxChars() throws Exception {
        final String ctrId = "TUFFG123456";
        final String shortName = "Test Null Max Chars";
        final String longName = "Test Override Max chars with null value";
        final String flexId = Flex5.getFieldId();
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                                        protected void doInTransaction() {
                                            purgeUnitsByEqId(ctrId);
                                            purgeFlexFieldsById(flexId);
                                        }
                                    });
        startHibernateAtYard1111();
        Yard yard = getYrd1111();
        ScopeCoordinates scope = getScope();
        endHibernate();
        Object scopeKey = yard.getYrdGkey();
        Metafield field = Roastery.getMetafieldDictionary().findMetafield(Flex5);
        assertNotNull(field);
        FieldChanges mfFcs = configureFlexFieldChanges(flexId, shortName, longName, scopeKey, CONTENTS);
        // Max chars is set to 100 explicitly after the helper, so the override starts out with a
        // value that the update then clears.
        mfFcs.setFieldChange(ConfigSettingField.MFDO_MAX_CHARS, 100);
        UserContext userContext = getAuthenticatedUserContext("admin", "admin", scope);
        BizResponse bizResponse = CrudDelegate.requestCreate(userContext, "DbMetafield", null, mfFcs);
        assertTrueResponseSuccess(bizResponse);
        // The primary key of the created DbMetafield is the target of the update.
        Serializable primaryKey = bizResponse.getCreatedPrimaryKey();
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges nullMaxCharsChanges = new FieldChanges();
        // A null value in FieldChanges asks for max chars to be cleared. The only outcome checked
        // is that the update succeeds.
        nullMaxCharsChanges.setFieldChange(ConfigSettingField.MFDO_MAX_CHARS, null);
        BizResponse updateBizResponse = CrudDelegate.requestUpdate(userContext, "DbMetafield", primaryKey, nullMaxCharsChanges);
        assertTrueResponseSuccess(updateBizResponse);
        LOGGER.info("testUpdateFlexFieldsNullMaxChars : END");
    }

    /**
     * Update Reefer equipment of empty dry container shouldn't throw error
     */
    public void testUpdateReeferEqTypeForMtyContainer() {
        // This container id is shared with testTempValidationForCommodity. Both purge it first.
        final String ctrId = "TFCU1234987";
        final String reefEqtypId = "R20";
        final String nonReefEqtypId = "2200";
        final String cmdyId1 = "NO_TEMP_VALUE";
        final String cmdyId2 = "WIRH_TEMP_VALUE";
        final EquipType[] rfrEqtype = new EquipType[1];
        final EquipType[] nonRfrEqtype = new EquipType[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // R20 is made temperature controlled with an integral air reefer type. The
                // container is created as non-reefer 2200, so the request below changes its type.
                rfrEqtype[0] = EquipType.findOrCreateEquipType(reefEqtypId);
                nonRfrEqtype[0] = EquipType.findOrCreateEquipType(nonReefEqtypId);
                rfrEqtype[0].setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
                rfrEqtype[0].setFieldValue(ArgoRefField.EQTYP_RFR_TYPE,EquipRfrTypeEnum.INTEG_AIR);
                findOrCreateTestCtr(ctrId, nonReefEqtypId);
            }
        });
        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] ufvGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    // Tare weight and goods-and-container weight are both 3084 kg, and freight
                    // kind is MTY, so the empty's gross weight equals its tare.
                    unit.getUnitEquipment().setFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG, 3084d);
                    unitGkey[0] = unit.getUnitGkey();
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unit.updateGoodsAndCtrWtKg(3084d);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges unitChanges = new FieldChanges();
        // Only the R20 gkey is read from the array after its session closed, which a detached
        // entity still supplies.
        unitChanges.setFieldChange(UnitField.UFV_UNIT_UNIT_EQTYPE, rfrEqtype[0].getEqtypGkey());
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, ufvGkey);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrueResponseSuccess(response);
        // throwIfError is chained so that a failure inside the lambda surfaces in the test.
        sessionForYard1111().invokeRunnable(() -> {
            final Unit unit = reloadUnitById(ctrId);
            // After the change to the reefer type, the empty unit is expected not to require
            // power.
            assertTrue(EqualsHelper.equals(unit.getUnitRequiresPower(), Boolean.valueOf(false)));
        }).throwIfError();
    }

    /**
     * Update CGW YardMeasured using updatePhysicalStatus on Full container
     */
    public void testUpdateGdsCtrWtYardMeasured() {
        final String ctrId = "MSAU186709";
        final String nonReefEqtypId = "2200";
        final EquipType[] nonRfrEqtype = new EquipType[1];
        // This and the later invokeRunnable blocks use lambdas, which capture ctrId and the arrays
        // just as the anonymous callbacks above do.
        sessionForYard1111().invokeRunnable(() -> {
                purgeUnitsByEqId(ctrId);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            nonRfrEqtype[0] = EquipType.findOrCreateEquipType(nonReefEqtypId);
            findOrCreateTestCtr(ctrId, nonReefEqtypId);
        }).throwIfError();
        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] ufvGkey = new Serializable[1];
        sessionForYard1111().invokeRunnable(() -> {
            try {
                UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                assertNotNull("ufv is null", ufv);
                ufvGkey[0] = ufv.getUfvGkey();
                Unit unit = ufv.getUfvUnit();
                assertNotNull("unit is null", unit);
                // The full FCL container has a tare of 3084 kg and a goods-and-container weight of
                // 3084 kg before the yard-measured value is set.
                unit.getUnitEquipment().setFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG, 3084d);
                unitGkey[0] = unit.getUnitGkey();
                unit.updateFreightKind(FreightKindEnum.FCL);
                unit.updateGoodsAndCtrWtKg(3084d);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }).throwIfError();
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges unitChanges = new FieldChanges();
        // The yard-measured weight of 3090 kg is sent through invUpdatePhysicalStatus.
        unitChanges.setFieldChange(UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED, 3090d);
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, ufvGkey);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrueResponseSuccess(response);
        sessionForYard1111().invokeRunnable(() -> {
            final Unit unit = reloadUnitById(ctrId);
            // The update must record UNIT_PROPERTY_UPDATE on the unit.
            assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.UNIT_PROPERTY_UPDATE, unit));
            List evntList = EventTestUtils.em().getEventHistory(evnttyp(EventEnum.UNIT_PROPERTY_UPDATE), unit);
            // Exactly one recorded event may carry the yard-measured field; a count of 0 or 2
            // fails.
            assertTrue(evntList != null && EventTestUtils.getNoOfParticularEventRecorded(evntList, UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED) == 1);
        }).throwIfError();
    }

    /**
     * Test will check AutoUpdate for Auto Strad Suitability with auto-update rule in strad
     */
    public void testAutoUpdateFieldAutoStradSuitable() {
        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] ufvGkey = new Serializable[1];
        final String ruleName = "AutoStradSuitable";
        final String ctrId = "YUGU1110067";
        // try/finally removes the rule even when an assertion fails, so a failed run does not
        // leave it to act in other tests.
        try {
            sessionForYard1111().invokeRunnable(() -> {
                purgeUnitsByEqId(ctrId);
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                EventType eventType = EventType.resolveIEventType(getEvntTyp(EventEnum.UNIT_PROPERTY_UPDATE));
                assertNotNull(eventType);
                AutoUpdateRule autoUpdateRule = ServiceTestUtils.findOrCreateAutoUpdateRule(ruleName, eventType, null, null, null);
                assertNotNull(autoUpdateRule);
                // The rule field is the auto-CHE suitability flag qualified on Unit.
                // HiberCache.property2String turns Boolean.FALSE into the string form that the
                // field stores.
                ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpdateRule,
                        UnitField.getQualifiedField(InvField.UFV_IS_AUTO_CHE_SUITABLE, "Unit").getQualifiedId(),
                        HiberCache.property2String(InvField.UFV_IS_AUTO_CHE_SUITABLE, Boolean.FALSE));
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    assertNotNull("ufv is null", ufv);
                    // A new visit is auto-CHE suitable by default, so the false read later shows
                    // the rule's effect.
                    assertTrue("UfvIsAutoCheSuitable should be true by default", ufv.getUfvIsAutoCheSuitable().booleanValue());
                    ufvGkey[0] = ufv.getUfvGkey();
            }).throwIfError();
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            FieldChanges unitChanges = new FieldChanges();
            // A sparcs note change is used only to make the request record UNIT_PROPERTY_UPDATE,
            // the event the rule is bound to.
            unitChanges.setFieldChange(InventoryField.UFV_SPARCS_NOTE, "to record UNIT_PROPERTY_UPDATE event");
            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, ufvGkey);
            request.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
            assertTrueResponseSuccess(response);
            sessionForYard1111().invokeRunnable(() -> {
                reloadUnitById(ctrId);
                UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey[0]);
                // The visit is loaded by gkey in a new session, and its suitability is expected to
                // be false after the rule ran.
                assertFalse("UfvIsAutoCheSuitable should be false", ufv.getUfvIsAutoCheSuitable()
                );
            }).throwIfError();
        }  finally {
            sessionForYard1111().invokeRunnable(() -> {
                AutoUpdateRule rule = AutoUpdateRule.findAutoUpdateRule(ruleName);
                // carefulDelete is called with true here, unlike the single-argument calls in the
                // older tests.
                ArgoUtils.carefulDelete(rule, true);
            }).throwIfError();
        }
    }

    /**
     * Test will check AutoUpdate for Auto Strad Suitability for Oog records
     */
    public void testAutoUpdateFieldAutoStradSuitableForOog() {
        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] ufvGkey = new Serializable[1];
        final String ruleOogFalse = "Strad_Oog_False";
        final String ruleOogTrue = "Strad_Oog_True";
        final String ruleFieldName = "unitIsOog";
        final String ctrId = "YUGU1120067";
        try {
            sessionForYard1111().invokeRunnable(() -> {
                purgeUnitsByEqId(ctrId);
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                // Two rules are bound to UNIT_OVERDIMENSIONS_UPDATE, one keyed on OOG false and
                // one on OOG true. Judging by the assertions below, together they keep auto-CHE
                // suitability the opposite of the OOG flag.
                InventoryTestUtils.createAutoUpdateRuleForUnitField(EventEnum.UNIT_OVERDIMENSIONS_UPDATE, ruleOogFalse, InventoryGuiMetafield.UNIT_IS_OOG, false,
                        InvField.UFV_IS_AUTO_CHE_SUITABLE, true);
                InventoryTestUtils.createAutoUpdateRuleForUnitField(EventEnum.UNIT_OVERDIMENSIONS_UPDATE, ruleOogTrue, InventoryGuiMetafield.UNIT_IS_OOG, true,
                        InvField.UFV_IS_AUTO_CHE_SUITABLE, false);
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                assertNotNull("ufv is null", ufv);
                ufvGkey[0] = ufv.getUfvGkey();
                assertTrue("UfvIsAutoCheSuitable should be true by default", ufv.getUfvIsAutoCheSuitable().booleanValue());
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                final UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey[0]);
                // Non-zero overdimensions of 1 to 5 make the unit OOG, and the check that follows
                // expects OOG true and suitability false.
                InventoryTestUtils.updateOog(ufv.getUfvUnit(), 1l, 2l, 3l, 4l, 5l, MessageCollectorFactory.createMessageCollector());
            }).throwIfError();
            assertOogAndAutoStradSuitable(ufvGkey[0], true, false);
            sessionForYard1111().invokeRunnable(() -> {
                final UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey[0]);
                // All five dimensions set to zero clear OOG, and the check expects OOG false and
                // suitability back to true.
                InventoryTestUtils.updateOog(ufv.getUfvUnit(), 0l, 0l, 0l, 0l, 0l, MessageCollectorFactory.createMessageCollector());
            }).throwIfError();
            assertOogAndAutoStradSuitable(ufvGkey[0], false, true);
        } finally {
            // Both rules are deleted in finally, so a failed assertion does not leave them active.
            sessionForYard1111().invokeRunnable(() -> {
                AutoUpdateRule rule = AutoUpdateRule.findAutoUpdateRule(ruleOogFalse);
                ArgoUtils.carefulDelete(rule, true);
                rule = AutoUpdateRule.findAutoUpdateRule(ruleOogTrue);
                ArgoUtils.carefulDelete(rule, true);
            }).throwIfError();
        }
    }

    public void testFreightKindChangeFullToMtyValidation() {
        final String ctrIdInYard = "SENT3554001";
        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId(ctrIdInYard);
        });
        final UnitFacilityVisit[] yardUfv = {null};
        final Serializable[] ufvGkey = {null};
        sessionForYard1111().invokeRunnable(() -> {
            // A 4200 container is created in the yard with a goods-and-container weight of 20000
            // kg.
            Container ctr = findOrCreateTestCtr(ctrIdInYard, "4200");
            yardUfv[0] = createInYardUfv(ctr);
            assert yardUfv[0] != null;
            ufvGkey[0] = yardUfv[0].getUfvGkey();
            yardUfv[0].getUfvUnit().updateGoodsAndCtrWtKg(20000d);
        }).throwIfError();
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges unitChanges = new FieldChanges();
        // Changing a 20000 kg unit to MTY is expected to produce the message that an empty's gross
        // weight must equal its tare. The test looks for that message in the response instead of
        // checking a failure flag.
        unitChanges.setFieldChange(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.MTY);
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, new Serializable[]{ufvGkey[0]});
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrue(response.containsMessage(InventoryPropertyKeys.UNITS__CTR_MTY_GROSSWT_MUST_EQUAL_TAREWT));
    }

    public void testUpdateEquipHeightFromUpdateOOGScreen() {
        final String ctrIdInYard = "LGKU0267533";
        // The expected height in millimetres; the request below sends the same value, 4444L.
        final long equipeHeight = 4444;
        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId(ctrIdInYard);
        });
        final UnitFacilityVisit[] yardUfv = {null};
        final Serializable[] ufvGkey = {null};
        sessionForYard1111().invokeRunnable(() -> {
            Container ctr = findOrCreateTestCtr(ctrIdInYard, "4200");
            yardUfv[0] = createInYardUfv(ctr);
            assert yardUfv[0] != null;
            ufvGkey[0] = yardUfv[0].getUfvGkey();
            yardUfv[0].getUfvUnit().updateGoodsAndCtrWtKg(20000d);
        }).throwIfError();
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges ufvChanges = new FieldChanges();
        ufvChanges.setFieldChange(UnitField.UFV_PRIMARY_EQUIP_HEIGHT_MM, 4444L);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The inventory facade is called directly instead of through a BizRequest, and its
        // messages go into the collector mc, which is then checked.
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        BizResponse bizResponse = new BizResponse();
        invBizFacade.updateOverdimensions(getTestUserContextAtYrd1111(), mc, ufvGkey[0], ufvChanges);
        assertTrueResponseSuccess(mc);
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);
            assertNotNull(unit.getPrimaryEq());
            // The height read back from the unit's primary equipment must be 4444 mm.
            assertEquals(equipeHeight, (long) unit.getPrimaryEq().getEqHeightMm());
        }).throwIfError();
    }

    /**
     * Loads the visit by gkey in a fresh session and compares both flags. Calling booleanValue on
     * a null flag would throw a NullPointerException, so both flags must be set on the visit.
     */
    private void assertOogAndAutoStradSuitable(@NotNull Serializable inUfvGkey,
                                               boolean inIsOog,
                                               boolean inIsAutoStradSuitable) {
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, inUfvGkey);
            assertNotNull("ufv is null", ufv);
            assertTrue("Is an OOG unit", inIsOog == ufv.getUfvUnit().getUnitIsOog().booleanValue());
            assertTrue("UfvIsAutoCheSuitable", inIsAutoStradSuitable == ufv.getUfvIsAutoCheSuitable().booleanValue());
        }).throwIfError();
    }

    /**
     * Overrides the parent helper. In one transaction it finds or creates an event type and a flag
     * type on EQ when inIsOnEquipment is true and on UNIT otherwise, makes the flag type applied
     * by that event, and ties them with a service rule of the given type. It returns the collector
     * from invoke.
     */
    @Override
    public MessageCollector createHoldOrPermission(final String inEvntId, final String inFlgTypId, final String inSrvcRuleId, final ServiceRuleTypeEnum inServiceRuleTypeEnum, final boolean inIsHoldType, final boolean inIsOnEquipment) {
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // In the hold test, false is passed for inIsOnEquipment, so both the event type
                // and the flag type are created on the UNIT entity.
                LogicalEntityEnum entityEnum=null;
                if (inIsOnEquipment){
                    entityEnum = LogicalEntityEnum.EQ;
                }
                else entityEnum = LogicalEntityEnum.UNIT;
                EventType testEventType = EventType.findOrCreateEventType(inEvntId, inEvntId, entityEnum, null);
                FlagType holdOrPermFlagType = ServiceTestUtils.findOrCreateFlagType(inFlgTypId, "flag", inIsHoldType, entityEnum);
                holdOrPermFlagType.setFieldValue(ServicesField.FLGTYP_APPLY_EVENT_TYPE, testEventType);

                ServiceTestUtils.findOrCreateServiceRule(inSrvcRuleId, inServiceRuleTypeEnum, null, null, testEventType, holdOrPermFlagType);

            }
        });
        return mc;
    }

    /**
     * The services manager is looked up from Roastery on each call; nothing is cached.
     */
    private static ServicesManager sm(){
        return (ServicesManager) Roastery.getBean("servicesManager");
    }
    /**
     * Marked Nullable. The event type tests assert the result before using it as an entity.
     */
    @Nullable
    private static EventType getEvntTyp(IEventType inEventType){
        return EventType.resolveIEventType(inEventType);
    }

    /**
     * Builds a one-field change for the required temperature in Celsius. For 16 it maps
     * UFV_TEMP_REQUIRED_C to 16.0, autoboxed as a Double.
     */
    private static FieldChanges getTempFieldChange(double inTempFc){
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(UnitField.UFV_TEMP_REQUIRED_C, inTempFc);
        return fcs;
    }
    /**
     * Works in two steps: the commodity gkey is found in a read transaction, then the delete goes
     * through CrudDelegate as the yard test user. If no commodity has the id, nothing is deleted.
     */
    private void purgeCommodityById(final String inCmdyId) {
        // The array is effectively final, so the callback can fill it in and the value can be read
        // after invoke returns.
        Long [] gkey = new  Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Commodity cmdy = Commodity.findCommodity(inCmdyId);
                if (cmdy != null) {
                    gkey[0] = cmdy.getCmdyGkey();
                }
            }
        });

        // gkey stays null when the lookup found nothing, which skips the delete.
        if (gkey[0] != null) {
            CrudDelegate.requestDelete(getTestUserContextAtYrd1111(), "Commodity", gkey[0]);
        }
    }

    private static IMetafieldDictionary getMFDictionary() {
        return Roastery.getMetafieldDictionary();
    }

    /**
     * Public and not final, so a subclass can return another flex field to the tests that call
     * this method.
     */
    public MetafieldId getFlex3() {
        return Flex3;
    }


    /**
     * The logger used for the INFO end markers; its level is raised in setUp.
     */
    private static final Logger LOGGER = Logger.getLogger(UnitUpdatePhysicalStatusSaTestSuite.class);
}
