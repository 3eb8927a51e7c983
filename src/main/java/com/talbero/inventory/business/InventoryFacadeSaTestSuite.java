/*
 * Tests the inventory facade by sending named biz requests through CrudDelegate.executeBizRequest,
 * such as unit refresh, delivery requirement, stuffing, VGM update, discharge, cancel advise and
 * rail discharge. The class also drives loading, stripping and transloading directly through
 * UnitManager, TransloadManager and the inherited helpers. Each test creates its data in one
 * persistence session and ends that session, then issues the request outside any session, then
 * opens a fresh session to reload entities and assert on what was stored. Entities never cross
 * session boundaries as objects for later work, only their gkeys, which are held in fields or in
 * one-element arrays that lambdas can write. setUp builds four advised road units and stores their
 * unit gkeys and three UFV gkeys in fields, and tearDown deletes every unit whose gkey is still
 * set.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.security.business.organization.Organization;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * JUnit 3 style test case: each public test method runs between setUp and tearDown, and the gkey
 * fields declared at the end of the class carry state from setUp into the tests and into tearDown.
 */
public class InventoryFacadeSaTestSuite extends AbstractInventoryTestCase {


	public InventoryFacadeSaTestSuite(String inS) {
		super(inS);
	}


	/**
	 * Builds the suite by reflection, picking up every public void method whose name starts with
	 * test.
	 */
	public static Test suite() {
		return new TestSuite(InventoryFacadeSaTestSuite.class);
	}


	@Override
	protected void setUp() throws Exception {
		// The base class is set up first, so the sessions opened below run on a ready test
		// context.
		super.setUp();

		startHibernateAtYard1111();
		// _user is taken once here and reused by the tests that send requests with the setUp
		// units, testRefreshUnit and testRdtInspectionDataPosting.
		_user = getTestUserContextAtYrd1111();
		// GKEYS of objects created here. Set to null after deleting them in tearDown.

		// Create ufv at yard1111.
		Container eq1 = null;
		Container eq2 = null;
		Container eq3 = null;
		Container eq4 = null;
		Unit unit1 = null;
		Unit unit2 = null;
		Unit unit3 = null;
		Unit unit4 = null;

		// findOrCreate lets a rerun reuse containers left by an earlier run instead of making
		// duplicates; any exception stops the test through failOnException.
		try {
			//create the equipment model
			eq1 = Container.findOrCreateContainer("JJSU87235411", "2200", DataSourceEnum.TESTING);
			eq2 = Container.findOrCreateContainer("JJSU87235412", "2201", DataSourceEnum.TESTING);
			eq3 = Container.findOrCreateContainer("JJSU87235413", "2201", DataSourceEnum.TESTING);
			eq4 = Container.findOrCreateContainer("RFYU87235413", "2201", DataSourceEnum.TESTING);

		} catch (Exception e) {
			failOnException("", e);
		}

		//create useful contexts
		Complex complex = getCpx11();
		// The facility comes from the thread context opened by startHibernateAtYard1111, and the
		// complex's generic truck visit serves as the carrier position each unit is advised from.
		Facility facility = ContextHelper.getThreadFacility();
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");

		//create the unit model from these equipment segments
		try {
			// Each gkey is stored right after its unit is made, so tearDown can still delete the
			// units built before a later advise throws.
			unit1 = findOrCreatePreadvisedRoadUnit(eq1);
			_unit1Gkey = unit1.getPrimaryKey();
			unit2 = findOrCreatePreadvisedRoadUnit(eq2);
			_unit2Gkey = unit2.getPrimaryKey();
			unit3 = findOrCreatePreadvisedRoadUnit(eq3);
			_unit3Gkey = unit3.getPrimaryKey();
			unit4 = findOrCreatePreadvisedRoadUnit(eq4);
			_unit4Gkey = unit4.getPrimaryKey();

			//Advise the Unit to the facility
			unit1.adviseToFacility(facility, LocPosition.createLocPosition(someTruck, null, null), null);
			unit2.adviseToFacility(facility, LocPosition.createLocPosition(someTruck, null, null), null);
			unit3.adviseToFacility(facility, LocPosition.createLocPosition(someTruck, null, null), null);
			unit4.adviseToFacility(facility, LocPosition.createLocPosition(someTruck, null, null), null);

		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		// Ending the session commits the units and visits, and the next session reloads them by
		// gkey instead of using objects tied to the closed session.
		endHibernate();

		//create a ufv
		startHibernateAtYard1111();
		unit1 = loadUnit(_unit1Gkey);
		unit2 = loadUnit(_unit2Gkey);
		unit3 = loadUnit(_unit3Gkey);

		// Takes the first element of each unit's UFV set; each unit here was advised to one
		// facility, so that element is the visit just made. No UFV gkey is kept for unit4.
		_ufv1Gkey = unit1.getUnitUfvSet().iterator().next().getUfvGkey();
		_ufv2Gkey = unit2.getUnitUfvSet().iterator().next().getUfvGkey();
		_ufv3Gkey = unit3.getUnitUfvSet().iterator().next().getUfvGkey();

		// The organization and the two line operators are found or created by fixed ids, so reruns
		// reuse the same rows.
		com.talbero.security.business.organization.Organization org = Organization.findOrCreateOrganization("TEST_IFSTS", "Test Organization", "Test type");
		org.getPrimaryKey();

		LineOperator line1 = LineOperator.findOrCreateLineOperator("TEST1_IFSTS");
		_line1Key = line1.getPrimaryKey();
		LineOperator line2 = LineOperator.findOrCreateLineOperator("TEST2_IFSTS");
		_line2Key = line2.getPrimaryKey();

		endHibernate();
	}


	@Override
	protected void tearDown() throws Exception {
		// The base tearDown runs before the deletions, and every deletion below opens and ends its
		// own session.
		super.tearDown();

		//delete the UNIT and all the related equipment objects first.
		startHibernateAtYard1111();
		// A unit is deleted only while its gkey is set, and the gkey is nulled after the delete,
		// so a second pass over tearDown skips it.
		if (_unit1Gkey != null) {
			Unit unit = loadUnit(_unit1Gkey);
			ArgoUtils.carefulDelete(unit);
			LOGGER.info("Unit deleted");
			_unit1Gkey = null;
		}

		if (_unit2Gkey != null) {
			Unit unit = loadUnit(_unit2Gkey);
			ArgoUtils.carefulDelete(unit);
			LOGGER.info("Unit deleted");
			_unit2Gkey = null;
		}

		if (_unit3Gkey != null) {
			Unit unit = loadUnit(_unit3Gkey);
			ArgoUtils.carefulDelete(unit);
			LOGGER.info("Unit deleted");
			_unit3Gkey = null;
		}
		if (_unit4Gkey != null) {
			Unit unit = loadUnit(_unit4Gkey);
			ArgoUtils.carefulDelete(unit);
			LOGGER.info("Unit deleted");
			_unit4Gkey = null;
		}
		endHibernate();

		startHibernateAtYard1111();
		// The order item and the order are each deleted and committed in their own session, after
		// all units are gone.
		if (_eqboItemKey != null) {
			EqBaseOrderItem eqboItem = (EqBaseOrderItem) ((HibernateApi.getInstance()).load(EqBaseOrderItem.class, _eqboItemKey));
			ArgoUtils.carefulDelete(eqboItem);
			LOGGER.info("eqboItem deleted");
			_eqboItemKey = null;
		}
		endHibernate();

		//delete the EQBO.
		startHibernateAtYard1111();
		if (_eqboKey != null) {
			EqBaseOrderItem eqbo = (EqBaseOrderItem) ((HibernateApi.getInstance()).load(EqBaseOrderItem.class, _eqboKey));
			ArgoUtils.carefulDelete(eqbo);
			LOGGER.info("eqbo deleted");
			_eqboKey = null;
		}
		endHibernate();

	}

	/**
	 * Sends the first setUp UFV with no field changes; the test passes only when the response
	 * holds UNIT_REFRESH_SUCCESS, not just when it has no errors.
	 */
	public void testRefreshUnit() {

		BizRequest request = new BizRequest(_user);
		CrudOperation crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", null, new Serializable[]{_ufv1Gkey});
		request.addCrudOperation(crudOperation);

		BizResponse response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "invRefreshUnit");
		assertTrue("Unit refresh did not return a success message", response.containsMessage(InventoryPropertyKeys.UNIT_REFRESH_SUCCESS));
	}


