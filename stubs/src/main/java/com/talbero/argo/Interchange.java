package com.talbero.argo;

/** Stand-in for the host framework: the EDI interchange, an XmlBeans-like data class the EDI posters read and fill. */
public class Interchange {
    private String _interchangeNumber;
    private String _interchangeReceipient;

    public String getInterchangeNumber() {
        return _interchangeNumber;
    }

    public void setInterchangeNumber(String inInterchangeNumber) {
        _interchangeNumber = inInterchangeNumber;
    }

    public String getInterchangeReceipient() {
        return _interchangeReceipient;
    }

    public void setInterchangeReceipient(String inInterchangeReceipient) {
        _interchangeReceipient = inInterchangeReceipient;
    }
}
