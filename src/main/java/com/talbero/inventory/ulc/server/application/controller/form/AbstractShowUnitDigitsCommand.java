/*
 * Opens a create form in which a unit is identified, submits it to a posting logic API, and then
 * lets the user inspect the resulting unit facility visit. execute opens the form with nothing
 * preselected. openFormWithUnit first records a preselected entity and key and resolves its unit
 * id, which the submit command shows in the form's first widget, locked. The outer fields are
 * shared state: the preselection is read by the submit command and sent as request parameters, the
 * view factory creates the inspect button and message pane, and handleResponse stores the returned
 * visit key that the button later opens. Subclasses supply the concrete UnitDigitsCommand through
 * createFormCommand.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractDirectSubmitFormDataCommand;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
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
 * This is a generic base class responsible for showing the create form for a piece of metadata and calling posting logic for validate and
 * save.
 */
public abstract class AbstractShowUnitDigitsCommand implements ICommand {

	/**
	 * Width in pixels shared by the top filler and the message pane.
	 */
	public static final int WIDTH = 500;

	/**
	 * Created in createMessagePane and handed out by getMsgPane.
	 */
	private ULCHtmlPane _htmlPane;
	/**
	 * Created disabled by the view factory and enabled by handleResponse only when a visit key
	 * comes back.
	 */
	private ULCButton _inspectButton;
	private String _postingLogicApiName;
	/**
	 * Visit key from the last response; the inspect button's listener reads it at click time, so a
	 * click opens whichever key the last response stored.
	 */
	private Serializable _ufvKey;
	private String _formId;
	/**
	 * These three are set together by setPreSelectedUnit; a null key means no unit is preselected.
	 */
	private String _selectedEntityName;
	private Serializable _selectedPrimaryKey;
	private String _selectedUnitId;

	/**
	 * @param inFormId The ID of the form to show.
	 * @param inPostingLogicApiName The Posting Logic Plugin API name to invoke when the form Save button is pushed.
	 */
	protected AbstractShowUnitDigitsCommand(String inFormId, String inPostingLogicApiName) {
		_formId = inFormId;
		_postingLogicApiName = inPostingLogicApiName;
	}

	/**
	 * Execute the command.
	 */
	@Override
	public void execute() {
		// No keys are passed here, so any earlier preselection is cleared first.
		setPreSelectedUnit(null, null);
		// A new form command is created per call, so only the outer fields carry over from an
		// earlier form.
		UnitDigitsCommand command = createFormCommand(_formId, _postingLogicApiName);
		// An empty key array, and the preselection was just cleared, so the submit command leaves
		// the unit id widget editable.
		command.execute(null, new Serializable[] {});
	}

