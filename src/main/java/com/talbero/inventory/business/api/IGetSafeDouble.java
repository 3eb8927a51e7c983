/*
 * Parses a number string into a Double, logging bad input and returning null instead.
 */
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public interface IGetSafeDouble {

	public static final Logger LOGGER = Logger.getLogger(IGetSafeDouble.class);

	default Double safeGetDouble(String inNumberString,MetafieldId inField) {
		Double doubleObject = null;
		// Null or empty input returns null with no log, while text such as "12kg" logs the field
		// and returns null.
		if (!StringUtils.isEmpty(inNumberString)) {
			try {
				doubleObject = Double.valueOf(inNumberString);
			} catch (NumberFormatException e) {
				LOGGER.error("safeGetDouble: bad value for " + inField + ": " + inNumberString);
			}
		}
		return doubleObject;
	}
}
