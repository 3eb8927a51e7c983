/*
 * Abstract base that holds every stored field of a Che filter as a nullable boxed value, with one
 * plain getter and setter per field and no validation or copying. Identity comes from
 * chefilterGkey: getPrimaryKey returns it, and equals and hashCode compare by it once it is set,
 * falling back to object identity while it is null. Two lists, text fields and weight entries, are
 * kept as raw List references, which the subclass also lets callers set from any Collection.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Java serialization writes all the fields below, so the Yard and the list contents must be
 * serializable as well.
 */
public abstract class CheFilterHbr extends HibernatingEntity implements Serializable {

        /**
         * Returns the gkey, which is null until one is assigned; that same null state makes equals
         * and hashCode fall back to object identity.
         */
        public Serializable getPrimaryKey() {
            return getChefilterGkey();
        }

        /**
         * Two filters are equal when they are the same object or when both carry the same non-null
         * gkey. The type check accepts any CheFilterHbr subclass, so a CheFilter and another
         * subclass instance that both have gkey 7 compare equal.
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Reads the key once into a local, so the null check and the comparison use the same
            // value.
            Object id =  getChefilterGkey();
            // A filter without a gkey equals only itself, because the identity test above has
            // already returned true for that case. Two distinct keyless filters are therefore
            // never equal.
            if (id == null) {
                return false;                        
            } else if (!(other instanceof CheFilterHbr)) {
                return false;
            } else {
                final CheFilterHbr that = (CheFilterHbr) other;
                // Delegates to Long.equals, so gkey 5 matches only another Long 5, and a null gkey
                // on the other side gives false.
                return (id.equals(that.getChefilterGkey()));
            }
        }

        /**
         * Matches equals: filters with the same gkey get the same hash, and a keyless filter uses
         * its identity hash.
         */
        public int hashCode() {
            Object id =  getChefilterGkey();
            // Setting the gkey later changes the hash, for example from an identity value to
            // Long.valueOf(42).hashCode(), which is 42. A filter added to a HashSet before its key
            // is set is then looked up under the new hash and not found, so keyless filters must
            // stay out of hash-based collections until the key is set.
            return (id == null ? System.identityHashCode(this) : id
                    .hashCode());
        }

    /**
     * Drives getPrimaryKey, equals and hashCode. Its setter accepts any value, including null,
     * without a check, so changing it changes what the filter is equal to.
     */
    private Long                   chefilterGkey;
    /**
     * Stored separately from chefilterGkey and not used by equals, hashCode or getPrimaryKey.
     */
    private Long                   chefilterPkey          ;
    private String                 chefilterName          ;
    private Long                   chefilterUserGroup     ;
    /**
     * The four Rect values are independent nullable Longs, and nothing here requires left to be
     * below right or top to be below bottom.
     */
    private Long                   chefilterRectLeft      ;
    private Long                   chefilterRectTop       ;
    private Long                   chefilterRectRight     ;
    private Long                   chefilterRectBottom    ;
    /**
     * Eight separate Integer slots rather than a collection. Each is read and written on its own,
     * and any of them may be null.
     */
    private Integer                chefilterCategorySet1  ;
    private Integer                chefilterCategorySet2  ;
    private Integer                chefilterCategorySet3  ;
    private Integer                chefilterCategorySet4  ;
    private Integer                chefilterCategorySet5  ;
    private Integer                chefilterCategorySet6  ;
    private Integer                chefilterCategorySet7  ;
    private Integer                chefilterCategorySet8  ;
    /**
     * Byte-typed, so only values from -128 to 127 fit, and null is allowed as for every other
     * field.
     */
    private Byte                   chefilterRealPosSet    ;
    private Byte                   chefilterSeqPosSet     ;
    /**
     * Stored as plain Integers and not decoded in this class. chefilterCareBooleans2 and
     * chefilterInclBooleans2 further down hold a second pair of the same shape.
     */
    private Integer                chefilterCareBooleans  ;
    private Integer                chefilterInclBooleans  ;
    /**
     * Every Boolean field here is boxed and may be null, so unboxing a getter result straight into
     * a boolean throws NullPointerException when the value is unset.
     */
    private Boolean                chefilterOnly40        ;
    private Long                   chefilterFullWarn      ;
    private Long                   chefilterTierLimit     ;
    private Long                   chefilterSortCriteria  ;
    private Boolean                chefilterDirect        ;
    private Boolean                chefilterIgnoreWeightGroups       ;
    private Boolean                chefilterSuper ;
    /**
     * An ordinary Long with a plain getter and setter; nothing in this class increments it or
     * checks it.
     */
    private Long                   chefilterVersion ;
    private Long                   chefilterWheeledEmpty ;
    private Long                   chefilterQuota ;
    private Integer                chefilterCareBooleans2 ;
    private Integer                chefilterInclBooleans2 ;
    private Long                   chefilterQuotaPriority ;
    private Long                   chefilterWQ ;
    private Boolean                chefilterIsActive                 ;
    private Long                   chefilterLimitNumberPlanned       ;
    private Long                   chefilterNumOfPlansGenerated      ;
    private String                 chefilterChassisType              ;
    private Long                   chefilterPriority                 ;
    private Boolean                chefilterLastRunHadErrors         ;
    /**
     * Date is mutable and both accessors pass the same reference, so changing a returned Date, or
     * the Date given to the setter, changes this entity's stored time.
     */
    private Date                   chefilterLastRunTime              ;
    /**
     * Kept as a String, not as a numeric or time type, and no parsing happens here.
     */
    private String                 chefilterTurnOverTime             ;
    private Boolean                chefilterIsTwinUp                 ;     
    private Long                   chefilterEmtTimeHorizonMin        ;
    /**
     * The five OD...Cm values are Strings, and any number they carry is left unparsed by this
     * class.
     */
    private String                 chefilterODLeftCm                 ;          
    private String                 chefilterODRightCm                ;
    private String                 chefilterODFwdCm                  ;        
    private String                 chefilterODAftCm                  ;   
    private String                 chefilterODHighCm                 ;                     
                             
