package com.talbero.security.license;

import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.security.authorization.PrivilegeId;

/** Stand-in for the host framework: the licence manager (bean "licenseManager"). */
public interface ILicenseManager {
  IActivatedLicense getEffectiveLicense(ScopeCoordinates inScope);

  boolean isPrivilegeLicensed(ScopeCoordinates inScope, PrivilegeId inPrivilegeId, boolean inDefault);
}
