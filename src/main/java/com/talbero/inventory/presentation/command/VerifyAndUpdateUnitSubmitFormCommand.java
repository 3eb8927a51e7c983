/*
 * Handles form submission for unit updates. For the INV015 variform only, unit and BL
 * compatibility is checked through the facade first, and any error is returned without updating.
 * In all other cases, or after a clean check, doUpdate runs on the form controller's primary keys
 * with the submitted field changes.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class VerifyAndUpdateUnitSubmitFormCommand extends SubmitFormCommand implements IUnitUpdateAction {

    public VerifyAndUpdateUnitSubmitFormCommand() {
    }

    /**
     * The submit listener comes from the controller passed in, so inFormController must not be
     * null.
     */
    public VerifyAndUpdateUnitSubmitFormCommand(FormController inFormController) {
        super(inFormController, inFormController.createSubmitFormListener());
    }

    @Override
    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizResponse response = new BizResponse();
        String variformId = (String) getAttribute("variformId");

        // A missing variformId attribute skips validation and goes straight to the update.
        if (variformId != null && variformId.equals("INV015")) {
            final Serializable[] primaryKeys = getFormController().getPrimaryKeys();
            IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean(
                    "inventoryBizFacade");
            UserContext userContext = FrameworkPresentationUtils.getUserContext();
            invBizFacade.validateUnitAndBlCompatability(userContext, response, primaryKeys, inOutFieldChanges);
            if (response.hasError()) {
                return response;
            }
        }
        // Primary keys are read again from the controller rather than reused from the validation
        // branch.
        return doUpdate(getFormController(), getFormController().getPrimaryKeys(), inOutFieldChanges);
    }

}
