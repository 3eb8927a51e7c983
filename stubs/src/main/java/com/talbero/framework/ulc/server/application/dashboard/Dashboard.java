package com.talbero.framework.ulc.server.application.dashboard;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.ulc.server.application.view.panel.IPanel;

/**
 * Stand-in for the host framework: the desktop dashboard. It opens a gadget by its id, the id of the module's gadget
 * controller bean, as the host's dashboard does when the user adds it: the controller makes its panel and the panel its
 * component (nothing is drawn).
 */
public class Dashboard {
    /** The panel of the gadget of that id, its component made. */
    public static IPanel openGadget(String inGadgetId) {
        IPanel panel = ((AbstractGadgetPanelController) Roastery.getBean(inGadgetId)).getPanel();
        panel.getComponent();
        return panel;
    }
}
