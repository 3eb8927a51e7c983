package com.talbero.inventory.upgrade;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.KeyValuePair;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.query.common.impl.KeyValuesWhere;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Supplies the build number and the upgrade task to AbstractUpgradeAction; the lookup maps and
 * string constants it reads are static and are filled once when the class initialises.
 */
public class InventoryUpgradeAction310002 extends AbstractUpgradeAction {

	/**
	 * Replaces references to unit equipment fields with the matching unit fields:
	 * 1. Update saved predicate where metafield points to an equipment field.
	 * 2. Update entity mapping predicate where metafield points to an equipment field.
	 * 3. Update saved query where query entity is 'UnitEquipment', and its display fields, orderings and where clause.
	 * 4. Update NoticeRequest where path to email business unit points to an equipment field.
	 * 5. Update gate config form fields (pre-advise and IFT) where id points to an equipment field.
	 * 6. Update srv_auto_update_field where field name points to an equipment field.
	 * 7. Update Rule where pathToGuardianField points to an equipment field.
	 * 8. Update Event Effect where field name points to an equipment field.
	 * 9. Update metafield overrides where an equipment field is overridden.
	 * 10. Update Event Field Change where metafield points to an equipment field.
	 * 11. Update extensions bound to 'UnitEquipment'.
	 * 12. Update reportable entities and fields.
	 */


	@Override
	public Integer getBuildNumber() {
		// Always the 310002 set on _buildNumber when the instance is created.
		return _buildNumber;
	}

