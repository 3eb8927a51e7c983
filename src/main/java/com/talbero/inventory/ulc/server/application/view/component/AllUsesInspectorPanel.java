/*
 * Inspector panel listing the units linked to one piece of equipment, whose key is fixed at
 * construction. Its table controller is an anonymous unit-query controller for INV043. Its query
 * keeps only rows whose UFV_UNIT appears in a subquery over "Unit" filtered by UE_EQUIPMENT, with
 * horizon scoping turned off, and its help points to ARG102.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.ShowHelpEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;

import java.io.Serializable;

public class AllUsesInspectorPanel extends AbstractTableViewInspectorPanel {

    /**
     * Compared against UE_EQUIPMENT every time the query is built; the field is never reassigned
     * after the constructor.
     */
    private Serializable _eqGkey;

    public AllUsesInspectorPanel(Serializable inEqGkey) {
        _eqGkey = inEqGkey;
    }

    protected ITableViewController createTableViewController() {
        ITableViewController controller = new UnitQueryTableViewController("INV043") {
            @Override
            protected DataQuery createQuery() {
                TableQueryFactory tableQueryFactory = new TableQueryFactory();

                // Subquery returning the UE_UNIT value of each "Unit" row whose UE_EQUIPMENT
                // equals _eqGkey. The outer query matches UFV_UNIT against that set.
                DomainQuery ueDq = QueryUtils.createDomainQuery("Unit")
                        .addDqField(InventoryField.UE_UNIT)
                        .addDqPredicate(PredicateFactory.eq(InventoryField.UE_EQUIPMENT, _eqGkey));

                DomainQuery dq = tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                        .addDqPredicate(PredicateFactoryBase.subQueryIn(ueDq, UnitField.UFV_UNIT));
                // Set on the finished query, so horizon scoping is not enforced for this list.
                dq.setEnforceHorizonScoping(false);

                return dq;
            }

            @Override
            protected IEntityCommand createHelpCommand() {
                String helpId = "ARG102";
                return new ShowHelpEntityCommand(helpId);
            }
        };

        return controller;
    }

    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_USES);
    }
}
