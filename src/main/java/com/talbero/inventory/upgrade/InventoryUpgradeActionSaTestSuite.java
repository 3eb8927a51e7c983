/*
 * Runs database upgrade action beans against seeded test data and checks what they leave behind,
 * along with schema checks for a column, named indexes and a foreign-key constraint. The
 * data-driven tests open a Hibernate session at yard 1111, build or alter records, and end it.
 * They then open a new session to run the action bean fetched from Roastery, and another to reload
 * and assert, so each check reads what was persisted. The schema tests instead go through
 * DatabaseHelper metadata calls or vendor-specific catalog SQL assembled from the constant
 * prefixes. The static UE_METAFIELD_MAP turns unit-level metafield ids into their equipment-use
 * names before an upgrade runs.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.util.DatabaseUtils;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;
import com.talbero.services.util.EventTestUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

public class InventoryUpgradeActionSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * MySQL prefix for foreign keys only; it ends inside an open quote, so the caller must append
	 * the schema name, then "' and c.table_name = '", then the table name and a closing quote.
	 */
	private static final String FIND_CONSTRAINT_NAME_MYSQL = "SELECT c.constraint_name as CONSTRAINT_NAME, k.column_name as COLUMN_NAME, k.ORDINAL_POSITION as POSITION" +
            " FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE k" +
            " INNER JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS c ON c.CONSTRAINT_SCHEMA=k.CONSTRAINT_SCHEMA" +
            " AND K.TABLE_SCHEMA=C.TABLE_SCHEMA AND k.table_name = c.table_name and k.constraint_name = c.constraint_name" +
            " WHERE c.constraint_type='FOREIGN KEY' and c.table_schema = '";

    /**
     * SQL Server prefix matching every constraint type except primary keys, filtered by table name
     * alone; with(nolock) lets the catalog read proceed without waiting on locks.
     */
    private static final String FIND_CONSTRAINT_NAME_SQLSERVER = "SELECT c.constraint_name as CONSTRAINT_NAME, k.column_name as COLUMN_NAME, k.ORDINAL_POSITION as POSITION" +
            " FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE k with(nolock)" +
            " INNER JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS c with(nolock) ON k.table_name = c.table_name" +
            " and k.constraint_name = c.constraint_name WHERE c.constraint_type<>'PRIMARY KEY' and  c.table_name = '";

    /**
     * Oracle prefix over user_constraints, so it sees only tables owned by the connected user;
     * type 'P' (primary key) is excluded, and it also returns INDEX_NAME.
     */
    private static final String FIND_CONSTRAINT_NAME_ORACLE = "select a.constraint_name CONSTRAINT_NAME, a.index_name INDEX_NAME, b.column_name COLUMN_NAME, b.position POSITION" +
            " from user_constraints a, user_cons_columns b where a.constraint_name = b.constraint_name" +
            " and a.table_name = b.table_name and a.constraint_type<>'P' and a.table_name='";

    /**
     * POSITION and CONSTRAINT_NAME match the column aliases in all three prefixes, so one ORDER BY
     * clause works for every vendor.
     */
    private static final String POSITION = "POSITION";
    private static final String CONSTRAINT_NAME = "CONSTRAINT_NAME";

    public InventoryUpgradeActionSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * JUnit 3 entry point that collects every public test method of this class by reflection.
	 */
	public static Test suite() {
		return new TestSuite(InventoryUpgradeActionSaTestSuite.class);
	}

    /**
     * Upgrade 310011 must move a dismounted chassis out of the dismount slot "DVRC" into slot
     * "CITC".
     */
    public void testInventoryUpgradeAction310011() {
        // Create a chassis and dismount at a yard
        Long chsUnitGkey = createDivorcedChassis();
        String CITC = "CITC";
        // Invoke the inventory upgrade action on the divorced chassis unit
        startHibernateAtYard1111();
        InventoryUpgradeAction310011 upgradeAction = (InventoryUpgradeAction310011) Roastery.getBean("inventoryUpgradeAction310011");
        // The action works on one unit, identified by the chassis gkey from createDivorcedChassis.
        upgradeAction.upgradeTask(chsUnitGkey);
        // Verify that the current position of the chassis unit is updated
        endHibernate();
        startHibernateAtYard1111();
        Unit chsUnit = (Unit) HibernateApi.getInstance().load(Unit.class, chsUnitGkey);

        LocPosition updatedPosition = chsUnit.findCurrentPosition();
        assertEquals("UFV currentPosition not Updated from DVRC to CITC", CITC, updatedPosition.getPosSlot());
    }

    /*
     * test case to check that EventFieldChanges are properly made when upgrading Equipment Use
     */
    public void testInventoryUpgradeAction310002() {
        // Upgrade 310002 must rewrite event field change metafield ids so that three recorded
        // changes are counted again under their unit field ids.
        String ctrId = "TIUA310002";
        int count = 0;

        startHibernateAtYard1111();
        // Any units left with this id by an earlier run are purged in their own session, so
        // makeUfv starts from a clean state.
        purgeUnitsByEqId(ctrId);
        endHibernate();

        startHibernateAtYard1111();
        UnitFacilityVisit ufv = null;
        try {
            // On BizViolation, failOnException reports the failure; without a unit the test cannot
            // go on.
            ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("Ufv creation failed!", inBizViolation);
        }
        Unit unit = ufv.getUfvUnit();
        // The update below targets the unit's primary equipment use, so its gkey, not the unit's,
        // is the key of the CRUD operation.
        Serializable ueGkey = unit.getUnitPrimaryUe().getUeGkey();

        // findOrCreate reuses these reference records on later runs instead of adding duplicates.
        MnrStatus mnrStatus = MnrStatus.findOrCreateMnrStatus("UG");
        EquipCondition equipCondition = EquipCondition.findOrCreateEquipCondition("UGC");
        // The test session ends before the request runs, so the update goes through CrudDelegate
        // with the test user context, not inside the test's own session.
        endHibernate();
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UNIT_MNR_STATUS, mnrStatus);
        changes.setFieldChange(UnitField.UNIT_CONDITION_I_D, equipCondition);
        changes.setFieldChange(UnitField.UE_IS_FOLDED, Boolean.TRUE);

        CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, new Serializable[]{ueGkey});
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);

        // The changes are applied under the business operation "invUpdateEqUseDetails", which
        // should also record UNIT_PROPERTY_UPDATE events.
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateEqUseDetails");
        assertTrueResponseSuccess("Equipment Use Update failed!", response);

        startHibernateAtYard1111();
        // Reference fields read back as gkeys (Long), so they are compared with the gkeys of the
        // records set above.
        unit = Unit.hydrate(unit.getPrimaryKey());
        assertEquals((Long) unit.getFieldValue(UnitField.UNIT_MNR_STATUS), mnrStatus.getMnrstatGkey());
        assertEquals((Long) unit.getFieldValue(UnitField.UNIT_CONDITION_I_D), equipCondition.getEqcondGkey());
        assertTrue((Boolean) unit.getFieldValue(UnitField.UE_IS_FOLDED));

        List eventHistory = EventTestUtils.em().getEventHistory(evnttyp(EventEnum.UNIT_PROPERTY_UPDATE), unit);
        // Only the first event in the history is read; if the update had recorded no event, get(0)
        // would throw.
        Event event = (Event) eventHistory.get(0);
        Set<EventFieldChange> eventFieldChanges = event.getEvntFieldChanges();

        // Rewrite the recorded metafield ids to their equipment-use form so the upgrade action has work to do
        for (EventFieldChange efc : eventFieldChanges) {
            // Only changes whose metafield id is a key of UE_METAFIELD_MAP are rewritten; e.g. a
            // change recorded under UNIT_MNR_STATUS gets metafield_id "ueMnrStatus", and any id
            // not in the map stays as it is.
            if (UE_METAFIELD_MAP.containsKey(MetafieldIdFactory.valueOf(efc.getMetafieldId())))
                getDatabaseHelper().jtUpdate(getQueryStringForEventFieldIdUpdate(UE_METAFIELD_MAP.get(MetafieldIdFactory.valueOf(efc.getMetafieldId())), efc.getMetafieldId(),
                        efc.getEvntfcGkey()));
        }

        endHibernate();
        startHibernateAtYard1111();
        // The bean is fetched in a fresh session after the raw SQL updates, so the action reads
        // the rewritten rows.
        InventoryUpgradeAction310002 upgradeAction = (InventoryUpgradeAction310002) Roastery.getBean(InventoryUpgradeAction310002.BEAN_ID);
        upgradeAction.upgradeTask();
        endHibernate();
        startHibernateAtYard1111();
        unit = Unit.hydrate(unit.getPrimaryKey());
        assertEquals((Long) unit.getFieldValue(UnitField.UNIT_MNR_STATUS), mnrStatus.getMnrstatGkey());
        assertEquals((Long) unit.getFieldValue(UnitField.UNIT_CONDITION_I_D), equipCondition.getEqcondGkey());
        assertTrue((Boolean) unit.getFieldValue(UnitField.UE_IS_FOLDED));
        // History is fetched again after the upgrade, since the list read before it holds the
        // rewritten ids.
        eventHistory = EventTestUtils.em().getEventHistory(evnttyp(EventEnum.UNIT_PROPERTY_UPDATE), unit);
        // Check in the unit event history whether the metafield ids were upgraded
        count += EventTestUtils.getNoOfParticularEventRecorded(eventHistory, UnitField.UE_IS_FOLDED);
        count += EventTestUtils.getNoOfParticularEventRecorded(eventHistory, UnitField.UNIT_MNR_STATUS);
        count += EventTestUtils.getNoOfParticularEventRecorded(eventHistory, UnitField.UNIT_CONDITION_I_D);
        // Verify the Number Of EventFieldChange Records
        assertEquals(3, count);
        endHibernate();
    }


    /**
     * Builds the UPDATE by string concatenation: quoted metafield ids, unquoted gkey. E.g.
     * ("ueIsFolded", "X", 42L) gives "... set metafield_id = 'ueIsFolded' where metafield_id = 'X'
     * and gkey = 42". Matching both id and gkey limits the change to one row.
     */
    private String getQueryStringForEventFieldIdUpdate(String inSetMFIdValue, String inWhereMFIdValue, Long inWhereGkeyValue) {
        String query = "update  srv_event_field_changes set " +
                " metafield_id = '" + inSetMFIdValue + "'" +
                "  where metafield_id = '" + inWhereMFIdValue + "' and gkey = " + inWhereGkeyValue;
        return query;
    }

    /**
     * Creates a container unit in the yard, attaches a chassis to it and dismounts the chassis.
     *
     * @return the gkey of the dismounted chassis unit
     */
    private Long createDivorcedChassis() {

        // Fixed equipment ids let the cleanup step purge units left over from earlier runs before
        // they are rebuilt.
        String CTR_ID = "DOBZ0098763";
        String CHS_ID = "SUMZ0525610";
        String DVRC = "DVRC";
        String GEN_YARD = "GEN_YARD";


        //Cleaning up and creation of reference data.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID);
                purgeUnitsByEqId(CHS_ID);
                setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, "DVRC");
            }
        });

        startHibernateAtYard1111();

        // findOrCreate reuses the chassis record if it already exists, while the units tied to it
        // were purged above.
        Chassis chs = findOrCreateTestChs(CHS_ID);
        UnitFacilityVisit ufv = null;
        try {
            ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("Ufv creation failed!", inBizViolation);
        }
        assertNotNull(ufv);
        Unit unit = ufv.getUfvUnit();
        try {
            // The chassis must be attached first; dismount then splits it off as its own unit in
            // the yard.
            unit.attachCarriage(chs);
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while attaching a chassis!", inBizViolation);
        }

        Unit chssUnit = null;
        try {
            // dismount returns the chassis unit, whose gkey is what this method returns.
            chssUnit = unit.dismount();
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while detaching a chassis!", inBizViolation);
        }
        assertNotNull(chssUnit);
        LocPosition pos = chssUnit.findCurrentPosition();
        assertNotNull(pos);
        assertEquals(LocTypeEnum.YARD, pos.getPosLocType());
        // The chassis must stay in the thread's current yard, at the configured dismount slot.
        assertEquals(ContextHelper.getThreadYard().getYrdId(), pos.getPosLocId());
        assertEquals("DVRC", pos.getPosSlot());
        endHibernate();

        // The gkey is read from the object after the session has ended; it was already assigned
        // while the session was open.
        return chssUnit.getUnitGkey();
    }

    /**
     * Upgrade 109014 must leave no constraint on inv_ar_unit covering bond_trucking_company.
     */
    public void testInventoryUpgradeAction109014() {

        String tableName = "inv_ar_unit";
        String[] inColumnNames = {"bond_trucking_company"};
        DatabaseHelper databaseHelper = getDatabaseHelper();

        String query = null;
        // Each supported vendor gets its own catalog query; on any other database type, query
        // stays null and the test passes without checking.
        if (databaseHelper.isDatabaseType(DatabaseType.SQLSERVER)) {
            query = FIND_CONSTRAINT_NAME_SQLSERVER;
        } else if (databaseHelper.isDatabaseType(DatabaseType.MYSQL)) {
            // MySQL catalog tables span all schemas, so the schema name taken from the connection
            // URL is spliced in before the table-name filter.
            String dbName = DatabaseUtils.getMysqlDbName(databaseHelper.getUrl());
            query = FIND_CONSTRAINT_NAME_MYSQL + dbName + "' and c.table_name = '";
        } else if (databaseHelper.isDatabaseType(DatabaseType.ORACLE)) {
            query = FIND_CONSTRAINT_NAME_ORACLE;
        }

        if (query != null) {
            try {
                // The table name is upper-cased to match the catalog's stored form; ordering by
                // constraint name then position keeps each constraint's columns together and in
                // key order.
                List<Map<String, Object>> constraints = databaseHelper.queryForList(query + tableName.toUpperCase() + "' order by " + CONSTRAINT_NAME + ", " + POSITION + " ");
                // The assertion below treats a null result as the passing case.
                String constraintName = DatabaseHelper.getConstraintNameByColumnNames(inColumnNames, constraints);
                assertNull("Unexpectedly found constraintName " + constraintName, constraintName);
            } catch (Throwable e) {
                // Catching Throwable also catches a failed assertNull; the failure is rethrown
                // wrapped in BizFailure, so the test still fails.
                throw BizFailure.wrap(e);
            }
        }
    }

    public void testInventoryUpgradeAction202014() {

        String tableName = "inv_unit";
        String inColumnNames = "acry_equip_ids";
        DatabaseHelper databaseHelper = getDatabaseHelper();

        // Checks for the column through DatabaseHelper metadata, with no vendor-specific SQL.
        boolean isColumnExist = databaseHelper.columnExists(tableName, inColumnNames);
        assertTrue("Column accry_equip_ids does not exists in inv_unit table", isColumnExist);
    }

    /**
     * Only the index name is checked; columnName appears only in the failure message.
     */
    public void testIndexExistsOnUfvTimeStamp() {
        DatabaseHelper dbHelper = getDatabaseHelper();
        String tableName = "inv_unit_fcy_visit";
        String columnName = "time_complete";
        assertTrue("Index doesn't exist on " + columnName + " of " + tableName,
                dbHelper.indexExists(tableName, "inv_unitfv_timecomp_ind"));
    }

    /**
     * Three indexes on the same table are checked in turn; columnName and indexName are reused
     * only to build each message.
     */
    public void testIndexExistsOnChargeableMarineEvent() {
        DatabaseHelper dbHelper = getDatabaseHelper();
        String tableName = "argo_chargeable_marine_events";
        String columnName = "event_gkey";
        String indexName = "chargeable_event_srv_event_idx";
        assertTrue(String.format("Index doesn't exist on column %s of table %s", columnName, tableName),
                dbHelper.indexExists(tableName, indexName));

        columnName = "vvd_gkey";
        indexName = "chargeable_event_vvd_idx";
        assertTrue(String.format("Index doesn't exist on column %s of table %s", columnName, tableName),
                dbHelper.indexExists(tableName, indexName));

        columnName = "vv_id";
        indexName = "chargeable_event_vv_id_idx";
        assertTrue(String.format("Index doesn't exist on column %s of table %s", columnName, tableName),
                dbHelper.indexExists(tableName, indexName));
    }

    /**
     * Sets both storage billing flags to true at operator, complex and facility scope, then checks
     * that upgrade 310015 reports success.
     */
    public void testInventoryUpgradeAction310015() {

        startHibernateAtYard1111();
        UserContext user = ContextHelper.getThreadUserContext();
        assertNotNull(user);
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        // Scope levels 1, 2 and 3 of the user's coordinates supply the operator, complex and
        // facility keys that pair with each ArgoScope below.
        Serializable oprScopeKey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());
        Serializable cpxScopeKey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_2.intValue());
        Serializable fcyScopeKey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_3.intValue());

        cp.persistConfigSetting(user, InventoryConfig.BILLING_CREATE_STORAGE, Boolean.TRUE, ArgoScope.OPERATOR, oprScopeKey);
        cp.persistConfigSetting(user, InventoryConfig.BILLING_CREATE_STORAGE, Boolean.TRUE, ArgoScope.COMPLEX, cpxScopeKey);
        cp.persistConfigSetting(user, InventoryConfig.BILLING_CREATE_STORAGE, Boolean.TRUE, ArgoScope.FACILITY, fcyScopeKey);
        cp.persistConfigSetting(user, InventoryConfig.BILLING_CREATE_LINE_STORAGE, Boolean.TRUE, ArgoScope.OPERATOR, oprScopeKey);
        cp.persistConfigSetting(user, InventoryConfig.BILLING_CREATE_LINE_STORAGE, Boolean.TRUE, ArgoScope.COMPLEX, cpxScopeKey);
        cp.persistConfigSetting(user, InventoryConfig.BILLING_CREATE_LINE_STORAGE, Boolean.TRUE, ArgoScope.FACILITY, fcyScopeKey);

        // Settings are saved in one session and the upgrade runs in the next, so it reads the
        // stored values.
        endHibernate();

        startHibernateAtYard1111();
        InventoryUpgradeAction310015 upgradeAction = (InventoryUpgradeAction310015) Roastery.getBean("inventoryUpgradeAction310015");
        // upgradeTask returns a response, which must report success.
        assertTrueResponseSuccess(upgradeAction.upgradeTask());
        endHibernate();
    }


    /**
     * Maps unit-level metafield ids to equipment-use metafield names. Lookups use
     * MetafieldIdFactory.valueOf results as keys, so they depend on MetafieldId equality. The map
     * is filled once when the class loads and only read afterwards.
     */
    private static final Map<MetafieldId, String> UE_METAFIELD_MAP = new HashMap<MetafieldId, String>();

    static {
        // Fifteen entries; ids come from InventoryField and InventoryBizMetafield, and each value
        // is the matching name with the "ue" prefix.
        UE_METAFIELD_MAP.put(InventoryField.UNIT_ARRIVAL_ORDER_ITEM, "ueArrivalOrderItem");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_BAD_NBR, "ueBadNbr");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_CONDITION_I_D, "ueConditionID");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_DAMAGE_SEVERITY, "ueDamageSeverity");
        UE_METAFIELD_MAP.put(InventoryBizMetafield.UNIT_DAMAGE_VAO, "ueDamageVao");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_DEPARTURE_ORDER_ITEM, "ueDepartureOrderItem");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_EQ_ROLE, "ueEqRole");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_EQUIPMENT_STATE, "ueEquipmentState");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_IS_FOLDED, "ueIsFolded");
        UE_METAFIELD_MAP.put(InventoryBizMetafield.UNIT_IS_LINE_STORAGE_PAID, "ueIsLineStoragePaid");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_IS_RESERVED, "ueIsReserved");
        UE_METAFIELD_MAP.put(InventoryBizMetafield.UNIT_IS_STORAGE_PAID, "ueIsStoragePaid");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_MNR_STATUS, "ueMnrStatus");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_SPARCS_DAMAGE_CODE, "ueSparcsDamageCode");
        UE_METAFIELD_MAP.put(InventoryField.UNIT_PLACARDED, "uePlacarded");
    }

}
