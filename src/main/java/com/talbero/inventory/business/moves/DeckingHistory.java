/*
 * Records a persistent audit trail of decking (yard slot) decisions for a unit yard visit. Each
 * entry holds where the unit last was, where it is being sent, a score, the execution time, the
 * cluster node, a phase and a details string. The four create factories all take the origin from
 * the facility visit's last known position. They build the destination from a LocPosition, from
 * explicit fields, or from a bin plus tier resolved through its block. Each one saves only when
 * the DEKHIS equipment class parameter is "1", and otherwise returns the record unsaved. Helpers
 * build JSON detail strings, query records by visit gkey or unit id, and mark the newest record
 * for a visit as SELECTED.
 */
package com.talbero.inventory.business.moves;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ArgoXpsUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ClusterNodeUtils;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.DeckingDetailsFieldsEnum;
import com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decking History stores the history of the Decking or Yard Fill inputs
 * and their corresponding calculations and decisions.
 *
 */
public class DeckingHistory extends DeckingHistoryHbr {

    /**
     * Receives JSON serialization failures and the debug message when no record exists to advance.
     */
    private final static Logger LOGGER = Logger.getLogger(DeckingHistory.class);

    public static final String TOTAL = "Total Score";
    /**
     * Returned by getHousekeepingDeckingHistoryDetails in place of a JSON string when the caller
     * reports the housekeeping data as stale.
     */
    public static final String EXPLANATION_HK_STALE_DATA = "No accurate Housekeeping Score or planned position for this move. The housekeeping decision in XPS changed between the moment of ASC move creation and ASC move execution, this move has been dispatched based on stale HK data.";
    /**
     * These five labels are the keys of the housekeeping details map. They are inserted into a
     * LinkedHashMap in this order, so the JSON keeps the same key order.
     */
    public static final String HK_CURRENT_SLOT = "Current Slot";
    public static final String HK_FUTURE_SLOT = "Selected Slot";
    public static final String HK_CURRENT_SCORE = "Current ED Score";
    public static final String HK_FUTURE_SCORE = "Future ED Score";
    public static final String HK_TIMESTAMP = "Timestamp";

    /**
     * Equipment class parameter names whose values are copied into the housekeeping details, each
     * one only when it has a non-null value.
     */
    public static final String EC_PARM_PHTMNT = "PHTMNT";
    public static final String EC_PARM_PHTTTO = "PHTTTO";
    public static final String EC_PARM_PHTTAC = "PHTTAC";
    public static final String EC_PARM_PHTSIT = "PHTSIT";
    
    public static final String NO_MATCHING_ALLOCATION_FILTER = "No matching allocation filter";
    public static final String NO_MATCHING_ALLOCATION_GROUP ="No matching allocation group";
    public static final String TWIN_SUFFIX = " - Twin";

    /**
     * Java BEAN initializer
     */
    public DeckingHistory() {
    }


