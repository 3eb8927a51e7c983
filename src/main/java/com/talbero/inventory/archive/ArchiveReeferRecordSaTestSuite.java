/*
 * Checks that a reefer monitoring XML update, sent through ReeferMonitoringWebServiceHandlerImpl,
 * creates a ReeferRecord for a freshly created test reefer unit. Each test first creates a
 * container in its own Hibernate session and marks the unit as requiring power, then closes that
 * session. It then sends the XML, with the placeholder container id replaced by the real one, to
 * the handler and queries the resulting ReeferRecord by unit key in a new session. _unitGkey and
 * _originalEntityGkey carry state from the tests into prepareForPurge, which backdates the unit
 * and marks it advised, and into tearDown, which purges the record by its original key.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.ReeferRecord;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.webservice.ReeferMonitoringWebServiceHandlerImpl;

import java.io.Serializable;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Implements IArchiveTestCase, whose prepareForPurge hook is overridden near the end of this
 * class.
 */
@PurgeEntity("ARGOARCHIVE001")
public class ArchiveReeferRecordSaTestSuite extends AbstractInventoryArchiveBaseTestCase implements IArchiveTestCase {

	/**
	 * Placeholder container id inside UPDATE_REEFER; it holds no regex metacharacters, so
	 * replaceAll matches it literally.
	 */
	protected static final String REEF_CTR_NBR = "REEF1234567";
	/**
	 * Yard position handed to the inherited three-argument createTestReefer helper.
	 */
	protected static final String CTR_YARD_POS = "B221G.2";


