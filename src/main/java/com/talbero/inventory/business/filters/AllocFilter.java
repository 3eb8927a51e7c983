/*
 * Exposes the filter data held in AllocFilterHbr through the IXpeAfAccessor, IXpeAfMutator and
 * IXpsTableFilter interfaces. Each interface getter and setter forwards to the Af-prefixed
 * accessor with the same meaning, so the class declares no fields and adds no validation. Beyond
 * forwarding, its only logic is the constructor that binds a yard, the two Collection overloads
 * that cast to List for the superclass, and the audit hook that hands events back unchanged. Since
 * every path reaches the same superclass fields, a value written through one interface is what a
 * read through another returns.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.mediators.IXpeAfAccessor;
import com.talbero.argo.business.xps.mediators.IXpeAfMutator;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AllocFilter extends AllocFilterHbr implements Auditable, IXpeAfAccessor, IXpeAfMutator, IXpsTableFilter {
    /**
     * Leaves every field unset; the yard constructor calls it first and then binds the yard.
     */
    public AllocFilter() {

    }

    /**
     * Binds the filter to a yard at creation through setAfYard, the same field setYard writes, so
     * a later setYard replaces it.
     */
    public AllocFilter(@NotNull Yard inYard) {
        this();
        this.setAfYard(inYard);
    }


    /**
     * The argument must be a List at run time, or null; any other Collection, such as a Set, makes
     * the cast throw ClassCastException before the superclass sees it.
     */
    public void setAfTextFields(Collection inAfTextFields) {
        super.setAfTextFields((List) inAfTextFields);
    }

    /**
     * Same cast rule as setAfTextFields: only a List or null gets through to the superclass
     * weight-array field.
     */
    public void setAfWtArray(Collection inAfWtArray) {
        super.setAfWtArray((List) inAfWtArray);
    }

    /**
     * Reference interface javadoc
     * @see com.talbero.framework.persistence.Auditable
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        return inAuditEvent;
    }


    /**
     * From here on, each interface setter passes its argument unchanged to the matching
     * Af-prefixed setter in AllocFilterHbr; no validation, defaulting or conversion happens in
     * this class.
     */
    @Override
    public void setName(String inName) {
        setAfName(inName);
    }

    @Override
    public void setGkey(Long inGkey) {
        setAfGkey(inGkey);
    }

    @Override
    public void setPkey(Long inPkey) {
        setAfPkey(inPkey);
    }

    @Override
    public void setUserGroup(Long inUserGroup) {
        setAfUserGroup(inUserGroup);
    }

    /**
     * The four rectangle bounds are independent Long fields; nothing here keeps left at or below
     * right, or orders top against bottom.
     */
    @Override
    public void setRectLeft(Long inRectLeft) {
        setAfRectLeft(inRectLeft);
    }

    @Override
    public void setRectRight(Long inRectRight) {
        setAfRectRight(inRectRight);
    }

    @Override
    public void setRectTop(Long inRectTop) {
        setAfRectTop(inRectTop);
    }

    @Override
    public void setRectBottom(Long inRectBottom) {
        setAfRectBottom(inRectBottom);
    }

    /**
     * The eight category sets map one-to-one onto setAfCategorySet1 through setAfCategorySet8 and
     * are stored as the Integer given.
     */
    @Override
    public void setCategorySet1(Integer inCategorySet1) {
        setAfCategorySet1(inCategorySet1);
    }

    @Override
    public void setCategorySet2(Integer inCategorySet2) {
        setAfCategorySet2(inCategorySet2);
    }

    @Override
    public void setCategorySet3(Integer inCategorySet3) {
        setAfCategorySet3(inCategorySet3);
    }

    @Override
    public void setCategorySet4(Integer inCategorySet4) {
        setAfCategorySet4(inCategorySet4);
    }

    @Override
    public void setCategorySet5(Integer inCategorySet5) {
        setAfCategorySet5(inCategorySet5);
    }

    @Override
    public void setCategorySet6(Integer inCategorySet6) {
        setAfCategorySet6(inCategorySet6);
    }

    @Override
    public void setCategorySet7(Integer inCategorySet7) {
        setAfCategorySet7(inCategorySet7);
    }

    @Override
    public void setCategorySet8(Integer inCategorySet8) {
        setAfCategorySet8(inCategorySet8);
    }

    /**
     * Both position sets are Byte values written as given, with no range check.
     */
    @Override
    public void setRealPosSet(Byte inRealPosSet) {
        setAfRealPosSet(inRealPosSet);
    }

    @Override
    public void setSeqPosSet(Byte inSeqPosSet) {
        setAfSeqPosSet(inSeqPosSet);
    }

    /**
     * The Care and Incl pairs are plain Integers; this class stores them and reads no bits from
     * them.
     */
    @Override
    public void setCareBooleans(Integer inCareBooleans) {
        setAfCareBooleans(inCareBooleans);
    }

    @Override
    public void setInclBooleans(Integer inInclBooleans) {
        setAfInclBooleans(inInclBooleans);
    }

    @Override
    public void setCareBooleans2(Integer inCareBooleans2) {
        setAfCareBooleans2(inCareBooleans2);
    }

    @Override
    public void setInclBooleans2(Integer inInclBooleans2) {
        setAfInclBooleans2(inInclBooleans2);
    }

    @Override
    public void setOnly40(Boolean inOnly40) {
        setAfOnly40(inOnly40);
    }

    @Override
    public void setFullWarn(Long inFullWarn) { setAfFullWarn(inFullWarn); }

    @Override
    public void setTierLimit(Long inTierLimit) {
        setAfTierLimit(inTierLimit);
    }

    @Override
    public void setSortCriteria(Long inSortCriteria) {
        setAfSortCriteria(inSortCriteria);
    }

    @Override
    public void setDirect(Boolean inDirect) {
        setAfDirect(inDirect);
    }

    @Override
    public void setIgnoreWeightGroups(Boolean inIgnoreWeightGroups) {
        setAfIgnoreWeightGroups(inIgnoreWeightGroups);
    }

    @Override
    public void setSuper(Boolean inSuper) {
        setAfSuper(inSuper);
    }

    /**
     * The version is written like any other field; nothing in this class increments or compares
     * it.
     */
    @Override
    public void setVersion(Long inVersion) {
        setAfVersion(inVersion);
    }

    @Override
    public void setWheeledEmpty(Long inWheeledEmpty) {
        setAfWheeledEmpty(inWheeledEmpty);
    }

    @Override
    public void setQuota(Long inQuota) {
        setAfQuota(inQuota);
    }

    @Override
    public void setQuotaPriority(Long inQuotaPriority) {
        setAfQuotaPriority(inQuotaPriority);
    }

    @Override
    public void setWQ(Long inWQ) {
        setAfWQ(inWQ);
    }

    @Override
    public void setIsActive(Boolean inIsActive) {
        setAfIsActive(inIsActive);
    }

    @Override
    public void setLimitNumberPlanned(Long inLimitNumberPlanned) {
        setAfLimitNumberPlanned(inLimitNumberPlanned);
    }

    @Override
    public void setNumOfPlansGenerated(Long inNumOfPlansGenerated) {
        setAfNumOfPlansGenerated(inNumOfPlansGenerated);
    }

    @Override
    public void setChassisType(String inChassisType) {
        setAfChassisType(inChassisType);
    }

    @Override
    public void setPriority(Long inPriority) {
        setAfPriority(inPriority);
    }

    @Override
    public void setLastRunHadErrors(Boolean inLastRunHadErrors) {
        setAfLastRunHadErrors(inLastRunHadErrors);
    }

    @Override
    public void setLastRunTime(Date inLastRunTime) {
        setAfLastRunTime(inLastRunTime);
    }

    @Override
    public void setTurnOverTime(String inTurnOverTime) {
        setAfTurnOverTime(inTurnOverTime);
    }

    @Override
    public void setIsTwinUp(Boolean inIsTwinUp) {
        setAfIsTwinUp(inIsTwinUp);
    }

    @Override
    public void setEmtTimeHorizonMin(Long inEmtTimeHorizonMin) {
        setAfEmtTimeHorizonMin(inEmtTimeHorizonMin);
    }

    @Override
    public void setYard(Yard inYard) {
        setAfYard(inYard);
    }

    /**
     * With a List argument, Java chooses the List overload inherited from AllocFilterHbr over this
     * class's Collection overload, so no cast happens on this path.
     */
    @Override
    public void setTextFields(List inTextFields) {
        setAfTextFields(inTextFields);
    }

    /**
     * Resolves the same way as setTextFields, calling the inherited List overload of setAfWtArray.
     */
    @Override
    public void setWeightArray(List inWeightArray) {
        setAfWtArray(inWeightArray);
    }

    /**
     * The five OD...Cm values are Strings, kept as text with no parsing or unit conversion.
     */
    @Override
    public void setODLeftCm(String inODLeftCm) {
        setAfODLeftCm(inODLeftCm);
    }

    @Override
    public void setODRightCm(String inODRightCm) {
        setAfODRightCm(inODRightCm);
    }

    @Override
    public void setODFwdCm(String inODFwdCm) {
        setAfODFwdCm(inODFwdCm);
    }

    @Override
    public void setODAftCm(String inODAftCm) {
        setAfODAftCm(inODAftCm);
    }

    @Override
    public void setODHighCm(String inODHighCm) {
        setAfODHighCm(inODHighCm);
    }

    /**
     * Both list getters return raw List types, so callers must cast the elements they read.
     */
    @Override
    public List getTextFields() {
        return getAfTextFields();
    }

    @Override
    public List getWeightArray() {
        return getAfWtArray();
    }

    /**
     * The getters below mirror the setters above, each reading back the Af-prefixed field its
     * setter writes.
     */
    @Override
    public String getName() {
        return getAfName();
    }

    @Override
    public Long getGkey() {
        return getAfGkey();
    }

    @Override
    public Long getPkey() {
        return getAfPkey();
    }

    @Override
    public Long getUserGroup() {
        return getAfUserGroup();
    }

    @Override
    public Long getRectLeft() {
        return getAfRectLeft();
    }

    @Override
    public Long getRectRight() {
        return getAfRectRight();
    }

    @Override
    public Long getRectTop() {
        return getAfRectTop();
    }

    @Override
    public Long getRectBottom() {
        return getAfRectBottom();
    }

    @Override
    public Integer getCategorySet1() {
        return getAfCategorySet1();
    }

    @Override
    public Integer getCategorySet2() {
        return getAfCategorySet2();
    }

    @Override
    public Integer getCategorySet3() {
        return getAfCategorySet3();
    }

    @Override
    public Integer getCategorySet4() {
        return getAfCategorySet4();
    }

    @Override
    public Integer getCategorySet5() {
        return getAfCategorySet5();
    }

    @Override
    public Integer getCategorySet6() {
        return getAfCategorySet6();
    }

    @Override
    public Integer getCategorySet7() {
        return getAfCategorySet7();
    }

    @Override
    public Integer getCategorySet8() {
        return getAfCategorySet8();
    }

    @Override
    public Byte getRealPosSet() {
        return getAfRealPosSet();
    }

    @Override
    public Byte getSeqPosSet() {
        return getAfSeqPosSet();
    }

    @Override
    public Integer getCareBooleans() {
        return getAfCareBooleans();
    }

    @Override
    public Integer getInclBooleans() {
        return getAfInclBooleans();
    }

    @Override
    public Integer getCareBooleans2() {
        return getAfCareBooleans2();
    }

    @Override
    public Integer getInclBooleans2() {
        return getAfInclBooleans2();
    }

    /**
     * Boolean getters return the boxed value, so a caller unboxing into a boolean must handle
     * null.
     */
    @Override
    public Boolean getOnly40() {
        return getAfOnly40();
    }

    @Override
    public Long getFullWarn() {
        return getAfFullWarn();
    }

    @Override
    public Long getTierLimit() {
        return getAfTierLimit();
    }

    @Override
    public Long getSortCriteria() {
        return getAfSortCriteria();
    }

    @Override
    public Boolean getDirect() {
        return getAfDirect();
    }

    @Override
    public Boolean getIgnoreWeightGroups() {
        return getAfIgnoreWeightGroups();
    }

    @Override
    public Boolean getSuper() {
        return getAfSuper();
    }

    @Override
    public Long getVersion() {
        return getAfVersion();
    }

    @Override
    public Long getWheeledEmpty() {
        return getAfWheeledEmpty();
    }

    @Override
    public Long getQuota() {
        return getAfQuota();
    }

    @Override
    public Long getQuotaPriority() {
        return getAfQuotaPriority();
    }

    @Override
    public Long getWQ() {
        return getAfWQ();
    }

    @Override
    public Boolean getIsActive() {
        return getAfIsActive();
    }

    @Override
    public Long getLimitNumberPlanned() {
        return getAfLimitNumberPlanned();
    }

    @Override
    public Long getNumOfPlansGenerated() {
        return getAfNumOfPlansGenerated();
    }

    @Override
    public String getChassisType() {
        return getAfChassisType();
    }

    @Override
    public Long getPriority() {
        return getAfPriority();
    }

    /**
     * The last-run fields are only read back here; this class never sets them on its own.
     */
    @Override
    public Boolean getLastRunHadErrors() {
        return getAfLastRunHadErrors();
    }

    @Override
    public Date getLastRunTime() {
        return getAfLastRunTime();
    }

    @Override
    public String getTurnOverTime() {
        return getAfTurnOverTime();
    }

    @Override
    public Boolean getIsTwinUp() {
        return getAfIsTwinUp();
    }

    @Override
    public Long getEmtTimeHorizonMin() {
        return getAfEmtTimeHorizonMin();
    }

    /**
     * Returns the yard set by the constructor or by setYard, whichever ran last.
     */
    @Override
    public Yard getYard() {
        return getAfYard();
    }

    @Override
    public String getODLeftCm() {
        return getAfODLeftCm();
    }

    @Override
    public String getODRightCm() {
        return getAfODRightCm();
    }

    @Override
    public String getODFwdCm() {
        return getAfODFwdCm();
    }

    @Override
    public String getODAftCm() {
        return getAfODAftCm();
    }

    /**
     * Last of the OD getters; like the others it returns the stored String as it is.
     */
    @Override
    public String getODHighCm() {
        return getAfODHighCm();
    }
}
