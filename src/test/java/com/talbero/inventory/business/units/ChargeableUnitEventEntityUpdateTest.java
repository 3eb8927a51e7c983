/*
 * Checks that, once BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE holds the EXTRACT document at the
 * user's scope, a committed change to an entity updates the QUEUED ChargeableUnitEvent rows tied
 * to it. Each test saves the prior setting, seeds the entities and an event in one
 * UnitLifecycleTest.run transaction, then changes the entity through a separate request. The
 * finally block restores the setting whether the test passes or fails. The line-operator test also
 * registers a global Quartz job listener and blocks on a latch until
 * InventoryUpdateLineOpChargeableUnitEventsJob has run, because that update is done by a scheduled
 * job.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.InventoryUpdateLineOpChargeableUnitEventsJob;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.listeners.JobListenerSupport;

import static org.junit.Assert.*;

/**
 * With BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE set, the entities a committed unit of work changed update their queued
 * chargeable unit events, as the host's entity-update interception has ChargeableUnitEventUpdater do: a unit's category
 * changed through invUpdateRouting, a line operator's id changed through CrudDelegate.
 */
public class ChargeableUnitEventEntityUpdateTest {

  /**
   * Marks bexuCategory under unit fields and bexuLineOperatorId under line operator fields with
   * update="true"; the category test relies on the first entry and the line-id test on the second.
   */
  private static final String EXTRACT = "<billing-update><unit-fields><unit-field id=\"bexuCategory\" update=\"true\"/></unit-fields>"
      + "<lineoperator-fields><lineoperator-field id=\"bexuLineOperatorId\" update=\"true\"/></lineoperator-fields></billing-update>";

  /** Sets the setting at the user's scope; answers the value in force before. */
  private static String setExtractOnEntityUpdate(UserContext inUc, String inValue) {
    // The prior value is read before writing so the caller can put it back afterwards.
    String prior = InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.getSetting(inUc);
    // The setting is persisted at the depth of the user's own scope coordinate, using that depth's
    // scope level coordinate, so it applies where this user context reads it.
    int depth = inUc.getScopeCoordinate().getDepth();
    ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(inUc, InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE,
        inValue, depth, inUc.getScopeCoordinate().getScopeLevelCoord(depth));
    return prior;
  }

  /**
   * Builds an event tied to the unit facility visit by gkey, with status "QUEUED", the unit's
   * current category key and the given line id, and saves it in the current session; it must be
   * called inside a transaction callback.
   */
  private static ChargeableUnitEvent queuedEvent(UnitFacilityVisit inUfv, String inLineId) {
    ChargeableUnitEvent cue = new ChargeableUnitEvent();
    cue.setBexuUfvGkey(inUfv.getUfvGkey());
    cue.setBexuStatus("QUEUED");
    cue.setBexuCategory(inUfv.getUfvUnit().getUnitCategory().getKey());
    cue.setBexuLineOperatorId(inLineId);
    HibernateApi.getInstance().save(cue);
    return cue;
  }

  @Test
  public void categoryChangedThroughTheRouteFormReachesTheQueuedEvents() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    UserContext uc = UnitLifecycleTest.user();
    String prior = setExtractOnEntityUpdate(uc, EXTRACT);
    try {
      // The one-element holders carry the unit and the event out of the anonymous callback, since
      // it can only capture final locals.
      final Object[] refs = new Object[2];
      UnitLifecycleTest.run(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          try {
            refs[0] = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
                Container.findOrCreateContainer("CUEU1700019", "2200", DataSourceEnum.TESTING), "E17", "billed");
            ((UnitFacilityVisit) refs[0]).getUfvUnit().updateCategory(UnitCategoryEnum.STORAGE);
            refs[1] = queuedEvent((UnitFacilityVisit) refs[0], null);
          } catch (Exception e) {
            throw new AssertionError(e);
          }
        }
      });
      // The category change goes through the "invUpdateRouting" request after the seeding
      // transaction has committed, which is the entity update the setting reacts to.
      FieldChanges changes = new FieldChanges();
      changes.setFieldChange(UnitField.UFV_CATEGORY, UnitCategoryEnum.EXPORT);
      BizResponse response = ReferenceFieldByKeyTest.request("invUpdateRouting", "UnitFacilityVisit",
          new Serializable[]{((UnitFacilityVisit) refs[0]).getUfvGkey()}, changes);
      // The response's messages become the failure text, so a refused request shows why.
      assertFalse(response.getMessages().toString(), response.hasError());
      // Reads the event held from the seeding transaction and expects its category to be "EXPORT"
      // after the request.
      assertEquals("EXPORT", ((ChargeableUnitEvent) refs[1]).getBexuCategory());
    } finally {
      // Restores the prior value even when an assertion above has failed.
      setExtractOnEntityUpdate(uc, prior);
    }
  }

  @Test
  public void lineIdChangeFiresTheJobThatMovesTheEventsToTheNewId() throws Exception {
    // A count of 1: the listener releases it the first time the line-operator job finishes.
    final CountDownLatch done = new CountDownLatch(1);
    // Carries the job's exception from the scheduler's thread to the test thread.
    final JobExecutionException[] failure = new JobExecutionException[1];
    // A global listener sees every job's executions, so it filters by job class below.
    QuartzHelper.getScheduler().addGlobalJobListener(new JobListenerSupport() {
      public String getName() {
        return "t17-line-id-change";
      }

      public void jobWasExecuted(JobExecutionContext inContext, JobExecutionException inException) {
        // The job class is compared by identity; every other job that runs meanwhile is ignored.
        if (inContext.getJobDetail().getJobClass() == InventoryUpdateLineOpChargeableUnitEventsJob.class) {
          // The exception is stored before countDown, so the test thread sees it once await
          // returns; it is null when the job ended normally.
          failure[0] = inException;
          done.countDown();
        }
      }
    });
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    UserContext uc = UnitLifecycleTest.user();
    String prior = setExtractOnEntityUpdate(uc, EXTRACT);
    try {
      final Object[] refs = new Object[2];
      UnitLifecycleTest.run(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          try {
            // The line operator whose id is renamed below; the event is seeded with this same old
            // id.
            refs[0] = LineOperator.findOrCreateLineOperator("T17OLD");
            UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
                Container.findOrCreateContainer("CUEU1700024", "2200", DataSourceEnum.TESTING), "E18", "billed");
            refs[1] = queuedEvent(ufv, "T17OLD");
          } catch (Exception e) {
            throw new AssertionError(e);
          }
        }
      });
      FieldChanges changes = new FieldChanges();
      // The id goes from "T17OLD" to "T17NEW", the old value being passed alongside the new one.
      changes.setFieldChange(ArgoRefField.BZU_ID, "T17OLD", "T17NEW");
      // The rename goes through CrudDelegate on the LineOperator by gkey, outside the seeding
      // transaction.
      BizResponse response = CrudDelegate.requestUpdate(uc, "LineOperator", ((LineOperator) refs[0]).getBzuGkey(), changes);
      assertFalse(response.getMessages().toString(), response.hasError());
      // Waits up to 20 seconds; a false result means the job never finished, and the message says
      // so.
      assertTrue("the job did not end", done.await(20, TimeUnit.SECONDS));
      assertNull(failure[0]);
      // Checked only after the job has ended, since the job is what moves the event to the new id.
      assertEquals("T17NEW", ((ChargeableUnitEvent) refs[1]).getBexuLineOperatorId());
    } finally {
      setExtractOnEntityUpdate(uc, prior);
    }
  }
}
