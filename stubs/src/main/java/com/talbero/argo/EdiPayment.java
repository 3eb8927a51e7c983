package com.talbero.argo;

/** Stand-in for the host framework: the EDI payment, an XmlBeans-like data class the EDI posters read and fill. */
public class EdiPayment {
    private String _amount;
    private String _creditCardAuthCode;
    private String _paymentGkey;

    public String getAmount() {
        return _amount;
    }

    public void setAmount(String inAmount) {
        _amount = inAmount;
    }

    public String getCreditCardAuthCode() {
        return _creditCardAuthCode;
    }

    public void setCreditCardAuthCode(String inCreditCardAuthCode) {
        _creditCardAuthCode = inCreditCardAuthCode;
    }

    public String getPaymentGkey() {
        return _paymentGkey;
    }

    public void setPaymentGkey(String inPaymentGkey) {
        _paymentGkey = inPaymentGkey;
    }
}
