/*
 * Builds the layout for a guarantee update form: a top panel of guarantee details and a bottom tab
 * of external contact details, both filled from the same map of ordered form widgets. The
 * guarantee type passed to the constructor is kept in one field. That field decides both the title
 * text and which of the two field sets fills the top panel. Each panel receives its fields in the
 * order of its add calls, with left and right calls naming the column. A null type is treated like
 * any type other than WAIVER.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.ILayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.util.internationalization.PropertyKeyImpl;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class GuaranteeUpdateFormLayoutStrategy extends NullSafeLayoutStrategy {
	/**
	 * Set once by the constructor and only read afterwards; both the details layout and the
	 * details title branch on it.
	 */
	private GuaranteeTypeEnum _gnteType;

	/**
	 * The type may be null; the WAIVER checks then fail, so the full guarantee layout and the
	 * "Guarantee" title are used.
	 */
	public GuaranteeUpdateFormLayoutStrategy(GuaranteeTypeEnum inGnteType) {
		this._gnteType = inGnteType;
	}

	/**
	 * Builds the top panel first and the bottom panel second from the same widget map, then
	 * returns the combined panel's component.
	 */
	protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
		TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
		panel.setTopPanel(createGuaranteeDetailsPanel(inOrderedFormWidgets));
		panel.setBottomPanel(createExternalDetailsPanel(inOrderedFormWidgets));
		return panel.getComponent();
	}

	/**
	 * Sets the translated title before adding fields, then picks one of two field sets by
	 * guarantee type.
	 */
	private ILayoutPanel createGuaranteeDetailsPanel(Map inOrderedFormWidgets) {
		TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);
		PropertyKeyImpl titleKey = new PropertyKeyImpl(composeGnteDetailsTitle());
		panel.setTitle(titleKey);
		// Calling equals on the enum constant, not on the field, means a null type does not throw
		// and falls through to layoutGnte.
		if (GuaranteeTypeEnum.WAIVER.equals(this._gnteType)) {
			layoutWaiver(panel);
		} else {
			layoutGnte(panel);
		}
		return panel;
	}

	/**
	 * Waiver layout: most fields go in the left column, with only five right-hand entries (value
	 * type, amount, waiver expiration, voided date, email sent date). Payment, invoice and
	 * authorization fields are left out. Notes span both columns at the end.
	 */
	private void layoutWaiver(TwoColumnMultipleFieldLayoutPanel inPanel) {
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_ID);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY);
		inPanel.addLeftFieldAndLabel(ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_APPLIED_TO_CLASS);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_N4_USER_ID);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_TYPE);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_QUANTITY);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_WAIVER_EXPIRATION_DATE);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_CUSTOMER_REFERENCE_ID);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_VOIDED_EMAIL_SENT_DATE);
		inPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_NOTES);
	}

	/**
	 * Guarantee layout: calls alternate left and right, so each left field is followed by its
	 * right-hand partner, ending with notes across both columns.
	 */
	private void layoutGnte(TwoColumnMultipleFieldLayoutPanel inPanel) {
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_ID);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_AUTHORIZATION_NBR);
		inPanel.addLeftFieldAndLabel(ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_TRANSACTION_REFERENCE);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_APPLIED_TO_CLASS);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_AUTHORIZATION_EXPIRATION);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_INVOICE_STATUS);
		// Uses a compound metafield id made of the related guarantee and the guarantee id, so this
		// entry shows the id of the related guarantee rather than this guarantee's own id.
		inPanel
				.addLeftFieldAndLabel(MetafieldIdFactory.getCompoundMetafieldId(ArgoExtractField.GNTE_RELATED_GUARANTEE, ArgoExtractField.GNTE_GUARANTEE_ID));
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_INV_DRAFT_NBR);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_N4_USER_ID);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_PAYMENT_TYPE);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_TYPE);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_PAYMENT_NBR);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_QUANTITY);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_PAYMENT_DATE);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_CHECK_ROUTING_NBR);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_BANK_NAME);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE);
		inPanel.addLeftFieldAndLabel(ArgoExtractField.GNTE_CUSTOMER_REFERENCE_ID);
		inPanel.addRightFieldAndLabel(ArgoExtractField.GNTE_VOIDED_EMAIL_SENT_DATE);
		inPanel.addSpanBothColumnsFieldAndLabel(ArgoExtractField.GNTE_NOTES);
	}

	/**
	 * The returned string is the resolved title, which createGuaranteeDetailsPanel wraps in a
	 * PropertyKeyImpl.
	 */
	@Nullable
	private String composeGnteDetailsTitle() {
		// The literal "Waiver" or "Guarantee" is passed as the single argument to the translated
		// title pattern; the word itself is not translated here.
		String type = GuaranteeTypeEnum.WAIVER.equals(this._gnteType) ? "Waiver" : "Guarantee";
		return ViewHelper.getTranslation(InventoryPropertyKeys.GUARANTEE_DETAILS_TITLE, new Object[]{type});
	}

	/**
	 * The same fields are used for every guarantee type: twelve external contact fields
	 * alternating left and right in one two-column panel, placed inside a tab layout.
	 */
	private ILayoutPanel createExternalDetailsPanel(Map inOrderedFormWidgets) {
		TabLayoutPanel tabPanel = new TabLayoutPanel();
		TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);
		panel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_USER_ID);
		panel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_STATE);
		panel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_CONTACT_NAME);
		panel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_MAIL_CODE);
		panel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_ADDRESS1);
		panel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_COUNTRY);
		panel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_ADDRESS2);
		panel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_TELEPHONE);
		panel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_ADDRESS3);
		panel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_FAX);
		panel.addLeftFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_CITY);
		panel.addRightFieldAndLabel(ArgoExtractField.GNTE_EXTERNAL_EMAIL_ADDRESS);
		// The panel's own title comes from a property key, which is why the tab below is given no
		// title key.
		panel.setTitle(InventoryPropertyKeys.GUARANTEE_EXTERNAL_DETAILS_TITLE);
		// The tab is created with a null title key and holds the panel as its only tab.
		tabPanel.addTab(new TabPanel(null, panel));
		return tabPanel;
	}
}
