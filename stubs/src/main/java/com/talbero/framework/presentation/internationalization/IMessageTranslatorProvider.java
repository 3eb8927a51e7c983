package com.talbero.framework.presentation.internationalization;

import java.util.Locale;

/** Stand-in for the host framework: gives the translator of a locale (bean "messageTranslatorProvider"). */
public interface IMessageTranslatorProvider {
    MessageTranslator getMessageTranslator(Locale inLocale);
}
