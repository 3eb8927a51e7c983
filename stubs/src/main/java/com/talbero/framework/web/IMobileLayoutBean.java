package com.talbero.framework.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.layout.MobilePanel;

import java.util.Map;

/** Stand-in for the host framework: lays out the fields of a mobile form. */
public interface IMobileLayoutBean {
  MobilePanel getFormLayoutStrategy(Map<MetafieldId, MobileFieldValueObject> inFields, UIFieldGrid inGrid);
}
