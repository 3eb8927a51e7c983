package com.talbero.extension.handler.business;

import com.talbero.extension.business.Extension;
import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.extension.handler.AbstractExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import org.apache.log4j.Logger;

/**
 * Stand-in for the host framework: calls a handler's extension. The extension is found by name (see Extension.findExtensionByName);
 * none found answers NO_EXTENSION, a disabled one EXTENSION_DISABLED; otherwise the subclass calls it and the status is OK unless
 * the subclass sets another, or FAILED if the call throws.
 */
public abstract class AbstractExtensionHandler<C extends AbstractExtensionContext, I, R extends AbstractExtensionResponse> {
  private static final Logger LOGGER = Logger.getLogger(AbstractExtensionHandler.class);

  public R invoke(C inContext) {
    R response = createExtensionResponse();
    response.setStatus(ExtensionResponseStatus.NO_EXTENSION);
    IExtension extension = getCodeExtension(inContext, response);
    if (extension != null) {
      response.setStatus(ExtensionResponseStatus.OK);
      try {
        safeInvoke(inContext, (I) extension.getInstance(), response);
      } catch (RuntimeException e) {
        LOGGER.error("extension failed for " + inContext.getBriefDescription(), e);
        response.setStatus(ExtensionResponseStatus.FAILED);
      }
    }
    return response;
  }

  protected IExtension findExtensionByName(C inContext, String inName, R inResponse) {
    IExtension extension = Extension.findExtensionByName(inName);
    if (extension instanceof Extension && !((Extension) extension).isEnabled()) {
      inResponse.setStatus(ExtensionResponseStatus.EXTENSION_DISABLED);
      return null;
    }
    return extension;
  }

  protected abstract void safeInvoke(C inContext, I inInterceptor, R inResponse);

  protected abstract R createExtensionResponse();

  protected abstract IExtension getCodeExtension(C inContext, R inResponse);
}
