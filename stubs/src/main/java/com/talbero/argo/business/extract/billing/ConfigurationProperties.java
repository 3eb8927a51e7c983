package com.talbero.argo.business.extract.billing;

import java.net.URL;

/** Stand-in for the host framework: where the billing web service is. No billing service is configured here. */
public class ConfigurationProperties {

  public static URL getBillingServiceURL() {
    return null;
  }

  public static String getBillingWebServiceUserId() {
    return null;
  }

  public static String getBillingWebServicePassWord() {
    return null;
  }
}
