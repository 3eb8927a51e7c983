/*
 * Lists column-to-table foreign-key pairs used by the unit upgrade and adds or drops the matching
 * constraints on a given table through the "dbHelper" bean. A constraint is added only when none
 * exists yet on that column, and dropped only when one is found. Each added constraint references
 * the target table's gkey column and is named by constructConstraintName.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class UnitForeignKey {
    private String _col;
    private String _table;

    UnitForeignKey(String inCol, String inTable) {
        _col = inCol;
        _table = inTable;
    }

    /**
     * Filled once by the static block below. The list is public and mutable, so callers share the
     * same instance.
     */
    public static final List<UnitForeignKey> FOREIGN_KEYS = new ArrayList<UnitForeignKey>();

    /**
     * Extra equipment-side references, including unit_gkey pointing at inv_unit.
     */
    public static final List<UnitForeignKey> UE_EXTRA_FOREIGN_KEYS = new ArrayList<UnitForeignKey>();

    private static final String GKEY = "gkey";

    static {
        FOREIGN_KEYS.add(new UnitForeignKey("eq_gkey", "ref_equipment"));
        FOREIGN_KEYS.add(new UnitForeignKey("eqs_gkey", "inv_eq_state"));
        FOREIGN_KEYS.add(new UnitForeignKey("grade_gkey", "ref_equip_grades"));
        FOREIGN_KEYS.add(new UnitForeignKey("dmgs_gkey", "inv_unit_equip_damages"));
        FOREIGN_KEYS.add(new UnitForeignKey("arrive_order_item_gkey", "inv_eq_base_order_item"));
        FOREIGN_KEYS.add(new UnitForeignKey("depart_order_item_gkey", "inv_eq_base_order_item"));
        FOREIGN_KEYS.add(new UnitForeignKey("mnr_status_gkey", "ref_mnr_status"));
        FOREIGN_KEYS.add(new UnitForeignKey("condition_gkey", "ref_equip_conditions"));

        UE_EXTRA_FOREIGN_KEYS.add(new UnitForeignKey("eq_operator_gkey", "ref_bizunit_scoped"));
        UE_EXTRA_FOREIGN_KEYS.add(new UnitForeignKey("unit_gkey", "inv_unit"));    }

    /**
     * Looks up the bean on every call; addConstraintsToTable may call it twice per key.
     */
    private static DatabaseHelper getDatabaseHelper() {
        return (DatabaseHelper)Roastery.getBean("dbHelper");
    }

    /**
     * Skipping columns that already have a constraint lets this run repeatedly without creating
     * duplicates.
     */
    public static void addConstraintsToTable(List<UnitForeignKey> inForeignKeyReferencesList, String inTableName) {
        for (UnitForeignKey foreignKey : inForeignKeyReferencesList) {
            if(null == getDatabaseHelper().findFKConstraintNameByColumnNames(inTableName, new String[]{foreignKey._col})) {
                getDatabaseHelper().addFKConstraint(inTableName, new String[]{foreignKey._col}, foreignKey._table, new String[]{GKEY}, constructConstraintName(foreignKey._col));
            }
        }
    }

    /**
     * Names longer than 30 characters are cut to 29, so "arrive_order_item_gkey" becomes
     * "arrive_order_item_gkey_constr", while "eq_gkey" keeps "eq_gkey_constraint".
     */
    public static String constructConstraintName(String inColumnName) {
        String constraintName = inColumnName + CONSTRAINT_SUFFIX;
        if(constraintName.length()>30) {
            constraintName = constraintName.substring(0,29);
        }
        return constraintName;
    }

    /**
     * Drops by column name, so a constraint is removed whatever it is called, including one not
     * named by constructConstraintName.
     */
    public static void dropConstraintsToTable(List<UnitForeignKey> inForeignKeyReferencesList, String inTableName) {
        for (UnitForeignKey foreignKey : inForeignKeyReferencesList) {
            if(null != getDatabaseHelper().findFKConstraintNameByColumnNames(inTableName, new String[]{foreignKey._col})) {
                getDatabaseHelper().dropFKConstraintByColumnNames(inTableName, new String[]{foreignKey._col});
            }
        }
    }

    private static final String CONSTRAINT_SUFFIX = "_constraint";
}
