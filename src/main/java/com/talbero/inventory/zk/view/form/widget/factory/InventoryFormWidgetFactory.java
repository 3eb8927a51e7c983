/*
 * Supplies the inventory form widget factory with the metafields that get entity-mapping widgets:
 * the line storage, line power, line-line storage and route resolver rule DTO fields.
 */
package com.talbero.inventory.zk.view.form.widget.factory;

import com.talbero.argo.zk.server.application.view.widget.factory.ArgoZkFormWidgetFactory;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.InventoryBizMetafield;

public class InventoryFormWidgetFactory  extends ArgoZkFormWidgetFactory {

    /**
     * Builds a new list on each call, so callers never share one instance.
     */
    protected MetafieldIdList getEntityMappingWidgetList() {
        return (new MetafieldIdList(
                new MetafieldId[] {
                        InventoryBizMetafield.LINE_STORAGE_RULE_DTO,
                        InventoryBizMetafield.LINE_POWER_RULE_DTO,
                        InventoryBizMetafield.LINE_LINE_STORAGE_RULE_DTO,
                        InventoryBizMetafield.ROUTE_RESOLVER_RULE_DTO
                }
        ));
    }

}
