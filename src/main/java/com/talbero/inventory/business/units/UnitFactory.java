package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IUnitFactory;
import com.talbero.inventory.business.api.IUnitMountDismount;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory class for creating Unit objects.
 */
public class UnitFactory implements IUnitFactory {

    private static final String GEN_VESSEL = "GEN_VESSEL";
    private static final String GEN_CARRIER = "GEN_CARRIER";

    public UnitFactory() {
        // Dependencies are taken from Roastery beans. The other constructor lets them be supplied
        // directly.
        this((HibernateApi) Roastery.getBean("hibernateApi"),
                (IUnitMountDismount) Roastery.getBean("unitMountDismount"));
    }

    public UnitFactory(@NotNull HibernateApi inHibernateApi, @NotNull IUnitMountDismount inUnitMountDismount) {
        _hibernateApi = inHibernateApi;
        _unitMountDismount = inUnitMountDismount;
    }

    /**
     * Centralizes the logic for determining whether to reuse an existing container or to create a new
     * container, and also for determining whether there is an existing roadUnit or a new roadUnit must be created.
     *
     * @param inFacility
     * @param inDeclaredIbCarrier The declared ib carrier for a roadUnit. Normally
     *                            this will be a truck, rail car or train visit. In the case of vessel
     *                            break bulk or containers, we expect this will be passed in as a generic
     *                            vessel visit. But, if the break bulk cargo was delivered by truck directly
     *                            into the Terminal's yard, not admitted to a storage or dock location, then
     *                            this will be a truck visit (TODO test).
     * @param inPrimaryEq         The identification for this break bulk unit, which should be unique
     *                            at the Complex level. All breakbulk units are uniquely identified by a "pseudo-container" ID
     * @return existing UnitFacilityVisit if there was an active or advised unit that still had its requried role or a new UnitFacilityVisit
     * @throws com.talbero.framework.util.BizViolation
     *          if the container already has an active or advised unit that is not
     *          compatible with an incoming roadUnit.
     */
    @Override
    public UnitFacilityVisit findOrCreateIncomingRoadUnit(Facility inFacility, CarrierVisit inDeclaredIbCarrier, Equipment inPrimaryEq)
            throws BizViolation {
        return findOrCreateIncomingRoadUnit(inFacility, inDeclaredIbCarrier, inPrimaryEq, null);
    }

    @Override
    public UnitFacilityVisit findOrCreateIncomingRoadUnit(Facility inFacility, CarrierVisit inDeclaredIbCarrier,
                                                          Equipment inPrimaryEq, UnitCategoryEnum inCategory)
            throws BizViolation {
        if (inFacility == null) {
            throw BizFailure.create("null inComplex");
        }
        if (inDeclaredIbCarrier == null) {
            throw BizFailure.create("null inDeclaredIbCarrier");
        }
        // Note: generic carrier visits have arbitrary location types, so unfortunately we can't validate that non-truck
        // modes are actually for truck-inbound entities ==> must simply trust the caller.
        if (LocTypeEnum.VESSEL.equals(inDeclaredIbCarrier.getCvCarrierMode())) {
            throw BizFailure.create("inDeclaredIbCarrier is not a land mode carrier: " + inDeclaredIbCarrier);
        }
        if (inPrimaryEq == null) {
            throw BizFailure.create("null inPrimaryEq");
        }

        // Expect to see one of the following:
        //   1. a carrier visit for inDeclaredIbCarrier, at the terminal, not yet current
        //   2. an advised roadUnit for an intermediate Facility ('Facility B') where ->
        //      Facility B is not in inComplex (the missing 'A; facility is a pass-through facility)
        //      inDeclaredIbCarrier is a rail car or truck that has left the 'Facility B' and is coming to this Terminal
        //   3. an advised roadUnit for a new 'vessel arrival'
        //      Facility B is nonexistent

        Complex complex = inFacility.getFcyComplex();
        CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);

