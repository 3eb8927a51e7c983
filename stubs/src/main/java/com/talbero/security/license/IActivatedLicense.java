package com.talbero.security.license;

import com.talbero.security.license.feature.FeatureId;

/** Stand-in for the host framework: the licence in force for a scope. */
public interface IActivatedLicense {
  boolean hasFeature(FeatureId inFeatureId);
}
