/*
 * Gives callers one entry point for unit inventory operations, and most of its methods pass their
 * arguments straight to one of seven collaborator beans: purge, factory, mount/dismount,
 * renumbering, inventory update, reefer, and load/discharge. The methods with their own logic are
 * the yard-move recorders, inter-facility transfer, return of a delivered unit to the yard,
 * delivery validation, flag application by arrival carrier, unit category derivation, the
 * men-working message exchange, misidentified-discharge marking, de-twinning and batched purging.
 * These read the caller's scope from ContextHelper's thread state: yard, user context, operator,
 * complex, facility and data source. Most of them gather their checks into one BizViolation chain
 * and throw it before changing anything. Finder, services and event beans are looked up from
 * Roastery by name on each use, not held in fields.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IBizUnitManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.community.bento.BentoAttribute;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.extensions.IMobileTwoFieldSortDomainQueryContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IInventoryUpdateManager;
import com.talbero.inventory.business.api.IUnitFactory;
import com.talbero.inventory.business.api.IUnitLoadDischarge;
import com.talbero.inventory.business.api.IUnitMountDismount;
import com.talbero.inventory.business.api.IUnitPurge;
import com.talbero.inventory.business.api.IUnitReefer;
import com.talbero.inventory.business.api.IUnitRenumbering;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.extension.handlers.IRackSuitabilityValidationHandler;
import com.talbero.inventory.extension.handlers.RackValidationExtensionContext;
import com.talbero.inventory.extension.handlers.RackValidationExtensionResponse;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state of its own apart from the collaborators fixed at construction. All unit state it
 * changes lives in the Unit, UnitFacilityVisit and WorkInstruction entities handed in, or in those
 * that the finder and factory return.
 */
