package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCWindow;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host framework: makes a form's desktop view: a widget per field of the form
 * (that of the form's controller when the form runs one, else configureField, then the widget factory), given the values set
 * (an update form's), configureView(),
 * then laid out by createLayout() (given a copy of the widgets by field, which it may take from) with createMessagePane() below.
 */
public class DefaultMetafieldFormViewFactory implements IMetafieldFormViewFactory {
    private final Form _form;
    private final FormAction _formAction;
    private boolean _readOnly;
    private IMetafieldFormView _view;
    private FormController _formController;
    private ValueHolder _values;

    public DefaultMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
        _form = inForm;
        _formAction = inFormAction;
    }

    public DefaultMetafieldFormViewFactory(Form inForm, FormAction inFormAction, FormViewOption inOption) {
        this(inForm, inFormAction);
    }

    public IMetafieldFormView createFormView() {
        IMetafieldFormView view = createView();
        _view = view;
        if (view instanceof BorderedMetafieldFormView) {
            BorderedMetafieldFormView bordered = (BorderedMetafieldFormView) view;
            if (_form != null) {
                bordered.setEntityName(_form.getEntityId().getEntityName());
                AbstractFormWidgetFactory widgetFactory = new AbstractFormWidgetFactory() {
                };
                for (FieldUsage usage : _form.getFieldUsages()) {
                    FieldUsage field = configureField(usage);
                    ICarinaWidget controllerWidget = _formController == null ? null : _formController.getFormWidget(field.getMetafieldId());
                    IFormWidget widget = controllerWidget instanceof IFormWidget ? (IFormWidget) controllerWidget : bordered.createFormWidget(field);
                    if (widget == null) {
                        widget = widgetFactory.createFormWidget(field);
                    }
                    if (widget != null) {
                        bordered.addFormWidget(widget);
                    }
                }
            }
            if (_values != null) {
                for (IFormWidget widget : view.getForm().getFormWidgets()) {
                    widget.setValue(_values.getFieldValue(widget.getMetafieldId()));
                }
            }
            configureView(view);
            bordered.setLayout(createLayout());
            bordered.setContent(bordered.getLayout().layout(new LinkedHashMap<MetafieldId, IFormWidget>(bordered.getWidgetMap())));
            ULCContainer messagePane = createMessagePane();
            if (messagePane != null) {
                ((ULCBorderLayoutPane) bordered.getComponent()).add(messagePane, ULCBorderLayoutPane.SOUTH);
            }
        } else {
            configureView(view);
        }
        if (_readOnly) {
            for (IFormWidget widget : view.getForm().getFormWidgets()) {
                widget.setEnabled(false);
            }
        }
        return view;
    }

    protected IMetafieldFormView createView() {
        return new BorderedMetafieldFormView();
    }

    protected ILayoutStrategy createLayout() {
        return new GenericLayoutStrategy();
    }

    /** The pane shown under the form's fields; none by default. */
    protected ULCContainer createMessagePane() {
        return null;
    }

    protected FieldUsage configureField(FieldUsage inField) {
        return inField;
    }

    protected void configureView(IMetafieldFormView inView) {
    }

    /** The view shows the widgets of the form's controller (the form runs it), the others made here. */
    public void setFormController(FormController inFormController) {
        _formController = inFormController;
    }

    /** The values the widgets hold when the view is configured (an update form's stored values). */
    public void setValues(ValueHolder inValues) {
        _values = inValues;
    }

    /** A read-only form has all its widgets disabled. */
    public void setReadOnly(boolean inReadOnly) {
        _readOnly = inReadOnly;
    }

    /** The window of the form view being made. */
    public ULCWindow getParentWindow() {
        return _view instanceof BorderedMetafieldFormView ? ((BorderedMetafieldFormView) _view).getParentWindow() : null;
    }

    public FormAction getFormAction() {
        return _formAction;
    }

    public UlcRequestContext getUlcRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }
}
