package com.talbero.external.framework.util;

import com.talbero.extension.business.Extension;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: finds an extension by name: the stored one, else one the wiring gives (see Extension.findExtensionByName). */
public class ExtensionUtils {

  public static IExtension findExtension(UserContext inUserContext, IExtensionTypeId inTypeId, String inName) throws BizViolation {
    Extension stored = Extension.findExtension(inName, null);
    return stored != null ? stored : Extension.findExtensionByName(inName);
  }
}
