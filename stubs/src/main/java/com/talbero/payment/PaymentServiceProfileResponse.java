package com.talbero.payment;

import com.talbero.framework.business.atoms.PaymentServiceResponseStatusEnum;
import com.talbero.framework.business.atoms.PaymentServiceTransactionTypeEnum;

/** Stand-in for the host framework: the payment service's answer to a customer profile transaction. */
public class PaymentServiceProfileResponse extends PaymentServiceResponse {

  public PaymentServiceProfileResponse(PaymentServiceTransactionTypeEnum inTxnType, PaymentServiceResponseStatusEnum inStatus, String inMessage) {
    super(inTxnType, inStatus, inMessage);
  }

  public String getCustomerRefNum() {
    return null;
  }
}
