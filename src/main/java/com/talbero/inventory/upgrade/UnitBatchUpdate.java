/*
 * Moves per-equipment properties from unit-equipment rows onto their target inv_unit rows, then
 * marks those equipment rows as upgraded. Each public method turns its rows into four aligned
 * argument lists through createBatchArgs, with one entry per row in each list. It then runs JDBC
 * batch updates that copy the columns, re-point damage records and property sources to the unit,
 * and for non-primary units also re-point srv_event rows. Last it calls
 * setUnitEquipmentBatchAsUpgraded with the collected equipment gkeys.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Has only static members, and the private constructor below stops it from being instantiated.
 */
public class UnitBatchUpdate {

    private UnitBatchUpdate() {}

    /**
     * Handles rows that each carry their own target unit in a unit_gkey column. A null or empty
     * list logs a warning and returns without touching the database.
     */
    public static void updatePrimaryUnits(JdbcTemplate inJt, DatabaseHelper inDatabaseHelper, List<Map<String, Object>> inPrimaryUeList) {
        if(inPrimaryUeList == null || inPrimaryUeList.isEmpty()) {
            LOGGER.warn("ResultSet object rs is null.");
            return;
        }

        LOGGER.warn("Move primary ue properties to Unit");

        List<Object[]> ueArgsList = new ArrayList<Object[]>();
        List<Object[]> dmgArgsList = new ArrayList<Object[]>();
        List<Object[]> evntArgsList = new ArrayList<Object[]>();
        List<Object[]> propertySourceArgsList = new ArrayList<Object[]>();
        List<Object> ueGkeyList = new ArrayList<Object>();

        for (Map<String, Object> ueRow : inPrimaryUeList) {


            // The cast throws ClassCastException if the unit_gkey value is not Serializable.
            Serializable unitGkey = (Serializable) (ueRow.get("unit_gkey"));
            createBatchArgs(ueRow, unitGkey, ueArgsList, dmgArgsList, evntArgsList, propertySourceArgsList, ueGkeyList);

        }

       LOGGER.warn("Start updating primary unit properties for a batch of <"+inPrimaryUeList.size()+">");

            LOGGER.warn("Move ue properties");
            // Each batch runs in its own SimpleJdbcTemplate call. If a batch throws, the exception
            // propagates, so the later batches and the upgraded marking do not run.
            new SimpleJdbcTemplate(inJt).batchUpdate(UPDATE_MOVE_UE_2_UNIT_SQL, ueArgsList);

            LOGGER.warn("Update damges, change the owner ");
            new SimpleJdbcTemplate(inJt).batchUpdate(UPDATE_UNIT_EQUIPMENT_DAMAGES_SQL, dmgArgsList);

            //UPDATE UNIT PROPERTY SOURCES AND APPLIED TO PROPS


            LOGGER.warn("Update property sources, applied-to properties");
            new SimpleJdbcTemplate(inJt).batchUpdate(UPDATE_ARGO_PROPERTY_SOURCES_SQL, propertySourceArgsList);
            LOGGER.warn("Done");

            // Reached only when every batch above completed without throwing, so rows are marked
            // upgraded only after their data has been moved.
            setUnitEquipmentBatchAsUpgraded(inJt, inDatabaseHelper, ueGkeyList);

        }



    /**
     * Here the target unit gkey is the map key, not a column of the row. There is no empty check:
     * an empty map runs empty batches, and setUnitEquipmentBatchAsUpgraded then logs a warning and
     * updates nothing.
     */
    public static void updateNonPrimaryUnits(@NotNull JdbcTemplate inJt, @NotNull DatabaseHelper inDatabaseHelper, @NotNull Map<Serializable,Map<String, Object>> inNonPrimaryUeMap) {

        List<Object[]> ueArgsList = new ArrayList<Object[]>();
        List<Object[]> dmgArgsList = new ArrayList<Object[]>();
        List<Object[]> evntArgsList = new ArrayList<Object[]>();
        List<Object[]> propertySourceArgsList = new ArrayList<Object []>();
        List<Object> ueGkeyList = new ArrayList<Object>();

        LOGGER.warn("Create batch arguments for unit, dmg, event, property source updates");
        for (Map.Entry<Serializable,Map<String, Object>> attachedUnitRow : inNonPrimaryUeMap.entrySet()) {
            Map<String, Object> ueRow = attachedUnitRow.getValue();

            Serializable unitGkey = attachedUnitRow.getKey();
            createBatchArgs(ueRow, unitGkey, ueArgsList, dmgArgsList, evntArgsList, propertySourceArgsList, ueGkeyList);

        }

        LOGGER.warn("Start update for the newly created non-primary units");

        LOGGER.warn("Move ue properties");
        new SimpleJdbcTemplate(inJt).batchUpdate(UPDATE_MOVE_UE_2_UNIT_SQL, ueArgsList);

        LOGGER.warn("Update damages, change the owner ");
        new SimpleJdbcTemplate(inJt).batchUpdate(UPDATE_UNIT_EQUIPMENT_DAMAGES_SQL, dmgArgsList);

        //UPDATE UNIT EVENTS AND THEIR RELATED ENTITIES
        LOGGER.warn("Update event, fix the related entity properties ");
        // Re-points events whose related entity is the equipment row (matched by ue gkey) to the
        // unit gkey and changes their class to Unit.
        new SimpleJdbcTemplate(inJt).batchUpdate(UPDATE_SRV_EVENT_SQL, evntArgsList);

        LOGGER.warn("Update property sources, applied-to properties");
        new SimpleJdbcTemplate(inJt).batchUpdate(UPDATE_ARGO_PROPERTY_SOURCES_SQL, propertySourceArgsList);
        LOGGER.warn("Done");

        setUnitEquipmentBatchAsUpgraded(inJt, inDatabaseHelper, ueGkeyList);

    }

