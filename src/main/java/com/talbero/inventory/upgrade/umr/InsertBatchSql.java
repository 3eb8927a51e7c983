/*
 * An insert batch that gives each queued row its primary key from an ISeq. On SQL Server it wraps
 * execution with IDENTITY_INSERT ON and OFF for the target table, so explicit key values are
 * accepted. Both statements and the database check are fixed at construction.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.framework.persistence.DatabaseType;

import org.apache.log4j.Logger;

public class InsertBatchSql extends BatchSql {

    private ISeq _nextSeq;

    private String _setIdentityInsertOnSql;

    private String _setIdentityInsertOffSql;

    private boolean _isSqlServer;

    public InsertBatchSql(String inInsertSql, ISeq inNextSeq) {
        super(inInsertSql);
        _nextSeq = inNextSeq;
        _isSqlServer = getDb().isDatabaseType(DatabaseType.SQLSERVER);
        _setIdentityInsertOnSql =  String.format(SET_IDENTITY_INSERT_ON, getTable());
        _setIdentityInsertOffSql =  String.format(SET_IDENTITY_INSERT_OFF, getTable());
    }

    /**
     * Any failure is swallowed and logged only at debug level, and the batch still executes.
     */
    private void setIdentityInsertOn() {
        try {
            getJt().execute(_setIdentityInsertOnSql);
        } catch (Throwable e) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug(e);
            }
        }
    }

    private void setIdentityInsertOff() {
        try {
            getJt().execute(_setIdentityInsertOffSql);
        } catch (Throwable e) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug(e);
            }
        }
    }


    @Override
    protected String deriveTableFromSql(String inSql) {
        // Example: "insert into inv_goods (gkey) values (?)" takes the text after the lowercase
        // "into" up to the first "(", giving "inv_goods" once trimmed.
        int startIndex = inSql.indexOf("into") + 4;
        int endIndex = inSql.indexOf('(');
        return inSql.substring(startIndex, endIndex).trim();
    }

    @Override
    public long add(Object... inArgs) {
        // Whatever the caller put in the first argument is overwritten. Example: with the sequence
        // at 1001, the row gets 1001, the sequence moves to 1002 and 1001 is returned. The
        // sequence only advances after super.add returns.
        Long primaryKey =  _nextSeq.get() ;
        inArgs[0] = primaryKey;
        super.add(inArgs);
        _nextSeq.increment();
        return primaryKey;
    }

    @Override
    public void execute() {
        // An empty batch skips the identity toggling as well as the insert.
        if (isBatchEmpty()) {
            return;
        }
        if (_isSqlServer) {
            setIdentityInsertOn();
        }
        super.execute();
        if (_isSqlServer) {
            setIdentityInsertOff();
        }
    }

    @Override
    public final boolean isInsert() {
        return true;
    }

    private static final String SET_IDENTITY_INSERT_ON = "SET IDENTITY_INSERT %s ON";
    private static final String SET_IDENTITY_INSERT_OFF = "SET IDENTITY_INSERT %s OFF";
    private static final Logger LOGGER = Logger.getLogger(InsertBatchSql.class);
}
