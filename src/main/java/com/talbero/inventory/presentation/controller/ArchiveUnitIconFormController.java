/*
 * Form controller for an archived unit's icon form that fills two widgets from looked-up data
 * instead of the fetched values. The equipment type id comes from the Equipment row whose full id
 * matches the archived unit id, which is why it is dropped from the fetch list. An empty equipment
 * role is taken from the unit's primary equipment through the inventory facade. Other widgets use
 * the inherited behaviour.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.portal.IInventoryBizFacade;

import org.jetbrains.annotations.Nullable;

public class ArchiveUnitIconFormController extends ArchiveUnitBaseFormController {

  /**
   * Queries Equipment by the archived unit id read from the visit. Returns null when the response
   * holds no Equipment value object.
   */
  @Nullable
  private ValueObject getEqValues() {

    DomainQuery dq = QueryUtils.createDomainQuery("Equipment")
        .addDqField(ArgoRefField.EQ_CLASS)
        .addDqField(ArgoRefField.EQ_GKEY)
        .addDqField(ArgoCompoundField.EQ_TYPE_ID)
        .addDqField(ArgoCompoundField.EQ_PICT_ID)
        .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_ID_FULL,
            getFieldValue(ArchiveUnitField.AR_UFV_UNIT_ID)));
    BizResponse br = CrudDelegate.doDomainQuery(FrameworkPresentationUtils.getUserContext(), dq);
    return br.getValueObject("Equipment");
  }

  @Nullable
  private Object getFieldValue(MetafieldId inFieldId) {
    return FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnitFacilityVisit",
        getArchiveUfvGkey(), inFieldId);
  }

  public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {

    if (InventoryBizMetafield.AR_UNIT_EQ_TYPE_ID.equals(inWidget.getMetafieldId().getFieldId())) {
      // Falls back to the supplied value when the equipment query returns no value object.
      Object eqTypeId = getEqValues() == null ? inValue
          : getEqValues().getFieldValue(ArgoCompoundField.EQ_TYPE_ID);
      inWidget.setValue(eqTypeId);
    } else if (ArchiveUnitField.AR_UFV_EQ_ROLE.equals(inWidget.getMetafieldId()) && inValue == null) {
      // No value supplied: read the primary unit equipment of the archived unit directly.
      UserContext uc = FrameworkPresentationUtils.getUserContext();
      IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
      Long arUnitGkey = (Long) getFieldValue(ArchiveUnitField.AR_UFV_UNIT_GKEY);
      // Reads the archived unit's primary equipment by the unit gkey. The role widget then takes
      // the value stored under its own metafield id.
      ValueObject vao = inventoryBizFacade.readUnUpgradedPrimaryUnitEquip(uc, MessageCollectorFactory.createMessageCollector(), arUnitGkey);

      super.setWidgetValue(inWidget, vao.getFieldValue(inWidget.getMetafieldId()));

    } else {
      super.setWidgetValue(inWidget, inValue);
    }
  }

  public MetafieldIdList getMetafieldsToFetch() {
    MetafieldIdList metafieldIds = super.getMetafieldsToFetch();
    // The standard fetch skips the type id because setWidgetValue supplies it from the equipment
    // query.
    metafieldIds.remove(ArgoCompoundField.EQ_TYPE_ID);
    return metafieldIds;
  }
}
