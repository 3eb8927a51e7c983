/*
 * Submits overdimension changes for one entity through the inventory business facade, collecting
 * problems in a fresh message collector rather than in the response. When the collector holds any
 * error, a validation error dialog is shown; the returned response is the freshly created one,
 * which is never passed to the facade.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class UpdateOverdimensionsSubmitFormCommand extends SubmitFormCommand {

    @Override
    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizResponse response = new BizResponse();
        IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        UserContext uc = PresentationContextUtils.getRequestContext().getUserContext();
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        inventoryBizFacade.updateOverdimensions(uc, messageCollector, inEntityGkey, inOutFieldChanges);

        // Errors gathered in the collector reach the user only through this dialog; the response
        // returned below carries none of them.
        if (messageCollector.hasError()) {
            MessageDialog.showMessageDialog(null, messageCollector, null, FrameworkUiPropertyKeys.ERROR__VALIDATION_ERROR);
        }

        return response;
    }

}
