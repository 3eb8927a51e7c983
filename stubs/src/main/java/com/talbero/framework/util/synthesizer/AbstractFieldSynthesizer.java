package com.talbero.framework.util.synthesizer;

/** Stand-in for the host framework: base of the modules' field synthesizers. */
public abstract class AbstractFieldSynthesizer implements IFieldSynthesizer {
}
