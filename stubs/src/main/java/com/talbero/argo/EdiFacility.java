package com.talbero.argo;

/** Stand-in for the host framework: the EDI facility, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiFacility {
    private String _facilityId;

    public String getFacilityId() {
        return _facilityId;
    }

    public void setFacilityId(String inFacilityId) {
        _facilityId = inFacilityId;
    }
}
