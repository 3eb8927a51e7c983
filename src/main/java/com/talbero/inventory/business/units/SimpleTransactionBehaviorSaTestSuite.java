/*
 * Checks how nested persistence templates handle transactions on a single yard unit at yard 1111.
 * Each test purges and recreates the unit for its own container id in setup sessions. It then runs
 * an outer callback that changes the unit, nests an inner callback that changes it again, and
 * makes the outer callback fail. A fresh session reads the unit back to see which changes were
 * kept. A nested plain template must not show its change to the outer session, while
 * PersistenceTemplatePropagationRequired must share it, and neither may leave the outer change
 * stored.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * JUnit 3 test case built on inherited helpers for yard 1111 sessions, unit purging and fixture
 * lookup or creation.
 */
public class SimpleTransactionBehaviorSaTestSuite extends AbstractInventoryTestCase {

    private static final Logger LOGGER = Logger.getLogger(SimpleTransactionBehaviorSaTestSuite.class);

	/**
	 * Vessel visit id shared by all three tests; each test looks it up or creates it through
	 * findOrCreateVesselVisit, and no test purges it.
	 */
	private static final String TEST_VV_ID = "RMTESTVV06";

	public SimpleTransactionBehaviorSaTestSuite(String inName) {
		super(inName);
	}

	/**
	 * Builds the suite by reflection from every public test method, as JUnit 3 does.
	 */
	public static Test suite() {
		return new TestSuite(SimpleTransactionBehaviorSaTestSuite.class);
	}

	public void testNestedPersistenceTemplates() {
        // Each test uses its own equipment id, so one test's purge and unit never affect another
        // test.
        final String eqId = "RMKU0607010";
		final Double tempGrossWeight = 300000.0;
		final String tempRemarks = "Update from Outer PT";

        // The purge runs in its own session, which is ended before setup begins, so the new unit
        // starts from an empty state for this id.
        startHibernateAtYard1111();

        purgeUnitsByEqId(eqId, getCpx11());
        endHibernate();

        startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		// The vessel visit and the complex's generic truck visit are passed to createYardUnit as
		// the unit's visits.
		CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, TEST_VV_ID);
		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

        try {
            Container ctr = findOrCreateTestContainer(eqId, "4231");
            Unit unit = createYardUnit(ctr, yard, "B12898",
									   vesselVisit, truckVisit);
            unit.setUnitLineOperator(findOrCreateTestScopedBizUnit("TESTLINE", BizRoleEnum.LINEOP));
        } catch (BizViolation e) {
            // A BizViolation during setup stops the test here, before any nested template runs.
            fail(e.getMessage());
        }
        // Ending this session completes setup, so the callbacks below must find the unit through
        // the finder rather than reuse this object.
        endHibernate();

