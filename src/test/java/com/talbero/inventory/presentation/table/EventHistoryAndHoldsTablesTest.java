/*
 * Checks that three inspector tables build their rows from a selected unit visit: event history,
 * holds, and the event types a hold stops. One persistence block sets up a hold flag, a service
 * rule tying it to the deliver event, and two yard visits, one with recorded events and the hold,
 * one bare. Only the visit keys leave that block. Each table manager is then given a key as its
 * source inside a stand-alone request context, and the rows it builds are checked.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.presentation.AffectedEventTypesSharedUiTableManager;
import com.talbero.inventory.presentation.EventHistorySharedUiTableManager;
import com.talbero.inventory.presentation.HoldsAndPermissionSharedUiTableManager;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The inspector's event-history and holds tables of a selected visit list its unit's events and impediments, and the
 * affected-event-types table of a hold lists the events its service rules stop; a unit with none shows no rows.
 */
public class EventHistoryAndHoldsTablesTest {

  private static final String HOLD = "T16_EVH_HOLD";

  @Test
  public void tablesShowTheRowsOfTheSelectedUnit() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // An array, because a lambda may only capture effectively final locals, so the visit keys are
    // written into its elements to get them out of the setup block.
    Serializable[] ufvGkeys = new Serializable[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // The findOrCreate helpers let the test run again over data left by an earlier run without
      // duplicating the flag, event type or rule.
      FlagType hold = ServiceTestUtils.findOrCreateFlagType(HOLD, "evh hold", true, LogicalEntityEnum.UNIT);
      EventType deliver = ServiceTestUtils.findOrCreateEventType(EventEnum.UNIT_DELIVER.getKey(), "deliver", LogicalEntityEnum.UNIT, null);
      // This simple-hold rule pairs the deliver event with the hold, and the affected-event-types
      // check below expects exactly that one event.
      ServiceTestUtils.findOrCreateServiceRule("T16_EVH_NO_DELIVERY", ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, deliver, hold);
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("EVHU1600012", UfvTransitStateEnum.S40_YARD);
      // Receive is recorded before the yard move, so the history order can be checked through the
      // two notes.
      ufv.getUfvUnit().recordUnitEvent(EventEnum.UNIT_RECEIVE, null, "in");
      ufv.getUfvUnit().recordUnitEvent(EventEnum.UNIT_YARD_MOVE, null, "moved");
      ((ServicesManager) Roastery.getBean("servicesManager")).applyHold(HOLD, ufv.getUfvUnit(), null, "R16", "held");
      ufvGkeys[0] = ufv.getUfvGkey();
      // The second visit gets no recorded events and no hold, giving the empty case for both
      // tables.
      ufvGkeys[1] = InventoryTestUtils.makeUfv("EVHU1600028", UfvTransitStateEnum.S40_YARD).getUfvGkey();
    }).throwIfError();

    // The table managers build their models against a presentation request context, so one is set
    // for the user before any rows are read.
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    StandAloneTestPresentationRequestContext context = new StandAloneTestPresentationRequestContext(uc);
    contexts.setContext(context);
    try {
      List<Object> notes = new ArrayList<Object>();
      for (ValueObject event : rows(new EventHistorySharedUiTableManager(), ufvGkeys[0])) {
        notes.add(event.getFieldValue(ServicesField.EVNT_NOTE));
      }
      // The yard move was recorded last but must come first, which checks the newest-first order;
      // the first check makes a missing "moved" (index -1) fail too.
      assertTrue(notes.toString(), notes.indexOf("moved") >= 0 && notes.indexOf("moved") < notes.indexOf("in"));
      List<ValueObject> holds = rows(new HoldsAndPermissionSharedUiTableManager(), ufvGkeys[0]);
      assertEquals(1, holds.size());
      assertEquals(HOLD, holds.get(0).getFieldValue(ArgoBizMetafield.FLAG_TYPE_ID));

      // The affected-event-types manager gets no source; the hold row from the holds table is
      // placed on the context under the parent-form key instead.
      context.setAttribute("parentFormValueObject", holds.get(0));
      List<ValueObject> stopped = new AffectedEventTypesSharedUiTableManager().createCustomModel(null);
      assertEquals(1, stopped.size());
      assertEquals(EventEnum.UNIT_DELIVER.getKey(), stopped.get(0).getFieldValue(ArgoBizMetafield.EVENT_TYPE_ID));

      assertEquals(1, rows(new EventHistorySharedUiTableManager(), ufvGkeys[1]).size()); // its own UNIT_CREATE
      // No hold was applied to the second visit, so its holds table has no rows.
      assertTrue(rows(new HoldsAndPermissionSharedUiTableManager(), ufvGkeys[1]).isEmpty());
    } finally {
      // In finally so the context is cleared even when an assertion fails.
      contexts.clearContext();
    }
  }

  /**
   * The holds manager is passed here too, which compiles only because it is a subtype of the event
   * history manager; the source is a one-element list of visit keys.
   */
  private static List<ValueObject> rows(EventHistorySharedUiTableManager inManager, Serializable inUfvGkey) throws Exception {
    inManager.setAttribute("source", Arrays.asList(inUfvGkey));
    return inManager.createCustomModel(null);
  }
}
