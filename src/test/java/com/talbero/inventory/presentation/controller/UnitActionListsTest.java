package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.talbero.inventory.presentation.controller.ReeferAndStorageRuleFormsTest.pick;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.lov;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.save;
import static org.junit.Assert.*;

/**
 * The lists of the forms that the unit query's actions open, read as their widgets read them: Reserve Equipment (INV053)
 * lists the equipment orders of the units' line by number and reserves for the one picked (units of two lines refused);
 * Update Physical Status (INV019) lists the chassis types for a chassis and saves the one picked, and the damage row of Set Damages the damage types
 * and components of the unit's equipment class, the picked ones saved.
 */
public class UnitActionListsTest {

  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();
  private UnitQueryTableViewController _units;
  private UserContext _uc;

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

  @Test
  public void reserveEquipmentListsTheOrdersOfTheLineByNumber() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      IArgoEquipmentOrderManager orders = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
      LineOperator line = LineOperator.findOrCreateLineOperator("T49L");
      for (String nbr : new String[]{"BKG4902", "BKG4901"}) {
        orders.createEquipmentOrderItem(orders.createBooking(line, nbr, null, FreightKindEnum.MTY, null, null, null),
            EquipType.findOrCreateEquipType("2200"), Long.valueOf(2));
      }
      orders.createBooking(LineOperator.findOrCreateLineOperator("T49M"), "BKG4903", null, FreightKindEnum.MTY, null, null, null);
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("RSVU490001" + i, UfvTransitStateEnum.S40_YARD);
        ufvs[i].getUfvUnit().updateLineOperator(LineOperator.findOrCreateLineOperator(i == 0 ? "T49L" : "T49M"));
      }
    }).throwIfError();
    int opened = VariformUiCommand.getOpenedDialogs().size();
    _units.getCommand(ArgoUserActions.INV_RESERVE_EQUIPMENT).execute("UnitFacilityVisit", new Serializable[]{ufvs[0].getUfvGkey(), ufvs[1].getUfvGkey()});
    assertEquals(opened, VariformUiCommand.getOpenedDialogs().size());

    _units.getCommand(ArgoUserActions.INV_RESERVE_EQUIPMENT).execute("UnitFacilityVisit", new Serializable[]{ufvs[0].getUfvGkey()});
    FormController form = (FormController) VariformUiCommand.getOpenedDialogs().get(VariformUiCommand.getOpenedDialogs().size() - 1);
    Map<String, String> orders = lov(form.getFormWidget(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS));
    assertEquals(Arrays.asList("BKG4901 (BOOK)", "BKG4902 (BOOK)"), Arrays.asList(orders.keySet().toArray()));
    form.getFormWidget(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS).setValue(orders.get("BKG4902 (BOOK)"), true);
    save(form);
    assertEquals("BKG4902", ufvs[0].getUfvUnit().getUnitDepartureOrderItem().getEqboiOrder().getEqboNbr());
  }

  @Test
  public void physicalStatusAndDamagesListTheTypesOfTheChassisClass() throws Exception {
    final Serializable[] ufv = new Serializable[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      EquipType.createEquipType("CH49", EquipClassEnum.CHASSIS);
      EquipType.createEquipType("CH48", EquipClassEnum.CHASSIS);
      UnitFacilityVisit chassis = InventoryTestUtils.makeUfv(Chassis.findOrCreateChassis("LOVC490001", "CH49", DataSourceEnum.TESTING), UfvTransitStateEnum.S40_YARD);
      chassis.getUfvUnit().setUnitGoodsAndCtrWtKg(3000.0); // an empty unit's weight, which a change of type checks
      ufv[0] = chassis.getUfvGkey();
      EquipDamageType.findOrCreateEquipDamageType("D49CH", "bent", EquipClassEnum.CHASSIS);
      EquipDamageType.findOrCreateEquipDamageType("D49CT", "dent", EquipClassEnum.CONTAINER);
      EqComponent.findOrCreateEqComponent("C49CH", "axle", EquipClassEnum.CHASSIS);
    }).throwIfError();
    _units.getCommand(ArgoUserActions.INV_UPDATE_PHYSICAL_STATUS).execute("UnitFacilityVisit", new Serializable[]{ufv[0]});
    FormController physical = (FormController) VariformUiCommand.getOpenedDialogs().get(VariformUiCommand.getOpenedDialogs().size() - 1);
    assertEquals(Arrays.asList("CH48", "CH49"), Arrays.asList(lov(physical.getFormWidget(UnitField.UFV_EQUIP_TYPE)).keySet().toArray()));
    pick(physical.getFormWidget(UnitField.UFV_EQUIP_TYPE), "CH48");
    save(physical);
    assertEquals("CH48", UnitFacilityVisit.hydrate(ufv[0]).getUfvUnit().getPrimaryEq().getEqEquipType().getEqtypId());

    // the damage row form, given the class the damages form was opened with, as the host's row editor opens it
    _units.getCommand(ArgoUserActions.INV_SET_DAMAGES).execute("UnitFacilityVisit", new Serializable[]{ufv[0]});
    FormController damages = (FormController) VariformUiCommand.getOpenedDialogs().get(VariformUiCommand.getOpenedDialogs().size() - 1);
    Form item = new Form("damageRow", EntityIdFactory.valueOf("UnitEquipDamageItem"));
    item.addFieldUsage(new FieldUsageImp(InventoryField.DMGITEM_TYPE));
    item.addFieldUsage(new FieldUsageImp(InventoryField.DMGITEM_COMPONENT));
    EquipmentDamageVHFormController row = new EquipmentDamageVHFormController();
    row.setVariform(item);
    row.setAttribute("equipmentClass", damages.getAttribute("equipmentClass"));
    assertTrue(row.initForm());
    Map<String, String> types = lov(row.getFormWidget(InventoryField.DMGITEM_TYPE));
    Map<String, String> components = lov(row.getFormWidget(InventoryField.DMGITEM_COMPONENT));
    assertEquals(Arrays.asList("D49CH - bent"), Arrays.asList(types.keySet().toArray()));
    assertEquals(Arrays.asList("C49CH - axle"), Arrays.asList(components.keySet().toArray()));
    ValueObject picked = new ValueObject("UnitEquipDamageItem");
    picked.setFieldValue(InventoryField.DMGITEM_TYPE, Long.valueOf(types.get("D49CH - bent")));
    picked.setFieldValue(InventoryField.DMGITEM_COMPONENT, Long.valueOf(components.get("C49CH - axle")));
    picked.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MINOR);
    damages.getFormWidget(UnitField.UNIT_DAMAGE_VAO).setValue(new ValueHolder[]{picked});
    save(damages);
    ValueHolder saved = UnitFacilityVisit.hydrate(ufv[0]).getUfvUnit().getUnitDamageVao()[0];
    assertEquals(Arrays.asList(types.get("D49CH - bent"), components.get("C49CH - axle")),
        Arrays.asList(String.valueOf(saved.getFieldValue(ArgoRefField.EQDMGTYP_GKEY)), String.valueOf(saved.getFieldValue(ArgoRefField.EQCMP_GKEY))));
  }
}
