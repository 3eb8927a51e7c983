/*
 * Lays out the unit fields of an import delivery order in one multi-field panel, in call order:
 * equipment id, equipment type, delivery order expiry date and trucking company.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

/**
 * Strategy for laying out the unit fields of an import delivery order form.
 */
public class ImportDeliveryOrderUfvLayoutStrategy extends NullSafeLayoutStrategy {
	/**
	 * Mixes unit, inventory and business metafield ids in one panel; all four are looked up in the
	 * same ordered widget map.
	 */
	protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
		MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
		panel.addFieldAndLabel(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
		panel.addFieldAndLabel(UnitField.UNIT_PRIMARY_EQTYPE);
		panel.addFieldAndLabel(InventoryField.UNIT_IMPORT_DELIVERY_ORDER_EXPIRY_DATE);
		panel.addFieldAndLabel(InventoryBizMetafield.UNIT_RTG_TRUCKING_COMPANY);
		return panel.getComponent();
	}
}
