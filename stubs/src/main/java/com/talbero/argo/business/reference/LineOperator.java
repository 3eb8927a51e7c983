package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.model.EntityMappingPredicate;
import com.talbero.framework.util.ValueHolder;

import java.util.Date;

/** Stand-in for the host framework: a line operator, a business unit of role LINEOP with its line settings, kept by the stand-in persistence. */
public class LineOperator extends ScopedBizUnit {

  private Boolean lineopBkgAdhoc = Boolean.FALSE;
  private EntityMappingPredicate lineopDemurrageRules;
  private EntityMappingPredicate lineopLineDemurrageRules;
  private EntityMappingPredicate lineopPowerRules;
  private Boolean lineopOrderItemNotUnique = Boolean.FALSE;
  private Boolean lineopPropagateReeferChanges = Boolean.FALSE;
  private Integer lineopReeferOffPowerTimeLimit;
  private Date lineopReeferTimeMonitor1;
  private Date lineopReeferTimeMonitor2;
  private Date lineopReeferTimeMonitor3;
  private Date lineopReeferTimeMonitor4;
  private Boolean lineopStopRtgUpdates;
  private Boolean lineopUsePinNbr = Boolean.FALSE;
  private ValueHolder lineStorageRuleDto;

  public Boolean getLineopBkgAdhoc() {
    return lineopBkgAdhoc;
  }

  public void setLineopBkgAdhoc(Boolean inValue) {
    lineopBkgAdhoc = inValue;
  }

  public EntityMappingPredicate getLineopDemurrageRules() {
    return lineopDemurrageRules;
  }

  public void setLineopDemurrageRules(EntityMappingPredicate inValue) {
    lineopDemurrageRules = inValue;
  }

  public EntityMappingPredicate getLineopLineDemurrageRules() {
    return lineopLineDemurrageRules;
  }

  public void setLineopLineDemurrageRules(EntityMappingPredicate inValue) {
    lineopLineDemurrageRules = inValue;
  }

  public EntityMappingPredicate getLineopPowerRules() {
    return lineopPowerRules;
  }

  public void setLineopPowerRules(EntityMappingPredicate inValue) {
    lineopPowerRules = inValue;
  }

  public Boolean getLineopOrderItemNotUnique() {
    return lineopOrderItemNotUnique;
  }

  public void setLineopOrderItemNotUnique(Boolean inValue) {
    lineopOrderItemNotUnique = inValue;
  }

  public Boolean getLineopPropagateReeferChanges() {
    return lineopPropagateReeferChanges;
  }

  public void setLineopPropagateReeferChanges(Boolean inValue) {
    lineopPropagateReeferChanges = inValue;
  }

  public Integer getLineopReeferOffPowerTimeLimit() {
    return lineopReeferOffPowerTimeLimit;
  }

  public void setLineopReeferOffPowerTimeLimit(Integer inValue) {
    lineopReeferOffPowerTimeLimit = inValue;
  }

  public Date getLineopReeferTimeMonitor1() {
    return lineopReeferTimeMonitor1;
  }

  public void setLineopReeferTimeMonitor1(Date inValue) {
    lineopReeferTimeMonitor1 = inValue;
  }

  public Date getLineopReeferTimeMonitor2() {
    return lineopReeferTimeMonitor2;
  }

  public void setLineopReeferTimeMonitor2(Date inValue) {
    lineopReeferTimeMonitor2 = inValue;
  }

  public Date getLineopReeferTimeMonitor3() {
    return lineopReeferTimeMonitor3;
  }

  public void setLineopReeferTimeMonitor3(Date inValue) {
    lineopReeferTimeMonitor3 = inValue;
  }

  public Date getLineopReeferTimeMonitor4() {
    return lineopReeferTimeMonitor4;
  }

  public void setLineopReeferTimeMonitor4(Date inValue) {
    lineopReeferTimeMonitor4 = inValue;
  }

  public Boolean getLineopStopRtgUpdates() {
    return lineopStopRtgUpdates;
  }

  public void setLineopStopRtgUpdates(Boolean inValue) {
    lineopStopRtgUpdates = inValue;
  }

  public Boolean getLineopUsePinNbr() {
    return lineopUsePinNbr;
  }

  public void setLineopUsePinNbr(Boolean inValue) {
    lineopUsePinNbr = inValue;
  }

  public ValueHolder getLineStorageRuleDto() {
    return lineStorageRuleDto;
  }

  public void setLineStorageRuleDto(ValueHolder inValue) {
    lineStorageRuleDto = inValue;
    lineopDemurrageRules = inValue == null ? null : new EntityMappingPredicate(inValue);
  }

  private static final String UNKNOWN_ID = "UNK";

  public boolean isPropagateChangesChecked() {
    return Boolean.TRUE.equals(lineopPropagateReeferChanges);
  }

  public static LineOperator findLineOperatorById(String inId) {
    return (LineOperator) findScopedBizUnit(inId, BizRoleEnum.LINEOP);
  }

  public static LineOperator findOrCreateLineOperator(String inId) {
    return (LineOperator) findOrCreateScopedBizUnit(inId, BizRoleEnum.LINEOP);
  }

  public static LineOperator findOrCreateLineOperatorProxy(String inId) {
    return findOrCreateLineOperator(inId);
  }

  public static LineOperator getUnknownLineOperator() {
    return findOrCreateLineOperator(UNKNOWN_ID);
  }

  public static boolean isUnknownLineOperator(ScopedBizUnit inBzu) {
    return inBzu == null || UNKNOWN_ID.equals(inBzu.getBzuId());
  }

  public static LineOperator resolveLineOprFromScopedBizUnit(ScopedBizUnit inBzu) {
    if (inBzu == null || inBzu instanceof LineOperator) {
      return (LineOperator) inBzu;
    }
    return findLineOperatorById(inBzu.getBzuId());
  }

  private ValueHolder lineLineStorageRuleDto;
  private ValueHolder linePowerRuleDto;

  public ValueHolder getLineLineStorageRuleDto() {
    return lineLineStorageRuleDto;
  }

  public void setLineLineStorageRuleDto(ValueHolder inValue) {
    lineLineStorageRuleDto = inValue;
    lineopLineDemurrageRules = inValue == null ? null : new EntityMappingPredicate(inValue);
  }

  public ValueHolder getLinePowerRuleDto() {
    return linePowerRuleDto;
  }

  public void setLinePowerRuleDto(ValueHolder inValue) {
    linePowerRuleDto = inValue;
    lineopPowerRules = inValue == null ? null : new EntityMappingPredicate(inValue);
  }
}