    /**
     * Constructor used by the factory methods.
     * @param inUyvGkey
     * @param inUnitId
     * @param inTimeStamp
     * @param inDeckingType
     * @param inNodeId
     * @param inYard
     * @param inFromPosLocType
     * @param inFromPosLocId
     * @param inFromPosLocGkey
     * @param inFromPosSlot
     * @param inFromPosName
     * @param inFromPosBin
     * @param inFromPosTier
     * @param inToPosLocType
     * @param inToPosLocId
     * @param inToPosLocGkey
     * @param inToPosSlot
     * @param inToPosName
     * @param inToPosBin
     * @param inToPosTier
     * @param inTotalScore
     * @param inExecutionTime
     * @param inDetails
     * @param inPhase
     */
    public DeckingHistory(@NotNull Long inUyvGkey,
                          @NotNull String inUnitId,
                          @NotNull Date inTimeStamp,
                          @NotNull String inDeckingType,
                          @NotNull String inNodeId,
                          @NotNull Yard inYard,
                          @NotNull LocTypeEnum inFromPosLocType,
                          @NotNull String inFromPosLocId,
                          @NotNull Long inFromPosLocGkey,
                          @Nullable String inFromPosSlot,
                          @NotNull String inFromPosName,
                          @Nullable AbstractBin inFromPosBin,
                          @Nullable Long inFromPosTier,
                          @NotNull LocTypeEnum inToPosLocType,
                          @NotNull String inToPosLocId,
                          @NotNull Long inToPosLocGkey,
                          @NotNull String inToPosSlot,
                          @Nullable String inToPosName,
                          @NotNull AbstractBin inToPosBin,
                          @Nullable Long inToPosTier,
                          @Nullable Long inTotalScore,
                          @Nullable Long inExecutionTime,
                          @Nullable String inDetails,
                          @NotNull DeckingHistoryRecordPhaseEnum inPhase) {

        // Copies every argument straight into its persistent field, with no validation or
        // derivation. Persisting the object is left to the create factories.
        setDhUyvGkey(inUyvGkey);
        setDhUnitId(inUnitId);
        setDhTimeStamp(inTimeStamp);
        setDhDeckingType(inDeckingType);
        setDhNodeId(inNodeId);
        setDhYard(inYard);
        setDhFromPosLocType(inFromPosLocType);
        setDhFromPosLocId(inFromPosLocId);
        setDhFromPosLocGkey(inFromPosLocGkey);
        setDhFromPosSlot(inFromPosSlot);
        setDhFromPosName(inFromPosName);
        setDhFromPosBin(inFromPosBin);
        setDhFromPosTier(inFromPosTier);
        setDhToPosLocType(inToPosLocType);
        setDhToPosLocId(inToPosLocId);
        setDhToPosLocGkey(inToPosLocGkey);
        setDhToPosSlot(inToPosSlot);
        setDhToPosName(inToPosName);
        setDhToPosBin(inToPosBin);
        setDhToPosTier(inToPosTier);
        setDhTotalScore(inTotalScore);
        setDhExecutionTime(inExecutionTime);
        setDhDetails(inDetails);
        setDhPhase(inPhase);
    }

    /**
     * Factory method to create a Decking History object using a LocPosition as destination
     * @param inUyv
     * @param inTimeStamp
     * @param inDeckingType
     * @param inNode
     * @param inYard
     * @param inPosition
     * @param inTotalScore
     * @param inExecutionTime
     * @param inDetails
     * @param inPhase
     * @return
     */
    public static DeckingHistory create(@NotNull UnitYardVisit inUyv,
                                        @NotNull Date inTimeStamp,
                                        @NotNull String inDeckingType,
                                        @NotNull String inNode,
                                        @NotNull Yard inYard,
                                        @NotNull LocPosition inPosition,
                                        @Nullable Long inTotalScore,
                                        @Nullable Long inExecutionTime,
                                        @Nullable String inDetails,
                                        @NotNull DeckingHistoryRecordPhaseEnum inPhase) {

        // The origin is the unit's last known position at the moment of the call. Calling this
        // after the unit's position has been updated for the move would record the destination as
        // the origin too. A null last known position would fail on the next lines.
        LocPosition fromPosition = inUyv.getUyvUfv().getUfvLastKnownPosition();

        long fromPosLocGkey = fromPosition.getPosLocGkey();
        long toPosLocGkey = inPosition.getPosLocGkey();

        // A missing tier is stored as 0, not null. For example, a position whose getPosTier() is
        // null gives fromTier 0.
        long fromTier = fromPosition.getPosTier() != null ? fromPosition.getPosTier() : 0;
        long toTier = inPosition.getPosTier() != null ? inPosition.getPosTier() : 0;

        // The visit's primary key is cast to Long for the gkey field, and the unit id comes from
        // the facility visit's primary equipment id.
        DeckingHistory historyRecord = new DeckingHistory((Long) inUyv.getPrimaryKey(),
                inUyv.getUyvUfv().getPrimaryEqId(),
                inTimeStamp,
                inDeckingType,
                inNode,
                inYard,
                fromPosition.getPosLocType(),
                fromPosition.getPosLocId(),
                fromPosition.getPosLocGkey(),
                fromPosition.getPosSlot(),
                fromPosition.getPosName(),
                fromPosition.getPosBin(),
                fromTier,
                inPosition.getPosLocType(),
                inPosition.getPosLocId(),
                inPosition.getPosLocGkey(),
                inPosition.getPosSlot(),
                inPosition.getPosName(),
                inPosition.getPosBin(),
                toTier,
                inTotalScore,
                inExecutionTime,
                inDetails,
                inPhase);

        // Persisted only when capture is switched on. Either way the caller gets the object back,
        // so a returned record is not proof that a row exists.
        if (isDeckingHistoryToBeCaptured()) {
            HibernateApi.getInstance().save(historyRecord);
        }

        return historyRecord;
    }

