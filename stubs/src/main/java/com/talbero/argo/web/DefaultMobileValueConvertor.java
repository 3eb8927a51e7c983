package com.talbero.argo.web;

import com.talbero.framework.metafields.GuiWidgetEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.web.context.WebRequestContext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host framework: shows the value of a field with a list (its widget entry's) as the list's entry of it, a
 * date as yyyy-MM-dd HH:mm in the user's time zone, an atom by its key and a number as its text, as a page gives it back, a
 * referenced entity by its id; other values as they are.
 */
public class DefaultMobileValueConvertor implements IMobileValueConvertor {

    public Object convertValue(WebRequestContext inContext, MetafieldId inFieldId, Object inValue) {
        GuiWidgetEntry widget = inContext.getIMetafieldDictionary().findGuiWidgetEntry(inFieldId);
        if (widget != null && inValue != null) {
            for (LovValue entry : N4Mobile.getInstance().getLovValues(widget.getLovKey().getKey(), inFieldId.getFieldId())) {
                if (entry.getValue().equals(inValue instanceof AtomizedEnum ? ((AtomizedEnum) inValue).getKey() : inValue.toString())) {
                    return new MobileLov(entry.getValue(), entry.getLabel(inContext));
                }
            }
        }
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
        MetafieldId idField = inValue instanceof HibernatingEntity ? HibernatingEntity.findIdField(inValue.getClass()) : null;
        return idField == null ? inValue : HibernatingEntity.readField(inValue, idField);
    }
}
