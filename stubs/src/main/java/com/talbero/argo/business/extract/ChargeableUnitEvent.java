package com.talbero.argo.business.extract;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.services.IServiceExtract;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the host framework: a chargeable unit event of the billing extract (storage, reefer, line storage or a billable unit event), kept by the stand-in persistence. */
public class ChargeableUnitEvent extends HibernatingEntity implements IServiceExtract {

  private Long bexuGkey;
  private Long bexuSourceGkey;
  private Long bexuUnitGkey;
  private Long bexuUfvGkey;
  private Long bexuBundleUfvGkey;
  private String bexuBundleUnitId;
  private String bexuEventType;
  private String bexuStatus = "QUEUED";
  private Facility bexuFacility;
  private String bexuCategory;
  private String bexuDrayStatus;
  private String bexuFreightKind;
  private String bexuEqId;
  private String bexuEqSubClass;
  private String bexuEqOwnerId;
  private String bexuIsoCode;
  private String bexuIsoGroup;
  private String bexuIsoHeight;
  private String bexuIsoLength;
  private String bexuLineOperatorId;
  private Date bexuEventStartTime;
  private Date bexuEventEndTime;
  private Date bexuRuleStartDay;
  private Date bexuRuleEndDay;
  private Date bexuPaidThruDay;
  private Date bexuUfvTimeIn;
  private Date bexuUfvTimeOut;
  private Double bexuQuantity;
  private String bexuQuantityUnit;
  private Boolean bexuIsHazardous;
  private Boolean bexuIsOog;
  private Boolean bexuIsRefrigerated;
  private Boolean bexuIsBundle;
  private String bexuIbVisitId;
  private String bexuIbLocType;
  private String bexuIbCarrierLineId;
  private String bexuIbVesselLloydsId;
  private String bexuObId;
  private String bexuObLocType;
  private String bexuObCarrierLineId;
  private String bexuObVesselLloydsId;
  private Date bexuObCarrierATA;
  private String bexuObintendedId;
  private String bexuObintendedCarrierLineId;
  private Date bexuObintendedCarrierATA;
  private String bexuPol1;
  private String bexuPod1;
  private String bexuOpl;
  private String bexuFmPosLocId;
  private Long bexuRehandleCount;
  private String bexuRestowType;
  private String bexuRestowReason;
  private Double bexuVerifiedGrossMass;
  private String bexuVgmVerifierEntity;
  private String bexuFlexString01;
  private String bexuFlexString02;
  private String bexuFlexString03;
  private Long bexuFlexLong01;
  private Long bexuFlexLong02;
  private Long bexuGuaranteeGkey;
  private String bexuGuaranteeId;
  private String bexuGuaranteeParty;
  private Date bexuGuaranteeThruDay;
  private Boolean bexuIsOverrideValue;
  private Double bexuOverrideValue;
  private String bexuOverrideValueType;
  private String bexuPayeeCustomerId;
  private BizRoleEnum bexuPayeeRole;
  private Long bexuBatchId;
  private String bexuLastDraftInvNbr;
  private Date bexuCreated;
  private Date bexuChanged;

  public Serializable getPrimaryKey() {
    return bexuGkey;
  }

  public Long getBexuGkey() {
    return bexuGkey;
  }

  public void setBexuGkey(Long inValue) {
    bexuGkey = inValue;
  }

  public Long getBexuSourceGkey() {
    return bexuSourceGkey;
  }

  public void setBexuSourceGkey(Long inValue) {
    bexuSourceGkey = inValue;
  }

  public Long getBexuUnitGkey() {
    return bexuUnitGkey;
  }

  public void setBexuUnitGkey(Long inValue) {
    bexuUnitGkey = inValue;
  }

  public Long getBexuUfvGkey() {
    return bexuUfvGkey;
  }

  public void setBexuUfvGkey(Long inValue) {
    bexuUfvGkey = inValue;
  }

  public Long getBexuBundleUfvGkey() {
    return bexuBundleUfvGkey;
  }

  public void setBexuBundleUfvGkey(Long inValue) {
    bexuBundleUfvGkey = inValue;
  }

