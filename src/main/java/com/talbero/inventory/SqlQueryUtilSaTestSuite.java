package com.talbero.inventory;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.util.SqlQueryUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.scope.EntityScoper;
import com.talbero.framework.portal.KeyValuePair;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Tests of SqlQueryUtil: table name and alias extraction from user SQL, building and appending the
 * entity scoper condition, the violations raised by verifyTablesPresent, and from-clause format
 * recognition. Tests that need Hibernate start it at yard 1111 and end it themselves.
 */
public class SqlQueryUtilSaTestSuite extends AbstractInventoryTestCase {

	public SqlQueryUtilSaTestSuite(final String inS) {
		super(inS);
	}

	/**
	 * Checks name and alias extraction on the six single-table variants, with and without alias,
	 * "as" and WHERE.
	 */
	public void testTableNameandAlias() {
		// The table name is inv_unit whether or not an alias, "as" or a WHERE follows it.
		assertEquals("Table Name isinv_unit", QUERY_TABLE_NAME, SqlQueryUtil.getTableName(QUERY_NO_AS_NO_ALIAS_NO_WHERE));
		assertEquals("Table Name isinv_unit", QUERY_TABLE_NAME, SqlQueryUtil.getTableName(QUERY_NO_AS_ALIAS_NO_WHERE));
		assertEquals("Table Name isinv_unit", QUERY_TABLE_NAME, SqlQueryUtil.getTableName(QUERY_AS_ALIAS_NO_WHERE));
		assertEquals("Table Name isinv_unit", QUERY_TABLE_NAME, SqlQueryUtil.getTableName(QUERY_NO_AS_NO_ALIAS_WHERE));
		assertEquals("Table Name isinv_unit", QUERY_TABLE_NAME, SqlQueryUtil.getTableName(QUERY_NO_AS_ALIAS_WHERE));
		assertEquals("Table Name isinv_unit", QUERY_TABLE_NAME, SqlQueryUtil.getTableName(QUERY_AS_ALIAS_WHERE));
		// The alias is null when none is given, and "as" is not taken as the alias: both "inv_unit
		// cnt" and "inv_unit as cnt" give "cnt".
		assertEquals("Table has no Alias", null, SqlQueryUtil.getTableAlias(QUERY_NO_AS_NO_ALIAS_NO_WHERE));
		assertEquals("Table Alias iscnt", QUERY_TABLE_ALIAS, SqlQueryUtil.getTableAlias(QUERY_NO_AS_ALIAS_NO_WHERE));
		assertEquals("Table Alias iscnt", QUERY_TABLE_ALIAS, SqlQueryUtil.getTableAlias(QUERY_AS_ALIAS_NO_WHERE));
		assertEquals("Table has no Alias", null, SqlQueryUtil.getTableAlias(QUERY_NO_AS_NO_ALIAS_WHERE));
		assertEquals("Table Alias iscnt", QUERY_TABLE_ALIAS, SqlQueryUtil.getTableAlias(QUERY_NO_AS_ALIAS_WHERE));
		assertEquals("Table Alias iscnt", QUERY_TABLE_ALIAS, SqlQueryUtil.getTableAlias(QUERY_AS_ALIAS_WHERE));

	}

