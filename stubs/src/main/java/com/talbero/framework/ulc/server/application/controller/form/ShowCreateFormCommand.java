package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.navigation.DynamicNavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: opens a create form in a window (not shown), or, when it is not
 * modal, embedded in a panel of the navigator: the controller the form names runs (given the command's attributes; its
 * widgets are the view's, its values assigned once the defaults are shown; when it stops the form, none opens), the form
 * view is made and filled with the default values; the create command is made for it and runs when the form's OK button
 * is pressed.
 */
public class ShowCreateFormCommand extends AbstractEntityCommand {
    private final String _formId;
    private final boolean _modal;
    private IMetafieldFormView _formView;
    private ICreateFormDataCommand _createCommand;
    private final Map<String, Object> _attributes = new HashMap<String, Object>();

    public ShowCreateFormCommand(String inFormId) {
        this(inFormId, true);
    }

    public ShowCreateFormCommand(String inFormId, boolean inModal) {
        _formId = inFormId;
        _modal = inModal;
    }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        Form form = ViewHelper.findForm(_formId);
        FormController controller = buildsOwnViewAndSubmit() ? null : VariformDefinitions.createFormController(_formId);
        if (controller != null) {
            controller.getAttributes().putAll(_attributes);
            controller.setAttribute("entityname", inEntityName);
            controller.setAttribute("formAction", FormAction.CREATE);
            controller.setVariform(form);
            if (!controller.initForm()) {
                return;
            }
        }
        IMetafieldFormViewFactory viewFactory = createFormViewFactory(form, FormAction.CREATE);
        if (viewFactory instanceof DefaultMetafieldFormViewFactory) {
            ((DefaultMetafieldFormViewFactory) viewFactory).setFormController(controller);
        }
        _formView = viewFactory.createFormView();
        ULCRootPane window = new ULCCarinaDialog();
        window.add(_formView.getComponent());
        _createCommand = createCommand(window, _formView);
        if (_createCommand instanceof CreateFormDataCommand) {
            ((CreateFormDataCommand) _createCommand).setEntityName(inEntityName);
        }
        ValueHolder defaults = fetchDefaultValues(form);
        populateForm(defaults, _formView);
        if (controller != null) {
            controller.assignValues();
        }
        if (_createCommand instanceof AbstractFormDataCommand) {
            ((AbstractFormDataCommand) _createCommand).setInitialValues(defaults);
        }
        ULCButton okButton = _formView.getButton(FrameworkUserActions.EXECUTE);
        if (okButton != null) {
            okButton.addActionListener(new IActionListener() {
                public void actionPerformed(ActionEvent inEvent) {
                    _createCommand.execute();
                }
            });
        }
        if (!_modal) {
            ControllerHelper.getNavigator().openPanel(DynamicNavigation.create(NavigationId.getInstance(_formId), _formId, this));
        }
        window.setVisible(true);
    }

    /** Gives the form's controller the attribute (a table's create gives "sourceTableSharedUiManager", its table manager). */
    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    /** Whether the command builds its own view and submit (overrides both): they stay its own, and the form's controller does not run. */
    private boolean buildsOwnViewAndSubmit() {
        boolean view = false;
        boolean submit = false;
        for (Class c = getClass(); c != ShowCreateFormCommand.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                view |= method.getName().equals("createFormViewFactory");
                submit |= method.getName().equals("createCommand");
            }
        }
        return view && submit;
    }

    /** The view of the form opened last: its widgets and buttons, as the user sees them. */
    public IMetafieldFormView getFormView() {
        return _formView;
    }

    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new DefaultMetafieldFormViewFactory(inForm, inFormAction);
    }

    protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new CreateFormDataCommand(inMetafieldFormView, inFormWindow);
    }

    protected ValueHolder fetchDefaultValues(Form inForm) {
        return new ValueObject(null);
    }

    protected void populateForm(ValueHolder inValues, IMetafieldFormView inFormView) {
        for (IFormWidget widget : inFormView.getForm().getFormWidgets()) {
            widget.setValue(inValues.getFieldValue(widget.getMetafieldId()));
        }
    }

    protected void assignField(MetafieldId inField, Object inValue) {
        IFormWidget widget = _formView == null ? null : _formView.getForm().getFormWidget(inField);
        if (widget != null) {
            widget.setValue(inValue, true);
        }
    }

    protected void focusOnField(MetafieldId inField) {
    }
}
