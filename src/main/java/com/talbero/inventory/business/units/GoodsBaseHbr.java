/*
 * Holds the persistent state of a unit's goods as plain fields with getters and setters, and
 * GoodsBase layers its rules on top of them. The store-assigned gkey is the identity: it is the
 * primary key and drives equality and hashing. Several fields are copies or summaries that
 * GoodsBase keeps in step, so writing them directly through these setters bypasses that
 * bookkeeping.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.imdg.Hazards;

import java.io.Serializable;
import java.util.Set;

/**
 * Persistent fields of the goods carried by a unit.
 */
public abstract class GoodsBaseHbr extends HibernatingEntity implements Serializable {

  private Long gdsGkey;
  private Unit gdsUnit;
  /**
   * Shipper and consignee exist twice: as business units and as the obsolete strings; GoodsBase's
   * string getters prefer the business unit's id and fall back to the string when the unit is
   * null.
   */
  private Commodity gdsCommodity;
  private ScopedBizUnit gdsConsigneeBzu;
  private ScopedBizUnit gdsShipperBzu;
  private String gdsObsoleteConsignee;
  private String gdsObsoleteShipper;
  private String gdsOrigin;
  private String gdsDestination;
  /**
   * Comma-separated bill of lading numbers, e.g. "B1,B2"; GoodsBase adds each number once, keeps
   * insertion order and writes null once the last number is removed.
   */
  private String gdsBlNbr;
  /**
   * These three are derived from gdsHazards by GoodsBase.calculateDenormalizedHazardUNFields, and
   * GoodsBase's override of the hazardous setter also copies the flag onto the unit; the plain
   * setters below do neither.
   */
  private Boolean gdsIsHazardous;
  private String gdsImdgTypes;
  private String gdsThreeMainHazardUNNumbers;
  private Hazards gdsHazards;
  private ReeferRqmnts gdsReeferRqmnts;
  /**
   * Raw set of GoodsDeclaration; it stays null until GoodsDeclaration.createGoodsDeclaration
   * creates it for the first declaration.
   */
  private Set gdsDeclaration;

  public Serializable getPrimaryKey() {
    return getGdsGkey();
  }

  /**
   * Two goods are equal only when both have the same non-null gkey; an unsaved instance equals
   * nothing but itself.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getGdsGkey();
    if (id == null || !(inObject instanceof GoodsBaseHbr)) {
      return false;
    }
    return id.equals(((GoodsBaseHbr) inObject).getGdsGkey());
  }

  /**
   * Until the gkey is set the hash is the identity hash, afterwards the key's hash, matching
   * equals in both states.
   */
  public int hashCode() {
    Object id = getGdsGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getGdsGkey() {
    return gdsGkey;
  }

  public void setGdsGkey(Long inGdsGkey) {
    gdsGkey = inGdsGkey;
  }

  public Unit getGdsUnit() {
    return gdsUnit;
  }

  public void setGdsUnit(Unit inGdsUnit) {
    gdsUnit = inGdsUnit;
  }

  public Commodity getGdsCommodity() {
    return gdsCommodity;
  }

  public void setGdsCommodity(Commodity inGdsCommodity) {
    gdsCommodity = inGdsCommodity;
  }

  public ScopedBizUnit getGdsConsigneeBzu() {
    return gdsConsigneeBzu;
  }

  public void setGdsConsigneeBzu(ScopedBizUnit inGdsConsigneeBzu) {
    gdsConsigneeBzu = inGdsConsigneeBzu;
  }

  public ScopedBizUnit getGdsShipperBzu() {
    return gdsShipperBzu;
  }

  public void setGdsShipperBzu(ScopedBizUnit inGdsShipperBzu) {
    gdsShipperBzu = inGdsShipperBzu;
  }

  public String getGdsObsoleteConsignee() {
    return gdsObsoleteConsignee;
  }

  public void setGdsObsoleteConsignee(String inGdsObsoleteConsignee) {
    gdsObsoleteConsignee = inGdsObsoleteConsignee;
  }

  public String getGdsObsoleteShipper() {
    return gdsObsoleteShipper;
  }

  public void setGdsObsoleteShipper(String inGdsObsoleteShipper) {
    gdsObsoleteShipper = inGdsObsoleteShipper;
  }

  public String getGdsOrigin() {
    return gdsOrigin;
  }

  public void setGdsOrigin(String inGdsOrigin) {
    gdsOrigin = inGdsOrigin;
  }

  public String getGdsDestination() {
    return gdsDestination;
  }

  public void setGdsDestination(String inGdsDestination) {
    gdsDestination = inGdsDestination;
  }

  public String getGdsBlNbr() {
    return gdsBlNbr;
  }

  public void setGdsBlNbr(String inGdsBlNbr) {
    gdsBlNbr = inGdsBlNbr;
  }

  public Boolean getGdsIsHazardous() {
    return gdsIsHazardous;
  }

  public void setGdsIsHazardous(Boolean inGdsIsHazardous) {
    gdsIsHazardous = inGdsIsHazardous;
  }

  public String getGdsImdgTypes() {
    return gdsImdgTypes;
  }

  public void setGdsImdgTypes(String inGdsImdgTypes) {
    gdsImdgTypes = inGdsImdgTypes;
  }

  public String getGdsThreeMainHazardUNNumbers() {
    return gdsThreeMainHazardUNNumbers;
  }

  public void setGdsThreeMainHazardUNNumbers(String inGdsThreeMainHazardUNNumbers) {
    gdsThreeMainHazardUNNumbers = inGdsThreeMainHazardUNNumbers;
  }

  public Hazards getGdsHazards() {
    return gdsHazards;
  }

  public void setGdsHazards(Hazards inGdsHazards) {
    gdsHazards = inGdsHazards;
  }

  public ReeferRqmnts getGdsReeferRqmnts() {
    return gdsReeferRqmnts;
  }

  public void setGdsReeferRqmnts(ReeferRqmnts inGdsReeferRqmnts) {
    gdsReeferRqmnts = inGdsReeferRqmnts;
  }

  public Set getGdsDeclaration() {
    return gdsDeclaration;
  }

  public void setGdsDeclaration(Set inGdsDeclaration) {
    gdsDeclaration = inGdsDeclaration;
  }
}
