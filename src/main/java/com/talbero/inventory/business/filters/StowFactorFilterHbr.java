/*
 * Holds the persistent state of a stow factor filter and leaves all behaviour to a subclass. Every
 * field is private and has a matching getter and setter. Getters return the stored reference and
 * setters store the given value with no check, copy or conversion, so callers must keep any null,
 * range or consistency rule. getPrimaryKey returns the gkey, so the entity's identity is that
 * field and not the pkey.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Persistent fields of StowFactorFilter; behaviour lives in the subclass.
 */
public abstract class StowFactorFilterHbr extends HibernatingEntity implements Serializable {

    /**
     * getPrimaryKey returns this value. It is null until assigned, and in that case getPrimaryKey
     * also returns null.
     */
    private Long stowfactorfilterGkey;
    /**
     * A second Long key, kept apart from the gkey. Nothing in this class links the two, and
     * getPrimaryKey does not return this one.
     */
    private Long stowfactorfilterPkey;
    /**
     * Stored exactly as given. This class does not check for null, empty text or duplicate names.
     */
    private String stowfactorfilterName;
    private Long stowfactorfilterUserGroup;
    /**
     * The four Rect values are independent Longs. This class does not require left to be at most
     * right or top to be at most bottom, and it does not require all four to be set together.
     */
    private Long stowfactorfilterRectLeft;
    private Long stowfactorfilterRectTop;
    private Long stowfactorfilterRectRight;
    private Long stowfactorfilterRectBottom;
    /**
     * Eight Integer category slots, numbered 1 to 8, each set and read on its own. There is no
     * indexed accessor, so code that walks all eight must call each getter by name.
     */
    private Integer stowfactorfilterCategorySet1;
    private Integer stowfactorfilterCategorySet2;
    private Integer stowfactorfilterCategorySet3;
    private Integer stowfactorfilterCategorySet4;
    private Integer stowfactorfilterCategorySet5;
    private Integer stowfactorfilterCategorySet6;
    private Integer stowfactorfilterCategorySet7;
    private Integer stowfactorfilterCategorySet8;
    /**
     * Byte wrappers, so each holds a value from -128 to 127 or null.
     */
    private Byte stowfactorfilterRealPosSet;
    private Byte stowfactorfilterSeqPosSet;
    /**
     * These Integers pair with CareBooleans2 and InclBooleans2 further down. All four are stored
     * separately, and nothing here combines or cross-checks them.
     */
    private Integer stowfactorfilterCareBooleans;
    private Integer stowfactorfilterInclBooleans;
    /**
     * This Boolean and the others below can be null as well as true or false. Unboxing a null one
     * into a primitive boolean throws NullPointerException, so callers that unbox must handle null
     * first.
     */
    private Boolean stowfactorfilterOnly40;
    /**
     * FullWarn, TierLimit and SortCriteria are plain Longs with no range enforced here. Zero,
     * negative and null values are all accepted.
     */
    private Long stowfactorfilterFullWarn;
    private Long stowfactorfilterTierLimit;
    private Long stowfactorfilterSortCriteria;
    private Boolean stowfactorfilterDirect;
    private Boolean stowfactorfilterIgnoreWeightGroups;
    private Boolean stowfactorfilterSuper;
    /**
     * A plain Long that changes only through its setter. Nothing in this class updates it when
     * other fields change.
     */
    private Long stowfactorfilterVersion;
    private Long stowfactorfilterWheeledEmpty;
    private Long stowfactorfilterQuota;
    /**
     * The second pair of Integers. They are independent of the first pair, so setting one pair
     * leaves the other untouched.
     */
    private Integer stowfactorfilterCareBooleans2;
    private Integer stowfactorfilterInclBooleans2;
    private Long stowfactorfilterQuotaPriority;
    private Long stowfactorfilterWQ;
    private Boolean stowfactorfilterIsActive;
    /**
     * LimitNumberPlanned and NumOfPlansGenerated are independent Longs. No method here compares
     * them or stops the count from passing the limit.
     */
    private Long stowfactorfilterLimitNumberPlanned;
    private Long stowfactorfilterNumOfPlansGenerated;
    private String stowfactorfilterChassisType;
    private Long stowfactorfilterPriority;
    /**
     * LastRunHadErrors and LastRunTime are set separately, so updating one does not change the
     * other. Callers that record a run must set both.
     */
    private Boolean stowfactorfilterLastRunHadErrors;
    /**
     * Date is mutable, and the setter and getter pass the same instance through. Changing a Date
     * after passing it in, or after reading it, changes this entity's value.
     */
    private Date stowfactorfilterLastRunTime;
    /**
     * Held as text, not as a Date or a number. This class does no parsing or format check.
     */
    private String stowfactorfilterTurnOverTime;
    private Boolean stowfactorfilterIsTwinUp;
    private Long stowfactorfilterEmtTimeHorizonMin;
    /**
     * The five OD values ending in Cm are Strings. This class does no numeric check, parsing or
     * unit conversion on them.
     */
    private String stowfactorfilterODLeftCm;
    private String stowfactorfilterODRightCm;
    private String stowfactorfilterODFwdCm;
    private String stowfactorfilterODAftCm;
    private String stowfactorfilterODHighCm;
    /**
     * A reference to a Yard entity. It is stored as given and may be null.
     */
    private Yard stowfactorfilterYard;
    /**
     * Both Lists are raw, with no declared element type. The getter returns the same list object
     * the setter received, so adding or removing elements through either reference changes this
     * entity's state.
     */
    private List stowfactorfilterTextFields;
    private List stowfactorfilterWtArray;

