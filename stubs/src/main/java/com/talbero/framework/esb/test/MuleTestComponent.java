package com.talbero.framework.esb.test;

/** Stand-in for the host framework. */
public class MuleTestComponent {
}
