/*
 * Plain field holder for a vessel visit. Each addNew method for carrier service, next port of
 * call, shipping line and vessel codes builds a fresh object, stores it in place of any earlier
 * one and returns it, so calling it after the matching setter drops the value that was set. Load
 * port and flex fields have only setters.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI vessel visit, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiVesselVisit {
    private String _actualTimeArrival;
    private String _actualTimeDeparture;
    private CarrierService _carrierService;
    private String _estimatedTimeArrival;
    private String _estimatedTimeDeparture;
    private String _inVoyageNbr;
    private Port _loadPort;
    private Port _nextPortOfCall;
    private String _outVoyageNbr;
    private ShippingLine _shippingLine;
    private String _timeEndWork;
    private String _timeStartWork;
    private String _vesselClassification;
    private VesselCodes _vesselCodes;
    private String _vesselId;
    private String _vesselIdConvention;
    private String _vesselName;
    private EdiVvFlexFields _vesselVisitFlexFields;

    public String getActualTimeArrival() {
        return _actualTimeArrival;
    }

    public void setActualTimeArrival(String inActualTimeArrival) {
        _actualTimeArrival = inActualTimeArrival;
    }

    public String getActualTimeDeparture() {
        return _actualTimeDeparture;
    }

    public void setActualTimeDeparture(String inActualTimeDeparture) {
        _actualTimeDeparture = inActualTimeDeparture;
    }

    public CarrierService getCarrierService() {
        return _carrierService;
    }

    public void setCarrierService(CarrierService inCarrierService) {
        _carrierService = inCarrierService;
    }

    public CarrierService addNewCarrierService() {
        _carrierService = new CarrierService();
        return _carrierService;
    }

    public String getEstimatedTimeArrival() {
        return _estimatedTimeArrival;
    }

    public void setEstimatedTimeArrival(String inEstimatedTimeArrival) {
        _estimatedTimeArrival = inEstimatedTimeArrival;
    }

    public String getEstimatedTimeDeparture() {
        return _estimatedTimeDeparture;
    }

    public void setEstimatedTimeDeparture(String inEstimatedTimeDeparture) {
        _estimatedTimeDeparture = inEstimatedTimeDeparture;
    }

    public String getInVoyageNbr() {
        return _inVoyageNbr;
    }

    public void setInVoyageNbr(String inInVoyageNbr) {
        _inVoyageNbr = inInVoyageNbr;
    }

    public Port getLoadPort() {
        return _loadPort;
    }

    public void setLoadPort(Port inLoadPort) {
        _loadPort = inLoadPort;
    }

    public Port getNextPortOfCall() {
        return _nextPortOfCall;
    }

    public void setNextPortOfCall(Port inNextPortOfCall) {
        _nextPortOfCall = inNextPortOfCall;
    }

    public Port addNewNextPortOfCall() {
        _nextPortOfCall = new Port();
        return _nextPortOfCall;
    }

    public String getOutVoyageNbr() {
        return _outVoyageNbr;
    }

    public void setOutVoyageNbr(String inOutVoyageNbr) {
        _outVoyageNbr = inOutVoyageNbr;
    }

    public ShippingLine getShippingLine() {
        return _shippingLine;
    }

    public void setShippingLine(ShippingLine inShippingLine) {
        _shippingLine = inShippingLine;
    }

    public ShippingLine addNewShippingLine() {
        _shippingLine = new ShippingLine();
        return _shippingLine;
    }

    public String getTimeEndWork() {
        return _timeEndWork;
    }

    public void setTimeEndWork(String inTimeEndWork) {
        _timeEndWork = inTimeEndWork;
    }

    public String getTimeStartWork() {
        return _timeStartWork;
    }

    public void setTimeStartWork(String inTimeStartWork) {
        _timeStartWork = inTimeStartWork;
    }

    public String getVesselClassification() {
        return _vesselClassification;
    }

    public void setVesselClassification(String inVesselClassification) {
        _vesselClassification = inVesselClassification;
    }

    public VesselCodes getVesselCodes() {
        return _vesselCodes;
    }

    public void setVesselCodes(VesselCodes inVesselCodes) {
        _vesselCodes = inVesselCodes;
    }

    public VesselCodes addNewVesselCodes() {
        _vesselCodes = new VesselCodes();
        return _vesselCodes;
    }

    public String getVesselId() {
        return _vesselId;
    }

    public void setVesselId(String inVesselId) {
        _vesselId = inVesselId;
    }

    public String getVesselIdConvention() {
        return _vesselIdConvention;
    }

    public void setVesselIdConvention(String inVesselIdConvention) {
        _vesselIdConvention = inVesselIdConvention;
    }

    public String getVesselName() {
        return _vesselName;
    }

    public void setVesselName(String inVesselName) {
        _vesselName = inVesselName;
    }

    public EdiVvFlexFields getVesselVisitFlexFields() {
        return _vesselVisitFlexFields;
    }

    public void setVesselVisitFlexFields(EdiVvFlexFields inVesselVisitFlexFields) {
        _vesselVisitFlexFields = inVesselVisitFlexFields;
    }
}
