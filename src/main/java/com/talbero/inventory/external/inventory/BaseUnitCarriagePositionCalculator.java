package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.api.ArgoXpsUtils;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.inventory.business.api.InventoryControlUtils;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkInstructionHbr;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default calculation of the next free position slot on a carriage (chassis, bomb cart or cassette)
 * for a dispatched WorkInstruction, based on the slot labels of the carriage equipment type and the
 * units already carried or planned on it.
 */
public class BaseUnitCarriagePositionCalculator extends AbstractExtensionCallback implements EUnitCarriagePositionCalculator {

    /**
     * Shared by all calls on this instance. Each call to getNextPositionIndexForUnitLength
     * overwrites it, and the slot start, end, increment, loop condition and neighbour blocking all
     * read it.
     */
    protected boolean _isLoadCabFirst;

    protected static final String ALLOWED_UNIT_LAYOUT_FOR_TRKDIR = "2020";

    /**
     * Return the next available position slot on a carriage for the dispatched WorkInstruction
     *
     * @param inCarriageEquipmentType
     * @param inDispatchWI
     * @param inCandidateWIs
     * @return the 1-based position slot or null if none could be found
     */
    @Nullable
    @Override
    public Integer getNextPositionSlotOnCarriage(@Nullable final EquipType inCarriageEquipmentType, @Nullable final WorkInstruction inDispatchWI, @Nullable final List<WorkInstruction> inCandidateWIs) {
        // Every invalid input is logged and answered with null, never with an exception.
        if (!isValidArguments(inCarriageEquipmentType, inDispatchWI, inCandidateWIs)) {
            return null;
        }

        return getNextPositionIndexForUnitLength(inCarriageEquipmentType, inDispatchWI, inCandidateWIs);
    }

    /**
     * Validate the arguments received and be somewhat specific
     *
     * @param inCarriageEquipmentType
     * @param inDispatchWI
     * @param inCandidateWIs
     * @return
     */
    protected boolean isValidArguments(@Nullable final EquipType inCarriageEquipmentType, @Nullable final WorkInstruction inDispatchWI, @Nullable final List<WorkInstruction> inCandidateWIs) {
        if (inCarriageEquipmentType == null || inDispatchWI == null || inCandidateWIs == null || inCandidateWIs.isEmpty()) {
            LOGGER.error("Invalid arguments. Cannot calculate next position slot on carriage: " + inCarriageEquipmentType);
            return false;
        }

        if (!isCarriageEquipment(inCarriageEquipmentType)) {
            LOGGER.error("Invalid arguments. Equipment " + inCarriageEquipmentType + " is not a carriage equipment. Cannot calculate position slot");
            return false;
        }

        // The dispatch WI must be one of the candidates, because the TRKDIR layout looks up its
        // rank in the candidate list sorted by sequence.
        if (!inCandidateWIs.contains(inDispatchWI)) {
            LOGGER.error("Invalid arguments. Dispatch " + inDispatchWI.describeWi() + " is not part of the Candidate WorkInstruction list");
            return false;
        }

        final String allowedPositions = inCarriageEquipmentType.getEqtypSlotLabels();
        if (allowedPositions == null || allowedPositions.isEmpty()) {
            LOGGER.error("No position slot labels specified for equipment type " + inCarriageEquipmentType + ". Cannot calculate position index.");
            return false;
        }

        return true;
    }

