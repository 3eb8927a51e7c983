package com.talbero.external.framework;

/** Stand-in for the host framework: the context customer code is called in (none is given here). */
public class ECallingContext {
}
