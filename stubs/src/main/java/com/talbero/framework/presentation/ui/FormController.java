package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.PresentationHelper;
import com.talbero.framework.presentation.context.IRichUiRequestContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.ICarinaUIEventManager;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.ulc.server.application.event.UiEventManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the controller of a variform form, whatever the client. It
 * makes a widget for each field of its form model, lets the subclass configure them, reads the
 * entity's current values into them, and turns the edited widgets into field changes that its
 * submit command sends through the stand-in persistence (or submits with a desktop form's own command, when given one). Attributes: "entityname", "entityGkey",
 * "entityPrimaryKeys", "source" (selected keys), "parent" (launching command), "formAction".
 */
public class FormController implements IFormController, IAttributeHolder {
    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private final Map<MetafieldId, ICarinaWidget> _widgets = new LinkedHashMap<MetafieldId, ICarinaWidget>();
    private final FormButtonView _buttonView = new FormButtonView();
    private final FormUiProcessor _uiProcessor = new FormUiProcessor();
    private RequestContext _requestContext;
    private IPresentationHelper _presentationHelper;
    private Form _form;
    private ValueHolder _values;
    private ISubmitFormCommand _submitCommand;
    private boolean _readOnly;
    private MetafieldIdList _fieldsToIgnore = new MetafieldIdList();

    public FormController() {
    }

    public FormController(RequestContext inRequestContext, IPresentationHelper inPresentationHelper) {
        _requestContext = inRequestContext;
        _presentationHelper = inPresentationHelper;
    }

    /**
     * Builds the widgets and buttons, reads the entity's current values (getValues() from then on) and configures the
     * form; a controller whose values come with its configuration (it answered none before) is asked for them again
     * then. Each of the form's fields is in the values, null where the entity has none (a form-only field). False
     * stops the form. The client then shows the values (assignValues).
     */
    public boolean initForm() {
        if (_form != null) {
            for (FieldUsage usage : new ArrayList<FieldUsage>(_form.getFieldUsages())) {
                addWidgetFor(usage);
            }
        }
        configureButtonPane();
        Serializable gkey = getEntityGkey();
        boolean update = gkey != null && !FormAction.CREATE.equals(getFormAction());
        try {
            if (update) {
                _values = fetchCurrentValues(gkey);
            }
            configure();
            if (update && _values == null) {
                _values = fetchCurrentValues(gkey);
            }
            if (_values instanceof ValueObject) {
                for (MetafieldId field : _widgets.keySet()) {
                    ((ValueObject) _values).setFieldIfNotPresent(field, null);
                }
            }
        } catch (BizViolation inViolation) {
            MessageDialog.showMessageDialog(inViolation, null, null);
            return false;
        }
        return true;
    }

    /** What the client does once initForm has succeeded: shows the current values (setValues), then afterValuesAssigned. */
    public void assignValues() {
        setValues(_values);
    }

    private void addWidgetFor(FieldUsage inUsage) {
        if (!includeField(inUsage) || _fieldsToIgnore.contains(inUsage.getMetafieldId())) {
            return;
        }
        ICarinaWidget widget = createFormWidget(configureField(inUsage));
        if (widget instanceof CarinaWidget) {
            ((CarinaWidget) widget).setForm(this);
        }
        if (widget != null) {
            _widgets.put(inUsage.getMetafieldId(), widget);
        }
    }

    protected void configure() {
    }

    protected void configureButtonPane() {
        CarinaButton saveButton = new CarinaButton("OK");
        addSaveButtonListener(saveButton);
        _buttonView.addButton(FrameworkUserActions.EXECUTE, saveButton);
        _buttonView.addButton(FrameworkUserActions.CANCEL, new CarinaButton("Cancel"));
        _buttonView.addButton(FrameworkUserActions.HELP, new CarinaButton("Help"));
    }

    /** Makes the save (execute) button submit the form. */
    protected void addSaveButtonListener(CarinaButton inSaveButton) {
        inSaveButton.addListener(new AbstractCarinaEventListener() {
            protected void safeActionPerformed(CarinaUIEvent inEvent) {
                executeSubmitCommand();
            }
        });
    }

    /** Called by the client just before the form is shown. */
    public void beforeRender() {
    }

    protected boolean includeField(FieldUsage inFieldUsage) {
        return true;
    }

    protected FieldUsage configureField(FieldUsage inFieldUsage) {
        return inFieldUsage;
    }

    /** The widget of the field, made by the client's widget factory (the request context's "carinaWidgetFactory"). */
    protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
        return ((ICarinaWidgetFactory) getRequestContext().getBean("carinaWidgetFactory")).createCarinaWidget(inFieldUsage);
    }

    /** The current values of the entity's form fields, read from the stand-in store in a unit of work of the screen's user, as the host reads them. */
    public ValueHolder fetchCurrentValues(final Serializable inEntityGkey) throws BizViolation {
        ValueObject values = new PersistenceTemplate<ValueObject>(FrameworkPresentationUtils.getUserContext()).throwIfError().invokeCallable(
                () -> FrameworkPresentationUtils.getEntityFieldValues(getEntityName(), inEntityGkey, getMetafieldsToFetch(), false)).getResult();
        return values == null ? new ValueObject(getEntityName()) : values;
    }

    /** The form's fields that are the entity's; a form-only field (one no property path of the entity) is not fetched (initForm adds it as null). */
    public MetafieldIdList getMetafieldsToFetch() {
        MetafieldIdList fields = new MetafieldIdList();
        for (MetafieldId field : _widgets.keySet()) {
            if (HiberCache.isEntityField(getEntityName(), field)) {
                fields.add(field);
            }
        }
        return fields;
    }

    /** Each widget is given its value through setWidgetValue; without current values (a new entity) the value it holds. */
    private void setValues(ValueHolder inValues) {
        _values = inValues;
        for (ICarinaWidget widget : getFormWidgets()) {
            Object value = inValues == null ? widget.getValue() : inValues.getFieldValue(widget.getMetafieldId());
            if (value == null && inValues != null && widget.getFieldUsage() != null && GuiWidgetType.IMAGE.equals(widget.getFieldUsage().getWidgetType())) {
                value = setNonChartImageValueIfNull(FrameworkPresentationUtils.getMetafield(widget.getMetafieldId()), inValues);
            }
            setWidgetValue(widget, value);
        }
        afterValuesAssigned();
    }

    /** The image shown by an image field without a value; none by default. */
    protected byte[] setNonChartImageValueIfNull(Metafield inMetafield, ValueHolder inOriginalValues) {
        return null;
    }

    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        inWidget.setValue(inValue);
    }

    protected void afterValuesAssigned() {
    }

    public ValueHolder getValues() {
        return _values;
    }

    /**
     * The changes made: every editable widget whose value differs from the current value; for a new entity (no current
     * values) also a locked widget given a value, as the controller sets what the new entity takes.
     */
    public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
        FieldChanges changes = new FieldChanges();
        BizViolation violations = null;
        for (ICarinaWidget widget : getFormWidgets()) {
            MetafieldId field = widget.getMetafieldId();
            Object value = widget.getValue();
            if (inValidate && widget.isRequired() && (value == null || "".equals(value))) {
                violations = BizViolation.createFieldViolation(PropertyKeyFactory.valueOf("VALIDATION__REQUIRED_FIELD"), violations, field, value);
            }
            if (!widget.isEnabled() && _values != null || field == null) {
                continue;
            }
            Object prior = _values == null ? null : _values.getFieldValue(field);
            if (value == null ? prior != null : !value.equals(prior)) {
                changes.setFieldChange(field, prior, value);
            }
        }
        if (violations != null) {
            throw violations;
        }
        return changes;
    }

    /** The form's submit command, made on first use: the one the form's definition names, else the default one. */
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        if (_submitCommand == null) {
            SubmitFormCommand command = VariformDefinitions.createSubmitCommand(_form == null ? null : _form.getVariformId());
            if (command == null) {
                command = new SubmitFormCommand(this, createSubmitFormListener());
            } else {
                command.setFormController(this);
            }
            _submitCommand = command;
        }
        return _submitCommand;
    }

    /** The client's own submit of the form (a desktop form's command, which its opener made): the save runs it. */
    public void setCreateUpdateDataCommand(ISubmitFormCommand inCommand) {
        _submitCommand = inCommand;
    }

    public ISubmitFormListener createSubmitFormListener() {
        return new DefaultCreateAndUpdateListener();
    }

    /** The user pressed the execute button: submits the form. */
    protected void executeSubmitCommand() {
        getCreateUpdateDataCommand().execute(getAttributes());
    }

    /** The user cancelled: the window closes. */
    public void handleCancelEvent() {
        _uiProcessor.hideWindow(this);
    }

    public void dispose() {
        _widgets.clear();
    }

    public String createFormViewTitle() {
        Object title = getAttribute("title");
        return title != null ? String.valueOf(title) : _form == null ? null : _form.getVariformId();
    }

    public ICarinaWidget getFormWidget(MetafieldId inField) {
        return _widgets.get(inField);
    }

    public ICarinaWidget[] getFormWidgets() {
        return _widgets.values().toArray(new ICarinaWidget[_widgets.size()]);
    }

    public Form getModel() {
        return _form;
    }

    public Form getVariform() {
        return _form;
    }

    public void setVariform(Form inForm) {
        _form = inForm;
    }

    public FormAction getFormAction() {
        Object action = getAttribute("formAction");
        if (action instanceof FormAction) {
            return (FormAction) action;
        }
        return getEntityGkey() == null ? FormAction.CREATE : FormAction.UPDATE;
    }

    public String getEntityName() {
        return (String) getAttribute("entityname");
    }

    public Serializable getEntityGkey() {
        Serializable gkey = (Serializable) getAttribute("entityGkey");
        if (gkey == null) {
            Serializable[] keys = getPrimaryKeys();
            gkey = keys != null && keys.length > 0 ? keys[0] : null;
        }
        return gkey;
    }

    public void setEntityGkey(Serializable inEntityGkey) {
        setAttribute("entityGkey", inEntityGkey);
    }

    public Serializable[] getPrimaryKeys() {
        Object keys = getAttribute("entityPrimaryKeys");
        if (keys instanceof Serializable[]) {
            return (Serializable[]) keys;
        }
        List<Serializable> source = (List<Serializable>) getAttribute("source");
        return source == null ? null : source.toArray(new Serializable[source.size()]);
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setReadOnly(boolean inReadOnly) {
        _readOnly = inReadOnly;
        for (ICarinaWidget widget : getFormWidgets()) {
            widget.setEnabled(!inReadOnly && widget.getFieldUsage() != null
                    && widget.getFieldUsage().getDisplayMode() != DisplayMode.VIEW_ONLY);
        }
    }

    public void setFieldsToIgnore(MetafieldIdList inFields) {
        _fieldsToIgnore = inFields;
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public RequestContext getRequestContext() {
        return _requestContext != null ? _requestContext : PresentationContextUtils.getRequestContext();
    }

    public IPresentationHelper getPresentationHelper() {
        if (_presentationHelper == null) {
            _presentationHelper = new PresentationHelper();
        }
        return _presentationHelper;
    }

    public Object getParentWindow() {
        return getAttribute("parentWindow");
    }

    public IFormUiProcessor getFormUiProcessor() {
        return _uiProcessor;
    }

    public IFormButtonView getFormButtonView() {
        return _buttonView;
    }

    public CarinaButton getButton(UserAction inAction) {
        return _buttonView.getButton(inAction);
    }

    public ICarinaUIEventManager getCarinaUiEventManager() {
        return FrameworkPresentationUtils.getCarinaUIEventManager();
    }

    public UiEventManager getUiEventManager() {
        RequestContext context = getRequestContext();
        return context instanceof IRichUiRequestContext ? ((IRichUiRequestContext) context).getUiEventManager() : null;
    }

    /** The button pane: buttons by user action, in order. */
    private static class FormButtonView implements IFormButtonView {
        private final Map<UserAction, CarinaButton> _buttons = new LinkedHashMap<UserAction, CarinaButton>();

        public void addButton(UserAction inAction, CarinaButton inButton) {
            _buttons.put(inAction, inButton);
        }

        public void addButton(UserAction inAction, CarinaButton inButton, UserAction inBeforeAction) {
            _buttons.put(inAction, inButton);
        }

        public void addButton(UserAction inAction, CarinaButton inButton, FormButtonPlacementEnum inPlacement) {
            _buttons.put(inAction, inButton);
        }

        public void removeButton(UserAction inAction) {
            _buttons.remove(inAction);
        }

        public CarinaButton getButton(UserAction inAction) {
            return _buttons.get(inAction);
        }
    }

    /** The form's window, headless: it only keeps whether it is shown and which tabs and parts are. */
    private static class FormUiProcessor implements IFormUiProcessor {
        private final Map<String, Boolean> _shown = new HashMap<String, Boolean>();
        private boolean _windowShown = true;

        public void hideWindow(IFormController inController) {
            _windowShown = false;
        }

        public void redrawForm() {
        }

        public void removeTab(String inTabId) {
            _shown.put(inTabId, Boolean.FALSE);
        }

        public void setTabEnabled(String inTabId, boolean inEnabled) {
            _shown.put(inTabId, inEnabled);
        }

        public void showComponent(String inComponentId, boolean inShow) {
            _shown.put(inComponentId, inShow);
        }

        public void clearAndHideMessageWindow() {
        }
    }
}