    /**
     * Set by CheFilter's yard constructor or by setChefilterYard, whose setter has no null check.
     */
    private Yard                   chefilterYard          ;
    /**
     * Raw Lists with no element type. The getters return the stored reference itself, so adding or
     * removing through a returned list edits the entity's own contents.
     */
    private List                   chefilterTextFields;
    private List                   chefilterWtArray;



    public Long getChefilterGkey() {
        return chefilterGkey;
    }

    public void setChefilterGkey(Long chefilterGkey) {
        this.chefilterGkey = chefilterGkey;
    }

    public Long getChefilterPkey() {
        return chefilterPkey;
    }

    public void setChefilterPkey(Long chefilterPkey) {
        this.chefilterPkey = chefilterPkey;
    }

    public String getChefilterName() {
        return chefilterName;
    }

    public void setChefilterName(String chefilterName) {
        this.chefilterName = chefilterName;
    }

    public Long getChefilterUserGroup() {
        return chefilterUserGroup;
    }

    public void setChefilterUserGroup(Long chefilterUserGroup) {
        this.chefilterUserGroup = chefilterUserGroup;
    }

    public Long getChefilterRectLeft() {
        return chefilterRectLeft;
    }

    public void setChefilterRectLeft(Long chefilterRectLeft) {
        this.chefilterRectLeft = chefilterRectLeft;
    }

    public Long getChefilterRectTop() {
        return chefilterRectTop;
    }

    public void setChefilterRectTop(Long chefilterRectTop) {
        this.chefilterRectTop = chefilterRectTop;
    }

    public Long getChefilterRectRight() {
        return chefilterRectRight;
    }

    public void setChefilterRectRight(Long chefilterRectRight) {
        this.chefilterRectRight = chefilterRectRight;
    }

    public Long getChefilterRectBottom() {
        return chefilterRectBottom;
    }

    public void setChefilterRectBottom(Long chefilterRectBottom) {
        this.chefilterRectBottom = chefilterRectBottom;
    }

    public Integer getChefilterCategorySet1() {
        return chefilterCategorySet1;
    }

    public void setChefilterCategorySet1(Integer chefilterCategorySet1) {
        this.chefilterCategorySet1 = chefilterCategorySet1;
    }

    public Integer getChefilterCategorySet2() {
        return chefilterCategorySet2;
    }

    public void setChefilterCategorySet2(Integer chefilterCategorySet2) {
        this.chefilterCategorySet2 = chefilterCategorySet2;
    }

    public Integer getChefilterCategorySet3() {
        return chefilterCategorySet3;
    }

    public void setChefilterCategorySet3(Integer chefilterCategorySet3) {
        this.chefilterCategorySet3 = chefilterCategorySet3;
    }

    public Integer getChefilterCategorySet4() {
        return chefilterCategorySet4;
    }

    public void setChefilterCategorySet4(Integer chefilterCategorySet4) {
        this.chefilterCategorySet4 = chefilterCategorySet4;
    }

    public Integer getChefilterCategorySet5() {
        return chefilterCategorySet5;
    }

    public void setChefilterCategorySet5(Integer chefilterCategorySet5) {
        this.chefilterCategorySet5 = chefilterCategorySet5;
    }

    public Integer getChefilterCategorySet6() {
        return chefilterCategorySet6;
    }

    public void setChefilterCategorySet6(Integer chefilterCategorySet6) {
        this.chefilterCategorySet6 = chefilterCategorySet6;
    }

    public Integer getChefilterCategorySet7() {
        return chefilterCategorySet7;
    }

