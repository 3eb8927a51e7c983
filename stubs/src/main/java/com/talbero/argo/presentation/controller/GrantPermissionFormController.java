package com.talbero.argo.presentation.controller;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;

/**
 * Stand-in for the host framework: the form granting a permission. Nothing is read from the entity first; its
 * save grants, through the services layer, on the base parent entity (getBaseParentEntity,
 * getBaseParentGkey), the permission of each flag chosen in the table it was opened from
 * ("vaoFromTableModel") or else of the form's flag type, with the form's reference id and note.
 */
public class GrantPermissionFormController extends ArgoDefaultFormController {

    public FormAction getFormAction() {
        return FormAction.CREATE;
    }

    public Serializable getBaseParentGkey() {
        return (Serializable) getAttribute("baseEntityGkey");
    }

    public String getBaseParentEntity() {
        return (String) getAttribute("baseEntityName");
    }

    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new FlagFormSubmitCommand(this) {
            protected void apply(ServicesManager inServices, FieldChanges inChanges) throws BizViolation {
                Object entity = entity(getBaseParentEntity(), getBaseParentGkey());
                for (String flagTypeId : flagTypeIds(GrantPermissionFormController.this, inChanges)) {
                    inServices.applyPermission(flagTypeId, entity, null, referenceId(inChanges), note(inChanges));
                }
            }
        };
    }
}