    /**
     * Find the next open location for the unit length
     *
     * @param inCarriageEquipmentType
     * @param inDispatchWI
     * @param inCandidateWIs
     * @return Integer
     */
    @Nullable
    protected Integer getNextPositionIndexForUnitLength(@NotNull final EquipType inCarriageEquipmentType, @NotNull final WorkInstruction inDispatchWI, @NotNull final List<WorkInstruction> inCandidateWIs) {
        // The dispatch unit's length decides which slot indices are tried (even indices for 20,
        // odd indices for 40).
        final UnitFacilityVisit ufv = inDispatchWI.getWiUfv();
        final EquipBasicLengthEnum unitLength = ufv.getUfvUnit().getBasicLength();
        // This must run before calculateOccupiedPositionSlots and the slot search, because both
        // read _isLoadCabFirst.
        _isLoadCabFirst = isLoadCabFirst(unitLength, inCandidateWIs);

        // These are the candidates already carried or planned to a slot. The dispatch WI is among
        // them if its unit already has a valid slot.
        final List<WorkInstruction> unitsOnCarriage = getWIsForUnitsOnCarriage(inCandidateWIs);

        final List<String> allowedPositionSlots = getAllowedPositionSlotsForEquipmentType(inCarriageEquipmentType);

        // This is null if any carried or planned unit has no resolvable slot, an out-of-range
        // slot, or a 40 unit at index 0.
        final List<String> occupiedPositionSlots = calculateOccupiedPositionSlots(unitsOnCarriage, allowedPositionSlots, inCarriageEquipmentType);
        if (occupiedPositionSlots == null) {
            return null;
        }

        Integer index = null;

        // Use the traffic direction (TRKDIR) layout if it applies
        final int[] layoutForUnitLength = getPossibleLayoutOfSlotsForUnitLength(inDispatchWI, inCandidateWIs);
        // TRKDIR is used only when the candidates form exactly a 20+20 layout and the slot labels
        // have the five-slot TRKDIR shape. Otherwise the plain cab-first or rear-first scan is
        // used.
        if (layoutForUnitLength != null && isAllowedPositionSlotsValidForTrkdir(allowedPositionSlots)) {
            LOGGER.debug("Possible Layout for Unit Length: " + Arrays.toString(layoutForUnitLength));

            index = findValidOpenLocationForUnitLengthLayout(allowedPositionSlots, occupiedPositionSlots, unitLength, layoutForUnitLength);
        } else {
            index = findValidOpenLocation(allowedPositionSlots, occupiedPositionSlots, unitLength);
        }

        if (index != null) {
            return index;
        }

        LOGGER.error("Could not find a valid (and available) position for unit of length " + unitLength + ". Current (or projected) occupancy is: " + occupiedPositionSlots.toString() + ". Returning null.");

        return null;
    }

    /**
     * Find a valid open location for the unit length
     * @param inAllowedPositionSlots
     * @param inOccupiedPositionSlots
     * @param inUnitLength
     * @return
     */
    @Nullable
    protected Integer findValidOpenLocation(@NotNull final List<String> inAllowedPositionSlots, @NotNull final List<String> inOccupiedPositionSlots, @NotNull final EquipBasicLengthEnum inUnitLength) {
        // The scan visits every other index. With cab first, 20 tries 0, 2, 4 and 40 tries 1, 3.
        // With rear first, 20 tries 4, 2, 0 and 40 tries 3, 1.
        final int startIndex = getSlotStartIndex(inUnitLength);
        final int endIndex = getSlotEndIndex(inUnitLength);
        final int increment = getSlotIndexIncrement();
        final boolean condition = getSlotIndexCondition();
        // The condition flips with the direction: <= when counting up from the cab, >= when
        // counting down from the rear.
        for (int i = startIndex; condition ? i <= endIndex : i >= endIndex; i += increment) {
            if (isPositionSlotAvailableAndNotOccupied(inAllowedPositionSlots, inOccupiedPositionSlots, inUnitLength, i)) {
                // The stored index is 0-based and the returned slot is 1-based. Index 2, for
                // example, is returned as slot 3.
                return i + 1;
            }
        }
        return null;
    }

    /**
     * A 40 is centred on an odd index so that it covers that index and both neighbours. At index 1
     * it spans 0 to 2, and at index 3 it spans 2 to 4.
     */
    protected int getSlotStartIndex(@NotNull final EquipBasicLengthEnum inBasicLengthEnum) {
        if (EquipBasicLengthEnum.BASIC20.equals(inBasicLengthEnum)) {
            return _isLoadCabFirst ? 0: 4;
        }

        // Default is BASIC40
        return _isLoadCabFirst ? 1 : 3;
    }

