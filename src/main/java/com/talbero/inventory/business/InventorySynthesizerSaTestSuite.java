package com.talbero.inventory.business;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.DeckingDetailsFieldsEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;

import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;

import org.apache.commons.lang.time.DateUtils;

import static com.talbero.inventory.business.InventorySynthesizer.PUSHRATE_UNAVAILABLE;
import static com.talbero.inventory.business.InventorySynthesizer.PUSHRATE_WI_CONSIDERED_COMPLETE;
import static org.easymock.EasyMock.createNiceMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.reset;

/**
 * Tests for InventorySynthesizer's push rate offset, push rate time, WI deadline and
 * allocation-column helpers. Collaborators are EasyMock nice mocks, and each check builds a fresh
 * synthesizer.
 */
public class InventorySynthesizerSaTestSuite extends TestCase {

    /**
     * JUnit 3 style constructor, so a single test method can be run by name.
     */
    public InventorySynthesizerSaTestSuite(String inTestMethodName) {
        super(inTestMethodName);
    }

    /**
     * Each call below runs the full set of stage checks for both vessel load and vessel discharge,
     * picked by whether the offsets count as set.
     */
    public void testGetPushrateRelativeOffsetByWorkInstruction() throws NoSuchMethodException {
        //When a WI has no push rate offset set, then the pushrate offset should always be unavailable
        validateGetPushRateOffset(null, -1L);    //When relative offset is unknown
        validateGetPushRateOffset(null, 0L);     //When relative offset is known
        //When a WI has a push rate offset of -1, then the pushrate offset should always be unavailable
        validateGetPushRateOffset(-1L, -1L);    //When relative offset is unknown
        validateGetPushRateOffset(-1L, 0L);     //When relative offset is known
        //When a WI has some push rate offset set, but push rate relative offset is unknown, then the pushrate offset should be unavailable until the WI is considered complete
        validateGetPushRateOffset(60L, -1L);    //When relative offset is unknown
        //When a WI has some valid push rate offset, then the returned value should be equal to the push rate relative offset until the WI is considered complete
        validateGetPushRateOffset(0L, 0L);      //When relative offset is exactly 0
        validateGetPushRateOffset(60L, 0L);     //When relative offset is positive
        // Negative offsets other than -1 still count as set, and the relative offset is expected
        // back unchanged.
        validateGetPushRateOffset(-60L, -10L);   //When both offsets are negative
        validateGetPushRateOffset(-120L, -20L);  //When both offsets are negative
    }

