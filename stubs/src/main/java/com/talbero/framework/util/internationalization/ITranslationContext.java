package com.talbero.framework.util.internationalization;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.presentation.internationalization.MessageTranslator;

/** Stand-in for the host framework: what a user's messages and field labels are translated with. */
public interface ITranslationContext {

  MessageTranslator getMessageTranslator();

  IMetafieldDictionary getIMetafieldDictionary();
}
