package com.talbero.argo.business.util;

/** Stand-in for the host framework: InMemoryNodeLinkedList. */
public class InMemoryNodeLinkedList {
}
