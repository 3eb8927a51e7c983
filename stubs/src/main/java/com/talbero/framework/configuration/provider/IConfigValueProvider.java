package com.talbero.framework.configuration.provider;

import com.talbero.framework.configuration.Config;

/** Stand-in for the host framework: gives configuration values (as text) to a job that fixes them, e.g. an EDI posting. */
public interface IConfigValueProvider {

  String getConfigValue(Config inConfig);
}
