package com.talbero.community.ulc.server.application.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;

import java.text.DecimalFormat;

/** Stand-in for the host framework: builds an inspector pane of title/value label rows (kept headless by the ULC stand-in). */
public class SimpleInspectorPaneBuilder {
  private final ULCBoxPane _pane = new ULCBoxPane(true);

  public SimpleInspectorPaneBuilder(String inTitle, boolean inWithBorder) {
  }

  protected ULCLabel getTitleLabel(MetafieldId inField) {
    return new ULCLabel(inField.getFieldId(), 2);
  }

  public ULCLabel addFieldToPane(MetafieldId inField, String inValue, boolean inShowTitle, boolean inShowEmpty) {
    if (inShowTitle) {
      _pane.add(ULCBoxPane.BOX_LEFT_TOP, getTitleLabel(inField));
    }
    ULCLabel value = new ULCLabel(inValue == null ? "" : inValue, 2);
    _pane.add(ULCBoxPane.BOX_LEFT_TOP, value);
    return value;
  }

  public ULCLabel addFieldToPane(MetafieldId inField, ValueHolder inValues, boolean inShowTitle, boolean inShowEmpty) {
    Object value = inValues == null ? null : inValues.getFieldValue(inField);
    return addFieldToPane(inField, value == null ? null : value.toString(), inShowTitle, inShowEmpty);
  }

  public ULCLabel addFieldToPane(MetafieldId inField, ValueHolder inValues) {
    return addFieldToPane(inField, inValues, true, true);
  }

  public ULCLabel addFieldToPane(MetafieldId inField, ValueObject inValues, boolean inShowTitle, boolean inShowEmpty) {
    Object value = inValues == null ? null : inValues.getFieldValue(inField);
    return addFieldToPane(inField, value == null ? null : value.toString(), inShowTitle, inShowEmpty);
  }

  public ULCLabel addFieldToPane(MetafieldId inField, ValueObject inValues) {
    return addFieldToPane(inField, inValues, true, true);
  }

  public ULCLabel addTextBlockFieldToPane(MetafieldId inField, ValueObject inValues, boolean inShowTitle, boolean inShowEmpty, int inRows) {
    return addFieldToPane(inField, inValues, inShowTitle, inShowEmpty);
  }

  public ULCLabel addDecimalField(MetafieldId inField, Double inValue, DecimalFormat inFormat, boolean inShowTitle) {
    return addFieldToPane(inField, inValue == null ? null : inFormat.format(inValue), inShowTitle, true);
  }

  public void addComponent(int inSpan, int inAlignment, ULCBoxPane inComponent) {
    _pane.add(inAlignment, inComponent);
  }

  public void addFillerRow() {
    _pane.add(ULCBoxPane.BOX_LEFT_TOP, new ULCFiller(0, 10));
  }

  public ULCBoxPane getComponent() {
    return _pane;
  }
}
