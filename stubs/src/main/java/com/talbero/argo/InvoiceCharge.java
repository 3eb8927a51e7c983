package com.talbero.argo;

import org.w3c.dom.Node;

/** Stand-in for the host framework: the EDI invoice charge, an XmlBeans-like data class the EDI posters read and fill. */
public class InvoiceCharge {
    private String _chargeEventTypeId;
    private InvoiceCharge.ChargeTariff _chargeTariff;
    private Node _domNode;
    private double _totalCharged;

    public String getChargeEventTypeId() {
        return _chargeEventTypeId;
    }

    public void setChargeEventTypeId(String inChargeEventTypeId) {
        _chargeEventTypeId = inChargeEventTypeId;
    }

    public InvoiceCharge.ChargeTariff getChargeTariff() {
        return _chargeTariff;
    }

    public void setChargeTariff(InvoiceCharge.ChargeTariff inChargeTariff) {
        _chargeTariff = inChargeTariff;
    }

    /**
     * In this stub this returns only what setDomNode stored, and null until then; XmlBeans'
     * getDomNode returns the node backed by the object's own XML.
     */
    public Node getDomNode() {
        return _domNode;
    }

    public void setDomNode(Node inDomNode) {
        _domNode = inDomNode;
    }

    public double getTotalCharged() {
        return _totalCharged;
    }

    public void setTotalCharged(double inTotalCharged) {
        _totalCharged = inTotalCharged;
    }

    public static class ChargeTariff {
        private String _id;

        public String getId() {
            return _id;
        }

        public void setId(String inId) {
            _id = inId;
        }
    }
}
