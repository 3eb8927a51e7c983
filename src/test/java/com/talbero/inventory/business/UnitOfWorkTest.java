/*
 * Builds a saved allocation filter with one ISRF text item and saves it. Within the same
 * transaction it reads the filter back by its pkey through FilterDbDataAccessor. It checks that
 * the read filter still has its one item, and that its predicate still tells a unit needing power
 * from a dry one.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.AllocationFilterItem;
import com.talbero.inventory.business.filters.ISavedFilterItem;
import com.talbero.inventory.business.filters.filterutils.SavedFilterUtils;
import com.talbero.inventory.business.filters.model.FilterDbDataAccessor;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.HashSet;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * What the host's persistence does around the module's units of work: a saved filter takes the items and predicates it
 * owns along.
 */
public class UnitOfWorkTest {

  /**
   * A user context built from the launcher's loaded settings.
   */
  private static UserContext user() throws Exception {
    return InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
  }

  @Test
  public void savedFilterIsReadBackWithItsItemsAndPredicate() throws Exception {
    new PersistenceTemplate(user()).invokeRunnable(() -> {
      UnitFacilityVisit reefer = InventoryTestUtils.makeUfv("UOWU1700011", UfvTransitStateEnum.S40_YARD);
      // The reefer needs power, which the ISRF value "7" selects.
      reefer.getUfvUnit().updateRequiresPower(true);
      UnitFacilityVisit dry = InventoryTestUtils.makeUfv("UOWU1700027", UfvTransitStateEnum.S40_YARD);
      AllocationFilter af = new AllocationFilter(ContextHelper.getThreadYard());
      af.setFilterName("T17 REEFERS");
      // A fixed pkey is how the read below finds the filter again.
      af.setPkey(Long.valueOf(1717001));
      AllocationFilterItem item = new AllocationFilterItem(FilterItemXpsTypeEnum.TEXT_FIELDS, "ISRF", "7", ContextHelper.getThreadYard());
      // The item gets its predicate before the base predicate is built from the items.
      SavedFilterUtils.addPredicateForTextItem("ISRF", "7", item);
      // Item and filter are linked both ways: owner on the item, item set on the filter.
      item.setItemOwner(af);
      af.setFilterItems(new HashSet<ISavedFilterItem>(Collections.singleton(item)));
      // Built from the filter's items, so it must follow setFilterItems.
      af.setBasePredicate(SavedFilterUtils.createBasePredicate(af));
      HibernateApi.getInstance().save(af);

      // The read happens in the same transaction as the save.
      PositionableFilter read = new FilterDbDataAccessor().getPositionableFilterFromPkey(Long.valueOf(1717001));
      assertEquals(1, read.getFilterItemList().size());
      PredicateIntf fits = read.getBasePredicate().getExecPredicate();
      assertTrue(fits.isSatisfiedBy(reefer));
      assertFalse(fits.isSatisfiedBy(dry));
    }).throwIfError();
  }
}
