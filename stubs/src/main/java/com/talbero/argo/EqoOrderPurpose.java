package com.talbero.argo;

/** Stand-in for the host framework: the EDI eqo order purpose, an XmlBeans-like data class the EDI posters read and fill. */
public class EqoOrderPurpose {
    private String _orderPurposeDescription;
    private String _orderPurposeId;

    public String getOrderPurposeDescription() {
        return _orderPurposeDescription;
    }

    public void setOrderPurposeDescription(String inOrderPurposeDescription) {
        _orderPurposeDescription = inOrderPurposeDescription;
    }

    public String getOrderPurposeId() {
        return _orderPurposeId;
    }

    public void setOrderPurposeId(String inOrderPurposeId) {
        _orderPurposeId = inOrderPurposeId;
    }
}
