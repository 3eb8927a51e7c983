package com.talbero.framework.mobile.converters;

/** Stand-in for the host framework: a chosen list-of-values entry of a mobile form (its value, usually a gkey, and its label). */
public class MobileLov {
  private final String _gkey;
  private final String _label;

  public MobileLov(Object inGkey, String inLabel) {
    _gkey = inGkey == null ? null : inGkey.toString();
    _label = inLabel;
  }

  public String getGkey() { return _gkey; }
  public String getLabel() { return _label; }
  public String getTrimmedLabel() { return _label == null ? null : _label.trim(); }
}
