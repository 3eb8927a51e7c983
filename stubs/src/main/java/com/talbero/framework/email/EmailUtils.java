package com.talbero.framework.email;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.regex.Pattern;

/** Stand-in for the host framework: checks e-mail addresses (separated by commas or semicolons); each bad one is an error in the response. */
public class EmailUtils {

  private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

  public static void validateEmailAddresses(String inAddresses, BizResponse inOutResponse) {
    for (String address : inAddresses.split("[,;]")) {
      if (!ADDRESS.matcher(address.trim()).matches()) {
        inOutResponse.appendMessage(BizViolation.create(PropertyKeyFactory.valueOf("EMAIL__INVALID_ADDRESS"), null, address.trim()));
      }
    }
  }
}
