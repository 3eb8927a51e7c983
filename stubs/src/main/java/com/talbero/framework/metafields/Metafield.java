package com.talbero.framework.metafields;

import com.talbero.framework.business.atoms.FieldImportanceEnum;

/** Stand-in for the host framework: the description of a field that the metafield dictionary gives. */
public interface Metafield {

  MetafieldId getMetafieldId();

  String getFieldId();

  int getDbSize();

  String getGroupId();

  GuiWidgetEntry getGuiWidget();

  FieldImportanceEnum getImportance();

  Measured getMeasured();

  boolean isCustomField();

  boolean isHidden();

  boolean isSyntheticField();
}
