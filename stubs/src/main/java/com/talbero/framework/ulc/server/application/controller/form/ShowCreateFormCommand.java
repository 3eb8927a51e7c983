package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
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
 * modal, embedded in a panel of the navigator: unless the command builds both its own view and its own submit, the
 * controller the form names runs (given the command's attributes; its
 * widgets are the view's, its values assigned once the defaults are shown; when it stops the form, none opens), the form
 * view is made and filled with the default values; the create command is made for it (a value it puts in a widget, such
 * as the unit a screen is opened with, is shown and told to the widget's listeners) and runs when the form's OK button
 * is pressed; where the controller runs, OK presses its save, which submits with the create command where the command makes
 * its own (createCommand), else with the controller's submit.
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
        if (controller != null && !startController(controller, form, _attributes, inEntityName, FormAction.CREATE)) {
            return;
        }
        IMetafieldFormViewFactory viewFactory = createFormViewFactory(form, FormAction.CREATE);
        if (viewFactory instanceof DefaultMetafieldFormViewFactory) {
            ((DefaultMetafieldFormViewFactory) viewFactory).setFormController(controller);
        }
        _formView = viewFactory.createFormView();
        ULCRootPane window = new ULCCarinaDialog();
        window.add(_formView.getComponent());
        ValueHolder defaults = fetchDefaultValues(form);
        populateForm(defaults, _formView);
        IFormWidget[] widgets = _formView.getForm().getFormWidgets();
        Object[] shown = new Object[widgets.length];
        for (int i = 0; i < widgets.length; i++) {
            shown[i] = widgets[i].getValue();
        }
        _createCommand = createCommand(window, _formView);
        for (int i = 0; i < widgets.length; i++) {
            Object value = widgets[i].getValue();
            if (value == null ? shown[i] != null : !value.equals(shown[i])) {
                widgets[i].setValue(value, true);
            }
        }
        if (_createCommand instanceof CreateFormDataCommand) {
            ((CreateFormDataCommand) _createCommand).setEntityName(inEntityName);
        }
        if (controller != null) {
            controller.assignValues();
        }
        if (_createCommand instanceof AbstractFormDataCommand) {
            ((AbstractFormDataCommand) _createCommand).setInitialValues(defaults);
        }
        joinOkButton(_formView, controller, _createCommand, overrides(this, ShowCreateFormCommand.class, "createCommand"));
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
        return overrides(this, ShowCreateFormCommand.class, "createFormViewFactory") && overrides(this, ShowCreateFormCommand.class, "createCommand");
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

    /** Starts the form's controller for the action, given the command's attributes: false when it stops the form. */
    static boolean startController(FormController inController, Form inForm, Map<String, Object> inAttributes, String inEntityName,
                                   FormAction inAction) {
        inController.getAttributes().putAll(inAttributes);
        inController.setAttribute("entityname", inEntityName);
        inController.setAttribute("formAction", inAction);
        inController.setVariform(inForm);
        return inController.initForm();
    }

    /**
     * Joins the desktop form's OK button (answered; null when the view has none) as the web form's: with the form's
     * controller, OK presses the controller's execute button, whose save (after what it asks) submits with the desktop
     * command where the opener made its own, else with the controller's submit; without a controller OK runs the command.
     */
    static ULCButton joinOkButton(IMetafieldFormView inView, FormController inController, final ICommand inCommand, boolean inOwnCommand) {
        final CarinaButton save = inController == null ? null : inController.getButton(FrameworkUserActions.EXECUTE);
        if (save != null && inOwnCommand) {
            inController.setCreateUpdateDataCommand(new SubmitFormCommand() {
                public void execute(Map<String, Object> inArguments) {
                    inCommand.execute();
                }
            });
        }
        ULCButton okButton = inView.getButton(FrameworkUserActions.EXECUTE);
        if (okButton != null) {
            okButton.addActionListener(new IActionListener() {
                public void actionPerformed(ActionEvent inEvent) {
                    if (save != null) {
                        save.press();
                    } else {
                        inCommand.execute();
                    }
                }
            });
        }
        return okButton;
    }

    /** Whether the command's class makes its own of that method of the host's class (a subclass of it declares the method). */
    static boolean overrides(Object inCommand, Class<?> inHostClass, String inMethod) {
        for (Class<?> type = inCommand.getClass(); type != inHostClass; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (inMethod.equals(method.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
