/*
 * Integration tests that run a Groovy plugin against credit card pre-authorization guarantees
 * recorded on a storage chargeable unit event. Each test builds a vessel visit, a line operator
 * with a storage rule, and an inbound container unit that is discharged into the yard. With the
 * storage cue switched on, this yields a chargeable unit event, and a billing XML request then
 * records a guarantee against it with a backdated created time. The plugin script is loaded from
 * the classpath into a digital asset and run through the Groovy job manager, and any SEVERE
 * message fails the test. Extract and guarantee gkeys are collected into lists that the finally
 * blocks use to delete guarantees, extracts, the unit and the vessel visit in that order, each
 * under its own session.
 */
package com.talbero.inventory.business.groovy;

import com.talbero.argo.ArgoAssetsField;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.GroovyJobManager;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.BillingWebServiceHandlerImpl;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.security.authentication.context.ISecurityContext;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.jdom.Document;
import org.jdom.Element;
import org.springframework.security.context.SecurityContext;
import org.springframework.security.context.SecurityContextHolder;

/**
 * Tests the ManageGuaranteesMadeWithCreditCardPreAuthorizations groovy plugin.
 *
 */

public class ManageGuaranteesMadeWithCreditCardPreAuthorizationsGvySaTestSuite extends AbstractInventoryTestCase {

    //User Context which is referenced at multiple places in the test class.
    private UserContext _userContext;

    /**
     * Classpath folder holding the plugin scripts; findOrCreateGroovyPlugIn appends a separator,
     * the plugin id and the .groovy suffix to it.
     */
    public static final String GROOVY_PLUGINS_DIR = "groovyPlugins/";

