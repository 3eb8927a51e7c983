/*
 * Exercises XpwPositionUpdateHandler against units created in yard 1111. It checks the handler's
 * predicates that decide whether an incoming position is a receival on truck, a change, an
 * alien-yard move or worth an update, its building of a LocPosition from the location attributes
 * set on it, and its updatePosition and moveUnit paths. Each test builds a unit facility visit,
 * wraps the visit's yard record from getUyvForYard in a new handler, feeds location values through
 * setters and asserts the outcome. Later tests run each Given/When/Then step in its own
 * sessionForYard1111 runnable and reload entities by key in every later step.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Every test creates its own units, keyed by fixed or unique equipment ids, so tests do not rely
 * on each other's data.
 */
public class XpwPositionUpdateHandlerSaTestSuite extends AbstractInventoryTestCase {

    public XpwPositionUpdateHandlerSaTestSuite(final String inS) {
        super(inS);
    }

    public void setUp() throws Exception {
        super.setUp();
        // Turns on DEBUG logging for the handler class so its decisions appear in the test log.
        Logger.getLogger(XpwPositionUpdateHandler.class.getName()).setLevel(Level.DEBUG);
    }

    //RECEIVAL ON TRUCK CASE
    public void testIsReceivalOnTruck() {
        String ctrId = "TIRU1234001";

        // Purging runs in a session of its own that is ended before the test opens a second
        // session, so the unit built next does not meet leftovers from an earlier run.
        startHibernateAtYard1111();
        purgeUnitsByEqId("TIRU1234001");
        endHibernate();
        startHibernateAtYard1111();

        // Create a ufv and Move on Truck
        try {
            // S30_ECIN gives a visit that is inbound and not yet in the yard, which is the state
            // the receival check is run against here.
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S30_ECIN);
            XpwPositionUpdateHandler positionUpdateHandler = new XpwPositionUpdateHandler(ufv.getUyvForYard(ContextHelper.getThreadYard()));
            // With no loc qualifier set, the handler does not report a receival on truck; setting
            // only the TRUCK qualifier turns the result to true.
            assertFalse(positionUpdateHandler.isReceivalOnTruck());

            positionUpdateHandler.setLocQualifier(LocTypeEnum.TRUCK);
            assertTrue(positionUpdateHandler.isReceivalOnTruck());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    //POSITION CHANGED
    public void testIsPositionChanged() {
        String ctrId = "TIPU1234001";

        startHibernateAtYard1111();
        purgeUnitsByEqId("TIPU1234001");
        endHibernate();
        startHibernateAtYard1111();

        try {
            // The visit is in S40_YARD but has not been given a yard position yet.
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            XpwPositionUpdateHandler positionUpdateHandler = new XpwPositionUpdateHandler(ufv.getUyvForYard(ContextHelper.getThreadYard()));

            //Ufv is in yard but no position found on Ufv. Test updates position
            assertTrue(positionUpdateHandler.isPositionChanged());

            // The yard position is sized from the unit's own basic length, and the unit is moved
            // there so it becomes the stored position to compare against.
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B221G.2", null, ufv.getUfvUnit().getBasicLength(), false);
            ufv.getUfvUnit().move(yardPos);

            // Copying type, id, orientation and slot from the stored position makes the incoming
            // position identical to it, so no change is expected.
            positionUpdateHandler.setLocQualifier(yardPos.getPosLocType());
            positionUpdateHandler.setLocId(yardPos.getPosLocId());
            positionUpdateHandler.setLocOrientation(yardPos.getPosOrientation());
            positionUpdateHandler.setLocSlot(yardPos.getPosSlot());
            assertFalse(positionUpdateHandler.isPositionChanged());

            // Adding a slot on carriage to an otherwise matching position counts as a change.
            positionUpdateHandler.setLocSlotOnCarriage(1L);
            assertTrue(positionUpdateHandler.isPositionChanged());

            // A slot on carriage of 0 is still reported as a change against the stored position,
            // which has no slot on carriage.
            positionUpdateHandler.setLocSlotOnCarriage(0L);
            assertTrue(positionUpdateHandler.isPositionChanged());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    //NEED UPDATE
    public void testNeedUpdate() {
        String ctrId = "TNUU1234001";

        startHibernateAtYard1111();
        purgeUnitsByEqId("TNUU1234001");
        endHibernate();
        startHibernateAtYard1111();

        try {
            // An active truck visit is created and arrived at the facility so that the unit can be
            // made with that truck as one of its carriers.
            CarrierVisit tv = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "TNUTV");
            tv.arriveToFacility(null);
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S30_ECIN, tv, CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()), "01");
            // The truck-based last known position is kept so Case 4 can put it back after Case 3
            // clears it.
            LocPosition truckPos = ufv.getUfvLastKnownPosition();
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B221G.2", null, ufv.getUfvUnit().getBasicLength(), false);

            XpwPositionUpdateHandler positionUpdateHandler = new XpwPositionUpdateHandler(ufv.getUyvForYard(ContextHelper.getThreadYard()));

            //Case 1: Position on truck and position not changed [Loc qualifier not set] -> should not update
            assertFalse("Loc qualifier is null so should skip update", positionUpdateHandler.needUpdate());

            //Case 2: Position on truck and position not changed [Loc qualifier set] -> should not update
            positionUpdateHandler.setLocQualifier(LocTypeEnum.TRUCK);
            // With the TRUCK qualifier set and the unit still on the truck, this counts as a
            // receival on truck, and needUpdate says no.
            assertFalse("This is receival on Truck, should skip update", positionUpdateHandler.needUpdate());

            //Case 3: Position on truck and position changed because LKPS is null -> should perform update
            ufv.setUfvLastKnownPosition(null);
            // Clearing the last known position forces an update even though the TRUCK qualifier is
            // still set.
            assertTrue("LastKnownPosition is null, requires position update", positionUpdateHandler.needUpdate());

            //Case 4: unit in Yard and position changed -> should perform update
            ufv.setUfvLastKnownPosition(truckPos);
            // The unit is moved to slot B221G.2 while the handler is given C221G.2, so the
            // incoming yard slot differs from the stored one.
            ufv.getUfvUnit().move(yardPos);
            positionUpdateHandler.setLocQualifier(LocTypeEnum.YARD);
            positionUpdateHandler.setLocId(ContextHelper.getThreadYardId());
            positionUpdateHandler.setLocSlot("C221G.2");
            assertTrue("Position is changed so will require an update", positionUpdateHandler.needUpdate());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    //IS ALIEN YARD MOVE CASE
    public void testIsAlienYardMove() {
        String ctrId = "TIAU1234001";

        startHibernateAtYard1111();
        purgeUnitsByEqId("TIAU1234001");
        endHibernate();
        startHibernateAtYard1111();

        try {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            XpwPositionUpdateHandler positionUpdateHandler = new XpwPositionUpdateHandler(ufv.getUyvForYard(ContextHelper.getThreadYard()));

            //Case 1: An alien yard move condition on the position and should return true
            positionUpdateHandler.setLocId("YRD1112");
            positionUpdateHandler.setLocQualifier(LocTypeEnum.YARD);
            positionUpdateHandler.setLocSlot("C221G.2");

            assertTrue(positionUpdateHandler.isAlienYardMove());

            //Case2 : Test not an alien yard move
            positionUpdateHandler.setLocId("YRD1111");
            assertFalse(positionUpdateHandler.isAlienYardMove());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    public void testResolvePositionUsingLocationAttributes() {
        String ctrId = "TRPU1234001";

        startHibernateAtYard1111();
        purgeUnitsByEqId("TRPU1234001");
        endHibernate();
        startHibernateAtYard1111();

        try {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            XpwPositionUpdateHandler positionUpdateHandler = new XpwPositionUpdateHandler(ufv.getUyvForYard(ContextHelper.getThreadYard()));
            String slotId = "C221G.2";

            //Case: resolve the position using current location attributes
            positionUpdateHandler.setLocId("YRD1111");
            positionUpdateHandler.setLocQualifier(LocTypeEnum.YARD);
            positionUpdateHandler.setLocSlot("C221G.2");

            LocPosition resolvedPos = positionUpdateHandler.resolvePositionUsingLocationAttributes();
            assertNotNull(resolvedPos);

            // The resolved position must carry back exactly the id, type and slot that were set.
            assertEquals("YRD1111", resolvedPos.getPosLocId());
            assertEquals(LocTypeEnum.YARD, resolvedPos.getPosLocType());
            assertEquals("C221G.2", resolvedPos.getPosSlot());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    public void testSamePositionChangeUpdatesTheSlotOnCarriage() {
        String ctrId = "TIPU1234001";
        String chsId = "CHASSIS001";

        // The purge runs in its own session and throwIfError makes the test fail right away if
        // that session reports an error.
        this.sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId("TIPU1234001");
        }).throwIfError();

        //Given: create ufv in a yard position with attached chassis
        Long[] ufvGkey = new Long[1];
        LocPosition[] ufvPos = new LocPosition[1];
        this.sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv);
            ufvGkey[0] = ufv.getUfvGkey();

            ufvPos[0] = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B221G.2", null, ufv.getUfvUnit().getBasicLength(), false);
            // A default yard-move info stamped with the current time is used for the move into the
            // yard.
            MoveInfoBean miBean = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.YardMove, TimeUtils.getCurrentTime());

            //Move Ufv to yard.
            ufv.move(ufvPos[0], miBean);
            //verify ufv has no slot on carriage
            assertEquals("Wrong Slot on Carriage ", null, ufv.getUfvLastKnownPosition().getPosSlotOnCarriage());

            Chassis chs = findOrCreateTestChs(chsId);
            assertNotNull(chs);

            //attach chassis to ufv
            Unit chsUnit = attachFromInventoryMultipleEqAllowed(ufv.getUfvUnit(), chsId, EqUnitRoleEnum.CARRIAGE);
            assertEquals(EqUnitRoleEnum.PRIMARY, ufv.getUfvUnit().getUnitEqRole());
            assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
            assertEquals(chsUnit, ufv.getUfvUnit().getUnitRelatedUnit());
            assertEquals(chsUnit.getUnitCombo(), ufv.getUfvUnit().getUnitCombo());
            assertEquals(2, ufv.getUfvUnit().getUnitCombo().size());
        }).throwIfError();

        //When: perform a position update that results in the same position but slot on carriage is 0
        this.sessionForYard1111().invokeRunnable(() -> {
            // The visit is reloaded by key because each step runs in a new session.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            XpwPositionUpdateHandler positionUpdateHandler = new XpwPositionUpdateHandler(ufv.getUyvForYard(ContextHelper.getThreadYard()));
            // Before any location attribute is set, the handler reports a change.
            assertTrue(positionUpdateHandler.isPositionChanged());

            positionUpdateHandler.setLocQualifier(ufvPos[0].getPosLocType());
            positionUpdateHandler.setLocId(ufvPos[0].getPosLocId());
            positionUpdateHandler.setLocOrientation(ufvPos[0].getPosOrientation());
            positionUpdateHandler.setLocSlot(ufvPos[0].getPosSlot());
            // Every attribute matches the stored yard position except the slot on carriage, which
            // is given as 0.
            positionUpdateHandler.setLocSlotOnCarriage(0L);
            assertTrue(positionUpdateHandler.isPositionChanged());

            MoveInfoBean miBean = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.YardMove, TimeUtils.getCurrentTime());
            //Resolving this position results in the same position with only the slot on carriage given;
            //So updatePosition should still proceed!
            positionUpdateHandler.updatePosition(miBean);
        }).throwIfError();

