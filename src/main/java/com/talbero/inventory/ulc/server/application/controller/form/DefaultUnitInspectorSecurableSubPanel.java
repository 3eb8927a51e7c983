/*
 * Unit inspector sub panel that fixes the title to the translated general unit inspector title and
 * the entity name to UnitFacilityVisit. It passes the parent panel, privilege and primary key on
 * to DefaultArgoSecurableSubPanel, and the privilege can be given either by name or as an
 * IPrivilege.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.argo.ulc.server.application.controller.form.DefaultArgoSecurableSubPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.security.authorization.IPrivilege;

import java.io.Serializable;

public class DefaultUnitInspectorSecurableSubPanel extends DefaultArgoSecurableSubPanel {
  /**
   * The no-argument form leaves every setting to the superclass.
   */
  public DefaultUnitInspectorSecurableSubPanel() {
    super();
  }

  public DefaultUnitInspectorSecurableSubPanel(AbstractInspectorPanel inPanel, String inPrivName, Serializable inPrimaryKey) {
    super(inPanel, inPrivName, ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_GENERAL_TITLE), "UnitFacilityVisit", inPrimaryKey);
  }

  public DefaultUnitInspectorSecurableSubPanel(AbstractInspectorPanel inPanel, IPrivilege inPrivilege, Serializable inPrimaryKey) {
    super(inPanel, inPrivilege, ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_GENERAL_TITLE), "UnitFacilityVisit", inPrimaryKey);
  }
}
