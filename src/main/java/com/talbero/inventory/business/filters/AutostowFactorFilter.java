/*
 * Adapts an inherited record of autostow factor filter settings to the accessor, mutator and
 * table-filter interfaces it implements, and marks it as auditable. Each short-named getter or
 * setter forwards straight to the inherited method carrying the same property name with the
 * autostowfactorfilter prefix, so callers that only know the interfaces read and write the same
 * state as code using the prefixed names. The class adds almost no logic of its own. The only
 * places that do more than forward are the Collection setters, which cast to List, and the audit
 * hook, which returns its event unchanged.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.mediators.IXpeAutostowFactorFilterAccessor;
import com.talbero.argo.business.xps.mediators.IXpeAutostowFactorFilterMutator;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * No fields are declared here, so all state lives in the inherited class and every interface
 * method below is a one-line delegation. To add a property, add a prefixed pair in the parent and
 * a matching short-named pair here. Otherwise the interfaces cannot reach it.
 */
public class AutostowFactorFilter extends AutostowFactorFilterHbr implements Auditable, IXpeAutostowFactorFilterAccessor,
        IXpeAutostowFactorFilterMutator, IXpsTableFilter {
    
    /**
     * Leaves every property at whatever the inherited class starts with. The Yard constructor
     * calls this first through this(), so any setup added here also runs for yard-scoped
     * instances.
     */
    public AutostowFactorFilter() {                             
    }

    public AutostowFactorFilter(@NotNull Yard inYard) {
        this();
        setAutostowfactorfilterYard(inYard);
    }

    /**
     * Widens the inherited List setter to take any Collection. The cast fails with
     * ClassCastException when a non-List such as a Set is passed, and a null argument passes the
     * cast and is forwarded as null.
     */
    public void setAutostowfactorfilterTextFields(Collection inAutostowFactorFilterTextFields) {
        super.setAutostowfactorfilterTextFields((List)inAutostowFactorFilterTextFields);
    }

    /**
     * Uses the same Collection-to-List cast as the text fields setter, with the same failure for a
     * non-List collection and the same pass-through for null.
     */
    public void setAutostowfactorfilterWtArray(Collection inAutostowFactorFilterWtArray) {
        super.setAutostowfactorfilterWtArray((List)inAutostowFactorFilterWtArray);
    }

    /**
     * Returns the event it was given untouched, so auditing sees every change to this object
     * exactly as the framework built it, without filtering or rewriting.
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        return inAuditEvent;
    }

    /**
     * From here to setODHighCm, each override passes its argument unchanged to the matching
     * prefixed inherited setter. None of them validates, converts or checks ranges, so rules on
     * these values must be enforced elsewhere.
     */
    @Override
    public void setName(String inName){
        setAutostowfactorfilterName(inName);
    }

    @Override
    public void setGkey(Long inGkey){
        setAutostowfactorfilterGkey(inGkey);
    }

    @Override
    public void setPkey(Long inPkey){
        setAutostowfactorfilterPkey(inPkey);
    }

    @Override
    public void setUserGroup(Long inUserGroup){
        setAutostowfactorfilterUserGroup(inUserGroup);
    }

    /**
     * The four rectangle edges are set independently. Nothing here checks that left is not greater
     * than right, or that top and bottom are ordered.
     */
    @Override
    public void setRectLeft(Long inRectLeft){
        setAutostowfactorfilterRectLeft(inRectLeft);
    }

    @Override
    public void setRectRight(Long inRectRight){
        setAutostowfactorfilterRectRight(inRectRight);
    }

    @Override
    public void setRectTop(Long inRectTop){
        setAutostowfactorfilterRectTop(inRectTop);
    }

    @Override
    public void setRectBottom(Long inRectBottom){
        setAutostowfactorfilterRectBottom(inRectBottom);
    }

    /**
     * The eight category sets are separate Integer properties, each forwarded on its own. Setting
     * one leaves the other seven as they were.
     */
    @Override
    public void setCategorySet1(Integer inCategorySet1){
        setAutostowfactorfilterCategorySet1(inCategorySet1);
    }

    @Override
    public void setCategorySet2(Integer inCategorySet2){
        setAutostowfactorfilterCategorySet2(inCategorySet2);
    }

    @Override
    public void setCategorySet3(Integer inCategorySet3){
        setAutostowfactorfilterCategorySet3(inCategorySet3);
    }

    @Override
    public void setCategorySet4(Integer inCategorySet4){
        setAutostowfactorfilterCategorySet4(inCategorySet4);
    }

    @Override
    public void setCategorySet5(Integer inCategorySet5){
        setAutostowfactorfilterCategorySet5(inCategorySet5);
    }

    @Override
    public void setCategorySet6(Integer inCategorySet6){
        setAutostowfactorfilterCategorySet6(inCategorySet6);
    }

    @Override
    public void setCategorySet7(Integer inCategorySet7){
        setAutostowfactorfilterCategorySet7(inCategorySet7);
    }

    @Override
    public void setCategorySet8(Integer inCategorySet8){
        setAutostowfactorfilterCategorySet8(inCategorySet8);
    }

    @Override
    public void setRealPosSet(Byte inRealPosSet){
        setAutostowfactorfilterRealPosSet(inRealPosSet);
    }

    @Override
    public void setSeqPosSet(Byte inSeqPosSet){
        setAutostowfactorfilterSeqPosSet(inSeqPosSet);
    }

    /**
     * The care and include values come in two pairs of Integer properties, and each setter
     * forwards only its own value. Keeping a care value consistent with its include partner is
     * left to the caller.
     */
    @Override
    public void setCareBooleans(Integer inCareBooleans){
        setAutostowfactorfilterCareBooleans(inCareBooleans);
    }

    @Override
    public void setInclBooleans(Integer inInclBooleans){
        setAutostowfactorfilterInclBooleans(inInclBooleans);
    }

    @Override
    public void setCareBooleans2(Integer inCareBooleans2){
        setAutostowfactorfilterCareBooleans2(inCareBooleans2);
    }

    @Override
    public void setInclBooleans2(Integer inInclBooleans2){
        setAutostowfactorfilterInclBooleans2(inInclBooleans2);
    }

    /**
     * The Boolean wrapper type allows null to be stored, which is distinct from false for anyone
     * reading the value back.
     */
    @Override
    public void setOnly40(Boolean inOnly40){
        setAutostowfactorfilterOnly40(inOnly40);
    }

    @Override
    public void setFullWarn(Long inFullWarn){
        setAutostowfactorfilterFullWarn(inFullWarn);
    }

    @Override
    public void setTierLimit(Long inTierLimit){
        setAutostowfactorfilterTierLimit(inTierLimit);
    }

    @Override
    public void setSortCriteria(Long inSortCriteria){
        setAutostowfactorfilterSortCriteria(inSortCriteria);
    }

    @Override
    public void setDirect(Boolean inDirect){
        setAutostowfactorfilterDirect(inDirect);
    }

    @Override
    public void setIgnoreWeightGroups(Boolean inIgnoreWeightGroups){
        setAutostowfactorfilterIgnoreWeightGroups(inIgnoreWeightGroups);
    }

    @Override
    public void setSuper(Boolean inSuper){
        setAutostowfactorfilterSuper(inSuper);
    }

    /**
     * Forwards the version number as given. No comparison or increment happens in this class.
     */
    @Override
    public void setVersion(Long inVersion){
        setAutostowfactorfilterVersion(inVersion);
    }

    @Override
    public void setWheeledEmpty(Long inWheeledEmpty){
        setAutostowfactorfilterWheeledEmpty(inWheeledEmpty);
    }

    @Override
    public void setQuota(Long inQuota){
        setAutostowfactorfilterQuota(inQuota);
    }

    @Override
    public void setQuotaPriority(Long inQuotaPriority){
        setAutostowfactorfilterQuotaPriority(inQuotaPriority);
    }

    @Override
    public void setWQ(Long inWQ){
        setAutostowfactorfilterWQ(inWQ);
    }

    @Override
    public void setIsActive(Boolean inIsActive){
        setAutostowfactorfilterIsActive(inIsActive);
    }

    @Override
    public void setLimitNumberPlanned(Long inLimitNumberPlanned){
        setAutostowfactorfilterLimitNumberPlanned(inLimitNumberPlanned);
    }

    @Override
    public void setNumOfPlansGenerated(Long inNumOfPlansGenerated){
        setAutostowfactorfilterNumOfPlansGenerated(inNumOfPlansGenerated);
    }

    @Override
    public void setChassisType(String inChassisType){
        setAutostowfactorfilterChassisType(inChassisType);
    }

    @Override
    public void setPriority(Long inPriority){
        setAutostowfactorfilterPriority(inPriority);
    }

    @Override
    public void setLastRunHadErrors(Boolean inLastRunHadErrors){
        setAutostowfactorfilterLastRunHadErrors(inLastRunHadErrors);
    }

    /**
     * Hands the given Date reference to the inherited setter. This method makes no copy of its
     * own.
     */
    @Override
    public void setLastRunTime(Date inLastRunTime){
        setAutostowfactorfilterLastRunTime(inLastRunTime);
    }

    @Override
    public void setTurnOverTime(String inTurnOverTime){
        setAutostowfactorfilterTurnOverTime(inTurnOverTime);
    }

    @Override
    public void setIsTwinUp(Boolean inIsTwinUp) {
        setAutostowfactorfilterIsTwinUp(inIsTwinUp);
    }

    @Override
    public void setEmtTimeHorizonMin(Long inEmtTimeHorizonMin){
        setAutostowfactorfilterEmtTimeHorizonMin(inEmtTimeHorizonMin);
    }
    
    @Override
    public void setYard(Yard inYard) {
       setAutostowfactorfilterYard(inYard);
    }

    /**
     * Both this and the Collection overload reach the same text fields property. Because the
     * argument here is already a List, the List cast in the Collection overload can never fail for
     * it.
     */
    @Override
    public void setTextFields(List inTextFields) {
        setAutostowfactorfilterTextFields(inTextFields);
    }

    /**
     * The interface calls this property a weight array, while the inherited name shortens it to
     * WtArray. Both refer to the same stored list.
     */
    @Override
    public void setWeightArray(List inWeightArray) {
        setAutostowfactorfilterWtArray(inWeightArray);
    }

    /**
     * The overdimension values for left, right, forward, aft and high are kept as Strings.
     * Although the names end in Cm, no number parsing or unit check is done here.
     */
    @Override
    public void setODLeftCm(String inODLeftCm) {
        setAutostowfactorfilterODLeftCm(inODLeftCm);
    }

    @Override
    public void setODRightCm(String inODRightCm) {
        setAutostowfactorfilterODRightCm(inODRightCm);
    }

    @Override
    public void setODFwdCm(String inODFwdCm) {
        setAutostowfactorfilterODFwdCm(inODFwdCm);
    }

    @Override
    public void setODAftCm(String inODAftCm) {
        setAutostowfactorfilterODAftCm(inODAftCm);
    }

    @Override
    public void setODHighCm(String inODHighCm) {
        setAutostowfactorfilterODHighCm(inODHighCm);
    }

        /**
         * Returns whatever list the inherited getter holds. No copy is made here, so changes to
         * the returned list act on that same object.
         */
        @Override
        public List getTextFields(){
            return getAutostowfactorfilterTextFields();
        }
       
        @Override
        public List getWeightArray(){
            return getAutostowfactorfilterWtArray();
        }
       /**
        * From here on, each getter returns the prefixed inherited value directly. The getters
        * apply no defaults, so a property never set comes back as whatever the inherited class
        * holds.
        */
       @Override
       public String getName(){
            return getAutostowfactorfilterName();
        }
        @Override
        public Long getGkey(){
            return getAutostowfactorfilterGkey();
        }
        @Override
        public Long getPkey(){
            return getAutostowfactorfilterPkey();
        }
        @Override
        public Long getUserGroup(){
            return getAutostowfactorfilterUserGroup();
        }
        @Override
        public Long getRectLeft(){
            return getAutostowfactorfilterRectLeft();
        }
        @Override
        public Long getRectRight(){
            return getAutostowfactorfilterRectRight();
        }
        @Override
        public Long getRectTop(){
            return getAutostowfactorfilterRectTop();
        }
        @Override
        public Long getRectBottom(){
            return getAutostowfactorfilterRectBottom();
        }
        @Override
        public Integer getCategorySet1(){
            return getAutostowfactorfilterCategorySet1();
        }
        @Override
        public Integer getCategorySet2(){
            return getAutostowfactorfilterCategorySet2();
        }
        @Override
        public Integer getCategorySet3(){
            return getAutostowfactorfilterCategorySet3();
        }
        @Override
        public Integer getCategorySet4(){
            return getAutostowfactorfilterCategorySet4();
        }
        @Override
        public Integer getCategorySet5(){
            return getAutostowfactorfilterCategorySet5();
        }
        @Override
        public Integer getCategorySet6(){
            return getAutostowfactorfilterCategorySet6();
        }
        @Override
        public Integer getCategorySet7(){
            return getAutostowfactorfilterCategorySet7();
        }
        @Override
        public Integer getCategorySet8(){
            return getAutostowfactorfilterCategorySet8();
        }
        @Override
        public Byte getRealPosSet(){
            return getAutostowfactorfilterRealPosSet();
        }
        @Override
        public Byte getSeqPosSet(){
            return getAutostowfactorfilterSeqPosSet();
        }
        @Override
        public Integer getCareBooleans(){
            return getAutostowfactorfilterCareBooleans();
        }
        @Override
        public Integer getInclBooleans(){
            return getAutostowfactorfilterInclBooleans();
        }
        @Override
        public Integer getCareBooleans2(){
            return getAutostowfactorfilterCareBooleans2();
        }
        @Override
        public Integer getInclBooleans2(){
            return getAutostowfactorfilterInclBooleans2();
        }
        /**
         * This and the other Boolean getters return the wrapper type. A caller that unboxes the
         * result into a primitive boolean gets a NullPointerException if the stored value is null.
         */
        @Override
        public Boolean getOnly40(){
            return getAutostowfactorfilterOnly40();
        }
        @Override
        public Long getFullWarn(){
            return getAutostowfactorfilterFullWarn();
        }
        @Override
        public Long getTierLimit(){
            return getAutostowfactorfilterTierLimit();
        }
        @Override
        public Long getSortCriteria(){
            return getAutostowfactorfilterSortCriteria();
        }

        @Override
        public Boolean getDirect(){
            return getAutostowfactorfilterDirect();
        }
        @Override
        public Boolean getIgnoreWeightGroups(){
            return getAutostowfactorfilterIgnoreWeightGroups();
        }
        @Override
        public Boolean getSuper(){
            return getAutostowfactorfilterSuper();
        }
        @Override
        public Long getVersion(){
            return getAutostowfactorfilterVersion();
        }
        @Override
        public Long getWheeledEmpty(){
            return getAutostowfactorfilterWheeledEmpty();
        }
        @Override
        public Long getQuota(){
            return getAutostowfactorfilterQuota();
        }
        @Override
        public Long getQuotaPriority(){
            return getAutostowfactorfilterQuotaPriority();
        }
        @Override
        public Long getWQ(){
            return getAutostowfactorfilterWQ();
        }
        @Override
        public Boolean getIsActive(){
            return getAutostowfactorfilterIsActive();
        }
        @Override
        public Long getLimitNumberPlanned(){
            return getAutostowfactorfilterLimitNumberPlanned();
        }
        @Override
        public Long getNumOfPlansGenerated(){
            return getAutostowfactorfilterNumOfPlansGenerated();
        }
        @Override
        public String getChassisType(){
            return getAutostowfactorfilterChassisType();
        }
        @Override
        public Long getPriority(){
            return getAutostowfactorfilterPriority();
        }
        /**
         * Pairs with getLastRunTime. The two values are read separately, and nothing here ties a
         * run time to its error flag.
         */
        @Override
        public Boolean getLastRunHadErrors() {
        return getAutostowfactorfilterLastRunHadErrors();
    }
        @Override
        public Date getLastRunTime(){
            return getAutostowfactorfilterLastRunTime();
        }
    @Override
    public String getTurnOverTime(){
        return getAutostowfactorfilterTurnOverTime();
    }

        @Override
        public Boolean getIsTwinUp() {
            return getAutostowfactorfilterIsTwinUp();
        }

        @Override
        public Long getEmtTimeHorizonMin(){
            return getAutostowfactorfilterEmtTimeHorizonMin();
        }
    
    /**
     * Gives back the yard set by the Yard constructor or by setYard, whichever ran last, since
     * both write through the same inherited setter.
     */
    @Override
    public Yard getYard() {
       return(getAutostowfactorfilterYard());
    }

    /**
     * Each of these overdimension getters returns the stored String as it is, so callers must
     * convert the text themselves before treating it as a number.
     */
    @Override
    public String getODLeftCm() {
        return getAutostowfactorfilterODLeftCm();
    }

    @Override
    public String getODRightCm() {
        return getAutostowfactorfilterODRightCm();
    }

    @Override
    public String getODFwdCm() {
        return getAutostowfactorfilterODFwdCm();
    }

    @Override
    public String getODAftCm() {
        return getAutostowfactorfilterODAftCm();
    }

    @Override
    public String getODHighCm() {
        return getAutostowfactorfilterODHighCm();
    }

}
