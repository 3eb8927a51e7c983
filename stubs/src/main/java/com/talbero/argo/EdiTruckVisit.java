package com.talbero.argo;

/** Stand-in for the host framework: the EDI truck visit, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiTruckVisit {
    private TruckingCompany _truckingCompany;

    public TruckingCompany getTruckingCompany() {
        return _truckingCompany;
    }

    public void setTruckingCompany(TruckingCompany inTruckingCompany) {
        _truckingCompany = inTruckingCompany;
    }
}