	/**
	 * Builds the scoper condition from an entity-scoped Unit query for several
	 * user SQL statements and checks which table name or alias it references and
	 * that it is appended to the user SQL.
	 */
	public void testsynthScoperConditionAtYardLevel() {
		// Begin Test Fixture setup
		startHibernateAtYard1111();

		final DomainQuery dq = QueryUtils.createDomainQuery("Unit");

		final EntityScoper entityScoper = (EntityScoper) Roastery.getBean("entityScoper");

		// The scoper adds the yard-level scope to the Unit query; the field values and SQL of the
		// enhanced query are what synthScoperCondition is given below.
		final DomainQuery dq1 = entityScoper.enhanceDomainQuery(dq, getTestUserContextAtYrd1111());
		final KeyValuePair[] keyValuePair = dq1.getFieldValues();
		String _sqlString = SqlQueryUtil.toSql(dq1.toHqlObjectQueryString(DUMMY));

		// conditionsList: this list holds the from clause variants. Each loop
		// computes the scoper condition for the user SQL and checks whether it
		// refers to the alias 'cnt' or to the table 'inv_unit'.
		// If an Alias is present the scoper condition should have 'cnt',
		// otherwise it should not.

		String _scoperCondition = "";
		String _finalSQLQuery = "";
		List<String> conditionsList = new ArrayList<>(10);

		// For the below condition we could see the sub table and main table found
		conditionsList.add(QUERY_NO_AS_NO_ALIAS_NO_WHERE);
		conditionsList.add(QUERY_SUB_NO_AS_NO_ALIAS_NO_WHERE);

		for (String userSql : conditionsList) {
			// A BizViolation is only logged, not rethrown, so the assertions below then test
			// whatever _scoperCondition held before this call.
			try {
				_scoperCondition = SqlQueryUtil.synthScoperCondition(_sqlString, keyValuePair,
						userSql);
			} catch (BizViolation inBizViolation) {
				LOGGER.error(inBizViolation);
			}

			// "inv_unit" is also a prefix of "inv_unit_fcy_visit", so this check holds if the
			// condition names either table.
			assertEquals(true, _scoperCondition.contains(QUERY_TABLE_NAME));

			// If there is no Alias then entityscope condition should not have 'cnt'
			// as alias
			assertEquals(false, _scoperCondition.contains(QUERY_TABLE_ALIAS));

			// Now append the _scoperCondition into the main Sql
			_finalSQLQuery = SqlQueryUtil.appendScoperCondition(userSql, _scoperCondition);

			// WHERE_STRING has a leading space and these user queries contain no WHERE, so a match
			// shows that appendScoperCondition added one.
			assertEquals(true, ((_finalSQLQuery.contains(WHERE_STRING)) && (_finalSQLQuery
					.contains(_scoperCondition))));

		}

		// The list is reused; each group added below shares one expectation about alias and WHERE.
		conditionsList.clear();
		conditionsList.add(QUERY_NO_AS_ALIAS_NO_WHERE);
		conditionsList.add(QUERY_AS_ALIAS_NO_WHERE);
		conditionsList.add(QUERY_SUB_NO_AS_ALIAS_NO_WHERE);
		conditionsList.add(QUERY_SUB_AS_ALIAS_NO_WHERE);

		for (String userSql : conditionsList) {
			try {
				_scoperCondition = SqlQueryUtil.synthScoperCondition(_sqlString, keyValuePair,
						userSql);
			} catch (BizViolation inBizViolation) {
				LOGGER.error(inBizViolation);
			}

			// If alias is present then entityscope condition should have 'cnt' as
			// explicit reference
			// and should have 'inv_unit' also as implicit reference.
			assertEquals(true, _scoperCondition.contains(QUERY_TABLE_ALIAS));
			assertEquals(true, _scoperCondition.contains(QUERY_TABLE_NAME));

			// Now append the _scoperCondition into the main Sql
			_finalSQLQuery = SqlQueryUtil.appendScoperCondition(userSql, _scoperCondition);

			assertEquals(true, ((_finalSQLQuery.contains(WHERE_STRING)) && (_finalSQLQuery
					.contains(_scoperCondition))));

		}

		conditionsList.clear();
		conditionsList.add(QUERY_NO_AS_NO_ALIAS_WHERE);
		conditionsList.add(QUERY_SUB_NO_AS_NO_ALIAS_WHERE);

		for (String userSql : conditionsList) {
			try {
				_scoperCondition = SqlQueryUtil.synthScoperCondition(_sqlString, keyValuePair,
						userSql);
			} catch (BizViolation inBizViolation) {
				LOGGER.error(inBizViolation);
			}

			// If sql has explicit reference to the main table without Alias then
			// entityscope condition should have 'inv_unit' as explicit reference
			// and should not have 'cnt'.
			assertEquals(true, _scoperCondition.contains(QUERY_TABLE_NAME));
			// A WHERE in the user SQL does not change the rule: without an alias the condition
			// must not use cnt.
			assertEquals(false, _scoperCondition.contains(QUERY_TABLE_ALIAS));

			// Now append the _scoperCondition into the main Sql
			_finalSQLQuery = SqlQueryUtil.appendScoperCondition(userSql, _scoperCondition);

			// These user queries already end in " WHERE TEST"; the extra check on
			// QUERY_WHERE_CONDITION requires the user's own predicate to survive beside the scoper
			// condition.
			assertEquals(true, ((_finalSQLQuery.contains(WHERE_STRING))
					&& (_finalSQLQuery.contains(_scoperCondition))) && (_finalSQLQuery.contains(QUERY_WHERE_CONDITION)));

		}

		conditionsList.clear();
		conditionsList.add(QUERY_NO_AS_ALIAS_WHERE);
		conditionsList.add(QUERY_AS_ALIAS_WHERE);
		conditionsList.add(QUERY_SUB_NO_AS_ALIAS_WHERE);
		conditionsList.add(QUERY_SUB_AS_ALIAS_WHERE);

		for (String userSql : conditionsList) {
			try {
				_scoperCondition = SqlQueryUtil.synthScoperCondition(_sqlString, keyValuePair,
						userSql);
			} catch (BizViolation inBizViolation) {
				LOGGER.error(inBizViolation);
			}

			// If alias is present then entityscopeCondition should have 'cnt' as
			// explicit reference
			// and should have 'inv_unit' also as implicit reference for UNIT_GKEY
			// condition.
			assertEquals(true, _scoperCondition.contains(QUERY_TABLE_ALIAS));
			assertEquals(true, _scoperCondition.contains(QUERY_TABLE_NAME));

			// Now append the _scoperCondition into the main Sql
			_finalSQLQuery = SqlQueryUtil.appendScoperCondition(userSql, _scoperCondition);

			assertEquals(true, ((_finalSQLQuery.contains(WHERE_STRING))
					&& (_finalSQLQuery.contains(_scoperCondition)) && (_finalSQLQuery.contains(QUERY_WHERE_CONDITION))));

		}

		// Only the empty input is exercised and the result is not checked, so this passes unless
		// the call throws.
		SqlQueryUtil.getListOfTables("");

		endHibernate();
	}

