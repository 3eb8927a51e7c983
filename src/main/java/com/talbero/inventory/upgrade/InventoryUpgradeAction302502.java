/*
 * Swaps the Unicode replacement character for a percent sign in the category, discharge port and
 * vessel reference of every AllocationGroup. All groups are loaded by one domain query inside a
 * persistence transaction run as the system user. Each field is changed only when it contains that
 * character. The collector returned by the transaction is passed straight back as the result.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.AllocationGroup;

import java.util.List;

import org.apache.log4j.Logger;

public class InventoryUpgradeAction302502 extends AbstractUpgradeAction {
  private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction302502.class);
  private static final Integer BUILD_NUMBER = 302502;

  @Override
  public Integer getBuildNumber() {
    return BUILD_NUMBER;
  }

  @Override
  public MessageCollector upgradeTask() {

    LOGGER.warn("Starting " + this.getClass().getSimpleName());
    PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
    MessageCollector messageCollector = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {

        // replace the Unicode replacement character in allocation groups with a percent sign
        String controlChars = "\uFFFD";
        String percentage = "%";

        DomainQuery dq = QueryUtils.createDomainQuery("AllocationGroup");
        // The query has no predicates, so every allocation group is loaded and checked.
        List<AllocationGroup> entityList = (List<AllocationGroup>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

        if (!entityList.isEmpty()) {
          for (AllocationGroup ag : entityList) {
            // replaceAll treats the character as a regex, but it is not a metacharacter, so each
            // occurrence is replaced; a value with one such character between A and B becomes A%B.
            if(ag.getAgCategory().contains(controlChars)){
              ag.setAgCategory(ag.getAgCategory().replaceAll(controlChars, percentage));
            }
            // The port and vessel fields go through updateAg methods, while the category uses a
            // plain setter.
            if(ag.getAgDischargePort().contains(controlChars)){
              ag.updateAgDischargePort(ag.getAgDischargePort().replaceAll(controlChars, percentage));
            }
            if(ag.getAgVesselRef().contains(controlChars)){
              ag.updateAgVesselRef(ag.getAgVesselRef().replaceAll(controlChars, percentage));
            }
          }
        }
      }//doInTransaction
    });
    // Both branches return the same collector; the finish line is logged only when it holds no
    // error.
    if (messageCollector.hasError()) {
      return messageCollector;
    } else {
      LOGGER.warn(this.getClass().getSimpleName() + " finished");
    }
    return messageCollector;
  }//upgradeTask
}
