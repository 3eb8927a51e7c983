package com.talbero.framework.mobile.layout;

import com.talbero.framework.metafields.MetafieldId;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: a laid-out mobile form: rows of fields (nothing is rendered here). */
public class MobilePanel {
  private final List<MetafieldId[]> _rows = new ArrayList<MetafieldId[]>();

  public List<MetafieldId[]> getRows() {
    return _rows;
  }
}