    protected int getSlotEndIndex(@NotNull final EquipBasicLengthEnum inBasicLengthEnum) {
        if (EquipBasicLengthEnum.BASIC20.equals(inBasicLengthEnum)) {
            return _isLoadCabFirst ? 4 : 0;
        }

        // Default is BASIC40
        return _isLoadCabFirst ? 3 : 1;
    }

    /**
     * This must agree with getSlotIndexCondition, or the loop in findValidOpenLocation either
     * never runs or never stops.
     */
    protected int getSlotIndexIncrement() {
        return _isLoadCabFirst ? 2 : -2;
    }

    protected boolean getSlotIndexCondition() {
        return _isLoadCabFirst;
    }

    /**
     * Find a valid open location for the unit length layout
     * @param inAllowedPositionSlots
     * @param inOccupiedPositionSlots
     * @param inUnitLength
     * @return
     */
    @Nullable
    protected Integer findValidOpenLocationForUnitLengthLayout(@NotNull final List<String> inAllowedPositionSlots, @NotNull final List<String> inOccupiedPositionSlots, @NotNull final EquipBasicLengthEnum inUnitLength, int[] inLayoutForUnitLength) {
        for (final int possibleSlot : inLayoutForUnitLength) {
            // Layout entries are 1-based slots. Slot 3 maps to index 2.
            final int index = possibleSlot - 1;
            if (isPositionSlotAvailableAndNotOccupied(inAllowedPositionSlots, inOccupiedPositionSlots, inUnitLength, index)) {
                return index + 1;
            }
        }
        return null;
    }

    /**
     * Check if position slot is available and not occupied
     * @return
     */
    protected boolean isPositionSlotAvailableAndNotOccupied(@NotNull final List<String> inAllowedPositionSlots, @NotNull final List<String> inOccupiedPositionSlots, @NotNull final EquipBasicLengthEnum inUnitLength, int inIndex) {
        if (inIndex >= inAllowedPositionSlots.size()) {
            return false;
        }
        LOGGER.debug("Occupancy at " + inIndex + " is [" + inOccupiedPositionSlots.get(inIndex) + "] and slot label for that index is [" + inAllowedPositionSlots.get(inIndex) + "]");
        // An empty occupancy entry means free. A WI gkey or "X" means taken. An empty slot label
        // means the equipment has no slot there.
        if (!inOccupiedPositionSlots.get(inIndex).isEmpty() || inAllowedPositionSlots.get(inIndex).isEmpty()) {
            return false;
        }

        // Check the neighbouring slots if the current WI is a 40 foot unit
        if (EquipBasicLengthEnum.BASIC40.equals(inUnitLength) && (!inOccupiedPositionSlots.get(inIndex - 1).isEmpty() || !inOccupiedPositionSlots.get(inIndex + 1).isEmpty())) {
            LOGGER.debug("While the slot at the calculated index (" + inIndex + ") is free, a neighboring slot is not and as such cannot be used.");
            return false;
        }

        LOGGER.debug("Found slot " + inIndex + " (and neighbors) empty and with allowed slot label " + inAllowedPositionSlots.get(inIndex) + ". Sending ISO version of index.");
        return true;
    }

