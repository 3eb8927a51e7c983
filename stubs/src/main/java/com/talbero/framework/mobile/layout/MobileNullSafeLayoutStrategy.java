package com.talbero.framework.mobile.layout;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.web.MobileFieldValueObject;

import java.util.Map;

/** Stand-in for the host framework: a way of laying out a mobile form. */
public interface MobileNullSafeLayoutStrategy {
  MobilePanel layout(Map<MetafieldId, MobileFieldValueObject> inFields, UIFieldGrid inGrid);
}
