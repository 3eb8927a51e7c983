package com.talbero.inventory.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable value holder for one event's details, kept as fifteen nullable fields. Equality and
 * hash both cover all fifteen fields by value. An instance changed after it is put in a hash-based
 * collection can no longer be found there under its old hash.
 */
public class EventDetailsWsType implements Serializable {
    /**
     * Kept as text and never parsed here. Equality compares the exact characters, so the same
     * instant written in two formats counts as unequal.
     */
    private String eventTime;

    private String eventTypeId;

    private String eventTypeDescription;

    /**
     * Has three states. Null is neither true nor false and matches only another null.
     */
    private Boolean eventTypeBillable;

    private String eventAppliedBy;

    private String eventNote;

    private String eventFieldChangesString;

    private String eventTypeAppliesTo;

    /**
     * Null is unequal to 0.0. Values are compared with Double.equals, under which NaN equals NaN
     * and 0.0 differs from -0.0; those two zeros also hash differently.
     */
    private Double eventQuantity;

    private String eventQuantityUnit;

    private String eventOperatorId;

    private String eventComplexId;

    private String eventFacilityId;

    private String eventYardId;

    /**
     * Null is unequal to 0L. Long's hash combines the upper and lower halves, so small
     * non-negative values hash to themselves; for example, 5 adds 5.
     */
    private Long eventBillingExtractBatchId;

    /**
     * Leaves every field null; the setters fill them one at a time.
     */
    public EventDetailsWsType() {
    }

    /**
     * Stores each argument as given with no checks, so nulls and empty strings are kept. Most
     * parameters are Strings, so two swapped arguments still compile and land in the wrong fields.
     */
    public EventDetailsWsType(
            String eventTime,
            String eventTypeId,
            String eventTypeDescription,
            Boolean eventTypeBillable,
            String eventAppliedBy,
            String eventNote,
            String eventFieldChangesString,
            String eventTypeAppliesTo,
            Double eventQuantity,
            String eventQuantityUnit,
            String eventOperatorId,
            String eventComplexId,
            String eventFacilityId,
            String eventYardId,
            Long eventBillingExtractBatchId) {
        this.eventTime = eventTime;
        this.eventTypeId = eventTypeId;
        this.eventTypeDescription = eventTypeDescription;
        this.eventTypeBillable = eventTypeBillable;
        this.eventAppliedBy = eventAppliedBy;
        this.eventNote = eventNote;
        this.eventFieldChangesString = eventFieldChangesString;
        this.eventTypeAppliesTo = eventTypeAppliesTo;
        this.eventQuantity = eventQuantity;
        this.eventQuantityUnit = eventQuantityUnit;
        this.eventOperatorId = eventOperatorId;
        this.eventComplexId = eventComplexId;
        this.eventFacilityId = eventFacilityId;
        this.eventYardId = eventYardId;
        this.eventBillingExtractBatchId = eventBillingExtractBatchId;
    }


    /**
     * Gets the eventTime value for this EventDetailsWsType.
     *
     * @return eventTime
     */
    public String getEventTime() {
        return eventTime;
    }


