/*
 * A serializable bean holding one array of equipment details; the getter returns the stored array
 * itself rather than a copy.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * The equipment found for one bill of lading.
 */
public class EquipmentInquiryByBillOfLadingWsType implements java.io.Serializable {

    private EquipmentDetailsWsType[] equipmentDetails;

    public EquipmentDetailsWsType[] getEquipmentDetails() {
        return equipmentDetails;
    }

    public void setEquipmentDetails(EquipmentDetailsWsType[] inEquipmentDetails) {
        equipmentDetails = inEquipmentDetails;
    }
}
