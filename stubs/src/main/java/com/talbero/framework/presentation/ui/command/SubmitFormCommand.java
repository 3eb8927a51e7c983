/*
 * Arguments given to execute are merged into the attribute map, where "entityname" and
 * "entityGkey" take precedence over the form controller's values and "submitApiName" sends the
 * update through that API. A BizViolation while reading the field changes, or a severe message
 * from doBeforeSubmit, ends the run before submit is called. Subclasses replace submit or the
 * hooks, as SubmitWithoutFormCommand does.
 */
package com.talbero.framework.presentation.ui.command;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: submits a form: takes the form's field changes, runs
 * doBeforeSubmit, submit (by default a create or an update of the form's entity through the
 * stand-in persistence) and doAfterSubmit, which on success publishes an entity event and tells
 * the submit listener.
 */
public class SubmitFormCommand implements ISubmitFormCommand {
    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private FormController _formController;
    private ISubmitFormListener _listener;

    /** A command named by a form; the form is given to it when it opens. */
    public SubmitFormCommand() {
    }

    public SubmitFormCommand(FormController inFormController) {
        this(inFormController, inFormController == null ? null : inFormController.createSubmitFormListener());
    }

    public SubmitFormCommand(FormController inFormController, ISubmitFormListener inListener) {
        _formController = inFormController;
        _listener = inListener;
    }

    public void execute(Map<String, Object> inArguments) {
        if (inArguments != null && inArguments != _attributes) {
            _attributes.putAll(inArguments);
        }
        FieldChanges changes;
        try {
            changes = getFieldChanges();
        } catch (BizViolation inViolation) {
            MessageDialog.showMessageDialog(inViolation, null, null);
            return;
        }
        String entityName = getEntityName();
        Serializable entityGkey = getEntityGkey();
        BizResponse before = doBeforeSubmit(entityName, entityGkey, changes);
        if (before != null && FrameworkPresentationUtils.displayMessagesIfNeeded(before, MessageLevel.SEVERE, null, null)) {
            return;
        }
        BizResponse response = submit(entityName, entityGkey, changes);
        doAfterSubmit(response, entityName, entityGkey, changes);
    }

    protected FieldChanges getFieldChanges() throws BizViolation {
        return _formController == null ? new FieldChanges() : _formController.getFieldChanges(true);
    }

    protected String getEntityName() {
        Object name = getAttribute("entityname");
        return name != null ? (String) name : _formController == null ? null : _formController.getEntityName();
    }

    protected Serializable getEntityGkey() {
        Object gkey = getAttribute("entityGkey");
        return gkey != null ? (Serializable) gkey : _formController == null ? null : _formController.getEntityGkey();
    }

    public BizResponse doBeforeSubmit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        return new BizResponse();
    }

    /**
     * Creates the entity (no key) or updates the form's entities with the changes (through the API of attribute
     * "submitApiName" when given); without an API only the entity's own fields are stored, a form-only one has no place.
     */
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        String apiName = (String) getAttribute("submitApiName");
        for (MetafieldId field : inOutFieldChanges.getFieldIds()) {
            if (apiName == null && !HiberCache.isEntityField(inEntityName, field)) {
                inOutFieldChanges.removeFieldChange(field);
            }
        }
        if (inEntityGkey == null || FormAction.CREATE.equals(getFormAction())) {
            return CrudDelegate.requestCreate(getUserContextForSubmit(), inEntityName, null, inOutFieldChanges);
        }
        Serializable[] keys = _formController == null ? null : _formController.getPrimaryKeys();
        if (keys == null || keys.length == 0) {
            keys = new Serializable[]{inEntityGkey};
        }
        com.talbero.framework.portal.BizRequest request = new com.talbero.framework.portal.BizRequest(getUserContextForSubmit());
        request.addCrudOperation(new CrudOperation(null, 2, inEntityName, inOutFieldChanges, keys));
        return apiName == null ? CrudDelegate.processBizRequest(request) : CrudDelegate.executeBizRequest(request, apiName);
    }

    private com.talbero.framework.portal.UserContext getUserContextForSubmit() {
        return PresentationContextUtils.getRequestContext().getUserContext();
    }

    /** Shows the response's errors; when there are none, tells the screens and the listener. */
    public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey,
                              FieldChanges inOutFieldChanges) {
        if (inOutBizResponse == null || FrameworkPresentationUtils.displayMessagesIfNeeded(inOutBizResponse, MessageLevel.SEVERE, null, null)) {
            return;
        }
        Serializable key = inEntityGkey != null ? inEntityGkey : inOutBizResponse.getCreatedPrimaryKey();
        FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(new CarinaEntityUIEvent(this,
                inEntityGkey == null ? FrameworkUserActions.CREATE : FrameworkUserActions.UPDATE, inEntityName, new Serializable[]{key}));
        if (_listener != null) {
            _listener.updateSuccessful(_formController, inOutBizResponse);
        }
    }

    public void setFormController(FormController inFormController) {
        _formController = inFormController;
        _listener = inFormController.createSubmitFormListener();
    }

    public FormController getFormController() {
        return _formController;
    }

    public FormAction getFormAction() {
        return _formController == null ? FormAction.UPDATE : _formController.getFormAction();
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
}
