package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CheStatusEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.services.business.event.EventEcAlarm;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the host framework: a piece of container handling equipment (crane, straddle, truck...) of a yard, with its state as XPS reports it, kept by the stand-in persistence. */
public class Che extends HibernatingEntity {

  private Long cheGkey;

  public Long getCheGkey() {
    return cheGkey;
  }

  public void setCheGkey(Long inCheGkey) {
    cheGkey = inCheGkey;
  }

  public Serializable getPrimaryKey() {
    return cheGkey;
  }

  private Long cheId;
  private Long chePkey;
  private String cheShortName;
  private String cheFullName;
  private Yard cheYard;
  private CheKindEnum cheKindEnum;
  private CheStatusEnum cheStatusEnum;
  private PointOfWork chePointOfWork;
  private String cheLoginName;
  private String cheAttachedChassisId;
  private Long cheClerkPowReference;
  private String cheClerkVesselCode;
  private Boolean cheFirstLiftTookPlace = Boolean.FALSE;
  private Boolean cheIsInJobStepMode = Boolean.FALSE;
  private CheJobStepStateEnum cheJobStepStateEnum;
  private LocPosition cheLastKnownLocPos;
  private String cheLastPosition;
  private Long cheLastWorkInstructionReference;
  private Boolean cheIsAutomated = Boolean.FALSE;
  private Boolean cheHasActiveAlarm;
  private Long hasTrailer;

  public Long getCheId() {
    return cheId;
  }

  public void setCheId(Long inValue) {
    cheId = inValue;
  }

  public Long getChePkey() {
    return chePkey;
  }

  public void setChePkey(Long inValue) {
    chePkey = inValue;
  }

  public String getCheShortName() {
    return cheShortName;
  }

  public void setCheShortName(String inValue) {
    cheShortName = inValue;
  }

  public String getCheFullName() {
    return cheFullName;
  }

  public void setCheFullName(String inValue) {
    cheFullName = inValue;
  }

  public Yard getCheYard() {
    return cheYard;
  }

  public void setCheYard(Yard inValue) {
    cheYard = inValue;
  }

  public CheKindEnum getCheKindEnum() {
    return cheKindEnum;
  }

  public void setCheKindEnum(CheKindEnum inValue) {
    cheKindEnum = inValue;
  }

  public CheStatusEnum getCheStatusEnum() {
    return cheStatusEnum;
  }

  public void setCheStatusEnum(CheStatusEnum inValue) {
    cheStatusEnum = inValue;
  }

  public PointOfWork getChePointOfWork() {
    return chePointOfWork;
  }

  public void setChePointOfWork(PointOfWork inValue) {
    chePointOfWork = inValue;
  }

  public String getCheLoginName() {
    return cheLoginName;
  }

  public void setCheLoginName(String inValue) {
    cheLoginName = inValue;
  }

  public String getCheAttachedChassisId() {
    return cheAttachedChassisId;
  }

  public void setCheAttachedChassisId(String inValue) {
    cheAttachedChassisId = inValue;
  }

  public Long getCheClerkPowReference() {
    return cheClerkPowReference;
  }

  public void setCheClerkPowReference(Long inValue) {
    cheClerkPowReference = inValue;
  }

  public String getCheClerkVesselCode() {
    return cheClerkVesselCode;
  }

  public void setCheClerkVesselCode(String inValue) {
    cheClerkVesselCode = inValue;
  }

  public Boolean getCheFirstLiftTookPlace() {
    return cheFirstLiftTookPlace;
  }

  public void setCheFirstLiftTookPlace(Boolean inValue) {
    cheFirstLiftTookPlace = inValue;
  }

  public Boolean getCheIsInJobStepMode() {
    return cheIsInJobStepMode;
  }

  public void setCheIsInJobStepMode(Boolean inValue) {
    cheIsInJobStepMode = inValue;
  }

  public CheJobStepStateEnum getCheJobStepStateEnum() {
    return cheJobStepStateEnum;
  }

  public void setCheJobStepStateEnum(CheJobStepStateEnum inValue) {
    cheJobStepStateEnum = inValue;
  }

  public LocPosition getCheLastKnownLocPos() {
    return cheLastKnownLocPos;
  }

  public void setCheLastKnownLocPos(LocPosition inValue) {
    cheLastKnownLocPos = inValue;
  }

  public String getCheLastPosition() {
    return cheLastPosition;
  }

