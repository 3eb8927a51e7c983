/*
 * Values sit in plain string fields, not in an XML store as with XmlBeans-generated types.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI trucking company, an XmlBeans-like data class the EDI posters read and fill. */
public class TruckingCompany {
    private String _truckingCompanyCode;
    private String _truckingCompanyCodeAgency;
    private String _truckingCompanyId;
    private String _truckingCompanyName;

    public String getTruckingCompanyCode() {
        return _truckingCompanyCode;
    }

    public void setTruckingCompanyCode(String inTruckingCompanyCode) {
        _truckingCompanyCode = inTruckingCompanyCode;
    }

    public String getTruckingCompanyCodeAgency() {
        return _truckingCompanyCodeAgency;
    }

    public void setTruckingCompanyCodeAgency(String inTruckingCompanyCodeAgency) {
        _truckingCompanyCodeAgency = inTruckingCompanyCodeAgency;
    }

    public String getTruckingCompanyId() {
        return _truckingCompanyId;
    }

    public void setTruckingCompanyId(String inTruckingCompanyId) {
        _truckingCompanyId = inTruckingCompanyId;
    }

    public String getTruckingCompanyName() {
        return _truckingCompanyName;
    }

    public void setTruckingCompanyName(String inTruckingCompanyName) {
        _truckingCompanyName = inTruckingCompanyName;
    }
}
