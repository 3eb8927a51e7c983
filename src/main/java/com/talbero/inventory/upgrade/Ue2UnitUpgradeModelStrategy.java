/*
 * Converts every attached equipment record whose role is CARRIAGE, ACCESSORY, ACCESSORY_ON_CHS or
 * PAYLOAD into a unit of its own, for one operator or for all of them, and writes matching unit
 * events. Work flows from a JDBC query that streams equipment gkeys into a row handler. The
 * handler runs createUnits for each 400 gkeys, and the per-operator upgrade runs it once more for
 * any remainder. createUnits links each record inside one transaction, queues three srv_event rows
 * per new unit, then inserts those rows and moves equipment properties onto the new units. The
 * static event-type cache and the next event gkey must be set by cacheEventTypes before any event
 * is queued.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.util.ILinkContext;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.metafields.entity.MetafieldEntityImpl;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitNode;
import com.talbero.inventory.business.units.attach.EqLinkContext;
import com.talbero.inventory.business.units.attach.IEqLinkContext;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Upgrade routine for the entities inv_unit_equip and inv_unit, in short ue and unit.
 * The upgrade can be triggered in 2 fashions:
 *   Entire data upgrade, upgrades all the operators.
 *   Upgrade for one operator, optionally restricted to given units.
 * Batch success in nature, in case of errors we log the error and continue with next batch update.
 * Upgrade will convert all the non-primary ues (CARRIAGE, ACCESSORY, PAYLOAD, ACCESSORY_ON_CHS) one to one to a unit.
 */


public class Ue2UnitUpgradeModelStrategy implements IUe2UnitUpgradeStrategy {
    /**
     * Picks equipment records that are still attached (no detach time) and not yet upgraded, with
     * a non-primary role, on units in states 1ACTIVE, 2ADVISED or 3DEPARTED that belong to the
     * operator bound to the single parameter.
     */
    private static final String SELECT_NON_PRIMARY_UE_GKEYS_SQL = "SELECT ue.gkey FROM inv_unit_equip ue, inv_unit u, argo_complex c " +
            "WHERE ue.detach_time IS NULL AND u.gkey = ue.unit_gkey AND u.complex_gkey = c.gkey AND u.visit_state in ('1ACTIVE', '2ADVISED', '3DEPARTED') " +
            "AND c.opr_gkey = ? " +
            "AND ue.eq_role in ('CARRIAGE', 'ACCESSORY', 'ACCESSORY_ON_CHS', 'PAYLOAD') " +
            "AND upgraded IS NULL";
    /**
     * Same filter restricted to given units; the open "in (" is closed by the caller, which
     * appends the comma-joined unit gkeys and ")".
     */
    private static final String SELECT_NON_PRIMARY_UE_GKEYS_SQL_FOR_A_UNIT =
            "SELECT ue.gkey FROM inv_unit_equip ue, inv_unit u, argo_complex c " +
            "WHERE ue.detach_time IS NULL AND u.gkey = ue.unit_gkey AND u.complex_gkey = c.gkey AND u.visit_state in ('1ACTIVE', '2ADVISED', '3DEPARTED') " +
            "AND c.opr_gkey = ? " +
            "AND ue.eq_role in ('CARRIAGE', 'ACCESSORY', 'ACCESSORY_ON_CHS', 'PAYLOAD') " +
            "AND upgraded IS NULL " +
            "AND u.gkey  in (";
    /**
     * Loads the full equipment rows for a batch; the caller appends the gkey list and ")". Rows
     * are later read by column name, such as "eq_role", "unit_gkey", "eq_gkey" and "attach_time",
     * and are passed whole to UnitBatchUpdate.
     */
    private static final String SELECT_UE_SQL = "SELECT e.gkey, e.unit_gkey, e.eq_gkey, e.eq_role, e.bad_nbr, e.is_folded, " +
                                                " e.sparcs_damage_code, e.dmgs_gkey, e.is_reserved, e.placarded, e.eqs_gkey, e.condition_gkey, e.damage, " +
                                                " e.arrive_order_item_gkey, e.depart_order_item_gkey, e.mnr_status_gkey, e.attach_time " +
                                                " FROM inv_unit_equip e WHERE e.gkey in (";
    /**
     * Cache key for event types whose opr_gkey is null, and the fallback when an operator has no
     * entry of its own.
     */
    private static final String GLOBAL = "G";
    // Number of ue gkeys converted per batch
    private static final int BATCH_SIZE = 400;
    private static final Logger LOGGER = Logger.getLogger(Ue2UnitUpgradeModelStrategy.class);
    /**
     * Shared by every instance: outer key is the operator gkey as a string or GLOBAL, inner map is
     * event type id to event type gkey. cacheEventTypes fills it only while it is empty.
     */
    private static Map<Serializable, Map<String, Serializable>> _eventTypes = new HashMap<Serializable, Map<String, Serializable>>();

