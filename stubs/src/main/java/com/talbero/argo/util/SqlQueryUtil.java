package com.talbero.argo.util;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.portal.KeyValuePair;
import com.talbero.framework.util.BizViolation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host framework: scopes a user's report SQL. Its keywords are read in upper case (SELECT, FROM,
 * WHERE, ...); a table is the module prefix of its entity's package and the entity name in snake case (Unit ->
 * inv_unit), a column the property without its entity prefix (unitVisitState -> visit_state). Values are never put in
 * the SQL: the scope condition takes them as parameters (?), bound in the order of the scope's field values, once per
 * SELECT of the user's SQL.
 */
public class SqlQueryUtil {

    private static final Pattern HQL = Pattern.compile("(?is)\\s*select\\s+\\w+\\s+from\\s+(\\w+)(?:\\s+as\\s+\\w+)?(?:\\s+where\\s+(.*))?");
    private static final Pattern FROM_END = Pattern.compile(" WHERE | GROUP BY | ORDER BY | HAVING |\\)");
    private static final Pattern SET_OPERATOR = Pattern.compile(" (UNION ALL|UNION|INTERSECT|MINUS|EXCEPT) ");
    private static final Pattern JOIN = Pattern.compile("(?i)\\s+(?:(?:LEFT|RIGHT|FULL)\\s+(?:OUTER\\s+)?|INNER\\s+|CROSS\\s+)?JOIN\\s+");
    private static final Pattern ON = Pattern.compile("(?i)\\s+ON\\s+");
    private static final Pattern FORMAT1_TABLE = Pattern.compile("`(\\w+)`\\s+(\\w+)");
    private static final Pattern FORMAT2_TABLE = Pattern.compile("(\\w+)(?:\\s+(?:(?i:as)\\s+)?(\\w+))?");
    private static final String FROM = "FROM ";
    private static final String WHERE = " WHERE ";

    private SqlQueryUtil() {
    }

    /** The SQL of an HQL object query of the form "select a from Entity as a where path op value and ...". */
    public static String toSql(String inHql) {
        Matcher m = HQL.matcher(inHql);
        if (!m.matches()) {
            throw new IllegalArgumentException("not an object query: " + inHql);
        }
        Class entityClass = HiberCache.entityName2EntityClass(m.group(1));
        String table = tableName(entityClass);
        StringBuilder sql = new StringBuilder("SELECT ").append(table).append(".gkey FROM ").append(table);
        if (m.group(2) != null) {
            String[] predicates = m.group(2).split("(?i)\\s+and\\s+");
            for (int i = 0; i < predicates.length; i++) {
                String[] parts = predicates[i].trim().split("\\s+", 3);
                sql.append(i == 0 ? WHERE : " AND ").append(table).append('.').append(columnName(parts[0]));
                sql.append(' ').append(parts.length > 1 ? parts[1] : "=").append(" ?");
            }
        }
        return sql.toString();
    }

    /** The first table of the SQL's from clause, or null. */
    public static String getTableName(String inSql) {
        Map<String, String> tables = tablesOf(inSql);
        return tables.isEmpty() ? null : tables.keySet().iterator().next();
    }

    /** The alias of the first table of the SQL's from clause, or null when it has none. */
    public static String getTableAlias(String inSql) {
        Map<String, String> tables = tablesOf(inSql);
        return tables.isEmpty() ? null : tables.values().iterator().next();
    }

    public static List<String> getListOfTables(String inSql) {
        return new ArrayList<String>(tablesOf(inSql).keySet());
    }

    /**
     * Checks that the user's SQL has a from clause (FROM in upper case) of tables, in format 1 or 2, among which the
     * scoped table.
     */
    public static void verifyTablesPresent(String inUserSql, String inTableName) throws BizViolation {
        String fromClause = fromClause(inUserSql);
        if (fromClause == null || !isFromClauseInFormat1(fromClause) && !isFromClauseInFormat2(fromClause)) {
            throw BizViolation.create(ArgoPropertyKeys.REPORT_SQL_MALFORMED, null, inUserSql);
        }
        if (!getTableAndAliasMap(fromClause).containsKey(inTableName)) {
            throw BizViolation.create(ArgoPropertyKeys.REPORT_SQL_ENTITY_NOT_FOUND, null, inTableName, inUserSql);
        }
    }

    /**
     * The condition that keeps, of the user's SQL, the rows of the scoped table within the scope: the table (through
     * the user's alias, if any) restricted to the keys the scoped SQL selects, with the scope fields as parameters.
     */
    public static String synthScoperCondition(String inScopedSql, KeyValuePair[] inScopeValues, String inUserSql) throws BizViolation {
        String table = getTableName(inScopedSql);
        verifyTablesPresent(inUserSql, table);
        String alias = getTableAndAliasMap(fromClause(inUserSql)).get(table);
        StringBuilder condition = new StringBuilder(alias != null ? alias : table).append(".gkey IN (select ")
                .append(table).append(".gkey from ").append(table);
        String joiner = " where ";
        for (KeyValuePair pair : inScopeValues) {
            if (pair.getMetafieldId() != null) {
                condition.append(joiner).append(table).append('.').append(columnName(pair.getMetafieldId().getFieldId())).append(" = ?");
                joiner = " and ";
            }
        }
        return condition.append(')').toString();
    }