  public void setCheLastPosition(String inValue) {
    cheLastPosition = inValue;
  }

  public Long getCheLastWorkInstructionReference() {
    return cheLastWorkInstructionReference;
  }

  public void setCheLastWorkInstructionReference(Long inValue) {
    cheLastWorkInstructionReference = inValue;
  }

  public Boolean getCheIsAutomated() {
    return cheIsAutomated;
  }

  public void setCheIsAutomated(Boolean inValue) {
    cheIsAutomated = inValue;
  }

  public Boolean getCheHasActiveAlarm() {
    return cheHasActiveAlarm;
  }

  public void setCheHasActiveAlarm(Boolean inValue) {
    cheHasActiveAlarm = inValue;
  }

  public Long getHasTrailer() {
    return hasTrailer;
  }

  public void setHasTrailer(Long inValue) {
    hasTrailer = inValue;
  }
  /** The kinds of automated horizontal transport. */
  public static final List<CheKindEnum> AHT_CHE_KINDS = Arrays.asList(CheKindEnum.AGV, CheKindEnum.ASH);

  public CheKindEnum getCheKind() {
    return cheKindEnum;
  }

  public void updateCheKindEnum(CheKindEnum inKind) {
    cheKindEnum = inKind;
  }

  public void updateHasActiveAlarm(boolean inActive) {
    cheHasActiveAlarm = inActive;
  }

  public List<EventEcAlarm> getCheAlarms() {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EventEcAlarm")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ecalarmChe"), this)));
  }

  public boolean isAutomatedChe() {
    return Boolean.TRUE.equals(cheIsAutomated);
  }

  public boolean isItv() {
    return CheKindEnum.ITV.equals(cheKindEnum);
  }

  public boolean isAutomatedItv() {
    return isItv() && isAutomatedChe();
  }

  public boolean isAutoTruck() {
    return AHT_CHE_KINDS.contains(cheKindEnum) || isAutomatedItv();
  }

  /** A utility truck: a terminal tractor. */
  public boolean isUtrChe() {
    return CheKindEnum.TT.equals(cheKindEnum);
  }

  public static Che hydrate(Serializable inGkey) {
    return HibernateApi.getInstance().load(Che.class, inGkey);
  }

  public static Che findByPkey(Serializable inYardGkey, Long inPkey) {
    return (Che) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("Che")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cheYard.yrdGkey"), inYardGkey))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("chePkey"), inPkey)));
  }

  public static Che findChe(Long inCheId, Yard inYard) {
    return (Che) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("Che")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cheYard"), inYard))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cheId"), inCheId)));
  }

  public static Che findCheByShortName(String inShortName, Yard inYard) {
    return (Che) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("Che")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cheYard"), inYard))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cheShortName"), inShortName)));
  }

  public static Che findOrCreateChe(Long inCheId, Yard inYard) {
    Che che = findChe(inCheId, inYard);
    if (che == null) {
      che = new Che();
      che.setCheId(inCheId);
      che.setChePkey(inCheId);
      che.setCheShortName(String.valueOf(inCheId));
      che.setCheYard(inYard);
      HibernateApi.getInstance().save(che);
    }
    return che;
  }

  /** The CHE of that short name, created (with the next free id) when there is none and creation is asked for. */
  public static Che findOrCreateChe(String inShortName, Yard inYard, boolean inCreate) {
    Che che = findCheByShortName(inShortName, inYard);
    if (che == null && inCreate) {
      long maxId = 0;
      for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Che")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cheYard"), inYard)))) {
        Long id = ((Che) o).getCheId();
        maxId = id == null ? maxId : Math.max(maxId, id);
      }
      che = new Che();
      che.setCheId(maxId + 1);
      che.setChePkey(maxId + 1);
      che.setCheShortName(inShortName);
      che.setCheFullName(inShortName);
      che.setCheYard(inYard);
      HibernateApi.getInstance().save(che);
    }
    return che;
  }

  /** The point of work of the CHE: the one it is set to, else the one of its id in its yard. */
  public static PointOfWork findChePointOfWork(Che inChe) {
    if (inChe == null) {
      return null;
    }
    PointOfWork pow = inChe.getChePointOfWork();
    return pow != null || inChe.getCheYard() == null ? pow : PointOfWork.findPointOfWorkByCheId(inChe.getCheId(), inChe.getCheYard().getYrdGkey());
  }
}
