/*
 * Adapts a stow factor filter record to the generic filter accessor and mutator interfaces. Each
 * interface getter and setter forwards to the matching stowfactorfilter-prefixed accessor
 * inherited from StowFactorFilterHbr, so no field values are kept in this class. Callers that know
 * only the interfaces read and write the same values as code that uses the prefixed accessors, in
 * any order. The two list fields also accept a Collection, which is cast to List before it is
 * stored. Audit events pass through vetAuditEvent unchanged.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.mediators.IXpeStowFactorFilterAccessor;
import com.talbero.argo.business.xps.mediators.IXpeStowFactorFilterMutator;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Inherits all of its storage from StowFactorFilterHbr and adds no fields or checks, so a value
 * set under either naming style shows up under the other. For example, setRectLeft(5L) followed by
 * getStowfactorfilterRectLeft() yields 5.
 */
public class StowFactorFilter extends StowFactorFilterHbr implements Auditable, IXpeStowFactorFilterAccessor, IXpeStowFactorFilterMutator, IXpsTableFilter {

    /**
     * Leaves every field at whatever the inherited constructor sets; the Yard-taking constructor
     * builds on this one.
     */
    public StowFactorFilter() {
        super();
    }

    public StowFactorFilter(@NotNull Yard inYard) {
        this();
        setStowfactorfilterYard(inYard);
    }

    /**
     * Widens the parameter type to Collection, but the cast then requires the runtime object to be
     * a List. Passing a Set, for example, throws ClassCastException, while null passes the cast
     * and is forwarded as null.
     */
    public void setStowfactorfilterTextFields(Collection inStowFactorFilterTextFields) {
        super.setStowfactorfilterTextFields((List) inStowFactorFilterTextFields);
    }

    /**
     * Follows the same widening and cast rule as the text field setter: only a List instance or
     * null gets past the cast into the inherited weight array setter.
     */
    public void setStowfactorfilterWtArray(Collection inStowFactorFilterWtArray) {
        super.setStowfactorfilterWtArray((List) inStowFactorFilterWtArray);
    }

    /**
     * Transform an event to a suitable audit-log event.
     * This implementation does no conversion.
     *
     * @return the inAuditEvent unchanged
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        // Returning the argument itself means the audit layer records the event exactly as it was
        // produced, and a null argument comes back as null.
        return inAuditEvent;
    }

    /**
     * Each override from here to the end is a one-line bridge. The interface name maps to the same
     * field with the stowfactorfilter prefix, and the value, null included, is handed over without
     * conversion or validation.
     */
    @Override
    public void setName(String inName) {
        setStowfactorfilterName(inName);
    }

    @Override
    public void setGkey(Long inGkey) {
        setStowfactorfilterGkey(inGkey);
    }

    @Override
    public void setPkey(Long inPkey) {
        setStowfactorfilterPkey(inPkey);
    }

    @Override
    public void setUserGroup(Long inUserGroup) {
        setStowfactorfilterUserGroup(inUserGroup);
    }

    /**
     * The four rectangle edges are stored independently. Nothing here checks that left is below
     * right or top is below bottom, so any ordering a caller supplies is kept as given.
     */
    @Override
    public void setRectLeft(Long inRectLeft) {
        setStowfactorfilterRectLeft(inRectLeft);
    }

    @Override
    public void setRectRight(Long inRectRight) {
        setStowfactorfilterRectRight(inRectRight);
    }

    @Override
    public void setRectTop(Long inRectTop) {
        setStowfactorfilterRectTop(inRectTop);
    }

    @Override
    public void setRectBottom(Long inRectBottom) {
        setStowfactorfilterRectBottom(inRectBottom);
    }

    /**
     * The eight category set values are separate Integer fields with no shared logic, so setting
     * one never touches the others.
     */
    @Override
    public void setCategorySet1(Integer inCategorySet1) {
        setStowfactorfilterCategorySet1(inCategorySet1);
    }

    @Override
    public void setCategorySet2(Integer inCategorySet2) {
        setStowfactorfilterCategorySet2(inCategorySet2);
    }

    @Override
    public void setCategorySet3(Integer inCategorySet3) {
        setStowfactorfilterCategorySet3(inCategorySet3);
    }

