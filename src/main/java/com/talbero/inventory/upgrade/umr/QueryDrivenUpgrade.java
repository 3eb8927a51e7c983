/*
 * Runs a fixed select through a JdbcTemplate row callback and builds a context for each row
 * through the subclass. Rows the subclass rejects are dropped, and the rest go to the caller's
 * consumer. Subclasses supply context creation, the skip rule and the start-log text. Nothing is
 * buffered here, so batching is left to the consumer.
 */
package com.talbero.inventory.upgrade.umr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Consumer;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

public abstract class QueryDrivenUpgrade<T> {
	protected QueryDrivenUpgrade(JdbcTemplate inJt, String inSelectSql) {
		_jt = inJt;
		_selectSql = inSelectSql;
	}

	public void upgrade(Consumer<T> inRowConsumer) {
		LOGGER.warn(getDesc());
		_jt.query(_selectSql, new RowCallbackHandler() {
			public void processRow(ResultSet inResultSet) throws SQLException {
				// Each row is handled as it is read. An SQLException thrown while building the
				// context escapes through the template's query call.
				T upgradeContext = createUpgradeContext(_jt, inResultSet);
				if (skipUpgrade(upgradeContext)) {
					return;
				}
				inRowConsumer.accept(upgradeContext);
			}
		});
		LOGGER.warn("Done");
	}

	protected abstract T createUpgradeContext(JdbcTemplate inJt, ResultSet inResultSet) throws SQLException;

	protected abstract boolean skipUpgrade(T inUpgradeContext);

	protected abstract String getDesc();

	private JdbcTemplate _jt;
	private String _selectSql;

	private static final Logger LOGGER = Logger.getLogger(QueryDrivenUpgrade.class);

}
