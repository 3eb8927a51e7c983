/*
 * Upgrade strategy that runs over a JdbcTemplate with a MessageCollector and a DatabaseHelper,
 * either without a scope or for an Opr key and unit keys given as varargs. A setter switches
 * whether event creation is allowed.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.util.message.MessageCollector;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.Serializable;

public interface IUe2UnitUpgradeStrategy {

    void upgrade(MessageCollector inOutMc, JdbcTemplate inJt, DatabaseHelper inDatabaseHelper);

    void upgrade(MessageCollector inOutMc, JdbcTemplate inJt, Serializable inOprGkey, DatabaseHelper inDatabaseHelper, Long... inUnitGkeys);

    void setEventCreationAllowed(boolean inIsAllowed);
}