    @Override
    public void setCategorySet4(Integer inCategorySet4) {
        setStowfactorfilterCategorySet4(inCategorySet4);
    }

    @Override
    public void setCategorySet5(Integer inCategorySet5) {
        setStowfactorfilterCategorySet5(inCategorySet5);
    }

    @Override
    public void setCategorySet6(Integer inCategorySet6) {
        setStowfactorfilterCategorySet6(inCategorySet6);
    }

    @Override
    public void setCategorySet7(Integer inCategorySet7) {
        setStowfactorfilterCategorySet7(inCategorySet7);
    }

    @Override
    public void setCategorySet8(Integer inCategorySet8) {
        setStowfactorfilterCategorySet8(inCategorySet8);
    }

    /**
     * This setter is Byte-typed, like the seq pos setter below, so the interface caller must
     * already hold a Byte; there is no widening from Integer here.
     */
    @Override
    public void setRealPosSet(Byte inRealPosSet) {
        setStowfactorfilterRealPosSet(inRealPosSet);
    }

    @Override
    public void setSeqPosSet(Byte inSeqPosSet) {
        setStowfactorfilterSeqPosSet(inSeqPosSet);
    }

    /**
     * The care and include boolean pairs are stored as plain Integer values. This class neither
     * splits them into bits nor relates one field of a pair to the other.
     */
    @Override
    public void setCareBooleans(Integer inCareBooleans) {
        setStowfactorfilterCareBooleans(inCareBooleans);
    }

    @Override
    public void setInclBooleans(Integer inInclBooleans) {
        setStowfactorfilterInclBooleans(inInclBooleans);
    }

    @Override
    public void setCareBooleans2(Integer inCareBooleans2) {
        setStowfactorfilterCareBooleans2(inCareBooleans2);
    }

    @Override
    public void setInclBooleans2(Integer inInclBooleans2) {
        setStowfactorfilterInclBooleans2(inInclBooleans2);
    }

    @Override
    public void setOnly40(Boolean inOnly40) {
        setStowfactorfilterOnly40(inOnly40);
    }

    @Override
    public void setFullWarn(Long inFullWarn) {
        setStowfactorfilterFullWarn(inFullWarn);
    }

    @Override
    public void setTierLimit(Long inTierLimit) {
        setStowfactorfilterTierLimit(inTierLimit);
    }

    @Override
    public void setSortCriteria(Long inSortCriteria) {
        setStowfactorfilterSortCriteria(inSortCriteria);
    }

    @Override
    public void setDirect(Boolean inDirect) {
        setStowfactorfilterDirect(inDirect);
    }

    @Override
    public void setIgnoreWeightGroups(Boolean inIgnoreWeightGroups) {
        setStowfactorfilterIgnoreWeightGroups(inIgnoreWeightGroups);
    }

    @Override
    public void setSuper(Boolean inSuper) {
        setStowfactorfilterSuper(inSuper);
    }

    /**
     * The version value goes straight through like every other field, so this class does not
     * change whatever meaning the inherited layer gives it.
     */
    @Override
    public void setVersion(Long inVersion) {
        setStowfactorfilterVersion(inVersion);
    }

    @Override
    public void setWheeledEmpty(Long inWheeledEmpty) {
        setStowfactorfilterWheeledEmpty(inWheeledEmpty);
    }

    @Override
    public void setQuota(Long inQuota) {
        setStowfactorfilterQuota(inQuota);
    }

    @Override
    public void setQuotaPriority(Long inQuotaPriority) {
        setStowfactorfilterQuotaPriority(inQuotaPriority);
    }

    @Override
    public void setWQ(Long inWQ) {
        setStowfactorfilterWQ(inWQ);
    }

    @Override
    public void setIsActive(Boolean inIsActive) {
        setStowfactorfilterIsActive(inIsActive);
    }

    @Override
    public void setLimitNumberPlanned(Long inLimitNumberPlanned) {
        setStowfactorfilterLimitNumberPlanned(inLimitNumberPlanned);
    }

    @Override
    public void setNumOfPlansGenerated(Long inNumOfPlansGenerated) {
        setStowfactorfilterNumOfPlansGenerated(inNumOfPlansGenerated);
    }

    @Override
    public void setChassisType(String inChassisType) {
        setStowfactorfilterChassisType(inChassisType);
    }

