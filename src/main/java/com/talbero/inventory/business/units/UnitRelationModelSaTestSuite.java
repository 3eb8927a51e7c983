package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.util.UnlinkContext;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

	public UnitRelationModelSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(UnitRelationModelSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Framework logging is lowered to WARN to keep output short, while this class still logs
		// at INFO.
		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(this.getClass(), Level.INFO);
	}

	public void testVesselDepartForEcInUnit() {
		final String ctrId = "TDAA5678001";
		final String cvId = "TDAA01";

		// Lambdas can only capture effectively final locals, so one-element arrays carry the
		// generated gkeys from one session to the next.
		final Serializable[] ufvGkeys = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];

		// Old units and the visit are purged first, so a rerun starts from the same ids without
		// duplicates.
		sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(ctrId)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> purgeCarrierVisit(cvId)).throwIfError();

		sessionForYard1111().invokeRunnable(() -> makeUfv("TDAA5678001", UfvTransitStateEnum.S20_INBOUND)).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> {
					Unit ctrUnit = reloadUnitById("TDAA5678001");
					CarrierVisit vv = createTestVesselVisit(cvId, "POPEYE");
					cvGkey[0] = vv.getCvGkey();
					// Arrival is triggered only when the visit is not already at the facility.
					if (!vv.isAtFacility()) {
						vv.arriveToFacility(null);
					}
					ctrUnit.updateDeclaredIbCv(vv);
				}).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> {
					Unit ctrUnit = reloadUnitById("TDAA5678001");
					// Entities from the earlier session are not attached here, so the visit is
					// reloaded by the gkey saved in cvGkey.
					CarrierVisit vv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, cvGkey[0]);
					LocPosition stowPosition = LocPosition.createVesselPosition(vv, "123456", null);
					UnitFacilityVisit ufv = reloadUfvById("TDAA5678001");
					assertNotNull("UnitFacilityVisit is null.", ufv);
					// The vessel stow position is set before rectify, so findCurrentPosition is
					// expected to return this slot afterwards.
					ufv.updatePositionForArrivingUnit(stowPosition);
					RectifyParms params = new RectifyParms();
					// This moves the unit to EC-in on the inbound visit, and the asserts below
					// check that state before the departure.
					params.setUfvTransitState(UfvTransitStateEnum.S30_ECIN);
					params.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
					params.setIbCv(vv);

					ufv.rectify(params);

					ufvGkeys[0] = ufv.getUfvGkey();

					assertEquals(UfvTransitStateEnum.S30_ECIN, ufv.getUfvTransitState());
					assertEquals(stowPosition, ctrUnit.findCurrentPosition());
					assertEquals(vv, ufv.getUfvActualIbCv());

					// The visit is forced to COMPLETE so the DEPARTED transition can run. The unit
					// is still only EC-in, not loaded, and the last session checks that the
					// departure leaves it S30_ECIN and ACTIVE.
					vv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
					try {
						getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, vv, null, false);
					} catch (BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
		).throwIfError();

		// This runs in a fresh session so the asserts read the state committed by the departure,
		// not objects cached in the previous session.
		sessionForYard1111().invokeRunnable(
				() -> {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
					assertEquals(UfvTransitStateEnum.S30_ECIN, ufv.getUfvTransitState());
					assertEquals(UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());
				}
		).throwIfError();

	}

	public void testRemoveRelation() throws BizViolation {
		String ctrId1 = "TRRU1234001";
		String ctrId2 = "TRRU2234001";
		String acryId = "TRRAC01";
		String chsId = "TRRCZ01";

		// Purging runs in its own committed transaction before anything is created, so leftovers
		// from earlier runs cannot collide with the same ids.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// purge if any twins exist first
				purgeUnitsByEqId("TRRAC01");
				purgeUnitsByEqId("TRRU1234001");
				purgeUnitsByEqId("TRRU2234001");
				purgeUnitsByEqId("TRRCZ01");

			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs("TRRCZ01");
				findOrCreateTestAcry("TRRAC01");
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis("TRRCZ01"));
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("TRRU1234001", UfvTransitStateEnum.S40_YARD);
					makeUfv("TRRU2234001", UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// transaction for the rest
		startHibernateAtYard1111();
		// Test chassis
		Unit ctrUnit1 = reloadUnitById(ctrId1);

		//test for no relation
		ctrUnit1.getUnitNode().detach();
		Unit chsUnit = reloadUnitById(chsId);
		chsUnit.getUnitNode().detach();
		// Neither node is linked yet, so detaching against the chassis must fail with
		// UNIT_CANNOT_DETACH_AS_NOT_ATTACHED.
		UnlinkContext unlinkContext = new UnlinkContext(chsUnit.getUnitNode(), null);

        /*
            One of the node should be attached, Else we can not breakNetTo.
         */
		try {
			ctrUnit1.getUnitNode().detach(unlinkContext);
			fail("should throws exception as nodes are not linked");
		} catch (BizViolation bv) {
			assertException(bv, InventoryPropertyKeys.UNIT_CANNOT_DETACH_AS_NOT_ATTACHED);
		}

		//test remove ctr.breakNetTo(chs);
		try {
			unlinkContext = new UnlinkContext(ctrUnit1.getUnitNode(), null);
			chsUnit.getUnitNode().detach(unlinkContext);
			fail("should throws exception as nodes are not linked");
		} catch (BizViolation e) {
			// Any BizViolation is accepted here; only the earlier case checks the specific message
			// key.
			assertTrue(true);
		}

		attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE);
		UnitCombo unitCombo = ctrUnit1.getUnitCombo();
		unlinkContext = new UnlinkContext(chsUnit.getUnitNode(), null);
		ctrUnit1.getUnitNode().detach(unlinkContext);
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
		assertNull(ctrUnit1.getUnitCombo());
		assertNull(chsUnit.getUnitCombo());
		// With only two members, unlinking the pair deletes the combo row itself.
		assertNull(_hibernateApi.get(UnitCombo.class, unitCombo.getPrimaryKey()));

		// test chs.breakNetTo(ctr)
		attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE);
		unitCombo = ctrUnit1.getUnitCombo();
		unlinkContext = new UnlinkContext(ctrUnit1.getUnitNode(), null);
		chsUnit.getUnitNode().detach(unlinkContext);
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
		assertNull(ctrUnit1.getUnitCombo());
		assertNull(chsUnit.getUnitCombo());
		assertNull(_hibernateApi.get(UnitCombo.class, unitCombo.getPrimaryKey()));

		// test chs.breakNetTo(ctr1) && chs.breakNetTo(ctr2)
		attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE, false);
		attachFailOnException(ctrId2, chsId, EqUnitRoleEnum.CARRIAGE, false);
		// The combo is read from the chassis because both containers share it.
		unitCombo = chsUnit.getUnitCombo();
		unlinkContext = new UnlinkContext(ctrUnit1.getUnitNode(), null);
		// Detaching only one of two containers keeps the chassis as CARRIAGE and keeps the shared
		// combo for the remaining container.
		chsUnit.getUnitNode().detach(unlinkContext);
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
		assertNull(ctrUnit1.getUnitCombo());
		assertEquals(unitCombo, chsUnit.getUnitCombo());
		Unit ctrUnit2 = reloadUnitById("TRRU2234001");
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
		unlinkContext = new UnlinkContext(ctrUnit2.getUnitNode(), null);
		chsUnit.getUnitNode().detach(unlinkContext);
		assertNull(ctrUnit2.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
		assertNull(ctrUnit2.getUnitCombo());
		assertNull(chsUnit.getUnitCombo());
		assertNull(_hibernateApi.get(UnitCombo.class, unitCombo.getPrimaryKey()));

		// test ctr.breakNetTo(acry)
		attachFailOnException(ctrId1, acryId, EqUnitRoleEnum.ACCESSORY, false);
		Unit acryUnit = reloadUnitById(acryId);
		unitCombo = ctrUnit1.getUnitCombo();
		unlinkContext = new UnlinkContext(acryUnit.getUnitNode(), null);
		ctrUnit1.getUnitNode().detach(unlinkContext);
		assertNull(ctrUnit1.getUnitCombo());
		assertNull(acryUnit.getUnitCombo());
		assertNull(acryUnit.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit.getUnitEqRole());
		assertNull(_hibernateApi.get(UnitCombo.class, unitCombo.getPrimaryKey()));

		// test detaching a chassis that carries two containers
		attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE, false);
		attachFailOnException(ctrId2, chsId, EqUnitRoleEnum.CARRIAGE, false);
		unitCombo = chsUnit.getUnitCombo();

		// A no-argument detach on a chassis carrying two containers releases both and deletes the
		// combo.
		chsUnit.getUnitNode().detach();
		assertNull(chsUnit.getUnitCombo());
		assertNull(ctrUnit1.getUnitCombo());
		assertNull(ctrUnit2.getUnitCombo());
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertNull(ctrUnit2.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		assertNull(_hibernateApi.get(UnitCombo.class, unitCombo.getPrimaryKey()));

		// test chassis/accessoryOnChs attach/detach
		attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE, false);
		attachFailOnException(ctrId2, chsId, EqUnitRoleEnum.CARRIAGE, false);
		// chassis has two containers, need accessory on chs attached
		attachFailOnException(chsId, acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS, false);
		unitCombo = chsUnit.getUnitCombo();
		chsUnit.getUnitNode().detach();
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, acryUnit.getUnitEqRole());
		assertEquals(unitCombo, chsUnit.getUnitCombo());
		assertEquals(unitCombo, acryUnit.getUnitCombo());
		assertEquals(chsUnit, acryUnit.getUnitRelatedUnit());

		// test detaching the accessory --> then remove uc
		acryUnit.getUnitNode().detach();
		assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit.getUnitEqRole());
		assertNull(chsUnit.getUnitCombo());
		assertNull(acryUnit.getUnitCombo());
		assertNull(_hibernateApi.get(UnitCombo.class, unitCombo.getPrimaryKey()));

		endHibernate();
	}

	public void testUcMaintenanceSimpleCase() {
		String ctrId = "TUMU1234001";
		String chsId = "TUMCHS1";
		String acryId1 = "TUMACRY1";
		String acryId2 = "TUMACRY2";

		startHibernateAtYard1111();
		// purge if any twins exist first
		purgeUnitsByEqId("TUMACRY1");
		purgeUnitsByEqId("TUMACRY2");
		purgeUnitsByEqId("TUMU1234001");
		purgeUnitsByEqId("TUMCHS1");
		endHibernate();

		// Get a fresh start, creating events in separate DB transaction

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Chassis chs = findOrCreateTestChs("TUMCHS1");
				findOrCreateTestAcry("TUMACRY1");
				findOrCreateTestAcry("TUMACRY2");

				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// The set drops repeated combos, so it holds every distinct combo seen across the
		// attaches. A combo superseded by a merge is expected to be deleted, so only one may still
		// load at the end.
		Set<UnitCombo> ucList = new HashSet<>();
		startHibernateAtYard1111();
		attachFailOnException(ctrId, acryId1, EqUnitRoleEnum.ACCESSORY);
		ucList.add(getUc(ctrId)); // generate new uc
		ucList.add(getUc(acryId1)); // same as above, generate no new uc

		attachFailOnException(chsId, acryId2, EqUnitRoleEnum.ACCESSORY_ON_CHS);
		ucList.add(getUc(chsId)); // generate new uc
		ucList.add(getUc(acryId2)); // same as above, generate no new uc

		attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE); // gen new uc, merge ctr freight uc and acry uc
		ucList.add(getUc(ctrId));
		ucList.add(getUc(chsId));
		endHibernate();

		List<UnitCombo> activeUcs = new ArrayList<>();
		startHibernateAtYard1111();
		for (UnitCombo uc : ucList) {
			// Hibernate get returns null when no row exists, so only combos still in the database
			// are counted.
			if (_hibernateApi.get(UnitCombo.class, uc.getUcGkey()) != null) {
				activeUcs.add(uc);
			}
		}
		assertEquals(1, activeUcs.size());
	}

	public void testUcMaintenance() {
		String ctrId1 = "PUSU1234001";
		String acryId1 = "PUSACRY01";
		String ctrId2 = "PUSU2234001";
		String acryId2 = "PUSACRY02";
		String chsId = "PUSCHS01";
		String acryOnChsId = "PUSACRYCHS";

		startHibernateAtYard1111();
		// purge if any twins exist first
		purgeUnitsByEqId("PUSACRY01");
		purgeUnitsByEqId("PUSACRY02");
		purgeUnitsByEqId("PUSACRYCHS");
		purgeUnitsByEqId("PUSU1234001");
		purgeUnitsByEqId("PUSU2234001");
		purgeUnitsByEqId("PUSCHS01");
		endHibernate();

		// Get a fresh start, creating events in separate DB transaction

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Chassis chs = findOrCreateTestChs("PUSCHS01");
				findOrCreateTestAcry("PUSACRY01");
				findOrCreateTestAcry("PUSACRY02");
				findOrCreateTestAcry("PUSACRYCHS");

				try {
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		// The setup transaction must report success before any attach is tried.
		assertTrueResponseSuccess(mc);

		Set<UnitCombo> ucList = new HashSet<>();

		startHibernateAtYard1111();
		// No combo may exist before the first attach. Otherwise the count at the end would include
		// a stale one.
		UnitCombo uc = getUc(ctrId1);
		assertNull(uc);
		attachFailOnException(ctrId1, acryId1, EqUnitRoleEnum.ACCESSORY);
		ucList.add(getUc(ctrId1)); // generate new uc
		ucList.add(getUc(acryId1)); // same as above, generate no new uc
		endHibernate();

		startHibernateAtYard1111();
		attachFailOnException(ctrId2, acryId2, EqUnitRoleEnum.ACCESSORY);
		ucList.add(getUc(ctrId2)); // generate new uc
		ucList.add(getUc(acryId2)); // same as above, generate no new uc
		endHibernate();

		startHibernateAtYard1111();
		// Each attach commits in its own transaction, so merging must work on combos already
		// persisted, not only on combos in the same session.
		attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE); // gen new uc, merge ctr freight uc and acry uc
		ucList.add(getUc(ctrId1));
		ucList.add(getUc(chsId));
		endHibernate();

		startHibernateAtYard1111();
		// The second container joins as PAYLOAD on the chassis, which merges its accessory combo
		// into the chassis combo.
		attachFailOnException(ctrId2, chsId, EqUnitRoleEnum.PAYLOAD); // merge chs uc and ctr2 uc
		ucList.add(getUc(ctrId2));
		ucList.add(getUc(chsId));
		endHibernate();

		startHibernateAtYard1111();
		attachFailOnException(chsId, acryOnChsId, EqUnitRoleEnum.ACCESSORY_ON_CHS);
		ucList.add(getUc(chsId));
		ucList.add(getUc(acryOnChsId));
		endHibernate();


		List<UnitCombo> activeUcs = new ArrayList<>();
		startHibernateAtYard1111();
		for (UnitCombo uc1 : ucList) {
			if (_hibernateApi.get(UnitCombo.class, uc1.getUcGkey()) != null) {
				activeUcs.add(uc1);
			}
		}
		// After all five attaches, the six units must end up in exactly one surviving combo.
		assertEquals(1, activeUcs.size());
		endHibernate();
	}

	private UnitCombo getUc(String inEqId) {
		Unit unit = reloadUnitById(inEqId);
		return unit.getUnitCombo();
	}

	/**
	 * Each count getter must agree with the size of the matching unit list. The container count
	 * has no list to compare against.
	 */
	private static void assertEqCount(Unit inUnit, int inCtrCount, int inPayloadCount, int inAcryCount, int inAcryChsCount) {
		assertEquals(inCtrCount, inUnit.getCtrCount());
		assertEquals(inPayloadCount, inUnit.getPayloadCount());
		assertEquals(inAcryCount, inUnit.getAccessoryCount());
		assertEquals(inAcryChsCount, inUnit.getAccessoryOnChsCount());

		assertEquals(inPayloadCount, inUnit.getPayloadUnits().size());
		assertEquals(inAcryCount, inUnit.getAccessoryUnits().size());
		assertEquals(inAcryChsCount, inUnit.getAccessoryOnChsUnits().size());
	}

	public void testDomainQueryBackwardCompatibility() {
		final String ctrId = "DQBU1234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The query is built on the Unit entity but filters and selects UnitEquipment fields. It
		// must resolve to exactly one UnitEquipment for the container's active visit.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
				.addDqField(UnitField.UE_EQ_GKEY)
				.addDqPredicate(PredicateFactory.eq(UnitField.UE_UFV, ctrUfv.getUfvGkey()))
				.addDqPredicate(PredicateFactory.eq(UnitField.UE_EQ_CLASS, EquipClassEnum.CONTAINER))
				.addDqPredicate(PredicateFactory.eq(UnitField.UE_VISIT_STATE, UnitVisitStateEnum.ACTIVE));

		UnitEquipment ue = (UnitEquipment) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		assertNotNull(ue);
		endHibernate();
	}
}
