/*
 * Checks, one persistence transaction per test, how a customs hold on a yard unit blocks the
 * unitManager's delivery check and how a permission of the same id lifts it. It also checks which
 * message key that check raises for an unknown id and for a departed unit. Flag type, event type,
 * rule, container and unit all come from find-or-create helpers, so reruns reuse the same
 * reference data. Work goes through UnitLifecycleTest.run, which fails the test if the
 * transaction's collector holds an error. A BizViolation thrown inside is rethrown as an
 * AssertionError.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

/** Holds and permissions on a unit through the servicesManager bean, and the delivery check of the unitManager bean. */
public class UnitHoldsTest {

  /**
   * Flag id used both as the hold and as the permission that releases it. The applied, impediment
   * and granted getters are expected to report this same string.
   */
  private static final String HOLD = "T1_CUSTOMS_HOLD";

  @Test
  public void holdImpedesDeliveryUntilReleased() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          FlagType hold = ServiceTestUtils.findOrCreateFlagType(HOLD, "customs", true, LogicalEntityEnum.UNIT);
          EventType deliver = ServiceTestUtils.findOrCreateEventType(EventEnum.UNIT_DELIVER.getKey(), "deliver", LogicalEntityEnum.UNIT, null);
          // SIMPLE_HOLD rule linking the deliver event to the hold flag. It is handed directly to
          // calculateImpediments below as a one-element list.
          ServiceRule rule = ServiceTestUtils.findOrCreateServiceRule("T1_NO_DELIVERY", ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, deliver, hold);
          Container ctr = Container.findOrCreateContainer("HLDU1000011", "2200", DataSourceEnum.TESTING);
          Unit unit = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "B05", "hold").getUfvUnit();
          // Before any hold, delivery must pass. A BizViolation here reaches the outer catch and
          // fails the test.
          mngr.validateDeliveryAllowed(ctr.getEqIdFull());

          sm.applyHold(HOLD, unit, null, "REF1", "customs");
          assertEquals(HOLD, unit.getUnitAppliedHoldOrPermName());
          assertFalse(sm.isEventAllowed(deliver, unit));
          // Impediments are computed from the single rule and stored with the current time. Only
          // after this update are the road and active impediment fields expected to name the hold,
          // while the vessel impediment stays null.
          unit.updateImpediments(unit.calculateImpediments(false, Collections.singletonList(rule)), new Date());
          assertEquals(HOLD, unit.getUnitImpedimentRoad());
          assertNull(unit.getUnitImpedimentVessel());
          assertEquals(HOLD, unit.getUnitActiveImpediments());
          try {
            mngr.validateDeliveryAllowed(ctr.getEqIdFull());
            fail("delivered on hold");
          } catch (BizViolation expected) {
            // Exactly one violation is expected, with no chained next violation.
            assertNull(expected.getNextViolation());
          }

          // The permission clears the applied hold name and records the flag among the granted
          // holds and permissions, so delivery passes again.
          sm.applyPermission(HOLD, unit, null, "REF1", "released");
          assertNull(unit.getUnitAppliedHoldOrPermName());
          assertEquals(HOLD, unit.getUnitGrantedHoldsPermissions());
          mngr.validateDeliveryAllowed(ctr.getEqIdFull());
          // A fresh calculation with true as its first argument finds no road impediment once the
          // permission is granted.
          assertNull(unit.calculateImpediments(true, Collections.singletonList(rule)).getImpedimentRoad());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  @Test
  public void deliveryCheckNamesWhyAUnitCannotGo() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // An id with no unit at all is refused with DLVR_NO_MATCH, checked before any container
          // exists for this test.
          assertDeliveryRefused(mngr, "NOPE9999999", InventoryPropertyKeys.DLVR_NO_MATCH);
          Container ctr = Container.findOrCreateContainer("DLVU1000014", "2200", DataSourceEnum.TESTING);
          UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "B06", "gone");
          // After departure, the same container id is refused with DLVR_DEPARTED instead of being
          // delivered.
          ufv.makeDeparted();
          assertDeliveryRefused(mngr, ctr.getEqIdFull(), InventoryPropertyKeys.DLVR_DEPARTED);
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /**
   * Fails if validateDeliveryAllowed accepts the id. Otherwise it compares the violation's message
   * key with the expected one, so a refusal for another reason still fails.
   */
  private static void assertDeliveryRefused(UnitManager inMngr, String inEqId, Object inKey) {
    try {
      inMngr.validateDeliveryAllowed(inEqId);
      fail(inEqId + " delivered");
    } catch (BizViolation e) {
      assertEquals(inKey, e.getMessageKey());
    }
  }
}
