/*
 * Inspector panel showing damage items through a child table for INV009, and it reports VIEW on
 * that same id as its secured object. Its master key is not the panel's primary key but the
 * UE_DAMAGES value read from the "Unit" entity with that key. The table is enabled even when that
 * value is null.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.security.ISecurablePanel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class DamagesInspectorPanel extends AbstractChildTableViewInspectorPanel implements ISecurablePanel {

  public DamagesInspectorPanel(Serializable inUeGkey) {
    super(inUeGkey,
        null,
        new ArgoDefaultVariformChildTableViewController("INV009", null, InventoryField.DMGITEM_DMGS));
  }

    @NotNull
    @Override
    public ISecurableObject getSecuredObject() {
        return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, "INV009");
    }

    protected void attachMasterPrimaryKey() {
    // This entity lookup runs on each attach, so the child table follows the current UE_DAMAGES
    // value. A null result is passed on unchanged as the master key.
    Serializable dmgKey = ((Serializable) ViewHelper.getEntityFieldValue("Unit",
        getPrimaryKey(), InventoryField.UE_DAMAGES));
    getChildTableViewController().setMasterPrimaryKey(dmgKey);
    // Both conditions are needed: with no primary key there is no entity, and the table is then
    // left in whatever state the null master key leaves it.
    if (dmgKey == null && getPrimaryKey() != null) {
            ITableViewController childTableView = (ITableViewController) getChildTableViewController();
            childTableView.getTableView().setEnabled(true);
    }
  }

  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_DAMAGE);
  }
}
