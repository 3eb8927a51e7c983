package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IFlagType;
import com.talbero.argo.business.atoms.FlagActionEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IShellOrder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import java.io.Serializable;
import java.util.Date;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

	private static final Logger LOGGER = Logger.getLogger(UnitUfvSaTestSuite.class);

    /**
     * Finds or creates a preadvised train unit for that specified equipment.
     * It is an error to call this for a generic trainVisit.

     * @param inTrainVisit [IN] the inbound train carrier visit
     * @param inPrimaryEq [IN] the primary equipment for the unit
     * @param inCarId [IN] the carId for the unit position. If not specified, "CAR1"
     * @param inDoorDirection
     * @param inPositionOnCar
     * @return the new or existing preadvised unit
     */

    private Unit findOrCreatePreadvisedTrainUnit(CarrierVisit inTrainVisit, Equipment inPrimaryEq, String inCarId,
                                                 String inDoorDirection, String inPositionOnCar)
            throws BizViolation {

        // These guards run before any lookup, so a non-train or generic visit never reaches the
        // search or the creation.
        if (inTrainVisit.getCvCarrierMode() != LocTypeEnum.TRAIN) {
            throw new IllegalArgumentException("expected a TRAIN CarrierVisit " + inTrainVisit);
        }
        Facility facility = inTrainVisit.getCvFacility();
        if (facility == null) {
            throw new IllegalArgumentException("can not create inbound unit for a generic CarrierVisit");
        }
        if (inPrimaryEq == null) {
            throw new IllegalArgumentException("inPrimaryEq is null");
        }
        Complex complex = facility.getFcyComplex();
        // Car defaults to "CAR1" and also prefixes the slot below.
        String carId = inCarId != null ? inCarId : "CAR1";

        // Looks first for a unit declared inbound on this train, then on the complex's generic
        // train. A unit preadvised against the generic train is reused rather than created again.
        Unit unit = findUnitByDeclaredIbCarrier(inPrimaryEq, inTrainVisit);
        if (unit == null) {
            //also try with the generic train as declared inbound carrier
            unit = findUnitByDeclaredIbCarrier(inPrimaryEq, CarrierVisit.getGenericTrainVisit(complex));
        }
        // Only ADVISED or ACTIVE units are reused. A unit found in any other state falls through,
        // and a new unit is created for the same equipment.
        if (unit != null) {
            UnitVisitStateEnum unitState = unit.getUnitVisitState();
            if (UnitVisitStateEnum.ADVISED.equals(unitState) || UnitVisitStateEnum.ACTIVE.equals(unitState)) {
                if (UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) {
                    // An ADVISED unit is re-advised to this facility at the train position built
                    // from car, position on car and door direction. An ACTIVE unit is returned
                    // unchanged.
                    LocPosition inboundPos = LocPosition.createTrainPosition(inTrainVisit, carId, inPositionOnCar, inDoorDirection);
                    unit.adviseToFacility(facility, inboundPos, null);
                }
                return unit;
            }
        }
        // The outbound carrier is unknown here, so the new unit goes out on the complex's generic
        // carrier visit.
        CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);

        // Slot example: car "CAR1" with position "A" gives "CAR1A". With no position it is just
        // "CAR1".
        String slot = carId + (inPositionOnCar != null ? inPositionOnCar : "");
        UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, facility, inTrainVisit, obCv, inPrimaryEq, slot, inDoorDirection, null);
        unit = ufv.getUfvUnit();
        return unit;
    }


    /**
     * Purges earlier units for the fixed container id and makes sure a truck visit and a vessel
     * visit exist. It then creates a departed visit followed by a yard visit for the same
     * container. Failures end the test through failOnException.
     */
    @Nullable
    private UnitFacilityVisit createTimelyUnitFcyVisit(Date inTimeIn) {
        String ctrId = "TMLU7775553";
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        // The purge comes first so repeated runs start with no earlier units for this id.
        purgeUnitsByEqId(ctrId);

        CarrierVisit.findOrCreateActiveTruckVisit(facility, "TRUCK3");
        CarrierVisit.findOrCreateVesselVisit(facility, "VSL003");

        UnitFacilityVisit ufv = null;
        try {
            // The departed visit is made before the yard visit, so the container has both a past
            // visit and a current one in the yard.
            makeUfv(ctrId, UfvTransitStateEnum.S70_DEPARTED);
            makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);

        } catch (BizViolation bv) {
            failOnException("Cannot create " + ctrId, bv);
        }
        return ufv;
    }


    /*
    * Tests that the Dwell Time Query on the main UFV query by dwell time works properly.
    */
    public void testUnitDwellTime() {

        LOGGER.info("test Synthetic Field Query  on dwell time");
        int dwelldays = 2;
        //Create a unit that is in the yard
        startHibernateAtYard1111();
        createTimelyUnitFcyVisit(TimeUtils.getCurrentTime());
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
        dq.setMaxResults(10);
        // A unit just placed in the yard has a dwell of 0 days, which satisfies LE 2.
        dq.addDqPredicate(PredicateFactory.createPredicate(getTestUserContextAtYrd1111(), InventoryBizMetafield.UFV_DWELL_DAYS, PredicateVerbEnum.LE, (long) dwelldays));

        // The query goes through CrudDelegate after the test session is closed, so it sees only
        // what that session left in the database.
        endHibernate();
        BizResponse response = CrudDelegate.doDomainQuery(getTestUserContextAtYrd1111(), dq);
        assertTrueResponseSuccess("dwell time query must be valid", response);

        assertTrue("At least one item should have been returned", response.getQueryResult().getTotalResultCount() > 0);

    }

    public void testReturnToStorageUnit() {
        String ctr1Id = "RTSU7776664";
        startHibernateAtYard1111();

        //clean up
        Unit unit;
        purgeUnitsByEqId(ctr1Id);

        // The session is restarted after the purge, so the creation below runs in a new session.
        endHibernate();
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String eqtypId = "2000";
        unit = null;
        try {
            Equipment eq = findOrCreateTestContainer(ctr1Id, eqtypId);
            // The unit is preadvised on the generic truck, so it is not yet in the yard. The first
            // returnToStorageUnit call below depends on that.
            unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
            flushHibernate();
        } catch (BizViolation e) {
            failOnException("Exception when creating ctr or unit", e);
        }

        assert unit != null;
        unit.setUnitLineOperator(getTestLineOp1());
        CarrierVisit vesselVisit = createTestVesselVisit("VSL004", getTestLineOp1().getBzuId());
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        // This sets the actual and intended outbound carrier to the vessel. The routing's declared
        // carrier stays generic, as the assertions below expect.
        ufv.updateObCv(vesselVisit);

        //region Unit / Routing attributes validation
        assertEquals("Created unit should have Full Freight kind", FreightKindEnum.FCL, unit.getUnitFreightKind());
        assertEquals("Created unit should be of category Export", UnitCategoryEnum.EXPORT, unit.getUnitCategory());

        Routing unitRouting = unit.getUnitRouting();
        CarrierVisit declaredObCv = unitRouting.getRtgDeclaredCv();
        assertNotNull("Created unit should have declared ob carrier", declaredObCv);
        assertEquals("Created unit should have declared ob carrier of type unknown",
                LocTypeEnum.UNKNOWN, declaredObCv.getCvCarrierMode());
        assertEquals("Created unit should have a generic declared ob carrier",
                CarrierVisit.getGenericCarrierVisit(complex), declaredObCv);

        UnitFacilityVisit activeUfv = unit.getUnitActiveUfvNowActive();
        CarrierVisit actualObCv = activeUfv.getUfvActualObCv();
        assertNotNull("Created unit should have actual ob carrier", actualObCv);
        assertEquals("Created unit should have actual ob carrier of type unknown",
                LocTypeEnum.VESSEL, actualObCv.getCvCarrierMode());
        assertEquals("Created unit should have generic actual ob carrier",
                vesselVisit, actualObCv);

        CarrierVisit intendedObCv = activeUfv.getUfvIntendedObCv();
        assertNotNull("Created unit should have intended ob carrier", intendedObCv);
        assertEquals("Created unit should have intended ob carrier of type vessel",
                LocTypeEnum.VESSEL, intendedObCv.getCvCarrierMode());
        assertEquals("Created unit should have non generic intended ob carrier", vesselVisit, intendedObCv);
        //endregion

        //region Set routing attributes to unit
        unitRouting.setRtgOPL(getRoutingPoint1());
        unitRouting.setRtgOPT1(getRoutingPoint2());
        unitRouting.setRtgOPT2(getRoutingPoint2());
        unitRouting.setRtgOPT3(getRoutingPoint2());
        RoutingPoint pod = RoutingPoint.findRoutingPoint("ADL");
        unitRouting.setRtgPOD1(pod);
        unitRouting.setRtgPOD2(getRoutingPoint2());
        unitRouting.setRtgPOL(getRoutingPoint1());
        unitRouting.setRtgDescription("test");

        ScopedBizUnit line = unit.getUnitLineOperator();
        // The line operator's ad hoc booking field is set before the shell booking is created for
        // this unit.
        line.setFieldValue(ArgoGuiMetafield.LINEOP_BKG_ADHOC, Boolean.TRUE);
        //endregion

        //region Create booking
        IShellOrder shellOrder = (IShellOrder) Roastery.getBean("shellOrder");

        EqBaseOrder order = null;
        try {
            // Creates shell booking "UNIT_TEST_01" on the active visit. Its departure order item
            // is checked here and must be cleared by returnToStorageUnit.
            shellOrder.createOrUpdateShellBooking("UNIT_TEST_01", unit.getUnitActiveUfvNowActive(), null);

        } catch (BizViolation inBizViolation) {
            fail("No exception expected when creating bkg :" + inBizViolation);
        }

        assertNotNull("Booking is not defined", unit.getUnitPrimaryUe().getUeDepartureOrderItem());
        //endregion

        //region Try to Return  unit to storage -> expected  exception about unit not in yard
        try {
            unit.returnToStorageUnit();
            fail("Exception expected for preadvised unit");
        } catch (BizViolation inBizViolation) {
            assertEquals("Wrong error key for unit that is not in yard",
                    InventoryPropertyKeys.RETURN_TO_STORAGE_UNIT_NEEDS_BE_IN_YARD, inBizViolation.getMessageKey());
        }

        //endregion

        //region Now receive Unit to facility
        try {
            unit.receiveIntoFacility(getFcy111(), null);
        } catch (BizViolation inBizViolation) {
            fail("Exception when receiving unit to facility");
        }
        //endregion

        //region Try to Return Again  unit to storage -> expected  exception unit is not empty
        try {
            unit.returnToStorageUnit();
            fail("Exception expected for preadvised unit");
        } catch (BizViolation inBizViolation) {
            assertEquals("Wrong error key for yard unit that is not empty",
                    InventoryPropertyKeys.RETUNR_TO_STORAGE_UNIT_IS_NOT_EMPTY, inBizViolation.getMessageKey());
        }

        //endregion

        //region Try after setting  to MTY freight kind -> no exceptions expected
        unit.updateFreightKind(FreightKindEnum.MTY);

        try {
            unit.returnToStorageUnit();
        } catch (BizViolation inBizViolation) {
            fail("No exception expected");
        }
        //endregion

        //region Validate unit / ufv / routing states after return to storage call
        assertEquals("After returnToStorageUnit, unit should have Freight kind Empty", FreightKindEnum.MTY, unit.getUnitFreightKind());
        assertEquals("After returnToStorageUnit, unit should be of category Storage", UnitCategoryEnum.STORAGE, unit.getUnitCategory());

        unitRouting = unit.getUnitRouting();

        declaredObCv = unitRouting.getRtgDeclaredCv();
        assertNotNull("After returnToStorageUnit, unit should have declared ob carrier", declaredObCv);
        assertEquals("After returnToStorageUnit, unit should have generic truck as declared ob carrier",
                CarrierVisit.getGenericTruckVisit(getCpx11()), declaredObCv);

        activeUfv = unit.getUnitActiveUfvNowActive();
        actualObCv = activeUfv.getUfvActualObCv();
        assertNotNull("After returnToStorageUnit, unit should have actual ob carrier", actualObCv);
        assertEquals("After returnToStorageUnit, unit should have generic truck as actual ob carrier",
                CarrierVisit.getGenericTruckVisit(getCpx11()), actualObCv);

        intendedObCv = activeUfv.getUfvIntendedObCv();
        assertNotNull("After returnToStorageUnit, unit should have intended ob carrier", intendedObCv);
        assertEquals("After returnToStorageUnit, unit should have generic truck as intended ob carrier", 
                CarrierVisit.getGenericTruckVisit(getCpx11()), intendedObCv);

        assertNull("OPL should be null", unitRouting.getRtgOPL());
        assertNull("OPT1 should be null", unitRouting.getRtgOPT1());
        assertNull("OPT2 should be null", unitRouting.getRtgOPT2());
        assertNull("OPT3 should be null", unitRouting.getRtgOPT3());
        assertNull("POD1 should be null", unitRouting.getRtgPOD1());
        assertNull("POD2 should be null", unitRouting.getRtgPOD2());
        assertNull("POL should be null", unitRouting.getRtgPOL());
        assertNull("Description should be null", unitRouting.getRtgDescription());

        assertNull("Booking is not cleared", unit.getUnitPrimaryUe().getUeDepartureOrderItem());

        //endregion



        endHibernate();
    }

    /**
     * Sets the operator to enforce single equipment use and tries to make an equipment active twice -
     * we expect a biz violation
     */
    public void testEnforceSingleUse() {

        startHibernateWithGlobalUser();
        Boolean oldEnforceSingleUse = getOpr1().getOprEnforceSingleEqUse();
        // The flag is set in a global-user session and committed before the yard sessions read it.
        // The saved value is put back at the end of the test.
        getOpr1().setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, Boolean.TRUE);
        endHibernate();

        String cvId = "ESE004";
        String ctrId = "ESEU5234001";

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId, ContextHelper.getThreadComplex());
        purgeCarrierVisit(cvId);

        try {
            receiveVesselUnit(cvId, ctrId);
        } catch (BizViolation bizViolation) {
            failOnException("receive unit failed", bizViolation);
        }

        endHibernate();
        // The second receive runs at yard 1211. The assertion below checks that its operator
        // carries the flag, so the single-use check covers both yards.
        startHibernateAtYard1211();

        assertTrue(ContextHelper.getThreadOperator().getOprEnforceSingleEqUse().booleanValue());

        cvId = "ESE005";
        String sameCtrId = ctrId;
        // The purge is scoped to the thread complex, so the unit received at yard 1111 must still
        // be active for this second receive to fail with UNITS__EQUIP_ALREADY_ACTIVE.
        purgeUnitsByEqId(sameCtrId, ContextHelper.getThreadComplex());
        purgeCarrierVisit(cvId);

        try {
            receiveVesselUnit(cvId, sameCtrId);
            fail("operator enforces single eq use, model allows multi usage of the same eq!");
        } catch (BizViolation bizViolation) {
            assertException(bizViolation, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ACTIVE);
        }
        endHibernate();



        startHibernateWithGlobalUser();
        getOpr1().setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, oldEnforceSingleUse);
        endHibernate();
        
    }

    /**
     * Receives a 2200-type container from vessel slot "123456". The visit and container are
     * created if absent.
     */
    private void receiveVesselUnit(String inCvId, String inCtrId) throws BizViolation {
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inCvId);
        // Arrives the visit only when it is not already at the facility, so a reused visit is not
        // arrived twice.
        if (!cv.isAtFacility()) {
            cv.arriveToFacility(null);
        }
        UnitFacilityVisit ufv = null;
        Container ctr = null;
        try {
            ctr = findOrCreateTestContainer(inCtrId, "2200");
        } catch (BizViolation bizViolation) {
            failOnException("container creation failed", bizViolation);
        }
        try {
            ufv = findOrCreateUfvIncomingByVessel(ctr, cv, "123456", null);
        } catch (BizViolation bizViolation) {
            failOnException("ufv creation failed", bizViolation);
        }
        LocPosition pos = LocPosition.createVesselPosition(cv, "123456", null);
        assert ufv != null;
        ufv.receiveIntoFacility(pos);
        // Persists the received visit in the current session.
        _hibernateApi.saveOrUpdate(ufv);
    }

    /**
     * Hold flag type with fixed answers: id "Test", gkey -1, no action valid, reference id neither
     * unique nor required, no multiples. It applies to whatever entity type it is given.
     */
    class MockFlagType implements IFlagType {
        private LogicalEntityEnum _entityType;

        MockFlagType(LogicalEntityEnum inEntityType) {
            _entityType = inEntityType;
        }

        @Override
        public String getId() {
            return "Test";
        }

        public Long getFlgtypGkey() {
            return new Long(-1L);
        }

        @Override
        public String getDescription() {
            return "desc";
        }

        @Override
        public FlagPurposeEnum getPurpose() {
            return FlagPurposeEnum.HOLD;
        }

        public LogicalEntityEnum getAppliesTo() {
            return _entityType;
        }

        @Override
        public boolean isFlagReferenceIdUnique() {
            return false;
        }

        @Override
        public boolean isFlagReferenceIdRequired() {
            return false;
        }

        public boolean isCovertHoldRequired() {
            return false;
        }

        @Override
        public LogicalEntityEnum getFlgtypAppliesTo() {
            return _entityType;
        }

        public boolean isFlagActionValid(FlagActionEnum inActionEnum) {
            return false;
        }

        @Override
        public String getHpvId() {
            return null;
        }

        public boolean isFlagMultipleAllowed() {
            return false;
        }
    }

    //region Mounted Load
    /**
     * Tests the business logic pertaining to the mounted load.
     * - import snx with a container mounted on a chassis
     * - verify the unit/ufv is active with the chassis attached
     * - move the unit on a vessel
     * - verify states for the unit/ufv/chassis in this case.
     * - the end result is that the unit is LOADED on the vessel while the chassis stays in the yard.
     */
    public void testMountedLoad() {
        final String ctr1 = "NYKU7564331";
        final String chs1 = "NYKZ634543";
        final String lineId = "NYK";
        final String vvId = "NYK01";
        // One-element final arrays carry gkeys across session boundaries, and final lets anonymous
        // callbacks reach them.
        final Serializable ctrGkey[] = new Serializable[1];
        final Serializable ufv1Gkey[] = new Serializable[1];

        // The container and chassis purge runs in its own transaction and completes before the SNX
        // import.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr1);  //clean up
                purgeUnitsByEqId(chs1);
            }
        });

        startHibernateAtYard1111();
        LineOperator.findOrCreateLineOperator(lineId);
        RoutingPoint.resolveRoutingPointFromPortCode("KAH");

        CarrierVisit cv = createTestVesselVisit(vvId, lineId);
        // Only the gkey is kept, because the visit entity belongs to the session closed below. The
        // visit is reloaded inside the callback.
        final Serializable vvGkey = cv.getCvGkey();
        endHibernate();

        // The import runs outside a test session with the yard 1111 user context. The file should
        // leave the container mounted on chs1, as asserted next.
        importSnxFromFile("UnitUfvMountedLoadTest.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById("NYKU7564331");
        assert ufv != null;
        Unit unit = ufv.getUfvUnit();
        ctrGkey[0] = unit.getPrimaryEq().getEqGkey();
        ufv1Gkey[0] = ufv.getUfvGkey();
        assertEquals("Chassis should be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
        assertTrue("UFV should be active", ufv.isActive());
        assertEquals("UNIT should be ACTIVE", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
        assertNotNull("expected non-null attach time", unit.getUnitPrimaryUe().getUeAttachTime());
        assertNull("expected null detach time", unit.getUnitPrimaryUe().getUeDetachTime());

        endHibernate();

        // The move runs in its own transaction. doInTransaction cannot throw BizViolation, so it
        // is wrapped in BizFailure. The returned messages are checked for errors below.
        MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = reloadUfvById("NYKU7564331");
                    assert ufv != null;
                    Unit unit = ufv.getUfvUnit();
                    CarrierVisit vesselVisit = reloadCv(vvGkey);
                    // The vessel is arrived before the unit is moved to a stow position on it.
                    arriveCarrierToFacility(vesselVisit, null);
                    LocPosition stowPosition = LocPosition.createVesselPosition(vesselVisit, "030402", null);
                    // Expected result: the container visit is S60_LOADED, and the chassis is
                    // detached into its own unit that stays in the yard at S40_YARD.
                    unit.move(stowPosition);
                } catch (BizViolation bv) {
                    throw BizFailure.wrap(bv);
                }
            }
        });
        assertFalse(msgs.toString(), msgs.hasError());

        startHibernateAtYard1111();
        // Reloaded by gkey in a fresh session, so the state read here is what the move transaction
        // left.
        UnitFacilityVisit ufv3 = reloadUfv(ufv1Gkey[0]);
        Unit unit3 = ufv3.getUfvUnit();
        assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S60_LOADED, ufv3.getUfvTransitState());
        assertNull("Chassis should not be attached", unit3.getUnitCarriageUe());
        // The chassis now has a unit of its own, found by its id.
        Unit chassisUnit = reloadUnitById(chs1);
        assertNotNull("Chassis Unit does not exist", chassisUnit);
        Chassis chassis = findOrCreateTestChs(chs1);
        assertEquals("Chassis Unit does not contain our chassis", chassis, chassisUnit.getUnitPrimaryUe().getUeEquipment());
        UnitFacilityVisit chassisUfv = chassisUnit.getUnitActiveUfvNowActive();
        assertNotNull("Active Chassis UFV does not exist", chassisUfv);
        assertEquals("Wrong transit state for chassis unit", UfvTransitStateEnum.S40_YARD, chassisUfv.getUfvTransitState());

        endHibernate();
    }
    //endregion

}
