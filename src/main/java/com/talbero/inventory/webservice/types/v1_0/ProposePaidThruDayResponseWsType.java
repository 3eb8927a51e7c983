/*
 * A serializable bean carrying the outcome of a paid-thru-day proposal: the common status part,
 * three day counts, the periods and six day or time strings. Every field is independent and starts
 * as null; nothing here computes one field from another or checks that they agree.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * Answer of a paid-thru-day proposal: days paid, owed and free, and the periods.
 */
public class ProposePaidThruDayResponseWsType implements java.io.Serializable {

    private ResponseType commonResponse;
    /**
     * The counts are Long objects, so null stands for not set and is kept apart from zero.
     */
    private Long daysPaid;
    private Long daysOwed;
    private Long freeDays;
    /**
     * A wrapper object around the period array, not the array itself, so reading an entry means
     * going through two getters, either of which may return null.
     */
    private PeriodArrayWsType periodArray;
    /**
     * The previous, proposed and computed paid-thru days are plain strings; no date parsing or
     * format check happens in this bean.
     */
    private String previousPaidThruDay;
    private String proposedPaidThruDay;
    private String computedPaidThruDay;
    /**
     * Kept as a string like the day fields, not as a Date as the period entries are.
     */
    private String outTime;
    /**
     * Like the other day fields, the first and last free day are not checked against each other or
     * against the free-day count.
     */
    private String firstFreeDay;
    private String lastFreeDay;

    public ResponseType getCommonResponse() {
        return commonResponse;
    }

    public void setCommonResponse(ResponseType inCommonResponse) {
        commonResponse = inCommonResponse;
    }

    public Long getDaysPaid() {
        return daysPaid;
    }

    public void setDaysPaid(Long inDaysPaid) {
        daysPaid = inDaysPaid;
    }

    public Long getDaysOwed() {
        return daysOwed;
    }

    public void setDaysOwed(Long inDaysOwed) {
        daysOwed = inDaysOwed;
    }

    public Long getFreeDays() {
        return freeDays;
    }

    public void setFreeDays(Long inFreeDays) {
        freeDays = inFreeDays;
    }

    public PeriodArrayWsType getPeriodArray() {
        return periodArray;
    }

    public void setPeriodArray(PeriodArrayWsType inPeriodArray) {
        periodArray = inPeriodArray;
    }

    public String getPreviousPaidThruDay() {
        return previousPaidThruDay;
    }

    public void setPreviousPaidThruDay(String inPreviousPaidThruDay) {
        previousPaidThruDay = inPreviousPaidThruDay;
    }

    public String getProposedPaidThruDay() {
        return proposedPaidThruDay;
    }

    public void setProposedPaidThruDay(String inProposedPaidThruDay) {
        proposedPaidThruDay = inProposedPaidThruDay;
    }

    public String getComputedPaidThruDay() {
        return computedPaidThruDay;
    }

    public void setComputedPaidThruDay(String inComputedPaidThruDay) {
        computedPaidThruDay = inComputedPaidThruDay;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String inOutTime) {
        outTime = inOutTime;
    }

    public String getFirstFreeDay() {
        return firstFreeDay;
    }

    public void setFirstFreeDay(String inFirstFreeDay) {
        firstFreeDay = inFirstFreeDay;
    }

    public String getLastFreeDay() {
        return lastFreeDay;
    }

    public void setLastFreeDay(String inLastFreeDay) {
        lastFreeDay = inLastFreeDay;
    }
}
