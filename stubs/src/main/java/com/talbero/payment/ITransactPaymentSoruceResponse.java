package com.talbero.payment;

/** Stand-in for the host framework: the payment source (card) the card gateway reports. */
public class ITransactPaymentSoruceResponse {
  public String getId() { return null; }
  public boolean getCredit_card() { return false; }
  public boolean getDebit_card() { return false; }
}
