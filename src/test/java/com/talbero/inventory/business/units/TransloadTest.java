package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import org.junit.Test;

import static org.junit.Assert.*;

/** Transload through the transloadManager bean: the cargo of a laden container goes into an empty one beside it. */
public class TransloadTest {

  @Test
  public void cargoMovesFromTheLadenUnitIntoTheEmptyOne() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final UnitFinder fndr = (UnitFinder) Roastery.getBean("unitFinder");
    final TransloadManager tm = (TransloadManager) Roastery.getBean(TransloadManager.BEAN_ID);
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Container full = Container.findOrCreateContainer("TRLU1000015", "2200", DataSourceEnum.TESTING);
          Container empty = Container.findOrCreateContainer("TRLU1000020", "2200", DataSourceEnum.TESTING);
          UnitFacilityVisit fromUfv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), full, "D01", "full");
          Unit from = fromUfv.getUfvUnit();
          from.updateFreightKind(FreightKindEnum.FCL);
          from.ensureGoods().setGdsBlNbr("BL77");
          from.updateGoodsAndCtrWtKg(20000.0);
          Unit to = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), empty, "D01", "empty").getUfvUnit();
          try {
            tm.transloadUnit(to.getUnitActiveUfv(), full);
            fail("transloaded from an empty");
          } catch (BizViolation e) {
            assertEquals(InventoryPropertyKeys.TRANSLOAD_FROM_NOT_LADEN, e.getMessageKey());
          }

          tm.transloadUnit(fromUfv, empty);
          Unit stuffed = fndr.findActiveUnit(ContextHelper.getThreadComplex(), empty);
          Unit stripped = fndr.findActiveUnit(ContextHelper.getThreadComplex(), full);
          assertEquals(FreightKindEnum.FCL, stuffed.getUnitFreightKind());
          assertEquals("BL77", stuffed.getUnitGoods().getGdsBlNbr());
          assertEquals(FreightKindEnum.MTY, stripped.getUnitFreightKind());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** A transload that fails once it has stripped and stuffed (a container without a tare weight) leaves both units as they were. */
  @Test
  public void failedTransloadLeavesBothUnitsAsTheyWere() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final Unit[] units = new Unit[2];
    final Container empty = Container.findOrCreateContainer("TRLU3900020", "2200", DataSourceEnum.TESTING);
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Container full = Container.findOrCreateContainer("TRLU3900014", "2200", DataSourceEnum.TESTING);
          full.setEqTareWeightKg(null);
          units[0] = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), full, "D39", "full").getUfvUnit();
          units[0].updateFreightKind(FreightKindEnum.FCL);
          units[0].updateGoodsAndCtrWtKg(20000.0);
          units[1] = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), empty, "D39", "empty").getUfvUnit();
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
    MessageCollector mc = new PersistenceTemplate(UnitLifecycleTest.user()).invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          ((TransloadManager) Roastery.getBean(TransloadManager.BEAN_ID)).transloadUnit(units[0].getUnitActiveUfv(), empty);
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
    assertTrue(mc.hasError());
    for (Unit unit : units) {
      assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
      assertEquals(UfvTransitStateEnum.S40_YARD, unit.getUnitActiveUfv().getUfvTransitState());
    }
    assertEquals(FreightKindEnum.FCL, units[0].getUnitFreightKind());
  }
}
