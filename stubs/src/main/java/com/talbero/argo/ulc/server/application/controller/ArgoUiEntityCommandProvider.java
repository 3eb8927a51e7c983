package com.talbero.argo.ulc.server.application.controller;

import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommandFactory;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandProvider;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.presentation.api.IUfvUnitActionHelper;

import java.io.Serializable;

/**
 * Stand-in for the host framework: the terminal's desktop command provider (bean "argoUiEntityCommandProvider"). Each
 * unit action that the inventory module resolves to a command (IUfvUnitActionHelper: the command bean of that id, else
 * its variform in a dialog) is registered as a desktop command running that command on the selected entities.
 */
public class ArgoUiEntityCommandProvider implements IUiEntityCommandProvider, IUfvUnitActionHelper {
    public void register(IUiEntityCommandRegistry inRegistry) {
        initializeUserActionMap();
        for (final String action : USER_ACTION_COMMAND_MAP.keySet()) {
            inRegistry.put(UserAction.valueOf(action), new AbstractUiEntityCommandFactory() {
                public IUiEntityCommand create() {
                    return new AbstractUiEntityCommand(null, null, null, true, true) {
                        public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                            try {
                                deriveBaseCommandByUserAction(action, getRequestContext()).execute(inEntityName, inPrimaryKeys);
                            } catch (BizViolation e) {
                                MessageDialog.showMessageDialog(e, null, null);
                            }
                        }
                    };
                }
            });
        }
    }
}
