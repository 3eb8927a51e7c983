package com.talbero.framework.metafields;

import java.io.Serializable;

/** Stand-in for the host framework: the kinds of widget a field is edited with (constants by name). */
public final class GuiWidgetType implements Serializable {

  public static final GuiWidgetType IMAGE = new GuiWidgetType("IMAGE");
  public static final GuiWidgetType LOV = new GuiWidgetType("LOV");
  public static final GuiWidgetType PASSWORD = new GuiWidgetType("PASSWORD");

  private final String _name;

  private GuiWidgetType(String inName) {
    _name = inName;
  }

  public String toString() {
    return _name;
  }
}
