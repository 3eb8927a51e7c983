package com.talbero.argo;

/** Stand-in for the host framework: the EDI carrier service, an XmlBeans-like data class the EDI posters read and fill. */
public class CarrierService {
    private String _carrierServiceId;
    private String _srvcId;

    public String getCarrierServiceId() {
        return _carrierServiceId;
    }

    public void setCarrierServiceId(String inCarrierServiceId) {
        _carrierServiceId = inCarrierServiceId;
    }

    public String getSrvcId() {
        return _srvcId;
    }

    public void setSrvcId(String inSrvcId) {
        _srvcId = inSrvcId;
    }
}
