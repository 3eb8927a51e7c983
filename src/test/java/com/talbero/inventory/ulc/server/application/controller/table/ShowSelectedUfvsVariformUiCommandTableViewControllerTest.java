/*
 * Checks how the selected-visits table and its command resolve a selection. The controller gets
 * the entity name and the source key list as attributes, and the test reads the primary-key table
 * model built from them. It then runs the QUERY command with no keys and reads the model again.
 * The second test gives the command unit keys and compares the keys it hands on with the visits'
 * keys.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.model.table.PrimaryKeyQueryTableModel;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.presentation.command.ShowSelectedUfvsTableViewCommand;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

/** The desktop's table of selected visits (TABLE_LIST_SELECTED) lists the selected visits only, also after its refresh command. */
public class ShowSelectedUfvsVariformUiCommandTableViewControllerTest {

  @Test
  public void selectedVisitsTableListsOnlyTheSelection() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // Three visits are made but only the first and third are selected, so a table that listed all
    // of them would show three rows.
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ufvs.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("SELU210000" + i, UfvTransitStateEnum.S40_YARD);
      }
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      ShowSelectedUfvsVariformUiCommandTableViewController selected = new ShowSelectedUfvsVariformUiCommandTableViewController();
      selected.setAttribute("entityname", "UnitFacilityVisit");
      // The source is a list of visit keys, with the second visit left out.
      selected.setAttribute("source", Arrays.<Serializable>asList(ufvs[0].getUfvGkey(), ufvs[2].getUfvGkey()));
      PrimaryKeyQueryTableModel rows = (PrimaryKeyQueryTableModel) selected.getTableView().getTable().getModel();
      assertSelection(rows, ufvs);

      // The refresh runs with an empty key array, yet the table still lists only the source
      // selection.
      selected.getCommand(FrameworkUserActions.QUERY).execute("UnitFacilityVisit", new Serializable[0]);
      // The model is fetched again after the refresh rather than reusing the earlier reference.
      assertSelection((PrimaryKeyQueryTableModel) selected.getTableView().getTable().getModel(), ufvs);
    } finally {
      contexts.clearContext();
    }
  }

  /** The list-selected command run on rows of units lists their visits: it passes on the visits' keys, not the units'. */
  @Test
  public void listSelectedCommandOnUnitsPassesTheirVisits() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ufvs.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("SELU220000" + i, UfvTransitStateEnum.S40_YARD);
      }
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      ShowSelectedUfvsTableViewCommand command = new ShowSelectedUfvsTableViewCommand();
      command.setAttribute("entityname", "Unit");
      // Unit keys are given as the source while the entity name is Unit; getSourceAsArray returns
      // the matching visit keys in the same order.
      command.setSource(Arrays.<Serializable>asList(ufvs[0].getUfvUnit().getUnitGkey(), ufvs[1].getUfvUnit().getUnitGkey()));
      assertArrayEquals(new Serializable[]{ufvs[0].getUfvGkey(), ufvs[1].getUfvGkey()}, command.getSourceAsArray());
    } finally {
      contexts.clearContext();
    }
  }

  /**
   * Asserts a count of exactly two and a non-negative row index for the first and third visits;
   * the count leaves no room for the second.
   */
  private static void assertSelection(PrimaryKeyQueryTableModel inRows, UnitFacilityVisit[] inUfvs) {
    assertEquals(2, inRows.getRowCount());
    assertTrue(inRows.getRowIndex(inUfvs[0].getUfvGkey()) >= 0);
    assertTrue(inRows.getRowIndex(inUfvs[2].getUfvGkey()) >= 0);
  }
}
