package com.talbero.framework.util.synthesizer;

/** Stand-in for the host framework. */
public abstract class AbstractFieldSynthesizer {
}