    public void setChefilterCategorySet7(Integer chefilterCategorySet7) {
        this.chefilterCategorySet7 = chefilterCategorySet7;
    }

    public Integer getChefilterCategorySet8() {
        return chefilterCategorySet8;
    }

    public void setChefilterCategorySet8(Integer chefilterCategorySet8) {
        this.chefilterCategorySet8 = chefilterCategorySet8;
    }

    public Byte getChefilterRealPosSet() {
        return chefilterRealPosSet;
    }

    public void setChefilterRealPosSet(Byte chefilterRealPosSet) {
        this.chefilterRealPosSet = chefilterRealPosSet;
    }

    public Byte getChefilterSeqPosSet() {
        return chefilterSeqPosSet;
    }

    public void setChefilterSeqPosSet(Byte chefilterSeqPosSet) {
        this.chefilterSeqPosSet = chefilterSeqPosSet;
    }

    public Integer getChefilterCareBooleans() {
        return chefilterCareBooleans;
    }

    public void setChefilterCareBooleans(Integer chefilterCareBooleans) {
        this.chefilterCareBooleans = chefilterCareBooleans;
    }

    public Integer getChefilterInclBooleans() {
        return chefilterInclBooleans;
    }

    public void setChefilterInclBooleans(Integer chefilterInclBooleans) {
        this.chefilterInclBooleans = chefilterInclBooleans;
    }

    /**
     * Null means unset. Boolean.TRUE.equals(getChefilterOnly40()) tests the flag without the risk
     * of unboxing a null.
     */
    public Boolean getChefilterOnly40() {
        return chefilterOnly40;
    }

    public void setChefilterOnly40(Boolean chefilterOnly40) {
        this.chefilterOnly40 = chefilterOnly40;
    }

    public Long getChefilterFullWarn() {
        return chefilterFullWarn;
    }

    public void setChefilterFullWarn(Long chefilterFullWarn) {
        this.chefilterFullWarn = chefilterFullWarn;
    }

    /**
     * Returns a boxed Long. Comparing two such results with == checks references, so two
     * separately boxed values of 200 compare unequal; only values from -128 to 127 come from the
     * shared cache.
     */
    public Long getChefilterTierLimit() {
        return chefilterTierLimit;
    }

    public void setChefilterTierLimit(Long chefilterTierLimit) {
        this.chefilterTierLimit = chefilterTierLimit;
    }

    public Long getChefilterSortCriteria() {
        return chefilterSortCriteria;
    }

    public void setChefilterSortCriteria(Long chefilterSortCriteria) {
        this.chefilterSortCriteria = chefilterSortCriteria;
    }

    public Boolean getChefilterDirect() {
        return chefilterDirect;
    }

    public void setChefilterDirect(Boolean chefilterDirect) {
        this.chefilterDirect = chefilterDirect;
    }

    public Boolean getChefilterIgnoreWeightGroups() {
       return chefilterIgnoreWeightGroups;
    }

    public void setChefilterIgnoreWeightGroups(Boolean chefilterIgnoreWeightGroups) {
        this.chefilterIgnoreWeightGroups = chefilterIgnoreWeightGroups;
    }

    public Boolean getChefilterSuper() {
        return chefilterSuper;
    }

    public void setChefilterSuper(Boolean chefilterSuper) {
        this.chefilterSuper = chefilterSuper;
    }

    public Long getChefilterVersion() {
        return chefilterVersion;
    }

    public void setChefilterVersion(Long chefilterVersion) {
        this.chefilterVersion = chefilterVersion;
    }

    public Long getChefilterWheeledEmpty() {
        return chefilterWheeledEmpty;
    }

    public void setChefilterWheeledEmpty(Long chefilterWheeledEmpty) {
        this.chefilterWheeledEmpty = chefilterWheeledEmpty;
    }

    public Long getChefilterQuota() {
        return chefilterQuota;
    }

    public void setChefilterQuota(Long chefilterQuota) {
        this.chefilterQuota = chefilterQuota;
    }

    public Integer getChefilterCareBooleans2() {
        return chefilterCareBooleans2;
    }

    public void setChefilterCareBooleans2(Integer chefilterCareBooleans2) {
        this.chefilterCareBooleans2 = chefilterCareBooleans2;
    }

    public Integer getChefilterInclBooleans2() {
        return chefilterInclBooleans2;
    }

    public void setChefilterInclBooleans2(Integer chefilterInclBooleans2) {
        this.chefilterInclBooleans2 = chefilterInclBooleans2;
    }

    public Long getChefilterQuotaPriority() {
        return chefilterQuotaPriority;
    }

    public void setChefilterQuotaPriority(Long chefilterQuotaPriority) {
        this.chefilterQuotaPriority = chefilterQuotaPriority;
    }

    public Long getChefilterWQ() {
        return chefilterWQ;
    }

