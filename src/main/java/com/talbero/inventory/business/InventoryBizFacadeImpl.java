/*
 * Serves the inventory portal's IInventoryBizFacade calls by turning requests keyed by gkeys, unit
 * ids, short names or slot strings into lookups and updates on units, ufvs, work instructions,
 * work queues, che and archive units. Many methods fetch a named bean from Roastery, such as the
 * unit manager, WQManager or the work finder, and delegate to it. Others hydrate entities through
 * HibernateApi or a DomainQuery and reshape the result into strings, maps or value objects. The
 * yard and facility used by the position and visit lookups come from ContextHelper's thread
 * accessors, so that thread context must be set before these calls. Business violations are either
 * thrown or registered in the supplied MessageCollector, depending on the method, and the grounded
 * and wheeled yard inventory queries reuse the per-slot ufv lookups and the value sort helper.
 */
package com.talbero.inventory.business;

import com.google.common.base.Strings;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.api.ArgoXpsUtils;
import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.extensions.IMobileTwoFieldSortDomainQueryContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.framework.util.unit.MassUnit;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.HcTbdUnitManager;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.MobileYardInventoryManager;
import com.talbero.inventory.business.api.MovesManager;
import com.talbero.inventory.business.api.UnitControlManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.api.WQManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.moves.IWorkFinder;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.ArchiveUnitCombo;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.TbdUnitLoadValidator;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitCombo;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitUtils;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.extension.handlers.UpdateWIEstimatedMoveTimeExtensionResponse;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.upgrade.IArUnitEquipDataSource;
import com.talbero.services.ServicesBizMetafield;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.EventType;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableDouble;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no per-call state: the one instance field is the unit finder fetched from Roastery when
 * the facade is constructed, and the rest are static constants for logging, batch size and the
 * system bypass marker.
 */
public class InventoryBizFacadeImpl implements IInventoryBizFacade {

	    /**
	     * Reads the sub type through the equipmentOrderManager bean; the user context and the
	     * collector are not consulted.
	     */
	    @Override
	    public EquipmentOrderSubTypeEnum getSubTypeForEquipmentOrder(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable inEquipOrderGkey) {
	        IArgoEquipmentOrderManager eqOrderMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
			return eqOrderMgr.getSubTypeForEquipmentOrder(inEquipOrderGkey);
	    }

