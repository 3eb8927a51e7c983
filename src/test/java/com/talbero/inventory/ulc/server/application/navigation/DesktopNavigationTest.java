package com.talbero.inventory.ulc.server.application.navigation;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.ulc.server.application.dashboard.Dashboard;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.navigation.DynamicNavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;
import com.ulcjava.base.application.ULCContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

import static org.junit.Assert.*;

/**
 * The desktop client's entry points: a navigation id opens the screen the module's navigation definition names (the
 * unit query table, with the unit actions registered by the command providers), and the dashboard opens the
 * recent-moves gadget, which lists the moves of the last fifteen minutes only.
 */
public class DesktopNavigationTest {

  private UserContext _uc;
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();

  @Before
  public void setUp() throws Exception {
    _uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    _contexts.setContext(new StandAloneTestPresentationRequestContext(_uc));
  }

  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  @Test
  public void unitQueryOpensWithItsUnitsAndItsActionsRun() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("NAVU2500010", UfvTransitStateEnum.S40_YARD);
      ufvs[1] = InventoryTestUtils.makeUfv("NAVU2500047", UfvTransitStateEnum.S40_YARD);
    }).throwIfError();
    DynamicNavigation navigation = NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery);
    UnitQueryTableViewController units = (UnitQueryTableViewController) navigation.getController();
    List<Object> listed = unitIds(units.getTableView().getTable());
    assertTrue(listed.toString(), listed.contains("NAVU2500010") && listed.contains("NAVU2500047"));
    assertNotNull(units.getCommand(ArgoUserActions.INV_PARENT_MENU_ADMIN));
    assertNotNull(units.getCommand(ArgoUserActions.INV_ADD_FLAG_ON_UNIT));
    assertNotNull(units.getCommand(ArgoUserActions.INV_RECORD_GUARANTEE));
    units.getCommand(ArgoUserActions.INV_UNIT_DEPART).execute("UnitFacilityVisit", new Serializable[]{ufvs[0].getUfvGkey()});
    assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufvs[0].getUfvTransitState());
    assertEquals(UfvTransitStateEnum.S40_YARD, ufvs[1].getUfvTransitState());
    assertNull(NavigationDefinitions.open(NavigationId.getInstance("NoSuchScreen")));
  }

  @Test
  public void recentMovesGadgetListsTheLastFifteenMinutes() throws Exception {
    final Serializable[] ufvs = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("NAVU2500026", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      ufvs[1] = InventoryTestUtils.makeUfv("NAVU2500031", UfvTransitStateEnum.S40_YARD).getUfvGkey();
    }).throwIfError();
    for (int i = 0; i < 2; i++) {
      FieldChanges move = new FieldChanges();
      move.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, i == 0 ? "NAVU2500026" : "NAVU2500031");
      move.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "N2" + i);
      BizRequest request = new BizRequest(_uc);
      request.addCrudOperation(new CrudOperation(null, 2, "UnitFacilityVisit", move, new Serializable[]{ufvs[i]}));
      BizResponse response = CrudDelegate.executeBizRequest(request, "invRecordYardMove");
      assertFalse(String.valueOf(response.getMessages()), response.hasError());
    }
    new PersistenceTemplate(_uc).invokeRunnable(() -> MoveEvent.getLastMoveEvent(UnitFacilityVisit.hydrate(ufvs[1]))
        .setMveTimePut(new Date(System.currentTimeMillis() - 20 * 60 * 1000L))).throwIfError();
    ULCContainer gadget = (ULCContainer) Dashboard.openGadget("recentMovesGadget").getComponent();
    List<Object> moved = unitIds((ULCMetafieldTable) gadget.getComponents()[0]);
    assertTrue(moved.toString(), moved.contains("NAVU2500026"));
    assertFalse(moved.contains("NAVU2500031"));
    try {
      Dashboard.openGadget("noSuchGadget");
      fail("an unknown gadget opened");
    } catch (NoSuchBeanDefinitionException e) {
      // as the dashboard answers for a gadget no module defines
    }
  }

  private static List<Object> unitIds(ULCMetafieldTable inTable) {
    AbstractMetafieldTableModel model = inTable.getMetafieldTableModel();
    List<Object> ids = new ArrayList<Object>();
    for (int i = 0; i < model.getRowCount(); i++) {
      Object id = model.getValues(i).getFieldValue(UnitField.UFV_UNIT_ID);
      ids.add(id != null ? id : model.getValues(i).getFieldValue(UnitField.MVE_UNIT_ID));
    }
    return ids;
  }
}
