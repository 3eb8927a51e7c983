/*
 * A serializable bean of four independent id strings; every method of the host services takes it
 * as its first argument.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * The scope of a request: operator, complex, facility and yard ids.
 */
public class ScopeCoordinateIdsWsType implements java.io.Serializable {

    /**
     * None of the four ids is validated or defaulted here; any of them may be null or empty, and
     * nothing checks that they agree.
     */
    private String operatorId;
    private String complexId;
    private String facilityId;
    private String yardId;

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String inOperatorId) {
        operatorId = inOperatorId;
    }

    public String getComplexId() {
        return complexId;
    }

    public void setComplexId(String inComplexId) {
        complexId = inComplexId;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String inFacilityId) {
        facilityId = inFacilityId;
    }

    public String getYardId() {
        return yardId;
    }

    public void setYardId(String inYardId) {
        yardId = inYardId;
    }
}
