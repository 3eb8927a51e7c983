/*
 * Integration tests for the placard handling in InventoryCargoUtils, run against a yard session.
 * Most tests write observed placards to a cargo unit in one transaction, then read the unit back
 * in a new transaction and assert on what was stored. setUp finds or creates the unit DOB_123 and
 * the placards a, b and c before every test, and tearDown purges them afterwards, so the tests
 * share only the fields unitGkey and placardGkeys. Every change goes through
 * applyFieldChangesToUnit, which sends it through validateAndRecordObservedPlacards rather than
 * writing the field directly. Values read inside a callback leave it through final arrays or
 * lists.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

public class InventoryCargoUtilsSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Gkey of the DOB_123 unit. It is set in setUp before each test and purged in tearDown.
     */
    private Serializable unitGkey;


    public InventoryCargoUtilsSaTestSuite(String inS) {
        super(inS);
    }

    @BeforeClass
    public static void setUpBeforeClass() {
        LOGGER.info(String.format("setUpBeforeClass() called for %s", InventoryCargoUtilsSaTestSuite.class.getName()));
    }

    @AfterClass
    public static void tearDownAfterClass() {
        LOGGER.info(String.format("tearDownAfterClass() called for %s", InventoryCargoUtilsSaTestSuite.class.getName()));
    }


    @Before
    @Override
    public void setUp() throws Exception {
        LOGGER.info(String.format("setUp() called for %s", this.getClass().getName()));

        // createCargoUnit returns the existing unit's gkey if DOB_123 is already in the database,
        // so a unit left over from an earlier run is reused rather than duplicated.
        unitGkey = createCargoUnit("DOB_123", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        // Placards are also found by id or created, and the returned gkeys follow the order of
        // placardIds.
        placardGkeys = createPlacards(placardIds);
    }


    @After
    @Override
    public void tearDown() throws Exception {
        LOGGER.info(String.format("tearDown() called for %s", this.getClass().getName()));

        // Each purge runs in its own transaction. A unit reused from an earlier run is purged here
        // as well.
        purgeUnit(unitGkey);
        purgePlacards(placardGkeys);
    }


    @Ignore
    public void xxTestMismatchedPlacardOnUnit() throws Exception {
        String TEST_ID2 = "DOB_321";
        // The second unit is purged in the finally block, so it is removed even when an assert
        // fails.
        Serializable[] unitGkeys = new Serializable[]{createCargoUnit("DOB_321", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL)};
        try {
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    Unit unit = Unit.hydrate(unitGkey);
                    FieldChanges fieldChanges = new FieldChanges();
                    // Placarded YES combined with a null placard set is the case the test expects
                    // to be flagged.
                    fieldChanges.setFieldChange(UNIT_UE_PLACARDED, PlacardedEnum.YES);
                    fieldChanges.setFieldChange(PLACARDS, null);
                    unit = applyFieldChangesToUnit(unit, fieldChanges);

                    //update the second unit as not placarded
                    Unit otherUnit = Unit.hydrate(unitGkeys[0]);
                    FieldChanges otherFieldChanges = new FieldChanges();
                    otherFieldChanges.setFieldChange(UNIT_UE_PLACARDED, PlacardedEnum.NO);
                    otherFieldChanges.setFieldChange(PLACARDS, null);
                    otherUnit = applyFieldChangesToUnit(otherUnit, otherFieldChanges);
                }
            });
            assertEquals(mc.getMessageCount(), 0);

            //Check the placard mismatch flags of both units
            final Boolean[] mismatched = new Boolean[2];
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    Unit unit = Unit.hydrate(unitGkey);
                    mismatched[0] = unit.getUnitArePlacardsMismatched();
                    Unit otherUnit = Unit.hydrate(unitGkeys[0]);
                    mismatched[1] = otherUnit.getUnitArePlacardsMismatched();
                }
            });
            assertEquals(mc.getMessageCount(), 0);
            assertTrue(mismatched[0]);
            assertFalse(mismatched[1]);
        } finally {
            purgeUnit(unitGkeys[0]);
        }
    }


    @Test
    public void testAddPlacardsToUnit() throws Exception {
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = Unit.hydrate(unitGkey);
                FieldChanges fieldChanges = new FieldChanges();
                // All the gkeys from setUp are passed, with no explicit UNIT_PLACARDED change. The
                // placarded flag checked below must therefore come from the validation step.
                FieldChange fieldChange = new FieldChange(PLACARDS, placardGkeys);
                fieldChanges.setFieldChange(fieldChange);
                unit = applyFieldChangesToUnit(unit, fieldChanges);
            }
        });
        assertEquals(mc.getMessageCount(), 0);

        // Check the placards on the unit match
        final List<String> observedPlacardIds = new ArrayList<>();
        final PlacardedEnum[] eqPlacardEnum = new PlacardedEnum[1];
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = Unit.hydrate(unitGkey);
                Set<ObservedPlacard> observedPlacards = unit.getUnitObservedPlacards();
                for (ObservedPlacard observedPlacard : observedPlacards) {
                    Placard placard = observedPlacard.getObsplacardPlacard();
                    // The placard text is the id that was given to createPlacards, so it can be
                    // compared directly with placardIds.
                    String id = (String) placard.getFieldValue(InventoryField.PLACARD_TEXT);
                    observedPlacardIds.add(id);
                }
                UnitEquipment equipment = unit.getUnitPrimaryUe();
                eqPlacardEnum[0] = equipment.getUePlacarded();
            }
        });
        assertEquals(mc.getMessageCount(), 0);
        // containsAll checks that every id was recorded, but it does not reject extra placards on
        // the unit.
        assertTrue(observedPlacardIds.containsAll(placardIds));
        // Adding placards alone must leave the primary equipment marked YES.
        assertEquals(PlacardedEnum.YES, eqPlacardEnum[0]);
    }


    @Test
    public void testChangeExistingUnitPlacards() throws Exception {
        // "c" also appears in placardIds, so createPlacards returns the same gkey for it. Only
        // tearDown deletes that placard.
        List<String> placardIds2 = Arrays.asList("c", "d", "e");
        List<Serializable> placardGkeys2 = createPlacards(placardIds2);
        try {
            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    Unit unit = Unit.hydrate(unitGkey);
                    FieldChanges fieldChanges = new FieldChanges();
                    // The unit first gets a, b and c, so the second change replaces an existing
                    // placard set rather than filling an empty one.
                    FieldChange fieldChange = new FieldChange(PLACARDS, placardGkeys);
                    fieldChanges.setFieldChange(fieldChange);
                    unit = applyFieldChangesToUnit(unit, fieldChanges);
                }
            });
            assertEquals(mc.getMessageCount(), 0);

            // Change the placards and then try again.
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    Unit unit = Unit.hydrate(unitGkey);
                    FieldChanges fieldChanges = new FieldChanges();
                    // The second change swaps a, b, c for c, d, e. Only the presence of the new
                    // ids is asserted below, so whether a and b were dropped is not checked.
                    fieldChanges.setFieldChange(PLACARDS, placardGkeys2);
                    unit = applyFieldChangesToUnit(unit, fieldChanges);
                }
            });
            assertEquals(mc.getMessageCount(), 0);

            // Check the placards on the unit match
            final List<String> observedPlacardIds = new ArrayList<>();
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    Unit unit = Unit.hydrate(unitGkey);
                    Set<ObservedPlacard> observedPlacards = unit.getUnitObservedPlacards();
                    for (ObservedPlacard observedPlacard : observedPlacards) {
                        Placard placard = observedPlacard.getObsplacardPlacard();
                        String id = (String) placard.getFieldValue(InventoryField.PLACARD_TEXT);
                        observedPlacardIds.add(id);
                    }
                }
            });
            assertEquals(mc.getMessageCount(), 0);
            assertTrue(observedPlacardIds.containsAll(placardIds2));

        } finally {
            // Runs even when an assert fails. The unit's placards are cleared before this test's
            // own placards are deleted, so the unit no longer records them when they are removed.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    Unit unit = Unit.hydrate(unitGkey);
                    FieldChanges fieldChanges = new FieldChanges();
                    fieldChanges.setFieldChange(PLACARDS, null);
                    applyFieldChangesToUnit(unit, fieldChanges);
                }
            });
            // Example: placardGkeys2 holds the gkeys of c, d and e, and placardGkeys holds those
            // of a, b and c. Removing the shared c leaves d and e to purge here, while c is left
            // for tearDown.
            List<Serializable> ownPlacardGkeys = new ArrayList<>(placardGkeys2);
            ownPlacardGkeys.removeAll(placardGkeys);
            purgePlacards(ownPlacardGkeys);
        }
    }


    @Test
    public void testRemoveAllUnitPlacards() throws Exception {

        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = Unit.hydrate(unitGkey);
                FieldChanges fieldChanges = new FieldChanges();
                // Placards are set first so that the null change below has something to remove.
                fieldChanges.setFieldChange(PLACARDS, placardGkeys);
                unit = applyFieldChangesToUnit(unit, fieldChanges);
            }
        });
        assertEquals(mc.getMessageCount(), 0);

        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = Unit.hydrate(unitGkey);
                FieldChanges fieldChanges = new FieldChanges();
                // A null value for the placard field removes all observed placards from the unit.
                fieldChanges.setFieldChange(PLACARDS, null);
                unit = applyFieldChangesToUnit(unit, fieldChanges);
            }
        });
        assertEquals(mc.getMessageCount(), 0);

        // Check the placards on the unit match
        final List<String> observedPlacardIds = new ArrayList<>();
        final PlacardedEnum[] eqPlacardEnum = new PlacardedEnum[1];
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                Unit unit = Unit.hydrate(unitGkey);
                Set<ObservedPlacard> observedPlacards = unit.getUnitObservedPlacards();
                for (ObservedPlacard observedPlacard : observedPlacards) {
                    Placard placard = observedPlacard.getObsplacardPlacard();
                    String id = (String) placard.getFieldValue(InventoryField.PLACARD_TEXT);
                    observedPlacardIds.add(id);
                }

                UnitEquipment unitEquipment = unit.getUnitPrimaryUe();
                eqPlacardEnum[0] = unitEquipment.getUePlacarded();
            }
        });
        assertEquals(mc.getMessageCount(), 0);
        // After clearing, the unit must have no observed placards and the equipment flag must fall
        // back to NO.
        assertTrue(observedPlacardIds.isEmpty());
        assertEquals(PlacardedEnum.NO, eqPlacardEnum[0]);
    }


    @Test
    public void testAddNullValuedPlacard() throws Exception {
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = Unit.hydrate(unitGkey);
                FieldChanges fieldChanges = new FieldChanges();
                // A null change on a unit that has no placards must produce no messages. The
                // unit's state is not read back.
                fieldChanges.setFieldChange(PLACARDS, null);
                unit = applyFieldChangesToUnit(unit, fieldChanges);
            }
        });
        // Any collected message fails the test, not only errors.
        if (mc.getMessageCount() > 0) {
            fail();
        }
    }

    /**
     * NOMXX must convert to Integer.MIN_VALUE, not null. Any exception from the conversion becomes
     * a failure with a message instead of propagating.
     */
    public void testEquipmentNominalLengthXX() {
        sessionForYard1111().invokeRunnable(() -> {
            try {
                Integer nominalLength = InventoryCargoUtils.convertFromEquipmentNominalLength(EquipNominalLengthEnum.NOMXX);
                assertNotNull(nominalLength);
                assertEquals(Integer.MIN_VALUE,(int) nominalLength);
            } catch (Exception inE) {
                fail("There should be no exception");
            }
        }).throwIfError();
    }

    /**
     * Validates the placard field changes and applies the resulting changes to the unit
     */
    private final Unit applyFieldChangesToUnit(final Unit inOutUnit, FieldChanges inFieldChanges) {
        // Records observed placard changes on the unit
        FieldChanges newFieldChanges = new FieldChanges();
        // The validator reads inFieldChanges and writes the changes to apply into newFieldChanges.
        // Only those are applied, so a change it does not record never reaches the unit.
        InventoryCargoUtils.validateAndRecordObservedPlacards(inOutUnit, inFieldChanges, newFieldChanges);
        inOutUnit.applyFieldChanges(newFieldChanges);
        // Returns the same instance it received, so the callers' reassignments of unit change
        // nothing.
        return inOutUnit;
    }

    /**
     * Returns the gkey of the unit with the given id. It creates the unit in the yard with the
     * given category and freight kind only when no unit with that id exists.
     */
    private Serializable createCargoUnit(final String TEST_ID,
                                         final UnitCategoryEnum inCategory,
                                         final FreightKindEnum inKind) {
        //check if unit already exists
        final Serializable[] gkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, TEST_ID));
                //check if unit already exists in database
                List units = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
                // If several units share the id, the first in the query result is used.
                if (units != null && !units.isEmpty()) {
                    Unit unit = (Unit) units.get(0);
                    gkey[0] = unit.getUnitGkey();
                }
            }
        });
        // Creation happens only after the lookup transaction has finished, and only when the
        // lookup found nothing.
        if (gkey[0] == null) {
            final Serializable ufvGkey = createUnitInYard(TEST_ID, inCategory, inKind);
            // createUnitInYard yields a unit facility visit gkey, which must be mapped to the gkey
            // of the unit that owns the visit.
            gkey[0] = getUnitGkeyFromUfvGkey(ufvGkey);
        }
        return gkey[0];
    }

    /**
     * Returns null when no visit matches the given gkey.
     */
    private Serializable getUnitGkeyFromUfvGkey(final Serializable inUfvGkey) {
        //look up the unit of the given unit facility visit
        final Serializable[] gkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                // The query selects only the UFV_UNIT field, the one read from the result below.
                MetafieldIdList selectList = new MetafieldIdList(new MetafieldId[]{InventoryField.UFV_UNIT});

                DomainQuery dq = QueryUtils.createDomainQuery(UNITFACILITYVISIT)
                        .addDqPredicate(PredicateFactory.eq(InventoryField.UFV_GKEY, inUfvGkey))
                        .setDqFields(selectList);

                List entities = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
                if (entities != null && !entities.isEmpty()) {
                    UnitFacilityVisit ufv = (UnitFacilityVisit) entities.get(0);
                    gkey[0] = ufv.getUfvUnit().getUnitGkey();
                }
            }
        });
        return gkey[0];
    }

    private void purgeUnit(final Serializable gkey) {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The purge call takes an array, so the single gkey is wrapped.
                InventoryCargoUtils.getMngr().purgeUnitsByBatch(new Serializable[]{gkey});
            }
        });
    }

    private List<Serializable> createPlacards(final List<String> inPlacardIds) {
        final List<Serializable> gkeys = new ArrayList<>();
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                for (String placardId : inPlacardIds) {
                    // An existing placard with the same id is reused. This is why two calls with
                    // overlapping ids return the same gkey for the shared id.
                    Placard placard = Placard.findPlacard(placardId);
                    if (placard == null) {
                        placard = Placard.createPlacard(placardId, placardId, 2.0);
                    }
                    gkeys.add(placard.getPlacardGkey());
                }
            }
        });
        return gkeys;
    }

    private void purgePlacards(final List<Serializable> inPlacardGkeys) {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                for (Serializable placardGkey : inPlacardGkeys) {
                    Placard placard = Placard.hydrate(placardGkey);
                    // A placard that is already gone is skipped, so purging the same gkey twice
                    // does nothing the second time.
                    if (placard != null)
                        _hibernateApi.delete(placard);
                }
            }
        });
    }


    /**
     * Placard ids created in setUp. "c" also appears in testChangeExistingUnitPlacards.
     */
    private final List<String> placardIds = Arrays.asList("a", "b", "c");
    /**
     * Gkeys that match placardIds by position, refreshed in every setUp.
     */
    private List<Serializable> placardGkeys;


    /**
     * Aliases for the observed-placards and placarded fields, used as field-change keys throughout
     * the tests.
     */
    private final MetafieldId PLACARDS = InventoryField.UNIT_OBSERVED_PLACARDS;
    private final MetafieldId UNIT_UE_PLACARDED = InventoryField.UNIT_PLACARDED;


    /**
     * Entity name queried in getUnitGkeyFromUfvGkey.
     */
    private final static String UNITFACILITYVISIT = "UnitFacilityVisit";

    private final static Logger LOGGER = Logger.getLogger(InventoryCargoUtilsSaTestSuite.class);
}
