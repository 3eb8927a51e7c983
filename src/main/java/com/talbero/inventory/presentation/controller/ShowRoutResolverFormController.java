/*
 * Configures the route resolver rule form through the IEntityMappingWidgetAware contract. The
 * entity key reported to the mapping machinery is the current user's facility-level scope
 * coordinate. The entity mapping widget is the form widget bound to ROUTE_RESOLVER_RULE_DTO. Two
 * fixed lists say which unit fields feed a rule's predicate and which fields form its value. The
 * dialog shows the export routing rules title, and canShowApplyButton always returns false.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.presentation.IEntityMappingWidgetAware;
import com.talbero.argo.presentation.ui.IEntityMappingWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

/**
 * 
 * Form Controller for route resolver.
 * 
 *
 */

public class ShowRoutResolverFormController extends FormController implements IEntityMappingWidgetAware {

    /* (non-Javadoc)
     * @see com.talbero.argo.presentation.IEntityMappingWidgetAware#getEntityGkey()
     */
    @Override
    public Serializable getEntityGkey() {
        // The facility-level coordinate is read from the scope of the current user context. Rules
        // are therefore keyed to the user's facility, not to a record on the form.
        return FrameworkPresentationUtils.getUserContext().getScopeCoordinate().getScopeLevelCoord(ArgoScope.FACILITY.intValue());
    }

    /**
     * Overriding configure
     */
    @Override
    protected void configure() {
        // The parent's configuration runs before setMetafields.
        super.configure();
        setMetafields();
    }

    /**
     * Return the list of metafields that need to be populated in predicate.
     * @return list of metafields.
     */
    public MetafieldIdList getPredicateFields()    {
        // A new list is built on each call with seven unit fields, including carrier service, line
        // operator, freight kind and hazardous flag.
        return new MetafieldIdList(new MetafieldId[]{
                UnitField.UNIT_CARRIER_SERVICE,
                UnitField.UNIT_LINE_OPERATOR,
                UnitField.UNIT_RTG_POD2,
                UnitField.UNIT_IS_POWERED,
                UnitField.UNIT_FREIGHT_KIND,
                UnitField.UNIT_IS_OOG,
                UnitField.UNIT_GDS_IS_HAZARDOUS});

    }

    /**
     * Return the list of metafields that need to be populated in value.
     * @return list of metafields.
     */
    public MetafieldIdList getValueFields() {
        // Three fields are listed: the resolver action, the vessel service table key and the first
        // port of discharge.
        return new MetafieldIdList(new MetafieldId[] {
                InventoryBizMetafield.ROUTE_RESOLVER_ACTION,
                ArgoBizMetafield.VSL_SERVICE_TABLE_KEY,
                InventoryField.RTG_P_O_D1});

    }

    /**
     * from IEntityMappingWidgetAware.
     * @see IEntityMappingWidgetAware#getEntityMappingWidget()
     * @return IEntityMappingWidget
     */
    public IEntityMappingWidget getEntityMappingWidget() {
        // This returns whatever castToMappingWidget makes of the ROUTE_RESOLVER_RULE_DTO widget.
        return IEntityMappingWidget.castToMappingWidget(this.getFormWidget(InventoryBizMetafield.ROUTE_RESOLVER_RULE_DTO));
    }

    public PropertyKey getDialogTitle() {
        return InventoryPropertyKeys.EXPORT_ROUTING_RULES;
    }

    public boolean canShowApplyButton() {
        return false;
    }
}