	/**
	 * Method tests the exception conditions of verifyTablesPresent
	 */
	public void testExceptionConditions() {
		// Begin Test Fixture setup
		startHibernateAtYard1111();

		final DomainQuery dq = QueryUtils.createDomainQuery("Unit");

		final EntityScoper entityScoper = (EntityScoper) Roastery.getBean("entityScoper");

		final DomainQuery dq1 = entityScoper.enhanceDomainQuery(dq, getTestUserContextAtYrd1111());
		dq1.getFieldValues();
		String _sqlString = SqlQueryUtil.toSql(dq1.toHqlObjectQueryString(DUMMY));
		// Table name of the SQL generated for the scoped Unit query; each user SQL below is
		// checked against it.
		String hqlTableName = SqlQueryUtil.getTableName(_sqlString);

		// key stays null if no BizViolation is thrown, which fails the assertion below.
		PropertyKey key = null;
		try {
			// Selects from inv_unit_equip_damages, which differs from the table of the Unit query,
			// so REPORT_SQL_ENTITY_NOT_FOUND is expected.
			SqlQueryUtil.verifyTablesPresent(QUERY_EXCEPTION_CONDITION, hqlTableName);
		} catch (BizViolation inBizViolation) {
			key = inBizViolation.getMessageKey();
		}

		assertEquals("Report SQL is found", ArgoPropertyKeys.REPORT_SQL_ENTITY_NOT_FOUND, key);

		// key is not reset here; if this call does not throw, key still holds
		// REPORT_SQL_ENTITY_NOT_FOUND and the next assertion fails.
		try {
			// QUERY_MALFORMED names the right table but uses lowercase keywords, and it is
			// expected to be reported as malformed rather than as a missing entity.
			SqlQueryUtil.verifyTablesPresent(QUERY_MALFORMED, hqlTableName);
		} catch (BizViolation inBizViolation) {
			key = inBizViolation.getMessageKey();
		}
		assertEquals("SQL is not malformed", ArgoPropertyKeys.REPORT_SQL_MALFORMED, key);

		endHibernate();
	}

