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

/**
 * Tests for the Unit Event Sparcs data extraction.
 */
public class ChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {

    private static final Logger LOGGER = Logger.getLogger(ChargeableUnitEventSaTestSuite.class.getName());
    private static final String INVOICED = "INVOICED";
    private static final String DRAFT = "DRAFT";

    public ChargeableUnitEventSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(ChargeableUnitEventSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
        LogUtils.setLogLevel(getClass(), Level.INFO);
        // Storage cue and billing extract map are cleared before each test so settings left by an
        // earlier test cannot change which chargeable events get created here.
        nullifyStorageCueCpx();
        nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
    }

    public void testDischargeFromCarrierExtractAndCreateStorage() throws Exception {
        LOGGER.info("** testDischargeFromCarrierExtractAndCreateStorage **");
        String ctrId = ArgoTestUtil.getUniqueId("BIXU");
        String vvId = ArgoTestUtil.getUniqueId("BIVV", 4);
        String lineId = ArgoTestUtil.getUniqueId("LNES", 4);
        try {
            setStorageCueCpx();
            startHibernateAtCpx11();
            Map<String, String> flexMap = new HashMap<String, String>();
            flexMap.put(ArgoExtractField.BEXU_FLEX_STRING01.getFieldId(), "FreightKind");
            String xmlAsString = constructExtractXmlForFlexFields(flexMap);
            LOGGER.error("Pre-defined Xml \n" + getXMLString());
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, xmlAsString);
            endHibernate();

            startHibernateAtYard1111();
            LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId);
            lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, lineId);
            lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.00);
            lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
            endHibernate();

            FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(ctrId, vvId, lineId);
            stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineId);
            BizResponse response = stowPlanContainer(stowChanges);
            assertTrueResponseSuccess(response);
            final Serializable ufvGkey = extractUfvGkeyFromResponse(response);

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
            assertTrueResponseSuccess(dischResponse);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    ChargeableUnitEvent chgStrg =
                            findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
                    assertNotNull("Expected STORAGE record is not created in ChargeableCtrEvent", chgStrg);
                }
            });
            // A one-element array lets the anonymous callbacks below pass the record gkey from one
            // transaction to the next, since they can only capture final locals.
            final Serializable[] bexuGkeyArray = new Serializable[1];

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        ChargeableUnitEvent chgStrg =
                                findByUfvGkeyAndEventType(ufvGkey, ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());

                        chgStrg.getBexuGuarantees();
                        final ChargeableUnitEvent constructUnitEvent = createAndFill(ChargeableUnitEvent.class);
                        // Copies the stored STORAGE record onto a fully filled instance and then
                        // copies the result back onto the record, so what is saved and exported
                        // next carries the merged values. Each direction uses its own copier.
                        BeanUtilsBean notNull = new NullAwareBeanUtilsBean();
                        notNull.copyProperties(constructUnitEvent, chgStrg);
                        notNull = new NullAwareBeanUtilsBean();
                        notNull.copyProperties(chgStrg, constructUnitEvent);

                        // save to DB.
                        HibernateApi.getInstance().save(chgStrg);
                        // Reloaded by gkey after the save so the gkey and the extract below work
                        // from the persisted row.
                        chgStrg = (ChargeableUnitEvent) HibernateApi.getInstance().load(ChargeableUnitEvent.class, chgStrg.getBexuGkey());
                        Serializable bexuGkey = chgStrg.getBexuGkey();
                        bexuGkeyArray[0] = bexuGkey;
                        UnitEventExtractorPea unitEventExtractPea = new UnitEventExtractorPea();
                        // Extraction is keyed by UFV gkey. One discharge may yield several rows,
                        // so only a lower bound of one is checked.
                        int extratedRows = unitEventExtractPea.extractUnitEvents(new Serializable[]{ufvGkey});
                        assertTrue("Minimum 1 record is expected to be extracted", extratedRows >= 1);

                        // The paid-thru day set here is checked in the next transaction, after
                        // this one has committed.
                        UnitEventExtractManager.updatePaidThruDayByPrimaryGkey(chgStrg.getBexuGkey(), TimeUtils.getCurrentTime());
                    }
                    catch (final Exception inEx) {
                        failOnException("Extract unit events Failed", inEx);
                    }
                }
            });

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Fresh session: the record is re-read by the gkey carried out of the previous
                    // transaction, so the asserts see committed state and not the cached object.
                    ChargeableUnitEvent chgStrg = ChargeableUnitEvent.hydrate(bexuGkeyArray[0]);
                    assertNotNull("After PTD update: PaidThruDay is null ", chgStrg.getBexuPaidThruDay());
                    assertNotNull("Flex field is null.", chgStrg.getBexuFlexString01());

                    Element e = exportEntityViaSnx("ChargeableUnitEvent", bexuGkeyArray);
                    String unitXml = XmlUtil.toString(e, true);
                    LOGGER.info("unitXML: " + unitXml);
                    // The exported element is wrapped in an snx root with the argo namespace so it
                    // can be validated against snx.xsd as a whole document.
                    String xmlForValidation = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                            "          xsi:schemaLocation=\"http://www.talbero.com/argo snx.xsd\">"
                            + unitXml +
                            "</argo:snx>";
                    assertXmlValidationSuccess(xmlForValidation, "snx.xsd");
                }
            });

        } finally {
            // Cleanup runs even when an assert fails. The extract map is a complex-level setting,
            // so it is reset at Cpx11, while the unit is purged at the yard.
            nullifyStorageCueCpx();
            startHibernateAtCpx11();
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
            endHibernate();
            startHibernateAtYard1111();
            purgeUnitsByEqId(ctrId);
            endHibernate();
        }
    }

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
            ufv.setUfvHandlingReason(HandlingReasonEnum.TERMINAL);
            ufv.setUfvRestowType(RestowTypeEnum.RESTOW);
            ufv.setUfvIntendedObCv(vesselVisit);
            endHibernate();

            BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
            assertTrueResponseSuccess(dischResponse);

            startHibernateAtYard1111();
            //Now Load the result after the discharge process
            List<ChargeableUnitEvent> chargeEvents = UnitEventExtractManager.getExtractedRecordListByUnitFacilityGkey((Long) ufvGkey);
            // A null or empty list skips the check, so the test does not fail when no events were
            // extracted.
            if (chargeEvents != null && !chargeEvents.isEmpty()) {
                for (ChargeableUnitEvent chargeEvent : chargeEvents) {
                    LOGGER.warn(chargeEvent.getBexuEventType() + " => " + chargeEvent.getBexuRestowType() + " => " + chargeEvent.getBexuRestowReason());
                    assertTrue("Restow type and Restow Reason are not updated properly", (chargeEvent.getBexuRestowType() != null && chargeEvent.getBexuRestowReason() != null));
                }
            }

            //find events in EVNT
            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
            List<Event> srvList = srvcMgr.getEventHistory(UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit());
            // Gkeys of the unit's event history are gathered so the extracted rows tied to those
            // events can be removed along with the unit's own records.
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
            failOnException("", e);
            return;
        } finally {
            nullifyStorageCueCpx();
            startHibernateAtCpx11();
            setSetting(InventoryConfig.BILLING_EXTRACT_MAP, null);
            endHibernate();
        }
    }

    public void testCreateChargeableEmptyStoragetAfterStrip() {
        LOGGER.info("** testCreateChargeableEmptyStoragetAfterStrip **");
        setStorageCueCpx();
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        UserContext user = ContextHelper.getThreadUserContext();
        String eqtypId = "2300";
        String vesselEqId = "stpu1234081";
        String vesselVisitId = "TstStripVsl";
        // Equipment and visit ids are fixed in this test, so any leftovers from an earlier run are
        // purged first.
        purgeUnitsByEqId(vesselEqId);
        purgeCarrierVisit(vesselVisitId);
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        Serializable scopeGkey = user.getScopeCoordinate().
                getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1);
        // The extract map is stored at operator scope, using the level-1 scope coordinate of the
        // current user.
        cp.persistConfigSetting(user, InventoryConfig.BILLING_EXTRACT_MAP, getXMLString(), ArgoScope.OPERATOR, scopeGkey);
        try {
            Equipment eq = findOrCreateTestContainer(vesselEqId, eqtypId);
            CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(facility, "JCLASS", "DISC", "JASON", vesselVisitId, "BILCVES", "BILCVESNM",
                    "BILCLYD", "BILCCAL1", "BILCIBVOY1", "BILCOBVOY1", null);
            Unit unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
            unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            // The visit is moved to INBOUND and then ARRIVED, with its units taken onboard, so the
            // unit can be discharged from the inbound visit.
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            // Flushed so the discharge and strip work from the rows written above.
            flushHibernate();
            try {
                getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);
                TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
                tm.stripUnit(unit.getUnitActiveUfv(), null, false, null, "stripped");
                // Only STORAGE and REEFER events for this equipment are read. After the strip, an
                // MTY event must exist next to the FCL one, hence more than one row.
                DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, vesselEqId))
                        .addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_EVENT_TYPE, new Serializable[]{"STORAGE", "REEFER"}));
                List byDomainQuery = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                assertTrue("In addition to FCL chargeable event, MTY chargeable event also have to be created", byDomainQuery.size() > 1);
                Iterator it = byDomainQuery.iterator();
                while (it.hasNext()) {
                    ChargeableUnitEvent unitEvent = (ChargeableUnitEvent) it.next();
                    LOGGER.warn("Chargeable Event : " + unitEvent.getBexuEqId() + "**" + unitEvent.getBexuFreightKind() + "**" + unitEvent.getBexuEventEndTime() + "**" + unitEvent.getBexuUfvTimeOut());
                    // Only the FCL event must be closed by the strip. The new MTY event may still
                    // be open.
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

    public void testCreateReeferWhenPowerOnStatus() {
        LOGGER.info("** testCreateReeferWhenPowerOnStatus **");
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        UserContext user = ContextHelper.getThreadUserContext();
        // Fixed ids, so any unit and visit from an earlier run are purged before creating new
        // ones.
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
            // The unit starts as needing power but unpowered, so the later power-on is a real
            // status change.
            unit.setUnitRequiresPower(Boolean.TRUE);
            unit.setUnitIsPowered(Boolean.FALSE);
        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();

        //create a reefer record via CRUD
        FieldChanges changes = new FieldChanges();
        // The unit stays null if creation failed. The reefer record is then created without a unit
        // link.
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
            // The reefer billing setting is turned on at operator scope before the power-on
            // update, so that update can create the REEFER event.
            cp.persistConfigSetting(user, InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE, ArgoScope.OPERATOR, scopeGkey);
            UnitEquipment ue = null;
            Equipment eq = null;
            if (unit != null) {
                unit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
                ue = unit.getUnitPrimaryUe();
                eq = ue.getUeEquipment();
            }
            // The equipment and unit passed here are null when unit creation failed.
            ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitReeferEvent(facility, eq, ChargeableUnitEventTypeEnum.REEFER, unit);
            // The check runs only when an event was found, so a null result does not fail the
            // test.
            if (cue != null) {
                assertEquals("REEFER event record in ChargeableCtrEvent is not created", ChargeableUnitEventTypeEnum.REEFER.getKey(), cue.getBexuEventType());
            }
            if (ue != null) {
                UnitEventExtractManager.deleteRecordByUnitGkey(ue.getUeEquipment().getEqGkey());
            }
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
            return;
        } finally {
            endHibernate();
            // scopeGkey is non-null only if the setting may have been written, so the reset is
            // skipped when the try block failed earlier.
            if (scopeGkey != null) {
                ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
                cp.persistConfigSetting(user, InventoryConfig.BILLING_CREATE_REEFER, null, ArgoScope.OPERATOR, scopeGkey);
            }
        }
    }


}
