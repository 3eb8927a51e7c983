/*
 * Adapts the default inspector command layout for units. It derives the header title through the
 * helper interface and narrows which selected variforms force a re-inspection. It also adds a
 * keystroke select action to the actions drop-down, and hands the equipment ISO code and actions
 * menu to the inventory utility before the base class populates menus.
 */
package com.talbero.inventory.zk.view.icons.form.inspector;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.zk.view.form.inspector.DefaultArgoZkInspectorVariformUiCommandLayoutStrategy;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.inspector.IUnitInspectorLayoutStrategyHelper;
import com.talbero.inventory.util.InventoryUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZkUnitInspectorVariformUiCommandLayoutStrategy extends DefaultArgoZkInspectorVariformUiCommandLayoutStrategy implements IUnitInspectorLayoutStrategyHelper {

	/**
	 * Delegates wholly to the helper, adding this strategy's request context and variform id; a
	 * null title is allowed.
	 */
	@Nullable
	public String configureHeaderTitle(IBaseCommand inCommand, String inCurrentTitle) {
			return computeUnitInspectorHeaderTitle(getRequestContext(), inCommand, getVariformId(), inCurrentTitle);
	}

	/**
	 * Since && binds tighter than ||, INV041 always refreshes, INSPECTOR_REEFER and FORM_CONTENTS
	 * never do, and any other id follows the base check.
	 */
	@Override
	protected boolean shouldRefreshInspection(@NotNull String inSelectedVariformId) {
		return "INV041".equals(inSelectedVariformId) || (!"INSPECTOR_REEFER".equals(inSelectedVariformId) && !"FORM_CONTENTS".equals(inSelectedVariformId)) && super.shouldRefreshInspection(inSelectedVariformId);
	}

	protected void addSelectCommandAction() {
		List<IBaseCommand> commandList = getActionsDropDownButton().getEnabledActionCommands();
		// The select action carries the drop-down's enabled commands and the source table
		// controller, and is registered under its user action name as the only entry in the
		// appended map.
		VariformUiCommand selectAction = new VariformUiCommand("FORM_SELECT_ACTION");
		selectAction.setAttribute("actionCommandList", commandList);
		selectAction.setAttribute("sourceTableController", getAttribute("sourceTableController"));
		selectAction.setAttribute("entityname", "UnitFacilityVisit");
		selectAction.setLabel(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INV_ACTION_KEYSTROKE));
		selectAction.setUserAction(ArgoUserActions.INV_ACTION_KEYSTROKE.getName());
		List<Serializable> source = (List)getAttribute("source");
		selectAction.setSource(source);
		Map<String, IBaseCommand> commands = new LinkedHashMap();
		commands.put(selectAction.getUserAction(), selectAction);
		getActionsDropDownButton().appendCommands(commands);
	}

	@Override
	public void populateMenus() {
		String isoCode = (String)FrameworkPresentationUtils.getEntityFieldValue((String)getAttribute("entityname"),getSource(),UnitField.UFV_UNIT_EQ_ISO_CODE);
		Map<String, IBaseCommand> actionCommands = (Map) getAttributes().get("actionsMenu");
		// Runs before super.populateMenus so the base population works on the map after the
		// utility has handled it.
		InventoryUtil.performUiActions(isoCode, actionCommands);
		super.populateMenus();
	}

}
