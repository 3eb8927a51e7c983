package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.util.internationalization.PropertyKey;

/** Stand-in for the host framework: a table whose actions run as variform UI commands (here as the table's). */
public class ArgoVariformUiCommandTableViewController extends ArgoDefaultVariformTableViewController {
    /** A controller named by a table variform; the host gives it its attributes. */
    public ArgoVariformUiCommandTableViewController() {
        super((String) null);
    }

    public ArgoVariformUiCommandTableViewController(String inTableVariformId) {
        super(inTableVariformId);
    }

    public ArgoVariformUiCommandTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }

    /** Offers the registered action under the select action's drop down and as a keyboard shortcut, with that label. */
    protected void addCustomAction(UserAction inAction, PropertyKey inLabel) {
        addActionElement(FrameworkUserActions.SELECT_ACTION, inAction,
                new TableActionDescription(inAction.getName(), inLabel, null, null, null, null, null),
                new TableLocation.TableLocationList().add(TableLocation.DROP_DOWN_BUTTON_PANE).add(TableLocation.KEYBOARD_SHORTCUT),
                ControllerHelper.getUiEntityCommandRegistry().get(inAction));
    }

    /** The query is made again and the rows are read again. */
    public void rebuildQueryAndRefreshTable() {
        replaceQuery();
    }
}
