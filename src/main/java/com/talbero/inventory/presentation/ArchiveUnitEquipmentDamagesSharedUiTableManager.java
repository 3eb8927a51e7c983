/*
 * Builds the query for a table of damage items of an archived unit's equipment. The unit gkey
 * comes from the parent inspector's ArchiveUnitFacilityVisit entity. The damages gkey is read from
 * the ArchiveUnit record, and when that field is null it is taken from the inventory facade's read
 * of un-upgraded primary unit equipment. The query keeps damage items whose damages reference
 * equals that gkey.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.NullDataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.presentation.inspector.ArchiveUnitInspectorController;

public class ArchiveUnitEquipmentDamagesSharedUiTableManager extends DefaultSharedUiTableManager {

  @Override
  public DataQuery createQuery() {
    VariformUiCommand parent = (VariformUiCommand) getAttribute("parent");
    if (parent == null) {
      return NullDataQuery.create();
    }
    ArchiveUnitInspectorController inspector =
            (ArchiveUnitInspectorController) parent.getAttribute("controller");
    if (inspector == null) {
      return NullDataQuery.create();
    }
    Long arUnitGkey = (Long) inspector.getFieldValueBelongingToEntity("ArchiveUnitFacilityVisit", InventoryArchiveField.AR_UFV_UNIT);
    Object dmgsGkey = FrameworkPresentationUtils.getEntityFieldValue("ArchiveUnit", arUnitGkey, InventoryArchiveField.AR_UNIT_EQS_DAMAGES);
    // Fallback for archive units whose stored damages field is empty: the facade returns a value
    // holder, and its AR_UFV_EQS_DAMAGES field supplies the key. A null value there is still
    // passed to the predicate below.
    if (dmgsGkey == null) {
      IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
      UserContext uc = FrameworkPresentationUtils.getUserContext();
      ValueHolder missingFieldsVao = inventoryBizFacade.readUnUpgradedPrimaryUnitEquip(uc, MessageCollectorFactory.createMessageCollector(), arUnitGkey);
      dmgsGkey = missingFieldsVao.getFieldValue(ArchiveUnitField.AR_UFV_EQS_DAMAGES);
    }
    DomainQuery query = (DomainQuery) super.createQuery();
    // Only damage items that belong to the resolved damages record are listed.
    query.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_DMGITEM_DMGS, dmgsGkey));
    return query;
  }


}
