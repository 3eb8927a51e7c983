package com.talbero.xpscache;

/** Stand-in for the host framework: TODO. */
public class XpsDbManagerId {
}
