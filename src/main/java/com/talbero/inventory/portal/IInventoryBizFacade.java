/*
 * Portal-side facade for inventory work on units and their facility visits: reefer monitoring,
 * placards and holds, yard and wheeled positions, load validation, previous and next work
 * instruction positions, bypass and dispatch, work queue activation, routing update guards and
 * equipment archive reads. Every method except the single-key stopRoutingUpdate takes a
 * UserContext first, and many also take a MessageCollector. Entities go in and out as Serializable
 * or Long gkeys, and results come back as value holders, maps, ids, Boolean answers or a returned
 * collector. Several operations throw BizViolation instead of reporting through the collector.
 */
package com.talbero.inventory.portal;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.extensions.IMobileTwoFieldSortDomainQueryContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import org.apache.commons.lang.mutable.MutableDouble;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IInventoryBizFacade {

    /**
     * Resolves the sub type of one equipment order from its gkey.
     */
    EquipmentOrderSubTypeEnum getSubTypeForEquipmentOrder(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable inEquipOrderGkey);

    Map getReefersInYardAreaNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, String inYardArea, boolean inBypassInstanceSecurity, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext);

    /**
     * Overload pair: this form drops the two-field sort query context that the form above takes.
     */
    Map getReefersInYardAreaNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, String inYardArea, boolean inBypassInstanceSecurity);

    Map getReeferUnitAreasNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, boolean inBypassInstanceSecurity);

    /**
     * The variant of the area query that takes the sort context carries its own, separately
     * spelled name rather than overloading the method above.
     */
    Map getRefferUnitAreasNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, boolean inBypassInstanceSecurity, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext);

    /**
     * Takes the visit key and an untyped update data map, returns nothing and may throw
     * BizViolation.
     */
    void updateReefer(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable inUfvGkey, Map inUpdateData) throws BizViolation;

    /**
     * Observed placards come back as Placard objects, while expected placards come back as id
     * strings.
     */
    Set<Placard> getUnitObservedPlacards(UserContext inUserContext, Serializable inUnitGkey);

    Set<String> getUnitExpectedPlacardIds(UserContext inUserContext, Serializable inUnitGkey);

    Set<String> getHoldsPermissionsText(UserContext inUserContext, Serializable inUnitGkey);

    /**
     * Both position queries take an equipment length and a flag for position names; the wheeled
     * variant takes a section and a second flag for including the tier.
     */
    List<String> getYardStackPositions(UserContext inUserContext, String inPosition, EquipBasicLengthEnum inEqLength, Boolean inIsPosName) throws BizViolation;

    List<String> getWheeledYardSectionPositions(UserContext inUserContext, String inSection, EquipBasicLengthEnum inEqLength, Boolean inIsPosName, Boolean inIncludeTier) throws BizViolation;

    /**
     * Both results are keyed by slot string: the first maps each visit key to a String, the second
     * gives a plain list of visit keys.
     */
    Map<String, Map<Serializable, String>> findUfvsByPositionAndCarriageSlot(UserContext inUserContext, List<String> inSlots, EquipBasicLengthEnum inEqLength) throws BizViolation;

    Map<String, List<Serializable>> findUfvsByPosition(UserContext inUserContext, List<String> inSlots, EquipBasicLengthEnum inEqLength) throws BizViolation;

    String getLoggedInFacilityId(UserContext inUserContext);

    String getLoggedInYardId(UserContext inUserContext);

    Boolean isUnitBundled(UserContext inUserContext, String inUnitId) throws BizViolation;

    /**
     * Identifies the unit by digits rather than by a key, and returns a collector instead of
     * receiving one.
     */
    MessageCollector bumpUnitToGenericYardLocation(UserContext inUserContext, String inDigits);

    /**
     * Takes three separate slot lists: positions, 40 positions and previous positions.
     */
    Map<String, List<Serializable>> findUfvsByPositionForGroundedYardInv(UserContext inUserContext, List<String> inPosSlots, List<String> inPos40Slots, List<String> inPrevPosSlots) throws BizViolation;

    Map<String, Map<Serializable, String>> findUfvsByPositionForWheeledYardInv(UserContext inUserContext, List<String> inPosSlots) throws BizViolation;

    void updateMenWorkingInXPS(UserContext inUserContext, MessageCollector inMsgCollector, String inProtectedBinName, String inMenWorkingAction);

    /**
     * inOutTotalAmount is a MutableDouble, so the implementation can hand back a running total
     * alongside the Boolean answer.
     */
    Boolean isPerContainerCreditLimitValidForUfv(UserContext inUserContext, MessageCollector inMsgCollector, Serializable inCustomerGkey, Double inAmount, Serializable inUfvGkey, Serializable inGnteGkey, MutableDouble inOutTotalAmount) throws BizViolation;

    ValueHolder[] getAccessoryDamages(UserContext inUserContext, Serializable inUnitGkey);

    String getStowPositionByUnitDigitsForRailLoadDisch(UserContext inUserContext, Serializable inUfvGkey);

    String getGradeIdFromUnitEquipment(UserContext inUserContext, Serializable inEqGkey);

    /**
     * Returns a raw QueryResult for active visits matched by digits, and may throw BizViolation.
     */
    QueryResult findActiveUfvsInYard(UserContext inUserContext, String inDigits) throws BizViolation;

    /**
     * The three load validations return their findings as a new MessageCollector instead of taking
     * one; the storage unit variant names the unit by id rather than by visit key.
     */
    MessageCollector validateTbdUnitForLoad(UserContext inUserContext, Long inUfvGkey, String inVesselVisitRef);

    MessageCollector validateStorageUnitForLoad(UserContext inUserContext, String inVesselVisitRef, String inUnitId);

    MessageCollector validatePlannedPositionforUnitOnLoadList(UserContext inUserContext, Long inUfvGkey, String inVesselVisitRef);

    Boolean doesUnitHavePlan(UserContext inUserContext, Long inUfvGkey);

    Boolean doesUnitComboHaveEqInRole(UserContext inUserContext, Serializable inUfvGkey, EqUnitRoleEnum inEqUnitRoleEnum);

    List<ValueHolder> getUnitsOnApronByIbCarrierVisit(UserContext inUserContext, String inDigits, String inIbVesselVisitRef);

    /**
     * Converts an array of visit keys into an array of unit keys.
     */
    Serializable[] ufvGkeys2UnitGkeys(UserContext inUserContext, Serializable[] inUfvGKeys);

    /**
     * Previous work instruction lookups need both the work instruction key and the visit key; the
     * ValueHolder form also takes a MetafieldIdList naming the fields wanted.
     */
    String getPreviousWiPosition(UserContext inUserContext, Serializable inWiGkey, Serializable inUfvGkey);

    ValueHolder getPreviousWiValueHolder(UserContext inUserContext, Serializable inWiGkey, Serializable inUfvGkey, MetafieldIdList inFields);

    Map getCheByShortName(UserContext inUserContext, String inShortName);

    /**
     * Next work instruction lookups need only the visit key.
     */
    String getNextWiPosition(UserContext inUserContext, Serializable inUfvGkey);

    ValueHolder getNextWiValueHolder(UserContext inUserContext, Serializable inUfvGkey, MetafieldIdList inFields);

    Boolean isCheATruck(UserContext inUserContext, String inShortName);

    Boolean isNonCraneChe(UserContext inUserContext, String inShortName);

    Boolean validateTbdStowFactor(UserContext inUserContext, Long inUfvGkey, String inVesselVisitRef, String inLoadPos);

    List<String> getUnitGdsImdgTypes(UserContext inUserContext, Serializable inUnitGkey);

    String getUfvStowFactor(UserContext inUserContext, Serializable inUfvGkey);

    String getUfvPOD(UserContext inUserContext, Serializable inUfvGkey);

    /**
     * Overloads: the first names the target units by a key array, the second carries only the
     * field changes.
     */
    void createUnitNoticeRequest(UserContext inUserContext, MessageCollector inOutMessageCollector, FieldChanges inFieldChanges, Serializable[] inUnitGkeys) throws BizViolation;

    void createUnitNoticeRequest(UserContext inUserContext, MessageCollector inOutMessageCollector, FieldChanges inFieldChanges) throws BizViolation;

    /**
     * stopRoutingUpdate is overloaded: this form takes one visit key and no UserContext, the later
     * form takes an array of keys with a context.
     */
    Boolean stopRoutingUpdate(Serializable inUfvGkey);

    /**
     * Returns nothing, so any outcome goes through the BizResponse or the in-out field changes.
     */
    void validateUnitAndBlCompatability(UserContext inUserContext, BizResponse inBizResponse, Serializable[] inUfvGkeys, FieldChanges inOutFieldChanges);

    Boolean stopRoutingUpdate(UserContext inUserContext, Serializable[] inUfvGkeys);

    Boolean stopBookingRtgDetailsUpdate(UserContext inUserContext, Serializable[] inUnitGkeys);

    List<Serializable> getUfvGkeysAllowedForRoutingUpdate(UserContext inUserContext, Serializable[] inUfvGKeys);

    /**
     * Overloads: this form names an extension class to run, the form below takes none.
     */
    void updateWIEstimatedMoveTime(UserContext inUserContext, MessageCollector inMessageCollector, String inExtClassName);

    void updateWIEstimatedMoveTime(UserContext inUserContext, MessageCollector inMessageCollector);

    Long getNextWorkInstruction(UserContext inUserContext, MessageCollector inOutMessageCollector, Long inUfvGkey);

    Integer getUnitLength(UserContext inUserContext, MessageCollector inOutMessageCollector, String inUnitId);

    /**
     * Two overloads of the carriage slot query: the carriage is given either as a Long Che key or
     * as a Serializable carriage equipment key, and both take the dispatch work instruction key
     * and the candidate keys.
     */
    Integer getNextPositionSlotOnCarriage(UserContext inUserContext, MessageCollector inOutMessageCollector, Long inCheGkey, Long inDispatchWIGkey, List<Long> inCandidateWIGkeys);

    Integer getNextPositionSlotOnCarriage(UserContext inUserContext, MessageCollector inOutMessageCollector, Serializable inCarriageEquipmentGkey, Long inDispatchWIGkey, List<Long> inCandidateWIGkeys);

    List<? extends ValueHolder> getAllEquipmentArchiveUnitList(UserContext inUserContext, MessageCollector inOutMessageCollector, Long inArUnitGkey);

    /**
     * The boolean says whether the equipment is looked up as archived.
     */
    List<ValueObject> getEquipmentInCombo(UserContext inUserContext, Long inUnitGkey, boolean inIsEquipmentArchived);

    /**
     * Takes the misidentified visit key, the actual unit number, and carry position and door
     * direction indicators as strings.
     */
    void fixMisidentificationOfDischargeUnit(UserContext inUserContext, MessageCollector inOutMessageCollector, Long inMisidentifiedUfvGkey, String inActualUnitNbr, String inCarryPositionIndicator, String inDoorDirIndicator);

    ValueObject readUnUpgradedPrimaryUnitEquip(UserContext inUserContext, MessageCollector inOutMessageCollector, Long inArUnitGkey);

    void validateEquipmentsHeight(UserContext inUserContext, MessageCollector inOutMessageCollector, String inUnitId1, String inUnitId2);

    Boolean verifyEqRoleAndCheckTransitState(UserContext inContext, Serializable[] inPrimaryKeys, FieldChanges inFieldChanges);

    String getPlannedPositionOfUfv(UserContext inContext, Serializable inPrimaryKey);

    Boolean isWorkQueueForVesselPow(UserContext inUserContext, MessageCollector inCollector, Serializable inWorkQueueGkey);

    /**
     * bypassWi overloads: the second adds a bypass type. Work instruction keys are passed as
     * strings here and in resumeWi, unlike the Long keys taken elsewhere.
     */
    String bypassWi(UserContext inUserContext, MessageCollector inMc, String inWiGKey, String inWiPKey);

    String bypassWi(UserContext inUserContext, MessageCollector inMc, String inWiGKey, String inWiPKey, String inWiBypassType);

    void resumeWi(UserContext inUserContext, MessageCollector inMc, String inWiGkey, String inWiPkey);

    Boolean isGenericStorageUnit(UserContext inUserContext, Serializable[] inUfvGkeys);

    void updateWiFetchState(UserContext inUserContext, MessageCollector inMessageCollector, Long inWiGkey, WiEcStateEnum inWiFetchState);

    String findUnitId(UserContext inUserContext, MessageCollector inMc, Serializable inGkey);

    /**
     * inWantActive is the requested queue state; the three Boolean queries below take the same
     * queue key, and two of them also take the same wanted state.
     */
    void activateWq(UserContext inUserContext, MessageCollector inMC, Long inWqGkey, boolean inWantActive, boolean inPowerOffReefers);

    Boolean isWqWithReefersNeedingPowerFlip(UserContext inUserContext, MessageCollector inMC, Long inWqGkey, boolean inWantActive);

    Boolean isLoadQueueWithHolds(UserContext inUserContext, MessageCollector inMC, Long inWqGkey);

    Boolean isActivationChangeBlockedByAutoItv(UserContext inUserContext, MessageCollector inMc, Long inWqGkey, boolean inWantActive);

    void manualDispatch(UserContext inUserContext, MessageCollector inMc, Long inCheGkey, Long inWIGkey);

    /**
     * The field changes are passed as in-out, and nothing is returned.
     */
    void updateOverdimensions(UserContext inUserContext, MessageCollector inOutMsgCollector, Serializable inPrimaryKey, FieldChanges inOutFieldChanges);

    /**
     * Converts a source value of the given metafield into the user's unit.
     */
    Double convertToUserUnit(UserContext inUserContext, MetafieldId inMetafieldId, Double inSourceValue);
}
