/*
 * Each test opens a fresh MobilePageDriver session, builds reefers in a unit of work, and calls
 * the InventoryMobileReeferMonitor entry points directly: initAction, executeAction with a form
 * list and a button, commitAction and getQueryResult. All of these share the driver's request
 * context and its map of form field changes. Values written to a form with set reach the program
 * through that map, and its answers are read back from the same map with value. Results are
 * checked on the unit objects and by a domain query on ReeferRecord.
 */
package com.talbero.inventory.web;

import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.ReeferRecord;
import com.talbero.inventory.business.units.Unit;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The mobile reefer monitor (InventoryMobileReeferMonitor) driven by its entry points: a reefer wanting power found by
 * its id shows when power was asked for, and gets the reading entered on its page recorded through the inventory
 * business facade; a reefer with several readings shows its latest.
 */
public class MobileReeferMonitorTest {

  /**
   * Recreated before each test, so session program data and form values do not carry over between
   * tests.
   */
  private MobilePageDriver _page;

  @Before
  public void start() throws Exception {
    _page = new MobilePageDriver();
  }

  @After
  public void stop() {
    // Clears this thread's request context, which the driver's constructor set.
    _page.stop();
  }

  @Test
  public void aReadingOfAReeferIsRecorded() throws Exception {
    final Unit[] unit = new Unit[1];
    _page.run(() -> {
      unit[0] = InventoryTestUtils.makeUfv("MYVU2230019", "4530", UfvTransitStateEnum.S40_YARD).getUfvUnit();
      // The reefer must both require power and want it, so that the monitor finds it and RM06
      // shows a request time.
      unit[0].setUnitRequiresPower(true);
      unit[0].updateWantPowered(Boolean.TRUE);
    });
    InventoryMobileReeferMonitor program = new InventoryMobileReeferMonitor();
    assertFalse(program.initAction(_page._rc, "duplicates", _page._data).hasError());
    _page.set("RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D, "MYVU2230019");
    // SEND with RM03, RM01 and RM_NAV looks up the id typed on RM03, and the unit found then shows
    // on RM04. The call must return null.
    assertNull(program.executeAction(_page._rc, "duplicates", Arrays.asList("RM03", "RM01", "RM_NAV"), _page._data,
        FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId()));
    assertEquals("MYVU2230019", _page.value("RM04", InventoryMobileGuiMetafield.RM_REEFER));
    assertNotNull(_page.value("RM06", InventoryMobileGuiMetafield.RM_REQ_TIME));

    // The reading is typed as text on RM04, and the commit stores it as the doubles -18.5 and
    // -19.0.
    _page.set("RM04", InventoryMobileGuiMetafield.RM_RETURN_TEMP, "-18.5");
    _page.set("RM04", InventoryMobileGuiMetafield.RM_SUPPLY_TEMP, "-19.0");
    _page.set("RM04", InventoryMobileGuiMetafield.RM_ON_POWER, Boolean.TRUE);
    program.commitAction(_page._rc, "duplicates", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
    // There must be exactly one ReeferRecord for this unit, so the commit makes a single record.
    List records = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ReeferRecord")
        .addDqPredicate(PredicateFactory.eq(InventoryField.RFREC_UNIT, unit[0])));
    assertEquals(1, records.size());
    assertEquals(Double.valueOf(-18.5), ((ReeferRecord) records.get(0)).getRfrecReturnTmp());
    assertEquals(Double.valueOf(-19.0), ((ReeferRecord) records.get(0)).getRfrecSupplyTmp());
    // ON_POWER true on the page also sets the unit's powered flag.
    assertTrue(unit[0].getUnitIsPowered());
  }

  @Test
  public void detailsShowTheLatestReading() throws Exception {
    _page.run(() -> {
      Unit unit = InventoryTestUtils.makeUfv("MYVU2230024", "4530", UfvTransitStateEnum.S40_YARD).getUfvUnit();
      unit.setUnitRequiresPower(true);
      for (int i = 0; i < 2; i++) {
        ReeferRecord reading = ReeferRecord.createReeferRecord(unit);
        // For i = 0 the time is 7,200,000 ms back (two hours) with -10.0; for i = 1 it is one hour
        // back with -18.5. The second reading is therefore the latest.
        reading.setRfrecTime(new Timestamp(System.currentTimeMillis() - (2 - i) * 3600000L));
        reading.updateReturnTmp(i == 0 ? -10.0 : -18.5);
      }
    });
    InventoryMobileReeferMonitor program = new InventoryMobileReeferMonitor();
    assertFalse(program.initAction(_page._rc, "duplicates", _page._data).hasError());
    _page.set("RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D, "MYVU2230024");
    assertNull(program.executeAction(_page._rc, "duplicates", Arrays.asList("RM03", "RM01", "RM_NAV"), _page._data,
        FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId()));
    // RM14 shows the newer reading's return temperature as text.
    assertEquals("-18.5", _page.value("RM14", InventoryMobileGuiMetafield.RM_LAST_RECORD_TEMP));
  }

  /** A stored page two pages past the end of the yard areas' list shows its last page. */
  @Test
  public void aPagePastTheEndShowsTheLastPage() throws Exception {
    _page.run(() -> {
      Unit unit = InventoryTestUtils.createInYardUfv(InventoryTestUtils.findOrCreateTestContainer("MYVU2230030", "4530"), "A12")
          .getUfvUnit();
      unit.setUnitRequiresPower(true);
      // A reefer that is not powered and wants power, placed at yard position A12, so that the
      // yard areas' list has an entry.
      unit.setUnitIsPowered(false);
      unit.updateWantPowered(Boolean.TRUE);
    });
    InventoryMobileReeferMonitor program = new InventoryMobileReeferMonitor();
    assertFalse(program.initAction(_page._rc, "duplicates", _page._data).hasError());
    // Page 3 is stored under YARD_AREA_PAGE before the query. The query for RM01 must set it back
    // to 1, the last page.
    N4MobileUtil.setLocalMapInUserSession(InventoryMobileReeferMonitor.YARD_AREA_PAGE, 3);
    List areas = program.getQueryResult(_page._rc, "RM01", new HashSet(), _page._data);
    assertFalse(areas.isEmpty());
    assertEquals(1, N4MobileUtil.getLocalMapInUserSession(InventoryMobileReeferMonitor.YARD_AREA_PAGE));
  }
}
