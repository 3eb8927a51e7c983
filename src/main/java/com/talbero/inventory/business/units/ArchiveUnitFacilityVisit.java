/*
 * Holds the archived form of a unit facility visit, filled in while the purge job copies a live
 * visit into archive records. The custom setters turn live references into plain keys and ids
 * (carrier visits, business units) or into cloned archive objects (positions, yard visits). They
 * skip null input, so earlier values stay in place. onArchive then stamps the archive date and
 * copies the labelled flex fields from the live visit. The readers rebuild carrier visits on
 * demand from the stored gkeys, and cloneUfv copies this record under another archive unit and
 * saves it.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.model.ArchivePropertySource;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ArchiveUnitFacilityVisit extends ArchiveUnitFacilityVisitHbr implements IArchiveLifeCycle {

    /**
     * Marked transient, so Java serialization of this entity leaves it out; it is only set and
     * read through setOringalGkey and getOringalGkey.
     */
    private transient Serializable _oringalGkey;

    @Nullable
    public static ArchiveUnitFacilityVisit findbyOriginalGkey(final Long inOriginalGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, inOriginalGkey));
        return (ArchiveUnitFacilityVisit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Stores only the visit's gkey and id, and getArUfvIntendedObCv later reloads the visit from
     * that gkey. A null visit leaves both fields as they were instead of clearing them.
     */
    public void setArUfvIntendedObCv(CarrierVisit inUfvIntendedObCv) {
        if (inUfvIntendedObCv != null) {
            super.setArUfvIntendedObCvGkey(inUfvIntendedObCv.getCvGkey());
            super.setArUfvIntendedObCvId(inUfvIntendedObCv.getCvId());
        }
    }

    /**
     * Same rule as the intended outbound visit: the gkey and id are copied and null is ignored.
     * getArUfvActualIbCv reloads the visit from the gkey.
     */
    public void setArUfvActualIbCv(CarrierVisit inUfvActualIbCv) {
        if (inUfvActualIbCv != null) {
            super.setArUfvActualIbCvGkey(inUfvActualIbCv.getCvGkey());
            super.setArUfvActualIbCvId(inUfvActualIbCv.getCvId());
        }
    }

    /**
     * The gkey and id are copied and null is ignored; getArUfvActualObCv reloads the visit from
     * the gkey.
     */
    public void setArUfvActualObCv(CarrierVisit inUfvActualObCv) {
        if (inUfvActualObCv != null) {
            super.setArUfvActualObCvGkey(inUfvActualObCv.getCvGkey());
            super.setArUfvActualObCvId(inUfvActualObCv.getCvId());
        }
    }


    /**
     * Only the business unit id is kept, and null input leaves the stored id unchanged. The power
     * and line guarantee party setters below follow the same rule.
     */
    public void setArUfvGuaranteeParty(ScopedBizUnit inUfvGuaranteeParty) {
        if (inUfvGuaranteeParty != null) {
            super.setArUfvGuaranteePartyId(inUfvGuaranteeParty.getBzuId());
        }
    }

    /**
     * Writes through setUfvPowerGuaranteePartyId, the one party setter in this group whose name
     * lacks the Ar prefix.
     */
    public void setArUfvPowerGuaranteeParty(ScopedBizUnit inUfvGuaranteeParty) {
        if (inUfvGuaranteeParty != null) {
            super.setUfvPowerGuaranteePartyId(inUfvGuaranteeParty.getBzuId());
        }
    }

    public void setArUfvLineGuaranteeParty(ScopedBizUnit inUfvGuaranteeParty) {
        if (inUfvGuaranteeParty != null) {
            super.setArUfvLineGuaranteePartyId(inUfvGuaranteeParty.getBzuId());
        }
    }

    /**
     * The list is converted only when the thread data source is PURGE_JOB. In any other case a
     * non-null list goes to the superclass as given, and a null list is ignored, so the current
     * list stays.
     */
    @Override
    public void setArUfvUyvList(List inUfvUyvList) {
        if (inUfvUyvList != null) {
            DataSourceEnum src = ContextHelper.getThreadDataSource();
            if (DataSourceEnum.PURGE_JOB.equals(src)) {
                // Only the first element is checked. If it is a live UnitYardVisit, every element
                // is cloned, so each one must be an IArchiveable whose clone is an
                // ArchiveUnitYardVisit. A non-empty list that starts with anything else is stored
                // as given.
                if (!inUfvUyvList.isEmpty() && inUfvUyvList.get(0) instanceof UnitYardVisit) {
                    List<ArchiveUnitYardVisit> newList = new ArrayList<>();
                    ArchiveUnitYardVisit entity;
                    for (final Object uyv : inUfvUyvList) {
                        try {
                            entity = (ArchiveUnitYardVisit) ArgoDatabasePurgeBean.cloneArchiveObject((IArchiveable)uyv);
                            // Links each clone back to this archive visit, so the archived yard
                            // visit and facility visit refer to each other.
                            entity.setArUyvUfv(this);
                            newList.add(entity);
                        } catch(Exception e) {
                            LOGGER.error(e);
                            throw new RuntimeException(e);
                        }
                    }
                    inUfvUyvList = newList;
                } else if (inUfvUyvList.isEmpty()) {
                    inUfvUyvList = new ArrayList<>(0);
                }
            }
            super.setArUfvUyvList(inUfvUyvList);
        }
    }

    /**
     * The live position is cloned into an ArchiveLocPosition component; null input leaves the
     * existing component in place.
     */
    public void setArUfvArrivePosition(LocPosition inUfvArrivePosition) {
        if (inUfvArrivePosition != null) {
            ArchiveLocPosition clone = (ArchiveLocPosition) ArgoDatabasePurgeBean.cloneArchiveObject(inUfvArrivePosition);
            super.setArUfvArrivePositionComp(clone);
        }
    }

    /**
     * Uses the same cloning rule as the arrive position.
     */
    public void setArUfvLastKnownPosition(LocPosition inUfvLastKnownPosition) {
        if (inUfvLastKnownPosition != null) {
            ArchiveLocPosition clone = (ArchiveLocPosition) ArgoDatabasePurgeBean.cloneArchiveObject(inUfvLastKnownPosition);
            super.setArUfvLastKnownPositionComp(clone);
        }
    }

    /* (non-Javadoc)
     * @see com.talbero.framework.persistence.IArchiveLifeCycle#onArchive(com.talbero.framework.persistence.HibernatingEntity)
     */
    @Override
    public void onArchive(final HibernatingEntity inEntity) {
        // Called with the live entity that is being archived; the archive date is the time of this
        // call.
        setArUfvArchiveDate(new Date());
        // The argument must be a UnitFacilityVisit, or this cast throws ClassCastException.
        UnitFacilityVisit ufv = (UnitFacilityVisit) inEntity;
        String flexValue;

        // Each non-null flex string is stored with its field label put in front by
        // prependFlexLabel. A null value is skipped, so the matching archive field keeps its
        // value.
        if (ufv.getUfvFlexString01() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_STRING01, ufv.getUfvFlexString01());
            super.setArUfvFlexString01(flexValue);
        }
        if (ufv.getUfvFlexString02() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_STRING02, ufv.getUfvFlexString02());
            super.setArUfvFlexString02(flexValue);
        }
        if (ufv.getUfvFlexString03() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_STRING03, ufv.getUfvFlexString03());
            super.setArUfvFlexString03(flexValue);
        }
        if (ufv.getUfvFlexString04() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_STRING04, ufv.getUfvFlexString04());
            super.setArUfvFlexString04(flexValue);
        }
        if (ufv.getUfvFlexString05() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_STRING05, ufv.getUfvFlexString05());
            super.setArUfvFlexString05(flexValue);
        }
        if (ufv.getUfvFlexString06() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_STRING06, ufv.getUfvFlexString06());
            super.setArUfvFlexString06(flexValue);
        }
        if (ufv.getUfvFlexString07() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_STRING07, ufv.getUfvFlexString07());
            super.setArUfvFlexString07(flexValue);
        }
        if (ufv.getUfvFlexString08() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_STRING08, ufv.getUfvFlexString08());
            super.setArUfvFlexString08(flexValue);
        }
        if (ufv.getUfvFlexString09() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_STRING09, ufv.getUfvFlexString09());
            super.setArUfvFlexString09(flexValue);
        }
        if (ufv.getUfvFlexString10() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_STRING10, ufv.getUfvFlexString10());
            super.setArUfvFlexString10(flexValue);
        }

        // The eight flex dates are handled the same way, and each is stored as labelled text in a
        // String archive field.
        if (ufv.getUfvFlexDate01() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_DATE01, ufv.getUfvFlexDate01());
            super.setArUfvFlexDate01(flexValue);
        }
        if (ufv.getUfvFlexDate02() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_DATE02, ufv.getUfvFlexDate02());
            super.setArUfvFlexDate02(flexValue);
        }
        if (ufv.getUfvFlexDate03() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_DATE03, ufv.getUfvFlexDate03());
            super.setArUfvFlexDate03(flexValue);
        }
        if (ufv.getUfvFlexDate04() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_DATE04, ufv.getUfvFlexDate04());
            super.setArUfvFlexDate04(flexValue);
        }
        if (ufv.getUfvFlexDate05() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_DATE05, ufv.getUfvFlexDate05());
            super.setArUfvFlexDate05(flexValue);
        }
        if (ufv.getUfvFlexDate06() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_DATE06, ufv.getUfvFlexDate06());
            super.setArUfvFlexDate06(flexValue);
        }
        if (ufv.getUfvFlexDate07() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_DATE07, ufv.getUfvFlexDate07());
            super.setArUfvFlexDate07(flexValue);
        }
        if (ufv.getUfvFlexDate08() != null) {
            flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UFV_FLEX_DATE08, ufv.getUfvFlexDate08());
            super.setArUfvFlexDate08(flexValue);
        }

        // Runs last, after every flex field has been set, and passes the live entity to
        // ArchivePropertySource.
        ArchivePropertySource.createArchivePropertySource(inEntity);
    }

    /**
     * Compares through the null-safe ObjectUtils.equals, so a record with no facility matches a
     * null argument.
     */
    public boolean isForFacility(final Facility inFacility) {
        return ObjectUtils.equals(getArUfvFacility(), inFacility);
    }

    /**
     * DEPARTED and RETIRED count as complete; every other visit state, and a null state, gives
     * false.
     */
    public boolean isComplete() {
        return UnitVisitStateEnum.DEPARTED.equals(getArUfvVisitState()) ||
                UnitVisitStateEnum.RETIRED.equals(getArUfvVisitState());
    }

    /**
     * Reads the ETD from the details of the intended outbound visit. The result is null when no
     * intended outbound gkey is stored or the lookup gives no visit.
     */
    @Nullable
    public Date getArUfvIntendedObEtd() {
        Date etd = null;
        CarrierVisit obIntendedCv = getArUfvIntendedObCv();
        if (obIntendedCv != null) {
            etd = obIntendedCv.getCvCvd().getCvdETD();
        }
        return etd;
    }

    /**
     * Returns the intended outbound visit's details, or null when that visit can't be resolved.
     * The two getters below do the same for the actual inbound and actual outbound visits.
     */
    @Nullable
    public VisitDetails getarUfvIntendedObCvCvd() {
        CarrierVisit intendedObCv = getArUfvIntendedObCv();
        return intendedObCv == null ? null : intendedObCv.getCvCvd();
    }

    @Nullable
    public VisitDetails getArUfvActualIbCvCvd() {

        CarrierVisit actualIbCv = getArUfvActualIbCv();
        return actualIbCv == null ? null : actualIbCv.getCvCvd();
    }

    @Nullable
    public VisitDetails getArUfvActualObCvCvd() {
        CarrierVisit actualObCv = getArUfvActualObCv();
        return actualObCv == null ? null : actualObCv.getCvCvd();
    }

    /**
     * Rebuilds the actual outbound visit from its stored gkey with HibernateApi.load. The inbound
     * and intended lookups below go through CarrierVisit.findCarrierVisitByGkey instead.
     */
    @Nullable
    private CarrierVisit getArUfvActualObCv() {
        Serializable actualObCvGkey = getArUfvActualObCvGkey();
        CarrierVisit obCv = null;
        if(actualObCvGkey != null){
            obCv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, actualObCvGkey);
        }
        return obCv;
    }

    /**
     * Returns null when no gkey was stored, which is also the case when setArUfvActualIbCv was
     * only ever given null.
     */
    @Nullable
    private CarrierVisit getArUfvActualIbCv() {
        Serializable actualIbCvGkey = getArUfvActualIbCvGkey();
        CarrierVisit actualIbCv = null;
        if (actualIbCvGkey != null) {
            actualIbCv = CarrierVisit.findCarrierVisitByGkey(actualIbCvGkey);
        }
        return actualIbCv;
    }

    @Nullable
    private CarrierVisit getArUfvIntendedObCv() {
        Serializable obIntendedCvGkey = getArUfvIntendedObCvGkey();
        CarrierVisit obIntendedCv = null;
        if (obIntendedCvGkey != null) {
            obIntendedCv = CarrierVisit.findCarrierVisitByGkey(obIntendedCvGkey);
        }
        return obIntendedCv;
    }


    public Serializable getOringalGkey() {
        return _oringalGkey;
    }

    public void setOringalGkey(final Serializable inOringalGkey) {
        _oringalGkey = inOringalGkey;
    }

    /**
     * Creates a new archive visit under inArchiveUnit, copies this record's state into it and
     * saves it. The new visit is added to the unit's visit set, which is created first if the unit
     * has none. It also becomes the unit's active visit when this record is the active visit of
     * its own unit.
     */
    public ArchiveUnitFacilityVisit cloneUfv(ArchiveUnit inArchiveUnit) {
        ArchiveUnitFacilityVisit arUfv = new ArchiveUnitFacilityVisit();
        Set<ArchiveUnitFacilityVisit> arUfvSet = inArchiveUnit.getArUnitArUfvSet();
        if (arUfvSet == null) {
            arUfvSet = new HashSet<>();
            inArchiveUnit.setArUnitUfvSet(arUfvSet);
        }
        arUfvSet.add(arUfv);
        arUfv.setArUfvUnit(inArchiveUnit);
        // getArUfvUnit() must not be null here, because it is dereferenced to compare the active
        // visit.
        if (getArUfvUnit().getArUnitActiveUfv() != null) {
            if (getArUfvUnit().getArUnitActiveUfv().equals(this)) {
                inArchiveUnit.setArUnitActiveUfv(arUfv);
            }
        }
        // The clone gets a new archive date instead of this record's date.
        arUfv.setArUfvArchiveDate(new Date());
        arUfv.setArUfvVisitState(getArUfvVisitState());
        arUfv.setArUfvTransitState(getArUfvTransitState());
        // The position components are passed over directly, without the cloning that
        // setArUfvLastKnownPosition applies to a LocPosition.
        arUfv.setArUfvLastKnownPositionComp(getArUfvLastKnownPositionComp());
        // Time of last move and time out are set only when present, so a null leaves the new
        // record's default.
        if (getArUfvTimeOfLastMove() != null) {
            arUfv.setArUfvTimeOfLastMove(getArUfvTimeOfLastMove());
        }
        if (getArUfvTimeOut() != null) {
            arUfv.setArUfvTimeOut(getArUfvTimeOut());
        }
        arUfv.setArUfvFacility(getArUfvFacility());
        arUfv.setArUfvArrivePositionComp(getArUfvArrivePositionComp());
        // Goes through the CarrierVisit setter. The visit is reloaded from the stored gkey, and
        // its gkey and id are written to the clone. If no visit is found, the clone gets no
        // intended outbound visit.
        arUfv.setArUfvIntendedObCv(getArUfvIntendedObCv());
        arUfv.setArUfvRestowType(getArUfvRestowType());
        arUfv.setArUfvHandlingReason(getArUfvHandlingReason());
        arUfv.setArUfvYardStowageType(getArUfvYardStowageType());
        arUfv.setArUfvIsSparcsStopped(getArUfvIsSparcsStopped());
        arUfv.setArUfvHasChanged(getArUfvHasChanged());
        arUfv.setArUfvVerifiedForLoad(getArUfvVerifiedForLoad());
        arUfv.setArUfvVerifiedYardPosition(getArUfvVerifiedYardPosition());
        arUfv.setArUfvAnomalyForExpDkng(getArUfvAnomalyForExpDkng());
        arUfv.setArUfvVisibleInSparcs(getArUfvVisibleInSparcs());
        // The clone is saved through HibernateApi before it is returned to the caller.
        HibernateApi.getInstance().save(arUfv);
        return arUfv;
    }

    /**
     * Logs clone failures in setArUfvUyvList before they are rethrown.
     */
    private static final Logger LOGGER = Logger.getLogger(ArchiveUnitFacilityVisit.class);
}