  public String getBexuBundleUnitId() {
    return bexuBundleUnitId;
  }

  public void setBexuBundleUnitId(String inValue) {
    bexuBundleUnitId = inValue;
  }

  public String getBexuEventType() {
    return bexuEventType;
  }

  public void setBexuEventType(String inValue) {
    bexuEventType = inValue;
  }

  public String getBexuStatus() {
    return bexuStatus;
  }

  public void setBexuStatus(String inValue) {
    bexuStatus = inValue;
  }

  public Facility getBexuFacility() {
    return bexuFacility;
  }

  public void setBexuFacility(Facility inValue) {
    bexuFacility = inValue;
  }

  public String getBexuCategory() {
    return bexuCategory;
  }

  public void setBexuCategory(String inValue) {
    bexuCategory = inValue;
  }

  public String getBexuDrayStatus() {
    return bexuDrayStatus;
  }

  public void setBexuDrayStatus(String inValue) {
    bexuDrayStatus = inValue;
  }

  public String getBexuFreightKind() {
    return bexuFreightKind;
  }

  public void setBexuFreightKind(String inValue) {
    bexuFreightKind = inValue;
  }

  public String getBexuEqId() {
    return bexuEqId;
  }

  public void setBexuEqId(String inValue) {
    bexuEqId = inValue;
  }

  public String getBexuEqSubClass() {
    return bexuEqSubClass;
  }

  public void setBexuEqSubClass(String inValue) {
    bexuEqSubClass = inValue;
  }

  public String getBexuEqOwnerId() {
    return bexuEqOwnerId;
  }

  public void setBexuEqOwnerId(String inValue) {
    bexuEqOwnerId = inValue;
  }

  public String getBexuIsoCode() {
    return bexuIsoCode;
  }

  public void setBexuIsoCode(String inValue) {
    bexuIsoCode = inValue;
  }

  public String getBexuIsoGroup() {
    return bexuIsoGroup;
  }

  public void setBexuIsoGroup(String inValue) {
    bexuIsoGroup = inValue;
  }

  public String getBexuIsoHeight() {
    return bexuIsoHeight;
  }

  public void setBexuIsoHeight(String inValue) {
    bexuIsoHeight = inValue;
  }

  public String getBexuIsoLength() {
    return bexuIsoLength;
  }

  public void setBexuIsoLength(String inValue) {
    bexuIsoLength = inValue;
  }

  public String getBexuLineOperatorId() {
    return bexuLineOperatorId;
  }

  public void setBexuLineOperatorId(String inValue) {
    bexuLineOperatorId = inValue;
  }

  public Date getBexuEventStartTime() {
    return bexuEventStartTime;
  }

  public void setBexuEventStartTime(Date inValue) {
    bexuEventStartTime = inValue;
  }

  public Date getBexuEventEndTime() {
    return bexuEventEndTime;
  }

  public void setBexuEventEndTime(Date inValue) {
    bexuEventEndTime = inValue;
  }

  public Date getBexuRuleStartDay() {
    return bexuRuleStartDay;
  }

  public void setBexuRuleStartDay(Date inValue) {
    bexuRuleStartDay = inValue;
  }

  public Date getBexuRuleEndDay() {
    return bexuRuleEndDay;
  }

  public void setBexuRuleEndDay(Date inValue) {
    bexuRuleEndDay = inValue;
  }

  public Date getBexuPaidThruDay() {
    return bexuPaidThruDay;
  }

  public void setBexuPaidThruDay(Date inValue) {
    bexuPaidThruDay = inValue;
  }

  public Date getBexuUfvTimeIn() {
    return bexuUfvTimeIn;
  }

  public void setBexuUfvTimeIn(Date inValue) {
    bexuUfvTimeIn = inValue;
  }

  public Date getBexuUfvTimeOut() {
    return bexuUfvTimeOut;
  }

  public void setBexuUfvTimeOut(Date inValue) {
    bexuUfvTimeOut = inValue;
  }

  public Double getBexuQuantity() {
    return bexuQuantity;
  }

