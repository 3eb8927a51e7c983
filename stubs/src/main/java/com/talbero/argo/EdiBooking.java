package com.talbero.argo;

/** Stand-in for the host framework: the EDI booking, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiBooking {
    private String _bookingNbr;
    private EqoOrderPurpose _eqoOrderPurpose;

    public String getBookingNbr() {
        return _bookingNbr;
    }

    public void setBookingNbr(String inBookingNbr) {
        _bookingNbr = inBookingNbr;
    }

    public EqoOrderPurpose getEqoOrderPurpose() {
        return _eqoOrderPurpose;
    }

    public void setEqoOrderPurpose(EqoOrderPurpose inEqoOrderPurpose) {
        _eqoOrderPurpose = inEqoOrderPurpose;
    }

    public EqoOrderPurpose addNewEqoOrderPurpose() {
        _eqoOrderPurpose = new EqoOrderPurpose();
        return _eqoOrderPurpose;
    }
}
