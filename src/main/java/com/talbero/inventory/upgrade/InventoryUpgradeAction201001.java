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
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction201001 extends AbstractUpgradeAction {
	/**
	 * Get the build version that this upgrade action is from, we determine
	 * the last upgrade action ran against the database to decide if we should
	 * run this iteration of the upgrade or not.
	 *
	 * @return the build number of this upgrade action
	 */
	@Override
	public Integer getBuildNumber() {
		return _buildNumber;
	}

	/**
	 * Perform the upgrade task, this should return a MessageCollector that
	 * represents the success of the upgrade, if any errors occur here, Log and
	 * create a MetafieldUserMessage and add to the collector.
	 *
	 * @return the collected messages of the upgrade
	 */
	@Override
	public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		if (_dbHelper != null) {
            LOGGER.info(" :Inventory Upgrade 201001 begin: ");
            //Delete the duplicate wi of the same pkey and facility, unique constrain on pkey and facility will not created if there are any duplicate wi
            deleteDuplicateWiOfPkey(messageCollector);
            // The unique constraint can only be added once no duplicate pkey/facility pairs
            // remain. So it is attempted only if the deletion recorded no error.
            if (!messageCollector.hasError()) {
                //Create unique constrain on pkey and facility
                createUniqueConstraint(messageCollector);
                if (!messageCollector.hasError()) {
                    LOGGER.info(" :Inventory Upgrade 201001 completed sucessfully.");
                }
            }
        }
        return messageCollector;
    }

    /**
     * For each (pkey, facility_gkey) group, the row with the highest gkey is kept and the rest are
     * deleted. For example, gkeys 5, 9 and 12 sharing a pair leave only 12. The lookup query runs
     * before the transaction. Messages from the transaction are copied into the caller's
     * collector.
     */
    private void deleteDuplicateWiOfPkey(MessageCollector inMessageCollector) {
        final String queryStr = "select gkey from inv_wi where gkey not in (select max(gkey) from inv_wi group by pkey,facility_gkey)";
        JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        // Spring returns each row as a map keyed by column name, and the name is matched
        // case-insensitively, so _gkey finds the column.
        final List dupWiGkeyList = jt.queryForList(queryStr);
        PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        MessageCollector messageCollector = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                if (!dupWiGkeyList.isEmpty()) {
                    for (Object gkey : dupWiGkeyList) {
                        if (gkey != null) {
                            Serializable wiGkey = (Serializable) ((Map) gkey).get(_gkey);
                            // Numeric columns can arrive as BigDecimal, so the value is converted
                            // to a long before loading. longValueExact throws if the value has a
                            // fraction or exceeds the long range.
                            if (wiGkey != null && wiGkey instanceof BigDecimal) {
                                wiGkey = ((BigDecimal) wiGkey).longValueExact();
                            }
                            final WorkInstruction wi = (WorkInstruction) HibernateApi.getInstance().load(WorkInstruction.class, wiGkey);
                            if (wi != null) {
                                LOGGER.info("Deleting  duplicate WI[wiGkey=" + wi.getWiGkey() + ", wiPkey=" + wi.getWiPkey() + ", wiFacility=" + (wi.getWiFacility() != null?wi.getWiFacility().getFcyId():null) + "]");
                                HibernateApi.getInstance().delete(wi);
                            }
                        }
                    }
                }
            }
        });
        List msgList = messageCollector.getMessages();
        if (!msgList.isEmpty()) {
            for (Object msg : msgList) {
                inMessageCollector.appendMessage((MetafieldUserMessage) msg);
            }
        }
    }

    /**
     * The constraint is added only when none already covers pkey and facility_gkey, so a rerun
     * does not fail on an existing one. Errors are recorded in the collector, not thrown.
     */
    private void createUniqueConstraint(MessageCollector inMessageCollector) {
        String tableName = "inv_wi";
        String[] columnNames = new String[]{"pkey", "facility_gkey"};
        String constraintName = "inv_wi_unique_pkey_fcy";
        try {
            String existingConstraint = _dbHelper.findUniqueConstraintNameByColumnNames(tableName, columnNames);
            if (existingConstraint == null) {
                _dbHelper.addUniqueConstraint(tableName, columnNames, constraintName);
            }
        } catch (BadSqlGrammarException e) {
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        } catch (Exception e) {
            LOGGER.warn("Problem in adding the constraint inv_wi_unique_pkey_fcy for column pkey and facility_gkey of table inv_wi." + e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }
    }

    private Integer _buildNumber = 201001;
    final String _gkey = "gkey";
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction201001.class);
}