    /**
     * Holds the queued event rows and the counter for their gkeys across all batches of an upgrade
     * run.
     */
    private EventCreationBatch _eventCreationBatch = new EventCreationBatch();

    /**
     * When false, caching of event types, queuing of events and their insertion are all skipped.
     */
    private boolean _eventCreationSuppported = true;

    /**
     * Set by each upgrade entry point and read after each batch's transaction, where it decides
     * whether SQL Server identity insert is toggled.
     */
    private DatabaseHelper _databaseHelper;

    /**
     * The one-element array lets the anonymous callback hand its result back, since it cannot
     * assign a local variable.
     */
    private static Serializable[] getPrimaryKeysFromDq(final DomainQuery inDq, final UserContext inUc) {
        // Fetch the ids directly through the Hibernate api inside a transaction.
        PersistenceTemplate pt = new PersistenceTemplate(inUc);
        final Object[] gkeyHolder = new Object[1];
        pt.invoke(new CarinaPersistenceCallback(){protected void doInTransaction() {
            gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
        }});
        return (Serializable[]) gkeyHolder[0];
    }

    /**
     * JDBC may return numeric columns as Long or BigDecimal, so both are handled directly;
     * anything else is parsed from its text, e.g. an Integer 42 becomes "42" and then 42L. A null
     * stays null, and non-numeric text throws NumberFormatException.
     */
    private static Long getLong(Object inValue) {
        if(inValue == null){
            return null;
        }
        if (inValue instanceof Long) {
            return (Long) inValue;
        } else if (inValue instanceof BigDecimal) {
            return ((BigDecimal) inValue).longValue();
        } else {
            return Long.valueOf(inValue.toString());
        }
    }

    /**
     * On SQL Server this allows explicit values in an identity column, so the precomputed event
     * gkeys can be inserted; any failure is only logged, so the batch still runs.
     */
    private static void setIdentityInsertOn(JdbcTemplate inJt, String inTableName) {
            try {
                inJt.execute("SET IDENTITY_INSERT " + inTableName + " ON");
            } catch (Throwable e) {
                LOGGER.warn(e);
            }
        }

    /**
     * Reverses setIdentityInsertOn; failures are logged and swallowed so the finally block in
     * BatchSql still clears its rows.
     */
    private static void setIdentityInsertOff(JdbcTemplate inJt, String inTableName) {
        try {
            inJt.execute("SET IDENTITY_INSERT " + inTableName + " OFF");
        } catch (Throwable e) {
            LOGGER.warn(e);
        }
    }

