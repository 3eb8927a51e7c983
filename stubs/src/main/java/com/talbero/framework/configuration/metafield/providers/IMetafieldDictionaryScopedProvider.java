package com.talbero.framework.configuration.metafield.providers;

/** Stand-in for the host framework. */
public interface IMetafieldDictionaryScopedProvider {
}
