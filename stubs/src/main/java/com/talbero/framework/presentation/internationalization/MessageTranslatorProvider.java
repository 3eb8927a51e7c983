package com.talbero.framework.presentation.internationalization;

import java.util.Locale;

/** Stand-in for the host framework: the translator provider; keys render the same in every locale here. */
public class MessageTranslatorProvider implements IMessageTranslatorProvider {
    public MessageTranslator getMessageTranslator(Locale inLocale) {
        return new MessageTranslator();
    }
}