	    /**
	     * Wraps the unit manager's reefer query with a CodeTimer so the elapsed time is logged at
	     * INFO. The sixth-position sort context is forwarded as given, while the manager argument
	     * just before it is passed as null.
	     */
	    @Override
	    public Map getReefersInYardAreaNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, String inYardArea, boolean inBypassInstanceSecurity, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
	        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
	        CodeTimer ct = new CodeTimer(LOGGER, Level.INFO);
	        Map reeferMap = unitMgr.getReeferUnitsInYardAreaNeedingAttention(inUserContext, inOutMessageCollector, inYardArea, inBypassInstanceSecurity, null, inTwoFieldSortQueryContext);
	        ct.report("Reefer: getting reefers in yard areas (incl. groovy) took : ");
	        return reeferMap;
	    }


	    /**
	     * Delegates to the five-argument overload with a null sort context, so the same timing and
	     * lookup apply without two-field sorting.
	     */
	    @Override
	    public Map getReefersInYardAreaNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, String inYardArea, boolean inBypassInstanceSecurity) {
	        return getReefersInYardAreaNeedingAttention(inUserContext, inOutMessageCollector,inYardArea,inBypassInstanceSecurity,null);
	    }

	    /**
	     * Returns the reefer areas map from the unit manager, timed with a CodeTimer at INFO; this
	     * form uses the three-argument manager call with no sort context.
	     */
	    @Override
	    public Map getReeferUnitAreasNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, boolean inBypassInstanceSecurity) {
	        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
	        CodeTimer ct = new CodeTimer(LOGGER, Level.INFO);
	        Map yardMap = unitMgr.getReeferUnitAreasNeedingAttention(inUserContext, inOutMessageCollector, inBypassInstanceSecurity);
	        ct.report("Reefer: getting yard areas (incl. groovy) took : ");
	        return yardMap;
	    }


	    /**
	     * Sort-context variant of the reefer area lookup; it calls the four-argument manager
	     * method but logs the same timing label as the method above, so the two cannot be told
	     * apart in the log.
	     */
	    @Override
	    public Map getRefferUnitAreasNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, boolean inBypassInstanceSecurity, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
	        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
	        CodeTimer ct = new CodeTimer(LOGGER, Level.INFO);
	        Map yardMap = unitMgr.getReeferUnitAreasNeedingAttention(inUserContext, inOutMessageCollector, inBypassInstanceSecurity, inTwoFieldSortQueryContext);
	        ct.report("Reefer: getting yard areas (incl. groovy) took : ");
	        return yardMap;
	    }


	    /**
	     * A BizViolation from the unit manager propagates to the caller, and in that case no
	     * timing line is logged because the report runs only after the update returns.
	     */
	    @Override
	    public void updateReefer(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable inUfvGkey, Map inUpdateData) throws BizViolation {
	        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
	        CodeTimer ct = new CodeTimer(LOGGER, Level.INFO);
	        unitMgr.updateReefer(inUserContext, inOutMessageCollector, inUfvGkey, inUpdateData);
	        ct.report("Reefer: updating reefer detail took ");
	    }

	    @Override
	    public Set<Placard> getUnitObservedPlacards(UserContext inUserContext, Serializable inUnitGkey) {
	        // Placards are gathered into a HashSet, so observed placards that share one Placard
	        // collapse to one entry; a unit with a null or empty observed set yields an empty set
	        // rather than null.
	        Unit unit = (Unit) HibernateApi.getInstance().get(Unit.class, inUnitGkey);
	        Set observedPlacards = unit.getUnitObservedPlacards();
	        Set<Placard> placards = new HashSet<Placard>();
	        if (observedPlacards != null && !observedPlacards.isEmpty()) {
	            for (Object obsPlacard : observedPlacards) {
	                placards.add(((ObservedPlacard) obsPlacard).getObsplacardPlacard());
	            }
	        }
	        return placards;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getUnitExpectedPlacardIds(com.talbero.framework.portal.UserContext,
	     * java.io.Serializable)
	     */
	    @Override
	    public Set<String> getUnitExpectedPlacardIds(UserContext inUserContext, Serializable inUnitGkey) {
	        // Returns the Hazards object's own placard id set when the unit's goods carry hazards,
	        // and a new empty set when either the goods or the hazards are null.
	        Unit unit = (Unit) HibernateApi.getInstance().get(Unit.class, inUnitGkey);
	        GoodsBase unitGoods = unit.getUnitGoods();
	        if(unitGoods != null) {
	            Hazards unitHazards = unitGoods.getGdsHazards();
	            if(unitHazards != null) {
	                return unitHazards.getAllPlacardIds();
	            }
	        }

	        return new HashSet<String>();


	    }

	    @Override
	    public Set<String> getHoldsPermissionsText(UserContext inUserContext, Serializable inUnitGkey) {
	        // Collects one table UI value per impediment the services manager reports for the
	        // unit; because the result is a set, two impediments with the same display value
	        // appear once.
	        Set holds = new HashSet<String>();
	        Unit unit = (Unit) HibernateApi.getInstance().get(Unit.class, inUnitGkey);
	        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
	        Collection<IImpediment> impediments = sm.getImpedimentsForEntity(unit);
	        for (IImpediment imp : impediments) {
	            holds.add(imp.getTableUiValue());
	        }
	        return holds;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getYardStackPositions(com.talbero.framework.portal.UserContext, String, EquipBasicLengthEnum, Boolean)
	     */
	    @Override
	    public List<String> getYardStackPositions(UserContext inUserContext, String inPosition, EquipBasicLengthEnum inEqLength, Boolean inIsPosName) throws BizViolation {

	        // Positions are looked up in the thread's yard; inIsPosName picks each position's name
	        // over its slot, and a null or empty lookup result gives back the empty list.
	        Yard yard = ContextHelper.getThreadYard();
	        List<String> posList = new ArrayList<String>();
	        MobileYardInventoryManager mobileYardInvMngr = (MobileYardInventoryManager) Roastery.getBean("mobileYardInventoryManager");
	        List<LocPosition> yardPos = mobileYardInvMngr.getYardStackPositions(yard, inPosition, inEqLength);
	        if (yardPos != null && !yardPos.isEmpty()) {
	            for (LocPosition pos : yardPos) {
	                if (inIsPosName) {
	                    posList.add(pos.getPosName());
	                } else {
	                    posList.add(pos.getPosSlot());
	                }
	            }
	            return posList;
	        }
	        return posList;
	    }




	    @Override
	    public List<String> getWheeledYardSectionPositions(UserContext inUserContext, String inSection, EquipBasicLengthEnum inEqLength, Boolean inIsPosName, Boolean inIncludeTier) throws BizViolation {
	        // Same shape as the stack lookup, with inIncludeTier passed through to the mobile yard
	        // inventory manager; a null result gives an empty list.
	        Yard yard = ContextHelper.getThreadYard();
	        List<String> posList = new ArrayList<String>();
	        MobileYardInventoryManager mobileYardInvMngr = (MobileYardInventoryManager) Roastery.getBean("mobileYardInventoryManager");



	        List<LocPosition> yardPos = mobileYardInvMngr.getWheeledYardSectionPositions(yard, inSection, inEqLength, inIncludeTier);
	        if (yardPos != null) {
	            for (LocPosition pos : yardPos) {
	                if (inIsPosName) {
	                    posList.add(pos.getPosName());
	                } else {
	                    posList.add(pos.getPosSlot());
	                }

	            }
	        }

	        return posList;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#findUfvsByPositionAndCarriageSlot(com.talbero.framework.portal.UserContext, java.util.List, EquipBasicLengthEnum)
	     */
	    @Override
	    public Map<String, Map<Serializable, String>> findUfvsByPositionAndCarriageSlot(UserContext inUserContext, List<String> inSlots, EquipBasicLengthEnum inEqLength) throws BizViolation {
	        // Builds one yard LocPosition per requested slot string at the given basic length,
	        // asks the unit manager which ufvs are interested in each, then regroups the answer by
	        // each position's slot. Each slot maps to an insertion-ordered map from ufv gkey to
	        // that ufv's slot on carriage, ordered by the carriage slot text.
	        Yard yard = ContextHelper.getThreadYard();
	        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
	        List<LocPosition> posList = new ArrayList<LocPosition>();
	        Map<String, Map<Serializable, String>> retUfvMap = new HashMap<String, Map<Serializable, String>>();
	        for (String s : inSlots) {
	            LocPosition yardPos = LocPosition.createYardPosition(yard, s, (String) null, inEqLength, true);
	            posList.add(yardPos);
	        }
	        Map<LocPosition, List<Serializable>> ufvMap = unitMgr.findAllInterestedUfvsBySlot(yard, posList, inEqLength);
	        Set<Map.Entry<LocPosition, List<Serializable>>> posEntrySet = ufvMap.entrySet();
	        for (Map.Entry<LocPosition, List<Serializable>> e : posEntrySet) {
	            // Two positions can report the same pos slot, so the inner map already stored for
	            // that slot is reused and the second position's ufvs are added to it; only an
	            // absent or empty stored map is replaced by a fresh one.
	            Map<Serializable, String> ufvInnerMap = retUfvMap.get(e.getKey().getPosSlot());
	            if (ufvInnerMap == null || ufvInnerMap.isEmpty()) {
	                ufvInnerMap = new HashMap<Serializable, String>();
	            }

	            for (Serializable ufvGkey : e.getValue()) {
	                String slotOfCarriage = e.getKey().getPosSlotOnCarriage();
	                // A null or empty carriage slot is stored as an empty string because
	                // sortByValue calls compareTo on every value and a null value would fail
	                // there; empty entries sort ahead of any non-empty slot.
	                if (Strings.isNullOrEmpty(slotOfCarriage)) {
	                    slotOfCarriage = "";
	                }
	                ufvInnerMap.put(ufvGkey, slotOfCarriage);
	            }
	            // Re-sorting after every merge keeps the stored map ordered even when a later
	            // position added entries; for example gkeys 7 to B, 8 to an empty slot and 9 to A
	            // come out in the order 8, 9, 7.
	            retUfvMap.put(e.getKey().getPosSlot(), sortByValue(ufvInnerMap));
	        }
	        return retUfvMap;
	    }

	    /**
	     * Returns a new LinkedHashMap whose iteration order follows the values' natural order,
	     * leaving the input map untouched. Collections.sort is stable, so keys with equal values
	     * keep the order in which the input map iterated them; values must be non-null since the
	     * comparator calls compareTo on them.
	     */
	    private static <K, V extends Comparable<V>> Map<K, V> sortByValue(Map<K, V> inMap) {
	        List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(inMap.entrySet());
	        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
	            @Override
	            public int compare(Map.Entry<K, V> inE1, Map.Entry<K, V> inE2) {
	                return inE1.getValue().compareTo(inE2.getValue());
	            }
	        });

	        Map<K, V> fmap = new LinkedHashMap<K, V>();
	        for (Map.Entry<K, V> entry : entries) {
	            fmap.put(entry.getKey(), entry.getValue());
	        }
	        return fmap;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#findUfvsByPosition(com.talbero.framework.portal.UserContext, java.util.List, EquipBasicLengthEnum)
	     */
	    @Override
	    public Map<String, List<Serializable>> findUfvsByPosition(UserContext inUserContext, List<String> inSlots, EquipBasicLengthEnum inEqLength) throws BizViolation {
	        // Like the carriage-slot lookup, but keeps only the ufv gkey lists, keyed by each
	        // position's slot.
	        Yard yard = ContextHelper.getThreadYard();
	        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
	        List<LocPosition> posList = new ArrayList<LocPosition>();
	        Map<String, List<Serializable>> retUfvMap = new HashMap<String, List<Serializable>>();
	        for (String s : inSlots) {
	            LocPosition yardPos = LocPosition.createYardPosition(yard, s, (String) null, inEqLength, true);
	            posList.add(yardPos);
	        }
	        Map<LocPosition, List<Serializable>> ufvMap = unitMgr.findAllInterestedUfvsBySlot(yard, posList, inEqLength);
	        Set<Map.Entry<LocPosition, List<Serializable>>> posEntrySet = ufvMap.entrySet();
	        for (Map.Entry<LocPosition, List<Serializable>> e : posEntrySet) {
	            // When the slot is already present, the new gkeys are appended to its stored list;
	            // otherwise the unit manager's list is stored directly. For example two positions
	            // both reporting slot S with gkeys [1] and [2] leave S mapped to [1, 2].
	            if (!retUfvMap.isEmpty() && retUfvMap.get(e.getKey().getPosSlot()) != null) {
	                List<Serializable> ufvList = retUfvMap.get(e.getKey().getPosSlot());
	                ufvList.addAll(e.getValue());
	                retUfvMap.put(e.getKey().getPosSlot(), ufvList);
	            } else {
	                retUfvMap.put(e.getKey().getPosSlot(), e.getValue());
	            }

	        }
	        return retUfvMap;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getLoggedInFacilityId(com.talbero.framework.portal.UserContext)
	     */
	    @Override
	    public String getLoggedInFacilityId(UserContext inUserContext) {
	        // Reads the facility from the thread context; the UserContext argument is not used.
	        Facility fcy = ContextHelper.getThreadFacility();
	        return fcy.getFcyId();
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getLoggedInYardId(com.talbero.framework.portal.UserContext)
	     */
	    @Override
	    public String getLoggedInYardId(UserContext inUserContext) {
	        // Reads the yard from the thread context, as the facility id lookup above does.
	        Yard yard = ContextHelper.getThreadYard();
	        return yard.getYrdId();
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#isUnitBundled(com.talbero.framework.portal.UserContext, String)
	     */
	    @Override
	    public Boolean isUnitBundled(UserContext inUserContext, String inUnitId) throws BizViolation {

	        // Finds the equipment by id and then its active unit within the thread's complex; when
	        // no active unit exists, a BizViolation carrying the unit id is thrown instead of
	        // answering false.
	        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
	        Equipment eq = Equipment.findEquipment(inUnitId);
	        Unit activeUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);

	        if (activeUnit == null) {
	            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, inUnitId);
	        }

	        return activeUnit.isUnitBundled();
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#bumpUnitToGenericYardLocation(com.talbero.framework.portal.UserContext, String)
	     */
	    @Override
	    @Nullable
	    public MessageCollector bumpUnitToGenericYardLocation(UserContext inUserContext, String inDigits) {
	        // Re-places a yard unit whose last known position lies in a bin below block level at a
	        // position naming only the block. Work is done only when the ufv query for the digits
	        // returns exactly one row; zero or several rows leave everything untouched and return
	        // the collector as it stands.
	        MessageCollector msgCollector = new BizResponse();
	        Serializable ufvGkey = null;
	        AbstractBin yardBin = null;
	        boolean isPosABlock = false;
	        Equipment eq = Equipment.findEquipment(inDigits);

	        // An unknown equipment id is registered in the collector, but the ufv query below
	        // still runs on the same digits.
	        if (eq == null) {
	            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_EQUIP_NOT_IN_USE, null, inDigits));
	        }
	        // Uses the shared unit finder with the same arguments as findActiveUfvsInYard.
	        QueryResult qs = _unitFinder.doUfvQuery(inDigits, 6, false);
	        if (qs.getTotalResultCount() == 1) {
	            ufvGkey = (Serializable) qs.getValue(0, 0);
	            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
	            LocPosition pos = ufv.getUfvLastKnownPosition();
	            // Only yard positions are examined; for any other location type yardBin stays null
	            // and no correction happens.
	            if (pos.isYardPosition()) {
	                yardBin = pos.getPosBin();
	                isPosABlock = AbstractBin.isBinInstanceOf(yardBin, AbstractBlock.class);

	            }
	            // Positions already recorded at block level are left alone; otherwise the block
	            // containing the bin is found and the unit is corrected to a yard position built
	            // from the block name alone, with BASIC20 as the length.
	            if (yardBin != null && !isPosABlock) {
	                AbstractBlock block = BinModelHelper.getBlockFromModelBin(yardBin);
	                String blockName = block.getBlockName();
	                try {
	                    LocPosition newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), blockName, (String) null, EquipBasicLengthEnum.BASIC20, true);
	                    ufv.correctPosition(newPos, false);
	                } catch (BizViolation bz) {
	                    // On failure the collector is replaced by a fresh BizResponse holding only
	                    // this violation, so an equipment-not-in-use message registered earlier is
	                    // not returned.
	                    msgCollector = new BizResponse();
	                    msgCollector.registerExceptions(bz);
	                }
	            }
	            return msgCollector;
	        }
	        return msgCollector;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#findUfvsByPositionForGroundedYardInv(UserContext, List, List, List)
	     */
	    @Override
	    public Map<String, List<Serializable>> findUfvsByPositionForGroundedYardInv(UserContext inUserContext, List<String> inPosSlots, List<String> inPos40Slots, @Nullable List<String> inPrevPosSlots) throws BizViolation {
	        // Combines slot lookups for the grounded yard view into one map keyed by slot text:
	        // BASIC20 results for inPosSlots, BASIC40 results for inPos40Slots re-keyed to their
	        // bin, and BASIC40 results for inPrevPosSlots. The arrays built here serve only the
	        // equality test below; with a one-element target array two empty lists both become a
	        // single null element and compare equal.
	        String[] pos20SlotStr = inPosSlots.toArray(new String[1]);
	        String[] pos40SlotStr = inPos40Slots.toArray(new String[1]);
	        // When both slot lists hold the same strings in the same order, the BASIC40 lookup is
	        // skipped and its map stays empty; for example lists A, B and A, B skip it, while A, B
	        // and B, A do not.
	        boolean is20And40SlotsSame = Arrays.equals(pos20SlotStr, pos40SlotStr);
	        Map<String, List<Serializable>> ufvPosMap20 = findUfvsByPosition(inUserContext, inPosSlots, EquipBasicLengthEnum.BASIC20);
	        Map<String, List<Serializable>> ufvPosMap40 = new HashMap<String, List<Serializable>>();
	        Map<String, List<Serializable>> ufvPosMapPrev40 = null;
	        if (!is20And40SlotsSame) {
	            ufvPosMap40 = findUfvsByPosition(inUserContext, inPos40Slots, EquipBasicLengthEnum.BASIC40);
	        }

	        // A null inPrevPosSlots skips the previous-position lookup entirely.
	        if(inPrevPosSlots != null){
	            ufvPosMapPrev40 = findUfvsByPosition(inUserContext, inPrevPosSlots, EquipBasicLengthEnum.BASIC40);

	        }

	        Map<String, List<Serializable>> ufvMap = new HashMap<String, List<Serializable>>();
	        // BASIC20 entries go in first, so later BASIC40 entries under the same key are merged
	        // into them rather than replacing them.
	        if (ufvPosMap20 != null && !ufvPosMap20.isEmpty()) {
	            ufvMap.putAll(ufvPosMap20);
	        }
	        if (ufvPosMap40 != null && !ufvPosMap40.isEmpty()) {
	            Iterator<String> keyItr = ufvPosMap40.keySet().iterator();
	            while (keyItr.hasNext()) {
	                String key = keyItr.next();
	                // Each BASIC40 key is turned back into a yard position to find its bin, and
	                // the bin's name replaces the slot text as the key; a position without a bin
	                // starts from an empty name.
	                LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), key, (String) null, EquipBasicLengthEnum.BASIC40, true);

	                AbstractBin bin = yardPos.getPosBin();
	                StringBuilder realKey = bin != null ? new StringBuilder(bin.getAbnName()) : new StringBuilder("");
	                int lastDot = key.lastIndexOf('.');
	                String tierName = "";
	                // The text after the last dot is taken as the tier and reattached, so key K.3
	                // whose bin is named Y becomes Y.3; a key with no dot, or whose only dot is
	                // its first character, keeps the bare bin name.
	                if (lastDot > 0) {
	                    tierName = key.substring(lastDot + 1, key.length());
	                    realKey = realKey.append(".").append(tierName);
	                }
	                // If the re-keyed name already exists, the BASIC40 gkeys are appended to the
	                // stored list, treating a null list on either side as empty; otherwise the
	                // BASIC40 list is stored under the new key.
	                if (ufvMap.containsKey(realKey.toString())) {
	                    List<Serializable> tList1 = ufvMap.get(realKey.toString());
	                    List<Serializable> tList2 = ufvPosMap40.get(key);
	                    if (tList1 == null) {
	                        tList1 = new ArrayList<Serializable>();
	                    }
	                    if (tList2 == null) {
	                        tList2 = new ArrayList<Serializable>();
	                    }
	                    tList1.addAll(tList2);
	                    ufvMap.put(realKey.toString(), tList1);
	                } else {
	                    ufvMap.put(realKey.toString(), ufvPosMap40.get(key));

	                }

	            }
	        }


	        // Previous-position results are added last with putAll, so for any key they share they
	        // replace what the BASIC20 and BASIC40 steps stored instead of being merged.
	        if (ufvPosMapPrev40 != null && !ufvPosMapPrev40.isEmpty()) {
	            ufvMap.putAll(ufvPosMapPrev40);
	        }
	        return ufvMap;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#findUfvsByPositionForWheeledYardInv(UserContext, List)
	     */
	    @Override
	    public Map<String, Map<Serializable, String>> findUfvsByPositionForWheeledYardInv(UserContext inUserContext, List<String> inPosSlots) throws BizViolation {


	        // Wheeled yard inventory uses only the BASIC20 carriage-slot lookup; a null result is
	        // replaced by an empty map.
	        Map<String, Map<Serializable, String>> ufvPosMap20 = findUfvsByPositionAndCarriageSlot(inUserContext, inPosSlots, EquipBasicLengthEnum.BASIC20);
	        if (ufvPosMap20 == null) {
	            ufvPosMap20 = new HashMap<String, Map<Serializable, String>>();
	        }


	        return ufvPosMap20;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#updateMenWorkingInXPS(UserContext, MessageCollector, String, String)
	     */
	    @Override
	    public void updateMenWorkingInXPS(UserContext inUserContext, MessageCollector inMsgCollector, String inProtectedBinName, String inMenWorkingAction) {
	        // A BizViolation from the unit manager is registered in the collector rather than
	        // thrown, so callers must inspect the collector to learn of a failure.
	        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
	        try {
	            unitMgr.updateMenWorkingInXPS(inProtectedBinName, inMenWorkingAction);
	        } catch (BizViolation bv) {
	            inMsgCollector.registerExceptions(bv);
	        }
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#isPerContainerCreditLimitValidForUfv(UserContext, MessageCollector, Serializable, Double, Serializable, Serializable, MutableDouble)
	     */
	    @Override
	    public Boolean isPerContainerCreditLimitValidForUfv(UserContext inUserContext, MessageCollector inMsgCollector, Serializable inCustomerGkey, Double inAmount, Serializable inUfvGkey, Serializable inGnteGkey, MutableDouble inOutTotalAmount) throws BizViolation {
	        // The customer gkey is hydrated into a ScopedBizUnit before delegating; the amount,
	        // the ufv gkey, inGnteGkey and the mutable total are handed to the storage manager
	        // unchanged.
	        UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
	        ScopedBizUnit customer = ScopedBizUnit.hydrate(inCustomerGkey);
	        return usm.isPerContainerCreditLimitValidForUfv(customer, inAmount, inUfvGkey, inGnteGkey, inOutTotalAmount);
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getAccessoryDamages(UserContext, Serializable)
	     */
	    @Override
	    @Nullable
	    public ValueHolder[] getAccessoryDamages(UserContext inUserContext, Serializable inUnitGkey) {
	        // Returns the damages of the first unit equipment in ACCESSORY role met while
	        // iterating the unit's equipment set, and null when none has that role; with several
	        // accessories the one chosen depends on the set's iteration order.
	        Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class, inUnitGkey);
	        ValueHolder[] ueDamagesVao = null;
	        if (unit != null) {
	            Set ueSet = unit.getUnitUeSet();
	            for (Iterator<UnitEquipment> itr = ueSet.iterator(); itr.hasNext(); ) {
	                UnitEquipment ue = itr.next();
	                if (ue.getUeEqRole().equals(EqUnitRoleEnum.ACCESSORY)) {
	                    ueDamagesVao = ue.getUeDamageVao();
	                    break;
	                }

	            }

	        }
	        return ueDamagesVao;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getStowPositionByUnitDigitsForRailLoadDisch(UserContext, Serializable)
	     */
	    @Override
	    public String getStowPositionByUnitDigitsForRailLoadDisch(UserContext inUserContext, Serializable inUfvGkey) {


	        // Gives the stow position text for a rail load or discharge: normally the final
	        // planned position, but for a unit on a railcar or train whose first current work
	        // instruction is a RailDisch move, that instruction's position is used instead.
	        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
	        LocPosition finalStowPos = ufv.getFinalPlannedPosition();

	        if (LocTypeEnum.RAILCAR.equals(ufv.getUfvLastKnownPosition().getPosLocType()) || LocTypeEnum.TRAIN.equals(ufv.getUfvLastKnownPosition().getPosLocType())) {
	            List<WorkInstruction> wiList = ufv.getCurrentWiList(false);
	            if (!wiList.isEmpty()) {
	                WiMoveKindEnum moveKind = wiList.get(0).getWiMoveKind();
	                if (WiMoveKindEnum.RailDisch.equals(moveKind)) {
	                    finalStowPos = wiList.get(0).getWiPosition();
	                }
	            }

	        }
	        // Having no position to report yields an empty string, not null; the debug line logs
	        // the unit id.
	        if (finalStowPos == null) {
	            LOGGER.debug("Final Planned position of Unit: " + ufv.getUfvUnit().getUnitId());
	            return "";
	        }
	        String posSlot = finalStowPos.getPosSlot();
	        String posLocId = finalStowPos.getPosLocId();
	        // Rail positions with both a location id and a slot are rendered as id, dot, slot, so
	        // location R1 with slot 04 gives R1.04; any other position returns its slot alone.
	        if (finalStowPos.isRailPosition() && !StringUtils.isEmpty(posSlot) && !StringUtils.isEmpty(posLocId)) {
	            return posLocId + "." + posSlot;
	        }

	        return finalStowPos.getPosSlot();
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getGradeIdFromUnitEquipment(UserContext, java.io.Serializable)
	     */
	    @Override
	    public String getGradeIdFromUnitEquipment(UserContext inUserContext, Serializable inEqGkey) {

	        // Orders the matching rows by visit state ascending, then creation time descending,
	        // and takes the first, so the newest row in the lowest-ordered visit state wins.
	        // Instance security and scoping are switched off so rows outside the user's scope
	        // count too; null comes back when there is no row or the row has no grade.
	        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
	                .addDqPredicate(PredicateFactory.eq(UnitField.UE_EQUIPMENT, inEqGkey))
	                .addDqOrdering(Ordering.asc(UnitField.UE_VISIT_STATE))
	                .addDqOrdering(Ordering.desc(UnitField.UE_UNIT_CREATE_TIME));
	        dq.setBypassInstanceSecurity(true);
	        dq.setScopingEnabled(false);
	        List ueList = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	        if (ueList != null && ueList.size() >= 1) {
	            UnitEquipment ue = (UnitEquipment) ueList.get(0);
	            EquipGrade grade = ue.getUeGradeID();
	            if(grade != null){
	                return grade.getEqgrdId();
	            }
	        }
	        return null;
	    }

	    @Override
	    public QueryResult findActiveUfvsInYard(UserContext inUserContext, String inDigits) throws BizViolation {
	        // Same unit finder query that bumpUnitToGenericYardLocation uses to look up a ufv by
	        // digits.
	        return _unitFinder.doUfvQuery(inDigits, 6, false);
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#validateTbdUnitForLoad(com.talbero.framework.portal.UserContext, Long, String)
	     */
	    @Override
	    public MessageCollector validateTbdUnitForLoad(UserContext inUserContext, Long inUfvGkey, String inVesselVisitRef) {
	        // Results go into a new BizResponse rather than being thrown. An unknown vessel visit
	        // reference is registered, yet the HcTbdUnitManager validation still runs with a null
	        // carrier visit, so its own violation may be registered as well.
	        MessageCollector msgCollector = new BizResponse();
	        UnitFacilityVisit tbdUfv = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class,inUfvGkey);
	        HcTbdUnitManager hcTbdMngr = (HcTbdUnitManager) Roastery.getBean("HcTbdUnitManager");
	        CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), inVesselVisitRef);
	        if(cv==null){
	            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_VESSEL_VISIT_REFERENCE, null, inVesselVisitRef));
	        }

	        try {
	            hcTbdMngr.validateTbdUnitForLoad(tbdUfv,cv);
	        } catch (BizViolation bv) {
	            msgCollector.registerExceptions(bv);
	        }
	        return msgCollector;

	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#validateStorageUnitForLoad(UserContext, String, String)
	     */
	    @Override
	    public MessageCollector validateStorageUnitForLoad(UserContext inUserContext, String inVesselVisitRef, String inUnitId) {
	        new BizResponse();
	        // The carrier visit is looked up by reference in the thread facility and passed,
	        // possibly null, to the vessel manager, whose collector is returned directly.
	        CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), inVesselVisitRef);
	        ArgoVesselManager avm = (ArgoVesselManager) Roastery.getBean("argoVesselManager");
	        return avm.validateStorageUnitLoad(inUnitId,cv,inUserContext);
	    }


	    @Override
	    public MessageCollector validatePlannedPositionforUnitOnLoadList(UserContext inUserContext, Long inUfvGkey, String inVesselVisitRef) {
	        // Follows the validateTbdUnitForLoad pattern but asks the manager to check the planned
	        // position of a unit on the load list; both an unknown visit reference and the
	        // manager's violation can end up in the returned collector.
	        MessageCollector msgCollector = new BizResponse();
	        UnitFacilityVisit tbdUfv = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class,inUfvGkey);
	        HcTbdUnitManager hcTbdMngr = (HcTbdUnitManager) Roastery.getBean("HcTbdUnitManager");
	        CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), inVesselVisitRef);
	        if(cv==null){
	            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_VESSEL_VISIT_REFERENCE, null, inVesselVisitRef));
	        }

	        try {
	            hcTbdMngr.validatePlannedPosForUnitOnLoadList(tbdUfv,cv);
	        } catch (BizViolation bv) {
	            msgCollector.registerExceptions(bv);
	        }
	        return msgCollector;
	    }

	    @Override
	    public Boolean doesUnitHavePlan(UserContext inUserContext, Long inUfvGkey) {
	        // True exactly when the ufv has a final planned position.
	        UnitFacilityVisit ufv = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class,inUfvGkey);
	        LocPosition pos = ufv.getFinalPlannedPosition();
	        return pos == null?false:true;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#doesUnitComboHaveEqInRole(com.talbero.framework.portal.UserContext,
	     * java.io.Serializable, com.talbero.inventory.business.atoms.EqUnitRoleEnum)
	     */
	    @Override
	    public Boolean doesUnitComboHaveEqInRole(UserContext inUserContext, Serializable inUfvGkey, EqUnitRoleEnum inEqUnitRoleEnum) {
	        // A null ufv gkey answers false without loading anything; otherwise the answer is
	        // whether the ufv's unit has equipment in the given role.
	        Unit attachedEqUnit = null;
	        if (inUfvGkey != null) {
	            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, inUfvGkey);
	            attachedEqUnit = ufv.getUfvUnit().getUeInRole(inEqUnitRoleEnum);

	        }
	        return (attachedEqUnit == null ? false : true);
	    }

	    /**
	     * @param inUserContext
	     * @param inDigits
	     * @return List<ValueHolder>
	     * @see IInventoryBizFacade#getUnitsOnApronByIbCarrierVisit(UserContext, String, String)
	     */
	    @Override
	    public List<ValueHolder> getUnitsOnApronByIbCarrierVisit(UserContext inUserContext, String inDigits, String inIbVesselVisitRef) {
	        // Finds units of the inbound vessel visit that sit in the yard at an apron slot and
	        // returns their query rows. Candidates are yard-located ufvs whose actual inbound
	        // carrier visit is the given one and whose unit id ends with inDigits, so digits 1234
	        // match any id ending in 1234; a row is kept only when its slot is non-null and
	        // LocPosition.isApron accepts it.
	        List<ValueHolder> apronList = new ArrayList<ValueHolder>();
	        Facility currFacility = ContextHelper.getThreadFacility();
	        CarrierVisit cv = CarrierVisit.findVesselVisit(currFacility, inIbVesselVisitRef);
	        Serializable cvGkey = cv.getCvGkey();
	        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqField(UnitField.UFV_UNIT_ID).addDqField(UnitField.UFV_UNIT_GKEY)
	                .addDqField(UnitField.UFV_UNIT_CATEGORY)
	                .addDqField(UnitField.UFV_POS_SLOT).addDqField(UnitField.UFV_UNIT_CATEGORY)
	                .addDqField(UnitField.UFV_RESTOW_TYPE)
	                .addDqField(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE)

	                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.YARD))
	                .addDqPredicate(PredicateFactory.eq(InventoryField.UFV_ACTUAL_IB_CV, cvGkey))
	                .addDqPredicate(PredicateFactory.like(UnitField.UFV_UNIT_ID, "%" + inDigits));

	        final QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
	        int totalResultCount = qr.getTotalResultCount();
	        for (int i = 0; i < totalResultCount; i++) {
	            ValueHolder vh = qr.getValueHolder(i);
	            String posSlot = (String) vh.getFieldValue(UnitField.UFV_POS_SLOT);
	            if (posSlot != null) {
	                boolean isApron = LocPosition.isApron(posSlot);
	                if (isApron) {
	                    apronList.add(vh);
	                }
	            }
	        }


	        return apronList;
	    }

	    /**
	     * Maps ufv gkeys to unit gkeys with one IN query per batch handed out by BatchKeys, using
	     * UFV_TO_UNIT_GKEYS_BATCH_SIZE as the batch size. The output holds one unit gkey per row
	     * found, so unknown ufv gkeys add nothing and the array can be shorter than the input;
	     * order follows the batches and then the rows within each query.
	     */
	    @Override
	    public Serializable[] ufvGkeys2UnitGkeys(final UserContext inUserContext, Serializable[] inUfvGKeys) {
	        List<Serializable> unitGKeys = new ArrayList<Serializable>();
	        final BatchKeys br = new BatchKeys(inUfvGKeys, UFV_TO_UNIT_GKEYS_BATCH_SIZE);
	        for (final Iterator batchIterator = br.getIterator(); batchIterator.hasNext(); ) {
	            Serializable[] ufvGkeys = (Serializable[]) batchIterator.next();

	            DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
	                    .addDqField(UnitField.UFV_UNIT_GKEY)
	                    .addDqPredicate(PredicateFactory.in(UnitField.UFV_GKEY, ufvGkeys));
	            final QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
	            for (int i = 0; i < qr.getCurrentResultCount(); i++) {
	                Serializable unitGKey = (Serializable) qr.getValue(i, UnitField.UFV_UNIT_GKEY);
	                unitGKeys.add(unitGKey);
	            }
	        }
	        // The array is sized to the collected list, so toArray fills this array and returns
	        // it.
	        final Serializable[] gkeys = new Serializable[unitGKeys.size()];
	        return unitGKeys.toArray(gkeys);
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getPreviousWiPosition(com.talbero.framework.portal.UserContext,
	     * java.io.Serializable, java.io.Serializable)
	     */
	    @Override
	    @Nullable
	    public String getPreviousWiPosition(UserContext inUserContext, Serializable inWiGkey, Serializable inUfvGkey) {
	        // Null when the work instruction gkey does not resolve; otherwise the slot of
	        // whichever position is found, or null when neither step yields one.
	        WorkInstruction wi = WorkInstruction.hydrate(inWiGkey);
	        LocPosition pos = null;
	        if (wi != null) {
	            pos = wi.getPreviousWiPosition();

	            // No previous WI position, fall back to the unit's last known position
	            if (pos == null) {

	                UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, inUfvGkey);
	                pos = ufv.getUfvLastKnownPosition();
	            }
	        }
	        return pos == null ? null : pos.getPosSlot();
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getPreviousWiValueHolder(com.talbero.framework.portal.UserContext,
	     * java.io.Serializable, java.io.Serializable,
	     * com.talbero.framework.metafields.MetafieldIdList)
	     */
	    @Override
	    @Nullable
	    public ValueHolder getPreviousWiValueHolder(UserContext inUserContext, Serializable inWiGkey, Serializable inUfvGkey, MetafieldIdList inFields) {
	        // Builds a fresh ValueObject for the previous work instruction carrying its primary
	        // key and only the requested fields, each read through getFieldValue; null when the
	        // given instruction or its predecessor is not found.
	        ValueObject holder = null;
	        WorkInstruction wi = WorkInstruction.hydrate(inWiGkey);
	        if (wi != null) {
	            WorkInstruction prevWi = wi.getPreviousWorkInstruction();
	            if (prevWi != null) {
	                holder = new ValueObject("WorkInstruction");
	                holder.setEntityPrimaryKey(prevWi.getPrimaryKey());
	                for (MetafieldId fieldId : inFields) {
	                    holder.setFieldValue(fieldId, prevWi.getFieldValue(fieldId));
	                }
	            }
	        }

	        return holder;
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getNextWiPosition(com.talbero.framework.portal.UserContext,
	     * java.io.Serializable)
	     */
	    @Override
	    @Nullable
	    public String getNextWiPosition(UserContext inUserContext, Serializable inUfvGkey) {

	        // Uses the ufv's yard visit for the thread's yard and returns the slot of that visit's
	        // next work instruction position; null when the ufv is unknown or no next position
	        // exists.
	        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
	        if (ufv != null) {
	            final UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
	            LocPosition pos = uyv.getNextWiPosition();
	            return pos == null ? null : pos.getPosSlot();
	        } else {

	            return null;
	        }
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getNextWiValueHolder(com.talbero.framework.portal.UserContext,
	     * java.io.Serializable, MetafieldIdList)
	     */
	    @Override
	    @Nullable
	    public ValueHolder getNextWiValueHolder(UserContext inUserContext, Serializable inUfvGkey, MetafieldIdList inFields) {

	        // Just call the helper method to avoid polluting the model.
	        return UnitFacilityVisit.getNextWiValueHolder(inUfvGkey, inFields);
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#isCheATruck(UserContext, String)
	     */
	    @Override
	    public Boolean isCheATruck(UserContext inUserContext, String inShortName) {
	        // The che is resolved by short name within the yard scope taken from the user context;
	        // the answer is only whether a truck-kind che was found.
	        Serializable scopeKey = ContextHelper.getYardKey(inUserContext);
	        Che che = MoveEvent.resolveCheOfKindTruckByShortName(inShortName, scopeKey);
	        return (che == null ? false : true);
	    }

	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#isNonCraneChe(com.talbero.framework.portal.UserContext, String)
	     */
	    @Override
	    public Boolean isNonCraneChe(UserContext inUserContext, String inShortName) {
	        // Resolves any che by short name in the yard scope and answers with its isItv flag; an
	        // unknown short name gives false.
	        Serializable scopeKey = ContextHelper.getYardKey(inUserContext);
	        Che che = MoveEvent.resolveCheByShortName(inShortName, scopeKey);
	        if (che != null) {
	            return che.isItv();
	        }
	        return false;
	    }

	    @Override
	    public Boolean validateTbdStowFactor(UserContext inUserContext, Long inUfvGkey, String inVesselVisitRef, String inLoadPos) {
	        // Answers whether the ufv passes the swappable-for-load check against the TbdUnit
	        // planned at the given position of the vessel visit. False comes back when the visit
	        // reference is unknown, when no TbdUnit is planned there, when either stow factor is
	        // null, or when TbdUnitLoadValidator throws; only the first TbdUnit in the manager's
	        // list is checked.
	        MessageCollector msgCollector = new BizResponse();
	        HcTbdUnitManager hcTbdMngr = (HcTbdUnitManager) Roastery.getBean("HcTbdUnitManager");
	        CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), inVesselVisitRef);
	        UnitFacilityVisit tbdUfv = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class,inUfvGkey);

			if (cv == null) {
				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_VESSEL_VISIT_REFERENCE,
						null, inVesselVisitRef));
				return false;
			}
 	        // The load position is built from inLoadPos against the outbound carrier visit of the
 	        // visit's details.
 	        LocPosition loadingPos = LocPosition.createLocPosition(cv.getCvCvd().getOutboundCv(), inLoadPos, null);
 	   		List<TbdUnit> tbdUnitList = hcTbdMngr.getTbdUnitsPlannedToVesselPosition(loadingPos);
 	   		if(!tbdUnitList.isEmpty()){
 	   			String ufvStowFactor = tbdUfv.obtainUfvStowFactor();
 	   			String tbduUnitStowFactor = tbdUnitList.get(0).getTbduStowFactor();
 	   			// Both stow factors must be non-null before the validator runs; their values are
 	   			// not compared in this method.
 	   			if(ufvStowFactor !=null && tbduUnitStowFactor!=null){
					try {
						TbdUnitLoadValidator tbdLoadValidator = new TbdUnitLoadValidator(tbdUnitList.get(0), tbdUfv);
						tbdLoadValidator.validateUfvSwappableForCarrierLoad();
					} catch (BizViolation bv) {
						return false;
					}
					return true;
				} else{
					return false;
				}
 	   		} else{
 	   			return false;
 	   		}

	    }


	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getCheByShortName(com.talbero.framework.portal.UserContext, String)
	     */
	    @SuppressWarnings("unchecked")
	    @Override
	    public Map getCheByShortName(UserContext inUserContext, String inShortName) {
	        // Returns the map that getValueMapCopy gives for the che's value object; an unknown
	        // short name yields an empty HashMap.
	        Serializable scopeKey = ContextHelper.getYardKey(inUserContext);
	        Che che = MoveEvent.resolveCheProxyByShortName(inShortName, scopeKey);
	        Map valueCopy = new HashMap();
	        if (che != null) {
	            ValueObject vao = che.getValueObject();
	            valueCopy = vao.getValueMapCopy();
	        }
	        return valueCopy;
	    }


	    @Override
	    public List<String> getUnitGdsImdgTypes(UserContext inUserContext, Serializable inUnitGkey) {
	        // Walks hazard items in the order given by severity and keeps each IMDG class key
	        // once, at its first appearance, so items in classes 3, 8, 3 give [3, 8]. A unit,
	        // goods or hazards that is null gives an empty list.
	        Unit unit = (Unit) HibernateApi.getInstance().get(Unit.class, inUnitGkey);
	        List unitGdsImdgTypes = new ArrayList();
	        if (unit != null) {
	            GoodsBase unitGoods = unit.getUnitGoods();
	            if (unitGoods != null) {
	                Hazards unitHazards = unitGoods.getGdsHazards();
	                if (unitHazards != null) {
	                    for (Iterator<HazardItem> hazardItemsIterator = unitHazards.getHazardItemsIteratorOrderedBySeverity(); hazardItemsIterator.hasNext(); ) {
	                        HazardItem hazardItem = hazardItemsIterator.next();
	                        String hzrdiImdgType = hazardItem.getHzrdiImdgClass().getKey();
	                        if (!unitGdsImdgTypes.contains(hzrdiImdgType)) {
	                            unitGdsImdgTypes.add(hzrdiImdgType);
	                        }

	                    }

	                }

	            }

	        }

	        return unitGdsImdgTypes;
	    }

		/**
		 * @see com.talbero.inventory.portal.IInventoryBizFacade#getUfvStowFactor(com.talbero.framework.portal.UserContext, Serializable)
		 */
		@Override
		public String getUfvStowFactor(UserContext inUserContext, Serializable inUfvGkey) {
			// An unknown ufv gkey yields an empty string rather than null; otherwise the ufv's
			// obtained stow factor is returned as is.
			String sf = "";
			UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
			if(ufv != null){
				sf = ufv.obtainUfvStowFactor();
			}
			return sf;
		}

		/*
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getUfvPOD(com.talbero.framework.portal.UserContext, Serializable)
	     */
	        @Override
	        public String getUfvPOD(UserContext inUserContext, Serializable inUfvGkey)
	        {
	            // Returns the point id of the unit routing's POD1, or an empty string when the ufv
	            // is unknown or no POD1 is set.
	            String thePOD="";
	            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
	            if(ufv != null){
	                RoutingPoint pod = ufv.getUfvUnit().getUnitRouting().getRtgPOD1();
	                if(pod != null) {
	                    thePOD = pod.getPointId();
	                }
	            }
	            return thePOD;
	        }

	    @Override
	    public void createUnitNoticeRequest(UserContext inUserContext, MessageCollector inOutMessageCollector, FieldChanges inFieldChanges, Serializable[] inUnitGkeys) throws BizViolation {
	        // Creates notice requests for every pairing of a selected ufv with an event type. The
	        // event types come from CNTR_NOTICE_EVENT_TYPE when that change is present and
	        // otherwise from its label variant; the action is required, while description, email
	        // and SMS address are optional.
	        MetafieldId eventTypeField;
	        if (inFieldChanges.hasFieldChange(ServicesBizMetafield.CNTR_NOTICE_EVENT_TYPE)) {
	            eventTypeField = ServicesBizMetafield.CNTR_NOTICE_EVENT_TYPE;
	        } else {
	            eventTypeField = ServicesBizMetafield.CNTR_NOTICE_EVENT_TYPE_LABEL;
	        }

	        Serializable[] eventTypeGkeys = (Serializable[]) getRequiredField(eventTypeField, inFieldChanges);
	        String desc = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_DESCRIPTION, inFieldChanges);
	        String emailAdd = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS, inFieldChanges);
	        String actionEnum = (String) getRequiredField(ServicesBizMetafield.CNTR_NOTICE_ACTION, inFieldChanges);
	        String smsNumber = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_SMS_ADDRESS, inFieldChanges);


	        // getRequiredField throws only when the change is absent, so a present change holding
	        // a null value is caught here.
	        if (eventTypeGkeys == null) {
	            throw BizViolation.createFieldViolation(ArgoPropertyKeys.MISSING_REQD_PARM, null, eventTypeField);
	        }

	//  -- verify event type
	        for (Serializable eventTypeGkey : eventTypeGkeys) {
	            // Every event type is checked before any notice is created, so a single non-unit
	            // event type fails the whole request with a BizFailure and no notices are made.
	            EventType eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
	            //  checks to make sure this is a Unit specific event.
	            if (!LogicalEntityEnum.UNIT.equals(eventType.getAppliesToEntityType())) {
	                throw BizFailure.create("Event must be a unit specifc event!");
	            }

	        }
	        int noticeCount = 0;

	        // Each ufv is paired with each event type; for example two ufvs and three event types
	        // attempt six notices, and if one of them is a duplicate the count ends at five.
	        for (Serializable ufvGKey : inUnitGkeys) {
	            UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGKey);
	            for (Serializable eventTypeGkey : eventTypeGkeys) {
	                final EventType eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);

	                try {
	                    NoticeRequest.createCntrRequest(unitFacilityVisit.getUfvUnit().getUnitId(), eventType, desc, actionEnum, emailAdd, smsNumber);
	                    noticeCount++;
	                }
	                catch (BizViolation inBizViolation) {
	                    // A duplicate notice is reported at INFO with the event type, unit id and
	                    // the email address, or the SMS address when no email is given, and is not
	                    // counted; any other violation ends the whole method.
	                    if (!ServicesPropertyKeys.NOTICE_DUPLICATE.equals(inBizViolation.getMessageKey())) {
	                        throw inBizViolation;
	                    }
	                    inOutMessageCollector.appendMessage(MessageLevel.INFO, ArgoPropertyKeys.INFO_NOTIFICATIONS_NOT_CREATED, null, new Object[]{eventType, unitFacilityVisit.getUfvUnit().getUnitId(), (emailAdd != null ? emailAdd : smsNumber)});
	                }
	                catch (BizFailure inBizFailure) {
	                    // A BizFailure is handled the same way when its cause carries the
	                    // duplicate key; otherwise it is rethrown.
	                    if (!ServicesPropertyKeys.NOTICE_DUPLICATE.equals(((BizViolation) inBizFailure.getCause()).getMessageKey())) {
	                        throw inBizFailure;
	                    }
	                    inOutMessageCollector.appendMessage(MessageLevel.INFO, ArgoPropertyKeys.INFO_NOTIFICATIONS_NOT_CREATED, null, new Object[]{eventType, unitFacilityVisit.getUfvUnit().getUnitId(), (emailAdd != null ? emailAdd : smsNumber)});
	                }
	            }
	        }


	        //-- some feedback
	        if (noticeCount == 0) {
	            // Exactly one summary message is appended: either that none were created or the
	            // number created.
	            inOutMessageCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.INFO_NO_NOTIFICATIONS_CREATED, null, null);

	        } else {
	            inOutMessageCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.INFO_NOTIFICATIONS_CREATED, null, new Object[]{noticeCount});
	        }
	    }


	    /**
	     * get the noticerequest fields and this is an overloaded method that is made. This method will get the unit id from fieldChanges.
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#createUnitNoticeRequest(com.talbero.framework.portal.UserContext,
	     * com.talbero.framework.util.message.MessageCollector, com.talbero.framework.portal.FieldChanges, java.io.Serializable[])
	     */
	    @Override
	    public void createUnitNoticeRequest(UserContext inUserContext, MessageCollector inOutMessageCollector, FieldChanges inFieldChanges) throws BizViolation {
	        // Variant that takes the unit id from the field changes and the event types only from
	        // the label field; a null event type array creates nothing and leads to the
	        // none-created message.
	        final String unitId = (String) getRequiredField(ServicesBizMetafield.CNTR_NOTICE_UNIT_ID, inFieldChanges);
	        Serializable[] eventTypeGkeys = (Serializable[]) getRequiredField(ServicesBizMetafield.CNTR_NOTICE_EVENT_TYPE_LABEL, inFieldChanges);
	        String desc = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_DESCRIPTION, inFieldChanges);
	        String emailAdd = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS, inFieldChanges);
	        String actionEnum = (String) getRequiredField(ServicesBizMetafield.CNTR_NOTICE_ACTION, inFieldChanges);
	        String smsNumber = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_SMS_ADDRESS, inFieldChanges);

	        int noticeCount = 0;
	        if (eventTypeGkeys != null) {
	//  -- verify event type
	            for (Serializable eventTypeGkey : eventTypeGkeys) {
	                // As in the other overload, all event types are validated before any notice is
	                // attempted.
	                EventType eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
	                //  checks to make sure this is a Unit specific event.
	                if (!LogicalEntityEnum.UNIT.equals(eventType.getAppliesToEntityType())) {
	                    throw BizFailure.create("Event must be a unit specifc event!");
	                }

	            }
	            for (Serializable eventTypeGkey : eventTypeGkeys) {
	                final EventType eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);

	                try {
	                    if (unitId != null) {
	                        NoticeRequest.createCntrRequest(unitId, eventType, desc, actionEnum, emailAdd, smsNumber);
	                    }
	                    noticeCount++;
	                }
	                catch (BizViolation inBizViolation) {
	                    if (!ServicesPropertyKeys.NOTICE_DUPLICATE.equals(inBizViolation.getMessageKey())) {
	                        throw inBizViolation;
	                    }
	                    inOutMessageCollector.appendMessage(MessageLevel.INFO, ArgoPropertyKeys.INFO_NOTIFICATIONS_NOT_CREATED, null, new Object[]{eventType, unitId, (emailAdd != null ? emailAdd : smsNumber)});
	                }
	                catch (BizFailure inBizFailure) {
	                    if (!ServicesPropertyKeys.NOTICE_DUPLICATE.equals(((BizViolation) inBizFailure.getCause()).getMessageKey())) {
	                        throw inBizFailure;
	                    }
	                    inOutMessageCollector.appendMessage(MessageLevel.INFO, ArgoPropertyKeys.INFO_NOTIFICATIONS_NOT_CREATED, null, new Object[]{eventType, unitId, (emailAdd != null ? emailAdd : smsNumber)});
	                }
	            }
	        }


	        //-- some feedback
	        if (noticeCount == 0) {
	            inOutMessageCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.INFO_NO_NOTIFICATIONS_CREATED, null, null);

	        } else {
	            inOutMessageCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.INFO_NOTIFICATIONS_CREATED, null, new Object[]{noticeCount});
	        }
	    }


	    @Nullable
	    private Object getRequiredField(MetafieldId inFieldId, FieldChanges inOutChanges) throws BizViolation {
	        // Throws a field violation naming the field when the change is absent; a present
	        // change returns its new value even when that value is null.
	        FieldChange fieldChange = inOutChanges.getFieldChange(inFieldId);
	        if (fieldChange == null) {
	            throw BizViolation.createFieldViolation(ArgoPropertyKeys.MISSING_REQD_PARM, null, inFieldId);
	        }
	        return fieldChange.getNewValue();
	    }

	    @Nullable
	    private Object getOptionalField(MetafieldId inFieldId, FieldChanges inOutChanges) {
	        Object value = null;
	        // An absent change yields null, the same as a change whose new value is null.
	        FieldChange fieldChange = inOutChanges.getFieldChange(inFieldId);
	        if (fieldChange != null) {
	            value = fieldChange.getNewValue();
	        }
	        return value;
	    }

		/**
		 * Says whether routing updates for the ufv's unit are stopped: true only when the unit's
		 * ROUTING property source has data source EDI_LDLT and its line operator has the
		 * stop-routing-updates flag set. A unit without a property source counts as UNKNOWN and
		 * gives false, as does a unit without a line operator or with the flag unset.
		 */
		public Boolean stopRoutingUpdate(Serializable inUfvGkey){
		// hydrate ufv

		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
		Unit unit = ufv.getUfvUnit();
		PropertySource propertySource = PropertySource.findPropertySource("Unit", unit.getUnitGkey(), PropertyGroupEnum.ROUTING);
		DataSourceEnum existingDataSource = (propertySource == null ? DataSourceEnum.UNKNOWN : propertySource.getPrpsrcDataSource());
		if (!DataSourceEnum.EDI_LDLT.equals(existingDataSource)) {
			return false;
		}
		ScopedBizUnit unitLineOperator = unit.getUnitLineOperator();
		if (unitLineOperator == null) {
			return false;
		}
		LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(unitLineOperator);
		return line.getLineopStopRtgUpdates() == null ? Boolean.FALSE : line.getLineopStopRtgUpdates();
	}

		/**
		 * @see com.talbero.inventory.portal.IInventoryBizFacade#validateUnitAndBlCompatability(UserContext, BizResponse, Serializable[], FieldChanges)
		 */
		@Override
		public void validateUnitAndBlCompatability(UserContext inUserContext, BizResponse inBizResponse, Serializable[] inUfvGkeys, FieldChanges inOutFieldChanges) {
			// Validates each selected unit against its bill of lading through the inventory cargo
			// manager, passing flags for which relevant fields the changes touch. Flags are raised
			// only for units whose goods carry a BL number, and a carrier visit change counts for
			// an export only through the declared outbound visit and for an import only through
			// the declared inbound visit.
			boolean isCvChanged = false;
			boolean isPodChanged = false;
			boolean isPolChanged = false;
			boolean isLineChanged = false;
					
			for (Serializable inUfvGkey : inUfvGkeys) {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
				Unit unit = ufv.getUfvUnit();
				if (unit.getUnitGoods() != null && StringUtils.isNotEmpty(unit.getUnitGoods().getGdsBlNbr())) {
	
					if (inOutFieldChanges.hasFieldChange(UnitField.UFV_DECLARED_OB_CV)
							&& UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
						isCvChanged = true;
					}

					if (inOutFieldChanges.hasFieldChange(UnitField.UFV_DECLARED_IB_CV)
							&& UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory())) {
						isCvChanged = true;
					}

					if (inOutFieldChanges.hasFieldChange(UnitField.UFV_POD))
						isPodChanged = true;
					if (inOutFieldChanges.hasFieldChange(UnitField.UFV_POL))
						isPolChanged = true;
					if (inOutFieldChanges.hasFieldChange(UnitField.UFV_LINE_OPERATOR))
						isLineChanged = true;
				}
			
				// The cargo manager is called for every unit, including units whose goods have no
				// BL number.
				InventoryCargoManager inventoryCargoMgr = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
				inventoryCargoMgr.validateUnitWithAssociatedBl(inBizResponse, unit, inOutFieldChanges, isCvChanged,isPodChanged, isPolChanged, isLineChanged);
			}
			
		}


	    @Override
	    public Boolean stopRoutingUpdate(UserContext inUserContext, Serializable[] inUfvGkeys) {
	        // Stops at the first ufv whose routing updates are stopped and returns true; false
	        // when none is, including for an empty array.
	        boolean stopRoutingUpdate = false;
	        for (Serializable inUfvGkey : inUfvGkeys) {
				UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGkey);
				if (stopRoutingUpdate(ufv.getUfvGkey())) {
	                return true;
	            }
	        }
	        return stopRoutingUpdate;
	    }

		@Override
		public Boolean stopBookingRtgDetailsUpdate(UserContext inUserContext, Serializable[] inUnitGkeys) {
	        // Returns true at the first unit whose own check reports booking routing details
	        // updates as stopped, and false otherwise, including for an empty array.
	        for (Serializable inUnitGkey : inUnitGkeys) {
	            Unit unit = (Unit) HibernateApi.getInstance().get(Unit.class, inUnitGkey);
				if (unit.stopBookingRtgDetailsUpdate(inUnitGkey)) {
	                return true;
	            }
	        }
			return false;
	    }
	    /**
	     * @see com.talbero.inventory.portal.IInventoryBizFacade#getUfvGkeysAllowedForRoutingUpdate(UserContext,
	     * Serializable[])
	     */
	    @Override
	    public List<Serializable> getUfvGkeysAllowedForRoutingUpdate(UserContext inUserContext, Serializable[] inUfvGKeys) {
	        List<Serializable> list = new ArrayList<Serializable>();
	        // Keeps, in input order, the gkeys of ufvs whose routing updates are not stopped; the
	        // stored gkey is the one read back from the loaded ufv.
	        for (int i = 0; i < inUfvGKeys.length; i++) {
	            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, inUfvGKeys[i]);
	            if (!stopRoutingUpdate(ufv.getUfvGkey())) {
	                list.add(ufv.getUfvGkey());
	            }
	        }
	        return list;

	    }

	    @Override
	    public void updateWIEstimatedMoveTime(final @NotNull UserContext inUserContext, final @NotNull MessageCollector inMessageCollector, final String inExtClassName){

	        // Invokes the named estimated-move-time code extension twice through
	        // WiEmtUpdaterHelper, first with updateMoveTime and then with getValidator, and checks
	        // the updated work instructions with the returned validator. A null instruction list
	        // ends the call after a debug line with no validation, and a failed validation appends
	        // a SEVERE message naming the extension class instead of throwing.
	        final WiEmtUpdaterHelper wiEmtHelper = (WiEmtUpdaterHelper)Roastery.getBean("wiEmtUpdaterHelper");
			final UpdateWIEstimatedMoveTimeExtensionResponse res = wiEmtHelper.invokedWiEmtCodeExtension(inUserContext,  inExtClassName, "updateMoveTime");
			final UpdateWIEstimatedMoveTimeExtensionResponse validatorRes = wiEmtHelper.invokedWiEmtCodeExtension(inUserContext, inExtClassName, "getValidator");

	        final IWiEmtUpdaterValidator validator = validatorRes.getValidator();
	        final List <WorkInstruction> wis = res.getWorkInstructions();
	        if (wis == null) {
	            LOGGER.debug("Unable to do output validation on WIs affected by EMT generator for " + inExtClassName +
	                         " ; the returned WI list was null (assuming legacy implementer");
	            return; // special case for legacy implementers
	        }
	        if (!validator.validateOutputWis (wis)) {
	            inMessageCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.WI_EMT_OUPUT_WI_VALIDATION_FAILED, "", new Object[]{inExtClassName});

	        }
	    }

	    @Override
	    public void updateWIEstimatedMoveTime(final @NotNull UserContext inUserContext, final @NotNull MessageCollector inMessageCollector) {
	        // Passes a null extension class name to the three-argument form.
	        updateWIEstimatedMoveTime(inUserContext, inMessageCollector, null);
	    }


	    @Override
	    @Nullable
	    public Long getNextWorkInstruction(final @NotNull UserContext inUserContext, final @NotNull MessageCollector inOutMessageCollector, final @NotNull Long inUfvGkey) {
	        // Returns the gkey of the ufv's next work instruction, or null when there is none.
	        final UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, inUfvGkey);
	        final WorkInstruction wi = ufv.getNextWorkInstruction();
	        if(wi != null){
	            return wi.getWiGkey();
	        } else {
	            return null;
	        }

	    }

	    @Override
	    @Nullable
	    public Integer getUnitLength(@NotNull UserContext inUserContext, final @NotNull MessageCollector inOutMessageCollector, final @NotNull String inUnitId ) {
	        // Delegates to InventoryCargoUtils by unit id; the context and collector are not used.
	        return InventoryCargoUtils.getUnitLength(inUnitId);
	    }
	    
	    @Override
	    @Nullable
	    public Integer getNextPositionSlotOnCarriage(@NotNull UserContext inUserContext, final @NotNull MessageCollector inOutMessageCollector, final @NotNull Long inCheGkey, final @NotNull Long inDispatchWIGkey, final @NotNull List<Long> inCandidateWIGkeys) {
	        // Returns null after an error log when either gkey is null or the candidate list is
	        // empty; the dispatch instruction must also be among the candidates, which is checked
	        // next.
	        if (inCheGkey == null || inDispatchWIGkey == null || inCandidateWIGkeys.isEmpty()) {
	            LOGGER.error("Cannot calculate next position slot. Invalid parameters. One of the parameters is null or empty.");
	            return null;
	        }
		    if (!inCandidateWIGkeys.contains(inDispatchWIGkey)) {
			    LOGGER.error("Invalid parameters. The candidate WorkInstruction list does not include the dispatch WorkInstruction.");
			    return null;
		    }
		    Che carryChe = Che.hydrate(inCheGkey);
		    // A null or empty attached chassis id only logs a warning that a bombcart is assumed;
		    // the calculation goes on with the che as it is.
		    if (carryChe.getCheAttachedChassisId() == null || carryChe.getCheAttachedChassisId().isEmpty()) {
			    LOGGER.warn("CHE " + carryChe + " does not have a specific chassis attached. Will assume Bombcart for position calculation.");
		    }

		    WorkInstruction dispatchWI = WorkInstruction.hydrate(inDispatchWIGkey);
		    List<WorkInstruction> candidateWiList = new ArrayList<WorkInstruction>();
		    // Each candidate gkey is hydrated in list order and logged at debug, and the list goes
		    // with the che and dispatch instruction to the unit control manager.
		    for (Long wiGkey:inCandidateWIGkeys) {
			    WorkInstruction candidateWI = WorkInstruction.hydrate(wiGkey);
			    LOGGER.debug("Adding CandidateWI: " + candidateWI.describeWi());
			    candidateWiList.add(candidateWI);
		    }
		    UnitControlManager unitControlMgr = (UnitControlManager) Roastery.getBean("unitControlManager");
	        return unitControlMgr.getNextPositionSlotOnCarriage(carryChe, dispatchWI, candidateWiList);
	    }

	    @Override
	    @Nullable
	    public Integer getNextPositionSlotOnCarriage(@NotNull UserContext inUserContext, final @NotNull MessageCollector inOutMessageCollector, final @NotNull Serializable inCarriageEquipmentGkey, final @NotNull Long inDispatchWIGkey, final @NotNull List<Long> inCandidateWIGkeys) {
	        // Carriage-equipment variant with the same null and empty checks, but without the
	        // membership check on the dispatch instruction or the chassis warning; the equipment
	        // is fetched with get and passed on as is.
	        if (inCarriageEquipmentGkey == null || inDispatchWIGkey == null || inCandidateWIGkeys.isEmpty()) {
	            LOGGER.error("Cannot calculate next position slot. Invalid parameters. One of the parameters is null or empty.");
	            return null;
	        }
	        Equipment carriageEquipment = (Equipment)HibernateApi.getInstance().get( Equipment.class, inCarriageEquipmentGkey);
	        WorkInstruction dispatchWI = WorkInstruction.hydrate(inDispatchWIGkey);
	        List<WorkInstruction> candidateWiList = new ArrayList<WorkInstruction>();
	        for (Long wiGkey:inCandidateWIGkeys) {
	            WorkInstruction candidateWI = WorkInstruction.hydrate(wiGkey);
	            LOGGER.debug("Adding CandidateWI: " + candidateWI.describeWi());
	            candidateWiList.add(candidateWI);
	        }
	        UnitControlManager unitControlMgr = (UnitControlManager) Roastery.getBean("unitControlManager");
	        return unitControlMgr.getNextPositionSlotOnCarriage(carriageEquipment,dispatchWI,candidateWiList);
	    }



	    @Override
	    public List<? extends ValueHolder> getAllEquipmentArchiveUnitList(@NotNull UserContext inUserContext, final @NotNull MessageCollector inOutMessageCollector, @NotNull Long inArUnitGkey) {
	        // Lists equipment id, role and damage severity for each archive unit in the combo of
	        // the given archive unit, then hands the list and the archive unit gkey to the archive
	        // data source to read its un-upgraded rows.
	        List<ValueObject> vaoList = new ArrayList<ValueObject>();
	        final ArchiveUnit aUnit = (ArchiveUnit) HibernateApi.getInstance().load(ArchiveUnit.class, inArUnitGkey);
	        final ArchiveUnitCombo aUc = aUnit.getArUnitArchiveCombo();
	        Set<ArchiveUnit> auSet = null;
	        if (aUc != null) {
	            auSet = aUc.getArUcArchiveUnits();
	        }
	        // Without a combo, or with a combo whose unit set is null, the list falls back to one
	        // entry for the archive unit itself, added only when it has an equipment id; the empty
	        // set then makes the loop below do nothing.
	        if (auSet == null) {
	            auSet = new HashSet<ArchiveUnit>();
	            if (aUnit.getArUnitEquipmentId() != null) {
	                ValueObject vao = new ValueObject("ArchiveUnit");
	                vao.setFieldValue(InventoryArchiveField.AR_UNIT_EQUIPMENT_ID, aUnit.getArUnitEquipmentId());
	                vao.setFieldValue(InventoryArchiveField.AR_UNIT_EQ_ROLE, aUnit.getArUnitEqRole());
	                vao.setFieldValue(InventoryArchiveField.AR_UNIT_DAMAGE_SEVERITY, aUnit.getArUnitDamageSeverity());
	                vaoList.add(vao);
	            }
	        }

	        for (ArchiveUnit au : auSet) {
	            ValueObject vao = new ValueObject("ArchiveUnit");
	            vao.setFieldValue(InventoryArchiveField.AR_UNIT_EQUIPMENT_ID, au.getArUnitEquipmentId());
	            vao.setFieldValue(InventoryArchiveField.AR_UNIT_EQ_ROLE, au.getArUnitEqRole());
	            vao.setFieldValue(InventoryArchiveField.AR_UNIT_DAMAGE_SEVERITY, au.getArUnitDamageSeverity());

				vaoList.add(vao);
	        }

			final IArUnitEquipDataSource arUnitEquipDataSource = (IArUnitEquipDataSource) Roastery.getBean("arUnitEquipDataSource");
			arUnitEquipDataSource.readUnUpgradedRowsFromArUnitEquip(vaoList, inArUnitGkey);

	        return vaoList;
	    }

	    @Override
	    public List<ValueObject> getEquipmentInCombo(UserContext inUserContext, Long inUnitGkey, boolean inIsEquipmentArchived) {
	        // Returns one equipment type value object per unit in the combo, or one for the unit
	        // alone, each flagged with whether it is bundled. Live units are read from Unit and
	        // set UNIT_IS_BUNDLE; archived ones are read from ArchiveUnit and set
	        // AR_UNIT_IS_BUNDLE, with a separate path for archive units that still need upgrading.
	        List<ValueObject> equipList =  new ArrayList<ValueObject>();
	        if(!inIsEquipmentArchived){
	            DomainQuery dq = QueryUtils.createDomainQuery("Unit").addDqPredicate(PredicateFactory.eq(UnitField.UNIT_GKEY, inUnitGkey));
	            // The unit is looked up by gkey as a unique entity; when none matches, the empty
	            // list is returned.
	            Unit unit = (Unit)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	            if(unit != null){
	                final UnitCombo combo = unit.getUnitCombo();
	                if(combo != null){
	                    Set<Unit> comboUnits = combo.getUcUnits();
	                    for(Unit singleUnit:comboUnits){
	                        // Each combo member contributes its primary equipment's type value
	                        // object, carrying that member's bundled flag.
	                        ValueObject valueObject =  singleUnit.getPrimaryEq().getEqEquipType().getValueObject();
	                        valueObject.setFieldValue(InventoryField.UNIT_IS_BUNDLE,singleUnit.isUnitBundled());
	                        equipList.add(valueObject);
	                    }
	                } else {
	                    ValueObject valueObject =  unit.getPrimaryEq().getEqEquipType().getValueObject();
	                    valueObject.setFieldValue(InventoryField.UNIT_IS_BUNDLE,unit.isUnitBundled());
	                    equipList.add(valueObject);
	                }
	            }
	        } else {
	            DomainQuery dq =  QueryUtils.createDomainQuery("ArchiveUnit").addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_GKEY, inUnitGkey));
	            // The archive unit is looked up by gkey as a unique entity; when none matches, the
	            // empty list is returned.
	            ArchiveUnit archiveUnit = (ArchiveUnit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	            if(archiveUnit != null){
	                final ArchiveUnitCombo archiveUnitCombo =  archiveUnit.getArUnitArchiveCombo();
	                if(archiveUnitCombo != null){
	                    Set<ArchiveUnit> arUcArchiveUnits = archiveUnitCombo.getArUcArchiveUnits();
	                    for(ArchiveUnit singleArUnit :arUcArchiveUnits){
	                        ValueObject valueObject  =  singleArUnit.getArEquipment().getEqEquipType().getValueObject();
	                        valueObject.setFieldValue(InventoryArchiveField.AR_UNIT_IS_BUNDLE, singleArUnit.getArUnitIsBundle());
	                        equipList.add(valueObject);
	                    }
	                } else {
	                    final IArUnitEquipDataSource dataSource = (IArUnitEquipDataSource) Roastery.getBean("arUnitEquipDataSource");
	                    // For an archive unit without a combo that still needs upgrading, the
	                    // equipment is rebuilt from the un-upgraded rows rather than from the
	                    // archive unit's own equipment.
	                    if (dataSource.isArUnitUpgradeNeeded(archiveUnit.getArUnitGkey())) {
	                        List<ValueObject> vaoList = new ArrayList<ValueObject>();
	                        dataSource.readUnUpgradedRowsFromArUnitEquip(vaoList, archiveUnit.getArUnitGkey());
	                        boolean isBundled = false;
	                        ValueObject primaryVao = null;
	                        for (ValueObject vao : vaoList) {

	                            final String eqId = vao.getFieldAsString(InventoryArchiveField.AR_UNIT_EQUIPMENT_ID);
	                            final Equipment eq = Equipment.findEquipment(eqId);
	                            // Rows whose equipment id does not resolve are logged and skipped.
	                            if (eq == null) {
	                                LOGGER.error("No Equipment found for ID " + eqId);
	            continue;
	        }
			ValueObject valueObject = eq.getEqEquipType().getValueObject();
			equipList.add(valueObject);
			
			// Each row's object starts unbundled; a PAYLOAD row anywhere marks the unit bundled,
			// and that flag is later set only on the PRIMARY row's object, so rows PRIMARY A and
			// PAYLOAD B give A bundled and B unbundled.
			valueObject.setFieldValue(InventoryArchiveField.AR_UNIT_IS_BUNDLE, false);
			if(EqUnitRoleEnum.PAYLOAD == vao.getFieldValue(InventoryArchiveField.AR_UNIT_EQ_ROLE)){
				isBundled = true;
			}else if(EqUnitRoleEnum.PRIMARY == vao.getFieldValue(InventoryArchiveField.AR_UNIT_EQ_ROLE)){
				primaryVao = valueObject;
			}
		}
		
		// Without a PRIMARY row no object is marked bundled, even when a PAYLOAD row was seen.
		if(isBundled && primaryVao != null){
			primaryVao.setFieldValue(InventoryArchiveField.AR_UNIT_IS_BUNDLE, isBundled);
		}
		
	} else {
		// Archive units that need no upgrade use their own equipment type and their stored bundle
		// flag.
		ValueObject valueObject =  archiveUnit.getArEquipment().getEqEquipType().getValueObject();
		valueObject.setFieldValue(InventoryArchiveField.AR_UNIT_IS_BUNDLE, archiveUnit.getArUnitIsBundle());
		equipList.add(valueObject);
	}
	
}
}
}
return equipList;
}
@Override
public void fixMisidentificationOfDischargeUnit(UserContext inUserContext, final @NotNull MessageCollector inOutMessageCollector, final @NotNull Long inMisidentifiedUfvGkey, final @NotNull String inActualUnitNbr, final @Nullable String inCarryPositionIndicator, final @Nullable String inDoorDirIndicator) {
// Looks up the active ufv for the actual unit digits and passes its gkey, together with the
// misidentified ufv gkey and the carry position and door direction indicators, to the control
// manager. A BizViolation from either step is registered in the collector instead of being thrown.
UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
IArgoControlManager argoControlManager = (IArgoControlManager) Roastery.getBean("controlManager");
try {
UnitFacilityVisit actualUfv = unitMgr.findActiveUfvForUnitDigits(inActualUnitNbr);
argoControlManager.fixMisidentificationOfDischargeUnit(inMisidentifiedUfvGkey, actualUfv.getUfvGkey(), inCarryPositionIndicator, inDoorDirIndicator);
} catch (BizViolation inBizViolation) {
inOutMessageCollector.registerExceptions(inBizViolation);
}
}
/**
 * Reads the un-upgraded primary unit equipment of the archive unit into a ValueObject; returns null if no upgrade is needed.
 * @param inUserContext
 * @param inOutMessageCollector
 * @param inArUnitGkey
 */
