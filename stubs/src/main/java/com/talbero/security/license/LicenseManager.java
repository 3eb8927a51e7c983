package com.talbero.security.license;

import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.security.authorization.PrivilegeId;
import com.talbero.security.license.feature.FeatureId;

/** Stand-in for a licence server: it always refuses; no privilege and no feature is licensed, whatever is asked. */
public class LicenseManager implements ILicenseManager {

  public IActivatedLicense getEffectiveLicense(ScopeCoordinates inScope) {
    return new IActivatedLicense() {
      public boolean hasFeature(FeatureId inFeatureId) {
        return false;
      }
    };
  }

  public boolean isPrivilegeLicensed(ScopeCoordinates inScope, PrivilegeId inPrivilegeId, boolean inDefault) {
    return false;
  }
}
