/*
 * Opens the attached-equipment table twice, once for a break-bulk unit's visit and once for an
 * ordinary unit's visit. It checks the add button and the enable attribute of the create command
 * in the table's context menu. Both visits are made in one fixture transaction, and the first
 * unit's freight kind is switched to BBK before the commit. compose runs the variform command on a
 * single visit key, asserts the add button's disabled flag and hands back the create command for
 * the caller to inspect.
 */
package com.talbero.inventory.zk.controller;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The web table of equipment attached to a unit: for break-bulk the add button is off and create takes one source only. */
public class ZkAttachEqTableViewControllerTest {

  @Test
  public void breakBulkUnitsGetNoAddButton() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("ZKAU7100012", UfvTransitStateEnum.S40_YARD);
      // Set inside the same transaction, so the freight kind is stored with the visit before the
      // table is opened.
      ufvs[0].getUfvUnit().setUnitFreightKind(FreightKindEnum.BBK);
      ufvs[1] = InventoryTestUtils.makeUfv("ZKAU7100023", UfvTransitStateEnum.S40_YARD);
    }).throwIfError();

    // For the break-bulk visit the add button must be disabled and create must allow only one
    // source.
    IBaseCommand bbkCreate = compose(ufvs[0].getUfvGkey(), true);
    assertEquals("oneSource", bbkCreate.getAttribute("enable"));
    // For the ordinary visit the add button stays enabled and create carries no enable attribute.
    assertNull(compose(ufvs[1].getUfvGkey(), false).getAttribute("enable"));
  }

  /** The unit's attached-equipment web table (INV041) opened on its visit, whose create action opens INV057. */
  private static IBaseCommand compose(Serializable inUfvGkey, boolean inAddDisabled) {
    VariformUiCommand table = new VariformUiCommand("INV041");
    // The source is the one visit key that the table opens on.
    table.setSource(Collections.singletonList(inUfvGkey));
    ZkAttachEqTableViewController controller = (ZkAttachEqTableViewController) table.execute(table.getAttributes());
    assertEquals(inAddDisabled, controller.getTable().getAddButton().isDisabled());
    // The context menu is keyed by action name, so the CREATE action's name finds the create
    // command.
    return (IBaseCommand) controller.getTable().getContextMenu().get(FrameworkUserActions.CREATE.getName());
  }
}
