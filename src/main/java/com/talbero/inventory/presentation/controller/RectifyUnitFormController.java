/*
 * Controls the Rectify Unit bulk-update form. Fetching starts from an empty value object instead
 * of stored values, and the transit state, visit state and erase-history fields stay enabled. On
 * save, if one unit is selected and the inventory facade flags its changes, the user is asked to
 * confirm detaching the payload from its primary. Confirming sets the explicit-detach flag, which
 * getFieldChanges adds to the changes it builds, and then submits.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * This controller supports the Rectify Unit form.
 *
 */

public class RectifyUnitFormController extends ArgoDefaultBulkUpdateFormController {

    /**
     * Override
     */
    protected void configure() {
        super.configure();

        permanentlyEnableField(InventoryField.UFV_TRANSIT_STATE);
        permanentlyEnableField(InventoryField.UNIT_VISIT_STATE);
        permanentlyEnableField(InventoryBizMetafield.ERASE_HISTORY);
    }

    /**
     * To fetch current values
     *
     * @param inPrimaryKey
     * @return
     */
    public ValueHolder fetchCurrentValues(Serializable inPrimaryKey) {
        // Returning an empty value object means the form shows no current values, whatever primary
        // key is passed.
        ValueObject emptyValues = new ValueObject(getEntityName());
        return emptyValues;
    }

    /**
     * Override
     */
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {

        FieldChanges fieldChanges = super.getFieldChanges(inValidate);
        // The flag is FALSE until the user confirms the detach prompt.
        fieldChanges.setFieldChange(InventoryBizMetafield.EXPLICIT_DETACH, _explicitDetach);
        return fieldChanges;
    }

    protected void addSaveButtonListener(CarinaButton inSaveButton) {

        inSaveButton.addListener(new AbstractCarinaEventListener() {
            @Override
            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                FieldChanges changes = null;
                try {
                    changes = getFieldChanges(true);
                } catch (BizViolation inViolation) {
                    LOGGER.error("Error encountered getting field changes");
                }
                // The prompt is shown only when checkAndDisplayDetachPopup returns true; otherwise
                // the submit runs at once.
                if (checkAndDisplayDetachPopup(changes)) {
                    PropertyKey prompt = InventoryPropertyKeys.PROMPT_DETACH_PAYLOAD_FROM_PRIMARY;
                    PropertyKey title = InventoryPropertyKeys.PROMPT_DETACH_PAYLOAD_FROM_PRIMARY_TITLE;
                    OptionDialog.showQuestion(prompt, title, ButtonTypes.OK_CANCEL, new AbstractCarinaOptionCommand() {
                        @Override
                        protected void safeExecute(ButtonType inOption) {
                            // Cancel submits nothing. OK sets the flag before
                            // executeSubmitCommand, so field changes built after that carry
                            // EXPLICIT_DETACH as TRUE.
                            if (ButtonType.OK.equals(inOption)) {
                                _explicitDetach = Boolean.TRUE;
                                executeSubmitCommand();
                            }
                        }
                    });
                } else {
                    executeSubmitCommand();
                }
            }
        });
    }

    /**
     * Returns true only when at most one unit is selected, the changes are non-null, and
     * verifyEqRoleAndCheckTransitState on the inventoryBizFacade bean returns true. With two or
     * more primary keys the facade is never consulted.
     */
    private boolean checkAndDisplayDetachPopup(FieldChanges inFcs) {
        Serializable[] primaryKeys = getPrimaryKeys();
        if (primaryKeys.length > 1) {
            return false;
        }

        if (inFcs != null) {
            IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
            UserContext userContext = FrameworkPresentationUtils.getUserContext();

            return invBizFacade.verifyEqRoleAndCheckTransitState(userContext, primaryKeys, inFcs);
        }
        return false;
    }

    private Boolean _explicitDetach = Boolean.FALSE;

    private static final Logger LOGGER = Logger.getLogger(RectifyUnitFormController.class);

}
