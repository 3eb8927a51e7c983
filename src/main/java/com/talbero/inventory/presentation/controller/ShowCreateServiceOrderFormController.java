/*
 * Creates a service order for the units passed in the form's source attribute. The service order
 * number becomes required, or view-only when the auto-generate setting lists the service order
 * value. The billing party becomes required unless the optional setting lists that value.
 * augmentRequest stores the unit keys in _ufvGkeys, which processPrimaryKeyForSubmitRequest
 * returns. On success the entry fields are cleared and the execute button re-enabled, and any
 * number returned by the server is written back.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoConfig;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;

import java.io.Serializable;
import java.util.List;

public class ShowCreateServiceOrderFormController extends DefaultShowUnitDigitsFormController {

    /**
     * The value looked up in the auto-generate number setting; the billing party check uses the
     * same text against its own setting.
     */
    private final String _srvNbrSettingValue = "SERVICE_ORDER";
    private final String _billingPartySettingValue = "SERVICE_ORDER";
    /**
     * Null until augmentRequest runs, so processPrimaryKeyForSubmitRequest returns null before the
     * first submit.
     */
    private Serializable _ufvGkeys;

    @Override
    protected void configure() {
        super.configure();
        makeServiceOrderNbrFieldRequired(_srvNbrSettingValue, InventoryBizMetafield.SRVO_NBR);
        makeServiceOrderBillingPartyFieldRequired(_billingPartySettingValue, InventoryBizMetafield.SRVO_BILLING_PARTY);
    }

    @Override
    protected FieldUsage configureField(FieldUsage inField) {
        if (InventoryBizMetafield.SRVO_NBR != null
                && InventoryBizMetafield.SRVO_NBR.equals(inField.getMetafieldId())) {
            return makeServiceOrderNbrReadOnly(inField, _srvNbrSettingValue, InventoryBizMetafield.SRVO_NBR);
        }
        return super.configureField(inField);
    }
	public Serializable processPrimaryKeyForSubmitRequest() {
		return _ufvGkeys;
	}

	@Override
	public ISubmitFormCommand getCreateUpdateDataCommand() {
		return new DefaultShowUnitDigitSubmitFormCommand(this, "invCreateServiceOrderForActiveUnits") {
			protected void augmentRequest(BizRequest inBizRequest) {
				// The source attribute must be a non-null list of keys; it is copied into an array
				// that is both cached on the controller and sent as the unit keys parameter.
				List<Serializable> itemGkeys = (List) getFormController().getAttribute("source");
				ShowCreateServiceOrderFormController.this._ufvGkeys = itemGkeys.toArray(new Serializable[itemGkeys.size()]);
				inBizRequest.setParameter("UfvGkeys", ShowCreateServiceOrderFormController.this._ufvGkeys);
			}

			@Override
			protected void handleResponse(BizResponse inResponse) {
				// A failed request shows its error and focuses the failing field. On success the
				// number, billing party, line and event types are cleared, focus returns to the
				// number and the execute button is enabled, ready for another order.
				if (inResponse.hasRequestFailed()) {
					this.setErrorMsg(this.extractErrorMessage(inResponse));
					this.focusOnField(this.extractFailedField(inResponse));
				} else {
					this.setSuccessMsg(FrameworkPresentationUtils.getTranslation(FrameworkUiPropertyKeys.LABEL__CREATE_SUCCESSFUL));
					MetafieldId metafield = InventoryBizMetafield.SRVO_NBR;
					ShowCreateServiceOrderFormController.this.assignField(metafield, (Serializable) null);

					metafield = InventoryBizMetafield.SRVO_BILLING_PARTY;
					ShowCreateServiceOrderFormController.this.assignField(metafield, (Serializable) null);

					metafield = InventoryBizMetafield.SRVO_LINE;
					ShowCreateServiceOrderFormController.this.assignField(metafield, (Serializable) null);

					metafield = InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY;
					ShowCreateServiceOrderFormController.this.assignField(metafield, (Serializable) null);

					this.focusOnField(InventoryBizMetafield.SRVO_NBR);
					CarinaButton executeButton = this.getFormController().getButton(FrameworkUserActions.EXECUTE);
					if (executeButton != null) {
						executeButton.setEnabled(true);
					}
				}
			}

			@Override
			public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
				super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
				// Takes the number from the first result row and shows it in the number widget
				// when that widget exists.
				if (inOutBizResponse.getQueryResult() != null) {
					String srvOrdNbr = (String) inOutBizResponse.getQueryResult().getValue(0, InventoryBizMetafield.SRVO_NBR);
					ICarinaWidget srvOrdNbrWidget = ShowCreateServiceOrderFormController.this.getFormWidget(InventoryBizMetafield.SRVO_NBR);
					if (srvOrdNbrWidget != null) {
						srvOrdNbrWidget.setValue(srvOrdNbr);
					}
				}
			}
		};
	}

    private void makeServiceOrderNbrFieldRequired(String inSettingValue, MetafieldId inMetaFieldId ) {
        if (!isSrvOdrNbrAutoGenerated(inSettingValue)) {
            ICarinaWidget serviceNumberWidget = getFormWidget(inMetaFieldId);
            if (serviceNumberWidget != null) {
                serviceNumberWidget.setRequired(true);
            }
        }
    }

    private OverriddenFieldUsage makeServiceOrderNbrReadOnly(final FieldUsage inFieldUsage,
                                                             String inSettingValue, MetafieldId inMetaFieldId) {
        OverriddenFieldUsage overriddenField = new OverriddenFieldUsage(inFieldUsage);
        //If default is with setting value then field would be read only,and value shouldnt be changed
        if(isSrvOdrNbrAutoGenerated(inSettingValue) && inMetaFieldId != null && inMetaFieldId.equals(inFieldUsage.getMetafieldId())) {
            overriddenField.setDisplayMode(DisplayMode.VIEW_ONLY);
        }
        return overriddenField;
    }

    private boolean isSrvOdrNbrAutoGenerated(String inExpectedSettingValue) {
        RequestContext requestContext = PresentationContextUtils.getRequestContext();
        // Example: settings {"CARRIER_VISIT", "SERVICE_ORDER"} give true on the second element; an
        // empty array or only null entries give false.
        final String[] serviceOrderSettings = ArgoConfig.AUTO_GENERATE_SERVICE_ORDER_AND_CARRIER_VISIT_SERVICE_ORDER_NUMBER.getSettings(requestContext.getUserContext());
        for (String selectedSetting: serviceOrderSettings) {
            if(selectedSetting != null && selectedSetting.equals(inExpectedSettingValue)) {
                return true;
            }
        }
        return false;
    }

    private void makeServiceOrderBillingPartyFieldRequired(String inSettingValue, MetafieldId inMetaFieldId ) {
        if (isSrvOdrBillingPartyRequired(inSettingValue)) {
            final ICarinaWidget billingPartyWidget = getFormWidget(inMetaFieldId);
            if (billingPartyWidget != null) {
                billingPartyWidget.setRequired(true);
            }
        }
    }

    private boolean isSrvOdrBillingPartyRequired(String inExpectedSettingValue) {
        RequestContext requestContext = PresentationContextUtils.getRequestContext();
        // The logic is reversed from the number check: a matching entry makes the billing party
        // optional (false), and no match, including an empty array, makes it required.
        final String[] srvBillingPartySettings = ArgoConfig.BILLING_PARTY_AS_OPTIONAL_FIELD.getSettings(requestContext.getUserContext());
        for (String selectedSetting: srvBillingPartySettings) {
            if(selectedSetting != null && selectedSetting.equals(inExpectedSettingValue)) {
                return false;
            }
        }
        return true;
    }
}
