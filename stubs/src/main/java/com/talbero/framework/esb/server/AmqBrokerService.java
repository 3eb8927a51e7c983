package com.talbero.framework.esb.server;

/** Stand-in for the host framework: the "amqBrokerService" bean, the message broker; the stand-in has no messaging, so there is nothing to start. */
public class AmqBrokerService {
}
