package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCWindow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: a desktop form view: the widgets by field (its form) and its form's entity, the
 * laid-out component and the buttons (execute, cancel, help) by user action.
 */
public class BorderedMetafieldFormView implements IMetafieldFormView, IMetafieldForm {
    private final Map<MetafieldId, IFormWidget> _widgets = new LinkedHashMap<MetafieldId, IFormWidget>();
    private final Map<UserAction, ULCButton> _buttons = new LinkedHashMap<UserAction, ULCButton>();
    private final ULCBorderLayoutPane _component = new ULCBorderLayoutPane();
    private final List<AbstractFormWidgetFactory> _widgetFactories = new ArrayList<AbstractFormWidgetFactory>();
    private ULCWindow _parentWindow;
    private ILayoutStrategy _layout;
    private String _entityName;

    public BorderedMetafieldFormView() {
        _buttons.put(FrameworkUserActions.EXECUTE, new ULCCarinaButton("OK"));
        _buttons.put(FrameworkUserActions.CANCEL, new ULCCarinaButton("Cancel"));
        _buttons.put(FrameworkUserActions.HELP, new ULCCarinaButton("Help"));
    }

    public void addFormWidget(IFormWidget inWidget) {
        _widgets.put(inWidget.getMetafieldId(), inWidget);
    }

    public void addFormWidgetFactory(AbstractFormWidgetFactory inFactory) {
        _widgetFactories.add(inFactory);
    }

    /** The widget the last added factory that makes one for the field makes, or null. */
    public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
        for (int i = _widgetFactories.size() - 1; i >= 0; i--) {
            IFormWidget widget = _widgetFactories.get(i).createFormWidget(inFieldUsage);
            if (widget != null) {
                return widget;
            }
        }
        return null;
    }

    public ILayoutStrategy getLayout() {
        return _layout;
    }

    public void setLayout(ILayoutStrategy inLayout) {
        _layout = inLayout;
    }

    public Map<MetafieldId, IFormWidget> getWidgetMap() {
        return _widgets;
    }

    public void setContent(ULCComponent inContent) {
        _component.add(inContent, ULCBorderLayoutPane.CENTER);
    }

    public IMetafieldForm getForm() {
        return this;
    }

    public ULCComponent getComponent() {
        return _component;
    }

    public IFormWidget getFormWidget(MetafieldId inField) {
        return _widgets.get(inField);
    }

    public IFormWidget[] getFormWidgets() {
        return _widgets.values().toArray(new IFormWidget[_widgets.size()]);
    }

    /** The widgets' values by field. */
    public ValueHolder getValues() {
        ValueObject values = new ValueObject(null);
        for (Map.Entry<MetafieldId, IFormWidget> entry : _widgets.entrySet()) {
            values.setFieldValue(entry.getKey(), entry.getValue().getValue());
        }
        return values;
    }

    public ULCButton getButton(UserAction inAction) {
        return _buttons.get(inAction);
    }

    public void addButton(UserAction inAction, ULCButton inButton, FormViewOption inOption) {
        _buttons.put(inAction, inButton);
    }

    public void removeButton(UserAction inAction) {
        _buttons.remove(inAction);
    }

    /** The window holding the form; a dialog is made for it when none was given. */
    public ULCWindow getParentWindow() {
        if (_parentWindow == null) {
            _parentWindow = new ULCCarinaDialog();
            _parentWindow.add(_component);
        }
        return _parentWindow;
    }

    public void setParentWindow(ULCWindow inWindow) {
        _parentWindow = inWindow;
    }

    /** The entity of the form shown (its variform's). */
    public String getEntityName() {
        return _entityName;
    }

    public void setEntityName(String inEntityName) {
        _entityName = inEntityName;
    }
}