    @Override
    public void setPriority(Long inPriority) {
        setStowfactorfilterPriority(inPriority);
    }

    @Override
    public void setLastRunHadErrors(Boolean inLastRunHadErrors) {
        setStowfactorfilterLastRunHadErrors(inLastRunHadErrors);
    }

    @Override
    public void setLastRunTime(Date inLastRunTime) {
        setStowfactorfilterLastRunTime(inLastRunTime);
    }

    /**
     * The incoming string is stored as the turnover time field, even though its parameter carries
     * a last-run-time name. The Date-typed last run time has its own setter above.
     */
    @Override
    public void setTurnOverTime(String inLastRunTime) {
        setStowfactorfilterTurnOverTime(inLastRunTime);
    }

    @Override
    public void setIsTwinUp(Boolean inIsTwinUp) {
        setStowfactorfilterIsTwinUp(inIsTwinUp);
    }

    @Override
    public void setEmtTimeHorizonMin(Long inEmtTimeHorizonMin) {
        setStowfactorfilterEmtTimeHorizonMin(inEmtTimeHorizonMin);
    }

    /**
     * Makes the same assignment as the Yard-taking constructor, so a yard given at construction
     * can later be replaced through this setter.
     */
    @Override
    public void setYard(Yard inYard) {
        setStowfactorfilterYard(inYard);
    }

    /**
     * A List argument matches either the Collection overload declared above or a List-typed
     * inherited setter. Either way, the value reaches the inherited text field storage as a List.
     */
    @Override
    public void setTextFields(List inTextFields) {
        setStowfactorfilterTextFields(inTextFields);
    }

    /**
     * The interface calls this field the weight array, while the inherited accessor shortens it to
     * WtArray; both names refer to one stored list.
     */
    @Override
    public void setWeightArray(List inWeightArray) {
        setStowfactorfilterWtArray(inWeightArray);
    }

    /**
     * The overdimension values in centimetres are kept as strings, so no numeric parsing or unit
     * conversion happens here or in the matching getters.
     */
    @Override
    public void setODLeftCm(String inODLeftCm) {
        setStowfactorfilterODLeftCm(inODLeftCm);
    }

    @Override
    public void setODRightCm(String inODRightCm) {
        setStowfactorfilterODRightCm(inODRightCm);
    }

    @Override
    public void setODFwdCm(String inODFwdCm) {
        setStowfactorfilterODFwdCm(inODFwdCm);
    }

    @Override
    public void setODAftCm(String inODAftCm) {
        setStowfactorfilterODAftCm(inODAftCm);
    }

    @Override
    public void setODHighCm(String inODHighCm) {
        setStowfactorfilterODHighCm(inODHighCm);
    }

    /**
     * Returns whatever list object the inherited getter hands back, with no wrapper or copy made
     * here. Changes a caller makes through the returned list therefore act on that object.
     */
    @Override
    public List getTextFields() {
        return getStowfactorfilterTextFields();
    }

    /**
     * Reads back the list stored by either setWeightArray or setStowfactorfilterWtArray.
     */
    @Override
    public List getWeightArray() {
        return getStowfactorfilterWtArray();
    }

    @Override
    public String getName() {
        return getStowfactorfilterName();
    }

    /**
     * The getters mirror the setters one to one, so after a set through the interface, the
     * matching get returns what the inherited getter reports for that field.
     */
    @Override
    public Long getGkey() {
        return getStowfactorfilterGkey();
    }

    @Override
    public Long getPkey() {
        return getStowfactorfilterPkey();
    }

    @Override
    public Long getUserGroup() {
        return getStowfactorfilterUserGroup();
    }

    @Override
    public Long getRectLeft() {
        return getStowfactorfilterRectLeft();
    }

    @Override
    public Long getRectRight() {
        return getStowfactorfilterRectRight();
    }

    @Override
    public Long getRectTop() {
        return getStowfactorfilterRectTop();
    }

    @Override
    public Long getRectBottom() {
        return getStowfactorfilterRectBottom();
    }

    @Override
    public Integer getCategorySet1() {
        return getStowfactorfilterCategorySet1();
    }

    @Override
    public Integer getCategorySet2() {
        return getStowfactorfilterCategorySet2();
    }

    @Override
    public Integer getCategorySet3() {
        return getStowfactorfilterCategorySet3();
    }