    /**
     * Identity is the gkey, never the pkey. Two instances with the same gkey give the same primary
     * key even if their other fields differ.
     */
    public Serializable getPrimaryKey() {
        return getStowfactorfilterGkey();
    }

    public Long getStowfactorfilterGkey() {
        return stowfactorfilterGkey;
    }

    public void setStowfactorfilterGkey(Long inValue) {
        stowfactorfilterGkey = inValue;
    }

    public Long getStowfactorfilterPkey() {
        return stowfactorfilterPkey;
    }

    public void setStowfactorfilterPkey(Long inValue) {
        stowfactorfilterPkey = inValue;
    }

    public String getStowfactorfilterName() {
        return stowfactorfilterName;
    }

    public void setStowfactorfilterName(String inValue) {
        stowfactorfilterName = inValue;
    }

    public Long getStowfactorfilterUserGroup() {
        return stowfactorfilterUserGroup;
    }

    public void setStowfactorfilterUserGroup(Long inValue) {
        stowfactorfilterUserGroup = inValue;
    }

    public Long getStowfactorfilterRectLeft() {
        return stowfactorfilterRectLeft;
    }

    public void setStowfactorfilterRectLeft(Long inValue) {
        stowfactorfilterRectLeft = inValue;
    }

    public Long getStowfactorfilterRectTop() {
        return stowfactorfilterRectTop;
    }

    public void setStowfactorfilterRectTop(Long inValue) {
        stowfactorfilterRectTop = inValue;
    }

    public Long getStowfactorfilterRectRight() {
        return stowfactorfilterRectRight;
    }

    public void setStowfactorfilterRectRight(Long inValue) {
        stowfactorfilterRectRight = inValue;
    }

    public Long getStowfactorfilterRectBottom() {
        return stowfactorfilterRectBottom;
    }

    public void setStowfactorfilterRectBottom(Long inValue) {
        stowfactorfilterRectBottom = inValue;
    }

    public Integer getStowfactorfilterCategorySet1() {
        return stowfactorfilterCategorySet1;
    }

    public void setStowfactorfilterCategorySet1(Integer inValue) {
        stowfactorfilterCategorySet1 = inValue;
    }

    public Integer getStowfactorfilterCategorySet2() {
        return stowfactorfilterCategorySet2;
    }

    public void setStowfactorfilterCategorySet2(Integer inValue) {
        stowfactorfilterCategorySet2 = inValue;
    }

    public Integer getStowfactorfilterCategorySet3() {
        return stowfactorfilterCategorySet3;
    }

    public void setStowfactorfilterCategorySet3(Integer inValue) {
        stowfactorfilterCategorySet3 = inValue;
    }

    public Integer getStowfactorfilterCategorySet4() {
        return stowfactorfilterCategorySet4;
    }

    public void setStowfactorfilterCategorySet4(Integer inValue) {
        stowfactorfilterCategorySet4 = inValue;
    }

    public Integer getStowfactorfilterCategorySet5() {
        return stowfactorfilterCategorySet5;
    }

    public void setStowfactorfilterCategorySet5(Integer inValue) {
        stowfactorfilterCategorySet5 = inValue;
    }

    public Integer getStowfactorfilterCategorySet6() {
        return stowfactorfilterCategorySet6;
    }

    public void setStowfactorfilterCategorySet6(Integer inValue) {
        stowfactorfilterCategorySet6 = inValue;
    }

