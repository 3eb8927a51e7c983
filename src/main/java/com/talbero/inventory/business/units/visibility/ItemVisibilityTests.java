/*
 * JUnit tests for chains of visitors linked with next, where each InMemoryTestVisitor keeps its
 * on-board items, load plans and discharge plans in plain lists, and each InMemoryVisitorItem
 * wraps one item. Most tests build three visitors on one carrier, link V1 to V2 to V3, act through
 * an item (planLoadOn, loadOn, planDischarge, shiftOnBoard) or through V1, and then check what
 * every visitor holds. The assertions on V2 and V3 expect an action on V1 to be carried forward
 * along the links, so the links are made before any item is planned or loaded.
 */
package com.talbero.inventory.business.units.visibility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.Assert;
import org.junit.Test;

public class ItemVisibilityTests {

    @Test
    public void createVisitorRotation() {

        // All three share carrier id "V", which is what allows next(v2) and next(v3) to link them.
        ITestVisitor<String, String, String, String> v1 = new InMemoryTestVisitor("V1", "V", "F1");
        ITestVisitor<String, String, String, String> v2 = new InMemoryTestVisitor("V2", "V", "F2");
        ITestVisitor<String, String, String, String> v3 = new InMemoryTestVisitor("V3", "V", "F3");

        Assert.assertEquals("V1", v1.getId());
        Assert.assertEquals("V2", v2.getId());
        Assert.assertEquals("V3", v3.getId());

        Assert.assertEquals("F1", v1.getLocation());
        Assert.assertEquals("F2", v2.getLocation());
        Assert.assertEquals("F3", v3.getLocation());

        // next(IVisitor) links in place, and getNext reads the link back for the assertions below.
        v1.next(v2);
        v2.next(v3);

        Assert.assertEquals(v2, v1.getNext());
        Assert.assertEquals(v3, v2.getNext());

    }

    @Test
    public void setNextVisitToDifferentCarrier() {
        // The carrier ids "V1" and "V2" differ, and that is the only change from the linking
        // above, so next must throw NotTheSameCarrierException.
        ITestVisitor<String, String, String, String> v1 = new InMemoryTestVisitor("V1", "V1", "F1");
        ITestVisitor<String, String, String, String> v2 = new InMemoryTestVisitor("V2", "V2", "F2");

        try {
            v1.next(v2);
            Assert.fail("Shouldnt have worked as v1 and v2 both have different carriers");
        } catch (NotTheSameCarrierException e) {
            Assert.assertTrue(true);
        }
    }

    @Test
    public void createVisitorRotationOnTheFly() {
        ITestVisitor<String, String, String, String> v1 = new InMemoryTestVisitor("V1", "V", "F1");

        // next(String) builds a new InMemoryTestVisitor with V1's id and carrier at location F2
        // and links it, so every visitor in this chain reports id V1.
        IVisitor<String, String, String, String> v2 = v1.next("F2");
        Assert.assertNotNull(v2);

        IVisitor<String, String, String, String> v3 = v2.next("F3");

        Assert.assertEquals("V1", v1.getId());
        Assert.assertEquals("V1", v2.getId());
        Assert.assertEquals("V1", v3.getId());

        Assert.assertEquals("F1", v1.getLocation());
        Assert.assertEquals("F2", v2.getLocation());
        Assert.assertEquals("F3", v3.getLocation());

        // Visitor equality compares ids only, so both sides of these checks carry id V1.
        Assert.assertEquals(v2, v1.getNext());
        Assert.assertEquals(v3, v2.getNext());
    }


    @Test
    public void preventCircularVisitRef() {
        ITestVisitor<String, String, String, String> v1 = new InMemoryTestVisitor("V1", "V", "F1");
        ITestVisitor<String, String, String, String> v2 = new InMemoryTestVisitor("V2", "V", "F2");
        ITestVisitor<String, String, String, String> v3 = new InMemoryTestVisitor("V3", "V", "F3");

        v1.next(v2);

        try {
            // With V1 to V2 already linked, linking V2 back to V1 would close a loop and is
            // expected to throw VisitRefCircularException.
            v2.next(v1);
            Assert.fail("Cannot link v2-v1 as v1-v2 already exists");
        } catch (VisitRefCircularException e) {
            Assert.assertTrue(true);
        }

        // Repeating the existing V1 to V2 link and extending it to V3 are expected not to throw.
        v1.next(v2);
        v2.next(v3);
    }

