/*
 * Backs the Query Unit Charges form, which loads a unit by way of one of its unit facility visits
 * and submits it with a query action. fetchCurrentValues takes the visit's primary key and reads
 * the visit's unit gkey. It then loads the unit's form fields plus its line operator id and fills
 * defaults for paid-thru day, line operator and, by configuration, contract customer.
 * getFieldChanges sends every loaded value the user did not change, together with the visit gkey
 * and the action held in _invoiceQueryAction. The execute button is relabelled for paying a
 * guarantee, and a second button submits with action INQUIRE. After a successful submit, the
 * listener opens variform INV121 with the returned values; it and getFieldChanges both read state
 * set by fetchCurrentValues, so that must run first.
 */
package com.talbero.inventory.presentation.form;

import com.talbero.argo.presentation.controller.ArgoDefaultFormController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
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

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Controller responsible for displaying Query Unit Charges form
 *
 */
public class QueryUnitChargesFormController extends ArgoDefaultFormController {


  /**
   * Set-up the necessary listeners on all the widgets that are featured on the Query Unit charges form
   */
  protected void configure() {
    LOGGER.info("In QueryUnitChargesFormController: configure");

    super.configure();
    // The framework's execute button is kept and only relabelled and re-iconed; if the form has
    // none, this step is skipped.
    final CarinaButton payGuaranteeButton = getButton(FrameworkUserActions.EXECUTE);
    if (payGuaranteeButton != null) {
      payGuaranteeButton.setLabelPropertyKey(InventoryPropertyKeys.BILLING_PAY_GUARANTEE);
      payGuaranteeButton.setIconId(FrameworkIcons.CREATE_16x16_NORMAL);
    }
    final CarinaButton queryChargesButton = PresentationViewHelper.createButton(InventoryPropertyKeys.BILLING_QUERY_CHARGES, FrameworkIcons.OK_16x16_NORMAL);
    getFormButtonView().addButton(FrameworkUserActions.QUERY, queryChargesButton, FrameworkUserActions.EXECUTE);

    queryChargesButton.addListener(new AbstractCarinaEventListener() {
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {

              // Switches the action sent by getFieldChanges from the default DRAFT to INQUIRE.
              // It is set back to DRAFT once this submit is done, so later submits send DRAFT.
              _invoiceQueryAction = "INQUIRE";
            try {
            ISubmitFormCommand submitFormCommand = getCreateUpdateDataCommand();
            Map<String, Object> attributes = new HashMap<String, Object>();
            // Copies the form attributes into a new map, so adding userAction does not alter the
            // map returned by getAttributes.
            attributes.putAll(getAttributes());
            attributes.put("userAction", FrameworkUserActions.QUERY);
            submitFormCommand.execute(attributes);
            } finally {
              // The reset runs in finally, so the action returns to DRAFT even when the submit
              // throws.
              _invoiceQueryAction = "DRAFT";
            }
          }


    });

    }

