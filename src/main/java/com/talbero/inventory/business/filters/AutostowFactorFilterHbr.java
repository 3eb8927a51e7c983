/*
 * Holds the stored state of an autostow factor filter as private fields, each with one getter and
 * one setter. No setter checks, converts or copies its argument, and no getter copies what it
 * returns, so callers share every mutable object held here. The only derived member is
 * getPrimaryKey, which reads the gkey through its getter. Besides the scalar settings, each filter
 * refers to a Yard and holds two raw lists. Being abstract, the class is created only through a
 * concrete subclass.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Persistent fields of AutostowFactorFilter; behaviour lives in the subclass.
 */
public abstract class AutostowFactorFilterHbr extends HibernatingEntity implements Serializable {

    /**
     * getPrimaryKey returns this value, so it is null until assigned, and assigning a new value
     * changes the entity's key.
     */
    private Long autostowfactorfilterGkey;
    /**
     * Separate from the gkey and unused by getPrimaryKey; nothing here keeps the two in step.
     */
    private Long autostowfactorfilterPkey;
    /**
     * Free text with no length or null check here.
     */
    private String autostowfactorfilterName;
    private Long autostowfactorfilterUserGroup;
    /**
     * The four bounds are independent nullable Longs. Nothing here checks that left is at most
     * right or orders top against bottom, so a reader must not assume the four bounds form a valid
     * rectangle.
     */
    private Long autostowfactorfilterRectLeft;
    private Long autostowfactorfilterRectTop;
    private Long autostowfactorfilterRectRight;
    private Long autostowfactorfilterRectBottom;
    /**
     * Eight numbered Integer slots with no array behind them. Adding a ninth means a new field,
     * getter and setter here, and an entry in any mapping that lists them.
     */
    private Integer autostowfactorfilterCategorySet1;
    private Integer autostowfactorfilterCategorySet2;
    private Integer autostowfactorfilterCategorySet3;
    private Integer autostowfactorfilterCategorySet4;
    private Integer autostowfactorfilterCategorySet5;
    private Integer autostowfactorfilterCategorySet6;
    private Integer autostowfactorfilterCategorySet7;
    private Integer autostowfactorfilterCategorySet8;
    /**
     * Boxed Byte, so a stored value is null or lies in -128 to 127; the next field has the same
     * type and range.
     */
    private Byte autostowfactorfilterRealPosSet;
    private Byte autostowfactorfilterSeqPosSet;
    /**
     * This field and the next are single Integers, and the two fields ending in 2 repeat the pair.
     * This class stores them as given and never reads individual bits.
     */
    private Integer autostowfactorfilterCareBooleans;
    private Integer autostowfactorfilterInclBooleans;
    /**
     * Boxed Boolean, like every flag here, so it has three states: true, false and null. Unboxing
     * null in a caller's condition throws NullPointerException.
     */
    private Boolean autostowfactorfilterOnly40;
    private Long autostowfactorfilterFullWarn;
    /**
     * A plain Long with no bound check; zero and negative values are stored as given.
     */
    private Long autostowfactorfilterTierLimit;
    private Long autostowfactorfilterSortCriteria;
    private Boolean autostowfactorfilterDirect;
    private Boolean autostowfactorfilterIgnoreWeightGroups;
    private Boolean autostowfactorfilterSuper;
    /**
     * Stored and returned like any other Long; this class never increments or compares it.
     */
    private Long autostowfactorfilterVersion;
    private Long autostowfactorfilterWheeledEmpty;
    private Long autostowfactorfilterQuota;
    private Integer autostowfactorfilterCareBooleans2;
    private Integer autostowfactorfilterInclBooleans2;
    private Long autostowfactorfilterQuotaPriority;
    private Long autostowfactorfilterWQ;
    /**
     * Null stays distinct from false; only code that reads the flag decides what null means.
     */
    private Boolean autostowfactorfilterIsActive;
    private Long autostowfactorfilterLimitNumberPlanned;
    /**
     * Changed only through its setter. Nothing here counts plans or compares this count with the
     * limit in the field above.
     */
    private Long autostowfactorfilterNumOfPlansGenerated;
    private String autostowfactorfilterChassisType;
    private Long autostowfactorfilterPriority;
    private Boolean autostowfactorfilterLastRunHadErrors;
    /**
     * The Date object itself is stored and handed back. A caller that mutates the returned Date
     * therefore changes this entity too, so pass or take a copy where that matters.
     */
    private Date autostowfactorfilterLastRunTime;
    /**
     * Kept as a String even though a Date field sits beside it; no parsing happens here.
     */
    private String autostowfactorfilterTurnOverTime;
    private Boolean autostowfactorfilterIsTwinUp;
    private Long autostowfactorfilterEmtTimeHorizonMin;
    /**
     * The five fields ending in Cm are Strings, not numbers, and this class does no parsing. A
     * value such as "120" stays text, so a caller comparing sizes must convert it and handle
     * non-numeric input.
     */
    private String autostowfactorfilterODLeftCm;
    private String autostowfactorfilterODRightCm;
    private String autostowfactorfilterODFwdCm;
    private String autostowfactorfilterODAftCm;
    private String autostowfactorfilterODHighCm;
    /**
     * Holds a reference to another entity, not an id; the setter stores whatever Yard it is given,
     * null included.
     */
    private Yard autostowfactorfilterYard;
    /**
     * Raw List, so the element type is not checked at compile time. The getter returns this list
     * itself, so adding to what it returns changes this filter's list in place.
     */
    private List autostowfactorfilterTextFields;
    /**
     * Raw list with the same sharing rules as the one above.
     */
    private List autostowfactorfilterWtArray;