    @Test
    public void planItem() {
        ITestVisitor<String, String, String, String> v1 = new InMemoryTestVisitor("V1", "V", "F1");
        ITestVisitor<String, String, String, String> v2 = new InMemoryTestVisitor("V2", "V", "F2");
        ITestVisitor<String, String, String, String> v3 = new InMemoryTestVisitor("V3", "V", "F3");

        Assert.assertEquals("V1", v1.getId());

        v1.next(v2);
        v2.next(v3);

        ITestVisitorItem<String, String, String, String> item = new InMemoryVisitorItem("Item");

        // planLoadOn calls v1.planLoad, which appends a plan to V1's load-plan list and passes it
        // to V1's rotation.
        item.planLoadOn(v1, "X");

        // V1 is expected to hold only the plan, while V2 and V3 already show the item on board.
        Assert.assertTrue(v1.hasLoadPlan(item.getItem()));
        Assert.assertFalse(v1.hasOnBoardItem(item.getItem()));
        Assert.assertNotNull(v2.findOnBoardItem(item.getItem()));
        // If V3 has no entry, findOnBoardItem returns null and getItem throws
        // NullPointerException, so this line fails either way when the item is missing.
        Assert.assertTrue(v3.hasOnBoardItem(v3.findOnBoardItem(item.getItem()).getItem()));

    }

    @Test
    public void loadItem() {
        ITestVisitor<String, String, String, String> v1 = new InMemoryTestVisitor("V1", "V", "F1");
        ITestVisitor<String, String, String, String> v2 = new InMemoryTestVisitor("V2", "V", "F2");
        ITestVisitor<String, String, String, String> v3 = new InMemoryTestVisitor("V3", "V", "F3");

        Assert.assertEquals("V1", v1.getId());

        v1.next(v2);
        v2.next(v3);

        ITestVisitorItem<String, String, String, String> item = new InMemoryVisitorItem("Item");

        // loadOn sets the item's visitor and position, then v1.load creates a separate
        // InMemoryVisitorItem in V1's on-board list, so this item object is never stored itself.
        item.loadOn(v1, "X");

        Assert.assertTrue(v1.hasOnBoardItem(item.getItem()));
        Assert.assertTrue(v2.hasOnBoardItem(v2.findOnBoardItem(item.getItem()).getItem()));
        Assert.assertTrue(v3.hasOnBoardItem(v3.findOnBoardItem(item.getItem()).getItem()));


    }

    @Test
    public void deletePlan() {
        ITestVisitor<String, String, String, String> v1 = new InMemoryTestVisitor("V1", "V", "F1");
        ITestVisitor<String, String, String, String> v2 = new InMemoryTestVisitor("V2", "V", "F2");
        ITestVisitor<String, String, String, String> v3 = new InMemoryTestVisitor("V3", "V", "F3");

        Assert.assertEquals("V1", v1.getId());

        v1.next(v2);
        v2.next(v3);

        ITestVisitorItem<String, String, String, String> item = new InMemoryVisitorItem("Item");

        item.planLoadOn(v1, "X");

        Assert.assertTrue(v2.hasOnBoardItem(v2.findOnBoardItem(item.getItem()).getItem()));
        Assert.assertTrue(v3.hasOnBoardItem(v3.findOnBoardItem(item.getItem()).getItem()));

        // TestVisitor.deleteLoadPlan hands the rotation whatever retrieveLoadPlan returns, which
        // is null in the in-memory visitor, and then removes the list entry that matches the item.
        v1.deleteLoadPlan(item.getItem());
    }

    @Test
    public void rePlan() {

        ITestVisitor<String, String, String, String> v1 = new InMemoryTestVisitor("V1", "V", "F1");
        ITestVisitor<String, String, String, String> v2 = new InMemoryTestVisitor("V2", "V", "F2");
        ITestVisitor<String, String, String, String> v3 = new InMemoryTestVisitor("V3", "V", "F3");

        Assert.assertEquals("V1", v1.getId());

        v1.next(v2);
        v2.next(v3);

        ITestVisitorItem<String, String, String, String> item = new InMemoryVisitorItem("Item");

        item.planLoadOn(v1, "X");
        // A second plan for the same item at V2; afterwards V1 should have no on-board entry, V2 a
        // load plan and V3 the item on board.
        item.planLoadOn(v2, "Y");

        Assert.assertFalse(v1.hasOnBoardItem(item.getItem()));
        Assert.assertTrue(v2.hasLoadPlan(item.getItem()));
        Assert.assertTrue(v3.hasOnBoardItem(v3.findOnBoardItem(item.getItem()).getItem()));

    }

