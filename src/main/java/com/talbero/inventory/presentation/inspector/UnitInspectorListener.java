/*
 * Refreshes or closes a unit inspector on entity UI events, but only when the inspector's "parent"
 * or "command" attribute is a VariformUiCommand. A unit delete action closes the inspector through
 * its "closeListener" attribute. A generic delete refreshes using the inspector's current
 * attributes. Any other action first sets the inspector's attributes to the listener's _attributes
 * and then refreshes.
 */
package com.talbero.inventory.presentation.inspector;

import com.talbero.argo.presentation.ui.inspector.ArgoInspectorListener;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.ulc.server.application.event.UiEvent;

import java.util.Map;

/**
 * Refreshes the unit inspection on entity events, when the inspector was opened from a variform command.
 */
public class UnitInspectorListener extends ArgoInspectorListener {
	/**
	 * Package-private; UnitInspectorController.attachListeners creates it with the controller
	 * itself and the controller's attributes.
	 */
	UnitInspectorListener(ICarinaInspectorController inInspectorController, Map<String, Object> inAttributes) {
		super(inInspectorController, inAttributes);
	}

	public void onUiEvent(UiEvent inEvent) {
		// Events other than CarinaEntityUIEvent are ignored.
		if ((Object) inEvent instanceof CarinaEntityUIEvent) {
			CarinaEntityUIEvent entityEvent = (CarinaEntityUIEvent) (Object) inEvent;

			UserAction actionPerformed = entityEvent.getAction();

			final boolean isParentVariformCmd = (getInspectorController().getAttribute("parent") instanceof VariformUiCommand ||
					getInspectorController().getAttribute("command") instanceof VariformUiCommand);

			if (isParentVariformCmd) {
				if (ArgoUserActions.INV_UNIT_DELETE.equals(actionPerformed)) {
					if (getInspectorController().getAttribute("closeListener") instanceof ICarinaEventListener) {
						ICarinaEventListener listener = (ICarinaEventListener) getInspectorController().getAttribute("closeListener");
						// The close listener is called with a null event; when "closeListener" is
						// missing or of another type, the unit delete changes nothing.
						listener.actionPerformed(null);
					}
				} else if (FrameworkUserActions.DELETE.equals(actionPerformed)) {
					//For delete, the delete command service run already
					// triggered other attribute changes, so use the latest ones from the inspector.
					getInspectorController().getLayoutStrategy().refreshCurrentInspection();
				} else {
					// reset the original attributes before refreshing
					getInspectorController().setAttributes(_attributes);
					getInspectorController().getLayoutStrategy().refreshCurrentInspection();
				}
			}
		}
	}

}