	public void testSetDlvryReq() {
		// One-element arrays act as holders because lambdas may only capture effectively final
		// locals; the session blocks write the gkeys into them for later steps.
		final Serializable[] ufvGkey = new Serializable[1];
		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] agentGkey = new Serializable[1];
		final String ctrId = "LAKS1111144";
		final String agentId = "Aone";
		final Date ufvDate = new Date();
		// invokeRunnable runs the block in its own session for yard 1111, and throwIfError
		// rethrows any failure from that block into the test thread.
		sessionForYard1111().invokeRunnable(() -> {
			final Container eq = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			final Agent agent = Agent.findOrCreateAgent(agentId);
			agentGkey[0] = agent.getBzuGkey();
			final Unit unit = findOrCreatePreadvisedRoadUnit(eq);
			// The unit is made an import before it is advised to facility 111.
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			UnitFacilityVisit ufv = unit.adviseToFacility(getFcy111(), LocPosition.createLocPosition(CarrierVisit.getGenericTruckVisit(getCpx11()), null, null), null);
			ufvGkey[0] = ufv.getUfvGkey();
			unitGkey[0] = unit.getPrimaryKey();
		}).throwIfError();

		final BizRequest request = new BizRequest(getTestUserContext());
		// Two field changes: the flex date on the UFV and the agent, given by its business unit
		// gkey rather than by id.
		FieldChanges fc = new FieldChanges(2);
		fc.setFieldChange(UnitField.UFV_FLEX_DATE01, ufvDate);
		fc.setFieldChange(UnitField.UNIT_AGENT1, agentGkey[0]);
		final CrudOperation crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", fc, new Serializable[]{ufvGkey[0]});
		request.addCrudOperation(crudOperation);