@Override
public ValueObject readUnUpgradedPrimaryUnitEquip(UserContext inUserContext, final @NotNull MessageCollector inOutMessageCollector, Long inArUnitGkey) {
	final IArUnitEquipDataSource arUnitEquipDataSource = (IArUnitEquipDataSource) Roastery.getBean("arUnitEquipDataSource");
	if (!arUnitEquipDataSource.isArUnitUpgradeNeeded(inArUnitGkey)) {
		return null;
	}
	// A fresh ArchiveUnit ValueObject is handed to the data source with the archive unit gkey and
	// then returned.
	ValueObject vao = new ValueObject("ArchiveUnit");
	arUnitEquipDataSource.readUnUpgradedPrimaryUnitEquip(vao, inArUnitGkey);
	return vao;
}

@Override
public void validateEquipmentsHeight(UserContext inUserContext, final @NotNull MessageCollector inOutMessageCollector, String inUnitId1, String inUnitId2) {

	// Nothing is checked when either id is null, either equipment is unknown, or either height is
	// unset.
	if (inUnitId1 == null || inUnitId2 == null) {
		return;
	}
	Equipment eq1 = Equipment.findEquipment(inUnitId1);
	Equipment eq2 = Equipment.findEquipment(inUnitId2);

	if (eq1 != null && eq2 != null ) {
		if (eq1.getEqHeightMm() != null && eq2.getEqHeightMm() != null && !eq1.getEqHeightMm().equals(eq2.getEqHeightMm())) {
			// Differing heights are reported only when
			// HC_DISCHARGE_DIFFERENT_HEIGHT_TWIN_CONTAINERS is off for this user context, and the
			// violation is registered rather than thrown.
			boolean allowDiffHeightContainers = InventoryConfig.HC_DISCHARGE_DIFFERENT_HEIGHT_TWIN_CONTAINERS.isOn(inUserContext);
			if (!allowDiffHeightContainers) {				
				inOutMessageCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNITS_NOT_SAME_HEIGHT_FOR_TWIN_DISCHARGE, null));
			}
		}

	}
}

