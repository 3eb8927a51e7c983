/*
 * Upgrade step for build 250011 that recomputes the denormalized UN hazard fields on goods that
 * have hazards and whose unit visit state is ACTIVE or ADVISED. upgradeTask lowers org.hibernate
 * logging to WARN, checks for the database helper, times calculateUNHazards, and restores the
 * previous level on each exit path. calculateUNHazards reads the matching primary keys in one
 * system-user transaction. It then walks them in batches sized by GOODSBASE_BATCH_SIZE, handing
 * each batch to its own PersistenceTemplate call and copying that call's messages into the
 * caller's collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.GoodsBase;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class InventoryUpgradeAction250011 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Override
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        LOGGER.info("upgradeTask: calculating denormalized 3 Main UN Hazards of unit");
        // pushLogLevel returns the level that was in force so it can be put back. Both the early
        // return below and the finally block restore it.
        final Level previousHibernateLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
        if (null == _dbHelper) {
            LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
            LogUtils.setLogLevel("org.hibernate", previousHibernateLevel);
            // Returns null, not an empty collector, when no database helper is set.
            return null;
        }

        try {
            CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
            calculateUNHazards(messageCollector);
            ct.report("process hazardous units.");
        } catch (BizFailure e) {
            messageCollector.registerExceptions(e);
        } finally {
            LogUtils.setLogLevel("org.hibernate", previousHibernateLevel);
        }

        return messageCollector;
    }

    private int calculateUNHazards(final MessageCollector inOutMessageCollector) {
        // A one-element array lets the anonymous callbacks increment a counter declared outside
        // them, which a captured local could not allow.
        final int[] count = new int[1];

        count[0] = 0;
        PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    try {
                        DomainQuery dq = QueryUtils.createDomainQuery("GoodsBase")
                                .addDqPredicate(PredicateFactory.isNotNull(UnitField.GDS_HAZARDS))
                                .addDqPredicate(PredicateFactory.in(InventoryField.GDS_UNIT_VIST_STATE, Arrays.asList(UnitVisitStateEnum.ACTIVE, UnitVisitStateEnum.ADVISED)));

                        Serializable[] primaryKeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
                        // The keys are grouped using GOODSBASE_BATCH_SIZE. Each element the
                        // iterator yields is cast to a Serializable[] and processed in one
                        // callback.
                        final BatchKeys br = new BatchKeys(primaryKeys, GOODSBASE_BATCH_SIZE);
                        Iterator iterator = br.getIterator();
                        while (iterator.hasNext()) {
                            // This final copy lets the inner anonymous callback read this batch's
                            // keys.
                            final Serializable[] goodBaseGkeysFinal = (Serializable[]) iterator.next();
                            MessageCollector batchMessageCollector = new PersistenceTemplate(UserContextUtils.getSystemUserContext()).invoke(new CarinaPersistenceCallback() {
                                @Override
                                protected void doInTransaction() {
                                    for (Serializable gbGkey : goodBaseGkeysFinal) {
                                        GoodsBase goods = GoodsBase.hydrate(gbGkey);
                                        // A missing goods row, or goods without a unit, is logged
                                        // and skipped and is not counted.
                                        if (goods == null) {
                                            LOGGER.error("No GoodsBase found for gkey " + gbGkey);
                                        } else if (goods.getGdsUnit() == null) {
                                            LOGGER.error("No Unit found for Goods with gkey " + gbGkey);
                                        } else {
                                            // A null folded flag on the unit is set to false
                                            // before the hazard fields of the same goods are
                                            // recalculated.
                                            if (goods.getGdsUnit().getUnitIsFolded() == null) {
                                                goods.getGdsUnit().setFieldValue(InventoryField.UNIT_IS_FOLDED, Boolean.valueOf(false));
                                            }

                                            goods.calculateDenormalizedHazardUNFields();
                                            // Counts only goods whose hazard fields were
                                            // recalculated.
                                            count[0]++;
                                        }
                                    }
                                }
                            });
                            // A batch that fails is rolled back; its messages become the upgrade's.
                            for (Object msg : batchMessageCollector.getMessages()) {
                                inOutMessageCollector.appendMessage((UserMessage) msg);
                            }
                        }
                    } catch (Exception e) {
                        // An exception from any batch ends the loop, so the remaining batches are
                        // not processed. It is logged and put in the upgrade's messages.
                        LOGGER.error("doInTransaction: exception in denormalizedHazardUNFields: " + e);
                        inOutMessageCollector.registerExceptions(e);
                    }

                } catch (Exception e) {
                    // This outer catch only logs, so an exception that reaches it is not added to
                    // the message collector.
                    LOGGER.error("doInTransaction: exception in calculateUNHazards: " + e);
                }
            }
        });

        // The count covers only goods processed before any exception ended the loop.
        return count[0];
    }

    private Integer _buildNumber = new Integer(250011);
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction250011.class);
    /**
     * Number of keys handled per batch callback.
     */
    private static final int GOODSBASE_BATCH_SIZE = 100;
}