    /**
     * Goes through the gkey getter rather than the field, so a subclass that overrides that getter
     * also changes this result. Returns null until a gkey is set.
     */
    public Serializable getPrimaryKey() {
        return getAutostowfactorfilterGkey();
    }

    public Long getAutostowfactorfilterGkey() {
        return autostowfactorfilterGkey;
    }

    /**
     * Assigning here also changes what getPrimaryKey returns.
     */
    public void setAutostowfactorfilterGkey(Long inValue) {
        autostowfactorfilterGkey = inValue;
    }

    public Long getAutostowfactorfilterPkey() {
        return autostowfactorfilterPkey;
    }

    public void setAutostowfactorfilterPkey(Long inValue) {
        autostowfactorfilterPkey = inValue;
    }

    public String getAutostowfactorfilterName() {
        return autostowfactorfilterName;
    }

    /**
     * Like every setter in this class, it stores the argument unchanged, and null clears the
     * value.
     */
    public void setAutostowfactorfilterName(String inValue) {
        autostowfactorfilterName = inValue;
    }

    public Long getAutostowfactorfilterUserGroup() {
        return autostowfactorfilterUserGroup;
    }

    public void setAutostowfactorfilterUserGroup(Long inValue) {
        autostowfactorfilterUserGroup = inValue;
    }

    public Long getAutostowfactorfilterRectLeft() {
        return autostowfactorfilterRectLeft;
    }

    public void setAutostowfactorfilterRectLeft(Long inValue) {
        autostowfactorfilterRectLeft = inValue;
    }

    public Long getAutostowfactorfilterRectTop() {
        return autostowfactorfilterRectTop;
    }

    public void setAutostowfactorfilterRectTop(Long inValue) {
        autostowfactorfilterRectTop = inValue;
    }

    public Long getAutostowfactorfilterRectRight() {
        return autostowfactorfilterRectRight;
    }

    public void setAutostowfactorfilterRectRight(Long inValue) {
        autostowfactorfilterRectRight = inValue;
    }

    public Long getAutostowfactorfilterRectBottom() {
        return autostowfactorfilterRectBottom;
    }

    public void setAutostowfactorfilterRectBottom(Long inValue) {
        autostowfactorfilterRectBottom = inValue;
    }

