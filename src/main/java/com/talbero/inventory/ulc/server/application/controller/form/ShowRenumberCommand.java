/*
 * Builds the form for renumbering a unit by giving the unit-digits command an anonymous
 * UnitDigitsCommand with its own submit handler, view factory and layout. The layout puts an
 * old-id field and a new-id field above a message pane. On success the handler reads both ids from
 * the first result row and shows them in a translated message. It then moves the new id into the
 * old-id field and clears the new-id field. Once the view is configured, an EquipmentIdListener is
 * attached to the new-id widget.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;

import java.util.Map;

/**
 * The Class ShowRenumberCommand.
 * 
 */
public class ShowRenumberCommand extends AbstractShowUnitDigitsCommand {
	public ShowRenumberCommand(String inFormId,String inPostingLogicApiName) {
		super(inFormId,inPostingLogicApiName);
	}
	/**
	 * The hook returns a fresh anonymous UnitDigitsCommand for the given form id and posting logic
	 * name, and overrides only the submit command and the view factory.
	 */
	@Override
	public UnitDigitsCommand createFormCommand(String inFormId,String inPostingLogicApiName) {
		return new UnitDigitsCommand(inFormId,inPostingLogicApiName) {

			@Override
			protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
				return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {

					@Override
					protected void handleResponse(BizResponse inResponse) {
						// The inherited response handling runs first, and this override adds its
						// messages and field changes after it.
						super.handleResponse(inResponse);
						if (inResponse.hasRequestFailed()) {
							setErrorMsg(extractErrorMessage(inResponse));
							focusOnField(extractFailedField(inResponse));

						} else {
							QueryResult qr = inResponse.getQueryResult();
							// Both ids are read from row 0, so a successful response must carry at
							// least one row; the message parameters are given in the order old id,
							// new id.
							Object eqIdFm = qr.getValue(0, InventoryBizMetafield.UNIT_OLD_ID);
							Object eqIdTo = qr.getValue(0, InventoryBizMetafield.UNIT_NEW_ID);
							Object[] parms = { eqIdFm, eqIdTo };
							setSuccessMsg(ViewHelper.getTranslation(
									InventoryPropertyKeys.RENUMBER_EFFECTED, parms));
							// If unit A was renumbered to B, the form now shows B as the old id
							// and an empty new id, ready for another renumber of the same unit.
							assignField(InventoryBizMetafield.UNIT_OLD_ID,eqIdTo);
							assignField(InventoryBizMetafield.UNIT_NEW_ID,null);
						}

					}
				};
			}

			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new UnitDigitsFormViewFactory(inForm, inFormAction) {

					@Override
					protected void configureView(IMetafieldFormView inView) {
						// The inherited configuration runs before the listener is added to the
						// form it produced.
						super.configureView(inView);
						IMetafieldForm form = inView.getForm();
						createUnitIdListener(form);
					}

					@Override
					protected ILayoutStrategy createLayout() {
						return new NullSafeLayoutStrategy() {
							@Override
							protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
								// Only the two id fields are placed, old id above new id, even if
								// the map holds other widgets.
								MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
								panel.addFieldAndLabel(InventoryBizMetafield.UNIT_OLD_ID);
								panel.addFieldAndLabel(InventoryBizMetafield.UNIT_NEW_ID);
								TopBottomLayoutPanel topBottomPanel = new TopBottomLayoutPanel();
								topBottomPanel.setTopPanel(panel);
								topBottomPanel.setTitle(null);
								ULCComponent component = createMessagePane();
								topBottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(component));

								return topBottomPanel.getComponent();
							}
						};
					}
				};
			}

			// The widget returned for UNIT_NEW_ID is used directly, so the form must contain that
			// field when configureView calls this.
			final void createUnitIdListener(IMetafieldForm inForm){
				IFormWidget unitIdWidget = inForm.getFormWidget(InventoryBizMetafield.UNIT_NEW_ID);
				unitIdWidget.addFormValueListener(new EquipmentIdListener());
			}
		};
	}
}