		// Success is judged by the message collector holding no failure, not by a specific message
		// key.
		BizResponse response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "invSetDlvryreq");
		TestUtils.assertTrueResponseSuccess(response.getMessageCollector());

		sessionForYard1111().invokeRunnable(() -> {
			final UnitFacilityVisit inUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			// Compares only the calendar day in the user's time zone, so a stored date whose time
			// of day differs from ufvDate still passes.
			assertTrue("ufv date is not applies", DateUtil.isSameDay(ufvDate, inUfv.getUfvFlexDate01(), ContextHelper.getThreadUserTimezone()));
		}).throwIfError();

		// The unit made by this test is not tracked by the fields that tearDown reads, so the test
		// deletes it in a last session, which runs only when the assertions above pass.
		sessionForYard1111().invokeRunnable(() -> {
			if (unitGkey[0] != null) {
				final Unit unit = loadUnit(unitGkey[0]);
				ArgoUtils.carefulDelete(unit);
				unitGkey[0] = null;
			}
		}).throwIfError();
	}


	public void testRdtInspectionDataPosting() {

		// UNIT_UNBUNDLE_ALL is set to true through N4MobileUtil.applyField with its Boolean type,
		// and the request targets unit4 from setUp by its unit gkey.
		FieldChanges fields = new FieldChanges();
		N4MobileUtil.applyField(fields, InventoryBizMetafield.UNIT_UNBUNDLE_ALL, Boolean.TRUE, Boolean.class);
		CrudOperation crud = new CrudOperation(null, 2, "Unit", fields, new Serializable[]{_unit4Gkey});

		BizRequest request = new BizRequest(_user);
		request.addCrudOperation(crud);

		BizResponse response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "invUpdateInspectionData");
		// Success here means only that the response has no error; no message key is checked.
		assertFalse("Unit UnBundle did not return error free", response.hasError());
	}

	public void testSetDlvryReqForUnitFlexString() {
		final Serializable[] ufvGkey = new Serializable[1];
		final Serializable[] unitGkey = new Serializable[1];
		final String ctrId = "LAKS1111155";
		sessionForYard1111().invokeRunnable(() -> {
			final Container eq = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			final Unit unit = findOrCreatePreadvisedRoadUnit(eq);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			UnitFacilityVisit ufv = unit.adviseToFacility(getFcy111(), LocPosition.createLocPosition(CarrierVisit.getGenericTruckVisit(getCpx11()), null, null), null);
			ufvGkey[0] = ufv.getUfvGkey();
			unitGkey[0] = unit.getPrimaryKey();
		}).throwIfError();

		final BizRequest request = new BizRequest(getTestUserContext());
		FieldChanges fc = new FieldChanges(1);
		// The compound metafield joins UFV_UNIT and UNIT_FLEX_STRING01, so a request keyed by UFV
		// gkey writes a field of the Unit; the check below therefore hydrates the Unit, not the
		// UFV.
		fc.setFieldChange(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_FLEX_STRING01), "XYZ");
		final CrudOperation crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", fc, new Serializable[]{ufvGkey[0]});
		request.addCrudOperation(crudOperation);

		BizResponse response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "invSetDlvryreq");
		TestUtils.assertTrueResponseSuccess(response.getMessageCollector());

		sessionForYard1111().invokeRunnable(() -> {
			final Unit inUnit = Unit.hydrate(unitGkey[0]);
			assertEquals("XYZ", inUnit.getUnitFlexString01());
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			if (unitGkey[0] != null) {
				final Unit unit = loadUnit(unitGkey[0]);
				ArgoUtils.carefulDelete(unit);
				unitGkey[0] = null;
			}
		}).throwIfError();
	}

	public void testGrossWtValueForStuffEvent() {
		final String stuffCntrId = "LAKGU0611200";
		final String lineOp = "LGK";
		final Serializable[] ufvGkey = new Serializable[1];
		//Purge unit before starting the test case.
		sessionForYard1111().invokeRunnable(() -> {
			// Purges units left on this container id by an earlier run, so makeUfv below starts
			// from an empty state.
			purgeUnitsByEqId(stuffCntrId);
		}).throwIfError();
		//Check to Make Sure, The necessary Bizunits are present before starting the test case.
		sessionForYard1111().invokeRunnable(() -> {
			// The LGK business unit with the line operator role must exist before the unit is
			// made.
			ScopedBizUnit line = findOrCreateTestScopedBizUnit(lineOp, BizRoleEnum.LINEOP);
			assertNotNull(line);
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			// The unit is placed in the yard and then made an empty storage unit, which is the
			// starting state the stuff request needs.
			UnitFacilityVisit ufv = makeUfv(stuffCntrId, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufv.getUfvUnit();
			unit.updateFreightKind(FreightKindEnum.MTY);
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			ufvGkey[0] = ufv.getUfvGkey();
			EventType.resolveIEventType(EventEnum.UNIT_STUFF);

		}).throwIfError();
		final BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fc = new FieldChanges();
		// The request carries gross weight 19000 kg, category STORAGE, the UFV primary key and
		// EVENT_MUTATED_FIELDS set to null.
		fc.setFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG, 19000.0);
		fc.setFieldChange(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
		fc.setFieldChange(MetafieldId.PRIMARY_KEY, ufvGkey[0]);
		fc.setFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS, null);
		//Update the gross weight to 19000.0
		final CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", fc, ufvGkey);
		request.addCrudOperation(crud);
		//Stuff the Unit with Gross Weight 19000.0
		BizResponse response = CrudDelegate.executeBizRequest(request, "invStuffUnit");
		assertTrueResponseSuccess(response);
		//Make Sure its been updated correctly.
		sessionForYard1111().invokeRunnable(() -> {
			Container ctr = Container.findContainer(stuffCntrId);
			// Finds the active unit through its container in the thread complex rather than by
			// gkey, then expects Double 19000.0 as the combined goods and container weight.
			final Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			assertEquals(Double.valueOf(19000.0), unit.getUnitGoodsAndCtrWtKg());
		}).throwIfError();
		//If Ufv State is not in Transit Yard, should throw can't stuff exception.
		//Update the Gross weight to 1800.
		fc.setFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG, 1800.0);
		// crud2 is added to the same request object used for the first call; the check below needs
		// this second call to fail and to carry the NOT_INYARD message.
		final CrudOperation crud2 = new CrudOperation(null, 2, "UnitFacilityVisit", fc, ufvGkey);
		request.addCrudOperation(crud2);
		//Stuffing the Empty Unit
		BizResponse response2 = CrudDelegate.executeBizRequest(request, "invStuffUnit");
		assertTrue(response2.hasRequestFailed());
		assertTrue(response2.containsMessage(InventoryPropertyKeys.NOT_INYARD));

	}

	/**
	 * Test that a carriage stays attached when inventory is loaded to vessel
	 * <p/>
	 * 1. Create a CV which is ARRIVED
	 * 2. Create a unit in the yard for that CV with a chassis attached.
	 * 3. Load the unit to the carrier.
	 * 4. Verify that the carriage is still attached.
	 */
	public void testLoadUnitToVesselWithChassis() {
		final String ctrId = "CTRU3233332";
		final String chsId = "CHS3232";
		final String cvId = "VVTEST";
		Serializable ufvGkey = null;
		Serializable cvdGkey = null;
		Chassis chs = null;

		// The purge runs and commits in its own transaction first, so the container, chassis and
		// carrier visit ids are free before any of them is created.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeCarrierVisit(cvId);
			}
		});

		startHibernateAtYard1111();

		//Create a carrier visit
		CarrierVisit cv = createCarrierVisitWithArrivedPhase(cvId);

		// Only the visit detail gkey leaves this session; loadUnitToVessel uses it after the
		// session has ended.
		cvdGkey = cv.getCvCvd().getCvdGkey();

		// Create and attach unit to OBCV and mount chs
		chs = findOrCreateTestChs(chsId);
		try {
			// The unit is an export in the yard with the new visit as its intended outbound
			// carrier and the chassis attached as carriage.
			ufvGkey = createUnitWithChassisInYard(ctrId, cv, chs);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		// The third argument is true here and false in testLoadUnitWithoutChs, which is the only
		// difference between the two tests.
		loadUnitToVessel(cvdGkey, ctrId, true);

		startHibernateAtYard1111();

		// Reload the UFV, UNIT
		final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		// Checks the unit reached S60_LOADED before looking at the carriage, so a missing load is
		// not taken for a detach.
		assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());

		final Unit unit = ufv.getUfvUnit();
		final UnitEquipment attachedChs = unit.getUnitCarriageUe();

		assertNotNull(attachedChs);
		// The carriage unit equipment must still hold the same chassis that was attached in the
		// yard.
		assertEquals(chs, attachedChs.getUeEquipment());

		endHibernate();
	}

	/**
	 * Test that a carriage is detached when inventory is loaded to vessel with the chassis flag set to false
	 * <p/>
	 * 1. Create a CV which is ARRIVED
	 * 2. Create a unit in the yard for that CV with a chassis attached.
	 * 3. Load the unit to the carrier with the chassis flag set to false.
	 * 4. Verify that the carriage is detached.
	 */
	public void testLoadUnitWithoutChs() {
		final String ctrId = "CTRU4233332";
		final String chsId = "CHS4232";
		final String cvId = "VVTEST2";
		Serializable ufvGkey = null;
		Serializable cvdGkey = null;
		Chassis chs = null;

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeCarrierVisit(cvId);
			}
		});

		startHibernateAtYard1111();

		//Create a carrier visit
		CarrierVisit cv = createCarrierVisitWithArrivedPhase(cvId);

		cvdGkey = cv.getCvCvd().getCvdGkey();

		// Create and attach unit to OBCV and mount chs
		chs = findOrCreateTestChs(chsId);
		try {
			ufvGkey = createUnitWithChassisInYard(ctrId, cv, chs);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		loadUnitToVessel(cvdGkey, ctrId, false);

		startHibernateAtYard1111();

		// Reload the UFV, UNIT
		final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());

		final Unit unit = ufv.getUfvUnit();
		final UnitEquipment attachedChs = unit.getUnitCarriageUe();
		// A null carriage unit equipment after loading with the flag false is the detached case.
		assertNull(attachedChs);

		endHibernate();
	}

	/**
	 * Test that the container is querying properly to be discharged from an arrived carrier
	 * <p/>
	 */
	public void testUnitIdInPayInvoiceFcs() {
		// Ids come from getUniqueId, so each run uses fresh ids and no purge step is needed first.
		String ctrId = ArgoTestUtil.getUniqueId("PICU", 7);
		final String cvId = ArgoTestUtil.getUniqueId("PIVV", 4);

		//Stow the container to the carrier

		BizResponse response = stowPlanContainer(ctrId, cvId);
		assertTrueResponseSuccess(response);
		extractUfvGkeyFromResponse(response);

		// getDefaultDischargeFcs builds the discharge field changes for the same visit id the
		// container was stowed on.
		FieldChanges dischargeFcs = getDefaultDischargeFcs(cvId, ctrId);

		BizResponse dischResponse = dischargeFromVessel(dischargeFcs);
		assertTrueResponseSuccess(dischResponse);
	}


	/**
	 * Stows a container on one vessel visit, expects discharge from a second visit to be refused
	 * with UNIT_CANNOT_DISCH_FROM_MISMATCH_CARRIER, then expects discharge from the first visit to
	 * succeed.
	 */
	public void testDischargeContainerFromDifferentVessel() {
		String ctrId = ArgoTestUtil.getUniqueId("DCFU", 7);
		final String cvId1 = ArgoTestUtil.getUniqueId("SSVV", 4);
		final String cvId2 = ArgoTestUtil.getUniqueId("TTVE", 4);

		//Create a carrier visit
		startHibernateAtYard1111();
		Facility facility = ContextHelper.getThreadFacility();
		// Both visits are created at the thread facility with different second arguments, and each
		// must have visit details before the test goes on.
		CarrierVisit cv1 = createTestVesselVisit(cvId1, "POPEYE", facility);

		assertNotNull("First carrier visit is not created", cv1);

		assertNotNull("Visit details is not found for first carrier",cv1.getCvCvd());

		CarrierVisit cv2 = createTestVesselVisit(cvId2, "CHARON", facility);

		assertNotNull("Second carrier visit is not created", cv2);

		assertNotNull("Visit details is not found for second carrier",cv2.getCvCvd());

		endHibernate();

		// The stow plan request runs outside any session after the visits were committed by
		// endHibernate.
		BizResponse bizResponse = stowPlanContainer(ctrId, cvId1);

		assertTrueResponseSuccess(bizResponse);

		//Discharged from INVALID VESSEL CALL
		BizResponse discResponse1 = dischargeFromVessel(getDefaultDischargeFcs(cvId2, ctrId));
		// The mismatched discharge is sent first; the passing discharge comes after, against the
		// visit the container was stowed on.
		assertTrue(discResponse1.containsMessage(InventoryPropertyKeys.UNIT_CANNOT_DISCH_FROM_MISMATCH_CARRIER));

		BizResponse discResponse2 = dischargeFromVessel(getDefaultDischargeFcs(cvId1, ctrId));
		assertTrueResponseSuccess(discResponse2);
	}

	/**
	 * Checks whether a loaded container can be discharged from a vessel other than the one it was loaded to.
	 */
	public void testDischargeContainerFromVessel() {
		// Same two-visit check as testDischargeContainerFromDifferentVessel, but the container
		// reaches the vessel by a load from the yard with a chassis instead of a stow plan.
		final String ctrId = ArgoTestUtil.getUniqueId("PCFU", 7);
		final String cvId1 = ArgoTestUtil.getUniqueId("PSVV", 4);
		final String cvId2 = ArgoTestUtil.getUniqueId("PTVE", 4);
		final String chsId = ArgoTestUtil.getUniqueId("CHSS", 6);
		Serializable ufvGkey = null;
		Serializable cvdGkey = null;
		Chassis chs = null;

		//Create a carrier visit

		startHibernateAtYard1111();
		Facility facility = ContextHelper.getThreadFacility();
		CarrierVisit cv1 = createTestVesselVisit(cvId1, "POPEYE", facility);
		cv1.getCvGkey();

		assertNotNull("First carrier visit is not created", cv1);

		assertNotNull("Visit details is not found for first carrier",cv1.getCvCvd());

		CarrierVisit cv2 = createTestVesselVisit(cvId2, "CHARON", facility);

		assertNotNull("Second carrier visit is not created", cv2);
		cv2.getCvGkey();

		assertNotNull("Visit details is not found for second carrier",cv2.getCvCvd());

		endHibernate();

		startHibernateAtYard1111();

		//Create a carrier visit
		CarrierVisit cv = createCarrierVisitWithArrivedPhase(cvId1);

		cvdGkey = cv.getCvCvd().getCvdGkey();

		// Create and attach unit to OBCV and mount chs
		chs = findOrCreateTestChs(chsId);
		try {
			ufvGkey = createUnitWithChassisInYard(ctrId, cv, chs);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		// Loaded with the chassis flag false, so the container goes aboard without its carriage.
		loadUnitToVessel(cvdGkey, ctrId, false);

		startHibernateAtYard1111();

		// Reload the UFV, UNIT
		final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		// The unit must be S60_LOADED before the discharge checks start, so a failed discharge is
		// not caused by a unit still in the yard.
		assertEquals(UfvTransitStateEnum.S60_LOADED, ufv.getUfvTransitState());

		ufv.getUfvUnit();

		endHibernate();

		//Discharged from INVALID VESSEL CALL

		BizResponse discResponse1 = dischargeFromVessel(getDefaultDischargeFcs(cvId2, ctrId));
		// Discharge against cvId2, a visit the unit was never loaded to, must carry the mismatch
		// message.
		assertTrue(discResponse1.containsMessage(InventoryPropertyKeys.UNIT_CANNOT_DISCH_FROM_MISMATCH_CARRIER));

		BizResponse discResponse2 = dischargeFromVessel(getDefaultDischargeFcs(cvId1, ctrId));
		assertTrueResponseSuccess(discResponse2);
	}

	/**
	 * Tests that when a container is deleted, its equipment operator is set to the UNKNOWN line operator.
	 */
	public void testUpdateContainerOperator() {
		// Six-character unique id, and purgeEquipment below removes any container and equipment
		// state left on it.
		final String ctrId = ArgoTestUtil.getUniqueId("AABU", 6);
		final String line = "APL";
		Container container = null;
		EquipmentState equipmentState = null;

		//First delete any container or equipment state in the database for this container
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeEquipment(ctrId);
			}
		});

		startHibernateAtYard1111();

		try {

			container = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			//set the equipment operator manually now
			equipmentState = EquipmentState.findOrCreateEquipmentState(container, ContextHelper.getThreadOperator());
			assertNotNull(equipmentState);
			LineOperator lineOp = LineOperator.findOrCreateLineOperator(line);
			equipmentState.upgradeEquipmentOperator(lineOp, DataSourceEnum.TESTING);
			assertTrue(lineOp.equals(equipmentState.getEqsEqOperator()));
		} catch (BizViolation inBizViolation) {
			failOnException("Error while creating container for testUpdateContainerOperator", inBizViolation);
		}

		endHibernate();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		// Only the container gkey is read from the object of the ended session, to name the
		// container in the delete operation.
		CrudOperation crudOperation = new CrudOperation(null, 2, "Container", null, new Serializable[]{container.getEqGkey()});
		request.addCrudOperation(crudOperation);


		BizResponse response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "argDeleteCtr");
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();

		// After argDeleteCtr the container's equipment operator must equal the unknown line
		// operator.
		assertTrue(container.getEquipmentOperator().equals(LineOperator.getUnknownLineOperator()));

		endHibernate();
	}

	/**
	 * Create 2 preadvised units and call the cancel advise unit BizRequest with 2 unit gkeys. Check that both the units are deleted.
	 */
	public void testDeleteMutiplePreadvisedUnit() {
		final String unitId1 = ArgoTestUtil.getUniqueId("GANU", 7);
		final String unitId2 = ArgoTestUtil.getUniqueId("KUMU", 7);

		//First delete any container or equipment state in the database for this container
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeEquipment(unitId1);
				purgeEquipment(unitId2);
			}
		});

		// Each unit is made and committed in its own transaction by createPreadvisedRoadUnit
		// before the cancel request is sent.
		final Serializable unitGkey1 = createPreadvisedRoadUnit(unitId1);
		final Serializable unitGkey2 = createPreadvisedRoadUnit(unitId2);

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		// Both gkeys go into one CRUD operation, so a single invCancelAdvisedUnit call must remove
		// both units.
		CrudOperation crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", null, new Serializable[]{unitGkey1, unitGkey2});
		request.addCrudOperation(crudOperation);


		BizResponse response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "invCancelAdvisedUnit");
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();

		// reloadUnitById returning null means no unit is found for that id any more.
		Unit unit1 = reloadUnitById(unitId1);
		assertNull(unit1);
		Unit unit2 = reloadUnitById(unitId2);
		assertNull(unit2);
		endHibernate();
	}

	/**
	 * Runs in a PersistenceTemplate for the yard 1111 user; the gkey leaves the anonymous callback
	 * through setResult and comes back through getResult, since the callback cannot assign a local
	 * of this method. throwIfError makes a failure inside the callback reach the caller.
	 */
	private Serializable createPreadvisedRoadUnit(final String inUnitId) {
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		pt.throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Serializable unitGkey1 = null;
				Container ctrId1 = null;
				try {
					ctrId1 = Container.findOrCreateContainer(inUnitId, "2200", DataSourceEnum.TESTING);
					Unit unit1 = findOrCreatePreadvisedRoadUnit(ctrId1);
					unitGkey1 = unit1.getPrimaryKey();
					assertNotNull(unitGkey1);
					setResult(unitGkey1);
				} catch (BizViolation inBizViolation) {
					failOnException("Error while creating container for testDeleteMutiplePreadvised", inBizViolation);
				}
			}
		});

		return (Serializable) pt.getResult();
	}

	/**
	 * 1) A test was added to check that previously created CWI#2's chassis is detached
	 * 2) Updated CWI#1's yard inventory, but make sure CWI#2 is hit before CWI#1
	 * <p/>
	 * If CWI#1 is hit before CWI#2 then CWI#1 would get CWI#2's chassis. 1) and 2) are technically not necessary but provide extra verification for this scenario
	 */
	public void testDetachChassisThroughMobile() {
		// Fixed ids are purged first, then the chassis gets its own yard visit, both containers
		// get yard visits, and the chassis is attached to the first container and then to the
		// second.
		final String ctrId1 = "TCMU1233351";
		final String ctrId2 = "TCMU2234451";
		final String chsId = "CTSZ01";

		final Serializable[] ufvGkey = new Serializable[2];

		// The purge runs in a plain session bracket and is committed before the chassis is
		// created.
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
		purgeUnitsByEqId(chsId);
		endHibernate();

		//Create a Chassis
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					final Chassis chs = Chassis.findChassis(chsId);
					// The chassis gets its own yard visit first, so it is in the yard before
					// either container is asked to attach it.
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);
					final UnitFacilityVisit ufv1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv1.getUfvGkey();
					final UnitFacilityVisit ufv2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
					ufvGkey[1] = ufv2.getUfvGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		UnitFacilityVisit ufv1 = null;
		UnitFacilityVisit ufv2 = null;

		// The attach steps run in a session opened at facility 111, not at yard 1111.
		startHibernateAtFcy111();
		try {
			//Add a chassis to CWI#2
			ufv1 = UnitFacilityVisit.hydrate(ufvGkey[0]);
			// Both containers are given the same chassis id as carriage, first the unit of
			// ufvGkey[0] and then the unit of ufvGkey[1].
			ufv1.getUfvUnit().validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, false, true, null);
			//Add the same chassis to CWI#1
			ufv2 = UnitFacilityVisit.hydrate(ufvGkey[1]);
			ufv2.getUfvUnit().validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, false, true, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		final FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryBizMetafield.YINV_UNIT_NOTES, "Updated by Testuser");
		// The chassis field is set with chsId and a null third argument, next to a notes change.
		changes.setFieldChange(InventoryBizMetafield.YINV_UNIT_C_H_S, chsId, null);

		//Important to change the CWI#2 first (a change to CWI#1 could affect ueSet causing test to always pass)
		final CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, new Serializable[]{ufvGkey[0]});
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.addCrudOperation(crud);
		// The update is sent for ufvGkey[0] only; the second unit is not named in the request.
		BizResponse response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "invUpdateYardUnitInventory");

		assertTrueResponseSuccess("MobileYardInventory Query Operation failed : ", response);

		startHibernateAtYard1111();
		ufv1 = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// After the update the first unit must have no combo and the second unit must still have
		// one.
		assertNull(ufv1.getUfvUnit().getUnitCombo());
		ufv2 = UnitFacilityVisit.hydrate(ufvGkey[1]);
		assertNotNull(ufv2.getUfvUnit().getUnitCombo());
		endHibernate();
	}

	/**
	 * Posts three invUpdateVGM requests on one UFV and checks stored values and the unit's event
	 * history after each: 4 events after assignment, 5 after the entity change and 6 after the
	 * cancel. The assertions read index 0 as the newest event, so the history list is expected
	 * newest first.
	 */
	public void testRecordEventsForUpdateUnitVGMValues() {
		final String unitId = ArgoTestUtil.getUniqueId("GANU", 7);
		Long ufvGkey = null;
		//First delete any container or equipment state in the database for this container
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeEquipment(unitId);
			}
		});
		// The services manager bean is fetched here and fetched again before each later history
		// read.
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		startHibernateAtYard1111();
		try {
			Container ctrId = Container.findOrCreateContainer(unitId, "2200", DataSourceEnum.TESTING);
			final Unit unit = findOrCreatePreadvisedRoadUnit(ctrId);
			// The UFV gkey comes from the unit's active visit right after the preadvise, inside
			// the same session.
			ufvGkey = unit.getUnitActiveUfvNowActive().getUfvGkey();
			assertNotNull(ufvGkey);
		} catch (BizViolation inBizViolation) {
			failOnException("Error while creating container for testDeleteMutiplePreadvised", inBizViolation);
		}
		endHibernate();
		//VGM Added
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges changes = new FieldChanges();
		// Verified gross 20000 kg, VGM entity admin and a flex value are sent together in one
		// request.
		changes.setFieldChange(UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, 20000d);
		changes.setFieldChange(UnitField.UFV_UNIT_VGM_ENTITY, "admin");
		changes.setFieldChange(UnitField.UFV_FLEX01, "Added By TESTUSER");
		CrudOperation crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{ufvGkey});
		request.addCrudOperation(crudOperation);
		BizResponse response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "invUpdateVGM");
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		Unit unit = reloadUnitById(unitId);
		assertEquals(Double.valueOf(20000d), unit.getUnitGoodsAndCtrWtKgVerfiedGross());
		assertEquals("admin", unit.getUnitVgmEntity());
		// The value sent as UFV_FLEX01 is read back as the unit's flex string 01.
		assertEquals("Added By TESTUSER", unit.getUnitFlexString01());
		List srvList = srvcMgr.getEventHistory(unit);
		assertEquals(4, srvList.size());
		// Index 0 must be UNIT_VGM_ASSIGNED and index 1 UNIT_PROPERTY_UPDATE, so one request
		// records both events.
		assertEquals(((Event) srvList.get(0)).getEventTypeId(), EventEnum.UNIT_VGM_ASSIGNED.getKey());
		assertEquals(((Event) srvList.get(1)).getEventTypeId(), EventEnum.UNIT_PROPERTY_UPDATE.getKey());
		endHibernate();

		//VGM Modified
		request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges changes1 = new FieldChanges();
		changes1.setFieldChange(UnitField.UFV_UNIT_VGM_ENTITY, "admin10");
		crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", changes1, new Serializable[]{ufvGkey});
		request.addCrudOperation(crudOperation);
		// The response of this call is not asserted; the checks rely on the reloaded unit and its
		// events.
		response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "invUpdateVGM");
		startHibernateAtYard1111();
		unit = reloadUnitById(unitId);
		assertEquals("admin10", unit.getUnitVgmEntity());
		srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		List srvList1 = srvcMgr.getEventHistory(unit);
		assertEquals(((Event) srvList1.get(0)).getEventTypeId(), EventEnum.UNIT_VGM_UPDATED.getKey());
		// One more event than after the first request, 4 plus 1 gives 5, with UNIT_VGM_UPDATED as
		// the newest.
		assertEquals(5, srvList1.size());
		endHibernate();

		//VGM Cancelled
		request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges changes2 = new FieldChanges();
		// Sending the verified gross as null is the cancel case; the entity admin10 set before
		// stays on the unit.
		changes2.setFieldChange(UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, null);
		crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", changes2, new Serializable[]{ufvGkey});
		request.addCrudOperation(crudOperation);
		response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "invUpdateVGM");
		startHibernateAtYard1111();
		unit = reloadUnitById(unitId);
		assertEquals("admin10", unit.getUnitVgmEntity());
		srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		List srvList2 = srvcMgr.getEventHistory(unit);
		// One more event again, 5 plus 1 gives 6, with UNIT_VGM_CANCEL as the newest.
		assertEquals(6, srvList2.size());
		assertEquals(((Event) srvList2.get(0)).getEventTypeId(), EventEnum.UNIT_VGM_CANCEL.getKey());
		endHibernate();
	}


	/**
	 * Turns on pin use for the POPEYE line, sets a pin through UnitManager.updatePinNbr on a
	 * preadvised unit, then checks that the newest UNIT_PIN_ASSIGNED event exists and that its
	 * field change set is present and empty.
	 */
	public void testVerifyEventHasPinMismatchDetails() {
		final String unitId = ArgoTestUtil.getUniqueId("GAN", 8);
		Long unitGkey = null;
		final String diffPin = "DIFFPIN1";
		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(unitId);
		}).throwIfError();
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		sessionForYard1111().invokeRunnable(() -> {
			try {
				LineOperator line = LineOperator.findOrCreateLineOperator("POPEYE");
				// The line must use pin numbers before updatePinNbr is called.
				line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);

				final Container ctrId = Container.findOrCreateContainer(unitId, "2200", DataSourceEnum.TESTING);
				Unit unit = findOrCreatePreadvisedRoadUnit(ctrId);
				assertNotNull(unit);

				UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
				unitMgr.updatePinNbr(unit, diffPin);

			} catch (BizViolation inBizViolation) {
				failOnException("Error while creating container for testVerifyEventHasPinMismatchDetails", inBizViolation);
			}
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = reloadUnitById(unitId);
			srvcMgr.getEventHistory(unit);
			Event event = (Event) srvcMgr.getMostRecentEvent(EventEnum.UNIT_PIN_ASSIGNED, unit);
			assertNotNull(event);
			Set<EventFieldChange> evntFcs = event.getEvntFieldChanges();
			assertNotNull(evntFcs);
			assertTrue(evntFcs.isEmpty());
		}).throwIfError();

	}

	/**
	 * Builds a preadvised inbound rail unit and a chassis in the yard whose type is set to 20-foot
	 * lengths, then expects the invRailDischargeThruXPS request naming both to fail with
	 * CHS_TYPE_CANNOT_ACCOMMODATE_CTR.
	 */
	public void testChsEquipTypeAllowedForCtrType() {

		final String unitId = "KIRU9876907";
		final String chsId = "CHSU3876733"; // chassis equip id
		final String chsType = "CHAS20"; // chassis equip type, too short for the 40' unit
		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() ->

		{
			final Complex complex = getCpx11();
			final Facility facility = ContextHelper.getThreadFacility();
			final EquipType eqType = EquipType.findOrCreateEquipType("4200");
			// create CHAS20 Equip type
			EquipType chs20 = EquipType.createEquipType("CHAS20", EquipClassEnum.CHASSIS);
			chs20.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
			chs20.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
			chs20.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
			chs20.setFieldValue(ArgoRefField.EQTYP_HAS_WHEELS, Boolean.TRUE);
			chs20.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
			chs20.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);

			// The unit arrives on a train visit of the complex and departs on the generic truck
			// visit.
			final CarrierVisit arriveCv = CarrierVisit.findOrCreateTrainVisit(complex, "IN0825010");
			final CarrierVisit departCv = CarrierVisit.getGenericTruckVisit(complex);
			final RectifyParms parms2 = new RectifyParms();
			parms2.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
			parms2.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
			try {
				// Preadvised as a domestic full unit of test line op 1 with routing point 1 at the
				// thread facility.
				final UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(facility, unitId, eqType, UnitCategoryEnum.DOMESTIC, FreightKindEnum.FCL, getTestLineOp1(),
						arriveCv, departCv, DataSourceEnum.TESTING, null, getRoutingPoint1());
				ufvGkey[0] = ufv.getUfvGkey();
				// rectifyUfv moves the visit to ACTIVE and S20_INBOUND, as set on parms2 above.
				getMngr().rectifyUfv(ufv, parms2);
			} catch (BizViolation bv){
				failOnException("Error while creating data needed for testChsEquipTypeAllowedForCtrType", bv);
			}
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

			final Chassis chs = createChassis(chsId, chsType);
			// The chassis is marked fits20 and given a yard visit, so the request can find it in
			// the yard by its id.
			chs.setFieldValue(ArgoRefField.EQ_FITS20, Boolean.TRUE);
			createInYardUfv(chs);
		}).throwIfError();


		final BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		final CrudOperation crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", null, new Serializable[]{ufvGkey[0]});
		request.addCrudOperation(crudOperation);

		// Unit digits and lane are passed as string arrays, while crane and chassis digits are
		// passed as single strings.
		request.setParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId(), new String[]{unitId});
		request.setParameter(InventoryBizMetafield.RDT_LANE.getFieldId(), new String[]{"ABC"});
		request.setParameter(InventoryBizMetafield.VESSEL_CRANE.getFieldId(), "RS01");
		request.setParameter(InventoryBizMetafield.CHS_DIGITS.getFieldId(), chsId);

		final BizResponse response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, "invRailDischargeThruXPS");
		// The request must fail as a whole and name the chassis type mismatch.
		assertTrue(response.hasRequestFailed());
		assertTrue(response.containsMessage(InventoryPropertyKeys.CHS_TYPE_CANNOT_ACCOMMODATE_CTR));

	}


	/**
	 * Sets INHERIT_PROPERTY_FROM_RETIRED_UNIT to STRIP_RETAIN_IB_ACTUAL, strips a full import unit
	 * that has an actual inbound barge visit, and expects the new empty storage unit to keep that
	 * inbound visit. The setting is cleared in the last session.
	 */
	public void testInheritRetiredUnitIbOnStripping() {
		final String ctrId = "MSAU218784";
		final Long[] ufvGkey = new Long[2];
		final Long[] unitGkey = new Long[1];
		final CarrierVisit[] bargeVisit = new CarrierVisit[1];
		final Serializable[] cvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(ctrId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LineOperator line = LineOperator.findOrCreateLineOperator("MMLO");
			// The container is made with the MMLO line id and its equipment operator set to the
			// line's gkey. The Java assert keyword checks only when assertions are enabled with
			// -ea.
			Container ctr = findOrCreateTestCtr("MSAU218784", "2000", line.getBzuId());
			assert ctr != null;
			ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			getSetting(InventoryConfig.INHERIT_PROPERTY_FROM_RETIRED_UNIT);
			setSetting(InventoryConfig.INHERIT_PROPERTY_FROM_RETIRED_UNIT,
					"STRIP_RETAIN_IB_ACTUAL");
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			bargeVisit[0] = createTestVesselVisit("BRGVV", "MMLO");
			cvGkey[0] = bargeVisit[0].getCvGkey();
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			// The actual inbound carrier of the yard visit is set to the barge visit's gkey; this
			// is the value the stripped unit must inherit.
			ufv.setFieldValue(UnitField.UFV_ACTUAL_IB_CV, bargeVisit[0].getCvGkey());
			ufvGkey[0] = ufv.getUfvGkey();
			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unitGkey[0] = unit.getUnitGkey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

			// The visit and unit are reloaded by gkey in this session, so the equality check below
			// compares objects of the same session.
			final CarrierVisit cv = reloadCv(cvGkey[0]);
			assertNotNull("CV is not null", cv);
			final Unit unit = reloadUnit(unitGkey[0]);
			assertNotNull("Unit is null", unit);
			final UnitFacilityVisit fullUfv = unit.getUnitActiveUfvNowActive();
			assertNotNull("fullUfv is null", fullUfv);
			final TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
			try {
				UnitFacilityVisit strippedUfv = tm.stripUnit(fullUfv, null, false, null, "stripped");
				Unit newCtrunit = strippedUfv.getUfvUnit();
				// Stripping yields a new unit that must be STORAGE and MTY.
				assertEquals(UnitCategoryEnum.STORAGE, newCtrunit.getUnitCategory());
				assertEquals(FreightKindEnum.MTY, newCtrunit.getUnitFreightKind());
				// The stripped visit's actual inbound carrier must equal the reloaded barge visit.
				assertTrue("RetiredUnit I/B is not inherited", strippedUfv.getUfvActualIbCv().equals(cv));
			} catch (BizViolation inBizViolation) {
				failOnException("Unit Strip failed...", inBizViolation);
			}
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			clearSetting(InventoryConfig.INHERIT_PROPERTY_FROM_RETIRED_UNIT);
		}).throwIfError();
	}

	/**
	 * When a reefer unit that requires power is transloaded and retired, unit.getUnitWantPowered should be false for the retired unit
	 * <p/>
	 * steps-
	 * 1. create a reefer unit in the yard with reefer requirements and require power set to true.
	 * 2. create a new mty unit in the yard which will receive the transload.
	 * 3. transload the reefer unit into the mty container.
	 * 4. verify the retired unit no longer wants power.
	 */
	public void testReeferPowerRequestForRetiredUnitAfterTransload() {

		// Makes a full reefer unit that requires power and an empty unit in the yard, transloads
		// the reefer's contents into the empty container, and checks the reefer's retired visit.
		final String stripCtrId = "REFU3034563";
		final String stuffCtrId = "EMPU4525499";
		final Serializable[] ufvGkey = new Long[2];

		sessionForYard1111().invokeRunnable(() -> {

			purgeUnitsByEqId(stripCtrId);
			purgeUnitsByEqId(stuffCtrId);

		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			//Create Strip Unit
			Container ctr = findOrCreateTestContainer(stripCtrId, "2230");
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(getCpx11());
			CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(getCpx11());
			Unit stripUnit = createYardUnit(ctr, getYrd1111(), "B125.1", truckVisit, generic);
			stripUnit.updateFreightKind(FreightKindEnum.FCL);
			ReeferRqmnts requirements = new ReeferRqmnts();
			// The reefer requirement of -20 C is set on the goods, and the unit is marked as
			// requiring power.
			requirements.setRfreqTempRequiredC(-20.0);
			stripUnit.getUnitGoods().setGdsReeferRqmnts(requirements);
			stripUnit.updateRequiresPower(Boolean.TRUE);
			// The live visit at facility 111 gives the gkey used to rehydrate the unit in later
			// sessions.
			UnitFacilityVisit stripUfv = stripUnit.getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(stripUfv);
			ufvGkey[0] = stripUfv.getPrimaryKey();

			//Stuff Unit too for testing with normal container.
			ctr = findOrCreateTestContainer(stuffCtrId, "2230");
			Unit stuffUnit = createYardUnit(ctr, getYrd1111(), "B127.1", truckVisit, generic);
			stuffUnit.updateFreightKind(FreightKindEnum.MTY);
			// The receiving unit is empty and also marked as requiring power.
			stuffUnit.updateRequiresPower(Boolean.TRUE);
			UnitFacilityVisit stuffUfv = stuffUnit.getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(stuffUfv);
			ufvGkey[1] = stuffUfv.getPrimaryKey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			final TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
			//to make sure transfer is happening

			UnitFacilityVisit stripUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			// The receiving container is looked up by id inside this session before the transload.
			tm.transloadUnit(stripUfv, Container.findContainer(stuffCtrId));

		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit stripUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			// After the transload the source visit must be S99_RETIRED and its unit must no longer
			// want power.
			assertEquals(UfvTransitStateEnum.S99_RETIRED, stripUfv.getUfvTransitState());
			assertFalse("Unit wanted power status is enabled for retired unit", stripUfv.getUfvUnit().getUnitWantPowered());
		}).throwIfError();
	}

	/**
	 * Hydrates by gkey, so it needs an open session; tearDown and the tests call it only inside
	 * one.
	 */
	private Unit loadUnit(Serializable inUnitGkey) {
        return Unit.hydrate(inUnitGkey);
	}

	/**
	 * Creates a vessel visit at facility 111 with the given id in four id arguments, adds two
	 * itinerary calls, checks it is still CREATED, then arrives it to the facility. The caller
	 * must hold an open session.
	 */
	private CarrierVisit createCarrierVisitWithArrivedPhase(String inCvId) {
		CarrierVisit cv = getVvFinder().createTestVesselVisit(getFcy111(), "0000", "ES5.45", "MAH",
				inCvId, inCvId, inCvId, inCvId,
				null, "657ER", "657ER", new Date());
		cv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", new String[]{});
		cv.getCvCvd().getCvdItinerary().addCarrierCall("NYC", "2", new String[]{});
		// The phase is checked before arriving, so the arrival below always starts from a newly
		// created visit.
		assertEquals("Vessel visit state should be created", CarrierVisitPhaseEnum.CREATED, cv.getCvVisitPhase());

		cv.arriveToFacility(null);
		return cv;
	}

	/**
	 * Makes a yard unit that is a full export, sets its intended outbound carrier through the
	 * reroute manager, and attaches the chassis as its carriage. Returns the UFV gkey so the
	 * caller can reload the visit in a later session.
	 */
	private Serializable createUnitWithChassisInYard(final String inCtrId, CarrierVisit inObcv,
													 Chassis inChs) throws BizViolation {
		UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
		Unit unit = ufv.getUfvUnit();
		unit.updateCategory(UnitCategoryEnum.EXPORT);
		unit.updateFreightKind(FreightKindEnum.FCL);
		getRerouteMngr().updateIntendedObCv(unit, inObcv);

		unit.attachCarriage(inChs);
		Set ueSet = unit.getUnitUeSet();
		assertNotNull(ueSet);
		// A size of 2 expects the container's own unit equipment plus the carriage entry added by
		// attachCarriage.
		assertTrue(ueSet.size() == 2);
		return ufv.getUfvGkey();
	}

	private static final Logger LOGGER = Logger.getLogger(InventoryFacadeSaTestSuite.class);
	/**
	 * User context set in setUp and reused by tests that act on the setUp units.
	 */
	private UserContext _user;
	/**
	 * Unit gkeys set in setUp and cleared by tearDown after each unit is deleted.
	 */
	private Serializable _unit1Gkey;
	private Serializable _unit2Gkey;
	private Serializable _unit3Gkey;
	private Serializable _unit4Gkey;
	/**
	 * UFV gkeys of the first three setUp units, read from their facility visits in setUp's second
	 * session.
	 */
	private Serializable _ufv1Gkey;
	private Serializable _ufv2Gkey;
	private Serializable _ufv3Gkey;
	private Serializable _line1Key;
	private Serializable _line2Key;
	/**
	 * Order item and order keys that tearDown deletes, each in its own session, while they are
	 * set.
	 */
	private Serializable _eqboItemKey;
	private Serializable _eqboKey;


}
