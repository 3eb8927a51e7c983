/*
 * Archived copy of an import delivery order. Setters for referenced entities store only their ids
 * or keys, and date setters store epoch-millisecond text; each of these ignores a null argument
 * instead of clearing the stored value. onArchive stamps the archive date and passes every
 * non-null flex string and flex date string through ArgoDatabasePurgeBean.prependFlexLabel. The
 * three count getters share one lazy query over the archived units that point at this order. That
 * query runs at most once per instance, and its totals are then reused.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.Date;

public class ArchiveImportDeliveryOrder extends ArchiveImportDeliveryOrderHbr implements IArchiveLifeCycle {

    /**
     * Filled only by cacheCounts; all three counters start at zero and are read through the count
     * getters.
     */
    private int _totalCount;
    private int _dischargedCount;
    private int _deliveredCount;
    /**
     * Set after the first query and never reset, so later calls return the counts from the first
     * load even if the archived units change.
     */
    private boolean _countsCached;
    /**
     * Marked transient, so Java serialization of this object leaves it out.
     */
    public transient ImportDeliveryOrder _originalEntity;

    /**
     * Looks up the archived order by the key of the live order it was copied from, and expects a
     * unique match.
     */
    public static ArchiveImportDeliveryOrder findbyOriginalGkey(Long inOriginalGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveImportDeliveryOrder")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_IDO_ORIGINAL_GKEY, inOriginalGkey));
        return (ArchiveImportDeliveryOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Keeps only the business unit id; a null line leaves any earlier id in place.
     */
    public void setArIdoLine(ScopedBizUnit inIdoLine) {
        if (inIdoLine != null) {
            super.setArIdoLineId(inIdoLine.getBzuId());
        }
    }

    /**
     * Stores both the visit's key and its id. The key is cast to Long, so a visit whose primary
     * key is another type fails here with ClassCastException.
     */
    public void setArIdoIbCv(CarrierVisit inIdoIbCv) {
        if (inIdoIbCv != null) {
            super.setArIdoIbCvGkey((Long) inIdoIbCv.getPrimaryKey());
            super.setArIdoIbCvId(inIdoIbCv.getCvId());
        }
    }

    public void setArIdoObCarrierOperator(ScopedBizUnit inIdoObCarrierOperator) {
        if (inIdoObCarrierOperator != null) {
            super.setArIdoObCarrierOperatorId(inIdoObCarrierOperator.getBzuId());

        }
    }

    /**
     * Stores the date as milliseconds since the epoch in decimal, so a date 1500 ms after the
     * epoch becomes "1500". A null date leaves the stored string unchanged.
     */
    public void setArIdoFlexDate01(Date inIdoFlexDate01) {
        if (inIdoFlexDate01 != null) {
            super.setArIdoFlexDate01Str(Long.toString(inIdoFlexDate01.getTime()));
        }
    }

    /**
     * Same encoding as setArIdoFlexDate01, for the second flex date.
     */
    public void setArIdoFlexDate02(Date inIdoFlexDate02) {
        if (inIdoFlexDate02 != null) {
            super.setArIdoFlexDate02Str(Long.toString(inIdoFlexDate02.getTime()));
        }
    }

    /**
     * Each non-null field is replaced by the labelled text, and null fields stay null. A second
     * call passes already-labelled text back into prependFlexLabel. The date fields are labelled
     * after being stored as epoch-millisecond strings, so the label applies to that text.
     */
    public void onArchive(HibernatingEntity inEntity) {
        setArIdoArchiveDate(new Date());
        String flexValue = null;
        if (getArIdoFlexString01() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_STRING01, this.getArIdoFlexString01());
            setArIdoFlexString01(flexValue);
        }
        if (getArIdoFlexString02() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_STRING02, this.getArIdoFlexString02());
            setArIdoFlexString02(flexValue);
        }
        if (getArIdoFlexString03() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_STRING03, this.getArIdoFlexString03());
            setArIdoFlexString03(flexValue);
        }
        if (getArIdoFlexString04() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_STRING04, this.getArIdoFlexString04());
            setArIdoFlexString04(flexValue);
        }
        if (getArIdoFlexString05() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_STRING05, this.getArIdoFlexString05());
            setArIdoFlexString05(flexValue);
        }
        if (getArIdoFlexString06() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_STRING06, this.getArIdoFlexString06());
            setArIdoFlexString06(flexValue);
        }
        if (getArIdoFlexString07() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_STRING07, this.getArIdoFlexString07());
            setArIdoFlexString07(flexValue);
        }
        if (getArIdoFlexString08() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_STRING08, this.getArIdoFlexString08());
            setArIdoFlexString08(flexValue);
        }
        if (getArIdoFlexString09() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_STRING09, this.getArIdoFlexString09());
            setArIdoFlexString09(flexValue);
        }
        if (getArIdoFlexString10() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_STRING10, this.getArIdoFlexString10());
            setArIdoFlexString10(flexValue);
        }
        if (getArIdoFlexDate01Str() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_DATE01, this.getArIdoFlexDate01Str());
            setArIdoFlexDate01Str(flexValue);
        }
        if (getArIdoFlexDate02Str() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.IDO_FLEX_DATE02, this.getArIdoFlexDate02Str());
            setArIdoFlexDate02Str(flexValue);
        }
    }

    /**
     * Answers whether an archive copy exists for a live key without loading the entity.
     */
    public static boolean existArchiveImportDeliveryOrder(Serializable inOriginalGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveImportDeliveryOrder")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_IDO_ORIGINAL_GKEY, inOriginalGkey));
        return HibernateApi.getInstance().existsByDomainQuery(dq);
    }

    /**
     * Loads one row per archived unit linked to this order's gkey and tallies transit states. Enum
     * compareTo follows declaration order. Discharged counts states declared at or after S30_ECIN.
     * Delivered counts only states strictly after S60_LOADED. For example, a unit in S30_ECIN adds
     * one to discharged, and a unit exactly in S60_LOADED adds nothing to delivered.
     */
    private void cacheCounts() {
        if (!_countsCached) {
            DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnit")
                    .addDqField(ArchiveUnitField.AR_UNIT_VISIT_STATE)
                    .addDqField(ArchiveUnitField.AR_UNIT_CURRENT_UFV_TRANSIT_STATE)
                    .addDqPredicate(PredicateFactory.eq(ArchiveUnitField.AR_UNIT_ARCHIVE_IMPORT_DELIVERY_ORDER, getArIdoGkey()));
            dq.setFullLeftOuterJoin(true);

            QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
            // The total counts every row, including units whose transit state is null and that add
            // to neither other counter.
            _totalCount = result.getTotalResultCount();

            for (int i = 0; i < result.getTotalResultCount(); i++) {
                UfvTransitStateEnum transitState = (UfvTransitStateEnum) result.getValue(i, ArchiveUnitField.AR_UNIT_CURRENT_UFV_TRANSIT_STATE);
                // Rows with no transit state are skipped so the comparisons below are never given
                // null.
                if (transitState != null) {
                    if (UfvTransitStateEnum.S30_ECIN.compareTo(transitState) <= 0) {
                        _dischargedCount++;
                    }
                    if (UfvTransitStateEnum.S60_LOADED.compareTo(transitState) < 0) {
                        _deliveredCount++;
                    }
                }
            }
            _countsCached = true;
        }
    }

    /**
     * Triggers the shared lazy load; the int is boxed, so the result is never null and is 0 when
     * no units match.
     */
    public Integer getArIdoTotalCount() {
        cacheCounts();
        return _totalCount;
    }

    public Integer getArIdoDischargedCount() {
        cacheCounts();
        return _dischargedCount;
    }

    public Integer getArIdoDeliveredCount() {
        cacheCounts();
        return _deliveredCount;
    }
}
