package com.talbero.argo;

/** Stand-in for the host framework: the EDI carrier visit, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiCarrierVisit {
    private EdiTrainVisit _ediTrainVisit;
    private EdiTruckVisit _ediTruckVisit;
    private EdiVesselVisit _ediVesselVisit;

    public EdiTrainVisit getEdiTrainVisit() {
        return _ediTrainVisit;
    }

    public void setEdiTrainVisit(EdiTrainVisit inEdiTrainVisit) {
        _ediTrainVisit = inEdiTrainVisit;
    }

    public EdiTruckVisit getEdiTruckVisit() {
        return _ediTruckVisit;
    }

    public void setEdiTruckVisit(EdiTruckVisit inEdiTruckVisit) {
        _ediTruckVisit = inEdiTruckVisit;
    }

    public EdiVesselVisit getEdiVesselVisit() {
        return _ediVesselVisit;
    }

    public void setEdiVesselVisit(EdiVesselVisit inEdiVesselVisit) {
        _ediVesselVisit = inEdiVesselVisit;
    }
}
