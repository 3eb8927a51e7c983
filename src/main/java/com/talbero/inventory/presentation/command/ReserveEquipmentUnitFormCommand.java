/*
 * Opens the unit form (variform id "INV053" by default) for the selected unit facility visits, but
 * only after server-side validation. validateUnitsAndSetLineGkey sends the keys to the
 * "invValidateUfvsForDefiningBkgNbr" business request. Unless severe messages were displayed, it
 * reads the first result row for the line operator key, the order-item-not-unique flag, the
 * equipment class, the category and the freight kind. These are stored in fields and set as
 * command attributes. execute opens the form only when a line key came back.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class ReserveEquipmentUnitFormCommand  extends VariformUiCommand {
    public ReserveEquipmentUnitFormCommand(@NotNull String inVariformId) {
        super(inVariformId);
    }

    public ReserveEquipmentUnitFormCommand() {
        this("INV053");
    }

    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        // Validation has to come first so the attributes are in place before super.execute opens
        // the form.
        validateUnitsAndSetLineGkey(inPrimaryKeys);
        // _lineGkey is null when messages were displayed, when there is no result, or when the
        // result holds no line key. In each of these cases the form is not opened.
        if (_lineGkey != null) {
            super.execute(inEntityName, inPrimaryKeys);
        }
    }

    private void validateUnitsAndSetLineGkey(Serializable[] inPrimaryKeys) {
        // Both fields are reset on each call so values from an earlier selection cannot enable
        // this run.
        _lineGkey = null;
        _lineOrderItemNotUnique = false;
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
        req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), inPrimaryKeys);
        BizResponse response = CrudDelegate.executeBizRequest(req, "invValidateUfvsForDefiningBkgNbr");
        // The row is read only when displayMessagesIfNeeded returns false. A true return leaves
        // _lineGkey null.
        if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {
            QueryResult result = response.getQueryResult();
            if (result != null) {
                // Only row 0 is read, so one set of values stands for the whole selection.
                _lineGkey = (Serializable) result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
                Boolean notUnique = (Boolean) result.getValue(0, ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE);
                // A null flag leaves the default false set above.
                if (notUnique != null) {
                    _lineOrderItemNotUnique = notUnique;
                }
                _eqClass = (EquipClassEnum) result.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);
                _unitCategory= (UnitCategoryEnum) result.getValue(0, UnitField.UFV_CATEGORY);
                _unitFreightKind = (FreightKindEnum) result.getValue(0, UnitField.UFV_FREIGHT_KIND);
                // Each value is stored as an attribute keyed by its field id. The not-unique flag
                // is always a non-null Boolean at this point.
                setAttribute(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(), _lineGkey);
                setAttribute(UnitField.UFV_PRIMARY_EQ_CLASS.getFieldId(), _eqClass);
                setAttribute(UnitField.UFV_CATEGORY.getFieldId(), _unitCategory);
                setAttribute(UnitField.UFV_FREIGHT_KIND.getFieldId(), _unitFreightKind);
                setAttribute(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE.getFieldId(), _lineOrderItemNotUnique);
            }
        }
    }

    private Serializable _lineGkey;
    private Boolean _lineOrderItemNotUnique;
    private EquipClassEnum _eqClass;
    private UnitCategoryEnum _unitCategory;
    private FreightKindEnum _unitFreightKind;
}
