package com.talbero.inventory.presentation;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.InventoryField;

/**
 * This class contains CRUD operation definitions used by various consumers
 */
public class InventoryDelegate extends CrudDelegate {

    /**
     * Finds the Equipment Order Items whose quantity is not met.
     *
     * @param inUserContext the UserContext
     * @param inEqoGkey EquipmentOrder Gkey.
     * @return response from BizApi.
     */
    public static BizResponse findEquipmentOrderItemsQtyNotMet(UserContext inUserContext, Long inEqoGkey) {
        BizRequest request = new BizRequest(inUserContext);
        // Parameters are keyed by the metafield's string form, which the called API must read
        // under the same key.
        request.setParameter(InventoryField.EQBOI_ORDER.toString(), inEqoGkey);
        return CrudDelegate.executeBizRequest(request, "invGetEquipmentOrderItemsQtyNotMet");
    }

    /**
     * To find Total Gross wt of selected Eqo of an EqOrder
     *
     * @param inUserContext the UserContext
     * @param inEqoiGkey    for filter.
     * @return response from BizApi.
     */
    public static BizResponse findGrossWtOfSelectedEqoItem(UserContext inUserContext, Long inEqoiGkey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(InventoryField.EQBOI_GKEY.toString(), inEqoiGkey);
        return CrudDelegate.executeBizRequest(request, "invGetGrossWeightOfSelectedEqoItem");
    }

}
