package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoShellOrderManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.ulc.server.application.controller.table.EquipmentStateTableViewController;
import com.talbero.inventory.ulc.server.application.controller.table.TbdUnitTableViewController;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.enter;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.lov;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.save;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.screen;
import static org.junit.Assert.*;

/**
 * The lists a form's fields offer with no list key set: a reference field the rows of the entity it refers to, valued by key
 * and labelled by their id, an atom field its atom's values; each form opened from its screen (on two units where it acts on
 * units), values picked from those lists and saved, a mistake its code refuses left undone. A list widget shows the label
 * picked, which Assign Export Booking reads the order type from.
 */
public class FieldListsTest {

  private UserContext _uc;
  private UnitQueryTableViewController _units;
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();

  @Before
  public void setUp() throws Exception {
    _uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    UlcRequestContext context = new UlcRequestContext();
    context.setUserContext(_uc);
    _contexts.setContext(context);
    _units = (UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery).getController();
  }

  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  /** Add hold or permission, of the unit menu and of the equipment states, lists the flag types and applies the one picked. */
  @Test
  public void addFlagFormsListTheFlagTypes() throws Exception {
    final Serializable[] keys = new Serializable[4];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ServiceTestUtils.findOrCreateFlagType("FLU53_HOLD", "unit hold 53", true, LogicalEntityEnum.UNIT);
      ServiceTestUtils.findOrCreateFlagType("FLE53_HOLD", "eq hold 53", true, LogicalEntityEnum.EQ);
      for (int i = 0; i < 2; i++) {
        Unit unit = InventoryTestUtils.makeUfv("FLGU530001" + i, UfvTransitStateEnum.S40_YARD).getUfvUnit();
        keys[i] = unit.getUnitActiveUfvNowActive().getUfvGkey();
        keys[i + 2] = EquipmentState.findOrCreateEquipmentState(unit.getPrimaryEq(), ContextHelper.getThreadOperator()).getEqsGkey();
      }
    }).throwIfError();
    FormController unitFlag = open(_units.getCommand(ArgoUserActions.INV_ADD_FLAG_ON_UNIT), "UnitFacilityVisit", keys[0], keys[1]);
    pick(unitFlag, ServicesField.FLAG_FLAG_TYPE.getFieldId(), "FLU53_HOLD");
    save(unitFlag);
    EquipmentStateTableViewController states =
        (EquipmentStateTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitEquipmentStateTable).getController();
    FormController eqFlag = open(states.getCommand(ArgoUserActions.INV_ADD_FLAG), "EquipmentState", keys[2], keys[3]);
    pick(eqFlag, ServicesField.FLAG_FLAG_TYPE.getFieldId(), "FLE53_HOLD");
    save(eqFlag);
    ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        assertTrue(services.isEntityFlaggedWith("FLU53_HOLD", UnitFacilityVisit.hydrate(keys[i]).getUfvUnit(), null, null, null));
        assertEquals("FLE53_HOLD", HibernateApi.getInstance().load(EquipmentState.class, keys[i + 2]).getEqsHoldOrPermName());
      }
    }).throwIfError();
  }

  /**
   * Update Line Operator (INV123), Update Other Stuff (INV015) and Reroute (INV016) list the lines, ports and visits, and the
   * ones picked become the two units'; a locked visit picked is refused. Off-hire (INV112) lists the lines.
   */
  @Test
  public void lineAndRoutingFormsListLinesPortsAndVisits() throws Exception {
    final Serializable[] ufvs = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      LineOperator.findOrCreateLineOperator("LN53B");
      RoutingPoint.findOrCreateRoutingPoint("PL53", "NLRTM");
      RoutingPoint.findOrCreateRoutingPoint("PD53", "DEHAM");
      BaseArgoTestCase.createTestVesselVisit("VV53I", "LN53A");
      BaseArgoTestCase.createTestVesselVisit("VV53O", "LN53A");
      BaseArgoTestCase.createTestVesselVisit("VV53L", "LN53A").setLocked(true);
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("RTGU530001" + i, UfvTransitStateEnum.S40_YARD).getUfvGkey();
      }
    }).throwIfError();
    FormController line = open(_units.getCommand(ArgoUserActions.INV_UPDATE_LINE_OPERATOR), "UnitFacilityVisit", ufvs);
    pick(line, "ufvUnit.unitLineOperator", "LN53B");
    save(line);
    assertEquals(Arrays.asList("LN53B", "LN53B"), read(ufvs, "ufvUnit.unitLineOperator.bzuId"));
    assertTrue(lov(open(_units.getCommand(ArgoUserActions.INV_OFF_HIRE_ON_HIRE), "UnitFacilityVisit", ufvs)
        .getFormWidget(MetafieldIdFactory.valueOf("ufvUnit.unitLineOperator"))).containsKey("LN53B"));
    FormController details = open(_units.getCommand(ArgoUserActions.INV_UPDATE_OTHER_STUFF), "UnitFacilityVisit", ufvs);
    pick(details, "ufvUnit.unitLineOperator", "LN53A");
    pick(details, "ufvUnit.unitRouting.rtgPOL", "PL53");
    pick(details, "ufvUnit.unitRouting.rtgPOD1", "PD53");
    save(details);
    for (String visit : new String[]{"VV53O", "VV53L"}) {
      FormController reroute = open(_units.getCommand(ArgoUserActions.INV_UNIT_REROUTE), "UnitFacilityVisit", ufvs);
      pick(reroute, "ufvUnit.unitDeclaredIbCv", "VV53I");
      pick(reroute, "ufvUnit.unitRouting.rtgDeclaredCv", visit);
      save(reroute);
    }
    assertEquals(Arrays.asList("LN53A", "PL53", "PD53", "VV53I", "VV53O", "LN53A", "PL53", "PD53", "VV53I", "VV53O"), read(ufvs,
        "ufvUnit.unitLineOperator.bzuId", "ufvUnit.unitRouting.rtgPOL.pointId", "ufvUnit.unitRouting.rtgPOD1.pointId", "ufvUnit.unitDeclaredIbCv.cvId",
        "ufvUnit.unitRouting.rtgDeclaredCv.cvId"));
  }

  /**
   * Update Physical Status (INV019) and the unit editor (INV049) on two empty containers made by SNX with no weight (weighing their
   * tare, which a change of type reads) list the equipment types, reefer types and freight kinds, and save those picked; the editor
   * refuses a change to break-bulk.
   */
  @Test
  public void physicalStatusAndUnitEditorListTypesAndAtoms() throws Exception {
    String snx = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><line-operator id=\"LN53P\"/>";
    for (int i = 0; i < 2; i++) {
      snx += "<unit id=\"PHYU530001" + i + "\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"LN53P\"><equipment eqid=\"PHYU530001"
          + i + "\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/><position loc-type=\"YARD\" location=\"YRD1111\" slot=\"P53001" + i + "\"/></unit>";
    }
    assertTrue(InventoryLauncher.invoke(_uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), snx + "</argo:snx>").contains("OK"));
    final Serializable[] ufvs = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      EquipType.createEquipType("22R53", EquipClassEnum.CONTAINER);
      EquipType.createEquipType("45G53", EquipClassEnum.CONTAINER);
      for (int i = 0; i < 2; i++) {
        ufvs[i] = ((UnitManager) Roastery.getBean("unitManager")).findActiveUfvForUnitDigits("PHYU530001" + i).getUfvGkey();
      }
    }).throwIfError();
    FormController physical = open(_units.getCommand(ArgoUserActions.INV_UPDATE_PHYSICAL_STATUS), "UnitFacilityVisit", ufvs);
    pick(physical, "ufvUnit.unitEquipment.eqEquipType", "22R53");
    pick(physical, "ufvUnit.unitPrimaryUe.ueEquipment.eqRfrType", "INTEG_AIR");
    save(physical);
    assertEquals(Arrays.asList("22R53", EquipRfrTypeEnum.INTEG_AIR, "22R53", EquipRfrTypeEnum.INTEG_AIR),
        read(ufvs, "ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypId", "ufvUnit.unitPrimaryUe.ueEquipment.eqRfrType"));
    for (Serializable ufv : ufvs) {
      FormController editor = open(_units.getCommand(ArgoUserActions.INV_SHOW_UNIT_UPDATE_EDITOR), "UnitFacilityVisit", ufv);
      pick(editor, "ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType", "45G53");
      pick(editor, "ufvUnit.unitFreightKind", "BBK");
      assertEquals(FreightKindEnum.MTY, editor.getFormWidget(MetafieldIdFactory.valueOf("ufvUnit.unitFreightKind")).getValue());
      pick(editor, "ufvUnit.unitFreightKind", "FCL");
      save(editor);
    }
    assertEquals(Arrays.asList("45G53", FreightKindEnum.FCL, "45G53", FreightKindEnum.FCL),
        read(ufvs, "ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypId", "ufvUnit.unitFreightKind"));
  }

  /** The guarantee and waiver forms of the unit menu list the guarantors and the override types. */
  @Test
  public void guaranteeAndWaiverListGuarantorsAndOverrideTypes() throws Exception {
    final Serializable[] ufvs = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      LineOperator.findOrCreateLineOperator("GNT53OAC").setBzuCreditStatus(CreditStatusEnum.OAC);
      for (int i = 0; i < 2; i++) {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("GNTU530001" + i, UfvTransitStateEnum.S40_YARD);
        ufvs[i] = ufv.getUfvGkey();
        ChargeableUnitEvent.create(ufv.getUfvGkey(), null).setBexuEventType("UNIT_LOAD");
      }
    }).throwIfError();
    for (int i = 0; i < 2; i++) {
      FormController form = open(_units.getCommand(i == 0 ? ArgoUserActions.INV_RECORD_GUARANTEE : ArgoUserActions.INV_RECORD_WAIVER), "UnitFacilityVisit",
          ufvs[i], ufvs[1 - i]);
      pick(form, "extractEventType", "UNIT_LOAD");
      pick(form, "gnteGuaranteeCustomer", "GNT53OAC");
      form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).setValue(Double.valueOf(53));
      if (i == 1) {
        pick(form, "gnteOverrideValueType", "FREE_NOCHARGE");
        form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_START_DAY).setValue(new Date());
        form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_END_DAY).setValue(new Date());
      }
      save(form);
    }
    List<Object> recorded = new ArrayList<Object>();
    for (Object entity : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Guarantee"))) {
      Guarantee guarantee = (Guarantee) entity;
      if (guarantee.getGnteAppliedToNaturalKey().startsWith("GNTU53")) {
        recorded.addAll(Arrays.asList(guarantee.getGnteAppliedToNaturalKey(), guarantee.getGnteGuaranteeCustomer().getBzuId(), guarantee.getGnteOverrideValueType()));
      }
    }
    assertEquals(Arrays.asList("GNTU5300010", "GNT53OAC", null, "GNTU5300011", "GNT53OAC", GuaranteeOverrideTypeEnum.FREE_NOCHARGE), recorded);
  }

  /** Rectify (INV050) lists the transit and visit states and sets those picked on both units. */
  @Test
  public void rectifyListsTransitAndVisitStates() throws Exception {
    final Serializable[] ufvs = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("RECU530001" + i, UfvTransitStateEnum.S40_YARD).getUfvGkey();
      }
    }).throwIfError();
    FormController rectify = open(_units.getCommand(ArgoUserActions.INV_UNIT_RECTIFY), "UnitFacilityVisit", ufvs);
    pick(rectify, "ufvTransitState", "S70_DEPARTED");
    pick(rectify, "unitVisitState", "3DEPARTED");
    save(rectify);
    assertEquals(Arrays.asList(UfvTransitStateEnum.S70_DEPARTED, UnitVisitStateEnum.DEPARTED, UfvTransitStateEnum.S70_DEPARTED, UnitVisitStateEnum.DEPARTED),
        read(ufvs, "ufvTransitState", "ufvUnit.unitVisitState"));
  }

  /** The storage rules screen's create form lists the power charge units and saves the one picked. */
  @Test
  public void storageRuleListsThePowerChargeUnits() throws Exception {
    ShowCreateFormCommand create = (ShowCreateFormCommand) ((ArgoDefaultVariformTableViewController) NavigationDefinitions
        .open(InventoryNavigationNodes.StorageRule).getController()).getCommand(FrameworkUserActions.CREATE);
    create.execute("StorageRule", new Serializable[0]);
    create.getFormView().getForm().getFormWidget(InventoryField.SRULE_IS_RULE_FOR_POWER).setValue(Boolean.TRUE, true);
    pick(create.getFormView(), "srulePowerChargeBy", "HOUR");
    enter(create.getFormView(), "sruleId", "SR53", "sruleStartDay", "YARD_IN", "sruleEndDay", "YARD_OUT");
    assertEquals(PowerChargeEnum.HOUR, new PersistenceTemplate<StorageRule>(_uc).invokeCallable(() -> StorageRule.findStorageRule("SR53")).getResult()
        .getSrulePowerChargeBy());
  }

  /**
   * The TBD units' create form, Enter Stow Plan and the inbound unit flag screen list their visits, types, lines, ports, freight
   * kinds and categories, and make or flag the units with those picked; a flag naming another line than the unit's is refused.
   */
  @Test
  public void entryScreensListTheirReferences() throws Exception {
    final Serializable[] cvd = new Serializable[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("VV53S", "LN53S");
      cv.getCvCvd().setCvdItinerary(CarrierItinerary.findOrCreateCarrierItinerary("VV53S", new String[]{"OAK", "PD53S"}));
      cvd[0] = cv.getCvCvd().getCvdGkey();
      EquipType.createEquipType("22G53", EquipClassEnum.CONTAINER);
      LineOperator.findOrCreateLineOperator("LN53T");
      RoutingPoint.findOrCreateRoutingPoint("PD53S", "NLRTM");
      ServiceTestUtils.findOrCreateFlagType("FLI53_HOLD", "inbound hold 53", true, LogicalEntityEnum.UNIT);
    }).throwIfError();
    ShowCreateFormCommand create = (ShowCreateFormCommand) ((TbdUnitTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.TbdUnits)
        .getController()).getCommand(FrameworkUserActions.CREATE);
    create.execute("TbdUnit", new Serializable[0]);
    String[] tbd = {"tbduObCv", "VV53S", "tbduEquipType", "22G53", "tbduLineOperator", "LN53S", "tbduPOD1", "PD53S", "tbduCategory", "EXPORT"};
    for (int i = 0; i < tbd.length; i += 2) {
      pick(create.getFormView(), tbd[i], tbd[i + 1]);
    }
    enter(create.getFormView(), "tbdUnitCloneCount", 2L);
    List<Object> made = new ArrayList<Object>();
    for (Object entity : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("TbdUnit"))) {
      if (((TbdUnit) entity).getTbduObCv().getCvId().equals("VV53S")) {
        made.add(Arrays.asList(((TbdUnit) entity).getTbduEquipType().getEqtypId(), ((TbdUnit) entity).getTbduLineOperator().getBzuId(),
            ((TbdUnit) entity).getTbduPOD1().getPointId(), ((TbdUnit) entity).getTbduCategory()));
      }
    }
    assertEquals(Arrays.asList(Arrays.asList("22G53", "LN53S", "PD53S", UnitCategoryEnum.EXPORT), Arrays.asList("22G53", "LN53S", "PD53S", UnitCategoryEnum.EXPORT)),
        made);

    IMetafieldFormView stow = screen(InventoryNavigationNodes.EnterStowPlan);
    stow.getForm().getFormWidget(InventoryBizMetafield.UNIT_INBOUND_VESSEL).setValue(cvd[0], true);
    IMetafieldFormView flag = screen(InventoryNavigationNodes.VesselInboundUnitFlag);
    flag.getForm().getFormWidget(InventoryBizMetafield.UNIT_INBOUND_VESSEL).setValue(cvd[0], true);
    flag.getForm().getFormWidget(InventoryBizMetafield.UNIT_FLAG_TYPE).setValue("FLI53_HOLD", true);
    for (String unit : new String[]{"STWU5300015", "STWU5300020"}) {
      String[] stowed = {"unitPrimaryUe.ueEquipment.eqEquipType", "22G53", "unitLineOperator", "LN53T", "unitFreightKind", "FCL", "unitCategory", "IMPORT",
          "unitRouting.rtgPOD1", "PD53S"};
      for (int i = 0; i < stowed.length; i += 2) {
        pick(stow, stowed[i], stowed[i + 1]);
      }
      enter(stow, "unitPrimaryUe.ueEquipment.eqIdFull", unit, "unitGoodsAndCtrWtKg", 12000.0, "unitArrivePositionSlot", "0102" + unit.substring(9));
      pick(flag, "unitLineOperator", unit.endsWith("15") ? "LN53T" : "LN53S");
      enter(flag, "unitId", unit);
    }
    ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (String id : new String[]{"STWU5300015", "STWU5300020"}) {
        Unit unit = (Unit) ((UnitFinder) Roastery.getBean("unitFinder")).findAdvisedUnits(ContextHelper.getThreadComplex(), Equipment.findEquipment(id), null).get(0);
        assertEquals(Arrays.asList("22G53", "LN53T", FreightKindEnum.FCL, UnitCategoryEnum.IMPORT, "PD53S"), Arrays.asList(unit.getPrimaryEq().getEqEquipType().getEqtypId(),
            unit.getUnitLineOperator().getBzuId(), unit.getUnitFreightKind(), unit.getUnitCategory(), unit.getUnitRouting().getRtgPOD1().getPointId()));
        assertEquals(id.endsWith("15"), services.isEntityFlaggedWith("FLI53_HOLD", unit, null, null, null));
      }
    }).throwIfError();
  }

  /**
   * Assign Export Booking (INV071) lists the line's booking and rail order by number and order type (its code and description),
   * and assigns both units to the one picked, as the label picked tells; units of two lines are refused.
   */
  @Test
  public void assignExportBookingAssignsTheBookingOrRailOrderPicked() throws Exception {
    final Serializable[] ufvs = new Serializable[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      IArgoEquipmentOrderManager orders = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
      orders.createEquipmentOrderItem(orders.createBooking(LineOperator.findOrCreateLineOperator("LN71"), "BKG5371", null, FreightKindEnum.MTY, null, null, null),
          EquipType.findOrCreateEquipType("2200"), 5L);
      for (int i = 0; i < 3; i++) {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("BKGU530001" + i, UfvTransitStateEnum.S40_YARD);
        ufv.getUfvUnit().updateLineOperator(LineOperator.findOrCreateLineOperator(i < 2 ? "LN71" : "LN72"));
        ufvs[i] = ufv.getUfvGkey();
      }
      ((ArgoShellOrderManager) Roastery.getBean("shellOrder")).createOrUpdateShellRailOrder("RO5371", UnitFacilityVisit.hydrate(ufvs[2]), null);
      ((ArgoShellOrderManager) Roastery.getBean("shellOrder")).createOrUpdateShellRailOrder("RO5371", UnitFacilityVisit.hydrate(ufvs[0]), null);
    }).throwIfError();
    int opened = VariformUiCommand.getOpenedDialogs().size();
    _units.getCommand(ArgoUserActions.INV_ASSIGN_EXPORT_BOOKING).execute("UnitFacilityVisit", new Serializable[]{ufvs[1], ufvs[2]});
    assertEquals(opened, VariformUiCommand.getOpenedDialogs().size());
    Serializable[] assigned = {ufvs[0], ufvs[1]};
    for (String order : new String[]{"BKG5371 (BKG BOOK)", "RO5371 (RAIL RAIL)"}) {
      FormController assign = open(_units.getCommand(ArgoUserActions.INV_ASSIGN_EXPORT_BOOKING), "UnitFacilityVisit", assigned);
      assertEquals(Arrays.asList("BKG5371 (BKG BOOK)", "RO5371 (RAIL RAIL)"), new ArrayList<String>(lov(assign.getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING)).keySet()));
      pick(assign, "assignbkgExportBooking", order);
      assertEquals(order, assign.getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING).getUiValue());
      save(assign);
      String nbr = order.substring(0, order.indexOf(' '));
      assertEquals(Arrays.asList(nbr, nbr), read(assigned, "ufvUnit.unitDepartureOrderItem.eqboiOrder.eqboNbr"));
    }
  }

  /** Runs the screen's action on the entities: the form it opens in a dialog. */
  private static FormController open(IEntityCommand inAction, String inEntity, Serializable... inKeys) {
    inAction.execute(inEntity, inKeys);
    List<Object> dialogs = VariformUiCommand.getOpenedDialogs();
    return (FormController) dialogs.get(dialogs.size() - 1);
  }

  private static void pick(FormController inForm, String inField, String inLabel) {
    pick(inForm.getFormWidget(MetafieldIdFactory.valueOf(inField)), inLabel);
  }

  private static void pick(IMetafieldFormView inForm, String inField, String inLabel) {
    pick(inForm.getForm().getFormWidget(MetafieldIdFactory.valueOf(inField)), inLabel);
  }

  /** Picks the entry of that label from the widget's list. */
  private static void pick(ICarinaWidget inWidget, String inLabel) {
    Map<String, String> entries = lov(inWidget);
    assertTrue(inLabel + " not in " + entries, entries.containsKey(inLabel));
    inWidget.setValue(entries.get(inLabel), true);
  }

  /** The values of the field paths on each unit visit, in turn. */
  private static List<Object> read(Serializable[] inUfvs, String... inPaths) {
    List<Object> values = new ArrayList<Object>();
    for (Serializable ufv : inUfvs) {
      for (String path : inPaths) {
        values.add(HibernatingEntity.readField(UnitFacilityVisit.hydrate(ufv), MetafieldIdFactory.valueOf(path)));
      }
    }
    return values;
  }
}
