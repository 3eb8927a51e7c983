/*
 * Holds the stored state of a section factor filter in the same fields, with the same types and
 * order as AutostowFactorFilterHbr; only the name prefix differs. Each field has one getter and
 * one setter that pass values through untouched, and getPrimaryKey reads the gkey through its
 * getter. The two classes share no code, so a field added or retyped in one is not carried over to
 * the other. Being abstract, the class needs a concrete subclass to be created.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Persistent fields of SectionFactorFilter; behaviour lives in the subclass.
 */
public abstract class SectionFactorFilterHbr extends HibernatingEntity implements Serializable {

    /**
     * getPrimaryKey returns this value. It is null on a new instance, and only its setter changes
     * it.
     */
    private Long sectionfactorfilterGkey;
    /**
     * Independent of the gkey; the two may differ, or be null, separately.
     */
    private Long sectionfactorfilterPkey;
    private String sectionfactorfilterName;
    private Long sectionfactorfilterUserGroup;
    /**
     * Four separate nullable bounds. No method here relates them, so a stored left may exceed
     * right and any bound may be missing while the others are set.
     */
    private Long sectionfactorfilterRectLeft;
    private Long sectionfactorfilterRectTop;
    private Long sectionfactorfilterRectRight;
    private Long sectionfactorfilterRectBottom;
    /**
     * Numbered slots 1 to 8 held as separate Integers rather than an array, so code cannot loop
     * over them by index.
     */
    private Integer sectionfactorfilterCategorySet1;
    private Integer sectionfactorfilterCategorySet2;
    private Integer sectionfactorfilterCategorySet3;
    private Integer sectionfactorfilterCategorySet4;
    private Integer sectionfactorfilterCategorySet5;
    private Integer sectionfactorfilterCategorySet6;
    private Integer sectionfactorfilterCategorySet7;
    private Integer sectionfactorfilterCategorySet8;
    /**
     * Boxed Byte, so each of these two fields is null or a value from -128 to 127.
     */
    private Byte sectionfactorfilterRealPosSet;
    private Byte sectionfactorfilterSeqPosSet;
    /**
     * Kept as a whole Integer, like the other three fields of this kind. This class neither masks
     * nor tests bits; it only stores and returns the number.
     */
    private Integer sectionfactorfilterCareBooleans;
    private Integer sectionfactorfilterInclBooleans;
    /**
     * A three-state Boolean: an unset flag reads as null rather than false, and auto-unboxing it
     * in a condition throws NullPointerException.
     */
    private Boolean sectionfactorfilterOnly40;
    private Long sectionfactorfilterFullWarn;
    private Long sectionfactorfilterTierLimit;
    private Long sectionfactorfilterSortCriteria;
    private Boolean sectionfactorfilterDirect;
    private Boolean sectionfactorfilterIgnoreWeightGroups;
    private Boolean sectionfactorfilterSuper;
    /**
     * Passed through like any Long; nothing here increments it or compares it on write.
     */
    private Long sectionfactorfilterVersion;
    private Long sectionfactorfilterWheeledEmpty;
    private Long sectionfactorfilterQuota;
    private Integer sectionfactorfilterCareBooleans2;
    private Integer sectionfactorfilterInclBooleans2;
    private Long sectionfactorfilterQuotaPriority;
    private Long sectionfactorfilterWQ;
    /**
     * Null means the flag was never set; this class supplies no default.
     */
    private Boolean sectionfactorfilterIsActive;
    private Long sectionfactorfilterLimitNumberPlanned;
    /**
     * Set only from outside; nothing here counts plans or checks this value against the planned
     * limit above.
     */
    private Long sectionfactorfilterNumOfPlansGenerated;
    private String sectionfactorfilterChassisType;
    private Long sectionfactorfilterPriority;
    private Boolean sectionfactorfilterLastRunHadErrors;
    /**
     * The stored Date and the returned Date are the same object, so a caller changing one changes
     * this field. Copy the Date where independent values are needed.
     */
    private Date sectionfactorfilterLastRunTime;
    /**
     * A String kept beside a Date field; it is not parsed or validated here.
     */
    private String sectionfactorfilterTurnOverTime;
    private Boolean sectionfactorfilterIsTwinUp;
    private Long sectionfactorfilterEmtTimeHorizonMin;
    /**
     * These five sizes are held as text. A value like "250" is never turned into a number here, so
     * any arithmetic or comparison must parse it and cope with text that is not a number.
     */
    private String sectionfactorfilterODLeftCm;
    private String sectionfactorfilterODRightCm;
    private String sectionfactorfilterODFwdCm;
    private String sectionfactorfilterODAftCm;
    private String sectionfactorfilterODHighCm;
    /**
     * Holds an entity reference; a null or any Yard is stored without checks.
     */
    private Yard sectionfactorfilterYard;
    /**
     * Raw List, so its elements are not type-checked at compile time. The getter returns this same
     * list, so changes made through it alter this filter directly.
     */
    private List sectionfactorfilterTextFields;
    /**
     * Shares its list with callers in the same way as the field above.
     */
    private List sectionfactorfilterWtArray;

