package com.talbero.argo;

/** Stand-in for the host framework: the EDI train visit, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiTrainVisit {
    private String _estimatedTimeArrival;
    private String _trainId;

    public String getEstimatedTimeArrival() {
        return _estimatedTimeArrival;
    }

    public void setEstimatedTimeArrival(String inEstimatedTimeArrival) {
        _estimatedTimeArrival = inEstimatedTimeArrival;
    }

    public String getTrainId() {
        return _trainId;
    }

    public void setTrainId(String inTrainId) {
        _trainId = inTrainId;
    }
}
