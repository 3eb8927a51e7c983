/*
 * Moves archived unit-equipment rows from inv_ar_unit_equip onto archive units, and can also read
 * those rows for callers before they are moved. upgradeArchiveUnits first sets null is_folded and
 * is_reserved flags on inv_ar_unit to false. It then runs convertArUe2ArUnit for each operator,
 * which collects attached equipment gkeys and processes them in batches of 1000 through
 * attachBatch. Inside attachBatch, PRIMARY rows update their inv_ar_unit row with plain SQL, and
 * the other roles become ArchiveUnit entities through attach, with ACCESSORY_ON_CHS rows handled
 * last. After all operators, the foreign keys on unit_gkey and dmgs_gkey of the old table are
 * dropped.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.units.ArchiveUnit;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * The IArUnitEquipDataSource methods read the old equipment rows into ValueObjects; the upgrade
 * methods rewrite those rows onto archive units.
 */
public class InventoryUpgradeAction310003 extends AbstractUpgradeAction implements IArUnitEquipDataSource {

	/**
	 * Used for the table-existence checks and for the foreign-key drops at the end.
	 */
	private static final String INV_AR_UNIT_EQUIP = "inv_ar_unit_equip";

	/**
	 * Only rows with a null detach_time are picked, and only for units whose complex belongs to
	 * the given operator; it returns gkeys only, and the full rows are fetched later in batches.
	 */
	private static final String SELECT_UE_CONVERSION_SQL = "SELECT e.gkey FROM inv_ar_unit_equip e, inv_ar_unit u, argo_complex c " +
			"WHERE e.detach_time IS NULL AND u.gkey = e.unit_gkey AND u.complex_gkey = c.gkey AND c.opr_gkey = ?";

	/**
	 * This is a prefix: convertArUe2ArUnit appends comma-joined gkeys and a closing parenthesis,
	 * giving for example "... WHERE e.gkey in (101,102,103)".
	 */
	private static final String SELECT_UE_SQL =
			"SELECT e.gkey, e.eq_role, e.unit_gkey, e.eq_id, e.dmgs_gkey, e.condition_id, e.damage, e.bad_nbr, e.is_folded, e.sparcs_damage_code, " +
					"e.arrive_eqbo_type, e.arrive_eqbo_nbr, e.depart_eqbo_type, e.depart_eqbo_nbr, e.is_reserved, e.mnr_status_id, e.placarded " +
					"FROM inv_ar_unit_equip e " +
					"WHERE e.gkey in (";

	/**
	 * There are sixteen placeholders; the array built in attachBatch must list the values in this
	 * same order, with the unit gkey last for the WHERE clause.
	 */
	private static final String UPDATE_AR_UNIT_SQL = "UPDATE inv_ar_unit SET eq_id=?, eq_role=?, damage=?, sparcs_damage_code=?, " +
			"dmgs_gkey=?, bad_nbr=?, is_folded=?, is_reserved=?, placarded=?, condition_id=?, " +
			"arrive_eqbo_type=?, arrive_eqbo_nbr=?, depart_eqbo_type=?, depart_eqbo_nbr=?, mnr_status_id=? " +
			"WHERE gkey = ?";

	/**
	 * The inner joins to ref_equipment and ref_equip_type supply the equipment type id; a row
	 * whose eq_id has no ref_equipment match is not returned.
	 */
	private static final String SELECT_UE_SQL_BY_PRIMARY_UNIT =
			"SELECT e.gkey, e.eq_role, e.unit_gkey, e.eq_id, e.dmgs_gkey, e.condition_id, e.damage, e.bad_nbr, e.is_folded, e.sparcs_damage_code, " +
					"e.arrive_eqbo_type, e.arrive_eqbo_nbr, e.depart_eqbo_type, e.depart_eqbo_nbr, e.is_reserved, e.mnr_status_id, e.placarded, " +
					"u.carriage_ue, u.carriage_ue_id, eqt.id  " +
					"FROM inv_ar_unit_equip e, inv_ar_unit u, ref_equipment eq, ref_equip_type eqt " +
					"WHERE e.unit_gkey=? AND u.gkey = e.unit_gkey " +
					" AND e.eq_id = eq.id_full AND eqt.gkey = eq.eqtyp_gkey";

