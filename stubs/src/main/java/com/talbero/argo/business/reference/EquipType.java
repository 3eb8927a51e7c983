package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipEventsTypeToRecordEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: an equipment type (ISO size-type code) with its dimensions, weights and what a chassis fits, kept by the stand-in persistence. */
public class EquipType extends HibernatingEntity {

  private Long eqtypGkey;
  private String eqtypId;
  private EquipClassEnum eqtypClass;
  private EquipBasicLengthEnum eqtypBasicLength;
  private EquipNominalLengthEnum eqtypNominalLength;
  private EquipNominalHeightEnum eqtypNominalHeight;
  private EquipIsoGroupEnum eqtypIsoGroup;
  private EquipRfrTypeEnum eqtypRfrType;
  private Long eqtypLengthMm;
  private Long eqtypWidthMm;
  private Long eqtypHeightMm;
  private Double eqtypTareWeightKg;
  private Double eqtypSafeWeightKg;
  private String eqtypFeatures;
  private String eqtypSlotLabels;
  private Boolean eqtypFits20 = Boolean.FALSE;
  private Boolean eqtypFits24 = Boolean.FALSE;
  private Boolean eqtypFits30 = Boolean.FALSE;
  private Boolean eqtypFits40 = Boolean.FALSE;
  private Boolean eqtypFits45 = Boolean.FALSE;
  private Boolean eqtypFits48 = Boolean.FALSE;
  private Boolean eqtypFits53 = Boolean.FALSE;
  private Boolean eqtypIsMultiEqAttachAllowed = Boolean.FALSE;
  private LifeCycleStateEnum lifeCycleState = LifeCycleStateEnum.ACTIVE;

  public Serializable getPrimaryKey() {
    return eqtypGkey;
  }

  public Long getEqtypGkey() {
    return eqtypGkey;
  }

  public void setEqtypGkey(Long inValue) {
    eqtypGkey = inValue;
  }

  public String getEqtypId() {
    return eqtypId;
  }

  public void setEqtypId(String inValue) {
    eqtypId = inValue;
  }

  public EquipClassEnum getEqtypClass() {
    return eqtypClass;
  }

  public void setEqtypClass(EquipClassEnum inValue) {
    eqtypClass = inValue;
  }

  public EquipBasicLengthEnum getEqtypBasicLength() {
    return eqtypBasicLength;
  }

  public void setEqtypBasicLength(EquipBasicLengthEnum inValue) {
    eqtypBasicLength = inValue;
  }

  public EquipNominalLengthEnum getEqtypNominalLength() {
    return eqtypNominalLength;
  }

  public void setEqtypNominalLength(EquipNominalLengthEnum inValue) {
    eqtypNominalLength = inValue;
  }

  public EquipNominalHeightEnum getEqtypNominalHeight() {
    return eqtypNominalHeight;
  }

  public void setEqtypNominalHeight(EquipNominalHeightEnum inValue) {
    eqtypNominalHeight = inValue;
  }

  public EquipIsoGroupEnum getEqtypIsoGroup() {
    return eqtypIsoGroup;
  }

  public void setEqtypIsoGroup(EquipIsoGroupEnum inValue) {
    eqtypIsoGroup = inValue;
  }

  public EquipRfrTypeEnum getEqtypRfrType() {
    return eqtypRfrType;
  }

  public void setEqtypRfrType(EquipRfrTypeEnum inValue) {
    eqtypRfrType = inValue;
  }

  public Long getEqtypLengthMm() {
    return eqtypLengthMm;
  }

  public void setEqtypLengthMm(Long inValue) {
    eqtypLengthMm = inValue;
  }

  public Long getEqtypWidthMm() {
    return eqtypWidthMm;
  }

  public void setEqtypWidthMm(Long inValue) {
    eqtypWidthMm = inValue;
  }

  public Long getEqtypHeightMm() {
    return eqtypHeightMm;
  }

  public void setEqtypHeightMm(Long inValue) {
    eqtypHeightMm = inValue;
  }

  public Double getEqtypTareWeightKg() {
    return eqtypTareWeightKg;
  }

  public void setEqtypTareWeightKg(Double inValue) {
    eqtypTareWeightKg = inValue;
  }

  public Double getEqtypSafeWeightKg() {
    return eqtypSafeWeightKg;
  }

  public void setEqtypSafeWeightKg(Double inValue) {
    eqtypSafeWeightKg = inValue;
  }

  public String getEqtypFeatures() {
    return eqtypFeatures;
  }

  public void setEqtypFeatures(String inValue) {
    eqtypFeatures = inValue;
  }

  public String getEqtypSlotLabels() {
    return eqtypSlotLabels;
  }

  public void setEqtypSlotLabels(String inValue) {
    eqtypSlotLabels = inValue;
  }