	/**
	 * This method represents the from clause in the Sql query The from clause in
	 * which following keyword are tested
	 * <ul>
	 * <li>1. keyword 'As'</li>
	 * <li>2. Sql expression like 'Left Outer Join'</li>
	 * <li>3. Alias names combination for the from clause tables</li>
	 * </ul>
	 */
	public void testQueryFromClauseFormat() {
		// Format 1 is backtick-quoted table names, each aliased by its own name.
		assertTrue(SqlQueryUtil.isFromClauseInFormat1(FROM_CLAUSE_FORMAT1));

		assertTrue(SqlQueryUtil.isFromClauseInFormat2(FROM_CLAUSE_FROMAT2));
		assertTrue(SqlQueryUtil.isFromClauseInFormat2(FROM_CLAUSE_FROMAT2_1));
		assertTrue(SqlQueryUtil.isFromClauseInFormat2(FROM_CLAUSE_FORMAT2_2));
		assertTrue(SqlQueryUtil.isFromClauseInFormat2(FROM_CLAUSE_FORMAT2_3));
		// A from clause with no aliases at all is still expected to pass as format 2.
		assertTrue(SqlQueryUtil.isFromClauseInFormat2(FROM_CLAUSE_FORMAT3));

		String inv_unit_fcy_visit = "inv_unit_fcy_visit";

		String[] fromClauseList = { FROM_CLAUSE_FORMAT1, FROM_CLAUSE_FROMAT2, FROM_CLAUSE_FROMAT2_1, FROM_CLAUSE_FORMAT2_2, FROM_CLAUSE_FORMAT2_3, FROM_CLAUSE_FORMAT3 };
		for (String fromClause : fromClauseList) {
			// Every format, including the LEFT OUTER JOIN chain and the backtick form, must key
			// the map by the table name inv_unit_fcy_visit, not by its alias.
			Map<String, String> sqlTablesMap = SqlQueryUtil.getTableAndAliasMap(fromClause);
			assertTrue(inv_unit_fcy_visit + " is not in the from clause " + fromClause, sqlTablesMap.containsKey(inv_unit_fcy_visit));
		}
	}

	private static final String QUERY_WITH_SUB_TABLES = "";

	private static final Logger LOGGER = Logger.getLogger(SqlQueryUtilSaTestSuite.class);

	private static final String ENTITY_SCOPER = "entityScoper";

	private static final String DUMMY = "dummy";

	private static final String FROM_CLAUSE_FORMAT1 = "`inv_unit_fcy_visit` inv_unit_fcy_visit, `inv_unit` inv_unit";

	private static final String FROM_CLAUSE_FROMAT2 = "inv_unit_fcy_visit as facilityVisit, inv_unit as unit";

	private static final String FROM_CLAUSE_FROMAT2_1 = "inv_unit_fcy_visit facilityVisit, inv_unit unit";

	private static final String FROM_CLAUSE_FORMAT3 = "inv_unit_fcy_visit, inv_unit";

	private static final String FROM_CLAUSE_FORMAT2_2 = "inv_unit_fcy_visit ufv LEFT OUTER JOIN inv_unit unit on ufv.gkey = unit.active_ufv LEFT OUTER JOIN inv_goods gds on unit.goods = gds.gkey LEFT OUTER JOIN argo_carrier_visit ibcv on ufv.actual_ib_cv = ibcv.gkey,argo_chargeable_unit_events cue LEFT OUTER JOIN argo_guarantees gnte on cue.gkey = gnte.applied_to_gkey";

	private static final String FROM_CLAUSE_FORMAT2_3 = "inv_unit_fcy_visit unitfacili0_, inv_unit unit1_, argo_carrier_visit carriervis2_, argo_carrier_visit carriervis3_";

	private static final String QUERY_TABLE_NAME = "inv_unit";

	/**
	 * Used both as the alias in the user SQL and as a substring probe on the scoper condition, so
	 * any "cnt" text in the condition counts as the alias.
	 */
	private static final String QUERY_TABLE_ALIAS = "cnt";

	private static final String QUERY_TABLE_AS_CONDITION = "as";

	/**
	 * The leading space matters: QUERY_NO_AS_NO_ALIAS_WHERE becomes "SELECT * FROM inv_unit WHERE
	 * TEST".
	 */
	private static final String QUERY_WHERE_CONDITION = " TEST";

	private static final String WHERE_STRING = " WHERE";

