/*
 * Drives the desktop screens as a user would and checks what they change. Each test first seeds
 * its entities in a PersistenceTemplate block run as the shared UserContext. It then opens a
 * screen by node id through NavigationDefinitions.open and works it through the controller's
 * commands, form widgets and buttons. The outcome is read back from fresh lookups in another block
 * or from the screen's table models and widget values. setUp installs one request context per test
 * and tearDown clears it. Every helper that reads PresentationContextUtils.getRequestContext()
 * depends on that context. The public static helpers (screen, enter, pick, lov, open, save) turn
 * field ids and list labels into widget values and button presses.
 */
package com.talbero.inventory.ulc.server.application.navigation;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoShellOrderManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.GateAppointment;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.ulc.server.application.controller.ArgoUiEntityCommandProvider;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.argo.ulc.server.application.controller.form.IInspectorPanel;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.argo.zk.controller.ArgoDefaultTableController;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.ulc.server.application.dashboard.Dashboard;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.navigation.DynamicNavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.GoodsDeclaration;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.units.UnitEventExtractorPea;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitReroutePosterPea;
import com.talbero.inventory.presentation.controller.EquipmentDamageVHFormController;
import com.talbero.inventory.ulc.server.application.controller.ShowInspectorCommand;
import com.talbero.inventory.ulc.server.application.controller.form.UnitPlacardsInspectorPanel;
import com.talbero.inventory.ulc.server.application.controller.table.EquipmentStateTableViewController;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;
import com.talbero.inventory.ulc.server.application.view.component.AttachedEquipmentInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.DamagesInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitGoodsDeclarationInspectorPanel;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.ulc.server.application.controller.table.TbdUnitTableViewController;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCTextArea;
import com.ulcjava.base.application.ULCTextField;
import com.ulcjava.base.application.event.IActionListener;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;

import static org.junit.Assert.*;

/**
 * The desktop client's entry points: a navigation id opens the screen the module's navigation definition names (the
 * unit query table, with the unit actions registered by the command providers and the lists of the forms they open, its
 * list-selected action refusing too many units with a message; the yard and vessel screens, each
 * recording what its form names for the unit entered and refusing a mistake, the seal screen inspecting the unit entered;
 * the unit finder; the equipment states, their inspector and their container use;
 * the My List, work instruction, billing event and pool screens, whose other actions run the module's commands), and
 * the dashboard opens the recent-moves gadget, which lists the moves of the last fifteen minutes only.
 */
public class DesktopNavigationTest {

  /**
   * Built in setUp for the launcher's settings' user. Every seed and check block passes it to
   * PersistenceTemplate, so all of them run as that user.
   */
  private UserContext _uc;
  /**
   * One manager per test instance. setUp sets the request context through it and tearDown clears
   * it, so the helpers below find a context only between the two.
   */
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();

  /**
   * JUnit runs this before each test, so each test gets a new UserContext and request context from
   * desktopContext rather than sharing them.
   */
  @Before
  public void setUp() throws Exception {
    _uc = desktopContext(_contexts);
  }