    public Integer getAutostowfactorfilterCategorySet1() {
        return autostowfactorfilterCategorySet1;
    }

    public void setAutostowfactorfilterCategorySet1(Integer inValue) {
        autostowfactorfilterCategorySet1 = inValue;
    }

    public Integer getAutostowfactorfilterCategorySet2() {
        return autostowfactorfilterCategorySet2;
    }

    public void setAutostowfactorfilterCategorySet2(Integer inValue) {
        autostowfactorfilterCategorySet2 = inValue;
    }

    public Integer getAutostowfactorfilterCategorySet3() {
        return autostowfactorfilterCategorySet3;
    }

    public void setAutostowfactorfilterCategorySet3(Integer inValue) {
        autostowfactorfilterCategorySet3 = inValue;
    }

    public Integer getAutostowfactorfilterCategorySet4() {
        return autostowfactorfilterCategorySet4;
    }

    public void setAutostowfactorfilterCategorySet4(Integer inValue) {
        autostowfactorfilterCategorySet4 = inValue;
    }

    public Integer getAutostowfactorfilterCategorySet5() {
        return autostowfactorfilterCategorySet5;
    }

    public void setAutostowfactorfilterCategorySet5(Integer inValue) {
        autostowfactorfilterCategorySet5 = inValue;
    }

    public Integer getAutostowfactorfilterCategorySet6() {
        return autostowfactorfilterCategorySet6;
    }

    public void setAutostowfactorfilterCategorySet6(Integer inValue) {
        autostowfactorfilterCategorySet6 = inValue;
    }

    public Integer getAutostowfactorfilterCategorySet7() {
        return autostowfactorfilterCategorySet7;
    }

    public void setAutostowfactorfilterCategorySet7(Integer inValue) {
        autostowfactorfilterCategorySet7 = inValue;
    }

    public Integer getAutostowfactorfilterCategorySet8() {
        return autostowfactorfilterCategorySet8;
    }

    public void setAutostowfactorfilterCategorySet8(Integer inValue) {
        autostowfactorfilterCategorySet8 = inValue;
    }

    public Byte getAutostowfactorfilterRealPosSet() {
        return autostowfactorfilterRealPosSet;
    }

    /**
     * Only a Byte can reach here, so an int must first be cast by the caller, and the cast wraps:
     * for example, 200 becomes -56.
     */
    public void setAutostowfactorfilterRealPosSet(Byte inValue) {
        autostowfactorfilterRealPosSet = inValue;
    }

    public Byte getAutostowfactorfilterSeqPosSet() {
        return autostowfactorfilterSeqPosSet;
    }

    public void setAutostowfactorfilterSeqPosSet(Byte inValue) {
        autostowfactorfilterSeqPosSet = inValue;
    }

    public Integer getAutostowfactorfilterCareBooleans() {
        return autostowfactorfilterCareBooleans;
    }

    public void setAutostowfactorfilterCareBooleans(Integer inValue) {
        autostowfactorfilterCareBooleans = inValue;
    }

    public Integer getAutostowfactorfilterInclBooleans() {
        return autostowfactorfilterInclBooleans;
    }

    public void setAutostowfactorfilterInclBooleans(Integer inValue) {
        autostowfactorfilterInclBooleans = inValue;
    }

    /**
     * Returns null, not false, when the flag was never set.
     */
    public Boolean getAutostowfactorfilterOnly40() {
        return autostowfactorfilterOnly40;
    }

    public void setAutostowfactorfilterOnly40(Boolean inValue) {
        autostowfactorfilterOnly40 = inValue;
    }

    public Long getAutostowfactorfilterFullWarn() {
        return autostowfactorfilterFullWarn;
    }

    public void setAutostowfactorfilterFullWarn(Long inValue) {
        autostowfactorfilterFullWarn = inValue;
    }

    public Long getAutostowfactorfilterTierLimit() {
        return autostowfactorfilterTierLimit;
    }

