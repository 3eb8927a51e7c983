/*
 * Tests for the inventory unit manager and related services: flags on units by arrival carrier,
 * placard mismatch and missing-placard checks, yard stack position lookup, recording yard moves,
 * vessel-load Bento messages, payload detach, finding the latest unit for a container, and placard
 * evaluation by a Groovy extension. Each test brackets its database work either in
 * startHibernate…/endHibernate pairs or in sessionFor…().invoke callbacks, and passes gkeys from
 * one session to the next through local variables or final arrays. Later sessions reload entities
 * by those gkeys. setUp imports the hazard reference data that createHazards and the placard tests
 * read, and a static flag keeps that import to once per class load. Most tests purge units or
 * visits by id first, so a rerun starts from a known state.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.MockVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.community.bento.BentoAttribute;
import com.talbero.community.bento.BentoNode;
import com.talbero.extension.business.Extension;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.external.framework.util.ExtensionUtils;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.IUnitLoadDischarge;
import com.talbero.inventory.business.api.MobileYardInventoryManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.HazardousGoods;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.imdg.SubsidiaryRisk;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.extension.InventoryExtensionTypes;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.hibernate.metadata.ClassMetadata;
import org.jetbrains.annotations.NotNull;

/**
 * JUnit 3 style: each public method whose name starts with "test" runs on its own instance of this
 * class, so instance fields do not carry over between tests.
 */
public class UnitManagerPeaSaTestSuite extends AbstractInventoryTestCase {
	 /**
	  * JUnit 3 uses this name to pick which test method this instance runs.
	  */
	 public UnitManagerPeaSaTestSuite(final String inS) {
	        super(inS);
	    }

	    /**
	     * Builds the suite by reflection from every public test method of this class.
	     */
	    public static Test suite() {
	        return new TestSuite(UnitManagerPeaSaTestSuite.class);
	    }

	    /**
	     * super.setUp() must run first so the base fixture is ready before the import. The import
	     * itself only runs on the first call, because loadHazardReferenceData checks a static
	     * flag.
	     */
	    @Override
		protected void setUp() throws Exception {
	        super.setUp();
	        // important: load required reference data once for efficiency
	        this.loadHazardReferenceData();
	    }

	    /**
	     * Only delegates to the base class; no test-specific cleanup is done here.
	     */
	    @Override
	    protected void tearDown() throws Exception {
	        super.tearDown();
	    }

	    /**
	     * tests applyFlagToCtrUnitByArrivalCarrier()
	     */
	    public void testApplyFlagToCtrUnitByArrivalCarrier() {
	        // Two containers are needed because each applyFlagToCtrUnitByArrivalCarrier call here
	        // creates a unit: the first call uses a non-operational vessel visit and the second an
	        // operational one.
	        String ctrId = "UMPLB235234";
	        String ctrId2 = "UMPLB132234";
	        String nonOpVesId = "UMPLB001";
	        String opVesId = "UMPLB002";
	        String holdId = "TST_UMP_LB_2134";

	        // First session: creates the flag type, makes sure both containers exist, and purges
	        // their old units and both vessel visits. endHibernate commits this before the call
	        // under test runs in a fresh session.
	        startHibernateAtYard1111();
	        Facility facility = ContextHelper.getThreadFacility();
	        assertNotNull(facility);
	        Complex complex = facility.getFcyComplex();
	        // Create the Flagtype
	        ServiceTestUtils.findOrCreateFlagType("TST_UMP_LB_2134",
	                "test hold in UnitManagerPeaSaTestSuite", true, LogicalEntityEnum.UNIT);

	        LOGGER.info("Find the equipment");
	        findOrCreateTestCtr(ctrId,"2200");
	        findOrCreateTestCtr(ctrId2,"2200");

	        purgeUnitsByEqId(ctrId);
	        purgeUnitsByEqId(ctrId2);
	        purgeAllVisits(complex, nonOpVesId);
	        purgeAllVisits(complex, opVesId);
	        endHibernate();

	        startHibernateAtYard1111();
	        facility = ContextHelper.getThreadFacility();
	        // The first vessel visit is created at this facility instead of the thread's own
	        // facility, which makes it non-operational for the facility passed to the manager.
	        Facility nonOpFacility = getFcy11NonOp();
	        assertNotNull(facility);
	        complex = facility.getFcyComplex();

	        // create the non-op carrier visit record
	        LOGGER.info("create carriers");
	        // Declared outside the try so the result is still reachable after endHibernate. After
	        // that only its gkey is used, to reload it.
	        UnitFacilityVisit ufv = null;
	        CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(nonOpFacility, nonOpVesId);

	        LOGGER.info("applyFlagToCtrUnitByArrivalCarrier");
	        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
	        try {
	            // Arguments, in order: container id, line operator, arrival carrier visit, flag
	            // type id, two nulls, and the facility where the unit is created. An exception
	            // fails the test via failOnException.
	            ufv = unitMgr.applyFlagToCtrUnitByArrivalCarrier(ctrId, getTestLineOp1(), vesselVisit, holdId, null, null, facility);
	        } catch (Exception e) {
	            failOnException("expected to not fail for applyFlagToCtrUnitByArrivalCarrier with non-op vessel visit", e);
	        }
	        endHibernate();
	        assertNotNull("UFV is NULL", ufv);

	        // check results
	        startHibernateAtYard1111();
	        LOGGER.info("verify unit and visit");
	        // The ufv from the previous session belongs to a closed session, so it is loaded again
	        // by gkey before any field is read.
	        ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufv.getUfvGkey());
	        assertNotNull("UFV is NULL", ufv);
	        facility = ContextHelper.getThreadFacility();
	        assertEquals("wrong facility for ufv", facility, ufv.getUfvFacility());
	        // The new unit is only advised, not yet arrived, so its facility visit stays in
	        // S10_ADVISED.
	        assertEquals("wrong visit state for ufv", UfvTransitStateEnum.S10_ADVISED, ufv.getUfvTransitState());
	        Unit unit = ufv.getUfvUnit();
	        // For a non-operational arrival visit, the declared inbound carrier is that vessel
	        // visit, while the actual inbound carrier stays the complex's generic carrier visit.
	        // The second case below expects both to be the vessel.
	        assertEquals("wrong declared ib carrier", nonOpVesId, unit.getUnitDeclaredIbCv().getCvId());
	        assertEquals("wrong actual ib carrier", CarrierVisit.getGenericCarrierVisit(complex), ufv.getUfvActualIbCv());

	        // No outbound carrier was given, so the declared, actual and intended outbound
	        // carriers are all expected to be the generic carrier visit.
	        assertEquals("wrong declared ob carrier", CarrierVisit.getGenericCarrierVisit(complex), unit.getUnitRouting().getRtgDeclaredCv());
	        assertEquals("wrong actual ob carrier", CarrierVisit.getGenericCarrierVisit(complex), ufv.getUfvActualObCv());
	        assertEquals("wrong intended ob carrier", CarrierVisit.getGenericCarrierVisit(complex), ufv.getUfvIntendedObCv());
	        assertEquals("wrong category", CarrierVisit.getGenericCarrierVisit(complex), ufv.getUfvIntendedObCv());
	        endHibernate();