  /**
   * JUnit runs this after each test, failed ones included, so a failing test still leaves no
   * request context behind.
   */
  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  /**
   * The unit query opens with seeded units listed, its registered actions present, depart acting
   * on the selected visit only, and list-selected refusing an oversized selection with a message.
   * An unknown node id opens nothing.
   */
  @Test
  public void unitQueryOpensWithItsUnitsAndItsActionsRun() throws Exception {
    // A lambda can capture only effectively final locals, so the visits made inside the block are
    // handed out through this final array and read after it.
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    // The seed runs in its own block and throwIfError is chained after it, so the screen opened
    // below comes after the seed block has finished.
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("NAVU2500010", UfvTransitStateEnum.S40_YARD);
      ufvs[1] = InventoryTestUtils.makeUfv("NAVU2500047", UfvTransitStateEnum.S40_YARD);
    }).throwIfError();
    // The cast would fail with a ClassCastException if the UnitQuery node named a screen of
    // another controller type.
    DynamicNavigation navigation = NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery);
    UnitQueryTableViewController units = (UnitQueryTableViewController) navigation.getController();
    // unitIds reads the unit id column of every row. Other tests' units may be listed too, so the
    // next assertion uses contains and prints the whole list on failure.
    List<Object> listed = unitIds(units.getTableView().getTable());
    assertTrue(listed.toString(), listed.contains("NAVU2500010") && listed.contains("NAVU2500047"));
    // Only presence is checked for these three actions. A null answer means no command provider
    // registered the action for this screen.
    assertNotNull(units.getCommand(ArgoUserActions.INV_PARENT_MENU_ADMIN));
    assertNotNull(units.getCommand(ArgoUserActions.INV_ADD_FLAG_ON_UNIT));
    assertNotNull(units.getCommand(ArgoUserActions.INV_RECORD_GUARANTEE));
    // Only the first visit's key is passed. The next two assertions show the departure reached
    // that visit alone, the other staying S40_YARD.
    units.getCommand(ArgoUserActions.INV_UNIT_DEPART).execute("UnitFacilityVisit", new Serializable[]{ufvs[0].getUfvGkey()});
    assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufvs[0].getUfvTransitState());
    assertEquals(UfvTransitStateEnum.S40_YARD, ufvs[1].getUfvTransitState());
    List<Object> shown = new ArrayList<Object>();
    // Attaches an appender to the MessageDialog logger, so the message the oversized selection
    // shows lands in the list.
    collectLogged(MessageDialog.class, shown);
    // An array of 951 null keys. Only its length matters to the limit, and the expected message
    // below is built with 950, one fewer than the keys sent.
    units.getCommand(ArgoUserActions.INV_LIST_SELECTED).execute("UnitFacilityVisit", new Serializable[951]);
    // The expected text is built from the same translation key and arguments, so the assertion
    // does not depend on the locale's wording.
    assertTrue(shown.toString(), shown.toString().contains(ViewHelper.getTranslation(InventoryPropertyKeys.MY_LIST_TOO_MANY, 950, "List Selected")));
    // For an id with no definition, open answers null rather than throwing.
    assertNull(NavigationDefinitions.open(NavigationId.getInstance("NoSuchScreen")));
  }

  /**
   * Add to My List from the unit query: the open My List shows the two visits; a visit that does not exist is not listed.
   * The My List's remove takes the visits off; its add form adds the units of the ids typed, an unknown id none.
   */
  @Test
  public void unitsAddedToMyListShowInTheOpenMyList() throws Exception {
    // Slots 0 and 1 are filled in the seed block. Slot 2 holds a key given to no visit the test
    // creates, so the add below gets one key that matches nothing.
    final Serializable[] keys = new Serializable[]{null, null, Long.valueOf(-25L)};
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      keys[0] = InventoryTestUtils.makeUfv("NAVU2500052", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      keys[1] = InventoryTestUtils.makeUfv("NAVU2500068", UfvTransitStateEnum.S40_YARD).getUfvGkey();
    }).throwIfError();
    // My List is opened before anything is added and read afterwards without being reopened. This
    // checks that the open My List table shows the added visits.
    UnitQueryTableViewController myList = (UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.MyUfvList).getController();
    UnitQueryTableViewController units = (UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery).getController();
    units.getCommand(ArgoUserActions.INV_MY_LIST_ADD_SELECTED).execute("UnitFacilityVisit", keys);
    List<Object> listed = unitIds(myList.getTableView().getTable());
    assertTrue(listed.toString(), listed.contains("NAVU2500052") && listed.contains("NAVU2500068"));
    // invGetMyListUfvKeys reads the stored My List keys through a business request, independently
    // of what the table shows.
    List<Serializable> persisted = Arrays.asList((Serializable[]) CrudDelegate.executeBizRequest(new BizRequest(_uc), "invGetMyListUfvKeys").getReturnValue());
    assertTrue(persisted.containsAll(Arrays.asList(keys[0], keys[1])));
    assertFalse(persisted.contains(keys[2]));
    // The remove is sent all three keys, including the unknown one, and both real visits must be
    // gone afterwards.
    myList.getCommand(ArgoUserActions.INV_MY_LIST_REMOVE_SELECTED).execute("UnitFacilityVisit", keys);
    persisted = Arrays.asList((Serializable[]) CrudDelegate.executeBizRequest(new BizRequest(_uc), "invGetMyListUfvKeys").getReturnValue());
    assertFalse(persisted.contains(keys[0]) || persisted.contains(keys[1]));

    // With no keys selected, the add-from-form action opens a dialog, taken below as the last one
    // ViewHelper created.
    myList.getCommand(ArgoUserActions.INV_MY_LIST_ADD_FROM_FORM).execute("UnitFacilityVisit", new Serializable[0]);
    List<ULCComponent> parts = new ArrayList<ULCComponent>();
    components(ViewHelper.getCreatedDialogs().get(ViewHelper.getCreatedDialogs().size() - 1), parts);
    // components collects depth first in child order. The text area must therefore come before the
    // OK button, or OK would be pressed before the ids are typed. One of the two ids typed is a
    // unit never created.
    for (ULCComponent part : parts) {
      if (part instanceof ULCTextArea) {
        ((ULCTextArea) part).setText("NAVU2500068 NAVU9900024");
      } else if (part instanceof ULCButton && "OK".equals(((ULCButton) part).getText())) {
        ((ULCButton) part).getActionListeners()[0].actionPerformed(null);
      }
    }
    persisted = Arrays.asList((Serializable[]) CrudDelegate.executeBizRequest(new BizRequest(_uc), "invGetMyListUfvKeys").getReturnValue());
    // Only NAVU2500068's visit comes back. keys[0]'s unit was not typed, and the unknown id adds
    // nothing.
    assertTrue(persisted.contains(keys[1]) && !persisted.contains(keys[0]));
    assertTrue(unitIds(myList.getTableView().getTable()).contains("NAVU2500068"));
    // Takes the one visit still on My List off again before the test ends.
    myList.getCommand(ArgoUserActions.INV_MY_LIST_REMOVE_SELECTED).execute("UnitFacilityVisit", new Serializable[]{keys[1]});
  }

  @Test
  public void workInstructionScreenDeletesCompletedInstructionsOnly() throws Exception {
    // Three instructions: indexes 0 and 1 are COMPLETE, index 2 is PLANNED, as the i < 2 choice
    // below sets them.
    final Serializable[] wis = new Serializable[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // A named queue in the thread's yard, found or created, holds the three instructions.
      WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "NAV25 QUEUE");
      for (int i = 0; i < wis.length; i++) {
        // The unit ids come out as NAWU2500010, NAWU2500011 and NAWU2500012.
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("NAWU250001" + i, UfvTransitStateEnum.S40_YARD);
        wis[i] = InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), wq, WiMoveKindEnum.YardMove,
            i < 2 ? WiMoveStageEnum.COMPLETE : WiMoveStageEnum.PLANNED).getWiGkey();
      }
    }).throwIfError();
    UnitQueryTableViewController wiQuery =
        (UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.WorkInstructionQuery).getController();
    // The completed pair and the planned one go in separate calls, so whatever the action does
    // with the planned instruction cannot change the outcome for the pair.
    wiQuery.getCommand(ArgoUserActions.INV_WI_DELETE).execute("WorkInstruction", new Serializable[]{wis[0], wis[1]});
    wiQuery.getCommand(ArgoUserActions.INV_WI_DELETE).execute("WorkInstruction", new Serializable[]{wis[2]});
    // HibernateApi.get answers null for a deleted row, so the three checks separate deleted from
    // kept.
    assertNull(HibernateApi.getInstance().get(WorkInstruction.class, wis[0]));
    assertNull(HibernateApi.getInstance().get(WorkInstruction.class, wis[1]));
    assertNotNull(HibernateApi.getInstance().get(WorkInstruction.class, wis[2]));
  }

  /** The billing events screen lists each event with its unit and status; queued events are cancelled, an invoiced one is not. */
  @Test
  public void chargeableUnitEventScreenCancelsQueuedEvents() throws Exception {
    // Holds the visits' keys, which the extractor below takes.
    final Serializable[] ufvs = new Serializable[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // Makes UNIT_YARD_MOVE billable for UNIT entities, so the move recorded next for each unit
      // is extracted.
      EventType.findOrCreateBillableEventType(EventEnum.UNIT_YARD_MOVE.getId(), null, LogicalEntityEnum.UNIT, null);
      for (int i = 0; i < ufvs.length; i++) {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("NACU250001" + i, UfvTransitStateEnum.S40_YARD);
        // Exactly one billable event per unit, which is where the count of 3 below comes from.
        ufv.getUfvUnit().recordUnitEvent(EventEnum.UNIT_YARD_MOVE, null, "moved");
        ufvs[i] = ufv.getUfvGkey();
      }
      assertEquals(3, new UnitEventExtractorPea().extractUnitEvents(ufvs)); // each unit's move; UNIT_CREATE is not billable
    }).throwIfError();
    ArgoDefaultVariformTableViewController screen =
        (ArgoDefaultVariformTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.ChargeableUnitEvent).getController();
    // The billing events screen's table as it was filled on open. Rows of other tests are skipped
    // by the unit id prefix below.
    AbstractMetafieldTableModel rows = screen.getTableView().getTable().getMetafieldTableModel();
    Serializable[] cues = new Serializable[3];
    for (int i = 0; i < rows.getRowCount(); i++) {
      String eqId = (String) rows.getValues(i).getFieldValue(ArgoExtractField.BEXU_EQ_ID);
      if (String.valueOf(eqId).startsWith("NACU250001")) {
        assertEquals("QUEUED", rows.getValues(i).getFieldValue(ArgoExtractField.BEXU_STATUS));
        // Character 10 of the id is its last digit, so the row lands at its creation index. For
        // example, NACU2500012 gives '2' - '0' = 2, and so cues[2].
        cues[eqId.charAt(10) - '0'] = rows.getValues(i).getEntityPrimaryKey();
      }
    }
    // The third event is marked INVOICED before any cancel, so the second call sends the action
    // only an invoiced event.
    HibernateApi.getInstance().get(ChargeableUnitEvent.class, cues[2]).setBexuStatus("INVOICED");
    // Two calls, as in the work instruction test: the queued pair first, then the invoiced event
    // alone.
    screen.getCommand(ArgoUserActions.INV_CANCEL_UNIT_EVENT).execute("ChargeableUnitEvent", new Serializable[]{cues[0], cues[1]});
    screen.getCommand(ArgoUserActions.INV_CANCEL_UNIT_EVENT).execute("ChargeableUnitEvent", new Serializable[]{cues[2]});
    // Per index: the two queued events end CANCELLED and the invoiced one keeps its status.
    String[] expected = {"CANCELLED", "CANCELLED", "INVOICED"};
    for (int i = 0; i < cues.length; i++) {
      assertEquals(expected[i], HibernateApi.getInstance().get(ChargeableUnitEvent.class, cues[i]).getBexuStatus());
    }
  }

  /** Pool purge from the pools screen removes the two selected pools; with none selected nothing goes. */
  @Test
  public void poolScreenPurgesTheSelectedPools() throws Exception {
    // Three pools: the first two are purged and the third is the control that must survive.
    String[] ids = {"NAP251", "NAP252", "NAP253"};
    for (String id : ids) {
      // Each pool is created through the launcher's SNX import, whose answer must contain OK.
      assertTrue(InventoryLauncher.invoke(_uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()),
          "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><pool id=\"" + id + "\" name=\"" + id + "\"/></argo:snx>").contains("OK"));
    }
    ArgoDefaultVariformTableViewController pools =
        (ArgoDefaultVariformTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.EquipPool).getController();
    // A purge with no selection. The next assertion checks the first pool is still found.
    pools.getCommand(ArgoUserActions.INV_POOL_PURGE).execute("Pool", new Serializable[0]);
    assertNotNull(Pool.findPool(ids[0]));
    pools.getCommand(ArgoUserActions.INV_POOL_PURGE).execute("Pool", new Serializable[]{Pool.findPool(ids[0]).getPoolGkey(),
        Pool.findPool(ids[1]).getPoolGkey()});
    assertNull(Pool.findPool(ids[0]));
    assertNull(Pool.findPool(ids[1]));
    assertNotNull(Pool.findPool(ids[2]));
  }

  /** View gate appointments on the unit query shows the gate appointments of the selected visit's unit, with their columns. */
  @Test
  public void gateAppointmentsOfTheSelectedUnit() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < ufvs.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("NAGU250001" + i, UfvTransitStateEnum.S40_YARD);
        GateAppointment appointment = new GateAppointment();
        // Appointment numbers 2500 and 2501, each tied to one visit's unit.
        appointment.setGapptNbr(Long.valueOf(2500 + i));
        appointment.setGapptUnit(ufvs[i].getUfvUnit());
        HibernateApi.getInstance().save(appointment);
      }
    }).throwIfError();
    // Builds the command straight from the entity command provider bean by the action's name and
    // the current request context, rather than from a screen.
    IBaseCommand view = ((ArgoUiEntityCommandProvider) Roastery.getBean("argoUiEntityCommandProvider"))
        .deriveBaseCommandByUserAction(ArgoUserActions.VIEW_GATE_APPOINTMENTS.getName(), PresentationContextUtils.getRequestContext());
    // Both visits are passed with ufvs[1] first. The assertions below expect one row, for
    // NAGU2500011's appointment 2501.
    view.setSource(Arrays.asList(ufvs[1].getUfvGkey(), ufvs[0].getUfvGkey()));
    // execute answers a table controller here, whose table model is read as a
    // ZPrimaryKeyQueryTableModel.
    ZPrimaryKeyQueryTableModel rows = (ZPrimaryKeyQueryTableModel) ((ArgoDefaultTableController) view.execute(view.getAttributes())).getTable().getModel();
    assertEquals(1, rows.getSize());
    // Values are read by metafield id, with the dotted path gapptUnit.unitId reaching the unit's
    // id through the appointment.
    assertEquals(Long.valueOf(2501), ((ValueHolder) rows.getElementAt(0)).getFieldValue(MetafieldIdFactory.valueOf("gapptNbr")));
    assertEquals("NAGU2500011", ((ValueHolder) rows.getElementAt(0)).getFieldValue(MetafieldIdFactory.valueOf("gapptUnit.unitId")));
  }

  /**
   * The equipment states screen lists the units' states; its inspect action opens the equipment inspector of the selected
   * state's equipment, none with nothing selected; its container use form (INV022, as
   * the screen's action opens it) sets the grade and off-hire location of both states; an unknown grade sets nothing.
   */
  @Test
  public void equipmentStatesAreListedInspectedAndContainerUseSetsBoth() throws Exception {
    // Slots 0 and 1 hold the two EquipmentState keys. Slot 2 holds an EquipGrade key, used as the
    // valid grade in the container use rounds.
    final Serializable[] states = new Serializable[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        Unit unit = InventoryTestUtils.makeUfv("NAVU330001" + i, UfvTransitStateEnum.S40_YARD).getUfvUnit();
        // Each state is that of the unit's primary equipment for the thread's operator.
        states[i] = EquipmentState.findOrCreateEquipmentState(unit.getPrimaryEq(), ContextHelper.getThreadOperator()).getEqsGkey();
      }
      states[2] = EquipGrade.findOrCreateEquipGrade("NAV33").getEqgrdGkey();
    }).throwIfError();
    EquipmentStateTableViewController screen =
        (EquipmentStateTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitEquipmentStateTable).getController();
    AbstractMetafieldTableModel model = screen.getTableView().getTable().getMetafieldTableModel();
    List<Object> listed = new ArrayList<Object>();
    for (int i = 0; i < model.getRowCount(); i++) {
      listed.add(model.getValues(i).getFieldValue(MetafieldIdFactory.valueOf("eqsEquipment.eqIdFull")));
    }
    assertTrue(listed.toString(), listed.contains("NAVU3300010") && listed.contains("NAVU3300011"));
    assertNotNull(screen.getCommand(ArgoUserActions.INV_UPDATE_CONTAINER_USE));
    List<ULCCarinaDialog> dialogs = ViewHelper.getCreatedDialogs();
    // Rounds 0 and 1 inspect one state each. Round 2 selects nothing and must open no dialog, so
    // its expected title is null.
    for (int i = 0; i < 3; i++) {
      // The count before execute lets only a dialog opened by this call be read. This counts on
      // the list fetched once above growing with later dialogs.
      int opened = dialogs.size();
      screen.getCommand(ArgoUserActions.INV_INSPECT_ES).execute("EquipmentState", i < 2 ? new Serializable[]{states[i]} : new Serializable[0]);
      assertEquals(i < 2 ? ViewHelper.getTranslation(InventoryPropertyKeys.EQUIPMENT_INSPECTOR_SPECIFIC_TITLE, "NAVU330001" + i) : null,
          dialogs.size() > opened ? dialogs.get(opened).getTitle() : null);
    }
    // Two rounds of the container use form. The first uses a grade key that names no grade, the
    // second the grade created above.
    for (Serializable grade : new Serializable[]{Long.valueOf(-33L), states[2]}) {
      // Opens INV022 directly, with both states as its selection, rather than through the screen's
      // action.
      VariformUiCommand use = new VariformUiCommand("INV022");
      use.execute("EquipmentState", new Serializable[]{states[0], states[1]});
      FormController form = (FormController) use.getAttribute("controller");
      form.getFormWidget(UnitField.EQS_GRADE_I_D).setValue(grade);
      form.getFormWidget(UnitField.EQS_OFFHIRE_LOCATION).setValue("NAV33 DEPOT");
      // save fires the OK button's onClick listeners.
      save(form);
      for (int i = 0; i < 2; i++) {
        EquipmentState state = HibernateApi.getInstance().get(EquipmentState.class, states[i]);
        // grade == states[2] compares references to the same array element. In the first round
        // both fields are expected null, so with an unknown grade the off-hire location is not set
        // either.
        assertEquals(grade == states[2] ? "NAV33 DEPOT" : null, state.getEqsOffhireLocation());
        // Compares the stored grade's key, or null when no grade is set, against the grade
        // expected for the round.
        assertEquals(grade == states[2] ? states[2] : null, state.getEqsGradeID() == null ? null : state.getEqsGradeID().getEqgrdGkey());
      }
    }
  }

  /** The equipment inspector (the equipment states screen's inspect action) shows each unit's damage severity; none for an undamaged unit. */
  @Test
  public void equipmentInspectorShowsTheDamageSeverityOfEachUnit() throws Exception {
    // Index 2 is null: that unit gets no damage item, and its inspector must show no severity.
    final EqDamageSeverityEnum[] severities = {EqDamageSeverityEnum.MAJOR, EqDamageSeverityEnum.MINOR, null};
    final Serializable[] states = new Serializable[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < 3; i++) {
        Unit unit = InventoryTestUtils.makeUfv("NAVU340001" + i, UfvTransitStateEnum.S40_YARD).getUfvUnit();
        if (severities[i] != null) {
          // Adds one damage of type NAV34 with the round's severity to the unit's primary
          // equipment.
          unit.addDamageItem(unit.getPrimaryEq(), EquipDamageType.findOrCreateEquipDamageType("NAV34", "dent", null), null, severities[i], new Date(), null);
        }
        states[i] = EquipmentState.findOrCreateEquipmentState(unit.getPrimaryEq(), ContextHelper.getThreadOperator()).getEqsGkey();
      }
    }).throwIfError();
    EquipmentStateTableViewController screen =
        (EquipmentStateTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitEquipmentStateTable).getController();
    List<ULCCarinaDialog> dialogs = ViewHelper.getCreatedDialogs();
    for (int i = 0; i < 3; i++) {
      screen.getCommand(ArgoUserActions.INV_INSPECT_ES).execute("EquipmentState", new Serializable[]{states[i]});
      // The last created dialog is the inspector just opened. shown finds the label whose text is
      // the field id and reads the label after it.
      assertEquals(severities[i] == null ? null : severities[i].getKey(), shown(dialogs.get(dialogs.size() - 1), "eqsDamageSeverity"));
    }
  }

  /** The equipment inspector shows the last position of a unit moved in the yard (the yard move screen) and of one loaded (the vessel load screen). */
  @Test
  public void equipmentInspectorShowsTheLastPositionAfterAYardMoveAndALoad() throws Exception {
    final Serializable[] states = new Serializable[2];
    final Serializable[] cvd = new Serializable[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // A vessel visit in WORKING, which the load below needs.
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("NAV68V", "NAV");
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      cvd[0] = cv.getCvCvd().getCvdGkey();
      for (int i = 0; i < 2; i++) {
        // The visit is passed to makeUfv along with the other arguments.
        Unit unit = InventoryTestUtils.makeUfv("NAVU680001" + i, UfvTransitStateEnum.S40_YARD, null, cv, "N68").getUfvUnit();
        states[i] = EquipmentState.findOrCreateEquipmentState(unit.getPrimaryEq(), ContextHelper.getThreadOperator()).getEqsGkey();
      }
    }).throwIfError();
    // Moves the first unit to yard slot N69 through the yard move screen.
    enter(screen(InventoryNavigationNodes.YardMove), "unitDigits", "NAVU6800010", "unitYardSlot", "N69");
    // Loads the second unit onto the visit at stow position 010268 through the vessel load screen.
    enter(screen(InventoryNavigationNodes.VesselLoad), "unitLoadVessel", cvd[0], "unitDigits", "NAVU6800011", "unitStowPos", "010268");
    EquipmentStateTableViewController screen =
        (EquipmentStateTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitEquipmentStateTable).getController();
    List<ULCCarinaDialog> dialogs = ViewHelper.getCreatedDialogs();
    // Expected positions by index, each ending in the slot or stow entered above.
    String[] positions = {"Y-YRD1111-N69", "V-NAV68V-010268"};
    for (int i = 0; i < 2; i++) {
      screen.getCommand(ArgoUserActions.INV_INSPECT_ES).execute("EquipmentState", new Serializable[]{states[i]});
      assertEquals(positions[i], shown(dialogs.get(dialogs.size() - 1), "eqsLastPosName"));
    }
  }

  /** The value the dialog shows beside the label of the field. */
  private static String shown(ULCContainer inDialog, String inLabel) {
    List<ULCComponent> parts = new ArrayList<ULCComponent>();
    components(inDialog, parts);
    String shown = null;
    // Starts at 1 so each component has one before it. A label matching inLabel makes the very
    // next component the answer, and a later match overwrites an earlier one. The next component
    // must be a ULCLabel, or the cast fails. With no match the answer is null.
    for (int p = 1; p < parts.size(); p++) {
      if (parts.get(p - 1) instanceof ULCLabel && inLabel.equals(((ULCLabel) parts.get(p - 1)).getText())) {
        shown = ((ULCLabel) parts.get(p)).getText();
      }
    }
    return shown;
  }

  /**
   * The unit menu's Update Hazards (INV031) and Set Damages (the module's damages command, INV032) show and save the hazards
   * and damages of both selected units; an unknown IMDG class (the goods left with no hazards) and a damage with no type are refused.
   */
  @Test
  public void unitMenuUpdatesHazardsAndSetsDamagesOfBothUnits() throws Exception {
    // Slots 0 and 1 hold the two visits and slot 2 the damage type key, used in the last round.
    final Serializable[] keys = new Serializable[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      keys[0] = InventoryTestUtils.makeUfv("NAVU4000012", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      keys[1] = InventoryTestUtils.makeUfv("NAVU4000028", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      keys[2] = EquipDamageType.findOrCreateEquipDamageType("NAV40", "dent", null).getEqdmgtypGkey();
    }).throwIfError();
    Serializable[] ufvs = {keys[0], keys[1]};
    MetafieldId hazards = MetafieldIdFactory.valueOf("ufvUnit.unitGoods.goodsHazardVao");
    // Four rounds alternate forms. Round 0 sends hazards with class 9.9, round 1 a damage with no
    // type, round 2 hazards with class 3, and round 3 a damage of type NAV40. The checks expect
    // hazards from round 2 on and one damage only after round 3.
    for (int i = 0; i < 4; i++) {
      // open goes through the unit query each round, so every round edits a newly opened form for
      // both visits.
      FormController form = open(i % 2 == 0 ? ArgoUserActions.INV_UPDATE_HAZARDS : ArgoUserActions.INV_SET_DAMAGES, ufvs);
      ValueObject item = new ValueObject(i % 2 == 0 ? "HazardItem" : "UnitEquipDamageItem");
      if (i % 2 == 0) {
        item.setFieldValue(InventoryField.HZRDI_IMDG_CLASS, i == 0 ? "9.9" : "3");
        item.setFieldValue(InventoryField.HZRDI_U_NNUM, "1203");
      } else {
        item.setFieldValue(InventoryField.DMGITEM_TYPE, i == 1 ? null : keys[2]);
      }
      // Sets a one-row array into the grid widget of the round's form before save.
      form.getFormWidget(i % 2 == 0 ? hazards : UnitField.UNIT_DAMAGE_VAO).setValue(new ValueHolder[]{item});
      save(form);
      for (Serializable ufv : ufvs) {
        Unit unit = UnitFacilityVisit.hydrate(ufv).getUfvUnit();
        // Read for both visits, so a save that reached only one unit would fail here.
        assertEquals(i >= 2, unit.getUnitIsHazard());
        assertEquals(i >= 2, unit.getUnitGoods().getGdsHazards() != null);
        assertEquals(i >= 3 ? 1 : 0, unit.getUnitDamageVao().length);
      }
    }
    FormController shown = open(ArgoUserActions.INV_UPDATE_HAZARDS, ufvs);
    // Reopening the hazards form shows the stored class as ImdgClass.IMDG_3, although the string 3
    // was entered.
    assertEquals(ImdgClass.IMDG_3, ((ValueHolder[]) shown.getFormWidget(hazards).getValue())[0].getFieldValue(InventoryField.HZRDI_IMDG_CLASS));
  }

  /**
   * Reserve Equipment (INV053) lists the equipment orders of the units' line by number and reserves for the one picked;
   * units of two lines are refused.
   */
  @Test
  public void reserveEquipmentListsTheOrdersOfTheLineByNumber() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      IArgoEquipmentOrderManager orders = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
      LineOperator line = LineOperator.findOrCreateLineOperator("T49L");
      // BKG4902 is created before BKG4901, so the sorted list checked below shows order by number,
      // not by creation.
      for (String nbr : new String[]{"BKG4902", "BKG4901"}) {
        orders.createEquipmentOrderItem(orders.createBooking(line, nbr, null, FreightKindEnum.MTY, null, null, null),
            EquipType.findOrCreateEquipType("2200"), Long.valueOf(2));
      }
      // A booking of another line, which must not appear in the first unit's list.
      orders.createBooking(LineOperator.findOrCreateLineOperator("T49M"), "BKG4903", null, FreightKindEnum.MTY, null, null, null);
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("RSVU490001" + i, UfvTransitStateEnum.S40_YARD);
        // ufvs[0] gets line T49L and ufvs[1] line T49M, so the pair spans two lines.
        ufvs[i].getUfvUnit().updateLineOperator(LineOperator.findOrCreateLineOperator(i == 0 ? "T49L" : "T49M"));
      }
    }).throwIfError();
    UnitQueryTableViewController units = (UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery).getController();
    // The dialog count is unchanged after the mixed-line selection, which shows the action opened
    // no form for it.
    int opened = VariformUiCommand.getOpenedDialogs().size();
    units.getCommand(ArgoUserActions.INV_RESERVE_EQUIPMENT).execute("UnitFacilityVisit", new Serializable[]{ufvs[0].getUfvGkey(), ufvs[1].getUfvGkey()});
    assertEquals(opened, VariformUiCommand.getOpenedDialogs().size());

    FormController form = open(ArgoUserActions.INV_RESERVE_EQUIPMENT, ufvs[0].getUfvGkey());
    // lov keeps the list's own order, so keySet gives the labels as the widget lists them.
    Map<String, String> orders = lov(form.getFormWidget(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS));
    assertEquals(Arrays.asList("BKG4901 (BKG BOOK)", "BKG4902 (BKG BOOK)"), Arrays.asList(orders.keySet().toArray()));
    pick(form.getFormWidget(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS), "BKG4902 (BKG BOOK)");
    save(form);
    // Reads the departure order item's order number on the unit held since the seed block.
    assertEquals("BKG4902", ufvs[0].getUfvUnit().getUnitDepartureOrderItem().getEqboiOrder().getEqboNbr());
  }

  /**
   * Assign ERO (INV105) on two units of a line lists the line's equipment receive orders by number (not its booking nor another
   * line's ERO) and makes the units arrive by the ERO picked (an SNX unit's shell ERO of the line), by its second item picked where
   * the order item widget is shown (the line's items not unique), so the unit finder lists them by that item; an item picked for
   * another ERO before is dropped; units of two lines are refused.
   */
  @Test
  public void assignEroMakesTheUnitsArriveByTheOrder() throws Exception {
    // The SNX import creates line T51A and unit EROU5100016 on it, arriving by ERO-T51A.
    assertTrue(InventoryLauncher.invoke(_uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\">"
        + "<line-operator id=\"T51A\"/><unit id=\"EROU5100016\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"T51A\">"
        + "<equipment eqid=\"EROU5100016\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/><ero id=\"ERO-T51A\"/></unit></argo:snx>").contains("OK"));
    final Serializable[] ufvs = new Serializable[3];
    final EqBaseOrderItem[] ero = new EqBaseOrderItem[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // Adds a 4500 item of quantity 5 to the imported unit's arrival order. The answer is passed
      // to get as a key and loaded as ero[0], the item the units must end up arriving by.
      ero[0] = HibernateApi.getInstance().get(EqBaseOrderItem.class, ((IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager"))
          .createEquipmentOrderItem(unit("EROU5100016").getUnitArrivalOrderItem().getEqboiOrder().getEqboGkey(), EquipType.findOrCreateEquipType("4500"), 5L));
      // Marks the line's order items not unique, which with the setting below shows the order item
      // widget.
      LineOperator.findOrCreateLineOperator("T51A").setLineopOrderItemNotUnique(true);
      // Units EROU5100030 and EROU5100031 are on T51A, EROU5100032 on T51B.
      for (int i = 0; i < 3; i++) {
        Unit unit = InventoryTestUtils.makeUfv("EROU510003" + i, UfvTransitStateEnum.S40_YARD).getUfvUnit();
        unit.updateLineOperator(LineOperator.findOrCreateLineOperator(i < 2 ? "T51A" : "T51B"));
        ufvs[i] = unit.getUnitActiveUfvNowActive().getUfvGkey();
      }
      ((ArgoShellOrderManager) Roastery.getBean("shellOrder")).createOrUpdateShellBooking("BKG-T51A", UnitFacilityVisit.hydrate(ufvs[0]), null);
      ((ArgoShellOrderManager) Roastery.getBean("shellOrder")).createOrUpdateShellERO("ERO-T51B", UnitFacilityVisit.hydrate(ufvs[2]), null);
      ((IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager")).createEquipmentOrderItem(((ArgoShellOrderManager) Roastery
          .getBean("shellOrder")).createOrUpdateShellERO("ERO-T51C", UnitFacilityVisit.hydrate(ufvs[0]), null).getEqboGkey(), EquipType.findOrCreateEquipType("4500"), 5L);
    }).throwIfError();
    UnitQueryTableViewController units = (UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery).getController();
    int opened = VariformUiCommand.getOpenedDialogs().size();
    // A mixed-line pair: no dialog may open.
    units.getCommand(ArgoUserActions.INV_ASSIGN_ERO).execute("UnitFacilityVisit", new Serializable[]{ufvs[1], ufvs[2]});
    assertEquals(opened, VariformUiCommand.getOpenedDialogs().size());

    // The setting is turned on at the user's scope. The finally block turns it off again even when
    // an assertion fails, so later tests do not inherit it.
    showOrderItemWidget(_uc, true);
    try {
      FormController form = open(ArgoUserActions.INV_ASSIGN_ERO, ufvs[0], ufvs[1]);
      Map<String, String> eros = lov(form.getFormWidget(InventoryBizMetafield.ERO_NBR));
      assertFalse(eros.toString(), eros.containsKey("BKG-T51A") || eros.containsKey("ERO-T51B"));
      // Picks ERO-T51C and its 4500 item, then switches to ERO-T51A. The next assertion shows the
      // switch cleared the item.
      pick(form, "eroNbr", "ERO-T51C", "eqoItem", "4500", "eroNbr", "ERO-T51A");
      assertNull(form.getFormWidget(InventoryBizMetafield.EQO_ITEM).getValue());
      // The 4500 label now comes from ERO-T51A's items, the item held as ero[0].
      pick(form, "eqoItem", "4500");
      save(form);
    } finally {
      showOrderItemWidget(_uc, false);
    }
    List<String> arrived = new ArrayList<String>();
    for (Object unit : HibernateApi.getInstance().findEntitiesByDomainQuery(((UnitFinder) Roastery.getBean("unitFinder")).findUnitsForOrderItemDq(ero[0]))) {
      arrived.add(((Unit) unit).getUnitId());
    }
    // Exactly the two selected units, in this order. The imported unit arriving by ERO-T51A is not
    // listed for the new item.
    assertEquals(Arrays.asList("EROU5100030", "EROU5100031"), arrived);
  }

  /**
   * Update Physical Status (INV019) lists the chassis types for a chassis and saves the one picked; the damage row of Set
   * Damages lists the damage types and components of the unit's equipment class.
   */
  @Test
  public void physicalStatusAndDamagesListTheTypesOfTheChassisClass() throws Exception {
    final Serializable[] ufv = new Serializable[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // Two chassis types and one container type, so the type list can be checked for class.
      EquipType.createEquipType("CH49", EquipClassEnum.CHASSIS);
      EquipType.createEquipType("CH48", EquipClassEnum.CHASSIS);
      EquipType.createEquipType("CT49", EquipClassEnum.CONTAINER);
      // The chassis unit starts with type CH49, and the form below changes it to CH48.
      UnitFacilityVisit chassis = InventoryTestUtils.makeUfv(Chassis.findOrCreateChassis("LOVC490001", "CH49", DataSourceEnum.TESTING), UfvTransitStateEnum.S40_YARD);
      chassis.getUfvUnit().setUnitGoodsAndCtrWtKg(3000.0); // an empty unit's weight, which a change of type checks
      ufv[0] = chassis.getUfvGkey();
      EquipDamageType.findOrCreateEquipDamageType("D49CH", "bent", EquipClassEnum.CHASSIS);
      EquipDamageType.findOrCreateEquipDamageType("D49CT", "dent", EquipClassEnum.CONTAINER);
      EqComponent.findOrCreateEqComponent("C49CH", "axle", EquipClassEnum.CHASSIS);
    }).throwIfError();
    // Opens Update Physical Status for the chassis visit through the unit query.
    FormController physical = open(ArgoUserActions.INV_UPDATE_PHYSICAL_STATUS, ufv[0]);
    Map<String, String> types = lov(physical.getFormWidget(UnitField.UFV_EQUIP_TYPE));
    assertTrue(types.toString(), types.containsKey("CH48") && types.containsKey("CH49") && !types.containsKey("CT49"));
    pick(physical.getFormWidget(UnitField.UFV_EQUIP_TYPE), "CH48");
    save(physical);
    // Hydrated again by key, so the type is read from the stored unit rather than from an object
    // held since the seed.
    assertEquals("CH48", UnitFacilityVisit.hydrate(ufv[0]).getUfvUnit().getPrimaryEq().getEqEquipType().getEqtypId());

    // the damage row form, given the class the damages form was opened with, as the host's row editor opens it
    FormController damages = open(ArgoUserActions.INV_SET_DAMAGES, ufv[0]);
    // Builds the damage row form by hand with the type and component fields.
    Form item = new Form("damageRow", EntityIdFactory.valueOf("UnitEquipDamageItem"));
    item.addFieldUsage(new FieldUsageImp(InventoryField.DMGITEM_TYPE));
    item.addFieldUsage(new FieldUsageImp(InventoryField.DMGITEM_COMPONENT));
    EquipmentDamageVHFormController row = new EquipmentDamageVHFormController();
    row.setVariform(item);
    // Passes on the equipmentClass attribute the damages form was opened with. The lists below
    // depend on it.
    row.setAttribute("equipmentClass", damages.getAttribute("equipmentClass"));
    // initForm must answer true before the row's widgets are read.
    assertTrue(row.initForm());
    Map<String, String> damageTypes = lov(row.getFormWidget(InventoryField.DMGITEM_TYPE));
    // Labels are the id and description joined by " - ". The container damage type is absent from
    // the chassis row.
    assertTrue(damageTypes.toString(), damageTypes.containsKey("D49CH - bent") && !damageTypes.containsKey("D49CT - dent"));
    assertTrue(lov(row.getFormWidget(InventoryField.DMGITEM_COMPONENT)).containsKey("C49CH - axle"));
  }

  /**
   * The TBD units screen creates the units of a copy count (0 refused) with the visit, type, line, port and category picked from
   * their lists, clones one the number of times asked (0 refused) and bulk-updates the line of two.
   */
  @Test
  public void tbdUnitsAreCreatedClonedAndBulkUpdated() throws Exception {
    // Slot 0 is the outbound vessel visit, slot 1 line NAV, and slot 2 line NAV40, which the bulk
    // update moves two units to.
    final Serializable[] keys = new Serializable[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      keys[0] = BaseArgoTestCase.createTestVesselVisit("NAV40T", "NAV").getCvGkey();
      EquipType.findOrCreateEquipType("2200");
      keys[1] = LineOperator.findOrCreateLineOperator("NAV").getBzuGkey();
      RoutingPoint.findOrCreateRoutingPoint("NAV40", "NLRTM");
      keys[2] = LineOperator.findOrCreateLineOperator("NAV40").getBzuGkey();
    }).throwIfError();
    TbdUnitTableViewController screen = (TbdUnitTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.TbdUnits).getController();
    // A count of 0, then 2. Only the two of the second round are counted below, so a zero count
    // creates none.
    for (long count : new long[]{0L, 2L}) {
      // A new create command each round, whose form view is filled and submitted.
      ShowCreateFormCommand create = (ShowCreateFormCommand) screen.getCommand(FrameworkUserActions.CREATE);
      create.execute("TbdUnit", new Serializable[0]);
      pick(create.getFormView(), "tbduObCv", "NAV40T", "tbduEquipType", "2200", "tbduLineOperator", "NAV", "tbduPOD1", "NAV40", "tbduCategory", "EXPORT");
      // enter with only the clone count sets it and presses execute.
      enter(create.getFormView(), "tbdUnitCloneCount", count);
    }
    // The TBD units of this visit after a query refresh: the two created.
    List<Serializable> tbds = tbdUnits(screen, keys[0]);
    assertEquals(2, tbds.size());
    // Clones the first unit 0 times, then 3 times. Only the second round adds units: 2 + 3 = 5.
    for (long count : new long[]{0L, 3L}) {
      screen.getCommand(ArgoUserActions.INV_CLONE_TBDUNIT).execute("TbdUnit", new Serializable[]{tbds.get(0)});
      // The clone form is the last dialog VariformUiCommand opened.
      FormController clone = (FormController) VariformUiCommand.getOpenedDialogs().get(VariformUiCommand.getOpenedDialogs().size() - 1);
      clone.getFormWidget(InventoryBizMetafield.TBD_UNIT_CLONE_COUNT).setValue(count);
      save(clone);
    }
    assertEquals(5, tbdUnits(screen, keys[0]).size());
    // tbds still holds only the two originals, so the bulk update reaches them and not the clones.
    screen.getCommand(ArgoUserActions.INV_BULK_TBDU_UPDATE).execute("TbdUnit", tbds.toArray(new Serializable[2]));
    FormController bulk = (FormController) VariformUiCommand.getOpenedDialogs().get(VariformUiCommand.getOpenedDialogs().size() - 1);
    bulk.getFormWidget(InventoryField.TBDU_LINE_OPERATOR).setValue(keys[2]);
    save(bulk);
    for (Serializable tbd : tbdUnits(screen, keys[0])) {
      TbdUnit unit = HibernateApi.getInstance().get(TbdUnit.class, tbd);
      // The two originals now carry line NAV40 and the three clones keep NAV. Every unit keeps
      // category EXPORT.
      assertEquals(tbds.contains(tbd) ? keys[2] : keys[1], unit.getTbduLineOperator().getBzuGkey());
      assertEquals(UnitCategoryEnum.EXPORT, unit.getTbduCategory());
    }
  }

  /**
   * Enter Stow Plan (at the launcher's facility, its routing point the settings') lists the vessel visits, types, lines and
   * categories, the freight kinds of a stow plan (no break-bulk) and the vessel visit's itinerary for the POD, and stows each unit
   * entered with those picked on the vessel visit at its stow position, an empty one of a new container weighing its type's tare
   * arriving by the equipment receive order picked; a position that is no vessel slot is refused. The inbound unit flag screen
   * lists the vessel visits, the flag types of units and the lines, and flags a stowed unit with the type picked; a line other
   * than the unit's is refused.
   */
  @Test
  public void stowPlanIsEnteredForEachUnit() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("NAV40S", "NAV");
      // The itinerary's order, OAK then NAV40, is the order the POD list is checked in below.
      cv.getCvCvd().setCvdItinerary(CarrierItinerary.findOrCreateCarrierItinerary("NAV40S", new String[]{"OAK", "NAV40"}));
      EquipType.findOrCreateEquipType("2200");
      RoutingPoint.findOrCreateRoutingPoint("NAV40", "NLRTM");
      LineOperator.findOrCreateLineOperator("NAV41");
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("NASU4000040", UfvTransitStateEnum.S40_YARD);
      // The unit is on line NAV, so the shell ERO-NAV40 made from its visit belongs to line NAV,
      // the line the stowed units get.
      ufv.getUfvUnit().updateLineOperator(LineOperator.findOrCreateLineOperator("NAV"));
      ((ArgoShellOrderManager) Roastery.getBean("shellOrder")).createOrUpdateShellERO("ERO-NAV40", ufv, null);
      // A UNIT flag type and an EQ flag type. Only the first may be offered on the inbound unit
      // flag screen.
      ServiceTestUtils.findOrCreateFlagType("NAV40_HOLD", "inbound hold", true, LogicalEntityEnum.UNIT);
      ServiceTestUtils.findOrCreateFlagType("NAV40_EQ_HOLD", "equipment hold", true, LogicalEntityEnum.EQ);
    }).throwIfError();
    IMetafieldFormView stow = screen(InventoryNavigationNodes.EnterStowPlan);
    Map<String, String> kinds = lov(stow.getForm().getFormWidget(UnitField.UNIT_FREIGHT_KIND));
    assertTrue(kinds.toString(), kinds.containsKey("FCL") && kinds.containsKey("MTY") && !kinds.containsKey("BBK"));
    // The vessel visit is picked first, so the POD list read next is that visit's itinerary.
    pick(stow, "unitInboundVessel", "NAV40S");
    assertEquals(Arrays.asList("OAK", "NAV40"), Arrays.asList(lov(stow.getForm().getFormWidget(UnitField.UNIT_RTG_POD1)).keySet().toArray()));
    // Pairs of unit id and stow position. 14 is full at 010214, 20 empty at 010220, and 35 carries
    // 01.2, which is expected to create no unit.
    for (String[] unit : new String[][]{{"NASU4000014", "010214"}, {"NASU4000020", "010220"}, {"NASU4000035", "01.2"}}) {
      // The empty unit is the one whose id ends in 20, which also gets MTY, STORAGE, the ERO and
      // the lighter weight.
      boolean empty = unit[0].endsWith("20");
      pick(stow, "unitInboundVessel", "NAV40S", "unitPrimaryUe.ueEquipment.eqEquipType", "2200", "unitLineOperator", "NAV", "unitFreightKind",
          empty ? "MTY" : "FCL", "unitCategory", empty ? "STORAGE" : "IMPORT", "unitRouting.rtgPOD1", "NAV40");
      if (empty) {
        pick(stow, "eroNbr", "ERO-NAV40");
      }
      enter(stow, "unitPrimaryUe.ueEquipment.eqIdFull", unit[0], "unitGoodsAndCtrWtKg", empty ? 2200.0 : 12000.0, "unitArrivePositionSlot", unit[1]);
    }
    IMetafieldFormView flag = screen(InventoryNavigationNodes.VesselInboundUnitFlag);
    assertFalse(lov(flag.getForm().getFormWidget(InventoryBizMetafield.UNIT_FLAG_TYPE)).containsKey("NAV40_EQ_HOLD"));
    for (String id : new String[]{"NASU4000014", "NASU4000020"}) {
      // NASU4000014 is flagged with its own line NAV. NASU4000020 is sent with line NAV41, which
      // the checks below expect to leave it unflagged.
      pick(flag, "unitInboundVessel", "NAV40S", "unitFlagType", "NAV40_HOLD", "unitLineOperator", id.endsWith("14") ? "NAV" : "NAV41");
      enter(flag, "unitId", id);
    }
    final ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (String id : new String[]{"NASU4000014", "NASU4000020", "NASU4000035"}) {
        Equipment eq = Equipment.findEquipment(id);
        // No equipment means the unit was never created, so an empty list stands in for advised
        // units and the count expected for 35 is 0.
        List advised = eq == null ? new ArrayList() : ((UnitFinder) Roastery.getBean("unitFinder")).findAdvisedUnits(ContextHelper.getThreadComplex(), eq, null);
        assertEquals(id.endsWith("35") ? 0 : 1, advised.size());
        for (Object advisedUnit : advised) {
          Unit unit = (Unit) advisedUnit;
          // The stow position is rebuilt from the id. For example, NASU4000014 gives substring(9)
          // = 14, and so V-NAV40S-010214.
          assertEquals("V-NAV40S-0102" + id.substring(9), unit.getUnitUfvSet().iterator().next().getUfvArrivePosition().toString());
          // Pairs the arrival ERO number with the flag. 14 expects [null, true] and 20 expects
          // [ERO-NAV40, false].
          assertEquals(Arrays.asList(id.endsWith("20") ? "ERO-NAV40" : null, id.endsWith("14")), Arrays.asList(unit.getUnitArrivalOrderItem() == null ? null
              : unit.getUnitArrivalOrderItem().getEqboiOrder().getEqboNbr(), services.isEntityFlaggedWith("NAV40_HOLD", unit, null, null, null)));
        }
      }
    }).throwIfError();
  }

  @Test
  public void recentMovesGadgetListsTheLastFifteenMinutes() throws Exception {
    final Serializable[] ufvs = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("NAVU2500026", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      ufvs[1] = InventoryTestUtils.makeUfv("NAVU2500031", UfvTransitStateEnum.S40_YARD).getUfvGkey();
    }).throwIfError();
    IMetafieldFormView yardMove = screen(InventoryNavigationNodes.YardMove);
    // Two real units move to N20 and N21. The third id names no unit.
    enter(yardMove, "unitDigits", "NAVU2500026", "unitYardSlot", "N20");
    enter(yardMove, "unitDigits", "NAVU2500031", "unitYardSlot", "N21");
    enter(yardMove, "unitDigits", "NAVU9900019", "unitYardSlot", "N22");
    // After the failed entry the widget still holds the id typed.
    assertEquals("NAVU9900019", yardMove.getForm().getFormWidget(InventoryBizMetafield.UNIT_DIGITS).getValue());
    new PersistenceTemplate(_uc).invokeRunnable(() -> assertEquals("Y-YRD1111-N21", UnitFacilityVisit.hydrate(ufvs[1]).getUfvLastKnownPosition().toString()))
        .throwIfError();
    // Back-dates the second unit's last move by 20 × 60 × 1000 = 1,200,000 ms, twenty minutes,
    // outside the gadget's fifteen.
    new PersistenceTemplate(_uc).invokeRunnable(() -> MoveEvent.getLastMoveEvent(UnitFacilityVisit.hydrate(ufvs[1]))
        .setMveTimePut(new Date(System.currentTimeMillis() - 20 * 60 * 1000L))).throwIfError();
    // The gadget's first child component is its moves table. unitIds reads MVE_UNIT_ID where
    // UFV_UNIT_ID is empty.
    ULCContainer gadget = (ULCContainer) Dashboard.openGadget("recentMovesGadget").getComponent();
    List<Object> moved = unitIds((ULCMetafieldTable) gadget.getComponents()[0]);
    assertTrue(moved.toString(), moved.contains("NAVU2500026"));
    assertFalse(moved.contains("NAVU2500031"));
    // Opening a gadget with no bean must throw NoSuchBeanDefinitionException, and fail runs if it
    // does not.
    try {
      Dashboard.openGadget("noSuchGadget");
      fail("an unknown gadget opened");
    } catch (NoSuchBeanDefinitionException e) {
      // as the dashboard answers for a gadget no module defines
    }
  }

  @Test
  public void yardScreensCorrectSealAndTransloadTheUnitsEntered() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (String id : new String[]{"NAVU3200012", "NAVU3200028"}) {
        InventoryTestUtils.makeUfv(id, UfvTransitStateEnum.S40_YARD);
      }
      for (String id : new String[]{"NAVU3200033", "NAVU3200049", "NAVU3200054", "NAVU3200060"}) {
        // Ids before NAVU3200054 are full. 33 and 49 compare lower and get FCL, while 54 and 60
        // get MTY.
        boolean full = id.compareTo("NAVU3200054") < 0;
        Unit unit = InventoryTestUtils.makeUfv(id, UfvTransitStateEnum.S40_YARD, null, null, "T32").getUfvUnit();
        unit.updateFreightKind(full ? FreightKindEnum.FCL : FreightKindEnum.MTY);
        // Full units weigh their tare plus 10000 kg. Empty ones weigh just their tare.
        unit.updateGoodsAndCtrWtKg(unit.getPrimaryEq().getEqTareWeightKg() + (full ? 10000.0 : 0.0));
      }
    }).throwIfError();
    IMetafieldFormView correction = screen(InventoryNavigationNodes.SlotCorrection);
    enter(correction, "unitDigits", "NAVU3200012", "unitSlot", "C32");
    enter(correction, "unitDigits", "NAVU3200028", "unitSlot", "C38");
    // An unknown unit, which the widget check at the end expects still typed.
    enter(correction, "unitDigits", "NAVU9900035", "unitSlot", "C33");
    IMetafieldFormView seal = screen(InventoryNavigationNodes.SealUnit);
    enter(seal, "unitDigits", "NAVU3200012", "unitSealNbr1", "S32");
    assertTrue(inspect(seal));
    enter(seal, "unitDigits", "NAVU3200028", "unitSealNbr1", "S38");
    assertTrue(inspect(seal));
    // Re-enters the first unit with no seal. The check below still expects S32, so the empty entry
    // leaves the seal as it was.
    enter(seal, "unitDigits", "NAVU3200012", "unitSealNbr1", null);
    IMetafieldFormView transload = screen(InventoryNavigationNodes.Transload);
    // Transloads from full 33 to empty 54, then from full 49 to empty 60. The third moves from 54
    // to 60, both full by then. The checks below expect 33 and 49 MTY and 54 and 60 FCL, and the
    // from field still holding 54.
    enter(transload, "unitTransloadFromId", "NAVU3200033", "unitTransloadToId", "NAVU3200054");
    enter(transload, "unitTransloadFromId", "NAVU3200049", "unitTransloadToId", "NAVU3200060");
    enter(transload, "unitTransloadFromId", "NAVU3200054", "unitTransloadToId", "NAVU3200060");
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (String id : new String[]{"NAVU3200012", "NAVU3200028"}) {
        Unit unit = unit(id);
        // The last digit picks the slot and seal. For example, NAVU3200028 gives '8', so C38 and
        // S38.
        assertEquals("Y-YRD1111-C3" + id.charAt(10), unit.getUnitActiveUfvNowActive().getUfvLastKnownPosition().toString());
        assertEquals("S3" + id.charAt(10), unit.getUnitSealNbr1());
      }
      assertEquals(FreightKindEnum.MTY, unit("NAVU3200033").getUnitFreightKind());
      assertEquals(FreightKindEnum.MTY, unit("NAVU3200049").getUnitFreightKind());
      assertEquals(FreightKindEnum.FCL, unit("NAVU3200054").getUnitFreightKind());
      assertEquals(FreightKindEnum.FCL, unit("NAVU3200060").getUnitFreightKind());
    }).throwIfError();
    assertEquals("NAVU9900035", correction.getForm().getFormWidget(InventoryBizMetafield.UNIT_DIGITS).getValue());
    assertEquals("NAVU3200054", transload.getForm().getFormWidget(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID).getValue());
  }

  /**
   * The Seal Unit screen's inspect button opens the desktop unit inspector of the unit entered, whose attached-equipment tab
   * (INV041 -> INV057) attaches a genset to it, the roles of the container listed; each of two containers gets its own, an
   * unknown genset is refused.
   */
  @Test
  public void sealScreenInspectorAttachesAGensetToEachUnit() throws Exception {
    final String[] ids = {"NAVU6910010", "NAVU6910026"};
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < ids.length; i++) {
        InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD);
        // Gensets NAVG6910 and NAVG6911, one for each unit, each of type 2200.
        Accessory.findOrCreateAccessory("NAVG691" + i, "2200", DataSourceEnum.TESTING);
      }
    }).throwIfError();
    IMetafieldFormView seal = screen(InventoryNavigationNodes.SealUnit);
    for (int i = 0; i < ids.length; i++) {
      enter(seal, "unitDigits", ids[i], "unitSealNbr1", "S69" + i);
      assertTrue(inspect(seal));
      // The inspector the inspect button just opened is the last one shown.
      List<AbstractArgoInspectorViewController> shown = AbstractArgoInspectorViewController.getShownInspectors();
      AbstractTableViewInspectorPanel tab = null;
      // Keeps the last attached-equipment tab found. The tab must be present, or the next line
      // throws.
      for (IInspectorPanel each : shown.get(shown.size() - 1).getTabs()) {
        tab = each instanceof AttachedEquipmentInspectorPanel ? (AbstractTableViewInspectorPanel) each : tab;
      }
      // The tab's component is requested before its table controller is read.
      tab.getComponent();
      // getTableViewController is not public, so it is made accessible and invoked by reflection.
      Method table = AbstractTableViewInspectorPanel.class.getDeclaredMethod("getTableViewController");
      table.setAccessible(true);
      ShowCreateFormCommand attach = (ShowCreateFormCommand) ((ArgoDefaultVariformTableViewController) table.invoke(tab)).getCommand(FrameworkUserActions.CREATE);
      attach.execute("Unit", new Serializable[0]);
      IMetafieldFormView form = attach.getFormView();
      // The role list in its own order: CARRIAGE, PAYLOAD, ACCESSORY.
      assertEquals(Arrays.asList("CARRIAGE", "PAYLOAD", "ACCESSORY"), new ArrayList<>(lov(form.getForm().getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE)).keySet()));
      pick(form, "ueGeneratedRole", "ACCESSORY");
      // first an unknown genset, refused
      for (String genset : new String[]{"NAVG6919", "NAVG691" + i}) {
        enter(form, "unitPrimaryUe.ueEquipment.eqIdFull", genset);
        // A final copy of the loop index for the lambda below.
        final int unit = i;
        new PersistenceTemplate(_uc).invokeRunnable(() -> {
          List<Object> attached = new ArrayList<Object>();
          for (Unit accessory : unit(ids[unit]).getAccessoryUnits()) {
            attached.add(accessory.getUnitId());
          }
          assertEquals(genset.equals("NAVG6919") ? Arrays.asList() : Arrays.asList(genset), attached);
        }).throwIfError();
      }
    }
  }

  /**
   * The Seal Unit screen's inspector lists on its damages (INV009), goods declarations (INV107) and observed placards (INV118) tabs
   * the unit's own rows, for each of two units, and none for a unit without; the placards tab adds the placard picked in its create
   * form, listed at once, the same placard again refused, added again once deleted on the tab.
   */
  @Test
  public void sealScreenInspectorTabsListTheRowsOfEachUnit() throws Exception {
    final String[] ids = {"NAVU7310014", "NAVU7310020", "NAVU7310035"};
    // Per unit: the damage, goods declaration and observed placard keys. The third unit gets three
    // nulls and must show empty tabs.
    final List<List<Serializable>> rows = new ArrayList<>();
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      Placard.createPlacard("N73P3", "flammable", null);
      Placard.createPlacard("N73P8", "corrosive", null);
      for (String id : ids) {
        Unit unit = InventoryTestUtils.makeUfv(id, UfvTransitStateEnum.S40_YARD).getUfvUnit();
        rows.add(id.endsWith("35") ? Arrays.asList(null, null, null) : Arrays.asList(
            unit.addDamageItem(unit.getPrimaryEq(), EquipDamageType.findOrCreateEquipDamageType("N73", "dent", null), null, null, new Date(), null).getDmgitemGkey(),
            GoodsDeclaration.createGoodsDeclaration(unit.getUnitGoods(), 1).getGdsdeclGkey(), ObservedPlacard.createObservedPlacard(unit, "N73P3").getObsplacardGkey()));
      }
    }).throwIfError();
    IMetafieldFormView seal = screen(InventoryNavigationNodes.SealUnit);
    Method table = AbstractTableViewInspectorPanel.class.getDeclaredMethod("getTableViewController");
    table.setAccessible(true);
    // The placards tab holds its table panel in this private field, which is read by reflection.
    Field placards = UnitPlacardsInspectorPanel.class.getDeclaredField("_obsPlcrdInspectorPanel");
    placards.setAccessible(true);
    for (int i = 0; i < ids.length; i++) {
      enter(seal, "unitDigits", ids[i], "unitSealNbr1", "S73" + i);
      assertTrue(inspect(seal));
      List<ArgoDefaultVariformTableViewController> tabs = new ArrayList<>();
      // The class order fixes the tab indexes used below: 0 damages, 1 goods declarations, 2
      // placards.
      for (Class<?> tab : new Class<?>[]{DamagesInspectorPanel.class, UnitGoodsDeclarationInspectorPanel.class, UnitPlacardsInspectorPanel.class}) {
        for (IInspectorPanel each : AbstractArgoInspectorViewController.getShownInspectors().get(AbstractArgoInspectorViewController.getShownInspectors().size() - 1).getTabs()) {
          if (tab.isInstance(each)) {
            ((AbstractInspectorPanel) each).getComponent();
            // For the placards tab the inner panel from the field is passed, not the tab itself.
            tabs.add((ArgoDefaultVariformTableViewController) table.invoke(tab == UnitPlacardsInspectorPanel.class ? placards.get(each) : each));
          }
        }
      }
      for (int t = 0; t < 3; t++) {
        AbstractMetafieldTableModel model = tabs.get(t).getTableView().getTable().getMetafieldTableModel();
        // One row when a key was created and none otherwise, and that row's key is the one
        // created.
        assertEquals(rows.get(i).get(t) == null ? 0 : 1, model.getRowCount());
        assertEquals(rows.get(i).get(t), model.getRowCount() == 0 ? null : model.getValues(0).getEntityPrimaryKey());
      }
      ShowCreateFormCommand add = (ShowCreateFormCommand) tabs.get(2).getCommand(FrameworkUserActions.CREATE);
      AbstractMetafieldTableModel listed = tabs.get(2).getTableView().getTable().getMetafieldTableModel();
      // Three adds of N73P8. The first lists one more row and the repeat adds none. The third
      // follows a delete of the last row, so the count again ends one above the start. For a unit
      // with a placard the count goes 1 → 2 → 2 → delete → 1 → 2.
      for (int again = 0; again < 3; again++) {
        if (again == 2) {
          tabs.get(2).getCommand(FrameworkUserActions.DELETE).execute("ObservedPlacard", new Serializable[]{listed.getValues(listed.getRowCount() - 1).getEntityPrimaryKey()});
          assertEquals(rows.get(i).get(2) == null ? 0 : 1, listed.getRowCount());
        }
        add.execute("ObservedPlacard", new Serializable[0]);
        pick(add.getFormView(), "obsplacardPlacard", "N73P8");
        // enter with no values just presses the form's execute button.
        enter(add.getFormView());
        assertEquals(rows.get(i).get(2) == null ? 1 : 2, listed.getRowCount());
      }
    }
  }

  /** The Renumber screen (INV038, its command's own view and submit) renumbers each unit entered; a new id in use is refused. */
  @Test
  public void renumberScreenRenumbersTheUnitsEntered() throws Exception {
    final String[] ids = {"NAVU6900012", "NAVU6900028", "NAVU6900033"};
    final Serializable[] units = new Serializable[ids.length];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < ids.length; i++) {
        units[i] = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD).getUfvUnit().getUnitGkey();
      }
    }).throwIfError();
    IMetafieldFormView renumber = screen(InventoryNavigationNodes.Renumber);
    // After a successful renumber the old-id field shows the new id, NAVU6900049.
    enter(renumber, "unitOldId", "NAVU6900012", "unitNewId", "NAVU6900049");
    assertEquals("NAVU6900049", renumber.getForm().getFormWidget(InventoryBizMetafield.UNIT_OLD_ID).getValue());
    enter(renumber, "unitOldId", "NAVU6900028", "unitNewId", "NAVU6900054");
    // NAVU6900049 is now in use. The checks below expect NAVU6900033 unchanged and still in the
    // old-id field.
    enter(renumber, "unitOldId", "NAVU6900033", "unitNewId", "NAVU6900049");
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      assertEquals(units[0], unit("NAVU6900049").getUnitGkey());
      assertEquals(units[1], unit("NAVU6900054").getUnitGkey());
      assertEquals(units[2], unit("NAVU6900033").getUnitGkey());
    }).throwIfError();
    assertEquals("NAVU6900033", renumber.getForm().getFormWidget(InventoryBizMetafield.UNIT_OLD_ID).getValue());
  }

  /**
   * The Delivery Requirements screen (INV124) opened with a unit selected shows it (not to be typed) and saves the pin,
   * destination and trucking company (its list: the trucking companies only) picked for each import unit; a pin on a line
   * without pins is refused.
   */
  @Test
  public void deliveryRequirementsScreenSavesTheRoutingOfTheUnitSelected() throws Exception {
    final String[] ids = {"NAVU1240010", "NAVU1240025", "NAVU1240030"};
    // Slots 0 to 2 hold the visits and slot 3 the haulier NAV124T, the trucking company expected
    // on the first two units.
    final Serializable[] keys = new Serializable[ids.length + 1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      LineOperator pins = LineOperator.findOrCreateLineOperator("NAV124P");
      // Only line NAV124P uses pins. The third unit is put on NAV124N.
      pins.setLineopUsePinNbr(Boolean.TRUE);
      for (int i = 0; i < ids.length; i++) {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT, "2200", null, null);
        ufv.getUfvUnit().setUnitLineOperator(i == 2 ? LineOperator.findOrCreateLineOperator("NAV124N") : pins);
        keys[i] = ufv.getUfvGkey();
      }
      keys[3] = ScopedBizUnit.findOrCreateScopedBizUnit("NAV124T", BizRoleEnum.HAULIER).getBzuGkey();
    }).throwIfError();
    for (int i = 0; i < ids.length; i++) {
      // Opens the screen with the visit as its selection, so the unit id field is filled from it.
      IMetafieldFormView dlvryreq = ((ShowCreateFormCommand) NavigationDefinitions.open(InventoryNavigationNodes.Dlvryreq,
          "UnitFacilityVisit", new Serializable[]{keys[i]}).getController()).getFormView();
      IFormWidget unitId = dlvryreq.getForm().getFormWidget(InventoryField.UNIT_ID);
      assertEquals(ids[i], unitId.getValue());
      assertFalse(unitId.isEnabled());
      // The trucking company list excludes line NAV124P, which is not a haulier.
      assertFalse(lov(dlvryreq.getForm().getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY)).containsKey("NAV124P"));
      pick(dlvryreq, "unitRouting.rtgTruckingCompany", "NAV124T");
      enter(dlvryreq, "unitRouting.rtgPinNbr", "PIN" + i, "unitGoods.gdsDestination", "DST" + i);
    }
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < ids.length; i++) {
        Unit unit = unit(ids[i]);
        // Units 0 and 1 keep pin, destination and trucking company. Unit 2 keeps none of them, so
        // the refused pin stops the destination and company too.
        assertEquals(i < 2 ? "PIN" + i : null, unit.getFieldValue(UnitField.UNIT_RTG_PIN_NBR));
        assertEquals(i < 2 ? "DST" + i : null, unit.getFieldValue(UnitField.UNIT_DESTIN));
        assertEquals(i < 2 ? keys[3] : null, unit.getFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY));
      }
    }).throwIfError();
  }

  @Test
  public void vesselScreensLoadDischargeAndFlagTheUnitsEntered() throws Exception {
    final Serializable[] cvd = new Serializable[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("NAV32V", "NAV");
      // The phases are set in order INBOUND, ARRIVED, WORKING.
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      cvd[0] = cv.getCvCvd().getCvdGkey();
      for (String id : new String[]{"NAVU3200075", "NAVU3200080"}) {
        ((UnitReroutePosterPea) Roastery.getBean("unitReroutePoster")).updateIntendedObCv(
            InventoryTestUtils.makeUfv(id, UfvTransitStateEnum.S40_YARD).getUfvUnit(), cv);
      }
      for (String id : new String[]{"NAVU3200096", "NAVU3200100", "NAVU3200115", "NAVU3200120"}) {
        // Inbound units stowed at 0105 plus characters 8 and 9 of the id. For example, NAVU3200096
        // gives 09, so 010509.
        InventoryTestUtils.makeUfv(id, UfvTransitStateEnum.S20_INBOUND, cv, null, "0105" + id.substring(8, 10));
      }
      ServiceTestUtils.findOrCreateFlagType("NAV32_HOLD", "inbound hold", true, LogicalEntityEnum.UNIT);
    }).throwIfError();
    IMetafieldFormView load = screen(InventoryNavigationNodes.VesselLoad);
    enter(load, "unitLoadVessel", cvd[0], "unitDigits", "NAVU3200075", "unitStowPos", "010275");
    enter(load, "unitDigits", "NAVU3200080", "unitStowPos", "010280");
    // Re-enters 75 with no stow. The checks below still expect 010275, and the widget keeps
    // NAVU3200075.
    enter(load, "unitDigits", "NAVU3200075", "unitStowPos", null);
    IMetafieldFormView discharge = screen(InventoryNavigationNodes.VesselDischarge);
    enter(discharge, "unitDischVessel", cvd[0], "unitDigits", "NAVU3200096", "unitYardSlot", "D96");
    enter(discharge, "unitDigits", "NAVU3200100", "unitYardSlot", "D10");
    // A second discharge of 96. The checks below still expect D96.
    enter(discharge, "unitDigits", "NAVU3200096", "unitYardSlot", "D11");
    IMetafieldFormView flag = screen(InventoryNavigationNodes.VesselInboundUnitFlag);
    enter(flag, "unitInboundVessel", cvd[0], "unitFlagType", "NAV32_HOLD", "unitId", "NAVU3200115");
    enter(flag, "unitId", "NAVU3200120");
    // Clears the flag type for 96, which must then carry no flag.
    enter(flag, "unitFlagType", null, "unitId", "NAVU3200096");
    final ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      assertEquals("V-NAV32V-010275", unit("NAVU3200075").getUnitActiveUfvNowActive().getUfvLastKnownPosition().toString());
      assertEquals(UfvTransitStateEnum.S60_LOADED, unit("NAVU3200080").getUnitActiveUfvNowActive().getUfvTransitState());
      assertEquals("Y-YRD1111-D96", unit("NAVU3200096").getUnitActiveUfvNowActive().getUfvLastKnownPosition().toString());
      assertEquals(UfvTransitStateEnum.S40_YARD, unit("NAVU3200100").getUnitActiveUfvNowActive().getUfvTransitState());
      assertTrue(services.isEntityFlaggedWith("NAV32_HOLD", unit("NAVU3200115"), null, null, null));
      assertTrue(services.isEntityFlaggedWith("NAV32_HOLD", unit("NAVU3200120"), null, null, null));
      assertFalse(services.isEntityFlaggedWith("NAV32_HOLD", unit("NAVU3200096"), null, null, null));
    }).throwIfError();
    assertEquals("NAVU3200075", load.getForm().getFormWidget(InventoryBizMetafield.UNIT_DIGITS).getValue());
    assertEquals("NAVU3200096", discharge.getForm().getFormWidget(InventoryBizMetafield.UNIT_DIGITS).getValue());
  }

  @Test
  public void unitFinderInspectsTheUnitOfTheDigits() throws Exception {
    final Serializable[] ufvs = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv(i == 0 ? "NAVU3200136" : "NAVU3200141", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      }
    }).throwIfError();
    ShowInspectorCommand finder = (ShowInspectorCommand) NavigationDefinitions.open(InventoryNavigationNodes.FindOneUnit).getController();
    // The finder dialog is a private field of the command, read by reflection.
    Field dialog = ShowInspectorCommand.class.getDeclaredField("_dialog");
    dialog.setAccessible(true);
    List<ULCComponent> parts = new ArrayList<ULCComponent>();
    components((ULCContainer) dialog.get(finder), parts);
    ULCTextField digits = null;
    ULCButton ok = null;
    ULCLabel error = null;
    // Each of the three variables keeps the last matching part in depth-first order.
    for (ULCComponent part : parts) {
      digits = part instanceof ULCTextField ? (ULCTextField) part : digits;
      ok = part instanceof ULCButton && "OK".equals(((ULCButton) part).getText()) ? (ULCButton) part : ok;
      error = part instanceof ULCLabel ? (ULCLabel) part : error;
    }
    for (String entered : new String[]{"NAVU3200136", "NAVU3200141", "NAV"}) {
      // The attribute is cleared before each press, so a null read afterwards means this press
      // inspected nothing.
      PresentationContextUtils.getRequestContext().setAttribute(InventoryField.UFV_GKEY.getFieldId(), null);
      digits.setValue(entered);
      for (IActionListener listener : ok.getActionListeners()) {
        listener.actionPerformed(null);
      }
      Object inspected = PresentationContextUtils.getRequestContext().getAttribute(InventoryField.UFV_GKEY.getFieldId());
      // Character 10 picks the visit: NAVU3200136 has '6' and gives ufvs[0]. The three-digit NAV
      // must leave nothing inspected.
      assertEquals(entered.length() > 3 ? ufvs[entered.charAt(10) == '6' ? 0 : 1] : null, inspected);
    }
    // After the short entry, the last label shows the more-digits message built with 4.
    assertEquals(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_MORE_DIGITS, new String[]{"4"}), error.getText());
  }

  /** Sets the desktop client's request context, of the user of the start's settings: that user. */
  public static UserContext desktopContext(PresentationContextUtils.RequestContextManager inContexts) throws Exception {
    // The settings' user context is wrapped in a ULC request context and installed through the
    // given manager. The caller clears it.
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    UlcRequestContext context = new UlcRequestContext();
    context.setUserContext(uc);
    inContexts.setContext(context);
    return uc;
  }

  /**
   * Serves nodes whose controller is a ShowCreateFormCommand. Any other node fails the cast.
   */
  public static IMetafieldFormView screen(NavigationId inId) {
    return ((ShowCreateFormCommand) NavigationDefinitions.open(inId).getController()).getFormView();
  }

  /** Enters the values (field id, value, ...) in the form and presses its OK button. */
  public static void enter(IMetafieldFormView inForm, Object... inFieldsAndValues) {
    // Arguments come in pairs of field id string and value. An odd count throws on the missing
    // value.
    for (int i = 0; i < inFieldsAndValues.length; i += 2) {
      inForm.getForm().getFormWidget(MetafieldIdFactory.valueOf((String) inFieldsAndValues[i])).setValue(inFieldsAndValues[i + 1], true);
    }
    // Every listener of the execute button is called with a null event, as a press would.
    for (IActionListener listener : inForm.getButton(FrameworkUserActions.EXECUTE).getActionListeners()) {
      listener.actionPerformed(null);
    }
  }

  /** The entries of the widget's list, as the widget reads its list of values: each label with its value. */
  public static Map<String, String> lov(ICarinaWidget inWidget) {
    // A LinkedHashMap keeps the list's order. A repeated label keeps its last value.
    Map<String, String> entries = new LinkedHashMap<String, String>();
    for (LovValue entry : ((ICarinaLovWidget) inWidget).getLov().getCollection(PresentationContextUtils.getRequestContext(), null)) {
      entries.put(entry.getLabel(PresentationContextUtils.getRequestContext()), entry.getValue());
    }
    return entries;
  }

  /** Picks in the form's fields (field id, label, ...) the entries of those labels from their lists. */
  public static void pick(IMetafieldFormView inForm, String... inFieldsAndLabels) {
    for (int i = 0; i < inFieldsAndLabels.length; i += 2) {
      pick(inForm.getForm().getFormWidget(MetafieldIdFactory.valueOf(inFieldsAndLabels[i])), inFieldsAndLabels[i + 1]);
    }
  }

  /** Picks in the form's fields (field id, label, ...) the entries of those labels from their lists. */
  public static void pick(FormController inForm, String... inFieldsAndLabels) {
    for (int i = 0; i < inFieldsAndLabels.length; i += 2) {
      pick(inForm.getFormWidget(MetafieldIdFactory.valueOf(inFieldsAndLabels[i])), inFieldsAndLabels[i + 1]);
    }
  }

  /** Picks the entry of that label from the widget's list. */
  public static void pick(ICarinaWidget inWidget, String inLabel) {
    // Fails with the labels on offer when the label is missing, then sets that entry's value.
    Map<String, String> entries = lov(inWidget);
    assertTrue(inLabel + " not in " + entries, entries.containsKey(inLabel));
    inWidget.setValue(entries.get(inLabel), true);
  }

  /** Runs the unit query's action on the visits: the form it opens in a dialog. */
  public static FormController open(UserAction inAction, Serializable... inUfvs) {
    ((UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery).getController()).getCommand(inAction)
        .execute("UnitFacilityVisit", inUfvs);
    // The action's form is taken as the last dialog opened, so each call reopens the unit query
    // and reads what this action opened.
    return (FormController) VariformUiCommand.getOpenedDialogs().get(VariformUiCommand.getOpenedDialogs().size() - 1);
  }

  /** Shows the order item widget (the setting DISPLAY_ORDER_ITEM_WIDGET at the user's scope), or no longer. */
  public static void showOrderItemWidget(UserContext inUc, boolean inShown) {
    // A null value removes the setting at the user's scope depth rather than storing false.
    ScopeCoordinates scope = inUc.getScopeCoordinate();
    ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET, inShown ? "true" : null,
        scope.getDepth(), scope.getScopeLevelCoord(scope.getDepth()));
  }

  /** Adds what the class logs (the message dialogs: what they show) from now on to the list, until the appender answered is removed. */
  public static AppenderSkeleton collectLogged(Class<?> inLogger, final List<Object> inOutLogged) {
    // append keeps each event's message object. No layout is needed, and close has nothing to
    // release.
    AppenderSkeleton appender = new AppenderSkeleton() {
      protected void append(LoggingEvent inEvent) {
        inOutLogged.add(inEvent.getMessage());
      }

      public void close() {
      }

      public boolean requiresLayout() {
        return false;
      }
    };
    Logger.getLogger(inLogger).addAppender(appender);
    return appender;
  }

  /** Presses the form's OK button. */
  public static void save(FormController inForm) throws Exception {
    // The ZK button behind the execute button. Its onClick listeners get a new event sourced from
    // it.
    Button save = (Button) inForm.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
    for (EventListener<? extends Event> listener : save.getEventListeners("onClick")) {
      ((EventListener<Event>) listener).onEvent(new Event("onClick", save));
    }
  }

  /** The TBD units the screen lists, once refreshed, for the outbound visit. */
  private static List<Serializable> tbdUnits(TbdUnitTableViewController inScreen, Serializable inCvGkey) {
    // QUERY refreshes the table first, so the rows include units created since it was opened.
    inScreen.getCommand(FrameworkUserActions.QUERY).execute("TbdUnit", new Serializable[0]);
    AbstractMetafieldTableModel model = inScreen.getTableView().getTable().getMetafieldTableModel();
    List<Serializable> tbds = new ArrayList<Serializable>();
    for (int i = 0; i < model.getRowCount(); i++) {
      if (inCvGkey.equals(model.getValues(i).getFieldValue(InventoryField.TBDU_OB_CV))) {
        tbds.add(model.getValues(i).getEntityPrimaryKey());
      }
    }
    return tbds;
  }

  /** Presses the screen's inspect button, which opens the desktop inspector of the unit last entered: whether it was enabled. */
  private static boolean inspect(IMetafieldFormView inForm) {
    // Presses the first listener of every button named inspect, and answers the enabled flag of
    // the last one found. The press happens whether or not the button is enabled.
    boolean enabled = false;
    List<ULCComponent> parts = new ArrayList<ULCComponent>();
    components((ULCContainer) inForm.getComponent(), parts);
    for (ULCComponent part : parts) {
      if (part instanceof ULCButton && "inspect".equals(part.getName())) {
        enabled = part.isEnabled();
        ((ULCButton) part).getActionListeners()[0].actionPerformed(null);
      }
    }
    return enabled;
  }

  public static Unit unit(String inUnitId) throws BizViolation {
    // Finds the active visit for the digits through the unitManager bean and answers its unit. A
    // BizViolation from the lookup passes to the caller.
    return ((UnitManager) Roastery.getBean("unitManager")).findActiveUfvForUnitDigits(inUnitId).getUfvUnit();
  }

  /**
   * Collects depth first: each part comes before its children. Several helpers rely on this order
   * to find a label's value or a text area before OK.
   */
  private static void components(ULCContainer inContainer, List<ULCComponent> inOutParts) {
    for (ULCComponent part : inContainer.getComponents()) {
      inOutParts.add(part);
      if (part instanceof ULCContainer) {
        components((ULCContainer) part, inOutParts);
      }
    }
  }

  /**
   * Rows with no UFV_UNIT_ID, such as the moves gadget's, fall back to MVE_UNIT_ID. A row with
   * neither adds null.
   */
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
