package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitEventExtractor;
import java.util.Collection;
import com.talbero.argo.business.atoms.CarrierModeEnum;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.business.api.UnitFinder;
import java.text.SimpleDateFormat;
import org.apache.commons.lang.time.DateUtils;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.services.ServicesField;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import junit.framework.TestCase;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.inventory.business.InventoryUpdateLineOpChargeableUnitEventsJob;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import java.util.Calendar;
import org.quartz.JobExecutionContext;

/**
 * Tests for the Unit Event Sparcs data extraction.
 */
public class ChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Test banners are logged at info, and XML or CUE values at warn or error. setUp sets this
     * class to INFO, so all of these stay visible while framework logging is held at WARN.
     */
    private static final Logger LOGGER = Logger.getLogger(ChargeableUnitEventSaTestSuite.class.getName());
    private static final String INVOICED = "INVOICED";
    private static final String DRAFT = "DRAFT";

    /**
     * In junit.framework style, this receives the name of the test method to run. TestSuite
     * creates one instance per test method through this constructor.
     */
    public ChargeableUnitEventSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * TestSuite(Class) collects every public no-argument method whose name starts with "test" by
     * reflection, so a new test only needs to follow that naming to be picked up.
     */
    public static Test suite() {
        return new TestSuite(ChargeableUnitEventSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        // The base fixture must be ready before the log levels and billing settings below are
        // changed.
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
        LogUtils.setLogLevel(getClass(), Level.INFO);
        // Every test starts with the storage CUE setting cleared, whatever earlier tests left
        // behind. Tests that expect storage CUEs switch it on explicitly.
        nullifyStorageCueCpx();
        // The extract map is cleared for the same reason. Each test that depends on flex-field
        // mapping writes its own XML first.
        nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
    }

    /**
     * Configures a one-field extract map and stow-plans and discharges a container, which must
     * yield a STORAGE CUE. It then fills and saves that row, extracts events, sets the paid-thru
     * day, and finally exports the row via SNX and validates the XML against snx.xsd.
     */
    public void testDischargeFromCarrierExtractAndCreateStorage() throws Exception {
        LOGGER.info("** testDischargeFromCarrierExtractAndCreateStorage **");
        // Unique ids keep each run from colliding with units, visits or line operators left by
        // earlier runs.
        String ctrId = ArgoTestUtil.getUniqueId("BIXU");
        String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
        String lineId = ArgoTestUtil.getUniqueId("LNES", 4);
        try {
            setStorageCueCpx();
            startHibernateAtCpx11();
            // Only bexuFlexString01 is mapped, to FreightKind. The last transaction asserts that
            // this flex field is non-null on the stored row.
            Map<String, String> flexMap = new HashMap<String, String>();
            flexMap.put(ArgoExtractField.BEXU_FLEX_STRING01.getFieldId(), "FreightKind");
            String xmlAsString = constructExtractXmlForFlexFields(flexMap);
            LOGGER.error("Pre-defined Xml \n" + getXMLString());
            // The map is written in a complex-level (Cpx11) session and ended before any yard
            // work, so the yard sessions that follow run with it in place.
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, xmlAsString);
            endHibernate();

            startHibernateAtYard1111();
            // The line gets a name, a per-unit guarantee limit of 12000 and OAC credit status
            // before the stow plan references it by id. The same set-up is repeated in several
            // tests below.
            LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId);
            lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, lineId);
            lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.00);
            lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
            endHibernate();

            FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId);
            // The line id is set explicitly on the stow-plan field changes, so the unit, and every
            // CUE made from it, carries this line operator.
            stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId);
            BizResponse response = stowPlanContainer(stowChanges);
            assertTrueResponseSuccess(response);
            // Declared final because the anonymous callbacks below capture it.
            final Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            // Discharging from the vessel is the step expected to produce the STORAGE row that the
            // next transaction asserts.
            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
            assertTrueResponseSuccess(dischResponse);

            // The three callbacks are separate yard transactions: first find the row, then modify
            // and extract, then re-read by gkey and export.
            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    ChargeableUnitEvent chgStrg =
                            findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
                    assertNotNull("Expected STORAGE record is not created in ChargeableCtrEvent", chgStrg);
                }
            });
            // A one-element array carries the CUE gkey out of the second callback into the third,
            // because the anonymous class cannot assign a captured local.
            final Serializable[] bexuGkeyArray = new Serializable[1];

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        ChargeableUnitEvent chgStrg =
                                findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());

                        chgStrg.getBexuGuarantees();
                        // A ChargeableUnitEvent is created and filled, then merged with the stored
                        // row in two copies. The first lays the stored row's properties over the
                        // filled object; the second writes that merged object back onto the stored
                        // row. The order matters: reversing it would leave the filled values on
                        // the detached object instead of on the row that is saved.
                        final ChargeableUnitEvent constructUnitEvent = createAndFill(ChargeableUnitEvent.class);
                        BeanUtilsBean notNull = new NullAwareBeanUtilsBean();
                        notNull.copyProperties(constructUnitEvent, chgStrg);
                        notNull = new NullAwareBeanUtilsBean();
                        notNull.copyProperties(chgStrg, constructUnitEvent);

                        // save to DB.
                        HibernateApi.getInstance().save(chgStrg);
                        // The row is loaded again by gkey after the save, so the extraction and
                        // the paid-thru update work on the persistent instance.
                        chgStrg = (ChargeableUnitEvent) HibernateApi.getInstance().load(ChargeableUnitEvent.class, chgStrg.getBexuGkey());
                        Serializable bexuGkey = chgStrg.getBexuGkey();
                        bexuGkeyArray[0] = bexuGkey;
                        UnitEventExtractorPea unitEventExtractPea = new UnitEventExtractorPea();
                        // The return value is the number of extracted rows. At least one is
                        // required for the discharged ufv.
                        int extratedRows = unitEventExtractPea.extractUnitEvents(new Serializable[]{ufvGkey});
                        assertTrue("Minimum 1 record is expected to be extracted", extratedRows >= 1);

                        // Sets the paid-thru day of this row to the current time. The next
                        // transaction asserts that the field is no longer null.
                        UnitEventExtractManager.updatePaidThruDayByPrimaryGkey(chgStrg.getBexuGkey(), TimeUtils.getCurrentTime());
                    }
                    catch (final Exception inEx) {
                        // doInTransaction declares no checked exceptions, so any failure inside
                        // the callback is turned into a test failure here.
                        failOnException("Extract unit events Failed", inEx);
                    }
                }
            });

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Re-hydrated in a new transaction, so the assertions read what the previous
                    // transaction saved.
                    ChargeableUnitEvent chgStrg = ChargeableUnitEvent.hydrate(bexuGkeyArray[0]);
                    assertNotNull("After PTD update: PaidThruDay is null ", chgStrg.getBexuPaidThruDay());
                    assertNotNull("Flex field is null.", chgStrg.getBexuFlexString01());

                    // The row is exported as SNX, wrapped in an argo:snx root element that carries
                    // the namespace and schema location, and validated against snx.xsd. This
                    // checks that every populated field serialises to schema-valid XML.
                    Element e = exportEntityViaSnx("ChargeableUnitEvent", bexuGkeyArray);
                    String unitXml = XmlUtil.toString(e, true);
                    LOGGER.info("unitXML: " + unitXml);
                    String xmlForValidation = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                            "          xsi:schemaLocation=\"http://www.talbero.com/argo snx.xsd\">"
                            + unitXml +
                            "</argo:snx>";
                    assertXmlValidationSuccess(xmlForValidation, "snx.xsd");
                }
            });

        } finally {
            // Cleanup runs even on failure: clear the storage setting, clear the complex-level
            // extract map, then purge the test container's units in a yard session.
            nullifyStorageCueCpx();
            startHibernateAtCpx11();
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
            endHibernate();
            startHibernateAtYard1111();
            purgeUnitsByEqId(ctrId);
            endHibernate();
        }
    }

    /**
     * Sets handling reason, restow type and intended outbound visit on the ufv before discharge.
     * It then requires every CUE extracted for that ufv to carry both a restow type and a restow
     * reason, and deletes the events and rows it produced.
     */
    public void testUpdateSparcsDetailsAfterDischargeLoad() {
        LOGGER.info("** testUpdateSparcsDetailsAfterDischargeLoad **");
        String ctrId = ArgoTestUtil.getUniqueId("BIXU");
        String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
        String lineId1 = ArgoTestUtil.getUniqueId("LNES", 4);
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        yard.getYrdFacility();
        ContextHelper.getThreadUserContext();
        try {
            setStorageCueCpx();
            startHibernateAtCpx11();
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getXMLString());
            endHibernate();
            startHibernateAtYard1111();
            LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId1);
            lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, lineId1);
            lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.00);
            lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
            endHibernate();

            FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId1);
            stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId1);
            BizResponse response = stowPlanContainer(stowChanges);
            assertTrueResponseSuccess(response);
            final Serializable ufvGkey = extractUfvGkeyFromResponse(response);
            //Updating handling reason, restow type and intended outbound visit on the UFV
            startHibernateAtYard1111();
            CarrierVisit vesselVisit = CarrierVisit.findCarrierVisit(getFcy111(), LocTypeEnum.VESSEL, vvId);
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            // These values are set before the discharge, so the rows created by the discharge can
            // pick them up. The loop below asserts the restow fields on each row.
            ufv.setUfvHandlingReason(HandlingReasonEnum.TERMINAL);
            ufv.setUfvRestowType(RestowTypeEnum.RESTOW);
            ufv.setUfvIntendedObCv(vesselVisit);
            endHibernate();

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();
            //Now Load the result after the discharge process
            List<ChargeableUnitEvent> chargeEvents = UnitEventExtractManager.getExtractedRecordListByUnitFacilityGkey((Long) ufvGkey);
            // A null or empty list skips the check, so the assertion only applies to rows that
            // exist.
            if (chargeEvents != null && !chargeEvents.isEmpty()) {
                for (ChargeableUnitEvent chargeEvent : chargeEvents) {
                    LOGGER.warn(chargeEvent.getBexuEventType() + " => " + chargeEvent.getBexuRestowType() + " => " + chargeEvent.getBexuRestowReason());
                    assertTrue("Restow type and Restow Reason are not updated properly", (chargeEvent.getBexuRestowType() != null && chargeEvent.getBexuRestowReason() != null));
                }
            }

            //find events in EVNT
            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
            // Cleanup: the event history of the ufv's unit supplies event gkeys, the extracted
            // events for those gkeys are deleted, and then the CUE rows for the ufv.
            List<Event> srvList = srvcMgr.getEventHistory(UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit());
            // The set is sized to the history list and drops any duplicate gkeys before the
            // delete.
            Set<Serializable> eventGkeys = new HashSet<Serializable>(srvList.size());
            if (!srvList.isEmpty()) {
                for (Event ev : srvList) {
                    eventGkeys.add(ev.getEvntGkey());
                }
            }
            UnitEventExtractManager.deleteExtractedEvents(eventGkeys);
            UnitEventExtractManager.deleteRecordByUnitGkey(ufvGkey);
            endHibernate();

        } catch (BizViolation e) {
            // A BizViolation fails the test, and the return is reached only if failOnException
            // does not throw. The finally block clears the settings in both cases.
            failOnException("", e);
            return;
        } finally {
            nullifyStorageCueCpx();
            startHibernateAtCpx11();
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
            endHibernate();
        }
    }

    /**
     * Writes the default extract map at OPERATOR scope, discharges a pre-advised FCL container and
     * strips it. It then expects more than one STORAGE or REEFER row for the equipment, and the
     * FCL row must have an event end time.
     */
    public void testCreateChargeableEmptyStoragetAfterStrip() {
        LOGGER.info("** testCreateChargeableEmptyStoragetAfterStrip **");
        setStorageCueCpx();
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        UserContext user = ContextHelper.getThreadUserContext();
        // Fixed ids are used here, so the unit and visit are purged first to let reruns start
        // clean.
        String eqtypId = "2300";
        String vesselEqId = "stpu1234081";
        String vesselVisitId = "TstStripVsl";
        purgeUnitsByEqId(vesselEqId);
        purgeCarrierVisit(vesselVisitId);
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        // The scope gkey is level 1 of the user's scope coordinates. The setting is persisted at
        // OPERATOR scope through the ConfigProvider bean, not through setSetting in a complex
        // session.
        Serializable scopeGkey = user.getScopeCoordinate().
                getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1);
        cp.persistConfigSetting(user, InventoryConfig.BILLING_EXTRACT_MAP, getXMLString(), ArgoScope.OPERATOR, scopeGkey);
        try {
            Equipment eq = findOrCreateTestContainer(vesselEqId, eqtypId);
            CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(facility, "JCLASS", "DISC", "JASON", vesselVisitId, "BILCVES", "BILCVESNM",
                    "BILCLYD", "BILCCAL1", "BILCIBVOY1", "BILCOBVOY1", null);
            // Finds an advised or active unit for this equipment, or creates one inbound on the
            // visit. The advise call then places it at the vessel position.
            Unit unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
            unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            // The visit is moved to INBOUND and then, together with its units, to ARRIVED before
            // the discharge. Every manager-driven discharge in this suite follows this order.
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            // Flushing writes the pending unit and visit changes before the discharge reads them.
            flushHibernate();
            try {
                getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);
                TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
                // Stripping the discharged FCL unit is the step expected to close the FCL storage
                // row and open an empty one.
                tm.stripUnit(unit.getUnitActiveUfv(), null, false, null, "stripped");
                // Filters rows by equipment id and by event type STORAGE or REEFER. The equipment
                // id is shared by the FCL unit and the empty unit, so both rows match.
                DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, vesselEqId))
                        .addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_EVENT_TYPE, new Serializable[]{"STORAGE", "REEFER"}));
                List byDomainQuery = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                // More than one row is needed: the FCL row from the discharge plus the empty row
                // from the strip.
                assertTrue("In addition to FCL chargeable event, MTY chargeable event also have to be created", byDomainQuery.size() > 1);
                Iterator it = byDomainQuery.iterator();
                while (it.hasNext()) {
                    ChargeableUnitEvent unitEvent = (ChargeableUnitEvent) it.next();
                    LOGGER.warn("Chargeable Event : " + unitEvent.getBexuEqId() + "**" + unitEvent.getBexuFreightKind() + "**" + unitEvent.getBexuEventEndTime() + "**" + unitEvent.getBexuUfvTimeOut());
                    // Only the FCL row must have an end time, because it is the one closed by the
                    // strip. Other rows are only logged.
                    if ("FCL".equals(unitEvent.getBexuFreightKind())) {
                        assertNotNull("Event End Time and Time out should be updated for the FCL unit after stripped", unitEvent.getBexuEventEndTime());
                    }
                }
            } catch (BizViolation e) {
                failOnException("", e);
            }
        } catch (BizViolation e) {
            failOnException("", e);
        }
        endHibernate();
    }

    /**
     * Creates a yard reefer that needs power but is unpowered, adds a ReeferRecord through CRUD,
     * enables reefer CUE creation at OPERATOR scope, and switches power on. If a REEFER row is
     * found, its type must be REEFER.
     */
    public void testCreateReeferWhenPowerOnStatus() {
        LOGGER.info("** testCreateReeferWhenPowerOnStatus **");
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        UserContext user = ContextHelper.getThreadUserContext();
        String reeferEqId = "BILRF99991234";
        String cvId = "BILRFVE";
        String reefertyp = "23R1";
        purgeUnitsByEqId(reeferEqId);
        purgeCarrierVisit(cvId);
        Unit unit = null;
        try {
            CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, cvId);
            Equipment reeferEq = findOrCreateTestContainer(reeferEqId, reefertyp);
            //Create a reefer unit in the yard
            unit = createYardUnit(reeferEq, yard, "B123.1", ibCv, CarrierVisit.getGenericTruckVisit(complex));
            // The unit starts as requiring power but unpowered, so that turning power on later is
            // a real change of state.
            unit.setUnitRequiresPower(Boolean.TRUE);
            unit.setUnitIsPowered(Boolean.FALSE);
        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();

        //create a reefer record via CRUD
        FieldChanges changes = new FieldChanges();
        // If creating the unit failed, the record is requested without a unit reference.
        if (unit != null) {
            changes.setFieldChange(UnitField.RFREC_UNIT, unit.getUnitGkey());
        }
        changes.setFieldChange(UnitField.RFREC_TIME, new Date());
        changes.setFieldChange(UnitField.RFREC_RETURN_TMP, new Double(1.0));
        changes.setFieldChange(UnitField.RFREC_IS_POWERED, Boolean.FALSE);
        CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "ReeferRecord", null, changes);

        // create reefer config value
        Serializable scopeGkey = null;
        try {
            startHibernateAtYard1111();
            ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
            scopeGkey = user.getScopeCoordinate().
                    getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1);
            cp.persistConfigSetting(user, InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE, ArgoScope.OPERATOR, scopeGkey);
            UnitEquipment ue = null;
            Equipment eq = null;
            if (unit != null) {
                // Powering the unit with the reefer creation setting on is meant to produce the
                // REEFER row looked up next.
                unit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
                ue = unit.getUnitPrimaryUe();
                eq = ue.getUeEquipment();
            }
            ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitReeferEvent(facility, eq, ChargeableUnitEventTypeEnum.REEFER, unit);
            // A null row skips the check. The assertion only compares the event type of a row that
            // was found.
            if (cue != null) {
                assertEquals("REEFER event record in ChargeableCtrEvent is not created", ChargeableUnitEventTypeEnum.REEFER.getKey(), cue.getBexuEventType());
            }
            if (ue != null) {
                // Cleanup deletes rows keyed by the primary equipment's gkey.
                UnitEventExtractManager.deleteRecordByUnitGkey(ue.getUeEquipment().getEqGkey());
            }
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
            return;
        } finally {
            endHibernate();
            // The reefer setting is reset to null at the same OPERATOR scope gkey it was written
            // with.
            if (scopeGkey != null) {
                ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
                cp.persistConfigSetting(user, InventoryConfig.BILLING_CREATE_REEFER, null, ArgoScope.OPERATOR, scopeGkey);
            }
        }
    }

	/**
	 * Creates a yard reefer with a truck inbound and a vessel outbound, then powers it and
	 * extracts its events. It finds the QUEUED UNIT_POWER_CONNECT row for the ufv and requires an
	 * outbound id on it, which shows that a non-move row gets outbound visit details.
	 */
	public void testOutboundDetailsForNotMoveCUE() {

		LOGGER.info("** testOutboundDetailsForNotMoveCUE **");
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		UserContext user = ContextHelper.getThreadUserContext();
		String reeferEqId = "BILRF99991239";
		String cvId = "BILRFVEMV";
		String reefertyp = "23R1";

		purgeUnitsByEqId(reeferEqId);
		purgeCarrierVisit(cvId);
		Unit unit = null;
		UnitFacilityVisit ufv = null;
		Serializable ufvGkey = null;
		try {
			CarrierVisit obCv = getVvFinder().createTestVesselVisit(facility,"JCLASS","DIS1C","JASON1", cvId,"SPCVES","SPCVESNM","SPCLYD","SPCCAL2","SPCIBVOY2","SPCOBVOY2",null);
			Equipment reeferEq = findOrCreateTestContainer(reeferEqId,reefertyp);
			// Unlike the previous test, the outbound side is the vessel visit, so the extracted
			// row has an outbound id to carry.
			unit = createYardUnit(reeferEq, yard, "B123.1", CarrierVisit.getGenericTruckVisit(complex), obCv);

			unit.setUnitRequiresPower(Boolean.TRUE);
			unit.setUnitIsPowered(Boolean.FALSE);

		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		endHibernate();
		FieldChanges changes = new FieldChanges();
		if (unit != null) {
			changes.setFieldChange(UnitField.RFREC_UNIT, unit.getUnitGkey());
		}
		changes.setFieldChange(UnitField.RFREC_TIME, new Date());
		changes.setFieldChange(UnitField.RFREC_RETURN_TMP, new Double(1.0));
		changes.setFieldChange(UnitField.RFREC_IS_POWERED, Boolean.FALSE);
		CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "ReeferRecord", null, changes);
		startHibernateAtYard1111();
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		Serializable scopeGkey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1);
		cp.persistConfigSetting(user,InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE, ArgoScope.OPERATOR, scopeGkey);

		UnitEquipment ue = null; 
		Equipment eq = null;
		try {
			if(unit != null){
				unit.updateOnPowerStatus(Boolean.TRUE,Boolean.TRUE,Boolean.TRUE);
				ue = unit.getUnitPrimaryUe();
				eq = ue.getUeEquipment();
				ufv = unit.getUfvForFacilityLiveOnly(facility);
				// The ufv gkey is kept as a Serializable because the extraction and the query
				// below run in a later session.
				ufvGkey = ufv !=null ? ufv.getPrimaryKey():null;
			}
		}catch(BizViolation inBizViolation){
			failOnException("",inBizViolation);
		}
		// This lookup and its cleanup repeat the previous test. The cue found here is used later
		// only if the query for UNIT_POWER_CONNECT returns nothing.
		ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitReeferEvent(facility, eq, ChargeableUnitEventTypeEnum.REEFER, unit);
		if(cue != null){
			assertEquals("REEFER event record in ChargeableCtrEvent is not created", ChargeableUnitEventTypeEnum.REEFER.getKey(), cue.getBexuEventType());

		}
		if(ue != null){
			UnitEventExtractManager.deleteRecordByUnitGkey(ue.getUeEquipment().getEqGkey());
		}
		endHibernate();

		try
		{
			startHibernateAtYard1111();
			UnitEventExtractor uee = new UnitEventExtractorPea();
			// Extraction runs in a fresh session after the power change has been committed.
			uee.extractUnitEvents(new Serializable[]{ufvGkey});
		}catch(BizViolation inBizViolation){
			failOnException("",inBizViolation);
		}
		// Matches QUEUED rows for this ufv whose event type is UNIT_POWER_CONNECT.
		DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS,"QUEUED")).addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufvGkey))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, EventEnum.UNIT_POWER_CONNECT));
		List chargeableEvents = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		// When the query finds rows, the first one replaces the cue from the earlier lookup before
		// its outbound id is checked.
		if(!chargeableEvents.isEmpty()){
			cue = (ChargeableUnitEvent)chargeableEvents.get(0);
		}
		assertNotNull("Ouotbound details are not updated ",cue.getBexuObId());

		// Cleanup gathers the unit's event gkeys from its history, deletes the extracted events,
		// and then deletes rows by equipment gkey.
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		List srvList = srvcMgr.getEventHistory(unit);
		Collection eventGkeys = new HashSet();
		if(!srvList.isEmpty()){
			for(int i=0; i<srvList.size();i++){
				Event ev = (Event)srvList.get(i);
				eventGkeys.add(ev.getEvntGkey());
			}
		}
		UnitEventExtractManager.deleteExtractedEvents(eventGkeys);

		if(ue != null){
			UnitEventExtractManager.deleteRecordByUnitGkey(ue.getUeEquipment().getEqGkey());
		}
		endHibernate();
		nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
		nullifyStorageCueCpx();
	}

	/**
	 * With the update-on-entity-update map in place, creates STORAGE and REEFER rows, marks the
	 * reefer row INVOICED, and changes the unit category to DOMESTIC. The storage row must follow
	 * the change; the invoiced reefer row must keep both its status and its category.
	 */
	public void testUpdateUnitData() {
		String ctrId = ArgoTestUtil.getUniqueId("BIZU", 7);
		String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
		String lineId = ArgoTestUtil.getUniqueId("JAS", 5);
		try {
			/** set billing settings config */
			startHibernateAtCpx11();
			String xml = getXmlFromClassPath();
			// The update map from UnitExtractMap.xml is the setting under test.
			// createCueByStowDischarge resets only the storage and reefer settings, so this one
			// stays in place until the finally block.
			setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, xml);
			endHibernate();

			// The helper stow-plans, powers and discharges the container, asserts that a row
			// exists for each listed type, and returns the ufv gkey.
			Serializable ufvGkey = createCueByStowDischarge(ctrId, vvId, lineId, new ChargeableUnitEventTypeEnum[]{ChargeableUnitEventTypeEnum.STORAGE, ChargeableUnitEventTypeEnum.REEFER}, Boolean.TRUE);
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();
			Serializable unitGkey = unit.getUnitGkey();
			/**check event exists */
			ChargeableUnitEvent storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(getFcy111(), ufv, ChargeableUnitEventTypeEnum.STORAGE);
			assertNotNull("Storage event not created!", storageEvent);
			Serializable storageCueGkey = storageEvent.getBexuGkey();
			ChargeableUnitEvent reeferEvent = UnitEventExtractManager.findExistingChargeableUnitReeferEvent(getFcy111(), Container.findContainer(ctrId), ChargeableUnitEventTypeEnum.REEFER, unit);
			assertNotNull("Reefer event not created!", reeferEvent);
			Serializable reeferCueGkey = reeferEvent.getBexuGkey();
			// The reefer row is marked INVOICED in this session. Ending the session commits the
			// change before the unit update.
			reeferEvent.setBexuStatus("INVOICED");
			// The category is captured before the update, so the invoiced row can be compared
			// against its old value.
			String reeferCategory = reeferEvent.getBexuCategory();
			endHibernate();
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			FieldChanges fc = new FieldChanges();
			fc.setFieldChange(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.DOMESTIC);
			// The category change is applied through field changes and an explicit update, the
			// path that the update-on-entity-update map is tested against.
			unit.applyFieldChanges(fc);
			_hibernateApi.update(unit);
			endHibernate();

			startHibernateAtYard1111();
			storageEvent = ChargeableUnitEvent.hydrate(storageCueGkey);
			// The queued storage row must now hold the DOMESTIC key.
			assertEquals(storageEvent.getBexuCategory(), UnitCategoryEnum.DOMESTIC.getKey());
			reeferEvent = ChargeableUnitEvent.hydrate(reeferCueGkey);
			assertEquals("INVOICED", reeferEvent.getBexuStatus());
			// The invoiced reefer row must keep its pre-update category; the message names the row
			// and its status.
			assertEquals("Unexpected update found on reefer cue " + reeferEvent + " with status " + reeferEvent.getBexuStatus(), reeferCategory, reeferEvent.getBexuCategory());
		} finally {
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
			endHibernate();
		}
	}

	/**
	 * Stow-plans a container, sets it to MTY and discharges it, then stuffs it. The MTY storage
	 * row must get an end time, and the new ufv created by the stuff must get its own storage row.
	 */
	public void testCreateChargeableStorageEventWhenStuffingCtr() {
		LOGGER.info("** testCreateChargeableStorageEventWhenStuffingCtr **");
		String ctrId = ArgoTestUtil.getUniqueId("BILU");
		String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
		String lineId1 = ArgoTestUtil.getUniqueId("LNES", 4);
		try {
			/** set storage config */
			setStorageCueCpx();
			/** set billing settings config */
			startHibernateAtCpx11();
			String xml = getXMLString();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, xml);
			endHibernate();
			/** set the unit line credit status to OAC  */
			startHibernateAtYard1111();
			LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId1);
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, lineId1);
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000D);
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();
			/** stow plan the container */
			FieldChanges vsfc = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId1);
			vsfc.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId1);

			BizResponse response = stowPlanContainer(vsfc);
			assertTrueResponseSuccess(response);

			Serializable ufvGkey = extractUfvGkeyFromResponse(response);
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();
			// The unit is made MTY before discharge, so the discharge produces an empty storage
			// row and the unit is eligible to be stuffed.
			unit.setUnitFreightKind(FreightKindEnum.MTY);
			unit.getUnitGkey();
			endHibernate();
			/** discharge the container from the vessel */
			BizResponse response2 = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(response2);
			sleep(2);

			startHibernateAtYard1111();
			ufv = UnitFacilityVisit.hydrate(ufvGkey);
			TransloadManager tm = (TransloadManager)Roastery.getBean("transloadManager");
			// stuffUnit returns a new ufv. Its gkey is the key for the loaded storage row checked
			// below.
			UnitFacilityVisit stuffedUfv = tm.stuffUnit(ufv,null,false,null,"stuffed");
			Serializable stuffedUfvGkey = stuffedUfv.getUfvGkey();

			endHibernate();
			startHibernateAtYard1111();
			/** check the chargeable storage events after stuffing */
			ChargeableUnitEvent mtyCue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("MTY chargeable event not found ", mtyCue);
			assertNotNull("Event End Time should be updated for the MTY unit after stuffing", mtyCue.getBexuEventEndTime());

			ChargeableUnitEvent stuffedCue = findByUfvGkeyAndEventType(stuffedUfvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("In addition to MTY chargeable event, FCL chargeable event also have to be created", stuffedCue);
			endHibernate();
		} catch (BizViolation e) {
			failOnException("", e);
		}
		finally {
			endHibernate();
			nullifyStorageCueCpx();
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
			endHibernate();
		}
	}

	/**
	 * Maps bexuFlexString01 and bexuFlexString02 to the inbound carrier's out- and in-voyage
	 * numbers. It then extracts the UNIT_DISCH row of a discharged container and requires both
	 * flex strings to be non-null.
	 */
	public void testVoyageNumberForLine() {
		String ctrId = ArgoTestUtil.getUniqueId("TESU");
		String vvId = ArgoTestUtil.getUniqueId("TESV", 4);
		String lineId1 = ArgoTestUtil.getUniqueId("JSN", 5);
		try {
			/** set storage config */
			setStorageCueCpx();
			/** set billing settings config */
			startHibernateAtCpx11();
			String xml = getXMLStringWithCarrierVoyage();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, xml);
			endHibernate();
			startHibernateAtYard1111();
			/** stow plan the container */
			FieldChanges vsfc = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId1);
			vsfc.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId1);

			BizResponse response = stowPlanContainer(vsfc);
			assertTrueResponseSuccess(response);

			Serializable ufvGkey = extractUfvGkeyFromResponse(response);
			startHibernateAtYard1111();
			CarrierVisit.findCarrierVisit(getFcy111(), LocTypeEnum.VESSEL,vvId);

			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			Unit unit = ufv.getUfvUnit();
			unit.getUnitGkey();
			endHibernate();
			/** discharge the container from the vessel */
			BizResponse response2 = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(response2);


			startHibernateAtYard1111();

			// Discharge alone does not give a UNIT_DISCH row, so the events are extracted
			// explicitly before the lookup.
			UnitEventExtractor uee = new UnitEventExtractorPea();
			uee.extractUnitEvents(new Serializable[]{ufvGkey});

			ChargeableUnitEvent chgStrg = findByUfvGkeyAndEventType(ufvGkey, ctrId, "UNIT_DISCH");
			assertNotNull(chgStrg);
			CarrierVisit cv2=CarrierVisit.findCarrierVisit(getFcy111(), LocTypeEnum.VESSEL,vvId);
			assertNotNull(cv2);
			assertNotNull("Flex field1 can not be null.",chgStrg.getBexuFlexString01());
			assertNotNull("Flex Field2 can not be null " ,chgStrg.getBexuFlexString02());

			assertNotNull("Outbound voyage number doesn't match ",chgStrg.getBexuFlexString01());
			assertNotNull("Inbound voyage number doesn't match " , chgStrg.getBexuFlexString02());
			endHibernate();
		}catch (BizViolation e) {
			failOnException("", e);
		}

		finally {
			setStorageCueCpx();
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
			endHibernate();
			startHibernateAtYard1111();
			purgeUnitsByEqId(ctrId);
			endHibernate();
		}
	}


	/**
	 * Shows that discharge alone leaves no UNIT_DISCH row for the ufv and facility, and that
	 * extracting the unit's events then creates exactly one.
	 */
	public void testCreateChargeableDischageEventAfterExtract() {
		String cntrId = ArgoTestUtil.getUniqueId("MSNU");
		String cvId = ArgoTestUtil.getUniqueId("MSNV", 4);
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		assertNotNull(yard);
		Facility facility = yard.getYrdFacility();
		Unit unit = null;
		try {
			Equipment equip = findOrCreateTestContainer(cntrId, "2200");
			CarrierVisit ibCv = createTestVesselVisit(cvId, "POPEYE");
			unit = findOrCreatePreadvisedVesselUnit(ibCv, equip, "123123", null);
			unit.adviseToFacility(facility, LocPosition.createLocPosition(ibCv, null, null), null);
			
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			ibCv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, ibCv, null,false);

			flushHibernate();
			getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), ibCv.getCvCvd(), null, null, null);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		assertNotNull("Unit not created ", unit);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
		assertNotNull("UnitFacilityVisit not created ", ufv);
		Serializable ufvGkey = ufv.getPrimaryKey();
		endHibernate();

		startHibernateAtYard1111();

		// Matches ufv gkey, facility and UNIT_DISCH type. getUniqueEntityByDomainQuery expects at
		// most one row, so null here means that none exists yet.
		DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufvGkey))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, facility.getPrimaryKey())).addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, EventEnum.UNIT_DISCH));
		ChargeableUnitEvent cue = (ChargeableUnitEvent) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		assertNull("Chargeable Unit Event will be null, since UNIT_DISCHARGE event doesnot create a billing event", cue);

		UnitEventExtractor uee = new UnitEventExtractorPea();
		try {
			// At least one extracted row is required before the same query is run again.
			int extratedRows = uee.extractUnitEvents(new Serializable[]{ufvGkey});
			assertTrue("Minimum 1 record is expected to be extracted", extratedRows >= 1);
			DomainQuery dq1 = QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufvGkey))
					.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, facility.getPrimaryKey())).addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, EventEnum.UNIT_DISCH));
			ChargeableUnitEvent cue1 = (ChargeableUnitEvent) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq1);
			assertNotNull("Chargeable Unit Event will now have UNIT_DISCHARGE in the billing event", cue1);
		} catch (BizViolation e) {
			failOnException("", e);
		} finally {
			// The purge runs in the same session in the finally block, so the container is removed
			// even when an assertion fails.
			purgeUnitsByEqId(cntrId);
			endHibernate();
		}

	}

	/**
	 * Builds a yard unit with a truck inbound and a vessel outbound, adds line MSZ as a partner
	 * line of that visit, and maps the flex strings to outbound carrier voyage numbers. If a
	 * UNIT_DISCH row exists after extraction, its flex strings must equal the expected literals.
	 */
	public void testOutVslVoyageNumberForSharedLine() {
        setStorageCueCpx();
        startHibernateAtYard1111();
   		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		UserContext user = ContextHelper.getThreadUserContext();
		String eqtypId = "2200";
        String cntrId = "MECC1231234";
        String carrierVstId = "MEVISVSL1";

		purgeUnitsByEqId(cntrId);
		purgeCarrierVisit(carrierVstId);

        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        Serializable scopeGkey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());
        // The outbound-voyage extract map is written at OPERATOR scope, as in the other
        // ConfigProvider-based tests.
        cp.persistConfigSetting(user, InventoryConfig.BILLING_EXTRACT_MAP, getXMLStringOutboundCarrierVoyage(), ArgoScope.OPERATOR, scopeGkey);


        Unit unit = null;
		try {
			Equipment eq = findOrCreateTestContainer(cntrId, eqtypId);
			CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(facility, "VESCLSS", "VSSERV1", "ZSM", carrierVstId, "VESMSN01", "VM MADHO", "VMLYD1", "VMCLL1", "123", "234", null);

            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

            unit = createYardUnit(eq, ContextHelper.getThreadYard(), "C123.1", someTruck, vesselVisit);

            // MSZ becomes a partner line on the vessel visit and the unit's line operator, which
            // is the shared-line case named by the test.
            LineOperator line = LineOperator.findOrCreateLineOperator("MSZ");
            getVvFinder().addVesselVisitPartnerLine(vesselVisit, line);
            unit.setUnitLineOperator(line);

			// Preadvise the unit to the facility
			unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);

			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            flushHibernate();

			getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);

		} catch (BizViolation bv) {
			failOnException("failed on exception", bv);
		}

		assertNotNull("Unit not created ", unit);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
		assertNotNull("UnitFacilityVisit not created ", ufv);
		Serializable ufvGkey = ufv.getPrimaryKey();
		endHibernate();

		try {
            startHibernateAtYard1111();
            UnitEventExtractor  uee = new UnitEventExtractorPea();
            uee.extractUnitEvents(new Serializable[]{ufvGkey});

            ChargeableUnitEvent chgStrg = findByUfvGkeyAndEventType(ufvGkey, cntrId, "UNIT_DISCH");
            // The flex assertions apply only when a UNIT_DISCH row was extracted. If there is
            // none, the test goes straight to cleanup.
            if (chgStrg != null) {
                assertNotNull("Flex field1 can not be null.", chgStrg.getBexuFlexString01());
                assertNotNull("Flex Field2 can not be null ", chgStrg.getBexuFlexString02());
                assertEquals("Outbound voyage number doesn't match ", "outTest", chgStrg.getBexuFlexString01());
                assertEquals("Inbound voyage number doesn't match ", "inTest", chgStrg.getBexuFlexString02());
            }

            //Delete Event from event history & CUE
            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
            List srvList=srvcMgr.getEventHistory(unit);
            Collection eventGkeys = new HashSet<Serializable>();
            if (!srvList.isEmpty()) {
                for (int i = 0; i < srvList.size(); i++) {
                    Event ev = (Event) srvList.get(i);
                    eventGkeys.add(ev.getEvntGkey());
                }
            }
            UnitEventExtractManager.deleteExtractedEvents(eventGkeys);
            if (unit.getUnitPrimaryUe() != null) {
                UnitEventExtractManager.deleteRecordByUnitGkey(unit.getUnitPrimaryUe().getUeEquipment().getEqGkey());
            }
        } catch (BizViolation inBizViolation) {
			failOnException("",inBizViolation);
        } finally {
			endHibernate();
            nullifyStorageCueCpx();
            nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
		}
	}

    /**
     * Backdates the ufv by two days around the discharge, then off-hires and on-hires it to a
     * second line with that date. The storage row's end time and time out must equal the apply
     * date, and the ufv time out must fall on the same day.
     */
    public void testCalculateAllTimeAfterOnHireOffHire() {
        String ctrId = ArgoTestUtil.getUniqueId("BIXU");
        String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
        String line1 = ArgoTestUtil.getUniqueId("NEKL", 4);
        String line2 = ArgoTestUtil.getUniqueId("KIRL", 4);
        try {
            setStorageCueCpx();
            startHibernateAtCpx11();
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getXMLString());
            endHibernate();
            startHibernateAtYard1111();
            // Both lines get a name, a guarantee limit and OAC credit; the second line is the
            // on-hire target.
            for (String lineId : new String[]{line1, line2}) {
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                line.setFieldValue(ArgoRefField.BZU_NAME, lineId);
                line.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.00d);
                line.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
            }

            endHibernate();
            FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, line1);
            stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, line1);
            BizResponse response = stowPlanContainer(stowChanges);
            assertTrueResponseSuccess(response);
            Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            // 48 × 60 × 60 × 1000 = 172,800,000 ms, which is two days, so oldDate is two days
            // before the current time.
            final long twoDays = 48 * 60 * 60 * 1000L;
            Date oldDate = new Date(TimeUtils.getCurrentTimeMillis() - twoDays);
            // The minute-precision format means only year to minute is compared. For example,
            // 10:15:42.123 and 10:15:00 both format to the same string, so seconds lost in storage
            // cannot fail the check.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String oldDateStr = dateFormat.format(oldDate);
            startHibernateAtYard1111();
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            // The creation time is backdated before the discharge, in its own session.
            ufv.setUfvCreateTime(oldDate);
            endHibernate();

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();
            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            // The time in is backdated in a separate session after the discharge completes.
            ufv.setUfvTimeIn(oldDate);
            endHibernate();

            // The on-hire checks run only if BILLING_CREATE_STORAGE is a String[] containing
            // "PRIMARY". Any other value, including null (which also fails instanceof), skips them
            // and the test passes.
            boolean isSettingPersisted = false;
            startHibernateAtCpx11();
            Object setting = getSetting(InventoryConfig.BILLING_CREATE_STORAGE);
            if (setting != null && setting instanceof String[]) {
                String[] settings = (String[]) setting;
                for (String stng : settings) {
                    if ("PRIMARY".equals(stng)) {
                        isSettingPersisted = true;
                        // isSettingPersisted was just set to true, so the loop always ends at the
                        // first "PRIMARY" entry.
                        if (isSettingPersisted) {
                            break;
                        }
                    }
                }
            }
            endHibernate();

            if (isSettingPersisted) {
                startHibernateAtYard1111();
                ChargeableUnitEvent storageEvent = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
                assertNotNull("Storage event not created", storageEvent);
                Serializable cueGkey = storageEvent.getBexuGkey();

                LineOperator line2Obj = LineOperator.findOrCreateLineOperator(line2);
                Serializable line2Gkey = line2Obj.getBzuGkey();
                endHibernate();

                // The second line's gkey is the new line operator, and oldDate is the apply date
                // used for ending the old row.
                BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufvGkey}, line2Gkey, oldDate);
                assertTrueResponseSuccess("Problem in OffHire/ OnHire", bizResponse);

                startHibernateAtYard1111();
                storageEvent = ChargeableUnitEvent.hydrate(cueGkey);
                ufv = UnitFacilityVisit.hydrate(ufvGkey);

                assertNotNull("Storage event not created", storageEvent);
                // End time and row time out are compared as minute strings with the apply date.
                assertTrue("CUE EndTime is not equal to Apply Date", dateFormat.format(storageEvent.getBexuEventEndTime()).equals(oldDateStr));
                assertTrue("CUE UFV TimeOut is not equal to Apply Date", dateFormat.format(storageEvent.getBexuUfvTimeOut()).equals(oldDateStr));
                // The ufv time out needs only to fall on the same day as the apply date in the
                // user's timezone.
                assertTrue("Unit's TimeOut (UFV TimeOut) is not equal to Apply Date", DateUtil.isSameDay(ufv.getUfvTimeOut(), oldDate, ContextHelper.getThreadUserTimezone()));
                endHibernate();
            }
        } finally {
            nullifyStorageCueCpx();
            nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
        }
    }


    /**
     * Uses lambda sessions and fixed ids to stow-plan a STORAGE-category container, backdate it,
     * discharge it, and off-hire/on-hire it to another line. The active unit must still be STORAGE
     * and MTY, and its storage row must hold the MTY key.
     */
    public void testAfterOnHireOffHireForMty() {
        String ctrId = "GANU5445223";
        String vvId = "GANV0023";
        String line1 = "DCF";
        String line2 = "DGC";
        // The line gkey is found inside a lambda and read outside it, so it travels in a
        // one-element array.
        Serializable[] ofHireLineGkey = new Serializable[1];

        // Two days before the current time, used both for backdating and as the apply date.
        Date oldDate = DateUtils.addDays(new Date(), -2);

        setStorageCueCpx();

        // The extract map is cleared before the lines are set up, so no flex mapping takes part in
        // this test.
        sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null)).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            for (String lineId : new String[]{line1, line2}) {
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                line.setFieldValue(ArgoRefField.BZU_NAME, lineId);
                line.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
            }

        }).throwIfError();

        FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, line1);
        stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, line1);
        // STORAGE category is given at stow-plan time; after the on-hire it must be unchanged.
        stowChanges.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
        BizResponse response = stowPlanContainer(stowChanges);
        assertTrueResponseSuccess(response);
        Serializable ufvGkey = extractUfvGkeyFromResponse(response);

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            ufv.setUfvCreateTime(oldDate);
        }).throwIfError();

        BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
        assertTrueResponseSuccess(dischResponse);

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            ufv.setUfvTimeIn(oldDate);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            ChargeableUnitEvent storageEvent = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
            assertNotNull("Storage event not created", storageEvent);

            LineOperator lineOp = LineOperator.findLineOperatorById(line2);
            ofHireLineGkey[0] = lineOp.getPrimaryKey();
        }).throwIfError();

        BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufvGkey}, ofHireLineGkey[0], oldDate);
        assertTrueResponseSuccess("Problem in OffHire/ OnHire", bizResponse);

        sessionForYard1111().invokeRunnable(() -> {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            Equipment eq = Equipment.findEquipment(ctrId);
            // After the on-hire the active unit is found by equipment, not through the original
            // ufv gkey.
            Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull(unit);
            assertTrue(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()));
            assertTrue(FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
            ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(getFcy111(), unit.getUnitActiveUfv(), ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull(cue);
            // The row is compared by the freight kind key, the same form the row stores.
            assertTrue(FreightKindEnum.MTY.getKey().equals(cue.getBexuFreightKind()));
        }).throwIfError();
    }


    /**
     * Discharges an IMPORT unit whose actual outbound is a generic truck, and backdates both the
     * ufv and its storage row. After off-hire/on-hire, the new active ufv's storage row must keep
     * IMPORT category, VESSEL inbound location type and TRUCK outbound location type.
     */
    public void testCheckCUEAfterOnHireOffHire() {
        final Date oldDate = getEffectiveDate(-2);

        try {
            setStorageCueCpx();
            startHibernateAtYard1111();
            String eqtypId = "2240";
            String eqId = ArgoTestUtil.getUniqueId("NEKU");
            String vesselVisitId = ArgoTestUtil.getUniqueId("NEVV", 4);

            Yard yard = ContextHelper.getThreadYard();
            Facility facility = yard.getYrdFacility();

            UserContext user = ContextHelper.getThreadUserContext();
            ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
            Serializable scopeGkey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());
            // The default extract map is written at OPERATOR scope through the ConfigProvider
            // bean.
            cp.persistConfigSetting(user, InventoryConfig.BILLING_EXTRACT_MAP, getXMLString(), ArgoScope.OPERATOR, scopeGkey);

            LineOperator line1 = LineOperator.findOrCreateLineOperator("NEKL");
            LineOperator line2 = LineOperator.findOrCreateLineOperator("KIRL");

            Equipment eq = findOrCreateTestContainer(eqId, eqtypId);
            CarrierVisit vesselVisit = createTestVesselVisit(vesselVisitId, "POPEYE");
            assertNotNull("CarrierVisit not Found", vesselVisit);

            Unit unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
            assertNotNull("Unit not Found", unit);
            unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);
            unit.setUnitIsPowered(Boolean.FALSE);
            // line1 and IMPORT category are set before discharge, so the first storage row is
            // created with them.
            unit.setUnitLineOperator(line1);
            unit.setUnitCategory(UnitCategoryEnum.IMPORT);

            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

            UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(facility);
            assertNotNull("UnitFacilityVisit not Found", ufv);
            // The generic truck becomes the actual outbound visit; the new row's outbound location
            // type must later be TRUCK.
            ufv.setUfvActualObCv(someTruck);

            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            flushHibernate();
            getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);

            ufv.setUfvCreateTime(oldDate);

            ChargeableUnitEvent storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(facility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull("Storage event not created", storageEvent);

            // Ufv times and the row's rule start day, event start time and ufv time in are all
            // backdated in the same session, so they commit together with the discharge changes.
            ufv.setUfvTimeComplete(oldDate);
            ufv.setUfvTimeIn(oldDate);

            storageEvent.setBexuRuleStartDay(oldDate);
            storageEvent.setBexuEventStartTime(oldDate);
            storageEvent.setBexuUfvTimeIn(oldDate);

            endHibernate();

            // Only gkeys are taken from the ufv and line objects of the ended session.
            BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufv.getUfvGkey()}, line2.getBzuGkey(), oldDate);
            assertTrueResponseSuccess("Problem in OffHire/ OnHire", bizResponse);

            startHibernateAtYard1111();
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull("Unit not Found", unit);

            ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull("UnitFacilityVisit not Found", ufv);

            ChargeableUnitEvent storageEvent2 = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(facility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull("Storage event not created", storageEvent2);
            // Category and location types are compared by enum name against the strings stored on
            // the row.
            assertTrue("CUE Category is not IMPORT", UnitCategoryEnum.IMPORT.getName().equals(storageEvent2.getBexuCategory()));
            assertTrue("CUE IBLocType was not updated correctly", CarrierModeEnum.VESSEL.getName().equals(storageEvent2.getBexuIbLocType()));
            assertTrue("CUE OBLocType was not updated correctly", CarrierModeEnum.TRUCK.getName().equals(storageEvent2.getBexuObLocType()));
            endHibernate();

        } catch (BizViolation e) {
            failOnException("", e);
        } finally {
            nullifyStorageCueCpx();
            nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
        }
    }

    /**
     * Testcase to verify user gets an error when trying to stuff the unit without the required goods and container weight.
     */

	public void testRequiredFieldForStuffedUnit() {
        // Turns UNIT_STUFF into a billable, notifiable event with a required and updatable effect
        // on unit.unitGoodsAndCtrWtKg. Stuffing an empty yard unit with no goods or weight must
        // then fail with EVENT_EFFECT_REQUIRES_FIELD_VALUE, and the effect is deleted afterwards.
        startHibernateAtYard1111();
        purgeUnitsByEqId("PAVU792036");
        endHibernate();

        startHibernateAtYard1111();

        EventType eventType = EventType.findOrCreateEventType("UNIT_STUFF", null, LogicalEntityEnum.UNIT, null);
        eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
        eventType.setFieldValue(ServicesField.EVNTTYPE_IS_NOTIFIABLE, Boolean.TRUE);
        _hibernateApi.saveOrUpdate(eventType);

        EventEffect eEffect = EventEffect.findOrCreateEventEffect("unit.unitGoodsAndCtrWtKg", eventType);
        // Marking the effect required is what makes the stuff request below fail when the weight
        // is null.
        eEffect.setFieldValue(ServicesField.EVNTEFF_IS_REQUIRED, Boolean.TRUE);
        eEffect.setFieldValue(ServicesField.EVNTEFF_IS_UPDATABLE, Boolean.TRUE);
        _hibernateApi.saveOrUpdate(eEffect);

        endHibernate();
        startHibernateAtYard1111();
        Serializable ufvGkey = null;
        try {
            UnitFacilityVisit ufv = makeUfv("PAVU792036", UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);
            // The unit must be MTY to be stuffed. The check below runs only when a freight kind is
            // set.
            unit.setUnitFreightKind(FreightKindEnum.MTY);
            ufvGkey = ufv.getUfvGkey();
            if (unit.getUnitFreightKind() != null) {
                assertTrue("Unit should be empty inorder to stuff in", FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
            }
            endHibernate();
        } catch (BizViolation b) {
            failOnException("", b);
        }
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges changes = new FieldChanges();
        // The request targets the ufv gkey as its primary key, with null goods id and null
        // goods-and-container weight, so the required effect field is missing.
        changes.setFieldChange(MetafieldId.PRIMARY_KEY, ufvGkey);
        changes.setFieldChange(InventoryGuiMetafield.STUFF_GOODS_ID, null);
        changes.setFieldChange(InventoryGuiMetafield.UNIT_GOODS_AND_CTR_WT_KG, null);
        sleep(2);
        CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, null);
        request.addCrudOperation(crud);
        // The invStuffUnit request runs outside any open session. The response must show failure
        // and contain the required-field message.
        BizResponse response = CrudDelegate.executeBizRequest(request, "invStuffUnit");
        assertTrue(response.hasRequestFailed());

        assertTrue("Expected the error EVENT_EFFECT_REQUIRES_FIELD_VALUE", response.containsMessage(ServicesPropertyKeys.EVENT_EFFECT_REQUIRES_FIELD_VALUE));

        startHibernateAtYard1111();

        EventType evtType = EventType.findEventType("UNIT_STUFF");
        EventEffect eEffects = EventEffect.findEventEffect("unit.unitGoodsAndCtrWtKg", evtType);
        // Only the event effect is removed, and only if it is still found.
        if (eEffects != null) {
            HibernateApi.getInstance().delete(eEffects, true);
        }

        endHibernate();
    }

    /**
     * Verifies that after an off-hire/ on-hire of a powered reefer unit, the storage and reefer CUE end time,
     * the CUE UFV time out and the unit's UFV time out all equal the apply date.
     */
    public void testCalculateAllTimeAfterOnHireOffHireforReefer() {

        // Sets up a power rule on both lines, a powered IMPORT reefer and backdated ufv times,
        // then discharges. It then off-hires and on-hires the unit to the second line with a date
        // two days back. Both the storage and reefer rows, and the retired ufv, must end at the
        // apply date at minute precision.
        Unit unit = null;
        UnitFacilityVisit retiredUfv = null;
        String eqtypId = "22R0";
        String ctrId = ArgoTestUtil.getUniqueId("JVSU");
        String vvId = ArgoTestUtil.getUniqueId("JMRV", 4);
        String lineId1 = ArgoTestUtil.getUniqueId("NEKL", 4);
        String lineId2 = ArgoTestUtil.getUniqueId("KIRL", 4);

        try {
            setStorageCueCpx();
            startHibernateAtCpx11();

			// Reefer CUE creation and the default extract map are both switched on at complex
			// level, and both are cleared in the finally block.
			setSetting(InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE);
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getXMLString());

            endHibernate();
            String startDay = "YARD_IN";
            String endDay = "YARD_OUT";

            // The calendar helper opens and ends its own session, so it is called between sessions
            // here.
            ArgoCalendar calendar = createTestPowerCalendar();
            startHibernateAtYard1111();
            String sruleIdPower = "UNIT TEST POWER RULE DAY24_HOUR ROUNDING";

            // The power rule is configured with YARD_IN/YARD_OUT days, DAY_24HOUR charging,
            // first-tier rounding 1, and round-up values of 12 hours and 30 minutes. It is then
            // updated explicitly.
            StorageRule rule = StorageRule.findOrCreatePowerRule(sruleIdPower, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE,
                    Boolean.TRUE, startDay, endDay, calendar);
            rule.setSrulePowerChargeBy(PowerChargeEnum.DAY_24HOUR);
            rule.setSrulePowerFirstTierRounding(1L);
            rule.setSruleRoundUpHours(12L);
            rule.setSruleRoundUpMinutes(30L);
            HibernateApi.getInstance().update(rule);
            Long sruleGkey = rule.getSruleGkey();
            LineOperator line1 = LineOperator.findOrCreateLineOperator(lineId1);
            Serializable lineGkey = line1.getPrimaryKey();
            LineOperator line2 = LineOperator.findOrCreateLineOperator(lineId2);
            endHibernate();


            // The overload with an equipment type stow-plans a 22R0 reefer type, not the default.
            FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId1, eqtypId);
            stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId1);
            BizResponse response = stowPlanContainer(stowChanges);

            assertTrueResponseSuccess(response);
            Serializable ufvGkey = extractUfvGkeyFromResponse(response);


            //Load the unit, attach the power rule to the lines and set its line operator.
            startHibernateAtYard1111();
            UnitFacilityVisit ufvYardIn = UnitFacilityVisit.hydrate(ufvGkey);
            unit = ufvYardIn.getUfvUnit();
            Serializable unitGkey = unit.getUnitGkey();
            unit.setUnitActiveUfv(ufvYardIn);
            // The rule value holder is filtered on ufvUnit.unitCategory = IMPORT. The unit is set
            // to IMPORT below so that the rule matches.
            ValueHolder ruleIncludeExemptVh = createPowerRule("ufvUnit.unitCategory", UnitCategoryEnum.IMPORT,
                    sruleIdPower, sruleGkey, 8, null);
            // Both lines are loaded by gkey in this session, because the earlier line objects
            // belong to an ended session. Both get the same power rule, so it applies before and
            // after the line change.
            line1 = (LineOperator) HibernateApi.getInstance().load(LineOperator.class, lineGkey);
            line2 = (LineOperator) HibernateApi.getInstance().load(LineOperator.class, line2.getPrimaryKey());
            line1.setLinePowerRuleDto(ruleIncludeExemptVh);
            line2.setLinePowerRuleDto(ruleIncludeExemptVh);

            unit.setUnitLineOperator(line1);
            endHibernate();

            startHibernateAtYard1111();
            // Update the power and reefer for this unit.
            try {
                unit = Unit.hydrate(unitGkey);
                unit.setUnitCategory(UnitCategoryEnum.IMPORT);
                unit.setUnitIsPowered(Boolean.TRUE);
                unit.setUnitRequiresPower(Boolean.TRUE);
                // The unit is powered, requires power and is IMPORT before discharge; the reefer
                // requirement sets 20 °C.
                unit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
                ReeferRqmnts rfrRqmnts = new ReeferRqmnts();
                rfrRqmnts.setRfreqTempRequiredC(20D);
                unit.getUnitGoods().setGdsReeferRqmnts(rfrRqmnts);

            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            } finally {
                endHibernate();
            }

            //set old date to 2 days back
            Date oldDate = getEffectiveDate(-2);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String oldDateStr = dateFormat.format(oldDate);
            startHibernateAtYard1111();
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            // The ufv times are backdated once before the discharge and again in the session after
            // it.
            ufv.setUfvTimeComplete(oldDate);
            ufv.setUfvTimeIn(oldDate);

            endHibernate();


            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));

            assertTrueResponseSuccess(dischResponse);
            startHibernateAtYard1111();

            ufv = UnitFacilityVisit.hydrate(ufvGkey);
            ufv.setUfvCreateTime(oldDate);
            ufv.setUfvTimeIn(oldDate);

            unitGkey = unit.getUnitGkey();

            // Both the storage and the reefer rows must exist after the discharge; their gkeys are
            // kept for the re-read after the on-hire.
            ChargeableUnitEvent storageEvent = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
            assertNotNull("Storage event not created", storageEvent);
            Serializable storageCueGkey = storageEvent.getBexuGkey();

            ChargeableUnitEvent reeferEvent = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.REEFER.getKey());
            assertNotNull("Reefer event not created", reeferEvent);
            Serializable reeferCueGkey = reeferEvent.getBexuGkey();
            endHibernate();

            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(InventoryField.UNIT_IS_POWERED, Boolean.TRUE);
            changes.setFieldChange(InventoryField.UNIT_REQUIRES_POWER, Boolean.TRUE);

            BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufvGkey}, line2.getBzuGkey(), oldDate);
            assertTrueResponseSuccess("Problem in OffHire/ OnHire", bizResponse);

            startHibernateAtYard1111();
            ChargeableUnitEvent storageEvent2 = ChargeableUnitEvent.hydrate(storageCueGkey);
            ChargeableUnitEvent reeferEvent2 = ChargeableUnitEvent.hydrate(reeferCueGkey);
            // The original ufv is re-read by gkey; after the on-hire it is the retired visit whose
            // time out is checked.
            retiredUfv = UnitFacilityVisit.hydrate(ufvGkey);

            assertNotNull("UnitFacilityVisit not Found", retiredUfv);
            assertNotNull("Storage event not created", storageEvent2);

            //verify CUE and Unit fields
            assertTrue("CUE EndTime is not equal to Apply Date", dateFormat.format(storageEvent2.getBexuEventEndTime()).equals(oldDateStr));
            assertTrue("CUE UFV TimeOut is not equal to Apply Date", dateFormat.format(storageEvent2.getBexuUfvTimeOut()).equals(oldDateStr));
            assertTrue("Unit's TimeOut (UFV TimeOut) is not equal to Apply Date", dateFormat.format(retiredUfv.getUfvTimeOut()).equals(oldDateStr));

            //Verify reefer CUE fields
            assertNotNull("Reefer event not created", reeferEvent2);
            assertTrue("CUE EndTime is not equal to Apply Date", dateFormat.format(reeferEvent2.getBexuEventEndTime()).equals(oldDateStr));
            assertTrue("CUE UFV TimeOut is not equal to Apply Date", dateFormat.format(reeferEvent2.getBexuUfvTimeOut()).equals(oldDateStr));
            assertTrue("Unit's TimeOut (UFV TimeOut) is not equal to Apply Date", dateFormat.format(retiredUfv.getUfvTimeOut()).equals(oldDateStr));
            endHibernate();
        } finally {
            nullifyStorageCueCpx();
        	nullifyConfigSettings(InventoryConfig.BILLING_CREATE_REEFER, InventoryConfig.BILLING_EXTRACT_MAP);
        }
    }

    /**
     * Verification to test DrayStatus of CUE and Unit are same.
     * Test Cases:
     * 1. Pre-advised Unit to Yard.
     * 2. Vessel visit, Advised Inbound and then set active containers.
     * 3. Set DrayStatus on the unit (ex: Transfer) .
     * 4. Set DrayStatus as null.
     */
    public void testCheckDrayStatusAreSameInCUEAndUnit() {
        // Sets the update-on-entity-update map, makes UNIT_IN_VESSEL non-billable, and discharges
        // and extracts a unit. The storage row's dray status must then follow the unit: null, then
        // TRANSFER, then null again. The event type is made billable again in the finally block.
        startHibernateAtCpx11();
        // The later dray status assertions rely on this map being in place when the unit is
        // changed.
        setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getXmlFromClassPath());
        endHibernate();
        startHibernateAtYard1111();

        String eqId = "NEKU0000987";
        String vesselVisitId = "NEKVESS1";
        purgeUnitsByEqId(eqId);
        // Besides units and the visit, rows are purged by equipment id, so no row from an earlier
        // run is matched.
        purgeChgUnitEventsByEqId(eqId);
        purgeCarrierVisit(vesselVisitId);

        endHibernate();

        setStorageCueCpx();
        startHibernateAtYard1111();


        EventType eventType = EventType.findOrCreateEventType("UNIT_IN_VESSEL", null, LogicalEntityEnum.UNIT, null);
        // UNIT_IN_VESSEL is made non-billable for this test and made billable again in the finally
        // block.
        eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.FALSE);
        _hibernateApi.saveOrUpdate(eventType);
        endHibernate();

        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        UserContext user = ContextHelper.getThreadUserContext();
        ConfigProvider cp = ((ConfigProvider) Roastery.getBean("configProvider"));
        Serializable scopeGkey = user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());
        cp.persistConfigSetting(user, InventoryConfig.BILLING_EXTRACT_MAP, getXMLString(), ArgoScope.OPERATOR, scopeGkey);
        try {
            Equipment eq = findOrCreateTestContainer(eqId, "2240");
            CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(facility, "KI1CLS", "KI1SR", "KI1ON", vesselVisitId, "KI1CVES", "KI1CVESNM", "KI1LDS", "KI1CAL", "INKI2", "OUTKI2", null);

            assertNotNull("CarrierVisit not Found", vesselVisit);
            Unit unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);

            assertNotNull("Unit not Found", unit);

            unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);
            UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(facility);
            assertNotNull("UnitFacilityVisit not Found", ufv);
            Serializable ufvGkey = ufv.getPrimaryKey();

            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");

            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            flushHibernate();

            getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);

            UnitEventExtractor uee = new UnitEventExtractorPea();
            uee.extractUnitEvents(new Serializable[]{ufvGkey});

            ChargeableUnitEvent storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(facility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull("Storage event not created", storageEvent);
            assertNull("DrayStatus are not null ", storageEvent.getBexuDrayStatus());
            endHibernate();

            startHibernateAtYard1111();
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull("Unit not Found", unit);
            // The dray status is changed in one session and the row is read in the next, so the
            // update has been committed.
            unit.setUnitDrayStatus(DrayStatusEnum.TRANSFER);
            ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull("UnitFacilityVisit not Found", ufv);
            endHibernate();

            //CHECK DrayStatus for Unit is TRANSFER and for CUE TRANSFER too.
            startHibernateAtYard1111();
            ChargeableUnitEvent storageEvent2 = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(facility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull("Storage event not created", storageEvent2);
            // The row stores the dray status as the key string, so it is compared with "TRANSFER".
            assertEquals("DrayStatus are not same ", "TRANSFER", storageEvent2.getBexuDrayStatus());
            endHibernate();

            //CHECK DrayStatus for Unit is null and for CUE null too.
            startHibernateAtYard1111();
            unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull("Unit not Found", unit);
            // Clearing the unit's dray status must clear it on the row as well.
            unit.setUnitDrayStatus(null);
            endHibernate();
            startHibernateAtYard1111();

            ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull("UnitFacilityVisit not Found", ufv);
            ChargeableUnitEvent storageEvent3 = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(facility, ufv, ChargeableUnitEventTypeEnum.STORAGE);
            assertNotNull("Storage event not created", storageEvent3);
            assertNull("DrayStatus are not null ", storageEvent3.getBexuDrayStatus());

            endHibernate();
        } catch (BizViolation e) {
            failOnException("", e);
        } finally {
            nullifyStorageCueCpx();
            nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP, InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE);
            startHibernateAtYard1111();
            // The event type is found again in a new session and restored to billable, whatever
            // the outcome of the test.
            eventType = EventType.findOrCreateEventType("UNIT_IN_VESSEL", null, LogicalEntityEnum.UNIT, null);
            eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
            _hibernateApi.saveOrUpdate(eventType);
            endHibernate();

        }

    }

	/**
	 * testing UpdateLineOperator event using background job
	 */
	public void testInventoryUpdateLineOpBackgroundJob() {
		// Renames the unit's line operator through a CRUD update and checks the storage row's line
		// operator id, allowing for the background job still running. It then sets the unit's line
		// to the line under the old id and checks again through isUpdateByJob.
		String ctrId = ArgoTestUtil.getUniqueId("SPLU");
		String cvId = ArgoTestUtil.getUniqueId("SPV", 5);
		String oldLineId = ArgoTestUtil.getUniqueId("TTV", 4);
		String newLineId = ArgoTestUtil.getUniqueId("NTTV", 4);
		String cvLineId = ArgoTestUtil.getUniqueId("CTTV", 4);

		boolean clearData = false;
		LOGGER.info("** testInventoryUpdateLineOpBackgroundJob **");

		setStorageCueCpx();

		startHibernateAtCpx11();
		setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getXmlFromClassPath());
		endHibernate();

        startHibernateAtYard1111();

        ContextHelper.getThreadUserContext();

        ScopedBizUnit testLine = findOrCreateTestScopedBizUnit(oldLineId, BizRoleEnum.LINEOP);
        assertNotNull(testLine);
        Long testLineGkey = testLine.getBzuGkey();

        Unit unit = null;
        Serializable ufvGkey = null;
        Serializable unitGkey = null;
        try {
            Equipment eq = findOrCreateTestContainer(ctrId, "2200");
            CarrierVisit vesselVisit = createTestVesselVisit(cvId, cvLineId);
            unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
            // The unit is saved before its gkey and live ufv are read.
            _hibernateApi.save(unit);
            unitGkey = unit.getUnitGkey();
            UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
            ufvGkey = ufv.getUfvGkey();
            unit.setUnitLineOperator(testLine);
            unit.adviseToFacility(getFcy111(), LocPosition.createLocPosition(vesselVisit, null, null), null);
            CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            flushHibernate();
        } catch (BizViolation e) {
            failOnException("", e);
        } finally {
            endHibernate();
        }

		// Discharge The Container from vessel to yard
        BizResponse dischResp = dischargeFromVessel(cvId, ctrId);
        assertTrueResponseSuccess(dischResp);

        sleep(1);

        startHibernateAtYard1111();
        ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE
            .getKey());
        assertNotNull("unfortunately CUE with id " + ctrId + " not found", cue);
        Serializable cueGkey = cue.getBexuGkey();
        endHibernate();

        // Change Line Operator
        FieldChanges changes = new FieldChanges();
        // The LineOperator's BZU_ID changes from the old to the new id, with the old value given,
        // in one CRUD update on the line's gkey.
        changes.setFieldChange(ArgoRefField.BZU_ID, oldLineId, newLineId);
        BizResponse response = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "LineOperator", testLineGkey,
            changes);
        assertTrueResponseSuccess(response);

        // Sleeping for the background job to execute!
        sleep(3);

        try {
            startHibernateAtYard1111();
            cue = ChargeableUnitEvent.hydrate(cueGkey);
            // Passes if the update job is still running, or if the row already shows the new line
            // id.
            boolean usingJob = isUpdateByJob();
            assertTrue("Updation of Line Op not done using background Job", usingJob
                    || newLineId.equals(cue.getBexuLineOperatorId()));

            LOGGER.warn("testing unit update");
            // The unit's line is set to the line found or created under the old id, and the change
            // is flushed before the job check.
            unit.updateLineOperator(findOrCreateTestScopedBizUnit(oldLineId, BizRoleEnum.LINEOP));
            _hibernateApi.flush();
            sleep(1);

            usingJob = isUpdateByJob();
            // Fails if the job is running or if the row shows the old id, so both must be false.
            assertFalse("Updation of Line Op should not done using background Job", usingJob
                    || oldLineId.equals(cue.getBexuLineOperatorId()));

            endHibernate();

        } finally {
			nullifyStorageCueCpx();

			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
			endHibernate();
		}
	}
	
	/**
	 * Cancel Advice - billing status check 
	 */
	public void testDeleteCUEOnUnitDelete(){
		// Advises a unit, records two billable test events, extracts them and marks every sourced
		// row INVOICED. Cancelling the advice must then be refused with
		// BILLING_EVENT_CANNOT_DELETE_INVOICED. After the rows are set back to QUEUED, the same
		// request must succeed and remove them.
		LOGGER.info("** testDeleteCUEOnUnitDelete **");

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		UserContext user = ContextHelper.getThreadUserContext();
		String eqId = "SPLRF99991239";
		String obCvId = "SPLRFVEMV", ibCvId =  "TRK1", eqType ="23R1";
		
		
		purgeUnitsByEqId(eqId);
		purgeCarrierVisit(obCvId);
		purgeCarrierVisit(ibCvId);
		Unit unit = null;
		UnitFacilityVisit ufv = null;
		Long ufvGkey = null;
		
		try {
			CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, ibCvId);
			CarrierVisit obCv = CarrierVisit.findOrCreateVesselVisit(facility, obCvId);
			Equipment equipment = findOrCreateTestContainer(eqId, eqType);
			unit = findOrCreatePreadvisedRoadUnit(ibCv, equipment, "123123", null);
			unit.setUnitLineOperator(findOrCreateTestScopedBizUnit("SPL", BizRoleEnum.LINEOP));
			unit.adviseToFacility(facility, LocPosition.createLocPosition(ibCv, null, null), obCv);
			
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		endHibernate();

		try {
			startHibernateAtYard1111();
			
			// Both variables are looked up with the same id, and each records one event on the
			// unit.
			EventType eventOne = EventType.findOrCreateEventType("TestEvent", null, LogicalEntityEnum.UNIT, null);
			EventType eventTwo = EventType.findOrCreateEventType("TestEvent", null, LogicalEntityEnum.UNIT, null);
			eventOne.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
			eventTwo.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
			if (unit != null) {
			    ufv = unit.getUfvForFacilityLiveOnly(facility);
				ufvGkey = ufv != null ? ufv.getUfvGkey() : null;

                unit.recordUnitEvent(eventOne, null, null);
				unit.recordUnitEvent(eventTwo, null, null);
			}

			UnitEventExtractor uee = new UnitEventExtractorPea();
			uee.extractUnitEvents(new Serializable[]{ufvGkey});
			// Only rows with a non-null source gkey are marked INVOICED; these are the rows the
			// cancel request checks.
			List<ChargeableUnitEvent> cues = UnitEventExtractManager.findByUfvGkeyAndSourceGkeyNotNull(ufvGkey);
			for(ChargeableUnitEvent cue : cues){
				cue.setBexuStatus("INVOICED");
			}	
			
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			endHibernate();
		}

		BizRequest request = new BizRequest(user);
		Object[] primaryKeys = new Serializable[]{ufvGkey};
		// The cancel operation carries only the ufv primary key and is executed as
		// invCancelAdvisedUnit.
		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", null, null);
		crud.setPrimaryKeys(primaryKeys);
		request.addCrudOperation(crud);
		BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invCancelAdvisedUnit");
		assertTrue("Response should contains BILLING_EVENT_CANNOT_DELETE_INVOICED",
				bizResponse.containsMessage(InventoryPropertyKeys.BILLING_EVENT_CANNOT_DELETE_INVOICED));
		
		startHibernateAtYard1111();
		List<ChargeableUnitEvent> cues = null; 
		cues = UnitEventExtractManager.findByUfvGkeyAndSourceGkeyNotNull(ufvGkey);
		// The rows are reset to QUEUED and the same request object is sent again; this time it
		// must not be refused.
		for(ChargeableUnitEvent cue : cues){
			cue.setBexuStatus("QUEUED");
		}	
		endHibernate();
		
		bizResponse = CrudDelegate.executeBizRequest(request, "invCancelAdvisedUnit");
		assertFalse("Response should not contains BILLING_EVENT_CANNOT_DELETE_INVOICED",
					bizResponse.containsMessage(InventoryPropertyKeys.BILLING_EVENT_CANNOT_DELETE_INVOICED));

		startHibernateAtYard1111();
		cues = null; 
		cues = UnitEventExtractManager.findByUfvGkeyAndSourceGkeyNotNull(ufvGkey);
		// A successful cancel must leave no sourced rows for the ufv.
		assertTrue("CUEs should not be exists", cues.isEmpty());
		
		//Delete Events
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		List srvList = srvcMgr.getEventHistory(unit);
		Collection eventGkeys = new HashSet();
		if (!srvList.isEmpty()) {
			for (int i = 0; i < srvList.size(); i++) {
				Event ev = (Event) srvList.get(i);
				eventGkeys.add(ev.getEvntGkey());
			}
		}
		UnitEventExtractManager.deleteExtractedEvents(eventGkeys);
		UnitEventExtractManager.deleteRecordByUnitGkey(ufvGkey);
		endHibernate();
	}
	
	/**
	 *  Strip and stuff create storage and line storage CUEs only when the storage CUE settings are enabled.
	 */
	public void testStripStuffCreateRecordInCUETableBasedOnSettings(){
		// Discharges an IMPORT unit, then strips and stuffs it twice. The first round has the
		// storage and line storage settings off and must create no STORAGE or LINE_STORAGE rows;
		// the second round has them on and must create both each time.
		startHibernateAtYard1111();
		String eqTypeId = "2200";
		String vesselEqId = "KALI1400560";
		String lineId = "KA5";

		purgeUnitsByEqId(vesselEqId);
		// The visit is created with the line id as its id as well, so purging by lineId removes
		// it.
		purgeCarrierVisit(lineId);
		
		// One-element arrays carry unit gkeys into and out of the stripUnit and stuffUnit helpers.
		Serializable[] preStripUnitGkey = new Serializable[1];
		Serializable[] afterStripUnitGkey = new Serializable[1];
		Serializable[] afterStuffUnitGkey = new Serializable[1];
		Unit afterStripUnit = null;
		Unit afterStuffUnit = null;
		ChargeableUnitEvent storageEvent = null, storageLineEvent = null;
		
		ContextHelper.getThreadYard();
		
		endHibernate();
		
		try {
			// Both settings are cleared before the first strip and stuff.
			nullifyStorageCueCpx();
			nullifyLineStorageCueCpx();
			startHibernateAtYard1111();
			
			ContextHelper.getThreadUserContext();
			LineOperator.findOrCreateLineOperator(lineId);
			Equipment eq = findOrCreateTestContainer(vesselEqId, eqTypeId);
			CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), lineId, lineId, lineId, lineId, lineId, "KALI VESS5", "KA5LYS", "KA5CS", "KA5IB", "KA5OB", null);
			Unit unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
			unit.setUnitCategory(UnitCategoryEnum.IMPORT);

			CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
			vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
			// After the transition, the unit is found again by its declared inbound carrier before
			// its gkey is taken.
			unit = findUnitByDeclaredIbCarrier(eq, vesselVisit);
			// First Strip the Unit
			preStripUnitGkey[0] = unit.getUnitGkey();
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			flushHibernate();
			
			//Discharge
			dischargeFromVessel(getTestUserContextAtYrd1111(), lineId, vesselEqId);
			endHibernate();
			
			sleep(3);
			//Strip
			afterStripUnitGkey = stripUnit(preStripUnitGkey);
			
			startHibernateAtYard1111();
			afterStripUnit = reloadUnit(afterStripUnitGkey[0]);
			ufv = afterStripUnit.getUnitActiveUfvNowActive();
			
			storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.STORAGE);
			assertNull("Storage event was created", storageEvent);
			storageLineEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.LINE_STORAGE);
			assertNull("Line Storage event was created", storageLineEvent);
			
			endHibernate();
			
			//Stuff
			afterStuffUnitGkey = stuffUnit(afterStripUnitGkey);
			
			startHibernateAtYard1111();
			afterStuffUnit = reloadUnit(afterStuffUnitGkey[0]);
			assertNotNull(afterStuffUnit);
			ufv = afterStuffUnit.getUnitActiveUfvNowActive();
			
			storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.STORAGE);
			assertNull("Storage event was created", storageEvent);
			storageLineEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.LINE_STORAGE);
			assertNull("Line Storage event was created", storageLineEvent);
			endHibernate();
			
			//CPX setting
			setStorageCueCpx();
			setLineStorageCueCpx();
			
			//Strip
			afterStripUnitGkey = stripUnit(afterStuffUnitGkey);
			
			startHibernateAtYard1111();
			flushHibernate();
			afterStripUnit = reloadUnit(afterStripUnitGkey[0]);
			ufv = afterStripUnit.getUnitActiveUfvNowActive();
			
			storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.STORAGE);
			assertNotNull("Storage event not created", storageEvent);
			storageLineEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.LINE_STORAGE);
			assertNotNull("Line Storage event not created", storageLineEvent);
			
			endHibernate();
			
			//Stuff
			afterStuffUnitGkey = stuffUnit(afterStripUnitGkey);
			
			startHibernateAtYard1111();
			afterStuffUnit = reloadUnit(afterStuffUnitGkey[0]);
			ufv = afterStuffUnit.getUnitActiveUfvNowActive();
			
			storageEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.STORAGE);
			assertNotNull("Storage event not created", storageEvent);
			storageLineEvent = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(), 
					ufv, ChargeableUnitEventTypeEnum.LINE_STORAGE);
			assertNotNull("Line Storage event not created", storageLineEvent);
		
        }
        catch (BizViolation inBizVio) {
			failOnException("testStripStuffCreateRecordInCUETableBasedOnSettings() failed due to some exception :: " , inBizVio);
		}
		finally {
			endHibernate();
			nullifyStorageCueCpx();
			nullifyLineStorageCueCpx();
		}	
	}
	
	/**
	 * Off-hire/on-hire of a unit to another line operator updates the line operator of its queued storage CUE.
	 */
	public void testLineOpeatorIdChangeOnCue() {
		// Assigns the first line before discharge, so the queued storage row is created under it.
		// After off-hire/on-hire to the second line at the current time, both the unit and the
		// storage row of its new active ufv must show the second line.
		String ctrId = ArgoTestUtil.getUniqueId("PAVU", 7);
		String cvId = ArgoTestUtil.getUniqueId("PAV", 5);
		String lineOne = ArgoTestUtil.getUniqueId("OPAV", 4);
		String lineTwo = ArgoTestUtil.getUniqueId("SPAV", 4);

        try {
			setStorageCueCpx();

            startHibernateAtCpx11();
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getXMLString());
            endHibernate();

            startHibernateAtYard1111();
            LineOperator line1 = LineOperator.findOrCreateLineOperator(lineOne);
            LineOperator line2 = LineOperator.findOrCreateLineOperator(lineTwo);
            endHibernate();

            BizResponse response = stowPlanContainer(ctrId, cvId);
            assertTrueResponseSuccess(response);

            Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            startHibernateAtYard1111();
            line1 = LineOperator.findLineOperatorById(lineOne);
            Unit unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
            // The line is set through updateLineOperator before the discharge, so the row created
            // by the discharge carries it.
            unit.updateLineOperator(line1);
            Serializable unitGkey = unit.getUnitGkey();
            endHibernate();

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(cvId, ctrId));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();
            ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
            assertNotNull("unfortunately CUE with id " + ctrId + " not found", cue);
            cue.getBexuGkey();
            // The row must be QUEUED before the on-hire.
            assertEquals("QUEUED", cue.getBexuStatus());

            unit = Unit.hydrate(unitGkey);
            endHibernate();
                
            // The current time is the apply date; only the request's failure flag is checked here.
            BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufvGkey}, line2.getBzuGkey(), ArgoUtils.timeNow());
            assertFalse("Problem in OffHire/ OnHire", bizResponse.hasRequestFailed());

            startHibernateAtYard1111();
            unit = reloadUnitById(ctrId);
            assertNotNull(unit);
            assertEquals("Line Operator not changed ", line2, unit.getUnitLineOperator());
            cue = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(getFcy111(), unit.getUnitActiveUfvNowActive(),
                ChargeableUnitEventTypeEnum.STORAGE);
            // The row is found through the new active ufv, and its line id must equal the second
            // line's id.
            assertEquals("Problem in OffHire/OnHire", line2.getBzuId(), cue.getBexuLineOperatorId());
            endHibernate();

        } finally {
				nullifyStorageCueCpx();

				startHibernateAtCpx11();
                setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
				endHibernate();
		}
	}


	/**
	 * Test for the Lloyds ids on the ChargeableCtrEvents table. We test this by creating a UNIT_CREATE event and
	 * extracting it. We then look up the extracted UNIT_CREATE row and assert the lloyds IDs that are on it.
	 * They should match the corresponding Lloyds ID of the visit details of the unit's obCV and ibCV.
	 */
	public void testChargeableUnitEventLloydsId() {
		String unitId = "CONU37312";
		String ibCvId = "VSLIB37312";
		String obCvId = "VSLOB37312";
		String eqTypeId = "2200";

		startHibernateAtYard1111();

		purgeUnitsByEqId(unitId);
		purgeCarrierVisit(ibCvId);
		purgeCarrierVisit(obCvId);

		endHibernate();

		Serializable ufvGkey = null;
		UnitFacilityVisit ufv = null;
		try {
			startHibernateAtYard1111();

			//Create preadvised unit without obc visit.
			Equipment equip = findOrCreateTestContainer(unitId, eqTypeId);
			Facility facility = ContextHelper.getThreadFacility();
			CarrierVisit ibCv = getVvFinder().createTestVesselVisit(facility, "IB312", "IB312", "IB312", ibCvId, "IB312", "IB312",
					"IB312", "IB312", "IB312", "IB312", null);
			CarrierVisit obCv = getVvFinder().createTestVesselVisit(facility, "OB312", "OB312", "OB312", obCvId, "OB312", "OB312",
					"OB312", "OB312", "OB312", "OB312", null);
			Unit unit = findOrCreatePreadvisedVesselUnit(ibCv, equip, "123123", null);
			assertNotNull("Unit not created ", unit);
			unit.adviseToFacility(facility, LocPosition.createLocPosition(ibCv, null, null), null);
			ufv = unit.getUfvForFacilityLiveOnly(facility);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			// An actual outbound visit is set, so the extracted row can carry an outbound value
			// next to the inbound one.
			ufv.setUfvActualObCv(obCv);

			// The verified gross mass and verifier entity are set, and are asserted non-null on
			// the row later.
			unit.updateVerifiedGrossMassWtKg(12345d);
			unit.updateVerifiedEntity("CUE");

			EventType eventType = EventType.findEventType(EventEnum.UNIT_CREATE.getId());
			List<Event> evntList = getEventManager().getEventHistory(eventType, unit);
			// Exactly one UNIT_CREATE event must exist for the unit before it is made billable.
			assertEquals("No UNIT_CREATE event is recorded", 1, evntList.size());
			Event evnt = evntList.get(0);
			// Make the UNIT_CREATE event billable so that it gets extracted.
			evnt.setEventTypeIsBillable(Boolean.TRUE);
			endHibernate();

			startHibernateAtYard1111();
			UnitEventExtractor uee = new UnitEventExtractorPea();
			// Only the gkey is taken from the ufv of the ended session.
			ufvGkey = ufv.getUfvGkey();
			uee.extractUnitEvents(new Serializable[]{ufvGkey});
			endHibernate();

		} catch (BizViolation bv) {
			failOnException("Exception in testChargeableUnitEventLloydsId", bv);
		}

		startHibernateAtYard1111();

		ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, unitId, EventEnum.UNIT_CREATE.getKey());
		ufv = UnitFacilityVisit.hydrate(ufvGkey); // Reload the UFV object.
		assertNotNull("CUE is null", cue);
		assertNotNull("IB Lloyds Id is Null", cue.getBexuIbVesselLloydsId());
		assertNotNull("OB Lloyds Id is Null", cue.getBexuObVesselLloydsId());
		assertNotNull("VGM weight is null", cue.getBexuVerifiedGrossMass());
		assertNotNull("VGM Verifier Entity is null", cue.getBexuVgmVerifierEntity());

		// The expected values come from the visit details of the ufv's actual inbound and outbound
		// visits.
		VisitDetails ibVisitDetails = ufv.getUfvActualIbCv().getCvCvd();
		VisitDetails obVisitDetails = ufv.getUfvActualObCv().getCvCvd();
		assertNotNull("IB visit details entity is Null", ibVisitDetails);
		assertNotNull("OB visit details entity is Null", obVisitDetails);

		assertEquals("Invalid IB Vessel Lloyds Id", ibVisitDetails.getLloydsId(), cue.getBexuIbVesselLloydsId());
		assertEquals("Invalid OB Vessel Lloyds Id", obVisitDetails.getLloydsId(), cue.getBexuObVesselLloydsId());

		endHibernate();
	}


	/**
	 * Extracts a billable non-time based event for a yard unit, departs the unit and checks that the
	 * queued chargeable events carry a time out.
	 */
	public void testTimeOutForNonTimeBasedEvents() {
		String ctrId = "CTRU47013";
		String eventTypeId = "EVENT47013";

		startHibernateAtYard1111();
		purgeUnitsByEqId("CTRU47013");
		purgeChgUnitEventsByEqId("CTRU47013");
		endHibernate();

		startHibernateAtYard1111();
		UnitFacilityVisit ufv = null;
		try {
			// A yard-born container unit is created directly through the manager, without stow
			// plan or discharge.
			Equipment eq = Container.findOrCreateContainer("CTRU47013", "2200", DataSourceEnum.TESTING);
			ufv = getMngr().createYardBornUnit(getFcy111(), eq, null, null);
			assertNotNull("Unit Facility Visit is null.", ufv);
		} catch (BizViolation inBizViolation) {
			failOnException("Exception while creating yard unit", inBizViolation);
		}

		EventType eventType = EventType.findOrCreateBillableEventType("EVENT47013", "EVENT47013",
				LogicalEntityEnum.UNIT, null);
		assertNotNull("Event type: EVENT47013 is null", eventType);
		ufv.getUfvUnit().recordUnitEvent(eventType, null, null);

		try {
			// The extractor bean, not a direct UnitEventExtractorPea, extracts the billable event.
			// It must report a non-zero count.
			int extractedEventsCount = getEventExtractorMngr().extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});
			assertTrue("Unable to extract events for unit: CTRU47013", extractedEventsCount != 0);
			// The ufv departs after extraction. Each QUEUED row for it must then carry a ufv time
			// out.
			ufv.makeDeparted();
		} catch (BizViolation inBizViolation) {
			failOnException("Exception while extracting event for unit: CTRU47013", inBizViolation);
		}

		List<ChargeableUnitEvent> chargeableUnitEvents = UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(ufv.getUfvGkey(),
				new String[]{"QUEUED"});
		assertFalse("No Events found CTRU47013", chargeableUnitEvents.isEmpty());
		for (ChargeableUnitEvent cue : chargeableUnitEvents) {
			assertNotNull("CUE time out is null", cue.getBexuUfvTimeOut());
		}
		endHibernate();
	}


	/**
	 * Attaches a payload unit to a master unit, extracts an event of the payload and checks that the
	 * chargeable event carries the bundle unit id and bundle ufv gkey of the master.
	 */
	public void testBundleAttributes() {
		String ctrId = "TBAU1234001";
		String slaveId = "TBAU2234001";

		startHibernateAtYard1111();
		purgeUnitsByEqId("TBAU2234001");
		purgeUnitsByEqId("TBAU1234001");
		endHibernate();

		startHibernateAtYard1111();
		try {
			makeUfv("TBAU1234001", UfvTransitStateEnum.S40_YARD);
			makeUfv("TBAU2234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The second container is attached to the first as PAYLOAD; the first then counts as the
		// master.
		attachFailOnException("TBAU1234001", "TBAU2234001", EqUnitRoleEnum.PAYLOAD);
		EventType eventType = EventType.findOrCreateBillableEventType("UMR_BNDL", "UMR_BNDL", LogicalEntityEnum.UNIT,
				null);
		Unit payloadUnit = reloadUnitById("TBAU2234001");
		// A billable event recorded on the payload unit is the source of the row that is checked.
		payloadUnit.recordUnitEvent(eventType, null, null);

		try {
			UnitFacilityVisit ufv = payloadUnit.getUnitActiveUfv();
			int extractedEventsCount = getEventExtractorMngr().extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});
			assertTrue("Unable to extract events for unit: TBAU1234001", extractedEventsCount != 0);
			List<ChargeableUnitEvent> chargeableUnitEvents = UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(ufv.getUfvGkey(),
					new String[]{"QUEUED"});
			// The first queued row of the payload's ufv must name the master's unit id and the
			// master's ufv gkey as its bundle values.
			ChargeableUnitEvent cue = chargeableUnitEvents.get(0);
			UnitFacilityVisit masterUfv = reloadUfvById("TBAU1234001");
			assertEquals("TBAU1234001", cue.getBexuBundleUnitId());
			assertEquals(masterUfv.getUfvGkey(), cue.getBexuBundleUfvGkey());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}


	/**
	 * Configures a billing extract map for flex fields and checks that the STORAGE event extracted on
	 * discharge carries the mapped unit values.
	 */
	public void testCueFlexFieldsByExtractMap() {
		String ctrId = ArgoTestUtil.getUniqueId("BIXU");
		String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
		String lineId = ArgoTestUtil.getUniqueId("LNES", 4);

		// Five mappings: three flex strings to freight kind, category and line operator, and two
		// flex longs to the OOG back and front values.
		Map<String, String> flexMap = new HashMap<>();
		flexMap.put(ArgoExtractField.BEXU_FLEX_STRING01.getFieldId(), "FreightKind");
		flexMap.put(ArgoExtractField.BEXU_FLEX_STRING02.getFieldId(), "Category");
		flexMap.put(ArgoExtractField.BEXU_FLEX_STRING03.getFieldId(), "LineOperator");
		flexMap.put(ArgoExtractField.BEXU_FLEX_LONG01.getFieldId(), "OOGBack");
		flexMap.put(ArgoExtractField.BEXU_FLEX_LONG02.getFieldId(), "OOGFront");
		String xmlAsString = constructExtractXmlForFlexFields(flexMap);

		try {
			setStorageCueCpx();

			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, xmlAsString);
			endHibernate();

			startHibernateAtYard1111();
			LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId);
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, lineId);
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, Double.valueOf(12000.0));
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();

			FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId);
			stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId);
			BizResponse response = stowPlanContainer(stowChanges);
			assertTrueResponseSuccess(response);
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			try {
				startHibernateAtYard1111();
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				// Sets the unit's OOG values before discharge. The assertions compare against the
				// unit's own getters, so they do not depend on the order of these arguments.
				ufv.getUfvUnit().updateOog(5L, 7L, 2L, 6L, 3L);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(dischResponse);

			startHibernateAtYard1111();
			ChargeableUnitEvent chgStrg = findByUfvGkeyAndEventType(ufvGkey, ctrId,
					ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("Expected STORAGE record is not created in ChargeableCtrEvent", chgStrg);
			Serializable bexuGkey = chgStrg.getBexuGkey();
			endHibernate();

			startHibernateAtYard1111();
			chgStrg = ChargeableUnitEvent.hydrate(bexuGkey);
			Unit unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
			// Each flex field on the row is compared with the matching value read from the unit,
			// with the XML in the failure message.
			assertEquals("BexuFlexString01 field is not set properly in setting ...\n" + xmlAsString,
					unit.getUnitFreightKind().getKey(), chgStrg.getBexuFlexString01());
			assertEquals("BexuFlexString02 field is not set properly in setting ..." + xmlAsString,
					unit.getUnitCategory().getKey(), chgStrg.getBexuFlexString02());
			assertEquals("BexuFlexString03 field is not set properly in setting ..." + xmlAsString,
					unit.getUnitLineOperator().getBzuId(), chgStrg.getBexuFlexString03());
			assertEquals("BexuFlexLong01 field is not set properly in setting ..." + xmlAsString,
					unit.getUnitOogBackCm(), chgStrg.getBexuFlexLong01());
			assertEquals("BexuFlexLong02 field is not set properly in setting ..." + xmlAsString,
					unit.getUnitOogFrontCm(), chgStrg.getBexuFlexLong02());
			endHibernate();
		} finally {
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
			endHibernate();
			startHibernateAtYard1111();
			endHibernate();
		}
	}


	/**
	 * Use case : If the event is non-time based , the bexu_ob_id is not updated after routing is updated with a new ob_cv.
	 * Steps:Create an ufv with an obcv
	 * Load the ufv into a vessel
	 * Discharge the ufv from a vessel
	 * Extract the ufv.
	 */
	public void testEnsureNonTimeBasedEventOBIDNotUpdated() {
		// Loads an export FCL unit onto one vessel, discharges it, extracts its events, and then
		// re-routes it to a second vessel. The time-based STORAGE row must follow the ufv's actual
		// outbound visit, while the UNIT_LOAD row must not take the new visit's id.
		String ctrID = "MAXU010101";
		String lineID = "MAX";
		String cv1 = "MVV1";
		CarrierVisit ibCv = null;
		CarrierVisit carrierVisit1 = null;
		CarrierVisit carrierVisit2 = null;

		Serializable[] ufvGkey = new Serializable[1];

		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrID);
		purgeChgUnitEventsByEqId(ctrID);
		endHibernate();

		setStorageCueCpx();

		startHibernateAtCpx11();
		setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getXMLString());
		setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getXmlFromClassPath());
		endHibernate();

		startHibernateAtYard1111();
		try {

			VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

			Container.findOrCreateContainer(ctrID, DataSourceEnum.TESTING);
			LineOperator.findOrCreateLineOperator(lineID);
			CarrierService service = findOrCreateVesselService("MVS", "MVS", new String[]{"SGSIN", "USOAK", "NZAKL", "NZLYT", "CNHKG", "USLAX"});

			// The first visit is set to WORKING; its visit-details gkey is used for the load.
			carrierVisit1 = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "MVC", service.getSrvcId(), lineID,
					"MVV1", "MVV1", "MVV1", "MVV1", "MVV1", "M11", "M11", null);
			assertNotNull("CarrierVisit not found", carrierVisit1);
			Long cvGkey1 = carrierVisit1.getCvGkey();
			carrierVisit1.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
			Long vvdGkey1 = carrierVisit1.getCvCvd().getCvdGkey();

			// The second visit is only the target of the later routing change.
			carrierVisit2 = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "MVC", service.getSrvcId(), lineID,
					"MVV2", "MVV2", "MVV2", "MVV2", "MVV2", "M25", "M26", null);
			assertNotNull("CarrierVisit not found", carrierVisit2);
			Long cvGkey2 = carrierVisit2.getCvGkey();
			carrierVisit2.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
			carrierVisit2.getCvCvd().getCvdGkey();
			ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			Long ibCvGkey1 = ibCv.getCvGkey();

			assertNotNull(ibCv);
			endHibernate();

			startHibernateAtYard1111();

			// The yard unit is created as EXPORT FCL, given the first visit as outbound and the
			// generic truck as actual inbound.
			ufvGkey[0] = createUnitInYard(ctrID, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			ufvGkey[0] = ufv.getUfvGkey();
			carrierVisit1 = CarrierVisit.hydrate(cvGkey1);

			ufv.updateObCv(carrierVisit1);
			ibCv = CarrierVisit.hydrate(ibCvGkey1);

			ufv.updateActualIbCv(ibCv);

			endHibernate();

			BizResponse loadUnitToVessel = this.loadUnitToVessel(vvdGkey1, ctrID, false);
			assertTrueResponseSuccess("Vessel Load failed : ", loadUnitToVessel);

			// The gkey is refreshed from the load response and again from the discharge response;
			// each step's ufv is the one used next.
			ufvGkey[0] = extractUfvGkeyFromResponse(loadUnitToVessel);

			BizResponse dischargeFromVessel = dischargeFromVessel(getDefaultDischargeFcs(cv1, ctrID));
			assertTrueResponseSuccess("Vessel Load failed : ", dischargeFromVessel);

			ufvGkey[0] = extractUfvGkeyFromResponse(dischargeFromVessel);

			startHibernateAtYard1111();

			UnitEventExtractor extractorPea = new UnitEventExtractorPea();
			extractorPea.extractUnitEvents(new Serializable[]{ufvGkey[0]});

			endHibernate();

			startHibernateAtYard1111();
			ChargeableUnitEvent chargeableUnitEvent1 = findByUfvGkeyAndEventType(ufvGkey[0], ctrID, ChargeableUnitEventTypeEnum.STORAGE.getKey(), true);
			assertNotNull(chargeableUnitEvent1);
			ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			// The STORAGE row's outbound id must equal the ufv's actual outbound visit id.
			assertEquals(chargeableUnitEvent1.getBexuObId(), ufv.getUfvActualObCv().getCvId());

			ChargeableUnitEvent chargeableUnitEvent2 = findByUfvGkeyAndEventType(ufvGkey[0], ctrID, EventEnum.UNIT_LOAD.getKey());
			assertNotNull(chargeableUnitEvent2);
			// Before re-routing, the UNIT_LOAD row's outbound id equals the unit's outbound visit
			// id.
			assertEquals(chargeableUnitEvent2.getBexuObId(), ufv.getUfvUnit().getOutboundCv().getCvId());

			endHibernate();

			FieldChanges changes = new FieldChanges();
			// Only the intended outbound visit is changed, by gkey, through the routing update.
			changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, cvGkey2);

			BizResponse response = updateRouting(ufvGkey, changes);
			assertTrueResponseSuccess(response);

			startHibernateAtYard1111();
			ChargeableUnitEvent chargeableUnitEvent3 = findByUfvGkeyAndEventType(ufvGkey[0], ctrID, ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull(chargeableUnitEvent3);
			ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			assertEquals(chargeableUnitEvent3.getBexuObId(), ufv.getUfvActualObCv().getCvId());

			ChargeableUnitEvent chargeableUnitEvent4 = findByUfvGkeyAndEventType(ufvGkey[0], ctrID, EventEnum.UNIT_LOAD.getKey());
			assertNotNull(chargeableUnitEvent4);
			Unit ufvUnit = ufv.getUfvUnit();
			Routing unitRouting = ufvUnit.getUnitRouting();
			// The UNIT_LOAD row must not have taken the second visit's id after the routing
			// change.
			assertFalse(carrierVisit2.getCvId().equals(chargeableUnitEvent4.getBexuObId()));
			endHibernate();

		} catch (Exception e) {
			failOnException("", e);
			return;
		} finally {
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
			setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
			endHibernate();
		}

	}

  	/**
  	 * Records a vessel discharge move with rehandle count 1 on a stow-planned unit. The extracted
  	 * UNIT_DISCH row must carry 1 as its rehandle count.
  	 */
  	public void testBexuRehandleCount() {

		//Delete all the units for this container
		final String ctrId = "TMHCTR52342";
		final String equipType = "2200";
		final String carrierVisitId = "THM-0001";

		startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
		endHibernate();

		try {
			startHibernateAtYard1111();

			ContextHelper.getThreadFacility();
            ScopedBizUnit line = getTestLineOp1( );
            assertNotNull(line);

			CarrierVisit cv1 = createTestVesselVisit(carrierVisitId, line.getBzuId());

			Container container = Container.findOrCreateContainer(ctrId, equipType, DataSourceEnum.TESTING);
			UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
			// The stow-plan unit is created through the UnitManager bean on the test visit in the
			// current facility.
			UnitFacilityVisit ufv = unitManager.findOrCreateStowplanUnit(container, cv1, null, ContextHelper.getThreadFacility());
			Long ufvGkey = ufv.getUfvGkey();

			Yard yard = ContextHelper.getThreadYard();

			LocPosition yardPos = LocPosition.createYardPosition(yard, "EC", null, EquipBasicLengthEnum.BASIC20, false);
			LocPosition vesPos1 = LocPosition.createVesselPosition(cv1, "123456", null);
			// The move is a vessel discharge from a vessel slot to yard block EC, recorded with
			// UNIT_DISCH as its event.
			final MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
			MoveEvent me = MoveEvent.recordMoveEvent(ufv, vesPos1, yardPos, cv1, moveInfo, EventEnum.UNIT_DISCH);
			FieldChanges changes = new FieldChanges();
			// The rehandle count 1 is applied to the move event in the same session, before
			// extraction.
			changes.setFieldChange(ServicesMovesField.MVE_REHANDLE_COUNT, 1);
			me.applyFieldChanges(changes);
			endHibernate();

			startHibernateAtYard1111();
			UnitEventExtractorPea extractor = new UnitEventExtractorPea();
			int extratedRows = extractor.extractUnitEvents(new Serializable[] {ufvGkey});
			assertTrue("Minimum 1 record is expected to be extracted", extratedRows >= 1);
			ChargeableUnitEvent chgStrg = findByUfvGkeyAndEventType(ufvGkey, ctrId, "UNIT_DISCH");
			assertNotNull("Expected UNIT_DISCH record is not created in ChargeableCtrEvent", chgStrg);
			Long bexuRehandleCount = chgStrg.getBexuRehandleCount();
			assertNotNull("Rehandle Count is null", bexuRehandleCount);
			// The extracted count must equal Long 1.
			assertEquals("Rehandle Count not extracted", new Long(1L), bexuRehandleCount);
		} catch (BizViolation bv) {
			failOnException("Exception in testBexuRehandleCount", bv);
		}
		// The container is purged after the test. This runs only if no exception escapes the block
		// above.
		startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
		endHibernate();
	}

   /**
	 * Flex field allocation in the billing extract map: with bexuFlexString01 mapped to
	 * unitFlexString01, the STORAGE CUE must carry the unit's flex string value.
	 */
	public void testCueFlexVsUnitFlexExtractMap(){


		// Maps bexuFlexString01 to UnitFlexString01, sets the unit's flex string to FLEXUSER
		// before discharge, and requires the storage row to carry the unit's value.
		String ctrId = ArgoTestUtil.getUniqueId("BIXU");

		String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);        // next vvd

		final String lineId = ArgoTestUtil.getUniqueId("LNES", 4);        // next LineOperatorId

		Map<String, String> flexMap = new HashMap<String, String>();
		flexMap.put(ArgoExtractField.BEXU_FLEX_STRING01.getFieldId(), "UnitFlexString01");

		final String xmlAsString = constructExtractXmlForFlexFields(flexMap);

		try {
			setStorageCueCpx();
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, xmlAsString);
			endHibernate();

			startHibernateAtYard1111();
