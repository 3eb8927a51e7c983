package com.talbero.spatial.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: a table of bin names (e.g. the tier names of a block), kept by the stand-in persistence. */
public class BinNameTable extends HibernatingEntity {
  private Long bntGkey;

  @Override
  public Serializable getPrimaryKey() {
    return bntGkey;
  }

  public Long getBntGkey() { return bntGkey; }
  public void setBntGkey(Long inGkey) { bntGkey = inGkey; }
}
