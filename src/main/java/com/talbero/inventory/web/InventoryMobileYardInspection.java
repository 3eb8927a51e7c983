package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;

/**
 * Fields of the mobile yard inspection screens that are handled as groups.
 */
public class InventoryMobileYardInspection {

    /** The observed placard fields, filled one per placard. */
    public static final MetafieldId[] PLACARD_FIELDS = {
            InventoryMobileGuiMetafield.MY_HZ_PLACARD1, InventoryMobileGuiMetafield.MY_HZ_PLACARD2,
            InventoryMobileGuiMetafield.MY_HZ_PLACARD3, InventoryMobileGuiMetafield.MY_HZ_PLACARD4,
            InventoryMobileGuiMetafield.MY_HZ_PLACARD5, InventoryMobileGuiMetafield.MY_HZ_PLACARD6};

    /** One row per genset damage: severity, location (component) and type. */
    public static final MetafieldId[][] GENSET_DAMAGE_FIELDS = {
            {InventoryMobileGuiMetafield.MY_DAMAGE_S1, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1},
            {InventoryMobileGuiMetafield.MY_DAMAGE_S2, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2},
            {InventoryMobileGuiMetafield.MY_DAMAGE_S3, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3},
            {InventoryMobileGuiMetafield.MY_DAMAGE_S4, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4},
            {InventoryMobileGuiMetafield.MY_DAMAGE_S5, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5}};
}
