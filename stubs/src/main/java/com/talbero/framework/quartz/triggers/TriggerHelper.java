package com.talbero.framework.quartz.triggers;

import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

import java.util.Date;

/** Stand-in for the host framework: makes Quartz 1.8 simple triggers. */
public class TriggerHelper {

  /** Repeats every interval (forever), starting now. */
  public static Trigger makeSecondlyTriggerInMillis(String inName, String inGroup, long inIntervalMillis) {
    return makeSecondlyTriggerInMillis(inName, inGroup, inIntervalMillis, 0, SimpleTrigger.REPEAT_INDEFINITELY);
  }

  /** Repeats every interval (forever), starting after the delay in seconds. */
  public static Trigger makeSecondlyTriggerInMillis(String inName, String inGroup, long inIntervalMillis, int inDelaySeconds) {
    return makeSecondlyTriggerInMillis(inName, inGroup, inIntervalMillis, inDelaySeconds, SimpleTrigger.REPEAT_INDEFINITELY);
  }

  /** Fires after the delay in seconds, then repeats the given number of times every interval. */
  public static Trigger makeSecondlyTriggerInMillis(String inName, String inGroup, long inIntervalMillis, int inDelaySeconds,
                                                    int inRepeatCount) {
    return new SimpleTrigger(inName, inGroup == null ? Scheduler.DEFAULT_GROUP : inGroup,
        new Date(System.currentTimeMillis() + inDelaySeconds * 1000L), null, inRepeatCount, inIntervalMillis);
  }
}
