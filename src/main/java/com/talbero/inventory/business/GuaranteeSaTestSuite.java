/*
 * Tests how recording storage guarantees and waviers on a unit visit changes the ufv's guarantee
 * thru day, its guarantee party and the voided flag of each guarantee. Most tests follow one path.
 * They create a line operator with a storage rule and a free-day count, create a cue by stow
 * discharge, backdate the ufv time in and set its agent, and call recordGuarantee or recordWavier.
 * Each test then rereads the ufv or guarantee in a fresh session. Entity work runs between
 * startHibernateAtYard1111 and endHibernate, or inside sessionForYard1111().invokeRunnable, and
 * the record and update helpers run with no session open. The remaining tests cover archive
 * purging and line ids longer than 30 characters.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.extract.ArchiveChargeableUnitEvent;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.synthesizer.IFieldSynthesizer;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Test suite cases for Storage Days calculation with Guarantees and Wavier.
 *
 * @see GuaranteeBaseTestCase
 */

public class GuaranteeSaTestSuite extends GuaranteeBaseTestCase {

    /**
     * Hands the test name straight to the base constructor; the suite keeps no per-instance state
     * of its own beyond the unused logger.
     */
    public GuaranteeSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Runs the base setup first, then opens one session at yard 1111 and closes it again before
     * any test body starts, so no session is left open on entry and each test opens the sessions
     * it needs itself.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // need to start session and tran before doing anything with the entities.
        startHibernateAtYard1111();

        // DST state of the user's time zone for the current day
        Date today = new Date();
        TimeZone tz = ContextHelper.getThreadUserTimezone();
        boolean hasDST = tz.useDaylightTime();
        boolean inDST = hasDST && tz.inDaylightTime(today);

