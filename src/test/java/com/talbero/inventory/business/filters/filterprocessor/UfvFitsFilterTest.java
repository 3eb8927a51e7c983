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

  private static PredicateIntf reeferFilterPredicate(String inValue) {
    AllocationFilter af = new AllocationFilter(ContextHelper.getThreadYard());
    af.setFilterName("T2 REEFERS " + inValue);
    AllocationFilterItem item = new AllocationFilterItem(FilterItemXpsTypeEnum.TEXT_FIELDS, "ISRF", inValue, ContextHelper.getThreadYard());
    SavedFilterUtils.addPredicateForTextItem("ISRF", inValue, item);
    item.setItemOwner(af);
    af.setFilterItems(Collections.<ISavedFilterItem>singleton(item));
    af.setBasePredicate(SavedFilterUtils.createBasePredicate(af));
    return af.getFilterBasePredicate() == null ? null : af.getFilterBasePredicate().getExecutablePredicate();
  }

  @Test
  public void reeferFlagOfAFilterSelectsUnitsByPowerNeed() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      UnitFacilityVisit reefer = InventoryTestUtils.makeUfv("FLTU1000012", UfvTransitStateEnum.S40_YARD);
      reefer.getUfvUnit().updateRequiresPower(true);
      UnitFacilityVisit dry = InventoryTestUtils.makeUfv("FLTU1000028", UfvTransitStateEnum.S40_YARD);

      PredicateIntf noReefers = reeferFilterPredicate("3");
      assertFalse(noReefers.isSatisfiedBy(reefer));
      assertTrue(noReefers.isSatisfiedBy(dry));
      PredicateIntf reefersOnly = reeferFilterPredicate("7");
      assertTrue(reefersOnly.isSatisfiedBy(reefer));
      assertFalse(reefersOnly.isSatisfiedBy(dry));
      assertNull(reeferFilterPredicate("1"));
    }).throwIfError();
  }
}
