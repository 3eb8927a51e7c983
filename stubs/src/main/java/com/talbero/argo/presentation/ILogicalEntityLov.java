package com.talbero.argo.presentation;

/** Stand-in for the host framework: TODO. */
public interface ILogicalEntityLov {
}
