package com.talbero.framework.util.internationalization;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;

/** Stand-in for the host framework: the translation context of a user: the message translator and the metafield dictionary. */
public class TranslationUtils {

  public static ITranslationContext getTranslationContext(UserContext inUserContext) {
    return new ITranslationContext() {
      public MessageTranslator getMessageTranslator() {
        return new MessageTranslator();
      }

      public IMetafieldDictionary getIMetafieldDictionary() {
        return Roastery.getMetafieldDictionary();
      }
    };
  }
}
