/*
 * Propagates failed UFVs for the selected CarrierInventoryAudit records. It first reads each
 * record's audit result and stops with an information dialog unless every result is one of the two
 * failure states. It then asks yes or no, and on yes sends the records' keys to the propagate API.
 * If that call shows no severe messages, it publishes an update event so views reload. The request
 * runs inside the dialog callback, after execute has returned null.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;

import java.io.Serializable;
import java.util.Map;

public class UfvPropagateCommand extends AbstractBaseCommand {

	public static final String BEAN_ID = "ufvPropagateCommand";

    
    /**
     * @see AbstractBaseCommand#execute(java.util.Map)
     */
    public Object execute(Map<String, Object> inAttributes) {

        final PropertyKey title = FrameworkPropertyKeys.LABEL_ACTION_INFO;
        final PropertyKey titleConfirm = InventoryPropertyKeys.CONFIRM_ACTION;
        final PropertyKey prompt = InventoryPropertyKeys.PROMPT_PROPAGATE_FAILED_UFVS;
        final PropertyKey cancel = FrameworkUiPropertyKeys.LABEL__NOTHING_DELETED;
        // This makes one field lookup per selected record before any dialog is shown.
        CarrierInventoryAuditResultEnum [] resultEnum = getResultEnum();

        // A single record whose result is neither failure state blocks the whole selection. An
        // empty selection passes this check and goes on to the confirmation.
        if(selectedUnitsNotInFailedState(resultEnum)){
            OptionDialog.showInformation(InventoryPropertyKeys.PROMPT_PLEASE_SELECT_FAILED_UFVS, title, ButtonTypes.OK, null);
            return null;
        }
		OptionDialog.showQuestion(prompt, titleConfirm, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
            protected void safeExecute(ButtonType inOption) {
                // Any option other than YES leaves the records untouched and only sets the status
                // bar text.
                if (!ButtonType.YES.equals(inOption)) {
                    FrameworkPresentationUtils.setStatusBarMessage(cancel);
                }
                else {
                    BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());

                    // Only the selected keys are sent; the field changes are empty.
                    CrudOperation crud = new CrudOperation(null, 1, "CarrierInventoryAudit",
                                                           new FieldChanges(), getSourceAsArray());
                    
                    request.addCrudOperation(crud);
                    BizResponse response = null;
                    response = CrudDelegate.executeBizRequest(request, "invPropagateFailedUfvs");
                    
                    // Refreshes only when this returns false, meaning no severe messages were
                    // shown.
                    if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
                            null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR)) {
                        updateModels();
                    }
                }
            }
        });
        return null;
    }
    
    
    /**
     * Returns the CIA_RESULT values in the same order and length as getSourceAsArray.
     */
    private CarrierInventoryAuditResultEnum[] getResultEnum(){
        Serializable[] sourceArray = getSourceAsArray();
        CarrierInventoryAuditResultEnum [] resultEnum = new CarrierInventoryAuditResultEnum[sourceArray.length];
        for(int i = 0; i < getSourceAsArray().length; i++) {
            CarrierInventoryAuditResultEnum result = (CarrierInventoryAuditResultEnum)FrameworkPresentationUtils.getEntityFieldValue("CarrierInventoryAudit", sourceArray[i], UnitField.CIA_RESULT);
            resultEnum[i] = result;
        }
        return resultEnum;
    }

    /**
     * Returns true at the first result that is neither UFV_CREATE_FAILED nor
     * UFV_FACILITY_UPDATE_FAILED, and a null result counts as such. Returns false for an empty
     * array.
     */
    private boolean selectedUnitsNotInFailedState(CarrierInventoryAuditResultEnum [] inResultEnum){
        Serializable[] sourceArray = getSourceAsArray();
        for(int i = 0; i < inResultEnum.length;i++){
            CarrierInventoryAuditResultEnum result = inResultEnum[i];
            if(CarrierInventoryAuditResultEnum.UFV_CREATE_FAILED != result && CarrierInventoryAuditResultEnum.UFV_FACILITY_UPDATE_FAILED != result)
                return true;
        }
        return false;
    }

    /**
     * Returns true once both failure states have appeared somewhere in the array. For example,
     * [UFV_FACILITY_UPDATE_FAILED, UFV_CREATE_FAILED] is true, while two UFV_CREATE_FAILED values
     * are false.
     */
    private boolean selectedUnitsInTwoFailedState(CarrierInventoryAuditResultEnum [] inResultEnum){
        boolean multiFacilityFlag = false;
        boolean vesselDivertFlag = false;
        for(int i = 0; i < inResultEnum.length;i++){
            CarrierInventoryAuditResultEnum result = inResultEnum[i];
            if(CarrierInventoryAuditResultEnum.UFV_CREATE_FAILED == result){
                multiFacilityFlag = true;
            }
            if(CarrierInventoryAuditResultEnum.UFV_FACILITY_UPDATE_FAILED == result){
                vesselDivertFlag = true;
            }
            if(multiFacilityFlag && vesselDivertFlag){
                return true;
            }
        }
        return false;
    }

    /**
     * Publishes an UPDATE event for CarrierInventoryAudit with the selected keys so listening
     * views reload them.
     */
    private void updateModels() {
        CarinaEntityUIEvent updateEvent = new CarinaEntityUIEvent(this, FrameworkUserActions.UPDATE, "CarrierInventoryAudit",
                                                                  getSourceAsArray());
        FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(updateEvent);
    }

    /**
     * Returns each selected record's CIA_UFV_GKEY at the same index as its source key.
     */
    private Serializable[] extractUfvGkeysFromSource(){
        Serializable[] sourceArray = getSourceAsArray();
        Serializable[] ufvGkeys = new Serializable[sourceArray.length];
        for(int i = 0; i < getSourceAsArray().length; i++) {
            Serializable result = (Serializable)FrameworkPresentationUtils.getEntityFieldValue("CarrierInventoryAudit", sourceArray[i], UnitField.CIA_UFV_GKEY);
            ufvGkeys[i] = result;
        }
        return ufvGkeys;

    }

}
