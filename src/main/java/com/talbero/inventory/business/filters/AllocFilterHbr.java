/*
 * Holds the persisted state of one filter record as a flat set of nullable boxed fields, plus a
 * yard reference and two untyped lists, with afGkey serving as its identity. Every accessor simply
 * stores or returns the field, with no validation, conversion or copying, so callers see and share
 * the exact objects they set. getPrimaryKey, equals and hashCode all read afGkey through its
 * getter, so identity depends on that one value. Two instances with the same non-null key compare
 * equal, while an instance whose key is still null is equal only to itself.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Abstract, so only a concrete subclass is instantiated; every setter here is public, unlike the
 * protected setters of the other entity bases in this package.
 */
public abstract class AllocFilterHbr
        extends HibernatingEntity
        implements Serializable {


    /**
     * Identity key read by getPrimaryKey, equals and hashCode; it is null until assigned, and
     * while null the instance has identity-only equality.
     */
    private Long afGkey;
    /**
     * Kept separate from afGkey and plays no part in equals or hashCode.
     */
    private Long afPkey;
    private String afName;
    private Long afUserGroup;
    /**
     * The four afRect values are stored independently; nothing here checks their order relative to
     * one another or that all four are set together.
     */
    private Long afRectLeft;
    private Long afRectTop;
    private Long afRectRight;
    private Long afRectBottom;
    /**
     * Eight parallel Integer slots with no array behind them; each has its own accessor pair, so
     * adding a ninth means a new field, getter and setter.
     */
    private Integer afCategorySet1;
    private Integer afCategorySet2;
    private Integer afCategorySet3;
    private Integer afCategorySet4;
    private Integer afCategorySet5;
    private Integer afCategorySet6;
    private Integer afCategorySet7;
    private Integer afCategorySet8;
    /**
     * Byte, not byte, so a missing value reads as null rather than zero.
     */
    private Byte afRealPosSet;
    private Byte afSeqPosSet;
    /**
     * afCareBooleans and afInclBooleans form a pair, as do afCareBooleans2 and afInclBooleans2;
     * this class stores all four as plain Integers and interprets none of them.
     */
    private Integer afCareBooleans;
    private Integer afInclBooleans;
    /**
     * Boolean wrappers are used for every flag, so each one has three states; unboxing an unset
     * one, as in if (getAfOnly40()), throws NullPointerException.
     */
    private Boolean afOnly40;
    private Long afFullWarn;
    private Long afTierLimit;
    private Long afSortCriteria;
    private Boolean afDirect;
    private Boolean afIgnoreWeightGroups;
    private Boolean afSuper;
    /**
     * Plain data here: setting it has no effect on equality or on any other field.
     */
    private Long afVersion;
    private Long afWheeledEmpty;
    private Long afQuota;
    private Integer afCareBooleans2;
    private Integer afInclBooleans2;
    private Long afQuotaPriority;
    private Long afWQ;
    private Boolean afIsActive;
    private Long afLimitNumberPlanned;
    private Long afNumOfPlansGenerated;
    private String afChassisType;
    private Long afPriority;
    private Boolean afLastRunHadErrors;
    /**
     * Date is mutable and the getter returns the stored reference, so changing the returned object
     * changes this entity's value too.
     */
    private Date afLastRunTime;
    /**
     * Held as a String; no parsing or format check is done in this class.
     */
    private String afTurnOverTime;
    private Boolean afIsTwinUp;
    private Long afEmtTimeHorizonMin;
    /**
     * The five afOD values are Strings despite the Cm suffix, so any numeric use requires the
     * caller to parse them and handle null or malformed text.
     */
    private String afODLeftCm;
    private String afODRightCm;
    private String afODFwdCm;
    private String afODAftCm;
    private String afODHighCm;
    /**
     * Holds a reference to a Yard entity, not its key; it does not feed equals or hashCode.
     */
    private Yard afYard;
    /**
     * Raw List with no declared element type; the getter hands out the same list instance that was
     * set, so edits through it change this entity.
     */
    private List afTextFields;
    private List afWtArray;

    /**
     * This method returns primary key.
     *
     * @return Primary Key
     */
    @Override
    public Serializable getPrimaryKey() {
        // Delegates to the getter rather than the field, so a subclass that overrides getAfGkey
        // changes the reported key and equality consistently.
        return getAfGkey();
    }

    @Override
    public boolean equals(Object other) {
        // The same instance is always equal to itself, which also covers an instance whose key is
        // still null.
        if (this == other) return true;

        Object id = getAfGkey();

        // An unsaved instance with a null key is never equal to another object, even another
        // unsaved one with identical field values.
        if (id == null) return false;

        // instanceof also rejects null and accepts any subclass, so two different subclasses with
        // the same key compare equal.
        if (!(other instanceof AllocFilterHbr)) return false;

        final AllocFilterHbr that = (AllocFilterHbr) other;

        // Example: keys 42 and 42 give true; 42 and null give false because Long.equals rejects
        // null.
        return id.equals(that.getAfGkey());

    }

    @Override
    public int hashCode() {
        Object id = getAfGkey();

        // Falls back to the identity hash while the key is null. Once setAfGkey assigns a key, the
        // hash switches to the key's hash, so an instance placed in a HashSet or HashMap before
        // that point is looked up under its old hash and is no longer found.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getAfGkey() {
        return afGkey;
    }

    /**
     * Public, so any caller can change the identity key; doing so changes the equals and hashCode
     * results for this instance.
     */
    public void setAfGkey(Long afGkey) {
        this.afGkey = afGkey;
    }

    public Long getAfPkey() {
        return afPkey;
    }

    public void setAfPkey(Long afPkey) {
        this.afPkey = afPkey;
    }

    public String getAfName() {
        return afName;
    }

    public void setAfName(String afName) {
        this.afName = afName;
    }

    public Long getAfUserGroup() {
        return afUserGroup;
    }

    public void setAfUserGroup(Long afUserGroup) {
        this.afUserGroup = afUserGroup;
    }

    public Long getAfRectLeft() {
        return afRectLeft;
    }

    public void setAfRectLeft(Long afRectLeft) {
        this.afRectLeft = afRectLeft;
    }

    public Long getAfRectTop() {
        return afRectTop;
    }

    public void setAfRectTop(Long afRectTop) {
        this.afRectTop = afRectTop;
    }

    public Long getAfRectRight() {
        return afRectRight;
    }

    public void setAfRectRight(Long afRectRight) {
        this.afRectRight = afRectRight;
    }

    public Long getAfRectBottom() {
        return afRectBottom;
    }

    public void setAfRectBottom(Long afRectBottom) {
        this.afRectBottom = afRectBottom;
    }

    public Integer getAfCategorySet1() {
        return afCategorySet1;
    }

    public void setAfCategorySet1(Integer afCategorySet1) {
        this.afCategorySet1 = afCategorySet1;
    }

    public Integer getAfCategorySet2() {
        return afCategorySet2;
    }

    public void setAfCategorySet2(Integer afCategorySet2) {
        this.afCategorySet2 = afCategorySet2;
    }

    public Integer getAfCategorySet3() {
        return afCategorySet3;
    }

    public void setAfCategorySet3(Integer afCategorySet3) {
        this.afCategorySet3 = afCategorySet3;
    }

    public Integer getAfCategorySet4() {
        return afCategorySet4;
    }

    public void setAfCategorySet4(Integer afCategorySet4) {
        this.afCategorySet4 = afCategorySet4;
    }

    public Integer getAfCategorySet5() {
        return afCategorySet5;
    }

    public void setAfCategorySet5(Integer afCategorySet5) {
        this.afCategorySet5 = afCategorySet5;
    }

    public Integer getAfCategorySet6() {
        return afCategorySet6;
    }

    public void setAfCategorySet6(Integer afCategorySet6) {
        this.afCategorySet6 = afCategorySet6;
    }

    public Integer getAfCategorySet7() {
        return afCategorySet7;
    }

    public void setAfCategorySet7(Integer afCategorySet7) {
        this.afCategorySet7 = afCategorySet7;
    }

    public Integer getAfCategorySet8() {
        return afCategorySet8;
    }

    public void setAfCategorySet8(Integer afCategorySet8) {
        this.afCategorySet8 = afCategorySet8;
    }

    public Byte getAfRealPosSet() {
        return afRealPosSet;
    }

    public void setAfRealPosSet(Byte afRealPosSet) {
        this.afRealPosSet = afRealPosSet;
    }

    public Byte getAfSeqPosSet() {
        return afSeqPosSet;
    }

    public void setAfSeqPosSet(Byte afSeqPosSet) {
        this.afSeqPosSet = afSeqPosSet;
    }

    public Integer getAfCareBooleans() {
        return afCareBooleans;
    }

    public void setAfCareBooleans(Integer afCareBooleans) {
        this.afCareBooleans = afCareBooleans;
    }

    public Integer getAfInclBooleans() {
        return afInclBooleans;
    }

    public void setAfInclBooleans(Integer afInclBooleans) {
        this.afInclBooleans = afInclBooleans;
    }

    public Boolean getAfOnly40() {
        return afOnly40;
    }

    public void setAfOnly40(Boolean afOnly40) {
        this.afOnly40 = afOnly40;
    }

    public Long getAfFullWarn() {
        return afFullWarn;
    }

    public void setAfFullWarn(Long afFullWarn) {
        this.afFullWarn = afFullWarn;
    }

    public Long getAfTierLimit() {
        return afTierLimit;
    }

    public void setAfTierLimit(Long afTierLimit) {
        this.afTierLimit = afTierLimit;
    }

    public Long getAfSortCriteria() {
        return afSortCriteria;
    }

    public void setAfSortCriteria(Long afSortCriteria) {
        this.afSortCriteria = afSortCriteria;
    }

    public Boolean getAfDirect() {
        return afDirect;
    }

    public void setAfDirect(Boolean afDirect) {
        this.afDirect = afDirect;
    }

    public Boolean getAfIgnoreWeightGroups() {
        return afIgnoreWeightGroups;
    }

    public void setAfIgnoreWeightGroups(Boolean afIgnoreWeightGroups) {
        this.afIgnoreWeightGroups = afIgnoreWeightGroups;
    }

    public Boolean getAfSuper() {
        return afSuper;
    }

    public void setAfSuper(Boolean afSuper) {
        this.afSuper = afSuper;
    }

    public Long getAfVersion() {
        return afVersion;
    }

    public void setAfVersion(Long afVersion) {
        this.afVersion = afVersion;
    }

    public Long getAfWheeledEmpty() {
        return afWheeledEmpty;
    }

    public void setAfWheeledEmpty(Long afWheeledEmpty) {
        this.afWheeledEmpty = afWheeledEmpty;
    }

    public Long getAfQuota() {
        return afQuota;
    }

    public void setAfQuota(Long afQuota) {
        this.afQuota = afQuota;
    }

    public Integer getAfCareBooleans2() {
        return afCareBooleans2;
    }

    public void setAfCareBooleans2(Integer afCareBooleans2) {
        this.afCareBooleans2 = afCareBooleans2;
    }

    public Integer getAfInclBooleans2() {
        return afInclBooleans2;
    }

    public void setAfInclBooleans2(Integer afInclBooleans2) {
        this.afInclBooleans2 = afInclBooleans2;
    }

    public Long getAfQuotaPriority() {
        return afQuotaPriority;
    }

    public void setAfQuotaPriority(Long afQuotaPriority) {
        this.afQuotaPriority = afQuotaPriority;
    }

    public Long getAfWQ() {
        return afWQ;
    }

    public void setAfWQ(Long afWQ) {
        this.afWQ = afWQ;
    }

    public Boolean getAfIsActive() {
        return afIsActive;
    }

    public void setAfIsActive(Boolean afIsActive) {
        this.afIsActive = afIsActive;
    }

    public Long getAfLimitNumberPlanned() {
        return afLimitNumberPlanned;
    }

    public void setAfLimitNumberPlanned(Long afLimitNumberPlanned) {
        this.afLimitNumberPlanned = afLimitNumberPlanned;
    }

    public Long getAfNumOfPlansGenerated() {
        return afNumOfPlansGenerated;
    }

    public void setAfNumOfPlansGenerated(Long afNumOfPlansGenerated) {
        this.afNumOfPlansGenerated = afNumOfPlansGenerated;
    }

    public String getAfChassisType() {
        return afChassisType;
    }

    public void setAfChassisType(String afChassisType) {
        this.afChassisType = afChassisType;
    }

    public Long getAfPriority() {
        return afPriority;
    }

    public void setAfPriority(Long afPriority) {
        this.afPriority = afPriority;
    }

    public Boolean getAfLastRunHadErrors() {
        return afLastRunHadErrors;
    }

    public void setAfLastRunHadErrors(Boolean afLastRunHadErrors) {
        this.afLastRunHadErrors = afLastRunHadErrors;
    }

    public Date getAfLastRunTime() {
        return afLastRunTime;
    }

    public void setAfLastRunTime(Date afLastRunTime) {
        this.afLastRunTime = afLastRunTime;
    }

    public String getAfTurnOverTime() {
        return afTurnOverTime;
    }

    public void setAfTurnOverTime(String afTurnOverTime) {
        this.afTurnOverTime = afTurnOverTime;
    }

    public Boolean getAfIsTwinUp() {
        return afIsTwinUp;
    }

    public void setAfIsTwinUp(Boolean afIsTwinUp) {
        this.afIsTwinUp = afIsTwinUp;
    }

    public Long getAfEmtTimeHorizonMin() {
        return afEmtTimeHorizonMin;
    }

    public void setAfEmtTimeHorizonMin(Long afEmtTimeHorizonMin) {
        this.afEmtTimeHorizonMin = afEmtTimeHorizonMin;
    }

    public String getAfODLeftCm() {
        return afODLeftCm;
    }

    public void setAfODLeftCm(String afODLeftCm) {
        this.afODLeftCm = afODLeftCm;
    }

    public String getAfODRightCm() {
        return afODRightCm;
    }

    public void setAfODRightCm(String afODRightCm) {
        this.afODRightCm = afODRightCm;
    }

    public String getAfODFwdCm() {
        return afODFwdCm;
    }

    public void setAfODFwdCm(String afODFwdCm) {
        this.afODFwdCm = afODFwdCm;
    }

    public String getAfODAftCm() {
        return afODAftCm;
    }

    public void setAfODAftCm(String afODAftCm) {
        this.afODAftCm = afODAftCm;
    }

    public String getAfODHighCm() {
        return afODHighCm;
    }

    public void setAfODHighCm(String afODHighCm) {
        this.afODHighCm = afODHighCm;
    }


    public Yard getAfYard() {
        return afYard;
    }

    public void setAfYard(Yard afYard) {
        this.afYard = afYard;
    }

    public List getAfTextFields() {
        return afTextFields;
    }

    public void setAfTextFields(List afTextFields) {
        this.afTextFields = afTextFields;
    }

    public List getAfWtArray() {
        return afWtArray;
    }

    public void setAfWtArray(List afWtArray) {
        this.afWtArray = afWtArray;
    }


}
