package com.talbero.argo.business.model;

import java.util.Date;
import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: the billing manager (bean "argoBillingManager"). There is no payment service here: a credit card payment is never authorized. */
public class ArgoBillingManager {

  /** The authorization code of the payment; none, as no card is charged here. */
  public String authorizeCreditCardPayment(String inUnitId, Double inAmount, Date inPaymentDate, String inCvId) throws BizViolation {
    return null;
  }
}
