/*
 * Builds the archived copy of a move event. copyFrom first lets the superclass copy its fields. It
 * then copies the carrier, distances, times, equipment and positions into archive setters,
 * reducing references to ids or archive clones. It also links the copy to an already-archived unit
 * facility visit from the supplied set. onArchive is the archive lifecycle hook and only stamps
 * the archive date.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Date;
import java.util.Set;

public class ArchiveMoveEvent extends ArchiveMoveEventHbr implements IArchiveLifeCycle {
    /**
     * Marked transient, so Java serialization skips this reference to the live entity.
     */
    public transient MoveEvent _originalEntity;

    /**
     * The inUfv set must already hold the archived visits. The matching loop reads the event's UFV
     * without a null check and calls equals on each candidate's original gkey, so neither may be
     * null.
     */
    public void copyFrom(MoveEvent inMoveEvent, Set<ArchiveUnitFacilityVisit> inUfv) {
        super.copyFrom(inMoveEvent);
        CarrierVisit carrier = inMoveEvent.getMveCarrier();
        // With no carrier, both the carrier gkey and id stay unset; otherwise they are stored as
        // plain values, not as a reference to the CarrierVisit.
        if (carrier != null) {
            setArMveCarrierGkey(carrier.getCvGkey());
            setArMveCarrierId(carrier.getCvId());
        }

        setArMveDistOfCarry(inMoveEvent.getMveDistOfCarry());
        setArMveDistToStart(inMoveEvent.getMveDistToStart());
        setArMveExclude(inMoveEvent.getMveExclude());
        if (inMoveEvent.getMveFromPosition() != null) {
            // The from-position is cloned by the purge helper instead of being shared with the
            // live event. The cast throws ClassCastException if the helper returns any other type.
            ArchiveLocPosition clone = (ArchiveLocPosition) ArgoDatabasePurgeBean.cloneArchiveObject(inMoveEvent.getMveFromPosition());
            setArMveFromPositionComp(clone);
        }
        if (inMoveEvent.getMveLineSnapshot() != null) {
            // Only the line's id is kept, so the archive does not point at the line entity.
            setArMveLineSnapshot(inMoveEvent.getMveLineSnapshot().getBzuId());
        }
        setArMveMoveKind(inMoveEvent.getMveMoveKind());
        setArMveRehandleCount(inMoveEvent.getMveRehandleCount());
        setArMveRestowAccount(inMoveEvent.getMveRestowAccount());
        setArMveRestowReason(inMoveEvent.getMveRestowReason());
        setArMveServiceOrder(inMoveEvent.getMveServiceOrder());
        setArMveCheCarryLoginName(inMoveEvent.getMveCheCarryLoginName());
        setArMveCheFetchLoginName(inMoveEvent.getMveCheFetchLoginName());
        setArMveChePutLoginName(inMoveEvent.getMveChePutLoginName());
        setArMveTimeCarryCheDispatch(inMoveEvent.getMveTimeCarryCheDispatch());
        setArMveTimeCarryCheFetchReady(inMoveEvent.getMveTimeCarryCheFetchReady());
        setArMveTimeCarryChePutReady(inMoveEvent.getMveTimeCarryChePutReady());
        setArMveTimeCarryComplete(inMoveEvent.getMveTimeCarryComplete());
        setArMveTimeDischarge(inMoveEvent.getMveTimeDischarge());
        setArMveTimeDispatch(inMoveEvent.getMveTimeDispatch());
        setArMveTimeFetch(inMoveEvent.getMveTimeFetch());
        setArMveTimePut(inMoveEvent.getMveTimePut());
        if (inMoveEvent.getMveToPosition() != null) {
            // The to-position is cloned the same way as the from-position, and only when it is
            // present.
            ArchiveLocPosition clone = (ArchiveLocPosition) ArgoDatabasePurgeBean.cloneArchiveObject(inMoveEvent.getMveToPosition());
            setArMveToPositionComp(clone);
        }
        setArMveTwinCarry(inMoveEvent.getMveTwinCarry());
        setArMveTwinFetch(inMoveEvent.getMveTwinFetch());
        setArMveCheCarry(inMoveEvent.getMveCheCarry());
        setArMveCheFetch(inMoveEvent.getMveCheFetch());
        setArMveChePut(inMoveEvent.getMveChePut());
        setArMveCheQuayCrane(inMoveEvent.getMveCheQuayCrane());
        setArMveProcessed(inMoveEvent.getMveProcessed());
        setArMveClusterNode(inMoveEvent.getMveClusterNodeId());
        UnitFacilityVisit vs = inMoveEvent.getMveUfv();
        // Links the first archived visit whose original gkey equals the event's UFV gkey; the
        // break stops at that match. For example, with original gkeys 7 and 9 and an event UFV
        // gkey of 9, the second visit is linked. With no match, arMveUfv stays unset.
        for (Object anInUfv : inUfv) {
            ArchiveUnitFacilityVisit ufv = (ArchiveUnitFacilityVisit) anInUfv;
            if (ufv.getOringalGkey().equals(vs.getUfvGkey())) {
                setArMveUfv(ufv);
                break;
            }
        }
    }

    public void onArchive(HibernatingEntity inEntity) {
        // The argument is ignored; the archive date is the current time when the hook runs.
        setArMveArchiveDate(new Date());
    }
}
