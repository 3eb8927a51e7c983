/*
 * Sorts four ids by length first and by natural order among equal lengths. The list the comparator
 * was built from is cleared before sorting, so the comparator must hold its own copy.
 */
package com.talbero.inventory.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class MultiComparatorTest {

    @Test
    public void laterComparatorsOnlyBreakTiesAndTheListIsCopied() {
        List<Comparator<String>> comparators = new ArrayList<>();
        comparators.add(Comparator.comparingInt(String::length));
        comparators.add(Comparator.naturalOrder());
        MultiComparator<String> comparator = new MultiComparator<>(comparators);
        comparators.clear();

        List<String> ids = new ArrayList<>(Arrays.asList("MSCU2", "AB", "ABCD1", "Z"));
        ids.sort(comparator);
        // Z (length 1) and AB (length 2) are placed by length. ABCD1 and MSCU2 tie at 5 and fall
        // to natural order, A before M.
        assertEquals(Arrays.asList("Z", "AB", "ABCD1", "MSCU2"), ids);
    }
}
