/*
 * A serializable bean holding one array of guarantee details; the setter keeps the given array and
 * the getter returns it unchanged.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * The guarantees of a unit.
 */
public class GuaranteesWsType implements java.io.Serializable {

    private GuaranteeDetailsWsType[] guaranteeDetails;

    public GuaranteeDetailsWsType[] getGuaranteeDetails() {
        return guaranteeDetails;
    }

    public void setGuaranteeDetails(GuaranteeDetailsWsType[] inGuaranteeDetails) {
        guaranteeDetails = inGuaranteeDetails;
    }
}