    @Test
    public void planDischargeAtV2() {
        ITestVisitor<String, String, String, String> v1 = new InMemoryTestVisitor("V1", "V", "F1");
        ITestVisitor<String, String, String, String> v2 = new InMemoryTestVisitor("V2", "V", "F2");
        ITestVisitor<String, String, String, String> v3 = new InMemoryTestVisitor("V3", "V", "F3");

        Assert.assertEquals("V1", v1.getId());

        v1.next(v2);
        v2.next(v3);

        ITestVisitorItem<String, String, String, String> item = new InMemoryVisitorItem("Item");

        item.planLoadOn(v1, "X");

        // These are the entries found at V2 and V3 after planning at V1, and they are separate
        // objects from item.
        IVisitorItem<String, String, String, String> itemAtV2 = v2.findOnBoardItem(item.getItem());
        IVisitorItem<String, String, String, String> itemAtV3 = v3.findOnBoardItem(item.getItem());

        Assert.assertTrue(v1.hasLoadPlan(item.getItem()));
        Assert.assertFalse(v1.hasOnBoardItem(item.getItem()));
        Assert.assertTrue(v2.hasOnBoardItem(itemAtV2.getItem()));
        Assert.assertTrue(v3.hasOnBoardItem(itemAtV3.getItem()));

        ((ITestVisitorItem)itemAtV2).planDischarge("X");

        // planDischarge on the V2 entry goes through that entry's getVisitor(), and afterwards V2
        // should still carry the item while V3 no longer does.
        Assert.assertFalse(v1.hasOnBoardItem(item.getItem()));
        Assert.assertTrue(v2.hasOnBoardItem(itemAtV2.getItem()));
        Assert.assertFalse(v3.hasOnBoardItem(itemAtV3.getItem()));
    }

    @Test
    public void shiftOnBoard() {
        ITestVisitor<String, String, String, String> v1 = new InMemoryTestVisitor("V1", "V", "F1");
        ITestVisitor<String, String, String, String> v2 = new InMemoryTestVisitor("V2", "V", "F2");
        ITestVisitor<String, String, String, String> v3 = new InMemoryTestVisitor("V3", "V", "F3");

        v1.next(v2);
        v2.next(v3);

        ITestVisitorItem<String, String, String, String> item1 = new InMemoryVisitorItem("Item");

        item1.loadOn(v1, "X");

        // item2 and item3 are the entries held by V2 and V3; the checks below compare their
        // positions after the shift.
        IVisitorItem<String, String, String, String> item2 = v2.findOnBoardItem(item1.getItem());
        IVisitorItem<String, String, String, String> item3 = v3.findOnBoardItem(item1.getItem());

        Assert.assertTrue(v1.hasOnBoardItem(item1.getItem()));
        Assert.assertTrue(v2.hasOnBoardItem(item2.getItem()));
        Assert.assertTrue(v3.hasOnBoardItem(item3.getItem()));

        Assert.assertEquals("X", item1.getPosition());
        Assert.assertEquals("X", item2.getPosition());
        Assert.assertEquals("X", item3.getPosition());

        // item1 sets its own position first because it is not the entry in V1's list, then
        // v1.shiftOnBoard moves the stored entry and propagates, so all three report Y.
        item1.shiftOnBoard("Y");

        Assert.assertEquals("Y", item1.getPosition());
        Assert.assertEquals("Y", item2.getPosition());
        Assert.assertEquals("Y", item3.getPosition());

    }

    @Test
    public void dischargeItem() {
        Assert.assertTrue(true);
    }

    @Test
    public void correctPosition() {
        Assert.assertTrue(true);
    }

    @Test
    public void loadUfv() {
        Assert.assertTrue(true);
    }

    @Test
    public void planShiftOnBoard() {
        Assert.assertTrue(true);
    }

    @Test
    public void planLoad() {
        Assert.assertTrue(true);
    }

    @Test
    public void planDischarge() {
        Assert.assertTrue(true);
    }

    @Test
    public void updatePlanShiftOnBoard() {
        Assert.assertTrue(true);
    }

    @Test
    public void updatePlanLoadPosition() {
        Assert.assertTrue(true);
    }

    @Test
    public void deleteLoadPlan() {
        Assert.assertTrue(true);
    }

    @Test
    public void deleteDischargePlan() {
        Assert.assertTrue(true);
    }

