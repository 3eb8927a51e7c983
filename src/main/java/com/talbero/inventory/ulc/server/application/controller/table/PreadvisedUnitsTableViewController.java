/*
 * Lists preadvised units. It narrows the inherited unit query, swaps one context menu and
 * drop-down action for an inbound-train assignment, points help at a fixed topic and widens the
 * delete permission. Each of these is a hook the base controller calls, and each starts from the
 * inherited result and then adjusts it.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.ShowHelpEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

/**
 * Table view for Preadvised units.
 */
public class PreadvisedUnitsTableViewController extends UnitQueryTableViewController {

    public PreadvisedUnitsTableViewController(String inTableVariformId) {
        super(inTableVariformId);
    }

    @Override
    protected DataQuery createQuery() {
        DataQuery query = super.createQuery();
        // The filters are added only when the inherited query is a DomainQuery; any other
        // DataQuery is returned without them. A unit is kept when its transit state is advised or
        // inbound and its position is on a truck, railcar or train, so an inbound unit sitting in
        // a yard position is left out.
        if (query instanceof DomainQuery) {

            ((DomainQuery)query).addDqPredicate(
                    PredicateFactory.in(UnitField.UFV_TRANSIT_STATE,
                            UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND))
                    .addDqPredicate(
                            PredicateFactory.in(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.TRUCK, LocTypeEnum.RAILCAR, LocTypeEnum.TRAIN));
        }
        return query;
    }

    @Override
    protected void configureTableView(IMetafieldTableView inTableView) {
        super.configureTableView(inTableView);
        TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
        
        // Removes the move-count initialize action, given together with SELECT_ACTION, from both
        // locations, then registers the inbound train assignment action in the same locations.
        removeActionElement(FrameworkUserActions.SELECT_ACTION,ArgoUserActions.INV_INITIALIZE_UFV_MOVE_COUNT, tableLocations);
        addRegisteredActionElement(ArgoUserActions.RAIL_ASSIGN_TO_INBOUND_TRAIN,tableLocations);
    }
    
	@Override
	protected IEntityCommand createHelpCommand() {
		// Fixed help topic for this table, whatever row is selected.
		String helpId = "INV077";
		return new ShowHelpEntityCommand(helpId);		
	}

	@Override
    protected boolean isGrantedBySecurity(UserAction inAction) {
        boolean isGrantedBySecurity = super.isGrantedBySecurity(inAction);
        // The fallback is checked only for the unit delete action and only when the general check
        // has already failed. A user without the general unit delete right can still delete here
        // if granted the preadvised-unit delete right; every other action keeps the inherited
        // answer.
        if (ArgoUserActions.INV_UNIT_DELETE.equals(inAction) && !isGrantedBySecurity) {
            isGrantedBySecurity = super.isGrantedBySecurity(ArgoUserActions.INV_PREADVISED_UNIT_DELETE);
        }
        return isGrantedBySecurity;
    }
}
