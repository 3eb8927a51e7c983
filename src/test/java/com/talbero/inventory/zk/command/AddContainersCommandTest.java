/*
 * Checks the My List table against three visits created in a fixture transaction. The list first
 * opens without them; the add dialog then takes a comma-separated id list, and clicking OK must
 * put exactly the named visits on the list. The same table is then refreshed after business
 * requests that change the list outside the dialog, first adding one key and then removing two. A
 * standalone presentation request context is installed for the UI commands and cleared in finally
 * so it does not outlive the test. keys and rows reduce visits and table rows to primary keys for
 * comparison, and find walks the component tree to reach the dialog's widgets.
 */
package com.talbero.inventory.zk.command;

import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.zk.controller.ZkMyListUnitQueryVariformUiCommandTableViewController;
import com.talbero.inventory.zk.server.application.controller.table.MyContainerListTableController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import static org.junit.Assert.*;

/**
 * The web My List page (TABLE_MYLIST) lists only the user's listed visits; its add-containers dialog lists the typed ids,
 * and its refresh shows the visits listed and taken off elsewhere.
 */
public class AddContainersCommandTest {

  @Test
  public void myListShowsTheContainersAddedInTheDialog() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ufvs.length; i++) {
        // With i from 0 to 2 this builds the ids ZKMU9100000, ZKMU9100001 and ZKMU9100002.
        ufvs[i] = InventoryTestUtils.makeUfv("ZKMU910000" + i, UfvTransitStateEnum.S40_YARD);
      }
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      MyContainerListTableController myList =
          (MyContainerListTableController) new VariformUiCommand("TABLE_MYLIST").execute(Collections.<String, Object>emptyMap());
      // None of the new visits may be on the list before the dialog adds them.
      assertTrue(Collections.disjoint(rows(myList), keys(ufvs)));

      AddContainersCommand add = new AddContainersCommand();
      Window dialog = (Window) add.createComponents(myList.getTable().getParent().getAttributes());
      // The first id is typed in lower case and the second visit is left out, so the rows are
      // expected to hold visits 0 and 2 only, with the lower-case id still matching.
      find(dialog, Textbox.class).get(0).setValue("zkmu9100000,ZKMU9100002");
      // find collects root first and then the children in order, so this takes the first button in
      // tree order as OK.
      Button ok = find(dialog, Button.class).get(0);
      // Each onClick listener is called directly with a built event, so the dialog's handler has
      // run before the rows are read.
      for (EventListener<? extends Event> listener : ok.getEventListeners("onClick")) {
        ((EventListener<Event>) listener).onEvent(new Event("onClick", ok));
      }
      List<Serializable> rows = rows(myList);
      assertTrue(rows.contains(ufvs[0].getUfvGkey()));
      assertTrue(rows.contains(ufvs[2].getUfvGkey()));
      assertFalse(rows.contains(ufvs[1].getUfvGkey()));

      // The first pass adds visit 1's key, so visits 1 and 2 are both listed (2 was already there
      // from the dialog). The second pass removes 1 and 2, so neither is listed; both assertions
      // therefore expect the value of adding.
      for (boolean adding : new boolean[]{true, false}) {
        BizRequest request = new BizRequest(uc);
        request.setParameter("KEYS", adding ? new Serializable[]{ufvs[1].getUfvGkey()} : new Serializable[]{ufvs[1].getUfvGkey(), ufvs[2].getUfvGkey()});
        request.setParameter("ADDING", adding);
        CrudDelegate.executeBizRequest(request, "invUpdateMyListUfvKeys");
        // The request changes the list outside the table, so the table only shows the change after
        // a refresh.
        myList.onRefreshClick();
        assertEquals(adding, rows(myList).contains(ufvs[1].getUfvGkey()));
        assertEquals(adding, rows(myList).contains(ufvs[2].getUfvGkey()));
      }
    } finally {
      contexts.clearContext();
    }
  }

  private static List<Serializable> keys(UnitFacilityVisit[] inUfvs) {
    List<Serializable> keys = new ArrayList<Serializable>();
    for (UnitFacilityVisit ufv : inUfvs) {
      keys.add(ufv.getUfvGkey());
    }
    return keys;
  }

  private static List<Serializable> rows(ZkMyListUnitQueryVariformUiCommandTableViewController inMyList) {
    // The cast expects a primary-key model whose elements are ValueHolders; each row's entity key
    // is the visit gkey that the assertions compare.
    ZPrimaryKeyQueryTableModel model = (ZPrimaryKeyQueryTableModel) inMyList.getTable().getModel();
    List<Serializable> rows = new ArrayList<Serializable>();
    for (int i = 0; i < model.getSize(); i++) {
      rows.add(((ValueHolder) model.getElementAt(i)).getEntityPrimaryKey());
    }
    return rows;
  }

  /**
   * Depth-first with the root ahead of its children, so the result follows the order of the
   * component tree.
   */
  private static <T> List<T> find(Component inRoot, Class<T> inType) {
    List<T> found = new ArrayList<T>();
    if (inType.isInstance(inRoot)) {
      found.add(inType.cast(inRoot));
    }
    for (Component child : inRoot.getChildren()) {
      found.addAll(find(child, inType));
    }
    return found;
  }
}
