/*
 * A serializable bean that holds only the common status part, so an update reports nothing beyond
 * status and messages.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * Answer of a paid-thru-day update.
 */
public class UpdatePaidThruDayResponseWsType implements java.io.Serializable {

    private ResponseType commonResponse;

    public ResponseType getCommonResponse() {
        return commonResponse;
    }

    public void setCommonResponse(ResponseType inCommonResponse) {
        commonResponse = inCommonResponse;
    }
}
