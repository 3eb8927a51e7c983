package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractUpdateDirectSubmitFormDataCommand;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.event.EntityUiEvent;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCHtmlPane;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.util.Dimension;
import com.ulcjava.base.application.util.Insets;

import java.io.Serializable;

/**
 * Opens a unit digit-entry form. State that the inner commands and views share lives here: the
 * pre-selected unit, the found UFV key, the inspect button and the message pane.
 */
public abstract class AbstractUpdateShowUnitDigitsCommand implements ICommand {

	/**
	 * Pixel width used for both the message pane filler and the html pane, so the two line up.
	 */
	public static final int WIDTH = 500;


	protected AbstractUpdateShowUnitDigitsCommand(String inFormId, String inPostingLogicApiName) {
		_formId = inFormId;
		_postingLogicApiName = inPostingLogicApiName;
	}

	public void execute() {
		setPreSelectedUnit(null, null);
		final UnitDigitsCommand command = createFormCommand(_formId, _postingLogicApiName);
		// Opens the form with an empty key array. Any unit pre-selected earlier is cleared
		// above.
		command.execute(null, new Serializable[0]);
	}

	public abstract UnitDigitsCommand createFormCommand(String formId, String postingLogicApiName);

	public void openFormWithUnit(String inEntityName, Serializable[] inPrimaryKeys) {
		// inPrimaryKeys must hold at least one element, and only the first is used. The selection
		// is set before execute so the submit command sees it when it is built.
		this.setPreSelectedUnit(inEntityName, inPrimaryKeys[0]);
		final UnitDigitsCommand command = createFormCommand(_formId, _postingLogicApiName);
		command.execute(null, inPrimaryKeys);
	}


	// --------------------------------------------------------------------------
	/**
	 * Default command for handling digit entry into an UnitFacilityVisit
	 */
	protected class UnitDigitsCommand extends ShowUpdateFormCommand {

		public UnitDigitsCommand(String inFormId, String inPostingLogicApiName) {
			super(inFormId, true);
			// reset the posting logic name holder to the one given for this command
			_postingLogicApiName = inPostingLogicApiName;
		}

		@Override
		protected IUpdateFormDataCommand createCommand(final ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
			return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView);
		}

		/**
		 * Create form view factory to use for displaying the digit entry form
		 */
		protected IMetafieldFormViewFactory createFormViewFactory(final Form inForm, final FormAction inFormAction) {
			return new UnitDigitsFormViewFactory(inForm, inFormAction);
		}

		// --------------------------------------------------------------------------

		protected class AbstractDigitsSubmitFormDataCommand extends AbstractUpdateDirectSubmitFormDataCommand {

			public AbstractDigitsSubmitFormDataCommand(IMetafieldFormView inView) {
				super(_postingLogicApiName, inView, false);

				// This hook runs inside the constructor. An override therefore runs before the
				// subclass's own field initializers.
				initFormFields(inView);

				// With a pre-selected unit, the unit id is filled in and locked so the lookup
				// stays on that unit.
				if(getSelectedPrimaryKey() != null) {
					IFormWidget unitIdWidget = getUnitIdWidget();
					unitIdWidget.setValue(getSelectedUnitId());
					unitIdWidget.getComponent().setEnabled(false);
				}
			}

			protected void initFormFields(IMetafieldFormView inView) {

			}

			protected void handleResponse(BizResponse inResponse) {

				final QueryResult qr = inResponse.getQueryResult();
				// Stored on the outer instance so the inspect button listener can read it. This is
				// read from row 0 whether or not the request failed.
				_ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);

				// The inspect button is enabled only when a UFV key came back.
				getInspectButton().setEnabled(_ufvKey != null);

				if (!inResponse.hasRequestFailed()) {
					updateModels(_ufvKey);
				}
				else if (getSelectedPrimaryKey() != null) {
					// the request failed, so drop the pre-selected unit and unlock the unit id widget
					setPreSelectedUnit(null, null);
					getUnitIdWidget().getComponent().setEnabled(true);
				}
			}

			private IFormWidget getUnitIdWidget() {
				// Depends on the form definition listing the unit id field first. Reordering the
				// form breaks the prefill and the lock.
				IFormWidget[] formWidgets = getView().getForm().getFormWidgets();
				// the unit id widget is the first widget in the array
				return formWidgets[0];
			}

			protected void augmentRequest(BizRequest inBizRequest) {
				// Both values are null when no unit is pre-selected.
				inBizRequest.setParameter("ENTITY_NAME", _selectedEntityName);
				inBizRequest.setParameter("PRIMARY_KEY", _selectedPrimaryKey);
			}

			/**
			 * We send a biz request to find the unit that matches the visual digits entered by the user.
			 * If successful we update the models (i.e. trigger all the necessary UI events) so the rest of the UI is in
			 * sync with this change.  If the UFV GKEY parameter is null there is no particular unit that can be found matching
			 * the given unit digits and the data model is left unchanged.
			 */
			protected void updateModels(Serializable inPrimaryKey) {
				if (inPrimaryKey != null) {
					final UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
					final EntityUiEvent entityEvent = new EntityUiEvent(this, FrameworkUserActions.UPDATE, "UnitFacilityVisit",
																		new Serializable[]{inPrimaryKey});
					// Other views listening for UnitFacilityVisit updates refresh from this event.
					ulcRequestContext.getUiEventManager().publishEvent(entityEvent);
				}
			}

