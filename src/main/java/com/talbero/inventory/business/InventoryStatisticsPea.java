/*
 * Builds yard and throughput statistics from domain queries: TEU in the yard against the
 * facility's thresholds, yard units by category and by dwell time, moves per day, TEU throughput
 * per day or week, units on board a carrier, and per-crane productivity for a carrier visit. Most
 * methods build a DomainQuery and pass it to findRecapByDomainQuery, which returns counts keyed by
 * the value of the grouped field, nested one map per field when two fields are grouped. The day
 * and week series read the time zone from the thread's user context and fill a LinkedHashMap from
 * oldest to newest, so iteration order is chronological. getCvOpsProgressStats runs a
 * completed-moves query and a pending work-instruction query, turns the rows into bucketed rates
 * and smoothed crane series, and returns them together in one ValueObject.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WeekdayEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.framework.FrameworkBizMetafield;
import com.talbero.framework.business.atoms.MetricLevelEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TimeSeriesDataPoint;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.api.InventoryStatistics;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.ObjectUtils;

public class InventoryStatisticsPea
        implements InventoryStatistics
{
	/**
	 * Reaches from a move event through its unit facility visit to the primary equipment's basic
	 * length; as the first grouped field of the throughput query it makes the recap keyed by
	 * length first.
	 */
	public static final MetafieldId MOVE_BASIC_LENGTH = MetafieldIdFactory.getCompoundMetafieldId( ServicesMovesField.MVE_UFV, UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH );
	/**
	 * Second grouped field of the throughput query, so each length's entry is a map of category to
	 * count; also used to leave out THROUGH units.
	 */
	public static final MetafieldId MOVE_CATEGORY = MetafieldIdFactory.getCompoundMetafieldId( ServicesMovesField.MVE_UFV, UnitField.UFV_CATEGORY );


	/**
	 * The returned map holds the green, yellow and red thresholds in that order, then the current
	 * yard TEU under METRIC_VALUE.
	 */
	public Map calcFacilityTeus()
	{
		Map teusInFacility = new LinkedHashMap();

		// Needs a facility bound to the current thread; the thresholds come straight from it.
		Facility fcy = ContextHelper.getThreadFacility();
		teusInFacility.put( MetricLevelEnum.METRIC_GREEN, fcy.getFcyTeuGreen() );
		teusInFacility.put( MetricLevelEnum.METRIC_YELLOW, fcy.getFcyTeuYellow() );
		teusInFacility.put( MetricLevelEnum.METRIC_RED, fcy.getFcyTeuRed() );

		DomainQuery dq = QueryUtils.createDomainQuery( "UnitFacilityVisit" ).addDqField( UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH ).addDqPredicate(
				PredicateFactory.eq( UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD ) );

		// Keyed by basic length with Long counts; a length with no yard units has no entry, which
		// is why both lookups below handle null.
		Map counts = HibernateApi.getInstance().findRecapByDomainQuery( dq );

		Long c20 = (Long) counts.get( EquipBasicLengthEnum.BASIC20 );
		Long c40 = (Long) counts.get( EquipBasicLengthEnum.BASIC40 );
		int count20 = (c20 == null) ? 0 : c20.intValue();
		int count40 = (c40 == null) ? 0 : c40.intValue();
		// A 40-foot unit counts as two TEU and lengths other than BASIC20 and BASIC40 are ignored,
		// so 30 twenties and 12 forties give 30 + 24 = 54.
		teusInFacility.put( MetricLevelEnum.METRIC_VALUE, (long) count20 + 2 * count40 );

		return teusInFacility;
	}


	/**
	 * Returns the recap unchanged: category to Long count of units whose transit state is yard.
	 */
	public Map calcUnitsInFacilityByCategory()
	{
		DomainQuery dq = QueryUtils.createDomainQuery( "UnitFacilityVisit" ).addDqField( UnitField.UFV_CATEGORY ).addDqPredicate(
				PredicateFactory.eq( UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD ) );

		return HibernateApi.getInstance().findRecapByDomainQuery( dq );
	}

	/**
	 * Find the number of moves grouped by move kind, for each day, up to (and including) the past 'days' days.
	 * @param inDaysBack days back
	 * @return Map keyed by weekday, value a map of move kind enum to number of moves
	 */
	public Map calcMovesPerDay( int inDaysBack )
	{
		// Insertion order of this LinkedHashMap is the order the days are added, oldest first.
		Map movesPerDay = new LinkedHashMap();
		UserContext uc = ContextHelper.getThreadUserContext();
		TimeZone timeZone = uc.getTimeZone();

		// Counts down so today (0) is added last; inDaysBack 6 gives seven entries. Because the
		// key is a weekday, inDaysBack of 7 or more reuses keys: the newer day replaces the value
		// but keeps the older day's position.
		for ( int daysAgo = inDaysBack; daysAgo >= 0; daysAgo-- )
		{
			Map moves = calcMovesForDay( timeZone, daysAgo );
			WeekdayEnum weekdayEnum = ArgoUtils.getDayOfWeek( timeZone, daysAgo );
			movesPerDay.put( weekdayEnum, moves );
		}
		return movesPerDay;
	}


	private Map calcMovesForDay( TimeZone inTimeZone, int inDaysAgo )
	{
		// Passing the same day as both ends of the range restricts moves to those put on that
		// single day.
		DomainQuery dq = QueryUtils.createDomainQuery( "MoveEvent" ).addDqField( ServicesMovesField.MVE_MOVE_KIND ).addDqPredicate(
				ArgoUtils.createDayRangePredicate( ServicesMovesField.MVE_TIME_PUT, inTimeZone, inDaysAgo, inDaysAgo ) );

		Map moves = HibernateApi.getInstance().findRecapByDomainQuery( dq );
		// Keeps a quiet day from producing an empty inner map: it becomes YardMove mapped to 0.
		if ( moves.isEmpty() )
		{
			moves.put( WiMoveKindEnum.YardMove, 0L );
		}
		return moves;
	}

	/**
	 * The TEU throughput per day, for each day up to (and including) the past 'days' days.
	 * @param inDaysBack days back
	 * @return Map keyed by weekday, value a map of category to TEU count
	 */
	public Map calcThroughputPerDay( int inDaysBack )
	{
		Map teuPerDay = new LinkedHashMap();
		UserContext uc = ContextHelper.getThreadUserContext();
		TimeZone timeZone = uc.getTimeZone();

		// Same oldest-to-newest order and weekday-key reuse as calcMovesPerDay.
		for ( int daysAgo = inDaysBack; daysAgo >= 0; daysAgo-- )
		{
			Map moves = calcThroughputForDay( timeZone, daysAgo );
			WeekdayEnum weekdayEnum = ArgoUtils.getDayOfWeek( timeZone, daysAgo );
			teuPerDay.put( weekdayEnum, moves );
		}
		return teuPerDay;
	}


	private Map calcThroughputForDay( TimeZone inTimeZone, int inDaysAgo )
	{
		Date startOfDay = ArgoUtils.getTimeForStartOfDay( inTimeZone, inDaysAgo );
		Date endOfDay = ArgoUtils.getTimeForEndOfDay( inTimeZone, inDaysAgo );

		return calcThroughputForTimeRange( startOfDay, endOfDay );
	}

	/**
	 * Compute the TEU throughput per week, for each week up to (and including) the past 'weeks' weeks.
	 * @param inWeeksBack weeks back
	 * @return Map keyed by start of week, value a map of category to TEU count
	 */
	public Map calcThroughputPerWeek( int inWeeksBack )
	{
		// Keyed by the Date each week starts, so unlike the daily series the keys do not repeat.
		Map teuPerWeek = new LinkedHashMap();

		UserContext uc = ContextHelper.getThreadUserContext();
		TimeZone timeZone = uc.getTimeZone();

		for ( int weeksAgo = inWeeksBack; weeksAgo >= 0; weeksAgo-- )
		{
			Map moves = calcThroughputForWeek( timeZone, weeksAgo );
			Date startOfWeek = ArgoUtils.getTimeForStartOfWeek( timeZone, weeksAgo );
			teuPerWeek.put( startOfWeek, moves );
		}
		return teuPerWeek;
	}


	private Map calcThroughputForWeek( TimeZone inTimeZone, int inWeeksAgo )
	{
		Date startOfWeek = ArgoUtils.getTimeForStartOfWeek( inTimeZone, inWeeksAgo );
		Date endOfWeek = ArgoUtils.getTimeForEndOfWeek( inTimeZone, inWeeksAgo );
		return calcThroughputForTimeRange( startOfWeek, endOfWeek );
	}


	/**
	 * Both ends of the time range are inclusive, and the result maps category to TEU count for
	 * moves of the listed kinds, with THROUGH units excluded.
	 */
	private Map calcThroughputForTimeRange( Date inTimeMin, Date inTimeMax )
	{
		//  Predicate (WHERE clause) to restrict move-time
		PredicateIntf timeRangePredicate = new Conjunction()
				.add( PredicateFactory.ge( ServicesMovesField.MVE_TIME_PUT, inTimeMin ) )
				.add( PredicateFactory.le( ServicesMovesField.MVE_TIME_PUT, inTimeMax ) );

		//  We include just these move kinds in this metric (loads and deliveries)
		Object[] throughputMoveKinds =
				{WiMoveKindEnum.VeslLoad, WiMoveKindEnum.RailLoad, WiMoveKindEnum.Delivery};
		// Only vessel loads, rail loads and deliveries count as throughput; discharges, receivals
		// and yard moves are left out.
		PredicateIntf moveKindsPredicate = PredicateFactory.in( ServicesMovesField.MVE_MOVE_KIND, throughputMoveKinds );

		// The domain query returns counts of moves keyed by basic length, then by category.
		DomainQuery dq = QueryUtils.createDomainQuery( "MoveEvent" )
				.addDqField( MOVE_BASIC_LENGTH )
				.addDqField( MOVE_CATEGORY )
				.addDqPredicate( moveKindsPredicate )
				.addDqPredicate( PredicateFactory.ne( MOVE_CATEGORY, UnitCategoryEnum.THROUGH ) )
				.addDqPredicate( timeRangePredicate );

		// Nested recap: basic length, then category, then Long move count.
		Map moves = HibernateApi.getInstance().findRecapByDomainQuery( dq );

		//  Treat a 40 foot container as two TEU.
		Map moves20 = (Map) moves.get( EquipBasicLengthEnum.BASIC20 );
		Map moves40 = (Map) moves.get( EquipBasicLengthEnum.BASIC40 );
		// Copies the 20-foot map so the additions below never change the recap map itself.
		Map throughputTeus = (moves20 == null) ? new LinkedHashMap() : new LinkedHashMap( moves20 );

		// Merges forty-foot counts as two TEU each: 20s {IMPORT 5, EXPORT 3} with 40s {EXPORT 4}
		// give {IMPORT 5, EXPORT 11}.
		if (null != moves40) {
			Collection entries = moves40.entrySet();
			for ( Object entry1 : entries )
			{
				Map.Entry entry = (Map.Entry)entry1;
				Object moveKind = entry.getKey();
				Long value = (Long)entry.getValue();
				int moveCount40 = value.intValue();
				// The key named moveKind here holds a category, since categories are the inner
				// grouping.
				Long c20 = (Long)throughputTeus.get( moveKind );
				int moveCount20 = (c20 == null) ? 0 : c20.intValue();
				//  Count a 40' as two TEU.
				throughputTeus.put( moveKind, (long) moveCount20 + 2 * moveCount40 );
			}
		}

		// A period with no throughput still yields one entry, EXPORT mapped to 0.
		if (throughputTeus.isEmpty()) {
			throughputTeus.put( UnitCategoryEnum.EXPORT, 0L );
		}
		return throughputTeus;
	}

	/** returns a map regrouping the units in buckets of dwell time.
	 * @return Map keyed by dwell day range label, value number of units
	 */
	public Map calcImportDwell()
	{
		// Counts yard units by days since their time in, in five-day buckets labelled "1-4"
		// through "45-49" plus "50+"; the call order below fixes the label order.
		Map importDwell = new LinkedHashMap();
		UserContext uc = ContextHelper.getThreadUserContext();
		TimeZone timeZone = uc.getTimeZone();

		addDwellingUnitsInRange( 1,  4, timeZone, importDwell);
		addDwellingUnitsInRange( 5,  9, timeZone, importDwell);
		addDwellingUnitsInRange( 10,  14, timeZone, importDwell);
		addDwellingUnitsInRange( 15,  19, timeZone, importDwell);
		addDwellingUnitsInRange( 20,  24, timeZone, importDwell);
		addDwellingUnitsInRange( 25,  29, timeZone, importDwell);
		addDwellingUnitsInRange( 30,  34, timeZone, importDwell);
		addDwellingUnitsInRange( 35,  39, timeZone, importDwell);
		addDwellingUnitsInRange( 40,  44, timeZone, importDwell);
		addDwellingUnitsInRange( 45,  49, timeZone, importDwell);
		// The last bucket's upper bound is MANY_DAYS, which also tells addDwellingUnitsInRange to
		// use the "+" label.
		addDwellingUnitsInRange( 50,  MANY_DAYS, timeZone, importDwell);

		return importDwell;
	}

	/**
	 * Serves both as the upper day bound of the open-ended bucket and as the marker for its label,
	 * so changing it affects both.
	 */
	protected static final int MANY_DAYS = 365;


	private void addDwellingUnitsInRange( final int inMinDay, final int inMaxDay, final TimeZone inTimeZone, final Map inOutMap )
	{
		// The larger day count is passed to createDayRangePredicate before the smaller one.
		DomainQuery dq = QueryUtils.createDomainQuery( "UnitFacilityVisit" ).addDqPredicate(
								PredicateFactory.eq( UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD ) )
								.addDqPredicate( ArgoUtils.createDayRangePredicate(
										UnitField.UFV_TIME_IN, inTimeZone, inMaxDay, inMinDay ) );

		// Only a count is needed here, so findCountByDomainQuery is used instead of a grouped
		// recap.
		int count = HibernateApi.getInstance().findCountByDomainQuery( dq );

		String label;
		// Equal bounds give a single number; none of calcImportDwell's buckets take this branch.
		if ( inMinDay == inMaxDay)
		{
			label = String.valueOf( inMinDay );
		}
		else if ( inMaxDay == MANY_DAYS )
		{
			// For example 50 and MANY_DAYS give "50+".
			label = String.valueOf( inMinDay ) + '+';
		}
		else
		{
			// For example 5 and 9 give "5-9".
			label = String.valueOf( inMinDay ) + '-' + inMaxDay;
		}

		inOutMap.put( label, (long)count );
	}

	/**
	 * Filled once at class load; the LinkedHashMap keeps the entries in index order, 1 to 6.
	 */
	protected static final Map CATEGORY_INDEX = new LinkedHashMap();
	static
	{
		// Build a simple structure to map category to index number
		CATEGORY_INDEX.put( UnitCategoryEnum.IMPORT, 1L );
		CATEGORY_INDEX.put( UnitCategoryEnum.EXPORT, 2L );
		CATEGORY_INDEX.put( UnitCategoryEnum.TRANSSHIP, 3L );
		CATEGORY_INDEX.put( UnitCategoryEnum.THROUGH, 4L );
		CATEGORY_INDEX.put( UnitCategoryEnum.STORAGE, 5L );
		CATEGORY_INDEX.put( UnitCategoryEnum.DOMESTIC, 6L );
	}

	/**
	 * Nominal lengths 20, 40 and 45 map to indexes 1 to 3, in that order.
	 */
	protected static final Map LENGTH_INDEX = new LinkedHashMap();
	static
	{
		// Build a simple structure to map length name to index number
		LENGTH_INDEX.put( EquipNominalLengthEnum.NOM20, 1L );
		LENGTH_INDEX.put( EquipNominalLengthEnum.NOM40, 2L );
		LENGTH_INDEX.put( EquipNominalLengthEnum.NOM45, 3L );
	}

	/**
	 * Indexes start at 0 here, unlike the category and length maps, which start at 1.
	 */
	protected static final Map MOVE_KIND_INDEX = new LinkedHashMap();
	static
	{
		// Build a simple structure to map move kind to index number
		MOVE_KIND_INDEX.put( WiMoveKindEnum.Receival, 0L );
		MOVE_KIND_INDEX.put( WiMoveKindEnum.Delivery, 1L );
		MOVE_KIND_INDEX.put( WiMoveKindEnum.VeslDisch, 2L );
		MOVE_KIND_INDEX.put( WiMoveKindEnum.VeslLoad, 3L );
		MOVE_KIND_INDEX.put( WiMoveKindEnum.RailDisch, 4L );
		MOVE_KIND_INDEX.put( WiMoveKindEnum.RailLoad, 5L );
		MOVE_KIND_INDEX.put( WiMoveKindEnum.YardMove, 6L );
		MOVE_KIND_INDEX.put( WiMoveKindEnum.YardShift, 7L );
	}

	/**
	 * Counts units positioned on the vessel visit with the given gkey, nested by line operator and
	 * then category.
	 */
	@SuppressWarnings ( "unchecked")
	public Map calcUnitsOnBoardCarrierByLineLengthCategory( final Serializable inCvGkey )
	{
		DomainQuery dq = QueryUtils.createDomainQuery( "UnitFacilityVisit" ).
				addDqField( UnitField.UFV_LINE_OPERATOR_ID ).
				addDqField( UnitField.UFV_CATEGORY ).
				addDqPredicate( PredicateFactory.eq( UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL ) ).
				addDqPredicate( PredicateFactory.eq( UnitField.UFV_POS_LOC_GKEY, inCvGkey ) );
		return HibernateApi.getInstance().findRecapByDomainQuery( dq );
	}


	/**
	 * Same query against archived unit visits, keyed by an archived carrier visit gkey.
	 */
	@SuppressWarnings ( "unchecked")
	public Map calcArchivedUnitsOnBoardCarrierByLineLengthCategory( Serializable inArCvGkey )
	{
		DomainQuery dq = QueryUtils.createDomainQuery( "ArchiveUnitFacilityVisit" ).
				addDqField( ArchiveUnitField.AR_UFV_LINE_OPERATOR ).
				addDqField( ArchiveUnitField.AR_UFV_CATEGORY ).
				addDqPredicate( PredicateFactory.eq( ArchiveUnitField.AR_UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL ) ).
				addDqPredicate( PredicateFactory.eq( ArchiveUnitField.AR_UFV_POS_LOC_GKEY, inArCvGkey ) );
		return HibernateApi.getInstance().findRecapByDomainQuery( dq );
	}

	public void getCvOpsProgressStats( final BizRequest inRequest, final BizResponse inOutResponse ) throws BizViolation
	{
		// The request's data query must be a FinderQuery carrying the visit details gkey and the
		// two interval parameters.
		FinderQuery finderQuery = (FinderQuery)inRequest.getDataQuery();

		//	Get selected CV details
		Serializable cvdGkey = (Serializable)finderQuery.getQueryParameter( ArgoField.CVD_GKEY.getFieldId() );

		VisitDetails cvd = (VisitDetails)HibernateApi.getInstance().load( VisitDetails.class, cvdGkey );

		Long l;

		//	Get bar interval, millis
		l = (Long)finderQuery.getQueryParameter( "barIntervalMillis" );
		// Both intervals must be supplied as Long; unboxing a missing value throws
		// NullPointerException.
		long barIntervalMillis = l;

		//	Get minimum gap interval between crane sequence moves; i.e., sequence breaker interval, millis
		l = (Long)finderQuery.getQueryParameter( "gapIntervalMillis" );
		long gapIntervalMillis = l;

		// The crane short name becomes column 3 and serves as the crane key of the productivity
		// series.
		MetafieldId qcFieldId = MetafieldIdFactory.getCompoundMetafieldId( ServicesMovesField.MVE_CHE_QUAY_CRANE, ArgoField.CHE_SHORT_NAME );

		//	Find all moves for the selected carrier, with their discharge and put times and quay crane,
		//	ordered by quay crane and put time
		DomainQuery dq = QueryUtils.createDomainQuery( "MoveEvent" ).
				addDqField( ServicesMovesField.MVE_MOVE_KIND ).
				addDqField( ServicesMovesField.MVE_TIME_DISCHARGE ).
				addDqField( ServicesMovesField.MVE_TIME_PUT ).
				addDqField( qcFieldId ).
				addDqPredicate( PredicateFactory.eq( ServicesMovesField.MVE_CARRIER, cvd.getCvdCv().getCvGkey() ) ).
				addDqOrdering( Ordering.asc( ServicesMovesField.MVE_CHE_QUAY_CRANE ) ).
				addDqOrdering( Ordering.asc( ServicesMovesField.MVE_TIME_PUT ) );

		// Columns: 0 move kind, 1 discharge time, 2 put time, 3 crane short name. Ordering by
		// crane keeps each crane's moves contiguous, which calcProductivityByCrane needs to split
		// sequences correctly.
		QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery( dq );

		ValueObject vao = new ValueObject( "" );

		vao.setFieldValue( FrameworkBizMetafield.DATA_SERIES_MAP, calcProductivityByCrane( queryResult, gapIntervalMillis ) );

		vao.setFieldValue( InventoryBizMetafield.MOVES_COMPLETED_MAP, calcMovesCompleted( queryResult, barIntervalMillis ) );

		// Pending work: work instructions for this vessel's id that are not COMPLETE, giving move
		// kind and estimated move time.
		dq = QueryUtils.createDomainQuery( "WorkInstruction" ).
				addDqField( MovesField.WI_MOVE_KIND ).
				addDqField( MovesField.WI_ESTIMATED_MOVE_TIME ).
				addDqPredicate( PredicateFactory.eq( MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL ) ).
				addDqPredicate( PredicateFactory.eq( MovesField.WI_CARRIER_LOC_ID, cvd.getCvdCv().getCvId() ) ).
				addDqPredicate( PredicateFactory.ne( MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE ) ).
				addDqOrdering( Ordering.asc( MovesField.WI_ESTIMATED_MOVE_TIME ) );

		queryResult = HibernateApi.getInstance().findValuesByDomainQuery( dq );

		vao.setFieldValue( InventoryBizMetafield.MOVES_PLANNED_MAP, calcMovesPlanned( queryResult, barIntervalMillis ) );

		inOutResponse.setResult( vao );
	}


	/**
	 * Turns completed moves into per-bar counts scaled to moves per hour, split into discharges
	 * and everything else.
	 */
	private Map calcMovesCompleted( QueryResult inQueryResult, long inBarIntervalMillis )
	{
		// Each move adds this many to its bar, making a count into an hourly rate: a 15-minute bar
		// (900000) gives 4, so three moves show as 12. Integer division gives 0 for bars longer
		// than an hour, and a zero bar throws ArithmeticException.
		final long factor = 3600000l / inBarIntervalMillis;
		Map movesByInterval = new HashMap();
		final int from = inQueryResult.getFirstResult();
		// Walks only the rows of the current page, starting at its first result.
		for ( int row = from; row < from + inQueryResult.getCurrentResultCount(); row++ )
		{
			WiMoveKindEnum kind = (WiMoveKindEnum) inQueryResult.getValue( row, 0 );
			Date moveTime = (Date) inQueryResult.getValue( row, 1 );
			boolean isDischarge = WiMoveKindEnum.VeslDisch.equals( kind ) || WiMoveKindEnum.RailDisch.equals( kind );
			// Discharge moves, and moves with no discharge time, are timed by their put time; all
			// others use column 1.
			if ( moveTime == null || isDischarge )
			{
				moveTime = (Date) inQueryResult.getValue( row, 2 );
			}
			// A row with neither time is counted in the bucket at epoch 0.
			long moveMilli = (moveTime != null ? moveTime.getTime() : 0);
			accumulateMove( kind, moveMilli, inBarIntervalMillis, factor, movesByInterval );
		}
		return movesByInterval;
	}


	private Map calcMovesPlanned( QueryResult inQueryResult, long inBarIntervalMillis )
	{
		final long factor = 3600000l / inBarIntervalMillis;

		Map movesByInterval = new HashMap();
		final int from = inQueryResult.getFirstResult();
		for ( int row = from; row < from + inQueryResult.getCurrentResultCount(); row++ )
		{
			WiMoveKindEnum kind = (WiMoveKindEnum) inQueryResult.getValue( row, 0 );
			Date moveTime = (Date) inQueryResult.getValue( row, 1 );
			long moveMilli = (moveTime != null ? moveTime.getTime() : 0);
			accumulateMove( kind, moveMilli, inBarIntervalMillis, factor, movesByInterval );
		}
		return movesByInterval;
	}


	/**
	 * Bucket keys are Date objects at multiples of the bar interval since the epoch; each value is
	 * a two-slot long array.
	 */
	private void accumulateMove( WiMoveKindEnum inKind, long inMoveMilli, long inBarIntervalMillis, long inFactor,
								 Map inOutMovesByInterval )
	{
		// Align the given interval with larger intervals in time
		long moveInterval = (inMoveMilli / inBarIntervalMillis) * inBarIntervalMillis;
		// Rounds down to the bar start: with a 900000 ms bar, a move at 1000000 ms lands in the
		// 900000 bucket.
		Date interval = new Date( moveInterval );

		// inKind vessel/rail discharge : index 0
		// any other inKind             : index 1

		Object holder = inOutMovesByInterval.get( interval );
		// The array is created on the first move in a bucket and then updated in place.
		if ( holder == null )
		{
			holder = new long[2];
			inOutMovesByInterval.put( interval, holder );
		}
		long[] count = (long[]) holder;
		// Vessel and rail discharges go to slot 0, every other kind to slot 1.
		int offset = (WiMoveKindEnum.VeslDisch.equals( inKind ) || WiMoveKindEnum.RailDisch.equals( inKind )) ? 0 : 1;

		count[offset] += inFactor;
	}


	/**
	 * Splits the ordered move rows into per-crane work sequences and maps each sequence key to its
	 * smoothed productivity series. With a 15-minute gap, QC1 moves at 10:00, 10:02 and 10:30
	 * yield QC1 with two points and "*QC11" with one.
	 */
	private Map calcProductivityByCrane( QueryResult inQueryResult, long inGapIntervalMillis )
	{
		Map productivityByCrane = new LinkedHashMap();
		//	As we step through the crane moves, we need to find gaps of some minimum length, indicating stops in work
		//	time by that crane.  This gap length is called the sequence breaker interval.
		//  Since there can be later production stops than the initial stop, we keep a tally of production stops
		//	on a per-qc basis.  For every sequence after the first one of a crane, the key is the crane tag
		//	prefixed with an asterisk and followed by the sequence number.
		final Long noCrane = -1L;

		// Starting from the sentinel makes the first row open a new sequence without capturing an
		// empty one first.
		Object currentCrane = noCrane;
		long prevMoveTimeMillis = 0L;
		long moveTimeMillis;
		long craneCycle = 0;

		List moveTimesList = new ArrayList();

		// Walks every row from 0 to the total result count, unlike the bucket methods, which start
		// at the first result of the current page.
		for ( int row = 0; row < inQueryResult.getTotalResultCount(); row++ )
		{
			WiMoveKindEnum kind = (WiMoveKindEnum) inQueryResult.getValue( row, 0 );
			Date moveTime = (Date) inQueryResult.getValue( row, 1 );
			boolean isDischarge = (WiMoveKindEnum.VeslDisch.equals( kind ) || WiMoveKindEnum.RailDisch.equals( kind ));
			if ( moveTime == null || isDischarge )
			{
				moveTime = (Date) inQueryResult.getValue( row, 2 );
			}
			// Every row needs a discharge or a put time, or getTime throws NullPointerException.
			moveTimeMillis = moveTime.getTime();
			Object moveCrane = inQueryResult.getValue( row, 3 );
			// ObjectUtils.equals handles a null crane value, so moves with no crane form their own
			// group.
			boolean newCrane = !ObjectUtils.equals( moveCrane, currentCrane );

			// The gap is measured between consecutive moves of the same crane; any crane change
			// also starts a sequence.
			if ( newCrane || ((moveTimeMillis - prevMoveTimeMillis) > inGapIntervalMillis) )
			{
				//	New crane or large gap: start a new sequence.  But first capture the data we gathered, for the
				//	sequence of moves preceding this point.
				if ( !ObjectUtils.equals( currentCrane, noCrane ) )
				{
					// The finished sequence is stored before the list is replaced for the new one.
					captureSequence( moveTimesList, craneCycle, currentCrane, productivityByCrane );
				}

				moveTimesList = new ArrayList();
				currentCrane = moveCrane;
				// The cycle restarts at 0 for a new crane and counts up for each later break on
				// the same crane.
				craneCycle = (newCrane ? 0 : craneCycle + 1);
			}

			moveTimesList.add( moveTime );
			prevMoveTimeMillis = moveTimeMillis;
		}

		// Stores the last open sequence; with no rows at all this puts an empty list under the -1
		// sentinel key.
		captureSequence( moveTimesList, craneCycle, currentCrane, productivityByCrane );
		return productivityByCrane;
	}


	/**
	 * Cycle 0 is keyed by the crane value itself; later cycles get a String such as "*QC12", so
	 * keys from the same crane do not overwrite each other.
	 */
	private void captureSequence( List inMoveTimesList, long inCraneCycle, Object inCurrentCrane, Map inProductivityByCrane )
	{
		List points = convertToProductivity( inMoveTimesList );
		Object key = (inCraneCycle == 0) ? inCurrentCrane : ("*" + inCurrentCrane + inCraneCycle);
		inProductivityByCrane.put( key, points );
	}

	/**
	 * Produces one data point per move time, pairing each move with its smoothed productivity
	 * value.
	 */
	private List convertToProductivity( List inMoveTimeList )
	{
		int craneMoveCount = inMoveTimeList.size();
		List points = new ArrayList( craneMoveCount );
		double[] prod = new double[craneMoveCount];

		for ( int move = 0; move < craneMoveCount; move++ )
		{
			prod[move] = calculateProductivityAtPoint( move, inMoveTimeList );
		}

		// Five passes of the three-point average below flatten short spikes in the per-move rate.
		final int SMOOTH_LOOPS = 5;

		for ( int i = 0; i < SMOOTH_LOOPS; i++ )
		{
			prod = smooth( prod );
		}

		for ( int move = 0; move < craneMoveCount; move++ )
		{
			Object o = inMoveTimeList.get( move );
			Double value = prod[move];
			Date moveTime = (Date)o;
			points.add( new TimeSeriesDataPoint( moveTime, value ) );
		}
		return points;
	}

	/**
	 * Rate in moves per hour over a window of up to five moves on each side, clipped at the ends
	 * of the sequence.
	 */
	private double calculateProductivityAtPoint( int inMove, List inTimeSeries )
	{
		final int span = 5; // moves before/after

		int minIndex = Math.max( inMove - span, 0 );
		int maxIndex = Math.min( inMove + span, inTimeSeries.size() - 1 );
		// A sequence of one move has no interval to measure, so its rate is 0.
		if ( minIndex == maxIndex )
		{
			return 0d;
		}

		Date maxDate = (Date)inTimeSeries.get(maxIndex);
		Date minDate = (Date)inTimeSeries.get(minIndex);
		// Computed in long arithmetic before becoming a double, so 10 intervals over 2100000 ms
		// give 17, not 17.14; identical first and last times throw ArithmeticException.
		return 3600000L * (maxIndex-minIndex) / (maxDate.getTime() - minDate.getTime() );

	}

	/**
	 * Values below 0.1 count as idle: an idle point stays 0, and idle neighbours are left out of
	 * its neighbours' averages.
	 */
	private double[] smooth( double[] inSeries )
	{
		final int n = inSeries.length;
		// Worked case: [10, 20, 0.05, 30] becomes [15, 15, 0, 0], because index 1 averages only 10
		// and 20, index 2 is idle, and both ends copy their inner neighbour.
		if ( n <= 1 ) // nothing to smooth
		{
			return inSeries;
		}

		double[] smoothed = new double[n];
		// Only inner points are averaged here; with exactly two values the loop never runs, and
		// both come out as 0.
		for ( int move = 1; move < n - 1; move++ )
		{
			final double prPrev = inSeries[move - 1];
			final double prThis = inSeries[move];
			// Every inner point, including the second-to-last, uses the value after it as its next
			// neighbour.
			final double prNext = inSeries[move + 1];

			if ( prThis < 0.1 )
			{
				smoothed[move] = 0d;
			}
			else if ( prPrev < 0.1 )
			{
				smoothed[move] = (prThis + prNext) / 2d;
			}
			else if ( prNext < 0.1 )
			{
				smoothed[move] = (prPrev + prThis) / 2d;
			}
			else
			{
				smoothed[move] = (prPrev + prThis + prNext) / 3d;
			}
		}
		// The end points have only one neighbour, so they copy the nearest inner smoothed value.
		smoothed[0] = smoothed[1];
		smoothed[n - 1] = smoothed[n - 2];
		return smoothed;
	}
}
