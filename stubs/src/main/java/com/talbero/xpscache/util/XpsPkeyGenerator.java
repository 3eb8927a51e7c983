package com.talbero.xpscache.util;

/** Stand-in for the host framework: TODO. */
public class XpsPkeyGenerator {
}
