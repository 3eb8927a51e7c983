package com.talbero.framework.mobile.layout.generic;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.web.MobileFieldValueObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: lays out a mobile form 1 field(s) a row. */
public class MobileGenericLayoutStrategy implements MobileNullSafeLayoutStrategy {

  public MobilePanel layout(Map<MetafieldId, MobileFieldValueObject> inFields, UIFieldGrid inGrid) {
    MobilePanel panel = new MobilePanel();
    List<MetafieldId> fields = new ArrayList<MetafieldId>(inFields.keySet());
    for (int i = 0; i < fields.size(); i += 1) {
      panel.getRows().add(fields.subList(i, Math.min(i + 1, fields.size())).toArray(new MetafieldId[0]));
    }
    return panel;
  }
}
