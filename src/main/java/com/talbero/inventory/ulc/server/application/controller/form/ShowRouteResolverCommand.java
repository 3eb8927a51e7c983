/*
 * Opens an update form for route resolver rules, scoped to the facility of the current user.
 * execute wraps a ShowUpdateFormCommand whose view factory adds a widget factory to each new view.
 * That factory renders the rule field as an EntityMappingFormWidget. configureView then hands that
 * widget a list of unit fields, a list of value fields and a property key.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.ulc.server.application.view.component.EntityMappingFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

/**
 * ShowRouteResolverCommand
 */
public class ShowRouteResolverCommand implements ICommand {
    
    /**
     * The form id is set once at construction and passed to a new ShowUpdateFormCommand on every
     * execute.
     */
    private String _formId;
    
    public ShowRouteResolverCommand(String inFormId) {
        _formId = inFormId;
    }
    
    @Override
    public void execute() {

        // The anonymous subclass replaces only the view factory, and all other update-form
        // behavior comes from ShowUpdateFormCommand.
        ShowUpdateFormCommand command = new ShowUpdateFormCommand(_formId) {
            
            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new RouteResolverMetafieldFormViewFactory(inForm, inFormAction);
            }
        };
        UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
        // The facility-level coordinate is read from the request context on every execute. It
        // becomes the single element of the argument array, with null as the first argument.
        Serializable fcyGkey = ulcRequestContext.getUserContext().getScopeCoordinate().getScopeLevelCoord(ArgoScope.FACILITY.intValue());
        command.execute(null, new Serializable[]{fcyGkey});
    }
    
    /**
     * The Class RouteResolverMetafieldFormViewFactory
     */
    private class RouteResolverMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
        
        RouteResolverMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
            super(inForm, inFormAction);
        }
        
        @Override
        protected IMetafieldFormView createView() {
            // The base view must exist before the widget factory can be registered on its form.
            IMetafieldFormView view = super.createView();
            view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
                
                // Returns an EntityMappingFormWidget only for ROUTE_RESOLVER_RULE_DTO and null for
                // every other field usage.
                public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
                    MetafieldId metafieldId = inFieldUsage.getMetafieldId();
                    if (InventoryBizMetafield.ROUTE_RESOLVER_RULE_DTO.equals(metafieldId)) {
                        return new EntityMappingFormWidget(inFieldUsage);
                    }
                    return null;
                }
            });
            return view;
        }
        
        /**
         * Configure Form View
         *
         * @param inView - IMetafieldFormView
         */
        @Override
        protected void configureView(IMetafieldFormView inView) {
            super.configureView(inView);
            IMetafieldForm form = inView.getForm();
            // These three fields, the resolver action, the vessel service table key and
            // RTG_P_O_D1, are passed as the value-field list.
            MetafieldIdList valueFields = new MetafieldIdList();
            valueFields.add(InventoryBizMetafield.ROUTE_RESOLVER_ACTION);
            valueFields.add(ArgoBizMetafield.VSL_SERVICE_TABLE_KEY);
            valueFields.add(InventoryField.RTG_P_O_D1);
            
            // These seven unit fields, in this order, are passed as the first field list, with the
            // flag true.
            MetafieldIdList fields = new MetafieldIdList();
            fields.add(UnitField.UNIT_CARRIER_SERVICE);
            fields.add(UnitField.UNIT_LINE_OPERATOR);
            fields.add(UnitField.UNIT_RTG_POD2);
            fields.add(UnitField.UNIT_IS_POWERED);
            fields.add(UnitField.UNIT_FREIGHT_KIND);
            fields.add(UnitField.UNIT_IS_OOG);
            fields.add(UnitField.UNIT_GDS_IS_HAZARDOUS);
            
            IFormWidget formWidget = form.getFormWidget(InventoryBizMetafield.ROUTE_RESOLVER_RULE_DTO);
            // The instanceof check also fails when the widget is null, so configuration is skipped
            // without a cast error if the field is absent or built by another factory.
            if (formWidget instanceof EntityMappingFormWidget) {
                EntityMappingFormWidget widget = (EntityMappingFormWidget)formWidget;
                widget.setMetafields(fields, true, valueFields, InventoryPropertyKeys.EXPORT_ROUTING_RULES);
            }
        }
    }
}
