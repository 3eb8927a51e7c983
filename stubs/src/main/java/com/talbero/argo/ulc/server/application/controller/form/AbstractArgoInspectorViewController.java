package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.view.IconId;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.security.authorization.IPrivilege;
import com.ulcjava.base.application.ULCMenuItem;
import com.ulcjava.base.application.ULCPopupMenu;
import com.ulcjava.base.application.util.KeyStroke;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: the controller of an inspector: the subclass names the fields,
 * reads their values, fills the view's panes, adds its tabs (sub panels) and its actions; shown
 * in a desktop dialog (kept as the others, ViewHelper.getCreatedDialogs) that is not drawn; the inspectors shown are kept too.
 */
public abstract class AbstractArgoInspectorViewController {
    private static final List<AbstractArgoInspectorViewController> SHOWN = new ArrayList<AbstractArgoInspectorViewController>();
    protected ArgoInspectorView _view;
    protected List<IInspectorPanel> _subPanels = new ArrayList<IInspectorPanel>();
    private final ULCPopupMenu _actionsPopupMenu = new ULCPopupMenu();
    private String _clipboardCopyString;
    private ULCCarinaDialog _dialog;

    protected abstract String getTitle();

    protected abstract void defineFields();

    protected abstract void obtainFreshValues();

    protected abstract void fillPanes();

    protected abstract void createSubPanels();

    protected abstract void createActionsMenuItems();

    /** Builds the view's layout. */
    protected void configureInspectorView() {
        _view.getComponent();
    }

    /** Reads the values, fills the view and shows it in a new dialog. */
    public void showViewInNewDialog() {
        defineFields();
        obtainFreshValues();
        configureInspectorView();
        fillPanes();
        createSubPanels();
        createActionsMenuItems();
        _dialog = ViewHelper.createDialog(null, _view.getComponent(), getTitle(), false);
        _dialog.setVisible(true);
        SHOWN.add(this);
    }

    /** The inspectors shown, the last shown last. */
    public static List<AbstractArgoInspectorViewController> getShownInspectors() {
        return SHOWN;
    }

    /** The inspector's tabs, in the order added. */
    public List<IInspectorPanel> getTabs() {
        return _subPanels;
    }

    protected void addSubPanel(AbstractInspectorPanel inPanel) {
        _subPanels.add(inPanel);
    }

    /** Adds the tab when the user may see it. */
    protected void addSubPanelInstanceSecured(AbstractSecurableInspectorPanel inPanel) {
        if (inPanel.getSecurableSubPanel().isAllowed(new Serializable[]{inPanel.getPrimaryKey()})) {
            addSubPanel(inPanel);
        }
    }

    protected void setClipboardCopyString(String inString) {
        _clipboardCopyString = inString;
    }

    /** The entity's flex field values; flex field definitions do not ship here, so only its key. */
    protected ValueObject getFlexFields(String inFormId, String inEntityName, Serializable inPrimaryKey) {
        ValueObject values = new ValueObject(inEntityName);
        values.setEntityPrimaryKey(inPrimaryKey);
        return values;
    }

    protected boolean isActionAllowed(IPrivilege inPrivilege, UserAction inAction, String inEntityName, Serializable[] inPrimaryKeys) {
        return inPrivilege.isAllowed(FrameworkPresentationUtils.getUserContext());
    }

    protected ULCPopupMenu getActionsPopupMenu() {
        return _actionsPopupMenu;
    }

    /** Adds the registered action to the actions menu, for that entity. */
    protected void addToActionsMenu(UserAction inParent, UserAction inAction, String inEntityName, Serializable inPrimaryKey) {
        addToActionsMenu(inParent, inAction, inAction.getName(), null, null, null,
                ControllerHelper.getUiEntityCommandRegistry().get(inAction), inEntityName, inPrimaryKey);
    }

    protected void addToActionsMenu(UserAction inParent, UserAction inAction, String inName, PropertyKey inLabel, IconId inIcon,
                                    KeyStroke inKeyStroke, IEntityCommand inCommand, String inEntityName, Serializable inPrimaryKey) {
        ULCMenuItem item = new ULCMenuItem(inLabel == null ? inName : ViewHelper.getTranslation(inLabel));
        item.setName(inName);
        item.setAccelerator(inKeyStroke);
        _actionsPopupMenu.add(item);
    }
}
