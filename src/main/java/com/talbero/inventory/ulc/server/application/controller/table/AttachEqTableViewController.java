/*
 * Controls the attach-equipment table. replaceQuery swaps the table model's base query for a
 * freshly built one. The create command is withheld when the source unit visit is break-bulk.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandTableViewController;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.IQueryTableModel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.controller.IAttachEqTableViewReplaceQueryController;
import com.ulcjava.base.application.table.ITableModel;

import java.io.Serializable;
import java.util.List;

public class AttachEqTableViewController extends ArgoVariformUiCommandTableViewController
    implements IAttachEqTableViewReplaceQueryController {

  @Override
  public void replaceQuery() {
    // The cast on the next line assumes the table's model is an IQueryTableModel; any other model
    // raises ClassCastException.
    ITableModel model = getTableView().getTable().getModel();
    ((IQueryTableModel) model).replaceBaseQuery(createQuery());
  }

  @Override
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {

    // If the unit is break-bulk, attaching equipment is not allowed.
    List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
   
    // Only the first key of the "source" attribute is checked. A null or empty list gives null,
    // which skips the freight check and falls through to the normal create command.
    Serializable ufvGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
    if (ufvGkey != null) {
      FreightKindEnum freightKind = (FreightKindEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, UnitField.UFV_FREIGHT_KIND);
       // Calling equals on the BBK constant keeps a null freight kind from throwing, and null
       // counts as not break-bulk. Returning null means no create command is offered.
       if (FreightKindEnum.BBK.equals(freightKind)) {
           return null;
       }
     }
    return super.createCreateCommand(inFormId, inTableView);
  }
}
