package com.talbero.argo.ulc.server.application.view.form.inspector;

import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.ui.inspector.IInspectorLayoutStrategy;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.ulc.server.application.view.form.UlcFormVariformUiCommandLayoutStrategy;
import com.talbero.framework.ulc.server.extension.ULCDropDownButton;
import com.talbero.security.authorization.IDecisionManager;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCList;
import com.ulcjava.base.application.ULCMenuItem;
import com.ulcjava.base.application.event.IListSelectionListener;
import com.ulcjava.base.application.event.ListSelectionEvent;
import org.jdom.Element;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the desktop layout of an inspector: a header panel of the views
 * the variform's "header" includes, a list of its inspections ("inspection" elements, those its
 * controller adds; picking one opens it), and an actions drop down filled from the "actionsMenu" attribute.
 */
public class DefaultArgoInspectorVariformUiCommandLayoutStrategy extends UlcFormVariformUiCommandLayoutStrategy implements IInspectorLayoutStrategy {
    private final ULCBoxPane _headerPanel = new ULCBoxPane(true);
    private final ULCList _inspectionsList = new ULCList();
    private final ULCDropDownButton _actionsDropDownButton = new ULCDropDownButton();
    private DefaultArgoInspectorController _controller;
    private Object _inspection;

    public DefaultArgoInspectorController getController() {
        return _controller;
    }

    public void setController(DefaultArgoInspectorController inController) {
        _controller = inController;
        inController.setLayoutStrategy(this);
    }

    public ULCComponent createComponent() {
        _inspectionsList.addListSelectionListener(new IListSelectionListener() {
            public void valueChanged(ListSelectionEvent inEvent) {
                openSelectedInspection();
            }
        });
        populateFields();
        populateHeader();
        populateMenus();
        ULCBoxPane pane = new ULCBoxPane(false);
        pane.add(ULCBoxPane.BOX_EXPAND_TOP, _headerPanel);
        pane.add(ULCBoxPane.BOX_LEFT_TOP, _inspectionsList);
        pane.add(ULCBoxPane.BOX_RIGHT_CENTER, _actionsDropDownButton);
        return pane;
    }

    /** Lists the inspections of the variform that the controller adds. */
    protected void populateFields() {
        Element xml = getXmlElement();
        if (xml == null) {
            return;
        }
        for (Object child : xml.getChildren("inspection")) {
            String variformId = ((Element) child).getAttributeValue("variform");
            if (_controller == null || _controller.shouldInspectionBeAdded(variformId)) {
                _inspectionsList.addEntry(variformId);
            }
        }
    }

    /**
     * Opens the inspection picked in the list as the host does: its command with the inspector's command as "parent" and
     * the inspector's source (a table with the desktop controller its definition names); none when the pick is cleared.
     */
    protected void openSelectedInspection() {
        Object variformId = _inspectionsList.getSelectedValue();
        _inspection = null;
        if (variformId != null) {
            VariformUiCommand inspection = new VariformUiCommand((String) variformId);
            inspection.setParent(getAttribute("command"));
            inspection.setSource((List<Serializable>) getAttribute("source"));
            _inspection = VariformDefinitions.openDesktopTable(inspection, _controller);
            if (_inspection == null) {
                _inspection = inspection.execute(inspection.getAttributes());
            }
        }
    }

    /** The controller of the inspection picked last, or null. */
    public Object getCurrentInspection() {
        return _inspection;
    }

    /** Adds a view per "include" of the variform's header. */
    public void populateHeader() {
        Element header = getXmlElement() == null ? null : getXmlElement().getChild("header");
        if (header == null) {
            return;
        }
        for (Object element : header.getChildren("include")) {
            IBaseCommand command = createIncludeCommand((Element) element);
            populateDefaultAttributesOnHeaderViews(command);
            Object component = command.createComponents(null);
            if (component instanceof ULCComponent) {
                _headerPanel.add(ULCBoxPane.BOX_EXPAND_EXPAND, (ULCComponent) component);
            }
        }
    }

    /** Adds an item per command of the "actionsMenu" attribute. */
    public void populateMenus() {
        Map<String, IBaseCommand> actions = (Map<String, IBaseCommand>) getAttributes().get("actionsMenu");
        _actionsDropDownButton.setEnabled(actions != null);
        if (actions != null) {
            for (IBaseCommand command : actions.values()) {
                _actionsDropDownButton.getDropDownMenu().add(new ULCMenuItem(command.getLabel()));
            }
        }
    }

    protected IBaseCommand createIncludeCommand(Element inElement) {
        return new VariformUiCommand(inElement.getAttributeValue("variform"));
    }

    /** Gives a header view the inspected entity. */
    protected void populateDefaultAttributesOnHeaderViews(IBaseCommand inCommand) {
        inCommand.setAttribute("entityname", getAttribute("entityname"));
        inCommand.setSource((List<Serializable>) getAttribute("source"));
    }

    public void refreshCurrentInspection() {
        disposeAndClearHeaderViews();
        populateHeader();
    }

    protected void disposeAndClearHeaderViews() {
        _headerPanel.removeAll();
    }

    protected boolean shouldRefreshInspection(String inSelectedVariformId) {
        return true;
    }

    protected boolean isActionPermitted(UserContext inUserContext, IDecisionManager inDecisionManager, UserAction inAction,
                                        String inEntityName, Serializable inPrimaryKey) {
        return inDecisionManager == null || inDecisionManager.isAllowed(inUserContext, SecurableActionElement.valueOf(inAction, getVariformId()));
    }

    protected ULCBoxPane getHeaderPanel() {
        return _headerPanel;
    }

    public ULCList getInspectionsList() {
        return _inspectionsList;
    }

    protected ULCDropDownButton getActionsDropDownButton() {
        return _actionsDropDownButton;
    }
}
