package com.talbero.framework.quartz;

/** Stand-in for the host framework. */
public class QuartzJobDetail {
}
