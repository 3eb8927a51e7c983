package com.talbero.util.concurrent;

/** Stand-in for the host framework: TODO. */
public class NamedThreadFactory implements java.util.concurrent.ThreadFactory {
}