    /**
     * Based on the WorkInstructions already planned on the carriage, calculate the occupied position slots for the
     * truck/carriage
     *
     * @param inWIsOnCarriage
     * @param inAllowedPositionSlots
     * @param inCarriageEquipmentType
     * @return List of Occupied Position Slot Strings, or null if a position could not be determined
     */
    @Nullable
    protected List<String> calculateOccupiedPositionSlots(@NotNull final List<WorkInstruction> inWIsOnCarriage, @NotNull final List<String> inAllowedPositionSlots, @NotNull final EquipType inCarriageEquipmentType) {
        // Occupancy is always five entries, whatever the number of slot labels. Arrays.asList
        // gives a fixed-size list, so set works but add does not.
        final List<String> occupiedPositionSlots = Arrays.asList("", "", "", "", "");
        for (WorkInstruction wi : inWIsOnCarriage) {
            final String wiPositionSlotOnCarriage = getPositionSlotOnCarriage(wi);
            if (wiPositionSlotOnCarriage == null) {
                return null;
            }

            // Occupied position index starts with 0 being the left most position slot.
            final Integer wiOccupiedSlotIndex = InventoryControlUtils.getPositionIndexFromSlotString(wiPositionSlotOnCarriage, inCarriageEquipmentType);
            LOGGER.debug(wi.describeWi() + " With positionSlot " + wiPositionSlotOnCarriage + " is at slot index " + wiOccupiedSlotIndex);

            // Any unit whose slot cannot be mapped makes the whole calculation give up, instead of
            // ignoring that unit.
            if (wiOccupiedSlotIndex == null || wiOccupiedSlotIndex < 0 || wiOccupiedSlotIndex >= inAllowedPositionSlots.size() || wiOccupiedSlotIndex >= occupiedPositionSlots.size()) {
                LOGGER.error("Found a WorkInstruction (" + wi.describeWi() + ") on the carriage with an unexpected position: " + wiPositionSlotOnCarriage + ". Cannot calculate next position slot!");
                return null;
            }

            LOGGER.debug("Found WI " + wi.describeWi() + " occupying slot: " + wiOccupiedSlotIndex);

            // The gkey marks the real unit. A later WI mapped to the same index overwrites an
            // earlier one.
            occupiedPositionSlots.set(wiOccupiedSlotIndex, wi.getWiGkey().toString()); // Mark the slot with the WI GKEY

            // Blocking depends on the carried unit's length, not the dispatch unit's length.
            if (!tryMarkingNeighbouringSlotsAsBlocked(occupiedPositionSlots, wi.getWiUfv().getBasicLength(), wiOccupiedSlotIndex)) {
                return null;
            }
        }

        return occupiedPositionSlots;
    }

    /**
     * Returns false if the occupied slot index is invalid
     * @param inOccupiedPositionSlots
     * @param inUnitLength
     * @param inWiOccupiedSlotIndex
     * @return
     */
    protected boolean tryMarkingNeighbouringSlotsAsBlocked(@NotNull final List<String> inOccupiedPositionSlots, @NotNull final EquipBasicLengthEnum inUnitLength, Integer inWiOccupiedSlotIndex) {
        // A BASIC20 unit blocks the neighbouring slot in loading direction, a BASIC40 unit blocks both neighbouring slots
        if (EquipBasicLengthEnum.BASIC20.equals(inUnitLength)) {
            // A 20 blocks the next slot in loading direction. With cab first, a 20 at index 0
            // marks index 1 "X", so the next 20 goes to index 2 and is returned as slot 3.
            int neighbouringIndex = _isLoadCabFirst ? inWiOccupiedSlotIndex + 1 : inWiOccupiedSlotIndex - 1;
            if (neighbouringIndex >= 0 && neighbouringIndex < inOccupiedPositionSlots.size()) { // Skip if the neighbouring index will be out of bounds.
                inOccupiedPositionSlots.set(neighbouringIndex, "X");
            }
        } else if (EquipBasicLengthEnum.BASIC40.equals(inUnitLength)) {
            // A 40 at index 0 would need index -1, so this is treated as a position error.
            if (inWiOccupiedSlotIndex == 0) {
                LOGGER.error("Unexpected position index '0' for a Basic 40 unit. Cannot calculate next position. Returning false.");
                return false;
            }

            // The marker "X" may overwrite a gkey already in a neighbouring slot.
            if (inWiOccupiedSlotIndex > 0 && inWiOccupiedSlotIndex < inOccupiedPositionSlots.size() - 1) { // Skip if the neighbouring index will be out of bounds.
                inOccupiedPositionSlots.set(inWiOccupiedSlotIndex - 1, "X");
                inOccupiedPositionSlots.set(inWiOccupiedSlotIndex + 1, "X");
            }
        }

        return true;
    }

