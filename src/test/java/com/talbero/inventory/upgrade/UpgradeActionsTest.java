/*
 * Each test points the host's dataSource bean at an in-memory H2 database in PostgreSQL mode, and
 * puts the bean back on its own URL afterwards. The SQL upgrade actions therefore run against
 * tables that each test creates and fills through a JdbcTemplate. An action is fetched as a bean
 * and run with upgradeTask, or all actions run together through UpgradeActionRun. Entity-level
 * cases build their rows in a unit of work of the launcher's user and then read the results from
 * the same Java objects. The archive case mixes both: it saves entities through Hibernate and
 * inserts matching archive rows by JDBC before the Quartz job runs.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.upgrade.UpgradeActionRun;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.QuartzJobs;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import static org.junit.Assert.*;

/**
 * The module's upgrade actions as the host runs them at start, each with the wired database helper, and the archive
 * job; the host's database (bean "dataSource", as inventory.db.url sets it) is an in-process one holding rows the
 * test makes.
 */
public class UpgradeActionsTest {

  /**
   * This is the host's dataSource bean itself, so changing its URL in place reaches every user of
   * the bean. DriverManagerDataSource opens a new connection on each request.
   */
  private DriverManagerDataSource _dataSource;
  /**
   * Holds the URL the host started with, which is put back after each test.
   */
  private String _url;
  private JdbcTemplate _jt;

