/*
 * Fills inv_wi.facility_gkey from the facility visit reached through each work instruction's yard
 * visit, then makes inv_wi.uyv_gkey nullable. The join update is written in one of three SQL forms
 * picked from the helper's database type. Hibernate logging is set to DEBUG while this runs and
 * restored in a finally block. Exceptions are not caught, so the returned collector holds no
 * messages.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction5045 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
        LOGGER.info("Upgrade InventoryUpgradeAction5045 begin : WI's can belong to TbdUnit ");
		// Unlike the WARN used by the other actions, this sets org.hibernate to DEBUG, so the run
		// produces more Hibernate output.
		Level   prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.DEBUG);
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		DataSource ds = _dbHelper.getDataSource();
		JdbcTemplate jt = new JdbcTemplate(ds);
		try {


			LOGGER.warn("...begin update for 5045");
            // SQL Server takes UPDATE...FROM with joins, Oracle updates an inline join view, and
            // every other type gets the UPDATE...JOIN...SET form.
            if (_dbHelper.databaseType() == DatabaseType.SQLSERVER) {
                jt.update("UPDATE inv_wi SET inv_wi.facility_gkey = inv_unit_fcy_visit.fcy_gkey FROM inv_wi INNER JOIN inv_unit_yrd_visit ON inv_wi.uyv_gkey = inv_unit_yrd_visit.gkey\n" +
                          "INNER JOIN inv_unit_fcy_visit ON inv_unit_yrd_visit.ufv_gkey = inv_unit_fcy_visit.gkey\n");
            } else {
                if (_dbHelper.databaseType() == DatabaseType.ORACLE) {
                    // The inline view aliases both columns, so SET copies u_fcgkey into the inv_wi
                    // column exposed as wi_fcgkey.
                    jt.update("UPDATE (select\n" +
                            " wi.facility_gkey wi_fcgkey, inv_unit_fcy_visit.fcy_gkey u_fcgkey\n" +
                            " FROM inv_wi wi\n" +
                            " INNER JOIN inv_unit_yrd_visit uyv ON (wi.uyv_gkey = uyv.gkey)\n" +
                            " INNER JOIN inv_unit_fcy_visit ON (uyv.ufv_gkey = inv_unit_fcy_visit.gkey))\n" +
                            " SET wi_fcgkey = u_fcgkey");
                } else {
                    jt.update("UPDATE inv_wi \n" +
                            "INNER JOIN inv_unit_yrd_visit ON inv_wi.uyv_gkey = inv_unit_yrd_visit.gkey\n" +
                            "INNER JOIN inv_unit_fcy_visit ON inv_unit_yrd_visit.ufv_gkey = inv_unit_fcy_visit.gkey\n" +
                            "SET inv_wi.facility_gkey = inv_unit_fcy_visit.fcy_gkey");
                }
            }

        // Runs only after the update statement succeeded; if the update throws, the column is left
        // as it was and the exception passes out after the finally.
        _dbHelper.makeColumnNullable("inv_wi", "uyv_gkey");


		LOGGER.warn("...end update for 5045");

		} finally {
			LogUtils.setLogLevel("org.hibernate", prevLevel);
		}
        LOGGER.info("Upgrade InventoryUpgradeAction5045 end : " + messageCollector);
		return messageCollector;
	}

	private Integer _buildNumber = new Integer(5045);

	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction5045.class);

}
