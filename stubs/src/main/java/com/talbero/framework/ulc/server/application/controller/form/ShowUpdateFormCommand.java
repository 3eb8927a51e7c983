package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.BorderedMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.ULCWindow;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: opens an update form for the selected entities in a window
 * (not shown): where the command builds neither its own view nor its own submit, the controller the form names runs (given
 * the command's attributes; its widgets, with its values assigned, are the view's; when it stops the form, none opens); the
 * form view is made, its widgets holding the current values of the most recent entity from the stand-in store (else the
 * controller's) when it is configured; the update command is made for it and runs when the window's OK (default) button is
 * pressed; where the controller runs, OK presses its save, which submits with the controller's submit.
 */
public class ShowUpdateFormCommand extends AbstractEntityCommand {
    private final String _formId;
    private final boolean _modal;
    private Serializable[] _primaryKeys;
    private ULCWindow _window;
    private ULCWindow _owner;
    private IMetafieldFormView _view;
    private final Map<String, Object> _attributes = new HashMap<String, Object>();

    public ShowUpdateFormCommand(String inFormId) {
        this(inFormId, true);
    }

    public ShowUpdateFormCommand(String inFormId, boolean inModal) {
        _formId = inFormId;
        _modal = inModal;
    }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        _primaryKeys = inPrimaryKeys;
        Form form = ViewHelper.findForm(_formId);
        Serializable key = inPrimaryKeys == null || inPrimaryKeys.length == 0 ? null : processPrimaryKey(inPrimaryKeys[0]);
        IMetafieldFormViewFactory viewFactory = createFormViewFactory(form, FormAction.UPDATE);
        // The controller the form names runs where the command builds neither its own view nor its own submit.
        FormController controller = ShowCreateFormCommand.overrides(this, ShowUpdateFormCommand.class, "createFormViewFactory")
                || ShowCreateFormCommand.overrides(this, ShowUpdateFormCommand.class, "createCommand") ? null : VariformDefinitions.createFormController(_formId);
        ValueHolder values;
        if (controller != null) {
            controller.setAttribute("entityPrimaryKeys", inPrimaryKeys);
            if (!ShowCreateFormCommand.startController(controller, form, _attributes, inEntityName, FormAction.UPDATE)) {
                return;
            }
            controller.assignValues();
            ((DefaultMetafieldFormViewFactory) viewFactory).setFormController(controller);
            values = controller.getValues() != null ? controller.getValues() : new ValueObject(inEntityName);
        } else {
            values = key == null ? new ValueObject(inEntityName) : fetchCurrentValues(form, key, inEntityName);
            if (viewFactory instanceof DefaultMetafieldFormViewFactory) {
                ((DefaultMetafieldFormViewFactory) viewFactory).setValues(values);
            }
        }
        // The stored values are in the widgets (the controller's, or given to the factory) when the view is configured.
        IMetafieldFormView view = viewFactory.createFormView();
        _view = view;
        configureView(view);
        if (view instanceof BorderedMetafieldFormView) {
            _window = ((BorderedMetafieldFormView) view).getParentWindow();
        } else {
            _window = new ULCCarinaDialog();
            _window.add(view.getComponent());
        }
        if (_owner != null) {
            _window.setLocationRelativeTo(_owner);
        }
        final IUpdateFormDataCommand command = createCommand(_window, view);
        ULCButton okButton = ShowCreateFormCommand.joinOkButton(view, controller, command, false);
        if (okButton != null) {
            _window.setDefaultButton(okButton);
        }
        if (command instanceof UpdateFormDataCommand) {
            ((UpdateFormDataCommand) command).setEntity(inEntityName, inPrimaryKeys, createListener());
            ((UpdateFormDataCommand) command).setInitialValues(values);
        }
        if (controller == null) {
            populateForm(values, view);
        }
        _window.setVisible(true);
    }

    /** Gives the form's controller the attribute (a table's update gives "sourceTableSharedUiManager", its table manager). */
    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    /** The subclass's values of the entity, else its form fields read from the store. */
    private ValueHolder fetchCurrentValues(Form inForm, Serializable inKey, String inEntityName) {
        ValueHolder override = fetchCurrentValues(inForm, inKey);
        if (override != null) {
            return override;
        }
        MetafieldIdList fields = new MetafieldIdList();
        for (FieldUsage field : inForm == null ? Collections.<FieldUsage>emptyList() : inForm.getFieldUsages()) {
            fields.add(field.getMetafieldId());
        }
        ValueHolder values = FrameworkPresentationUtils.getEntityFieldValues(inEntityName, inKey, fields, false);
        return values != null ? values : new ValueObject(inEntityName);
    }

    /** The primary key of the entity the form shows, given the first selected one. */
    protected Serializable processPrimaryKey(Serializable inPrimaryKey) {
        return inPrimaryKey;
    }

    /** The current values of the entity; null: those read from the store are used. */
    protected ValueHolder fetchCurrentValues(Form inForm, Serializable inPrimaryKey) {
        return null;
    }

    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new DefaultMetafieldFormViewFactory(inForm, inFormAction);
    }

    protected void configureView(IMetafieldFormView inFormView) {
    }

    protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new UpdateFormDataCommand(inMetafieldFormView, inFormWindow);
    }

    protected UpdateFormDataCommand.IUpdateListener createListener() {
        return new DefaultFormExecutionListener();
    }

    protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
        for (IFormWidget widget : inFormView.getForm().getFormWidgets()) {
            widget.setValue(inCurrentValues.getFieldValue(widget.getMetafieldId()));
        }
    }

    public Serializable[] getMostRecentPrimaryKeys() {
        return _primaryKeys;
    }

    /** The window the form opens over. */
    public void setParentWindow(ULCWindow inOwner) {
        _owner = inOwner;
    }

    public ULCWindow getParentWindow() {
        return _window;
    }

    /** The view of the form opened last: its widgets and buttons, as the user sees them. */
    public IMetafieldFormView getFormView() {
        return _view;
    }
}