    public void setAutostowfactorfilterTierLimit(Long inValue) {
        autostowfactorfilterTierLimit = inValue;
    }

    public Long getAutostowfactorfilterSortCriteria() {
        return autostowfactorfilterSortCriteria;
    }

    public void setAutostowfactorfilterSortCriteria(Long inValue) {
        autostowfactorfilterSortCriteria = inValue;
    }

    public Boolean getAutostowfactorfilterDirect() {
        return autostowfactorfilterDirect;
    }

    public void setAutostowfactorfilterDirect(Boolean inValue) {
        autostowfactorfilterDirect = inValue;
    }

    public Boolean getAutostowfactorfilterIgnoreWeightGroups() {
        return autostowfactorfilterIgnoreWeightGroups;
    }

    public void setAutostowfactorfilterIgnoreWeightGroups(Boolean inValue) {
        autostowfactorfilterIgnoreWeightGroups = inValue;
    }

    public Boolean getAutostowfactorfilterSuper() {
        return autostowfactorfilterSuper;
    }

    public void setAutostowfactorfilterSuper(Boolean inValue) {
        autostowfactorfilterSuper = inValue;
    }

    public Long getAutostowfactorfilterVersion() {
        return autostowfactorfilterVersion;
    }

    public void setAutostowfactorfilterVersion(Long inValue) {
        autostowfactorfilterVersion = inValue;
    }

    public Long getAutostowfactorfilterWheeledEmpty() {
        return autostowfactorfilterWheeledEmpty;
    }

    public void setAutostowfactorfilterWheeledEmpty(Long inValue) {
        autostowfactorfilterWheeledEmpty = inValue;
    }

    public Long getAutostowfactorfilterQuota() {
        return autostowfactorfilterQuota;
    }

    public void setAutostowfactorfilterQuota(Long inValue) {
        autostowfactorfilterQuota = inValue;
    }

    public Integer getAutostowfactorfilterCareBooleans2() {
        return autostowfactorfilterCareBooleans2;
    }

    public void setAutostowfactorfilterCareBooleans2(Integer inValue) {
        autostowfactorfilterCareBooleans2 = inValue;
    }

    public Integer getAutostowfactorfilterInclBooleans2() {
        return autostowfactorfilterInclBooleans2;
    }

    public void setAutostowfactorfilterInclBooleans2(Integer inValue) {
        autostowfactorfilterInclBooleans2 = inValue;
    }

    public Long getAutostowfactorfilterQuotaPriority() {
        return autostowfactorfilterQuotaPriority;
    }

    public void setAutostowfactorfilterQuotaPriority(Long inValue) {
        autostowfactorfilterQuotaPriority = inValue;
    }

    public Long getAutostowfactorfilterWQ() {
        return autostowfactorfilterWQ;
    }

    public void setAutostowfactorfilterWQ(Long inValue) {
        autostowfactorfilterWQ = inValue;
    }

    public Boolean getAutostowfactorfilterIsActive() {
        return autostowfactorfilterIsActive;
    }

    public void setAutostowfactorfilterIsActive(Boolean inValue) {
        autostowfactorfilterIsActive = inValue;
    }

    public Long getAutostowfactorfilterLimitNumberPlanned() {
        return autostowfactorfilterLimitNumberPlanned;
    }

    public void setAutostowfactorfilterLimitNumberPlanned(Long inValue) {
        autostowfactorfilterLimitNumberPlanned = inValue;
    }

    /**
     * Returns whatever the last setter call stored; no method here updates it as plans are made.
     */
    public Long getAutostowfactorfilterNumOfPlansGenerated() {
        return autostowfactorfilterNumOfPlansGenerated;
    }

    public void setAutostowfactorfilterNumOfPlansGenerated(Long inValue) {
        autostowfactorfilterNumOfPlansGenerated = inValue;
    }

    public String getAutostowfactorfilterChassisType() {
        return autostowfactorfilterChassisType;
    }