// 		  Created a new Line Op for test .
			LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId);
			lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, lineId);
			lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.0);
			lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
			endHibernate();

			FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId);
			stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId);


			BizResponse response = stowPlanContainer(stowChanges);
			assertTrueResponseSuccess(response);
			final Serializable ufvGkey = extractUfvGkeyFromResponse(response);
			Unit unit;
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
//Set the Flex String of the Unit with value "FLEXUSER"

			ufv.getUfvUnit().setFieldValue(UnitField.UNIT_FLEX_STRING01, "FLEXUSER" );
			endHibernate();

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(dischResponse);

			startHibernateAtYard1111();
			ChargeableUnitEvent chgStrg = findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("Expected STORAGE record is not created in ChargeableCtrEvent", chgStrg);
			final Serializable bexuGkey = chgStrg.getBexuGkey();
			endHibernate();

			startHibernateAtYard1111();
			chgStrg = ChargeableUnitEvent.hydrate(bexuGkey);
			unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
            // Compares with the unit's current flex value, not a literal.
            assertEquals("BexuFlexString01 field is not set properly in setting ..." + "\n" + xmlAsString, unit.getUnitFlexString01(),
						 chgStrg.getBexuFlexString01());

			endHibernate();
		}
		finally {
			startHibernateAtCpx11();
			setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
			endHibernate();
		}
	}

   public void testNonTimeBasedCueStatusAsInvoiced()  {


		// Builds a stow-planned unit with a UNIT_DISCH move, extracts it, and sets the row to
		// DRAFT with no end time. After setStatusInvoicedOrPartial the row must be INVOICED. Each
		// stage runs in its own callback, and its MessageCollector must report success.
		final String ctrId = "GANU8884832";
		final String equipType = "2200";
		final String carrierVisitId = "GAN-3333";
		final Serializable[] ufvGkey = new Serializable[1];

		MessageCollector mc1 = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				ContextHelper.getThreadFacility();
				ScopedBizUnit line = getTestLineOp1( );
				assertNotNull(line);
				CarrierVisit cv1 = createTestVesselVisit(carrierVisitId, line.getBzuId());
				Container ctr = null;
				try {
					ctr = Container.findOrCreateContainer(ctrId, equipType, DataSourceEnum.TESTING);
					UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
					UnitFacilityVisit ufv = unitManager.findOrCreateStowplanUnit(ctr, cv1, null, ContextHelper.getThreadFacility());
					Yard yard = ContextHelper.getThreadYard();
					LocPosition yardPos = LocPosition.createYardPosition(yard, "EC", null, EquipBasicLengthEnum.BASIC20, false);
					LocPosition vesPos1 = LocPosition.createVesselPosition(cv1, "56767", null);
					final MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
					// The discharge move supplies the UNIT_DISCH event that the extraction turns
					// into a row.
					MoveEvent.recordMoveEvent(ufv, vesPos1, yardPos, cv1, moveInfo, EventEnum.UNIT_DISCH);
					ufvGkey[0] = ufv.getUfvGkey();
				} catch (Exception inBizViolation) {
					failOnException("Exception in testNonTimeBasedCueAsInvoiced", inBizViolation);
				}
			}
		});

		TestUtils.assertTrueResponseSuccess(mc1);

		MessageCollector mc2 = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitEventExtractorPea extractor = new UnitEventExtractorPea();
					int extractedRows = extractor.extractUnitEvents(new Serializable[]{ufvGkey[0]});
					TestCase.assertTrue("Minimum 1 record is expected to be extracted", extractedRows >= 1);
					ChargeableUnitEvent cueDisch = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, "UNIT_DISCH");
					TestCase.assertNotNull(cueDisch);
					// DRAFT with a null end time is the starting state; from it the status change
					// must give INVOICED.
					cueDisch.setBexuStatus("DRAFT");
					cueDisch.setBexuEventEndTime(null);
					HibernateApi.getInstance().save(cueDisch);


					ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, "UNIT_DISCH");
					// The row is found again after the save, and the status is changed on that
					// instance and saved.
					cue.setStatusInvoicedOrPartial();
					HibernateApi.getInstance().save(cue);

					ChargeableUnitEvent invoicedCue = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, "UNIT_DISCH");
					TestCase.assertEquals("INVOICED", invoicedCue.getBexuStatus());
				} catch (Exception inBizViolation) {
					failOnException("Exception in testNonTimeBasedCueAsInvoiced", inBizViolation);
				}
			}
		});

		TestUtils.assertTrueResponseSuccess(mc2);

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				//Delete all the units for this container
				purgeUnitsByEqId(ctrId);
				purgeChgUnitEventsByEqId(ctrId);
				purgeCarrierVisit(carrierVisitId);
			}
		});

		TestUtils.assertTrueResponseSuccess(mc);
    }

	/**
	 * Tests that a routing update refreshes the unit's non time based CUEs, including a manually created CUE
	 * that has no event source record.
	 */
	public void testCueUpdateNullEventSourceRecords()     {

		// Discharges a unit, records a billable source event, extracts it, and adds a manual row
		// with no source event. After a routing change to a new outbound visit, both rows must
		// carry that visit's id and ATA.
		final String ctrId = "SORU0098712";
		final String lineId = "SOR";
		final String eventTypeId = "SOR_DISCH_EVENT";
		final String sourceEventypeId = "SOR_CLEAN_EVENT";
		final Serializable[] inBoundCarrierVisitGkey = new Serializable[1];
		final Serializable[] firstObCarrierVisitGkey = new Serializable[1];
		Date todayDate = new Date();
		// Two days back is passed as the last argument when the visits are created.
		final Date previous2Day = DateUtils.addDays(todayDate, -2);


		final Serializable[] ufvGkey = new Serializable[1];

		//Create the storage charge setup
		setStorageCueCpx();

		//Set the update extract setting from the XML on the classpath
		sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getXmlFromClassPath())).throwIfError();


		sessionForFacility111().invokeRunnable(() -> {
			LineOperator.findOrCreateLineOperator("SOR");
			CarrierService service = findOrCreateVesselService("CUES", "CUES", new String[]{"SGSIN", "USOAK", "NZAKL", "NZLYT", "CNHKG", "USLAX"});
			// The first visit becomes the later outbound target; it gets an ATA of now and WORKING
			// phase.
			CarrierVisit firstCarrierVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "SO1", service.getSrvcId(), "SOR", "SOR1", "SOR1", "SOR1", "SOR1", "SOR1", "O11", "O11", previous2Day);
			firstObCarrierVisitGkey[0] = firstCarrierVisit.getCvGkey();
			firstCarrierVisit.setCvATA(new Date());
			firstCarrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
			CarrierVisit ibCarrierVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "SO3", service.getSrvcId(), "SOR", "SOR3", "SOR3", "SOR3", "SOR3", "SOR3", "O33", "O33", previous2Day);
			inBoundCarrierVisitGkey[0] = ibCarrierVisit.getCvGkey();
		}).throwIfError();

		//Create the ctr preadvised on the inbound vessel
		sessionForYard1111().invokeRunnable(() -> {
			LineOperator line = LineOperator.findLineOperatorById(lineId);
			CarrierVisit iBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);

			Container ctr = Container.findOrCreateContainer("SORU0098712", EquipType.findOrCreateEquipType("2200").getEqtypId(), DataSourceEnum.TESTING);
			Unit unit = findOrCreatePreadvisedVesselUnit(iBCarrierVisit, ctr, "123125", null);
			unit.updateLineOperator(line);

			// adviseToFacility returns the ufv; its gkey is kept for every later session.
			UnitFacilityVisit ufv = unit.adviseToFacility(getFcy111(), LocPosition.createLocPosition(iBCarrierVisit, null, null), null);
			ufvGkey[0] = ufv.getUfvGkey();
			iBCarrierVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, iBCarrierVisit, null, false);
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit iBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);
			inBoundCarrierVisitGkey[0] = iBCarrierVisit.getCvGkey();
			// The inbound visit gets an ATA and WORKING phase in a separate session after the
			// transition to ARRIVED.
			iBCarrierVisit.setCvATA(new Date());
			iBCarrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			CarrierVisit iBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);
			LocPosition yardPos = LocPosition.createYardPosition(getYrd1111(), "EC", null, EquipBasicLengthEnum.BASIC20, false);
			// The discharge uses the slot of yard block EC as the target position.
			getMngr().dischargeUnitFromInboundVisit(ufv, iBCarrierVisit.getCvCvd(), null, yardPos.getPosSlot(), null);
		}).throwIfError();

		//Create event sourceEvent type
		sessionForYard1111().invokeRunnable(() -> {
			EventType eventType = EventType.findOrCreateEventType(sourceEventypeId, sourceEventypeId, LogicalEntityEnum.UNIT, null);
			eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
		}).throwIfError();

		//Create the eventSource
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			Unit unit = ufv.getUfvUnit();
			EventType eventype = EventType.findEventType(sourceEventypeId);
			// The source event is recorded with a note, so extraction gives a row that has a
			// source record.
			unit.recordUnitEvent(eventype, null, "custom_event");
		}).throwIfError();

		//Extract the unit events
		sessionForYard1111().invokeRunnable(() -> {
			UnitEventExtractor extractorPea = new UnitEventExtractorPea();
			// The one-element gkey array is passed directly as the array of ufv gkeys to extract.
			extractorPea.extractUnitEvents(ufvGkey);
		}).throwIfError();

		//Create the event type of the manual CUE and the manual CUE itself
		sessionForYard1111().invokeRunnable(() -> EventType.findOrCreateEventType(eventTypeId, eventTypeId, LogicalEntityEnum.UNIT, null)).throwIfError();
		// The manual row is created after extraction, so it is the only row of its event type and
		// has no source.
		sessionForYard1111().invokeRunnable(() -> createManualCue(ufvGkey[0], eventTypeId)).throwIfError();

		//Make a routing change
		FieldChanges changes = new FieldChanges();
		// The intended and declared outbound visits are both set to the first visit in one routing
		// update.
		changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, firstObCarrierVisitGkey[0]);
		changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, firstObCarrierVisitGkey[0]);

		BizResponse response = updateRouting(ufvGkey, changes);
		assertTrueResponseSuccess(response);

		//Validate both CUEs are updated
		validateNonTimeBasedCueAttributes(ctrId, ufvGkey[0], eventTypeId);
		validateNonTimeBasedCueAttributes(ctrId, ufvGkey[0], sourceEventypeId);

		sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null)).throwIfError();

	}

  /**
   * Extracts a discharged unit with a first outbound visit and checks both the time-based and the
   * non-time-based rows. It then allows QUEUED and PARTIAL rows to be updated, sets the storage
   * row to PARTIAL, and moves the unit to a second outbound visit. Both checks must still pass.
   */
  public void testCueUpdatePartialRecords() {
    String ctrId = "CUEU0909773";
    String lineId = "CUE";
    final Serializable[] inBoundCarrierVisitGkey = new Serializable[1];
    final Serializable[] firstObCarrierVisitGkey = new Serializable[1];
    final Serializable[] secondObCarrierVisitGkey = new Serializable[1];
    final Date todayDate = new Date();
    final Date previous2Day = DateUtils.addDays(todayDate, -2);
    final Date plus2DayDate = DateUtils.addDays(todayDate, 2);
    final Date plus5DayDate = DateUtils.addDays(todayDate, 5);
    final Serializable[] ufvGkey = new Serializable[1];

    setStorageCueCpx();

    sessionForCpx11().invokeRunnable(() -> {
      setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getXmlFromClassPath());
      // At first only QUEUED rows take part in status-based updates; the setting is widened later
      // in the test.
      setSetting(InventoryConfig.BILLING_CUE_STATUS_UPDATE_EVENT, "QUEUED");
    }).throwIfError();

    sessionForFacility111().invokeRunnable(() -> {
      LineOperator.findOrCreateLineOperator(lineId);
      CarrierService service = findOrCreateVesselService("CUES", "CUES", new String[]{"SGSIN", "USOAK", "NZAKL", "NZLYT", "CNHKG", "USLAX"});

      final CarrierVisit firstCarrierVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "CU1", service.getSrvcId(), lineId, "CUV1", "CUV1", "CUV1", "CUV1",
          "CUV1", "U11", "U11", previous2Day);
      firstObCarrierVisitGkey[0] = firstCarrierVisit.getCvGkey();
      firstCarrierVisit.setCvATA(new Date());
      // The outbound visits get ATDs two and five days ahead, and both are WORKING.
      firstCarrierVisit.setCvATD(plus2DayDate);
      firstCarrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);

      final CarrierVisit secondCarrierVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "CU2", service.getSrvcId(), lineId, "CUV2", "CUV2", "CUV2", "CUV2",
          "CUV2", "U25", "U26", previous2Day);
      secondObCarrierVisitGkey[0] = secondCarrierVisit.getCvGkey();
      secondCarrierVisit.setCvATA(new Date());
      secondCarrierVisit.setCvATD(plus5DayDate);
      secondCarrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);

      final CarrierVisit ibCarrierVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "CU3", service.getSrvcId(), lineId, "CUV3", "CUV3", "CUV3", "CUV3",
          "CUV3", "U33", "U33", previous2Day);
      inBoundCarrierVisitGkey[0] = ibCarrierVisit.getCvGkey();
    }).throwIfError();

    //Advise unit to facility
    sessionForYard1111().invokeRunnable(() -> {
      CarrierVisit IBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);
      Container ctr = Container.findOrCreateContainer(ctrId, EquipType.findOrCreateEquipType("2200").getEqtypId(), DataSourceEnum.TESTING);
      Unit unit = findOrCreatePreadvisedVesselUnit(IBCarrierVisit, ctr, "123123", null);

      UnitFacilityVisit ufv = unit.adviseToFacility(getFcy111(), LocPosition.createLocPosition(IBCarrierVisit, null, null), null);
      ufvGkey[0] = ufv.getUfvGkey();

      IBCarrierVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
      CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, IBCarrierVisit, null, false);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      CarrierVisit IBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);
      inBoundCarrierVisitGkey[0] = IBCarrierVisit.getCvGkey();
      IBCarrierVisit.setCvATA(new Date());
      IBCarrierVisit.setCvATD(plus2DayDate);
      IBCarrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      CarrierVisit IBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);
      LocPosition yardPos = LocPosition.createYardPosition(getYrd1111(), "EC", null, EquipBasicLengthEnum.BASIC20, false);
      getMngr().dischargeUnitFromInboundVisit(ufv, IBCarrierVisit.getCvCvd(), null, yardPos.getPosSlot(), null);
    }).throwIfError();

    // Assign the first OB visit to the unit
    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      CarrierVisit obCarrierVisit = CarrierVisit.hydrate(firstObCarrierVisitGkey[0]);
      // The first outbound visit is assigned before extraction, so the extracted rows start with
      // its values.
      ufv.updateObCv(obCarrierVisit);
    }).throwIfError();

    //Extract unit event
    sessionForYard1111().invokeRunnable(() -> {
      UnitEventExtractor extractorPea = new UnitEventExtractorPea();
      extractorPea.extractUnitEvents(ufvGkey);
    }).throwIfError();

    //Verify that a CUE record was created for unit
    //Validate that CUE attributes hold corect value
    validateTimeBasedCueAttributes(ctrId, ufvGkey[0]);
    validateNonTimeBasedCueAttributes(ctrId, ufvGkey[0], EventEnum.UNIT_DISCH.getKey());


    //Now UFV obCv attributes changed and now validate CUE again
    //Move unit to another ob visit
    sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_CUE_STATUS_UPDATE_EVENT, new String[]{"QUEUED", "PARTIAL"})).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      ChargeableUnitEvent chargeableUnitEvent1 = findByUfvGkeyAndEventType(ufv.getUfvGkey(), ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey(), true);
      // The storage row is set to PARTIAL in its own session, before the outbound change is made.
      chargeableUnitEvent1.setBexuStatus("PARTIAL");
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      CarrierVisit obCarrierVisit = CarrierVisit.hydrate(secondObCarrierVisitGkey[0]);
      ufv.updateObCv(obCarrierVisit);
    }).throwIfError();


    //Validate that PEA dont throw any exception
    validateTimeBasedCueAttributes(ctrId, ufvGkey[0]);
    validateNonTimeBasedCueAttributes(ctrId, ufvGkey[0], EventEnum.UNIT_DISCH.getKey());

    sessionForCpx11().invokeRunnable(() -> {
      setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
      // The status setting is set back to QUEUED, the value used at the start of this test.
      setSetting(InventoryConfig.BILLING_CUE_STATUS_UPDATE_EVENT, "QUEUED");
    }).throwIfError();
  }

  /**
   * Records a vessel discharge from a visit whose id is 20 characters long, extracts it, and
   * requires the UNIT_DISCH row's from-position id to be 20 characters long.
   */
  public void testCuePosLocIdForMaxLength() {
    final String ctrId = "SRIU8884832";
    final String equipType = "2200";
    // This id has 20 characters, the same length the assertion expects.
    final String carrierVisitId = "SRITESTVSL3333344444";
    final String vesClassId = "SRIVSL";
    final String vesId = "SRIVSL";
    final Serializable[] ufvGkey = new Serializable[1];
    sessionForYard1111().invokeRunnable(() -> {
      //Pre-clean
      purgeUnitsByEqId("SRIU8884832");
      purgeChgUnitEventsByEqId("SRIU8884832");
      purgeCarrierVisit("SRITESTVSL3333344444");
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      //create vessel visit
      ContextHelper.getThreadFacility();
      ScopedBizUnit line = getTestLineOp1();
      assertNotNull(line);
      CarrierService service = findOrCreateVesselService(vesClassId, vesClassId, new String[]{"SGSIN", "USOAK", "NZAKL", "NZLYT", "CNHKG", "USLAX"});
      CarrierVisit cv1 = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), vesId, service.getSrvcId(), line.getBzuId(), carrierVisitId, vesClassId, vesClassId,
          vesClassId, vesClassId, "S11", "S11", null);

      //Advise unit
      Container ctr = Container.findOrCreateContainer(ctrId, equipType, DataSourceEnum.TESTING);
      UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
      UnitFacilityVisit ufv = unitManager.findOrCreateStowplanUnit(ctr, cv1, null, ContextHelper.getThreadFacility());

      //Yard position to discharge to
      Yard yard = ContextHelper.getThreadYard();
      LocPosition yardPos = LocPosition.createYardPosition(yard, "EC", null, EquipBasicLengthEnum.BASIC20, false);

      //Vessel position to discharge from
      LocPosition vesPos1 = LocPosition.createVesselPosition(cv1, "56767", null);

      //Discharge Unit. After this move, a cue record wiill be created with VESSEL as event PosLocId
      MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
      MoveEvent.recordMoveEvent(ufv, vesPos1, yardPos, cv1, moveInfo, EventEnum.UNIT_DISCH);
      ufvGkey[0] = ufv.getUfvGkey();
    }).throwIfError();


    sessionForYard1111().invokeRunnable(() -> {
      //extract event
      int extractedRows = new UnitEventExtractorPea().extractUnitEvents(new Serializable[]{ufvGkey[0]});
      assertTrue("Minimum 1 record is expected to be extracted", extractedRows >= 1);

      ChargeableUnitEvent cueDisch = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, "UNIT_DISCH");
      assertNotNull(cueDisch);
      // 20 is the length of carrierVisitId, the visit the move starts from.
      assertEquals("Length of FmPosLocId is not " + 20, 20, cueDisch.getBexuFmPosLocId().length());
    }).throwIfError();
  }

  /**
   * In its own session, the STORAGE row is checked against the ufv's actual outbound visit (id,
   * ATA, carrier operator id) and against its intended outbound visit (id, ATA, carrier operator
   * id).
   */
  private void validateTimeBasedCueAttributes(final String inCtrId, final Serializable inUfvGkey) {
    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
      ChargeableUnitEvent chargeableUnitEvent1 = findByUfvGkeyAndEventType(ufv.getUfvGkey(), inCtrId, ChargeableUnitEventTypeEnum.STORAGE.getKey(), true);

      assertNotNull(chargeableUnitEvent1);
      assertEquals(chargeableUnitEvent1.getBexuObId(), ufv.getUfvActualObCv().getCvId());
      assertEquals(chargeableUnitEvent1.getOBCarrierATA(), ufv.getUfvActualObCv().getCvATA());
      assertEquals(chargeableUnitEvent1.getBexuObCarrierLineId(), ufv.getUfvActualObCv().getCarrierOperatorId());

      assertEquals(chargeableUnitEvent1.getBexuObintendedId(), ufv.getUfvIntendedObCv().getCvId());
      assertEquals(chargeableUnitEvent1.getBexuObintendedCarrierATA(), ufv.getUfvIntendedObCv().getCvATA());
      assertEquals(chargeableUnitEvent1.getBexuObintendedCarrierLineId(), ufv.getUfvIntendedObCv().getCarrierOperatorId());
    }).throwIfError();
  }

  /**
   * Checks only the outbound id and ATA against the ufv's actual outbound visit, for the row of
   * the given event type.
   */
  private void validateNonTimeBasedCueAttributes(final String inCtrId, final Serializable inUfvGkey, String inEventypeId) {
    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
      ChargeableUnitEvent chargeableUnitEvent = findByUfvGkeyAndEventType(ufv.getUfvGkey(), inCtrId, inEventypeId);

      assertNotNull(chargeableUnitEvent);
      assertEquals("OBId of CUE should be same : " + inEventypeId, chargeableUnitEvent.getBexuObId(), ufv.getUfvActualObCv().getCvId());
      assertEquals("OBCarrierATA of CUE should be same :" + inEventypeId, chargeableUnitEvent.getOBCarrierATA(), ufv.getUfvActualObCv().getCvATA());
    }).throwIfError();
  }

  /**
   * Maps bexuFlexString01 to UfvFlexString02 and gives UNIT_STUFF a required effect on that ufv
   * flex field. Stuffing an empty yard unit with "SC" must put "SC" into the storage row of the
   * new active ufv.
   */
  public void testCueFlexFieldUpdateOnUnitStuff() {
    String ctrId = "GANU8909922";
    String stuffCode = "SC";
    Serializable[] ufvGkey = new Serializable[1];
    String eventTypeId = "UNIT_STUFF";

    setStorageCueCpx();
    // The extract map is written from a yard session here, and cleared at the end through
    // nullifyConfigSettings.
    sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getUfvFlexXmlString())).throwIfError();

    sessionForFacility111().invokeRunnable(() -> {
      //Create event Type.
      EventType eventType = EventType.findOrCreateEventType(eventTypeId, null, LogicalEntityEnum.UNIT, null);
      eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
      eventType.setFieldValue(ServicesField.EVNTTYPE_IS_NOTIFIABLE, Boolean.TRUE);
    }).throwIfError();

    sessionForFacility111().invokeRunnable(() -> {
      //Create event Effect
      EventType eventType = EventType.findEventType(eventTypeId);
      // Making the ufv flex field required means the stuff request must supply it.
      EventEffect eEffect = EventEffect.findOrCreateEventEffect(UnitField.UNIT_UFV_FLEX_STRING02.getQualifiedId(), eventType);
      eEffect.setFieldValue(ServicesField.EVNTEFF_IS_REQUIRED, Boolean.TRUE);
      eEffect.setFieldValue(ServicesField.EVNTEFF_IS_UPDATABLE, Boolean.TRUE);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      //Create empty unit in the yard
      UnitFacilityVisit ufv = makeUfv("GANU8909922", UfvTransitStateEnum.S40_YARD);
      assertNotNull(ufv);
      Unit unit = ufv.getUfvUnit();
      assertNotNull(unit);
      unit.setUnitFreightKind(FreightKindEnum.MTY);
      ufvGkey[0] = ufv.getPrimaryKey();
    }).throwIfError();

    //Invoke stuff unit through a biz request
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    FieldChanges changes = new FieldChanges();
    // "SC" is given both as a direct field change and in the EVENT_MUTATED_FIELDS map, keyed by
    // the field's MetafieldId.
    Map updateFields = new HashMap();
    updateFields.put(MetafieldIdFactory.valueOf(UnitField.UNIT_UFV_FLEX_STRING02.getQualifiedId()), "SC");

    changes.setFieldChange(MetafieldId.PRIMARY_KEY, ufvGkey[0]);
    changes.setFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, null);
    changes.setFieldChange(UnitField.UNIT_UFV_FLEX_STRING02, "SC");
    changes.setFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS, updateFields);

    CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, null);
    request.addCrudOperation(crud);
    BizResponse response = CrudDelegate.executeBizRequest(request, "invStuffUnit");

    assertTrueResponseSuccess(response.getMessageCollector());
    sessionForYard1111().invokeRunnable(() -> {
      Container ctr = Container.findContainer(ctrId);
      Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
      assertNotNull(unit);
      assertNotNull(unit.getUnitActiveUfv());

      // After the stuff, the active unit is found by container, and its active ufv's storage row
      // must hold the stuffed code.
      ChargeableUnitEvent storageEvent = findByUfvGkeyAndEventType(unit.getUnitActiveUfv().getUfvGkey(), ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
      assertEquals(stuffCode, storageEvent.getBexuFlexString01());
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      //Cleanup
      EventType evtType = EventType.findEventType(eventTypeId);
      // Only the event effect is deleted; the event type stays.
      EventEffect eEffects = EventEffect.findEventEffect(UnitField.UNIT_UFV_FLEX_STRING02.getQualifiedId(), evtType);
      if (eEffects != null) {
        HibernateApi.getInstance().delete(eEffects, true);
      }
    }).throwIfError();

    nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
  }

  /**
   * Strips the active ufv of the unit with the given gkey in its own yard transaction. Returns a
   * one-element array with the gkey of the new unit, and fails the test if the collected messages
   * show an error.
   */
  private Serializable[] stripUnit(final Serializable[] inUnitGkey) {
    final Serializable[] newEmptyUnitGkey = new Serializable[1];
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Unit preStripUnit = reloadUnit(inUnitGkey[0]);
        TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
        try {
          UnitFacilityVisit newUfv = tm.stripUnit(preStripUnit.getUnitActiveUfv(), null, false, null, "Stripped");
          newEmptyUnitGkey[0] = newUfv.getUfvUnit().getUnitGkey();
        } catch (BizViolation inBizViolation) {
          failOnException("Strip unit failed due to :", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(mc);
    return newEmptyUnitGkey;
  }

  /**
   * Stuffs the active ufv of the given unit in its own yard transaction. Returns a one-element
   * array with the new unit's gkey, which the strip-and-stuff test feeds into the next step.
   */
  private Serializable[] stuffUnit(final Serializable[] inUnitGkey) {
    final Serializable[] newUnitGkey = new Serializable[1];
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Unit preStripUnit = reloadUnit(inUnitGkey[0]);
        TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
        try {
          UnitFacilityVisit newUfv = tm.stuffUnit(preStripUnit.getUnitActiveUfv(), null, false, null, "Stuffed");
          newUnitGkey[0] = newUfv.getUfvUnit().getUnitGkey();
        } catch (BizViolation inBizViolation) {
          failOnException("Stuff unit failed due to :", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(mc);
    return newUnitGkey;
  }

    /**
     * Finds or creates the TEST_PWR_CAL power calendar in a session it opens and ends itself. The
     * caller uses the returned object in a later session.
     */
    private ArgoCalendar createTestPowerCalendar() {
        startHibernateAtYard1111();
        ArgoCalendar calendar;
        calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.POWER,
                "TEST_PWR_CAL",
                "Test Power Calendar",
                false);

        endHibernate();

        return calendar;
    }

    /**
     * Deletes every ChargeableUnitEvent whose equipment id matches, one entity at a time. The
     * caller must already have a session open, and the rows go when it ends.
     */
    private void purgeChgUnitEventsByEqId(String inEqId) {
        DomainQuery domainQuery = QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, inEqId));
        if (domainQuery != null) {
            final List purgeList = _hibernateApi.findEntitiesByDomainQuery(domainQuery);
            Iterator iterator = purgeList.iterator();
            while (iterator.hasNext()) {
                Object entity = iterator.next();
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("purgeEntitiesByDomainQuery: purging <" + entity + '>');
                }
                HibernateApi.getInstance().delete(entity);
            }
        }
    }

    /**
     * Returns true only if a currently running Quartz job's class simple name contains
     * InventoryUpdateLineOpChargeableUnitEventsJob's simple name. The assignment inside the if
     * keeps the last comparison and breaks on the first match. For jobs [A,
     * InventoryUpdateLineOpChargeableUnitEventsJob] the first comparison gives false, the second
     * true, and the loop stops. With no running jobs the result is false.
     */
    private static boolean isUpdateByJob() {
        List<JobExecutionContext> runningJobSet = (List<JobExecutionContext>) QuartzHelper.currentlyExecutingJobs();
        String jobName = InventoryUpdateLineOpChargeableUnitEventsJob.class.getSimpleName();
        boolean usingJob = false;
        if (runningJobSet != null && !runningJobSet.isEmpty()) {
            LOGGER.warn("Number of running jobs : " + runningJobSet.size());
            for (JobExecutionContext context : runningJobSet) {
                String jobClassName = context.getJobInstance().getClass().getSimpleName();
                LOGGER.warn("Job Name : " + jobClassName);
                if (usingJob = jobClassName.contains(jobName)) {
                    break;
                }

            }
        }
        return usingJob;
    }

    /**
     * The default extract map maps only bexuFlexString01, to FreightKind. Each other string, date
     * and long flex field is listed with an empty value.
     */
    private static String getXMLString() {
        String flexXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "    <flexfield-mappings>\n"
                + "        <flexfield-mapping id=\"bexuFlexString01\" value=\"FreightKind\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString02\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString03\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString04\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString05\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate01\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate02\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate03\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate04\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate05\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong01\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong02\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong03\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong04\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong05\" value=\"\"/>\n"
                + "    </flexfield-mappings>";
        return flexXml;
    }

    /**
     * Maps bexuFlexString01 and bexuFlexString02 to the inbound carrier's out- and in-voyage
     * numbers; the rest are listed empty.
     */
    private static String getXMLStringWithCarrierVoyage() {
        String flexXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "    <flexfield-mappings>\n"
                + "        <flexfield-mapping id=\"bexuFlexString01\" value=\"InboundCarrierOutVoyageNbr\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString02\" value=\"InboundCarrierInVoyageNbr\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString03\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString04\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString05\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate01\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate02\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate03\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate04\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate05\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong01\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong02\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong03\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong04\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong05\" value=\"\"/>\n"
                + "    </flexfield-mappings>";
        return flexXml;
    }

    /**
     * Maps bexuFlexString01 and bexuFlexString02 to outbound carrier voyage values, with the value
     * names exactly as written; the rest are listed empty.
     */
    private static String getXMLStringOutboundCarrierVoyage() {
        String flexXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "    <flexfield-mappings>\n"
                + "        <flexfield-mapping id=\"bexuFlexString01\" value=\"OutboundCarrierOutVoyageNbr\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString02\" value=\"OutboundCarrierlInVoyageNbr\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString03\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString04\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexString05\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate01\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate02\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate03\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate04\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexDate05\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong01\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong02\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong03\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong04\" value=\"\"/>\n"
                + "        <flexfield-mapping id=\"bexuFlexLong05\" value=\"\"/>\n"
                + "    </flexfield-mappings>";
        return flexXml;
    }


    /**
     * A one-entry map sending bexuFlexString01 to UfvFlexString02, used by the stuff test.
     */
    private static String getUfvFlexXmlString() {
        String flexXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "    <flexfield-mappings>\n"
                + "        <flexfield-mapping id=\"bexuFlexString01\" value=\"UfvFlexString02\"/>\n"
                + "    </flexfield-mappings>";
        return flexXml;
    }

    /**
     * Loads UnitExtractMap.xml from the classpath. Tests use it as the value of
     * BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.
     */
    private String getXmlFromClassPath() {
        return loadFileAsStringFromClasspath("UnitExtractMap.xml");
    }

    /**
     * Turns on storage and reefer CUE creation, stow-plans the container on the given visit and
     * line, and marks the unit as needing power before powering it. It then discharges, asserts
     * that a row exists for each requested type, and turns both settings off again even on
     * failure. Returns the ufv gkey.
     */
    private Serializable createCueByStowDischarge(String inCtrId, String inCvId, String inLineId, ChargeableUnitEventTypeEnum[] inUnitEventType, Boolean inIsAlsoReefer) {
        Long extractGkey = null;
        Serializable ufvGkey = null;
        startHibernateAtCpx11();
        endHibernate();
        try {
            setStorageCueCpx();
            startHibernateAtCpx11();
            setSetting(InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE);
            endHibernate();
            FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(inCtrId, inCvId, inLineId);
            stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, inLineId);
            BizResponse response = stowPlanContainer(stowChanges);
            assertTrueResponseSuccess(response);
            ufvGkey = extractUfvGkeyFromResponse(response);
            try {
                startHibernateAtYard1111();
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
                Unit unit = ufv.getUfvUnit();
                unit.setUnitRequiresPower(Boolean.TRUE);
                unit.setUnitIsPowered(Boolean.FALSE);
                // The power change happens before the discharge. A BizViolation here is only
                // logged, so the discharge still runs and the per-type check reports any row that
                // is missing.
                unit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);

            } catch (BizViolation inBizViolation) {
                LOGGER.error(inBizViolation);
            } finally {
                endHibernate();
            }
            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(inCvId, inCtrId));
            assertTrueResponseSuccess(dischResponse);
            // Verify that a CUE exists for each expected event type
            startHibernateAtYard1111();
            // Each requested type is looked up by ufv gkey and container id; one missing row fails
            // with the type in the message.
            for (ChargeableUnitEventTypeEnum evntType : inUnitEventType) {
                ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, inCtrId, evntType.getKey());
                assertNotNull("unfortunately " + evntType.getKey() + " CUE with id " + inCtrId + " not found", cue);
            }
            endHibernate();
        } finally {
            nullifyStorageCueCpx();
            startHibernateAtCpx11();
            setSetting(InventoryConfig.BILLING_CREATE_REEFER, null);
            endHibernate();
        }
        return ufvGkey;
    }

    /**
     * If an ADVISED or ACTIVE Unit exists for the given inPrimaryEq, then advise an ADVISED Unit to the facility
     * at the given stowPosition, and return the Unit. Otherwise create a containerized unit inbound on the given
     * vessel visit with a generic outbound carrier.
     *
     * @param inVesselVisit  CarrierVisit inbound
     * @param inPrimaryEq    Equipment
     * @param inStowPosition position
     * @param inDoorDirection door direction
     * @return Unit
     */
    private Unit findOrCreatePreadvisedVesselUnit(CarrierVisit inVesselVisit, Equipment inPrimaryEq, String inStowPosition, String inDoorDirection) {
        Facility facility;
        Complex complex;
        // The visit must be a vessel visit with a facility, and equipment is required; otherwise
        // IllegalArgumentException is thrown before any lookup.
        if (inVesselVisit.getCvCarrierMode() != LocTypeEnum.VESSEL) {
            throw new IllegalArgumentException("expected a VESSEL CarrierVisit " + inVesselVisit);
        }
        if ((facility = inVesselVisit.getCvFacility()) == null) {
            throw new IllegalArgumentException("can not create inbound unit for a generic CarrierVisit");
        }
        if (inPrimaryEq == null) {
            throw new IllegalArgumentException("inPrimaryEq is null");
        }
        complex = facility.getFcyComplex();
        // The unit is first searched under this visit and then under the complex's generic vessel
        // visit.
        Unit unit = findUnitByDeclaredIbCarrier(inPrimaryEq, inVesselVisit);
        try {
            if (unit == null) {
                unit = findUnitByDeclaredIbCarrier(inPrimaryEq, CarrierVisit.getGenericVesselVisit(complex));
            }

            if (unit != null) {
                //validate ADVISED or ACTIVE
                UnitVisitStateEnum unitState = unit.getUnitVisitState();
                // An ADVISED unit is advised again at the given stow position and returned; an
                // ACTIVE unit is returned unchanged.
                if (UnitVisitStateEnum.ADVISED.equals(unitState) || UnitVisitStateEnum.ACTIVE.equals(unitState)) {
                    if (UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) {
                        LocPosition inboundPos = LocPosition.createVesselPosition(inVesselVisit, inStowPosition, inDoorDirection);
                        unit.adviseToFacility(facility, inboundPos, null);
                    }
                    return unit;
                }
            }
            // Otherwise, including for units in any other visit state, a new containerized unit is
            // created inbound on the visit with the complex's generic carrier visit as outbound.
            CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
            UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null,
                    facility,
                    inVesselVisit,
                    obCv,
                    inPrimaryEq,
                    inStowPosition,
                    inDoorDirection,
                    null);
            unit = ufv.getUfvUnit();
        } catch (BizViolation inBizViolation) {
            // On BizViolation the test fails; if failOnException returns, the unit returned is
            // whatever was found before the error.
            failOnException("", inBizViolation);
        }
        return unit;
    }

    /**
     * Creates a manual chargeable unit event for the given unit facility visit.
     *
     * @param inUfvGkey      UnitFacilityVisit gkey
     * @param inEventTypeId  event type Id
     */
    private void createManualCue(Serializable inUfvGkey, String inEventTypeId) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
        Unit unit = ufv.getUfvUnit();
        // The row is built field by field from the unit and its equipment, with no event source.
        // The unit must have a line operator, freight kind and category, since their values are
        // read without null checks.
        ChargeableUnitEvent cue =
                ChargeableUnitEvent.create(ufv.getUfvGkey(), getOpr1());
        cue.setBexuEventType(inEventTypeId);
        cue.setBexuUnitGkey((Long) unit.getPrimaryKey());
        cue.setBexuFacility(ContextHelper.getThreadFacility());
        cue.setBexuFacilityId(getFcy111().getId());
        cue.setBexuComplexId(getCpx11().getId());
        cue.setBexuEqId(unit.getUnitId());
        cue.setBexuLineOperatorId(unit.getUnitLineOperator().getBzuId());
        cue.setBexuFreightKind(unit.getUnitFreightKind().getKey());
        cue.setBexuCategory(unit.getUnitCategory().getKey());
        cue.setBexuIsOog(unit.isOutOfGuage());
        cue.setBexuIsRefrigerated(unit.isReefer());
        cue.setBexuIsBundle(unit.isUnitBundled());
        cue.setBexuIsHazardous(unit.getUnitIsHazard());
        // Equipment class, owner and ISO values are copied only when the unit has equipment.
        if (unit.getUnitEquipment() != null) {
            cue.setBexuEqSubClass(unit.getUnitEquipment().getEqClass().getKey());
            cue.setBexuEqOwnerId(unit.getUnitEquipment().getEquipmentOwnerId());
            EquipType equipType = unit.getUnitEquipment().getEqEquipType();
            cue.setBexuIsoCode(equipType.getEqtypId());
            cue.setBexuIsoGroup(equipType.getEqtypIsoGroup().getKey());
            cue.setBexuIsoLength(equipType.getEqtypNominalLength().getKey());
            cue.setBexuIsoHeight(equipType.getEqtypNominalHeight().getKey());
        }
        cue.setBexuUfvTimeIn(ufv.getUfvTimeIn());
        cue.setBexuUfvTimeOut(ufv.getUfvTimeOut());
        // Start, end, rule start and rule end all get the same current time in the facility's
        // timezone. The row is QUEUED with quantity 1 in ITEMS.
        Calendar currentTime = Calendar.getInstance(getFcy111().getTimeZone());
        cue.setBexuEventStartTime(currentTime.getTime());
        cue.setBexuEventEndTime(currentTime.getTime());
        cue.setBexuRuleStartDay(currentTime.getTime());
        cue.setBexuRuleEndDay(currentTime.getTime());
        cue.setBexuStatus("QUEUED");
        cue.setBexuQuantity(Double.valueOf(1.0));
        cue.setBexuQuantityUnit(ServiceQuantityUnitEnum.ITEMS.getKey());
    }

    /**
     * Returns the extractor from the unitEventExtractor bean, where most tests create a
     * UnitEventExtractorPea directly.
     */
    private static UnitEventExtractor getEventExtractorMngr() {
        return (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
    }
    private static String DISCHARGE = "DISCHARGE";
    private static final String UNIT_DISCHARGE = "UNIT_DISCH";
    private static final String ON_HIRE_NOTE = "On-Hire";


}
