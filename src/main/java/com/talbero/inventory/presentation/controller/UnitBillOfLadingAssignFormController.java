/*
 * Replaces the normal create/update of this form with a business call that assigns the unit's
 * visit to a chosen bill of lading. The unit visit key is read from the "source" attribute of the
 * command two levels above this form. The same key drives both the list of choices loaded into the
 * bill of lading widget during configure and the assignment request sent when the form is
 * submitted.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.CustomValuesLovKey;
import com.talbero.argo.presentation.ui.event.CustomQueryResultUIEvent;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/*
 * Assign B/L form controller is a command form standalone, and will not invoke basic
 * update command.
 *
 */
public class UnitBillOfLadingAssignFormController extends FormController
{
	/**
	 * Used only to log result rows that are not ValueObject instances while the dropdown is being
	 * filled.
	 */
	protected static final Logger LOGGER = Logger.getLogger(UnitBillOfLadingAssignFormController.class);

    /**
     * Overrides the submit method: for this specific form the basic update is not used; a specific API does the assignment instead.
     */
    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        // The form's entity name, gkey and field changes are not sent; the request carries just
        // the unit visit key and the selected bill of lading.
        return new SubmitFormCommand(this) {
            @Override
            @NotNull
            public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
                request.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId(), UnitBillOfLadingAssignFormController.this.getUfvGkey());
                // The widget value is sent as a string, so a bill of lading must be selected
                // before submitting.
                request.setParameter(InventoryBizMetafield.BILL_OF_LADING_GKEY.getFieldId(), UnitBillOfLadingAssignFormController.this.getFormWidget(InventoryBizMetafield.BILL_OF_LADING_GKEY).getValue().toString());

                // The business response is returned as is, so doAfterSubmit can inspect its
                // messages.
                return CrudDelegate.executeBizRequest(request, "invAssignUnitBillOfLading");
            }

            @Override
            public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // The base handling runs first; the window is closed only after it has finished.
                super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
                // When the response has severe messages to show, they are displayed and the window
                // stays open so the user can correct the choice.
                if (!FrameworkPresentationUtils.displayMessagesIfNeeded(inOutBizResponse, MessageLevel.SEVERE, null,
                        AllOtherFrameworkPropertyKeys.VALIDATION__ERROR)) {
                    // On success the form window is hidden and a CustomQueryResultUIEvent is sent
                    // with this command as its source.
                    UnitBillOfLadingAssignFormController.this.getFormUiProcessor().hideWindow(UnitBillOfLadingAssignFormController.this);
                    CustomQueryResultUIEvent.sendEvent(this);
                }
            }
        };

    }

    /**
     * Configures form widgets. It loads the dropdown with specific bill of ladings to which the unit can be assigned.
     *
     */
    @Override
    protected void configure() {
        // The base configuration runs first; only then is the widget's list of values replaced.
        super.configure();
        //setting lov values on BL widget according to unit key.
        ICarinaLovWidget bolGkeyWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.BILL_OF_LADING_GKEY);
        // If the form has no bill of lading widget, no request is sent and nothing changes.
        if (bolGkeyWidget != null) {
            BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
            request.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId(), getUfvGkey());
            BizResponse response = CrudDelegate.executeBizRequest(request, "invGetValidBillsOfLadingForUnit");
            QueryResult result = response.getQueryResult();
            // With no result or a zero count, the widget keeps the list of values it was
            // configured with.
            if (result != null && result.getTotalResultCount() > 0) {
                ValueObject[] vos = new ValueObject[result.getTotalResultCount()];
                // The array is sized by the total count and filled by result index; for example, a
                // total of 3 with first 0 and last 2 fills vos[0], vos[1] and vos[2].
                for (int i = result.getFirstResult(); i <= result.getLastResult(); i++) {
                    try {
                        vos[i] = (ValueObject) result.getValueHolder(i);
                    } catch (ClassCastException e) {
                        // The row that fails the cast is logged and its slot is left null, and the
                        // remaining rows are still loaded.
                        LOGGER.error("Wrong result type - expected valueObject, received " + ((Object) result.getValueHolder(i)).getClass());
                    }
                }

                CustomValuesLovKey lovKey = new CustomValuesLovKey("argoLov.customLovValuesLabelAndLabel", vos);
                bolGkeyWidget.setLovKey(lovKey);
            }
        }
    }

    /*
     * Returns UFV Gkey of the unit we want to assign bol to.
     */
    private Serializable getUfvGkey() {
        // Starts as an empty list, so when no grandparent command is found the method returns
        // null.
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = getAttribute("parent");
        if (parent instanceof IAttributeHolder) {
            Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
            if (parentParent != null && parentParent instanceof VariformUiCommand) {
                VariformUiCommand parentCommand = (VariformUiCommand) parentParent;
                // The "source" attribute may be null; that case also yields null below.
                gkeys = (List<Serializable>) parentCommand.getAttribute("source");
            }
        }

        // Only the first source key is used, even when the command has more than one source.
        Serializable ufvGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;
        return ufvGkey;
    }

    private Serializable getUnitGkey() {
        Serializable ufvGkey = getUfvGkey();
        // No entity lookup is made when no unit visit key can be found.
        return ufvGkey == null ? null : (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, UnitField.UFV_UNIT_GKEY);
    }
}
