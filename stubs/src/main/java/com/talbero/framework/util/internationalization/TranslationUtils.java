package com.talbero.framework.util.internationalization;

/** Stand-in for the host framework. */
public class TranslationUtils {
}