    /**
     * Reads the key through its getter, so an override of that getter in a subclass also changes
     * the primary key. Returns null while no gkey has been set.
     */
    public Serializable getPrimaryKey() {
        return getSectionfactorfilterGkey();
    }

    public Long getSectionfactorfilterGkey() {
        return sectionfactorfilterGkey;
    }

    /**
     * A new value here also becomes the value of getPrimaryKey.
     */
    public void setSectionfactorfilterGkey(Long inValue) {
        sectionfactorfilterGkey = inValue;
    }

    public Long getSectionfactorfilterPkey() {
        return sectionfactorfilterPkey;
    }

    public void setSectionfactorfilterPkey(Long inValue) {
        sectionfactorfilterPkey = inValue;
    }

    public String getSectionfactorfilterName() {
        return sectionfactorfilterName;
    }

    /**
     * Stores the name as given; null and blank strings are accepted.
     */
    public void setSectionfactorfilterName(String inValue) {
        sectionfactorfilterName = inValue;
    }

    public Long getSectionfactorfilterUserGroup() {
        return sectionfactorfilterUserGroup;
    }

    public void setSectionfactorfilterUserGroup(Long inValue) {
        sectionfactorfilterUserGroup = inValue;
    }

    public Long getSectionfactorfilterRectLeft() {
        return sectionfactorfilterRectLeft;
    }

    public void setSectionfactorfilterRectLeft(Long inValue) {
        sectionfactorfilterRectLeft = inValue;
    }

    public Long getSectionfactorfilterRectTop() {
        return sectionfactorfilterRectTop;
    }

    public void setSectionfactorfilterRectTop(Long inValue) {
        sectionfactorfilterRectTop = inValue;
    }

    public Long getSectionfactorfilterRectRight() {
        return sectionfactorfilterRectRight;
    }

    public void setSectionfactorfilterRectRight(Long inValue) {
        sectionfactorfilterRectRight = inValue;
    }

    public Long getSectionfactorfilterRectBottom() {
        return sectionfactorfilterRectBottom;
    }

    public void setSectionfactorfilterRectBottom(Long inValue) {
        sectionfactorfilterRectBottom = inValue;
    }

    public Integer getSectionfactorfilterCategorySet1() {
        return sectionfactorfilterCategorySet1;
    }

    public void setSectionfactorfilterCategorySet1(Integer inValue) {
        sectionfactorfilterCategorySet1 = inValue;
    }

    public Integer getSectionfactorfilterCategorySet2() {
        return sectionfactorfilterCategorySet2;
    }

    public void setSectionfactorfilterCategorySet2(Integer inValue) {
        sectionfactorfilterCategorySet2 = inValue;
    }

    public Integer getSectionfactorfilterCategorySet3() {
        return sectionfactorfilterCategorySet3;
    }

    public void setSectionfactorfilterCategorySet3(Integer inValue) {
        sectionfactorfilterCategorySet3 = inValue;
    }

    public Integer getSectionfactorfilterCategorySet4() {
        return sectionfactorfilterCategorySet4;
    }

    public void setSectionfactorfilterCategorySet4(Integer inValue) {
        sectionfactorfilterCategorySet4 = inValue;
    }

    public Integer getSectionfactorfilterCategorySet5() {
        return sectionfactorfilterCategorySet5;
    }

    public void setSectionfactorfilterCategorySet5(Integer inValue) {
        sectionfactorfilterCategorySet5 = inValue;
    }

    public Integer getSectionfactorfilterCategorySet6() {
        return sectionfactorfilterCategorySet6;
    }

    public void setSectionfactorfilterCategorySet6(Integer inValue) {
        sectionfactorfilterCategorySet6 = inValue;
    }

    public Integer getSectionfactorfilterCategorySet7() {
        return sectionfactorfilterCategorySet7;
    }

    public void setSectionfactorfilterCategorySet7(Integer inValue) {
        sectionfactorfilterCategorySet7 = inValue;
    }

    public Integer getSectionfactorfilterCategorySet8() {
        return sectionfactorfilterCategorySet8;
    }

    public void setSectionfactorfilterCategorySet8(Integer inValue) {
        sectionfactorfilterCategorySet8 = inValue;
    }

    public Byte getSectionfactorfilterRealPosSet() {
        return sectionfactorfilterRealPosSet;
    }

