package com.talbero.argo.presentation;

/** Stand-in for the host framework: the logical entity lov (declared; its members are still to be written). */
public interface ILogicalEntityLov {
}