    @Override
    public Integer getCategorySet4() {
        return getStowfactorfilterCategorySet4();
    }

    @Override
    public Integer getCategorySet5() {
        return getStowfactorfilterCategorySet5();
    }

    @Override
    public Integer getCategorySet6() {
        return getStowfactorfilterCategorySet6();
    }

    @Override
    public Integer getCategorySet7() {
        return getStowfactorfilterCategorySet7();
    }

    @Override
    public Integer getCategorySet8() {
        return getStowfactorfilterCategorySet8();
    }

    @Override
    public Byte getRealPosSet() {
        return getStowfactorfilterRealPosSet();
    }

    @Override
    public Byte getSeqPosSet() {
        return getStowfactorfilterSeqPosSet();
    }

    @Override
    public Integer getCareBooleans() {
        return getStowfactorfilterCareBooleans();
    }

    @Override
    public Integer getInclBooleans() {
        return getStowfactorfilterInclBooleans();
    }

    @Override
    public Integer getCareBooleans2() {
        return getStowfactorfilterCareBooleans2();
    }

    @Override
    public Integer getInclBooleans2() {
        return getStowfactorfilterInclBooleans2();
    }

    @Override
    public Boolean getOnly40() {
        return getStowfactorfilterOnly40();
    }

    @Override
    public Long getFullWarn() {
        return getStowfactorfilterFullWarn();
    }

    @Override
    public Long getTierLimit() {
        return getStowfactorfilterTierLimit();
    }

    @Override
    public Long getSortCriteria() {
        return getStowfactorfilterSortCriteria();
    }

    @Override
    public Boolean getDirect() {
        return getStowfactorfilterDirect();
    }

    @Override
    public Boolean getIgnoreWeightGroups() {
        return getStowfactorfilterIgnoreWeightGroups();
    }

    @Override
    public Boolean getSuper() {
        return getStowfactorfilterSuper();
    }

    @Override
    public Long getVersion() {
        return getStowfactorfilterVersion();
    }

    @Override
    public Long getWheeledEmpty() {
        return getStowfactorfilterWheeledEmpty();
    }

    @Override
    public Long getQuota() {
        return getStowfactorfilterQuota();
    }

    @Override
    public Long getQuotaPriority() {
        return getStowfactorfilterQuotaPriority();
    }

    @Override
    public Long getWQ() {
        return getStowfactorfilterWQ();
    }

    @Override
    public Boolean getIsActive() {
        return getStowfactorfilterIsActive();
    }

    @Override
    public Long getLimitNumberPlanned() {
        return getStowfactorfilterLimitNumberPlanned();
    }

    @Override
    public Long getNumOfPlansGenerated() {
        return getStowfactorfilterNumOfPlansGenerated();
    }

    @Override
    public String getChassisType() {
        return getStowfactorfilterChassisType();
    }

    @Override
    public Long getPriority() {
        return getStowfactorfilterPriority();
    }

    @Override
    public Boolean getLastRunHadErrors() {
        return getStowfactorfilterLastRunHadErrors();
    }

    /**
     * Returns the Date-typed last run time, which is separate from the string returned by
     * getTurnOverTime below.
     */
    @Override
    public Date getLastRunTime() {
        return getStowfactorfilterLastRunTime();
    }

    @Override
    public String getTurnOverTime() {
        return getStowfactorfilterTurnOverTime();
    }

    @Override
    public Boolean getIsTwinUp() {
        return getStowfactorfilterIsTwinUp();
    }

    @Override
    public Long getEmtTimeHorizonMin() {
        return getStowfactorfilterEmtTimeHorizonMin();
    }

    @Override
    public Yard getYard() {
        return getStowfactorfilterYard();
    }

    @Override
    public String getODLeftCm() {
        return getStowfactorfilterODLeftCm();
    }

    @Override
    public String getODRightCm() {
        return getStowfactorfilterODRightCm();
    }

    @Override
    public String getODFwdCm() {
        return getStowfactorfilterODFwdCm();
    }

    @Override
    public String getODAftCm() {
        return getStowfactorfilterODAftCm();
    }

    /**
     * This is the last of the five overdimension getters and, like the others, returns the stored
     * string without change.
     */
    @Override
    public String getODHighCm() {
        return getStowfactorfilterODHighCm();
    }
}