@Override
public Boolean verifyEqRoleAndCheckTransitState(UserContext inContext, Serializable[] inPrimaryKeys, FieldChanges inFieldChanges) {
	// Returns true when any selected ufv whose unit equipment role is PAYLOAD differs from the
	// requested change: its transit state is not the new one, or, when an actual outbound carrier
	// visit change is present, its actual outbound visit gkey is not the new one. Without a
	// transit state change the new value stays null, so any payload ufv among the keys makes the
	// answer true.
	UfvTransitStateEnum newTransitValue = null;
	if (inFieldChanges.hasFieldChange(InventoryField.UFV_TRANSIT_STATE)) {
		newTransitValue = (UfvTransitStateEnum) inFieldChanges.getFieldChange(InventoryField.UFV_TRANSIT_STATE).getNewValue();
	}
	Long cvGkey = null;
	boolean obCvChangeExists = inFieldChanges.hasFieldChange(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_OB_CV);
	if (obCvChangeExists) {
		// The new outbound visit arrives as a ValueObject, whose own RECTIFY_UFV_ACTUAL_OB_CV
		// field holds the gkey read here.
		cvGkey = ((ValueObject) inFieldChanges.getFieldChange(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_OB_CV).getNewValue())
		.getFieldLong(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_OB_CV);
	}
	DomainQuery payloadDq = QueryUtils.createDomainQuery("UnitFacilityVisit")
			.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_UE_EQ_ROLE, EqUnitRoleEnum.PAYLOAD))
			.addDqPredicate(PredicateFactory.in(UnitField.UFV_GKEY, inPrimaryKeys));
	List<UnitFacilityVisit> payloadUfvs = (List<UnitFacilityVisit>) HibernateApi.getInstance().findEntitiesByDomainQuery(payloadDq);
	if (payloadUfvs != null && !payloadUfvs.isEmpty()) {
		for (UnitFacilityVisit ufv : payloadUfvs) {
			// A payload ufv is passed over only when both parts already match; the same transit
			// state with no visit change skips it, while the same state with a different outbound
			// visit gkey returns true.
			if (ufv.getUfvTransitState().equals(newTransitValue) && (!obCvChangeExists || ufv.getUfvActualObCv().getCvGkey().equals(cvGkey))) {
				continue;
			}
			return true;
		}
	}
	return false;
}
@Override
public String getPlannedPositionOfUfv (UserContext inContext, Serializable inPrimaryKey) {
	// Returns the planned position's name rather than its slot, or null when the ufv or its final
	// planned position is absent.
	String plannedPosition = null;
	UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inPrimaryKey);
	if (ufv != null) {
		LocPosition plannedPos = ufv.getFinalPlannedPosition();
		if (plannedPos != null) {
			plannedPosition = plannedPos.getPosName();
		}
	}
	return plannedPosition;
}

