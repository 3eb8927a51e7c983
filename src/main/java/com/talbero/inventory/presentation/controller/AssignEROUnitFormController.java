package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.presentation.InventoryDelegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Controller for 'Assign Equipment Receive Order'
 */
public class AssignEROUnitFormController extends ArgoDefaultBulkUpdateFormController {

  /**
   * The flag is read from the unit facility visit being edited. It is set before super.initForm
   * runs, and includeField uses it to decide whether the order item field appears.
   */
  public boolean initForm() {
    _lineOrderItemNotUnique = (Boolean) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getEntityGkey(),
      InventoryCompoundField.UFV_UNIT_LINE_OP_LINEOP_ORDER_ITEM_NOT_UNIQUE);
    return super.initForm();
  }

  public ISubmitFormCommand getCreateUpdateDataCommand() {
    return new SubmitFormCommand(this) {
      @Override
      @NotNull
      public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

        BizRequest req = new BizRequest(getUserContext());
        ICarinaWidget ordersWidget = getFormWidget(InventoryBizMetafield.ERO_NBR);
        ICarinaWidget orderItemWdgt = getFormWidget(InventoryBizMetafield.EQO_ITEM);

        // The order widget is read without a null check, so the form must always contain ERO_NBR.
        Serializable orderKey = (Serializable) ordersWidget.getValue();

        // The item widget can be missing when includeField leaves it out; in that case the request
        // carries no EQO_ITEM parameter.
        if (orderItemWdgt != null) {
          req.setParameter(InventoryBizMetafield.EQO_ITEM.getFieldId(), (Serializable) orderItemWdgt.getValue());
        }

        // All selected visit keys go in one request, so a single server call assigns the order to
        // the whole bulk selection.
        req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), getPrimaryKeys());
        req.setParameter(InventoryBizMetafield.ORDER_KEY.getFieldId(), orderKey);


        BizResponse response = CrudDelegate.executeBizRequest(req, "invAssignEROByUfvs");

        return response;
      }


      // The window closes after the default after-submit handling, whatever the response holds.
      public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
        getFormUiProcessor().hideWindow(getFormController());
      }

    };
  }

  /**
   * The order item field is shown only if three things are all true: the base rules include it,
   * the line flags items as not unique, and DISPLAY_ORDER_ITEM_WIDGET is on.
   */
  protected boolean includeField(FieldUsage inFieldUsage) {
    if (InventoryBizMetafield.EQO_ITEM.equals(inFieldUsage.getMetafieldId())) {
      return super.includeField(inFieldUsage) && Boolean.TRUE.equals(_lineOrderItemNotUnique) && ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(getUserContext());
    }

    return super.includeField(inFieldUsage);
  }


  protected void configure() {
    super.configure();
    ICarinaLovWidget eqoWdgt = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.ERO_NBR);
    createBookingListener();
  }

  /**
   * When the chosen order changes, the item list is limited to that order's items whose quantity
   * is not yet met. If only one such item exists, it is picked automatically.
   */
  private void createBookingListener() {
    final ICarinaWidget eqoWdgt = getFormWidget(InventoryBizMetafield.ERO_NBR);
    if (eqoWdgt != null) {
      eqoWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {
        protected void safeValueChanged(final CarinaFormValueEvent inEvent) {

          // The widget holds the order gkey as a string. When it is cleared, gkey stays null and
          // is still passed to the lookup.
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

          // If there are no unmet items, the item widget gets an empty list.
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

  private Boolean _lineOrderItemNotUnique;
}
