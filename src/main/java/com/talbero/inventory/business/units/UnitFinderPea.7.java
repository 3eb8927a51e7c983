package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class UnitFinderPea extends BaseSessionPea implements UnitFinder{

	private static final Logger LOGGER = Logger.getLogger(UnitFinderPea.class);

  /**
   * A unit matches if any one of the four monitor times is set.
   */
  private static Junction createMonitoringDisjunction() {
		Junction dis = PredicateFactoryBase.disjunction().add(
				PredicateFactory.isNotNull(UnitField.UFV_GDS_RFREQ_TIME_MONITOR1)).add(
				PredicateFactory.isNotNull(UnitField.UFV_GDS_RFREQ_TIME_MONITOR2)).add(
				PredicateFactory.isNotNull(UnitField.UFV_GDS_RFREQ_TIME_MONITOR3)).add(
				PredicateFactory.isNotNull(UnitField.UFV_GDS_RFREQ_TIME_MONITOR4));
		return dis;
	}

	private DomainQuery createPowerStatusFinder(final String inYardArea, final boolean inBypassInstanceSecurity) {
		DomainQuery dq = createBaseQueryForReeferApp(null, null, inBypassInstanceSecurity, inYardArea);
		// This selects units whose wanted and actual power states differ.
		dq.addDqPredicate(PredicateFactory.ne(UnitField.UFV_IS_POWERED, UnitField.UFV_WANT_POWERED));
		return dq;
	}

	private static DomainQuery createBaseQueryForReeferApp(final Boolean inWantPower, final Boolean inIsPowered, final boolean inBypassInstanceSecurity, final String inYardArea) {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		dq.addDqField(UnitField.UFV_GKEY);
		dq.addDqField(UnitField.UFV_UNIT_GKEY);
		dq.addDqField(UnitField.UFV_UNIT_ID);
		dq.addDqField(UnitField.UFV_POS_SLOT);
		dq.addDqField(UnitField.UFV_POS_LOC_GKEY);
		dq.addDqField(UnitField.UFV_POS_LOC_ID);
		dq.addDqField(UnitField.UFV_POS_NAME);
		dq.addDqField(UnitField.UFV_POS_ORIENTATION); //necessary for getPosition()
		dq.addDqField(UnitField.UFV_IS_POWERED);
		dq.addDqField(UnitField.UFV_WANT_POWERED);
		dq.addDqField(UnitField.UFV_TIME_IN);
        dq.addDqField(UnitField.UFV_IS_ALARM_ON);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_LATEST_ON_POWER_TIME);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);
        dq.addDqField(UnitField.UFV_POWER_RQST_TIME);
        dq.addDqField(UnitField.UFV_REFRECORD_RETURN_TMP);
        dq.addDqField(UnitField.UFV_REFRECORD_TIME);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR1);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR2);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR3);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR4);
        dq.addDqField(InventoryBizMetafield.UFV_MONITOR_SLOP_TIME);
        dq.addDqField(UnitField.UFV_UNIT_LAST_REEFER_RECORD_FAULT_CODE);
        dq.addDqField(UnitField.UFV_POS_OPERATIONAL_POS_ID);
		// Only units flagged as requiring power are returned.
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_REQUIRES_POWER, Boolean.TRUE));
		// Power filters apply only when both flags are given; a single flag is ignored.
		if(inWantPower != null && inIsPowered != null){
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, inWantPower));
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_IS_POWERED, inIsPowered));
        }
        // A null or empty area adds no location filter.
        if (inYardArea != null && !inYardArea.isEmpty()) {
            // TQ and TIP are compared without regard to case, but the predicate uses the string as
            // passed.
            if("TQ".equalsIgnoreCase(inYardArea) || "TIP".equalsIgnoreCase(inYardArea)){
                dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_OPERATIONAL_POS_ID, inYardArea));
            }else {
                AbstractBlock block = getYardUtils().findBlockByBlockCode(inYardArea);
                Serializable blockGkey = block != null ? block.getAbnGkey() : null;
                if (blockGkey != null) {
                    // Units in a heap block sit in the block bin itself. Elsewhere the block is
                    // matched as the grandparent of the unit's bin.
                    if (getYardUtils().isBlockHeap(block)) {
                        dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, blockGkey));
                    } else {
                        dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_GRANDPARENT_BIN, blockGkey));
                    }
                } else {
                    // An area that is not a known block code becomes a slot prefix; "A1" matches
                    // every slot starting with "A1".
                    dq.addDqPredicate(PredicateFactory.like(UnitField.UFV_POS_SLOT, inYardArea + "%"));
                }
            }
        }
    // desired visit states passed as a bit mask
    constrainUfvQuery(dq, 6);
		return dq;
	}

    private static DomainQuery createUfvKeyBaseQueryForReeferApp(final Boolean inWantPower, final Boolean inIsPowered) {
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
        dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_REQUIRES_POWER, Boolean.TRUE));
        if(inWantPower != null && inIsPowered != null){
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, inWantPower));
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_IS_POWERED, inIsPowered));
        }
        // If the setting has neither value, no visit-state constraint is added.
        UserContext userContext = ContextHelper.getThreadUserContext();
        if (InventoryConfig.MOBILE_REEFER_MONITOR_DISPLAY_CONTAINERS.isSetTo("YARD_EC_OUT", userContext)) {
            constrainUfvQuery(dq, 10);
        } else if (InventoryConfig.MOBILE_REEFER_MONITOR_DISPLAY_CONTAINERS.isSetTo("EC_IN_YARD_EC_OUT", userContext)) {
            constrainUfvQuery(dq, 6);
        }
        return dq;
    }

	/**
	 * Returns a map of position (Yard units) -> list of UFV GKey for a given collection of valid positions.
	 * The ufvs are those ACTIVE UFVs at the given position, we don't discern for their status such as if they are 
	 * pending. Also, the results will ask for the primary UEs on the ufvs.
	 */
	@Override
	public Map<LocPosition, List<Serializable>> findAllUfvsByPosition(LocPosition[] inPositions) {
        Serializable[] locGkeys = new Serializable[inPositions.length];
        Serializable[] locSlots = new Serializable[inPositions.length];
        for (int i = 0; i < inPositions.length; i++) {
			locGkeys[i] = inPositions[i].getPosLocGkey();
			locSlots[i] = inPositions[i].getPosSlot();
		}
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY).addDqField(UnitField.UFV_PRIMARY_EQ_ID_FULL)
				.addDqField(UnitField.UFV_POS_LOC_GKEY).addDqField(UnitField.UFV_POS_SLOT)
				.addDqField(UnitField.UFV_POS_ORIENTATION).addDqField(UnitField.UFV_POS_SLOT_ON_CARRIAGE)
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.YARD))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_POS_LOC_GKEY, locGkeys))
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_POS_SLOT, locSlots))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ROLE, EqUnitRoleEnum.PRIMARY));
        QueryResult result = _hibernateApi.findValuesByDomainQuery(dq);
        Map<LocPosition, List<Serializable>> ufvsByPosition = new HashMap<>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
           	Serializable yardGkey = (Serializable)result.getValue(i, UnitField.UFV_POS_LOC_GKEY);
        	String slot = (String)result.getValue(i, UnitField.UFV_POS_SLOT);
        	String orientation = (String)result.getValue(i, UnitField.UFV_POS_ORIENTATION);
        	String slotOnCarriage = (String)result.getValue(i, UnitField.UFV_POS_SLOT_ON_CARRIAGE);
        	Serializable ufvGkey = (Serializable)result.getValue(i, UnitField.UFV_GKEY);
        	Yard yard = Yard.loadByGkey(yardGkey);
            LocPosition pos = LocPosition.createLocPosition(yard, slot, orientation, slotOnCarriage);
            // Rows at the same rebuilt position share one list, in result order.
            List<Serializable> ufvList = ufvsByPosition.get(pos);
            if (ufvList == null) {
            	ufvList = new ArrayList<Serializable>();
            	ufvsByPosition.put(pos, ufvList);
            }
            ufvList.add(ufvGkey);
        }
		return ufvsByPosition;
	}

	/**
	 * Returns list of ufvs at the passed position, excluding those whose current work instruction is past PLANNED.
	 */
	@Override
	public List<UnitFacilityVisit>  findUfvsByCarrierPosition(WiMoveKindEnum inWiMoveKindEnum, LocPosition inPosition) {
        DomainQuery dq = null;
        List<UnitFacilityVisit> ufvLists = null;
        // Rail loads take their query from the rail manager and skip the bin and slot logic.
        if(inWiMoveKindEnum.equals(WiMoveKindEnum.RailLoad)){
            ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
            dq = argoRailManager.getUnitsOnBoardRailcarPosition(inPosition);
            ufvLists = _hibernateApi.findEntitiesByDomainQuery(dq);
        }
        else {
            // The bin-based search runs first when the position has a bin. An empty or null result
            // falls back to an exact slot match.
            if (inPosition.getPosBin() != null) {
                ufvLists = fetchUfvByCarrierPosition(inPosition, true);
            }
            if (ufvLists == null || ufvLists.isEmpty()) {
                ufvLists = fetchUfvByCarrierPosition(inPosition, false);
            }
        }
        return filterUfvsByCarrierPositionToExcludeThoseBeingMoved(ufvLists);
	}


	private List<UnitFacilityVisit> fetchUfvByCarrierPosition(LocPosition inPosition,  boolean inIsPosBin) {
		List<UnitFacilityVisit> ufvList = new ArrayList<UnitFacilityVisit>();
		inPosition.resolveOutboundCarrierVisit();
		ufvList = fetchUfvByCarrierNonOverhangPosition(inPosition, inIsPosBin);
		// The overhang lookup runs only on the bin search, only when nothing was found, and only
		// when the bin's name equals its alternate name.
		if (inIsPosBin && ufvList.isEmpty() && inPosition.getPosBin().getAbnName().equals(inPosition.getPosBin().getAbnNameAlt()) ) {
			// Nothing found at this stack: look for a unit on the single stack overhanging it
			ufvList = fetchUfvByCarrierOverhangPosition(inPosition);
		}
		return ufvList;
	}

	private DomainQuery getFetchUfvByCarrierDomainQuery(final LocPosition inPosition, boolean inIsPosBin,AbstractBin inPosBin) {
		CarrierVisit obCv = inPosition.resolveOutboundCarrierVisit();
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
			.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
			.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
		if (inIsPosBin && inPosBin != null && inPosBin.getAbnGkey() != null) {
            Long tier = findTierFromPosition(inPosition,obCv);
			// A tier of 0 means no tier filter. That happens when there is no outbound visit, when
			// the slot cannot be converted, or when the internal slot has no dot.
			if (tier > 0) {
				dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_TIER, tier));
			}
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, inPosBin.getAbnGkey()));
		} else {
			String vslSlot = inPosition.getPosSlot();
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_SLOT, vslSlot));
		}
		// When no outbound carrier visit resolves, units are not restricted to one carrier's
		// location id.
		if (obCv != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_ID, obCv.getCvId()));
		}
		return dq;
	}

	private List<UnitFacilityVisit> fetchUfvByCarrierNonOverhangPosition(final LocPosition inPosition, boolean inIsPosBin) {
		DomainQuery dq = getFetchUfvByCarrierDomainQuery(inPosition, inIsPosBin, inPosition.getPosBin());
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}

	private List<UnitFacilityVisit> fetchUfvByCarrierOverhangPosition(LocPosition inPosition) {
		List<UnitFacilityVisit> ufvList = new ArrayList<UnitFacilityVisit>();
		if (AbstractBin.isBinInstanceOf(inPosition.getPosBin(), AbstractStack.class)) {
			AbstractStack stack = (AbstractStack)HibernateApi.getInstance().downcast(inPosition.getPosBin(), AbstractStack.class);
			AbstractSection section = (AbstractSection)HibernateApi.getInstance().downcast(stack.getAbnParentBin(), AbstractSection.class);
			List<AbstractStack> overhangStacks = stack.findStacksOverhangingThisStack();
			// Only a single overhanging stack is searched; zero or several leave the list empty.
			if (!overhangStacks.isEmpty() && overhangStacks.size() == 1) {
				DomainQuery dq = getFetchUfvByCarrierDomainQuery(inPosition, true, overhangStacks.get(0));
				ufvList = _hibernateApi.findEntitiesByDomainQuery(dq);
				if (!ufvList.isEmpty()) {

					Unit unit = ufvList.get(0).getUfvUnit();
					// An overhang hit counts only for a unit whose basic length is 40. Any other
					// length returns null, which makes the caller retry by slot. If the unit,
					// equipment or type is missing, the list is kept as found.
					if (unit != null && unit.getPrimaryEq() != null && unit.getPrimaryEq().getEqEquipType() != null &&
							!EquipBasicLengthEnum.BASIC40.equals(unit.getPrimaryEq().getEqEquipType().getEqtypBasicLength())) {
						ufvList = null;
					}
				}

			}
		}
		return ufvList;
	}

	private Long findTierFromPosition(LocPosition inPosition, CarrierVisit inObCv) {
		Long tier = 0L;
		if (inObCv == null) {
			return tier;
		}

		String internalSlotString = null;
		try {
			internalSlotString = inObCv.getCvCvd().userSlotString2InternalSlotString(inPosition.getPosSlot());
		} catch (BizViolation inBizViolation) {
			LOGGER.error("Issue found in parsing internal slot String for position " + inPosition.getPosSlot());
		}
		// The tier is the text after the first dot, which must not be the first character; "12.34"
		// gives 34.
		if (internalSlotString != null && internalSlotString.indexOf('.') > 0) {
			tier = Long.parseLong(internalSlotString.substring(internalSlotString.indexOf('.') + 1));
		}
		return tier;
	}
	
	/**
	 * Returns list of ufvs at the passed position on the carrier (identified by carrier visit GKEY).
	 * @param inCarrierVisitGkey
	 * @param inPosSlot
	 */
	@Override
	public List<UnitFacilityVisit> findUfvsByCarrierPosition(@NotNull Serializable inCarrierVisitGkey, @NotNull String inPosSlot) {
		// Null arguments return an empty list rather than querying.
		if (inPosSlot == null || inCarrierVisitGkey == null) {
			return new ArrayList<UnitFacilityVisit>();
		}
		LocTypeEnum locType = null;
		DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit").addDqField(ArgoField.CV_CARRIER_MODE)
				.addDqPredicate(PredicateFactory.eq(ArgoField.CV_GKEY, inCarrierVisitGkey));
		QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);
		// An unknown carrier visit leaves locType null, and that null still goes into the
		// location-type predicate below.
		if (qr.getTotalResultCount() > 0) {
			locType = (LocTypeEnum)qr.getValue(0, ArgoField.CV_CARRIER_MODE);
		}

		dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, locType))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_SLOT, inPosSlot))
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.eq(InventoryField.UFV_ACTUAL_IB_CV, inCarrierVisitGkey))
						.add(PredicateFactory.eq(InventoryField.UFV_ACTUAL_OB_CV, inCarrierVisitGkey)));
		List<UnitFacilityVisit> ufvList = _hibernateApi.findEntitiesByDomainQuery(dq);
        return filterUfvsByCarrierPositionToExcludeThoseBeingMoved(ufvList);
	}

    private static List<UnitFacilityVisit> filterUfvsByCarrierPositionToExcludeThoseBeingMoved(List<UnitFacilityVisit> inUfvList) {
        // The loop walks the original list and removes from a copy, so removal never disturbs the
        // iteration. Only the first current work instruction is checked, and a unit with none is
        // kept.
        List<UnitFacilityVisit> newList = new ArrayList<UnitFacilityVisit>(inUfvList);
        for (UnitFacilityVisit ufv : inUfvList) {
            List<WorkInstruction> wiList = ufv.getCurrentWiList();
            if (wiList != null && !wiList.isEmpty()) {
                WorkInstruction wi = wiList.get(0);
                // Any stage other than PLANNED counts as being moved, so that unit is dropped.
                if (!wi.getWiMoveStage().equals(WiMoveStageEnum.PLANNED)) {
                    newList.remove(ufv);
                }
            }
        }
        return newList;
    }

    /**
	 * Returns list of not completed work instructions of the given move kind at the passed position.
	 * @param inPosition
     * @param inMoveKind
     * @param inMoveStage
	 */
	@Override
	public List<WorkInstruction> findWorkInstructionByPosition(LocPosition inPosition, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage) {
		MetafieldId wiPosSlot = MetafieldIdFactory.getCompoundMetafieldId(MovesField.WI_POSITION, MovesField.POS_SLOT);
		MetafieldId wiPosLocId = MetafieldIdFactory.getCompoundMetafieldId(MovesField.WI_POSITION, MovesField.POS_LOC_ID);

		// Every stage except COMPLETE is returned; inMoveStage does not narrow the query.
		DomainQuery dq = QueryUtils.createDomainQuery(WorkInstruction.class.getSimpleName())
				.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
				.addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, inMoveKind))
				.addDqPredicate(PredicateFactory.eq(wiPosSlot, inPosition.getPosSlot()))
				.addDqPredicate(PredicateFactory.eq(wiPosLocId, inPosition.getPosLocId()));
		List<WorkInstruction> wiList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		return wiList;
	}

    @Override
    public Map<Serializable, ValueHolder> findUfvForWiMap(@NotNull Serializable[] inSordtedWiGkeys, @NotNull MetafieldId[] inUnitMetafieldIds,
                                                          @NotNull MetafieldId[] inUfvMetafieldIds) {
        Map<Serializable, ValueHolder> result = new HashMap<>();
        int wiSize = inSordtedWiGkeys.length;
        // queried in batches of at most 1000 keys per IN clause
        for (int start = 0; start < wiSize; start += 1000) {
            int batchSize = Math.min(1000, wiSize - start);
            Serializable[] wiBatch = new Serializable[batchSize];
            System.arraycopy(inSordtedWiGkeys, start, wiBatch, 0, batchSize);
            result.putAll(findUfvForWiMapBatch(wiBatch, inUnitMetafieldIds, inUfvMetafieldIds));
        }
        return result;
    }
}