  public void setBexuQuantity(Double inValue) {
    bexuQuantity = inValue;
  }

  public String getBexuQuantityUnit() {
    return bexuQuantityUnit;
  }

  public void setBexuQuantityUnit(String inValue) {
    bexuQuantityUnit = inValue;
  }

  public Boolean getBexuIsHazardous() {
    return bexuIsHazardous;
  }

  public void setBexuIsHazardous(Boolean inValue) {
    bexuIsHazardous = inValue;
  }

  public Boolean getBexuIsOog() {
    return bexuIsOog;
  }

  public void setBexuIsOog(Boolean inValue) {
    bexuIsOog = inValue;
  }

  public Boolean getBexuIsRefrigerated() {
    return bexuIsRefrigerated;
  }

  public void setBexuIsRefrigerated(Boolean inValue) {
    bexuIsRefrigerated = inValue;
  }

  public Boolean getBexuIsBundle() {
    return bexuIsBundle;
  }

  public void setBexuIsBundle(Boolean inValue) {
    bexuIsBundle = inValue;
  }

  public String getBexuIbVisitId() {
    return bexuIbVisitId;
  }

  public void setBexuIbVisitId(String inValue) {
    bexuIbVisitId = inValue;
  }

  public String getBexuIbLocType() {
    return bexuIbLocType;
  }

  public void setBexuIbLocType(String inValue) {
    bexuIbLocType = inValue;
  }

  public String getBexuIbCarrierLineId() {
    return bexuIbCarrierLineId;
  }

  public void setBexuIbCarrierLineId(String inValue) {
    bexuIbCarrierLineId = inValue;
  }

  public String getBexuIbVesselLloydsId() {
    return bexuIbVesselLloydsId;
  }

  public void setBexuIbVesselLloydsId(String inValue) {
    bexuIbVesselLloydsId = inValue;
  }

  public String getBexuObId() {
    return bexuObId;
  }

  public void setBexuObId(String inValue) {
    bexuObId = inValue;
  }

  public String getBexuObLocType() {
    return bexuObLocType;
  }

  public void setBexuObLocType(String inValue) {
    bexuObLocType = inValue;
  }

  public String getBexuObCarrierLineId() {
    return bexuObCarrierLineId;
  }

  public void setBexuObCarrierLineId(String inValue) {
    bexuObCarrierLineId = inValue;
  }

  public String getBexuObVesselLloydsId() {
    return bexuObVesselLloydsId;
  }

  public void setBexuObVesselLloydsId(String inValue) {
    bexuObVesselLloydsId = inValue;
  }

  public Date getBexuObCarrierATA() {
    return bexuObCarrierATA;
  }

  public void setBexuObCarrierATA(Date inValue) {
    bexuObCarrierATA = inValue;
  }

  public String getBexuObintendedId() {
    return bexuObintendedId;
  }

  public void setBexuObintendedId(String inValue) {
    bexuObintendedId = inValue;
  }

  public String getBexuObintendedCarrierLineId() {
    return bexuObintendedCarrierLineId;
  }

  public void setBexuObintendedCarrierLineId(String inValue) {
    bexuObintendedCarrierLineId = inValue;
  }

  public Date getBexuObintendedCarrierATA() {
    return bexuObintendedCarrierATA;
  }

  public void setBexuObintendedCarrierATA(Date inValue) {
    bexuObintendedCarrierATA = inValue;
  }

  public String getBexuPol1() {
    return bexuPol1;
  }

  public void setBexuPol1(String inValue) {
    bexuPol1 = inValue;
  }

  public String getBexuPod1() {
    return bexuPod1;
  }

  public void setBexuPod1(String inValue) {
    bexuPod1 = inValue;
  }

  public String getBexuOpl() {
    return bexuOpl;
  }

  public void setBexuOpl(String inValue) {
    bexuOpl = inValue;
  }

  public String getBexuFmPosLocId() {
    return bexuFmPosLocId;
  }

  public void setBexuFmPosLocId(String inValue) {
    bexuFmPosLocId = inValue;
  }

  public Long getBexuRehandleCount() {
    return bexuRehandleCount;
  }

