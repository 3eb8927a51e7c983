package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.navigation.INavigator;
import com.talbero.framework.ulc.server.application.navigation.DynamicNavigation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the desktop client's main frame, command registry and
 * navigator. The registry keeps the command factories by user action; the navigator keeps the
 * panels opened (nothing is shown).
 */
public class ControllerHelper {
    private static final ULCWindow MAIN_FRAME = new ULCWindow();
    private static final Map<UserAction, AbstractUiEntityCommandFactory> COMMANDS = new HashMap<UserAction, AbstractUiEntityCommandFactory>();
    private static final List<DynamicNavigation> OPENED = new ArrayList<DynamicNavigation>();

    public static ULCWindow getMainFrame() {
        return MAIN_FRAME;
    }

    public static IUiEntityCommandRegistry getUiEntityCommandRegistry() {
        return new IUiEntityCommandRegistry() {
            public void put(UserAction inAction, AbstractUiEntityCommandFactory inFactory) {
                COMMANDS.put(inAction, inFactory);
            }

            public IUiEntityCommand get(UserAction inAction) {
                AbstractUiEntityCommandFactory factory = COMMANDS.get(inAction);
                return factory == null ? null : factory.create();
            }
        };
    }

    public static INavigator getNavigator() {
        return new INavigator() {
            public void openPanel(DynamicNavigation inNavigation) {
                OPENED.add(inNavigation);
            }
        };
    }

    /** The panels opened so far, the last opened last. */
    public static List<DynamicNavigation> getOpenedPanels() {
        return OPENED;
    }

    public static boolean isGrantedBySecurity(UserAction inAction, Object inSecuredObject) {
        return FrameworkPresentationUtils.isGrantedBySecurity(inAction, inSecuredObject);
    }

    public static void setStatusBarMessage(PropertyKey inKey, Object... inParms) {
        FrameworkPresentationUtils.setStatusBarMessage(inKey, inParms);
    }
}
