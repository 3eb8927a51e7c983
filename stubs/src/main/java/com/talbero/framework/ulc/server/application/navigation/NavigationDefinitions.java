package com.talbero.framework.ulc.server.application.navigation;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.util.BizFailure;
import org.jdom.Element;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the desktop client's navigation tree, read once from the module's navigation
 * definition (navigation/InventoryNavigation.xml on the class path). Opening a navigation id does what the host does
 * when the user picks its node: a table screen's controller (its "controller" class, else the default one) is made for
 * its "table" variform, or lists its "entity", with the "form" its entries open in, and builds its table view; a screen of its own is its "command",
 * made with its form and posting "api" and run (opened with entities selected, a command that opens its form with a unit,
 * openFormWithUnit, is given them); its screen is the panel it opened for its form, if it opened one. The screen goes to the
 * navigator; an id of no node opens nothing.
 */
public class NavigationDefinitions {
    private static Map<String, Element> _nodes;

    private static synchronized Element find(String inId) {
        if (_nodes == null) {
            _nodes = VariformDefinitions.readById("navigation/InventoryNavigation.xml");
        }
        return _nodes.get(inId);
    }

    /** Opens the screen of the navigation id; null when no node has that id. */
    public static DynamicNavigation open(NavigationId inId) {
        return open(inId, null, new Serializable[0]);
    }

    /** Opens the screen of the navigation id with the entities of that name selected (none: as picked alone); null when no node has that id. */
    public static DynamicNavigation open(NavigationId inId, String inEntityName, Serializable[] inPrimaryKeys) {
        Element node = find(inId.getId());
        if (node == null) {
            return null;
        }
        Object screen;
        if (node.getAttributeValue("command") != null) {
            ICommand command = create(node.getAttributeValue("command"), node.getAttributeValue("form"), node.getAttributeValue("api"));
            List<DynamicNavigation> opened = ControllerHelper.getOpenedPanels();
            int before = opened.size();
            if (inPrimaryKeys.length == 0 || !openWithUnit(command, inEntityName, inPrimaryKeys)) {
                command.execute();
            }
            if (opened.size() > before) {
                return opened.get(opened.size() - 1);
            }
            screen = command;
        } else {
            String controllerName = node.getAttributeValue("controller");
            ArgoDefaultVariformTableViewController controller = create(controllerName == null
                    ? ArgoDefaultVariformTableViewController.class.getName() : controllerName, node.getAttributeValue("table"), node.getAttributeValue("form"));
            controller.setAttribute("entityname", node.getAttributeValue("entity"));
            controller.getTableView();
            screen = controller;
        }
        DynamicNavigation navigation = DynamicNavigation.create(inId, inId.getId(), screen);
        ControllerHelper.getNavigator().openPanel(navigation);
        return navigation;
    }

    /** Opens the command's form with the units selected (its openFormWithUnit): false when it takes none. */
    private static boolean openWithUnit(ICommand inCommand, String inEntityName, Serializable[] inPrimaryKeys) {
        try {
            inCommand.getClass().getMethod("openFormWithUnit", String.class, Serializable[].class).invoke(inCommand, inEntityName, inPrimaryKeys);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (InvocationTargetException e) {
            throw BizFailure.wrap(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw BizFailure.wrap(e);
        }
    }

    /** A new instance of the class, made with the variform id and the second argument, or the variform id alone, or nothing. */
    private static <T> T create(String inClassName, String inVariformId, String inSecond) {
        try {
            for (Constructor c : Class.forName(inClassName).getConstructors()) {
                Class[] types = c.getParameterTypes();
                if (types.length == 2 && types[0] == String.class && types[1] == String.class) {
                    return (T) c.newInstance(inVariformId, inSecond);
                }
            }
            for (Constructor c : Class.forName(inClassName).getConstructors()) {
                if (c.getParameterTypes().length == 1 && c.getParameterTypes()[0] == String.class) {
                    return (T) c.newInstance(inVariformId);
                }
            }
            return (T) Class.forName(inClassName).newInstance();
        } catch (ReflectiveOperationException e) {
            throw BizFailure.wrap(e);
        }
    }
}
