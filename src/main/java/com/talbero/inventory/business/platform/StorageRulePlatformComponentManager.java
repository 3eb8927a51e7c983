/*
 * Presents storage rule entities as platform components with the configuration content type,
 * deciding which rules are picked up and how each one is described. The inherited query is
 * narrowed so that only rules with a start or end day extension qualify. Each matching rule is
 * copied into a component mutator with its ID as business name, its audit stamps, and a
 * description built from the business names of its day extensions.
 */
package com.talbero.inventory.business.platform;

import com.talbero.argo.business.platform.AbstractArgoPlatformComponentManager;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.platform.business.IPlatformComponent;
import com.talbero.platform.business.IPlatformComponentMutator;
import com.talbero.platform.util.CustomizationComponentContentTypeEnum;

/**
 *  This manager manages storage rule entity.
 *  With the content type "configuration" and customization component "StorageRule".
 *
 *   @see AbstractArgoPlatformComponentManager
 */
public class StorageRulePlatformComponentManager extends AbstractArgoPlatformComponentManager<StorageRule> {

    public StorageRulePlatformComponentManager() {
        super("STORAGE_RULE", "StorageRule");
        setSupportedContentType(CustomizationComponentContentTypeEnum.CONFIGURATION.name());
    }

    @Override
    protected DomainQuery createDomainQuery() {
        DomainQuery dq = super.createDomainQuery();
        // A disjunction lets a rule qualify when either extension is set, so a rule with only an
        // end day extension is still included, while a rule with neither is left out.
        Disjunction disjunction = PredicateFactory.disjunction();
        disjunction.add(PredicateFactory.isNotNull(InventoryField.SRULE_END_DAY_EXTENSION));
        disjunction.add(PredicateFactory.isNotNull(InventoryField.SRULE_START_DAY_EXTENSION));
        // The disjunction is added to the query from the superclass, so whatever predicates that
        // query already holds still apply.
        dq.addDqPredicate(disjunction);
        return dq;
    }

    @Override
    protected IPlatformComponent convertEntityToPlatformComponent(StorageRule inEntity, IPlatformComponentMutator inComponent) {
        inComponent.setBusinessName(inEntity.getSruleId());
        inComponent.setAuditFields(inEntity.getSruleCreated(), inEntity.getSruleCreator(), inEntity.getSruleChanged(), inEntity.getSruleChanger());
        // With both extensions named A and B the description is "[Start Day=A] [End Day=B]". With
        // only a start day it keeps a trailing space, and with neither it is an empty string.
        StringBuilder buf = new StringBuilder();
        if (inEntity.getSruleStartDayExtension() != null) {
            buf.append("[Start Day=" + inEntity.getSruleStartDayExtension().getComponentBusinessName() + "] ");
        }
        if (inEntity.getSruleEndDayExtension() != null) {
            buf.append("[End Day=" + inEntity.getSruleEndDayExtension().getComponentBusinessName() + "]");
        }
        inComponent.setComponentDesc(buf.toString());
        // The same mutator that was passed in is returned, now filled in.
        return inComponent;
    }
}