    @Test
    public void deleteShiftOnBoardPlan() {
        Assert.assertTrue(true);
    }

    @Test
    public void departCv() {
        Assert.assertTrue(true);
    }

    @Test
    public void deleteVisit() {
        Assert.assertTrue(true);
    }

    @Test
    public void insertVisit() {
        Assert.assertTrue(true);
    }

    @Test
    public void moveVisit() {
        Assert.assertTrue(true);
    }

    /**
     * Visitor backed by three ArrayLists; every lookup is a linear scan that compares getItem()
     * with equals.
     */
    private static class InMemoryTestVisitor extends TestVisitor<String, String, String, String> {

        InMemoryTestVisitor(String inId, String inCarrierId, String inLocation) {
            super(inId, inCarrierId, inLocation);
        }

        /**
         * Returns null for every item, so the rotation receives a null plan on deleteLoadPlan; the
         * list entry itself is found by findLoadPlanItem.
         */
        @Override
        protected IVisitorItem<String, String, String, String> retrieveLoadPlan(String inItem) {
            return null;
        }

        @Override
        protected void deleteInternalOnBoardItem(IVisitorItem<String, String, String, String> inVisitorItem) {
            _onBoardItems.remove(inVisitorItem);
        }

        /**
         * With no match, findLoadPlanItem gives null, and remove(null) leaves the list unchanged
         * because the shown code never adds null entries.
         */
        @Override
        protected void deleteInternalLoadPlan(String inItem) {
            _loadPlannedItems.remove(findLoadPlanItem(inItem));
        }

        /**
         * Each call appends a new entry even when a plan for the same item exists, and lookups
         * then return the earliest one.
         */
        @Override
        protected IVisitorItem<String, String, String, String> createInternalLoadPlan(String inItem, String inPosition) {
            IVisitorItem<String, String, String, String> newItem = new InMemoryVisitorItem(inItem, this, inPosition);
            _loadPlannedItems.add(newItem);
            return newItem;
        }

        @Override
        protected IVisitorItem<String, String, String, String> createInternalDischargePlan(String inItem, String inPosition) {
            IVisitorItem<String, String, String, String> item = new InMemoryVisitorItem(inItem, this, inPosition);
            _dischargePlannedItems.add(item);
            return item;
        }

        @Override
        public boolean hasOnBoardItem(String inItem) {
            return findOnBoardItem(inItem) != null;
        }

        /**
         * True only when findLoadPlanItem finds an entry; a miss becomes contains(null), which is
         * false for these lists.
         */
        @Override
        public boolean hasLoadPlan(String inItem) {
            return _loadPlannedItems.contains(findLoadPlanItem(inItem));
        }

        /**
         * Copies this visitor's id and carrier id, so the carrier check inside next(IVisitor)
         * passes, then returns the visitor that next just linked.
         */
        @Override
        public IVisitor<String, String, String, String> next(String inLocation) {

            next(new InMemoryTestVisitor(getId(), getCarrierId(), inLocation));

            return getNext();

        }

        /**
         * Same construction as next(String), but the new visitor is not linked.
         */
        @Override
        public IVisitor<String, String, String, String> copy(String inLocation) {
            return new InMemoryTestVisitor(getId(), getCarrierId(), inLocation);
        }

        @Override
        public String getVisit() {
            return getId();
        }

        /**
         * Returns the first stored entry whose item equals inItem, skipping null entries, or null
         * when none matches; for a list holding one entry for "Item", findOnBoardItem("Item")
         * returns that entry.
         */
        @Override
        public IVisitorItem<String, String, String, String> findOnBoardItem(@NotNull String inItem) {

            Iterator<IVisitorItem<String, String, String, String>> itr = _onBoardItems.iterator();
            IVisitorItem<String, String, String, String> item;

            while (itr.hasNext()) {

                item = itr.next();

                if (item != null && item.getItem().equals(inItem)) {
                    return item;
                }
            }

            return null;
        }

        private IVisitorItem<String, String, String, String> findLoadPlanItem(@NotNull String inItem) {

            Iterator<IVisitorItem<String, String, String, String>> itr = _loadPlannedItems.iterator();
            IVisitorItem<String, String, String, String> item;

            while (itr.hasNext()) {

                item = itr.next();

                if (item != null && item.getItem().equals(inItem)) {
                    return item;
                }
            }

            return null;
        }

