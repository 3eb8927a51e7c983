package com.talbero.argo.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCLinkLabel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: the view of an inspector, headless: a border pane whose north
 * part holds a box of title, panes and tool bar (actions, more, copy, refresh, close and the
 * subclass's buttons); each pane is a column of title/value label rows.
 */
public class ArgoInspectorView {
    private final String _formId;
    private final ULCBorderLayoutPane _component = new ULCBorderLayoutPane();
    private final ULCBoxPane _panesBox = new ULCBoxPane(true);
    private final Map<Integer, ULCBoxPane> _panes = new HashMap<Integer, ULCBoxPane>();
    private final ULCCarinaButton _actionsButton = createButton("actions", null, null, null);
    private final ULCCarinaButton _moreButton = createButton("more", null, null, null);
    private final ULCCarinaButton _copyButton = createButton("copy", null, null, null);
    private final ULCCarinaButton _refreshButton = createButton("refresh", null, null, null);
    private final ULCCarinaButton _closeButton = createButton("close", null, null, null);
    private boolean _built;

    public ArgoInspectorView(String inFormId) {
        _formId = inFormId;
    }

    /** The view's component, laid out on first use. */
    public ULCComponent getComponent() {
        if (!_built) {
            _built = true;
            ULCBoxPane toolBar = new ULCBoxPane(true);
            for (ULCButton button : new ULCButton[]{_actionsButton, _moreButton, _copyButton, _refreshButton, _closeButton}) {
                toolBar.add(ULCBoxPane.BOX_RIGHT_CENTER, button);
            }
            for (ULCButton button : createCustomRightHandButtons()) {
                toolBar.add(ULCBoxPane.BOX_RIGHT_CENTER, button);
            }
            ULCBoxPane north = new ULCBoxPane(true);
            north.add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(_formId));
            north.add(ULCBoxPane.BOX_EXPAND_EXPAND, _panesBox);
            north.add(ULCBoxPane.BOX_RIGHT_CENTER, toolBar);
            ULCBorderLayoutPane upper = new ULCBorderLayoutPane();
            upper.add(north, ULCBorderLayoutPane.NORTH);
            _component.add(upper, ULCBorderLayoutPane.NORTH);
        }
        return _component;
    }

    /** Buttons a subclass adds to the tool bar. */
    protected ULCButton[] createCustomRightHandButtons() {
        return new ULCButton[0];
    }

    protected ULCCarinaButton createButton(String inName, IconId inIcon, PropertyKey inLabel, PropertyKey inToolTip) {
        ULCCarinaButton button = new ULCCarinaButton(inLabel == null ? null : ViewHelper.getTranslation(inLabel));
        button.setName(inName);
        if (inIcon != null) {
            button.setIcon(inIcon.getIcon());
        }
        if (inToolTip != null) {
            button.setToolTipText(ViewHelper.getTranslation(inToolTip));
        }
        return button;
    }

    private ULCBoxPane getPane(int inPane) {
        ULCBoxPane pane = _panes.get(inPane);
        if (pane == null) {
            pane = new ULCBoxPane(2, 0);
            _panes.put(inPane, pane);
            _panesBox.add(ULCBoxPane.BOX_EXPAND_TOP, pane);
        }
        return pane;
    }

    public void clearPanes() {
        for (ULCBoxPane pane : _panes.values()) {
            pane.removeAll();
        }
    }

    public void setPaneTitle(int inPane, PropertyKey inTitle) {
        getPane(inPane).setName(ViewHelper.getTranslation(inTitle));
    }

    public void addComponent(int inPane, int inSpan, int inAlignment, ULCComponent inComponent) {
        getPane(inPane).add(inAlignment, inComponent);
    }

    public ULCLabel addFieldToPane(int inPane, MetafieldId inField, ValueHolder inValues, boolean inShowTitle) {
        return addFieldToPane(inPane, inField, inValues, inShowTitle, true);
    }

    /** Adds a row: the field's title (when asked) and its value; an empty value is left out unless asked for. */
    public ULCLabel addFieldToPane(int inPane, MetafieldId inField, ValueHolder inValues, boolean inShowTitle, boolean inShowNullValue) {
        return addRow(inPane, inField, inValues, inShowTitle, inShowNullValue, new ULCLabel(valueOf(inField, inValues), 2));
    }

    public ULCLinkLabel addLinkedFieldToPane(int inPane, MetafieldId inField, ValueHolder inValues, boolean inShowTitle) {
        return addRow(inPane, inField, inValues, inShowTitle, true, new ULCLinkLabel(valueOf(inField, inValues)));
    }

    private static String valueOf(MetafieldId inField, ValueHolder inValues) {
        return ViewHelper.getFieldValueAsString(inField, inValues == null ? null : inValues.getFieldValue(inField));
    }

    private <T extends ULCLabel> T addRow(int inPane, MetafieldId inField, ValueHolder inValues, boolean inShowTitle, boolean inShowNullValue,
                                          T inValueLabel) {
        if (!inShowNullValue && "".equals(inValueLabel.getText())) {
            return inValueLabel;
        }
        ULCBoxPane pane = getPane(inPane);
        if (inShowTitle) {
            pane.add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(inField.getFieldId(), 2));
        }
        pane.add(ULCBoxPane.BOX_LEFT_TOP, inValueLabel);
        return inValueLabel;
    }

    public void addTextBlock(int inPane, String inText) {
        getPane(inPane).add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(inText));
    }

    /** Adds the entity's flex fields of the group; flex field definitions do not ship here, so none. */
    public void addFlexFieldsByGroup(String inFormId, String inEntityName, Serializable inPrimaryKey, int inPane, PropertyKey inGroup) {
    }

    public void addFillerRow(int inPane) {
        getPane(inPane).add(ULCBoxPane.BOX_LEFT_TOP, new ULCFiller(0, 10));
    }

    public void addGap(int inPane) {
        getPane(inPane).add(ULCBoxPane.BOX_LEFT_TOP, new ULCFiller(0, 5));
    }

    public ULCCarinaButton getActionsButton() {
        return _actionsButton;
    }

    public ULCCarinaButton getMoreButton() {
        return _moreButton;
    }

    public ULCCarinaButton getCopyButton() {
        return _copyButton;
    }

    public ULCCarinaButton getRefreshButton() {
        return _refreshButton;
    }

    public ULCCarinaButton getCloseButton() {
        return _closeButton;
    }
}