    /**
     * Accepts only a Byte, so a caller holding an int must cast it first, and the cast wraps: 130
     * becomes -126.
     */
    public void setSectionfactorfilterRealPosSet(Byte inValue) {
        sectionfactorfilterRealPosSet = inValue;
    }

    public Byte getSectionfactorfilterSeqPosSet() {
        return sectionfactorfilterSeqPosSet;
    }

    public void setSectionfactorfilterSeqPosSet(Byte inValue) {
        sectionfactorfilterSeqPosSet = inValue;
    }

    public Integer getSectionfactorfilterCareBooleans() {
        return sectionfactorfilterCareBooleans;
    }

    public void setSectionfactorfilterCareBooleans(Integer inValue) {
        sectionfactorfilterCareBooleans = inValue;
    }

    public Integer getSectionfactorfilterInclBooleans() {
        return sectionfactorfilterInclBooleans;
    }

    public void setSectionfactorfilterInclBooleans(Integer inValue) {
        sectionfactorfilterInclBooleans = inValue;
    }

    /**
     * Returns null rather than false when the flag was never stored.
     */
    public Boolean getSectionfactorfilterOnly40() {
        return sectionfactorfilterOnly40;
    }

    public void setSectionfactorfilterOnly40(Boolean inValue) {
        sectionfactorfilterOnly40 = inValue;
    }

    public Long getSectionfactorfilterFullWarn() {
        return sectionfactorfilterFullWarn;
    }

    public void setSectionfactorfilterFullWarn(Long inValue) {
        sectionfactorfilterFullWarn = inValue;
    }

    public Long getSectionfactorfilterTierLimit() {
        return sectionfactorfilterTierLimit;
    }

    public void setSectionfactorfilterTierLimit(Long inValue) {
        sectionfactorfilterTierLimit = inValue;
    }

    public Long getSectionfactorfilterSortCriteria() {
        return sectionfactorfilterSortCriteria;
    }

    public void setSectionfactorfilterSortCriteria(Long inValue) {
        sectionfactorfilterSortCriteria = inValue;
    }

    public Boolean getSectionfactorfilterDirect() {
        return sectionfactorfilterDirect;
    }

    public void setSectionfactorfilterDirect(Boolean inValue) {
        sectionfactorfilterDirect = inValue;
    }

    public Boolean getSectionfactorfilterIgnoreWeightGroups() {
        return sectionfactorfilterIgnoreWeightGroups;
    }

    public void setSectionfactorfilterIgnoreWeightGroups(Boolean inValue) {
        sectionfactorfilterIgnoreWeightGroups = inValue;
    }

    public Boolean getSectionfactorfilterSuper() {
        return sectionfactorfilterSuper;
    }

    public void setSectionfactorfilterSuper(Boolean inValue) {
        sectionfactorfilterSuper = inValue;
    }

    public Long getSectionfactorfilterVersion() {
        return sectionfactorfilterVersion;
    }

    public void setSectionfactorfilterVersion(Long inValue) {
        sectionfactorfilterVersion = inValue;
    }

    public Long getSectionfactorfilterWheeledEmpty() {
        return sectionfactorfilterWheeledEmpty;
    }

    public void setSectionfactorfilterWheeledEmpty(Long inValue) {
        sectionfactorfilterWheeledEmpty = inValue;
    }

    public Long getSectionfactorfilterQuota() {
        return sectionfactorfilterQuota;
    }

    public void setSectionfactorfilterQuota(Long inValue) {
        sectionfactorfilterQuota = inValue;
    }

    public Integer getSectionfactorfilterCareBooleans2() {
        return sectionfactorfilterCareBooleans2;
    }

    public void setSectionfactorfilterCareBooleans2(Integer inValue) {
        sectionfactorfilterCareBooleans2 = inValue;
    }

    public Integer getSectionfactorfilterInclBooleans2() {
        return sectionfactorfilterInclBooleans2;
    }

    public void setSectionfactorfilterInclBooleans2(Integer inValue) {
        sectionfactorfilterInclBooleans2 = inValue;
    }

    public Long getSectionfactorfilterQuotaPriority() {
        return sectionfactorfilterQuotaPriority;
    }

    public void setSectionfactorfilterQuotaPriority(Long inValue) {
        sectionfactorfilterQuotaPriority = inValue;
    }

    public Long getSectionfactorfilterWQ() {
        return sectionfactorfilterWQ;
    }

    public void setSectionfactorfilterWQ(Long inValue) {
        sectionfactorfilterWQ = inValue;
    }

    public Boolean getSectionfactorfilterIsActive() {
        return sectionfactorfilterIsActive;
    }

    public void setSectionfactorfilterIsActive(Boolean inValue) {
        sectionfactorfilterIsActive = inValue;
    }