    /**
     * Factory method to create a Decking History object using a LocPosition as destination
     * @param inUyv
     * @param inTimeStamp
     * @param inDeckingType
     * @param inNode
     * @param inYard
     * @param inPosition
     * @param inTotalScore
     * @param inExecutionTime
     * @param inDetailsMap
     * @param inPhase
     * @return
     */
    public static DeckingHistory create(@NotNull UnitYardVisit inUyv,
                                        @NotNull Date inTimeStamp,
                                        @NotNull String inDeckingType,
                                        @NotNull String inNode,
                                        @NotNull Yard inYard,
                                        @NotNull LocPosition inPosition,
                                        @Nullable Long inTotalScore,
                                        @Nullable Long inExecutionTime,
                                        @Nullable Map<String, Object> inDetailsMap,
                                        @NotNull DeckingHistoryRecordPhaseEnum inPhase) {

        // Same origin handling as the other factories; only the details argument differs, since
        // here it is a map converted to JSON below.
        LocPosition fromPosition = inUyv.getUyvUfv().getUfvLastKnownPosition();

        long fromPosLocGkey = fromPosition.getPosLocGkey();
        long toPosLocGkey = inPosition.getPosLocGkey();

        long fromTier = fromPosition.getPosTier() != null ? fromPosition.getPosTier() : 0;
        long toTier = inPosition.getPosTier() != null ? inPosition.getPosTier() : 0;

        // A serialization failure gives an empty string, and the record is still created. A null
        // map reaches Jackson, which writes it as the JSON literal null.
        String detailsString = createDeckingDetailsString(inDetailsMap);

        DeckingHistory historyRecord = new DeckingHistory((Long) inUyv.getPrimaryKey(),
                inUyv.getUyvUfv().getPrimaryEqId(),
                inTimeStamp,
                inDeckingType,
                inNode,
                inYard,
                fromPosition.getPosLocType(),
                fromPosition.getPosLocId(),
                fromPosition.getPosLocGkey(),
                fromPosition.getPosSlot(),
                fromPosition.getPosName(),
                fromPosition.getPosBin(),
                fromTier,
                inPosition.getPosLocType(),
                inPosition.getPosLocId(),
                inPosition.getPosLocGkey(),
                inPosition.getPosSlot(),
                inPosition.getPosName(),
                inPosition.getPosBin(),
                toTier,
                inTotalScore,
                inExecutionTime,
                detailsString,
                inPhase);

        // The same DEKHIS gate as the other factories applies.
        if (isDeckingHistoryToBeCaptured()) {
            HibernateApi.getInstance().save(historyRecord);
        }

        return historyRecord;
    }
    /**
     * Factory method to create a Decking History object using the given position fields as destination
     * @param inUyv
     * @param inTimeStamp
     * @param inDeckingType
     * @param inNode
     * @param inYard
     * @param inPosLocType
     * @param inPosLocId
     * @param inPosLocGkey
     * @param inPosSlot
     * @param inPosName
     * @param inPosBin
     * @param inPosTier
     * @param inTotalScore
     * @param inExecutionTime
     * @param inDetails
     * @param inPhase
     * @return
     */
    public static DeckingHistory create(@NotNull UnitYardVisit inUyv,
                                        @NotNull Date inTimeStamp,
                                        @NotNull String inDeckingType,
                                        @NotNull String inNode,
                                        @NotNull Yard inYard,
                                        @NotNull LocTypeEnum inPosLocType,
                                        @NotNull String inPosLocId,
                                        long inPosLocGkey,
                                        @NotNull String inPosSlot,
                                        @Nullable String inPosName,
                                        @NotNull AbstractBin inPosBin,
                                        long inPosTier,
                                        @Nullable Long inTotalScore,
                                        @Nullable Long inExecutionTime,
                                        @Nullable String inDetails,
                                        @NotNull DeckingHistoryRecordPhaseEnum inPhase) {

        // The destination fields are taken verbatim. The tier is a primitive here, so only the
        // origin tier needs the null-to-0 mapping, and the destination name may be null.
        LocPosition fromPosition = inUyv.getUyvUfv().getUfvLastKnownPosition();

        long fromTier = fromPosition.getPosTier() != null ? fromPosition.getPosTier() : 0;
        long fromPosLocGkey = fromPosition.getPosLocGkey();


        DeckingHistory historyRecord = new DeckingHistory((Long) inUyv.getPrimaryKey(),
                inUyv.getUyvUfv().getPrimaryEqId(),
                inTimeStamp,
                inDeckingType,
                inNode,
                inYard,
                fromPosition.getPosLocType(),
                fromPosition.getPosLocId(),
                fromPosition.getPosLocGkey(),
                fromPosition.getPosSlot(),
                fromPosition.getPosName(),
                fromPosition.getPosBin(),
                fromTier,
                inPosLocType,
                inPosLocId,
                inPosLocGkey,
                inPosSlot,
                inPosName,
                inPosBin,
                inPosTier,
                inTotalScore,
                inExecutionTime,
                inDetails,
                inPhase);

        if (isDeckingHistoryToBeCaptured()) {
            HibernateApi.getInstance().save(historyRecord);
        }

        return historyRecord;
    }

