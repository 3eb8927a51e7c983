/*
 * Checks that billing extract records (ChargeableUnitEvent, "CUE") pick up later changes to a unit
 * and its facility visit, and that the XML config settings naming the updatable fields are well
 * formed. The update tests write the entity-update setting from classpath XML, create a CUE by
 * stow planning and discharging a container, and change unit or visit fields. They then read the
 * CUE back by key in a fresh session and compare its columns with the entity. Other tests parse
 * the setting through ChargeableUnitEventUpdater or JDOM and check the field sets and their
 * description attributes. Config settings outlive a session, so each test clears what it wrote, in
 * finally blocks or in tearDown.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.imdg.HazardFireCode;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.web.ServicesGuiMetafield;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.springframework.util.StringUtils;

public class UnitEventExtractorOnEntityUpdateSaTestSuite extends AbstractInventoryTestCase
{
	/**
	 * Used only by createHazard, to log a BizViolation raised while the hazard is built.
	 */
	private static final Logger LOGGER = Logger.getLogger(UnitEventExtractorOnEntityUpdateSaTestSuite.class);
	/**
	 * Literal attribute text swapped for UPDATE_FALSE with replaceAll; it holds no regex
	 * metacharacters, so every occurrence in the XML matches as written and every field entry gets
	 * switched off.
	 */
	private static final String UPDATE_TRUE = "update=\"true\"";
	private static final String UPDATE_FALSE = "update=\"false\"";

	/**
	 * JUnit 3 constructor; the name picks which test method this instance runs.
	 */
	public UnitEventExtractorOnEntityUpdateSaTestSuite(String inS)
	{
		super(inS);
	}

	/**
	 * JUnit 3 builds the suite by reflection from every public test* method of the class.
	 */
	public static Test suite()
	{
		return new TestSuite(UnitEventExtractorOnEntityUpdateSaTestSuite.class);
	}

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
		// Runs after the base teardown and clears the entity-update setting.
		// testBillingUnitFieldExtract writes this setting but never resets it, so without this
		// step it would leak into later tests.
		neutralizeExtractSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE);
	}

	/**
	 * This tests whether the Unit Fields listed in the EntityUpdateOnExtractMap are being updated on the CUE properly
	 * Scenario is that a unit category is changed in the UFV, and that should reflect on the CUE
	 * To do this test,
	 *   A. stow a container with an arbitrary cue (line storage)
	 *   B. update the unit category from import -> storage on the UFV.
	 *   C. Do Assert that CUE category is now storage.
	 *   D. update the unit draystatus to null in the UFV
	 *   E. Do Assert that CUE daystatus is now from previous value to null
	 *   F. update the OOg from unset to false and update the IS_OOG from false to true. currently the is_oog is automatically set when the oog is updated.
	 *   G. Do Assert that CUE oog is now true and equipment owner matches the one of the primary ue
	 */
	public void testBillingUnitFieldExtract(){
		// The setting is written in its own short session, which ends before any unit is created
		// or updated.
		startHibernateAtYard1111();
		setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getEntityExtractXmlFromClassPath());
		endHibernate();


		// Generated ids keep this test clear of containers and visits left over from earlier runs.
		String ctrId = ArgoTestUtil.getUniqueId("CUEU", 7);
		String cvId = ArgoTestUtil.getUniqueId("CUVV", 4);
		try{
			// Called inside the try so that the finally block always calls
			// nullifyLineStorageCueCpx, even when an assertion fails.
			setLineStorageCueCpx();

			//Schedule a unit
			BizResponse response = stowPlanContainer(ctrId, cvId); //A
			assertTrueResponseSuccess(response);
			// The visit gkey is the only handle kept between sessions; every later step rehydrates
			// the entities by key, because objects loaded in an ended session are not reused.
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			//Discharge CV
			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(cvId, ctrId));
			assertTrueResponseSuccess(dischResponse);
			startHibernateAtYard1111();
			endHibernate();

			//Assert Valid CUE
			//Assert Basic Data
			startHibernateAtYard1111();
			// The discharge should have produced a line storage CUE for this visit. Only its gkey
			// is kept, so that each later check reloads the current row.
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey());
			assertNotNull("unfortunately CUE with id " + ctrId + " not found", cue);
			Serializable cueGkey = cue.getBexuGkey();
			endHibernate();


			//B
			FieldChanges changes = new FieldChanges();
			// Category and dray status change together in one routing update applied to a single
			// visit; both must show up on the same CUE.
			changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
			changes.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);
			BizResponse updateResponse = updateRouting(new Serializable[]{ufvGkey}, changes);
			assertTrueResponseSuccess(updateResponse);

			//C
			startHibernateAtYard1111();
			Unit unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
			Serializable unitGkey = unit.getUnitGkey();
			cue = ChargeableUnitEvent.hydrate(cueGkey);
			// The CUE stores enum keys as strings, so the unit's enum values are compared through
			// getKey.
			assertEquals(unit.getUnitCategory().getKey(), cue.getBexuCategory());
			assertEquals(unit.getUnitDrayStatus().getKey(), cue.getBexuDrayStatus());
			// OOG has not been touched yet, so the flag copied to the CUE is still false.
			assertFalse(cue.getBexuIsOog());
			endHibernate();

			//D
			changes = new FieldChanges();
			// A null field change clears the dray status; step E expects the CUE value to follow
			// it to null.
			changes.setFieldChange(UnitField.UFV_DRAY_STATUS, null);
			updateResponse = updateRouting(new Serializable[]{ufvGkey}, changes);
			assertTrueResponseSuccess(updateResponse);


			//E
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			cue = ChargeableUnitEvent.hydrate(cueGkey);
			assertNull(cue.getBexuDrayStatus());
			// The OOG values and the explicit UNIT_IS_OOG flag are written in this session; the
			// CUE is checked only after the session ends and a new one starts.
			unit.updateOog(new Long(5), null, null, null, new Long(6));
			unit.setFieldValue(UnitField.UNIT_IS_OOG, Boolean.TRUE);
			endHibernate();

			//F
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			cue = ChargeableUnitEvent.hydrate(cueGkey);
			assertTrue(cue.getBexuIsOog());
			// The CUE equipment owner is expected to match the owner of the equipment on the
			// unit's primary unit-equipment.
			assertEquals(unit.getUnitPrimaryUe().getUeEquipment().getEquipmentOwnerId(), cue.getBexuEqOwnerId());
			endHibernate();
		}catch(BizViolation inBizViolation){
			// A BizViolation from any step is reported as a test failure through failOnException
			// and does not escape as an error.
			failOnException("", inBizViolation);
			return;
		} finally {
			nullifyLineStorageCueCpx();
		}
	}

	/**
	 * If User disable a events auto billing after UFV created on Unit, while creating this UFV we doing recordunitEvent,
	 * and we marking that as Complete, because that event is Non BILLABLE.
	 * So while user enabling that event, we need to pick that event.
	 * Here that Track CUE status after making Event billable
	 */
	public void testVerifyCUEForAutoExtractCheckEvents(){
		final String ctrId = "GANU5656831";
		final String equipType = "2200";
		String carrierVisitId = "GAN-444";
		// One-element arrays carry keys and entities between the lambdas, which may only capture
		// effectively final locals; each lambda runs in its own session.
		Serializable[] ufvGkey = new Serializable[1];
		final EventType[] eventType = new EventType[1];
		Serializable[] eventTypeGkey = new Serializable[1];
		Serializable[] sourceEventGkey = new Serializable[1];

		//Setup the Unit with event
		sessionForYard1111().invokeRunnable(()->{

			// findOrCreate lets reruns reuse the event type. Marking it auto-extractable is the
			// condition this test exercises.
			eventType[0] = EventType.findOrCreateBillableEventType("UNIT_REC_EVENT", "Unit Ufv Event", LogicalEntityEnum.UNIT, null);
			eventType[0].setFieldValue(ServicesField.EVNTTYPE_IS_AUTO_EXTRACTABLE, Boolean.TRUE);
			eventTypeGkey[0] = eventType[0].getPrimaryKey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(()->{
			ScopedBizUnit line = getTestLineOp1();
			assertNotNull(line);
			// Fixed ids are used here, unlike the other update tests; findOrCreateContainer and
			// findOrCreateStowplanUnit let reruns reuse existing rows.
			CarrierVisit cv1 = createTestVesselVisit("GAN-444", line.getBzuId());
			Container ctr = Container.findOrCreateContainer("GANU5656831",equipType,DataSourceEnum.TESTING);
			UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = unitManager.findOrCreateStowplanUnit(ctr, cv1, null, ContextHelper.getThreadFacility());
			// The event type is reloaded by key because the instance from the previous session
			// does not belong to this one.
			EventType eveType = EventType.hydrate(eventTypeGkey[0]);
			// Recording the event on the unit is expected to create a CUE of type UNIT_REC_EVENT
			// for this visit.
			ufv.getUfvUnit().recordUnitEvent(eveType, null, null);
			ufvGkey[0] = ufv.getUfvGkey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(()->{
			ChargeableUnitEvent cueRecEvent = findByUfvGkeyAndEventType(ufvGkey[0], "GANU5656831", "UNIT_REC_EVENT");
			assertNotNull(cueRecEvent);
			// The CUE's source gkey is the recorded event's key; it is the target of both Event
			// CRUD updates below.
			sourceEventGkey[0] = cueRecEvent.getBexuSourceGkey();
			assertNotNull(sourceEventGkey[0]);
		}).throwIfError();

		//Needs to update the event as NOT_BILLABLE, to complete the status of event
		FieldChanges evntNonBillablechanges = new FieldChanges();
		evntNonBillablechanges.setFieldChange(ServicesGuiMetafield.EVNT_NOTE, "MAKE_NON_BILLABLE");
		evntNonBillablechanges.setFieldChange(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE, Boolean.FALSE);
		// The update runs through the invUpdateUnitEvent business request against the "Event"
		// entity keyed by the recorded event, just as a user edit would.
		CrudOperation crud = new CrudOperation(null,2,"Event",evntNonBillablechanges,sourceEventGkey);
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.addCrudOperation(crud);
		BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invUpdateUnitEvent");
		TestUtils.assertTrueResponseSuccess(bizResponse.getMessageCollector());

		sessionForYard1111().invokeRunnable(()->{
			ChargeableUnitEvent cueRecEvent = findByUfvGkeyAndEventType(ufvGkey[0], "GANU5656831", "UNIT_REC_EVENT");
			// The expected status text contains a space, "NOT BILLABLE", not the underscore form
			// used in the message.
			assertEquals("CUE Status to be NOT_BILLABLE","NOT BILLABLE",cueRecEvent.getStatus());
		}).throwIfError();
		// Say Auto Extract Event Should Be Set To False
		sessionForYard1111().invokeRunnable(()->{
			// With the CUE already completed as not billable, the extractor run over this visit
			// must produce no rows.
			int extractedRows = new UnitEventExtractorPea().extractUnitEvents(new Serializable[]{ufvGkey[0]});
			assertEquals("BackGroundJob is not consider AutoExtractCheckEvents for CUE insert/update",extractedRows,0);
		}).throwIfError();

		//Needs to change the event as BILLABLE.
		FieldChanges evntBillableChanges = new FieldChanges();
		evntBillableChanges.setFieldChange(ServicesGuiMetafield.EVNT_NOTE, "MAKE_BILLABLE");
		evntBillableChanges.setFieldChange(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE, Boolean.TRUE);
		CrudOperation billableCrud = new CrudOperation(null,2,"Event",evntBillableChanges,sourceEventGkey);
		BizRequest billableRequest = new BizRequest(getTestUserContextAtYrd1111());
		billableRequest.addCrudOperation(billableCrud);
		BizResponse billableResponse = CrudDelegate.executeBizRequest(billableRequest, "invUpdateUnitEvent");
		TestUtils.assertTrueResponseSuccess(billableResponse.getMessageCollector());

		sessionForYard1111().invokeRunnable(()->{
			String[]  allowedStates = {"QUEUED"};
			// Once the event is billable again, a CUE for the same source event and type must
			// exist in QUEUED state, which shows the re-enabled event was picked up.
			Boolean isCueAvailable = ChargeableUnitEvent.isCUEExistsByStatus(sourceEventGkey[0],"UNIT_REC_EVENT",allowedStates);
			assertTrue("auto exrtract event not extracted",isCueAvailable);
		}).throwIfError();
	}

	/**
	 * This tests whether the UFV Fields listed in the EntityUpdateOnExtractMap are being updated on the CUE properly
	 * Scenario is that line guarantee party is changed in the UFV, and that should reflect on the CUE
	 *   A. stow a container with an arbitrary cue (line storage)
	 *   B. discharge the container, to generate the cue
	 *   C. set the line gurantee thru date on the UFV
	 *   D. update the line guarantee on the UFV
	 *   E. Do Assert that CUE line guarantee party and thru date match the UFV
	 */
	public void testBillingUfvFieldExtract(){
		String ctrId = ArgoTestUtil.getUniqueId("CUEU", 7);
		String cvId = ArgoTestUtil.getUniqueId("CUVV", 4);

		startHibernateAtCpx11();
		// The line operator's credit status is read first so the finally block can put it back
		// after step C/D changes it.
		CreditStatusEnum prevCreditStatus = getTestLineOp1().getBzuCreditStatus();
		endHibernate();
		try{
			setLineStorageCueCpx();
			startHibernateAtCpx11();
			// Unlike testBillingUnitFieldExtract, this test writes the setting inside the try, so
			// the finally block clears it along with the line storage CUE setup.
			setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getEntityExtractXmlFromClassPath());
			endHibernate();

			//Schedule a unit
			BizResponse response = stowPlanContainer(ctrId, cvId); //A
			assertTrueResponseSuccess(response);
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			//Discharge CV
			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(cvId, ctrId));
			assertTrueResponseSuccess(dischResponse);

			//Assert Valid CUE
			//Assert Basic Data
			startHibernateAtYard1111();
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey());
			assertNotNull("unfortunately CUE with id " + ctrId + " not found", cue);
			Serializable cueGkey = cue.getBexuGkey();
			endHibernate();

        	//Set the credit status of line cpx
			startHibernateAtYard1111();
			// The line operator's credit status is set to OAC before the visit fields are edited;
			// the original value is restored in finally.
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();

			// The dates are final so the anonymous callback below can capture them.
			final Date gtd = getDate(3, 12, 30, 59, 0).getTime();
			final Date linelfd = getDate(2, 12, 30, 59, 0).getTime();

			//C, D
			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
					// Preconditions: a fresh visit has no guarantee party or thru day. Without
					// this check, the equality checks in step E could pass even if no update
					// reached the CUE.
					TestCase.assertNull(ufv.getUfvLineGuaranteeParty());
					TestCase.assertNull(ufv.getUfvLineGuaranteeThruDay());
					ufv.setFieldValue(UnitField.UFV_LINE_GUARANTEE_PARTY, getTestLineOp1());
					ufv.setFieldValue(UnitField.UFV_LINE_GUARANTEE_THRU_DAY, gtd);
					ufv.setFieldValue(UnitField.UFV_LINE_LAST_FREE_DAY, linelfd);
					ufv.setFieldValue(UnitField.UFV_RESTOW_TYPE, RestowTypeEnum.RESTOW);
					// Handling reason goes through its own setter rather than setFieldValue; step
					// E compares it with the CUE's restow reason column.
					ufv.setUfvHandlingReason(HandlingReasonEnum.TERMINAL);
				}
			});
			assertTrueResponseSuccess(mc);

			//E
			startHibernateAtYard1111();
			cue = ChargeableUnitEvent.hydrate(cueGkey);
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			// The CUE keeps the guarantee party as the business unit's id string, so the ids are
			// compared, not the entities.
			assertEquals(ufv.getUfvLineGuaranteeParty().getBzuId(),cue.getBexuGuaranteeParty());
			assertEquals(ufv.getUfvLineGuaranteeThruDay(),cue.getBexuGuaranteeThruDay());
			// Time in is not edited above, yet it must also match between visit and CUE.
			assertEquals(ufv.getUfvTimeIn(),cue.getBexuUfvTimeIn());
			assertEquals(ufv.getUfvRestowType().getKey(),cue.getBexuRestowType());
			assertEquals(ufv.getUfvHandlingReason().getKey(),cue.getBexuRestowReason());

			endHibernate();

		} finally {
			// Both the entity-update setting and the line storage CUE setup are cleared before the
			// credit status is restored, whether or not the assertions passed.
			nullifyConfigSettings(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE);
			nullifyLineStorageCueCpx();

        	//Reset the credit status of line cpx
			startHibernateAtCpx11();
			getTestLineOp1().setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, prevCreditStatus);
			endHibernate();
		}
	}

	/**
	 * This tests the setting when read through ChargeableUnitEventUpdater.extractUpdatableFieldsFromBillingExtractMap
	 */
	public void testExtractUpdateEntityUpdateMethod(){
		//Ensure billing config is set
		MessageCollector mc =  sessionForCpx11().invoke(new CarinaPersistenceCallback(){
			@Override
			protected void doInTransaction(){
				setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getEntityExtractXmlFromClassPath());
			}
		});
		assertTrueResponseSuccess(mc);

		try{
			// With update="true" entries, every entity listed in the setting must map to a
			// non-empty set of updatable metafields.
			Map<String, Set<MetafieldId>> entityMetafieldMap = ChargeableUnitEventUpdater.extractUpdatableFieldsFromBillingExtractMap(getTestUserContextAtYrd1111());
			assertTrue(!(entityMetafieldMap == null || entityMetafieldMap.isEmpty()));
			Set<MetafieldId> mfidSet;
			for (Map.Entry<String, Set<MetafieldId>> stringSetEntry : entityMetafieldMap.entrySet()) {
				mfidSet = stringSetEntry.getValue();
				assertTrue(!(mfidSet.isEmpty()));
			}
		}finally{
			mc =  sessionForCpx11().invoke(new CarinaPersistenceCallback(){
				@Override
				protected void doInTransaction(){
					// The setting is cleared in finally so the update="false" phase below starts
					// from a known state.
					setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
				}
			});
			assertTrueResponseSuccess(mc);
		}

		//Ensure billing config is not allowing updates - TEST A
		mc =  sessionForCpx11().invoke(new CarinaPersistenceCallback(){
			@Override
			protected void doInTransaction(){
				String updateFalseString = getEntityExtractXmlFromClassPath();
				// Switching every update attribute to false should leave each entity listed but
				// with no updatable fields.
				updateFalseString = updateFalseString.replaceAll(UPDATE_TRUE, UPDATE_FALSE);
				setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, updateFalseString);
			}
		});
		assertTrueResponseSuccess(mc);

		try{
			String xmlStringDoc = InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.getSetting(getTestUserContextAtYrd1111());
			Map<String, Set<MetafieldId>> entityMetafieldMap = ChargeableUnitEventUpdater.extractUpdatableFieldsFromBillingExtractMap(getTestUserContextAtCpx11());
			// The map itself must still be non-empty; only the per-entity sets are expected to be
			// empty.
			assertTrue(!(entityMetafieldMap == null || entityMetafieldMap.isEmpty()));
			Set<MetafieldId> mfidSet;
			for (Map.Entry<String, Set<MetafieldId>> stringSetEntry : entityMetafieldMap.entrySet()) {
				String entity = stringSetEntry.getKey();
				mfidSet = stringSetEntry.getValue();
				// On failure the message lists the entity, the fields still found and the full
				// setting text, so the XML entry that escaped the replacement can be found.
				assertTrue("Unexpectedly Metafields found for update-false for Entity " + entity +
						" with fields " + StringUtils.collectionToCommaDelimitedString(mfidSet) + "\n for setting " + xmlStringDoc,
						mfidSet.isEmpty());
			}
		}finally{
			mc =  sessionForCpx11().invoke(new CarinaPersistenceCallback(){
				@Override
				protected void doInTransaction(){
					setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
				}
			});
			assertTrueResponseSuccess(mc);
		}
	}

	/**
	 * This tests the setting when read through ChargeableUnitEventUpdater.extractUpdatableFlexFieldsFromBillingExtractMap
	 */
	public void testExtractUpdateFlexFieldUpdateMethod(){
		// Set CUE entity flex fields
		MessageCollector mc = sessionForCpx11().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX,
						getEntityExtractFlexFieldXmlFromClassPath());
			}
		});
		assertTrueResponseSuccess(mc);

		try{
			//TEST 1
			Map<String, Set<MetafieldId>> entityFlexFieldMap = ChargeableUnitEventUpdater.extractUpdatableFlexFieldsFromBillingExtractMap(getTestUserContextAtYrd1111());
			assertTrue(!(entityFlexFieldMap == null || entityFlexFieldMap.isEmpty()));
			Set<MetafieldId> mfidSet;
			for (Map.Entry<String, Set<MetafieldId>> stringSetEntry : entityFlexFieldMap.entrySet()) {
				mfidSet = stringSetEntry.getValue();
				assertTrue(!(mfidSet.isEmpty()));
			}
		}finally{
			mc =  sessionForCpx11().invoke(new CarinaPersistenceCallback(){
				@Override
				protected void doInTransaction(){
					setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX, null);
				}
			});
			assertTrueResponseSuccess(mc);
		}

		//TEST 2 - Ensure billing flex config is not allowing updates for the entity flex fields - TEST A
		mc =  sessionForCpx11().invoke(new CarinaPersistenceCallback(){
			@Override
			protected void doInTransaction(){
				String updateFalseString = getEntityExtractFlexFieldXmlFromClassPath();
				// Turns off updates for every flex entry, after which each entity's flex set must
				// be empty while the map keeps its entries.
				updateFalseString = updateFalseString.replaceAll(UPDATE_TRUE, UPDATE_FALSE);
				setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX, updateFalseString);
			}
		});
		assertTrueResponseSuccess(mc);

		try{
			//TEST 2
			Map<String, Set<MetafieldId>> entityFlexFieldMap = ChargeableUnitEventUpdater.extractUpdatableFlexFieldsFromBillingExtractMap(getTestUserContextAtYrd1111());
			assertTrue(!(entityFlexFieldMap == null || entityFlexFieldMap.isEmpty()));
			Set<MetafieldId> mfidSet;
			for (Map.Entry<String, Set<MetafieldId>> stringSetEntry : entityFlexFieldMap.entrySet()) {
				mfidSet = stringSetEntry.getValue();
				assertTrue(mfidSet.isEmpty());
			}
		}finally{
			mc =  sessionForCpx11().invoke(new CarinaPersistenceCallback(){
				@Override
				protected void doInTransaction(){
					setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX, null);
				}
			});
			assertTrueResponseSuccess(mc);
		}
	}

	/**
	 * This method is to verify all the metafield should have a description in the xml doc
	 */
    public void testExtractFlexFieldWithDescription() {

        MessageCollector mc = sessionForCpx11().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX,
						getEntityExtractFlexFieldXmlFromClassPath());
            }
        });
        assertTrueResponseSuccess(mc);

		// The setting is read back through the config API, not from the classpath file, so the
		// test checks the stored value.
		String xmlStringDoc = InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX.getSetting(getTestUserContextAtYrd1111());
		assertTrue(org.apache.commons.lang.StringUtils.isNotBlank(xmlStringDoc));

		StringBuilder errMsg = new StringBuilder();
		StringBuilder metafieldsWithNoDesc = new StringBuilder();
		try {
			SAXBuilder builder = new SAXBuilder();
			// SAXBuilder parses the stored XML; parse and IO failures are collected in errMsg
			// instead of being thrown, so the finally block still clears the setting before the
			// test fails.
			final Document xmlStrDoc = builder.build(new StringReader(xmlStringDoc));
			Element cueFieldRoot = xmlStrDoc.getRootElement();
			Element cueFlexFieldE = cueFieldRoot.getChild("flex-fields");
			assertNotNull(cueFlexFieldE);
			// Every direct child of flex-fields is treated as a field entry and must carry a
			// non-blank description attribute.
			List<Element> updatableFields = cueFlexFieldE.getChildren();
			assertTrue(!updatableFields.isEmpty());
			for (Element fieldE : updatableFields){
				String desc = XmlUtil.getAttributeStringValue(fieldE, "description", fieldE.getNamespace());
				if (org.apache.commons.lang.StringUtils.isBlank(desc)) {
					// Each offending element's string form is appended, so the failure message
					// names every element missing a description, not just the first.
					metafieldsWithNoDesc.append(fieldE);
				}
			}
		} catch (JDOMException e) {
			errMsg.append("JDOMException\n" + e.getMessage());
		} catch (IOException e) {
			errMsg.append("IOException\n" + e.getMessage());
		} finally{
			//Reset the ChargeableUnitEventUpdater  setting for entity flex fields
			mc =  sessionForCpx11().invoke(new CarinaPersistenceCallback(){
				@Override
				protected void doInTransaction(){
					setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX, null);
				}
			});
			assertTrueResponseSuccess(mc);
		}

		// Parse errors are asserted first, with the whole XML in the message; a failed parse
		// leaves metafieldsWithNoDesc empty, so the second assertion alone would not catch it.
		assertTrue("Exception found while parsing \n" + xmlStringDoc + "\n" + errMsg + " end of exception", org.apache.commons.lang.StringUtils.isEmpty(errMsg.toString()));
		assertTrue("Metafields found with no description \n" + xmlStringDoc + "\n" + metafieldsWithNoDesc, org.apache.commons.lang.StringUtils.isEmpty(metafieldsWithNoDesc.toString()));
	}

	/**
	 * This method is to verify all the metafield should have a description in the xml doc
	 */
	public void testExtractCueUnitFieldsWithDescription() {

		MessageCollector mc = sessionForCpx11().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getEntityExtractXmlFromClassPath());
			}
		});
		assertTrueResponseSuccess(mc);

		String xmlStringDoc = InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.getSetting(getTestUserContextAtYrd1111());
		assertTrue(org.apache.commons.lang.StringUtils.isNotBlank(xmlStringDoc));

		StringBuilder errMsg = new StringBuilder();
		StringBuffer metafieldsWithNoDesc = new StringBuffer();
		try {
			SAXBuilder builder = new SAXBuilder();
			final Document xmlStrDoc = builder.build(new StringReader(xmlStringDoc));
			Element cueFieldRoot = xmlStrDoc.getRootElement();
			// Field entries sit under unit-fields, and that element also nests the routing-fields
			// and goods-fields groups, which are scanned separately below.
			Element cueUnitFieldE = cueFieldRoot.getChild("unit-fields");
			assertNotNull("Doc is null\n" + xmlStringDoc, cueUnitFieldE);
			List<Element> updatableFields = cueUnitFieldE.getChildren();
			assertTrue(!updatableFields.isEmpty());
			// The helper skips the two nested group elements, so only the direct field entries of
			// unit-fields are checked here.
			appendMetafieldsWithNoDesc(updatableFields, metafieldsWithNoDesc);

			// Routing and goods fields must each be non-empty and fully described as well.
			Element unitRtgFieldE = cueUnitFieldE.getChild("routing-fields");
			updatableFields = unitRtgFieldE.getChildren();
			assertTrue(!updatableFields.isEmpty());
			appendMetafieldsWithNoDesc(updatableFields, metafieldsWithNoDesc);


			Element unitGdsFieldE = cueUnitFieldE.getChild("goods-fields");
			updatableFields = unitGdsFieldE.getChildren();
			assertTrue(!updatableFields.isEmpty());
			appendMetafieldsWithNoDesc(updatableFields, metafieldsWithNoDesc);

		} catch (JDOMException e) {
			errMsg.append("JDOMException\n" + e.getMessage());
		} catch (IOException e) {
			errMsg.append("IOException\n" + e.getMessage());
		} finally{
			mc =  sessionForCpx11().invoke(new CarinaPersistenceCallback(){
				@Override
				protected void doInTransaction(){
					setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
				}
			});
			assertTrueResponseSuccess(mc);
		}

		assertTrue("Exception found while parsing \n" + xmlStringDoc + "\n" + errMsg + " end of exception", org.apache.commons.lang.StringUtils.isEmpty(errMsg.toString()));
		assertTrue("Metafields found with no description \n" + metafieldsWithNoDesc, org.apache.commons.lang.StringUtils.isEmpty(metafieldsWithNoDesc.toString()));
	}
	/**
	 * This method is to verify all the metafield should have a description in the xml doc
	 */
	public void testExtractCueUnitFieldsWithDescriptionFromRunTime() {

		MessageCollector mc = sessionForCpx11().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Same checks as the previous test, run on the XML loaded from the extract
				// UnitExtractMap.xml path instead of the classpath helper's file.
				setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE,
						getXmlFromSpecifiedPath("extract", "UnitExtractMap.xml"));
			}
		});
		assertTrueResponseSuccess(mc);

		String xmlStringDoc = InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.getSetting(getTestUserContextAtYrd1111());
		assertTrue(org.apache.commons.lang.StringUtils.isNotBlank(xmlStringDoc));

		StringBuilder errMsg = new StringBuilder();
		StringBuffer metafieldsWithNoDesc = new StringBuffer();
		try {
			SAXBuilder builder = new SAXBuilder();
			final Document xmlStrDoc = builder.build(new StringReader(xmlStringDoc));
			Element cueFieldRoot = xmlStrDoc.getRootElement();
			Element cueUnitFieldE = cueFieldRoot.getChild("unit-fields");
			assertNotNull("Doc is null\n" + xmlStringDoc, cueUnitFieldE);
			List<Element> updatableFields = cueUnitFieldE.getChildren();
			assertTrue(!updatableFields.isEmpty());
			appendMetafieldsWithNoDesc(updatableFields, metafieldsWithNoDesc);

			Element unitRtgFieldE = cueUnitFieldE.getChild("routing-fields");
			updatableFields = unitRtgFieldE.getChildren();
			assertTrue(!updatableFields.isEmpty());
			appendMetafieldsWithNoDesc(updatableFields, metafieldsWithNoDesc);


			Element unitGdsFieldE = cueUnitFieldE.getChild("goods-fields");
			updatableFields = unitGdsFieldE.getChildren();
			assertTrue(!updatableFields.isEmpty());
			appendMetafieldsWithNoDesc(updatableFields, metafieldsWithNoDesc);

		} catch (JDOMException e) {
			errMsg.append("JDOMException\n" + e.getMessage());
		} catch (IOException e) {
			errMsg.append("IOException\n" + e.getMessage());
		} finally{
			mc =  sessionForCpx11().invoke(new CarinaPersistenceCallback(){
				@Override
				protected void doInTransaction(){
					setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
				}
			});
			assertTrueResponseSuccess(mc);
		}

		assertTrue("Exception found while parsing \n" + xmlStringDoc + "\n" + errMsg + " end of exception", org.apache.commons.lang.StringUtils.isEmpty(errMsg.toString()));
		assertTrue("Metafields found with no description \n" + metafieldsWithNoDesc, org.apache.commons.lang.StringUtils.isEmpty(metafieldsWithNoDesc.toString()));
	}

	/**
	 * Appends every element in the list that lacks a non-blank description. isBlank treats a
	 * missing, empty or whitespace-only attribute alike. Elements named goods-fields or
	 * routing-fields are skipped because they are groups whose children the callers check on their
	 * own.
	 */
	private static void appendMetafieldsWithNoDesc(List<Element> inUpdatableFields, StringBuffer inMetafieldsWithNoDesc) {
		for (Element fieldE : inUpdatableFields) {
			if (!("goods-fields".equals(fieldE.getName())) &&
					!("routing-fields".equals(fieldE.getName()))) {
				String desc = XmlUtil.getAttributeStringValue(fieldE, "description", fieldE.getNamespace());
				if (org.apache.commons.lang.StringUtils.isBlank(desc)) {
					inMetafieldsWithNoDesc.append(fieldE);
				}
			}
		}
	}

	/**
	 * Builds a Hazards entity with one hazard item and a worst fire code, saving the item and then
	 * the hazards. A BizViolation is only logged, and the hazards object is still returned,
	 * possibly without the steps after the failing call.
	 */
	private Hazards createHazard() {
		Hazards hazards = Hazards.createHazardsEntity();
		try {
			HazardItem hzi = hazards.addHazardItem("1", "UN");
			hzi.setFieldValue(InventoryField.HZRDI_QUANTITY, new Long(3));
			hzi.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE, "TYPE");
			hzi.setFieldValue(InventoryField.HZRDI_PROPER_NAME, "ANL");
			hzi.setFieldValue(InventoryField.HZRDI_EMERGENCY_TELEPHONE, "510-267");
			hzi.setFieldValue(InventoryField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.I);
			hzi.setFieldValue(InventoryField.HZRDI_LTD_QTY, Boolean.TRUE);
			hzi.setFieldValue(InventoryField.HZRDI_WEIGHT, Double.valueOf(500.0));
			HibernateApi.getInstance().save(hzi);

			// findOrCreate lets repeated calls reuse an existing fire code.
			HazardFireCode hzrdFireCode = HazardFireCode.findOrCreate(ImdgClass.IMDG_11, "11", "11", "S", "test firecode");
            hazards.setFieldValue(InventoryField.HZRD_WORST_FIRE_CODE, hzrdFireCode);
			_hibernateApi.save(hazards);
		} catch(BizViolation bizv) {
			LOGGER.error("Problem in adding hazard item", bizv);
		}
		return hazards;
	}
}
