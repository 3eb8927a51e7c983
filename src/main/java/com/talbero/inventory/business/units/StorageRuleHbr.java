/*
 * Holds the persisted state of a storage or power rule as plain fields with getters and setters,
 * with identity resting on the generated gkey. StorageRule.create fills the id, the power flag,
 * the four day flags, the start and end day, the calendar and the creation time. The cut-off,
 * extension, rounding, power-charge and free-time fields stay null there and change only through
 * their setters. equals and hashCode compare gkeys once one is assigned and fall back to object
 * identity before that.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.extension.business.Extension;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of a storage (or power) rule: when storage starts and ends and how days are counted.
 */
public abstract class StorageRuleHbr extends HibernatingEntity implements Serializable {

  /**
   * Primary key, null until the rule is saved. equals, hashCode and getPrimaryKey all read it, and
   * StorageRule.validateDeletion compares it with mapped values.
   */
  private Long sruleGkey;
  /**
   * The business id that findStorageRule matches on.
   */
  private String sruleId;
  /**
   * Set from the calendar argument of create. It may be null, since nothing checks it.
   */
  private ArgoCalendar sruleCalendar;
  /**
   * Start and end day are stored as the text passed to create, and nothing here checks them.
   */
  private String sruleStartDay;
  private String sruleEndDay;
  private Long sruleStartDayCuttOffHours;
  private Long sruleEndDayCuttOffHours;
  private Extension sruleStartDayExtension;
  private Extension sruleEndDayExtension;
  /**
   * These four flags are not null after create, which defaults them. The setters accept null.
   */
  private Boolean sruleIsStartDayIncluded;
  private Boolean sruleIsEndDayIncluded;
  private Boolean sruleIsFreedaysIncluded;
  private Boolean sruleIsGratisIncluded;
  /**
   * TRUE for rules made by the power creators and FALSE for the others.
   */
  private Boolean sruleIsRuleForPower;
  private Boolean sruleIsFreeTimeChgedIfExceeded;
  private PowerChargeEnum srulePowerChargeBy;
  private Long srulePowerFirstTierRounding;
  private Long srulePowerOtherTierRounding;
  private Long sruleRoundUpHours;
  private Long sruleRoundUpMinutes;
  /**
   * create sets this to the current time. Creator, changed and changer are not set in StorageRule.
   */
  private Date sruleCreated;
  private String sruleCreator;
  private Date sruleChanged;
  private String sruleChanger;

  /**
   * Null before save, as the gkey is.
   */
  public Serializable getPrimaryKey() {
    return getSruleGkey();
  }

