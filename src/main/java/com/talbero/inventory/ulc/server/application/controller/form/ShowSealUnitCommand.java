/*
 * Builds the form for sealing a unit by giving the unit-digits command an anonymous
 * UnitDigitsCommand with its own submit handler and layout. The layout stacks the unit digits,
 * four seal numbers and an overwrite-seals flag above a message pane. On success the handler shows
 * a translated confirmation naming the unit digits from the first result row. It then clears the
 * digits and the four seal fields, while the overwrite flag keeps its value. On failure it shows
 * the extracted error and moves focus to the field the response names.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;

import java.util.Map;

/**
 * The Class ShowSealUnitCommand.
 * 
 */
public class ShowSealUnitCommand extends AbstractShowUnitDigitsCommand {
	public ShowSealUnitCommand(String inFormId, String inPostingLogicApiName) {
		super(inFormId, inPostingLogicApiName);
	}

	/**
	 * The hook returns a fresh anonymous UnitDigitsCommand and overrides only the submit command
	 * and the layout of the view factory.
	 */
	@Override
	public UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
		return new UnitDigitsCommand(inFormId, inPostingLogicApiName) {

			@Override
			protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow,
															IMetafieldFormView inMetafieldFormView) {
				return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {

					@Override
					protected void handleResponse(BizResponse inResponse) {
						// The inherited response handling runs before the messages and field
						// resets below.
						super.handleResponse(inResponse);
						if (inResponse.hasRequestFailed()) {
							setErrorMsg(extractErrorMessage(inResponse));
							focusOnField(extractFailedField(inResponse));

						} else {
							QueryResult qr = inResponse.getQueryResult();
							// Only the unit digits from row 0 feed the message, so a successful
							// response must carry at least one row.
							Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
							Object[] parms = { eqId };
							setSuccessMsg(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_SEALED, parms));
							//All fields are reset to null
							assignField(InventoryBizMetafield.UNIT_DIGITS, null);
							assignField(InventoryField.UNIT_SEAL_NBR1, null);
							assignField(InventoryField.UNIT_SEAL_NBR2, null);
							assignField(InventoryField.UNIT_SEAL_NBR3, null);
							assignField(InventoryField.UNIT_SEAL_NBR4, null);
							// Focus is set after the fields are cleared, so the next unit is typed
							// straight into an empty digits field.
							focusOnField(InventoryBizMetafield.UNIT_DIGITS);
						}

					}
				};
			}

			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new UnitDigitsFormViewFactory(inForm, inFormAction) {

					@Override
					protected ILayoutStrategy createLayout() {
						return new NullSafeLayoutStrategy() {
							@Override
							protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
								// Fields are added top to bottom in this order: digits, seals one
								// to four, then the overwrite flag.
								MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
								panel.addFieldAndLabel(InventoryBizMetafield.UNIT_DIGITS);
								panel.addFieldAndLabel(InventoryField.UNIT_SEAL_NBR1);
								panel.addFieldAndLabel(InventoryField.UNIT_SEAL_NBR2);
								panel.addFieldAndLabel(InventoryField.UNIT_SEAL_NBR3);
								panel.addFieldAndLabel(InventoryField.UNIT_SEAL_NBR4);
								panel.addFieldAndLabel(InventoryBizMetafield.UNIT_OVERWRITE_SEALS);
								TopBottomLayoutPanel topBottomPanel = new TopBottomLayoutPanel();
								// The message pane goes in the bottom panel, where the success and
								// error messages set by the handler can appear below the fields.
								ULCComponent messagePanel = createMessagePane();
								topBottomPanel.setTopPanel(panel);
								topBottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(messagePanel));
								return topBottomPanel.getComponent();
							}
						};
					}
				};
			}

		};
	}
}