        UnitFacilityVisit resultUfv = null;
        // Find active roadUnit in the complex with requested category
        Unit unit = getFinder().findActiveUnit(complex, inPrimaryEq, inCategory);
        if (unit != null) {
            // Ignore an active unit that came in by vessel unless it is drayed in, offsite or in transfer
            if (LocTypeEnum.VESSEL.equals(unit.getUnitDeclaredIbCv().getCvCarrierMode()) &&
                    !(DrayStatusEnum.DRAYIN.equals(unit.getUnitDrayStatus()) ||
                            DrayStatusEnum.OFFSITE.equals(unit.getUnitDrayStatus()) ||
                            DrayStatusEnum.TRANSFER.equals(unit.getUnitDrayStatus()))) {
                unit = null;
            }
        }
        // The advised land-mode search runs only when no usable active unit was found.
        if (unit == null) {
            unit = getFinder().findAdvisedUnitByLandModes(complex, inPrimaryEq, inCategory);
        }
        if (unit == null) {
            //Create a new roadUnit.
            resultUfv = createContainerizedUnit(
                    null, inFacility, inDeclaredIbCarrier, obCv, inPrimaryEq, null, null, null);
            // A null category leaves whatever category the new unit was created with.
            if (inCategory != null) {
                resultUfv.getUfvUnit().setUnitCategory(inCategory);
            }
        } else {
            Set<UnitFacilityVisit> ufvSet = unit.getUnitUfvSet();
            if (ufvSet != null) {
                for (UnitFacilityVisit testUfv : ufvSet) {
                    // Any ufv in any facility stops the call, not only one in inFacility.
                    if (testUfv.isInFacility()) {
                        Facility fcy = testUfv.getUfvFacility();
                        // throw exception if we found a roadUnit that is already active
                        throw BizViolation.create(InventoryPropertyKeys.EQ_ALREADY_IN_FACILITY, null, inPrimaryEq.getEqIdFull(), fcy);
                    } else if (testUfv.isForFacility(inFacility)) {
                        resultUfv = testUfv;
                    }
                }
            }

            if (resultUfv == null) {
                resultUfv = unit.adviseToFacility(inFacility, LocPosition.createLocPosition(inDeclaredIbCarrier, null, null), obCv);
            }
        }
        return resultUfv;
    }

    @Override
    public Unit findOrCreateIncomingBreakbulkUnit(Complex inComplex, String inUnitId, CarrierVisit inDeclaredIbCarrier)
            throws BizViolation {
        //finds a UNIT not a ufv
        if (inComplex == null) {
            throw BizFailure.create("null inComplex");
        }
        if (inDeclaredIbCarrier == null) {
            throw BizFailure.create("null inDeclaredIbCarrier");
        }

        // Only a unit with no ufv active now may be returned. Active breakbulk is rejected so that
        // only advised visits get updated.
        Unit unit = getFinder().findActiveBreakbulkUnit(inComplex, inUnitId);

        if (unit != null) {
            //find active UFV
            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            //validate that the unit does not have an active ufv
            if (ufv != null) {
                Facility fcy = ufv.getUfvFacility();
                //throw exception if we found an active ufv because we should only change/update an advized ufv
                throw BizViolation.create(InventoryPropertyKeys.EQ_ALREADY_IN_FACILITY, null, inUnitId, fcy);
            }
            //return an plain unit as it will be used to update an advized ufv
            return unit;
        }

        // The advised search is narrowed to the carrier mode of the declared inbound visit.
        unit = getFinder().findAdvisedBreakbulkUnit(inComplex, inUnitId, inDeclaredIbCarrier.getCvCarrierMode());

        //found an advized unit but will always find a ufv
        if (unit != null) {
            //return an plain unit as it will be used to update an advized ufv
            return unit;
        }
        //Out of luck so the caller will need to create a new unit and advize it.
        CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(inComplex);

        //create a new BREAK_BULK unit in the UNIT table and a new UNIT_EQUIPMENT table row
        unit = Unit.createBreakbulkUnit(inComplex, inDeclaredIbCarrier, obCv, inUnitId);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("findOrCreateIncomingBreakbulkUnit: created new " + unit);
        }

        return unit;
    }

    @Override
    public Unit createBreakbulkUnitInYard(Facility inFacility,
                                          CarrierVisit inOutboundCarrier,
                                          String inUnitId,
                                          String inYardSlot,
                                          String inYardOrientation)
            throws BizViolation {

        Complex complex = inFacility.getFcyComplex();
        CarrierVisit genericTruck = CarrierVisit.getGenericTruckVisit(complex);

        //create a new and unattached BREAK_BULK unit
        Unit unit = Unit.createBreakbulkUnit(complex, genericTruck, inOutboundCarrier, inUnitId);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("createInYardBreakbulkUnit: created new " + unit);
        }

        // The advise to facility will create positional information:
        LocPosition.createLocPosition(genericTruck, null, null);
        // The advise comes before setTransitStateToYard because the rectify acts on the ufv it
        // returns.
        UnitFacilityVisit ufv = unit.adviseToFacility(inFacility,
                LocPosition.createLocPosition(genericTruck, null, null),
                inOutboundCarrier);
        setTransitStateToYard(inYardSlot, ufv);

        return unit;
    }

    /**
     * Sets created UnitFacilityVisit State to Yard
     *
     * @param inYardSlot
     * @param inUfv
     * @throws BizViolation
     */
    private static void setTransitStateToYard(String inYardSlot, UnitFacilityVisit inUfv) throws BizViolation {
        // Rectifying to S40_YARD with a slot places the ufv in the yard at that slot.
        RectifyParms parms = new RectifyParms();
        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        parms.setSlot(inYardSlot);
        inUfv.rectify(parms);
    }

    @Override
    public Unit createBreakbulkUnitInContainer(Facility inFacility,
                                               Unit inUnit,
                                               String inNewBreakBulkUnitId)
            throws BizViolation {

        Complex complex = inFacility.getFcyComplex();
        CarrierVisit inBoundCarrierVisit = inUnit.getInboundCv();
        CarrierVisit outBoundCarrierVisit = inUnit.getOutboundCv();

        //break bulk unit not in the yard, therefore its on a carrier, so create a new break bulk unit
        Unit newUnit = Unit.createBreakbulkUnit(complex, inBoundCarrierVisit, outBoundCarrierVisit, inNewBreakBulkUnitId);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("createBreakbulkUnitInContainer: created new " + newUnit);
        }
        // The new unit's position is inside the parent container, referenced by the parent's id
        // and gkey.
        final LocPosition inContainerPosition = LocPosition.createContainerizedPosition(inUnit.getUnitId(), inUnit.getUnitGkey());
        //set unit and ufv data on newly created breakbulk unit
        newUnit.setUnitVisitState(inUnit.getUnitVisitState());
        UnitFacilityVisit originalUfv = inUnit.getUnitActiveUfv();
        // The clone must come first, because the new unit has no ufv to read back until the
        // parent's active ufv is copied onto it.
        originalUfv.clone(newUnit);

        UnitFacilityVisit newActiveUfv = newUnit.getUnitActiveUfvNowActive();
        // The time in is set to now rather than copied, so it records when the breakbulk was split
        // out.
        newActiveUfv.setUfvTimeIn(ArgoUtils.timeNow());
        newActiveUfv.setUfvLastKnownPosition(inContainerPosition);

        _hibernateApi.update(newUnit);
        return newUnit;
    }

    @Override
    public Unit splitBreakbulkUnit(Unit inOriginalUnit, String inNewUnitId, Double inQtyMoved) throws BizViolation {
        //create a new roadUnit to move cargo from one to the other.
        if (inOriginalUnit == null) {
            throw BizFailure.create("null inUnit");
        }
        if (inNewUnitId == null) {
            throw BizFailure.create("null inNewUnitId");
        }

        //copy the information from the original roadUnit onto the new one.
        Unit newUnit = Unit.createBreakbulkUnit(inOriginalUnit.getUnitComplex(),
                inOriginalUnit.getUnitDeclaredIbCv(),
                inOriginalUnit.getUnitRouting().getRtgDeclaredCv(),
                inNewUnitId);
        newUnit.setUnitVisitState(inOriginalUnit.getUnitVisitState());

        //The quantity moved goes to the new unit and leaves the original.
        double originalUnitGrossWt = (inOriginalUnit.getUnitGoodsAndCtrWtKg() == null ?
                0.0 : inOriginalUnit.getUnitGoodsAndCtrWtKg());
        double newUnitGrossWt = (inQtyMoved == null ? 0.0 : inQtyMoved);
        newUnit.updateGoodsAndCtrWtKg(newUnitGrossWt);
        inOriginalUnit.setUnitGoodsAndCtrWtKg(originalUnitGrossWt - newUnitGrossWt);

        newUnit.updateCategory(inOriginalUnit.getUnitCategory());
        newUnit.updateFreightKind(inOriginalUnit.getUnitFreightKind());
        newUnit.updateLineOperator(inOriginalUnit.getUnitLineOperator());

        //BFC unit routings will never be the actual routing but the BFC routing must be kept in the system, because
        //the container that is being taken out of may be on a vessel visit on its way some place.
        newUnit.setUnitRouting(inOriginalUnit.getCopyOfRouting());

        //copy UFV information from the existing ufvs
        inOriginalUnit.cloneUfvs(newUnit);

        _hibernateApi.update(newUnit);

        return newUnit;
    }

    /**
     * Creates a new {@link UnitFacilityVisit} for the supplied container and inserts the UFV into the specified slot.
     *
     * @param inFacility The {@link Facility} for the incoming step.
     * @param inEquipment The {@link Container} or {@link Chassis} for which a UFV is needed
     * @param inYardSlot The slot position inside the yard for the newly created UFV.
     * @param inCreateNote Any note, usually documented in the Unit header.
     * @return A newly created {@link UnitFacilityVisit}.
     * @throws BizViolation Thrown if the unit cannot be rectified.
     */
    @Override
    public UnitFacilityVisit createYardBornUnit(Facility inFacility,
                                                Equipment inEquipment,
                                                String inYardSlot,
                                                String inCreateNote) throws BizViolation {
        //TODO For CTR cfs this might be problematic as we lose a pointer to the original CTR carrier of from the advised UFVs
        UnitFacilityVisit ufv = createUnitFacilityVisitByEquip(inFacility, inEquipment, inCreateNote, null, null);

        setTransitStateToYard(inYardSlot, ufv);
        return ufv;
    }


    /**
     * Create ufv by equip and given line operator.
     *
     * @param inFacility  Facility
     * @param inEquipment eq
     * @param inCreateNote note
     * @param inLineOp  line op
     * @param inBizUnitRoleMap  the map contains all the biz units for various roles
     * @return  ufv created
     * @throws BizViolation
     */
    private UnitFacilityVisit createUnitFacilityVisitByEquip(Facility inFacility, Equipment inEquipment,
                                                             String inCreateNote, ScopedBizUnit inLineOp,
                                                             Map<BizRoleEnum, ScopedBizUnit> inBizUnitRoleMap) throws BizViolation {
        Complex complex = inFacility.getFcyComplex();
        // Units built by equipment are inbound on the generic truck visit and outbound on the
        // generic carrier.
        CarrierVisit genericCarrier = CarrierVisit.getGenericCarrierVisit(complex);
        CarrierVisit dummyTruck = CarrierVisit.getGenericTruckVisit(complex);
        return createContainerizedUnit(inCreateNote, inFacility, dummyTruck, genericCarrier, inEquipment, null, null, inLineOp, inBizUnitRoleMap);
    }

    /**
     * Create a parent unit and ufv to associate this new payload equipment with.
     *
     * @param inFacility          Current Facility
     * @param inDetachedEquipment The equipment being removed from its former parent UFV
     * @param inSlot              The position we are removing the payload from
     * @param inCreateNote        A note for the new Unit
     * @param inMasterUfv         The original parent UFV we are extracting payload from
     * @throws BizViolation Usually thrown if the inbound Carrier Visit is not found.
     */
    @Override
    public UnitFacilityVisit createUnitFromBundledEquipment(Facility inFacility, Equipment inDetachedEquipment,
                                                            String inSlot, String inCreateNote,
                                                            UnitFacilityVisit inMasterUfv) throws BizViolation {


        Complex complex = inFacility.getFcyComplex();
        // Without a master ufv, the payload goes in on the generic truck visit, out on the generic
        // carrier, with no line operator, into S40_YARD.
        CarrierVisit outboundCarrier = inMasterUfv == null ? CarrierVisit.getGenericCarrierVisit(complex) :
                inMasterUfv.getUfvIntendedObCv();
        CarrierVisit inboundCarrier = inMasterUfv == null ? CarrierVisit.getGenericTruckVisit(complex) :
                inMasterUfv.getUfvActualIbCv();
        ScopedBizUnit lineOperator = inMasterUfv == null ? null : inMasterUfv.getUfvUnit().getUnitLineOperator();
        UfvTransitStateEnum ufvTransitState = inMasterUfv == null ? UfvTransitStateEnum.S40_YARD :
                inMasterUfv.getUfvTransitState();

        UnitFacilityVisit ufvForPayLoad = createContainerizedUnit(inCreateNote, inFacility, inboundCarrier,
                outboundCarrier, inDetachedEquipment, null, null, lineOperator);

        // Rectify the new UFV to the transit state of the master (or the yard) with the correct slot
        RectifyParms parms = new RectifyParms();
        parms.setUfvTransitState(ufvTransitState);
        parms.setSlot(inSlot);
        ufvForPayLoad.rectify(parms);


        return ufvForPayLoad;
    }


    /**
     * Creates a new {@link UnitFacilityVisit} for a container that was born in the yard (on the return of a load).
     *
     * @param inEquipment The container for which the UFV is being created.
     * @param inYardPos   The position inside the yard that the container is coming back into.
     * @param inCreateNote   A note regarding the creation
     * @return UnitFacilityVisit The {@link UnitFacilityVisit} for the newly created unit.
     * @throws com.talbero.framework.util.BizViolation This is thrown if {@link #createContainerizedUnit(String, Facility, CarrierVisit, CarrierVisit, Equipment, String, String, ScopedBizUnit)}
     *                                               is unable to create the new unit.
     */
    @Override
    public UnitFacilityVisit createYardBornUnit(Equipment inEquipment, LocPosition inYardPos, String inCreateNote)
            throws BizViolation {
        return createYardBornUnitWithLineOp(inEquipment, inYardPos, inCreateNote, null);
    }


    @Override
    public UnitFacilityVisit createYardBornUnitWithLineOp(Equipment inEquipment, LocPosition inYardPos,
                                                          String inCreateNote, ScopedBizUnit inLineOp) throws BizViolation {
        return this.createYardBornUnitWithLineOp(inEquipment, inYardPos, inCreateNote, inLineOp, null);
    }

    @Override
    public UnitFacilityVisit createYardBornUnitWithLineOp(Equipment inEquipment, LocPosition inYardPos,
                                                          String inCreateNote, ScopedBizUnit inLineOp,
                                                          Map<BizRoleEnum, ScopedBizUnit> inBizUnitRoleMap) throws BizViolation {
        // Only yard positions are accepted. The facility comes from the yard the position resolves
        // to.
        if (!inYardPos.isYardPosition()) {
            throw BizFailure.create("not a yard position");
        }
        Yard yard = inYardPos.resolveYard();
        Facility facility = yard.getYrdFacility();

        UnitFacilityVisit ufv = createUnitFacilityVisitByEquip(facility, inEquipment, inCreateNote, inLineOp, inBizUnitRoleMap);

        // The full yard position is used here, not just a slot, so the ufv lands exactly at
        // inYardPos.
        RectifyParms parms = new RectifyParms();
        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        parms.setPosition(inYardPos);
        ufv.rectify(parms);

        return ufv;
    }
    /**
     * Create a new unit without rectifying it to the yard or making the ufv the active.
     *
     * @param inEquipment Equipment
     * @param inYardPos    Position
     * @param inCreateNote Create note
     * @param inLineOp      Line operator
     * @return UnitFacilityVisit
     * @throws com.talbero.framework.util.BizViolation This is thrown if {@link #createContainerizedUnit(String, Facility, CarrierVisit, CarrierVisit, Equipment, String, String, ScopedBizUnit)}
     *                                               is unable to create the new unit.
     */
    @Override
    public UnitFacilityVisit createUnitWithoutRectify(Equipment inEquipment, LocPosition inYardPos, String inCreateNote,
                                                      ScopedBizUnit inLineOp) throws BizViolation {
        return this.createUnitWithoutRectify(inEquipment, inYardPos, inCreateNote, inLineOp, null);
    }

    /**
     * Create a new unit without rectifying it to the yard or making the ufv the active.
     *
     * @param inEquipment Equipment
     * @param inYardPos    Position
     * @param inCreateNote Create note
     * @param inLineOp       Line operator
     * @param inBizUnitRoleMap the map for various biz role to biz Unit
     * @return UnitFacilityVisit
     * @throws com.talbero.framework.util.BizViolation This is thrown if {@link #createContainerizedUnit(String, Facility, CarrierVisit, CarrierVisit, Equipment, String, String, ScopedBizUnit)}
     *                                               is unable to create the new unit.
     */
    @Override
    public UnitFacilityVisit createUnitWithoutRectify(Equipment inEquipment, LocPosition inYardPos, String inCreateNote,
                                                      ScopedBizUnit inLineOp, Map<BizRoleEnum, ScopedBizUnit> inBizUnitRoleMap) throws BizViolation {
        // This uses the same yard-position rule as the yard-born variant, but the ufv is left as
        // created.
        if (!inYardPos.isYardPosition()) {
            throw BizFailure.create("not a yard position");
        }
        Yard yard = inYardPos.resolveYard();
        Facility facility = yard.getYrdFacility();
        return createUnitFacilityVisitByEquip(facility, inEquipment, inCreateNote, inLineOp, inBizUnitRoleMap);
    }

    @Override
    public UnitFacilityVisit findOrCreatePreadvisedUnit(
            Facility inFacility,
            String inEquipId, EquipType inEqType,
            UnitCategoryEnum inCategory, FreightKindEnum inFreightKind,
            ScopedBizUnit inLineOp,
            CarrierVisit inIbCarrier, CarrierVisit inObCarrier,
            DataSourceEnum inDataSourceEnum,
            String inRemark) throws BizViolation {

        return findOrCreatePreadvisedUnit(
                inFacility,
                inEquipId, inEqType,
                inCategory, inFreightKind,
                inLineOp,
                inIbCarrier, inObCarrier,
                inDataSourceEnum,
                inRemark,
                null);

    }


    @Override
    public UnitFacilityVisit findOrCreatePreadvisedUnit(
            Facility inFacility,
            String inEquipId, EquipType inEqType,
            UnitCategoryEnum inCategory, FreightKindEnum inFreightKind,
            ScopedBizUnit inLineOp,
            CarrierVisit inIbCarrier, CarrierVisit inObCarrier,
            DataSourceEnum inDataSourceEnum,
            String inRemark, RoutingPoint inPod) throws BizViolation {

        return findOrCreatePreadvisedUnit(
                inFacility,
                inEquipId, inEqType,
                inCategory, inFreightKind,
                inLineOp,
                inIbCarrier, inObCarrier,
                inDataSourceEnum,
                inRemark,
                inPod,
                null,
                null,
                null);

    }

    @Override
    public UnitFacilityVisit findOrCreatePreadvisedUnit(
            Facility inFacility,
            String inEquipId, EquipType inEqType,
            UnitCategoryEnum inCategory, FreightKindEnum inFreightKind,
            ScopedBizUnit inLineOp,
            CarrierVisit inIbCarrier, CarrierVisit inObCarrier,
            DataSourceEnum inDataSourceEnum,
            String inRemark, RoutingPoint inPod, ScopedBizUnit inEquipmentOperator, ScopedBizUnit inShipper,
            ScopedBizUnit inTruckingCompany) throws BizViolation {
        return findOrCreatePreadvisedUnit(inFacility, inEquipId, inEqType,
                inCategory, inFreightKind, inLineOp, inIbCarrier, inObCarrier,
                inDataSourceEnum, inRemark, inPod, inEquipmentOperator, inShipper,
                inTruckingCompany, true);
    }

    @Override
    public UnitFacilityVisit findOrCreatePreadvisedUnit(
            Facility inFacility,
            String inEquipId, EquipType inEqType,
            UnitCategoryEnum inCategory, FreightKindEnum inFreightKind,
            ScopedBizUnit inLineOp,
            CarrierVisit inIbCarrier, CarrierVisit inObCarrier,
            DataSourceEnum inDataSourceEnum,
            String inRemark, RoutingPoint inPod, ScopedBizUnit inEquipmentOperator, ScopedBizUnit inShipper,
            ScopedBizUnit inTruckingCompany, boolean inMakeActive) throws BizViolation {

        return findOrCreatePreadvisedUnit(
                inFacility, inEquipId, inEqType,
                inCategory, inFreightKind,
                inLineOp,
                inIbCarrier, inObCarrier,
                inDataSourceEnum,
                inRemark, inPod, inEquipmentOperator,  inShipper,
                inTruckingCompany, inMakeActive, null);
    }

    @Override
    public UnitFacilityVisit findOrCreatePreadvisedUnit(
            Facility inFacility,
            String inEquipId, EquipType inEqType,
            UnitCategoryEnum inCategory, FreightKindEnum inFreightKind,
            ScopedBizUnit inLineOp,
            CarrierVisit inIbCarrier, CarrierVisit inObCarrier,
            DataSourceEnum inDataSourceEnum,
            String inRemark, RoutingPoint inPod, ScopedBizUnit inEquipmentOperator, ScopedBizUnit inShipper,
            ScopedBizUnit inTruckingCompany, boolean inMakeActive, ScopedBizUnit inAgent) throws BizViolation {
        return findOrCreatePreadvisedUnit(
                inFacility, inEquipId, inEqType,
                inCategory, inFreightKind,
                inLineOp,
                inIbCarrier, inObCarrier,
                inDataSourceEnum,
                inRemark, inPod,  inEquipmentOperator,  inShipper,
                inTruckingCompany, inMakeActive,  inAgent, null);

    }

    /**
     * This call creates or finds an active unit  or an advised unit for the giving program arguments.
     *
     * @param inFacility           Facility to advise
     * @param inEquipId            Equipment Id
     * @param inEqType             Equipment Type
     * @param inCategory           Unit Category
     * @param inFreightKind        Freight Kind
     * @param inLineOp             Line Operator to set
     * @param inIbCarrier          Inbound Carrier
     * @param inObCarrier          Outbound carrier
     * @param inDataSourceEnum     Data Source
     * @param inRemark             Remark to add to Unit
     * @param inPod                Unit POD1  to set
     * @param inEquipmentOperator  Equipment Operator to set
     * @param inShipper            Shipper to set
     * @param inTruckingCompany    Trucking Co. to set
     * @param inMakeActive         Should advice UFV be made active?
     * @param inAgent              Unit Agent 1 to set
     * @param inAgent2             Unit Agent 2 to set
     * @return UnitFacilityVisit
     * @throws com.talbero.framework.util.BizViolation This Exception is thrown if it is not possible to create eq or create unit.
     */
    @Override
    public UnitFacilityVisit findOrCreatePreadvisedUnit(
            Facility inFacility,
            String inEquipId, EquipType inEqType,
            UnitCategoryEnum inCategory, FreightKindEnum inFreightKind,
            ScopedBizUnit inLineOp,
            CarrierVisit inIbCarrier, CarrierVisit inObCarrier,
            DataSourceEnum inDataSourceEnum,
            String inRemark, RoutingPoint inPod, ScopedBizUnit inEquipmentOperator, ScopedBizUnit inShipper,
            ScopedBizUnit inTruckingCompany, boolean inMakeActive, ScopedBizUnit inAgent, ScopedBizUnit inAgent2) throws BizViolation {


        Container ctr;
        UserContext userContext = ContextHelper.getThreadUserContext();
        String[] settings = ArgoConfig.DYNAMIC_CREATE.getSettings(userContext);
        // Containers may be created on the fly only when the dynamic-create setting includes
        // "CONTAINER". Otherwise the container must already exist, or the advise fails with
        // ERROR_EQUIP_DOES_NOT_EXIST.
        boolean allowCreate = (settings != null && settings.length != 0) ? ArgoUtils.getDynamicCreateAsSet(settings).
                contains("CONTAINER") : false;
        if (allowCreate) {
            ctr = Container.findOrCreateContainer(inEquipId, inEqType.getEqtypId(), inDataSourceEnum);
        } else {
            ctr = Container.findContainer(inEquipId);
            if (ctr == null) {
                throw BizViolation.create(InventoryPropertyKeys.ERROR_EQUIP_DOES_NOT_EXIST, null, inEquipId);
            }
        }

        /**
         * Need to reactivate the container since if it was obsolete it's life cycle state has been changed .
         */
        if (ctr != null && LifeCycleStateEnum.OBSOLETE.equals(ctr.getLifeCycleState())) {
            ctr.updateLifeCycleState(LifeCycleStateEnum.ACTIVE);
        }

        //Upgrade the equipment operator from the line operator (or the equipment operator)
        ScopedBizUnit lineOperator = inLineOp != null ? inLineOp : inEquipmentOperator;
		EquipmentState.upgradeEqOperator(ctr, lineOperator, inDataSourceEnum);

        Complex complex = inFacility.getFcyComplex();
        Unit unit = null;
        UnitFacilityVisit advisedUfv = null;
        //When the EQ has more than one unit, both the arrivals where last unit has to be taken and the unit having the activeUfvForThisFacility.
        boolean isFutureUse = false;
        //When there is an active unit and  an advised unit on another land mode, both should be used.
        //To cover the basics  where an unit is transferred from one carrier to another without creating an advise again.
        boolean isMoreCurrentUse = false;
        ScopedBizUnit existingLineOp = null;
        /*First find the active unit for same inbound carrier */
        Unit existingUnit = getFinder().findActiveUnit(complex, ctr);
        if (existingUnit != null) {
            //Check if UFV is currently in this facility. if so advised for this facility
            UnitFacilityVisit currentUfv = existingUnit.getUnitActiveUfvNowActive();
            Facility currentFcy = currentUfv == null ? null : currentUfv.getUfvFacility();
            UnitFacilityVisit existingUfv = existingUnit.getUfvForFacilityLiveOnly(inFacility);
            existingLineOp = existingUnit.getUnitLineOperator();

                        /*
                         * First check if this container is future import
                         * use case - container is discharged on an incoming vessel
                         */
            if (LocTypeEnum.VESSEL.equals(existingUnit.getUnitDeclaredIbCv().getCvCarrierMode())
                    && !UnitCategoryEnum.IMPORT.equals(inCategory)
                    && (existingUfv == null ||
                        (existingUfv != null && (existingUfv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND) ||
                                !existingUfv.getUfvActualIbCv().equals(inIbCarrier) ||
                                !existingUfv.getUfvUnit().getUnitCategory().equals(inCategory))))) {
                isFutureUse = true;
            } else if (!(LocTypeEnum.TRAIN.equals(existingUnit.getUnitDeclaredIbCv().getCvCarrierMode()) ||
                    LocTypeEnum.RAILCAR.equals(existingUnit.getUnitDeclaredIbCv().getCvCarrierMode())) ||
                    existingUnit.getUnitRouting().getRtgDeclaredCv() == null ||
                    inObCarrier.equals(existingUnit.getUnitRouting().getRtgDeclaredCv()) ||
                    (existingUnit.getUnitCategory().equals(inCategory) &&
                            existingUnit.getUnitActiveUfv().getUfvFacility().equals(inFacility))) {
                /* If existing unit has been already advised and at the same facility with the same category*/
                if (UnitCategoryEnum.STORAGE.equals(existingUnit.getUnitCategory())
                        && FreightKindEnum.MTY.equals(existingUnit.getUnitFreightKind())
                        && UnitCategoryEnum.EXPORT.equals(inCategory)) {
                    isFutureUse = true;
                } else if (UnitCategoryEnum.STORAGE.equals(existingUnit.getUnitCategory())
                        && FreightKindEnum.MTY.equals(existingUnit.getUnitFreightKind())
                        && UnitCategoryEnum.IMPORT.equals(inCategory)) {
                    isFutureUse = true;
                } else if (UnitCategoryEnum.STORAGE.equals(existingUnit.getUnitCategory())
                        && FreightKindEnum.MTY.equals(existingUnit.getUnitFreightKind())
                        && UnitCategoryEnum.STORAGE.equals(inCategory)
                        && FreightKindEnum.MTY.equals(inFreightKind)
                        && currentUfv != null
                        && !UfvTransitStateEnum.S10_ADVISED.equals(currentUfv.getUfvTransitState())
                        && !UfvTransitStateEnum.S20_INBOUND.equals(currentUfv.getUfvTransitState())) {
                    isFutureUse = true;
                } else if (UnitCategoryEnum.EXPORT.equals(existingUnit.getUnitCategory())
                        && FreightKindEnum.MTY.equals(inFreightKind)
                        && UnitCategoryEnum.STORAGE.equals(inCategory)) {
                    isFutureUse = true;
                } else if (LocTypeEnum.TRUCK.equals(existingUnit.getUnitDeclaredIbCv().getCvCarrierMode())
                        && LocTypeEnum.TRAIN.equals(existingUnit.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode())
                        && LocTypeEnum.TRAIN.equals(inIbCarrier.getCvCarrierMode()) && existingUfv != null
                        && existingUfv.getUfvTimeIn() == null) {
                    //Unit is exported drayed in and advised to another train, should be on different unit
                    if (inPod != null && inPod.equals(existingUnit.getUnitRouting().getRtgPOD1())) {
                        existingUnit.getUfvForFacilityLiveOnly(inFacility);
                        //To cover the use cases where an unit is transferred by rail , it is set to ACTIVE and the new ACTIVE
                        //is populated as to determine the flow. set the unit to current to use it to find a new unit /advised unit.
                        unit = existingUnit;
                    } else {
                        //use existing unit and convert it to new unit, there is called  leads to failures where a wrong unit is
                        //assigned to the unit facility visit.
                        isMoreCurrentUse = true;
                        // The order is ufv first, then unit, then hide the ufv. The flush writes
                        // the reverted state before the finders below run in the same session.
                        // isMoreCurrentUse then forces a separate unit.
                        existingUfv.revertInboundToAdvised();
                        existingUnit.revertActiveToAdvised();
                        existingUfv.setUfvVisibleInSparcs(Boolean.FALSE);
                        HibernateApi.getInstance().flush();
                    }
                } else if (UnitCategoryEnum.STORAGE.equals(inCategory)
                        && FreightKindEnum.MTY.equals(inFreightKind)
                        && UnitCategoryEnum.IMPORT.equals(existingUnit.getUnitCategory())
                        ) {
                    isFutureUse = true;
                }
                /* If existing unit has been not been already advised and at the same facility*/
                else {
                    UnitFacilityVisit ufv = existingUnit.getUfvForFacilityLiveOnly(inFacility);
                    // The existing unit's ufv for this facility is reused only while it is at most
                    // S20_INBOUND. Past that point the only way through is an export with a
                    // different outbound visit. Everything else is rejected as already active.
                    if (ufv != null && ufv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND)) {
                        //If it is an export unit and the outbound carriers are not same  ignore it
                        if ((UnitCategoryEnum.EXPORT.equals(inCategory) &&
                                !isObCvMatching(inObCarrier, ufv))) {
                            isFutureUse = true;
                        } else {
                            throw BizViolation.create(InventoryPropertyKeys.UNITS__NO_ADVISE_ALREADY_ACTIVE, null, inEquipId, inFacility.getFcyName());
                        }
                    } else {
                        unit = existingUnit;
                    }
                }
            } else {
                isFutureUse = true;
            }
        }

        //If no active unit found then search for advised units
        if (unit == null) {
            //Search for advised import unit on truck, train or vessel
            if (UnitCategoryEnum.IMPORT.equals(inCategory)) {
                List<Unit> unitList = getFinder().findAdvisedUnits(complex, ctr, new LocTypeEnum[]{LocTypeEnum.TRUCK, LocTypeEnum.TRAIN, LocTypeEnum.VESSEL}, inCategory);
                if (!unitList.isEmpty()) {
                    unit = unitList.get(0);
                }
            } else {
                //Search for advised unit by land modes
                unit = getFinder().findAdvisedUnitByLandModes(complex, ctr, inCategory);
            }

            // create Unit if no advised Unit found or there is more current information found in the form of an existing unit.

            if (unit == null || isMoreCurrentUse) {
                unit = Unit.createContainerizedUnit(
                        null, complex,
                        inIbCarrier, CarrierVisit.getGenericCarrierVisit(complex),
                        ctr,
                        inLineOp, inShipper, inTruckingCompany, inAgent);
            }
            //Even though an active or advised unit in a vessel mode was found if there is a advised eq in a different land mode
            //this rule will be also applied
            //Dublicate units may created in future?
            if (unit == null) {
                //Search for advised unit by land modes
                unit = getFinder().findAdvisedUnitByLandModes(complex, ctr);
            } else {
                advisedUfv = unit.getUfvForFacilityLiveOnly(inFacility);
            }

            if (unit != null && !isMoreCurrentUse) {

                /**
                 * There is an exception to the rule when we should always
                 * create a new Unit, "the advised train to advised truck" case.
                 * This happens when you have stowed a container to destination bound
                 * goes by truck and you advise it to a train which is cancelled at
                 * truck-advised stage without updating the eq details for the cancelled train.
                 * In such case we should create a new Unit , in other cases we can live
                 * with 2 separated Units for 2 different truck uses (one for the IN
                 * truck and one for the OUT...) than ONE mixed Unit.
                 */
                if (advisedUfv != null && LocTypeEnum.TRAIN.equals(advisedUfv.getUfvActualIbCv().getCvCarrierMode())
                        && LocTypeEnum.TRUCK.equals(advisedUfv.getUfvIntendedObCv().getCvCarrierMode())
                        && LocTypeEnum.TRUCK.equals(inIbCarrier.getCvCarrierMode()) && LocTypeEnum.TRAIN.equals(inObCarrier.getCvCarrierMode())) {
                    if (inMakeActive) {
                        advisedUfv.makeActive();
                    }
                    HibernateApi.getInstance().flush();
                    unit = Unit.createContainerizedUnit(
                            null, complex,
                            inIbCarrier, CarrierVisit.getGenericCarrierVisit(complex),
                            ctr,
                            inLineOp, inShipper, inTruckingCompany);
                }
            } else if (unit == null) {
                //create a new container base unit
                unit = Unit.createContainerizedUnit(
                        null, complex,
                        inIbCarrier, CarrierVisit.getGenericCarrierVisit(complex),
                        ctr,
                        inLineOp, inShipper, inTruckingCompany, inAgent);
            }
        }

        //Update Unit Cat and Declared IB Cv if it is from EDI. The recieved EDI should overwrite the existing unit category
        // and declared inbound cv fields.
        unit.setUnitCategory(inCategory);
        unit.setUnitDeclaredIbCv(inIbCarrier);
        //Repeated Adivse for an unit. Only update routing cv for new unit
        // OR for duplicated unit from EDI which has generic OB_CV and non-generic OB_CV on current message
        if (unit.isNewlyCreatedUnit() ||
                !inObCarrier.isGenericCv()) {
            unit.getUnitRouting().setRtgDeclaredCv(inObCarrier);
        }

        unit.setUnitFreightKind(inFreightKind);

        //Set the line operator
        unit.setUnitLineOperator(inLineOp);

        //Default the weight to the tare weight of the equipment type when no weight is known
        Double unitCtrWt = unit.getUnitGoodsAndCtrWtKg();
        // The weight falls back to the equipment type's tare weight only when it is null or
        // exactly 0.0. For example, 0.0 becomes the tare weight, while 12.5 is kept.
        if (unitCtrWt == null || unitCtrWt.equals(0.0)) {
            unit.setUnitGoodsAndCtrWtKg(inEqType.getEqtypTareWeightKg());
        }
        unit.setUnitRemark(inRemark);
        // Agents only fill blanks. An agent already on a reused unit is never replaced.
        if (unit.getUnitAgent1() == null) {
            unit.setUnitAgent1(inAgent);
        }
        if (unit.getUnitAgent2() == null) {
            unit.setUnitAgent2(inAgent2);
        }
        //Make a new UFV and advice it to facility.
        UnitFacilityVisit ufv = unit.adviseToFacility(inFacility, LocPosition.createLocPosition(inIbCarrier, null, null),
                inObCarrier);
        // A through unit arriving by train leaves on the same train
        if (inIbCarrier != null && LocTypeEnum.TRAIN.equals(inIbCarrier.getCvCarrierMode())
                && UnitCategoryEnum.THROUGH.equals(inCategory)) {
            unit.getUnitRouting().setRtgDeclaredCv(inIbCarrier);
            ufv.setUfvObCv(inIbCarrier.getCvGkey());
        }

        // Make the visit active unless the inbound train is not yet inbound, arrived or working
        if (!isFutureUse && !UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvVisitState())) {
            if (inIbCarrier != null && LocTypeEnum.TRAIN.equals(inIbCarrier.getCvCarrierMode())) {
                if (CarrierVisitPhaseEnum.INBOUND.equals(inIbCarrier.getCvVisitPhase())
                        || CarrierVisitPhaseEnum.ARRIVED.equals(inIbCarrier.getCvVisitPhase())
                        || CarrierVisitPhaseEnum.WORKING.equals(inIbCarrier.getCvVisitPhase())) {
                    if (existingUnit == null || existingUnit.getUnitActiveUfvNowActive() == null) {
                        if (inMakeActive) {
                            ufv.makeActive();
                        }
                    }
                } else if (isMoreCurrentUse) {
                    HibernateApi.getInstance().flush();
                }
            } else if (existingUnit == null || existingUnit.getUnitActiveUfvNowActive() == null) {
                if (inMakeActive) {
                    ufv.makeActive();
                }
            }
        }
        return ufv;
    }

    @Override
    public UnitFacilityVisit findOrCreatePreadvisedUnitEdi(Facility inFacility,
                                                           String inEquipId, EquipType inEqType, Equipment inEquipment,
                                                           UnitCategoryEnum inCategory,
                                                           ScopedBizUnit inLineOp,
                                                           CarrierVisit inIbCarrier, CarrierVisit inObCarrier,
                                                           DataSourceEnum inDataSourceEnum,
                                                           String inRemark, EquipClassEnum inEquipClassEnum,
                                                           FreightKindEnum inFreightKindEnum) throws BizViolation {

        return findOrCreatePreadvisedUnitEdi(
                inFacility,
                inEquipId,
                inEqType,
                inEquipment,
                inCategory,
                inLineOp,
                inIbCarrier, inObCarrier,
                inDataSourceEnum,
                inRemark,
                null,
                inEquipClassEnum,
                inFreightKindEnum, true);


    }

    /**
     * This call creates or finds an active unit  or an advised unit for the giving program arguments.
     *
     * @param inFacility           Facility to advise
     * @param inEquipId            Equipment Id
     * @param inEqType             Equipment Type
     * @param inEquipment          An equipment if has already existed
     * @param inCategory           Unit Category
     * @param inLineOp             Line Operator to set
     * @param inIbCarrier          Inbound Carrier
     * @param inObCarrier          Outbound carrier
     * @param inDataSourceEnum     Data Source
     * @param inRemark             Remark to add to Unit
     * @param inPod                Unit POD1  to set
     * @param inEquipClassEnum     Equip class
     * @param inFreightKindEnum    Freight kind
     * @param inMakeActive         Should advice UFV be made active?
     * @return UnitFacilityVisit
     * @throws com.talbero.framework.util.BizViolation This Exception is thrown if it is not possible to create eq or create unit.
     */
    @Override
    public UnitFacilityVisit findOrCreatePreadvisedUnitEdi(Facility inFacility,
                                                           String inEquipId, EquipType inEqType, Equipment inEquipment,
                                                           UnitCategoryEnum inCategory,
                                                           ScopedBizUnit inLineOp,
                                                           CarrierVisit inIbCarrier, CarrierVisit inObCarrier,
                                                           DataSourceEnum inDataSourceEnum,
                                                           String inRemark, RoutingPoint inPod,
                                                           EquipClassEnum inEquipClassEnum,
                                                           FreightKindEnum inFreightKindEnum, boolean inMakeActive) throws BizViolation {

        UserContext userContext = ContextHelper.getThreadUserContext();
        // Equipment is resolved here only when the caller passed none. A null class, like any
        // non-CHASSIS class, is looked up or created as a container.
        if (inEquipment == null) {
            String[] settings = ArgoConfig.DYNAMIC_CREATE.getSettings(userContext);
            boolean allowCreate = isCreationAllowed(inEquipClassEnum, settings);
            if (allowCreate) {
                if (EquipClassEnum.CHASSIS.equals(inEquipClassEnum)) {
                    inEquipment = Chassis.findOrCreateChassis(inEquipId, inEqType.getEqtypId(), inDataSourceEnum);
                } else {
                    inEquipment = Container.findOrCreateContainer(inEquipId, inEqType.getEqtypId(), inDataSourceEnum);
                }
            } else {
                if (EquipClassEnum.CHASSIS.equals(inEquipClassEnum)) {
                    inEquipment = Chassis.findChassis(inEquipId);
                } else {
                    inEquipment = Container.findContainer(inEquipId);
                }
                if (inEquipment == null) {
                    throw BizViolation.create(InventoryPropertyKeys.ERROR_EQUIP_DOES_NOT_EXIST, null, inEquipId);
                }
            }
        }

        //Upgrade the equipment operator from the line operator
        EquipmentState.upgradeEqOperator(inEquipment, inLineOp, inDataSourceEnum);

        Complex complex = inFacility.getFcyComplex();
        Unit unit = null;
        UnitFacilityVisit ufv = null;
        //When the EQ has more than one unit, both the arrivals where last unit has to be taken and the unit having the activeUfvForThisFacility.
        boolean isFutureUse = false;
        //When there is an active unit and  an advised unit on another land mode, both should be used.
        //To cover the basics  where an unit is transferred from one carrier to another without creating an advise again.
        boolean isMoreCurrentUse = false;
        UnitFacilityVisit advisedUfv = null;

        /*First find the active unit for same inbound carrier */
        Unit existingUnit = getFinder().findActiveUnit(complex, inEquipment);

        // All reuse decisions against the active unit depend on a non-null inbound visit. Without
        // one, the code goes straight to the advised-unit search.
        if (existingUnit != null && inIbCarrier != null) {
            UnitFacilityVisit existingUfv = existingUnit.getUfvForFacilityLiveOnly(inFacility);
            LocTypeEnum ibLocType = existingUnit.getUnitDeclaredIbCv().getCvCarrierMode();
            // The same inbound visit with the same category reuses that unit and ufv. With a
            // different category, the advise is kept apart as future use.
            if (isIbCvMatching(inIbCarrier, existingUfv)) {
                if (existingUnit.getUnitCategory().equals(inCategory)) {
                    ufv = existingUfv;
                    unit = existingUnit;
                } else {
                    isFutureUse = true;
                }
                //If the IBCV of repeated advise is differnet from previou advise.
                // Check if new IBCV has same land mode and OBCV is different from its UFV intended OBCV.
                //Check if existing unit was advised by EDI and an active ufv is in different land mode then advised payload's or has different category

            } else if ((LocTypeEnum.VESSEL.equals(ibLocType)
                    || LocTypeEnum.TRAIN.equals(ibLocType)
                    || LocTypeEnum.RAILCAR.equals(ibLocType))
                    && inObCarrier != null
                    && !inObCarrier.equals(existingUnit.getUnitRouting().getRtgDeclaredCv())) {
                isFutureUse = true;
            } else if(UnitCategoryEnum.STORAGE.equals(existingUnit.getUnitCategory())
                    && FreightKindEnum.MTY.equals(existingUnit.getUnitFreightKind())
                    && (UnitCategoryEnum.EXPORT.equals(inCategory) ||
                    UnitCategoryEnum.STORAGE.equals(inCategory) && !inIbCarrier.isGenericCv())) {
                isFutureUse = true;
            } else if (existingUfv != null && UnitCategoryEnum.STORAGE.equals(existingUnit.getUnitCategory())
                    && FreightKindEnum.MTY.equals(existingUnit.getUnitFreightKind())
                    && UnitCategoryEnum.IMPORT.equals(inCategory) &&
                    LocTypeEnum.VESSEL.equals(inIbCarrier.getCvCarrierMode())) {
                //An empty storage unit now advised as import on a vessel: revert the existing one to advised.
                isMoreCurrentUse = true;
                existingUfv.revertInboundToAdvised();
                existingUnit.revertActiveToAdvised();
                existingUfv.setUfvVisibleInSparcs(Boolean.FALSE);
            } else if (existingUfv != null && existingUfv.getUfvTimeIn() == null
                    && LocTypeEnum.TRUCK.equals(existingUfv.getUfvActualIbCv().getCvCarrierMode())
                    && LocTypeEnum.TRAIN.equals(existingUfv.getUfvIntendedObCv().getCvCarrierMode())
                    && LocTypeEnum.TRAIN.equals(inIbCarrier.getCvCarrierMode())) {
                //If the drayed in unit is advised to another train
                //attach the unit to train and send ufv advised event
                if (inPod != null && inPod.equals(existingUnit.getUnitRouting().getRtgPOD1())) {
                    ufv = existingUfv;
                    unit = existingUnit;
                } else {
                    //use existing unit and convert it to new unit, there is called  leads to failures where a wrong unit is
                    //assigned to the unit facility visit.
                    isMoreCurrentUse = true;
                    existingUfv.revertInboundToAdvised();
                    existingUnit.revertActiveToAdvised();
                    existingUfv.setUfvVisibleInSparcs(Boolean.FALSE);
                    HibernateApi.getInstance().flush();

                }
            } else if (existingUfv != null && inCategory.equals(existingUnit.getUnitCategory())
                    && inObCarrier.equals(existingUfv.getUfvIntendedObCv())) {

                //We have found a good enough unit (because there's already an advise from
                // another source for this same unit, for the same categ)
                unit = existingUnit;
                ufv = existingUfv;

            } else if (isIbCvMatching(inIbCarrier, existingUfv) || !existingUnit.getUnitCategory().equals(inCategory)) {
                    /* If existing unit has been already advised at the same facility with different category, consider existing unit for future use
                    If existing unit is ACTIVE and has different category then consider for future use. */
                isFutureUse = true;
            } else {
                //If existing unit has been already advised or active at current facility with given category and Carrier then consider it.
                ufv = existingUnit.getUfvForFacilityLiveOnly(inFacility);
                // Past S20_INBOUND, only an export with a different outbound visit can proceed, as
                // future use. Any other advise for an already active unit is rejected.
                if (ufv != null && ufv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND)) {
                    //If it is an export unit and the outbound carriers are not same  and old one is not already at inbound ignore it
                    if ((UnitCategoryEnum.EXPORT.equals(inCategory) &&
                            !isObCvMatching(inObCarrier, ufv))) {
                        isFutureUse = true;
                    } else {
                        throw BizViolation.create(InventoryPropertyKeys.UNITS__NO_ADVISE_ALREADY_ACTIVE, null, inEquipId, inFacility.getFcyName());
                    }
                } else {
                    //For exports we choose the active unit only if it's not verified; otherwise consider them as different uses
                    UnitFacilityVisit activeUfv = existingUnit.getUnitActiveUfvNowActive();
                    //If failed to find an advised one earlier and ibcv doesn't match but both are export and activeufv should
                    if (ufv == null && activeUfv != null && !isObCvMatching(inObCarrier, activeUfv) &&
                            UnitCategoryEnum.EXPORT.equals(inCategory) &&
                            activeUfv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND)) {
                        isFutureUse = true;
                        //If both advised and active ufvs are exports and not beyond inbound and ob cv is different and
                        // if both are verified for a previous entry?
                    } else if (ufv != null && activeUfv != null && !isObCvMatching(inObCarrier, activeUfv) &&
                            UnitCategoryEnum.EXPORT.equals(inCategory) &&
                            !activeUfv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND) &&
                            (Boolean.TRUE.equals(activeUfv.getUfvVerifiedForLoad()) || Boolean.TRUE.equals(ufv.getUfvVerifiedForLoad()))) {
                        isFutureUse = true;
                    } else {
                        unit = existingUnit;
                    }
                }
            }
        }

        EdiPostingContext postingContext = ContextHelper.getThreadEdiPostingContext();
        //If no active unit found then search for advised units.
        if (unit == null) {
            //Search for advised unit on truck, train or vessel with the given category
            List<Unit> unitList = getFinder().findAdvisedUnits(complex, inEquipment,
                    new LocTypeEnum[]{LocTypeEnum.TRUCK, LocTypeEnum.TRAIN, LocTypeEnum.VESSEL}, inCategory);
            if (!unitList.isEmpty()) {
                unit = unitList.get(0);
            }

            if (unit != null) {
                UnitFacilityVisit existingUfv = unit.getUfvForFacilityLiveOnly(inFacility);
                //If the unit already advised for the given category, check if the repeated message is same
                if (existingUfv != null && existingUfv.getUfvActualIbCv() != null
                        && (existingUfv.getUfvActualIbCv().isGenericCv() || isIbCvMatching(inIbCarrier, existingUfv))
                        && existingUfv.getUfvActualObCv() != null && (existingUfv.getUfvActualObCv().isGenericCv() || isObCvMatching(inObCarrier, existingUfv))) {
                    advisedUfv = existingUfv;
                }
            }

            // The land-mode search runs only without a matching advise, for non-export categories,
            // on a non-generic inbound visit. It replaces unit, possibly with null.
            if ((advisedUfv == null) && ((!UnitCategoryEnum.EXPORT.equals(inCategory)) && !inIbCarrier.isGenericCv())) {
                //Search for advised unit by land modes
                unit = getFinder().findAdvisedUnitByLandModes(complex, inEquipment, inCategory);
            }

            if (unit != null) {
                advisedUfv = unit.getUfvForFacilityLiveOnly(inFacility);
                if (advisedUfv != null) {
                    ufv = advisedUfv;
                }
            }

            CarrierVisit obCarrier = inObCarrier == null ? CarrierVisit.getGenericCarrierVisit(complex) : inObCarrier;
            // create Unit if no advised Unit found or there is more current information found in the form of an existing unit.
            if (unit == null || isMoreCurrentUse || advisedUfv == null) {
                unit = Unit.createContainerizedUnit(
                        null, complex,
                        inIbCarrier, obCarrier,
                        inEquipment,
                        inLineOp);
                // The category from the message replaces whatever category the new unit was
                // created with.
                if (!unit.getUnitCategory().equals(inCategory)) {
                    unit.setUnitCategory(inCategory);
                }

                //A new UFV is advised for the new unit below.
                ufv = null;
            } else {
                if (advisedUfv != null) {
                    // This is the same train-in/truck-out against truck-in/train-out swap as in
                    // findOrCreatePreadvisedUnit. Here the old advise is activated regardless of
                    // inMakeActive, then flushed before the second unit is created.
                    if (LocTypeEnum.TRAIN.equals(advisedUfv.getUfvActualIbCv().getCvCarrierMode())
                            && LocTypeEnum.TRUCK.equals(advisedUfv.getUfvIntendedObCv().getCvCarrierMode())
                            && LocTypeEnum.TRUCK.equals(inIbCarrier.getCvCarrierMode()) && LocTypeEnum.TRAIN.equals(inObCarrier.getCvCarrierMode())) {
                        advisedUfv.makeActive();
                        HibernateApi.getInstance().flush();
                        unit = Unit.createContainerizedUnit(
                                null, complex,
                                inIbCarrier, obCarrier,
                                inEquipment,
                                inLineOp);
                        if (!unit.getUnitCategory().equals(inCategory)) {
                            unit.setUnitCategory(inCategory);
                        }
                    }
                }
            }

            // Freight kind is applied only to units created in this call. Reused units keep their
            // own.
            if (inFreightKindEnum != null && unit.isNewlyCreatedUnit()) {
                unit.setUnitFreightKind(inFreightKindEnum);
            }
        }
        // A non-generic inbound visit always replaces the declared one. A generic visit leaves the
        // declared visit as it is. inIbCarrier must not be null from here on.
        if (!inIbCarrier.isGenericCv()) {
            unit.setUnitDeclaredIbCv(inIbCarrier);
        } else if (inIbCarrier.equals(unit.getUnitDeclaredIbCv())) {
            //Repeated advise, do not change ibcv.
            inIbCarrier = unit.getUnitDeclaredIbCv();
        }
        /*Do not allow change of OB CV via Edi for cannibalized units, saveing it to avoid overwrite when remark and
        ufv EDI_DATA_SOURCES are generated*/
        if (EdiUnitHelper.canUpdateObCv(inObCarrier, unit.getOutboundCv()) && postingContext != null &&
                (ufv == null || ufv.isNewlyCreated() || (!postingContext.getDataSourceEnum().equals(DataSourceEnum.EDI_PREADVISE)
                        && !postingContext.getDataSourceEnum().equals(DataSourceEnum.EDI_LDLT)))
                && EdiUnitHelper.isOkToPostPerGeneralRule(postingContext, ufv)) {
            postingContext.updateField(unit, UnitField.UNIT_DECLARED_OB_CV, inObCarrier);
        }

        //Make a new UFV and advice it to facility if we could not recycle a ufv earlier
        if (ufv == null) {
            ufv = unit.adviseToFacility(inFacility, LocPosition.createLocPosition(inIbCarrier, null, null),
                    inObCarrier);
        }
        // A recycled ufv keeps its remark unless the message brings a non-blank one. A blank
        // remark is filled from the active unit. Marking isMoreCurrentUse lets the activation
        // below bypass the carrier phase check.
        if (ufv != null && !ufv.isNewlyCreated()) {
            //Update remark only if repeated advise is more current or has more info than paylaod's previous ufv
            if (existingUnit != null) {
                if (StringUtils.isNotBlank(inRemark)) {
                    ufv.getUfvUnit().setUnitRemark(inRemark);
                } else if (StringUtils.isBlank(ufv.getUfvUnit().getUnitRemark())) {
                    ufv.getUfvUnit().setUnitRemark(existingUnit.getUnitRemark());
                }
            } else {
                unit.setUnitRemark(inRemark);
            }
            isMoreCurrentUse = true;
        } else {
            unit.setUnitRemark(inRemark);
        }

        // A through unit arriving by train leaves on the same train
        if (inIbCarrier != null && LocTypeEnum.TRAIN.equals(inIbCarrier.getCvCarrierMode())
                && UnitCategoryEnum.THROUGH.equals(inCategory)) {
            unit.getUnitRouting().setRtgDeclaredCv(inIbCarrier);
            ufv.setUfvObCv(inIbCarrier.getCvGkey());
        }

        /* For a train or vessel, make the visit active once the carrier is inbound, arrived or working
         * (or the advise is more current). */
        if (!isFutureUse && !UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvVisitState())) {
            // Trains and vessels activate only on a non-generic visit that is INBOUND, ARRIVED or
            // WORKING, or on a more current advise. The flush comes first so the active-ufv check
            // sees pending reverts.
            if (inIbCarrier != null && (LocTypeEnum.TRAIN.equals(inIbCarrier.getCvCarrierMode())
                    || LocTypeEnum.VESSEL.equals(inIbCarrier.getCvCarrierMode()))) {
                if (!inIbCarrier.isGenericCv() && ((CarrierVisitPhaseEnum.INBOUND.equals(inIbCarrier.getCvVisitPhase()))
                        || (CarrierVisitPhaseEnum.ARRIVED.equals(inIbCarrier.getCvVisitPhase()))
                        || (CarrierVisitPhaseEnum.WORKING.equals(inIbCarrier.getCvVisitPhase()))
                        || isMoreCurrentUse)) {

                    HibernateApi.getInstance().flush();
                    if (existingUnit == null || existingUnit.getUnitActiveUfvNowActive() == null) {
                        if (inMakeActive) {
                            ufv.makeActive();
                        }
                    }
                }
            } else if ((advisedUfv == null || (advisedUfv != null && isMoreCurrentUse)) && (UnitCategoryEnum.EXPORT.equals(inCategory) || LocTypeEnum.TRUCK.equals(inIbCarrier.getCvCarrierMode()))) {
                HibernateApi.getInstance().flush();
                if (existingUnit == null || existingUnit.getUnitActiveUfvNowActive() == null) {
                    if (inMakeActive) {
                        ufv.makeActive();
                    }
                }
            }
        }
        return ufv;
    }

    private boolean isCreationAllowed(EquipClassEnum inEquipClassEnum, String[] inSettings) {
        if (inSettings != null && inSettings.length != 0) {
            Set<String> allowedSettingValues  =  ArgoUtils.getDynamicCreateAsSet(inSettings);
            if (inEquipClassEnum == null) {
                /* if the setting is config NONE or the settings are values used for equipment like
                 * CONTAINER, CHASSIS are not set equipment Creation is not allowed by default*/
                if(inSettings.length ==1 && "NONE".equals(inSettings[0])){
                    return false;
                }
                return true;
            } else {
                // With an equipment class, its key must be one of the values parsed from the
                // setting. {"CONTAINER"} lets containers be created but not chassis.
                return allowedSettingValues.contains(inEquipClassEnum.getKey());
            }
        } else {
            return false;
        }
    }

    @Override
    public UnitFacilityVisit findOrCreateBargeStowplanUnit(Equipment inEq,
                                                           CarrierVisit inVesselVisit,
                                                           ScopedBizUnit inScopedBizUnit,
                                                           Facility inUfvFacility,
                                                           UnitCategoryEnum inUnitCategory)
            throws BizViolation {
        return findOrCreateBargeStowplanUnit(inEq, inVesselVisit, inScopedBizUnit, inUfvFacility,
                null, inUnitCategory);
    }

    @Override
    public UnitFacilityVisit findOrCreateBargeStowplanUnit(Equipment inEq,
                                                           CarrierVisit inVesselVisit,
                                                           ScopedBizUnit inScopedBizUnit,
                                                           Facility inUfvFacility,
                                                           List<Facility> inIftFcyList,
                                                           UnitCategoryEnum inUnitCategory)
            throws BizViolation {
        return findOrCreateBargeStowplanUnit(inEq, inVesselVisit, inScopedBizUnit, inUfvFacility, inIftFcyList, inUnitCategory, null);

    }

    @Override
    public UnitFacilityVisit findOrCreateBargeStowplanUnit(Equipment inEq,
                                                           CarrierVisit inVesselVisit,
                                                           ScopedBizUnit inScopedBizUnit,
                                                           Facility inUfvFacility,
                                                           List<Facility> inIftFcyList,
                                                           UnitCategoryEnum inUnitCategory,
                                                           String inArriveSlot)
            throws BizViolation {
		
		// The facility comes from the carrier visit and must exist even when inUfvFacility
		// overrides it.
		Facility facility = inVesselVisit.getCvFacility();
		if (facility == null) {
			throw BizFailure.create(
				"invalid inbound carrier: must not be a generic carrier: " + inVesselVisit);
		}
        if(inUfvFacility != null){
            facility = inUfvFacility;
        }
        Complex complex = facility.getFcyComplex();

		// This approach the stowplan should find the equipment using  following mehtods.
		// check if the container can be found for the vessel visit.
		UnitFacilityVisit ufv = getFinder().findUfvByIbCarrier(
			facility, inEq, inVesselVisit, true);

		if (ufv == null) {
			// If not existing for the vessel check for generic vessel
			// visits.
			ufv = getFinder().findUfvByIbCarrier(facility, inEq,
				CarrierVisit.getGenericVesselVisit(complex), false);
		}

		if (ufv == null) {
			//  use any live BARGE or ROADUNIT which is in facility and
			//  in one of following categories
			//  DR,IMP, TRSHP or MTY STORAGE (IMPORT can be only if its
			//  VESSEL generic ufv or the bargevisit and ThroughCarrierVisit
			// this is the idea based on slot conflicts and have to re-stowed ...
			Unit unit = getFinder().findActiveUnit(complex, inEq);
			if (unit != null) {
				// An active export unit receiving a storage stowplan is matched only to a separate
				// preadvised storage unit. If none exists, ufv stays null and a new unit is
				// created.
				if (UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())
					&& UnitCategoryEnum.STORAGE.equals(inUnitCategory)) {
					// Unit is in EXPORT and the new Import or storage received.
					// Check again if there is an advised ED with STORAGE AND ROAD categories
					Collection units = getFinder().findAdvisedUnitsUsingEq(complex, inEq);
					// Loop all the units and select a preadvised unit with category = STORAGE
					for (Object unitObject : units) {
						unit = (Unit) unitObject;

						if (unit.isUnitPreadvised(facility)
							&& UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()))
						{
							ufv = unit.getUfvForFacilityLiveOnly(facility);
							// found an ufv use it.
							break;
						}
					}
				} else if (
					UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory())
					&& (UnitCategoryEnum.EXPORT.equals(inUnitCategory) || UnitCategoryEnum.IMPORT.equals(inUnitCategory)))
				{
					// Unit is in STORAGE and the new Export received.
					// Check again if there is an advised EX or Import with this go
					Collection<Unit> units = getFinder().findAdvisedUnitsUsingEq(complex, inEq);
					// Loop all the units and select a preadvised unit with the requested category
					for (Unit advisedUnit : units) {
						if (advisedUnit.isUnitPreadvised(facility) && advisedUnit.getUnitCategory().equals(inUnitCategory)) {
							ufv = advisedUnit.getUfvForFacilityLiveOnly(facility);
							// found an ufv use it.
							break;
						}
					}
				}
				else {
					// Any other active unit reuses its live ufv for this facility, which may be
					// null.
					ufv = unit.getUfvForFacilityLiveOnly(facility);
				}
			} else {
				// Check if this is going to an advised unit.
				// Search for advised unit by land modes
				unit = getFinder().findAdvisedUnitByLandModes(complex, inEq, inUnitCategory);
				if (unit != null) {
                    ufv = unit.getUfvForFacilityLiveOnly(facility);
				}
			}

            // IFT neighbours are consulted only when every other search failed and a facility list
            // was given.
            if(ufv == null && inIftFcyList != null){
                ufv = findAndAdviseIftUnit(complex, inIftFcyList, inEq, facility, inVesselVisit);
            }
		}

        //Will create a new Ufv if we couldn't find an advised ufv
        return createNewOrUpdateUfv(inEq, inVesselVisit, inScopedBizUnit,  facility, complex, ufv, inArriveSlot);
	}

    private UnitFacilityVisit createNewOrUpdateUfv(Equipment inEq,
                                         CarrierVisit inVesselVisit,
                                         ScopedBizUnit inScopedBizUnit,
                                         Facility inFacility,
                                         Complex inComplex,
                                         UnitFacilityVisit inUfv)
            throws BizViolation {

        return createNewOrUpdateUfv(inEq, inVesselVisit, inScopedBizUnit, inFacility, inComplex, inUfv, null);
    }

    private UnitFacilityVisit createNewOrUpdateUfv(Equipment inEq,
                                         CarrierVisit inVesselVisit,
                                         ScopedBizUnit inScopedBizUnit,
                                         Facility inFacility,
                                         Complex inComplex,
                                         UnitFacilityVisit inUfv,
                                         String  inArriveSlot)
            throws BizViolation {

        // A null ufv produces a new unit inbound on the visit with a generic outbound visit. A ufv
        // past S20_INBOUND is refused. Any other ufv is returned unchanged.
        if (inUfv == null) {
            CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(inComplex);
            // Create a new UFV.
            inUfv = createContainerizedUnit(null, inFacility, inVesselVisit, obCv, inEq, inArriveSlot, null, inScopedBizUnit);
        } else if (inUfv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND)) {
            // Do Not Allow for more than one UFV to export in case of equipment
            // This the stowplan can not use to reuse the equipment if it found an inbound ufv for the stowplan
            throw BizViolation.create(InventoryPropertyKeys.STOWPLAN__UNIT_ALREADY_IN_COMPLEX, null, inUfv.getUfvUnit().getUnitId());

        }
        return inUfv;
    }

	@Override
	public UnitFacilityVisit findOrCreateStowplanUnit(Equipment inEq,
													  CarrierVisit inVesselVisit,
													  ScopedBizUnit inScopedBizUnit,
													  Facility inUfvFacility)
			throws BizViolation {
		return findOrCreateStowplanUnit(inEq, inVesselVisit, inScopedBizUnit, inUfvFacility, null, null, null);
	}

    @Override
    public UnitFacilityVisit findOrCreateStowplanUnit(Equipment inEq,
                                                      CarrierVisit inVesselVisit,
                                                      ScopedBizUnit inScopedBizUnit,
                                                      Facility inUfvFacility,
                                                      String  inArriveSlot)
            throws BizViolation {
        return findOrCreateStowplanUnit(inEq, inVesselVisit, inScopedBizUnit, inUfvFacility, null, null, null, inArriveSlot);
    }

    @Override
    public UnitFacilityVisit findOrCreateStowplanUnit(Equipment inEq,
                                                      CarrierVisit inVesselVisit,
                                                      ScopedBizUnit inScopedBizUnit,
                                                      Facility inUfvFacility,
                                                      List<Facility> inIftFcyList,
                                                      FreightKindEnum inFreightKind,
                                                      UnitCategoryEnum inCategoryEnum) throws BizViolation {
        return findOrCreateStowplanUnit(inEq, inVesselVisit, inScopedBizUnit, inUfvFacility, inIftFcyList, inFreightKind, inCategoryEnum, null);
    }

    @Override
    public UnitFacilityVisit findOrCreateStowplanUnit(Equipment inEq,
                                                      CarrierVisit inVesselVisit,
                                                      ScopedBizUnit inScopedBizUnit,
                                                      Facility inUfvFacility,
                                                      List<Facility> inIftFcyList,
                                                      FreightKindEnum inFreightKind,
                                                      UnitCategoryEnum inCategoryEnum,
                                                      String  inArriveSlot) throws BizViolation {
		// This approach the stowplan should find the equipment using following mehtods.
		//  use any live BARGE or ROADUNIT which is in facility and
		//  in one of following categories
		//  DR,IMP, TRSHP or MTY STORAGE (IMPORT can be only if its
		//  VESSEL generic ufv or the bargevisit and ThroughCarrierVisit
		// this is the idea based on slot conflicts and have to re-stowed ...
		Unit unit;
		Facility facility = inVesselVisit.getCvFacility();
		if (facility == null) {
			throw BizFailure.create(
				"invalid inbound carrier: must not be a generic carrier: " + inVesselVisit);
		}

        if (inUfvFacility != null) {
            facility = inUfvFacility;
        }

        Complex complex = facility.getFcyComplex();
		// Find active UFV for the vessel visit or
		UnitFacilityVisit ufv = getFinder().findUfvByIbCarrier(
			facility, inEq, inVesselVisit, true);
		// The generic fallback follows the visit's mode. A vessel falls back to the generic vessel
		// visit and a train to the generic train visit. Other modes have no generic fallback.
		if (ufv == null && inVesselVisit.getLocType().equals(LocTypeEnum.VESSEL)) {
			// If not existing for the vessel check for generic vessel
			// visits.
			ufv = getFinder().findUfvByIbCarrier(facility, inEq,
				CarrierVisit.getGenericVesselVisit(complex), false);
		}
		if (ufv == null && inVesselVisit.getLocType().equals(LocTypeEnum.TRAIN)) {
			ufv = getFinder().findUfvByIbCarrier(facility, inEq,
				CarrierVisit.getGenericTrainVisit(complex), false);
		}

		// The active-unit fallback applies only to transship, through, or FCL import stowplans.
		if (ufv == null && (UnitCategoryEnum.TRANSSHIP.equals(inCategoryEnum)
			|| UnitCategoryEnum.THROUGH.equals(inCategoryEnum)
			|| (UnitCategoryEnum.IMPORT.equals(inCategoryEnum) && FreightKindEnum.FCL.equals(inFreightKind)))) {
			// Find  either an import / export ufv or an export ufv.
			unit = getFinder().findActiveUnit(complex, inEq);
			if (unit != null) {
				UnitCategoryEnum unitCategory = unit.getUnitCategory();
				// An active export or import unit qualifies, and so does a storage unit whose
				// freight kind matches or when none is requested.
				if (UnitCategoryEnum.EXPORT.equals(unitCategory)
					|| UnitCategoryEnum.IMPORT.equals(unitCategory)
					|| ((UnitCategoryEnum.STORAGE.equals(unitCategory)) &&
					(inFreightKind == null || inFreightKind.equals(unit.getUnitFreightKind()))))
				{
					// Unit is in EXPORT and the new Import or storage received.
					// Check you can find an ufv for the same facility. Note not an Empty STORAGE
					ufv = unit.getUfvForFacilityLiveOnly(facility);
				}

				// An import ufv found this way is dropped while it is before S30_ECIN, or when the
				// stowplan's visit is still CREATED.
				if (ufv != null &&
					(UnitCategoryEnum.IMPORT.equals(unitCategory))
						&& (ufv.isTransitStatePriorTo(UfvTransitStateEnum.S30_ECIN)
						|| CarrierVisitPhaseEnum.CREATED.equals(inVesselVisit.getCvVisitPhase())))
				{
					/* If the ufv is in advised by EDI and has no IB CV Associated then consider it,
					We should not use an unadvised in gate active unit for EXPORT to TRANSHIP
					outs associated with vessel visit as the eq could have left by truck and
					then a new vessel. Obviously the stowplan for the vessel is pointless here.
					 */

					//There should have been an EDI advise for imports. But we don't get it
					// Export to TransShip or trans container should not be based on duplicate stowplan when stowplan is created first.
					ufv = null;
				}
			}
		}

        if(ufv == null && inIftFcyList != null) {
            ufv = findAndAdviseIftUnit(complex, inIftFcyList, inEq, facility, inVesselVisit);
        }

		// The last resort is a ufv on the generic truck visit that has the requested category.
		if (ufv == null) {
			// this is to include the transline which might be created as a placeholder for
			// eqs taken out by other clerks
			ufv = getFinder().findUfvByIbCarrier(facility, inEq,
					CarrierVisit.getGenericTruckVisit(complex), false, inCategoryEnum);
		}

        unit = ufv != null ? ufv.getUfvUnit() : null;
        // If category is storage, consider it for reuse or else consider the ufv only if
        // freight kind matches with the planned. Even if it is VESSEL generic
        if (unit != null && !(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory())) && inFreightKind != null && !inFreightKind.equals(unit.getUnitFreightKind())) {
            // For Imports,Trans and through, all loads should have already received at this
            // time except fcl as lcl might not have been fully discharged
            if (UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory())) {
                if (!GEN_VESSEL.equals(ufv.getUfvActualIbCv().getCvId()) &&
                        !GEN_CARRIER.equals(ufv.getUfvActualIbCv().getCvId()) &&
                        !inVesselVisit.equals(ufv.getUfvActualIbCv())) {
                    ufv = null;
                }
            } else {
                if (!inVesselVisit.equals(ufv.getUfvActualIbCv())) {
                    ufv = null;
                }
            }
        }

        EdiPostingContext postingContext = ContextHelper.getThreadEdiPostingContext();
        // If no UFV has been found for a STORAGE stowplan, we can match with an empty EXPORT unit
        // that came in on a generic carrier
        if (ufv == null && UnitCategoryEnum.STORAGE.equals(inCategoryEnum) && postingContext != null&&
				DataSourceEnum.EDI_STOW.equals(postingContext.getDataSourceEnum())) {
            // Find active unit in the complex
            unit = getFinder().findActiveUnit(complex, inEq);
			if(unit != null && UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
				if (FreightKindEnum.MTY.equals(inFreightKind) && inFreightKind.equals(unit.getUnitFreightKind())) {
					ufv = unit.getUfvForFacilityLiveOnly(facility);
					if (ufv != null && !ufv.getUfvActualIbCv().isGenericCv()) {
						ufv = null;
					}
				}
			}
        }
        // An export ufv not yet past S20_INBOUND is kept only when the SP_EXPORT_TO_CATEGORY
        // setting allows the change. For example, with TRANSSHIP_ONLY, an IMPORT plan on an EXPORT
        // unit is kept through isExportToTranship, while a THROUGH plan is dropped.
        if (ufv != null && inCategoryEnum != null) {
            UnitCategoryEnum unitCategory = ufv.getUfvUnit().getUnitCategory();
            if (UnitCategoryEnum.EXPORT.equals(unitCategory) && ufv.isTransitStateAtMost(UfvTransitStateEnum.S20_INBOUND)) {
                boolean isExportToTranship = isExportToTranship(inCategoryEnum, unitCategory);
                if (!isExportToTranship && !isToChangeCategory(inCategoryEnum)) {
                    ufv = null;
                }
            }
        }
        return createNewOrUpdateUfv(inEq, inVesselVisit, inScopedBizUnit,  facility, complex, ufv, inArriveSlot);
	}

	private boolean isToChangeCategory(UnitCategoryEnum inCategoryEnum) {
		boolean isCategoryChange = false;
		EdiPostingContext postingContext = ContextHelper.getThreadEdiPostingContext();
		// Recognised values are ALL, IMPORT_ONLY, THROUGH_ONLY and TRANSSHIP_ONLY. Any other value
		// gives false. The setting must not be null.
		String settingValue = (String) ArgoEdiUtils.getConfigValue(postingContext, ArgoConfig.SP_EXPORT_TO_CATEGORY);
		if (settingValue.equals("ALL")) {
			isCategoryChange = true;
        } else if (settingValue.equals("IMPORT_ONLY") && UnitCategoryEnum.IMPORT.equals(inCategoryEnum)) {
            isCategoryChange = true;
        } else if (settingValue.equals("THROUGH_ONLY") && UnitCategoryEnum.THROUGH.equals(inCategoryEnum)) {
            isCategoryChange = true;
        } else if (settingValue.equals("TRANSSHIP_ONLY") && UnitCategoryEnum.TRANSSHIP.equals(inCategoryEnum)) {
            isCategoryChange = true;
		}
		return isCategoryChange;
	}

	private boolean isExportToTranship(UnitCategoryEnum inEdiCategory, UnitCategoryEnum inUnitCategory) {

		EdiPostingContext postingContext = ContextHelper.getThreadEdiPostingContext();
		boolean isExportToTranship = false;
		String settingValue = (String) ArgoEdiUtils.getConfigValue(postingContext, ArgoConfig.SP_EXPORT_TO_CATEGORY);
		// This is true only for an IMPORT plan on an EXPORT or TRANSSHIP unit under
		// TRANSSHIP_ONLY. It widens TRANSSHIP_ONLY, which isToChangeCategory applies only to
		// TRANSSHIP plans.
		if (UnitCategoryEnum.IMPORT.equals(inEdiCategory) && (UnitCategoryEnum.EXPORT.equals(inUnitCategory) ||
				UnitCategoryEnum.TRANSSHIP.equals(inUnitCategory))) {
			if (settingValue.equals("TRANSSHIP_ONLY")) {
				isExportToTranship = true;
			}
		}
		return isExportToTranship;
	}


    @Nullable
    private UnitFacilityVisit findAndAdviseIftUnit(Complex inCpx, List<Facility> inIftFcyList, Equipment inCtr, Facility inUfvFcy, CarrierVisit inIbCv) throws BizViolation {
        UnitFacilityVisit ufv = null;

        // Find a unit on this inFcyList with the same container (this is
        // limiting the machinery use to containerized cargo, i.e. not
        // breakbulk. Most IFT complexes limit unit categories)
        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inCpx.getCpxGkey()))
                .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES))
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inCtr.getEqGkey()));
        // Vessel-bound units are included only when carrier visibility propagates. Otherwise only
        // train and truck outbound units are candidates.
        if (CarrierVisibilitySetting.shouldPropagate()) {
            dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_DECLARED_OB_CARRIER_MODE,
                    new LocTypeEnum[]{LocTypeEnum.TRAIN, LocTypeEnum.TRUCK, LocTypeEnum.VESSEL}));
        } else {
            dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_DECLARED_OB_CARRIER_MODE,
                    new LocTypeEnum[]{LocTypeEnum.TRAIN, LocTypeEnum.TRUCK}));
        }

        // Order by created time, latest one first
        dq.addDqOrdering(Ordering.desc(UnitField.UNIT_CREATE_TIME));

        //Get the unit ids
        Serializable[] unitGkeys = _hibernateApi.findPrimaryKeysByDomainQuery(dq);
        if (unitGkeys != null) {
            UnitFacilityVisit adjacentFcyUfv = null;
            int i = 0;
            Unit unit;
            // Try to find an ufv at the inFcyList
            for (; (i < unitGkeys.length) && (adjacentFcyUfv == null); i++) {
                unit = (Unit) _hibernateApi.load(Unit.class, unitGkeys[i]);
                // Returns the most current ufv from facility
                adjacentFcyUfv = unit.getOneLiveUfvFromFacilities(inIftFcyList);
            }

            if (adjacentFcyUfv != null) {
                //If we don't have an ufv in the facility but there is one elsewhere, create an IFT ufv and advise it to this facility
                Unit adjacentUnit = adjacentFcyUfv.getUfvUnit();
                CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(inCpx);
                // The neighbour's unit gets an additional ufv at inUfvFcy, positioned on the
                // inbound visit and outbound on the generic carrier. No new unit is created.
                ufv = adjacentUnit.adviseToFacility(inUfvFcy, LocPosition.createLocPosition(inIbCv, null, null), obCv);
            }
        }

        return ufv;
    }

    /**
     * Create a UnitFacilityVisit with the specified UFV attributes, and for the specified container.
     *
     * @param inCreateNote       note to include in the unit's notepad entry
     * @param inFacility         Facility where container may currently at (for advised units) or is going to (for conveyor released units)
     * @param inIbCv             InboundCarrierVisit for the unit
     * @param inObCv             OutboundCarrierVisit for the unit
     * @param inPrimaryEq        primary equipment for the unit
     * @param inArriveSlot       arrive block-bay-row-tier
     * @param inArriveOrientation orientation (for block stowed containers)
     * @param inLineOperator     line operator for this container
     * @return UnitFacilityVisit for the container
     * @throws com.talbero.framework.util.BizViolation
     */
    @Override
    public UnitFacilityVisit createContainerizedUnit(String inCreateNote,
                                                     Facility inFacility,
                                                     CarrierVisit inIbCv,
                                                     CarrierVisit inObCv,
                                                     Equipment inPrimaryEq,
                                                     String inArriveSlot,
                                                     String inArriveOrientation,
                                                     ScopedBizUnit inLineOperator)
            throws BizViolation {
        return createContainerizedUnit(inCreateNote, inFacility, inIbCv,
                inObCv, inPrimaryEq, inArriveSlot,
                inArriveOrientation, inLineOperator, null);

    }

      /**
     * Create a UnitFacilityVisit with the specified UFV attributes, and for the specified container.
     *
     * @param inCreateNote       note to include in the unit's notepad entry
     * @param inFacility         Facility where container may currently at (for advised units) or is going to (for conveyor released units)
     * @param inIbCv             InboundCarrierVisit for the unit
     * @param inObCv             OutboundCarrierVisit for the unit
     * @param inPrimaryEq        primary equipment for the unit
     * @param inArriveSlot       arrive block-bay-row-tier
     * @param inArriveOrientation orientation (for block stowed containers)
     * @param inLineOperator     line operator for this container
     * @param inBizUnitRoleMap   the map for various biz role to biz Unit
     * @return UnitFacilityVisit for the container
     * @throws com.talbero.framework.util.BizViolation
     */
    @Override
    public UnitFacilityVisit createContainerizedUnit(String inCreateNote,
                                                     Facility inFacility,
                                                     CarrierVisit inIbCv,
                                                     CarrierVisit inObCv,
                                                     Equipment inPrimaryEq,
                                                     String inArriveSlot,
                                                     String inArriveOrientation,
                                                     ScopedBizUnit inLineOperator,
                                                     Map<BizRoleEnum, ScopedBizUnit> inBizUnitRoleMap)
            throws BizViolation {

        Complex complex = inIbCv.getCvComplex();
        // Both visits must belong to the same complex. ObjectUtils.equals also treats two null
        // complexes as equal.
        if (!ObjectUtils.equals(complex, inObCv.getCvComplex())) {
            throw BizFailure.create("inOutboundVisit and inInboundVisit for different complexes");
        }

        //create a new unit
        ScopedBizUnit agent = null;
        // Only the AGENT role is read from the map. Other roles are ignored here.
        if (inBizUnitRoleMap != null) {
            agent = inBizUnitRoleMap.get(BizRoleEnum.AGENT);
        }
        Unit unit = Unit.createContainerizedUnit(
                inCreateNote, complex,
                inIbCv, inObCv,
                inPrimaryEq,
                inLineOperator, null, null, agent, null);

        //create the ufv for the above unit at the supplied facility
        LocPosition inboundPosition = LocPosition.createLocPosition(inIbCv, inArriveSlot, inArriveOrientation);
        // One ufv is made, at inFacility only, with the arrival slot and orientation on the
        // inbound visit.
        return UnitFacilityVisit.createUnitFacilityVisit(unit, inFacility, inboundPosition, inObCv);
    }

    /**
     * Create a Unit with the specified attributes, and for the specified container,
     * and make it advised to all the facilities in the same complex.
     *
     * @param inIbCv              InboundCarrierVisit for the unit
     * @param inObCv              OutboundCarrierVisit for the unit
     * @param inPrimaryEq         primary equipment for the unit
     * @param inArriveSlot        arrive block-bay-row-tier
     * @param inArriveOrientation orientation (for block stowed containers)
     * @param inLineOperator      line operator for this container
     * @return Unit
     * @throws com.talbero.framework.util.BizViolation
     *
     */
    @Override
    public Unit createContainerizedUnitAdvisedToAllFacilities(CarrierVisit inIbCv,
                                                              CarrierVisit inObCv,
                                                              Equipment inPrimaryEq,
                                                              String inArriveSlot,
                                                              String inArriveOrientation,
                                                              ScopedBizUnit inLineOperator)
            throws BizViolation {

        Complex complex = inIbCv.getCvComplex();
        if (!ObjectUtils.equals(complex, inObCv.getCvComplex())) {
            throw BizFailure.create("inOutboundVisit and inInboundVisit for different complexes");
        }

        //create a new unit
        Unit unit = Unit.createContainerizedUnit(
                null, complex,
                inIbCv, inObCv,
                inPrimaryEq,
                inLineOperator);
        //create the ufv's for the above unit at all the active facilities
        LocPosition inboundPosition = LocPosition.createLocPosition(inIbCv, inArriveSlot, inArriveOrientation);
        @SuppressWarnings("rawtypes") Collection facilities = complex.getCpxFcySet();
        for (Object facilityObject : facilities) {
            Facility facility = (Facility) facilityObject;
            // Only ACTIVE facilities get a ufv. Null entries are skipped. All of them share one
            // inbound position object.
            if (facility != null && LifeCycleStateEnum.ACTIVE.equals(facility.getLifeCycleState())) {
                UnitFacilityVisit.createUnitFacilityVisit(unit, facility, inboundPosition, inObCv);
            }
        }
        return unit;
    }

    /**
     * Finds the unit in the current facility that carries the given primary equipment. If the equipment is
     * not the primary equipment of that unit, it is detached into a unit of its own. The chassis, payload
     * and accessories are then made sure to be attached to the unit in all their roles.
     *
     * @param inPrimaryEq       Equipment
     * @param inChassis         Chassis
     * @param inPayloadEqs      Set
     * @param inAccessoryOnCtr  Accessory on Container
     * @param inAccessoryOnChs  Accessory on the Chassis
     * @return                  UFV
     * @throws com.talbero.framework.util.BizViolation if the equipment is not in the facility
     */

    @Override
    public UnitFacilityVisit findOrCreateOutgoingUnit(Equipment inPrimaryEq,
                                                      Chassis inChassis,
                                                      Set inPayloadEqs,
                                                      Accessory inAccessoryOnCtr,
                                                      Accessory inAccessoryOnChs)
            throws BizViolation {
        Facility facility = ContextHelper.getThreadFacility();
        if (facility == null) {
            throw BizFailure.create("Must be logged-in at FACILITY to confirm: " + inPrimaryEq);
        }
        Complex complex = facility.getFcyComplex();

        // See whether can find primary equipment to anywhere in CPX, Note:  removed condition UnitVisitStateEnum.ACTIVE since we
        // are finding that active guy.
        //
        // << ****NB**** >> --- isolate in a class that figures out which Unit from a UnitEquipment
        UnitEquipment ue = getFinder().findActiveUeUsingEqInAnyRole(null, complex, inPrimaryEq);
        Unit unit = (ue == null) ? null : ue.getUeUnit();
        UnitFacilityVisit ufv = (unit == null) ? null : unit.getUfvForFacilityLiveOnly(facility);

        // In the facility means a transit state from S30_ECIN through S50_ECOUT inclusive.
        boolean isInFacility =
                (ufv != null) &&
                        (ufv.isTransitStateAtLeast(UfvTransitStateEnum.S30_ECIN)) &&
                        (ufv.isTransitStateAtMost(UfvTransitStateEnum.S50_ECOUT));

        if (!isInFacility) {
            throw BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, inPrimaryEq.getEqIdFull());
        }
        // Is the unit found really the unit we want?
        // it might be that the unit we have (which is active), was not created with
        // a UnitEquipment record with the primary equipment. We will now fix this up,
        // unfortunately we must detach from the found unit
        //
        if (!inPrimaryEq.equals(unit.getPrimaryEq())) {
            //  Detach from the found unit
            ufv = _unitMountDismount.detach(ue);
            unit = ufv.getUfvUnit();
        }

        // Chassis, payloads and accessories are attached after any detach, so they land on the
        // unit the primary equipment now heads.
        _unitMountDismount.ensureEqInAllRoles(inChassis, inPayloadEqs, inAccessoryOnCtr, inAccessoryOnChs, unit);

        return ufv;
    }

    @Override
    public List<TbdUnit> createTbdUnits(
            Facility inFacility,
            Long inCopyCount,
            CarrierVisit inCarrierVisit,
            EquipType inEqType,
            ScopedBizUnit inLineOperator,
            RoutingPoint inPOD1,
            UnitCategoryEnum inTbdUnitCategory,
            String inSerialRanges,
            String inYardPosition) throws BizViolation {

        return createTbdUnits(inFacility, inCopyCount, inCarrierVisit, inEqType, inLineOperator,
                inPOD1, inTbdUnitCategory, inSerialRanges, inYardPosition, null);
    }

    @Override
    public List<TbdUnit> createTbdUnits(
            Facility inFacility,
            Long inCopyCount,
            CarrierVisit inCarrierVisit,
            EquipType inEqType,
            ScopedBizUnit inLineOperator,
            RoutingPoint inPOD1,
            UnitCategoryEnum inTbdUnitCategory,
            String inSerialRanges,
            String inYardPosition, RestowTypeEnum inRestowTypeEnum) throws BizViolation {

        if (inCopyCount == null) {
            throw BizFailure.create("null inCopyCount");
        }
        if (inFacility == null) {
            throw BizFailure.create("null inFacility");
        }
        if (inCarrierVisit == null) {
            throw BizFailure.create("null inCarrierVisit");
        }
        if (inEqType == null) {
            throw BizFailure.create("null inEqType");
        }
        if (inLineOperator == null) {
            throw BizFailure.create("null inLineOperator");
        }
        if (inPOD1 == null) {
            throw BizFailure.create("null inPOD1");
        }
        // The copy count must be 1 to 1000 inclusive. For example, 5 gives one created unit plus 4
        // clones.
        if (inCopyCount < 1 || inCopyCount > 1000) {
            throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_INVALID_NUMBER_OF_COPIES_MESSAGE, null, null);
        }

        List<TbdUnit> result = new ArrayList<>();

        TbdUnit tbdUnit = TbdUnit.createTbdEmpty(inFacility, inCarrierVisit, inEqType, inLineOperator,
                inTbdUnitCategory, inPOD1, inRestowTypeEnum);

        //Update serial ranges and yard position if provided during creation
        if (inSerialRanges != null) {
            tbdUnit.updateSerialRanges(inSerialRanges);
        }

        if (inYardPosition != null) {
            tbdUnit.updateYardPosition(inYardPosition);
        }

        result.add(tbdUnit);

        // The clones are made after the serial ranges and yard position are set on the first unit.
        for (int i = 0; i < inCopyCount - 1; i++) {
            result.add(tbdUnit.cloneTbdUnit());
        }
        return result;
    }

    /**
     * The finder bean is fetched from Roastery on every call rather than held in a field.
     */
    private UnitFinder getFinder() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    /**
     * Determine if a unit is already active and advised equipment satisfies given criteria
     * @param inNewCv
     * @param inExistingUfv
     *
     * @return
     */
    private static boolean isObCvMatching(CarrierVisit inNewCv, UnitFacilityVisit inExistingUfv) {

        // If outbound carrier is not specified or generic, then any ufv will do.
        if (inNewCv != null) {
            // A null or generic requested outbound visit, or a null ufv, counts as a match.
            // Callers that negate this result therefore never treat a generic request as an
            // outbound mismatch.
            if (!inNewCv.isGenericCv() && inExistingUfv != null) {
                    //Existing UFV may have an actual ob cv or intended one
                    CarrierVisit obCv = inExistingUfv.getUfvObCv() != null ? inExistingUfv.getUfvObCv() : inExistingUfv.getUfvIntendedObCv();

                    // The existing ufv's actual outbound visit is used when set, otherwise its
                    // intended one. A null or generic existing visit matches anything. Otherwise
                    // the two visits must be equal. For example, an existing ufv on a generic
                    // outbound visit matches any requested vessel visit, but an existing visit V1
                    // does not match a requested V2.
                    return (obCv != null && !obCv.isGenericCv()) ? (inNewCv.equals(obCv)) : true;
            }
        }
        return true;
    }

    /**
     * Determine if a unit is already active and advised equipment satisfies given criteria
     * @param inNewCv
     * @param inExistingUfv
     *
     * @return
     */
    private static boolean isIbCvMatching(CarrierVisit inNewCv, UnitFacilityVisit inExistingUfv) {

        // This is the reverse of isObCvMatching. A null or generic requested inbound visit, or a
        // null ufv, is never a match. A generic inbound advise can therefore never reuse a unit
        // through this check.
        if (inNewCv != null && !inNewCv.isGenericCv() && inExistingUfv != null) {
            // compare against the actual ib cv if there is one
            CarrierVisit actualCv = inExistingUfv.getUfvActualIbCv();
            // The ufv's actual inbound visit takes precedence. The unit's declared inbound visit
            // is compared only when the ufv has no actual one.
            if (actualCv != null) {
                return inNewCv.equals(actualCv);
            } else {
                //find declared ib cv
                CarrierVisit decIbCv = inExistingUfv.getUfvUnit().getUnitDeclaredIbCv();
                return inNewCv.equals(decIbCv);
            }
        }
        return false;
    }

    private static final Logger LOGGER = Logger.getLogger(UnitFactory.class);

    private HibernateApi _hibernateApi;

    private IUnitMountDismount _unitMountDismount;
}
