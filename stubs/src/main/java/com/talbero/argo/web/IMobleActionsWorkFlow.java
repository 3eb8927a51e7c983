package com.talbero.argo.web;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: picks the mobile action for a pressed button. */
public interface IMobleActionsWorkFlow {

    IMobileAction getAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData,
                            String inSrcButtonId);

    void setWorkFlow(Map<String, IMobileAction> inWorkFlow);
}