  @Before
  public void useInProcessDatabase() {
    _dataSource = (DriverManagerDataSource) Roastery.getBean("dataSource");
    _url = _dataSource.getUrl();
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so tables made by
    // one JdbcTemplate call are still there for the next call and for the action.
    // DATABASE_TO_LOWER makes unquoted names lower case.
    _dataSource.setUrl("jdbc:h2:mem:upgrade20;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
    _jt = new JdbcTemplate(_dataSource);
  }

  @After
  public void restoreDatabase() {
    // The drop runs while the URL still names the in-memory database. Restoring the URL first
    // would send the drop to the host's configured database.
    _jt.execute("DROP ALL OBJECTS");
    _dataSource.setUrl(_url);
  }

  @Test
  public void upgradeRunRenamesMetafieldOverrideGroupsOnce() {
    _jt.execute("CREATE TABLE config_metafield_override (id VARCHAR(255), mfd_group_id VARCHAR(255))");
    // Ordered by id, the rows read ufvFlexString01, unitCategory, unitRemark and unitRouting,
    // because f sorts before n. The expected list follows that order: reefer becomes unitReefer,
    // general stays, other becomes unitOther and routing becomes unitRouting.
    String[][] rows = {{"ufvFlexString01", "reefer"}, {"unitRouting", "routing"}, {"unitRemark", "other"}, {"unitCategory", "general"}};
    for (String[] row : rows) {
      _jt.update("INSERT INTO config_metafield_override (id, mfd_group_id) VALUES (?, ?)", row);
    }
    String groups = "SELECT mfd_group_id FROM config_metafield_override ORDER BY id";

    // Runs every registered upgrade action and returns a map keyed by bean name. Only the
    // collector of inventoryUpgradeAction302016 is checked.
    Map<String, MessageCollector> results = UpgradeActionRun.runUpgradeActions();
    assertFalse(String.valueOf(results.get("inventoryUpgradeAction302016").getMessages()),
        results.get("inventoryUpgradeAction302016").hasError());
    List<String> upgraded = _jt.queryForList(groups, String.class);
    assertEquals("[unitReefer, general, unitOther, unitRouting]", upgraded.toString());

    // A second full run must leave each group as the first run left it, so a value that is already
    // renamed is not renamed again.
    UpgradeActionRun.runUpgradeActions();
    assertEquals(upgraded, _jt.queryForList(groups, String.class));
  }

  @Test
  public void importDeliveryOrderIdWidensAndStaysRequired() {
    // The column starts as VARCHAR(20) NOT NULL. The action must widen id to 30 and keep it not
    // nullable, as the wired dbHelper reads back.
    _jt.execute("CREATE TABLE inv_import_delivery_orders (gkey BIGINT, id VARCHAR(20) NOT NULL)");
    DatabaseHelper db = (DatabaseHelper) Roastery.getBean("dbHelper");

    assertFalse(((AbstractUpgradeAction) Roastery.getBean("inventoryUpgradeAction7013")).upgradeTask().hasError());
    assertEquals(30, db.getVarcharTypeColumnSize("inv_import_delivery_orders", "id"));
    assertFalse(db.isColumnNullable("inv_import_delivery_orders", "id"));
  }

  @Test
  public void workInstructionsGetTheKeyOfTheirWorkQueue() {
    _jt.execute("CREATE TABLE inv_wq (gkey BIGINT, pkey BIGINT)");
    _jt.execute("CREATE TABLE inv_wi (gkey BIGINT, wq_gkey BIGINT, wq_pkey BIGINT)");
    // Work queue 11 has pkey 3024. Instruction 1 points at queue 11, and instruction 2 points at
    // queue 12, which has no row.
    _jt.update("INSERT INTO inv_wq (gkey, pkey) VALUES (11, 3024)");
    _jt.update("INSERT INTO inv_wi (gkey, wq_gkey) VALUES (1, 11)");
    _jt.update("INSERT INTO inv_wi (gkey, wq_gkey) VALUES (2, 12)");

    assertFalse(((AbstractUpgradeAction) Roastery.getBean("inventoryUpgradeAction3024")).upgradeTask().hasError());
    // Ordered by gkey, instruction 1 copies 3024, and instruction 2 stays null because its queue
    // is missing.
    assertEquals("[3024, null]", _jt.queryForList("SELECT wq_pkey FROM inv_wi ORDER BY gkey", Long.class).toString());
  }

  @Test
  public void importEquipmentOnADepartureOrderIsReserved() {
    _jt.execute("CREATE TABLE inv_unit (gkey BIGINT, category VARCHAR(20))");
    _jt.execute("CREATE TABLE inv_unit_equip (gkey BIGINT, unit_gkey BIGINT, depart_order_item_gkey BIGINT, is_reserved INT)");
    // Both equipment rows have a departure order item, and both are inserted with is_reserved
    // null. Only the row of the IMPRT unit becomes 1; the EXPRT row reads 0 after the action.
    _jt.update("INSERT INTO inv_unit (gkey, category) VALUES (21, 'IMPRT')");
    _jt.update("INSERT INTO inv_unit (gkey, category) VALUES (22, 'EXPRT')");
    _jt.update("INSERT INTO inv_unit_equip (gkey, unit_gkey, depart_order_item_gkey) VALUES (1, 21, 5)");
    _jt.update("INSERT INTO inv_unit_equip (gkey, unit_gkey, depart_order_item_gkey) VALUES (2, 22, 6)");

    assertFalse(((AbstractUpgradeAction) Roastery.getBean("inventoryUpgradeAction58")).upgradeTask().hasError());
    assertEquals("[1, 0]", _jt.queryForList("SELECT is_reserved FROM inv_unit_equip ORDER BY gkey", Integer.class).toString());
  }

  @Test
  public void workQueuesGetTheirCallSlaveFromTheSortKeyOnce() throws Exception {
    // Three queues with sort keys 2000, 2001 and 2002. The first two have no call slave id, and
    // the third already has 77.
    final WorkQueue[] wqs = new WorkQueue[3];
    // The setup runs in a unit of work of the launcher's user, and throwIfError turns any failure
    // inside it into a test failure.
    new PersistenceTemplate(user()).invokeRunnable(() -> {
      for (int i = 0; i < wqs.length; i++) {
        wqs[i] = InventoryTestUtils.findOrCreateWorkQueue("UPG20-WQ" + i, WqTypeEnum.LOAD);
        wqs[i].setWqTlsSortKey(2000L + i);
        wqs[i].setWqAbsBerthCallSlaveId(null);
      }
      wqs[2].setWqAbsBerthCallSlaveId(77L);
    }).throwIfError();
    AbstractUpgradeAction action = (AbstractUpgradeAction) Roastery.getBean("inventoryUpgradeAction250008");

    assertFalse(action.upgradeTask().hasError());
    // The empty ids take their sort keys, 2000 and 2001. The queue holding 77 keeps it instead of
    // getting 2002.
    assertEquals(Long.valueOf(2000L), wqs[0].getWqAbsBerthCallSlaveId());
    assertEquals(Long.valueOf(2001L), wqs[1].getWqAbsBerthCallSlaveId());
    assertEquals(Long.valueOf(77L), wqs[2].getWqAbsBerthCallSlaveId());

    // After the sort key changes, a second run must not touch an id that is already set, so 2000
    // stays.
    wqs[0].setWqTlsSortKey(3000L);
    assertFalse(action.upgradeTask().hasError());
    assertEquals(Long.valueOf(2000L), wqs[0].getWqAbsBerthCallSlaveId());
  }

  @Test
  public void hazardousGoodsOfAUnitWithNoFoldedFlagGetTheirMainUnNumbers() throws Exception {
    final Unit[] unit = new Unit[1];
    new PersistenceTemplate(user()).invokeRunnable(() -> {
      try {
        unit[0] = InventoryTestUtils.makeUfv("HAZU2500110", UfvTransitStateEnum.S40_YARD).getUfvUnit();
        Hazards hazards = Hazards.createHazardsEntity();
        // Adds a hazard of IMDG class 3 with UN 1203, then clears the goods' main UN numbers so
        // that only the action can fill them. The folded flag stays null.
        hazards.addHazardItem(ImdgClass.IMDG_3, "1203");
        unit[0].attachHazards(hazards);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      unit[0].getUnitGoods().setGdsThreeMainHazardUNNumbers(null);
    }).throwIfError();
    assertNull(unit[0].getUnitIsFolded());

    MessageCollector mc = ((AbstractUpgradeAction) Roastery.getBean("inventoryUpgradeAction250011")).upgradeTask();
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    // The action fills the main UN numbers from the hazard (1203) and sets the missing folded flag
    // to FALSE.
    assertEquals("1203", unit[0].getUnitGoods().getGdsThreeMainHazardUNNumbers());
    assertEquals(Boolean.FALSE, unit[0].getUnitIsFolded());
  }

  @Test
  public void archiveJobMakesArchiveCopiesOfTheChassisOfDepartedUnits() throws Exception {
    _jt.execute("CREATE TABLE argo_complex (gkey BIGINT, opr_gkey BIGINT)");
    _jt.execute("CREATE TABLE inv_ar_unit (gkey BIGINT, complex_gkey BIGINT, eq_id VARCHAR(20), eq_role VARCHAR(20),"
        + " damage VARCHAR(20), sparcs_damage_code VARCHAR(20), dmgs_gkey BIGINT, bad_nbr VARCHAR(20), is_folded BOOLEAN,"
        + " is_reserved BOOLEAN, placarded VARCHAR(20), condition_id VARCHAR(20), arrive_eqbo_type VARCHAR(20),"
        + " arrive_eqbo_nbr VARCHAR(20), depart_eqbo_type VARCHAR(20), depart_eqbo_nbr VARCHAR(20), mnr_status_id VARCHAR(20))");
    _jt.execute("CREATE TABLE inv_ar_unit_equip (gkey BIGINT, unit_gkey BIGINT, detach_time TIMESTAMP, eq_id VARCHAR(20),"
        + " eq_role VARCHAR(20), damage VARCHAR(20), sparcs_damage_code VARCHAR(20), dmgs_gkey BIGINT, bad_nbr VARCHAR(20),"
        + " is_folded BOOLEAN, is_reserved BOOLEAN, placarded VARCHAR(20), condition_id VARCHAR(20), arrive_eqbo_type VARCHAR(20),"
        + " arrive_eqbo_nbr VARCHAR(20), depart_eqbo_type VARCHAR(20), depart_eqbo_nbr VARCHAR(20), mnr_status_id VARCHAR(20))");
    // Pairs of unit id and chassis id. Each departed unit gets its archive copy, and each chassis
    // exists in reference data before the job runs.
    final String[][] ids = {{"ARJU2000010", "ARJC200001"}, {"ARJU2000025", "ARJC200002"}};
    final ArchiveUnit[] archived = new ArchiveUnit[ids.length];
    UserContext user = user();
    new PersistenceTemplate(user).invokeRunnable(() -> {
      try {
        for (int i = 0; i < ids.length; i++) {
          Chassis.findOrCreateChassis(ids[i][1], "2200", DataSourceEnum.TESTING);
          Unit unit = InventoryTestUtils.makeUfv(ids[i][0], UfvTransitStateEnum.S70_DEPARTED).getUfvUnit();
          // The departed unit is cloned into an archive object, and its archive visit set is
          // replaced by an empty set before saving.
          archived[i] = (ArchiveUnit) ArgoDatabasePurgeBean.cloneArchiveObject(unit);
          archived[i].setArUnitArUfvSet(new HashSet());
          HibernateApi.getInstance().save(archived[i]);
        }
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      // Inserted inside the unit of work, where the thread's complex and operator are read.
      _jt.update("INSERT INTO argo_complex (gkey, opr_gkey) VALUES (?, ?)",
          new Object[]{ContextHelper.getThreadComplex().getCpxGkey(), ContextHelper.getThreadOperator().getOprGkey()});
    }).throwIfError();
    for (int i = 0; i < ids.length; i++) {
      Long gkey = archived[i].getArUnitGkey();
      // These archive rows are inserted by JDBC. For a unit of gkey g, the primary equipment row
      // takes gkey 10g with bad number B7, and the chassis row takes 10g+1 as CARRIAGE; for
      // example, g = 5 gives 50 and 51.
      _jt.update("INSERT INTO inv_ar_unit (gkey, complex_gkey) VALUES (?, ?)",
          new Object[]{gkey, archived[i].getArUnitComplex().getCpxGkey()});
      _jt.update("INSERT INTO inv_ar_unit_equip (gkey, unit_gkey, eq_id, eq_role, bad_nbr) VALUES (?, ?, ?, 'PRIMARY', 'B7')",
          new Object[]{gkey * 10, gkey, ids[i][0]});
      _jt.update("INSERT INTO inv_ar_unit_equip (gkey, unit_gkey, eq_id, eq_role) VALUES (?, ?, ?, 'CARRIAGE')",
          new Object[]{gkey * 10 + 1, gkey, ids[i][1]});
    }

    // Runs the archive job at once for the user; its result must be null.
    assertNull(QuartzJobs.runNow("archiveUnitUpgradeJob", user));
    for (int i = 0; i < ids.length; i++) {
      // Each unit now has an archive carriage unit with the chassis id, the role CARRIAGE and the
      // very same complex object.
      ArchiveUnit chassisCopy = archived[i].getArUnitArchiveCarriageUnit();
      assertEquals(ids[i][1], chassisCopy.getArUnitId());
      assertEquals(EqUnitRoleEnum.CARRIAGE, chassisCopy.getArUnitEqRole());
      assertSame(archived[i].getArUnitComplex(), chassisCopy.getArUnitComplex());
      // The unit's own row took its id, role and bad number from its PRIMARY equipment row, for
      // example ARJU2000010 PRIMARY B7.
      assertEquals(ids[i][0] + " PRIMARY B7", _jt.queryForObject("SELECT eq_id || ' ' || eq_role || ' ' || bad_nbr FROM inv_ar_unit"
          + " WHERE gkey = ?", new Object[]{archived[i].getArUnitGkey()}, String.class));
    }
  }

  /**
   * Makes a new user context from the launcher's settings on every call. It is used to open units
   * of work and to run the job.
   */
  private static UserContext user() throws Exception {
    return InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
  }
}
