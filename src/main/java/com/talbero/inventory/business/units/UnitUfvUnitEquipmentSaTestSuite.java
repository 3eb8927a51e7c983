/*
 * Exercises Unit and UnitFacilityVisit behaviour at yard 1111: whether the primary equipment is
 * bundleable for each ISO group, scope field and level, attaching and detaching equipment, table
 * keys, service orders, equipment-state sets, field-change tracking, worst hazard class, and which
 * data source may change an equipment operator. Most tests run inside a CarinaPersistenceCallback
 * passed to sessionForYard1111(), build a unit with makeUfv or createYardBornUnit, and turn any
 * BizViolation into a test failure through failOnException. Tests that must see committed data
 * between steps open and close sessions themselves with startHibernateAtYard1111 and endHibernate,
 * and pass only gkeys or ids from one session to the next. Equipment ids come from
 * ArgoTestUtil.getUniqueId with a prefix and a length.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoServiceOrderManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Session helpers, getMngr, makeUfv and the yard 1111 fixtures are not declared here, so they come
 * from AbstractInventoryTestCase or its ancestors.
 */
public class UnitUfvUnitEquipmentSaTestSuite extends AbstractInventoryTestCase {

    /**
     * JUnit 3 constructor; the test method name is handed to the superclass.
     */
    public UnitUfvUnitEquipmentSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Building the TestSuite from the class makes JUnit 3 run every public void test method below.
     */
    public static Test suite() {
        return new TestSuite(UnitUfvUnitEquipmentSaTestSuite.class);
    }

    public static final Logger LOGGER = Logger.getLogger(UnitUfvUnitEquipmentSaTestSuite.class);

    /**
     * Runs four ISO groups through validateBundleableEquipType: PS, PL and PC must be bundleable
     * and UT must not. It then checks a yard-born chassis unit as well.
     */
    public void testIsPrimaryUeBundleable() {

        //PS
        String CTR_ID = ArgoTestUtil.getUniqueId("IPBU", 7);
        // The same type id goes to findOrCreateEquipType and findOrCreateContainer in the helper,
        // so the container takes the type whose ISO group the helper has just set.
        String EQ_TYPE_ID = "PSPS";

        validateBundleableEquipType(CTR_ID, EQ_TYPE_ID, EquipIsoGroupEnum.PS, true);

        //PL
        CTR_ID = ArgoTestUtil.getUniqueId("IPBU", 7);
        EQ_TYPE_ID = "PLPL";

        validateBundleableEquipType(CTR_ID, EQ_TYPE_ID, EquipIsoGroupEnum.PL, true);

        //PC
        CTR_ID = ArgoTestUtil.getUniqueId("IPBU", 7);
        EQ_TYPE_ID = "PCPC";

        validateBundleableEquipType(CTR_ID, EQ_TYPE_ID, EquipIsoGroupEnum.PC, true);

        //UT
        CTR_ID = ArgoTestUtil.getUniqueId("IPBU", 7);
        EQ_TYPE_ID = "UTUT";

        // This is the only case that passes false, so the helper takes its assertFalse branch.
        validateBundleableEquipType(CTR_ID, EQ_TYPE_ID, EquipIsoGroupEnum.UT, false);

        // a yard-born chassis unit is expected to be bundleable
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // The chassis id is fixed here, while the container ids above come from
                    // getUniqueId.
                    Chassis chs = Chassis.findOrCreateChassis("CHS1231001", CH40, DataSourceEnum.TESTING);

                    // The assertion reads bundleability from the unit's primary unit equipment,
                    // which is the equipment given to createYardBornUnit.
                    UnitFacilityVisit ufv = getMngr().createYardBornUnit(chs,
                            LocPosition.createYardPosition(getYrd1111(), DC, null, null, false), CRATED_NOTE);

                    assertTrue("Equipment type is not bundleable " + ufv.getUfvUnit().getUnitPrimaryUe().getUeEquipment().getEqEquipType(),
                            ufv.getUfvUnit().isPrimaryUeBundleable());

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
    }

