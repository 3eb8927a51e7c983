package com.talbero.payment;

import com.talbero.framework.business.atoms.PaymentServiceResponseStatusEnum;

/** Stand-in for the host framework: the card gateway's answer to creating a customer; the billing stand-in declines (TXN_ERROR). */
public class ITransactCreateCustomerPaymentServiceResponse {
  public String getTranStatus() { return PaymentServiceResponseStatusEnum.TXN_ERROR.getKey(); }
  public String getResponseCode() { return PaymentServiceResponseStatusEnum.TXN_ERROR.getKey(); }
  public String getResponseMsg() { return PaymentService.DECLINED_MESSAGE; }
  public String getId() { return null; }
}
