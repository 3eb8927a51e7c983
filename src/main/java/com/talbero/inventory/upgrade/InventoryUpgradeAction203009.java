/*
 * Removes inv_wq rows that duplicate another row's pkey and yrd_gkey, keeping the highest gkey in
 * each group, and then adds a unique constraint on those two columns, as the upgrade step for
 * build 203009. The duplicates are found with plain JDBC. Each one is then loaded and deleted as a
 * WorkQueue entity inside a persistence transaction run as the system user. Messages from that
 * transaction are copied into the caller's collector. The constraint step runs only when no error
 * has been collected, because a unique constraint cannot be added while duplicate pairs remain.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.moves.WorkQueue;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction203009 extends AbstractUpgradeAction {
   private Integer _buildNumber = 203009;
   /**
    * Column key used to read the gkey value out of each row map returned by queryForList.
    */
   final String _gkey = "gkey";


    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction203009.class);

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Override
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // With no database helper the task does nothing and returns the freshly created collector.
        if(_dbHelper != null){
        LOGGER.info(" :Inventory Upgrade 203009 begin: ");
        deleteDuplicateWq(messageCollector);
        if (!messageCollector.hasError()) {
            createUniqueConstraint(messageCollector);
            if (!messageCollector.hasError()) {
                LOGGER.info(" :Inventory Upgrade 203009 completed sucessfully.");
            }
        }
    }
        return messageCollector;
    }

    private void deleteDuplicateWq(MessageCollector inMessageCollector) {
        // For each (pkey, yrd_gkey) group the subquery keeps max(gkey), and every other gkey in
        // the group counts as a duplicate. For example, rows 5, 9 and 12 in one group yield 5 and
        // 9 for deletion.
        String queryStr = "select gkey from inv_wq where gkey not in (select max(gkey) from inv_wq group by pkey,yrd_gkey)";
        final JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        final List dupWqGkeyList = jt.queryForList(queryStr);
        PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());

        MessageCollector messageCollector = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                if (!dupWqGkeyList.isEmpty()) {
                    for (Object gkey : dupWqGkeyList) {
                        if (gkey != null) {
                            // Each row is a column-name map. When the driver returns the key as a
                            // BigDecimal, it is converted to a long with longValueExact. That call
                            // throws ArithmeticException if the value has a fractional part or
                            // exceeds the long range.
                            Serializable wqGkey = (Serializable) ((Map) gkey).get(_gkey);
                            if (wqGkey != null && wqGkey instanceof BigDecimal) {
                                wqGkey = ((BigDecimal) wqGkey).longValueExact();
                            }
                            WorkQueue wq = (WorkQueue) HibernateApi.getInstance().load(WorkQueue.class, wqGkey);
                            if (wq != null) {
                                LOGGER.info("Deleting  duplicate WQ[wqGkey=" + wq.getWqGkey()
                                        + ", wqPkey=" + wq.getWqPkey()
                                        + ", wqYard=" + ((wq.getWqYard() != null) ? wq.getWqYard().getYrdId() : null) + "]");
                                HibernateApi.getInstance().delete(wq);
                            }
                        }
                    }
                }
            }
        });
        // Failures inside the transaction come back as messages on the collector returned by
        // invoke rather than as exceptions. They are therefore copied into the caller's collector,
        // where upgradeTask checks them with hasError.
        List msgList = messageCollector.getMessages();
        if (!msgList.isEmpty()) {
            for (Object msg : msgList) {
                inMessageCollector.appendMessage((MetafieldUserMessage) msg);
            }
        }
    }


    private void createUniqueConstraint(MessageCollector inMessageCollector) {
        String tableName = "inv_wq";
        String[] columnNames = new String[]{"pkey","yrd_gkey"};
        String constraintName = "wq_pkey_yard";
        try{
        // The constraint is added only when no unique constraint on these columns is found, so
        // running the step again does not try to add a second one.
        String existingConstraint = _dbHelper.findUniqueConstraintNameByColumnNames(tableName, columnNames);
        if(existingConstraint == null) {
            _dbHelper.addUniqueConstraint(tableName, columnNames, constraintName);
        }
        }catch(BadSqlGrammarException e ){
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }catch(Exception e){
            LOGGER.warn("Problem in adding the constraint inv_wq_pkey_yrd_gkey_idx for column pkey and yrd_gkey of table inv_wq."+e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }
    }

}