	/**
	 * Same columns and joins as the query above, limited to rows with the PRIMARY role.
	 */
	private static final String SELECT_PRIMARY_UE_SQL =
			"SELECT e.gkey, e.eq_role, e.unit_gkey, e.eq_id, e.dmgs_gkey, e.condition_id, e.damage, e.bad_nbr, e.is_folded, e.sparcs_damage_code, " +
					"e.arrive_eqbo_type, e.arrive_eqbo_nbr, e.depart_eqbo_type, e.depart_eqbo_nbr, e.is_reserved, e.mnr_status_id, e.placarded, " +
					"u.carriage_ue, u.carriage_ue_id, eqt.id  " +
					"FROM inv_ar_unit_equip e, inv_ar_unit u, ref_equipment eq, ref_equip_type eqt " +
					"WHERE e.unit_gkey=? AND u.gkey = e.unit_gkey " +
					" AND e.eq_id = eq.id_full AND eqt.gkey = eq.eqtyp_gkey AND e.eq_role='PRIMARY'";
	/**
	 * Reads the damage severity of the carriage equipment row, looked up by its own gkey.
	 */
	private static final String SELECT_DMG_BY_UE_GKEY = "SELECT e.damage FROM inv_ar_unit_equip e WHERE e.gkey=?";

	/**
	 * Moves a damages record from the equipment row to the unit by setting its owner entity to
	 * 'Unit' and its owner gkey.
	 */
	private static final String UPDATE_AR_UNIT_EQUIPMENT_DAMAGES_SQL = "UPDATE inv_ar_unit_equip_damages SET owner_entity = 'Unit', owner_gkey= ? WHERE gkey = ?";

	public static final String BEAN_ID = "inventoryUpgradeAction310003";

	/**
	 * The build number this upgrade step is registered under.
	 */
	public Integer getBuildNumber() {
		return 310003;
	}

	public MessageCollector upgradeTask() {
		return null;
	}

	@Override
	public boolean isArUnitUpgradeNeeded(Long inArUnitGkey) {
		// With no legacy table there is nothing to read, and no count query is run against a
		// missing table.
		if (!getDbHelper().tableExists(INV_AR_UNIT_EQUIP)) {
			return false;
		}
		JdbcTemplate jt = new JdbcTemplate(getDbHelper().getDataSource());
		// True when at least one equipment row references this unit.
		return jt.queryForLong("select count(*) from inv_ar_unit_equip where unit_gkey = ?", new Object[]{inArUnitGkey}) != 0;
	}

	@Override
	public void readUnUpgradedRowsFromArUnitEquip(List<ValueObject> inVaoList, Long inUnitGkey) {
		// Tests only whether the table has any rows at all; if the given unit has none, the query
		// below simply adds nothing to the list.
		if (!isArUnitUpgradeNeeded()) {
			return;
		}
		// The handler appends one new ValueObject per matching row to the caller's list.
		ArUnitEqHandler arUnitEqHandler = new ArUnitEqHandler(inVaoList);
		JdbcTemplate jt = new JdbcTemplate(getDbHelper().getDataSource());

		jt.query(SELECT_UE_SQL_BY_PRIMARY_UNIT, new Object[]{inUnitGkey}, arUnitEqHandler);

	}

