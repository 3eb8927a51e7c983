package com.talbero.spatial.business.model.block;

import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinNameTable;

/** Stand-in for the host framework: a yard block (level 2 of a yard model). */
public class AbstractBlock extends AbstractBin {
  private BinNameTable ablConvIdTier;

  public static AbstractBlock downcast(AbstractBin inBin) {
    return (AbstractBlock) inBin;
  }

  public String getBlockName() {
    return getAbnName();
  }

  public BinNameTable getAblConvIdTier() { return ablConvIdTier; }
  public void setAblConvIdTier(BinNameTable inTable) { ablConvIdTier = inTable; }
}