	/**
	 * The leading space and trailing ", " place it between "FROM " and inv_unit, giving for
	 * example "SELECT * FROM  inv_unit_fcy_visit as ufv, inv_unit".
	 */
	private static final String SUB_TABLE_STRING = " inv_unit_fcy_visit as ufv, ";

	private static final String SELECT = "SELECT * FROM ";

	/**
	 * Same text as QUERY_NO_AS_NO_ALIAS_NO_WHERE except for case: "select * from inv_unit".
	 */
	private static final String QUERY_MALFORMED = SELECT.toLowerCase() + QUERY_TABLE_NAME;

	/**
	 * Selected all fields from table 'inv_unit' without Alias and where condition.
	 * 
	 */
	private static final String QUERY_NO_AS_NO_ALIAS_NO_WHERE = SELECT + QUERY_TABLE_NAME;

	/**
	 * Selected all fields from table 'inv_unit' and a sub table without Alias and
	 * where condition.
	 * 
	 */
	private static final String QUERY_SUB_NO_AS_NO_ALIAS_NO_WHERE = SELECT + SUB_TABLE_STRING + QUERY_TABLE_NAME;

	/**
	 * Selected all fields from table 'inv_unit' with Alias without the 'as'
	 * keyword and without where condition.
	 * 
	 */
	private static final String QUERY_NO_AS_ALIAS_NO_WHERE = SELECT + QUERY_TABLE_NAME + " " + QUERY_TABLE_ALIAS;

	/**
	 * Selected all fields from table 'inv_unit' and a sub table with Alias
	 * without the 'as' keyword and without where condition.
	 * 
	 */
	private static final String QUERY_SUB_NO_AS_ALIAS_NO_WHERE = SELECT + SUB_TABLE_STRING + QUERY_TABLE_NAME + " " + QUERY_TABLE_ALIAS;

	/**
	 * Selected all fields from table 'inv_unit' with Alias with the 'as' keyword
	 * and without where condition.
	 * 
	 */
	private static final String QUERY_AS_ALIAS_NO_WHERE = SELECT + QUERY_TABLE_NAME + " as " + QUERY_TABLE_ALIAS;

	/**
	 * Selected all fields from table 'inv_unit' and a sub table with Alias with
	 * the 'as' keyword and without where condition.
	 * 
	 */
	private static final String QUERY_SUB_AS_ALIAS_NO_WHERE = SELECT + SUB_TABLE_STRING + QUERY_TABLE_NAME + " as " + QUERY_TABLE_ALIAS;

	/**
	 * Selected all fields from table 'inv_unit' without Alias and with where
	 * condition.
	 * 
	 */
	private static final String QUERY_NO_AS_NO_ALIAS_WHERE = SELECT + QUERY_TABLE_NAME + WHERE_STRING + QUERY_WHERE_CONDITION;
	/**
	 * Selected all fields from table 'inv_unit' and a sub table without Alias and
	 * with where condition.
	 * 
	 */
	private static final String QUERY_SUB_NO_AS_NO_ALIAS_WHERE = SELECT + SUB_TABLE_STRING + QUERY_TABLE_NAME + WHERE_STRING + QUERY_WHERE_CONDITION;

	/**
	 * Selected all fields from table 'inv_unit' with Alias without the 'as'
	 * keyword and with where condition.
	 * 
	 */
	private static final String QUERY_NO_AS_ALIAS_WHERE = SELECT + QUERY_TABLE_NAME + " " + QUERY_TABLE_ALIAS + WHERE_STRING + QUERY_WHERE_CONDITION;

	/**
	 * Selected all fields from table 'inv_unit' and a sub table with Alias
	 * without the 'as' keyword and with where condition.
	 * 
	 */
	private static final String QUERY_SUB_NO_AS_ALIAS_WHERE = SELECT + SUB_TABLE_STRING + QUERY_TABLE_NAME + " " + QUERY_TABLE_ALIAS + WHERE_STRING + QUERY_WHERE_CONDITION;

	/**
	 * Selected all fields from table 'inv_unit' with Alias with the 'as' keyword
	 * and with where condition.
	 * 
	 */
	private static final String QUERY_AS_ALIAS_WHERE = SELECT + QUERY_TABLE_NAME + " as cnt" + WHERE_STRING + QUERY_WHERE_CONDITION;

