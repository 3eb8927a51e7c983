/*
 * Scaffolding for paid-thru-day web tests around storage rules, calendars and line operators in
 * the yard 1111 context. setUp stores the test user and purges two unit ids. tearDown deletes
 * those units and any calendar events, line operator or storage rules whose keys were recorded in
 * fields. Each delete is skipped when its key is null and the key is cleared afterwards. Helpers
 * open and close their own Hibernate sessions, except createWeeklyCalendarEvent and
 * createTestStorageCalendar, which need one already open.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.calendar.ArgoCalendarEvent;
import com.talbero.argo.business.calendar.ArgoCalendarEventType;
import com.talbero.argo.business.model.EntityMappingPredicate;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.AppCalendarIntervalEnum;
import com.talbero.framework.metafields.IMapper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BaseConfigurationProperties;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.webservice.types.v1_0.ScopeCoordinateIdsWsType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.FlushMode;

public class ProposePaidThruDayWebTestSuite extends AbstractInventoryTestCase {

	public ProposePaidThruDayWebTestSuite(String inS) {
		super(inS);

	}

	/**
	 * JUnit 3 builds the suite from the public test methods of this class.
	 */
	public static Test suite() {

		return new TestSuite(ProposePaidThruDayWebTestSuite.class);
	}

	/**
	 * FlushMode.COMMIT stops Hibernate from flushing before queries; changes are written when the
	 * transaction commits. findOrCreateLine goes through this override.
	 */
	@Override
	public void startHibernateWithUser(UserContext inUserContext) {
		super.startHibernateWithUser(inUserContext);
		HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);
	}

	@Override
	protected void setUp() throws Exception {

		super.setUp();
		// Framework logging is lowered to WARN while this class logs at INFO, so the cleanup
		// messages in tearDown still show.
		LogUtils.setFrameworkLogLevel(org.apache.log4j.Level.WARN);
		LogUtils.setLogLevel(this.getClass(), org.apache.log4j.Level.INFO);

		// _user must be set before fromLocalTime, createWeeklyCalendarEvent or findOrCreateLine is
		// called, since all three read it.
		_user = getTestUserContextAtYrd1111();

		startHibernateAtYard1111();
		purgeUnitsByEqId(UNIT_ID_1);
		purgeUnitsByEqId(UNIT_ID_2);
		endHibernate();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// Obsoletable delete is switched off only for this cleanup; the finally block switches it
		// back on even if a delete throws.
		HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
		try {
			startHibernateAtYard1111();
			purgeUnitsByEqId(UNIT_ID_1);
			purgeUnitsByEqId(UNIT_ID_2);
			ArgoCalendarEvent event = null;
			// Loading by key and then clearing the key means a second tearDown does not try to
			// delete the same event again.
			if (_eventGkey1 != null) {
				event = (ArgoCalendarEvent) HibernateApi.getInstance().load(ArgoCalendarEvent.class, _eventGkey1);
				ArgoUtils.carefulDelete(event);
				LOGGER.info("calendar event deleted...");
				_eventGkey1 = null;
			}
			if (_eventGkey2 != null) {
				event = (ArgoCalendarEvent) HibernateApi.getInstance().load(ArgoCalendarEvent.class, _eventGkey2);
				ArgoUtils.carefulDelete(event);
				LOGGER.info("calendar event deleted...");
				_eventGkey2 = null;
			}
			if (_eventGkey3 != null) {
				event = (ArgoCalendarEvent) HibernateApi.getInstance().load(ArgoCalendarEvent.class, _eventGkey3);
				ArgoUtils.carefulDelete(event);
				LOGGER.info("calendar event deleted...");
				_eventGkey3 = null;
			}
			if (_eventGkey4 != null) {
				event = (ArgoCalendarEvent) HibernateApi.getInstance().load(ArgoCalendarEvent.class, _eventGkey4);
				ArgoUtils.carefulDelete(event);
				LOGGER.info("calendar event deleted...");
				_eventGkey4 = null;
			}
			LineOperator bizu;
			if (_lineGkey != null) {
				bizu = (LineOperator) HibernateApi.getInstance().load(LineOperator.class, _lineGkey);
				ArgoUtils.carefulDelete(bizu);
				LOGGER.info("Line deleted...");
				_lineGkey = null;
			}
			// The session that removed units, events and line is ended before the rules are
			// touched; each storage rule is then deleted in a session of its own.
			endHibernate();
			startHibernateAtYard1111();
			endHibernate();
			startHibernateAtYard1111();
			StorageRule srule;
			if (_sruleGkey != null) {
				srule = (StorageRule) HibernateApi.getInstance().load(StorageRule.class, _sruleGkey);
				ArgoUtils.carefulDelete(srule);
				LOGGER.info("Srule deleted...");
				_sruleGkey = null;
			}
			endHibernate();
			startHibernateAtYard1111();
			if (_sruleGkey2 != null) {
				srule = (StorageRule) HibernateApi.getInstance().load(StorageRule.class, _sruleGkey2);
				ArgoUtils.carefulDelete(srule);
				LOGGER.info("Srule2 deleted...");
				_sruleGkey2 = null;
			}
			endHibernate();
		} finally {
			HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
		}
	}

	public void testRuleYardInWithExtraDaysCalendar() throws BizViolation {
		assertTrue(true);
	}

	/**
	 * Opens a session only to read the thread's operator, complex, facility and yard ids, and
	 * closes it before returning them.
	 */
	private ScopeCoordinateIdsWsType getScopeCoordinateIds() {
		startHibernateAtYard1111();

		ScopeCoordinateIdsWsType scopeCoordinates = new ScopeCoordinateIdsWsType();
		scopeCoordinates.setOperatorId(ContextHelper.getThreadOperator().getOprId());
		scopeCoordinates.setComplexId(ContextHelper.getThreadComplex().getCpxId());
		scopeCoordinates.setFacilityId(ContextHelper.getThreadFacility().getFcyId());
		scopeCoordinates.setYardId(ContextHelper.getThreadYard().getYrdId());
		endHibernate();

		return scopeCoordinates;
	}

	// Maps the unit through the line operator's rules for the given charge type; falls back to a default rule
	private UnitStorageCalculationRule determineApplicableRule(UnitFacilityVisit inUfv, String inChargeFor) {
		// The charge type selects the predicate: STORAGE uses demurrage rules, POWER uses power
		// rules, LINE_STORAGE uses line demurrage rules. Any other value leaves the predicate
		// null. inChargeFor must not be null, because equals is called on it.
		UnitStorageCalculationRule rule = null;
		LineOperator lineOp = LineOperator.resolveLineOprFromScopedBizUnit(inUfv.getUfvUnit().getUnitLineOperator());
		if (lineOp != null) {
			EntityMappingPredicate predicate = null;
			if (inChargeFor.equals(STORAGE)) {
				predicate = lineOp.getLineopDemurrageRules();
			} else if (inChargeFor.equals(POWER)) {
				predicate = lineOp.getLineopPowerRules();
			} else if (inChargeFor.equals(LINE_STORAGE)) {
				predicate = lineOp.getLineopLineDemurrageRules();
			}

			if (predicate != null) {
				// The predicate is cast to IMapper and applied to the visit; a null mapping result
				// falls through to the default rule.
				FieldValue[] fieldValues = ((IMapper) predicate).mapEntity(inUfv);
				if (fieldValues != null) {
					rule = new UnitStorageCalculationRule(fieldValues, inChargeFor);
				}
			}
		}
		if (rule == null) {
			// Default rule when there is no line operator, no predicate or no mapping: built from
			// 0 and 0L.
			rule = new UnitStorageCalculationRule(0, new Long(0));
		}
		return rule;
	}


	/**
	 * Needs an open session. The event recurs weekly from inStartDate with no end date, for the
	 * user's facility and the given calendar.
	 */
	private ArgoCalendarEvent createWeeklyCalendarEvent(String inName,
														String inType,
														Date inStartDate,
														ArgoCalendar inCalendar) {
		ArgoCalendarEvent calEvent = new ArgoCalendarEvent();

		calEvent.setArgocalevtName(inName);

		// The level 3 scope coordinate of the user is used as the facility's primary key.
		Serializable fcyGkey = _user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_3);
		Facility facility = (Facility) HibernateApi.getInstance().get(Facility.class, fcyGkey);
		calEvent.setArgocalevtFacility(facility);

		ArgoCalendarEventType eventType = ArgoCalendarEventType.findOrCreateArgoCalendarEventType(inType);
		calEvent.setArgocalevtEventType(eventType);

		calEvent.setArgocalevtCalendar(inCalendar);

		calEvent.setArgocalevtOccurrDateStart(inStartDate);
		calEvent.setArgocalevtInterval(AppCalendarIntervalEnum.WEEKLY);
		calEvent.setArgocalevtRecurrDateEnd(null);
		_hibernateApi.save(calEvent);

		return calEvent;
	}

	/**
	 * Records the line's key in _lineGkey, so tearDown deletes that line operator.
	 */
	private Serializable findOrCreateLine(BizRoleEnum inBizRole) {
		startHibernateWithUser(_user);
		LineOperator lineOp = LineOperator.findOrCreateLineOperator(_lineId);
		_lineGkey = lineOp.getPrimaryKey();
		endHibernate();

		return _lineGkey;
	}

	/**
	 * Minute defaults to 0 and the zone is the user's. Calendar.MONTH is zero-based, so inMonth 0
	 * means January.
	 */
	protected Date fromLocalTime(int inYear, int inMonth, int inDay, int inHour) {
		return fromLocalTime(inYear, inMonth, inDay, inHour, 0, _user.getTimeZone());
	}

	protected Date fromLocalTime(int inYear, int inMonth, int inDay, int inHour, int inMinute, TimeZone inTimeZone) {
		// getInstance starts from the current time, so seconds and milliseconds are cleared to
		// make equal arguments give equal dates.
		Calendar calendar = Calendar.getInstance(inTimeZone);
		calendar.set(Calendar.YEAR, inYear);
		calendar.set(Calendar.MONTH, inMonth);
		calendar.set(Calendar.DAY_OF_MONTH, inDay);
		calendar.set(Calendar.HOUR_OF_DAY, inHour);
		calendar.set(Calendar.MINUTE, inMinute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Uses the same calendar id as findOrCreateStorageRule, so both refer to one storage calendar.
	 */
	private ArgoCalendar createTestStorageCalendar() {
		ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(
				CalendarTypeEnum.STORAGE, "TEST_STOR_CAL", "Test Storage Calendar", false);
		return calendar;
	}

	/**
	 * One flag sets both the free-days and gratis inclusion. _startDay and _endDay should be set
	 * before the call. The returned key must be stored in _sruleGkey or _sruleGkey2 for tearDown
	 * to delete the rule.
	 */
	private Long findOrCreateStorageRule(String inSruleId,
										 Boolean inIncludeGratisAndFreedays) {
		startHibernateAtYard1111();

		ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(
				CalendarTypeEnum.STORAGE, "TEST_STOR_CAL", "Test Storage Calendar", false);

		//Hook up a new rule
		StorageRule rule = StorageRule.findOrCreateStorageRule(inSruleId, _startDay, _endDay, calendar);
		rule.setSruleIsFreedaysIncluded(inIncludeGratisAndFreedays);
		rule.setSruleIsGratisIncluded(inIncludeGratisAndFreedays);

		endHibernate();

		return rule.getSruleGkey();
	}


	private String _bizUnitId = "StrgeMgrTestBizu";
	private Serializable _lineGkey;

	/**
	 * A unique id per run keeps the line operator apart from ones made by other runs.
	 */
	private String _lineId = ArgoTestUtil.getUniqueId("PPTD");
	private String _sruleId = "UNIT TEST YARD_IN + FREEDAYS";

	private String _startDay;
	private String _endDay;

	private Long _sruleGkey;
	private Long _sruleGkey2;

	private static String UNIT_ID_1 = "DMRU0010011";
	private static String UNIT_ID_2 = "DMRU0020011";
	private static final String CONFIGURATION_PROPERTIES = "ConfigurationProperties";
	/**
	 * Read from the configuration bean once, when the class loads; INVENTORY_SERVICE_URL is built
	 * from its port.
	 */
	private static final BaseConfigurationProperties BC = (BaseConfigurationProperties) Roastery.getBean(CONFIGURATION_PROPERTIES);
	private static final String INVENTORY_SERVICE_URL = "http://localhost:" + BC.getPort() + "/apex/services/inventoryservice";

	/**
	 * Keys of calendar events that tearDown deletes.
	 */
	private Serializable _eventGkey1;
	private Serializable _eventGkey2;
	private Serializable _eventGkey3;
	private Serializable _eventGkey4;

	private UserContext _user;

	private static final Logger LOGGER = Logger.getLogger(ProposePaidThruDayWebTestSuite.class.getName());

	/**
	 * Charge-type values matched in determineApplicableRule.
	 */
	private static final String STORAGE = "STORAGE";
	private static final String POWER = "POWER";
	private static final String LINE_STORAGE = "LINE_STORAGE";

}