	/**
	 * @param inFormId The Form ID configured in the server
	 * @param inPostingLogicApiName The PostingLogicApiName used for validate/submit
	 * @return UnitDigitsCommand
	 */
	public abstract UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName);

	public void openFormWithUnit(String inEntityName, Serializable[] inPrimaryKeys) {
		// Only the first key is used for the preselection, but the whole array goes to the form
		// command; a null or empty array throws before the form opens.
		setPreSelectedUnit(inEntityName, inPrimaryKeys[0]);
		UnitDigitsCommand command = createFormCommand(_formId, _postingLogicApiName);
		command.execute(null, inPrimaryKeys);
	}

	protected class UnitDigitsCommand extends ShowCreateFormCommand {

		public UnitDigitsCommand(String inFormId, String inPostingLogicApiName) {
			super(inFormId, false);
			// Writes the outer command's field, so the name given here replaces the one passed to
			// the outer constructor for every later submit.
			_postingLogicApiName = inPostingLogicApiName;
		}

		@SuppressWarnings("serial")
		protected class AbstractDigitsSubmitFormDataCommand extends AbstractDirectSubmitFormDataCommand {
			/**
			 * @param inView
			 */
			public AbstractDigitsSubmitFormDataCommand(IMetafieldFormView inView) {
				super(_postingLogicApiName, inView, true);
				// The subclass hook runs before the unit id is filled in, so a value the hook puts
				// in the first widget is overwritten when a unit is preselected.
				initFormFields(inView);
				if (getSelectedPrimaryKey() != null) {
					// Example: openFormWithUnit("Unit", {k}) resolves the full equipment id of k,
					// which is written into the first widget and disabled so the user cannot
					// change it.
					IFormWidget unitIdWidget = getUnitIdWidget();
					unitIdWidget.setValue(getSelectedUnitId());
					unitIdWidget.getComponent().setEnabled(false);
				}
			}

			/**
			 * Not much to do by default.
			 *
			 * @param inView
			 */
			protected void initFormFields(IMetafieldFormView inView) {
				// Empty
			}

			/**
			 * The base command acceptance logic default handling.
			 *
			 * @see com.talbero.framework.ulc.server.application.controller.form.AbstractSubmitFormDataCommand#handleResponse(com.talbero.framework.portal.BizResponse)
			 */
			@Override
			protected void handleResponse(BizResponse inResponse) {
				QueryResult qr = inResponse.getQueryResult();
				// Reads the visit key from the first row of the result whether or not the request
				// failed, and the inspect button's enabled state follows it.
				_ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
				getInspectButton().setEnabled(_ufvKey != null);

				if (!inResponse.hasRequestFailed()) {
					updateModels(_ufvKey);
				} else {//we want to give the user another chance to enter the unit id
					if (getSelectedPrimaryKey() != null) {
						setPreSelectedUnit(null, null);
						IFormWidget unitIdWidget = getUnitIdWidget();
						unitIdWidget.getComponent().setEnabled(true);
					}
				}
			}

			private IFormWidget getUnitIdWidget() {
				// Assumes the unit id is the first widget; the widget order of the form decides
				// which field is filled and locked.
				IFormWidget[] formWidgets = getView().getForm().getFormWidgets();
				IFormWidget unitIdWidget = formWidgets[0];
				return unitIdWidget;
			}

			/* (non-Javadoc)
			 * @see com.talbero.framework.ulc.server.application.controller.form.AbstractSubmitFormDataCommand#augmentRequest(com.talbero.framework.portal.BizRequest)
			 */
			@Override
			protected void augmentRequest(BizRequest inBizRequest) {
				// Both values come from the outer preselection; when the form was opened by
				// execute they are null.
				inBizRequest.setParameter("ENTITY_NAME", _selectedEntityName);
				inBizRequest.setParameter("PRIMARY_KEY", _selectedPrimaryKey);
			}

			/**
			 * Update all models that involve the user created data.
			 *
			 * @param inPrimaryKey
			 */
			protected void updateModels(Serializable inPrimaryKey) {
				if (inPrimaryKey != null) {
					// Publishes an UPDATE event for the visit so views listening for
					// UnitFacilityVisit changes can refresh; a null key publishes nothing.
					UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
					EntityUiEvent entityEvent =
							new EntityUiEvent(this, FrameworkUserActions.UPDATE, "UnitFacilityVisit", new Serializable[]{
									inPrimaryKey
							});
					ulcRequestContext.getUiEventManager().publishEvent(entityEvent);
				}
			}

			@Override
			protected MetafieldId extractFailedField(BizResponse inResponse) {
				MetafieldId field = super.extractFailedField(inResponse);
				// When the response names no failed field, the error is attached to the unit
				// digits field instead.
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

		@Override
		protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
			return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView);
		}

		/**
		 * Form view factory that adds the inspect button and the message pane to the form.
		 */
		@SuppressWarnings("serial")
		protected class UnitDigitsFormViewFactory extends DefaultMetafieldFormViewFactory {
			public UnitDigitsFormViewFactory(Form inForm, FormAction inFormAction) {
				super(inForm, inFormAction);
			}

			@Override
			protected void configureView(IMetafieldFormView inView) {
				super.configureView(inView);
				// Stored in the outer field so handleResponse and the message pane use the same
				// button instance.
				_inspectButton = createButton();
				_inspectButton.addActionListener(new AbstractCarinaActionListener() {
					@Override
					protected void safeActionPerformed(ActionEvent inEvent) {
						// A new inspector dialog opens per click, using the visit key current at
						// that moment.
						UnitInspectorViewController controller = new UnitInspectorViewController("UnitFacilityVisit", _ufvKey);
						controller.showViewInNewDialog();
					}
				});
			}

			/* (non-Javadoc)
			 * @see com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory#createMessagePane()
			 */
			@Override
			protected final ULCContainer createMessagePane() {
				// Two column box: a filler spanning both columns spaces the top, then the inspect
				// button sits to the left of the html pane.
				ULCBoxPane msgPane = new ULCBoxPane(2, 1);
				msgPane.add(2, ULCBoxPane.BOX_LEFT_TOP, new ULCFiller(WIDTH, 10));
				msgPane.add(ULCBoxPane.BOX_LEFT_TOP, _inspectButton);

				_htmlPane = new ULCHtmlPane();
				_htmlPane.setName("error");
				_htmlPane.setPreferredSize(new Dimension(WIDTH, 60));
				_htmlPane.setOpaque(false);

				msgPane.add(ULCBoxPane.BOX_EXPAND_TOP, _htmlPane);
				// Placed at NORTH of a border layout so the message area stays at the top of the
				// panel.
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
				// Starts disabled because no visit key exists until a response arrives.
				button.setEnabled(false);
				button.setMargin(new Insets(2, 2, 2, 2));
				return button;
			}

		}

		@Override
		protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
			return new UnitDigitsFormViewFactory(inForm, inFormAction);
		}
	}

	public void setPreSelectedUnit(String inSelectedEntityName, Serializable inSelectedPrimaryKey) {
		_selectedEntityName = inSelectedEntityName;
		_selectedPrimaryKey = inSelectedPrimaryKey;
		// Example: a "Unit" key resolves UE_EQ_ID_FULL and a "UnitFacilityVisit" key resolves
		// UFV_UNIT_ID; with any other entity name and a non-null key the previous unit id is left
		// unchanged.
		if (_selectedPrimaryKey == null) {
			_selectedUnitId = null;
		} else if ("UnitFacilityVisit".equals(_selectedEntityName)) {
			_selectedUnitId = (String) ViewHelper.getEntityFieldValue(_selectedEntityName, _selectedPrimaryKey, UnitField.UFV_UNIT_ID);
		} else if ("Unit".equals(_selectedEntityName)) {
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
		// Lets callers override the resolved id; the next setPreSelectedUnit call replaces it,
		// except for other entity names as above.
		_selectedUnitId = inSelectedUnitId;
	}
}
