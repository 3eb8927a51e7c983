/*
 * A serializable bean pairing the common status part with an array of per-bill entries, each of
 * which holds its own array of equipment details, so the answer nests two arrays.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * Answer of an equipment inquiry by bill of lading.
 */
public class EquipmentInquiryByBillOfLadingResponseWsType implements java.io.Serializable {

    private ResponseType commonResponse;
    /**
     * Stored and returned as is, with no copy; null means it was never set.
     */
    private EquipmentInquiryByBillOfLadingWsType[] equipmentInquiryByBillOfLading;

    public ResponseType getCommonResponse() {
        return commonResponse;
    }

    public void setCommonResponse(ResponseType inCommonResponse) {
        commonResponse = inCommonResponse;
    }

    public EquipmentInquiryByBillOfLadingWsType[] getEquipmentInquiryByBillOfLading() {
        return equipmentInquiryByBillOfLading;
    }

    public void setEquipmentInquiryByBillOfLading(EquipmentInquiryByBillOfLadingWsType[] inEquipmentInquiryByBillOfLading) {
        equipmentInquiryByBillOfLading = inEquipmentInquiryByBillOfLading;
    }
}
