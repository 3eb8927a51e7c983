package com.talbero.framework.quartz.triggers;

/** Stand-in for the host framework. */
public class TriggerHelper {
}