@Override
public Boolean isWorkQueueForVesselPow(final @NotNull UserContext inUserContext, final @NotNull MessageCollector inCollector, final
@NotNull
Serializable inWorkQueueGkey) {

	// Delegates to the work finder bean; the context and collector are not used.
	final IWorkFinder workFinder = (IWorkFinder) Roastery.getBean("workFinder");
	return workFinder.isWorkQueueForVesselPow(inWorkQueueGkey);

}

@Override
public String bypassWi(UserContext inUserContext, MessageCollector inMc, String inWiGKey, String inWiPKey) {
	// A null bypass type makes the five-argument form apply a user bypass.
	return bypassWi(inUserContext, inMc, inWiGKey, inWiPKey, null);
}

@Override
public String bypassWi(UserContext inUserContext, MessageCollector inMc, String inWiGKey, String inWiPKey, String inWiBypassType) {
	// Suspends a work instruction found by gkey or primary key and returns a related che gkey as
	// text. The SYSTEM_BYPASS_FOR_SC type sets SYSTEM_BYPASS and returns the instruction's che,
	// while any other type, null included, sets BYPASS and returns its itv; null comes back when
	// the instruction is not found, has no such che, or a BizViolation was appended.
	String gKeyStr = null;
	WorkInstruction wiToBypass = null;
	try {
		wiToBypass = getWorkFinder().findWorkInstructionByGkeyOrPkey(inWiGKey, inWiPKey);
		if (wiToBypass != null) {
			if (SYSTEM_BYPASS_FOR_SC.equals(inWiBypassType)) {
				LOGGER.info("Marking System-bypassed " + wiToBypass.getWiMoveStage().getName() + " " + wiToBypass.describeWi());
				wiToBypass.updateWiSuspendState(WiSuspendStateEnum.SYSTEM_BYPASS);
				// The flush writes the new suspend state through HibernateApi before the che is
				// read and its gkey handed back.
				HibernateApi.getInstance().flush();
				Che wiChe = wiToBypass.getWiChe();
				if (wiChe != null) {
					gKeyStr = wiChe.getCheGkey().toString();
				}
			} else {
				LOGGER.info("Marking User-bypassed " + wiToBypass.getWiMoveStage().getName() + " " + wiToBypass.describeWi());
				wiToBypass.updateWiSuspendState(WiSuspendStateEnum.BYPASS);
				HibernateApi.getInstance().flush();
				Che itvForWi = wiToBypass.getWiItv();
				if (itvForWi == null) {
					gKeyStr = null;
				} else {
					gKeyStr = itvForWi.getCheGkey().toString();
				}
			}
		}
	} catch (BizViolation inBizViolation) {
		inMc.appendMessage(inBizViolation);
		gKeyStr = null;
	}

	return gKeyStr;
}