    /**
     * Passes the test name through to the base test case unchanged.
     */
    public ManageGuaranteesMadeWithCreditCardPreAuthorizationsGvySaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Lets the base class open the session for the given user, then sets Hibernate's COMMIT flush
     * mode, so pending changes reach the database only on commit or an explicit flush, not before
     * each query. The purge helpers open their sessions through this method.
     */
    @Override
    public void startHibernateWithUser(final UserContext inUserContext) {
        super.startHibernateWithUser(inUserContext);
        HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);
    }

    // Test case preparation
    @Override
    protected void setUp() {
        // The user context is kept in a field because plugin execution, guarantee recording and
        // every purge helper reuse it.
        try {
            _userContext = getTestUserContextAtYrd1111();

            // Only this class's logger is raised to INFO, so the deletion messages from the purge
            // helpers are written.
            LogUtils.setLogLevel(ManageGuaranteesMadeWithCreditCardPreAuthorizationsGvySaTestSuite.class, Level.INFO);
        } catch (Exception inEx) {
            // A setup failure is only logged and the test methods still run; in that case
            // _userContext stays unset.
            LOGGER.error("SetUp failed for ManageGuaranteesMadeWithCreditCardPreAuthorizationsGvySaTestSuite : ", inEx);
        }
    }

    //Test case clean up
    @Override
    protected void tearDown() {
        try {
            // A tear-down failure is logged rather than rethrown, so it cannot hide the outcome of
            // the test body.
            super.tearDown();
        } catch (Exception inEx) {
            LOGGER.error("Tear Down failed for ManageGuaranteesMadeWithCreditCardPreAuthorizationsGvySaTestSuite : ", inEx);
        }
    }


    /**
     * Runs the plugin against a credit card pre-authorization guarantee that is yet to expire.
     */

    public void testSendNotificationForGuaranteeYetToExpire() {

        // Filled by createUnitToTestCreditCardAuthorization and read by the finally block, so that
        // whatever was created before a failure still gets deleted.
        List extractGkeys = new ArrayList();
        List gnteGkeys = new ArrayList();
        // The unit id also serves as the value the storage rule matches on and as the guarantee's
        // natural key in the request XML.
        String unitId = "KPTP000927";
        String vesselVisitId = "KPVS";
        //It is used to create a storage rule DTO.
        String storageRuleId = "KPT_TST_RULE";
        String eqTypeId = "2200";
        String lineId = "KPV";
        String userId = "jdoe";
        // The start and end events handed to the storage rule, which spans the unit's stay from
        // yard in to yard out.
        String startDay = "YARD_IN";
        String endDay = "YARD_OUT";
        // Amount, authorization number and customer reference are inserted verbatim into the
        // guarantee request XML.
        String authAmount = "112";
        String authNbr = "1234";
        String customerReferenceId = "ABCD1212";
        String pluginId = "ManageGuaranteesMadeWithCreditCardPreAuthorizations";

        Serializable vesselVisitGkey;

        try {
            startHibernateAtYard1111();
            // The gkey is kept because this object belongs to a session that ends a few lines
            // below, and the visit is reloaded by that gkey in a later session.
            CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "KPCLAS", "KPSC", "KPSON", "KP_VISIT", vesselVisitId, "KPVS_NAM", "KPCLYD", "KPCCAL", "KPCIBVOY", "KPCOBVOY", null);
            vesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
            vesselVisitGkey = vesselVisit.getCvGkey();

            assertNotNull(vesselVisit);
            endHibernate();

            //Turn the inventory cue so that chargeable unitevent is created.
            setStorageCueCpx();

            // A fresh session is opened for the reference data, the unit and the guarantee, after
            // the vessel visit has been committed.
            startHibernateAtYard1111();

            //Guarantee created 6 days back, ending now.
            Date currentDate = ArgoUtils.timeNow();
            // Counting back six days from now: if now is day D at 13:00, the guarantee starts on
            // day D minus 6 at 13:00 and ends at the current instant.
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            cal.add(Calendar.DATE, -6);

            //For example: 2009-01-30T13:00:00 -0500
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");
            // The same zone-aware pattern is used for both ends so the request carries matching
            // date strings.
            String startDate = dateFormat.format(cal.getTime());

            // The Date form of the start is kept separately, because createGuaranteeRecord writes
            // it to the guarantee's created field.
            Date guaranteeCreatedDate = cal.getTime();
            String endDate = dateFormat.format(currentDate);

            // This line operator becomes the unit's line and the guarantee customer, so its
            // guarantee limit and credit status are set before the guarantee is recorded.
            LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
            lineOp.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.00d);
            lineOp.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

            // Find-or-create lets a rerun reuse the calendar left behind by an earlier run.
            ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "TEST_STRG_CAL", "Test Storage Calendar", false);

            StorageRule storageRule = StorageRule.findOrCreateStorageRule(storageRuleId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, startDay, endDay, calendar);
            // The rule DTO matches on the unit id path with this test's unit id, so it applies
            // only to the unit created below.
            ValueHolder storageRuleDto = createRule("ufvUnit.unitId", unitId, storageRuleId, storageRule.getSruleGkey(), 1, null);

            lineOp.setLineStorageRuleDto(storageRuleDto);

            // Pending reference data is flushed before the vessel visit is reloaded and the unit
            // is built on top of it.
            flushHibernate();
            Facility facility = ContextHelper.getThreadFacility();

            // Reloaded in the current session, because the instance created earlier came from a
            // session that has already ended.
            vesselVisit = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, vesselVisitGkey);
            assertNotNull(vesselVisit);
            createUnitToTestCreditCardAuthorization(facility, unitId, eqTypeId, lineOp, extractGkeys, gnteGkeys, userId, startDate, endDate, authAmount, authNbr, customerReferenceId, vesselVisit, guaranteeCreatedDate);
            // Committing here persists the unit, extract and guarantee before the plugin asset is
            // stored and the plugin runs.
            endHibernate();
            startHibernateAtYard1111();

            // The asset is saved and then committed by endHibernate before execution, so the job
            // manager can find the script by its gkey.
            DigitalAsset groovyPlugin = findOrCreateGroovyPlugIn(pluginId);
            Serializable pluginGkey = groovyPlugin.getDaGkey();
            endHibernate();

            // The job manager bean comes from the portal application context and is called outside
            // any session opened by this test.
            GroovyJobManager groovyJobManagerPea = (GroovyJobManager) PortalApplicationContext.getBean("groovyJobManager");

            SecurityContext secureContext = SecurityContextHolder.getContext();
            ISecurityContext securityContext = null;
            if (secureContext instanceof ISecurityContext) {
                securityContext = (ISecurityContext) secureContext;
            }
            // Runs the stored plugin by gkey under the test user; only the returned message
            // collector is inspected, so the guarantee's state after the run is not asserted here.
            MessageCollector msgCollector = groovyJobManagerPea.executeGroovyPlugin(_userContext, pluginGkey);

            // Only SEVERE messages fail the test; messages at lower levels are ignored.
            if (msgCollector.containsMessageLevel(MessageLevel.SEVERE)) {
                StringBuilder errMgs = new StringBuilder();
                for (Object message : msgCollector.getMessages(MessageLevel.SEVERE)) {
                    errMgs.append(message.toString());
                    errMgs.append("\n");
                }
                String errorMsgs = errMgs.toString();
                LOGGER.error("Groovy script execution failed for testSendNotificationForGuaranteeYetToExpire() test case due to : " + errorMsgs);
                // assertFalse on a literal true fails in every case, using the newline-joined
                // SEVERE messages as the failure text.
                assertFalse(errorMsgs, true);
            }
        } catch (Exception inEx) {
            // The full stack trace is written both to the log and to the failure message.
            String exception = CarinaUtils.getStackTrace(inEx);
            LOGGER.error("testSendNotificationForGuaranteeYetToExpire() failed due to the following exception => " + exception);
            fail("testSendNotificationForGuaranteeYetToExpire() failed due to the following exception => " + exception);
        } finally {
            // Cleanup runs whether or not the test passed. Lists left empty by an early failure
            // simply make their purge loops do nothing.
            startHibernateAtYard1111();

            //Delete guarantees
            purgeGuarantees(gnteGkeys);

            //Delete extracts
            purgeExtractEvents(extractGkeys);

            //Delete units
            purgeUnits(unitId);

            //Delete vesselvisit
            purgeVesselVisit(vesselVisitId);

            endHibernate();
        }
    }

    /**
     * Runs the plugin against a credit card pre-authorization guarantee that has expired.
     */

    public void testSendNotificationForGuaranteeExpired() {

        // Same flow as the yet-to-expire test, but with its own ids, so the two tests never share
        // units, visits, rules or calendars.
        List extractGkeys = new ArrayList();
        List gnteGkeys = new ArrayList();
        String unitId = "KKTP000927";
        String vesselVisitId = "KKVS";
        //It is used to create a storage rule DTO.
        String storageRuleId = "KKT_TST_RULE";
        String eqTypeId = "2200";
        String lineId = "KKV";
        String userId = "jdoe";
        String startDay = "YARD_IN";
        String endDay = "YARD_OUT";
        String authAmount = "112";
        String authNbr = "1234";
        String customerReferenceId = "ABCD1212";
        String pluginId = "ManageGuaranteesMadeWithCreditCardPreAuthorizations";

        // Initialised to null here, while the other test leaves the variable unassigned until the
        // visit exists.
        Serializable vesselVisitGkey = null;

        try {
            startHibernateAtYard1111();
            CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "KKCLAS", "KKSC", "KKSON", "KK_VISIT", vesselVisitId, "KKVS_NAM", "KKCLYD", "KKCCAL", "KKCIBVOY", "KKCOBVOY", null);
            vesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
            vesselVisitGkey = vesselVisit.getCvGkey();

            assertNotNull(vesselVisit);
            endHibernate();

            //Turn the inventory cue so that chargeable unitevent is created.
            setStorageCueCpx();

            startHibernateAtYard1111();

            //Guarantee created 7 days back, ending now.
            Date currentDate = ArgoUtils.timeNow();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            // Counting back seven days instead of six: if now is day D at 13:00, the guarantee
            // starts on day D minus 7 at 13:00 and still ends now.
            cal.add(Calendar.DATE, -7);

            //For example: 2009-01-30T13:00:00 -0500
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");
            String startDate = dateFormat.format(cal.getTime());
            Date guaranteeCreatedDate = cal.getTime();
            String endDate = dateFormat.format(currentDate);

            LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
            lineOp.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.00d);
            lineOp.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
            // In this test the line operator changes are flushed before the calendar and storage
            // rule are created, whereas the other test flushes after attaching the rule.
            flushHibernate();

            // The calendar name differs from the other test's, so each test finds or creates its
            // own storage calendar.
            ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "KST_STRG_CAL", "Test Storage Calendar", false);

            StorageRule storageRule = StorageRule.findOrCreateStorageRule(storageRuleId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, startDay, endDay, calendar);
            ValueHolder storageRuleDto = createRule("ufvUnit.unitId", unitId, storageRuleId, storageRule.getSruleGkey(), 1, null);

            lineOp.setLineStorageRuleDto(storageRuleDto);
            Facility facility = ContextHelper.getThreadFacility();

            vesselVisit = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, vesselVisitGkey);
            assertNotNull(vesselVisit);
            // Builds the discharged unit and records the backdated guarantee, filling both gkey
            // lists for cleanup.
            createUnitToTestCreditCardAuthorization(facility, unitId, eqTypeId, lineOp, extractGkeys, gnteGkeys, userId, startDate, endDate, authAmount, authNbr, customerReferenceId, vesselVisit, guaranteeCreatedDate);
            endHibernate();
            startHibernateAtYard1111();

            DigitalAsset groovyPlugin = findOrCreateGroovyPlugIn(pluginId);
            Serializable pluginGkey = groovyPlugin.getDaGkey();
            endHibernate();

            GroovyJobManager groovyJobManagerPea = (GroovyJobManager) PortalApplicationContext.getBean("groovyJobManager");

            SecurityContext secureContext = SecurityContextHolder.getContext();
            ISecurityContext securityContext = null;
            if (secureContext instanceof ISecurityContext) {
                securityContext = (ISecurityContext) secureContext;
            }
            // Same execution and SEVERE-only check as in the yet-to-expire test.
            MessageCollector msgCollector = groovyJobManagerPea.executeGroovyPlugin(_userContext, pluginGkey);

            if (msgCollector.containsMessageLevel(MessageLevel.SEVERE)) {
                StringBuilder errMgs = new StringBuilder();
                for (Object message : msgCollector.getMessages(MessageLevel.SEVERE)) {
                    errMgs.append(message.toString());
                    errMgs.append("\n");
                }
                String errorMsgs = errMgs.toString();
                LOGGER.error("Groovy script execution failed for testSendNotificationForGuaranteeExpired() test case due to : " + errorMsgs);
                assertFalse(errorMsgs, true);
            }
        } catch (Exception inEx) {
            String exception = CarinaUtils.getStackTrace(inEx);
            LOGGER.error("testSendNotificationForGuaranteeExpired() failed due to the following exception => " + exception);
            fail("testSendNotificationForGuaranteeExpired() failed due to the following exception => " + exception);
        } finally {
            // Cleanup mirrors the other test: guarantees first, then extracts, the unit and
            // finally the vessel visit.
            startHibernateAtYard1111();

            //Delete guarantees
            purgeGuarantees(gnteGkeys);

            //Delete extracts
            purgeExtractEvents(extractGkeys);

            //Delete units
            purgeUnits(unitId);

            //Delete vesselvisit
            purgeVesselVisit(vesselVisitId);

            endHibernate();
        }
    }


    /**
     * Looks up the Groovy digital asset by id. A missing asset is created from the classpath
     * script; an existing one has its byte content replaced, so every run executes the script
     * currently on the classpath.
     */
    private DigitalAsset findOrCreateGroovyPlugIn(String inGroovyPluginId) {
        DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(inGroovyPluginId);
        boolean isCreating = (digitalAsset == null);
        // The script is read whether or not the asset exists, because both branches store its
        // bytes.
        String groovyScript = ArgoUtils.loadClasspathFileAsString(GROOVY_PLUGINS_DIR + "/" + inGroovyPluginId + ".groovy");
        if (isCreating) {
            // getBytes with no argument encodes using the platform default charset.
            digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, inGroovyPluginId, inGroovyPluginId, groovyScript.getBytes());
            HibernateApi.getInstance().save(digitalAsset);
        } else {
            // Only the byte array field is overwritten; the other fields of the existing asset are
            // left as they are.
            digitalAsset.setFieldValue(ArgoAssetsField.DA_BYTE_ARRAY, groovyScript.getBytes());
            HibernateApi.getInstance().saveOrUpdate(digitalAsset);
        }
        return digitalAsset;
    }

    /**
     * Builds the unit the guarantee attaches to. It finds or creates a container, makes an inbound
     * unit on the vessel visit, moves the visit to ARRIVED and discharges the unit, sets the line
     * operator and time in, then confirms a STORAGE chargeable unit event exists and records a
     * guarantee against that event's gkey. Any exception goes to failOnException, and the storage
     * cue is switched off in finally whether or not the steps succeed.
     */
    private UnitFacilityVisit createUnitToTestCreditCardAuthorization(final Facility inFacility,
                                                                      final String inUnitId, final String inEqTypeId,
                                                                      final ScopedBizUnit inLineOperator,
                                                                      final List inExtractGkeys,
                                                                      final List inGnteGkeys, final String inUserId,
                                                                      final String inStartDate, final String inEndDate,
                                                                      final String inAuthAmount, final String inAuthNbr,
                                                                      final String inCustomerReferenceId,
                                                                      final CarrierVisit inVesselVisit,
                                                                      final Date inGuaranteeCreatedDate) {
        UnitFacilityVisit ufv = null;
        try {

            _userContext.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1);
            // The container id equals the unit id, which the assertEquals further down checks
            // against the unit.
            Container container1 = findOrCreateTestContainer(inUnitId, inEqTypeId);


            //Create an incoming unit on a pre advised vessel.
            Unit unit = findOrCreatePreadvisedVesselUnit(inVesselVisit, container1, "123123", null);

            assertNotNull(unit);

            // Advises the unit to the facility at a position on the vessel visit, before the
            // visit's phase changes below.
            unit.adviseToFacility(inFacility, LocPosition.createLocPosition(inVesselVisit, null, null), null);

            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            // The visit is moved to INBOUND first and then to ARRIVED through the carrier manager,
            // which also transitions the units onboard along with the visit.
            inVesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, inVesselVisit, null, false);

            // The phase changes are flushed before the discharge, which acts on the unit's active
            // facility visit.
            flushHibernate();

            try {
                //Discharge from the vessel.
                getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), inVesselVisit.getCvCvd(), null, null, null);
            } catch (BizViolation e) {
                // A BizViolation from the discharge is reported with its own message; any other
                // exception falls through to the outer catch.
                failOnException("Falied to discharge the unit from vessel due to : ", e);
            }

            flushHibernate();

            if (unit != null) {
                // The line operator is set by gkey, so the unit is tied to the line that carries
                // the storage rule and the credit settings.
                unit.setFieldValue(UnitField.UNIT_LINE_OPERATOR, inLineOperator.getBzuGkey());
                ufv = unit.getUfvForFacilityLiveOnly(inFacility);
                // The facility visit is looked up among live visits only, so a unit that was not
                // discharged into this facility fails here.
                assertNotNull("UFV not created - aborting test!", ufv);

                //Set the time in to 9-5-2009.
                String inTimeStr = "2009-09-05T04:00:00 -0500";
                // The XML date string, including its zone offset, is converted to a Date before
                // being stored as the time in.
                ufv.setFieldValue(UnitField.UFV_TIME_IN, DateUtil.xmlDateStringToDate(inTimeStr));
                assertEquals("Verify unit id ", container1.getEqIdFull(), ufv.getUfvUnit().getUnitId());
            }

            // Flushes the line operator and time in before looking up the chargeable unit event,
            // so the lookup sees these changes.
            flushHibernate();

            //Verify record created in ChargeableUnitEvent
            final ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(inFacility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            // This event exists only if the storage cue was switched on before the unit was
            // created, which each test does before calling this helper.
            assertNotNull("Chargeable Unit Event is null ", cue);
            assertEquals("GuaranteeThruDayUpdateSaTestSuite: Expected STORAGE record in ChargeableUnitEvent", ChargeableUnitEventTypeEnum.STORAGE.getKey(), cue.getBexuEventType());

            //Get the extract gkey; the guarantee is recorded against it.
            Long extractGkey = cue.getBexuGkey();

            // The unit id becomes the natural key, and the line operator's id becomes the
            // guarantee customer with the LINEOP role.
            String xmlStringWithExtractGkey = getRecordGuaranteeRequest(extractGkey.toString(), unit.getUnitId(), inLineOperator.getBzuId(), inUserId, inStartDate, inEndDate, inAuthAmount, inAuthNbr, inCustomerReferenceId);

            //Create a guarantee against unit.
            createGuaranteeRecord(xmlStringWithExtractGkey, extractGkey, inExtractGkeys, inGnteGkeys, inGuaranteeCreatedDate);

        } catch (Exception inEx) {
            failOnException("", inEx);

        }
        finally {
            // Switches the storage cue off again, even when an earlier step failed, so later tests
            // do not keep generating storage events.
            nullifyStorageCueCpx();
        }

        return ufv;
    }


    // Builds the billing record-guarantee-request XML for a credit card pre-authorization.
    private static String getRecordGuaranteeRequest(String inExtractGkey, String inUnitId, String inLineId, String inUserId, String inStartDate, String inEndDate, String inAuthAmount, String inAuthNbr, String inCustomerReferenceId) {
        // Values are concatenated into the XML without escaping, so none of the arguments may
        // contain characters such as less-than or ampersand, or the result will not parse. The
        // request asks for a CREATE of a CREDIT_PREAUTHORIZE guarantee with CREDIT payment,
        // applied to an INV event, with the void/expiry date and the card fields left empty.
        return "<billing>\n" +
                "        <record-guarantee-request>\n" +
                "                        <action>CREATE</action> \n" +
                "            <appliedToClass>INV</appliedToClass>\n" +
                "            <!-- Chargeable Unit Event Gkey-->\n" +
                "            <appliedToPrimaryKey>" + inExtractGkey + "</appliedToPrimaryKey>\n" +
                "            <appliedToNaturalKey>" + inUnitId + "</appliedToNaturalKey>\n" +
                "            <n4UserId>" + inUserId + "</n4UserId>\n" +
                "            <externalEmailAddress>jdoe@mail.example</externalEmailAddress>\n" +
                "               <!-- CREDIT_PREAUTHORIZE -->\n" +
                "            <guaranteeType>CREDIT_PREAUTHORIZE</guaranteeType>\n" +
                "            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n" +
                "            <guaranteeStartDay>" + inStartDate + "</guaranteeStartDay>\n" +
                "            <guaranteeEndDay>" + inEndDate + "</guaranteeEndDay>\n" +
                "            <guaranteeAmount>" + inAuthAmount + "</guaranteeAmount>\n" +
                "            <voidedOrExpiredDate></voidedOrExpiredDate>\n" +
                "            <notes>QASKIPAUTHOIRZE#</notes>\n" +
                "            <!-- CREDIT -->\n" +
                "            <paymentType>CREDIT</paymentType>\n" +
                "            <guaranteeCustomer>" + inLineId + "</guaranteeCustomer>      \n" +
                "            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
                "            <authorizationNbr>" + inAuthNbr + "</authorizationNbr>\n" +
                "            <authorizationExpiration>2009-01-30T13:00:00 -0500</authorizationExpiration>\n" +
                "            <transactionReference>8787</transactionReference>\n" +
                "            <customerReferenceId>" + inCustomerReferenceId + "</customerReferenceId>\n" +
                "            <billToInformation>\n" +
                "                <!-- enter customer reference id or provide credit card details.-->\n" +
                "                <!-- if customerReferenceId is provided then credit card number and details will be ignored -->\n" +
                "                <name>My Name</name>\n" +
                "                <street1>My street 1</street1>\n" +
                "                <street2>My street 1</street2>\n" +
                "                <city>Oakland</city>\n" +
                "                <state>CA</state>\n" +
                "                <zipCode>94607</zipCode>\n" +
                "                <country>US</country>\n" +
                "                <ccAccountNbr></ccAccountNbr>\n" +
                "                <!-- Expiration date in YYYYMM  String(6)-->\n" +
                "                <expirationDate></expirationDate>\n" +
                "                <cardVerificationNbr></cardVerificationNbr>\n" +
                "                <customerReferenceId></customerReferenceId>\n" +
                "            </billToInformation>" +
                "        </record-guarantee-request>\n" +
                "    </billing>";
    }

    /**
     * Records a guarantee from the request XML, backdates its created time and collects the extract and guarantee gkeys.
     */
    private void createGuaranteeRecord(String inXmlStringWithExtractGkey, Long inExtractGkey, List inExtractGkeys, List inGnteGkeys, Date inGnteCreatedDate) {
        // The whole billing document is parsed, and its root element is what the billing handler
        // receives.
        Document xmlDocument = XmlUtil.parse(inXmlStringWithExtractGkey);
        assertNotNull(xmlDocument);
        MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
        EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
        Element element = xmlDocument.getRootElement();
        try {
            (new BillingWebServiceHandlerImpl()).processUpdate(inOutMessageCollector, inOutMessage, _userContext, element, null);
            // The extract gkey is added before the lookup so that the query over the event gkeys
            // includes this event.
            inExtractGkeys.add(inExtractGkey);
            // The guarantees are looked up by event gkeys and the INV entity type, which matches
            // the appliedToClass in the request.
            List gteList = Guarantee.getGuaranteeListForCUEs(inExtractGkeys, BillingExtractEntityEnum.INV);
            // The guarantee list is cleared and refilled from the query, so it holds the
            // guarantees found for every event gkey collected so far, without duplicates from
            // earlier calls.
            inGnteGkeys.clear();
            if (gteList != null) {
                for (Object gteObject : gteList) {
                    Guarantee guarantee = (Guarantee) gteObject;
                    if (guarantee != null) {
                        assertNotNull(guarantee);
                        // The created time is overwritten with the backdated start, so the
                        // guarantee appears to have existed for six or seven days when the plugin
                        // runs.
                        guarantee.setFieldValue(ArgoExtractField.GNTE_CREATED, inGnteCreatedDate);
                        _hibernateApi.saveOrUpdate(guarantee);
                        Long gkey = guarantee.getGnteGkey();
                        inGnteGkeys.add(gkey);
                    }
                }
            }
        } catch (Exception inException) {
            // The compact trace is only logged; the failure message carries the exception's own
            // string.
            String exception = CarinaUtils.getCompactStackTrace(inException);
            LOGGER.error("Following exception occured while creating guarantee record " + exception);
            fail("Following exception occured while creating guarantee record " + inException);
        }
    }

    /**
     * Finds an advised or active unit for the equipment on the vessel visit, or creates one.
     */
    private Unit findOrCreatePreadvisedVesselUnit(final CarrierVisit inVesselVisit, final Equipment inPrimaryEq, String inStowPosition, String inDoorDirection) throws BizViolation {

        // Rejects non-vessel visits and visits without a facility, because the unit is advised
        // into that visit's facility and complex.
        if (inVesselVisit.getCvCarrierMode() != LocTypeEnum.VESSEL) {
            throw new IllegalArgumentException("expected a VESSEL CarrierVisit " + inVesselVisit);
        }
        Facility facility = inVesselVisit.getCvFacility();
        if (facility == null) {
            throw new IllegalArgumentException("can not create inbound unit for a generic CarrierVisit");
        }
        // A null equipment is rejected up front, because both lookups and creation depend on it.
        if (inPrimaryEq == null) {
            throw new IllegalArgumentException("inPrimaryEq is null");
        }

        Complex complex = facility.getFcyComplex();

        // find unit either from this visit or from generic visit
        Unit unit = findUnitByDeclaredIbCarrier(inPrimaryEq, inVesselVisit);
        if (unit == null) {
            unit = findUnitByDeclaredIbCarrier(inPrimaryEq, CarrierVisit.getGenericVesselVisit(complex));
        }

        if (unit != null) {
            UnitVisitStateEnum unitState = unit.getUnitVisitState();
            // only reuse units that are ADVISED or ACTIVE
            if (UnitVisitStateEnum.ADVISED.equals(unitState) || UnitVisitStateEnum.ACTIVE.equals(unitState)) {
                if (UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) {
                    LocPosition inboundPos = LocPosition.createVesselPosition(inVesselVisit, inStowPosition, inDoorDirection);
                    unit.adviseToFacility(facility, inboundPos, null);
                }
                return unit;
            }
        }

        // A new unit arrives inbound on the vessel visit and leaves outbound on the complex's
        // generic carrier visit, at the given stow position and door direction.
        CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
        UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, facility, inVesselVisit, obCv, inPrimaryEq,
                inStowPosition, inDoorDirection, null);

        unit = ufv.getUfvUnit();
        return unit;
    }


    /**
     * Clean up the Extract data associated with the unit.
     *
     * @param inExtractGkeys List contains ChargeableUnitEvent gkeys created by the test suite
     */
    private void purgeExtractEvents(List inExtractGkeys) {
        // We need to disable obsoletable delete.
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        try {
            // User might have logged out. Need to bind the session again
            startHibernateWithUser(_userContext);

            if (inExtractGkeys != null) {
                for (Object extractGkey : inExtractGkeys) {
                    // Each gkey is loaded in the freshly bound session before it is deleted.
                    ChargeableUnitEvent cue = (ChargeableUnitEvent) HibernateApi.getInstance().get(ChargeableUnitEvent.class, (Long) extractGkey);
                    ArgoUtils.carefulDelete(cue);
                    LOGGER.info("ChargeableUnitEvent '" + cue + "' deleted !");
                }
            }
        } finally {
            // need to make sure that we enable obsoletable delete.
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }
        // Here the session is ended after the finally block and only when no exception escapes the
        // loop, whereas the other purge helpers end it inside their try.
        endHibernate();
    }


    /**
     * Deletes each guarantee collected by createGuaranteeRecord. It runs before the extract purge
     * because guarantees were found through the event gkeys they are recorded against.
     */
    private void purgeGuarantees(List inGnteGkeys) {
        // We need to disable obsoletable delete.
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        try {
            // User might have logged out. Need to bind the session again
            startHibernateWithUser(_userContext);

            if (inGnteGkeys != null) {
                for (Object gnteGkey : inGnteGkeys) {
                    Guarantee guarantee = (Guarantee) HibernateApi.getInstance().get(Guarantee.class, (Long) gnteGkey);
                    ArgoUtils.carefulDelete(guarantee);
                    LOGGER.info("Guarantee '" + guarantee + "' deleted !");
                }
            }
            endHibernate();
        } finally {
            // need to make sure that we enable obsoletable delete.
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }
    }


    /**
     * Deletes units by equipment id, which equals the unit id used in the tests, in a session
     * bound to the test user; obsoletable delete is switched off around it.
     */
    private void purgeUnits(String inUnitId) {

        // We need to disable obsoletable delete.
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        try {
            // User might have logged out. Need to bind the session again
            startHibernateWithUser(_userContext);
            purgeUnitsByEqId(inUnitId);
            endHibernate();
            // Logged after the session ends, so the message appears only when purgeUnitsByEqId and
            // the session end completed without an exception.
            LOGGER.info("Unit '" + inUnitId + "' deleted !");
        } finally {
           // Need to make sure that we enable obsoletable delete.
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }
    }

    /**
     * Deletes the vessel visit by its id last, after the units that were advised on it have been
     * deleted; obsoletable delete is switched off around it.
     */
    private void purgeVesselVisit(String inVesselVisitId) {

        // We need to disable obsoletable delete.
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        try {
            // User might have logged out. Need to bind the session again
            startHibernateWithUser(_userContext);
            purgeCarrierVisit(inVesselVisitId);
            endHibernate();
            LOGGER.info("Vessel Visit '" + inVesselVisitId + "' deleted !");
        } finally {
           // Need to make sure that we enable obsoletable delete.
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }
    }

    /**
     * Shared by the tests and helpers for failure and deletion logging; setUp sets its level to
     * INFO.
     */
    private static final Logger LOGGER = Logger.getLogger(ManageGuaranteesMadeWithCreditCardPreAuthorizationsGvySaTestSuite.class);

}
