/*
 * Drives desktop forms end to end through the helpers of DesktopNavigationTest. open starts a form
 * for an action on given entity keys, lov reads a widget's list as a map from label to value, pick
 * sets widgets by label, save submits, and enter fills fields and, as the storage rule tests show,
 * commits them. Each test first builds its data inside a PersistenceTemplate unit of work and
 * keeps only primary keys in a final array the lambda fills. It then works the forms and reads the
 * results back by key through read. setUp gives every test a fresh user context and tearDown
 * clears the request contexts the forms used.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoShellOrderManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.IArgoServiceOrderManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.ulc.server.application.controller.table.EquipmentStateTableViewController;
import com.talbero.inventory.ulc.server.application.controller.table.StorageRuleTypeTableViewController;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.collectLogged;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.desktopContext;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.enter;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.lov;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.open;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.pick;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.save;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.showOrderItemWidget;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.unit;
import static org.junit.Assert.*;

/**
 * The lists a form's fields offer: with no list key set, a reference field the rows of the entity it refers to, valued by key
 * and labelled by their id, an atom field its atom's values; else the list the field's definition names (a variform field's
 * lovKey). Each form opened from its screen (on two units where it acts on units), values picked from those lists and saved,
 * a mistake its code refuses left undone. A list widget shows the label picked, which Assign Export Booking reads the order
 * type from. (The lists of the TBD units, Reserve Equipment, Assign ERO, Enter Stow Plan and the inbound unit flag screen are
 * picked from in DesktopNavigationTest.)
 */
public class FieldListsTest {

  /**
   * User context of the desktop session built in setUp; each unit of work in a test runs as this
   * user.
   */
  private UserContext _uc;
  /**
   * Holds the request contexts the forms use; there is one per test instance, cleared in tearDown.
   */
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();

  @Before
  public void setUp() throws Exception {
    // desktopContext is handed _contexts so that what it sets up can be cleared after the test.
    _uc = desktopContext(_contexts);
  }

  @After
  public void tearDown() {
    // Without this, the next test's forms could start from this test's request context.
    _contexts.clearContext();
  }

