/*
 * Creates an EquipmentState for each equipment/operator pair found on unit-equipment records of
 * live units, working one operator at a time. upgradeTask checks for a database helper, lowers
 * Hibernate logging to WARN, then runs doUpdate and makeEquipmentStates under a timer.
 * makeEquipmentStates reads every Operator key, builds a user context scoped to that operator, and
 * queries the keys of live units for it. It then hands each key to one shared UpgradeCallBack,
 * which runs in its own persistence invocation. Any exception becomes a single warning in the
 * returned collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;

import java.io.Serializable;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * InventoryUpgradeAction4042  assigns EquipmentState entities to equipment.
 *
 */

public class InventoryUpgradeAction4042 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Nullable
    public MessageCollector upgradeTask() {

        LOGGER.warn("");
        LOGGER.warn("upgradeTask: Creating EquipmentState entities...");

        // pushLogLevel returns the current org.hibernate level, which is put back before both the
        // early null return and the normal return.
        Level   prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // Without a database helper nothing is attempted and null is returned instead of a
        // collector.
        if (null == _dbHelper) {
            LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
            LogUtils.setLogLevel("org.hibernate", prevLevel);
            return null;
        }
        DataSource ds = _dbHelper.getDataSource();
        JdbcTemplate jt = new JdbcTemplate(ds);
        try {
        // The timer logs at WARN each time report is called, labelled with the given text.
        CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
            doUpdate(jt);
        ct.report("schema task");


        makeEquipmentStates();
        ct.report("create EquipmentState entities");

        } catch (Exception e) {
            LOGGER.warn("upgradeTask for action InventoryUpgradeAction4042: failed upgrade - " + e);
            messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
        }

        LogUtils.setLogLevel("org.hibernate", prevLevel);
        return messageCollector;
    }


    private void doUpdate(JdbcTemplate inJt) {
    }


    private void makeEquipmentStates() {

        // One callback instance is reused for every key, so setGkey must run before each invoke
        // because doInTransaction reads the stored _gkey.
        UpgradeCallBack callBack = new UpgradeCallBack();

        // Per-Operator scope, so get a list of Operator first, and scope the queries by Operator
        DomainQuery dq = QueryUtils.createDomainQuery("Operator");
        Serializable[] operatorKeys = getPrimaryKeysFromDq(dq, UserContextUtils.getSystemUserContext());

        for (int o = 0; o < operatorKeys.length; o++) {
            Serializable operatorKey = operatorKeys[o];
            // This operator-scoped context is used both for the unit query and for the
            // PersistenceTemplate that runs the callbacks.
            UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, operatorKey);

            // Get a list Units with live legs to process
            dq = QueryUtils.createDomainQuery("Unit")
                 .addDqPredicate(PredicateFactory.eq(UnitField.UE_OPERATOR, operatorKey))
                 .addDqPredicate(PredicateFactory.in(UnitField.UE_VISIT_STATE, Unit.LIVE_STATES));

            // This scopes to Operator. Assumes that all ue rows in Unit have the same value for ue_operator
            Serializable[] ueGkeys = getPrimaryKeysFromDq(dq, userContext);

            PersistenceTemplate pt = new PersistenceTemplate(userContext);
            for (int i = 0; i < ueGkeys.length;  i++) {
                callBack.setGkey(ueGkeys[i]);
                pt.invoke(callBack);
            }

            // The count covers every key processed, including records whose pair already had a
            // state and so needed no new row.
            LOGGER.warn("Fixed " + ueGkeys.length + " UE's for operator " + operatorKey);
        }
    }

    /**
     * Loads one record by the stored key and makes sure a state exists for its equipment and for
     * the operator reached through unit, complex and operator, not the loop's operator key.
     */
    private static class UpgradeCallBack extends CarinaPersistenceCallback {

        public void setGkey(Serializable inGkey) {
            _gkey = inGkey;
        }

        protected void doInTransaction() {
            UnitEquipment ue = (UnitEquipment) HibernateApi.getInstance().load(Unit.class, _gkey);

            Equipment eq = ue.getUeEquipment();
            Operator opr = ue.getUeUnit().getUnitComplex().getCpxOperator();

            // When a state is already found, nothing is written, so a rerun skips pairs that were
            // handled before.
            EquipmentState eqs = EquipmentState.findEquipmentState(eq, opr);
            if (eqs == null) {
                // Creates an EquipmentState if one does not already exist for a given eq/opr pair
                eqs = EquipmentState.createEquipmentStateFromUe(ue);
            }
        }

        private Serializable _gkey;
    }

    /**
     * Runs the query inside a persistence callback under the given context and returns its primary
     * keys. The one-element array carries the result out, because the anonymous class cannot
     * assign a local variable.
     */
    private Serializable[] getPrimaryKeysFromDq(DomainQuery inDq, UserContext inUc) {
        PersistenceTemplate pt = new PersistenceTemplate(inUc);

        final Object[] gkeyHolder = new Object[1];
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
            }
        });

        return (Serializable[]) gkeyHolder[0];
    }

    private Integer _buildNumber = new Integer(4042);

    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction4042.class);

}
