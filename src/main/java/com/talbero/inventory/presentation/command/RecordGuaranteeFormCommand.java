/*
 * Submits the guarantee form as one CrudOperation on the Guarantee entity, executed through the
 * invRecordGuaranteeForUfv API under the current user's context. Before submission,
 * getFieldChanges adds the unit id and the guarantee type to the form's changes. Subclasses can
 * change the API name, the guarantee type (OAC here) or the mandatory fields by overriding the
 * protected hooks.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This is the base command for all commands that submit the guarantee screen.
 *
 */
public class RecordGuaranteeFormCommand extends SubmitFormCommand{

    protected FieldChanges getFieldChanges()throws BizViolation{
        // Mandatory fields are set after the form's own changes, so they replace any form values
        // for the same fields.
        FieldChanges changes = super.getFieldChanges();
        setMandatoryFieldChanges(changes);
        return changes;
    }

    /** Adds the unit id and the guarantee type to the field changes; subclasses may override this.
     */
    protected void setMandatoryFieldChanges(FieldChanges inOutFieldChanges) {
        ICarinaWidget unitIdWidget = getFormController().getFormWidget(UnitField.UFV_UNIT_ID);
        // The form's unit id widget wins. Without one, the "source" attribute is read as a list of
        // visit keys, and only the first entry's unit id is used.
        if (unitIdWidget != null) {
            inOutFieldChanges.setFieldChange(UnitField.UFV_UNIT_ID, unitIdWidget.getValue());
        } else {
            List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
            String unitId = (String) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", gkeys.get(0), UnitField.UFV_UNIT_ID);
            inOutFieldChanges.setFieldChange(UnitField.UFV_UNIT_ID, unitId);
        }
        // The guarantee type always comes from getGuaranteeType, whatever the form entered.
        inOutFieldChanges.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_TYPE, getGuaranteeType());
    }

    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        // The entity name and gkey parameters are not used, and the operation carries no primary
        // keys, only the field changes.
        CrudOperation crud = new CrudOperation(null, 1, "Guarantee", inOutFieldChanges, null);
        request.addCrudOperation(crud);
        return CrudDelegate.executeBizRequest(request, getSubmitApi());
    }


    /**
     * Provides API name for submission
     */
    protected String getSubmitApi() {
        return "invRecordGuaranteeForUfv";
    }

    protected GuaranteeTypeEnum getGuaranteeType() {
        return GuaranteeTypeEnum.OAC;
    }
}
