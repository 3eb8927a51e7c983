package com.talbero.argo.ulc.server.application.controller;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommandFactory;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandProvider;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.presentation.api.IUfvUnitActionHelper;
import com.talbero.inventory.presentation.command.CancelUnitEventCommand;
import com.talbero.inventory.presentation.command.EquipmentPoolPurgeCommand;
import com.talbero.inventory.presentation.command.InitializeUfvMoveCountCommand;
import com.talbero.inventory.presentation.command.UnitAddToMyListCommand;
import com.talbero.inventory.presentation.command.UpdateContainerUseCommand;
import com.talbero.inventory.presentation.command.WorkInstructionDeleteCommand;
import com.talbero.inventory.ulc.server.application.controller.ShowSelectedUfvsTableViewCommand;
import com.talbero.inventory.ulc.server.application.controller.form.EquipmentInspectorViewController;
import com.talbero.inventory.ulc.server.application.controller.form.UnitPowerStatusCommand;

import java.io.Serializable;

/**
 * Stand-in for the host framework: the terminal's desktop command provider (bean "argoUiEntityCommandProvider"). Each
 * unit action that the inventory module resolves to a command (IUfvUnitActionHelper: the command bean of that id, else
 * its variform in a dialog) is registered as a desktop command running that command on the selected entities, and so
 * is each other action the module's tables offer, with the module's command for it (its bean, else a new one of its
 * class); the desktop's reefer power action runs the module's desktop power command, and its equipment inspect action
 * opens the module's desktop equipment inspector on the first entity given (an equipment state, or a unit's equipment). A
 * command is given its launcher as "parent"; a refusal it throws (a violation or a failure) is shown as a message.
 */
public class ArgoUiEntityCommandProvider implements IUiEntityCommandProvider, IUfvUnitActionHelper {
    private static final Object[][] TABLE_ACTION_COMMANDS = {
            {ArgoUserActions.INV_CLONE_TBDUNIT, "cloneTbdUnitCommand"},
            {ArgoUserActions.INV_BULK_TBDU_UPDATE, "bulkTbdUnitUpdateCommand"},
            {ArgoUserActions.INV_LIST_SELECTED, ShowSelectedUfvsTableViewCommand.class},
            {ArgoUserActions.INV_MY_LIST_ADD_SELECTED, UnitAddToMyListCommand.BEAN_ID},
            {ArgoUserActions.INV_MY_LIST_REMOVE_SELECTED, "unitRemoveFromMyListCommand"},
            {ArgoUserActions.INV_MY_LIST_ADD_FROM_FORM, "promptForAdditionsToMyListCommand"},
            {ArgoUserActions.INV_WI_DELETE, WorkInstructionDeleteCommand.BEAN_ID},
            {ArgoUserActions.INV_CANCEL_UNIT_EVENT, CancelUnitEventCommand.BEAN_ID},
            {ArgoUserActions.INV_INITIALIZE_UFV_MOVE_COUNT, InitializeUfvMoveCountCommand.BEAN_ID},
            {ArgoUserActions.INV_POOL_PURGE, EquipmentPoolPurgeCommand.class},
            {ArgoUserActions.INV_UPDATE_CONTAINER_USE, UpdateContainerUseCommand.class},
            {ArgoUserActions.INV_ADD_FLAG, "equipmentStateAddFlagCommand"},
            {ArgoUserActions.INV_UPDATE_REEFER_POWER_STATE, UnitPowerStatusCommand.class},
            // a unit equipment row (the attached-equipment table) is inspected as the unit it is, as the chassis link hands it
            {ArgoUserActions.INV_INSPECT_ES, (IEntityCommand) (inEntityName, inPrimaryKeys) -> new EquipmentInspectorViewController(
                    "UnitEquipment".equals(inEntityName) ? "Unit" : inEntityName, inPrimaryKeys.length == 0 ? null : inPrimaryKeys[0]).showViewInNewDialog()}};

    public void register(IUiEntityCommandRegistry inRegistry) {
        initializeUserActionMap();
        for (String action : USER_ACTION_COMMAND_MAP.keySet()) {
            register(inRegistry, UserAction.valueOf(action), action);
        }
        for (Object[] actionCommand : TABLE_ACTION_COMMANDS) {
            register(inRegistry, (UserAction) actionCommand[0], actionCommand[1]);
        }
    }

    /** The action runs its command: a user action's name (resolved as the module does), a bean id, a command class or a command. */
    private void register(IUiEntityCommandRegistry inRegistry, UserAction inAction, final Object inCommand) {
        inRegistry.put(inAction, new AbstractUiEntityCommandFactory() {
            public IUiEntityCommand create() {
                return new AbstractUiEntityCommand(null, null, null, true, true) {
                    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                        try {
                            IEntityCommand command = inCommand instanceof IEntityCommand ? (IEntityCommand) inCommand
                                    : inCommand instanceof Class ? (IEntityCommand) ((Class) inCommand).newInstance()
                                    : USER_ACTION_COMMAND_MAP.containsKey(inCommand) ? deriveBaseCommandByUserAction((String) inCommand, getRequestContext())
                                    : (IEntityCommand) getRequestContext().getBean((String) inCommand);
                            if (command instanceof IBaseCommand) {
                                ((IBaseCommand) command).setAttribute("parent", this);
                            }
                            command.execute(inEntityName, inPrimaryKeys);
                        } catch (BizViolation | BizFailure e) {
                            MessageDialog.showMessageDialog(e, null, null);
                        } catch (ReflectiveOperationException e) {
                            throw BizFailure.wrap(e);
                        }
                    }
                };
            }
        });
    }
}
