package com.talbero.security.authorization;

/** Stand-in for the host framework: TODO. */
public interface IDecisionManager {
}
