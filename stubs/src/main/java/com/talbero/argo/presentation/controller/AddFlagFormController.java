package com.talbero.argo.presentation.controller;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.BizViolation;
import com.talbero.services.ServicesField;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host framework: the form adding a hold or permission to an entity: the base
 * entity ("baseEntityGkey" attribute) or, without one, the first entity of the launching command.
 * It makes new flags, so nothing is read from the entities first; its flag type list holds the types that apply to
 * its entity (the logical entity of that class: Unit UNIT, EquipmentState EQ), by id; its save applies the form's flag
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

    protected void configure() {
        ICarinaLovWidget type = (ICarinaLovWidget) getFormWidget(ServicesField.FLAG_FLAG_TYPE);
        for (Object kind : LogicalEntityEnum.getEnumList()) {
            Class domainClass = ((LogicalEntityEnum) kind).getDomainClass();
            if (type != null && domainClass != null && domainClass.getSimpleName().equals(getEntityName())) {
                MetafieldId id = MetafieldIdFactory.valueOf("flgtypId");
                type.setLovKey(LovKeyFactory.valueOf(QueryUtils.createDomainQuery("FlagType").addDqField(id).addDqOrdering(Ordering.asc(id))
                        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("flgtypAppliesTo"), kind))));
            }
        }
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
