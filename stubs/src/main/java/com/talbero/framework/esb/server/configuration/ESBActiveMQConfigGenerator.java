package com.talbero.framework.esb.server.configuration;

/** Stand-in for the host framework. */
public class ESBActiveMQConfigGenerator {
}
