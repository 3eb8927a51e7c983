package com.talbero.argo.presentation.controller;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.services.business.rules.Flag;

/**
 * Stand-in for the host framework: the form releasing holds. It records a release, so nothing is
 * read from the entity first; its save releases, through the services layer, each hold chosen in
 * the table it was opened from ("vaoFromTableModel") or else its own impediment
 * (getImpedimentValues), on the entity the hold is applied to, with the form's reference id and note.
 */
public class ReleaseHoldFormController extends ArgoDefaultFormController {

    public FormAction getFormAction() {
        return FormAction.CREATE;
    }

    /** The impediment the form releases: that of the form's entity key. */
    public ValueObject getImpedimentValues() {
        return ((IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade")).convertToImpedimentVao(FrameworkPresentationUtils.getUserContext(),
                MessageCollectorFactory.createMessageCollector(), getEntityGkey());
    }

    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new FlagFormSubmitCommand(this) {
            protected void apply(ServicesManager inServices, FieldChanges inChanges) throws BizViolation {
                for (Flag hold : impediments(ReleaseHoldFormController.this, getImpedimentValues())) {
                    inServices.applyPermission(hold.getFlagFlagType().getFlgtypId(), appliedTo(hold), null, referenceId(inChanges), note(inChanges));
                }
            }
        };
    }
}
