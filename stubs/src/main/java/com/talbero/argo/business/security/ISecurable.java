package com.talbero.argo.business.security;

/** Stand-in for the host framework: the ISecurable interface. */
public interface ISecurable {
}
