/*
 * Integration tests for import delivery orders (IDOs). Each test builds line operators, vessel
 * visits, containers and unit visits at the test yard, then sends the
 * "invImportDeliveryOrderAssign" or "invImportDeliveryOrderCancel" business request, a CRUD create
 * or a delete through CrudDelegate, and checks the response, the message collector or the reloaded
 * entities. Setup runs either in an explicit session (startHibernateAtYard1111 … endHibernate) or
 * in a PersistenceTemplate callback. Tests close that session before issuing a request and open a
 * fresh one to reload results. Gkeys made inside callbacks leave them through one-element final
 * arrays, because anonymous classes and lambdas can only capture effectively final locals. The
 * rules covered are: IDO id uniqueness per line, id trimming, duplicate assignment, mismatched
 * visit or line, retired and export units, deletion with attached units, event field changes,
 * business-group visibility, and the values XprContainer exposes.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.business.security.BizGroup;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.CrudFacade;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.security.business.user.SecRole;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Session helpers, _hibernateApi, getMngr(), the test line operator and the fixture builders used
 * below are not declared in this class and come from the superclass.
 */
public class ImportDeliveryOrderSaTestSuite extends AbstractInventoryTestCase { //NOPMD

	public ImportDeliveryOrderSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Uses the JUnit 3 suite form: TestSuite(Class) collects every public void test* method by
	 * reflection and makes one instance of this class per method, so instance fields are not
	 * shared between tests.
	 */
	public static Test suite() {
		return new TestSuite(ImportDeliveryOrderSaTestSuite.class);
	}

