/*
 * Records unit moves as saved events and reads them back. recordMoveEvent builds an event from a
 * unit visit, the from and to positions, a carrier and optional move info, saves it, and then
 * applies the event type's auto-update rules to the unit. getMoveHistory loads a visit's events
 * and sorts them by put time, then by creation time; the getLast methods walk that sorted list
 * from its end. Static maps convert event types to move kinds and back, and helpers resolve
 * equipment by short name or by numeric id within a yard.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.UnitEventMap;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.event.EventManagerPea;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The record of a move of a unit (load, discharge, yard move, delivery...): an event with where from, where to and
 * how the move was carried out.
 */
public class MoveEvent extends MoveEventHbr {

    /**
     * Records a move of the unit visit inUfv from inFrom to inTo, with the details of inMoveInfo, as an event of
     * type inEventEnum.
     */
    public static MoveEvent recordMoveEvent(UnitFacilityVisit inUfv, LocPosition inFrom, LocPosition inTo, CarrierVisit inCv,
                                            MoveInfoBean inMoveInfo, EventEnum inEventEnum) {
        MoveEvent mve = new MoveEvent();
        // One timestamp serves as both the creation time and the fallback put time, so the two
        // match when no put time is supplied.
        Date now = new Date();
        mve.setEvntEventType(EventType.resolveIEventType(inEventEnum));
        mve.setEvntAppliedToClass(LogicalEntityEnum.UNIT);
        // The unit-derived fields are filled in only when the visit has a unit; without one they
        // stay unset, and the rule step below is skipped.
        if (inUfv.getUfvUnit() != null) {
            mve.setEvntAppliedToPrimaryKey(inUfv.getUfvUnit().getUnitGkey());
            mve.setEvntAppliedToNaturalKey(inUfv.getUfvUnit().getUnitId());
            mve.setEvntAppliedToEntityName("Unit");
            mve.setMveCategory(inUfv.getUfvUnit().getUnitCategory());
            mve.setMveFreightKind(inUfv.getUfvUnit().getUnitFreightKind());
            mve.setMveLineSnapshot(inUfv.getUfvUnit().getUnitLineOperator());
        }
        mve.setEvntCreated(now);
        mve.setMveUfv(inUfv);
        mve.setMveFromPosition(inFrom);
        mve.setMveToPosition(inTo);
        mve.setMveCarrier(inCv);
        // A move kind from the move info takes precedence. Otherwise the kind comes from the event
        // type, so UNIT_DISCH gives VeslDisch and an unmapped event gives Other.
        mve.setMveMoveKind(inMoveInfo != null && inMoveInfo.getMoveKind() != null ? inMoveInfo.getMoveKind() : eventEnum2MoveKind(inEventEnum));
        // A new event starts neither excluded nor processed.
        mve.setMveExclude(Boolean.FALSE);
        mve.setMveProcessed(Boolean.FALSE);
        if (inMoveInfo != null) {
            // All three equipment lookups are limited to this yard when the move info gives one; a
            // null index yields no equipment.
            Serializable yardGkey = inMoveInfo.getYardGkey();
            mve.setMveCheFetch(resolveCheByIndex(inMoveInfo.getCheIndexFetch(), yardGkey));
            mve.setMveCheCarry(resolveCheByIndex(inMoveInfo.getCheIndexCarry(), yardGkey));
            mve.setMveChePut(resolveCheByIndex(inMoveInfo.getCheIndexPut(), yardGkey));
            mve.setMveCheFetchLoginName(inMoveInfo.getFetchLoginName());
            mve.setMveCheCarryLoginName(inMoveInfo.getCarryLoginName());
            mve.setMveChePutLoginName(inMoveInfo.getPutLoginName());
            mve.setMveDistToStart(inMoveInfo.getDistToStart());
            mve.setMveDistOfCarry(inMoveInfo.getDistOfCarry());
            mve.setMveRehandleCount(inMoveInfo.getRehandleCount());
            mve.setMveRestowAccount(inMoveInfo.getRestowAccount());
            mve.setMveRestowReason(inMoveInfo.getRestowReason());
            mve.setMveServiceOrder(inMoveInfo.getServiceOrder());
            mve.setMveTimeDischarge(inMoveInfo.getTimeDischarge());
            mve.setMveTimeFetch(inMoveInfo.getTimeFetch());
            mve.setMveTimePut(inMoveInfo.getTimePut());
            mve.setMveTimeDispatch(inMoveInfo.getTimeDispatch());
            mve.setMveTimeCarryComplete(inMoveInfo.getTimeCarryComplete());
            mve.setMveTimeCarryCheFetchReady(inMoveInfo.getTimeCarryCheFetchReady());
            mve.setMveTimeCarryChePutReady(inMoveInfo.getTimeCarryChePutReady());
            mve.setMveTimeCarryCheDispatch(inMoveInfo.getTimeCarryCheDispatch());
            mve.setMveTimeFetchCheDispatch(inMoveInfo.getTimeFetchCheDispatch());
            mve.setMveTZArrivalTime(inMoveInfo.getTimeTzArrival());
            mve.setMveTwinFetch(inMoveInfo.getTwinFetch());
            mve.setMveTwinCarry(inMoveInfo.getTwinCarry());
            mve.setMveTwinPut(inMoveInfo.getTwinPut());
            mve.setMvePOW(inMoveInfo.getWiPow());
            mve.setMveBerth(inMoveInfo.getWiBerth());
        }
        // A put time is always stored, because getMoveHistory sorts on it; when there is no move
        // info, or no put time in it, the creation time is used.
        if (mve.getMveTimePut() == null) {
            mve.setMveTimePut(now);
        }
        // The move's event applies at the time the unit's put was complete, else put down, as the move info reports it.
        mve.setEvntAppliedDate(inMoveInfo != null && inMoveInfo.getTimePutComplete() != null ? inMoveInfo.getTimePutComplete() : mve.getMveTimePut());
        // The event is passed to save before the rules are applied, so a rule failure below is
        // raised after the save call has already been made.
        HibernateApi.getInstance().save(mve);
        try {
            // Recorded on the unit, the event applies its type's auto-update rules there, as the host does for an event it records.
            if (inUfv.getUfvUnit() != null) {
                EventManagerPea.applyAutoUpdateRules(mve, inUfv.getUfvUnit());
            }
        } catch (BizViolation bv) {
            // Wraps the checked BizViolation in BizFailure, so this method needs no throws clause.
            throw BizFailure.wrap(bv);
        }
        return mve;
    }