    /**
     * Yard WIs follow their own rules, unlike the vessel kinds checked through
     * validateGetPushRateOffset.
     */
    public void testRelativeOffsetForYardWorkInstruction() {
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.YardMove, WiMoveStageEnum.NONE, -1L, -1L, PUSHRATE_UNAVAILABLE);             //When move kind is yard, and move stage is not applicable, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, -1L, -1L, PUSHRATE_UNAVAILABLE);          //When move kind is yard, and move stage is planned, the pushrate offset should be unavailable
        // From CARRY_READY onward a yard WI counts as complete, whatever the offsets are.
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.YardMove, WiMoveStageEnum.CARRY_READY, 60L, 120L, PUSHRATE_WI_CONSIDERED_COMPLETE); //When move kind is yard, and move stage is carry_ready, the pushrate offset should be WI_CONSIDERED_COMPLETE
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.YardMove, WiMoveStageEnum.CARRY_READY, 0L, 0L, PUSHRATE_WI_CONSIDERED_COMPLETE); //When move kind is yard, and move stage is carry_ready, the pushrate offset should be WI_CONSIDERED_COMPLETE
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.YardMove, WiMoveStageEnum.CARRY_UNDERWAY, 240L, 120L, PUSHRATE_WI_CONSIDERED_COMPLETE);    //When move kind is yard, and move stage is carry_underway, the pushrate offset should be WI_CONSIDERED_COMPLETE
        // With a set WI offset a planned yard WI yields a number. Here the base of 120 meets a WI
        // offset of 120 and gives 0.
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, 120L, 0L, 0L); //most basic case
        // The base is 120 (240 - 120) against a WI offset of 240, and the expected 120 is the
        // negation of the relative offset passed in.
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, 240L, -120L, 120L); //corner case
    }

    /**
     * Covers the three result kinds: a Date for a usable offset, the completion marker, and the
     * unavailable marker.
     */
    public void testConvertPushrateOffsetToAbsoluteTime() throws NoSuchMethodException {
        validatePushrateTime(0L);
        validatePushrateTime(60L);
        validatePushrateTime(1200L);
        validatePushrateTime(24000L);
        validatePushrateTime(2147483747L);//intMax+100
        // Integer.MIN_VALUE - 100, the negative twin of the case above.
        validatePushrateTime(-2147483748L);
        // -1 is the value the relative-offset tests treat as an absent offset.
        validatePushrateTime(-1L);
        // Null and a non-numeric object exercise the non-Date branches of validatePushrateTime.
        validatePushrateTime(null);
        validatePushrateTime("--");
    }

    /**
     * A null move kind yields no deadline.
     */
    public void testGetWiDeadlineMoveKindNull() {
        ValueSource valueSource = getValueSource(null, new Date(), 10L);

        InventorySynthesizer synthesizer = new InventorySynthesizer();

        assertNull("Expecting the value to be null", synthesizer.getWiDeadLine(valueSource));

    }

    /**
     * Only yard moves get a deadline, so a vessel load yields null.
     */
    public void testGetWiDeadlineMoveKindNotYard() {
        ValueSource valueSource = getValueSource(WiMoveKindEnum.VeslLoad, new Date(), 10L);

        InventorySynthesizer synthesizer = new InventorySynthesizer();

        assertNull("Expecting the value to be null", synthesizer.getWiDeadLine(valueSource));

    }

    public void testGetWiDeadlineMoveKindYard() {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so month 1 here is not January. Milliseconds keep the
        // current value, which does not matter because the expected value is built from the same
        // Date.
        cal.set(2019, 1, 1, 9, 15,0);
        Date date = cal.getTime();

        ValueSource valueSource = getValueSource(WiMoveKindEnum.YardMove, date, 10L);
        InventorySynthesizer synthesizer = new InventorySynthesizer();

        Date result = (Date)synthesizer.getWiDeadLine(valueSource);
        assertNotNull("Expecting the value to be non-null", result);
        // The deadline is the creation time plus the horizon in minutes: 9:15 plus 10 gives 9:25.
        assertEquals("Expecting the date to be ", DateUtils.addMinutes(date, 10), result);

    }

    /**
     * Without a creation time there is nothing to add the horizon to, so the result is null.
     */
    public void testGetWiDeadlineCreatedTimeNull() {
        ValueSource valueSource = getValueSource(WiMoveKindEnum.YardMove, null, 10L);

        InventorySynthesizer synthesizer = new InventorySynthesizer();

        assertNull("Expecting the value to be null", synthesizer.getWiDeadLine(valueSource));

    }

    /**
     * A null horizon also yields null rather than the bare creation time.
     */
    public void testGetWiDeadlineHorizonNull() {
        ValueSource valueSource = getValueSource(WiMoveKindEnum.YardMove, new Date(), null);

        InventorySynthesizer synthesizer = new InventorySynthesizer();

        assertNull("Expecting the value to be null", synthesizer.getWiDeadLine(valueSource));
    }

    /**
     * The allocation group and filter name keys do not show allocation data, while the thread name
     * key does.
     */
    public void testShowAllocationData() {

        DeckingDetailsFieldsEnum ddfAG = DeckingDetailsFieldsEnum.ALLOCATION_GROUP_NAME;
        assertFalse(InventorySynthesizer.shouldShowAllocationsData(ddfAG.getKey()));

        DeckingDetailsFieldsEnum ddfAF = DeckingDetailsFieldsEnum.ALLOCATION_FILTER_NAME;
        assertFalse(InventorySynthesizer.shouldShowAllocationsData(ddfAF.getKey()));

        DeckingDetailsFieldsEnum ddfTH = DeckingDetailsFieldsEnum.THREAD_NAME;
        assertTrue(InventorySynthesizer.shouldShowAllocationsData(ddfTH.getKey()));
    }

    private static ValueSource getValueSource(WiMoveKindEnum inWiMoveKindEnum, Date inTimeCreated, Long inTimeHorizon) {
        // A nice mock returns null for any field not stubbed here.
        ValueSource valueSource = createNiceMock(ValueSource.class);

        // anyTimes lets the synthesizer read each field as often as it likes, in any order.
        expect(valueSource.getFieldValue(MovesField.WI_GKEY)).andReturn(1L).anyTimes();
        expect(valueSource.getFieldValue(MovesField.WI_EMT_TIME_HORIZON_MIN)).andReturn(inTimeHorizon).anyTimes();
        expect(valueSource.getFieldValue(MovesField.WI_TIME_CREATED)).andReturn(inTimeCreated).anyTimes();
        expect(valueSource.getFieldValue(MovesField.WI_MOVE_KIND)).andReturn(inWiMoveKindEnum).anyTimes();

        // Until replay the mock only records expectations, so it must be switched before it is
        // handed out.
        replay(valueSource);
        return valueSource;
    }

    private void validatePushrateTime(Object inPushrateOffset) {
        InventorySynthesizer inventorySynthesizer = new InventorySynthesizer();
        Object actualTime = inventorySynthesizer.convertPushrateOffsetToAbsoluteTime(inPushrateOffset);
        if (actualTime instanceof Date) {
            // Only a Long input is expected to produce a Date, and the cast is made only in this
            // branch.
            int pushrateOffset = ((Long) inPushrateOffset).intValue();
            Calendar expectedTime = Calendar.getInstance();
            expectedTime.add(Calendar.SECOND, pushrateOffset);
            // The expected time is read after the call, so it is a few milliseconds later. Integer
            // division truncates toward zero, so any gap under one second in either direction
            // passes.
            assertTrue("expectedTime and actualTime should be equal", (expectedTime.getTime().getTime() - ((Date) actualTime).getTime()) / 1000 == 0);
        } else if (actualTime instanceof String) {
            assertEquals(PUSHRATE_WI_CONSIDERED_COMPLETE, actualTime);
        } else {
            assertEquals(PUSHRATE_UNAVAILABLE, actualTime);
        }
    }

    /**
     * This is the main test method, which encapsulates all the other "verify" functions.
     * @param inWiPushrateOffset Push rate offset valid/invalid value of a WI
     * @param inWiPushrateRelativeOffset Push rate relative offset value of a WI
     */
    private void validateGetPushRateOffset(Long inWiPushrateOffset, long inWiPushrateRelativeOffset) {
        // Only null and -1 mean the WI has no offset. Zero and other negative values, such as -60,
        // take the path for a set offset.
        if (inWiPushrateOffset != null && inWiPushrateOffset != -1L) {
            // A relative offset of -1 means it is unknown.
            if (inWiPushrateRelativeOffset == -1L) {//When a WI has some push rate offset set, but the push rate relative offset is unknown
                verifyValidPushrateOffsetAndInvalidPushrateRelativeOffsetForVesselDisch(inWiPushrateOffset, inWiPushrateRelativeOffset);
                verifyValidPushrateOffsetAndInvalidPushrateRelativeOffsetForVesselLoad(inWiPushrateOffset, inWiPushrateRelativeOffset);
            } else {//When a WI has some push rate offset set, and the push rate relative offset is set
                verifyValidPushrateOffsetAndPushrateRelativeOffsetForVesselDisch(inWiPushrateOffset, inWiPushrateRelativeOffset);
                verifyValidPushrateOffsetAndPushrateRelativeOffsetForVesselLoad(inWiPushrateOffset, inWiPushrateRelativeOffset);
            }
        } else {//When a WI doesn't have any push rate offset set
            verifyInvalidPushrateOffsetForVesselDisch(inWiPushrateOffset, inWiPushrateRelativeOffset);
            verifyInvalidPushrateOffsetForVesselLoad(inWiPushrateOffset, inWiPushrateRelativeOffset);
            // The move kinds other than vessel load and discharge are only checked with an absent
            // offset.
            verifyInvalidPushrateOffsetForNonLoadOrDischMove(inWiPushrateOffset, inWiPushrateRelativeOffset);
        }
    }

    /**
     * With the relative offset unknown, a load WI counts as complete from CARRY_COMPLETE onward.
     * That is one stage later than a discharge, which counts from CARRY_UNDERWAY.
     */
    private void verifyValidPushrateOffsetAndInvalidPushrateRelativeOffsetForVesselLoad(Long inWiPushrateOffset, long inWiPushrateRelativeOffset) {
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.NONE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                                 //When move kind is vessel load, and move stage is not applicable, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                              //When move kind is vessel load, and move stage is planned, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.FETCH_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                       //When move kind is vessel load, and move stage is FETCH_UNDERWAY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_READY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                         //When move kind is vessel load, and move stage is CARRY_READY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                       //When move kind is vessel load, and move stage is CARRY_UNDERWAY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);    //When move kind is vessel load, and move stage is CARRY_COMPLETE, the pushrate offset should be WI_CONSIDERED_COMPLETE
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PUT_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);          //When move kind is vessel load, and move stage is PUT_UNDERWAY, the pushrate offset should be WI_CONSIDERED_COMPLETE
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);              //When move kind is vessel load, and move stage is COMPLETE, the pushrate offset should be WI_CONSIDERED_COMPLETE
    }

    /**
     * For a discharge, CARRY_UNDERWAY already counts as complete, and PUT_UNDERWAY is not
     * exercised for this kind.
     */
    private void verifyValidPushrateOffsetAndInvalidPushrateRelativeOffsetForVesselDisch(Long inWiPushrateOffset, long inWiPushrateRelativeOffset) {
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.NONE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                                 //When move kind is vessel disch, and move stage is not applicable, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                              //When move kind is vessel disch, and move stage is planned, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.FETCH_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                       //When move kind is vessel disch, and move stage is FETCH_UNDERWAY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.CARRY_READY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                         //When move kind is vessel disch, and move stage is CARRY_READY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.CARRY_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);    //When move kind is vessel disch, and move stage is CARRY_UNDERWAY, the pushrate offset should be WI_CONSIDERED_COMPLETE
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.CARRY_COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);    //When move kind is vessel disch, and move stage is CARRY_COMPLETE, the pushrate offset should be WI_CONSIDERED_COMPLETE
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);              //When move kind is vessel disch, and move stage is COMPLETE, the pushrate offset should be WI_CONSIDERED_COMPLETE
    }

    /**
     * Once the relative offset is known it is returned as is, up to the same stage thresholds as
     * in the unknown case.
     */
    private void verifyValidPushrateOffsetAndPushrateRelativeOffsetForVesselLoad(Long inWiPushrateOffset, long inWiPushrateRelativeOffset) {
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.NONE, inWiPushrateOffset, inWiPushrateRelativeOffset, inWiPushrateRelativeOffset);         //When move kind is vessel load, and move stage is NONE, the push rate relative offset is returned
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, inWiPushrateRelativeOffset);      //When move kind is vessel load, and move stage is PLANNED, the push rate relative offset is returned
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.FETCH_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, inWiPushrateRelativeOffset);//When move kind is vessel load, and move stage is FETCH_UNDERWAY, the push rate relative offset is returned
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_READY, inWiPushrateOffset, inWiPushrateRelativeOffset, inWiPushrateRelativeOffset); //When move kind is vessel load, and move stage is CARRY_READY, the push rate relative offset is returned
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, inWiPushrateRelativeOffset); //When move kind is vessel load, and move stage is CARRY_UNDERWAY, the push rate relative offset is returned
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);      //When move kind is vessel load, and move stage is CARRY_COMPLETE, the pushrate offset should be WI_CONSIDERED_COMPLETE
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PUT_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);        //When move kind is vessel load, and move stage is PUT_UNDERWAY, the pushrate offset should be WI_CONSIDERED_COMPLETE
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);            //When move kind is vessel load, and move stage is COMPLETE, the pushrate offset should be WI_CONSIDERED_COMPLETE
    }

    private void verifyValidPushrateOffsetAndPushrateRelativeOffsetForVesselDisch(Long inWiPushrateOffset, long inWiPushrateRelativeOffset) {
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.NONE, inWiPushrateOffset, inWiPushrateRelativeOffset, inWiPushrateRelativeOffset);         //When move kind is vessel disch, and move stage is NONE, the push rate relative offset is returned
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, inWiPushrateRelativeOffset);      //When move kind is vessel disch, and move stage is PLANNED, the push rate relative offset is returned
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.FETCH_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, inWiPushrateRelativeOffset);// When move kind is vessel disch, and move stage is FETCH_UNDERWAY, the push rate relative offset is returned
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.CARRY_READY, inWiPushrateOffset, inWiPushrateRelativeOffset, inWiPushrateRelativeOffset); // When move kind is vessel disch, and move stage is CARRY_READY, the push rate relative offset is returned
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.CARRY_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);//When move kind is vessel disch, and move stage is CARRY_UNDERWAY, the pushrate offset should be WI_CONSIDERED_COMPLETE
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.CARRY_COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);  //When move kind is vessel disch, and move stage is CARRY_COMPLETE, the pushrate offset should be WI_CONSIDERED_COMPLETE
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_WI_CONSIDERED_COMPLETE);            //When move kind is vessel disch, and move stage is COMPLETE, the pushrate offset should be WI_CONSIDERED_COMPLETE
    }

    private void verifyInvalidPushrateOffsetForNonLoadOrDischMove(Long inWiPushrateOffset, long inWiPushrateRelativeOffset) {
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.Receival, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);           //When move kind is none of (vessel_load, vessel_disch), the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.Delivery, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);             //When move kind is none of (vessel_load, vessel_disch), the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.RailDisch, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);             //When move kind is none of (vessel_load, vessel_disch), the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.RailLoad, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);               //When move kind is none of (vessel_load, vessel_disch), the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.ShiftOnBoard, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);             //When move kind is none of (vessel_load, vessel_disch), the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                 //When move kind is none of (vessel_load, vessel_disch), the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.YardShift, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);               //When move kind is none of (vessel_load, vessel_disch), the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.Other, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                  //When move kind is none of (vessel_load, vessel_disch), the pushrate offset should be unavailable
    }

    /**
     * With an absent offset the result stays unavailable at every stage, COMPLETE included, so a
     * missing offset outweighs the move stage.
     */
    private void verifyInvalidPushrateOffsetForVesselLoad(Long inWiPushrateOffset, long inWiPushrateRelativeOffset) {
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.NONE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                //When move kind is vessel load, and move stage is not applicable, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);             //When move kind is vessel load, and move stage is planned, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.FETCH_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);      //When move kind is vessel load, and move stage is FETCH_UNDERWAY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_READY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);        //When move kind is vessel load, and move stage is CARRY_READY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);      //When move kind is vessel load, and move stage is CARRY_UNDERWAY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);     //When move kind is vessel load, and move stage is CARRY_COMPLETE, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PUT_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);         //When move kind is vessel load, and move stage is PUT_UNDERWAY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslLoad, WiMoveStageEnum.COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);             //When move kind is vessel load, and move stage is COMPLETE, the pushrate offset should be unavailable
    }

    /**
     * As for load: a missing offset keeps a discharge unavailable at every stage, including those
     * that count as complete when an offset is set.
     */
    private void verifyInvalidPushrateOffsetForVesselDisch(Long inWiPushrateOffset, long inWiPushrateRelativeOffset) {
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.NONE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);                //When move kind is vessel disch, and move stage is not applicable, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.PLANNED, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);             //When move kind is vessel disch, and move stage is planned, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.FETCH_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);      //When move kind is vessel disch, and move stage is FETCH_UNDERWAY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.CARRY_READY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);        //When move kind is vessel disch, and move stage is CARRY_READY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.CARRY_UNDERWAY, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);      //When move kind is vessel disch, and move stage is CARRY_UNDERWAY, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.CARRY_COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);     //When move kind is vessel disch, and move stage is CARRY_COMPLETE, the pushrate offset should be unavailable
        assertRelativePushrateOffsetMatches(WiMoveKindEnum.VeslDisch, WiMoveStageEnum.COMPLETE, inWiPushrateOffset, inWiPushrateRelativeOffset, PUSHRATE_UNAVAILABLE);             //When move kind is vessel disch, and move stage is COMPLETE, the pushrate offset should be unavailable
    }

    private void assertRelativePushrateOffsetMatches(WiMoveKindEnum inWiMoveKindEnum,
                                                     WiMoveStageEnum inWiMoveStageEnum,
                                                     Long inWiPushrateOffset,
                                                     long inWiPushrateRelativeOffset,
                                                     Object inExpectedResult) {
        InventorySynthesizer inventorySynthesizer = new InventorySynthesizer();
        // Nice mocks answer null, 0 or false for any getter not stubbed below, so only the stubbed
        // values steer the result.
        WorkInstruction wi = createNiceMock(WorkInstruction.class);

        WorkQueue wq = createNiceMock(WorkQueue.class);
        PointOfWork pow = createNiceMock(PointOfWork.class);
        expect(wq.getWqPowViaWorkShift()).andReturn(pow).anyTimes();
        expect(pow.getPointofworkPushRate()).andReturn(60L).anyTimes(); // This is static, for all test cases, we need some valid value for this for the logic to work
        // Only a strictly positive WI offset feeds the base offset. Zero, negative, -1 and null
        // offsets all get a base of 0 from the point of work.
        if (inWiPushrateOffset != null && inWiPushrateOffset > 0) {
            if (inWiPushrateRelativeOffset == -1L) {//In this case, the point of work push rate offset is guaranteed to be positive and greater than inWiPushrateOffset
                // For example, a WI offset of 60 gives a base of 61 here.
                expect(pow.getPointofworkBasePushrateOffset()).andReturn(inWiPushrateOffset + 1L).anyTimes();
            } else {
                // Keeps the base equal to the WI offset plus the relative offset, so the mock
                // agrees with the relative offset under test. For example 60 and 0 give a base of
                // 60, and 240 and -120 give a base of 120.
                expect(pow.getPointofworkBasePushrateOffset()).andReturn(inWiPushrateOffset + inWiPushrateRelativeOffset).anyTimes();
            }
        } else {
            expect(pow.getPointofworkBasePushrateOffset()).andReturn(0L).anyTimes();
        }

        expect(wi.getWiMoveKind()).andReturn(inWiMoveKindEnum).anyTimes();
        expect(wi.getWiMoveStage()).andReturn(inWiMoveStageEnum).anyTimes();
        expect(wi.getWiPushrateTimeOffset()).andReturn(inWiPushrateOffset).anyTimes();
        expect(wi.getWiWorkQueue()).andReturn(wq).anyTimes();
        replay(wi, wq, pow);

        // The expected value arrives as Object, and a long argument is boxed to Long. The result
        // therefore has to be a Long of the same value, or one of the two markers, for equality to
        // hold.
        assertEquals(inExpectedResult, inventorySynthesizer.getPushrateRelativeOffsetByWorkInstruction(wi));

        reset(wi);
    }
}
