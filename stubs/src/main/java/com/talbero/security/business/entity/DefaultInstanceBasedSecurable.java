package com.talbero.security.business.entity;

/** Stand-in for the host framework: TODO. */
public class DefaultInstanceBasedSecurable implements com.talbero.security.authorization.securable.ISecurableObject {
}
