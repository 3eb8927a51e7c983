/*
 * Exercises guarantee recording through the billing web service handler as JUnit 3 tests. Each
 * test builds a storage calendar and rule, sets the shared line operator's per-unit guarantee
 * limit and credit status, and stows and discharges a container. It then finds the container's
 * storage chargeable unit event and fills an XML request template with that event's key and the
 * container id. The root element goes to the handler, and on success the guarantee is looked up by
 * event key, with event and guarantee keys kept in static lists. Variants cover internal and
 * external requesters, an exceeded limit, payment type and a billing hold.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EntityMappingPredicate;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.BillingWebServiceHandlerImpl;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.jdom.Document;
import org.jdom.Element;

/**
 * JUnit 3 creates one instance per test method, so instance fields such as _userContext are set
 * afresh in setUp while static fields persist across every test in the run.
 */
public class GuaranteeWebServiceSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Yard user context used to open sessions, run cleanup and act as the caller identity passed
	 * to the web service handler.
	 */
	private UserContext _userContext;
	/**
	 * Placeholder tokens whose text equals their name; they are embedded in the request templates
	 * and swapped for the real container id with replaceAll, which reads them as regular
	 * expressions, harmless here because they hold only letters, digits and underscores.
	 */
	private static final String UNIT_ID_1 = "UNIT_ID_1";
	private static final String UNIT_ID_2 = "UNIT_ID_2";
	
	public GuaranteeWebServiceSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestSuite built from the class reflects over its public methods whose names start with test
	 * and runs each on its own new instance.
	 */
	public static Test suite() {
		return new TestSuite(GuaranteeWebServiceSaTestSuite.class);
	}

	@Override
	public void startHibernateWithUser(UserContext inUserContext) {
	  super.startHibernateWithUser(inUserContext);
	  // Sessions started with a user context through this override run with FlushMode.COMMIT, so
	  // Hibernate writes pending changes when the transaction commits rather than before queries
	  // run inside the session.
	  HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);
	}
	
    protected void setUp() throws Exception    {
        super.setUp();
        // Fetched for every test because each test runs on a new instance; createLines then opens
        // its own session with it.
        _userContext = getTestUserContextAtYrd1111();
        // Runs before every test, but createLines finds or creates by the static LINE_ID_1, so all
        // tests in the run share one line operator.
        createLines();
    }
    
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    private void cleanUp() {
    	// Obsoletable delete is switched off only around the purges and switched back on in
    	// finally, even when a purge throws.
    	HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        try {        	
            // Guarantees go first, ahead of the chargeable unit events they were recorded against,
            // then units and the vessel visit.
            purgeGuarantees();
            purgeExtractEvents();
            purgeUnits();
    		purgeVesselVisit();
        } finally {
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }
		// Lines and storage rules are removed only after the flag is restored, each in its own
		// session.
		deleteLines();    	
    	deleteStorageRules();
    }
    
    private void purgeExtractEvents() {
        startHibernateWithUser(_userContext);
        // Deletes every chargeable unit event whose key the tests added to the static list, all in
        // one session; the list itself is left as it is.
        if (_extractGkeys != null) {
            for (Object extractGkey : _extractGkeys) {
            	// Keys sit in an untyped list, so each one is cast to Long for the lookup.
            	ChargeableUnitEvent cue = (ChargeableUnitEvent) HibernateApi.getInstance().get(ChargeableUnitEvent.class,
            			(Long) extractGkey);
            	ArgoUtils.carefulDelete(cue);
                LOGGER.info("ChargeableUnitEvent '" + cue + "' deleted !");
            }            
        }
        endHibernate();
    }
    
    private void purgeGuarantees() {
        startHibernateWithUser(_userContext);
        // Same pattern as the event purge, over the guarantee keys the tests collected.
        if (_gnteGkeys != null) {        	
            for (Object gnteGkey : _gnteGkeys) {
            	Guarantee guarantee = (Guarantee) HibernateApi.getInstance().get(Guarantee.class,
            			(Long) gnteGkey);
            	ArgoUtils.carefulDelete(guarantee);
                LOGGER.info("Guarantee '" + guarantee + "' deleted !");
            }
        }
        endHibernate();
    }
    
    private void deleteStorageRules() {
    	startHibernateWithUser(_userContext);
    	// Looks up by the run-wide STORAGE_RULE_ID, so one delete removes the rule every test
    	// shared; a missing rule is skipped.
    	StorageRule rule = StorageRule.findStorageRule(STORAGE_RULE_ID);
    	if(rule != null) {
    		ArgoUtils.carefulDelete(rule);
    		LOGGER.info("Storage rule '" + rule + "' deleted !");
    	}
    	endHibernate();
    }
    
    private void purgeUnits() {
        startHibernateWithUser(_userContext);
        endHibernate();
    }
    
	private void deleteLines() {
		startHibernateWithUser(_userContext);
		LineOperator lineOperator = LineOperator.findLineOperatorById(LINE_ID_1);
		if (lineOperator != null) {
			// The rules predicate is captured first, then the operator's storage rule DTO is
			// cleared and saved, and only after that are the predicate and the operator deleted,
			// in that order.
			EntityMappingPredicate rules = lineOperator.getLineopDemurrageRules();
			lineOperator.setLineStorageRuleDto(null);
			Roastery.getHibernateApi().update(lineOperator);
			ArgoUtils.carefulDelete(rules);
			ArgoUtils.carefulDelete(lineOperator);
			LOGGER.info("Line Operator '" + lineOperator + "' deleted !");
		}
		endHibernate();
	}
    
    private void purgeVesselVisit() {
        startHibernateWithUser(_userContext);
        endHibernate();
    }
	
	private void createLines(){
		startHibernateWithUser(_userContext);
		// findOrCreate returns the existing operator on later calls, and the assert stops setup if
		// none could be produced.
		LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(LINE_ID_1);
		assertNotNull(lineOperator1);		
		endHibernate();
	}
    
  //1. secondary visit with N4 user and SA Guarantee insertion
	public void testRecordGuaranteeRequestN4User() throws BizViolation {

		// Fresh ids for the calendar, container and vessel visit, each built by getUniqueId from a
		// fixed prefix.
		String CAL_ID = ArgoTestUtil.getUniqueId("CAL",5);
		String CTR_ID = ArgoTestUtil.getUniqueId("FNTU");
		String VV_ID = ArgoTestUtil.getUniqueId("GNTV", 4);
		try {
			// Turned on before any session opens and undone by nullifyStorageCueCpx in finally, so
			// the setting does not carry into the next test even when an assertion fails.
			setStorageCueCpx();
			startHibernateWithUser(_userContext);
			// Calendar and storage rule are found or created, so the rule under the shared
			// STORAGE_RULE_ID left by an earlier test is reused.
			ArgoCalendar calendar = ArgoCalendar
					.findOrCreateCalendar(
							CalendarTypeEnum.STORAGE,
							CAL_ID, "Test Storage Calendar", false);
			StorageRule storageRule = StorageRule
					.findOrCreateStorageRule(
							STORAGE_RULE_ID, Boolean.TRUE,
							Boolean.TRUE, Boolean.TRUE,
							Boolean.TRUE, "YARD_IN",
							"YARD_OUT", calendar);
			assertNotNull(storageRule);

			//code to customize the defaults tariffs for this test.
			LineOperator lineOperator1 = LineOperator.findLineOperatorById(LINE_ID_1);
			lineOperator1.setFieldValue(ArgoRefField.
					BZU_NAME,LINE_ID_1);
			lineOperator1.setFieldValue(ArgoRefField.
					BZU_PER_UNIT_GUARANTEE_LIMIT,Double.valueOf(12000.0));
			lineOperator1.setFieldValue(ArgoRefField.
					BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

			// The rule DTO pairs the path ufvUnit.unitId with this container's id and carries the
			// storage rule's gkey, with 1 and null passed as given.
			ValueHolder storageRuleDto = createRule("ufvUnit.unitId",
					CTR_ID, STORAGE_RULE_ID,
					storageRule.getSruleGkey(), 1, null);
			lineOperator1.setLineStorageRuleDto(storageRuleDto);

			FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(CTR_ID, VV_ID, LINE_ID_1);
			// The stow defaults already receive the line id; the unit's line operator field is
			// also set explicitly.
			stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, LINE_ID_1);
			BizResponse response = stowPlanContainer(stowChanges);
			assertTrueResponseSuccess(response);
			// The unit facility visit key from the stow response is the handle every later lookup
			// in the test uses.
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			// verify the container moved on
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();
			// The gkey read is discarded; the chain only confirms the visit resolves to a unit,
			// since a missing one ends the test with a NullPointerException.
			unit.getUnitGkey();
			endHibernate();

			// Discharge is the step the test relies on to produce the STORAGE chargeable unit
			// event; the assert below aborts with a message if none exists.
			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(VV_ID, CTR_ID));
			assertTrueResponseSuccess(dischResponse);
			startHibernateAtYard1111();
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(
					ufvGkey, CTR_ID,
					ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull(
					"Chargeable unit event not created - aborting test!",
					cue);
			Long extractGkey = cue.getBexuGkey();
			// Fills the template: EXTRACT_GKEY becomes the event key and UNIT_ID_1 the container
			// id, so an event key of 4711 becomes the text of appliedToPrimaryKey and the
			// container id that of appliedToNaturalKey.
			String xmlString = RECORD_GUARANTEE_REQUEST_N4USER.replaceAll(
					EXTRACT_GKEY, String.valueOf(extractGkey));
			xmlString = xmlString.replaceAll(
					UNIT_ID_1, CTR_ID);
			// The filled string must parse; its root is the billing element wrapping
			// record-guarantee-request.
			Document xmlDocument = XmlUtil.parse(xmlString);
			assertNotNull(xmlDocument);

			MessageCollector inOutMessageCollector = MessageCollectorFactory
					.createMessageCollector();
			// A fresh collector and message are made for this call and handed to the handler with
			// the user context and the root element, with null for the last argument.
			EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
			Element element = xmlDocument.getRootElement();

			try {
				BillingWebServiceHandlerImpl impl = new BillingWebServiceHandlerImpl();
				// Calling the handler directly skips any transport and gives it the parsed billing
				// element.
				impl.processUpdate(
								inOutMessageCollector,
								inOutMessage, _userContext,
								element, null);
				// Creating the guarantee
				_extractGkeys.add(extractGkey);
				// The key is added before the lookup because getGuaranteeListForCUEs searches by
				// the whole static list, which still holds keys from earlier tests in the run; INV
				// matches the appliedToClass sent in the request.
				List list = Guarantee
						.getGuaranteeListForCUEs(
								_extractGkeys,
								BillingExtractEntityEnum.INV);
				if (list != null) {
					Guarantee guarantee = (Guarantee) list
							.get(0);
					assertNotNull(guarantee);
					Long gkey = guarantee.getGnteGkey();
					// Collected so the guarantee purge can find it.
					_gnteGkeys.add(gkey);
				}
			} catch (Exception inBizViolation) {
				fail("Guarantee creation failed due to "
						+ inBizViolation.toString());
			}
		} finally{
			// Ends the yard session still open after the lookup, then undoes the storage event
			// setting.
			endHibernate();
			nullifyStorageCueCpx();
		}
	}
	
	//2. secondary visit with external user and SA Guarantee insertion
	public void testRecordGuaranteeRequestExternalUser()
			throws BizViolation {
		// Same flow as the internal-user test, but the request carries an external contact instead
		// of an internal user id, and the line limit is 11000.0, still above the 10000.00 amount.
		String CAL_ID = ArgoTestUtil.getUniqueId("CAL", 5);
		String CTR_ID = ArgoTestUtil.getUniqueId("STNU");
		String VV_ID = ArgoTestUtil.getUniqueId("GNVV", 4);

		try {
			setStorageCueCpx();
			
			// Start hibernate session and transaction
			startHibernateWithUser(_userContext);
			ArgoCalendar calendar = ArgoCalendar
					.findOrCreateCalendar(
							CalendarTypeEnum.STORAGE,
							CAL_ID, "Test Storage Calendar", false);
			StorageRule storageRule = StorageRule
					.findOrCreateStorageRule(
							STORAGE_RULE_ID, Boolean.TRUE,
							Boolean.TRUE, Boolean.TRUE,
							Boolean.TRUE, "YARD_IN",
							"YARD_OUT", calendar);
			assertNotNull(storageRule);
			
			//code to customize the defaults tariffs for this test.
			LineOperator lineOperator1 = LineOperator.findLineOperatorById(LINE_ID_1);
			lineOperator1.setFieldValue(ArgoRefField.
					BZU_NAME,LINE_ID_1);
			lineOperator1.setFieldValue(ArgoRefField.
					BZU_PER_UNIT_GUARANTEE_LIMIT,Double.valueOf(11000.0));
			lineOperator1.setFieldValue(ArgoRefField.
					BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			
		
			ValueHolder storageRuleDto = createRule("ufvUnit.unitId", CTR_ID, STORAGE_RULE_ID,
					storageRule.getSruleGkey(), 1, null);
			lineOperator1.setLineStorageRuleDto(storageRuleDto);

			FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(CTR_ID, VV_ID, LINE_ID_1);
			stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, LINE_ID_1);			
			BizResponse response = stowPlanContainer(stowChanges);
			assertTrueResponseSuccess(response);
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			// verify the container moved on
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();
			unit.getUnitGkey();
			endHibernate();

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(VV_ID, CTR_ID));
			assertTrueResponseSuccess(dischResponse);
			
			startHibernateAtYard1111();
			
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(
					ufvGkey, CTR_ID,
					ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull(
					"Chargeable unit event not created - aborting test!",
					cue);
			Long extractGkey = cue.getBexuGkey();
			String xmlString = RECORD_GUARANTEE_REQUEST_EXTERNAL.replaceAll(
					EXTRACT_GKEY, String.valueOf(extractGkey));
			// Only UNIT_ID_2 appears in the external template, so this replacement must stay
			// paired with that template.
			xmlString = xmlString.replaceAll(UNIT_ID_2, CTR_ID);
			Document xmlDocument = XmlUtil.parse(xmlString);
			assertNotNull(xmlDocument);

			MessageCollector inOutMessageCollector = MessageCollectorFactory
					.createMessageCollector();
			EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
			Element element = xmlDocument.getRootElement();

			try {
				BillingWebServiceHandlerImpl impl = new BillingWebServiceHandlerImpl();
				impl.processUpdate(
								inOutMessageCollector,
								inOutMessage, _userContext,
								element, null);
				// Creating the guarantee
				_extractGkeys.add(extractGkey);
				List list = Guarantee
						.getGuaranteeListForCUEs(
								_extractGkeys,
								BillingExtractEntityEnum.INV);
				if (list != null) {
					Guarantee guarantee = (Guarantee) list
							.get(0);
					assertNotNull(guarantee);
					Long gkey = guarantee.getGnteGkey();
					_gnteGkeys.add(gkey);
				}				
			} catch (Exception inBizViolation) {
				fail("Guarantee creation failed due to "
						+ inBizViolation.toString());
			}
		} finally{
			endHibernate();
			nullifyStorageCueCpx();
		}
	}
	

	/**
	 * Same setup with a per-unit limit of 9000.0; the 10000.00 amount in the external request
	 * exceeds it by 1000, so the handler is expected to throw a BizViolation.
	 */
	public void testIsPerContainerCreditLimitValid() throws BizViolation {
		String CAL_ID = ArgoTestUtil.getUniqueId("CAL", 5);
		String CTR_ID = ArgoTestUtil.getUniqueId("SNTU");
		String VV_ID = ArgoTestUtil.getUniqueId("GTNV", 4);
		try {
			setStorageCueCpx();

			// Start hibernate session and transaction
			startHibernateWithUser(_userContext);

			ArgoCalendar calendar = ArgoCalendar
					.findOrCreateCalendar(
							CalendarTypeEnum.STORAGE,
							CAL_ID, "Test Storage Calendar", false);
			StorageRule storageRule = StorageRule
					.findOrCreateStorageRule(
							STORAGE_RULE_ID, Boolean.TRUE,
							Boolean.TRUE, Boolean.TRUE,
							Boolean.TRUE, "YARD_IN",
							"YARD_OUT", calendar);
			assertNotNull(storageRule);

			//code to customize the defaults tariffs for this test.
			LineOperator lineOperator1 = LineOperator
					.findLineOperatorById(LINE_ID_1);
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME,
					LINE_ID_1);
			lineOperator1.setFieldValue(ArgoRefField
					.BZU_PER_UNIT_GUARANTEE_LIMIT,Double.valueOf(9000.0));
			lineOperator1.setFieldValue(ArgoRefField.
					BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

			ValueHolder storageRuleDto = createRule(
					"ufvUnit.unitId", CTR_ID,
					STORAGE_RULE_ID,
					storageRule.getSruleGkey(), 1, null);
			lineOperator1.setLineStorageRuleDto(storageRuleDto);

			FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(
					CTR_ID, VV_ID, LINE_ID_1);
			stowChanges.setFieldChange(
					UnitField.UNIT_LINE_OPERATOR_ID,
					LINE_ID_1);
			BizResponse response = stowPlanContainer(stowChanges);
			assertTrueResponseSuccess(response);
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			// verify the container moved on
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit
					.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();
			unit.getUnitGkey();
			endHibernate();

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(VV_ID, CTR_ID));
			assertTrueResponseSuccess(dischResponse);
			startHibernateAtYard1111();
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(
					ufvGkey, CTR_ID,
					ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull(
					"Chargeable unit event not created - aborting test!",
					cue);
			Long extractGkey = cue.getBexuGkey();
			String xmlString = RECORD_GUARANTEE_REQUEST_EXTERNAL.replaceAll(
					EXTRACT_GKEY, String.valueOf(extractGkey));
			xmlString = xmlString.replaceAll(UNIT_ID_2, CTR_ID);
			Document xmlDocument = XmlUtil.parse(xmlString);
			assertNotNull(xmlDocument);

			MessageCollector inOutMessageCollector = MessageCollectorFactory
					.createMessageCollector();
			EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
			Element element = xmlDocument.getRootElement();

			try {
				BillingWebServiceHandlerImpl impl = new BillingWebServiceHandlerImpl();
				impl.processUpdate(
								inOutMessageCollector,
								inOutMessage, _userContext,
								element, null);
				// Creating the guarantee
				_extractGkeys.add(extractGkey);
				List list = Guarantee
						.getGuaranteeListForCUEs(
								_extractGkeys,
								BillingExtractEntityEnum.INV);
				if (list != null) {
					Guarantee guarantee = (Guarantee) list
							.get(0);
					assertNotNull(guarantee);
					Long gkey = guarantee.getGnteGkey();
					_gnteGkeys.add(gkey);
				}
				// Reached only if the handler accepted the request; fail throws an
				// AssertionFailedError, which the BizViolation catch below does not intercept, so
				// the test fails.
				fail("Guarantee recording should fail due to exceeding credit limit ");
			} catch (BizViolation inBizViolation) {
				// The violation must carry the per-unit limit key; any other exception type is not
				// caught here and fails the test.
				assertException(inBizViolation,ArgoPropertyKeys.BILLING_GUARANTEE_AMOUNT_EXCEEDS_PER_UNIT_LIMIT);
			}			
		} finally{
			endHibernate();
			nullifyStorageCueCpx();
		}
	}
	
	/**
	 * Same flow as the internal-user test, but the yard work is passed as lambdas to
	 * sessionForYard1111().invokeRunnable and checked with throwIfError instead of explicit start
	 * and end calls.
	 */
	public void testRecordGuaranteeRequestWithPaymentType() throws BizViolation {

		String calId = ArgoTestUtil.getUniqueId("CAL",5);
		String ctrId = ArgoTestUtil.getUniqueId("FNTU");
		String vvId = ArgoTestUtil.getUniqueId("GNTV", 4);
		try {
			setStorageCueCpx();
			startHibernateWithUser(_userContext);
			ArgoCalendar calendar = ArgoCalendar
					.findOrCreateCalendar(
							CalendarTypeEnum.STORAGE,
							calId, "Test Storage Calendar", false);
			StorageRule storageRule = StorageRule
					.findOrCreateStorageRule(
							STORAGE_RULE_ID, Boolean.TRUE,
							Boolean.TRUE, Boolean.TRUE,
							Boolean.TRUE, "YARD_IN",
							"YARD_OUT", calendar);
			assertNotNull(storageRule);

			//code to customize the defaults tariffs for this test.
			LineOperator lineOperator1 = LineOperator.findLineOperatorById(LINE_ID_1);
			lineOperator1.setFieldValue(ArgoRefField.
					BZU_NAME,LINE_ID_1);
			lineOperator1.setFieldValue(ArgoRefField.
					BZU_PER_UNIT_GUARANTEE_LIMIT,Double.valueOf(12000.0));
			lineOperator1.setFieldValue(ArgoRefField.
					BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

			ValueHolder storageRuleDto = createRule("ufvUnit.unitId",
					ctrId, STORAGE_RULE_ID,
					storageRule.getSruleGkey(), 1, null);
			lineOperator1.setLineStorageRuleDto(storageRuleDto);

			FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, LINE_ID_1);
			stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, LINE_ID_1);
			BizResponse response = stowPlanContainer(stowChanges);
			assertTrueResponseSuccess(response);
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			// verify the container moved on
			sessionForYard1111().invokeRunnable(() -> {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				Unit unit = ufv.getUfvUnit();
				unit.getUnitGkey();
		    }).throwIfError();

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(dischResponse);
			sessionForYard1111().invokeRunnable(() -> {
				ChargeableUnitEvent cue = findByUfvGkeyAndEventType(
						ufvGkey, ctrId,
						ChargeableUnitEventTypeEnum.STORAGE.getKey());
				assertNotNull(
						"Chargeable unit event not created - aborting test!",
						cue);
				Long extractGkey = cue.getBexuGkey();
				String xmlString = RECORD_GUARANTEE_REQUEST_N4USER.replaceAll(
						EXTRACT_GKEY, String.valueOf(extractGkey));
				xmlString = xmlString.replaceAll(
						UNIT_ID_1, ctrId);
				Document xmlDocument = XmlUtil.parse(xmlString);
				assertNotNull(xmlDocument);

				MessageCollector inOutMessageCollector = MessageCollectorFactory
						.createMessageCollector();
				EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
				Element element = xmlDocument.getRootElement();

				try {
					BillingWebServiceHandlerImpl impl = new BillingWebServiceHandlerImpl();
					impl.processUpdate(
							inOutMessageCollector,
							inOutMessage, _userContext,
							element, null);
					// Creating the guarantee
					_extractGkeys.add(extractGkey);
					List list = Guarantee
							.getGuaranteeListForCUEs(
									_extractGkeys,
									BillingExtractEntityEnum.INV);
					if (list != null) {
						Guarantee guarantee = (Guarantee) list
								.get(0);
						assertNotNull(guarantee);
						// PaymentTypeEnum.CREDIT matches the CREDIT paymentType sent in the
						// template, so the stored guarantee must keep the requested payment type.
						assertTrue("Payment type should be credit", PaymentTypeEnum.CREDIT.equals(guarantee.getGntePaymentType()));
						Long gkey = guarantee.getGnteGkey();
						_gnteGkeys.add(gkey);
					}
				} catch (Exception inBizViolation) {
					fail("Guarantee creation failed due to "
							+ inBizViolation.toString());
				}
			}).throwIfError();
		} finally{
			// Only the storage event setting is undone here; the yard work ran inside the runnable
			// sessions.
			nullifyStorageCueCpx();
		}
	}
	
	/**
	 * Expects recording a guarantee to lift a billing hold: a hold flag type is applied to the
	 * discharged unit, the external request is sent, and no active impediment of that flag type
	 * may remain.
	 */
	public void testApplyHoldAndReleaseOnGurantee()  {
		String calId = ArgoTestUtil.getUniqueId("ESWU",5);
		String ctrId = ArgoTestUtil.getUniqueId("ESWU");
		String vvId = ArgoTestUtil.getUniqueId("ESWV", 4);
		// The flag type id doubles as the service rule id below.
		String flagTypeId = getUniqueId("ESW_HLD", 4);
		getUniqueId("ESW_SRVC_RLE", 4);
		try {
			setStorageCueCpx();
			// Start hibernate section
			startHibernateWithUser(_userContext);
			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, calId, "Test Storage Calendar", false);
			StorageRule storageRule = StorageRule.findOrCreateStorageRule(STORAGE_RULE_ID, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, "YARD_IN", "YARD_OUT", calendar);
			assertNotNull(storageRule);

			//code to customize the defaults tariffs for this test.
			LineOperator lineOperator1 = LineOperator.findLineOperatorById(LINE_ID_1);
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, LINE_ID_1);
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, Double.valueOf(11000.0));
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

			ValueHolder storageRuleDto = createRule("ufvUnit.unitId", ctrId, STORAGE_RULE_ID, storageRule.getSruleGkey(), 1, null);
			lineOperator1.setLineStorageRuleDto(storageRuleDto);

			FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, LINE_ID_1);
			stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, LINE_ID_1);
			BizResponse response = stowPlanContainer(stowChanges);
			assertTrueResponseSuccess(response);
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			// Discharge the unit from the vessel
			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId , ctrId));
			assertTrueResponseSuccess(dischResponse);

			startHibernateAtYard1111();

			// The hold flag type targets units and is marked FLGTYP_IS_BILLING_HOLD_REQUIRED,
			// making it the kind of hold the test expects recording to lift.
			FlagType flagType = FlagType.findOrCreateFlagType(flagTypeId, flagTypeId, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
			flagType.setFieldValue(ServicesField.FLGTYP_IS_BILLING_HOLD_REQUIRED, Boolean.TRUE);

			EventType eventType = EventType.findEventType(EventEnum.UNIT_DISCH.getKey());
			// A SIMPLE_HOLD service rule ties the flag type to the UNIT_DISCH event type, with the
			// null arguments passed as given.
			ServiceRule.findOrCreateServiceRule(flagTypeId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, eventType, flagType, null);

			endHibernate();

			// Separate sessions keep rule creation, hold application and the guarantee request
			// apart.
			startHibernateAtYard1111();
			// Apply the hold on the unit
			applyHoldOrPermissionOnServiceable(ctrId, flagTypeId, true, false);
			endHibernate();
			
			startHibernateAtYard1111();

			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId,	ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("Chargeable unit event not created - aborting test!", cue);
			Long extractGkey = cue.getBexuGkey();

			// Prepare the webservice request
			String xmlString = RECORD_GUARANTEE_REQUEST_EXTERNAL.replaceAll( EXTRACT_GKEY, String.valueOf(extractGkey));
			xmlString = xmlString.replaceAll(UNIT_ID_2, ctrId);
			Document xmlDocument = XmlUtil.parse(xmlString);
			assertNotNull(xmlDocument);

			MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
			EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
			Element element = xmlDocument.getRootElement();

			try {
				BillingWebServiceHandlerImpl impl = new BillingWebServiceHandlerImpl();
				impl.processUpdate(inOutMessageCollector, inOutMessage, _userContext, element, null);
				// Creating the guarantee
				_extractGkeys.add(extractGkey);
				List list = Guarantee.getGuaranteeListForCUEs( _extractGkeys, BillingExtractEntityEnum.INV);
				if (list != null) {
					Guarantee guarantee = (Guarantee)list.get(0);
					assertNotNull(guarantee);
					Long gkey = guarantee.getGnteGkey();
					_gnteGkeys.add(gkey);
				}
				// A new yard session reloads the unit by its facility visit key for the impediment
				// check.
				startHibernateAtYard1111();
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				Unit unit = ufv.getUfvUnit();

				ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
				// Impediments come from the servicesManager bean with a null service; only those
				// of this test's flag type are checked, and each must be inactive.
				Collection<IImpediment> impediments = sm.getImpedimentsForServiceOnEntity(unit, null);
				for (IImpediment impediment : impediments) {
					if(impediment.getFlagType().getId().equals(flagTypeId)) {
						boolean impedimentActive = impediment.isImpedimentActive();
						assertFalse("Hold is not release on the Unit while recording the guarantee...", impedimentActive);
					}
				}
				endHibernate();
			} catch (Exception inBizViolation) {
				fail("Guarantee creation failed due to " + inBizViolation.toString());
			}
		} finally{
			// Closes the session left open from the request step before undoing the storage event
			// setting.
			endHibernate();
			nullifyStorageCueCpx();
		}
	}
	/**
	 * Asserts that the given hold id is among the comma-separated hold or permission ids.
	 *
	 * @param inHoldId the hold id expected in the list
	 * @param inHoldOrPermName the comma-separated hold or permission id(s)
	 */
	private static void assertServiceable(String inHoldId, String inHoldOrPermName) {

		// StringUtils.split treats adjacent commas as one, so "A,,B" gives A and B, but keeps
		// spaces, so in "A, B" the second id is " B" and would not match "B".
		List<String> holdPermList = Arrays.asList(StringUtils.split(inHoldOrPermName, ","));
		assertTrue(holdPermList.contains(inHoldId));

	}
   
	private static final String LINE_ID_1 = ArgoTestUtil.getUniqueId("FGNT",4);
	private static String LINE_ID_2 = ArgoTestUtil.getUniqueId("SGNT",4);
	private static String STORAGE_RULE_ID = ArgoTestUtil.getUniqueId("GNTRL",4);
    private static final Logger LOGGER = Logger.getLogger(GuaranteeWebServiceSaTestSuite.class);
    private static final String EXTRACT_GKEY = "EXTRACT_GKEY";
    
    private static List _gnteGkeys = new ArrayList();
    private static List _extractGkeys = new ArrayList();
    
    /**
     * Uses the user context's time zone and minute 0; months are zero-based, so inMonth 0 is
     * January and 11 is December.
     */
    private Date fromLocalTime(int inYear, int inMonth, int inDay, int inHour) {
    	Date date = fromLocalTime(inYear, inMonth, inDay, inHour,
				0, _userContext.getTimeZone());
    	return date;
    }
    
    private static Date fromLocalTime(int inYear, int inMonth, int inDay,
			int inHour, int inMinute, TimeZone inTimeZone) {
		// getInstance starts at the current instant, but every field from year down to millisecond
		// is then set, so none of it remains; a lenient calendar rolls out-of-range values over,
		// so month 12 becomes January of the next year.
		Calendar calendar = Calendar.getInstance(inTimeZone);
		calendar.set(Calendar.YEAR, inYear);
		calendar.set(Calendar.MONTH, inMonth);
		calendar.set(Calendar.DATE, inDay);
		calendar.set(Calendar.HOUR_OF_DAY, inHour);
		calendar.set(Calendar.MINUTE, inMinute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
    
    /**
     * Finds the unit declared for the equipment on the given vessel visit (or on the generic vessel visit) and
     * advises it to the facility if it is still advised.  If no advised or active unit is found, a new
     * containerized unit is created.
     *
     * @param inVesselVisit the inbound vessel visit
     * @param inPrimaryEq the primary equipment of the unit
     * @param inStowPosition the stow position on the vessel
     * @param inDoorDirection the door direction
     * @return the found or created unit
     * @throws BizViolation
     */
    private Unit findOrCreatePreadvisedVesselUnit(CarrierVisit inVesselVisit, Equipment inPrimaryEq, String inStowPosition, String inDoorDirection) throws BizViolation {
    	Unit unit = null;
		// Checked in this order before any lookup: the visit must be a vessel visit, have a
		// facility, and equipment must be given; each failure is an IllegalArgumentException.
		if (inVesselVisit.getCvCarrierMode() != LocTypeEnum.VESSEL) {
			throw new IllegalArgumentException("expected a VESSEL CarrierVisit " + inVesselVisit);
		}

    	// Verify facility
		Facility facility = inVesselVisit.getCvFacility();
		if (facility == null) {
			throw new IllegalArgumentException("can not create inbound unit for a generic CarrierVisit");
		}
		
		if (inPrimaryEq == null) {
			throw new IllegalArgumentException("inPrimaryEq is null");
		}
		
    	Complex complex = facility.getFcyComplex();    	    	

   		// Looks first for a unit declared on this inbound visit, then on the complex's generic
   		// vessel visit.
   		unit = findUnitByDeclaredIbCarrier(inPrimaryEq, inVesselVisit);

    	if (unit == null) {
    		unit = findUnitByDeclaredIbCarrier(inPrimaryEq, CarrierVisit.getGenericVesselVisit(complex));
    	}
    	
    	if (unit == null) {
    		// Create the unit
    		CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
    		UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, facility, inVesselVisit, obCv, inPrimaryEq, inStowPosition, inDoorDirection, null);
    		unit = ufv.getUfvUnit();

    	} else {
    		UnitVisitStateEnum unitState = unit.getUnitVisitState();
    		// An ACTIVE unit is returned untouched; only an ADVISED one is advised to the facility
    		// at a vessel position built from the stow position and door direction.
    		if (UnitVisitStateEnum.ADVISED.equals(unitState) || UnitVisitStateEnum.ACTIVE.equals(unitState)) {
    			// Advise the unit
    			if (UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) {
    				LocPosition inboundPos = LocPosition.createVesselPosition(inVesselVisit, inStowPosition, inDoorDirection);
    				unit.adviseToFacility(facility, inboundPos, null);
    			}
    		} else {
    			// Create the unit
        		CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
        		UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, facility, inVesselVisit, obCv, inPrimaryEq, inStowPosition, inDoorDirection, null);
        		unit = ufv.getUfvUnit();
    		}    		
    	}
    	
    	return unit;

    }
	
  //Guarantee request recorded by an N4 user for the line operator created in setUp
	private static String RECORD_GUARANTEE_REQUEST_N4USER =
			"<billing>\n"+ 
            "        <record-guarantee-request>\n"+
            "                        <action>CREATE</action> \n" +               
            "            <appliedToClass>INV</appliedToClass>\n"+
            "            <!-- Chargeable Unit Event Gkey-->\n" +                       	
            "            <appliedToPrimaryKey>EXTRACT_GKEY</appliedToPrimaryKey>\n" +     
            "            <appliedToNaturalKey>" + UNIT_ID_1 + "</appliedToNaturalKey>\n" +               
            "            <n4UserId>testuser</n4UserId>\n"+
            "               <!-- OAC / CREDIT_PREAUTHORIZE / WAIVER -->\n" +
            "            <guaranteeType>OAC</guaranteeType>\n" +
            "            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n" + 
            "            <guaranteeStartDay>2009-01-27 13:00:00 -0800</guaranteeStartDay>\n" +
            "            <guaranteeEndDay>2009-01-30 13:00:00 -0800</guaranteeEndDay>\n" +
            "            <guaranteeAmount>10000.00</guaranteeAmount>\n" + 
            "            <voidedOrExpiredDate></voidedOrExpiredDate>\n" +
            "            <notes>Recorded using generic webservice tester </notes>\n" +
            "            <!-- CREDIT / PAYPAL / CHECK / MONEY_ORDER / CASH / DEBIT -->\n" +
            "            <paymentType>CREDIT</paymentType>\n" +
            "            <guaranteeCustomer>" +  LINE_ID_1 + "</guaranteeCustomer>      \n"+             
            "            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
            "            <authorizationNbr>1234</authorizationNbr>\n" +
            "            <authorizationExpiration>2009-01-30 13:00:00 -0800</authorizationExpiration>\n" +
            "            <transactionReference>8787</transactionReference>\n" +
            "            <customerReferenceId>ABCD1212</customerReferenceId>\n" +
            "        </record-guarantee-request>\n" +
            "    </billing>";
	
	//Guarantee request recorded by an external user
	private static String RECORD_GUARANTEE_REQUEST_EXTERNAL =
		"<billing>\n"+
        "        <record-guarantee-request>\n" +                
        "            <action>CREATE</action> \n" +                
        "            <appliedToClass>INV</appliedToClass>\n" +
        "            <!-- Chargeable Unit Event Gkey-->\n" +                    
        "            <appliedToPrimaryKey>EXTRACT_GKEY</appliedToPrimaryKey>\n" +
        "            <appliedToNaturalKey>" + UNIT_ID_2 + "</appliedToNaturalKey>\n" +          
        "            <externalUserId>ABCD</externalUserId>\n" +                
        "            <externalContactName>ACD customer</externalContactName>\n" +
        "            <externalAddress1>100 Sample Street</externalAddress1>\n" +                
        "            <externalAddress2>Suite 1</externalAddress2>\n" +                
        "            <externalAddress3></externalAddress3>\n" +
        "            <externalCity>Sampleville</externalCity>\n" +        	
        "            <externalState>CA</externalState>\n" +        	
        "            <externalCountry>US</externalCountry>\n" +
        "            <externalTelephone>555-010-0000</externalTelephone>\n" +        	
        "            <externalFax>555-010-0001</externalFax>\n" +        	
        "            <externalEmailAddress>billing@mail.example</externalEmailAddress>\n" +              
        "               <!-- OAC / CREDIT_PREAUTHORIZE / WAIVER -->\n" +
        "            <guaranteeType>OAC</guaranteeType>\n" +
        "            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\" -->\n" +
        "            <guaranteeStartDay>2009-01-27 13:00:00 -0800</guaranteeStartDay>\n" +
        "            <guaranteeEndDay>2009-01-30 13:00:00 -0800</guaranteeEndDay>\n" +
        "            <guaranteeAmount>10000.00</guaranteeAmount>\n" + 
        "            <voidedOrExpiredDate></voidedOrExpiredDate>\n" +
        "            <notes>Recorded using generic webservice tester </notes>\n" +
        "            <!-- CREDIT / PAYPAL / CHECK / MONEY_ORDER / CASH / DEBIT -->\n" +
        "            <paymentType>CREDIT</paymentType>\n" +
        "            <guaranteeCustomer>" + LINE_ID_1 + "</guaranteeCustomer>\n" +             
        "            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
        "            <authorizationNbr>1234</authorizationNbr>\n" +
        "            <authorizationExpiration>2009-01-30 13:00:00 -0800</authorizationExpiration>\n" +
        "            <transactionReference>8787</transactionReference>\n" +
        "            <customerReferenceId>ABCD1212</customerReferenceId>  \n" +      	
        "        </record-guarantee-request>\n" +
        "    </billing>";
	
}