  public void setBexuRehandleCount(Long inValue) {
    bexuRehandleCount = inValue;
  }

  public String getBexuRestowType() {
    return bexuRestowType;
  }

  public void setBexuRestowType(String inValue) {
    bexuRestowType = inValue;
  }

  public String getBexuRestowReason() {
    return bexuRestowReason;
  }

  public void setBexuRestowReason(String inValue) {
    bexuRestowReason = inValue;
  }

  public Double getBexuVerifiedGrossMass() {
    return bexuVerifiedGrossMass;
  }

  public void setBexuVerifiedGrossMass(Double inValue) {
    bexuVerifiedGrossMass = inValue;
  }

  public String getBexuVgmVerifierEntity() {
    return bexuVgmVerifierEntity;
  }

  public void setBexuVgmVerifierEntity(String inValue) {
    bexuVgmVerifierEntity = inValue;
  }

  public String getBexuFlexString01() {
    return bexuFlexString01;
  }

  public void setBexuFlexString01(String inValue) {
    bexuFlexString01 = inValue;
  }

  public String getBexuFlexString02() {
    return bexuFlexString02;
  }

  public void setBexuFlexString02(String inValue) {
    bexuFlexString02 = inValue;
  }

  public String getBexuFlexString03() {
    return bexuFlexString03;
  }

  public void setBexuFlexString03(String inValue) {
    bexuFlexString03 = inValue;
  }

  public Long getBexuFlexLong01() {
    return bexuFlexLong01;
  }

  public void setBexuFlexLong01(Long inValue) {
    bexuFlexLong01 = inValue;
  }

  public Long getBexuFlexLong02() {
    return bexuFlexLong02;
  }

  public void setBexuFlexLong02(Long inValue) {
    bexuFlexLong02 = inValue;
  }

  public Long getBexuGuaranteeGkey() {
    return bexuGuaranteeGkey;
  }

  public void setBexuGuaranteeGkey(Long inValue) {
    bexuGuaranteeGkey = inValue;
  }

  public String getBexuGuaranteeId() {
    return bexuGuaranteeId;
  }

  public void setBexuGuaranteeId(String inValue) {
    bexuGuaranteeId = inValue;
  }

  public String getBexuGuaranteeParty() {
    return bexuGuaranteeParty;
  }

  public void setBexuGuaranteeParty(String inValue) {
    bexuGuaranteeParty = inValue;
  }

  public Date getBexuGuaranteeThruDay() {
    return bexuGuaranteeThruDay;
  }

  public void setBexuGuaranteeThruDay(Date inValue) {
    bexuGuaranteeThruDay = inValue;
  }

  public Boolean getBexuIsOverrideValue() {
    return bexuIsOverrideValue;
  }

  public void setBexuIsOverrideValue(Boolean inValue) {
    bexuIsOverrideValue = inValue;
  }

  public Double getBexuOverrideValue() {
    return bexuOverrideValue;
  }

  public void setBexuOverrideValue(Double inValue) {
    bexuOverrideValue = inValue;
  }

  public String getBexuOverrideValueType() {
    return bexuOverrideValueType;
  }

  public void setBexuOverrideValueType(String inValue) {
    bexuOverrideValueType = inValue;
  }

  public String getBexuPayeeCustomerId() {
    return bexuPayeeCustomerId;
  }

  public void setBexuPayeeCustomerId(String inValue) {
    bexuPayeeCustomerId = inValue;
  }

  public BizRoleEnum getBexuPayeeRole() {
    return bexuPayeeRole;
  }

  public void setBexuPayeeRole(BizRoleEnum inValue) {
    bexuPayeeRole = inValue;
  }

  public Long getBexuBatchId() {
    return bexuBatchId;
  }

  public void setBexuBatchId(Long inValue) {
    bexuBatchId = inValue;
  }

  public String getBexuLastDraftInvNbr() {
    return bexuLastDraftInvNbr;
  }

  public void setBexuLastDraftInvNbr(String inValue) {
    bexuLastDraftInvNbr = inValue;
  }

  public Date getBexuCreated() {
    return bexuCreated;
  }

