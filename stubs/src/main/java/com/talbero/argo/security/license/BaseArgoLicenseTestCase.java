package com.talbero.argo.security.license;

/** Stand-in for the host framework. */
public class BaseArgoLicenseTestCase {
}
