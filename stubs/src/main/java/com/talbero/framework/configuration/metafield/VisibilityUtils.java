package com.talbero.framework.configuration.metafield;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.context.UlcRequestContext;

/** Stand-in for the host framework: whether a field is hidden (not used) at the user's scope, by the metafield dictionary. */
public class VisibilityUtils {

  public static boolean isFieldHidden(UlcRequestContext inContext, MetafieldId inField) {
    Metafield field = Roastery.getMetafieldDictionary().findMetafield(inField);
    return field != null && field.isHidden();
  }
}
