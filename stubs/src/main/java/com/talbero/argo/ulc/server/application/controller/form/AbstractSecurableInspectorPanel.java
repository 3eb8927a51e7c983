package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.security.ISecurablePanel;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;

/**
 * Stand-in for the host framework: an inspector tab guarded by a privilege, placed under a parent
 * folder of the inspector; parts of it run only for users holding a privilege.
 */
public abstract class AbstractSecurableInspectorPanel extends AbstractInspectorPanel implements ISecurablePanel, IArgoSecurableAwareSubPanel {
    private Serializable _primaryKey;

    protected AbstractSecurableInspectorPanel() {
    }

    protected AbstractSecurableInspectorPanel(Serializable inPrimaryKey) {
        _primaryKey = inPrimaryKey;
    }

    protected Serializable getPrimaryKey() {
        return _primaryKey;
    }

    public void setPrimaryKey(Serializable inPrimaryKey) {
        _primaryKey = inPrimaryKey;
    }

    public String getEntityName() {
        return null;
    }

    protected String getPrivName() {
        return null;
    }

    /** The name of the privilege guarding the tab. */
    protected String getPrivName(IPrivilege inPrivilege) {
        return inPrivilege.getPrivilegeId().getKey();
    }

    protected String getParentInspectorName() {
        return null;
    }

    /** Seeing the tab is the view action on the privilege's name. */
    public ISecurableObject getSecuredObject() {
        return SecurableActionElement.valueOf(FrameworkUserActions.VIEW, getPrivName());
    }

    public IArgoSecurableSubPanel getSecurableSubPanel() {
        return new DefaultArgoSecurableSubPanel(this, getPrivName(), getParentInspectorName(), getEntityName(), getPrimaryKey());
    }

    /** Runs the code when the current user holds the privilege. */
    protected void executeSecurableCode(IPrivilege inPrivilege, ISecurableCode inCode) {
        if (inPrivilege.isAllowed(FrameworkPresentationUtils.getUserContext())) {
            inCode.execute();
        }
    }

    /** Code run only for users holding a privilege. */
    public interface ISecurableCode {
        void execute();
    }
}
