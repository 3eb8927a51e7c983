package com.talbero.framework.util;

/** Stand-in for the host framework: a yes/no/unknown value; only named by the module (no member is used). */
public class FuzzyBoolean {
}
