/*
 * Holds the selected slot names as a sorted, concurrent set of strings and exposes them as a
 * read-only view or an array.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.presentation.ISelectionModel;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentSkipListSet;

public class SlotSelectionModel implements ISelectionModel<String> {

    public static final String BEAN_ID = "slotSelectionModel";

    public String getEventType() {
        return "slotEventType";
    }

    /**
     * Package-private; the set keeps each name once in ascending order and rejects null.
     */
    ConcurrentSkipListSet<String> _selectedSlots = new ConcurrentSkipListSet<String>() ;

    public Collection<String> get() {
        return Collections.unmodifiableCollection(_selectedSlots);
    }

    @Override
    public boolean add(String inSelected) {
        return _selectedSlots.add(inSelected);
    }

    public boolean addAll(Collection<String> inSelected) {
        return _selectedSlots.addAll(inSelected);
    }

    @Override
    public boolean remove(String inRemoved) {
        return _selectedSlots.remove(inRemoved);
    }

    public boolean removeAll(Collection<String> inRemoved) {
        return _selectedSlots.removeAll(inRemoved);
    }

    /**
     * Clears first, so the result reports whether the new names changed the emptied set; an empty
     * input leaves no selection and returns false.
     */
    public boolean replaceAll(Collection<String> inSelected) {
        clear();
        return addAll(inSelected);
    }

    public void clear() {
        _selectedSlots.clear();
    }

    /**
     * Returns the selected names in ascending order.
     */
    public String[] getAsArray() {
        return get().toArray(new String[_selectedSlots.size()]);
    }
}
