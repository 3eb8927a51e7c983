package com.talbero.argo.ulc.server.application.controller.form;

import java.io.Serializable;

/** Stand-in for the host framework: the guard of an inspector tab: whether the user may see it for those entities. */
public interface IArgoSecurableSubPanel {
    boolean isAllowed(Serializable[] inPrimaryKeys);
}
