/*
 * Keeps the current selection of positionable entities as three sorted, concurrent sets of Long
 * keys, one each for UnitFacilityVisit, WorkInstruction and TbdUnit. Tuple-based methods route
 * each (entity type, key) pair through _entityTypeToSet to pick the set, while the typed methods
 * work on one set directly. get rebuilds tuples from all three sets in a fixed order, and the
 * replace methods clear before adding.
 */
package com.talbero.inventory.presentation;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.presentation.ISelectionModel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PositionableSelectionModel implements ISelectionModel<Tuple<String, Long>> {

    public static final String BEAN_ID = "positionableSelectionModel";

    public String getEventType() {
        return "positionablesEventType";
    }

    /**
     * Picks the backing set from the tuple's entity type name; it never returns null but throws
     * IllegalArgumentException for a null tuple or any other type, e.g. ("Yard", 7).
     */
    private final Function<Tuple<String, Long>, Set<Long>> _entityTypeToSet = new Function<Tuple<String, Long>, Set<Long>>() {

        @Override
        public @NotNull Set<Long> apply(@Nullable Tuple<String, Long> inTuple) {
            if (inTuple != null) {
                String entityType = inTuple.getFirst();
                if ("UnitFacilityVisit".equals(entityType)) {
                    return _selectedUfvs;
                } else if ("WorkInstruction".equals(entityType)) {
                    return _selectedWis;
                } else if ("TbdUnit".equals(entityType)) {
                    return _selectedTbds;
                } else {
                    throw new IllegalArgumentException("Entity type[" + entityType + "] not supported for Positionable selection model");
                }
            } else {
                throw new IllegalArgumentException("Tuple parameter is null");
            }
        }
    };

    /**
     * Skip-list sets keep keys unique and in ascending order and reject null elements.
     */
    private final ConcurrentSkipListSet<Long> _selectedUfvs = new ConcurrentSkipListSet<Long>();
    private final ConcurrentSkipListSet<Long> _selectedWis = new ConcurrentSkipListSet<Long>();
    private final ConcurrentSkipListSet<Long> _selectedTbds = new ConcurrentSkipListSet<Long>();


    /**
     * Returns an immutable snapshot: all UFV tuples, then WI, then TBD, each ascending by key,
     * e.g. UFV {9, 3} and WI {5} give (UFV,3), (UFV,9), (WI,5).
     */
    public Collection<Tuple<String, Long>> get() {
        ImmutableList.Builder<Tuple<String, Long>> positionableBuilder = new ImmutableList.Builder<Tuple<String, Long>>();
        return positionableBuilder
                .addAll(getTuples(_selectedUfvs, "UnitFacilityVisit"))
                .addAll(getTuples(_selectedWis, "WorkInstruction"))
                .addAll(getTuples(_selectedTbds, "TbdUnit"))
                .build();
    }

    @Override
    public boolean add(Tuple<String, Long> inSelected) {
        // The tuple is routed first, so a null or unsupported tuple throws here before the null
        // check below is reached; the result is false when the key was already selected.
        Set<Long> set = _entityTypeToSet.apply(inSelected);
        return (inSelected != null && set != null && set.add(inSelected.getSecond()));
    }

    /**
     * Null input returns false. The result is false if any key was already present, yet the loop
     * still adds the rest: [(UFV,5),(UFV,5),(WI,2)] adds 5 and 2 and returns false. An unsupported
     * type throws midway, keeping keys added before it.
     */
    public boolean addAll(Collection<Tuple<String, Long>> inSelected) {
        if (inSelected == null) {
            return false;
        }
        boolean allAdded = true;
        for (Tuple<String, Long> stringLongTuple : inSelected) {
            Set<Long> set = _entityTypeToSet.apply(stringLongTuple);
            if (set != null && !set.add(stringLongTuple.getSecond())) {
                allAdded = false;
            }
        }
        return allAdded;
    }

    @Override
    public boolean remove(Tuple<String, Long> inRemoved) {
        Set<Long> set = _entityTypeToSet.apply(inRemoved);
        return inRemoved != null && set != null && set.remove(inRemoved.getSecond());
    }

    /**
     * Mirrors addAll: false when any listed key was not selected, while every other listed key is
     * still removed.
     */
    public boolean removeAll(Collection<Tuple<String, Long>> inRemoved) {
        if (inRemoved == null) {
            return false;
        }
        boolean allRemoved = true;
        for (Tuple<String, Long> stringLongTuple : inRemoved) {
            Set<Long> set = _entityTypeToSet.apply(stringLongTuple);
            if (set != null && !set.remove(stringLongTuple.getSecond())) {
                allRemoved = false;
            }
        }
        return allRemoved;
    }

    /**
     * Clears all three sets, not just the types present in the input, so a null argument leaves an
     * empty selection and returns false.
     */
    public boolean replaceAll(Collection<Tuple<String, Long>> inSelected) {
        clear();
        return addAll(inSelected);
    }

    public void clear() {
        _selectedUfvs.clear();
        _selectedWis.clear();
        _selectedTbds.clear();
    }

    /**
     * Typed adders and removers skip the type routing and return the set's own add, addAll, remove
     * or removeAll result; the bulk forms are true if the set changed at all.
     */
    public boolean addUfvKeyToSelection(@NotNull Long inGkey) {
        return _selectedUfvs.add(inGkey);
    }

    public boolean addUfvKeysToSelection(@NotNull Collection<Long> inGkeys) {
        return _selectedUfvs.addAll(inGkeys);
    }

    public boolean addWiKeyToSelection(@NotNull Long inGkey) {
        return _selectedWis.add(inGkey);
    }

    public boolean addWiKeysToSelection(@NotNull Collection<Long> inGkeys) {
        return _selectedWis.addAll(inGkeys);
    }

    public boolean addTbdUnitKeyToSelection(@NotNull Long inGkey) {
        return _selectedTbds.add(inGkey);
    }

    public boolean addTbdUnitKeysToSelection(@NotNull Collection<Long> inGkeys) {
        return _selectedTbds.addAll(inGkeys);
    }

    public boolean removeUfvKeyToSelection(@NotNull Long inGkey) {
        return _selectedUfvs.remove(inGkey);
    }

    public boolean removeUfvKeysToSelection(@NotNull Collection<Long> inGkeys) {
        return _selectedUfvs.removeAll(inGkeys);
    }

    public boolean removeWiKeyToSelection(@NotNull Long inGkey) {
        return _selectedWis.remove(inGkey);
    }

    public boolean removeWiKeysToSelection(@NotNull Collection<Long> inGkeys) {
        return _selectedWis.removeAll(inGkeys);
    }

    public boolean removeTbdUnitKeyToSelection(@NotNull Long inGkey) {
        return _selectedTbds.remove(inGkey);
    }

    public boolean removeTbdUnitKeysToSelection(@NotNull Collection<Long> inGkeys) {
        return _selectedTbds.removeAll(inGkeys);
    }

    /**
     * The unmodifiable view is live, so it shows later changes to the selection.
     */
    public Collection<Long> getUfvSelection() {
        return Collections.unmodifiableCollection(_selectedUfvs);
    }

    public Serializable[] getUfvSelectionAsArray() {
        Collection<Long> ufvSelection = getUfvSelection();
        // Copies the keys in ascending order into a Serializable array sized to the current count.
        return ufvSelection.toArray(new Serializable[ufvSelection.size()]);
    }

    public Collection<Long> getWiSelection() {
        return Collections.unmodifiableCollection(_selectedWis);
    }

    public Serializable[] getWiSelectionAsArray() {
        Collection<Long> wiSelection = getWiSelection();
        return wiSelection.toArray(new Serializable[wiSelection.size()]);
    }

    public Collection<Long> getTbdUnitSelection() {
        return Collections.unmodifiableCollection(_selectedTbds);
    }

    public Serializable[] getTbdUnitSelectionAsArray() {
        Collection<Long> tbdUnitSelection = getTbdUnitSelection();
        return tbdUnitSelection.toArray(new Serializable[tbdUnitSelection.size()]);
    }

    public void clearUfvSelection() {
        _selectedUfvs.clear();
    }

    public void clearWiSelection() {
        _selectedWis.clear();
    }

    public void clearTbdUnitSelection() {
        _selectedTbds.clear();
    }

    /**
     * A null collection leaves that type's selection as it is; a non-null one, even empty,
     * replaces it, e.g. (null, [], [4]) keeps the UFVs, clears the WIs and sets the TBDs to {4}.
     */
    public void replaceAllPositionables(@Nullable Collection<Long> inUfvGkeys, @Nullable Collection<Long> inWiGkeys, @Nullable Collection<Long> inTbdUnitGkeys) {
        if (inUfvGkeys != null) {
            clearUfvSelection();
            _selectedUfvs.addAll(inUfvGkeys);
        }

        if (inWiGkeys != null) {
            clearWiSelection();
            _selectedWis.addAll(inWiGkeys);
        }

        if (inTbdUnitGkeys != null) {
            clearTbdUnitSelection();
            _selectedTbds.addAll(inTbdUnitGkeys);
        }
    }

    /**
     * Unlike replaceAllPositionables this keeps existing keys and merges the new ones in; null
     * collections are skipped.
     */
    public void addAllPositionables(Collection<Long> inUfvGkeys, Collection<Long> inWiGkeys, Collection<Long> inTbdUnitGkeys) {
        if (inUfvGkeys != null){
            _selectedUfvs.addAll(inUfvGkeys);
        }
        if (inWiGkeys != null){
            _selectedWis.addAll(inWiGkeys);
        }
        if (inTbdUnitGkeys != null){
            _selectedTbds.addAll(inTbdUnitGkeys);
        }
    }

    private static ImmutableList<Tuple<String, Long>> getTuples(Collection<Long> inSelection, final String inType) {
        return FluentIterable.from(inSelection).transform(new Function<Long, Tuple<String, Long>>() {
            @Override
            public Tuple<String, Long> apply(@Nullable Long inGkey) {
                // The source sets cannot hold null, so every key reaching here is non-null.
                assert inGkey != null;
                return Tuple.create(inType, inGkey);
            }
        }).toList();
    }
}
