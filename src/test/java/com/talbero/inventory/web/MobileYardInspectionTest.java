/*
 * Drives the yard inspection pages in-process. A MobilePageDriver gives each test one session and
 * one map of form field changes. Two helpers submit pages through that map: click sends them to
 * InventoryMobileYardInventory, and inspection sends them to the action that the
 * invYardInspectionWorkFlow bean picks for the page, forms and button. Fixtures are built in units
 * of work, fields are filled with set, and list picks come from offered in the form a device sends
 * them. Each flow ends with commitAction or commitContainerInformation, after which the units' own
 * objects are checked. Tests using damage codes replace the JSFManager settings and restore the
 * launcher's settings in a finally block.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.web.IMobileAction;
import com.talbero.argo.web.IMobleActionsWorkFlow;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.JSFManager;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The yard inspection of the mobile yard inventory (InventoryMobileYardInventory opening MYI002 from the unit page,
 * committed by InventoryMobileYardInspection) and of the yard inspection program (a unit found on MYI001): what the
 * inspector enters is stored on the unit, the damages picked from the lists the damage pages offer (the container's on
 * MYI003, the genset's on MYI019) too, and a second inspection shows the damages stored (their type and component by their
 * labels, with their quantity, sizes and location); the unit notes of the page that Back from the inspection leads to are stored
 * by yardInventoryUpdateUnitAction; a service event type chosen opens the event pages when it applies to units (and is
 * refused when it applies to equipment), which record it on the unit, with a service order typed by its number (an unknown
 * one refused); with damage codes in the launcher's settings, a code gives its damage type and component (the lists of the
 * container class) and a genset's type is shown as its list entry. A bundle's slave inspected by itself keeps its bundle and its
 * damages, and a master inspected twice in the session makes its slave damages once.
 */
public class MobileYardInspectionTest {

  /**
   * Field id of the mobile SEND button, which most page submits below pass.
   */
  private static final String SEND = FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId();
  /**
   * The forms submitted with the main inspection page: MYI002 with its flex-field form and button
   * form. Every button of that page is clicked with this list.
   */
  private static final List<String> INSPECTION = Arrays.asList("MYI002", "MYIFlexfields", "MYInspButtons");
  /**
   * A fresh program for each test, because JUnit makes a new test instance for each method. click
   * and every commitAction go through this instance.
   */
  private final InventoryMobileYardInventory _program = new InventoryMobileYardInventory();
  private MobilePageDriver _page;

  @Before
  public void start() throws Exception {
    // Also called by the multi-session test after stop; that is how it starts a new user session
    // in the middle of a test.
    _page = new MobilePageDriver();
    // The program's first page, "one", must open with no messages before any flow below runs.
    assertNull(_program.initAction(_page._rc, "one", _page._data));
  }

  @After
  public void stop() {
    // Clears this thread's request context, which the driver set.
    _page.stop();
  }

