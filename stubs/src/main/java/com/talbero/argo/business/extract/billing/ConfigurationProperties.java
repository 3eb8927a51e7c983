package com.talbero.argo.business.extract.billing;

/** Stand-in for the host framework: ConfigurationProperties. */
public class ConfigurationProperties {
}
