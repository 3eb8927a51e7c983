package com.talbero.payment;

import com.talbero.framework.business.atoms.PaymentServiceTransactionTypeEnum;
import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;
import java.util.Set;

/** Stand-in for the host framework: the payment (billing) service. */
public interface IPaymentService {
  Set<MetafieldId> getMetafieldsForTransaction(PaymentServiceTransactionTypeEnum inTxnType);

  Map<String, String> getCustomerConfigParams();

  PaymentServiceResponse authorizePayment(PaymentServiceRequest inRequest);

  PaymentServiceResponse authorizeAndCapturePayment(PaymentServiceRequest inRequest);

  PaymentServiceProfileResponse createProfile(PaymentServiceRequest inRequest);

  ITransactCreateTokenPaymentServiceResponse iTransactCreateToken(ITransactPaymentServiceRequest inRequest);

  ITransactCreateCustomerPaymentServiceResponse iTransactCreateCustomer(ITransactPaymentServiceRequest inRequest, String inTokenId);

  ITransactPreAuthorizationPaymentServiceResponse iTransactPreAuthorization(ITransactPaymentServiceRequest inRequest);
}
