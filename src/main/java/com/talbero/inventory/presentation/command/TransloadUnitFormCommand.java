/*
 * Sends the form's field changes as one operation on UnitFacilityVisit to the transload API and
 * returns that response. The operation is given a null key and null key array, so the entity name
 * and key passed to submit are not used.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class TransloadUnitFormCommand extends SubmitFormCommand {

    @Override
    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        CrudOperation crud = new CrudOperation(null, 4, "UnitFacilityVisit", inOutFieldChanges, null);
        request.addCrudOperation(crud);
        return CrudDelegate.executeBizRequest(request, "invTransloadUnit");
    }
}
