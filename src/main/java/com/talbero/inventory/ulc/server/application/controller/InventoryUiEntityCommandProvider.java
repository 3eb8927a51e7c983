/*
 * Supplies the menus of actions for units and equipment and registers their parent menu entries.
 * getUnitActions returns ordered pairs of action and parent menu, grouped as updates, view,
 * reefer, transactions and admin. It reads the user's scope from the current ULC request, so it
 * must run inside one. register maps each of those five parent keys to a factory for a command
 * that does nothing, so choosing a parent entry only opens its submenu.
 */
package com.talbero.inventory.ulc.server.application.controller;

import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommandFactory;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandProvider;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InventoryUiEntityCommandProvider implements IUiEntityCommandProvider {

	/**
	 * Returns a raw list whose elements are two-element UserAction arrays, {action, parent menu},
	 * in insertion order; the first element is {INV_UNIT_REROUTE, INV_PARENT_MENU_UPDATES}. The
	 * list holds 17 update, 2 view, 3 reefer, 16 transaction and 10 admin pairs, 48 in all, or 49
	 * when the facility coordinate is present. Each parent used here is registered in register.
	 */
	public static List getUnitActions() {
		List actions = new ArrayList();
		addAction(ArgoUserActions.INV_UNIT_REROUTE, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_ADD_FLAG_ON_UNIT, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_PHYSICAL_STATUS, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_OVERDIMENSIONS, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_SET_DAMAGES, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_HAZARDS, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_SEALS, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_SHIPMENT_DETAILS, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_STORAGE, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_OTHER_STUFF, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_SPARCS_STUFF, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_SHOW_UNIT_UPDATE_EDITOR, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_LINE_OPERATOR, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_DLVRYREQ, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_POS_ORIENTATION, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_POS_SLOT_ON_CARRIAGE, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);
		addAction(ArgoUserActions.INV_UPDATE_UFV_RAIL_CONE_STATUS, ArgoUserActions.INV_PARENT_MENU_UPDATES, actions);

		addAction(ArgoUserActions.INV_SCAN_YARD_POSITION, ArgoUserActions.INV_PARENT_MENU_VIEW, actions);
		addAction(ArgoUserActions.VIEW_GATE_APPOINTMENTS, ArgoUserActions.INV_PARENT_MENU_VIEW, actions);

		addAction(ArgoUserActions.INV_UPDATE_REEFER_REQUIREMENTS, ArgoUserActions.INV_PARENT_MENU_REEFER, actions);
		addAction(ArgoUserActions.INV_UPDATE_REEFER_POWER_STATE, ArgoUserActions.INV_PARENT_MENU_REEFER, actions);
		addAction(ArgoUserActions.INV_ENTER_REEFER_RECORDING, ArgoUserActions.INV_PARENT_MENU_REEFER, actions);

		addAction(ArgoUserActions.INV_RECORD_EVENT_ON_UNIT, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
		addAction(ArgoUserActions.INV_RECORD_GUARANTEE, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
		addAction(ArgoUserActions.INV_RECORD_WAIVER, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
		addAction(ArgoUserActions.INV_CREATE_SERVICE_ORDER_FOR_UNITS, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
		addAction(ArgoUserActions.INV_STRIP_UNIT, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
		addAction(ArgoUserActions.INV_STUFF_UNIT, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
		addAction(ArgoUserActions.INV_TRANSLOAD_UNIT, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
        addAction(ArgoUserActions.INV_RETURN_TO_STORAGE, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
        addAction(ArgoUserActions.INV_RESERVE_EQUIPMENT, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
        addAction(ArgoUserActions.INV_CANCEL_RESERVATION, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
		addAction(ArgoUserActions.INV_ASSIGN_EXPORT_BOOKING, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
        addAction(ArgoUserActions.INV_ASSIGN_ERO, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
        addAction(ArgoUserActions.INV_OFF_HIRE_ON_HIRE, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);

		addAction(ArgoUserActions.ARG_CREATE_NOTICE_REQUEST, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
		// The scope is read from the current request's user context, so the result can differ
		// between users and calls.
		UlcRequestContext context = UlcRequestContextFactory.currentUlcRequestContext();
		UserContext userContext = context.getUserContext();
		ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
		// The facility-level coordinate is null when the user's scope has no facility set; in that
		// case INV_IFT is left out.
		Serializable facilityPk = scopeCoordinates.getScopeLevelCoord(ArgoScope.FACILITY.intValue());
		if (facilityPk != null) {
                // When added, INV_IFT sits between ARG_CREATE_NOTICE_REQUEST and
                // INV_EXTRACT_EVENTS within the transactions group.
                addAction(ArgoUserActions.INV_IFT, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);
		}
		addAction(ArgoUserActions.INV_EXTRACT_EVENTS, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);

		addAction(ArgoUserActions.INV_QUERY_UNIT_CHARGES, ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, actions);

		addAction(ArgoUserActions.INV_UNIT_REFRESH, ArgoUserActions.INV_PARENT_MENU_ADMIN, actions);
		addAction(ArgoUserActions.INV_UNIT_RECTIFY, ArgoUserActions.INV_PARENT_MENU_ADMIN, actions);
		addAction(ArgoUserActions.INV_RENUMBER_UNIT, ArgoUserActions.INV_PARENT_MENU_ADMIN, actions);
		addAction(ArgoUserActions.INV_RETURN_TO_YARD, ArgoUserActions.INV_PARENT_MENU_ADMIN, actions);
		addAction(ArgoUserActions.INV_UNIT_DEPART, ArgoUserActions.INV_PARENT_MENU_ADMIN, actions);
		addAction(ArgoUserActions.INV_CANCEL_ADVISED_UNIT, ArgoUserActions.INV_PARENT_MENU_ADMIN, actions);
		addAction(ArgoUserActions.INV_RESURRECT_UNIT, ArgoUserActions.INV_PARENT_MENU_ADMIN, actions);
		addAction(ArgoUserActions.INV_UPDATE_VISIBILITY_IN_SPARCS, ArgoUserActions.INV_PARENT_MENU_ADMIN, actions);
		addAction(ArgoUserActions.INV_UNIT_DELETE, ArgoUserActions.INV_PARENT_MENU_ADMIN, actions);
		addAction(ArgoUserActions.INV_CORRECT_MEASURED_WEIGHTS, ArgoUserActions.INV_PARENT_MENU_ADMIN, actions);

		return actions;
	}

	/**
	 * Wraps the pair as a new array, with index 0 as the action and index 1 as its parent; the
	 * list is mutated in place.
	 */
	private static void addAction(UserAction inAction, UserAction inParentAction, List inActionList) {
        inActionList.add(new UserAction[]{inAction, inParentAction});
    }

	/**
	 * Unlike getUnitActions, this list holds plain UserAction values with no parent menu; a new
	 * list is built on each call.
	 */
	public static List getUnitEquipmentActions() {
		List actions = new ArrayList();
		actions.add(ArgoUserActions.INV_SET_DAMAGES);
		actions.add(ArgoUserActions.INV_ADD_FLAG);
		actions.add(ArgoUserActions.INV_RESERVE_EQUIPMENT);
		actions.add(ArgoUserActions.INV_CANCEL_RESERVATION);
		actions.add(ArgoUserActions.INV_RENUMBER_UNIT);

		return actions;
	}

	/**
	 * Plain UserAction values, rebuilt on each call; INV_SET_DAMAGES and INV_ADD_FLAG also appear
	 * in getUnitEquipmentActions.
	 */
	public static List getEquipmentStateActions() {
		List actions = new ArrayList();
		actions.add(ArgoUserActions.INV_SET_DAMAGES);
		actions.add(ArgoUserActions.INV_ADD_FLAG);
		actions.add(ArgoUserActions.INV_UPDATE_CONTAINER_USE);

		return actions;
	}

	/**
	 * Registers a factory for each of the five parent menu keys used by getUnitActions. Every
	 * create call returns a new DoNothingCommand, labelled with the InventoryPropertyKeys entry of
	 * the same name as its key.
	 */
	public void register(IUiEntityCommandRegistry inRegistry) {
        inRegistry.put(ArgoUserActions.INV_PARENT_MENU_UPDATES, new AbstractUiEntityCommandFactory() {

            public IUiEntityCommand create() {
                return new DoNothingCommand(InventoryPropertyKeys.INV_PARENT_MENU_UPDATES);
            }
        });

        inRegistry.put(ArgoUserActions.INV_PARENT_MENU_VIEW, new AbstractUiEntityCommandFactory() {

            public IUiEntityCommand create() {
                return new DoNothingCommand(InventoryPropertyKeys.INV_PARENT_MENU_VIEW);
            }
        });

        inRegistry.put(ArgoUserActions.INV_PARENT_MENU_ADMIN, new AbstractUiEntityCommandFactory() {

            public IUiEntityCommand create() {
                return new DoNothingCommand(InventoryPropertyKeys.INV_PARENT_MENU_ADMIN);
            }
        });

        inRegistry.put(ArgoUserActions.INV_PARENT_MENU_REEFER, new AbstractUiEntityCommandFactory() {

            public IUiEntityCommand create() {
                return new DoNothingCommand(InventoryPropertyKeys.INV_PARENT_MENU_REEFER);
            }
        });

        inRegistry.put(ArgoUserActions.INV_PARENT_MENU_TRANSACTIONS, new AbstractUiEntityCommandFactory() {

            public IUiEntityCommand create() {
                return new DoNothingCommand(InventoryPropertyKeys.INV_PARENT_MENU_TRANSACTIONS);
            }
        });

	}

	/**
	 * Stands in as the command for a parent menu entry: it carries a label key, and its execute
	 * has an empty body, so selecting the entry runs nothing.
	 */
	private static class DoNothingCommand extends AbstractUiEntityCommand {

		private DoNothingCommand(PropertyKey inPropertyKey) {
			super(inPropertyKey, null, null, true, true);
		}

		@Override
		public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
		}
	}
}
