/*
 * Gives a record whose storage lives in SectionFactorFilterHbr short property names, so code using
 * the accessor, mutator and table-filter interfaces can read and write it without the
 * sectionfactorfilter prefix. Each setter forwards its argument unchanged to the matching prefixed
 * setter, and each getter returns the matching prefixed getter's value. The class holds no state
 * of its own and adds no validation, defaulting or conversion beyond two casts from Collection to
 * List. Writes through either naming reach the same stored value, so callers may mix the two
 * styles.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.mediators.IXpeSectionFactorFilterAccessor;
import com.talbero.argo.business.xps.mediators.IXpeSectionFactorFilterMutator;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements Auditable alongside the interfaces; the audit hook below is the only member that does
 * more than forward to the superclass.
 */
public class SectionFactorFilter extends SectionFactorFilterHbr implements Auditable, IXpeSectionFactorFilterAccessor, IXpeSectionFactorFilterMutator,  IXpsTableFilter {
	/**
	 * Runs only the superclass setup and leaves every property, the yard included, at whatever the
	 * superclass starts with.
	 */
	public SectionFactorFilter() {
		super();
	}

	/**
	 * Chains through the no-argument constructor first so the superclass is set up before the yard
	 * is stored. The NotNull annotation states the expectation, but the body does not check the
	 * argument, so a null yard would be stored as given.
	 */
	public SectionFactorFilter(@NotNull Yard inYard) {
		this();
		setSectionfactorfilterYard(inYard);
	}

	/**
	 * Accepts any Collection but casts it to List before delegating, so callers must pass a List.
	 * Any other Collection, such as a Set, makes the cast throw ClassCastException here. A null
	 * passes the cast and is forwarded as null.
	 */
	public void setSectionfactorfilterTextFields(Collection inSectionFactorFilterTextFields) {
		super.setSectionfactorfilterTextFields((List) inSectionFactorFilterTextFields);
	}

	/**
	 * Same cast rule as the text-field setter: the weight array must arrive as a List or the call
	 * fails with ClassCastException.
	 */
	public void setSectionfactorfilterWtArray(Collection inSectionFactorFilterWtArray) {
		super.setSectionfactorfilterWtArray((List) inSectionFactorFilterWtArray);
	}

