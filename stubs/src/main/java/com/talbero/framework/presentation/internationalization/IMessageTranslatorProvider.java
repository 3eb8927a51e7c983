package com.talbero.framework.presentation.internationalization;

/** Stand-in for the host framework: gives the translator of the current user. */
public interface IMessageTranslatorProvider {
    MessageTranslator getMessageTranslator();
}
