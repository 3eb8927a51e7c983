/*
 * Checks that a sample xps AllocFilter converts into an equivalent saved AllocationFilter: the
 * sample is prepared, copied over by SavedFilterUtils.populateFromXpsFilter, then compared against
 * the text-field map.
 */
package com.talbero.inventory.business.filters.filterutils;

import com.talbero.inventory.business.filters.AfTextFields;
import com.talbero.inventory.business.filters.AfWtArray;
import com.talbero.inventory.business.filters.AllocFilter;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Test the filter conversions from xps filters to equivalent saved filter for allocation filters.
 */
public class AllocationFilterConversionsSaTestSuite extends AbstractInventoryTestCase {

  public AllocationFilterConversionsSaTestSuite(@NotNull String inTestName) {
    super(inTestName);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();

    // Runs after super.setUp(), so DEBUG replaces whatever level the base setup left on this
    // class's logger.
    LOGGER.setLevel(Level.DEBUG);
  }

  public void testAllocationFilterConversion() {
    AllocFilter xpsAllocFilter = new AllocFilter();

    final Map<String, String> mapTextFields = new HashMap<>();
    // This same map instance is later handed to the assertion, so whatever it holds after this
    // call becomes the expected text values.
    FilterTestUtils.prepareSampleXpsFilter(xpsAllocFilter, AfTextFields::new, AfWtArray::new, mapTextFields);

    final AllocationFilter allocationFilter = new AllocationFilter();
    SavedFilterUtils.populateFromXpsFilter(allocationFilter, xpsAllocFilter);

    // The map, 55 and an empty list are the expected values the converted filter is checked
    // against.
    FilterTestUtils.assertSavedFilterValues(allocationFilter, mapTextFields, 55, Collections.emptyList());
  }

  private static final Logger LOGGER = Logger.getLogger(AllocationFilterConversionsSaTestSuite.class);
}