	/**
	 * Returns the event it was given without change, so audit records for this object pass through
	 * as the framework built them. Returning null or a different event here would change what the
	 * audit framework receives.
	 */
	public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
		return inAuditEvent;
	}

	/**
	 * From here on each setter is a single forward with no null check, so a null argument reaches
	 * the prefixed setter as is.
	 */
	public void setName(String inName) {
		setSectionfactorfilterName(inName);
	}

	public void setGkey(Long inGkey) {
		setSectionfactorfilterGkey(inGkey);
	}

	public void setPkey(Long inPkey) {
		setSectionfactorfilterPkey(inPkey);
	}

	public void setUserGroup(Long inUserGroup) {
		setSectionfactorfilterUserGroup(inUserGroup);
	}

	/**
	 * The four rectangle bounds are stored independently; nothing here checks that left is below
	 * right or top below bottom.
	 */
	public void setRectLeft(Long inRectLeft) {
		setSectionfactorfilterRectLeft(inRectLeft);
	}

	public void setRectRight(Long inRectRight) {
		setSectionfactorfilterRectRight(inRectRight);
	}

	public void setRectTop(Long inRectTop) {
		setSectionfactorfilterRectTop(inRectTop);
	}

	public void setRectBottom(Long inRectBottom) {
		setSectionfactorfilterRectBottom(inRectBottom);
	}

	/**
	 * Eight numbered category-set values, each forwarded to its own prefixed setter; the number in
	 * the short name always matches the number in the prefixed name.
	 */
	public void setCategorySet1(Integer inCategorySet1) {
		setSectionfactorfilterCategorySet1(inCategorySet1);
	}

	public void setCategorySet2(Integer inCategorySet2) {
		setSectionfactorfilterCategorySet2(inCategorySet2);
	}

	public void setCategorySet3(Integer inCategorySet3) {
		setSectionfactorfilterCategorySet3(inCategorySet3);
	}

	public void setCategorySet4(Integer inCategorySet4) {
		setSectionfactorfilterCategorySet4(inCategorySet4);
	}

	public void setCategorySet5(Integer inCategorySet5) {
		setSectionfactorfilterCategorySet5(inCategorySet5);
	}

	public void setCategorySet6(Integer inCategorySet6) {
		setSectionfactorfilterCategorySet6(inCategorySet6);
	}

	public void setCategorySet7(Integer inCategorySet7) {
		setSectionfactorfilterCategorySet7(inCategorySet7);
	}

	public void setCategorySet8(Integer inCategorySet8) {
		setSectionfactorfilterCategorySet8(inCategorySet8);
	}

	public void setRealPosSet(Byte inRealPosSet) {
		setSectionfactorfilterRealPosSet(inRealPosSet);
	}

	public void setSeqPosSet(Byte inSeqPosSet) {
		setSectionfactorfilterSeqPosSet(inSeqPosSet);
	}

	/**
	 * Care and include values come in two pairs, the second pair suffixed with 2; each is stored
	 * as a separate Integer, and nothing here combines them.
	 */
	public void setCareBooleans(Integer inCareBooleans) {
		setSectionfactorfilterCareBooleans(inCareBooleans);
	}

	public void setInclBooleans(Integer inInclBooleans) {
		setSectionfactorfilterInclBooleans(inInclBooleans);
	}

	public void setCareBooleans2(Integer inCareBooleans2) {
		setSectionfactorfilterCareBooleans2(inCareBooleans2);
	}

	public void setInclBooleans2(Integer inInclBooleans2) {
		setSectionfactorfilterInclBooleans2(inInclBooleans2);
	}

	public void setOnly40(Boolean inOnly40) {
		setSectionfactorfilterOnly40(inOnly40);
	}

	public void setFullWarn(Long inFullWarn) {
		setSectionfactorfilterFullWarn(inFullWarn);
	}

	public void setTierLimit(Long inTierLimit) {
		setSectionfactorfilterTierLimit(inTierLimit);
	}

	public void setSortCriteria(Long inSortCriteria) {
		setSectionfactorfilterSortCriteria(inSortCriteria);
	}

	public void setDirect(Boolean inDirect) {
		setSectionfactorfilterDirect(inDirect);
	}

	public void setIgnoreWeightGroups(Boolean inIgnoreWeightGroups){
		setSectionfactorfilterIgnoreWeightGroups(inIgnoreWeightGroups);
	}

	public void setSuper(Boolean inSuper){
		setSectionfactorfilterSuper(inSuper);
	}

	/**
	 * Sets the version value directly; nothing in this class increments or compares it.
	 */
	public void setVersion(Long inVersion){
		setSectionfactorfilterVersion(inVersion);
	}

	public void setWheeledEmpty(Long inWheeledEmpty){
		setSectionfactorfilterWheeledEmpty(inWheeledEmpty);
	}

	public void setQuota(Long inQuota){
		setSectionfactorfilterQuota(inQuota);
	}

	public void setQuotaPriority(Long inQuotaPriority){
		setSectionfactorfilterQuotaPriority(inQuotaPriority);
	}

	public void setWQ(Long inWQ){
		setSectionfactorfilterWQ(inWQ);
	}

	public void setIsActive(Boolean inIsActive){
		setSectionfactorfilterIsActive(inIsActive);
	}

	public void setLimitNumberPlanned(Long inLimitNumberPlanned){
		setSectionfactorfilterLimitNumberPlanned(inLimitNumberPlanned);
	}

	public void setNumOfPlansGenerated(Long inNumOfPlansGenerated){
		setSectionfactorfilterNumOfPlansGenerated(inNumOfPlansGenerated);
	}

	public void setChassisType(String inChassisType){
		setSectionfactorfilterChassisType(inChassisType);
	}
	
	public void setPriority(Long inPriority) {
		setSectionfactorfilterPriority(inPriority);
	}
	
	public void setLastRunHadErrors(Boolean inLastRunHadErrors) {
		setSectionfactorfilterLastRunHadErrors(inLastRunHadErrors);
	}
	
	/**
	 * Passes the Date reference straight through; this method makes no copy of it.
	 */
	public void setLastRunTime(Date inLastRunTime) {
		setSectionfactorfilterLastRunTime(inLastRunTime);
	}
	
	public void setTurnOverTime(String inTurnOverTime) {
		setSectionfactorfilterTurnOverTime(inTurnOverTime);
	}
	
	public void setIsTwinUp(Boolean inIsTwinUp) {
		setSectionfactorfilterIsTwinUp(inIsTwinUp);
	}
	
	public void setEmtTimeHorizonMin(Long inEmtTimeHorizonMin) {
		setSectionfactorfilterEmtTimeHorizonMin(inEmtTimeHorizonMin);
	}
	
	/**
	 * Writes the same property the Yard constructor fills, so calling this after construction
	 * replaces that yard.
	 */
	public void setYard(Yard inYard) {
		setSectionfactorfilterYard(inYard);
	}

	/**
	 * Takes a List directly, so unlike the Collection overload above no cast is involved; both
	 * paths end at the superclass's text-field setter.
	 */
	public void setTextFields(List inTextFields) {
		setSectionfactorfilterTextFields(inTextFields);
	}

	/**
	 * The short name says WeightArray while the stored property is named WtArray; both refer to
	 * the same list.
	 */
	public void setWeightArray(List inWeightArray) {
		setSectionfactorfilterWtArray(inWeightArray);
	}

	/**
	 * The five OD values are passed as Strings, so no unit conversion or number parsing happens in
	 * this class despite the Cm in the names.
	 */
	public void setODLeftCm(String inODLeftCm) {
		setSectionfactorfilterODLeftCm(inODLeftCm);
	}

	public void setODRightCm(String inODRightCm) {
		setSectionfactorfilterODRightCm(inODRightCm);
	}

	public void setODFwdCm(String inODFwdCm) {
		setSectionfactorfilterODFwdCm(inODFwdCm);
	}

	public void setODAftCm(String inODAftCm) {
		setSectionfactorfilterODAftCm(inODAftCm);
	}

	public void setODHighCm(String inODHighCm) {
		setSectionfactorfilterODHighCm(inODHighCm);
	}

	/**
	 * Getters from here mirror the setters above one for one and return whatever the prefixed
	 * getter returns, with no copying or defaulting in this class.
	 */
	public List getTextFields() {
		return getSectionfactorfilterTextFields();
	}

	/**
	 * Reads the list stored under WtArray, the same one that setWeightArray and the Collection
	 * overload write.
	 */
	public List getWeightArray() {
		return getSectionfactorfilterWtArray();
	}

	public String getName() {
		return getSectionfactorfilterName();
	}

	public Long getGkey() {
		return getSectionfactorfilterGkey();
	}

	public Long getPkey() {
		return getSectionfactorfilterPkey();
	}

	public Long getUserGroup() {
		return getSectionfactorfilterUserGroup();
	}

	public Long getRectLeft() {
		return getSectionfactorfilterRectLeft();
	}

	public Long getRectRight() {
		return getSectionfactorfilterRectRight();
	}

	public Long getRectTop() {
		return getSectionfactorfilterRectTop();
	}

	public Long getRectBottom() {
		return getSectionfactorfilterRectBottom();
	}

	/**
	 * As with the setters, category set N always reads prefixed category set N.
	 */
	public Integer getCategorySet1() {
		return getSectionfactorfilterCategorySet1();
	}

	public Integer getCategorySet2() {
		return getSectionfactorfilterCategorySet2();
	}

	public Integer getCategorySet3() {
		return getSectionfactorfilterCategorySet3();
	}

	public Integer getCategorySet4() {
		return getSectionfactorfilterCategorySet4();
	}

	public Integer getCategorySet5() {
		return getSectionfactorfilterCategorySet5();
	}

	public Integer getCategorySet6() {
		return getSectionfactorfilterCategorySet6();
	}

	public Integer getCategorySet7() {
		return getSectionfactorfilterCategorySet7();
	}

	public Integer getCategorySet8() {
		return getSectionfactorfilterCategorySet8();
	}

	public Byte getRealPosSet() {
		return getSectionfactorfilterRealPosSet();
	}

	public Byte getSeqPosSet() {
		return getSectionfactorfilterSeqPosSet();
	}

	public Integer getCareBooleans() {
		return getSectionfactorfilterCareBooleans();
	}

	public Integer getInclBooleans() {
		return getSectionfactorfilterInclBooleans();
	}

	public Integer getCareBooleans2() {
		return getSectionfactorfilterCareBooleans2();
	}

	public Integer getInclBooleans2() {
		return getSectionfactorfilterInclBooleans2();
	}

	public Boolean getOnly40() {
		return getSectionfactorfilterOnly40();
	}

	public Long getFullWarn() {
		return getSectionfactorfilterFullWarn();
	}

	public Long getTierLimit() {
		return getSectionfactorfilterTierLimit();
	}

	public Long getSortCriteria() {
		return getSectionfactorfilterSortCriteria();
	}

	public Boolean getDirect() {
		return getSectionfactorfilterDirect();
	}

	public Boolean getIgnoreWeightGroups(){
		return getSectionfactorfilterIgnoreWeightGroups();
	}

	public Boolean getSuper(){
		return getSectionfactorfilterSuper();
	}

	public Long getVersion(){
		return getSectionfactorfilterVersion();
	}

	public Long getWheeledEmpty(){
		return getSectionfactorfilterWheeledEmpty();
	}

	public Long getQuota(){
		return getSectionfactorfilterQuota();
	}

	public Long getQuotaPriority(){
		return getSectionfactorfilterQuotaPriority();
	}

	public Long getWQ(){
		return getSectionfactorfilterWQ();
	}

	public Boolean getIsActive(){
		return getSectionfactorfilterIsActive();
	}

	public Long getLimitNumberPlanned(){
		return getSectionfactorfilterLimitNumberPlanned();
	}

	public Long getNumOfPlansGenerated(){
		return getSectionfactorfilterNumOfPlansGenerated();
	}

	public String getChassisType(){
		return getSectionfactorfilterChassisType();
	}
	
	public Long getPriority() {
		return getSectionfactorfilterPriority();
	}

	public Boolean getLastRunHadErrors() {
		return getSectionfactorfilterLastRunHadErrors();
	}

	/**
	 * Returns the Date reference the superclass holds; this method makes no copy.
	 */
	public Date getLastRunTime() {
		return getSectionfactorfilterLastRunTime();
	}

	public String getTurnOverTime() {
		return getSectionfactorfilterTurnOverTime();
	}

	public Boolean getIsTwinUp() {
		return getSectionfactorfilterIsTwinUp();
	}

	public Long getEmtTimeHorizonMin() {
		return getSectionfactorfilterEmtTimeHorizonMin();
	}

	/**
	 * Returns the yard last stored through the Yard constructor, setYard or the prefixed setter,
	 * whichever ran last.
	 */
	public Yard getYard() {
		return getSectionfactorfilterYard();
	}

	public String getODLeftCm() {
		return getSectionfactorfilterODLeftCm();
	}

	public String getODRightCm() {
		return getSectionfactorfilterODRightCm();
	}

	public String getODFwdCm() {
		return getSectionfactorfilterODFwdCm();
	}

	public String getODAftCm() {
		return getSectionfactorfilterODAftCm();
	}

	/**
	 * Last of the getters; like the other OD values it returns the stored String unparsed.
	 */
	public String getODHighCm() {
		return getSectionfactorfilterODHighCm();
	}
}
