/*
 * Submits form edits for a guarantee or waiver. When the command has an entityGkey attribute,
 * submit builds one operation on that entity with the form's field changes. It sends that
 * operation to invUpdateWaiver when the GUARANTEE_TYPE attribute is WAIVER, and to
 * invUpdateGuarantee otherwise. Without that attribute it falls back to the superclass submit.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Submits edits of an existing guarantee or waiver through the matching inventory API.
 * 
 */
@SuppressWarnings("serial")
public class UnitGuaranteeSubmitFormCommand extends SubmitFormCommand {

    /**
     * Attribute name under which getGnteType reads the guarantee type.
     */
    public static final String GUARANTEE_TYPE = "GUARANTEE_TYPE";

    @Override
    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        // The key and entity name come from the command's attributes, not from the inEntityName
        // and inEntityGkey arguments, which are used only on the fallback path.
        if (getEntityGkey() != null) {
            final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
            final CrudOperation crud = new CrudOperation(getEntityGkey(), 2, getEntityName(), inOutFieldChanges, new Serializable[] {getEntityGkey()});
            request.addCrudOperation(crud);

            // A null type or any type other than WAIVER selects invUpdateGuarantee.
            String api = GuaranteeTypeEnum.WAIVER.equals(getGnteType()) ? "invUpdateWaiver" : "invUpdateGuarantee";
            return CrudDelegate.executeBizRequest(request, api);
        }
        return super.submit(inEntityName, inEntityGkey, inOutFieldChanges);
    }

    public Serializable getEntityGkey() {
        return (Serializable) getAttribute("entityGkey");
    }

    public String getEntityName() {
        return (String) getAttribute("entityname");
    }

    public GuaranteeTypeEnum getGnteType() {
        return (GuaranteeTypeEnum) getAttribute(GUARANTEE_TYPE);
    }
}