        private IVisitorItem<String, String, String, String> findDischargePlanItem(@NotNull String inItem) {

            Iterator<IVisitorItem<String, String, String, String>> itr = _dischargePlannedItems.iterator();
            IVisitorItem<String, String, String, String> item;

            while (itr.hasNext()) {

                item = itr.next();

                if (item != null && item.getItem().equals(inItem)) {
                    return item;
                }
            }

            return null;
        }

        /**
         * Positions are plain strings here, so the input is returned unchanged.
         */
        @Override
        public String createPosition(@NotNull String inPosition) {
            return inPosition;
        }

        /**
         * Stores a new entry that points back to this visitor at the given position; an earlier
         * entry for the same item stays in the list.
         */
        @Override
        public IVisitorItem<String, String, String, String> internalCreateOnBoardItem(@NotNull String inItem,
                                                                                      @NotNull String inNewPosition) {
            IVisitorItem<String, String, String, String> item = new InMemoryVisitorItem(inItem, this, inNewPosition);
            _onBoardItems.add(item);
            return item;
        }

        /**
         * Hashes the id only, matching equals, which treats any IVisitor with the same id as equal
         * whatever its carrier or location.
         */
        @Override
        public int hashCode() {
            return getId().hashCode();
        }

        @Override
        public boolean equals(Object inO) {

            if (inO == null) {
                return false;
            }

            if (!(inO instanceof IVisitor)) {
                return false;
            }

            IVisitor<String, String, String, String> visitor = (IVisitor) inO;

            return getId().equals(visitor.getId());
        }

        /**
         * Changes the stored entry's position in place, so the list needs no update; an item that
         * is not on board arrives as null and the call throws NullPointerException.
         */
        @Override
        public void internalShiftOnBoardItem(IVisitorItem<String, String, String, String> inVisitorItem,
                                             String inPosition) {
            ((ITestVisitorItem)inVisitorItem).setOnBoardPosition(inPosition);
        }

        /**
         * Each list is owned by one visitor and changed only through the overridden hooks above.
         */
        private List<IVisitorItem<String, String, String, String>> _onBoardItems = new ArrayList<>();
        private List<IVisitorItem<String, String, String, String>> _loadPlannedItems = new ArrayList<>();
        private List<IVisitorItem<String, String, String, String>> _dischargePlannedItems = new ArrayList<>();

    }

    /**
     * The one-argument constructor makes a detached item with no visitor or position, which is how
     * the tests create items before calling planLoadOn or loadOn.
     */
    private static class InMemoryVisitorItem extends
            TestVisitorItem<String, String, String, String> {

        InMemoryVisitorItem(String inItem) {
            super(inItem);
        }

        InMemoryVisitorItem(String inItem, ITestVisitor<String, String, String, String> inVisitor) {
            super(inItem, inVisitor);
        }

        InMemoryVisitorItem(String inItem, ITestVisitor<String, String, String, String> inVisitor, String inPosition) {
            super(inItem, inVisitor, inPosition);
        }

        /**
         * Builds a new item with the same item, visitor and position as the given one.
         */
        @Override
        public IVisitorItem<String, String, String, String> createFor(
                IVisitorItem<String, String, String, String> inVisitorItem) {
            return new InMemoryVisitorItem(inVisitorItem.getItem(), (ITestVisitor) inVisitorItem.getVisitor(),
                    inVisitorItem.getPosition());
        }

        /**
         * Deletion goes through the visitor by item value, so it removes the first matching
         * on-board entry there, which need not be this object.
         */
        @Override
        public void delete() {
            getVisitor().deleteOnBoardItem(getItem());
        }

        /**
         * Hashes the item text joined with the visitor's string form, or with an empty string when
         * there is no visitor.
         */
        @Override
        public int hashCode() {
            return (getItem() + (getVisitor() == null ? "" : getVisitor())).hashCode();
        }

        @Override
        public boolean equals(Object inO) {

            if (inO == null) {
                return false;
            }

            if (!(inO instanceof ITestVisitorItem)) {
                return false;
            }

            ITestVisitorItem<String, String, String, String> visitorItem = (ITestVisitorItem) inO;

            // Visitors match when both are null or when they are equal, and visitor equality
            // compares ids only.
            boolean visitSame = visitorItem.getVisitor() == null && getVisitor() == null
                    || (visitorItem.getVisitor() != null && visitorItem.getVisitor().equals(getVisitor()));
            boolean itemSame = visitorItem.getItem().equals(getItem());

            return visitSame && itemSame;
        }

    }


}