	/**
	 * Selected all fields from table 'inv_unit' and a sub table with Alias with
	 * the 'as' keyword and with where condition.
	 * 
	 */
	private static final String QUERY_SUB_AS_ALIAS_WHERE = SELECT + SUB_TABLE_STRING + QUERY_TABLE_NAME + " as cnt" + WHERE_STRING + QUERY_WHERE_CONDITION;

	/**
	 * Differs from the table of the Unit query, so verifyTablesPresent cannot find the scoped
	 * entity in SQL built from it.
	 */
	private static final String EXCEPTION_TABLE = "inv_unit_equip_damages";

	private static final String QUERY_EXCEPTION_CONDITION = SELECT + EXCEPTION_TABLE;

	private static final KeyValuePair[] getKeyValuePair() {
		KeyValuePair[] valuePairs = { new KeyValuePair(InventoryField.UNIT_GKEY, 1), new KeyValuePair(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE) };
		return valuePairs;
	}
	
	private static final String ORIGINAL_SQL = "" +
			"SELECT     inv_unit.id AS inv_unit_id,     inv_unit.visit_state AS inv_unit_visit_state,     inv_unit_fcy_visit.visit_state AS inv_unit_fcy_visit_visit_state,     inv_unit_fcy_visit.last_pos_locid AS inv_unit_fcy_visit_last_pos_locid,     inv_unit_fcy_visit.last_pos_slot AS inv_unit_fcy_visit_last_pos_slot,     inv_unit_fcy_visit.fcy_gkey AS inv_unit_fcy_visit_fcy_gkey,     inv_unit.seal_nbr1 AS inv_unit_seal_nbr1,     inv_unit.seal_nbr2 AS inv_unit_seal_nbr2,     inv_unit.trucking_company AS inv_unit_trucking_company,     inv_unit_fcy_visit.visible_sparcs AS inv_unit_fcy_visit_visible_sparcs,     inv_unit.agent1 AS inv_unit_agent1,     inv_unit.agent2 AS inv_unit_agent2,     inv_unit.cargo_quantity AS inv_unit_cargo_quantity FROM     inv_unit_fcy_visit ,     inv_unit WHERE inv_unit.line_op = 23 and inv_unit.gkey = inv_unit_fcy_visit.unit_gkey";

