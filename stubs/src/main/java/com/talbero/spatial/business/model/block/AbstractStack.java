package com.talbero.spatial.business.model.block;

import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: a stack of a yard row (level 4), at a column index. */
public class AbstractStack extends AbstractBin {
  private Long astColIndex;

  /** The column: the stack's name after its section's name and ".". */
  public String getColumnName(BinNameTypeEnum inNameType) {
    return getNameAfter(getAbnParentBin(), inNameType, ".");
  }

  /** Stacks do not overhang one another in the stand-in yard model. */
  public List<AbstractStack> findStacksOverhangingThisStack() {
    return new ArrayList<AbstractStack>();
  }

  public Long getAstColIndex() { return astColIndex; }
  public void setAstColIndex(Long inIndex) { astColIndex = inIndex; }

  public static class ColIndexComparator extends BinModelHelper.ColIndexComparator {
  }
}