    public void setAutostowfactorfilterChassisType(String inValue) {
        autostowfactorfilterChassisType = inValue;
    }

    public Long getAutostowfactorfilterPriority() {
        return autostowfactorfilterPriority;
    }

    public void setAutostowfactorfilterPriority(Long inValue) {
        autostowfactorfilterPriority = inValue;
    }

    public Boolean getAutostowfactorfilterLastRunHadErrors() {
        return autostowfactorfilterLastRunHadErrors;
    }

    public void setAutostowfactorfilterLastRunHadErrors(Boolean inValue) {
        autostowfactorfilterLastRunHadErrors = inValue;
    }

    /**
     * Returns the same Date instance that was stored, not a copy.
     */
    public Date getAutostowfactorfilterLastRunTime() {
        return autostowfactorfilterLastRunTime;
    }

    /**
     * Keeps the caller's Date instance, so later changes to that object show up here.
     */
    public void setAutostowfactorfilterLastRunTime(Date inValue) {
        autostowfactorfilterLastRunTime = inValue;
    }

    public String getAutostowfactorfilterTurnOverTime() {
        return autostowfactorfilterTurnOverTime;
    }

    public void setAutostowfactorfilterTurnOverTime(String inValue) {
        autostowfactorfilterTurnOverTime = inValue;
    }

    public Boolean getAutostowfactorfilterIsTwinUp() {
        return autostowfactorfilterIsTwinUp;
    }

    public void setAutostowfactorfilterIsTwinUp(Boolean inValue) {
        autostowfactorfilterIsTwinUp = inValue;
    }

    public Long getAutostowfactorfilterEmtTimeHorizonMin() {
        return autostowfactorfilterEmtTimeHorizonMin;
    }

    public void setAutostowfactorfilterEmtTimeHorizonMin(Long inValue) {
        autostowfactorfilterEmtTimeHorizonMin = inValue;
    }

    public String getAutostowfactorfilterODLeftCm() {
        return autostowfactorfilterODLeftCm;
    }

    public void setAutostowfactorfilterODLeftCm(String inValue) {
        autostowfactorfilterODLeftCm = inValue;
    }

    public String getAutostowfactorfilterODRightCm() {
        return autostowfactorfilterODRightCm;
    }

    public void setAutostowfactorfilterODRightCm(String inValue) {
        autostowfactorfilterODRightCm = inValue;
    }

    public String getAutostowfactorfilterODFwdCm() {
        return autostowfactorfilterODFwdCm;
    }

    public void setAutostowfactorfilterODFwdCm(String inValue) {
        autostowfactorfilterODFwdCm = inValue;
    }

    public String getAutostowfactorfilterODAftCm() {
        return autostowfactorfilterODAftCm;
    }

    public void setAutostowfactorfilterODAftCm(String inValue) {
        autostowfactorfilterODAftCm = inValue;
    }

    public String getAutostowfactorfilterODHighCm() {
        return autostowfactorfilterODHighCm;
    }

    public void setAutostowfactorfilterODHighCm(String inValue) {
        autostowfactorfilterODHighCm = inValue;
    }

    public Yard getAutostowfactorfilterYard() {
        return autostowfactorfilterYard;
    }

    /**
     * Swaps the reference only; the previous Yard object is left untouched.
     */
    public void setAutostowfactorfilterYard(Yard inValue) {
        autostowfactorfilterYard = inValue;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so callers that iterate over it
     * need a null check.
     */
    public List getAutostowfactorfilterTextFields() {
        return autostowfactorfilterTextFields;
    }

    public void setAutostowfactorfilterTextFields(List inValue) {
        autostowfactorfilterTextFields = inValue;
    }

    public List getAutostowfactorfilterWtArray() {
        return autostowfactorfilterWtArray;
    }

    /**
     * Replaces the list reference; the previous list is neither cleared nor copied.
     */
    public void setAutostowfactorfilterWtArray(List inValue) {
        autostowfactorfilterWtArray = inValue;
    }
}
