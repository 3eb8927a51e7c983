package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.InventoryUpdateLineOpChargeableUnitEventsJob;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;

public class ChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {

    /**
     * findOrCreateCalendar returns the existing "TEST_PWR_CAL" power calendar on repeat calls. The
     * returned object is used after its session has ended.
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
     * Deletes every chargeable unit event with this equipment id, whatever its unit visit. The
     * caller must have a session open, because the deletes are not committed here.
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
     * True only when a running Quartz job's class simple name contains the simple name of
     * InventoryUpdateLineOpChargeableUnitEventsJob. Null or empty running-job lists give false.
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
                // The assignment inside the condition keeps the result of the latest comparison,
                // so the loop stops on the first match and a run with no match leaves false.
                // contains() also matches any job class whose simple name merely includes the
                // target name.
                if (usingJob = jobClassName.contains(jobName)) {
                    break;
                }

            }
        }
        return usingJob;
    }

    /**
     * Maps only bexuFlexString01 to the unit's FreightKind. An empty value leaves that flex field
     * unmapped.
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
     * Maps the first two string flex fields to the inbound carrier's out and in voyage numbers.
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
     * Maps the first two string flex fields to the outbound carrier's voyage fields.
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
     * A single mapping that fills bexuFlexString01 from the unit facility visit's UfvFlexString02.
     */
    private static String getUfvFlexXmlString() {
        String flexXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "    <flexfield-mappings>\n"
                + "        <flexfield-mapping id=\"bexuFlexString01\" value=\"UfvFlexString02\"/>\n"
                + "    </flexfield-mappings>";
        return flexXml;
    }

    /**
     * The mapping file must be on the test classpath under this exact name.
     */
    private String getXmlFromClassPath() {
        return loadFileAsStringFromClasspath("UnitExtractMap.xml");
    }

    /**
     * Stows a container with the given line operator, flags it as needing power, discharges it and
     * asserts that a CUE exists for each given event type. It returns the new unit facility visit
     * gkey.
     */
    private Serializable createCueByStowDischarge(String inCtrId, String inCvId, String inLineId, ChargeableUnitEventTypeEnum[] inUnitEventType, Boolean inIsAlsoReefer) {
        Long extractGkey = null;
        Serializable ufvGkey = null;
        startHibernateAtCpx11();
        endHibernate();
        try {
            setStorageCueCpx();
            startHibernateAtCpx11();
            // Reefer billing is switched on only for this call and reset to null in the finally
            // block below.
            setSetting(InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE);
            endHibernate();
            FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(inCtrId, inCvId, inLineId);
            stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, inLineId);
            BizResponse response = stowPlanContainer(stowChanges);
            assertTrueResponseSuccess(response);
            // This gkey is the key used for the power update, the CUE lookups and the return
            // value.
            ufvGkey = extractUfvGkeyFromResponse(response);
            try {
                startHibernateAtYard1111();
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
                Unit unit = ufv.getUfvUnit();
                unit.setUnitRequiresPower(Boolean.TRUE);
                unit.setUnitIsPowered(Boolean.FALSE);
                // The unit is marked as needing power but not powered before the power update, so
                // the later discharge can raise the reefer event.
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
            // Each expected event type must have its own CUE for this unit visit; an empty array
            // checks nothing.
            for (ChargeableUnitEventTypeEnum evntType : inUnitEventType) {
                ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, inCtrId, evntType.getKey());
                assertNotNull("unfortunately " + evntType.getKey() + " CUE with id " + inCtrId + " not found", cue);
            }
            endHibernate();
        } finally {
            // The finally block undoes both complex settings even when the stow, discharge or CUE
            // checks fail, so later tests never inherit storage CUE creation or
            // BILLING_CREATE_REEFER.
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
        // The unit is looked up first on the given vessel visit and then on the complex's generic
        // vessel visit.
        Unit unit = findUnitByDeclaredIbCarrier(inPrimaryEq, inVesselVisit);
        try {
            if (unit == null) {
                unit = findUnitByDeclaredIbCarrier(inPrimaryEq, CarrierVisit.getGenericVesselVisit(complex));
            }

            // Only ADVISED or ACTIVE units are reused. An ADVISED unit is first advised to this
            // facility at the stow position, and an ACTIVE unit is returned unchanged. A unit in
            // any other state falls through and a new unit is created.
            if (unit != null) {
                //validate ADVISED or ACTIVE
                UnitVisitStateEnum unitState = unit.getUnitVisitState();
                if (UnitVisitStateEnum.ADVISED.equals(unitState) || UnitVisitStateEnum.ACTIVE.equals(unitState)) {
                    if (UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) {
                        LocPosition inboundPos = LocPosition.createVesselPosition(inVesselVisit, inStowPosition, inDoorDirection);
                        unit.adviseToFacility(facility, inboundPos, null);
                    }
                    return unit;
                }
            }
            // A newly created unit gets the complex's generic carrier visit as its outbound
            // carrier.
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
        // Equipment fields are filled only when the unit has equipment, and they are left unset
        // otherwise.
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
        // Start, end and both rule days all take the same instant, read in facility 111's time
        // zone, so the event spans zero time.
        Calendar currentTime = Calendar.getInstance(getFcy111().getTimeZone());
        cue.setBexuEventStartTime(currentTime.getTime());
        cue.setBexuEventEndTime(currentTime.getTime());
        cue.setBexuRuleStartDay(currentTime.getTime());
        cue.setBexuRuleEndDay(currentTime.getTime());
        cue.setBexuStatus("QUEUED");
        // One ITEMS unit per event, queued.
        cue.setBexuQuantity(Double.valueOf(1.0));
        cue.setBexuQuantityUnit(ServiceQuantityUnitEnum.ITEMS.getKey());
    }

    private static UnitEventExtractor getEventExtractorMngr() {
        // The cast assumes the bean registered as "unitEventExtractor" implements
        // UnitEventExtractor.
        return (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
    }


    private static final Logger LOGGER = Logger.getLogger(ChargeableUnitEventSaTestSuite.class.getName());
    private static String DISCHARGE = "DISCHARGE";
    private static final String UNIT_DISCHARGE = "UNIT_DISCH";
    private static final String ON_HIRE_NOTE = "On-Hire";
}
