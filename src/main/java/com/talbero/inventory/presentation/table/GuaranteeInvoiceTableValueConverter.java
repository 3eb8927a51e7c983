/*
 * Formats cells of the guarantee invoice table by column: event dates become plain dates, and
 * billed quantities, rates and totals become two-decimal strings. The guarantee columns are filled
 * from other row fields or from the request. Guarantee start and end days show only for STORAGE or
 * REEFER charge events. When blank, they are copied from the event performed dates into the row
 * itself, so later reads see them. Columns not handled here, and cases that fall through, go to
 * the default converter.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.table.DefaultValueConverter;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * For the guarantee invoice table: formats dates, amounts and guarantee fields.
 */
public class GuaranteeInvoiceTableValueConverter extends DefaultValueConverter {

    private MetafieldId _gnteCustomerId = MetafieldIdFactory.getCompoundMetafieldId(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER
            , ArgoRefField.BZU_ID);

    /**
     * Shared by all instances and guarded by synchronizing on it, since DecimalFormat is not
     * thread-safe.
     */
    private static final DecimalFormat MONEY = new DecimalFormat("#0.00");
    private static final SimpleDateFormat XML_DATE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both date formats are shared and mutable; formatDate is static synchronized, so parsing, the
     * time zone change on the output format and formatting all happen under one class lock.
     */
    private static final SimpleDateFormat XML_DATE_TIME_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public Object convert(Object inValue, MetafieldId inColumn, ValueHolder inValueHolder) {
        FrameworkPresentationUtils.getUserContext();
        if (InventoryBizMetafield.EVENT_PERFORMED_FROM.equals(inColumn) || InventoryBizMetafield.EVENT_PERFORMED_TO.equals(inColumn)) {
            return formatDate(inValue);
        }else if (InventoryBizMetafield.QUANTITY_BILLED.equals(inColumn) || InventoryBizMetafield.RATE_BILLED.equals(inColumn) ||
                InventoryBizMetafield.TOTAL_CHARGED.equals(inColumn)){
            // A null or empty amount falls through the later column checks to the default
            // converter; any other value must be a numeric String, e.g. "12.5" shows as "12.50"
            // and "3" as "3.00".
            if (inValue != null && !"".equals(inValue)){
                inValue = Double.parseDouble((String) inValue);
                synchronized (MONEY) {
                    return MONEY.format(inValue);
                }
            }
        }
        if (ArgoExtractField.GNTE_GUARANTEE_TYPE.equals(inColumn)){
            // The stored type is ignored: every row shows the pre-pay key.
            return GuaranteeTypeEnum.PRE_PAY.getKey();
        }
        if (_gnteCustomerId.equals(inColumn)){
            // The customer column shows the payee's id, looked up from the payee key the request
            // carries under invoicePayeeGkey, not from the row's own customer.
            Serializable payeeGkey = (Serializable)PresentationContextUtils.getRequestContext().getAttribute("invoicePayeeGkey");
            String payeeId = (String)FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", payeeGkey, ArgoRefField.BZU_ID);
            return payeeId;

        }
        if (ArgoExtractField.GNTE_GUARANTEE_START_DAY.equals(inColumn)) {
            if (!isEventTypeStorageOrReefer(inValueHolder)) {
                return null;
            }
            // When the row's own start day is set, inValue is formatted, on the basis that it is
            // that same field's value; if neither it nor a non-empty performed-from date is
            // present, the cell falls through to the default converter.
            if (inValueHolder.getFieldValue(ArgoExtractField.GNTE_GUARANTEE_START_DAY) != null) {
                // value is in XML date-time format
                return formatDate(inValue);
            } else if (inValueHolder.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM) != null) {
                if (!"".equals(inValueHolder.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM))) {
                    Object fieldValue = inValueHolder.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM);
                    // Grab the EVENT_PERFORMED_FROM value and place it in the start day field
                    // for display.
                    ((ValueObject) inValueHolder).setFieldValue(ArgoExtractField.GNTE_GUARANTEE_START_DAY, fieldValue);
                    return formatDate(fieldValue);
                }
            }
        }
        if (ArgoExtractField.GNTE_GUARANTEE_END_DAY.equals(inColumn)) {
            if (!isEventTypeStorageOrReefer(inValueHolder)) {
                return null;
            }
            // Same order as the start day: own end day first, then a non-empty performed-to date
            // copied into the row, else the default converter.
            if (inValueHolder.getFieldValue(ArgoExtractField.GNTE_GUARANTEE_END_DAY) != null) {
                return formatDate(inValue);
            } else if (inValueHolder.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_TO) != null &&
                    !"".equals(inValueHolder.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_TO))) {
                Object fieldValue = inValueHolder.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_TO);
                // Grab the EVENT_PERFORMED_TO value and place it in the end day field
                // for display.
                ((ValueObject) inValueHolder).setFieldValue(ArgoExtractField.GNTE_GUARANTEE_END_DAY, fieldValue);
                return formatDate(fieldValue);
            }
        }
        if (ArgoExtractField.GNTE_GUARANTEE_ID.equals(inColumn)) {
            // A non-null value is shown as is unless it is a String starting with #, which, like
            // null, shows as an empty string.
            if (inValue != null && (!(inValue instanceof String) || !((String)inValue).startsWith("#"))) {
            	return inValue;
            }
            else return "";
        }
        return super.convert(inValue, inColumn, inValueHolder);
    }

    @Nullable
    private static synchronized Object formatDate(Object inDateObject) {
        if (inDateObject == null || "".equals(inDateObject)) {
            return null;
        }

        try {
        	// Input must be a String in the form yyyy-MM-dd'T'HH:mm:ss, and only its date, in the
        	// user's time zone, is shown. Any other form gives "UNPARSEABLE DATE: " followed by
        	// the raw value.
        	Date date = XML_DATE_TIME_SIMPLE_DATE_FORMAT.parse((String)inDateObject);
            // Parsing used the parse format's own zone, which this class never sets, so it is the
            // JVM default from when the format was created; the resulting instant is then printed
            // as a date in the user's zone. A non-String input throws ClassCastException, which is
            // not caught here.
            Calendar cal = Calendar.getInstance(FrameworkPresentationUtils.getUserContext().getTimeZone());
            cal.setTime(date);
            inDateObject = cal.getTime();
            XML_DATE_SIMPLE_DATE_FORMAT.setTimeZone(cal.getTimeZone());
        }
        catch (ParseException e) {
             return "UNPARSEABLE DATE: " + inDateObject;
        }
       
        return XML_DATE_SIMPLE_DATE_FORMAT.format(inDateObject);
    }

    private static boolean isEventTypeStorageOrReefer(ValueHolder inValues) {
        boolean retValue = false;
        // Exact, case-sensitive match on the charge event type id; a null or any other value gives
        // false.
        if ("STORAGE".equals(inValues.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID)) ||
                "REEFER".equals(inValues.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID))) {
            retValue = true;
        }
        return retValue;
    }
}
