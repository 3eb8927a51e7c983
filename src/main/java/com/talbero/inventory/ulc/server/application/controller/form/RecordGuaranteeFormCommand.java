package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

/**
 * Record guarantee form whose guarantee type is always submitted as OAC.
 */
public class RecordGuaranteeFormCommand extends AbstractRecordGuaranteeFormCommand {

	/**
	 * Created an instance with given parameter
	 *
	 * @param inFormId - UID for the Update metafiled form
	 * @param inPostingLogicApiName - Api that is used to submit the update
	 */
	public RecordGuaranteeFormCommand(String inFormId, String inPostingLogicApiName) {
		super(inFormId, inPostingLogicApiName);
	}

	/**
	 * Created an instance with given parameter
	 *
	 * @param inFormId - UID for the Update metafiled form
	 * @param inPostingLogicApiName - Api that is used to submit the update
	 * @param inIsModal - is Modal or not. This flag will determine the type of wizard that popup
	 */
	public RecordGuaranteeFormCommand(String inFormId, String inPostingLogicApiName, boolean inIsModal) {
		super(inFormId, inPostingLogicApiName, inIsModal);
	}

	/**
	 * Subclasses provide implementation on which part of the form is editable and must be available in field changes.
	 *
	 * @param inFormView
	 * @param inOutFieldChanges
	 */
	protected void updateMandatoryFieldChanges(IMetafieldFormView inFormView, FieldChanges inOutFieldChanges) {
		// Adds the unit id and guarantee type to the changes, so they are submitted even if the
		// user never edited them.
		setMandatoryFieldChanges(inFormView.getForm(), inOutFieldChanges);
	}

	/**
	 * Provides the layout of the record guarantee form.
	 *
	 * @return An instance of layout strategy that will be used to layout the form.
	 */
	@Override
	public ILayoutStrategy getLayoutStrategy() {
		return new RecordGuranteeFormLayoutStrategy();
	}

	/**
	 * The unit id is copied only when the form has that widget. The guarantee type is always set
	 * to OAC and replaces any value already in the changes.
	 */
	private void setMandatoryFieldChanges(IMetafieldForm inForm, FieldChanges inOutFieldChanges) {
		IFormWidget unitIdWidget = inForm.getFormWidget(UnitField.UFV_UNIT_ID);
		if (unitIdWidget != null) {
			inOutFieldChanges.setFieldChange(UnitField.UFV_UNIT_ID, unitIdWidget.getValue());
		}
		inOutFieldChanges.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_TYPE, GuaranteeTypeEnum.OAC);
	}

	/**
	 * Lays out the guarantee fields under the extract event title, in the order given: event type,
	 * customer, start and end day, quantity, amount, notes, customer reference.
	 */
	protected static class RecordGuranteeFormLayoutStrategy extends NullSafeLayoutStrategy {
		@SuppressWarnings({"unchecked"})
		protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
			MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
			panel.setTitle(InventoryPropertyKeys.SELECT_EXTRACT_EVENT_TITLE);
			panel.addFieldAndLabel(InventoryBizMetafield.EXTRACT_EVENT_TYPE);
			panel.addFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER);
			panel.addFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
			panel.addFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
			panel.addFieldAndLabel(ArgoExtractField.GNTE_QUANTITY);
			panel.addFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
			panel.addFieldAndLabel(ArgoExtractField.GNTE_NOTES);
			panel.addFieldAndLabel(ArgoExtractField.GNTE_CUSTOMER_REFERENCE_ID);
			return panel.getComponent();
		}
	}

}
