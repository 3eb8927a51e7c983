package com.talbero.inventory.upgrade.umr;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Represent a SQL inset/update batch
 */
public abstract class BatchSql implements IBatchSql {

    /**
     * deriveTableFromSql and isInsert run inside this constructor, before subclass fields are
     * initialized. They must depend only on the SQL passed in.
     */
    public BatchSql(final String inSql) {
        _sql = inSql;
        _db = (DatabaseHelper) Roastery.getBean("dbHelper");
        _jt = new JdbcTemplate(getDb().getDataSource());
        // Derive table from sql
        deriveTable();
        // Construct generic desc
        _desc = (isInsert() ? "Insert " : "Update ") + getTable();
    }

    /**
     * Use {@code deriveTableFromSql} to retrieve table from SQL.
     */
    private void deriveTable() {
        _table = deriveTableFromSql(getSql());
    }

    /**
     * Implementation specific of retrieving table from SQL.
     * @param inSql SQL string to retrieve table from.
     * @return Table from {@code inSql}
     */
    protected abstract String deriveTableFromSql(final String inSql);

    /**
     * SQL batch form.
     * @param inArgs Object array arguments.
     * @return always 0
     */
    @Override
    public long add(Object... inArgs) {
        _objArrayList.add(inArgs);
        // Args are only queued. Nothing reaches the database until execute().
        return 0; // Unused
    }

    /**
     * Use batchUpdate to execute batch
     */
    @Override
    public void execute() {
        // An empty batch is logged and skipped, without calling batchUpdate.
        if (isBatchEmpty()) {
            LOGGER.warn(getDesc() + " batch is empty");
            return;
        }

        LOGGER.warn("Execute " + getDesc() + ", size " + _objArrayList.size()); // START
        new SimpleJdbcTemplate(_jt).batchUpdate(_sql, _objArrayList);
        // The rows are cleared only after batchUpdate returns. If it throws, the rows stay queued
        // and a later execute() sends them again.
        _objArrayList.clear();

        LOGGER.warn("Execution of " + getDesc() + " done"); // DONE
    }

    public boolean isBatchEmpty() {
        return _objArrayList.isEmpty();
    }

    @Override
    public int size() {
        return _objArrayList.size();
    }

    @Override
    public final String getSql() {
        return _sql;
    }

    @Override
    public final String getTable() {
        return _table;
    }

    @Override
    public String getDesc() {
        return _desc;
    }

    public JdbcTemplate getJt() {
        return _jt;
    }

    public final DatabaseHelper getDb() {
        return _db;
    }

    @Override
    public String toString() {
        return getDesc();
    }

    private List<Object[]> _objArrayList = new LinkedList<>();
    private String _sql;
    private String _table;
    private String _desc;
    private JdbcTemplate _jt;
    private DatabaseHelper _db;

    private static final Logger LOGGER = Logger.getLogger(BatchSql.class);
}
