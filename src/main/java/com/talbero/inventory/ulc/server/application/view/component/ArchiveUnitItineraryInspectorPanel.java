/*
 * Draws an archived unit's itinerary as a series of small HTML panes, one per facility visit,
 * inside a scroll pane that never scrolls vertically. createComponent loads the itinerary value
 * array for the stored key. buildRoutePane then turns each visit record into its own HTML sheet:
 * the facility id styled by visit state, followed by place, state and one time. addStandardLabel
 * formats a field through ViewHelper, and addLabel wraps each value in a paragraph after
 * removeSpaces has kept it on one line.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCHtmlPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCScrollPane;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public class ArchiveUnitItineraryInspectorPanel extends AbstractInspectorPanel {

  /**
   * Key of the ArchiveUnit entity whose fields createComponent loads; it is set once in the
   * constructor.
   */
  private Serializable _arUnitGkey;

  /**
   * This is the start of the sheet with an open html tag and the open body tag.
   */
  private static final String PREAMBLE =
      "<html><head><style type=\"text/css\">body {font-family:'TrebuchetMS',Verdana,Geneva,Lucida Grande,Arial,Helvetica,sans-serif; "
          +
          "font-style:normal;}p.x1 {margin-top: 0 cm; margin-bottom: 0 cm; color: #390; font-size:14pt; font-weight:bold;}" +
          "p.x2 {margin-top: 0 cm; margin-bottom: 0 cm; color: #FF4500; font-size:14pt; font-weight:bold;}" +
          "p.x3 {margin-top: 0 cm; margin-bottom: 0 cm; color: black; font-size:14pt; font-weight:bold;}" +

          "p.z3 {margin-top: 0 cm; margin-bottom: 0 cm; font-size:11pt;}" +
          "p.z4 {margin-top: 0 cm; margin-bottom: 0 cm; margin-top: 5px; font-size:11pt;}" +
          "p.z5 {margin-top: 0 cm; margin-bottom: 0 cm; margin-left: 7px; font-size:11pt;}" +
          "</style></head><body>";
  /**
   * This is the end of the sheet with the closing body tag and the closing html tag.
   */
  private static final String POSTAMBLE =
      "</body></html>";

  /**
   * HTML non-breaking space entity that removeSpaces puts in place of each space and of a null
   * value.
   */
  private static final String NBSPACE = "&nbsp;";


  public ArchiveUnitItineraryInspectorPanel(Serializable inUnitGkey) {
    _arUnitGkey = inUnitGkey;
  }

  @Nullable
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_ITINERARY);
  }

  protected ULCComponent createComponent() {
    MetafieldIdList fields = new MetafieldIdList();
    fields.add(InventoryArchiveField.AR_UNIT_ID);
    fields.add(InventoryBizMetafield.AR_UNIT_ITINERARY_VAA);
    // The returned holder is read only for the itinerary array; buildRoutePane expects that value
    // to be a ValueHolder array or null.
    ValueHolder currentValues = ViewHelper.getEntityFieldValues("ArchiveUnit", _arUnitGkey, fields, true);
    return buildRoutePane(currentValues.getFieldValue(InventoryBizMetafield.AR_UNIT_ITINERARY_VAA));
  }


  /**
   * Builds one HTML pane per entry of the visit array, in array order. A null array yields an
   * empty box pane that is still wrapped in the scroll pane.
   */
  private ULCContainer buildRoutePane(Object inValue) {
    ULCBoxPane routePane = new ULCBoxPane(false);
    StringBuffer callHtml = new StringBuffer();
    // Any value that is neither null nor a ValueHolder array fails here with a ClassCastException.
    ValueHolder[] callVaa = (ValueHolder[]) inValue;
    if (callVaa != null) {
      for (int i = 0; i < callVaa.length; i++) {
        // The buffer is shared across iterations, so it is cleared first; without this, each later
        // pane would repeat the HTML of every earlier visit.
        callHtml.setLength(0);
        callHtml.append(PREAMBLE);
        ValueHolder callVao = callVaa[i];
        UnitVisitStateEnum visitState = (UnitVisitStateEnum) callVao.getFieldValue(InventoryArchiveField.AR_UFV_VISIT_STATE);
        // Class choice by visit state: ACTIVE gives x2, ADVISED gives x1, and any other state,
        // null included, stays x3. The three classes in PREAMBLE differ only in colour.
        String fieldClass = "x3";
        if (UnitVisitStateEnum.ACTIVE.equals(visitState)) {
          fieldClass = "x2";
        } else if (UnitVisitStateEnum.ADVISED.equals(visitState)) {
          fieldClass = "x1";
        }
        Object pointCode = callVao.getFieldValue(ArchiveUnitField.AR_UFV_FACILITY_ID);
        addLabel(pointCode, fieldClass, callHtml);
        addStandardLabel(ArchiveUnitField.AR_UFV_FACILITY_PLACE, callVao, callHtml);
        addStandardLabel(InventoryArchiveField.AR_UFV_VISIT_STATE, callVao, callHtml);
        // Only a DEPARTED visit shows its time out; every other state, null included, shows its
        // time in.
        if (UnitVisitStateEnum.DEPARTED.equals(visitState)) {
          addStandardLabel(InventoryArchiveField.AR_UFV_TIME_OUT, callVao, callHtml);
        } else {
          addStandardLabel(InventoryArchiveField.AR_UFV_TIME_IN, callVao, callHtml);
        }
        callHtml.append(POSTAMBLE);
        ULCHtmlPane callPane = new ULCHtmlPane();
        callPane.setOpaque(false);
        callPane.setText(callHtml.toString());
        // A separator icon goes before every pane except the first, so three visits give pane,
        // icon, pane, icon, pane.
        if (i > 0) {
          routePane.add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(FrameworkIcons.APPLY_16x16_NORMAL.getIcon()));
        }
        routePane.add(ULCBoxPane.BOX_LEFT_TOP, callPane);
      }
    }
    // The vertical scrollbar is never shown and the horizontal one appears only when the panes are
    // wider than the view.
    ULCScrollPane scrollPane = new ULCScrollPane(ULCScrollPane.VERTICAL_SCROLLBAR_NEVER, ULCScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.add(routePane);
    return scrollPane;
  }

  /**
   * Reads the field from one visit record and formats it with ViewHelper using that field's
   * metadata, always in paragraph class z3.
   */
  private void addStandardLabel(MetafieldId inField, ValueHolder inValues, StringBuffer inStringBuffer) {
    Object value = inValues.getFieldValue(inField);
    addLabel(ViewHelper.getFieldValueAsString(inField, value), "z3", inStringBuffer);
  }

  /**
   * Appends a paragraph with the given class around the value. For example, class z3 and value
   * Berth 3 yield a z3 paragraph whose text is Berth, a non-breaking space entity, and 3.
   */
  private void addLabel(Object inValue, String inClass, StringBuffer inStringBuffer) {
    inStringBuffer.append("<p class=\"").append(inClass).append("\">").append(removeSpaces(inValue)).append("</p>");
  }

  /**
   * Every space becomes &nbsp; so a value such as "Berth 3" stays on one line. A null value
   * becomes a single &nbsp; so the paragraph still takes up a line.
   */
  private String removeSpaces(Object inObject) {
    String result = (inObject == null ? NBSPACE : inObject.toString());
    return result.replaceAll(" ", NBSPACE);
  }
}
