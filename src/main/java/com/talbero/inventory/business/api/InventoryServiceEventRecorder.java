package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This helper is called to record inventory events.
 */
public interface InventoryServiceEventRecorder {

    /**
     * Record an inventory Service event against a crane with field data
     *
     * @param inChe          Che against which the event should be logged
     * @param inTargetEntity entity to log with the event
     * @param inEventType    type of event to log
     * @param inNotes        notes to append to the event
     * @return the logged event entity
     * @throws BizViolation if any validation requirements are not met
     */
    @Nullable
    Event recordServiceEventOnCheException(
            @NotNull Che inChe, @Nullable Entity inTargetEntity, @NotNull EventType inEventType, @NotNull String inNotes
    ) throws BizViolation;

    /**
     * Record an inventory Service event against a crane with field data after validating that
     * no duplicate events have been logged.
     *
     * @param inChe          Che against which the event should be logged
     * @param inTargetEntity entity to log with the event
     * @param inEventType    type of event to log
     * @param inNotes        notes to append to the event
     * @return the logged event entity
     * @throws BizViolation if any validation requirements are not met
     */
    @Nullable
    Event recordServiceEventAfterCheckingForDuplicates(
            @NotNull Che inChe, @Nullable Entity inTargetEntity, @NotNull EventType inEventType, @NotNull String inNotes
    ) throws BizViolation;

    /**
     * Record an inventory Service event against a Unit with field data after validating that
     * no duplicate events have been logged.
     * This method will perform an inactive check against the unit.
     *
     * @param unit         to log the event
     * @param targetEntity associated entity (optional)
     * @param inEventType  type of event to record
     * @param loc          location of the unit
     * @param notes        notes to append to the event
     * @return the logged event entity
     * @throws BizViolation if any validation requirements are not met
     */
    @Nullable
    Event recordServiceEventAfterCheckingForDuplicates(
            @NotNull Unit unit, @Nullable Entity targetEntity, @NotNull EventType inEventType, @NotNull LocPosition loc, @NotNull String notes
    ) throws BizViolation;

    /**
     * Record a generic inventory Service event against an item.
     * This method will not validate whether the unit is in a facility or not and avoid exceptions
     *
     * @param unit         to log the event
     * @param targetEntity associated entity (optional)
     * @param inEventType  type of event to record
     * @param loc          location of the unit
     * @param notes        notes to append to the event
     * @return the logged event entity
     * @throws BizViolation if any validation requirements are not met
     */
    @Nullable
    Event recordServiceEventForUnitException(
            @NotNull Unit unit, @Nullable Entity targetEntity, @NotNull EventType inEventType, @NotNull LocPosition loc, @NotNull String notes
    ) throws BizViolation;

    /**
     * Record an inventory Service event against a Unit with field data after validating that
     * no duplicate events have been logged.
     * This method will not perform an inactive check against the unit.
     * @param tbdUnit to log the event
     * @param inTargetEntity associated entity (optional)
     * @param inEventType type of event to record
     * @param loc location of the unit
     * @param inNotes notes to append to the event
     * @return the logged event entity
     * @throws BizViolation if any validation requirements are not met
     */
    @Nullable
    Event recordServiceEventAfterCheckingForDuplicates(
            @NotNull TbdUnit tbdUnit, @Nullable Entity inTargetEntity, @NotNull EventType inEventType,
            @NotNull LocPosition loc, @NotNull String inNotes) throws BizViolation;
}
