package com.talbero.inventory.presentation.inspector;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.argo.ulc.server.application.view.form.inspector.DefaultArgoInspectorVariformUiCommandLayoutStrategy;
import com.talbero.argo.zk.controller.ArgoDefaultTableController;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.presentation.controller.UnitItineraryFormController;
import com.talbero.inventory.ulc.server.application.controller.table.AttachedEquipmentChildTableViewController;
import com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.ulcjava.base.application.ULCList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;

import static org.junit.Assert.*;

/**
 * The unit inspector (INSPECTOR_UNIT) opens on a visit, its inspections as they are picked in its list: its holds
 * inspection lists the unit's holds; an unknown visit is refused. An SNX-imported unit's inspector offers its equipment
 * state, whose tab shows each unit's own, shows its itinerary, and lists its own equipment and events only, and the
 * damages the SNX gave it, on its damages tab and its equipment state tab's damages table; a dry unit offers no reefer
 * inspection. Its observed placards tab adds the placards entered in its create form; its attached-equipment tab (the desktop
 * table) attaches a genset, listed in the open tab, and detaches it, and its update and create ask before a second genset takes
 * the first one's place, its create of a carriage takes the chassis standing elsewhere, and its genset, to the unit, and its update
 * of the chassis row moves the unit, and no other unit on that chassis, to the slot picked, and opens on the slot a yard move
 * of the unit or of its chassis left it; its guarantees tab lists its own.
 */
public class UnitInspectorControllerTest {

  @Test
  public void inspectorShowsTheHoldsOfTheUnit() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    final Serializable[] hold = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ServiceTestUtils.findOrCreateFlagType("T21_INSPECT_HOLD", "inspector hold", true, LogicalEntityEnum.UNIT);
      ufv[0] = InventoryTestUtils.makeUfv("INSU2100015", UfvTransitStateEnum.S40_YARD);
      hold[0] = ((ServicesManager) Roastery.getBean("servicesManager")).applyHold("T21_INSPECT_HOLD", ufv[0].getUfvUnit(), null, "R21", null);
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      UnitInspectorController inspector = inspect(ufv[0].getUfvGkey());
      assertEquals(ufv[0].getUfvGkey(), PresentationContextUtils.getRequestContext().getAttribute(InventoryField.UFV_GKEY.getFieldId()));

      ZPrimaryKeyQueryTableModel rows = rows(pick(inspector, "TABLE_UNIT_FLAG_HISTORY"));
      assertEquals(1, rows.getSize());
      assertEquals(hold[0], ((ValueHolder) rows.getElementAt(0)).getEntityPrimaryKey());

