package com.talbero.argo;

/** Stand-in for the host framework: the EDI operator, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiOperator {
    private String _operator;
    private String _operatorCodeAgency;

    public String getOperator() {
        return _operator;
    }

    public void setOperator(String inOperator) {
        _operator = inOperator;
    }

    public String getOperatorCodeAgency() {
        return _operatorCodeAgency;
    }

    public void setOperatorCodeAgency(String inOperatorCodeAgency) {
        _operatorCodeAgency = inOperatorCodeAgency;
    }
}
