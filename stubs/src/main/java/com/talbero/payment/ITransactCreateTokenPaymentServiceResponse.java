package com.talbero.payment;

import com.talbero.framework.business.atoms.PaymentServiceResponseStatusEnum;

/** Stand-in for the host framework: the card gateway's answer to creating a card token; the billing stand-in declines (TXN_ERROR). */
public class ITransactCreateTokenPaymentServiceResponse {
  public String getTranStatus() { return PaymentServiceResponseStatusEnum.TXN_ERROR.getKey(); }
  public String getResponseCode() { return PaymentServiceResponseStatusEnum.TXN_ERROR.getKey(); }
  public String getResponseMsg() { return PaymentService.DECLINED_MESSAGE; }
  public String getToken() { return null; }
  public ITransactPaymentSoruceResponse getPayment_source() { return null; }
}