      try {
        inspect(-21L);
        fail("inspected an unknown visit");
      } catch (BizFailure expected) {
        Object facility = FrameworkPresentationUtils.getEntityFieldValue("Facility", ContextHelper.getFacilityKey(uc), ArgoField.FCY_NAME);
        assertEquals(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_WRONG_FACILITY, facility, -21L),
            expected.getMessage());
      }
    } finally {
      contexts.clearContext();
    }
  }

  @Test
  public void tabsOfAnSnxImportedUnitShowItsOwnRows() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    String snx = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><line-operator id=\"MAT\"/>";
    for (String id : new String[]{"TABU3200012", "TABU3200028"}) {
      snx += "<unit id=\"" + id + "\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"MAT\"><equipment eqid=\"" + id
          + "\" type=\"D40\" class=\"CTR\" role=\"PRIMARY\"><damages><damage type=\"DENT\" component=\"DOOR\" severity=\"MINOR\"/>"
          + "<damage type=\"HOLE\" component=\"ROOF\" severity=\"MAJOR\"/></damages></equipment><position loc-type=\"YARD\" location=\"YRD1111\" slot=\"T32\"/><routing>"
          + "<carrier direction=\"IB\" qualifier=\"DECLARED\" mode=\"TRUCK\"/><carrier direction=\"IB\" qualifier=\"ACTUAL\" mode=\"TRUCK\"/>"
          + "<carrier direction=\"OB\" qualifier=\"DECLARED\" mode=\"UNKNOWN\"/><carrier direction=\"OB\" qualifier=\"ACTUAL\" mode=\"UNKNOWN\"/></routing></unit>";
    }
    assertTrue(InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), snx + "</argo:snx>").contains("OK"));
    final Unit unit = new PersistenceTemplate<Unit>(uc).invokeCallable(() -> ((UnitFinder) Roastery.getBean("unitFinder"))
        .findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment("TABU3200012"))).getResult();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      UnitInspectorController inspector = inspect(unit.getUnitActiveUfv().getUfvGkey());
      for (String id : new String[]{"TABU3200012", "TABU3200028"}) {
        Unit each = new PersistenceTemplate<Unit>(uc).invokeCallable(() -> ((UnitFinder) Roastery.getBean("unitFinder"))
            .findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(id))).getResult();
        EquipmentInspectorController tab = (EquipmentInspectorController) pick(inspect(each.getUnitActiveUfv().getUfvGkey()), "INSPECTOR_EQUIPMENT");
        assertEquals(Collections.singletonList(each.getUnitEquipmentState().getEqsGkey()), tab.getAttribute("source"));
        // its damages table, picked in it, lists the damages the SNX gave the unit
        assertEquals(2, rows(pick(tab, "TABLE_EQ_DAMAGES")).getSize());
      }

      ValueHolder[] itinerary = (ValueHolder[]) ((UnitItineraryFormController) pick(inspector, "FORM_UNIT_ITINERARY")).getItineraryVaa();
      assertEquals(1, itinerary.length);
      assertEquals(unit.getUnitActiveUfv().getUfvFacility().getFcyId(), itinerary[0].getFieldValue(UnitField.UFV_FACILITY_ID));

      AbstractMetafieldTableModel equipment = equipment(inspector);
      assertEquals(1, equipment.getRowCount());
      assertEquals(unit.getUnitGkey(), equipment.getValues(0).getEntityPrimaryKey());
      ZPrimaryKeyQueryTableModel events = rows(pick(inspector, "TABLE_UNIT_EVENT_HISTORY"));
      assertTrue(events.getSize() > 0);
      for (int i = 0; i < events.getSize(); i++) {
        Serializable event = ((ValueHolder) events.getElementAt(i)).getEntityPrimaryKey();
        assertEquals(unit.getUnitGkey(), FrameworkPresentationUtils.getEntityFieldValue("Event", event, ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY));
      }
      // the damages the SNX gave, on the damages tab
      assertEquals(2, rows(pick(inspector, "INV009")).getSize());
      // a dry unit's inspector offers no reefer inspection to pick
      assertNull(pick(inspector, "INSPECTOR_REEFER"));
    } finally {
      contexts.clearContext();
    }
  }

  /** The observed placards tab (INV118) adds the placard its create form is given, and lists both placards added; the first again is refused. */
  @Test
  public void observedPlacardsTabAddsThePlacards() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Serializable[] keys = new Serializable[3];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      keys[0] = InventoryTestUtils.makeUfv("INSU4000012", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      keys[1] = Placard.createPlacard("T40P3", "flammable", null).getPlacardGkey();
      keys[2] = Placard.createPlacard("T40P8", "corrosive", null).getPlacardGkey();
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      UnitInspectorController inspector = inspect(keys[0]);
      ArgoDefaultTableController tab = null;
      // the first placard, added a second time, is refused
      for (int i = 1; i <= keys.length; i++) {
        tab = (ArgoDefaultTableController) pick(inspector, "INV118");
        VariformUiCommand create = (VariformUiCommand) tab.getTable().getContextMenu().get(FrameworkUserActions.CREATE.getName());
        FormController form = (FormController) create.execute(create.getAttributes());
        form.getFormWidget(InventoryField.OBSPLACARD_PLACARD).setValue(keys[i < keys.length ? i : 1]);
        Button save = (Button) form.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
        for (EventListener<? extends Event> listener : save.getEventListeners("onClick")) {
          ((EventListener<Event>) listener).onEvent(new Event("onClick", save));
        }
      }
      tab.replaceQuery();
      ZPrimaryKeyQueryTableModel rows = rows(tab);
      assertEquals(2, rows.getSize());
      for (int i = 0; i < rows.getSize(); i++) {
        Object placard = FrameworkPresentationUtils.getEntityFieldValue("ObservedPlacard", ((ValueHolder) rows.getElementAt(i)).getEntityPrimaryKey(),
            InventoryField.OBSPLACARD_PLACARD);
        assertEquals(keys[i + 1], placard);
      }
    } finally {
      contexts.clearContext();
    }
  }

  /**
   * The desktop unit inspector's attached-equipment tab (INV041, its desktop controller) attaches a genset through its create form,
   * which runs its controller: the roles of a container listed, and for a chassis as carriage its type's slots; the tab, still
   * open, lists it and offers delete as detach, which detaches the genset of each of two units and drops its row.
   */
  @Test
  public void attachedEquipmentTabDetachesTheGenset() throws Exception {
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    final UserContext uc = DesktopNavigationTest.desktopContext(contexts);
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      EquipType.createEquipType("DTAC", EquipClassEnum.CHASSIS).updateChsSlotLabel("F,,A");
      Chassis.findOrCreateChassis("DTAC590001", "DTAC", DataSourceEnum.TESTING);
      for (int i = 0; i < ufvs.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("INSU590000" + i, UfvTransitStateEnum.S40_YARD);
        Accessory.findOrCreateAccessory("INSG59000" + i, "2200", DataSourceEnum.TESTING);
      }
    }).throwIfError();
    try {
      for (int i = 0; i < ufvs.length; i++) {
        AttachedEquipmentChildTableViewController tab = (AttachedEquipmentChildTableViewController) pick(inspect(ufvs[i].getUfvGkey()), "INV041");
        AbstractMetafieldTableModel rows = tab.getTableView().getTable().getMetafieldTableModel();
        assertEquals(1, rows.getRowCount());
        ShowCreateFormCommand attach = (ShowCreateFormCommand) tab.getCommand(FrameworkUserActions.CREATE);
        attach.execute("Unit", new Serializable[0]);
        IMetafieldFormView form = attach.getFormView();
        assertEquals(Arrays.asList("CARRIAGE", "PAYLOAD", "ACCESSORY"), new ArrayList<>(DesktopNavigationTest.lov(form.getForm().getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE)).keySet()));
        form.getForm().getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL).setValue("DTAC590001", true);
        DesktopNavigationTest.pick(form, "ueGeneratedRole", "CARRIAGE");
        assertEquals(Arrays.asList("F", "A"), new ArrayList<>(DesktopNavigationTest.lov(form.getForm().getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE)).keySet()));
        DesktopNavigationTest.pick(form, "ueGeneratedRole", "ACCESSORY");
        DesktopNavigationTest.enter(form, "unitPrimaryUe.ueEquipment.eqIdFull", "INSG59000" + i);
        Unit genset = ufvs[i].getUfvUnit().getAccessoryUnits().iterator().next();
        assertEquals(2, rows.getRowCount());

        IBaseCommand detach = (IBaseCommand) tab.getCommand(FrameworkUserActions.DELETE);
        assertEquals(InventoryPropertyKeys.LABEL_ACTION_DETACH, detach.getAttribute("titleMessage"));
        ((IEntityCommand) detach).execute("UnitEquipment", new Serializable[]{rows.getValues(rows.getRowIndex(genset.getUnitGkey())).getEntityPrimaryKey()});
        assertNull(genset.getUnitRelatedUnit());
        assertEquals(1, rows.getRowCount());
      }
    } finally {
      contexts.clearContext();
    }
  }

  /**
   * The attached-equipment tab's update (on the first unit) and create (on the second) run the attach form's controller: the update
   * opens on the row's genset and role, and lists the unit's roles and a carriage chassis's slots; a second genset asks before it
   * takes the attached one's place, which it keeps when answered no and loses when answered yes, the open tab listing the one kept.
   */
  @Test
  public void attachedEquipmentTabAsksBeforeASecondGenset() throws Exception {
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    final UserContext uc = DesktopNavigationTest.desktopContext(contexts);
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      EquipType.createEquipType("DTAD", EquipClassEnum.CHASSIS).updateChsSlotLabel("F,,A");
      Chassis.findOrCreateChassis("DTAD690001", "DTAD", DataSourceEnum.TESTING);
      for (int i = 0; i < ufvs.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("INSU690000" + i, UfvTransitStateEnum.S40_YARD);
        for (int j = 0; j < 2; j++) {
          Accessory.findOrCreateAccessory("INSG6900" + i + j, "2200", DataSourceEnum.TESTING);
        }
      }
    }).throwIfError();
    try {
      for (int i = 0; i < ufvs.length; i++) {
        AttachedEquipmentChildTableViewController tab = (AttachedEquipmentChildTableViewController) pick(inspect(ufvs[i].getUfvGkey()), "INV041");
        ShowCreateFormCommand attach = (ShowCreateFormCommand) tab.getCommand(FrameworkUserActions.CREATE);
        attach.execute("Unit", new Serializable[0]);
        DesktopNavigationTest.pick(attach.getFormView(), "ueGeneratedRole", "ACCESSORY");
        DesktopNavigationTest.enter(attach.getFormView(), "unitPrimaryUe.ueEquipment.eqIdFull", "INSG6900" + i + "0");
        for (ButtonType answer : new ButtonType[]{ButtonType.NO, ButtonType.YES}) {
          IMetafieldFormView form;
          if (i == 0) {
            AbstractMetafieldTableModel rows = tab.getTableView().getTable().getMetafieldTableModel();
            ShowUpdateFormCommand update = (ShowUpdateFormCommand) tab.getCommand(FrameworkUserActions.UPDATE);
            update.execute("UnitEquipment", new Serializable[]{rows.getValues(rows.getRowIndex(gensetOf(ufvs[i]).getUnitGkey())).getEntityPrimaryKey()});
            form = update.getFormView();
            assertEquals(gensetOf(ufvs[i]).getUnitId(), form.getForm().getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL).getValue());
            assertEquals(EqUnitRoleEnum.ACCESSORY, form.getForm().getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE).getValue());
            assertEquals(Arrays.asList("CARRIAGE", "PAYLOAD", "ACCESSORY"), new ArrayList<>(DesktopNavigationTest.lov(form.getForm().getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE)).keySet()));
            form.getForm().getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL).setValue("DTAD690001", true);
            DesktopNavigationTest.pick(form, "ueGeneratedRole", "CARRIAGE");
            assertEquals(Arrays.asList("F", "A"), new ArrayList<>(DesktopNavigationTest.lov(form.getForm().getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE)).keySet()));
          } else {
            attach.execute("Unit", new Serializable[0]);
            form = attach.getFormView();
          }
          DesktopNavigationTest.pick(form, "ueGeneratedRole", "ACCESSORY");
          OptionDialog.answerNext(answer);
          DesktopNavigationTest.enter(form, "unitPrimaryUe.ueEquipment.eqIdFull", "INSG6900" + i + "1");
          assertEquals("INSG6900" + i + (ButtonType.NO.equals(answer) ? "0" : "1"), gensetOf(ufvs[i]).getUnitId());
          AbstractMetafieldTableModel rows = tab.getTableView().getTable().getMetafieldTableModel();
          assertTrue(rows.getRowCount() == 2 && rows.getRowIndex(gensetOf(ufvs[i]).getUnitGkey()) >= 0);
        }
      }
    } finally {
      OptionDialog.answerNext(null); // an answer no question took is not left for the next test
      contexts.clearContext();
    }
  }

  /**
   * The attached-equipment tab's update of the chassis row of a unit on its chassis, and of one of two units on a chassis moved
   * with them, moves the unit, and not the other, to the slot picked on the same chassis, which the form opens on again; an SNX
   * of it that gives no position keeps its slot.
   */
  @Test
  public void attachedEquipmentTabUpdateMovesTheUnitToTheSlotPicked() throws Exception {
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    final UserContext uc = DesktopNavigationTest.desktopContext(contexts);
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      EquipType.createEquipType("DTAS", EquipClassEnum.CHASSIS).updateChsSlotLabel("F,M,A");
      for (int i = 0; i < ufvs.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("INSU710000" + i, UfvTransitStateEnum.S40_YARD);
        ufvs[i].getUfvUnit().attachCarriage(Chassis.findOrCreateChassis(i == 0 ? "DTAS710000" : "DTAS710001", "DTAS", DataSourceEnum.TESTING), i == 2 ? "2" : "1");
      }
      ufvs[2].getUfvUnit().getUnitCarriageUnit().getUnitActiveUfv().move(LocPosition.createYardPosition(ContextHelper.getThreadYard(), "X71",
          null, null, true), null);
    }).throwIfError();
    String other = ufvs[1].getUfvLastKnownPosition().getPosSlotOnCarriage();
    try {
      for (int i : new int[]{0, 2}) {
        AttachedEquipmentChildTableViewController tab = (AttachedEquipmentChildTableViewController) pick(inspect(ufvs[i].getUfvGkey()), "INV041");
        AbstractMetafieldTableModel rows = tab.getTableView().getTable().getMetafieldTableModel();
        Serializable chassisRow = rows.getValues(rows.getRowIndex(ufvs[i].getUfvUnit().getUnitCarriageUnit().getUnitGkey())).getEntityPrimaryKey();
        ShowUpdateFormCommand update = (ShowUpdateFormCommand) tab.getCommand(FrameworkUserActions.UPDATE);
        update.execute("UnitEquipment", new Serializable[]{chassisRow});
        DesktopNavigationTest.pick(update.getFormView(), "unitSlotOnCarriage", i == 0 ? "M" : "A");
        DesktopNavigationTest.enter(update.getFormView());
        assertEquals(i == 0 ? "2" : "3", ufvs[i].getUfvLastKnownPosition().getPosSlotOnCarriage());
        assertEquals(i == 0 ? "DTAS710000" : "DTAS710001", ufvs[i].getUfvUnit().getUnitCarriageUnit().getUnitId());
        assertEquals(EqUnitRoleEnum.CARRIAGE, ufvs[i].getUfvUnit().getUnitCarriageUnit().getUeEqRole());
        update.execute("UnitEquipment", new Serializable[]{chassisRow});
        assertEquals(i == 0 ? "2" : "3", update.getFormView().getForm().getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE).getValue());
      }
    } finally {
      contexts.clearContext();
    }
    assertEquals(other, ufvs[1].getUfvLastKnownPosition().getPosSlotOnCarriage());
    String snx = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><unit id=\"INSU7100002\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\">"
        + "<equipment eqid=\"INSU7100002\" class=\"CTR\" role=\"PRIMARY\"/><equipment eqid=\"DTAS710001\" type=\"DTAS\" class=\"CHS\" role=\"CARRIAGE\"/></unit></argo:snx>";
    assertTrue(InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), snx).contains("OK"));
    assertEquals("3", ufvs[2].getUfvLastKnownPosition().getPosSlotOnCarriage());
  }

  /**
   * The attached-equipment tab's create of a carriage, on each of two units, takes the chassis standing at another yard slot,
   * and the genset on one of them, to the unit's position, each its own, without the slot on the chassis the unit takes.
   */
  @Test
  public void attachedEquipmentTabTakesTheChassisToTheUnit() throws Exception {
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    final UserContext uc = DesktopNavigationTest.desktopContext(contexts);
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    final Unit[] chassis = new Unit[2];
    final Unit[] genset = new Unit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      EquipType.createEquipType("DTAP", EquipClassEnum.CHASSIS).updateChsSlotLabel("F,,A");
      for (int i = 0; i < ufvs.length; i++) {
        ufvs[i] = InventoryTestUtils.createInYardUfv(InventoryTestUtils.findOrCreateTestContainer("INSU730000" + i, null), "C73" + i);
        chassis[i] = InventoryTestUtils.createInYardUfv(Chassis.findOrCreateChassis("DTAP73000" + i, "DTAP", DataSourceEnum.TESTING), "H73" + i).getUfvUnit();
      }
      genset[0] = chassis[0].attachEquipment(Accessory.findOrCreateAccessory("INSG730000", "2200",
          DataSourceEnum.TESTING), EqUnitRoleEnum.ACCESSORY, false);
    }).throwIfError();
    try {
      for (int i = 0; i < ufvs.length; i++) {
        AttachedEquipmentChildTableViewController tab = (AttachedEquipmentChildTableViewController) pick(inspect(ufvs[i].getUfvGkey()), "INV041");
        ShowCreateFormCommand attach = (ShowCreateFormCommand) tab.getCommand(FrameworkUserActions.CREATE);
        attach.execute("Unit", new Serializable[0]);
        attach.getFormView().getForm().getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL).setValue("DTAP73000" + i, true);
        DesktopNavigationTest.pick(attach.getFormView(), "ueGeneratedRole", "CARRIAGE", "unitSlotOnCarriage", i == 0 ? "F" : "A");
        DesktopNavigationTest.enter(attach.getFormView());
        LocPosition pos = ufvs[i].getUfvLastKnownPosition();
        assertEquals("C73" + i, pos.getPosSlot());
        assertEquals(i == 0 ? "1" : "3", pos.getPosSlotOnCarriage());
        assertEquals(chassis[i], ufvs[i].getUfvUnit().getUnitCarriageUnit());
        for (Unit carried : i == 0 ? new Unit[]{chassis[i], genset[0]} : new Unit[]{chassis[i]}) {
          assertTrue(pos.isSamePosition(carried.findCurrentPosition()));
          assertNull(carried.findCurrentPosition().getPosSlotOnCarriage());
        }
      }
    } finally {
      contexts.clearContext();
    }
  }

  /**
   * A yard move (the desktop Yard Move screen) of a container on its chassis, and of another container's chassis, keeps each
   * container's slot on its chassis (F, A), which the update form of the chassis row of its attached-equipment tab shows.
   */
  @Test
  public void yardMoveKeepsTheSlotOnTheChassis() throws Exception {
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    final UserContext uc = DesktopNavigationTest.desktopContext(contexts);
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      EquipType.createEquipType("DTAY", EquipClassEnum.CHASSIS).updateChsSlotLabel("F,,A");
      for (int i = 0; i < ufvs.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("INSU810000" + i, UfvTransitStateEnum.S40_YARD);
        ufvs[i].getUfvUnit().attachCarriage(Chassis.findOrCreateChassis("DTAY81000" + i, "DTAY", DataSourceEnum.TESTING), i == 0 ? "1" : "3");
      }
    }).throwIfError();
    try {
      for (int i = 0; i < ufvs.length; i++) {
        Unit chassis = ufvs[i].getUfvUnit().getUnitCarriageUnit();
        DesktopNavigationTest.enter(DesktopNavigationTest.screen(InventoryNavigationNodes.YardMove), "unitDigits",
            (i == 0 ? ufvs[i].getUfvUnit() : chassis).getUnitId(), "unitYardSlot", "Y8" + i);
        assertEquals("Y8" + i, ufvs[i].getUfvLastKnownPosition().getPosSlot());
        AttachedEquipmentChildTableViewController tab = (AttachedEquipmentChildTableViewController) pick(inspect(ufvs[i].getUfvGkey()), "INV041");
        AbstractMetafieldTableModel rows = tab.getTableView().getTable().getMetafieldTableModel();
        ShowUpdateFormCommand update = (ShowUpdateFormCommand) tab.getCommand(FrameworkUserActions.UPDATE);
        update.execute("UnitEquipment", new Serializable[]{rows.getValues(rows.getRowIndex(chassis.getUnitGkey())).getEntityPrimaryKey()});
        ICarinaWidget slot = update.getFormView().getForm().getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE);
        assertEquals(DesktopNavigationTest.lov(slot).get(i == 0 ? "F" : "A"), slot.getValue());
      }
    } finally {
      contexts.clearContext();
    }
  }

  /**
   * Each of two units on one chassis lists the chassis on its attached-equipment tab, the first one attached too; the first
   * one's update of the chassis row moves it, and not the other, to the slot picked, and its detach takes the chassis off it
   * alone: the chassis stays the other's carriage, active, and is listed on its tab only.
   */
  @Test
  public void attachedEquipmentTabsOfUnitsOnOneChassisActOnTheirOwnUnit() throws Exception {
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    final UserContext uc = DesktopNavigationTest.desktopContext(contexts);
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      EquipType.createEquipType("DTAW", EquipClassEnum.CHASSIS).updateChsSlotLabel("F,M,A");
      for (int i = 0; i < ufvs.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("INSU720000" + i, UfvTransitStateEnum.S40_YARD);
        ufvs[i].getUfvUnit().attachCarriage(Chassis.findOrCreateChassis("DTAW720000", "DTAW", DataSourceEnum.TESTING), i == 0 ? "1" : "3");
      }
    }).throwIfError();
    Unit chassis = ufvs[1].getUfvUnit().getUnitCarriageUnit();
    try {
      AttachedEquipmentChildTableViewController[] tabs = new AttachedEquipmentChildTableViewController[ufvs.length];
      for (int i = 0; i < ufvs.length; i++) {
        tabs[i] = (AttachedEquipmentChildTableViewController) pick(inspect(ufvs[i].getUfvGkey()), "INV041");
        assertTrue(tabs[i].getTableView().getTable().getMetafieldTableModel().getRowIndex(chassis.getUnitGkey()) >= 0);
      }
      ShowUpdateFormCommand update = (ShowUpdateFormCommand) tabs[0].getCommand(FrameworkUserActions.UPDATE);
      update.execute("UnitEquipment", new Serializable[]{chassis.getUnitGkey()});
      DesktopNavigationTest.pick(update.getFormView(), "unitSlotOnCarriage", "M");
      DesktopNavigationTest.enter(update.getFormView());
      assertEquals("2", ufvs[0].getUfvLastKnownPosition().getPosSlotOnCarriage());
      assertEquals("3", ufvs[1].getUfvLastKnownPosition().getPosSlotOnCarriage());
      tabs[0].getCommand(FrameworkUserActions.DELETE).execute("UnitEquipment", new Serializable[]{chassis.getUnitGkey()});
      assertNull(ufvs[0].getUfvUnit().getUnitCarriageUnit());
      assertEquals(chassis, ufvs[1].getUfvUnit().getUnitCarriageUnit());
      assertEquals(EqUnitRoleEnum.CARRIAGE, chassis.getUnitEqRole());
      assertEquals(UnitVisitStateEnum.ACTIVE, chassis.getUnitVisitState());
      assertTrue(tabs[0].getTableView().getTable().getMetafieldTableModel().getRowIndex(chassis.getUnitGkey()) < 0);
      assertTrue(tabs[1].getTableView().getTable().getMetafieldTableModel().getRowIndex(chassis.getUnitGkey()) >= 0);
    } finally {
      contexts.clearContext();
    }
  }

  private static Unit gensetOf(UnitFacilityVisit inUfv) {
    assertEquals(1, inUfv.getUfvUnit().getAccessoryUnits().size());
    return inUfv.getUfvUnit().getAccessoryUnits().iterator().next();
  }

  /** The guarantees tab (INV115) of each of two units lists the guarantee applied to its own chargeable event, of class INV only. */
  @Test
  public void guaranteesTabListsTheUnitsOwnGuarantees() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Serializable[][] keys = new Serializable[2][2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        keys[i][0] = InventoryTestUtils.makeUfv("GNIU610002" + i, UfvTransitStateEnum.S40_YARD).getUfvGkey();
        ChargeableUnitEvent cue = ChargeableUnitEvent.create((Long) keys[i][0], null);
        for (BillingExtractEntityEnum appliedTo : new BillingExtractEntityEnum[]{BillingExtractEntityEnum.INV, null}) {
          Guarantee guarantee = new Guarantee();
          guarantee.setGnteAppliedToClass(appliedTo);
          guarantee.setGnteAppliedToPrimaryKey(cue.getBexuGkey());
          guarantee.setGnteAppliedToNaturalKey("GNIU610002" + i);
          HibernateApi.getInstance().save(guarantee);
          if (appliedTo != null) {
            keys[i][1] = guarantee.getGnteGkey();
          }
        }
      }
    }).throwIfError();
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      for (Serializable[] unit : keys) {
        ZPrimaryKeyQueryTableModel rows = rows(pick(inspect(unit[0]), "INV115"));
        assertEquals(1, rows.getSize());
        assertEquals(unit[1], ((ValueHolder) rows.getElementAt(0)).getEntityPrimaryKey());
      }
    } finally {
      contexts.clearContext();
    }
  }

  /** The unit inspector opened on the visit, as the unit finder opens it. */
  public static UnitInspectorController inspect(Serializable inUfvGkey) {
    VariformUiCommand inspect = new VariformUiCommand("INSPECTOR_UNIT");
    inspect.setSource(Collections.singletonList(inUfvGkey));
    return (UnitInspectorController) inspect.execute(Collections.<String, Object>singletonMap("entityname", "UnitFacilityVisit"));
  }

  /** Picks the inspection in the inspector's list of inspections: the inspection opened, null when the list offers none such. */
  public static Object pick(DefaultArgoInspectorController inInspector, String inVariformId) {
    DefaultArgoInspectorVariformUiCommandLayoutStrategy layout = (DefaultArgoInspectorVariformUiCommandLayoutStrategy) inInspector.getLayoutStrategy();
    ULCList list = layout.getInspectionsList();
    list.clearSelection();
    for (int i = 0; i < list.getModel().getSize(); i++) {
      if (inVariformId.equals(list.getModel().getElementAt(i))) {
        list.setSelectedIndex(i);
      }
    }
    return layout.getCurrentInspection();
  }

  /** The rows of the unit's attached-equipment tab (INV041) picked in its inspector: its desktop table. */
  private static AbstractMetafieldTableModel equipment(DefaultArgoInspectorController inInspector) {
    return ((AttachedEquipmentChildTableViewController) pick(inInspector, "INV041")).getTableView().getTable().getMetafieldTableModel();
  }

  private static ZPrimaryKeyQueryTableModel rows(Object inTable) {
    return (ZPrimaryKeyQueryTableModel) ((ArgoDefaultTableController) inTable).getTable().getModel();
  }
}