    /**
     * Get the current position slot for the inWi UFV
     *
     * @param inWi
     * @return
     */
    @Nullable
    protected String getPositionSlotOnCarriage(@NotNull final WorkInstruction inWi) {
        // The unit's last known position wins. The WI's own position is used only when that has no
        // valid carriage slot.
        final LocPosition ufvPosition = inWi.getWiUfv().getUfvLastKnownPosition();
        if (ufvPosition != null && ufvPosition.hasValidSlotPositionOnCarriage()) {
            return ufvPosition.getPosSlotOnCarriage();
        }

        final LocPosition wiPosition = getRelatedOutboundWiPosition(inWi);
        if (wiPosition != null && wiPosition.hasValidSlotPositionOnCarriage()) {
            return wiPosition.getPosSlotOnCarriage();
        }

        LOGGER.error("Found a WorkInstruction (" + inWi.describeWi() + ") on the carriage with an indeterminate position. Cannot calculate next position slot!");

        return null;
    }

    /**
     * Get the given WorkInstruction's linked position that should be part of an outbound WorkQueue
     *
     * @param inWi Can be an inbound or outbound WorkInstruction
     *
     * @return
     */
    @Nullable
    protected LocPosition getRelatedOutboundWiPosition(@NotNull WorkInstruction inWi) {
        return inWi.getWiPosition();
    }


    /**
     * Build a list of allowedPositionSlots based on EquipType Allowed Slot Labels
     *
     * @param inEquipType
     * @return a list of strings where the position in the list is the slotIndex and the value is the label
     */
    @NotNull
    protected List<String> getAllowedPositionSlotsForEquipmentType(@NotNull EquipType inEquipType) {
        final String allowedPositions = inEquipType.getEqtypSlotLabels(); // Comma separated slot labels
        LOGGER.debug("Allowed position slot labels are " + allowedPositions);
        // A limit of -1 keeps trailing empty labels. "A,,B,," gives five entries with empties at
        // 1, 3 and 4, which is what isAllowedPositionSlotsValidForTrkdir checks.
        return allowedPositions == null ? Collections.emptyList() : Arrays.asList(allowedPositions.split(",", -1));
    }

    /**
     * Get the subset of WorkInstructions of candidate list that are for units on the carriage (either planned or already carried)
     *
     * @param inCandidateWIs
     * @return
     */
    @NotNull
    protected List<WorkInstruction> getWIsForUnitsOnCarriage(@NotNull final List<WorkInstruction> inCandidateWIs) {
        return inCandidateWIs.stream().filter(wi -> wi.isBeingCarried() || isUnitPlannedToSlot(wi)).collect(Collectors.toList());
    }

    /**
     * Does the given work instruction have a Last Known Position with a valid position slot?
     *
     * @param inWi
     * @return true if Work Instruction's UFV has a Last Known Position with a valid position slot on carriage
     */
    protected boolean isUnitPlannedToSlot(@NotNull final WorkInstruction inWi) {
        final UnitFacilityVisit wiUfv = inWi.getWiUfv();

        final LocPosition locPosition = wiUfv.getUfvLastKnownPosition();
        if(locPosition == null){
            // A missing last known position is logged at ERROR, but the WI is just treated as not
            // on the carriage.
            log(Level.ERROR, inWi.describeWi() + " UFV does NOT have a Last Known Position");
            return false;
        }
        LOGGER.debug("Slot position on carriage is " + locPosition.getPosSlotOnCarriage() + " at " + locPosition + " for " + wiUfv.getPrimaryEqId());

        if (!locPosition.hasValidSlotPositionOnCarriage()) {
            return false;
        }
        return true;
    }

    /**
     * Return the given layout for placing the given Unit Length
     *
     * @return the 1-based slots to try in order, or null if the traffic direction layout does not apply
     */
    @Nullable
    protected int[] getPossibleLayoutOfSlotsForUnitLength(@NotNull final WorkInstruction inDispatchWI, @NotNull final List<WorkInstruction> inCandidateWIs) {
        // Null here makes the caller fall back to the plain scan.
        if (!isFollowTrafficDirection()) { // Site does not follow TRKDIR
            return null;
        }

        final String unitsLayoutOnCarriage = getUnitLayoutByBasicLength(inCandidateWIs);
        // Exactly two candidates, neither a 40, produce "2020". Any other count or length mix
        // disables TRKDIR.
        if (!ALLOWED_UNIT_LAYOUT_FOR_TRKDIR.equals(unitsLayoutOnCarriage)) { // Mapping currently only supports a 2020 layout
            LOGGER.info("This function does not support calculated possible slots layout [" + unitsLayoutOnCarriage + "] for TRKDIR. TRKDIR will NOT be used");
            return null;
        }

        return getUnitSlotLayout(inDispatchWI, inCandidateWIs);
    }