    public void setChefilterWQ(Long chefilterWQ) {
        this.chefilterWQ = chefilterWQ;
    }

    public Boolean getChefilterIsActive() {
        return chefilterIsActive;
    }

    public void setChefilterIsActive(Boolean chefilterIsActive) {
        this.chefilterIsActive = chefilterIsActive;
    }

    public Long getChefilterLimitNumberPlanned() {
        return chefilterLimitNumberPlanned;
    }

    public void setChefilterLimitNumberPlanned(Long chefilterLimitNumberPlanned) {
        this.chefilterLimitNumberPlanned = chefilterLimitNumberPlanned;
    }

    /**
     * Stored as given; this class never derives it from chefilterLimitNumberPlanned or compares
     * the two.
     */
    public Long getChefilterNumOfPlansGenerated() {
        return chefilterNumOfPlansGenerated;
    }

    public void setChefilterNumOfPlansGenerated(Long chefilterNumOfPlansGenerated) {
        this.chefilterNumOfPlansGenerated = chefilterNumOfPlansGenerated;
    }

    public String getChefilterChassisType() {
        return chefilterChassisType;
    }

    public void setChefilterChassisType(String chefilterChassisType) {
        this.chefilterChassisType = chefilterChassisType;
    }

    public Long getChefilterPriority() {
        return chefilterPriority;
    }

    public void setChefilterPriority(Long chefilterPriority) {
        this.chefilterPriority = chefilterPriority;
    }

    public Boolean getChefilterLastRunHadErrors() {
        return chefilterLastRunHadErrors;
    }

    public void setChefilterLastRunHadErrors(Boolean chefilterLastRunHadErrors) {
        this.chefilterLastRunHadErrors = chefilterLastRunHadErrors;
    }

    public Date getChefilterLastRunTime() {
        return chefilterLastRunTime;
    }

    public void setChefilterLastRunTime(Date chefilterLastRunTime) {
        this.chefilterLastRunTime = chefilterLastRunTime;
    }

    public String getChefilterTurnOverTime() {
        return chefilterTurnOverTime;
    }

    public void setChefilterTurnOverTime(String chefilterTurnOverTime) {
        this.chefilterTurnOverTime = chefilterTurnOverTime;
    }

    public Boolean getChefilterIsTwinUp() {
        return chefilterIsTwinUp;
    }

    public void setChefilterIsTwinUp(Boolean chefilterIsTwinUp) {
        this.chefilterIsTwinUp = chefilterIsTwinUp;
    }

    public Long getChefilterEmtTimeHorizonMin() {
        return chefilterEmtTimeHorizonMin;
    }

    public void setChefilterEmtTimeHorizonMin(Long chefilterEmtTimeHorizonMin) {
        this.chefilterEmtTimeHorizonMin = chefilterEmtTimeHorizonMin;
    }

    public String getChefilterODLeftCm() {
        return chefilterODLeftCm;
    }

    public void setChefilterODLeftCm(String chefilterODLeftCm) {
        this.chefilterODLeftCm = chefilterODLeftCm;
    }

    public String getChefilterODRightCm() {
        return chefilterODRightCm;
    }

    public void setChefilterODRightCm(String chefilterODRightCm) {
        this.chefilterODRightCm = chefilterODRightCm;
    }

    public String getChefilterODFwdCm() {
        return chefilterODFwdCm;
    }

    public void setChefilterODFwdCm(String chefilterODFwdCm) {
        this.chefilterODFwdCm = chefilterODFwdCm;
    }

    public String getChefilterODAftCm() {
        return chefilterODAftCm;
    }

    public void setChefilterODAftCm(String chefilterODAftCm) {
        this.chefilterODAftCm = chefilterODAftCm;
    }

    public String getChefilterODHighCm() {
        return chefilterODHighCm;
    }

    public void setChefilterODHighCm(String chefilterODHighCm) {
        this.chefilterODHighCm = chefilterODHighCm;
    }

    public Yard getChefilterYard() {
        return chefilterYard;
    }

    public void setChefilterYard(Yard chefilterYard) {
        this.chefilterYard = chefilterYard;
    }

    public List getChefilterTextFields() {
        return chefilterTextFields;
    }

    /**
     * CheFilter overloads this with a Collection-taking version that casts and calls it. A call
     * whose argument is statically a List binds here directly.
     */
    public void setChefilterTextFields(List chefilterTextFields) {
        this.chefilterTextFields = chefilterTextFields;
    }

    public List getChefilterWtArray() {
        return chefilterWtArray;
    }

    /**
     * As with the text fields, a List argument binds here, while any other Collection type goes
     * through CheFilter's casting overload.
     */
    public void setChefilterWtArray(List chefilterWtArray) {
        this.chefilterWtArray = chefilterWtArray;
    }
}
