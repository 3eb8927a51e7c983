package com.talbero.argo.presentation.controller;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.Flag;
import com.talbero.services.business.rules.FlagType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: the save of the hold and permission forms. The form's flag action runs through the
 * services layer ("servicesManager") as one unit of work; the form gives the flag type (flagFlagType, the key of the
 * type), reference id and note, the table the form was opened from the chosen impediments ("vaoFromTableModel"). The
 * violations come back as the response's messages.
 */
abstract class FlagFormSubmitCommand extends SubmitFormCommand {
    private static final MetafieldId REFERENCE_ID = MetafieldIdFactory.valueOf("flagReferenceId");
    private static final MetafieldId NOTE = MetafieldIdFactory.valueOf("flagNote");

    FlagFormSubmitCommand(FormController inFormController) {
        super(inFormController);
    }

    public BizResponse submit(String inEntityName, Serializable inEntityGkey, final FieldChanges inOutFieldChanges) {
        final ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
        BizResponse response = new BizResponse();
        MessageCollectorUtils.appendMessages(response, new PersistenceTemplate(FrameworkPresentationUtils.getUserContext()).invokeRunnable(
                new PersistenceTemplate.BizRunnable() {
                    public void run() throws BizViolation {
                        apply(services, inOutFieldChanges);
                    }
                }).getMessageCollector());
        return response;
    }

    /** Does the form's flag action. */
    protected abstract void apply(ServicesManager inServices, FieldChanges inChanges) throws BizViolation;

    protected static String referenceId(FieldChanges inChanges) {
        return (String) newValue(inChanges, REFERENCE_ID);
    }

    protected static String note(FieldChanges inChanges) {
        return (String) newValue(inChanges, NOTE);
    }

    /** The id of the flag type the form names, or null. */
    protected static String flagTypeId(FieldChanges inChanges) {
        FlagType type = HibernateApi.getInstance().get(FlagType.class, (Serializable) newValue(inChanges, ServicesField.FLAG_FLAG_TYPE));
        return type == null ? null : type.getFlgtypId();
    }

    private static Object newValue(FieldChanges inChanges, MetafieldId inField) {
        FieldChange change = inChanges.getFieldChange(inField);
        return change == null ? null : change.getNewValue();
    }

    /** The flags of the impediments chosen in the table the form was opened from, else that of the given impediment. */
    protected static List<Flag> impediments(FormController inForm, ValueObject inImpediment) {
        List<ValueObject> chosen = (List<ValueObject>) inForm.getAttribute("vaoFromTableModel");
        if (chosen == null || chosen.isEmpty()) {
            chosen = new ArrayList<ValueObject>();
            if (inImpediment != null) {
                chosen.add(inImpediment);
            }
        }
        List<Flag> flags = new ArrayList<Flag>();
        for (ValueObject impediment : chosen) {
            flags.add(Flag.hydrate(impediment.getEntityPrimaryKey()));
        }
        return flags;
    }

    /** The ids of the types of the impediments chosen in the table the form was opened from, else the flag type the form names. */
    protected static List<String> flagTypeIds(FormController inForm, FieldChanges inChanges) {
        List<String> ids = new ArrayList<String>();
        for (Flag flag : impediments(inForm, null)) {
            ids.add(flag.getFlagFlagType().getFlgtypId());
        }
        if (ids.isEmpty()) {
            ids.add(flagTypeId(inChanges));
        }
        return ids;
    }

    /** The entity of that name and key, from the stand-in store. */
    protected static Object entity(String inEntityName, Serializable inGkey) {
        return HibernateApi.getInstance().load(inEntityName, inGkey);
    }

    /** The entity the flag is applied to. */
    protected static Object appliedTo(Flag inFlag) {
        return HibernateApi.getInstance().load(inFlag.getFlagAppliedToClass().getDomainClass(), inFlag.getFlagAppliedToPrimaryKey());
    }
}
