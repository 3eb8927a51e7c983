/*
 * Builds combos whose members carry different roles, moves them through vessel APIs and checks
 * which events each member gets. Fixtures are made in PersistenceTemplate runnables, where
 * throwIfError rethrows any failure, and are stored in final arrays so the lambdas can fill them.
 * The load and discharge then run as CRUD requests that pick the unit by its digits rather than by
 * key. Events are checked through ServicesManager and EventManager. The payload gets the
 * UNIT_PAYLOAD_ form of each event, while the other members get the plain or accessory form.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The events a combo records by role when loaded (invLoadToVessel with attach chassis) and departed with its vessel (at the
 * vessel's time of departure), and when discharged (invDischargeFromVessel), not when shifted on board.
 */
public class RoleSpecificEventsTest {

  @Test
  public void comboLoadedAndDepartedRecordsTheEventsOfEachRole() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final CarrierVisit[] cv = new CarrierVisit[1];
    // Slot 0 is the primary unit, 1 its payload, 2 its chassis carriage and 3 the accessory on
    // that chassis.
    final Unit[] units = new Unit[4];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("RLE64V", "RLE");
      // The visit is moved to WORKING before any unit is loaded on it.
      cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      units[0] = InventoryTestUtils.makeUfv("RLEU6400015", UfvTransitStateEnum.S40_YARD, null, cv[0], "R01").getUfvUnit();
      // The payload box first gets a yard visit of its own, then is attached to the primary by its
      // id.
      InventoryTestUtils.makeUfv("RLEU6400020", UfvTransitStateEnum.S40_YARD, null, null, "R02");
      mngr.attachEquipment(units[0], "RLEU6400020", EqUnitRoleEnum.PAYLOAD);
      mngr.attachEquipment(units[0], Chassis.findOrCreateChassis("RLEC640001", "CH40", DataSourceEnum.TESTING).getEqIdFull(), EqUnitRoleEnum.CARRIAGE);
      mngr.attachEquipment(units[0], Accessory.findOrCreateAccessory("RLEG640001", "GS40", DataSourceEnum.TESTING).getEqIdFull(),
          EqUnitRoleEnum.ACCESSORY_ON_CHS);
      // Each attachment makes one member unit, so each read-back set holds one unit and its first
      // element is that unit; the accessory is found on the chassis unit, not on the primary.
      units[1] = units[0].getPayloadUnits().iterator().next();
      units[2] = units[0].getUnitCarriageUnit();
      units[3] = units[2].getAccessoryOnChsUnits().iterator().next();
    }).throwIfError();
    FieldChanges load = new FieldChanges();
    // The vessel is named by its CVD gkey and the unit by its digits.
    load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cv[0].getCvCvd().getCvdGkey());
    load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "RLEU6400015");
    load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "010264");
    // With attach chassis set, the loop below expects the chassis and its accessory to have been
    // loaded as well.
    load.setFieldChange(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, Boolean.TRUE);
    BizRequest request = new BizRequest(uc);
    // Code 2 with no keys: the unit is found from UNIT_DIGITS.
    request.addCrudOperation(new CrudOperation(null, 2, "UnitFacilityVisit", load, null));
    assertFalse(CrudDelegate.executeBizRequest(request, "invLoadToVessel").hasError());
    // Loading the primary also loaded its payload.
    assertEquals(UfvTransitStateEnum.S60_LOADED, units[1].getUnitActiveUfv().getUfvTransitState());
    new PersistenceTemplate(uc).invokeRunnable(() -> { // the SNX export lists the payload's load as a move, not among its other events
      AbstractSnxXmlExporter exp = (AbstractSnxXmlExporter) Roastery.getBean("snxUnitExporter");
      exp.setPrimaryKeys(new Serializable[]{units[1].getUnitGkey()});
      // The check is on the serialized text of the payload's first exported element.
      assertFalse(XmlUtil.toString((Element) exp.getElementIterator().next(), false).contains("event id=\"UNIT_PAYLOAD_LOAD\""));
    }).throwIfError();
    // One hour before now (3600000 ms), used as the actual time of departure.
    Date atd = new Date(System.currentTimeMillis() - 3600000L);
    new PersistenceTemplate(uc).invokeRunnable(() -> ((CarrierManager) Roastery.getBean("carrierManager"))
        .transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv[0], atd, false)).throwIfError();
    // This second departure, at the current time, must change nothing: the loop still finds one
    // out-vessel event per unit, and both that event's time and the visit's time out stay at the
    // first time.
    new PersistenceTemplate(uc).invokeRunnable(() -> ((CarrierManager) Roastery.getBean("carrierManager")) // the departure sent again
        .transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv[0], new Date(), false)).throwIfError();
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    // Runs over all four members; only the payload takes the UNIT_PAYLOAD_ events.
    for (Unit unit : units) {
      boolean payload = unit == units[1];
      assertTrue(sm.hasEventTypeBeenRecorded(payload ? EventEnum.UNIT_PAYLOAD_LOAD : EventEnum.UNIT_LOAD, unit));
      assertTrue(sm.hasEventTypeBeenRecorded(payload ? EventEnum.UNIT_PAYLOAD_OUT_VESSEL : EventEnum.UNIT_OUT_VESSEL, unit));
      // For the payload, true must equal not-recorded, so it has no UNIT_LOAD; for every other
      // member, false must equal not-recorded, so each has one.
      assertEquals(payload, !sm.hasEventTypeBeenRecorded(EventEnum.UNIT_LOAD, unit));
      assertEquals(UfvTransitStateEnum.S70_DEPARTED, unit.getUnitActiveUfv().getUfvTransitState());
      assertEquals(atd, unit.getUnitActiveUfv().getUfvTimeOut());
      List<?> out = ((EventManager) Roastery.getBean("eventManager")).getEventHistory(
          EventType.resolveIEventType(payload ? EventEnum.UNIT_PAYLOAD_OUT_VESSEL : EventEnum.UNIT_OUT_VESSEL), unit);
      assertEquals(1, out.size());
      assertEquals(atd, ((Event) out.get(0)).getEventTime());
    }
  }

  @Test
  public void comboDischargedRecordsTheArrivalOfEachRoleOnce() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    final CarrierVisit[] cv = new CarrierVisit[1];
    final Unit[] units = new Unit[3];
    // A unit with the visit as both of its makeUfv visits, left aboard and only shifted later.
    final Unit[] through = new Unit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("RLE68V", "RLE");
      // The visit arrives at the facility before anything is discharged.
      cv[0].arriveToFacility(null);
      through[0] = InventoryTestUtils.makeUfv("RLEU6800032", UfvTransitStateEnum.S20_INBOUND, cv[0], cv[0], "010282").getUfvUnit();
      units[0] = InventoryTestUtils.makeUfv("RLEU6800011", UfvTransitStateEnum.S20_INBOUND, cv[0], null, "010182").getUfvUnit();
      // The container payload and the accessory are attached directly on the unit rather than
      // through the manager; the read-backs below take the one member made by each.
      units[0].attachEquipment(Container.findOrCreateContainer("RLEU6800026", "2200", DataSourceEnum.TESTING), EqUnitRoleEnum.PAYLOAD, true);
      units[0].attachEquipment(Accessory.findOrCreateAccessory("RLEG680001", "GS40", DataSourceEnum.TESTING), EqUnitRoleEnum.ACCESSORY,
          false, true, true, true);
      units[1] = units[0].getPayloadUnits().iterator().next();
      units[2] = units[0].getAccessoryUnits().iterator().next();
    }).throwIfError();
    FieldChanges disch = new FieldChanges();
    // The discharge names the vessel by CVD gkey, the unit by digits, and the yard slot it goes
    // to.
    disch.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cv[0].getCvCvd().getCvdGkey());
    disch.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "RLEU6800011");
    disch.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "D01");
    assertFalse(UnitFacilityVisitTest.crud(uc, "invDischargeFromVessel", disch, null).hasError());
    EventManager em = (EventManager) Roastery.getBean("eventManager");
    // One arrival event per slot of units, in the same order: primary, payload, accessory.
    EventEnum[] arrivals = {EventEnum.UNIT_IN_VESSEL, EventEnum.UNIT_PAYLOAD_IN_VESSEL, EventEnum.UNIT_ACCESSORY_IN_VESSEL};
    for (int i = 0; i < units.length; i++) {
      assertEquals(UfvTransitStateEnum.S40_YARD, units[i].getUnitActiveUfv().getUfvTransitState());
      // Each member is in the yard and has exactly one arrival event of its own kind.
      assertEquals(1, em.getEventHistory(EventType.resolveIEventType(arrivals[i]), units[i]).size());
    }
    FieldChanges shift = new FieldChanges(); // a unit staying aboard, shifted on board, has not come in
    // A load onto the visit the unit is already aboard, with a new stow position, is the shift.
    shift.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cv[0].getCvCvd().getCvdGkey());
    shift.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "RLEU6800032");
    shift.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "010382");
    assertFalse(UnitFacilityVisitTest.crud(uc, "invLoadToVessel", shift, null).hasError());
    assertEquals("010382", through[0].getUnitActiveUfv().getUfvLastKnownPosition().getPosSlot());
    // The shift recorded no UNIT_IN_VESSEL for it.
    assertTrue(em.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_IN_VESSEL), through[0]).isEmpty());
  }
}