        // Outer template: it changes weight and remarks, then runs a second plain template inside
        // its own callback.
        sessionForYard1111().invoke(new CarinaPersistenceCallback(){
            protected void doInTransaction() {
                UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");
                try {
                    Container ctr = findOrCreateTestContainer(eqId, "4231");
                    final Unit yardUnit =
                        finder.findActiveUnit(
                            ContextHelper.getThreadComplex(),
                            ctr);
                    assertNotNull(yardUnit);
                    // Outer change: the weight becomes 300000.0 in the outer session only.
                    yardUnit.updateGoodsAndCtrWtKg(tempGrossWeight);
                    yardUnit.updateRemarks(tempRemarks);
                    // The key is kept so the unit can be reloaded by id after the inner template
                    // returns.
                    Serializable gkey = yardUnit.getUnitGkey();
                    assertTrue(tempGrossWeight.equals(yardUnit.getUnitGoodsAndCtrWtKg()));
                    LOGGER.debug("Found unit in the yard " + yardUnit);
                    // Inner template of the same plain kind, started while the outer callback is
                    // still open.
                    sessionForYard1111().invoke(
                        new CarinaPersistenceCallback(){
                            protected void doInTransaction() {
                                UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");
                                try {
                                    Container ctr = findOrCreateTestContainer(eqId, "4231");
                                    final Unit yardUnit =
                                        finder.findActiveUnit(
                                            ContextHelper.getThreadComplex(),
                                            ctr);
                                    assertNotNull(yardUnit);
                                    // 2*300000.0 = 600000.0, autoboxed back to a Double for the
                                    // update call.
                                    yardUnit.updateGoodsAndCtrWtKg(2*tempGrossWeight);
                                    LOGGER.debug("Found unit in the yard " + yardUnit);
                                } catch (BizViolation inBizViolation) {
                                    LOGGER.error("Error doing finder for unit " + eqId, inBizViolation);
                                    throw BizFailure.wrap(inBizViolation);
                                }
                            }

                        }
                    );
                    // After the flush the outer session reloads by key and must still read
                    // 300000.0, not the inner 600000.0, so the inner change is not visible here.
                    // The BizFailure thrown next is meant to roll back the outer work, and the
                    // test only reaches the verification step if invoke returns normally after
                    // that failure.
                    HibernateApi.getInstance().flush();
                    Unit freshlyLoaded = (Unit)HibernateApi.getInstance().get(Unit.class, gkey);
                    assertTrue(tempGrossWeight.equals(freshlyLoaded.getUnitGoodsAndCtrWtKg()));
                    // force a rollback of the outer transaction
                    throw BizFailure.create("FAKE: Simulated system failure");
                } catch (BizViolation inBizViolation) {
                    // Only a BizViolation from the container or finder lookup lands here; it
                    // leaves the callback wrapped through BizFailure.wrap.
                    LOGGER.error("Error doing finder for unit " + eqId, inBizViolation);
                    throw BizFailure.wrap(inBizViolation);
                }
            }
        });
        // A new session reads the stored state after both templates have finished.
        startHibernateAtYard1111();
        final UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");
        try {
            Container ctr = findOrCreateTestContainer(eqId, "4231");
            final Unit yardUnit =
                finder.findActiveUnit(
                    ContextHelper.getThreadComplex(),
                    ctr);
            assertNotNull(yardUnit);
            // Passes for any stored weight except 300000.0, so the original weight and the inner
            // 600000.0 both satisfy it; it proves only that the outer update was not kept.
            assertFalse("Expected gross weight was " + tempGrossWeight, tempGrossWeight.equals(yardUnit.getUnitGoodsAndCtrWtKg()));
        } catch (BizViolation inBizViolation) {
            LOGGER.error("Error doing finder for unit " + eqId, inBizViolation);
            failOnException("Error while verifying the data of rolledback and inner commite PT", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Same setup and flow, but the inner work runs through PersistenceTemplatePropagationRequired,
     * which is expected to join the outer transaction.
     */
    public void testNestedPersistenceTemplatesWithPropagationRequired() {
        final String eqId = "RMKU0607110";
		final Double tempGrossWeight = 300000.0;
		final String tempRemarks = "Update from Outer PT";
        // Stays null until setup reads it; if setup throws, fail() ends the test before the value
        // is used.
        Double origGrossWeight = null;

        startHibernateAtYard1111();

        purgeUnitsByEqId(eqId, getCpx11());
        endHibernate();

        startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, TEST_VV_ID);
		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

        try {
            Container ctr = findOrCreateTestContainer(eqId, "4231");
            Unit unit = createYardUnit(ctr, yard, "B12898",
									   vesselVisit, truckVisit);
            unit.setUnitLineOperator(findOrCreateTestScopedBizUnit("TESTLINE", BizRoleEnum.LINEOP));
            // Read during setup, so the final assertion compares against the weight the unit held
            // before either template ran.
            origGrossWeight = unit.getUnitGoodsAndCtrWtKg();
        } catch (BizViolation e) {
            fail(e.getMessage());
        }
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback(){
            protected void doInTransaction() {
                UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");
                try {
                    Container ctr = findOrCreateTestContainer(eqId, "4231");
                    final Unit yardUnit =
                        finder.findActiveUnit(
                            ContextHelper.getThreadComplex(),
                            ctr);
                    assertNotNull(yardUnit);
                    yardUnit.updateGoodsAndCtrWtKg(tempGrossWeight);
                    yardUnit.updateRemarks(tempRemarks);
                    Serializable gkey = yardUnit.getUnitGkey();
                    assertTrue(tempGrossWeight.equals(yardUnit.getUnitGoodsAndCtrWtKg()));
                    LOGGER.debug("Found unit in the yard " + yardUnit);
                    // Built with the yard 1111 test user context, the same scope as the outer
                    // session.
                    new PersistenceTemplatePropagationRequired(getTestUserContextAtYrd1111()).invoke(
                        new CarinaPersistenceCallback(){
                            protected void doInTransaction() {
                                UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");
                                try {
                                    Container ctr = findOrCreateTestContainer(eqId, "4231");
                                    final Unit yardUnit =
                                        finder.findActiveUnit(
                                            ContextHelper.getThreadComplex(),
                                            ctr);
                                    assertNotNull(yardUnit);
                                    yardUnit.updateGoodsAndCtrWtKg(2*tempGrossWeight);
                                    LOGGER.debug("Found unit in the yard " + yardUnit);
                                } catch (BizViolation inBizViolation) {
                                    LOGGER.error("Error doing finder for unit " + eqId, inBizViolation);
                                    throw BizFailure.wrap(inBizViolation);
                                }
                            }

                        }
                    );
                    HibernateApi.getInstance().flush();
                    Unit freshlyLoaded = (Unit)HibernateApi.getInstance().get(Unit.class, gkey);
                    // Primitive comparison: the Double getter is unboxed against 2*300000.0 =
                    // 600000.0. Passing means the outer session sees the inner change, so both
                    // share one transaction.
                    assertTrue(2*tempGrossWeight == freshlyLoaded.getUnitGoodsAndCtrWtKg());
                    // force a rollback of the outer transaction
                    throw BizFailure.create("FAKE: Simulated system failure");
                } catch (BizViolation inBizViolation) {
                    LOGGER.error("Error doing finder for unit " + eqId, inBizViolation);
                    throw BizFailure.wrap(inBizViolation);
                }
            }
        });
        startHibernateAtYard1111();
        final UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");
        try {
            Container ctr = findOrCreateTestContainer(eqId, "4231");
            final Unit yardUnit =
                finder.findActiveUnit(
                    ContextHelper.getThreadComplex(),
                    ctr);
            assertNotNull(yardUnit);
            // Compares Double objects with equals; the weight must equal the original value, so
            // the outer update and the joined inner update were both undone.
            assertEquals("Persisted gross weight value differs from expected value " + origGrossWeight,
                origGrossWeight,
                yardUnit.getUnitGoodsAndCtrWtKg());
        } catch (BizViolation inBizViolation) {
            LOGGER.error("Error doing finder for unit " + eqId, inBizViolation);
            failOnException("Error while verifying the data of rolledback and inner commite PT", inBizViolation);
        }
        endHibernate();
    }

