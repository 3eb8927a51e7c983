package com.talbero.services.upgrade.actions;

import com.talbero.framework.util.message.MessageCollector;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.Serializable;

/** Stand-in for the host framework: a database upgrade of the service event table; there is no SQL event table here, so it has nothing to do. */
public class ServicesUpgradeAction320001 {

  public void updateSrvEventRelatedEntityId(MessageCollector inMessageCollector, JdbcTemplate inJdbc, Serializable[] inUnitGkeys) {
  }
}