	/**
	 * Runs only when the unit equipment table exists.
	 *
	 * @return collector
	 */
	public MessageCollector upgradeTask() {

		// Without the unit equipment table there is nothing to migrate, so null is returned
		// instead of a collector and no step runs.
		if (!getDbHelper().tableExists("inv_unit_equip")) {
			return null;
		}
		// The level is raised to INFO for the run and put back in the finally block, so the old
		// level returns whether the steps succeed or throw.
		Level previousLevel = LOGGER.getLevel();
		LOGGER.setLevel(Level.INFO);
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		// Built on LOGGER, so its progress reports are subject to the level set just above.
		CodeTimer ct = new CodeTimer(LOGGER);
		ct.report("Upgrade of metafield fields started.");


		// One JdbcTemplate on the helper's data source serves every SQL step, including the
		// pattern passes it is handed to.
		JdbcTemplate jdt = new JdbcTemplate(getDbHelper().getDataSource());

		try {

			// ****** (1) update savedPredicate
			ct.report("Upgrade SavedPredicate");
			// Exact-match renames must run before the pattern pass below:
			// ufvUnit.unitCarriageUe.ueEquipmentState.eqsEqOwner should become the qualified id of
			// UFV_CARRIAGE_EQ_OWNER, but the pattern pass would turn it into
			// ufvUnit.unitCarriageUnit.unitEquipmentState.eqsEqOwner, after which the exact key no
			// longer matches.
			for (Map.Entry<String, MetafieldId> stringMetafieldIdEntry : SAVED_PREDICATE_METAFIELD_MAP.entrySet()) {
				jdt.update("UPDATE saved_predicate SET prdct_metafield = ? WHERE prdct_metafield = ?",
						new Object[]{stringMetafieldIdEntry.getValue().getQualifiedId(), stringMetafieldIdEntry.getKey()});
			}
			// Catches every row that still holds unitPrimaryUe or unitCarriageUe after the map
			// step, rewriting each row by its prdct_gkey.
			fixMetafieldsStartingWithPrimaryUeOrCarriageUe(jdt, "saved_predicate", "prdct_gkey", "prdct_metafield");

			// ****** (2) update entity mapping predicate
			ct.report("Upgrade EntityMappingPredicate");
			// Same two-phase order as step 1, with the four ufv-only mapping keys applied first.
			for (Map.Entry<String, MetafieldId> stringMetafieldIdEntry : ENTITY_MAPPING_PREDICATE_METAFIELD_MAP.entrySet()) {
				jdt.update("UPDATE frm_mapping_predicates SET metafield = ? WHERE metafield = ?",
						new Object[]{stringMetafieldIdEntry.getValue().getQualifiedId(), stringMetafieldIdEntry.getKey()});
			}
			fixMetafieldsStartingWithPrimaryUeOrCarriageUe(jdt, "frm_mapping_predicates", "gkey", "metafield");

			// ****** (3) update Simple Saved Query
			ct.report("Upgrade SimpleSavedQuery");
			// Done in SQL before the entities are loaded below, so each loaded query already reads
			// Unit as its entity name.
			jdt.update("UPDATE saved_query SET query_entity_name = 'Unit' WHERE query_entity_name = 'UnitEquipment'");

			// The callback runs under the system user context; all saved queries are loaded and
			// updated inside the one doInTransaction call.
			PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
			pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {

					DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery");
					// Loads every SimpleSavedQuery, not only the renamed ones, because the display
					// fields, orderings and where pairs of any query may name equipment fields.
					List<SimpleSavedQuery> queryList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

					for (SimpleSavedQuery query : queryList) {

						// *** display fields
						MetafieldIdList fieldList = query.getMetafieldIds();
						// The new list is built in full, unchanged entries included, so it can
						// replace the old list as a whole; it is set only when at least one entry
						// was rewritten.
						MetafieldIdList newFieldList = new MetafieldIdList();
						boolean isFieldListChanged = false;
						ct.report("Upgrade SimpleSavedQuery: fix display fields");
						for (MetafieldId field : fieldList) {
							if(setNewFieldId(field, newFieldList)){
								isFieldListChanged = true;
							}
						}

						if (isFieldListChanged) {
							query.setMetafieldIds(newFieldList);
						}

						// *** orderings
						List<Ordering> orderings = query.getOrderings();
						// Built the same way as the field list; a rewritten ordering keeps its
						// ascending or descending direction.
						List<Ordering> newOrderings = new ArrayList<Ordering>();
						boolean isOrderingsChanged = false;

						ct.report("Upgrade SimpleSavedQuery: fix orderings");
						for (Ordering ordering : orderings) {
							if(setNewOrdering(ordering, newOrderings)){
								isOrderingsChanged = true;
							}
						}

						if (isOrderingsChanged) {
							query.setOrderings(newOrderings);
						}

						// *** where clause
						KeyValuesWhere whereClause = (KeyValuesWhere) query.getWhereClause();
						List<KeyValuePair> keyValuePairs = whereClause.getPairs();
						List<KeyValuePair> newKeyValuePairs = new ArrayList<KeyValuePair>();
						boolean isWhereClauseChanged = false;

						ct.report("Upgrade SimpleSavedQuery: fix where clause");
						for (KeyValuePair keyValuePair: keyValuePairs) {
							if(setNewKeyValuePair(keyValuePair, newKeyValuePairs)){
								isWhereClauseChanged = true;
							}
						}

						if (isWhereClauseChanged) {
							// The pair values are carried over as they were; only their metafield
							// ids can differ.
							query.setWhereClause(new KeyValuesWhere(newKeyValuePairs.toArray(new KeyValuePair[newKeyValuePairs.size()])));
						}

						// At most one update per query, and only when some part changed, so
						// untouched queries are not written back.
						if (isFieldListChanged || isOrderingsChanged || isWhereClauseChanged) {
							HibernateApi.getInstance().update(query);
						}
					}

				}
			});

			// ****** (4) update notice
			ct.report("Upgrade NoticeRequest");
			// Steps 4 to 10 have no pattern pass: only ids exactly equal to a map key change.
			for (Map.Entry<String, MetafieldId> stringMetafieldIdEntry : NOTICE_REQUEST_METAFIELD_MAP.entrySet()) {
				jdt.update("UPDATE srv_notice_requests SET path_to_email_bizu = ? WHERE path_to_email_bizu = ?",
						new Object[]{stringMetafieldIdEntry.getValue().getQualifiedId(), stringMetafieldIdEntry.getKey()});
			}

			// ****** (5) update gate form search
			ct.report("Upgrade gate config form fields (pre-adv and ift)");
			for (Map.Entry<String, MetafieldId> stringMetafieldIdEntry : ROAD_PREADVISE_IFT_METAFIELD_MAP.entrySet()) {
				jdt.update("UPDATE config_form_fields SET id = ? WHERE id = ?",
						new Object[]{stringMetafieldIdEntry.getValue().getQualifiedId(), stringMetafieldIdEntry.getKey()});
			}

			// ****** (6) autoUpdateFields
			ct.report("Upgrade autoUpdateFields");
			// srv_auto_update_field here and srv_event_effect in step 8 share
			// UPDATE_METAFIELD_MAP, so a key added there changes both tables.
			for (Map.Entry<String, MetafieldId> stringMetafieldIdEntry : UPDATE_METAFIELD_MAP.entrySet()) {
				jdt.update("UPDATE srv_auto_update_field SET field_name = ? WHERE field_name = ?",
						new Object[]{stringMetafieldIdEntry.getValue().getQualifiedId(), stringMetafieldIdEntry.getKey()});
			}

