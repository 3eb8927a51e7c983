package com.talbero.payment;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

/** Stand-in for the host framework: gives the payment service (bean "paymentServiceManager"). */
public interface IPaymentServiceManager {
  IPaymentService getService(UserContext inUserContext, MessageCollector inMessageCollector);
}