    public Integer getStowfactorfilterCategorySet7() {
        return stowfactorfilterCategorySet7;
    }

    public void setStowfactorfilterCategorySet7(Integer inValue) {
        stowfactorfilterCategorySet7 = inValue;
    }

    public Integer getStowfactorfilterCategorySet8() {
        return stowfactorfilterCategorySet8;
    }

    public void setStowfactorfilterCategorySet8(Integer inValue) {
        stowfactorfilterCategorySet8 = inValue;
    }

    public Byte getStowfactorfilterRealPosSet() {
        return stowfactorfilterRealPosSet;
    }

    public void setStowfactorfilterRealPosSet(Byte inValue) {
        stowfactorfilterRealPosSet = inValue;
    }

    public Byte getStowfactorfilterSeqPosSet() {
        return stowfactorfilterSeqPosSet;
    }

    public void setStowfactorfilterSeqPosSet(Byte inValue) {
        stowfactorfilterSeqPosSet = inValue;
    }

    public Integer getStowfactorfilterCareBooleans() {
        return stowfactorfilterCareBooleans;
    }

    public void setStowfactorfilterCareBooleans(Integer inValue) {
        stowfactorfilterCareBooleans = inValue;
    }

    public Integer getStowfactorfilterInclBooleans() {
        return stowfactorfilterInclBooleans;
    }

    public void setStowfactorfilterInclBooleans(Integer inValue) {
        stowfactorfilterInclBooleans = inValue;
    }

    public Boolean getStowfactorfilterOnly40() {
        return stowfactorfilterOnly40;
    }

    public void setStowfactorfilterOnly40(Boolean inValue) {
        stowfactorfilterOnly40 = inValue;
    }

    public Long getStowfactorfilterFullWarn() {
        return stowfactorfilterFullWarn;
    }

    public void setStowfactorfilterFullWarn(Long inValue) {
        stowfactorfilterFullWarn = inValue;
    }

    public Long getStowfactorfilterTierLimit() {
        return stowfactorfilterTierLimit;
    }

    public void setStowfactorfilterTierLimit(Long inValue) {
        stowfactorfilterTierLimit = inValue;
    }

    public Long getStowfactorfilterSortCriteria() {
        return stowfactorfilterSortCriteria;
    }

    public void setStowfactorfilterSortCriteria(Long inValue) {
        stowfactorfilterSortCriteria = inValue;
    }

    public Boolean getStowfactorfilterDirect() {
        return stowfactorfilterDirect;
    }

    public void setStowfactorfilterDirect(Boolean inValue) {
        stowfactorfilterDirect = inValue;
    }

    public Boolean getStowfactorfilterIgnoreWeightGroups() {
        return stowfactorfilterIgnoreWeightGroups;
    }

    public void setStowfactorfilterIgnoreWeightGroups(Boolean inValue) {
        stowfactorfilterIgnoreWeightGroups = inValue;
    }

    public Boolean getStowfactorfilterSuper() {
        return stowfactorfilterSuper;
    }

    public void setStowfactorfilterSuper(Boolean inValue) {
        stowfactorfilterSuper = inValue;
    }

    public Long getStowfactorfilterVersion() {
        return stowfactorfilterVersion;
    }

    public void setStowfactorfilterVersion(Long inValue) {
        stowfactorfilterVersion = inValue;
    }

    public Long getStowfactorfilterWheeledEmpty() {
        return stowfactorfilterWheeledEmpty;
    }

    public void setStowfactorfilterWheeledEmpty(Long inValue) {
        stowfactorfilterWheeledEmpty = inValue;
    }

    public Long getStowfactorfilterQuota() {
        return stowfactorfilterQuota;
    }

    public void setStowfactorfilterQuota(Long inValue) {
        stowfactorfilterQuota = inValue;
    }

    public Integer getStowfactorfilterCareBooleans2() {
        return stowfactorfilterCareBooleans2;
    }

    public void setStowfactorfilterCareBooleans2(Integer inValue) {
        stowfactorfilterCareBooleans2 = inValue;
    }

    public Integer getStowfactorfilterInclBooleans2() {
        return stowfactorfilterInclBooleans2;
    }

    public void setStowfactorfilterInclBooleans2(Integer inValue) {
        stowfactorfilterInclBooleans2 = inValue;
    }

    public Long getStowfactorfilterQuotaPriority() {
        return stowfactorfilterQuotaPriority;
    }

    public void setStowfactorfilterQuotaPriority(Long inValue) {
        stowfactorfilterQuotaPriority = inValue;
    }

