package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Checks that a line operator's reefer monitor times and off-power time limit reach the reefer
 * requirements of its units. This covers unit creation, line change, line update,
 * off-hire/on-hire, discharge, SNX import, and chronological-order rules.
 */
public class UnitPropagateReeferRqmntSaTestSuite extends BasePropagateReeferRqmntTestCase {
 
    public UnitPropagateReeferRqmntSaTestSuite(String inName) {
        super(inName);
    }

    /**
     * Scenario: the underlying unit; set all the monitor times and offtimelimit with given values.
     */
    public void testCreateYardReeferUnitForLineWithReefer() {
        // Unique ids make findOrCreate build new lines and units rather than reuse ones left by
        // other tests.
        String lineId = ArgoTestUtil.getUniqueId("LN", 5);
        String ctrId = ArgoTestUtil.getUniqueId("RLN", 5);
        Serializable[] lineGkeys = new Serializable[1];
        Serializable[] ufvGkeys = new Serializable[1];
        Date[] monitorDates = new Date[4];

        // The hours are ascending. The chronological-order tests pass a later hour before an
        // earlier one to get a rejection.
        createMonitorDatesForHoursTime(monitorDates, 1, 2, 3, 4);

        lineGkeys[0] = findOrCreateLineWithReeferDefaults(lineId, monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], 100);
        ufvGkeys[0] = createYardReeferUnitForLine(ctrId, lineId);

