/*
 * Saves one allocation group whose category and discharge port carry U+FFFD replacement
 * characters, runs upgrade 302502 by itself, and then checks through the saved instance that each
 * such character became a percent sign and that a field without one is untouched.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.AllocationGroup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Upgrade 302502 on allocation groups in the store: every replacement character becomes a percent sign. */
public class InventoryUpgradeAction302502Test {

  @Test
  public void replacementCharactersOfAllocationGroupsBecomePercentSigns() {
    final AllocationGroup ag = new AllocationGroup();
    // Replacement characters sit at the third and the last place, so the expected EX%P% keeps the
    // letters between them.
    ag.setAgCategory("EX\uFFFDP\uFFFD");
    ag.setAgDischargePort("\uFFFDAN");
    // This value has no replacement character, so V1 must come back unchanged.
    ag.setAgVesselRef("V1");
    new PersistenceTemplate(UserContextUtils.getSystemUserContext()).invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        HibernateApi.getInstance().save(ag);
      }
    });

    MessageCollector mc = new InventoryUpgradeAction302502().upgradeTask();
    // The collector's messages become the failure text, so a failed upgrade shows its reason.
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    assertEquals("EX%P%", ag.getAgCategory());
    assertEquals("%AN", ag.getAgDischargePort());
    assertEquals("V1", ag.getAgVesselRef());
  }
}
