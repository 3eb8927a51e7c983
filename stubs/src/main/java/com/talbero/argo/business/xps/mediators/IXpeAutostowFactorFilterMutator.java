package com.talbero.argo.business.xps.mediators;

import com.talbero.argo.business.model.Yard;

import java.util.Date;
import java.util.List;

/** Stand-in for the host framework: writes the AutostowFactorFilter fields that the XPS cache hands to the module. */
public interface IXpeAutostowFactorFilterMutator {

  void setName(String inName);

  void setGkey(Long inGkey);

  void setPkey(Long inPkey);

  void setUserGroup(Long inUserGroup);

  void setRectLeft(Long inRectLeft);

  void setRectRight(Long inRectRight);

  void setRectTop(Long inRectTop);

  void setRectBottom(Long inRectBottom);

  void setCategorySet1(Integer inCategorySet1);

  void setCategorySet2(Integer inCategorySet2);

  void setCategorySet3(Integer inCategorySet3);

  void setCategorySet4(Integer inCategorySet4);

  void setCategorySet5(Integer inCategorySet5);

  void setCategorySet6(Integer inCategorySet6);

  void setCategorySet7(Integer inCategorySet7);

  void setCategorySet8(Integer inCategorySet8);

  void setRealPosSet(Byte inRealPosSet);

  void setSeqPosSet(Byte inSeqPosSet);

  void setCareBooleans(Integer inCareBooleans);

  void setInclBooleans(Integer inInclBooleans);

  void setCareBooleans2(Integer inCareBooleans2);

  void setInclBooleans2(Integer inInclBooleans2);

  void setOnly40(Boolean inOnly40);

  void setFullWarn(Long inFullWarn);

  void setTierLimit(Long inTierLimit);

  void setSortCriteria(Long inSortCriteria);

  void setDirect(Boolean inDirect);

  void setIgnoreWeightGroups(Boolean inIgnoreWeightGroups);

  void setSuper(Boolean inSuper);

  void setVersion(Long inVersion);

  void setWheeledEmpty(Long inWheeledEmpty);

  void setQuota(Long inQuota);

  void setQuotaPriority(Long inQuotaPriority);

  void setWQ(Long inWQ);

  void setIsActive(Boolean inIsActive);

  void setLimitNumberPlanned(Long inLimitNumberPlanned);

  void setNumOfPlansGenerated(Long inNumOfPlansGenerated);

  void setChassisType(String inChassisType);

  void setPriority(Long inPriority);

  void setLastRunHadErrors(Boolean inLastRunHadErrors);

  void setLastRunTime(Date inLastRunTime);

  void setTurnOverTime(String inLastRunTime);

  void setIsTwinUp(Boolean inIsTwinUp);

  void setEmtTimeHorizonMin(Long inEmtTimeHorizonMin);

  void setYard(Yard inYard);

  void setTextFields(List inTextFields);

  void setWeightArray(List inWeightArray);

  void setODLeftCm(String inODLeftCm);

  void setODRightCm(String inODRightCm);

  void setODFwdCm(String inODFwdCm);

  void setODAftCm(String inODAftCm);

  void setODHighCm(String inODHighCm);
}
