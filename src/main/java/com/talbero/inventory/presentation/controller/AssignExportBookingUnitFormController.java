package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.presentation.InventoryDelegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Assigns the selected unit visits to either an export booking or a rail order. Only orders for
 * the unit's line operator and equipment class are offered.
 */
public class AssignExportBookingUnitFormController extends ArgoDefaultBulkUpdateFormController {

  /**
   * Line, equipment class and the item-uniqueness flag are read before super.initForm.
   * getOrdersSelectionQuery and includeField use them.
   */
  public boolean initForm() {
    _lineGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getEntityGkey(),
      InventoryCompoundField.UFV_UNIT_LINE_OP);
    _eqClass = (EquipClassEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getEntityGkey(),
      InventoryField.UFV_PRIMARY_EQ_CLASS);
    _lineOrderItemNotUnique = (Boolean) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getEntityGkey(),
      InventoryCompoundField.UFV_UNIT_LINE_OP_LINEOP_ORDER_ITEM_NOT_UNIQUE);
    return super.initForm();
  }

  public ISubmitFormCommand getCreateUpdateDataCommand() {
    return new SubmitFormCommand(this) {
      @Override
      @NotNull
      public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        // This method only asks the question; the real request is sent from the dialog callback
        // through submitForm. Cancel matches neither branch, so nothing is sent.
        OptionDialog.showQuestion(InventoryPropertyKeys.PROMPT__UPDATE_UNIT_WITH_ITEM_VALUES,
          InventoryPropertyKeys.TITLE__UPDATE_UNIT_WITH_ITEM_VALUES,
          ButtonTypes.YES_NO_CANCEL, new AbstractCarinaOptionCommand() {

            protected void safeExecute(ButtonType inOption) {
              if (ButtonType.YES.equals(inOption)) {
                submitForm(Boolean.TRUE); // updateUnitWithItemValues = true
              } else if (ButtonType.NO.equals(inOption)) {
                submitForm(Boolean.FALSE); // updateUnitWithItemValues = false
              }
            }
          });

        // An empty response is returned at once because the user's answer arrives later, in the
        // callback.
        return new BizResponse();
      }

      /**
       * {@inheritDoc}
       * <p/>
       * Placeholder change; the assignment itself is submitted by submitForm.
       */
      @Override
      protected FieldChanges getFieldChanges() throws BizViolation {
        FieldChanges fieldChanges = new FieldChanges(1);
        fieldChanges.setFieldChange(new FieldChange(InventoryField.UE_DEPARTURE_ORDER_ITEM, new Long(0)));
        return fieldChanges;
      }

    };
  }


  /**
   * The server operation is chosen by the order type marker found in the widget's displayed text,
   * not by the key.
   */
  private void submitForm(Boolean inUpdateUnitWithItemValues) {

    BizRequest req = new BizRequest(getUserContext());
    ICarinaWidget ordersWidget = getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
    ICarinaWidget orderItemWdgt = getFormWidget(InventoryBizMetafield.EQO_ITEM);

    Serializable orderKey = (Serializable) ordersWidget.getValue();

    if (orderItemWdgt != null) {
      req.setParameter(InventoryBizMetafield.EQO_ITEM.getFieldId(), (Serializable) orderItemWdgt.getValue());
    }

    req.setParameter(InventoryBizMetafield.ORDER_KEY.getFieldId(), orderKey);
    req.setParameter(InventoryBizMetafield.UPDATE_UNIT_WITH_ITEM_VALUES.getFieldId(), inUpdateUnitWithItemValues);
    req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), getPrimaryKeys());

    BizResponse response = null;

    // The orders list uses the LABEL1_PAREN_LABEL2 style, so each label carries a parenthesised
    // part that is searched for "(BKG " or "(RAIL ". If neither is found, the window closes with
    // no request.
    if (ordersWidget.getUiValue().indexOf(_bookType) != -1) {
      response = CrudDelegate.executeBizRequest(req, "invAssignExportBookingByUfvs");
    } else if (ordersWidget.getUiValue().indexOf(_railType) != -1) {
      response = CrudDelegate.executeBizRequest(req, "invAssignRailOrderByUfvs");
    } else {
      getFormUiProcessor().hideWindow(this);
      return;
    }

    // If severe messages are shown, the window stays open so the user can see them. Otherwise it
    // closes.
    if (!FrameworkPresentationUtils.displayMessagesIfNeeded(
      response,
      MessageLevel.SEVERE,
      FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
      FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR
    )) {
      getFormUiProcessor().hideWindow(this);
    }
  }


  protected boolean includeField(FieldUsage inFieldUsage) {
    if (InventoryBizMetafield.EQO_ITEM.equals(inFieldUsage.getMetafieldId())) {
      return super.includeField(inFieldUsage) && Boolean.TRUE.equals(_lineOrderItemNotUnique) && ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(getUserContext());
    }

    return super.includeField(inFieldUsage);
  }


  /**
   * The default orders list is replaced with the query returned by the server. Its label style
   * must stay LABEL1_PAREN_LABEL2, because submitForm parses that text.
   */
  protected void configure() {
    super.configure();
    ICarinaLovWidget eqoWdgt = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
    DomainQuery query = getOrdersSelectionQuery();
    if (query != null) {
      IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(query);
      lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
      eqoWdgt.setLovKey(lovKey);
    }
    createBookingListener();
  }


  /**
   * Returns null when the response carries severe messages or has no query result.
   */
  private DomainQuery getOrdersSelectionQuery() {
    BizRequest req = new BizRequest(getUserContext());
    req.setParameter(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(), _lineGkey);
    req.setParameter(ArgoRefField.EQ_CLASS.getFieldId(), _eqClass);
    // Both bookings and rail orders are requested, which matches the two operations submitForm can
    // dispatch to.
    req.setParameter(InventoryBizMetafield.RESERVE_ASSIGN_ORDER_TYPE.getFieldId(), "Booking_And_Rail");

    BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEquipmentOrdersQueryForLine");
    DomainQuery dq = null;
    if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response,
      MessageLevel.SEVERE, null, InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {

      QueryResult result = response.getQueryResult();
      if (result != null) {
        // The order query itself is read from the first result row.
        dq = (DomainQuery) result.getValue(0, InventoryBizMetafield.ORDER_IDS_QUERY);
      }
    }
    return dq;
  }

  private void createBookingListener() {
    final ICarinaWidget eqoWdgt = getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
    if (eqoWdgt != null) {
      eqoWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {
        protected void safeValueChanged(final CarinaFormValueEvent inEvent) {

          String gkeyAsString = (String) eqoWdgt.getValue();
          Long gkey = null;
          if (gkeyAsString != null) {
            gkey = new Long(gkeyAsString);
          }

          ICarinaLovWidget eqoiWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.EQO_ITEM);

          BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(getUserContext(), gkey);
          QueryResult rslt = rsp.getQueryResult();
          List eqoigkeys = new ArrayList();
          if (rslt != null) {
            Iterator itr = rslt.getIterator();
            while (itr.hasNext()) {
              ValueObject eqoivao = (ValueObject) itr.next();
              eqoigkeys.add(eqoivao.getEntityPrimaryKey());
            }
          }

          DomainQuery dq = QueryUtils.createDomainQuery("EqBaseOrderItem")
              .addDqField(InventoryBizMetafield.EQBOI_ATTRIBUTES_ARRAY)
              .addDqField(InventoryField.EQBOI_GKEY)
              .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, gkey))
              .addDqPredicate(PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));

          if (!eqoigkeys.isEmpty() && eqoiWidget != null) {
            IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
            eqoiWidget.setLovKey(lovKey);
            eqoiWidget.selectSingleChoiceElement();
          } else if (eqoiWidget != null) {
            eqoiWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
          }
        }
      });
    }
  }

  protected final UserContext getUserContext() {
    return FrameworkPresentationUtils.getUserContext();
  }


  /**
   * The trailing spaces are part of the markers matched against the displayed order label.
   */
  private String _bookType = "(BKG ";
  private String _railType = "(RAIL ";
  private EquipClassEnum _eqClass;
  private Serializable _lineGkey;
  private Boolean _lineOrderItemNotUnique;
}
