/*
 * Holds the persistent fields of a goods declaration: its goods, sequence number, description,
 * quantity and documents. The store-assigned gkey is its identity for the primary key, equality
 * and hashing.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Set;

/**
 * Persistent fields of a goods declaration.
 */
public abstract class GoodsDeclarationHbr extends HibernatingEntity implements Serializable {

  private Long gdsdeclGkey;
  private GoodsBase gdsdeclGoods;
  /**
   * Sequence of the declaration within its goods; GoodsDeclaration looks declarations up by goods
   * and this value.
   */
  private Long gdsdeclSeq;
  private String gdsdeclDescription;
  private Long gdsdeclQuantity;
  private String gdsdeclQuantityType;
  /**
   * Raw set of the declaration's documents; its size is checked against the document limit in
   * GoodsDeclaration.addDocument, and null counts as no documents.
   */
  private Set gdsdeclDocuments;

  public Serializable getPrimaryKey() {
    return getGdsdeclGkey();
  }

  /**
   * Equal only when both declarations have the same non-null gkey; an unsaved one equals only
   * itself.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getGdsdeclGkey();
    if (id == null || !(inObject instanceof GoodsDeclarationHbr)) {
      return false;
    }
    return id.equals(((GoodsDeclarationHbr) inObject).getGdsdeclGkey());
  }

  /**
   * Identity hash before the gkey exists, the key's hash after, consistent with equals in both
   * states.
   */
  public int hashCode() {
    Object id = getGdsdeclGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getGdsdeclGkey() {
    return gdsdeclGkey;
  }

  public void setGdsdeclGkey(Long inGdsdeclGkey) {
    gdsdeclGkey = inGdsdeclGkey;
  }

  public GoodsBase getGdsdeclGoods() {
    return gdsdeclGoods;
  }

  public void setGdsdeclGoods(GoodsBase inGdsdeclGoods) {
    gdsdeclGoods = inGdsdeclGoods;
  }

  public Long getGdsdeclSeq() {
    return gdsdeclSeq;
  }

  public void setGdsdeclSeq(Long inGdsdeclSeq) {
    gdsdeclSeq = inGdsdeclSeq;
  }

  public String getGdsdeclDescription() {
    return gdsdeclDescription;
  }

  public void setGdsdeclDescription(String inGdsdeclDescription) {
    gdsdeclDescription = inGdsdeclDescription;
  }

  public Long getGdsdeclQuantity() {
    return gdsdeclQuantity;
  }

  public void setGdsdeclQuantity(Long inGdsdeclQuantity) {
    gdsdeclQuantity = inGdsdeclQuantity;
  }

  public String getGdsdeclQuantityType() {
    return gdsdeclQuantityType;
  }

  public void setGdsdeclQuantityType(String inGdsdeclQuantityType) {
    gdsdeclQuantityType = inGdsdeclQuantityType;
  }

  public Set getGdsdeclDocuments() {
    return gdsdeclDocuments;
  }

  public void setGdsdeclDocuments(Set inGdsdeclDocuments) {
    gdsdeclDocuments = inGdsdeclDocuments;
  }
}