	@Override
	public void readUnUpgradedPrimaryUnitEquip(ValueObject inVao, final Long inUnitGkey) {
		// If more than one PRIMARY row matches, each row writes into the same ValueObject, so
		// later rows overwrite fields set by earlier ones.
		if (!isArUnitUpgradeNeeded(inUnitGkey)) {
			return;
		}
		ArPrimaryUnitEqHandler arUnitEqHandler = new ArPrimaryUnitEqHandler(inVao);
		JdbcTemplate jt = new JdbcTemplate(getDbHelper().getDataSource());
		jt.query(SELECT_PRIMARY_UE_SQL, new Object[]{inUnitGkey}, arUnitEqHandler);
	}

	/**
	 * Builds an "ArchiveUnit" ValueObject per row with the role, equipment id, damage and
	 * condition fields only; order numbers, reservation and placard values are not copied.
	 */
	private static class ArUnitEqHandler implements RowCallbackHandler {

		private List<ValueObject> _vaoList;

		ArUnitEqHandler(List<ValueObject> inVaoList) {
			_vaoList = inVaoList;
		}

		public void processRow(ResultSet inResultSet) throws SQLException {
			ValueObject vao = new ValueObject("ArchiveUnit");
			vao.setFieldValue(InventoryArchiveField.AR_UNIT_EQUIPMENT_ID, inResultSet.getString("eq_id"));
			vao.setFieldValue(InventoryArchiveField.AR_UNIT_EQ_ROLE, EqUnitRoleEnum.getEnum(inResultSet.getString("eq_role")));
			String damageSeverity = inResultSet.getString("damage");
			// A null damage leaves the severity field unset instead of passing null to getEnum.
			if (damageSeverity != null) {
				vao.setFieldValue(InventoryArchiveField.AR_UNIT_DAMAGE_SEVERITY, EqDamageSeverityEnum.getEnum(damageSeverity));
			}
			vao.setFieldValue(InventoryArchiveField.AR_UNIT_CONDITION_ID, inResultSet.getString("condition_id"));
			vao.setFieldValue(InventoryArchiveField.AR_UNIT_BAD_NBR, inResultSet.getString("bad_nbr"));
			// The driver may return is_folded as a Boolean, a BigDecimal or a string; getBoolean
			// turns each of these into a Boolean, and null into false.
			vao.setFieldValue(InventoryArchiveField.AR_UNIT_IS_FOLDED, getBoolean(inResultSet.getObject("is_folded")));
			vao.setFieldValue(InventoryArchiveField.AR_UNIT_SPARCS_DAMAGE_CODE, inResultSet.getString("sparcs_damage_code"));
			_vaoList.add(vao);
		}
	}

	/**
	 * An inner, non-static class, so the constructor can reach getDbHelper for the nested carriage
	 * query.
	 */
	private class ArPrimaryUnitEqHandler implements RowCallbackHandler {

		private JdbcTemplate _jt;
		private ValueObject _vao;

		ArPrimaryUnitEqHandler(ValueObject inVao) {
			_vao = inVao;
			_jt = new JdbcTemplate(getDbHelper().getDataSource());
		}

