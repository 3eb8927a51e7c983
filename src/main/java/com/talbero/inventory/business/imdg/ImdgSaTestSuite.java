package com.talbero.inventory.business.imdg;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Tests for IMDG classes, hazards, hazard items and their placards.
 */

public class ImdgSaTestSuite extends AbstractInventoryTestCase {

    /**
     * These keys let testHazardDeepCloning reload its hazards, item and placard by primary key
     * after each flush.
     */
    private Serializable _hzrdGkey;
    private Serializable _hzrdiGkey;
    private Serializable _hzrdipGkey;
    private Serializable _hzrdmGkey;

    public ImdgSaTestSuite(String name) {
        super(name);
    }

    /**
     * Instantiate the test suite.
     *
     * @return a TestSuite containing the tests of this class.
     */
    public static Test suite() {
        // JUnit 3 collects every public void test* method of this class by reflection.
        return new TestSuite(ImdgSaTestSuite.class);
    }


    /**
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test the fact that the ImdgClass can retrieve a list of instance objects. Trivial test
     */
    public void testImdgClasses() {
        // Nothing is asserted here. The test passes if every element casts to ImdgClass, including
        // when the list is empty.
        List imdgs = ImdgClass.getEnumList();
        int i = 0;
        for (Iterator iterator = imdgs.iterator(); iterator.hasNext();) {
            ImdgClass imdg = (ImdgClass) iterator.next();
            i++;
            LOGGER.info("testImdgClasses: imdg #" + i + " : " + imdg.getKey() + "  " + imdg.getDescriptionResourceKey());
        }
    }

    public void testHazards() {
        startHibernateAtYard1111();

        Hazards hazards;
        Long hazardsKey;

        // Create and save a hazards object
        hazards = Hazards.createHazardsEntity();

        // Keep the key to reload the hazards object later.
        hazardsKey = hazards.getHzrdGkey();

        // Add a hazard item to the hazards object
        HazardItem item = null;
        hazards.addHazardItem(ImdgClass.IMDG_41, "1432");
        item = hazards.addHazardItem(ImdgClass.IMDG_11, "1043");
        // The explosive class is set only on the class 1.1 item. The 4.1 item added above keeps
        // none.
        item.setHzrdiExplosiveClass("A");

        // add a hazard item with a class number (1.2A)
        try {
            // The overload that takes the class as a string declares BizViolation, unlike the
            // ImdgClass overloads above.
            hazards.addHazardItem("1.2A", "1732");
        } catch (BizViolation bv) {
            failOnException("", bv);
        }

        // Save the hazards object again.
        endHibernate();
        // Ending and restarting the session commits the three items, so the load below reads them
        // back from the database rather than the session.
        startHibernateAtYard1111();

        // Fetch the hazards object from the database
        Hazards hazards2 = (Hazards) _hibernateApi.load(Hazards.class, hazardsKey);

        // Search for a hazard item which has a class of 4.1
        boolean foundIt = false;
        for (Iterator hazardItemIterator = hazards2.getHazardItemsIterator(); hazardItemIterator.hasNext();) {
            item = (HazardItem) hazardItemIterator.next();
            LOGGER.info("testHazards: item = " + item.getHzrdiUNnum());
            // This is an identity comparison. It holds only while getHzrdiImdgClass returns the
            // shared ImdgClass constant, not a copy.
            foundIt |= (item.getHzrdiImdgClass() == ImdgClass.IMDG_41);
        }
        if (!foundIt) {
            fail("could not find HazardItem of class 4.1");
        }

        // Find the item of UN Number "1043";
        item = hazards2.findHazardItem("1043");
        if (item == null) {
            fail("could not find HazardItem of UN Number 1043");
        }

        // The item was added with only a class and a UN number, so no secondary IMO may be filled
        // in.
        assertNull("secondary IMO-1 should be null", item.getHzrdiSecondaryIMO1());
        assertNull("secondary IMO-2 should be null", item.getHzrdiSecondaryIMO2());

        // Delete this hazards item.
        hazards2.deleteHazardItem(item);

        // Finish hibernate.
        flushHibernate();

        // Make sure it is gone
        item = hazards2.findHazardItem("1043");
        // The flush above pushes the delete first, so findHazardItem must no longer return the
        // item.
        if (item != null) {
            fail("HazardItem of UN Number 1043 was not deleted" + item.getDescription());
        }

        endHibernate();

    }