@Override
public void resumeWi(final UserContext inUserContext, final MessageCollector inMc, final String inWiGkey, final String inWiPkey) {
	try {
		// Clears the suspend state to NONE and flushes; an instruction that is not found is
		// ignored, and a BizViolation is appended to the collector rather than thrown.
		WorkInstruction wiToResume = getWorkFinder().findWorkInstructionByGkeyOrPkey(inWiGkey, inWiPkey);
		if (wiToResume != null) {
			LOGGER.info("Resuming " + wiToResume.getWiMoveStage().getName() + " " + wiToResume.describeWi());
			wiToResume.updateWiSuspendState(WiSuspendStateEnum.NONE);
			HibernateApi.getInstance().flush();
		}
	} catch (BizViolation inBizViolation) {
		inMc.appendMessage(inBizViolation);
	}
}

@Override
public Boolean isGenericStorageUnit(UserContext inUserContext, Serializable[] inUfvGkeys) {
	Boolean genericStorage = false;

	// True as soon as any selected unit is a storage unit with a generic outbound carrier visit
	for (Serializable ufvGKey : inUfvGkeys) {
		// A gkey that does not hydrate is skipped, as are units without an outbound visit or whose
		// category is not STORAGE.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGKey);
		if (ufv != null && ufv.getUfvUnit().getOutboundCv() != null &&
		    UnitCategoryEnum.STORAGE.equals(ufv.getUfvUnit().getUnitCategory()) &&
		    ufv.getUfvUnit().getOutboundCv().isGenericCv()) {
			genericStorage = true;
			break;
		}
	}

	return genericStorage;
}

