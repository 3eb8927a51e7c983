/*
 * Tests the inventory business facade fetched from the portal application context. One test flags
 * a planned vessel-load work instruction for priority fetch and reads it back. The other runs
 * manual dispatch through a chain of validation failures. Each setup or check step is its own
 * sessionForYard1111() call, and throwIfError turns an error in that step into a test failure.
 * Gkeys move between steps through small arrays and final copies, because lambdas can only capture
 * effectively final locals. The manual-dispatch checks break one precondition at a time, assert
 * the expected message key, and restore the state before the next check, so their order matters.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.xpscache.XpsDbManagerId;

import org.junit.Test;

/**
 * Suite for testing InventoryBizFacade.
 */
public class InventoryBizFacadeSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Hands the given name unchanged to AbstractInventoryTestCase.
     */
    public InventoryBizFacadeSaTestSuite(String inS) {
        super(inS);
    }


    /**
     * Builds a powered unit and a planned vessel-load work instruction, asks the facade to set its
     * fetch state to PRIORITY_FETCH, then reloads the instruction in a later step and compares
     * getWiEcStateFetch against PRIORITY_FETCH.
     */
    public void testWorkInstructionPriorityFetch() {
        final String unitId = "TVLU01000010";
        // One-element arrays let the lambdas below hand gkeys to later steps, since the array
        // reference stays final while its slot is written.
        final Long[] ufgGkey = new Long[1];
        final Long[] wiGkey = new Long[1];

        // PURGE ALL PREVIOUS WORK INSTRUCTIONS AND UNITS ASSOCIATED TO EQTID
        sessionForYard1111()
                .invokeRunnable(() -> {
                    // Clearing all work instructions and any unit with this equipment id first
                    // keeps leftovers from an earlier run from clashing with the unit created
                    // next.
                    InventoryTestUtils.purgeAllWorkInstructions();
                    purgeUnitsByEqId(unitId);
                })
                .throwIfError();

        // CREATE ACTIVE UNIT
        sessionForYard1111()
                .invokeRunnable(() -> {
                    // The unit is marked as requiring power and given an on-power status before
                    // any work instruction exists; only the facility-visit gkey leaves this step.
                    UnitFacilityVisit unt = createUnit(unitId, false);
                    unt.getUfvUnit().updateRequiresPower(true);
                    unt.getUfvUnit().updateOnPowerStatus(true, true, false);
                    ufgGkey[0] = unt.getUfvGkey();
                })
                .throwIfError();

        // CREATE WI FOR VESSEL LOAD FOR UNIT
        sessionForYard1111()
                .invokeRunnable(() -> {
                    // The unit is not carried over from the previous lambda object; it is loaded
                    // again by gkey inside this step.
                    UnitFacilityVisit unt = UnitFacilityVisit.hydrate(ufgGkey[0]);
                    // The instruction hangs off the unit's yard visit for the thread's yard, as a
                    // VeslLoad move at stage PLANNED; the returned key is cast to Long and stored
                    // for the facade call.
                    wiGkey[0] = (Long) createWorkInstruction(unt.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                            WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED);
                })
                .throwIfError();

        // ASSERT THAT THE WI CAN BE FLAGGED FOR PRIORITY FETCH
        IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        // The facade reports problems into this collector, so success is judged by the absence of
        // SEVERE messages.
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // This call runs outside sessionForYard1111, under the system user context, with the gkey
        // captured during setup.
        inventoryBizFacade.updateWiFetchState(UserContextUtils.getSystemUserContext(),
                mc, wiGkey[0], WiEcStateEnum.PRIORITY_FETCH);

        if (mc.containsMessageLevel(MessageLevel.SEVERE)) {
            fail("Call to biz facade API resulted in a severe message: " + mc.getMessages(MessageLevel.SEVERE));
        }

        // VERIFY THAT THE WI HAS BEEN FLAGGED FOR PRIORITY FETCH
        sessionForYard1111()
                .invokeRunnable(() -> {
                    // Reloading in a fresh step makes the check read the stored fetch state, not
                    // an object held by the facade call.
                    WorkInstruction testWi = WorkInstruction.hydrate(wiGkey[0]);
                    assert testWi != null;
                    assertTrue("WorkInstruction has not been marked for priority fetch.", WiEcStateEnum.PRIORITY_FETCH.equals(testWi.getWiEcStateFetch()));
                })
                .throwIfError();
    }

    @Test
    public void testManualDispatch() {
        // Slot 0 of cheGkeys will hold the UTR CHE, and slots 1 and 2 the two non-UTR CHEs, as
        // filled below.
        final Long[] wiGkeys = new Long[1];
        final Long[] cheGkeys = new Long[3];
        final String unitId = "MNDS20200401";

        // PURGE ALL PREVIOUS WORK INSTRUCTIONS AND UNITS ASSOCIATED TO EQTID
        sessionForYard1111()
                .invokeRunnable(() -> {
                    // Same cleanup as the priority-fetch test, so the manual-dispatch unit id
                    // starts with no units or work instructions.
                    InventoryTestUtils.purgeAllWorkInstructions();
                    purgeUnitsByEqId(unitId);
                })
                .throwIfError();

        final Long[] ufgGkey = new Long[1];

        // UNIT 0: CREATE ACTIVE UNIT
        sessionForYard1111()
                .invokeRunnable(() -> {
                    UnitFacilityVisit unt = createUnit(unitId, false);
                    unt.getUfvUnit().updateRequiresPower(true);
                    unt.getUfvUnit().updateOnPowerStatus(true, true, false);
                    ufgGkey[0] = unt.getUfvGkey();
                })
                .throwIfError();

        // WI 0: CREATE WI FOR VESSEL LOAD FOR UNIT
        sessionForYard1111()
                .invokeRunnable(() -> {
                    // Reloaded by the gkey saved in the previous step, then used to create the
                    // single instruction under test.
                    UnitFacilityVisit unt = UnitFacilityVisit.hydrate(ufgGkey[0]);
                    wiGkeys[0] = (Long) createWorkInstruction(unt.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey(),
                            WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED);
                })
                .throwIfError();

        // CHES 0, 1, 2: CREATE UTR, NON-UTR and NON-UTR CHES
        sessionForYard1111()
                .invokeRunnable(() -> {
                    // Che is registered with XpsDbManagerId before any CHE is found or created in
                    // this step.
                    XpsDbManagerId.registerEntity(Che.class, 11);

                    // findOrCreateChe can return a CHE left by an earlier run, so kind and
                    // automation are set every time. Judging by the expected results, only an ITV
                    // that is not automated passes the CHE type check.
                    Che cheUtr = Che.findOrCreateChe("UTR01", ContextHelper.getThreadYard(), true);
                    cheUtr.setCheKindEnum(CheKindEnum.ITV);
                    cheUtr.setCheIsAutomated(false);

                    // An automated ITV, which the checks below expect to be refused as the wrong
                    // type.
                    Che cheNonUtr1 = Che.findOrCreateChe("NONUTR01", ContextHelper.getThreadYard(), true);
                    cheNonUtr1.setCheKindEnum(CheKindEnum.ITV);
                    cheNonUtr1.setCheIsAutomated(true);

                    // A TT kind CHE, also expected to be refused as the wrong type.
                    Che cheNonUtr2 = Che.findOrCreateChe("NONUTR02", ContextHelper.getThreadYard(), true);
                    cheNonUtr2.setCheKindEnum(CheKindEnum.TT);

                    cheGkeys[0] = cheUtr.getCheGkey();
                    cheGkeys[1] = cheNonUtr1.getCheGkey();
                    cheGkeys[2] = cheNonUtr2.getCheGkey();
                })
                .throwIfError();

        // Final copies of the array slots so the later lambdas can capture them directly.
        final Long wiGkey = wiGkeys[0];
        final Long utrCheGkey = cheGkeys[0];
        final Long nonUtrChe1Gkey = cheGkeys[1];
        final Long nonUtrChe2Gkey = cheGkeys[2];

        // A null CHE gkey and a gkey of -1, which no CHE has, must both report that the CHE was
        // not found.
        assertManualDispatchValidation(null, null, ArgoPropertyKeys.XPE_CHE_NOT_FOUND_BY_GKEY);
        assertManualDispatchValidation(-1L, null, ArgoPropertyKeys.XPE_CHE_NOT_FOUND_BY_GKEY);

        // Both non-UTR CHEs exist but must be rejected with the not-expected-type key.
        assertManualDispatchValidation(nonUtrChe1Gkey, null, ArgoPropertyKeys.XPE_CHE_IS_NOT_EXPECTED_TYPE);
        assertManualDispatchValidation(nonUtrChe2Gkey, null, ArgoPropertyKeys.XPE_CHE_IS_NOT_EXPECTED_TYPE);

        // With a valid UTR CHE, a null or unknown work-instruction gkey must report that the
        // instruction was not found.
        assertManualDispatchValidation(utrCheGkey, null, InventoryPropertyKeys.WORK_INSTRUCTION_NOT_FOUND_BY_GKEY);
        assertManualDispatchValidation(utrCheGkey, -1L, InventoryPropertyKeys.WORK_INSTRUCTION_NOT_FOUND_BY_GKEY);

        {
            // The move kind is cleared, and its old value comes back through invokeCallable's
            // result so it can be put back after the check.
            final WiMoveKindEnum originalMoveKind = (WiMoveKindEnum) sessionForYard1111()
                    .invokeCallable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        WiMoveKindEnum result = wi.getWiMoveKind();
                        wi.updateWiMoveKind(null);
                        return result;
                    })
                    .throwIfError()
                    .getResult();

            assertManualDispatchValidation(utrCheGkey, wiGkey, InventoryPropertyKeys.WORK_INSTRUCTION_UNKNOWN_MOVE_KIND);

            // Restoring the move kind keeps this fault from also showing up in the checks that
            // follow.
            sessionForYard1111()
                    .invokeRunnable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        wi.updateWiMoveKind(originalMoveKind);
                    })
                    .throwIfError();
        }

        {
            // The work queue is detached from the instruction, and its gkey is returned so the
            // same queue can be reattached afterwards.
            final Long wqGkey = (Long) sessionForYard1111()
                    .invokeCallable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        WorkQueue wq = wi.getWiWorkQueue();
                        wi.updateWiWorkQueue(null);
                        return wq.getWqGkey();
                    })
                    .throwIfError()
                    .getResult();

            // With no queue on the instruction, dispatch must report that the queue is null.
            assertManualDispatchValidation(utrCheGkey, wiGkey, InventoryPropertyKeys.WQ_NULL_FOR_WI);

            sessionForYard1111()
                    .invokeRunnable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        WorkQueue wq = WorkQueue.hydrate(wqGkey);
                        wi.updateWiWorkQueue(wq);
                    })
                    .throwIfError();
        }

        {
            // Locks the instruction's queue so dispatch reports a locked queue; the next step
            // unlocks it again.
            sessionForYard1111()
                    .invokeRunnable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        (wi.getWiWorkQueue()).setFieldValue(MovesField.WQ_IS_LOCKED, true);
                    })
                    .throwIfError();

            assertManualDispatchValidation(utrCheGkey, wiGkey, InventoryPropertyKeys.WQ_WORK_QUEUE_IS_LOCKED);

            sessionForYard1111()
                    .invokeRunnable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        (wi.getWiWorkQueue()).setFieldValue(MovesField.WQ_IS_LOCKED, false);
                    })
                    .throwIfError();
        }

        {
            // Marks the queue inactive for the inactive-queue check, then sets it active again
            // afterwards.
            sessionForYard1111()
                    .invokeRunnable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        (wi.getWiWorkQueue()).setActive(false);
                    })
                    .throwIfError();

            assertManualDispatchValidation(utrCheGkey, wiGkey, InventoryPropertyKeys.WQ_WORK_QUEUE_IS_NOT_ACTIVE);

            sessionForYard1111()
                    .invokeRunnable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        (wi.getWiWorkQueue()).setActive(true);
                    })
                    .throwIfError();
        }

        {
            // Setting the dispatch-hung flag must block dispatch with its own key; the flag is
            // cleared right after the check.
            sessionForYard1111()
                    .invokeRunnable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        wi.setFieldValue(MovesField.WI_IS_DISPATCH_HUNG, true);
                    })
                    .throwIfError();

            assertManualDispatchValidation(utrCheGkey, wiGkey, InventoryPropertyKeys.WORK_INSTRUCTION_DISPATCH_HUNG_SET);

            sessionForYard1111()
                    .invokeRunnable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        wi.setFieldValue(MovesField.WI_IS_DISPATCH_HUNG, false);
                    })
                    .throwIfError();
        }

        {
            // Builds a TBD empty export unit on the generic vessel visit of the thread's complex
            // and attaches it to the instruction.
            sessionForYard1111()
                    .invokeRunnable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        EquipType eqType = EquipType.findOrCreateEquipType("2200");
                        LineOperator line = LineOperator.findOrCreateLineOperator("MDL");
                        CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                        // Attach a TBD unit to the WI; with the TBDDIS parameter at "0" its dispatch must be refused
                        TbdUnit tbdUnit = TbdUnit.createTbdEmpty(ContextHelper.getThreadFacility(), vesselVisit, eqType,
                                line, UnitCategoryEnum.EXPORT);
                        wi.setFieldValue(MovesField.WI_TBD_UNIT, tbdUnit);
                        // The TBDDIS parameter is set to "0" in the same step, so the check below
                        // expects dispatch of a TBD-linked instruction to be refused.
                        ArgoTestUtil.setTBDDISEcParameter("0");
                    })
                    .throwIfError();

            assertManualDispatchValidation(utrCheGkey, wiGkey, InventoryPropertyKeys.WORK_INSTRUCTION_IS_FOR_TBD_DISPATCH_NOT_ALLOWED);

            sessionForYard1111()
                    .invokeRunnable(() -> {
                        WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
                        // Removing the TBD unit and setting TBDDIS to "1" returns the instruction
                        // to a state where no check above should fire.
                        wi.setFieldValue(MovesField.WI_TBD_UNIT, null);
                        ArgoTestUtil.setTBDDISEcParameter("1");
                    })
                    .throwIfError();

            // With every precondition restored, passing null as the expected key asserts that no
            // SEVERE message appears.
            assertManualDispatchValidation(utrCheGkey, wiGkey, null);
        }
    }

    /**
     * Calls manualDispatch once with a fresh collector, so messages never carry over between
     * checks. When a key is expected, it asserts only that this key is present, and other messages
     * are allowed. When the key is null, any SEVERE message fails the test.
     */
    private static void assertManualDispatchValidation(Long inCheGkey, Long inWiGkey, PropertyKey inExpectedException) {
        IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        inventoryBizFacade.manualDispatch(UserContextUtils.getSystemUserContext(), mc, inCheGkey, inWiGkey);

        // containsMessage matches the specific property key, not a message level.
        if (inExpectedException != null) {
            assertTrue("Expected exception not found: " + inExpectedException,
                    mc.containsMessage(inExpectedException));
        } else if (mc.containsMessageLevel(MessageLevel.SEVERE)) {
            fail("Call to biz facade API resulted in a severe message: " + mc.getMessages(MessageLevel.SEVERE));
        }
    }
}
