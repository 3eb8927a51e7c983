package com.talbero.argo.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

import java.util.Map;

/** Stand-in for the host framework: the yard business facade (bean "argoYardBizFacade") as the module's mobile screens use it. */
public interface IArgoYardBizFacade {

    boolean isValidYardBin(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition);

    Map<Long, String> getTierNameMapFromStackName(UserContext inUserContext, MessageCollector inMessageCollector, String inStackName);
}