    /**
     * Checks that a change the outer template has flushed but not finished is still undone when a
     * nested plain template runs and the outer callback then fails.
     */
    public void testNestedPersistenceTemplatesWithInnerCommitingOuterChanges() {

        final String eqId = "RMKU0610010";
		final Double tempGrossWeight = 300000.0;

        // Fetched once, before any session, and used by the setup check, the outer callback and
        // the final check; the inner callback fetches its own.
        final UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");

        // This remark is written by the outer callback only and must not appear in the final read.
        final String UnitRemarksOuter = "Update from Outer PT. Should not persist.";
        final String unitRemarksInit = "Initial Comments on Unit.";

        startHibernateAtYard1111();

        purgeUnitsByEqId(eqId, getCpx11());
        endHibernate();

        startHibernateAtYard1111();

		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, TEST_VV_ID);
		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

        try {
            Container ctr = findOrCreateTestContainer(eqId, "4231");
            // Confirms the purge left no active unit for this container before a new one is
            // created.
            Unit shouldBeNull =  finder.findActiveUnit(
                    ContextHelper.getThreadComplex(),
                    ctr);
            assertNull(shouldBeNull);
            Unit unit = createYardUnit(ctr, yard, "B12898",
									   vesselVisit, truckVisit);
            // Setup remark that the final assertion expects to find.
            unit.updateRemarks(unitRemarksInit);

        } catch (BizViolation e) {
            fail(e.getMessage());
        }
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback(){
            protected void doInTransaction() {

                try {
                    Container ctr = findOrCreateTestContainer(eqId, "4231");
                    final Unit yardUnit =
                        finder.findActiveUnit(
                            ContextHelper.getThreadComplex(),
                            ctr);
                    assertNotNull(yardUnit);
                    yardUnit.updateGoodsAndCtrWtKg(tempGrossWeight);
                    yardUnit.updateRemarks(UnitRemarksOuter);
                    assertTrue(tempGrossWeight.equals(yardUnit.getUnitGoodsAndCtrWtKg()));
                    LOGGER.debug("Found unit in the yard " + yardUnit);
                    // The flush sends the outer weight and remark changes to the database inside
                    // the still-open outer transaction before the inner template starts.
                    HibernateApi.getInstance().flush();
                    sessionForYard1111().invoke(
                        new CarinaPersistenceCallback(){
                            protected void doInTransaction() {
                                UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");
                                try {
                                    Container ctr = findOrCreateTestContainer(eqId, "4231");
                                    final Unit yardUnit =
                                        finder.findActiveUnit(
                                            ContextHelper.getThreadComplex(),
                                            ctr);
                                    assertNotNull(yardUnit);
                                    // The inner callback changes only the weight, so the remark
                                    // check below depends only on what happens to the outer
                                    // changes.
                                    yardUnit.updateGoodsAndCtrWtKg(2*tempGrossWeight);
                                    LOGGER.debug("Found unit in the yard " + yardUnit);
                                } catch (BizViolation inBizViolation) {
                                    LOGGER.error("Error doing finder for unit " + eqId, inBizViolation);
                                    throw BizFailure.wrap(inBizViolation);
                                }
                            }

                        }
                    );
                    // force a rollback of the outer transaction
                    throw BizFailure.create("FAKE: Simulated system failure");
                } catch (BizViolation inBizViolation) {
                    LOGGER.error("Error doing finder for unit " + eqId, inBizViolation);
                    throw BizFailure.wrap(inBizViolation);
                }
            }
        });
        startHibernateAtYard1111();
        try {
            Container ctr = findOrCreateTestContainer(eqId, "4231");
            final Unit yardUnit =
                finder.findActiveUnit(
                    ContextHelper.getThreadComplex(),
                    ctr);
            assertNotNull(yardUnit);
            // Only the remark is checked: the value from setup must remain, showing that the
            // flushed outer remark was not kept once the outer callback failed, even though the
            // inner template ran in between.
            assertEquals(unitRemarksInit, yardUnit.getUnitRemark());
        } catch (BizViolation inBizViolation) {
            LOGGER.error("Error doing finder for unit " + eqId, inBizViolation);
            failOnException("Error while verifying the data of rolledback and inner commite PT", inBizViolation);
        }
        endHibernate();
    }

}
