/*
 * A serializable bean pairing the common status part with a flat array of equipment details,
 * unlike the by-bill answer, which nests the details one level deeper.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * Answer of an equipment inquiry.
 */
public class EquipmentInquiryResponseWsType implements java.io.Serializable {

    private ResponseType commonResponse;
    private EquipmentDetailsWsType[] equipmentDetails;

    public ResponseType getCommonResponse() {
        return commonResponse;
    }

    public void setCommonResponse(ResponseType inCommonResponse) {
        commonResponse = inCommonResponse;
    }

    public EquipmentDetailsWsType[] getEquipmentDetails() {
        return equipmentDetails;
    }

    public void setEquipmentDetails(EquipmentDetailsWsType[] inEquipmentDetails) {
        equipmentDetails = inEquipmentDetails;
    }
}
