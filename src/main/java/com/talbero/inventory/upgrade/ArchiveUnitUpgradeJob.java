/*
 * Runs the archive unit upgrade as a Quartz job. Because it is a StatefulJob, Quartz does not run
 * two executions of it at once, and isInterruptable reports that it can be interrupted.
 * scheduleJob builds, triggers and fires the job. executeInternal fetches the
 * inventoryUpgradeAction310003 bean and calls upgradeArchiveUnits on it.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;

import org.apache.commons.lang.StringUtils;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.quartz.Trigger;

public class ArchiveUnitUpgradeJob extends InterruptableQuartzJobBean implements StatefulJob {

  public static void scheduleJob(String inNode) {
    QuartzJobDetail qj = new QuartzJobDetail(JOB_NAME, ArchiveUnitUpgradeJob.class);

    // Hands the caller's thread user context to the job as the QuartzUserContext parameter.
    qj.setJobParm("QuartzUserContext", ContextHelper.getThreadUserContext());

    Trigger trigger = TriggerHelper.makeSecondlyTriggerInMillis(JOB_NAME, "DEFAULT", 0L, 0, 0);

    qj.setTrigger(trigger);
    // A blank node leaves the job unclustered, while a non-blank one pins its execution to that
    // node.
    if (!StringUtils.isBlank(inNode)) {
      qj.setJobClustered(true);
      qj.setExecutionNode(inNode);
    }
    qj.fire();
  }

  protected void executeInternal(JobExecutionContext inContext) throws JobExecutionException {
    InventoryUpgradeAction310003 upgradeAction = (InventoryUpgradeAction310003) Roastery.getBean("inventoryUpgradeAction310003");
    upgradeAction.upgradeArchiveUnits();
  }

  public boolean isInterruptable() {
    return true;
  }

  public static final String JOB_NAME = "jbpgrade-archive-units";
}
