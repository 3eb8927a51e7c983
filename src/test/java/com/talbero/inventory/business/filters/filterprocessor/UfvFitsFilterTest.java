/*
 * Builds allocation filters that are never saved, each holding one TEXT_FIELDS item, and checks
 * which yard units satisfy the filter's executable base predicate. Each helper gives the item its
 * predicate, links item and filter both ways and builds the base predicate from the items, in that
 * order. The tests cover the reefer flag ISRF, the minimum temperature TLRG and the negated stop
 * letter RLSE. Each test makes its units in one persistence transaction.
 */
package com.talbero.inventory.business.filters.filterprocessor;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.AllocationFilterItem;
import com.talbero.inventory.business.filters.ISavedFilterItem;
import com.talbero.inventory.business.filters.filterutils.SavedFilterUtils;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A saved allocation filter's reefer flag (ISRF) as the base predicate units are fitted against, as in
 * UfvFitsFilterBasePredicateSaTestSuite.testUfvFitsFilterBitmapsISRF: "3" takes only units that need no power,
 * "7" only those that do, "1" (not cared) gives no predicate.
 */
public class UfvFitsFilterTest {

  /**
   * Returns null when the filter gets no base predicate, the case that "1" produces.
   */
  private static PredicateIntf reeferFilterPredicate(String inValue) {
    AllocationFilter af = new AllocationFilter(ContextHelper.getThreadYard());
    af.setFilterName("T2 REEFERS " + inValue);
    AllocationFilterItem item = new AllocationFilterItem(FilterItemXpsTypeEnum.TEXT_FIELDS, "ISRF", inValue, ContextHelper.getThreadYard());
    SavedFilterUtils.addPredicateForTextItem("ISRF", inValue, item);
    item.setItemOwner(af);
    // A single-item set holds the filter's one item.
    af.setFilterItems(Collections.<ISavedFilterItem>singleton(item));
    af.setBasePredicate(SavedFilterUtils.createBasePredicate(af));
    // The null check is what lets the "1" case be asserted as having no predicate.
    return af.getFilterBasePredicate() == null ? null : af.getFilterBasePredicate().getExecutablePredicate();
  }

  @Test
  public void reeferFlagOfAFilterSelectsUnitsByPowerNeed() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      UnitFacilityVisit reefer = InventoryTestUtils.makeUfv("FLTU1000012", UfvTransitStateEnum.S40_YARD);
      // The reefer needs power and the dry unit does not, which are the two cases that "3" and "7"
      // split.
      reefer.getUfvUnit().updateRequiresPower(true);
      UnitFacilityVisit dry = InventoryTestUtils.makeUfv("FLTU1000028", UfvTransitStateEnum.S40_YARD);

      // "3" takes the dry unit and refuses the reefer.
      PredicateIntf noReefers = reeferFilterPredicate("3");
      assertFalse(noReefers.isSatisfiedBy(reefer));
      assertTrue(noReefers.isSatisfiedBy(dry));
      // "7" takes the reefer and refuses the dry unit.
      PredicateIntf reefersOnly = reeferFilterPredicate("7");
      assertTrue(reefersOnly.isSatisfiedBy(reefer));
      assertFalse(reefersOnly.isSatisfiedBy(dry));
      // "1" yields no base predicate, so the helper returns null.
      assertNull(reeferFilterPredicate("1"));
    }).throwIfError();
  }

  /** A saved filter's text item of the given field and value, as the base predicate units are fitted against. */
  private static PredicateIntf textFilterPredicate(String inField, String inValue) {
    // Built the same way as reeferFilterPredicate, but without the null check.
    AllocationFilter af = new AllocationFilter(ContextHelper.getThreadYard());
    af.setFilterName("T2 " + inField + " " + inValue);
    AllocationFilterItem item = new AllocationFilterItem(FilterItemXpsTypeEnum.TEXT_FIELDS, inField, inValue, ContextHelper.getThreadYard());
    SavedFilterUtils.addPredicateForTextItem(inField, inValue, item);
    item.setItemOwner(af);
    af.setFilterItems(Collections.<ISavedFilterItem>singleton(item));
    af.setBasePredicate(SavedFilterUtils.createBasePredicate(af));
    // Expects the value to yield a base predicate; a value that yields none would throw a
    // NullPointerException here.
    return af.getFilterBasePredicate().getExecutablePredicate();
  }

  /** A reefer's lowest temperature limit of -18 is taken as minus eighteen, not as "not 18". */
  @Test
  public void negativeTemperatureLimitSelectsUnitsOfThatLimit() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      UnitFacilityVisit frozen = InventoryTestUtils.makeUfv("FLTU1000033", "4530", UfvTransitStateEnum.S40_YARD);
      // The frozen unit's reefer requirements get a minimum of -18 degrees Celsius.
      frozen.getUfvUnit().getUnitGoods().ensureGdsReeferRqmnts().setRfreqTempLimitMinC(Double.valueOf(-18));
      UnitFacilityVisit chilled = InventoryTestUtils.makeUfv("FLTU1000049", "4530", UfvTransitStateEnum.S40_YARD);
      // The chilled unit's minimum of 2 is what -18 must not match.
      chilled.getUfvUnit().getUnitGoods().ensureGdsReeferRqmnts().setRfreqTempLimitMinC(Double.valueOf(2));

      // The leading minus of "-18" must be read as a sign; the frozen unit matches and the chilled
      // one does not.
      PredicateIntf minus18 = textFilterPredicate("TLRG", "-18");
      assertTrue(minus18.isSatisfiedBy(frozen));
      assertFalse(minus18.isSatisfiedBy(chilled));
    }).throwIfError();
  }

  /** A negated stop letter ("!R") leaves out the units stopped for rail and takes the others. */
  @Test
  public void negatedStopLetterLeavesOutTheStoppedUnits() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      UnitFacilityVisit stopped = InventoryTestUtils.makeUfv("FLTU1000054", UfvTransitStateEnum.S40_YARD);
      // Only this unit is stopped for rail.
      stopped.getUfvUnit().setUnitStoppedRail(Boolean.TRUE);
      UnitFacilityVisit free = InventoryTestUtils.makeUfv("FLTU1000060", UfvTransitStateEnum.S40_YARD);

      // "!R" negates the rail stop letter, so the stopped unit fails and the free one passes.
      PredicateIntf notRailStopped = textFilterPredicate("RLSE", "!R");
      assertFalse(notRailStopped.isSatisfiedBy(stopped));
      assertTrue(notRailStopped.isSatisfiedBy(free));
    }).throwIfError();
  }
}
