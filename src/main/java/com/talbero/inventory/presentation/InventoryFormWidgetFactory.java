/*
 * Builds form widgets by metafield. Four rule DTO fields (storage, power, line storage and route
 * resolver) each get an EntityMappingFormWidget wrapping the given field usage. Any other field
 * yields null.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.ulc.server.application.view.component.EntityMappingFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.ICarinaWidgetFactory;
import com.talbero.inventory.InventoryBizMetafield;

public class InventoryFormWidgetFactory implements ICarinaWidgetFactory {

    public static final String BEAN_ID = "inventoryFormWidgetFactory";

    @Override
    public ICarinaWidget createCarinaWidget(FieldUsage inFieldUsage) {
        MetafieldId metafieldId = inFieldUsage.getMetafieldId();
        // equals is called on the constant, so a null metafield id simply fails every check and
        // falls through to null.
        if (InventoryBizMetafield.LINE_STORAGE_RULE_DTO.equals(metafieldId)) {
            return new EntityMappingFormWidget(inFieldUsage);
        }
        if (InventoryBizMetafield.LINE_POWER_RULE_DTO.equals(metafieldId)) {
            return new EntityMappingFormWidget(inFieldUsage);
        }
        if (InventoryBizMetafield.LINE_LINE_STORAGE_RULE_DTO.equals(metafieldId)) {
            return new EntityMappingFormWidget(inFieldUsage);
        }
        if (InventoryBizMetafield.ROUTE_RESOLVER_RULE_DTO.equals(metafieldId)) {
            return new EntityMappingFormWidget(inFieldUsage);
        }
        return null;
    }
}