public class UnitManagerPea
		extends BaseSessionPea
		implements UnitManager {

	/**
	 * Also used by the inner purge callback, which is a non-static inner class and so shares the
	 * enclosing instance.
	 */
	private static final Logger LOGGER = Logger.getLogger(UnitManagerPea.class);

	/**
	 * Collaborators are assigned only in the full constructor. Each facade method picks the one
	 * that covers its area and forwards to it, at most filling trailing arguments with null or a
	 * fixed flag.
	 */
	private IUnitPurge _unitPurge;
	private IUnitFactory _unitFactory;
	private IUnitMountDismount _unitMountDismount;
	private IUnitRenumbering _unitRenumbering;
	private IInventoryUpdateManager _inventoryUpdateManager;
	private IUnitReefer _unitReefer;

	/**
	 * Serves vessel and rail load and discharge and load-position requests. It is the only
	 * collaborator a caller can supply alone, through the one-argument constructor.
	 */
	private final IUnitLoadDischarge _unitLoadDischarge;

	public static final String TRAIN_ID_PREFIX = "TBA_";
	public static final String TRAIN_ID_SUFIX = "_TRAIN";


	/**
	 * Looks up all seven collaborators in Roastery by bean name and hands them to the full
	 * constructor. A bean of the wrong type fails here with a ClassCastException rather than on
	 * first use.
	 */
	public UnitManagerPea() {
		this((IUnitLoadDischarge) Roastery.getBean("unitLoadDischarge"),
				(IInventoryUpdateManager) Roastery.getBean("inventoryUpdateManager"),
				(IUnitPurge) Roastery.getBean("unitPurge"),
				(IUnitFactory) Roastery.getBean("unitFactory"),
				(IUnitMountDismount) Roastery.getBean("unitMountDismount"),
				(IUnitRenumbering) Roastery.getBean("unitRenumbering"),
				(IUnitReefer) Roastery.getBean("unitReefer")
		);
	}

	/**
	 * Stores each collaborator as given. The other two constructors both end up here, so this is
	 * the one place where fields are assigned.
	 */
	public UnitManagerPea(@NotNull final IUnitLoadDischarge inUnitLoadDischarge,
						  @NotNull final IInventoryUpdateManager inInventoryUpdateManager,
						  @NotNull final IUnitPurge inUnitPurge,
						  @NotNull final IUnitFactory inUnitFactory,
						  @NotNull final IUnitMountDismount inUnitMountDismount,
						  @NotNull final IUnitRenumbering inUnitRenumbering,
						  @NotNull final IUnitReefer inUnitReefer) {
		_unitLoadDischarge = inUnitLoadDischarge;
		_inventoryUpdateManager = inInventoryUpdateManager;
		_unitPurge = inUnitPurge;
		_unitFactory = inUnitFactory;
		_unitMountDismount = inUnitMountDismount;
		_unitRenumbering = inUnitRenumbering;
		_unitReefer = inUnitReefer;
	}

	/**
	 * Takes the load/discharge collaborator from the caller and fetches the other six from
	 * Roastery under the same bean names the no-argument constructor uses.
	 */
	public UnitManagerPea(@NotNull final IUnitLoadDischarge inUnitLoadDischarge) {
		this(inUnitLoadDischarge,
				(IInventoryUpdateManager) Roastery.getBean("inventoryUpdateManager"),
				(IUnitPurge) Roastery.getBean("unitPurge"),
				(IUnitFactory) Roastery.getBean("unitFactory"),
				(IUnitMountDismount) Roastery.getBean("unitMountDismount"),
				(IUnitRenumbering) Roastery.getBean("unitRenumbering"),
				(IUnitReefer) Roastery.getBean("unitReefer")
		);
	}

	/**
	 * The batch purge callback near the end of this class calls this method once for each unit it
	 * hydrates.
	 */
	@Override
	public void purgeUnit(final Unit inUnit) {
		_unitPurge.purgeUnit(inUnit);
	}

	/**
	 * The facade name and the collaborator's purgeUnitAndQueuedCue differ, but the call passes
	 * both arguments through and returns the collaborator's result as is.
	 */
	@Override
	public Serializable purgeUnitAndExtractedQueuedCue(Unit inUnit, boolean inHasPropertySourceExtension) {
		return _unitPurge.purgeUnitAndQueuedCue(inUnit, inHasPropertySourceExtension);
	}

	/**
	 * One overload takes an id with its complex, the other takes the unit object; each goes to the
	 * matching purge collaborator overload.
	 */
	@Override
	public void purgeBreakbulkUnit(final String inUnitId,
								   final Complex inComplex) {
		_unitPurge.purgeBreakbulkUnit(inUnitId, inComplex);
	}

	@Override
	public void purgeBreakbulkUnit(Unit inUnit) {
		_unitPurge.purgeBreakbulkUnit(inUnit);
	}

	/**
	 * Also used by applyFlagToCtrUnitByArrivalCarrier for containers arriving by a non-vessel
	 * carrier. That path relies on the returned visit carrying its unit.
	 */
	@Override
	public UnitFacilityVisit findOrCreateIncomingRoadUnit(final Facility inFacility,
														  final CarrierVisit inDeclaredIbCarrier,
														  final Equipment inPrimaryEq) throws BizViolation {
		return _unitFactory.findOrCreateIncomingRoadUnit(inFacility, inDeclaredIbCarrier, inPrimaryEq);
	}

	/**
	 * Same as the three-argument form but also forwards the category. No default category is
	 * chosen here.
	 */
	@Override
	public UnitFacilityVisit findOrCreateIncomingRoadUnit(final Facility inFacility,
														  final CarrierVisit inDeclaredIbCarrier,
														  final Equipment inPrimaryEq,
														  final UnitCategoryEnum inCategory) throws BizViolation {
		return _unitFactory.findOrCreateIncomingRoadUnit(inFacility, inDeclaredIbCarrier, inPrimaryEq, inCategory);
	}

	/**
	 * Break-bulk unit lookup or creation within a complex. Any BizViolation from the factory
	 * propagates unchanged.
	 */
	@Override
	public Unit findOrCreateIncomingBreakbulkUnit(final Complex inComplex,
												  final String inUnitId,
												  final CarrierVisit inDeclaredIbCarrier) throws BizViolation {
		return _unitFactory.findOrCreateIncomingBreakbulkUnit(inComplex, inUnitId, inDeclaredIbCarrier);
	}

	/**
	 * Creates a break-bulk unit already placed at a yard slot and orientation, bound for the given
	 * outbound carrier.
	 */
	@Override
	public Unit createBreakbulkUnitInYard(final Facility inFacility,
										  final CarrierVisit inOutboundCarrier,
										  final String inUnitId,
										  final String inYardSlot,
										  final String inYardOrientation) throws BizViolation {
		return _unitFactory.createBreakbulkUnitInYard(inFacility, inOutboundCarrier, inUnitId, inYardSlot,
				inYardOrientation);
	}

	/**
	 * Builds a new break-bulk unit, with the given id, from an existing unit at the facility.
	 */
	@Override
	public Unit createBreakbulkUnitInContainer(Facility inFacility, Unit inUnit, String inNewBreakBulkUnitId)
			throws BizViolation {
		return _unitFactory.createBreakbulkUnitInContainer(inFacility,inUnit,inNewBreakBulkUnitId);
	}

	/**
	 * Splits off the given quantity under a new unit id. The handling of the quantity against the
	 * original's amount is left to the factory.
	 */
	@Override
	public Unit splitBreakbulkUnit(Unit inOriginalUnit, String inNewUnitId,Double inQtyMoved) throws BizViolation {
		return _unitFactory.splitBreakbulkUnit(inOriginalUnit,inNewUnitId,inQtyMoved);
	}

	/**
	 * Goods changes go through the inventory update manager, which also handles seals, genset,
	 * PIN, trucking company and reefer updates below.
	 */
	@Override
	public Goods updateGoods(final Unit inOwnerUnit,
							 final String inConsignee,
							 final String inShipper,
							 final Commodity inCommodity,
							 final String inOrigin,
							 final String inDestination) throws BizViolation {
		return _inventoryUpdateManager.updateGoods(inOwnerUnit, inConsignee, inShipper, inCommodity, inOrigin,
				inDestination);
	}

	/**
	 * Static lookup on Unit for the complex and equipment. It may return null, as the annotation
	 * states.
	 */
	@Override
	@Nullable
	public Date getMostRecentArrivalTime(final Complex inComplex,
										 final Equipment inEquipment) {
		return Unit.getMostRecentArrivalTime(inComplex, inEquipment);
	}

	/**
	 * Load to an outbound visit with explicit slot and orientation. The next two overloads add or
	 * replace those with a chassis-attach flag.
	 */
	@Override
	public void loadUnitToOutboundVisit(final UnitFacilityVisit inUfv,
										final ILocation inLocation,
										final MoveInfoBean inMoveInfo,
										final String inSlot,
										final String inOrientation) throws BizViolation {
		_unitLoadDischarge.loadUnitToOutboundVisit(inUfv, inLocation, inMoveInfo, inSlot, inOrientation);
	}

    @Override
    public void loadUnitToOutboundVisit(final UnitFacilityVisit inUfv,
										final ILocation inLocation,
										final MoveInfoBean inMoveInfo,
										final String inSlot,
										final String inOrientation,
										final Boolean inAttachChassis) throws BizViolation {
        _unitLoadDischarge.loadUnitToOutboundVisit(inUfv, inLocation, inMoveInfo, inSlot, inOrientation, inAttachChassis);
    }

	/**
	 * Passes null for both slot and orientation to the six-argument collaborator overload, keeping
	 * only the chassis flag.
	 */
	@Override
    public void loadUnitToOutboundVisit(final UnitFacilityVisit inUfv,
										final ILocation inLocation,
										final MoveInfoBean inMoveInfo,
										final Boolean inAttachChassis) throws BizViolation {
		_unitLoadDischarge.loadUnitToOutboundVisit(inUfv, inLocation, inMoveInfo, null,null,inAttachChassis);
	}

	/**
	 * Each of the four discharge overloads adds one trailing argument (bin strictness, arrived
	 * position, activity flag) and calls the collaborator overload of the same shape, with no
	 * defaults filled in here.
	 */
	@Override
	public void dischargeUnitFromInboundVisit(final UnitFacilityVisit inUfv,
											  final VisitDetails inCvd,
											  final MoveInfoBean inMoveInfo,
											  final String inYardSlot,
											  final String inOrientation) throws BizViolation {
		_unitLoadDischarge.dischargeUnitFromInboundVisit(inUfv, inCvd, inMoveInfo, inYardSlot, inOrientation);
	}

	@Override
	public void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv,
											  VisitDetails inCvd,
											  MoveInfoBean inMoveInfo,
											  String inYardSlot,
											  String inOrientation,
											  boolean inInsistOnValidBin) throws BizViolation {
		_unitLoadDischarge.dischargeUnitFromInboundVisit(inUfv, inCvd, inMoveInfo, inYardSlot, inOrientation, inInsistOnValidBin);
	}

	@Override
	public void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv,
											  VisitDetails inCvd,
											  MoveInfoBean inMoveInfo,
											  String inYardSlot,
											  String inOrientation,
											  boolean inInsistOnValidBin,
											  String inArrivedPos) throws BizViolation {
		_unitLoadDischarge.dischargeUnitFromInboundVisit(inUfv, inCvd, inMoveInfo, inYardSlot, inOrientation, inInsistOnValidBin, inArrivedPos);
	}

	@Override
	public void dischargeUnitFromInboundVisit(UnitFacilityVisit inUfv,
											  VisitDetails inCvd,
											  MoveInfoBean inMoveInfo,
											  String inYardSlot,
											  String inOrientation,
											  boolean inInsistOnValidBin,
											  String inArrivedPos,
											  boolean inIsActivity) throws BizViolation {
		_unitLoadDischarge.dischargeUnitFromInboundVisit(inUfv, inCvd, inMoveInfo, inYardSlot, inOrientation, inInsistOnValidBin, inArrivedPos,  inIsActivity);
	}

	/**
	 * Appends a not-active-in-facility violation to the chain when the given visit is not the
	 * unit's currently active visit, and otherwise returns the chain untouched. For example, if
	 * the unit's active visit belongs to facility B and the visit passed in belongs to A, the new
	 * violation carries the unit id and A's facility id.
	 */
	private static BizViolation isUnitHasActiveUfv(UnitFacilityVisit inUfv, BizViolation inBv, Unit inUnit, String inUnitId) {
		if (!inUfv.equals(inUnit.getUnitActiveUfvNowActive())) {
			inBv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY,
					inBv, inUnitId, inUfv.getUfvFacility().getFcyId());
		}
		return inBv;
	}

	/**
	 * Decided by the unit itself for the given position. This class adds no checks.
	 */
	@Override
	public Boolean isBreakBulkTruckMove(Unit inUnit,LocPosition inPos){
		return inUnit.isBreakBulkTruckMove(inPos);
	}

	/**
	 * Runs every active-unit and privilege check first, so a BizViolation is raised before the
	 * missing-yard BizFailure could be. The position is built in the yard taken from the thread
	 * context, not from the visit's facility.
	 */
	@Override
	public void recordUnitYardMove(final UnitFacilityVisit inUfv,
								   final String inYardSlot,
								   final String inOrientation) throws BizViolation {
		Unit unit = getUnitActiveUfv(inUfv);
        
		//-- Gather the yard
		Yard yard = ContextHelper.getThreadYard();
		if (yard == null) {
			throw BizFailure.create("user is not logged-in to a yard");
		}

		//------- Now do the YARDSHIFT ------------------

		LocPosition pos = LocPosition.createYardPosition(yard, inYardSlot, inOrientation, unit.getBasicLength(), true);
		// Make sure the last known position is saved in the UFV as well
		inUfv.move(pos, null);
	}

	/**
	 * Gathers every reason the yard move cannot happen into one violation chain before throwing.
	 * The reasons are: unit not active, visit not the unit's active one, leaving a vessel without
	 * the vessel-to-yard privilege, and leaving a railcar or train without the rail-to-yard
	 * privilege. The event id is used only as message text.
	 */
	private Unit getUnitActiveUfv(final UnitFacilityVisit inUfv) throws BizViolation {
		//-- Check if the unit is active.
		BizViolation bv = null;
		String eventId = EventEnum.UNIT_YARD_MOVE.getKey();
		Unit unit = inUfv.getUfvUnit();
		String unitId = unit.getHumanReadableKey();
		if (!unit.isActive()) {
			bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventId);
		}
		bv = isUnitHasActiveUfv(inUfv, bv, unit, unitId);
		// The last known position is dereferenced without a null test, so the visit must already
		// have one.
		LocTypeEnum ufvLocType = inUfv.getUfvLastKnownPosition().getPosLocType();
		if(LocTypeEnum.VESSEL.equals(ufvLocType)){
			// Privileges are checked against the thread's user context, so the caller must run
			// within a user session.
			if(!InventoryPrivs.ALLOW_VESSEL_TO_YARD_MOVES.isAllowed(ContextHelper.getThreadUserContext())){
				bv = BizViolation.create(InventoryPropertyKeys.VESSEL_TO_YARD_MOVE_NOT_ALLOWED, bv, InventoryPrivs.ALLOW_VESSEL_TO_YARD_MOVES.getAttribute());
			}
		}
		// Railcar and train positions share a single privilege and a single violation key.
		if(LocTypeEnum.RAILCAR.equals(ufvLocType) || LocTypeEnum.TRAIN.equals(ufvLocType)){
			if(!InventoryPrivs.ALLOW_RAIL_TO_YARD_MOVES.isAllowed(ContextHelper.getThreadUserContext())){
				bv = BizViolation.create(InventoryPropertyKeys.RAIL_TO_YARD_MOVE_NOT_ALLOWED, bv, InventoryPrivs.ALLOW_RAIL_TO_YARD_MOVES.getAttribute());
			}
		}
		// Throwing once here lets the caller see all collected reasons together rather than only
		// the first.
		if (bv != null) {
			throw bv;
		}
		return unit;
	}

    /**
     * Rebuilds the position in the thread's yard from the given position's slot and orientation.
     * Only the operational position id and the slot on carriage are then copied across, so the
     * location held in inLocPosition is replaced by the thread yard.
     */
    @Override
    public void recordUnitYardMove(final UnitFacilityVisit inUfv,
                                   final LocPosition inLocPosition) throws BizViolation {
        Unit unit = getUnitActiveUfv(inUfv);

        //-- Gather the yard
        Yard yard = ContextHelper.getThreadYard();
        if (yard == null) {
            throw BizFailure.create("user is not logged-in to a yard");
        }
        LocPosition pos = LocPosition.createYardPosition(yard, inLocPosition.getPosSlot(), inLocPosition.getPosOrientation(), unit.getBasicLength(), true);
        // createYardPosition builds a fresh position, so these two attributes would be lost if
        // they were not copied after it.
        pos.updatePosOperationalPosId(inLocPosition.getPosOperationalPosId());
		pos.updatePosSlotOnCarriage(inLocPosition.getPosSlotOnCarriage());
        inUfv.move(pos, null);
    }

    /**
     * Sets the thread data source to AUTOMATION before the move, and it stays set after return.
     * Unlike the manual path, this method saves the visit and flushes it at once. It logs the
     * before and after positions, with operational ids in brackets, at debug level.
     */
    @Override
	public void recordAutomatedUnitYardMove(final UnitFacilityVisit inUfv,
											final String inYardSlot,
											final String inOrientation, String inOperationalPosId) throws BizViolation {
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
		// Captured before the move, because recordUnitYardMove replaces the last known position.
		// If the old position had operational id X, the string gets " [X]" appended.
		String prevPosStr = inUfv.getUfvLastKnownPosition().toString();
		if (inUfv.getUfvLastKnownPosition().getPosOperationalPosId() != null) {
			prevPosStr = prevPosStr + " [" + inUfv.getUfvLastKnownPosition().getPosOperationalPosId() + "]";
		}

		// Do the actual move
		recordUnitYardMove(inUfv, inYardSlot, inOrientation);
		String newPosStr = inUfv.getUfvLastKnownPosition().toString();

		// Save the operational position ID too
		inUfv.getUfvLastKnownPosition().updatePosOperationalPosId(inOperationalPosId);
		// And save the change(s) to the unit facility visit
		HibernateApi.getInstance().saveOrUpdate(inUfv);

		if (inOperationalPosId != null) {
			newPosStr = newPosStr + " [" + inOperationalPosId + "]";
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Moved " + inUfv + " from " + prevPosStr + " to " + newPosStr);
		}

		// Flush the changes into the database immediately
		HibernateApi.getInstance().flush();
	}

	/**
	 * Like the slot overload, but the operational id comes in through the position copied by
	 * recordUnitYardMove. It does not call saveOrUpdate before flushing, and its log strings carry
	 * no bracketed operational ids.
	 */
	@Override
    public void recordAutomatedUnitYardMove(final UnitFacilityVisit inUfv,
											final LocPosition inLocPosition) throws BizViolation {
		ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        String prevPosStr = inUfv.getUfvLastKnownPosition().toString();

        // Do the actual move
        recordUnitYardMove(inUfv, inLocPosition);
        String newPosStr = inUfv.getUfvLastKnownPosition().toString();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Moved " + inUfv + " from " + prevPosStr + " to " + newPosStr);
        }

        // Flush the changes into the database immediately
        HibernateApi.getInstance().flush();
    }

	/**
	 * Keeps the location the visit already holds and changes only slot and orientation, through
	 * correctPosition rather than move. Unlike the yard-move methods, it runs no active-unit or
	 * privilege checks first.
	 */
	@Override
	public void recordSlotCorrection(final UnitFacilityVisit inUfv,
									 final String inSlot,
									 final String inOrientation) throws BizViolation {
		LocPosition oldPos = inUfv.getUfvLastKnownPosition();
		LocPosition newPos = LocPosition.createLocPosition(oldPos.resolveLocation(), inSlot, inOrientation);
        inUfv.correctPosition(newPos, true);
	}

	/**
	 * Up to four seals. Whether existing seals are overwritten and whether a service event is
	 * recorded are both left to the update manager's flags.
	 */
	@Override
	public void updateSeals(final UnitFacilityVisit inUfv,
							final String inSeal1,
							final String inSeal2,
							final String inSeal3,
							final String inSeal4,
							final boolean inOverwrite,
							final boolean inRecordServiceEvent) throws BizViolation {
		_inventoryUpdateManager.updateSeals(inUfv, inSeal1, inSeal2, inSeal3, inSeal4, inOverwrite,
				inRecordServiceEvent);
	}

	/**
	 * The two-argument form renumbers to the new id. The three-argument form also names the bad id
	 * being replaced.
	 */
	@Override
	public void renumberUnitEquipment(final UnitEquipment inUnitEquipment,
									  final String inNewEqId) throws BizViolation {
		_unitRenumbering.renumberUnitEquipment(inUnitEquipment, inNewEqId);
	}

	@Override
	public void renumberUnitEquipment(final UnitEquipment inUnitEquipment,
									  final String inBadEqId,
									  final String inNewEqId) throws BizViolation {
		_unitRenumbering.renumberUnitEquipment(inUnitEquipment, inBadEqId, inNewEqId);
	}

	/**
	 * Break-bulk units are renumbered by unit id, with no equipment involved.
	 */
	@Override
	public void renumberBreakBulkUnit(final Unit inUnit,
									  final String inBadUnitId,
									  final String inNewUnitId) throws BizViolation {
		_unitRenumbering.renumberBreakBulkUnit(inUnit, inBadUnitId, inNewUnitId);
	}

	/**
	 * Yard-born creation from a facility and a slot string. The next overload takes a ready yard
	 * position instead.
	 */
	@Override
	public UnitFacilityVisit createYardBornUnit(final Facility inFacility,
												final Equipment inEquipment,
												final String inYardSlot,
												final String inCreateNote) throws BizViolation {
		return _unitFactory.createYardBornUnit(inFacility, inEquipment, inYardSlot, inCreateNote);
	}

	/**
	 * Creates a separate unit for equipment detached from a bundle, keeping a reference to the
	 * master unit's visit.
	 */
	public UnitFacilityVisit createUnitFromBundledEquipment(final Facility inFacility,
															final Equipment inDetachedEquipment,
															final String inSlot,
															final String inCreateNote,
															final UnitFacilityVisit inMasterUfv) throws BizViolation {
		return _unitFactory.createUnitFromBundledEquipment(inFacility, inDetachedEquipment, inSlot, inCreateNote,
				inMasterUfv);
	}

	@Override
	public UnitFacilityVisit createYardBornUnit(Equipment inEquipment,
												LocPosition inYardPos,
												String inCreateNote)
			throws BizViolation {
		return _unitFactory.createYardBornUnit(inEquipment, inYardPos, inCreateNote);
	}

	/**
	 * Adds an explicit line operator. The overload below also passes a map from business role to
	 * business unit.
	 */
	@Override
	public UnitFacilityVisit createYardBornUnitWithLineOp(Equipment inEquipment,
														  LocPosition inYardPos,
														  String inCreateNote,
														  ScopedBizUnit inLineOp)
			throws BizViolation {
		return _unitFactory.createYardBornUnitWithLineOp(inEquipment, inYardPos, inCreateNote, inLineOp);
	}

	@Override
	public UnitFacilityVisit createYardBornUnitWithLineOp(Equipment inEquipment,
														  LocPosition inYardPos,
														  String inCreateNote,
														  ScopedBizUnit inLineOp,
														  Map<BizRoleEnum, ScopedBizUnit> inBizUnitRoleMap)
			throws BizViolation {
		return _unitFactory.createYardBornUnitWithLineOp(inEquipment, inYardPos, inCreateNote, inLineOp, inBizUnitRoleMap);
	}

	/**
	 * Creates the requested number of placeholder units for a carrier visit. How the serial ranges
	 * and yard position are read is up to the factory.
	 */
	@Override
	public List<TbdUnit> createTbdUnits(Facility inFacility,
										Long inCopyCount,
										CarrierVisit inCarrierVisit,
										EquipType inEqType,
										ScopedBizUnit inLineOperator,
										RoutingPoint inPOD1,
										UnitCategoryEnum inTbdUnitCategory,
										String inSerialRanges,
										String inYardPosition) throws BizViolation {

		return _unitFactory.createTbdUnits(inFacility, inCopyCount, inCarrierVisit, inEqType, inLineOperator, inPOD1, inTbdUnitCategory,
				inSerialRanges, inYardPosition);
	}

	/**
	 * Creates a unit without the rectify step, which the other creation paths are not marked as
	 * skipping.
	 */
	@Override
	public UnitFacilityVisit createUnitWithoutRectify(Equipment inEquipment,
													  LocPosition inYardPos,
													  String inCreateNote,
													  ScopedBizUnit inLineOp) throws BizViolation {
		return _unitFactory.createUnitWithoutRectify(inEquipment, inYardPos, inCreateNote, inLineOp);
	}

	@Override
	public UnitFacilityVisit createUnitWithoutRectify(Equipment inEquipment,
													  LocPosition inYardPos,
													  String inCreateNote,
													  ScopedBizUnit inLineOp,
													  Map<BizRoleEnum, ScopedBizUnit> inBizUnitRoleMap) throws BizViolation {
		return _unitFactory.createUnitWithoutRectify(inEquipment, inYardPos, inCreateNote, inLineOp, inBizUnitRoleMap);
	}

	@Override
	public List<TbdUnit> createTbdUnits(Facility inFacility,
										Long inCopyCount,
										CarrierVisit inCarrierVisit,
										EquipType inEqType,
										ScopedBizUnit inLineOperator,
										RoutingPoint inPOD1,
										UnitCategoryEnum inTbdUnitCategory,
										String inSerialRanges,
										String inYardPosition,
										final RestowTypeEnum inRestowTypeEnum) throws BizViolation {
		return _unitFactory.createTbdUnits(inFacility, inCopyCount, inCarrierVisit, inEqType, inLineOperator, inPOD1, inTbdUnitCategory,
				inSerialRanges, inYardPosition, inRestowTypeEnum);
	}

	/**
	 * Moves a yard unit from its current facility to inToFacility as two halves. First it departs
	 * the current visit onto an IFT truck visit and records UNIT_IFT_OUT. Then it advises a new
	 * visit at the target, rectifies it to ACTIVE in the yard, moves the unit to the same slot in
	 * the target's active yard and records UNIT_IFT_IN. Optional Groovy hooks run before and
	 * after.
	 */
	@Override
	public void transferUnitToFacility(final UnitFacilityVisit inUfv,
									   final Facility inToFacility) throws BizViolation {
		final Unit unit = inUfv.getUfvUnit();
		final String cntrId = unit.getUnitId();

		// Only units in transit state S40_YARD qualify. Any other state is rejected before
		// anything changes.
		if (!inUfv.isTransitState(UfvTransitStateEnum.S40_YARD)) {
			throw BizViolation.create(InventoryPropertyKeys.UNIT_IS_NOT_IN_THE_YARD, null, cntrId);
		}

		//yard from to Facility
		Yard yard = inToFacility.getActiveYard();

        BizViolation bv = null;

        // Validate Events.
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        // Both the departure and arrival events are checked before any change, so a disallowed
        // arrival cannot leave the unit already departed from its old facility.
        bv = srvcMgr.verifyEventAllowed(EventEnum.UNIT_IFT_OUT, unit);
        if (bv != null) {
            throw bv;
        }

        bv = srvcMgr.verifyEventAllowed(EventEnum.UNIT_IFT_IN, unit);
        if (bv != null) {
            throw bv;
        }

		// The script is found by name and is optional. Its preTransferValidate method gets a map
		// holding the active visit and target facility, and runs before the merge and departure.
		final String iftGroovyScript = ArgoGroovyUtils.getGroovyScript("IftGroovyImpl");
		if(iftGroovyScript != null){
			Map args = new HashMap();
			args.put(UnitField.UNIT_ACTIVE_UFV, inUfv);
			args.put(InventoryBizMetafield.TO_FACILITY, inToFacility);

			CustomGroovyInvoker.invokeCustomGroovy(iftGroovyScript, new Class[]{Map.class}, new Object[]{args},"IftGroovyImpl","preTransferValidate");
		} else {
			LOGGER.info("Did not find any groovy script to be executed prior to Inter Facility Transfer");
		}

		// Merge away any measely parent units of this unit before the transfer
		mergeMeaselyUnits(unit);

		//GO OUT
		Facility thisFacility = inUfv.getUfvFacility();

		// A truck visit named IFT at the current facility, found or created, acts as the carrier
		// the unit leaves on and arrives by.
		final CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(thisFacility, "IFT");
		final LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "OUT", null);
		// Read before the departure, because correctPosition below replaces the position this slot
		// and orientation come from.
		LocPosition preTransferPostion = unit.findCurrentPosition();   // we need this to do the next UFV

		// Set the current UFV to depart
		inUfv.correctPosition(truckPos, false);
        inUfv.makeDeparted();
        unit.recordUnitEvent(EventEnum.UNIT_IFT_OUT, null, thisFacility.getFcyId());

		//GO IN
		LocPosition yardPos = LocPosition.createYardPosition(yard, preTransferPostion.getPosSlot(), preTransferPostion.getPosOrientation(), unit.getBasicLength(), false);

		// The slot on carriage is copied only when the old position had one.
		if (preTransferPostion.getPosSlotOnCarriage() != null) {
			yardPos.updatePosSlotOnCarriage(preTransferPostion.getPosSlotOnCarriage());
        }
		// The new visit starts at the IFT truck position, and the third argument is the carrier
		// visit declared in the unit's routing.
		UnitFacilityVisit nextUfv = unit.adviseToFacility(inToFacility, truckPos, unit.getUnitRouting().getRtgDeclaredCv());

		// Rectifying to ACTIVE and S40_YARD before the move means the unit arrives in the target
		// yard as an active yard visit.
		RectifyParms parms = new RectifyParms();
		parms.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
		parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
		nextUfv.rectify(parms);

		unit.move(yardPos);

        unit.recordUnitEvent(EventEnum.UNIT_IFT_IN, null, inToFacility.getFcyId());

		// The post-transfer hook receives only the unit, keyed by the visit-unit field, so any
		// target-side data must be reached through the unit.
		if(iftGroovyScript != null){
			Map args = new HashMap();
			args.put(InventoryField.UFV_UNIT, unit);

			CustomGroovyInvoker.invokeCustomGroovy(iftGroovyScript, new Class[]{Map.class}, new Object[]{args},"IftGroovyImpl","postTransferPerformActions");
		} else {
			LOGGER.info("Did not find any groovy script to be executed after Inter Facility Transfer");
		}

	}

	/**
	 * Acts only when the visit's last known position is on a truck. For any other position it
	 * returns without change or error.
	 */
	@Override
	public void returnDeliveredUnitToYard(final UnitFacilityVisit inUfv) throws BizViolation {

		if (LocTypeEnum.TRUCK.equals(inUfv.getUfvLastKnownPosition().getPosLocType())) {

			RectifyParms parms = new RectifyParms();
			UfvTransitStateEnum transitState = UfvTransitStateEnum.S40_YARD;
			// Find last delivery position, or its last yard position if null
			MoveEvent mveDelivery = MoveEvent.getLastDeliveryEvent(inUfv);
			// The return spot is where the last delivery move started, or the last yard position
			// when no delivery event exists.
			LocPosition returnPos = mveDelivery != null ? MoveEvent.getLastDeliveryEvent(inUfv).getMveFromPosition() :
										 inUfv.getLastYardPosition();
			EventEnum eventToRecord = EventEnum.UNIT_BRING_BACK_INTO_YARD;

			// For a direct delivery, the position is cleared and the visit goes back to
			// S20_INBOUND with the return-to-inbound-carrier event instead of the yard event.
			if (inUfv.isDirectDelivery()) {
				// a direct delivery has no yard position, so put it back on the inbound carrier
				transitState = UfvTransitStateEnum.S20_INBOUND;
				eventToRecord = EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER;
				returnPos = null;
			}

			parms.setUfvTransitState(transitState);
			parms.setPosition(returnPos);
			// History is erased and the chosen event recorded as part of the rectify, through
			// rectifyUfv below.
			parms.setEraseHistory(true);
			parms.setEventToRecord(eventToRecord);

			rectifyUfv(inUfv, parms);
		}
	}

	@Override
	public void updateContainerGenset(Unit inUnit, String inGensetId) throws BizViolation {
		_inventoryUpdateManager.updateContainerGenset(inUnit, inGensetId);
	}

	/**
	 * The two bumpUnit overloads differ only in the optional operational position. Both may take
	 * null, as annotated.
	 */
	@Override
	public void bumpUnit(final UnitFacilityVisit inUfv, @Nullable final String inPos) throws BizViolation {
		_inventoryUpdateManager.bumpUnit(inUfv, inPos);
	}

	@Override
	public void bumpUnit(final UnitFacilityVisit inUfv, @Nullable final String inPos, @Nullable final String inOperationalPos) throws BizViolation {
		_inventoryUpdateManager.bumpUnit(inUfv, inPos, inOperationalPos);
	}

	/**
	 * Attaches equipment by id in the given role, recording a slot on carriage as well.
	 */
	@Override
	public void hatchClerkAttachEquipment(final Unit inUnit,
										  final String inEqId,
										  final EqUnitRoleEnum inRole,
										  final String inSlotOnCarriage) throws BizViolation {
		_unitMountDismount.hatchClerkAttachEquipment(inUnit, inEqId, inRole, inSlotOnCarriage);
	}

	@Override
	public void attachEquipment(Unit inUnit, String inEqId, EqUnitRoleEnum inRole) throws BizViolation {
		_unitMountDismount.attachEquipment(inUnit, inEqId, inRole);
	}

	/**
	 * Called by transferUnitToFacility before departure. The second overload also passes an
	 * updated category.
	 */
	@Override
	public void mergeMeaselyUnits(Unit inUnit) {
		_unitPurge.mergeMeaselyUnits(inUnit);
	}

	@Override
	public void mergeMeaselyUnits(Unit inUnit, UnitCategoryEnum inUpdatedCategory) {
		_unitPurge.mergeMeaselyUnits(inUnit, inUpdatedCategory);
	}

	/**
	 * Makes the same collaborator call as detach below. Both return the visit the collaborator
	 * produces for the detached equipment.
	 */
	@Override
	public UnitFacilityVisit detachAndCreateNewUnit(final UnitEquipment inAttachedUe) throws BizViolation {
		return _unitMountDismount.detach(inAttachedUe);
	}

	@Override
	public UnitFacilityVisit detach(final UnitEquipment inAttachedUe) throws BizViolation {
		return _unitMountDismount.detach(inAttachedUe);
	}

	/**
	 * Removes every payload from the unit. The next method removes one unit-equipment link.
	 */
	@Override
	public void unbundleAllPayLoads(final Unit inUnit) throws BizViolation {
		_unitMountDismount.unbundleAllPayLoads(inUnit);
	}

	@Override
	public void unbundleUnitEquipment(final UnitEquipment inUe) throws BizViolation {
		_unitMountDismount.unbundleUnitEquipment(inUe);
	}

	/**
	 * Rejects delivery unless exactly one visit matches the digits and that visit is ACTIVE with a
	 * yard position and the UNIT_DELIVER event allowed. Advised, departed and retired visits each
	 * fail at once with their own message. The not-in-yard and event violations are chained and
	 * thrown together.
	 */
	@Override
	public void validateDeliveryAllowed(String inEqNbr) throws BizViolation {

		SearchResults sr = getFinder().findUfvByDigits(inEqNbr, false, false);
		if (sr.getFoundCount() == 0) {
			throw BizViolation.create(InventoryPropertyKeys.DLVR_NO_MATCH, null, inEqNbr);
		}
		// Two or more matches are reported rather than guessed between.
		if (sr.getFoundCount() > 1) {
			// can't happen except for bad data
			throw BizViolation.create(InventoryPropertyKeys.DLVR_MANY_MATCH, null, inEqNbr);
		}
		// Uses the Hibernate helper inherited from BaseSessionPea, keyed by the primary key the
		// search found.
		UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, sr.getFoundPrimaryKey());
		Unit unit = ufv.getUfvUnit();
		String foundId = unit.getUnitId();
		LocPosition pos = ufv.getUfvLastKnownPosition();
		// The text unknown stands in for the position name in messages when the visit has no
		// position.
		String posName = (pos == null) ? "unknown" : pos.getPosName();
		if (UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState())) {
			throw BizViolation.create(InventoryPropertyKeys.DLVR_ADVISED, null, foundId, posName);
		}
		if (UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvVisitState())) {
			CarrierVisit cv = ufv.getUfvActualObCv();
			// The outbound carrier id falls back to unknown. The time out is passed as is and may
			// be null.
			String outCarrier = (cv == null) ? "unknown" : cv.getCvId();
			Date atd = ufv.getUfvTimeOut();
			throw BizViolation.create(InventoryPropertyKeys.DLVR_DEPARTED, null, foundId, outCarrier, atd);
		}
		if (UnitVisitStateEnum.RETIRED.equals(ufv.getUfvVisitState())) {
			throw BizViolation.create(InventoryPropertyKeys.DLVR_RETIRED, null, foundId);
		}

		// the only alternative is UnitVisitStateEnum.ACTIVE!!!
		// therefore our next step is to verify that the unit is in the yard

		// If not, reject the dlvr order
		BizViolation bv = null;

		// A missing position counts as not in the yard.
		if (pos == null || !pos.isYardPosition()) {
			bv = BizViolation.create(InventoryPropertyKeys.DLVR_NOT_IN_YARD, bv, inEqNbr, posName);
		}

		// Validate Events.
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		BizViolation dv = srvcMgr.verifyEventAllowed(EventEnum.UNIT_DELIVER, ufv.getUfvUnit());
		if (dv != null) {
			// An event violation has the yard violation, if any, appended to its chain, so both
			// reach the caller in one throw.
			bv = dv.appendToChain(bv);
		}

		if (bv != null) {
			throw bv;
		}
	}

	/**
	 * Applies a flag to a container's unit identified by its arrival carrier, creating the
	 * container, the unit and the facility visit on the fly when any of them is missing. The unit
	 * then takes the given line, or UNK when none is given. It returns the visit at the chosen
	 * facility, even when no flag type matched.
	 */
	@Override
	public UnitFacilityVisit applyFlagToCtrUnitByArrivalCarrier(final String inCtrNbr,
																ScopedBizUnit inLine,
																final CarrierVisit inArrivalCarrierVisit,
																final String inFlagTypeId,
																final String inRefId,
																final String inNote,
																final Facility inFacility) throws BizViolation {
		// When no facility is given, the arrival visit's facility is used, so
		// inArrivalCarrierVisit must then be non-null.
		Facility facility;
		if (inFacility != null) {
			facility = inFacility;
		} else {
			facility = inArrivalCarrierVisit.getCvFacility();
		}
		Complex complex = facility.getFcyComplex();
		Unit unit = null;

		// Find the container, creating it on the fly if it is unknown
		Container ctr = Container.findContainer(inCtrNbr);
		// An unknown container is created with the AUTO_GEN data source. unit stays null, which
		// forces the on-the-fly unit creation below.
		if (ctr == null) {
			ctr = Container.findOrCreateContainer(inCtrNbr, null, DataSourceEnum.AUTO_GEN);
			LOGGER.warn("applyFlagToInboundUnit: created container on-the-fly: " + ctr);
		} else {
			UnitFacilityVisit ufv = getFinder().findUfvByIbCarrier(facility, ctr, inArrivalCarrierVisit, true);
			if (ufv != null) {
				unit = ufv.getUfvUnit();
				// A unit whose visit is past the yard state is treated as departing and cannot
				// take the flag.
				if (ufv.isTransitStateBeyond(UfvTransitStateEnum.S40_YARD)) {
					throw BizViolation.create(InventoryPropertyKeys.UNITS__CANT_APPLY_FLAG_TO_DEPARTING_UNIT,
							null, unit.getUnitId());
				}
			}
		}
		// use UNK line if none found
		boolean inLineIsUnk = false;
		// inLineIsUnk records that the line was defaulted, so the mismatch check below does not
		// reject an existing real line in favour of UNK.
		if (inLine == null) {
			final String lineOpName = "UNK";
			IBizUnitManager bizUnitManager = (IBizUnitManager) Roastery.getBean("bizUnitManager");
			inLine = bizUnitManager.findOrCreateScopedBizUnit(lineOpName, BizRoleEnum.LINEOP);
			inLineIsUnk = true;
		}
		// If the container is not found at all in the facility, create an FCL unit on the fly:
		// an import unit for a vessel carrier, otherwise an export unit.
		if (unit == null) {
			// The complex's generic carrier visit is the outbound carrier for a newly created
			// vessel unit.
			CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
			LocTypeEnum mode = inArrivalCarrierVisit.getCvCarrierMode();
			// Vessel arrivals become IMPORT. An advised unit is reused when one matches best. If
			// its declared inbound carrier differs, its arrival position, last known position and
			// actual inbound carrier are moved to the given arrival visit.
			if (LocTypeEnum.VESSEL.equals(mode)) {
				unit = getFinder().findAdvisedUnitByCarrierBestMatch(complex, ctr, inArrivalCarrierVisit);
				if (unit == null) {
					UnitFacilityVisit ufv = createContainerizedUnit(null, facility, inArrivalCarrierVisit, obCv, ctr, null, null, inLine);
					unit = ufv.getUfvUnit();
				} else {
					if (!inArrivalCarrierVisit.equals(unit.getUnitDeclaredIbCv())) {
						UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
						if (ufv == null) {
							throw BizFailure.create("null UFV for Unit" + unit);
						}
						LocPosition pos = LocPosition.createLocPosition(inArrivalCarrierVisit, null, null);
						ufv.setUfvArrivePosition(pos);
						ufv.updateLastKnownPosition(pos, null);
						ufv.updateActualIbCv(inArrivalCarrierVisit);
					}
				}
				// Category, freight kind and line are set on both the found and the created vessel
				// unit, so an advised unit's line is replaced here.
				unit.updateCategory(UnitCategoryEnum.IMPORT);
				unit.updateFreightKind(FreightKindEnum.FCL);
				unit.updateLineOperator(inLine);
			} else {
				// Non-vessel arrivals go through findOrCreateIncomingRoadUnit and are marked
				// EXPORT and FCL.
				UnitFacilityVisit ufv = findOrCreateIncomingRoadUnit(facility, inArrivalCarrierVisit, ctr);
				unit = ufv.getUfvUnit();
				unit.updateCategory(UnitCategoryEnum.EXPORT);
				unit.updateFreightKind(FreightKindEnum.FCL);
				unit.updateLineOperator(inLine);
			}
			LOGGER.warn("applyFlagToInboundUnit: created unit on-the-fly: " + unit);
		} else {
			// unit already in facility
			ScopedBizUnit existingLine = unit.getUnitLineOperator();
			// An existing line is replaced only when absent or UNK. A different real line is
			// rejected: existing ABC with a given XYZ raises UNITS__CANT_CHANGE_LINE naming the
			// unit, ABC and XYZ. A given line equal to the existing one changes nothing.
			if (existingLine == null || "UNK".equals(existingLine.getBzuId())) {
				// set it
				unit.updateLineOperator(inLine);
			} else if (inLine != null && !inLineIsUnk && !ObjectUtils.equals(inLine, existingLine)) {
				// do not change existing line
				throw BizViolation.create(InventoryPropertyKeys.UNITS__CANT_CHANGE_LINE, null, unit.getUnitId(), existingLine.getBzuId(), inLine.getBzuId());
			}
		}

		// Now make sure it is advised to the facility
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
		// Should the unit still have no live visit here, it is advised from the arrival carrier
		// position with the generic carrier visit, and an error is logged.
		if (ufv == null) {
			// somehow we didn't get it advised
			LOGGER.error("applyFlagToInboundUnit: UNEXPECTED! unit not advised to the facility.  Advising it now: " + unit);
			ufv = unit.adviseToFacility(facility, LocPosition.createLocPosition(inArrivalCarrierVisit, null, null),
					CarrierVisit.getGenericCarrierVisit(complex));
		}

		// Regardless of whether the unit existed in the facility somehow or was created on the fly, now apply any given flag.
		// We make two attempts - once assuming it is applied to the unit itself, and if that fails then we
		// assume that it is applied to the unit/carrier pair.
		ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
		// If the flag type is valid neither for the unit alone nor for the unit with the declared
		// inbound carrier, no flag is applied and no error is raised.
		if (servicesMgr.isFlagValid(unit.getLogicalEntityType(), inFlagTypeId, null)) {
			servicesMgr.applyFlag(inFlagTypeId, unit, null, inRefId, inNote);
		} else if (servicesMgr.isFlagValid(unit.getLogicalEntityType(), inFlagTypeId, getCtrDeclaredIbCarrierMfidString())) {
			servicesMgr.applyFlag(inFlagTypeId, unit, inArrivalCarrierVisit.getCvCvd(), inRefId, inNote);
		}
		return ufv;
	}

	/**
	 * Qualified id of the declared-inbound-carrier metafield, used as the extra qualifier when
	 * testing whether the flag is valid for the unit/carrier pair.
	 */
	private static String getCtrDeclaredIbCarrierMfidString() {
		return UnitEquipment.getCtrDeclaredIbCarrierMf().getQualifiedId();
	}

	/**
	 * Used by returnDeliveredUnitToYard. Everything depends on the parameters handed to the
	 * visit's rectify.
	 */
	@Override
	public void rectifyUfv(UnitFacilityVisit inUfv, RectifyParms inParms) throws BizViolation {
		inUfv.rectify(inParms);
	}

	/**
	 * Each overload in this group adds trailing arguments (port of discharge, parties, a
	 * make-active flag, agents) and calls the factory overload of the same shape. Any defaults for
	 * omitted arguments are left to the factory.
	 */
	@Override
	public UnitFacilityVisit findOrCreatePreadvisedUnit(final Facility inFacility,
														final String inEquipId,
														final EquipType inEqType,
														final UnitCategoryEnum inCategory,
														final FreightKindEnum inFreightKind,
														final ScopedBizUnit inLineOp,
														final CarrierVisit inIbCarrier,
														final CarrierVisit inObCarrier,
														final DataSourceEnum inDataSourceEnum,
														final String inRemark) throws BizViolation {
		return _unitFactory.findOrCreatePreadvisedUnit(inFacility, inEquipId, inEqType, inCategory, inFreightKind,
				inLineOp, inIbCarrier, inObCarrier, inDataSourceEnum, inRemark);
	}

	@Override
	public UnitFacilityVisit findOrCreatePreadvisedUnit(final Facility inFacility,
														final String inEquipId,
														final EquipType inEqType,
														final UnitCategoryEnum inCategory,
														final FreightKindEnum inFreightKind,
														final ScopedBizUnit inLineOp,
														final CarrierVisit inIbCarrier,
														final CarrierVisit inObCarrier,
														final DataSourceEnum inDataSourceEnum,
														final String inRemark,
														final RoutingPoint inPod) throws BizViolation {
		return _unitFactory.findOrCreatePreadvisedUnit(inFacility, inEquipId, inEqType, inCategory, inFreightKind,
				inLineOp, inIbCarrier, inObCarrier, inDataSourceEnum, inRemark, inPod);
	}

	@Override
	public UnitFacilityVisit findOrCreatePreadvisedUnit(final Facility inFacility,
														final String inEquipId,
														final EquipType inEqType,
														final UnitCategoryEnum inCategory,
														final FreightKindEnum inFreightKind,
														final ScopedBizUnit inLineOp,
														final CarrierVisit inIbCarrier,
														final CarrierVisit inObCarrier,
														final DataSourceEnum inDataSourceEnum,
														final String inRemark,
														final RoutingPoint inPod,
														final ScopedBizUnit inEquipmentOperator,
														final ScopedBizUnit inShipper,
														final ScopedBizUnit inTruckingCompany) throws BizViolation {
		return _unitFactory.findOrCreatePreadvisedUnit(inFacility, inEquipId, inEqType, inCategory, inFreightKind,
				inLineOp, inIbCarrier, inObCarrier, inDataSourceEnum, inRemark, inPod, inEquipmentOperator, inShipper, inTruckingCompany);
	}

	@Override
	public UnitFacilityVisit findOrCreatePreadvisedUnit(final Facility inFacility,
														final String inEquipId,
														final EquipType inEqType,
														final UnitCategoryEnum inCategory,
														final FreightKindEnum inFreightKind,
														final ScopedBizUnit inLineOp,
														final CarrierVisit inIbCarrier,
														final CarrierVisit inObCarrier,
														final DataSourceEnum inDataSourceEnum,
														final String inRemark,
														final RoutingPoint inPod,
														final ScopedBizUnit inEquipmentOperator,
														final ScopedBizUnit inShipper,
														final ScopedBizUnit inTruckingCompany,
														final boolean inMakeActive) throws BizViolation {
		return _unitFactory.findOrCreatePreadvisedUnit(inFacility, inEquipId, inEqType, inCategory, inFreightKind,
				inLineOp, inIbCarrier, inObCarrier, inDataSourceEnum, inRemark, inPod, inEquipmentOperator, inShipper,
				inTruckingCompany, inMakeActive);
	}

    @Override
    public UnitFacilityVisit findOrCreatePreadvisedUnit(final Facility inFacility,
                                                        final String inEquipId,
                                                        final EquipType inEqType,
                                                        final UnitCategoryEnum inCategory,
                                                        final FreightKindEnum inFreightKind,
                                                        final ScopedBizUnit inLineOp,
                                                        final CarrierVisit inIbCarrier,
                                                        final CarrierVisit inObCarrier,
                                                        final DataSourceEnum inDataSourceEnum,
                                                        final String inRemark,
                                                        final RoutingPoint inPod,
                                                        final ScopedBizUnit inEquipmentOperator,
                                                        final ScopedBizUnit inShipper,
                                                        final ScopedBizUnit inTruckingCompany,
                                                        final boolean inMakeActive,
                                                        final ScopedBizUnit inAgent) throws BizViolation {
        return _unitFactory.findOrCreatePreadvisedUnit(inFacility, inEquipId, inEqType, inCategory, inFreightKind,
            inLineOp, inIbCarrier, inObCarrier, inDataSourceEnum, inRemark, inPod, inEquipmentOperator, inShipper,
            inTruckingCompany, inMakeActive, inAgent);
    }

	@Override
	public UnitFacilityVisit findOrCreatePreadvisedUnit(Facility inFacility,
														String inEquipId,
														EquipType inEqType,
														UnitCategoryEnum inCategory,
														FreightKindEnum inFreightKind,
														ScopedBizUnit inLineOp,
														CarrierVisit inIbCarrier,
														CarrierVisit inObCarrier,
														DataSourceEnum inDataSourceEnum,
														String inRemark,
														RoutingPoint inPod,
														ScopedBizUnit inEquipmentOperator,
														ScopedBizUnit inShipper,
														ScopedBizUnit inTruckingCompany,
														boolean inMakeActive,
														ScopedBizUnit inAgent,
														ScopedBizUnit inAgent2) throws BizViolation {
		return _unitFactory.findOrCreatePreadvisedUnit(inFacility, inEquipId, inEqType, inCategory, inFreightKind,
				inLineOp, inIbCarrier, inObCarrier, inDataSourceEnum, inRemark, inPod, inEquipmentOperator, inShipper,
				inTruckingCompany, inMakeActive, inAgent, inAgent2);
	}

	/**
	 * The EDI variants take the equipment object as well as its id, plus an equipment class.
	 * Unlike the plain preadvise group, the shorter ones below fill some arguments here.
	 */
	@Override
	public UnitFacilityVisit findOrCreatePreadvisedUnitEdi(final Facility inFacility,
														   final String inEquipId,
														   final EquipType inEqType,
														   final Equipment inEquipment,
														   final UnitCategoryEnum inCategory,
														   final ScopedBizUnit inLineOp,
														   final CarrierVisit inIbCarrier,
														   final CarrierVisit inObCarrier,
														   final DataSourceEnum inDataSourceEnum,
														   final String inRemark,
														   final EquipClassEnum inEquipClassEnum,
														   final FreightKindEnum inFreightKindEnum) throws BizViolation {
		return _unitFactory.findOrCreatePreadvisedUnitEdi(inFacility, inEquipId, inEqType, inEquipment, inCategory,
				inLineOp, inIbCarrier, inObCarrier, inDataSourceEnum, inRemark, inEquipClassEnum, inFreightKindEnum);
	}

	@Override
	public UnitFacilityVisit findOrCreatePreadvisedUnitEdi(final Facility inFacility,
														   final String inEquipId,
														   final EquipType inEqType,
														   final Equipment inEquipment,
														   final UnitCategoryEnum inCategory,
														   final ScopedBizUnit inLineOp,
														   final CarrierVisit inIbCarrier,
														   final CarrierVisit inObCarrier,
														   final DataSourceEnum inDataSourceEnum,
														   final String inRemark,
														   final EquipClassEnum inEquipClassEnum) throws BizViolation {
		// Passes null for the freight kind.
		return _unitFactory.findOrCreatePreadvisedUnitEdi(inFacility, inEquipId, inEqType, inEquipment, inCategory,
				inLineOp, inIbCarrier, inObCarrier, inDataSourceEnum, inRemark, inEquipClassEnum, null);
	}

	@Override
	public UnitFacilityVisit findOrCreatePreadvisedUnitEdi(final Facility inFacility,
														   final String inEquipId,
														   final EquipType inEqType,
														   final Equipment inEquipment,
														   final UnitCategoryEnum inCategory,
														   final ScopedBizUnit inLineOp,
														   final CarrierVisit inIbCarrier,
														   final CarrierVisit inObCarrier,
														   final DataSourceEnum inDataSourceEnum,
														   final String inRemark,
														   final EquipClassEnum inEquipClassEnum,
														   final boolean inMakeActive) throws BizViolation {
		// Calls the fourteen-argument factory form with null for the port of discharge and for the
		// argument after the equipment class, keeping the caller's make-active flag.
		return _unitFactory.findOrCreatePreadvisedUnitEdi(inFacility, inEquipId, inEqType, inEquipment, inCategory,
				inLineOp, inIbCarrier, inObCarrier, inDataSourceEnum, inRemark, null, inEquipClassEnum, null, inMakeActive);
	}

	@Override
	public UnitFacilityVisit findOrCreatePreadvisedUnitEdi(final Facility inFacility,
														   final String inEquipId,
														   final EquipType inEqType,
														   final Equipment inEquipment,
														   final UnitCategoryEnum inCategory,
														   final ScopedBizUnit inLineOp,
														   final CarrierVisit inIbCarrier,
														   final CarrierVisit inObCarrier,
														   final DataSourceEnum inDataSourceEnum,
														   final String inRemark,
														   final RoutingPoint inPod,
														   final EquipClassEnum inEquipClassEnum) throws BizViolation {
		// Same fourteen-argument form, but with the caller's port of discharge, null after the
		// equipment class and make-active fixed to true.
		return _unitFactory.findOrCreatePreadvisedUnitEdi(inFacility, inEquipId, inEqType, inEquipment, inCategory,
				inLineOp, inIbCarrier, inObCarrier, inDataSourceEnum, inRemark, inPod, inEquipClassEnum, null, true);
	}

	/**
	 * Barge stowplan lookup without a facility list. The overloads below add the facility list and
	 * an arrival slot.
	 */
	@Override
	public UnitFacilityVisit findOrCreateBargeStowplanUnit(final Equipment inEq,
														   final CarrierVisit inVesselVisit,
														   final ScopedBizUnit inScopedBizUnit,
														   final Facility inUfvFacility,
														   final UnitCategoryEnum inUnitCategory) throws BizViolation {
		return _unitFactory.findOrCreateBargeStowplanUnit(inEq, inVesselVisit, inScopedBizUnit, inUfvFacility, inUnitCategory);
	}

	@Override
	public UnitFacilityVisit findOrCreateBargeStowplanUnit(final Equipment inEq,
														   final CarrierVisit inVesselVisit,
														   final ScopedBizUnit inScopedBizUnit,
														   final Facility inUfvFacility,
														   final List<Facility> inIftFcyList,
														   final UnitCategoryEnum inUnitCategory) throws BizViolation {

		// Passes null for the arrival slot.
		return findOrCreateBargeStowplanUnit(inEq, inVesselVisit, inScopedBizUnit, inUfvFacility, inIftFcyList, inUnitCategory, null);
	}

	@Override
	public UnitFacilityVisit findOrCreateBargeStowplanUnit(final Equipment inCtr,
														   final CarrierVisit inVesselVisit,
														   final ScopedBizUnit inScopedBizUnit,
														   final Facility inUfvFacility,
														   final List<Facility> inFcyList,
														   final UnitCategoryEnum inUnitCategory,
														   final String inArriveSlot) throws BizViolation {
		return _unitFactory.findOrCreateBargeStowplanUnit(inCtr, inVesselVisit, inScopedBizUnit, inUfvFacility, inFcyList, inUnitCategory, inArriveSlot);
	}

	/**
	 * Stowplan unit for a vessel visit. The overloads add an arrival slot, or a facility list with
	 * freight kind and category.
	 */
	@Override
	public UnitFacilityVisit findOrCreateStowplanUnit(final Equipment inEq,
													  final CarrierVisit inVesselVisit,
													  final ScopedBizUnit inScopedBizUnit,
													  final Facility inUfvFacility) throws BizViolation {
		return _unitFactory.findOrCreateStowplanUnit(inEq, inVesselVisit, inScopedBizUnit, inUfvFacility);
	}

	@Override
	public UnitFacilityVisit findOrCreateStowplanUnit(Equipment inCtr,
													  CarrierVisit inVesselVisit,
													  ScopedBizUnit inScopedBizUnit,
													  Facility inUfvFacility,
													  String inArriveSlot) throws BizViolation {
		return _unitFactory.findOrCreateStowplanUnit(inCtr, inVesselVisit, inScopedBizUnit, inUfvFacility, inArriveSlot);
	}

	@Override
	public UnitFacilityVisit findOrCreateStowplanUnit(final Equipment inEq,
													  final CarrierVisit inVesselVisit,
													  final ScopedBizUnit inScopedBizUnit,
													  final Facility inUfvFacility,
													  final List<Facility> inIftFcyList,
													  final FreightKindEnum inFreightKind,
													  final UnitCategoryEnum inCategoryEnum) throws BizViolation {

		// Passes null for the arrival slot, like the barge overload above.
		return findOrCreateStowplanUnit(inEq, inVesselVisit, inScopedBizUnit, inUfvFacility, inIftFcyList,
							inFreightKind, inCategoryEnum,null);
	}

	@Override
	public UnitFacilityVisit findOrCreateStowplanUnit(final Equipment inEq,
													  final CarrierVisit inVesselVisit,
													  final ScopedBizUnit inScopedBizUnit,
													  final Facility inUfvFacility,
													  final List<Facility> inIftFcyList,
													  final FreightKindEnum inFreightKind,
													  final UnitCategoryEnum inCategoryEnum,
													  final String inArriveSlot) throws BizViolation {

		return _unitFactory.findOrCreateStowplanUnit(inEq, inVesselVisit, inScopedBizUnit, inUfvFacility, inIftFcyList,
							inFreightKind, inCategoryEnum, inArriveSlot);
	}

	/**
	 * Also used by applyFlagToCtrUnitByArrivalCarrier when no advised vessel unit matches. There
	 * it is called with a null note, slot and orientation.
	 */
	@Override
	public UnitFacilityVisit createContainerizedUnit(String inCreateNote,
													 Facility inFacility,
													 CarrierVisit inIbCv,
													 CarrierVisit inObCv,
													 Equipment inPrimaryEq,
													 String inArriveSlot,
													 String inArriveOrientation,
													 final ScopedBizUnit inLineOperator) throws BizViolation {
		return _unitFactory.createContainerizedUnit(inCreateNote, inFacility, inIbCv, inObCv, inPrimaryEq, inArriveSlot,
				inArriveOrientation, inLineOperator);
	}

	/**
	 * Returns the unit rather than one visit, since the factory advises it to every facility.
	 */
	@Override
	public Unit createContainerizedUnitAdvisedToAllFacilities( final CarrierVisit inIbCv,
													  final CarrierVisit inObCv,
													  final Equipment inPrimaryEq,
													  final String inArriveSlot,
													  final String inArriveOrientation,
													  final ScopedBizUnit inLineOperator) throws BizViolation {
		return _unitFactory.createContainerizedUnitAdvisedToAllFacilities(inIbCv, inObCv, inPrimaryEq, inArriveSlot,
				inArriveOrientation, inLineOperator);
	}

	/**
	 * Payloads arrive as a raw Set, so element types are checked only downstream.
	 */
	@Override
	public UnitFacilityVisit findOrCreateOutgoingUnit(final Equipment inPrimaryEq,
                                                      final Chassis inChassis,
                                                      final Set inPayloadEqs,
                                                      final Accessory inAccessoryOnCtr,
                                                      final Accessory inAccessoryOnChs) throws BizViolation {
		return _unitFactory.findOrCreateOutgoingUnit(inPrimaryEq, inChassis, inPayloadEqs, inAccessoryOnCtr,
				inAccessoryOnChs);
	}

	@Override
	public void confirmUnitEquipment(final Unit inUnit,
                                     final Equipment inChassis,
                                     final Set inPayloadEqs,
                                     final Equipment inAccessoryOnCtr,
                                     final Equipment inAccessoryOnChs) throws BizViolation {
		_unitMountDismount.confirmUnitEquipment(inUnit, inChassis, inPayloadEqs, inAccessoryOnCtr, inAccessoryOnChs);
	}

	/**
	 * The extra flag allows more than one of something to be confirmed. What it permits is decided
	 * by the mount collaborator.
	 */
	@Override
	public void confirmUnitEquipment(final Unit inUnit,
									 final Equipment inChassis,
									 final Set inPayloadEqs,
									 final Equipment inAccessoryOnCtr,
									 final Equipment inAccessoryOnChs,
									 final boolean inMultiAllowed) throws BizViolation {
		_unitMountDismount.confirmUnitEquipment(inUnit, inChassis, inPayloadEqs, inAccessoryOnCtr, inAccessoryOnChs,
				inMultiAllowed);
	}

	/**
	 * A null list is a no-op. Each element must be a UnitFacilityVisit or the cast fails, and
	 * units processed before that element have already been returned to storage.
	 */
	@Override
	public void returnUnitsToStorage(final List inUnitFacilityVisits) throws BizViolation {
		// Return the unit of each given UFV to storage
		if (inUnitFacilityVisits != null) {
			for (final Object inUnitFacilityVisit : inUnitFacilityVisits) {
				final UnitFacilityVisit ufv = (UnitFacilityVisit) inUnitFacilityVisit;

				final Unit unit = ufv.getUfvUnit();
				unit.returnToStorageUnit();
			}
		}
	}

    @Override
    public Unit updatePinNbr(final Unit inUnit, final String inPinNbr) throws BizViolation {
		return _inventoryUpdateManager.updatePinNbr(inUnit, inPinNbr);
    }

	/**
	 * Trucking company by gkey here, and by FieldChange in the next overload.
	 */
	@Override
	public void updateTruckingCo(final Unit inUnit, final Serializable inTrkCoGkey) {
		_inventoryUpdateManager.updateTruckingCo(inUnit, inTrkCoGkey);
	}

	@Override
	public void updateTruckingCo(final Unit inUnit, final FieldChange inFc) {
		_inventoryUpdateManager.updateTruckingCo(inUnit, inFc);
	}

	/**
	 * Damages are cleared on the equipment, not on a unit, through the purge collaborator.
	 */
	@Override
	public void clearDamages(final Equipment inEquipment) {
		_unitPurge.clearDamages(inEquipment);
	}

	/**
	 * The two-field sort context may be null. The shorter overload below passes null for it.
	 */
	@Override
	public Map getReeferUnitAreasNeedingAttention(final UserContext inUserContext,
												  final MessageCollector inOutMessageCollector,
												  final boolean inBypassInstanceSecurity,
												  final IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
		return _unitReefer.getReeferUnitAreasNeedingAttention(inUserContext, inOutMessageCollector, inBypassInstanceSecurity, inTwoFieldSortQueryContext);
	}

	@Override
	public Map getReeferUnitAreasNeedingAttention(final UserContext inUserContext,
												  final MessageCollector inOutMessageCollector,
												  final boolean inBypassInstanceSecurity) {
		return _unitReefer.getReeferUnitAreasNeedingAttention(inUserContext, inOutMessageCollector, inBypassInstanceSecurity, null);
	}

	/**
	 * Reefers in one yard area. The working-time threshold is handed through, and how it is read
	 * is left to the reefer collaborator.
	 */
	@Override
	public Map getReeferUnitsInYardAreaNeedingAttention(final UserContext inUserContext,
														final MessageCollector inOutMessageCollector,
														final String inYardArea,
														final boolean inBypassInstanceSecurity,
														final Long inIsWorkingTimeThreshold,
														final IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
		return _unitReefer.getReeferUnitsInYardAreaNeedingAttention(inUserContext, inOutMessageCollector, inYardArea,
				inBypassInstanceSecurity, inIsWorkingTimeThreshold, inTwoFieldSortQueryContext);
	}

	@Override
	public Map getReeferUnitsInYardAreaNeedingAttention(final UserContext inUserContext,
														final MessageCollector inOutMessageCollector,
														final String inYardArea,
														final boolean inBypassInstanceSecurity,
														final Long inIsWorkingTimeThreshold) {
		return _unitReefer.getReeferUnitsInYardAreaNeedingAttention(inUserContext, inOutMessageCollector, inYardArea,
				inBypassInstanceSecurity, inIsWorkingTimeThreshold);
	}

	/**
	 * Updates the reefer of the visit with the given gkey from the update map, reporting through
	 * the supplied collector.
	 */
	@Override
	public void updateReefer(final UserContext inUserContext,
							 final MessageCollector inOutMessageCollector,
							 final Serializable inUfvGkey,
							 final Map inUpdateData) throws BizViolation {
		_inventoryUpdateManager.updateReefer(inUserContext, inOutMessageCollector, inUfvGkey, inUpdateData);
	}

	// Delegates as a manned flow invocation
	@Override
	public void dischargeAndReplanUnitThruXPS( final String inCheShortName,
											   final VisitDetails inVvd,
											   final String[] inDigits,
											   final String[] inDoorDirection,
											   final Boolean[] inReplanCntrs,
											   final String[] inLanes,
											   final String inTier,
											   final String inChassis,
											   final LiftModeEnum inLiftModeEnum)
			throws BizViolation {
		// Fixes the manned-flow flag to true.
		dischargeAndReplanUnitThruXPS(inCheShortName, inVvd, inDigits, inDoorDirection, inReplanCntrs, inLanes, inTier,
				inChassis, inLiftModeEnum, true);
	}

	/**
	 * Deprecated form that takes the manned-flow flag explicitly and forwards it with the door
	 * directions to the collaborator.
	 */
	@Deprecated
	@Override
	public void dischargeAndReplanUnitThruXPS( final String inCheShortName,
											   final VisitDetails inVvd,
											   final String[] inDigits,
											   final String[] inDoorDirections,
											   final Boolean[] inReplanCntrs,
											   final String[] inLanes,
											   final String inTier,
											   final String inChassis,
											   final LiftModeEnum inLiftModeEnum,
											   final boolean inInvokedViaMannedFlow)
			throws BizViolation {
		_unitLoadDischarge.dischargeAndReplanUnitThruXPS(inCheShortName, inVvd, inDigits, inDoorDirections,
				inReplanCntrs, inLanes, inTier, inChassis, inLiftModeEnum, inInvokedViaMannedFlow);

	}

	/**
	 * Single tier and chassis. The overload below takes per-unit arrays of slots, tiers and
	 * chassis.
	 */
	@Override
	@SuppressWarnings({"unchecked"})
	public void dischargeUnit(final String inCheShortName,
							  final VisitDetails inVvd,
							  final String[] inDigits,
							  final Boolean[] inReplanCntrs,
							  final String[] inLanes,
							  final String inTier,
							  final String inChassis,
							  final LiftModeEnum inLiftModeEnum,
							  final boolean inInvokedViaMannedFlow)
			throws BizViolation {

		_unitLoadDischarge.dischargeUnit(inCheShortName, inVvd, inDigits, inReplanCntrs, inLanes, inTier,
				inChassis, inLiftModeEnum, inInvokedViaMannedFlow);
	}

	// Delegates as a manned flow invocation
	@SuppressWarnings({"unchecked"})
	@Override
	public void dischargeUnit(final String inCheShortName,
							  final VisitDetails inVvd,
							  final String[] inDigits,
							  final Boolean[] inReplanCntrs,
							  final String[] inLanes,
							  @Nullable final String[] inSlots,
							  final String[] inTiers,
							  final String[] inChassis,
							  final LiftModeEnum inLiftModeEnum)
			throws BizViolation {
		dischargeUnit(inCheShortName, inVvd, inDigits, inReplanCntrs, inLanes, inSlots, inTiers, inChassis, inLiftModeEnum, true);
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void dischargeUnit(final String inCheShortName,
							  final VisitDetails inVvd,
							  final String[] inDigits,
							  final Boolean[] inReplanCntrs,
							  final String[] inLanes,
							  @Nullable final String[] inSlots,
							  final String[] inTiers,
							  final String[] inChassis,
							  final LiftModeEnum inLiftModeEnum,
							  final boolean inInvokedViaMannedFlow)
			throws BizViolation {

		_unitLoadDischarge.dischargeUnit(inCheShortName, inVvd, inDigits, inReplanCntrs, inLanes, inSlots, inTiers,
				inChassis, inLiftModeEnum, inInvokedViaMannedFlow);
	}

	/**
	 * Deprecated. It calls the same collaborator method as dischargeUnit with manned flow fixed to
	 * true, so the two give the same result for the same arguments.
	 */
	@Deprecated
	@Override
	@SuppressWarnings({"unchecked"})
	public void dischargeUnitThruXPS(final String inCheShortName,
									 final VisitDetails inVvd,
									 final String[] inDigits,
									 final Boolean[] inReplanCntrs,
									 final String[] inLanes,
									 final String inTier,
									 final String inChassis,
									 final LiftModeEnum inLiftModeEnum)
			throws BizViolation {

		boolean invokedViaMannedFlow = true;

		_unitLoadDischarge.dischargeUnit(inCheShortName, inVvd, inDigits, inReplanCntrs, inLanes, inTier,
				inChassis, inLiftModeEnum, invokedViaMannedFlow);

	}

	/**
	 * Deprecated array form of the above, again with manned flow true and slots allowed to be
	 * null.
	 */
	@Deprecated
	@SuppressWarnings({"unchecked"})
	@Override
	public void dischargeUnitThruXPS(final String inCheShortName,
									 final VisitDetails inVvd,
									 final String[] inDigits,
									 final Boolean[] inReplanCntrs,
									 final String[] inLanes,
									 @Nullable final String[] inSlots,
									 final String[] inTiers,
									 final String[] inChassis,
									 final LiftModeEnum inLiftModeEnum)
			throws BizViolation {
		boolean invokedViaMannedFlow = true;
		_unitLoadDischarge.dischargeUnit(inCheShortName, inVvd, inDigits, inReplanCntrs, inLanes, inSlots, inTiers,
				inChassis, inLiftModeEnum, invokedViaMannedFlow);
	}

	/**
	 * Validates bin and action, builds a SetMenWorkingInArea Bento message and lets a pre-dispatch
	 * hook replace it. It then sends the message through the ecHandler bean and turns the response
	 * into success or a thrown error. The post-dispatch hook in the finally block sees the same
	 * map, including MW_XPS_RESULT and MW_XPS_ERR_MSG whenever they were set.
	 */
	@Override
	public void updateMenWorkingInXPS(final String inProtectedBinName, final String inMenWorkingAction)
			throws BizViolation {
		String commonMsgContents = "bin= " + inProtectedBinName + " action= " + inMenWorkingAction;
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("updateMenWorkingInXps called with bin=" + inProtectedBinName + " " + "action" + "="
								+ inMenWorkingAction);
		}
		// An empty or null bin or action is logged and rejected before any message is built or
		// sent.
		if (StringUtils.isEmpty(inProtectedBinName)) {
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.MEN_WORKING_UPDATE_INVALID_BIN, null,
					commonMsgContents);
			LOGGER.error(bv);
			throw bv;
		}

		if (StringUtils.isEmpty(inMenWorkingAction)) {
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.MEN_WORKING_UPDATE_INVALID_ACTION, null,
					commonMsgContents);
			LOGGER.error(bv);
			throw bv;
		}

		// first format the set men working message and send it to the XPS
		IEcHandler ec = (IEcHandler) Roastery.getBean("ecHandler");
		int messageId = 20015; // Bento Msg to set/unset men working in an area

		//get the scope parameters to log
		String op = ContextHelper.getThreadOperator().getOprId();
		String complex = ContextHelper.getThreadComplex().getCpxId();
		String fcy = ContextHelper.getThreadFacility().getFcyId();
		String userId = ContextHelper.getThreadUserId();
		String scopeString = op + "/" + complex + "/" + fcy;

		// Set up the bento mesage
		BentoNode setMenWorkingNode = new BentoNode("SetMenWorkingInArea");
		// The outer node and its child share the name SetMenWorkingInArea. The row and column
		// extents are fixed strings, and only user, bin and action vary.
		BentoNode range = setMenWorkingNode.addNewChildNode("SetMenWorkingInArea");
		range.addString("userName", userId);
		range.addString("binName", inProtectedBinName);
		range.addString("action", inMenWorkingAction);
		range.addString("rowExtent", "1");
		range.addString("columnExtent", "-1");

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Constructed Message ID :" + messageId);
			LOGGER.info("at scope: " + scopeString);
			LOGGER.info("Constructed Message : " + range.writeToBentoTextString());
		}
		// Customization for pre men working call
		Map gvyArgs = new HashMap();
		// The hook can swap the message by putting a different node under MEN_WORKING_BENTO. The
		// application name tells it which program is calling.
		gvyArgs.put("MEN_WORKING_BENTO", setMenWorkingNode);
		gvyArgs.put(InventoryBizMetafield.RDT_APPLICATION_NAME, "YardInventoryProgram");

		// Run the custom pre-processing, which may override the men working message
		ReeferMonitorMobileHelper.preXpsDispatchMenWorkingCustomCode(gvyArgs);

		//check of groovy has overriden the bento request
		BentoNode overridenBento = (BentoNode) gvyArgs.get ("MEN_WORKING_BENTO");
		// If the groovy code has overriden the message
		if (overridenBento != null && setMenWorkingNode != overridenBento) {
			LOGGER.warn("Men Working Bento Message is replaced by the groovy code ");
			LOGGER.warn("Original Bento: \n"+setMenWorkingNode);
			LOGGER.warn("Overriden Bento from Groovy: \n"+overridenBento);
			setMenWorkingNode = overridenBento;
		}

		try {
			Message msg = new Message(messageId);
			setMenWorkingNode.writeToStream(msg);
			// The yard comes from the thread context, and the false flag is passed to the handler
			// unchanged.
			Message response = ec.handleVesselDischarge(msg, ContextHelper.getThreadYard(), false);

			if (null != response) {
				Map<String, Object> resultFromXPS = extractMenWorkingResponseFromBentoMessage(response);
				Boolean xpsResultCode = (Boolean) resultFromXPS.get("success");
				// A missing success entry counts as failure, which covers responses that
				// extractMenWorkingResponseFromBentoMessage could not read.
				Boolean isSuccess = (xpsResultCode != null && xpsResultCode);
				//Add the results to groovy args
				gvyArgs.put("MW_XPS_RESULT", xpsResultCode);

				if (!isSuccess) {
					Object errFromXPS = resultFromXPS.get("error-message");
					if (errFromXPS == null) {
						// Used only when the response held no error attribute. The text then goes
						// into the violation and the hook arguments.
						errFromXPS = "UNKNOWN error from XPS during Men Working Status setting. Failed to extract from response";
					}
					// Add the error message to groovy args
					gvyArgs.put("MW_XPS_ERR_MSG", errFromXPS);

					throw BizViolation.create(InventoryPropertyKeys.MEN_WORKING_UPDATE_FAILEDT, null, errFromXPS);
				}
			} else {
				// No response at all is a BizFailure, whereas a negative response is a
				// BizViolation carrying the remote error text.
				BizFailure bf = BizFailure.create(InventoryPropertyKeys.MEN_WORKING_UPDATE_FAILEDT, null, commonMsgContents);
				LOGGER.error(bf);
				throw bf;
			}
		} catch (IOException xpsException) {
			// A stream error while writing or sending becomes a BizFailure with the exception's
			// localized message, and is logged with its stack trace.
			BizFailure bf = BizFailure.create(ArgoPropertyKeys.XPS_TPC_ERROR, null, xpsException.getLocalizedMessage());
			LOGGER.error(bf, xpsException);
			throw bf;

		} finally {
			// This block will be executed after the completion(success/fail) of men working update to XPS.
			ReeferMonitorMobileHelper.postXpsDispatchMenWorkingCustomCode(gvyArgs);
		}
	}

	@Override
	public void loadUnit(final List<UnitFacilityVisit> inUfvList,
						 final VisitDetails inVvd,
						 final String inCheShortName,
						 final String[] inDigits,
						 final String[] inLoc,
						 final LiftModeEnum inLiftModeEnum) throws BizViolation {
		// Builds the transaction info from the visit details and CHE name only, with the lift mode
		// set and manned flow set to true.
		final LoadDischargeTransactionInfo loadData = new LoadDischargeTransactionInfo(inVvd, inCheShortName)
						.setLiftModeEnum(inLiftModeEnum)
						.setInvokedViaMannedFlow(true);
		loadUnit(loadData);
	}

	@Override
	public void loadUnit(@NotNull final LoadDischargeTransactionInfo inLoadData) throws BizViolation {
		_unitLoadDischarge.loadUnit(inLoadData);
	}

	/**
	 * Same setup as loadUnit above, with the position response map passed on to the two-argument
	 * loadUnit.
	 */
	@Override
	public void loadUnitThruXPS(final List<UnitFacilityVisit> inUfvList,
								final VisitDetails inVvd,
								final String inCheShortName,
								final String[] inDigits,
								final String[] inLoc,
								final Map<String, Object> inPosResponseFromXPS,
								final LiftModeEnum inLiftModeEnum) throws BizViolation {
		final LoadDischargeTransactionInfo loadData = new LoadDischargeTransactionInfo(inVvd, inCheShortName)
				.setLiftModeEnum(inLiftModeEnum)
				.setInvokedViaMannedFlow(true);
		loadUnit(loadData, inPosResponseFromXPS);
	}

	@Override
	public void loadUnit(@NotNull final LoadDischargeTransactionInfo inLoadData,
						 final Map<String, Object> inPosResponseFromXPS)
			throws BizViolation {
		_unitLoadDischarge.loadUnit(inLoadData, inPosResponseFromXPS);
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void railLoadUnitThruXPS(final UnitFacilityVisit inUfv,
									final String inCheShortName,
									final String inDigit,
									final String inLoc) throws BizViolation {
		// The ThruXPS name is kept as an entry point. The work is identical to railLoadUnit.
		railLoadUnit(inUfv, inCheShortName, inDigit, inLoc);
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void railLoadUnit(final UnitFacilityVisit inUfv,
							 final String inCheShortName,
							 final String inDigit,
							 final String inLoc) throws BizViolation {
		_unitLoadDischarge.railLoadUnit(inUfv, inCheShortName, inDigit, inLoc);
	}

		@Override
	public Boolean computeUnitPlacardMismatch(final Hazards inHazards, final Collection<Placard> inObservedPlacards) {
		// Both helper results are sets of placard ids. An empty set means no offending placard of
		// that kind.
		boolean areAllObservedPlacardsPermitted = Hazards.getPlacardIdsNotPermitted(inHazards, inObservedPlacards).isEmpty();
		boolean areAllRequiredPlacardsPresent = Hazards.getPlacardIdsMissing(inHazards, inObservedPlacards).isEmpty();

		// A mismatch exists when any observed placard is not permitted or any required one is
		// missing. For example, hazards requiring placard A with A and a forbidden B observed give
		// true, and A alone gives false.
		return !areAllObservedPlacardsPermitted || !areAllRequiredPlacardsPresent;
	}



	/**
	 * Pea method for unit category resolution.
	 *
	 * @param inPol                POL
	 * @param inPod                POD1
	 * @param inCurrentPort        The routing point where this thing is currently. Not the CVs port
	 * @param inTranshipmentPort   null here is okay
	 * @param inIbCv               Inbound carrier visit
	 * @return Unit category
	 */
	@Override
	@Nullable
	public UnitCategoryEnum deriveUnitCategory(final RoutingPoint inPol,
											   final RoutingPoint inPod,
											   final RoutingPoint inCurrentPort,
											   final RoutingPoint inTranshipmentPort,
											   final CarrierVisit inIbCv) {
		// Stays null when no rule matches. That happens with no inbound visit and a current port
		// other than the POL, or with an inbound visit that has no visit details and whose POD is
		// neither the current port nor its facility's point.
		UnitCategoryEnum category = null;

		RefCountry polCntry = null;
		RefCountry podCntry = null;
		// Countries come from each point's UN location, which is dereferenced without a null test.
		if (inPol != null) {
			polCntry = inPol.getPointUnLoc().getUnlocCntry();
		}
		if (inPod != null) {
			podCntry = inPod.getPointUnLoc().getUnlocCntry();
		}

		// DOMESTIC requires the config switch, POL and POD in the same known country, a current
		// port in that country, and the current port equal to the POD. The current port is
		// dereferenced here only once the earlier conditions pass.
		if ((InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY.isOn(ContextHelper.getThreadUserContext())) && polCntry != null && podCntry != null && ObjectUtils.equals(polCntry, podCntry)
				// these are cheap to do since they just compare the keys
				&& ObjectUtils.equals(polCntry, inCurrentPort.getPointUnLoc().getUnlocCntry())
				&& ObjectUtils.equals(inPod, inCurrentPort)) {
				// POL and POD are in the same country and this is the POD
			category = UnitCategoryEnum.DOMESTIC;
		} else if (inIbCv != null) {
			// IMPORT when the POD is the current port or the inbound facility's routing point.
			// ObjectUtils.equals treats two nulls as equal, so a null POD with a null current port
			// also gives IMPORT.
			if (ObjectUtils.equals(inCurrentPort, inPod) || ObjectUtils.equals(inIbCv.getCvFacility() == null? null : inIbCv.getCvFacility().getFcyRoutingPoint(), inPod)) {
					// the POD is this port
					category = UnitCategoryEnum.IMPORT;
			} else {
					// Itinerary tests apply only when the POL is on the inbound visit's itinerary.
					// Otherwise the code falls straight to the Export/Through choice below.
					VisitDetails vvd = inIbCv.getCvCvd();
					if (vvd != null) {
						CarrierItinerary itin = vvd.getCvdItinerary();
						if (itin != null && itin.isPointInItinerary(inPol)) {

							if (itin.isPointInItinerary(inPod)) {

								// POD is part of this Itinerary
								Facility currentFcy = inIbCv.getCvFacility();

								// With the POD on the itinerary, a relay POD at the inbound
								// facility gives IMPORT. Being a sub-point of the current port or
								// facility point, or having that port as the transshipment port,
								// gives TRANSSHIP.
								if (currentFcy != null && currentFcy.isRelayPoint(inPod)) {
									category = UnitCategoryEnum.IMPORT;
								} else if ((itin.isSubPoint(null, inCurrentPort, inPod))
									|| itin.isSubPoint(null, inIbCv.getCvFacility() == null ? null : inIbCv.getCvFacility().getFcyRoutingPoint(), inPod)
									|| ObjectUtils.equals(inTranshipmentPort, inCurrentPort)
									|| ObjectUtils.equals(inTranshipmentPort, inIbCv.getCvFacility() == null ? null : inIbCv.getCvFacility().getFcyRoutingPoint())) {
									category = UnitCategoryEnum.TRANSSHIP;
								}
								// otherwise fall through to Export or Through
							} else {
								// POD not part of ITIN
								if (itin.isSubPoint(null, inCurrentPort, inPod) || itin.isSubPoint(null, inIbCv.getCvFacility() == null ? null : inIbCv.getCvFacility().getFcyRoutingPoint(), inPod)
									|| ObjectUtils.equals(inTranshipmentPort, inCurrentPort) || ObjectUtils.equals(inTranshipmentPort, inIbCv.getCvFacility() == null ? null : inIbCv.getCvFacility().getFcyRoutingPoint())) {
									// Without the relay test this is the same sub-point and
									// transshipment-port check as the branch above.
									category = UnitCategoryEnum.TRANSSHIP;
								}
							}
						}
						// Anything not yet classified is EXPORT when the current port is the POL
						// and THROUGH otherwise. For example, POL Q, POD R and current port S with
						// no transshipment match give THROUGH.
						if (category == null) {
							if (ObjectUtils.equals(inCurrentPort, inPol)) {
								category = UnitCategoryEnum.EXPORT;
							} else {
								category = UnitCategoryEnum.THROUGH;
							}
						}
					}
			}
		} else if (ObjectUtils.equals(inCurrentPort, inPol)) {
			// With no inbound visit, the only possible answer is EXPORT at the POL. Everything
			// else leaves the result null.
			category = UnitCategoryEnum.EXPORT;
		}
		return category;
	}

	/**
	 * Finds whether any unit in the yard of the facility is routed to the given group
	 * @param inFacility Facility where to query
	 * @param inGroup Group with which to find
	 * @return true if unit is in same group
	 */
	@Override
	public Boolean isAnyUnitInYardForGroupId(final Facility inFacility, final Group inGroup){
		// Selects visits in the facility in state S40_YARD whose unit gkey is among units routed
		// to the group's gkey, and returns true if the list is non-empty. inGroup and inFacility
		// are dereferenced, so neither may be null.
		Boolean retValue = false;
		final DomainQuery unitQuery = QueryUtils.createDomainQuery("Unit")
														.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_RTG_GROUP, inGroup.getGrpGkey()));
		DomainQuery ufvQuery = QueryUtils.createDomainQuery("UnitFacilityVisit")
											.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()))
											.addDqPredicate(PredicateFactory.eq(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD))
											.addDqPredicate(PredicateFactory.subQueryIn(unitQuery, UnitField.UFV_UNIT_GKEY));

		List unitList = _hibernateApi.findEntitiesByDomainQuery(ufvQuery);

		if (!unitList.isEmpty()) {
				retValue = true;
		}
		return retValue;
	}

	/*
		Map	returned back:
		Key				Value
		success			Boolean true / false
		error-message	String/Object containing the server error message, from the XPS (when success false)
				**/
	@NotNull
	private static Map<String, Object> extractMenWorkingResponseFromBentoMessage(Message inMsg)
			throws BizViolation {
		// Reads a response node whose attributes include an integer result and an optional error
		// text. It returns success true when result is zero or more, success false with
		// error-message when result is negative, and no success key when the data or node name
		// does not fit.
		Map<String, Object> resultMap = new HashMap<String, Object>();

		boolean result = false;
		MemoryStream mStream = inMsg.getData();
		// Seeds the key result, but callers read success. Without a readable response node the map
		// has no success entry, and updateMenWorkingInXPS treats that as failure.
		resultMap.put("result", result);
		if (mStream != null) {
			mStream.prepareToRead();
			try {
				final BentoNode resultNode = new BentoNode(inMsg);
				// Only a node named response, in any letter case, is read. Any other node returns
				// the map without a success key.
				if (!"response".equalsIgnoreCase(resultNode.getName())) {
					return resultMap;
				}
				for (Iterator<BentoAttribute> bentoAttribIterator = resultNode.getAttributesIterator(); bentoAttribIterator.hasNext(); ) {
					BentoAttribute ba = bentoAttribIterator.next();
					Object attribValue = ba.getValueAsObject();
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("Men Working Bento Response has attribute " + ba.getName() + " with value : " + attribValue);
					}
					// Re-read on every attribute pass, so success is set only when the node has at
					// least one attribute. For example, result -2 with error "E" gives success
					// false and error-message "E", and result 0 gives success true.
					Integer success = resultNode.getInteger("result");
					result = (success != null && success >= 0);
					// The error text is kept only when result marks failure, so an error attribute
					// on a successful response is ignored.
					if (!result && "error".equalsIgnoreCase(ba.getName())) {
						resultMap.put("error-message", attribValue.toString());
					}
					resultMap.put("success", result);
				}
			} catch (IOException e) {
				// A read failure here is a BizViolation. The same key is raised as a BizFailure
				// when the send itself fails in the caller.
				throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Bento Response from XPS for operation : " + resultMap.get("success"));
		}
		return resultMap;
	}

   @Override
   public Map<LocPosition,List<Serializable>> findAllInterestedUfvsBySlot(@NotNull final Yard inYard,
																		  @NotNull final List<LocPosition> inPositions ,
																		  @NotNull final EquipBasicLengthEnum inEqLength) throws BizViolation {
	   // A null position list yields an empty map without querying. Otherwise the finder's result,
	   // keyed by position, is returned as is.
	   Map<LocPosition, List<Serializable>> ufvsByPosition = new HashMap<>();
	   if (inPositions != null) {
	      ufvsByPosition = getFinder().findAllUfvsByPosition(inPositions.toArray(new LocPosition[inPositions.size()]));
	   }
		return ufvsByPosition;
   }

	@Override
	public void railDischargeUnitThruXPS(final String inCheShortName,
										 final String[] inDigits,
										 final String inChassisId,
										 final String[] inLanes)
			throws BizViolation {
		// Delegates to railDischargeUnit. The five-argument pair below adds a slot on carriage.
		railDischargeUnit(inCheShortName, inDigits, inChassisId, inLanes);
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public void railDischargeUnit(final String inCheShortName,
								  final String[] inDigits,
								  final String inChassisId,
								  final String[] inLanes)
			throws BizViolation {
		_unitLoadDischarge.railDischargeUnit(inCheShortName, inDigits, inChassisId, inLanes);
	}

    @Override
    public void railDischargeUnitThruXPS(final String inCheShortName,
                                         final String[] inDigits,
                                         final String inChassisId,
                                         final String[] inLanes,
                                         final String inSlotOnCarriage)
            throws BizViolation {
        railDischargeUnit(inCheShortName, inDigits, inChassisId, inLanes, inSlotOnCarriage);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void railDischargeUnit(final String inCheShortName,
                                  final String[] inDigits,
                                  final String inChassisId,
                                  final String[] inLanes,
                                  final String inSlotOnCarriage)
            throws BizViolation {
        _unitLoadDischarge.railDischargeUnit(inCheShortName, inDigits, inChassisId, inLanes, inSlotOnCarriage);
    }

	/**
	 * The whole request node is handed to the mount collaborator, which decides between attach and
	 * detach.
	 */
	@Override
	public void handleBentoReqeustAttachOrDetachEq(BentoNode inBentoNode) throws BizViolation {
		_unitMountDismount.handleBentoReqeustAttachOrDetachEq(inBentoNode);
	}

	/**
	 * The visit gkeys are passed through unresolved. The second overload adds a slot on carriage,
	 * and divorceRequest takes a yard position for the separated unit.
	 */
	@Override
	public void marryRequest(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey) throws BizViolation {
		_unitMountDismount.marryRequest(inPrimaryUyvGkey, inAttachedUyvGkey);
	}

	@Override
	public void marryRequest(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey, String inSlotOnCarriage) throws BizViolation {
		_unitMountDismount.marryRequest(inPrimaryUyvGkey, inAttachedUyvGkey, inSlotOnCarriage);
	}

	@Override
	public void divorceRequest(Serializable inPrimaryUyvGkey, String inYardPosition) throws BizViolation {
		_unitMountDismount.divorceRequest(inPrimaryUyvGkey, inYardPosition);
	}

	/**
	 * Returns the collaborator's message collector, so callers can inspect problems before calling
	 * marryRequest.
	 */
	@Override
	public MessageCollector validateMarryRequest(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey)
			throws BizViolation {
		return _unitMountDismount.validateMarryRequest(inPrimaryUyvGkey, inAttachedUyvGkey);
	}

	/**
	 * Chassis-attach validation reported through a collector rather than thrown. The slot on
	 * carriage in the overload below may be null.
	 */
	@Override
	public MessageCollector validateAttachChs(final Unit inUnit, final Chassis inChs) {
		return _unitMountDismount.validateAttachChs(inUnit, inChs);
	}

    @Override
    public MessageCollector validateAttachChs(final Unit inUnit,
											  final Chassis inChs,
											  @Nullable final String inSlotOnCarriage) {
        return _unitMountDismount.validateAttachChs(inUnit, inChs, inSlotOnCarriage);
    }

	@Override
	public Map<String, Object> requestXPSForLoadPosition(@NotNull final String[] inUnitIds,
														 @NotNull final String inPow,
														 @NotNull final String inVesselVisitRef,
														 @NotNull final String inMode) throws BizViolation {
		// Asks for load positions for the given unit ids, point of work, vessel visit reference
		// and mode, and returns the collaborator's response map.
		return _unitLoadDischarge.requestXPSForLoadPosition(inUnitIds, inPow, inVesselVisitRef, inMode);
	}

	private UnitFinder getFinder() {
		// Looked up on every call rather than cached in a field.
		return (UnitFinder) Roastery.getBean("unitFinder");
	}

	@Override
	public boolean canUpdateIbCvAndPosition(UnitFacilityVisit inUfv, CarrierVisit inNewIbCv) {
		// The can-update rules and the TBA train test live in EdiUnitHelper. These four methods
		// expose them through the manager interface.
		return EdiUnitHelper.canUpdateIbCvAndPosition(inUfv, inNewIbCv);
	}

	@Override
	public boolean canUpdateIbCvAndPosition(CarrierVisit inNewIbCv, final CarrierVisit inCurrentIbCv) {
		return EdiUnitHelper.canUpdateIbCvAndPosition(inNewIbCv, inCurrentIbCv);
	}

	@Override
	public boolean canUpdateObCv(CarrierVisit inNewObCv, final CarrierVisit inCurrentObCv) {
		return EdiUnitHelper.canUpdateObCv(inNewObCv, inCurrentObCv);
	}

	@Override
	public boolean isTbaTrain(CarrierVisit inCv) {
		return EdiUnitHelper.isTbaTrain(inCv);
	}



	/**
	 * Returns the UFV only if there is exactly one match; throws a violation if there are none or more than one.
	 */
	@Override
	public UnitFacilityVisit findActiveUfvForUnitDigits(final String inUnitDigits) throws BizViolation {
		// Passes no query constraints and a full rather than prefix search.
		return findActiveUfvForUnitDigits(inUnitDigits,null);
	}

	/**
	 * Finds and returns the unit facility visit matching the unit id search criteria.
	 * Throws a violation if there are none or more than one.
	 */
	@Override
	public UnitFacilityVisit findActiveUfvForUnitDigits(final String inUnitDigits,  @Nullable final PredicateIntf inQueryConstraints) throws BizViolation {
		return findActiveUfvForUnitDigits(inUnitDigits,  inQueryConstraints, false);
	}
	/**
	 * Finds and returns the unit facility visit matching the unit id search criteria.
	 * Throws a violation if there are none or more than one.
	 */
	@Override
	public UnitFacilityVisit findActiveUfvForUnitDigits(final String inUnitDigits, @Nullable final PredicateIntf inQueryConstraints, boolean inPrefixSearchOnly) throws BizViolation {

		// Empty or null digits skip the query and fail as no active units. A count of 3 fails as
		// too many, naming the count and the digits. Only a count of exactly 1 goes on to load the
		// visit by the gkey in the first row.
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		int totalResultCount = 0;
        QueryResult queryResult = null;
		if (!StringUtils.isEmpty(inUnitDigits)) {
			// The total count reports every match, while the visit is read from row 0 of the
			// result.
			queryResult = unitFinder.doUfvQuery(inUnitDigits,inQueryConstraints, 1, false, inPrefixSearchOnly);
			totalResultCount = queryResult.getTotalResultCount();
		}
		if (totalResultCount == 0) {

			throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, inUnitDigits);
		}
		if (totalResultCount > 1) {
			throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY_OF_SPECIFIC_DIGITS, null, totalResultCount, inUnitDigits);
		}
        Serializable ufvKey = (Serializable) queryResult.getValue(0, UnitField.UFV_GKEY);
		UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvKey);

		// Hibernate's get returns null for a missing row, which is turned into a find-by-key
		// BizFailure naming the entity and key.
		if (ufv == null) {
			throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "UnitFacilityVisit", ufvKey);
		}
		return ufv;
	}


	/**
	 * When no rack-suitability extension exists or it is disabled, the unit is treated as
	 * suitable. Otherwise the extension's answer is returned.
	 */
	@Override
	public boolean isUnitRackSuitable(UnitFacilityVisit inUnitFacilityVisit, Map<String, Object> inRackValidationProperties) {
		IRackSuitabilityValidationHandler rackSuitabilityValidator = (IRackSuitabilityValidationHandler) PortalApplicationContext.getBean("rackSuitabilityValidationHandler");
		RackValidationExtensionContext context = new RackValidationExtensionContext(inUnitFacilityVisit, inRackValidationProperties);
		RackValidationExtensionResponse response = rackSuitabilityValidator.invoke(context);

		if (response.hasStatus(ExtensionResponseStatus.NO_EXTENSION) || response.hasStatus(ExtensionResponseStatus.EXTENSION_DISABLED)) {
			LOGGER.debug("No Extension Available or Extension Disabled for RackSuitabilityValidator, assuming rack suitable.");
			return true;
		}

		return response.isRackSuitable();
	}

	@Override
	public List<MetafieldUserMessage> purgeUnitsByBatch (Serializable[] inUnitGkeys){
		// BatchKeys is built with 200 and its iterator yields gkey arrays. Each array runs through
		// its own PersistenceTemplate invocation, and the messages of every array are added, in
		// order, to the returned list.
		BatchKeys br = new BatchKeys(inUnitGkeys, 200);
		List<MetafieldUserMessage> inMessages = new ArrayList<MetafieldUserMessage>();
		for(Iterator i = br.getIterator(); i.hasNext();){
			Serializable[] unitGkeys = (Serializable[]) i.next();
			UnitBatchPurgeCallback unitPurgeCallback = new UnitBatchPurgeCallback(unitGkeys);
			MessageCollector msgCollector = new PersistenceTemplate(ContextHelper.getThreadUserContext()).invoke(unitPurgeCallback);
			inMessages.addAll(msgCollector.getMessages());
		}
		return inMessages;
	}

	/**
	 * Purges the units with the given gkeys within one transaction.
	 */
	private class UnitBatchPurgeCallback extends CarinaPersistenceCallback {

		/**
		 * The gkeys of one batch, fixed at construction.
		 */
		private Serializable[] _unitGkeys;

		UnitBatchPurgeCallback(Serializable[] inUnitGkeys) {
			_unitGkeys = inUnitGkeys;
		}

		/**
		 * A null or empty batch does nothing. A gkey with no unit is logged and skipped, and the
		 * rest of the batch still goes to the outer purgeUnit.
		 */
		protected void doInTransaction() {
			if (_unitGkeys == null || _unitGkeys.length == 0) {
				return;
			}

			for (Serializable unitGkey : _unitGkeys) {
				Unit unit = Unit.hydrate(unitGkey);
				if (unit == null) {
					LOGGER.error("No unit found for gkey " + unitGkey);
				} else {					
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Unit " + unit.getUnitId() + " was purged as part of EDI Stowplan Replace");
					}
					purgeUnit(unit);
				}
			}

		}
	}

	/**
	 * Records a UNIT_MISIDENTIFIED event, with a translated note, for a unit whose current visit
	 * arrived by vessel. It requires a thread yard, an active unit whose active visit is inUfv,
	 * and no earlier misidentified event on the unit still unacknowledged. Any other arrival,
	 * including none, is rejected.
	 */
	@Override
	public void markDischargeMisidentified(@NotNull final UnitFacilityVisit inUfv) throws BizViolation {

		if (ContextHelper.getThreadYard() == null) {
			throw BizViolation.create(ArgoPropertyKeys.YARD_SCOPE_REQUIRED, null);
		}

		EventType eventType = EventType.findEventType(EventEnum.UNIT_MISIDENTIFIED.getKey());

		// Positions are read before the checks. The last known and final planned positions are
		// used only in the event note.
		LocPosition arivalPos = inUfv.getUfvArrivePosition();
		LocPosition currentPos = inUfv.getUfvLastKnownPosition();
		LocPosition finalPlannedPos = inUfv.getFinalPlannedPosition();
		Unit unit = inUfv.getUfvUnit();

		// Make sure the unit is active
		if (!unit.isActive()) {

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("MarkUfvMisidentified : (%s) of (%s) is not active", unit, inUfv));
			}
			throw  BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, null, unit.getUnitId(), eventType.getId());

		}
		if (!inUfv.equals(unit.getUnitActiveUfvNowActive())) {

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("MarkUfvMisidentified: %s of %s is active, but points at a differect active %s",
						unit.getUnitId(), inUfv, unit.getUnitActiveUfvNowActive()));
			}
			throw BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, null, unit.getUnitId(), inUfv.getUfvFacility().getFcyId());
		}
		if (arivalPos != null && arivalPos.isVesselPosition()) {
			EventManager em = (EventManager) Roastery.getBean("eventManager");
			Event event = em.getMostRecentEventByType(eventType, unit);
			// Only the most recent misidentified event is tested. An acknowledged earlier one does
			// not block a new event.
			if (event != null && event.getEvntAcknowledged() == null) {
				// an earlier misidentified event has not been acknowledged yet
				throw BizViolation.create(InventoryPropertyKeys.UNACKNOWLEDGED_UNIT_MISIDENTIFIED_EXISTS, null, eventType.getId(),  inUfv);
			}
			ITranslationContext translationContext = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
			MessageTranslator messageTranslator = translationContext.getMessageTranslator();

			// The default note names the unit and its current position. When a final planned
			// position exists, the planned variant below replaces it.
			String eventNote = MessageTranslatorUtils.getMessage(messageTranslator, InventoryPropertyKeys.MISIDENTIFIED_UNIT_IN_YARD, unit.getUnitId(), currentPos);

			if (finalPlannedPos != null) {
				eventNote = MessageTranslatorUtils.getMessage(messageTranslator, InventoryPropertyKeys.MISIDENTIFIED_UNIT_PLANNED_TO_POS, unit.getUnitId(), currentPos, finalPlannedPos);
			}

			ServicesManager servicesManager = (ServicesManager) Roastery.getBean("servicesManager");
			// Recorded against the unit through the services manager, with the translated note and
			// no further arguments.
			servicesManager.recordEvent(eventType, eventNote, null, null, unit);
		} else {
			throw BizViolation.create(InventoryPropertyKeys.UNIT_MISIDENTIFIED_EVENT_NOT_ALLOWED,
													null, eventType.getId(), unit.getUnitId(), arivalPos);
		}
	}

	@Override
	public void deTwinWis(@NotNull final List<WorkInstruction> inWis) throws BizViolation {

		// A WI already at NONE is logged and left unsaved. Others get NONE and all three
		// twin-intended flags set to false, then are saved one by one through the inherited
		// persister.
		for (final WorkInstruction wi : inWis) {

			if (!TwinWithEnum.NONE.equals(wi.getWiTwinWith())) {
				LOGGER.info("De-twinning WI: " + wi.describeWi());

				wi.updateWiTwinWith(TwinWithEnum.NONE);

				// clear the twin flags as well
				wi.updateWiTwinIntendedFetch(Boolean.FALSE);
				wi.updateWiTwinIntendedCarry(Boolean.FALSE);
				wi.updateWiTwinIntendedPut(Boolean.FALSE);

				_persister.saveOrUpdateEntity(wi);

			} else {
				LOGGER.info("De-twinning WI skipped: " + wi.describeWi());
			}
		}
	}
}