    /**
     * The moves of the unit visit, oldest first.
     */
    public static List<MoveEvent> getMoveHistory(UnitFacilityVisit inUfv) {
        // Matches events by the visit's key through the mveUfv field; the order the query returns
        // in is not relied on, because the list is sorted afterwards.
        DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("mveUfv"), inUfv.getUfvGkey()));
        // The query result is copied into a new ArrayList, so sorting changes only this copy.
        List<MoveEvent> moves = new ArrayList<MoveEvent>(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
        Collections.sort(moves, new Comparator<MoveEvent>() {
            public int compare(MoveEvent inA, MoveEvent inB) {
                int c = compareDates(inA.getMveTimePut(), inB.getMveTimePut());
                // Equal put times are ordered by creation time, so two moves put at the same
                // moment come out in the order they were created.
                return c != 0 ? c : compareDates(inA.getEvntCreated(), inB.getEvntCreated());
            }
        });
        return moves;
    }

    private static int compareDates(Date inA, Date inB) {
        // A null date sorts before any date: (null, d) gives -1, (d, null) gives 1, and two nulls
        // give 0.
        return inA == null ? (inB == null ? 0 : -1) : inB == null ? 1 : inA.compareTo(inB);
    }

    public static MoveEvent getLastMoveEvent(UnitFacilityVisit inUfv) {
        List<MoveEvent> moves = getMoveHistory(inUfv);
        // The last entry is the latest put, or null when the visit has no moves.
        return moves.isEmpty() ? null : moves.get(moves.size() - 1);
    }

    public static MoveEvent getLastMoveEvent(UnitFacilityVisit inUfv, EventType inEventType) {
        List<MoveEvent> moves = getMoveHistory(inUfv);
        for (int i = moves.size() - 1; i >= 0; i--) {
            // A null event type matches every entry, so this form then behaves like the
            // one-argument form.
            if (inEventType == null || inEventType.equals(moves.get(i).getEvntEventType())) {
                return moves.get(i);
            }
        }
        return null;
    }

    public static MoveEvent getLastDeliveryEvent(UnitFacilityVisit inUfv) {
        return getLastMoveOfKind(inUfv, WiMoveKindEnum.Delivery);
    }

    public static MoveEvent getLastRecordedYardMove(UnitFacilityVisit inUfv) {
        return getLastMoveOfKind(inUfv, WiMoveKindEnum.YardMove);
    }

    private static MoveEvent getLastMoveOfKind(UnitFacilityVisit inUfv, WiMoveKindEnum inKind) {
        List<MoveEvent> moves = getMoveHistory(inUfv);
        for (int i = moves.size() - 1; i >= 0; i--) {
            // Scans from the newest move; because the kind is compared with equals, an event whose
            // move kind is null never matches.
            if (inKind.equals(moves.get(i).getMveMoveKind())) {
                return moves.get(i);
            }
        }
        return null;
    }

    /** The move kind of the event, a role-specific event (UNIT_PAYLOAD_LOAD) giving that of the event it stands for. */
    public static WiMoveKindEnum eventEnum2MoveKind(EventEnum inEventEnum) {
        // A type that is not its own primary is mapped through its primary type, and the recursion
        // ends once it reaches a type that is its own primary. A null event skips this step.
        if (inEventEnum != null && inEventEnum != UnitEventMap.getPrimaryEventType(inEventEnum)) {
            return eventEnum2MoveKind(UnitEventMap.getPrimaryEventType(inEventEnum));
        }
        if (EventEnum.UNIT_LOAD.equals(inEventEnum)) {
            return WiMoveKindEnum.VeslLoad;
        } else if (EventEnum.UNIT_DISCH.equals(inEventEnum)) {
            return WiMoveKindEnum.VeslDisch;
        } else if (EventEnum.UNIT_RAMP.equals(inEventEnum)) {
            return WiMoveKindEnum.RailLoad;
        } else if (EventEnum.UNIT_DERAMP.equals(inEventEnum)) {
            return WiMoveKindEnum.RailDisch;
        } else if (EventEnum.UNIT_DELIVER.equals(inEventEnum)) {
            return WiMoveKindEnum.Delivery;
        } else if (EventEnum.UNIT_RECEIVE.equals(inEventEnum)) {
            return WiMoveKindEnum.Receival;
        } else if (EventEnum.UNIT_YARD_MOVE.equals(inEventEnum)) {
            return WiMoveKindEnum.YardMove;
        } else if (EventEnum.UNIT_YARD_SHIFT.equals(inEventEnum)) {
            return WiMoveKindEnum.YardShift;
        } else if (EventEnum.UNIT_SHIFT_ON_CARRIER.equals(inEventEnum)) {
            return WiMoveKindEnum.ShiftOnBoard;
        }
        // A null event, and any event not listed above, gives Other.
        return WiMoveKindEnum.Other;
    }

    /**
     * As eventEnum2MoveKind; events that are no move at all give null.
     */
    public static WiMoveKindEnum eventEnum2MoveKindForExporting(EventEnum inEventEnum) {
        WiMoveKindEnum kind = eventEnum2MoveKind(inEventEnum);
        // Example: a null event maps to Other and so returns null, while UNIT_LOAD returns
        // VeslLoad.
        return WiMoveKindEnum.Other.equals(kind) ? null : kind;
    }

    public static EventEnum moveKind2EventEnum(WiMoveKindEnum inMoveKind) {
        if (WiMoveKindEnum.VeslLoad.equals(inMoveKind)) {
            return EventEnum.UNIT_LOAD;
        } else if (WiMoveKindEnum.VeslDisch.equals(inMoveKind)) {
            return EventEnum.UNIT_DISCH;
        } else if (WiMoveKindEnum.RailLoad.equals(inMoveKind)) {
            return EventEnum.UNIT_RAMP;
        } else if (WiMoveKindEnum.RailDisch.equals(inMoveKind)) {
            return EventEnum.UNIT_DERAMP;
        } else if (WiMoveKindEnum.Delivery.equals(inMoveKind)) {
            return EventEnum.UNIT_DELIVER;
        } else if (WiMoveKindEnum.Receival.equals(inMoveKind)) {
            return EventEnum.UNIT_RECEIVE;
        } else if (WiMoveKindEnum.YardShift.equals(inMoveKind)) {
            return EventEnum.UNIT_YARD_SHIFT;
        } else if (WiMoveKindEnum.ShiftOnBoard.equals(inMoveKind)) {
            return EventEnum.UNIT_SHIFT_ON_CARRIER;
        }
        // Any kind not listed, including YardMove, Other and null, gives UNIT_YARD_MOVE. So Other
        // does not round-trip: it becomes UNIT_YARD_MOVE, which maps back to YardMove.
        return EventEnum.UNIT_YARD_MOVE;
    }

    public static boolean isQuayCrane(Che inChe) {
        // inChe must not be null; equipment whose kind is null gives false.
        return CheKindEnum.QC.equals(inChe.getCheKindEnum());
    }

    public static Che resolveCheByShortName(String inShortName, Serializable inYardGkey) {
        if (inShortName == null) {
            return null;
        }
        // Without a yard key, the short-name search runs with a null yard.
        Yard yard = inYardGkey == null ? null : (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
        return Che.findCheByShortName(inShortName, yard);
    }

    public static Che resolveCheOfKindTruckByShortName(String inShortName, Serializable inYardGkey) {
        Che che = resolveCheByShortName(inShortName, inYardGkey);
        // Only equipment of kind ITV or TT is returned; a match of any other kind gives null.
        return che != null && (CheKindEnum.ITV.equals(che.getCheKindEnum()) || CheKindEnum.TT.equals(che.getCheKindEnum())) ? che : null;
    }

    public static Che resolveCheProxyByShortName(String inShortName, Serializable inYardGkey) {
        // Returns exactly what resolveCheByShortName returns.
        return resolveCheByShortName(inShortName, inYardGkey);
    }

    private static Che resolveCheByIndex(Long inCheId, Serializable inYardGkey) {
        if (inCheId == null) {
            return null;
        }
        // Matches on cheId using the index from the move info, adds a yard filter only when a yard
        // key is given, and returns the first match or null.
        DomainQuery dq = QueryUtils.createDomainQuery("Che").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cheId"), inCheId));
        if (inYardGkey != null) {
            dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cheYard"), inYardGkey));
        }
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return found.isEmpty() ? null : (Che) found.get(0);
    }

    public void updateMoveCarrier(CarrierVisit inCv) {
        // Only changes the carrier field; no save call is made here.
        setMveCarrier(inCv);
    }
}
