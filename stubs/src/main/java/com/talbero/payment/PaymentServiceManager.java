package com.talbero.payment;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

/** Stand-in for the host framework: gives the billing stand-in, which declines every payment. */
public class PaymentServiceManager implements IPaymentServiceManager {

  public IPaymentService getService(UserContext inUserContext, MessageCollector inMessageCollector) {
    return new PaymentService();
  }
}
