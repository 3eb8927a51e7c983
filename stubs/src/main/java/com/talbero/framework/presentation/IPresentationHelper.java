package com.talbero.framework.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.io.Serializable;

/** Stand-in for the host framework: the host services a form controller uses (replaceable in tests). */
public interface IPresentationHelper {
    Object getEntityFieldValue(String inEntityClass, Serializable inPrimaryKey, MetafieldId inFieldId);

    String getTranslation(PropertyKey inKey, Object... inParms);
}
