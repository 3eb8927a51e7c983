/*
 * Drives the undo-load and undo-discharge table-view commands end to end against real persistence.
 * Each test builds carrier visits and units in one PersistenceTemplate transaction, moves them
 * through the invLoadToVessel or invDischargeFromVessel CRUD APIs or through activity and stowplan
 * EDI, and extracts their events into ChargeableUnitEvents (CUEs). It then runs the command
 * through runConfirmed and, in later transactions, checks transit state, position, event history
 * and CUEs. Values cross transactions only as gkeys, entities or one-element arrays filled inside
 * lambdas. The class-level setup must run first, so that the move events are billable and the
 * extract produces CUEs for them.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.ActivityPosterPeaTest;
import com.talbero.inventory.business.units.StowplanPosterPeaTest;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitEventExtractorPea;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitReroutePosterPea;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The desktop's Undo Load and Undo Discharge commands, confirmed, rectify the selected visits back through invUndoLoad /
 * invUndoDisch: the undone events are erased, their queued CUEs deleted and an invoiced CUE kept.
 */
public class UndoLoadDischargeCommandTest {

  /** The moves' events (not UNIT_CREATE) are billable, as the terminal's reference data makes them, so the extract charges them. */
  @BeforeClass
  public static void billableMoveEvents() throws Exception {
    // A transaction of its own, built from the loaded settings like every test's user context,
    // registers each listed event as a billable UNIT event type before any test runs.
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      for (EventEnum event : new EventEnum[]{EventEnum.UNIT_LOAD, EventEnum.UNIT_DISCH, EventEnum.UNIT_IN_VESSEL, EventEnum.UNIT_PAYLOAD_IN_VESSEL,
          EventEnum.UNIT_PAYLOAD_DISCH, EventEnum.UNIT_ACCESSORY_IN_VESSEL, EventEnum.UNIT_ACCESSORY_DISCH, EventEnum.UNIT_MOUNT,
          EventEnum.UNIT_CARRIAGE_MOUNT, EventEnum.UNIT_CARRIAGE_DISMOUNT, EventEnum.UNIT_REROUTE, EventEnum.UNIT_PROPERTY_UPDATE}) {
        // The enum's id and description become the event type's id and description; the last
        // argument is passed as null.
        EventType.findOrCreateBillableEventType(event.getId(), event.getDescription(), LogicalEntityEnum.UNIT, null);
      }
    }).throwIfError();
  }

  /**
   * An auto-update rule on UNIT_LOAD (for these units only) sets their BL number and seal when they are loaded; a second
   * load to the same vessel is a shift on board; the undo puts the units back at their yard slots without the time of
   * loading, records UNIT_UNDO_LOAD and, erasing the load, puts both fields back.
   */
  @Test
  public void undoLoadPutsLoadedUnitsBackInTheYard() throws Exception {
    // Each test builds its own user context, and every later transaction, CRUD call and command
    // run goes through it.
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // Array holders let the setup lambda hand the two visit gkeys and the vessel's cvd gkey to the
    // CRUD calls made outside it.
    Serializable[] ufvGkeys = new Serializable[2];
    Serializable[] cvdGkey = new Serializable[1];
    String[] ids = {"UDLU1600010", "UDLU1600026"};
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // The pattern UDLU16* covers both ids below (UDLU1600010, UDLU1600026) and none of the other
      // tests' ids, so the rule only touches this test's units.
      SavedPredicate filter = new SavedPredicate(SavedPredicate.createPredicateValueHolder(UnitField.UNIT_ID, PredicateVerbEnum.MATCHES,
          "UDLU16*", null, 0, false, null, null, null));
      // The filter is saved before the rule refers to it.
      HibernateApi.getInstance().save(filter);
      AutoUpdateRule rule = ServiceTestUtils.findOrCreateAutoUpdateRule("UDL27_ON_LOAD", EventType.resolveIEventType(EventEnum.UNIT_LOAD), filter, null, null);
      // The rule sets two fields on load; both are checked as null after the undo, which shows the
      // erased load took its auto-updates with it.
      ServiceTestUtils.createOrUpdateAutoUpdateField(rule, InventoryCompoundField.UNIT_GOODS_BL_NBR.getQualifiedId(), "UDL27BL");
      ServiceTestUtils.createOrUpdateAutoUpdateField(rule, InventoryCompoundField.UNIT_SEAL_NBR1.getQualifiedId(), "UDL27S1");
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("UDL16V", "UDL");
      // The visit is stepped phase by phase (INBOUND, ARRIVED, WORKING) before any move is posted
      // against it.
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      cvdGkey[0] = cv.getCvCvd().getCvdGkey();
      for (int i = 0; i < ids.length; i++) {
        // Yard slot "L1600" + i gives L16000 and L16001, the slots assertUndone later expects as
        // Y-YRD1111-L16000 and Y-YRD1111-L16001.
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD, null, null, "L1600" + i);
        ((UnitReroutePosterPea) Roastery.getBean("unitReroutePoster")).updateIntendedObCv(ufv.getUfvUnit(), cv);
        // The intended outbound carrier is set on the unit just before, so the loads below go to
        // the unit's own vessel.
        ufvGkeys[i] = ufv.getUfvGkey();
      }
    }).throwIfError();
    // Each unit is loaded twice with the same FieldChanges, first to 010200 or 010201, then to
    // 030400 or 030401.
    for (int i = 0; i < ids.length; i++) {
      FieldChanges load = new FieldChanges();
      load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cvdGkey[0]);
      load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ids[i]);
      load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "01020" + i);
      // crud returns the BizResponse; a move that fails shows up as an error in it, which these
      // asserts catch.
      assertFalse(crud(uc, "invLoadToVessel", load).hasError());
      // loaded again to another slot of the vessel: a shift on board, which the undo leaves out
      load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "03040" + i);
      assertFalse(crud(uc, "invLoadToVessel", load).hasError());
    }
    // Only the second visit's UNIT_LOAD CUEs are marked INVOICED, so assertUndone can expect the
    // first visit's CUEs deleted and the second's kept.
    extractAndInvoiceSecond(uc, ufvGkeys, EventEnum.UNIT_LOAD, UfvTransitStateEnum.S60_LOADED);
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (Serializable gkey : ufvGkeys) {
        // The seal value proves the auto-update rule fired on the load, and UNIT_SHIFT_ON_CARRIER
        // proves the second load counted as a shift.
        assertEquals("UDL27S1", UnitFacilityVisit.hydrate(gkey).getUfvUnit().getUnitSealNbr1());
        assertTrue(services().hasEventTypeBeenRecorded(EventEnum.UNIT_SHIFT_ON_CARRIER, UnitFacilityVisit.hydrate(gkey).getUfvUnit()));
      }
    }).throwIfError();

    runConfirmed(uc, new UndoLoadedUfvTableViewCommand(), ufvGkeys);

    // Expects S40_YARD at the original yard slot plus index, an ACTIVE visit and no UNIT_LOAD left
    // in either unit's history.
    assertUndone(uc, ufvGkeys, EventEnum.UNIT_LOAD, UfvTransitStateEnum.S40_YARD, "Y-YRD1111-L1600");
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // The rule is purged inside the checking transaction, so none named UDL27_ON_LOAD remains
      // for later units.
      AutoUpdateRule.findAutoUpdateRule("UDL27_ON_LOAD").purge();
      for (Serializable gkey : ufvGkeys) {
        Unit unit = UnitFacilityVisit.hydrate(gkey).getUfvUnit();
        // Null BL number and seal show that erasing the load put back the fields the rule had set.
        assertNull(unit.getFieldValue(InventoryCompoundField.UNIT_GOODS_BL_NBR));
        assertNull(unit.getUnitSealNbr1());
        assertNull(UnitFacilityVisit.hydrate(gkey).getUfvTimeOfLoading());
        assertTrue(services().hasEventTypeBeenRecorded(EventEnum.UNIT_UNDO_LOAD, unit));
      }
    }).throwIfError();
  }

  /** Units loaded onto a vessel other than their own (which makes it their outbound carrier): the undo leaves them due out on their own again. */
  @Test
  public void undoOfALoadOntoAnotherVesselGivesBackTheUnitsOwnCarrier() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    Serializable[] ufvGkeys = new Serializable[2];
    CarrierVisit[] cv = new CarrierVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        // Two working vessels, UDO68V0 and UDO68V1; cv[1] is each unit's own outbound carrier, and
        // cv[0] is the one the units get loaded onto.
        cv[i] = BaseArgoTestCase.createTestVesselVisit("UDO68V" + i, "UDO");
        cv[i].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      }
      for (int i = 0; i < 2; i++) {
        // Ids UDOU6800010 and UDOU6800011 at yard slots O68000 and O68001, both with cv[1] as
        // outbound carrier.
        ufvGkeys[i] = InventoryTestUtils.makeUfv("UDOU680001" + i, UfvTransitStateEnum.S40_YARD, null, cv[1], "O6800" + i).getUfvGkey();
      }
    }).throwIfError();
    for (int i = 0; i < 2; i++) {
      FieldChanges load = new FieldChanges();
      load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cv[0].getCvCvd().getCvdGkey());
      load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "UDOU680001" + i);
      load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "01020" + i);
      assertFalse(crud(uc, "invLoadToVessel", load).hasError());
      // Loading onto cv[0] has made it the visit's outbound carrier, replacing cv[1].
      assertEquals(cv[0], UnitFacilityVisit.hydrate(ufvGkeys[i]).getUfvObCv());
    }

    runConfirmed(uc, new UndoLoadedUfvTableViewCommand(), ufvGkeys);

    for (Serializable gkey : ufvGkeys) {
      assertEquals(UfvTransitStateEnum.S40_YARD, UnitFacilityVisit.hydrate(gkey).getUfvTransitState());
      // After the undo the outbound carrier is cv[1] again, not the vessel the units were loaded
      // onto.
      assertEquals(cv[1], UnitFacilityVisit.hydrate(gkey).getUfvObCv());
    }
  }

  /**
   * Two units arrive inbound on UDD16V and are discharged to the yard; Undo Discharge takes them
   * back aboard at their stow positions, with the first visit's discharge CUEs deleted and the
   * second's invoiced one kept.
   */
  @Test
  public void undoDischargePutsDischargedUnitsBackInbound() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    Serializable[] ufvGkeys = new Serializable[2];
    Serializable[] cvdGkey = new Serializable[1];
    String[] ids = {"UDDU1600011", "UDDU1600027"};
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("UDD16V", "UDD");
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      cvdGkey[0] = cv.getCvCvd().getCvdGkey();
      for (int i = 0; i < ids.length; i++) {
        // Stow "01030" + i is the position the units get back after the undo: assertUndone expects
        // V-UDD16V-010300 and V-UDD16V-010301.
        ufvGkeys[i] = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S20_INBOUND, cv, null, "01030" + i).getUfvGkey();
      }
    }).throwIfError();
    for (int i = 0; i < ids.length; i++) {
      FieldChanges disch = new FieldChanges();
      disch.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cvdGkey[0]);
      disch.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ids[i]);
      // The discharge puts each unit at yard slot D16000 or D16001.
      disch.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "D1600" + i);
      assertFalse(crud(uc, "invDischargeFromVessel", disch).hasError());
    }
    // Checks that both units now stand in the yard with UNIT_DISCH recorded, then invoices the
    // second visit's discharge CUEs.
    extractAndInvoiceSecond(uc, ufvGkeys, EventEnum.UNIT_DISCH, UfvTransitStateEnum.S40_YARD);

    runConfirmed(uc, new UndoDischargeTableViewCommand(), ufvGkeys);

    // Expects S20_INBOUND aboard UDD16V with UNIT_DISCH gone; the first visit's discharge CUEs are
    // deleted and the second's invoiced one is kept.
    assertUndone(uc, ufvGkeys, EventEnum.UNIT_DISCH, UfvTransitStateEnum.S20_INBOUND, "V-UDD16V-01030");
  }

  /**
   * Discharges reported by EDI with their own (past) time are the visit's: the undo erases their UNIT_DISCH and queued
   * charges and the time in they gave; one whose charge is in a DRAFT invoice is refused and stays discharged.
   */
  @Test
  public void undoDischargeOfEdiDischargesReportedAtAPastTime() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    String[] ids = {"UDEU1600012", "UDEU1600028", "UDEU1600033"};
    Serializable[] ufvGkeys = new Serializable[ids.length];
    // Only the vessel visit is created here; the units themselves come from the activity EDI
    // below.
    new PersistenceTemplate(uc).invokeRunnable(() -> BaseArgoTestCase.createTestVesselVisit("UDE16V", "JASON")
        .safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING)).throwIfError();
    // setUp and tearDown bracket the posts, with tearDown in finally so it runs even when a post's
    // assertion fails.
    ActivityPosterPeaTest.setUp();
    try {
      for (int i = 0; i < ids.length; i++) {
        // Each post returns a list of responses; only the first is checked for errors. The slots
        // are E1600 to E1602.
        assertFalse(ActivityPosterPeaTest.post(ActivityPosterPeaTest.activity("A19DISCH", ids[i], "IMPORT", "FCL", "E160" + i, "UDE16V"))
            .get(0).hasError());
      }
    } finally {
      ActivityPosterPeaTest.tearDown();
    }
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ids.length; i++) {
        // The EDI created the units, so their visit gkeys are found through each container's
        // active unit in the thread's complex.
        ufvGkeys[i] = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(),
            Container.findContainer(ids[i])).getUnitActiveUfv().getUfvGkey();
      }
      // The extract returns how many events it turned into CUEs; more than zero shows the
      // discharges were billable.
      assertTrue(new UnitEventExtractorPea().extractUnitEvents(ufvGkeys) > 0);
      // Only the third unit's discharge CUEs are put into a DRAFT invoice (D16), which makes that
      // unit the one whose undo is refused.
      for (ChargeableUnitEvent cue : cues(ufvGkeys[2], EventEnum.UNIT_DISCH)) {
        cue.setBexuStatus("DRAFT");
        cue.setBexuLastDraftInvNbr("D16");
      }
    }).throwIfError();
    BizRequest validate = new BizRequest(uc);
    validate.setParameter(InventoryField.UFV_GKEY.getFieldId(), ufvGkeys[2]);
    validate.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), EventEnum.UNIT_DISCH);
    // The validation API, asked about the third visit's UNIT_DISCH, reports the draft-invoice
    // prompt.
    assertTrue(CrudDelegate.executeBizRequest(validate, "invValidateAndGetExtractEventStatuses")
        .containsMessage(InventoryPropertyKeys.PROMPT_CUE_STATUS_IN_DRAFT_STATUS));

    // The first two visits are undone in one run and the third in a run of its own, so its refusal
    // concerns that row alone.
    runConfirmed(uc, new UndoDischargeTableViewCommand(), new Serializable[]{ufvGkeys[0], ufvGkeys[1]});
    runConfirmed(uc, new UndoDischargeTableViewCommand(), new Serializable[]{ufvGkeys[2]});

    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ids.length; i++) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[i]);
        // For i = 0 and 1 the undo went through: S20_INBOUND, no UNIT_DISCH, no discharge CUEs and
        // no time in. For i = 2 each check flips: S40_YARD, discharge still recorded, CUEs kept
        // and time in set.
        assertEquals(i < 2 ? UfvTransitStateEnum.S20_INBOUND : UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
        assertEquals(i == 2, services().hasEventTypeBeenRecorded(EventEnum.UNIT_DISCH, ufv.getUfvUnit()));
        assertEquals(i == 2, !cues(ufvGkeys[i], EventEnum.UNIT_DISCH).isEmpty());
        assertEquals(i == 2, ufv.getUfvTimeIn() != null);
      }
    }).throwIfError();
  }

  /**
   * Two containers on chassis named by a stowplan, discharged by EDI reported at a past time and undone: each unit keeps the
   * events the stowplan gave it (the container's mount, reroute and property update, the chassis's mount), which apply after
   * that time, with their charges, and loses its arrival and discharge with their queued charges; discharged again, it has each once.
   */
  @Test
  public void undoOfABackDatedEdiDischargeKeepsWhatTheStowplanRecorded() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    String[] ids = {"UBDU7600014", "UBDU7600020"};
    CarrierVisit[] cv = new CarrierVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("UBD76V", "JASON");
      // The vessel gets an itinerary with OAK, and below the facility gets the OAK routing point,
      // but only when it has none yet; one already set is left alone.
      cv[0].getCvCvd().setCvdItinerary(CarrierItinerary.findOrCreateCarrierItinerary("UBD76V", new String[]{"OAK"}));
      cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      if (ContextHelper.getThreadFacility().getFcyRoutingPoint() == null) {
        ContextHelper.getThreadFacility().setFcyRoutingPoint(RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK"));
      }
    }).throwIfError();
    for (int i = 0; i < ids.length; i++) {
      // Each container is stowplanned on its own chassis (UBDC760000, UBDC760001) at stow
      // positions 076000 and 076001.
      StowplanPosterPeaTest.postStowOnChassis(uc, cv[0], ids[i], "07600" + i, "UBDC76000" + i);
    }
    // Slots 0 and 1 hold the containers, and slots 2 and 3 hold their chassis, stored at index i +
    // 2.
    Unit[] units = new Unit[4];
    List[] stowplanned = new List[units.length];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ids.length; i++) {
        units[i] = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ids[i]));
        units[i + 2] = units[i].getUnitCarriageUnit();
      }
      for (int i = 0; i < units.length; i++) {
        // Each unit's history is snapshotted after the stowplan and before any discharge; these
        // are the events the undo must leave.
        stowplanned[i] = services().getEventHistory(units[i]);
      }
    }).throwIfError();
    Serializable[] ufvGkeys = new Serializable[units.length];
    // Runs outside any transaction, because dischargeByEdi opens and closes the activity poster
    // itself.
    dischargeByEdi(ids);
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < units.length; i++) {
        // Active visits are read for all four units, the chassis included, so the extract also
        // covers the chassis' events.
        ufvGkeys[i] = units[i].getUnitActiveUfv().getUfvGkey();
      }
      assertTrue(new UnitEventExtractorPea().extractUnitEvents(ufvGkeys) > 0);
    }).throwIfError();

    // Only the containers' rows are passed to the command, yet the checks below expect all four
    // visits back inbound, so each chassis follows its container.
    runConfirmed(uc, new UndoDischargeTableViewCommand(), new Serializable[]{ufvGkeys[0], ufvGkeys[1]});

    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < units.length; i++) {
        assertEquals(UfvTransitStateEnum.S20_INBOUND, UnitFacilityVisit.hydrate(ufvGkeys[i]).getUfvTransitState());
        // After the undo each history must equal its pre-discharge snapshot exactly, with nothing
        // added or left over.
        assertEquals(stowplanned[i], services().getEventHistory(units[i]));
        for (Object event : stowplanned[i]) { // each billable one with its charge
          // A CUE whose source gkey is the event's gkey exists exactly when the event type is
          // billable, so undoing did not remove the kept events' charges.
          assertEquals(((Event) event).isEventTypeBillable(), !HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ChargeableUnitEvent")
              .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_SOURCE_GKEY, ((Event) event).getEvntGkey()))).isEmpty());
        }
        // No UNIT_IN_VESSEL or UNIT_DISCH CUE is left on any of the four visits.
        assertTrue(cues(ufvGkeys[i], EventEnum.UNIT_IN_VESSEL).isEmpty() && cues(ufvGkeys[i], EventEnum.UNIT_DISCH).isEmpty());
      }
    }).throwIfError();
    // The same EDI discharge is posted again on the undone units.
    dischargeByEdi(ids);
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (Unit unit : units) {
        for (EventEnum event : new EventEnum[]{EventEnum.UNIT_IN_VESSEL, EventEnum.UNIT_DISCH}) {
          // Exactly one UNIT_IN_VESSEL and one UNIT_DISCH per unit, so nothing from the undone
          // discharge sits beside the new one.
          assertEquals(1, ((EventManager) Roastery.getBean("eventManager")).getEventHistory(EventType.resolveIEventType(event), unit).size());
        }
      }
    }).throwIfError();
  }

  /** The containers discharged from vessel UBD76V by activity EDI, at the activity's (past) time. */
  private static void dischargeByEdi(String[] inIds) throws Exception {
    // Slots B7600 and up, and the vessel is fixed to UBD76V, so this helper only serves the
    // stowplan test, which creates that visit.
    ActivityPosterPeaTest.setUp();
    try {
      for (int i = 0; i < inIds.length; i++) {
        assertFalse(ActivityPosterPeaTest.post(ActivityPosterPeaTest.activity("A19DISCH", inIds[i], "IMPORT", "FCL", "B760" + i, "UBD76V"))
            .get(0).hasError());
      }
    } finally {
      ActivityPosterPeaTest.tearDown();
    }
  }

  /**
   * A combo (container, payload, chassis, chassis genset) discharged, its container's row undone alone and discharged again:
   * the undo is refused, every unit left as it is, while the payload's charge is in a DRAFT invoice; else it takes every unit
   * back aboard without the arrival and discharge events of its role or their queued charges, so the new discharge gives each
   * unit each of them once.
   */
  @Test
  public void undoDischargeOfAComboContainerTakesItsComboBackAboard() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    Unit[] units = new Unit[4];
    FieldChanges disch = new FieldChanges();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("UDC72V", "UDC");
      // This visit is arrived directly with a null argument rather than stepped through its
      // phases.
      cv.arriveToFacility(null);
      disch.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cv.getCvCvd().getCvdGkey());
      units[0] = InventoryTestUtils.makeUfv("UDCU7200011", UfvTransitStateEnum.S20_INBOUND, cv, null, "010172").getUfvUnit();
      // The combo: a payload container on UDCU7200011, a chassis as its carriage, and below, a
      // genset on the chassis.
      units[0].attachEquipment(Container.findOrCreateContainer("UDCU7200026", "2200", DataSourceEnum.TESTING), EqUnitRoleEnum.PAYLOAD, true);
      units[0].attachEquipment(Chassis.findOrCreateChassis("UDCC720001", "CH40", DataSourceEnum.TESTING), EqUnitRoleEnum.CARRIAGE, true);
      // units[1] is the payload, units[2] the chassis and units[3] the chassis' genset, each
      // reached through the unit it was attached to.
      units[1] = units[0].getPayloadUnits().iterator().next();
      units[2] = units[0].getUnitCarriageUnit();
      units[2].attachEquipment(Accessory.findOrCreateAccessory("UDCG720001", "GS40", DataSourceEnum.TESTING), EqUnitRoleEnum.ACCESSORY_ON_CHS, true);
      units[3] = units[2].getAccessoryOnChsUnits().iterator().next();
    }).throwIfError();
    // Indexed like units: the container and chassis record UNIT_IN_VESSEL and UNIT_DISCH, the
    // payload its PAYLOAD_ pair and the genset its ACCESSORY_ pair.
    EventEnum[][] roleEvents = {{EventEnum.UNIT_IN_VESSEL, EventEnum.UNIT_DISCH}, {EventEnum.UNIT_PAYLOAD_IN_VESSEL, EventEnum.UNIT_PAYLOAD_DISCH},
        {EventEnum.UNIT_IN_VESSEL, EventEnum.UNIT_DISCH}, {EventEnum.UNIT_ACCESSORY_IN_VESSEL, EventEnum.UNIT_ACCESSORY_DISCH}};
    disch.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "UDCU7200011");
    disch.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "D7201");
    // Only the container's id is discharged, into yard slot D7201; the other three units go with
    // it.
    assertFalse(crud(uc, "invDischargeFromVessel", disch).hasError());
    Serializable[] ufvGkeys = new Serializable[units.length];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < units.length; i++) {
        ufvGkeys[i] = units[i].getUnitActiveUfv().getUfvGkey();
      }
      assertTrue(new UnitEventExtractorPea().extractUnitEvents(ufvGkeys) > 0);
      // Shows the genset got its own arrival CUE, which the undo must remove later.
      assertFalse(cues(ufvGkeys[3], EventEnum.UNIT_ACCESSORY_IN_VESSEL).isEmpty());
    }).throwIfError();
    // Order matters: the DRAFT pass must leave everything discharged, and the QUEUED pass that
    // follows is the one that performs the undo.
    for (String status : new String[]{"DRAFT", "QUEUED"}) { // the payload's discharge charge in a DRAFT invoice refuses the undo
      // The payload's discharge CUEs take the pass's status in a transaction of their own, before
      // validation reads them.
      new PersistenceTemplate(uc).invokeRunnable(() -> cues(ufvGkeys[1], EventEnum.UNIT_PAYLOAD_DISCH).forEach(cue -> cue.setBexuStatus(status)))
          .throwIfError();
      BizRequest validate = new BizRequest(uc);
      validate.setParameter(InventoryField.UFV_GKEY.getFieldId(), ufvGkeys[0]);
      validate.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), EventEnum.UNIT_DISCH);
      // Although the container's visit and UNIT_DISCH are validated, the draft prompt appears only
      // in the DRAFT pass, so the payload's charge counts against the container's undo.
      assertEquals("DRAFT".equals(status), CrudDelegate.executeBizRequest(validate, "invValidateAndGetExtractEventStatuses")
          .containsMessage(InventoryPropertyKeys.PROMPT_CUE_STATUS_IN_DRAFT_STATUS));
      runConfirmed(uc, new UndoDischargeTableViewCommand(), new Serializable[]{ufvGkeys[0]});
      // After the refused undo every unit is still at Y-YRD1111-D7201 with each role event once.
      if ("DRAFT".equals(status)) {
        assertRoleEvents(uc, ufvGkeys, roleEvents, "Y-YRD1111-D7201", 1);
      }
    }

    // After the QUEUED pass every unit is back at V-UDC72V-010172 with none of its role events and
    // no CUEs for them.
    assertRoleEvents(uc, ufvGkeys, roleEvents, "V-UDC72V-010172", 0);
    // The same FieldChanges discharges the container again, into D7201.
    assertFalse(crud(uc, "invDischargeFromVessel", disch).hasError());
    // Each role event is back exactly once and the container's storage CUE starts at its new time
    // in.
    assertRoleEvents(uc, ufvGkeys, roleEvents, "Y-YRD1111-D7201", 1);
  }

  /**
   * Two combos (container on a chassis with a genset, one payload) loaded without attach chassis: container and payload go
   * aboard, still bundled, leaving the chassis; Undo Load of the first container's row gives its combo back as it stood (the
   * container at its slot on the chassis), each unit's history without the load's events and their queued charges; the second
   * departs with its payload.
   */
  @Test
  public void loadWithoutChassisTakesThePayloadAndItsUndoGivesTheComboBack() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    Unit[][] units = new Unit[2][4];
    List<?>[] history = new List<?>[4];
    CarrierVisit[] cv = new CarrierVisit[1];
    FieldChanges load = new FieldChanges();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("ULP76V", "ULP");
      cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cv[0].getCvCvd().getCvdGkey());
      for (int i = 0; i < 2; i++) {
        // Container ids ULPU7600010 and ULPU7600011 at yard slots P7600 and P7601, both due out on
        // cv[0].
        units[i][0] = InventoryTestUtils.makeUfv("ULPU760001" + i, UfvTransitStateEnum.S40_YARD, null, cv[0], "P760" + i).getUfvUnit();
        units[i][1] = units[i][0].attachEquipment(Container.findOrCreateContainer("ULPU760002" + i, "2200", DataSourceEnum.TESTING), EqUnitRoleEnum.PAYLOAD, true);
        // attachCarriage returns the chassis unit with the container at slot 3 on it;
        // attachEquipment returns the attached payload or genset unit.
        units[i][2] = units[i][0].attachCarriage(Chassis.findOrCreateChassis("ULPC76000" + i, "CH40", DataSourceEnum.TESTING), "3");
        units[i][3] = units[i][2].attachEquipment(Accessory.findOrCreateAccessory("ULPG76000" + i, "GS40", DataSourceEnum.TESTING), EqUnitRoleEnum.ACCESSORY_ON_CHS, true);
      }
      for (int u = 0; u < 4; u++) {
        // The first combo's four histories are taken before any load, and the undo must restore
        // them.
        history[u] = services().getEventHistory(units[0][u]);
      }
    }).throwIfError();
    for (int i = 0; i < 2; i++) {
      load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, units[i][0].getUnitId());
      load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "01076" + i);
      // Loading by the container's id alone takes the payload aboard with it and detaches the
      // chassis, as the three asserts below check.
      assertFalse(crud(uc, "invLoadToVessel", load).hasError());
      assertEquals(UfvTransitStateEnum.S60_LOADED, units[i][1].getUnitActiveUfv().getUfvTransitState());
      assertEquals(units[i][0], units[i][1].getUnitRelatedUnit());
      assertNull(units[i][0].getUnitCarriageUnit());
    }
    // Only the first combo's container and chassis visits are extracted, and later checked, for
    // CUEs.
    Serializable[] ufvGkeys = {units[0][0].getUnitActiveUfv().getUfvGkey(), units[0][2].getUnitActiveUfv().getUfvGkey()};
    new PersistenceTemplate(uc).invokeRunnable(() -> assertTrue(new UnitEventExtractorPea().extractUnitEvents(ufvGkeys) > 0)).throwIfError();

    // Only the first container's row is undone; the second combo stays loaded.
    runConfirmed(uc, new UndoLoadedUfvTableViewCommand(), new Serializable[]{ufvGkeys[0]});

    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // The vessel is skipped to COMPLETE and its onboard units moved to DEPARTED, so the second
      // combo leaves while the undone one stays.
      cv[0].skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
      ((CarrierManager) Roastery.getBean("carrierManager")).transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv[0], null, false);
      for (int u = 0; u < 4; u++) {
        List<?> events = new ArrayList<Object>(services().getEventHistory(units[0][u]));
        // The undo records UNIT_UNDO_LOAD; once that is filtered out, each history must equal its
        // pre-load snapshot.
        events.removeIf(e -> EventEnum.UNIT_UNDO_LOAD.getKey().equals(((Event) e).getEventTypeId()));
        assertEquals(history[u], events);
        // In the second combo, u = 0 and 1 (container and payload) have departed, while u = 2 and
        // 3 (chassis and genset) remain in the yard.
        assertEquals(u < 2 ? UfvTransitStateEnum.S70_DEPARTED : UfvTransitStateEnum.S40_YARD, units[1][u].getUnitActiveUfv().getUfvTransitState());
      }
      assertEquals(UfvTransitStateEnum.S40_YARD, units[0][1].getUnitActiveUfv().getUfvTransitState());
      assertEquals(units[0][2], units[0][0].getUnitCarriageUnit());
      // The container is again at slot 3 on its chassis, the slot it was attached at.
      assertEquals("3", units[0][0].getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage());
      assertEquals(units[0][3], units[0][0].getAccessoryOnChs());
      // The dismount CUE from the load is deleted from the chassis' visit.
      assertTrue(cues(ufvGkeys[1], EventEnum.UNIT_CARRIAGE_DISMOUNT).isEmpty());
      assertEquals(units[1][0], units[1][1].getUnitRelatedUnit());
    }).throwIfError();
  }

  /**
   * Two containers on one chassis, at its slots 1 and 3, the first with its own genset: the first loaded without the chassis
   * and its load undone stands again at its slot 1 on the chassis with its genset, the second still at 3, with no move recorded.
   */
  @Test
  public void undoLoadPutsAContainerWithItsGensetBackAtItsSlotOnTheChassis() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    Unit[] units = new Unit[4];
    FieldChanges load = new FieldChanges();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("ULG77V", "ULG");
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cv.getCvCvd().getCvdGkey());
      for (int i = 0; i < 2; i++) {
        // Both containers start at the same yard slot G7701, which the checks below expect for all
        // four units.
        units[i] = InventoryTestUtils.makeUfv("ULGU770001" + i, UfvTransitStateEnum.S40_YARD, null, cv, "G7701").getUfvUnit();
        // The same chassis is attached twice, so units[2] ends up holding that one chassis, with
        // container 0 at slot 1 and container 1 at slot 3.
        units[2] = units[i].attachCarriage(Chassis.findOrCreateChassis("ULGC770001", "CH40", DataSourceEnum.TESTING), i == 0 ? "1" : "3");
      }
      // The genset goes on container 0, not on the chassis; getAccessoryOnCtr checks it later.
      units[3] = units[0].attachAccessory(Accessory.findOrCreateAccessory("ULGG770001", "GS40", DataSourceEnum.TESTING));
    }).throwIfError();
    load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, units[0].getUnitId());
    load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "010770");
    assertFalse(crud(uc, "invLoadToVessel", load).hasError());
    // Only container 0 is loaded, and the load takes it off the chassis.
    assertNull(units[0].getUnitCarriageUnit());

    runConfirmed(uc, new UndoLoadedUfvTableViewCommand(), new Serializable[]{units[0].getUnitActiveUfv().getUfvGkey()});

    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // Indexed like units: containers at slots 1 and 3, while the chassis and genset have no slot
      // on a carriage.
      String[] slots = {"1", "3", null, null};
      for (int u = 0; u < 4; u++) {
        LocPosition pos = units[u].getUnitActiveUfv().getUfvLastKnownPosition();
        // The unit id is the failure message, naming which of the four units is out of place.
        assertEquals(units[u].getUnitId(), "Y-YRD1111-G7701", pos.toString());
        assertEquals(units[u].getUnitId(), slots[u], pos.getPosSlotOnCarriage());
      }
      assertEquals(units[2], units[0].getUnitCarriageUnit());
      assertEquals(units[3], units[0].getAccessoryOnCtr());
      // No move event is left on container 0's visit.
      assertNull(MoveEvent.getLastMoveEvent(units[0].getUnitActiveUfv()));
    }).throwIfError();
  }

  /**
   * Two units loaded, put back down in the yard off the vessel and loaded again: Undo Load takes back the second load only,
   * with its charge; each unit keeps its history up to the put-down (the first load, the put-down's UNIT_DISCH) with their
   * charges and is back at the put-down's slot.
   */
  @Test
  public void undoOfALoadAfterAPutDownKeepsTheEarlierLoad() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    String[] ids = {"UTWU8000014", "UTWU8000020"};
    Serializable[] ufvGkeys = new Serializable[ids.length];
    List<?>[] history = new List<?>[ids.length];
    FieldChanges load = new FieldChanges();
    FieldChanges disch = new FieldChanges();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("UTW80V", "UTW");
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cv.getCvCvd().getCvdGkey());
      disch.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cv.getCvCvd().getCvdGkey());
      for (int i = 0; i < ids.length; i++) {
        ufvGkeys[i] = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD, null, cv, "W800" + i).getUfvGkey();
      }
    }).throwIfError();
    for (int i = 0; i < ids.length; i++) {
      load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ids[i]);
      load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "01080" + i);
      disch.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ids[i]);
      disch.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "D800" + i);
      // Per unit: load, put down into D8000 or D8001, snapshot history, then load again, so the
      // snapshot holds the first load and the put-down but not the second load.
      assertFalse(crud(uc, "invLoadToVessel", load).hasError());
      assertFalse(crud(uc, "invDischargeFromVessel", disch).hasError());
      history[i] = services().getEventHistory(UnitFacilityVisit.hydrate(ufvGkeys[i]).getUfvUnit());
      assertFalse(crud(uc, "invLoadToVessel", load).hasError());
    }
    // The extract runs after both loads and the put-down, so each visit has two UNIT_LOAD CUEs and
    // one UNIT_DISCH CUE before the undo.
    new PersistenceTemplate(uc).invokeRunnable(() -> assertTrue(new UnitEventExtractorPea().extractUnitEvents(ufvGkeys) > 0)).throwIfError();

    runConfirmed(uc, new UndoLoadedUfvTableViewCommand(), ufvGkeys);

    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ids.length; i++) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[i]);
        // Back at the put-down's slot, for example Y-YRD1111-D8000 for the first unit.
        assertEquals("Y-YRD1111-D800" + i, ufv.getUfvLastKnownPosition().toString());
        List<?> events = new ArrayList<Object>(services().getEventHistory(ufv.getUfvUnit()));
        events.removeIf(e -> EventEnum.UNIT_UNDO_LOAD.getKey().equals(((Event) e).getEventTypeId()));
        assertEquals(history[i], events);
        // Of the two load CUEs only the first load's remains, and the put-down's single discharge
        // CUE is kept.
        assertEquals(1, cues(ufvGkeys[i], EventEnum.UNIT_LOAD).size());
        assertEquals(1, cues(ufvGkeys[i], EventEnum.UNIT_DISCH).size());
      }
    }).throwIfError();
  }

  /**
   * Each visit is at the position with each of its events that many times; with none, no charge of them is left. The
   * container's storage charge starts at its time in, and none is left before its arrival.
   */
  private static void assertRoleEvents(UserContext inUc, Serializable[] inUfvGkeys, EventEnum[][] inEvents, String inAt, int inTimes)
      throws Exception {
    new PersistenceTemplate(inUc).invokeRunnable(() -> {
      for (int i = 0; i < inUfvGkeys.length; i++) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkeys[i]);
        assertEquals(inAt, ufv.getUfvLastKnownPosition().toString());
        ChargeableUnitEvent storage = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ufv.getUfvFacility(), ufv, ChargeableUnitEventTypeEnum.STORAGE);
        // Only index 0, the container, has a storage CUE to check, and only while its events
        // stand. For inTimes 1 its start time equals the time in; for other indices or inTimes 0
        // no storage CUE is expected.
        assertEquals(i > 0 || inTimes == 0 ? null : ufv.getUfvTimeIn(), storage == null ? null : storage.getBexuEventStartTime());
        for (EventEnum event : inEvents[i]) {
          // The event count is looked up per event type, once per event of the visit's role in
          // inEvents.
          assertEquals(inTimes, ((EventManager) Roastery.getBean("eventManager")).getEventHistory(EventType.resolveIEventType(event), ufv.getUfvUnit()).size());
          // With inTimes 0 every listed event's CUEs must be gone; with inTimes above 0 the line
          // checks nothing.
          assertTrue(inTimes > 0 || cues(inUfvGkeys[i], event).isEmpty());
        }
      }
    }).throwIfError();
  }

  /**
   * Wraps the changes in a single CrudOperation on the Unit entity and runs the named API; callers
   * check hasError on the response.
   */
  private static BizResponse crud(UserContext inUc, String inApi, FieldChanges inChanges) {
    BizRequest request = new BizRequest(inUc);
    request.addCrudOperation(new CrudOperation(null, 1, "Unit", inChanges, null));
    return CrudDelegate.executeBizRequest(request, inApi);
  }

  /**
   * The visits are in the state the move put them in, with the event it recorded; their events become CUEs, the second
   * visit's invoiced.
   */
  private static void extractAndInvoiceSecond(UserContext inUc, Serializable[] inUfvGkeys, EventEnum inEvent, UfvTransitStateEnum inMovedTo)
      throws Exception {
    // Runs in one transaction, so the INVOICED status set below is committed before the undo reads
    // it.
    new PersistenceTemplate(inUc).invokeRunnable(() -> {
      for (Serializable gkey : inUfvGkeys) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(gkey);
        assertEquals(inMovedTo, ufv.getUfvTransitState());
        assertTrue(services().hasEventTypeBeenRecorded(inEvent, ufv.getUfvUnit()));
      }
      assertTrue(new UnitEventExtractorPea().extractUnitEvents(inUfvGkeys) > 0);
      // Only the second visit's CUEs for the move's event are invoiced; the first visit's stay as
      // extracted.
      List<ChargeableUnitEvent> cues = cues(inUfvGkeys[1], inEvent);
      assertFalse(cues.isEmpty());
      for (ChargeableUnitEvent cue : cues) {
        cue.setBexuStatus("INVOICED");
      }
    }).throwIfError();
  }

  /**
   * Looks up the bean on each call rather than caching it.
   */
  private static ServicesManager services() {
    return (ServicesManager) Roastery.getBean("servicesManager");
  }

  /**
   * A fresh request context for this user wraps the command run and is cleared in finally, so it
   * does not linger on the thread if execute throws.
   */
  private static void runConfirmed(UserContext inUc, AbstractBaseCommand inCommand, Serializable[] inUfvGkeys) {
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(inUc));
    try {
      // The command's source is the list of visit gkeys, which stand for the rows selected in the
      // table view.
      inCommand.setSource(Arrays.asList(inUfvGkeys));
      inCommand.execute(null);
    } finally {
      contexts.clearContext();
    }
  }

  /** Each visit is back in the state and at the position (the prefix, then its index) it had before the move. */
  private static void assertUndone(UserContext inUc, Serializable[] inUfvGkeys, EventEnum inEvent, UfvTransitStateEnum inBackTo,
                                   String inBackAt) throws Exception {
    new PersistenceTemplate(inUc).invokeRunnable(() -> {
      for (int i = 0; i < inUfvGkeys.length; i++) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkeys[i]);
        assertEquals(inBackTo, ufv.getUfvTransitState());
        // The index is appended to the prefix: "V-UDD16V-01030" with i = 1 must read
        // V-UDD16V-010301.
        assertEquals(inBackAt + i, ufv.getUfvLastKnownPosition().toString());
        assertEquals(UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());
        assertFalse(services().hasEventTypeBeenRecorded(inEvent, ufv.getUfvUnit()));
      }
      // The first visit's CUEs for the event were deleted, while the second's, invoiced by
      // extractAndInvoiceSecond, remain.
      assertTrue(cues(inUfvGkeys[0], inEvent).isEmpty());
      assertFalse(cues(inUfvGkeys[1], inEvent).isEmpty());
    }).throwIfError();
  }

  /**
   * Every CUE of the visit whose event type key is the enum's key, with no filter on status.
   */
  private static List<ChargeableUnitEvent> cues(Serializable inUfvGkey, EventEnum inEvent) {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ChargeableUnitEvent")
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey))
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, inEvent.getKey())));
  }
}
