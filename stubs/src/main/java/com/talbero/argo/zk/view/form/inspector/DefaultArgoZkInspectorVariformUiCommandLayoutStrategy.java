package com.talbero.argo.zk.view.form.inspector;

import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.zk.server.application.view.ZFormVariformUiCommandLayoutStrategy;
import com.talbero.framework.zk.view.ZDropDownButton;

import java.util.Map;

/**
 * Stand-in for the host framework: the web layout of an inspector: its actions drop down takes
 * the commands of the "actionsMenu" attribute, then the select action a subclass adds.
 */
public class DefaultArgoZkInspectorVariformUiCommandLayoutStrategy extends ZFormVariformUiCommandLayoutStrategy {
    private final ZDropDownButton _actionsDropDownButton = new ZDropDownButton();

    public void populateMenus() {
        Map<String, IBaseCommand> actions = (Map<String, IBaseCommand>) getAttributes().get("actionsMenu");
        if (actions != null) {
            _actionsDropDownButton.appendCommands(actions);
        }
        addSelectCommandAction();
    }

    protected void addSelectCommandAction() {
    }

    protected boolean shouldRefreshInspection(String inSelectedVariformId) {
        return true;
    }

    protected ZDropDownButton getActionsDropDownButton() {
        return _actionsDropDownButton;
    }
}
