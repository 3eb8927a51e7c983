package com.talbero.security.license;

/** Stand-in for the host framework: TODO. */
public interface IActivatedLicense {
}
