/*
 * Tests that the XPS write-back objects XpwContainer and XpwWorkInstruction copy their set fields
 * into inventory entities when finishUpdate is called. The container test checks the new position,
 * a yard move event and the move count in the same transaction. The first work instruction test
 * saves the entity, then rehydrates it in a second transaction to check each mapped field and the
 * unit's next work instruction link. The last test checks that a null location id still yields the
 * slot.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.XpwWorkInstruction;

import java.io.Serializable;

import org.junit.Test;

import static org.junit.Assert.*;

/** What XPS writes back as the host hands it over: a container's new position, a work instruction. */
public class XpsUpdatesTest {

  @Test
  public void containerPositionUpdateIsStoredWithItsMoveEvent() throws Exception {
    // Everything runs in one transaction; any exception is wrapped in an AssertionError so
    // throwIfError reports it.
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      try {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("XPCU2300015", UfvTransitStateEnum.S40_YARD);
        // The unit starts at A23, set directly; the move count asserted below is 1, so only the
        // move made by finishUpdate is counted.
        ufv.updateLastKnownPosition(LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A23", null, ufv.getBasicLength(), false), null);
        XpwContainer xpw = new XpwContainer(ufv.getUyvForYard(ContextHelper.getThreadYard()));
        // Location type 'Y', the thread yard's id and slot C23 describe the target; move kind
        // "YARD" must become WiMoveKindEnum.YardMove.
        xpw.setContainersparcsLocType('Y');
        xpw.setContainersparcsLocId(ContextHelper.getThreadYard().getYrdId());
        xpw.setContainersparcsLocSlot("C23");
        xpw.setContainersparcsHasMoveInfo(true);
        xpw.setContainersparcsMoveKind("YARD");
        // finishUpdate applies all the set fields; the assertions read the same ufv object without
        // rehydrating it.
        xpw.finishUpdate();
        assertEquals("C23", ufv.getUfvLastKnownPosition().getPosSlot());
        MoveEvent mve = MoveEvent.getLastMoveEvent(ufv);
        assertEquals(WiMoveKindEnum.YardMove, mve.getMveMoveKind());
        assertEquals("C23", mve.getMveToPosition().getPosSlot());
        assertEquals(Long.valueOf(1), ufv.getUfvMoveCount());
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }).throwIfError();
  }

  @Test
  public void workInstructionWrittenByXpsIsStoredAsSent() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // keys[0] carries the work instruction gkey and keys[1] the unit yard visit gkey into the
    // second transaction.
    final Serializable[] keys = new Serializable[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      UnitYardVisit uyv = InventoryTestUtils.makeUfv("XPWU2300010", UfvTransitStateEnum.S40_YARD).getUyvForYard(ContextHelper.getThreadYard());
      // The work queue gets pkey 2399, so the queue reference 2399 set below must resolve to it.
      InventoryTestUtils.findOrCreateWorkQueue("XPS23 WQ", WqTypeEnum.YARD).setWqPkey(2399L);
      WorkInstruction wi = new WorkInstruction();
      XpwWorkInstruction xpw = new XpwWorkInstruction(ContextHelper.getThreadYardKey(), wi);
      xpw.setWorkinstructionPkey(2301L);
      xpw.setWorkinstructionContainerGkey(uyv.getUyvGkey());
      xpw.setWorkinstructionMoveKind("YARD");
      xpw.setWorkinstructionQueueReference(2399L);
      xpw.setWorkinstructionLocType('Y');
      xpw.setWorkinstructionLocId(ContextHelper.getThreadYard().getYrdId());
      xpw.setWorkinstructionLocSlot("D23");
      xpw.finishUpdate();
      // The work instruction is saved after finishUpdate so that it has a gkey to rehydrate by.
      HibernateApi.getInstance().save(wi);
      keys[0] = wi.getWiGkey();
      keys[1] = uyv.getUyvGkey();
    }).throwIfError();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      WorkInstruction wi = WorkInstruction.hydrate(keys[0]);
      assertEquals(keys[1], wi.getWiUyv().getUyvGkey());
      assertEquals(Long.valueOf(2301L), wi.getWiPkey());
      assertEquals(WiMoveKindEnum.YardMove, wi.getWiMoveKind());
      assertEquals(Long.valueOf(2399L), wi.getWiWorkQueue().getWqPkey());
      assertEquals("D23", wi.getWiPosition().getPosSlot());
      // The rehydrated instruction must also be the unit's next work instruction.
      assertEquals(wi, wi.getWiUyv().getUyvUfv().getNextWorkInstruction());
    }).throwIfError();
  }

  @Test
  public void workInstructionWrittenByXpsWithoutLocationIdIsStored() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      UnitYardVisit uyv = InventoryTestUtils.makeUfv("XPWU2300025", UfvTransitStateEnum.S40_YARD).getUyvForYard(ContextHelper.getThreadYard());
      WorkInstruction wi = new WorkInstruction();
      XpwWorkInstruction xpw = new XpwWorkInstruction(ContextHelper.getThreadYardKey(), wi);
      xpw.setWorkinstructionPkey(2302L);
      xpw.setWorkinstructionContainerGkey(uyv.getUyvGkey());
      xpw.setWorkinstructionMoveKind("YARD");
      xpw.setWorkinstructionLocType('Y');
      // With a null location id, the slot D24 must still be stored.
      xpw.setWorkinstructionLocId(null);
      xpw.setWorkinstructionLocSlot("D24");
      xpw.finishUpdate();
      assertEquals("D24", wi.getWiPosition().getPosSlot());
    }).throwIfError();
  }
}
