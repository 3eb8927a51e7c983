/*
 * Shows the invoice table's event-performed from and to columns, which arrive as date-time
 * strings, as a date only. The quantity, rate and total columns arrive as numeric strings and are
 * shown with two decimals, and every other column goes to the default converter. The formatters
 * are static and shared by all callers, so each use holds a lock: date formatting runs in a static
 * synchronized method, and money formatting locks the DecimalFormat itself.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.table.DefaultValueConverter;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Formats the date and money columns of the unit invoice table.
 *
 */

public class UnitInvoiceTableValueConverter extends DefaultValueConverter {

     /* (non-Javadoc)
     * @see com.talbero.framework.presentation.table.DefaultValueConverter#convert(java.lang.Object,
     *      com.talbero.framework.metafields.MetafieldId,
     *      com.talbero.framework.util.ValueHolder)
     */
    @Override
    public Object convert(Object inValue, MetafieldId inColumn,
                          ValueHolder inValueHolder) {
        FrameworkPresentationUtils.getUserContext();
        if (InventoryBizMetafield.EVENT_PERFORMED_FROM.equals(inColumn) ||
                InventoryBizMetafield.EVENT_PERFORMED_TO.equals(inColumn)) {
           // A null or empty value gives null, and text that does not parse gives an "UNPARSEABLE
           // DATE:" message in place of a date.
           return formatDate(inValue);
        }  else if (inValue != null && (InventoryBizMetafield.QUANTITY_BILLED.equals(inColumn) ||
                InventoryBizMetafield.RATE_BILLED.equals(inColumn) || InventoryBizMetafield.TOTAL_CHARGED.equals(inColumn)) && !"".equals(inValue)) {
           // The value must be a String here; non-numeric text makes parseDouble throw
           // NumberFormatException.
           inValue = Double.parseDouble((String) inValue);
           synchronized (MONEY) {
               return MONEY.format(inValue);
           }
        } else {
			return super.convert(inValue, inColumn, inValueHolder);
		}
    }

    /**
     * Synchronized on the class because both SimpleDateFormats are shared and the output format's
     * time zone is changed on each call.
     */
    @Nullable
    private static synchronized Object formatDate(Object inDateObject) {
		if (inDateObject != null && !"".equals(inDateObject)) {
            Date parsedDate;
			try {
				// This formatter's zone is not set in the shown code, so the text is read in the
				// JVM default zone.
				parsedDate = XML_DATE_TIME_SIMPLE_DATE_FORMAT.parse((String) inDateObject);
                final Calendar cal = Calendar.getInstance(FrameworkPresentationUtils.getUserContext().getTimeZone());
                cal.setTime(parsedDate);
                inDateObject = cal.getTime();
                // The zone must be set before the format call below, since it decides which
                // calendar day the instant falls on.
                XML_DATE_SIMPLE_DATE_FORMAT.setTimeZone(cal.getTimeZone());
			} catch (ParseException e) {
                return "UNPARSEABLE DATE: " + inDateObject;
			}
            // Only the date part, in the user's time zone, is kept, and the time of day is dropped.
            return XML_DATE_SIMPLE_DATE_FORMAT.format(inDateObject);
		}
		return null;
    }

    /**
     * For example, "12.5" parses to 12.5 and prints as "12.50", and "3" prints as "3.00".
     */
    private static final DecimalFormat MONEY = new DecimalFormat("#0.00");

    private static final SimpleDateFormat XML_DATE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The format of the incoming date-time values
     */
    private static final SimpleDateFormat XML_DATE_TIME_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
}