	/**
	 * super.setUp() runs first so the base fixture is ready. Framework logging is then lowered to
	 * WARN while this class keeps INFO, so the test's own messages stay visible.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(this.getClass(), Level.INFO);
    }

	protected void tearDown() throws Exception {
		super.tearDown();
	}


	/**
	 * The same IDO id may exist once per line operator. Two lines may each hold "TEST", but a
	 * second create of "TEST" on the first line within the same transaction must be rejected with
	 * ERRKEY_DUPLICATE_IDO.
	 */
	public void testImportDeliveryOrderUniquenessByLine() {
		final String idoName = "TEST";
		UserContext userContext = getTestUserContextAtYrd1111();
		PersistenceTemplate pt = new PersistenceTemplate(userContext);
		MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Both lines come from findOrCreate, so repeated runs reuse them rather than
				// failing on existing codes.
				LineOperator line1 = LineOperator.findOrCreateLineOperator("AAA");
				LineOperator line2 = LineOperator.findOrCreateLineOperator("BBB");
				// IDOs left by an earlier run are deleted first, so the two creates below start
				// with no IDO for either line and id.
				ImportDeliveryOrder ido1 = ImportDeliveryOrder.findByLineAndId(line1, idoName);
				if (ido1 != null) {
					HibernateApi.getInstance().delete(ido1);
				}
				ImportDeliveryOrder ido2 = ImportDeliveryOrder.findByLineAndId(line2, idoName);
				if (ido2 != null) {
					HibernateApi.getInstance().delete(ido2);
				}
				try {
					ido1 = ImportDeliveryOrder.create(line1 , idoName);
					ido2 = ImportDeliveryOrder.create(line2 , idoName);
					// Equal ids with different line bzu ids show that uniqueness is keyed on the
					// pair (line, id), not on the id alone.
					assertEquals(ido1.getIdoId() , ido2.getIdoId());
					assertFalse(ido1.getIdoLine().getBzuId().equals(ido2.getIdoLine().getBzuId()));
				} catch (Exception e) {
					// Any exception from either create fails the test with a fixed message; the
					// cause is not reported.
					TestCase.fail("Error in creating IDO");
				}
				// Repeats the line1 id already created in this transaction. The duplicate-IDO
				// error is collected into the MessageCollector rather than thrown, so it is
				// asserted on the collector.
				ImportDeliveryOrder.create(line1 , idoName);
			}
		});
		// Checked only after invoke returns, against the collector that gathered messages for the
		// whole transaction.
		assertResponseFailed(mc, InventoryPropertyKeys.ERRKEY_DUPLICATE_IDO);
	}


	/**
	 * A unit is created on the IDO's inbound vessel visit and moved to S70_DEPARTED before the
	 * request runs. Assigning by container id and equipment type must succeed once. Repeating the
	 * identical request must fail with IDO_UNIT_ALREADY_ASSIGNED.
	 */
	public void testIDOAssign() {
		final String idoName = "IDOASSIGN";
		final String ctrID1 = "MAT90129012";
		final String vvId1 = "IDOVSL1";
		startHibernateAtYard1111();
		// Units for this container id are removed first, so leftovers from earlier runs cannot
		// affect which unit the request finds.
		purgeUnitsByEqId(ctrID1);
		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		// Only the gkey is kept past endHibernate, because the request is built after this session
		// closes.
		final Serializable eqTypeGkey = eqType.getEqtypGkey();
		LineOperator line1 = LineOperator.findOrCreateLineOperator("APL");
		ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(line1 , idoName);
		Facility fcy =  ContextHelper.getThreadFacility();
		CarrierVisit vv1 = CarrierVisit.findOrCreateVesselVisit(fcy,  vvId1);
		Container ctr = findOrCreateTestCtr(ctrID1, "2200");
		ido.setIdoIbCv(vv1);
		// Saved so that the IDO carries vv1 as its inbound visit before its gkey is read and the
		// unit is built from it.
		_hibernateApi.saveOrUpdate(ido);
		final Serializable idoGkey1 = ido.getIdoGkey();
		// The outbound visit is the complex's generic truck visit, and the inbound visit is read
		// back from the IDO so the unit's inbound visit matches the IDO's.
		CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit ibCv = ido.getIdoIbCv();
		try {
			UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, fcy, ibCv, obCv, ctr, null, null, null);
			// Null in and out times are passed through to the rectify parameters unchanged.
			rectifyToDeparted(ufv, null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("Unable to rectify unit - MAT90129012", inBizViolation);
		}
		// Setup ends here; the business request is issued outside any test session.
		endHibernate();
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		// The request is keyed by field-id strings: the IDO gkey, the full primary equipment id
		// and the equipment type gkey. No unit gkey is passed.
		request.setParameter(InventoryField.IDO_GKEY.toString(), idoGkey1);
		request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), ctrID1);
		request.setParameter(UnitField.UNIT_PRIMARY_EQTYPE.toString(), eqTypeGkey);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		assertTrueResponseSuccess("Problem assigning unit to IDO", response);
		// The same request object is sent again unchanged, so the only difference from the first
		// call is the state the first call left behind.
		response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		assertResponseFailed("Assign IDO should fail - Unit is already associated with the same IDO", response, InventoryPropertyKeys.IDO_UNIT_ALREADY_ASSIGNED);
	}


	/**
	 * Two IDOs share the id "IDOTST" on different lines and different vessel visits. After the
	 * unit is assigned to the first IDO, assigning it to the second fails for the inbound-visit
	 * mismatch. Once the second IDO is moved onto vv1, the request fails for the line mismatch
	 * instead.
	 */
	public void testIDOForLineAndVesselVisitMismatch() {
		final String idoName = "IDOTST" ;
		final String ctrID1 = "IDO9012367";
		final String vvId1 = "IDOVSL1";
		final String vvId2 = "IDOVSL2";
		startHibernateAtYard1111();
		// No unit is created here for ctrID1; the first request supplies only the container id and
		// equipment type gkey.
		purgeUnitsByEqId(ctrID1);
		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		Serializable eqTypeGkey = eqType.getEqtypGkey();
		LineOperator line1 = LineOperator.findOrCreateLineOperator("APL");
		LineOperator line2 = LineOperator.findOrCreateLineOperator("MAT");
		ImportDeliveryOrder ido1 = ImportDeliveryOrder.findOrCreate(line1, idoName);
		CarrierVisit vv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vvId1);
		ido1.setIdoIbCv(vv1);
		_hibernateApi.saveOrUpdate(ido1);
		final Serializable idoGkey1 = ido1.getIdoGkey();
		ImportDeliveryOrder ido2 = ImportDeliveryOrder.findOrCreate(line2, idoName);
		CarrierVisit vv2 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vvId2);
		ido2.setIdoIbCv(vv2);
		_hibernateApi.saveOrUpdate(ido2);
		final Serializable idoGkey2 = ido2.getIdoGkey();
		endHibernate();
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(InventoryField.IDO_GKEY.toString(), idoGkey1);
		request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), ctrID1);
		request.setParameter(UnitField.UNIT_PRIMARY_EQTYPE.toString(), eqTypeGkey);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		// Success is checked with hasRequestFailed rather than the shared success assertion used
		// elsewhere.
		assertFalse("Problem assigning unit to IDO",response.hasRequestFailed());
		// Only the IDO gkey is swapped; container id and equipment type stay as in the first
		// request.
		request.setParameter(InventoryField.IDO_GKEY.toString(), idoGkey2);
		response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		// The message is looked up with containsMessage, so other messages in the response do not
		// affect this check.
		assertTrue("Assign IDO should fail - Unit IBCV is different from IDO", response.containsMessage(InventoryPropertyKeys.IDO_UNIT_IBCV_MISMATCH));
		// ido2 is reloaded by gkey in a new session; the instance from the closed setup session is
		// not modified.
		startHibernateAtYard1111();
		ido2 = (ImportDeliveryOrder)_hibernateApi.load(ImportDeliveryOrder.class, idoGkey2);
		ido2.setIdoIbCv(vv1);
		_hibernateApi.saveOrUpdate(ido2);
		endHibernate();
		// The request still targets ido2. It now shares vv1 with the unit but keeps line2, so the
		// expected message moves from the visit check to the line check.
		response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		assertTrue("Assign IDO should fail - Unit Line is different from IDO", response.containsMessage(InventoryPropertyKeys.IDO_INVALID_UNIT_LINE));
	}


	/**
	 * An IDO with an attached unit must not be deletable
	 * (ERRKEY_CANNOT_DELETE_IDO_UNITS_ATTACHED). The cancel request detaches the unit through its
	 * facility-visit gkey, and deletion then succeeds.
	 */
	public void testDeleteImportDeliveryOrder() {
		final String ctrId = "TESU1212121";
		final String idoId = "IDOTest123";
		final String vvId = "TESTVSL";
		ImportDeliveryOrder ido  = null;
		Unit unitActive = null;
		Serializable ufvGkey = null;
		startHibernateAtYard1111();
		// The purge runs in its own session that is closed before setup, so its deletions are
		// committed first.
		purgeUnitsByEqId(ctrId);
		endHibernate();
		startHibernateAtYard1111();
		ScopedBizUnit lineOpr = getTestLineOp1();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		try {
			Container testCtr= findOrCreateTestContainer(ctrId,"2200");
			CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vvId);
			// A stowplan unit for the vessel visit is created or found. Its category is set to
			// IMPORT because assignment rejects export units, as testIDOAssignToExportUnit shows.
			UnitFacilityVisit ufv = getMngr().findOrCreateStowplanUnit(testCtr, vesselVisit, lineOpr, facility);
			assertNotNull(ufv);
			ufvGkey = (ufv.getUfvGkey());
			unitActive = ufv.getUfvUnit();
			unitActive.setFieldValue(InventoryField.UNIT_CATEGORY,UnitCategoryEnum.IMPORT);
			ido = ImportDeliveryOrder.findOrCreate(lineOpr, idoId);
		} catch (Exception e) {
			failOnException("Creation Failed", e);
		} finally {
			endHibernate();
		}
		try {
			BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
			// After the session ends only the gkey and unit id are read from these objects, to
			// build the request.
			request.setParameter(InventoryField.IDO_GKEY.toString(), ido.getIdoGkey());
			request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), unitActive.getUnitId());
			BizResponse response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
			assertTrueResponseSuccess(response);
			startHibernateAtYard1111();
			// Reloaded in a new session so the unit set reflects what the assign request stored.
			ido =  (ImportDeliveryOrder)_hibernateApi.load(ImportDeliveryOrder.class, ido.getIdoGkey());
			assertFalse("Error in Assiging unit to IDO", ido.getIdoUnits().isEmpty());
			endHibernate();
		} catch (Exception ne) {
			fail("Error in assingning the unit to IDO" + ne);
		}
		// Delete goes through the CRUD delegate using the entity name and gkey, the same path a
		// client delete takes.
		BizResponse response = _delegate.requestDelete(getTestUserContextAtYrd1111(), "ImportDeliveryOrder", ido.getIdoGkey());
		assertResponseFailed("IDO is deleted even when units are attached ",response , InventoryPropertyKeys.ERRKEY_CANNOT_DELETE_IDO_UNITS_ATTACHED);
		startHibernateAtYard1111();
		ido =  (ImportDeliveryOrder)_hibernateApi.load(ImportDeliveryOrder.class, ido.getIdoGkey());
		endHibernate();
		final BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		// The cancel request names the target through a CrudOperation whose primary key is the
		// unit facility visit gkey, not through request parameters.
		CrudOperation crudOperation = new CrudOperation();
		Object[] primaryKeys = new Serializable[]{ufvGkey};
		crudOperation.setPrimaryKeys(primaryKeys);
		request.addCrudOperation(crudOperation);
		response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderCancel"); // cancel the unit
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		ido =  (ImportDeliveryOrder)_hibernateApi.load(ImportDeliveryOrder.class, ido.getIdoGkey());
		// An empty unit set after cancel is what allows the final delete to pass.
		assertTrue("Error in canceling the units attached to the IDO ", ido.getIdoUnits().isEmpty());
		endHibernate();
		response = _delegate.requestDelete(getTestUserContextAtYrd1111(), "ImportDeliveryOrder", ido.getIdoGkey());
		assertTrueResponseSuccess("IDO is not deleted, when there's no unit attached to it ",response);
	}

	/**
	 * An IDO id with surrounding spaces is created through the CRUD facade. It must be stored
	 * trimmed, so "  IDO9378  " becomes "IDO9378". A later create of the trimmed id on the same
	 * line is a duplicate.
	 */
	public void testIDOIdUniqueness() {
		final String idoId1 = "  IDO9378  ";
		final String lineOp = "LINEOP" ;
		startHibernateAtYard1111();
		final ScopedBizUnit lop = findOrCreateTestScopedBizUnit(lineOp, BizRoleEnum.LINEOP );
		// Leftovers are purged by the trimmed id, the form under which the IDO is stored.
		purgeIDO(idoId1.trim(), lop);
		BizRequest request = null;
		BizResponse response = null;
		try {
			request = new BizRequest(getTestUserContextAtYrd1111());
			FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(UnitField.IDO_ID, idoId1);
			fcs.setFieldChange(UnitField.IDO_LINE, lop.getBzuGkey());
			// A create operation for the ImportDeliveryOrder entity carrying the untrimmed id and
			// the line gkey as field changes.
			CrudOperation crudOperation = new CrudOperation(null, 1, "ImportDeliveryOrder", fcs, null);
			request.addCrudOperation(crudOperation);
			CrudFacade crud = (CrudFacade) Roastery.getBean("crudFacade");
			response = new BizResponse();
			// processCrud fills the supplied BizResponse in place. The call is made directly on
			// the crudFacade bean, not through CrudDelegate.
			crud.processCrud(request, response);
		} catch (Exception ne) {
			fail("Error in assigning the unit to IDO" + ne);
		}
		assertTrueResponseSuccess("IDO not created", response);
		endHibernate();
		startHibernateAtYard1111();
		// The lookup uses the trimmed id, so finding the IDO at all already shows the stored value
		// has no surrounding spaces.
		ImportDeliveryOrder ido = ImportDeliveryOrder.findByLineAndId(lop, idoId1.trim());
		assertNotNull(ido);
		assertEquals("The ido id should not be saved with white spaces in prefix and suffix", ido.getIdoId(), idoId1.trim());
		endHibernate();
		// The duplicate create runs in its own transaction; its error is read from the collector
		// that invoke returns.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				ImportDeliveryOrder.create(lop , idoId1.trim());
			}
		});
		assertResponseFailed(mc, InventoryPropertyKeys.ERRKEY_DUPLICATE_IDO);
	}


	/**
	 * A unit is created on the IDO's inbound visit and moved to S99_RETIRED. Assignment must still
	 * succeed, and the IDO's unit must resolve to a facility visit in S10_ADVISED rather than the
	 * retired one. A second identical request must fail as already assigned.
	 */
	public void testIDOAssignNeglectRetiredUnit() {
		final String idoName = "IDO_TEST";
		final String unitId = "SHIVU676778";
		final String vvId = "VSL001";
		startHibernateAtYard1111();
		purgeUnitsByEqId(unitId);
		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		Serializable eqTypeGkey = eqType.getEqtypGkey();
		LineOperator line1 = LineOperator.findOrCreateLineOperator("APL");
		ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(line1 , idoName);
		Facility fcy =  ContextHelper.getThreadFacility();
		CarrierVisit vv1 = CarrierVisit.findOrCreateVesselVisit(fcy,  vvId);
		Container ctr = findOrCreateTestCtr(unitId, "2200");
		ido.setIdoIbCv(vv1);
		_hibernateApi.saveOrUpdate(ido);
		final Serializable idoGkey = ido.getIdoGkey();
		CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit ibCv = ido.getIdoIbCv();
		try {
			UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, fcy, ibCv, obCv, ctr, null, null, null);
			rectifyToRetired(ufv, null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("Unable to retire unit - SHIVU676778", inBizViolation);
		}
		endHibernate();
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(InventoryField.IDO_GKEY.toString(), idoGkey);
		request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), unitId);
		request.setParameter(UnitField.UNIT_PRIMARY_EQTYPE.toString(), eqTypeGkey);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		assertTrueResponseSuccess("Problem assigning unit to IDO", response);
		startHibernateAtYard1111();
		ImportDeliveryOrder idoWithUnits = (ImportDeliveryOrder)_hibernateApi.load(ImportDeliveryOrder.class, idoGkey);
		Set units = idoWithUnits.getIdoUnits();
		Object[] unitArray = units.toArray();
		// Set has no defined order, so this takes whichever unit the iterator yields first.
		Unit unit = (Unit)unitArray[0];

		UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
		// The unit finder picks the most interesting facility visit for the unit's primary
		// equipment at this facility. The assertion expects that to be an advised visit, not the
		// retired one.
		Serializable idoUfvGkey = unitFinder.findMostInterestingUfvGkeyUsingEq(fcy, unit.getPrimaryEq());
		UnitFacilityVisit idoUfv = (UnitFacilityVisit)_hibernateApi.load(UnitFacilityVisit.class, idoUfvGkey);
		assertTrue(UfvTransitStateEnum.S10_ADVISED.equals(idoUfv.getUfvTransitState()));

		endHibernate();

		// try to assign the same unit to the same IDO
		response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		assertResponseFailed("Assign IDO should fail - Unit is already associated with the same IDO", response, InventoryPropertyKeys.IDO_UNIT_ALREADY_ASSIGNED);
	}


	/**
	 * Assigning a unit to an IDO must record a UNIT_RESERVE event whose UNIT_IMPORT_DELIVERY_ORDER
	 * change goes from null to idoId1. Reassigning it to idoId2 must empty the first IDO, fill the
	 * second, and record a change from idoId1 to idoId2.
	 */
	public void testEventFcsShouldContainIdoId() {
		final String ctrId = "IDOU2666411";
		final String idoId1 = "IDO2666411" ;
		final String idoId2 = "IDO2666422" ;
		final String vvId = "26664" ;
		final Serializable[] vvGkey = new Serializable[1];
		final Serializable[] idoGkey1 = new Serializable[1];
		final Serializable[] idoGkey2 = new Serializable[1];

		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		endHibernate();

		startHibernateAtYard1111();
        // Both IDOs are cleared for the test line before setup, so each assignment starts from an
        // IDO with no units.
        for (String idoId : new String[]{idoId1, idoId2}) {
            ImportDeliveryOrder importDeliveryOrder = ImportDeliveryOrder.findByLineAndId(getTestLineOp1(), idoId);
            ArgoUtils.carefulDelete(importDeliveryOrder);
        }
		endHibernate();


		// The vessel visit is made in its own committed transaction, and the next callback loads
		// it by gkey.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit vv = createTestVesselVisit(vvId, "POPEYE");
				vvGkey[0] = vv.getCvGkey();
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv;
				try {
					// The unit starts in the yard as an import of the test line, declared on the
					// vessel visit, so the assign request accepts it.
					ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.IMPORT);
					unit.updateLineOperator(getTestLineOp1());
					// loadByGkey takes a Long, so the gkey kept as Serializable is cast back.
					CarrierVisit vv = CarrierVisit.loadByGkey(((Long) vvGkey[0]));
					unit.updateDeclaredIbCv(vv);

					// Both IDOs exist before any request, so the second assignment is a move
					// between two existing orders.
					ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(getTestLineOp1(), idoId1);
					idoGkey1[0] = ido.getIdoGkey();
					ImportDeliveryOrder ido2 = ImportDeliveryOrder.findOrCreate(getTestLineOp1(), idoId2);
					idoGkey2[0] = ido2.getIdoGkey();

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// The two null arguments are passed to the assignment helper as they stand.
		final BizResponse response = assignImportDeliveryOrder(ctrId, idoGkey1[0], null, null);
		assertTrueResponseSuccess(response);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// assertion: After assigning unit to idoId1
				ImportDeliveryOrder ido = (ImportDeliveryOrder)_hibernateApi.load(ImportDeliveryOrder.class, idoGkey1[0]);
				assertFalse(ido.getIdoUnits().isEmpty());

				ImportDeliveryOrder ido2 = ImportDeliveryOrder.hydrate(idoGkey2[0]);
				assertTrue(ido2.getIdoUnits().isEmpty());

				// verify event history that new value for UNIT_IMPORT_DELIVERY_ORDER is not null
				Unit unit = reloadUnitById(ctrId);
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.UNIT_RESERVE, unit));
				List<Event> evntList = em().getEventHistory(evnttyp(EventEnum.UNIT_RESERVE), unit);
				// The second block expects element 0 to show previous value idoId1, so this
				// history must list the latest UNIT_RESERVE event first.
				Event evnt = evntList.get(0);
				Set<EventFieldChange> evntFcs = evnt.getEvntFieldChanges();
				// Only the change for UNIT_IMPORT_DELIVERY_ORDER is checked; other field changes
				// on the event are skipped.
				for(EventFieldChange evntFc : evntFcs){
					if (InventoryField.UNIT_IMPORT_DELIVERY_ORDER.getFieldId().equals(evntFc.getEvntfcMetafieldId())){
						assertNull(evntFc.getPrevVal());
						assertEquals(idoId1, evntFc.getNewVal());
					}
				}

			}
		});

		// Same unit and helper as before; only the target IDO gkey differs.
		BizResponse response2 = assignImportDeliveryOrder(ctrId, idoGkey2[0], null, null);
		assertTrueResponseSuccess(response2);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// assertion: After re-assigning unit to idoId2
				ImportDeliveryOrder ido1 = ImportDeliveryOrder.hydrate(idoGkey1[0]);
				assertTrue(ido1.getIdoUnits().isEmpty());

				ImportDeliveryOrder ido2 = ImportDeliveryOrder.hydrate(idoGkey2[0]);
				assertFalse(ido2.getIdoUnits().isEmpty());

				// verify event history that old and new values for UNIT_IMPORT_DELIVERY_ORDER are not null
				Unit unit = reloadUnitById(ctrId);
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.UNIT_RESERVE, unit));
				List<Event> evntList = em().getEventHistory(evnttyp(EventEnum.UNIT_RESERVE), unit);
				Event evnt = evntList.get(0);
				Set<EventFieldChange> evntFcs = evnt.getEvntFieldChanges();
				for(EventFieldChange evntFc : evntFcs){
					if (InventoryField.UNIT_IMPORT_DELIVERY_ORDER.getFieldId().equals(evntFc.getEvntfcMetafieldId())){
						assertEquals(idoId1, evntFc.getPrevVal());
						assertEquals(idoId2, evntFc.getNewVal());
					}
				}
			}
		});
	}

	/**
	 * A preadvised road unit on the generic truck visit, given the test line and an outbound
	 * vessel visit, is full and of category EXPORT. Assigning it to an IDO must fail with
	 * UNITS__NOT_IMPORT_OR_TRANSSHIP.
	 */
	public void testIDOAssignToExportUnit() {
		final String idoName = "IDO_EXPRT";
		final String ctrId = "PAVU90129012";
		final String vvId = "PAVVSL1";
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		endHibernate();
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		LineOperator line = LineOperator.findOrCreateLineOperator("APL");
		ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(line , idoName);
		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		Serializable eqTypeGkey = eqType.getEqtypGkey();
		CarrierVisit vesselVisit = createTestVesselVisit(vvId, getTestLineOp1().getBzuId());
		ido.setIdoIbCv(vesselVisit);
		_hibernateApi.saveOrUpdate(ido);
		final Serializable idoGkey = ido.getIdoGkey();
		String eqtypId = "2200";
		Unit unit = null;
		try {
			Equipment eq = findOrCreateTestContainer(ctrId, eqtypId);
			unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
			// Pending changes are flushed right after the unit is created, before its line and
			// outbound visit are changed.
			flushHibernate();
		} catch (BizViolation e) {
			failOnException("Exception when creating ctr or unit", e);
		}
		// A Java assert runs only with assertions enabled (-ea); otherwise a null unit would
		// surface at the next line.
		assert unit != null;
		unit.setUnitLineOperator(getTestLineOp1());
		UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
		// Setting a vessel outbound visit is what the category assertion below relies on,
		// expecting EXPORT.
		ufv.updateObCv(vesselVisit);
		assertEquals("Created unit should have Full Freight kind", FreightKindEnum.FCL, unit.getUnitFreightKind());
		assertEquals("Created unit should be of category Export", UnitCategoryEnum.EXPORT, unit.getUnitCategory());
		endHibernate();
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(InventoryField.IDO_GKEY.toString(), idoGkey);
		request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), ctrId);
		request.setParameter(UnitField.UNIT_PRIMARY_EQTYPE.toString(), eqTypeGkey);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		// This line expects the request to have failed; the next one checks the failure reason.
		assertTrue("Problem assigning unit to IDO",response.hasRequestFailed());
		assertTrue("Assign IDO should fail - Unit is NOT a transship or Import container.", response.containsMessage(InventoryPropertyKeys.UNITS__NOT_IMPORT_OR_TRANSSHIP));
	}


	/**
	 * An empty (MTY) unit of category STORAGE, advised on the container and bound outbound on the
	 * vessel visit, must not block assigning that container to the IDO.
	 */
	public void testIDOAssignStorageMtyExists() {
		final String idoName = "TIAS";
		final String ctrId = "TIAU1234001";
		final String vvId = "TIAUV01";
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		endHibernate();
		startHibernateAtYard1111();
		ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(getTestLineOp1(), idoName);
		CarrierVisit vesselVisit = createTestVesselVisit(vvId, getTestLineOp1().getBzuId());
		ido.setIdoIbCv(vesselVisit);
		_hibernateApi.saveOrUpdate(ido);
		Serializable idoGkey = ido.getIdoGkey();
		Unit unit = null;
		// Unlike findOrCreateEquipType, findEquipType is used directly on "4200", so the type is
		// expected to exist already.
		Serializable eqTypeGkey = EquipType.findEquipType("4200").getEqtypGkey();
		try {
			Equipment eq = findOrCreateTestContainer(ctrId, "4200");
			UnitFacilityVisit ufv = makeUfv(eq, UfvTransitStateEnum.S10_ADVISED);
			Unit storageMtyUnit = ufv.getUfvUnit();
			// Setting freight kind to MTY is what the category check below expects to give
			// STORAGE.
			storageMtyUnit.updateFreightKind(FreightKindEnum.MTY);
			ufv.updateObCv(vesselVisit);
			storageMtyUnit.setUnitLineOperator(getTestLineOp1());
			assertEquals(FreightKindEnum.MTY, storageMtyUnit.getUnitFreightKind());
			assertEquals(UnitCategoryEnum.STORAGE, storageMtyUnit.getUnitCategory());
		} catch (BizViolation e) {
			failOnException("Exception when creating ctr or unit", e);
		}

		endHibernate();
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(InventoryField.IDO_GKEY.toString(), idoGkey);
		request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), ctrId);
		request.setParameter(UnitField.UNIT_PRIMARY_EQTYPE.toString(), eqTypeGkey);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		assertTrueResponseSuccess(response);
	}


	/**
	 * A user whose business group holds only the first line, with the IDO view privilege, queries
	 * IDOs by idoName1 and must see exactly one. Only idoName1 is queried, so the test checks that
	 * the group's own line is visible.
	 */
	public void testIDOWithBusinessGroup(){
		final String idoName1 = "IDO001";
		final String idoName2 = "IDO002";
		startHibernateAtYard1111();
		LineOperator line1 = LineOperator.findOrCreateLineOperator("JASON1");
		LineOperator line2 = LineOperator.findOrCreateLineOperator("JASON2");
		ImportDeliveryOrder ido1 = ImportDeliveryOrder.findByLineAndId(line1, idoName1);
		ImportDeliveryOrder ido2 = ImportDeliveryOrder.findByLineAndId(line2, idoName2);
		// Existing IDOs from earlier runs are deleted in a committed session before the creates,
		// so create does not meet a duplicate.
		if (ido1 != null) {
			HibernateApi.getInstance().delete(ido1);
		}
		if (ido2 != null) {
			HibernateApi.getInstance().delete(ido2);
		}
		endHibernate();
		try {
			startHibernateAtYard1111();
			ido1 = ImportDeliveryOrder.create(line1 , idoName1);
			ido2 = ImportDeliveryOrder.create(line2 , idoName2);
			endHibernate();
		} catch (Exception e) {
			TestCase.fail("Error in creating IDO");
		}
		startHibernateAtYard1111();
		ContextHelper.getThreadFacility();
		ContextHelper.getThreadComplex();
		final String userId = "IDO_SIMPLE";
		final String roleId = "IDO_SIMPLE_ROLE";
		final String grpId = "IDO_BIZ_GROUP";
		// The user and role from an earlier run are removed first, so the creates below start
		// fresh.
		purgeUserAndRole(userId, roleId);
		BizGroup bizGroup = BizGroup.findOrCreate(grpId, grpId);
		// The scoped business unit is looked up with the same id as line1 and added to the group,
		// tying the group to that line.
		ScopedBizUnit lineBizUnit = findOrCreateTestScopedBizUnit("JASON1", BizRoleEnum.LINEOP);
		bizGroup.addBizUnit(lineBizUnit);
		final Serializable userGkey = createUser ("IDO_SIMPLE");
		final Serializable roleGkey = createRole ("IDO_SIMPLE_ROLE");
		assignUserToRole(userGkey, roleGkey);
		endHibernate();
		startHibernateAtYard1111();
		ArgoUser cmpUser = ArgoUser.findByPrimaryKey(userGkey);
		assertNotNull("Error in creating User of Shipper group", cmpUser);
		// The group is assigned in a new session, after the user and role were committed.
		cmpUser.assignBizGroup(bizGroup);
		SecRole role  = ArgoSecRole.findArgoSecRole("IDO_SIMPLE_ROLE");
		assertNotNull("Error in creating Shipper based Role", role);
		role.addPrivilege(ArgoPrivs.IMPORT_DELIVERY_ORDER_VIEW);
		UserContext cmpUserContext = getAuthenticatedUserContext("IDO_SIMPLE", "IDO_SIMPLE", getTestUserContextAtYrd1111().getScopeCoordinate());
		endHibernate();
		// The session runs under the new user's context, so the domain query is evaluated with
		// that user's group and privileges.
		startHibernateWithUser(cmpUserContext) ;
		DomainQuery dq = QueryUtils.createDomainQuery("ImportDeliveryOrder") .addDqPredicate(PredicateFactory.eq(InventoryField.IDO_ID, idoName1));
		int count = _hibernateApi.findCountByDomainQuery(dq);
		assertEquals(1, count);
		endHibernate();
	}


	/**
	 * A transship unit declared on a vessel visit is assigned to an IDO. The XprContainer built
	 * from its yard visit must then report the IDO name as its booking release.
	 */
	public void testBookingReleaseUpdateInEdoAssignForTranShipUnit() {
		// Generated ids differ on each run, so no purge of earlier data is needed.
		final String vvId = ArgoTestUtil.getUniqueId("SENT", 4);
		final String ctrId = ArgoTestUtil.getUniqueId("SENU", 7);
		final String idoName = ArgoTestUtil.getUniqueId("IDO", 3);
		final Serializable[] idoGkey1 = new Serializable[1];
		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];
		final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
		final Long[] uyvGkey = new Long[1];

		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Yard yrd = ContextHelper.getThreadYard();
					EquipType eqType = EquipType.findOrCreateEquipType("2200");
					eqTypeGkey[0] = eqType.getEqtypGkey();
					CarrierVisit vv = createTestVesselVisit(vvId, "POPEYE");
					ufv[0] = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					// The yard visit gkey is kept because XprContainer is built from the yard
					// visit, not from the unit.
					UnitYardVisit uyv = ufv[0].getUyvForYard(yrd);
					assertNotNull(uyv);
					uyvGkey[0] = uyv.getUyvGkey();
					Unit unit = ufv[0].getUfvUnit();
					unit.updateGoodsAndCtrWtKg(2479.777);
					unit.updateCategory(UnitCategoryEnum.TRANSSHIP);
					unit.updateLineOperator(getTestLineOp1());
					unit.updateDeclaredIbCv(vv);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// The IDO is created on a line whose id matches the vessel visit's second argument, and
		// its gkey is kept for the request.
		sessionForYard1111().invokeRunnable(() -> {
			LineOperator line1 = LineOperator.findOrCreateLineOperator("POPEYE");
			ImportDeliveryOrder ido1 = ImportDeliveryOrder.findByLineAndId(line1, idoName);
			if (ido1 != null) {
				HibernateApi.getInstance().delete(ido1);
			}
			try {
				ido1 = ImportDeliveryOrder.create(line1, idoName);
				idoGkey1[0] = ido1.getIdoGkey();
			} catch (Exception e) {
				TestCase.fail("Error in creating IDO");
			}
		}).throwIfError();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(InventoryField.IDO_GKEY.toString(), idoGkey1[0]);
		request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), ctrId);
		request.setParameter(UnitField.UNIT_PRIMARY_EQTYPE.toString(), eqTypeGkey[0]);
		// The response is not checked; the XprContainer assertion below is the only check of the
		// assignment.
		CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		sessionForYard1111().invokeRunnable(() -> {
			UnitYardVisit uyv = (UnitYardVisit) _hibernateApi.load(UnitYardVisit.class, uyvGkey[0]);
			XprContainer xprContainer = new XprContainer(uyv);
			assertEquals("The Ido number is not updated for Transshipment unit", idoName, xprContainer.getContainerargoBookingRelease());
		}).throwIfError();
	}

	/**
	 * XprContainer weights are whole kilograms rounded to the nearest unit. Gross 2749.777 kg is
	 * reported as 2750 and tare 2379.99 kg as 2380.
	 */
	public void testRoundingOffWeight() {
		final String vvId = ArgoTestUtil.getUniqueId("NIV1", 4);
		final String ctrId = ArgoTestUtil.getUniqueId("NIVU", 7);
		final Serializable[] idoGkey1 = new Serializable[1];
		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];
		final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
		final Long[] uyvGkey = new Long[1];

		sessionForYard1111().invokeRunnable(() -> {
			try {
				Yard yrd = ContextHelper.getThreadYard();
				EquipType eqType = EquipType.findOrCreateEquipType("2200");
				eqTypeGkey[0] = eqType.getEqtypGkey();
				createTestVesselVisit(vvId, "POPEYE");
				ufv[0] = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				UnitYardVisit uyv = ufv[0].getUyvForYard(yrd);
				assertNotNull(uyv);
				uyvGkey[0] = uyv.getUyvGkey();
				Unit unit = ufv[0].getUfvUnit();
				// The 2749.777 set here is the value the gross-weight assertion expects as 2750.
				unit.updateGoodsAndCtrWtKg(2749.777);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// The tare is changed on the container in a separate committed transaction, before the
			// yard visit is reloaded for the check.
			Container ctr = Container.findContainer(ctrId);
			ctr.updateEqTareWtKg(2379.99);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitYardVisit uyv = (UnitYardVisit) _hibernateApi.load(UnitYardVisit.class, uyvGkey[0]);
			XprContainer xprContainer = new XprContainer(uyv);
			Long ctrWeight = xprContainer.getContainerargoWeight();
			assertEquals("gross weight is wrong", new Long(2750), ctrWeight);
			Long ctrTareWeight = xprContainer.getContainerargoTareWeight();
			assertEquals("tare weight is wrong", new Long(2380), ctrTareWeight);
		}).throwIfError();
	}

	/**
	 * An active auto-update rule on UNIT_RESERVE sets the unit's first POD to a routing point. An
	 * inbound import unit whose creation passes no trucking company must still be assignable to an
	 * IDO. The rule is removed at the end.
	 */
	public void testIDOAssignToImportUnitWithoutTrkCo() {
		final String idoName = "LAK_IDO3";
		final String ctrId = "LAKS06669012";
		final String vvId = "LAKVSL1";
		final Serializable[] idoGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];
		final RoutingPoint[] pod = new RoutingPoint[1];

		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(ctrId);
		}).throwIfError();

		sessionForYard1111().throwIfError().invokeRunnable(() -> {
			// The UNIT_RESERVE event type is updated or created so the rule has an event to attach
			// to; the rule is then set ACTIVE.
			EventType eventType = EventType.updateOrCreateEventType(EventEnum.UNIT_RESERVE.getId(), EventEnum.UNIT_RESERVE.getDescription(), LogicalEntityEnum.UNIT, null);
			AutoUpdateRule autoUpdateRule = ServiceTestUtils.findOrCreateAutoUpdateRule("POD_LAK_LYT", eventType, null, null, null);
			assertNotNull(autoUpdateRule);
			autoUpdateRule.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
			pod[0] = RoutingPoint.findOrCreateRoutingPoint("LYT", "NXLYT");
			// The rule's field value is the routing point gkey as a string, applied to the
			// compound field UNIT_RTG_POD1.
			ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpdateRule, InventoryCompoundField.UNIT_RTG_POD1.getQualifiedId(), pod[0].getPointGkey().toString());
			// Kept in the instance field so deleteAutoUpdateRule can find the rule in a later
			// transaction.
			_autoUpdateRuleGKey = autoUpdateRule.getPrimaryKey();
		});

		sessionForYard1111().invokeRunnable(() -> {
			LineOperator line = LineOperator.findOrCreateLineOperator("LAK_LO");
			ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(line, idoName);
			EquipType eqType = EquipType.findOrCreateEquipType("2200");
			eqTypeGkey[0] = eqType.getEqtypGkey();
			CarrierVisit ibCv = createTestVesselVisit(vvId, line.getBzuId());
			CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			idoGkey[0] = ido.getIdoGkey();
			Unit unit = null;
			try {
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				// The last argument passes the line operator; the other trailing arguments are
				// null.
				UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, ContextHelper.getThreadFacility(), ibCv, obCv, ctr, null, null, line);
				RectifyParms params = new RectifyParms();
				params.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
				params.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
				// Moves the unit to S20_INBOUND with an ACTIVE visit before the category is set to
				// IMPORT.
				ufv.rectify(params);
				unit = ufv.getUfvUnit();
				unit.updateCategory(UnitCategoryEnum.IMPORT);
			} catch (BizViolation e) {
				failOnException("Exception when creating ctr or unit", e);
			}
			assert unit != null;
			assertEquals("Created unit should be of category Import", UnitCategoryEnum.IMPORT, unit.getUnitCategory());
		}).throwIfError();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(InventoryField.IDO_GKEY.toString(), idoGkey[0]);
		request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), ctrId);
		request.setParameter(UnitField.UNIT_PRIMARY_EQTYPE.toString(), eqTypeGkey[0]);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
		assertTrueResponseSuccess("Problem assigning unit to IDO without Trucking Company" ,response);
		// Runs only after the success assertion, removing the rule created above.
		deleteAutoUpdateRule();
	}

	/**
	 * Does nothing when no rule gkey was stored. Otherwise it deletes the rule in its own
	 * transaction and asserts the collector holds no errors.
	 */
	private void deleteAutoUpdateRule() {
		if (_autoUpdateRuleGKey != null) {
			PersistenceTemplate persistenceTemplate = sessionForYard1111();
			MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					ServiceTestUtils.deleteAutoUpdateRule(_autoUpdateRuleGKey);
				}
			});
			TestUtils.assertTrueResponseSuccess(messageCollector);
		}
	}

	/**
	 * Looks up the services manager bean by name on every call.
	 */
	protected ServicesManager sm() {
		return (ServicesManager) Roastery.getBean("servicesManager");
	}

	/**
	 * Looks up the event manager bean by name on every call; used to read a unit's event history.
	 */
	protected EventManager em() {
		return (EventManager) Roastery.getBean("eventManager");
	}

	/**
	 * Resolves the event type from the given event-type enum value; the result is marked nullable.
	 */
	@Nullable
	protected EventType evnttyp(IEventType inEventType) {
		return EventType.resolveIEventType(inEventType);
	}

	/**
	 * Moves a facility visit to S70_DEPARTED. The loading time is set equal to the out time, and
	 * callers here pass null for both times.
	 */
	private void rectifyToDeparted(UnitFacilityVisit inUfv, Date inInTime, Date inOutTime) throws BizViolation {
		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
		parms.setTimeIn(inInTime);
		parms.setTimeOut(inOutTime);
		parms.setTimeOfLoading(inOutTime);
		getMngr().rectifyUfv(inUfv, parms);
	}


	/**
	 * Same as rectifyToDeparted but targets S99_RETIRED, again with loading time equal to the out
	 * time.
	 */
	private void rectifyToRetired(UnitFacilityVisit inUfv, Date inInTime, Date inOutTime) throws BizViolation {
		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S99_RETIRED);
		parms.setTimeIn(inInTime);
		parms.setTimeOut(inOutTime);
		parms.setTimeOfLoading(inOutTime);
		getMngr().rectifyUfv(inUfv, parms);
	}

	/**
	 * Deletes the IDO for this line and id if one is found; otherwise it does nothing. Lookup is
	 * through the proxy finder.
	 */
	private  static void purgeIDO(String inIdoId, ScopedBizUnit inLine) {
		ImportDeliveryOrder ido = ImportDeliveryOrder.findIDOProxyByLineAndId(inLine, inIdoId);
		if (ido != null) {
			ArgoUtils.carefulDelete(ido);
		}
	}

	/**
	 * Obtained when the test instance is built and used for the CRUD delete requests.
	 */
	private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();
	/**
	 * Null until testIDOAssignToImportUnitWithoutTrkCo stores a rule key, which
	 * deleteAutoUpdateRule checks before deleting.
	 */
	private Serializable _autoUpdateRuleGKey ;
}
