package com.talbero.framework.metafields;

import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;

/** Stand-in for the host framework: how a field is edited (widget type, list of values); the stand-in dictionary gives the list a variform field names. */
public class GuiWidgetEntry {

  private GuiWidgetType _type;
  private LovKey _lovKey;

  public GuiWidgetType getType() {
    return _type;
  }

  public LovKey getLovKey() {
    return _lovKey;
  }

  public void setLovCollectionKey(String inLovCollectionKey) {
    _lovKey = LovKeyFactory.valueOf(inLovCollectionKey);
  }
}
