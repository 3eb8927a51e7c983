/*
 * Builds the table controller for line operator records, whose create and update forms are both
 * produced by one custom form view factory. That factory puts entity-mapping widgets on the
 * storage rule and power rule fields and gives them unit visit fields plus a check that rejects
 * negative free days. It also makes the state list follow the chosen country. It then sets which
 * rule tabs the layout shows or enables, from the current user's privileges and the form action.
 * The update form additionally pushes the stored state value back into the state widget once its
 * view is configured.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController;
import com.talbero.argo.ulc.server.application.view.component.EntityMappingFormWidget;
import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.view.form.LineOperatorFormLayoutStrategy;
import com.talbero.reference.ReferenceField;
import com.talbero.reference.api.ReferenceQueryUtils;

import java.util.Set;

public class LineOperatorTableViewController extends ReferenceVariformTableViewController {
	/**
	 * Category handed to the metafield dictionary when getCustomedFlexFields collects the enabled
	 * custom unit fields for the storage rule widget.
	 */
	private static final String UNIT_CATEGORY = "unit";

	public LineOperatorTableViewController(String inTableVariformId, String inFormVariformId) {
		super(inTableVariformId, inFormVariformId);
	}

	@Override
	protected String getPopupMenuGroupCategory() {
		return "Argo";
	}

	@Override
	protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
		// Create and update both build their views through LineOpMetafieldFormViewFactory, so both
		// forms get the same widgets, listeners and tab settings; only the update command adds the
		// state step below.
		return new ShowCreateFormCommand(inFormId) {
			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new LineOpMetafieldFormViewFactory(inForm, inFormAction);
			}
		};
	}

	@Override
	protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
		return new ShowUpdateFormCommand(inFormId) {

			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new LineOpMetafieldFormViewFactory(inForm, inFormAction);
			}

			@Override
			protected void configureView(IMetafieldFormView inFormView) {
				// After the base configuration has run, the state held in the form values is set
				// on the state widget again; a form without a state widget skips this step.
				super.configureView(inFormView);
				ValueHolder values = inFormView.getForm().getValues();
				final Object val = values.getFieldValue(ArgoCompoundField.BZU_CT_STATE);
				IFormWidget stateWidget = inFormView.getForm().getFormWidget(ArgoCompoundField.BZU_CT_STATE);
				if (stateWidget != null) {
					stateWidget.setValue(val);
				}
			}
		};
	}

	/**
	 * Inner (non-static) class, so its configureView can call the enclosing controller's
	 * getCustomedFlexFields and createFreeDaysListener.
	 */
	private class LineOpMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
		LineOpMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
			super(inForm, inFormAction);
		}

		@Override
		protected IMetafieldFormView createView() {
			IMetafieldFormView view = super.createView();
			// Adds a widget factory to the form that returns an EntityMappingFormWidget for the
			// storage rule DTO and power rule DTO fields, and null for every other field.
			view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
				@Override
				public IFormWidget createFormWidget(final FieldUsage inFieldUsage) {
					MetafieldId metafieldId = inFieldUsage.getMetafieldId();
					if (InventoryBizMetafield.LINE_STORAGE_RULE_DTO.equals(metafieldId)) {
						return new EntityMappingFormWidget(inFieldUsage);
					} else if (InventoryBizMetafield.LINE_POWER_RULE_DTO.equals(metafieldId)) {
						return new EntityMappingFormWidget(inFieldUsage);
					}
					return null;
				}
			});
			return view;
		}

		@Override
		protected ILayoutStrategy createLayout() {
			// configureView casts the form layout to this type, so returning any other layout
			// there would throw ClassCastException.
			return new LineOperatorFormLayoutStrategy();
		}

		@Override
		protected void configureView(IMetafieldFormView inView) {
			super.configureView(inView);
			final IMetafieldForm form = inView.getForm();

			// Second list given to the storage rule widget: the storage rule table key and the
			// free days for the rule.
			MetafieldIdList valueFields = new MetafieldIdList();
			valueFields.add(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY);
			valueFields.add(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);

			// Unit visit fields given to both rule widgets as their first list; the storage widget
			// also receives the enabled custom unit fields.
			MetafieldIdList fields = new MetafieldIdList();
			fields.add(UnitField.UFV_FACILITY);
			fields.add(UnitField.UFV_FACILITY_TERMINAL);
			fields.add(UnitField.UFV_CATEGORY);
			fields.add(UnitField.UFV_FREIGHT_KIND);
			fields.add(UnitField.UFV_REQUIRES_POWER);
			fields.add(UnitField.UFV_POD_ID);
			fields.add(UnitField.UFV_ARRIVE_POS_LOC_TYPE);
			fields.add(UnitField.UFV_DEST);
			fields.add(UnitField.UFV_SHIPPER_BZU);
			fields.add(UnitField.UFV_CONSIGNEE_BZU);
			fields.add(InventoryBizMetafield.UFV_GOODS_SHIPPER_ID);
			fields.add(InventoryBizMetafield.UFV_GOODS_CONSIGNEE_ID);
			fields.add(UnitField.UFV_POL);
			fields.add(UnitField.UFV_ORIGIN);
			fields.add(UnitField.UFV_DRAY_STATUS);
			fields.add(InventoryBizMetafield.UFV_IS_POWER_CONNECTED);
			fields.add(UnitField.UFV_CMDTY);
			fields.add(UnitField.UFV_ACTUAL_IB_CARRIER_MODE);
			fields.add(UnitField.UFV_DECLARED_IB_MODE);
			fields.add(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
			fields.add(UnitField.UFV_ACTUAL_OB_CARRIER_MODE);
			fields.add(UnitField.UFV_TIME_IN);
			fields.add(UnitField.UFV_IB_DISCH_COMPLETE);
			fields.add(InventoryBizMetafield.UFV_IB_CV_DISCHARGE_COMPLETE_TIME_OF_DAY);
			fields.add(UnitField.UFV_UFV_ACTUAL_IB_OPERATOR);
			fields.add(UnitField.UFV_UFV_ACTUAL_OB_OPERATOR);
			fields.add(UnitField.UFV_IB_FIRST_FREE_DAY);
			fields.add(UnitField.UFV_PAID_THRU_DAY);
			fields.add(UnitField.UFV_POWER_PAID_THRU_DAY);
			fields.add(InventoryBizMetafield.UFV_DWELL_DAYS);

			IFormWidget formWidget = form.getFormWidget(InventoryBizMetafield.LINE_STORAGE_RULE_DTO);
			// The instanceof test also fails on null, so a form without this field, or one where
			// it was built as another widget type, gets no mapping set and no free-days listener.
			if (formWidget instanceof EntityMappingFormWidget) {
				// need to add custom flex into MetafieldDictionary here as well
				MetafieldIdList flexFields = getCustomedFlexFields();
				// A new list is built rather than adding to fields, so the power widget below
				// still receives the base list without the custom fields.
				MetafieldIdList fieldsWithFlex = new MetafieldIdList();
				fieldsWithFlex.addAll(fields);
				fieldsWithFlex.addAll(flexFields);
				EntityMappingFormWidget widget = (EntityMappingFormWidget) formWidget;
				widget.setMetafields(fieldsWithFlex, true, valueFields, InventoryPropertyKeys.FREE_DAY_RULE);
				createFreeDaysListener(widget);
			}

			formWidget = form.getFormWidget(InventoryBizMetafield.LINE_POWER_RULE_DTO);
			// The same valueFields object is edited in place: both storage entries are removed and
			// the power table key and free days are added, so the power widget gets the power key
			// plus free days.
			valueFields.remove(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY);
			valueFields.remove(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);
			valueFields.add(InventoryBizMetafield.POWER_RULE_TABLE_KEY);
			valueFields.add(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);
			if (formWidget instanceof EntityMappingFormWidget) {
				EntityMappingFormWidget widget = (EntityMappingFormWidget) formWidget;
				widget.setMetafields(fields, true, valueFields, InventoryPropertyKeys.FREE_DAY_RULE);
				createFreeDaysListener(widget);
			}

			// On each country change, the state widget's value list is rebuilt from a query of
			// states for the selected country, reading state code and name and shown in the
			// LABEL1_PAREN_LABEL2 style.
			final IFormWidget countryFormWidget = form.getFormWidget(ArgoCompoundField.BZU_CT_COUNTRY);
			if (countryFormWidget != null) {
				countryFormWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
					@Override
					protected void safeValueChanged(FormValueEvent inEvent) {
						IFormWidget stateWidget = form.getFormWidget(ArgoCompoundField.BZU_CT_STATE);
						if (stateWidget != null) {
							// The visitor overrides only the AbstractLovFormWidget case, so the
							// list is replaced only when the state widget is that kind of widget.
							stateWidget.accept(new AbstractFormWidgetVisitor() {
								@Override
								public void visit(AbstractLovFormWidget inFormWidget) {
									// The country is read from the widget when the event fires,
									// not when the listener is added, and must be a String or the
									// cast fails.
									String country = (String) countryFormWidget.getValue();

									DomainQuery domainQuery = ReferenceQueryUtils.statesForCountry(country, new MetafieldId[]{
											ReferenceField.STATE_CODE,
											ReferenceField.STATE_NAME});
									IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(domainQuery);

									lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
									inFormWidget.setLovKey(lovKey);
								}
							});
						}
					}
				});
			}
			// Tab settings are applied last, after all widgets and listeners are set up; the cast
			// relies on createLayout above.
			LineOperatorFormLayoutStrategy layout = (LineOperatorFormLayoutStrategy) inView.getForm().getLayout();
			secureLineTabs(layout);
		}

		/**
		 * Each tab flag is set true exactly when the matching privilege is allowed for the current
		 * user's context and false otherwise. Create sets view and edit flags for the booking,
		 * storage and power rule tabs. Update sets those and also the visibility flags for the
		 * agents, port restriction, trucking company and gate restriction tabs. Any other form
		 * action sets no flag and leaves the layout as built.
		 */
		private void secureLineTabs(LineOperatorFormLayoutStrategy inLayout) {
			UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();

			if (FormAction.CREATE.equals(getFormAction())) {
				if (ArgoPrivs.LINE_BOOKING_RULES_VIEW.isAllowed(uc)) {
					inLayout.setIsAllowedBookingRulesTab(true);
				} else {
					inLayout.setIsAllowedBookingRulesTab(false);
				}
				if (ArgoPrivs.LINE_BOOKING_RULES_EDIT.isAllowed(uc)) {
					inLayout.setIsEnabledBookingRulesTab(true);
				} else {
					inLayout.setIsEnabledBookingRulesTab(false);
				}
				if (ArgoPrivs.LINE_STORAGE_RULES_VIEW.isAllowed(uc)) {
					inLayout.setIsAllowedStorageRulesTab(true);
				} else {
					inLayout.setIsAllowedStorageRulesTab(false);
				}
				if (ArgoPrivs.LINE_STORAGE_RULES_EDIT.isAllowed(uc)) {
					inLayout.setIsEnabledStorageRulesTab(true);
				} else {
					inLayout.setIsEnabledStorageRulesTab(false);
				}
				if (ArgoPrivs.LINE_POWER_RULES_VIEW.isAllowed(uc)) {
					inLayout.setIsAllowedPowerRulesTab(true);
				} else {
					inLayout.setIsAllowedPowerRulesTab(false);
				}
				if (ArgoPrivs.LINE_POWER_RULES_EDIT.isAllowed(uc)) {
					inLayout.setIsEnabledPowerRulesTab(true);
				} else {
					inLayout.setIsEnabledPowerRulesTab(false);
				}
			} else if (FormAction.UPDATE.equals(getFormAction())) {
				if (ArgoPrivs.LINE_BOOKING_RULES_VIEW.isAllowed(uc)) {
					inLayout.setIsAllowedBookingRulesTab(true);
				} else {
					inLayout.setIsAllowedBookingRulesTab(false);
				}
				if (ArgoPrivs.LINE_BOOKING_RULES_EDIT.isAllowed(uc)) {
					inLayout.setIsEnabledBookingRulesTab(true);
				} else {
					inLayout.setIsEnabledBookingRulesTab(false);
				}
				if (ArgoPrivs.LINE_STORAGE_RULES_VIEW.isAllowed(uc)) {
					inLayout.setIsAllowedStorageRulesTab(true);
				} else {
					inLayout.setIsAllowedStorageRulesTab(false);
				}
				if (ArgoPrivs.LINE_STORAGE_RULES_EDIT.isAllowed(uc)) {
					inLayout.setIsEnabledStorageRulesTab(true);
				} else {
					inLayout.setIsEnabledStorageRulesTab(false);
				}
				if (ArgoPrivs.LINE_POWER_RULES_VIEW.isAllowed(uc)) {
					inLayout.setIsAllowedPowerRulesTab(true);
				} else {
					inLayout.setIsAllowedPowerRulesTab(false);
				}
				if (ArgoPrivs.LINE_POWER_RULES_EDIT.isAllowed(uc)) {
					inLayout.setIsEnabledPowerRulesTab(true);
				} else {
					inLayout.setIsEnabledPowerRulesTab(false);
				}
				if (ArgoPrivs.LINE_AGENTS_VIEW.isAllowed(uc)) {
					inLayout.setIsAllowedAgentsTab(true);
				} else {
					inLayout.setIsAllowedAgentsTab(false);
				}
				if (ArgoPrivs.LINE_PORT_RESTRICTIONS_VIEW.isAllowed(uc)) {
					inLayout.setIsAllowedPodRule(true);
				} else {
					inLayout.setIsAllowedPodRule(false);
				}
				if (ArgoPrivs.LINE_TRUCKING_COS_VIEW.isAllowed(uc)) {
					inLayout.setIsAllowedTruckingCompanyTab(true);
				} else {
					inLayout.setIsAllowedTruckingCompanyTab(false);
				}
				if (ArgoPrivs.LINE_GATE_RESTRICTION_VIEW.isAllowed(uc)) {
					inLayout.setIsAllowedGateRestrictionsTab(true);
				} else {
					inLayout.setIsAllowedGateRestrictionsTab(false);
				}
			}
		}
	}

	/**
	 * Returns the metafield ids of the enabled custom fields in the unit category, leaving out
	 * those whose importance is NOT_USED; the list is empty when there are none.
	 */
	private MetafieldIdList getCustomedFlexFields() {
		MetafieldIdList mfList = new MetafieldIdList();
		UlcRequestContext rc = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext();
		Set<Metafield> customFieldSet = rc.getIMetafieldDictionary().getEnabledCustomedMetafields(UNIT_CATEGORY);
		for (Metafield mf : customFieldSet) {
			if (!mf.getImportance().equals(FieldImportanceEnum.NOT_USED)) {
				mfList.add(mf.getMetafieldId());
			}
		}
		return mfList;
	}

	/**
	 * Finds the free-days widget inside the mapping widget's metafield dialog and checks every
	 * value change. A value of -2 gives longValue -2, so the widget is cleared and a BizFailure
	 * naming the field is thrown. Null and 0 pass. A fractional -0.5, if the widget yields one,
	 * truncates to 0 and also passes.
	 */
	private void createFreeDaysListener(EntityMappingFormWidget inWidget) {
		final IFormWidget freeDaysWidget = inWidget.getEntityMappingViewController().getMetafieldDialog().getFormWidget(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);
		freeDaysWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
			@Override
			protected void safeValueChanged(FormValueEvent inEvent) {
				Number freeDays = (Number) freeDaysWidget.getValue();
				if (freeDays != null && freeDays.longValue() < 0) {
					// The field is cleared before the failure is thrown, so the rejected number
					// does not stay in the widget.
					freeDaysWidget.setValue(null, true);
					throw BizFailure.create(InventoryPropertyKeys.UFV_NEGATIVE_FREE_DAYS, null, freeDaysWidget.getMetafieldId());
				}
			}
		});
	}
}
