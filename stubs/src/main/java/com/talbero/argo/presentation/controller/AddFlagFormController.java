package com.talbero.argo.presentation.controller;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host framework: the form adding a hold or permission to an entity: the base
 * entity ("baseEntityGkey" attribute) or, without one, the first entity of the launching command.
 * It makes new flags, so nothing is read from the entities first; its save applies the form's flag
 * type, reference id and note to each entity of getPrimaryKeys (of the "entityname" entity) through
 * the services layer.
 */
public class AddFlagFormController extends ArgoDefaultFormController {
    protected Serializable getBaseEntityGkey() {
        return (Serializable) getAttribute("baseEntityGkey");
    }

    protected Serializable getBaseEntityParentsGkey() {
        Object parent = getAttribute("parent");
        List<Serializable> source = parent instanceof IBaseCommand ? ((IBaseCommand) parent).getSource() : null;
        return source == null || source.isEmpty() ? null : source.get(0);
    }

    public FormAction getFormAction() {
        return FormAction.CREATE;
    }

    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new FlagFormSubmitCommand(this) {
            protected void apply(ServicesManager inServices, FieldChanges inChanges) throws BizViolation {
                for (Serializable key : getPrimaryKeys()) {
                    inServices.applyFlag(flagTypeId(inChanges), entity(getEntityName(), key), null, referenceId(inChanges), note(inChanges));
                }
            }
        };
    }
}
