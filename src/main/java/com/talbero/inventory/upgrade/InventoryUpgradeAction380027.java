/*
 * Widens position columns across the inventory tables with alterVarcharColumnLength. On Oracle
 * this is wrapped by index drops before the changes and createGeometryMetadataIfNeeded calls after
 * them. The logger is forced to INFO for the run and restored in finally. Any exception skips the
 * remaining steps and is logged and registered in the returned collector.
 * InventoryUpgradeAction380032 calls this action's upgradeTask again when arrive_pos_locid is
 * still shorter than 20.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

/**
 *
 * Upgrade action to widen the position location id columns (and inv_wi.carrier_locid) to 20 and the position name
 * columns to 46 in inv_unit_fcy_visit, inv_wi, inv_wq, inv_decking_history, inv_move_event, inv_ar_unit_fcy_visit
 * and inv_ar_move_event.
 *
 * On Oracle, the indexes on the position anchor columns are dropped before the change and the spatial metadata of
 * those columns is created again afterwards.
 */

public class InventoryUpgradeAction380027 extends SpatialUpgradeActionBase {

	private static final Integer BUILD_NUMBER = 380027;

	/**
	 * InventoryUpgradeAction380032 looks up this action through this id, so renaming it breaks
	 * that lookup.
	 */
	public static final String BEAN_ID = "inventoryUpgradeAction380027";

	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction380027.class);

	@Override
	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	@Override
	public MessageCollector upgradeTask() {
		// The previous level is saved so finally can put it back; a logger that inherits its level
		// returns null here, and setting null restores that inheritance. Forcing INFO makes the
		// progress messages appear even when the logger is configured above INFO.
		Level previousLevel = LOGGER.getLevel();
		LOGGER.setLevel(Level.INFO);
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		try {
			LOGGER.info("Starting InventoryUpgradeAction380027");
			// Read once and reused, so the index drops and the metadata step are either both done
			// or both skipped.
			boolean isOracle = _dbHelper.isDatabaseType(DatabaseType.ORACLE);
			if (isOracle) {
				// Each index is found by table and column list, one call for each of the nine
				// anchor columns that get metadata below.
				_dbHelper.dropIndexIfExists("INV_MOVE_EVENT", new String[]{"FM_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("INV_MOVE_EVENT", new String[]{"TO_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("INV_AR_MOVE_EVENT", new String[]{"FM_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("INV_AR_MOVE_EVENT", new String[]{"TO_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("INV_UNIT_FCY_VISIT", new String[]{"LAST_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("INV_UNIT_FCY_VISIT", new String[]{"ARRIVE_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("INV_AR_UNIT_FCY_VISIT", new String[]{"LAST_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("INV_AR_UNIT_FCY_VISIT", new String[]{"ARRIVE_POS_ANCHOR"});
				_dbHelper.dropIndexIfExists("INV_WI", new String[]{"POS_ANCHOR"});
			}

			// Increase size of column POS_LOCID and POS_NAME
			_dbHelper.alterVarcharColumnLength("inv_unit_fcy_visit", "arrive_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_unit_fcy_visit", "arrive_pos_name", 46);

			_dbHelper.alterVarcharColumnLength("inv_unit_fcy_visit", "last_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_unit_fcy_visit", "last_pos_name", 46);

			_dbHelper.alterVarcharColumnLength("inv_wi", "carrier_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_wi", "pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_wi", "pos_name", 46);

			_dbHelper.alterVarcharColumnLength("inv_wq", "pos_locid", 20);

			_dbHelper.alterVarcharColumnLength("inv_decking_history", "from_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_decking_history", "from_pos_name", 46);
			_dbHelper.alterVarcharColumnLength("inv_decking_history", "to_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_decking_history", "to_pos_name", 46);

			_dbHelper.alterVarcharColumnLength("inv_move_event", "fm_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_move_event", "fm_pos_name", 46);
			_dbHelper.alterVarcharColumnLength("inv_move_event", "to_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_move_event", "to_pos_name", 46);

			_dbHelper.alterVarcharColumnLength("inv_ar_unit_fcy_visit", "arrive_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_ar_unit_fcy_visit", "arrive_pos_name", 46);
			_dbHelper.alterVarcharColumnLength("inv_ar_unit_fcy_visit", "last_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_ar_unit_fcy_visit", "last_pos_name", 46);
			_dbHelper.alterVarcharColumnLength("inv_ar_move_event", "fm_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_ar_move_event", "fm_pos_name", 46);
			_dbHelper.alterVarcharColumnLength("inv_ar_move_event", "to_pos_locid", 20);
			_dbHelper.alterVarcharColumnLength("inv_ar_move_event", "to_pos_name", 46);

			// Create spatial metadata for all POS_ANCHOR columns
			if (isOracle) {
				// Reached only after every column change above has succeeded; an exception there
				// jumps to the catch blocks and skips this step.
				createGeometryMetadataIfNeeded("INV_MOVE_EVENT", "FM_POS_ANCHOR");
				createGeometryMetadataIfNeeded("INV_MOVE_EVENT", "TO_POS_ANCHOR");

				createGeometryMetadataIfNeeded("INV_AR_MOVE_EVENT", "FM_POS_ANCHOR");
				createGeometryMetadataIfNeeded("INV_AR_MOVE_EVENT", "TO_POS_ANCHOR");

				createGeometryMetadataIfNeeded("INV_UNIT_FCY_VISIT", "LAST_POS_ANCHOR");
				createGeometryMetadataIfNeeded("INV_UNIT_FCY_VISIT", "ARRIVE_POS_ANCHOR");

				createGeometryMetadataIfNeeded("INV_AR_UNIT_FCY_VISIT", "LAST_POS_ANCHOR");
				createGeometryMetadataIfNeeded("INV_AR_UNIT_FCY_VISIT", "ARRIVE_POS_ANCHOR");

				createGeometryMetadataIfNeeded("INV_WI", "POS_ANCHOR");
			}

			LOGGER.info("InventoryUpgradeAction380027 executed Successfully!");
		} catch (BadSqlGrammarException e) {
			// Grammar failures are logged as the exception object and other failures with a
			// message; both are registered, and the collector is still returned normally.
			LOGGER.error(e);
			mc.registerExceptions(e);
		} catch (Exception e) {
			LOGGER.error("Problem in increasing length of pos_locid and pos_name columns in inventory module : " + e);
			mc.registerExceptions(e);
		} finally {
			// Runs on success and on any exception, including ones not caught above.
			LOGGER.setLevel(previousLevel);
		}
		return mc;
	}
}