    public Long getSectionfactorfilterLimitNumberPlanned() {
        return sectionfactorfilterLimitNumberPlanned;
    }

    public void setSectionfactorfilterLimitNumberPlanned(Long inValue) {
        sectionfactorfilterLimitNumberPlanned = inValue;
    }

    /**
     * Returns the value from the last setter call; nothing here changes it as plans are produced.
     */
    public Long getSectionfactorfilterNumOfPlansGenerated() {
        return sectionfactorfilterNumOfPlansGenerated;
    }

    public void setSectionfactorfilterNumOfPlansGenerated(Long inValue) {
        sectionfactorfilterNumOfPlansGenerated = inValue;
    }

    public String getSectionfactorfilterChassisType() {
        return sectionfactorfilterChassisType;
    }

    public void setSectionfactorfilterChassisType(String inValue) {
        sectionfactorfilterChassisType = inValue;
    }

    public Long getSectionfactorfilterPriority() {
        return sectionfactorfilterPriority;
    }

    public void setSectionfactorfilterPriority(Long inValue) {
        sectionfactorfilterPriority = inValue;
    }

    public Boolean getSectionfactorfilterLastRunHadErrors() {
        return sectionfactorfilterLastRunHadErrors;
    }

    public void setSectionfactorfilterLastRunHadErrors(Boolean inValue) {
        sectionfactorfilterLastRunHadErrors = inValue;
    }

    /**
     * Returns the stored Date instance itself, not a copy.
     */
    public Date getSectionfactorfilterLastRunTime() {
        return sectionfactorfilterLastRunTime;
    }

    /**
     * Keeps a reference to the caller's Date, so later changes to that object appear here.
     */
    public void setSectionfactorfilterLastRunTime(Date inValue) {
        sectionfactorfilterLastRunTime = inValue;
    }

    public String getSectionfactorfilterTurnOverTime() {
        return sectionfactorfilterTurnOverTime;
    }

    public void setSectionfactorfilterTurnOverTime(String inValue) {
        sectionfactorfilterTurnOverTime = inValue;
    }

    public Boolean getSectionfactorfilterIsTwinUp() {
        return sectionfactorfilterIsTwinUp;
    }

    public void setSectionfactorfilterIsTwinUp(Boolean inValue) {
        sectionfactorfilterIsTwinUp = inValue;
    }

    public Long getSectionfactorfilterEmtTimeHorizonMin() {
        return sectionfactorfilterEmtTimeHorizonMin;
    }

    public void setSectionfactorfilterEmtTimeHorizonMin(Long inValue) {
        sectionfactorfilterEmtTimeHorizonMin = inValue;
    }

    public String getSectionfactorfilterODLeftCm() {
        return sectionfactorfilterODLeftCm;
    }

    public void setSectionfactorfilterODLeftCm(String inValue) {
        sectionfactorfilterODLeftCm = inValue;
    }

    public String getSectionfactorfilterODRightCm() {
        return sectionfactorfilterODRightCm;
    }

    public void setSectionfactorfilterODRightCm(String inValue) {
        sectionfactorfilterODRightCm = inValue;
    }

    public String getSectionfactorfilterODFwdCm() {
        return sectionfactorfilterODFwdCm;
    }

    public void setSectionfactorfilterODFwdCm(String inValue) {
        sectionfactorfilterODFwdCm = inValue;
    }

    public String getSectionfactorfilterODAftCm() {
        return sectionfactorfilterODAftCm;
    }

    public void setSectionfactorfilterODAftCm(String inValue) {
        sectionfactorfilterODAftCm = inValue;
    }

    public String getSectionfactorfilterODHighCm() {
        return sectionfactorfilterODHighCm;
    }

    public void setSectionfactorfilterODHighCm(String inValue) {
        sectionfactorfilterODHighCm = inValue;
    }

    public Yard getSectionfactorfilterYard() {
        return sectionfactorfilterYard;
    }

    /**
     * Replaces only the reference; the previous Yard object is not modified.
     */
    public void setSectionfactorfilterYard(Yard inValue) {
        sectionfactorfilterYard = inValue;
    }

    /**
     * Returns the live list, or null if it was never set, so callers that iterate need a null
     * check.
     */
    public List getSectionfactorfilterTextFields() {
        return sectionfactorfilterTextFields;
    }

    public void setSectionfactorfilterTextFields(List inValue) {
        sectionfactorfilterTextFields = inValue;
    }

    public List getSectionfactorfilterWtArray() {
        return sectionfactorfilterWtArray;
    }

    /**
     * Swaps in the new list reference; the old list is neither cleared nor copied.
     */
    public void setSectionfactorfilterWtArray(List inValue) {
        sectionfactorfilterWtArray = inValue;
    }
}
