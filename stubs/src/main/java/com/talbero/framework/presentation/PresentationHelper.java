package com.talbero.framework.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.io.Serializable;

/** Stand-in for the host framework: the host services through FrameworkPresentationUtils. */
public class PresentationHelper implements IPresentationHelper {
    public Object getEntityFieldValue(String inEntityClass, Serializable inPrimaryKey, MetafieldId inFieldId) {
        return FrameworkPresentationUtils.getEntityFieldValue(inEntityClass, inPrimaryKey, inFieldId);
    }

    public String getTranslation(PropertyKey inKey, Object... inParms) {
        return FrameworkPresentationUtils.getTranslation(inKey, inParms);
    }
}
