/*
 * Applies a facility-inout XML element to an existing active unit, moving its visit at the named
 * facility either into the yard or out as departed. parseElement looks up the container, the
 * active unit for it in the thread's complex, the facility, and a carrier visit resolved from the
 * mode and carrier attributes. If the unit has no live visit there, it advises one first. It then
 * fills RectifyParms with a target transit state, time, carrier, position and an event chosen from
 * the mode, and passes them to the visit's rectify. The private helpers resolveCv and
 * findUnitByPrimaryEq serve only parseElement, and each failed lookup raises a BizViolation built
 * by genericViolation.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierModeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.ArgoPropertyResolverProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.util.Date;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxFacilityInOutImporter extends AbstractSnxEntityImporter {

    public void parseElement(Element inElement) throws BizViolation {
        //<facility-inout eqid="CGMU1234567" direction="in" mode="vessel" carrier="MSC FRASOPHIA" facility="DHK" time="01/06/07 8:40"/>
        Namespace ns = inElement.getNamespace();

        String eqId = inElement.getAttributeValue("eqid", ns);

        TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector msgCollector = parms.getMessageCollector();
        // The INFO message keyed by the equipment id is appended before any lookup, so an element
        // that later fails validation still leaves an entry naming it.
        msgCollector.appendMessage(MessageLevel.INFO, ArgoPropertyKeys.INFO, eqId, new Object[]{eqId, inElement.getName()});

        Complex complex = ContextHelper.getThreadComplex();
        Container ctr = Container.findContainer(eqId);
        if (ctr == null) {
            throw genericViolation("unknown container " + eqId);
        }
        // Only a unit in the thread's complex whose visit state is ACTIVE can match, so a departed
        // or retired unit for the same container ends in "unknown unit".
        Unit unit = findUnitByPrimaryEq(complex, ctr);
        if (unit == null) {
            throw genericViolation("unknown unit " + eqId);
        }

        String modeStr = inElement.getAttributeValue("mode", ns);
        // The mode is compared below only with equals, so a mode other than TRAIN or VESSEL falls
        // back to the plain receive or deliver event.
        CarrierModeEnum mode = CarrierModeEnum.getEnum(modeStr);

        String carrierStr = inElement.getAttributeValue("carrier", ns);
        // The time attribute is parsed in the time zone supplied by ArgoPropertyResolverProvider,
        // not the server's default zone.
        Date eventTime = XmlUtil.getAttributeDateValue(inElement, "time", ns, ArgoPropertyResolverProvider.getTimeZone());
        String fcyId = inElement.getAttributeValue("facility", ns);
        Facility facility = Facility.findFacility(fcyId, complex);
        if (facility == null) {
            throw genericViolation("unrecognized facility " + fcyId);
        }
        // The carrier visit is resolved before the live-visit check, so an unsupported mode fails
        // the element even when no state change would follow.
        CarrierVisit cv = resolveCv(facility, modeStr, carrierStr);
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
        // With no live visit at this facility, the unit is advised to it at a position on the
        // resolved carrier, the complex's generic carrier visit is passed as the other visit
        // argument, and time-in is stamped with the event time.
        if (ufv == null) {
            LocPosition pos = LocPosition.createLocPosition(cv, null, null);
            ufv = unit.adviseToFacility(facility, pos, CarrierVisit.getGenericCarrierVisit(complex));
            ufv.setUfvTimeIn(eventTime);
        }

        String direction = inElement.getAttributeValue("direction", ns);
        // Only the exact string "in" is inbound; any other direction value, including null, takes
        // the outbound branch.
        if ("in".equals(direction)) {
            // Beyond S40_YARD means the unit has already moved past the yard, so a second receive
            // is rejected; a visit exactly at S40_YARD matches neither test and the element
            // changes nothing.
            if (ufv.isTransitStateBeyond(UfvTransitStateEnum.S40_YARD)) {
                throw genericViolation("Unit was already received into " + fcyId);
            }
            if (ufv.isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
                // The event follows the mode: TRAIN records a deramp, VESSEL a discharge, and any
                // other mode, for example TRUCK, a receive.
                EventEnum event = EventEnum.UNIT_RECEIVE;
                if (CarrierModeEnum.TRAIN.equals(mode)) {
                    event = EventEnum.UNIT_DERAMP;
                } else if (CarrierModeEnum.VESSEL.equals(mode)) {
                    event = EventEnum.UNIT_DISCH;
                }
                Yard yard = facility.getActiveYard();
                // The yard position carries the unit's basic length, and null is passed for both
                // slot arguments, so no specific slot is assigned.
                LocPosition yardPosition = LocPosition.createYardPosition(yard, null, null, unit.getBasicLength(), false);
                RectifyParms rparms = new RectifyParms();
                rparms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                rparms.setTimeIn(eventTime);
                rparms.setIbCv(cv);
                rparms.setPosition(yardPosition);
                // EraseHistory is false, so events recorded earlier on the visit are kept and this
                // move is added after them.
                rparms.setEraseHistory(false);
                rparms.setEventToRecord(event);
                ufv.rectify(rparms);
            }
        } else {
            // This uses the same pattern as the inbound branch but with S70_DEPARTED: a visit past
            // it is rejected, and a visit exactly at departed is left unchanged.
            if (ufv.isTransitStateBeyond(UfvTransitStateEnum.S70_DEPARTED)) {
                throw genericViolation("Unit was already departed from " + fcyId);
            }
            if (ufv.isTransitStatePriorTo(UfvTransitStateEnum.S70_DEPARTED)) {
                // TRAIN records a ramp, VESSEL a load, and any other mode a deliver.
                EventEnum event = EventEnum.UNIT_DELIVER;
                if (CarrierModeEnum.TRAIN.equals(mode)) {
                    event = EventEnum.UNIT_RAMP;
                } else if (CarrierModeEnum.VESSEL.equals(mode)) {
                    event = EventEnum.UNIT_LOAD;
                }

                RectifyParms rparms = new RectifyParms();
                rparms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
                rparms.setTimeOut(eventTime);
                rparms.setTimeOfLoading(eventTime);
                rparms.setObCv(cv);
                // The position is null because the unit leaves the facility instead of taking a
                // yard slot.
                rparms.setPosition(null);
                rparms.setEraseHistory(false);
                rparms.setEventToRecord(event);
                ufv.rectify(rparms);
                // Time out and time of last move are set after rectify, so both end up equal to
                // the event time whatever rectify assigned to them.
                ufv.setUfvTimeOut(eventTime);
                ufv.setUfvTimeOfLastMove(eventTime);
            }
        }
    }

    /**
     * Maps a mode string and an optional carrier id to a carrier visit. A null id yields the
     * complex's generic visit for that mode; otherwise the visit is found or created at the
     * facility, and truck uses an active truck visit. For example, mode "vessel" with carrier "X"
     * calls findOrCreateVesselVisit(facility, "X"). UNKNOWN ignores the id, and every other mode
     * throws.
     */
    private static CarrierVisit resolveCv(Facility inFacility, String inMode, String inCvId) throws BizViolation {
        CarrierModeEnum mode = CarrierModeEnum.getEnum(inMode);
        if (CarrierModeEnum.VESSEL.equals(mode)) {
            if (inCvId == null) {
                return CarrierVisit.getGenericVesselVisit(inFacility.getFcyComplex());
            } else {
                return CarrierVisit.findOrCreateVesselVisit(inFacility, inCvId);
            }
        } else if (CarrierModeEnum.TRUCK.equals(mode)) {
            if (inCvId == null) {
                return CarrierVisit.getGenericTruckVisit(inFacility.getFcyComplex());
            } else {
                return CarrierVisit.findOrCreateActiveTruckVisit(inFacility, inCvId);
            }
        } else if (CarrierModeEnum.TRAIN.equals(mode)) {
            if (inCvId == null) {
                return CarrierVisit.getGenericTrainVisit(inFacility.getFcyComplex());
            } else {
                return CarrierVisit.findOrCreateTrainVisit(inFacility, inCvId);
            }
        } else if (CarrierModeEnum.UNKNOWN.equals(mode)) {
            return CarrierVisit.getGenericCarrierVisit(inFacility.getFcyComplex());
        }

        throw genericViolation("carrier mode not supported: " + inMode);
    }

    /**
     * Filters on the complex gkey, the equipment primary key and the ACTIVE visit state; the
     * caller treats a null result as an unknown unit.
     */
    private static Unit findUnitByPrimaryEq(Complex inComplex, Equipment inPrimaryEq) {
        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inPrimaryEq.getPrimaryKey()))
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
        return (Unit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }
}
