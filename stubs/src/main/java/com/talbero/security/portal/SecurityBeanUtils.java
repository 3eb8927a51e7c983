package com.talbero.security.portal;

import com.talbero.framework.business.Roastery;
import com.talbero.security.license.ILicenseManager;

/** Stand-in for the host framework: gives the security beans. */
public class SecurityBeanUtils {

  public static ILicenseManager getLicenseManager() {
    return (ILicenseManager) Roastery.getBean("licenseManager");
  }
}
