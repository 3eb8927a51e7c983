/*
 * Both tests make a yard visit and record unit events in one persistence run. They then run
 * inventoryUnitEventExtractJob through QuartzJobs.runNow with the same user context, assert that
 * it ended without an exception, and look up the ChargeableUnitEvent rows whose BEXU_SOURCE_GKEY
 * is each event's gkey. The first test checks the row's visit gkey, and that the event's batch id
 * went from BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE to a positive value shared with the row. The
 * second also runs unitEventExtractor.extractUnitEvents on the visit after the job and expects it
 * to return 0.
 */
package com.talbero.inventory.business;

import com.talbero.inventory.QuartzJobs;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The billing extract job of the wiring's schedule, run now on the scheduler as the start schedules it: a unit event
 * of a billable type not yet extracted becomes a chargeable unit event of the unit's visit, and the event gets the run's batch id.
 */
public class InventoryUnitEventExtractJobTest {

  @Test
  public void unitEventBecomesAChargeableUnitEvent() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // Index 0 holds the visit and index 1 the recorded event, handed out of the lambda.
    final Object[] made = new Object[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("XTRU1000019", UfvTransitStateEnum.S40_YARD);
      made[0] = ufv;
      // The event type is the billable one for UNIT_RECEIVE's id, found or created here.
      made[1] = ufv.getUfvUnit().recordUnitEvent(EventType.findOrCreateBillableEventType(EventEnum.UNIT_RECEIVE.getId(), null, LogicalEntityEnum.UNIT, null), null, "test");
    }).throwIfError();
    Event event = (Event) made[1];
    // Before the job runs, the event carries BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE, the value the
    // job is expected to replace.
    assertEquals(Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE, event.getEvntBillingExtractBatchId());

    // runNow waits up to 20 seconds for the job to end; null means it ended with no
    // JobExecutionException.
    assertNull(QuartzJobs.runNow("inventoryUnitEventExtractJob", uc));
    final List[] cues = new List[1];
    // The rows are found by source gkey, so only charges made from this event count.
    new PersistenceTemplate(uc).invokeRunnable(() -> cues[0] = HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_SOURCE_GKEY, event.getEvntGkey()))))
        .throwIfError();
    assertEquals(1, cues[0].size());
    ChargeableUnitEvent cue = (ChargeableUnitEvent) cues[0].get(0);
    // The charge must point at the visit of the unit that recorded the event.
    assertEquals(((UnitFacilityVisit) made[0]).getUfvGkey(), cue.getBexuUfvGkey());
    assertTrue(event.getEvntBillingExtractBatchId() > 0);
    // The event and its charge must carry the same batch id from this run.
    assertEquals(event.getEvntBillingExtractBatchId(), cue.getBexuBatchId());
  }

  /**
   * Only an event of a billable type waits for the extract and becomes a charge, once over the job and the unit's extract run after
   * it (as invExtractEvents runs it); the unit's UNIT_CREATE and UNIT_SNX_UPDATE (not billable) become none and keep no batch id.
   */
  @Test
  public void onlyBillableUnitEventsBecomeChargesOnce() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Event[] events = new Event[3];
    final Serializable[] ufvGkey = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("XTRU1000024", UfvTransitStateEnum.S40_YARD);
      ufvGkey[0] = ufv.getUfvGkey();
      // A custom billable type is created for the one event that should become a charge.
      events[0] = (Event) ufv.getUfvUnit().recordUnitEvent(EventType.findOrCreateBillableEventType("XTR100_WASH", "wash", LogicalEntityEnum.UNIT, null), null, "washed");
      // UNIT_SNX_UPDATE is resolved as an ordinary event type, not a billable one.
      events[1] = (Event) ufv.getUfvUnit().recordUnitEvent(EventType.resolveIEventType(EventEnum.UNIT_SNX_UPDATE), null, "snx");
      // The UNIT_CREATE event comes from making the visit; it is fetched as the unit's most recent
      // event of that type.
      events[2] = ((EventManager) Roastery.getBean("eventManager")).getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_CREATE), ufv.getUfvUnit());
    }).throwIfError();

    assertNull(QuartzJobs.runNow("inventoryUnitEventExtractJob", uc));
    // Run after the job, the unit extract must find nothing left and return 0. This is what makes
    // the charge count once.
    new PersistenceTemplate(uc).invokeRunnable(() -> assertEquals(0, ((UnitEventExtractor) Roastery.getBean("unitEventExtractor")).extractUnitEvents(ufvGkey)))
        .throwIfError();
    for (int i = 0; i < events.length; i++) {
      final Event event = events[i];
      final List[] cues = new List[1];
      new PersistenceTemplate(uc).invokeRunnable(() -> cues[0] = HibernateApi.getInstance().findEntitiesByDomainQuery(
          QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_SOURCE_GKEY, event.getEvntGkey()))))
          .throwIfError();
      // Index 0, the billable event, must have exactly one row; the other two must have none.
      assertEquals(i == 0 ? 1 : 0, cues[0].size());
      // The conditional only calls get(0) when i is 0, so the empty lists of the non-billable
      // events are never indexed. Those events must have a null batch id.
      assertEquals(i == 0 ? ((ChargeableUnitEvent) cues[0].get(0)).getBexuBatchId() : null, event.getEvntBillingExtractBatchId());
    }
  }
}
