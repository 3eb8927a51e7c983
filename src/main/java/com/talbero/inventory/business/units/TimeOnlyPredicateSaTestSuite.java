/*
 * Checks that time-only predicates on a unit facility visit's time-in compare only the time of day
 * and ignore the date. setUp stores five yard visits: four have time-ins on different dates and
 * one has none. testTimeOnlyPredicate runs before, after, is and is-null queries against 08:00 on
 * another date. tearDown restores the default time zone, purges the visits and deletes the saved
 * predicate whose key was recorded, if there is one. Each query is narrowed to this suite's own
 * unit IDs, so other units at the yard never affect the counts.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class TimeOnlyPredicateSaTestSuite extends AbstractInventoryTestCase {

	public TimeOnlyPredicateSaTestSuite(String inName) {
		super(inName);
	}

	public static Test suite() {
		return new TestSuite(TimeOnlyPredicateSaTestSuite.class);
	}

	/**
	 * Key of a saved predicate for tearDown to delete. It stays null unless set, and tearDown
	 * clears it again after the delete.
	 */
	private Serializable _createdSPKey;
	/**
	 * Default zone captured before the test so tearDown can put it back afterwards.
	 */
	private TimeZone _defaultTZ;
	final static String CTR_ID1 = "TIMBF1234001";
	final static String CTR_ID2 = "TIMBF1234002";
	final static String CTR_ID3 = "TIMBF1234003";
	final static String CTR_ID4 = "TIMBF1234004";
	final static String CTR_ID5 = "TIMBF1234005";
	private UnitFacilityVisit _ufv1;
	private UnitFacilityVisit _ufv2;
	private UnitFacilityVisit _ufv3;
	private UnitFacilityVisit _ufv4;
	private UnitFacilityVisit _ufv5;

	protected void setUp() throws Exception {

		super.setUp();
		_defaultTZ = TimeZone.getDefault();
		// Built in the JVM default zone, like the query date, so the wall-clock times line up:
		// ufv1 08:01:00, ufv2 06:59:00, ufv3 08:00:00 and ufv5 08:00:01. ufv4 gets no time-in.
		LocalDateTime localDateTime1 = LocalDateTime.of(2005, Month.APRIL, 22, 8, 1, 0).withNano(0);
		final Date ufv1TimeIn = Date.from(localDateTime1.atZone(ZoneId.systemDefault()).toInstant());

		LocalDateTime localDateTime2 = LocalDateTime.of(2012, Month.JANUARY, 16, 6, 59, 0).withNano(0);
		final Date ufv2TimeIn = Date.from(localDateTime2.atZone(ZoneId.systemDefault()).toInstant());

		LocalDateTime localDateTime3 = LocalDateTime.of(2010, Month.MARCH, 15, 8, 0,0).withNano(0);
		final Date ufv3TimeIn = Date.from(localDateTime3.atZone(ZoneId.systemDefault()).toInstant());

		LocalDateTime localDateTime5 = LocalDateTime.of(2010, Month.MARCH, 15, 8, 0, 1).withNano(0);
		final Date ufv5TimeIn = Date.from(localDateTime5.atZone(ZoneId.systemDefault()).toInstant());
		// Visits are created and stamped inside one yard-scoped transaction callback. A
		// BizViolation from makeUfv fails the test instead of propagating out of setUp.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				try{
					_ufv1 = makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD);
					_ufv2 = makeUfv(CTR_ID2, UfvTransitStateEnum.S40_YARD);
					_ufv3 = makeUfv(CTR_ID3, UfvTransitStateEnum.S40_YARD);
					_ufv4 = makeUfv(CTR_ID4, UfvTransitStateEnum.S40_YARD);
					_ufv5 = makeUfv(CTR_ID5, UfvTransitStateEnum.S40_YARD);

					_ufv1.setUfvTimeIn(ufv1TimeIn);
					_ufv2.setUfvTimeIn(ufv2TimeIn);
					_ufv3.setUfvTimeIn(ufv3TimeIn);
					// The null time-in makes ufv4 the only match for the is-null query.
					_ufv4.setUfvTimeIn(null);
					_ufv5.setUfvTimeIn(ufv5TimeIn);
				}catch (BizViolation inBizViolation){
					failOnException("cannot create test data: ", inBizViolation);
				}
			}
		});
	}

	protected void tearDown() throws Exception {
		TimeZone.setDefault(_defaultTZ);
		super.tearDown();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
				purgeUnitsByEqId(CTR_ID2);
				purgeUnitsByEqId(CTR_ID3);
				purgeUnitsByEqId(CTR_ID4);
				purgeUnitsByEqId(CTR_ID5);

			}
		});
		// A separate session is opened only for deleting the saved predicate; endHibernate closes
		// it.
		startHibernateAtYard1111();

		if (_createdSPKey != null) {
			HibernateApi hibernateApi = HibernateApi.getInstance();
			SavedPredicate sp = (SavedPredicate) hibernateApi.load(SavedPredicate.class, _createdSPKey);
			hibernateApi.delete(sp);
			hibernateApi.flush();
			_createdSPKey = null;
		}
		endHibernate();
	}

	public void testTimeOnlyPredicate() {

		startHibernateAtYard1111();
		// The date lies after every stored date. If dates counted, all four non-null time-ins
		// would be before it and the before query would return 4, not 1.
		LocalDateTime localDateTime = LocalDateTime.of(2013, Month.APRIL, 22, 8, 0, 0);

		localDateTime = localDateTime.withNano(0);

		Date timeInDate = Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());

		PredicateIntf predicate;
		QueryResult valuesByDomainQuery;


		//Before
		predicate = PredicateFactory.createPredicate(this.getTestUserContext(), InventoryField.UFV_TIME_IN, PredicateVerbEnum.TIME_ONLY_BEFORE, timeInDate);
		valuesByDomainQuery = getQueryResult(predicate);
		// Only ufv2, at 06:59, falls before 08:00.
		assertEquals("incorrect before result",1,valuesByDomainQuery.getCurrentResultCount());
		Serializable[] keys = getQueryKeys(predicate);
		// The key query uses the same filter, so it must agree with the value count.
		assertEquals("incorrect gkeys count",1,keys.length);

		//After
		predicate = PredicateFactory.createPredicate(this.getTestUserContext(), InventoryField.UFV_TIME_IN, PredicateVerbEnum.TIME_ONLY_AFTER, timeInDate);
		valuesByDomainQuery = getQueryResult(predicate);
		// Only ufv1 at 08:01 counts as after; ufv5 at 08:00:01 is expected not to.
		assertEquals("incorrect after result",1,valuesByDomainQuery.getCurrentResultCount());

		//Equals
		predicate = PredicateFactory.createPredicate(this.getTestUserContext(), InventoryField.UFV_TIME_IN, PredicateVerbEnum.TIME_ONLY_IS, timeInDate);
		valuesByDomainQuery = getQueryResult(predicate);
		// ufv3 at 08:00:00 and ufv5 at 08:00:01 both match, so the expected counts treat times in
		// the same minute as equal.
		assertEquals("incorrect equials result",2,valuesByDomainQuery.getCurrentResultCount());

		//Is Null
		predicate = PredicateFactory.isNull(InventoryField.UFV_TIME_IN);
		valuesByDomainQuery = getQueryResult(predicate);
		// Only ufv4, whose time-in was set to null, matches.
		assertEquals("incorrect is null result",1,valuesByDomainQuery.getCurrentResultCount());

		endHibernate();
	}
	private QueryResult getQueryResult(PredicateIntf inPredicate){

		// The LIKE on unit ID keeps the results to the five TIMBF1234 containers created in setUp.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
				addDqField(UnitField.UFV_UNIT_ID).
				addDqPredicate(inPredicate).
				addDqPredicate(PredicateFactory.like(UnitField.UFV_UNIT_ID, "TIMBF1234%"));

		return _hibernateApi.findValuesByDomainQuery(dq);
	}

	/**
	 * Builds the same query as getQueryResult but returns primary keys instead of field values.
	 */
	private Serializable[] getQueryKeys(PredicateIntf inPredicate){

		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
				addDqField(UnitField.UFV_UNIT_ID).
				addDqPredicate(inPredicate).
				addDqPredicate(PredicateFactory.like(UnitField.UFV_UNIT_ID, "TIMBF1234%"));

		return _hibernateApi.findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Runs the suite from the command line with JUnit's text runner.
	 */
	public static void main(String[] inArgs) {
		TestRunner.run(suite());
	}

}