  public ValueHolder fetchCurrentValues(Serializable inPrimaryKey) {
    RequestContext requestContext = PresentationContextUtils.getRequestContext();
    UserContext userContext = FrameworkPresentationUtils.getUserContext();
    //get unit gkey from the ufv gkey
    MetafieldIdList idList = new MetafieldIdList();
    idList.add(InventoryCompoundField.UFV_UNIT_GKEY);
     // inPrimaryKey is a unit facility visit gkey, not a unit gkey; only the visit's unit gkey is
     // read here.
     ValueObject ufvValueObject = FrameworkPresentationUtils.getEntityFieldValues("UnitFacilityVisit", inPrimaryKey, idList, true);
    Long unitGkey = (Long) ufvValueObject.getFieldValue(InventoryCompoundField.UFV_UNIT_GKEY);
    // The key is cast to Long, so any other key type fails here; it is kept for getFieldChanges
    // and as the source of INV121.
    setUfvGkey((Long) inPrimaryKey);
    String entityName = getEntityName();
     MetafieldIdList metafieldIdList = getMetafieldsToFetch();
     metafieldIdList.add(UnitField.UNIT_LINE_OPERATOR_ID);
    // The form's entity is then loaded by the unit gkey, with the line operator id added to the
    // fields to fetch.
    setCurrentValues( QueryUtils.retrieveValueObjectForEntity(requestContext,entityName,unitGkey,metafieldIdList));
    // Paid-thru day defaults to the moment the form loads, time of day included.
    getCurrentValues().setFieldValue(InventoryCompoundField.UNIT_PAID_THRU_DAY, new Date());
    // The line operator field is filled with the gkey read from the loaded compound line-operator
    // field.
    getCurrentValues().setFieldValue(InventoryField.UNIT_LINE_OPERATOR, _currentValues.getFieldLong(InventoryCompoundField.UNIT_LINE_OP_GKEY));
    // When the configured default is UNIT_OPERATOR_ID, contract customer is copied from the line
    // operator value just set.
    if (InventoryConfig.BILLING_QUERY_UNIT_CHARGES_CONTRACT_CUSTOMER_DEFAULT_VALUE.isSetTo("UNIT_OPERATOR_ID", userContext)) {
      getCurrentValues().setFieldValue(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER, _currentValues.getFieldLong(InventoryField.UNIT_LINE_OPERATOR));
    }
    return getCurrentValues();
  }

  public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
    FieldChanges fieldChanges = super.getFieldChanges(inValidate);
    Map map = _currentValues.getMetafieldIdValueMapCopy();
    for (Object entryObj : map.entrySet()) {
      Map.Entry entry = (Map.Entry) entryObj;
      MetafieldId metafieldId = (MetafieldId) entry.getKey();
      // Fields the user edited keep the edited value, and every other loaded field is sent as
      // loaded. For example, an untouched paid-thru day still carries the load-time date.
      if(!fieldChanges.hasFieldChange(metafieldId)){
        fieldChanges.setFieldChange(metafieldId,entry.getValue());
      }
    }
    // These two are set on every call and replace any value already present in the changes.
    fieldChanges.setFieldChange(InventoryField.UFV_GKEY, _ufvGkey);
    fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_QUERY_ACTION, _invoiceQueryAction);
    return fieldChanges;
  }
  /**
   * Creates a custom create and update data listener for Query Invoice.
   * @return the submit form listener for this form
   */
  @Override
  public ISubmitFormListener createSubmitFormListener() {
    return new QueryUnitChargesFormListener();
  }

  /**
   * This is a form data submission listener. This listener handles successful/unsuccessful data submission.
   */
  private class QueryUnitChargesFormListener extends DefaultCreateAndUpdateListener {

    @Override
    public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
      super.updateSuccessful(inSource, inResponse);
      // The returned value object is looked up under Unit; when it is absent, only the default
      // success handling runs.
      ValueObject invoiceVao = inResponse.getValueObject("Unit");
      if (invoiceVao != null) {
        List invoiceItems = (List) invoiceVao.getFieldValue(InventoryBizMetafield.INVOICE_ITEMS);
        PresentationContextUtils.getRequestContext();
        // Opens variform INV121 with the returned value object, its invoice items, the loaded
        // values and the action as read at the time this runs.
        VariformUiCommand payInvoiceCommand = new VariformUiCommand("INV121");
        Map<String, Object> attrbs = new HashMap<String, Object>();
        attrbs.put("invoiceValueObject", invoiceVao);
        attrbs.put("invoiceItemValueObject", invoiceItems);
        attrbs.put("invoiceCurrentValues",_currentValues);
        attrbs.put("queryChargesAction",_invoiceQueryAction);
        // The source is a one-element list holding the visit gkey stored by fetchCurrentValues.
        payInvoiceCommand.setSource(Arrays.asList(_ufvGkey));
        payInvoiceCommand.execute(attrbs);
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


  private Long _ufvGkey;

  private ValueObject _currentValues;

  /**
   * Default action sent with each submit, except while the query charges button's submit is
   * running.
   */
  private String _invoiceQueryAction ="DRAFT";

  private static final Logger LOGGER = Logger.getLogger(QueryUnitChargesFormController.class);
}