    /** The user's SQL with the condition added to its WHERE (the user's own predicate kept whole), or a new WHERE. */
    public static String appendScoperCondition(String inUserSql, String inScoperCondition) {
        int where = inUserSql.indexOf(WHERE);
        if (where < 0) {
            Matcher end = Pattern.compile(" GROUP BY | ORDER BY ").matcher(inUserSql);
            int at = end.find() ? end.start() : inUserSql.length();
            return inUserSql.substring(0, at) + WHERE + inScoperCondition + inUserSql.substring(at);
        }
        String predicate = inUserSql.substring(where + WHERE.length() - 1);
        Matcher end = Pattern.compile(" GROUP BY | ORDER BY ").matcher(predicate);
        int at = end.find() ? end.start() : predicate.length();
        return inUserSql.substring(0, where) + WHERE + inScoperCondition + " AND (" + predicate.substring(0, at) + ")"
                + predicate.substring(at);
    }

    /** Scopes each SELECT of the SQL, whatever set operators (UNION [ALL], INTERSECT, MINUS, EXCEPT) join them. */
    public static String synthAndAppendScopeToSql(String inScopedSql, KeyValuePair[] inScopeValues, String inSql) throws BizViolation {
        StringBuilder result = new StringBuilder();
        Matcher op = SET_OPERATOR.matcher(inSql);
        int start = 0;
        while (op.find()) {
            String part = inSql.substring(start, op.start());
            result.append(appendScoperCondition(part, synthScoperCondition(inScopedSql, inScopeValues, part))).append(op.group());
            start = op.end();
        }
        String part = inSql.substring(start);
        return result.append(appendScoperCondition(part, synthScoperCondition(inScopedSql, inScopeValues, part))).toString();
    }

    public static int countOfKeyword(String inSql, String inKeyword) {
        int count = 0;
        for (int at = inSql.indexOf(inKeyword); at >= 0; at = inSql.indexOf(inKeyword, at + inKeyword.length())) {
            count++;
        }
        return count;
    }

    /** Format 1: back-quoted tables, each with an alias ("`inv_unit` inv_unit, ..."). */
    public static boolean isFromClauseInFormat1(String inFromClause) {
        for (String ref : tableReferences(inFromClause)) {
            if (!FORMAT1_TABLE.matcher(ref).matches()) {
                return false;
            }
        }
        return true;
    }

    /** Format 2: tables, each with or without an alias ("inv_unit [as] unit"), listed or joined (JOIN ... ON ...). */
    public static boolean isFromClauseInFormat2(String inFromClause) {
        for (String ref : tableReferences(inFromClause)) {
            if (!FORMAT2_TABLE.matcher(ref).matches()) {
                return false;
            }
        }
        return true;
    }

    /** The tables of a from clause, in order, each to its alias (null when it has none). */
    public static Map<String, String> getTableAndAliasMap(String inFromClause) {
        Map<String, String> tables = new LinkedHashMap<String, String>();
        for (String ref : tableReferences(inFromClause)) {
            Matcher m = FORMAT1_TABLE.matcher(ref);
            if (!m.matches()) {
                m = FORMAT2_TABLE.matcher(ref);
            }
            if (m.matches()) {
                tables.put(m.group(1), m.group(2));
            }
        }
        return tables;
    }

    private static Map<String, String> tablesOf(String inSql) {
        String fromClause = fromClause(inSql);
        return fromClause == null ? new LinkedHashMap<String, String>() : getTableAndAliasMap(fromClause);
    }

    /** The text between the first FROM and the end of the from clause, or null without FROM. */
    private static String fromClause(String inSql) {
        int from = inSql.indexOf(FROM);
        if (from < 0) {
            return null;
        }
        String rest = inSql.substring(from + FROM.length());
        Matcher end = FROM_END.matcher(rest);
        Matcher op = SET_OPERATOR.matcher(rest);
        int at = rest.length();
        if (end.find()) {
            at = end.start();
        }
        if (op.find() && op.start() < at) {
            at = op.start();
        }
        return rest.substring(0, at);
    }

    /** The table references of a from clause: split at commas and joins, join conditions dropped. */
    private static List<String> tableReferences(String inFromClause) {
        List<String> refs = new ArrayList<String>();
        for (String listed : inFromClause.split(",")) {
            for (String joined : JOIN.split(listed)) {
                refs.add(ON.split(joined, 2)[0].trim());
            }
        }
        return refs;
    }

    private static String tableName(Class inEntityClass) {
        String pkg = inEntityClass.getName().replaceFirst("^com\\.talbero\\.", "");
        String module = pkg.substring(0, pkg.indexOf('.'));
        return ("inventory".equals(module) ? "inv" : module) + "_" + snake(inEntityClass.getSimpleName());
    }

    /** The column of a property path: its first property, without the lower-case entity prefix, in snake case. */
    private static String columnName(String inPath) {
        String property = inPath.contains(".") ? inPath.substring(0, inPath.indexOf('.')) : inPath;
        String unprefixed = property.replaceFirst("^[a-z]+(?=[A-Z])", "");
        return snake(unprefixed);
    }

    private static String snake(String inName) {
        return inName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}