    /**
     * Get the string value of the unit lengths in the order of WI Sequence
     * @param inCandidateWIs
     * @return A string made up of 20's and 40's. E.g.: "2040","40","2020"
     */
    @NotNull
    protected String getUnitLayoutByBasicLength(@NotNull final List<WorkInstruction> inCandidateWIs) {
        // Every length other than BASIC40, including non-20 lengths, is written as "20".
        return inCandidateWIs.stream().sorted(Comparator.comparingLong(WorkInstructionHbr::getWiSequence)).map(wi -> EquipBasicLengthEnum.BASIC40.equals(wi.getWiUfv().getBasicLength()) ? "40" : "20").collect(Collectors.joining(""));
    }

    /**
     * Return the expected layout of units on dispatch
     *
     * @param inDispatchWI
     * @param inCandidateWIs
     * @return
     */
    @NotNull
    protected int[] getUnitSlotLayout(@NotNull final WorkInstruction inDispatchWI, @NotNull final List<WorkInstruction> inCandidateWIs) {
        // If the dispatch WI is second in sequence, slot 3 is tried before slot 1. Otherwise slot
        // 1 is tried before slot 3. These slots are indices 2 and 0.
        return inCandidateWIs.stream().sorted(Comparator.comparingLong(WorkInstructionHbr::getWiSequence)).collect(Collectors.toList()).indexOf(inDispatchWI) == 1 ? new int[]{3, 1} : new int[]{1, 3};
    }

    /**
     * Equipment will be treated as carriage equipment if it is a chassis, bombcart or cassette
     *
     * @param inEquipType
     * @return
     */
    protected boolean isCarriageEquipment(@NotNull EquipType inEquipType) {
        return inEquipType.isChassis() || inEquipType.isBombCart() || inEquipType.isCassette();
    }

    /*
     * Is Load Cab First, for the given unit length and candidate WorkInstructions.
     * Subclasses may override this to decide based on other factors.
     */
    protected boolean isLoadCabFirst(@NotNull EquipBasicLengthEnum inUnitLength, @NotNull List<WorkInstruction> inCandidateWIs){
        return isLoadCabFirst();
    }

    /*
     * Load cab first unless the setting for loading rear first on terminal trucks is set
     */
    protected boolean isLoadCabFirst(){
        // The rear-first setting on terminal trucks reverses the loading direction.
        return !ArgoXpsUtils.isSetOnTTRearFirst();
    }

    /**
     * Reads the configuration value deciding whether the site follows traffic direction (TRKDIR)
     */
    protected boolean isFollowTrafficDirection() {
        return ArgoXpsUtils.isFollowTRKDIR();
    }

    /***
     * Checks if positionSlots is valid for implementing TRKDIR: there must be five slots, with slots 0 and 2
     * labelled and slots 3 and 4 unlabelled.
     */
    protected boolean isAllowedPositionSlotsValidForTrkdir(@NotNull List<String> inAllowedPositionSlots){


        if(inAllowedPositionSlots.size() != 5){
            return false;
        }

        // "A,,B,," passes. "A,,B,C," fails because index 3 is labelled. A list of four or six
        // labels always fails.
        return StringUtils.isNotEmpty(inAllowedPositionSlots.get(0)) && StringUtils.isNotEmpty(inAllowedPositionSlots.get(2))
                && StringUtils.isEmpty(inAllowedPositionSlots.get(3)) &&  StringUtils.isEmpty(inAllowedPositionSlots.get(4));
    }

    protected static final Logger LOGGER = Logger.getLogger(BaseUnitCarriagePositionCalculator.class);
}