    /**
     * Sets the eventTime value for this EventDetailsWsType.
     *
     * @param eventTime
     */
    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }


    /**
     * Gets the eventTypeId value for this EventDetailsWsType.
     *
     * @return eventTypeId
     */
    public String getEventTypeId() {
        return eventTypeId;
    }


    /**
     * Sets the eventTypeId value for this EventDetailsWsType.
     *
     * @param eventTypeId
     */
    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }


    /**
     * Gets the eventTypeDescription value for this EventDetailsWsType.
     *
     * @return eventTypeDescription
     */
    public String getEventTypeDescription() {
        return eventTypeDescription;
    }


    /**
     * Sets the eventTypeDescription value for this EventDetailsWsType.
     *
     * @param eventTypeDescription
     */
    public void setEventTypeDescription(String eventTypeDescription) {
        this.eventTypeDescription = eventTypeDescription;
    }


    /**
     * Gets the eventTypeBillable value for this EventDetailsWsType.
     *
     * @return eventTypeBillable
     */
    public Boolean getEventTypeBillable() {
        return eventTypeBillable;
    }


    /**
     * Sets the eventTypeBillable value for this EventDetailsWsType.
     *
     * @param eventTypeBillable
     */
    public void setEventTypeBillable(Boolean eventTypeBillable) {
        this.eventTypeBillable = eventTypeBillable;
    }


    /**
     * Gets the eventAppliedBy value for this EventDetailsWsType.
     *
     * @return eventAppliedBy
     */
    public String getEventAppliedBy() {
        return eventAppliedBy;
    }


    /**
     * Sets the eventAppliedBy value for this EventDetailsWsType.
     *
     * @param eventAppliedBy
     */
    public void setEventAppliedBy(String eventAppliedBy) {
        this.eventAppliedBy = eventAppliedBy;
    }


    /**
     * Gets the eventNote value for this EventDetailsWsType.
     *
     * @return eventNote
     */
    public String getEventNote() {
        return eventNote;
    }


    /**
     * Sets the eventNote value for this EventDetailsWsType.
     *
     * @param eventNote
     */
    public void setEventNote(String eventNote) {
        this.eventNote = eventNote;
    }


    /**
     * Gets the eventFieldChangesString value for this EventDetailsWsType.
     *
     * @return eventFieldChangesString
     */
    public String getEventFieldChangesString() {
        return eventFieldChangesString;
    }


    /**
     * Sets the eventFieldChangesString value for this EventDetailsWsType.
     *
     * @param eventFieldChangesString
     */
    public void setEventFieldChangesString(String eventFieldChangesString) {
        this.eventFieldChangesString = eventFieldChangesString;
    }


    /**
     * Gets the eventTypeAppliesTo value for this EventDetailsWsType.
     *
     * @return eventTypeAppliesTo
     */
    public String getEventTypeAppliesTo() {
        return eventTypeAppliesTo;
    }


    /**
     * Sets the eventTypeAppliesTo value for this EventDetailsWsType.
     *
     * @param eventTypeAppliesTo
     */
    public void setEventTypeAppliesTo(String eventTypeAppliesTo) {
        this.eventTypeAppliesTo = eventTypeAppliesTo;
    }


    /**
     * Gets the eventQuantity value for this EventDetailsWsType.
     *
     * @return eventQuantity
     */
    public Double getEventQuantity() {
        return eventQuantity;
    }


    /**
     * Sets the eventQuantity value for this EventDetailsWsType.
     *
     * @param eventQuantity
     */
    public void setEventQuantity(Double eventQuantity) {
        this.eventQuantity = eventQuantity;
    }


    /**
     * Gets the eventQuantityUnit value for this EventDetailsWsType.
     *
     * @return eventQuantityUnit
     */
    public String getEventQuantityUnit() {
        return eventQuantityUnit;
    }


    /**
     * Sets the eventQuantityUnit value for this EventDetailsWsType.
     *
     * @param eventQuantityUnit
     */
    public void setEventQuantityUnit(String eventQuantityUnit) {
        this.eventQuantityUnit = eventQuantityUnit;
    }


    /**
     * Gets the eventOperatorId value for this EventDetailsWsType.
     *
     * @return eventOperatorId
     */
    public String getEventOperatorId() {
        return eventOperatorId;
    }


    /**
     * Sets the eventOperatorId value for this EventDetailsWsType.
     *
     * @param eventOperatorId
     */
    public void setEventOperatorId(String eventOperatorId) {
        this.eventOperatorId = eventOperatorId;
    }


    /**
     * Gets the eventComplexId value for this EventDetailsWsType.
     *
     * @return eventComplexId
     */
    public String getEventComplexId() {
        return eventComplexId;
    }


    /**
     * Sets the eventComplexId value for this EventDetailsWsType.
     *
     * @param eventComplexId
     */
    public void setEventComplexId(String eventComplexId) {
        this.eventComplexId = eventComplexId;
    }


    /**
     * Gets the eventFacilityId value for this EventDetailsWsType.
     *
     * @return eventFacilityId
     */
    public String getEventFacilityId() {
        return eventFacilityId;
    }


    /**
     * Sets the eventFacilityId value for this EventDetailsWsType.
     *
     * @param eventFacilityId
     */
    public void setEventFacilityId(String eventFacilityId) {
        this.eventFacilityId = eventFacilityId;
    }


    /**
     * Gets the eventYardId value for this EventDetailsWsType.
     *
     * @return eventYardId
     */
    public String getEventYardId() {
        return eventYardId;
    }


    /**
     * Sets the eventYardId value for this EventDetailsWsType.
     *
     * @param eventYardId
     */
    public void setEventYardId(String eventYardId) {
        this.eventYardId = eventYardId;
    }


    /**
     * Gets the eventBillingExtractBatchId value for this EventDetailsWsType.
     *
     * @return eventBillingExtractBatchId
     */
    public Long getEventBillingExtractBatchId() {
        return eventBillingExtractBatchId;
    }


    /**
     * Sets the eventBillingExtractBatchId value for this EventDetailsWsType.
     *
     * @param eventBillingExtractBatchId
     */
    public void setEventBillingExtractBatchId(Long eventBillingExtractBatchId) {
        this.eventBillingExtractBatchId = eventBillingExtractBatchId;
    }

    /**
     * Holds the object being compared against while equals is running on this instance, and null
     * at all other times.
     */
    private java.lang.Object __equalsCalc = null;

    /**
     * Compares field by field. A null field matches only a null field, and Strings compare
     * case-sensitively. The other object's values are read through its getters, so a subclass that
     * overrides a getter changes the result. Only this instance's monitor is held.
     */
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof EventDetailsWsType)) return false;
        EventDetailsWsType other = (EventDetailsWsType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // A nested call on this instance during a comparison answers by identity instead of
        // recursing, returning true only for the object already being compared.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true &&
                ((eventTime == null && other.getEventTime() == null) ||
                        (eventTime != null &&
                                eventTime.equals(other.getEventTime()))) &&
                ((eventTypeId == null && other.getEventTypeId() == null) ||
                        (eventTypeId != null &&
                                eventTypeId.equals(other.getEventTypeId()))) &&
                ((eventTypeDescription == null && other.getEventTypeDescription() == null) ||
                        (eventTypeDescription != null &&
                                eventTypeDescription.equals(other.getEventTypeDescription()))) &&
                ((eventTypeBillable == null && other.getEventTypeBillable() == null) ||
                        (eventTypeBillable != null &&
                                eventTypeBillable.equals(other.getEventTypeBillable()))) &&
                ((eventAppliedBy == null && other.getEventAppliedBy() == null) ||
                        (eventAppliedBy != null &&
                                eventAppliedBy.equals(other.getEventAppliedBy()))) &&
                ((eventNote == null && other.getEventNote() == null) ||
                        (eventNote != null &&
                                eventNote.equals(other.getEventNote()))) &&
                ((eventFieldChangesString == null && other.getEventFieldChangesString() == null) ||
                        (eventFieldChangesString != null &&
                                eventFieldChangesString.equals(other.getEventFieldChangesString()))) &&
                ((eventTypeAppliesTo == null && other.getEventTypeAppliesTo() == null) ||
                        (eventTypeAppliesTo != null &&
                                eventTypeAppliesTo.equals(other.getEventTypeAppliesTo()))) &&
                ((eventQuantity == null && other.getEventQuantity() == null) ||
                        (eventQuantity != null &&
                                eventQuantity.equals(other.getEventQuantity()))) &&
                ((eventQuantityUnit == null && other.getEventQuantityUnit() == null) ||
                        (eventQuantityUnit != null &&
                                eventQuantityUnit.equals(other.getEventQuantityUnit()))) &&
                ((eventOperatorId == null && other.getEventOperatorId() == null) ||
                        (eventOperatorId != null &&
                                eventOperatorId.equals(other.getEventOperatorId()))) &&
                ((eventComplexId == null && other.getEventComplexId() == null) ||
                        (eventComplexId != null &&
                                eventComplexId.equals(other.getEventComplexId()))) &&
                ((eventFacilityId == null && other.getEventFacilityId() == null) ||
                        (eventFacilityId != null &&
                                eventFacilityId.equals(other.getEventFacilityId()))) &&
                ((eventYardId == null && other.getEventYardId() == null) ||
                        (eventYardId != null &&
                                eventYardId.equals(other.getEventYardId()))) &&
                ((eventBillingExtractBatchId == null && other.getEventBillingExtractBatchId() == null) ||
                        (eventBillingExtractBatchId != null &&
                                eventBillingExtractBatchId.equals(other.getEventBillingExtractBatchId())));
        // Cleared before returning so the next call does a full comparison again.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is being computed on this instance.
     */
    private boolean __hashCodeCalc = false;

    public synchronized int hashCode() {
        // A nested call during computation returns 0 instead of recursing.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds the hash of each non-null field; null fields add nothing, and the
        // sum wraps on int overflow. For example, with only eventTypeBillable set to true (hash
        // 1231) the result is 1232, and with false (hash 1237) it is 1238. Moving a value from one
        // String field to another keeps the hash while equals tells the two apart.
        int _hashCode = 1;
        if (getEventTime() != null) {
            _hashCode += getEventTime().hashCode();
        }
        if (getEventTypeId() != null) {
            _hashCode += getEventTypeId().hashCode();
        }
        if (getEventTypeDescription() != null) {
            _hashCode += getEventTypeDescription().hashCode();
        }
        if (getEventTypeBillable() != null) {
            _hashCode += getEventTypeBillable().hashCode();
        }
        if (getEventAppliedBy() != null) {
            _hashCode += getEventAppliedBy().hashCode();
        }
        if (getEventNote() != null) {
            _hashCode += getEventNote().hashCode();
        }
        if (getEventFieldChangesString() != null) {
            _hashCode += getEventFieldChangesString().hashCode();
        }
        if (getEventTypeAppliesTo() != null) {
            _hashCode += getEventTypeAppliesTo().hashCode();
        }
        if (getEventQuantity() != null) {
            _hashCode += getEventQuantity().hashCode();
        }
        if (getEventQuantityUnit() != null) {
            _hashCode += getEventQuantityUnit().hashCode();
        }
        if (getEventOperatorId() != null) {
            _hashCode += getEventOperatorId().hashCode();
        }
        if (getEventComplexId() != null) {
            _hashCode += getEventComplexId().hashCode();
        }
        if (getEventFacilityId() != null) {
            _hashCode += getEventFacilityId().hashCode();
        }
        if (getEventYardId() != null) {
            _hashCode += getEventYardId().hashCode();
        }
        if (getEventBillingExtractBatchId() != null) {
            _hashCode += getEventBillingExtractBatchId().hashCode();
        }
        // Reset before returning so the next call computes in full.
        __hashCodeCalc = false;
        return _hashCode;
    }

}
