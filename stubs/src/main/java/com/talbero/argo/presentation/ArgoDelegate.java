package com.talbero.argo.presentation;

import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueHolder;

/** Stand-in for the host framework: what the screens ask of the terminal's business layer. */
public class ArgoDelegate {
    /** The work stations known to the terminal (the first one's values), or null when there are none. */
    public static ValueHolder getWorkstations(UserContext inUserContext) {
        return CrudDelegate.doDomainQuery(inUserContext, QueryUtils.createDomainQuery("Workstation")).getValueObject("Workstation");
    }
}
