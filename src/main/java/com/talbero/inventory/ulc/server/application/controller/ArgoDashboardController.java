/*
 * Supplies a dashboard panel holding one icon button, pushed to the right edge, that opens the
 * unit inspector dialog. The panel is built on the first getPanel call and reused after that. Each
 * click creates a fresh ShowInspectorCommand, so no dialog state is carried from one click to the
 * next.
 */
package com.talbero.inventory.ulc.server.application.controller;

import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractPanelController;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.ulc.server.application.view.panel.IPanel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.util.Insets;

public class ArgoDashboardController extends AbstractPanelController {

    private ArgoExtraPanel _panel;

    /**
     * Callers can rely on a non-null panel, because creation happens here on first request.
     */
    public IPanel getPanel() {
        initIfNeeded();
        return _panel;
    }

    /**
     * Creates the panel lazily on first use.
     */
    private void initIfNeeded() {
        if (_panel == null) {
            createPanel();

        }
    }

    private void createPanel() {
        _panel = new ArgoExtraPanel();
        // The listener is attached once, at creation, so later getPanel calls never add a second
        // listener to the same button.
        _panel.getLaunchButton().addActionListener(new AbstractCarinaActionListener() {
            @Override
            protected void safeActionPerformed(ActionEvent inEvent) {
                ShowInspectorCommand showInspectorCommand = new ShowInspectorCommand();
                showInspectorCommand.execute();
            }
        });
    }

    /**
     * Owns the box pane and the launch button, and exposes the button so the controller can attach
     * its action.
     */
    private static class ArgoExtraPanel extends AbstractPanel {

        private ULCBoxPane _component;
        private ULCButton _launchButton;

        ArgoExtraPanel() {
            initComponents();
            layoutComponents();
        }

        private void initComponents() {
            _launchButton = ViewHelper.createButton(InventoryPropertyKeys.LABEL_SHOW_INSPECTOR,
                    FrameworkIcons.INSPECT_16x16_NORMAL);
            // Clearing the text leaves an icon-only button; the same label key reappears as the
            // tooltip below, so the action stays described.
            _launchButton.setText(null);
            _launchButton.setOpaque(false);
            _launchButton.setMargin(new Insets(2, 14, 2, 14));

            ViewHelper.setHTMLToolTipText(_launchButton,
                    InventoryPropertyKeys.LABEL_SHOW_INSPECTOR);

            _component = new ULCBoxPane(false);
            _component.setOpaque(false);
        }

        private void layoutComponents() {
            // The expanding filler takes up all free space to the left, which keeps the button at
            // the right edge whatever the panel width.
            _component.add(ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
            _component.add(ULCBoxPane.BOX_RIGHT_CENTER, _launchButton);

            // tweak for spacing
            _component.add(ULCBoxPane.BOX_RIGHT_EXPAND, new ULCFiller(20, 0));
        }

        public ULCComponent getComponent() {
            return _component;
        }

        public ULCButton getLaunchButton() {
            return _launchButton;
        }

    }
}