    /**
     * Upgrades all operators in turn. For the duration it turns off code and model extensions on
     * the Unit and UnitFacilityVisit metafield entities and switches the session interceptor, then
     * restores both in the finally block.
     */
    @Override
    public void upgrade(MessageCollector inOutMc, JdbcTemplate inJt, final DatabaseHelper inDatabaseHelper) {
        _databaseHelper = inDatabaseHelper;
        MetafieldEntityImpl unitMetafieldEntity = ((MetafieldEntityImpl)Roastery.getMetafieldDictionary().getEntityEntry(EntityIdFactory.valueOf(Unit.class.getSimpleName())));
        MetafieldEntityImpl ufvMetafieldEntity = ((MetafieldEntityImpl)Roastery.getMetafieldDictionary().getEntityEntry(EntityIdFactory.valueOf(UnitFacilityVisit.class.getSimpleName())));

        // The current flags are captured before disabling so the finally block can put back
        // exactly what was there.
        boolean[] unitEntityExtension = getMetaFieldExtensionSupports(unitMetafieldEntity);
        boolean[] ufvEntityExtension = getMetaFieldExtensionSupports(ufvMetafieldEntity);

        try {
            // The finally block always sets "auditInterceptor" afterwards, whatever was active
            // before this call.
            HibernateApi.getInstance().setSessionScopedInterceptorId("baseInterceptor");
            disableMetaFieldExtension(unitMetafieldEntity);
            disableMetaFieldExtension(ufvMetafieldEntity);

            DomainQuery dq = QueryUtils.createDomainQuery("Operator");
            LOGGER.warn("Fetch operators");
            // Operator keys are fetched under the system user context, outside any operator scope.
            final Serializable[] operatorKeys = getPrimaryKeysFromDq(dq, UserContextUtils.getSystemUserContext());
            // Event types for all operators are cached and the event gkey counter is set once
            // here. The per-operator calls below pass no unit gkeys, so they do not do this
            // themselves.
            _eventCreationBatch.cacheEventTypes(inJt, operatorKeys);
            for (Serializable operatorKey : operatorKeys) {
                upgrade(inOutMc, inJt, operatorKey, inDatabaseHelper);
            }
        } finally {
            HibernateApi.getInstance().setSessionScopedInterceptorId("auditInterceptor");
            setMetaFieldExtension(unitMetafieldEntity, unitEntityExtension);
            setMetaFieldExtension(ufvMetafieldEntity, ufvEntityExtension);
        }
    }

    /**
     * Upgrades one operator, and only the given units when any are passed. Full batches of 400 are
     * converted while the query runs; the remainder is converted afterwards.
     */
    @Override
    public void upgrade(MessageCollector inOutMc, JdbcTemplate inJt, Serializable inOprGkey, DatabaseHelper inDatabaseHelper, @Nullable Long... inUnitGkeys) {
        _databaseHelper = inDatabaseHelper;
        LOGGER.warn("Start conversion for operartor gkey <" + inOprGkey + ">");
        // Operator-scoped context used by every transaction opened for this operator's batches.
        final UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, inOprGkey);

        Ue2UnitBatchConversion ueGkeysBatch = new Ue2UnitBatchConversion(inOutMc, inJt, userContext);

