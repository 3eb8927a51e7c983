package com.talbero.framework.mobile.components.fieldgrid;

/** Stand-in for the host framework: the field grid of a mobile form (its variform). */
public class UIFieldGrid {
  private final String _variformId;

  public UIFieldGrid(String inVariformId) {
    _variformId = inVariformId;
  }

  public String getVariformId() {
    return _variformId;
  }
}
