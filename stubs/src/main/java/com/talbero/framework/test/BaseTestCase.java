package com.talbero.framework.test;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;
import junit.framework.TestCase;
import org.springframework.jdbc.core.JdbcTemplate;

import javax.sql.DataSource;

/** Stand-in for the host framework: base of the host's JUnit 3 test cases. */
public abstract class BaseTestCase extends TestCase {

  protected BaseTestCase() {
  }

  protected BaseTestCase(String inName) {
    super(inName);
  }

  /** JDBC on the host's data source (bean "dataSource"). */
  protected static JdbcTemplate getJdbc() {
    return new JdbcTemplate((DataSource) Roastery.getBean("dataSource"));
  }

  /** The test user, at global scope. */
  protected UserContext getTestUser() {
    return UserContextUtils.createUserContext(Long.valueOf(-1L), "test", ScopeCoordinates.GLOBAL_SCOPE);
  }
}