        // A null or empty varargs array means all qualifying units of the operator.
        if(inUnitGkeys == null || inUnitGkeys.length == 0){
            inJt.query(SELECT_NON_PRIMARY_UE_GKEYS_SQL, new Object[]{inOprGkey}, ueGkeysBatch);
        }else{
            // Resets the event gkey counter from the table, but fills the event-type cache only if
            // it is still empty.
            _eventCreationBatch.cacheEventTypes(inJt, inOprGkey);
            // Unit gkeys 5 and 7 produce "... AND u.gkey in (5,7)".
            inJt.query(SELECT_NON_PRIMARY_UE_GKEYS_SQL_FOR_A_UNIT + StringUtils.join(inUnitGkeys, ',') + ")", new Object[]{inOprGkey}, ueGkeysBatch);
        }
        // Rows left over after the last full batch, e.g. 1000 rows give two batches in processRow
        // and 200 here.
        if (!ueGkeysBatch.getGkeys().isEmpty()) {
            createUnits(inOutMc, inJt, userContext, ueGkeysBatch.getGkeys());
        }
    }

    @Override
    public void setEventCreationAllowed(boolean inIsAllowed) {
        this._eventCreationSuppported = inIsAllowed;
    }

    /**
     * Only called with a non-empty list, from processRow at 400 gkeys or from upgrade after its
     * isEmpty check, so the IN list is never empty.
     */
    private void createUnits(MessageCollector inMc, JdbcTemplate inJt, UserContext inUserContext, final List<Serializable> inOutGkeys) {
        final List<Map<String, Object>> results = inJt.queryForList(SELECT_UE_SQL + StringUtils.join(inOutGkeys, ',') + ')');
        LOGGER.warn("Convert ue to unit for a batch of size <" + inOutGkeys.size() + ">");
        createUnits(inMc, inJt, results, inUserContext);
        LOGGER.warn("Conversion done");
    }

    /**
     * Converts the loaded rows in one transaction and collects new unit gkey to source row. After
     * the transaction, queued events are inserted and properties moved, but only if the
     * transaction reported no errors and at least one unit was created.
     */
    private void createUnits(final MessageCollector inOutMc, final JdbcTemplate inJt, final List<Map<String, Object>> inResults, final UserContext inUserContext) {
        final Map<Serializable, Map<String, Object>> attachedUnits = new HashMap<Serializable, Map<String, Object>>();
        PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Marks the thread as running an upgrade for the code invoked during linking.
                ContextHelper.setThreadIsFromUpgrade(true);
                Iterator<Map<String, Object>> itr = inResults.iterator();
                // ACCESSORY_ON_CHS rows are held back so they are attached only after every other
                // role in the batch has been converted.
                List<Map<String, Object>> acryResults = new ArrayList<Map<String, Object>>();
                while (itr.hasNext()) {
                    Map<String, Object> rowMap = itr.next();
                    String eqRoleStr = (String) rowMap.get("eq_role");
                    EqUnitRoleEnum eqRole = EqUnitRoleEnum.getEnum(eqRoleStr);
                    if (EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(eqRole)) {
                        acryResults.add(rowMap);
                        continue;
                    }
                    // attach returns null when conversion fails, so that row gets no property
                    // move.
                    Serializable newUnitGkey = attach(rowMap, eqRole);
                    if (newUnitGkey != null) {
                        attachedUnits.put(newUnitGkey, rowMap);
                    }
                }

                itr = acryResults.iterator();
                while (itr.hasNext()) {
                    Map rowMap = itr.next();
                    Serializable newUnitGkey = attach(rowMap, EqUnitRoleEnum.ACCESSORY_ON_CHS);
                    if (newUnitGkey != null) {
                        attachedUnits.put(newUnitGkey, rowMap);
                    }
                }
            }
        });

        try {
            LOGGER.warn("Append the messages (if any) to the main message collector");
            // The transaction's messages are copied to the caller's collector whether or not there
            // were errors.
            for (Object userMessageObject : mc.getMessages()) {
                inOutMc.appendMessage((UserMessage)userMessageObject);
            }

            LOGGER.warn("Are there any errors? " + mc.hasError());

            // Queued event rows are discarded here so they are not inserted together with the next
            // batch.
            if (mc.hasError()) {
                LOGGER.error(mc);
                LOGGER.warn("There are errors, skip further processing");
                _eventCreationBatch._insertEventBatch._objArrayList.clear();
                return;
            }

            if (attachedUnits.isEmpty()) {
                LOGGER.warn("There are no units upgraded so return");
                return;
            }

            LOGGER.warn("Execute 'insert events' batch");
            // Events are inserted before the property move. With events disabled this only logs.
            _eventCreationBatch.executeEventInsertionBatch(inJt, _databaseHelper);
            LOGGER.warn("Move non-primary ue properties to unit");
            UnitBatchUpdate.updateNonPrimaryUnits(inJt, _databaseHelper, attachedUnits);
        } catch (Throwable e) {
            LOGGER.warn("Exception caught " + e.getMessage());
            LOGGER.warn(CarinaUtils.getStackTrace(e));
        }
    }

    /**
     * Loads the unit and the equipment by gkey, links them through Ue2Unit to get a new unit, and
     * queues its events. Events are queued only after the link succeeds. Any Throwable is logged
     * and turns into a null result.
     */
    private Serializable attach(Map<String, Object> inRow, EqUnitRoleEnum inRole){
        Object unitGkeyObj = inRow.get("unit_gkey");
        Object eqGkeyObj = inRow.get("eq_gkey");
        Long unitGkey = getLong(unitGkeyObj);
        Long eqGkey = getLong(eqGkeyObj);
        Unit unit = Unit.hydrate(unitGkey);
        Equipment eq = (Equipment) HibernateApi.getInstance().load(Equipment.class, eqGkey);
        try{
            Unit newUnit = new Ue2Unit(unit).convert(eq, inRole).getUnit();
            _eventCreationBatch.createEvents(unit, inRow, inRole, newUnit);
            return newUnit.getUnitGkey();
        }catch(Throwable e){
            LOGGER.error("Error file attaching: for unit " + unit.getUnitId() + " Eq gkey:  " + eqGkey +  e);
            LOGGER.info(CarinaUtils.getStackTrace(e));
        }
        return null;
    }

    /**
     * UnitNode with validateLink and beforeLinking left empty, so linking runs without those
     * steps. afterLinking still revises the role and, for CARRIAGE, applies the post-link updates.
     */
    private static class Ue2Unit extends UnitNode {
        Ue2Unit(Unit inUnit) {
            super(inUnit);
        }

        Ue2Unit(Equipment inEq) {
            super(inEq);
        }

        /**
         * Node1 is this node wrapping the existing unit and node2 is a fresh node wrapping the
         * equipment. The link is started from node1, and the context's return node is what attach
         * takes as the new unit.
         */
        UnitNode convert(Equipment inEq, EqUnitRoleEnum inRole) throws BizViolation {
            IEqLinkContext<UnitNode, Unit, Equipment> context = new EqLinkContext<UnitNode, Unit, Equipment>(this, new Ue2Unit(inEq), inRole, ContextHelper.getThreadDataSource());
            ((UnitNode)context.getNode1()).link(context);
            return context.getReturnNode();
        }

        @Override
        protected void validateLink(@NotNull ILinkContext<UnitNode, Unit, Equipment> inLinkContext) throws BizViolation {
        }

        @Override
        protected void beforeLinking(@NotNull ILinkContext<UnitNode, Unit, Equipment> inLinkContext) throws BizViolation {
        }

        /**
         * Role revision runs for every link; the extra post-link updates run only for CARRIAGE
         * when node1 is present.
         */
        @Override
        protected void afterLinking(@NotNull ILinkContext<UnitNode, Unit, Equipment> inLinkContext) throws BizViolation {
            IEqLinkContext<UnitNode, Unit, Equipment> context = (IEqLinkContext<UnitNode, Unit, Equipment>) inLinkContext;
            reviseRolePostAttach(context);
            if(EqUnitRoleEnum.CARRIAGE == context.getRole() && context.getNode1() != null) {
                    ((Ue2Unit) context.getNode1()).doOtherUpdatesPostLink(context);
            }
        }

        /**
         * Only delegates to UnitNode, so afterLinking can call it on node1 cast to Ue2Unit.
         */
        @Override
        public void doOtherUpdatesPostLink(@NotNull IEqLinkContext<UnitNode, Unit, Equipment> inLinkContext) throws BizViolation {
            super.doOtherUpdatesPostLink(inLinkContext);
        }
    }

    /**
     * One parameterised SQL statement plus queued argument rows, run together as a single JDBC
     * batch against the named table.
     */
    private static class BatchSql {
        private String _sql;
        private List<Object[]> _objArrayList = new ArrayList<Object[]>();
        private String _tableName;

        BatchSql(@NotNull final String inSql, @NotNull final String inTableName) {
            this._sql = inSql;
            this._tableName = inTableName;
        }

        void add(Object... inArgs) {
            this._objArrayList.add(inArgs);
        }

        /**
         * Returns at once when nothing is queued. Rows are cleared in the finally block, so a
         * failed batch is dropped, not retried, and its exception reaches createUnits' catch.
         */
        void update(JdbcTemplate inJt, DatabaseHelper inDatabaseHelper) {
            if (this._objArrayList.isEmpty()) {
                LOGGER.warn("Events argument list is empty so nothing to insert, return");
                return;
            }
            if(inDatabaseHelper.isDatabaseType(DatabaseType.SQLSERVER)){
                setIdentityInsertOn(inJt, this._tableName);
            }

            try {
                new SimpleJdbcTemplate(inJt).batchUpdate(this._sql, this._objArrayList);
            } finally {
                if(inDatabaseHelper.isDatabaseType(DatabaseType.SQLSERVER)){
                    setIdentityInsertOff(inJt, this._tableName);
                }
                // Rows are cleared whether or not batchUpdate succeeds.
                this._objArrayList.clear();
            }
        }
    }

    /**
     * Row handler that gathers equipment gkeys and converts each full group of BATCH_SIZE while
     * the outer query is still being read.
     */
    private class Ue2UnitBatchConversion implements RowCallbackHandler {
        private int _batchCount;
        private List<Serializable> _gkeys = new ArrayList<Serializable>();
        private MessageCollector _mc;
        private JdbcTemplate _jt;
        private UserContext _uc;
        private Ue2UnitBatchConversion(final MessageCollector inMc, final JdbcTemplate inJt, final UserContext inUserContext){
            this._mc = inMc;
            this._jt = inJt;
            this._uc = inUserContext;
        }


        /**
         * Column 1 is ue.gkey. Reaching exactly 400 runs a conversion, and the list is then
         * cleared for the next group.
         */
        public void processRow(ResultSet inRs) throws SQLException {
            this._gkeys.add((Serializable) inRs.getObject(1));
            if (_gkeys.size() == BATCH_SIZE) {
                createUnits(this._mc, this._jt, this._uc, this._gkeys);
                this._gkeys.clear();
                this._batchCount++;
            }
        }

        public List<Serializable> getGkeys(){ return this._gkeys;}

        public int getBatchCount() {
            return this._batchCount;
        }
    }

    /**
     * Index 0 holds code-extension support, index 1 model-extension support; setMetaFieldExtension
     * relies on this order.
     */
    private boolean[] getMetaFieldExtensionSupports(MetafieldEntityImpl inMetafieldEntity){
        boolean supportsCodeExtension = inMetafieldEntity.supportsCodeExtensions();
        boolean supportsModelExtension = inMetafieldEntity.supportsModelExtensions();
        return new boolean[] {supportsCodeExtension, supportsModelExtension};
    }

    private void disableMetaFieldExtension(MetafieldEntityImpl inOutMetafieldEntity){
        inOutMetafieldEntity.setCodeExtensionSupport(false);
        inOutMetafieldEntity.setSupportsModelExtensions(false);    }

    private void setMetaFieldExtension(MetafieldEntityImpl inOutMetafieldEntity, boolean[] inMetaFieldExtension){
        inOutMetafieldEntity.setCodeExtensionSupport(inMetaFieldExtension[0]);
        inOutMetafieldEntity.setSupportsModelExtensions(inMetaFieldExtension[1]);
    }

    /**
     * Builds srv_event rows for new units with locally assigned gkeys and looks up event type
     * gkeys from the static cache.
     */
    private class EventCreationBatch {
        /**
         * Joins event types to their reference set to get each one's operator; a null opr_gkey
         * marks a global type.
         */
        private static final String FIND_EVENT_TYPE_GKEY_SQL = "SELECT opr_gkey, srv_event_types.gkey, id FROM srv_event_types, ref_entity_set " +
                "WHERE id in ('UNIT_CREATE', 'UNIT_ACTIVATE', 'UNIT_CARRIAGE_MOUNT', 'UNIT_BUNDLE_PAYLOAD_ADD', 'UNIT_CTR_ACCESSORY_MOUNT', 'UNIT_CHS_ACCESSORY_MOUNT') " +
                "AND reference_set=ref_entity_set.gkey";
        /**
         * Seventeen placeholders; createEvents passes its arguments in exactly this column order.
         */
        private static final String INSERT_EVENT_SQL = "insert into srv_event (gkey, operator_gkey, complex_gkey, facility_gkey, yard_gkey, placed_by, " +
                "placed_time, event_type_gkey, applied_to_class, applied_to_gkey, applied_to_natural_key, " +
                "note, related_entity_gkey, related_entity_id, related_entity_class, created, creator) values " +
                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        /**
         * Gkey for the next queued event, set to max(gkey)+1 and incremented per queued row. With
         * a max of 1000, one converted record queues rows 1001, 1002 and 1003.
         */
        private long _nextEventGkey;
        private BatchSql _insertEventBatch = new BatchSql(INSERT_EVENT_SQL, "srv_event");

        /**
         * When events are disabled, queued rows (none are queued then) are left as they are and
         * nothing is written.
         */
        void executeEventInsertionBatch(JdbcTemplate inJt, DatabaseHelper inDatabaseHelper) {
            if (!_eventCreationSuppported) {
                LOGGER.warn("Event creation not supported");
                return;
            }
            this._insertEventBatch.update(inJt, inDatabaseHelper);
        }

        /**
         * Queues three events for the new unit: create, activate and an attach event chosen by
         * role. The last one names the original unit as related entity. Facility and yard come
         * only from the unit's active visit, and attach_time is used as both placed and created
         * time.
         */
        void createEvents(final Unit inUnit, final Map<String, Object> inRow, final EqUnitRoleEnum inRole, final Unit inNewUnit){
            if (!_eventCreationSuppported) {
                return;
            }
            Serializable unitGkey = inUnit.getUnitGkey();
            Serializable newUnitGkey = inNewUnit.getUnitGkey();
            Object oprGkey = inUnit.getUnitComplex().getCpxOperator().getOprGkey();
            Object cpxGkey = inUnit.getUnitComplex().getCpxGkey();
            Object fcyGkey = null;
            Object yrdGkey = null;
            if (inUnit.getUnitActiveUfvNowActive() != null) {
                fcyGkey = inUnit.getUnitActiveUfvNowActive().getUfvFacility().getFcyGkey();
                try {
                    Yard yard = inUnit.getUnitActiveUfvNowActive().getUfvFacility().getActiveYard();
                    if (yard != null) {
                        yrdGkey = yard.getYrdGkey();
                    }
                } catch (BizViolation bizViolation) {
                    //Nothing to do here, just leave empty the yard_gkey field for Event record
                }
            }

            Object attachTime = inRow.get("attach_time");
            // Keys are strings to match cacheEventTypes. With neither an operator nor a GLOBAL
            // entry the next lookup throws, which attach catches and logs.
            Map<String, Serializable> oprEventTypes = _eventTypes.get(oprGkey.toString());
            if(oprEventTypes == null){
                oprEventTypes = _eventTypes.get(GLOBAL);
            }
            Object unitCreateEvent = oprEventTypes.get(EventEnum.UNIT_CREATE.getKey());
            Object unitActivateEvent = oprEventTypes.get(EventEnum.UNIT_ACTIVATE.getKey());
            // Stays null for any role other than the four handled, so the third row gets a null
            // event type.
            Object unitAttachEvent = null;
            if (EqUnitRoleEnum.CARRIAGE == inRole) {
                unitAttachEvent = oprEventTypes.get(EventEnum.UNIT_CARRIAGE_MOUNT.getKey());
            } else if (EqUnitRoleEnum.ACCESSORY == inRole) {
                unitAttachEvent = oprEventTypes.get(EventEnum.UNIT_CTR_ACCESSORY_MOUNT.getKey());
            } else if (EqUnitRoleEnum.ACCESSORY_ON_CHS == inRole) {
                unitAttachEvent = oprEventTypes.get(EventEnum.UNIT_CHS_ACCESSORY_MOUNT.getKey());
            } else if (EqUnitRoleEnum.PAYLOAD == inRole) {
                unitAttachEvent = oprEventTypes.get(EventEnum.UNIT_BUNDLE_PAYLOAD_ADD.getKey());
            }
            // Arguments are evaluated before each call and the counter rises after it, so the
            // three rows get consecutive gkeys.
            addToInsertEventBatch(_nextEventGkey, oprGkey, cpxGkey, fcyGkey, yrdGkey,
                    "user:-system-", attachTime, unitCreateEvent,
                    LogicalEntityEnum.UNIT.getKey(), newUnitGkey, inNewUnit.getUnitId(),
                    null, null, null, null,
                    attachTime, "-system-");
            addToInsertEventBatch(_nextEventGkey, oprGkey, cpxGkey, fcyGkey, yrdGkey,
                    "user:-system-", attachTime, unitActivateEvent,
                    LogicalEntityEnum.UNIT.getKey(), newUnitGkey, inNewUnit.getUnitId(),
                    null, null, null, null,
                    attachTime, "-system-");
            addToInsertEventBatch(_nextEventGkey, oprGkey, cpxGkey, fcyGkey, yrdGkey,
                    "user:-system-", attachTime, unitAttachEvent,
                    LogicalEntityEnum.UNIT.getKey(), newUnitGkey, inNewUnit.getUnitId(),
                    null, unitGkey, inUnit.getUnitId(), "Unit",
                    attachTime, "-system-");
        }

        /**
         * The whole varargs array is stored as one batch row.
         */
        private void addToInsertEventBatch(final Object... inArgs){
            this._insertEventBatch.add(inArgs);
            _nextEventGkey++;
        }

        /**
         * The gkey counter is reset on every call, even when the static cache is already filled.
         * The cache itself is built only once for all instances.
         */
        void cacheEventTypes(JdbcTemplate inJt, Serializable... inOprGkeys){
            if (!_eventCreationSuppported) {
                return;
            }
            initializeEventGkey(inJt);
            if (!_eventTypes.isEmpty()) {
                return;
            }
            for(Serializable operatorKey : inOprGkeys){
                final UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, operatorKey);
                // Built-in event types are resolved per operator in that operator's transaction
                // before the table is read, so the query below can find them.
                new PersistenceTemplate(userContext).invoke(new CarinaPersistenceCallback() {
                    @Override
                    protected void doInTransaction() {
                        EventType.resolveAllBuiltInEventTypes();
                    }
                });
            }

            List<Map<String, Object>> eventTypes = inJt.queryForList(FIND_EVENT_TYPE_GKEY_SQL);
            for (Map<String, Object> eventType : eventTypes) {
                Serializable oprGkey = (Serializable) eventType.get("opr_gkey");
                // Rows with no operator are stored under GLOBAL and used for any operator lacking
                // its own entry.
                String key = oprGkey != null ? oprGkey.toString() : GLOBAL;
                Map<String, Serializable> oprEventTypes = _eventTypes.get(key);
                if (oprEventTypes == null) {
                    oprEventTypes = new HashMap<String, Serializable>();
                    _eventTypes.put(key, oprEventTypes);
                }
                String eventTypeId = (String) eventType.get("id");
                Serializable eventTypeGkey = (Serializable) eventType.get("gkey");
                oprEventTypes.put(eventTypeId, eventTypeGkey);
            }
        }

        /**
         * Spring's queryForLong yields 0 for a null max, so an empty srv_event table starts
         * numbering at 1.
         */
        private void initializeEventGkey(final JdbcTemplate inJt){
            long lastEventGkey = inJt.queryForLong("SELECT max(gkey) from srv_event");
            this._nextEventGkey = lastEventGkey + 1;
        }
    }
}
