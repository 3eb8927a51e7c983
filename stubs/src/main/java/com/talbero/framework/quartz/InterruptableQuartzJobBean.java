package com.talbero.framework.quartz;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Stand-in for the host framework: base of the module's Quartz jobs: execute runs executeInternal;
 * an interrupt is remembered so that the job's loops (QuartzHelper.isInterrupted) can stop.
 */
public abstract class InterruptableQuartzJobBean implements InterruptableJob {

  private volatile boolean _interrupted;

  public void execute(JobExecutionContext inContext) throws JobExecutionException {
    executeInternal(inContext);
  }

  protected abstract void executeInternal(JobExecutionContext inContext) throws JobExecutionException;

  public boolean isInterruptable() {
    return false;
  }

  public void interrupt() {
    _interrupted = isInterruptable();
  }

  boolean isInterrupted() {
    return _interrupted;
  }
}