        assertUnitLineOperator(ufvGkeys[0], lineGkeys[0]);
        assertPropagateSuccess(ufvGkeys, lineGkeys[0]);
    }

    /**
     * Scenario: the underlying unit is moved to another line; only the monitor times and
     * offtimelimit of the update line are considered.
     */
    public void testUpdateYardReeferUnitWithLineDefaultsReefer() {
        String lineIdOne = ArgoTestUtil.getUniqueId("LN", 5);
        String lineIdTwo = ArgoTestUtil.getUniqueId("RLN", 5);
        String ctrId = ArgoTestUtil.getUniqueId("RFRU", 5);
        Serializable[] lineGkeys = new Serializable[2];
        Serializable[] ufvGkeys = new Serializable[1];
        Date[] monitorDates = new Date[4];

        createMonitorDatesForHoursTime(monitorDates, 5, 6, 7, 8);

        //  Creating the underlying unit and line whose reefer changes not propagated
        startHibernateAtYard1111();
        LineOperator line01 = LineOperator.findOrCreateLineOperator(lineIdOne);
        // Line one does not propagate, so the unit starts without its values. After the move, only
        // line two's defaults can satisfy the check.
        line01.setFieldValue(ArgoRefField.LINEOP_PROPAGATE_REEFER_CHANGES, Boolean.FALSE);
        lineGkeys[0] = line01.getBzuGkey();
        endHibernate();
        ufvGkeys[0] = createYardReeferUnitForLine(ctrId, lineIdOne);

        lineGkeys[1] = findOrCreateLineWithReeferDefaults(lineIdTwo, monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], 200);
        updateUnitLineOperator(ufvGkeys[0], lineGkeys[1]);

        assertUnitLineOperator(ufvGkeys[0], lineGkeys[1]);
        assertPropagateSuccess(ufvGkeys, lineGkeys[1]);
    }

    /**
     * Scenario: now will check the reefer propagation function when a line operator is changed.
     */
    public void testLinePropagateFunction() {
        String lineIdOne = ArgoTestUtil.getUniqueId("LINE", 5);
        String ctrId = ArgoTestUtil.getUniqueId("RFRU", 5);
        Serializable[] lineGkeys = new Serializable[1];
        Serializable[] ufvGkeys = new Serializable[1];
        Date[] monitorDates = new Date[4];

        createMonitorDatesForHoursTime(monitorDates, 5, 6, 7, 8);

        //  Creating the underlying unit and line
        startHibernateAtYard1111();
        LineOperator line01 = LineOperator.findOrCreateLineOperator(lineIdOne);
        // Propagation is off when the unit is created, so any reefer values the unit ends up with
        // come from the line update below.
        line01.setFieldValue(ArgoRefField.LINEOP_PROPAGATE_REEFER_CHANGES, Boolean.FALSE);
        lineGkeys[0] = line01.getBzuGkey();
        endHibernate();
        ufvGkeys[0] = createYardReeferUnitForLine(ctrId, lineIdOne);
        assertUnitLineOperator(ufvGkeys[0], lineGkeys[0]);

        //  Update the line operator with reefer defaults
        updateLineOpWithReeferDefaults(lineIdOne, lineGkeys[0], monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], 400);

        // The line update must not change which line operator the unit belongs to.
        assertUnitLineOperator(ufvGkeys[0], lineGkeys[0]);        
        assertPropagateSuccess(ufvGkeys, lineGkeys[0]);
    }

    /**
     * Scenario: Move the underlying unit to inventory. Offhire that unit. Reonhire the unit and set the line as default assigned line on OnHire.
     * Verify the new unit is set with the default line reefer parameters.
     */
    public void testUnitOffHireOnHireWithLineReeferDefaults() {
        String lineIdOne = ArgoTestUtil.getUniqueId("LN", 5);
        String lineIdTwo = ArgoTestUtil.getUniqueId("RLN", 5);
        String ctrId = ArgoTestUtil.getUniqueId("RFRU", 5);
        Serializable[] lineGkeys = new Serializable[2];
        Serializable[] ufvGkeys = new Serializable[2];
        Date[] monitorDates = new Date[4];

        //  Creating the underlying unit and line
        startHibernateAtYard1111();
        LineOperator line01 = LineOperator.findOrCreateLineOperator(lineIdOne);
        line01.setFieldValue(ArgoRefField.LINEOP_PROPAGATE_REEFER_CHANGES, Boolean.FALSE);
        lineGkeys[0] = line01.getBzuGkey();
        endHibernate();
        ufvGkeys[0] = createYardReeferUnitForLine(ctrId, lineIdOne);
        assertUnitLineOperator(ufvGkeys[0], lineGkeys[0]);

        // These dates are only used for line two. The first line and its unit are created without
        // reefer defaults.
        createMonitorDatesForHoursTime(monitorDates, 5, 6, 7, 8);

        //  second line with reefer defaults
        lineGkeys[1] = findOrCreateLineWithReeferDefaults(lineIdTwo, monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], 200);
        //  onhire the unit with line two
        BizResponse bizResponse = offHireOnHireByUfvs(new Serializable[]{ufvGkeys[0]}, lineGkeys[1], ArgoUtils.timeNow());

        assertOffhireFunction(bizResponse, ufvGkeys[0]);
        //  for onhired unit check the parameters gets equal to assigned line

        startHibernateAtYard1111();
        Equipment eq = Equipment.findEquipment(ctrId);
        assertNotNull(eq);
        Collection<Unit> units = getFndr().findAllUnitsUsingEq(getCpx11(), eq);
        // Exactly two units must share the equipment: the retired one left by off-hire and the
        // active one made by on-hire.
        assertTrue(units.size() == 2);
        for (Unit unit : units) {
            if (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState())) {
                ufvGkeys[1] = unit.getUnitActiveUfv().getUfvGkey();
            } else {
                if (UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState())) {
                    continue;
                }
                // Any unit that is neither active nor retired fails the test.
                fail("unexpected unit  is created");
            }
        }
        // This stays null when no active unit was found, meaning the on-hire never created the new
        // unit.
        assertNotNull("failed to Offhire/OnHire", ufvGkeys[1]);
        endHibernate();
        // The retired unit keeps the first line's values, and only the newly on-hired unit must
        // carry line two's reefer defaults.
        assertPropagateSuccess(new Serializable[]{ufvGkeys[0]}, lineGkeys[0]);
        assertPropagateSuccess(new Serializable[]{ufvGkeys[1]}, lineGkeys[1]);
    }

    /**
     * Scenario: Verify the unit parameters when unit is created on discharge of the container from vessel.
     * Then update the line with changes having to be propagated and run the groovy.
     */
    public void testUnitDischargeWithLineReeferDefaults() {
        String lineIdOne = ArgoTestUtil.getUniqueId("LN", 5);
        String ctrId = ArgoTestUtil.getUniqueId("RFRU", 5);
        Serializable[] ufvGkeys = new Serializable[1];
        Date[] monitorDates = new Date[4];

        String vvId = ArgoTestUtil.getUniqueId("RVV", 3);
        createMonitorDatesForHoursTime(monitorDates, 5, 6, 7, 8);

        // The off-power time limit is left null here, so only the monitor times are checked
        // through the groovy run.
        Serializable lineGkey = findOrCreateLineWithReeferDefaults(lineIdOne, monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], null);
        ufvGkeys[0] = findOrCreateUfvIncomingByVessel(ctrId, lineIdOne, vvId);

        // Before discharge and before the groovy run, the line's defaults must not yet have
        // reached the incoming unit.
        assertPropagateIsNotDone(ufvGkeys, lineGkey);

        // Discharge of the unit should create the unit with line default monitor parameters
        BizResponse dischResponse = dischargeFromVessel(getTestUserContextAtYrd1111(), vvId, ctrId);
        assertTrueResponseSuccess(dischResponse);

        startHibernateAtYard1111();
        ScopedBizUnit lineBizUnit = ScopedBizUnit.hydrate(lineGkey);
        LineOperator.resolveLineOprFromScopedBizUnit(lineBizUnit);
        // Propagation is switched on only after discharge, so the values the unit gets come from
        // the groovy run below.
        lineBizUnit.setFieldValue(ArgoRefField.LINEOP_PROPAGATE_REEFER_CHANGES, Boolean.TRUE);
        endHibernate();
        // Runs the groovy with times 05:00 to 08:00, matching the line hours 5 to 8 set above.
        invokeGroovy();
        assertPropagateSuccess(ufvGkeys, lineGkey);
    }

    /**
     * Scenario: verify the unit parameters when unit is created on discharge of the container from vessel.
     */
    public void testUnitDischargeWithLineReefer() {
        // These ids are fixed, unlike the other tests, so the same line and container ids are used
        // on every run.
        String ctrId = "GANU5358903";
        String carrierVisitId = "CV089123";
        String lineId = "CFG";
        nullifyStorageCueCpx();
        Serializable[] ufvGkeys = new Serializable[1];
        // The arrays are single-element holders so the lambdas can hand values back, since
        // captured locals must be effectively final.
        Serializable[] lineGkey = new Serializable[1];
        Date[] monitorDates = new Date[4];
        createMonitorDatesForHoursTime(monitorDates, 5, 6, 7, 8);

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(ArgoRefField.BZU_ID, lineId);
        fcs.setFieldChange(ArgoRefField.BZU_ROLE, BizRoleEnum.LINEOP);
        fcs.setFieldChange(ArgoRefField.LINEOP_REEFER_TIME_MONITOR1, monitorDates[0]);
        fcs.setFieldChange(ArgoRefField.LINEOP_REEFER_TIME_MONITOR2, monitorDates[1]);
        fcs.setFieldChange(ArgoRefField.LINEOP_REEFER_TIME_MONITOR3, monitorDates[2]);
        fcs.setFieldChange(ArgoRefField.LINEOP_REEFER_TIME_MONITOR4, monitorDates[3]);
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crud = new CrudOperation(null, 1, "LineOperator", fcs, null);
        req.addCrudOperation(crud);
        BizResponse bizResponse = CrudDelegate.executeBizRequest(req, "argCreateOrUpdateLineOperator");
        assertTrueResponseSuccess(bizResponse);
        // The monitor-time request must not report any failure to propagate monitor times or
        // off-power limit to units.
        assertFalse(bizResponse.containsMessage(ArgoPropertyKeys.UNABLE_PROPAGATE_MONITOR_TIMES));
        assertFalse(bizResponse.containsMessage(ArgoPropertyKeys.UNABLE_PROPAGATE_OFF_POWER_LIMIT_TIME));
        ufvGkeys[0] = findOrCreateUfvIncomingByVessel(ctrId, lineId, carrierVisitId);

        sessionForYard1111().invokeRunnable(() -> {
            LineOperator line = LineOperator.findLineOperatorById(lineId);
            lineGkey[0] = line.getPrimaryKey();
        }).throwIfError();

        FieldChanges powerTimefcs = new FieldChanges();
        // The off-power limit is sent in its own request after the unit exists, and it also must
        // report no propagation failure.
        powerTimefcs.setFieldChange(ArgoRefField.LINEOP_REEFER_OFF_POWER_TIME_LIMIT, 200);
        BizRequest powerTimefcRreq = new BizRequest(getTestUserContextAtYrd1111());
        // This request passes the line's key, so it addresses the line created by the first
        // request.
        CrudOperation powerTimCrud = new CrudOperation(null, 2, "LineOperator", powerTimefcs, lineGkey);
        powerTimefcRreq.addCrudOperation(powerTimCrud);
        BizResponse powerTimeResponse = CrudDelegate.executeBizRequest(powerTimefcRreq, "argCreateOrUpdateLineOperator");
        assertTrueResponseSuccess(powerTimeResponse);
        assertFalse(powerTimeResponse.containsMessage(ArgoPropertyKeys.UNABLE_PROPAGATE_MONITOR_TIMES));
        assertFalse(powerTimeResponse.containsMessage(ArgoPropertyKeys.UNABLE_PROPAGATE_OFF_POWER_LIMIT_TIME));

        BizResponse dischResponse = dischargeFromVessel(getTestUserContextAtYrd1111(), carrierVisitId, ctrId);
        assertTrueResponseSuccess(dischResponse);
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            Unit unit = ufv.getUfvUnit();
            GoodsBase goodsBase = unit.ensureGoods();

            LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(unit.getUnitLineOperator());
                // Only monitor 1 is compared, by hour in the yard user time zone, against whatever
                // the line holds after both requests.
                assertEquals("Monitor time1 is updated wrongly", getHoursFromMonitorDate(line.getLineopReeferTimeMonitor1()), getHoursFromMonitorDate(goodsBase.getGdsReeferRqmnts().getRfreqTimeMonitor1()));
        }).throwIfError();

    }

    /**
     * Scenario: If you import or edit the standard time zone line, the propagate checkbox should
     * be checked only when any of the monitor times changed.
     */
    public void testSnxLineWithNoPropagateChanges() {
        String ctrId = ArgoTestUtil.getUniqueId("RFRU", 5);
        Serializable[] linegkeys = new Serializable[1];
        Document doc = loadDocumentFromClasspath("snxTest42449LineUpdate01.xml");
        Element rootElement = doc.getRootElement();
        Element lineElement = rootElement.getChild("line-operator");
        // Java assert only runs with -ea. Without it, a missing line-operator element shows up as
        // a NullPointerException on the next line instead.
        assert lineElement != null;
        // The id attribute is read in the element's own namespace.
        String lineId = lineElement.getAttributeValue("id", lineElement.getNamespace());

        startHibernateAtYard1111();
        // The line exists and a unit is attached before the import, so the import updates an
        // existing line that has units to propagate to.
        LineOperator.findOrCreateLineOperator(lineId);
        endHibernate();
        Serializable ufvGkey = createYardReeferUnitForLine(ctrId, lineId);
        MessageCollector mc = importSnxElement(doc, getTestUserContextAtYrd1111());
        assertTrueResponseSuccess(mc);

        startHibernateAtFcy111();
        LineOperator line = LineOperator.findLineOperatorById(lineId);
        // The update file gives hours 20 to 23, off-power limit 200, and a set propagate flag. The
        // next line then checks that those values reached the unit.
        assertMonitorTimesAndOffTimeLimit(lineId, 20, 21, 22, 23, 200, true);
        assertNotNull(line);
        linegkeys[0] = line.getBzuGkey();
        endHibernate();
        assertPropagateSuccess(new Serializable[]{ufvGkey}, linegkeys[0]);
    }

    /**
     * Scenario: Update  the line default monitor rosters values in line, with mt1 > mt4.
     *
     * Expected: We should see error message  and monitor rosters values are not update.
     */
    public void testLineReeferMonitorTimesChronologicalOrder01() {
        String lineIdOne = ArgoTestUtil.getUniqueId("LN", 5);
        Serializable[] lineGkeys = new Serializable[1];
        Date[] monitorDates = new Date[4];

        //  Creating the line whose reefer changes not propagated
        startHibernateAtYard1111();
        LineOperator line01 = LineOperator.findOrCreateLineOperator(lineIdOne);
        line01.setFieldValue(ArgoRefField.LINEOP_PROPAGATE_REEFER_CHANGES, Boolean.FALSE);
        lineGkeys[0] = line01.getBzuGkey();
        endHibernate();
        // Monitors 2 and 3 are null. Monitor 1 at hour 5 against monitor 4 at hour 2 must still be
        // rejected, so the order is checked across gaps.
        createMonitorDatesForHoursTime(monitorDates, 5, null, null, 2);
        MessageCollector mc = updateLineOpWithReeferMonitorTimes(lineIdOne, lineGkeys[0], monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], 200);
        assertResponseFailed(mc, ArgoPropertyKeys.MONITOR_TIMES_NOT_CHRONOLOGICAL_ORDER);
    }

    /**
     * Scenario: Update  the line default monitor rosters values in line, with mt2 > mt4.
     *
     * Expected: We should see error message about monitor times not in chronological order.
     */
    public void testLineReeferMonitorTimesChronologicalOrder02() {
        String lineIdOne = ArgoTestUtil.getUniqueId("LN", 5);
        Serializable[] lineGkeys = new Serializable[1];
        Date[] monitorDates = new Date[4];

        //  Creating the line whose reefer changes not propagated
        startHibernateAtYard1111();
        LineOperator line01 = LineOperator.findOrCreateLineOperator(lineIdOne);
        line01.setFieldValue(ArgoRefField.LINEOP_PROPAGATE_REEFER_CHANGES, Boolean.FALSE);
        lineGkeys[0] = line01.getBzuGkey();
        endHibernate();
        // Only monitors 2 and 4 are set, and 6 is later than 4.
        createMonitorDatesForHoursTime(monitorDates, null, 6, null, 4);
        MessageCollector mc = updateLineOpWithReeferMonitorTimes(lineIdOne, lineGkeys[0], monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], 200);
        assertResponseFailed(mc, ArgoPropertyKeys.MONITOR_TIMES_NOT_CHRONOLOGICAL_ORDER);
    }

    /**
     * Scenario: Update  unit reefer rqmnts in a way that monitor times are not in chronological order.
     *
     * Expected: We should see error message about monitor times not in chronological order.
     */
    public void testUnitReeferMonitorInChronologicalOrder01() {
        String lineIdOne = ArgoTestUtil.getUniqueId("LN", 5);
        String ctrId = ArgoTestUtil.getUniqueId("RFRU", 5);
        Serializable[] lineGkeys = new Serializable[1];
        Serializable[] ufvGkeys = new Serializable[1];
        Date[] monitorDates = new Date[4];

        //  Creating the underlying unit and line whose reefer changes not propagated
        startHibernateAtYard1111();
        LineOperator line01 = LineOperator.findOrCreateLineOperator(lineIdOne);
        line01.setFieldValue(ArgoRefField.LINEOP_PROPAGATE_REEFER_CHANGES, Boolean.FALSE);
        lineGkeys[0] = line01.getBzuGkey();
        endHibernate();
        ufvGkeys[0] = createYardReeferUnitForLine(ctrId, lineIdOne);
        assertUnitLineOperator(ufvGkeys[0], lineGkeys[0]);

        // The first three times are ascending. Only monitor 4 (hour 4) falls before monitor 3
        // (hour 7), and the unit update must be rejected.
        createMonitorDatesForHoursTime(monitorDates, 5, 6, 7, 4);
        MessageCollector mc = updateUnitReeferMonitorTimes(getGoodskey(ufvGkeys[0]), monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], 200);
        assertResponseFailed(mc, ArgoPropertyKeys.MONITOR_TIMES_NOT_CHRONOLOGICAL_ORDER);
    }

    /**
     * Scenario: If you change the time monitor(t1,t2,t3 and t4) fields in Line Operator screen, the changes will be propagated to the unit and re-propagated
     * to the same time fields. The time monitor field changes will be propagated in the type specific way.
     */
    public void testReeferMonitorTimeUpdateOfTNIsoType() {
        String lineIdOne = ArgoTestUtil.getUniqueId("LGK", 3);
        String ctrId = ArgoTestUtil.getUniqueId("LGVU", 7);
        Serializable[] lineGkeys = new Serializable[1];
        Serializable[] ufvGkeys = new Serializable[1];
        Date[] monitorDates = new Date[4];
        // The equipment type is held in an array so the session lambda can hand it back to the
        // test body.
        EquipType[] rfrEqType = new EquipType[1];
        // This is the expected unit monitor time 1, at the same hour 5 as monitorDates[0].
        Date monitorTime1 = getDate(0, 5, 0, 0, 0).getTime();
        createMonitorDatesForHoursTime(monitorDates, 5, 6, 7, 8);

        sessionForYard1111().invokeRunnable(() -> {
            rfrEqType[0] = EquipType.findOrCreateEquipType("RFRTN");
            rfrEqType[0].setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.TN);
            // The TN type is marked temperature controlled. The PR type in the next test sets only
            // the ISO group.
            rfrEqType[0].setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, Boolean.TRUE);
            assertNotNull(rfrEqType);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            LineOperator line01 = LineOperator.findOrCreateLineOperator(lineIdOne);
            line01.setFieldValue(ArgoRefField.LINEOP_PROPAGATE_REEFER_CHANGES, Boolean.TRUE);
            line01.setFieldValue(ArgoRefField.LINEOP_STOP_DEFAULT_REEFER_MONITOR_VALUES, Boolean.TRUE);
            lineGkeys[0] = line01.getBzuGkey();
        }).throwIfError();


        ufvGkeys[0] = createYardReeferUnitForLine(ctrId, lineIdOne, rfrEqType[0]);
        assertUnitLineOperator(ufvGkeys[0], lineGkeys[0]);

        //  1st update to check the reefer propagation function
        updateLineOpWithReeferDefaults(lineIdOne, lineGkeys[0], monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], 400);
        assertUnitLineOperator(ufvGkeys[0], lineGkeys[0]);
        assertPropagateSuccess(ufvGkeys, lineGkeys[0]);

        sessionForYard1111().invokeRunnable(() -> {

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            assertNotNull(ufv);

            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);

            GoodsBase goodsBase = unit.getUnitGoods();
            assertNotNull(goodsBase);
            ReeferRqmnts reeferRqmnts = goodsBase.getGdsReeferRqmnts();
            assertNotNull(reeferRqmnts);

            Date unitMonitorTime1 = reeferRqmnts.getRfreqTimeMonitor1();
            assertNotNull(unitMonitorTime1);
            // Both sides use Date.getHours, which reads the JVM default time zone, so the two
            // hours are compared in the same zone. They are not compared in the yard user time
            // zone used by getHoursFromMonitorDate.
            assertEquals("Monitor time is not updated ", monitorTime1.getHours(), unitMonitorTime1.getHours());
        }).throwIfError();

    }

    /**
     * Scenario: If you change the time monitor(t1,t2,t3 and t4) fields in Line Operator screen, the changes will be propagated to the unit and re-propagated
     * to the same time fields.
     * The time monitor field changes will be propagated in the type specific way.
     * the standard time monitor value will not be considered, means the standard time monitor value will be replaced with new values.
     */
    public void testReeferMonitorTimeUpdateOfPRIsoType() {
        String lineIdOne = ArgoTestUtil.getUniqueId("LGK", 3);
        String ctrId = ArgoTestUtil.getUniqueId("LGVU", 7);
        Serializable[] lineGkeys = new Serializable[1];
        Serializable[] ufvGkeys = new Serializable[1];
        Date[] monitorDates = new Date[4];
        EquipType[] rfrEqType = new EquipType[1];
        Date monitorTime1 = getDate(0, 5, 0, 0, 0).getTime();
        createMonitorDatesForHoursTime(monitorDates, 5, 6, 7, 8);
        sessionForYard1111().invokeRunnable(() -> {
            rfrEqType[0] = EquipType.findOrCreateEquipType("RFRPR");
            rfrEqType[0].setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.PR);
            // Unlike the TN test, the PR type is not marked temperature controlled, yet monitor 1
            // must still reach the unit.
            assertNotNull(rfrEqType);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            LineOperator line01 = LineOperator.findOrCreateLineOperator(lineIdOne);
            line01.setFieldValue(ArgoRefField.LINEOP_PROPAGATE_REEFER_CHANGES, Boolean.TRUE);
            line01.setFieldValue(ArgoRefField.LINEOP_STOP_DEFAULT_REEFER_MONITOR_VALUES, Boolean.TRUE);
            lineGkeys[0] = line01.getBzuGkey();
        }).throwIfError();


        ufvGkeys[0] = createYardReeferUnitForLine(ctrId, lineIdOne, rfrEqType[0]);
        assertUnitLineOperator(ufvGkeys[0], lineGkeys[0]);

        //  1st update to check the reefer propagation function
        updateLineOpWithReeferDefaults(lineIdOne, lineGkeys[0], monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], 400);
        assertUnitLineOperator(ufvGkeys[0], lineGkeys[0]);
        assertPropagateSuccess(ufvGkeys, lineGkeys[0]);

        sessionForYard1111().invokeRunnable(() -> {

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            assertNotNull(ufv);

            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);

            GoodsBase goodsBase = unit.getUnitGoods();
            assertNotNull(goodsBase);
            ReeferRqmnts reeferRqmnts = goodsBase.getGdsReeferRqmnts();
            assertNotNull(reeferRqmnts);

            Date unitMonitorTime1 = reeferRqmnts.getRfreqTimeMonitor1();
            assertNotNull(unitMonitorTime1);
            // The hours are read with Date.getHours in the JVM default zone on both sides. The
            // expected value is hour 5, the same hour as monitorDates[0].
            assertEquals("Monitor time is not updated ", monitorTime1.getHours(), unitMonitorTime1.getHours());
        }).throwIfError();

    }

    /**
     * Returns the goods key of the unit behind the given visit. It returns null for a null key or
     * when no visit is found, and it opens and ends its own session.
     */
    private Serializable getGoodskey(Serializable inUfvGkey) {
        Serializable gdsGkey = null;

        if (inUfvGkey == null) {
            return null;
        }
        startHibernateAtYard1111();

        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
        if (ufv != null) {
            gdsGkey = ufv.getUfvUnit().getUnitGoods().getGdsGkey();
        }
        endHibernate();
        return gdsGkey;
    }


    /**
     * Scenario: To verify the import/update of line reeferMonitor fields
     *
     * Expected: should see line reefer monitors are update with monitor times, off power time limit and propagate changes.
     */
	
    public void testLineReeferMonitorFields() {
        Document doc = loadDocumentFromClasspath("snxTest42449Line01.xml");
        Element rootElement = doc.getRootElement();
        Element lineElement = rootElement.getChild("line-operator");
        assert lineElement != null;
        String lineId = lineElement.getAttributeValue("id", lineElement.getNamespace());
        MessageCollector mc = importSnxElement(doc, getTestUserContextAtYrd1111());
        assertTrueResponseSuccess(mc);

        startHibernateAtFcy111();
        LineOperator line = LineOperator.findLineOperatorById(lineId);
        assertMonitorTimesAndOffTimeLimit(lineId, 10, 13, 16, 19, 100, false);
        assertNotNull(line);
        endHibernate();

        //  Updating the line from other xml where propagation is checked
        doc = loadDocumentFromClasspath("snxTest42449LineUpdate01.xml");
        mc = importSnxElement(doc, getTestUserContextAtYrd1111());
        assertTrueResponseSuccess(mc);

        startHibernateAtFcy111();
        line = LineOperator.findLineOperatorById(lineId);
        // The second file switches propagation on and replaces the values from the first import
        // (10, 13, 16, 19 and 100).
        assertMonitorTimesAndOffTimeLimit(lineId, 20, 21, 22, 23, 200, true);
        assertNotNull(line);
        endHibernate();
    }

    /**
     * Verify the import/update of line reeferMonitor fields
     */
    private void assertMonitorTimesAndOffTimeLimit(String inLineId, Integer inMonitorHours1, Integer inMonitorHours2, Integer inMonitorHours3,
                                                   Integer inMonitorHours4, Integer inTimeOffLimit, boolean inIsPropagateChecked) {
        LineOperator line;

        startHibernateAtYard1111();
        line = LineOperator.findLineOperatorById(inLineId);
        assertNotNull(line);
        assertEquals("Monitor time1 is updated wronglly", getHoursFromMonitorDate(line.getLineopReeferTimeMonitor1()), inMonitorHours1);
        assertEquals("Monitor time2 is updated wronglly", getHoursFromMonitorDate(line.getLineopReeferTimeMonitor2()), inMonitorHours2);
        assertEquals("Monitor time3 is updated wronglly", getHoursFromMonitorDate(line.getLineopReeferTimeMonitor3()), inMonitorHours3);
        assertEquals("Monitor time4 is updated wronglly", getHoursFromMonitorDate(line.getLineopReeferTimeMonitor4()), inMonitorHours4);
        assertEquals("OffTimeLimit is updated wronglly", line.getLineopReeferOffPowerTimeLimit() == null ? null : line.getLineopReeferOffPowerTimeLimit(), inTimeOffLimit);

        if (inIsPropagateChecked) {
            assertTrue(line.getLineopPropagateReeferChanges());
        } else {
            assertFalse(line.getLineopPropagateReeferChanges());
        }
        endHibernate();
    }

    /**
     * utility method to Extract hours from monitor date
     */

    private Integer getHoursFromMonitorDate(Date inMonitorDate) {
        // A null date returns null, so an unset monitor time matches an expected null hour in
        // assertMonitorTimesAndOffTimeLimit.
        if (inMonitorDate == null) {
            return null;
        }
        assertNotNull("getHoursFromMonitorDate() date is null,", inMonitorDate);
        // Hours are read in the yard user context time zone, not the JVM default. A date at 05:00
        // in that zone gives 5, whatever zone the JVM runs in.
        TimeZone timeZone = getTestUserContextAtYrd1111().getTimeZone();
        Calendar c = Calendar.getInstance(timeZone);
        c.setTime(inMonitorDate);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * A null hour gives a null date. Otherwise the date is at that hour with minutes and seconds
     * zero.
     */
    private Date getDate(Integer inMonitorTime) {
        if (inMonitorTime == null) {
            return null;
        }
        return getDate(0, inMonitorTime, 0, 0, 0).getTime();
    }


    /**
     * To check the return bizResponse of offhire function
     *
     * @param inResponse bizResponse
     * @param inUfvGkey  Active or Retired Ufv.
     */
    private void assertOffhireFunction(BizResponse inResponse, Serializable inUfvGkey) {
        startHibernateAtYard1111();
        // The hold lookup only runs when off-hire/on-hire reported an error, to turn that error
        // into a message naming the events that prevented it.
        if (inResponse.getMessageCollector().hasError()) {
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            try {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
                assertNotNull(ufv);
                List eventTypeList = sm.getPreventedEventTypes(ufv.getUfvUnit(), null);
                if (eventTypeList != null) {
                    assertTrue("Offhire can't be done as unit is on hold with events[" + eventTypeList + "]",
                            eventTypeList.isEmpty());
                }
            } catch (Exception e) {
                LOGGER.error(e);
            }
        }
        endHibernate();

        // This runs after the session is closed and still fails the test when there was an error
        // but no prevented event was found.
        assertTrueResponseSuccess(inResponse);
    }

    /**
     * invoke groovy method to replicate feature
     *
     */
    private void invokeGroovy() {
        // These times must match the hours 5 to 8 that testUnitDischargeWithLineReeferDefaults
        // gives the line, in "HH:mm" form.
        List<String> extendedTimes = new ArrayList<String>();
        extendedTimes.add("05:00");
        extendedTimes.add("06:00");
        extendedTimes.add("07:00");
        extendedTimes.add("08:00");
        MessageCollector mc = invokeGroovy(extendedTimes);
        assertTrueResponseSuccess(mc);
    }

    private static final Logger LOGGER = Logger.getLogger(UnitPropagateReeferRqmntSaTestSuite.class);

}