			// ****** (7) pathToGuardianField
			ct.report("Upgrade serviceRule.pathToGuardianFields");
			// PATH_TO_GUARDIAN_MAP is filled in the saved predicate static block; its two keys end
			// at eqboiOrder and map to the order fields themselves.
			for (Map.Entry<String, MetafieldId> stringMetafieldIdEntry : PATH_TO_GUARDIAN_MAP.entrySet()) {
				jdt.update("UPDATE srv_rules SET path_to_guardian = ? WHERE path_to_guardian = ?",
						new Object[]{stringMetafieldIdEntry.getValue().getQualifiedId(), stringMetafieldIdEntry.getKey()});
			}

			// ****** (8) event effect change
			ct.report("Upgrade eventEffect");
			for (Map.Entry<String, MetafieldId> stringMetafieldIdEntry : UPDATE_METAFIELD_MAP.entrySet()) {
				jdt.update("UPDATE srv_event_effect SET field_name = ? WHERE field_name = ?",
						new Object[]{stringMetafieldIdEntry.getValue().getQualifiedId(), stringMetafieldIdEntry.getKey()});
			}

			// ****** (9) metafield overrides
			ct.report("Upgrade fields overriden");
			// UE_METAFIELD_MAP keys are bare names such as ueBadNbr, so only rows whose id is
			// exactly such a name are renamed; step 10 uses the same keys.
			for (Map.Entry<String, MetafieldId> stringMetafieldIdEntry : UE_METAFIELD_MAP.entrySet()) {
				jdt.update("UPDATE config_metafield_override SET id = ? WHERE id = ?",
						new Object[]{stringMetafieldIdEntry.getValue().getQualifiedId(), stringMetafieldIdEntry.getKey()});
			}

			// ****** (10) event field change
			ct.report("Upgrade Event Field Change Ids");
			for (Map.Entry<String, MetafieldId> stringMetafieldIdEntry : UE_METAFIELD_MAP.entrySet()) {
				jdt.update("UPDATE srv_event_field_changes SET metafield_id = ? WHERE metafield_id = ?",
						new Object[]{stringMetafieldIdEntry.getValue().getQualifiedId(), stringMetafieldIdEntry.getKey()});
			}



			// ****** (11) extension
			ct.report("Upgrade extension, replace UnitEquipment with Unit");
			// Extensions are rebound by class name in a single statement, like the saved query
			// entity rename in step 3.
			jdt.update("UPDATE frm_extension SET ext_class_name='Unit' WHERE ext_class_name='UnitEquipment'");

			// ****** (12) reports
			ct.report("Upgrade reports");

