/*
 * Upgrade step for build 3017 that runs two repairs in order. First, a single JDBC UPDATE copies
 * each unit's create_time into time_state_change; a failure there is logged and recorded as a
 * warning, and the second repair still runs. Then fixShippersAndConsignees walks every operator
 * and finds that operator's not-departed goods that carry an obsolete shipper or consignee. For
 * each of those goods it runs ShipperConsigneeCallback with a PersistenceTemplate built on the
 * operator-scoped context. Hibernate logging is held at WARN for the whole task and restored in
 * the finally block.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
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
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.GoodsBase;

import java.io.Serializable;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This class implements upgrade action to initialize the unit state change time
 * and to rectify shipper/consignee references
 *
 */
public class InventoryUpgradeAction3017 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return new Integer(3017);
    }

    @Override
    @Nullable
    public MessageCollector upgradeTask() {
        LOGGER.warn("upgradeTask: initializing unitTimeLastStateChange");
        // The finally below restores this level on every exit, including the null return.
        Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
        try {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        if (null == _dbHelper) {
            LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
            // With no helper the method returns null instead of a collector, and neither repair
            // runs.
            return null;
        }

        DataSource ds = _dbHelper.getDataSource();
        JdbcTemplate jt = new JdbcTemplate(ds);

        CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
        try {
            initializeUnitTimeLastStateChange(jt);
            ct.report("set isReserveFlag");
        } catch (Exception e) {
            LOGGER.warn("upgradeTask for action InventoryUpgradeAction58: failed upgrade - " + e);
            messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
        }

        // Exceptions from this call are not caught here. They leave upgradeTask instead of going
        // into the collector.
        fixShippersAndConsignees();
        ct.report("fix Shippers And Consignees");
        return messageCollector;
        } finally {
            LogUtils.setLogLevel("org.hibernate", prevLevel);
        }
    }

    private void initializeUnitTimeLastStateChange(final JdbcTemplate inJt) {

        // There is no WHERE clause, so every row is overwritten, including units that already had
        // a state-change time.
        inJt.update("UPDATE inv_unit SET inv_unit.time_state_change = inv_unit.create_time");
    }

    /**
     * This method rectifies the shipper/consignee names linked to a goods base,
     * if they are non-empty
     * The goods are processed per operator, each in that operator's scope
     */
    private void fixShippersAndConsignees() {
        // One callback object is reused for all goods keys. Because the key is held in a field,
        // setGkey must be called before each invoke.
        ShipperConsigneeCallback callBack = new ShipperConsigneeCallback();
        DomainQuery dq = QueryUtils.createDomainQuery("Operator");
        // Operator keys are read under the system context, not an operator scope.
        Serializable[] operatorKeys = getPrimaryKeysFromDq(dq, UserContextUtils.getSystemUserContext());

        for (int o = 0; o < operatorKeys.length; o++) {
            Serializable operatorKey = operatorKeys[o];
            // The scoped context is used only for the per-goods transactions. Key lookups stay on
            // the system context.
            UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, operatorKey);

            // This compound id reaches the visit state of the goods' unit.
            MetafieldId goodsVisitState =
                MetafieldIdFactory.getCompoundMetafieldId(
                    InventoryField.GDS_UNIT,
                    InventoryField.UNIT_VISIT_STATE);

            // Matches goods of this operator whose unit has not departed and that have at least
            // one of the two obsolete fields set.
            dq = QueryUtils.createDomainQuery("GoodsBase").
                addDqPredicate(PredicateFactory.eq(UnitField.GDS_OPERATOR, operatorKey)).
                addDqPredicate(PredicateFactory.ne(goodsVisitState, UnitVisitStateEnum.DEPARTED)).
                addDqPredicate(PredicateFactory.disjunction().
                add(PredicateFactory.isNotNull(InventoryField.GDS_OBSOLETE_SHIPPER)).
                add(PredicateFactory.isNotNull(InventoryField.GDS_OBSOLETE_CONSIGNEE)));

            Serializable[] primaryKeys = getPrimaryKeysFromDq(dq, UserContextUtils.getSystemUserContext());

            PersistenceTemplate pt = new PersistenceTemplate(userContext);
            // Each key gets its own invoke call, and the shared callback's key is replaced just
            // before that call.
            for (int i = 0; i < primaryKeys.length; i++) {
                callBack.setGkey(primaryKeys[i]);
                pt.invoke(callBack);
            }

            // The logged number is the count of keys from the query, not how many goods actually
            // had a non-empty name.
            LOGGER.warn("Fixed " + primaryKeys.length + " shipper/consignee references for operator " + operatorKey);
        }

    }

    private static class ShipperConsigneeCallback extends CarinaPersistenceCallback {
        private Serializable _gkey;

        public void setGkey(final Serializable inGkey) {
            _gkey = inGkey;
        }

        @Override
        protected void doInTransaction() {
            GoodsBase goods = (GoodsBase) HibernateApi.getInstance().load(GoodsBase.class, _gkey);
            String shipper = goods.getGdsObsoleteShipper();
            // isNotEmpty skips null and empty strings. A non-empty name is upper-cased before
            // being passed on, for example "abc" becomes "ABC".
            if (StringUtils.isNotEmpty(shipper)) {
                LOGGER.warn("Rectifying Shipper " + shipper + " for "
                    + goods.getGdsUnit().getUnitId());
                goods.updateShipper(shipper.toUpperCase());
            }
            String consignee = goods.getGdsObsoleteConsignee();
            if (StringUtils.isNotEmpty(consignee)) {
                LOGGER.warn("Rectifying Consignee " + consignee + " for "
                    + goods.getGdsUnit().getUnitId());
                goods.updateConsignee(consignee.toUpperCase());
            }
        }
    }

    /**
     * Runs the key query in its own callback under the given context. The result comes out through
     * a one-element array, because the anonymous callback cannot assign a local variable.
     */
    private Serializable[] getPrimaryKeysFromDq(final DomainQuery inDq, final UserContext inUc) {
        PersistenceTemplate pt = new PersistenceTemplate(inUc);
        final Object[] gkeyHolder = new Object[1];
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
            }
        });
        return (Serializable[]) gkeyHolder[0];
    }

    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction3017.class);
}
