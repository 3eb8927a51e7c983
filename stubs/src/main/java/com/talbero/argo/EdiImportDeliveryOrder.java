/*
 * Plain field holder for the delivery order; the flex fields and trucking company start null and
 * are filled only through their setters.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI import delivery order, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiImportDeliveryOrder {
    private String _ctrExpiryDate;
    private String _idoAction;
    private String _idoExpiryDate;
    private EdiIdoFlexFields _idoFlexFields;
    private String _idoId;
    private String _idoIssuedDate;
    private String _idoReturnToLocation;
    private TruckingCompany _idoTruckingCompany;

    public String getCtrExpiryDate() {
        return _ctrExpiryDate;
    }

    public void setCtrExpiryDate(String inCtrExpiryDate) {
        _ctrExpiryDate = inCtrExpiryDate;
    }

    public String getIdoAction() {
        return _idoAction;
    }

    public void setIdoAction(String inIdoAction) {
        _idoAction = inIdoAction;
    }

    public String getIdoExpiryDate() {
        return _idoExpiryDate;
    }

    public void setIdoExpiryDate(String inIdoExpiryDate) {
        _idoExpiryDate = inIdoExpiryDate;
    }

    public EdiIdoFlexFields getIdoFlexFields() {
        return _idoFlexFields;
    }

    public void setIdoFlexFields(EdiIdoFlexFields inIdoFlexFields) {
        _idoFlexFields = inIdoFlexFields;
    }

    public String getIdoId() {
        return _idoId;
    }

    public void setIdoId(String inIdoId) {
        _idoId = inIdoId;
    }

    public String getIdoIssuedDate() {
        return _idoIssuedDate;
    }

    public void setIdoIssuedDate(String inIdoIssuedDate) {
        _idoIssuedDate = inIdoIssuedDate;
    }

    public String getIdoReturnToLocation() {
        return _idoReturnToLocation;
    }

    public void setIdoReturnToLocation(String inIdoReturnToLocation) {
        _idoReturnToLocation = inIdoReturnToLocation;
    }

    public TruckingCompany getIdoTruckingCompany() {
        return _idoTruckingCompany;
    }

    public void setIdoTruckingCompany(TruckingCompany inIdoTruckingCompany) {
        _idoTruckingCompany = inIdoTruckingCompany;
    }
}