    /**
     * Test that attaching hazards to a unit creates its goods and links the hazards to them.
     */
    public void testAttachHazards() {

        // Get user context.
        startHibernateWithUser(getTestUserContextAtFcy111());
        Facility facility = ContextHelper.getThreadFacility();
        Complex complex = facility.getFcyComplex();

        Equipment ctr = getCtr1();
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);

        // Units left on this container by earlier runs are removed so that
        // findOrCreateIncomingRoadUnit starts with none.
        purgeUnits(ctr, complex);

        Unit unit = null;
        try {
            UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility, someTruck, ctr);
            unit = ufv.getUfvUnit();
        } catch (BizViolation bv) {
            // If this fails, unit stays null, and the assertNotNull below reports it.
            failOnException("", bv);
        }

        Hazards hazards = Hazards.createHazardsEntity();
        // Add some items to the hazards object
        hazards.addHazardItem(ImdgClass.IMDG_41, "1432");
        hazards.addHazardItem(ImdgClass.IMDG_11, "1043");

        // Verify that the unit was created
        assertNotNull(unit);

        // Now attach the hazards to the unit
        unit.attachHazards(hazards);

        //Check unit goods is created and the foreign key of hzrds is been set
        assertNotNull("Goods not created when hazards attached", unit.getUnitGoods());
        assertNotNull("Goods hazard foriegn key is null", unit.getUnitGoods().getGdsHazards());
        // Both items were added before the attach, so the goods' hazards must carry exactly those
        // two.
        assertEquals("Unit goods hazards should have 2 hazard items", 2, unit.getUnitGoods().getGdsHazards().getHzrdItems().size());

        endHibernate();

    }

    public void testAttachSameHazardsToMultipleEntities() {

        Serializable unitGkey = null;
        Serializable hzdGkey = null;

        // Get user context.
        startHibernateWithUser(getTestUserContextAtFcy111());
        Facility facility = ContextHelper.getThreadFacility();
        Complex complex = facility.getFcyComplex();
        Equipment ctr3 = getCtr3();
        Equipment ctr2 = getCtr2();

        CarrierVisit someTruck3 = CarrierVisit.getGenericTruckVisit(complex);
        CarrierVisit someTruck2 = CarrierVisit.getGenericTruckVisit(complex);
        purgeUnits(ctr3, complex);
        purgeUnits(ctr2, complex);

        Unit unit3 = null;
        Unit unit2 = null;
        try {
            UnitFacilityVisit ufv3 = getMngr().findOrCreateIncomingRoadUnit(facility, someTruck3, ctr3);
            UnitFacilityVisit ufv2 = getMngr().findOrCreateIncomingRoadUnit(facility, someTruck2, ctr2);
            unit3 = ufv3.getUfvUnit();
            unit2 = ufv2.getUfvUnit();
        } catch (BizViolation bv) {
            failOnException("", bv);
        }

        Hazards hazards = Hazards.createHazardsEntity();
        // Add some items to the hazards object
        hazards.addHazardItem(ImdgClass.IMDG_41, "1432");
        hazards.addHazardItem(ImdgClass.IMDG_11, "1043");

        // Verify that the unit was created
        assertNotNull(unit3);


        // Attach hazards of unit.
        unit3.attachHazards(hazards);

        // Attach the same hazards to the same unit again.
        unit3.attachHazards(hazards);
        // Attaching the same hazards twice to the same unit must not throw. Only a second parent,
        // tried in the next session, is expected to be rejected.
        hzdGkey = hazards.getHzrdGkey();


        // Only keys survive endHibernate. Both entities are loaded again by key in a fresh session
        // so the attach works on persisted state.
        unitGkey = unit2.getUnitGkey();

        endHibernate();

        startHibernateWithUser(getTestUserContextAtFcy111());
        try {
            unit2 = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);

            hazards = (Hazards) HibernateApi.getInstance().load(Hazards.class, hzdGkey);
            //Set the same hazards to new unit.
            unit2.attachHazards(hazards);
            // Reaching this line means the attach to a second unit did not throw. The assertion
            // error is an Error, not an Exception, so the catch below does not swallow it and the
            // test fails.
            assertTrue("Should not be able to assign same hazards entity to multiple parents", false);
        } catch (Exception ex) {
            //This an error scenario
        }
        endHibernate();
    }

    public void testHazardDeepCloning() {
        startHibernateAtYard1111();

        // Create & save
        Hazards hzrd;
        hzrd = Hazards.createHazardsEntity();
        _hzrdGkey = hzrd.getPrimaryKey();
        hzrd = (Hazards) HibernateApi.getInstance().load(Hazards.class, _hzrdGkey);
        HazardItem hzrdi1 = hzrd.addHazardItem(ImdgClass.IMDG_11, "UN01");  //No placard at this point
        flushHibernate();
        // The item's gkey is read after the flush so the item can be reloaded by key below.
        _hzrdiGkey = hzrdi1.getHzrdiGkey();

        hzrdi1 = (HazardItem) HibernateApi.getInstance().load(HazardItem.class, _hzrdiGkey);
        HazardItemPlacard hzrdiplacard = HazardItemPlacard.createHazardItemPlacardEntity(hzrdi1);
        hzrdiplacard.setHzrdipDescription("Test placard");
        hzrdiplacard.setHzrdipHazardItem(hzrdi1);
        hzrdiplacard.setHzrdipPlacard(null);
        _hzrdipGkey = hzrdiplacard.getPrimaryKey();

        Set<HazardItemPlacard> hzrdips = new HashSet<HazardItemPlacard>();
        hzrdips.add(hzrdiplacard);
        // This replaces the item's placard set with one holding only the new placard.
        hzrdi1.setHzrdiPlacardSet(hzrdips);

        flushHibernate();

        // Deep clone the hazard

        // Load the hazard
        hzrd = (Hazards) HibernateApi.getInstance().load(Hazards.class, _hzrdGkey);
        // The original's items are captured before cloning, so the size check compares the
        // original against the clone.
        List hzrditems = hzrd.ensureItems();

        Hazards clone = hzrd.deepClone();

        // Check to see if the hazard and its clone are two different object (thus not using Java clone())
        assertNotSame("Hazard and clone should be two different objects", hzrd, clone);

        flushHibernate(); // force the hibernate loading of all of clone's child items
        List cloneHzrditems = clone.getHzrdItems();

        assertEquals("Hazard and clone should have same amount of hazarditems", hzrditems.size(), cloneHzrditems.size());

        // Check to see if each corresponding hazarditem points to its parent correctly
        Iterator hzrdiiterator = hzrditems.iterator();
        // The original item's placards are what the clone's placards are compared against. The
        // comparison expects their gkeys to differ.
        hzrdips = hzrdi1.getHzrdiPlacardSet();
        for (int i = 0; i < hzrditems.size(); i++) {
            HazardItem item = (HazardItem) hzrdiiterator.next();

            for (int j = 0; j < cloneHzrditems.size(); j++) {

                HazardItem cloneItem = (HazardItem) cloneHzrditems.get(j);
                if (item.equals(cloneItem))
                    fail("Hazard and clone should have different hzrdi gkeys");
                assertEquals("clone item should have parent hazard pointing to clone hazard", clone, cloneItem.getHzrdiHazards());
                Set clonehzrdips = cloneItem.getHzrdiPlacardSet();
                Iterator hzrdipIterator = hzrdips.iterator();
                for (int k = 0; k < hzrdips.size(); k++) {
                    HazardItemPlacard hzrdip = (HazardItemPlacard) hzrdipIterator.next();

                    Iterator clonehzrdipIterator = clonehzrdips.iterator();
                    for (int l = 0; l < clonehzrdips.size(); l++) {
                        HazardItemPlacard cloneHzrdip = (HazardItemPlacard) clonehzrdipIterator.next();

                        if (hzrdip.equals(cloneHzrdip))
                            fail("Original HazardItemPlacard and cloned should have different hzrdip gkeys");
                        assertEquals("clone item should have parent hazarditemplacard pointing to clone hazarditem", cloneHzrdip.getHzrdipHazardItem(), cloneItem);
                    }
                }
            }
        }

        // delete the hzrdips, then the hzrdi's, then the hzrd
        hzrdiplacard = (HazardItemPlacard) HibernateApi.getInstance().load(HazardItemPlacard.class, _hzrdipGkey);
        // The placard points to its item, and the item points to its hazards, so rows are removed
        // child first.
        HibernateApi.getInstance().delete(hzrdiplacard);

        hzrd.deleteHazardItem(hzrdi1);

        hzrd = (Hazards) HibernateApi.getInstance().load(Hazards.class, _hzrdGkey);
        HibernateApi.getInstance().delete(hzrd);

        endHibernate();

    }

    private static final Logger LOGGER = Logger.getLogger(ImdgSaTestSuite.class.getName());


}
