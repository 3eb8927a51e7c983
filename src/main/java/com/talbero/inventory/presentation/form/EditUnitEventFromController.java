/*
 * Shows a warning dialog when an event type's billable flag is switched on while the newest
 * chargeable unit event for that event has a status outside a fixed list. When the form loads,
 * fetchCurrentValues records the loaded billable flag. It also queries the newest chargeable unit
 * event for the same source entity and event type, and keeps its status both in a field and in the
 * form values. configure registers a value listener on the billable widget that compares the
 * widget's new value with those two stored values. The warning therefore depends on
 * fetchCurrentValues having run and found at least one such event.
 */
package com.talbero.inventory.presentation.form;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.services.ServicesField;

import java.io.Serializable;

/**
 * <code>EditUnitEventFromController</code> invoke GUI warning dialog if a new Chargeable Unit Event (CUE) must create to correct existing which is in specific status.
 *
 */
public class EditUnitEventFromController extends FormController {

  /**
   * Status of the newest chargeable unit event found by fetchCurrentValues; it is assigned only
   * when that query returns a row.
   */
  String _prevStatus;
  /**
   * Billable flag as loaded, before any edit, so the listener can detect a change from not
   * billable to billable.
   */
  Boolean _prevEvntFlag;

  @Override
  public void configure() {
    super.configure();
    createCUEStatusListener();
  }

  @Override
  public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation {
    ValueObject vao = (ValueObject) super.fetchCurrentValues(inEntityGkey);
    _prevEvntFlag = (Boolean) vao.getFieldValue(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE);

    String evntTypeId = (String) vao.getFieldValue(_eventTypeId);
    // Sorting by creation time, newest first, makes row 0 the most recent event; only that row's
    // status is used.
    DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqField(ArgoExtractField.BEXU_STATUS)
                               .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_SOURCE_GKEY, inEntityGkey))
                               .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, evntTypeId))
                               .addDqOrdering(Ordering.desc(ArgoExtractField.BEXU_CREATED));
    BizResponse response = CrudDelegate.doDomainQuery(FrameworkPresentationUtils.getUserContext(), dq);
    QueryResult result = response.getQueryResult();
    // With no matching event, neither the form's status field nor _prevStatus is assigned here.
    if (result.getTotalResultCount() != 0) {
      Object status = result.getValue(0, ArgoExtractField.BEXU_STATUS);
      _prevStatus = (String) status;
      vao.setFieldValue(ArgoGuiMetafield.CHARGEABLE_EVENT_STATUS, status);
    }
    return vao;
  }

  private void createCUEStatusListener() {
    ICarinaWidget cueBillableWidget = getFormWidget(ArgoGuiMetafield.EVENT_TYPE_IS_BILLABLE);
    cueBillableWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
      @Override
      protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
        boolean result = false;
        // A null stored status means no matching event was found, so no warning is considered.
        if (cueBillableWidget == null || _prevStatus == null) {
          return;
        }
        // Matching ignores case, so a status of draft counts the same as DRAFT and suppresses the
        // warning.
        for (String inAllowedState : _preUpdateStates) {
          if (_prevStatus.equalsIgnoreCase(inAllowedState)) {
            result = true;
            break;
          }
        }
        // All three conditions must hold: the status is outside the list, the type was not
        // billable when loaded, and the widget is now true. The stored status is passed as the
        // message argument.
        if (!result && !_prevEvntFlag && (Boolean) cueBillableWidget.getValue()) {
          BizViolation warning = BizWarning.create(InventoryPropertyKeys.CREATE_NEW_CUE_WITH_QUEUED_STATUS, null, _prevStatus);
          MessageDialog.showMessageDialog(warning, null, InventoryPropertyKeys.CORRECT_CHARGEABLE_UNIT_EVENT);
        }
      }
    });
  }

  String[] _preUpdateStates = new String[]{"QUEUED", "DRAFT", "GUARANTEED", "INVOICED", "PARTIAL"};
  /**
   * Compound path from the event through its event type to the type id; fetchCurrentValues uses it
   * to filter the query.
   */
  MetafieldId _eventTypeId = MetafieldIdFactory.getCompoundMetafieldId(ServicesField.EVNT_EVENT_TYPE, ServicesField.EVNTTYPE_ID);
}
