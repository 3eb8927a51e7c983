/*
 * Renders a unit's itinerary as a scrollable row of small HTML panes, one per call, each showing
 * the facility, place, visit state and one time. createComponent fetches the itinerary for the
 * unit key and hands it to buildRoutePane. buildRoutePane builds each call's document in a single
 * reused buffer: it wraps the paragraphs between PREAMBLE and POSTAMBLE, and addLabel and
 * addStandardLabel append those paragraphs. The heading colour comes from the call's visit state,
 * and an icon label is placed between consecutive panes.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCHtmlPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCScrollPane;

import java.io.Serializable;

public class UnitItineraryInspectorPanel extends AbstractInspectorPanel {

	/**
	 * Key of the Unit entity whose itinerary is fetched.
	 */
	private Serializable 				_unitGkey;
	/**
	 * Translated to form the inspector's tab name.
	 */
	private PropertyKey					_itineraryVernacular;
	/**
	 * Opening of every call's HTML document. Classes x1, x2 and x3 are the bold heading styles
	 * chosen by visit state, and z3 is the style used for detail lines.
	 */
	private final static String PREAMBLE = "<html>" +
			"<head>" +
			"<style type=\"text/css\">" +
			"body {font-family:'TrebuchetMS',Verdana,Geneva,Lucida Grande,Arial,Helvetica,sans-serif; font-style:normal;}" +
			"p.x1 {margin-top: 0 cm; margin-bottom: 0 cm; color: #390; font-size:14pt; font-weight:bold;}" +
			"p.x2 {margin-top: 0 cm; margin-bottom: 0 cm; color: #FF4500; font-size:14pt; font-weight:bold;}" +
			"p.x3 {margin-top: 0 cm; margin-bottom: 0 cm; color: black; font-size:14pt; font-weight:bold;}" +
			"p.z3 {margin-top: 0 cm; margin-bottom: 0 cm; font-size:11pt;}" +
			"p.z4 {margin-top: 0 cm; margin-bottom: 0 cm; margin-top: 5px; font-size:11pt;}" +
			"p.z5 {margin-top: 0 cm; margin-bottom: 0 cm; margin-left: 7px; font-size:11pt;}" +
			"</style>" +
			"</head>" +
			"<body>";
	private final static String POSTAMBLE = "</body></html>";
	private final static String NBSPACE = "&nbsp;";

	public UnitItineraryInspectorPanel(Serializable inUnitGkey, PropertyKey inItineraryVernacular) {
		_unitGkey = inUnitGkey;
		_itineraryVernacular = inItineraryVernacular;
	}

	@Override
	public String getInspectorName() {
		return ViewHelper.getTranslation(_itineraryVernacular);
	}

	@Override
	protected ULCComponent createComponent() {
		MetafieldIdList fields = new MetafieldIdList();
		fields.add(UnitField.UNIT_ID);
		fields.add(InventoryBizMetafield.UNIT_ITINERARY_VAA);
		// Loads the requested fields of the "Unit" entity with this key into one holder; only the
		// itinerary value is read from it below.
		ValueHolder currentValues = ViewHelper.getEntityFieldValues("Unit", _unitGkey, fields, true);
        return buildRoutePane(currentValues.getFieldValue(InventoryBizMetafield.UNIT_ITINERARY_VAA));
	}

	/**
	 * Builds one HTML pane per itinerary call, separated by arrow icons, inside a scroll pane.
	 */
	private ULCContainer buildRoutePane(Object inValue) {
        ULCBoxPane routePane = new ULCBoxPane(false);
		StringBuffer callHtml = new StringBuffer();
		// Precondition: the itinerary value is a non-null ValueHolder array, one entry per call.
		// An empty array yields an empty box inside the scroll pane.
		ValueHolder[] callVaa = (ValueHolder[]) inValue;

        for (int i = 0; i < callVaa.length; i++) {
			// Clears the shared buffer so each pane holds only its own call's HTML.
			callHtml.setLength(0);
			callHtml.append(PREAMBLE);
			ValueHolder callVao = callVaa[i];
			UnitVisitStateEnum visitState = (UnitVisitStateEnum) callVao.getFieldValue(UnitField.UFV_VISIT_STATE);
			// ACTIVE calls get x2 and ADVISED calls get x1. Any other state, including null, keeps
			// x3; a DEPARTED call, for example, falls through to x3.
			String fieldClass = "x3";
			if (UnitVisitStateEnum.ACTIVE.equals(visitState)) {
				fieldClass = "x2";
			} else if (UnitVisitStateEnum.ADVISED.equals(visitState)) {
				fieldClass = "x1";
			}
			Object pointCode = callVao.getFieldValue(UnitField.UFV_FACILITY_ID);
			addLabel(pointCode, fieldClass, callHtml);
			addStandardLabel(UnitField.UFV_FACILITY_PLACE, callVao, callHtml);
			addStandardLabel(UnitField.UFV_VISIT_STATE, callVao, callHtml);
			// A departed call shows when it left, and every other state shows its time in, so each
			// pane carries exactly one time line.
			if (UnitVisitStateEnum.DEPARTED.equals(visitState)) {
				addStandardLabel(UnitField.UFV_TIME_OUT, callVao, callHtml);
			} else {
				addStandardLabel(UnitField.UFV_TIME_IN, callVao, callHtml);
			}
			callHtml.append(POSTAMBLE);
			ULCHtmlPane callPane = new ULCHtmlPane();
			callPane.setOpaque(false);
			callPane.setText(callHtml.toString());
			// The icon goes before every pane except the first, so three calls give pane, icon,
			// pane, icon, pane.
			if (i > 0) {
				routePane.add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(FrameworkIcons.APPLY_16x16_NORMAL.getIcon()));
			}
			routePane.add(ULCBoxPane.BOX_LEFT_TOP, callPane);
		}
		// vertical scrollbar never, horizontal scrollbar as needed
		ULCScrollPane scrollPane = new ULCScrollPane(21, 30);
        scrollPane.add(routePane);
		return scrollPane;
	}

	/**
	 * Converts the raw field value to its display string through ViewHelper, then appends it as a
	 * z3 detail paragraph.
	 */
	private void addStandardLabel(MetafieldId inField, ValueHolder inValues, StringBuffer inStringBuffer) {
		addLabel(ViewHelper.getFieldValueAsString(inField, inValues.getFieldValue(inField)), "z3", inStringBuffer);
	}

	private void addLabel(Object inValue, String inClass, StringBuffer inStringBuffer) {
		// Appends one paragraph whose class picks a style from PREAMBLE; the value first passes
		// through removeSpaces.
		inStringBuffer.append("<p class=\"").append(inClass).append("\">").append(removeSpaces(inValue)).append("</p>");

	}

	/**
	 * Replaces spaces with non-breaking spaces; null becomes a single non-breaking space.
	 */
	private String removeSpaces(Object inObject) {
		// A null value becomes a single non-breaking space, so the paragraph is still written with
		// visible content.
		String result = inObject == null ? NBSPACE : inObject.toString();
		// Each space becomes a non-breaking space so multi-word values do not wrap. For example,
		// "NEW YORK" becomes "NEW&nbsp;YORK".
		return result.replaceAll(" ", NBSPACE);
	}
}
