package com.talbero.security.authorization.securable;

/** Stand-in for the host framework: TODO. */
public interface ISecurableObject {
}