	/**
	 * Checks that scoping SQL built from several SELECTs joined by set operators keeps every
	 * SELECT.
	 */
	public void testWithAllKeywordCombination() throws BizViolation {
		// Begin Test Fixture setup
		startHibernateAtYard1111();

		final DomainQuery dq = QueryUtils.createDomainQuery("Unit");

		final EntityScoper entityScoper = (EntityScoper) Roastery.getBean("entityScoper");

		final DomainQuery dq1 = entityScoper.enhanceDomainQuery(dq, getTestUserContextAtYrd1111());
		KeyValuePair[] keyValuePair = dq1.getFieldValues();
		
		final String _sqlString = 
				SqlQueryUtil.toSql(dq1.toHqlObjectQueryString(DUMMY));
		


		final String sqlQuery = "SELECT     inv_unit.id AS inv_unit_id,     inv_unit.visit_state AS inv_unit_visit_state,     inv_unit_fcy_visit.visit_state AS inv_unit_fcy_visit_visit_state,     inv_unit_fcy_visit.last_pos_locid AS inv_unit_fcy_visit_last_pos_locid,     inv_unit_fcy_visit.last_pos_slot AS inv_unit_fcy_visit_last_pos_slot,     inv_unit_fcy_visit.fcy_gkey AS inv_unit_fcy_visit_fcy_gkey,     inv_unit.seal_nbr1 AS inv_unit_seal_nbr1,     inv_unit.seal_nbr2 AS inv_unit_seal_nbr2,     inv_unit.trucking_company AS inv_unit_trucking_company,     inv_unit_fcy_visit.visible_sparcs AS inv_unit_fcy_visit_visible_sparcs,     inv_unit.agent1 AS inv_unit_agent1,     inv_unit.agent2 AS inv_unit_agent2,     inv_unit.cargo_quantity AS inv_unit_cargo_quantity FROM     inv_unit_fcy_visit ,     inv_unit WHERE inv_unit.line_op = 23 and inv_unit.gkey = inv_unit_fcy_visit.unit_gkey UNION ALL SELECT     inv_unit.id AS inv_unit_id,     inv_unit.visit_state AS inv_unit_visit_state,     inv_unit_fcy_visit.visit_state AS inv_unit_fcy_visit_visit_state,     inv_unit_fcy_visit.last_pos_locid AS inv_unit_fcy_visit_last_pos_locid,     inv_unit_fcy_visit.last_pos_slot AS inv_unit_fcy_visit_last_pos_slot,     inv_unit_fcy_visit.fcy_gkey AS inv_unit_fcy_visit_fcy_gkey,     inv_unit.seal_nbr1 AS inv_unit_seal_nbr1,     inv_unit.seal_nbr2 AS inv_unit_seal_nbr2,     inv_unit.trucking_company AS inv_unit_trucking_company,     inv_unit_fcy_visit.visible_sparcs AS inv_unit_fcy_visit_visible_sparcs,     inv_unit.agent1 AS inv_unit_agent1,     inv_unit.agent2 AS inv_unit_agent2,     inv_unit.cargo_quantity AS inv_unit_cargo_quantity FROM     inv_unit_fcy_visit ,     inv_unit WHERE inv_unit.line_op = 23 and inv_unit.gkey = inv_unit_fcy_visit.unit_gkey INTERSECT SELECT     inv_unit.id AS inv_unit_id,     inv_unit.visit_state AS inv_unit_visit_state,     inv_unit_fcy_visit.visit_state AS inv_unit_fcy_visit_visit_state,     inv_unit_fcy_visit.last_pos_locid AS inv_unit_fcy_visit_last_pos_locid,     inv_unit_fcy_visit.last_pos_slot AS inv_unit_fcy_visit_last_pos_slot,     inv_unit_fcy_visit.fcy_gkey AS inv_unit_fcy_visit_fcy_gkey,     inv_unit.seal_nbr1 AS inv_unit_seal_nbr1,     inv_unit.seal_nbr2 AS inv_unit_seal_nbr2,     inv_unit.trucking_company AS inv_unit_trucking_company,     inv_unit_fcy_visit.visible_sparcs AS inv_unit_fcy_visit_visible_sparcs,     inv_unit.agent1 AS inv_unit_agent1,     inv_unit.agent2 AS inv_unit_agent2,     inv_unit.cargo_quantity AS inv_unit_cargo_quantity FROM     inv_unit_fcy_visit ,     inv_unit WHERE inv_unit.line_op = 23 and inv_unit.gkey = inv_unit_fcy_visit.unit_gkey MINUS SELECT     inv_unit.id AS inv_unit_id,     inv_unit.visit_state AS inv_unit_visit_state,     inv_unit_fcy_visit.visit_state AS inv_unit_fcy_visit_visit_state,     inv_unit_fcy_visit.last_pos_locid AS inv_unit_fcy_visit_last_pos_locid,     inv_unit_fcy_visit.last_pos_slot AS inv_unit_fcy_visit_last_pos_slot,     inv_unit_fcy_visit.fcy_gkey AS inv_unit_fcy_visit_fcy_gkey,     inv_unit.seal_nbr1 AS inv_unit_seal_nbr1,     inv_unit.seal_nbr2 AS inv_unit_seal_nbr2,     inv_unit.trucking_company AS inv_unit_trucking_company,     inv_unit_fcy_visit.visible_sparcs AS inv_unit_fcy_visit_visible_sparcs,     inv_unit.agent1 AS inv_unit_agent1,     inv_unit.agent2 AS inv_unit_agent2,     inv_unit.cargo_quantity AS inv_unit_cargo_quantity FROM     inv_unit_fcy_visit ,     inv_unit WHERE inv_unit.line_op = 23 and inv_unit.gkey = inv_unit_fcy_visit.unit_gkey UNION ALL SELECT     inv_unit.id AS inv_unit_id,     inv_unit.visit_state AS inv_unit_visit_state,     inv_unit_fcy_visit.visit_state AS inv_unit_fcy_visit_visit_state,     inv_unit_fcy_visit.last_pos_locid AS inv_unit_fcy_visit_last_pos_locid,     inv_unit_fcy_visit.last_pos_slot AS inv_unit_fcy_visit_last_pos_slot,     inv_unit_fcy_visit.fcy_gkey AS inv_unit_fcy_visit_fcy_gkey,     inv_unit.seal_nbr1 AS inv_unit_seal_nbr1,     inv_unit.seal_nbr2 AS inv_unit_seal_nbr2,     inv_unit.trucking_company AS inv_unit_trucking_company,     inv_unit_fcy_visit.visible_sparcs AS inv_unit_fcy_visit_visible_sparcs,     inv_unit.agent1 AS inv_unit_agent1,     inv_unit.agent2 AS inv_unit_agent2,     inv_unit.cargo_quantity AS inv_unit_cargo_quantity FROM     inv_unit_fcy_visit ,     inv_unit WHERE inv_unit.line_op = 23 and inv_unit.gkey = inv_unit_fcy_visit.unit_gkey INTERSECT SELECT     inv_unit.id AS inv_unit_id,     inv_unit.visit_state AS inv_unit_visit_state,     inv_unit_fcy_visit.visit_state AS inv_unit_fcy_visit_visit_state,     inv_unit_fcy_visit.last_pos_locid AS inv_unit_fcy_visit_last_pos_locid,     inv_unit_fcy_visit.last_pos_slot AS inv_unit_fcy_visit_last_pos_slot,     inv_unit_fcy_visit.fcy_gkey AS inv_unit_fcy_visit_fcy_gkey,     inv_unit.seal_nbr1 AS inv_unit_seal_nbr1,     inv_unit.seal_nbr2 AS inv_unit_seal_nbr2,     inv_unit.trucking_company AS inv_unit_trucking_company,     inv_unit_fcy_visit.visible_sparcs AS inv_unit_fcy_visit_visible_sparcs,     inv_unit.agent1 AS inv_unit_agent1,     inv_unit.agent2 AS inv_unit_agent2,     inv_unit.cargo_quantity AS inv_unit_cargo_quantity FROM     inv_unit_fcy_visit ,     inv_unit WHERE inv_unit.line_op = 23 and inv_unit.gkey = inv_unit_fcy_visit.unit_gkey MINUS SELECT     inv_unit.id AS inv_unit_id,     inv_unit.visit_state AS inv_unit_visit_state,     inv_unit_fcy_visit.visit_state AS inv_unit_fcy_visit_visit_state,     inv_unit_fcy_visit.last_pos_locid AS inv_unit_fcy_visit_last_pos_locid,     inv_unit_fcy_visit.last_pos_slot AS inv_unit_fcy_visit_last_pos_slot,     inv_unit_fcy_visit.fcy_gkey AS inv_unit_fcy_visit_fcy_gkey,     inv_unit.seal_nbr1 AS inv_unit_seal_nbr1,     inv_unit.seal_nbr2 AS inv_unit_seal_nbr2,     inv_unit.trucking_company AS inv_unit_trucking_company,     inv_unit_fcy_visit.visible_sparcs AS inv_unit_fcy_visit_visible_sparcs,     inv_unit.agent1 AS inv_unit_agent1,     inv_unit.agent2 AS inv_unit_agent2,     inv_unit.cargo_quantity AS inv_unit_cargo_quantity FROM     inv_unit_fcy_visit ,     inv_unit WHERE inv_unit.line_op = 23 and inv_unit.gkey = inv_unit_fcy_visit.unit_gkey";
		// sqlQuery is seven copies of one SELECT joined by UNION ALL, INTERSECT, MINUS, UNION ALL,
		// INTERSECT, MINUS, so "FROM " with its trailing space occurs 7 times.
		assertEquals(7, SqlQueryUtil.countOfKeyword(sqlQuery,"FROM "));
		String scoperCondition = SqlQueryUtil.synthAndAppendScopeToSql(_sqlString, keyValuePair, sqlQuery);
		// Scoping must leave the count at 7, so no part of the set operation may be lost or
		// duplicated; the returned string is the whole scoped SQL, not only the condition.
		assertEquals(7, SqlQueryUtil.countOfKeyword(scoperCondition,"FROM "));
		endHibernate();
	}
}
