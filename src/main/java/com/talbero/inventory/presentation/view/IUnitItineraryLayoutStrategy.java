/*
 * Builds an HTML fragment that describes one unit visit. extractHtmlString clears the caller's
 * buffer and wraps the output in PREAMBLE and POSTAMBLE. It reads each value from the ValueHolder,
 * using field ids supplied by the controller. The static helpers then render each value as a
 * paragraph whose CSS class sets its style: addStandardLabel formats the value, addLabel writes
 * the paragraph, and removeSpaces makes the text safe for one line.
 */
package com.talbero.inventory.presentation.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.presentation.api.IUnitItineraryAwareController;

public interface IUnitItineraryLayoutStrategy
{
	/**
	 * Classes x1, x2 and x3 are bold 14pt headings coloured green, orange-red and black, and z3 to
	 * z5 are 11pt body lines. Of these, only x1, x2, x3 and z3 are used by the methods here.
	 */
	static final String PREAMBLE = "<html><head><style type=\"text/css\">body {font-family:'TrebuchetMS',Verdana,Geneva,Lucida Grande,Arial,Helvetica,sans-serif; font-style:normal;}" +
			"p.x1 {margin-top: 0 cm; margin-bottom: 0 cm; color: #390; font-size:14pt; font-weight:bold;}" +
			"p.x2 {margin-top: 0 cm; margin-bottom: 0 cm; color: #FF4500; font-size:14pt; font-weight:bold;}" +
			"p.x3 {margin-top: 0 cm; margin-bottom: 0 cm; color: black; font-size:14pt; font-weight:bold;}" +
			"p.z3 {margin-top: 0 cm; margin-bottom: 0 cm; font-size:11pt;}" +
			"p.z4 {margin-top: 0 cm; margin-bottom: 0 cm; margin-top: 5px; font-size:11pt;}" +
			"p.z5 {margin-top: 0 cm; margin-bottom: 0 cm; margin-left: 7px; font-size:11pt;}" +
			"</style></head><body>";
	static final String POSTAMBLE = "</body></html>";
	static final String NBSPACE = "&nbsp;";


	public default void extractHtmlString(StringBuffer inCallHtml, ValueHolder inCallVao, IUnitItineraryAwareController inUnitController)
	{
		// Resetting the length discards whatever the buffer held before, so one buffer can be
		// reused across calls and always holds exactly one document.
		inCallHtml.setLength(0);
		inCallHtml.append(PREAMBLE);

		UnitVisitStateEnum visitState = (UnitVisitStateEnum) inCallVao.getFieldValue(inUnitController.getVisitStateField());
		// The heading colour follows the visit state: ACTIVE gives x2, ADVISED gives x1, and any
		// other state, including null, keeps x3. Calling equals on the enum constant means a null
		// state needs no separate check.
		String fieldClass = "x3";
		if (UnitVisitStateEnum.ACTIVE.equals(visitState))
		{
			fieldClass = "x2";
		}
		else if (UnitVisitStateEnum.ADVISED.equals(visitState))
		{
			fieldClass = "x1";
		}


		// The facility id becomes the coloured heading and goes straight to addLabel, without the
		// field-specific formatting that the standard labels get.
		Object pointCode = inCallVao.getFieldValue(inUnitController.getFacilityIdField());

		addLabel(pointCode, fieldClass, inCallHtml);
		addStandardLabel(inUnitController.getFacilityPlaceField(), inCallVao, inCallHtml);
		addStandardLabel(inUnitController.getVisitStateField(), inCallVao, inCallHtml);

		// A DEPARTED visit shows its time out. Every other state, null included, shows its time
		// in.
		if (UnitVisitStateEnum.DEPARTED.equals(visitState))
		{
			addStandardLabel(inUnitController.getTimeOutField(), inCallVao, inCallHtml);
		}
		else
		{
			addStandardLabel(inUnitController.getTimeInField(), inCallVao, inCallHtml);
		}

		inCallHtml.append(POSTAMBLE);
	}

	/**
	 * Converts the value with the field-aware formatter before it is written, so every body line
	 * uses class z3.
	 */
	static void  addStandardLabel(MetafieldId inField, ValueHolder inValues, StringBuffer inStringBuffer)
	{
		final Object value = inValues.getFieldValue(inField);
		addLabel(FrameworkPresentationUtils.getFieldValueAsString(inField, value), "z3", inStringBuffer);

	}

	/**
	 * Writes one paragraph element. The value passes through removeSpaces, so null renders as a
	 * single non-breaking space.
	 */
	static void addLabel(Object inValue, final String inClass, StringBuffer inStringBuffer)
	{
		inStringBuffer
				.append("<p class=\"")
				.append(inClass)
				.append("\">")
				.append(removeSpaces(inValue))
				.append("</p>");
	}
	/**
	 * Null becomes a single non-breaking space instead of "null". Every space is replaced, so
	 * "Yard A" becomes "Yard&nbsp;A" and a value stays on one line.
	 */
	static String removeSpaces(Object inObject)
	{
		final String result;
		if (inObject == null)
		{
			result = NBSPACE;
		}
		else
		{
			result = inObject.toString();
		}

		// The pattern is a single literal space, so only ordinary spaces are replaced; tabs and
		// other whitespace are left as they are.
		return result.replaceAll(" ", NBSPACE);
	}

}
