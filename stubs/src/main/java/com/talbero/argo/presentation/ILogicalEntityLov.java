package com.talbero.argo.presentation;

/** Stand-in for the host framework: marks a list of values whose entries are logical entities. */
public interface ILogicalEntityLov {
}
