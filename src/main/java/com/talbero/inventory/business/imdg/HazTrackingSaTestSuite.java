/*
 * Tests hazard tracking on units: attaching a Hazards entity to a Unit, the sequence numbers
 * HazardItems get on flush, and the comma-joined summary of a list's top UN numbers. setUp turns
 * the HAZARD_TRACKING setting on if it was off and records the prior state in a field, and
 * tearDown turns it back off only in that case. Most tests wrap their work in
 * startHibernateAtYard1111/endHibernate sessions and read sequence values only after
 * flushHibernate. To carry entities across sessions, they keep gkeys and re-hydrate them in a
 * later session.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HazTrackingSaTestSuite extends AbstractInventoryTestCase {


    public HazTrackingSaTestSuite(String inS) {
        super(inS);
    }


    public static Test suite() {
        return new TestSuite(HazTrackingSaTestSuite.class);
    }

    /**
     * Set in setUp and read in tearDown, so it holds the setting as it was before each test;
     * tearDown unboxes it, which relies on setUp having run first.
     */
    private Boolean hazTrackingAtTestStart;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        startHibernateAtYard1111();
        hazTrackingAtTestStart = ArgoConfig.HAZARD_TRACKING.isOn(ContextHelper.getThreadUserContext());
        // The setting is changed only when it was off, so a run where tracking is already on
        // leaves the configuration as it found it.
        if(!hazTrackingAtTestStart) {
            setSetting(ArgoConfig.HAZARD_TRACKING, Boolean.TRUE);
        }
        endHibernate();
    }

    @Override
    protected void tearDown() throws Exception {
        // The superclass teardown runs first, then a new session is opened just to restore the
        // setting.
        super.tearDown();
        startHibernateAtYard1111();
        if(!hazTrackingAtTestStart) {
            setSetting(ArgoConfig.HAZARD_TRACKING, Boolean.FALSE);
        }
        endHibernate();
    }

    public void testSameHazardInstance(){
        final String CTR_ID = "SUMU0327010";
        final String IMDG_CLASS = "1.2";
        final String UN_NBR = "5678";

        Serializable unitGkey = null;

        startHibernateAtYard1111();
        // Removes any unit with this equipment id before the create step, so
        // findOrCreatePreadvisedRoadUnit cannot return a unit left by an earlier run.
        purgeUnitsByEqId(CTR_ID);
        // Repeats setUp's check inside this test's own session before the unit is built.
        final Boolean hazTrackingEnabledAtStart = ArgoConfig.HAZARD_TRACKING.isOn(ContextHelper.getThreadUserContext());
        if (!hazTrackingEnabledAtStart) {
            setSetting(ArgoConfig.HAZARD_TRACKING, Boolean.TRUE);
        }
        endHibernate();
        try {
            startHibernateAtYard1111();
            Container ctr = createContainer(CTR_ID, "2200");
            Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
            // The gkey is kept so the unit can be hydrated again in a fresh session after this one
            // ends.
            unitGkey = unit.getUnitGkey();

            Hazards haz = Hazards.createHazardsEntity();
            haz.addHazardItem(IMDG_CLASS, UN_NBR);
            unit.attachHazards(haz);
            // endHibernate sits inside the try, so on a BizViolation failOnException handles the
            // error and this end call is skipped.
            endHibernate();
        } catch (BizViolation bv){
            failOnException("Exception in testSameHazardInstance: ", bv);
        }
        // unitGkey stays null if the try block failed before the unit was created.
        assertNotNull(unitGkey);
        startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unitGkey);
        Hazards haz = unit.getUnitGoods().getGdsHazards();
        assertNotNull(haz);
        List hazItems = haz.getHzrdItems();
        assertNotNull(hazItems);
        assertEquals(1, hazItems.size());
        HazardItem hi = (HazardItem) hazItems.get(0);
        // The class was added as the string "1.2" and is expected to come back as
        // ImdgClass.IMDG_12.
        assertEquals(ImdgClass.IMDG_12, hi.getHzrdiImdgClass());
        assertEquals(UN_NBR, hi.getHzrdiUNnum());
        // Attaching the same Hazards instance that the unit already holds must leave one item with
        // the same class and UN number, as the repeated checks below confirm.
        unit.attachHazards(haz);
        haz = unit.getUnitGoods().getGdsHazards();
        assertNotNull(haz);
        hazItems = haz.getHzrdItems();
        assertNotNull(hazItems);
        assertEquals(1, hazItems.size());
        hi = (HazardItem) hazItems.get(0);
        assertEquals(ImdgClass.IMDG_12, hi.getHzrdiImdgClass());
        assertEquals(UN_NBR, hi.getHzrdiUNnum());
        endHibernate();
    }


    public void testHazItemSeq() {
        startHibernateAtYard1111();
        Hazards haz = Hazards.createHazardsEntity();

        HazardItem i1 = haz.addHazardItem(ImdgClass.IMDG_1, "1");
        HazardItem i2 = haz.addHazardItem(ImdgClass.IMDG_1, "1");

        // sequence starts at 1
        flushHibernate();

        // Both items were added before a single flush and get 1 and 2 in the order they were
        // added.
        assertEquals(Long.valueOf(1), i1.getHzrdiSeq());
        assertEquals(Long.valueOf(2), i2.getHzrdiSeq());


        HazardItem i3 = haz.addHazardItem(ImdgClass.IMDG_1, "1");
        // should be 3 (after flushing Hibernate)
        flushHibernate();
        assertEquals(Long.valueOf(3), i3.getHzrdiSeq());

        // Subject to Hibernate flushing: Sequence is based on last Seq + 1.
        //  Items leaving the list make no difference, as the Seq number is not affected by their presence on the list.
        haz.deleteHazardItem(i1);
        // i1 held 1 and i3 still holds 3, so the next value is 3 + 1 = 4 and the freed 1 is not
        // reused.
        HazardItem i4 = haz.addHazardItem(ImdgClass.IMDG_1, "1");
        // sequence continues after the first item is deleted, so should be 4 (since 3 was added previously)
        flushHibernate();
        assertEquals(Long.valueOf(4), i4.getHzrdiSeq());

        endHibernate();
    }

    /**
     * Builds three items in a standalone Hazards and flushes so they get sequence values, then
     * attaches them to a unit. Each item's seq is set to null in its own session, only i2's UN
     * number is updated, and the test checks in fresh sessions that all three items have a seq
     * again.
     */
    public void testUpdateHzrdItemSeq(){
        final String CTR_ID = "SPCU1231001";
        final String UN_NBR_ONE = "SPK";
        final String UN_NBR_TWO = "PSK";
        final String UN_NBR_THREE = "KSP";
        final String UN_NBR_UPDATE = "P";

        startHibernateAtYard1111();
        purgeUnitsByEqId(CTR_ID);
        endHibernate();

        startHibernateAtYard1111();

        // Create Hazards.
        Hazards haz = Hazards.createHazardsEntity();
        // The gkey is read straight after createHazardsEntity, before any flush, and is later
        // passed to attachHazardsToUnit.
        Serializable hzrdGkey = haz.getHzrdGkey();
        HazardItem i1 = haz.addHazardItem(ImdgClass.IMDG_1, UN_NBR_ONE);
        HazardItem i2 = haz.addHazardItem(ImdgClass.IMDG_2, UN_NBR_TWO);
        HazardItem i3 = haz.addHazardItem(ImdgClass.IMDG_3, UN_NBR_THREE);

        // flush Hibernate so that Seq values are assigned.
        flushHibernate();
        endHibernate();

        attachHazardsToUnit(CTR_ID, hzrdGkey);

        startHibernateAtYard1111();

        // obtain the gkeys of the HazardItems.
        Serializable hzrdiGkey1 = i1.getHzrdiGkey();
        Serializable hzrdiGkey2 = i2.getHzrdiGkey();
        Serializable hzrdiGkey3 = i3.getHzrdiGkey();

        endHibernate();

        Serializable[] hzrdiGkeys = {hzrdiGkey1, hzrdiGkey2, hzrdiGkey3};

        nullifySeq(hzrdiGkeys);

        // Update HazardItem i2 but not its Seq.
        startHibernateAtYard1111();
        i2 = HazardItem.hydrate(hzrdiGkey2);
        // Only the UN number is changed here; the seq values stay null until the update path
        // handles them.
        i2.updateHzrdiUNnum(UN_NBR_UPDATE);
        endHibernate();

        // make sure that every HazardItem has a Seq again after the update.
        assertHzrdiSeqToNotNull(hzrdiGkeys);
    }

    /**
     * Unlike testHazItemSeq, the item deleted here holds the highest seq. After 1 and 2 are
     * assigned, deleting seq 2 leaves 1 as the highest, so the next item gets 1 + 1 = 2 again.
     * Each later add then steps up by one, from 3 to 7.
     */
    public void testHazItemSeqDuplicates() {
        startHibernateAtYard1111();
        Hazards haz = Hazards.createHazardsEntity();

        HazardItem hazardItem = haz.addHazardItem(ImdgClass.IMDG_16, "1");

        // sequence starts at 1
        flushHibernate();

        assertEquals(Long.valueOf(1), hazardItem.getHzrdiSeq());

        // Add another hazards item
        hazardItem = haz.addHazardItem(ImdgClass.IMDG_2, "1");

        flushHibernate();
        // should be 2 (after flushing Hibernate)
        assertEquals(Long.valueOf(2), hazardItem.getHzrdiSeq());

        // Delete the item and add a new one
        haz.deleteHazardItem(hazardItem);
        // The new item takes the seq freed by the deleted one because no remaining item holds a
        // higher value.
        hazardItem = haz.addHazardItem(ImdgClass.IMDG_7, "1");

        flushHibernate();
        // should be 2 (after flushing Hibernate)
        assertEquals(Long.valueOf(2), hazardItem.getHzrdiSeq());


        hazardItem = haz.addHazardItem(ImdgClass.IMDG_13, "1");
        flushHibernate();
        // should be 3 (after flushing Hibernate)
        assertEquals(Long.valueOf(3), hazardItem.getHzrdiSeq());

        hazardItem = haz.addHazardItem(ImdgClass.IMDG_8, "1");
        flushHibernate();
        // should be 4 (after flushing Hibernate)
        assertEquals(Long.valueOf(4), hazardItem.getHzrdiSeq());

        hazardItem = haz.addHazardItem(ImdgClass.IMDG_14, "1");
        flushHibernate();
        // should be 5 (after flushing Hibernate)
        assertEquals(Long.valueOf(5), hazardItem.getHzrdiSeq());

        hazardItem = haz.addHazardItem(ImdgClass.IMDG_9, "1");
        flushHibernate();
        // should be 6 (after flushing Hibernate)
        assertEquals(Long.valueOf(6), hazardItem.getHzrdiSeq());

        hazardItem = haz.addHazardItem(ImdgClass.IMDG_2, "1");
        flushHibernate();
        // should be 7 (after flushing Hibernate)
        assertEquals(Long.valueOf(7), hazardItem.getHzrdiSeq());

        endHibernate();
    }

    /**
     * Deletes the two middle items while seq 4 remains, so the next item gets 4 + 1 = 5 rather
     * than filling 2 or 3.
     */
    public void testHazItemSeqRandomDeletion() {
        final String CTR_ID = "MYCU1231001";
        startHibernateAtYard1111();
        Hazards haz = Hazards.createHazardsEntity();
        Serializable hzrdGkey = haz.getHzrdGkey();

        HazardItem i1 = haz.addHazardItem(ImdgClass.IMDG_1, "1");
        HazardItem i2 = haz.addHazardItem(ImdgClass.IMDG_13, "1");

        // sequence starts at 1
        flushHibernate();

        assertEquals(Long.valueOf(1), i1.getHzrdiSeq());
        assertEquals(Long.valueOf(2), i2.getHzrdiSeq());


        HazardItem i3 = haz.addHazardItem(ImdgClass.IMDG_16, "1");
        // should be 3 (after flushing Hibernate)
        flushHibernate();
        assertEquals(Long.valueOf(3), i3.getHzrdiSeq());

        HazardItem i4 = haz.addHazardItem(ImdgClass.IMDG_7, "1");
        // should be 4 (after flushing Hibernate)
        flushHibernate();
        assertEquals(Long.valueOf(4), i4.getHzrdiSeq());

        haz.deleteHazardItem(i2);
        haz.deleteHazardItem(i3);

        HazardItem i5 = haz.addHazardItem(ImdgClass.IMDG_8, "1");
        // should be 5 (after flushing Hibernate), even though i2(2) and i3(3) have been deleted from Hazard list
        flushHibernate();
        assertEquals(Long.valueOf(5), i5.getHzrdiSeq());

        endHibernate();
        // Runs after endHibernate and uses the gkey read at creation; the literal is the same id
        // as CTR_ID.
        attachHazardsToUnit("MYCU1231001", hzrdGkey);
    }

    public void testHazSeqNeedsInitialization() {
        startHibernateAtYard1111();
        Hazards haz = Hazards.createHazardsEntity();

        HazardItem i1 = haz.addHazardItem(ImdgClass.IMDG_1, "1");
        HazardItem i2 = haz.addHazardItem(ImdgClass.IMDG_1, "1");

        // Sequence values exist only after this flush; seqNeedsInitialization is checked once both
        // items hold 1 and 2.
        flushHibernate();
        assertEquals(Long.valueOf( 2), i2.getHzrdiSeq());
        assertEquals(Long.valueOf( 1), i1.getHzrdiSeq());

        // There shouldn't be a need to initialize, as 2 items were successfully stored.
        assertFalse("Sequence is not initialized", haz.seqNeedsInitialization());
        endHibernate();

    }
    public void testHazGetLastItem() {
        startHibernateAtYard1111();
        Hazards haz = Hazards.createHazardsEntity();

        HazardItem i1 = haz.addHazardItem(ImdgClass.IMDG_1, "1");
        HazardItem i2 = haz.addHazardItem(ImdgClass.IMDG_1, "1");

        // The flush gives the items seq 1 and 2, and getLastItem is then expected to return i2.
        flushHibernate();
        assertEquals(Long.valueOf( 1), i1.getHzrdiSeq());
        assertEquals(Long.valueOf( 2), i2.getHzrdiSeq());


        // The item with the highest sequence is the last item.
        assertEquals("Sequence is not initialized", i2, haz.getLastItem());
        endHibernate();

    }

    /**
     * Uses a plain new Hazards() with no session, because getTopThreeUniqueHazUNNums is static and
     * reads only the list passed to it. The list is grown and shrunk step by step and the expected
     * string is checked at each step.
     */
    public void testHazGetTopThreeUniqueHazUNNums() {
        Hazards haz = new Hazards();

        HazardItem i1 = haz.addHazardItem(ImdgClass.IMDG_1, "1111");
        HazardItem i2 = haz.addHazardItem(ImdgClass.IMDG_1, "1111");
        HazardItem i3 = haz.addHazardItem(ImdgClass.IMDG_2, "1111");
        HazardItem i4 = haz.addHazardItem(ImdgClass.IMDG_1, "1111");

        HazardItem i5 = haz.addHazardItem(ImdgClass.IMDG_1, "2222");
        HazardItem i6 = haz.addHazardItem(ImdgClass.IMDG_3, "3333");

        HazardItem i7 = haz.addHazardItem(ImdgClass.IMDG_1, "1212");

        List<HazardItem> hazItems = new ArrayList<HazardItem>();

        // no haz items
        assertEquals("", Hazards.getTopThreeUniqueHazUNNums(hazItems));

        // Single haz item
        hazItems.add(i1);
        assertEquals("1111", Hazards.getTopThreeUniqueHazUNNums(hazItems));

        // Single haz UN number with multiple haz items
        hazItems.add(i2);
        assertEquals("1111", Hazards.getTopThreeUniqueHazUNNums(hazItems));

        // i3 has a different IMDG class but the same UN number, so it adds no new entry to the
        // string.
        hazItems.add(i3);
        assertEquals("1111", Hazards.getTopThreeUniqueHazUNNums(hazItems));

        // 1111 now appears three times and 2222 once, giving two entries in that order.
        hazItems.add(i5);
        assertEquals("1111,2222", Hazards.getTopThreeUniqueHazUNNums(hazItems));

        hazItems.add(i6);
        assertEquals("1111,2222,3333", Hazards.getTopThreeUniqueHazUNNums(hazItems));

        hazItems.add(i7);
        // With four distinct numbers only three are kept, and the expected string keeps 1212 over
        // 3333 although each appears once.
        assertEquals("1111,2222,1212", Hazards.getTopThreeUniqueHazUNNums(hazItems));

        // remove(1) drops i2, leaving i1, i3, i5, i6, i7; remove(3) then drops i6, leaving i1, i3,
        // i5, i7, which is 1111 twice, 2222 once and 1212 once.
        hazItems.remove(1);
        hazItems.remove(3);
        assertEquals("1111,2222,1212", Hazards.getTopThreeUniqueHazUNNums(hazItems));

        // Adding i4 and then removing index 1 (i3) leaves i1, i5, i7, i4.
        hazItems.add(i4);
        // 1111, 2222, 1212, 1111 with 1111 having more count..only three UN numbers remain, so none gets booted off.
        hazItems.remove(1);
        assertEquals("1111,2222,1212", Hazards.getTopThreeUniqueHazUNNums(hazItems));

    }

    /* Get HazardItems of Hazards, and verify if the sequence numbers are sequentially continuous and non-duplicated */
    private void assertNonDuplicateSeq(Serializable inHzrdgkey){
        // Hydrates the Hazards in its own session and checks the items as returned by ensureItems.
        startHibernateAtYard1111();
        Hazards haz = Hazards.hydrate(inHzrdgkey);
        List<HazardItem> hazItems = haz.ensureItems();

        // Index i must hold seq i + 1, so three items must read 1, 2, 3 in list order; a gap left
        // by a deletion, or any other order, fails the assertion.
        for(int i = 0; i < hazItems.size(); i++) {
            HazardItem hazItem = hazItems.get(i);
            int j = i + 1;
            assertEquals(Long.valueOf(j), hazItem.getHzrdiSeq());
        }
        endHibernate();
    }

    private void nullifySeq(Serializable[] inHzrdiGkeys){
        // Each item gets its own session, so every null seq is written out by its endHibernate
        // before the next item is loaded.
        for(Serializable hzrdiGkey : inHzrdiGkeys) {
            startHibernateAtYard1111();
            HazardItem i1 = HazardItem.hydrate(hzrdiGkey);
            // A gkey that hydrates to null is skipped rather than failing the helper.
            if (i1 != null) {
                i1.setHzrdiSeq(null);
            }
            endHibernate();
        }
    }

    private void assertHzrdiSeqToNotNull(Serializable[] inHzrdiGkeys) {
        for(Serializable hzrdiGkey : inHzrdiGkeys) {
            // Each item is hydrated in a new session, so the check sees the stored seq rather than
            // an object from an earlier session.
            startHibernateAtYard1111();
            HazardItem item = HazardItem.hydrate(hzrdiGkey);

            assertNotNull("Seq is null for item " + item.getHzrdiUNnum(), item.getHzrdiSeq());
            endHibernate();
        }
    }
}
