/*
 * Checks the My List screen end to end. The test makes three yard visits, reads the My List
 * table's query once and expects none of them, then runs the add command on the first and third.
 * Reading the query again must return exactly those two, third before first. The helper runs the
 * manager's query in a persistence block and keeps only this test's visits.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.zk.command.AddMyContainerListCommand;
import com.talbero.inventory.zk.controller.ZkMyListUnitQueryVariformUiCommandTableViewController;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The user's My List: units added by the web screen's command are the rows of the My List table's query, newest first. */
public class MyListQuerySharedUiTableManagerTest {

  @Test
  public void myListTableShowsTheAddedUnitsNewestFirst() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ufvs.length; i++) {
        // Appending the index gives each visit its own unit id, ending in 0, 1 and 2.
        ufvs[i] = InventoryTestUtils.makeUfv("MYLU810000" + i, UfvTransitStateEnum.S40_YARD);
      }
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      final MyListQuerySharedUiTableManager manager = new MyListQuerySharedUiTableManager();
      // The manager's query is for visit entities, set through this attribute before any query is
      // built.
      manager.getAttributes().put("entityname", "UnitFacilityVisit");
      assertEquals(0, rows(uc, manager, ufvs).size());

      AddMyContainerListCommand add = new AddMyContainerListCommand();
      // The command is given a My List view controller as its parent before it runs.
      add.setAttribute("parent", new ZkMyListUnitQueryVariformUiCommandTableViewController());
      // Only the first and third visits are added, so the middle one must stay off the list.
      add.setSource(Arrays.<Serializable>asList(ufvs[0].getUfvGkey(), ufvs[2].getUfvGkey()));
      add.execute(new HashMap<String, Object>());
      // The expected order is the reverse of the source order handed to the command.
      assertEquals(Arrays.asList(ufvs[2], ufvs[0]), rows(uc, manager, ufvs));
    } finally {
      contexts.clearContext();
    }
  }

  /** The rows of the My List table that are the test's own visits (the list may hold other tests' rows), in the table's order. */
  private static List rows(UserContext inUc, final MyListQuerySharedUiTableManager inManager, UnitFacilityVisit[] inOwn) {
    // Holder array, so the lambda can hand its query result back to this method.
    final List[] rows = new List[1];
    new PersistenceTemplate(inUc).invokeRunnable(() -> rows[0] = HibernateApi.getInstance().findEntitiesByDomainQuery((DomainQuery) inManager.createQuery()))
        .throwIfError();
    // retainAll drops rows that are not in inOwn, keeping the query's order, so only this test's
    // visits remain.
    rows[0].retainAll(Arrays.asList(inOwn));
    return rows[0];
  }
}
