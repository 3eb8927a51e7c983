package com.talbero.inventory.presentation;

import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoShellOrderManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.IArgoServiceOrderManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.ulc.server.application.controller.table.StorageRuleTypeTableViewController;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.enter;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.lov;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.screen;
import static org.junit.Assert.*;

/**
 * The lists the fields' definitions name (a variform field's lovKey), picked from as a user does: a storage rule is made
 * from its start and end day types and its custom day extensions; Assign ERO lists the equipment receive orders; Enter
 * Stow Plan and the inbound unit flag screen list the vessel visits (and the latter the unit flag types); the service order
 * form lists the billing parties, lines and the units' billable event types.
 */
public class NamedListsTest {

  private UserContext _uc;
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();

  @Before
  public void setUp() throws Exception {
    _uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    UlcRequestContext context = new UlcRequestContext();
    context.setUserContext(_uc);
    _contexts.setContext(context);
  }

  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  /** A custom start and end day take the storage rule extensions picked; a day that is not custom drops its extension. */
  @Test
  public void storageRuleIsMadeFromItsDayAndExtensionLists() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (String name : new String[]{"T53FromDay", "T53ToDay"}) {
        Extension.createOrUpdate(name, ExtensionLanguageEnum.GROOVY, "STORAGE_RULE", new byte[0], ScopeCoordinates.GLOBAL_SCOPE);
      }
    }).throwIfError();
    for (String id : new String[]{"T53 CUSTOM", "T53 YARD"}) {
      ShowCreateFormCommand create = (ShowCreateFormCommand) ((StorageRuleTypeTableViewController) NavigationDefinitions.open(
          InventoryNavigationNodes.StorageRule).getController()).getCommand(FrameworkUserActions.CREATE);
      create.execute("StorageRule", new Serializable[0]);
      IMetafieldFormView form = create.getFormView();
      Map<String, String> starts = lov(form.getForm().getFormWidget(InventoryField.SRULE_START_DAY));
      Map<String, String> ends = lov(form.getForm().getFormWidget(InventoryField.SRULE_END_DAY));
      assertTrue(starts.toString(), starts.containsValue("YARD_IN") && !starts.containsValue("YARD_OUT") && ends.containsValue("YARD_OUT"));
      pick(form, InventoryField.SRULE_START_DAY, "CUSTOM");
      pick(form, InventoryField.SRULE_END_DAY, "CUSTOM");
      pick(form, InventoryField.SRULE_START_DAY_EXTENSION, "T53FromDay");
      pick(form, InventoryField.SRULE_END_DAY_EXTENSION, "T53ToDay");
      enter(form, "sruleId", id, "sruleStartDay", id.endsWith("YARD") ? "YARD_IN" : "CUSTOM");
    }
    StorageRule custom = StorageRule.findStorageRule("T53 CUSTOM");
    assertEquals("CUSTOM", custom.getSruleStartDay());
    assertEquals("T53FromDay", custom.getSruleStartDayExtension().getExtName());
    assertEquals("T53ToDay", custom.getSruleEndDayExtension().getExtName());
    StorageRule yard = StorageRule.findStorageRule("T53 YARD");
    assertEquals("YARD_IN", yard.getSruleStartDay());
    assertNull(yard.getSruleStartDayExtension());
    assertEquals("T53ToDay", yard.getSruleEndDayExtension().getExtName());
  }

  /**
   * Assign ERO lists the equipment receive orders by number (not a booking); the units arrive by the one picked, by its item
   * picked where the order item widget is shown (the line's items not unique).
   */
  @Test
  public void assignEroPicksTheOrderFromItsList() throws Exception {
    final Serializable[] ufvs = new Serializable[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      LineOperator.findOrCreateLineOperator("T53E").setLineopOrderItemNotUnique(true);
      for (int i = 0; i < 3; i++) {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("LSTU530001" + i, UfvTransitStateEnum.S40_YARD);
        ufv.getUfvUnit().updateLineOperator(LineOperator.findOrCreateLineOperator("T53E"));
        ufvs[i] = ufv.getUfvGkey();
      }
      ArgoShellOrderManager shells = (ArgoShellOrderManager) Roastery.getBean("shellOrder");
      ((IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager")).createEquipmentOrderItem(
          shells.createOrUpdateShellERO("ERO-T53E", UnitFacilityVisit.hydrate(ufvs[0]), null).getEqboGkey(), EquipType.findOrCreateEquipType("4500"), 5L);
      shells.createOrUpdateShellBooking("BKG-T53E", UnitFacilityVisit.hydrate(ufvs[0]), null);
    }).throwIfError();
    ScopeCoordinates scope = _uc.getScopeCoordinate();
    ConfigProvider config = (ConfigProvider) Roastery.getBean("configProvider");
    config.persistConfigSetting(ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET, "true", scope.getDepth(), scope.getScopeLevelCoord(scope.getDepth()));
    try {
      FormController form = open(ArgoUserActions.INV_ASSIGN_ERO, ufvs[1], ufvs[2]);
      assertFalse(lov(form.getFormWidget(InventoryBizMetafield.ERO_NBR)).containsKey("BKG-T53E"));
      pick(form.getFormWidget(InventoryBizMetafield.ERO_NBR), "ERO-T53E");
      pick(form.getFormWidget(InventoryBizMetafield.EQO_ITEM), "4500");
      save(form);
    } finally {
      config.persistConfigSetting(ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET, null, scope.getDepth(), scope.getScopeLevelCoord(scope.getDepth()));
    }
    for (Serializable ufv : ufvs) {
      assertEquals("ERO-T53E", UnitFacilityVisit.hydrate(ufv).getUfvUnit().getUnitArrivalOrderItem().getEqboiOrder().getEqboNbr());
    }
    assertEquals("4500", UnitFacilityVisit.hydrate(ufvs[1]).getUfvUnit().getUnitArrivalOrderItem().getEqboiAttributesArray());
  }

  /**
   * Enter Stow Plan lists the vessel visits; each unit entered is stowed on the visit picked, an empty one of a new container
   * weighing its type's tare arrives by the equipment receive order picked.
   */
  @Test
  public void stowPlanIsEnteredOnTheVesselVisitPicked() throws Exception {
    final Serializable[] keys = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      BaseArgoTestCase.createTestVesselVisit("T53S1", "T53S");
      RoutingPoint.findOrCreateRoutingPoint("NAV53", "NLRTM");
      BaseArgoTestCase.createTestVesselVisit("T53S2", "T53S").getCvCvd().setCvdItinerary(
          CarrierItinerary.findOrCreateCarrierItinerary("T53S2", new String[]{"OAK", "NAV53"}));
      keys[0] = EquipType.findOrCreateEquipType("2200").getEqtypGkey();
      keys[1] = LineOperator.findOrCreateLineOperator("T53S").getBzuGkey();
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("LSTU5300054", UfvTransitStateEnum.S40_YARD);
      ufv.getUfvUnit().updateLineOperator(LineOperator.findOrCreateLineOperator("T53S"));
      ((ArgoShellOrderManager) Roastery.getBean("shellOrder")).createOrUpdateShellERO("ERO-T53S", ufv, null);
    }).throwIfError();
    IMetafieldFormView stow = screen(InventoryNavigationNodes.EnterStowPlan);
    assertTrue(lov(stow.getForm().getFormWidget(InventoryBizMetafield.UNIT_INBOUND_VESSEL)).keySet().containsAll(Arrays.asList("T53S1", "T53S2")));
    for (String id : new String[]{"LSTU5300038", "LSTU5300043"}) {
      pick(stow, InventoryBizMetafield.UNIT_INBOUND_VESSEL, "T53S2");
      pick(stow, UnitField.UNIT_RTG_POD1, "NAV53");
      boolean empty = id.endsWith("43");
      if (empty) {
        pick(stow, InventoryBizMetafield.ERO_NBR, "ERO-T53S");
      }
      enter(stow, "unitPrimaryUe.ueEquipment.eqIdFull", id, "unitPrimaryUe.ueEquipment.eqEquipType", keys[0], "unitLineOperator", keys[1],
          "unitFreightKind", empty ? FreightKindEnum.MTY : FreightKindEnum.FCL, "unitGoodsAndCtrWtKg", empty ? 2200.0 : 12000.0,
          "unitArrivePositionSlot", "0102" + id.substring(9), "unitCategory", empty ? UnitCategoryEnum.STORAGE : UnitCategoryEnum.IMPORT);
    }
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (String id : new String[]{"LSTU5300038", "LSTU5300043"}) {
        Unit unit = (Unit) ((UnitFinder) Roastery.getBean("unitFinder")).findAdvisedUnits(ContextHelper.getThreadComplex(), Equipment.findEquipment(id), null).get(0);
        assertEquals("V-T53S2-0102" + id.substring(9), ((UnitFacilityVisit) unit.getUnitUfvSet().iterator().next()).getUfvArrivePosition().toString());
        assertEquals(id.endsWith("43") ? "ERO-T53S" : null, unit.getUnitArrivalOrderItem() == null ? null : unit.getUnitArrivalOrderItem().getEqboiOrder().getEqboNbr());
      }
    }).throwIfError();
  }

  /** The inbound unit flag screen lists the vessel visits and the flag types of units; the units entered get the flag picked. */
  @Test
  public void inboundUnitsAreFlaggedWithTheTypePicked() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("T53V", "T53V");
      for (String id : new String[]{"LSTU5300059", "LSTU5300064"}) {
        InventoryTestUtils.makeUfv(id, UfvTransitStateEnum.S20_INBOUND, cv, null, "0105" + id.substring(8, 10));
      }
      ServiceTestUtils.findOrCreateFlagType("T53_HOLD", "inbound hold", true, LogicalEntityEnum.UNIT);
      ServiceTestUtils.findOrCreateFlagType("T53_EQ_HOLD", "equipment hold", true, LogicalEntityEnum.EQ);
    }).throwIfError();
    IMetafieldFormView flag = screen(InventoryNavigationNodes.VesselInboundUnitFlag);
    assertFalse(lov(flag.getForm().getFormWidget(InventoryBizMetafield.UNIT_FLAG_TYPE)).containsKey("T53_EQ_HOLD"));
    pick(flag, InventoryBizMetafield.UNIT_INBOUND_VESSEL, "T53V");
    pick(flag, InventoryBizMetafield.UNIT_FLAG_TYPE, "T53_HOLD");
    for (String id : new String[]{"LSTU5300059", "LSTU5300064"}) {
      enter(flag, "unitId", id);
    }
    ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (String id : new String[]{"LSTU5300059", "LSTU5300064"}) {
        assertTrue(services.isEntityFlaggedWith("T53_HOLD", ((UnitManager) Roastery.getBean("unitManager")).findActiveUfvForUnitDigits(id).getUfvUnit(), null, null, null));
      }
    }).throwIfError();
  }

  /**
   * The service order form lists the billing parties, the lines and the billable event types of units; the order is made
   * for the units with the types picked, and an order with no type is refused.
   */
  @Test
  public void serviceOrderIsMadeFromItsLists() throws Exception {
    final Unit[] units = new Unit[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        units[i] = InventoryTestUtils.makeUfv("LSTU530007" + i, UfvTransitStateEnum.S40_YARD).getUfvUnit();
      }
      LineOperator.findOrCreateLineOperator("T53L");
      ScopedBizUnit.findOrCreateScopedBizUnit("T53B", BizRoleEnum.HAULIER);
      EventType.findOrCreateBillableEventType("T53_WASH", "wash", LogicalEntityEnum.UNIT, null);
      EventType.findOrCreateEventType("T53_LOOK", "look", LogicalEntityEnum.UNIT, null);
    }).throwIfError();
    for (String type : new String[]{null, "T53_WASH"}) {
      FormController form = open(ArgoUserActions.INV_CREATE_SERVICE_ORDER_FOR_UNITS, units[0].getUnitActiveUfvNowActive().getUfvGkey(),
          units[1].getUnitActiveUfvNowActive().getUfvGkey());
      Map<String, String> types = lov(form.getFormWidget(InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY));
      assertTrue(types.toString(), types.containsKey("T53_WASH") && !types.containsKey("T53_LOOK"));
      assertFalse(lov(form.getFormWidget(InventoryBizMetafield.SRVO_LINE)).containsKey("T53B"));
      form.getFormWidget(InventoryBizMetafield.SRVO_NBR).setValue(type == null ? "SO-T53X" : "SO-T53");
      pick(form.getFormWidget(InventoryBizMetafield.SRVO_BILLING_PARTY), "T53B");
      pick(form.getFormWidget(InventoryBizMetafield.SRVO_LINE), "T53L");
      form.getFormWidget(InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY).setValue(type == null ? null : new Serializable[]{types.get(type)}, true);
      save(form);
      // a refused order leaves the entries picked; a made one clears them for the next order
      assertEquals(type == null, form.getFormWidget(InventoryBizMetafield.SRVO_BILLING_PARTY).getValue() != null);
    }
    ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (Unit unit : units) {
        Object wash = services.recordEvent(EventType.findEventType("T53_WASH"), null, null, null, Unit.hydrate(unit.getUnitGkey()));
        assertEquals("SO-T53", ((IArgoServiceOrderManager) Roastery.getBean("serviceOrderManager")).getServiceOrderForUnitEvents(
            Arrays.asList(((HibernatingEntity) wash).getPrimaryKey())));
      }
    }).throwIfError();
  }

  /** Picks the entry of that label, or else of that value, from the list of the form's field. */
  private static void pick(IMetafieldFormView inForm, MetafieldId inField, String inLabelOrValue) {
    pick(inForm.getForm().getFormWidget(inField), inLabelOrValue);
  }

  /** Picks the entry of that label, or else of that value, from the widget's list. */
  private static void pick(ICarinaWidget inWidget, String inLabelOrValue) {
    Map<String, String> entries = lov(inWidget);
    assertTrue(inLabelOrValue + " not in " + entries, entries.containsKey(inLabelOrValue) || entries.containsValue(inLabelOrValue));
    inWidget.setValue(entries.containsKey(inLabelOrValue) ? entries.get(inLabelOrValue) : inLabelOrValue, true);
  }

  /** Runs the unit query's action on the units and answers the form it opens. */
  private static FormController open(UserAction inAction, Serializable... inUfvs) {
    UnitQueryTableViewController units = (UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery).getController();
    units.getCommand(inAction).execute("UnitFacilityVisit", inUfvs);
    return (FormController) VariformUiCommand.getOpenedDialogs().get(VariformUiCommand.getOpenedDialogs().size() - 1);
  }

  /** Presses the form's OK button. */
  private static void save(FormController inForm) throws Exception {
    Button save = (Button) inForm.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
    for (EventListener<? extends Event> listener : save.getEventListeners("onClick")) {
      ((EventListener<Event>) listener).onEvent(new Event("onClick", save));
    }
  }
}
