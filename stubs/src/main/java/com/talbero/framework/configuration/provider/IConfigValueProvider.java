package com.talbero.framework.configuration.provider;

/** Stand-in for the host framework. */
public interface IConfigValueProvider {
}
