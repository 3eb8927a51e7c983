package com.talbero.spatial.business.model.block;

import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;

/** Stand-in for the host framework: a row of a yard block (level 3), holding stacks by column index. */
public class AbstractSection extends AbstractBin {
  private Long asnRowIndex;

  public long getMinColumn() {
    long min = Long.MAX_VALUE;
    for (AbstractBin bin : findOwnedBins(null)) {
      min = Math.min(min, ((AbstractStack) bin).getAstColIndex());
    }
    return min == Long.MAX_VALUE ? 0 : min;
  }

  public long getMaxColumn() {
    long max = 0;
    for (AbstractBin bin : findOwnedBins(null)) {
      max = Math.max(max, ((AbstractStack) bin).getAstColIndex());
    }
    return max;
  }

  public AbstractStack findStackFromColIndex(long inColIndex) {
    for (AbstractBin bin : findOwnedBins(null)) {
      if (((AbstractStack) bin).getAstColIndex() == inColIndex) {
        return (AbstractStack) bin;
      }
    }
    return null;
  }

  /** The row: the section's name after its block's name. */
  public String getRowName(BinNameTypeEnum inNameType) {
    return getNameAfter(getAbnParentBin(), inNameType, "");
  }

  public Long getAsnRowIndex() { return asnRowIndex; }
  public void setAsnRowIndex(Long inIndex) { asnRowIndex = inIndex; }
}
