package com.talbero.framework.util.message;

/** Stand-in for the host framework: the collector tests hand to code under test. */
public class MessageCollectorFake extends MessageCollector {
}