@Override
public void updateWiFetchState(final UserContext inUserContext, final MessageCollector inMessageCollector, final
@NotNull
Long inWiGkey, final
@NotNull
WiEcStateEnum inWiFetchState) {
	// A BizViolation from the moves manager is registered in the collector instead of being
	// thrown.
	MovesManager movesManager = (MovesManager) Roastery.getBean("movesManager");
	try {
		movesManager.updateWiFetchState(inWiGkey, inWiFetchState);
	} catch (BizViolation inBizViolation) {
		inMessageCollector.registerExceptions(inBizViolation);
	}
}

@Override
public String findUnitId(final UserContext inUserContext, final MessageCollector inMc, final Serializable inGkey) {
	// Uses a unit finder bean fetched here rather than the cached _unitFinder field.
	UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
	return unitFinder.findUnit(inGkey);
}

@Override
public void activateWq(final UserContext inUserContext, final MessageCollector inMC, final Long inWqGkey, final boolean inWantActive, final boolean inPowerOffReefers) {
	// Activation errors from WQManager are registered in the collector; inPowerOffReefers is
	// forwarded as given.
	final WQManager wqManager = (WQManager) Roastery.getBean("WQManager");
	try {
		wqManager.setWQActivation(inWqGkey, inWantActive, inPowerOffReefers);
	} catch (BizViolation bv) {
		inMC.registerExceptions(bv);
	}
}

