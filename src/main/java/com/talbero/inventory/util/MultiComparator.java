package com.talbero.inventory.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Encapsulates one or more comparators in order to provide compound comparison. This way, the main comparator will implement only the business rule for the comparison.
 * <p/>
 * The sequence of comparators is important. Once the first one deems the compared elements to not be equal, the following ones will not be used.
 *
 * @param <T>
 */

public final class MultiComparator<T> implements Comparator<T> {

    public MultiComparator(@NotNull List<Comparator<T>> inComparators) {
        // The list is copied, so later changes to the caller's list do not change the ordering. An
        // empty list makes every pair compare equal.
        _comparators = Collections.unmodifiableList(new ArrayList<>(inComparators));
    }

    @Override
    public int compare(T inA, T inB) {
        // The first non-zero result wins; later comparators only break ties.
        for (Comparator<T> comp : _comparators) {
            int result = comp.compare(inA, inB);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @NotNull
    private final List<Comparator<T>> _comparators;
}
