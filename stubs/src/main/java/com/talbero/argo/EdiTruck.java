package com.talbero.argo;

/** Stand-in for the host framework: the EDI truck, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiTruck {
    private String _licenseNbr;
    private String _truckId;

    public String getLicenseNbr() {
        return _licenseNbr;
    }

    public void setLicenseNbr(String inLicenseNbr) {
        _licenseNbr = inLicenseNbr;
    }

    public String getTruckId() {
        return _truckId;
    }

    public void setTruckId(String inTruckId) {
        _truckId = inTruckId;
    }
}