@Override
public Boolean isWqWithReefersNeedingPowerFlip(final UserContext inUserContext, final MessageCollector inMC, final Long inWqGkey, final boolean inWantActive) {
	// Delegates to WQManager with the queue gkey and desired state; the collector is not written
	// to.
	final WQManager wqManager = (WQManager) Roastery.getBean("WQManager");
	return wqManager.isWqWithReefersNeedingPowerFlip(inWqGkey, inWantActive);
}

@Override
public Boolean isLoadQueueWithHolds(final UserContext inUserContext, final MessageCollector inMC, final Long inWqGkey) {
	// Delegates to WQManager with the queue gkey; the collector is not written to.
	final WQManager wqManager = (WQManager) Roastery.getBean("WQManager");
	return wqManager.isLoadQueueWithHolds(inWqGkey);
}

@Override
public Boolean isActivationChangeBlockedByAutoItv(final UserContext inUserContext, final MessageCollector inMc, final Long inWqGkey, final boolean inWantActive) {
	// Forwards to WQManager's isActivationChangeBlockedByAutoChe with the same queue gkey and
	// desired state.
	final WQManager wqManager = (WQManager) Roastery.getBean("WQManager");
	return wqManager.isActivationChangeBlockedByAutoChe(inWqGkey, inWantActive);
}

@Override
public void manualDispatch(final UserContext inUserContext, final MessageCollector inMc, final Long inCheGkey, final Long inWIGkey) {

	// Runs the manual dispatch checks in order, appending one violation and returning at the first
	// failure: che gkey given, che found, che is a UTR, work instruction gkey given and found,
	// work queue present, unlocked and active, dispatch not hung, and for an instruction on a
	// TbdUnit the allow-dispatch setting on.
	if (inCheGkey == null) {
		inMc.appendMessage(BizViolation.create(ArgoPropertyKeys.XPE_CHE_NOT_FOUND_BY_GKEY, null, inCheGkey));
		return;
	}

	Che che = (Che) HibernateApi.getInstance().get(Che.class, inCheGkey);
	if (che == null) {
		inMc.appendMessage(BizViolation.create(ArgoPropertyKeys.XPE_CHE_NOT_FOUND_BY_GKEY, null, inCheGkey));
		return;
	}
	if (!che.isUtrChe()) {
		inMc.appendMessage(BizViolation.create(ArgoPropertyKeys.XPE_CHE_IS_NOT_EXPECTED_TYPE, null, "UTR"));
		return;
	}

	if (inWIGkey == null) {
		inMc.appendMessage(BizViolation.create(InventoryPropertyKeys.WORK_INSTRUCTION_NOT_FOUND_BY_GKEY, null, inWIGkey));
		return;
	}

	WorkInstruction wi = (WorkInstruction) HibernateApi.getInstance().get(WorkInstruction.class, inWIGkey);
	if (wi == null) {
//		 Either the WI does not exist or is invalid
		inMc.appendMessage(BizViolation.create(InventoryPropertyKeys.WORK_INSTRUCTION_NOT_FOUND_BY_GKEY, null, inWIGkey));
		return;
	}

	// A null move kind is reported but, unlike the other checks, does not return, so the checks
	// below still run.
	if (wi.getWiMoveKind() == null) {
		inMc.appendMessage(BizViolation.create(InventoryPropertyKeys.WORK_INSTRUCTION_UNKNOWN_MOVE_KIND, null, wi.toString()));
	}

	if (wi.getWiWorkQueue() == null) {
		inMc.appendMessage(BizViolation.create(InventoryPropertyKeys.WQ_NULL_FOR_WI, null, wi.describeWi()));
		return;
	}

	WorkQueue wq = wi.getWiWorkQueue();
	if (wq.getWqIsLocked()) {
		inMc.appendMessage(BizViolation.create(InventoryPropertyKeys.WQ_WORK_QUEUE_IS_LOCKED, null, wi.describeWi()));
		return;
	}

	if (!wq.getActive()) {
		inMc.appendMessage(BizViolation.create(InventoryPropertyKeys.WQ_WORK_QUEUE_IS_NOT_ACTIVE, null, wi.describeWi()));
		return;
	}

	if (wi.getWiIsDispatchHung()) {
		inMc.appendMessage(BizViolation.create(InventoryPropertyKeys.WORK_INSTRUCTION_DISPATCH_HUNG_SET, null, wi.describeWi()));
		return;
	}

	if (wi.isForTbdUnit()) {
		// Instructions for a TbdUnit pass only when ArgoXpsUtils reports
		// isTBDUnitAllowDispatchSettingOn as true.
		boolean isTBDDIS = ArgoXpsUtils.isTBDUnitAllowDispatchSettingOn();
		if (!isTBDDIS) {
			inMc.appendMessage(BizViolation.create(InventoryPropertyKeys.WORK_INSTRUCTION_IS_FOR_TBD_DISPATCH_NOT_ALLOWED, null, wi.describeWi()));
			return;
		}
	}
}

    @Override
    public void updateOverdimensions(final @NotNull UserContext inUserContext, final @NotNull MessageCollector inOutMsgCollector,
                                        Serializable inPrimaryKey, FieldChanges inOutFieldChanges) {

        // The unit is marked as changed from the UI before the field changes are processed, so the
        // processing step sees that flag; the ufv is loaded through the HibernateApi from
        // Roastery.
        final HibernateApi hibernateApi = Roastery.getHibernateApi();
        final UnitFacilityVisit ufv = (UnitFacilityVisit) hibernateApi.load(UnitFacilityVisit.class, inPrimaryKey);

        ufv.getUfvUnit().setChangeIsFromUi(true);
        ufv.getUfvUnit().processFieldChangesAndUpdateOverDimensions(inOutMsgCollector, inOutFieldChanges);
    }

    @Override
    public Double convertToUserUnit(final UserContext inUserContext, final MetafieldId inMetafieldId, Double inSourceValue ){
        // Only metafields whose measured unit is a MassUnit are converted, from KILOGRAMS into
        // that unit; any other metafield gives null. The framework UnitUtils is named in full
        // because the imported UnitUtils is the inventory one.
        Double convertedValue = null;
        if( UnitUtils.getMeasuredUnit(inMetafieldId) instanceof MassUnit){
            convertedValue = com.talbero.framework.util.unit.UnitUtils.convertTo(inSourceValue,MassUnitEnum.KILOGRAMS,UnitUtils.getMeasuredUnit(inMetafieldId));
        }
        return convertedValue;
    }

    @NotNull
    private IWorkFinder getWorkFinder() {
        return (IWorkFinder) Roastery.getBean("workFinder");
    }

	private static boolean noExtensionAvailable(ExtensionResponseStatus inResponseStatus) {
		return ExtensionResponseStatus.NO_EXTENSION.equals(inResponseStatus) || ExtensionResponseStatus.EXTENSION_DISABLED.equals(inResponseStatus);
	}

	/**
	 * Shared logger for the timing, dispatch, bypass and resume messages.
	 */
	private static final Logger LOGGER = Logger.getLogger(InventoryBizFacadeImpl.class);

	/**
	 * Batch size passed to BatchKeys by ufvGkeys2UnitGkeys.
	 */
	private static final int UFV_TO_UNIT_GKEYS_BATCH_SIZE = 10;

	/**
	 * Fetched from Roastery when the facade instance is created, and used by
	 * bumpUnitToGenericYardLocation and findActiveUfvsInYard.
	 */
	private UnitFinder _unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
	/**
	 * Bypass type value that makes bypassWi apply a system bypass instead of a user bypass.
	 */
	private static final String SYSTEM_BYPASS_FOR_SC = "systemBypassForStraddleCarrier";

}