    public Long getStowfactorfilterWQ() {
        return stowfactorfilterWQ;
    }

    public void setStowfactorfilterWQ(Long inValue) {
        stowfactorfilterWQ = inValue;
    }

    public Boolean getStowfactorfilterIsActive() {
        return stowfactorfilterIsActive;
    }

    public void setStowfactorfilterIsActive(Boolean inValue) {
        stowfactorfilterIsActive = inValue;
    }

    public Long getStowfactorfilterLimitNumberPlanned() {
        return stowfactorfilterLimitNumberPlanned;
    }

    public void setStowfactorfilterLimitNumberPlanned(Long inValue) {
        stowfactorfilterLimitNumberPlanned = inValue;
    }

    public Long getStowfactorfilterNumOfPlansGenerated() {
        return stowfactorfilterNumOfPlansGenerated;
    }

    public void setStowfactorfilterNumOfPlansGenerated(Long inValue) {
        stowfactorfilterNumOfPlansGenerated = inValue;
    }

    public String getStowfactorfilterChassisType() {
        return stowfactorfilterChassisType;
    }

    public void setStowfactorfilterChassisType(String inValue) {
        stowfactorfilterChassisType = inValue;
    }

    public Long getStowfactorfilterPriority() {
        return stowfactorfilterPriority;
    }

    public void setStowfactorfilterPriority(Long inValue) {
        stowfactorfilterPriority = inValue;
    }

    public Boolean getStowfactorfilterLastRunHadErrors() {
        return stowfactorfilterLastRunHadErrors;
    }

    public void setStowfactorfilterLastRunHadErrors(Boolean inValue) {
        stowfactorfilterLastRunHadErrors = inValue;
    }

    public Date getStowfactorfilterLastRunTime() {
        return stowfactorfilterLastRunTime;
    }

    public void setStowfactorfilterLastRunTime(Date inValue) {
        stowfactorfilterLastRunTime = inValue;
    }

    public String getStowfactorfilterTurnOverTime() {
        return stowfactorfilterTurnOverTime;
    }

    public void setStowfactorfilterTurnOverTime(String inValue) {
        stowfactorfilterTurnOverTime = inValue;
    }

    public Boolean getStowfactorfilterIsTwinUp() {
        return stowfactorfilterIsTwinUp;
    }

    public void setStowfactorfilterIsTwinUp(Boolean inValue) {
        stowfactorfilterIsTwinUp = inValue;
    }

    public Long getStowfactorfilterEmtTimeHorizonMin() {
        return stowfactorfilterEmtTimeHorizonMin;
    }

    public void setStowfactorfilterEmtTimeHorizonMin(Long inValue) {
        stowfactorfilterEmtTimeHorizonMin = inValue;
    }

    public String getStowfactorfilterODLeftCm() {
        return stowfactorfilterODLeftCm;
    }

    public void setStowfactorfilterODLeftCm(String inValue) {
        stowfactorfilterODLeftCm = inValue;
    }

    public String getStowfactorfilterODRightCm() {
        return stowfactorfilterODRightCm;
    }

    public void setStowfactorfilterODRightCm(String inValue) {
        stowfactorfilterODRightCm = inValue;
    }

    public String getStowfactorfilterODFwdCm() {
        return stowfactorfilterODFwdCm;
    }

    public void setStowfactorfilterODFwdCm(String inValue) {
        stowfactorfilterODFwdCm = inValue;
    }

    public String getStowfactorfilterODAftCm() {
        return stowfactorfilterODAftCm;
    }

    public void setStowfactorfilterODAftCm(String inValue) {
        stowfactorfilterODAftCm = inValue;
    }

    public String getStowfactorfilterODHighCm() {
        return stowfactorfilterODHighCm;
    }

    public void setStowfactorfilterODHighCm(String inValue) {
        stowfactorfilterODHighCm = inValue;
    }

    public Yard getStowfactorfilterYard() {
        return stowfactorfilterYard;
    }

    public void setStowfactorfilterYard(Yard inValue) {
        stowfactorfilterYard = inValue;
    }

    public List getStowfactorfilterTextFields() {
        return stowfactorfilterTextFields;
    }

    public void setStowfactorfilterTextFields(List inValue) {
        stowfactorfilterTextFields = inValue;
    }

    public List getStowfactorfilterWtArray() {
        return stowfactorfilterWtArray;
    }

    public void setStowfactorfilterWtArray(List inValue) {
        stowfactorfilterWtArray = inValue;
    }
}