  /**
   * The same instance is equal. Otherwise both must be StorageRuleHbr instances with equal
   * non-null gkeys.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getSruleGkey();
    // With no gkey yet, this rule equals no other object, even an unsaved rule with the same
    // fields.
    if (id == null || !(inObject instanceof StorageRuleHbr)) {
      return false;
    }
    return id.equals(((StorageRuleHbr) inObject).getSruleGkey());
  }

  /**
   * Agrees with equals by using the identity hash until a gkey exists and the gkey's hash after
   * that. The value therefore changes when the gkey is assigned, so a rule placed in a hash set
   * before save is looked up under its old hash afterwards.
   */
  public int hashCode() {
    Object id = getSruleGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getSruleGkey() {
    return sruleGkey;
  }

  /**
   * Replacing the gkey changes what equals and hashCode return for this object.
   */
  public void setSruleGkey(Long inSruleGkey) {
    sruleGkey = inSruleGkey;
  }

  public String getSruleId() {
    return sruleId;
  }

  public void setSruleId(String inSruleId) {
    sruleId = inSruleId;
  }

  public ArgoCalendar getSruleCalendar() {
    return sruleCalendar;
  }

  public void setSruleCalendar(ArgoCalendar inSruleCalendar) {
    sruleCalendar = inSruleCalendar;
  }

  public String getSruleStartDay() {
    return sruleStartDay;
  }

  public void setSruleStartDay(String inSruleStartDay) {
    sruleStartDay = inSruleStartDay;
  }

  public String getSruleEndDay() {
    return sruleEndDay;
  }

  public void setSruleEndDay(String inSruleEndDay) {
    sruleEndDay = inSruleEndDay;
  }

  public Long getSruleStartDayCuttOffHours() {
    return sruleStartDayCuttOffHours;
  }

  public void setSruleStartDayCuttOffHours(Long inSruleStartDayCuttOffHours) {
    sruleStartDayCuttOffHours = inSruleStartDayCuttOffHours;
  }

  public Long getSruleEndDayCuttOffHours() {
    return sruleEndDayCuttOffHours;
  }

  public void setSruleEndDayCuttOffHours(Long inSruleEndDayCuttOffHours) {
    sruleEndDayCuttOffHours = inSruleEndDayCuttOffHours;
  }

  public Extension getSruleStartDayExtension() {
    return sruleStartDayExtension;
  }

  public void setSruleStartDayExtension(Extension inSruleStartDayExtension) {
    sruleStartDayExtension = inSruleStartDayExtension;
  }

  public Extension getSruleEndDayExtension() {
    return sruleEndDayExtension;
  }

  public void setSruleEndDayExtension(Extension inSruleEndDayExtension) {
    sruleEndDayExtension = inSruleEndDayExtension;
  }

  public Boolean getSruleIsStartDayIncluded() {
    return sruleIsStartDayIncluded;
  }

  public void setSruleIsStartDayIncluded(Boolean inSruleIsStartDayIncluded) {
    sruleIsStartDayIncluded = inSruleIsStartDayIncluded;
  }

  public Boolean getSruleIsEndDayIncluded() {
    return sruleIsEndDayIncluded;
  }

  public void setSruleIsEndDayIncluded(Boolean inSruleIsEndDayIncluded) {
    sruleIsEndDayIncluded = inSruleIsEndDayIncluded;
  }

  public Boolean getSruleIsFreedaysIncluded() {
    return sruleIsFreedaysIncluded;
  }

  public void setSruleIsFreedaysIncluded(Boolean inSruleIsFreedaysIncluded) {
    sruleIsFreedaysIncluded = inSruleIsFreedaysIncluded;
  }

  public Boolean getSruleIsGratisIncluded() {
    return sruleIsGratisIncluded;
  }

  public void setSruleIsGratisIncluded(Boolean inSruleIsGratisIncluded) {
    sruleIsGratisIncluded = inSruleIsGratisIncluded;
  }

  public Boolean getSruleIsRuleForPower() {
    return sruleIsRuleForPower;
  }

  public void setSruleIsRuleForPower(Boolean inSruleIsRuleForPower) {
    // Changing this does not separate storage rules from power rules for lookup, because
    // findStorageRule ignores the flag.
    sruleIsRuleForPower = inSruleIsRuleForPower;
  }

  public Boolean getSruleIsFreeTimeChgedIfExceeded() {
    return sruleIsFreeTimeChgedIfExceeded;
  }

  public void setSruleIsFreeTimeChgedIfExceeded(Boolean inSruleIsFreeTimeChgedIfExceeded) {
    sruleIsFreeTimeChgedIfExceeded = inSruleIsFreeTimeChgedIfExceeded;
  }

  public PowerChargeEnum getSrulePowerChargeBy() {
    return srulePowerChargeBy;
  }

  public void setSrulePowerChargeBy(PowerChargeEnum inSrulePowerChargeBy) {
    srulePowerChargeBy = inSrulePowerChargeBy;
  }

  public Long getSrulePowerFirstTierRounding() {
    return srulePowerFirstTierRounding;
  }

  public void setSrulePowerFirstTierRounding(Long inSrulePowerFirstTierRounding) {
    srulePowerFirstTierRounding = inSrulePowerFirstTierRounding;
  }

  public Long getSrulePowerOtherTierRounding() {
    return srulePowerOtherTierRounding;
  }

  public void setSrulePowerOtherTierRounding(Long inSrulePowerOtherTierRounding) {
    srulePowerOtherTierRounding = inSrulePowerOtherTierRounding;
  }

  public Long getSruleRoundUpHours() {
    return sruleRoundUpHours;
  }

  public void setSruleRoundUpHours(Long inSruleRoundUpHours) {
    sruleRoundUpHours = inSruleRoundUpHours;
  }

  public Long getSruleRoundUpMinutes() {
    return sruleRoundUpMinutes;
  }

  public void setSruleRoundUpMinutes(Long inSruleRoundUpMinutes) {
    sruleRoundUpMinutes = inSruleRoundUpMinutes;
  }

  public Date getSruleCreated() {
    return sruleCreated;
  }

  public void setSruleCreated(Date inSruleCreated) {
    sruleCreated = inSruleCreated;
  }

  public String getSruleCreator() {
    return sruleCreator;
  }

  public void setSruleCreator(String inSruleCreator) {
    sruleCreator = inSruleCreator;
  }

  public Date getSruleChanged() {
    return sruleChanged;
  }

  public void setSruleChanged(Date inSruleChanged) {
    sruleChanged = inSruleChanged;
  }

  public String getSruleChanger() {
    return sruleChanger;
  }

  public void setSruleChanger(String inSruleChanger) {
    sruleChanger = inSruleChanger;
  }
}
