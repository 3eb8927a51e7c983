/*
 * Posts a single hazard EDI transaction onto the inventory model. It checks that the XML holds
 * exactly one hazard transaction, then resolves equipment type, category, freight kind and line
 * operator from the container section. It then finds or creates the container, the carrier visits
 * and the unit facility visit. Category picks the branch: imports need an inbound vessel visit and
 * take the outbound side from truck or train data, while exports and transships need an outbound
 * vessel visit and resolve the inbound side the same way. Once a unit visit exists, routing,
 * weights, operators, bill of lading, seals, dimensions, damage and hazards are posted through the
 * shared posting context, which collects violations and is asked to throw them at set points.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiBillOfLading;
import com.talbero.argo.EdiCarrierVisit;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiTrainVisit;
import com.talbero.argo.EdiTruckVisit;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.HazardTransactionDocument;
import com.talbero.argo.HazardTransactionsDocument;
import com.talbero.argo.TruckingCompany;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.InventoryFacade;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

/**
 * Extends the shared unit EDI poster base and calls helpers it does not define here, such as the
 * weight, seal, damage, hazard and routing-point extraction methods.
 */
public class HazardPosterPea extends BaseUnitEdiPosterPea implements EdiPoster {

    /**
     * Twelve-digit date-time pattern with hour and minute; convertStringToDate tries it first.
     */
    private final static String XML_DATE_TIME_FORMAT = "yyyyMMddHHmm";
    /**
     * Eight-digit date-only pattern, tried only when the date-time pattern fails.
     */
    private final static String XML_DATE_FORMAT = "yyyyMMdd";

