package com.talbero.framework.configuration.customfields.persistence;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;

import java.util.Iterator;

/** Stand-in for the host framework: custom field helpers, by the metafield dictionary. */
public class CustomFieldUtils {

  /** True when there are changes and each is of a custom field. */
  public static boolean updateIncludesOnlyCustomFields(FieldChanges inChanges) {
    boolean any = false;
    for (Iterator<FieldChange> it = inChanges.getIterator(); it.hasNext();) {
      Metafield field = Roastery.getMetafieldDictionary().findMetafield(it.next().getMetafieldId());
      if (field == null || !field.isCustomField()) {
        return false;
      }
      any = true;
    }
    return any;
  }
}
