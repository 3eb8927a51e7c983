package com.talbero.framework.portal;

/** Stand-in for the host framework. */
public class Tuple<A, B> {
}
