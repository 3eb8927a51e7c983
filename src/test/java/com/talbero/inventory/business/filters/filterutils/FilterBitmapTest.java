/*
 * Round-trips a set of flag filter items through FilterBitmap. getBitmapsMap packs the items into
 * the four integers. The four-argument constructor and populateFilterItemList then rebuild items
 * from those integers into a list, and the test checks each field's value and XPS type.
 */
package com.talbero.inventory.business.filters.filterutils;

import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.AllocationFilterItem;
import com.talbero.inventory.business.filters.ISavedFilterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A saved filter's flag items stored as the four bitmaps XPS reads, and read back: value bit 0 = use care,
 * bit 1 = care, bit 2 = include; BITMAP_1 fields in CARE1/INCL1, BITMAP_2 fields (bit 32 on) in CARE2/INCL2.
 */
public class FilterBitmapTest {

  @Test
  public void filterItemsGoIntoBitmapsAndComeBack() {
    Set<ISavedFilterItem> items = new HashSet<ISavedFilterItem>();
    // Value 7 sets all three bits, so bit 5 lands in both CARE1 and INCL1 as 32.
    items.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISHZ", "7", null));          // bit 5
    // Value 3 has care but no include, so bit 2 adds 4 to CARE1 only.
    items.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISRF", "3", null));          // bit 2
    // Value 4 is include alone, adding 1 << 20 to INCL1 and nothing to CARE1.
    items.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "CONTAINER", "4", null));     // bit 20
    // BITMAP_2 bit 37 is bit 37 - 32 = 5 of its word; include alone puts 32 in INCL2.
    items.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "VESSEL_DEPART", "4", null)); // bit 37
    // Bit 42 becomes bit 10 of the second word; value 5 has use care and include but not care, so
    // CARE2 stays 0.
    items.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "ISMN", "5", null));          // bit 42
    // The expected sums below leave no room for this unknown field, so it adds no bit.
    items.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "NO_SUCH_FLAG", "7", null));

    Map<String, Integer> bitmaps = new FilterBitmap().getBitmapsMap(items);
    assertEquals(32 + 4, bitmaps.get(FilterBitmap.CARE1).intValue());
    assertEquals(0, bitmaps.get(FilterBitmap.CARE2).intValue());
    assertEquals(32 + (1 << 20), bitmaps.get(FilterBitmap.INCL1).intValue());
    assertEquals((1 << 5) + (1 << 10), bitmaps.get(FilterBitmap.INCL2).intValue());

    List<ISavedFilterItem> back = new ArrayList<ISavedFilterItem>();
    // The constructor takes the four words in the order CARE1, CARE2, INCL1, INCL2.
    new FilterBitmap(bitmaps.get(FilterBitmap.CARE1), bitmaps.get(FilterBitmap.CARE2), bitmaps.get(FilterBitmap.INCL1),
        bitmaps.get(FilterBitmap.INCL2)).populateFilterItemList(new AllocationFilter(), back);
    Map<String, String> values = new HashMap<String, String>();
    Map<String, FilterItemXpsTypeEnum> types = new HashMap<String, FilterItemXpsTypeEnum>();
    // The rebuilt list also holds flags that were never given, which the LIFT_SINGLE and ISPL
    // checks rely on.
    for (ISavedFilterItem item : back) {
      values.put(item.getField(), item.getValue());
      types.put(item.getField(), item.getXpsType());
    }
    assertEquals("7", values.get("ISHZ"));
    assertEquals("3", values.get("ISRF"));
    assertEquals("4", values.get("CONTAINER"));
    assertEquals("4", values.get("VESSEL_DEPART"));
    assertEquals("5", values.get("ISMN"));
    // flags not given: 0 without use care, 1 (use care, not cared) with it
    assertEquals("0", values.get("LIFT_SINGLE"));
    assertEquals("1", values.get("ISPL"));
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, types.get("VESSEL_DEPART"));
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, types.get("ISHZ"));
  }
}