			// Replace ufvUnit.unitPrimaryUe.ueDamages.dmgsItems with ufvUnit.unitDamages.dmgsItems
			ct.report("Upgrade joined_entity_path, replace ufvUnit.unitPrimaryUe.ueDamages.dmgsItems with ufvUnit.unitDamages.dmgsItems");
			// Every reportable entity whose joined_entity is UnitEquipDamageItem gets the new
			// path, whatever path it held before.
			jdt.update("UPDATE argo_reportable_entity set joined_entity_path = 'ufvUnit.unitDamages.dmgsItems' where joined_entity = 'UnitEquipDamageItem'");
			// Reportable field ids then go through the pattern pass, located by their gkey column.
			fixMetafieldsStartingWithPrimaryUeOrCarriageUe(jdt, "argo_reportable_field", "gkey", "metafield_id");
		} catch (Exception upgradeException) {

			// The first failing step ends the run, so later steps are skipped; the exception is
			// logged and also registered on the collector returned to the caller, and the finally
			// block still restores the level.
			LOGGER.error("Upgrade Saved Predicate Failed due to \n" + upgradeException.getLocalizedMessage());
			messageCollector.registerExceptions(upgradeException);
			return messageCollector;

		} finally {
			ct.report("Upgrade Saved Predicate completed...");
			LOGGER.setLevel(previousLevel);
		}

		// Reached only when every step completed without throwing.
		return messageCollector;
	}


	/**
	 * Adds the unit-based replacement of the given field (or the field itself) to the new list.
	 *
	 * @return true if the field was replaced
	 */
	private static boolean setNewFieldId(MetafieldId inFieldId, MetafieldIdList inNewFieldList) {

		// Rules are tried in order and the first match wins: the primary prefix, then the carriage
		// prefix, then an exact key of UE_METAFIELD_MAP.
		String fieldStr = inFieldId.toString();

		if(fieldStr.contains(UNIT_PRIMARY_UE)){

			// Example: ufvUnit.unitPrimaryUe.ueEquipment.eqClass becomes
			// ufvUnit.unitEquipment.eqClass, because unitPrimaryUe.ue collapses to unit and the
			// rest of the path stays as it was.
			String newFieldId = fieldStr.replace(UNIT_PRIMARY_UE + ".ue", UNIT_PREFIX);
			MetafieldId newField = MetafieldIdFactory.valueOf(newFieldId);
			inNewFieldList.add(newField);

			return true;
		}

		if(fieldStr.contains(UNIT_CARRIAGE_UE)){

			// Example: unitCarriageUe.ueDamageSeverity becomes
			// unitCarriageUnit.unitDamageSeverity.
			String newFieldId = fieldStr.replace(UNIT_CARRIAGE_UE + ".ue", UNIT_PREFIX + "CarriageUnit." + UNIT_PREFIX);
			MetafieldId newField = MetafieldIdFactory.valueOf(newFieldId);
			inNewFieldList.add(newField);

			return true;
		}

		// Only whole ids match here; a longer path that merely ends in ueBadNbr is not found by
		// this lookup.
		if (UE_METAFIELD_MAP.containsKey(fieldStr)) {

			MetafieldId newField = UE_METAFIELD_MAP.get(fieldStr);
			inNewFieldList.add(newField);

			return true;
		}

		// Unmatched fields keep their place, so the order of the display columns is preserved.
		inNewFieldList.add(inFieldId);
		return false;

	}

	/**
	 * Adds the pair with its unit-based field (or the pair itself) to the new list.
	 *
	 * @return true if the field was replaced
	 */
	private static boolean setNewKeyValuePair(KeyValuePair inKeyValuePair, List<KeyValuePair> inNewKeyValuePairList) {

		// Applies the same three rules, in the same order as setNewFieldId, to the pair's
		// metafield id; a rewritten pair is a new KeyValuePair that holds the original value.
		String fieldStr = inKeyValuePair.getMetafieldId().toString();

		if(fieldStr.contains(UNIT_PRIMARY_UE)){

			String newFieldId = fieldStr.replace(UNIT_PRIMARY_UE + ".ue", UNIT_PREFIX);
			MetafieldId newField = MetafieldIdFactory.valueOf(newFieldId);
			inNewKeyValuePairList.add(new KeyValuePair(newField, inKeyValuePair.getValue()));

			return true;
		}

		if(fieldStr.contains(UNIT_CARRIAGE_UE)){

			String newFieldId = fieldStr.replace(UNIT_CARRIAGE_UE + ".ue", UNIT_PREFIX + "CarriageUnit." + UNIT_PREFIX);
			MetafieldId newField = MetafieldIdFactory.valueOf(newFieldId);
			inNewKeyValuePairList.add(new KeyValuePair(newField, inKeyValuePair.getValue()));

			return true;
		}

		if (UE_METAFIELD_MAP.containsKey(fieldStr)) {

			MetafieldId newField = UE_METAFIELD_MAP.get(fieldStr);
			inNewKeyValuePairList.add(new KeyValuePair(newField, inKeyValuePair.getValue()));

			return true;
		}

		// The original pair object is reused when nothing changed.
		inNewKeyValuePairList.add(inKeyValuePair);
		return false;
	}

	/**
	 * Adds the ordering on its unit-based field (or the ordering itself) to the new list.
	 *
	 * @return true if the field was replaced
	 */
	private static boolean setNewOrdering(Ordering inOrdering, List<Ordering> inNewOrderings) {


		// Same three rules as setNewFieldId, applied to the ordering's field id.
		String fieldStr = inOrdering.getFieldId().toString();

		if(fieldStr.contains(UNIT_PRIMARY_UE)){

			String newFieldId = fieldStr.replace(UNIT_PRIMARY_UE + ".ue", UNIT_PREFIX);
			MetafieldId newField = MetafieldIdFactory.valueOf(newFieldId);

			// The direction is carried over by rebuilding with Ordering.asc or Ordering.desc,
			// chosen from isAscending.
			Ordering newOrdering  = inOrdering.isAscending() ? Ordering.asc(newField) : Ordering.desc(newField);
			inNewOrderings.add(newOrdering);

			return true;
		}

		if(fieldStr.contains(UNIT_CARRIAGE_UE)){

			String newFieldId = fieldStr.replace(UNIT_CARRIAGE_UE + ".ue", UNIT_PREFIX + "CarriageUnit." + UNIT_PREFIX);
			MetafieldId newField = MetafieldIdFactory.valueOf(newFieldId);

			Ordering newOrdering = inOrdering.isAscending() ? Ordering.asc(newField) : Ordering.desc(newField);
			inNewOrderings.add(newOrdering);

			return true;
		}

		if (UE_METAFIELD_MAP.containsKey(fieldStr)) {

			MetafieldId newField = UE_METAFIELD_MAP.get(fieldStr);
			Ordering newOrdering = inOrdering.isAscending() ? Ordering.asc(newField) : Ordering.desc(newField);
			inNewOrderings.add(newOrdering);

			return true;
		}

		inNewOrderings.add(inOrdering);
		return false;
	}

	/**
	 * Rewrites, row by row, each value in inFieldIdCol of inTableName that contains unitPrimaryUe
	 * or unitCarriageUe, locating rows by the key column inFieldGkeyCol; table and column names
	 * are concatenated into the SQL, so they must be real names from this schema.
	 */
	private static void fixMetafieldsStartingWithPrimaryUeOrCarriageUe(JdbcTemplate inJtd, String inTableName, String inFieldGkeyCol, String inFieldIdCol) {
		// For saved_predicate this reads SELECT prdct_gkey , prdct_metafield FROM saved_predicate
		// WHERE prdct_metafield LIKE '%unitPrimaryUe%' OR prdct_metafield LIKE '%unitCarriageUe%'.
		final String queryString = "SELECT " + inFieldGkeyCol + " , " + inFieldIdCol
				+ " FROM " + inTableName
				+ " WHERE " + inFieldIdCol + " LIKE '%" + UNIT_PRIMARY_UE + "%' OR " + inFieldIdCol + " LIKE '%" + UNIT_CARRIAGE_UE + "%'";
		// A fresh handler per call keeps one table's rows out of the next; all matches are read
		// into memory before any update is issued.
		final UnitEquipmentGkeyHandler ue = new UnitEquipmentGkeyHandler();
		inJtd.query(queryString, ue);
		if (ue.dataExist()) {
			for (Long gkey : ue.getGkeyFieldMap().keySet()) {
				String oldFieldId = ue._gkeyFieldMap.get(gkey);
				String newFieldId = null;
				// Primary is tested first, so in an id holding both strings only the primary part
				// is replaced. Example: row 42 holding unitCarriageUe.ueEquipment.eqIdFull becomes
				// unitCarriageUnit.unitEquipment.eqIdFull and is written back where the key column
				// equals 42.
				if (oldFieldId.contains(UNIT_PRIMARY_UE)) {
					newFieldId = oldFieldId.replace(UNIT_PRIMARY_UE + ".ue", UNIT_PREFIX);
				} else if (oldFieldId.contains(UNIT_CARRIAGE_UE)) {
					newFieldId = oldFieldId.replace(UNIT_CARRIAGE_UE + ".ue", UNIT_PREFIX + "CarriageUnit." + UNIT_PREFIX);
				}
				// Stays null when LIKE matched but contains found neither string, as can happen
				// where the database compares case-insensitively; such rows are skipped.
				if (newFieldId != null) {
					inJtd.update("UPDATE " + inTableName + " SET " + inFieldIdCol + " = ? WHERE " + inFieldGkeyCol + "=?", new Object[]{newFieldId, gkey});
				}
			}
		}
	}

	/**
	 * Collects the pattern query's rows as gkey to field id, reading the key as a long from column
	 * 1 and the id from column 2, matching the order of the select built above.
	 */
	private static class UnitEquipmentGkeyHandler implements RowCallbackHandler {
		public void processRow(ResultSet inRs) throws SQLException {
			// JdbcTemplate calls this once per row; a repeated key would keep only the later id.
			_gkeyFieldMap.put(inRs.getLong(1), inRs.getString(2));

		}

		/**
		 * False when the query matched nothing, so the caller skips its loop.
		 */
		private boolean dataExist() {
			return !_gkeyFieldMap.isEmpty();
		}

		private Map<Long, String> getGkeyFieldMap() {
			return _gkeyFieldMap;
		}

		private Map<Long, String> _gkeyFieldMap = new HashMap<Long, String>();
	}

	/**
	 * Each map goes from an old id string, compared exactly with the stored value, to the
	 * MetafieldId whose qualified id replaces it; the maps and constants are declared above the
	 * static blocks so that they exist when the blocks fill them.
	 */
	private static final Map<String, MetafieldId> SAVED_PREDICATE_METAFIELD_MAP = new HashMap<String, MetafieldId>();
	private static final Map<String, MetafieldId> PATH_TO_GUARDIAN_MAP = new HashMap<String, MetafieldId>(2);
	private static final Map<String, MetafieldId> ENTITY_MAPPING_PREDICATE_METAFIELD_MAP = new HashMap<String, MetafieldId>();
	private static final Map<String, MetafieldId> NOTICE_REQUEST_METAFIELD_MAP = new HashMap<String, MetafieldId>();
	private static final Map<String, MetafieldId> ROAD_PREADVISE_IFT_METAFIELD_MAP = new HashMap<String, MetafieldId>();
	private static final Map<String, MetafieldId> UPDATE_METAFIELD_MAP = new HashMap<String, MetafieldId>();
	private static final Map<String, MetafieldId> UE_METAFIELD_MAP = new HashMap<String, MetafieldId>();

	/**
	 * Replacing unitPrimaryUe.ue with this prefix turns a path step such as
	 * unitPrimaryUe.ueIsFolded into unitIsFolded.
	 */
	private static final String UNIT_PREFIX = "unit";
	private static final String UNIT_RELATED_PREFIX = "uniCarriageUnit.unit";
	private static final String UNIT_PRIMARY_UE = UNIT_PREFIX + "PrimaryUe";
	private static final String UNIT_CARRIAGE_UE = UNIT_PREFIX + "CarriageUe";


	// (1) saved predicate (for ufv, uyv, unit, carriage and GDS) and path to guardian
	static {
		// Keys are built from the constants, so this one reads
		// ufvUnit.unitCarriageUe.ueEquipment.eqIdFull; its value is a compound id joining UFV_UNIT
		// and UNIT_CARRIAGE_UE_EQ_ID rather than a single field.
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_CARRIAGE_UE + ".ueEquipment.eqIdFull", MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_CARRIAGE_UE_EQ_ID));
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_CARRIAGE_UE + ".ueEquipmentState.eqsGradeID.eqgrdId", UnitField.UFV_CARRIAGE_EQS_GRADE_ID);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_CARRIAGE_UE + ".ueEquipmentState.eqsOffhireLocation", UnitField.UFV_CARRIAGE_EQ_OFF_HIRE_LOCATION);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_CARRIAGE_UE + ".ueEquipmentState.eqsEqOperator.bzuId", UnitField.UFV_CARRIAGE_EQ_OPERATOR_ID);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_CARRIAGE_UE + ".ueEquipmentState.eqsEqOwner.bzuId", UnitField.UFV_CARRIAGE_EQ_OWNER_ID);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_CARRIAGE_UE + ".ueDamageSeverity", UnitField.UFV_CARRIAGE_DAMAGE_SEVERITY);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_CARRIAGE_UE + ".ueEquipment.eqClass", UnitField.UFV_RELATED_EQ_CLASS);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_CARRIAGE_UE + ".ueEquipmentState.eqsEqOwner", UnitField.UFV_CARRIAGE_EQ_OWNER);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_CARRIAGE_UE + ".ueEquipmentState.eqsEqOperator", UnitField.UFV_CARRIAGE_EQ_OPERATOR);

		// These two entries serve step 7 on srv_rules, not the saved predicate table, although
		// they are filled in this block.
		PATH_TO_GUARDIAN_MAP.put(UNIT_PRIMARY_UE + ".ueDepartureOrderItem.eqboiOrder", UnitField.UNIT_DEPARTURE_ORDER);
		PATH_TO_GUARDIAN_MAP.put(UNIT_PRIMARY_UE + ".ueArrivalOrderItem.eqboiOrder", UnitField.UNIT_ARRIVAL_ORDER);

		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_PRIMARY_UE + ".ueEquipmentState.eqsEqOperator", UnitField.UFV_EQ_OPERATOR);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_PRIMARY_UE + ".ueDamageSeverity", UnitField.UFV_DAMAGE_SEVERITY);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType", UnitField.UFV_EQTYPE);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_PRIMARY_UE + ".ueEquipmentState.eqsEqOwner", UnitField.UFV_EQ_OWNER);
		SAVED_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_PRIMARY_UE + ".ueEquipment.eqClass", UnitField.UFV_EQ_CLASS);

		SAVED_PREDICATE_METAFIELD_MAP.put("uyvUfv.ufvUnit." + UNIT_PRIMARY_UE + ".ueEquipmentState.eqsEqOwner", UnitField.UYV_OWNER);
		SAVED_PREDICATE_METAFIELD_MAP.put("uyvUfv.ufvUnit." + UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType", UnitField.UYV_EQTYPE);

		// Keys that start directly with unitPrimaryUe serve predicates on the unit itself; the
		// later group starts from gdsUnit.
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsFlexString03", UnitField.UNIT_EQS_FLEX_STRING03);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsFlexString02", UnitField.UNIT_EQS_FLEX_STRING02);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsFlexString01", UnitField.UNIT_EQS_FLEX_STRING01);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueDamageSeverity", UnitField.UNIT_DAMAGE_SEVERITY);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsGradeID.eqgrdId", UnitField.UNIT_EQS_EQ_GRADE_ID);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueDepartureOrderItem.eqboiOrder.eqboNbr", UnitField.UNIT_DEPARTURE_ORDER_NBR);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueArrivalOrderItem.eqboiOrder.eqboNbr", UnitField.UNIT_ARRIVAL_ORDER_NBR);

		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsEqOperator", UnitField.UNIT_EQ_OPERATOR);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsEqOwner", UnitField.UNIT_EQ_OWNER);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType", UnitField.UNIT_EQTYPE);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType.eqtypRfrType", UnitField.UNIT_RFR_TYPE);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType.eqtypId", UnitField.UNIT_EQTYPE_ID);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipment.eqIsoGroup", UnitField.UNIT_EQ_ISO_GROUP);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipment.eqMaterial", UnitField.UNIT_EQ_MATERIAL);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsOffhireLocation", UnitField.UNIT_OFFHIRE_LOCATION);
		// These two entries map to InventoryBizMetafield rather than UnitField.
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueIsStoragePaid", InventoryBizMetafield.UNIT_IS_STORAGE_PAID);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueIsLineStoragePaid", InventoryBizMetafield.UNIT_IS_LINE_STORAGE_PAID);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipment.eqIdNbrOnly", UnitField.UNIT_EQ_ID_NBR_ONLY);
		SAVED_PREDICATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipment.eqIdPrefix", UnitField.UNIT_EQ_ID_PREFIX);

		SAVED_PREDICATE_METAFIELD_MAP.put("gdsUnit." + UNIT_PRIMARY_UE + ".ueEquipmentState.eqsGradeID.eqgrdId", UnitField.GDS_EQS_GRADE_ID);
		SAVED_PREDICATE_METAFIELD_MAP.put("gdsUnit." + UNIT_PRIMARY_UE + ".ueEquipmentState.eqsEqOperator.bzuId", UnitField.GDS_EQ_OPERATOR_ID);
		SAVED_PREDICATE_METAFIELD_MAP.put("gdsUnit." + UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType", UnitField.GDS_EQTYPE);
		SAVED_PREDICATE_METAFIELD_MAP.put("gdsUnit." + UNIT_PRIMARY_UE + ".ueEquipment.eqIsoGroup", UnitField.GDS_ISO_GROUP);
		SAVED_PREDICATE_METAFIELD_MAP.put("gdsUnit." + UNIT_PRIMARY_UE + ".ueEquipment.eqMaterial", UnitField.GDS_EQ_MATERIAL);
		SAVED_PREDICATE_METAFIELD_MAP.put("gdsUnit." + UNIT_PRIMARY_UE + ".ueDamageSeverity", UnitField.GDS_DAMAGE_SERVERITY);
	}

	// (2) entity Mapping (for ufv only)
	static {
		// Four keys, all beginning ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType, used only by
		// step 2.
		ENTITY_MAPPING_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType.eqtypIsoGroup", UnitField.UFV_EQTYP_ISO_GROUP);
		ENTITY_MAPPING_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType", UnitField.UFV_EQTYPE);
		ENTITY_MAPPING_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType.eqtypArchetype", UnitField.UFV_EQTYP_ARCHETYPE);
		ENTITY_MAPPING_PREDICATE_METAFIELD_MAP.put("ufvUnit." + UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType.eqtypNominalHeight", UnitField.UFV_EQTYPE_HEIGHT);
	}

	//(3) Notice Request
	static {
		// Used by step 4 on path_to_email_bizu; the saved predicate map holds the same two keys
		// with the same values.
		NOTICE_REQUEST_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsEqOperator", UnitField.UNIT_EQ_OPERATOR);
		NOTICE_REQUEST_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsEqOwner", UnitField.UNIT_EQ_OWNER);
	}

	//(4) Road Pre-Advise & IFT search, eqId & eqType
	static {
		// Used by step 5 to rename config_form_fields ids.
		ROAD_PREADVISE_IFT_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipment.eqEquipType", UnitField.UNIT_EQTYPE);
		ROAD_PREADVISE_IFT_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipment.eqIdFull", UnitField.UNIT_EQ_ID_FULL);
	}

	//(5) auto update Field
	static {
		// Read by both step 6 and step 8; five keys start at unitPrimaryUe and one starts at
		// gdsUnit.
		UPDATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsFlexString03", UnitField.UNIT_EQS_FLEX_STRING03);
		UPDATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsFlexString02", UnitField.UNIT_EQS_FLEX_STRING02);
		UPDATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsFlexString01", UnitField.UNIT_EQS_FLEX_STRING01);
		// This key stops at eqsGradeID, unlike the saved predicate key that continues to eqgrdId,
		// and it maps to UNIT_EQS_GRADE_ID.
		UPDATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsGradeID", UnitField.UNIT_EQS_GRADE_ID);
		UPDATE_METAFIELD_MAP.put(UNIT_PRIMARY_UE + ".ueEquipmentState.eqsOffhireLocation", UnitField.UNIT_OFFHIRE_LOCATION);
		UPDATE_METAFIELD_MAP.put("gdsUnit." + UNIT_PRIMARY_UE + ".ueEquipmentState.eqsGradeID.eqgrdId", UnitField.GDS_EQS_GRADE_ID);

	}

	//(6) Unit equipment fields and their unit replacements
	static {
		// Fifteen bare equipment field names, matched whole by the three saved query helpers and
		// by steps 9 and 10.
		UE_METAFIELD_MAP.put("ueArrivalOrderItem", InventoryField.UNIT_ARRIVAL_ORDER_ITEM);
		UE_METAFIELD_MAP.put("ueBadNbr", InventoryField.UNIT_BAD_NBR);
		UE_METAFIELD_MAP.put("ueConditionID", InventoryField.UNIT_CONDITION_I_D);
		UE_METAFIELD_MAP.put("ueDamageSeverity", InventoryField.UNIT_DAMAGE_SEVERITY);
		UE_METAFIELD_MAP.put("ueDamageVao", InventoryBizMetafield.UNIT_DAMAGE_VAO);
		UE_METAFIELD_MAP.put("ueDepartureOrderItem", InventoryField.UNIT_DEPARTURE_ORDER_ITEM);
		UE_METAFIELD_MAP.put("ueEqRole", InventoryField.UNIT_EQ_ROLE);
		UE_METAFIELD_MAP.put("ueEquipmentState", InventoryField.UNIT_EQUIPMENT_STATE);
		UE_METAFIELD_MAP.put("ueIsFolded", InventoryField.UNIT_IS_FOLDED);
		UE_METAFIELD_MAP.put("ueIsLineStoragePaid", InventoryBizMetafield.UNIT_IS_LINE_STORAGE_PAID);
		UE_METAFIELD_MAP.put("ueIsReserved", InventoryField.UNIT_IS_RESERVED);
		UE_METAFIELD_MAP.put("ueIsStoragePaid", InventoryBizMetafield.UNIT_IS_STORAGE_PAID);
		UE_METAFIELD_MAP.put("ueMnrStatus", InventoryField.UNIT_MNR_STATUS);
		UE_METAFIELD_MAP.put("ueSparcsDamageCode", InventoryField.UNIT_SPARCS_DAMAGE_CODE);
		UE_METAFIELD_MAP.put("uePlacarded", InventoryField.UNIT_PLACARDED);

	}


	public static String BEAN_ID = "inventoryUpgradeAction310002";
	private Integer _buildNumber = new Integer(310002);
	/**
	 * Shared by upgradeTask and the CodeTimer it creates; its level is changed only while
	 * upgradeTask runs.
	 */
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction310002.class);

}
