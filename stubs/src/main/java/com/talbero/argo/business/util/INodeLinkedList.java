package com.talbero.argo.business.util;

/** Stand-in for the host framework: the INodeLinkedList interface. */
public interface INodeLinkedList {
}