  public Boolean getEqtypFits20() {
    return eqtypFits20;
  }

  public void setEqtypFits20(Boolean inValue) {
    eqtypFits20 = inValue;
  }

  public Boolean getEqtypFits24() {
    return eqtypFits24;
  }

  public void setEqtypFits24(Boolean inValue) {
    eqtypFits24 = inValue;
  }

  public Boolean getEqtypFits30() {
    return eqtypFits30;
  }

  public void setEqtypFits30(Boolean inValue) {
    eqtypFits30 = inValue;
  }

  public Boolean getEqtypFits40() {
    return eqtypFits40;
  }

  public void setEqtypFits40(Boolean inValue) {
    eqtypFits40 = inValue;
  }

  public Boolean getEqtypFits45() {
    return eqtypFits45;
  }

  public void setEqtypFits45(Boolean inValue) {
    eqtypFits45 = inValue;
  }

  public Boolean getEqtypFits48() {
    return eqtypFits48;
  }

  public void setEqtypFits48(Boolean inValue) {
    eqtypFits48 = inValue;
  }

  public Boolean getEqtypFits53() {
    return eqtypFits53;
  }

  public void setEqtypFits53(Boolean inValue) {
    eqtypFits53 = inValue;
  }

  public Boolean getEqtypIsMultiEqAttachAllowed() {
    return eqtypIsMultiEqAttachAllowed;
  }

  public void setEqtypIsMultiEqAttachAllowed(Boolean inValue) {
    eqtypIsMultiEqAttachAllowed = inValue;
  }

  public LifeCycleStateEnum getLifeCycleState() {
    return lifeCycleState;
  }

  public void setLifeCycleState(LifeCycleStateEnum inValue) {
    lifeCycleState = inValue;
  }

  private static final String UNKNOWN_ID = "UNKN";

  public boolean fits20() {
    return Boolean.TRUE.equals(eqtypFits20);
  }

  public boolean fits24() {
    return Boolean.TRUE.equals(eqtypFits24);
  }

  public boolean fits30() {
    return Boolean.TRUE.equals(eqtypFits30);
  }

  public boolean fits40() {
    return Boolean.TRUE.equals(eqtypFits40);
  }

  public boolean fits45() {
    return Boolean.TRUE.equals(eqtypFits45);
  }

  public boolean fits48() {
    return Boolean.TRUE.equals(eqtypFits48);
  }

  public boolean fits53() {
    return Boolean.TRUE.equals(eqtypFits53);
  }

  public Boolean isMultiEqAttachAllowed() {
    return eqtypIsMultiEqAttachAllowed;
  }

  public double getTareWeightKg() {
    return eqtypTareWeightKg == null ? 0.0 : eqtypTareWeightKg;
  }

  public void setTareKg(double inKg) {
    eqtypTareWeightKg = inKg;
  }

  public void updateChsSlotLabel(String inLabels) {
    eqtypSlotLabels = inLabels;
  }

  public boolean isActive() {
    return !LifeCycleStateEnum.OBSOLETE.equals(getLifeCycleState());
  }

  public boolean isUnknownType() {
    return UNKNOWN_ID.equals(eqtypId);
  }

  public boolean isChassis() {
    return EquipClassEnum.CHASSIS.equals(eqtypClass);
  }

  public boolean isBombCart() {
    return eqtypId != null && eqtypId.startsWith("BC");
  }

  public boolean isCassette() {
    return eqtypId != null && eqtypId.startsWith("CS");
  }

  public boolean isEqualSizeTypeHeight(EquipType inOther) {
    return inOther != null && eqtypNominalLength == inOther.getEqtypNominalLength() && eqtypNominalHeight == inOther.getEqtypNominalHeight()
        && eqtypIsoGroup == inOther.getEqtypIsoGroup();
  }

  public static EquipType hydrate(Serializable inGkey) {
    return HibernateApi.getInstance().load(EquipType.class, inGkey);
  }

