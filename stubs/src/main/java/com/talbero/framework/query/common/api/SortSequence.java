package com.talbero.framework.query.common.api;

import com.talbero.framework.portal.Ordering;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the host framework: the sort order of a table, a list of orderings. */
public class SortSequence implements Serializable {

  private final List<Ordering> _orderings;

  public SortSequence(Ordering... inOrderings) {
    _orderings = new ArrayList<Ordering>(Arrays.asList(inOrderings));
  }

  public List<Ordering> getOrderings() {
    return _orderings;
  }
}
