/*
 * Shows a unit's charges for a unit facility visit and starts payment from the result.
 * fetchCurrentValues takes the visit key, looks up the visit's unit and loads that unit's fields,
 * then sets defaults for paid-thru day, line operator and, by configuration, contract customer.
 * getFieldChanges fills every field the user left alone with those fetched values and adds the
 * visit key and the query action. The Query Charges button submits with the action set to INQUIRE,
 * while other submits send DRAFT. After a successful update, the listener passes the returned
 * invoice items to a pay or a prepay-guarantee command, chosen by the user's permissions. _ufvGkey
 * and _currentValues are filled by fetchCurrentValues and read by getFieldChanges and the
 * listener, so a fetch must come before any submit.
 */
package com.talbero.inventory.presentation.form;

import com.talbero.argo.presentation.controller.ArgoDefaultFormController;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.controller.form.PayInvoiceCommand;
import com.talbero.inventory.ulc.server.application.controller.form.PrepayGuaranteeCommand;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@Deprecated
public class QueryUnitChargesLegacyFormControllerLegacy extends ArgoDefaultFormController  {
  public static final String BEAN_ID = "queryUnitChargesLegacyFormController";

  private Long _ufvGkey;
  private ValueObject _currentValues;
  private static final String INVOICE_ACTION_DRAFT = "DRAFT";
  private static final String INVOICE_ACTION_INQUIRE = "INQUIRE";