  public static EquipType findEquipType(String inId) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EquipType")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqtypId"), inId)));
    return list.isEmpty() ? null : (EquipType) list.get(0);
  }

  public static EquipType findEquipType(Long inHeightMm, Long inWidthMm, EquipNominalLengthEnum inLength, EquipIsoGroupEnum inIsoGroup,
                                        EquipClassEnum inClass) {
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EquipType")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqtypNominalLength"), inLength)))) {
      EquipType type = (EquipType) o;
      if ((inClass == null || inClass.equals(type.getEqtypClass())) && (inIsoGroup == null || inIsoGroup.equals(type.getEqtypIsoGroup()))
          && (inHeightMm == null || inHeightMm.equals(type.getEqtypHeightMm())) && (inWidthMm == null || inWidthMm.equals(type.getEqtypWidthMm()))) {
        return type;
      }
    }
    return null;
  }

  /**
   * Creates a type; for a four character ISO code the size and type come from the code: length from the first character,
   * height from the second, group and reefer kind from the third; a container type with such a code of a known length (20', 40',
   * 45') gets a tare weight, which the unknown type (UNKN) has not.
   */
  public static EquipType createEquipType(String inId, EquipClassEnum inClass) {
    EquipType type = new EquipType();
    type.setEqtypId(inId);
    type.setEqtypClass(inClass);
    char l = inId != null && inId.length() == 4 ? inId.charAt(0) : ' ';
    char h = inId != null && inId.length() == 4 ? inId.charAt(1) : ' ';
    char g = inId != null && inId.length() == 4 ? inId.charAt(2) : ' ';
    type.setEqtypNominalLength(l == '2' ? EquipNominalLengthEnum.NOM20 : l == '4' ? EquipNominalLengthEnum.NOM40
        : l == 'L' ? EquipNominalLengthEnum.NOM45 : EquipNominalLengthEnum.NOMXX);
    type.setEqtypBasicLength(l == '2' ? EquipBasicLengthEnum.BASIC20 : EquipBasicLengthEnum.BASIC40);
    type.setEqtypLengthMm(l == '2' ? Long.valueOf(6058L) : l == '4' ? Long.valueOf(12192L) : l == 'L' ? Long.valueOf(13716L) : null);
    type.setEqtypWidthMm(2438L);
    type.setEqtypNominalHeight(h == '0' ? EquipNominalHeightEnum.NOM80 : h == '2' ? EquipNominalHeightEnum.NOM86
        : h == '4' ? EquipNominalHeightEnum.NOM90 : h == '5' ? EquipNominalHeightEnum.NOM96 : EquipNominalHeightEnum.NOMNA);
    type.setEqtypHeightMm(h == '0' ? Long.valueOf(2438L) : h == '2' ? Long.valueOf(2591L) : h == '4' ? Long.valueOf(2743L) : h == '5' ? Long.valueOf(2896L) : null);
    type.setEqtypIsoGroup(g == '0' ? EquipIsoGroupEnum.GP : g == '5' ? EquipIsoGroupEnum.UT : g == '6' ? EquipIsoGroupEnum.PL
        : g == '7' ? EquipIsoGroupEnum.TN : EquipIsoGroupEnum.NA);
    type.setEqtypRfrType(g == '3' ? EquipRfrTypeEnum.INTEG_AIR : EquipRfrTypeEnum.NON_RFR);
    if ((l == '2' || l == '4' || l == 'L') && (EquipClassEnum.CONTAINER.equals(inClass) || inClass == null)) {
      type.setEqtypTareWeightKg(l == '2' ? 2200.0 : 3800.0);
      type.setEqtypSafeWeightKg(l == '2' ? 30480.0 : 32500.0);
    }
    HibernateApi.getInstance().save(type);
    return type;
  }

  public static EquipType findOrCreateEquipType(String inId) {
    EquipType type = findEquipType(inId);
    return type != null ? type : createEquipType(inId, EquipClassEnum.CONTAINER);
  }

  public static EquipType getUnknownEquipType() {
    EquipType type = findEquipType(UNKNOWN_ID);
    return type != null ? type : createEquipType(UNKNOWN_ID, EquipClassEnum.CONTAINER);
  }

  private Long eqtypPictId;

  public Long getEqtypPictId() {
    return eqtypPictId;
  }

  public void setEqtypPictId(Long inValue) {
    eqtypPictId = inValue;
  }

  private EquipType eqtypArchetype;

  public EquipType getEqtypArchetype() {
    return eqtypArchetype;
  }

  public void setEqtypArchetype(EquipType inValue) {
    eqtypArchetype = inValue;
  }

  private String eqtypSubClass;

  public String getEqtypSubClass() {
    return eqtypSubClass;
  }

  public void setEqtypSubClass(String inValue) {
    eqtypSubClass = inValue;
  }

  private String eqtypDescription;
  private EquipEventsTypeToRecordEnum eventsTypeToRecordEnum;

  public String getEqtypDescription() {
    return eqtypDescription;
  }

  public void setEqtypDescription(String inValue) {
    eqtypDescription = inValue;
  }

  public EquipEventsTypeToRecordEnum getEventsTypeToRecordEnum() {
    return eventsTypeToRecordEnum;
  }

  public void setEventsTypeToRecordEnum(EquipEventsTypeToRecordEnum inValue) {
    eventsTypeToRecordEnum = inValue;
  }
  /** A tank container (ISO group TN). */
  public boolean isTank() {
    return EquipIsoGroupEnum.TN.equals(getEqtypIsoGroup());
  }

  public void setLengthMm(int inMm) {
    setEqtypLengthMm((long) inMm);
  }
}