  public void setBexuCreated(Date inValue) {
    bexuCreated = inValue;
  }

  public Date getBexuChanged() {
    return bexuChanged;
  }

  public void setBexuChanged(Date inValue) {
    bexuChanged = inValue;
  }

  public static ChargeableUnitEvent create(Long inUfvGkey, Operator inOperator) {
    ChargeableUnitEvent cue = new ChargeableUnitEvent();
    cue.setBexuUfvGkey(inUfvGkey);
    cue.setBexuCreated(new Date());
    HibernateApi.getInstance().save(cue);
    return cue;
  }

  public static ChargeableUnitEvent hydrate(Serializable inGkey) {
    return HibernateApi.getInstance().load(ChargeableUnitEvent.class, inGkey);
  }

  /** The event a guarantee is applied to. */
  public static ChargeableUnitEvent getCUErecordForGuarantee(Guarantee inGnte) {
    Long gkey = inGnte.getGnteAppliedToPrimaryKey();
    return gkey == null ? null : HibernateApi.getInstance().get(ChargeableUnitEvent.class, gkey);
  }

  /** Whether an event of the type extracted from that source (event) has one of the statuses. */
  public static boolean isCUEExistsByStatus(Serializable inSourceGkey, String inEventType, String[] inStatuses) {
    return HibernateApi.getInstance().existsByDomainQuery(QueryUtils.createDomainQuery("ChargeableUnitEvent")
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_SOURCE_GKEY, inSourceGkey))
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, inEventType))
        .addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_STATUS, Arrays.asList(inStatuses))));
  }

  public Set<Guarantee> getBexuGuarantees() {
    return new HashSet<Guarantee>(Guarantee.findGuaranteesForCue(this));
  }

  public void purge() {
    HibernateApi.getInstance().delete(this);
  }

  // IServiceExtract

  public Long getEventGkey() {
    return bexuSourceGkey;
  }

  public String getEventType() {
    return bexuEventType;
  }

  public String getServiceId() {
    return bexuEventType;
  }

  public String getServiceEntityId() {
    return bexuEqId;
  }

  public Long getServiceExtractGkey() {
    return bexuGkey;
  }

  public Double getServiceExtractQuantity() {
    return bexuQuantity;
  }

  public String getServiceExtractQuantityUnit() {
    return bexuQuantityUnit;
  }

  public double getNullSafeQuantity() {
    return bexuQuantity == null ? 0.0 : bexuQuantity;
  }

  public Date getOBCarrierATA() {
    return bexuObCarrierATA;
  }

  public String getStatus() {
    return bexuStatus;
  }

  public MetafieldId getStatusFieldId() {
    return ArgoExtractField.BEXU_STATUS;
  }

  public void setStatusCancelled() {
    bexuStatus = "CANCELLED";
  }

  public void setStatusDraft() {
    bexuStatus = "DRAFT";
  }

  /** INVOICED when the whole quantity is invoiced, which is the case for an event without a guarantee; else PARTIAL. */
  public void setStatusInvoicedOrPartial() {
    bexuStatus = bexuGuaranteeGkey == null ? "INVOICED" : "PARTIAL";
  }

  public boolean isInventoryStorageService() {
    return "STORAGE".equals(bexuEventType) || "LINE_STORAGE".equals(bexuEventType);
  }

  public boolean isInventoryReeferService() {
    return "REEFER".equals(bexuEventType);
  }

  /** Storage and reefer events are charged by time (start to end), the others once. */
  public boolean isTimeBasedEvent() {
    return isInventoryStorageService() || isInventoryReeferService();
  }

  private String bexuComplexId;
  private String bexuFacilityId;

  public String getBexuComplexId() {
    return bexuComplexId;
  }

  public void setBexuComplexId(String inValue) {
    bexuComplexId = inValue;
  }

  public String getBexuFacilityId() {
    return bexuFacilityId;
  }

  public void setBexuFacilityId(String inValue) {
    bexuFacilityId = inValue;
  }

  private String bexuBlNbr;
  private String bexuBookingNbr;
  private Double bexuCargoQuantity;
  private String bexuCargoQuantityUnit;
  private String bexuCommodityId;
  private String bexuConsigneeId;
  private String bexuFinalDestination;
  private String bexuFireCode;
  private String bexuFireCodeClass;
  private Date bexuFirstAvailability;
  private String bexuIbintendedCallNbr;
  private Date bexuIbintendedCarrierETA;
  private String bexuIbintendedCarrierLineId;
  private String bexuIbintendedCarrierName;
  private String bexuIbintendedId;
  private String bexuIbintendedServiceId;
  private String bexuIbintendedVesselClassId;
  private String bexuIbintendedVesselType;
  private String bexuIbintendedVisitId;
  private String bexuIbCallNbr;
  private Date bexuIbCarrierATA;
  private Date bexuIbCarrierATD;
  private Date bexuIbCarrierETA;
  private String bexuIbCarrierName;
  private String bexuIbId;
  private String bexuIbServiceId;
  private String bexuIbVesselClassId;
  private String bexuIbVesselType;
  private String bexuImdgClass;
  private String bexuObintendedCallNbr;
  private Date bexuObintendedCarrierATD;
  private Date bexuObintendedCarrierETA;
  private String bexuObintendedCarrierName;
  private String bexuObintendedLocType;
  private String bexuObintendedServiceId;
  private String bexuObintendedVesselClassId;
  private String bexuObintendedVesselType;
  private String bexuObintendedVisitId;
  private String bexuObCallNbr;
  private Date bexuObCarrierATD;
  private Date bexuObCarrierETA;
  private String bexuObCarrierName;
  private String bexuObServiceId;
  private String bexuObVesselClassId;
  private String bexuObVesselType;
  private String bexuObVisitId;
  private String bexuShipperId;
  private String bexuSpecialStow;
  private Double bexuTempRequiredC;
  private Date bexuTimeDischargeComplete;
  private Date bexuTimeFirstFreeDay;
  private Date bexuTimeOfLoading;

  public String getBexuBlNbr() {
    return bexuBlNbr;
  }

  public void setBexuBlNbr(String inValue) {
    bexuBlNbr = inValue;
  }

  public String getBexuBookingNbr() {
    return bexuBookingNbr;
  }

  public void setBexuBookingNbr(String inValue) {
    bexuBookingNbr = inValue;
  }

  public Double getBexuCargoQuantity() {
    return bexuCargoQuantity;
  }

  public void setBexuCargoQuantity(Double inValue) {
    bexuCargoQuantity = inValue;
  }

  public String getBexuCargoQuantityUnit() {
    return bexuCargoQuantityUnit;
  }

  public void setBexuCargoQuantityUnit(String inValue) {
    bexuCargoQuantityUnit = inValue;
  }

  public String getBexuCommodityId() {
    return bexuCommodityId;
  }

  public void setBexuCommodityId(String inValue) {
    bexuCommodityId = inValue;
  }

  public String getBexuConsigneeId() {
    return bexuConsigneeId;
  }

  public void setBexuConsigneeId(String inValue) {
    bexuConsigneeId = inValue;
  }

  public String getBexuFinalDestination() {
    return bexuFinalDestination;
  }

  public void setBexuFinalDestination(String inValue) {
    bexuFinalDestination = inValue;
  }

  public String getBexuFireCode() {
    return bexuFireCode;
  }

  public void setBexuFireCode(String inValue) {
    bexuFireCode = inValue;
  }

  public String getBexuFireCodeClass() {
    return bexuFireCodeClass;
  }

  public void setBexuFireCodeClass(String inValue) {
    bexuFireCodeClass = inValue;
  }

  public Date getBexuFirstAvailability() {
    return bexuFirstAvailability;
  }

  public void setBexuFirstAvailability(Date inValue) {
    bexuFirstAvailability = inValue;
  }

  public String getBexuIbintendedCallNbr() {
    return bexuIbintendedCallNbr;
  }

  public void setBexuIbintendedCallNbr(String inValue) {
    bexuIbintendedCallNbr = inValue;
  }

  public Date getBexuIbintendedCarrierETA() {
    return bexuIbintendedCarrierETA;
  }

  public void setBexuIbintendedCarrierETA(Date inValue) {
    bexuIbintendedCarrierETA = inValue;
  }

  public String getBexuIbintendedCarrierLineId() {
    return bexuIbintendedCarrierLineId;
  }

  public void setBexuIbintendedCarrierLineId(String inValue) {
    bexuIbintendedCarrierLineId = inValue;
  }

  public String getBexuIbintendedCarrierName() {
    return bexuIbintendedCarrierName;
  }

  public void setBexuIbintendedCarrierName(String inValue) {
    bexuIbintendedCarrierName = inValue;
  }

  public String getBexuIbintendedId() {
    return bexuIbintendedId;
  }

  public void setBexuIbintendedId(String inValue) {
    bexuIbintendedId = inValue;
  }

  public String getBexuIbintendedServiceId() {
    return bexuIbintendedServiceId;
  }

  public void setBexuIbintendedServiceId(String inValue) {
    bexuIbintendedServiceId = inValue;
  }

  public String getBexuIbintendedVesselClassId() {
    return bexuIbintendedVesselClassId;
  }

  public void setBexuIbintendedVesselClassId(String inValue) {
    bexuIbintendedVesselClassId = inValue;
  }

  public String getBexuIbintendedVesselType() {
    return bexuIbintendedVesselType;
  }

  public void setBexuIbintendedVesselType(String inValue) {
    bexuIbintendedVesselType = inValue;
  }

  public String getBexuIbintendedVisitId() {
    return bexuIbintendedVisitId;
  }

  public void setBexuIbintendedVisitId(String inValue) {
    bexuIbintendedVisitId = inValue;
  }

  public String getBexuIbCallNbr() {
    return bexuIbCallNbr;
  }

  public void setBexuIbCallNbr(String inValue) {
    bexuIbCallNbr = inValue;
  }

  public Date getBexuIbCarrierATA() {
    return bexuIbCarrierATA;
  }

  public void setBexuIbCarrierATA(Date inValue) {
    bexuIbCarrierATA = inValue;
  }

  public Date getBexuIbCarrierATD() {
    return bexuIbCarrierATD;
  }

  public void setBexuIbCarrierATD(Date inValue) {
    bexuIbCarrierATD = inValue;
  }

  public Date getBexuIbCarrierETA() {
    return bexuIbCarrierETA;
  }

  public void setBexuIbCarrierETA(Date inValue) {
    bexuIbCarrierETA = inValue;
  }

  public String getBexuIbCarrierName() {
    return bexuIbCarrierName;
  }

  public void setBexuIbCarrierName(String inValue) {
    bexuIbCarrierName = inValue;
  }

  public String getBexuIbId() {
    return bexuIbId;
  }

  public void setBexuIbId(String inValue) {
    bexuIbId = inValue;
  }

  public String getBexuIbServiceId() {
    return bexuIbServiceId;
  }

  public void setBexuIbServiceId(String inValue) {
    bexuIbServiceId = inValue;
  }

  public String getBexuIbVesselClassId() {
    return bexuIbVesselClassId;
  }

  public void setBexuIbVesselClassId(String inValue) {
    bexuIbVesselClassId = inValue;
  }

  public String getBexuIbVesselType() {
    return bexuIbVesselType;
  }

  public void setBexuIbVesselType(String inValue) {
    bexuIbVesselType = inValue;
  }

  public String getBexuImdgClass() {
    return bexuImdgClass;
  }

  public void setBexuImdgClass(String inValue) {
    bexuImdgClass = inValue;
  }

  public String getBexuObintendedCallNbr() {
    return bexuObintendedCallNbr;
  }

  public void setBexuObintendedCallNbr(String inValue) {
    bexuObintendedCallNbr = inValue;
  }

  public Date getBexuObintendedCarrierATD() {
    return bexuObintendedCarrierATD;
  }

  public void setBexuObintendedCarrierATD(Date inValue) {
    bexuObintendedCarrierATD = inValue;
  }

  public Date getBexuObintendedCarrierETA() {
    return bexuObintendedCarrierETA;
  }

  public void setBexuObintendedCarrierETA(Date inValue) {
    bexuObintendedCarrierETA = inValue;
  }

  public String getBexuObintendedCarrierName() {
    return bexuObintendedCarrierName;
  }

  public void setBexuObintendedCarrierName(String inValue) {
    bexuObintendedCarrierName = inValue;
  }

  public String getBexuObintendedLocType() {
    return bexuObintendedLocType;
  }

  public void setBexuObintendedLocType(String inValue) {
    bexuObintendedLocType = inValue;
  }

  public String getBexuObintendedServiceId() {
    return bexuObintendedServiceId;
  }

  public void setBexuObintendedServiceId(String inValue) {
    bexuObintendedServiceId = inValue;
  }

  public String getBexuObintendedVesselClassId() {
    return bexuObintendedVesselClassId;
  }

  public void setBexuObintendedVesselClassId(String inValue) {
    bexuObintendedVesselClassId = inValue;
  }

  public String getBexuObintendedVesselType() {
    return bexuObintendedVesselType;
  }

  public void setBexuObintendedVesselType(String inValue) {
    bexuObintendedVesselType = inValue;
  }

  public String getBexuObintendedVisitId() {
    return bexuObintendedVisitId;
  }

  public void setBexuObintendedVisitId(String inValue) {
    bexuObintendedVisitId = inValue;
  }

  public String getBexuObCallNbr() {
    return bexuObCallNbr;
  }

  public void setBexuObCallNbr(String inValue) {
    bexuObCallNbr = inValue;
  }

  public Date getBexuObCarrierATD() {
    return bexuObCarrierATD;
  }

  public void setBexuObCarrierATD(Date inValue) {
    bexuObCarrierATD = inValue;
  }

  public Date getBexuObCarrierETA() {
    return bexuObCarrierETA;
  }

  public void setBexuObCarrierETA(Date inValue) {
    bexuObCarrierETA = inValue;
  }

  public String getBexuObCarrierName() {
    return bexuObCarrierName;
  }

  public void setBexuObCarrierName(String inValue) {
    bexuObCarrierName = inValue;
  }

  public String getBexuObServiceId() {
    return bexuObServiceId;
  }

  public void setBexuObServiceId(String inValue) {
    bexuObServiceId = inValue;
  }

  public String getBexuObVesselClassId() {
    return bexuObVesselClassId;
  }

  public void setBexuObVesselClassId(String inValue) {
    bexuObVesselClassId = inValue;
  }

  public String getBexuObVesselType() {
    return bexuObVesselType;
  }

  public void setBexuObVesselType(String inValue) {
    bexuObVesselType = inValue;
  }

  public String getBexuObVisitId() {
    return bexuObVisitId;
  }

  public void setBexuObVisitId(String inValue) {
    bexuObVisitId = inValue;
  }

  public String getBexuShipperId() {
    return bexuShipperId;
  }

  public void setBexuShipperId(String inValue) {
    bexuShipperId = inValue;
  }

  public String getBexuSpecialStow() {
    return bexuSpecialStow;
  }

  public void setBexuSpecialStow(String inValue) {
    bexuSpecialStow = inValue;
  }

  public Double getBexuTempRequiredC() {
    return bexuTempRequiredC;
  }

  public void setBexuTempRequiredC(Double inValue) {
    bexuTempRequiredC = inValue;
  }

  public Date getBexuTimeDischargeComplete() {
    return bexuTimeDischargeComplete;
  }

  public void setBexuTimeDischargeComplete(Date inValue) {
    bexuTimeDischargeComplete = inValue;
  }

  public Date getBexuTimeFirstFreeDay() {
    return bexuTimeFirstFreeDay;
  }

  public void setBexuTimeFirstFreeDay(Date inValue) {
    bexuTimeFirstFreeDay = inValue;
  }

  public Date getBexuTimeOfLoading() {
    return bexuTimeOfLoading;
  }

  public void setBexuTimeOfLoading(Date inValue) {
    bexuTimeOfLoading = inValue;
  }
}
