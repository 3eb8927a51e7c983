package com.talbero.spatial.business.model.block;

import com.talbero.spatial.business.model.AbstractBin;

import java.util.Comparator;

/** Stand-in for the host framework: helpers over the yard bin model. */
public class BinModelHelper {

  /** The block (level 2) that holds the bin, or null. */
  public static AbstractBlock getBlockFromModelBin(AbstractBin inBin) {
    AbstractBin block = inBin == null ? null : inBin.findAncestorBinAtLevel(2L);
    return block instanceof AbstractBlock ? (AbstractBlock) block : null;
  }

  /** Orders stacks by column index. */
  public static class ColIndexComparator implements Comparator<Object> {
    public int compare(Object inBin1, Object inBin2) {
      return ((AbstractStack) inBin1).getAstColIndex().compareTo(((AbstractStack) inBin2).getAstColIndex());
    }
  }

  /** Orders sections by row index. */
  public static class RowIndexComparator implements Comparator<Object> {
    public int compare(Object inBin1, Object inBin2) {
      return ((AbstractSection) inBin1).getAsnRowIndex().compareTo(((AbstractSection) inBin2).getAsnRowIndex());
    }
  }

  /** Orders sections by block name, then row index. */
  public static class ExtendedRowIndexComparator extends RowIndexComparator {
    @Override
    public int compare(Object inBin1, Object inBin2) {
      int cmp = String.valueOf(getBlockFromModelBin((AbstractBin) inBin1).getAbnName())
          .compareTo(String.valueOf(getBlockFromModelBin((AbstractBin) inBin2).getAbnName()));
      return cmp != 0 ? cmp : super.compare(inBin1, inBin2);
    }
  }
}
