package com.talbero.framework.configuration.variform;

/** Stand-in for the host framework. */
public class DbVariformFileDefinition {
}
