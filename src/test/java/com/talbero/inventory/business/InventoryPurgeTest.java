/*
 * The first test creates three yard-born units and departs two of them at set ages. It writes a
 * departed retention setting of 10 days at the context's own scope depth and runs the purge bean
 * with no job context. A finally block writes the setting back whether or not the purge throws,
 * and then the test checks which units and visits remain. The second test saves an archived
 * delivery order and an archived unit that names it, runs the same purge, and checks that the
 * order is still there.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.ArchiveImportDeliveryOrder;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The host's purge job (argoDatabasePurgeBean) runs the module's inventoryPurgeManager: a unit departed longer ago than
 * the departed retention goes with its visits; one departed within the retention and an active one stay.
 */
public class InventoryPurgeTest {

  @Test
  public void purgeRemovesUnitsDepartedPastRetentionWithTheirVisits() throws Exception {
    UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    ConfigProvider configs = (ConfigProvider) Roastery.getBean("configProvider");
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // The setting is written and cleared at this depth and at this context's coordinate for it.
    int depth = uc.getScopeCoordinate().getDepth();
    String[] ids = {"PRGU1900010", "PRGU1900025", "PRGU1900031"};
    // 40 days is past the 10-day retention and 5 days is within it; -1 marks a unit that is never
    // departed and stays active.
    long[] daysAgo = {40, 5, -1};
    Serializable[] units = new Serializable[3];
    Serializable[] visits = new Serializable[3];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ids.length; i++) {
        UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
            Container.findOrCreateContainer(ids[i], "2200", DataSourceEnum.TESTING), "P1" + i, "purge");
        if (daysAgo[i] >= 0) {
          // For 40 days the offset is 40 × 24 × 3600 × 1000 = 3,456,000,000 ms, which is past the
          // int range. The 24L literals keep the arithmetic in long.
          ufv.makeDeparted(new Date(System.currentTimeMillis() - daysAgo[i] * 24L * 3600L * 1000L));
        }
        units[i] = ufv.getUfvUnit().getUnitGkey();
        visits[i] = ufv.getUfvGkey();
      }
      // The retention is written in the same run as the units, before the purge reads it.
      configs.persistConfigSetting(uc, ArgoConfig.PURGE_DEPARTED_STORAGE_ACTUAL_DAYS_TO_RETAIN, "10", depth,
          uc.getScopeCoordinate().getScopeLevelCoord(depth));
    }).throwIfError();
    try {
      ((ArgoDatabasePurgeBean) Roastery.getBean("argoDatabasePurgeBean")).purgeDatabaseWithoutJobContext(uc, null, null);
    } finally {
      // Writes null for the same key and scope, so the 10-day value is replaced even when the
      // purge fails.
      new PersistenceTemplate(uc).invokeRunnable(() -> configs.persistConfigSetting(uc,
          ArgoConfig.PURGE_DEPARTED_STORAGE_ACTUAL_DAYS_TO_RETAIN, null, depth, uc.getScopeCoordinate().getScopeLevelCoord(depth))).throwIfError();
    }
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // Only index 0, departed 40 days ago, must be gone, together with its visit.
      assertNull(HibernateApi.getInstance().get(Unit.class, units[0]));
      assertNull(HibernateApi.getInstance().get(UnitFacilityVisit.class, visits[0]));
      // Indexes 1 and 2, one departed within retention and one active, keep both their unit and
      // their visit.
      for (int i = 1; i < ids.length; i++) {
        assertNotNull(HibernateApi.getInstance().get(Unit.class, units[i]));
        assertNotNull(HibernateApi.getInstance().get(UnitFacilityVisit.class, visits[i]));
      }
    }).throwIfError();
  }

  /** An archived delivery order past its retention stays as long as an archived unit still names it. */
  @Test
  public void purgeKeepsAnArchivedDeliveryOrderThatAnArchivedUnitNames() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // 400 days ago for the order and 10 days ago for the archived unit.
    Date longAgo = new Date(System.currentTimeMillis() - 400L * 24L * 3600L * 1000L);
    Date lately = new Date(System.currentTimeMillis() - 10L * 24L * 3600L * 1000L);
    Serializable[] order = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ArchiveImportDeliveryOrder ido = new ArchiveImportDeliveryOrder();
      ido.setArIdoId("PRGIDO20");
      ido.setArIdoCreated(longAgo);
      // The order's creation and archive dates are both 400 days back.
      ido.setArIdoArchiveDate(longAgo);
      HibernateApi.getInstance().save(ido);
      ArchiveUnit unit = new ArchiveUnit();
      unit.setArUnitId("PRGU2000016");
      unit.setArUnitCreateTime(lately);
      unit.setArUnitArchiveDate(lately);
      // This reference from the recently archived unit is the only thing expected to keep the
      // order.
      unit.setArUnitArchiveImportDeliveryOrder(ido);
      HibernateApi.getInstance().save(unit);
      order[0] = ido.getArIdoGkey();
    }).throwIfError();
    ((ArgoDatabasePurgeBean) Roastery.getBean("argoDatabasePurgeBean")).purgeDatabaseWithoutJobContext(uc, null, null);
    // The order is looked up in a new run after the purge and must still exist.
    new PersistenceTemplate(uc).invokeRunnable(
        () -> assertNotNull(HibernateApi.getInstance().get(ArchiveImportDeliveryOrder.class, order[0]))).throwIfError();
  }
}
