/*
 * Converts the non-primary equipment attached to retired units (carriage, accessory, chassis
 * accessory and payload rows of inv_unit_equip) into units of their own, one operator at a time.
 * The all-operator upgrade saves the Unit and UnitFacilityVisit extension flags and switches off
 * extensions and auditing. It then caches event types and the next event gkey, and runs the
 * per-operator upgrade for each operator. The per-operator upgrade streams matching gkeys into a
 * row handler, which converts them in batches of 400 inside one Hibernate transaction each. After
 * each transaction without errors, the queued srv_event rows are written by JDBC batch and the
 * source row properties are copied onto the new units.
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
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

public class Ue2UnitUpgradeModelStrategyForRetiredUnits implements IUe2UnitUpgradeStrategy {

  /**
   * Selects, for the operator bound to the single parameter, attached rows (null detach_time) of
   * retired units in the four non-primary roles whose upgraded column is still null, so rows
   * already marked upgraded are not selected again.
   */
  private static final String SELECT_NON_PRIMARY_UE_GKEYS_SQL = "SELECT ue.gkey FROM inv_unit_equip ue, inv_unit u, argo_complex c " +
      "WHERE ue.detach_time IS NULL AND u.gkey = ue.unit_gkey AND u.complex_gkey = c.gkey" +
      " AND u.visit_state = '4RETIRED' AND c.opr_gkey = ?" +
      " AND ue.eq_role in ('CARRIAGE', 'ACCESSORY', 'ACCESSORY_ON_CHS', 'PAYLOAD') AND upgraded IS NULL";

  /**
   * Same filter as the previous query but left open at "u.gkey in (": the caller appends the
   * comma-joined unit gkeys and a closing parenthesis, so gkeys 5 and 7 give "in (5,7)".
   */
  private static final String SELECT_NON_PRIMARY_UE_GKEYS_SQL_FOR_A_UNIT = "SELECT ue.gkey FROM inv_unit_equip ue, inv_unit u, argo_complex c " +
      "WHERE ue.detach_time IS NULL AND u.gkey = ue.unit_gkey AND u.complex_gkey = c.gkey" +
      " AND u.visit_state = '4RETIRED' AND c.opr_gkey = ?" +
      " AND ue.eq_role in ('CARRIAGE', 'ACCESSORY', 'ACCESSORY_ON_CHS', 'PAYLOAD') AND upgraded IS NULL AND u.gkey  in (";

  /**
   * Also left open after "in (" for a joined gkey list; the returned column names are the keys
   * that attach, createEvents and the property move read from each row map.
   */
  private static final String SELECT_UE_SQL = "SELECT e.gkey, e.unit_gkey, e.eq_gkey, e.eq_role, e.bad_nbr, e.is_folded, " +
      " e.sparcs_damage_code, e.dmgs_gkey, e.is_reserved, e.placarded, e.eqs_gkey, e.condition_gkey, " +
      "e.damage, " +
      " e.arrive_order_item_gkey, e.depart_order_item_gkey, e.mnr_status_gkey, e.attach_time " +
      " FROM inv_unit_equip e" +
      " WHERE e.gkey in (";

  /**
   * Key in _eventTypes for event types whose opr_gkey is null, used when an operator has no map of
   * its own.
   */
  private final static String GLOBAL = "G";
  private static final Logger LOGGER = Logger.getLogger(Ue2UnitUpgradeModelStrategyForRetiredUnits.class);
  /**
   * Static, so it is shared by all instances: operator gkey as a string maps to event type id,
   * which maps to event type gkey. Once filled, cacheEventTypes never reloads it.
   */
  private static Map<Serializable, Map<String, Serializable>> _eventTypes = new HashMap<Serializable, Map<String, Serializable>>();

  private EventCreationBatch _eventCreationBatch = new EventCreationBatch();
  /**
   * When false, no event types are cached, no event rows are queued and no event batch is run; the
   * unit conversion itself is unaffected.
   */
  private boolean _eventCreationSuppported = true;

  /**
   * Set again by each upgrade call; createUnits passes it on to the event batch and the property
   * move.
   */
  private DatabaseHelper _databaseHelper;

  /**
   * Runs the query in its own transaction under the given context and carries the result out of
   * the callback through a one-element array.
   */
  private static Serializable[] getPrimaryKeysFromDq(final DomainQuery inDq, final UserContext inUc) {
    PersistenceTemplate pt = new PersistenceTemplate(inUc);
    final Object[] gkeyHolder = new Object[1];
    pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
      }
    });
    return (Serializable[]) gkeyHolder[0];
  }

  /**
   * Normalises a gkey read from a JDBC row map: null stays null, Long is returned as is, and any
   * other type goes through toString, so the String "42" gives 42L and a non-numeric value throws
   * NumberFormatException.
   */
  private static Long getLong(Object inValue) {
    if (inValue == null) {
      return null;
    }
    if (inValue instanceof Long) {
      return ((Long) inValue);
    } else if (inValue instanceof BigDecimal) {
      // A BigDecimal keeps only its integer part, so 12.9 becomes 12.
      return ((BigDecimal) inValue).longValue(); // the db may not support Long so table defn may store BigDecimal
    } else {
      return Long.valueOf(inValue.toString());
    }
  }

  /**
   * SQL Server only: allows explicit values in the table's identity column so the batch can insert
   * its own event gkeys; a failure is only logged and the insert is still tried.
   */
  private static void setIdentityInsertOn(JdbcTemplate inJt, String inTableName) {
    try {
      inJt.execute("SET IDENTITY_INSERT " + inTableName + " ON");
    } catch (Throwable e) {
      LOGGER.warn(e);
    }
  }

  /**
   * Counterpart of setIdentityInsertOn, also only logging a failure.
   */
  private static void setIdentityInsertOff(JdbcTemplate inJt, String inTableName) {
    try {
      inJt.execute("SET IDENTITY_INSERT " + inTableName + " OFF");
    } catch (Throwable e) {
      LOGGER.warn(e);
    }
  }

  /**
   * Upgrades every operator and restores the interceptor and both entities' extension flags in the
   * finally block, even if conversion throws. The flags are read before the try so the originals
   * are what gets restored.
   */
  @Override
  public void upgrade(MessageCollector inOutMc, final JdbcTemplate inJt, DatabaseHelper inDatabaseHelper) {
    this._databaseHelper = inDatabaseHelper;
    //Disabling metafield extensions of the unit and ufv entities during the conversion.
    MetafieldEntityImpl unitMetafieldEntity = (MetafieldEntityImpl) Roastery.getMetafieldDictionary()
        .getEntityEntry(EntityIdFactory.valueOf(Unit.class.getSimpleName()));
    MetafieldEntityImpl ufvMetafieldEntity = (MetafieldEntityImpl) Roastery.getMetafieldDictionary()
        .getEntityEntry(EntityIdFactory.valueOf(UnitFacilityVisit.class.getSimpleName()));
    //Saving MetaField extension (entity) flags before making changes. We will use these
    //flags to set meta field extension ot original state.
    boolean[] unitEntityExtension = getMetaFieldExtensionSupports(unitMetafieldEntity);
    boolean[] ufvEntityExtension = getMetaFieldExtensionSupports(ufvMetafieldEntity);

    try {
      //Switching interceptor to baseInterceptor while converting.
      HibernateApi.getInstance().setSessionScopedInterceptorId("baseInterceptor");
      disableMetaFieldExtension(unitMetafieldEntity);
      disableMetaFieldExtension(ufvMetafieldEntity);

      // All Operator primary keys, read under the system context.
      DomainQuery dq = QueryUtils.createDomainQuery("Operator");
      LOGGER.warn("Fetch operators");
      Serializable[] operatorKeys = getPrimaryKeysFromDq(dq, UserContextUtils.getSystemUserContext());
      // Loads event types for all operators at once before any operator is converted; the
      // per-operator upgrade without unit gkeys relies on this, because it does not load them
      // itself.
      _eventCreationBatch.cacheEventTypes(inJt, operatorKeys);
      for (Serializable operatorKey : operatorKeys) {
        upgrade(inOutMc, inJt, operatorKey, inDatabaseHelper);
      }
    } finally {
      //Reverting meta field extensions to original states and switching back to auditInterceptor
      HibernateApi.getInstance().setSessionScopedInterceptorId("auditInterceptor");
      setMetaFieldExtension(unitMetafieldEntity, unitEntityExtension);
      setMetaFieldExtension(ufvMetafieldEntity, ufvEntityExtension);
    }
  }


  /**
   * Converts one operator's rows, limited to the given units when any are passed. The user context
   * is scoped to that operator so the conversion transactions run in its scope.
   */
  @Override
  public void upgrade(MessageCollector inOutMc, final JdbcTemplate inJt, Serializable inOprGkey, DatabaseHelper inDatabaseHelper, Long... inUnitGkeys) {
    this._databaseHelper = inDatabaseHelper;
    LOGGER.warn("Start conversion for operartor gkey <" + inOprGkey + ">");
    final UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, inOprGkey);
    Ue2UnitBatchConversion ueGkeysBatch = new Ue2UnitBatchConversion(inOutMc, inJt, userContext);

    // With no unit gkeys, event types and the next event gkey come from an earlier cacheEventTypes
    // call, such as the one in the all-operator upgrade.
    if (inUnitGkeys == null || inUnitGkeys.length == 0) {
      inJt.query(SELECT_NON_PRIMARY_UE_GKEYS_SQL, new Object[]{inOprGkey}, ueGkeysBatch);
    } else {
      // When called for specific units, this call sets the next event gkey from the current
      // maximum in srv_event and loads event types if the static cache is still empty.
      _eventCreationBatch.cacheEventTypes(inJt, inOprGkey);
      inJt.query(SELECT_NON_PRIMARY_UE_GKEYS_SQL_FOR_A_UNIT + StringUtils.join(inUnitGkeys, ',') + ')',
          new Object[]{inOprGkey}, ueGkeysBatch);
    }

    //Remaining gkeys of the last, incomplete batch
    if (!ueGkeysBatch.getGkeys().isEmpty()) {
      // Fewer than 400 gkeys are left, since each full 400 was converted and cleared inside
      // processRow; for 1000 rows, two full batches run during the query and these 200 run here.
      createUnits(inOutMc, inJt, userContext, ueGkeysBatch.getGkeys());
    }
  }

  @Override
  public void setEventCreationAllowed(boolean inIsAllowed) {
    this._eventCreationSuppported = inIsAllowed;
  }

  /**
   * Loads the full inv_unit_equip rows for one batch of gkeys and converts them. The gkey list is
   * only read here, so the handler can clear it once this returns.
   */
  private void createUnits(MessageCollector inMc, JdbcTemplate inJt, UserContext inUserContext, final List<Serializable> inOutGkeys) {
    List<Map<String, Object>> results = inJt.queryForList(SELECT_UE_SQL + StringUtils.join(inOutGkeys, ',') + ')');
    LOGGER.warn("Convert ue to unit for a batch of size <" + inOutGkeys.size() + ">");
    createUnits(inMc, inJt, results, inUserContext);
    LOGGER.warn("Conversion done");
  }


  /**
   * Converts all rows in one transaction and maps each new unit gkey to its source row. Events and
   * property moves are written by plain JDBC only after that transaction reports no errors. Any
   * Throwable from those steps is logged and not rethrown, so later batches still run.
   */
  private void createUnits(MessageCollector inOutMc, final JdbcTemplate inJt, final List<Map<String, Object>> inResults, UserContext inUserContext) {
    //New unit gkey mapped to the ue row it was created from
    final Map<Serializable, Map<String, Object>> attachedUnits = new HashMap<Serializable, Map<String, Object>>();
    PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
    MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Marks the thread as running the upgrade for the domain code called during conversion.
        ContextHelper.setThreadIsFromUpgrade(true);

        Iterator<Map<String, Object>> itr = inResults.iterator();
        List<Map<String, Object>> acryResults = new ArrayList<Map<String, Object>>();
        while (itr.hasNext()) {
          Map<String, Object> rowMap = itr.next();
          String eqRoleStr = (String) rowMap.get("eq_role");
          EqUnitRoleEnum eqRole = EqUnitRoleEnum.getEnum(eqRoleStr);
          //AccessoryOnCchs are handled later so need to keep track
          if (EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(eqRole)) {
            acryResults.add(rowMap);
            continue;
          }
          // A null gkey means attach failed and logged it, so the row gets no property move.
          Serializable newUnitGkey = attach(rowMap, eqRole);
          if (newUnitGkey != null) {
            attachedUnits.put(newUnitGkey, rowMap);
          }
        }
        // Second pass: chassis accessory rows are attached only after every other row of the
        // batch.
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
      for (Object userMessageObject : mc.getMessages()) {
        inOutMc.appendMessage((UserMessage) userMessageObject);
      }
      LOGGER.warn("Are there any errors? " + mc.hasError());
      // On errors the queued event rows are dropped so they are not inserted with the next batch.
      // The event gkey counter is not reset, which leaves a gap in the numbers.
      if (mc.hasError()) {
        LOGGER.error(mc);
        LOGGER.warn("There are errors, skip further processing");
        _eventCreationBatch._insertEventBatch._objArrayList.clear();
        return;
      }
      // Every attach failed or the batch was empty, so nothing is inserted or moved.
      if (attachedUnits.isEmpty()) {
        LOGGER.warn("There are no units upgraded so return");
        return;
      }
      LOGGER.warn("Execute 'insert events' batch");
      // Inserts the three events queued per converted unit, with gkeys assigned by the counter.
      _eventCreationBatch.executeEventInsertionBatch(inJt, _databaseHelper);

      LOGGER.warn("Move non-primary ue properties to unit");
      // Receives the new unit gkeys with their source rows.
      UnitBatchUpdate.updateNonPrimaryUnits(inJt, _databaseHelper, attachedUnits);
    } catch (Throwable e) {
      LOGGER.warn("Exception caught " + e.getMessage());
      LOGGER.warn(CarinaUtils.getStackTrace(e));
    }
  }

  /**
   * Converts one row into a unit and returns the new unit gkey, or null when conversion or event
   * queueing throws. Loading the unit and equipment happens before the try, so a failure there is
   * not caught here.
   */
  private Serializable attach(Map<String, Object> inRow, EqUnitRoleEnum inRole) {

    Object unitGkeyObj = inRow.get("unit_gkey");
    Object eqGkeyObj = inRow.get("eq_gkey");

    Long unitGkey = getLong(unitGkeyObj);
    Long eqGkey = getLong(eqGkeyObj);

    Unit unit = Unit.hydrate(unitGkey);
    Equipment eq = (Equipment) HibernateApi.getInstance().load(Equipment.class, eqGkey);
    try {
      // The retired unit is node 1 and the equipment the second node; the node returned by the
      // link is the new unit.
      Unit newUnit = new Ue2Unit(unit).convert(eq, inRole).getUnit();
      // Events are queued only after the conversion succeeded, with the retired unit as the
      // related entity of the attach event.
      _eventCreationBatch.createEvents(unit, inRow, inRole, newUnit);
      return newUnit.getUnitGkey();
    } catch (Throwable e) {
      LOGGER.error("Error file attaching: for unit " + unit.getUnitId() + " Eq gkey:  " + eqGkey + e);
      LOGGER.info(CarinaUtils.getStackTrace(e));
    }
    return null;
  }

  /**
   * UnitNode whose link skips validation, used to rebuild a unit-equipment attachment as a
   * separate unit.
   */
  private static class Ue2Unit extends UnitNode {
    Ue2Unit(Unit inUnit) {
      super(inUnit);
    }

    Ue2Unit(Equipment inEq) {
      super(inEq);
    }

    /**
     * Links this node to a fresh node for the equipment in the given role using the thread's data
     * source; a BizViolation from linking reaches attach's catch.
     */
    UnitNode convert(Equipment inEq, EqUnitRoleEnum inRole) throws BizViolation {
      IEqLinkContext<UnitNode, Unit, Equipment> context = new EqLinkContext<UnitNode, Unit, Equipment>(this, new Ue2Unit(inEq), inRole,
          ContextHelper.getThreadDataSource());
      context.getNode1().link(context);
      return context.getReturnNode();
    }

    /**
     * Left empty so the link goes ahead without UnitNode's own checks.
     */
    @Override
    protected void validateLink(@NotNull ILinkContext<UnitNode, Unit, Equipment> inLinkContext) throws BizViolation {
    }
  }

  /**
   * Accumulates sql statements and args to make batch update
   */
  private static class BatchSql {
    /**
     * Parameterised statement run once per queued argument array.
     */
    private String _sql;
    /**
     * One Object[] per row; update always clears it, and createUnits clears it directly on errors.
     */
    private List<Object[]> _objArrayList = new ArrayList<Object[]>();
    /**
     * Name used in the SQL Server identity insert statements around the batch.
     */
    private String _tableName;

    /**
     * Constructs <code>BatchSql</code> instance
     *
     * @param inSql     jdbc sql to execute in batch
     * @param inTableName table name
     */
    BatchSql(@NotNull String inSql, @NotNull String inTableName) {
      _sql = inSql;
      _tableName = inTableName;
    }

    /**
     * Adds single jdbc sql arguments
     *
     * @param inArgs sql arguments
     */
    void add(Object... inArgs) {
      _objArrayList.add(inArgs);
    }

    /**
     * Executes batch update of sql statements
     *
     * @param inJt ref of JdbcTemplate
     * @param inDatabaseHelper used to check the database type
     */
    void update(JdbcTemplate inJt, final DatabaseHelper inDatabaseHelper) {

      if (_objArrayList.isEmpty()) {
        LOGGER.warn("Events argument list is empty so nothing to insert, return");
        return;
      }
      // Identity insert is switched on only on SQL Server and switched off in the finally block
      // whatever the outcome.
      if (inDatabaseHelper.isDatabaseType(DatabaseType.SQLSERVER)) {
        setIdentityInsertOn(inJt, _tableName);
      }

      try {
        new SimpleJdbcTemplate(inJt).batchUpdate(_sql, _objArrayList);
      } finally {
        if (inDatabaseHelper.isDatabaseType(DatabaseType.SQLSERVER)) {
          setIdentityInsertOff(inJt, _tableName);
        }

        // Cleared, even when the batch fails, so the next batch does not insert the same event rows
        // again with duplicate gkeys.
        _objArrayList.clear();
      }
    }
  }

  /**
   * Collects selected ue gkeys and creates units for them in batches of 400
   */
  private class Ue2UnitBatchConversion implements RowCallbackHandler {
    /**
     * Number of full 400-gkey batches converted so far.
     */
    private int _batchCount;
    private List<Serializable> _gkeys = new ArrayList<Serializable>();
    private MessageCollector _mc;
    private JdbcTemplate _jt;
    private UserContext _uc;

    private Ue2UnitBatchConversion(MessageCollector inMc, JdbcTemplate inJt, UserContext inUserContext) {
      _mc = inMc;
      _jt = inJt;
      _uc = inUserContext;
    }

    /**
     * Takes the first column (the ue gkey) of each row; at 400 it converts the batch synchronously
     * and clears the list, so at most 400 gkeys are held while the query streams.
     */
    public void processRow(ResultSet inRs) throws SQLException {
      _gkeys.add((Serializable) inRs.getObject(1));
      if (_gkeys.size() == 400) {
        createUnits(_mc, _jt, _uc, _gkeys);
        _gkeys.clear();
        _batchCount++;
      }
    }

    public List<Serializable> getGkeys() {
      return _gkeys;
    }

    public int getBatchCount() {
      return _batchCount;
    }
  }

  /**
   * Returns the six event types needed for creating, activating and attaching units, one row per
   * operator-specific or global (null opr_gkey) definition.
   */
  private static final String FIND_EVENT_TYPE_GKEY_SQL = "SELECT opr_gkey, srv_event_types.gkey, id " +
      "FROM srv_event_types, ref_entity_set WHERE id in ('UNIT_CREATE', 'UNIT_ACTIVATE', " +
      "'UNIT_CARRIAGE_MOUNT', 'UNIT_BUNDLE_PAYLOAD_ADD', 'UNIT_CTR_ACCESSORY_MOUNT', 'UNIT_CHS_ACCESSORY_MOUNT') AND reference_set=ref_entity_set.gkey";

  /**
   * Index 0 holds code extension support and index 1 model extension support;
   * setMetaFieldExtension reads them in that order.
   */
  private boolean[] getMetaFieldExtensionSupports(MetafieldEntityImpl inMetafieldEntity) {
    boolean supportsCodeExtension = inMetafieldEntity.supportsCodeExtensions();
    boolean supportsModelExtension = inMetafieldEntity.supportsModelExtensions();
    return new boolean[]{supportsCodeExtension, supportsModelExtension};
  }

  /**
   * Turns off both extension kinds on the entity for the whole conversion.
   */
  private void disableMetaFieldExtension(MetafieldEntityImpl inOutMetafieldEntity) {
    inOutMetafieldEntity.setCodeExtensionSupport(false);
    inOutMetafieldEntity.setSupportsModelExtensions(false);
  }

  /**
   * Restores both flags from the array made by getMetaFieldExtensionSupports.
   */
  private void setMetaFieldExtension(MetafieldEntityImpl inOutMetafieldEntity, boolean[] inMetaFieldExtension) {
    inOutMetafieldEntity.setCodeExtensionSupport(inMetaFieldExtension[0]);
    inOutMetafieldEntity.setSupportsModelExtensions(inMetaFieldExtension[1]);
  }

  /**
   * Queues srv_event rows as the units are converted and assigns their gkeys from a counter. The
   * counter is initialised by cacheEventTypes, which must run before createEvents.
   */
  private class EventCreationBatch {
    private final static String INSERT_EVENT_SQL = "insert into srv_event (gkey, operator_gkey, complex_gkey, facility_gkey" +
        ", yard_gkey, placed_by, placed_time, event_type_gkey, applied_to_class" +
        ", applied_to_gkey, applied_to_natural_key, note, related_entity_gkey" +
        ", related_entity_id, related_entity_class, created, creator) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Gkey given to the next queued event; every queued row adds one to it.
     */
    private long _nextEventGkey;
    private BatchSql _insertEventBatch = new BatchSql(INSERT_EVENT_SQL, "srv_event");

    void executeEventInsertionBatch(JdbcTemplate inJt, DatabaseHelper inDatabaseHelper) {
      if (!_eventCreationSuppported) {
        LOGGER.warn("Event creation not supported");
        return;
      }
      _insertEventBatch.update(inJt, inDatabaseHelper);
    }

    /**
     * Adds create, activate and attach events of the new unit to the insert batch
     */
    void createEvents(Unit inUnit, Map<String, Object> inRow, EqUnitRoleEnum inRole, Unit inNewUnit) {
      // Builds the shared column values from the retired unit: operator and complex always,
      // facility and yard only when the unit has an active facility visit.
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
          // A BizViolation from the yard lookup is ignored, which leaves yrdGkey null while
          // fcyGkey stays set.
          Yard yard = inUnit.getUnitActiveUfvNowActive().getUfvFacility().getActiveYard();
          if (yard != null) {
            yrdGkey = yard.getYrdGkey();
          }
        } catch (BizViolation bv) {
          //ignore
        }
      }

      // The attach time of the source row serves as both placed and created time of all three
      // events.
      Object attachTime = inRow.get("attach_time");
      // Looked up by the operator gkey's string form, so it must match the string of the opr_gkey
      // column used as key in cacheEventTypes.
      Map<String, Serializable> oprEventTypes = _eventTypes.get(oprGkey.toString());
      // The global map is used only when the operator has no map at all; an operator map lacking
      // one id gives a null event type.
      if (oprEventTypes == null) {
        oprEventTypes = _eventTypes.get(GLOBAL);
      }
      Object unitCreateEvent = oprEventTypes.get(EventEnum.UNIT_CREATE.getKey());
      Object unitActivateEvent = oprEventTypes.get(EventEnum.UNIT_ACTIVATE.getKey());
      // Stays null for any role other than the four handled below.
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

      // Create event for the new unit. Each add takes the current _nextEventGkey, so with a
      // counter of 1001 the three events get 1001, 1002 and 1003, and the counter ends at 1004.
      addToInsertEventBatch(
          /*gkey*/                _nextEventGkey,
          /*operator_gkey*/       oprGkey,
          /*complex_gkey*/        cpxGkey,
          /*facility_gkey*/       fcyGkey,
          /*yard_gkey*/           yrdGkey,
          /*placed_by*/           "user:-system-",
          /*placed_time*/         attachTime,
          /*event_type_gkey*/     unitCreateEvent,
          /*applied_to_class*/    LogicalEntityEnum.UNIT.getKey(),
          /*applied_to_gkey*/     newUnitGkey,
          /*applied_to_natural_key*/inNewUnit.getUnitId(),
          /*note*/                null,
          /*related_entity_gkey*/ null,
          /*related_entity_id*/   null,
          /*related_entity_class*/null,
          /*created*/             attachTime,
          /*creator*/             "-system-");

      // Activate event, same columns apart from the event type.
      addToInsertEventBatch(
          /*gkey*/                _nextEventGkey,
          /*operator_gkey*/       oprGkey,
          /*complex_gkey*/        cpxGkey,
          /*facility_gkey*/       fcyGkey,
          /*yard_gkey*/           yrdGkey,
          /*placed_by*/           "user:-system-",
          /*placed_time*/         attachTime,
          /*event_type_gkey*/     unitActivateEvent,
          /*applied_to_class*/    LogicalEntityEnum.UNIT.getKey(),
          /*applied_to_gkey*/     newUnitGkey,
          /*applied_to_natural_key*/inNewUnit.getUnitId(),
          /*note*/                null,
          /*related_entity_gkey*/ null,
          /*related_entity_id*/   null,
          /*related_entity_class*/null,
          /*created*/             attachTime,
          /*creator*/             "-system-");

      // Attach event, the only one naming the retired unit as related entity.
      addToInsertEventBatch(
          /*gkey*/                _nextEventGkey,
          /*operator_gkey*/       oprGkey,
          /*complex_gkey*/        cpxGkey,
          /*facility_gkey*/       fcyGkey,
          /*yard_gkey*/           yrdGkey,
          /*placed_by*/           "user:-system-",
          /*placed_time*/         attachTime,
          /*event_type_gkey*/     unitAttachEvent,
          /*applied_to_class*/    LogicalEntityEnum.UNIT.getKey(),
          /*applied_to_gkey*/     newUnitGkey,
          /*applied_to_natural_key*/inNewUnit.getUnitId(),
          /*note*/                null,
          /*related_entity_gkey*/ unitGkey,
          /*related_entity_id*/   inUnit.getUnitId(),
          /*related_entity_class*/"Unit",
          /*created*/             attachTime,
          /*creator*/             "-system-");
    }

    /**
     * Adds to event sql batch
     *
     * @param inArgs sql arguments of one event
     */
    private void addToInsertEventBatch(Object... inArgs) {
      // The value for the gkey column is already in inArgs, so the increment only affects the next
      // event.
      _insertEventBatch.add(inArgs);
      ++_nextEventGkey;
    }

    /**
     * caches event types
     *
     * @param inJt
     * @param inOprGkeys operators gkeys
     */
    void cacheEventTypes(final JdbcTemplate inJt, final Serializable... inOprGkeys) {
      // When event creation is off, neither the gkey counter nor the type cache is initialised.
      if (!_eventCreationSuppported) {
        return;
      }
      // Re-read on every call, even when the types are already cached, so the counter follows the
      // current maximum in srv_event.
      initializeEventGkey(inJt);
      if (!_eventTypes.isEmpty()) {
        return;
      }
      //ensure all operators have event types resolved
      for (Serializable operatorKey : inOprGkeys) {
        // Each operator gets its own transaction and scope so the built-in event types are
        // resolved for that operator before the query reads them.
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, operatorKey);
        new PersistenceTemplate(userContext)
            .invoke(new CarinaPersistenceCallback() {
              protected void doInTransaction() {
                EventType.resolveAllBuiltInEventTypes();
              }
            });
      }

      // Rows with a null opr_gkey are stored under GLOBAL; a repeated id for the same key keeps
      // the last gkey read.
      List<Map<String, Object>> eventTypes = inJt.queryForList(FIND_EVENT_TYPE_GKEY_SQL);
      for (Map<String, Object> eventType : eventTypes) {
        Serializable oprGkey = (Serializable) eventType.get("opr_gkey");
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
     * Finds a last event gkey and based on that finds next gkey for event table
     *
     * @param inJt
     */
    private void initializeEventGkey(JdbcTemplate inJt) {
      // The next gkey is one above the current maximum, so with a maximum of 1000 the first queued
      // event gets 1001.
      long lastEventGkey = inJt.queryForLong("SELECT max(gkey) from srv_event");
      _nextEventGkey = lastEventGkey + 1;
    }

  }

}
