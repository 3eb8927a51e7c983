package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.spatial.business.model.block.AbstractBlock;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the host framework: what a yard adds to a block of its bin model: the yards the block is shared with, kept by the stand-in persistence. */
public class YrdBlkSupplement extends HibernatingEntity {

  private Long bsupGkey;

  public Long getBsupGkey() {
    return bsupGkey;
  }

  public void setBsupGkey(Long inBsupGkey) {
    bsupGkey = inBsupGkey;
  }

  public Serializable getPrimaryKey() {
    return bsupGkey;
  }

  private Yard ybsYard;
  private AbstractBlock ybsBlock;
  private Set ybsYbySet = new HashSet();

  public Yard getYbsYard() {
    return ybsYard;
  }

  public void setYbsYard(Yard inValue) {
    ybsYard = inValue;
  }

  public AbstractBlock getYbsBlock() {
    return ybsBlock;
  }

  public void setYbsBlock(AbstractBlock inValue) {
    ybsBlock = inValue;
  }

  public Set getYbsYbySet() {
    return ybsYbySet;
  }

  public void setYbsYbySet(Set inValue) {
    ybsYbySet = inValue;
  }
}
