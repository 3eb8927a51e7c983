/*
 * Supplies the rows of a table of equipment attached to an archived unit through a business facade
 * call rather than a query. createCustomModel goes from the table's "parent" command to that
 * command's inspector controller and reads the unit key of the ArchiveUnitFacilityVisit entity. It
 * then asks the "inventoryBizFacade" bean for all equipment archive units of that unit.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.presentation.inspector.ArchiveUnitInspectorController;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ArchiveAttachedEquipmentSharedUiTableManager extends DefaultSharedUiTableManager {

  /**
   * No data query is built here; the rows for this table come from createCustomModel.
   */
  @Override
  public DataQuery createQuery() {
    return null;
  }


  public
  @Nullable
  List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {

    VariformUiCommand parent = (VariformUiCommand) getAttribute("parent");
    ArchiveUnitInspectorController inspector =
            (ArchiveUnitInspectorController) parent.getAttribute("controller");
    // The unit key is the AR_UFV_UNIT field of the inspected visit, which is the archive unit the
    // equipment list is fetched for.
    Long unitGkey = (Long) inspector.getFieldValueBelongingToEntity("ArchiveUnitFacilityVisit", ArchiveUnitField.AR_UFV_UNIT);
    IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
    UserContext context = FrameworkPresentationUtils.getUserContext();
    // A new message collector is created for each call and passed to the facade with the current
    // user context.
    MessageCollector collector = MessageCollectorFactory.createMessageCollector();
    return invBizFacade.getAllEquipmentArchiveUnitList(context, collector, unitGkey);

  }

  /**
   * Compound metafield id that goes from the unit archive combo to its gkey.
   */
  public static final MetafieldId UNIT_COMBO_GKEY = MetafieldIdFactory.getCompoundMetafieldId(InventoryArchiveField.AR_UNIT_ARCHIVE_COMBO, InventoryArchiveField.AR_UC_GKEY);

}
