package com.talbero.payment;

/** Stand-in for the host framework: TODO. */
public class PaymentServiceResponse {
}
