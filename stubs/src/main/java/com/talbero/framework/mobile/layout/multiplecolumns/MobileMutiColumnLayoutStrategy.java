package com.talbero.framework.mobile.layout.multiplecolumns;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.web.MobileFieldValueObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: lays out a mobile form in the rows given (each row: its fields that the form has). */
public class MobileMutiColumnLayoutStrategy implements MobileNullSafeLayoutStrategy {
  private final List<MetafieldId[]> _rows = new ArrayList<MetafieldId[]>();

  public void addLayoutStrategy(int inColumns, MetafieldId[] inFields) {
    _rows.add(inFields);
  }

  public MobilePanel layout(Map<MetafieldId, MobileFieldValueObject> inFields, UIFieldGrid inGrid) {
    MobilePanel panel = new MobilePanel();
    for (MetafieldId[] row : _rows) {
      List<MetafieldId> present = new ArrayList<MetafieldId>();
      for (MetafieldId field : row) {
        if (inFields.containsKey(field)) {
          present.add(field);
        }
      }
      if (!present.isEmpty()) {
        panel.getRows().add(present.toArray(new MetafieldId[0]));
      }
    }
    return panel;
  }
}
