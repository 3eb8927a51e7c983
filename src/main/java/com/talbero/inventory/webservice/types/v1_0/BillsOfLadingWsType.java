/*
 * A serializable bean holding one array of bill-of-lading details; the getter returns the stored
 * array itself and the setter keeps the given one, null included.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * The bills of lading of an equipment inquiry.
 */
public class BillsOfLadingWsType implements java.io.Serializable {

    private BillsOfLadingDetailsWsType[] billsOfLadingDetails;

    public BillsOfLadingDetailsWsType[] getBillsOfLadingDetails() {
        return billsOfLadingDetails;
    }

    public void setBillsOfLadingDetails(BillsOfLadingDetailsWsType[] inBillsOfLadingDetails) {
        billsOfLadingDetails = inBillsOfLadingDetails;
    }
}
