/*
 * Submits a unit update through an IUnitUpdateAction, after asking the inventory business facade
 * whether routing updates should be stopped for the selected keys. When the facade answers true, a
 * yes/no warning dialog is shown and the update runs only from its callback on YES; otherwise the
 * update runs at once. The keys and the action are given at construction and used by both paths.
 * The method always returns a non-null BizResponse.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Subclass of {@link com.talbero.framework.presentation.ui.command.SubmitFormCommand} that  stops the update of the
 * assignment for the unit, if required by the loadlist.
 *
 * If the loadlist has been received, the unit's routing is only updated when yes is chosen from the prompt.
 *
 */
public class StopUnitUpdateActionFormCommand extends SubmitFormCommand {

    /**
     * Keys of the units being updated, passed both to the stop check and to the update action.
     */
    private Serializable[] _primaryKeys;

    private IUnitUpdateAction _unitUpdateAction;


    public StopUnitUpdateActionFormCommand(FormController inFormController, Serializable[] inPrimaryKeys, ISubmitFormListener inFormListener, IUnitUpdateAction inUnitUpdateAction) {
        super(inFormController, inFormListener);
        this._primaryKeys = inPrimaryKeys;
        this._unitUpdateAction = inUnitUpdateAction;
    }

    @Override
    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        boolean stopUpdate = invBizFacade.stopRoutingUpdate(userContext, _primaryKeys);
        // A one-element array lets the anonymous dialog callback store its result, because a local
        // variable captured by an inner class must be effectively final.
        final BizResponse[] res  = new BizResponse[1];

        if (stopUpdate) {
            OptionDialog.showQuestion(ArgoPropertyKeys.PROMPT_LOADLIST_HAS_BEEN_RECEIVED_STILL_CONTINUE, FrameworkLabelPropertyKeys.LABEL_FRAME_WARNING, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
                protected void safeExecute(ButtonType inOption) {
                    if (ButtonType.YES.equals(inOption)) {
                        res[0]= _unitUpdateAction.doUpdate(getFormController(), _primaryKeys, inOutFieldChanges);
                    }
                }
            });
        } else {
            res[0] = _unitUpdateAction.doUpdate(getFormController(), _primaryKeys, inOutFieldChanges);
        }

        // Covers a NO answer, or a callback that has not set a result, by returning an empty
        // response so that the @NotNull contract holds.
        if (res[0] == null) {
            res[0] = new BizResponse();
        }
        return res[0];


    }
}
