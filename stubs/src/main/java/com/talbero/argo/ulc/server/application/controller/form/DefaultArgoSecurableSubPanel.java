package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.security.authorization.IPrivilege;

import java.io.Serializable;

/**
 * Stand-in for the host framework: guards an inspector tab by a privilege: the tab is allowed
 * when the current user holds it (a tab guarded by a privilege name only is allowed as security allows).
 */
public class DefaultArgoSecurableSubPanel extends AbstractPanel implements IArgoSecurableSubPanel {
    private IPrivilege _privilege;

    public DefaultArgoSecurableSubPanel() {
    }

    public DefaultArgoSecurableSubPanel(AbstractInspectorPanel inPanel, String inPrivName, String inParentName, String inEntityName,
                                        Serializable inPrimaryKey) {
    }

    public DefaultArgoSecurableSubPanel(AbstractInspectorPanel inPanel, IPrivilege inPrivilege, String inParentName, String inEntityName,
                                        Serializable inPrimaryKey) {
        _privilege = inPrivilege;
    }

    public boolean isAllowed(Serializable[] inPrimaryKeys) {
        return _privilege == null || _privilege.isAllowed(FrameworkPresentationUtils.getUserContext());
    }
}
