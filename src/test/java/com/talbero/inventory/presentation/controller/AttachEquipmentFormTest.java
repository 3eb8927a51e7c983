package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.ulc.server.application.controller.table.AttachedEquipmentChildTableViewController;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;
import com.talbero.inventory.zk.controller.ZkAttachEqTableViewController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;

import static com.talbero.inventory.business.InventoryFacadeFindByDigitsTest.attach;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.lov;
import static org.junit.Assert.*;

/**
 * The attach-equipment form (INV057), opened from a unit's attached-equipment table: it lists the roles for the unit, and
 * for a chassis entered in the carriage role the slots its type labels; the chassis is attached on the slot picked and
 * then listed as the unit's attached equipment, and the unit query's update of the slot on carriage lists its slots and
 * moves the unit to the one picked; an equipment id that does not exist attaches nothing. The table's inspect action opens the attached chassis's equipment inspector.
 */
public class AttachEquipmentFormTest {

  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();
  private UserContext _uc;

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
  public void chassisEnteredAsCarriageIsAttachedAndListed() throws Exception {
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ufv[0] = InventoryTestUtils.makeUfv("ATTU2500013", UfvTransitStateEnum.S40_YARD);
      EquipType.createEquipType("T49C", EquipClassEnum.CHASSIS).updateChsSlotLabel("F,,A");
      Chassis.findOrCreateChassis("ATTC250001", "T49C", DataSourceEnum.TESTING);
    }).throwIfError();
    Unit unit = ufv[0].getUfvUnit();

    save(attachForm(ufv[0].getUfvGkey(), "NOSUCH2500", EqUnitRoleEnum.CARRIAGE));
    assertNull(unit.getUnitCarriageUnit());

    FormController form = attachForm(ufv[0].getUfvGkey(), "ATTC250001", EqUnitRoleEnum.CARRIAGE);
    assertTrue(form.getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE).isEnabled());
    assertEquals(Boolean.TRUE, form.getFormWidget(InventoryBizMetafield.UNIT_ALLOW_SWIPE).getValue());
    assertEquals(Arrays.asList("CARRIAGE", "PAYLOAD", "ACCESSORY"), Arrays.asList(lov(form.getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE)).keySet().toArray()));
    // the chassis type's slots, the blank label left out
    Map<String, String> slots = lov(form.getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE));
    assertEquals(Arrays.asList("F", "A"), Arrays.asList(slots.keySet().toArray()));
    assertTrue(form.getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE).isEnabled());
    form.getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE).setValue(slots.get("A"), true);
    save(form);
    assertEquals("ATTC250001", unit.getUnitCarriageUnit().getUnitId());
    assertEquals("3", ufv[0].getUfvLastKnownPosition().getPosSlotOnCarriage());
    // the unit query's update of the slot on carriage lists the attached chassis's slots and moves the unit to the one picked
    UnitQueryTableViewController units = (UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery).getController();
    units.getCommand(ArgoUserActions.INV_UPDATE_POS_SLOT_ON_CARRIAGE).execute("UnitFacilityVisit", new Serializable[]{ufv[0].getUfvGkey()});
    FormController slot = (FormController) VariformUiCommand.getOpenedDialogs().get(VariformUiCommand.getOpenedDialogs().size() - 1);
    slot.getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE).setValue(lov(slot.getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE)).get("F"), true);
    save(slot);
    assertEquals("1", ufv[0].getUfvLastKnownPosition().getPosSlotOnCarriage());

    AttachedEquipmentChildTableViewController attached = new AttachedEquipmentChildTableViewController();
    attached.setMasterPrimaryKey(unit.getUnitGkey());
    AbstractMetafieldTableModel rows = attached.getTableView().getTable().getMetafieldTableModel();
    List<Object> roles = new ArrayList<Object>();
    for (int i = 0; i < rows.getRowCount(); i++) {
      roles.add(rows.getValues(i).getFieldValue(InventoryField.UE_EQ_ROLE));
    }
    assertTrue(roles.toString(), roles.contains(EqUnitRoleEnum.CARRIAGE));
    // the table's inspect action (its double click) opens the equipment inspector of the chassis row
    int chassisRow = roles.indexOf(EqUnitRoleEnum.CARRIAGE);
    List<ULCCarinaDialog> dialogs = ViewHelper.getCreatedDialogs();
    attached.getCommand(ArgoUserActions.INV_INSPECT_ES).execute("UnitEquipment", new Serializable[]{rows.getValues(chassisRow).getEntityPrimaryKey()});
    assertEquals(ViewHelper.getTranslation(InventoryPropertyKeys.EQUIPMENT_INSPECTOR_SPECIFIC_TITLE, "ATTC250001"), dialogs.get(dialogs.size() - 1).getTitle());
  }

  /** invDetachEquipment of a genset from a container it is not on is refused and changes nothing; from its own container it detaches and retires it. */
  @Test
  public void gensetIsDetachedOnlyFromItsOwnUnit() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("DETU2500018", UfvTransitStateEnum.S40_YARD);
      ufvs[1] = InventoryTestUtils.makeUfv("DETU2500023", UfvTransitStateEnum.S40_YARD);
      Accessory.findOrCreateAccessory("DETG250001", "2200", DataSourceEnum.TESTING);
    }).throwIfError();
    assertFalse(attach(_uc, ufvs[0], "DETG250001").hasError());
    Unit genset = ufvs[0].getUfvUnit().getAttachedUnits(EqUnitRoleEnum.ACCESSORY).iterator().next();

    assertTrue(detach(ufvs[1].getUfvUnit(), genset).containsMessage(InventoryPropertyKeys.UNIT_CANNOT_DETACH_AS_NOT_ATTACHED));
    assertEquals(UnitVisitStateEnum.ACTIVE, genset.getUnitVisitState());
    assertEquals(ufvs[0].getUfvUnit(), genset.getUnitRelatedUnit());

    assertFalse(detach(ufvs[0].getUfvUnit(), genset).hasError());
    assertEquals(UnitVisitStateEnum.RETIRED, genset.getUnitVisitState());
    assertTrue(ufvs[0].getUfvUnit().getAttachedUnits(EqUnitRoleEnum.ACCESSORY).isEmpty());
  }

  /**
   * A genset and a container that are their own units in the yard, attached (invAttachEquipment) as accessory and payload to a
   * container elsewhere riding a chassis, stand at the container's slot with no slot on carriage, their equipment's last position there,
   * no move recorded.
   */
  @Test
  public void attachedGensetAndPayloadTakeTheContainersSlot() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("DETU2500039", UfvTransitStateEnum.S40_YARD, null, null, "A25");
      ufvs[0].getUfvUnit().attachCarriage(Chassis.findOrCreateChassis("DETC250003", "2200", DataSourceEnum.TESTING), "2");
      ufvs[1] = InventoryTestUtils.createInYardUfv(Accessory.findOrCreateAccessory("DETG250003", "2200", DataSourceEnum.TESTING), "F01");
      ufvs[2] = InventoryTestUtils.makeUfv("PAYU9100028", UfvTransitStateEnum.S40_YARD, null, null, "O53");
    }).throwIfError();
    assertFalse(attach(_uc, ufvs[0], "DETG250003").hasError());
    assertFalse(attach(_uc, ufvs[0], "PAYU9100028", EqUnitRoleEnum.PAYLOAD).hasError());
    for (int i = 1; i < 3; i++) {
      assertEquals(ufvs[0].getUfvUnit(), ufvs[i].getUfvUnit().getUnitRelatedUnit());
      assertEquals("A25", ufvs[i].getUfvLastKnownPosition().getPosSlot());
      assertEquals(ufvs[i].getUfvLastKnownPosition().getPosName(), ufvs[i].getUfvUnit().getUnitEquipmentState().getEqsLastPosName());
      assertNull(ufvs[i].getUfvLastKnownPosition().getPosSlotOnCarriage());
      assertNull(MoveEvent.getLastMoveEvent(ufvs[i]));
    }
  }

  /**
   * A chassis whose type allows several, carrying a container (with its genset) on slot F, attached on slot A to a container at
   * another slot: it brings the first along, all four at that slot (the chassis and the genset with no slot on carriage), the
   * first with no move recorded.
   */
  @Test
  public void chassisAttachedBringsTheContainerItCarries() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      EquipType type = EquipType.createEquipType("T88M", EquipClassEnum.CHASSIS);
      type.updateChsSlotLabel("F,,A");
      type.setEqtypIsMultiEqAttachAllowed(true);
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("ATMU880000" + i, UfvTransitStateEnum.S40_YARD, null, null, "M8" + i);
      }
      ufvs[0].getUfvUnit().attachCarriage(Chassis.findOrCreateChassis("ATMC880001", "T88M", DataSourceEnum.TESTING), "1");
      ufvs[2] = ufvs[0].getUfvUnit().attachEquipment(Accessory.findOrCreateAccessory("ATMG880001", "2200", DataSourceEnum.TESTING),
          EqUnitRoleEnum.ACCESSORY, true).getUnitActiveUfv();
    }).throwIfError();
    FormController form = attachForm(ufvs[1].getUfvGkey(), "ATMC880001", EqUnitRoleEnum.CARRIAGE);
    form.getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE).setValue(lov(form.getFormWidget(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE)).get("A"), true);
    save(form);
    Unit chassis = ufvs[1].getUfvUnit().getUnitCarriageUnit();
    assertEquals(chassis, ufvs[0].getUfvUnit().getUnitCarriageUnit());
    List<String> positions = new ArrayList<String>();
    for (UnitFacilityVisit ufv : new UnitFacilityVisit[]{chassis.getUnitActiveUfv(), ufvs[0], ufvs[1], ufvs[2]}) {
      positions.add(ufv.getUfvLastKnownPosition() + " " + ufv.getUfvLastKnownPosition().getPosSlotOnCarriage());
    }
    assertEquals(Arrays.asList("Y-YRD1111-M81 null", "Y-YRD1111-M81 1", "Y-YRD1111-M81 3", "Y-YRD1111-M81 null"), positions);
    assertNull(MoveEvent.getLastMoveEvent(ufvs[0]));
  }

  /**
   * invAttachEquipment (INV041's create) refuses, changing nothing: to a yard container, a chassis inbound on a vessel (another
   * kind of location), a payload with no visit (not in the yard), one in the facility off the yard (another transit state) and a
   * yard chassis as payload (not found); to a departed container, a chassis.
   */
  @Test
  public void attachRefusesEquipmentTheLocationChecksRefuse() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("LOCU2600014", UfvTransitStateEnum.S40_YARD);
      ufvs[1] = InventoryTestUtils.makeUfv(Chassis.findOrCreateChassis("LOCC260001", "2200", DataSourceEnum.TESTING),
          UfvTransitStateEnum.S20_INBOUND, null, BaseArgoTestCase.createTestVesselVisit("LOC26V", "LOC"), null, "010182");
      InventoryTestUtils.findOrCreateTestContainer("LOCU2600020", null);
      InventoryTestUtils.makeUfv("LOCU2600035", UfvTransitStateEnum.S30_ECIN);
      ufvs[2] = InventoryTestUtils.makeUfv("LOCU2600041", UfvTransitStateEnum.S70_DEPARTED);
      InventoryTestUtils.createInYardUfv(Chassis.findOrCreateChassis("LOCC260002", "2200", DataSourceEnum.TESTING), "L02");
    }).throwIfError();
    assertTrue(attach(_uc, ufvs[0], "LOCC260001", EqUnitRoleEnum.CARRIAGE).containsMessage(InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID));
    assertTrue(attach(_uc, ufvs[0], "LOCU2600020", EqUnitRoleEnum.PAYLOAD).containsMessage(InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD));
    assertTrue(attach(_uc, ufvs[0], "LOCU2600035", EqUnitRoleEnum.PAYLOAD).containsMessage(InventoryPropertyKeys.MASTER_SLAVE_NOT_IN_SAME_TRANSIT_STATE));
    assertTrue(attach(_uc, ufvs[0], "LOCC260002", EqUnitRoleEnum.PAYLOAD).containsMessage(ArgoPropertyKeys.EQUIPMENT_NOT_FOUND));
    assertTrue(attach(_uc, ufvs[2], "LOCC260002", EqUnitRoleEnum.CARRIAGE).containsMessage(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE));
    assertFalse(ufvs[0].getUfvUnit().hasAnyAttachedUe() || ufvs[2].getUfvUnit().hasAnyAttachedUe());
    assertEquals("010182", ufvs[1].getUfvLastKnownPosition().getPosSlot());
    assertEquals(UfvTransitStateEnum.S20_INBOUND, ufvs[1].getUfvTransitState());
  }

  /** As the attached-equipment table's detach submits it: the row's unit, the inspected unit as the master. */
  private BizResponse detach(Unit inMaster, Unit inUnit) {
    BizRequest request = new BizRequest(_uc);
    request.addCrudOperation(new CrudOperation(null, 3, "Unit", null, new Serializable[]{inUnit.getUnitGkey()}));
    request.setParameter(InventoryField.UNIT_GKEY.getFieldId(), inMaster.getUnitGkey());
    return CrudDelegate.executeBizRequest(request, "invDetachEquipment");
  }

  /** The form as the unit's attached-equipment web table (INV041), opened on the visit, opens it, with the equipment entered and the role picked from its list. */
  private static FormController attachForm(Serializable inUfvGkey, String inEqId, EqUnitRoleEnum inRole) {
    VariformUiCommand table = new VariformUiCommand("INV041");
    table.setSource(Collections.singletonList(inUfvGkey));
    ISharedUiTableManager manager = ((ZkAttachEqTableViewController) table.execute(table.getAttributes())).getSharedUiTableManager();
    VariformUiCommand attach = new VariformUiCommand("INV057");
    attach.setAttribute("sourceTableSharedUiManager", manager);
    FormController form = (FormController) attach.execute(attach.getAttributes());
    form.getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL).setValue(inEqId, true);
    form.getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE).setValue(lov(form.getFormWidget(InventoryBizMetafield.UE_GENERATED_ROLE)).get(inRole.getName()), true);
    return form;
  }

  private static void save(FormController inForm) throws Exception {
    Button button = (Button) inForm.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
    for (EventListener<? extends Event> listener : button.getEventListeners("onClick")) {
      ((EventListener<Event>) listener).onEvent(new Event("onClick", button));
    }
  }
}
