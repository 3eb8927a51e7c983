/*
 * Base test case that looks up the services, event and unit storage managers from the Roastery
 * bean registry each time they are asked for, resolves event types, and defines three charge-name
 * constants for subclasses.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventType;

import org.jetbrains.annotations.Nullable;

public class UfvGuaranteeValidationBaseTestCase extends AbstractInventoryTestCase {

	public static final String STORAGE = "STORAGE";
	public static final String LINE_STORAGE = "LINE_STORAGE";
	public static final String POWER = "POWER";

	public UfvGuaranteeValidationBaseTestCase(String inS) {
		super(inS);
	}

	public ServicesManager getServicesManager() {
		return (ServicesManager) Roastery.getBean("servicesManager");
	}

	@Override
	public EventManager getEventManager() {
		return (EventManager) Roastery.getBean("eventManager");
	}

	/**
	 * Delegates to EventType.resolveIEventType; the annotation allows a null result, so callers
	 * must check for one.
	 */
	@Nullable
	public EventType getEventType(IEventType inEventType) {
		return EventType.resolveIEventType(inEventType);
	}

	public UnitStorageManager getUnitStorageManager() {
		return ((UnitStorageManager) Roastery.getBean("unitStorageManager"));
	}
}
