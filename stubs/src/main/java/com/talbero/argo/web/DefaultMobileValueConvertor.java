package com.talbero.argo.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.web.context.WebRequestContext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host framework: shows a date as yyyy-MM-dd HH:mm in the user's time zone, an atom by its key and a
 * number as its text, as a page gives it back; other values as they are.
 */
public class DefaultMobileValueConvertor implements IMobileValueConvertor {

    public Object convertValue(WebRequestContext inContext, MetafieldId inFieldId, Object inValue) {
        if (inValue instanceof Date) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if (inContext.getUserContext().getTimeZone() != null) {
                df.setTimeZone(inContext.getUserContext().getTimeZone());
            }
            return df.format((Date) inValue);
        }
        if (inValue instanceof AtomizedEnum) {
            return ((AtomizedEnum) inValue).getKey();
        }
        if (inValue instanceof Number) {
            return inValue.toString();
        }
        return inValue;
    }
}
