/*
 * Exercises work instructions of yard units in work queues: creation and fetch state through the
 * movesManager bean, WorkInstruction's move-number arithmetic relative to neighbouring moves of
 * the same unit, and SNX import of a move history. inYard runs each body in its own unit of work
 * and rethrows its failures. yardVisit makes a unit in the yard state and returns the yard visit
 * the work instructions hang off.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.MovesManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Work instructions of units in a work queue, through the moves manager bean: move numbers along a unit's chain,
 * queue sequence, fetch state; the move-number rules of WIMoveNumberSaTestSuite; move events of an imported history.
 */
public class WorkInstructionTest {

  /** Runs the body in a unit of work at the scope of launcher.properties; errors (assertions too) come out. */
  private static void inYard(PersistenceTemplate.BizRunnable inBody) throws Exception {
    // Each call loads the settings and builds a new user context, so no state carries over between
    // bodies.
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(inBody).throwIfError();
  }

  private static UnitYardVisit yardVisit(String inCtrId) throws BizViolation {
    UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
    // The visit for the thread's yard is the one the work instructions below attach to.
    return ufv.getUyvForYard(ContextHelper.getThreadYard());
  }

  @Test
  public void movesManagerCreatesWorkInstructionsOfAUnitInAQueue() throws Exception {
    inYard(() -> {
      UnitYardVisit uyv = yardVisit("TWQU1000010");
      WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "T2 QUEUE A");
      MovesManager mm = (MovesManager) Roastery.getBean("movesManager");
      // The sequence comes from the queue's next number; with no move number given, the first move
      // gets 1 and the second gets 2.
      WorkInstruction wi1 = mm.createWorkInstruction(uyv.getUyvUfv().getUfvUnit(), ContextHelper.getThreadYard(), null, wq,
          wq.getNextSequenceNbrForNewWi().intValue());
      WorkInstruction wi2 = mm.createWorkInstruction(uyv.getUyvUfv().getUfvUnit(), ContextHelper.getThreadYard(), null, wq,
          wq.getNextSequenceNbrForNewWi().intValue());
      assertEquals(1.0, wi1.getWiMoveNumber(), 0.0);
      assertEquals(2.0, wi2.getWiMoveNumber(), 0.0);
      // Both the unit's move chain and the queue list come back in creation order.
      assertEquals(Arrays.asList(wi1, wi2), uyv.getSortedMoveChain());
      assertEquals(Arrays.asList(wi1, wi2), wq.getWorkInstructionsInSequence());
      assertEquals(Long.valueOf(3), wq.getNextSequenceNbrForNewWi());
      // the move number of an existing move finds that move
      assertSame(wi1, mm.createWorkInstruction(uyv.getUyvUfv().getUfvUnit(), ContextHelper.getThreadYard(), 1.0, wq, 9));

      // PRIORITY_FETCH marks the move imminent, and NONE clears the mark again.
      mm.updateWiFetchState(wi1.getWiGkey(), WiEcStateEnum.PRIORITY_FETCH);
      assertTrue(wi1.getWiIsImminentMove());
      mm.updateWiFetchState(wi1.getWiGkey(), WiEcStateEnum.NONE);
      assertFalse(wi1.getWiIsImminentMove());
      try {
        // AUTO_FETCH is refused with its own message key.
        mm.updateWiFetchState(wi1.getWiGkey(), WiEcStateEnum.AUTO_FETCH);
        fail("AUTO_FETCH accepted");
      } catch (BizViolation bv) {
        assertEquals(InventoryPropertyKeys.ERROR_UNSUPPORTED_FETCH_STATE, bv.getMessageKey());
      }
    });
  }

  /** The expected values are those of WIMoveNumberSaTestSuite.testMoveNumberCalcs and testMoveNumberCalcsForRehandle. */
  @Test
  public void newMoveNumbersFitBetweenTheMovesOfTheChain() throws Exception {
    inYard(() -> {
      UnitYardVisit uyv = yardVisit("TWQU1000021");
      WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "T2 QUEUE B");
      WorkInstruction wi1 = WorkInstruction.createWorkInstructionToPosition(uyv, null, wq, null);
      // Alone in the chain, the move at 1 gets 2 after it and 0.5, halfway to 0, before it.
      assertEquals(2.0, wi1.calculateNewWiMoveNumberNext(), 0.0);
      assertEquals(0.5, wi1.calculateNewWiMoveNumberPrev(), 0.0);
      // With the rehandle flag the steps shrink: 1.5 after, and 0.25, a quarter of the way up from
      // 0, before.
      assertEquals(1.5, wi1.calculateNewWiMoveNumberNext(true), 0.0);
      assertEquals(0.25, wi1.calculateNewWiMoveNumberPrev(true), 0.0);
      // These moves use the rehandle answers above, so the chain now reads 0.25, 1, 1.5.
      WorkInstruction wiPrev = WorkInstruction.createWorkInstructionToPosition(uyv, 0.25, wq, null);
      WorkInstruction wiNext = WorkInstruction.createWorkInstructionToPosition(uyv, 1.5, wq, null);
      // Each rehandle number here sits a quarter of the gap after the earlier move: 0 + 0.25/4 =
      // 0.0625, 0.25 + 0.75/4 = 0.4375 asked from either side of that gap, and 1 + 0.5/4 = 1.125;
      // after the last move, 1.75 is halfway from 1.5 to 2.
      assertEquals(0.0625, wiPrev.calculateNewWiMoveNumberPrev(true), 0.0);
      assertEquals(0.4375, wiPrev.calculateNewWiMoveNumberNext(true), 0.0);
      assertEquals(0.4375, wi1.calculateNewWiMoveNumberPrev(true), 0.0);
      assertEquals(1.125, wi1.calculateNewWiMoveNumberNext(true), 0.0);
      assertEquals(1.75, wiNext.calculateNewWiMoveNumberNext(true), 0.0);
      // without rehandle: the midpoint, the gap taken at most one whole step from the move
      wiNext.updateWiMoveNumber(4.25);
      // 4.125 lies halfway between 4 and 4.25; the move at 1 gets 1.5, halfway to 2, not toward
      // 4.25; after 4.25 comes 5.0.
      assertEquals(4.125, wiNext.calculateNewWiMoveNumberPrev(), 0.0);
      assertEquals(1.5, wi1.calculateNewWiMoveNumberNext(), 0.0);
      assertEquals(5.0, wiNext.calculateNewWiMoveNumberNext(), 0.0);
      wiNext.updateWiMoveNumber(4.0);
      // At exactly 4, the move before it gets 3.5, halfway to 3.
      assertEquals(3.5, wiNext.calculateNewWiMoveNumberPrev(), 0.0);
    });
  }

  /** As WIMoveNumberSaTestSuite.testMoveNumberCalcsForYardMoveWith... and ...ForRehandle...: a new move goes after the unit's done moves. */
  @Test
  public void aMovePlannedBeforeTheFirstGoesAfterCompletedMoves() throws Exception {
    inYard(() -> {
      UnitYardVisit uyv = yardVisit("TWQU1000032");
      WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "T2 QUEUE C");
      // A yard move already at PUT_COMPLETE, built by the test helper; its move number is set
      // explicitly further down.
      WorkInstruction done = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PUT_COMPLETE);
      // A position in the unit's yard at slot Y, sized by the visit's basic length; the null and
      // false arguments are passed as they stand.
      LocPosition pos = LocPosition.createYardPosition(uyv.getUyvYard(), "Y", null, uyv.getUyvUfv().getBasicLength(), false);
      WorkInstruction wi = WorkInstruction.findOrCreateWorkInstructionToPosition(uyv, pos, null, wq, wq.getNextSequenceNbrForNewWi(), null, true);
      assertEquals(WiMoveKindEnum.YardMove, wi.getWiMoveKind());
      assertEquals(1.5, wi.getWiMoveNumber(), 0.0);
      // done at 0.5, planned at 1: a quarter of the gap after the done move
      done.updateWiMoveNumber(0.5);
      wi.updateWiMoveNumber(1.0);
      // With the done move at 0.5 and the planned one at 1, the new move gets 0.5 + 0.5/4 = 0.625.
      WorkInstruction next = WorkInstruction.findOrCreateWorkInstructionToPosition(uyv,
          LocPosition.createYardPosition(uyv.getUyvYard(), "Z", null, uyv.getUyvUfv().getBasicLength(), false), null, wq,
          wq.getNextSequenceNbrForNewWi(), null, true);
      assertEquals(0.625, next.getWiMoveNumber(), 0.0);
      // a rehandle for another unit's move, on a unit with no moves (testMoveNumberCalcsForRehandleWithNoOtherWis)
      WorkInstruction main = WorkInstruction.createWorkInstructionToPosition(yardVisit("TWQU1000054"), null, wq, null);
      UnitYardVisit blocker = yardVisit("TWQU1000065");
      // This overload takes the main move's gkey, so the blocker unit's move comes out as a
      // YardShift.
      WorkInstruction rehandle = WorkInstruction.findOrCreateWorkInstructionToPosition(blocker, pos, wq, main.getWiGkey());
      assertEquals(WiMoveKindEnum.YardShift, rehandle.getWiMoveKind());
      assertEquals(0.5, rehandle.getWiMoveNumber(), 0.0);
    });
  }

  /** A unit imported by SNX with its move history (as the start answers a request): each move is recorded as a move event. */
  @Test
  public void importedMoveHistoryIsRecordedAsMoveEvents() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    // The yard id from the settings is the location of the position and of every move, so all of
    // them fall in the test's yard.
    String yard = settings.getProperty("yard");
    // Line operator MAT is made first, in its own unit of work, because the imported unit names it
    // as its line.
    new PersistenceTemplate(uc).invokeRunnable(() -> LineOperator.findOrCreateLineOperator("MAT")).throwIfError();
    // The shift is listed before the earlier yard move, so the order of the stored history cannot
    // come from the document order.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings),
        "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><unit id=\"MVHU1000013\" category=\"STORAGE\" transit-state=\"YARD\""
        + " freight-kind=\"MTY\" line=\"MAT\" unique-key=\"MVHU1000013\"><equipment eqid=\"MVHU1000013\" type=\"D40\" class=\"CTR\""
        + " role=\"PRIMARY\"/><position loc-type=\"YARD\" location=\"" + yard + "\" slot=\"C3\"/><move-history>"
        + move("YardShift", "2026-01-02T11:00:00", yard, "B2", "C3") + move("YardMove", "2026-01-01T10:00:00", yard, "A1", "B2")
        + "</move-history></unit></argo:snx>");
    assertTrue(answer, answer.contains("OK"));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      UnitFacilityVisit ufv = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(),
          Equipment.findEquipment("MVHU1000013")).getUnitActiveUfv();
      List<MoveEvent> history = MoveEvent.getMoveHistory(ufv);
      assertEquals(2, history.size());
      // History comes back in time order: element 0 is the earlier YardMove to B2, though it was
      // listed second.
      assertEquals(WiMoveKindEnum.YardMove, history.get(0).getMveMoveKind());
      assertEquals("B2", history.get(0).getMveToPosition().getPosSlot());
      // The last event is the later shift, while the last recorded yard move skips the shift and
      // finds the YardMove.
      assertSame(history.get(1), MoveEvent.getLastMoveEvent(ufv));
      assertSame(history.get(0), MoveEvent.getLastRecordedYardMove(ufv));
    }).throwIfError();
  }

  /**
   * Builds one move element whose from and to positions lie in the same yard, at the given slots.
   */
  private static String move(String inKind, String inTime, String inYard, String inFrom, String inTo) {
    return "<move move-kind=\"" + inKind + "\" timestamp=\"" + inTime + "\"><from-position loc-type=\"YARD\" location=\"" + inYard
        + "\" slot=\"" + inFrom + "\"/><to-position loc-type=\"YARD\" location=\"" + inYard + "\" slot=\"" + inTo + "\"/></move>";
  }
}
