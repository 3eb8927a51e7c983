/*
 * Holds the stored columns of a unit flag as private fields, with public getters and protected
 * setters, and bases identity on the gkey alone. equals, hashCode and getPrimaryKey all read
 * getUnitflgGkey. Two instances with the same gkey are therefore equal whatever their other fields
 * hold, while an instance without a gkey equals only itself. UnitFlag builds its impediment
 * lookups on the gkey and unit fields kept here.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class UnitFlagHbr
    extends HibernatingEntity
    implements Serializable {

  // This is the natural key that was specified for this entity.

  public Serializable getPrimaryKey() {
    // Returns null for an instance whose gkey has not been set yet.
    return getUnitflgGkey();
  }

  // This is the equality checking method built from the natural key.

  public boolean equals(Object other) {
    // Runs before the null-gkey test so that an instance without a gkey still equals itself.
    if (this == other)
      return true;
    Object id = getUnitflgGkey();
    // With no gkey, every other object compares unequal, including another instance that also has
    // no gkey.
    if (id == null)
      return false;
    // instanceof admits any subclass, so a UnitFlag and another UnitFlagHbr subclass carrying the
    // same gkey compare equal.
    if (!(other instanceof UnitFlagHbr))
      return false;
    UnitFlagHbr that = (UnitFlagHbr) other;
    return id.equals(that.getUnitflgGkey());
  }

  // This is the hash building method built from the natural key.

  public int hashCode() {
    Object id = getUnitflgGkey();
    // Falling back to the identity hash keeps hashCode consistent with equals for instances
    // without a gkey. Because of this, the hash changes once a gkey is set. An instance added to a
    // hash-based set or map before that point is no longer found by lookup afterwards.
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }



  public Long getUnitflgGkey() {
    return unitflgGkey;
  }
  /**
   * Setters are protected, which in Java also grants access to this package, so only subclasses
   * and package classes can write these fields.
   */
  protected void setUnitflgGkey(Long inUnitflgGkey) {
    this.unitflgGkey = inUnitflgGkey;
  }
  /**
   * Backing field for the key that drives equals, hashCode and getPrimaryKey; changing it changes
   * the instance's identity.
   */
  private Long unitflgGkey;

  public String getUnitflgId() {
    return unitflgId;
  }
  protected void setUnitflgId(String inUnitflgId) {
    this.unitflgId = inUnitflgId;
  }
  private String unitflgId;

  public Date getUnitflgAppliedDate() {
    return unitflgAppliedDate;
  }
  protected void setUnitflgAppliedDate(Date inUnitflgAppliedDate) {
    this.unitflgAppliedDate = inUnitflgAppliedDate;
  }
  private Date unitflgAppliedDate;

  public String getUnitflgAppliedBy() {
    return unitflgAppliedBy;
  }
  protected void setUnitflgAppliedBy(String inUnitflgAppliedBy) {
    this.unitflgAppliedBy = inUnitflgAppliedBy;
  }
  private String unitflgAppliedBy;

  public String getUnitflgAppliedTo() {
    return unitflgAppliedTo;
  }
  protected void setUnitflgAppliedTo(String inUnitflgAppliedTo) {
    this.unitflgAppliedTo = inUnitflgAppliedTo;
  }
  private String unitflgAppliedTo;

  /**
   * Uses the Boolean wrapper, so the value can be null when unset, and unboxing it into a boolean
   * then throws NullPointerException.
   */
  public Boolean getUnitflgtypCovert() {
    return unitflgtypCovert;
  }
  protected void setUnitflgtypCovert(Boolean inUnitflgtypCovert) {
    this.unitflgtypCovert = inUnitflgtypCovert;
  }
  private Boolean unitflgtypCovert;

  public Date getUnitflgCreatedOn() {
    return unitflgCreatedOn;
  }
  protected void setUnitflgCreatedOn(Date inUnitflgCreatedOn) {
    this.unitflgCreatedOn = inUnitflgCreatedOn;
  }
  private Date unitflgCreatedOn;

  public String getUnitflgCreatedBy() {
    return unitflgCreatedBy;
  }
  protected void setUnitflgCreatedBy(String inUnitflgCreatedBy) {
    this.unitflgCreatedBy = inUnitflgCreatedBy;
  }
  private String unitflgCreatedBy;

  public Date getUnitflgUpdatedOn() {
    return unitflgUpdatedOn;
  }
  protected void setUnitflgUpdatedOn(Date inUnitflgUpdatedOn) {
    this.unitflgUpdatedOn = inUnitflgUpdatedOn;
  }
  private Date unitflgUpdatedOn;

  public String getUnitflgUpdatedBy() {
    return unitflgUpdatedBy;
  }
  protected void setUnitflgUpdatedBy(String inUnitflgUpdatedBy) {
    this.unitflgUpdatedBy = inUnitflgUpdatedBy;
  }
  private String unitflgUpdatedBy;

  public String getUnitflgFlag() {
    return unitflgFlag;
  }
  protected void setUnitflgFlag(String inUnitflgFlag) {
    this.unitflgFlag = inUnitflgFlag;
  }
  private String unitflgFlag;

  public String getUnitflgRefId() {
    return unitflgRefId;
  }
  protected void setUnitflgRefId(String inUnitflgRefId) {
    this.unitflgRefId = inUnitflgRefId;
  }
  private String unitflgRefId;

  public String getUnitflgNote() {
    return unitflgNote;
  }
  protected void setUnitflgNote(String inUnitflgNote) {
    this.unitflgNote = inUnitflgNote;
  }
  private String unitflgNote;

  public String getUnitflgHpvId() {
    return unitflgHpvId;
  }
  protected void setUnitflgHpvId(String inUnitflgHpvId) {
    this.unitflgHpvId = inUnitflgHpvId;
  }
  private String unitflgHpvId;

  /**
   * Like the other Long fields, this holds null when unset rather than zero, so callers must check
   * before unboxing.
   */
  public Long getUnitflgIBOprGkey() {
    return unitflgIBOprGkey;
  }
  protected void setUnitflgIBOprGkey(Long inUnitflgIBOprGkey) {
    this.unitflgIBOprGkey = inUnitflgIBOprGkey;
  }
  private Long unitflgIBOprGkey;

  public String getUnitflgIBOpr() {
    return unitflgIBOpr;
  }
  protected void setUnitflgIBOpr(String inUnitflgIBOpr) {
    this.unitflgIBOpr = inUnitflgIBOpr;
  }
  private String unitflgIBOpr;

  public String getUnitflgIBOprName() {
    return unitflgIBOprName;
  }
  protected void setUnitflgIBOprName(String inUnitflgIBOprName) {
    this.unitflgIBOprName = inUnitflgIBOprName;
  }
  private String unitflgIBOprName;

  public Long getUnitflgOBOprGkey() {
    return unitflgOBOprGkey;
  }
  protected void setUnitflgOBOprGkey(Long inUnitflgOBOprGkey) {
    this.unitflgOBOprGkey = inUnitflgOBOprGkey;
  }
  private Long unitflgOBOprGkey;

  public String getUnitflgOBOpr() {
    return unitflgOBOpr;
  }
  protected void setUnitflgOBOpr(String inUnitflgOBOpr) {
    this.unitflgOBOpr = inUnitflgOBOpr;
  }
  private String unitflgOBOpr;

  public String getUnitflgOBOprName() {
    return unitflgOBOprName;
  }
  protected void setUnitflgOBOprName(String inUnitflgOBOprName) {
    this.unitflgOBOprName = inUnitflgOBOprName;
  }
  private String unitflgOBOprName;

  public String getUnitflgIBCarrierMode() {
    return unitflgIBCarrierMode;
  }
  protected void setUnitflgIBCarrierMode(String inUnitflgIBCarrierMode) {
    this.unitflgIBCarrierMode = inUnitflgIBCarrierMode;
  }
  private String unitflgIBCarrierMode;

  public String getUnitflgOBCarrierMode() {
    return unitflgOBCarrierMode;
  }
  protected void setUnitflgOBCarrierMode(String inUnitflgOBCarrierMode) {
    this.unitflgOBCarrierMode = inUnitflgOBCarrierMode;
  }
  private String unitflgOBCarrierMode;

  public Long getUnitflgEqpOprGkey() {
    return unitflgEqpOprGkey;
  }
  protected void setUnitflgEqpOprGkey(Long inUnitflgEqpOprGkey) {
    this.unitflgEqpOprGkey = inUnitflgEqpOprGkey;
  }
  private Long unitflgEqpOprGkey;

  public String getUnitflgEqpOpr() {
    return unitflgEqpOpr;
  }
  protected void setUnitflgEqpOpr(String inUnitflgEqpOpr) {
    this.unitflgEqpOpr = inUnitflgEqpOpr;
  }
  private String unitflgEqpOpr;

  public Long getUnitflgEqpOwnGkey() {
    return unitflgEqpOwnGkey;
  }
  protected void setUnitflgEqpOwnGkey(Long inUnitflgEqpOwnGkey) {
    this.unitflgEqpOwnGkey = inUnitflgEqpOwnGkey;
  }
  private Long unitflgEqpOwnGkey;

  public String getUnitflgEqpOprName() {
    return unitflgEqpOprName;
  }
  protected void setUnitflgEqpOprName(String inUnitflgEqpOprName) {
    this.unitflgEqpOprName = inUnitflgEqpOprName;
  }
  private String unitflgEqpOprName;

  public String getUnitflgEqpOwner() {
    return unitflgEqpOwner;
  }
  protected void setUnitflgEqpOwner(String inUnitflgEqpOwner) {
    this.unitflgEqpOwner = inUnitflgEqpOwner;
  }
  private String unitflgEqpOwner;

  public String getUnitflgEqpOwnerName() {
    return unitflgEqpOwnerName;
  }
  protected void setUnitflgEqpOwnerName(String inUnitflgEqpOwnerName) {
    this.unitflgEqpOwnerName = inUnitflgEqpOwnerName;
  }
  private String unitflgEqpOwnerName;

  public Long getUnitflgOperator() {
    return unitflgOperator;
  }
  protected void setUnitflgOperator(Long inUnitflgOperator) {
    this.unitflgOperator = inUnitflgOperator;
  }
  /**
   * A Long wrapper like the gkey fields, so null means no value was stored.
   */
  private Long unitflgOperator;

  public Long getUnitflgComplex() {
    return unitflgComplex;
  }
  protected void setUnitflgComplex(Long inUnitflgComplex) {
    this.unitflgComplex = inUnitflgComplex;
  }
  private Long unitflgComplex;

  /**
   * UnitFlag passes this unit to the services manager to list the impediments it searches by gkey.
   */
  public Unit getUnitflgUnit() {
    return unitflgUnit;
  }
  protected void setUnitflgUnit(Unit inUnitflgUnit) {
    this.unitflgUnit = inUnitflgUnit;
  }
  /**
   * A reference to the Unit object rather than a key value, unlike the Long gkey fields above.
   */
  private Unit unitflgUnit;

}
