/*
 * Adapts a WorkInstruction to the work-execution accessor and mutator interfaces, so one wrapped
 * instruction can be read and written through them. Most getters forward a field of the
 * instruction and convert its form: move stages go through SparcsInventoryUtils, CHE and
 * work-assignment references become pkeys or ids, and missing distances become 0. A few flags are
 * fixed values instead. Setters write the same fields back, but several do nothing, and some
 * normalise input (a null tier becomes 0, a zero sequence becomes null, some dates go through
 * ArgoUtils.getValidDate). Under the automation feature, some setters log changes to work in
 * progress or refuse them, based on the thread's data source and yard. All state lives in the
 * wrapped instruction, so reads reflect every earlier write, whether made through this wrapper or
 * directly.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.xps.mediators.IXpeWorkExecutionAccessor;
import com.talbero.argo.business.xps.mediators.IXpeWorkExecutionMutator;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.units.SparcsInventoryUtils;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one instruction, given at construction; every accessor and mutator reads or writes that
 * same instance and keeps no copy of its own.
 */
public class XprwWorkExecution
        implements IXpeWorkExecutionAccessor, IXpeWorkExecutionMutator {

    /**
     * The instruction must be non-null, since every method dereferences it without a check.
     */
    public XprwWorkExecution(WorkInstruction inWI) {
        _wi = inWI;
    }

    /**
     * Only state of the wrapper; it is assigned only in the constructor.
     */
    private WorkInstruction _wi;

    @Override
    public Long getWorkexecutionGkey() {
        return _wi.getWiGkey();
    }

    @Override
    public Long getWorkexecutionPkey() {
        Long wiPkey = _wi.getWiPkey();
        // A missing pkey is reported as 0, so callers never get null here, unlike the yard shift
        // target, which returns null when absent.
        return wiPkey == null ? 0 : wiPkey;
    }

    @Override
    public  Long getWorkexecutionYardShiftTarget() {
        WorkInstruction wi = _wi.getWiYardShiftTargetWi();
        // Reports the pkey of the target instruction, not its gkey; the setter below likewise
        // takes a pkey.
        return wi == null ? null : wi.getWiPkey();
    }

    @Override
    public Long getWorkexecutionSetAside() {
        return _wi.getWiSetAside();
    }

    @Override
    public Long getWorkexecutionMessageReference() {
        return _wi.getWiMsgRef();
    }

    @Override
    public Long getWorkexecutionCheDispatchOrder() {
        return _wi.getWiCheDispatchOrder();
    }

    @Override
    public Long getWorkexecutionTruckCheDispatchOrder() {
        return _wi.getWiItvDispatchOrder();
    }

    @Override
    public Long getWorkexecutionCraneLane() {
        return _wi.getWiCraneLane();
    }

    @Override
    public Long getWorkexecutionCraneLaneTier() {
        // The tier is stored as an Integer and widened to Long here; null stays null, although the
        // setter stores 0 for null, so a null written through this wrapper reads back as 0.
        Integer x = _wi.getWiCraneLaneTier();
        if(x != null)
            return (long) x;
        return null;
    }

    @Override
    public Long getWorkexecutionMoveStage() {
        // Converts the stored enum to the numeric XPS stage; the setter uses getN4MoveStage for
        // the reverse direction.
        return SparcsInventoryUtils.getXpsMoveStage(_wi.getWiMoveStage());
    }

    @Override
    public Long getWorkexecutionConfMoveStage() {
        return SparcsInventoryUtils.getXpsMoveStage(_wi.getWiConfirmedMoveStage());
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionIsExecutable() {
        // Always null, whatever setWorkexecutionIsExecutable stored, so a value written there is
        // not visible through this getter.
        return null;
    }

    @Override
    public Boolean getWorkexecutionIsBeingRehandled() {
        return _wi.getWiIsBeingRehandled();
    }

    @Override
    public Boolean getWorkexecutionIsAscAbortedOnceAlready() {
        return _wi.getWiIsASCAbortedOnceAlready();
    }

    @Nullable
    @Override
    public Long getWorkexecutionFetchCheId() {
        // The Long CHE-id getters read the Mvhs...CheIndex fields, while the String CHE-name
        // getters below read the Mvhs...CheId fields.
        return _wi.getMvhsFetchCheIndex();
    }

    @Nullable
    @Override
    public Long getWorkexecutionCarryCheId() {
        return _wi.getMvhsCarryCheIndex();
    }

    @Nullable
    @Override
    public Long getWorkexecutionPutCheId() {
        return _wi.getMvhsPutCheIndex();
    }

    @Nullable
    @Override
    public String getWorkexecutionFetchCheName() {
        return _wi.getMvhsFetchCheId();
    }

    @Nullable
    @Override
    public String getWorkexecutionCarryCheName() {
        return _wi.getMvhsCarryCheId();
    }

    @Nullable
    @Override
    public String getWorkexecutionPutCheName() {
        return _wi.getMvhsPutCheId();
    }

    @Nullable
    @Override
    public Date getWorkexecutionHistoryDischargeTime() {
        return _wi.getMvhsTimeDischarge();
    }

    @Nullable
    @Override
    public Date getWorkexecutionHistoryFetchTime() {
        return _wi.getMvhsTimeFetch();
    }

    @Nullable
    @Override
    public Date getWorkexecutionHistoryPutTime() {
        return _wi.getMvhsTimePut();
    }

    @Nullable
    @Override
    public Date getWorkexecutionHistoryDispatchTime() {
        return _wi.getMvhsTimeDispatch();
    }

    @Nullable
    @Override
    public Date getWorkexecutionHistoryCarryCompleteTime() {
        return _wi.getMvhsTimeCarryComplete();
    }

    @Nullable
    @Override
    public Date getWorkexecutionCarryCheFetchReadyTime() {
        return _wi.getMvhsTimeCarryCheFetchReady();
    }

    @Nullable
    @Override
    public Date getWorkexecutionCarryChePutReadyTime() {
        return _wi.getMvhsTimeCarryChePutReady();
    }

    @Nullable
    @Override
    public Date getWorkexecutionCarryCheDispatchTime() {
        return _wi.getMvhsTimeCarryCheDispatch();
    }

    @Override
    public Date getWorkexecutionFetchCheDispatchTime() {
        return _wi.getMvhsTimeFetchCheDispatch();
    }

    @Override
    public Date getWorkexecutionPutCheDispatchTime() {
        return _wi.getMvhsTimePutCheDispatch();
    }

    @Override
    public Date getWorkexecutionCarryCheEstFetchReadyTime() {
        // Reads the same field as getWorkexecutionCarryCheFetchReadyTime, so the estimated and
        // actual fetch-ready times are always equal; the put-ready pair below works the same way.
        return _wi.getMvhsTimeCarryCheFetchReady();
    }

    @Override
    public Date getWorkexecutionCarryCheEstPutReadyTime() {
        return _wi.getMvhsTimeCarryChePutReady();
    }

    @Nullable
    @Override
    public Long getWorkexecutionHistoryCarryDistance() {
        Long dts = _wi.getMvhsDistOfCarry();
        // A missing distance is returned as 0L despite the @Nullable mark; for example, an
        // unrecorded carry distance reads as 0, never null. The three CHE distances below follow
        // the same rule.
        return dts != null ? dts : 0L;
    }

    @Nullable
    @Override
    public Long getWorkexecutionHistoryFetchCheDistance() {
        Long dts = _wi.getMvhsFetchCheDistance();
        return dts != null ? dts : 0L;
    }

    @Nullable
    @Override
    public Long getWorkexecutionHistoryPutCheDistance() {
        Long dts = _wi.getMvhsPutCheDistance();
        return dts != null ? dts : 0L;
    }

    @Nullable
    @Override
    public Long getWorkexecutionHistoryCarryCheDistance() {
        Long dts = _wi.getMvhsCarryCheDistance();
        return dts != null ? dts : 0L;
    }

    @Override
    public Boolean getWorkexecutionEcStateDispatch() {
        return _wi.getWiEcStateDispatch();
    }

    @Override
    public Boolean getWorkexecutionEcStateItvDispatch() {
        return _wi.getWiEcStateItvDispatch();
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionTwinExecutedFetch() {
        return _wi.getMvhsTwinFetch();
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionTwinExecutedCarry() {
        return _wi.getMvhsTwinCarry();
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionTwinExecutedPut() {
        return _wi.getMvhsTwinPut();
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionTandemExecutedFetch() {
        return _wi.getMvhsTandemFetch();
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionTandemExecutedPut() {
        return _wi.getMvhsTandemPut();
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionIsN4ToCompleteMove() {
        return _wi.getWiIsN4ToCompleteMove();
    }

    @Nullable
    @Override
    public Date getWorkexecutionTZArrivalTime() {
        return _wi.getMvhsTZArrivalTime();
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionSetFetch() {
        // Fixed false; setWorkexecutionSetFetch acts on the fetch EC state instead of storing this
        // flag, so the getter never reflects it.
        return false;
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionSetBypass() {
        return false;
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionSetAutoCheFetch() {
        return false;
    }

    @Override
    public Long getWorkexecutionNominatedChe() {
        Che nomChe = _wi.getWiNominatedChe();
        // Reports the nominated CHE by pkey, or null when none is set; the matching setter is a
        // no-op, so this value can't be changed here.
        return nomChe == null ? null : nomChe.getChePkey();
    }

    @Override
    public Long getWorkexecutionAssignedYardCraneRef() {
        Che che = _wi.getWiAssignedYardCrane();
        // Reports the assigned yard crane by pkey; the setter resolves a pkey back to a Che in the
        // thread's yard.
        return che == null ? null : che.getChePkey();
    }


    @Override
    public Long getWorkexecutionYardCraneSequence() {
        return _wi.getWiYardCraneSequence();
    }

    @Override
    public Boolean getWorkexecutionSetCompleteMove() {
        return false;
    }

    @Nullable
    @Override
    public Boolean getWorkexecutionSetSystemBypass() {
        return false;
    }

    @Nullable
    @Override
    public Long getWorkexecutionHistoryRehandleCount() {
        return _wi.getMvhsRehandleCount();
    }

    @Override
    public Long getWorkexecutionChe() {
        Che che = _wi.getWiChe();
        // Returns the CHE's id (getCheId), not its pkey as the nominated and yard-crane getters
        // do.
        return che == null ? null : che.getCheId();
    }

    @Override
    public Long getWorkexecutionTruckChe() {
        Che che = _wi.getWiItv();
        return che == null ? null : che.getCheId();
    }

    @Override
    public Long getWorkexecutionCheWorkAssignmentPkey() {
        // Prefers the linked WorkAssignment entity and falls back to the raw pkey column. For
        // example, with no entity but a stored pkey of 42, it returns 42 and logs a debug note
        // about the missing reference; with neither, it returns null.
        WorkAssignment wa=_wi.getWiCheWorkAssignment();
        Long waPkey;
        if(wa!=null){
           waPkey=wa.getWorkassignmentPkey();
        }
        else if(_wi.getWiCheWorkAssignmentPkey()!=null){
           waPkey=_wi.getWiCheWorkAssignmentPkey();
           LOGGER.debug("Found work instruction with Che WorkAssignment Pkey, but no reference to WorkAssignment Entity [wi="+_wi.describeWi()+" waPkey="+waPkey+"]");
        } else {
            waPkey=null;
        }
        return waPkey;
    }

    @Override
    public Long getWorkexecutionItvWorkAssignmentPkey() {
        // Resolves the ITV assignment in the same order as the CHE assignment: entity first, then
        // the raw pkey with a debug note, else null.
        WorkAssignment wa=_wi.getWiItvWorkAssignment();
        Long waPkey;
        if(wa!=null){
            waPkey=wa.getWorkassignmentPkey();
        }
        else if(_wi.getWiItvWorkAssignmentPkey()!=null){
            waPkey=_wi.getWiItvWorkAssignmentPkey();
            LOGGER.debug("Found work instruction with ITV WorkAssignment Pkey, but no reference to WorkAssignment Entity [wi="+_wi.describeWi()+" waPkey="+waPkey+"]");
        } else {
            waPkey=null;
        }
        return waPkey;
    }

    @Override
    public void setWorkexecutionGkey(Long inGkey) {
        _wi.setWiGkey(inGkey);
    }

    @Override
    public void setWorkexecutionPkey(Long inPkey) {
        _wi.setWiPkey(inPkey);
    }

    @Override
    public void setWorkexecutionYardShiftTarget(Long inYardShiftTarget) {
        // Takes the target instruction's pkey, the same form the getter returns.
        _wi.setWiYardShiftTargetWiPkey(inYardShiftTarget);
    }

    @Override
    public void setWorkexecutionSetAside(Long inSetAside) {
        _wi.setWiSetAside(inSetAside);
    }

    @Override
    public void setWorkexecutionMessageReference(Long inMessageReference) {
        _wi.setWiMsgRef(inMessageReference);
    }

    @Override
    public void setWorkexecutionCheDispatchOrder(Long inCheDispatchOrder) {
        _wi.setWiCheDispatchOrder(inCheDispatchOrder);
    }

    @Override
    public void setWorkexecutionTruckCheDispatchOrder(Long inTruckCheDispatchOrder) {
        _wi.setWiItvDispatchOrder(inTruckCheDispatchOrder);
    }

    @Override
    public void setWorkexecutionCraneLane(Long inCraneLane) {
        _wi.setWiCraneLane(inCraneLane);
    }

    @Override
    public void setWorkexecutionCraneLaneTier(Long inCraneLaneTier){
        // intValue keeps only the low 32 bits, so a tier beyond the int range is stored wrapped.
        if(inCraneLaneTier != null) {
            Integer x = inCraneLaneTier.intValue();
            _wi.setWiCraneLaneTier(x);
        }
        else
            _wi.setWiCraneLaneTier(0);
    }

    /**
     * Orders stages by their position in WiMoveStageEnum.getEnumList; a stage missing from the
     * list gets index -1 and so counts as earlier than every listed stage.
     */
    private boolean isWiMoveStageBeforeTheOther(WiMoveStageEnum inWMS1, WiMoveStageEnum inWMS2) {
        List<AtomizedEnum> moveStages = WiMoveStageEnum.getEnumList();
        return moveStages.indexOf(inWMS1) < moveStages.indexOf(inWMS2);
    }

    @Override
    public void setWorkexecutionMoveStage(Long inMoveStage) {
        // Converts first, so the same enum value is compared in the checks and then stored.
        WiMoveStageEnum newMoveStage = SparcsInventoryUtils.getN4MoveStage(inMoveStage);
        if (ArgoUtils.isAutomationFeatureOn()) {
            WiMoveStageEnum curMoveStage = _wi.getWiMoveStage();
            // Warns only when a set stage would move backwards, i.e. the new stage sits earlier in
            // the enum list than the current one; the change is still applied.
            if (curMoveStage != null && !curMoveStage.equals(newMoveStage) && isWiMoveStageBeforeTheOther(newMoveStage, curMoveStage)) {
                LOGGER.warn("Incoming change of " + _wi.describeWi() +
                        " MoveStage from " + curMoveStage.getName() + " to " + newMoveStage.getName());
            }
            // Runs for every incoming value while automation is on, including when there is no
            // current stage, which is why that one is printed as is rather than by name.
            LOGGER.debug("Incoming change of " + _wi.describeWi() + " MoveStage from [" + curMoveStage + "] to " + newMoveStage.getName());
        }
        // Stores the new stage in every case; the checks above only log.
        _wi.setWiMoveStage(newMoveStage);
    }

    @Override
    public void setWorkexecutionConfMoveStage(Long inConfMoveStage) {
        _wi.setWiConfirmedMoveStage(SparcsInventoryUtils.getN4MoveStage(inConfMoveStage));
    }

    @Override
    public void setWorkexecutionIsExecutable(Boolean inIsExecutable) {
        _wi.setWiIsExecutable(inIsExecutable);
    }

    @Override
    public void setWorkexecutionIsBeingRehandled(Boolean inIsBeingRehandled) {
        _wi.setWiIsBeingRehandled(inIsBeingRehandled);
    }

    @Override
    public void setWorkexecutionIsAscAbortedOnceAlready(Boolean inIsAscAbortedOnceAlready) {
        _wi.setWiIsASCAbortedOnceAlready(inIsAscAbortedOnceAlready);
    }

    @Override
    public void setWorkexecutionFetchCheId(Long inFetchCheId) {
        _wi.setMvhsFetchCheIndex(inFetchCheId);
    }

    @Override
    public void setWorkexecutionCarryCheId(Long inCarryCheId) {
        _wi.setMvhsCarryCheIndex(inCarryCheId);
    }

    @Override
    public void setWorkexecutionPutCheId(Long inPutCheId) {
        _wi.setMvhsPutCheIndex(inPutCheId);
    }

    @Override
    public void setWorkexecutionFetchCheName(String inFetchCheName) {
        _wi.setMvhsFetchCheId(inFetchCheName);
    }

    @Override
    public void setWorkexecutionCarryCheName(String inCarryCheName) {
        _wi.setMvhsCarryCheId(inCarryCheName);
    }

    @Override
    public void setWorkexecutionPutCheName(String inPutCheName) {
        _wi.setMvhsPutCheId(inPutCheName);
    }

    @Override
    public void setWorkexecutionHistoryDischargeTime(Date inHistoryDischargeTime) {
        // Discharge, put and carry-complete times pass through ArgoUtils.getValidDate before
        // storing; the fetch, dispatch and other times are stored exactly as given.
        _wi.setMvhsTimeDischarge(ArgoUtils.getValidDate(inHistoryDischargeTime));
    }

    @Override
    public void setWorkexecutionHistoryFetchTime(Date inHistoryFetchTime) {
        _wi.setMvhsTimeFetch(inHistoryFetchTime);
    }

    @Override
    public void setWorkexecutionHistoryPutTime(Date inHistoryPutTime) {
        _wi.setMvhsTimePut(ArgoUtils.getValidDate(inHistoryPutTime));
    }

    @Override
    public void setWorkexecutionHistoryDispatchTime(Date inHistoryDispatchTime) {
        _wi.setMvhsTimeDispatch(inHistoryDispatchTime);
    }

    @Override
    public void setWorkexecutionHistoryCarryCompleteTime(Date inHistoryCarryCompleteTime) {
        _wi.setMvhsTimeCarryComplete(ArgoUtils.getValidDate(inHistoryCarryCompleteTime));
    }

    @Override
    public void setWorkexecutionCarryCheFetchReadyTime(Date inCarryCheFetchReadyTime) {
        _wi.setMvhsTimeCarryCheFetchReady(inCarryCheFetchReadyTime);
    }

    @Override
    public void setWorkexecutionCarryChePutReadyTime(Date inCarryChePutReadyTime) {
        _wi.setMvhsTimeCarryChePutReady(inCarryChePutReadyTime);
    }

    @Override
    public void setWorkexecutionCarryCheDispatchTime(Date inCarryCheDispatchTime) {
        _wi.setMvhsTimeCarryCheDispatch(inCarryCheDispatchTime);
    }

    @Override
    public void setWorkexecutionFetchCheDispatchTime(Date inFetchCheDispatchTime) {
        _wi.setMvhsTimeFetchCheDispatch(inFetchCheDispatchTime);
    }

    @Override
    public void setWorkexecutionPutCheDispatchTime(Date inPutCheDispatchTime) {
        _wi.setMvhsTimePutCheDispatch(inPutCheDispatchTime);
    }

    @Override
    public void setWorkexecutionCarryCheEstFetchReadyTime(Date inCarryCheEstFetchReadyTime) {
        // Writes the same field as setWorkexecutionCarryCheFetchReadyTime, so whichever of the two
        // is called last wins.
        _wi.setMvhsTimeCarryCheFetchReady(inCarryCheEstFetchReadyTime);
    }

    @Override
    public void setWorkexecutionCarryCheEstPutReadyTime(Date inCarryCheEstPutReadyTime) {
        // Shares its field with setWorkexecutionCarryChePutReadyTime, with the same
        // last-write-wins effect.
        _wi.setMvhsTimeCarryChePutReady(inCarryCheEstPutReadyTime);
    }

    /**
     * The carry distance can't be set through this wrapper; the getter still reads whatever the
     * instruction holds.
     */
    @Override
    public void setWorkexecutionHistoryCarryDistance(Long inHistoryCarryDistance) {
        //readonly
    }

    @Override
    public void setWorkexecutionHistoryFetchCheDistance(Long inHistoryFetchCheDistance) {
        _wi.setMvhsFetchCheDistance(inHistoryFetchCheDistance);
    }

    @Override
    public void setWorkexecutionHistoryPutCheDistance(Long inHistoryPutCheDistance) {
        _wi.setMvhsPutCheDistance(inHistoryPutCheDistance);
    }

    @Override
    public void setWorkexecutionHistoryCarryCheDistance(Long inHistoryCarryCheDistance) {
        _wi.setMvhsCarryCheDistance(inHistoryCarryCheDistance);
    }

    @Override
    public void setWorkexecutionEcStateDispatch(Boolean inEcStateDispatch) {
        _wi.setWiEcStateDispatch(inEcStateDispatch);
    }

    @Override
    public void setWorkexecutionEcStateItvDispatch(Boolean inEcStateItvDispatch) {
        _wi.setWiEcStateItvDispatch(inEcStateItvDispatch);
    }

    @Override
    public void setWorkexecutionTwinExecutedFetch(Boolean inTwinExecutedFetch) {
        _wi.setMvhsTwinFetch(inTwinExecutedFetch);
    }

    @Override
    public void setWorkexecutionTwinExecutedCarry(Boolean inTwinExecutedCarry) {
        _wi.setMvhsTwinCarry(inTwinExecutedCarry);
    }

    @Override
    public void setWorkexecutionTwinExecutedPut(Boolean inTwinExecutedPut) {
        _wi.setMvhsTwinPut(inTwinExecutedPut);
    }

    @Override
    public void setWorkexecutionTandemExecutedFetch(Boolean inTandemExecutedFetch) {
        _wi.setMvhsTandemFetch(inTandemExecutedFetch);
    }

    @Override
    public void setWorkexecutionTandemExecutedPut(Boolean inTandemExecutedPut) {
        _wi.setMvhsTandemPut(inTandemExecutedPut);
    }

    @Override
    public void setWorkexecutionSetFetch(Boolean inSetFetch) {
        // Acts only for true and only when the fetch EC state is NONE, moving it to IMMINENT_MOVE;
        // false or any other current state leaves the instruction unchanged.
        if(inSetFetch && WiEcStateEnum.NONE.equals(_wi.getWiEcStateFetch())) {
            _wi.setWiEcStateFetch(WiEcStateEnum.IMMINENT_MOVE);
        }
    }

    @Override
    public void setWorkexecutionSetBypass(Boolean inSetBypass) {
        //readonly
    }

    public void setWorkexecutionSetSystemBypass(Boolean inSetBypass) {
        //readonly
    }

    @Override
    public void setWorkexecutionSetAutoCheFetch(Boolean inSetBypass) {
        //readonly
    }

    @Override
    public void setWorkexecutionNominatedChe(Long inNominatedChe) {
        //readonly
    }

    @Override
    public void setWorkexecutionAssignedYardCraneRef(Long inCheRef) {
        // Looks the crane up by pkey in the thread's yard and stores whatever the lookup returns.
        Che che =  Che.findByPkey(ContextHelper.getThreadYardKey(), inCheRef);
        _wi.setWiAssignedYardCrane(che);
    }

    @Override
    public void setWorkexecutionYardCraneSequence(Long inYardCraneSequence) {
        // A sequence of 0 is stored as null. For example, 0L gives null and 5L gives 5L, while
        // null stays null.
        _wi.setWiYardCraneSequence(inYardCraneSequence != null && inYardCraneSequence.equals(0L) ? null : inYardCraneSequence);
    }

    @Override
    public void setWorkexecutionSetCompleteMove(Boolean inSetCompleteMove) {
        //readonly
    }

    @Override
    public void setWorkexecutionIsN4ToCompleteMove(Boolean inIsN4ToCompleteMove) {
        _wi.setWiIsN4ToCompleteMove(inIsN4ToCompleteMove);
    }

    public void setWorkexecutionHistoryRehandleCount(Long inHistoryRehandleCount) {
        _wi.setMvhsRehandleCount(inHistoryRehandleCount);
    }

    @Override
    public void setWorkexecutionTZArrivalTime(Date inTZArrivalTime) {
        _wi.setMvhsTZArrivalTime(inTZArrivalTime);
    }

    @Override
    public void setWorkexecutionChe(Long inCheId) {
        // While automation is on, logs when an in-progress instruction changes CHE: a current id
        // is set, the new id differs, the stage is not PLANNED and mayConsiderComplete is false.
        // The change is only logged, never blocked.
        if (ArgoUtils.isAutomationFeatureOn()) {
            Long curCheId = _wi.getWiCheIndex();
            if (curCheId != null && !curCheId.equals(inCheId) &&
                    _wi.getWiMoveStage() != WiMoveStageEnum.PLANNED && !_wi.mayConsiderComplete()) {
                LOGGER.warn("Incoming change of " + _wi.getWiMoveStage().getName() + " " + _wi.describeWi() +
                        " CheId from " + curCheId + " to " + inCheId);
            }
        }
        // Stores the new CHE index even after a warning.
        _wi.setWiCheIndex(inCheId);
    }

    @Override
    public void setWorkexecutionTruckChe(Long inTruckCheId) {
        // Uses the same in-progress test as setWorkexecutionChe, but unlike it this setter can
        // refuse the change.
        if (ArgoUtils.isAutomationFeatureOn()) {
            Long curItvId = _wi.getWiItvId();
            if (curItvId != null && !curItvId.equals(inTruckCheId) &&
                    _wi.getWiMoveStage() != WiMoveStageEnum.PLANNED && !_wi.mayConsiderComplete()) {
                Che truck = _wi.getWiItv();
                // A set ITV id with no linked truck entity is only logged, and the update still
                // goes through.
                if (truck == null) {
                    LOGGER.warn("Should never happen, null WiItv, while WiItvId=" + curItvId + ", " + _wi.describeWi());
                } else {
                    // When the current truck is automated and the thread's data source is XPS, the
                    // method returns without writing, so the ITV id stays as it was.
                    if (truck.isAutomatedChe() && DataSourceEnum.XPS.equals(ContextHelper.getThreadDataSource())) {
                        LOGGER.warn("Prevented XPS from changing ItvId from " + curItvId + " to " + inTruckCheId +
                                " of " + _wi.getWiMoveStage().getName() + " " + _wi.describeWi());
                        return;
                    }
                    LOGGER.warn("Incoming change of " + _wi.getWiMoveStage().getName() + " " + _wi.describeWi() +
                            " ItvId from " + curItvId + " to " + inTruckCheId);
                }
                // Cross-checks the stored id against the linked truck's own id and logs any
                // mismatch; the write still happens.
                if (truck != null && !curItvId.equals(truck.getCheId())) {
                    LOGGER.warn("Should never happen: WiItvId=" + curItvId + ", WiItv=" + truck + " (ID=" + truck.getCheId() + ") in setWorkexecutionTruckChe");
                }
            }
        }
        // Reached when automation is off, when the value is unchanged, or when no guard refused
        // the change.
        _wi.setWiItvId(inTruckCheId);
    }

    @Override
    public void setWorkexecutionCheWorkAssignmentPkey(Long inCheWorkAssignmentPKey) {
        // Guards a change of CHE assignment only while automation is on and a current pkey exists
        // that differs from the incoming one.
        if (ArgoUtils.isAutomationFeatureOn()) {
            Long curWaPkey = _wi.getWiCheWorkAssignmentPkey();
            if (curWaPkey != null && !curWaPkey.equals(inCheWorkAssignmentPKey)) {
                // Only XPS-sourced updates to an instruction not yet considered complete are
                // checked against the current assignment.
                if (DataSourceEnum.XPS.equals(ContextHelper.getThreadDataSource()) && !_wi.mayConsiderComplete()) {
                    // The lookup uses the current pkey, so the guard looks at the assignment the
                    // WI would be moved off.
                    WorkAssignment wa = WorkAssignment.findByPkey(ContextHelper.getThreadYardKey(), curWaPkey);
                    // If the current assignment can't be found, the method logs and falls through,
                    // so the new pkey is still written.
                    if (wa == null) {
                        LOGGER.warn("Should never happen, could not find WiCheWorkAssignment for WaPkey=" + curWaPkey + ", " + _wi.describeWi());
                    } else if (wa.hasSomeActiveStatus() && wa.isN4HandledAutomatedCheWa()) {
                        LOGGER.warn("Prevented XPS from changing CheWorkAssignmentPkey from " + curWaPkey + " to " + inCheWorkAssignmentPKey +
                                " of " + _wi.getWiMoveStage().getName() + " " + _wi.describeWi() + ", " + wa.describeWa());
                        // When refusing, it also forces the dispatch EC state back to true if it
                        // was false, keeping that flag consistent with the kept assignment.
                        if (!getWorkexecutionEcStateDispatch()) {
                            setWorkexecutionEcStateDispatch(true);
                            LOGGER.warn("Restored WorkexecutionEcStateDispatch from false to true");
                        }
                        // Returns early, so the old pkey stays in place.
                        return;
                    }
                }
                // Logged for every other differing change, including cases where the XPS guard did
                // not apply.
                LOGGER.warn("Incoming change of " + _wi.describeWi() + " CheWorkAssignmentPkey from " + curWaPkey + " to " + inCheWorkAssignmentPKey);
            }
        }
        _wi.setWiCheWorkAssignmentPkey(inCheWorkAssignmentPKey);
    }

    @Override
    public void setWorkexecutionItvWorkAssignmentPkey(Long inItvWorkAssignmentPKey) {
        if (ArgoUtils.isAutomationFeatureOn()) {
            Long curWaPkey = _wi.getWiItvWorkAssignmentPkey();
            if (curWaPkey != null && !curWaPkey.equals(inItvWorkAssignmentPKey)) {
                // Unlike the CHE assignment guard, this lookup uses the incoming pkey, checking
                // that the new assignment exists.
                WorkAssignment theWA = WorkAssignment.findByPkey(ContextHelper.getThreadYardKey(), inItvWorkAssignmentPKey);
                // Null or 0 pass without a found assignment; any other pkey with no match throws.
                // For example, current 7 and incoming 12 that can't be found throws, while
                // incoming 0 logs a warning and stores 0.
                if (inItvWorkAssignmentPKey != null && inItvWorkAssignmentPKey != 0 && theWA == null) {
                    LOGGER.error("Rejecting Wi Update: Processed WI update for " + _wi.describeWi() +
                            " its related WA has been not persisted to the database for ItvWorkAssignmentPKey" + inItvWorkAssignmentPKey);
                    // The BizFailure is thrown before the write, so the stored pkey is left
                    // unchanged.
                    throw BizFailure.create(InventoryPropertyKeys.ERROR_WI_UPDATE_PROCESSED_BEFORE_RELATED_ENTITY_PERSIST, null, inItvWorkAssignmentPKey, _wi.describeWi());
                }
                LOGGER.warn("Incoming change of " + _wi.describeWi() + " ItvWorkAssignmentPkey from " + curWaPkey + " to " + inItvWorkAssignmentPKey);
            }
        }
        // Reached when automation is off, the pkey is unchanged, or the new assignment passed the
        // check.
        _wi.setWiItvWorkAssignmentPkey(inItvWorkAssignmentPKey);
    }

    /**
     * Shared by all instances; it is declared last but is initialised with the class, before any
     * method can use it.
     */
    private static final Logger LOGGER = Logger.getLogger(XprwWorkExecution.class);

}
