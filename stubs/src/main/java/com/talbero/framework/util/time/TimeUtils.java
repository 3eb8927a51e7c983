package com.talbero.framework.util.time;

/** Stand-in for the host framework. */
public class TimeUtils {
}