  @Test
  public void sealNotesAndDamageOfTheInspectionAreStoredOnTheUnit() throws Exception {
    // Creates the yard unit and walks the unit pages to MYI002, so the flow below starts on the
    // inspection page.
    final Unit unit = openInspection("MYVU2220010");
    // Primary keys of the damage type and component. They are set on MYI003 as raw keys, not as
    // the list entries that offered returns.
    final Object[] damage = new Object[2];
    _page.run(() -> {
      damage[0] = EquipDamageType.findOrCreateEquipDamageType("MYV22DT", "dent", EquipClassEnum.CONTAINER).getPrimaryKey();
      damage[1] = EqComponent.findOrCreateEqComponent("MYV22CP", "door", EquipClassEnum.CONTAINER).getPrimaryKey();
    });
    _page.set("MYI002", InventoryMobileGuiMetafield.MY_SEAL1, "SEAL2201");
    _page.set("MYI002", InventoryMobileGuiMetafield.MY_NOTES, "inspected by mobile 22");
    // The damage button of MYI002 opens MYI003; a null result means the click was accepted.
    assertNull(click("two", INSPECTION, InventoryMobileGuiMetafield.MY_D_M_G_BUTTON.getFieldId()));
    // First damage slot: the severity by its name, the type and component by key, and the
    // quantity, length and location as typed text.
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_S1, "MAJOR");
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1, damage[0]);
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1, damage[1]);
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_Q1, "3");
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L_N1, "12.5");
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION1, "LEFT");
    // SEND of MYI003 alone, on the "optional" page, accepts the slot.
    assertNull(click("optional", Collections.singletonList("MYI003"), SEND));

    // A commit of page "two" writes the seal, the notes and the damage to the unit in one step.
    MessageCollector mc = _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    assertEquals("SEAL2201", unit.getUnitSealNbr1());
    assertEquals("inspected by mobile 22", unit.getUnitRemark());
    // One damage on the primary equipment, with its severity taken from the text MAJOR.
    ValueHolder[] damages = unit.getUnitPrimaryUe().getUnitDamageVao();
    assertEquals(1, damages.length);
    assertEquals(EqDamageSeverityEnum.MAJOR, damages[0].getFieldValue(InventoryField.DMGITEM_SEVERITY));

    // a second inspection shows the damage with its type and component by their labels, its quantity, length and location, and a commit of new notes only keeps it
    inspect("MYVU2220010");
    // Only the notes change this time. The damage page is opened and sent as the program filled
    // it.
    _page.set("MYI002", InventoryMobileGuiMetafield.MY_NOTES, "inspected again 37");
    assertNull(click("two", INSPECTION, InventoryMobileGuiMetafield.MY_D_M_G_BUTTON.getFieldId()));
    // Stored damages come back as list entries labelled "id - description", the same labels the
    // lists offer.
    assertEquals("MYV22DT - dent", ((MobileLov) _page.value("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1)).getLabel());
    assertEquals("MYV22CP - door", ((MobileLov) _page.value("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1)).getLabel());
    // The quantity, length and location come back as the text typed the first time.
    assertEquals(Arrays.asList("3", "12.5", "LEFT"), Arrays.asList(_page.value("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_Q1),
        _page.value("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L_N1), _page.value("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION1)));
    assertNull(click("optional", Collections.singletonList("MYI003"), SEND));
    mc = _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    assertEquals("inspected again 37", unit.getUnitRemark());
    // The damage gkey is the same after the second commit, so the stored item was kept rather than
    // deleted and made again.
    assertEquals(damages[0].getFieldValue(InventoryField.DMGITEM_GKEY), unit.getUnitPrimaryUe().getUnitDamageVao()[0].getFieldValue(InventoryField.DMGITEM_GKEY));
  }

  /**
   * With damage codes in the launcher's settings (code to severity and component), the inspection of a unit with a genset shows
   * the genset's type as its list entry, the codes entered give the damages of their type and component, and an unknown code is refused.
   */
  @Test
  public void damageCodesOfTheSettingsGiveTheirTypeAndComponentAndTheGensetTypeIsShown() throws Exception {
    final Unit[] unit = new Unit[1];
    _page.run(() -> {
      unit[0] = InventoryTestUtils.makeUfv("MYVU4900013", UfvTransitStateEnum.S40_YARD).getUfvUnit();
      // The genset: an ACCESSORY equipment type, an accessory of that type, and its attachment to
      // the unit in the ACCESSORY role.
      EquipType.createEquipType("GS49", EquipClassEnum.ACCESSORY);
      Accessory.findOrCreateAccessory("MYVG490001", "GS49", DataSourceEnum.TESTING);
      ((UnitManager) Roastery.getBean("unitManager")).attachEquipment(unit[0], "MYVG490001", EqUnitRoleEnum.ACCESSORY);
      // The codes in the settings refer to these ids, all of the CONTAINER class.
      EquipDamageType.findOrCreateEquipDamageType("MYD49", "dent", EquipClassEnum.CONTAINER);
      EquipDamageType.findOrCreateEquipDamageType("MYH49", "hole", EquipClassEnum.CONTAINER);
      EqComponent.findOrCreateEqComponent("MYC49", "door", EquipClassEnum.CONTAINER);
    });
    // The settings changed here carry the damage codes the pages use. They are replaced by a copy
    // that has codes and restored in finally, so the other tests run without codes.
    JSFManager jsf = (JSFManager) _page._rc.getBean("JSFManager");
    Properties settings = InventoryLauncher.loadSettings();
    // Each entry is code:severity:component, and entries are separated by commas. For example,
    // MYD49:MAJOR:MYC49 gives a MAJOR dent on the door.
    settings.setProperty("damageCodes", "MYD49:MAJOR:MYC49, MYH49:MINOR:MYC49");
    jsf.setSettings(settings);
    try {
      inspect("MYVU4900013");
      // MYI005 shows the genset's type as the list entry labelled GS49.
      assertEquals("GS49", ((MobileLov) _page.value("MYI005", InventoryMobileGuiMetafield.MY_GENSET_TYPE)).getLabel());
      // With codes in the settings, the damages are then entered as codes on MYI016.
      assertNull(click("two", INSPECTION, InventoryMobileGuiMetafield.MY_D_M_G_BUTTON.getFieldId()));
      // MYX49 is not in the settings, so SEND refuses it with INVALID_DAMAGE_CODE.
      _page.set("MYI016", InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1, "MYX49");
      assertTrue(click("optional", Collections.singletonList("MYI016"), SEND).containsMessage(InventoryPropertyKeys.INVALID_DAMAGE_CODE));
      // Two valid codes go into the first two slots.
      _page.set("MYI016", InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1, "MYD49");
      _page.set("MYI016", InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T2, "MYH49");
      assertNull(click("optional", Collections.singletonList("MYI016"), SEND));
      MessageCollector mc = _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
      assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    } finally {
      jsf.setSettings(InventoryLauncher.loadSettings());
    }
    // Damages are collected as a set of (type id, component id, severity), so the order of the
    // items does not matter.
    Set<List<Object>> damages = new HashSet<List<Object>>();
    for (Object item : unit[0].getUnitPrimaryUe().getUeDamages().getDmgsItems()) {
      UnitEquipDamageItem damage = (UnitEquipDamageItem) item;
      damages.add(Arrays.asList(damage.getDmgitemType().getEqdmgtypId(), damage.getDmgitemComponent().getEqcmpId(), damage.getDmgitemSeverity()));
    }
    // Each code gives exactly its configured type, component and severity: MYD49 is MAJOR and
    // MYH49 is MINOR, both on MYC49.
    assertEquals(new HashSet<List<Object>>(Arrays.asList(Arrays.asList("MYD49", "MYC49", EqDamageSeverityEnum.MAJOR),
        Arrays.asList("MYH49", "MYC49", EqDamageSeverityEnum.MINOR))), damages);
  }

  @Test
  public void unitNotesOfThePageBackFromTheInspectionAreStored() throws Exception {
    Unit unit = openInspection("MYVU2220026");
    // Back from the inspection. Its result is not checked; the page it leads to is YINVUnit.
    click("two", INSPECTION, FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId());
    _page.set("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES, "noted on the way back 22");
    // SEND of YINVUnit on page "back" stores the notes directly on the unit, with no commit.
    assertNull(click("back", Collections.singletonList("YINVUnit"), SEND));
    assertEquals("noted on the way back 22", unit.getUnitRemark());
  }

  @Test
  public void theInspectionProgramShowsTheUnitFoundAndStoresTheDamagesPickedFromTheListsOfItsPages() throws Exception {
    // The unit is found through MYI001 of the inspection workflow, with seal SEAL2200 and notes
    // set beforehand.
    final Unit unit = findForInspection("MYVU2220031");
    // MYI002 is filled from the unit found: its id, its seal and its notes.
    assertEquals("MYVU2220031", _page.value("MYI002", InventoryMobileGuiMetafield.MY_CONTAINER_NUMBER));
    assertEquals("SEAL2200", _page.value("MYI002", InventoryMobileGuiMetafield.MY_SEAL1));
    assertEquals("noted before 22", _page.value("MYI002", InventoryMobileGuiMetafield.MY_NOTES));
    // Types and components of three equipment classes, so the lists can be checked by class: the
    // container's dent and door, the chassis's bent, and the accessory's leak and engine.
    _page.run(() -> {
      EquipDamageType.findOrCreateEquipDamageType("MYV22DT", "dent", EquipClassEnum.CONTAINER);
      EqComponent.findOrCreateEqComponent("MYV22CP", "door", EquipClassEnum.CONTAINER);
      EquipDamageType.findOrCreateEquipDamageType("MYV55CH", "bent", EquipClassEnum.CHASSIS);
      EquipDamageType.findOrCreateEquipDamageType("MYV55GT", "leak", EquipClassEnum.ACCESSORY);
      EqComponent.findOrCreateEqComponent("MYV55GC", "engine", EquipClassEnum.ACCESSORY);
    });
    _page.set("MYI002", InventoryMobileGuiMetafield.MY_SEAL1, "SEAL2202");
    _page.set("MYI002", InventoryMobileGuiMetafield.MY_NOTES, "inspected by the inspection program 22");
    // The genset damages button opens MYI019. This call returns a collector, which is checked only
    // for errors.
    assertFalse(inspection("two", INSPECTION, InventoryMobileGuiMetafield.MY_GENSET_DAMAGES_BUTTON.getFieldId()).hasError());
    // The genset lists offer the ACCESSORY-class type and component.
    assertTrue(offered("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1).containsKey("MYV55GT - leak"));
    assertTrue(offered("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1).containsKey("MYV55GC - engine"));
    assertNull(inspection("two", INSPECTION, InventoryMobileGuiMetafield.MY_D_M_G_BUTTON.getFieldId()));
    Map<String, MobileLov> types = offered("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1);
    // The container type list on MYI003 leaves out the CHASSIS-class type.
    assertFalse(types.containsKey("MYV55CH - bent"));
    // A severity with no type or component is refused with INVALID_DAMAGE_SELECTION.
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_S1, "MINOR");
    assertTrue(inspection("optional", Collections.singletonList("MYI003"), SEND)
        .containsMessage(InventoryPropertyKeys.INVALID_DAMAGE_SELECTION));
    // Slot 1 gets a MINOR dent on the door and slot 2 a MAJOR dent on the door. Each pick is the
    // MobileLov the list offered.
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1, types.get("MYV22DT - dent"));
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1, offered("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1).get("MYV22CP - door"));
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_S2, "MAJOR");
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T2, offered("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T2).get("MYV22DT - dent"));
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L2, offered("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L2).get("MYV22CP - door"));
    assertNull(inspection("optional", Collections.singletonList("MYI003"), SEND));

    // The bean named inventoryMobileGateInspection is an InventoryMobileYardInspection. Its
    // commitContainerInformation commits what the workflow pages gathered.
    MessageCollector mc = ((InventoryMobileYardInspection) _page._rc.getBean("inventoryMobileGateInspection"))
        .commitContainerInformation(_page._rc, _page._data);
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    assertEquals("SEAL2202", unit.getUnitSealNbr1());
    assertEquals("inspected by the inspection program 22", unit.getUnitRemark());
    ValueHolder[] damages = unit.getUnitPrimaryUe().getUnitDamageVao();
    // Two damages. Their severities are compared as a set, because the order of the items is not
    // fixed here.
    assertEquals(2, damages.length);
    assertEquals(new HashSet<Object>(Arrays.asList(EqDamageSeverityEnum.MINOR, EqDamageSeverityEnum.MAJOR)), new HashSet<Object>(Arrays.asList(
        damages[0].getFieldValue(InventoryField.DMGITEM_SEVERITY), damages[1].getFieldValue(InventoryField.DMGITEM_SEVERITY))));
  }

  /** A damage type picked on MYI003 without its severity and component is refused on SEND. */
  @Test
  public void aDamageTypeAloneIsRefused() throws Exception {
    findForInspection("MYVU2220057");
    // Only the damage type exists, and no severity or component is set on MYI003 before SEND.
    _page.run(() -> EquipDamageType.findOrCreateEquipDamageType("MYV22DT", "dent", EquipClassEnum.CONTAINER));
    assertNull(inspection("two", INSPECTION, InventoryMobileGuiMetafield.MY_D_M_G_BUTTON.getFieldId()));
    _page.set("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1, offered("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1).get("MYV22DT - dent"));
    assertTrue(inspection("optional", Collections.singletonList("MYI003"), SEND).containsMessage(InventoryPropertyKeys.INVALID_DAMAGE_SELECTION));
  }

  @Test
  public void theServiceEventChosenOpensItsPagesAndIsRecordedWithItsNoteAndTheFieldItUpdates() throws Exception {
    // Metafield of the unit flex field that the WASH event may update.
    final MetafieldId flex = MetafieldIdFactory.valueOf("unitFlexString01");
    _page.run(() -> {
      // WASH applies to UNIT, and its effect on the flex field is updatable, so MYI017 carries
      // that field.
      EventEffect.findOrCreateEventEffect(flex.getFieldId(),
          EventType.findOrCreateEventType("WASH", "wash", LogicalEntityEnum.UNIT, null)).setEvnteffIsUpdatable(Boolean.TRUE);
      // An event type for EQ, used only to check the refusal.
      EventType.findOrCreateEventType("MYV22EQWASH", "equipment washed by mobile 22", LogicalEntityEnum.EQ, null);
    });
    final Unit unit = findForInspection("MYVU2220047");
    // Choosing the EQ type and pressing the event button is refused with
    // EVENT_TYPE_NOT_FOR_ALL_SERVICEABLES.
    _page.set("MYI002", InventoryMobileGuiMetafield.MY_SERVICE_EVENT, "MYV22EQWASH");
    assertTrue(inspection("two", INSPECTION, InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON.getFieldId())
        .containsMessage(ArgoPropertyKeys.EVENT_TYPE_NOT_FOR_ALL_SERVICEABLES));
    _page.set("MYI002", InventoryMobileGuiMetafield.MY_SERVICE_EVENT, "WASH");
    // The UNIT type opens the event pages, and MYI018 shows the type's description.
    assertNull(inspection("two", INSPECTION, InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON.getFieldId()));
    assertEquals("wash", _page.value("MYI018", InventoryMobileGuiMetafield.MY_EVENT_DESCIPTION));
    _page.set("MYI017", flex, "WASHED 22");
    _page.set("MYI018", InventoryMobileGuiMetafield.MY_EVENT_NOTES, "washed by mobile 22");
    // the service order typed is looked up by its number among those ordered (by the create service order API)
    orderWash(unit, "SO5501");
    // SO5599 was never ordered, so SEND refuses it with SERVICE_ORDER_NOT_EXIST.
    _page.set("MYI018", InventoryMobileGuiMetafield.MY_EVENT_SERVICE_ORDER_NUMBER_TEXT, "SO5599");
    assertTrue(inspection("optional", Arrays.asList("MYI017", "MYI018"), SEND).containsMessage(InventoryPropertyKeys.SERVICE_ORDER_NOT_EXIST));
    // Typed in lower case, so5501 is still found for the order SO5501.
    _page.set("MYI018", InventoryMobileGuiMetafield.MY_EVENT_SERVICE_ORDER_NUMBER_TEXT, "so5501");
    assertNull(inspection("optional", Arrays.asList("MYI017", "MYI018"), SEND));
    // SEND alone applies the event: the flex field changes before any commit.
    assertEquals("WASHED 22", unit.getUnitFlexString01());
    _page.run(() -> {
      // Read in a unit of work: the latest WASH event of the unit holds the note, and its field
      // change holds the new flex value.
      Event event = ((ServicesManager) Roastery.getBean("servicesManager")).getMostRecentEvent(EventType.findEventType("WASH"), unit);
      assertEquals("washed by mobile 22", event.getEvntNote());
      assertEquals("WASHED 22", event.getEvntFieldChanges().iterator().next().getEvntfcNewVal());
    });
  }

  /** A time of the afternoon typed for a date the service event updates is stored as typed, on the 24-hour clock. */
  @Test
  public void anAfternoonTimeTypedForTheServiceEventIsStoredAsTyped() throws Exception {
    final MetafieldId waybillDate = MetafieldIdFactory.valueOf("unitWayBillDate");
    // A UNIT event type whose effect on the way bill date is updatable, so MYI017 carries that
    // date field.
    _page.run(() -> EventEffect.findOrCreateEventEffect(waybillDate.getFieldId(),
        EventType.findOrCreateEventType("MYV23WAYBILL", "waybill dated by mobile 23", LogicalEntityEnum.UNIT, null)).setEvnteffIsUpdatable(Boolean.TRUE));
    final Unit unit = findForInspection("MYVU2330017");
    _page.set("MYI002", InventoryMobileGuiMetafield.MY_SERVICE_EVENT, "MYV23WAYBILL");
    assertNull(inspection("two", INSPECTION, InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON.getFieldId()));
    // The typed time has the hour 12, where the morning and afternoon halves of the day meet.
    _page.set("MYI017", waybillDate, "2026-03-04 12:30:00");
    assertNull(inspection("optional", Arrays.asList("MYI017", "MYI018"), SEND));
    // Compared through the 24-hour HH pattern, so the stored hour must be 12 and not 00.
    assertEquals("2026-03-04 12:30:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(unit.getUnitWayBillDate()));
  }

  /** Genset damages picked on MYI019 are the genset's after COMMIT; a genset damage of a unit without a genset is refused on SEND. */
  @Test
  public void gensetDamagesPickedOnTheirPageAreStoredOnTheGenset() throws Exception {
    final Unit[] genset = new Unit[1];
    _page.run(() -> {
      // The unit with a genset: ACCESSORY type GS60, with accessory MYVG600001 attached in the
      // ACCESSORY role.
      Unit unit = InventoryTestUtils.makeUfv("MYVU6000016", UfvTransitStateEnum.S40_YARD).getUfvUnit();
      EquipType.createEquipType("GS60", EquipClassEnum.ACCESSORY);
      Accessory.findOrCreateAccessory("MYVG600001", "GS60", DataSourceEnum.TESTING);
      ((UnitManager) Roastery.getBean("unitManager")).attachEquipment(unit, "MYVG600001", EqUnitRoleEnum.ACCESSORY);
      // The genset as a unit of its own; its damages are checked at the end.
      genset[0] = unit.getAccessoryOnCtr();
      EquipDamageType.findOrCreateEquipDamageType("MYV60GT", "leak", EquipClassEnum.ACCESSORY);
      EqComponent.findOrCreateEqComponent("MYV60GC", "engine", EquipClassEnum.ACCESSORY);
    });
    // First a different unit, one without a genset.
    findForInspection("MYVU6000021");
    pickGensetDamage("MINOR");
    // SEND of the genset pages for that unit is refused with GENSET_DAMAGE_BUT_NO_GENSET.
    assertTrue(inspection("optional", Arrays.asList("MYI004", "MYI005"), SEND).containsMessage(InventoryPropertyKeys.GENSET_DAMAGE_BUT_NO_GENSET));

    // Then the unit that has the genset is found on MYI001 in the same session.
    _page.set("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, "MYVU6000016");
    assertNull(inspection("one", Collections.singletonList("MYI001"), SEND));
    pickGensetDamage("MAJOR");
    assertNull(inspection("optional", Arrays.asList("MYI004", "MYI005"), SEND));
    MessageCollector mc = ((InventoryMobileYardInspection) _page._rc.getBean("inventoryMobileGateInspection")).commitContainerInformation(_page._rc, _page._data);
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    // The genset's first damage item carries the leak type, the engine component and MAJOR
    // severity.
    UnitEquipDamageItem damage = (UnitEquipDamageItem) genset[0].getUeDamages().getDmgsItems().iterator().next();
    assertEquals(Arrays.asList("MYV60GT", "MYV60GC", EqDamageSeverityEnum.MAJOR),
        Arrays.asList(damage.getDmgitemType().getEqdmgtypId(), damage.getDmgitemComponent().getEqcmpId(), damage.getDmgitemSeverity()));
  }

  /** A genset id typed on MYI005 replaces the unit's genset at COMMIT, which takes the genset damages picked; an unknown one is refused. */
  @Test
  public void aGensetIdTypedOnItsPageReplacesTheGensetAndTakesItsDamages() throws Exception {
    final Unit[] unit = new Unit[1];
    _page.run(() -> {
      unit[0] = InventoryTestUtils.makeUfv("MYVU6000032", UfvTransitStateEnum.S40_YARD).getUfvUnit();
      // Two accessories of GS61. Only the first is attached; the second is the one typed later.
      EquipType.createEquipType("GS61", EquipClassEnum.ACCESSORY);
      Accessory.findOrCreateAccessory("MYVG610001", "GS61", DataSourceEnum.TESTING);
      Accessory.findOrCreateAccessory("MYVG610002", "GS61", DataSourceEnum.TESTING);
      ((UnitManager) Roastery.getBean("unitManager")).attachEquipment(unit[0], "MYVG610001", EqUnitRoleEnum.ACCESSORY);
      EquipDamageType.findOrCreateEquipDamageType("MYV60GT", "leak", EquipClassEnum.ACCESSORY);
      EqComponent.findOrCreateEqComponent("MYV60GC", "engine", EquipClassEnum.ACCESSORY);
    });
    _page.set("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, "MYVU6000032");
    assertNull(inspection("one", Collections.singletonList("MYI001"), SEND));
    pickGensetDamage("MAJOR");
    InventoryMobileYardInspection inspection = (InventoryMobileYardInspection) _page._rc.getBean("inventoryMobileGateInspection");
    // An id with no equipment is refused at commit with ERROR_EQUIP_DOES_NOT_EXIST.
    _page.set("MYI005", InventoryMobileGuiMetafield.MY_GENSET_ID, "MYVG619999");
    assertTrue(inspection.commitContainerInformation(_page._rc, _page._data).containsMessage(InventoryPropertyKeys.ERROR_EQUIP_DOES_NOT_EXIST));
    // With a known id, the commit replaces the genset, and the damage picked goes to the new one.
    _page.set("MYI005", InventoryMobileGuiMetafield.MY_GENSET_ID, "MYVG610002");
    MessageCollector mc = inspection.commitContainerInformation(_page._rc, _page._data);
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    assertEquals("MYVG610002", unit[0].getUnitAcryId());
    assertEquals(EqDamageSeverityEnum.MAJOR, unit[0].getAccessoryDamagesVao()[0].getFieldValue(InventoryField.DMGITEM_SEVERITY));
  }

  /**
   * Opens MYI019 from the inspection page and fills slot 1 with the severity and the leak and
   * engine picks. The caller must have made MYV60GT and MYV60GC, because a label that is not
   * offered gives null.
   */
  private void pickGensetDamage(String inSeverity) {
    assertFalse(inspection("two", INSPECTION, InventoryMobileGuiMetafield.MY_GENSET_DAMAGES_BUTTON.getFieldId()).hasError());
    _page.set("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1, inSeverity);
    _page.set("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1, offered("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1).get("MYV60GT - leak"));
    _page.set("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, offered("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1).get("MYV60GC - engine"));
    // SEND of MYI019 alone passes. The check for a missing genset comes only when MYI004 and
    // MYI005 are sent.
    assertFalse(inspection("optional", Collections.singletonList("MYI019"), SEND).hasError());
  }

  /** Bundle damages picked on MYI020 for each bundle id of MYI009 are its payload's after COMMIT; a damage type without its component is refused. */
  @Test
  public void bundleDamagesPickedOnTheirPageAreStoredOnThePayloads() throws Exception {
    final Unit[] bundle = new Unit[1];
    _page.run(() -> {
      // A master with two payloads, MYVP6000042 and MYVP6000058. The damage types and the
      // component are all of the CONTAINER class.
      Unit unit = bundle[0] = InventoryTestUtils.makeUfv("MYVU6000037", UfvTransitStateEnum.S40_YARD).getUfvUnit();
      unit.attachPayload(InventoryTestUtils.findOrCreateTestContainer("MYVP6000042", "PP2P"));
      unit.attachPayload(InventoryTestUtils.findOrCreateTestContainer("MYVP6000058", "PP2P"));
      EquipDamageType.findOrCreateEquipDamageType("MYV60DT", "dent", EquipClassEnum.CONTAINER);
      EquipDamageType.findOrCreateEquipDamageType("MYV60HT", "hole", EquipClassEnum.CONTAINER);
      EqComponent.findOrCreateEqComponent("MYV60CP", "door", EquipClassEnum.CONTAINER);
    });
    _page.set("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, "MYVU6000037");
    assertNull(inspection("one", Collections.singletonList("MYI001"), SEND));
    Map<Object, String> types = new HashMap<Object, String>();
    for (int slot = 1; slot <= 2; slot++) {
      // The id shown in bundle slot 1 expects the dent and slot 2 the hole. The map is keyed by
      // that id, so the final check does not depend on which payload fills which slot.
      types.put(_page.value("MYI009", MetafieldIdFactory.valueOf("myBundleID" + slot)), slot == 1 ? "MYV60DT" : "MYV60HT");
      // Each slot's damage button, myDMGButton1 or myDMGButton2, opens MYI020 for that payload.
      assertFalse(inspection("two", Collections.singletonList("MYI009"), "myDMGButton" + slot).hasError());
      _page.set("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_S1, "MAJOR");
      _page.set("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_T1, offered("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_T1).get(slot == 1 ? "MYV60DT - dent" : "MYV60HT - hole"));
      // On the first slot only, SEND without a component is checked for refusal before the
      // component is picked.
      if (slot == 1) {
        assertTrue(inspection("optional", Collections.singletonList("MYI020"), SEND).containsMessage(InventoryPropertyKeys.INVALID_DAMAGE_SELECTION));
      }
      _page.set("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_L1, offered("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_L1).get("MYV60CP - door"));
      assertFalse(inspection("optional", Collections.singletonList("MYI020"), SEND).hasError());
    }
    MessageCollector mc = ((InventoryMobileYardInspection) _page._rc.getBean("inventoryMobileGateInspection")).commitContainerInformation(_page._rc, _page._data);
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    for (Map.Entry<Object, String> payload : types.entrySet()) {
      // Each payload's equipment, found by the id shown, carries the type expected for its slot,
      // on the door.
      UnitEquipDamageItem damage = (UnitEquipDamageItem) bundle[0].getUnitEquipment((String) payload.getKey()).getUeDamages().getDmgsItems().iterator().next();
      assertEquals(Arrays.asList(payload.getValue(), "MYV60CP"), Arrays.asList(damage.getDmgitemType().getEqdmgtypId(), damage.getDmgitemComponent().getEqcmpId()));
    }
  }

  /** A slave of a bundle found on MYI001 and inspected by itself stays in its bundle, the one unit of its id, with its damages. */
  @Test
  public void aSlaveInspectedByItselfKeepsItsBundleAndItsDamages() throws Exception {
    // Master BUNU6500010 with slaves BUNU6500011 and BUNU6500012, each carrying one damage.
    final Unit[] bundle = makeBundle("BUNU6500010", 2);
    // The first slave's id is typed on MYI001 by itself.
    _page.set("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, "BUNU6500011");
    assertNull(inspection("one", Collections.singletonList("MYI001"), SEND));
    MessageCollector mc = ((InventoryMobileYardInspection) _page._rc.getBean("inventoryMobileGateInspection")).commitContainerInformation(_page._rc, _page._data);
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    // The active unit of the slave's equipment is still the slave unit itself, so the inspection
    // made no second unit.
    _page.run(() -> assertEquals(bundle[1], ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(),
        bundle[1].getUnitPrimaryUe().getUeEquipment())));
    // The slave still belongs to the master, and both slaves keep their one damage.
    assertEquals(Arrays.asList(bundle[0], 1, 1), Arrays.asList(bundle[1].getUnitRelatedUnit(),
        bundle[1].getUnitDamageVao().length, bundle[2].getUnitDamageVao().length));
  }

  /** A bundle of more payloads than MYI009 has bundle ids opens for inspection, its slaves filling all seven ids. */
  @Test
  public void aBundleOfEightPayloadsOpensForInspection() throws Exception {
    // Payload ids run from BUNU7100011 to BUNU7100018, more than the seven bundle ids of MYI009.
    makeBundle("BUNU7100010", 8);
    inspect("BUNU7100010");
    assertNotNull(_page.value("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D7));
  }

  /** A master inspected again in the session commits its slave damages once and then shows them as stored, by their keys. */
  @Test
  public void aMasterInspectedTwiceInTheSessionMakesItsSlaveDamagesOnce() throws Exception {
    // Master BUNU6500020 with two slaves, each with one damage.
    Unit[] bundle = makeBundle("BUNU6500020", 2);
    List<List<Object>> made = new ArrayList<List<Object>>();
    // Two inspections, each with a commit, in one session. Only the first adds a damage.
    for (int pass = 0; pass < 2; pass++) {
      inspect("BUNU6500020");
      if (pass == 0) {
        assertFalse(click("two", Collections.singletonList("MYI009"), "myDMGButton1").hasError());
        // A MINOR dent on the door, in slot 2 of the first slave's MYI020.
        _page.set("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_S2, "MINOR");
        _page.set("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_T2, offered("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_T2).get("BUND65 - dent"));
        _page.set("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_L2, offered("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_L2).get("BUNC65 - door"));
        assertFalse(click("optional", Collections.singletonList("MYI020"), SEND).hasError());
      }
      MessageCollector mc = _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
      assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
      // A copy of the first slave's items after each commit.
      made.add(new ArrayList<Object>(bundle[1].getUeDamages().getDmgsItems()));
    }
    // The item lists are equal, so the second commit neither repeated the added damage nor remade
    // the items.
    assertEquals(made.get(0), made.get(1));
    // The first slave has its original damage plus the added one; the second slave keeps only its
    // one.
    assertEquals(Arrays.asList(2, 1), Arrays.asList(made.get(1).size(), bundle[2].getUnitDamageVao().length));
    // Reopening the inspection and the first slave's page shows a stored key in slot 2, so the
    // added damage appears as stored.
    assertFalse(click("two", Collections.singletonList("YINVUnit"), InventoryMobileGuiMetafield.YINV_UNIT_INSPECTION_BUTTON.getFieldId()).hasError());
    assertFalse(click("two", Collections.singletonList("MYI009"), "myDMGButton1").hasError());
    assertNotNull(_page.value("MYI020", InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY2));
  }

  /**
   * With damage codes, a bundle whose three slaves were given damages on their pages (MYI021), its first slot's slave unbundled in a
   * second session (its id emptied on MYI009) and inspected again in a third with only its second slot's page opened, keeps the
   * damages (their keys) of the slave not opened and saves the opened one's; a bundle page of a slot without a slave is refused.
   */
  @Test
  public void aBundleInspectedAgainInANewSessionKeepsTheDamagesOfTheSlavesNotOpened() throws Exception {
    // Master BUNU6900010 with slaves BUNU6900011 to BUNU6900013, each with one damage of code
    // BUND65.
    Unit[] bundle = makeBundle("BUNU6900010", 3);
    JSFManager jsf = (JSFManager) _page._rc.getBean("JSFManager");
    Properties settings = InventoryLauncher.loadSettings();
    // A single code, BUND65, which maps to a MAJOR damage on BUNC65.
    settings.setProperty("damageCodes", "BUND65:MAJOR:BUNC65");
    jsf.setSettings(settings);
    // Slaves keyed by id, to tell which unit each bundle slot shows in the third session.
    Map<Object, Unit> slaves = new HashMap<Object, Unit>();
    for (Unit unit : bundle) {
      slaves.put(unit.getUnitId(), unit);
    }
    Unit[] shown = new Unit[2];
    List<Object> kept = null;
    try {
      for (int session = 1; session <= 3; session++) {
        if (session > 1) {
          // Sessions 2 and 3 start over with a new driver and a fresh initAction, so no program
          // data survives from the previous session.
          stop();
          start();
        }
        inspect("BUNU6900010");
        // Session 2 empties bundle slot 1 (from the old id to empty text) and opens no slave page.
        // That slave is unbundled at commit.
        if (session == 2) {
          _page._data.get("MYI009").setFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, _page.value("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1), "");
        } else if (session == 3) {
          // In session 3 the slots show the two remaining slaves. The damages of the slot 1 slave
          // are copied here, since its page stays closed.
          shown[0] = slaves.get(_page.value("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1));
          shown[1] = slaves.get(_page.value("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D2));
          kept = new ArrayList<Object>(shown[0].getUeDamages().getDmgsItems());
        }
        // Slots opened: all three in session 1, none in session 2, and only slot 2 in session 3.
        for (int slot : session == 1 ? new int[]{1, 2, 3} : session == 3 ? new int[]{2} : new int[0]) {
          assertFalse(click("two", Collections.singletonList("MYI009"), "myDMGButton" + slot).hasError());
          // The code goes into T2 in session 1, after the code already stored, and into T3 in
          // session 3, after the two stored by then.
          _page.set("MYI021", session == 1 ? InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T2 : InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T3, "BUND65");
          assertFalse(click("optional", Collections.singletonList("MYI021"), SEND).hasError());
        }
        MessageCollector mc = _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
        assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
      }
      // With two slaves left, the damage button of slot 3 is refused with
      // VALIDATION__REQUIRED_FIELD, because its bundle id is empty.
      assertTrue(click("two", Collections.singletonList("MYI009"), "myDMGButton3").containsMessage(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD));
    } finally {
      jsf.setSettings(InventoryLauncher.loadSettings());
    }
    // The slave whose page stayed closed keeps the same damage items.
    assertEquals(kept, new ArrayList<Object>(shown[0].getUeDamages().getDmgsItems()));
    // That slave holds 2 damages (from makeBundle and session 1). The slave opened in session 3
    // holds 3.
    assertEquals(Arrays.asList(2, 3), Arrays.asList(kept.size(), shown[1].getUnitDamageVao().length));
  }

  /**
   * With damage codes, a code added on MYI016 is stored as before; an inspection that only adds notes, with MYI016 as the finder
   * filled it and a slave's code page (MYI021) sent unchanged, keeps the damages by their keys and records no UNIT_DAMAGED again.
   */
  @Test
  public void anUnchangedDamageCodePageKeepsTheDamagesAndTheirEvents() throws Exception {
    // Master BUNU7700010 with one slave, BUNU7700011, which gets a damage.
    Unit[] bundle = makeBundle("BUNU7700010", 1);
    _page.run(() -> {
      // The master itself gets a MAJOR BUND65 damage on BUNC65, and a second code, BUNH77, is made
      // for its code page.
      bundle[0].addDamageItem(EquipDamageType.findOrCreateEquipDamageType("BUND65", "dent", EquipClassEnum.CONTAINER),
          EqComponent.findOrCreateEqComponent("BUNC65", "door", EquipClassEnum.CONTAINER), EqDamageSeverityEnum.MAJOR, new Date(), null);
      EquipDamageType.findOrCreateEquipDamageType("BUNH77", "hole", EquipClassEnum.CONTAINER);
    });
    JSFManager jsf = (JSFManager) _page._rc.getBean("JSFManager");
    Properties settings = InventoryLauncher.loadSettings();
    settings.setProperty("damageCodes", "BUND65:MAJOR:BUNC65, BUNH77:MINOR:BUNC65");
    jsf.setSettings(settings);
    List<List<Object>> made = new ArrayList<List<Object>>();
    try {
      for (int pass = 0; pass < 2; pass++) {
        inspect("BUNU7700010");
        if (pass == 0) {
          // Pass 0 adds BUNH77 in T2 of the master's code page, next to the stored BUND65.
          _page.set("MYI016", InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T2, "BUNH77");
        } else {
          // Pass 1 changes only the notes. It opens the slave's code page MYI021 and sends it as
          // filled.
          _page.set("MYI002", InventoryMobileGuiMetafield.MY_NOTES, "noted only 77");
          assertFalse(click("two", Collections.singletonList("MYI009"), "myDMGButton1").hasError());
          assertFalse(click("optional", Collections.singletonList("MYI021"), SEND).hasError());
        }
        MessageCollector mc = _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
        assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
        // Recorded for each pass: the master's items, the slave's items, and the master's
        // UNIT_DAMAGED event count.
        made.add(Arrays.<Object>asList(new ArrayList<Object>(bundle[0].getUeDamages().getDmgsItems()), new ArrayList<Object>(bundle[1].getUeDamages().getDmgsItems()),
            damagedEvents(bundle[0])));
      }
    } finally {
      jsf.setSettings(InventoryLauncher.loadSettings());
    }
    // After pass 0 the master has 2 damages and the slave has 1.
    assertEquals(Arrays.asList(2, 1), Arrays.asList(((List) made.get(0).get(0)).size(), ((List) made.get(0).get(1)).size()));
    // Pass 1 leaves the items and the event count as pass 0 left them.
    assertEquals(made.get(0), made.get(1));
    assertEquals("noted only 77", bundle[0].getUnitRemark());
  }

  /**
   * The Clear of MYI009 (unbundle-all) with one of the master's two payloads typed back, SEND and COMMIT: the other is released,
   * bumped off the master's slot to its block; the one typed back stays bundled there.
   */
  @Test
  public void theBundlePageClearedReleasesEachPayloadNotTypedBackToItsBlock() throws Exception {
    // Master BUAU9400010 at BUA94S1.1 with payloads BUAU9400011 and BUAU9400012, opened on MYI009.
    Unit[] bundle = bundleInStack("BUA94");
    // The id shown in bundle slot 1 is the payload that is typed back after the Clear.
    Object typedBack = _page.value("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1);
    _program.clearAction(_page._rc, "two", Collections.singletonList("MYI009"), _page._data);
    _page.set("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, typedBack);
    assertNull(click("two", Collections.singletonList("MYI009"), SEND));
    MessageCollector mc = _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    // Which payload was typed back depends on slot order, so both cases are resolved here.
    Unit kept = bundle[1].getUnitId().equals(typedBack) ? bundle[1] : bundle[2];
    Unit released = kept == bundle[1] ? bundle[2] : bundle[1];
    // The released payload becomes PRIMARY and is placed in block BUA94B. The kept payload still
    // relates to the master at BUA94S1.1.
    assertEquals(Arrays.asList(EqUnitRoleEnum.PRIMARY, "BUA94B", bundle[0], "BUA94S1.1"), Arrays.asList(released.getUnitEqRole(),
        released.getUnitActiveUfvNowActive().getUfvLastKnownPosition().getPosSlot(), kept.getUnitRelatedUnit(),
        kept.getUnitActiveUfvNowActive().getUfvLastKnownPosition().getPosSlot()));
  }

  /** The inspection's unbundle-all, as the RDT posts it (invUpdateInspectionData), releases each payload to its block. */
  @Test
  public void anUnbundleAllPostedReleasesEachPayloadToItsBlock() throws Exception {
    Unit[] bundle = bundleInStack("BUX94");
    BizRequest request = new BizRequest(_page._user);
    FieldChanges fields = new FieldChanges();
    // The unbundle-all flag as a Boolean field change, the form in which the inspection posts it.
    N4MobileUtil.applyField(fields, InventoryBizMetafield.UNIT_UNBUNDLE_ALL, Boolean.TRUE, Boolean.class);
    // The operation targets the master by its gkey.
    request.addCrudOperation(new CrudOperation(null, 2, "Unit", fields, new Serializable[]{bundle[0].getUnitGkey()}));
    assertFalse(CrudDelegate.executeBizRequest(request, "invUpdateInspectionData").hasError());
    // The master has no payloads left, and both payloads sit in block BUX94B.
    assertEquals(Arrays.asList(0, "BUX94B", "BUX94B"), Arrays.asList(bundle[0].getAttachedPayloadCount(),
        bundle[1].getUnitActiveUfvNowActive().getUfvLastKnownPosition().getPosSlot(), bundle[2].getUnitActiveUfvNowActive().getUfvLastKnownPosition().getPosSlot()));
  }

  /**
   * The hatch clerk's bundle change as its program posts it (invUpdateHatchClerkData, operation D): a yard container's id typed over
   * a payload's is bundled, the payload released to its block, and the remark and flex value posted with it applied.
   */
  @Test
  public void aHatchClerkSlaveIdTypedOverAPayloadBundlesItAndReleasesThePayload() throws Exception {
    Unit[] bundle = bundleInStack("HQB97");
    // A yard container, HQBU9700038, to type over the first payload.
    _page.run(() -> InventoryTestUtils.makeUfv("HQBU9700038", UfvTransitStateEnum.S40_YARD));
    BizRequest request = new BizRequest(_page._user);
    // The operation name D is passed as a request parameter.
    request.setParameter(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId(), "D");
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(MetafieldIdFactory.valueOf("hatchClerk"), "hatchClerkProgram");
    // Slave id 1 changes from the first payload's id to the new container's id.
    fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID1, bundle[1].getUnitId(), "HQBU9700038");
    fields.setFieldChange(InventoryField.UNIT_REMARK, "hatch 97");
    fields.setFieldChange(InventoryField.UNIT_FLEX_STRING01, "HC97");
    request.addCrudOperation(new CrudOperation(null, 2, "Unit", fields, new Serializable[]{bundle[0].getUnitGkey()}));
    MessageCollector mc = CrudDelegate.executeBizRequest(request, "invUpdateHatchClerkData");
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    // The new container is now equipment of the master, the replaced payload is in block HQB97B,
    // and the remark and flex value are on the master.
    assertEquals(Arrays.asList(true, "HQB97B", "hatch 97", "HC97"), Arrays.asList(bundle[0].getUnitEquipment("HQBU9700038") != null,
        bundle[1].getUnitActiveUfvNowActive().getUfvLastKnownPosition().getPosSlot(), bundle[0].getUnitRemark(), bundle[0].getUnitFlexString01()));
  }

  /** A Clear of MYI009 left uncommitted does not hold for the master inspected next: an id cleared there is released, the first master kept whole. */
  @Test
  public void aClearLeftUncommittedDoesNotHoldForTheNextMaster() throws Exception {
    Unit[] left = bundleInStack("BUL94");
    // The first master's MYI009 is cleared and left uncommitted, and the flow goes home from
    // YINVUnit.
    _program.clearAction(_page._rc, "two", Collections.singletonList("MYI009"), _page._data);
    click("two", Collections.singletonList("YINVUnit"), "yinvHomeButton");
    Unit[] bundle = bundleInStack("BUN94");
    // The second master's slot 1 is emptied directly in the form data before the commit.
    Object cleared = _page.value("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1);
    _page._data.get("MYI009").setFieldChange(InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, cleared, "");
    assertFalse(_program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data).hasError());
    // The second master lost one payload and the first still has its two, so the uncommitted Clear
    // did not apply.
    assertEquals(Arrays.asList(1, 2), Arrays.asList(bundle[0].getAttachedPayloadCount(), left[0].getAttachedPayloadCount()));
  }

  /** A master at NAMES1.1 of a new grounded block (MobileYardInventoryTest.saveStack; BUA94 gives BUAU9400010) with two payloads (ids ending 1, 2), opened for inspection. */
  private Unit[] bundleInStack(final String inName) {
    final Unit[] bundle = new Unit[3];
    _page.run(() -> {
      // The block comes from MobileYardInventoryTest.saveStack, so these names follow its layout.
      MobileYardInventoryTest.saveStack(inName);
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(inName.substring(0, 3) + "U" + inName.substring(3) + "00010", UfvTransitStateEnum.S40_YARD);
      // The master is placed at stack slot 1.1 of the block, for example BUA94S1.1, with the
      // unit's own basic length.
      ufv.updateLastKnownPosition(LocPosition.createYardPosition(ContextHelper.getThreadYard(), inName + "S1.1", null, ufv.getBasicLength(), false), null);
      bundle[0] = ufv.getUfvUnit();
      for (int i = 1; i <= 2; i++) {
        // Payload ids take the first ten characters of the master id plus the index, for example
        // BUAU9400011.
        bundle[i] = bundle[0].attachPayload(InventoryTestUtils.findOrCreateTestContainer(bundle[0].getUnitId().substring(0, 10) + i, "PP2P"));
      }
    });
    // Opened for inspection, so MYI009 already shows the bundle when the caller continues.
    inspect(bundle[0].getUnitId());
    return bundle;
  }

  private int damagedEvents(final Unit inUnit) {
    // A one-element array carries the count out of the lambda that runs in a unit of work.
    final int[] count = new int[1];
    // Counts the UNIT_DAMAGED events in the unit's history.
    _page.run(() -> count[0] = ((EventManager) Roastery.getBean("eventManager")).getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_DAMAGED), inUnit).size());
    return count[0];
  }

  /** A yard master of the id with the payloads (their ids ending in 1, 2, ...), each with a damage (BUND65 on BUNC65). */
  private Unit[] makeBundle(final String inMasterId, int inPayloads) {
    final Unit[] bundle = new Unit[inPayloads + 1];
    _page.run(() -> {
      // Uses find-or-create, so every bundle test shares the BUND65 type and the BUNC65 component.
      EquipDamageType type = EquipDamageType.findOrCreateEquipDamageType("BUND65", "dent", EquipClassEnum.CONTAINER);
      EqComponent component = EqComponent.findOrCreateEqComponent("BUNC65", "door", EquipClassEnum.CONTAINER);
      bundle[0] = InventoryTestUtils.makeUfv(inMasterId, UfvTransitStateEnum.S40_YARD).getUfvUnit();
      for (int i = 1; i <= inPayloads; i++) {
        // Payload ids are the first ten characters of the master id plus the index, so BUNU6500010
        // gives BUNU6500011 and BUNU6500012. An index of 10 or more gives a longer id.
        bundle[i] = bundle[0].attachPayload(InventoryTestUtils.findOrCreateTestContainer(inMasterId.substring(0, 10) + i, "PP2P"));
        // Each payload gets one MAJOR damage, which the tests count as its starting damage.
        bundle[i].addDamageItem(type, component, EqDamageSeverityEnum.MAJOR, new Date(), null);
      }
    });
    return bundle;
  }

  /**
   * A new yard unit of the container with a seal and notes, found by its id on MYI001 as the host's yard inspection
   * program finds it (its pages' actions from the workflow invYardInspectionWorkFlow).
   */
  private Unit findForInspection(final String inCtrId) {
    final Unit[] unit = new Unit[1];
    _page.run(() -> {
      unit[0] = InventoryTestUtils.makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD).getUfvUnit();
      // The seal and notes that the inspection program test expects MYI002 to show.
      unit[0].setUnitSealNbr1("SEAL2200");
      unit[0].setUnitRemark("noted before 22");
    });
    _page.set("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, inCtrId);
    // SEND of MYI001 on page "one" must pass with no messages.
    assertNull(inspection("one", Collections.singletonList("MYI001"), SEND));
    return unit[0];
  }

  /** The entries of the list the page offers in the field, by label, each as a pick of it arrives. */
  private Map<String, MobileLov> offered(String inForm, MetafieldId inField) {
    Map<String, MobileLov> entries = new HashMap<String, MobileLov>();
    // Reads the list behind the form's field at call time and keys each entry by its label, for
    // example MYV22DT - dent. A label that is not offered gives null from get, and among duplicate
    // labels the last entry wins.
    for (LovValue entry : N4Mobile.getInstance().getLovValues(N4MobileUtil.getLovKey(inForm, inField).getKey(), inField.getFieldId())) {
      // Each value is wrapped as the MobileLov a device pick sends, with value and label together.
      entries.put(entry.getLabel(_page._rc), new MobileLov(entry.getValue(), entry.getLabel(_page._rc)));
    }
    return entries;
  }

  private MessageCollector inspection(String inPage, List<String> inForms, String inButton) {
    // The workflow picks the action for the page, forms, data and button, and the same arguments
    // are then passed to that action's executeAction.
    IMobileAction action = ((IMobleActionsWorkFlow) _page._rc.getBean("invYardInspectionWorkFlow")).getAction(_page._rc, inPage, inForms,
        _page._data, inButton);
    return action.executeAction(_page._rc, inPage, inForms, _page._data, inButton);
  }

  /** A new yard unit of the container, found by its id and opened for inspection from its unit page. */
  private Unit openInspection(final String inCtrId) {
    final Unit[] unit = new Unit[1];
    _page.run(() -> unit[0] = InventoryTestUtils.makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD).getUfvUnit());
    inspect(inCtrId);
    return unit[0];
  }

  private void inspect(String inCtrId) {
    // The query button leads to the container prompt; its result is not checked.
    click("one", Collections.singletonList("YINVOpSelection"), "yinvQueryButton");
    _page.set("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, inCtrId);
    // SEND with the id finds the unit and shows its YINVUnit page.
    assertNull(click("one", Collections.singletonList("YINVContainerPrompt"), SEND));
    // The unit page's inspection button opens MYI002 and, for a bundle master, the bundle page
    // MYI009 as well.
    assertFalse(click("two", Collections.singletonList("YINVUnit"), InventoryMobileGuiMetafield.YINV_UNIT_INSPECTION_BUTTON.getFieldId()).hasError());
  }

  private MessageCollector click(String inPage, List<String> inForms, String inButton) {
    // Submits through the yard inventory program, not through the inspection workflow.
    return _program.executeAction(_page._rc, inPage, inForms, _page._data, inButton);
  }

  /** MYI018 offers the service orders by number (its field names their list); the one picked records the event of the unit. */
  @Test
  public void theServiceOrderIsPickedFromTheListOfMyi018() throws Exception {
    // WASH has no field effect here, so only its note is recorded.
    _page.run(() -> EventType.findOrCreateEventType("WASH", "wash", LogicalEntityEnum.UNIT, null));
    final Unit unit = findForInspection("MYVU6001015");
    _page.set("MYI002", InventoryMobileGuiMetafield.MY_SERVICE_EVENT, "WASH");
    assertNull(inspection("two", INSPECTION, InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON.getFieldId()));
    // The order is made after the event pages opened. offered reads the list afterwards, and
    // SO6001 must be among its labels.
    orderWash(unit, "SO6001");
    // The MobileLov labelled SO6001 is picked, rather than a number typed into the text field.
    _page.set("MYI018", InventoryMobileGuiMetafield.MY_EVENT_SERVICE_ORDER_NUMBER,
        offered("MYI018", InventoryMobileGuiMetafield.MY_EVENT_SERVICE_ORDER_NUMBER).get("SO6001"));
    _page.set("MYI018", InventoryMobileGuiMetafield.MY_EVENT_NOTES, "washed for SO6001");
    assertNull(inspection("optional", Arrays.asList("MYI017", "MYI018"), SEND));
    // The most recent WASH event carries the note, so the picked order let the event be recorded.
    _page.run(() -> assertEquals("washed for SO6001", ((ServicesManager) Roastery.getBean("servicesManager"))
        .getMostRecentEvent(EventType.findEventType("WASH"), unit).getEvntNote()));
  }

  /**
   * With damage codes, a second inspection of a unit with damages shows their codes on MYI016 (the sixth on its overflow page),
   * and SEND and COMMIT keep them.
   */
  @Test
  public void aSecondInspectionWithDamageCodesShowsTheCodesOfTheDamages() throws Exception {
    final Unit[] unit = new Unit[1];
    _page.run(() -> {
      unit[0] = InventoryTestUtils.makeUfv("MYVU6001020", UfvTransitStateEnum.S40_YARD).getUfvUnit();
      // Six damages of code MYD60, one more than MYI016 takes, so the sixth goes to MYI016-1.
      for (int i = 0; i < 6; i++) {
        unit[0].getUnitPrimaryUe().addDamageItem(EquipDamageType.findOrCreateEquipDamageType("MYD60", "dent", EquipClassEnum.CONTAINER),
            EqComponent.findOrCreateEqComponent("MYC60", "door", EquipClassEnum.CONTAINER), EqDamageSeverityEnum.MAJOR, new Date(), null);
      }
    });
    JSFManager jsf = (JSFManager) _page._rc.getBean("JSFManager");
    Properties settings = InventoryLauncher.loadSettings();
    settings.setProperty("damageCodes", "MYD60:MAJOR:MYC60");
    jsf.setSettings(settings);
    try {
      inspect("MYVU6001020");
      assertNull(click("two", INSPECTION, InventoryMobileGuiMetafield.MY_D_M_G_BUTTON.getFieldId()));
      // Slot 1 of MYI016 and slot 1 of its overflow form MYI016-1 both show MYD60.
      assertEquals(Arrays.asList("MYD60", "MYD60"), Arrays.asList(_page.value("MYI016", InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1),
          _page.value("MYI016-1", InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1)));
      assertNull(click("optional", Collections.singletonList("MYI016"), SEND));
      MessageCollector mc = _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
      assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    } finally {
      jsf.setSettings(InventoryLauncher.loadSettings());
    }
    UnitEquipDamageItem damage = (UnitEquipDamageItem) unit[0].getUnitPrimaryUe().getUeDamages().getDmgsItems().get(0);
    // SEND and COMMIT with the codes unchanged keep all six damages, of type MYD60 and severity
    // MAJOR.
    assertEquals(Arrays.asList(6, "MYD60", EqDamageSeverityEnum.MAJOR), Arrays.asList(unit[0].getUnitPrimaryUe().getUeDamages().getDmgsItems().size(),
        damage.getDmgitemType().getEqdmgtypId(), damage.getDmgitemSeverity()));
  }

  /**
   * A second inspection of a chassis (its damage imported by SNX, of a type and component known before) shows the damage by the
   * labels of the chassis lists, with the descriptions they had.
   */
  @Test
  public void aSecondInspectionOfAChassisShowsTheLabelsOfItsDamage() throws Exception {
    _page.run(() -> {
      // CHASSIS-class type and component, made before the import with the descriptions bent and
      // axle.
      EquipDamageType.findOrCreateEquipDamageType("MYB60", "bent", EquipClassEnum.CHASSIS);
      EqComponent.findOrCreateEqComponent("MYA60", "axle", EquipClassEnum.CHASSIS);
    });
    // An SNX import of a yard storage chassis unit with a MAJOR damage using those ids. The answer
    // must hold status 0.
    String answer = InventoryLauncher.invoke(_page._user, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()),
        "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><line-operator id=\"MAT\"/><unit id=\"MYVC6000030\" category=\"STORAGE\" "
        + "transit-state=\"YARD\" freight-kind=\"MTY\" line=\"MAT\"><equipment eqid=\"MYVC6000030\" type=\"CH60\" class=\"CHS\" role=\"PRIMARY\"><damages><damage type=\"MYB60\" "
        + "component=\"MYA60\" severity=\"MAJOR\"/></damages></equipment></unit></argo:snx>");
    assertTrue(answer, answer.contains("status=\"0\""));
    inspect("MYVC6000030");
    assertNull(click("two", INSPECTION, InventoryMobileGuiMetafield.MY_D_M_G_BUTTON.getFieldId()));
    // The labels come from the chassis lists: MYB60 - bent and MYA60 - axle.
    assertEquals(Arrays.asList("MYB60 - bent", "MYA60 - axle"), Arrays.asList(((MobileLov) _page.value("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1)).getLabel(),
        ((MobileLov) _page.value("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1)).getLabel()));
  }

  /** An inspection of the next unit in the session opens without the damages of the unit inspected before (nor its more-damages page), and commits only its own. */
  @Test
  public void theNextUnitInspectedKeepsOnlyItsOwnDamages() throws Exception {
    final Unit[] unit = new Unit[2];
    _page.run(() -> {
      for (int u = 0; u < 2; u++) {
        // Ids MYVU6001036 and MYVU6001041, with 6 and 1 damages (6 - 5u).
        unit[u] = InventoryTestUtils.makeUfv("MYVU60010" + (36 + u * 5), UfvTransitStateEnum.S40_YARD).getUfvUnit();
        for (int i = 0; i < 6 - u * 5; i++) {
          unit[u].getUnitPrimaryUe().addDamageItem(EquipDamageType.findOrCreateEquipDamageType("MYD60", "dent", EquipClassEnum.CONTAINER),
              EqComponent.findOrCreateEqComponent("MYC60", "door", EquipClassEnum.CONTAINER), EqDamageSeverityEnum.MAJOR, new Date(), null);
        }
      }
    });
    for (Unit each : unit) {
      // Each unit is inspected, its damage page is sent unchanged, and it is committed, all in the
      // same session.
      inspect(each.getUnitId());
      assertNull(click("two", INSPECTION, InventoryMobileGuiMetafield.MY_D_M_G_BUTTON.getFieldId()));
      assertNull(click("optional", Collections.singletonList("MYI003"), SEND));
      MessageCollector mc = _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
      assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    }
    // Each unit keeps its own count, 6 and 1, so nothing from the first unit carried into the
    // second.
    assertEquals(Arrays.asList(6, 1), Arrays.asList(unit[0].getUnitPrimaryUe().getUeDamages().getDmgsItems().size(),
        unit[1].getUnitPrimaryUe().getUeDamages().getDmgsItems().size()));
  }

  /** A service order of the washing of the unit, made by the create service order API. */
  private void orderWash(Unit inUnit, String inNbr) {
    BizRequest order = new BizRequest(_page._user);
    // The order is for the unit's active facility visit, passed by its gkey.
    order.setParameter("UfvGkeys", new Serializable[]{inUnit.getUnitActiveUfvNowActive().getUfvGkey()});
    FieldChanges orderFields = new FieldChanges();
    orderFields.setFieldChange(InventoryBizMetafield.SRVO_NBR, inNbr);
    // The event types ordered, here only WASH, which must exist before this call.
    orderFields.setFieldChange(InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY, new Serializable[]{EventType.findEventType("WASH").getPrimaryKey()});
    order.addCrudOperation(new CrudOperation(null, 1, "ServiceOrder", orderFields, null));
    // The create service order API must succeed before the order can be looked up.
    assertFalse(CrudDelegate.executeBizRequest(order, "invCreateServiceOrderForActiveUnits").hasError());
  }
}