        endHibernate();
    }

    /**
     * Verify if the ufv_storage_calc_start_time metafield is updated with correct start time for storage day calculation
     */
    public void testUnitCalculationStartTime() {
        // Each id comes from getUniqueId with a fixed prefix, so agent, container, storage rule,
        // line and vessel visit records from earlier runs or from other tests in this suite do not
        // collide. Most tests below open with this same five-id block and a free day count of 1.
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // Time in is day -4 and the guarantee covers day -3 to day -2, so the guarantee starts a
        // day after time in. The check at the end looks only at the storage calculation start
        // time, which is expected to stay at time in whatever the guarantee covers.
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);

        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId, lineId, freeDaysAllowed);
        // The returned cue gkey is the link for everything that follows: the ufv is reached
        // through the cue's getBexuUfvGkey, and the same key is passed to every getGuaraneeChanges
        // call in this test.
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        // Only the gkey is carried past endHibernate; the entity object belongs to the session
        // that loaded it, so the next session hydrates the ufv again from the key before changing
        // it.
        Serializable ufvGkey = ufv.getUfvGkey();
        endHibernate();
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // Time in and agent are written in their own session, which is closed before the guarantee
        // request, so the request sees the ufv with its backdated time in and its agent already
        // set.
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        // The agent is found as a scoped biz unit with the AGENT role under agentId, then resolved
        // to an Agent; its bzu gkey, not the Agent object, is what the UFV_AGENT1 field receives.
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));
        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        // The guarantee request is issued with no session open, between endHibernate and the next
        // startHibernateAtYard1111; the response is asserted successful before anything is read
        // back.
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        try {
            // getUfvStorageCalcDto is declared to throw BizViolation, so the call sits in a try
            // block and the catch turns the exception into a test failure through failOnException
            // rather than letting it leave the test method.
            ValueHolder strgDto = ufv.getUfvStorageCalcDto();
            String calcStartTime = (String) strgDto.getFieldValue(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME);
            // The metafield value is read as a String, so the expected value is time in formatted
            // with the thread user's time zone; comparing a Date here would not match the stored
            // text.
            assertEquals(ContextHelper.formatTimestamp(timeIn, ContextHelper.getThreadUserTimezone()), calcStartTime);
        } catch (BizViolation bizViolation) {
            failOnException("", bizViolation);
        }
        endHibernate();

    }

    /**
     * Record a guarantee and then a free wavier for today; the gtd must remain the guarantee end day.
     */
    public void testGtdUpdateAgainstFreeWavier() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // Time in day -4, guarantee day -3 to day -2, wavier on today. Day -1 lies uncovered
        // between the guarantee and the wavier, which is why the final check expects the gtd to
        // stay on the guarantee end day instead of moving to today.
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        // Unlike the first test, time in and agent are set in the same session that found the ufv
        // through the cue; the gkey is still kept so later sessions can hydrate the ufv again.
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        Guarantee gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // The calculated last free day is required before the gtd is looked at;
        // constructStorageUfv is used only inside the failure messages to describe the unit's
        // storage state.
        assertNotNull("Ufv's calculated last free day must not be null\n" + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        // DateUtils.isSameDay compares calendar days only, so the time-of-day parts of
        // getEffectiveDate values, timeNow values and stored dates do not affect any of these date
        // checks.
        assertTrue("Ufv Gtd " + gtd + " for guarantee " + gnte + " is not same as guarantee end day " + gnteEndDay,
                DateUtils.isSameDay(gnteEndDay, ufv.getUfvGuaranteeThruDay()));
        endHibernate();

        // Start and end both come from timeNow, so the wavier covers today and carries the current
        // time of day; the expiration is one day after today.
        Date wavierStartDay = ArgoUtils.timeNow();
        Date wavierEndDay = ArgoUtils.timeNow();
        Date wavierExpirationDay = DateUtils.addDays(wavierEndDay, 1);

        // recording free wavier now on the cue for today
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay, wavierExpirationDay);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        startHibernateAtYard1111();
        Guarantee wavier = Guarantee.hydrate(recordWavierResp.getReturnValue());
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        // Expected: still day -2. The uncovered day -1 separates guarantee and wavier, so the
        // wavier does not extend the gtd. In testGtdUpdateAgainstFreeWavierOnLastDay the guarantee
        // ends on day -1 instead, and the gtd is expected to move to the wavier day.
        assertTrue("Ufv Gtd " + gtd + " for wavier " + wavier + " is not same as guarantee end day "
                + gnteEndDay + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, gtd));
        endHibernate();
    }


    /**
     * Create a wavier and validate the gtd day and guarantee party of the unit
     */
    public void testRecordWavierAndCheckGtd() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // These guarantee-named dates feed only the wavier below: day -3 to today (offset 0),
        // expiring one day after today. With time in on day -4 and a free day count of 1, passed
        // below as a literal equal to freeDaysAllowed, every day from -3 to today is covered by
        // the wavier.
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(0);

        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, 1);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();

        // recording free wavier now on the cue from day -3 to today
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteStartDay,
                gnteEndDay, DateUtils.addDays(gnteEndDay, 1));
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);

        // gtd and guarantee party of the unit must be set by the wavier
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // Both checks append to one builder, so a single failure message reports a missing gtd, a
        // missing guarantee party, or both at once; the assertion passes only when nothing was
        // appended and the message string is empty.
        StringBuilder gtdAndPartyError = new StringBuilder();
        if (ufv.getUfvGuaranteeThruDay() == null) {
            gtdAndPartyError.append("Ufv guarantee thru day is null; ");
        }
        if (ufv.getUfvGuaranteeParty() == null) {
            gtdAndPartyError.append("Guarantee party is not updated eventhough all days are waved ");
        }
        assertTrue(gtdAndPartyError.toString(), gtdAndPartyError.toString().isEmpty());
        endHibernate();
    }

    /**
     * In the case where a wavier exists, the gtd should be updated with the latest
     * guarantee entry.
     */
    public void testGtdMustBeUpdatedWithLatestGnteIfWavierExists() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        // The wavier covers day -3 to day -1 and its expiration equals its end day, so the first
        // gtd check expects day -1.
        Date wavierStartDay = getEffectiveDate(-3);
        Date wavierEndDay = getEffectiveDate(-1);
        Date wavierExpDate = wavierEndDay;

        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();

        // recording free wavier now on the cue from day -3 to day -1
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay, wavierExpDate);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);

        // the gtd of the unit is now the wavier expiration day
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertTrue("Ufv Gtd " + gtd + " is not same as wavier expiration day "
                + wavierExpDate + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(wavierExpDate, gtd));
        endHibernate();

        // recording a new guarantee on the same container with guarantee end date as today's date
        Date gnteEndDay = ArgoUtils.timeNow();
        // truncate time part of today's date
        startHibernateAtYard1111();
        // The truncated value is used below as both start and end, giving a one-day guarantee for
        // today that begins right after the wavier's day -1.
        gnteEndDay = ArgoUtils.getLocalTimeStartOfDay(gnteEndDay);
        endHibernate();
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteEndDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);

        // The guarantee for the cue is now updated with the guarantee for day0
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();

        // Expected: today. The wavier ran through day -1, so a guarantee on today follows it
        // without a gap and the gtd moves from day -1 to today, the guarantee end day.
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + gnteEndDay
                + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, gtd));
        endHibernate();
    }

    /**
     * Records two consecutive waviers; the gtd on the unit must follow the expiration day
     * of the latest wavier.
     */
    public void testConsecutiveRecoreWavierAndCheckGtd() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        // First wavier day -3 to day -2 with expiration on its end day, so the first check expects
        // the gtd on day -2; time in is day -4.
        Date wavierStartDay = getEffectiveDate(-3);
        Date wavierEndDay = getEffectiveDate(-2);
        Date wavierExpDate = wavierEndDay;

        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();

        // recording free wavier now on the unit from day -3 to day -2
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay, wavierExpDate);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);

        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertTrue("Ufv Gtd " + gtd + " is not same as wavier expiration day "
                + wavierExpDate + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(wavierExpDate, gtd));
        endHibernate();

        // The second wavier starts on day -1, the day after the first one ends, and runs to the
        // current time today; its expiration equals its end, so the expected gtd moves from day -2
        // to today.
        wavierStartDay = getEffectiveDate(-1);
        // recording another wavier on the same unit from day -1 to today
        Date wavierEndDay1 = ArgoUtils.timeNow();
        Date wavierExpDate1 = wavierEndDay1;
        wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay1, wavierExpDate1);
        recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);

        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();

        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + wavierEndDay1
                + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(wavierExpDate1, gtd));
        endHibernate();

    }

    /**
     * Records a guarantee for day -3 to day -2, then a wavier from day -3 to the current time that
     * covers every guarantee day and more, and expects the guarantee to be voided. The guarantee
     * is found through the cue rather than from the response return value.
     */
    public void testRecordWavierAndVerifyExistingGuaranteeIsVoided() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);

        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        ufv.getUfvGkey();

        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        // Record a guarantee for the delivered cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        // A guarantee must be created  for the cue
        startHibernateAtYard1111();
        cue = ChargeableUnitEvent.hydrate(extractGkey);
        // The list is asserted non-empty before get(0), so a missing guarantee fails with the
        // assertion message instead of an index error; only the first guarantee in the list is
        // used.
        List<Guarantee> gnteList = Guarantee.findGuaranteesForCue(cue);
        assertTrue("Guarantee not created ", !gnteList.isEmpty());
        Guarantee gnte = gnteList.get(0);
        // Only the gkey leaves this session; the guarantee is hydrated again after the wavier
        // request so its void flag is read fresh.
        Serializable gnteGkey = gnte.getGnteGkey();
        endHibernate();

        // The end variable is reused for the wavier: it now holds the current time today, and the
        // expiration passed below is one day after it.
        gnteEndDay = ArgoUtils.timeNow();
        // recording a wavier afterwards covering the days of the guarantee.
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteStartDay,
                gnteEndDay, DateUtils.addDays(gnteEndDay, 1));
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        sleep(1);
        //Verify the guarantee is voided
        startHibernateAtYard1111();
        gnte = Guarantee.hydrate(gnteGkey);
        assertTrue("Guarantee is not voided ", gnte.isGuaranteeVoided());
        endHibernate();

    }

    /**
     * Two guarantees, day -3 to day -2 and day -1 alone, are both recorded successfully on the
     * cue. A wavier spanning day -3 to day -1 overlaps both and is expected to fail with
     * MORE_THAN_ONE_GUARANTEE_EXISTS.
     */
    public void testCannotRecordWavierIfMultipleGntesExist() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId, lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));
        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);

        assertTrueResponseSuccess(gnteResp);

        // One date serves as start and end, so the second guarantee covers only day -1, the day
        // after the first guarantee's day -2.
        Date gnteStartEndDay = getEffectiveDate(-1);

        //Record guarantee on the cue
        gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartEndDay, gnteStartEndDay);
        gnteResp = recordGuarantee(gnteFcs);

        assertTrueResponseSuccess(gnteResp);


        Date wavierStartDay = getEffectiveDate(-3);
        Date wavierEndDay = getEffectiveDate(-1);
        // Expiration equals the end day -1, so the wavier's range of day -3 to day -1 touches
        // every day of both guarantees.
        Date wavierExpDate = getEffectiveDate(-1);

        // recording a wavier covering both guarantees must fail
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay, wavierExpDate);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertResponseFailed(recordWavierResp, InventoryPropertyKeys.MORE_THAN_ONE_GUARANTEE_EXISTS);

    }

    /**
     * Non consecutive Wavier Check
     */
    public void testNonConsecutiveWavierAndCheckGtd() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        // The first wavier covers only day -1. With time in on day -4, days -3 and -2 stay
        // uncovered, and the check after it expects no gtd at all.
        Date wavierStartDay = getEffectiveDate(-1);
        Date wavierEndDay = getEffectiveDate(-1);
        Date firstWavierExpDate = wavierEndDay;

        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();

        // recording free wavier now on the unit for day -1

        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay, firstWavierExpDate);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);

        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Date gtd = ufv.getUfvGuaranteeThruDay();
        // A null gtd is expected while days -3 and -2 are uncovered; after the second wavier fills
        // them, the same field is expected to read day -1.
        assertNull(gtd);
        endHibernate();


        //Put non consecutive wavier

        Date secWavierStartDay = getEffectiveDate(-3);
        Date secWavierEndDay = getEffectiveDate(-2);
        // The second wavier's own range is day -3 to day -2, but its expiration is taken from
        // wavierEndDay, the first wavier's day -1. The final check expects the gtd on day -1, the
        // first wavier's expiration, once the gap before it is closed.
        Date secondWavierExpDate = wavierEndDay;

        wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, secWavierStartDay, secWavierEndDay, secondWavierExpDate);

        recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);

        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day "
                + firstWavierExpDate + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(firstWavierExpDate, gtd));
        endHibernate();
    }

    /**
     * A wavier is recorded on the unit, then a guarantee for a day beyond the wavier expiration day.
     * The gtd must be updated to the guarantee end day.
     */
    public void testGuaranteeFallsAfterWavierExpirationDay() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        Date wavierStartDay = getEffectiveDate(-3);
        Date wavierEndDay = getEffectiveDate(-2);
        // The wavier covers day -3 to day -2 but expires one day later, on day -1; the first check
        // expects the gtd on the expiration day, not on the end day.
        Date wavierExpDate = getEffectiveDate(-1);

        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();

        // recording free wavier now on the unit from day -3 to day -2

        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay, wavierExpDate);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        startHibernateAtYard1111();
        Guarantee wavier = Guarantee.hydrate(recordWavierResp.getReturnValue());
        // The wavier gkey is kept so the wavier can be hydrated again in the session after the
        // guarantee request.
        Serializable wavierGkey = wavier.getGnteGkey();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertTrue("Ufv Gtd " + gtd + " is not same as wavier expiration day "
                + wavierExpDate + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(wavierExpDate, gtd));
        endHibernate();

        // Offset 0 for both start and end gives a one-day guarantee on today, the day after the
        // wavier expiration on day -1.
        Date gnteStartDay = getEffectiveDate(0);
        Date gnteEndDay = getEffectiveDate(0);

        // recording guarantee now on the unit for today after doing the wavier
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);

        startHibernateAtYard1111();
        wavier = Guarantee.hydrate(wavierGkey);
        Serializable gnteGkey = gnteResp.getReturnValue();
        Guarantee.hydrate(gnteGkey);
        // verify unit gtd
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();
        // Expected: today, the guarantee end day, since the guarantee starts the day after the
        // wavier expires and the coverage runs on without a gap.
        assertTrue("Ufv  Gtd "
                + gtd + "\n is not same as guarantee end day " + gnteEndDay + " for unit " + constructStorageUfv(ufv),
                DateUtils.isSameDay(gnteEndDay, gtd));
        endHibernate();
    }

    /**
     * Updates the end and start day of a recorded guarantee and verifies the gtd of the unit.
     */
    public void testUpdateUfvGTD() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // Time in is day -5 and the first guarantee covers day -3 only, so day -4 lies uncovered
        // between them. The first two checks expect no gtd, and the gtd appears only once the
        // start is moved back to day -4.
        Date timeIn = getEffectiveDate(-5);
        Date firstGnteStartDay = getEffectiveDate(-3);
        Date firstGnteEndDay = getEffectiveDate(-3);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, firstGnteStartDay, firstGnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        Serializable gnteGkey = gnteResp.getReturnValue();
        startHibernateAtYard1111();
        Guarantee gnte = Guarantee.hydrate(gnteGkey);
        assertNotNull(gnte);
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull("Ufv's calculated last free day must not be null " + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNull("Unexpected Gtd updated found " + constructStorageUfv(ufv), gtd);
        endHibernate();

        // update the guarantee end day
        Date updatedGnteEndDay = getEffectiveDate(-1);
        // This FieldChanges holds only the end day and goes to updateGuarantee for the one
        // guarantee gkey, so the start stays on day -3 and the guarantee becomes day -3 to day -1.
        FieldChanges updateGnteFcs = new FieldChanges();
        updateGnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, updatedGnteEndDay);
        BizResponse updateGnteResp = updateGuarantee(new Serializable[]{gnteGkey}, updateGnteFcs);
        assertTrueResponseSuccess(updateGnteResp);
        startHibernateAtYard1111();
        gnte = Guarantee.hydrate(gnteGkey);
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();
        // Still null: moving the end day does not cover day -4. The reread guarantee must carry
        // the new end day of day -1.
        assertNull("Unexpected Gtd updated found " + constructStorageUfv(ufv), gtd);
        assertTrue(DateUtils.isSameDay(gnte.getGnteGuaranteeEndDay(), updatedGnteEndDay));
        endHibernate();

        // update the guarantee start day
        updateGnteFcs = new FieldChanges();
        // A fresh FieldChanges carries only the start day, so the earlier end-day change is not
        // sent again. Moving the start to day -4 closes the gap; coverage then runs from day -4 to
        // day -1 and the check below expects the gtd on day -1.
        firstGnteStartDay = getEffectiveDate(-4);
        updateGnteFcs.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, firstGnteStartDay);
        updateGnteResp = updateGuarantee(new Serializable[]{gnteGkey}, updateGnteFcs);
        assertTrueResponseSuccess(updateGnteResp);
        startHibernateAtYard1111();
        gnte = Guarantee.hydrate(gnteGkey);
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated for ufv " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + updatedGnteEndDay
                + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(updatedGnteEndDay, gtd));
        endHibernate();
    }

    /**
     * Records a guarantee and then a second, non consecutive one; the gtd must stay on the
     * end day of the first guarantee.
     */
    public void testNormalGuaranteeCreation() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // Time in day -4, first guarantee day -3 only, second guarantee day -1 only. Day -2 stays
        // uncovered, so the gtd set by the first guarantee on day -3 is expected to stay there and
        // not move to day -1.
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-3);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        Guarantee gnte1 = Guarantee.hydrate(gnteResp.getReturnValue());
        Serializable gnte1Gkey = gnte1.getGnteGkey();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull("Ufv's calculated last free day must not be null " + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + gnteEndDay
                + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, ufv.getUfvGuaranteeThruDay()));
        endHibernate();

        // record a second guarantee for day -1
        Date secGnteStartDay = getEffectiveDate(-1);
        Date secGnteEndDay = getEffectiveDate(-1);
        // Both guarantees are on the cue after this request; no wavier is involved in this test.
        gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, secGnteStartDay, secGnteEndDay);
        gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        // Both guarantees are hydrated in the new session from their gkeys, but the check still
        // compares with gnteEndDay, the first guarantee's end on day -3.
        gnte1 = Guarantee.hydrate(gnte1Gkey);
        Guarantee gnte2 = Guarantee.hydrate(gnteResp.getReturnValue());
        gnte2.getGnteGkey();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + "is not same as guarantee end day " + gnteEndDay
                + " for ufv " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, gtd));
        endHibernate();
    }

    public void testUpdateUfvPdtAndRecordGuarantee() {

    }

    /**
     * A gtd set manually on the unit is replaced by the end day of a subsequently recorded guarantee.
     */
    public void testUpdateStorageAndRecordGuaranteeNullifiesGtd() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);

        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();

        // ngtd is day -1. It is written straight onto the ufv below with setFieldValue, together
        // with the line gkey as guarantee party, without going through a guarantee request.
        Date ngtd = getEffectiveDate(-1);
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // The calculated last free day is read in this session and kept as a Date, because it
        // becomes the start day of the guarantee recorded after the session ends.
        Date lfd = ufv.getUfvCalculatedLastFreeDayDate();
        assertNotNull("Ufv's calculated last free day must not be null " + constructStorageUfv(ufv), lfd);
        assertNotNull("Ufv's new gtd must not be null " + constructStorageUfv(ufv), ngtd);
        /*manually update gtd on unit*/
        ufv.setFieldValue(UnitField.UFV_GUARANTEE_PARTY, lineGkey);
        ufv.setFieldValue(UnitField.UFV_GUARANTEE_THRU_DAY, ngtd);
        endHibernate();

        //record guarantee starting on the last free day
        Date gnteStartDay = lfd;
        // The guarantee runs from the last free day to today (offset 0); the check expects the gtd
        // on today, replacing the day -1 written by hand.
        Date gnteEndDay = getEffectiveDate(0);
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        //Verify that the ufv gtd is the guarantee end day
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);

        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + gnteEndDay
                + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, ufv.getUfvGuaranteeThruDay()));

        endHibernate();
    }

    /**
     * Record a guarantee and then a wavier for today, the last day;
     * the gtd must be the wavier expiration day.
     */
    public void testGtdUpdateAgainstFreeWavierOnLastDay() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // Guarantee day -3 to day -1, then a wavier on today with the same expiration. The days
        // run on without a gap, so the gtd is expected to move from day -1 to today, unlike
        // testGtdUpdateAgainstFreeWavier where day -1 is uncovered.
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-1);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        Guarantee gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull("Ufv's calculated last free day must not be null\n" + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + " for guarantee " + gnte + " is not same as guarantee end day " + gnteEndDay,
                DateUtils.isSameDay(gnteEndDay, ufv.getUfvGuaranteeThruDay()));
        endHibernate();

        Date wavierStartDay = getEffectiveDate(0);
        Date wavierEndDay = getEffectiveDate(0);
        Date wavierExpirationDay = getEffectiveDate(0);


        // recording free wavier now on the cue for today
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay, wavierExpirationDay);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        startHibernateAtYard1111();
        Guarantee.hydrate(recordWavierResp.getReturnValue());
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + " is not same as wavier ExpirationDay "
                + wavierExpirationDay + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(wavierExpirationDay, gtd));
        endHibernate();
    }

    /**
     * Record a wavier for today and then a wavier on earlier days;
     * check gtd equal to the first wavier expiration day
     */
    public void testWavierFallsBeforeWavier() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        // creating primary requirements for the testcase
        Date firstWavierStartDay = getEffectiveDate(0);
        // The first wavier covers only today and expires today. With time in on day -4, days -3 to
        // -1 are uncovered and the first check expects no gtd.
        Date firstWavierEndDay = getEffectiveDate(0);
        Date firstWavierExpDate = getEffectiveDate(0);
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record wavir on the cue
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId,
                firstWavierStartDay, firstWavierEndDay, firstWavierExpDate);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        startHibernateAtYard1111();
        Guarantee wavier = Guarantee.hydrate(recordWavierResp.getReturnValue());
        wavier.getGnteGkey();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNull("Unexpected gtd update found for ufv " + constructStorageUfv(ufv), gtd);
        endHibernate();

        Date secondWavierStartDay = getEffectiveDate(-3);
        Date secondWavierEndDay = getEffectiveDate(-2);
        // The second wavier runs day -3 to day -2 and expires on day -1, reaching up to the day
        // before the first wavier. The final check expects the gtd on today, the first wavier's
        // expiration, once both waviers join.
        Date secondWavierExpDate = getEffectiveDate(-1);

        //record another wavier on previous days
        wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId,
                secondWavierStartDay, secondWavierEndDay, secondWavierExpDate);
        recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        startHibernateAtYard1111();
        // verify unit gtd
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();
        assertTrue("Ufv  Gtd "
                + gtd + "\n is not same as wavier expiration day" + firstWavierExpDate +
                " for unit " + constructStorageUfv(ufv),
                DateUtils.isSameDay(firstWavierExpDate, gtd));
        endHibernate();

    }

    /**
     * Record a wavier for today, then guarantees for days -11 to -8, -6 to -1 and -7.
     * The gtd must follow the first guarantee end day until the gap is closed,
     * then the wavier expiration day.
     */
    public void testCreateGuaranteeWithFewStrgDaysAndThenWavier() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // Time in on day -12 leaves room for three guarantees with a gap: day -11 to -8, then day
        // -6 to -1 leaving day -7 open, then day -7 itself. A wavier on today is recorded before
        // any of them.
        Date timeIn = getEffectiveDate(-12);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();


        Date firstWavierExpDate = getEffectiveDate(0);
        Date firstWavierStartDay = getEffectiveDate(0);
        Date firstWavierEndDay = getEffectiveDate(0);

        //record free wavier now on the cue for today
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, firstWavierStartDay,
                firstWavierEndDay, firstWavierExpDate);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);

        // updatedGtd keeps the gtd read after the first guarantee so the check after the second
        // guarantee can compare against it in a later session.
        Date updatedGtd = null;


        Date gnteStartDay = getEffectiveDate(-11);
        Date gnteEndDay = getEffectiveDate(-8);


        // add guarantee from day -11 to day -8 after recording the wavier
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);


        //verify ufv gtd equal to gnte end day
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        updatedGtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd update not found for ufv " + constructStorageUfv(ufv), updatedGtd);
        // The first guarantee ends on day -8 and today's wavier is far from it, so the gtd is
        // expected on day -8.
        assertTrue("Ufv  Gtd " + updatedGtd + "\n is not same as guarantee end day" + gnteEndDay +
                " for unit " + constructStorageUfv(ufv),
                DateUtils.isSameDay(gnteEndDay, updatedGtd));

        endHibernate();

        // The second guarantee starts on day -6, leaving day -7 uncovered between it and the first
        // guarantee.
        Date gnteStartDay1 = getEffectiveDate(-6);
        Date gnteEndDay1 = getEffectiveDate(-1);


        // record guarantee from day -6 to day -1
        FieldChanges gnteFcs1 = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay1, gnteEndDay1);
        BizResponse gnteResp1 = recordGuarantee(gnteFcs1);
        assertTrueResponseSuccess(gnteResp1);


        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd update not found for ufv " + constructStorageUfv(ufv), gtd);
        // Day -7 is still open, so the second guarantee must not move the gtd: it is expected to
        // equal the day -8 value kept in updatedGtd.
        assertTrue("Ufv  Gtd " + gtd + "\n is not same as guarantee end day" + updatedGtd +
                " for unit " + constructStorageUfv(ufv),
                DateUtils.isSameDay(gtd, updatedGtd));
        endHibernate();


        Date gnteStartDay2 = getEffectiveDate(-7);
        Date gnteEndDay2 = getEffectiveDate(-7);


        // record guarantee for day -7, closing the gap between the guarantees
        FieldChanges gnteFcs2 = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay2, gnteEndDay2);
        BizResponse gnteResp2 = recordGuarantee(gnteFcs2);
        assertTrueResponseSuccess(gnteResp2);


        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // verify ufv gtd equal to the wavier expiration day
        Date gtd1 = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd update not found for ufv " + constructStorageUfv(ufv), gtd1);
        // With day -7 filled, guarantees cover day -11 through day -1 and the wavier covers today,
        // so the gtd is expected to reach today, the wavier expiration day.
        assertTrue("Ufv  Gtd " + updatedGtd + "\n is not same as wavier expiration day" + firstWavierExpDate +
                " for unit " + constructStorageUfv(ufv),
                DateUtils.isSameDay(gtd1, firstWavierExpDate));

        endHibernate();
    }

    /**
     * Record a guarantee for days -3 to -2 and then a wavier for today.
     * The gtd must remain the guarantee end day.
     */
    public void testStorageDaysAgainstFixedWavierAndGuarantee() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // Same dates as testGtdUpdateAgainstFreeWavier, but here the wavier dates come from
        // getEffectiveDate(0) instead of timeNow, and the expiration equals the wavier day rather
        // than one day later.
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();

        //Record guarantee on the cue up to day -2
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();

        ufv = UnitFacilityVisit.hydrate(ufvGkey);

        // After the guarantee only the presence of the gtd is asserted; its match with the
        // guarantee end day is asserted after the wavier.
        Date gtd = ufv.getUfvGuaranteeThruDay();


        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);

        endHibernate();


        Date wavierStartDay = getEffectiveDate(0); //0
        Date wavierEndDay = getEffectiveDate(0); //0
        Date wavierExpirationDay = getEffectiveDate(0); //0


        //record free wavier now on the cue for the (0)day
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay, wavierExpirationDay);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);


        startHibernateAtYard1111();
        Guarantee wavier = Guarantee.hydrate(recordWavierResp.getReturnValue());
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // verify gtd is still the guarantee end day
        gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        // Day -1 separates the guarantee end on day -2 from the wavier on today, so the gtd is
        // expected to stay on day -2.
        assertTrue("Ufv Gtd " + gtd + " for wavier " + wavier + " is not same as guarantee end day "
                + gnteEndDay + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, gtd));
        endHibernate();
    }

    /**
     * Recording a guarantee for a line operator with cash credit status must fail.
     */
    public void testGuaranteeCreationOnAccountStatus () {
        // Its own id prefixes keep this test's line, agent and container apart from the records
        // the other tests create.
        String agentId = ArgoTestUtil.getUniqueId("ESW", 4);
        String ctrId = ArgoTestUtil.getUniqueId("ESWU");
        String storageRuleId = ArgoTestUtil.getUniqueId("ESWL");
        String lineId = ArgoTestUtil.getUniqueId("CMN", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CMN", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-3);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorWithCreditStatusCashAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //triggering create guarantee method

        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        // The line operator was created through the cash credit status variant, and the guarantee
        // request naming that line must fail with UFV__GUARANTEE_PARTY_NOT_OAC; the first argument
        // is the text shown if it does not.
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertResponseFailed("Guarantee Party must be OAC", gnteResp, InventoryPropertyKeys.UFV__GUARANTEE_PARTY_NOT_OAC);



    }

    /**
     * Record a guarantee and then a wavier on the guarantee end day;
     * the existing guarantee must be voided.
     */
    public void testVoidGuaranteeIfWavierIsInRange() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // Time in day -6 and guarantee day -5 to day -3. The wavier below is a single day equal to
        // the guarantee end day, so the two share exactly one day, and the guarantee is expected
        // to be voided.
        Date timeIn = getEffectiveDate(-6);
        Date gnteStartDay = getEffectiveDate(-5);
        Date gnteEndDay = getEffectiveDate(-3);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        // recording free wavier now on the cue on the guarantee end day
        Date wavierStartDay = gnteEndDay;
        Date wavierEndDay = gnteEndDay;
        Date wavierExpirationDay = gnteEndDay;

        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay, wavierExpirationDay);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);

        // verify existing guarantee is voided
        startHibernateAtYard1111();
        Guarantee gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        // The ufv is hydrated inside the message argument only to describe the unit; the assertion
        // reads the guarantee's void flag.
        assertTrue("Guarantee is not voided for ufv " + constructStorageUfv(UnitFacilityVisit.hydrate(ufvGkey)),
                gnte.isGuaranteeVoided());

        endHibernate();

    }

    /**
     * Guarantee day -3 to day -2, then a wavier on today and one on day -1. The wavier on today
     * shares no day with the guarantee, so the guarantee stays valid and the gtd stays on day -2.
     * The wavier on day -1 fills the gap, so the gtd is expected to reach today, the first
     * wavier's expiration.
     */
    public void testGuaranteeVoidValidations() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // Time in and the guarantee start are both day -3, so the guarantee begins on the arrival
        // day.
        Date timeIn = getEffectiveDate(-3);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);
        // creating default requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue up to day -2
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        Guarantee gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        Serializable gnteGkey = gnte.getGnteGkey();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull("Ufv's calculated last free day must not be null\n" + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + gnteEndDay +
                " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, gtd));
        endHibernate();

        // record a wavier for day 0
        Date fstWavierStartDay = getEffectiveDate(0);
        Date fstWavierEndDay = getEffectiveDate(0);
        Date fstWavierExpirationDay = getEffectiveDate(0);


        FieldChanges waiverFcs = getWavierChanges(extractGkey, lineGkey, ctrId, fstWavierStartDay,
                fstWavierEndDay, fstWavierExpirationDay);
        BizResponse recordWavierResp = recordWavier(waiverFcs);
        assertTrueResponseSuccess(recordWavierResp);

        //verify that guarantee is still valid with same gtd

        startHibernateAtYard1111();
        gnte = Guarantee.hydrate(gnteGkey);
        // Unlike testVoidGuaranteeIfWavierIsInRange, this wavier falls after the guarantee's last
        // day, so the void flag must still be false.
        assertTrue("Guarantee is voided for ufv " + constructStorageUfv(UnitFacilityVisit.hydrate(ufvGkey)),
                !gnte.isGuaranteeVoided());
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull("Ufv's calculated last free day must not be null\n" + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + gnteEndDay + " for unit "
                + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, gtd));
        endHibernate();

        // record a wavier for day -1, the day before the previous wavier
        Date secWavierStartDay = getEffectiveDate(-1);
        Date secWavierEndDay = getEffectiveDate(-1);
        Date secWavierExpirationDay = getEffectiveDate(-1);

        waiverFcs = getWavierChanges(extractGkey, lineGkey, ctrId, secWavierStartDay,
                secWavierEndDay, secWavierExpirationDay);
        recordWavierResp = recordWavier(waiverFcs);
        assertTrueResponseSuccess(recordWavierResp);
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();
        assertTrue("Ufv  Gtd "
                + gtd + "\n is not same as wavier expiration day" + fstWavierExpirationDay +
                " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(fstWavierExpirationDay, gtd));
        endHibernate();
    }

    /**
     * Two back-to-back guarantees, day -3 to -2 and day -1, push the gtd to day -1. A wavier on
     * day -1 overlaps the second guarantee and is rejected with MORE_THAN_ONE_GUARANTEE_EXISTS. A
     * wavier on today overlaps neither guarantee and is accepted.
     */
    public void testMultipleGuaranteeVoidValidations() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-3);
        Date firstGnteStartDay = getEffectiveDate(-3);
        Date firstGnteEndDay = getEffectiveDate(-2);

        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue up to day -2
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, firstGnteStartDay, firstGnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        Guarantee gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        Serializable gnteGkey = gnte.getGnteGkey();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull("Ufv's calculated last free day must not be null\n" + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + firstGnteEndDay +
                " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(firstGnteEndDay, gtd));
        endHibernate();

        // record guarantee on the day before today
        Date secGnteStartDay = getEffectiveDate(-1);
        Date secGnteEndDay = getEffectiveDate(-1);


        gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, secGnteStartDay, secGnteEndDay);
        gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        // gnteGkey now holds the second guarantee's key; the first guarantee is not read again in
        // this test.
        gnteGkey = gnte.getGnteGkey();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull("Ufv's calculated last free day must not be null\n" + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        // Day -1 follows day -2 with no gap, so the gtd moves to the second guarantee's end day,
        // unlike testNormalGuaranteeCreation where day -2 was left open and the gtd stayed put.
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + secGnteEndDay + " for unit "
                + constructStorageUfv(ufv), DateUtils.isSameDay(secGnteEndDay, gtd));
        endHibernate();

        // Record wavier on day(-1); must fail as more than one guarantee exists
        Date fstWavierStartDay = getEffectiveDate(-1);
        Date fstWavierEndDay = getEffectiveDate(-1);
        Date fstWavierExpirationDay = getEffectiveDate(-1);


        FieldChanges waiverFcs = getWavierChanges(extractGkey, lineGkey, ctrId, fstWavierStartDay,
                fstWavierEndDay, fstWavierExpirationDay);
        BizResponse recordWavierResp = recordWavier(waiverFcs);
        assertResponseFailed(recordWavierResp, InventoryPropertyKeys.MORE_THAN_ONE_GUARANTEE_EXISTS);

        // record another wavier on day(0)
        Date secWavierStartDay = getEffectiveDate(0);
        Date secWavierEndDay = getEffectiveDate(0);
        Date secWavierExpirationDay = getEffectiveDate(0);


        waiverFcs = getWavierChanges(extractGkey, lineGkey, ctrId, secWavierStartDay,
                secWavierEndDay, secWavierExpirationDay);
        recordWavierResp = recordWavier(waiverFcs);
        assertTrueResponseSuccess(recordWavierResp);

    }

    /**
     * A wavier on the guarantee start day voids the existing guarantee and sets the gtd
     * to the wavier day.
     */
    public void testRecordWavierVoidsExistingGuaranteeAndResetsGtd() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // Guarantee day -3 to day -2. The wavier below is a single day, day -3, used as start, end
        // and expiration, so it shares only the guarantee's first day.
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);

        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        // Record a guarantee for the delivered cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        // A guarantee must be created for the cue
        startHibernateAtYard1111();
        cue = ChargeableUnitEvent.hydrate(extractGkey);
        List<Guarantee> gnteList = Guarantee.findGuaranteesForCue(cue);
        assertTrue("Guarantee not created ", !gnteList.isEmpty());
        Guarantee gnte = gnteList.get(0);
        Serializable gnteGkey = gnte.getGnteGkey();
        endHibernate();

        gnteEndDay = ArgoUtils.timeNow();
        // recording a wavier on the guarantee start day
        Date waiverStartEndDay = gnteStartDay;
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, waiverStartEndDay,
                waiverStartEndDay, waiverStartEndDay);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        sleep(1);
        //Verify the guarantee is voided and the gtd is reset
        startHibernateAtYard1111();
        gnte = Guarantee.hydrate(gnteGkey);
        assertTrue("Guarantee is not voided ", gnte.isGuaranteeVoided());
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        // Expected: the gtd on day -3, the wavier day, once the guarantee that ran to day -2 has
        // been voided.
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + waiverStartEndDay
                + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(waiverStartEndDay, gtd));
        endHibernate();
    }

    /**
     * Two continuous guarantees and a wavier for today; once the wavier is voided the gtd
     * must go back to the end day of the latest guarantee.
     */
    public void testGtdUpdateWithContinuousGuaranteeAndVoidedWavier() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        // Zero free days here, unlike the other tests; time in and the first guarantee start are
        // both day -10.
        int freeDaysAllowed = 0;
        Date timeIn = getEffectiveDate(-10);
        Date gnteStartDay = getEffectiveDate(-10);
        Date gnteEndDay = getEffectiveDate(-7);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record first guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        Guarantee gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull("Ufv's calculated last free day must not be null\n" + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        Date gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + gnteEndDay
                + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, ufv.getUfvGuaranteeThruDay()));
        endHibernate();

        //Record the continuing guarantee on the cue
        gnteStartDay = getEffectiveDate(-6);
        // The second guarantee starts on day -6, the day after the first ends on day -7, so the
        // check expects the gtd on day -1.
        gnteEndDay = getEffectiveDate(-1);
        gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull("Ufv's calculated last free day must not be null\n" + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + gnteEndDay
                + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, ufv.getUfvGuaranteeThruDay()));
        endHibernate();

        // recording free wavier now on the cue for today
        Date wavierStartDay = getEffectiveDate(0);
        // Today's wavier follows day -1 directly, so the gtd is expected to move from day -1 to
        // today.
        Date wavierEndDay = getEffectiveDate(0);
        Date wavierExpirationDay = getEffectiveDate(0);
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, wavierStartDay,
                wavierEndDay, wavierExpirationDay);
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        startHibernateAtYard1111();
        Guarantee waiver = Guarantee.hydrate(recordWavierResp.getReturnValue());
        Serializable waiverGkey = waiver.getGnteGkey();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        assertTrue("Ufv Gtd " + gtd + " is not same as wavier ExpirationDay "
                + wavierExpirationDay + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(wavierExpirationDay, gtd));
        endHibernate();

        // void the wavier by setting its voided or expired date
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        // Voiding is sent as a raw BizRequest under the yard 1111 test user context: one
        // CrudOperation on entity Guarantee for the wavier gkey, carrying
        // GNTE_VOIDED_OR_EXPIRED_DATE set to the current time.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE, ArgoUtils.timeNow());
        // 2 = update operation
        CrudOperation crud = new CrudOperation(null, 2, "Guarantee", fcs, new Serializable[]{waiverGkey});
        crud.setPrimaryKeys(new Serializable[]{waiverGkey});
        req.addCrudOperation(crud);
        // The request runs under the name invUpdateWaiver with no session open; the wavier is then
        // hydrated in a new session and its void flag must read true.
        BizResponse updateResp = CrudDelegate.executeBizRequest(req, "invUpdateWaiver");
        assertTrueResponseSuccess(updateResp);
        startHibernateAtYard1111();
        waiver = Guarantee.hydrate(waiverGkey);
        assertTrue(waiver.isGuaranteeVoided());
        endHibernate();

        // the gtd must be back on the latest guarantee end day
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull("Ufv's calculated last free day must not be null\n" + constructStorageUfv(ufv),
                ufv.getUfvCalculatedLastFreeDayDate());
        gtd = ufv.getUfvGuaranteeThruDay();
        assertNotNull("Gtd is not updated " + constructStorageUfv(ufv), gtd);
        // Expected: day -1 again, the second guarantee's end, now that today's wavier is voided.
        assertTrue("Ufv Gtd " + gtd + " is not same as guarantee end day " + gnteEndDay
                + " for unit " + constructStorageUfv(ufv), DateUtils.isSameDay(gnteEndDay, gtd));
        endHibernate();
    }

    /**
     * Guarantee day -3 to day -2 with time in on day -5, then a wavier from day -4 to the current
     * time that covers the guarantee and starts a day earlier; the guarantee must end up voided.
     */
    public void testRecordShouldVoidExistingGuarantee() {
        String agentId = ArgoTestUtil.getUniqueId("AGNS", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGSU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STSL");
        String lineId = ArgoTestUtil.getUniqueId("TMS", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("SST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-5);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        cue = ChargeableUnitEvent.hydrate(extractGkey);
        Guarantee gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        Serializable gnteGkey = gnte.getGnteGkey();
        endHibernate();

        // recording a wavier from day -4 to today covering the guarantee
        gnteStartDay = getEffectiveDate(-4);
        gnteEndDay = ArgoUtils.timeNow();
        // The wavier ends at the current time today and expires one day after it.
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteStartDay,
                gnteEndDay, DateUtils.addDays(gnteEndDay, 1));
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        sleep(1);
        //Verify the guarantee is voided
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gnte = Guarantee.hydrate(gnteGkey);
        assertTrue("Guarantee is not voided against Ufv \n " + constructStorageUfv(ufv), gnte.isGuaranteeVoided());
        endHibernate();
    }

    /**
     * Recording the same wavier twice must fail.
     */
    public void testWaiverValidation() {
        String agentId = ArgoTestUtil.getUniqueId("AGNS", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGSU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STSL");
        String lineId = ArgoTestUtil.getUniqueId("TMS", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("SST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-5);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        // The wavier runs day -3 to day -2 with expiration on its end day. The same FieldChanges
        // object is sent twice, so the second request carries identical dates and must fail with
        // BILLING_WAIVER_EXIST_FOR_SAME_DATE.
        FieldChanges waiverFcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay, gnteEndDay);
        BizResponse waiverResp = recordWavier(waiverFcs);
        assertTrueResponseSuccess(waiverResp);
        BizResponse duplicateWaiverResp = recordWavier(waiverFcs);
        assertResponseFailed(duplicateWaiverResp, ArgoPropertyKeys.BILLING_WAIVER_EXIST_FOR_SAME_DATE);
    }

    /**
     * Recording the same guarantee twice creates two guarantees.
     */
    public void testRecordGuaranteeOnSameDay() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // Counts guarantees whose applied-to primary key equals this cue's gkey. The query object
        // is built once and run again in the later session, giving 1 after the first request and 2
        // after the second.
        DomainQuery dq = QueryUtils.createDomainQuery("Guarantee")
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, extractGkey));
        int count = _hibernateApi.findCountByDomainQuery(dq);
        assertEquals("Guarantee is not created or duplicated for ufv " + constructStorageUfv(ufv), 1, count);
        endHibernate();
        //Record the same guarantee again
        gnteResp = recordGuarantee(gnteFcs);
        // The same FieldChanges is sent again. Unlike the repeated wavier in testWaiverValidation,
        // a repeated guarantee succeeds and adds a second guarantee.
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        count = _hibernateApi.findCountByDomainQuery(dq);
        assertEquals("Guarantee is not created or duplicated for ufv for same day." + constructStorageUfv(ufv), 2,
                count);
        endHibernate();
    }

    /**
     * A wavier lying within an existing wavier must fail.
     */
    public void testWaiverValidationWithinRange() {
        String agentId = ArgoTestUtil.getUniqueId("AGNS", 4);
        String ctrId = ArgoTestUtil.getUniqueId("GANU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STSL");
        String lineId = ArgoTestUtil.getUniqueId("TMS", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("SST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-10);
        // First wavier day -5 to -1, second day -3 to -2, lying fully inside it; each expires on
        // its end day.
        Date gnteWaiver1StartDay = getEffectiveDate(-5);
        Date gnteWaiver1EndDay = getEffectiveDate(-1);
        Date gnteWaiver2StartDay = getEffectiveDate(-3);
        Date gnteWaiver2EndDay = getEffectiveDate(-2);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        FieldChanges waiver1Fcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteWaiver1StartDay, gnteWaiver1EndDay,
                gnteWaiver1EndDay);
        BizResponse waiverResp = recordWavier(waiver1Fcs);
        assertTrueResponseSuccess(waiverResp);
        FieldChanges waiver2Fcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteWaiver2StartDay, gnteWaiver2EndDay,
                gnteWaiver2EndDay);
        BizResponse duplicateWaiverResp = recordWavier(waiver2Fcs);
        // The overlap key differs from BILLING_WAIVER_EXIST_FOR_SAME_DATE, the key expected when
        // the dates are exactly repeated.
        assertResponseFailed(duplicateWaiverResp, ArgoPropertyKeys.BILLING_WAIVER_ALREADY_EXIST_FOR_GIVEN_DATE);
    }

    /**
     * A wavier ending within an existing wavier must fail.
     */
    public void testWaiverValidationStartDateInRange() {
        String agentId = ArgoTestUtil.getUniqueId("AGNS", 4);
        String ctrId = ArgoTestUtil.getUniqueId("KUMU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STSL");
        String lineId = ArgoTestUtil.getUniqueId("TMS", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("SST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-10);
        Date gnteWaiver1StartDay = getEffectiveDate(-5);
        Date gnteWaiver1EndDay = getEffectiveDate(-1);
        // Second wavier day -7 to day -3 against the first wavier's day -5 to day -1: it starts
        // two days earlier and overlaps on days -5 to -3.
        Date gnteWaiver2StartDay = getEffectiveDate(-7);
        Date gnteWaiver2EndDay = getEffectiveDate(-3);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        FieldChanges waiver1Fcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteWaiver1StartDay, gnteWaiver1EndDay,
                gnteWaiver1EndDay);
        BizResponse waiverResp = recordWavier(waiver1Fcs);
        assertTrueResponseSuccess(waiverResp);
        FieldChanges waiver2Fcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteWaiver2StartDay, gnteWaiver2EndDay,
                gnteWaiver2EndDay);
        BizResponse duplicateWaiverResp = recordWavier(waiver2Fcs);
        assertResponseFailed(duplicateWaiverResp, ArgoPropertyKeys.BILLING_WAIVER_ALREADY_EXIST_FOR_GIVEN_DATE);
    }

    /**
     * A wavier starting within an existing wavier must fail.
     */
    public void testWaiverValidationEndDateInRange() {
        String agentId = ArgoTestUtil.getUniqueId("AGNS", 4);
        String ctrId = ArgoTestUtil.getUniqueId("KANU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STSL");
        String lineId = ArgoTestUtil.getUniqueId("TMS", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("SST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-10);
        Date gnteWaiver1StartDay = getEffectiveDate(-5);
        Date gnteWaiver1EndDay = getEffectiveDate(-3);
        // Second wavier day -4 to day -2 against the first wavier's day -5 to day -3: it starts
        // inside the first and overlaps on days -4 and -3, running one day past it.
        Date gnteWaiver2StartDay = getEffectiveDate(-4);
        Date gnteWaiver2EndDay = getEffectiveDate(-2);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        FieldChanges waiver1Fcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteWaiver1StartDay, gnteWaiver1EndDay,
                gnteWaiver1EndDay);
        BizResponse waiverResp = recordWavier(waiver1Fcs);
        assertTrueResponseSuccess(waiverResp);
        FieldChanges waiver2Fcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteWaiver2StartDay, gnteWaiver2EndDay,
                gnteWaiver2EndDay);
        BizResponse duplicateWaiverResp = recordWavier(waiver2Fcs);
        assertResponseFailed(duplicateWaiverResp, ArgoPropertyKeys.BILLING_WAIVER_ALREADY_EXIST_FOR_GIVEN_DATE);
    }

    /**
     * A wavier ending on the guarantee start day voids the guarantee.
     */
    public void testWaiverEdayandGnteSdaySameVoidGnte() {
        String agentId = ArgoTestUtil.getUniqueId("GANU", 4);
        String ctrId = ArgoTestUtil.getUniqueId("GANU");
        String storageRuleId = ArgoTestUtil.getUniqueId("GANRULE");
        String lineId = ArgoTestUtil.getUniqueId("GAN", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("GAN", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-5);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        cue = ChargeableUnitEvent.hydrate(extractGkey);
        Guarantee gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        Serializable gnteGkey = gnte.getGnteGkey();
        endHibernate();

        // recording a wavier from day -4 to day -3
        gnteStartDay = getEffectiveDate(-4);
        // The wavier runs day -4 to day -3 and expires on day -2; against the guarantee of day -3
        // to day -2 it shares only day -3, the guarantee start.
        gnteEndDay = getEffectiveDate(-3);
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteStartDay,
                gnteEndDay, DateUtils.addDays(gnteEndDay, 1));
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        sleep(1);
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gnte = Guarantee.hydrate(gnteGkey);
        assertTrue("Guarantee is not voided against Ufv \n " + constructStorageUfv(ufv), gnte.isGuaranteeVoided());
        endHibernate();
    }

    /**
     * A wavier that starts before and overlaps the guarantee voids the guarantee.
     */
    public void testWaiverPreceedsGnteVoidGnte() {
        String agentId = ArgoTestUtil.getUniqueId("GANU", 4);
        String ctrId = ArgoTestUtil.getUniqueId("GANU");
        String storageRuleId = ArgoTestUtil.getUniqueId("GANRULE");
        String lineId = ArgoTestUtil.getUniqueId("GAN", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("GAN", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-5);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-1);
        // creating primary requirements for the testcase
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        cue = ChargeableUnitEvent.hydrate(extractGkey);
        Guarantee gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        Serializable gnteGkey = gnte.getGnteGkey();
        endHibernate();

        // recording a wavier from day -4 to day -2
        gnteStartDay = getEffectiveDate(-4);
        // Wavier day -4 to day -2, expiring day -1, against guarantee day -3 to day -1: they
        // overlap on days -3 and -2, and the guarantee's last day lies outside the wavier range.
        gnteEndDay = getEffectiveDate(-2);
        FieldChanges wavierFcs = getWavierChanges(extractGkey, lineGkey, ctrId, gnteStartDay,
                gnteEndDay, DateUtils.addDays(gnteEndDay, 1));
        BizResponse recordWavierResp = recordWavier(wavierFcs);
        assertTrueResponseSuccess(recordWavierResp);
        sleep(1);
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        gnte = Guarantee.hydrate(gnteGkey);
        assertTrue("Guarantee is not voided against Ufv \n " + constructStorageUfv(ufv), gnte.isGuaranteeVoided());
        endHibernate();
    }

    /**
     * Records a guarantee and checks that the applied-to event id synthesized for it equals the
     * key of the STORAGE chargeable unit event type.
     */
    public void testGuaranteeGnteAppliedToEventIdViaSynthesizer() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-2);
        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        // add guarantee data to the newly created container.
        startHibernateAtYard1111();
        ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
        Serializable ufvGkey = ufv.getUfvGkey();

        endHibernate();
        startHibernateAtYard1111();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                .findScopedBizUnit(agentId, BizRoleEnum.AGENT));
        ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        endHibernate();
        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
        startHibernateAtYard1111();
        Guarantee gnte = Guarantee.hydrate(gnteResp.getReturnValue());
        // The synthesizer is taken from the bean named argoSynthesizer and asked for
        // GNTE_APPLIED_TO_EVENT_ID on the hydrated guarantee with an empty MetafieldIdList; the
        // call runs inside the session that hydrated the guarantee.
        IFieldSynthesizer synthesizer = (IFieldSynthesizer) Roastery.getBean("argoSynthesizer");
        Object eventId = synthesizer.synthesizeFieldValue(ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID,
                new MetafieldIdList(), gnte);
        assertEquals(ChargeableUnitEventTypeEnum.STORAGE.getKey(), eventId);
        endHibernate();

    }

    /**
     * Only checks that a cue can be created by stow discharge for a line whose id prefix is longer
     * than 30 characters; the getEffectiveDate results below are not used.
     */
    public void testCreateCueForLineIdMoreThan30Characters() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        // The prefix is 3 letters plus 30 digits, 33 characters before any unique part is added.
        String lineId = ArgoTestUtil.getUniqueId("TMT123456789012345678901234567891", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        getEffectiveDate(-4);
        getEffectiveDate(-3);
        getEffectiveDate(-3);
        // creating primary requirements for the testcase

        createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        assertNotNull("Chargeable unit event should be created successfully ", extractGkey);
    }

    // Archive CUE's For Line Id More than 30 Characters
    public void testArchiveCueForLineIdMoreThan30Characters() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT123456789012345678901234567891", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        // A raw List collects the cue gkeys because the lambdas below can add to a captured list
        // but cannot assign a captured local; the raw type is why each element is cast to
        // Serializable when read.
        List bexuGkeyList = new ArrayList();
        getEffectiveDate(-4);
        getEffectiveDate(-3);
        getEffectiveDate(-3);
        // Two cutoff dates come from getValidDateForPurging: one from the retention setting for
        // cues, used as the created and changed time, and one from the setting for archived cues,
        // later written as the archive date.
        Date purgeDateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_CHG_UNIT_EVENT_DAYS_TO_RETAIN);
        // The changed column is written with a java.sql.Timestamp, so the cue cutoff Date is
        // converted once here.
        Timestamp timestamp = new Timestamp(purgeDateBeforeCutoff.getTime());
        Date archivePurgeDateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CHG_UNIT_EVENT_DAYS_TO_RETAIN);
        // creating primary requirements for the testcase

        createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        assertNotNull("Chargeable unit event should be created successfully ", extractGkey);
        // The archive-before-purge setting is switched on through sessionForCpx11 before the cue
        // is backdated and the purge runs.
        sessionForCpx11().invokeRunnable(() -> {
            setSetting(ArgoConfig.ARCHIVE_CHG_UNIT_EVENTS_PRIOR_TO_PURGE, Boolean.TRUE);
        }).throwIfError();

        //make status INVOICED
        sessionForYard1111().invokeRunnable(() -> {
            ChargeableUnitEvent existingEvent = ChargeableUnitEvent.hydrate(extractGkey);
            assertNotNull("CUE not Extracted", existingEvent);
            // The cue is marked INVOICED and its created date moved back to the cue cutoff; its
            // gkey is added to the list for the later archive lookup.
            existingEvent.setBexuStatus("INVOICED");
            existingEvent.setFieldValue(ArgoExtractField.BEXU_CREATED, purgeDateBeforeCutoff);
            bexuGkeyList.add(existingEvent.getBexuGkey());
        }).throwIfError();
        // updateTimeStampColumn runs outside the session lambdas and writes the cutoff into the
        // changed column of argo_chargeable_unit_events for each collected gkey.
        bexuGkeyList.forEach(eachGkey -> updateTimeStampColumn("argo_chargeable_unit_events", "changed", (Serializable) eachGkey, timestamp));
        //Call archive driver
        invokePurgeBean();
        // After the purge each collected gkey must have an ArchiveChargeableUnitEvent found by
        // original gkey; the list is asserted non-empty first, so forEach cannot pass with nothing
        // to check.
        sessionForYard1111().invokeRunnable(() -> {
            assertFalse("bexuGkey size is empty", bexuGkeyList.isEmpty());
            bexuGkeyList.forEach(eachGkey -> {
                ArchiveChargeableUnitEvent archiveCue = ArchiveChargeableUnitEvent.findByOriginalGkey((Serializable) eachGkey);
                assertNotNull("archiveCue is not available", archiveCue);
                // Each archive record's archive date is then set to the archived-cue cutoff.
                archiveCue.setArBexuArchiveDate(archivePurgeDateBeforeCutoff);
            });
        }).throwIfError();
    }

    // Record Guarantee for a Line Id More than 30 Characters
    public void testRecordGuaranteeForLineIdMoreThan30() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        // This prefix ends in 0 rather than 1 but is still 33 characters; the test only requires
        // the guarantee request for this line to succeed.
        String lineId = ArgoTestUtil.getUniqueId("TMT123456789012345678901234567890", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-3);
        // creating primary requirements for the testcase

        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);

        // add guarantee data to the newly created container.
        sessionForYard1111().invokeRunnable(() -> {
            // The usual time-in and agent setup runs inside invokeRunnable here instead of between
            // explicit startHibernateAtYard1111 and endHibernate calls.
            ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
            ufv.getUfvGkey();

            ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
            Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                    .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

            ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        }).throwIfError();

        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);
    }

    // Archive CUE's For Guarantee Party More than 30 Characters
    public void testArchiveCueForGuaranteePartyMoreThan30Characters() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT123456789012345678901234567891", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        List bexuGkeyList = new ArrayList();
        Date timeIn = getEffectiveDate(-4);
        Date gnteStartDay = getEffectiveDate(-3);
        Date gnteEndDay = getEffectiveDate(-3);
        // Same archive flow as testArchiveCueForLineIdMoreThan30Characters, with a guarantee
        // recorded on the long-id line before the cue is marked INVOICED, backdated and purged.
        Date purgeDateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_CHG_UNIT_EVENT_DAYS_TO_RETAIN);
        Timestamp timestamp = new Timestamp(purgeDateBeforeCutoff.getTime());
        Date archivePurgeDateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CHG_UNIT_EVENT_DAYS_TO_RETAIN);
        // creating primary requirements for the testcase

        Serializable lineGkey = createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        assertNotNull("Chargeable unit event should be created successfully ", extractGkey);
        sessionForCpx11().invokeRunnable(() -> {
            setSetting(ArgoConfig.ARCHIVE_CHG_UNIT_EVENTS_PRIOR_TO_PURGE, Boolean.TRUE);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(extractGkey);
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
            ufv.getUfvGkey();

            ufv.setFieldValue(InventoryField.UFV_TIME_IN, timeIn);
            Agent agent = Agent.resolveAgentFromScopedBizUnit(ScopedBizUnit
                    .findScopedBizUnit(agentId, BizRoleEnum.AGENT));

            ufv.setFieldValue(UnitField.UFV_AGENT1, agent.getBzuGkey());
        }).throwIfError();

        //Record guarantee on the cue
        FieldChanges gnteFcs = getGuaraneeChanges(extractGkey, lineGkey, ctrId, gnteStartDay, gnteEndDay);
        // The guarantee is built with the long-id line's gkey and recorded before the cue is
        // backdated, so the cue carries the guarantee when it goes to the purge.
        BizResponse gnteResp = recordGuarantee(gnteFcs);
        assertTrueResponseSuccess(gnteResp);

        //make status INVOICED
        sessionForYard1111().invokeRunnable(() -> {
            ChargeableUnitEvent existingEvent = ChargeableUnitEvent.hydrate(extractGkey);
            assertNotNull("CUE not Extracted", existingEvent);
            existingEvent.setBexuStatus("INVOICED");
            existingEvent.setFieldValue(ArgoExtractField.BEXU_CREATED, purgeDateBeforeCutoff);
            bexuGkeyList.add(existingEvent.getBexuGkey());
        }).throwIfError();
        bexuGkeyList.forEach(eachGkey -> updateTimeStampColumn("argo_chargeable_unit_events", "changed", (Serializable) eachGkey, timestamp));
        //Call archive driver
        invokePurgeBean();
        sessionForYard1111().invokeRunnable(() -> {
            assertFalse("bexuGkey size is empty", bexuGkeyList.isEmpty());
            bexuGkeyList.forEach(eachGkey -> {
                ArchiveChargeableUnitEvent archiveCue = ArchiveChargeableUnitEvent.findByOriginalGkey((Serializable) eachGkey);
                assertNotNull("archiveCue is not available", archiveCue);
                archiveCue.setArBexuArchiveDate(archivePurgeDateBeforeCutoff);
            });
        }).throwIfError();
    }

    /**
     * Writes the 33-character line id into the cue's outbound intended carrier line id and
     * equipment owner id, then reads both back.
     */
    public void testCreateCueForObLineIdMoreThan30Characters() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT123456789012345678901234567891", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        getEffectiveDate(-4);
        getEffectiveDate(-3);
        getEffectiveDate(-3);
        // creating primary requirements for the testcase
        createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        assertNotNull("Chargeable unit event should be created successfully ", extractGkey);
        sessionForYard1111().invokeRunnable(() -> {
            ChargeableUnitEvent existingEvent = ChargeableUnitEvent.hydrate(extractGkey);
            assertNotNull("CUE not Extracted", existingEvent);
            FieldChanges fc = new FieldChanges();
            fc.setFieldChange(ArgoExtractField.BEXU_OBINTENDED_CARRIER_LINE_ID, lineId);
            fc.setFieldChange(ArgoExtractField.BEXU_EQ_OWNER_ID, lineId);
            // applyFieldChanges sets both fields on the hydrated cue, and _hibernateApi.update is
            // then called on it within the same runnable.
            existingEvent.applyFieldChanges(fc);
            _hibernateApi.update(existingEvent);
        }).throwIfError();

        // A second runnable hydrates the cue again, so the equality checks see the stored values
        // rather than the object changed in the first runnable.
        sessionForYard1111().invokeRunnable(() -> {
            ChargeableUnitEvent existingEvent = ChargeableUnitEvent.hydrate(extractGkey);
            assertNotNull("CUE not Extracted", existingEvent);
            assertEquals(existingEvent.getBexuObintendedCarrierLineId(), lineId);
            assertEquals(existingEvent.getBexuEqOwnerId(), lineId);
        }).throwIfError();
    }

    /**
     * Combines the two flows above: long outbound line and owner ids are written onto the cue,
     * then the cue is marked INVOICED, backdated, purged and looked up in the archive.
     */
    public void testArciveCueForObLineIdMoreThan30Characters() {
        String agentId = ArgoTestUtil.getUniqueId("AGNT", 4);
        String ctrId = ArgoTestUtil.getUniqueId("AGTU");
        String storageRuleId = ArgoTestUtil.getUniqueId("STRL");
        String lineId = ArgoTestUtil.getUniqueId("TMT123456789012345678901234567891", 4);
        String vesselVisitId = ArgoTestUtil.getUniqueId("CST", 5);
        int freeDaysAllowed = 1;
        getEffectiveDate(-4);
        getEffectiveDate(-3);
        getEffectiveDate(-3);
        Date purgeDateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_CHG_UNIT_EVENT_DAYS_TO_RETAIN);
        Timestamp timestamp = new Timestamp(purgeDateBeforeCutoff.getTime());
        Date archivePurgeDateBeforeCutoff = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_CHG_UNIT_EVENT_DAYS_TO_RETAIN);
        // creating primary requirements for the testcase
        createLineOperatorAndSetRuleDto(agentId, storageRuleId,
                lineId, freeDaysAllowed);
        // As in the other archive tests, this list is filled inside a lambda and read after
        // invokePurgeBean; here it is created after the line setup.
        List bexuGkeyList = new ArrayList();
        Long extractGkey = createCueByStowDischarge(ctrId, vesselVisitId, lineId);
        assertNotNull("Chargeable unit event should be created successfully ", extractGkey);
        sessionForCpx11().invokeRunnable(() -> {
            setSetting(ArgoConfig.ARCHIVE_CHG_UNIT_EVENTS_PRIOR_TO_PURGE, Boolean.TRUE);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            ChargeableUnitEvent existingEvent = ChargeableUnitEvent.hydrate(extractGkey);
            assertNotNull("CUE not Extracted", existingEvent);
            FieldChanges fc = new FieldChanges();
            fc.setFieldChange(ArgoExtractField.BEXU_OBINTENDED_CARRIER_LINE_ID, lineId);
            fc.setFieldChange(ArgoExtractField.BEXU_EQ_OWNER_ID, lineId);
            existingEvent.applyFieldChanges(fc);
            _hibernateApi.update(existingEvent);
        }).throwIfError();

        //make status INVOICED
        sessionForYard1111().invokeRunnable(() -> {
            ChargeableUnitEvent existingEvent = ChargeableUnitEvent.hydrate(extractGkey);
            assertNotNull("CUE not Extracted", existingEvent);
            // The outbound line id is checked again in the runnable that marks the cue INVOICED,
            // before the cue goes to the purge.
            assertEquals(existingEvent.getBexuObintendedCarrierLineId(), lineId);
            existingEvent.setBexuStatus("INVOICED");
            existingEvent.setFieldValue(ArgoExtractField.BEXU_CREATED, purgeDateBeforeCutoff);
            bexuGkeyList.add(existingEvent.getBexuGkey());
        }).throwIfError();
        bexuGkeyList.forEach(eachGkey -> updateTimeStampColumn("argo_chargeable_unit_events", "changed", (Serializable) eachGkey, timestamp));
        invokePurgeBean();
        sessionForYard1111().invokeRunnable(() -> {
            assertFalse("bexuGkey size is empty", bexuGkeyList.isEmpty());
            bexuGkeyList.forEach(eachGkey -> {
                ArchiveChargeableUnitEvent archiveCue = ArchiveChargeableUnitEvent.findByOriginalGkey((Serializable) eachGkey);
                assertNotNull("archiveCue is not available", archiveCue);
                archiveCue.setArBexuArchiveDate(archivePurgeDateBeforeCutoff);
            });
        }).throwIfError();
    }

    private static final Logger LOGGER = Logger.getLogger(GuaranteeSaTestSuite.class);
}