    /**
     * The unit created by makeUfv must report UNIT_COMPLEX as its scope field and COMPLEX as its
     * scope level.
     */
    public void testUnitScopeFieldAndLevel() {
        final String CTR_ID = ArgoTestUtil.getUniqueId("SPBU", 7);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // we are interested in UNIT so it does not matter what unit to chose
                    Unit unit = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD).getUfvUnit();
                    assertTrue(InventoryField.UNIT_COMPLEX.equals(unit.getScopeFieldId()));
                    assertTrue(ScopeEnum.COMPLEX.equals(unit.getScopeLevel()));
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
    }

    /**
     * Checks the attach and detach cycle. A fresh container unit has nothing attached, attaching a
     * chassis as CARRIAGE makes hasAnyAttachedUe true, and detachAndCreateNewUnit on that chassis
     * makes it false again.
     */
    public void testUnitHasAnyAttachedUe() {
        final String CTR_ID = ArgoTestUtil.getUniqueId("ATBU", 7);
        final String CHS_ID = ArgoTestUtil.getUniqueId("CHSU", 7);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    Unit unit = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD).getUfvUnit();
                    assertFalse(unit.hasAnyAttachedUe());
                    // The chassis record is created before attachEquipment, which receives only
                    // CHS_ID. The object is kept for getCurrentlyAttachedUe afterwards.
                    Chassis chs = Chassis.findOrCreateChassis(CHS_ID, CH40, DataSourceEnum.TESTING);
                    getMngr().attachEquipment(unit, CHS_ID, EqUnitRoleEnum.CARRIAGE);
                    assertTrue(unit.hasAnyAttachedUe());
                    UnitEquipment chsUe = unit.getCurrentlyAttachedUe(chs);
                    // After this call the next assertion requires that the original unit no longer
                    // counts the chassis as attached.
                    getMngr().detachAndCreateNewUnit(chsUe);
                    assertFalse(unit.hasAnyAttachedUe());
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        });
    }

    /**
     * Every readable table-key getter checked here must return the unit's own gkey.
     */
    public void testUnitReadableTableKeys() {
        final String CTR_ID = ArgoTestUtil.getUniqueId("UTKU", 7);
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    final Unit unit = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD).getUfvUnit();
                    final Serializable unitGkey = unit.getUnitGkey();
                    assertEquals(unitGkey, unit.getUnitPlacardsTableKey());
                    assertEquals(unitGkey, unit.getUnitReeferRecordTableKey());
                    assertEquals(unitGkey, unit.getUnitPayloadTableKey());
                    assertEquals(unitGkey, unit.getLocGkey());
                    assertEquals(unitGkey, unit.getRtgEtd());
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
    }

    /**
     * Runs in three separate sessions. The first creates the unit and checks that it has no
     * service orders. The second creates a service order for that visit. The third hydrates the
     * visit by gkey and expects at least one order.
     */
    public void testUnitServiceOrders() {
        final String CTR_ID = ArgoTestUtil.getUniqueId("SROU", 7);
        final String SRO_ID = ArgoTestUtil.getUniqueId("SRO", 5);
        // A one-element array carries the gkey out of the anonymous callback. Captured locals must
        // be final, but the array's content can still be written.
        final Serializable[] ufvGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Set srvoSet = ufv.getUfvUnit().getUnitServiceOrders();
                    // A null set and an empty set both count as having no service orders.
                    assertTrue(srvoSet == null || srvoSet.isEmpty());
                } catch (BizViolation inBizViolation) {
                    failOnException(inBizViolation.toString(), inBizViolation);
                }
            }

        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The manager is looked up by the bean name "serviceOrderManager".
                IArgoServiceOrderManager srvoMgr = (IArgoServiceOrderManager) Roastery.getBean("serviceOrderManager");
                final LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                // The event type is defined for the UNIT entity. Its gkey is the only element of
                // the event-type array passed below.
                final EventType evntTyp = EventType.findOrCreateEventType("SRVEVNT", "SRVEVNT", LogicalEntityEnum.UNIT, null);
                try {
                    // The whole gkey array is passed as the set of unit visits, and the same line
                    // operator fills both line parameters.
                    srvoMgr.createServiceOrderForActiveUnits(ufvGkey, SRO_ID, line, line, ArgoUtils.timeNow(), CRATED_NOTE, new Serializable[]{evntTyp.getEvnttypeGkey()});
                } catch (BizViolation inBizViolation) {
                    failOnException(inBizViolation.toString(), inBizViolation);
                }
            }
        });

        // A new session is opened after both transactions have ended, so hydrate reads the visit
        // as those transactions left it.
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
        Set srvoSet = ufv.getUfvUnit().getUnitServiceOrders();
        assertTrue(srvoSet != null && !srvoSet.isEmpty());
        endHibernate();
    }

    /**
     * The expected set holds the equipment state of the accessory attached to the unit. Every
     * state returned by getUnitAccEquipmentStates must be in that set.
     */
    public void testUnitAccEquipmentStates() {
        final String CTR_ID = ArgoTestUtil.getUniqueId("SROU", 7);
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // This creates an accessory-class equipment type with id "GU". Both accessories
                // use it through its id.
                EquipType accEqTyp = EquipType.createEquipType("GU", EquipClassEnum.ACCESSORY);
                try {
                    Set<EquipmentState> acryEquipStates = new HashSet<EquipmentState>();
                    String ACC_ID = ArgoTestUtil.getUniqueId("SROU", 7);
                    Accessory acry = Accessory.findOrCreateAccessory(ACC_ID, accEqTyp.getEqtypId(), DataSourceEnum.TESTING);
                    EquipmentState eqState = EquipmentState.findOrCreateEquipmentState(acry, Operator.findOperator("OPR1"));
                    acryEquipStates.add(eqState);
                    Unit unit = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD).getUfvUnit();
                    unit.attachAccessory(acry);
                    ACC_ID = ArgoTestUtil.getUniqueId("SROU", 7);
                    acry = Accessory.findOrCreateAccessory(ACC_ID, accEqTyp.getEqtypId(), DataSourceEnum.TESTING);
                    eqState = EquipmentState.findOrCreateEquipmentState(acry, Operator.findOperator("OPR1"));
                    Set<EquipmentState> unitAcryEquipStates = unit.getUnitAccEquipmentStates();
                    for (EquipmentState acryEquipState : unitAcryEquipStates) {
                        assertTrue(acryEquipStates.contains(acryEquipState));
                    }
                } catch (BizViolation inBizViolation) {
                    failOnException(inBizViolation.getMessage(), inBizViolation);
                }
            }
        });
    }

    /**
     * Chassis A is attached and then detached, and chassis B is then attached. The expected set
     * holds the states of both. Every state returned by getUnitChsEquipmentStates must be one of
     * them.
     */
    public void testUnitChsEquipmentStates() {
        final String CTR_ID = ArgoTestUtil.getUniqueId("ATBU", 7);
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    String CHS_ID = ArgoTestUtil.getUniqueId("SROU", 7);
                    Chassis chs = Chassis.findOrCreateChassis(CHS_ID, CH40, DataSourceEnum.TESTING);
                    // The state is created for operator OPR1 before the chassis is attached. The
                    // same lookup is used for the second chassis.
                    EquipmentState eqState = EquipmentState.findOrCreateEquipmentState(chs, Operator.findOperator("OPR1"));
                    UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unit.attachCarriage(chs);
                    Set<EquipmentState> chsEquipStates = new HashSet<EquipmentState>();
                    chsEquipStates.add(eqState);
                    // detachCarriage takes a note string, built here from both ids.
                    unit.detachCarriage(CHS_ID + " DETACHED FROM " + CTR_ID);
                    CHS_ID = ArgoTestUtil.getUniqueId("SROU", 7);
                    chs = Chassis.findOrCreateChassis(CHS_ID, CH40, DataSourceEnum.TESTING);
                    eqState = EquipmentState.findOrCreateEquipmentState(chs, Operator.findOperator("OPR1"));
                    chsEquipStates.add(eqState);
                    unit.attachCarriage(chs);
                    Set<EquipmentState> unitChsEquipStates = unit.getUnitChsEquipmentStates();
                    for (EquipmentState chsEquipState : unitChsEquipStates) {
                        assertTrue(chsEquipStates.contains(chsEquipState));
                    }
                } catch (BizViolation inBizViolation) {
                    failOnException(inBizViolation.getMessage(), inBizViolation);
                }
            }
        });
    }

    /**
     * Two more containers are attached as payload to a unit that already has its own container.
     * The expected set holds only the states of the two attached containers, and each returned
     * state must be one of them.
     */
    public void testUnitCtrEquipmentStates() {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    String CTR_ID = ArgoTestUtil.getUniqueId("SROU", 7);
                    // CTR_ID is reused. The first value names the unit's own container, and later
                    // values name the payload containers.
                    Unit unit = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD).getUfvUnit();
                    CTR_ID = ArgoTestUtil.getUniqueId("SROU", 7);
                    Container ctr = Container.findOrCreateContainer(CTR_ID, EQ_TYPE_ID_2200, DataSourceEnum.TESTING);
                    EquipmentState eqState = EquipmentState.findOrCreateEquipmentState(ctr, Operator.findOperator("OPR1"));
                    Set<EquipmentState> ctrEquipStates = new HashSet<EquipmentState>();
                    ctrEquipStates.add(eqState);
                    unit.attachPayload(ctr);
                    CTR_ID = ArgoTestUtil.getUniqueId("SROU", 7);
                    ctr = Container.findOrCreateContainer(CTR_ID, EQ_TYPE_ID_2200, DataSourceEnum.TESTING);
                    eqState = EquipmentState.findOrCreateEquipmentState(ctr, Operator.findOperator("OPR1"));
                    ctrEquipStates.add(eqState);
                    unit.attachPayload(ctr);
                    Set<EquipmentState> unitCtrEquipStates = unit.getUnitCtrEquipmentStates();
                    for (EquipmentState chsEquipState : unitCtrEquipStates) {
                        assertTrue(ctrEquipStates.contains(chsEquipState));
                    }
                } catch (BizViolation inBizViolation) {
                    failOnException(inBizViolation.getMessage(), inBizViolation);
                }
            }
        });
    }

    /**
     * Changes made between startTrackingFieldChanges and endTrackingFieldChanges are returned as
     * FieldChanges. The category entry must go from STORAGE to IMPORT, so the test expects
     * makeUfv's unit to start as STORAGE.
     */
    public void testUnitTrackingFieldChanges() {
        final String CTR_ID = ArgoTestUtil.getUniqueId("FCTTU", 7);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    Unit unit = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD).getUfvUnit();
                    unit.startTrackingFieldChanges();
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    // The freight-kind change is also recorded in the tracking window, but only
                    // the category entry is checked.
                    unit.updateFreightKind(FreightKindEnum.FCL);
                    FieldChanges fcsByTracker = unit.endTrackingFieldChanges();
                    assertNotNull(fcsByTracker);
                    FieldChange fc = fcsByTracker.getFieldChange(InventoryField.UNIT_CATEGORY);
                    assertTrue(UnitCategoryEnum.STORAGE.equals(fc.getPriorValue())
                            && UnitCategoryEnum.IMPORT.equals(fc.getNewValue()));
                } catch (BizViolation inBizViolation) {
                    failOnException(inBizViolation.getMessage(), inBizViolation);
                }
            }
        });
    }

    /**
     * Covers two hazard sets. For classes 2, 3 and 5.1 the worst class must be class 2. For
     * classes 1, 7 and 8 it must be class 1. Each set is built and committed in its own session,
     * attached by gkey, and read back in a fresh session.
     */
    public void testUnitWorstHazardClass() {
        String CTR_ID = ArgoTestUtil.getUniqueId("SPCU", 7);
        startHibernateAtYard1111();
        Hazards haz = Hazards.createHazardsEntity();
        // Only the gkey is passed to attachHazardsToUnit, which runs after this session has ended.
        Serializable hzrdGkey = haz.getHzrdGkey();
        haz.addHazardItem(ImdgClass.IMDG_2, "S2");
        haz.addHazardItem(ImdgClass.IMDG_3, "S3");
        haz.addHazardItem(ImdgClass.IMDG_51, "S51");
        endHibernate();
        attachHazardsToUnit(CTR_ID, hzrdGkey);
        startHibernateAtYard1111();
        // The unit is reloaded by equipment id in a new session, so its worst class comes from the
        // stored hazards.
        Unit unit = reloadUnitById(CTR_ID);
        assertNotNull(unit);
        // The result is compared with the ImdgClass name, not with the enum itself.
        assertTrue(ImdgClass.IMDG_2.getName().equals(unit.getUnitWorstHazardClass()));
        endHibernate();

        CTR_ID = ArgoTestUtil.getUniqueId("SPCU", 7);
        startHibernateAtYard1111();
        haz = Hazards.createHazardsEntity();
        hzrdGkey = haz.getHzrdGkey();
        haz.addHazardItem(ImdgClass.IMDG_1, "S1");
        haz.addHazardItem(ImdgClass.IMDG_7, "S7");
        haz.addHazardItem(ImdgClass.IMDG_8, "S8");
        endHibernate();
        attachHazardsToUnit(CTR_ID, hzrdGkey);
        startHibernateAtYard1111();
        unit = reloadUnitById(CTR_ID);
        assertNotNull(unit);
        assertEquals(ImdgClass.IMDG_1.getName(), unit.getUnitWorstHazardClass());
        endHibernate();
    }


    /**
     * A container's operator is set while the thread data source is USER_LCL. The test checks that
     * a PropertySource entry exists for the CTR_OPERATOR group of its OPR1 equipment state. It
     * then calls upgradeEqOperator with a different line under EDI_RLWAYBILL and asserts that the
     * operator did not change to that line.
     */
    public void testEquipmentStatePropertySource() {
        String CTR_ID = ArgoTestUtil.getUniqueId("SROU", 7);
        startHibernateAtYard1111();
        // Units for the id are purged in a separate session first, so the container starts with no
        // units.
        purgeUnitsByEqId(CTR_ID);
        endHibernate();
        startHibernateAtYard1111();
        // The thread data source is read back through getThreadDataSource when the container is
        // created.
        ContextHelper.setThreadDataSource(DataSourceEnum.USER_LCL);

        String lineId1 = "APL";
        String lineId2 = "UNK";
        LineOperator line1 = LineOperator.findOrCreateLineOperator(lineId1);
        LineOperator line2 = LineOperator.findOrCreateLineOperator(lineId2);
        Container ctr = null;
        try {
            ctr = Container.findOrCreateContainer(CTR_ID, EQ_TYPE_ID_2200, ContextHelper.getThreadDataSource());

            // The operator is set through the metafield with the line's gkey.
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line1.getBzuGkey());
        } catch (BizViolation inBizViolation) {
            failOnException(inBizViolation.getMessage(),inBizViolation);
        }

        endHibernate();
        startHibernateAtYard1111();
        // The container object from the previous session is used here only as a lookup key for its
        // state.
        EquipmentState eqState = EquipmentState.findEquipmentState(ctr, Operator.findOperator("OPR1"));
        PropertySource pps = PropertySource.findPropertySource("EquipmentState", eqState.getEqsGkey(), PropertyGroupEnum.CTR_OPERATOR);
        assertNotNull("Property Source entry not created", pps);
        ContextHelper.setThreadDataSource(DataSourceEnum.EDI_RLWAYBILL);

        // Changing the thread data source first means this upgrade is tried as an EDI_RLWAYBILL
        // change.
        EquipmentState.upgradeEqOperator(ctr, line2, ContextHelper.getThreadDataSource());

        EquipmentState eqState1 = EquipmentState.findEquipmentState(ctr, Operator.findOperator("OPR1"));
        // The assertion only requires that the operator is not line2.
        assertFalse("Error: Equipment Operator updated in Equipment State", eqState1.getEqsEqOperator().equals(line2));
        endHibernate();

    }

    /**
     * Holds the runtime class name. It is passed as the note to createYardBornUnit and to service
     * order creation.
     */
    public final String CRATED_NOTE = "Created in " + getClass().getName();

    public static final String DB = "DB";
    /**
     * DB and DC name yard positions in yard 1111.
     */
    public static final String DC = "DC";
    public static final String CH20 = "CH20";
    /**
     * CH20 and CH40 are chassis equipment type ids.
     */
    public static final String CH40 = "CH40";
    /**
     * Container equipment type ids used with findOrCreateContainer.
     */
    public static final String EQ_TYPE_ID_2200 = "2200";
    public static final String EQ_TYPE_ID_4200 = "4200";

    /**
     * In one transaction this finds or creates the type, sets its ISO group, creates a container
     * of that type, and makes it a yard-born unit at position DB. It then asserts that
     * isPrimaryUeBundleable equals inIsBundleable.
     */
    private void validateBundleableEquipType(final String inCtrId, final String inEquipTypeId, final EquipIsoGroupEnum inEquipIsoGroupEnum,
                                             final boolean inIsBundleable) {

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {

                    EquipType eqType = EquipType.findOrCreateEquipType(inEquipTypeId);
                    // The ISO group is written each time the helper runs, so a type found from an
                    // earlier run still gets the group this case needs. It is set before the
                    // container and unit are made.
                    eqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, inEquipIsoGroupEnum);

                    Container ctr = Container.findOrCreateContainer(inCtrId, inEquipTypeId, DataSourceEnum.USER_LCL);

                    UnitFacilityVisit ufv = getMngr().createYardBornUnit(ctr,
                            LocPosition.createYardPosition(getYrd1111(), DB, null, null, false), CRATED_NOTE);

                    // Both branches put the equipment type in the failure message to show which
                    // case failed.
                    if (inIsBundleable) {
                        assertTrue("Equipment type is not bundleable " + ufv.getUfvUnit().getUnitPrimaryUe().getUeEquipment().getEqEquipType(),
                                ufv.getUfvUnit().isPrimaryUeBundleable());
                    } else {
                        assertFalse("Equipment type is  bundleable " + ufv.getUfvUnit().getUnitPrimaryUe().getUeEquipment().getEqEquipType(),
                                ufv.getUfvUnit().isPrimaryUeBundleable());
                    }

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
    }

}
