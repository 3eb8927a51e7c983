/*
 * The charge list starts empty and its getter returns that same list object, so charges are added
 * by changing it.
 */
package com.talbero.argo;

import java.util.List;
import java.util.ArrayList;

/** Stand-in for the host framework: the EDI invoice, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiInvoice {
    private String _currency;
    private String _draftNumber;
    private String _gkey;
    private String _totalCharges;
    private String _totalTaxes;
    private String _totalTotal;
    private List<InvoiceCharge> _invoiceChargeList = new ArrayList<InvoiceCharge>();

    public String getCurrency() {
        return _currency;
    }

    public void setCurrency(String inCurrency) {
        _currency = inCurrency;
    }

    public String getDraftNumber() {
        return _draftNumber;
    }

    public void setDraftNumber(String inDraftNumber) {
        _draftNumber = inDraftNumber;
    }

    public String getGkey() {
        return _gkey;
    }

    public void setGkey(String inGkey) {
        _gkey = inGkey;
    }

    public String getTotalCharges() {
        return _totalCharges;
    }

    public void setTotalCharges(String inTotalCharges) {
        _totalCharges = inTotalCharges;
    }

    public String getTotalTaxes() {
        return _totalTaxes;
    }

    public void setTotalTaxes(String inTotalTaxes) {
        _totalTaxes = inTotalTaxes;
    }

    public String getTotalTotal() {
        return _totalTotal;
    }

    public void setTotalTotal(String inTotalTotal) {
        _totalTotal = inTotalTotal;
    }

    public List<InvoiceCharge> getInvoiceChargeList() {
        return _invoiceChargeList;
    }
}
