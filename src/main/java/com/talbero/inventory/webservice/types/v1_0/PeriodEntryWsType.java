package com.talbero.inventory.webservice.types.v1_0;

/**
 * A run of days that is or is not chargeable.
 */
public class PeriodEntryWsType implements java.io.Serializable {

    private Boolean chargeable;
    private Long dayCount;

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
}