        //Then: verify that the ufv still has the same position and no slot on carriage
        this.sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            // After the update the stored slot is still B221G.2 and the slot on carriage is still
            // null, so a 0 slot on carriage is not written to the stored position.
            assertEquals("Wrong LKPS for the ufv ", ufvPos[0].getPosSlot(), ufv.getUfvLastKnownPosition().getPosSlot());
            assertEquals("Wrong Slot on Carriage ", null, ufv.getUfvLastKnownPosition().getPosSlotOnCarriage());
        }).throwIfError();
    }

    public void testEventsCreatedForNoMoveInfo() {
        //Given a UFV with vessel full load work instruction
        String ctrId = ArgoTestUtil.getUniqueId("MSNU", 7);
        String vesselId = "NE1";
        String lloydsId = "NE41";
        String callSign = "NE41";
        String lineId = "APL";
        String carrierVisitId = ArgoTestUtil.getUniqueId("WBK-", 4);

        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] wiGkey = new Serializable[1];
        this.sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);
            EquipType eqType = EquipType.findOrCreateEquipType("2200");
            Container ctr = Container.findOrCreateContainer(ctrId, eqType.getEqtypId(), DataSourceEnum.TESTING);
            UnitFacilityVisit ufv = createInYardUfv(ctr);
            assertNotNull(ufv);
            ufvGkey[0] = ufv.getPrimaryKey();

            ufv.getUfvUnit();

            String inbound = ArgoTestUtil.getUniqueId("IB", 4);
            String outbound = ArgoTestUtil.getUniqueId("OB", 4);
            CarrierVisit cv = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "VSLCLS1", "VSLSRV1",
                    lineId, carrierVisitId, vesselId, vesselId, lloydsId, callSign, inbound, outbound, null);
            assertNotNull("carrier visit is null ", cv);
            // The visit is arrived only when it is not at the facility yet, so reusing an existing
            // visit does not repeat the arrival.
            if (!cv.isAtFacility()) {
                cv.arriveToFacility(null);
            }
            // The vessel becomes the unit's outbound carrier before a load instruction to a vessel
            // position on it is created.
            ufv.updateObCv(cv);
            LocPosition locPosition = LocPosition.createVesselPosition(cv, "123456", "1");
            WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), Long.valueOf(1L));
            WorkInstruction wi = WorkInstruction.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), Double.valueOf(1.0), wq, 1, locPosition);
            // The instruction is turned into a vessel load to match the VeslLoad move info used in
            // the When step.
            wi.updateWiMoveKind(WiMoveKindEnum.VeslLoad);
            wiGkey[0] = wi.getWiGkey();
            // CHEs 1, 2 and 3 are recorded on the instruction as carry, put and fetch, so the move
            // event has CHE values it can pick up.
            Che carryChe = Che.findOrCreateChe(Long.valueOf(1L), ContextHelper.getThreadYard());
            Che putChe = Che.findOrCreateChe(Long.valueOf(2L), ContextHelper.getThreadYard());
            Che fetchChe = Che.findOrCreateChe(Long.valueOf(3L), ContextHelper.getThreadYard());
            wi.updateMvhsCarryCheIndex(carryChe.getCheId());
            wi.updateMvhsPutCheIndex(putChe.getCheId());
            wi.updateMvhsFetchCheIndex(fetchChe.getCheId());
        }).throwIfError();

        //When moving the unit without move info, move events should still be created with the che values
        this.sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
            assertNotNull(wi);
            MoveInfoBean moveInfoBean = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad, new Date());
            // With move info flagged as unavailable, the test expects the move event to still be
            // filled with fetch, put and carry CHEs, which here are present only on the work
            // instruction.
            moveInfoBean.setIsMoveInfoAvailable(false);
            XpwPositionUpdateHandler positionUpdateHandler = new XpwPositionUpdateHandler(ufv.getUyvForYard(getYrd1111()));
            positionUpdateHandler.moveUnit(wi.getWiPosition(), moveInfoBean);
            // The last move event of the visit is the one written by this moveUnit call.
            MoveEvent moveEvent = MoveEvent.getLastMoveEvent(ufv);
            assertNotNull(moveEvent);
            assertNotNull("che fetch should not be null", moveEvent.getMveCheFetch());
            assertNotNull("che put should not be null", moveEvent.getMveChePut());
            assertNotNull("che carry should not be null", moveEvent.getMveCheCarry());
        }).throwIfError();
    }

    public void testMoveInfoHasCorrectCheValues() {

        Serializable[] wiGkey = new Serializable[1];
        this.sessionForYard1111().invokeRunnable(() -> {
            String ctrId = ArgoTestUtil.getUniqueId("MSNU", 7);
            EquipType eqType = EquipType.findOrCreateEquipType("2200");
            Container ctr = Container.findOrCreateContainer(ctrId, eqType.getEqtypId(), DataSourceEnum.TESTING);
            UnitFacilityVisit ufv = createInYardUfv(ctr);
            assertNotNull(ufv);
            // The helper creates a planned vessel-load instruction and returns its key for the
            // next session.
            wiGkey[0] = createWorkInstruction(ufv.getUfvGkey(), WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED);
        }).throwIfError();

        //When creating move info bean for that unit the move info bean should have the correct che indexes set
        this.sessionForYard1111().invokeRunnable(() -> {
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
            Che carryChe = Che.findOrCreateChe(Long.valueOf(1L), ContextHelper.getThreadYard());
            Che putChe = Che.findOrCreateChe(Long.valueOf(2L), ContextHelper.getThreadYard());
            Che fetchChe = Che.findOrCreateChe(Long.valueOf(3L), ContextHelper.getThreadYard());
            assertNotNull(wi);
            wi.updateMvhsCarryCheIndex(carryChe.getCheId());
            wi.updateMvhsPutCheIndex(putChe.getCheId());
            wi.updateMvhsFetchCheIndex(fetchChe.getCheId());
            // A yard position is built only as a template; its type is then changed to VESSEL
            // before the move info bean is created from it.
            LocPosition pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B221G.2", null, EquipBasicLengthEnum.BASIC20, false);
            pos.setPosLocType(LocTypeEnum.VESSEL);
            // The bean is built from the instruction, so its CHE indexes must be 1, 2 and 3, the
            // same numbers the carry, put and fetch CHEs were found or created with.
            MoveInfoBean moveInfoBean = MoveInfoBean.createMoveInfoBean(wi, pos, new Date());
            assertNotNull(moveInfoBean);
            assertEquals(moveInfoBean.getCheIndexCarry().longValue(), 1L);
            assertEquals(moveInfoBean.getCheIndexPut().longValue(), 2L);
            assertEquals(moveInfoBean.getCheIndexFetch().longValue(), 3L);
        }).throwIfError();
    }

    public void testShiftOnCarrierEventOnNullArrivalPosition() {
        // Given vessel, and unit for loading.
        String ctrId = ArgoTestUtil.getUniqueId("NIVU", 7);
        String vesselId = ArgoTestUtil.getUniqueId("NVST", 3);
        String lineId = "APL";

        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] wiGkey = new Serializable[1];
        Serializable[] cvGkey = new Serializable[1];
        LineOperator[] lineOp = new LineOperator[1];
        FieldChanges[] stowChanges = new FieldChanges[1];

        this.sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);
            EquipType eqType = EquipType.findOrCreateEquipType("2200");
            Container.findOrCreateContainer(ctrId, eqType.getEqtypId(), DataSourceEnum.TESTING);
            // The vessel visit is stepped through INBOUND, ARRIVED and WORKING one phase at a
            // time.
            CarrierVisit carierVisit = createTestVesselVisit(vesselId, "POPEYE");
            carierVisit.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            carierVisit.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            carierVisit.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
            cvGkey[0] = carierVisit.getCvGkey();
        }).throwIfError();

        this.sessionForYard1111().invokeRunnable(() -> {
            // The current port is taken from the facility's routing point and passed into the stow
            // plan field changes.
            String currentPort = getFcy111().getFcyRoutingPoint().getPointId();
            CarrierVisit carierVisit = CarrierVisit.loadByGkey((Long) cvGkey[0]);
            EquipType eqtyp2200 = EquipType.findEquipType("2200");
            lineOp[0] = LineOperator.findLineOperatorById(lineId);
            stowChanges[0] = getVesselStowplanFieldChanges(carierVisit, ctrId, "POPEYE", null, "HJH", currentPort, eqtyp2200);

        }).throwIfError();

        // The stow plan is applied outside any test session, and its response must report success
        // before the unit is looked up.
        BizResponse stowResponse = stowPlanContainer(stowChanges[0]);

        assertTrueResponseSuccess(stowResponse);

        // When: load the container
        this.sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit carierVisit = CarrierVisit.loadByGkey((Long) cvGkey[0]);
            Container ctr = Container.findContainer(ctrId);
            // The unit is found through its inbound carrier, the vessel visit used in the stow
            // plan.
            UnitFacilityVisit ufv = getFndr().findUfvByIbCarrier(getFcy111(), ctr, carierVisit, false);
            ufvGkey[0] = ufv.getUfvGkey();

            MoveInfoBean moveInfoBean = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad, new Date());
            // As in the no-move-info test, the move runs with move info flagged as unavailable.
            moveInfoBean.setIsMoveInfoAvailable(false);
            XpwPositionUpdateHandler positionUpdateHandler = new XpwPositionUpdateHandler(ufv.getUyvForYard(getYrd1111()));

            LocPosition currentPosition = ufv.getUfvArrivePosition();
            // The new position starts as a copy of the unit's arrival position on the vessel and
            // differs only by a slot on carriage of "1".
            LocPosition newPos = LocPosition.copyUpdatePosition(currentPosition, currentPosition, false, false, true);
            newPos.setPosSlotOnCarriage("1");

            // Moving to this position on the same carrier must not be recorded as a shift on
            // carrier.
            positionUpdateHandler.moveUnit(newPos, moveInfoBean);
        }).throwIfError();
// Then: Unit should not have SHIFT ON CARRIER event.
        this.sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            EventManager eventManager = (EventManager) Roastery.getBean("eventManager");
            // The event history for UNIT_SHIFT_ON_CARRIER on this unit must be empty after the
            // move.
            List eventList = eventManager.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_SHIFT_ON_CARRIER), ufv.getUfvUnit());
            assertTrue("Unit should not have UNIT_SHIFT_ON_CARRIER event.", eventList.isEmpty());
        }).throwIfError();
    }
}
