/*
 * Tests that an XpwWorkInstruction, built around a WorkInstruction, carries values set through its
 * setters onto that wrapped instruction. Each test first purges any unit with the container id and
 * creates a storage facility visit in the yard. Then, inside a yard session, it builds a planned
 * yard-move instruction with createYardWiForUfv, wraps it, sets the location fields and calls
 * finishPositionUpdate before asserting on the instruction. One test covers the slot-on-carriage
 * value across repeated, null and changed inputs; the other covers null and numeric history
 * distances.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import org.jetbrains.annotations.NotNull;

public class XpwWorkInstructionSaTestSuite extends AbstractInventoryTestCase {

    public XpwWorkInstructionSaTestSuite(String inS) {
        super(inS);
    }


    public void testFinishPositionUpdateRePosOnCarriage() {

        final String cntrId = "XWISTS";

        // Purging in its own session first means each run starts with no unit for this id, and
        // throwIfError stops the test before any unit is created if the purge fails.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId("XWISTS")
        ).throwIfError();
        // The visit is created outside the session lambda; its gkey is held in a final local so
        // the lambda can hydrate the visit again.
        final Long ufvGkey = createUfv(cntrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
        sessionForYard1111().invokeRunnable(() -> {

            LocPosition wiLocPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                "E04A.1", null, EquipBasicLengthEnum.BASIC20, true);
            WorkInstruction wi = createYardWiForUfv(ufvGkey, wiLocPos, 1.0);
            long posSlotOnCarriage = 1;
            String posSlotOnCarriageString = Long.toString(posSlotOnCarriage);
            // The position is seeded with the string "1" before wrapping, so the first
            // finishPositionUpdate meets the same slot-on-carriage value it is about to write.
            wi.getWiPosition().updatePosSlotOnCarriage(posSlotOnCarriageString);
            XpwWorkInstruction xpwWi = new XpwWorkInstruction(ContextHelper.getThreadYardKey(), wi);
            //Update XPW first
            String newWiPosSlot = "E04A.2";
            xpwWi.setWorkinstructionLocSlot(newWiPosSlot);
            xpwWi.setWorkinstructionLocOrientation(1L);
            xpwWi.setWorkinstructionLocId("YRD1111");
            xpwWi.setWorkinstructionLocType('Y');
            // The wrapper takes slot-on-carriage as a Long while the position stores a String, so
            // the assertions compare against Long.toString, e.g. 1 becomes "1".
            xpwWi.setWorkinstructionLocSlotOnCarriage(posSlotOnCarriage);
            //Now finish the poistion update
            xpwWi.finishPositionUpdate(EquipBasicLengthEnum.BASIC20);
            assertEquals("E04A.2", wi.getWiPosition().getPosSlot());
            assertEquals(Long.toString(1), wi.getWiPosition().getPosSlotOnCarriage());
            //Set the same value again and the set
            xpwWi.setWorkinstructionLocSlotOnCarriage(posSlotOnCarriage);
            //Now finish the position update
            xpwWi.finishPositionUpdate(EquipBasicLengthEnum.BASIC20);
            assertEquals("E04A.2", wi.getWiPosition().getPosSlot());
            assertEquals(Long.toString(1), wi.getWiPosition().getPosSlotOnCarriage());
            //check null value and then non null value
            xpwWi.setWorkinstructionLocSlotOnCarriage(null);
            //Now finish the position update
            xpwWi.finishPositionUpdate(EquipBasicLengthEnum.BASIC20);
            assertEquals("E04A.2", wi.getWiPosition().getPosSlot());
            assertEquals(null, wi.getWiPosition().getPosSlotOnCarriage());

            //Again set thesame value
            xpwWi.setWorkinstructionLocSlotOnCarriage(posSlotOnCarriage);
            //Now finish the poistion update
            xpwWi.finishPositionUpdate(EquipBasicLengthEnum.BASIC20);
            assertEquals("E04A.2", wi.getWiPosition().getPosSlot());
            assertEquals(Long.toString(1), wi.getWiPosition().getPosSlotOnCarriage());
            //Set different value
            xpwWi.setWorkinstructionLocSlotOnCarriage(2L);
            //Now finish the position update
            xpwWi.finishPositionUpdate(EquipBasicLengthEnum.BASIC20);

            assertEquals("E04A.2", wi.getWiPosition().getPosSlot());
            assertEquals(Long.toString(2), wi.getWiPosition().getPosSlotOnCarriage());

        }).throwIfError();
    }


    public void testFinishPositionUpdateHistoryMoveDistances() {
        final String cntrId = "XWISTS";

        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId("XWISTS")
        ).throwIfError();
        final Long ufvGkey = createUfv(cntrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
        sessionForYard1111().invokeRunnable(() -> {

            LocPosition wiLocPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                "E04A.1", null, EquipBasicLengthEnum.BASIC20, true);
            WorkInstruction wi = createYardWiForUfv(ufvGkey, wiLocPos, 1.0);
            // Nulling both distances on the instruction first means the null assertions after
            // finishPositionUpdate reflect the nulls passed through the wrapper.
            wi.setMvhsDistToStart(null);
            wi.setMvhsDistOfCarry(null);
            XpwWorkInstruction xpwWi = new XpwWorkInstruction(ContextHelper.getThreadYardKey(), wi);
            String newWiPosSlot = "E04A.2";
            xpwWi.setWorkinstructionLocSlot(newWiPosSlot);
            xpwWi.setWorkinstructionLocOrientation(1L);
            xpwWi.setWorkinstructionLocId("YRD1111");
            xpwWi.setWorkinstructionLocType('Y');
            // Only the two setter calls are guarded, so an exception from them becomes a test
            // failure with this message instead of an error.
            try {
                xpwWi.setWorkinstructionHistoryStartDistance(null);
                xpwWi.setWorkinstructionHistoryCarryDistance(null);
            } catch (Exception inE) {
                fail("There should be no exception in assigning History distance value to a null");
            }
            xpwWi.finishPositionUpdate(EquipBasicLengthEnum.BASIC20);
            assertNull(wi.getMvhsDistToStart());
            assertNull(wi.getMvhsDistOfCarry());


            xpwWi.finishPositionUpdate(EquipBasicLengthEnum.BASIC20);
            // These setters run after the last finishPositionUpdate and no finish call follows, so
            // the assertions expect the distances to reach the instruction as soon as they are
            // set.
            xpwWi.setWorkinstructionHistoryStartDistance(5L);
            xpwWi.setWorkinstructionHistoryCarryDistance(10L);
            assertEquals(5L, wi.getMvhsDistToStart().longValue());
            assertEquals(10L, wi.getMvhsDistOfCarry().longValue());


        }).throwIfError();
    }

    /**
     * Hydrates the facility visit and takes its yard visit for the thread's yard. It then finds or
     * creates queue "CWFUQ" of type YARD and creates a PLANNED YardMove instruction at inToPos
     * with the given move number. It is called only from inside sessionForYard1111 runnables,
     * which supply the thread yard it reads. The flush writes the new instruction before the
     * caller works with it.
     */
    @NotNull
    private static WorkInstruction createYardWiForUfv(long inUfvGkey, @NotNull LocPosition inToPos, double inMoveNumber) throws BizViolation {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
        UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
        WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("CWFUQ", WqTypeEnum.YARD);
        assertNotNull(wq);
        WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
        wi.updatePosition(inToPos);
        wi.updateWiMoveNumber(inMoveNumber);
        HibernateApi.getInstance().flush();
        return wi;
    }


}