		public void processRow(ResultSet inResultSet) throws SQLException {
			// JDBC getLong returns 0 for SQL NULL, so 0 here means the unit has no carriage
			// equipment.
			Long carriageUeGkey = inResultSet.getLong("carriage_ue");
			if (carriageUeGkey != 0L) {
				final String carriageUeId = inResultSet.getString("carriage_ue_id");
				// A nested query fetches the carriage's damage; the carriage unit id below is set
				// even when this query finds no row.
				_jt.query(SELECT_DMG_BY_UE_GKEY, new Object[]{carriageUeGkey},
						new RowCallbackHandler() {
							public void processRow(ResultSet inResultSet) throws SQLException {
								String damageSeverity = inResultSet.getString("damage");
								if (damageSeverity != null) {
									// Stored as the raw column string here, while ArUnitEqHandler
									// converts the same column to EqDamageSeverityEnum.
									_vao.setFieldValue(ArchiveUnitField.AR_UFV_CARRIAGE_DMG_SEVERITY, damageSeverity);
								}
							}
						});
				_vao.setFieldValue(ArchiveUnitField.AR_UFV_CARRIAGE_UNIT_ID, carriageUeId);
			}
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_EQ_ROLE, inResultSet.getString("eq_role"));
			String damageSeverity = inResultSet.getString("damage");
			if (damageSeverity != null) {
				_vao.setFieldValue(ArchiveUnitField.AR_UFV_DAMAGE_SEVERITY, damageSeverity);
			}
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_CONDITION_ID, inResultSet.getString("condition_id"));
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_BAD_NBR, inResultSet.getString("bad_nbr"));
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_IS_FOLDED, getBoolean(inResultSet.getObject("is_folded")));
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_SPARCS_DAMAGE_CODE, inResultSet.getString("sparcs_damage_code"));
			// The damages gkey is stored as its string form.
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_EQS_DAMAGES, inResultSet.getString("dmgs_gkey"));
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_ARRIVAL_ORDER_NBR, inResultSet.getString("arrive_eqbo_nbr"));
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_DEPARTURE_ORDER_NBR, inResultSet.getString("depart_eqbo_nbr"));
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_MNR_STATUS_ID, inResultSet.getString("mnr_status_id"));
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_UNIT_EQUIPMENT_ID, inResultSet.getString("eq_id"));
			// "id" is the equipment type id from the ref_equip_type join.
			_vao.setFieldValue(ArchiveUnitField.AR_UFV_EQ_TYPE_ID, inResultSet.getString("id"));
		}
	}

    /**
     * Returns null when the legacy table or the db helper is missing; otherwise returns a
     * collector holding messages from BizFailure and from each batch transaction.
     */
    public MessageCollector upgradeArchiveUnits() {
        if (!getDbHelper().tableExists(INV_AR_UNIT_EQUIP)) {
            return null;
        }
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		LOGGER.info("upgradeTask: converting ArchiveUnitEquipment into ArchiveUnit");

		if (null == _dbHelper) {
			LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
			return null;
		}

		DataSource ds = _dbHelper.getDataSource();
		final JdbcTemplate jt = new JdbcTemplate(ds);

		try {
			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
			ct.report("start the conversion.");

			// Sets null flags to the database's false literal, so units the conversion does not
			// rewrite also end up with a definite value.
			LOGGER.warn("Update is_folded from null to false");
			jt.update("update inv_ar_unit set is_folded = " + _dbHelper.getBoolValueString(Boolean.FALSE) +
					" where is_folded is null");
			LOGGER.warn("Update is_reserved from null to false");
			jt.update("update inv_ar_unit set is_reserved = " + _dbHelper.getBoolValueString(Boolean.FALSE) +
					" where is_reserved is null");

			// The conversion runs operator by operator, because the gkey query filters by operator
			// and each batch runs under an operator-scoped context.
			DomainQuery dq = QueryUtils.createDomainQuery("Operator");
			Serializable[] operatorKeys = getPrimaryKeysFromDq(dq, UserContextUtils.getSystemUserContext());
			for (int o = 0; o < operatorKeys.length; o++) {
				Serializable operatorKey = operatorKeys[o];
				convertArUe2ArUnit(messageCollector, jt, operatorKey);
			}
			// Runs only after every operator has been converted, so the foreign keys on the old
			// table are removed last.
			dropUeConstraints();
			ct.report("conversion ends.");
		} catch (BizFailure e) {
			messageCollector.registerExceptions(e);
		}
		return messageCollector;
	}

	public void convertArUe2ArUnit(final MessageCollector inOutMessageCollector, final JdbcTemplate inJt, final Serializable inOprGkey) {

		final UeGkeysRowHandler ueGkeysRowHandler = new UeGkeysRowHandler();
		// Batches for this operator run in a persistence template bound to a system user context
		// scoped to the operator.
		UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, inOprGkey);
		final PersistenceTemplate pt = new PersistenceTemplate(userContext);

		// All gkeys for the operator are collected first, so the detail queries can run in
		// fixed-size batches.
		inJt.query(SELECT_UE_CONVERSION_SQL, new Object[]{inOprGkey}, ueGkeysRowHandler);

		// The operator has no attached equipment rows, so there is nothing to convert.
		if (!ueGkeysRowHandler.dataExist()) {
			LOGGER.warn("ResultSet object rs is null.");
			return;
		}

		/**
		 * Read 1000 gkeys's at a time
		 */
		BatchKeys<Long> batchKeys = new BatchKeys<Long>(ueGkeysRowHandler.getGkeys().toArray(new Long[ueGkeysRowHandler.getGkeys().size()]), 1000);
		final Iterator<Long[]> iterator = batchKeys.getIterator();
		while (iterator.hasNext()) {
			Serializable[] ueGkeysBatch = (Serializable[]) iterator.next();

			// The batch gkeys are joined with commas into an IN list, for example (101,102,103).
			List<Map<String, Object>> results = inJt.queryForList(SELECT_UE_SQL + StringUtils.join(ueGkeysBatch, ',') + ')');
			// An empty result returns from the whole method, so any later batches for this
			// operator are not read.
			if (results == null || results.isEmpty()) {
				LOGGER.warn("ResultSet object rs is null.");
				return;
			}
			// A batch that throws is logged, and the loop goes on to the next batch; each batch
			// runs in its own transaction, so one failure does not touch the others.
			try {
				attachBatch(inOutMessageCollector, inJt, pt, results);
			} catch (Throwable e) {
				LOGGER.error(e.toString());
			}
		}
	}

	/**
	 * Attach unit equipment to their corresponding unit
	 */
	private Map<Serializable, Map> attachBatch(final MessageCollector inOutMessageCollector, final JdbcTemplate inJt, final PersistenceTemplate inPt, final List<Map<String, Object>> inResults) {
		final Map<Serializable, Map> attachedUnits = new HashMap<Serializable, Map>();
		final List<Object> upgradedUeGkeys = new ArrayList<Object>();
		// The whole batch runs inside one persistence callback; the collector it returns is copied
		// to the caller's collector below.
		final MessageCollector mc = inPt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Iterator itr = inResults.iterator();
				List<Map<String, Object>> acryOnChsResults = new ArrayList<Map<String, Object>>();
				// Primary equipment updates its unit directly and other roles are attached right away;
				// accessories on chassis are attached after all other rows.
				while (itr.hasNext()) {

					Map rowMap = (Map) itr.next();

					Object ueUid = rowMap.get("gkey");
					String eqRoleStr = (String) rowMap.get("eq_role");
					Object unitGkey = rowMap.get("unit_gkey");
					Object eqId = rowMap.get("eq_id");
					Object dmgsGkey = rowMap.get("dmgs_gkey");
					Object conditionId = rowMap.get("condition_id");
					Object damage = rowMap.get("damage");
					Object badNbr = rowMap.get("bad_nbr");
					Object isFolded = rowMap.get("is_folded");
					Object sparcsDmgCode = rowMap.get("sparcs_damage_code");
					Object arrEqboType = rowMap.get("arrive_eqbo_type");
					Object arrEqboNbr = rowMap.get("arrive_eqbo_nbr");
					Object depEqboType = rowMap.get("depart_eqbo_type");
					Object depEqboNbr = rowMap.get("depart_eqbo_nbr");
					Object isReserved = rowMap.get("is_reserved");
					Object placarded = rowMap.get("placarded");
					Object mnrStatusId = rowMap.get("mnr_status_id");

					EqUnitRoleEnum eqRole = EqUnitRoleEnum.getEnum(eqRoleStr);
					Object ownerGkey = null;

					// PRIMARY equipment creates no entity: its columns are written straight onto
					// the unit row. Only this branch sets ownerGkey, so only primary rows move
					// their damages record.
					if (EqUnitRoleEnum.PRIMARY.equals(eqRole)) {
						inJt.update(UPDATE_AR_UNIT_SQL, new Object[]{eqId, eqRoleStr, damage, sparcsDmgCode, dmgsGkey, badNbr, isFolded, isReserved, placarded,
								conditionId, arrEqboType, arrEqboNbr, depEqboType, depEqboNbr, mnrStatusId, unitGkey});
						ownerGkey = unitGkey;
					} else if (EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(eqRole)) {
						// processed after the other rows
						acryOnChsResults.add(rowMap);
					} else {
						attach(rowMap, eqRole, upgradedUeGkeys);
					}

					// A damages record is moved only when the row has one and it was written onto
					// a unit.
					if (dmgsGkey != null && ownerGkey != null) {
						inJt.update(UPDATE_AR_UNIT_EQUIPMENT_DAMAGES_SQL, new Object[]{ownerGkey, dmgsGkey});
					}
				}
				// This second pass runs after every other row of the same batch has been handled;
				// the deferral does not reach across batches.
				itr = acryOnChsResults.iterator();
				while(itr.hasNext()) {
					Map rowMap = (Map) itr.next();
					attach(rowMap, EqUnitRoleEnum.ACCESSORY_ON_CHS, upgradedUeGkeys);
				}
			}
		});

			if (!mc.hasError() && !upgradedUeGkeys.isEmpty()) {
			}

		// Each message of the batch transaction is copied, cast to UserMessage, into the caller's
		// collector.
		for(Object userMessageObject : mc.getMessages()) {
			inOutMessageCollector.appendMessage((UserMessage)userMessageObject);
		}
		return attachedUnits;
	}

	/**
	 * Builds an ArchiveUnit from one equipment row with the given role, and returns the new unit's
	 * gkey, or null when no unit was created.
	 */
	private static Long attach(Map<String, Object> inRow, EqUnitRoleEnum inRole, List<Object> inUpgradedGkeys) {
		try {
		// Numeric columns can arrive as Long, BigDecimal or another type depending on the driver;
		// getLong handles all three.
		Long unitGkey = getLong(inRow.get("unit_gkey"));
		String eqId = (String) inRow.get("eq_id");
		Long dmgsGkey = getLong(inRow.get("dmgs_gkey"));
		String conditionId = (String) inRow.get("condition_id");
		String damageStr = (String) inRow.get("damage");
		String badNbr = (String) inRow.get("bad_nbr");
		Boolean isFolded = getBoolean(inRow.get("is_folded"));
		String sparcsDmgCode = (String) inRow.get("sparcs_damage_code");
		String arrEqboTypeStr = (String) inRow.get("arrive_eqbo_type");
		String arrEqboNbr = (String) inRow.get("arrive_eqbo_nbr");
		String depEqboTypeStr = (String) inRow.get("depart_eqbo_type");
		String depEqboNbr = (String) inRow.get("depart_eqbo_nbr");
		Boolean isReserved = getBoolean(inRow.get("is_reserved"));
		String placarded = (String) inRow.get("placarded");
		String mnrStatusId = (String) inRow.get("mnr_status_id");

		// Each code column is converted to its enum only when it is non-null; null stays null.
		EqDamageSeverityEnum damageSeverityEnum = damageStr == null ? null : EqDamageSeverityEnum.getEnum(damageStr);
		EquipmentOrderSubTypeEnum arrEqboType = arrEqboTypeStr == null ? null : EquipmentOrderSubTypeEnum.getEnum(arrEqboTypeStr);
		EquipmentOrderSubTypeEnum depEqboType = depEqboTypeStr == null ? null : EquipmentOrderSubTypeEnum.getEnum(depEqboTypeStr);
		PlacardedEnum placardedEnum = placarded == null ? null : PlacardedEnum.getEnum(placarded);

		ArchiveUnit archiveUnit = ArchiveUnit.createArchiveUnit(inRole, unitGkey, eqId, dmgsGkey,
				conditionId, damageSeverityEnum, badNbr, isFolded, sparcsDmgCode,
				arrEqboType, arrEqboNbr, depEqboType, depEqboNbr,
				isReserved, mnrStatusId, placardedEnum);

		// The flush writes the new entity at once, so a database error shows up on this row, where
		// the catch below logs it.
		HibernateApi.getInstance().flush();

		// The legacy gkey is recorded only after creation and flush have succeeded.
		inUpgradedGkeys.add(inRow.get("gkey"));

		return archiveUnit == null? null : archiveUnit.getArUnitGkey();
		} catch (Throwable e) {
			LOGGER.error(e.toString());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Example: BigDecimal 42 gives 42L, and the string "17" gives 17L; a non-numeric string throws
	 * NumberFormatException.
	 */
	private static Long getLong(Object inValue) {
		if(inValue == null) {
			return null;
		}
		if (inValue instanceof Long) {
			return (Long)inValue;
		}
		if (inValue instanceof BigDecimal) {
			return ((BigDecimal)inValue).longValue();
		}
		return Long.valueOf(inValue.toString());
	}

	/**
	 * A BigDecimal counts as true only if it equals one by value, so 1 and 1.0 are true and 0 or 2
	 * are false. Strings go through Boolean.valueOf, so only "true" in any letter case is true,
	 * and "1" is false.
	 */
	private static Boolean getBoolean(Object inValue) {
		if(inValue == null) {
			return false;
		}
		if (inValue instanceof Boolean) {
			return (Boolean)inValue;
		}
		if (inValue instanceof BigDecimal) {
			return BigDecimal.ONE.compareTo((BigDecimal) inValue) == 0;
		}
		return Boolean.valueOf(inValue.toString());
	}

	/**
	 * Each column's foreign key is dropped in a separate call with a one-element column array.
	 */
	private void dropUeConstraints() {
		String[] columnNames = {"unit_gkey", "dmgs_gkey"};
		for (String columnName : columnNames) {
			_dbHelper.dropFKConstraintByColumnNames(INV_AR_UNIT_EQUIP, new String[]{columnName});
		}
	}
	
	/**
	 * Collects the first column of each row as a long; an SQL NULL would be stored as 0.
	 */
	private static class UeGkeysRowHandler implements RowCallbackHandler {
		public void processRow(ResultSet inRs) throws SQLException {
			getGkeys().add(inRs.getLong(1));
		}

		private boolean dataExist() {
			return !getGkeys().isEmpty();
		}

		private List<Long> _gkeys = new ArrayList<Long>();

		public List<Long> getGkeys() {
			return _gkeys;
		}

		public void setGkeys(List<Long> inGkeys) {
			this._gkeys = inGkeys;
		}
	}

	/**
	 * The primary keys are looked up inside a persistence transaction and handed out through a
	 * one-element array, because the anonymous callback can only capture final locals.
	 */
	private static Serializable[] getPrimaryKeysFromDq(final DomainQuery inDq, final UserContext inUc) {
		final PersistenceTemplate pt = new PersistenceTemplate(inUc);
		final Object[] gkeyHolder = new Object[1];
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
			}
		});
		return (Serializable[]) gkeyHolder[0];
	}

	/*
		returns true if the inv_ar_unit_equip table has rows
		otherwise false
	 */
	public boolean isArUnitUpgradeNeeded() {
		// With no table there is nothing to upgrade, and no count is run.
		if (!getDbHelper().tableExists(INV_AR_UNIT_EQUIP)) {
			return false;
		}
		JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
		if (jt.queryForLong("select count(*) from inv_ar_unit_equip") == 0L) {
			return false;
		}
		if (jt.queryForLong("select count(*) from inv_ar_unit_equip") != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Shared by the instance methods and the static helpers attach and convert.
	 */
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction310003.class);
}