    /**
     * A null helper or a null or empty gkey list only logs a warning. Otherwise one UPDATE is
     * built with the gkeys inlined into an IN list and run directly.
     */
    private static void setUnitEquipmentBatchAsUpgraded(JdbcTemplate inJt, DatabaseHelper inDatabaseHelper, List<Object> inUeGkeyList) {
        if(inDatabaseHelper == null)
            LOGGER.warn(String.format("Null DatabaseHelper param passed to %s.setUnitEquipmentBatchAsUpgraded()", UnitBatchUpdate.class.getSimpleName()));
        else if(inUeGkeyList == null || inUeGkeyList.isEmpty())
            LOGGER.warn(String.format("Null/empty UeGkeyList param passed to %s.setUnitEquipmentBatchAsUpgraded()", UnitBatchUpdate.class.getSimpleName()));
        else {
            try {
                LOGGER.warn("Mark 'upgraded' to true for the ue rows that are upgraded");
                // For example, gkeys [5, 7] give "UPDATE inv_unit_equip SET upgraded=1 WHERE gkey
                // in (5,7)"; the values go in through String.format, not bind parameters.
                String updateAsUpgraded = String.format(UPDATE_UE_CONVERTED_SQL, Character.valueOf('1'), StringUtils.join(inUeGkeyList, ','));
                LOGGER.warn("Update ue as upgraded SQL: " + updateAsUpgraded);
                inJt.execute(updateAsUpgraded);
                LOGGER.warn("UeRow rows marked as 'Upgraded'");
            } catch (Exception t) {
                LOGGER.warn(String.format("Unexpected throwable exception caught in %s.setUnitEquipmentBatchAsUpgraded():%s", UnitBatchUpdate.class.getSimpleName(), t.getMessage()));
            }
        }
    }

