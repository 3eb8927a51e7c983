/*
 * Checks which unit facility visits PositionableQueryManager.getUnplannedUfvs returns for a given
 * list of yard bin keys. The first test creates one empty export container and re-runs the same
 * query three times: before any work instruction exists, while a yard move is PLANNED, and after
 * that move is COMPLETE. The second test imports an EDO unit, places it in a bin and expects the
 * query to skip it. Both tests work in the yard 1111 context and purge UNIT_ID first. planMove
 * builds the work queue, point of work and shift that a work instruction needs, then creates the
 * instruction.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.xpscache.util.XpsPkeyGenerator;

import java.io.Serializable;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Unit test for PositionableQueryManager.
 */
public class PositionableQueryManagerSaTestSuite extends AbstractInventoryTestCase {

	@SuppressWarnings("UnusedDeclaration")
	public PositionableQueryManagerSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Expected counts are 1 with no instruction, 0 with a PLANNED yard move, and 1 again once that
	 * move is COMPLETE.
	 */
	public void testFindUnplannedContainers() {
		// The purge runs in its own session before the test session opens, so units left under
		// UNIT_ID by earlier runs cannot add to the counts.
		sessionForYard1111().invokeRunnable(() -> InventoryTestUtils.purgeUnitsByEqId(UNIT_ID)).throwIfError();
		try {
			startHibernateAtYard1111();
			Container ctr = findOrCreateTestContainer(UNIT_ID, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "E14E", null);
			assertNotNull(ufv);
			Unit unit = ufv.getUfvUnit();
			// The unit is made an empty export, which is the kind of unit the assertions below
			// expect the query to count.
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.MTY);
			// The query is built once from the single bin key of the new unit's position and then
			// re-run, so only the work instruction stage differs between the three counts.
			DomainQuery dq = PositionableQueryManager.getUnplannedUfvs(Collections.singletonList(ufv.getUfvLastKnownPosition().getPosBin().getPrimaryKey()));
			QueryResult emptyUFVsInBlocks = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			assertEquals("Simple unplanned container should be found", 1, emptyUFVsInBlocks.getTotalResultCount());
			// With inComplete false, planMove creates the instruction in the PLANNED stage.
			WorkInstruction wi = planMove(UNIT_ID, "2200", false);
			QueryResult emptyUFVsInBlocks1 = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			assertEquals("Container with planned wi should not be found", 0, emptyUFVsInBlocks1.getTotalResultCount());
			wi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
			// The stage change is saved before the query runs again, so the third count reflects
			// it.
			HibernateApi.getInstance().update(wi);
			QueryResult emptyUFVsInBlocks2 = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			assertEquals("Complete move should be found.", 1, emptyUFVsInBlocks2.getTotalResultCount());
			endHibernate();
		} catch (BizViolation inBizViolation) {
			failOnException("Exception setting up test data", inBizViolation);
		}
	}

	/**
	 * Test that we do not consider any units reported as EDO by shipping line.
	 */
	public void testEdoContainersNotConsidered() {
		String ctrId = "EDOU2227777";
		String tvId = "TRAIN1234";

		// Setup session: clears both unit ids, makes the train visit arrive at the facility, and
		// sets the ad hoc booking flag on the line operator before the SNX import.
		sessionForYard1111().invokeRunnable(() -> {
			InventoryTestUtils.purgeUnitsByEqId(ctrId);
			InventoryTestUtils.purgeUnitsByEqId(UNIT_ID);
			CarrierVisit obTv = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), tvId);
			assertEquals("Carrier visit needed is Train mode", LocTypeEnum.TRAIN, obTv.getCvCarrierMode());
			arriveCarrierToFacility(obTv, null);
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("NYK");
			lineOp.setFieldValue(ArgoRefField.LINEOP_BKG_ADHOC, Boolean.TRUE);

		}).throwIfError();

		// Import EDO unit
		importSnxFromFile("snxTestMTYUnitEDO.xml", getTestUserContextAtYrd1111());
		// The callable returns only the bin's primary key, so the next session can rebuild the
		// query without carrying an entity across sessions.
		@SuppressWarnings("unchecked") final Serializable ufvPosGkey = (Serializable) sessionForYard1111().invokeCallable(() -> {
			UnitFacilityVisit ufv = reloadUfvById(ctrId);
			assertNotNull("Unit was not imported", ufv);
			Unit unit = ufv.getUfvUnit();
			UnitEquipment ue = unit.getUnitPrimaryUe();
			EqBaseOrderItem baseItem = ue.getUeDepartureOrderItem();
			// The imported unit must carry a departure order item, which is what marks it as EDO
			// here.
			assertNotNull(baseItem);
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.MTY);
			// Places the unit in a 20-foot yard position at E14E.1 / A, so its bin key feeds the
			// query below.
			LocPosition locPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "E14E.1", "A", EquipBasicLengthEnum.BASIC20, true);
			assertNotNull(locPos);
			ufv.updateLastKnownPosition(locPos, null);
			return locPos.getPosBin().getPrimaryKey();
		}).throwIfError().getResult();

		// The query runs in a new session that starts only after the import-and-placement session
		// has finished.
		sessionForYard1111().invokeRunnable(() -> {
			DomainQuery dq = PositionableQueryManager.getUnplannedUfvs(Collections.singletonList(ufvPosGkey));
			QueryResult emptyUFVsInBlocks = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			assertEquals("EDO container should not be picked up", 0, emptyUFVsInBlocks.getTotalResultCount());
		}).throwIfError();
	}


	/**
	 * Returns a YardMove instruction for the unit's yard visit, in the COMPLETE stage when
	 * inComplete is true and otherwise PLANNED. Before that it makes the TEST yard queue active
	 * and ties it to point of work TPOW and the DEFAULT shift.
	 */
	private static WorkInstruction planMove(String inUnitId, String inUnitEqType, boolean inComplete) throws BizViolation {
		UnitFacilityVisit ufv = getUfvById(inUnitId, inUnitEqType);
		WorkQueue wq  = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		PointOfWork pointOfWork = PointOfWork.findPointOfWorkByName("TPOW", ContextHelper.getThreadYard());
		// Looking the point of work up by name first lets repeated runs reuse it instead of
		// creating another.
		if (pointOfWork == null) {
			pointOfWork = createPointOfWork("TPOW", ContextHelper.getThreadYard());
		}
		// The shift starts now and lasts TimeUnit.HOURS.toMillis(8) = 28,800,000 ms.
		WorkShift shift = InventoryTestUtils.findOrCreateWorkShift("DEFAULT", pointOfWork, ArgoUtils.timeNow(), TimeUnit.HOURS.toMillis(8));
		wq.updateWqFirstRelatedShift(shift);
		wq.setActive(Boolean.TRUE);
		wq.updateWqPow(pointOfWork);
		// saveOrUpdate covers both a queue that findOrCreateWorkQueue has just made and one that
		// already existed.
		HibernateApi.getInstance().saveOrUpdate(wq);
		return InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), wq, WiMoveKindEnum.YardMove, inComplete ? WiMoveStageEnum.COMPLETE : WiMoveStageEnum.PLANNED);
	}

	/**
	 * Returns the visit found by exact digits of the unit id when one exists. Only when none is
	 * found is a container of inEquipType created and given a new visit in state S40_YARD.
	 */
	private static UnitFacilityVisit getUfvById(String inUnitId, String inEquipType) throws BizViolation {
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		SearchResults results = unitFinder.findUfvByExactDigits(inUnitId, false, false);
		Serializable ufvGkey = results.getFoundPrimaryKey();
		if (ufvGkey != null) {
			return  UnitFacilityVisit.hydrate(ufvGkey);
		}
		Container existingContainer = Container.findOrCreateContainer(inUnitId, inEquipType, DataSourceEnum.TESTING);
		return InventoryTestUtils.makeUfv(existingContainer, UfvTransitStateEnum.S40_YARD);
	}

	/**
	 * Builds a point of work in the given yard, with a key taken from getPowPkey, and saves it in
	 * the current session.
	 */
	private static PointOfWork createPointOfWork(String inPoolName, Yard inYard) {
		PointOfWork pointOfWork = new PointOfWork();
		pointOfWork.setPointofworkYard(inYard);
		pointOfWork.setPointofworkPkey(getPowPkey(inYard.getYrdGkey()));
		pointOfWork.setPointofworkName(inPoolName);
		HibernateApi.getInstance().save(pointOfWork);
		return pointOfWork;
	}

	/**
	 * Asks XpsPkeyGenerator for a PointOfWork pkey value, passing the yard field and the yard gkey
	 * along with it.
	 */
	private static Long getPowPkey(Long inYrdGkey) {
		return XpsPkeyGenerator.generate(10, "PointOfWork", ArgoField.POINTOFWORK_PKEY, ArgoField.POINTOFWORK_YARD, inYrdGkey);
	}


	private static final String WQ_NAME = "TEST";
	private static final String POW_NAME = "TPOW";
	private static final String SHIFT_NAME = "DEFAULT";
	/**
	 * Purged by both tests and looked up by planMove through getUfvById.
	 */
	private static final String UNIT_ID = "TEST0000003";
}
