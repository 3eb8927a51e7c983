/*
 * Records guarantees against a container's line-storage chargeable unit event and checks how the
 * unit facility visit reacts. Each test builds a storage calendar, a storage rule and a line
 * operator with a per-unit guarantee limit and credit status, then stows and discharges a uniquely
 * named container and looks up the line-storage event created for its visit. A guarantee is
 * recorded either by sending a filled-in XML template to the billing web service handler through
 * createGuaranteeRecord, or by submitting a crud operation through the business request delegate.
 * createGuaranteeRecord keeps its results in two static key lists. Persistence work sits between
 * paired start and end hibernate calls, while the stow and discharge requests are issued outside
 * them.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.BillingWebServiceHandlerImpl;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This carries test case for line storage UFV update upon guarantee addition
 */
public class LineStorageGuaranteeThruDayUpdateSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Event names handed to findOrCreateStorageRule along with the storage calendar; every test
	 * passes the same pair.
	 */
	private static final String YARD_IN = "YARD_IN";
	private static final String YARD_OUT = "YARD_OUT";

	/**
	 * JUnit 3 passes the test method name here, and the base class uses it to select the method to
	 * run.
	 */
	public LineStorageGuaranteeThruDayUpdateSaTestSuite(String inS) {
		super(inS);
	}



	/**
	 * TestSuite(Class) creates a separate instance for each public test method, so instance fields
	 * such as the XML templates start unreplaced in every test.
	 */
	public static Test suite() {
		return new TestSuite(LineStorageGuaranteeThruDayUpdateSaTestSuite.class);
	}


	/**
	 * super.setUp runs first, then the yard user context is stored. createGuaranteeRecord later
	 * uses that context both to open its session and to call the web service.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		_userContext = getTestUserContextAtYrd1111();

	}

    /**
     * Records one guarantee through the web service XML path for a freshly discharged container,
     * then reloads the visit and that guarantee.
     */
    public void testRecordGuaranteeForLineStorageViaWebService(){
        String storageRuleId = ArgoTestUtil.getUniqueId("LGTD", 5);
        String  ctrId        = ArgoTestUtil.getUniqueId("LGTU", 7);
        String  vesselVisitId = ArgoTestUtil.getUniqueId("LGVV", 4);
        try {
            // Paired with nullifyLineStorageCueCpx in the finally block, so the setting is undone
            // even when an assertion fails.
            setLineStorageCueCpx();
            startHibernateAtYard1111();

            ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "TEST_STRG_CAL", "Test Storage Calendar", false);
            // The rule's gkey is wired into the operator's line storage rule DTO below. Because
            // the rule id is unique per run, findOrCreate makes a new rule each time, while the
            // calendar is shared by name.
            final StorageRule storageRule = StorageRule.findOrCreateStorageRule(storageRuleId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, YARD_IN, YARD_OUT, calendar);
            assertNotNull(storageRule);

            LineOperator lineOperator1 = LineOperator.findLineOperatorById("POPEYE");
            lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, "POPEYE");
            lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000d);
            lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS,CreditStatusEnum.OAC);
            // Builds the rule DTO from the unit id field, this container's id and the storage
            // rule's gkey; the operator then holds it as its line storage rule.
            ValueHolder storageRuleDto = createRule(UnitField.UFV_UNIT_ID.getFieldId(),ctrId,storageRuleId,storageRule.getSruleGkey(), 1, null);

            lineOperator1.setLineStorageRuleDto(storageRuleDto);
            endHibernate();

            // The UFV gkey is taken from the stow response, and every later lookup of the visit
            // and its event uses it.
            BizResponse response = stowPlanContainer(ctrId, vesselVisitId);
            assertTrueResponseSuccess(response);

            Serializable  ufvGkey = extractUfvGkeyFromResponse(response);
            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vesselVisitId, ctrId));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            assertNotNull("UFV not created - aborting test!", ufv);
            // Time in is 2009-09-05 04:00 at -0500, one day before the first template guarantee
            // starts on 2009-09-06 at 13:00.
            String inTimeStr = "2009-09-05T04:00:00 -0500";
            ufv.setUfvTimeIn(DateUtil.xmlDateStringToDate(inTimeStr)); //TEST_IN_TIME
            assertEquals("Different unit found ", ctrId, ufv.getUfvUnit().getUnitId());
            endHibernate();

            startHibernateAtYard1111();

            // The extract gkey of the line-storage event is what the XML request names as its
            // applied-to primary key.
            ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey());
            assertNotNull("unfortunately CUE with id " + ctrId + " not found against line setting ", cue);
            Long extractGkey = cue.getBexuGkey();
            endHibernate();

            // The placeholders are replaced and the result is written back to the field.
            // replaceAll treats its first argument as a regex, and EXTRACT_GKEY has only letters
            // and an underscore, so it matches literally.
            RECORD_GUARANTEE_REQUEST_ONE = RECORD_GUARANTEE_REQUEST_ONE.replaceAll(EXTRACT_GKEY, String.valueOf(extractGkey));
            RECORD_GUARANTEE_REQUEST_ONE = RECORD_GUARANTEE_REQUEST_ONE.replaceAll(UNIT_ID_1, ctrId);
            createGuaranteeRecord(RECORD_GUARANTEE_REQUEST_ONE, extractGkey);

            startHibernateAtYard1111();

            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            // createGuaranteeRecord has already asserted that the guarantee list is non-empty, so
            // index 0 exists.
            Guarantee.hydrate(_gnteGkeys.get(0));
            endHibernate();
        } catch (ParseException e) {
            failOnException("", e);
        } finally {
            nullifyLineStorageCueCpx();
        }
    }
    /**
     * Same setup as the web service test, but records the guarantee by submitting field changes to
     * the invRecordGuaranteeForUfv business operation and asserting the response succeeds.
     */
    public void testRecordGuaranteeForLineStorageViaApi(){
        final String STORAGE_RULE_ID = ArgoTestUtil.getUniqueId("LGTD", 5);
        final String  CTR_ID        = ArgoTestUtil.getUniqueId("LGTU", 7);
        final String  VESSEL_VISIT_ID = ArgoTestUtil.getUniqueId("LGVV", 4);
        try {
            setLineStorageCueCpx();
            startHibernateAtYard1111();

            ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "TEST_STRG_CAL", "Test Storage Calendar", false);
            final StorageRule storageRule = StorageRule.findOrCreateStorageRule(STORAGE_RULE_ID, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, YARD_IN, YARD_OUT, calendar);
            assertNotNull(storageRule);

            LineOperator lineOperator1 = LineOperator.findLineOperatorById("POPEYE");
            lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, "POPEYE");
            lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000d);
            lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS,CreditStatusEnum.OAC);
            ValueHolder storageRuleDto = createRule(UnitField.UFV_UNIT_ID.getFieldId(),CTR_ID,STORAGE_RULE_ID,storageRule.getSruleGkey(), 1, null);

            lineOperator1.setLineStorageRuleDto(storageRuleDto);
            endHibernate();

            BizResponse response = stowPlanContainer(CTR_ID, VESSEL_VISIT_ID);
            assertTrueResponseSuccess(response);

            Serializable  ufvGkey = extractUfvGkeyFromResponse(response);
            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(VESSEL_VISIT_ID, CTR_ID));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();

            ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, CTR_ID, ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey(), true);
            assertNotNull("Ufortunately CUE with id " + CTR_ID + " not found against line storage setting at time= "+ArgoUtils.timeNow() , cue);
            Long extractGkey = cue.getBexuGkey();
            endHibernate();
            startHibernateAtYard1111();
            // The extract gkey goes in under EXTRACT_EVENT_TYPE and the line operator's gkey goes
            // in as the guarantee customer. Start and end day are both the current time, with
            // quantity 12000 and amount 120.
            FieldChanges gnteFcs = new FieldChanges();
            gnteFcs.setFieldChange(InventoryBizMetafield.EXTRACT_EVENT_TYPE, extractGkey);
            gnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER, getTestLineOp1().getBzuGkey());
            gnteFcs.setFieldChange(ArgoExtractField.GNTE_QUANTITY, 12000.0);
            gnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT, 120.0);
            gnteFcs.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY, CTR_ID);
            gnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_TYPE, GuaranteeTypeEnum.OAC);
            gnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, ArgoUtils.timeNow());
            gnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, ArgoUtils.timeNow());
            endHibernate();
            // The session is closed before the request is built. The request carries a fresh yard
            // user context, and CrudDelegate runs the named operation for it.
            CrudOperation crud = new CrudOperation(null, 1, "Guarantee", gnteFcs, null);

            BizRequest recordGnteReq = new BizRequest(getTestUserContextAtYrd1111());
            recordGnteReq.addCrudOperation(crud);
            BizResponse recordResp = CrudDelegate.executeBizRequest(recordGnteReq, "invRecordGuaranteeForUfv");
            assertTrueResponseSuccess(recordResp);
        } catch (Exception e) {
            failOnException("", e);
        } finally {
            nullifyLineStorageCueCpx();
        }
    }

	/**
	 * Records two guarantees for the same event through the web service and checks the line
	 * guarantee thru day that the visit computes from them.
	 */
	public void donottestUpdateUfvLineStorageGTD(){
		final String STORAGE_RULE_ID = ArgoTestUtil.getUniqueId("LGTD", 5);
		final String  CTR_ID        = ArgoTestUtil.getUniqueId("LGTU", 7);
		final String  VESSEL_VISIT_ID = ArgoTestUtil.getUniqueId("LGVV", 4);
		try {
			setLineStorageCueCpx();
			startHibernateAtYard1111();

			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "TEST_STRG_CAL", "Test Storage Calendar", false);
			final StorageRule storageRule = StorageRule.findOrCreateStorageRule(STORAGE_RULE_ID, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, YARD_IN, YARD_OUT, calendar);
			assertNotNull(storageRule);

			LineOperator lineOperator1 = LineOperator.findLineOperatorById("POPEYE");
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, "POPEYE");
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000d);
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS,CreditStatusEnum.OAC);
			ValueHolder storageRuleDto = createRule(UnitField.UFV_UNIT_ID.getFieldId(),CTR_ID,STORAGE_RULE_ID,storageRule.getSruleGkey(), 1, null);

			lineOperator1.setLineStorageRuleDto(storageRuleDto);
			endHibernate();

			BizResponse response = stowPlanContainer(CTR_ID, VESSEL_VISIT_ID);
			assertTrueResponseSuccess(response);

			Serializable  ufvGkey = extractUfvGkeyFromResponse(response);
			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(VESSEL_VISIT_ID, CTR_ID));
			assertTrueResponseSuccess(dischResponse);

			startHibernateAtYard1111();

			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			assertNotNull("UFV not created - aborting test!", ufv);
			String inTimeStr = "2009-09-05T04:00:00 -0500";
			Date inTime = DateUtil.xmlDateStringToDate(inTimeStr);
			// The first guarantee starts a day after this in time, which gives the thru-day
			// calculation a known starting point.
			ufv.setUfvTimeIn(inTime); //TEST_IN_TIME
			assertEquals("Different unit found ", CTR_ID, ufv.getUfvUnit().getUnitId());
			endHibernate();

			startHibernateAtYard1111();

			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, CTR_ID, ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey());
			assertNotNull("unfortunately CUE with id " + CTR_ID + " not found", cue);
			Long extractGkey = cue.getBexuGkey();
			endHibernate();

			RECORD_GUARANTEE_REQUEST_ONE = RECORD_GUARANTEE_REQUEST_ONE.replaceAll(EXTRACT_GKEY, String.valueOf(extractGkey));
			RECORD_GUARANTEE_REQUEST_ONE = RECORD_GUARANTEE_REQUEST_ONE.replaceAll(UNIT_ID_1, CTR_ID);
			createGuaranteeRecord(RECORD_GUARANTEE_REQUEST_ONE, extractGkey);

			// The second template names the same event and container, so both guarantees attach to
			// one CUE.
			RECORD_GUARANTEE_REQUEST_N4USER_2 = RECORD_GUARANTEE_REQUEST_N4USER_2.replaceAll(EXTRACT_GKEY, String.valueOf(extractGkey));
			RECORD_GUARANTEE_REQUEST_N4USER_2 = RECORD_GUARANTEE_REQUEST_N4USER_2.replaceAll(UNIT_ID_1, CTR_ID);
			createGuaranteeRecord(RECORD_GUARANTEE_REQUEST_N4USER_2, extractGkey);

			startHibernateAtYard1111();

			ufv = UnitFacilityVisit.hydrate(ufvGkey);
			// The calculated last free day for line storage is only logged, to help trace the
			// guarantee thru day asserted below.
			Date ufvLfd = ufv.getUfvCalculatedLastFreeDayDate(LINE_STORAGE);
			LogUtils.forceLogAtInfo(LOGGER, "$$ Line Guarantee Lfd ==> "+ ufvLfd);
			// After the second createGuaranteeRecord call, _gnteGkeys holds the guarantees found
			// for every extract gkey collected so far, and the test expects exactly two of them.
			assertEquals("Expected 2 Guarantee records. Aborting test!", 2, _gnteGkeys.size());
			Guarantee.hydrate(_gnteGkeys.get(0));
			Guarantee.hydrate(_gnteGkeys.get(1));
			ufv.getUfvCalculatedLastFreeDayDate(LINE_STORAGE);
			assertNotNull("GuranteeThruDay Can't be null", ufv.getUfvLineGuaranteeThruDay());
			// Worked case: the first guarantee runs from 09-06 13:00 to 09-07 13:00 and the second
			// starts and ends 09-08 13:00, all at -0500. The expected thru day is 2009-09-08, the
			// later end day. truncate to DAY_OF_MONTH drops the time so that only the date is
			// compared.
			assertEquals("Case-1 Expected GTD is 08th ",DateUtil.xmlDateStringToDate("2009-09-08"), DateUtils.truncate(ufv.getUfvLineGuaranteeThruDay(), Calendar.DAY_OF_MONTH));
			endHibernate();
		} catch (ParseException e) {
			failOnException("", e);
		} finally {
			nullifyLineStorageCueCpx();
		}
	}


	/**
	 * Runs one guarantee request through the billing web service handler inside a session opened
	 * with the stored user context. It then rebuilds _gnteGkeys from all guarantees linked to the
	 * accumulated extract gkeys, so callers read the keys they need from that list afterwards.
	 */
	@SuppressWarnings("unchecked")
	private void createGuaranteeRecord(String inXmlStringWithExtractGkey, Long inExtractGkey) {
		try {
			startHibernateWithUser(_userContext);
			Document xmlDocument;
			xmlDocument = XmlUtil.parse(inXmlStringWithExtractGkey);
			assertNotNull(xmlDocument);

			// A fresh collector and message are created for each call so that messages from
			// earlier requests do not carry over.
			MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
			EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
			Element element = xmlDocument.getRootElement();
			// Only the first result is read. Its XML is parsed, which fails the call through the
			// catch below if the response is not well-formed.
			QueryResultType[] resultTypes = new BillingWebServiceHandlerImpl().processUpdate(inOutMessageCollector, inOutMessage, _userContext, element, null);
			String res = resultTypes[0].getResult();

            Document resXmlDocument = XmlUtil.parse(res);
            resXmlDocument.getRootElement();
            // _extractGkeys is static and only ever grows, so the query also covers events added
            // by earlier calls in the same JVM. Two calls for one event add its gkey twice.
            _extractGkeys.add(inExtractGkey);
            List<Guarantee> gteList = Guarantee.getGuaranteeListForCUEs(_extractGkeys, BillingExtractEntityEnum.INV);

            // Cleared before refilling, so the list always reflects the latest query rather than a
            // running total.
            _gnteGkeys.clear();
            assertTrue(gteList != null && !gteList.isEmpty());
            for(Guarantee guarantee: gteList){
                Long gkey = guarantee.getGnteGkey();
                _gnteGkeys.add(gkey);
            }
		} catch (Exception inBizViolation) {
			failOnException("Guarantee creation failed", inBizViolation);
		}finally{
			endHibernate();
		}
	}
	/**
	 * Static lists are shared by all test instances. createGuaranteeRecord writes both, and the
	 * tests read _gnteGkeys after each call.
	 */
	private static List<Serializable> _gnteGkeys = new ArrayList<Serializable>();
    private static List<Serializable> _extractGkeys = new ArrayList<Serializable>();
	/**
	 * Set in setUp and used by createGuaranteeRecord for its session and for the handler call.
	 */
	private UserContext _userContext;
	private static final String EXTRACT_GKEY = "EXTRACT_GKEY";
	/**
	 * Field initializers run in textual order, so this must stay above the templates. Otherwise
	 * the templates would embed null instead of this placeholder id.
	 */
	private String UNIT_ID_1 = ArgoTestUtil.getUniqueId("LSGU", 7);

	private static final String LINE_STORAGE = "LINE_STORAGE";

	/**
	 * Template for a CREATE guarantee request on an INV event. EXTRACT_GKEY and UNIT_ID_1 appear
	 * as placeholder text that the tests replace with the real extract gkey and container id. The
	 * guarantee runs from 2009-09-06 13:00 to 2009-09-07 13:00 at -0500 for amount 111.00.
	 */
	private String RECORD_GUARANTEE_REQUEST_ONE =
			"<billing>\n" +
					"        <record-guarantee-request>\n" +
					"                        <action>CREATE</action> \n" +
					"            <appliedToClass>INV</appliedToClass>\n" +
					"            <!-- Chargeable Unit Event Gkey-->\n"+
					"            <appliedToPrimaryKey>"+EXTRACT_GKEY+"</appliedToPrimaryKey>\n" +
					"            <appliedToNaturalKey>"+UNIT_ID_1+"</appliedToNaturalKey>\n" +
					"            <n4UserId>testuser</n4UserId>\n" +
					"               <!-- OAC / CREDIT_PREAUTHORIZE / WAIVER -->\n"+
					"            <guaranteeType>OAC</guaranteeType>\n" +
					"            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n"+
					"            <guaranteeStartDay>2009-09-06T13:00:00 -0500</guaranteeStartDay>\n" +
					"            <guaranteeEndDay>2009-09-07T13:00:00 -0500</guaranteeEndDay>\n" +
					"            <guaranteeAmount>111.00</guaranteeAmount>\n" +
					"            <voidedOrExpiredDate></voidedOrExpiredDate>\n" +
					"            <notes>Recorded using generic webservice tester </notes>\n" +
					"            <!-- CREDIT / PAYPAL / CHECK / MONEY_ORDER / CASH / DEBIT -->\n"+
					"            <paymentType>CREDIT</paymentType>\n" +
					"            <guaranteeCustomer>" + "POPEYE" + "</guaranteeCustomer>      \n" +
					"            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
					"            <authorizationNbr>1234</authorizationNbr>\n" +
					"            <authorizationExpiration>2009-01-30T13:00:00 -0500</authorizationExpiration>\n" +
					"            <transactionReference>8787</transactionReference>\n" +
					"            <customerReferenceId>ABCD1212</customerReferenceId>\n" +
					"        </record-guarantee-request>\n" +
					"    </billing>";
	/**
	 * Second guarantee for the same placeholders. It starts and ends on 2009-09-08 13:00 at -0500,
	 * has amount 222.00 and a different transaction reference, and continues the coverage the day
	 * after the first template ends.
	 */
	private String RECORD_GUARANTEE_REQUEST_N4USER_2 =
			"<billing>\n" +
					"        <record-guarantee-request>\n" +
					"                        <action>CREATE</action> \n" +
					"            <appliedToClass>INV</appliedToClass>\n" +
					"            <!-- Chargeable Unit Event Gkey-->\n"+
					"            <appliedToPrimaryKey>"+EXTRACT_GKEY+"</appliedToPrimaryKey>\n" +
					"            <appliedToNaturalKey>"+UNIT_ID_1+"</appliedToNaturalKey>\n" +
					"            <n4UserId>testuser</n4UserId>\n" +
					"               <!-- OAC / CREDIT_PREAUTHORIZE / WAIVER -->\n"+
					"            <guaranteeType>OAC</guaranteeType>\n" +
					"            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n"+
					"            <guaranteeStartDay>2009-09-08T13:00:00 -0500</guaranteeStartDay>\n" +
					"            <guaranteeEndDay>2009-09-08T13:00:00 -0500</guaranteeEndDay>\n" +
					"            <guaranteeAmount>222.00</guaranteeAmount>\n" +
					"            <voidedOrExpiredDate></voidedOrExpiredDate>\n" +
					"            <notes>Recorded using generic webservice tester </notes>\n" +
					"            <!-- CREDIT / PAYPAL / CHECK / MONEY_ORDER / CASH / DEBIT -->\n"+
					"            <paymentType>CREDIT</paymentType>\n" +
					"            <guaranteeCustomer>" + "POPEYE" + "</guaranteeCustomer>      \n" +
					"            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
					"            <authorizationNbr>1234</authorizationNbr>\n" +
					"            <authorizationExpiration>2009-01-30T13:00:00 -0500</authorizationExpiration>\n" +
					"            <transactionReference>9191</transactionReference>\n" +
					"            <customerReferenceId>ABCD1212</customerReferenceId>\n" +
					"        </record-guarantee-request>\n" +
					"    </billing>";

    /**
     * Used to force the computed last free day into the log at info level.
     */
    private static final Logger LOGGER = Logger.getLogger(LineStorageGuaranteeThruDayUpdateSaTestSuite.class);

}
