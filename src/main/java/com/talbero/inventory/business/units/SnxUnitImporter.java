/*
 * Imports one SNX unit element into the inventory model. It resolves the primary equipment, the
 * facility, yard and carriers, then finds or creates the Unit and its UnitFacilityVisit, then
 * applies the element's equipment, damages, orders, hazards, reefer data, histories and storage
 * settings in a fixed order. The transit-state attribute sets the mode: when it is absent
 * (production mode) the position must be on the actual inbound carrier, and when it is present the
 * visit is rectified to that state and its timestamps. Thread-level ContextHelper flags for
 * suppressed internal unit events and notices are set during the import. A completed import
 * records an SNX update event; a BizViolation inside the main block records a rejection event on
 * any known unit and is rethrown.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ISnxEquipmentParser;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.business.snx.ArgoPropertyResolverProvider;
import com.talbero.argo.business.snx.ISnxPositionParser;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.DamageSparcsCodeManager;
import com.talbero.inventory.business.api.IShellOrder;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * Unchecked warnings are suppressed because JDOM's getChildren returns a raw List, which is
 * iterated with casts to Element or assigned to List<Element>.
 */
@SuppressWarnings("unchecked")
public class SnxUnitImporter
        extends AbstractSnxInventoryEntityImporter
        implements SnxUnitBase {

    /**
     * Drives the whole import: it resolves equipment, then facility and carriers, then mode and
     * unit lookup, then creates or updates the unit and its facility visit, and last applies the
     * sub-elements. The first BizViolations (missing primary equipment, unresolvable declared
     * carriers, illegal production-mode position, bad line) are thrown before the try block, so no
     * rejection event is recorded for them. Anything that fails inside the try block is recorded
     * against the unit before being rethrown.
     */
    public void parseElement(Element inUnitElement) throws BizViolation {
        Element unitElement = inUnitElement;

        CarrierVisit intendedObCv = null;
        CarrierVisit actualObCv = null;
        CarrierVisit declaredCV = null;
        recordIdentifier(unitElement, "id");
        Namespace ns = unitElement.getNamespace();
        // The suppress-internal-events flag is set on the thread before any entity is touched. It
        // is set again near the end of the try block because parseNonMoveHistoryElement switches
        // it to FALSE.
        ContextHelper.setThreadSnxSupressInternalUnitEvents(suppressInternalEventsSetting());
        Equipment primaryEq = null;
        Element primaryEquipmentElement = null;
        List eqList = unitElement.getChildren("equipment", ns);
        // The loop condition stops the scan as soon as a primary equipment has been resolved, so
        // equipment elements after the first primary one are not checked here. Non-primary
        // elements are attached later, after the unit exists.
        for (Iterator iterator = eqList.iterator(); iterator.hasNext() && primaryEq == null; ) {
            Element eqElement = (Element) iterator.next();
            EqUnitRoleEnum role = str2Role(eqElement.getAttributeValue("role", ns));
            if (EqUnitRoleEnum.PRIMARY.equals(role)) {
                primaryEquipmentElement = eqElement;
                primaryEq = findOrCreateEq(eqElement);
            }
            // Nested equipment tags are only logged. They are never parsed or attached, so their
            // data is ignored.
            List invalidEqList = eqElement.getChildren("equipment", ns);
            if (invalidEqList != null && !invalidEqList.isEmpty()) {
                String eqId = eqElement.getAttributeValue("eqid", ns);
                LOGGER.warn("It is not valid to embed equipment tag inside another equipment tag. Pls check equipment <" + eqId + ">");
            }
        }

        // Fallback when no equipment element has the PRIMARY role: the unit id attribute is looked
        // up as a container id. Only containers can be resolved this way, and in this case
        // primaryEquipmentElement stays null, so primary damages and flags are skipped later.
        if (primaryEq == null) {
            //Can also search by unit id which is just equipment id.
            String unitId = unitElement.getAttributeValue("id", ns);
            primaryEq = Container.findContainerWithoutValidation(unitId);
            if (primaryEq == null) {
                throw genericViolation("Could not find a Container with id <" + unitId + ">");
            }
        }
        if (primaryEq == null) {
            throw genericViolation("no primary equipment");
        }

        Facility facility = null;
        Yard yard = null;

        // Facility resolution order: the facility of the EDI posting context together with its
        // active yard, then the thread's facility. The yard falls back to the thread default yard
        // when the context gave no facility or that facility has no active yard.
        EdiPostingContext ediPostingContext = ContextHelper.getThreadEdiPostingContext();
        if (ediPostingContext != null) {
            facility = findFacilityForSnxMessage(ediPostingContext);
            if (facility != null) {
                yard = facility.getActiveYard();
            }
        }
        if (facility == null) {
            facility = ContextHelper.getThreadFacility();
        }

        validateFacility(facility, "unit", false);

        if (yard == null) {
            yard = ContextHelper.getThreadDefaultYard();
        }

        // The complex is taken from the facility and is used below for the generic truck visit and
        // for generic carrier visits when advising to a next facility.
        Complex complex = facility.getFcyComplex();

        Element routingElement = unitElement.getChild("routing", ns);
        CarriersBean carriers;
        // Without a routing element, all four carriers (actual and declared, inbound and outbound)
        // are the complex's generic truck visit, so the unit is treated as arriving and leaving by
        // truck.
        if (routingElement == null) {
            carriers = new CarriersBean();
            CarrierVisit truck = CarrierVisit.getGenericTruckVisit(complex);
            carriers.setCvActualIb(truck);
            carriers.setCvActualOb(truck);
            carriers.setCvDeclaredIb(truck);
            carriers.setCvDeclaredOb(truck);
        } else {
            carriers = extractCarriers(routingElement, facility);
        }

        CarrierVisit cvActualIb = carriers.getCvActualIb();
        CarrierVisit cvActualOb = carriers.getCvActualOb();
        CarrierVisit cvDeclaredIb = carriers.getCvDeclaredIb();
        CarrierVisit cvDeclaredOb = carriers.getCvDeclaredOb();

        Element posElement = unitElement.getChild("position", ns);
        ISnxPositionParser parser = (ISnxPositionParser) Roastery.getBean("snxPositionParser");
        // The position is parsed against the resolved yard and the actual carriers, using the
        // primary equipment type's basic length. It is null when the unit element has no position
        // child.
        LocPosition snxPosition = posElement == null ? null : parser.parsePositionElement(posElement, yard, cvActualIb, cvActualOb, primaryEq.getEqEquipType().getEqtypBasicLength());

        // Production mode is what is in effect when the transit-state is not given.
        UfvTransitStateEnum snxTransitState = extractTransitState(unitElement, ns);
        // Any transit-state value, including ADVISED, switches to data-import mode. A missing
        // attribute means production mode.
        boolean isProductionMode = snxTransitState == null;
        UserContext userContext = ContextHelper.getThreadUserContext();
        // Notice suppression applies only in data-import mode with the config switch on.
        // Production mode keeps notices so that errors and warnings still reach the caller. The
        // thread flag set here is not reset by this method.
        boolean suppressNotices = InventoryConfig.SUPPRESS_NOTICES_IN_DATA_IMPORT_MODE.isOn(userContext);
        //Ignore suppress notice for production mode. We still need to know errors and warnings
        if (!isProductionMode && suppressNotices) {
            ContextHelper.setThreadSuppressNotices(Boolean.TRUE);
        }

        // Departed or retired imports skip the active-unit lookup below and prefer a completed
        // facility visit over a live one.
        boolean importingDeadUnit =
                UfvTransitStateEnum.S70_DEPARTED.equals(snxTransitState) ||
                        UfvTransitStateEnum.S99_RETIRED.equals(snxTransitState);
        // Find the matching unit if any
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Unit unit = null;
        UnitFacilityVisit ufv = null;

        // The production-mode checks run in order. A missing position is rejected first. A yard
        // position, or a position whose location gkey is not the actual inbound carrier's gkey, is
        // rejected second. Last, the position must resolve to that same inbound carrier. A yard
        // position therefore fails the second check even when no actual inbound carrier was
        // resolved.
        if (isProductionMode) {
            // In production mode, you must provide a position, and it must be on the inbound carrier.
            if (snxPosition == null) {
                throw genericViolation("illegal SNX - must provide a position element");

            } else if (LocTypeEnum.YARD.equals(snxPosition.getPosLocType()) ||
                    (cvActualIb != null && !snxPosition.getPosLocGkey().equals(cvActualIb.getCvGkey()))) {
                throw genericViolation("illegal position provided - must be a position on the inbound carrier");
            } else if (cvActualIb == null || !(cvActualIb.equals(snxPosition.resolveInboundCarrierVisit()))) {
                throw genericViolation("position must be on the actual inbound carrier");
            }
        }

        // The unique-key lookup runs first and across the whole complex. A unit found this way is
        // marked by unitFoundByForeignHostKey, which later controls chassis detaching and the
        // fallback to a live visit for departed imports.
        String foreignHostKey = unitElement.getAttributeValue("unique-key", ns);

        unit = foreignHostKey == null ?
                null :
                unitFinder.findUnitByHostKey(ArgoPropertyResolverProvider.getComplex(), foreignHostKey);
        boolean unitFoundByForeignHostKey = unit != null;
        // An empty unique-key is only warned about. It is still used for the lookup and is later
        // stored on the unit by setUniqueKey.
        if (foreignHostKey != null && foreignHostKey.isEmpty()) {
            LOGGER.warn("SnxUnitImporter:An empty string for <unique-key> is supplied in SNX input file, units may not post to database if another unit has the same key");
        }

        // When the host key finds nothing, a declared inbound carrier is required. Production mode
        // looks for a live visit at this facility on that carrier and rejects units already past
        // S20_INBOUND. Data-import mode with S10_ADVISED takes the best advised match. Other live
        // states try the active unit first and then the advised match. Departed and retired
        // imports do no lookup, so a new unit is created unless the host key matched. In
        // production mode, a unit found by host key takes its live visit at this facility, which
        // may be null and is created below.
        if (unit == null) {
            if (carriers.getCvDeclaredIb() == null) {
                throw genericViolation("could not resolve declared i/b carrier");
            }


            if (isProductionMode) {
                ufv = unitFinder.findLiveUfvByDeclaredIBCarrier(facility, primaryEq, cvDeclaredIb);
                if (ufv != null) {
                    unit = ufv.getUfvUnit();
                    // Found unit, but it has already entered the facility, so we would be trying to apply
                    // a production mode, so inbound update to it.  Not allowed, so bail out.
                    if (ufv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND)) {
                        throw genericViolation("Can't appy SNX update to a Unit that has entered a facility");
                    }
                }
            } else {
                if (UfvTransitStateEnum.S10_ADVISED.equals(snxTransitState)) {
                    unit = unitFinder.findAdvisedUnitByCarrierBestMatch(
                            ArgoPropertyResolverProvider.getComplex(), primaryEq, cvDeclaredIb);
                } else if (!importingDeadUnit) {
                    unit = unitFinder.findActiveUnit(
                            ArgoPropertyResolverProvider.getComplex(), primaryEq);
                    if (unit == null) {
                        unit = unitFinder.findAdvisedUnitByCarrierBestMatch(
                                ArgoPropertyResolverProvider.getComplex(), primaryEq, cvDeclaredIb);
                    }
                }
            }
        } else if (isProductionMode && ufv == null) {
            // Found the unit by its host key; look up its live visit at this facility.
            ufv = unit.getUfvForFacilityLiveOnly(facility);
        }

        // An unknown line id is a bad reference both for new and for existing units. An absent
        // line attribute leaves lineOp null, which is allowed only for updates.
        LineOperator lineOp = null;
        String lineOpStr = unitElement.getAttributeValue("line", ns);
        if (lineOpStr != null) {
            lineOp = LineOperator.findLineOperatorById(lineOpStr);
            if (lineOp == null) {
                throw badReference("line", lineOpStr);
            }
        }

        // Fixed before the unit is created, so it still reads true after the new unit is assigned.
        // Later it selects the default event note and whether field changes are collected.
        boolean creatingNewUnit = unit == null;
        try {
            // A new unit needs a declared outbound carrier and a line operator. On creation
            // freight-kind is required, while on update it is optional.
            if (creatingNewUnit) {
                // preconditions for creating a unit from an SNX document
                if (cvDeclaredOb == null) {
                    throw genericViolation("could not resolve declared o/b carrier");
                } else if (lineOp == null) {
                    throw requiredAttributeNotFound("line");
                }

                // good to go - first, create the unit entity
                unit = Unit.createContainerizedUnit("snx", ArgoPropertyResolverProvider.getComplex(),
                        cvDeclaredIb, cvDeclaredOb,
                        primaryEq, lineOp);

                // set stuff we need for flex fields.
                setRequiredProperty(unitElement, "freight-kind", unit, UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.class);
                setOptionalProperty(unitElement, "remarks", unit, UnitField.UNIT_REMARK);
            } else {
                // Change tracking started here is collected by endTrackingFieldChanges after the
                // try block and passed to the SNX update event, so only updates carry field
                // changes.
                unit.startTrackingFieldChanges();
                // Keep the unit's existing declared CVs unless a routing element is given.
                cvDeclaredIb = getAppropriateCv(unit.getUnitDeclaredIbCv(), cvDeclaredIb, routingElement);
                // Without a routing element, getAppropriateCv keeps the unit's existing
                // non-generic declared carriers instead of the generic truck defaults. The
                // outbound one is only considered when the unit has a routing.
                Routing routing = unit.getUnitRouting();
                if (routing != null) {
                    cvDeclaredOb = getAppropriateCv(routing.getRtgDeclaredCv(), cvDeclaredOb, routingElement);
                }
                if (cvDeclaredIb != null) {
                    unit.setUnitDeclaredIbCv(cvDeclaredIb);
                }
                if (lineOp != null && !creatingNewUnit) {
                    unit.setUnitLineOperator(lineOp);
                }
                // in non-created units we allow the remarks to be cleared.
                setOptionalProperty(unitElement, "freight-kind", unit, UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.class);
                setOptionalProperty(unitElement, "remarks", unit, UnitField.UNIT_REMARK);
            }
            // Runs for both new and existing units. A null attribute leaves the stored key
            // unchanged.
            setUniqueKey(unitElement, unit); // nullops if key isn't specified in SNX content

            // The import delivery order proxy is keyed by the line operator and the order id. The
            // line operator is whatever the line attribute resolved to, and may be null on
            // updates.
            String idoStr = getOptionalAttributeString(unitElement, "import-delivery-order-id", null);
            if (idoStr != null) {
                ImportDeliveryOrder importDeliveryOrder = ImportDeliveryOrder.findOrCreateIDOProxy(lineOp, idoStr);
                unit.setUnitImportDeliveryOrder(importDeliveryOrder);
            }

            // persist old-style unit-level scalar-valued attributes.
            setUnitPropsFromDeprecatedAttributes(unitElement, unit, creatingNewUnit);
            // Snapshot of the routing's declared carrier, taken before applyRoutingElement and the
            // declared outbound carrier are written. It is restored further down when
            // stopRoutingUpdate returns true.
            declaredCV = unit != null ? unit.getUnitRouting().getRtgDeclaredCv() : null;

            Facility nextFacility = null;
            // Special handling for ROUTING element -- it requires a unit
            if (routingElement != null) {
                applyRoutingElement(routingElement, unit);
                // next-facility is read only from the routing element. When it is set, it later
                // forces the ACTIVE visit state in rectify and triggers advising to that facility.
                nextFacility = (Facility) getOptionalAttributeValue(routingElement, "next-facility", Facility.class, null);

                // Written after applyRoutingElement, so the resolved declared outbound carrier is
                // what the routing holds afterwards.
                if (cvDeclaredOb != null) {
                    Routing routing = unit.getUnitRouting();
                    routing.setRtgDeclaredCv(cvDeclaredOb);
                }
            }

            // being more of less good for both production and non-production mode
            // Place things in their right place (ufv farthest along, transit state could be related to ufv)
            if (isProductionMode) {
                // In production mode an existing visit is at most S20_INBOUND (checked above). It
                // gets the parsed arrival position and, when resolved, the outbound carrier.
                // Without a visit, a new one is created at the SNX position.
                if (ufv != null) {
                    // In production mode, we only support the case where the UFV is at the starting, inbound state.
                    // In other words, this is an inbound unit.
                    cvActualIb = getAppropriateCv(ufv.getUfvActualIbCv(), cvActualIb, routingElement);
                    cvActualOb = getAppropriateCv(ufv.getUfvObCv(), cvActualOb, routingElement);
                    ufv.updatePositionForArrivingUnit(snxPosition);
                    if (cvActualOb != null) {
                        ufv.updateObCv(cvActualOb);
                    }
                } else {
                    //TODO: What if "is-stowplan-posted" is False ???
                    ufv = UnitFacilityVisit.createUnitFacilityVisit(unit, facility, snxPosition, cvActualOb);
                    //Pre-Advised Unit, if carrier visit not in Created phase, advance to ACTIVE
                    if (!CarrierVisitPhaseEnum.CREATED.equals(cvDeclaredIb.getCvVisitPhase())) {
                        // A new production-mode visit is made active unless the declared inbound
                        // carrier visit is still in the CREATED phase. A failure is only logged,
                        // so the import continues with the visit left in its earlier state.
                        try {
                            ufv.makeActive();
                        } catch (BizViolation e) {
                            LOGGER.warn("Could not make Unit " + primaryEq.getEqIdFull() + " ACTIVE (duplicate in the yard?)");
                        }
                    }
                }

            } else {  // non-production mode
                // Whether or not there's a UFV already, 'live' means one of S10 or later, except in
                // the case of importing a unit that has Departed.
                // this check exists to prevent a wrongly-matched unit, ufv from getting ignored.
                if (importingDeadUnit) {
                    // Departed or retired imports prefer a completed visit. Only a unit found by
                    // host key falls back to its live visit. Otherwise no visit is found and a new
                    // one is created below.
                    ufv = unit.getUfvForFacilityCompletedOnly(facility);
                    // if you didn't find a completed one, fall back to the live one of a unit
                    // found by its host key
                    if (ufv == null && unitFoundByForeignHostKey) {
                        ufv = unit.getUfvForFacilityLiveOnly(facility);
                    }
                } else {
                    ufv = unit.getUfvForFacilityLiveOnly(facility);
                }

                // The SNX position becomes the arrival position only when it passes the same tests
                // as in production mode: it is not a yard position, it is on the actual inbound
                // carrier's gkey, and it resolves to that carrier. Otherwise a slotless position
                // on the actual inbound carrier is used, and the position stays null when that
                // carrier is null.
                LocPosition inboundPosition = null;
                // Use the snx position as the inbound position only if it is on the actual inbound carrier.
                if ((snxPosition != null) && !LocTypeEnum.YARD.equals(snxPosition.getPosLocType()) &&
                        (cvActualIb != null) &&
                        (snxPosition.getPosLocGkey().equals(cvActualIb.getCvGkey())) &&
                        cvActualIb.equals(snxPosition.resolveInboundCarrierVisit())) {
                    inboundPosition = snxPosition;
                }


                // Nowhere to arrive from; use a position on the actual inbound carrier.
                if (inboundPosition == null && cvActualIb != null) {
                    inboundPosition = LocPosition.createLocPosition(cvActualIb, null, null);
                }

                // Creating a visit in data-import mode needs both actual carriers. Missing ones
                // are rejected here rather than left to rectify.
                if (ufv == null) {
                    if (cvActualIb == null) {
                        throw genericViolation("actual i/b carrier was not specified");
                    }
                    if (cvActualOb == null) {
                        throw genericViolation("actual o/b carrier was not specified");
                    }
                    ufv = UnitFacilityVisit.createUnitFacilityVisit(unit, facility, inboundPosition, cvActualOb);
                } else {
                    //TODO Need to handle startRoutingUpdate for remaining carriers.
                    cvActualIb = getAppropriateCv(ufv.getUfvActualIbCv(), cvActualIb, routingElement);
                    // As with the declared carriers, a missing routing element keeps the visit's
                    // existing non-generic carriers. Only a changed actual inbound carrier updates
                    // the visit and resets its arrival position.
                    cvActualOb = getAppropriateCv(ufv.getUfvObCv(), cvActualOb, routingElement);
                    if (cvActualIb != null && !cvActualIb.equals(ufv.getUfvActualIbCv())) {
                        ufv.setUfvActualIbCv(cvActualIb);
                        ufv.setUfvArrivePosition(inboundPosition);
                    }
                }
                // The intended and actual outbound carriers are captured before rectify, so they
                // can be put back after stopRoutingUpdate. In production mode both stay null and
                // are not restored.
                if (ufv != null) {
                    intendedObCv = ufv.getUfvIntendedObCv();
                    actualObCv = ufv.getUfvActualObCv();
                }
                // Handle the timestamps and the TRANSIT_STATE attribute.
                Element timestampsElement = getOptionalChildElement(unitElement, "timestamps");
                // Older SNX puts the timestamps directly on the unit element, so the unit element
                // itself serves as the source when no timestamps child exists.
                if (timestampsElement == null) {
                    timestampsElement = unitElement;
                }
                // Each date is parsed in the property resolver's time zone. A missing attribute
                // gives null, which is passed on to RectifyParms as is.
                Date timeIn = XmlUtil.getAttributeDateValue(timestampsElement, "time-in", ns, ArgoPropertyResolverProvider.getTimeZone());
                Date timeOut = XmlUtil.getAttributeDateValue(timestampsElement, "time-out", ns, ArgoPropertyResolverProvider.getTimeZone());
                Date timeLoad = XmlUtil.getAttributeDateValue(timestampsElement, "time-load", ns, ArgoPropertyResolverProvider.getTimeZone());
                Date timeLastMove = XmlUtil.getAttributeDateValue(timestampsElement, "time-last-move", ns, ArgoPropertyResolverProvider.getTimeZone());
                setOptionalProperty(timestampsElement, "appointment-time", ufv, InventoryField.UFV_DLV_TIME_APPNTMNT);

                // rectify it.
                RectifyParms parms = new RectifyParms();
                // The visit is moved to the SNX transit state. A next facility additionally forces
                // the unit visit state to ACTIVE, so a unit relayed onward is not treated as
                // finished at this facility.
                parms.setUfvTransitState(snxTransitState);
                if (nextFacility != null) {
                    parms.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
                }
                parms.setTimeIn(timeIn);
                parms.setTimeOut(timeOut);
                parms.setTimeOfLoading(timeLoad);
                parms.setTimeOfLastMove(timeLastMove);
                parms.setIbCv(cvActualIb);
                parms.setObCv(cvActualOb);
                parms.setPosition(snxPosition);

                // Existing history is kept when rectifying.
                parms.setEraseHistory(false);

                ufv.rectify(parms);

                //If a unit is left on a vessel that is already in closed phase (maybe an edo/ero from an unit advised to the carrier)
                //we need to set visibility on unit.
                LocPosition pos = ufv.getUfvLastKnownPosition();
                // After rectify, a unit whose last known position is on a vessel is checked
                // against that carrier visit's phase through a single-field domain query. A CLOSED
                // visit hides the visit from the SPARCS view through UFV_VISIBLE_IN_SPARCS.
                if (LocTypeEnum.VESSEL.equals(pos.getPosLocType())) {
                    DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit").addDqField(ArgoField.CV_VISIT_PHASE).addDqPredicate(PredicateFactory.eq(ArgoField.CV_GKEY, pos.getPosLocGkey()));
                    QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
                    if (qr.getTotalResultCount() > 0) {
                        CarrierVisitPhaseEnum phaseEnum = (CarrierVisitPhaseEnum) qr.getValue(0, ArgoField.CV_VISIT_PHASE);
                        if (CarrierVisitPhaseEnum.CLOSED.equals(phaseEnum)) {
                            ufv.setFieldValue(InventoryField.UFV_VISIBLE_IN_SPARCS, Boolean.FALSE);
                        }
                    }
                }

                // The declared outbound carrier is written again after rectify, so the routing
                // ends with the SNX value.
                if (cvDeclaredOb != null) {
                    Routing routing = unit.getUnitRouting();
                    routing.setRtgDeclaredCv(cvDeclaredOb);
                }

                // Apply the timeOut parm if the unit has departed.
                if (UnitVisitStateEnum.DEPARTED.equals(unit.getUnitVisitState())) {
                    // For a departed unit, the time-out timestamp becomes the time of the last
                    // state change. Without time-out the existing value is kept.
                    if (timeOut != null) {
                        unit.setUnitTimeLastStateChange(timeOut);
                    }
                }

            }
            // When stopRoutingUpdate returns true for this unit's gkey, the declared carrier and
            // the outbound carriers captured before the routing and rectify steps are put back
            // wherever they now differ.
            if (unit.stopRoutingUpdate(unit.getUnitGkey())) {
                Routing routing = unit.getUnitRouting();
                // Note that the declared ib cv has already been set.
                if (declaredCV != null && !declaredCV.equals(routing.getRtgDeclaredCv())) {
                    routing.setRtgDeclaredCv(declaredCV);
                }

                if (actualObCv != null && !actualObCv.equals(ufv.getUfvActualObCv())) {
                    ufv.setUfvActualObCv(actualObCv);
                }
                if (intendedObCv != null && !intendedObCv.equals(ufv.getUfvIntendedObCv())) {
                    ufv.setUfvIntendedObCv(intendedObCv);
                }
            }
            // Handle equipment other than the primary equipment.
            boolean snxHasChassis = false;
            // Default slotOnCarriage if no position is provided in a non-production mode
            String slotOnCarriage = snxPosition == null ? "" : snxPosition.getPosSlotOnCarriage();

            // Second pass over the equipment elements, now that the unit exists: every non-primary
            // element is found or created and attached. Its damages, if any, are replaced, and its
            // flags are written to the attached equipment's state. slotOnCarriage is an empty
            // string when no position was given.
            for (Iterator iterator = eqList.iterator(); iterator.hasNext(); ) {
                final Element eqElement = (Element) iterator.next();
                EqUnitRoleEnum role = str2Role(eqElement.getAttributeValue("role", ns));
                if (EqUnitRoleEnum.PRIMARY.equals(role)) {
                    continue; // already handled
                }

                // validate and allow-multi both default to TRUE when absent.
                boolean isStrictlyValidated = (Boolean) getOptionalAttributeValue(eqElement, "validate", Boolean.class, Boolean.TRUE);
                boolean allowMulti = (Boolean) getOptionalAttributeValue(eqElement, "allow-multi", Boolean.class, Boolean.TRUE);

                Equipment eq = findOrCreateEq(eqElement);
                UnitEquipment ue = unit.attachEquipment(eq, role, false, isStrictlyValidated, true, allowMulti, slotOnCarriage);

                Element eqDamagesElement = eqElement.getChild("damages", ns);
                if (eqDamagesElement != null) {
                    addDamages(unit, eq, eqDamagesElement);
                }

                parseFlagsElement(eqElement, ue.getUeEquipmentState());

                // Seeing any CARRIAGE role equipment marks the SNX as carrying a chassis. This
                // controls the dismount below.
                if (EqUnitRoleEnum.CARRIAGE.equals(role)) {
                    snxHasChassis = true;
                }
            }

            // If no chassis was updated, then if the unit was found and already linked to a CHASSIS role, disconnect it now.
            if (unitFoundByForeignHostKey && !snxHasChassis) {
                // Only a unit matched by unique-key loses a still-attached chassis when the SNX
                // lists none. Units found through the other lookups keep their chassis.
                UnitEquipment chassis = unit.getUeInRole(EqUnitRoleEnum.CARRIAGE);
                if (chassis != null && chassis.hasNotBeenDetached()) {
                    unit.dismount();
                }
            }

            // Now that the other equipment is attched, add the damages
            if (primaryEquipmentElement != null) {
                // Primary damages are handled after the other equipment is attached. They are
                // replaced only when a damages tag is present. An empty tag still clears the
                // existing damages.
                Element damagesElement = primaryEquipmentElement.getChild("damages", ns);
                if (damagesElement != null) {
                    //Add damages only if 'damages' tag is in the snx
                    addDamages(unit, primaryEq, damagesElement);
                }
                parseFlagsElement(primaryEquipmentElement, unit.getUeEquipmentState());
            }
            // Visit-level legacy attributes and restow are applied in both modes, after the visit
            // has been found or created.
            setUfvPropsFromDeprecatedAttributes(unitElement, ufv);
            setOptionalProperty(unitElement, "restow", ufv, InventoryField.UFV_RESTOW_TYPE);


            // Need another sub-element of unit to handle shell bookings.
            IShellOrder shellOrderMgr = (IShellOrder) Roastery.getBean("shellOrder");

            // A booking element must carry an id and may carry seq-nbr. Older SNX uses the
            // departure-order-nbr attribute on the unit, which has no sequence number.
            Element bookingElement = getOptionalChildElement(unitElement, "booking");
            Long seqNbr = null;
            String bookingNumber;
            if (bookingElement != null) {
                bookingNumber = getRequiredAttributeStringValue(bookingElement, "id");
                seqNbr = (Long) getOptionalAttributeValue(bookingElement, "seq-nbr", Long.class, null);
            } else {
                // handle the unit attribute for backwards compatibility with older SNX.
                bookingNumber = unitElement.getAttributeValue("departure-order-nbr", ns);
            }

            //TODO: Refactor the code later. Merge with below method and check if bookingNumber == null is handled.
            if (bookingNumber != null) {
                // Failures to create or update the shell booking are logged, not rethrown, so they
                // do not reject the import. A visit past S20_INBOUND whose unit reports empty
                // storage has its equipment-order tally adjusted.
                try {
                    shellOrderMgr.createOrUpdateShellBooking(bookingNumber, ufv, seqNbr);
                } catch (BizViolation bv) {
                    LOGGER.error("createOrUpdateShellBooking failed", bv);
                }
                if (ufv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND)) {
                    //If unit is already present on Storage and is empty, equipment order has to be rearranged
                    //As some bookings shift from general orders to BEO's.
                    if (ufv.getUfvUnit().isStorageEmpty()) {
                        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
                        equipOrdMgr.adjustTally(unit.getUeGkey());
                    }
                }
            }

            // The EDO id is required once the element is present. The tally is adjusted for visits
            // at S60_LOADED or later, even when the shell EDO call failed and was only logged.
            String edoNumber = null;
            Element edoElement = getOptionalChildElement(unitElement, "edo");
            if (edoElement != null) {
                edoNumber = getRequiredAttributeStringValue(edoElement, "id");
                Long edoSeqNbr = (Long) getOptionalAttributeValue(edoElement, "seq-nbr", Long.class, null);
                try {
                    shellOrderMgr.createOrUpdateShellEDO(edoNumber, ufv, edoSeqNbr);
                } catch (BizViolation inBizViolation) {
                    LOGGER.error("createOrUpdateShellEDO failed", inBizViolation);
                }

                //If equipment order is already tallied rearrange the order. As few units have only EDO's.
                if (ufv.isTransitStateAtLeast(UfvTransitStateEnum.S60_LOADED)) {
                    IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
                    equipOrdMgr.adjustTally(unit.getUeGkey());
                }
            }
            Element eroElement = getOptionalChildElement(unitElement, "ero");
            if (eroElement != null) {
                String eroNumber = getRequiredAttributeStringValue(eroElement, "id");
                Long eroSeqNbr = (Long) getOptionalAttributeValue(eroElement, "seq-nbr", Long.class, null);
                try {
                    // set the equipment operator to the unit line if it differs
                    ScopedBizUnit unitLine = unit.getUnitLineOperator();
                    // Before the ERO is created, the primary equipment's operator is upgraded to
                    // the unit's line when they differ. Both steps share one try, so a failing
                    // upgrade skips the ERO and is only logged.
                    if (!primaryEq.getEquipmentOperator().equals(unitLine)) {
                        EquipmentState.upgradeEqOperator(primaryEq, unitLine, DataSourceEnum.SNX);
                    }
                    shellOrderMgr.createOrUpdateShellERO(eroNumber, ufv, eroSeqNbr);
                } catch (BizViolation inBizViolation) {
                    LOGGER.error("createOrUpdateShellERO failed", inBizViolation);
                }

            }

            Element railOrderElement = getOptionalChildElement(unitElement, "rail-order");
            if (railOrderElement != null) {
                try {
                    String railOrderNbr = getRequiredAttributeStringValue(railOrderElement, "id");
                    // Reuses seqNbr from the booking block. The value is overwritten here, so an
                    // absent attribute gives null rather than the booking's number.
                    seqNbr = (Long) getOptionalAttributeValue(railOrderElement, "seq-nbr", Long.class, null);

                    shellOrderMgr.createOrUpdateShellRailOrder(railOrderNbr, ufv, seqNbr);
                } catch (BizViolation inBizViolation) {
                    LOGGER.error("createOrUpdateShellRailOrder failed", inBizViolation);
                }
            }

            Element eloElement = getOptionalChildElement(unitElement, "elo");
            if (eloElement != null) {
                String eloNumber = getRequiredAttributeStringValue(eloElement, "id");
                Long eloSeqNbr = (Long) getOptionalAttributeValue(eloElement, "seq-nbr", Long.class, null);
                try {
                    shellOrderMgr.createOrUpdateShellELO(eloNumber, ufv, eloSeqNbr);
                } catch (BizViolation inBizViolation) {
                    LOGGER.error("createOrUpdateShellELO failed", inBizViolation);
                }
            }

            // Handle advising to the next facility, if one is given.
            if (nextFacility != null && unit.getUfvForFacilityLiveOnly(nextFacility) == null) {
                // Advising runs only when the unit has no live visit at the next facility yet. The
                // future inbound position is chosen in this order: the next visit of the outbound
                // carrier for loaded or later units; otherwise a generic carrier of the outbound
                // carrier's mode for units in the yard or later; otherwise a generic carrier in
                // the relay's default mode, or TRUCK when no relay is configured. Example: a unit
                // at S40_YARD whose outbound carrier is a rail visit gets a position on the
                // complex's generic rail visit.
                LocPosition futureIbPosition = null;
                if (ufv.isTransitStateAtLeast(UfvTransitStateEnum.S60_LOADED)) {
                    CarrierVisit nextCv = ufv.getUfvObCv().findOrCreateNextVisit();
                    if (nextCv != null) {
                        futureIbPosition = nextCv.createInboundPosition(ufv.getUfvLastKnownPosition());
                    }
                }

                if (futureIbPosition == null && ufv.isTransitStateAtLeast(UfvTransitStateEnum.S40_YARD)) {
                    LocTypeEnum mode = ufv.getUfvObCv().getCvCarrierMode();
                    CarrierVisit obcvFromCurrentFacility = CarrierVisit.findOrCreateGenericCv(complex, mode);
                    futureIbPosition =
                            LocPosition.createLocPosition(obcvFromCurrentFacility, null, null);
                }
                // Nowhere to arrive from; handle this by creating a generic carrier visit.
                // First, find the default o/b carrier mode
                if (futureIbPosition == null) {
                    FacilityRelay facilityRelay =
                            FacilityRelay.findFacilityRelay(facility, nextFacility);
                    LocTypeEnum mode = facilityRelay == null ?
                            LocTypeEnum.TRUCK : facilityRelay.getFcyrelayCarrierModeDefault();

                    CarrierVisit obcvFromCurrentFacility = CarrierVisit.findOrCreateGenericCv(complex, mode);
                    futureIbPosition =
                            LocPosition.createLocPosition(obcvFromCurrentFacility, null, null);
                }

                unit.adviseToFacility(nextFacility, futureIbPosition, null);
            }

            // Deal with sub-elements of UNIT
            Element element = getOptionalChildElement(unitElement, "handling");
            // The remaining sub-elements are applied in a fixed order after the unit, visit,
            // equipment and orders exist. Hazards are attached to the unit's goods. A reefer
            // element with no attributes is ignored.
            if (element != null) {
                applyHandlingElement(unit, element);
            }
            element = getOptionalChildElement(unitElement, "special-stows");
            if (element != null) {
                parseSpecialStowsElement(unit, element);
            }
            element = unitElement.getChild("hazards", ns);
            if (element != null) {
                Hazards hazards = extractHazards(element);
                unit.getUnitGoods().attachHazards(hazards);
            }
            element = unitElement.getChild("reefer", unitElement.getNamespace());
            if (element != null && !element.getAttributes().isEmpty()) {
                applyReeferElement(unit, element);
            }

            element = unitElement.getChild("reefer-recording-histories", unitElement.getNamespace());
            if (element != null) {
                parseReeferRecordElement(element, unit);
            }

            element = unitElement.getChild("oog", ns);
            if (element != null) {
                applyOogElement(unit, element);
            }
            element = getOptionalChildElement(unitElement, "contents");
            if (element != null) {
                applyContentsElement(unit, element);
            }
            element = getOptionalChildElement(unitElement, "verified-gross-mass");
            if (element != null) {
                applyVGMElement(unit, element);
            }
            element = getOptionalChildElement(unitElement, "seals");
            if (element != null) {
                applySealsElement(unit, element);
            }
            element = getOptionalChildElement(unitElement, "unit-etc");
            if (element != null) {
                applyEtcElement(ufv, element);
            }
            element = getOptionalChildElement(unitElement, "unit-flex");
            if (element != null) {
                applyUnitFlexElement(unit, element);
            }
            element = getOptionalChildElement(unitElement, "ufv-flex");
            // ufv-flex is the only sub-element here that rejects a missing visit, with
            // ROUTING_NO_UFV naming the unit and facility.
            if (element != null) {
                if (ufv == null) {
                    throw BizViolation.create(InventoryPropertyKeys.ROUTING_NO_UFV, null,
                            unit.getUnitId(), facility.getFcyId());
                }
                applyUfvFlexElement(ufv, element);
            }

            // Unit-level flags are parsed from the unit element itself, after the equipment-level
            // flags.
            parseFlagsElement(unitElement, unit);

            Element goods = getOptionalChildElement(unitElement, "goods");
            if (goods != null) {
                parseGoodsDeclarationsElement(goods, unit);
            }
            Element observedPlacrdsElement = unitElement.getChild("observed-placards", ns);
            if (observedPlacrdsElement != null) {
                parseObservedPlacardsElement(observedPlacrdsElement, unit);
            }
            Element nmhElement = unitElement.getChild("non-move-history", ns);
            if (nmhElement != null) {
                // Event and move histories are only imported in data-import mode. Production mode
                // logs a warning and ignores them.
                if (isProductionMode) {
                    LOGGER.warn("parseElement: Unexpected non-move-event-hostory element in production-mode SNX import for " + primaryEq);
                } else {
                    parseNonMoveHistoryElement(nmhElement, unit);
                }
            }
            element = getOptionalChildElement(unitElement, "move-history");
            if (element != null) {
                if (isProductionMode) {
                    LOGGER.warn("parseElement: Unexpected move-hostory element in production-mode SNX import for " + primaryEq);
                } else {
                    // applyMoveHistoryElement returns the latest move time, which becomes the
                    // visit's time of last move. For a departed visit it also raises time-out when
                    // that is missing or earlier. Example: time-out 10:00 with a last move at
                    // 10:30 sets time-out to 10:30.
                    Date timeOfLastMove = applyMoveHistoryElement(ufv, element);
                    if (timeOfLastMove != null) {
                        ufv.setUfvTimeOfLastMove(timeOfLastMove);
                        if (ufv.isTransitState(UfvTransitStateEnum.S70_DEPARTED)) {
                            Date timeOut = ufv.getUfvTimeOut();
                            if (timeOut == null || timeOut.before(timeOfLastMove)) {
                                ufv.setUfvTimeOut(timeOfLastMove);
                            }
                        }
                    }
                }
            }



            // Agents are updated from the unit element on every import, new or existing.
            updateUnitAgents(unitElement, unit);

            setOptionalProperty(unitElement, "is-ib-to-ob-move-direct", ufv, InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
            setOptionalProperty(unitElement, "is-verified-yard-pos", ufv, UnitField.UFV_VERIFIED_YARD_POSITION);
            setOptionalProperty(unitElement, "sparcs-notes", ufv, UnitField.UFV_SPARCS_NOTE);
            // The grade attribute is resolved to an EquipGrade before being stored on the unit.
            setOptionalProperty(unitElement, "grade", unit, InventoryField.UNIT_GRADE_I_D, EquipGrade.class);

            // Storage, line-storage and power blocks each set three optional dates and a guarantee
            // party. The party is set even when null, so a block without the party id clears an
            // existing party.
            Element storageElement = unitElement.getChild("storage", ns);
            if (storageElement != null) {
                setOptionalDateProperty(storageElement, "storage-paid-thru-day", ufv, UnitField.UFV_PAID_THRU_DAY);
                setOptionalDateProperty(storageElement, "storage-last-free-day", ufv, UnitField.UFV_LAST_FREE_DAY);
                setOptionalDateProperty(storageElement, "storage-guarantee-thru-day", ufv, UnitField.UFV_GUARANTEE_THRU_DAY);
                // note that the following setter allows setting the guarantee party to null.  This
                // facility has to read (and maybe remove) the identifier and role attr from SNX.
                ufv.setUfvGuaranteeParty(resolveGuaranteePartyByIdAndRole(storageElement, "storage-guarantee-party-id", "storage-guarantee-party-role"));
            }
            Element lineStorageElement = unitElement.getChild("line-storage", ns);
            if (lineStorageElement != null) {
                setOptionalDateProperty(lineStorageElement, "line-paid-thru-day", ufv, UnitField.UFV_LINE_PAID_THRU_DAY);
                setOptionalDateProperty(lineStorageElement, "line-last-free-day", ufv, UnitField.UFV_LINE_LAST_FREE_DAY);
                setOptionalDateProperty(lineStorageElement, "line-guarantee-thru-day", ufv, UnitField.UFV_LINE_GUARANTEE_THRU_DAY);
                // note that the following allows setting the guarantee party to null.  This facility has to read (and
                // maybe remove) the identifier and role attr from SNX.
                ufv.setUfvLineGuaranteeParty(resolveGuaranteePartyByIdAndRole(lineStorageElement, "line-guarantee-party-id", "line-guarantee-party-role"));
            }
            Element powerElement = unitElement.getChild("power", ns);
            if (powerElement != null) {
                setOptionalDateProperty(powerElement, "power-paid-thru-day", ufv, UnitField.UFV_POWER_PAID_THRU_DAY);
                setOptionalDateProperty(powerElement, "power-last-free-day", ufv, UnitField.UFV_POWER_LAST_FREE_DAY);
                setOptionalDateProperty(powerElement, "power-guarantee-thru-day", ufv, UnitField.UFV_POWER_GUARANTEE_THRU_DAY);
                // note that the following allows setting the guarantee party to null.  This facility has to read (and
                // maybe remove) the identifier and role attr from SNX.
                ufv.setUfvPowerGuaranteeParty(resolveGuaranteePartyByIdAndRole(powerElement, "power-guarantee-party-id", "power-guarantee-party-role"));
            }

            // Restores the suppress-internal-events setting that parseNonMoveHistoryElement may
            // have switched to FALSE. It sits inside the try block, so a failure before this point
            // leaves the FALSE value on the thread.
            ContextHelper.setThreadSnxSupressInternalUnitEvents(suppressInternalEventsSetting());
        } catch (BizViolation e) {
            // rethrowing the BV, but need to mark the unit in case it had been created.
            if (unit != null) {
                // The unit is non-null here when it was found or already created, so a rejection
                // event is recorded even for a unit created earlier in this same call.
                String snxNote = ("Update through SNX was rejected" + e.getMessage());

                recordSnxUpdateRejectedEvent(unit, snxNote);
            }

            throw e;
        }

        // at this point everything should be good, so accept the update.
        String snxNote = unitElement.getAttributeValue("snx-update-note", ns);
        // An explicit snx-update-note attribute replaces both default notes.
        if (snxNote == null) {
            if (creatingNewUnit) {
                snxNote = "Unit created through SNX";
            } else {
                snxNote = "Unit updated through SNX";
            }
        }
        // Field changes exist only for updates, since tracking was started only for existing
        // units. New units record the event with null changes.
        FieldChanges fcs = null;
        if (!creatingNewUnit) {
            fcs = unit.endTrackingFieldChanges();
        }
        recordSnxUpdateEvent(unit, snxNote, fcs);

        // Denormalized fields are refreshed after the update event is recorded. BizViolations from
        // here on propagate without a rejection event.
        unit.updateDenormalizedFields(false);

        // Custom dynamic flex fields are applied last, outside the rejection handling.
        parseCustomDynamicFlexFields(unit, unitElement);
    }

    /**
     * Picks the carrier to keep. With a routing element the SNX carrier always wins, even when it
     * is null. Without one the existing carrier is kept unless it is null or generic. Example: an
     * existing vessel visit kept against SNX's generic truck default; an existing generic truck
     * replaced by the SNX carrier.
     */
    private CarrierVisit getAppropriateCv(CarrierVisit inOriginalCv, CarrierVisit inSnxCv, Element inRoutingElement) {
        if (inRoutingElement == null) {
            return inOriginalCv != null && !inOriginalCv.isGenericCv() ? inOriginalCv : inSnxCv;
        }
        return inSnxCv;
    }

    /**
     * Returns null when the id attribute is absent, whatever the role attribute says. An id that
     * does not match any business unit with the given role throws a bad reference naming the id
     * attribute.
     */
    @Nullable
    private static ScopedBizUnit resolveGuaranteePartyByIdAndRole(Element inStorageElement, String inGuaranteePartyId,
                                                                  String inGuaranteePartyRole) throws BizViolation {
        ScopedBizUnit guaranteeParty = null;

        String guaranteePartyId = inStorageElement.getAttributeValue(inGuaranteePartyId, inStorageElement.getNamespace());
        String guaranteeRole = inStorageElement.getAttributeValue(inGuaranteePartyRole, inStorageElement.getNamespace());
        if (guaranteePartyId != null) {
            guaranteeParty = ScopedBizUnit.findScopedBizUnit(guaranteePartyId, BizRoleEnum.getEnum(guaranteeRole));
            if (guaranteeParty == null) {
                throw badReference(inGuaranteePartyId, guaranteePartyId);
            }
        }
        return guaranteeParty;
    }

    private void parseObservedPlacardsElement(Element inObsPlacrdsElement, Unit inUnit) throws BizViolation {

        // Collects every placard named in this SNX, so that replace mode can remove the unit's
        // placards that are not listed. Duplicate placard texts collapse to one entry.
        Set<ObservedPlacard> referencedObsPlacards = new HashSet<>();

        List<Element> obsPlacardElementList = inObsPlacrdsElement.getChildren("observed-placard", inObsPlacrdsElement.getNamespace());

        for (Element placardElement : obsPlacardElementList) {

            String obsPlacardText = getRequiredAttributeStringValue(placardElement, "placard");

            // Placards are matched per unit by their text. A new one is created when none exists,
            // and a null result from creation is reported as an invalid placard value.
            ObservedPlacard obsPlacard = ObservedPlacard.findObservedPlacard(inUnit, obsPlacardText);

            boolean isCreating = obsPlacard == null;

            if (isCreating) {
                obsPlacard = ObservedPlacard.createObservedPlacard(inUnit, obsPlacardText);
                if (obsPlacard == null) {
                    throw invalidValue("placard", obsPlacardText);
                }
            }

            // Update the values
            setOptionalStringProperty(placardElement, "remarks", obsPlacard, InventoryField.OBSPLACARD_REMARK);

            // Updated and created placards are both collected, so replace keeps them.
            referencedObsPlacards.add(obsPlacard);

        }

        // if update mode is 'replace', then add/update incoming items first, and then removed items no longer in the list
        boolean doReplace = updateModeIsReplace(inObsPlacrdsElement);
        // Without replace mode, placards not listed in the SNX stay on the unit.
        if (doReplace) {
            replace(inUnit.getUnitObservedPlacards(), referencedObsPlacards);
        }
    }


    /**
     * Replays a unit's non-move event history as service events on the unit. Events that the
     * import itself produces, or that move history covers, are skipped. The thread's suppress flag
     * is switched to FALSE for the recording, and parseElement restores the setting afterwards.
     */
    private void parseNonMoveHistoryElement(Element inNonMoveEventElement, Unit inUnit) throws BizViolation {
        ContextHelper.setThreadSnxSupressInternalUnitEvents(Boolean.FALSE);

        List eList = inNonMoveEventElement.getChildren("event", inNonMoveEventElement.getNamespace());
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        EventManager evntMgr = (EventManager) Roastery.getBean("eventManager");
        // The active visit is passed to parseGuaranteeElement for every event. It may be null when
        // the unit has no active visit.
        UnitFacilityVisit ufv = inUnit.getUnitActiveUfv();
        for (Object o : eList) {
            Element e = (Element) o;
            String evntTypeId = getOptionalAttributeString(e, "id", null);
            Date evntAppliedDate = (Date) getOptionalAttributeValue(e, "time-event-applied", Date.class, null);

            // Ids that are not known EventEnum values give null here. They are never skipped and
            // are resolved as EventType through the required id attribute below.
            EventEnum evntEnum = EventEnum.getEnum(evntTypeId);
            boolean skipEvent = false;
            // A UNIT_CREATE entry only moves the applied date of the unit's existing create event.
            // When no create event exists yet, the entry is recorded as a new event.
            if (evntEnum != null) {
                //Skip move events or events which can be created by unit-create/update
                if (EventEnum.UNIT_CREATE.equals(evntEnum)) {
                    //Update the applied date of the existing unit-create event instead of creating a new one
                    Event unitCreateEvent = evntMgr.getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_CREATE), inUnit);
                    if (unitCreateEvent != null) {
                        unitCreateEvent.setFieldValue(ServicesField.EVNT_APPLIED_DATE, evntAppliedDate);
                        skipEvent = true;
                    }
                } else {
                    WiMoveKindEnum moveKind = MoveEvent.eventEnum2MoveKind(evntEnum);
                    // Events that map to a real move kind (anything but Other) are left to move
                    // history, and UPDATE_EVENTS entries are left to this import's own update
                    // event.
                    boolean isMoveEvent = moveKind != null && !WiMoveKindEnum.Other.equals(moveKind);
                    if (isMoveEvent || eventCreatedBySnxUnitImport(evntEnum)) {
                        skipEvent = true;
                    }
                }
            }

            //Skip all move or update events which can be created by snx-import. Process/create only other events.
            if (skipEvent) {
                continue;
            }
            // The id is required here, so an event element without id fails the import even though
            // the id read above was optional.
            EventType eventType = (EventType) getRequiredAttributeValue(e, "id", EventType.class);
            String notes = getOptionalAttributeString(e, "note", null);
            String userId = getOptionalAttributeString(e, "user-id", null);
            Double quantity = (Double) getOptionalAttributeValue(e, "quantity", Double.class, null);
            ServiceQuantityUnitEnum quantityUnit = (ServiceQuantityUnitEnum) getOptionalAttributeValue(e, "quantity-unit", ServiceQuantityUnitEnum.class, null);
            FieldChanges fc = null;
            Element fieldChangesElement = e.getChild("field-changes", e.getNamespace());
            if (fieldChangesElement != null) {
                fc = parseFieldChangesElement(fieldChangesElement);
            }

            String relEntityId = getOptionalAttributeString(e, "related-entity-id", null);
            String relEntityClass = getOptionalAttributeString(e, "related-entity-class", null);

            Entity relatedEntity = null;

            // Both related-entity attributes must be present, but only the id is used, to find the
            // unit's equipment. An unmatched id leaves the related entity null.
            if (relEntityId != null && relEntityClass != null) {
                UnitEquipment unitEquipment = inUnit.getUnitEquipment(relEntityId);
                if (unitEquipment != null) {
                    relatedEntity = unitEquipment;
                }
            }

            // The event is recorded with the history's applied date and then marked with the
            // original user id, which may be null.
            Event event = (Event) srvcMgr.recordEvent(eventType, notes, quantity, quantityUnit, inUnit, fc, evntAppliedDate, relatedEntity);
            event.setFieldValue(ServicesField.EVNT_APPLIED_BY, userId);

            parseGuaranteeElement(e, event, ufv);
        }
    }

    /**
     * True only for UNIT_SNX_UPDATE, the single entry in UPDATE_EVENTS. Imported history copies of
     * the event this importer records itself are therefore skipped.
     */
    private static boolean eventCreatedBySnxUnitImport(EventEnum inEvntEnum) {
        return inEvntEnum != null && UPDATE_EVENTS.contains(inEvntEnum);
    }

    /**
     * Builds a FieldChanges from field-change children. Each id becomes a MetafieldId, and the
     * previous and new strings are converted to that field's property type by HiberCache. Missing
     * values are passed as null.
     */
    private FieldChanges parseFieldChangesElement(Element inFieldChangesElement) throws BizViolation {
        List eList = inFieldChangesElement.getChildren("field-change", inFieldChangesElement.getNamespace());
        FieldChanges fc = new FieldChanges();
        for (Object o : eList) {
            Element e = (Element) o;
            String id = getRequiredAttributeStringValue(e, "id");
            MetafieldId metafielId = MetafieldIdFactory.valueOf(id);
            Object prevVal = HiberCache.string2Property(metafielId, getOptionalAttributeString(e, "prev-value", null));
            Object newVal = HiberCache.string2Property(metafielId, getOptionalAttributeString(e, "new-value", null));
            fc.setFieldChange(metafielId, prevVal, newVal);
        }
        return fc;
    }

    /**
     * Legacy visit-level attributes on the unit element: ten flex strings, eight flex dates and
     * last-free-day. Each one is optional, and absent attributes leave the field unchanged.
     */
    private void setUfvPropsFromDeprecatedAttributes(final Element inUnitElement, UnitFacilityVisit inUfv) throws BizViolation {
        setOptionalStringProperty(inUnitElement, "ufv-flex-1", inUfv, InventoryField.UFV_FLEX_STRING01);
        setOptionalStringProperty(inUnitElement, "ufv-flex-2", inUfv, InventoryField.UFV_FLEX_STRING02);
        setOptionalStringProperty(inUnitElement, "ufv-flex-3", inUfv, InventoryField.UFV_FLEX_STRING03);
        setOptionalStringProperty(inUnitElement, "ufv-flex-4", inUfv, InventoryField.UFV_FLEX_STRING04);
        setOptionalStringProperty(inUnitElement, "ufv-flex-5", inUfv, InventoryField.UFV_FLEX_STRING05);
        setOptionalStringProperty(inUnitElement, "ufv-flex-6", inUfv, InventoryField.UFV_FLEX_STRING06);
        setOptionalStringProperty(inUnitElement, "ufv-flex-7", inUfv, InventoryField.UFV_FLEX_STRING07);
        setOptionalStringProperty(inUnitElement, "ufv-flex-8", inUfv, InventoryField.UFV_FLEX_STRING08);
        setOptionalStringProperty(inUnitElement, "ufv-flex-9", inUfv, InventoryField.UFV_FLEX_STRING09);
        setOptionalStringProperty(inUnitElement, "ufv-flex-10", inUfv, InventoryField.UFV_FLEX_STRING10);
        setOptionalDateProperty(inUnitElement, "ufv-flex-date-1", inUfv, InventoryField.UFV_FLEX_DATE01);
        setOptionalDateProperty(inUnitElement, "ufv-flex-date-2", inUfv, InventoryField.UFV_FLEX_DATE02);
        setOptionalDateProperty(inUnitElement, "ufv-flex-date-3", inUfv, InventoryField.UFV_FLEX_DATE03);
        setOptionalDateProperty(inUnitElement, "ufv-flex-date-4", inUfv, InventoryField.UFV_FLEX_DATE04);
        setOptionalDateProperty(inUnitElement, "ufv-flex-date-5", inUfv, InventoryField.UFV_FLEX_DATE05);
        setOptionalDateProperty(inUnitElement, "ufv-flex-date-6", inUfv, InventoryField.UFV_FLEX_DATE06);
        setOptionalDateProperty(inUnitElement, "ufv-flex-date-7", inUfv, InventoryField.UFV_FLEX_DATE07);
        setOptionalDateProperty(inUnitElement, "ufv-flex-date-8", inUfv, InventoryField.UFV_FLEX_DATE08);
        setOptionalDateProperty(inUnitElement, "last-free-day", inUfv, InventoryField.UFV_LAST_FREE_DAY);
    }

    /**
     * Legacy unit-level attributes: category, weight, dray status, deck requirement, special stow,
     * four seals, fifteen flex strings and remark. Bill of lading, consignee and shipper are
     * written to the unit's goods. Only setCategory is told whether the unit is new.
     */
    private void setUnitPropsFromDeprecatedAttributes(final Element inUnitElement, Unit inUnit,
                                                      boolean inCreatingNewUnit) throws BizViolation {

        setCategory(inUnitElement, inUnit, inCreatingNewUnit);
        setUnitWeight(inUnitElement, inUnit);
        setDrayStatus(inUnitElement, inUnit);
        setDeckRequirement(inUnitElement, inUnit);
        setOptionalProperty(inUnitElement, "special-stow", inUnit, UnitField.UNIT_SPECIAL_STOW, SpecialStow.class);
        setOptionalStringProperty(inUnitElement, "seal-1", inUnit, InventoryField.UNIT_SEAL_NBR1);
        setOptionalStringProperty(inUnitElement, "seal-2", inUnit, InventoryField.UNIT_SEAL_NBR2);
        setOptionalStringProperty(inUnitElement, "seal-3", inUnit, InventoryField.UNIT_SEAL_NBR3);
        setOptionalStringProperty(inUnitElement, "seal-4", inUnit, InventoryField.UNIT_SEAL_NBR4);
        setOptionalStringProperty(inUnitElement, "unit-flex-1", inUnit, InventoryField.UNIT_FLEX_STRING01);
        setOptionalStringProperty(inUnitElement, "unit-flex-2", inUnit, InventoryField.UNIT_FLEX_STRING02);
        setOptionalStringProperty(inUnitElement, "unit-flex-3", inUnit, InventoryField.UNIT_FLEX_STRING03);
        setOptionalStringProperty(inUnitElement, "unit-flex-4", inUnit, InventoryField.UNIT_FLEX_STRING04);
        setOptionalStringProperty(inUnitElement, "unit-flex-5", inUnit, InventoryField.UNIT_FLEX_STRING05);
        setOptionalStringProperty(inUnitElement, "unit-flex-6", inUnit, InventoryField.UNIT_FLEX_STRING06);
        setOptionalStringProperty(inUnitElement, "unit-flex-7", inUnit, InventoryField.UNIT_FLEX_STRING07);
        setOptionalStringProperty(inUnitElement, "unit-flex-8", inUnit, InventoryField.UNIT_FLEX_STRING08);
        setOptionalStringProperty(inUnitElement, "unit-flex-9", inUnit, InventoryField.UNIT_FLEX_STRING09);
        setOptionalStringProperty(inUnitElement, "unit-flex-10", inUnit, InventoryField.UNIT_FLEX_STRING10);
        setOptionalStringProperty(inUnitElement, "unit-flex-11", inUnit, InventoryField.UNIT_FLEX_STRING11);
        setOptionalStringProperty(inUnitElement, "unit-flex-12", inUnit, InventoryField.UNIT_FLEX_STRING12);
        setOptionalStringProperty(inUnitElement, "unit-flex-13", inUnit, InventoryField.UNIT_FLEX_STRING13);
        setOptionalStringProperty(inUnitElement, "unit-flex-14", inUnit, InventoryField.UNIT_FLEX_STRING14);
        setOptionalStringProperty(inUnitElement, "unit-flex-15", inUnit, InventoryField.UNIT_FLEX_STRING15);
        setOptionalStringProperty(inUnitElement, "remark", inUnit, InventoryField.UNIT_REMARK);

        Goods goods = inUnit.getUnitGoods();

        setOptionalStringProperty(inUnitElement, "bl-nbr", goods, InventoryField.GDS_BL_NBR);

        setConsignee(inUnitElement, "consignee-id", "consignee-name", goods);
        setShipper(inUnitElement, "shipper-id", "shipper-name", goods);
        setOptionalProperty(inUnitElement, "is-stowplan-posted", inUnit, UnitField.UNIT_IS_STOWPLAN_POSTED);

    }


    // --------------------------------------------------------
    // Helper methods
    // --------------------------------------------------------

    private static void recordSnxUpdateEvent(Unit inUnit, String inNotes, FieldChanges inChanges) throws BizViolation {
        // Records the accepted-update event with the supplied note and field changes. The changes
        // are null for newly created units.
        ServicesManager servicesMngr = (ServicesManager) Roastery.getBean("servicesManager");
        servicesMngr.recordEvent(EventEnum.UNIT_SNX_UPDATE, inNotes, null, null, inUnit, inChanges);
    }

    private static void recordSnxUpdateRejectedEvent(Unit inUnit, String inNotes) throws BizViolation {
        // Records the rejection event with the note built from the BizViolation message, without
        // field changes.
        ServicesManager servicesMngr = (ServicesManager) Roastery.getBean("servicesManager");
        servicesMngr.recordEvent(EventEnum.UNIT_SNX_UPDATE_REJECTED, inNotes, null, null, inUnit);
    }


    /**
     * Maps the transit-state attribute to UfvTransitStateEnum by exact, case-sensitive comparison
     * with the eight constants. Null means the attribute is absent (production mode), and any
     * other string throws an invalid-value violation; "yard" in lower case, for example, is
     * rejected.
     */
    private static UfvTransitStateEnum extractTransitState(Element inUnitElement, Namespace inNs) throws BizViolation {
        String str = inUnitElement.getAttributeValue("transit-state", inNs);
        if (str == null) {
            return null;
        }
        UfvTransitStateEnum transitState;
        if (TSTATE_ADVISED.equals(str)) {
            transitState = UfvTransitStateEnum.S10_ADVISED;
        } else if (TSTATE_INBOUND.equals(str)) {
            transitState = UfvTransitStateEnum.S20_INBOUND;
        } else if (TSTATE_ECIN.equals(str)) {
            transitState = UfvTransitStateEnum.S30_ECIN;
        } else if (TSTATE_YARD.equals(str)) {
            transitState = UfvTransitStateEnum.S40_YARD;
        } else if (TSTATE_ECOUT.equals(str)) {
            transitState = UfvTransitStateEnum.S50_ECOUT;
        } else if (TSTATE_LOADED.equals(str)) {
            transitState = UfvTransitStateEnum.S60_LOADED;
        } else if (TSTATE_DEPARTED.equals(str)) {
            transitState = UfvTransitStateEnum.S70_DEPARTED;
        } else if (TSTATE_RETIRED.equals(str)) {
            transitState = UfvTransitStateEnum.S99_RETIRED;
        } else {
            throw invalidValue("transit-state", str);
        }

        return transitState;
    }


    private static void setUniqueKey(Element inUnitElement, Unit inUnit) {
        // Only a present attribute is written, including an empty one. An absent attribute keeps
        // the unit's current host key.
        final String str = inUnitElement.getAttributeValue("unique-key", inUnitElement.getNamespace());
        if (str != null) {
            inUnit.setUnitForeignHostKey(str);
        }
    }

    private static Equipment findOrCreateEq(Element inEqElement) throws BizViolation {
        // Equipment parsing is delegated to the importer registered for the equipment element,
        // which finds existing equipment or creates it.
        ISnxEquipmentParser equipmentParser = (ISnxEquipmentParser) SnxUtil.getSnxImporterForElement("equipment");
        return equipmentParser.parseEquipmentElement(inEqElement);
    }

    private void addDamages(Unit inUnit, Equipment inEq, Element inDamagesElement) throws BizViolation {

        // flush pending changes before replacing the damages
        HibernateApi.getInstance().flush();

        // Damages are replaced, not merged. Pending changes are flushed, the currently attached
        // unit equipment's damages are cleared, and then each damage child is added. When the
        // equipment is not currently attached, nothing is cleared and the SPARCS damage codes are
        // not recomputed, but items are still added through the unit.
        UnitEquipment ue = inUnit.getCurrentlyAttachedUe(inEq);
        if (ue != null) {
            ue.attachDamages(null);
        }

        List eDamagesList = inDamagesElement.getChildren("damage", inDamagesElement.getNamespace());
        for (Iterator dmgitr = eDamagesList.iterator(); dmgitr.hasNext(); ) {
            Element eDamage = (Element) dmgitr.next();
            addOneDamageItem(inUnit, inEq, eDamage);
        }

        // The SPARCS damage codes are recomputed after all items are added, so they reflect the
        // full new set.
        if (ue != null) {
            DamageSparcsCodeManager.setSparcsDamageCodesFor(ue);
        }
    }

    private void addOneDamageItem(Unit inUnit, Equipment inEq, Element inEDamage) throws BizViolation {
        Namespace ns = inEDamage.getNamespace();
        String component = inEDamage.getAttributeValue("component", ns);
        String severity = inEDamage.getAttributeValue("severity", ns);
        String location = inEDamage.getAttributeValue("location", ns);
        String type = inEDamage.getAttributeValue("type", ns);
        Double length = (Double) getOptionalAttributeValue(inEDamage, "length-cm", Double.class, null);
        Double depth = (Double) getOptionalAttributeValue(inEDamage, "depth-cm", Double.class, null);
        Double width = (Double) getOptionalAttributeValue(inEDamage, "width-cm", Double.class, null);
        Long quantity = (Long) getOptionalAttributeValue(inEDamage, "quantity", Long.class, null);
        String notes = inEDamage.getAttributeValue("notes", ns);
        Date reportedDate = (Date) getOptionalAttributeValue(inEDamage, "reported-date", Date.class, null);
        Date repairedDate = (Date) getOptionalAttributeValue(inEDamage, "repaired-date", Date.class, null);

        // Damage type and component codes are found or created per equipment class, with the code
        // also used as the description. An unknown code therefore creates a new reference entry
        // rather than failing.
        EquipClassEnum equipClass = inEq.getEqClass();
        EquipDamageType eqdmgtyp = EquipDamageType.findOrCreateEquipDamageType(type, type, equipClass);
        EqComponent eqcmp = EqComponent.findOrCreateEqComponent(component, component, equipClass);
        // The severity string is resolved through the enum lookup and passed on as is, so a
        // missing or unknown severity reaches addDamageItem as whatever getEnum returns. Length,
        // depth and width are in centimetres.
        EqDamageSeverityEnum eqdmgSeverity = EqDamageSeverityEnum.getEnum(severity);
        UnitEquipDamageItem dmgitem = inUnit.addDamageItem(inEq, eqdmgtyp, eqcmp, eqdmgSeverity, reportedDate, repairedDate);
        dmgitem.setDmgitemLocation(location);
        dmgitem.setDmgitemLength(length);
        dmgitem.setDmgitemDepth(depth);
        dmgitem.setDmgitemWidth(width);
        dmgitem.setDmgitemQuantity(quantity);
        dmgitem.setDmgitemDescription(notes);
    }

    private static void parseGoodsDeclarationsElement(Element inDeclsElement, Unit inUnit) throws BizViolation {
        // Each goods-declaration child is handed to the registered goods-declaration importer, in
        // document order.
        List<Element> eList = inDeclsElement.getChildren("goods-declaration", inDeclsElement.getNamespace());
        ISnxGoodsDeclarationParser decl = (ISnxGoodsDeclarationParser) SnxUtil.getSnxImporterForElement("goods-declaration");
        for (Element e : eList) {
            decl.parseElement(e, inUnit);
        }
    }

    /**
     * Event types that this importer records itself. Non-move history entries of these types are
     * skipped, so importing a unit's history does not duplicate its SNX update events.
     */
    private static final List<EventEnum> UPDATE_EVENTS = new ArrayList<EventEnum>();

    static {
        UPDATE_EVENTS.add(EventEnum.UNIT_SNX_UPDATE);
    }

    private static final Logger LOGGER = Logger.getLogger(SnxUnitImporter.class);

    // transit state string constants
    private static final String TSTATE_ADVISED = "ADVISED";
    /**
     * Transit-state strings accepted by extractTransitState, matched exactly. Each maps to the
     * UfvTransitStateEnum value with the same name, from S10 to S70 and S99.
     */
    private static final String TSTATE_INBOUND = "INBOUND";
    private static final String TSTATE_ECIN = "ECIN";
    private static final String TSTATE_YARD = "YARD";
    private static final String TSTATE_ECOUT = "ECOUT";
    private static final String TSTATE_LOADED = "LOADED";
    private static final String TSTATE_DEPARTED = "DEPARTED";
    private static final String TSTATE_RETIRED = "RETIRED";

}
