package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.InventoryField;

/**
 * Field ids of unit equipment, as property paths.
 */
public class UeFields extends InventoryField {


}