    /**
     * Builds batch args for querying updates by ue row's columns.
     */
    private static void createBatchArgs(Map<String, Object> inUeRow, Serializable inUnitGkey, List<Object[]> inOutUeArgsList, List<Object[]> inOutDmgArgsList, List<Object[]> inOutEvntArgsList, List<Object[]> inPropertySourceArgsList, List<Object> inOutUeGkeyList) {
        // Collects the equipment gkey that later drives the event and property-source WHERE
        // clauses and the upgraded marking.
        Object ueGkey = inUeRow.get(UE_GKEY_DBCOL);

        inOutUeGkeyList.add(ueGkey);

        // The damages gkey is used twice: copied onto the unit and used as the key of the damage
        // row whose owner changes.
        Object dmgsGkey = inUeRow.get(UE_DMGS_GKEY_DBCOL);
        /////////////// create ue arguments for batch update//////////////////
        Object[] ueArgs = new Object[]{
                inUeRow.get(UE_EQ_GKEY_DBCOL),
                inUeRow.get(UE_EQS_GKEY_DBCOL),
                inUeRow.get(UE_ROLE_DBCOL),
                inUeRow.get(UE_DMG_DBCOL),
                inUeRow.get(UE_SPARCS_DMGCODE_DBCOL),
                dmgsGkey,
                inUeRow.get(UE_BAD_NBR_DBCOL),
                inUeRow.get(UE_IS_FOLDED_DBCOL),
                inUeRow.get(UE_IS_RESERVED_DBCOL),
                inUeRow.get(UE_PLACARDED_DBCOL),
                inUeRow.get(UE_CONDITION_GKEY_DBCOL),
                inUeRow.get(UE_ARRIVE_ORDER_ITEM_GKEY_DBCOL),
                inUeRow.get(UE_DEPART_ORDER_ITEM_GKEY_DBCOL),
                inUeRow.get(UE_MNR_STATUS_GKEY_DBCOL),
                inUnitGkey, //gkey of the target inv_unit row
        };

        // The first 14 values must stay in the order of the SET placeholders in
        // UPDATE_MOVE_UE_2_UNIT_SQL, with the unit gkey last for the WHERE clause. Note that the
        // eq_role value lands in relationship_role.
        inOutUeArgsList.add(ueArgs);

        /////////////// create damage update for new unit//////////////////
        Object[] dmgArgs = new Object[]{
                inUnitGkey,
                dmgsGkey
        };

        // Binds owner_gkey to the unit and the WHERE gkey to the damages row. If dmgs_gkey is
        // null, nothing matches.
        inOutDmgArgsList.add(dmgArgs);

        /////////////// create unit event argument //////////////////
        Object[] evntArgs = new Object[]{
                inUnitGkey,
                ueGkey
        };
        // Binds the new related_entity_gkey first and the old equipment gkey second, matching
        // UPDATE_SRV_EVENT_SQL.
        inOutEvntArgsList.add(evntArgs);

        //Update Argo Property Sources
        Object[] propertySourceArgs = new Object[] {
                inUnitGkey,
                ueGkey
        };
        // Same order as the event arguments: the new applied_to_gkey first, then the equipment
        // gkey being replaced.
        inPropertySourceArgsList.add(propertySourceArgs);

    }
    /**
     * Keys looked up in each row map. A missing key yields null, which is then bound as a null
     * value.
     */
    private final static String UE_GKEY_DBCOL = "gkey";
    private final static String UE_EQ_GKEY_DBCOL = "eq_gkey";
    private final static String UE_EQS_GKEY_DBCOL = "eqs_gkey";
    private final static String UE_ROLE_DBCOL = "eq_role";
    private final static String UE_DMG_DBCOL = "damage";
    private final static String UE_SPARCS_DMGCODE_DBCOL = "sparcs_damage_code";
    private final static String UE_DMGS_GKEY_DBCOL = "dmgs_gkey";
    private final static String UE_BAD_NBR_DBCOL = "bad_nbr";
    private final static String UE_IS_FOLDED_DBCOL = "is_folded";
    private final static String UE_IS_RESERVED_DBCOL = "is_reserved";
    private final static String UE_PLACARDED_DBCOL = "placarded";
    private final static String UE_CONDITION_GKEY_DBCOL = "condition_gkey";
    private final static String UE_ARRIVE_ORDER_ITEM_GKEY_DBCOL = "arrive_order_item_gkey";
    private final static String UE_DEPART_ORDER_ITEM_GKEY_DBCOL = "depart_order_item_gkey";
    private final static String UE_MNR_STATUS_GKEY_DBCOL = "mnr_status_gkey";

    private static final Logger LOGGER = Logger.getLogger(UnitBatchUpdate.class);
    /**
     * Has 15 placeholders, 14 SET columns plus the unit gkey, matching the length of each ueArgs
     * array.
     */
    private static final String UPDATE_MOVE_UE_2_UNIT_SQL = "UPDATE inv_unit SET eq_gkey=?, eqs_gkey=?, relationship_role=?, damage=?, sparcs_damage_code=?, dmgs_gkey=?, bad_nbr=?, is_folded=?, is_reserved=?, placarded=?, condition_gkey=?, arrive_order_item_gkey=?, depart_order_item_gkey=?, mnr_status_gkey=? WHERE gkey = ?";
    private static final String UPDATE_UNIT_EQUIPMENT_DAMAGES_SQL = "UPDATE inv_unit_equip_damages SET owner_entity = 'Unit', owner_gkey= ? WHERE gkey = ?";
    private static final String UPDATE_SRV_EVENT_SQL = "UPDATE srv_event SET related_entity_gkey = ?, related_entity_class= 'Unit' WHERE related_entity_gkey = ? AND related_entity_class='UnitEquipment'";
    private static final String UPDATE_ARGO_PROPERTY_SOURCES_SQL = "UPDATE argo_property_source SET applied_to_entity='Unit', applied_to_gkey=? WHERE applied_to_entity='UnitEquipment' AND applied_to_gkey=?";
    /**
     * Uses %s format slots rather than JDBC placeholders, because the IN list length varies per
     * batch.
     */
    private static final String UPDATE_UE_CONVERTED_SQL = "UPDATE inv_unit_equip SET upgraded=%s WHERE gkey in (%s)";
}
