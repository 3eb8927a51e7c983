/*
 * Declares a lookup of the equipment type used for bomb carts.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.reference.EquipType;

public interface IEquipmentFinder {

    public static final String BEAN_ID = "equipmentFinder";

    EquipType findEquipmentTypeForBombcart();
}
