package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import junit.framework.TestCase;

public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {
    /**
     * Builds a container and a vessel visit, preadvises a unit onto the vessel, and brings the
     * vessel to ARRIVED. It then discharges the unit and asserts that the discharge is recorded
     * only after the discharge call.
     */
    private Unit dischargeUnitFromIBVisit(Facility inFacility,
                                          String inEqtypId,
                                          String inVesselEqId,
                                          String inVesselVisitId,
                                          String inVesselId,
                                          String inVesselName,
                                          String inLloyds,
                                          String inCallSign,
                                          String inIbVyg,
                                          String inObVyg) {

        Unit unit = null;
        try {

            // create a container
            Equipment eq = findOrCreateTestContainer(inVesselEqId, inEqtypId);

            // create a vessel
            CarrierVisit vesselVisit = getVvFinder()
                    .createTestVesselVisit(inFacility,
                    "JCLASS",
                    "DISC",
                    "JASON",
                    inVesselVisitId,
                    inVesselId,
                    inVesselName,
                    inLloyds,
                    inCallSign,
                    inIbVyg,
                    inObVyg,
                    null);

            // create a unit, preadvise it and set its current position
            unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
            assertNotNull(unit);
            unit.adviseToFacility(inFacility, LocPosition.createLocPosition(vesselVisit, null, null), null);


            // bring the vesel onboard
            CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
            
            // The visit is moved to INBOUND first so that the transition to ARRIVED starts from
            // the phase it expects. Arrival is what activates the preadvised units.
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null,false);


            //check ufv discharge
            flushHibernate();
            UnitFacilityVisit ufv = unit.getUnitActiveUfv();
            assertFalse("Discharge event found prior to actual discharge", ufv.isDischargeRecorded());

            // discharge the unit from the ib vessel
            try {
                getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);
            } catch (BizViolation e) {
                failOnException("", e);
            }
            // This uses the facility visit read before the discharge, so the recorded discharge
            // must show on that same object.
            assertTrue("Discharge event not found after discharge", ufv.isDischargeRecorded());

        } catch (BizViolation e) {
            failOnException("", e);
        }
        return unit;
    }


    public void testGoodsValidation() {
        UserContext userContext = getTestUserContextAtYrd1111();
        PersistenceTemplate pt = new PersistenceTemplate(userContext);

        // The whole goods test runs in one transaction under the yard 1111 user context.
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();

                String eqtypId = "2000";
                String eqId = "GDSB1234001";
                // Units from earlier runs are purged so that the findOrCreate calls start from a
                // fresh unit for this equipment id.
                purgeUnitsByEqId(eqId);

                Unit unit = null;
                try {

                    Equipment eq = findOrCreateTestContainer(eqId, eqtypId);
                    unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
                    flushHibernate();

                } catch (BizViolation e) {
                    failOnException("", e);
                }
                try {
                    // check that TEMP_BASED commodity is not allowed on a non-reefer unit
                    Commodity cmdy = Commodity.findOrCreateCommodity("TEMP_BASED");
                    // A minimum temperature makes the commodity need temperature control, which
                    // the non-reefer type "2000" cannot provide. The violation may only surface at
                    // flush, so Exception is caught rather than BizViolation.
                    cmdy.updateCmdyTempMin(new Double(2));
                    unit.updateCommodity(cmdy);
                    flushHibernate();
                    // fail() throws an error rather than an Exception, so it escapes the catch
                    // below and fails the test if the update goes through.
                    TestCase.fail("equip type is a NON-REEFER one but still allows reefer based commodity");
                } catch (Exception e) {
                    assertException(e, InventoryPropertyKeys.GOODS__CMDY_NEEDS_TEMP_CONTROL_EQTYP_IS_NON_REEFER);
                }


                // CHECK that no reefer requirements are allowed on a non-reefer unit
                purgeUnitsByEqId(eqId);

                try {
                    Equipment eq = findOrCreateTestContainer(eqId, eqtypId);
                    unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
                    Commodity cmdy = Commodity.findOrCreateCommodity("GENERAL");
                    unit.updateCommodity(cmdy);
                    GoodsBase goods = unit.getUnitGoods();

                    ReeferRqmnts reeferRmnts = new ReeferRqmnts();
                    reeferRmnts.setRfreqTempLimitMaxC(new Double(4));
                    goods.setGdsReeferRqmnts(reeferRmnts);
                    flushHibernate();
                    TestCase.fail("equip type is a NON-REEFER one but still allows to set reefer requirements");
                } catch (Exception e) {
                    assertException(e, InventoryPropertyKeys.GOODS__REEFER_RQMNTS_NOT_REQUIRED);
                }

                // build commodity
                String reeferCmdy = "TEMP_BASED";
                // The commodity allows 2..5 C. The validated flags below make the reefer
                // requirements get checked against this range.
                Double tempMin = new Double(2);
                Double tempMax = new Double(5);
                Commodity cmdy = Commodity.findOrCreateCommodity(reeferCmdy);
                cmdy.updateCmdyTempMin(tempMin);
                cmdy.updateCmdyTempMax(tempMax);
                cmdy.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, Boolean.TRUE);
                cmdy.setFieldValue(ArgoRefField.CMDY_TEMP_VALIDATED, Boolean.TRUE);


                // check that reefer requirements outside the commodity's temperature limits are rejected
                String rfrEqTyp = "22R0";
                purgeUnitsByEqId(eqId);

                try {
                    Equipment eq = findOrCreateTestContainer(eqId, rfrEqTyp);
                    unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
                    cmdy = Commodity.findCommodity(reeferCmdy);
                    unit.updateCommodity(cmdy);

                } catch (BizViolation e) {
                    failOnException("", e);
                }
                // ensureGoods is used here because the goods must exist before reefer requirements
                // are set on them below.
                GoodsBase goods = unit.ensureGoods();

                try {
                    ReeferRqmnts reeferRmnts = new ReeferRqmnts();
                    // A requirement maximum of 5 + 1 = 6 exceeds the commodity maximum of 5.
                    reeferRmnts.setRfreqTempLimitMaxC(new Double(tempMax + 1));
                    goods.setGdsReeferRqmnts(reeferRmnts);
                    flushHibernate();
                    TestCase.fail("allows max temp greater than the limit allowed for the commodity");
                } catch (Exception e) {
                    assertException(e, ArgoPropertyKeys.TEMP_TOO_HIGH_FOR_COMMODITY);
                }

                purgeUnitsByEqId(eqId);

                try {
                    Equipment eq = findOrCreateTestContainer(eqId, rfrEqTyp);
                    unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);

                    cmdy = Commodity.findCommodity(reeferCmdy);
                    unit.updateCommodity(cmdy);
                    goods = unit.getUnitGoods();

                    ReeferRqmnts reeferRmnts = new ReeferRqmnts();
                    // A requirement minimum of 2 - 1 = 1 is below the commodity minimum of 2.
                    reeferRmnts.setRfreqTempLimitMinC(new Double(tempMin - 1));
                    goods.setGdsReeferRqmnts(reeferRmnts);
                    flushHibernate();
                    TestCase.fail("allows min temp lower than the limit allowed for the commodity");
                } catch (Exception e) {
                    assertException(e, ArgoPropertyKeys.TEMP_TOO_LOW_FOR_COMMODITY);
                }


                purgeUnitsByEqId(eqId);
                // The requirement range 3..4 lies inside the commodity range 2..5, so this setup
                // must pass. Its bounds drive the three checks that follow.
                Double rfrRqmntTempMax = tempMax - 1;
                Double rfrRqmntTempMin = tempMin + 1;

                try {
                    cmdy = Commodity.findCommodity(reeferCmdy);
                    Equipment eq = findOrCreateTestContainer(eqId, rfrEqTyp);
                    unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
                    unit.updateCommodity(cmdy);
                    goods = unit.getUnitGoods();

                    ReeferRqmnts reeferRmnts = new ReeferRqmnts();
                    reeferRmnts.setRfreqTempLimitMaxC(rfrRqmntTempMax);
                    reeferRmnts.setRfreqTempLimitMinC(rfrRqmntTempMin);
                    goods.setGdsReeferRqmnts(reeferRmnts);
                } catch (Exception e) {
                    failOnException("", e);
                }

                try {
                    // The unit is reloaded by gkey so this check does not work on the instance
                    // used by the previous, rejected update.
                    unit = Unit.hydrate(unit.getUnitGkey());
                    goods = unit.ensureGoods();
                    ReeferRqmnts reeferRmnts = goods.getGdsReeferRqmnts();
                    // A required temperature of 3 - 1 = 2 is below the requirement minimum of 3.
                    reeferRmnts.setRfreqTempRequiredC(new Double(rfrRqmntTempMin - 1));
                    flushHibernate();
                    TestCase.fail("allows max temp greater than the limit allowed by the reefer requirements");
                } catch (Exception e) {
                    assertException(e, InventoryPropertyKeys.GOODS__TEMP_TOO_LOW_FOR_RFR_RQMNT_MIN_TEMP);
                }
                try {
                    unit = Unit.hydrate(unit.getUnitGkey());
                    goods = unit.getUnitGoods();
                    ReeferRqmnts reeferRmnts = goods.getGdsReeferRqmnts();
                    // A required temperature of 4 + 1 = 5 is above the requirement maximum of 4.
                    // It is still inside the commodity range, so only the requirement limit can
                    // reject it.
                    reeferRmnts.setRfreqTempRequiredC(new Double(rfrRqmntTempMax + 1));
                    flushHibernate();
                    TestCase.fail("allows max temp greater than the limit allowed by the reefer requirements");
                } catch (Exception e) {
                    assertException(e, InventoryPropertyKeys.GOODS__TEMP_TOO_HIGH_FOR_RFR_RQMNT_MAX_TEMP);
                }
                try {
                    unit = Unit.hydrate(unit.getUnitGkey());
                    goods = unit.getUnitGoods();
                    ReeferRqmnts reeferRmnts = goods.getGdsReeferRqmnts();
                    // A required temperature of 4 - 1 = 3 equals the requirement minimum and must
                    // be accepted, so that bound is inclusive.
                    reeferRmnts.setRfreqTempRequiredC(new Double(rfrRqmntTempMax - 1));
                    flushHibernate();
                } catch (Exception e) {
                    failOnException("", e);
                }
            }
        });
    }


    //test bundle units behavior
    public void testBundleUnits()
    {
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String masterId    = "MSTR99991234";
        String masterId1    = "MSTR99992234";

        String slaveId1    = "BNDL99991234";
        String slaveId2    = "BNDL99992234";
        String slaveId3    = "BNDL99993234";
        String slaveId4    = "BNDL99994234";
        String slaveId5    = "BNDL99995234";
        String slaveId6    = "BNDL99996234";

        String cvId  = "BNDLVID";

        String bndltyp     = "2260";
        String nonBndltyp  = "2200";

        purgeUnitsByEqId(masterId);
        purgeUnitsByEqId(masterId1);

        purgeUnitsByEqId(slaveId1);
        purgeUnitsByEqId(slaveId2);
        purgeUnitsByEqId(slaveId3);
        purgeUnitsByEqId(slaveId4);
        purgeUnitsByEqId(slaveId5);
        purgeUnitsByEqId(slaveId6);

        // Visits under this id are purged so findOrCreateVesselVisit below starts from a fresh
        // visit.
        purgeAllVisits(complex, cvId);
        Unit masterUnit = null;
        CarrierVisit vesselVisit = null;

        /**
         * create bundle ( master + 2 slaves )
         */

        try {

            // create a bundle
            Equipment masterEq = findOrCreateTestContainer(masterId, bndltyp);

            // create a vessel
            vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, cvId);

            // create a master unit, add 2 slaves and preadvise them to vessel.
            masterUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, masterEq, "122123", null);

            // Slaves use the same equipment type as the master and are preadvised to the same
            // vessel before being attached.
            Equipment slaveEq1 = findOrCreateTestContainer(slaveId1, bndltyp);
            Equipment slaveEq2 = findOrCreateTestContainer(slaveId2, bndltyp);
            Unit[] slaveUnits = new Unit[2];
            slaveUnits[0] = findOrCreatePreadvisedVesselUnit(vesselVisit, slaveEq1, "122123", null);
            slaveUnits[1] = findOrCreatePreadvisedVesselUnit(vesselVisit, slaveEq2, "122123", null);

            // attach slave equipment to master unit
            masterUnit.attachEquipment(slaveEq1, EqUnitRoleEnum.PAYLOAD, true);
            masterUnit.attachEquipment(slaveEq2, EqUnitRoleEnum.PAYLOAD, true);

            // check master unit has correct slave count, state and roles.
            int slaveCount = masterUnit.getUnitUeSet().size() - 1;
            assertEquals("master unit <" + masterUnit + "> should have two slaves", 2 , slaveCount);
            assertEquals("master unit <" + masterUnit + "> has incorrect visit state",
                         UnitVisitStateEnum.ADVISED, masterUnit.getUnitVisitState());
            assertEquals("attached equipment1 is not in bundle role", EqUnitRoleEnum.PAYLOAD, masterUnit.getCurrentlyAttachedUe(slaveEq1).getUeEqRole());
            assertEquals("attached equipment1 is not in bundle role", EqUnitRoleEnum.PAYLOAD, masterUnit.getCurrentlyAttachedUe(slaveEq1).getUeEqRole());
            // Attaching payload equipment is expected to set the bundle flag on the master.
            assertTrue("master unit <" + masterUnit + "> should have 'is bundle' flag on",
                       masterUnit.getUnitIsBundle());

        } catch (BizViolation bv)
        {
            this.failOnException("", bv);
        }

        try{
            //should not allow to attach bundle to itself.
            assert(masterUnit != null);
            // The master's primary equipment is already attached in the unit, so attaching it
            // again as payload must be refused.
            masterUnit.attachEquipment(masterUnit.getUnitPrimaryUe().getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            fail("allows bundling of masterUnit to itself");
        }catch(BizViolation bv){
            this.assertException(bv, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ATTACHED);
        }

        // bring the vesel onboard
        CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
        try{
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null,false);

            // The arrival moves the whole bundle's master unit from ADVISED to ACTIVE.
            assertEquals("master unit <" + masterUnit + "> has incorrect visit state",
                         UnitVisitStateEnum.ACTIVE, masterUnit.getUnitVisitState());
        }catch(BizViolation e){
            this.failOnException("", e);
        }
        endHibernate();


        // purge the test data again at another yard

        startHibernateAtYard1121();
        yard = ContextHelper.getThreadYard();
        facility = yard.getYrdFacility();
        complex = facility.getFcyComplex();


        String slaveId7    = "BNDL99997234";
        String cvId1  = "BNDLVID1";
        String trkcId = "BNDLTID1";

        purgeUnitsByEqId(masterId);
        purgeUnitsByEqId(masterId1);
        purgeUnitsByEqId(slaveId1);
        purgeUnitsByEqId(slaveId2);
        purgeUnitsByEqId(slaveId3);
        purgeUnitsByEqId(slaveId4);
        purgeUnitsByEqId(slaveId5);
        purgeUnitsByEqId(slaveId6);
        purgeUnitsByEqId(slaveId7);
        purgeAllVisits(complex, cvId1);
        purgeAllVisits(complex, trkcId);

        endHibernate();

    }

    /**
     * Here we test that chassis attached to a master chassis unit get the payload role.
     */
    public void testBundleOfChassis()
    {
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String masterChsId    = "CHS121";
        String slaveChsId1    = "CHS132";
        String slaveChsId2    = "CHS143";

        purgeUnitsByEqId(masterChsId);
        purgeUnitsByEqId(slaveChsId1);
        purgeUnitsByEqId(slaveChsId2);

        String truckId  = "TRCK_BNDL";
        purgeCarrierVisit(truckId);

        try {
            // create bundle chassis
            Equipment masterChs = findOrCreateTestChs(masterChsId);

            // create other chassis
            Equipment slaveChs1 = findOrCreateTestChs(slaveChsId1);
            Equipment slaveChs2 = findOrCreateTestChs(slaveChsId2);

            // create a TRUCK
            CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, truckId);


            // Create a unit for master chassis.
            UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility, truckVisit, masterChs);
            // The chassis is placed in truck slot "01". The truck visit must arrive at the
            // facility before the unit is received into it.
            LocPosition posOnTruck = LocPosition.createTruckPosition(truckVisit, "01", null);
            truckVisit.arriveToFacility(null);
            ufv.receiveIntoFacility(posOnTruck);

            Unit masterUnit = ufv.getUfvUnit();

            //Now attach chassis to bundle
            masterUnit.attachEquipment(slaveChs1, EqUnitRoleEnum.PAYLOAD, true);
            masterUnit.attachEquipment(slaveChs2, EqUnitRoleEnum.PAYLOAD, true);

            // Attaching payload chassis must leave the master chassis as the primary equipment.
            assertEquals(masterChs, masterUnit.getPrimaryEq());

            // Slave chassis are looked up in any role, so the role assertions below test the role
            // actually stored.
            UnitEquipment chsBundleUe1 = getFndr().findActiveUeUsingEqInAnyRole(complex.getCpxOperator(), complex, slaveChs1);
            UnitEquipment chsBundleUe2 = getFndr().findActiveUeUsingEqInAnyRole(complex.getCpxOperator(), complex, slaveChs2);

            //Check that now UEs have payload role.
            assertEquals(EqUnitRoleEnum.PAYLOAD, chsBundleUe1.getUeEqRole());
            assertEquals(EqUnitRoleEnum.PAYLOAD, chsBundleUe2.getUeEqRole());

        } catch (BizViolation bv)
        {
            this.failOnException("", bv);
        }
    }

}
