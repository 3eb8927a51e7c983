/*
 * Integration tests for the "invUpdateInspectionData" biz request and the
 * "invObtainBundledEquipmentList" finder, run against units at yard 1111. Each test first purges
 * leftover units for its equipment ids inside a persistence callback. It then builds a yard unit
 * with makeUfv inside an open Hibernate session, often attaches payload containers, and ends that
 * session. Next it sends a CrudOperation through CrudDelegate, then opens a new session, hydrates
 * the unit by its saved gkey and asserts on the result. The last test instead applies field
 * changes straight to a unit and reads them back through a FieldChangeTracker.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.util.FieldChangeTracker;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class UnitRdtInspectionSaTestSuite extends AbstractInventoryTestCase
{
	/**
	 * Only testMnrStatusUpdate writes to this logger, reporting the tracked prior value, new value
	 * and change count.
	 */
	private static final Logger LOGGER = Logger.getLogger(UnitRdtInspectionSaTestSuite.class);
	
	/**
	 * Set at the start of each test from getTestUserContextAtYrd1111 and passed to every
	 * BizRequest and to the finder query, so the request runs in the same yard scope as the test
	 * data.
	 */
	private UserContext _user;

	public UnitRdtInspectionSaTestSuite(String inS)
	{
		super(inS);
	}

	public static Test suite()
	{
		return new TestSuite(UnitRdtInspectionSaTestSuite.class);
	}

	/**
	 * Framework logging is set to WARN and this class to INFO after the base setup runs.
	 */
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(getClass(), Level.INFO);
	}

	/**
	 * The framework log level is set to ERROR after base teardown, not back to the WARN used in
	 * setUp.
	 */
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
		LogUtils.setFrameworkLogLevel(Level.ERROR);
	}

	/**
	 * Builds one yard unit carrying two payload containers, then sends both slave ids with a null
	 * new value and expects the unit to end with no payloads.
	 */
	public void testUnBundleAll()
	{
		final String ctrId = "RFYU1234011";
		final String ctrId1 = "RFYUO1234012";
		final String ctrId2 = "RFYUT1234013";
		// Purging in its own transaction lets the test be rerun, since units left by an earlier
		// run with these three equipment ids are removed before new ones are made.
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
			}
		});

		startHibernateAtYard1111();

		UnitFacilityVisit ufv = null;
		_user = getTestUserContextAtYrd1111();

		try {
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch( BizViolation inBizViolation)
		{
			failOnException("Ufv creation failed!", inBizViolation );
		}

		Unit unit = ufv.getUfvUnit();
		// Only the gkey outlives this session; the Unit object itself is re-hydrated from it after
		// the request.
		Serializable unitGkey = unit.getUnitGkey();
        UnitEquipment ue1 = null;
		try {
			Container ctr = findOrCreateTestContainer(ctrId1, "PP2P");
			ue1 = unit.attachPayload(ctr);

		} catch(BizViolation inBizViolation) 
		{
			failOnException( "Failed while attaching a Second Container as PAYLOAD!!!", inBizViolation);
		}

        UnitEquipment ue2 = null;
		try {
			Container ctr = findOrCreateTestCtr(ctrId2, "PP2P");
			ue2 = unit.attachPayload(ctr);

		} catch(BizViolation inBizViolation) 
		{
			failOnException( "Failed while attaching a Third Container as PAYLOAD!", inBizViolation);
		}

		// The session is ended before the request, so the later hydrate reads the unit in a new
		// session rather than reusing the objects built here.
		endHibernate();

		FieldChanges fields = new FieldChanges();

		// In this three-argument form the second value is the prior value and the third is the new
		// one, as the MNR test also uses it, so each slave id goes from its container id to null.
		fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID1, ctrId1, null);
		fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID2, ctrId2, null);

		// Targets the "Unit" entity with a one-element key array holding the saved gkey.
		CrudOperation crud = new CrudOperation(null, 2, "Unit", fields, new Serializable[]{ unitGkey });

		BizRequest request = new BizRequest(_user);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateInspectionData");

		startHibernateAtYard1111();
		// Re-hydrated in a fresh session so the assertions below see the unit as the request left
		// it.
		unit = Unit.hydrate(unitGkey);

		assertFalse("Unit UnBundle did not return error free", response.hasError() );
		assertTrue("There should not be any payloads attached to the unit anymore", unit.hasNoneInPayloadRole() );
		endHibernate();
	}

	/**
	 * Same setup as testUnBundleAll, but the request sets UNIT_BUNDLE_ID2 to TRUE and seal number
	 * 1 to "1234" through N4MobileUtil.applyField. It then checks the ctrId2 attachment, the
	 * stored seal value and that a UNIT_SEAL event was recorded for the unit.
	 */
	public void testUnBundleIndividual()
	{
		final String ctrId = "RFYU1234011";
		final String ctrId1 = "RFYUO1234012";
		final String ctrId2 = "RFYUT1234013";
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
			}
		});

		startHibernateAtYard1111();

		UnitFacilityVisit ufv = null;
		_user = getTestUserContextAtYrd1111();

		try {
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch( BizViolation inBizViolation)
		{
			failOnException("Ufv creation failed!", inBizViolation );
		}

		Unit unit = ufv.getUfvUnit();
		Serializable unitGkey = unit.getUnitGkey();
        UnitEquipment ue1 = null;
		try {
			Container ctr = findOrCreateTestContainer(ctrId1, "PP2P");
			ue1 = unit.attachPayload(ctr);

		} catch(BizViolation inBizViolation) 
		{
			failOnException( "Failed while attaching a Second Container as PAYLOAD!!!", inBizViolation);
		}

        UnitEquipment ue2 = null;
		try {
			Container ctr = findOrCreateTestCtr(ctrId2, "PP2P");
			ue2 = unit.attachPayload(ctr);

		} catch(BizViolation inBizViolation) 
		{
			failOnException( "Failed while attaching a Third Container as PAYLOAD!", inBizViolation);
		}

		endHibernate();

//		Setting the bundles for update
		FieldChanges fields = new FieldChanges();
		N4MobileUtil.applyField(fields, InventoryBizMetafield.UNIT_BUNDLE_ID2, Boolean.TRUE, Boolean.class );
		N4MobileUtil.applyField(fields, InventoryBizMetafield.UNIT_SEAL_NBR1, "1234", String.class );

		CrudOperation crud = new CrudOperation(null, 2, "Unit", fields, new Serializable[]{ unitGkey });

		BizRequest request = new BizRequest(_user);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateInspectionData");

		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);

		// The flag is true when getAttachedUnit returns null for container ctrId2, so the
		// assertion below passes only when an attached unit is still found for that container.
		boolean foundPayloadDetached= unit.getAttachedUnit( Container.findContainer(ctrId2)) == null;
		assertFalse("Detached equipment still attached", foundPayloadDetached);
		
		assertFalse("Unit UnBundle did not return error free", response.hasError() );
		assertNotNull("Seal number1 not found", unit.getUnitSealNbr1() );
		assertTrue("Seal number1 is not equal", unit.getUnitSealNbr1().equals("1234") );
		
		// The services manager bean is looked up through Roastery to ask whether a UNIT_SEAL event
		// exists for this unit.
		ServicesManager sm = (ServicesManager)Roastery.getBean( "servicesManager");
		assertTrue("Unit Seal Event is not recorded", sm.hasEventTypeBeenRecorded( EventEnum.UNIT_SEAL, unit) );
		
		endHibernate();
	}

	/**
	 * Makes two separate yard units and sends the second unit's id as slave id 1 on the first. It
	 * expects the second unit to appear among the first unit's payload units.
	 */
	public void testBundleIndividual()
	{
		final String CTR_ID1 = "TESTU1234500";
		final String SLAVE_ID = "TESTP1234511";
		UnitFacilityVisit ufv1;
		UnitFacilityVisit ufv2;
		Unit unit1 = null;
		Unit unit2 = null;
		Serializable unitGkey = null;

		sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				purgeUnitsByEqId(CTR_ID1);
				purgeUnitsByEqId(SLAVE_ID);
			}
		});
		
		startHibernateAtYard1111();
		_user = getTestUserContextAtYrd1111();
		try {
			ufv1 = makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD);
			unit1 = ufv1.getUfvUnit();
			// The gkey is taken inside the try, so it stays null if makeUfv throws.
			unitGkey = unit1.getUnitGkey();
			
		} catch(BizViolation inBizViolation) 
		{
			failOnException( "Ufv creation failed!", inBizViolation);
		}
	
		_user = getTestUserContextAtYrd1111();
		
		try {
			ufv2 = makeUfv(SLAVE_ID, UfvTransitStateEnum.S40_YARD);
			unit2 = ufv2.getUfvUnit();
		} catch(BizViolation inBizViolation) 
		{
			failOnException( "Ufv creation failed!", inBizViolation);
		}
		
		endHibernate();
		
		FieldChanges fields = new FieldChanges();
        N4MobileUtil.applyField(fields, InventoryBizMetafield.UNIT_SLAVE_ID1, unit2.getUnitId(), String.class);
		CrudOperation crud = new CrudOperation(null, 2, "Unit", fields, new Serializable[]{ unitGkey });
		BizRequest request = new BizRequest(_user);
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest( request, "invUpdateInspectionData" );
		// The response is checked before any session is reopened.
		assertTrueResponseSuccess("Error while updating Yard Inspection data", response );
		
		startHibernateAtYard1111();
		unit1 = Unit.hydrate(unitGkey);
		// The slave is reloaded by equipment id, since only the first unit's gkey was kept.
		unit2 = reloadUnitById(SLAVE_ID);
		assertTrue("Expected bundled slave", unit1.getPayloadUnits().contains(unit2) );
		assertFalse("Unit UnBundle did not return error free", response.hasError() );
		
		endHibernate();
	}
	
	/**
	 * Builds the same three-container bundle and reads it back through the finder. It then
	 * unbundles both payloads with the same request as testUnBundleAll.
	 */
	public void testReadingBundleData()
	{
		final String ctrId = "TESTU889988";
		final String ctrId1 = "TESTU889911";
		final String ctrId2 = "TESTU889922";
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
			}
		});
		
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = null;
		_user = getTestUserContextAtYrd1111();

		try {
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch( BizViolation inBizViolation)
		{
			failOnException("Ufv creation failed!", inBizViolation );
		}

		Unit unit = ufv.getUfvUnit();
		Serializable unitGkey = unit.getUnitGkey();

        UnitEquipment ue1 = null;
		try {
			Container ctr = findOrCreateTestContainer(ctrId1, "PP2P");
			ue1 = unit.attachPayload(ctr);

		} catch(BizViolation inBizViolation) 
		{
			failOnException( "Failed while attaching a Second Container as PAYLOAD!!!", inBizViolation);
		}

        UnitEquipment ue2 = null;
		try {
			Container ctr = findOrCreateTestCtr(ctrId2, "PP2P");
			ue2 = unit.attachPayload(ctr);

		} catch(BizViolation inBizViolation) 
		{
			failOnException( "Failed while attaching a Third Container as PAYLOAD!", inBizViolation);
		}

		endHibernate();

		FinderQuery query = new FinderQuery();
		query.setFinderApiName( "invObtainBundledEquipmentList" );
		// The finder is keyed only by the unit gkey saved before the session ended.
		query.setQueryParameter(UnitField.UNIT_GKEY.getFieldId(), unitGkey);
		
		UserContext userContext = _user;
		
		BizResponse bizResponse = CrudDelegate.doFinderQuery(userContext, query);
		QueryResult result = bizResponse.getQueryResult();

		Object value = result.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
		// A missing count is treated as 0; with two attached payload containers the expected count
		// is 2.
		int nFound = value == null ? 0: (Integer) value;

		assertTrue("there should have been two payLoad containers", nFound == 2 );
			
		ValueObject valueObject = (ValueObject) result.getIterator().next();
		// The first result row carries a map under DUMMY_ID_FOR_BUNDLE_DAMAGES whose keys are read
		// as payload ids.
		Map map = (HashMap) valueObject.getFieldValue(InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES );
		Set bundleIds = null;

		if( map != null)
		{
			bundleIds = map.keySet();
		}

		String payLoad1=null;
		String payLoad2=null;
		if( bundleIds != null )
		{
			// The first two keys are taken as the two payload ids; the iterator needs at least two
			// keys here.
			Iterator bundleIdIter = bundleIds.iterator();
			payLoad1 =(String)bundleIdIter.next();
			payLoad2 = (String)bundleIdIter.next();
		}
		
		// HashMap key order is not defined, so each assertion accepts either payload id in either
		// position.
		assertTrue("payLoad1 should have been TESTU889911", payLoad1.equals("TESTU889911") || payLoad1.equals("TESTU889922"));
		assertTrue("payLoad2 should have been TESTU889922", payLoad2.equals("TESTU889922") || payLoad2.equals("TESTU889911"));

		//Testing the unbundle of ID1 and ID2.
		FieldChanges fields = new FieldChanges();

		// The prior value is the payload id and the new value is null, matching the unbundle in
		// testUnBundleAll.
		fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID1, ctrId1, null);
		fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID2, ctrId2, null);

		CrudOperation crud = new CrudOperation(null, 2, "Unit", fields, new Serializable[]{ unitGkey });

		BizRequest request = new BizRequest(_user);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateInspectionData");

		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);

		assertFalse("Unit UnBundle did not return error free", response.hasError() );
		assertTrue("There should not be any payloads attached to the unit anymore", unit.hasNoneInPayloadRole() );
		
		endHibernate();
		
	}
	
	/**
	 * Finds or creates MNR status "ES" and builds a field change that sets UE_MNR_STATUS to its
	 * gkey. It creates a fresh unit, applies the change under a FieldChangeTracker, and expects
	 * the tracked change to show a null prior value and the status gkey as the new value.
	 */
	public void testMnrStatusUpdate()
	{
		String ctrId = "RFYU1234022";
		UnitFacilityVisit ufv = null;
		Long oldMnrStatusVal = null;
		Long newMnrStatusVal = null;
		Unit unit = null;
		MnrStatus newMnrStatus = null;

		startHibernateAtYard1111();
		// The status is fetched in its own short session because its gkey is needed to build the
		// field changes before the unit exists.
		newMnrStatus = MnrStatus.findOrCreateMnrStatus("ES");
		endHibernate();

		FieldChanges fc1 = new FieldChanges();


		MetafieldId mnrCompound = InventoryField.UE_MNR_STATUS;
		// The UE_MNR_STATUS entry is written here with null, again by applyField with the status
		// gkey, and once more with explicit prior and new values just before applyFieldChanges.
		FieldChange mnrFc = new FieldChange(mnrCompound, null);
		fc1.setFieldChange(mnrFc);
		N4MobileUtil.applyField(fc1, mnrCompound, newMnrStatus.getMnrstatGkey(), Long.class);
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				purgeUnitsByEqId(ctrId);
			}
		});

		startHibernateAtYard1111();
		
		try {
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch( BizViolation inBizViolation)
		{
			failOnException("Ufv creation failed!", inBizViolation );
		}
		endHibernate();
		unit = ufv.getUfvUnit();
		newMnrStatusVal = newMnrStatus.getMnrstatGkey();
		MnrStatus unitMnrStatus = unit.getUnitPrimaryUe().getUeMnrStatus();
		// A newly made unit may have no MNR status on its primary equipment; then oldMnrStatusVal
		// stays null.
		if( unitMnrStatus != null)
		{
			oldMnrStatusVal = unitMnrStatus.getMnrstatGkey();
		}
		startHibernateAtYard1111();
		// The tracker is created before applyFieldChanges so that getChanges, called in a later
		// session, can report the difference the change made.
		FieldChangeTracker tracker = unit.createFieldChangeTracker();
	    mnrFc = fc1.getFieldChange( mnrCompound );
		fc1.setFieldChange(mnrCompound, oldMnrStatusVal, newMnrStatusVal );

		unit.applyFieldChanges(fc1);
		endHibernate();

		startHibernateAtYard1111();
		FieldChanges unitFc = tracker.getChanges(unit);
		endHibernate();

		assertNotNull( "Fieldchanges should not be null", unitFc);

		FieldChange saveFc = (unitFc.getFieldChange(mnrCompound));

		// The prior value must be null and the new value must equal the "ES" gkey, so the test
		// passes only if the fresh unit had no tracked status before the change.
		assertNull("Prior value for Mnr Status should be null", saveFc.getPriorValue() );

		assertEquals("Persisted value for Mnr status is not correct", newMnrStatus.getMnrstatGkey(), saveFc.getNewValue() );
			
		LOGGER.info("fieldChange priorValue = " + saveFc.getPriorValue() );
		LOGGER.info("fieldChange newValue = " + saveFc.getNewValue() );
		LOGGER.info("fieldChanges size = " + unitFc.getLength() );
		
	}
}
