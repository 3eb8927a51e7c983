/*
 * A serializable bean describing one period by name, chargeability, day count and start and end
 * dates.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * A run of days that is or is not chargeable.
 */
public class PeriodEntryWsType implements java.io.Serializable {

    /**
     * A Boolean rather than a boolean, so an unset entry reads null, which is neither true nor
     * false.
     */
    private Boolean chargeable;
    /**
     * Set independently of the two dates; nothing here checks that the count matches the span
     * between them.
     */
    private Long dayCount;
    /**
     * The Date objects are mutable, and both accessors pass the same instance through with no
     * copy.
     */
    private java.util.Date startDate;
    private java.util.Date endDate;
    private String name;

    public Boolean getChargeable() {
        return chargeable;
    }

    public void setChargeable(Boolean inChargeable) {
        chargeable = inChargeable;
    }

    public Long getDayCount() {
        return dayCount;
    }

    public void setDayCount(Long inDayCount) {
        dayCount = inDayCount;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date inStartDate) {
        startDate = inStartDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date inEndDate) {
        endDate = inEndDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String inName) {
        name = inName;
    }
}
