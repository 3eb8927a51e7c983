package com.talbero.services.business.rules;

import com.talbero.argo.business.api.IFlagType;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.services.business.ServicesStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the host framework: a hold or permission type, kept by the stand-in persistence. */
public class FlagType extends HibernatingEntity implements IFlagType {
  private Long flgtypGkey;
  private String flgtypId;
  private String flgtypDescription;
  private FlagPurposeEnum flgtypPurpose;
  private LogicalEntityEnum flgtypAppliesTo;
  private EventType flgtypApplyEventType;
  private HoldPermissionView flgtypHoldPermView;
  private Boolean flgtypIsBillingHoldRequired = Boolean.FALSE;
  private Boolean flgtypIsFlagReferenceIdRequired = Boolean.FALSE;
  private Boolean flgtypIsFlagReferenceIdUnique = Boolean.FALSE;
  private Boolean flgtypIsMultipleAllowed = Boolean.FALSE;

  public static FlagType findFlagType(String inId) {
    return (FlagType) ServicesStore.findFirst("FlagType", "flgtypId", inId);
  }

  public static FlagType findOrCreateFlagType(String inId, String inDescription, FlagPurposeEnum inPurpose, boolean inIsMultipleAllowed,
                                              LogicalEntityEnum inAppliesTo) {
    FlagType type = findFlagType(inId);
    if (type == null) {
      type = new FlagType();
      type.flgtypId = inId;
      type.flgtypDescription = inDescription;
      type.flgtypPurpose = inPurpose;
      type.flgtypIsMultipleAllowed = inIsMultipleAllowed;
      type.flgtypAppliesTo = inAppliesTo;
      type.flgtypHoldPermView = HoldPermissionView.findOrCreateHoldPermissionView(inId);
      ServicesStore.save(type);
    }
    return type;
  }

  public static FlagType updateOrCreateFlagType(String inId, String inDescription, FlagPurposeEnum inPurpose, boolean inIsMultipleAllowed,
                                                LogicalEntityEnum inAppliesTo) {
    FlagType type = findOrCreateFlagType(inId, inDescription, inPurpose, inIsMultipleAllowed, inAppliesTo);
    type.flgtypDescription = inDescription;
    type.flgtypPurpose = inPurpose;
    type.flgtypIsMultipleAllowed = inIsMultipleAllowed;
    type.flgtypAppliesTo = inAppliesTo;
    return type;
  }

  /** The flags on the entity that are in force (holds not released, permissions not granted). */
  public static Collection findActiveFlagsOnEntity(Object inEntity) {
    List<Flag> result = new ArrayList<Flag>();
    for (Object o : ServicesStore.find("Flag", "flagAppliedToClass", ServicesStore.typeOf(inEntity), "flagAppliedToPrimaryKey",
                                       ServicesStore.keyOf(inEntity))) {
      if (((Flag) o).isActive()) {
        result.add((Flag) o);
      }
    }
    return result;
  }

  public boolean isHold() {
    return FlagPurposeEnum.HOLD.equals(flgtypPurpose);
  }

  @Override
  public Serializable getPrimaryKey() {
    return flgtypGkey;
  }

  public Long getFlgtypGkey() { return flgtypGkey; }
  public void setFlgtypGkey(Long inGkey) { flgtypGkey = inGkey; }
  public String getFlgtypId() { return flgtypId; }
  public void setFlgtypId(String inId) { flgtypId = inId; }
  public String getFlgtypDescription() { return flgtypDescription; }
  public void setFlgtypDescription(String inDesc) { flgtypDescription = inDesc; }
  public FlagPurposeEnum getFlgtypPurpose() { return flgtypPurpose; }
  public void setFlgtypPurpose(FlagPurposeEnum inPurpose) { flgtypPurpose = inPurpose; }
  public LogicalEntityEnum getFlgtypAppliesTo() { return flgtypAppliesTo; }
  public void setFlgtypAppliesTo(LogicalEntityEnum inAppliesTo) { flgtypAppliesTo = inAppliesTo; }
  public EventType getFlgtypApplyEventType() { return flgtypApplyEventType; }
  public void setFlgtypApplyEventType(EventType inType) { flgtypApplyEventType = inType; }
  public HoldPermissionView getFlgtypHoldPermView() { return flgtypHoldPermView; }
  public void setFlgtypHoldPermView(HoldPermissionView inView) { flgtypHoldPermView = inView; }
  public Boolean getFlgtypIsBillingHoldRequired() { return flgtypIsBillingHoldRequired; }
  public void setFlgtypIsBillingHoldRequired(Boolean inValue) { flgtypIsBillingHoldRequired = inValue; }
  public Boolean getFlgtypIsFlagReferenceIdRequired() { return flgtypIsFlagReferenceIdRequired; }
  public void setFlgtypIsFlagReferenceIdRequired(Boolean inValue) { flgtypIsFlagReferenceIdRequired = inValue; }
  public Boolean getFlgtypIsFlagReferenceIdUnique() { return flgtypIsFlagReferenceIdUnique; }
  public void setFlgtypIsFlagReferenceIdUnique(Boolean inValue) { flgtypIsFlagReferenceIdUnique = inValue; }
  public Boolean getFlgtypIsMultipleAllowed() { return flgtypIsMultipleAllowed; }
  public void setFlgtypIsMultipleAllowed(Boolean inValue) { flgtypIsMultipleAllowed = inValue; }

  public String getId() { return flgtypId; }
  public String getDescription() { return flgtypDescription; }
  public FlagPurposeEnum getPurpose() { return flgtypPurpose; }
  public String getHpvId() { return flgtypHoldPermView == null ? null : flgtypHoldPermView.getHpvId(); }
  public boolean isFlagReferenceIdRequired() { return Boolean.TRUE.equals(flgtypIsFlagReferenceIdRequired); }
  public boolean isFlagReferenceIdUnique() { return Boolean.TRUE.equals(flgtypIsFlagReferenceIdUnique); }
}
