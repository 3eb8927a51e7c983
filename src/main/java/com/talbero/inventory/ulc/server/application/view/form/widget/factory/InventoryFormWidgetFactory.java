/*
 * Creates form widgets for inventory fields. The line storage, line power, line-line storage and
 * route resolver rule DTO metafields each get an EntityMappingFormWidget, and any other field gets
 * null.
 */
package com.talbero.inventory.ulc.server.application.view.form.widget.factory;

import com.talbero.argo.ulc.server.application.view.component.EntityMappingFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.inventory.InventoryBizMetafield;

public class InventoryFormWidgetFactory extends AbstractFormWidgetFactory {

  public static final String BEAN_ID = "inventoryFormWidgetFactory";

  public InventoryFormWidgetFactory() {
  }

  public IFormWidget createFormWidget(FieldUsage inFieldUsage) {

    // Each field is matched by equality on its metafield id. The four checks exclude each other,
    // so their order does not change the result.
    final MetafieldId metafieldId = inFieldUsage.getMetafieldId();

    if (InventoryBizMetafield.LINE_STORAGE_RULE_DTO.equals(metafieldId)) {
      return new EntityMappingFormWidget(inFieldUsage);
    } else if (InventoryBizMetafield.LINE_POWER_RULE_DTO.equals(metafieldId)) {
      return new EntityMappingFormWidget(inFieldUsage);
    } else if (InventoryBizMetafield.LINE_LINE_STORAGE_RULE_DTO.equals(metafieldId)) {
      return new EntityMappingFormWidget(inFieldUsage);
    } else if (InventoryBizMetafield.ROUTE_RESOLVER_RULE_DTO.equals(metafieldId)) {
      return new EntityMappingFormWidget(inFieldUsage);
    }
    // This covers fields outside the four rule DTOs, including a null metafield id.
    return null;
  }
}