    public ArchiveReeferRecordSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(ArchiveReeferRecordSaTestSuite.class);
    }

    /**
     * Passed with CTR_YARD_POS to createTestReefer for every unit this suite creates.
     */
    protected static final String TEST_VV_ID = "RMTESTVV01";

    /**
     * Holds a single reefer-monitoring entry keyed by unit-identity id; its vent-required-unit of
     * PERCENTAGE is the value testArchiveReeferRecord later reads back from the unit's goods
     * reefer requirements.
     */
    protected static final String UPDATE_REEFER =
        "<argo:reefer-monitor xmlns:argo=\"http://www.talbero.com/argo\">\n" +
        "    <update-reefers>\n\n" +
        "        <!-- 1 or more repetitions: -->\n" +
        "        <reefer-monitoring>\n" +
        "            <unit-identity id=\"REEF1234567\"/>\n" +
        "            <position loc-type=\"YARD\" location=\"YRD1111\" slot=\"111\" orientation=\"string\" carrier-id=\"string\"/>\n\n" +
        "            <reefer\n" +
        "                    temp-reqd-c=\"110.00\"\n" +
        "                    o2-pct=\"100.00\"\n" +
        "                    co2-pct=\"0.01\"\n" +
        "                    humidity-pct=\"10.00\"\n" +
        "                    vent-required-value=\"10.00\"\n" +
        "                    vent-required-unit=\"PERCENTAGE\"\n" +
        "                    temp-min-c=\"10.00\"\n" +
        "                    temp-max-c=\"110.00\"\n" +
        "                    temp-display-unit=\"C\"\n" +
        "                    is-power=\"N\"\n" +
        "                    wanted-is-power=\"N\"\n" +
        "                    time-latest-on-power=\"2012-01-07T11:42:56\"\n" +
        "                    time-monitor-1=\"2014-10-27T02:44:59\"\n" +
        "                    time-monitor-2=\"2013-06-17T10:14:58\"\n" +
        "                    time-monitor-3=\"2005-09-12T01:55:02-07:00\"\n" +
        "                    time-monitor-4=\"2006-11-29T09:20:00\"\n" +
        "                    is-alarm-on=\"Y\"/>\n\n" +
        "            <reefer-recording-histories>\n" +
        "                <!--1 or more repetitions: -->\n" +
        "                <reefer-recording-history\n" +
        "                        time-of-recording=\"2005-09-12T01:55:02-07:00\"\n" +
        "                        return-temp-c=\"100.00\"\n" +
        "                        vent-setting=\"100.00\"\n" +
        "                        vent-unit=\"PERCENTAGE\"\n" +
        "                        humidity-pct=\"100.00\"\n" +
        "                        o2-pct=\"100.00\"\n" +
        "                        co2-pct=\"100.00\"\n" +
        "                        rec-fault-code=\"N\"\n" +
        "                        max_mtr_tmp=\"100.00\"\n" +
        "                        min_mtr_tmp=\"100.00\"\n" +
        "                        defrost-temp=\"100.00\"\n" +
        "                        tmp-set-pt=\"100.00\"\n" +
        "                        supply-tmp=\"100.00\"\n" +
        "                        fuel-lvl=\"100.00\"\n" +
        "                        reefer-hours=\"100.00\"\n" +
        "                        remark=\"100.00\"\n" +
        "                        sensor1-tmp=\"10.00\"\n" +
        "                        sensor2-tmp=\"11.00\"\n" +
        "                        sensor3-tmp=\"12.00\"\n" +
        "                        sensor4-tmp=\"13.00\"\n" +
        "                        is-alarm-on=\"Y\"\n" +
        "\t                malfunc=\"Y\"\n" +
        "                        fan=\"H\"\n" +
        "                        drains=\"Y\"\n" +
        "                        is-bulb-on=\"Y\"/>\n" +
        "            </reefer-recording-histories>\n" +
        "        </reefer-monitoring>\n" +
        "    </update-reefers>\n" +
        "</argo:reefer-monitor>";

    /**
     * Set only at the very end of a test from the queried ReeferRecord; if a test stops earlier it
     * stays unset and tearDown purges with a null key in the array.
     */
    private Long _originalEntityGkey;
    /**
     * Key of the unit made by createTestReefer, reused by prepareForPurge to reload the same unit.
     */
    protected Long _unitGkey;

    @Override
    public void tearDown() throws Exception {
        // Removes ReeferRecord rows whose original-gkey field matches the record captured by the
        // test, using the cpx11 user context, before the base class tears down.
        invokePurgeBean(
                getTestUserContextAtCpx11(),
                ReeferRecord.class,
                InventoryArchiveField.AR_RFREC_ORIGINAL_GKEY,
                new Serializable[] {_originalEntityGkey});
        super.tearDown();
    }

    public void testArchiveUnitWithReeferData() {

        // Each test gets its own container id so that the XML placeholder is swapped for a
        // container created in this run.
        String ctrId = getUniqueId("REEF", 7);

        _unitGkey = createTestReefer(ctrId);

        startHibernateAtYard1111();

        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);

        Unit unit = Unit.hydrate(_unitGkey);
        unit.setFieldValue(InventoryField.UNIT_REQUIRES_POWER, Boolean.TRUE);

        // Only a live visit at facility 111 is returned; the assert below fails the test if the
        // new unit has none there.
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());

        assertNotNull(ufv);
        _ufvGkey = ufv.getUfvGkey();

        // The unit setup session is closed before the handler runs, so the handler works outside
        // it.
        endHibernate();

        // Points the request's unit-identity at the container just created instead of the
        // placeholder id.
        String reqStr = UPDATE_REEFER.replaceAll(REEF_CTR_NBR, ctrId);

        Document xmlDocument = XmlUtil.parse(reqStr);
        assertNotNull(xmlDocument);
        MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
        EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
        Element element = xmlDocument.getRootElement();
		try {
			// The last argument is passed as null; the yard 1111 user context is used for the
			// update.
			QueryResultType[] result = new ReeferMonitoringWebServiceHandlerImpl().processUpdate
				(inOutMessageCollector, inOutMessage, getTestUserContextAtYrd1111(), element, null);
			assertNotNull(result);        } catch (BizViolation inBizViolation) {
            // A BizViolation from the handler becomes a test failure carrying its message, instead
            // of an error from an uncaught exception.
            fail(inBizViolation.getMessage());        }

        startHibernateAtYard1111();

        // Looks up the reefer record linked to this unit; the unique-entity lookup expects exactly
        // one such record after one update.
        DomainQuery dq = QueryUtils.createDomainQuery("ReeferRecord").addDqPredicate(PredicateFactory.eq(InvField.RFREC_UNIT, _unitGkey));
        ReeferRecord rc = (ReeferRecord) _hibernateApi.getUniqueEntityByDomainQuery(dq);
        assertNotNull(rc);
        // Captured so that tearDown can purge this archived record by its original key.
        _originalEntityGkey = rc.getRfrecGkey();
        endHibernate();
    }

	/**
	 * Same flow as the test above, but the unit is saved explicitly after power is set, and the
	 * vent unit is checked afterwards.
	 */
	public void testArchiveReeferRecord() {

        String ctrId = getUniqueId("REEF", 7);

		_unitGkey = createTestReefer(ctrId);

		startHibernateAtYard1111();

		Unit unit = Unit.hydrate(_unitGkey);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());

		assertNotNull(ufv);
		_ufvGkey = ufv.getUfvGkey();
		unit.setFieldValue(InventoryField.UNIT_REQUIRES_POWER, Boolean.TRUE);
		// Persists the requires-power flag before the session closes and the update runs.
		_hibernateApi.save(unit);

		endHibernate();

        String reqStr = UPDATE_REEFER.replaceAll(REEF_CTR_NBR, ctrId);

        Document xmlDocument = XmlUtil.parse(reqStr);
        assertNotNull(xmlDocument);
        MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
        EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
        Element element = xmlDocument.getRootElement();
		try {
			QueryResultType[] result = new ReeferMonitoringWebServiceHandlerImpl().processUpdate
					(inOutMessageCollector, inOutMessage, getTestUserContextAtYrd1111(), element, null);
			assertNotNull(result);
		} catch (BizViolation inBizViolation) {
			fail(inBizViolation.getMessage());
		}


		startHibernateAtYard1111();

        DomainQuery dq = QueryUtils.createDomainQuery("ReeferRecord").addDqPredicate(PredicateFactory.eq(InvField.RFREC_UNIT, _unitGkey));
        ReeferRecord rc = (ReeferRecord) _hibernateApi.getUniqueEntityByDomainQuery(dq);
		assertNotNull(rc);
		_originalEntityGkey = rc.getRfrecGkey();
		endHibernate();

		// A fresh session reloads the unit so the assert sees what the handler stored, not a
		// cached copy.
		startHibernateAtYard1111();
		unit = Unit.hydrate(_unitGkey);
		// PERCENTAGE comes from the vent-required-unit attribute on the reefer element of
		// UPDATE_REEFER.
		assertEquals(VentUnitEnum.PERCENTAGE, unit.ensureGoods().ensureGdsReeferRqmnts().getRfreqVentUnit());

		endHibernate();
	}

	// Backdates the unit and marks it advised so that it qualifies for purging
	@Override
	public void prepareForPurge() {
		// Date far enough in the past to fall outside the configured retention days for advised
		// imports.
		Date newDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

		startHibernateAtYard1111();
		Unit unit = Unit.hydrate(_unitGkey);
		// The last state change time is moved to the backdated value, the time a retention check
		// would compare against.
		unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, newDate);
		unit.setFieldValue(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ADVISED);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());

		assertNotNull(ufv);
		// The facility visit is set to advised as well, so it agrees with the unit's ADVISED visit
		// state.
		ufv.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S10_ADVISED);
		endHibernate();
	}

	/**
	 * Narrows the inherited helper to this suite's fixed visit id and yard position and casts its
	 * result to the unit key.
	 */
	private Long createTestReefer(String inCtrId) {
		return (Long) createTestReefer(inCtrId, TEST_VV_ID, CTR_YARD_POS);
	}
}
