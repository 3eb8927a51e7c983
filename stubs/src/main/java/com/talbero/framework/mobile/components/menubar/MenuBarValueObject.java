package com.talbero.framework.mobile.components.menubar;

import com.talbero.framework.metafields.MetafieldId;

/** Stand-in for the host framework: an item of a mobile page's menu bar. */
public class MenuBarValueObject {
  private final String _id;
  private String _label;

  private MenuBarValueObject(String inId, String inLabel) {
    _id = inId;
    _label = inLabel;
  }

  public static MenuBarValueObject createMenuBarValueObject(String inId) {
    return new MenuBarValueObject(inId, inId);
  }

  public static MenuBarValueObject createCustomMenuBarValueObject(MetafieldId inButton, String inLabel, boolean inEnabled, String inAction) {
    return new MenuBarValueObject(inButton.getFieldId(), inLabel);
  }

  public String getId() { return _id; }
  public String getLabel() { return _label; }
  public void setLabel(String inLabel) { _label = inLabel; }
}