  @Override
  protected void configure() {
    // The Execute button is looked up only after the base configuration has run; if the form has
    // no Execute button, the relabeling is skipped.
    super.configure();
    // Set the Execute button to Pay Guarantee instead of Pay
    CarinaButton payGuaranteeButton = getButton(FrameworkUserActions.EXECUTE);
    if (payGuaranteeButton != null) {
      payGuaranteeButton.setLabelPropertyKey(InventoryPropertyKeys.BILLING_PAY_GUARANTEE);
      payGuaranteeButton.setIconId(FrameworkIcons.CREATE_16x16_NORMAL);
    }

    // Create our special Query Charges button
    // The inquire button
    CarinaButton queryChargesButton = PresentationViewHelper.createButton(InventoryPropertyKeys.BILLING_QUERY_CHARGES,
                                                                          FrameworkIcons.OK_16x16_NORMAL);

    // Registers the Query Charges button under the QUERY action, placed with reference to the
    // existing EXECUTE button.
    getFormButtonView().addButton(FrameworkUserActions.QUERY, queryChargesButton, FrameworkUserActions.EXECUTE);
    queryChargesButton.addListener(new AbstractCarinaEventListener() {

      @Override
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        // Set before submitting because getFieldChanges reads this field when it builds the
        // request, and set back to DRAFT after it, so later submits send DRAFT.
        _invoiceQueryAction = INVOICE_ACTION_INQUIRE;
        ISubmitFormCommand submitFormCommand = getCreateUpdateDataCommand();
        // The form attributes are copied into a new map, so adding userAction=QUERY for this
        // submit leaves the map returned by getAttributes() unchanged.
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.putAll(getAttributes());
        attributes.put("userAction", FrameworkUserActions.QUERY);
        submitFormCommand.execute(attributes);
        _invoiceQueryAction = INVOICE_ACTION_DRAFT;
      }
    });
  }

  @Override
  public ValueHolder fetchCurrentValues(Serializable inPrimaryKey) {
    RequestContext requestContext = PresentationContextUtils.getRequestContext();
    UserContext userContext = FrameworkPresentationUtils.getUserContext();
    MetafieldIdList idList = new MetafieldIdList();
    idList.add(InventoryCompoundField.UFV_UNIT_GKEY);
    // Only the unit gkey is fetched from the UnitFacilityVisit here.
    ValueObject ufvValueObject = FrameworkPresentationUtils.getEntityFieldValues("UnitFacilityVisit", inPrimaryKey, idList, true);
    Long unitGkey = (Long) ufvValueObject.getFieldValue(InventoryCompoundField.UFV_UNIT_GKEY);

    // The visit key is kept because getFieldChanges and both payment commands send it, not the
    // unit key.
    setUfvGkey((Long) inPrimaryKey);
    String entityName = getEntityName();
    MetafieldIdList metafieldIdList = getMetafieldsToFetch();
    // The unit line operator id is fetched along with the form's own metafields.
    metafieldIdList.add(UnitField.UNIT_LINE_OPERATOR_ID);
    setCurrentValues(QueryUtils.retrieveValueObjectForEntity(requestContext, entityName, unitGkey, metafieldIdList));

    // Paid-thru day always starts as the current date, whatever the unit holds.
    getCurrentValues().setFieldValue(InventoryCompoundField.UNIT_PAID_THRU_DAY, new Date());
    // line operator field is set to the unit line operator by default, regardless of user pref
    getCurrentValues().setFieldValue(InventoryField.UNIT_LINE_OPERATOR, _currentValues.getFieldLong(InventoryCompoundField.UNIT_LINE_OP_GKEY));

    // This reads UNIT_LINE_OPERATOR, which was set just above, so these two defaults must stay in
    // this order. When the setting is UNIT_OPERATOR_ID for this user, the contract customer starts
    // as the line operator's gkey.
    if (InventoryConfig.BILLING_QUERY_UNIT_CHARGES_CONTRACT_CUSTOMER_DEFAULT_VALUE.isSetTo("UNIT_OPERATOR_ID", userContext)) {
      getCurrentValues().setFieldValue(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER, _currentValues.getFieldLong(InventoryField.UNIT_LINE_OPERATOR));
    }

    return getCurrentValues();
  }

  @Override
  public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
    FieldChanges fieldChanges = super.getFieldChanges(inValidate);

    // copy fetched values for fields not changed in the UI
    Map map = _currentValues.getMetafieldIdValueMapCopy();
    for (Object entryObj : map.entrySet()) {
      Map.Entry entry = (Map.Entry) entryObj;
      MetafieldId metafieldId = (MetafieldId) entry.getKey();
      if (!fieldChanges.hasFieldChange(metafieldId)) {
        fieldChanges.setFieldChange(metafieldId, entry.getValue());
      }
    }
    // The visit key and the query action are set last, so they overwrite any value of the same
    // field from the UI or the fetched values.
    fieldChanges.setFieldChange(InventoryField.UFV_GKEY, _ufvGkey);
    fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_QUERY_ACTION, _invoiceQueryAction);
    return fieldChanges;
  }

  @Override
  public ISubmitFormListener createSubmitFormListener() {
    return new QueryUnitChargesFormListener();
  }

  /**
   * Turns a successful query into a payment step: it reads the invoice items from the response's
   * Unit value object and runs one of two commands on the current visit.
   */
  private class QueryUnitChargesFormListener extends DefaultCreateAndUpdateListener {
    @Override
    public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
      // The default handling runs first; it still runs when the response has no Unit value object.
      super.updateSuccessful(inSource, inResponse);
      ValueObject valueObject = inResponse.getValueObject("Unit");
      // Without a Unit value object in the response there are no invoice items to pay.
      if (valueObject == null) {
        return;
      }
      // The invoice items list is passed unchanged to whichever payment command runs.
      List value = (List) valueObject.getFieldValue(InventoryBizMetafield.INVOICE_ITEMS);
      RequestContext requestContext = PresentationContextUtils.getRequestContext();

      IDecisionManager decisionManager = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");

      SecurableActionElement.valueOf(ArgoUserActions.INV_PAY_INVOICE, "INV122");
      ISecurableObject finalizeInvoiceObj = SecurableActionElement.valueOf(ArgoUserActions.INV_FINALIZE_INVOICE, "INV132");
      ISecurableObject prePayGuaranteeObj = SecurableActionElement.valueOf(ArgoUserActions.INV_PREPAY_GUARANTEE, "INV121");

      // Both permissions are checked against the current user's context through the role decision
      // manager.
      boolean isPrepayAllowed = decisionManager.isAllowed(requestContext.getUserContext(), prePayGuaranteeObj);
      boolean isFinalizeAllowed = decisionManager.isAllowed(requestContext.getUserContext(), finalizeInvoiceObj);

      // PayInvoiceCommand runs only when the user may neither prepay nor finalize. Otherwise
      // PrepayGuaranteeCommand runs and receives both flags.
      if (!isPrepayAllowed && !isFinalizeAllowed) {
        final PayInvoiceCommand payInvoiceCommand = new PayInvoiceCommand("INV121", true, valueObject, _currentValues, value);
        payInvoiceCommand.execute("UnitFacilityVisit", new Long[]{_ufvGkey});
      } else {
        PrepayGuaranteeCommand paidGuaranteeCommand = new PrepayGuaranteeCommand("INV121", true, valueObject, _currentValues, value, isPrepayAllowed, isFinalizeAllowed);
        paidGuaranteeCommand.execute("UnitFacilityVisit", new Long[]{_ufvGkey});
      }
    }
  }


  public Long getUfvGkey() {
    return _ufvGkey;
  }

  public void setUfvGkey(Long inUfvGkey) {
    _ufvGkey = inUfvGkey;
  }

  public ValueObject getCurrentValues() {
    return _currentValues;
  }

  public void setCurrentValues(ValueObject inCurrentValues) {
    _currentValues = inCurrentValues;
  }

  // draft by default
  private String _invoiceQueryAction = INVOICE_ACTION_DRAFT;

  private static final Logger LOGGER = Logger.getLogger(QueryUnitChargesLegacyFormControllerLegacy.class);

}
