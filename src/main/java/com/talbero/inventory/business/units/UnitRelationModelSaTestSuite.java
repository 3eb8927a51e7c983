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
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryBizMetafield;
import junit.framework.TestCase;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.message.MessageLevel;
import java.util.Iterator;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.services.business.event.Event;
import com.talbero.inventory.InventoryConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventType;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipGrade;
import java.util.Date;
import com.talbero.argo.business.api.ArgoUtils;
import org.apache.log4j.Logger;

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
		endHibernate();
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

	/*
	 * SMD - Single Mounted chassis,Detach all units from chassis
	 */
	public void testSingleMountedChassisAndDetach() {
		final String ctrId = "SMDU1234001";
		final String chsId = "SMDZ234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                // Leftover units from an earlier run are purged in their own transaction before
                // the test session starts, so makeUfv and the attaches start from a clean yard.
                purgeUnitsByEqId("SMDU1234001");
                purgeUnitsByEqId("SMDZ234001");
			}
		});

		startHibernateAtYard1111();

		// The chassis equipment must exist before Chassis.findChassis can look it up for the
		// attach.
		findOrCreateTestChs("SMDZ234001");

		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv("SMDU1234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit = ctrUfv.getUfvUnit();

		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachEquipment(Chassis.findChassis("SMDZ234001"), EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The container keeps PRIMARY and the chassis becomes CARRIAGE; both units share one
		// combo.
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
		assertEquals(ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
		// The first count follows the number of mounted containers: 1 here, 2 in the two-container
		// tests, 0 after the last detach.
		assertEqCount(chsUnit, 1, 0, 0, 0);

		try {
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertNull(ctrUnit.getUnitRelatedUnit());
		// Detach clears both the related unit and the combo on the container.
		assertNull(ctrUnit.getUnitCombo());
		// With nothing left mounted, the chassis reverts from CARRIAGE to PRIMARY.
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		assertEqCount(chsUnit, 0, 0, 0, 0);

		endHibernate();

	}

	/*
	 * TDM - Two units mounted on a chassis. Detach each container (CTR1, then CTR2) from the chassis;
	 * the chassis stays CARRIAGE until the last container is detached.
	 */
	public void testTwoUnitsMountedOnAChassisAndDetach() {
		final String ctrId1 = "TDMU5234001";
		final String ctrId2 = "TDMU6234001";
		final String chsId = "TDMZ4234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("TDMU5234001");
                purgeUnitsByEqId("TDMU6234001");
                purgeUnitsByEqId("TDMZ4234001");
			}
		});

		startHibernateAtYard1111();
		findOrCreateTestChs("TDMZ4234001");

		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv("TDMU5234001", UfvTransitStateEnum.S40_YARD);
			ctrUfv2 = makeUfv("TDMU6234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		Unit chsUnit1 = null;
		try {
			chsUnit1 = attachMultipleEq(ctrUnit1, "TDMZ4234001", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit chsUnit2 = null;
		try {
			// Attaching the same chassis to a second container returns the existing chassis unit,
			// not a new one; the next assertion depends on this.
			chsUnit2 = attachMultipleEq(ctrUnit2, "TDMZ4234001", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Both containers must point at one chassis unit.
		assertEquals(chsUnit1, chsUnit2);
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
		Unit chsUnit = chsUnit1;
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit1.getUnitCombo(), chsUnit.getUnitCombo());
		assertEquals(ctrUnit2.getUnitCombo(), chsUnit.getUnitCombo());
		assertEqCount(chsUnit, 2, 0, 0, 0);

		try {
			ctrUnit1.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertNull(ctrUnit1.getUnitCombo());
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit2.getUnitCombo(), chsUnit.getUnitCombo());
		// The chassis stays CARRIAGE while CTR2 is still mounted.
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		try {
			ctrUnit2.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNull(ctrUnit2.getUnitRelatedUnit());
		assertNull(ctrUnit2.getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		// The containers have no attached equipment either once both are detached.
		assertEqCount(ctrUnit1, 0, 0, 0, 0);
		assertEqCount(ctrUnit2, 0, 0, 0, 0);
		assertEqCount(chsUnit, 0, 0, 0, 0);
		endHibernate();
	}

	/*
* TDM - Two units mounted on a chassis.Detach chassis from one unit (CTR1), then
     * detach chassis from another unit (CTR2).
     * Similar to testTwoUnitsMountedOnAChassisAndDetach, but detaches the chassis from each container
     * instead of detaching each container.
	 */
	public void testTwoUnitsMountedOnAChassisAndDetachChsFromEachCtr() {
		final String ctrId1 = "TDMU8234001";
		final String ctrId2 = "TDMU9234001";
		final String chsId = "TDMZ8234001";


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("TDMU8234001");
                purgeUnitsByEqId("TDMU9234001");
                purgeUnitsByEqId("TDMZ8234001");
			}
		});

		startHibernateAtYard1111();

		findOrCreateTestChs("TDMZ8234001");

		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv("TDMU8234001", UfvTransitStateEnum.S40_YARD);
			ctrUfv2 = makeUfv("TDMU9234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();


		Unit chsUnit1 = null;
		try {
			chsUnit1 = attachMultipleEq(ctrUnit1, "TDMZ8234001", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit chsUnit2 = null;
		try {
			chsUnit2 = attachMultipleEq(ctrUnit2, "TDMZ8234001", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(chsUnit1, chsUnit2);
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
		Unit chsUnit = chsUnit1;
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());

		assertEquals(ctrUnit1.getUnitCombo(), chsUnit.getUnitCombo());
		assertEquals(ctrUnit2.getUnitCombo(), chsUnit.getUnitCombo());

		assertEqCount(chsUnit, 2, 0, 0, 0);
		try {
			// Detaching through the chassis must leave the same state as ctrUnit1.detach() in the
			// previous test.
			detach(chsUnit, ctrUnit1, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertNull(ctrUnit1.getUnitCombo());
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit2.getUnitCombo(), chsUnit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		try {
			detach(chsUnit, ctrUnit2, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNull(ctrUnit2.getUnitRelatedUnit());
		assertNull(ctrUnit2.getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		assertEqCount(ctrUnit1, 0, 0, 0, 0);
		assertEqCount(ctrUnit2, 0, 0, 0, 0);
		assertEqCount(chsUnit, 0, 0, 0, 0);
		endHibernate();
	}

	/*
	 * CDB - Container and Bundle on Chassis,Detach the bundle from the chassis
	 * Should keep its payload bundle and leave the container on the chassis.
	 */
	public void testCtrAndBundleOnChassisAndDetach() {
		final String bunId1 = "CDBUN1";
		final String bunId2 = "CDBUN2";
		final String ctrId = "CDBU1234001";
		final String chsId = "CDBZ1234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("CDBUN1");
                purgeUnitsByEqId("CDBUN2");
                purgeUnitsByEqId("CDBU1234001");
                purgeUnitsByEqId("CDBZ1234001");
			}
		});


		startHibernateAtYard1111();


		UnitFacilityVisit bunUfv1 = null;
		UnitFacilityVisit bunUfv2 = null;
		UnitFacilityVisit ctrUfv = null;

		try {
			bunUfv1 = makeUfv("CDBUN1", UfvTransitStateEnum.S40_YARD);
			bunUfv2 = makeUfv("CDBUN2", UfvTransitStateEnum.S40_YARD);
			ctrUfv = makeUfv("CDBU1234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit bunUnit1 = bunUfv1.getUfvUnit();
		Unit bunUnit2 = bunUfv2.getUfvUnit();
		Unit ctrUnit = ctrUfv.getUfvUnit();

		try {
			// The bundle is formed first: CDBUN2 becomes PAYLOAD of CDBUN1 and they share one
			// combo.
			attachMultipleEq(bunUnit1, "CDBUN2", EqUnitRoleEnum.PAYLOAD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
		assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
		assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());



		// The chassis is created only after the bundle, so the bundle combo exists before any
		// chassis combo.
		findOrCreateTestChs("CDBZ1234001");

		Unit chsUnit = null;

		try {
			chsUnit = attachMultipleEq(ctrUnit, "CDBZ1234001", EqUnitRoleEnum.CARRIAGE);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
		assertEquals(chsUnit.getUnitCombo(), ctrUnit.getUnitCombo());

		try {
			// Attaching the bundle's primary to a chassis that already carries ctrUnit merges the
			// bundle into the chassis combo, so all four units share one combo.
			attachMultipleEq(bunUnit1, "CDBZ1234001", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());

		assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
		assertEquals(chsUnit, bunUnit1.getUnitRelatedUnit());
		assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
		// The chassis is the root of the combo; related-unit links point from the mounted units to
		// it, never back.
		assertNull(chsUnit.getUnitRelatedUnit());

		assertEquals(chsUnit.getUnitCombo(), ctrUnit.getUnitCombo());
		assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());
		assertEquals(chsUnit.getUnitCombo(), bunUnit1.getUnitCombo());



		try {
			// Detaching the bundle primary takes its payload with it: the bundle keeps its own
			// combo, and the container stays on the chassis.
			bunUnit1.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
		assertNull(bunUnit1.getUnitRelatedUnit());
		assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
		assertNull(chsUnit.getUnitRelatedUnit());


		// After the detach, the bundle must no longer share the chassis combo.
		assertFalse(chsUnit.getUnitCombo().equals(bunUnit1.getUnitCombo()));
		assertEquals(chsUnit.getUnitCombo(), ctrUnit.getUnitCombo());
		assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());



		endHibernate();

	}

	/*
	 * Chassis relation from carriage to primary
	 * Consider the below  relationship.
	 * CTR1, CTR2 --- CHS ---- ACRY
	 *
	 * The chassis stays CARRIAGE after the first container is detached and
	 * becomes PRIMARY once the last container is detached.
	 */
	public void testChsRelationFromCarriage2Primary() {

		final String ctrId1 = "CRFU1234001";
		final String ctrId2 = "CRFU2234001";
		final String chsId = "CRFZ123";
		final String acryId = "CRFACRY123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("CRFU1234001");
                purgeUnitsByEqId("CRFU2234001");
                purgeUnitsByEqId("CRFACRY123");
                purgeUnitsByEqId("CRFZ123");
			}
		});

		startHibernateAtYard1111();

		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv("CRFU1234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			ctrUfv2 = makeUfv("CRFU2234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		findOrCreateTestChs("CRFZ123");
		findOrCreateTestAcry("CRFACRY123");

		Unit chsUnit = null;
		try {
			chsUnit = attachMultipleEq(ctrUnit1, "CRFZ123", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// chsUnit is reassigned, but both calls return the same chassis unit, so the accessory
			// is attached to the shared chassis.
			chsUnit = attachMultipleEq(ctrUnit2, "CRFZ123", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit acryUnit = null;
		try {
			// The accessory is attached to the chassis unit, not to a container, so it stays after
			// both containers are detached.
			acryUnit = attachMultipleEq(chsUnit, "CRFACRY123", EqUnitRoleEnum.ACCESSORY_ON_CHS);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			ctrUnit1.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		// The flush writes the first detach before the second, so the second detach runs against
		// flushed state, not only against changes held in the session.
		flushHibernate();

		try {
			ctrUnit2.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The chassis becomes PRIMARY once the last container is detached, even with the accessory
		// still attached.
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());

		endHibernate();

	}


	/*
	 * Equipment already attached
	 */
	public void testUnitAlreadyAttached() {

		final String ctrId = "UAAU1234001";
		final String chsId = "UAAZ123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("UAAU1234001");
                purgeUnitsByEqId("UAAZ123");
			}
		});

		startHibernateAtYard1111();

		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv("UAAU1234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit = ctrUfv.getUfvUnit();
		Chassis chs = findOrCreateTestChs("UAAZ123");

		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachEquipment(Chassis.findChassis("UAAZ123"), EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		try {
			// A second attachEquipment of the same chassis to the same container, with false as
			// the third argument, must fail with UNITS__EQUIP_ALREADY_ATTACHED.
			ctrUnit.attachEquipment(Chassis.findChassis("UAAZ123"), EqUnitRoleEnum.CARRIAGE, false);
			fail("Equipment already attached, should have thrown exception");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ATTACHED);
		}

		try {
			// This overload with true as its last argument returns the chassis unit already
			// attached instead of throwing, so it must equal the unit from the first attach.
			Unit chsUnit1 = ctrUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false, true);
			assertEquals(chsUnit, chsUnit1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

	}



	/*
	 * Eq. is  in Use
	 */
	public void testUnitEqInUse() {

		final String ctrId1 = "UEIU1234001";
		final String ctrId2 = "UEIU2234001";
		final String chsId = "UEIZ123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("UEIU1234001");
                purgeUnitsByEqId("UEIU2234001");
                purgeUnitsByEqId("UEIZ123");
			}
		});

		startHibernateAtYard1111();

		UnitFacilityVisit ctrUfv1 = null;
		try {
			ctrUfv1 = makeUfv("UEIU1234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit1 = ctrUfv1.getUfvUnit();

		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv2 = makeUfv("UEIU2234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		Chassis chs = findOrCreateTestChs("UEIZ123");

		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit1.attachEquipment(Chassis.findChassis("UEIZ123"), EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		try {
			// A chassis already carrying ctrUnit1 cannot be attached to another container through
			// attachEquipment and fails with UNITS__EQUIP_IN_USE, whereas attachMultipleEq lets
			// two containers share one chassis.
			ctrUnit2.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false);
			fail("allows to swipe!");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_IN_USE);
		}

		endHibernate();
	}

	public void testUnitAlreadyDetached() {
		final String ctrId = "UADU1234001";
		final String chsId = "UADZ123";

		// Units for these equipment ids are purged in a separate transaction first, so units left
		// by an earlier run cannot change what attach and detach find.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit ctrUnit = ctrUfv.getUfvUnit();

		Chassis chs = findOrCreateTestChs(chsId);

		// Attach chassis to the container
		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Detach the container unit from the chassis
		try {
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Detach again the already detached container unit from the chassis
		try {
			// A second detach on a unit that is already detached must not raise a BizViolation;
			// the catch turns any violation into a test failure.
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}


	public void testEqAttachInWrongRelation() {
		final String ctrId = "EAIU1234001";
		final String chsId = "EAIZ123";
		final String acryId = "EAIACRY123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(acryId);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit ctrUnit = ctrUfv.getUfvUnit();

		Chassis chs = findOrCreateTestChs(chsId);
		Accessory acry = findOrCreateTestAcry(acryId);


		// Attach chassis in primary role
		Unit chsUnit = null;
		try {
			// Chassis can not be attached in primary role
			chsUnit = ctrUnit.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.PRIMARY, true);
			// Reached only when the attach did not throw; the catch then checks that the violation
			// carries the role-specific key.
			fail("Chassis cannot be attached in primary role!");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNIT_CANNOT_ATTACH_EQ_IN_ROLE);
		}
		endHibernate();
	}

	public void testSwipeChsWithAcry() {
		final String ctrId1 = "TSEU1234001";
		final String ctrId2 = "TSEU2234001";
		final String chsId = "TSECZ123";
		final String acryId = "TSECACRY123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(acryId);
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			ctrUfv2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Chassis chs = findOrCreateTestChs(chsId);
		Accessory acry = findOrCreateTestAcry(acryId);

		Unit chsUnit = null;
		Unit acryUnit = null;
		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		// Attach chassis on the container
		try {
			chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Attach accessory on the chassis
		try {
			acryUnit = chsUnit.attachEquipment(acry, EqUnitRoleEnum.ACCESSORY, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The chassis already carries an accessory and sits under container 1. Attaching it to
		// container 2 must move it, and the accessory must follow into the chassis's new combo.
		try {
			// Attach the chassis to container UFV2 while the chassis has accessory attached
			chsUnit = ctrUnit2.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Check proper relations
		// Container UFV1
		assertNull(ctrUfv1.getUfvUnit().getUnitRelatedUnit());
		// Container 1 is left as a standalone unit: role PRIMARY, no related unit and no combo.
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUfv1.getUfvUnit().getUnitEqRole());
		assertNull(ctrUfv1.getUfvUnit().getUnitCombo());

		// Container UFV 2
		assertEquals(chsUnit.getUnitCombo(), ctrUfv2.getUfvUnit().getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUfv2.getUfvUnit().getUnitEqRole());
		assertEquals(ctrUfv2.getUfvUnit().getUnitRelatedUnit(), chsUnit);

		// Chassis
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		// Accessory
		assertEquals(chsUnit, acryUnit.getUnitRelatedUnit());
		// The accessory was attached with role ACCESSORY but reports ACCESSORY_ON_CHS, because it
		// sits on a chassis rather than on a container.
		assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, acryUnit.getUnitEqRole());
		assertEquals(chsUnit.getUnitCombo(), acryUnit.getUnitCombo());

		endHibernate();
	}

	public void testSwipeChsWithAcryOnCtr() {
		// These ids match testSwipeChsWithAcry, so the purge at the start is what keeps the two
		// tests independent of their run order.
		final String ctrId1 = "TSEU1234001";
		final String ctrId2 = "TSEU2234001";
		final String chsId = "TSECZ123";
		final String acryId1 = "TSECACRY123";
		final String acryId2 = "TSECACRY223";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(acryId1);
				purgeUnitsByEqId(acryId2);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			ctrUfv2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Chassis chs = findOrCreateTestChs(chsId);
		Accessory acry1 = findOrCreateTestAcry(acryId1);
		Accessory acry2 = findOrCreateTestAcry(acryId2);

		Unit chsUnit = null;
		Unit acryUnit1 = null;
		Unit acryUnit2 = null;
		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		// Attach accessory on the container
		try {
			acryUnit1 = ctrUnit1.attachEquipment(acry1, EqUnitRoleEnum.ACCESSORY, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// An accessory on a container shares the container's combo. The same check repeats after
		// each later step to show that the chassis moves never disturb it.
		assertEquals(ctrUfv1.getUfvUnit().getUnitCombo(), acryUnit1.getUnitCombo());

		//Attach chassis on the container
		try {
			chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(ctrUfv1.getUfvUnit().getUnitCombo(), acryUnit1.getUnitCombo());

		// Attach accessory on the chassis
		try {
			acryUnit2 = chsUnit.attachEquipment(acry2, EqUnitRoleEnum.ACCESSORY, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(ctrUfv1.getUfvUnit().getUnitCombo(), acryUnit1.getUnitCombo());

		// Container 1 still has its own accessory here, so only the chassis leaves; container 1
		// and accessory 1 stay together.
		try {
			// Attach the chassis to container UFV2 while it is still attached to the first container unit
			chsUnit = ctrUnit2.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(ctrUfv1.getUfvUnit().getUnitCombo(), acryUnit1.getUnitCombo());

		// Check proper relations
		// Container UFV1
		assertNull(ctrUfv1.getUfvUnit().getUnitRelatedUnit());
		assertEquals(acryUnit1.getUnitRelatedUnit(), ctrUfv1.getUfvUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUfv1.getUfvUnit().getUnitEqRole());
		assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit1.getUnitEqRole());

		// Container UFV 2
		assertEquals(chsUnit.getUnitCombo(), ctrUfv2.getUfvUnit().getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUfv2.getUfvUnit().getUnitEqRole());
		assertEquals(ctrUfv2.getUfvUnit().getUnitRelatedUnit(), chsUnit);

		// Chassis
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		// Accessory
		assertEquals(chsUnit, acryUnit2.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, acryUnit2.getUnitEqRole());
		assertEquals(chsUnit.getUnitCombo(), acryUnit2.getUnitCombo());
		// After the move, the chassis is in a different combo from container 1, whose combo
		// survives because accessory 1 remains attached.
		assertFalse(chsUnit.getUnitCombo().equals(ctrUfv1.getUfvUnit().getUnitCombo()));

		endHibernate();
	}

	public void testDetachCtrChs() {
		final String ctrId = "DCCU1234001";
		final String chsId = "DCCZ123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Chassis chs = findOrCreateTestChs(chsId);

		Unit chsUnit = null;
		UnitCombo unitCombo = null;
		Unit ctrUnit = ctrUfv.getUfvUnit();

		// Attach chassis on the container
		try {
			chsUnit = ctrUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
			// The combo is captured before detach so that its gkey can be looked up after detach
			// to confirm the row was deleted.
			unitCombo = chsUnit.getUnitCombo();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertNotNull(unitCombo);
		assertEquals(chsUnit, ctrUfv.getUfvUnit().getUnitRelatedUnit());

		// detach chassis from the container
		try {
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Check proper relations
		assertNull(ctrUfv.getUfvUnit().getUnitRelatedUnit());
		// With only a container and a chassis, detach dissolves the combo completely. Neither unit
		// keeps it, the chassis role goes back to PRIMARY, and the UnitCombo row is no longer
		// found by gkey.
		assertNull(ctrUfv.getUfvUnit().getUnitCombo());
		assertNull(chsUnit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());

		//Unit Combo Should not be there
		assertNull(_hibernateApi.get(UnitCombo.class, unitCombo.getUcGkey()));

		endHibernate();
	}

	public void testDetachCtrFromChsAttached2TwoCtrs() {
		final String ctrId1 = "DCFU1234001";
		final String ctrId2 = "DCFU2234001";
		final String chsId = "DCF123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv1 = null;
		try {
			ctrUfv1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Chassis chs = findOrCreateTestChs(chsId);

		Unit chsUnit = null;
		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		//Attach chassis on the container 1
		try {
			// Both containers are attached to the same chassis using the same six-argument call.
			// The assertions after detaching container 1 depend on the chassis staying in a combo
			// with container 2.
			chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		//Attach chassis on the container 2
		try {
			chsUnit = ctrUnit2.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Detach the container 1 from the chassis
		try {
			ctrUnit1.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Check proper relations
		assertNull(ctrUfv1.getUfvUnit().getUnitRelatedUnit());
		assertNull(ctrUfv1.getUfvUnit().getUnitCombo());

		// Detaching container 1 must leave the chassis as CARRIAGE and still related to container
		// 2.
		assertNotNull(chsUnit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(chsUnit.getUnitCombo(), ctrUfv2.getUfvUnit().getUnitCombo());
		assertEquals(chsUnit, ctrUfv2.getUfvUnit().getUnitRelatedUnit());

		endHibernate();
	}

	public void testDetachCtrAcryFromChs() {
		final String ctrId = "DCAU1234001";
		final String acryId = "DCACRY001";
		final String chsId = "DCACZ123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(acryId);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Chassis chs = findOrCreateTestChs(chsId);
		Accessory acry = findOrCreateTestAcry(acryId);

		Unit acryUnit = null;
		Unit chsUnit = null;
		Unit ctrUnit = ctrUfv.getUfvUnit();

		// Attach accessory on the container
		try {
			acryUnit = ctrUnit.attachEquipment(acry, EqUnitRoleEnum.ACCESSORY, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Store unit combo
		UnitCombo unitCombo = acryUnit.getUnitCombo();

		// Attach chassis on the container
		try {
			chsUnit = ctrUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Detach the chassis from the container
		try {
			// The container holds both an accessory and a chassis. Detach must remove only the
			// chassis and hang the accessory directly on the container again.
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Check proper relations
		assertNull(ctrUfv.getUfvUnit().getUnitRelatedUnit());
		// The combo remains because the accessory is still attached. Compare testDetachCtrChs,
		// where the combo is removed.
		assertNotNull(ctrUfv.getUfvUnit().getUnitCombo());

		assertNull(chsUnit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());

		// Note that after the chassis was detached the accessory should be attached directly to the container
		assertEquals(ctrUfv.getUfvUnit().getUnitCombo(), acryUnit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit.getUnitEqRole());
		assertEquals(ctrUfv.getUfvUnit(), acryUnit.getUnitRelatedUnit());
		// This is the same combo instance that existed before the chassis was attached, not a new
		// one.
		assertEquals(unitCombo, acryUnit.getUnitCombo());

		endHibernate();
	}


	public void testMobileHatchClerk() {
		final String ctrId = "MHCU1234001";
		final String cvId = "MHCVV01";
		final String chsId = "MHC_CHS";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		// Single-element arrays carry gkeys out of the anonymous callbacks, which can only capture
		// final locals. Each callback runs its own transaction, so later steps hydrate entities
		// again by gkey.
		final Serializable[] cvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv = createTestVesselVisit(cvId, getTestLineOp1().getBzuId());
				cvGkey[0] = cv.getCvGkey();
				if (!cv.isAtFacility()) {
					cv.arriveToFacility(null);
				}
			}
		});


		final Serializable[] ufvGkey = new Serializable[1];
		final Serializable[] uyvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Chassis chs = findOrCreateTestChs(chsId);


					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					// Unit yard visit for the thread yard
					UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
					uyvGkey[0] = uyv.getUyvGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		final LocPosition[] stowPos = new LocPosition[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
				stowPos[0] = LocPosition.createVesselPosition(cv, "123456", null);
			}
		});
		// A planned vessel-load work instruction is created for the unit's yard visit before the
		// carriage is attached. The final step therefore runs attachCarriage on a unit that
		// already has a pending load to the stow position.
		createWorkInstruction(uyvGkey[0], WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, stowPos[0]);



		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					Unit unit = ufv.getUfvUnit();
					Chassis chassis = Chassis.findChassis(chsId);
					// The test passes only if attachCarriage raises no BizViolation while the
					// planned load exists.
					unit.attachCarriage(chassis);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

	}

	/*
	 * Attaching a carriage chassis to a bare chassis unit must fail with
	 * ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS.
	 */
	 public void testChassisAttachedToBareChassis() {
    	final String bareChsId = "CABCZ01";
    	final String chsId = "CAZ01";	
    	
    	// CLEAN UP
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	     		purgeUnitsByEqId(bareChsId);
	     		purgeUnitsByEqId(chsId);
	     }
    	});
   		
    	// FIXTURE
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			findOrCreateTestChs(chsId);
    			findOrCreateTestChs(bareChsId);   	         
	     }
    	});

    	// The array lets the anonymous callback hand the new visit key back to the test, since a
    	// captured local must be final. The key is carried, not the entity, because the entity
    	// belongs to the session that has already committed.
    	final Serializable[] ufvGkey = new Serializable[1];
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
		     	Chassis chs = Chassis.findChassis(bareChsId);
	     		ufvGkey[0] = createInYardUfv(chs).getUfvGkey();
	     }
    	});
    	
    	startHibernateAtYard1111();
     	// METHOD UNDER TEST
    	UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);

    // Negative cases: attach a chassis to another (bare) chassis.
        
    	// Attach carriage chassis to the bare chassis unit.
    	try {
    	    // The manager path and the unit path (below) must both reject with the same key.
    	    getMngr().attachEquipment(ufv.getUfvUnit(), chsId, EqUnitRoleEnum.CARRIAGE);
    		fail("allows attaching a chassis to a bare chassis");
    	} catch (BizViolation inBizViolation) {
    		assertException(inBizViolation, ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS);
    	}
    	endHibernate();
    	
   		// The second check opens a new session and rehydrates the visit, so it doesn't see state
   		// left by the first, failed attempt.
   		startHibernateAtYard1111();
       	ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);

        // Attach carriage chassis to the bare chassis unit, with 
    	// full validation.
	    try {
	    	Unit ctrUnit = ufv.getUfvUnit();
            ctrUnit.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, true);
			fail("allows attaching a chassis to a bare chassis");
	    } catch (BizViolation inBizViolation) {
	         assertException(inBizViolation, ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS);
	    }
	   endHibernate();
	}

	//------------------------------------
	public void testPayloadInventoryValidation() {
		final String ctrId = "TPVU1234001";
		final String slaveCtrId = "TPVU2234001";

    	// CLEAN UP
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			purgeUnitsByEqId(ctrId);
    			purgeUnitsByEqId(slaveCtrId);
    		}
    	});

    	// FIXTURE
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				 }
    		}
    	});

    	// Creating slave container, without entering the facility
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			 try {
    				 // Only the container equipment exists here, with no unit visit. So the first
    				 // two attach attempts must fail with ATTACH_UNIT_NOT_IN_YARD.
    				 findOrCreateTestContainer(slaveCtrId, "4200");
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
    		}
    	});

		startHibernateAtYard1111();
		// Reload units as separate method requires different sessions.
		Unit unit = reloadUnitById(ctrId);
		
        // Master route with slave ctr NOT active in facility: Attach slave
        try {
            // Master is in S40_YARD. The slave is walked through three states: no visit, incoming
            // by road, then received on a truck. Each state expects its own error from both attach
            // paths.
            getMngr().attachEquipment(unit, slaveCtrId, EqUnitRoleEnum.PAYLOAD);
            fail("Slave container unit is not active but still allows attaching it to master");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD);
        }

        // Master route with slave ctr NOT active in facility: Validate/attach slave
        try {
            unit.validateLocationAndAttachEquipment(slaveCtrId, EqUnitRoleEnum.PAYLOAD, true, false);
            fail("Slave container unit is not active but still allows attaching it to master");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD);
        }
        endHibernate();
		
		// Next section of this test requires the slave unit to be incoming by road, not yet in the facility.
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The incoming visit key is kept so the receive step below can hydrate this
					// same visit.
					ufvGkey[0] = getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), Container.findContainer(slaveCtrId)).getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
			}
		});
		startHibernateAtYard1111();
		// Reload units as separate method requires different sessions.
		unit = reloadUnitById(ctrId);
		
        // Master route with slave ctr not active in facility.
        // Attach slave
        try {
            getMngr().attachEquipment(unit, slaveCtrId, EqUnitRoleEnum.PAYLOAD);
            fail("Slave container is not active in facility but still allows attaching it to master");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD);
        }

        // Master route with slave ctr not active in facility.
        // Validate/attach slave
        try {
            unit.validateLocationAndAttachEquipment(slaveCtrId, EqUnitRoleEnum.PAYLOAD, true, false);
            fail("Slave container is not active in facility but still allows attaching it to master");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD);
        }
        endHibernate();
		
        // Receive the slave unit into the facility on a truck.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
                    final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					CarrierVisit tv = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "TPVTCK01");
					// A found visit may already be at the facility, so it is arrived only when
					// needed.
					if (!tv.isAtFacility()) {
						tv.arriveToFacility(null);
					}

					LocPosition truckPos = LocPosition.createTruckPosition(tv, "1", null);
					// After this the slave is in the facility but on a truck, not in the yard. The
					// expected error therefore changes to MASTER_SLAVE_NOT_IN_SAME_TRANSIT_STATE.
					ufv.receiveIntoFacility(truckPos);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
			}
		});
		startHibernateAtYard1111();
		// Reload units as separate method requires different sessions.
		unit = reloadUnitById(ctrId);
		

        // Master route with slave ctr active in facility but not yard.
        // Attach slave
        try {
            getMngr().attachEquipment(unit, slaveCtrId, EqUnitRoleEnum.PAYLOAD);
            fail("Slave container is active in facility but transit state is not same as master unit");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.MASTER_SLAVE_NOT_IN_SAME_TRANSIT_STATE);
        }

        // Master route with slave ctr active in facility but not yard.
        // Validate/attach slave
        try {
            unit.validateLocationAndAttachEquipment(slaveCtrId, EqUnitRoleEnum.PAYLOAD, true, false);
            fail("Slave container is active in facility but transit state is not same as master unit");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.MASTER_SLAVE_NOT_IN_SAME_TRANSIT_STATE);
        }
        endHibernate();
    }

	public void testChsPosNotCompatibleWithCtr() {
    	
    	final String chsId = "CPNZ01";
    	final String ctrId = "CPNU1234001";

    	// CLEAN UP
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
        		purgeUnitsByEqId(ctrId);
        		purgeUnitsByEqId(chsId);
	     }
    	});
   		
    	// FIXTURE
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			findOrCreateTestChs(chsId);
	     }
    	});


    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	     		// The chassis starts in the yard and is then moved on board a vessel, while the
	     		// container stays in the yard. That position mismatch is what both attach paths
	     		// must reject.
	     		createInYardUfv(Chassis.findChassis(chsId));
    			try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				
	         }
    	});    	

    	// Move chs to vessel
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			CarrierVisit cv = createTestVesselVisit("CPNV01", "POPEYE");
    			if (!cv.isAtFacility()) {
    				cv.arriveToFacility(null);
    			}
    			Unit chsUnit = reloadUnitById(chsId);
    			LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);
    			try {
    				chsUnit.move(stowPos);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				
	         }
    	});    	
    	
    	startHibernateAtYard1111();
   		
     	// METHOD UNDER TEST
        try {
            getMngr().attachEquipment(reloadUnitById(ctrId), chsId, EqUnitRoleEnum.CARRIAGE);
            fail("Chassis position not compatible with container unit");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
        }
        try {
        	Unit ctrUnit = reloadUnitById(ctrId);
            ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
            fail("Chassis position not compatible with container unit");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
        }

        endHibernate();
	}

	public void testCtrAttachVes2Yard() {

    	final String chsId = "CAVZ04";
    	final String ctrId = "CAVU4234001";

    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	     		purgeUnitsByEqId(ctrId);
	     		purgeUnitsByEqId(chsId);
	     }
    	});
    	    	
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			findOrCreateTestChs(chsId);
	     }
    	});
    	 // Chassis and container in the yard
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	     		createInYardUfv(Chassis.findChassis(chsId));
    			try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
	         }
    	});
    	
    	 // Intended outbound = vessel visit, position = on board that vessel
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			CarrierVisit cv = createTestVesselVisit("CAVV01", "POPEYE");
    			if (!cv.isAtFacility()) {
    				cv.arriveToFacility(null);
    			}
    			Unit ctrUnit = reloadUnitById(ctrId);
    			try {
    				// The intended outbound visit is set before the move, so the container is on
    				// board the vessel it is routed to.
    				getRerouteMngr().updateIntendedObCv(ctrUnit, cv);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				

    			LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);
    			try {
    				ctrUnit.move(stowPos);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				
	         }
    	});
        
        // Here only the container is on the vessel and the chassis stays in the yard. This is the
        // reverse of testChsPosNotCompatibleWithCtr, with the same expected error.
        startHibernateAtYard1111();
        try {
	        Unit ctrUnit = reloadUnitById(ctrId);
            ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
            fail("Chassis position not compatible with container unit");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
        }
        
        endHibernate();
        
        
        startHibernateAtYard1111();
        // Validating the chassis attach through the manager succeeds
        assertTrueResponseSuccess(getMngr().validateAttachChs(reloadUnitById(ctrId), Chassis.findChassis(chsId), null));
        
        endHibernate();
	}

	public void testDischargeFromVessel() {
    	final String cvId = "DFVVD01";
    	final String ctrId = "DFVU1234001";
    	final String chsId = "DFCHS01";
    	
    	
    	// Holders for keys read inside the callback. The detail key is what the UNIT_DISCH_VESSEL
    	// field takes below.
    	final Serializable[] cvGkey = new Serializable[1];
    	final Serializable[] cvdGkey = new Serializable[1];

    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	     		purgeUnitsByEqId(ctrId);
	     }
    	});
    	
		// Create the vessel visit and the discharge chassis.
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {

        	    // Ensure that visit is in at least ARRIVED.
        	    CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
        	    // The visit must be at the facility before a unit can be received on board it.
        	    if (!cv.isAtFacility()) {
        	        cv.arriveToFacility(null);
        	    }

        	    cvGkey[0] = cv.getCvGkey();
        	    cvdGkey[0] = cv.getCvCvd().getCvdGkey();
         		        		
         		findOrCreateTestChs(chsId);        		
        }
    	});

    	
    	// Create an inbound unit and receive it on board the vessel
    	final Serializable[] ufvGkey = new Serializable[1];	
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    		protected void doInTransaction(){
    		try{
    			CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
    			TestCase.assertNotNull(cv);
    			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND, cv, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), "123456");
    			ufvGkey[0] = ufv.getUfvGkey();
    			LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);
    			// Receiving at a vessel position leaves the inbound unit on board, ready to be
    			// discharged.
    			ufv.receiveIntoFacility(stowPos);
    			}
    			catch (BizViolation inBizViolation) {
    				failOnException("", inBizViolation);
    			}
    		}
    	});
    	
    	// The discharge runs as a business request under the test user context for yard 1111, not
    	// inside a session opened by the test.
    	BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    	FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cvdGkey[0]);
		changes.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId); 
		changes.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "D.1");
		changes.setFieldChange(InventoryBizMetafield.UNIT_DISCHARGE_CHASSIS, chsId);
		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invDischargeFromVessel");		
		assertTrueResponseSuccess(response);

    }

	public void testDoUfvQuery() {
		final String ctrId1 = "DUQU1234001";
		final String ctrId2 = "DUQU8172901";
    	// CLEAN UP
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
        		purgeUnitsByEqId(ctrId1);
        		purgeUnitsByEqId(ctrId2);
	         }
    	});
      	
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			try {
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				
	         }
    	});


        startHibernateAtYard1111();
        // "8172901" is the trailing digits of ctrId2 (DUQU8172901), so the result may hold other
        // units. The loop below fails only if the last row is reached with no match, and stops at
        // the first match.
        QueryResult result = getFndr().doUfvQuery("8172901", 1, false);
        assertTrue(result.getTotalResultCount() > 0);
        // The second unit must be among the results
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            String unitId = (String) result.getValue(i, UnitField.UFV_UNIT_ID);
            if (!ctrId2.equals(unitId)) {
                if (i == (result.getTotalResultCount() - 1)) {
                    fail("Could not find unit <" + unitId + ">!");
                }
            } else {
                break;
            }
        }        

        // With the full id of ctrId1, exactly one row, that unit, is expected.
        result = getFndr().doUfvQuery(ctrId1, 1, true);
        assertEquals(1, result.getTotalResultCount());
        assertEquals(ctrId1, result.getValue(0, UnitField.UFV_UNIT_ID));
		endHibernate();        
	}

    public void testAttachEqToDepartedUnit() {
    	final String ctrId = "AEDU1234001";
    	final String chsId = "AECZ01";
    	
		// CLEAN UP
        startHibernateAtYard1111();
        {
            purgeUnitsByEqId(ctrId);
        }
        // A previous run leaves the chassis attached to the departed container unit. The
        // container's units are purged and flushed before the chassis units are purged in the same
        // session.
        flushHibernate();
        purgeUnitsByEqId(chsId);
        endHibernate();
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	    		findOrCreateTestChs(chsId);
	         }
		});

      	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			try {
					// The container unit is created already departed, so only the strict attach
					// path may refuse it.
					makeUfv(ctrId, UfvTransitStateEnum.S70_DEPARTED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				
	         }
		});

      	startHibernateAtYard1111();
           
		// METHOD UNDER TEST
       	// Strict validation rejects attaching a chassis to a departed unit
       	try {
			Unit ctrUnit = reloadUnitById(ctrId);
            ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, false, true);
            fail("Wanted strict validation but allowed attaching eq to a departed unit");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE);
        }
        endHibernate();

        startHibernateAtYard1111();
		// Attaching without strict validation succeeds
		try {
			Unit ctrUnit = reloadUnitById(ctrId);
			// Attaching returns the chassis unit, which must then be the container unit's related
			// unit.
			Unit chsUnit = ctrUnit.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, false, false, true, false);
            assertNotNull(chsUnit);
            assertEquals(ctrUnit.getUnitRelatedUnit(), chsUnit);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    public void testAttachPayloadFromGate() {
        final String masterCtrId = "APFU1234001";
        final String slaveCtrId1 = "APFU2234001";
        final String slaveCtrId2 = "APFU3234001";

        // Purging first lets the test run again against the same IDs without leftover units.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(slaveCtrId1);
                purgeUnitsByEqId(slaveCtrId2);
                purgeUnitsByEqId(masterCtrId);
            }
        });


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    findOrCreateTestContainer(masterCtrId, "4200");
                    findOrCreateTestContainer(slaveCtrId1, "4200");
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(masterCtrId, UfvTransitStateEnum.S20_INBOUND);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(slaveCtrId2, UfvTransitStateEnum.S10_ADVISED);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        });

        // The attach below runs under the IN_GATE data source, so the master is loaded and the
        // payloads are attached in the gate context.
        startHibernateAtYard1111();
        ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
        Unit masterUnit = reloadUnitById(masterCtrId);
        Container slaveCtr1 = Container.findContainer(slaveCtrId1);
        try {
            Unit slaveUnit = masterUnit.attachPayload(slaveCtr1);
            assertEquals(slaveUnit.getUnitRelatedUnit(), masterUnit);
            assertEquals(EqUnitRoleEnum.PAYLOAD, slaveUnit.getUnitEqRole());
            assertEquals(masterUnit.getUnitCombo(), slaveUnit.getUnitCombo());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // The second payload comes from an advised unit (slaveCtrId2), while the first was
        // equipment only (slaveCtrId1). Both must point at the master and share its combo.
        Container slaveCtr2 = Container.findContainer(slaveCtrId2);
        try {
            Unit slaveUnit = masterUnit.attachPayload(slaveCtr2);
            assertEquals(slaveUnit.getUnitRelatedUnit(), masterUnit);
            assertEquals(EqUnitRoleEnum.PAYLOAD, slaveUnit.getUnitEqRole());
            assertEquals(masterUnit.getUnitCombo(), slaveUnit.getUnitCombo());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

    }

    /**
     * The accessory goes onto the chassis first, then the container goes onto that chassis. All
     * three must end up in one combo with their roles intact.
     */
    public void testAttachCtrToChsWithAcry() {

        final String acryId = "TACWAACRY1";
        final String ctrId = "ACWU1234001";
        final String chsId = "ACWZ01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(acryId);//remove test accessory if exists
                purgeUnitsByEqId(chsId); //remove test chassis if exists
                purgeUnitsByEqId(ctrId); //remove test container if exists
                purgeUnitsByEqId(chsId);//remove test chassis if exists

            }
        });


        //create the test container in yard ufv state
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        //create the test accessory and chassis
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId);
                findOrCreateTestChs(chsId);
            }
        });


        //put chassis in active state in the yard
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                createInYardUfv(Chassis.findChassis(chsId));
            }
        });

        //attach accessory to Chassis

        startHibernateAtYard1111();
        // Declared outside the try so the final session can load it again by primary key.
        Unit acryUnit = null;
        try {
            Unit chsUnit = reloadUnitById(chsId);
            acryUnit = attachMultipleEq(chsUnit, acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS);
            assertEquals(chsUnit, acryUnit.getUnitRelatedUnit());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //attach container to chassis

        startHibernateAtYard1111();

        Unit ctrUnit = reloadUnitById(ctrId);
        Unit chsUnit = null;
        try {
            chsUnit = attachMultipleEq(ctrUnit, chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // Ending the session here lets the next session read the committed attach.
        endHibernate();


        // A fresh session is used so the checks see what the two previous sessions committed.
        startHibernateAtYard1111();

        // These are loaded again by primary key in the new session, so the assertions read stored
        // state rather than objects from earlier sessions.
        chsUnit = Unit.hydrate(chsUnit.getPrimaryKey());
        acryUnit = Unit.hydrate(acryUnit.getPrimaryKey());
        ctrUnit = reloadUnitById(ctrId);
        assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());

        // The container keeps the PRIMARY role and the chassis takes CARRIAGE.
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

        assertEquals(ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
        assertEquals(chsUnit, acryUnit.getUnitRelatedUnit());
        assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, acryUnit.getUnitEqRole());
        // The accessory was attached to the chassis before the container was. It must still end up
        // in the container's combo.
        assertEquals(ctrUnit.getUnitCombo(), acryUnit.getUnitCombo());
        endHibernate();
    }

    public void testAttachCtrAtGateToChsExistingInYard() {
        final String ctrId = "CGCU1234001";
        final String chsId = "CGZ01";
        final String acryId = "CGACRY01";
        //purge units if present for the test container and chassis
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        });

        // Gives the chassis its own in-yard visit before the attach. This is the condition the
        // attach must reject.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                createInYardUfv(Chassis.findChassis(chsId));
            }
        });
        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        try {

            // The chassis already has an in-yard visit, so attaching it to the inbound container
            // must raise CANNOT_ATTACH_POS_LOC_TYPE_INVALID. The fail() call sits inside the try,
            // but its assertion error is not a BizViolation, so the catch does not swallow it.
            ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, false, false);
            fail("allows to attach chassis which is active in yard");
        } catch (BizViolation inBizViolation) {

            assertException(inBizViolation, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
        } finally {
            // The session is ended whether the attach throws or not.
            endHibernate();
        }
    }


    //helper method

    private UnitFacilityVisit makeUfv(String inChsId, String inTvId) {
        try {
            Chassis chs = findOrCreateTestChs(inChsId);
            CarrierVisit tv = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), inTvId);
            UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), tv, chs);
            LocPosition pos = LocPosition.createTrainPosition(tv, "C01", null, null);
            ufv.getUfvUnit().adviseToFacility(ContextHelper.getThreadFacility(), pos, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            return ufv;
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return null;
    }

    /**
     * Same as makeUfv, but it uses the active truck visit tvtest123 and truck position DOB1, and
     * passes the generic vessel visit as the last argument.
     */
    private UnitFacilityVisit makeUfvOnTruckChassis(String inChsId) {
        try {
            Chassis chs = findOrCreateTestChs(inChsId);
            CarrierVisit tv = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(),"tvtest123");
            UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), tv, chs);
            LocPosition pos = LocPosition.createTruckPosition(tv,"DOB1",null,null);
            ufv.getUfvUnit().adviseToFacility(ContextHelper.getThreadFacility(), pos, CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            return ufv;
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return null;
    }

    /**
     * Two containers are attached to one chassis. The first is attached and received, which makes
     * the chassis ACTIVE; the second is attached while still ADVISED.
     */
    public void testAttachCtrUnitToActiveChsUnit() {

        final String ctrId1 = "DOBU1234001";
        final String ctrId2 = "DOBU2234001";
        final String ctrId3 = "DOB3234001";
        final String chsId = "DOBCH01";
        // Holds the collector of the most recent invoke so the catch block can report its severe
        // messages.
        MessageCollector mc = null;
        try {
            //purge units if present for the two test containers and the chassis
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(ctrId1);
                    purgeUnitsByEqId(ctrId2);
                    purgeUnitsByEqId(chsId);
                }
            });

            //create the test chassis
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    findOrCreateTestChs(chsId);
                }
            });


            //put containers in advised state
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                    try {
                        makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            // Only the collector from the latest invoke is checked here. The purge and create
            // results were overwritten before this point.
            assertTrueResponseSuccess(mc);

            //attach chassis and receive into facility
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // Attaching the chassis before receiving means the chassis enters the facility
                    // together with the container.
                    Unit ctrUnit1 = reloadUnitById(ctrId1);

                    try {
                        ctrUnit1.attachCarriage(Chassis.findChassis(chsId), "1");
                        ctrUnit1.receiveIntoFacility(ContextHelper.getThreadFacility(), null);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            assertTrueResponseSuccess(mc);

            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit ctrUnit = reloadUnitById(ctrId1);
                    Unit chsUnit = reloadUnitById(chsId);
                    TestCase.assertEquals("container is not attached to chassis", ctrUnit.getUnitRelatedUnit().getPrimaryKey(), chsUnit.getPrimaryKey());
                    TestCase.assertEquals("container and chassis not is same combo", ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
                    // Receiving the container must also make its chassis ACTIVE.
                    TestCase.assertEquals("chassis is not in Active state", UnitVisitStateEnum.ACTIVE, chsUnit.getUnitVisitState());
                }
            });

            assertTrueResponseSuccess(mc);
            //attach chassis to ctr on advised state unit
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit ctrUnit = reloadUnitById(ctrId2);
                    // Precondition: the second container has not been received yet.
                    TestCase.assertEquals("unit is not in ADVISED state", UnitVisitStateEnum.ADVISED, ctrUnit.getUnitVisitState());
                    try {
                        // This attaches a chassis that is already ACTIVE under ctrId1 to an
                        // ADVISED unit, using the three-argument attachCarriage with true. The
                        // next session checks that ctrId2 ends up related to that chassis.
                        ctrUnit.attachCarriage(Chassis.findChassis(chsId), "3", true);
                        ctrUnit.receiveIntoFacility(ContextHelper.getThreadFacility(), null);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            assertTrueResponseSuccess(mc);

            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit ctrUnit = reloadUnitById(ctrId2);
                    Unit chsUnit = reloadUnitById(chsId);
                    TestCase.assertEquals("container is not attached to chassis", ctrUnit.getUnitRelatedUnit().getPrimaryKey(), chsUnit.getPrimaryKey());
                    TestCase.assertEquals("container and chassis not is same combo", ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
                }
            });

            assertTrueResponseSuccess(mc);
        } catch (Exception e) {
            if (mc.hasError()) {
                for (Iterator<?> iter = mc.getMessages(MessageLevel.SEVERE).iterator(); iter.hasNext(); ) {
                    // fail() throws, so only the first severe message is reported.
                    fail(String.format("Error caught in PersistenceTemplate:%s", iter.next().toString()));
                }
            }
            throw new RuntimeException(e);

        }
    }

    /**
     * Reuses the container and chassis IDs from testAttachCtrUnitToActiveChsUnit and purges them
     * first, so the result does not depend on the order the tests run in.
     */
    public void testAttachAccessoryUnitToActiveChsUnit() {


        final String ctrId1 = "DOBU1234001";
        final String chsId = "DOBCH01";

        final String acryId1 = "AEEACRY1";
        MessageCollector mc = null;

        try {
            //purge the test container if present
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(ctrId1);
                }
            });

            //purge the test chassis if present
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(chsId);
                }
            });

            //purge accessory
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(acryId1);
                }
            });

            //create the test chassis and accessory
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    findOrCreateTestChs(chsId);
                    findOrCreateTestAcry(acryId1);
                }
            });

            assertTrueResponseSuccess(mc);

            //put container in advised state
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }


                }
            });

            assertTrueResponseSuccess(mc);
            //attach chassis and receive into facility
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit ctrUnit = reloadUnitById(ctrId1);

                    try {
                        // The chassis becomes ACTIVE by being received together with the
                        // container. This sets up the accessory attach below.
                        ctrUnit.attachCarriage(Chassis.findChassis(chsId), "1");
                        ctrUnit.receiveIntoFacility(ContextHelper.getThreadFacility(), null);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            assertTrueResponseSuccess(mc);


            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit chsUnit = reloadUnitById(chsId);
                    TestCase.assertEquals("chassis is not in Active state", UnitVisitStateEnum.ACTIVE, chsUnit.getUnitVisitState());
                    try {
                        // The chassis is active in the facility, so receiving the accessory it
                        // carries must be rejected with UNITS__ALREADY_IN_FACILITY.
                        Unit accChsUnit = chsUnit.attachAccessoryOnChassis(Equipment.findEquipment(acryId1));
                        accChsUnit.receiveIntoFacility(ContextHelper.getThreadFacility(),null);
                        TestCase.fail("accessory should already be in facility");
                    } catch (BizViolation inBizViolation) {
                       assertException(inBizViolation,InventoryPropertyKeys.UNITS__ALREADY_IN_FACILITY);
                    }

                }
            });

            assertTrueResponseSuccess(mc);
            // The violation is caught inside the transaction above, so this checks that the
            // accessory attach itself still stayed in place.
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit accUnit = reloadUnitById(acryId1);
                    Unit chsUnit = reloadUnitById(chsId);
                    TestCase.assertEquals("accessory is not attached to chassis", accUnit.getUnitRelatedUnit().getPrimaryKey(), chsUnit.getPrimaryKey());
                    TestCase.assertEquals("container and chassis not is same combo", accUnit.getUnitCombo(), chsUnit.getUnitCombo());
                }
            });

            assertTrueResponseSuccess(mc);


        } catch (Exception e) {
            if (mc.hasError()) {
                List<?> errors = mc.getMessages(MessageLevel.SEVERE);
                // Only the first severe message is reported.
                fail(String.format("Error caught in persistence template:%s", errors.get(0).toString()));
            }
            throw new RuntimeException(e);
        }
    }

    //Attach a CH to advised containers while MULTIPLE ADVISED CHASSIS units EXIST
    public void testAttachCtrToChassisMultipleAdvisedChsUnitExists() {

        final String ctrId1 = "CLTU1234001";
        final String ctrId2 = "CLTU2234001";
        final String ctrId3 = "CLTU3234001";
        final String chsId = "CLTZ01";
        final String tvId1 = "CLVTV01";
        final String tvId2 = "CLVTV02";

        // Purging in its own transaction first lets the test rerun with the same ids and not trip
        // over units left by an earlier run.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
                purgeUnitsByEqId(ctrId3);
                purgeUnitsByEqId(chsId);
            }
        });

        //create a chassis
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create persistent tvs
                CarrierVisit cv1 = createTestVesselVisit(tvId1, "POPEYE");
                // The arrival is guarded so a visit that is already at the facility is not arrived
                // a second time.
                if (!cv1.isAtFacility()) {
                    cv1.arriveToFacility(null);
                }
                CarrierVisit cv2 = createTestVesselVisit(tvId2, "POPEYE");
                if (!cv2.isAtFacility()) {
                    cv2.arriveToFacility(null);
                }
            }
        });

        // Two chassis units for the same chassis, one per carrier visit, so the chassis has more
        // than one advised unit. Only the gkeys leave the transaction; the visits are hydrated
        // again inside the later session.
        final Serializable[] ufvGkeys = new Serializable[2];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create ufvs for chassis
                ufvGkeys[0] = makeUfv(chsId, tvId1).getUfvGkey();
                ufvGkeys[1] = makeUfv(chsId, tvId2).getUfvGkey();
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create container units and advise to yard
                try {
                    makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
                try {
                    makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
                try {
                    makeUfv(ctrId3, UfvTransitStateEnum.S10_ADVISED);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // The checks below run in this session until endHibernate.
        startHibernateAtYard1111();

        //attach chs to ctr unit1 should succeed
        Unit ctrUnit1 = reloadUnitById(ctrId1);
        Unit chsUnit1 = null;
        Unit chsUnit2 = null;
        Unit chsUnit3 = null;

        try {
            chsUnit1 = ctrUnit1.attachCarriage(Chassis.findChassis(chsId));
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // Attaching the chassis to the first container must leave both advised chassis units in
        // the ADVISED state.
        for (Serializable ufvGkey : ufvGkeys) {
            UnitFacilityVisit chsUfv = UnitFacilityVisit.hydrate(ufvGkey);
            assertEquals(UnitVisitStateEnum.ADVISED, chsUfv.getUfvUnit().getUnitVisitState());
        }
        assertEquals(chsUnit1, ctrUnit1.getCarriageUnit());

        // query the unit table for carriage unit.
        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_RELATED_UNIT, chsUnit1.getUnitGkey()));
        // Exactly one unit refers to the chassis unit as its related unit, which is the first
        // container.
        assertEquals(1, _hibernateApi.findCountByDomainQuery(dq));


        //attach chs to ctr unit2 should fail since the ch is already attached to ctr1.
        Unit ctrUnit2 = reloadUnitById(ctrId2);
        try {
            chsUnit2 = ctrUnit2.attachCarriage(Chassis.findChassis(chsId));
            // fail throws an AssertionError, not a BizViolation, so a wrongful success is not
            // swallowed by the catch below.
            fail("allows attaching carriage, it is already attached to a container");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_IN_USE);
        }


        //attach chs to ctr unit3 using attach equipment method and override existing equipment.
        Unit ctrUnit3 = reloadUnitById(ctrId3);
        try {
            // With the override flag set, the chassis moves to the third container. The same
            // chassis unit is reused, and the first container loses its related unit.
            chsUnit3 = ctrUnit3.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, true);
            assertEquals(chsUnit1, chsUnit3);
            assertNull(ctrUnit1.getUnitRelatedUnit());
            assertEquals(chsUnit3, ctrUnit3.getUnitRelatedUnit());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        //attach chs to ctr 2 using attach equipment method and override existing equipment.
        try {
            // This overload is expected to succeed for the second container even though the third
            // still holds the chassis.
            chsUnit2 = ctrUnit2.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, false, true, true,true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertNotNull(chsUnit2);
        assertEquals(chsUnit1, chsUnit2);
        // A count of 2 means the chassis unit is now related to both the third and the second
        // container, because the third was not detached.
        assertEquals(2, _hibernateApi.findCountByDomainQuery(dq));
        endHibernate();
    }

    //Attach Equipment on a Ctr Unit which is already having primary eq
    public void testAttachEqInPrimaryRoleToCtrUnit() {

        final String ctrId1 = "AEIU1234001";
        final String ctrId2 = "AEIU2234001";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create container unit in the yard
                try {
                    makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestCtr(ctrId2, "4200");
            }
        });


        startHibernateAtYard1111();

        Unit ctrUnit1 = reloadUnitById(ctrId1);
        try {
            // The first container unit already holds its equipment in the PRIMARY role, so a
            // second container in that role must be refused with UNIT_CANNOT_ATTACH_EQ_IN_ROLE.
            ctrUnit1.validateLocationAndAttachEquipment(ctrId2, EqUnitRoleEnum.PRIMARY, true, false);
            fail("Allows attaching primary eq to an existing ctr unit which is in primary role");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNIT_CANNOT_ATTACH_EQ_IN_ROLE);
        }

        endHibernate();
    }

    //Attach a CH to an existing container that in the YARD
    public void testAttachChsToCtrUnit() {
        final String ctrId = "ACTU1234001";
        final String chsId = "ACTZ01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create container unit in the yard
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                createInYardUfv(Chassis.findChassis(chsId));
            }
        });

        startHibernateAtYard1111();

        Unit ctrUnit = reloadUnitById(ctrId);

        try {
            ctrUnit.attachCarriage(Chassis.findChassis(chsId));
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }


    //Attach a CH to an existing container that in the YARD in a slot on carriage
    public void testAttachChsToCtrUnitInSlot() {
        // These ids are the same as in testAttachChsToCtrUnit. The purge makes the result
        // independent of the order in which the tests run.
        final String ctrId = "ACTU1234001";
        final String chsId = "ACTZ01";
        final String slotOnCarriage = "1";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create container unit in the yard
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                createInYardUfv(Chassis.findChassis(chsId));
            }
        });

        startHibernateAtYard1111();

        Unit ctrUnit = reloadUnitById(ctrId);

        try {
            ctrUnit.attachCarriage(Chassis.findChassis(chsId), "1");
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // The slot given to attachCarriage is kept on the container's last known position.
        String slot = ctrUnit.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage();
        assertEquals("Unexpected slotOnCarriage", slotOnCarriage, slot);
        endHibernate();
    }

    //Attach a CH to an existing container that in the YARD in an invalid slot on carriage
    public void testAttachChsToCtrUnitInSlotException() {
        final String ctrId = "ACTU1234001";
        final String chsId = "ACTZ01";
        // A non-numeric slot must be rejected with INVALID_SLOT_ON_CARRIAGE.
        final String slotOnCarriage = "ABC";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create container unit in the yard
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                createInYardUfv(Chassis.findChassis(chsId));
            }
        });

        startHibernateAtYard1111();

        try {
            Unit ctrUnit = reloadUnitById(ctrId);
            ctrUnit.attachCarriage(Chassis.findChassis(chsId), "ABC");
            fail("allows attaching chassis in an invalid slot on carriage");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, ArgoPropertyKeys.INVALID_SLOT_ON_CARRIAGE);
            return;
        } finally {
            endHibernate();
        }

    }

    /**
     * Looks units up by unit id and not by equipment id, which suits breakbulk units. Every
     * matching unit is purged, and nothing happens when none match.
     */
    private void purgeUnitById(String inUnitId) {
        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, inUnitId));
        List<Unit> units = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (Unit unit : units) {
            getMngr().purgeUnit(unit);
        }
    }

    //Returns UFV of breakbulk in the yard
    private UnitFacilityVisit makeUfvBreakbulkInYard(String inBbkId, String inCvId) throws BizViolation {
        // An existing vessel visit is reused. Only a newly created one is arrived to the facility.
        CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), inCvId);
        if (cv == null) {
            cv = createTestVesselVisit(inCvId, "POPEYE");
            if (!cv.isAtFacility()) {
                cv.arriveToFacility(null);
            }
        }

        Unit unit = getMngr().findOrCreateIncomingBreakbulkUnit(ContextHelper.getThreadComplex(), inBbkId, cv);
        // The unit is advised, then received at the vessel position, then moved to a yard slot.
        // This order leaves its active visit in the yard, and that visit is what gets returned.
        LocPosition pos = LocPosition.createVesselPosition(cv, "123456", null);
        unit.adviseToFacility(ContextHelper.getThreadFacility(), pos, CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
        unit.receiveIntoFacility(ContextHelper.getThreadFacility(), pos);
        LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "D.1", null, EquipBasicLengthEnum.BASIC20, false);
        unit.move(yardPos);
        return unit.getUnitActiveUfvNowActive();
    }

    //a FULL container is produced out of an empty with BBK
    public void testStuffUnit() {

        final String yardCtrId = "SUEU1234001";
        final String inboundCtrId = "SUEU2234001";
        final String bbkId = "TSUBBK";
        final String cvId = "SUCV01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(yardCtrId);
                purgeUnitsByEqId(inboundCtrId);
                purgeUnitById(bbkId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
                if (!cv.isAtFacility()) {
                    cv.arriveToFacility(null);
                }
            }
        });

        //create an MTY EU in the yard
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // Freight kind is set to MTY so the unit counts as an empty that can be
                    // stuffed. Stuffing must then turn it into FCL.
                    UnitFacilityVisit ufv = makeUfv(yardCtrId, UfvTransitStateEnum.S40_YARD);
                    ufv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        //create an MTY EU which is inbound
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // The inbound empty is used to check that stuffing is refused when the
                    // container is not in the yard.
                    UnitFacilityVisit ufv = makeUfv(inboundCtrId, UfvTransitStateEnum.S20_INBOUND);
                    ufv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        final Serializable[] ufvBbkGkey = new Serializable[1];
        // Goods weight put on the breakbulk unit. The stuffed unit must weigh tare plus this: for
        // example, a 2200 kg tare gives 5200 kg.
        final double grossWt = 3000.0;

        assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv = null;
                try {
                    ufv = makeUfvBreakbulkInYard(bbkId, cvId);
                    ufvBbkGkey[0] = ufv.getUfvGkey();
                    ufv.getUfvUnit().updateGoodsAndCtrWtKg(grossWt);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        }));

        sleep(3);

        startHibernateAtYard1111();

        TransloadManager tlm = (TransloadManager) Roastery.getBean("transloadManager");
        try {
            // The rejected call comes first. It throws before anything is stuffed, so the same
            // breakbulk visit is still there for the successful call below.
            tlm.coreStuffUfv(reloadUfvById(inboundCtrId), UnitFacilityVisit.hydrate(ufvBbkGkey[0]));
            fail("allows to stuff an empty container which is not in yard");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.NOT_INYARD);
        }

        try {
            // Stuffing returns a new visit. Its unit keeps the container id and equipment, becomes
            // FCL in the PRIMARY role, and has no combo or related unit.
            UnitFacilityVisit newUfv = tlm.coreStuffUfv(reloadUfvById(yardCtrId), UnitFacilityVisit.hydrate(ufvBbkGkey[0]));
            Container ctr = Container.findContainer(yardCtrId);
            Unit newFullUnit = newUfv.getUfvUnit();
            assertEquals(ctr, newFullUnit.getUnitEquipment());
            assertEquals(FreightKindEnum.FCL, newFullUnit.getUnitFreightKind());
            assertEquals(yardCtrId, newFullUnit.getUnitId());
            assertEquals(EqUnitRoleEnum.PRIMARY, newFullUnit.getUnitEqRole());
            assertNull(newFullUnit.getUnitCombo());
            assertNull(newFullUnit.getUnitRelatedUnit());
            // Double.valueOf matches the boxed type returned by getUnitGoodsAndCtrWtKg, so
            // assertEquals compares values and not references.
            assertEquals(Double.valueOf(ctr.getEqTareWeightKg() + grossWt), newFullUnit.getUnitGoodsAndCtrWtKg());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    //attach a chassis to an existing breakbulk unit
    public void testAttachChsToBreakbulkUnit() {
        final String bbkId = "ACBK01";
        final String chsId = "ACBCZ1";

        //purge units of all ids set
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(chsId);
                purgeUnitById(bbkId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        final Serializable[] ufvGkey = new Serializable[1];
        // create UFV of breakbulk
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    ufvGkey[0] = makeUfvBreakbulkInYard(bbkId, "ACCV").getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
        try {
            // A chassis attached as carriage to a breakbulk unit must be accepted without the
            // override flag.
            ufv.getUfvUnit().attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }
	public void testAttachChsToBareChassisFails() {
		final String bareChsId = "ACBZ01";
		final String chsId = "ACBZ02";

		// Purging is committed in its own transaction before any equipment or visit is made under
		// the same ids.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {purgeUnitsByEqId(chsId); purgeUnitsByEqId(bareChsId);}});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {findOrCreateTestChs(bareChsId);findOrCreateTestChs(chsId);}});

		// A one-slot array lets the anonymous callback hand the visit key back out of its
		// transaction. The entity itself is hydrated again by that key once the new session
		// starts.
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {
			UnitFacilityVisit ufv = createInYardUfv(Chassis.findChassis(bareChsId));
            ufvGkey[0] = ufv.getUfvGkey();
		}});
		
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		try {
			// A unit whose primary equipment is a bare chassis must reject another chassis as
			// carriage, with BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS.
			ufv.getUfvUnit().attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, false);
            fail("allows attaching chassis to a bare chassis");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS);
        }		
		endHibernate();
	}

	public void testStuffToAnExistingUnit() {
        final String ctrId = "STAU1234001";
        final String bbkId = "STABBK01";
        final String cvId = "STAV01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {purgeUnitById(bbkId); purgeUnitsByEqId(ctrId);}});

        final Serializable[] ufvGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {
            try {
                ufvGkey[0] = makeUfvBreakbulkInYard(bbkId, cvId).getUfvGkey();
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }});
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {
            try {
                // The container starts empty, so the FCL check after stuffing shows the freight
                // kind changed.
                makeUfv(ctrId, UfvTransitStateEnum.S40_YARD).getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }});

        startHibernateAtYard1111();

        Unit bbkUnit = UnitFacilityVisit.hydrate(ufvGkey[0]).getUfvUnit();
        TransloadManager tlm = (TransloadManager) Roastery.getBean("transloadManager");

        try {
            UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
            UnitFacilityVisit bbkUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            // After stuffing, the container's own unit is retired. The breakbulk visit is returned
            // and stays active, now FCL, with the container as its primary equipment.
            UnitFacilityVisit newUfv = tlm.coreStuffUfv(ctrUfv, bbkUfv);
            assertEquals(UnitVisitStateEnum.RETIRED, ctrUfv.getUfvUnit().getUnitVisitState());
            assertEquals(bbkUfv, newUfv);
            assertEquals(UnitVisitStateEnum.ACTIVE, newUfv.getUfvUnit().getUnitVisitState());
            assertEquals(FreightKindEnum.FCL, bbkUnit.getUnitFreightKind());
            assertEquals(ctrUfv.getUfvUnit().getUnitEquipment(), bbkUnit.getPrimaryEq());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    public void testAttachChsToCtrAlreadyMounted() {
		final String ctrId = "CAMU1234001";
		final String chsId1 = "CAMZ01";
		final String chsId2 = "CAMZ02";
		final String acryId1 = "CAMACRY01";
		final String acryId2 = "CAMACRY02";
		final String acryId3 = "CAMACRY03";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);				
				purgeUnitsByEqId(chsId1); purgeUnitsByEqId(chsId2);
				purgeUnitsByEqId(acryId1); purgeUnitsByEqId(acryId2); purgeUnitsByEqId(acryId3);
			}
		});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId1); findOrCreateTestChs(chsId2);
				findOrCreateTestAcry(acryId1);findOrCreateTestAcry(acryId2);findOrCreateTestAcry(acryId3);
			}
		});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId1));
				createInYardUfv(Chassis.findChassis(chsId2));
			}
		});
		
		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		
		Unit chsUnit = null;
		// The thread data source decides how a second carriage or accessory is handled. USER_LCL
		// and IN_GATE succeed, while TESTING is refused with UNITS__ROLE_IN_USE.
		try {
			ContextHelper.setThreadDataSource(DataSourceEnum.USER_LCL);
			chsUnit = ctrUnit.validateLocationAndAttachEquipment(chsId1, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertEquals(chsUnit, ctrUnit.getCarriageUnit());
		try {
			ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
			ctrUnit.attachCarriage(Chassis.findChassis(chsId2));
			fail("allows to attach chassis, ctr is already on a carriage");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNITS__ROLE_IN_USE);
        }
		// Under IN_GATE the occupied carriage role does not block the attach. The second chassis
		// becomes the carriage.
		try{
			ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
			ctrUnit.attachCarriage(Chassis.findChassis(chsId2));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertEquals(getFndr().findActiveUnit(ContextHelper.getThreadComplex(),Chassis.findChassis(chsId2)), ctrUnit.getCarriageUnit());
		Unit acryUnit1 = null;
		try {
			ContextHelper.setThreadDataSource(DataSourceEnum.USER_LCL);
			acryUnit1 = ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertEquals(1, ctrUnit.getAccessoryCount());
		
		Unit acryUnit2 = null;
		try{
			// Through attachMultipleEq the second accessory is added beside the first, so the
			// count goes from 1 to 2.
			acryUnit2 = attachMultipleEq(ctrUnit, acryId2, EqUnitRoleEnum.ACCESSORY);
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertEquals(2, ctrUnit.getAccessoryCount());

		Unit acryUnit3 = null;
		try{
			// Under IN_GATE, attachAccessory leaves one accessory, 1 rather than 3. The two
			// earlier accessory units are left with no related unit.
			ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
			acryUnit3 = ctrUnit.attachAccessory(Accessory.findAccessory(acryId3));
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertEquals(1, ctrUnit.getAccessoryCount());
		
		assertNull(acryUnit1.getUnitRelatedUnit());
		assertNull(acryUnit2.getUnitRelatedUnit());
		// Reattaching the first accessory under USER_LCL brings the count back to 2 and links it
		// to the container again.
		try{
			ContextHelper.setThreadDataSource(DataSourceEnum.USER_LCL);
			attachMultipleEq(ctrUnit, acryId1, EqUnitRoleEnum.ACCESSORY);
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		
		assertEquals(2, ctrUnit.getAccessoryCount());
		assertNotNull(acryUnit1.getUnitRelatedUnit());
		
		try {
			ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
			ctrUnit.attachAccessory(Accessory.findAccessory(acryId2));
            fail("allows attaching accessory but its role is already in use");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNITS__ROLE_IN_USE);
        }
		endHibernate();
	}


	public void testChsSwipeInWheeledInventory(){
		final String ctrId1 = "CSWU1234001";
		final String ctrId2 = "CSWU2234001";
		final String chsId1 = "CSWZ01";
		final String chsId2 = "CSWZ02";
		
		sessionForYard1131().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1); purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId1); purgeUnitsByEqId(chsId2);
			}
		});		
		startHibernateAtYard1131();
		Unit ctrUnit1 = null;		
		Unit ctrUnit2 = null;
		try{
			Container ctr = findOrCreateTestContainer(ctrId1, "2200");
			UnitFacilityVisit ufv = createInYardUfv(ctr);
			ctrUnit1 = ufv.getUfvUnit();
			Chassis chs1 = findOrCreateTestChs(chsId1);
			// The slot label is set on the first chassis's type before it carries anything.
			chs1.getEqEquipType().updateChsSlotLabel("1,2,3,4,5");
			ctrUnit1.attachCarriage(chs1);
			
			ctr = findOrCreateTestContainer(ctrId2, "2200");
			ufv = createInYardUfv(ctr);
			ctrUnit2 = ufv.getUfvUnit();
			ctrUnit2.attachCarriage(findOrCreateTestChs(chsId2));
			
		} catch (BizViolation e) {
            fail(e.getMessage());
		}
		// Setup is ended before the request, which runs in its own context. The units are hydrated
		// again by gkey afterwards.
		endHibernate();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1131());
		// The container, chassis and old lists are read by index. Entry 0 of each list goes
		// together and entry 1 of each list goes together. The new list reverses the old pairing:
		// ctrId2 goes on chsId1 and ctrId1 goes on chsId2, as the assertions below check.
		request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), new String[] { ctrId2 + "/1",ctrId1 + "/3"});
		request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), new String[] { ctrId1 + "/3",ctrId2 + "/1"});
		request.setParameter(InventoryBizMetafield.NEW_CHS_LIST.getFieldId(), new String[] { chsId1,chsId2});
		request.setParameter(InventoryBizMetafield.OLD_CHS_LIST.getFieldId(), new String[] { chsId1,chsId2});
		request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), new String[] { "R01001.001", "R01002.001", "R01003.001", "R01004.001", "R01005.001", "R01006.001" });
		BizResponse response = CrudDelegate.executeBizRequest(request,"invUpdateWheeledInventory");
		assertTrueResponseSuccess(response);

		startHibernateAtYard1131();
		ctrUnit1 = Unit.hydrate(ctrUnit1.getUnitGkey());
		ctrUnit2 = Unit.hydrate(ctrUnit2.getUnitGkey());
		Unit chsUnit1 = reloadUnitById(chsId1);
		Unit chsUnit2 = reloadUnitById(chsId2);
		assertEquals(chsUnit2,ctrUnit1.getCarriageUnit());
		assertEquals(chsUnit1,ctrUnit2.getCarriageUnit());
		endHibernate();
	}
	
	
	public void testAttachEqEvent() {
		final String ctrId = "AEEU1234001";
		final String chsId = "AEECHS1";
		final String slaveId1 = "AEEU2234001";
		final String slaveId2 = "AEEU3234001";
		final String acryId1 = "AEEACRY1";
		final String acryId2 = "AEEACRY2";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId); purgeUnitsByEqId(chsId);
                purgeUnitsByEqId(slaveId1); purgeUnitsByEqId(slaveId2);
                purgeUnitsByEqId(acryId1); purgeUnitsByEqId(acryId2);
			}
		});		
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
					findOrCreateTestChs(chsId);
			}
		});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
					findOrCreateTestAcry(acryId1); findOrCreateTestAcry(acryId2);
			}
		});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
					findOrCreateTestCtr(slaveId1, "4200"); findOrCreateTestCtr(slaveId2, "4200");
			}
		});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
			}
		});
		
		
		startHibernateAtYard1111();
		// Every attach below runs under IN_GATE, and the events checked are the most recent of
		// their type on the unit.
		ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
		Unit ctrUnit = reloadUnitById(ctrId);
		
		//CarriageChassis Mount test
		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachCarriage(Chassis.findChassis(chsId));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_MOUNT, ctrUnit));
		
		//Accessory and Accessory on Chassis test.
		Unit acryCtrUnit = null;
		Unit acryChsUnit = null;
		try {
			acryCtrUnit = ctrUnit.attachAccessory(Equipment.findEquipment(acryId1));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		// The expected note is built from the same translator as the role description, so the
		// check does not depend on the locale of the test user.
		String roleDesc =  TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext())
				.getMessageTranslator().getMessage(EqUnitRoleEnum.ACCESSORY.getDescriptionPropertyKey());
		assertEquals("Related entity [" + acryId1 + "] role is " + roleDesc, getServiceManager().getMostRecentEvent(EventEnum.UNIT_MOUNT,ctrUnit).getEventNote());
		
		try {
			// An accessory put on the chassis records its mount event on the chassis unit, not on
			// the container unit.
			acryChsUnit = chsUnit.attachAccessoryOnChassis(Equipment.findEquipment(acryId2));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		IEvent acryChsMountEvent = getServiceManager().getMostRecentEvent(EventEnum.UNIT_MOUNT,chsUnit);
		assertNotNull(acryChsMountEvent);
		roleDesc =  TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext())
				.getMessageTranslator().getMessage(EqUnitRoleEnum.ACCESSORY_ON_CHS.getDescriptionPropertyKey());
		assertEquals("Related entity [" + acryId2 + "] role is " + roleDesc, acryChsMountEvent.getEventNote());
		
		//Payload test.
		Unit slaveUnit1 = null;
		Unit slaveUnit2 = null;
		try {
			slaveUnit1 = ctrUnit.attachPayload(Container.findContainer(slaveId1));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		// The first payload records UNIT_BUNDLE. Its related entity gkey points at the payload
		// unit.
		IEvent slaveEvent1 = getServiceManager().getMostRecentEvent(EventEnum.UNIT_BUNDLE,ctrUnit);
		assertNotNull(slaveEvent1);
		assertEquals(slaveUnit1.getEventNotes(), slaveEvent1.getEventNote());
		assertEquals(slaveUnit1,Unit.hydrate(((Event)slaveEvent1).getEvntRelatedEntityGkey()));
		try {
			slaveUnit2 = ctrUnit.attachPayload(Container.findContainer(slaveId2));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		// A second payload on the same unit records UNIT_BUNDLE_ADD instead of UNIT_BUNDLE.
		IEvent slaveEvent2 = getServiceManager().getMostRecentEvent(EventEnum.UNIT_BUNDLE_ADD,ctrUnit);
		assertNotNull(slaveEvent2);
		assertEquals(slaveUnit2.getEventNotes(), slaveEvent2.getEventNote());
		assertEquals(slaveUnit2,Unit.hydrate(((Event)slaveEvent2).getEvntRelatedEntityGkey()));
		endHibernate();
	}

	/**
	 * Attempt to move an accessory that is attached to the chassis onto the container.
	 */
	public void testSwapAcry() {
		// Given
		final String ctrId  = "SATU1234001";
		final String chsId  = "SAZ1";
		final String acryId1 = "SAACRY1";
		final String acryId2 = "SSAACRY2";

		// Purging first lets the test rerun against a yard that still holds units from an earlier
		// run with the same IDs.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitById(acryId1);
				purgeUnitById(acryId2);
				purgeUnitById(ctrId);
				purgeUnitById(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		// Each setup step commits in its own transaction, so later steps and the test session see
		// the equipment created before.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId1);
				findOrCreateTestAcry(acryId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The chassis gets an in-yard visit of its own before accessories are attached to
				// it.
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});


		// When
		startHibernateAtYard1111();

		Unit ctrUnit = reloadUnitById(ctrId);
		try {
			ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit chsUnit = reloadUnitById(chsId);
		try {
			chsUnit.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY_ON_CHS, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Then try to move the accessory currently attached to the chassis to the container
		try {
			// At this point acryId2 is attached to the chassis as ACCESSORY_ON_CHS. The test
			// passes only if reattaching it to the container as ACCESSORY raises no BizViolation.
			ctrUnit.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Recreate situation where container is being switched between two chassis
	 */
	public void testSwapChassis() {
		// Given
		final String ctrId1  = "TSCU1234001";
		final String ctrId2  = "TSCU2234001";
		final String chsId1 = "TSZ01";
		final String chsId2 = "TSZ02";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId1);
				purgeUnitsByEqId(chsId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId1);
				findOrCreateTestChs(chsId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		// When
		startHibernateAtYard1111();

		Unit ctrUnit1 = reloadUnitById(ctrId1);
		Unit chsUnit1 = null;
		try {
			chsUnit1 = ctrUnit1.validateLocationAndAttachEquipment(chsId1, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit2 = reloadUnitById(ctrId2);
		Unit chsUnit2 = null;
		try {
			chsUnit2 = ctrUnit2.validateLocationAndAttachEquipment(chsId2, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// ctrUnit1 moves from chsId1 to chsId2, which already carries ctrUnit2. The attach must
		// return the existing chassis unit rather than a new one, and ctrUnit2 must lose its link
		// to that chassis.
		try {
			Unit chsUnit = ctrUnit1.validateLocationAndAttachEquipment(chsId2, EqUnitRoleEnum.CARRIAGE, true, false);
			assertEquals(chsUnit2, chsUnit);
			assertNull(ctrUnit2.getUnitRelatedUnit());
			assertEquals(chsUnit2, ctrUnit1.getUnitRelatedUnit());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
	}

   /**
     * Test attaching multiple containers to one chassis that also
     * has an accessory attached to it.
     */
     public void testMultiCtrOnChsAcryAttached() {
		// Given
        final String ctrId1  = "MCCU1234001";
		final String ctrId2  = "MCCU2234001";
        final String chsId  = "MCCZ01";
        final String acryId  = "MCAC01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(acryId);
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
                purgeUnitsByEqId(chsId);
                }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
                }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId);
                }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
		            makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
		            failOnException("", inBizViolation);
	            }
            }
        });


		// When
		startHibernateAtYard1111();

	    Chassis.findChassis(chsId);

        Unit ctrUnit1 = reloadUnitById(ctrId1);
	    Unit chsUnit = null;
	    Unit chsAcryUnit = null;
        try {
		    chsUnit = attachMultipleEq(ctrUnit1, chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
		    failOnException("", inBizViolation);
	    }

        try {
		    chsAcryUnit = attachMultipleEq(chsUnit, acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS);
        } catch (BizViolation inBizViolation) {
		    failOnException("", inBizViolation);
	    }

        // Ending and reopening the session commits the first round of attachments. Units held from
        // the old session are then fetched again before use.
        endHibernate();

        startHibernateAtYard1111();

        // The accessory unit is re-read by its gkey, and the others by equipment ID.
        chsAcryUnit = Unit.hydrate(chsAcryUnit.getUnitGkey());
        chsUnit = reloadUnitById(chsId);
        ctrUnit1 = reloadUnitById(ctrId1);
        Unit ctrUnit2 = reloadUnitById(ctrId2);
        try {
		    chsUnit = attachMultipleEq(ctrUnit2, chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
		    failOnException("", inBizViolation);
	    }

        // Unlike testSwapChassis, a second container on this chassis keeps the first one attached.
        // The chassis counts 2 containers, and all four units share the chassis's combo.
        assertEquals(2, chsUnit.getCtrCount());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
        assertEquals(chsUnit, chsAcryUnit.getUnitRelatedUnit());
        assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, chsAcryUnit.getUnitEqRole());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit1.getUnitCombo());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit2.getUnitCombo());
        assertEquals(chsUnit.getUnitCombo(), chsAcryUnit.getUnitCombo());


     	endHibernate();

     }

	/**
	 * Attach several slave units to a master and make sure that getUnitIsBundle() is working as expected.
	 */
	public void testIsBundled() {
		// Given
		final String ctrId = "TIBU1234001";
		final String slaveId1 = "TIBU2234001";
		final String slaveId2 = "TIBU3234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(slaveId1);
				purgeUnitsByEqId(slaveId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		// When
		startHibernateAtYard1111();

		Unit masterUnit = reloadUnitById(ctrId);
		Unit slaveUnit1 = null;
		Unit slaveUnit2 = null;
		try {
			slaveUnit1 = masterUnit.validateLocationAndAttachEquipment(slaveId1, EqUnitRoleEnum.PAYLOAD, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// One PAYLOAD slave is enough to make the master a bundle.
		assertTrue(masterUnit.getUnitIsBundle());

		try {
			slaveUnit2 = masterUnit.validateLocationAndAttachEquipment(slaveId2, EqUnitRoleEnum.PAYLOAD, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			slaveUnit1.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// After detaching one of two payloads the master stays a bundle. The flag only clears once
		// no unit remains in the payload role.
		assertTrue(masterUnit.getUnitIsBundle());

		try {
			slaveUnit2.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrue(masterUnit.hasNoneInPayloadRole());
		assertFalse(masterUnit.getUnitIsBundle());


		endHibernate();
	}

	/**
	 * Attaches a chassis to a container and an accessory to that
	 * chassis, then attaches the same accessory directly to the
	 * container.
	 */
	public void testCurrentlyAttachedUnit() {
		// Given
		final String ctrId  = "CAUU1234001";
		final String chsId  = "CAUZ1";
		final String acryId  = "CAUACRY01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(acryId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId);
			}
		});		
		
		// When
		startHibernateAtYard1111();

		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = null;
		Unit acryUnit = null;

		// Attach chassis and accessory on chassis		
		try {
			chsUnit = ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			acryUnit = chsUnit.validateLocationAndAttachEquipment(acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Attach the accessory that is currently on the chassis
		// directly to the container.
		
		try {
			// The accessory currently on the chassis is moved straight onto the container. The
			// test passes only if this raises no BizViolation.
			acryUnit = ctrUnit.validateLocationAndAttachEquipment(acryId, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		
		endHibernate();
	}


	/**
	 * Test that when the specific setting is turned on or off, the payload weight is either included or excluded from
	 * the master container.
	 */
	public void testIncludePayloadWeight() {
		// Given
		final String ctrId = "IPWU1234001";
		final String slaveId = "IPWU223401";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(slaveId);
			}
		});

		// These weights give the expected master totals. With the setting off the master stays at
		// 7777. With it on, the master shows 7777 + 4444 = 12171 while the payload is attached,
		// and 7777 again after detach.
		final double masterGrossWt = 7777;
		final double slaveGrossWt = 4444;
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit masterUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					UnitFacilityVisit slaveUfv = makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);
					Unit masterUnit = masterUfv.getUfvUnit();
					Unit slaveUnit = slaveUfv.getUfvUnit();
					masterUnit.setUnitGoodsAndCtrWtKg(masterGrossWt);
					slaveUnit.setUnitGoodsAndCtrWtKg(slaveGrossWt);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		// The prior value is kept outside the try block so the finally block can put it back for
		// later tests.
		Object oldSetting = null;
		try {

			// When
			startHibernateAtYard1111();

			// Reload the units of the ufvs created above and attach them according to the test.
			Unit masterUnit = reloadUnitById(ctrId);
			oldSetting = getSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT);
			// With payload weight excluded, attaching must leave both units' gross weights
			// unchanged.
			setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, false);
			Unit slaveUnit = null;
			try {
				slaveUnit = masterUnit.attachPayload(Container.findContainer(slaveId));
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertEquals(masterGrossWt, masterUnit.getUnitGoodsAndCtrWtKg());
			assertEquals(slaveGrossWt, slaveUnit.getUnitGoodsAndCtrWtKg());
			try {
				slaveUnit.detach();
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// The session is ended and reopened so the detach is committed before the second round
			// reloads both units.
			endHibernate();

			startHibernateAtYard1111();
			masterUnit = reloadUnitById(ctrId);
			slaveUnit = reloadUnitById(slaveId);
			// The setting is switched on before the attach, so this attach adds the payload weight
			// to the master.
			setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, true);
			try {
				slaveUnit = masterUnit.attachPayload(Container.findContainer(slaveId));
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertEquals(masterGrossWt + slaveGrossWt, masterUnit.getUnitGoodsAndCtrWtKg());
			assertEquals(slaveGrossWt, slaveUnit.getUnitGoodsAndCtrWtKg());
			try {
				slaveUnit.detach();
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// Detaching removes the payload weight from the master again.
			assertEquals(masterGrossWt, masterUnit.getUnitGoodsAndCtrWtKg());
			assertEquals(slaveGrossWt, slaveUnit.getUnitGoodsAndCtrWtKg());

			endHibernate();

		} finally {
			// Restoring runs in a fresh session of its own, since the session used above may
			// already have been ended.
			startHibernateAtYard1111();
			setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, (Boolean) oldSetting);
			endHibernate();
		}
	}


	/**
	 * Attach a chassis to an advised container, check that the advised chassis cannot be detached from inventory,
	 * and that detaching it from the container clears the container's related unit.
	 */
	public void testDetachAdviseUnit() {
		// Given
		final String ctrId = "DAUU1234001";
		final String chsId = "DAZ01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// make this ufv advised
				try {
					// The container visit is only advised, not in the yard.
					makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// When
		startHibernateAtYard1111();

		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachCarriage(Chassis.findChassis(chsId));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// A chassis attached to an advised container takes the ADVISED visit state as well.
		assertEquals(UnitVisitStateEnum.ADVISED, chsUnit.getUnitVisitState());
		try {
			// detachFromInventory must reject a unit that is not active with
			// UNIT_NOT_ACTIVE_CANNOT_DETACH_EQ. Reaching fail() means the check let it through.
			ctrUnit.detachFromInventory(chsUnit);
			fail("allows to detach chassis which is not active");
		} catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNIT_NOT_ACTIVE_CANNOT_DETACH_EQ);
		}
		
		try {
			// A plain detach is still allowed for the advised chassis, and it must clear the
			// container's related unit.
			chsUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNull(ctrUnit.getUnitRelatedUnit());

		endHibernate();
	}
	/**
	 * Despite the name, nothing is detached here: master 1 takes master 2 as payload while master
	 * 2 still carries its own payload, and the asserts check how the links are rewired.
	 */
	public void testDetachPrimaryUnitFromPayload() {

		String masterCtrId1 = "DPUU1234001";
		String masterCtrId2 = "DPUU2234001";
		String slaveCtrId1 = "SLDP1234001";
		String slaveCtrId2 = "SLDP2234001";


		
		startHibernateAtYard1111();
		
		// Payload ids are purged before master ids, with a flush after each purge.
		purgeUnitsByEqId(slaveCtrId1);
		flushHibernate();
		purgeUnitsByEqId(slaveCtrId2);
		flushHibernate();
		purgeUnitsByEqId(masterCtrId1);
		flushHibernate();
		purgeUnitsByEqId(masterCtrId2);
		endHibernate();

		// Units are created in their own committed transaction so the session opened below reloads
		// them fresh.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(masterCtrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(masterCtrId2, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveCtrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveCtrId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		Unit masterCtrUnit1 = reloadUnitById(masterCtrId1);
		Unit masterCtrUnit2 = reloadUnitById(masterCtrId2);
		Unit payloadCtrUnit1 = reloadUnitById(slaveCtrId1);
		Unit payloadCtrUnit2 = reloadUnitById(slaveCtrId2);
		
		try {
			masterCtrUnit1.attachPayload(Container.findContainer(slaveCtrId1));
		}	catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
		}
		try {
			masterCtrUnit2.attachPayload(Container.findContainer(slaveCtrId2));
		}	catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
		}		
		try {
			// Master 2 already carries payload 2. Attaching master 2 to master 1 must release
			// payload 2 but leave payload 1 on master 1.
			masterCtrUnit1.attachPayload(Container.findContainer(masterCtrId2));
		}	catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
		}				
		assertNull(payloadCtrUnit2.getUnitRelatedUnit());
		assertEquals(masterCtrUnit1, payloadCtrUnit1.getUnitRelatedUnit());
		assertEquals(masterCtrUnit1, masterCtrUnit2.getUnitRelatedUnit());

		endHibernate();
	}


	/**
	 * The container gets a chassis, two accessories and a payload. Detaching the container must
	 * drop only the chassis link and keep the rest.
	 */
	public void testDetachPrimaryUnitFromChs() {
		final String ctrId = "DPUU1234001";
		final String slaveId = "DPUU2234001";
		final String chsId = "DPUZ01";
		final String acryId1 = "DPUACR01";
		final String acryId2 = "DPUACR02";

		// These ids are also used by the test above, so any leftover units are purged first.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(slaveId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(acryId1);
				purgeUnitsByEqId(acryId2);
			}
		});
		
		
		// Each setup step commits in its own transaction before the next one starts.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId1);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId2);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit acryUnit1 = null;
		Unit acryUnit2 = null;
		Unit slaveUnit = null;

		try {
			ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			acryUnit1 = ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			// This second accessory goes through attachMultipleEq because a plain second ACCESSORY
			// attach takes the first accessory off. testDonNotAllowMultipleAcryInsteadSwipe checks
			// that.
			acryUnit2 = attachMultipleEq(ctrUnit, acryId2, EqUnitRoleEnum.ACCESSORY);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			slaveUnit = ctrUnit.validateLocationAndAttachEquipment(slaveId, EqUnitRoleEnum.PAYLOAD, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		


		
		try {
			ctrUnit.detach();
		} catch(BizViolation bv) {
			failOnException("", bv);
		}
		assertEquals(ctrUnit, acryUnit1.getUnitRelatedUnit());
		assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit, slaveUnit.getUnitRelatedUnit());
		// After detach, the container relates to nothing and the chassis stands alone as PRIMARY.
		assertNull(ctrUnit.getUnitRelatedUnit());
		assertNull(chsUnit.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		// A second detach on a unit that is already detached must not throw.
		try {
			ctrUnit.detach();
		} catch(BizViolation bv) {
			failOnException("", bv);
		}
		endHibernate();
	}
	
	/**
	 * Two containers are mounted on one chassis. Detaching the chassis must clear the link on both
	 * containers.
	 */
	public void testDetachChsFromMultipleContainersMountedOnIt() {
		final String ctrId1 = "FMCU1234001";
		final String ctrId2 = "FMCU2234001";
		final String chsId = "FMCZ01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		Unit ctrUnit1 = reloadUnitById(ctrId1);
		Unit ctrUnit2 = reloadUnitById(ctrId2);
		Unit chsUnit = null;
		
		try {
			chsUnit = ctrUnit1.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	
	
		try {
			// Attaching the second container to the same chassis must not take the first container
			// off it.
			ctrUnit2.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	

		try {
			chsUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertNull(ctrUnit2.getUnitRelatedUnit());
		assertNull(chsUnit.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		endHibernate();	
	}
	
	/**
	 * This reuses the ids of the test above, so purging first keeps old attachments out of the
	 * result.
	 */
	public void testDetachCtrSlotOnCarriageIsNull() {
		final String ctrId1 = "FMCU1234001";
		final String ctrId2 = "FMCU2234001";
		final String chsId = "FMCZ01";
		// Distinct slots are used, "1" and "3", so the asserts can tell which container's slot was
		// cleared.
		final String slotOnCarriageId1 = "1";
		final String slotOnCarriageId2 = "3";
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		Unit ctrUnit1 = reloadUnitById(ctrId1);
		Unit ctrUnit2 = reloadUnitById(ctrId2);
		Chassis chsEq = null;

		try {
			chsEq = findOrCreateTestChs(chsId);
			ctrUnit1.attachCarriage(chsEq, slotOnCarriageId1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	

		try {
			ctrUnit2.attachCarriage(chsEq, slotOnCarriageId2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	
		assertEquals(slotOnCarriageId1, ctrUnit1.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage());
		assertEquals(slotOnCarriageId2, ctrUnit2.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage());

		try {
			// With a null argument, only container 1's slot on carriage is cleared; container 2
			// keeps "3".
			ctrUnit1.detachCarriage(null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	
		assertNull(ctrUnit1.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage());
		assertEquals(slotOnCarriageId2, ctrUnit2.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage());
		endHibernate();
		
		
	}
	

	

	

	/**
	 * An accessory already on a container is attached to a chassis with role ACCESSORY_ON_CHS. It
	 * must move to the chassis and not stay related to the container.
	 */
	public void testAttachCtrAcryToChsShoudSwipe() {
		final String ctrId = "TATU1234001";
		final String chsId = "TATZ02";
		final String acryId = "TATACRY01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(acryId);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit acryUnit = null;

		try {
			acryUnit = ctrUnit.validateLocationAndAttachEquipment(acryId, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}		
		assertEquals(ctrUnit, acryUnit.getUnitRelatedUnit());
		try {
			chsUnit.validateLocationAndAttachEquipment(acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}		
		assertEquals(chsUnit, acryUnit.getUnitRelatedUnit());
		endHibernate();
	}

	/**
	 * A second ACCESSORY attach with the last flag false must take the first accessory off the
	 * container instead of keeping both.
	 */
	public void testDonNotAllowMultipleAcryInsteadSwipe() {
		final String ctrId = "DNAU1234001";
		final String acryId1 = "DNAACR01";
		final String acryId2 = "DNAACR02";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(acryId1);
				purgeUnitsByEqId(acryId2);
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId1);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId2);
			}
		});
		startHibernateAtYard1111();

		Unit ctrUnit = reloadUnitById(ctrId);
		Unit acryUnit1 = null;
		Unit acryUnit2 = null;

		try {
			// The last flag here is true, unlike every other attach in this suite.
			acryUnit1 = ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}		
		assertEquals(ctrUnit, acryUnit1.getUnitRelatedUnit());

		try {
			acryUnit2 = ctrUnit.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}		
		assertNull(acryUnit1.getUnitRelatedUnit());
		assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());
		endHibernate();
	}


	/**
	 * Receiving an advised container must also bring its attached chassis into the facility.
	 */
	public void testReceiveAttachedUnit() {

		final String ctrId = "RAUU1234001";
		final String chsId = "RAUCZ01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The container starts out S10_ADVISED, not in the yard, so the receive below
					// has something to change.
					makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}
			}
		});
		startHibernateAtYard1111();
		
        Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachCarriage(Chassis.findChassis(chsId));
		} catch (BizViolation bv) {
			failOnException("", bv);
		}	
		// The attached chassis takes on the container's ADVISED visit state.
		assertEquals(UnitVisitStateEnum.ADVISED,ctrUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ADVISED,chsUnit.getUnitVisitState());

        // findOrCreate can return a visit that has already arrived, so arrival is called only when
        // the visit is not at the facility yet.
        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "RALN");
        if (!truckVisit.isAtFacility()){
         truckVisit.arriveToFacility(null);
        }
        LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
		try {
			ctrUnit.receiveIntoFacility(ContextHelper.getThreadFacility(),truckPos);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}	
		// Only the container is received, yet the chassis must turn ACTIVE as well, and both
		// facility visits must end in the same transit state.
		assertEquals(UnitVisitStateEnum.ACTIVE,ctrUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ACTIVE,chsUnit.getUnitVisitState());
		UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
		UnitFacilityVisit chsUfv = reloadUfvById(chsId);
		assertEquals(ctrUfv.getUfvTransitState(),chsUfv.getUfvTransitState());

		endHibernate();
	}
	public void testReceiveAttachedUnitIntoYard() {
		final String ctrId1 = "RUIU1234001";
		final String chsId = "RUICZ01";
		final String ctrId2 = "RUIU2234001";
		final String ctrAcryId = "RUIACRY1";
		final String chsacryId = "RUIACRY2";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Purge every equipment id first so a rerun does not find units left by an earlier
				// run. Each setup step runs in its own transaction, so the next step sees
				// committed data.
				purgeUnitsByEqId(ctrAcryId);
				purgeUnitsByEqId(chsacryId);
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The containers start as advised (S10) so that receiving them later can be
					// checked to move them to S30_ECIN.
					makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
					makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
				findOrCreateTestAcry(chsacryId);
				findOrCreateTestAcry(ctrAcryId);
			}
		});

		// This session stays open until endHibernate at the end of the method. Every unit below is
		// loaded and changed inside it.
		startHibernateAtYard1111();

		// Hydrate the units at YARDxxxx, then attach
		Unit ctrUnit1 = reloadUnitById(ctrId1);
		Unit ctrUnit2 = reloadUnitById(ctrId2);
		Unit chsUnit = null;
		Unit chsAcryUnit = null;
		Unit ctrAcryUnit = null;

		Chassis chs = Chassis.findChassis(chsId);
		try {
			// Both containers go onto the same chassis. chsUnit is overwritten by the second
			// attach, and that returned chassis unit is the one checked from here on.
			chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			chsUnit = ctrUnit2.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// The chassis accessory hangs off the chassis unit, while the container accessory
			// hangs off ctrUnit1. Load then treats the two differently.
			chsAcryUnit = chsUnit.attachEquipment(Equipment.findEquipment(chsacryId), EqUnitRoleEnum.ACCESSORY_ON_CHS, false, true, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			ctrAcryUnit = ctrUnit1.attachEquipment(Equipment.findEquipment(ctrAcryId), EqUnitRoleEnum.ACCESSORY, false, true, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// All the units should be advised now
		assertEquals(UnitVisitStateEnum.ADVISED, ctrUnit1.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ADVISED, ctrUnit2.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ADVISED, chsUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ADVISED, chsAcryUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ADVISED, ctrAcryUnit.getUnitVisitState());

		// Now... create a truck visit position, and receive the units
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "RCLN");
		// findOrCreate may return a visit left by an earlier run that is already at the facility,
		// so arrive only when it is not.
		if (!truckVisit.isAtFacility()) {
			truckVisit.arriveToFacility(null);
		}
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);

		// Receive into truck.
		try {
			// Only ctrUnit1 is received. The checks below require that the other four units,
			// reached through the shared chassis and the accessories, also become active and share
			// its position.
			ctrUnit1.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// All the units should be active now
		assertEquals(UnitVisitStateEnum.ACTIVE, ctrUnit1.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, ctrUnit2.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, chsUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, chsAcryUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, ctrAcryUnit.getUnitVisitState());


		// Check UFVs
		UnitFacilityVisit ctr1Ufv = reloadUfvById(ctrId1);
		UnitFacilityVisit ctr2Ufv = reloadUfvById(ctrId2);
		UnitFacilityVisit chsUfv = reloadUfvById(chsId);
		UnitFacilityVisit chsAcryUfv = reloadUfvById(chsacryId);
		UnitFacilityVisit ctrAcryUfv = reloadUfvById(ctrAcryId);
		assertEquals(UfvTransitStateEnum.S30_ECIN, ctr1Ufv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S30_ECIN, ctr2Ufv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S30_ECIN, chsUfv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S30_ECIN, ctrAcryUfv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S30_ECIN, chsAcryUfv.getUfvTransitState());
		// Check equipment
		assertTrue(truckPos.isSamePosition(ctrUnit1.findCurrentPosition()));
		assertTrue(truckPos.isSamePosition(ctrUnit2.findCurrentPosition()));
		assertTrue(truckPos.isSamePosition(chsUnit.findCurrentPosition()));
		assertTrue(truckPos.isSamePosition(chsAcryUnit.findCurrentPosition()));
		assertTrue(truckPos.isSamePosition(ctrAcryUnit.findCurrentPosition()));

		// Now... move into the yard
		LocPosition yardPos = null;

		try {
			yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
					"D.1", null, EquipBasicLengthEnum.BASIC20, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// Only the containers are moved. The chassis and both accessories must follow into the
			// yard (S40_YARD and the same position).
			ctrUnit1.move(yardPos);
			ctrUnit2.move(yardPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		// Check UFVs
		assertEquals(UfvTransitStateEnum.S40_YARD, ctr1Ufv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, ctr2Ufv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, chsUfv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, ctrAcryUfv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, chsAcryUfv.getUfvTransitState());

		// Check units' position
		assertTrue(yardPos.isSamePosition(ctrUnit1.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(ctrUnit2.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(chsUnit.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(chsAcryUnit.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(ctrAcryUnit.findCurrentPosition()));

		// check equipment states
		EquipmentState ctrEqs1 = ctrUnit1.getUnitEquipmentState();
		EquipmentState ctrEqs2 = ctrUnit2.getUnitEquipmentState();
		EquipmentState chsEqs1 = chsUnit.getUnitEquipmentState();
		EquipmentState ctrAcryEqs1 = ctrAcryUnit.getUnitEquipmentState();
		EquipmentState chsAcryEqs1 = chsAcryUnit.getUnitEquipmentState();
		String posName = yardPos.getPosName();
		assertEquals(posName, ctrEqs1.getEqsLastPosName());
		assertEquals(posName, ctrEqs2.getEqsLastPosName());
		assertEquals(posName, chsEqs1.getEqsLastPosName());
		assertEquals(posName, ctrAcryEqs1.getEqsLastPosName());
		assertEquals(posName, chsAcryEqs1.getEqsLastPosName());

		// time in for the chassis ufv is different than time in for the container
		assertNotSame(ctr1Ufv.getUfvTimeIn(), chsUfv.getUfvTimeIn());  // just ensure that they aren't the same.
		assertNull(chsUfv.getUfvTimeEcOut());
		assertNull(chsUfv.getUfvTimeOfLoading());
		assertNull(chsUfv.getUfvTimeOut());


		// construct a vessel visit
		String cvId = "RCCV01";
		// The outbound vessel must be declared before the move to a vessel position, which is what
		// makes the move a load (S60_LOADED).
		CarrierVisit vesselVisit = createTestVesselVisit(cvId, "POPEYE", ContextHelper.getThreadFacility());
		if (!vesselVisit.isAtFacility()) {
			vesselVisit.arriveToFacility(null);
		}
		try {
			getRerouteMngr().updateDeclaredObCv(ctrUnit1, vesselVisit);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		LocPosition stowPos = LocPosition.createVesselPosition(vesselVisit, "123456", null);
		try {
			// Loading ctrUnit1 must split it off. ctrUnit2, the chassis and both accessories stay
			// at the yard position, including the accessory that was on ctrUnit1.
			ctr1Ufv.getUfvUnit().move(stowPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(UfvTransitStateEnum.S60_LOADED, ctr1Ufv.getUfvTransitState());
		assertNotNull(ctr1Ufv.getUfvTimeOfLoading());
		assertTrue(stowPos.isSamePosition(ctrUnit1.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(ctrUnit2.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(chsUnit.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(chsAcryUnit.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(ctrAcryUnit.findCurrentPosition()));
		assertEquals(stowPos.getPosLocType(), ctrUnit1.getUnitEquipmentState().getEqsLastPosLocType());

		// After the load the chassis keeps exactly one container (ctrUnit2) and its own accessory,
		// and ctrUnit1 has no accessory left.
		assertEquals(1, chsUnit.getCtrCount());
		assertEquals(ctrUnit2, chsUnit.getCtrUnits().iterator().next());
		assertEquals(1, chsUnit.getAccessoryOnChsCount());
		assertEquals(chsAcryUnit, chsUnit.getAccessoryOnChsUnits().iterator().next());
		assertEquals(0, ctrUnit1.getAccessoryCount());
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
		assertEquals(chsUnit, chsAcryUnit.getUnitRelatedUnit());
		endHibernate();
	}

	// Tests that a loaded container departs with its vessel while its accessory, which is not on
	// board, stays in the yard.
	public void testDepartUnit() {
		final String ctrId = "TDUU5678001";
		final String acryId = "TDUACR01";
		final String cvId = "TDVV01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(acryId);
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The vessel visit is purged as well, so createTestVesselVisit starts from no
				// visit with this id.
				purgeCarrierVisit(cvId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The container starts in the yard (S40), so the stow move below is a load
					// straight from the yard.
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId);
			}
		});

		// Hydrate the units at YARDxxxx, then attach
		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);

		Unit acryUnit = null;
		try {
			acryUnit = ctrUnit.validateLocationAndAttachEquipment(acryId, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// construct a vessel visit
		CarrierVisit vv = createTestVesselVisit(cvId, "POPEYE");
		if (!vv.isAtFacility()) {
			vv.arriveToFacility(null);
		}

		try {
			getRerouteMngr().updateDeclaredObCv(ctrUnit,vv);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// remember where the accessory unit is before the load
		LocPosition acryUnitPos = acryUnit.findCurrentPosition();

		//Move the unit to vessel position
		LocPosition stowPos = LocPosition.createVesselPosition(vv, "123456", null);
		try {
			ctrUnit.move(stowPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
		UnitFacilityVisit acryUfv = reloadUfvById(acryId);

		assertEquals(UfvTransitStateEnum.S60_LOADED, ctrUfv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, acryUfv.getUfvTransitState());
		assertEquals(stowPos, ctrUnit.findCurrentPosition());
		assertEquals(acryUnitPos, acryUnit.findCurrentPosition());
		assertEquals(vv, ctrUfv.getUfvActualObCv());

		//Now depart the vessel and the units on board
		vv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
		try {
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, vv, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The session is closed and the unit is hydrated again by primary key in a new session, so
		// the DEPARTED state is read back from committed data.
		endHibernate();

		startHibernateAtYard1111();
		
		ctrUnit = Unit.hydrate(ctrUnit.getPrimaryKey());
		assertEquals(UnitVisitStateEnum.DEPARTED, ctrUnit.getUnitVisitState());
		endHibernate();

	}

	// Tests that detaching a chassis from a mounted container records UNIT_DISMOUNT against the
	// container.
	public void testChsDismountEvent() {
		final String ctrId = "TEDU1234001";
		final String chsId = "TEDCZ01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		// Hydrate the units at YARDxxxx, then attach
		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		//Now detach the chassis and check that a dismount event is recorded for the container
		try {
			detachFromInventory(chsUnit);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrue("Missing dismount event", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));
		endHibernate();
	}

	// Tests bundle events on the master container. Detaching one of two payloads must record
	// UNIT_SWIPE, and detaching the last one must record UNIT_UNBUNDLE.
	public void testUnbundleEvent() {
		final String masterId = "TUEU1234001";
		final String bundleId1 = "TUEU2234001";
		final String bundleId2 = "TUEU3234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(masterId);
				purgeUnitsByEqId(bundleId1);
				purgeUnitsByEqId(bundleId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(masterId, UfvTransitStateEnum.S40_YARD);
					makeUfv(bundleId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(bundleId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// Hydrate the units at YARDxxxx, then attach
		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(masterId);
		Unit slaveUnit1 = null;
		Unit slaveUnit2 = null;

		try {
			slaveUnit1 = ctrUnit.attachEquipment(Container.findContainer(bundleId1), EqUnitRoleEnum.PAYLOAD, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			slaveUnit2 = ctrUnit.attachEquipment(Container.findContainer(bundleId2), EqUnitRoleEnum.PAYLOAD, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		//Now detach the first slave unit
		try {
			detachFromInventory(slaveUnit1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// This is checked before the second detach, so the swipe event is known to come from
		// removing a payload while another one is still attached.
		assertTrue("Missing swipe event", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_SWIPE, ctrUnit));

		//Now detach the last slave unit to see if unbundle event is fired
		try {
			detachFromInventory(slaveUnit2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrue("Missing unbundle event", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_UNBUNDLE, ctrUnit));
		endHibernate();
	}


    /**
     * Attaching two accessories one after the other to a yard container must dismount the first.
     */
    public void testAcryDismountEvent1() {

        final String ctrId = "ADEU1234001";
        final String acryId1 = "ADECZ01";
        final String acryId2 = "ADECZ02";


        // The ids are fixed, so units left from an earlier run would otherwise still exist when
        // setup starts.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Delete all units
                purgeUnitsByEqId(acryId1);
                purgeUnitsByEqId(acryId2);
                purgeUnitsByEqId(ctrId);

            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId2);
            }
        });
        // The steps below run in one session that ends at endHibernate. Units are reloaded by id
        // so they belong to this session and reflect the setup transactions above.
        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        Unit acryUnit1 = null;
        Unit acryUnit2 = null;
        try {
            // Attaching a second accessory through this call dismounts the first one, as the
            // assertions below expect: a UNIT_DISMOUNT event on the container, and the first
            // accessory becomes PRIMARY with no related unit.
            acryUnit1 = ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            acryUnit2 = ctrUnit.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //Validate the dismount event
        assertTrue("Missing dismount event", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));
        //Validate the dismounted is now fine on its own
        assertNull(acryUnit1.getUnitRelatedUnit());
        assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit1.getUnitEqRole());
        //Validate the equipment that was already attached is still attached
        assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());

        //Dismounted unit cannot be detached further
        try {
            // The accessory was already dismounted by the second attach, so detaching it again
            // must fail with UNIT_CANNOT_DETACH_AS_NOT_ATTACHED.
            acryUnit1.detachFromInventory(ctrUnit);
            // This is reached only if the detach above did not throw.
            fail("should fail as it is already detached");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNIT_CANNOT_DETACH_AS_NOT_ATTACHED);
        }
        endHibernate();
    }


    /**
     * Two accessories attached with attachMultipleEq stay attached together until one is detached
     * explicitly.
     */
    public void testAcryDismountEvent2() {

        final String ctrId = "ADEU2234001";
        final String acryId1 = "ADECZ03";
        final String acryId2 = "ADECZ04";


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Delete all units
                purgeUnitsByEqId(acryId1);
                purgeUnitsByEqId(acryId2);
                purgeUnitsByEqId(ctrId);

            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId2);
            }
        });
        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        Unit acryUnit1 = null;
        Unit acryUnit2 = null;
        try {
            acryUnit1 = ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            // Unlike validateLocationAndAttachEquipment in the first dismount test, attaching the
            // second accessory this way leaves the first in place, so no dismount event is
            // recorded at this point.
            acryUnit2 = attachMultipleEq(ctrUnit, acryId2, EqUnitRoleEnum.ACCESSORY, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //Validate no dismount event
        assertFalse("Dismount event not expected", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));
        //Verify no dismount performed
        assertEquals(ctrUnit, acryUnit1.getUnitRelatedUnit());
        //Validate the equipment that was already attached is still attached
        assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());
        //Validate the roles
        assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit2.getUnitEqRole());


        try {
            // An explicit detach is what records the dismount here. Only the detached accessory
            // goes back to PRIMARY; the other stays attached as ACCESSORY.
            acryUnit1.detachFromInventory(ctrUnit);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        //Validate the dismount event
        assertTrue("Dismount event expected", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));
        //Validate the dismounted is now fine on its own
        assertNull(acryUnit1.getUnitRelatedUnit());
        assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit1.getUnitEqRole());

        assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());
        assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit2.getUnitEqRole());
        endHibernate();
    }


    /*
     * Builds carriage, payload and accessory attachments on containers and chassis,
     * then checks getAttachedUnit from each parent unit after a reload.
     */
    public void testGetCurrentlyAttachedUnit() {

        final String ctrId1 = "PCTU1234001";
        final String ctrId2 = "PCTU2234002";
        final String chsId = "PCTCZ01";

        final String chsacryId1 = "PCTACRY01";
        final String chsacryId2 = "PCTACRY02";

        final String ctrAcryId1 = "PCTACRY03";
        final String ctrAcryId2 = "PCTACRY04";
        final String ctrAcryId3 = "PCTACRY05";

        final String ctrChspayloadId1 = "PCTU3234002";
        final String ctrChspayloadId2 = "PCTU4234002";

        final String ctrPayloadId1 = "PCTU5234002";
        final String ctrPayloadId2 = "PCTU6234002";

        final String payloadChsId1 = "PCTCZ02";
        final String payloadChsId2 = "PCTCZ03";
        final String payloadChsAcryId1 = "PCTACRY07";
        final String payloadCtrAcryId1 = "PCTACRY06";


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrAcryId1);
                purgeUnitsByEqId(ctrAcryId2);
                purgeUnitsByEqId(ctrAcryId3);
                purgeUnitsByEqId(chsacryId1);
                purgeUnitsByEqId(chsacryId2);
                purgeUnitsByEqId(ctrChspayloadId1);
                purgeUnitsByEqId(ctrChspayloadId2);
                purgeUnitsByEqId(ctrPayloadId1);
                purgeUnitsByEqId(ctrPayloadId2);
                purgeUnitsByEqId(payloadCtrAcryId1);
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
                purgeUnitsByEqId(payloadChsAcryId1);
                purgeUnitsByEqId(payloadChsId1);
                purgeUnitsByEqId(payloadChsId2);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
                findOrCreateTestAcry(ctrAcryId1);
                findOrCreateTestAcry(ctrAcryId2);
                findOrCreateTestAcry(ctrAcryId3);
                findOrCreateTestAcry(chsacryId1);
                findOrCreateTestAcry(chsacryId2);
                //ctrChspayloadId1 & ctrChspayloadId2 are created later.
                findOrCreateTestChs(payloadChsId1);
                findOrCreateTestChs(payloadChsId2);
                findOrCreateTestAcry(payloadChsAcryId1);
                findOrCreateTestAcry(payloadCtrAcryId1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Chassis chs = Chassis.findChassis(chsId);
                // The chassis get their in-yard unit from createInYardUfv, while containers get
                // theirs from makeUfv below.
                createInYardUfv(chs);
                chs = Chassis.findChassis(payloadChsId1);
                createInYardUfv(chs);
                chs = Chassis.findChassis(payloadChsId2);
                createInYardUfv(chs);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
                    makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
                    makeUfv(ctrPayloadId1, UfvTransitStateEnum.S40_YARD);
                    makeUfv(ctrPayloadId2, UfvTransitStateEnum.S40_YARD);
                    // These are the containers later attached to the chassis as PAYLOAD; they are
                    // created here and not in the equipment block above.
                    makeUfv(ctrChspayloadId1, UfvTransitStateEnum.S40_YARD);
                    makeUfv(ctrChspayloadId2, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();
        Unit ctrUnit1 = reloadUnitById(ctrId1);
        Unit ctrUnit2 = reloadUnitById(ctrId2);
        Unit chsUnit = reloadUnitById(chsId);
        Unit ctrPayloadUnit1 = null;
        Unit ctrPayloadUnit2 = null;
        Unit chsPayloadUnit1 = null;
        Unit chsPayloadUnit2 = null;
        Unit ctrAcryUnit1 = null;
        Unit ctrAcryUnit2 = null;
        Unit ctrAcryUnit3 = null;
        Unit chsAcryUnit1 = null;
        Unit chsAcryUnit2 = null;
//************ CONTAINER dangling all payload on ctrUnit1 ******************
        try {
            ctrPayloadUnit1 = attachMultipleEq(ctrUnit1, ctrPayloadId1, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);

        }

        try {
            ctrPayloadUnit2 = attachMultipleEq(ctrUnit1, ctrPayloadId2, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            attachMultipleEq(ctrPayloadUnit2, payloadCtrAcryId1, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        try {
            ctrAcryUnit1 = attachMultipleEq(ctrUnit1, ctrAcryId1, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            ctrAcryUnit2 = attachMultipleEq(ctrUnit1, ctrAcryId2, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            // This accessory goes on the second container, so the lookups below can tell the
            // containers' accessories apart.
            ctrAcryUnit3 = attachMultipleEq(ctrUnit2, ctrAcryId3, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //************ CHASSIS dangling all payload and acry on chsUnit ******************

        try {
            // Chassis accessories use ACCESSORY_ON_CHS, while accessories on containers use
            // ACCESSORY.
            chsAcryUnit1 = attachMultipleEq(chsUnit, chsacryId1, EqUnitRoleEnum.ACCESSORY_ON_CHS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            chsAcryUnit2 = attachMultipleEq(chsUnit, chsacryId2, EqUnitRoleEnum.ACCESSORY_ON_CHS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            chsPayloadUnit1 = attachMultipleEq(chsUnit, ctrChspayloadId1, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        try {
            chsPayloadUnit2 = attachMultipleEq(chsUnit, ctrChspayloadId2, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //Attach carriage chassis on both containers
        try {
            attachMultipleEq(ctrUnit1, chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            attachMultipleEq(ctrUnit2, chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);

        }
        // Only the second piggy-backed chassis is kept, because it is the one that receives an
        // accessory below.
        Unit payloadChsUnit = null;
        try {
            //Also pig back attach a chassis on the chassis.
            attachMultipleEq(chsUnit, payloadChsId1, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            //Also pig back attach a chassis on the chassis.
            payloadChsUnit = attachMultipleEq(chsUnit, payloadChsId2, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //Attach a single chassis acry on the payloadchassis2
        try {
            // If the attach above failed, payloadChsUnit is still null when it reaches here.
            attachMultipleEq(payloadChsUnit, payloadChsAcryId1, EqUnitRoleEnum.ACCESSORY_ON_CHS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }



//************ FLUSH AND RELOAD ONCE ******************
        endHibernate();

        // A new session starts after the flush, so every unit and equipment is reloaded here and
        // earlier references are not reused.
        startHibernateAtYard1111();
        //Reload all
        ctrUnit1 = reloadUnitById(ctrId1);
        ctrUnit2 = reloadUnitById(ctrId2);


        Unit ctrChsPayloadUnit1 = reloadUnitById(ctrChspayloadId1);
        Unit ctrChsPayloadUnit2 = reloadUnitById(ctrChspayloadId2);
        chsUnit = reloadUnitById(chsId);
        Chassis chs = Chassis.findChassis(chsId);

        //Verify carriage chassis from both container
        assertEquals(chsUnit, ctrUnit1.getAttachedUnit(chs));
        // One chassis was attached as CARRIAGE to both containers, and each container must still
        // resolve it after the reload.
        assertEquals(chsUnit, ctrUnit2.getAttachedUnit(chs));

        //Verify Payload Units for Containers
        assertEquals(chsUnit, ctrChsPayloadUnit1.getAttachedUnit(chs));
        // The payload containers on the chassis resolve that chassis too, so getAttachedUnit is
        // checked from the payload side as well as from the carrier side.
        assertEquals(chsUnit, ctrChsPayloadUnit2.getAttachedUnit(chs));

        ctrPayloadUnit1 = reloadUnitById(ctrPayloadId1);
        ctrPayloadUnit2 = reloadUnitById(ctrPayloadId2);
        Unit ctrPayloadAcryUnit = reloadUnitById(payloadCtrAcryId1);

        //Container payload and payload accessory check
        assertEquals(ctrPayloadUnit1, ctrUnit1.getAttachedUnit(Container.findContainer(ctrPayloadId1)));
        assertEquals(ctrPayloadUnit2, ctrUnit1.getAttachedUnit(Container.findContainer(ctrPayloadId2)));
        // The accessory hangs on a payload container, so it is looked up from ctrUnit2's sibling
        // payload unit rather than from ctrUnit1.
        assertEquals(ctrPayloadAcryUnit, ctrPayloadUnit2.getAttachedUnit(Equipment.findEquipment(payloadCtrAcryId1)));

        ctrAcryUnit1 = reloadUnitById(ctrAcryId1);
        ctrAcryUnit2 = reloadUnitById(ctrAcryId2);
        ctrAcryUnit3 = reloadUnitById(ctrAcryId3);


        //Container accessory check
        assertEquals(ctrAcryUnit1, ctrUnit1.getAttachedUnit(Equipment.findEquipment(ctrAcryId1)));
        assertEquals(ctrAcryUnit2, ctrUnit1.getAttachedUnit(Equipment.findEquipment(ctrAcryId2)));
        assertEquals(ctrAcryUnit3, ctrUnit2.getAttachedUnit(Equipment.findEquipment(ctrAcryId3)));


        chsAcryUnit1 = reloadUnitById(chsacryId1);
        chsAcryUnit2 = reloadUnitById(chsacryId2);

        //Chassis accessory check
        assertEquals(chsAcryUnit1, chsUnit.getAttachedUnit(Equipment.findEquipment(chsacryId1)));
        assertEquals(chsAcryUnit2, chsUnit.getAttachedUnit(Equipment.findEquipment(chsacryId2)));

        // These variables held the payload containers on the chassis before the reload; from here
        // on they hold the piggy-backed payload chassis units.
        chsPayloadUnit1 = reloadUnitById(payloadChsId1);
        chsPayloadUnit2 = reloadUnitById(payloadChsId2);
        assertEquals(chsPayloadUnit1, chsUnit.getAttachedUnit(Equipment.findEquipment(payloadChsId1)));
        assertEquals(chsPayloadUnit2, chsUnit.getAttachedUnit(Equipment.findEquipment(payloadChsId2)));

        Unit chsPayloadAcryUnit = reloadUnitById(payloadChsAcryId1);
        // The accessory is looked up from the payload chassis it was attached to, not from
        // chsUnit, so this checks a lookup one level down.
        assertEquals(chsPayloadAcryUnit, chsPayloadUnit2.getAttachedUnit(Equipment.findEquipment(payloadChsAcryId1)));


        endHibernate();

    }
	/**
	 * Test swipe carriage from payload
	 * attach a container as payload on a chassis, then attach the same chassis as carriage to another container;
	 * the payload container is released and becomes primary.
	 */
	public void testSwipeCarriageFromPayload() {
		final String ctrId1 = "SCFU1234001";
		final String ctrId2 = "SCFU2234001";
		final String chsId = "SCFCZ01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("SCFU1234001");
				purgeUnitsByEqId("SCFU2234001");
				purgeUnitsByEqId("SCFCZ01");
			}
		});
		// Initial conditions
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The chassis equipment is created in a committed transaction before
				// Chassis.findChassis looks it up to make its in-yard visit.
				findOrCreateTestChs("SCFCZ01");
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("SCFU1234001", UfvTransitStateEnum.S40_YARD);
					makeUfv("SCFU2234001", UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis("SCFCZ01"));
			}
		});
		startHibernateAtYard1111();
		Unit ctrUnit1 = reloadUnitById("SCFU1234001");
		Unit ctrUnit2 = reloadUnitById("SCFU2234001");
		Unit chsUnit = reloadUnitById("SCFCZ01");
		// Attach payload first
		try {
			chsUnit.validateLocationAndAttachEquipment("SCFU1234001", EqUnitRoleEnum.PAYLOAD, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Attaching a payload makes the chassis CARRIAGE.
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, ctrUnit1.getUnitEqRole());
		// Swipe carriage
		try {
			ctrUnit2.validateLocationAndAttachEquipment("SCFCZ01", EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Attaching the chassis as carriage to the second container releases the first container's
		// payload link. That container becomes PRIMARY again, and the chassis ends with one
		// container.
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
		assertEquals(1, chsUnit.getCtrCount());
		endHibernate();
	}

	/*
 * Test detach container from chassis which has the payload attached.
 * Attach container to chassis; attach payload to same chassis; detach container from chassis (keep the payload)
 */
	public void testDetachCtrFromChassisWithPayload() {
		final String ctrId = "DCFU1234001";
		final String payloadId = "DCFU2234001";
		final String chsId = "DCFCZ01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("DCFU2234001");
				purgeUnitsByEqId("DCFU1234001");
				purgeUnitsByEqId("DCFCZ01");
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("DCFU1234001", UfvTransitStateEnum.S40_YARD);
					makeUfv("DCFU2234001", UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs("DCFCZ01");
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis("DCFCZ01"));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById("DCFU1234001");
		Unit chsUnit = reloadUnitById("DCFCZ01");

		Unit payloadUnit = null;
		try {
			payloadUnit = chsUnit.validateLocationAndAttachEquipment("DCFU2234001", EqUnitRoleEnum.PAYLOAD, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		//Chassis -> payload
		assertEquals(EqUnitRoleEnum.PAYLOAD, payloadUnit.getUnitEqRole());
		try {
			// Mounting the container on a chassis that already holds a payload leaves the
			// container PRIMARY.
			attachMultipleEq(ctrUnit, "DCFCZ01", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());

		//Detach container
		try {
			chsUnit.detach(ctrUnit, "Detach", true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Detaching the container leaves the payload still related to the same chassis, and the
		// chassis stays CARRIAGE.
		assertNull(ctrUnit.getUnitRelatedUnit());
		//payload -> chassis (same chassis of detached container)
		assertEquals(chsUnit, payloadUnit.getUnitRelatedUnit());

		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, payloadUnit.getUnitEqRole());

		endHibernate();
	}

	/**
	 * Test detaching an accessory from a chassis that carries another chassis as payload.
	 * The payload chassis must stay attached.
	 */
	public void testDetachAcryFromChsWithBundle() {
		final String chsId1 = "FCWCZ01";
		final String chsId2 = "FCWCZ02";
		final String acryId = "FCWACR01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("FCWACR01");
				purgeUnitsByEqId("FCWCZ02");
				purgeUnitsByEqId("FCWCZ01");
			}
		});
		// Initial conditions
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry("FCWACR01");
				findOrCreateTestChs("FCWCZ02");
				findOrCreateTestChs("FCWCZ01");
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis("FCWCZ01"));
			}
		});

		startHibernateAtYard1111();
		ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);

		Unit chsUnit = reloadUnitById("FCWCZ01");
		Unit chsPayloadUnit = null;
		try {
			// The second chassis is attached as payload before the accessory. The detach below
			// must then remove only the accessory.
			chsPayloadUnit = chsUnit.attachPayload(Chassis.findChassis("FCWCZ02"));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit acryUnit = null;
		try {
			acryUnit = chsUnit.attachAccessoryOnChassis(Equipment.findEquipment("FCWACR01"));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			detach(acryUnit, chsUnit, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit.getUnitEqRole());
		// Test the relationships
		assertNull(acryUnit.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, chsPayloadUnit.getUnitEqRole());
		// The payload chassis must still point to the carrying chassis after the accessory is
		// gone.
		assertEquals(chsUnit, chsPayloadUnit.getUnitRelatedUnit());
		endHibernate();
	}

	/**
	 * Two containers are mounted on one chassis. Detaching the first one's carriage must leave
	 * only the second container on the chassis.
	 */
	public void testDetachCarriage() {
		final String ctrId1 = "TDCU1234001";
		final String ctrId2 = "TDCU2234001";
		final String chsId = "TDCZ01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("TDCU1234001");
				purgeUnitsByEqId("TDCU2234001");
				purgeUnitsByEqId("TDCZ01");
			}
		});
		// Initial conditions
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("TDCU1234001", UfvTransitStateEnum.S10_ADVISED);
					makeUfv("TDCU2234001", UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs("TDCZ01");
			}
		});
		startHibernateAtYard1111();
		// Attach the first carriage
		Unit ctrUnit1 = reloadUnitById("TDCU1234001");
		try {
			attachMultipleEq(ctrUnit1, "TDCZ01", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Flushed so the chassis reloaded below sees this attachment when its container count is
		// taken.
		flushHibernate();
		// Attach second carriage
		Unit ctrUnit2 = reloadUnitById("TDCU2234001");
		try {
			attachMultipleEq(ctrUnit2, "TDCZ01", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		flushHibernate();
		// Test the carriage count on the chassis
		Unit chsUnit = reloadUnitById("TDCZ01");
		// One chassis carries both containers, so the count is 2.
		assertEquals(2, chsUnit.getCtrCount());
		// Detach the first carriage
		try {
			ctrUnit1.detachCarriage("Detach ctrUnit1");
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Check the count
		assertEquals(1, chsUnit.getCtrCount());
		// With one container left, the iterator holds exactly ctrUnit2.
		assertEquals(ctrUnit2, chsUnit.getCtrUnits().iterator().next());
		endHibernate();
	}

	/**
	 * Detach all accessories attached to a chassis that carries a container
	 */
	public void testDetachAccessoriesOnCarriage() {
		final String ctrId = "DAOU1234001";
		final String chsId = "DAOZ01";
		final String acryId1 = "DAOACRY01";
		final String acryId2 = "DAOACRY02";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("DAOACRY01");
				purgeUnitsByEqId("DAOACRY02");
				purgeUnitsByEqId("DAOU1234001");
				purgeUnitsByEqId("DAOZ01");
			}
		});
		// Initial conditions
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("DAOU1234001", UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs("DAOZ01");
				findOrCreateTestAcry("DAOACRY01");
				findOrCreateTestAcry("DAOACRY02");
			}
		});
		startHibernateAtYard1111();
		// Carry the ctr on the chassis
		Unit ctrUnit = reloadUnitById("DAOU1234001");
		try {
			// The container is carried on the chassis before the accessories go on. The bulk
			// detach then runs on a chassis that also carries a container.
			attachMultipleEq(ctrUnit, "DAOZ01", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit chsUnit = reloadUnitById("DAOZ01");
		// Attach the accessories
		try {
			attachMultipleEq(chsUnit, "DAOACRY01", EqUnitRoleEnum.ACCESSORY_ON_CHS);
			attachMultipleEq(chsUnit, "DAOACRY02", EqUnitRoleEnum.ACCESSORY_ON_CHS);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Check the count
		assertEquals(2, chsUnit.getAccessoryOnChsCount());
		// Now dettach all accessories
		try {
			// Removes every accessory on the chassis in one call, so the count drops from 2 to 0.
			chsUnit.detachAccessoriesOnChassis("Detach all accessories");
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The accessory count should now be zero
		assertEquals(0, chsUnit.getAccessoryOnChsCount());
		endHibernate();
	}

	/**
	 * Load a container carried on a chassis (with an accessory on it) onto a vessel and make sure that
	 * the chassis stays in the yard at the configured chassis dismount slot.
	 */
	public void testChsDismountSlot() {
		final String ctrId = "CDSU1234001";
		final String chsId = "CDSZ01";
		final String acryId = "CDSACRY01";
		final String cvId = "CDSCV01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("CDSACRY01");
				purgeUnitsByEqId("CDSU1234001");
				purgeUnitsByEqId("CDSZ01");
			}
		});
		// Initial conditions
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("CDSU1234001", UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs("CDSZ01");
				findOrCreateTestAcry("CDSACRY01");
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis("CDSZ01"));
			}
		});
		// Create the vessel visit and make sure it is at the facility
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv = createTestVesselVisit("CDSCV01", "POPEYE");
				if (!cv.isAtFacility()) {
					cv.arriveToFacility(null);
				}
			}
		});
		startHibernateAtYard1111();
		// Get the container unit
		Unit ctrUnit = reloadUnitById("CDSU1234001");
		// Put the container on the chassis
		try {
			ctrUnit.validateLocationAndAttachEquipment("CDSZ01", EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The carriage attachment is committed first. The declared outbound visit is then set on a
		// freshly reloaded unit in a separate transaction.
		endHibernate();
		// Tell the container it's going on a vessel
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit ctrUnit = reloadUnitById("CDSU1234001");
				CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), "CDSCV01");
				try {
					// Declares the vessel visit as the container's outbound carrier before it is
					// moved to a stow position on that vessel.
					getRerouteMngr().updateDeclaredObCv(ctrUnit, cv);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		String chsSlot = "TEST";
		// Set the dismount slot
		Object oldChsSlot = null;
		try {
			startHibernateAtYard1111();
			// Stow the accessory on the chassis with the container on it
			Unit chsUnit = reloadUnitById("CDSZ01");
			try {
				chsUnit.validateLocationAndAttachEquipment("CDSACRY01", EqUnitRoleEnum.ACCESSORY_ON_CHS, true, false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// The accessory attachment is committed in its own session before the dismount slot
			// setting changes. The move then runs in a fresh session with the new setting.
			endHibernate();
			startHibernateAtYard1111();
			oldChsSlot = getSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT);
			setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, chsSlot);
			endHibernate();

			startHibernateAtYard1111();
			ctrUnit = reloadUnitById("CDSU1234001");
			Unit chsUnit2 = reloadUnitById("CDSZ01");
			// Uses the same visit id as at setup, so the stow position refers to that vessel
			// visit.
			CarrierVisit cv = createTestVesselVisit("CDSCV01", "POPEYE");
			LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);
			try {
				ctrUnit.move(stowPos);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// Validate that the container is no longer on the chassis and that the chassis is still in the yard
			assertNull(ctrUnit.getCarriageUnit());
			assertEquals(0, chsUnit2.getCtrCount());
			assertNull(ctrUnit.getAttachedUnit(Chassis.findChassis("CDSZ01")));
			assertTrue(chsUnit2.findCurrentPosition().isYardPosition());
			// Get the UFV's
			UnitFacilityVisit ctrUfv = ctrUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			UnitFacilityVisit chsUfv = chsUnit2.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			// The container becomes S60_LOADED while the chassis visit stays S40_YARD.
			assertEquals(UfvTransitStateEnum.S60_LOADED, ctrUfv.getUfvTransitState());
			assertEquals(UfvTransitStateEnum.S40_YARD, chsUfv.getUfvTransitState());
			// The chassis stays S40_YARD at the configured slot rather than leaving with the
			// container.
			assertEquals(chsSlot, chsUnit2.findCurrentPosition().getPosSlot());
			endHibernate();
		} finally {
			startHibernateAtYard1111();
			// Runs in a finally block so the previous dismount slot is written back even when an
			// assertion above fails. Otherwise later tests in the same database would see the
			// "TEST" slot.
			setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, oldChsSlot);
			endHibernate();
		}
	}

	/**
	 * With 'Enforce Single Equipment Use' set on the operator, making a container active at a second yard
	 * while it is already active at another yard must fail.
	 */
	public void testOprEnforceSingleEqUseForCtr() {
		String ctrId = "OESU1234001";
		// Purge all units
		startHibernateAtYard1111();
		purgeUnitsByEqId("OESU1234001");
		endHibernate();
		// The container is purged at both yards. A unit left at yard 1211 from an earlier run
		// would change what the second makeUfv does.
		startHibernateAtYard1211();
		purgeUnitsByEqId("OESU1234001");
		endHibernate();
		// make the ctr active at yard 1111
		startHibernateAtYard1111();
		try {
			makeUfv("OESU1234001", UfvTransitStateEnum.S20_INBOUND);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
		// Set "Enforce Single Equipment Use"
		startHibernateAtCpx11();
		Operator opr = ContextHelper.getThreadOperator();
		Boolean isSingleEqUse = opr.getOprEnforceSingleEqUse();
		opr.setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, true);
		endHibernate();
		try {
			// Try to make the ctr active at yard 1211
			startHibernateAtYard1211();
			try {
				makeUfv("OESU1234001", UfvTransitStateEnum.S20_INBOUND);
				fail("allows multiple use");
			} catch (BizViolation inBizViolation) {
				// The second makeUfv at another yard must throw this violation. The fail call
				// above is reached only if it doesn't throw.
				assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ACTIVE);
			}
			endHibernate();
		} finally {
			// Reset
			startHibernateAtYard1111();
			opr = ContextHelper.getThreadOperator();
			// Restores the value read before the change. The operator is read again here because
			// the session that changed it has already ended.
			opr.setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, isSingleEqUse);
			endHibernate();
		}
	}

	//This test case is mainly to test the opr_enforce_single_eq_use field.
	//And also test that the attachment will be based on the operator field called opr_enforce_single_eq_use irrespective of the complex to which the unit belongs.
	public void testOprEnforceSingleEqUseAttachChs() {
		//opr_enforce_single_eq_use value attached to the operator belonging to  the three complexes will be tested assuming that all three belong to cpx11
		final String ctrId1 = "EESU2234001";
		final String ctrId2 = "EESU3234001";
		final String ctrId3 = "EESU4234001";
		final String chsId = "EESCZ01";
		// Each container is purged in the yard where it is made below, so a rerun starts without
		// leftover units.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
			}
		});
		sessionForYard2111().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId3);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1211().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});

		// The chassis is found or created from both yards so Chassis.findChassis resolves it in
		// each.
		sessionForYard1211().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});
		sessionForYard2111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		//Giving opr_enforce_single_eq_use value as true for the operator belonging to cpx11
		startHibernateAtCpx11();
		Operator opr = ContextHelper.getThreadOperator();
		// Saved so the finally block can put the operator back as it was for later tests.
		Boolean isSingleEqUse = opr.getOprEnforceSingleEqUse();
		// Set in a session of its own that ends before any unit is made, so every yard below sees
		// the new value.
		opr.setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, true);
		endHibernate();
		try {

			startHibernateAtYard1111();
			try {
				makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();

			startHibernateAtYard1211();
			try {
				makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();

			startHibernateAtYard2111();
			try {
				makeUfv(ctrId3, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();


			startHibernateAtYard1111();
			Unit ctrUnit1 = reloadUnitById(ctrId1);
			try {
				ctrUnit1.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();


			startHibernateAtYard1211();
			Unit ctrUnit2 = reloadUnitById(ctrId2);
			try {
				// While the operator flag is true, the chassis already attached to ctrUnit1 at
				// yard 1111 cannot be attached here, even with the third flag set.
				ctrUnit2.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
				fail("chassis already active in complex1");
			} catch (BizViolation inBizViolation) {
				assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ACTIVE);
			}
			endHibernate();
			startHibernateAtYard2111();
			Unit ctrUnit3 = reloadUnitById(ctrId3);
			try {
				// Under the same flag, the same attach made at yard 2111 must succeed.
				ctrUnit3.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();
			startHibernateAtCpx11();
			opr = ContextHelper.getThreadOperator();
			// Once the flag is false, the attach refused at yard 1211 must succeed, though the
			// chassis is still attached at yard 1111.
			opr.setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, false);
			endHibernate();

			startHibernateAtYard1211();
			ctrUnit2 = reloadUnitById(ctrId2);
			try {
				ctrUnit2.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();
		} finally {
			startHibernateAtYard1111();
			opr = ContextHelper.getThreadOperator();
			opr.setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, isSingleEqUse);
			endHibernate();
		}
	}

	// Checks how the two boolean flags of validateLocationAndAttachEquipment govern accessories:
	// the third lets the call take equipment from another unit, and the fourth lets more than one
	// accessory share the role.
	public void testAcryDoNotAllowMultiAndDontSwipe() {
		final String ctrId1 = "ADNU1234001";
		final String ctrId2 = "ADNU2234001";
		final String acryId1 = "ADNACRY01";
		final String acryId2 = "ADNACRY02";
		final String acryId3 = "ADNACRY03";
		final String acryId4 = "ADNACRY04";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(acryId1);
				purgeUnitsByEqId(acryId2);
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId1);
				findOrCreateTestAcry(acryId2);
				findOrCreateTestAcry(acryId3);
				findOrCreateTestAcry(acryId4);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit1 = reloadUnitById(ctrId1);
		try {
			ctrUnit1.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// With both flags false a second accessory is refused with UNITS__ROLE_IN_USE, since
			// ctrUnit1 already holds acryId1 in the accessory role.
			ctrUnit1.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, false, false);
			fail("allows multiple accessories");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS__ROLE_IN_USE);
		}
		Unit ctrUnit2 = reloadUnitById(ctrId2);
		try {
			ctrUnit2.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// The fourth flag allows several accessories but not taking one that another container
			// holds; acryId2 sits on ctrUnit2, so this must fail with UNITS__EQUIP_IN_USE.
			ctrUnit1.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, false, true);
			fail("accessory is already attached to some other container, can't swipe");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_IN_USE);
		}

		try {
			// With the third flag true and the fourth false, acryId2 is taken from ctrUnit2 and
			// replaces acryId1, which the asserts below confirm by finding acryId1 unattached.
			ctrUnit1.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit acryUnit1 = reloadUnitById(acryId1);
		assertNull(acryUnit1.getUnitRelatedUnit());
		Unit acryUnit2 = reloadUnitById(acryId2);
		assertEquals(ctrUnit1, acryUnit2.getUnitRelatedUnit());

		try {
			ctrUnit1.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, false, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// acryUnit1 was loaded before this attach; the check relies on the same session handing
		// back the same instance, so it sees the new relation without a reload.
		assertEquals(ctrUnit1, acryUnit1.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit2.getUnitRelatedUnit());

		try {
			ctrUnit1.validateLocationAndAttachEquipment(acryId3, EqUnitRoleEnum.ACCESSORY, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit acryUnit3 = reloadUnitById(acryId3);
		assertEquals(ctrUnit1, acryUnit1.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit3.getUnitRelatedUnit());

		try {
			// ctrUnit2 lost acryId2 above, so its accessory role is free and even the strictest
			// call succeeds here.
			ctrUnit2.validateLocationAndAttachEquipment(acryId4, EqUnitRoleEnum.ACCESSORY, false, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// Both flags true take acryId4 from ctrUnit2 and add it, leaving all four accessories
			// on ctrUnit1.
			ctrUnit1.validateLocationAndAttachEquipment(acryId4, EqUnitRoleEnum.ACCESSORY, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit acryUnit4 = reloadUnitById(acryId4);
		assertEquals(ctrUnit1, acryUnit1.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit3.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit4.getUnitRelatedUnit());

		endHibernate();
	}

	public void testAttachChassisShouldSwipeOldChassisIfSwipeAllowed() {
		final String ctrId1 = "CSSU1234001";
		final String ctrId2 = "CSSU2234001";
		final String chsId1 = "CSSZ01";
		final String ctrId3 = "CSSU3234001";
		final String ctrId4 = "CSSU4234001";
		final String chsId2 = "CSSZ02";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(ctrId3);
				purgeUnitsByEqId(ctrId4);
				purgeUnitsByEqId(chsId1);
				purgeUnitsByEqId(chsId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId3, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId4, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId1);
				findOrCreateTestChs(chsId2);
			}
		});

		// Each chassis needs an in-yard visit so that reloadUnitById can find a unit for it.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId1));
				createInYardUfv(Chassis.findChassis(chsId2));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit1 = reloadUnitById(ctrId1);
		Unit ctrUnit2 = reloadUnitById(ctrId2);
		Unit ctrUnit3 = reloadUnitById(ctrId3);
		Unit ctrUnit4 = reloadUnitById(ctrId4);

		Unit chsUnit1 = reloadUnitById(chsId1);
		Unit chsUnit2 = reloadUnitById(chsId2);

		try {
			// The fourth flag lets two containers share one chassis, giving two pairs for the
			// swipe below to split.
			ctrUnit1.validateLocationAndAttachEquipment(chsId1, EqUnitRoleEnum.CARRIAGE, false, true);
			ctrUnit2.validateLocationAndAttachEquipment(chsId1, EqUnitRoleEnum.CARRIAGE, false, true);
			ctrUnit3.validateLocationAndAttachEquipment(chsId2, EqUnitRoleEnum.CARRIAGE, false, true);
			ctrUnit4.validateLocationAndAttachEquipment(chsId2, EqUnitRoleEnum.CARRIAGE, false, true);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(chsUnit1, ctrUnit1.getCarriageUnit());
		assertEquals(chsUnit1, ctrUnit2.getCarriageUnit());
		assertEquals(chsUnit2, ctrUnit3.getCarriageUnit());
		assertEquals(chsUnit2, ctrUnit4.getCarriageUnit());

		try {
			// swiping the second chassis onto ctrUnit1 takes it away from ctrUnit3 and ctrUnit4
			ctrUnit1.validateLocationAndAttachEquipment(chsId2, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Only the swiped chassis changes hands: ctrUnit2 keeps chsId1 although ctrUnit1 left it,
		// while ctrUnit3 and ctrUnit4 both lose chsId2.
		assertEquals(chsUnit2, ctrUnit1.getCarriageUnit());
		assertEquals(chsUnit1, ctrUnit2.getCarriageUnit());
		assertNull(ctrUnit3.getCarriageUnit());
		assertNull(ctrUnit4.getCarriageUnit());

		endHibernate();
	}

	/**
	 * Tests that swiping a second chassis onto a unit that already carries one
	 * records a 'Unit Dismount' event for the unit.
	 */
	public void testSwipeEvent() {
		final String ctrId = "TSEU1234001";
		final String chsId1 = "TSECZ01";
		final String chsId2 = "TSECZ02";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId1);
				purgeUnitsByEqId(chsId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId1);
				findOrCreateTestChs(chsId2);
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit1 = null;
		try {
			// No chassis is attached yet, so no swipe is needed.
			chsUnit1 = ctrUnit.attachEquipment(Chassis.findChassis(chsId1), EqUnitRoleEnum.CARRIAGE, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit chsUnit2 = null;
		try {
			// Swiping replaces chsId1, which must record a UNIT_DISMOUNT event against the
			// container.
			chsUnit2 = ctrUnit.attachEquipment(Chassis.findChassis(chsId2), EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(chsUnit2, ctrUnit.getCarriageUnit());
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));
		endHibernate();
	}

	public void testDetachUnitFromItself() {
		final String ctrId = "DUFU1234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		try {
			// A unit may not be detached from itself, and the specific error key is expected
			// rather than any failure.
			detach(ctrUnit, ctrUnit, "detach from itself");
			fail("allows detaching unit from itself");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNIT_CANNOT_DETACH_FROM_ITSELF);
		}
		endHibernate();
	}

	public void testDetachUnitFromUnitNotInCombo() {
		final String ctrId = "DNCU1234001";
		final String chsId = "DNCZ01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		try {
			// The chassis has its own in-yard unit but was never attached, so detaching must fail
			// with UNIT_CANNOT_DETACH_AS_NOT_ATTACHED.
			detach(ctrUnit, chsUnit, "detach should fail");
			fail("allows detaching unit from unit which is not attached");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNIT_CANNOT_DETACH_AS_NOT_ATTACHED);
		}
		try {
			// should pass silently
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}

  public void testInvFacadeAttach() {
    final String ctrId1 = "IFAU1234001";
    final String ctrId2 = "IFAU2234001";
    final String chsId1 = "IFACZ01";
    final String chsId2 = "IFACZ02";
    // Each setup step runs in its own callback, so purge, visit creation, equipment creation and
    // in-yard visits happen in that order in separate transactions.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);
        purgeUnitsByEqId(chsId1);
        purgeUnitsByEqId(chsId2);
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
          makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        // The chassis must exist before Chassis.findChassis can return it for its yard visit in
        // the next transaction.
        findOrCreateTestChs(chsId1);
        findOrCreateTestChs(chsId2);
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        createInYardUfv(Chassis.findChassis(chsId1));
        createInYardUfv(Chassis.findChassis(chsId2));
      }
    });

    // Units are read in a short session and used after endHibernate only for their gkeys, which
    // the facade calls take as plain values.
    startHibernateAtYard1111();
    Unit ctrUnit1 = reloadUnitById(ctrId1);
    Unit ctrUnit2 = reloadUnitById(ctrId2);
    Unit chsUnit1 = reloadUnitById(chsId1);
    Unit chsUnit2 = reloadUnitById(chsId2);
    endHibernate();

    //test attaching units
    assertTrueResponseSuccess(invokeAttachEquipment(chsId1, ctrUnit1.getUnitGkey(),
        EqUnitRoleEnum.CARRIAGE));

    // The attach runs through the facade outside this session, so the units are reloaded in a
    // fresh session to see the committed relation.
    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);
    chsUnit1 = reloadUnitById(chsId1);

    assertEquals(chsUnit1, ctrUnit1.getCarriageUnit());
    endHibernate();

    //Test swapping unit
    assertTrueResponseSuccess(invokeAttachEquipment(chsId2, ctrUnit1.getUnitGkey(),
        EqUnitRoleEnum.CARRIAGE));

    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);
    chsUnit2 = reloadUnitById(chsId2);

    assertEquals(chsUnit2, ctrUnit1.getCarriageUnit());
    endHibernate();

    //do swap test with a smaller attach list
    assertTrueResponseSuccess(invokeAttachEquipment(chsId1, ctrUnit2.getUnitGkey(),
        EqUnitRoleEnum.CARRIAGE));

    //Now updating both equip at the same time:
    assertTrueResponseSuccess(invokeAttachEquipment(ctrUnit1.getUnitGkey(), chsId1, EqUnitRoleEnum.CARRIAGE, Boolean.TRUE, true));

    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);
    ctrUnit2 = reloadUnitById(ctrId2);
    chsUnit1 = reloadUnitById(chsId1);
    chsUnit2 = reloadUnitById(chsId2);

    // chsUnit1 is expected as carriage of both containers after the second overload call.
    assertEquals(chsUnit1, ctrUnit1.getCarriageUnit());
    assertEquals(chsUnit1, ctrUnit2.getCarriageUnit());

    // chsId2 was the carriage of ctrUnit1 before the last call; an empty list shows nothing still
    // refers to it.
    assertEquals(0, chsUnit2.getUnitsToDetachFrom().size());


    endHibernate();
  }

  public void testInvFacadeAccessoryAttach() {
    final String ctrId1 = "DOBC1234001";
    final String accId1 = "DOBACC10";
    final String accTypeId = "MG01";
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(accId1);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          // The equipment type must exist before the accessory that refers to it can be created.
          EquipType.findOrCreateEquipType(accTypeId);
          Accessory.findOrCreateAccessory(accId1, accTypeId, DataSourceEnum.TESTING);
        } catch (BizViolation bv) {
          failOnException("could not create accessory equipment", bv);
        }
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        createInYardUfv(Accessory.findAccessory(accId1));
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          // The container first gets a departed visit and then, in a later transaction, a yard
          // visit, so the attach runs on a container that already has a departed visit.
          makeUfv(ctrId1, UfvTransitStateEnum.S70_DEPARTED);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });


    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });


    startHibernateAtYard1111();
    Unit ctrUnit1 = reloadUnitById(ctrId1);
    Unit accUnit1 = reloadUnitById(accId1);
    endHibernate();

    //attach the accessory to the container
    assertTrueResponseSuccess(invokeAttachEquipment(ctrId1, accUnit1.getUnitGkey(),
        EqUnitRoleEnum.ACCESSORY));
    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);
    accUnit1 = reloadUnitById(accId1);

    // The relation is read from the accessory side: the accessory's related unit is the container.
    assertEquals(accUnit1.getUnitRelatedUnit(), ctrUnit1);


    endHibernate();
  }

  public void testInvFacadeDetach() {
    final String ctrId = "IFDU1234001";
    final String chsId = "IFDCZ01";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId);
        purgeUnitsByEqId(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        findOrCreateTestChs(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        createInYardUfv(Chassis.findChassis(chsId));
      }
    });

    startHibernateAtYard1111();
    Unit ctrUnit = reloadUnitById(ctrId);
    UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
    UnitFacilityVisit chsUfv = reloadUfvById(chsId);
    endHibernate();

    //Attach unit and then detach it
    assertTrueResponseSuccess(invokeAttachEquipment(chsId, ctrUnit.getUnitGkey(),
        EqUnitRoleEnum.CARRIAGE));

    // Here the detach passes the chassis gkey first and the container gkey second;
    // testSwapCtrChsDetachCall passes them the other way round.
    assertTrueResponseSuccess(invokeDetachEquipment(chsUfv.getUfvUnit().getUnitGkey(),
        ctrUfv.getUfvUnit().getUnitGkey()));

    startHibernateAtYard1111();
    ctrUnit = reloadUnitById(ctrId);
    reloadUnitById(chsId);

    assertNull(ctrUnit.getCarriageUnit());

    endHibernate();
  }

  public void testSwapCtrChsDetachCall() {
    final String ctrId1 = "DSUU1234001";
    final String ctrId2 = "DSUU2234001";
    final String chsId = "DSUCZ01";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);
        purgeUnitsByEqId(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
          makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        findOrCreateTestChs(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        createInYardUfv(Chassis.findChassis(chsId));
      }
    });

    startHibernateAtYard1111();
    Unit ctrUnit1 = reloadUnitById(ctrId1);
    Unit ctrUnit2 = reloadUnitById(ctrId2);
    Unit chsUnit = reloadUnitById(chsId);
    UnitFacilityVisit chsUfv = reloadUfvById(chsId);
    UnitFacilityVisit ctrUfv1 = reloadUfvById(ctrId1);
    endHibernate();

    //Attach one unit on the chassis and check swapping
    assertTrueResponseSuccess(invokeAttachEquipment(chsId, ctrUnit1.getUnitGkey(),
        EqUnitRoleEnum.CARRIAGE));

    // The chassis is still under ctrUnit1 when it is attached to ctrUnit2.
    assertTrueResponseSuccess(invokeAttachEquipment(ctrUnit2.getUnitGkey(), chsId,
        EqUnitRoleEnum.CARRIAGE, false, true));
    // ctrUnit1 is then detached, so the chassis should stay with ctrUnit2 only.
    assertTrueResponseSuccess(invokeDetachEquipment(ctrUfv1.getUfvUnit().getUnitGkey(),
        chsUfv.getUfvUnit().getUnitGkey()));

    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);
    ctrUnit2 = reloadUnitById(ctrId2);
    chsUnit = reloadUnitById(chsId);
    assertEquals(chsUnit, ctrUnit2.getCarriageUnit());
    assertNull(ctrUnit1.getCarriageUnit());
    // Losing its carriage should record a UNIT_DISMOUNT event against ctrUnit1.
    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit1));
    endHibernate();
  }

  public void testSwapCtrAcryDetachCall() {
    final String ctrId = "SCAU1234001";
    final String acryId = "SCACRY01";
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(acryId);
        purgeUnitsByEqId(ctrId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The accessory gets no yard visit during setup; its visit is read only after the attach
        // succeeds.
        findOrCreateTestAcry(acryId);
      }
    });

    startHibernateAtYard1111();
    Unit ctrUnit = reloadUnitById(ctrId);
    UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
    endHibernate();

    assertTrueResponseSuccess(invokeAttachEquipment(acryId, ctrUnit.getUnitGkey(),
        EqUnitRoleEnum.ACCESSORY));
    startHibernateAtYard1111();
    UnitFacilityVisit acryUfv = reloadUfvById(acryId);
    endHibernate();

    assertTrueResponseSuccess(invokeDetachEquipment(ctrUfv.getUfvUnit().getUnitGkey(),
        acryUfv.getUfvUnit().getUnitGkey()));
    startHibernateAtYard1111();
    ctrUnit = reloadUnitById(ctrId);

    assertEquals(0, ctrUnit.getAccessoryCount());
    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));

    endHibernate();
  }

  public void testSwapChsAcryDetachCall() {
    final String chsId = "SCACZ05";
    final String acryId = "SCACRY3";
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(acryId);
        purgeUnitsByEqId(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        findOrCreateTestAcry(acryId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        findOrCreateTestChs(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        createInYardUfv(Chassis.findChassis(chsId));
      }
    });

    startHibernateAtYard1111();
    Unit chsUnit = reloadUnitById(chsId);
    UnitFacilityVisit chsUfv = reloadUfvById(chsId);
    endHibernate();

    // The role is ACCESSORY_ON_CHS rather than ACCESSORY, so the check below uses
    // getAccessoryOnChsCount.
    assertTrueResponseSuccess(invokeAttachEquipment(acryId, chsUnit.getUnitGkey(),
        EqUnitRoleEnum.ACCESSORY_ON_CHS));
    startHibernateAtYard1111();
    UnitFacilityVisit acryUfv = reloadUfvById(acryId);
    endHibernate();

    assertTrueResponseSuccess(invokeDetachEquipment(chsUfv.getUfvUnit().getUnitGkey(),
        acryUfv.getUfvUnit().getUnitGkey()));
    startHibernateAtYard1111();
    chsUnit = reloadUnitById(chsId);

    assertEquals(0, chsUnit.getAccessoryOnChsCount());
    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, chsUnit));
    endHibernate();
  }

  public void testSwapCtrPayloadDetachCall() {
    final String ctrId1 = "MSPU1234001";
    final String ctrId2 = "SLVU1234001";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
          makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    startHibernateAtYard1111();
    Unit ctrUnit1 = reloadUnitById(ctrId1);
    endHibernate();

    // ctrId2 is attached as payload of ctrUnit1.
    assertTrueResponseSuccess(invokeAttachEquipment(ctrId2, ctrUnit1.getUnitGkey(),
        EqUnitRoleEnum.PAYLOAD));

    startHibernateAtYard1111();
    UnitFacilityVisit ctrUfv2 = reloadUfvById(ctrId2);
    UnitFacilityVisit ctrUfv1 = reloadUfvById(ctrId1);
    endHibernate();

    assertTrueResponseSuccess(invokeDetachEquipment(ctrUfv1.getUfvUnit().getUnitGkey(),
        ctrUfv2.getUfvUnit().getUnitGkey()));
    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);

    assertEquals(0, ctrUnit1.getPayloadCount());
    // Detaching a payload is expected to record UNIT_UNBUNDLE, not the UNIT_DISMOUNT seen for
    // carriage and accessory detaches.
    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_UNBUNDLE, ctrUnit1));
    endHibernate();
  }

  public void testSwapPayloadAcryDetachCall() {
    final String ctrId1 = "MSPU2234001";
    final String ctrId2 = "SLVU2234001";
    final String acryId = "SPACRY4";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);
        purgeUnitsByEqId(acryId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
          makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        findOrCreateTestAcry(acryId);
      }
    });

    startHibernateAtYard1111();
    Unit ctrUnit1 = reloadUnitById(ctrId1);
    endHibernate();

    assertTrueResponseSuccess(invokeAttachEquipment(ctrId2, ctrUnit1.getUnitGkey(),
        EqUnitRoleEnum.PAYLOAD));

    startHibernateAtYard1111();
    Unit ctrUnit2 = reloadUnitById(ctrId2);
    endHibernate();

    // The accessory goes on ctrUnit2 while ctrUnit2 is itself the payload of ctrUnit1.
    assertTrueResponseSuccess(invokeAttachEquipment(acryId, ctrUnit2.getUnitGkey(),
        EqUnitRoleEnum.ACCESSORY));

    startHibernateAtYard1111();
    ctrUnit2 = reloadUnitById(ctrId2);
    // A count of 1 before the detach shows that the drop to 0 below comes from the detach call.
    assertEquals(1, ctrUnit2.getAccessoryCount());
    endHibernate();

    startHibernateAtYard1111();
    UnitFacilityVisit ctrUfv2 = reloadUfvById(ctrId2);
    UnitFacilityVisit acryUfv = reloadUfvById(acryId);
    endHibernate();

    assertTrueResponseSuccess(invokeDetachEquipment(ctrUfv2.getUfvUnit().getUnitGkey(),
        acryUfv.getUfvUnit().getUnitGkey()));
    startHibernateAtYard1111();
    ctrUnit2 = reloadUnitById(ctrId2);

    assertEquals(0, ctrUnit2.getAccessoryCount());
    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit2));
    endHibernate();
  }

	/**
	 * Attaches one chassis unit to another as its payload, then detaches it through the service
	 * call and expects the payload count to go from 1 to 0 and an unbundle event to be recorded.
	 */
	public void testSwapChsPayloadChsDetachCall() {

		final String chsId1 = "SCPZ04";
		final String chsId2 = "SCPZ05";

		// Each setup step commits in its own transaction, so purging, creating equipment and
		// creating yard visits each see what the step before committed.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(chsId2);
				purgeUnitsByEqId(chsId1);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId1);
				findOrCreateTestChs(chsId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId1));
				createInYardUfv(Chassis.findChassis(chsId2));
			}
		});

		startHibernateAtYard1111();

		Unit chsUnit1 = reloadUnitById(chsId1);
		UnitFacilityVisit chsUfv1 = reloadUfvById(chsId1);

		// The session is closed before the service calls, so each check below reloads the unit in
		// a fresh session to read what those calls committed.
		endHibernate();

		assertTrueResponseSuccess(invokeAttachEquipment(chsId2, chsUnit1.getUnitGkey(), EqUnitRoleEnum.PAYLOAD));

		startHibernateAtYard1111();
		chsUnit1 = reloadUnitById(chsId1);
		assertEquals(1, chsUnit1.getPayloadCount());
		endHibernate();

        startHibernateAtYard1111();
        UnitFacilityVisit chsUfv2 = reloadUfvById(chsId2);
        endHibernate();

		// The first gkey is the unit that carries the payload and the second is the payload unit.
		assertTrueResponseSuccess(invokeDetachEquipment(chsUfv1.getUfvUnit().getUnitGkey(), chsUfv2.getUfvUnit().getUnitGkey()));

		startHibernateAtYard1111();
		chsUnit1 = reloadUnitById(chsId1);
		assertEquals(0, chsUnit1.getPayloadCount());

		// The unbundle event is expected on the carrying chassis unit, not on the detached
		// payload.
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_UNBUNDLE,chsUnit1));

		endHibernate();

	}


	/**
	 * A chassis that exists in the yard must still be rejected as a container's payload.
	 */
	public void testAttachChsAsPayloadToACtrShouldFail() {

		final String ctrId = "ACPU1234001";
		final String chsId = "ACPCZ01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);


		try {
			// The rejection is reported under the equipment-not-found key, not a role-specific
			// one.
			ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.PAYLOAD, true, false);
			fail("allows chassis to be loaded as payload on a ctr");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND);
		}
		endHibernate();
	}

	/**
	 * A unit whose visit has departed cannot take a yard unit as payload. The check fails on the
	 * units not being active in the facility.
	 */
	public void testAttachYardUnitToDepartedUnitInRoleOfPayload() {

		final String ctrId = "AYUU1234001";
		final String slaveCtrId = "AYUU2234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(slaveCtrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S70_DEPARTED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
				try {
					makeUfv(slaveCtrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);


		try {
			ctrUnit.validateLocationAndAttachEquipment(slaveCtrId, EqUnitRoleEnum.PAYLOAD, true, false);
			fail("allows attaching yard unit to a departed unit");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY);
		}
		endHibernate();
	}



	/**
	 * An accessory goes on the container's chassis, so a container with no chassis attached must
	 * refuse it.
	 */
	public void testCtrHasNoChsTryAttachAcryOnChs() {

		final String ctrId = "CHNU1234001";
		final String chsId = "CHSNZ01";
		final String chsacryId = "CHSNACRY01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(chsacryId);
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
				findOrCreateTestAcry(chsacryId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);


		try {
			ctrUnit.attachAccessoryOnChassis(Equipment.findEquipment(chsacryId));
			fail("allows attaching chsacry on ctr");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNIT_HAS_NO_CHASSIS_CANNOT_ATTACH_ACCESSORY);
		}
		endHibernate();
	}

	/**
	 * Attaches a chassis to a container, then an accessory through the container. The accessory
	 * ends up related to the chassis unit, not the container.
	 */
	public void testCtrAttachAcryOnChs() {

		final String ctrId = "CHNU2234001";
		final String chsId = "CHSNZ02";
		final String chsacryId = "CHSNACRY01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// This accessory id is shared with the previous test, so it is purged first to
				// keep the tests independent of run order.
				purgeUnitsByEqId(chsacryId);
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
				findOrCreateTestAcry(chsacryId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);

		Unit chsUnit = null;
		Unit chsAcryUnit = null;

		try {
			// The chassis unit returned here is the one checked below, since the accessory is
			// expected to hang off it.
			chsUnit = ctrUnit.attachCarriage(Chassis.findChassis(chsId));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			chsAcryUnit = ctrUnit.attachAccessoryOnChassis(Equipment.findEquipment(chsacryId));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(1, chsUnit.getAccessoryCount());
		assertEquals(chsAcryUnit, chsUnit.getAccessoryUnits().iterator().next());
		assertEquals(chsAcryUnit, chsUnit.getAccessoryOnChsUnits().iterator().next());
		assertEquals(chsUnit, chsAcryUnit.getUnitRelatedUnit());
		endHibernate();
	}





	/**
	 * Loading a container onto a vessel must strip its accessories. They stay in the yard as
	 * primary units, and their outbound routing stays as it was before the container was rerouted.
	 */
	public void testCtrAcryDismountOnLoad() {

		final String ctrId = "CADU1234001";
		final String acryId1 = "CADACRY01";
		final String acryId2 = "CADACRY02";
		final String cvId = "CADCV01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(acryId1);
				purgeUnitsByEqId(acryId2);
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId1);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
				// The vessel visit may already be at the facility, so it is only arrived when it
				// is not.
				if (!cv.isAtFacility()) {
					cv.arriveToFacility(null);
				}
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);

		try {
			ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
			ctrUnit.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		// The accessory's outbound visits are captured before the container is rerouted, so the
		// checks after the load can show they were not changed.
		CarrierVisit acryDeclaredObCv = null;
		CarrierVisit acryActualObCv = null;
		CarrierVisit acryIntendedObCv = null;

		startHibernateAtYard1111();
		Unit acryUnit1 = reloadUnitById(acryId1);
		UnitFacilityVisit acryUfv1 = reloadUfvById(acryId1);
		acryDeclaredObCv = acryUnit1.getUnitRouting().getRtgDeclaredCv();
		acryActualObCv = acryUfv1.getUfvObCv();
		acryIntendedObCv = acryUfv1.getUfvIntendedObCv();
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit ctrUnit = reloadUnitById(ctrId);
				CarrierVisit cv= CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), cvId);
				try {
					// Only the container's declared outbound visit is changed here, not the
					// accessories'.
					getRerouteMngr().updateDeclaredObCv(ctrUnit, cv);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		startHibernateAtYard1111();
		ctrUnit = reloadUnitById(ctrId);
		CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
		LocPosition stowPos = LocPosition.createVesselPosition(cv,"123456",null);
		try {
			// Moving to a vessel slot should put the container in the loaded state and trigger the
			// accessory dismount.
			ctrUnit.move(stowPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertTrue(ctrUnit.findCurrentPosition().isVesselPosition());
		assertEquals(UfvTransitStateEnum.S60_LOADED, ctrUnit.getUnitActiveUfv().getUfvTransitState());
		assertEquals(0, ctrUnit.getAccessoryCount());

		acryUnit1 = reloadUnitById(acryId1);
		UnitFacilityVisit acryUfv = reloadUfvById(acryId1);

		assertTrue(acryUnit1.findCurrentPosition().isYardPosition());
		assertEquals(UfvTransitStateEnum.S40_YARD, acryUnit1.getUnitActiveUfv().getUfvTransitState());
		assertNull(acryUnit1.getUnitRelatedUnit());
		// A dismounted accessory is expected to become a primary unit again with no related unit.
		assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit1.getUnitEqRole());

		// The visits captured earlier came from a session that has since closed, so they are
		// fetched again by gkey before comparing them with entities of this session.
		acryActualObCv = CarrierVisit.hydrate(acryActualObCv.getCvGkey());
		acryIntendedObCv = CarrierVisit.hydrate(acryIntendedObCv.getCvGkey());
		acryDeclaredObCv = CarrierVisit.hydrate(acryDeclaredObCv.getCvGkey());

		assertEquals(acryActualObCv, acryUfv.getUfvObCv());
		assertEquals(acryIntendedObCv, acryUfv.getUfvIntendedObCv());
		assertEquals(acryDeclaredObCv, acryUfv.getUfvUnit().getUnitRouting().getRtgDeclaredCv());


		Unit acryUnit2 = reloadUnitById(acryId2);

		assertTrue(acryUnit2.findCurrentPosition().isYardPosition());
		assertEquals(UfvTransitStateEnum.S40_YARD, acryUnit2.getUnitActiveUfv().getUfvTransitState());
		assertNull(acryUnit2.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit2.getUnitEqRole());


		endHibernate();
	}

    /**
     * Tests attach of multiple units and detach
     */
    public void testThreeChassisCombo() {

        final String chsId1 = "DOBCHS101";
        final String chsId2 = "DOBCHS102";
        final String chsId3 = "DOBCHS103";

        // clean up data that may have been left after interrupted test runs
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(chsId1);
                purgeUnitsByEqId(chsId2);
                purgeUnitsByEqId(chsId3);
            }
        });

        // set up test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Chassis equipment is found or created before its facility visit is made, so a
                // rerun reuses the existing equipment.
                Chassis chs1 = findOrCreateTestChs(chsId1);
                Chassis chs2 = findOrCreateTestChs(chsId2);
                Chassis chs3 = findOrCreateTestChs(chsId3);

                try {
                    makeUfv(chs1, UfvTransitStateEnum.S40_YARD);
                    makeUfv(chs2, UfvTransitStateEnum.S40_YARD);
                    makeUfv(chs3, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });


        // The units are reloaded in one session so that every attach and detach below works on the
        // same instances whose roles are asserted.
        startHibernateAtYard1111();
        Unit chsUnit1 = reloadUnitById(chsId1);
        Unit chsUnit2 = reloadUnitById(chsId2);
        Unit chsUnit3 = reloadUnitById(chsId3);

        // step 1 - create chassis combo
        try {
            // Order matters: 3 is attached to 2 first, then 2 to 1, building the chain 1 carries 2
            // carries 3. Afterwards the middle chassis 2 reports PAYLOAD even though it also
            // carries 3.
            chsUnit2.attachEquipment(chsUnit3.getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, false, true, true, true);
            chsUnit1.attachEquipment(chsUnit2.getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, false, true, true, true);
        } catch (BizViolation bv) {
            failOnException("unable to attach chassis equipmment", bv);
        }
        assertTrue(EqUnitRoleEnum.CARRIAGE.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit3.getUnitEqRole()));


        // step 2 - remove 3, should leave 1, 2
        try {
            // Detaching the tail first breaks only the 2-3 link, so 1 stays CARRIAGE and 2 stays
            // PAYLOAD.
            chsUnit3.detach(chsUnit2, "detach unit3 from unit2");
        } catch (BizViolation bv) {
            failOnException("unable to detach carriage", bv);
        }
        assertTrue(EqUnitRoleEnum.CARRIAGE.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit3.getUnitEqRole()));

        // step 3 - remove 2, should leave all three primary
        try {
            chsUnit2.detach(chsUnit1, "remove payload from carriage");
        } catch (BizViolation bv) {
            failOnException("unable to detach carriage", bv);
        }
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit3.getUnitEqRole()));

        // The session is closed before the second round reloads the units fresh.
        endHibernate();




        // The second round reloads the same three chassis and rebuilds the combo. It relies on the
        // first round leaving all three PRIMARY.
        startHibernateAtYard1111();
        chsUnit1 = reloadUnitById(chsId1);
        chsUnit2 = reloadUnitById(chsId2);
        chsUnit3 = reloadUnitById(chsId3);

        // step 1 - create chassis combo
        try {
            chsUnit2.attachEquipment(chsUnit3.getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, false, true, true, true);
            chsUnit1.attachEquipment(chsUnit2.getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, false, true, true, true);
        } catch (BizViolation bv) {
            failOnException("unable to attach chassis equipmment", bv);
        }
        assertTrue(EqUnitRoleEnum.CARRIAGE.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit3.getUnitEqRole()));

        // detach 1 - leaves 2 (carriage role) and 3 (payload role)
        try {
            // Detaching the middle link from 1 first leaves 2 carrying 3, so 2's role changes from
            // PAYLOAD to CARRIAGE. This shows the role is recomputed from the relations that
            // remain.
            chsUnit2.detach(chsUnit1, "detach unit2 from unit1");
        } catch (BizViolation bv) {
            failOnException("unable to detach carriage", bv);
        }
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.CARRIAGE.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit3.getUnitEqRole()));

        // detach 2 - leaves all three as primary
        try {
            chsUnit3.detach(chsUnit2, "remove unit 2 from unit3");
        } catch (BizViolation bv) {
            failOnException("unable to detach carriage", bv);
        }
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit3.getUnitEqRole()));

        endHibernate();
    }


    /**
     * Test attach payload and depart
     */
    public void testCtrPayloadLoadAndDepart() {

        // equipment and carrier visit ids
        final String ctrId = "CPLU2234001";
        final String acryId1 = "CPLACRY01";
        final String slaveCtrId1 = "CPLU3234001";
        final String slaveCtrId2 = "CPLU4234001";
        final String acryId2 = "CPLACRY02";
        final String acryId3 = "CPLACRY03";
        final String cvId = "CPLCV02";


        // clean up data that may have been left after interrupted test runs
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                purgeUnitsByEqId(acryId1);
                purgeUnitsByEqId(acryId2);
                purgeUnitsByEqId(acryId3);
                purgeUnitsByEqId(slaveCtrId1);
                purgeUnitsByEqId(slaveCtrId2);
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(cvId);
            }
        });

        // set up test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    makeUfv(slaveCtrId1, UfvTransitStateEnum.S40_YARD);
                    makeUfv(slaveCtrId2, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Accessory equipment must exist before it can be attached by id below.
                findOrCreateTestAcry(acryId1);
                findOrCreateTestAcry(acryId2);
                findOrCreateTestAcry(acryId3);
            }
        });



        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
                // Arrival is skipped when the visit is already at the facility, so a rerun that
                // finds an existing visit does not arrive it twice.
                if (!cv.isAtFacility()) {
                    cv.arriveToFacility(null);
                }
            }
        });


        startHibernateAtYard1111();


        Unit ctrUnit = reloadUnitById(ctrId);
        try {
            // Each call returns the attached unit, so each payload can take its own accessory
            // below.
            ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
            Unit slaveUnit1 = ctrUnit.validateLocationAndAttachEquipment(slaveCtrId1, EqUnitRoleEnum.PAYLOAD, true, false);
            Unit slaveUnit2 = ctrUnit.validateLocationAndAttachEquipment(slaveCtrId2, EqUnitRoleEnum.PAYLOAD, true, false);
            slaveUnit1.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
            slaveUnit2.validateLocationAndAttachEquipment(acryId3, EqUnitRoleEnum.ACCESSORY, true, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        endHibernate();


        // The outbound visit is declared on the master container only. The checks below expect
        // both payloads to get the same declared visit, outbound visit and intended outbound
        // visit.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit ctrUnit = reloadUnitById(ctrId);
                CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), cvId);
                try {
                    getRerouteMngr().updateDeclaredObCv(ctrUnit, cv);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });


        startHibernateAtYard1111();

        ctrUnit = reloadUnitById(ctrId);
        Unit slaveUnit1 = reloadUnitById(slaveCtrId1);
        Unit slaveUnit2 = reloadUnitById(slaveCtrId2);
        Unit acryUnit1 = reloadUnitById(acryId1);
        Unit acrySlaveUnit1 = reloadUnitById(acryId2);
        Unit acrySlaveUnit2 = reloadUnitById(acryId3);

        UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
        UnitFacilityVisit slaveUfv1 = reloadUfvById(slaveCtrId1);
        UnitFacilityVisit slaveUfv2 = reloadUfvById(slaveCtrId2);

        CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), cvId);
        assertEquals(cv, ctrUnit.getUnitRouting().getRtgDeclaredCv());
        assertEquals(cv, slaveUnit1.getUnitRouting().getRtgDeclaredCv());
        assertEquals(cv, slaveUnit2.getUnitRouting().getRtgDeclaredCv());

        assertEquals(cv, ctrUfv.getUfvObCv());
        assertEquals(cv, slaveUfv1.getUfvObCv());
        assertEquals(cv, slaveUfv2.getUfvObCv());

        assertEquals(cv, ctrUfv.getUfvIntendedObCv());
        assertEquals(cv, slaveUfv1.getUfvIntendedObCv());
        assertEquals(cv, slaveUfv2.getUfvIntendedObCv());

        LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);

        try {
            // Only the master is moved to the vessel slot. Both payloads are expected to follow it
            // and become S60_LOADED.
            ctrUnit.move(stowPos);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertTrue(ctrUnit.findCurrentPosition().isVesselPosition());
        assertTrue(slaveUnit1.findCurrentPosition().isVesselPosition());
        assertTrue(slaveUnit2.findCurrentPosition().isVesselPosition());

        // The count is 2 because only the two containers are attached as PAYLOAD; accessories are
        // attached as ACCESSORY.
        assertEquals(2, ctrUnit.getPayloadCount());

        assertEquals(UfvTransitStateEnum.S60_LOADED, ctrUfv.getUfvTransitState());
        assertEquals(UfvTransitStateEnum.S60_LOADED, slaveUfv1.getUfvTransitState());
        assertEquals(UfvTransitStateEnum.S60_LOADED, slaveUfv2.getUfvTransitState());

        assertEquals(ctrUnit, slaveUnit1.getUnitRelatedUnit());
        assertEquals(ctrUnit, slaveUnit2.getUnitRelatedUnit());

        // depart the vessel.
        try {
                // The visit is moved to COMPLETE first, and then the carrier and the units aboard
                // are transitioned to DEPARTED.
                cv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
                getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, null, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals(UnitVisitStateEnum.DEPARTED, ctrUnit.getUnitVisitState());
        assertEquals(UnitVisitStateEnum.DEPARTED, slaveUnit1.getUnitVisitState());
        assertEquals(UnitVisitStateEnum.DEPARTED, slaveUnit2.getUnitVisitState());

        assertEquals(UfvTransitStateEnum.S70_DEPARTED, ctrUfv.getUfvTransitState());
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, slaveUfv1.getUfvTransitState());
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, slaveUfv2.getUfvTransitState());


        // Accessories do not follow the master on load or departure, unlike payloads, so all three
        // stay at yard positions.
        assertTrue(acryUnit1.findCurrentPosition().isYardPosition());
        assertTrue(acrySlaveUnit1.findCurrentPosition().isYardPosition());
        assertTrue(acrySlaveUnit2.findCurrentPosition().isYardPosition());

        endHibernate();
    }



    /**
     * Tests attaching a container as payload of another container.
     */
    public void testAttachCtrPayloadBiLink() {

        final String ctrId = "ACPU1234001";
        final String slaveCtrId = "ACPU2234001";

        // clean up data that may have been left after interrupted test runs
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(slaveCtrId);
                purgeUnitsByEqId(ctrId);
            }
        });

        // set up test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    makeUfv(slaveCtrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });


        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        reloadUnitById(slaveCtrId);

        try {
            ctrUnit.validateLocationAndAttachEquipment(slaveCtrId, EqUnitRoleEnum.PAYLOAD, true, false);

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        endHibernate();
    }


    /**
     * Test attaching of an active container to a advise container.
     */
    public void testAttachActiveToAdviseAsPayload() {

        final String ctrId = "BATU1234001";
        final String slaveCtrId = "BATU2234001";

        // clean up data that may have been left after interrupted test runs
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(slaveCtrId);
                purgeUnitsByEqId(ctrId);
            }
        });

        // set up test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
                    makeUfv(slaveCtrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });



        startHibernateAtYard1111();

        Unit ctrUnit = reloadUnitById(ctrId);
        try {
            // The master is only S10_ADVISED while the payload is S40_YARD. The attach must throw
            // UNITS_NOT_ACTIVE_IN_FACILITY, and reaching fail() means the attach was allowed.
            getMngr().attachEquipment(ctrUnit, slaveCtrId, EqUnitRoleEnum.PAYLOAD);
            fail("allows to attach active unit to an advise unit");

        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY);
        }

        endHibernate();
    }

    /**
     * Tests stuffing an empty container in the yard with breakbulk cargo.
     */
    public void testStuffEmptyCtrWithCargo() {

        final String ctrId = "SECU1234001";
        final String bbkId = "SECBBK01";

        // clean up data that may have been left after interrupted test runs
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The breakbulk cargo is purged by its unit id, and the container by its equipment
                // id.
                purgeUnitById(bbkId);
                purgeUnitsByEqId(ctrId);
            }
        });


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    // The container is made empty (MTY) before it is stuffed with the breakbulk
                    // cargo.
                    ufv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // A one-element array carries the gkey out of the anonymous callback, since a local must
        // be final to be read there. Only the key leaves the callback, and the visit is hydrated
        // again in the later session.
        final Serializable[] ufvGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    ufvGkey[0] = makeUfvBreakbulkInYard(bbkId, "SECV01").getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();

        UnitFacilityVisit emptyUfv = reloadUfvById(ctrId);

        // The transload manager is looked up by its bean name.
        TransloadManager tm = (TransloadManager)Roastery.getBean("transloadManager");
        try {
            // The empty container visit and the breakbulk visit are combined. The resulting visit
            // must carry equipment and an equipment state.
            UnitFacilityVisit fullUfv = tm.coreStuffUfv(emptyUfv, UnitFacilityVisit.hydrate(ufvGkey[0]));
            assertNotNull(fullUfv.getUfvUnit().getUnitEquipmentState());
            assertNotNull(fullUfv.getUfvUnit().getUnitEquipment());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        endHibernate();
    }
	/**
	 * 0. Create master and slave.
	 * 1. Assign both active ufvs two different positions. - Say D.1 and E.1
	 * 2. Then attach PAYLOAD slave to master.
	 * 3. Assert that slave position is same as master.
	 */
	public void testAtachPayloadShouldUpdatePos() {
			final String ctrId = "APLU1234001";
	    final String slaveCtrId = "APLU2234001";

	    // Purge, create and move each run in their own transaction, so each later step sees the
	    // earlier work committed.
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	        purgeUnitById(ctrId);
	        purgeUnitById(slaveCtrId);
	      }
	    });

	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	        try {
	          makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
	          makeUfv(slaveCtrId, UfvTransitStateEnum.S40_YARD);
	        } catch (BizViolation inBizViolation) {
	          // BizViolation is a checked exception; failOnException turns it into a test failure.
	          failOnException("", inBizViolation);
	        }

	      }
	    });
	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
	      protected void doInTransaction() {
          UnitFacilityVisit masterUfv = reloadUfvById(ctrId);
          UnitFacilityVisit slaveUfv = reloadUfvById(slaveCtrId);
	        try {
	          // D.1 and E.1 are different, so the equality check after the attach can only pass if
	          // attaching moved the payload.
	          LocPosition yardPos1 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "D.1", null, EquipBasicLengthEnum.BASIC20, false);
			      LocPosition yardPos2 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "E.1", null, EquipBasicLengthEnum.BASIC20, false);
	          masterUfv.getUfvUnit().move(yardPos1);
	          slaveUfv.getUfvUnit().move(yardPos2);
	        } catch (BizViolation inBizViolation) {
	          failOnException("", inBizViolation);
	        }
	      }
	    });

	    // The attach runs in a session the test opens itself, so the units stay loaded for the
	    // asserts that follow.
	    startHibernateAtYard1111();
	    Unit masterUnit = reloadUnitById(ctrId);
	    Unit slaveUnit = reloadUnitById(slaveCtrId);
	         
	    // Now attach the slave to the master as payload
	    try {
	      masterUnit.attachEquipment(Container.findContainer(slaveCtrId), EqUnitRoleEnum.PAYLOAD, true);      
	      // The slave unit was loaded before the attach; its position must now equal the master's.
	      assertEquals(masterUnit.findCurrentPosition(), slaveUnit.findCurrentPosition());

	    } catch (BizViolation inBizViolation) {
	      failOnException("", inBizViolation);
	    }

	    endHibernate();
	  }


	  public void testAttachAcryOfTypeGu() {

	    final String acryNbr = "TAACRY";
	    final String acryType = "GUACRY";
	    final String chsId = "CHSGUA";
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	    	protected void doInTransaction() {
	        purgeUnitsByEqId(acryNbr);
	        purgeUnitsByEqId(chsId);
	      }
	    });

	    startHibernateAtYard1111();
	    EquipType eqtyp = EquipType.findOrCreateEquipType(acryType);
	    // The equipment type must be in ISO group GU and class ACCESSORY before the accessory is
	    // created, so that it is attached with an accessory role.
	    eqtyp.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.GU);
	    eqtyp.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.ACCESSORY);
	    try {
	      Accessory.findOrCreateAccessory(acryNbr, acryType, DataSourceEnum.TESTING);
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }

	    findOrCreateTestChs(chsId);
	    endHibernate();
	    // The chassis needs an in-yard visit before an accessory can be attached to it.
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	      createInYardUfv(Chassis.findChassis(chsId));
	      }
	    });

	    startHibernateAtYard1111();  
	    Unit chsUnit = reloadUnitById(chsId);
	    try {
	      Unit acryUnit = chsUnit.attachAccessory(Equipment.findEquipment(acryNbr));

	      // Because the accessory goes onto a chassis unit, its role is ACCESSORY_ON_CHS.
	      assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, acryUnit.getUnitEqRole());
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
	    endHibernate();

	  }

	  public void testPosCorrection() {
	    final String ctrId = "TPCU1234001";
	    final String chsId = "TPCZ01";

	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	        purgeUnitsByEqId(ctrId);
	        purgeUnitsByEqId(chsId);
	      }
	    });

	    // The container and the chassis are created in separate transactions, both still at the
	    // EC-in state.
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

	      protected void doInTransaction() {
	        try {
	          makeUfv(ctrId, UfvTransitStateEnum.S30_ECIN);
	        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
	        }
	      }
	    });

	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	        Chassis chs = findOrCreateTestChs(chsId);
	    	try {
	    	    makeUfv(chs, UfvTransitStateEnum.S30_ECIN);
	    	  } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
	    	  }
	      }
	    });

	    startHibernateAtYard1111();

	    Unit ctrUnit = reloadUnitById(ctrId);
	    try {
	      ctrUnit.attachCarriage(Chassis.findChassis(chsId));
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }

	    UnitFacilityVisit ctrUfv = ctrUnit.getUnitActiveUfv();
	    try{
	    	RectifyParms parms = new RectifyParms();
	    	parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
	    	// Rectifying the container to S40_YARD is expected to move its carriage chassis to
	    	// S40_YARD as well, which the next line checks.
	    	ctrUfv.rectify(parms);
	    	assertEquals(UfvTransitStateEnum.S40_YARD, ctrUnit.getCarriageUnit().getUnitActiveUfv().getUfvTransitState());

	        LocPosition newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "F09A", null, EquipBasicLengthEnum.BASIC20, true);

	        // The position is corrected on the container after its chassis is attached and both
	        // are in the yard.
	        ctrUfv.correctPosition(newPos, false);

	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
	    endHibernate();

	  }

	  public void testCarriageUnitDenormailizedField() {
		final String ctrId = "TCUU1234001";
	    final String chsId = "TCZ01";

	    startHibernateAtYard1111();
	    purgeUnitsByEqId(ctrId);
	    purgeUnitsByEqId(chsId);
	    endHibernate();

	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {

	      protected void doInTransaction() {
	    	try {
		    	  makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		      } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
		      }
	        Chassis chs = findOrCreateTestChs(chsId);
	        try {
		    	  makeUfv(chs, UfvTransitStateEnum.S40_YARD);
		      } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
		      }
	      }
	    });

	    startHibernateAtYard1111();
	    attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);

	    Unit ctrUnit = reloadUnitById(ctrId);
	    Unit chsUnit = reloadUnitById(chsId);

	    // Attaching the chassis as CARRIAGE sets the container's carriage field to the chassis
	    // unit.
	    assertNotNull(ctrUnit.getUnitCarriageUnit());
	    assertEquals(chsUnit, ctrUnit.getUnitCarriageUnit());

	    try {
	      detach(chsUnit, ctrUnit, null);
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
	    // Detaching must clear the carriage field on the container, not only the relation itself.
	    assertNull(ctrUnit.getUnitCarriageUnit());
	    endHibernate();
	  }

	  
	  public void testUnitComboRemoval() {
		final String ctrId = "TUCU1234001";
	    final String chsId = "TUCZ01";

	    startHibernateAtYard1111();
	    purgeUnitsByEqId(ctrId);
	    purgeUnitsByEqId(chsId);
	    endHibernate();

	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {

	      protected void doInTransaction() {
	    	try {
		          makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		      } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
		      }
	      }
	    });
	    
	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
		      protected void doInTransaction() {
		    	try {
			        Chassis chs = findOrCreateTestChs(chsId);
		        	makeUfv(chs, UfvTransitStateEnum.S40_YARD);
			      } catch (BizViolation inBizViolation) {
	              failOnException("", inBizViolation);
			      }
		      }
		    });
	    
	    startHibernateAtYard1111();
	    
	    attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
	    
	    // The combo is read in this session so its gkey is still available after the session ends.
	    UnitCombo uc = reloadUnitById(ctrId).getUnitCombo();
		
	    assertNotNull(uc);
	    endHibernate();
	    
	    startHibernateAtYard1111();
	    
	    // Purging only the container must also delete the combo and clear the chassis' reference
	    // to it.
	    purgeUnitsByEqId(ctrId);
	    
	    Unit chsUnit = reloadUnitById(chsId);

	    assertNull(chsUnit.getUnitCombo());
	    assertNull(HibernateApi.getInstance().get(UnitCombo.class, uc.getUcGkey()));
	    endHibernate();
	    
	  } 

	  public void testCarriageDenormalizedRemoved() {
	    final String ctrId1 = "TCDU1234001";
	    final String ctrId2 = "TCDU2234001";
	    // This chassis id is also used by testCarriageUnitDenormailizedField, so both tests purge
	    // it before they start.
	    final String chsId = "TCZ01";


	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	    	protected void doInTransaction() {
	        purgeUnitsByEqId(ctrId1);
	        purgeUnitsByEqId(ctrId2);        
	        purgeUnitsByEqId(chsId);
	      }
	    });
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	    	  try {
                makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
                makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
	    	  } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
	    	  }
	      }
	    });
	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
	      protected void doInTransaction() {  
	        findOrCreateTestChs(chsId);
	      }
	    });


	    startHibernateAtYard1111();
	    attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE);

	    Unit chsUnit = reloadUnitById(chsId);

	    Unit ctrUnit = reloadUnitById(ctrId1);        
	    assertEquals(chsUnit, ctrUnit.getUnitCarriageUnit());


	    // Now attach the first container as payload to the second one

	    attachFailOnException(ctrId2, ctrId1, EqUnitRoleEnum.PAYLOAD);
	    Unit masterUnit = reloadUnitById(ctrId2);

	    Unit payloadUnit = reloadUnitById(ctrId1);
	    assertEquals(masterUnit, payloadUnit.getUnitRelatedUnit());

	    // Attaching the first container as payload to the second must clear its own carriage link
	    // to the chassis.
	    assertNull(payloadUnit.getUnitCarriageUnit());
	    endHibernate();
	  }
	  
	  /**
	   * Test that attaching two units in different facilities fails.
	   */
	  public void testUnitAttachmentFailsIfUnitsInDifferentFcy() {
	    final String ctrId1 = "UAFU1234001";
	    final String ctrId2 = "UAFU2234001";

	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
	      protected void doInTransaction() {
	        purgeUnitsByEqId(ctrId1);
	        purgeUnitsByEqId(ctrId2);
	      }
	    });

	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
          protected void doInTransaction() {
            try {
              makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
              makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
            } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
            }
          }
        });

	    // The second container is advised at yard 1111 and then placed in the yard at 1121, so its
	    // active visit belongs to the other facility.
	    sessionForYard1121().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction()   {
	        try {
	          makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
	        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
	        }
	      }
	    });

	    startHibernateAtYard1111();
	    Unit ctrUnit1 = reloadUnitById(ctrId1);

	    try {

	      // Attaching across facilities must throw a BizViolation; if the attach returns, fail()
	      // ends the test with that message.
	      ctrUnit1.attachPayload(Container.findContainer(ctrId2));
	      fail("units are in different fcys, still allows attach!");

	    } catch (BizViolation inBizViolation) {
	      // The rejection must carry this specific key, not just any BizViolation.
	      assertException(inBizViolation, InventoryPropertyKeys.CANNOT_ATTACH_UNIT_NOT_IN_SAME_FACILITY_AS_MASTER_UNIT);
	    } 


	    endHibernate();
	  } 
	  
	public void testUnitAttachmentOfAdvisedUnits() {
		final String ctrId1 = "UAAU5234001";
	    final String ctrId2 = "UAAU6234001";

	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
	      protected void doInTransaction() {
	        purgeUnitsByEqId(ctrId1);
	        purgeUnitsByEqId(ctrId2);
	      }
	    });

	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction()   {
	        try {
	          makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
	        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
	        }
	      }
	    });
	    sessionForYard1121().invoke(new CarinaPersistenceCallback() {
	    	protected void doInTransaction()   {
	        try {
	          makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
	        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
	        }
	      }
	    });
	   

	    startHibernateAtYard1111();
	    try {
	    	// With the default data source, attaching two units that are only advised, and advised
	    	// in different facilities, is expected to be rejected as not active.
	    	validateLocAndAttach(ctrId1, ctrId2, EqUnitRoleEnum.PAYLOAD);
	    	fail("allows attaching advised units under the default data source");
	    } catch (BizViolation bv) {
	    	assertException(bv, InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY);
	    }
	    	    
	    // Under the IN_GATE data source the same advised-unit attach is expected to succeed.
	    ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
	    attachFailOnException(ctrId1, ctrId2, EqUnitRoleEnum.PAYLOAD);
	    
	    Unit ctrUnit1 = reloadUnitById(ctrId1);
	    Unit ctrUnit2 = reloadUnitById(ctrId2);
	    
	    assertEquals(ctrUnit1,ctrUnit2.getUnitRelatedUnit());

	    endHibernate();		 
	}
	

	  public void testReceiveDualCr() {
	    final String ctrId1 = "TRDU1234001";
	    final String ctrId2 = "TRDU2234001";
	    final String chsId = "TRDCZ01";

	    startHibernateAtYard1111();
	    purgeUnitsByEqId(ctrId1);  
	    purgeUnitsByEqId(ctrId2);
	    purgeUnitsByEqId(chsId);
	    endHibernate();

	    startHibernateAtYard1111();
	    // Setting the IN_GATE data source before the units are created and received makes the
	    // receive steps run as gate activity.
	    ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
	    
	    try {
	    	createChassis(chsId,"C01");
	    	makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
	    	makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
	    CarrierVisit tv = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "TRDV01");

	    // Arrive the truck visit only if it is not already at the facility, so a rerun of the test
	    // finds it at the facility either way.
	    if(! tv.isAtFacility()){
		    tv.arriveToFacility(null);}
	    LocPosition tvPos = LocPosition.createTruckPosition(tv, "1234", null);    		
	    
	    Unit unit1 = reloadUnitById(ctrId1);
        Chassis chs = Chassis.findChassis(chsId);
	    try {
	      // The first container takes slot "1" on the chassis before it is received through the
	      // truck position.
	      unit1.attachCarriage(chs,"1",true);
	      unit1.receiveIntoFacility(ContextHelper.getThreadFacility(), tvPos);   
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
	    
	    LocPosition yardPos = null;
	    try {
	    	// The yard position is sized from the first container's basic length and reused for
	    	// the second one.
	    	yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),"B221G.2",null,unit1.getBasicLength(),false);
	    }  catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
    	try {unit1.move(yardPos);}  catch (BizViolation bv) {failOnException("", bv);}
	    
	    assertEquals(UfvTransitStateEnum.S40_YARD,unit1.getUnitActiveUfvNowActive().getUfvTransitState());

	    Unit unit2 = reloadUnitById(ctrId2);
        try {
          // The second container takes slot "2" on the same chassis, so together they form a
          // dual-container carriage combination.
          unit2.attachCarriage(chs,"2",true);
          assertEquals(UfvTransitStateEnum.S40_YARD,unit1.getUnitActiveUfvNowActive().getUfvTransitState());
          unit2.receiveIntoFacility(ContextHelper.getThreadFacility(), tvPos);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }	          	
        
        // Receiving the second container onto the shared chassis must leave the first container's
        // visit in S40_YARD rather than pull it back to the gate.
        assertEquals(UfvTransitStateEnum.S40_YARD,unit1.getUnitActiveUfvNowActive().getUfvTransitState());        
        
        try {unit2.move(yardPos);}  catch (BizViolation bv) {failOnException("", bv);}
        
	    EventManager eventManager = (EventManager) Roastery.getBean("eventManager");
        // Each container must carry exactly one UNIT_IN_GATE event, even though both were received
        // from the same truck position on a shared chassis.
        assertEquals(1,eventManager.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_IN_GATE), unit1).size());
        assertEquals(1,eventManager.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_IN_GATE), unit2).size());
        	
	    endHibernate();
	  }

	/**
	 * Test create chassis will update position of associated accessory
	 */
	public void testAttachChsShouldSynAcryOnChsUnitPos() {
		final String chsId = "ACHS01";
		final String ctrId = "ACSU1234001";
		final String acryId = "ACSACR01";

		// cleanup
		startHibernateAtYard1111();
		// Purges run in their own session and are committed before any unit is created, so the
		// creates below never see leftovers from an earlier run.
		purgeUnitsByEqId(ctrId);
		purgeUnitsByEqId(acryId);
		purgeUnitsByEqId(chsId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit ctrUnit = ufv.getUfvUnit();
					ctrUnit.move(createYardPos(ctrUnit, "B123.1"));

					Chassis chs = findOrCreateTestChs(chsId);
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);

					findOrCreateTestAcry(acryId);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// Attach accessory to chassis
		startHibernateAtYard1111();
		// The accessory is attached to the chassis, and that is committed, before the chassis goes
		// under the container. The check below needs the accessory to reach the container's
		// position through the chassis.
		attachFailOnException(chsId, acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS);
		endHibernate();

		// attach chassis to container
		startHibernateAtYard1111();
		// Set on the thread in this session before the carriage attach, so the attach runs under
		// the TESTING data source.
		ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
		attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit acryUnit = reloadUnitById(acryId);

		// For the chassis only the location is compared. The accessory must match the container's
		// exact position.
		assertTrue(ctrUnit.findCurrentPosition().isSameLocation(chsUnit.findCurrentPosition()));
		assertTrue(ctrUnit.findCurrentPosition().isSamePosition(acryUnit.findCurrentPosition()));

		endHibernate();
	}

	/**
	 * Test create chassis will update position of associated payload
	 */
	public void testAttachChsShouldSynPayloadOnChsUnitPos() {
		final String chsId = "PCHS01";
		final String ctrId = "PCSU1234001";
		final String slaveId = "PCSU234001";

		// cleanup
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		purgeUnitsByEqId(slaveId);
		purgeUnitsByEqId(chsId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit ctrUnit = ufv.getUfvUnit();
					ctrUnit.move(createYardPos(ctrUnit, "B123.1"));

					Chassis chs = findOrCreateTestChs(chsId);
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);

					makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// attach payload to chassis
		startHibernateAtYard1111();
		attachFailOnException(chsId, slaveId, EqUnitRoleEnum.PAYLOAD);
		endHibernate();

		// attach chassis to container
		startHibernateAtYard1111();
		ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
		attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit slaveUnit = reloadUnitById(slaveId);

		// Unlike the accessory test, both the chassis and the payload must match the container's
		// exact position.
		assertTrue(ctrUnit.findCurrentPosition().isSamePosition(chsUnit.findCurrentPosition()));
		assertTrue(ctrUnit.findCurrentPosition().isSamePosition(slaveUnit.findCurrentPosition()));

		endHibernate();
	}

	/**
	 * A container carrying a chassis that departs by vessel should record VESSEL OUT
	 * events for both the container and the chassis.
	 */
	public void testCtrChsDepByCarrierChsShouldRegisterVesOut() {
		final String ctrId = "CDBU1234001";
		final String chsId = "CDBCZ02";
		// A fresh visit ID on each run keeps this test apart from visits left by earlier runs.
		final String cvId = getUniqueId("CDBCV", 2);

		// cleanup
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		purgeUnitsByEqId(chsId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Chassis chs = findOrCreateTestChs(chsId);
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		startHibernateAtYard1111();

		// Set the outbound vessel for the container and attach the chassis to it
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		CarrierVisit vv = createTestVesselVisit(cvId, "POPEYE");
		// Arrival happens only when the visit is not already at the facility.
		if (!vv.isAtFacility()) {
			vv.arriveToFacility(null);
		}

		try {
			getRerouteMngr().updateIntendedObCv(ctrUnit, vv);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
		endHibernate();
		// The load runs after the session above is closed, so it sees the committed outbound visit
		// and chassis attach.
		loadUnitToVessel(vv.getCvCvd().getCvdGkey(), ctrId, Boolean.TRUE);
		sleep(3);


		// do departure
		startHibernateAtYard1111();
		ctrUnit = reloadUnitById(ctrId);
		chsUnit = reloadUnitById(chsId);

		// Re-read by gkey because vv belongs to the session that was closed above.
		vv = CarrierVisit.hydrate(vv.getCvGkey());
		try {
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, vv, new Date(), false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_VESSEL, ctrUnit));
		// The chassis was never loaded on its own. It must get its own UNIT_OUT_VESSEL event
		// through being the container's carriage.
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_VESSEL, chsUnit));
		endHibernate();
	}

	public void testYardMoveEventPropagation() {
		final String ctrId = "YMEU1234001";
		final String acryId = "YMEACR01";
		final String acryOnChsId = "YMEACR02";
		final String chsId = "YMECHS01";
		final String slaveId = "YMEU2234001";

		// cleanup
		startHibernateAtYard1111();
		purgeUnitsByEqId(acryId);
		purgeUnitsByEqId(acryOnChsId);
		purgeUnitsByEqId(slaveId);
		purgeUnitsByEqId(ctrId);
		purgeUnitsByEqId(chsId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// create containers
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);

					// create chassis
					Chassis chs = findOrCreateTestChs(chsId);
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);

					// create both accessory
					findOrCreateTestAcry(acryId);
					findOrCreateTestAcry(acryOnChsId);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// attach accessories, chassis and payload
		startHibernateAtYard1111();

		attachFailOnException(ctrId, acryId, EqUnitRoleEnum.ACCESSORY);
		// This accessory hangs on the chassis, not the container, so its move event must come
		// through the chassis.
		attachFailOnException(chsId, acryOnChsId, EqUnitRoleEnum.ACCESSORY_ON_CHS);
		attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
		attachFailOnException(ctrId, slaveId, EqUnitRoleEnum.PAYLOAD);

		endHibernate();

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		try {
			// Only the container is moved. Every event checked below for the other units must come
			// from this one move.
			ctrUnit.move(createYardPos(ctrUnit, "B123.1"));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		startHibernateAtYard1111();
		ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit acryUnit = reloadUnitById(acryId);
		Unit acryChsUnit = reloadUnitById(acryOnChsId);
		Unit payloadUnit = reloadUnitById(slaveId);


		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_MOVE, ctrUnit));
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_YARD_MOVE, acryUnit));
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_YARD_MOVE, acryChsUnit));
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_YARD_MOVE, chsUnit));
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_YARD_MOVE, payloadUnit));

		endHibernate();
	}

	public void testCarriageDismountPostBundle() {
		final String ctrId1 = "DEPU1234001";
		final String chsId = "DEPCZ01";
		final String ctrId2 = "DEPU2234001";
		final String ctrId3 = "DEPU3234001";

		// cleanup
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
		purgeUnitsByEqId(ctrId3);
		purgeUnitsByEqId(chsId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// create containers
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId3, UfvTransitStateEnum.S40_YARD);

					// create chassis
					findOrCreateTestChs(chsId);

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// attach chassis and payload to containers
		startHibernateAtYard1111();

		// Before the final attach, container 1 sits on the chassis and container 2 already carries
		// container 3 and is in the yard.
		attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE);
		attachFailOnException(ctrId2, ctrId3, EqUnitRoleEnum.PAYLOAD);


		// move the bundled container
		Unit unit2 = reloadUnitById(ctrId2);
		LocPosition unitPos = createYardPos(unit2, "B123.1");
		try {
			unit2.move(unitPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		startHibernateAtYard1111();

		// Container 1 becomes a payload of container 2. The test expects this to take it off its
		// chassis and record a dismount on the chassis.
		attachFailOnException(ctrId2, ctrId1, EqUnitRoleEnum.PAYLOAD);

		endHibernate();

		startHibernateAtYard1111();

		Unit chsUnit = reloadUnitById(chsId);
		// check events generated
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_DISMOUNT, chsUnit));

		endHibernate();
	}

	public void testGradePersistenceForOldUse() {
		final String ctrId = "GANU8901204";
		final String gradeId = "GANGRD";
		final String cvId = "GANV490";

		// One-element arrays let each lambda pass keys on to later sessions. Lambdas can only
		// capture effectively final locals.
		Serializable[] exportUfvGkey = new Serializable[1];
		Serializable[] storageUfvGkey = new Serializable[1];
		Serializable[] cvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
			// cleanup
			purgeUnitsByEqId(ctrId);
			// Grade persistence is switched on before any unit exists.
			EquipGrade grade = EquipGrade.findOrCreateEquipGrade(gradeId);
			grade.setFieldValue(ArgoRefField.EQGRD_IS_PERSIST, true);
		}).throwIfError();


		// Step 1. Create export unit
		sessionForYard1111().invokeRunnable(() -> {
			EquipGrade.findEquipGrade(gradeId);
			// Unlike testGradePersistence, no grade is set on this export unit.
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT);
			exportUfvGkey[0] = ufv.getPrimaryKey();
			Unit unit = ufv.getUfvUnit();

		}).throwIfError();

		// Step2. Depart the unit
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
			cvGkey[0] = cv.getPrimaryKey();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(exportUfvGkey[0]);


			if (!cv.isAtFacility()) {
				cv.arriveToFacility(null);
			}

			getRerouteMngr().updateDeclaredObCv(ufv.getUfvUnit(), cv);
			LocPosition pos = LocPosition.createVesselPosition(cv, "123456", null);

			ufv.getUfvUnit().move(pos);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
			// The visit is pushed to COMPLETE before the DEPARTED transition, so the units on
			// board depart with it.
			cv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, null, false);
		}).throwIfError();


		// Step 3. check unit state
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(exportUfvGkey[0]);
			assertEquals(UnitVisitStateEnum.DEPARTED, ufv.getUfvUnit().getUnitVisitState());
		}).throwIfError();

		// Step 4. Create a second unit.
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			storageUfvGkey[0] = ufv.getPrimaryKey();
			Unit unit = ufv.getUfvUnit();
			EquipGrade grade = EquipGrade.findEquipGrade(gradeId);
			// The grade is set only on the second unit, after the first has departed.
			unit.setFieldValue(InventoryField.UNIT_GRADE_I_D, grade);
		}).throwIfError();

		// Step 5. check grade persistence
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit storageUfv = UnitFacilityVisit.hydrate(storageUfvGkey[0]);
			EquipGrade grade = EquipGrade.findEquipGrade(gradeId);
			assertEquals(grade, storageUfv.getUfvUnit().getUnitGradeID());

			UnitFacilityVisit exportUfv = UnitFacilityVisit.hydrate(exportUfvGkey[0]);
			// Setting a grade on the new unit must not write it back onto the departed export
			// unit.
			assertNull(exportUfv.getUfvUnit().getUnitGradeID());
		}).throwIfError();

	}

	/**
	 * This tests that the grade of a unit can be persisted for export units. And
	 * hence the same grade would appear on the next unit created for that equipment.
	 */
	public void testGradePersistence() {
		final String ctrId = "TGPU1234001";
		final String gradeId = "TGPGRD";
		final String cvId = getUniqueId("TGCV", 3);

		// cleanup
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		EquipGrade grade = EquipGrade.findOrCreateEquipGrade(gradeId);
		grade.setFieldValue(ArgoRefField.EQGRD_IS_PERSIST, true);
		endHibernate();


		// Step 1. Create an export unit to persist grade
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = null;
		Unit unit = null;
		try {
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT);
			unit = ufv.getUfvUnit();
			// The grade is set on the export unit while persistence is on. It should carry over to
			// the next unit for this container.
			unit.setFieldValue(InventoryField.UNIT_GRADE_I_D, grade);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}

		try {
			getRerouteMngr().updateDeclaredObCv(unit, cv);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Place the unit on board the vessel
		LocPosition pos = LocPosition.createVesselPosition(cv, "123456", null);

		try {
			unit.move(pos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			cv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Checked inside the session and again after a reload, so the departure is proven to be
		// committed and not only held in memory.
		assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());

		// Step2. Check the unit has departed.
		endHibernate();

		startHibernateAtYard1111();
		unit = reloadUnitById(ctrId);
		assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());

		// Step3. create a new unit that should receive the persisted grade.
		try {
			// A new unit is made for the same container only after the first one has departed.
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			unit = ufv.getUfvUnit();
			grade = EquipGrade.findEquipGrade(gradeId);
			// The new unit gets the grade without any set call. This shows the persisted grade was
			// applied.
			assertEquals(grade, unit.getUnitGradeID());

			// step 4: turn off grade persistence
			grade.setFieldValue(ArgoRefField.EQGRD_IS_PERSIST, false);

			CarrierVisit tv = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "TGPTV");
			arriveCarrierToFacility(tv, null);
			LocPosition truckPos = LocPosition.createTruckPosition(tv, "1", null);
			ufv.getUfvUnit().move(truckPos);
			tv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, tv, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());



		// step:5 check grade is not persisted now.
		endHibernate();
		startHibernateAtYard1111();

		try {
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			unit = ufv.getUfvUnit();
			// With persistence off at departure, the next unit for this container starts with no
			// grade.
			assertNull(unit.getUnitGradeID());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

	}

	/**
	 * To test that equipment attached to a departed unit takes the position of that unit.
	 */
	public void testPosOfAttachedEqAfterUpgradeOfDepartedUnit() {

		final String CTR_ID = "POAU1234001";
		final String CHS_ID = "POACHS01";

		// Purging in its own session, closed before the test work, lets reruns start without units
		// left from earlier runs.
		startHibernateAtYard1111();
		this.purgeUnitById(CTR_ID);
		this.purgeUnitById(CHS_ID);
		endHibernate();

		startHibernateAtYard1111();
		findOrCreateTestChs(CHS_ID);

		Unit ctrUnit = null;

		// Step 1: Create a container in the yard and move it onto a truck.
		try {
			UnitFacilityVisit ctrUfv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			ctrUnit = ctrUfv.getUfvUnit();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "POATV123");
		arriveCarrierToFacility(truckVisit, null);
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", "F");

		try {
			ctrUnit.move(truckPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		//Step 2: Now move the container out of the gate.
		truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
		try {
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			//Step 3: Try attaching the chassis to the container after it has left the facility.
			// The chassis must take the position of the container.
			Unit chsUnit = ctrUnit.createUnitForAttachedEq(Chassis.findChassis("POACHS01"));
			assertEquals(ctrUnit.findCurrentPosition(), chsUnit.findCurrentPosition());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}

	/*
	 * To establish SOLAS/VGM Fields property of units are hydrating backs valid values.
	 */
	public void testSOLASFields() {

		final String CTR_ID = "TGPU4321001";
		// A new voyage id on each run keeps this test from using a vessel visit left by an earlier
		// run.
		String vyId = getUniqueId("TGCV", 3);

		startHibernateAtYard1111();
		purgeUnitsByEqId(CTR_ID);
		endHibernate();

		startHibernateAtYard1111();

		// Step 1 : Create an export unit in the yard and set its VGM fields.
		UnitFacilityVisit ufv = null;
		Unit unit = null;
		try {
			ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT);
			unit = ufv.getUfvUnit();

			// Sets the verified gross weight to 25000 kg. The reload below only checks that the
			// value is not null.
			unit.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, 25000d);
			unit.setFieldValue(InventoryField.UNIT_VGM_ENTITY, "TERMINAL");
			unit.setFieldValue(InventoryField.UNIT_VGM_VERIFIED_DATE, ArgoUtils.timeNow());

			HibernateApi.getInstance().save(unit);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		CarrierVisit cv = createTestVesselVisit(vyId, "POPEYE");
		// The vessel visit is arrived only if it is not already at the facility.
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}

		//Step 2: Route the unit to the vessel and move it onboard.
		try {
			// The vessel is made the unit's declared outbound carrier before the unit is moved
			// onboard.
			getRerouteMngr().updateDeclaredObCv(unit, cv);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		LocPosition pos = LocPosition.createVesselPosition(cv, "123456", null);

		try {
			unit.move(pos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Step 3: depart vessel
		try {
			cv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
		endHibernate();

		// The first session is closed and the unit is reloaded. This checks that the VGM fields
		// were saved and read back, not just cached.
		startHibernateAtYard1111();
		unit = reloadUnitById(CTR_ID);

		assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());

		Double vgmWt = (Double) unit.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
		String vgmEntity = (String) unit.getFieldValue(InventoryField.UNIT_VGM_ENTITY);
		Date vgmDate = (Date) unit.getFieldValue(InventoryField.UNIT_VGM_VERIFIED_DATE);

		assertNotNull("VGM Weight is null", vgmWt);
		assertNotNull("VGM Entity is null", vgmEntity);
		assertNotNull("VGM Verified Date should not be", vgmDate);
		endHibernate();
	}

	/*
	 * To establish rectifying container should not generate duplicate events to units
	 * which are attached to container
	 */
	public void testDuplicateRectifyEvents() {
		final String CTR_ID = "DREU1234001";
		final String PL_ID = "DREU3746001";
		final String ACRY_ID = "DREAC123";

		startHibernateAtYard1111();
		purgeUnitsByEqId(CTR_ID);
		purgeUnitsByEqId(PL_ID);
		purgeUnitsByEqId(ACRY_ID);
		endHibernate();

		startHibernateAtYard1111();
		// 1. Create container, payload and accessory, then attach accessory and payload
		try {
			makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			makeUfv(PL_ID, UfvTransitStateEnum.S40_YARD);
			Accessory acry = findOrCreateTestAcry(ACRY_ID);
			makeUfv(acry, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit ctrUnit = reloadUnitById(CTR_ID);
		try {
			ctrUnit.attachAccessory(Accessory.findAccessory(ACRY_ID));
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		try {
			ctrUnit.attachEquipment(Container.findContainer(PL_ID), EqUnitRoleEnum.PAYLOAD, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();


		startHibernateAtYard1111();
		// 2. Depart the container
		ctrUnit = reloadUnitById(CTR_ID);
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "EQPLA");
		LocPosition onTruck = LocPosition.createTruckPosition(truckVisit, "1", null);

		arriveCarrierToFacility(truckVisit, null);

		try {
			ctrUnit.move(onTruck);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
		try {
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		// The visit is loaded while the session is still open, because its gkey is needed after
		// endHibernate for the rectify request.
		UnitFacilityVisit ctrUfv = reloadUfvById(CTR_ID);
		endHibernate();

		// 3. Rectify container.
		final BizRequest rectifyReq = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		// These changes move the departed visit back to S40_YARD and the unit back to ACTIVE.
		fcs.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
		fcs.setFieldChange(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
		CrudOperation rectifyCrudOperation = new CrudOperation(null, 1, "Unit", fcs, new Serializable[]{ctrUfv.getUfvGkey()});
		rectifyReq.addCrudOperation(rectifyCrudOperation);
		CrudDelegate.executeBizRequest(rectifyReq, "invRectifyUnit");

		startHibernateAtYard1111();
		ctrUnit = reloadUnitById(CTR_ID);

		Unit payloadUnit = reloadUnitById(PL_ID);
		Unit acryUnit = reloadUnitById(ACRY_ID);

		// There should be only 1 rectify event for Payload Unit as well
		assertEvent(getServiceManager().getEventHistory(ctrUnit), EventEnum.UNIT_RECTIFY, 1);
		assertEvent(getServiceManager().getEventHistory(payloadUnit), EventEnum.UNIT_RECTIFY, 1);
		//Accessory should also have only 1 rectify event
		assertEvent(getServiceManager().getEventHistory(acryUnit), EventEnum.UNIT_RECTIFY, 1);

		endHibernate();

	}

	/**
	 * Test to ensure that when bundling is allowed for empties only,
	 * attaching a unit as payload to another unit throws an exception.
	 */
	public void testBundledFCLUnitsShouldThrowException() {

		final String CTR_ID = "SENR0000011";
		final String SLAVE_CTR_ID = "SENR0000012";
		// Lambdas can only capture effectively final locals, so each session's result is passed
		// out through a one-element array.
		final UnitFacilityVisit[] unitMasterUfv = {null};
		final UnitFacilityVisit[] unitSlaveUfv = {null};

		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(CTR_ID);
			purgeUnitsByEqId(SLAVE_CTR_ID);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.ALLOW_BUNDLE_EMPTY_ONLY, Boolean.TRUE)).throwIfError();

		// 1. Create both units in the yard.
		sessionForYard1111().invokeRunnable(() -> {
			try {
				unitMasterUfv[0] = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			try {
				unitSlaveUfv[0] = makeUfv(SLAVE_CTR_ID, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		}).throwIfError();

		//Attach the 2nd unit.
		//Attach Equipment Should Throw the Exception
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = reloadUnitById(CTR_ID);
			try {
				getMngr().attachEquipment(unit, SLAVE_CTR_ID, EqUnitRoleEnum.PAYLOAD);
				fail("allows bundling non-empty containers");
			} catch (BizViolation bv) {
				// The caught violation must carry the key for not bundling FCL and LCL containers,
				// since the setting allows bundling of empties only.
				assertException(bv, InventoryPropertyKeys.DO_NOT_BUNDLE_FCL_LCL_CONTAINERS);
			}
		}).throwIfError();

		// Turns the empty-only bundling setting off again so that it does not carry over into
		// later tests.
		sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.ALLOW_BUNDLE_EMPTY_ONLY, Boolean.FALSE));

	}

	/**
	 * 	Tests that both units carried on one chassis get a time out value
	 * 	once they have been loaded and departed.
	 */
	public void testDualDITranTimeOutUpdateValues() {
		// These are one-element arrays so the later session lambdas can read values set in earlier
		// ones.
		final String[] ctrId1 = {"SENT1234001"};
		final String[] ctrId2 = {"SENT2234001"};
		final String[] chsId = {"TRDCZ01"};
		final Unit[] unit1 = {null};
		final Unit[] unit2 = {null};
		final CarrierVisit[] tv = {null};

		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(ctrId1[0]);
			purgeUnitsByEqId(ctrId2[0]);
			purgeUnitsByEqId(chsId[0]);
		});

		sessionForYard1111().invokeRunnable(() -> {
			// Marks the work in this session as coming from the in-gate data source.
			ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);

			try {
				//Create the chassis and advise the first unit
				createChassis(chsId[0], "C01");
				makeUfv(ctrId1[0], UfvTransitStateEnum.S10_ADVISED);
				//Advise the second unit
				makeUfv(ctrId2[0], UfvTransitStateEnum.S10_ADVISED);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			tv[0] = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "TRDV01");
			if (!tv[0].isAtFacility()) {
				tv[0].arriveToFacility(null);
			}
			final LocPosition tvPos = LocPosition.createTruckPosition(tv[0], "1234", null);
			//First unit must be received, chs attached, gone into yard
			unit1[0] = reloadUnitById(ctrId1[0]);
			final Chassis chs = Chassis.findChassis(chsId[0]);
			try {
				// Both units share one chassis, in slots "1" and "2".
				unit1[0].attachCarriage(chs, "1", true);
				unit1[0].receiveIntoFacility(ContextHelper.getThreadFacility(), tvPos);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			LocPosition yardPos = null;
			try {
				yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B221G.2", null, unit1[0].getBasicLength(), false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			try {
				unit1[0].move(yardPos);
			} catch (BizViolation bv) {
				failOnException("", bv);
			}

			assertEquals(UfvTransitStateEnum.S40_YARD, unit1[0].getUnitActiveUfvNowActive().getUfvTransitState());

			//Second unit: attach the same chassis, receive it and move it into the yard
			unit2[0] = reloadUnitById(ctrId2[0]);
			try {
				unit2[0].attachCarriage(chs, "2", true);
				// Attaching the shared chassis to the second unit must leave the first unit in the
				// yard.
				assertEquals(UfvTransitStateEnum.S40_YARD, unit1[0].getUnitActiveUfvNowActive().getUfvTransitState());
				unit2[0].receiveIntoFacility(ContextHelper.getThreadFacility(), tvPos);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// Receiving the second unit on the same truck position must not disturb the first
			// unit's yard state either.
			assertEquals(UfvTransitStateEnum.S40_YARD, unit1[0].getUnitActiveUfvNowActive().getUfvTransitState());
			try {
				// The second unit moves to the same yard position as the first unit, which is on
				// the same chassis.
				unit2[0].move(yardPos);
			} catch (BizViolation bv) {
				failOnException("", bv);
			}
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ctrUfv1 = reloadUfvById(ctrId1[0]);
			UnitFacilityVisit ctrUfv2 = reloadUfvById(ctrId2[0]);
			try {
				// The truck visit becomes the outbound carrier of both units before they are
				// rectified to loaded.
				getRerouteMngr().updateDeclaredObCv(unit1[0], tv[0]);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			try {
				getRerouteMngr().updateDeclaredObCv(unit2[0], tv[0]);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			try {
				// The rectify sets loading time and time out to now and the state to S60_LOADED.
				// The unit's history is kept and a rectify event is recorded.
				RectifyParms parms = new RectifyParms();
				parms.setEventNote("Rectifying visibility in SPARCS");
				parms.setTimeIn(ArgoUtils.timeNow());
				parms.setEventToRecord(EventEnum.UNIT_RECTIFY);
				parms.setInsistOnValidYardBin(true);
				parms.setTimeOfLoading(ArgoUtils.timeNow());
				parms.setTimeOut(ArgoUtils.timeNow());
				parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
				parms.setGenerateCue(true);
				parms.setEraseHistory(false);

				ctrUfv1.rectify(parms);
			} catch (BizViolation inBizViolation) {
				failOnException("Unit load got failed.", inBizViolation);
			}

			try {
				RectifyParms parms = new RectifyParms();
				parms.setEventNote("Rectifying visibility in SPARCS");
				parms.setTimeIn(ArgoUtils.timeNow());
				parms.setEventToRecord(EventEnum.UNIT_RECTIFY);
				parms.setInsistOnValidYardBin(true);
				parms.setTimeOfLoading(ArgoUtils.timeNow());
				parms.setTimeOut(ArgoUtils.timeNow());
				parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
				parms.setGenerateCue(true);
				parms.setEraseHistory(false);

				ctrUfv2.rectify(parms);

			} catch (BizViolation inBizViolation) {
				failOnException("Unit load got failed.", inBizViolation);
			}

			// Rectifying to S60_LOADED with a time out may already depart the unit, so it is
			// delivered out only when it has not departed.
			if (!UnitVisitStateEnum.DEPARTED.equals(ctrUfv1.getUfvUnit().getUnitVisitState())) {
				ctrUfv1.deliverOutOfFacility();
			}

			if (!UnitVisitStateEnum.DEPARTED.equals(ctrUfv2.getUfvUnit().getUnitVisitState())) {
				ctrUfv2.deliverOutOfFacility();
			} else if (UnitVisitStateEnum.DEPARTED.equals(ctrUfv2.getUfvUnit().getUnitVisitState()) &&
					ctrUfv2.getUfvTimeOut() == null) {//Component that got gated out last not updating the time out value
				ctrUfv2.updateOtherPrimaryUnitComboUfvTimeOut(UfvTransitStateEnum.S70_DEPARTED, ArgoUtils.timeNow());
			}

		}).throwIfError();

		// A new session reloads both visits, so the assertions read what was saved rather than
		// objects held in memory.
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ctrUfv1 = reloadUfvById(ctrId1[0]);
			UnitFacilityVisit ctrUfv2 = reloadUfvById(ctrId2[0]);

			assertEquals(UfvTransitStateEnum.S70_DEPARTED, ctrUfv1.getUfvTransitState());
			assertEquals(UfvTransitStateEnum.S70_DEPARTED, ctrUfv2.getUfvTransitState());
			assertTrue("Ufv1 time out should not be null ",ctrUfv1.getUfvTimeOut()!=null);
			assertTrue("Ufv2 time out should not be null ",ctrUfv2.getUfvTimeOut()!=null);
		}).throwIfError();

	}



	/**
	 * Counts events whose type id equals the enum key and asserts that the count is exactly
	 * inNoOfOccurrence. An empty history counts as zero.
	 */
	private void assertEvent(List<IEvent> inEventHistory, EventEnum inEventEnum, int inNoOfOccurrence) {
		int i = 0;
		for (IEvent event : inEventHistory) {
			if (event.getEventTypeId().equals(inEventEnum.getKey())) {
				i++;
			}
		}
		assertEquals(inEventEnum + " is expected to occur " + inNoOfOccurrence + " time", inNoOfOccurrence, i);
	}


	
	/**
	 * Sends an attach-equipment request through CrudDelegate for the unit with the given gkey. The
	 * role is sent as the non-primary role. A null inAllowSwipe means swipe is allowed.
	 */
	private BizResponse invokeAttachEquipment(Serializable inUnitGkey, String inEquipmentId,
											  EqUnitRoleEnum inRole, Boolean inAllowSwipe, Boolean inMultiEq) {
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryBizMetafield.UE_NON_PRIMARY_ROLE, inRole);
		changes.setFieldChange(UnitField.UNIT_EQ_ID_FULL, inEquipmentId);
		//Assume allow swipe by default unless explicitly told otherwise.
		if (inAllowSwipe == null) {
			inAllowSwipe = true;
		}
		if (inMultiEq == null) {
			inMultiEq = false;
		}
		changes.setFieldChange(InventoryBizMetafield.UNIT_ALLOW_SWIPE, inAllowSwipe);

		CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, new Object[]{inUnitGkey});
		request.addCrudOperation(crud);

		return CrudDelegate.executeBizRequest(request, "invAttachEquipment");
	}

	/**
	 * This overload does not allow swipe, unlike validateLocAndAttach, which allows it.
	 */
	private static Unit attachMultipleEq(Unit inUnit, String inEqId, EqUnitRoleEnum inRole) throws BizViolation {
		return attachMultipleEq(inUnit, inEqId, inRole, false);
	}

	private static Unit attachMultipleEq(Unit inUnit, String inEqId, EqUnitRoleEnum inRole, boolean inSwipeIsAllowed) throws BizViolation {
		return inUnit.validateLocationAndAttachEquipment(inEqId, inRole, inSwipeIsAllowed, true);
	}

	private static void detach(Unit inUnitToDetach, Unit inFromUnit, String inEventNote) throws BizViolation {
		inUnitToDetach.detach(inFromUnit, inEventNote, Boolean.TRUE);
	}

	public void detachFromInventory(Unit inUnit) throws BizViolation {
		inUnit.detachFromInventory(null);
	}

	/**
	 * Allows swipe by default. Use validateLocationAndAttach to turn it off.
	 */
	private Unit validateLocAndAttach(String inEqId1, String inEqId2, EqUnitRoleEnum inRole) throws BizViolation {
		return validateLocationAndAttach(inEqId1, inEqId2, inRole, true);
	}

	/**
	 * Reloads the first unit by equipment id and fails if it is absent. It then attaches the
	 * second equipment in the given role.
	 */
	private Unit validateLocationAndAttach(String inEqId1, String inEqId2, EqUnitRoleEnum inRole, boolean inSwipeAllowed) throws BizViolation {
		Unit unit = reloadUnitById(inEqId1);
		assertNotNull(unit);
		return unit.validateLocationAndAttachEquipment(inEqId2, inRole, inSwipeAllowed, true);
	}

	private static final Logger LOGGER = Logger.getLogger(UnitRelationModelSaTestSuite.class.getName());
}
