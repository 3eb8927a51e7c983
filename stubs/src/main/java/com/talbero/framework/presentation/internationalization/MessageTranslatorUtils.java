package com.talbero.framework.presentation.internationalization;

/** Stand-in for the host framework: TODO. */
public class MessageTranslatorUtils {
}