  /** Add hold or permission, of the unit menu and of the equipment states, lists the flag types of its entity and applies the one picked. */
  @Test
  public void addFlagFormsListTheFlagTypes() throws Exception {
    // Slots 0 and 1 hold the two unit visits' keys and slots 2 and 3 hold the equipment states of
    // their primary equipment, so indexes i and i + 2 belong to the same unit.
    final Serializable[] keys = new Serializable[4];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // One hold type per logical entity, so each form's list can be shown to leave out the other
      // entity's type.
      ServiceTestUtils.findOrCreateFlagType("FLU53_HOLD", "unit hold 53", true, LogicalEntityEnum.UNIT);
      ServiceTestUtils.findOrCreateFlagType("FLE53_HOLD", "eq hold 53", true, LogicalEntityEnum.EQ);
      for (int i = 0; i < 2; i++) {
        Unit unit = InventoryTestUtils.makeUfv("FLGU530001" + i, UfvTransitStateEnum.S40_YARD).getUfvUnit();
        keys[i] = unit.getUnitActiveUfvNowActive().getUfvGkey();
        keys[i + 2] = EquipmentState.findOrCreateEquipmentState(unit.getPrimaryEq(), ContextHelper.getThreadOperator()).getEqsGkey();
      }
    }).throwIfError();
    FormController unitFlag = open(ArgoUserActions.INV_ADD_FLAG_ON_UNIT, keys[0], keys[1]);
    assertFalse(lov(unitFlag.getFormWidget(ServicesField.FLAG_FLAG_TYPE)).containsKey("FLE53_HOLD"));
    pick(unitFlag, ServicesField.FLAG_FLAG_TYPE.getFieldId(), "FLU53_HOLD");
    save(unitFlag);
    ((EquipmentStateTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitEquipmentStateTable).getController())
        .getCommand(ArgoUserActions.INV_ADD_FLAG).execute("EquipmentState", new Serializable[]{keys[2], keys[3]});
    // The command runs from the equipment state table rather than through open, so its form is
    // taken as the last dialog opened.
    FormController eqFlag = (FormController) VariformUiCommand.getOpenedDialogs().get(VariformUiCommand.getOpenedDialogs().size() - 1);
    assertFalse(lov(eqFlag.getFormWidget(ServicesField.FLAG_FLAG_TYPE)).containsKey("FLU53_HOLD"));
    pick(eqFlag, ServicesField.FLAG_FLAG_TYPE.getFieldId(), "FLE53_HOLD");
    save(eqFlag);
    ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
    // Checked in a new unit of work: each unit carries the unit hold, and the paired equipment
    // state names the equipment hold.
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        assertTrue(services.isEntityFlaggedWith("FLU53_HOLD", UnitFacilityVisit.hydrate(keys[i]).getUfvUnit(), null, null, null));
        assertEquals("FLE53_HOLD", HibernateApi.getInstance().load(EquipmentState.class, keys[i + 2]).getEqsHoldOrPermName());
      }
    }).throwIfError();
  }

  /**
   * Update Line Operator (INV123), Update Other Stuff (INV015) and Reroute (INV016) list the lines (not the other business
   * units), ports and visits, and the ones picked become the two units'; INV015 shows the unit's line; a locked visit picked is refused.
   */
  @Test
  public void lineAndRoutingFormsListLinesPortsAndVisits() throws Exception {
    final Serializable[] ufvs = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // A line and a haulier are created; the haulier is a business unit that is not a line, so
      // the line lists must leave it out.
      LineOperator.findOrCreateLineOperator("LN53B");
      ScopedBizUnit.findOrCreateScopedBizUnit("TRK53", BizRoleEnum.HAULIER);
      RoutingPoint.findOrCreateRoutingPoint("PL53", "NLRTM");
      RoutingPoint.findOrCreateRoutingPoint("PD53", "DEHAM");
      BaseArgoTestCase.createTestVesselVisit("VV53I", "LN53A");
      BaseArgoTestCase.createTestVesselVisit("VV53O", "LN53A");
      // The third visit is locked, and the reroute loop below picks it second.
      BaseArgoTestCase.createTestVesselVisit("VV53L", "LN53A").setLocked(true);
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("RTGU530001" + i, UfvTransitStateEnum.S40_YARD).getUfvGkey();
      }
    }).throwIfError();
    FormController line = open(ArgoUserActions.INV_UPDATE_LINE_OPERATOR, ufvs);
    assertFalse(lov(line.getFormWidget(MetafieldIdFactory.valueOf("ufvUnit.unitLineOperator"))).containsKey("TRK53"));
    pick(line, "ufvUnit.unitLineOperator", "LN53B");
    save(line);
    assertEquals(Arrays.asList("LN53B", "LN53B"), read(ufvs, "ufvUnit.unitLineOperator.bzuId"));
    // Opened on one visit only, the form shows that unit's current line as its value.
    FormController details = open(ArgoUserActions.INV_UPDATE_OTHER_STUFF, ufvs[1]);
    assertEquals("LN53B", details.getFormWidget(MetafieldIdFactory.valueOf("ufvUnit.unitLineOperator")).getUiValue());
    assertFalse(lov(details.getFormWidget(MetafieldIdFactory.valueOf("ufvUnit.unitLineOperator"))).containsKey("TRK53"));
    // Reopened on both visits to set the line, port of load and port of discharge in one save.
    details = open(ArgoUserActions.INV_UPDATE_OTHER_STUFF, ufvs);
    pick(details, "ufvUnit.unitLineOperator", "LN53A", "ufvUnit.unitRouting.rtgPOL", "PL53", "ufvUnit.unitRouting.rtgPOD1", "PD53");
    save(details);
    // VV53O is saved first; the locked VV53L is then picked and saved, and the assert below still
    // finds VV53O, so that second save was refused.
    for (String visit : new String[]{"VV53O", "VV53L"}) {
      FormController reroute = open(ArgoUserActions.INV_UNIT_REROUTE, ufvs);
      pick(reroute, "ufvUnit.unitDeclaredIbCv", "VV53I", "ufvUnit.unitRouting.rtgDeclaredCv", visit);
      save(reroute);
    }
    // read gives the five paths for the first visit, then the same five for the second.
    assertEquals(Arrays.asList("LN53A", "PL53", "PD53", "VV53I", "VV53O", "LN53A", "PL53", "PD53", "VV53I", "VV53O"), read(ufvs,
        "ufvUnit.unitLineOperator.bzuId", "ufvUnit.unitRouting.rtgPOL.pointId", "ufvUnit.unitRouting.rtgPOD1.pointId", "ufvUnit.unitDeclaredIbCv.cvId",
        "ufvUnit.unitRouting.rtgDeclaredCv.cvId"));
  }

  /**
   * Update Physical Status (INV019) and the unit editor (INV049) on two empty containers made by SNX with no weight (weighing their
   * tare, which a change of type reads) list the container types (not a chassis type), reefer types and freight kinds, and save those
   * picked; the editor refuses a change to break-bulk.
   */
  @Test
  public void physicalStatusAndUnitEditorListTypesAndAtoms() throws Exception {
    // SNX for two empty (MTY) containers of type 2200 on line LN53P with no weight, each in its
    // own yard slot. The loop appends one unit per index inside the open root element.
    String snx = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><line-operator id=\"LN53P\"/>";
    for (int i = 0; i < 2; i++) {
      snx += "<unit id=\"PHYU530001" + i + "\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"LN53P\"><equipment eqid=\"PHYU530001"
          + i + "\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/><position loc-type=\"YARD\" location=\"YRD1111\" slot=\"P53001" + i + "\"/></unit>";
    }
    // Imported through the launcher in the loaded settings' scopes; the reply must report OK
    // before the forms can find the units.
    assertTrue(InventoryLauncher.invoke(_uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), snx + "</argo:snx>").contains("OK"));
    final Serializable[] ufvs = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      EquipType.createEquipType("22R53", EquipClassEnum.CONTAINER);
      EquipType.createEquipType("45G53", EquipClassEnum.CONTAINER);
      // A chassis type is created alongside the two container types, and the equipment type lists
      // must leave it out.
      EquipType.createEquipType("CH53", EquipClassEnum.CHASSIS);
      for (int i = 0; i < 2; i++) {
        // unit finds the imported unit by id; the forms act on the key of its active visit.
        ufvs[i] = unit("PHYU530001" + i).getUnitActiveUfvNowActive().getUfvGkey();
      }
    }).throwIfError();
    FormController physical = open(ArgoUserActions.INV_UPDATE_PHYSICAL_STATUS, ufvs);
    assertFalse(lov(physical.getFormWidget(MetafieldIdFactory.valueOf("ufvUnit.unitEquipment.eqEquipType"))).containsKey("CH53"));
    // The reefer type is picked by its atom's name from a list of the atom's values.
    pick(physical, "ufvUnit.unitEquipment.eqEquipType", "22R53", "ufvUnit.unitPrimaryUe.ueEquipment.eqRfrType", "INTEG_AIR");
    save(physical);
    // Per unit: the type id, then the reefer type atom.
    assertEquals(Arrays.asList("22R53", EquipRfrTypeEnum.INTEG_AIR, "22R53", EquipRfrTypeEnum.INTEG_AIR),
        read(ufvs, "ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType.eqtypId", "ufvUnit.unitPrimaryUe.ueEquipment.eqRfrType"));
    for (Serializable ufv : ufvs) {
      // The editor is opened on one visit at a time.
      FormController editor = open(ArgoUserActions.INV_SHOW_UNIT_UPDATE_EDITOR, ufv);
      assertFalse(lov(editor.getFormWidget(MetafieldIdFactory.valueOf("ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType"))).containsKey("CH53"));
      pick(editor, "ufvUnit.unitPrimaryUe.ueEquipment.eqEquipType", "45G53", "ufvUnit.unitFreightKind", "BBK");
      // Picking break-bulk is refused, so the freight kind widget still holds the stored MTY; FCL
      // is then picked and saved.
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
      // This line is the guarantor picked on both forms, given an OAC credit status.
      LineOperator.findOrCreateLineOperator("GNT53OAC").setBzuCreditStatus(CreditStatusEnum.OAC);
      for (int i = 0; i < 2; i++) {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("GNTU530001" + i, UfvTransitStateEnum.S40_YARD);
        ufvs[i] = ufv.getUfvGkey();
        // Each visit gets a chargeable UNIT_LOAD event, the event type both forms pick.
        ChargeableUnitEvent.create(ufv.getUfvGkey(), null).setBexuEventType("UNIT_LOAD");
      }
    }).throwIfError();
    for (int i = 0; i < 2; i++) {
      // When i = 0 the form records a guarantee with the visits in order; when i = 1 it records a
      // waiver with them swapped. The final assertion expects one record per unit, on the visit
      // passed first.
      FormController form = open(i == 0 ? ArgoUserActions.INV_RECORD_GUARANTEE : ArgoUserActions.INV_RECORD_WAIVER, ufvs[i], ufvs[1 - i]);
      pick(form, "extractEventType", "UNIT_LOAD", "gnteGuaranteeCustomer", "GNT53OAC");
      // The amount of 53 is set on the widget directly rather than picked from a list.
      form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).setValue(Double.valueOf(53));
      // Only the waiver gets an override type and a start and end day, both today.
      if (i == 1) {
        pick(form, "gnteOverrideValueType", "FREE_NOCHARGE");
        form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_START_DAY).setValue(new Date());
        form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_END_DAY).setValue(new Date());
      }
      save(form);
    }
    List<Object> recorded = new ArrayList<Object>();
    // All guarantees are read back, and only those on this test's units, whose natural key starts
    // with GNTU53, are kept.
    for (Object entity : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Guarantee"))) {
      Guarantee guarantee = (Guarantee) entity;
      // String.valueOf turns a missing natural key into text, so startsWith is never called on
      // null.
      if (String.valueOf(guarantee.getGnteAppliedToNaturalKey()).startsWith("GNTU53")) {
        recorded.addAll(Arrays.asList(guarantee.getGnteAppliedToNaturalKey(), guarantee.getGnteGuaranteeCustomer().getBzuId(), guarantee.getGnteOverrideValueType()));
      }
    }
    // Per guarantee: applied-to key, guarantor id and override type, which is null for the plain
    // guarantee.
    assertEquals(Arrays.asList("GNTU5300010", "GNT53OAC", null, "GNTU5300011", "GNT53OAC", GuaranteeOverrideTypeEnum.FREE_NOCHARGE), recorded);
  }

  /**
   * IFT (INV125) lists the relays from the user's facility by the facility they lead to, and moves the yard units into the
   * facility of the one picked; a unit not in the yard is refused and stays.
   */
  @Test
  public void iftMovesTheUnitsToTheFacilityOfTheRelayPicked() throws Exception {
    // Two visits are in the yard and a third is still inbound, which IFT must refuse.
    final Serializable[] ufvs = new Serializable[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (int i = 0; i < 3; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("IFTU610001" + i, i < 2 ? UfvTransitStateEnum.S40_YARD : UfvTransitStateEnum.S20_INBOUND).getUfvGkey();
      }
    }).throwIfError();
    List<Object> shown = new ArrayList<Object>();
    // Messages logged for MessageDialog are collected into shown; the appender is removed in
    // finally so it does not keep collecting in later tests.
    AppenderSkeleton dialogs = collectLogged(MessageDialog.class, shown);
    try {
      FormController ift = open(ArgoUserActions.INV_IFT, ufvs);
      // Only one relay leaves the user's facility, and its list key is FCY112.
      assertEquals(Collections.singleton("FCY112"), lov(ift.getFormWidget(InventoryBizMetafield.TO_FACILITY)).keySet());
      pick(ift, "toFacility", "FCY112");
      save(ift);
    } finally {
      Logger.getLogger(MessageDialog.class).removeAppender(dialogs);
    }
    // Per unit, facility and transit state: the two yard units moved to FCY112 and stay in the
    // yard, while the inbound one stays at FCY111.
    assertEquals(Arrays.asList("FCY112", UfvTransitStateEnum.S40_YARD, "FCY112", UfvTransitStateEnum.S40_YARD, "FCY111", UfvTransitStateEnum.S20_INBOUND),
        read(ufvs, "ufvUnit.unitActiveUfv.ufvFacility.fcyId", "ufvUnit.unitActiveUfv.ufvTransitState"));
    // The collected messages must include the translated not-in-yard text for the third unit; the
    // assertion prints them if they do not.
    assertTrue(shown.toString(), shown.toString().contains(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_IS_NOT_IN_THE_YARD, "IFTU6100012")));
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
    FormController rectify = open(ArgoUserActions.INV_UNIT_RECTIFY, ufvs);
    // Both states are picked by their list labels and applied to the two visits in one save.
    pick(rectify, "ufvTransitState", "S70_DEPARTED", "unitVisitState", "3DEPARTED");
    save(rectify);
    // Per visit: transit state, then unit visit state.
    assertEquals(Arrays.asList(UfvTransitStateEnum.S70_DEPARTED, UnitVisitStateEnum.DEPARTED, UfvTransitStateEnum.S70_DEPARTED, UnitVisitStateEnum.DEPARTED),
        read(ufvs, "ufvTransitState", "ufvUnit.unitVisitState"));
  }

  /**
   * Assign Export Booking (INV071) lists the line's booking and rail order by number and order type (its code and description),
   * and assigns both units to the one picked, as the label picked tells; units of two lines are refused.
   */
  @Test
  public void assignExportBookingAssignsTheBookingOrRailOrderPicked() throws Exception {
    // Visits 0 and 1 belong to line LN71, and visit 2 belongs to LN72.
    final Serializable[] ufvs = new Serializable[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      IArgoEquipmentOrderManager orders = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
      // Booking BKG5371 of line LN71 with one item of equipment type 2200 and quantity 5.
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
    // The dialog count is taken before the command, to show that the command opens none.
    int opened = VariformUiCommand.getOpenedDialogs().size();
    ((UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery).getController()).getCommand(ArgoUserActions.INV_ASSIGN_EXPORT_BOOKING)
        .execute("UnitFacilityVisit", new Serializable[]{ufvs[1], ufvs[2]});
    // Run on an LN71 unit and the LN72 unit, the command opens no dialog, so mixed lines are
    // refused.
    assertEquals(opened, VariformUiCommand.getOpenedDialogs().size());
    Serializable[] assigned = {ufvs[0], ufvs[1]};
    // Each label is the order number followed by the order type's code and description. The loop
    // assigns the booking first, then the rail order.
    for (String order : new String[]{"BKG5371 (BKG BOOK)", "RO5371 (RAIL RAIL)"}) {
      FormController assign = open(ArgoUserActions.INV_ASSIGN_EXPORT_BOOKING, assigned);
      // The list keys come in this order, with the booking before the rail order.
      assertEquals(Arrays.asList("BKG5371 (BKG BOOK)", "RO5371 (RAIL RAIL)"), new ArrayList<String>(lov(assign.getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING)).keySet()));
      pick(assign, "assignbkgExportBooking", order);
      // The widget shows the label picked, not only the order behind it.
      assertEquals(order, assign.getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING).getUiValue());
      save(assign);
      // The order number is the label up to its first space; for example, "RO5371 (RAIL RAIL)"
      // gives RO5371.
      String nbr = order.substring(0, order.indexOf(' '));
      // Both units now depart against that order; the second pass replaces the booking with the
      // rail order.
      assertEquals(Arrays.asList(nbr, nbr), read(assigned, "ufvUnit.unitDepartureOrderItem.eqboiOrder.eqboNbr"));
    }
  }

  /**
   * With the order item widget shown (the line's items not unique), booking A picked with its item and then booking B, whose
   * items are all filled (so the item list keeps A's): both units depart against B, the booking picked.
   */
  @Test
  public void assignExportBookingAssignsTheBookingPickedLastNotTheItemOfAnother() throws Exception {
    final Serializable[] ufvs = new Serializable[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      IArgoEquipmentOrderManager orders = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
      LineOperator line = LineOperator.findOrCreateLineOperator("LN91");
      line.setLineopOrderItemNotUnique(true);
      for (String nbr : new String[]{"BKG91A", "BKG91B"}) {
        // Both bookings get one item of type 2200: BKG91A with quantity 5 and BKG91B with quantity
        // 0.
        orders.createEquipmentOrderItem(orders.createBooking(line, nbr, null, FreightKindEnum.MTY, null, null, null),
            EquipType.findOrCreateEquipType("2200"), nbr.endsWith("A") ? 5L : 0L);
      }
      for (int i = 0; i < 2; i++) {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("BKGU910001" + i, UfvTransitStateEnum.S40_YARD);
        ufv.getUfvUnit().updateLineOperator(line);
        ufvs[i] = ufv.getUfvGkey();
      }
    }).throwIfError();
    // Turned on for this user context and off again in finally, so later tests keep the default
    // form.
    showOrderItemWidget(_uc, true);
    try {
      FormController assign = open(ArgoUserActions.INV_ASSIGN_EXPORT_BOOKING, ufvs);
      // pick works through the pairs in order: BKG91A, then its 2200 item, then BKG91B last.
      pick(assign, "assignbkgExportBooking", "BKG91A (BKG BOOK)", "eqoItem", "2200", "assignbkgExportBooking", "BKG91B (BKG BOOK)");
      save(assign);
    } finally {
      showOrderItemWidget(_uc, false);
    }
    assertEquals(Arrays.asList("BKG91B", "BKG91B"), read(ufvs, "ufvUnit.unitDepartureOrderItem.eqboiOrder.eqboNbr"));
  }

  /**
   * A custom start and end day take the storage rule extensions picked; a day that is not custom drops its extension. A power
   * rule takes the charge unit picked (an atom's list).
   */
  @Test
  public void storageRuleIsMadeFromItsDayAndExtensionLists() throws Exception {
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (String name : new String[]{"T53FromDay", "T53ToDay"}) {
        // Two Groovy extensions of type STORAGE_RULE with empty bodies in global scope; these are
        // the names the extension lists offer.
        Extension.createOrUpdate(name, ExtensionLanguageEnum.GROOVY, "STORAGE_RULE", new byte[0], ScopeCoordinates.GLOBAL_SCOPE);
      }
    }).throwIfError();
    // One rule keeps a custom start day; the other's start day is reset to YARD_IN after its
    // extensions are picked.
    for (String id : new String[]{"T53 CUSTOM", "T53 YARD"}) {
      ShowCreateFormCommand create = (ShowCreateFormCommand) ((StorageRuleTypeTableViewController) NavigationDefinitions.open(
          InventoryNavigationNodes.StorageRule).getController()).getCommand(FrameworkUserActions.CREATE);
      // No keys are passed, so the form creates a new rule.
      create.execute("StorageRule", new Serializable[0]);
      IMetafieldFormView form = create.getFormView();
      Map<String, String> starts = lov(form.getForm().getFormWidget(InventoryField.SRULE_START_DAY));
      Map<String, String> ends = lov(form.getForm().getFormWidget(InventoryField.SRULE_END_DAY));
      // containsValue is used because the map's values are the day atoms: the start list offers
      // YARD_IN but not YARD_OUT, and the end list offers YARD_OUT.
      assertTrue(starts.toString(), starts.containsValue("YARD_IN") && !starts.containsValue("YARD_OUT") && ends.containsValue("YARD_OUT"));
      // Marks the rule as a power rule before picking, so the power charge unit HOUR picked below
      // is kept.
      form.getForm().getFormWidget(InventoryField.SRULE_IS_RULE_FOR_POWER).setValue(Boolean.TRUE, true);
      // Both days are set to CUSTOM first so that both extension widgets take a value.
      pick(form, "sruleStartDay", "CUSTOM", "sruleEndDay", "CUSTOM", "sruleStartDayExtension", "T53FromDay", "sruleEndDayExtension", "T53ToDay",
          "srulePowerChargeBy", "HOUR");
      // enter fills the id, sets the start day again and commits; for T53 YARD this drops the
      // start extension, as the asserts below show.
      enter(form, "sruleId", id, "sruleStartDay", id.endsWith("YARD") ? "YARD_IN" : "CUSTOM");
    }
    StorageRule custom = StorageRule.findStorageRule("T53 CUSTOM");
    assertEquals("CUSTOM", custom.getSruleStartDay());
    assertEquals("T53FromDay", custom.getSruleStartDayExtension().getExtName());
    assertEquals("T53ToDay", custom.getSruleEndDayExtension().getExtName());
    StorageRule yard = StorageRule.findStorageRule("T53 YARD");
    assertEquals("YARD_IN", yard.getSruleStartDay());
    // The yard rule lost its start extension but kept the end one, since its end day stayed
    // custom.
    assertNull(yard.getSruleStartDayExtension());
    assertEquals("T53ToDay", yard.getSruleEndDayExtension().getExtName());
    assertEquals(PowerChargeEnum.HOUR, yard.getSrulePowerChargeBy());
  }

  /**
   * The update form of a stored gratis power rule and of a free-days rule opens aligned with the stored flags (the power rule's tiers
   * editable among the POWER calendars, the free-days rule's calendar editable among the STORAGE ones); the tier entered and
   * the calendar picked are saved.
   */
  @Test
  public void storageRuleUpdateFormIsAlignedWithTheStoredRule() throws Exception {
    // Index 0 is the power rule and index 1 the free-days rule; the loop's i keeps that pairing
    // for type names and expectations.
    final StorageRule[] rules = new StorageRule[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "T69 STORAGE B", null, false);
      // The B calendar of each type is the one the update form picks.
      ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.POWER, "T69 POWER B", null, false);
      rules[0] = StorageRule.findOrCreatePowerRule("T69 POWER", true, true, false, true, "YARD_IN", "YARD_OUT",
          ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.POWER, "T69 POWER A", null, false));
      rules[0].setSrulePowerChargeBy(PowerChargeEnum.HOUR);
      rules[1] = StorageRule.findOrCreateStorageRule("T69 FREE", true, true, true, false, "YARD_IN", "YARD_OUT",
          ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "T69 STORAGE A", null, false));
    }).throwIfError();
    for (int i = 0; i < rules.length; i++) {
      ShowUpdateFormCommand update = (ShowUpdateFormCommand) ((StorageRuleTypeTableViewController) NavigationDefinitions.open(
          InventoryNavigationNodes.StorageRule).getController()).getCommand(FrameworkUserActions.UPDATE);
      update.execute("StorageRule", new Serializable[]{rules[i].getSruleGkey()});
      IMetafieldFormView form = update.getFormView();
      String type = i == 0 ? "POWER" : "STORAGE";
      assertTrue(form.getForm().getFormWidget(InventoryField.SRULE_CALENDAR).isEnabled());
      // First-tier rounding is editable only on the power rule.
      assertEquals(i == 0, form.getForm().getFormWidget(InventoryField.SRULE_POWER_FIRST_TIER_ROUNDING).isEnabled());
      Map<String, String> calendars = lov(form.getForm().getFormWidget(InventoryField.SRULE_CALENDAR));
      // Each list offers the B calendar of its own type and leaves out the other type's.
      assertTrue(calendars.toString(), calendars.containsKey("T69 " + type + " B") && !calendars.containsKey("T69 " + (i == 0 ? "STORAGE" : "POWER") + " B"));
      pick(form, "sruleCalendar", "T69 " + type + " B");
      // 60 is entered for the power rule and null for the free-days rule; enter commits, so the
      // entity itself is checked next.
      enter(form, "srulePowerFirstTierRounding", i == 0 ? Long.valueOf(60) : null);
      assertEquals("T69 " + type + " B", rules[i].getSruleCalendar().getArgocalId());
      assertEquals(i == 0 ? Long.valueOf(60) : null, rules[i].getSrulePowerFirstTierRounding());
    }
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
      // One billable and one plain unit event type; only the billable one may be listed.
      EventType.findOrCreateBillableEventType("T53_WASH", "wash", LogicalEntityEnum.UNIT, null);
      EventType.findOrCreateEventType("T53_LOOK", "look", LogicalEntityEnum.UNIT, null);
    }).throwIfError();
    // The first pass leaves the event types empty and is refused; the second picks T53_WASH and
    // makes the order.
    for (String type : new String[]{null, "T53_WASH"}) {
      FormController form = open(ArgoUserActions.INV_CREATE_SERVICE_ORDER_FOR_UNITS, units[0].getUnitActiveUfvNowActive().getUfvGkey(),
          units[1].getUnitActiveUfvNowActive().getUfvGkey());
      Map<String, String> types = lov(form.getFormWidget(InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY));
      assertTrue(types.toString(), types.containsKey("T53_WASH") && !types.containsKey("T53_LOOK"));
      assertFalse(lov(form.getFormWidget(InventoryBizMetafield.SRVO_LINE)).containsKey("T53B"));
      // The refused pass uses SO-T53X, so only the second pass's SO-T53 is expected to exist.
      form.getFormWidget(InventoryBizMetafield.SRVO_NBR).setValue(type == null ? "SO-T53X" : "SO-T53");
      pick(form, "srvoBillingParty", "T53B", "srvoLine", "T53L");
      // The widget takes an array of values, each looked up from the list by its label.
      form.getFormWidget(InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY).setValue(type == null ? null : new Serializable[]{types.get(type)}, true);
      save(form);
      // a refused order leaves the entries picked; a made one clears them for the next order
      assertEquals(type == null, form.getFormWidget(InventoryBizMetafield.SRVO_BILLING_PARTY).getValue() != null);
    }
    ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      for (Unit unit : units) {
        // A T53_WASH event recorded on each unit is matched to service order SO-T53, showing that
        // the order covers both units for that type.
        Object wash = services.recordEvent(EventType.findEventType("T53_WASH"), null, null, null, Unit.hydrate(unit.getUnitGkey()));
        assertEquals("SO-T53", ((IArgoServiceOrderManager) Roastery.getBean("serviceOrderManager")).getServiceOrderForUnitEvents(
            Arrays.asList(((HibernatingEntity) wash).getPrimaryKey())));
      }
    }).throwIfError();
  }

  /** The values of the field paths on each unit visit, in turn. */
  private static List<Object> read(Serializable[] inUfvs, String... inPaths) {
    // Returns a flat list, each visit's paths in turn: two visits and two paths give v0p0, v0p1,
    // v1p0, v1p1.
    List<Object> values = new ArrayList<Object>();
    for (Serializable ufv : inUfvs) {
      for (String path : inPaths) {
        // Each value is read from a freshly hydrated visit, following the dotted path from
        // UnitFacilityVisit.
        values.add(HibernatingEntity.readField(UnitFacilityVisit.hydrate(ufv), MetafieldIdFactory.valueOf(path)));
      }
    }
    return values;
  }
}
