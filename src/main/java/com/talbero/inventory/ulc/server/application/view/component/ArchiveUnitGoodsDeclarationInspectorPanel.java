/*
 * Shows the archived goods declaration rows for the key given to the constructor as a child table
 * inspector panel, and gates it behind a view permission. The constructor hands the key and a
 * ready-made controller to the superclass, while the name and secured object are supplied on
 * request.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandChildTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArchiveUnitGoodsDeclarationInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public ArchiveUnitGoodsDeclarationInspectorPanel(Serializable inGdsGkey) {
    // The first id given to the controller is the same id that getSecuredObject checks, so
    // changing one without the other splits the table from its permission.
    super(inGdsGkey, null, new ArgoVariformUiCommandChildTableViewController("INVA005", "INVA006", InventoryArchiveField.AR_GDSDECL_ARCHIVE_GOODS));
  }

  @Nullable
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_UNIT_GOODS);
  }

  @NotNull
  public ISecurableObject getSecuredObject() {
    return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, "INVA005");
  }
}
