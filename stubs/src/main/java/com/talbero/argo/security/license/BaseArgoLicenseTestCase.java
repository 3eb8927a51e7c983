package com.talbero.argo.security.license;

/** Stand-in for the host framework: licence checks of the tests. The stand-in host holds no licence: none exists. */
public class BaseArgoLicenseTestCase {

    public BaseArgoLicenseTestCase(String inName) {
    }

    public BaseArgoLicenseTestCase getBaseLicenseTestCase() {
        return this;
    }

    public boolean globalLicenseExists() {
        return false;
    }
}