	        // now make a new one, with an operational vessel visit.
	        startHibernateAtYard1111();
	        facility = ContextHelper.getThreadFacility();
	        // create the op carrier visit record
	        LOGGER.info("create carriers");
	        // This time the vessel visit is created at the thread's own facility, which makes it
	        // operational for the unit's facility.
	        vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, opVesId);

	        LOGGER.info("applyFlagToCtrUnitByArrivalCarrier");
	         // The same bean lookup as above, repeated inside the new session before the second
	         // call.
	         unitMgr = (UnitManager) Roastery.getBean("unitManager");
	        try {
	            ufv = unitMgr.applyFlagToCtrUnitByArrivalCarrier(ctrId2, getTestLineOp1(), vesselVisit, holdId, null, null, facility);
	        } catch (Exception e) {
	            failOnException("expected to not fail for applyFlagToCtrUnitByArrivalCarrier with op vessel visit", e);
	        }
	        endHibernate();

	        // check results
	        startHibernateAtYard1111();
	        LOGGER.info("verify unit and visit");
	        ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufv.getUfvGkey());
	        facility = ContextHelper.getThreadFacility();
	        assertEquals("wrong facility for ufv", facility, ufv.getUfvFacility());
	        assertEquals("wrong visit state for ufv", UfvTransitStateEnum.S10_ADVISED, ufv.getUfvTransitState());
	        unit = ufv.getUfvUnit();
	        assertEquals("wrong declared ib carrier", opVesId, unit.getUnitDeclaredIbCv().getCvId());
	        // With an operational visit, the actual inbound carrier is expected to equal the
	        // declared one by visit id.
	        assertEquals("wrong actual ib carrier - for operational visit it should be same as declared", opVesId, ufv.getUfvActualIbCv().getCvId());

	        assertEquals("wrong declared ob carrier", CarrierVisit.getGenericCarrierVisit(complex), unit.getUnitRouting().getRtgDeclaredCv());
	        assertEquals("wrong actual ob carrier", CarrierVisit.getGenericCarrierVisit(complex), ufv.getUfvActualObCv());
	        assertEquals("wrong intended ob carrier", CarrierVisit.getGenericCarrierVisit(complex), ufv.getUfvIntendedObCv());
	        assertEquals("wrong category", CarrierVisit.getGenericCarrierVisit(complex), ufv.getUfvIntendedObCv());
	        endHibernate();
	    }

	    /**
	     * Tests with no hazards and no observed placards
	     * should return false (no mismatch)
	     */
	    public void testPlacardMismatchWithNoHazardsAndNoObservedPlacards() {
	        startHibernateAtYard1111();
	        // With no hazards and no observed placards at all, computeUnitPlacardMismatch is
	        // expected to report no mismatch.
	        Boolean arePlacardsMismatched = getMngr().computeUnitPlacardMismatch(null, null);
	        endHibernate();
	        assertFalse("Invalid computation for placard mismatch flag", arePlacardsMismatched);
	    }

	    /**
	     * Tests with no hazards but placards observed in Gate
	     * should return true (mismatch)
	     */
	    public void testPlacardMismatchWithObservedPlacardsAndNoHazards() {
	        Hazards hazards = null;
	        Set<Placard> obsPlacardSet = new HashSet<Placard>();
	        startHibernateAtYard1111();
	        // Placards are looked up by their text in the imported reference data, so the lookup
	        // must happen inside an open session.
	        Placard placard1 = Placard.findPlacard("NR5");
	        obsPlacardSet.add(placard1);
	        Placard placard2 = Placard.findPlacard("R1");
	        obsPlacardSet.add(placard2);
	        // Observed placards with no declared hazards are expected to count as a mismatch.
	        Boolean arePlacardsMismatched = getMngr().computeUnitPlacardMismatch(null, obsPlacardSet);
	        endHibernate();
	        assertTrue("Invalid computation for placard mismatch flag", arePlacardsMismatched);
	    }

	    /**
	     * Tests with hazards declared and no placards observed in Gate
	     * should return true (mismatch)
	     *
	     * Case 1: hazard item with primary and subsidiary
	     *
	     */
	    public void testPlacardMismatchWithHazardsButNoObservedPlacards1() {
	        Set<Placard> obsPlacardSet = new HashSet<Placard>();
	        // createHazards opens and closes its own session, so every test calls it before
	        // starting its own session, never inside one.
	        String[] unNumberArray = {"3158", "3003"};
	        Hazards hazards = createHazards(unNumberArray);
	        startHibernateAtYard1111();
	        // Hazards are declared but the observed set is empty, so the required placards are all
	        // missing and a mismatch is expected.
	        Boolean arePlacardsMismatched = getMngr().computeUnitPlacardMismatch(hazards,obsPlacardSet);
	        endHibernate();
	        assertTrue("Invalid computation for placard mismatch flag", arePlacardsMismatched);
	    }

	    /**
	     * Tests with hazards declared and no placards observed in Gate
	     * should return true (mismatch)
	     * Case 2: hazard item with primary only
	     *
	     */
	    public void testPlacardMismatchWithHazardsButNoObservedPlacards2() {
	        Set<Placard> obsPlacardSet = new HashSet<Placard>();
	        // With a single UN number, createHazards takes the branch for a number that has no
	        // subsidiary risk rows, if the reference data has none for it, and builds the item
	        // from the hazardous goods record alone.
	        String[] unNumberArray = {"4003"};
	        Hazards hazards = createHazards(unNumberArray);
	        startHibernateAtYard1111();
	        Boolean arePlacardsMismatched = getMngr().computeUnitPlacardMismatch(hazards,obsPlacardSet);
	        endHibernate();
	        assertTrue("Invalid computation for placard mismatch flag", arePlacardsMismatched);
	    }

	    /**
	     * Tests with hazards declared and placard data observed in Gate
	     * Case 1: Should not yield any mismatch
	     */
	    public void testPlacardMismatchWithHzAndObsPlacardsPositive() {
	        Set<Placard> obsPlacardSet = new HashSet<Placard>();
	        String[] unNumberArray = {"3158", "3003"};
	        Hazards hazards = createHazards(unNumberArray);
	        startHibernateAtYard1111();
	        // R1, R2 and NR2 together are the set expected to match what the two hazard items
	        // require, so no mismatch is reported.
	        Placard placard1 = Placard.findPlacard("R1");
	        obsPlacardSet.add(placard1);
	        Placard placard2 = Placard.findPlacard("R2");
	        obsPlacardSet.add(placard2);
	        Placard placard3 = Placard.findPlacard("NR2");
	        obsPlacardSet.add(placard3);

	        Boolean arePlacardsMismatched = getMngr().computeUnitPlacardMismatch(hazards, obsPlacardSet);
	        endHibernate();
	        assertFalse("Invalid computation for placard mismatch flag", arePlacardsMismatched);
	    }

	    /**
	     * Tests with hazards declared and placard data observed in Gate
	     * Case 2: Should yield mismatch
	     */
	    public void testPlacardMismatchWithHzAndObsPlacardsNegative() {
	        Set<Placard> obsPlacardSet = new HashSet<Placard>();
	        String[] unNumberArray = {"3158", "3003"};
	        Hazards hazards = createHazards(unNumberArray);
	        startHibernateAtYard1111();
	        // R1 with NR5 differs from the required set built for the same two UN numbers, so a
	        // mismatch is expected.
	        Placard placard1 = Placard.findPlacard("R1");
	        obsPlacardSet.add(placard1);
	        Placard placard2 = Placard.findPlacard("NR5");
	        obsPlacardSet.add(placard2);

	        Boolean arePlacardsMismatched = getMngr().computeUnitPlacardMismatch(hazards, obsPlacardSet);
	        endHibernate();
	        assertTrue("Invalid computation for placard mismatch flag", arePlacardsMismatched);
	    }

	    /**
	     * Tests with hazards declared which include a required LQ placard
	     * But only primary and subIMDG (no LQ) placards are observed.
	     *
	     */
	    public void testPlacardLQRequiredNotObserved() {
	        String[] unNumberArray = {"3158", "3003"};
	        Hazards hazards = createHazards(unNumberArray);
	        startHibernateAtYard1111();
	        // Must run inside the open session, because addLQRequirement looks up, or may create,
	        // the LQ placard and edits the hazard item.
	        addLQRequirement(hazards);

	        Set<Placard> obsPlacardSet = new HashSet<Placard>();
	        obsPlacardSet.add(Placard.findPlacard(("R1")));
	        obsPlacardSet.add(Placard.findPlacard(("R2")));
	        obsPlacardSet.add(Placard.findPlacard(("NR2")));

	        // getPlacardIdsMissing returns the ids of required placards that were not observed.
	        // Here only the added LQ requirement is unmet, so exactly one id, "LQ", is expected.
	        Set<String> missingPlacardIds = Hazards.getPlacardIdsMissing(hazards, obsPlacardSet);
	        assertEquals("# of placards missing", 1, missingPlacardIds.size());
	        assertEquals("Missing Placard", "LQ", missingPlacardIds.iterator().next());

	        endHibernate();
	    }

	    /**
	     * Tests with hazards declared which include a required LQ placard
	     * and primary, subIMDG and LQ placards are observed.
	     *
	     */
	    public void testPlacardLQRequiredAndObserved() {
	        String[] unNumberArray = {"3158", "3003"};
	        Hazards hazards = createHazards(unNumberArray);
	        startHibernateAtYard1111();
	        addLQRequirement(hazards);

	        Set<Placard> obsPlacardSet = new HashSet<Placard>();
	        obsPlacardSet.add(Placard.findPlacard(("R1")));
	        obsPlacardSet.add(Placard.findPlacard(("R2")));
	        obsPlacardSet.add(Placard.findPlacard(("NR2")));
	        obsPlacardSet.add(Placard.findPlacard(("LQ")));

	        Set<String> missingPlacardIds = Hazards.getPlacardIdsMissing(hazards, obsPlacardSet);
	        assertEquals("# of placards missing", 0, missingPlacardIds.size());
	        // getPlacardIdsNotPermitted returns the ids of observed placards that the hazards do
	        // not allow. Since LQ is now required, observing it must not count against the unit.
	        Set<String> nonPermittedPlacardIds = Hazards.getPlacardIdsNotPermitted(hazards, obsPlacardSet);
	        assertEquals("# of non-permitted placards", 0, nonPermittedPlacardIds.size());

	        endHibernate();
	    }

	    /**
	     * Adds an LQ placard requirement to the hazard item for UN 3003 and asserts that the
	     * item's required list grew by exactly one. The hazards must contain a "3003" item;
	     * otherwise findHazardItem yields null and the next call fails. The LQ placard is created
	     * when the reference data lacks it.
	     */
	    private static void addLQRequirement(Hazards inHazards){
	        // Identity test for LQ i.e. before and after adding LQ to hazards object
	        // Pick UN3003 for adding LQ requirement

	        HazardItem hzrdi3003 = inHazards.findHazardItem("3003");
	        // The size of the required list before the change is kept, so the assertion below can
	        // compare it with the size after.
	        List<Placard> requiredPlacards3003NoLQ = hzrdi3003.getRequiredPlacards();

	        Placard lqPlacard = Placard.findPlacard("LQ");
	        if(lqPlacard == null){
	            // create the placard called LQ
	            lqPlacard = Placard.createPlacard("LQ", "Limited Qty", 0.00);
	        }

	        // The link is set in both directions: updateParentHazardItem points the new row at its
	        // item, and addPlacard adds the row to the item's placard collection.
	        HazardItemPlacard hzrdipLq = new HazardItemPlacard();
	        hzrdipLq.updateParentHazardItem(hzrdi3003);
	        hzrdipLq.setFieldValue(InventoryField.HZRDIP_PLACARD, lqPlacard);
	        hzrdi3003.addPlacard(hzrdipLq);

	        // For example, if the item required 2 placards before, exactly 3 are expected now.
	        List<Placard> requiredPlacards3003LQ = hzrdi3003.getRequiredPlacards();
	        //*********** Verifications *******************************************************
	        assertTrue("LQ requirement not added",
	                (requiredPlacards3003LQ.size() == requiredPlacards3003NoLQ.size() + 1));
	    }

	    /**
	     * tests updating unit by removing all its associated placards thereby
	     * nullifying its hazard item placard table.
	     *
	     * This test will check whether placard set is being
	     * removed if user does not pass any placard for a hazard item
	     */
	    public void testUpdateHazardItemByRemovingAllPlacards() {
	        // Steps: create a yard unit, attach hazards with placards, check the placards, send a
	        // GoodsBase update through CrudDelegate with a hazard value object per item, then
	        // check that no item still has placards. Each step runs in its own session, and the
	        // unit is reloaded by gkey in between.
	        Unit unit = null;
	        String ctrId = "BRTU9290101";
	        String eqtypId = "2200";
	        String[] unNumbers = {"3158", "3004"};
	        String[] placardsArray = {"R1", "NR1", "NR5", "NR6"};
	        Hazards hazards = createHazards(unNumbers);

	        // create the unit and add the hazards
	        startHibernateAtYard1111();
	        Equipment eq = null;
	        try {
	            // A BizViolation while creating the container ends the test through
	            // failOnException.
	            eq = findOrCreateTestContainer(ctrId, eqtypId);
	        }
	        catch (BizViolation bizViolation) {
	            failOnException("container creation failed!", bizViolation);
	        }

	        // The thread yard comes from the session opened just above, so it is read inside that
	        // session.
	        Yard yard = ContextHelper.getThreadYard();
	        try {
	            // swipe clean
	            clearUnit(eq);

	            // create at yard
	            unit = createYardUnit(eq, yard, "B123.2", CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
	                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));

	        }
	        catch (BizViolation bizViolation) {
	            failOnException("yard unit creation failed!", bizViolation);
	        }
	        endHibernate();

	        // attach the above created hazards to unit
	        startHibernateAtYard1111();
	        // Checked before reloading, because a failed creation would leave unit null and the
	        // gkey lookup would throw instead of reporting a clear failure.
	        assertNotNull("Yard unit " + ctrId + " has not been created", unit);
	        unit = reloadUnit(unit.getUnitGkey());
	        assertNotNull("Yard unit " + ctrId + " has not been created", unit);
	        // Hazards were saved in createHazards' own session and are attached here to the
	        // reloaded unit; the unit is then saved explicitly before the session ends.
	        unit.attachHazards(hazards);
	        HibernateApi.getInstance().save(unit);
	        endHibernate();

	        // verify if hazards have been updated properly to unit
	        startHibernateAtYard1111();
	        unit = reloadUnit(unit.getUnitGkey());
	        assertNotNull("Yard unit" + ctrId + " cannot be reloaded", unit);
	        Goods unitGoods = unit.getUnitGoods();
	        assertNotNull("Unit Goods cannot be NULL",unitGoods);
	        Hazards unitHazards = unitGoods.getGdsHazards();

	        // Each stored item must carry one of the input UN numbers and a non-empty placard set,
	        // and every placard text must be one of placardsArray.
	        Iterator<HazardItem> hzItemItr = unitHazards.getHazardItemsIterator();
	        while (hzItemItr.hasNext()) {
	            HazardItem hzItem = hzItemItr.next();
	            String unNumber = hzItem.getHzrdiUNnum();
	            assertTrue(("Unit hazards does not contain hazard item " + unNumber), ArrayUtils.contains(unNumbers, unNumber));
	            Set<HazardItemPlacard> hzItemPlacardSet = hzItem.getHzrdiPlacardSet();
	            assertNotNull(("Placard set for hazard item " + unNumber + " is not correct"), hzItemPlacardSet);
	            assertTrue(("Placard set for hazard item " + unNumber + " is not correct"), !hzItemPlacardSet.isEmpty());

	            for(HazardItemPlacard p : hzItemPlacardSet){
	                String placardText = p.getHzrdipPlacard().getPlacardText();
	                assertTrue(("Hazard item " + unNumber + " does not contain placard " + placardText), ArrayUtils.contains(placardsArray, placardText));
	            }
	        }

	        // now update the unit with removal of placards from all hazard items
	        endHibernate();
	        startHibernateAtYard1111();

	        // One value holder per hazard item; ctr fills the array in iterator order.
	        ValueHolder[] result = new  ValueHolder[unitHazards.getHzrdItems().size()];
	        hzItemItr = unitHazards.getHazardItemsIterator();
	        int ctr = 0;
	        while (hzItemItr.hasNext()) {
	            HazardItem hzItem = hzItemItr.next();
	            ValueObject tempVao = hzItem.getValueObject();
	            // The item's values are copied into a new value object with an empty entity name,
	            // and then its primary key and HZRDI_PLACARD_ARRAY are cleared on the copy.
	            ValueObject vao = new ValueObject("");
	            vao.appendValueObject(tempVao);
	            vao.setEntityPrimaryKey(null);
	            vao.setFieldValue(InventoryBizMetafield.HZRDI_PLACARD_ARRAY, null);

	            Set<HazardItemPlacard> placardSet = hzItem.getHzrdiPlacardSet();
	            assertNotNull(placardSet);
	            //Below sets the new placard set array in UnitHazards
	            List<ValueObject> hazardPlacardSetList = new ArrayList<ValueObject>();
	            // Each existing placard row becomes a "HazardItemPlacard" value object keyed by
	            // its primary key, carrying its description, gkey, placard text and placard gkey.
	            // The list is stored under UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY.
	            for (HazardItemPlacard hzIp : placardSet) {
	                ValueObject hzPlacardSetObj = new ValueObject("HazardItemPlacard");
	                hzPlacardSetObj.setEntityPrimaryKey(hzIp.getPrimaryKey());
	                hzPlacardSetObj.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, hzIp.getHzrdipDescription());
	                hzPlacardSetObj.setFieldValue(InventoryField.HZRDIP_GKEY, hzIp.getHzrdipGkey());
	                hzPlacardSetObj.setFieldValue(InventoryField.HZRDIP_PLACARD, hzIp.getHzrdipPlacard().getPlacardText());
	                hzPlacardSetObj.setFieldValue(InventoryField.PLACARD_GKEY, hzIp.getHzrdipPlacard().getPlacardGkey());
	                hazardPlacardSetList.add(hzPlacardSetObj);
	            }
	            vao.setFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY, hazardPlacardSetList);

	            result[ctr++] = vao;
	        }

	        // The goods object is read while the session is open; after endHibernate only its gkey
	        // is used.
	        GoodsBase newUnitGoods = unit.getUnitGoods();
	        endHibernate();

	        // now update the unit with above changed hazards
	        FieldChanges changes = new FieldChanges();
	        changes.setFieldChange(InventoryBizMetafield.GOODS_HAZARD_VAO, result);
	        // The update goes through CrudDelegate as the yard 1111 test user, outside any test
	        // session, with GOODS_HAZARD_VAO holding the per-item value objects. Any error in the
	        // response fails the test.
	        BizResponse response = _crudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "GoodsBase", newUnitGoods.getGdsGkey(), changes);
	        assertFalse("Hazard update for Unit " + ctrId +" failed.", response.hasError());

	        // finally verify that placard set for all hazard items is null or empty
	        startHibernateAtYard1111();
	        unit = reloadUnit(unit.getUnitGkey());
	        assertNotNull("Yard unit" + ctrId + " cannot be reloaded", unit);
	        unitGoods = unit.getUnitGoods();
	        assertNotNull("Unit Goods cannot be NULL",unitGoods);
	        unitHazards = unitGoods.getGdsHazards();

	        hzItemItr = unitHazards.getHazardItemsIterator();
	        HazardItem hzItem;
	        while (hzItemItr.hasNext()) {
	            hzItem = hzItemItr.next();
	            String unNumber = hzItem.getHzrdiUNnum();
	            assertTrue(("Unit hazards does not contain hazard item " + unNumber), ArrayUtils.contains(unNumbers, unNumber));
	            Set<HazardItemPlacard> hzItemPlacardSet = hzItem.getHzrdiPlacardSet();
	            // A null placard set is accepted, as well as an empty one, as proof that the
	            // placards were removed.
	            if(hzItemPlacardSet != null) {
	                assertTrue(("Placards for hazard item " + unNumber + " did not get removed"), hzItemPlacardSet.isEmpty());
	            }
	        }

	        endHibernate();
	    }

	    /**
	     * Resolves stack positions for the position string "S6-31A" in yard 1141, once for 20-foot
	     * and once for 40-foot equipment. Each of the eight expected names per length must appear
	     * in the result. Extra positions in the result do not fail the test.
	     */
	    public void testGetYardStackPositions() {
	        startHibernateAtYard1141();
	        Yard yrd1141 = getYrd1141();
	        MobileYardInventoryManager mobileYardInvMngr = (MobileYardInventoryManager) Roastery.getBean("mobileYardInventoryManager");

	        // create all stack positions in a string array
	        String[] pos20s = {"Y-YRD1141-S631-A-1",
	                "Y-YRD1141-S631-A-2",
	                "Y-YRD1141-S631-A-3",
	                "Y-YRD1141-S631-A-4",
	                "Y-YRD1141-S631-A-5",
	                "Y-YRD1141-S631-A-6",
	                "Y-YRD1141-S631-A-7",
	                "Y-YRD1141-S631-A-8"};
	        String[] pos40s = {"Y-YRD1141-S632-A-1",
	                "Y-YRD1141-S632-A-2",
	                "Y-YRD1141-S632-A-3",
	                "Y-YRD1141-S632-A-4",
	                "Y-YRD1141-S632-A-5",
	                "Y-YRD1141-S632-A-6",
	                "Y-YRD1141-S632-A-7",
	                "Y-YRD1141-S632-A-8"
	        };

	        String pos = "S6-31A";
	        List<LocPosition> stack20s = null, stack40s = null;
	        try {
	            // Both lookups share one try, so a BizViolation from either one fails the test
	            // with the position string in the message.
	            stack20s = mobileYardInvMngr.getYardStackPositions(yrd1141, pos, EquipBasicLengthEnum.BASIC20);
	            stack40s = mobileYardInvMngr.getYardStackPositions(yrd1141, pos, EquipBasicLengthEnum.BASIC40);
	        } catch (BizViolation bz) {
	            failOnException("Failed getting stack positions for position string " + pos, bz);
	        }

	        for(String s : pos20s) {
	            boolean isPresent = false;
	            // A Java assert statement is only checked when the JVM runs with assertions
	            // enabled via -ea.
	            assert stack20s != null;
	            for(LocPosition p : stack20s) {
	                // isPresent is overwritten on each iteration; the break keeps it true at the
	                // first case-insensitive match, so it is false only when no position matches.
	                isPresent = p.getPosName().equalsIgnoreCase(s);
	                if(isPresent) {
	                    break;
	                }
	            }
	            assertTrue("Invalid stack position : " + s, isPresent);
	        }

	        for(String s : pos40s) {
	            boolean isPresent = false;
	            assert stack40s != null;
	            for(LocPosition p : stack40s) {
	                isPresent = p.getPosName().equalsIgnoreCase(s);
	                if(isPresent) {
	                    break;
	                }
	            }
	            assertTrue("Invalid stack position : " + s, isPresent);
	        }
	        endHibernate();
	    }
	    
	    /**
	     * Creates yard-born units for three containers in slots DB90.1 to DB90.3. It then checks
	     * that each unit's last known position is its slot, and that the map from
	     * findAllInterestedUfvsBySlot lists the unit's gkey under that slot.
	     */
	    public void testFindUfvByGivenPosition() {
	        final String yardPosSlot = "DB90";
	        final String slot1 = "DB90.1";
	        final String slot2 = "DB90.2";
	        final String slot3 = "DB90.3";
	        final String[] ctrIds = {"CTR100111", "CTR100332", "CTR500455"};
	        final String[] slots = {"DB90.1", "DB90.2", "DB90.3"};
	        //Step 1 : CleanUp
	        startHibernateAtYard1111();
	        for (String ctrId : ctrIds) {
	            purgeUnitsByEqId(ctrId);
	        }
	        endHibernate();
	        //Step 2: Create units in yard.
	        final Serializable[] ufvGkey = new Serializable[4];
	        // invoke runs doInTransaction inside a session for yard 1111 and returns a message
	        // collector, which this test does not check.
	        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	                try {
	                    for(int i = 0; i < 3; i++){
	                        // Container i gets slots[i]. findOrCreateContainer makes sure the
	                        // container exists, and the returned visit's gkey is kept.
	                        ufvGkey[i] = getMngr().createYardBornUnit(ContextHelper.getThreadFacility(), Container.findOrCreateContainer(ctrIds[i], "2200", DataSourceEnum.TESTING), slots[i], "CREATED FOR ARGO19311").getUfvGkey();
	                    }
	                } catch (BizViolation inBizViolation) {
	                    failOnException("", inBizViolation);
	                }
	            }
	        });

	        //Step 3: Verify that the items created are found by position search
	        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	                try {
	                    MobileYardInventoryManager mobileYardInvMngr = (MobileYardInventoryManager) Roastery.getBean("mobileYardInventoryManager");
	                    Yard yrd = getYrd1111();
	                    List<LocPosition> posList = mobileYardInvMngr.getYardStackPositions(yrd, "DB90", EquipBasicLengthEnum.BASIC20);
	                    assert posList != null;
	                    // Map lookups below use LocPosition objects built afresh, so a lookup only
	                    // hits when LocPosition equality matches the keys returned by the manager.
	                    Map<LocPosition, List<Serializable>> ufvMapBySlot = getMngr().findAllInterestedUfvsBySlot(yrd, posList, EquipBasicLengthEnum.BASIC20);
	                    LocPosition[] pos = new LocPosition[4];
	                    for ( int i = 0; i < 3; i++) {
	                        pos[i] = LocPosition.createYardPosition(yrd, slots[i], null, EquipBasicLengthEnum.BASIC20, false);
	                    }
	                    for (int j = 0; j < 3; j++) {
	                        // UnitManagerPeaSaTestSuite.this names the enclosing test instance
	                        // from inside the anonymous callback.
	                        UnitFacilityVisit ufv = UnitManagerPeaSaTestSuite.this.reloadUfv(ufvGkey[j]);
	                        assert ufv != null;
	                        assertEquals(pos[j].getPosName(), ufv.getUfvLastKnownPosition().getPosName());
	                        List<Serializable> ufvGkeys = ufvMapBySlot.get(pos[j]);
	                        // The slot's list must contain this unit's gkey; other units in the
	                        // same slot do not fail the test.
	                        assertTrue(ufvGkeys.contains(ufvGkey[j]));
	                    }
	                } catch (BizViolation inBizViolation) {
	                    failOnException("", inBizViolation);
	                }
	            }
	        });
	    }
	    
	    /**
	     * Six containers are put into the three tiers of S6-31A, two per slot, and the test checks
	     * that the slot lookup reports exactly two units for each slot.
	     */
	    public void testFindUfvByGivenPositionInYard1141() {
	        final String ctrId1 = "CRT100111";
	        final String ctrId2 = "CRT100222";
	        final String ctrId3 = "CRT100332";
	        final String ctrId4 = "CRT100444";
	        final String ctrId5 = "CRT500455";
	        final String ctrId6 = "CRT600466";
	        final String yardPosSlot = "S6-31A";
	        final String slot1 = yardPosSlot + ".1";
	        final String slot2 = yardPosSlot + ".2";
	        final String slot3 = yardPosSlot + ".3";
	        final String notes = "CREATED FOR ARGO19311";
	        final String eqTypId = "2200";
	        final String[] ctrIds = {"CRT100111", "CRT100222", "CRT100332", "CRT100444", "CRT500455", "CRT600466"};

	        //Step 1 : CleanUp
	        startHibernateAtYard1141();
	        for (String ctrId : ctrIds) {
	            purgeUnitsByEqId(ctrId);
	        }
	        endHibernate();

	        //Step 2: Create units in yard.
	        final Serializable[] ufvGkey = new Serializable[6];
	        sessionForYard1141().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	                try {
	                    for(int i = 0; i < 6; i++){
	                        // The container is created here and fetched again by id below with
	                        // findContainer.
	                        Container.findOrCreateContainer(ctrIds[i], eqTypId, DataSourceEnum.TESTING);
	                        String slot = null;
	                        // Slot choice: CRT100111 and CRT100222 go to .1, CRT100332 and
	                        // CRT100444 to .2, and the rest to .3. For example, i = 4
	                        // ("CRT500455") matches neither pair, so it goes to slot3.
	                        if (ctrId1.equals(ctrIds[i]) || ctrId2.equals(ctrIds[i])) {
	                            slot = slot1;
	                        }
	                        else if (ctrId3.equals(ctrIds[i]) || ctrId4.equals(ctrIds[i])) {
	                            slot = slot2;
	                        }
	                        else {
	                            slot = slot3;
	                        }
	                        ufvGkey[i] = getMngr().createYardBornUnit(ContextHelper.getThreadFacility(), Container.findContainer(ctrIds[i]), slot, notes).getUfvGkey();
	                    }
	                } catch (BizViolation inBizViolation) {
	                    failOnException("", inBizViolation);
	                }
	            }
	        });

	        //Step 3: Verify that the items created are found by position search
	        startHibernateAtYard1141();
	        Yard yrd = getYrd1141();
	        try {
	        	 // The loop repeats the same slot choice as the creation loop, so each unit is
	        	 // checked against its own slot. Because every slot holds one pair, two gkeys are
	        	 // expected for each.
	        	 for (int i = 0; i < 6; i++) {
	        		 String slot = null;
	                 if (ctrId1.equals(ctrIds[i]) || ctrId2.equals(ctrIds[i])) {
	                     slot = slot1;
	                 }
	                 else if (ctrId3.equals(ctrIds[i]) || ctrId4.equals(ctrIds[i])) {
	                     slot = slot2;
	                 }
	                 else {
	                     slot = slot3;
	                 }
	                 LocPosition yrdPos = LocPosition.createYardPosition(yrd, slot, null, EquipBasicLengthEnum.BASIC20, false);
	                 UnitFacilityVisit ufv = reloadUfv(ufvGkey[i]);
	                 assertNotNull(ufv);
	                 // Compares whole LocPosition objects, so this depends on LocPosition equality
	                 // and not just on the position name.
	                 assertEquals(yrdPos, ufv.getUfvLastKnownPosition());
	                 List<Serializable> ufvGkeys = verifyUfvYardStackPositions(yrd, yardPosSlot, EquipBasicLengthEnum.BASIC20, yrdPos);
	                 assertEquals("Number of ufvs found should be 2", 2, ufvGkeys.size());
	        	 }
	        } catch (BizViolation inBizViolation) {
	            failOnException("", inBizViolation);
	        }

	        endHibernate();
	    }

	    /**
	     * Resolves the stack positions for the slot string and length, maps the units found by
	     * slot, and returns the gkey list for inLocPosition. The result is null when that position
	     * is not a key of the map.
	     */
	    private List<Serializable> verifyUfvYardStackPositions(Yard inYard, String inYrdPosSlot, EquipBasicLengthEnum inEqLength, LocPosition inLocPosition) throws BizViolation {
	    	MobileYardInventoryManager mobileYardInvMngr = (MobileYardInventoryManager) Roastery.getBean("mobileYardInventoryManager");
	        List<LocPosition> posList = mobileYardInvMngr.getYardStackPositions(inYard, inYrdPosSlot, inEqLength);
	        assert posList != null;
	        Map<LocPosition, List<Serializable>> ufvMapBySlot = getMngr().findAllInterestedUfvsBySlot(inYard, posList, EquipBasicLengthEnum.BASIC20);
	        return ufvMapBySlot.get(inLocPosition);
	    }

	    /**
	     * Sends "invRecordYardMove" requests to move one yard unit to DB90, then DC90, then the
	     * block-only "DC", reloading the unit after each move to check the stored slot. An
	     * unparseable slot "ABCD" must be rejected with INVALID_YARD_BIN.
	     */
	    public void testUnitRecordYardMove() {
	        final String ctrId = "RYMU2005611";
	        final String slot1 = "DB90";
	        final String slot2 = "DC90";
	        final String invalidSlot = "ABCD";
	        final String blockSlot = "DC";
	        //Step 1 : CleanUp
	        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	                purgeUnitsByEqId(ctrId);
	            }
	        });

	        //Step 2: Create units in yard.
	        final Serializable[] ufvGkey = new Serializable[1];
	        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	                try {
	                    // The unit starts in the yard state, so a yard move applies to it.
	                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
	                    ufvGkey[0] = ufv.getUfvGkey();
	                } catch (BizViolation inBizViolation) {
	                    failOnException("", inBizViolation);
	                }
	            }
	        });

	        //Step 3: Verify valid and invalid yard moves
	        FieldChanges fcs = new FieldChanges();
	        fcs.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId);
	        fcs.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, slot1);
	        // Each request carries the unit id and the target slot, targets the ufv by gkey, and
	        // must succeed before the stored slot is checked.
	        assertTrueResponseSuccess(executeBizRequest(fcs, ufvGkey, "invRecordYardMove", "UnitFacilityVisit"));
	        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	                Unit unt = reloadUnitById(ctrId);
	                // Only the live visit at the thread facility is read, so the check sees the
	                // current visit's position.
	                UnitFacilityVisit ufv = unt.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
	                assertNotNull(ufv);
	                assertEquals(slot1, ufv.getUfvLastKnownPosition().getPosSlot());
	            }
	        });

	        fcs = new FieldChanges();
	        fcs.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId);
	        fcs.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, slot2);
	        assertTrueResponseSuccess(executeBizRequest(fcs, ufvGkey, "invRecordYardMove", "UnitFacilityVisit"));
	        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	                Unit unt = reloadUnitById(ctrId);
	                UnitFacilityVisit ufv = unt.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
	                assertNotNull(ufv);
	                assertEquals(slot2, ufv.getUfvLastKnownPosition().getPosSlot());
	            }
	        });

	        fcs = new FieldChanges();
	        fcs.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId);
	        fcs.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, blockSlot);
	        // A block name alone is accepted as a slot and is stored unchanged as the position
	        // slot.
	        assertTrueResponseSuccess(executeBizRequest(fcs, ufvGkey, "invRecordYardMove", "UnitFacilityVisit"));
	        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	                Unit unt = reloadUnitById(ctrId);
	                UnitFacilityVisit ufv = unt.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
	                assertNotNull(ufv);
	                assertEquals(blockSlot, ufv.getUfvLastKnownPosition().getPosSlot());
	            }
	        });

	        fcs = new FieldChanges();
	        fcs.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId);
	        fcs.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, invalidSlot);
	        BizResponse bizResponse = executeBizRequest(fcs, ufvGkey, "invRecordYardMove", "UnitFacilityVisit");
	        // The failure must carry the INVALID_YARD_BIN message key, not just any error.
	        assertResponseFailed(bizResponse.getMessageCollector(),ArgoPropertyKeys.INVALID_YARD_BIN);
	    }
	    
	    /**
	     * Test to check the event location attributes on EVENT_SUBJECT of a vessel load Bento message
	     * for a unit loaded from the apron slot.
	     */
	    public void testBentoOnHcLoadToApron() {
	        // Creates a yard unit with the generic truck visit and a new vessel visit that has
	        // itinerary details, then builds a vessel-load Bento for that unit at slot "BR" by
	        // "QC01". The event subject must report location type "Y", yard 1111's location id,
	        // and slot "BR".
	        final String ctrId = "SUMU0910010";
	        final String vvId = "VSL0910101";
	        
	        startHibernateAtYard1111();
	        purgeUnitsByEqId(ctrId);
	        // The vessel visit is purged along with the units so findOrCreateVesselVisit below
	        // makes a fresh one.
	        purgeCarrierVisit(vvId);
	        endHibernate();

	        Serializable ufvGkey = null;
	        Long vvGkey = null;
	        try {	        	
	        	startHibernateAtYard1111();
	            // get complex and create UnitFacilityVisit:
	        	Facility fcy = ContextHelper.getThreadFacility();
	        	Complex cpx = ContextHelper.getThreadComplex();
	        	
	        	CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(cpx);
	        	CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(fcy, vvId);
	        	vvGkey = vesselVisit.getCvGkey();
				CarrierItinerary itin = getCarrierItinerary1();
		        MockVisit mv = new MockVisit(getVslService1(), itin, "1");
		        // The visit details from MockVisit give the visit the VisitDetails that the load
		        // transaction is built from below.
		        vesselVisit.addVisitDetail(mv);
		        UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, truckVisit,vesselVisit,null);
	            ufvGkey = ufv.getUfvGkey();
				// endHibernate sits inside the try, so on a BizViolation the session is not ended
				// here and failOnException ends the test.
				endHibernate();
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertNotNull(ufvGkey);
			assertNotNull(vvGkey);

			startHibernateAtYard1111();
	        // The IUnitLoadDischarge is cast to the concrete class because
	        // formBentoMsgForVesselLoad is called on UnitLoadDischarge.
	        IUnitLoadDischarge um = new UnitLoadDischarge((IEcHandler) Roastery.getBean("ecHandler"));
	        UnitLoadDischarge unitMgrPea = (UnitLoadDischarge) um;
	        // Two-element arrays passed as the third and fourth arguments of
	        // formBentoMsgForVesselLoad.
	        Boolean[] isTbdMergeReqd = {false, false};
	        Serializable[] tbdUnitGkeys = new Long[2];

	        CarrierVisit vv = CarrierVisit.loadByGkey(vvGkey);
	        VisitDetails vvd = vv.getCvCvd();
	        // addUnit returns the transaction info, so the unit at slot "BR" is added in the same
	        // expression.
	        LoadDischargeTransactionInfo loadData = new LoadDischargeTransactionInfo(vvd, "QC01").addUnit(new LoadDischargeUnitInfo(ctrId, "BR"));
	        BentoNode loadBento = unitMgrPea.formBentoMsgForVesselLoad(loadData, false, isTbdMergeReqd, tbdUnitGkeys);
	        assertNotNull(loadBento);	
	        
	        BentoNode eventSubjects = loadBento.findNode("eventSubjects");
	        assertNotNull(eventSubjects);
	        BentoNode eventSubject = eventSubjects.findNode("eventSubject");
	        assertNotNull(eventSubject);	        
	        
	        Collection<BentoAttribute> subjAttr = eventSubject.getAttributes();
	        assertNotNull(subjAttr);
	        assertFalse(subjAttr.isEmpty());
	        // Only the three named attributes are checked; an attribute absent from the node is
	        // not asserted by this loop.
	        for (BentoAttribute attr : subjAttr) {
				Serializable value = attr.getValueAsObject();
				if ("eventLocType".equals(attr.getName())) {
		        	assertTrue(value instanceof String);
		        	assertTrue("Y".equals((String)value));	        	
		        }
		        if ("eventLocId".equals(attr.getName())) {
		        	assertTrue(value instanceof String);
		        	Yard yard   = getYrd1111();
		        	String yardLocId = yard.getLocId();
		        	assertNotNull(yardLocId);
		        	assertTrue(yardLocId.equals((String)value));	        	
		        }		        
		        if ("eventLocSlot".equals(attr.getName())) {
		        	assertTrue(value instanceof String);
		        	assertTrue("BR".equals(value));	        	
		        }		            
	        }	        
	        
	        endHibernate();
	    }
	    
	    
	    /**
	     * This test checks if the setting 'AUTOSTOW_ALLOW_REROUTING_EMPTIES' is honored as part of inventory transaction bento message.
	     */
	    public void testFlexEmptyLoadingAllowedSettingInVesselLoadBento() {
	        // Nice mocks return default values for unrecorded calls. anyTimes allows zero or more
	        // calls, so verify passes whether or not these getters are used.
	        final CarrierVisit cv = EasyMock.createNiceMock(CarrierVisit.class);
	        EasyMock.expect(cv.getCvId()).andReturn("TEST").anyTimes();
	        final VisitDetails vvd = EasyMock.createNiceMock(VisitDetails.class);
	        EasyMock.expect(vvd.getCvdCv()).andReturn(cv).anyTimes();
	        final Boolean[] emptyBooleanArray = new Boolean[0];
	        final Serializable[] emptySerializableArray =  new Serializable[0];

	        //Case 1: When the setting is set to false, tag='eventRerouteFlexibleMtyAllowed' should not be present or should be set to false in the bento message.
	        startHibernateAtYard1111();
	        // The setting is saved and committed in its own session before the Bento is built in a
	        // new one, so the builder reads the saved value.
	        setSetting(InventoryConfig.AUTOSTOW_ALLOW_REROUTING_EMPTIES, Boolean.valueOf(false));
	        endHibernate();

	        startHibernateAtYard1111();
	        // Recorded expectations take effect only after replay; the same mocks are then reused
	        // for both cases.
	        EasyMock.replay(cv, vvd);
	        UnitLoadDischarge unitLoadDischarge = new UnitLoadDischarge((IEcHandler) Roastery.getBean("ecHandler"));
	        LoadDischargeTransactionInfo loadData = new LoadDischargeTransactionInfo(vvd, "QC01");
	        // invoke the method
	        BentoNode loadBento = unitLoadDischarge.formBentoMsgForVesselLoad(loadData, false, emptyBooleanArray, emptySerializableArray);
	        EasyMock.verify(cv, vvd);
	        assertNotNull(loadBento);
	        // In the false case the tag must read false; getBoolean is used the same way for an
	        // absent tag.
	        assertFalse("Expecting the value for the setting to be false", loadBento.getBoolean("eventRerouteFlexibleMtyAllowed"));
	        endHibernate();

	        //Case 2: When the setting is set to true, tag='eventRerouteFlexibleMtyAllowed' should be present and set to true in the bento message.
	        startHibernateAtYard1111();
	        // Case 2 flips the same setting to true, again committed before the Bento is built.
	        setSetting(InventoryConfig.AUTOSTOW_ALLOW_REROUTING_EMPTIES, Boolean.valueOf(true));
	        endHibernate();

	        startHibernateAtYard1111();
	        loadData = new LoadDischargeTransactionInfo(vvd, "QC01");
	        // invoke the method
	        loadBento = unitLoadDischarge.formBentoMsgForVesselLoad(loadData, false, emptyBooleanArray, emptySerializableArray);
	        assertNotNull(loadBento);
	        assertTrue("Expecting the value for the setting to be true", loadBento.getBoolean("eventRerouteFlexibleMtyAllowed"));
	        EasyMock.verify(cv, vvd);
	        // The built message is logged as Bento text at info level whatever the logger's
	        // configured level.
	        LogUtils.forceLogAtInfo(LOGGER, loadBento.writeToBentoTextString());
	        endHibernate();
	    }

	    /**
	     * detach a payload which container not in yard
	     */        
	    public void testDetachPayloadNotInYard() {
	        // Normal Case :
	        final String unit1Id = ArgoTestUtil.getUniqueId("TSTA", 7);
	        // Single-element arrays let the creation callback pass the unit gkeys to the next
	        // session.
	        final Serializable unit1Gkey[] = new Serializable[1];
	        final String unit2Id = ArgoTestUtil.getUniqueId("TSTB", 7);
	        final Serializable unit2Gkey[] = new Serializable[1];

	        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	                try {
	                    Unit unit1 = makeUfv(unit1Id, UfvTransitStateEnum.S20_INBOUND).getUfvUnit();
	                    unit1Gkey[0] = unit1.getUnitGkey();
	                    Unit unit2 = makeUfv(unit2Id, UfvTransitStateEnum.S20_INBOUND).getUfvUnit();
	                    unit2Gkey[0] = unit2.getUnitGkey();
	                } catch (BizViolation inBizViolation) {
	                    failOnException("", inBizViolation);
	                }
	            }
	        });

	        // Any error recorded in the collector returned by invoke fails the test.
	        if (mc.hasError()) {
	            fail();
	        }

	        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction(){
	                try {
	                    // Both units are hydrated by gkey because the objects from the first
	                    // session are no longer attached.
	                    Unit unit1 = Unit.hydrate(unit1Gkey[0]);
	                    Unit unit2 = Unit.hydrate(unit2Gkey[0]);
	                    // The second unit's primary equipment is read before the attach, and its
	                    // full id is later used to find the matching UnitEquipment on the first
	                    // unit.
	                    Equipment unit2Eq = unit2.getPrimaryEq();

	                    assertFalse(unit1.hasAnyAttachedUe());

	                    // attach unit2 as payload to unit1
	                    getMngr().attachEquipment(unit1, unit2Id, EqUnitRoleEnum.PAYLOAD);

	                    assertTrue(unit1.hasAnyAttachedUe());

	                    // now detach it
	                    assert unit2Eq != null;
	                    UnitEquipment unitEq = unit1.getUnitEquipment(unit2Eq.getEqIdFull());
	                    // detachAndCreateNewUnit removes the equipment from the first unit and
	                    // returns the visit of the unit created for it.
	                    UnitFacilityVisit newUfv = getMngr().detachAndCreateNewUnit(unitEq);
	                    assertFalse(unit1.hasAnyAttachedUe());
	                    assertTrue(newUfv.isTransitState(UfvTransitStateEnum.S20_INBOUND));
	                } catch (BizViolation inBizViolation) {
	                    failOnException("", inBizViolation);
	                }
	            }
	        });

	        if (mc.hasError()) {
	            fail();
	        }
	    }

	    /**
	     * SPECIAL CASE :
	     * An export and an import unit may share the same unit id (same eq_id_full, different category).
	     * <p/>
	     * This regression test checks that the latest unit is found when two departed units use the same equipment.
	     */
	    public void testCheckLatestUnitIfMultipleUnitExistWithSameUnitId() {

	        // Builds two departed units on one container: first an export, then a yard-born
	        // import. findAllUnitsUsingEq must return both, and findAttachedUnit must return the
	        // import.
	        final String unitId = ArgoTestUtil.getUniqueId("ASKU", 7);
	        final Serializable[] unitGkey = new Serializable[2];
	        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {

	                try {

	                    // creating a completed exports (creating --> export --> complete)
	                    Unit unit = makeUfv(unitId, UfvTransitStateEnum.S20_INBOUND).getUfvUnit();
	                    unitGkey[0] = unit.getUnitGkey();
	                    // The active visit is captured before rectify so the same visit is moved
	                    // to S70_DEPARTED.
	                    UnitFacilityVisit ufv = unit.getUnitActiveUfv();
	                    unit.setUnitCategory(UnitCategoryEnum.EXPORT);
	                    HibernateApi.getInstance().save(unit);

	                    // Only the transit state is set in the rectify parameters; the unit's
	                    // visit state is set to DEPARTED separately right after.
	                    RectifyParms parms = new RectifyParms();
	                    parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
	                    ufv.rectify(parms);
	                    unit.setUnitVisitState(UnitVisitStateEnum.DEPARTED);
	                    HibernateApi.getInstance().save(unit);

	                    // The unit is reloaded to check that the departed transit state was stored
	                    // on its active visit.
	                    unit = reloadUnit(unitGkey[0]);
	                    assertNotNull(unit);
	                    assertNotNull(unit.getUnitActiveUfv());
	                    assertEquals(UfvTransitStateEnum.S70_DEPARTED, unit.getUnitActiveUfv().getUfvTransitState());


	                } catch (BizViolation inBizViolation) {
	                    failOnException("", inBizViolation);
	                }
	            }
	        });


	        final Serializable[] ufvGkey = new Serializable[1];
	        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	                try {
	                    // The same container id is used again, so findOrCreateContainer returns
	                    // the existing container and the new unit shares its equipment with the
	                    // export unit.
	                    ufvGkey[0] = getMngr().createYardBornUnit(ContextHelper.getThreadFacility(),
	                            Container.findOrCreateContainer(unitId, "2200", DataSourceEnum.TESTING), "DB90.1", "CREATED FOR ARGO124886").getUfvGkey();


	                    UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
	                    assertNotNull(ufv);
	                    Unit unit = ufv.getUfvUnit();
	                    unitGkey[1] = unit.getUnitGkey();

	                    // creating a completed imports (creating --> import --> complete)
	                    unit.setUnitCategory(UnitCategoryEnum.IMPORT);
	                    HibernateApi.getInstance().save(unit);

	                    RectifyParms parms = new RectifyParms();
	                    parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
	                    ufv.rectify(parms);
	                    unit.setUnitVisitState(UnitVisitStateEnum.DEPARTED);
	                    HibernateApi.getInstance().save(unit);

	                    unit = reloadUnit(unitGkey[1]);
	                    assertNotNull(unit);
	                    assertNotNull(unit.getUnitActiveUfv());
	                    assertEquals(UfvTransitStateEnum.S70_DEPARTED, unit.getUnitActiveUfv().getUfvTransitState());

	                } catch (BizViolation inBizViolation) {
	                    failOnException("", inBizViolation);
	                }
	            }
	        });


	        startHibernateAtYard1111();
	        UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
	        Container ctr = Container.findContainer(unitId);
	        Collection unitCollection = unitFinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(),ctr);

	        // Exactly two units are expected for the container, one per callback above.
	        assertEquals("Two Unit is expected. Unit list size is " + unitCollection.size(), 2, unitCollection.size());

	        Unit unit1 = Unit.hydrate(unitGkey[0]);
	        Unit unit2 = Unit.hydrate(unitGkey[1]);
	        assertNotNull(unit1);
	        assertNotNull(unit2);
	        assertEquals(UnitCategoryEnum.EXPORT, unit1.getUnitCategory());
	        assertEquals(UnitCategoryEnum.IMPORT, unit2.getUnitCategory());

	        Equipment equipment = Equipment.findEquipment(unitId);
	        assertNotNull(equipment);
	        // With both units departed, the import unit, created second, is the one expected as
	        // the attached unit.
	        Unit attachedUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(),equipment);
	        assertEquals(UnitCategoryEnum.IMPORT, attachedUnit.getUnitCategory());

	        endHibernate();

	    }

	 
	    /**
	     * This test checks if the flow enters placardEvaluator Extension
	     * based upon the customer configuration.
	     */
	    public void testPlacardRequirementWithCustomization() {
	        // Without a HazardPlacardEvaluator extension, the required placards for UN 4303 and
	        // 4287 are 4303, 4287, 1 and 3. After loading the Groovy extension the result depends
	        // on gross weight: 3 ids at tare + 4500 kg and 2 ids at tare + 6000 kg. The finally
	        // block restores extension caching and deletes the created extension.
	        final String ctrId = "HZPC1121122";
	        // The config setting is stored at the highest scope level of the yard 1111 test user,
	        // using that level's coordinate.
	        ScopeCoordinates userScope = getTestUserContextAtYrd1111().getScopeCoordinate();
	        int scope = userScope.getMaxScopeLevel();
	        Serializable scopeGkey = userScope.getScopeLevelCoord(scope);
	        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");

	        // Disable caching for Extensions
	        cp.persistConfigSetting(getTestUserContextAtYrd1111(), FrameworkConfig.ENABLE_EXTENSION_CACHING, Boolean.FALSE, Long.valueOf(scope), scopeGkey);
	        final Long[] extGkey = new Long[1];

	        // Make sure the extension does not exist
	        try {
	            IExtension ext = null;
	            try{
	                ext = ExtensionUtils.findExtension(getTestUserContextAtYrd1111(), InventoryExtensionTypes.HAZARD_PLACARD_EVALUATOR, "HazardPlacardEvaluator");
	            }
	            catch(BizViolation bve){
	                failOnException("",bve);
	            }
	            // Any existing extension of that name is deleted so the reference case runs
	            // without it.
	            if (null != ext) {
	                CrudDelegate.requestDelete(getTestUserContextAtYrd1111(), "Extension", ext.getUniqueKey());
	            }

	            try {
	                IExtension placardEvaluatorExtension = ExtensionUtils.findExtension(getTestUserContextAtYrd1111(),
	                        InventoryExtensionTypes.HAZARD_PLACARD_EVALUATOR, "HazardPlacardEvaluator");
	                // Confirms the delete took effect before the reference evaluation.
	                assertNull("Placard Evaluator Extension found when not expected", placardEvaluatorExtension);
	            }
	            catch (BizViolation bve) {
	                failOnException("Error finding code extension HazardPlacardEvaluator",bve);
	            }

	            // get rid of old container
	            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	                    protected void doInTransaction() {
	                        purgeUnitsByEqId(ctrId);
	                    }
	                });

	            // now create the hazards
	            Hazards hazards = createHazards(new String[] {"4303", "4287"});
	            // Final arrays carry the unit gkey and the container tare weight between
	            // callbacks.
	            final Long[] unitGkey = new Long[1];
	            final Double[] tareWt = new Double[1];


	            // 4287 - minimum weight of 4001 Kg
	            // 4303 - minimum weight of 5001 Kg

	            // create the unit
	            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	                    protected void doInTransaction() {
	                        UserContext uc = ContextHelper.getThreadUserContext();
	                        assert (uc != null);
	                        // The hazards were saved in another session, so they are refreshed
	                        // into this one before use.
	                        Roastery.getHibernateApi().refresh(hazards);
	                        Placard placard4287 = Placard.findPlacard("4287");
	                        // Minimum weights are set on the placards found by text "4287" and
	                        // "4303": 4001 kg and 5001 kg.
	                        placard4287.setFieldValue(InventoryField.PLACARD_MIN_WT_KG, 4001.0);
	                        Placard placard4303 = Placard.findPlacard("4303");
	                        placard4303.setFieldValue(InventoryField.PLACARD_MIN_WT_KG, 5001.0);

	                        Yard yard = ContextHelper.getThreadYard();
	                        Unit unit = null;
	                        final String eqtypId = "22T1";
	                        Container ctr = null;
	                        try {
	                            ctr = findOrCreateTestContainer(ctrId, eqtypId);
	                            tareWt[0] = ctr.getEqTareWeightKg();
	                        }
	                        catch (BizViolation bve) {
	                            failOnException("Container creation failed!",bve);
	                        }

	                        assert ctr != null;
	                        try {
	                            // create at yard
	                            unit = createYardUnit(ctr, yard, "YRD1111",
	                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
	                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
	                            unitGkey[0] = unit.getUnitGkey();
	                            // Gross weight is set to tare plus 4500 kg; for example, a tare of
	                            // 2200 kg gives 6700 kg.
	                            unit.updateGoodsAndCtrWtKg(tareWt[0] + 4500.0);
	                        }
	                        catch (BizViolation bve) {
	                            failOnException("Yard unit creation failed!",bve);
	                        }

	                        assertNotNull("Unit " + ctrId +" has not been created", unit);
	                        unit.attachHazards(hazards);

	                        // Verify that no extension is found and that ALL
	                        // placards are returned as required
	                        Set<String> reqdPlacardIds = hazards.getRequiredPlacardIds();
	                        // The reference case, before any extension exists: all four placards
	                        // are required.
	                        assertEquals("Required Placards", 4,reqdPlacardIds.size());
	                        assertTrue("Placard Expected: 4303",reqdPlacardIds.contains("4303"));
	                        assertTrue("Placard Expected: 4287",reqdPlacardIds.contains("4287"));
	                        assertTrue("Placard Expected: 1",reqdPlacardIds.contains("1"));
	                        assertTrue("Placard Expected: 3",reqdPlacardIds.contains("3"));
	                    }
	                });

	            // A severe error in the setup session fails the test with this message.
	            failOnSevereError(mc,"ERROR in data setup and reference case");

	            // Setup code extension for placard evaluation
	            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	                    protected void doInTransaction() {
	                        UserContext uc = ContextHelper.getThreadUserContext();
	                        assert (uc != null);
	                        // The extension is created from the test data file at the parent scope
	                        // of the user's scope.
	                        Extension ext  = createExtension("HazardPlacardEvaluator");
	                        extGkey[0] = (Long)ext.getExtGkey();
	                    }
	                });

	            failOnSevereError(mc,"ERROR creating HazardPlacardEvalutor");

	            try {
	                IExtension placardEvaluatorExtension = ExtensionUtils.findExtension(getTestUserContextAtYrd1111(),
	                        InventoryExtensionTypes.HAZARD_PLACARD_EVALUATOR, "HazardPlacardEvaluator");
	                // The extension must now be found under the same type and name as before.
	                assertNotNull("Placard Evaluator Extension not found", placardEvaluatorExtension);
	            }
	            catch (BizViolation bve) {
	                failOnException("Error finding code extension HazardPlacardEvaluator",bve);
	            }


	            // Now, test customized evaluation
	            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	                    protected void doInTransaction() {
	                        UserContext uc = ContextHelper.getThreadUserContext();
	                        assert (uc != null);
	                        Roastery.getHibernateApi().refresh(hazards);

	                        Unit unit = (Unit) Roastery.getHibernateApi().load(Unit.class, unitGkey[0]);
	                        
	                        // now get the required placards
	                        Set<String> reqdPlacardIds = hazards.getRequiredPlacardIds();
	                        // With the extension and tare + 4500 kg, placard 4303 is no longer
	                        // required, leaving 4287, 1 and 3.
	                        assertEquals("Required Placards", 3, reqdPlacardIds.size());
	                        assertTrue("Placard Expected: 4287",reqdPlacardIds.contains("4287"));
	                        assertTrue("Placard Expected: 1",reqdPlacardIds.contains("1"));
	                        assertTrue("Placard Expected: 3",reqdPlacardIds.contains("3"));

	                        try {
	                            // Raising the gross weight to tare + 6000 kg changes what the
	                            // extension returns, as the next assertions show.
	                            unit.updateGoodsAndCtrWtKg(tareWt[0] + 6000.0);
	                        }
	                        catch (BizViolation bve) {
	                            failOnException("Yard unit creation failed!",bve);
	                        }

	                        // now get the required placards after the weight change
	                        reqdPlacardIds = hazards.getRequiredPlacardIds();
	                        // At the higher weight only placards 1 and 3 remain required.
	                        assertEquals("Required Placards", 2, reqdPlacardIds.size());
	                        assertTrue("Placard Expected: 1",reqdPlacardIds.contains("1"));
	                        assertTrue("Placard Expected: 3",reqdPlacardIds.contains("3"));

	                        // Now, test customized evaluation for ALL placards
	                        Set<String> allPlacardIds = hazards.getAllPlacardIds();
	                        // getAllPlacardIds goes through the customized evaluation too and
	                        // yields two ids here.
	                        assertEquals("All Placards", 2, allPlacardIds.size());
	                    }
	                });

	            failOnSevereError(mc,"ERROR in customized placard evaluation");
	        }
	        finally {
	            // Runs even when an assertion fails, so the caching setting and the extension do
	            // not affect later tests.
	            cp.clearConfigSetting(getTestUserContextAtYrd1111(), FrameworkConfig.ENABLE_EXTENSION_CACHING);

	            // extGkey[0] is set only once the extension was created, so the delete is skipped
	            // when setup failed earlier.
	            if (null != extGkey[0]) {
	                CrudDelegate.requestDelete(getTestUserContextAtYrd1111(), "Extension", extGkey[0]);
	            }
	        }
	    }
	    
	    /**
	     * Wraps the field changes in one CrudOperation on inEntityName, aimed at the given gkeys,
	     * and runs it through CrudDelegate under the API name inApiName as the yard 1111 test
	     * user.
	     */
	    private BizResponse executeBizRequest(FieldChanges inFcs, Serializable[] inUfvGkey, String inApiName, String inEntityName) {
	        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
	        CrudOperation crudOperation = new CrudOperation(null, 1, inEntityName, inFcs, inUfvGkey);
	        req.addCrudOperation(crudOperation);
	        return CrudDelegate.executeBizRequest(req, inApiName);
	    }

	    /**
	     * The flag is static because JUnit 3 builds a new instance for every test. The flag is set
	     * only after the import returns, so a failed import is tried again by the next test.
	     */
	    private void loadHazardReferenceData() {
	        if (!isHazardRefDataPresent) {
	            importSnxFromFile("snxHazardousGoods02.xml", getTestUserContextAtYrd1111());
	            isHazardRefDataPresent = true;
	        }
	    }

	    /**
	     * Builds one hazard item per UN number from the reference data and saves the Hazards in
	     * its own session. The entity it returns is detached, so callers must not already have a
	     * session open and must refresh it before lazy use.
	     */
	    private Hazards createHazards(String[] inUNNumberArray) {
	        startHibernateAtYard1111();

	        ValueHolder[] hazardsVaoArray = new ValueHolder[inUNNumberArray.length];
	        Hazards hazards = Hazards.createHazardsEntity();
	        int ctr = 0;
	        for (String unNumber : inUNNumberArray) {
	            // A Set, so a placard shared by the goods and a subsidiary risk is added only
	            // once.
	            Set<Placard> hzItemPlacards = new HashSet<Placard>();
	            List<SubsidiaryRisk> risks = SubsidiaryRisk.findSubsidiaryRisk(unNumber);
	            HazardousGoods hzGoods = null;
	            Set<HazardItemPlacard> hzItemPlacardSet = new HashSet<HazardItemPlacard>();

	            HazardItem hazardItem = null;
	            // With subsidiary risks, every risk's placard is collected, and the hazardous
	            // goods come from the last risk in the list.
	            if ((risks != null) && (!risks.isEmpty())) {
	                for (SubsidiaryRisk risk : risks) {
	                    hzItemPlacards.add(risk.getSubriskPlacard());
	                    hzGoods = risk.getSubriskHazardousGoods();
	                }
	            } else {
	                // Without subsidiary risks, the goods are looked up directly by UN number.
	                hzGoods = HazardousGoods.findHazardousGoods(unNumber);
	            }
	            if (hzGoods != null) {
	                // The goods' own placard is added to the risk placards, and one
	                // HazardItemPlacard row linked to the new item is made per placard.
	                hzItemPlacards.add(hzGoods.getHzgoodsPlacard());
	                hazardItem = hazards.addHazardItem(hzGoods.getHzgoodsImdgClass(), hzGoods.getHzgoodsUnNbr());
	                for (Placard itemPlacard : hzItemPlacards) {
	                    HazardItemPlacard iPlacard = new HazardItemPlacard();
	                    iPlacard.updateParentHazardItem(hazardItem);
	                    iPlacard.setFieldValue(InventoryField.HZRDIP_PLACARD, itemPlacard);
	                    hzItemPlacardSet.add(iPlacard);
	                }
	                hazardItem.setFieldValue(InventoryField.HZRDI_PLACARD_SET, hzItemPlacardSet);
	            }
	            // A UN number missing from the reference data leaves hazardItem null and fails
	            // here.
	            assertNotNull(hazardItem);

	            // The value object is read with the HazardItem property names plus the placard set
	            // field.
	            MetafieldIdList hzItemMetafieldIdList = new MetafieldIdList(getHazardItemMetafieldIdList());
	            ValueObject vao = hazardItem.getValueObject(hzItemMetafieldIdList);
	            hazardsVaoArray[ctr++] = vao;
	        }

	        HibernateApi.getInstance().save(hazards);

	        endHibernate();
	        return hazards;
	    }

	    /**
	     * Passes as long as the "unitPurge" bean exists and is a UnitPurge; a wrong type throws
	     * ClassCastException.
	     */
	    public void testUnitPurgeTemplateBean() {
	        UnitPurge unitPurge = (UnitPurge) Roastery.getBean("unitPurge");
	    }


	    /**
	     * Builds the list of HazardItem property names from Hibernate class metadata and adds the
	     * placard set field id. The names are copied into an ArrayList because the list from
	     * Arrays.asList is fixed-size and add would throw.
	     */
	    private static List<String> getHazardItemMetafieldIdList() {
	        ClassMetadata meta = HiberCache.getClassMetadata("HazardItem");
	        assertNotNull(meta);
	        String[] properties = meta.getPropertyNames();
	        List<String> metafieldIdList = new ArrayList<String>(Arrays.asList(properties));
	        metafieldIdList.add(InventoryField.HZRDI_PLACARD_SET.getFieldId());
	        return metafieldIdList;
	    }

	    /**
	     * Purges the active unit for the equipment, or the unit it is attached to when there is no
	     * active one; does nothing when neither exists.
	     */
	    private static void clearUnit(final Equipment inEq) {
	        UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
	        Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), inEq);
	        if(unit == null) {
	            unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), inEq);
	        }
	        if(unit != null) {
	            unit.purge();
	        }
	    }

	    /**
	     * Reads the Groovy source for inExtName from test data and creates or updates a
	     * placard-evaluator extension at the parent of the thread user's scope. A thread user
	     * context must be set, so this runs inside a session callback.
	     */
	    private static Extension createExtension(@NotNull String inExtName) {
	        String contents = TestFileUtils.getFileContentsAsString(getCodeExtensionPath(inExtName));

	        UserContext uc = ContextHelper.getThreadUserContext();
	        assert (uc != null);

	        // contents.getBytes() encodes with the platform default charset.
	        Extension extension =
	                Extension.createOrUpdateAtGivenScope(inExtName,
	                        ExtensionLanguageEnum.GROOVY,
	                        InventoryExtensionTypes.HAZARD_PLACARD_EVALUATOR.getTypeId(),
	                        contents.getBytes(),
	                        uc.getScopeCoordinate().getParentCoordinate());

	        return extension;
	    }

	    /**
	     * For example, "HazardPlacardEvaluator" maps to "testdata/HazardPlacardEvaluator.groovy".
	     */
	    private static String getCodeExtensionPath(String inExtName) {
	        return "testdata/" + inExtName + ".groovy";
	    }

	    /**
	     * Shared by all test instances in the JVM; once true, setUp skips the hazard reference
	     * import.
	     */
	    private static boolean isHazardRefDataPresent = false;
	    private static final Logger LOGGER = Logger.getLogger(UnitManagerPeaSaTestSuite.class);

}
