package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChange;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test for two methods 'updateTruckingCo' in UnitManager.
 */
public class UnitTruckingCoSaTestSuite extends AbstractInventoryTestCase {
    public UnitTruckingCoSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(UnitTruckingCoSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        startHibernateAtYard1111();
        // Purging before creating means a rerun starts from a single fresh unit on this container.
        purgeUnitsByEqId("SRG0000002");
        Container container = findOrCreateTestCtr("SRG0000002", "2200", "MAT");
        UnitFacilityVisit ufv = createInYardUfv(container);
        // The unit is set to STORAGE category.
        ufv.getUfvUnit().setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
        // Only the key is kept, because each step reloads the unit in its own session.
        _unitGkey = ufv.getUfvUnit().getPrimaryKey();
        endHibernate();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // Cleanup runs in its own transaction after the base teardown.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId("SRG0000002");
                    }
                });
    }

    /**
     * There are two method of UnitManager touched: #updateTruckingCo(Unit, FieldChange) and
     * #updateTruckingCo(Unit, Long). As the names indicate, we will test the methods by updating the trucking
     * company of the units to different companies one by one and validating the changes.
     */
    public void testUpdateTrackingCo() {
        // Update it to ACME via BizCode/Long.
        updateTrkCo(ACME);
        // Each update is checked before the next one, so a wrong value is caught at the step that
        // set it.
        validateTrkCoUpdate(ACME);

        // Update it to BULLDOG via BizCode/Long.
        updateTrkCo(BULLDOG);
        validateTrkCoUpdate(BULLDOG);

        // Update it again to ACME via FieldChanges
        FieldChange fc = new FieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY, null, ACME);
        updateTrkCo(fc);
        validateTrkCoUpdate(ACME);

        // Update it to null via FieldChanges
        FieldChange nullFc = new FieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY, ACME, null);

        // Clearing through a FieldChange with a null new value must leave no trucking company.
        updateTrkCo(nullFc);
        validateTrkCoUpdate(null);

    }

    /**
     * update Trucking company via FieldChange
     * @param fc
     */
    private void updateTrkCo(final FieldChange fc) {
        // Each update commits in its own transaction, so validation reads it back from a fresh
        // session.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                                Unit unit = loadUnit(_unitGkey);
                                getMngr().updateTruckingCo(unit, fc);
                    }
                });
    }

    /**
     * update Trucking company via BizCode/Long
     * @param trkCoGKey
     */
    private void updateTrkCo(final Long trkCoGKey) {
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                                Unit unit = loadUnit(_unitGkey);
                                getMngr().updateTruckingCo(unit, trkCoGKey);
                    }
                });
    }

    /**
     * Validate the trucking company of the test unit against the expected value
     * @param trkCoGKey: expected trucking company GKey. Null means no trucking company is expected.
     */
    private void validateTrkCoUpdate(final Long trkCoGKey) {
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                                Unit unit = loadUnit(_unitGkey);
                                Routing routing = unit.getUnitRouting();

                                // A unit with no routing counts as having no trucking company.
                                ScopedBizUnit actualTrkCo = routing == null ? null : routing.getRtgTruckingCompany();
                                ScopedBizUnit expectedTrkCo = trkCoGKey == null ?
                                        null : (ScopedBizUnit) _hibernateApi.get(ScopedBizUnit.class, trkCoGKey);

                                if (expectedTrkCo == null) {
                                    TestCase.assertNull("Trucking company is [" + (actualTrkCo == null ? null : actualTrkCo.getBzuId())
                                            + "] while null is expected", actualTrkCo);
                                } else {
                                    // The check compares the loaded entities with equals, and
                                    // either id is shown when they differ.
                                    TestCase.assertTrue("Trucking Company is [" + (actualTrkCo == null ? null : actualTrkCo.getBzuId()) + "]" +
                                            " while [" + expectedTrkCo.getBzuId() + "] is expected", expectedTrkCo.equals(actualTrkCo));
                                }
                    }
                });
    }



    /**
     * Every reload goes through hydrate by primary key in the current session.
     */
    private Unit loadUnit(Serializable inUnitGkey) {
        return Unit.hydrate(inUnitGkey);
    }


    private Serializable _unitGkey;

    // Gkeys of the trucking companies in the test data.
    private static final Long ACME = 108L;
    private static final Long BULLDOG = 112L;
}
