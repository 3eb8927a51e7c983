package com.talbero.inventory.business.moves;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.MovesManager;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

/**
 * This class holds the test suite for work instruction priority for electrical container fetching.
 */
public class MovesManagerPeaSaTestSuite extends AbstractInventoryTestCase {

    public MovesManagerPeaSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Test that a single reefer marked for priority fetch (on power; wants power) has its WorkInstruction
     * updated accordingly and is marked for power disconnection.
     *
     * @throws BizViolation if really bad stuff occurs
     */
    public void testSingleReeferPriorityFetch() throws BizViolation {

        // Declare a test container.
        String unitId = "TRLU01000010";

        // One-element arrays are used because the lambdas can only capture effectively final
        // locals. The arrays carry keys out of one invokeRunnable step into the next. Keys are
        // kept rather than entities, and every later step rehydrates from the key.
        final Long[] ufgGkey = new Long[1];
        // Declared Serializable to hold the key createWorkInstruction returns. Every use casts it
        // to Long for updateWiFetchState, and that cast throws ClassCastException if the key is of
        // any other type.
        final Serializable[] wiGkey = new Serializable[1];

        // Turn on the IMM RFR restriction; with it on, a priority fetch marks the reefer for disconnect.
        setIMMRFRParameter(true);

        // Purge any existing containers that might be in the way.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(unitId)).throwIfError();

        // Create the unit and put it on power.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = createUnit(unitId, true);
            ufv.getUfvUnit().updateRequiresPower(true);
            // The next steps require this unit to end up both powered and wanting power. The
            // clearing test passes false as the second flag and then expects want-power to be
            // false.
            ufv.getUfvUnit().updateOnPowerStatus(true, true, false);

            // Only the key leaves this step. Later steps rehydrate from it.
            ufgGkey[0] = ufv.getUfvGkey();
        }).throwIfError();

        // Create non-imminent work instructions for these units.
        sessionForYard1111().invokeRunnable(() -> {
            // Rehydrated from the key instead of reusing the ufv from the previous step, which was
            // loaded in a separate invokeRunnable call.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);

            // getUyvForYard is given the thread's yard, so this lookup has to run inside the yard
            // session. The WI is created against the unit's yard visit key, not the facility visit
            // key.
            wiGkey[0] = createWorkInstruction(
                    ufv.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
        }).throwIfError();

        // Mark the reefer for imminent move.
        sessionForYard1111().invokeRunnable(() -> {
            // Verify that the container is on power and wants power.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);
            // These preconditions are checked in the same step as the fetch. A false want-power
            // afterwards can therefore only come from updateWiFetchState.
            assertTrue("Reefer is not on power.", ufv.getUfvUnit().getUnitIsPowered());
            assertTrue("Reefer does not want power.", ufv.getUfvUnit().getUnitWantPowered());

            // Mark reefer-1 for priority fetch.
            getMovesManager().updateWiFetchState(
                    (Long) wiGkey[0],
                    WiEcStateEnum.PRIORITY_FETCH);
        }).throwIfError();

        // Verify that the work instruction has been updated appropriately and that power management
        // has been properly updated.
        sessionForYard1111().invokeRunnable(() -> {
            // Verify that WI-1 has been marked for fetch and that it's an imminent move.
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
            // Calling equals on the enum constant makes a null fetch state fail the assertion
            // instead of throwing NullPointerException.
            assertTrue("WorkInstruction has not been marked for priority fetch.",
                    WiEcStateEnum.PRIORITY_FETCH.equals(wi.getWiEcStateFetch()));
            // The WI was created PLANNED and was never flagged imminent in setup, so this flag can
            // only have been set by the priority fetch.
            assertTrue("WorkInstruction has not been marked as imminent.", wi.getWiIsImminentMove());

            // Verify that the container is still powered and has been marked for power
            // disconnection.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);
            assertTrue("Reefer is not on power.", ufv.getUfvUnit().getUnitIsPowered());
            // With IMMRFR on, the fetch leaves the reefer powered but clears want-power. The
            // reefer is flagged for disconnection, not disconnected.
            assertTrue("Reefer has not been marked for disconnect.", !ufv.getUfvUnit().getUnitWantPowered());
        }).throwIfError();
    }


    /**
     * Test that a single reefer marked for priority fetch (on power; wants power) has its WorkInstruction
     * updated accordingly.
     * <p/>
     * This differs from testSingleReeferPriorityFetch() in that the IMM_RFR parameter is set to false.  Therefore,
     * the disconnection code should be bypassed and should not alter power options of the container.
     *
     * @throws BizViolation if really bad stuff occurs
     */
    public void testSingleReeferPriorityFetchWithIMMRFRFalse() throws BizViolation {

        // Declare a test container.
        String unitId = "TRLU01000010";

        final Long[] ufgGkey = new Long[1];
        final Serializable[] wiGkey = new Serializable[1];

        // Turn off the IMM RFR restriction; the power status should then stay unchanged on fetch.
        setIMMRFRParameter(false);

        // Purge any existing containers that might be in the way.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(unitId)).throwIfError();

        // Create the unit and put it on power.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = createUnit(unitId, true);
            ufv.getUfvUnit().updateRequiresPower(true);
            ufv.getUfvUnit().updateOnPowerStatus(true, true, false);

            ufgGkey[0] = ufv.getUfvGkey();
        }).throwIfError();

        // Create non-imminent work instructions for these units.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);

            wiGkey[0] = createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
        }).throwIfError();

        // Mark the reefer for imminent move.
        sessionForYard1111().invokeRunnable(() -> {
            // Verify that the container is on power and wants power.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);
            assertTrue("Reefer is not on power.", ufv.getUfvUnit().getUnitIsPowered());
            assertTrue("Reefer does not want power.", ufv.getUfvUnit().getUnitWantPowered());

            // Mark reefer-1 for priority fetch.
            getMovesManager().updateWiFetchState(
                    (Long) wiGkey[0],
                    WiEcStateEnum.PRIORITY_FETCH);
        }).throwIfError();

        // Verify that the work instruction has been updated appropriately and that the power options
        // have not changed.
        sessionForYard1111().invokeRunnable(() -> {
            // Verify that WI-1 has been marked for fetch and that it's an imminent move.
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
            assertTrue("WorkInstruction has not been marked for priority fetch.",
                    WiEcStateEnum.PRIORITY_FETCH.equals(wi.getWiEcStateFetch()));
            assertTrue("WorkInstruction has not been marked as imminent.", wi.getWiIsImminentMove());

            // Verify that the container is still powered and still wants power.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);
            assertTrue("Reefer is not on power.", ufv.getUfvUnit().getUnitIsPowered());
            // With IMMRFR off, the same fetch leaves both power flags untouched. This check is the
            // only outcome that differs from the test above.
            assertTrue("Reefer has been marked for disconnect.", ufv.getUfvUnit().getUnitWantPowered());
        }).throwIfError();
    }


    /**
     * Test that a twin set of non-reefers marked for priority fetch have their
     * WorkInstructions updated accordingly and are not marked as on power.
     */
    public void testTwinPriorityFetch() {
        // Declare twin test containers.
        String unitId1 = "TVLU01000010";
        String unitId2 = "TVLU01000020";

        final Long[] ufgGkey = new Long[2];
        final Serializable[] wiGkey = new Serializable[2];

        // Purge any twin units that might be in the way.
        sessionForYard1111().invokeRunnable(() -> {
            // Purging by equipment id in its own step, before creation, keeps leftover units from
            // an earlier run from clashing with new units that reuse the same ids.
            purgeUnitsByEqId("TVLU01000010");
            purgeUnitsByEqId("TVLU01000020");
        }).throwIfError();

        // Create the twin units.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv1 = createUnit("TVLU01000010", false);
            ufgGkey[0] = ufv1.getUfvGkey();

            UnitFacilityVisit ufv2 = createUnit("TVLU01000020", false);
            ufgGkey[1] = ufv2.getUfvGkey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // Create work instruction for container 1.
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufgGkey[0]);

            wiGkey[0] = createWorkInstruction(
                    ufv1.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);

            // Create work instruction for container 2.
            UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufgGkey[1]);
            wiGkey[1] = createWorkInstruction(
                    ufv2.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);

            // Twin up the WIs.
            InventoryTestUtils.twinUpPlans(WorkInstruction.hydrate(wiGkey[0]), WorkInstruction.hydrate(wiGkey[1]));
        }).throwIfError();

        // Mark one of the 2 WIs for priority fetch.
        sessionForYard1111().invokeRunnable(() -> {

            // Mark container 1 for priority fetch.  This should also mark container 2.
            getMovesManager().updateWiFetchState(
                    (Long) wiGkey[0],
                    WiEcStateEnum.PRIORITY_FETCH);
        }).throwIfError();

        // Verify that the work instructions have been updated appropriately.
        sessionForYard1111().invokeRunnable(() -> {

            // Verify that both WIs have been marked for fetch and that they are also imminent moves.
            WorkInstruction wi1 = WorkInstruction.hydrate(wiGkey[0]);
            assertTrue("WorkInstruction 1 has not been marked for priority fetch.",
                    WiEcStateEnum.PRIORITY_FETCH.equals(wi1.getWiEcStateFetch()));
            assertTrue("WorkInstruction has not been marked as imminent.", wi1.getWiIsImminentMove());

            WorkInstruction wi2 = WorkInstruction.hydrate(wiGkey[1]);
            assertTrue("WorkInstruction 2 has not been marked for priority fetch.",
                    WiEcStateEnum.PRIORITY_FETCH.equals(wi2.getWiEcStateFetch()));
            assertTrue("WorkInstruction has not been marked as imminent.", wi2.getWiIsImminentMove());

            // Verify power state hasn't changed for non-reefer.
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufgGkey[0]);
            // Units created with false are never put on power in this test, and the priority fetch
            // must not change that.
            assertTrue("NON-Reefer is marked as on power.", !ufv1.getUfvUnit().getUnitIsPowered());

            UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufgGkey[1]);
            assertTrue("NON-Reefer is marked as on power.", !ufv2.getUfvUnit().getUnitIsPowered());
        }).throwIfError();
    }


    /**
     * Test that a tandem pair of reefers marked for priority fetch (on power; want power)
     * has its WorkInstructions updated accordingly and both reefers are marked for disconnection.
     */
    public void testTandemReeferPriorityFetch() {
        // Declare 2 test containers.
        String unitId1 = "TRLU01000010";
        String unitId2 = "TRLU01000020";

        final Long[] ufgGkey = new Long[2];
        final Serializable[] wiGkey = new Serializable[2];

        // Turn on the IMM RFR restriction; with it on, a priority fetch marks the reefers for disconnect.
        setIMMRFRParameter(true);

        // Purge any existing containers that might be in the way.
        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId("TRLU01000010");
            purgeUnitsByEqId("TRLU01000020");
        }).throwIfError();

        // Create the units and put them on power.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv1 = createUnit("TRLU01000010", true);
            ufv1.getUfvUnit().updateRequiresPower(true);
            ufv1.getUfvUnit().updateOnPowerStatus(true, true, false);

            ufgGkey[0] = ufv1.getUfvGkey();

            UnitFacilityVisit ufv2 = createUnit("TRLU01000020", true);
            ufv2.getUfvUnit().updateRequiresPower(true);
            ufv2.getUfvUnit().updateOnPowerStatus(true, true, false);

            ufgGkey[1] = ufv2.getUfvGkey();
        }).throwIfError();

        // Create non-imminent work instructions for these units and link them as tandem.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufgGkey[0]);
            wiGkey[0] = createWorkInstruction(
                    ufv1.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);

            UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufgGkey[1]);
            wiGkey[1] = createWorkInstruction(
                    ufv2.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);

            // Link the WIs as tandem.
            WorkInstruction.hydrate(wiGkey[0]).setWiIsTandemWithNext(true);
            // The link is set on both sides: tandem-with-next on the first WI and
            // tandem-with-previous on the second. The fetch issued on the first WI is expected to
            // reach the second WI through this link.
            WorkInstruction.hydrate(wiGkey[1]).setWiIsTandemWithPrevious(true);
        }).throwIfError();

        // Mark the reefers for imminent move.
        sessionForYard1111().invokeRunnable(() -> {
            // Verify that the containers are both on power and both want power.
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufgGkey[0]);
            assertTrue("Reefer is not on power.", ufv1.getUfvUnit().getUnitIsPowered());
            assertTrue("Reefer does not want power.", ufv1.getUfvUnit().getUnitWantPowered());

            UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufgGkey[1]);
            assertTrue("Reefer is not on power.", ufv2.getUfvUnit().getUnitIsPowered());
            assertTrue("Reefer does not want power.", ufv2.getUfvUnit().getUnitWantPowered());

            // Mark reefer-1 for priority fetch.  This should also mark reefer-2.
            getMovesManager().updateWiFetchState(
                    (Long) wiGkey[0],
                    WiEcStateEnum.PRIORITY_FETCH);
        }).throwIfError();

        // Verify that the work instructions have been updated appropriately and that power management
        // has been properly updated.
        sessionForYard1111().invokeRunnable(() -> {
            // Verify that both WIs have been marked for fetch and that they are imminent.
            WorkInstruction wi1 = WorkInstruction.hydrate(wiGkey[0]);
            assertTrue("WorkInstruction has not been marked for priority fetch.",
                    WiEcStateEnum.PRIORITY_FETCH.equals(wi1.getWiEcStateFetch()));
            assertTrue("WorkInstruction has not been marked as imminent.", wi1.getWiIsImminentMove());

            WorkInstruction wi2 = WorkInstruction.hydrate(wiGkey[1]);
            assertTrue("WorkInstruction has not been marked for priority fetch.",
                    WiEcStateEnum.PRIORITY_FETCH.equals(wi2.getWiEcStateFetch()));
            assertTrue("WorkInstruction has not been marked as imminent.", wi2.getWiIsImminentMove());

            // Verify that both containers are still powered and have been marked for power
            // disconnection.
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufgGkey[0]);
            assertTrue("Reefer is not on power.", ufv1.getUfvUnit().getUnitIsPowered());
            assertTrue("Reefer has not been marked for disconnect.", !ufv1.getUfvUnit().getUnitWantPowered());

            UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufgGkey[1]);
            assertTrue("Reefer is not on power.", ufv2.getUfvUnit().getUnitIsPowered());
            assertTrue("Reefer has not been marked for disconnect.", !ufv2.getUfvUnit().getUnitWantPowered());
        }).throwIfError();
    }


    /**
     * Test that a single non-reefer cycles through a priority fetch and a release request.
     */
    public void testSingleNonReeferPriorityFetchClearing() {

        // Declare a test container.
        String unitId = "TVLU01000010";

        final Long[] ufgGkey = new Long[1];
        final Serializable[] wiGkey = new Serializable[1];

        // Purge any existing containers that might be in the way.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId("TVLU01000010")).throwIfError();

        // Create the unit.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = createUnit("TVLU01000010", false);
            ufgGkey[0] = ufv.getUfvGkey();
        }).throwIfError();

        // Create imminent work instructions for these units.
        sessionForYard1111().invokeRunnable(() -> {
            // Create work instruction for container 1 and mark it for priority fetching.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);
            wiGkey[0] = createWorkInstruction(
                    ufv.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
            // Written directly on the entity instead of through updateWiFetchState, so no power or
            // linked-WI handling runs during setup. Only the later clear goes through the manager,
            // and that is the path under test.
            WorkInstruction.hydrate(wiGkey[0]).setWiEcStateFetch(WiEcStateEnum.PRIORITY_FETCH);
            WorkInstruction.hydrate(wiGkey[0]).setWiIsImminentMove(true);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // Verify that the WI is already marked as PRIORITY_FETCH.
            assertTrue("WorkInstruction has not already been marked for priority fetch.",
                    WiEcStateEnum.PRIORITY_FETCH.equals(WorkInstruction.hydrate(wiGkey[0]).getWiEcStateFetch()));

            // Clear the WI from IMIN/RUSH.  The action taken afterward should not change the powered
            // option since it is a non-reefer.
            getMovesManager().updateWiFetchState((Long) wiGkey[0], WiEcStateEnum.NONE);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            // Verify that WI-1 has been cleared.
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
            assertTrue("WorkInstruction's WiEcStateFetch has not been cleared.",
                    WiEcStateEnum.NONE.equals(wi.getWiEcStateFetch()));
            // Clearing to NONE must also drop the imminent flag that setup set by hand, not just
            // the fetch state.
            assertTrue("WorkInstruction is still marked as imminent.", !wi.getWiIsImminentMove());
        }).throwIfError();
    }


    /**
     * Test that a single reefer cycles through a priority fetch and a release request and that reefer
     * option management was set appropriately.
     */
    public void testSingleReeferPriorityFetchClearing() {

        // Declare a test container.
        String unitId = "TRLU01000010";

        final Long[] ufgGkey = new Long[1];
        final Serializable[] wiGkey = new Serializable[1];

        // Turn on the IMM RFR restriction since testing the functionality that changes power status
        // when fetching / clearing IMMINENT_MOVES based on IMM RFR == true.
        setIMMRFRParameter(true);

        // Purge any existing containers that might be in the way.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId("TRLU01000010")).throwIfError();

        // Create the unit, on power but not wanting power.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = createUnit("TRLU01000010", true);
            ufv.getUfvUnit().updateRequiresPower(true);
            // The second flag is false here, unlike the fetch tests, because the setup below
            // writes PRIORITY_FETCH through plain setters that never reach the manager. The unit
            // is therefore put by hand into the powered-but-not-wanting-power state that a
            // priority fetch under IMMRFR would have produced. The checks made before the clear
            // rely on that state.
            ufv.getUfvUnit().updateOnPowerStatus(true, false, false);
            ufgGkey[0] = ufv.getUfvGkey();
        }).throwIfError();

        // Create imminent work instructions for these units.
        sessionForYard1111().invokeRunnable(() -> {
            // Create work instruction for container 1 and mark it for priority fetching.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);
            wiGkey[0] = createWorkInstruction(
                    ufv.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
            WorkInstruction.hydrate(wiGkey[0]).setWiEcStateFetch(WiEcStateEnum.PRIORITY_FETCH);
            WorkInstruction.hydrate(wiGkey[0]).setWiIsImminentMove(true);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // FIRST VERIFY that the container is still powered and has been marked for power
            // disconnection.  THEN clear WI-1.
            assertTrue("WorkInstruction has not already been marked for priority fetch.",
                    WiEcStateEnum.PRIORITY_FETCH.equals(WorkInstruction.hydrate(wiGkey[0]).getWiEcStateFetch()));

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);
            assertTrue("Reefer is not on power.", ufv.getUfvUnit().getUnitIsPowered());
            // This confirms the hand-made starting state before the clear. The post-clear checks
            // then compare against a known state rather than one produced by the manager.
            assertTrue("Reefer has not been marked for disconnect.", !ufv.getUfvUnit().getUnitWantPowered());

            // Clear the WI from IMIN/RUSH.  The action taken afterward should mark
            // the reefer as not "wanting power".
            getMovesManager().updateWiFetchState((Long) wiGkey[0], WiEcStateEnum.NONE);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            // THEN verify that the WI has been cleared.
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
            assertTrue("WorkInstruction's WiEcStateFetch has not been cleared.",
                    WiEcStateEnum.NONE.equals(wi.getWiEcStateFetch()));
            assertTrue("WorkInstruction is still marked as imminent.", !wi.getWiIsImminentMove());

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);
            assertTrue("Reefer is not on power.", ufv.getUfvUnit().getUnitIsPowered());
            // After the clear the reefer is still powered and still does not want power. Clearing
            // the fetch state under IMMRFR leaves the want-power flag false rather than setting it
            // back.
            assertTrue("Reefer is no longer marked for disconnect.", !ufv.getUfvUnit().getUnitWantPowered());
        }).throwIfError();
    }


    /**
     * Test that clearing the fetch state of the first WI of a quad set clears the fetch state
     * and the imminent flag of all four WIs.
     */
    public void testQuadPriorityFetchClearing() {
        // Declare 4 test containers.
        String unitId1 = "TVLU01000010";
        String unitId2 = "TVLU01000020";
        String unitId3 = "TVLU01000030";
        String unitId4 = "TVLU01000040";

        final Long[] ufgGkey = new Long[4];
        final Serializable[] wiGkey = new Serializable[4];

        // Turn on the IMM RFR restriction since testing the functionality that changes power status
        // when fetching / clearing IMMINENT_MOVES based on IMM RFR == true.
        setIMMRFRParameter(true);

        // Purge any quad units that might be in the way.
        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId("TVLU01000010");
            purgeUnitsByEqId("TVLU01000020");
            purgeUnitsByEqId("TVLU01000030");
            purgeUnitsByEqId("TVLU01000040");
        }).throwIfError();

        // Create the quad units.
        sessionForYard1111().invokeRunnable(() -> {
            // Created with true, like the reefers in this suite, but no power status is set. This
            // test checks only fetch states and imminent flags.
            UnitFacilityVisit ufv1 = createUnit("TVLU01000010", true);
            ufgGkey[0] = ufv1.getUfvGkey();

            UnitFacilityVisit ufv2 = createUnit("TVLU01000020", true);
            ufgGkey[1] = ufv2.getUfvGkey();

            UnitFacilityVisit ufv3 = createUnit("TVLU01000030", true);
            ufgGkey[2] = ufv3.getUfvGkey();

            UnitFacilityVisit ufv4 = createUnit("TVLU01000040", true);
            ufgGkey[3] = ufv4.getUfvGkey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // Create work instructions for the 4 containers, mark them for priority fetch and quad them up.
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufgGkey[0]);
            wiGkey[0] = createWorkInstruction(
                    ufv1.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
            // The four WIs are marked for priority fetch and made imminent before the quad link
            // exists, so the link plays no part in setting them. It only matters for the clear
            // that follows.
            wi.updateWiEcStateFetch(WiEcStateEnum.PRIORITY_FETCH);
            wi.setWiIsImminentMove(true);

            UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufgGkey[1]);
            wiGkey[1] = createWorkInstruction(
                    ufv2.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
            wi = WorkInstruction.hydrate(wiGkey[1]);
            wi.updateWiEcStateFetch(WiEcStateEnum.PRIORITY_FETCH);
            wi.setWiIsImminentMove(true);

            UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufgGkey[2]);
            wiGkey[2] = createWorkInstruction(
                    ufv3.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
            wi = WorkInstruction.hydrate(wiGkey[2]);
            wi.updateWiEcStateFetch(WiEcStateEnum.PRIORITY_FETCH);
            wi.setWiIsImminentMove(true);

            UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufgGkey[3]);
            wiGkey[3] = createWorkInstruction(
                    ufv4.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
            wi = WorkInstruction.hydrate(wiGkey[3]);
            wi.updateWiEcStateFetch(WiEcStateEnum.PRIORITY_FETCH);
            wi.setWiIsImminentMove(true);

            // Quad up the WIs.
            InventoryTestUtils.quadUpPlans(
                    WorkInstruction.hydrate(wiGkey[0]),
                    WorkInstruction.hydrate(wiGkey[1]),
                    WorkInstruction.hydrate(wiGkey[2]),
                    WorkInstruction.hydrate(wiGkey[3]));
        }).throwIfError();

        // Clear the fetch state from the first WI of the quad; the rest of the tandem WIs should
        // also be updated accordingly.
        sessionForYard1111().invokeRunnable(() -> {

            // Clear the WI from IMIN/RUSH.
            getMovesManager().updateWiFetchState((Long) wiGkey[0], WiEcStateEnum.NONE);
        }).throwIfError();

        // Only the first WI was passed to the clear. All four WIs must lose both PRIORITY_FETCH
        // and the imminent flag.
        sessionForYard1111().invokeRunnable(() -> {

            // Verify that all WIs have been cleared and that they are no longer marked as imminent.
            WorkInstruction wi1 = WorkInstruction.hydrate(wiGkey[0]);
            assertTrue("WorkInstruction 1 is still marked for priority fetch.",
                    WiEcStateEnum.NONE.equals(wi1.getWiEcStateFetch()));
            assertTrue("WorkInstruction 1 is still marked as imminent.", !wi1.getWiIsImminentMove());

            WorkInstruction wi2 = WorkInstruction.hydrate(wiGkey[1]);
            assertTrue("WorkInstruction 2 is still marked for priority fetch.",
                    WiEcStateEnum.NONE.equals(wi2.getWiEcStateFetch()));
            assertTrue("WorkInstruction 2is still marked as imminent.", !wi2.getWiIsImminentMove());

            WorkInstruction wi3 = WorkInstruction.hydrate(wiGkey[2]);
            assertTrue("WorkInstruction 3 is still marked for priority fetch.",
                    WiEcStateEnum.NONE.equals(wi3.getWiEcStateFetch()));
            assertTrue("WorkInstruction 3 is still marked as imminent.", !wi3.getWiIsImminentMove());

            WorkInstruction wi4 = WorkInstruction.hydrate(wiGkey[3]);
            assertTrue("WorkInstruction 4 is still marked for priority fetch.",
                    WiEcStateEnum.NONE.equals(wi4.getWiEcStateFetch()));
            assertTrue("WorkInstruction 4 is still marked as imminent.", !wi4.getWiIsImminentMove());
        }).throwIfError();
    }


    /**
     * Test that clearing the fetch state of the last WI of a quad set of non-reefers clears
     * the fetch state and the imminent flag of all four WIs.
     */
    public void testNonReeferQuadPriorityFetchClearingWithReverseTraversal() {
        // Declare 4 test containers.
        String unitId1 = "TVLU01000010";
        String unitId2 = "TVLU01000020";
        String unitId3 = "TVLU01000030";
        String unitId4 = "TVLU01000040";

        final Long[] ufgGkey = new Long[4];
        final Serializable[] wiGkey = new Serializable[4];

        // Purge any quad units that might be in the way.
        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId("TVLU01000010");
            purgeUnitsByEqId("TVLU01000020");
            purgeUnitsByEqId("TVLU01000030");
            purgeUnitsByEqId("TVLU01000040");
        }).throwIfError();

        // Create the quad units.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv1 = createUnit("TVLU01000010", false);
            ufgGkey[0] = ufv1.getUfvGkey();

            UnitFacilityVisit ufv2 = createUnit("TVLU01000020", false);
            ufgGkey[1] = ufv2.getUfvGkey();

            UnitFacilityVisit ufv3 = createUnit("TVLU01000030", false);
            ufgGkey[2] = ufv3.getUfvGkey();

            UnitFacilityVisit ufv4 = createUnit("TVLU01000040", false);
            ufgGkey[3] = ufv4.getUfvGkey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // Create work instructions for the 4 containers, mark them for priority fetch and quad them up.
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufgGkey[0]);
            wiGkey[0] = createWorkInstruction(
                    ufv1.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
            wi.updateWiEcStateFetch(WiEcStateEnum.PRIORITY_FETCH);
            wi.setWiIsImminentMove(true);

            UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufgGkey[1]);
            wiGkey[1] = createWorkInstruction(
                    ufv2.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
            wi = WorkInstruction.hydrate(wiGkey[1]);
            wi.updateWiEcStateFetch(WiEcStateEnum.PRIORITY_FETCH);
            wi.setWiIsImminentMove(true);

            UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufgGkey[2]);
            wiGkey[2] = createWorkInstruction(
                    ufv3.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
            wi = WorkInstruction.hydrate(wiGkey[2]);
            wi.updateWiEcStateFetch(WiEcStateEnum.PRIORITY_FETCH);
            wi.setWiIsImminentMove(true);

            UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufgGkey[3]);
            wiGkey[3] = createWorkInstruction(
                    ufv4.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
            wi = WorkInstruction.hydrate(wiGkey[3]);
            wi.updateWiEcStateFetch(WiEcStateEnum.PRIORITY_FETCH);
            wi.setWiIsImminentMove(true);

            // Quad up the WIs.
            InventoryTestUtils.quadUpPlans(
                    WorkInstruction.hydrate(wiGkey[0]),
                    WorkInstruction.hydrate(wiGkey[1]),
                    WorkInstruction.hydrate(wiGkey[2]),
                    WorkInstruction.hydrate(wiGkey[3]));
        }).throwIfError();

        // Clear the fetch state from the last WI of the quad.
        sessionForYard1111().invokeRunnable(() -> {

            // Clear the WI from IMIN/RUSH.
            getMovesManager().updateWiFetchState((Long) wiGkey[3], WiEcStateEnum.NONE);
        }).throwIfError();

        // The clear was issued on the last WI only. WIs 1 to 3 coming back cleared shows that the
        // change spreads backwards through the quad, not only forward from the first WI.
        sessionForYard1111().invokeRunnable(() -> {

            // Verify that all WIs have been cleared and that they are no longer marked as imminent.
            WorkInstruction wi1 = WorkInstruction.hydrate(wiGkey[0]);
            assertTrue("WorkInstruction 1 is still marked for priority fetch.",
                    WiEcStateEnum.NONE.equals(wi1.getWiEcStateFetch()));
            assertTrue("WorkInstruction 1 is still marked as imminent.", !wi1.getWiIsImminentMove());

            WorkInstruction wi2 = WorkInstruction.hydrate(wiGkey[1]);
            assertTrue("WorkInstruction 2 is still marked for priority fetch.",
                    WiEcStateEnum.NONE.equals(wi2.getWiEcStateFetch()));
            assertTrue("WorkInstruction 2is still marked as imminent.", !wi2.getWiIsImminentMove());

            WorkInstruction wi3 = WorkInstruction.hydrate(wiGkey[2]);
            assertTrue("WorkInstruction 3 is still marked for priority fetch.",
                    WiEcStateEnum.NONE.equals(wi3.getWiEcStateFetch()));
            assertTrue("WorkInstruction 3 is still marked as imminent.", !wi3.getWiIsImminentMove());

            WorkInstruction wi4 = WorkInstruction.hydrate(wiGkey[3]);
            assertTrue("WorkInstruction 4 is still marked for priority fetch.",
                    WiEcStateEnum.NONE.equals(wi4.getWiEcStateFetch()));
            assertTrue("WorkInstruction 4 is still marked as imminent.", !wi4.getWiIsImminentMove());
        }).throwIfError();

    }


    /**
     * Test that a single unit with an EC state that can not be imminent generates a  BizViolation.
     */
    public void testSingleUnsupportedEcState() {

        // Declare a test container.
        String unitId = "TVLU01000010";

        final Long[] ufgGkey = new Long[1];
        final Serializable[] wiGkey = new Serializable[1];

        // Purge any existing containers that might be in the way.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId("TVLU01000010")).throwIfError();

        // Create the unit and put it on power.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = createUnit("TVLU01000010", true);
            ufv.getUfvUnit().updateRequiresPower(true);
            // The unit is powered but does not want power. The test checks only that the
            // unsupported state is rejected, not any power state.
            ufv.getUfvUnit().updateOnPowerStatus(true, false, false);

            ufgGkey[0] = ufv.getUfvGkey();
        }).throwIfError();

        // Create non-imminent work instructions for these units.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufgGkey[0]);
            wiGkey[0] = createWorkInstruction(
                    ufv.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                    WiMoveKindEnum.VeslLoad,
                    WiMoveStageEnum.PLANNED);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            // Try to set the state to see if it will throw an exception.
            try {
                // IMMINENT_MOVE is expected to be rejected as a target state. Among the states
                // this suite passes to updateWiFetchState, only PRIORITY_FETCH and NONE are
                // accepted.
                getMovesManager().updateWiFetchState((Long) wiGkey[0], WiEcStateEnum.IMMINENT_MOVE);
                // fail() throws an assertion error, not a BizViolation, so the catch below does
                // not swallow it. A call that returns normally therefore still fails the test.
                fail("Expected BizViolation was not thrown.");
            } catch (BizViolation bv) {
                // Checking the message key separates the expected rejection from any other
                // BizViolation the same call could raise.
                assertTrue("Unexpected BizViolation thrown.",
                        InventoryPropertyKeys.ERROR_UNSUPPORTED_FETCH_STATE
                                .equals(bv.getMessageKey()));
            }
        }).throwIfError();
    }


    /**
     * Update the setting of the IMMRFR Ec parameter.
     *
     * @param inParamValue TRUE to use IMM RFR; FALSE otherwise
     */
    private void setIMMRFRParameter(final Boolean inParamValue) {

        // Each test that asserts on want-power calls this before any unit exists, so the fetch or
        // clear sees the intended value whatever a previous test stored. The value is written as
        // the string "1" or "0". inParamValue is a boxed Boolean, so passing null throws
        // NullPointerException on unboxing.
        sessionForYard1111().invokeRunnable(() -> InventoryTestUtils.createOrUpdateEcParameter("IMMRFR",
                inParamValue ? "1" : "0"))
                .throwIfError();
    }


    /**
     * Get the bean.
     *
     * @return MovesManager.
     */
    private MovesManager getMovesManager() {
        // The manager is looked up by bean name on every call. Each caller uses it inside the
        // session step that called this method.
        return (MovesManager) Roastery.getBean("movesManager");
    }
}