			@Override
			protected MetafieldId extractFailedField(BizResponse inResponse) {
				MetafieldId field = super.extractFailedField(inResponse);

				// Without a failed field from the response, report the unit digits field as the one that failed.
				if (field == null) {
					field = InventoryBizMetafield.UNIT_DIGITS;
				}
				return field;
			}

			protected ULCButton getInspectButton() {
				return _inspectButton;
			}

			protected ULCHtmlPane getMsgPane() {
				return _htmlPane;
			}
		}

		// --------------------------------------------------------------------------

		/**
		 * Factory to produce form views with a message pane that holds an inspect button and an html pane.
		 */
		protected class UnitDigitsFormViewFactory extends DefaultMetafieldFormViewFactory {
			public UnitDigitsFormViewFactory(final Form inForm, final FormAction inFormAction) {
				super(inForm, inFormAction);
			}

			/**
			 * Initialize view and create the inspect button, which opens the unit inspector for the found unit.
			 */
			@Override
			protected void configureView(final IMetafieldFormView inView) {
				super.configureView(inView);

				_inspectButton = createButton();

				_inspectButton.addActionListener(new AbstractCarinaActionListener() {
					protected void safeActionPerformed(ActionEvent inEvent) {
						// Reads _ufvKey at click time, so it opens the unit from the most recent
						// response.
						UnitInspectorViewController controller = new UnitInspectorViewController("UnitFacilityVisit", _ufvKey);
						controller.showViewInNewDialog();
					}
				});
			}

			protected final ULCContainer createMessagePane() {

				// The filler spans both columns and fixes the pane width at WIDTH. The button and
				// html pane share the row below it.
				ULCBoxPane msgPane = new ULCBoxPane(2, 1);
				msgPane.add(2, ULCBoxPane.BOX_LEFT_TOP, new ULCFiller(WIDTH, 10));
				msgPane.add(ULCBoxPane.BOX_LEFT_TOP, _inspectButton);

				_htmlPane = new ULCHtmlPane();
				_htmlPane.setPreferredSize(new Dimension(WIDTH, 60));
				_htmlPane.setOpaque(false);
				msgPane.add(ULCBoxPane.BOX_EXPAND_TOP, _htmlPane);


				ULCBorderLayoutPane panel = new ULCBorderLayoutPane();
				panel.add(msgPane, ULCBorderLayoutPane.NORTH);

				return panel;
			}

			private ULCButton createButton() {
				ULCCarinaButton button = new ULCCarinaButton();
				button.setName("inspect");
				button.setOpaque(false);

				button.setIcon(FrameworkIcons.INSPECT_16x16_NORMAL.getIcon());
				ViewHelper.setHTMLToolTipText(button, InventoryPropertyKeys.UNIT_INSPECTOR_BUTTON_TIP);

				// Stays disabled until a response returns a UFV key.
				button.setEnabled(false);
				button.setMargin(new Insets(2, 2, 2, 2));

				return button;
			}

		}
	}

	public void setPreSelectedUnit (String inSelectedEntityName, Serializable inSelectedPrimaryKey) {

		_selectedEntityName = inSelectedEntityName;
		_selectedPrimaryKey = inSelectedPrimaryKey;

		// Any entity name other than these two leaves the previous unit id in place.
		if(_selectedPrimaryKey == null) {
			// clear out previously set value
			_selectedUnitId = null;
		}
		else if ("UnitFacilityVisit".equals(_selectedEntityName)) {
			// For a facility visit, the unit id is read through the visit's unit.
			_selectedUnitId = (String) ViewHelper.getEntityFieldValue(_selectedEntityName, _selectedPrimaryKey, UnitField.UFV_UNIT_ID);
		}
		else if("Unit".equals(_selectedEntityName)) {
			// For a unit, the full equipment id is shown.
			_selectedUnitId = (String) ViewHelper.getEntityFieldValue(_selectedEntityName, _selectedPrimaryKey, UnitField.UE_EQ_ID_FULL);
		}
	}

	public String getSelectedEntityName() {
		return _selectedEntityName;
	}

	public Serializable getSelectedPrimaryKey() {
		return _selectedPrimaryKey;
	}

	public String getSelectedUnitId() {
		return _selectedUnitId;
	}

	public void setSelectedUnitId(String inSelectedUnitId) {
		_selectedUnitId = inSelectedUnitId;
	}


	private ULCHtmlPane _htmlPane;
	private Serializable _ufvKey;
	private ULCButton _inspectButton;
	private String _postingLogicApiName;
	private String _formId;
	private String _selectedEntityName;
	private Serializable _selectedPrimaryKey;
	private String _selectedUnitId;

}
