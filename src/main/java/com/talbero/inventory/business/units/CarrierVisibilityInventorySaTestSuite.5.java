package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Tests how unit facility visits follow a barge visit chain Fcy111 to Fcy112 to Fcy113 through
 * planning, loading, discharge planning and visit phase changes.
 */
public class CarrierVisibilityInventorySaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityInventorySaTestSuite.class);

	public void testCompleteLoadPlanWithDiffPos() {
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("HRIU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("LT", 6);
		String bargeVesselId = ArgoTestUtil.getUniqueId("SV", 6);
		LOGGER.warn(String.format("Propagating container %s and against visit %s,",ctrNbrToPropagate,bargeVisitId));

		startHibernateAtYard1111();
		// Create Partial Service
		Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		// The visits are built from the last facility backwards, because each call takes the gkey
		// of the visit at the next facility. Fcy113 must therefore exist before Fcy112, and Fcy112
		// before Fcy111.
		Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

		CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		cv.arriveToFacility(null);
		Serializable visitCvdGkey = cv.getCvCvd().getCvdGkey();

		// The session ends here because validateLink and the unit creation below are called
		// outside it.
		endHibernate();

		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);

		Serializable loadUfvGkey = createUnitInYard(sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
		startHibernateAtYard1111();
		UnitFacilityVisit item = UnitFacilityVisit.hydrate(loadUfvGkey);
		item.updateObCv(cv);
		endHibernate();

		// now do a load plan at Fcy 1
		final Serializable[] wiGkey = new Serializable[1];
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());

		MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
			try {
				WorkInstruction wi1 = planLoad(getFcy111().getActiveYard(), loadUfvGkey, vvGkeyFcy1, 1.0, "XXX");
				assertNotNull(wi1);
				wiGkey[0] = wi1.getWiGkey();
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});
		assertTrueResponseSuccess(mc);

		startHibernateAtYard1111();
		UnitFacilityVisit yardUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(yardUfv);
		String plannedPos = (String) yardUfv.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
		assertTrue(plannedPos != null && plannedPos.contains("XXX"));

		UnitFacilityVisit ufv2 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(ufv2);

		UnitFacilityVisit ufv3 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufv3);

		cv = CarrierVisit.hydrate(vvGkeyFcy1);
		WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
		assertNotNull(wi);

		endHibernate();

		// The load runs outside any open session, which is why the session is ended first.
		BizResponse response = loadUnitToVessel(visitCvdGkey, ctrNbrToPropagate, false);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		item = UnitFacilityVisit.hydrate(loadUfvGkey);
		CarrierVisit v1 = CarrierVisit.hydrate(vvGkeyFcy1);
		UnitFacilityVisit onBoardUfv = findOnBoardItem(v1, item);
		assertNotNull(onBoardUfv);
		assertTrue(hasOnBoardItem(v1, onBoardUfv));

		endHibernate();
		startHibernateAtFcy112();

		item = UnitFacilityVisit.hydrate(loadUfvGkey);
		// The plan asked for a slot containing "XXX", but the load put the unit in a slot
		// containing "123456". These checks expect the actual load slot, not the planned one, at
		// all three facilities.
		assertTrue(item.getUfvLastKnownPosition().getPosSlot().contains("123456"));

		v1 = CarrierVisit.hydrate(vvGkeyFcy1);
		// The Fcy111 visit must point to the Fcy112 visit as its next visit, matching the link
		// built above.
		CarrierVisit v2 = v1.getCvNextCv();
		assertNotNull(v2);
		UnitFacilityVisit item2 = item.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(item2);
		assertTrue(hasOnBoardItem(v2, findOnBoardItem(v2, item2)));
		assertTrue(item2.getUfvLastKnownPosition().getPosSlot().contains("123456"));

		UnitFacilityVisit ufv3a = item.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufv3a);
		assertTrue(ufv3a.getUfvLastKnownPosition().getPosSlot().contains("123456"));
		endHibernate();
	}

	public void testDeleteDischPlan() {
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
		LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

		startHibernateAtYard1111();
		// Create Partial Service
		Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);


		endHibernate();

		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);

		createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200");

		startHibernateAtYard1111();
		CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		cv.setCvATA(ArgoUtils.timeNow());

		Unit unit = reloadUnitById(ctrNbrToPropagate);
		assertNotNull(unit);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		assertNotNull(ufv);
		// A failure to activate the visit is only logged, so the test goes on with the visit in
		// whatever state it has.
		try {
			ufv.makeActive();
		} catch (BizViolation inBizViolation) {
			LOGGER.warn(inBizViolation);
        }
        Serializable ufvGkey = ufv.getUfvGkey();
		endHibernate();

		Serializable[] dischWiGkey = new Serializable[1];

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector mc = executeWiPropagationTran(ptYard1, () -> {
			dischWiGkey[0] = planDischarge(getTestUserContextAtYrd1111(), ufvGkey, vvGkeyFcy1);
			assertNotNull(dischWiGkey[0]);
		});
		assertTrueResponseSuccess(mc);

		// The delete runs in its own transaction after the plan's transaction has already finished
		// successfully.
		mc = executeWiPropagationTran(ptYard1, () -> {
			WorkInstruction wi = WorkInstruction.hydrate(dischWiGkey[0]);
			deletePlan(wi);
		});
		assertTrueResponseSuccess(mc);

		startHibernateAtCpx11();
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertNotNull(ufv);

		UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(ufvFcy2);

		UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufvFcy3);
		// Deleting the discharge plan must leave the unit with exactly three facility visits, one
		// per facility in the chain.
		assertUfvSize(ufv.getUfvUnit(), 3);
		endHibernate();
	}

	/**
	 * Saves a planned vessel discharge for the same unit yard visit at slot "132321" with door
	 * AFT. The move number is one higher than the given instruction's, e.g. 7.0 becomes 8.0.
	 */
	private void planFollowupDischPlanForLoad(WorkInstruction inWi, Long inVvGkey) {
		CarrierVisit cv = CarrierVisit.hydrate(inVvGkey);
		LocPosition stowPos = LocPosition.createVesselPosition(cv, "132321", DoorDirectionEnum.AFT.getKey(), false);
		Double moveNumber = inWi.getWiMoveNumber() + 1d;
		WorkInstruction wi = new WorkInstruction();
		wi.setFieldValue(MovesField.WI_POSITION, stowPos);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_FACILITY, inWi.getWiFacility());
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, cv.getCvCarrierMode());
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch);
		wi.setFieldValue(MovesField.WI_UYV, inWi.getWiUyv());
		wi.setFieldValue(MovesField.WI_MOVE_NUMBER, moveNumber);
		_hibernateApi.save(wi);
	}

	/**
	 * An inbound unit on a single-facility barge visit must depart when the visit departs.
	 */
	public void testActiveInboundUnitDepartedonVesselDeparted() {
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("TAIU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("TAI", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("TAI", 5);
		String initalSlotPos = "040404";

		startHibernateAtCpx11();
		Long vvGkeyFcy1 = createBargeVisit(getFcy111(), bargeVisitId, bargeVesselId);
		endHibernate();

		Long ufvGkeyFcy1 = createUnitOnboard(sessionForYard1111(), ctrNbrToPropagate, vvGkeyFcy1, "2200", initalSlotPos);
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.INBOUND, vvGkeyFcy1);
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.ARRIVED, vvGkeyFcy1);
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.DEPARTED, vvGkeyFcy1);
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeyFcy1);
		assertEquals("UFV - Import should be departed" ,UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());

		endHibernate();
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.COMPLETE, vvGkeyFcy1);

		startHibernateAtYard1111();
		ufv = UnitFacilityVisit.hydrate(ufvGkeyFcy1);
		// Moving the visit to COMPLETE takes the departed inbound visit back to S20_INBOUND, and
		// the unit stays ACTIVE.
		assertEquals("UFV - Import should be departed" , UfvTransitStateEnum.S20_INBOUND , ufv.getUfvTransitState());
		assertEquals("Unit should be Active",UnitVisitStateEnum.ACTIVE , ufv.getUfvUnit().getUnitVisitState());

		endHibernate();

		startHibernateAtYard1111();
		endHibernate();
	}

	/**
	 * Each call opens its own session at Yard1111 and always closes it in finally, even when the
	 * transition throws. A BizViolation fails the test.
	 */
	private void safelyUpdateCVPhase(CarrierVisitPhaseEnum inCarrierVisitPhaseEnum, Serializable inCVGkey) {
		try {
			startHibernateAtYard1111();

			CarrierVisit obCV = CarrierVisit.hydrate(inCVGkey);
			assertNotNull(obCV);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(inCarrierVisitPhaseEnum, obCV, ArgoUtils.timeNow(), false);
			// ARRIVED is followed straight away by WORKING, so a later DEPARTED transition starts
			// from a working visit.
			if(inCarrierVisitPhaseEnum.equals(CarrierVisitPhaseEnum.ARRIVED)){
				obCV.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
			}
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			endHibernate();
		}
	}

	/**
	 * An export unit received at Fcy111 and loaded onto the barge must depart when the barge
	 * departs.
	 */
	public void testExportUnitRecallonVesselRecall() {
		String exptCtr = ArgoTestUtil.getUniqueId("TAIU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("TAI", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("TAI", 5);
		String initalSlotPos = "040404";
		Serializable ufvGkey = null;

		Serializable vvGkeyFcy1 = null;

		startHibernateAtCpx11();
		vvGkeyFcy1 = createBargeVisit(getFcy111(), bargeVisitId, bargeVesselId);
		endHibernate();

		startHibernateAtYard1111();
		CarrierVisit vesselVisit = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, vvGkeyFcy1);
		assertNotNull( vesselVisit );

		UnitFacilityVisit ufvExprt = adviseExportContainer(exptCtr,vesselVisit);
		receiveExportContainer(ufvExprt);

		assertNotNull( ufvExprt );
		ufvGkey = ufvExprt.getUfvGkey();

		safelyUpdateCVPhase(CarrierVisitPhaseEnum.INBOUND, vvGkeyFcy1);
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.ARRIVED, vvGkeyFcy1);
		// The visit details gkey is read while the session that loaded the visit is still open.
		Serializable visitCvdGkey = vesselVisit.getCvCvd().getCvdGkey();
		endHibernate();

		BizResponse   response = loadUnitToVessel(visitCvdGkey, exptCtr, false);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		ufvExprt = UnitFacilityVisit.hydrate(ufvGkey);
		assertEquals(UfvTransitStateEnum.S60_LOADED, ufvExprt.getUfvTransitState());

		endHibernate();
		startHibernateAtYard1111();
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.DEPARTED, vvGkeyFcy1);
		endHibernate();

		startHibernateAtYard1111();

		ufvExprt = UnitFacilityVisit.hydrate(ufvGkey);
		assertEquals("UFV - Export should be departed" ,UfvTransitStateEnum.S70_DEPARTED, ufvExprt.getUfvTransitState());
		endHibernate();

		startHibernateAtYard1111();
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.COMPLETE, vvGkeyFcy1);
		endHibernate();

		startHibernateAtYard1111();
		ufvExprt = UnitFacilityVisit.hydrate(ufvGkey);
		// After COMPLETE the export visit falls back from S70_DEPARTED to S60_LOADED, and the unit
		// stays ACTIVE.
		assertEquals("UFV - export  should be Loaded" , UfvTransitStateEnum.S60_LOADED , ufvExprt.getUfvTransitState());
		assertEquals("Unit should be Active",UnitVisitStateEnum.ACTIVE , ufvExprt.getUfvUnit().getUnitVisitState());

		endHibernate();

		startHibernateAtYard1111();
		endHibernate();
	}

	/**
	 * Creates the unit at Fcy111 arriving by a new truck visit and leaving on the given visit. It
	 * is then advised to Fcy112, arriving by the generic truck and leaving by the generic vessel,
	 * as an EXPORT unit of line "POPEYE".
	 */
	private UnitFacilityVisit adviseExportContainer(final String inCtrID, final CarrierVisit inCarrierVisit) {
		UnitFacilityVisit ufvForYrd1111 = null;

		LineOperator inLop = LineOperator.findOrCreateLineOperator("POPEYE");

		CarrierVisit extTruckVisit = null;
		final String trkId= getUniqueId("TAITK", 3);
		try {
			Equipment ctr = findOrCreateTestCtr(inCtrID, "2200", "POPEYE");
			CarrierVisit genTruck = CarrierVisit.getGenericTruckVisit(getCpx11());
			CarrierVisit genVessel = CarrierVisit.getGenericVesselVisit(getCpx11());
			extTruckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId);

			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			ufvForYrd1111 = umgr.createContainerizedUnit(null, getFcy111(), extTruckVisit, inCarrierVisit, ctr, "1",
					null, null);
			Unit preAdvisedUnit = ufvForYrd1111.getUfvUnit();
			preAdvisedUnit.adviseToFacility(getFcy112(), LocPosition.createLocPosition(genTruck, null, null),  genVessel);
			preAdvisedUnit.setUnitLineOperator(inLop);
			preAdvisedUnit.setUnitCategory(UnitCategoryEnum.EXPORT);

		} catch (Exception e) {
			failOnException("Unable to Create preadvise Unit in Facility 1", e);
		}

		return ufvForYrd1111;
	}


	/**
	 * The truck visit arrives before the unit is received, and only then is the unit moved to a
	 * 20-foot yard slot. The flush makes these changes visible to later queries in the same
	 * session.
	 */
	private void receiveExportContainer(final UnitFacilityVisit inUnitFacilityVisit) {
		try {

			arriveCarrierToFacility(inUnitFacilityVisit.getInboundCarrierVisit(), null);
			inUnitFacilityVisit.getUfvUnit().receiveIntoFacility(getFcy111(), inUnitFacilityVisit.getUfvLastKnownPosition());
			LocPosition yardPos = LocPosition.createYardPosition(getYrd1111(), "B222G.2", null, EquipBasicLengthEnum.BASIC20, false);
			inUnitFacilityVisit.getUfvUnit().move(yardPos);
			flushHibernate();

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
	}

	/**
	 * The unit comes off one linked visit chain and is given the barge as its outbound visit
	 * without any load plan. Loading it must still create the Fcy112 and Fcy113 visits.
	 */
	public void testLoadContainerWithNoPlan(){
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("HRIU");
		String vesId = ArgoTestUtil.getUniqueId("VT", 6);
		String bargeVisitId = ArgoTestUtil.getUniqueId("LT", 6);
		String bargeVesselId = ArgoTestUtil.getUniqueId("SV", 6);
		LOGGER.warn(String.format("Propagating container %s and against visit %s,",ctrNbrToPropagate,bargeVisitId));

		startHibernateAtYard1111();
		// Create Partial Service
		Long cvGkey3 = createBargeVisit(getFcy113(), vesId, vesId);
		Long cvGkey2 = createBargeVisit(cvGkey3, getFcy112(), getFcy113(), vesId, vesId);
		Long cvGkey1 = createBargeVisit(cvGkey2, getFcy111(), getFcy112(), vesId, vesId);

		CarrierVisit cv = CarrierVisit.hydrate(cvGkey1);
		cv.arriveToFacility(null);


		// Create Partial Service For Barge
		Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

		CarrierVisit barge = CarrierVisit.hydrate(vvGkeyFcy1);
		barge.arriveToFacility(null);

		Serializable visitCvdGkey = barge.getCvCvd().getCvdGkey();

		endHibernate();

		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);

		Serializable loadUfvGkey = createUnitOnboardViaStowplan(ctrNbrToPropagate, cvGkey1,"2200");

		BizResponse disResp = dischargeFromVessel(vesId, ctrNbrToPropagate);
		assertTrueResponseSuccess(disResp);

		startHibernateAtYard1111();

		UnitFacilityVisit yardUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		// Setting the outbound visit alone creates no visits at the downstream facilities, as the
		// null checks below require. Only the load itself creates them.
		yardUfv.updateObCv(barge);
		endHibernate();

		startHibernateAtYard1111();
		yardUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(yardUfv);
		UnitFacilityVisit ufv2 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufv2);

		UnitFacilityVisit ufv3 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufv3);
		endHibernate();

		BizResponse response = loadUnitToVessel(visitCvdGkey, ctrNbrToPropagate, false);
		assertTrueResponseSuccess(response);

		startHibernateAtCpx11();
		yardUfv = UnitFacilityVisit.hydrate(loadUfvGkey);

		ufv2 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(ufv2);

		ufv3 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufv3);
		assertTrue(yardUfv.getUfvLastKnownPosition().getPosSlot().contains("123456"));
		assertTrue(ufv2.getUfvLastKnownPosition().getPosSlot().contains("123456"));
		assertTrue(ufv3.getUfvLastKnownPosition().getPosSlot().contains("123456"));
		endHibernate();
	}

	/**
	 * Clearing the setting is done in its own session, so the read below sees the stored value. A
	 * null setting must come back as the single value "NONE", and no propagation is done.
	 */
	public void testShouldPropagate() {
		startHibernateAtCpx11();
		setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
		endHibernate();

		startHibernateAtCpx11();
		Object setting = getSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY);
		assertNotNull(setting);
		assertTrue(setting instanceof String[]);
		String[] settings = (String[]) setting;
		assertEquals(1, settings.length);
		assertEquals("NONE", settings[0]);
		assertFalse(CarrierVisibilitySetting.shouldPropagate());
		endHibernate();
	}
}
