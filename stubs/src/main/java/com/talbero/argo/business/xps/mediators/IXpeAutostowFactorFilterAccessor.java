package com.talbero.argo.business.xps.mediators;

import com.talbero.argo.business.model.Yard;

import java.util.Date;
import java.util.List;

/** Stand-in for the host framework: reads the AutostowFactorFilter fields that the XPS cache takes from the module. */
public interface IXpeAutostowFactorFilterAccessor {

  List getTextFields();

  List getWeightArray();

  String getName();

  Long getGkey();

  Long getPkey();

  Long getUserGroup();

  Long getRectLeft();

  Long getRectRight();

  Long getRectTop();

  Long getRectBottom();

  Integer getCategorySet1();

  Integer getCategorySet2();

  Integer getCategorySet3();

  Integer getCategorySet4();

  Integer getCategorySet5();

  Integer getCategorySet6();

  Integer getCategorySet7();

  Integer getCategorySet8();

  Byte getRealPosSet();

  Byte getSeqPosSet();

  Integer getCareBooleans();

  Integer getInclBooleans();

  Integer getCareBooleans2();

  Integer getInclBooleans2();

  Boolean getOnly40();

  Long getFullWarn();

  Long getTierLimit();

  Long getSortCriteria();

  Boolean getDirect();

  Boolean getIgnoreWeightGroups();

  Boolean getSuper();

  Long getVersion();

  Long getWheeledEmpty();

  Long getQuota();

  Long getQuotaPriority();

  Long getWQ();

  Boolean getIsActive();

  Long getLimitNumberPlanned();

  Long getNumOfPlansGenerated();

  String getChassisType();

  Long getPriority();

  Boolean getLastRunHadErrors();

  Date getLastRunTime();

  String getTurnOverTime();

  Boolean getIsTwinUp();

  Long getEmtTimeHorizonMin();

  Yard getYard();

  String getODLeftCm();

  String getODRightCm();

  String getODFwdCm();

  String getODAftCm();

  String getODHighCm();
}
