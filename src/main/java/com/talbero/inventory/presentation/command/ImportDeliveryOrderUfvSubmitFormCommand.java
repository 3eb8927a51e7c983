/*
 * Assigns a unit to an import delivery order from a form. The delivery order key comes from the
 * form controller's masterRefFieldValue attribute. The unit id, expiry date, trucking company and
 * equipment type come from the submitted field changes. All five values are sent as named
 * parameters to the invImportDeliveryOrderAssign API, and its response is returned as is.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ImportDeliveryOrderUfvSubmitFormCommand extends SubmitFormCommand {

    @Override
    public void execute(Map<String, Object> inArguments) {
        super.execute(inArguments);
    }

    @NotNull
    @Override
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        // The delivery order key is taken from the master record the form was opened under; the
        // inEntityGkey argument plays no part.
        Serializable idoGkey = (Serializable) getFormController().getAttribute("masterRefFieldValue");
        FieldChange unitIdChange = inOutFieldChanges.getFieldChange(UnitField.UFV_PRIMARY_EQ_ID_FULL);
        // Each value is null when its field was not changed on the form, and it is then passed on
        // as null, so the API gets every parameter name either way.
        Serializable unitId = unitIdChange == null ? null : (Serializable) unitIdChange.getNewValue();
        FieldChange expiryDateChange = inOutFieldChanges.getFieldChange(UnitField.UFV_UNIT_IMPORT_DELIVERY_ORDER_EXPIRY_DATE);
        Date expiryDate = expiryDateChange == null ? null : (Date) expiryDateChange.getNewValue();
        FieldChange trkcGkeyChange = inOutFieldChanges.getFieldChange(InventoryBizMetafield.UNIT_RTG_TRUCKING_COMPANY);
        Serializable trkcGkey = trkcGkeyChange == null ? null : (Serializable) trkcGkeyChange.getNewValue();
        FieldChange eqTypGkeyChange = inOutFieldChanges.getFieldChange(UnitField.UFV_PRIMARY_EQTYPE);
        Serializable eqTypGkey = eqTypGkeyChange == null ? null : (Serializable) eqTypGkeyChange.getNewValue();

        // assignUnit takes the equipment type before the unit id; both are Serializable, so
        // swapping them would still compile.
        return assignUnit(userContext, idoGkey, eqTypGkey, unitId, expiryDate, trkcGkey);
    }

    /**
     * Except for the trucking company, parameter names are built from unit-level field ids, while
     * submit reads the matching visit-level ids, so the API sees unit names for visit fields.
     */
    private static BizResponse assignUnit(UserContext inUserContext, Serializable inIdoGkey, Serializable inEqtypGkey, Serializable inUnitId, Date inExpiryDate,
                                          Serializable inTrkcGkey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(InventoryField.IDO_GKEY.toString(), inIdoGkey);
        request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), inUnitId);
        request.setParameter(InventoryField.UNIT_IMPORT_DELIVERY_ORDER_EXPIRY_DATE.toString(), inExpiryDate);
        request.setParameter(InventoryBizMetafield.UNIT_RTG_TRUCKING_COMPANY.toString(), inTrkcGkey);
        request.setParameter(UnitField.UNIT_PRIMARY_EQTYPE.toString(), inEqtypGkey);

        return CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
    }

}