    /**
     * posts the EDI from a xmlObject to the domain model
     * @param inEdiPostingContext
     * @param inXmlObject
     * @return
     */
    @Override
    public HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {
        // The data source is set on the thread before posting; postOne reads it back to set
        // isEdiDataSource, while container lookups pass the same source explicitly.
        ContextHelper.setThreadDataSource(DataSourceEnum.EDI_HAZRD);
        return postHazard(inEdiPostingContext, inXmlObject);
    }

    
    public Unit postHazard(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {
        // Sets this class's log level to INFO on every call, which the import message written
        // after posting relies on.
        LogUtils.setLogLevel(getClass(), Level.INFO);
        if (inXmlObject == null) {
            throw BizFailure.create("null inXmlObject");
        }
        // Accepts the document class or any subclass; any other XmlObject type fails here with its
        // class name in the message.
        if (!HazardTransactionsDocument.class.isAssignableFrom(inXmlObject.getClass())) {
            throw BizFailure.create("expected HazardTransactionsDocument, but got " + inXmlObject.getClass().getName());
        }
        HazardTransactionsDocument hazardDocument = (HazardTransactionsDocument) inXmlObject;
        HazardTransactionsDocument.HazardTransactions hazardTrans = hazardDocument.getHazardTransactions();
        // The array comes from the single HazardTransactions wrapper; its length decides the check
        // below, and element zero is the one posted.
        HazardTransactionDocument.HazardTransaction[] hazardArray = hazardTrans.getHazardTransactionArray();

        // complain if they haven't included exactly one HazardTransaction element
        if (hazardArray.length != 1) {
            throw BizFailure.create("expected exactly one HazardTransactionDocument, but inXmlObject contained " + hazardArray.length);
        }

        // postOne returns the unit tied to the posted facility visit, also when the general
        // posting rule stops the field updates.
        Unit unit = postOne(inEdiPostingContext, hazardArray[0]);
        LOGGER.info("postToDomainModel: imported hazard EDI for unit: " + unit);

        return unit;
    }

    private Unit postOne(EdiPostingContext inEdiPostingContext, HazardTransactionDocument.HazardTransaction inHzlt) throws BizViolation {
        // True when the thread source is the hazard EDI source, as postToDomainModel sets it; a
        // direct call to postHazard keeps whatever source the caller set. The flag is only passed
        // on to postGrossWeight.
        boolean isEdiDataSource = DataSourceEnum.EDI_HAZRD.equals(ContextHelper.getThreadDataSource());
        
        EdiContainer ediContainer = inHzlt.getEdiContainer();
        if (ediContainer == null) {
            throwBizFailure("null ediContainer");
        }

        // 1. resolve domain models for the simple-minded approach
        String eqId = ediContainer.getContainerNbr();
        // The ISO code drives the equipment type lookup; an unmatched code gives the unknown type
        // instead of failing, unless the hazard type-validation config is on.
        String eqIso = ediContainer.getContainerISOcode();
        EquipType equipType = getEquipType(inEdiPostingContext, eqIso);
        // Returns null for an unrecognised category and only records a violation; since no branch
        // below then matches, ufv stays null and the UNIT_UFV_NOT_FOUND failure is thrown.
        UnitCategoryEnum categoryEnum = getCategoryEnum(inEdiPostingContext, ediContainer);

        // Freight kind enum is tentatively assigned FCL if the hzlt status is not mentioned.
        FreightKindEnum freightKindEnum = getFreightKindEnum(ediContainer);
        // Never null: an unresolved operator falls back to the unknown line operator, so
        // getBzuId() below needs no null check.
        LineOperator line = resolveLineOperator(ediContainer);

        // Checked after the lookups above, so equipment type validation can throw its own
        // violations first; isEmpty treats a whitespace-only id as empty.
        if (isEmpty(eqId)) {
            throw BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null);
        }

        // 2. Find or create the Container
        //we are not using equipment in HZLT message , but we still use container for Routing purpose.
        Container ctr ;
        // An unknown equipment type finds or creates the container with no type id; otherwise the
        // trimmed type id is passed, with a blank id becoming null.
        if (equipType.isUnknownType()) {
            ctr = Container.findOrCreateContainer(eqId, null, DataSourceEnum.EDI_HAZRD);
        } else {
            ctr = Container.findOrCreateContainer(eqId, StringUtils.trimToNull(equipType.getEqtypId()),
                                                  DataSourceEnum.EDI_HAZRD);
        }

        Unit unit = null;
        Facility facility = null;
        UnitFacilityVisit ufv = null;
        CarrierVisit inboundCv = null;
        CarrierVisit outboundCv = null;
        ScopedBizUnit truckingCmp = null;
        // Either visit section may be absent; each branch below checks the one it requires and
        // treats the other as optional.
        EdiCarrierVisit ediInboundVisit = inHzlt.getEdiInboundVisit();
        EdiCarrierVisit ediOutboundVisit = inHzlt.getEdiOutboundVisit();

        // Import branch: the inbound vessel visit is mandatory and the outbound side comes from
        // truck or train data.
        if (UnitCategoryEnum.IMPORT.equals(categoryEnum)) {
            if (ediInboundVisit == null || ediInboundVisit.getEdiVesselVisit() == null) {
                throw BizViolation.create(InventoryPropertyKeys.INBOUND_VESSEL_VISIT_IS_REQUIRED, null);
            }
            EdiVesselVisit ediInboundVv = ediInboundVisit.getEdiVesselVisit();
            // The next port of call is resolved as a facility routing point and handed to the
            // vessel visit lookup together with the line.
            RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, ediInboundVv.getNextPortOfCall(), ArgoField.FCY_ROUTING_POINT);
            // When the line id is "UNK" the lookup receives null instead of the line object.
            if (line.getBzuId().equals("UNK")) {
                inboundCv = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, inHzlt.getVesselCallFacility(), ediInboundVv, null, pol, true);
            } else {
                inboundCv = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, inHzlt.getVesselCallFacility(), ediInboundVv, line, pol, true);
            }
            // Stops here if the visit lookup or earlier steps recorded violations, before any unit
            // is found or created.
            inEdiPostingContext.throwIfAnyViolations();
            if (inboundCv != null) {
                // The visit's facility becomes the posting facility for the later lookups; with no
                // visit or no facility, facility stays null and is passed on as null.
                facility = inboundCv.getCvFacility();
                if (facility != null) {
                    inEdiPostingContext.setFacility(facility);
                }
            }

            //Finding the Trucking Company
            if (ediOutboundVisit != null) {
                EdiTruckVisit truckVisit = ediOutboundVisit.getEdiTruckVisit();
                if (truckVisit != null) {
                    truckingCmp = resolveTruckingCompany(truckVisit);
                }
            }

            // Resolve outbound carrier visit using Trucking Company if the EdiTruckVisit section exists
            outboundCv = resolveOutboundVisit(inEdiPostingContext, truckingCmp, ediOutboundVisit, facility);

            // Looks for an active unit in the thread's complex for this container and category; a
            // preadvised unit is created only when none is found.
            unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),ctr,categoryEnum);
            if (unit == null) {
                ufv = getUnitMngr().findOrCreatePreadvisedUnitEdi(facility, eqId, equipType, ctr, UnitCategoryEnum.IMPORT, line,
                                                              inboundCv, outboundCv, DataSourceEnum.EDI_HAZRD, null, EquipClassEnum.CONTAINER);
            } else {
                // For an existing unit only a live facility visit at this facility is used; when
                // there is none, ufv stays null and posting fails below.
                ufv = unit.getUfvForFacilityLiveOnly(facility);
                }
            // Post the inbound vessel visit flex fields
            postVesselVisitFlexFields(inEdiPostingContext, inboundCv, ediInboundVv.getVesselVisitFlexFields());

        } else if (UnitCategoryEnum.EXPORT.equals(categoryEnum) || UnitCategoryEnum.TRANSSHIP.equals(categoryEnum)) {
            //Export
            if (ediOutboundVisit == null || ediOutboundVisit.getEdiVesselVisit() == null) {
                // Export or transship branch: the outbound vessel visit is mandatory, and its
                // lookup gets no line and no routing point.
                throw BizViolation.create(InventoryPropertyKeys.OUTBOUND_VESSEL_VISIT_IS_REQUIRED, null);
            }
            EdiVesselVisit ediVesselVisit = ediOutboundVisit.getEdiVesselVisit();
            outboundCv = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, inHzlt.getVesselCallFacility(), ediVesselVisit, null, null, false);
            inEdiPostingContext.throwIfAnyViolations();
            if (outboundCv != null) {
                facility = outboundCv.getCvFacility();
                if (facility != null) {
                    inEdiPostingContext.setFacility(facility);
                }
            }

            EdiVesselVisit ibVesselVisit = null;
            // An inbound vessel visit in the EDI takes precedence; without one the inbound side is
            // resolved from truck or train data, or from the generic truck visit.
            if (ediInboundVisit != null) {
                ibVesselVisit = ediInboundVisit.getEdiVesselVisit();
                EdiTruckVisit truckVisit = ediInboundVisit.getEdiTruckVisit();
                if (truckVisit != null) {
                    truckingCmp = resolveTruckingCompany(truckVisit);
                }
            }

            //Resolve inbound carrier visit using Trucking Company if the EdiTruckVisit section exists
            if (ibVesselVisit == null) {
                inboundCv = resolveInboundVisit(inEdiPostingContext, truckingCmp, ediInboundVisit, facility);
            } else {
                // Same rule as the import branch: a line id of "UNK" passes null as the line.
                if (line.getBzuId().equals("UNK")) {
                    inboundCv = findVesselVisit(inEdiPostingContext, ibVesselVisit, null);
                } else {
                    inboundCv = findVesselVisit(inEdiPostingContext, ibVesselVisit, line);
                }
            }
            // Violations from either inbound lookup stop posting before the unit is found or
            // created.
            inEdiPostingContext.throwIfAnyViolations();

            unit = _unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),ctr,categoryEnum);
            if(unit == null){
                // Unlike the import branch, the actual category, export or transship, is passed
                // when the unit is created.
                ufv = getUnitMngr().findOrCreatePreadvisedUnitEdi(facility, eqId, equipType, ctr, categoryEnum, line, inboundCv, outboundCv, DataSourceEnum.EDI_HAZRD, null, EquipClassEnum.CONTAINER);
                } else {
                  ufv = unit.getUfvForFacilityLiveOnly(facility);
                 }
            // Inbound flex fields are posted only when the EDI named an inbound vessel visit;
            // outbound flex fields are always posted in this branch.
            if (ibVesselVisit != null) {
                postVesselVisitFlexFields(inEdiPostingContext, inboundCv, ibVesselVisit.getVesselVisitFlexFields());
            }
            postVesselVisitFlexFields(inEdiPostingContext, outboundCv, ediVesselVisit.getVesselVisitFlexFields());
        }

        // Null here when the category is anything other than import, export or transship (null
        // included), or when an existing unit has no live visit at the facility.
        if (ufv == null) {
            throw BizFailure.create(InventoryPropertyKeys.UNIT_UFV_NOT_FOUND, null, eqId, facility);
        }

        // The found unit's state is recorded on the context ahead of the general-rule check; the
        // block is skipped when the unit was just created through the manager, since unit is still
        // null then.
        if (unit != null) {
            inEdiPostingContext.setPostingToNewlyCreatedUnit(unit.isNewlyCreatedUnit());
            inEdiPostingContext.setUnitVisitState(unit.getUnitVisitState());
            inEdiPostingContext.setInBoundCvPostingContext(unit.getInboundCv());
            inEdiPostingContext.setOutBoundCvPostingContext(unit.getOutboundCv());
        }
        inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
        inEdiPostingContext.setUfvTransitState(ufv.getUfvTransitState());

        // 3.  update and persist entities, logging and reporting on exceptions
        unit = ufv.getUfvUnit();

        // When the general rule rejects posting, the unit and visit found or created above are
        // still returned, but none of the fields below are written.
        if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
            return unit;
        }

        //Unit Posting Updates
        inEdiPostingContext.updateField(unit, InventoryField.UNIT_FREIGHT_KIND, freightKindEnum);

        // post Container information (size/type) if Container exists in DB
        if (ctr != null) {
            // Routing is queued through a context callback and applied only if the context accepts
            // the routing field; the pod argument is null, so the first discharge port comes from
            // the container section.
            postRouting(inEdiPostingContext, ufv, ediContainer, inboundCv, outboundCv, null, categoryEnum, truckingCmp);
            // Tare and safe weights are written only when the container allows each update.
            if (ctr.isTareWeightUpdateAllowed()) {
                postTareWeight(inEdiPostingContext, ctr, ediContainer);
            }
            if (ctr.isSafeWeightUpdateAllowed()) {
                postSafeWeight(inEdiPostingContext, ctr, ediContainer);
            }
            postEqMaterial(inEdiPostingContext, ctr, ediContainer);
        }

        // post Equipment information (operator) if Equipment exists in DB
        EquipmentState eqs = unit.getUnitPrimaryUe().getUeEquipmentState();
        if (eqs != null) {
            postEqsOwner(inEdiPostingContext, eqs, ediContainer.getContainerOwner());
            // The operator passed here is read from the stored equipment record, not from the EDI,
            // and is posted with the thread data source.
            postEquipmentOperator(ContextHelper.getThreadDataSource(), Equipment.findEquipment(eqId), Equipment.findEquipment(eqId).getEquipmentOperator());
            postEqsPrevOperator(inEdiPostingContext, eqs, ediContainer.getContainerPreviousOperator());
        }
        //post the line operator
        EdiOperator lineOperator = ediContainer.getContainerOperator();
        // Posted only when the container section names an operator.
        if (lineOperator != null) {
            postLineOperator(inEdiPostingContext, unit, ediContainer.getContainerOperator());
        }

        // post BL information if Bill-of-lading exists in DB
        EdiBillOfLading ediBillOfLading = inHzlt.getEdiBillOfLading();
        if (ediBillOfLading != null) {
            String blNumber = inHzlt.getEdiBillOfLading().getBlNbr();
            // A blank BL number skips the block; a non-blank number that finds no bill of lading
            // for this line and the unit's declared inbound visit fails the whole posting.
            if (isNotEmpty(blNumber)) {
                InventoryCargoManager cargoManager = ((InventoryFacade) Roastery.getBean("inventoryFacade")).getInventoryCargoManager();
                IBillOfLading bl = cargoManager.findBillOfLading(blNumber, line, unit.getUnitDeclaredIbCv());
                if (bl == null) {
                    throw BizFailure.create(InventoryPropertyKeys.BL_NOT_FOUND, null, blNumber);
                }
                //Routing for Bill of Lading information
                if (ctr != null) {
                    // The BL routing takes the container's load port and first discharge port; the
                    // remaining routing arguments are left null.
                    RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, ediContainer.getLoadPort(), UnitField.UNIT_RTG_POL);
                    RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, ediContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
                    cargoManager.updateBlRouting(bl, pol, pod, null, null, null, null);
                }
                // Links the unit to the bill of lading as goods, creating the link when it is
                // missing.
                cargoManager.findOrCreateBlGoodsBl(unit, bl);
            }
        }

        // Gross Weight
        postGrossWeight(inEdiPostingContext, unit, ediContainer, isEdiDataSource);

        // USe Seal numbers from the EDI message.
        postUnitSeals(inEdiPostingContext, unit, ediContainer);

        // OOG
        postOog(inEdiPostingContext, unit, ediContainer.getDimension());

        // Damage is attached to the unit's primary equipment rather than to the unit itself.
        postDamage(inEdiPostingContext, unit.getUnitPrimaryUe(), ediContainer.getDamageArray());

        // Hazard entries come from the transaction element, not from the container section.
        postHazards(inEdiPostingContext, unit, inHzlt.getEdiHazardArray());

        // The unit is saved before the final violation check, so violations collected by the
        // posting helpers are raised only after this update; finalizePosting runs only when none
        // are pending.
        HibernateApi.getInstance().update(unit);

        inEdiPostingContext.throwIfAnyViolations();

        finalizePosting(inEdiPostingContext, unit);

        return unit;
    }

    /**
     * Builds a new routing from the container section's ports and group plus the outbound visit,
     * then registers it with the context; the unit's routing, trucking company, category and
     * intended outbound visit change only inside callbacks the context runs when it accepts the
     * routing update.
     */
    protected void postRouting(EdiPostingContext inEdiPostingContext,
                               final UnitFacilityVisit inUfv,
                               EdiContainer inEdiContainer,
                               final CarrierVisit inInboundCv,
                               final CarrierVisit inOutboundCv,
                               final RoutingPoint inPod1,
                               final UnitCategoryEnum inCategory,
                               final ScopedBizUnit inScopedBizUnit) {
        /*
         * Queue stuff to update the Ufv obcv. Do it in a callback, so we don't
         * actually do it unless we can update all fields.
         */
        final Unit unit = inUfv.getUfvUnit();
        // calculate all these routing points, before we make the new Routing copy.
        RoutingPoint pod;
        // A supplied first discharge port wins over the container's value; postOne passes null, so
        // there the EDI value is used.
        if (inPod1 == null) {
            pod = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
        } else {
            pod = inPod1;
        }
        RoutingPoint opl = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOriginalLoadPort(), UnitField.UNIT_RTG_OPL);
        RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getLoadPort(), UnitField.UNIT_RTG_POL);
        RoutingPoint pod2 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort2(), UnitField.UNIT_RTG_POD2);
        RoutingPoint opt1 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort1(), UnitField.UNIT_RTG_OPT1);
        RoutingPoint opt2 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort2(), UnitField.UNIT_RTG_OPT2);
        RoutingPoint opt3 = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getOptionalPort3(), UnitField.UNIT_RTG_OPT3);
        Group group = extractGroupCode(inEdiContainer);

        // Works on a copy so the unit's current routing stays as it is unless the callback below
        // sets the copy.
        final Routing routing = unit.getSafeRoutingCopy();

        setRoutingInfo(routing, pol, opl, pod, pod2, opt1, opt2, opt3);
        // The outbound visit is stored as the routing's declared carrier visit.
        setRoutingDeclaredCv(routing, inOutboundCv);
        setRoutingGroup(routing, group);

                       //Callback function for final update of the routing
         inEdiPostingContext.updateField(unit, inUfv, InventoryField.UNIT_ROUTING, routing, true, new ICallBack() {
            public void execute() {
                unit.setUnitRouting(routing);
                if (inScopedBizUnit != null) {
                    // The trucking company is changed only when one was resolved from the EDI
                    // truck visit.
                    getMngr().updateTruckingCo(unit, inScopedBizUnit.getBzuGkey());
                }

                //Update the category field
                inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, inCategory, true, null);

                //Callback function for ufv Update
                inEdiPostingContext.updateField(inUfv, unit, InventoryField.UFV_INTENDED_OB_CV, inOutboundCv, true, new ICallBack() {
                    public void execute() {
                        inUfv.updateObCv(inOutboundCv);
                    }
                });
            }
        });
    }

    /**
     * Looks up a vessel visit by id convention, vessel id and outbound voyage for outbound
     * stowage; a BizViolation from the finder is recorded on the context instead of thrown, and
     * null is returned then.
     */
    private CarrierVisit findVesselVisitForOutbound(EdiPostingContext inEdiPostingContext, EdiVesselVisit inEdiOutboundVesselVisit) {
        Complex complex = ContextHelper.getThreadComplex();
        // A complex must be set on the thread; without one posting fails with NO_COMPLEX.
        if (complex == null) {
            throw BizFailure.create(InventoryPropertyKeys.NO_COMPLEX, null, null);
        }
        String vvConvention = inEdiOutboundVesselVisit.getVesselIdConvention();
        String vvId = inEdiOutboundVesselVisit.getVesselId();
        String obVoyg = inEdiOutboundVesselVisit.getOutVoyageNbr();

        CarrierVisit cv = null;
        try {
            return getVvFinder().findVesselVisitForOutboundStow(complex, vvConvention, vvId, obVoyg);
        } catch (BizViolation bv) {
            inEdiPostingContext.addViolation(bv);
        }

        return cv;
    }

    /**
     * Get the Freight kind Enum from the edi container
     * @param inEdiContainer
     * @return FreightKindEnum
     */
    private FreightKindEnum getFreightKindEnum(EdiContainer inEdiContainer) {
        // Worked cases: a null or whitespace-only status skips the lookup and gives FCL; a status
        // getEnum cannot map leaves null and also gives FCL; only a mapped status changes the
        // result.
        FreightKindEnum freightKindEnum = null;
        String status = inEdiContainer.getContainerStatus();
        if (isNotEmpty(status)) {
            freightKindEnum = FreightKindEnum.getEnum(status);
        }
        if (freightKindEnum == null) {
            freightKindEnum = FreightKindEnum.FCL;
        }
        return freightKindEnum;
    }

    private LineOperator resolveLineOperator(EdiContainer inEdiContainer) {
        // Resolves the container operator as a line-operator business unit by code and agency;
        // with no operator section both are null, and an unresolved result becomes the unknown
        // line operator.
        EdiOperator ediOperator = inEdiContainer.getContainerOperator();
        String lineOperatorId = null;
        String lineOperatorIdAgency = null;
        if (ediOperator != null) {
            lineOperatorId = ediOperator.getOperator();
            lineOperatorIdAgency = ediOperator.getOperatorCodeAgency();
        }
        ScopedBizUnit scopedBizUnit = ScopedBizUnit.resolveScopedBizUnit(lineOperatorId, lineOperatorIdAgency, BizRoleEnum.LINEOP);
        LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(scopedBizUnit);
        if (line == null) {
            line = LineOperator.getUnknownLineOperator();
        }
        return line;
    }
    
    

    /**
     * Find the Equipment type. If not return UNK
     * @param inEdiPostingContext
     * @param inEqIso
     * @return
     * @throws BizViolation
     */
    private EquipType getEquipType(EdiPostingContext inEdiPostingContext, String inEqIso) throws BizViolation {
        // When the hazard equipment-type validation config is true, the ISO code is verified first
        // and any violations thrown; the type is then looked up by ISO code, with the unknown
        // equipment type returned when nothing matches.
        EquipType equipType = null;
   			    String isoConfig = inEdiPostingContext.getConfigValue(ArgoConfig.HAZARD_VALIDATE_EQ_TYPE);
   			    if (getBooleanConfigValue(isoConfig)) {
   				equipType = verifyIfIsoCodeExists(inEdiPostingContext, inEqIso);
   						inEdiPostingContext.throwIfAnyViolations();
   			    }
   			    equipType = EquipType.findEquipType(inEqIso);
        if (equipType == null) {
            equipType = EquipType.getUnknownEquipType();
        }
        return equipType;
    }

    /**
     * Get the Unit category Enum for ediContainer
     * @param inEdiPostingContext
     * @param inEdiContainer
     * @return
     */
    private UnitCategoryEnum getCategoryEnum(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer) {
        // Maps the container category text to the enum; an unmapped value records a field
        // violation through registerFieldViolation and returns null instead of throwing.
        String category = inEdiContainer.getContainerCategory();
        UnitCategoryEnum categoryEnum = UnitCategoryEnum.getEnum(category);

        if (categoryEnum == null) {
            registerFieldViolation(inEdiPostingContext, InventoryField.UNIT_CATEGORY, category);
        }
        return categoryEnum;
    }

    /**
     * Resolve the carrier visit corresponding to the Outbound visit
     * @param inEdiPostingContext
     * @param inTruckComp
     * @param inEdiOutboundVisit
     * @param inFacility
     * @return CarrierVisit
     */
    private CarrierVisit resolveOutboundVisit(EdiPostingContext inEdiPostingContext, ScopedBizUnit inTruckComp, EdiCarrierVisit inEdiOutboundVisit, Facility inFacility) {
        //by default a truck visit would be considered for export (EdiOutbound or Gate out)
        CarrierVisit outboundCv = null;
        // Outcomes: no section gives the generic truck visit; a train section uses its train id,
        // or the generic train visit when the id is null; a truck section finds or creates a truck
        // visit for the trucking company id at the facility, else the generic truck visit. A
        // section with neither train nor truck data returns null.
        Complex complex = ContextHelper.getThreadComplex();
        if (inEdiOutboundVisit != null) {
            EdiTrainVisit trainVisit = inEdiOutboundVisit.getEdiTrainVisit();
            if (trainVisit == null) {
                EdiTruckVisit truckVisit = inEdiOutboundVisit.getEdiTruckVisit();
                if (truckVisit != null) {
                    TruckingCompany truckingCompany = truckVisit.getTruckingCompany();
                                    // Needs a non-empty trucking company id and a facility; with a
                                    // null facility, as when no vessel visit was found, the
                                    // generic truck visit is used.
                                    if (truckingCompany != null && !StringUtils.isEmpty(truckingCompany.getTruckingCompanyId()) && inFacility != null) {
                        outboundCv = CarrierVisit.findOrCreateTruckVisitForEdi(inFacility, truckingCompany.getTruckingCompanyId());
                    }
                    if (outboundCv == null) { //if Truck visit is not found
                        outboundCv = CarrierVisit.getGenericTruckVisit(complex);
                    }
                    //Setting the Trucking Company if it already exists
                    if (inTruckComp != null) {
                        // The resolved trucking company becomes the visit's operator, the generic
                        // visit included.
                        outboundCv.updateCvOperator(inTruckComp);
                    }
                }
            } else { //If Train Visit exists
                String trainId = trainVisit.getTrainId();
                if (trainId == null) { //if train id is not mentioned generate a generic train id
                    outboundCv = CarrierVisit.getGenericTrainVisit(complex);
                } else {
                    outboundCv = CarrierVisit.findOrCreateTrainVisit(inFacility, trainId);
                    // Train visit details are updated from the estimated arrival, which
                    // convertStringToDate turns into null when neither pattern parses.
                    outboundCv = _railManager.createOrUpdateTrainVisitDetails(inFacility, outboundCv, convertStringToDate(trainVisit.getEstimatedTimeArrival()));
                }
            }
        } else {
            //Create a default generic truck visit for GATE OUT
            outboundCv = CarrierVisit.getGenericTruckVisit(complex);
        }
        return outboundCv;
    }

    /**
     * Resolve the Carrier visit corresponding to the Inbound Visit
     * @param inEdiPostingContext
     * @param inTruckCmp
     * @param inEdiInboundVisit
     * @param inFacility
     * @return
     */
    private CarrierVisit resolveInboundVisit(EdiPostingContext inEdiPostingContext, ScopedBizUnit inTruckCmp, EdiCarrierVisit inEdiInboundVisit, Facility inFacility) {
        // Mirror of resolveOutboundVisit for the inbound side, with the same fallbacks and the
        // same null result for a section holding neither train nor truck data.
        CarrierVisit inboundCv = null;
        Complex complex = ContextHelper.getThreadComplex();
        if (inEdiInboundVisit != null) {
            EdiTrainVisit trainVisit = inEdiInboundVisit.getEdiTrainVisit();
            if (trainVisit == null) {
                EdiTruckVisit truckVisit = inEdiInboundVisit.getEdiTruckVisit();
                if (truckVisit != null) { // given truck visit
                    TruckingCompany truckingCompany = truckVisit.getTruckingCompany();
                                    if (truckingCompany != null && !StringUtils.isEmpty(truckingCompany.getTruckingCompanyId()) && inFacility != null) {
                        inboundCv = CarrierVisit.findOrCreateTruckVisitForEdi(inFacility, truckingCompany.getTruckingCompanyId());
                    }
                    if (inboundCv == null) { //if Truck visit is not found
                        inboundCv = CarrierVisit.getGenericTruckVisit(complex);
                    }
                    //Setting the Trucking Company if it already exists
                    if (inTruckCmp != null) {
                        inboundCv.updateCvOperator(inTruckCmp);
                    }
                }
            } else { // if train visit exists
                String trainId = trainVisit.getTrainId();
                if (trainId == null) { //if the train id is not mentioned generate a generic trainvisit
                    inboundCv = CarrierVisit.getGenericTrainVisit(complex);
                } else { //a train id is given, so find or create that train visit
                    inboundCv = CarrierVisit.findOrCreateTrainVisit(inFacility, trainId);
                    inboundCv = _railManager.createOrUpdateTrainVisitDetails(inFacility, inboundCv, convertStringToDate(trainVisit.getEstimatedTimeArrival()));
                }
            }
        } else {
            //Create a default generic truck visit for GATE IN
            inboundCv = CarrierVisit.getGenericTruckVisit(complex);
        }
        return inboundCv;
    }

    //Wrapper method to take care of null EdiTruckVisit
    private ScopedBizUnit resolveTruckingCompany(EdiTruckVisit inTruckVisit) {
        // Returns null when the truck visit or its trucking company section is absent.
        ScopedBizUnit truckingCmp = null;
        if (inTruckVisit != null) {
            TruckingCompany truckingCompany = inTruckVisit.getTruckingCompany();
            if (truckingCompany != null) {
                truckingCmp = resolveTruckingCompany(truckingCompany);
            }
        }
        return truckingCmp;
    }

    //Finding of the trucking company would be within the scope of CPX and on valid bizUnit state
    private ScopedBizUnit resolveTruckingCompany(TruckingCompany inTruckComp) {
        // Resolves the trucking company by id, name, code and code agency in the haulier role,
        // limited to active business units.
        String trkcoId = inTruckComp.getTruckingCompanyId();
        String trkcoName = inTruckComp.getTruckingCompanyName();
        String trkcoCode = inTruckComp.getTruckingCompanyCode();
        String trckCodeAgency = inTruckComp.getTruckingCompanyCodeAgency();
        return resolveScopedBizUnit(trkcoId, trkcoName, trkcoCode, trckCodeAgency, BizRoleEnum.HAULIER, LifeCycleStateEnum.ACTIVE);
    }

    private void throwBizFailure(String inMessage) {
        // Lets callers fail with a plain message; the BizFailure is thrown, never returned.
        throw BizFailure.create(inMessage);
    }

    @Override
    protected boolean isEmpty(String inStr) {
        // Treats whitespace-only text as empty: "  " trims to an empty string and counts as empty.
        return inStr == null || StringUtils.isEmpty(inStr.trim());
    }

    @Override
    protected boolean isNotEmpty(String inStr) {
        // Counterpart of isEmpty: true only for text with at least one non-whitespace character.
        return inStr != null && StringUtils.isNotEmpty(inStr.trim());
    }

    @Override
    public void registerFieldViolation(EdiPostingContext inEdiPostingContext, MetafieldId inFieldId, String inEdiParm) {
        // Records a bad-field violation naming the field and the raw EDI value instead of
        // throwing, so several can pile up until throwIfAnyViolations.
        BizViolation violation = BizViolation.create(ArgoPropertyKeys.EDI_BAD_FIELD_1, null, inFieldId, inEdiParm);
        inEdiPostingContext.addViolation(violation);
    }

    private Date convertStringToDate(String inDate) {
        // Tries the date-time pattern, then the date-only one; an eight-digit value lacks the hour
        // and minute digits the first needs and falls to the second. Null input, or text neither
        // pattern parses, yields null, with the failure logged only at debug level.
        Date convertedDate = null;
        if (inDate != null) {
            //try for date format with time.
            try {
                convertedDate = _xmlDateTimeParser.parse(inDate);
            } catch (Exception e) {
                //parse failed. try for date format with without time
                try {
                    convertedDate = _xmlDateParser.parse(inDate);
                } catch (Exception ex) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("ignoring  exception during date conversion", ex);
                    }
                }
            }
        }
        return convertedDate;
    }

    private static UnitManager getMngr() {
        // Looks the unit manager bean up on each call; the routing callback uses it to update the
        // trucking company.
        return (UnitManager) Roastery.getBean("unitManager");
    }

    /**
     * Built from the two pattern constants when the poster is constructed and reused by every
     * convertStringToDate call on it.
     */
    private SimpleDateFormat _xmlDateTimeParser = new SimpleDateFormat(XML_DATE_TIME_FORMAT);
    private SimpleDateFormat _xmlDateParser = new SimpleDateFormat(XML_DATE_FORMAT);
    /**
     * Beans are looked up once, when the poster is constructed, and kept for its lifetime.
     */
    private ArgoRailManager _railManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
    private UnitFinder _unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

    /**
     * Shared logger whose level postHazard sets to INFO.
     */
    private static final Logger LOGGER = Logger.getLogger(HazardPosterPea.class);
}