    /**
     * Factory method to create a Decking History object using a bin and tier as destination.
     * Returns null if the bin has no block ancestor.
     * @param inUyv
     * @param inTimeStamp
     * @param inDeckingType
     * @param inNode
     * @param inYard
     * @param inBin
     * @param inTier
     * @param inTotalScore
     * @param inExecutionTime
     * @param inDetails
     * @param inPhase
     * @return
     * @throws BizViolation
     */
    public static DeckingHistory create(@NotNull UnitYardVisit inUyv,
                                        @NotNull Date inTimeStamp,
                                        @NotNull String inDeckingType,
                                        @NotNull String inNode,
                                        @NotNull Yard inYard,
                                        @NotNull AbstractBin inBin,
                                        long inTier,
                                        @Nullable Long inTotalScore,
                                        @Nullable Long inExecutionTime,
                                        @Nullable String inDetails,
                                        @NotNull DeckingHistoryRecordPhaseEnum inPhase) throws BizViolation {

        // The origin comes from the last known position, as in the other factories. The
        // destination is derived from the bin and tier below.
        LocPosition fromPosition = inUyv.getUyvUfv().getUfvLastKnownPosition();

        long fromPosLocGkey = fromPosition.getPosLocGkey();

        // The ancestor at level 2 must be a block. Without one, the tier name cannot be resolved
        // and the method returns null without building or saving anything.
        AbstractBin blockBin = inBin.findAncestorBinAtLevel(2);
        if (blockBin != null && AbstractBin.isBinInstanceOf(blockBin, AbstractBlock.class)) {
            AbstractBlock block = AbstractBlock.downcast(blockBin);
            // The unit's basic length chooses the bin name type, so the same bin can yield a
            // differently formatted slot name for units of different lengths.
            EquipBasicLengthEnum basicLength = inUyv.getUyvUfv().getBasicLength();
            BinNameTypeEnum binNameTypeEnum = LocPosition.getBinNameTypeEnumFromEquipBasicLengthEnum(basicLength);
            // The numeric tier is turned into the block's own tier name before it is appended to
            // the bin name.
            String tier = block.getTierName(inTier);
            // The slot name is parsed back into a yard position in the thread yard, not in inYard.
            // The stored yard field still takes inYard, so the two can differ if a caller passes
            // another yard.
            LocPosition toPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inBin.getBinNameWithTier(binNameTypeEnum, tier), "", basicLength, true);

            long fromTier = fromPosition.getPosTier() != null ? fromPosition.getPosTier() : 0;
            // The destination tier is read from the parsed position, with 0 when it has none.
            long toTier = toPosition.getPosTier() != null ? toPosition.getPosTier() : 0;

            DeckingHistory historyRecord = new DeckingHistory((Long) inUyv.getPrimaryKey(),
                    inUyv.getUyvUfv().getPrimaryEqId(),
                    inTimeStamp,
                    inDeckingType,
                    inNode,
                    inYard,
                    fromPosition.getPosLocType(),
                    fromPosition.getPosLocId(),
                    fromPosition.getPosLocGkey(),
                    fromPosition.getPosSlot(),
                    fromPosition.getPosName(),
                    fromPosition.getPosBin(),
                    fromTier,
                    toPosition.getPosLocType(),
                    toPosition.getPosLocId(),
                    toPosition.getPosLocGkey(),
                    toPosition.getPosSlot(),
                    toPosition.getPosName(),
                    toPosition.getPosBin(),
                    toTier,
                    inTotalScore,
                    inExecutionTime,
                    inDetails,
                    inPhase);


            // The same DEKHIS gate applies as in the other factories.
            if (isDeckingHistoryToBeCaptured()) {
                HibernateApi.getInstance().save(historyRecord);
            }

            return historyRecord;
        }
        else {
            // Callers of this overload must handle null, which is the result whenever the bin has
            // no block at level 2.
            return null;
        }
    }

    /**
     * Only changes the field. It does not call save itself, so it relies on the surrounding
     * persistence session to write the change.
     */
    public void updateDhYard(@NotNull Yard inYard) {
        setDhYard(inYard);
    }

    /**
     * Queries for all history records for the given unit
     * @param inUyvGkey
     * @return
     */
    public static List<DeckingHistory> findDeckingHistoryForUnit(Serializable inUyvGkey) {
        // No ordering is added, so the order of results is whatever the query returns. Use the
        // latest variant when the newest record matters.
        DomainQuery dq = QueryUtils.createDomainQuery("DeckingHistory")
                .addDqPredicate(PredicateFactory.eq(MovesField.DH_UYV_GKEY, inUyvGkey));
        List<DeckingHistory> result = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

        return result;
    }

    /**
     * Queries for the history records for the given unit, latest first
     * @param inUyvGkey
     * @return
     */
    public static List<DeckingHistory> findLatestDeckingHistoryForUnit(Serializable inUyvGkey) {
        // Sorted by time stamp descending, so index 0 is the newest record.
        // advanceDeckingHistoryPhase depends on this.
        DomainQuery dq = QueryUtils.createDomainQuery("DeckingHistory")
                .addDqPredicate(PredicateFactory.eq(MovesField.DH_UYV_GKEY, inUyvGkey))
                .addDqOrdering(Ordering.desc(MovesField.DH_TIME_STAMP));
        List<DeckingHistory> result = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

        return result;
    }

    /**
     * Queries for all history records for the given unit
     * @param inUnitId
     * @return
     */
    public static List<DeckingHistory> findDeckingHistoryForUnitId(String inUnitId) {
        // Matches on the unit id string alone, so records from every yard visit that shares the id
        // are returned together.
        DomainQuery dq = QueryUtils.createDomainQuery("DeckingHistory")
                .addDqPredicate(PredicateFactory.eq(MovesField.DH_UNIT_ID, inUnitId));
        List<DeckingHistory> result = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

        return result;
    }

    public static DeckingHistory hydrate(Serializable inDHGkey) {
        // Loads by primary key through the framework's Hibernate API and casts the result to this
        // class.
        return (DeckingHistory) Roastery.getHibernateApi().load(DeckingHistory.class, inDHGkey);
    }

    /**
     * Method to take a Map<String, Object> and return a string containing a serialized JSON representation
     * @param inDetailsMap
     * @return
     */
    private static String createDeckingDetailsString(@NotNull Map<String, Object> inDetailsMap) {
        // A fresh ObjectMapper is built per call. Every map value must be serializable by
        // Jackson's default settings for the call to succeed.
        String detailsString = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            detailsString = mapper.writeValueAsString(inDetailsMap);
        } catch (JsonProcessingException inE) {
            // A failure is logged, not thrown, and an empty details string is returned, so record
            // creation never stops on bad details.
            LOGGER.error(inE + "/nException in serializing decking details. " + inE.getMessage());
            detailsString = "";
        }

        return detailsString;
    }

    /**
     * Creates a CALCULATED Decking History record for the given slot in the thread yard
     * @param inUfv
     * @param inSlotName conventional or regular
     * @param inTier
     * @param inStackGkey
     * @param inDeckingDetailsMap
     * @param inDeckingType
     * @param inScore
     * @return
     */
    public static DeckingHistory createDeckingHistoryRecordForValidSlot(@NotNull UnitFacilityVisit inUfv,
                                                                        @NotNull String inSlotName,
                                                                        long inTier,
                                                                        @NotNull Serializable inStackGkey,
                                                                        Map<String, Object> inDeckingDetailsMap,
                                                                        @NotNull String inDeckingType,
                                                                        @Nullable Long inScore,
                                                                        @Nullable Long inExecutionTime) {

        // Stays null when the stack gkey does not load a bin, so callers must handle a null
        // result.
        DeckingHistory dhRecord = null;
        Yard yard = ContextHelper.getThreadYard();
        // The yard visit is looked up for the thread yard, and that yard is also used as the
        // destination location below.
        UnitYardVisit uyv = inUfv.getUyvForYard(yard);

        String stackName = LocPosition.getBinNameFromSlotName(inSlotName);
        String tierName = null;
        try {
            // A slot name whose tier cannot be parsed is logged, and the numeric tier is used
            // instead. For example, inTier 3 gives "3", and the method carries on.
            tierName = LocPosition.getTierNameFromSlotName(inSlotName);
        } catch (BizViolation inBizViolation) {
            LOGGER.error("Exception in getting tier name from slot name " + inBizViolation);
            tierName = Long.valueOf(inTier).toString();
        }

        // The destination location is always the thread yard itself: type YARD with that yard's id
        // and gkey. The slot name carries the precise place.
        LocTypeEnum locType = LocTypeEnum.YARD;
        String locId = yard.getLocId();
        long locGkey = yard.getLocGkey();

        // The stack is loaded by the given gkey and becomes the destination bin of the record.
        AbstractBin stack = (AbstractBin) Roastery.getHibernateApi().load(AbstractBin.class, inStackGkey);

        // Serialized before the stack check, so a failure here still only yields an empty details
        // string.
        String detailsString = createDeckingDetailsString(inDeckingDetailsMap);

        if (stack != null) {
            // Delegates to the explicit-field factory with the current time, this cluster node's
            // constant name, no position name and phase CALCULATED. Saving is still governed by
            // DEKHIS.
            dhRecord = DeckingHistory.create(uyv,
                    ArgoUtils.timeNow(),
                    inDeckingType,
                    ClusterNodeUtils.getUniqueConstantNodeName(),
                    yard,
                    locType,
                    locId,
                    locGkey,
                    inSlotName,
                    null,
                    stack,
                    inTier,
                    inScore,
                    inExecutionTime,
                    detailsString,
                    DeckingHistoryRecordPhaseEnum.CALCULATED);
        }

        return dhRecord;
    }

    /**
     * Converts the scores map to JSON and stores that text under the APPLIED_PENALTIES key of the
     * caller's details map, changing that map in place. When the details map is serialized later,
     * the scores appear as one escaped JSON string, not as a nested object. If serialization
     * fails, the error is logged and the details map is left unchanged.
     */
    public static void populateScoringDataInDeckingDetails(Map<String, Serializable> inDeckingDetailsMap,
                                                           Map<String, Serializable> inScoresMap) {
        // serialize scoresMap
        String scoresString = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            scoresString = mapper.writeValueAsString(inScoresMap);
        } catch (JsonProcessingException inE) {
            LOGGER.error(inE + "/nException in serializing decking details. " + inE.getMessage());
            return;
        }
        inDeckingDetailsMap.put(DeckingDetailsFieldsEnum.APPLIED_PENALTIES.getKey(), scoresString);
    }

    /**
     * Determine if we are to save the Decking History data. Info is obtained from a
     * EquipmentClass Parameter
     * @return
     */
    public static boolean isDeckingHistoryToBeCaptured() {
        // Read on every call, so a parameter change takes effect on the next record. Only the
        // exact string "1" turns capture on; null, "0", " 1" or any other value turns it off.
        String paramValue = ArgoXpsUtils.getEcParameterValue("DEKHIS");
        return "1".equals(paramValue);
    }

    /**
     * Builds the details text for a housekeeping move. Fresh data gives an ordered JSON object of
     * the visit's housekeeping slots, scores and time stamp, followed by the PHT* equipment class
     * parameters that have values.
     */
    public static String getHousekeepingDeckingHistoryDetails(boolean inHkDataIsNotStale, @NotNull UnitFacilityVisit inUfv) {
        // With stale data, the fixed explanation text is returned instead of JSON, so a details
        // field may hold either plain text or JSON.
        if(inHkDataIsNotStale){
            Map<String, Object> detailsMap = new LinkedHashMap<>();
            detailsMap.put(HK_CURRENT_SLOT, inUfv.getUfvHousekeepingCurrentSlot());
            detailsMap.put(HK_FUTURE_SLOT, inUfv.getUfvHousekeepingFutureSlot());
            detailsMap.put(HK_CURRENT_SCORE, inUfv.getUfvHousekeepingCurrentScore());
            detailsMap.put(HK_FUTURE_SCORE, inUfv.getUfvHousekeepingFutureScore());
            // The time stamp is turned into a string here, so a visit with no housekeeping time
            // stamp cannot get past this line.
            detailsMap.put(HK_TIMESTAMP, inUfv.getUfvHousekeepingTimeStamp().toString());

            // The empty value serves as a label. Because the map keeps insertion order, every
            // parameter entry that follows appears after it in the JSON.
            detailsMap.put("EC Parameters", "");
            // Each parameter is added only when it has a value, so unset parameters are simply
            // absent from the output, not written as null.
            String ecParmValue = ArgoXpsUtils.getEcParameterValue(EC_PARM_PHTMNT);
            if (ecParmValue != null) {
                detailsMap.put(EC_PARM_PHTMNT, ecParmValue);
            }
            ecParmValue = ArgoXpsUtils.getEcParameterValue(EC_PARM_PHTTTO);
            if (ecParmValue != null) {
                detailsMap.put(EC_PARM_PHTTTO, ecParmValue);
            }
            ecParmValue = ArgoXpsUtils.getEcParameterValue(EC_PARM_PHTTAC);
            if (ecParmValue != null) {
                detailsMap.put(EC_PARM_PHTTAC, ecParmValue);
            }
            ecParmValue = ArgoXpsUtils.getEcParameterValue(EC_PARM_PHTSIT);
            if (ecParmValue != null) {
                detailsMap.put(EC_PARM_PHTSIT, ecParmValue);
            }

            // For example, the output starts {"Current Slot":…,"Selected Slot":…,"Current ED
            // Score":…, and on a JSON failure it is the empty string.
            return createDeckingDetailsString(detailsMap);
        }
        return EXPLANATION_HK_STALE_DATA;
    }

    /**
     * Marks the newest record for the visit as SELECTED. The record is saved only if its phase
     * actually changes, and this save is not gated by DEKHIS. The method returns true whenever a
     * record exists, even one already SELECTED, and false only when the visit has none, for
     * example when capture was off at creation time.
     */
    public static boolean advanceDeckingHistoryPhase(Long inUyvGkey) {
        List<DeckingHistory> dhList = findLatestDeckingHistoryForUnit(inUyvGkey);
        if (dhList != null && !dhList.isEmpty()) {
            // Index 0 is the newest record, because findLatestDeckingHistoryForUnit orders by time
            // stamp descending. Older records for the visit keep their phase.
            DeckingHistory dh = dhList.get(0);
            if (dh.getDhPhase() != DeckingHistoryRecordPhaseEnum.SELECTED) {
                dh.setDhPhase(DeckingHistoryRecordPhaseEnum.SELECTED);
                HibernateApi.getInstance().save(dh);
            }
            return true;
        } else {
            // Having no record is reported through the return value and a debug message, not an
            // exception.
            LOGGER.debug("Could not find existing Deking History Record for UYV gkey "+ inUyvGkey);
            return false;
        }
    }
}
