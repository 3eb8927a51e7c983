/*
 * Implements the inventory service event recorder by passing each call straight to the static
 * method of InventoryServicesUtils that has the same name and the same arguments. The recording
 * logic therefore lives in that helper, and this class holds no state. The overloads differ by
 * subject: a Che, a Unit or a TbdUnit. The unit and TbdUnit forms also carry a position.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicInventoryServiceEventRecorder implements InventoryServiceEventRecorder {
	/**
	 * Returns whatever the helper returns, which may be null as the annotation allows. Any
	 * BizViolation from the helper reaches the caller, since nothing here catches it.
	 */
	@Override
	@Nullable
    public Event recordServiceEventOnCheException(@NotNull Che inChe, @Nullable Entity inRelatedEntity, @NotNull EventType inEventType, @NotNull String inMessage) throws BizViolation {
        return InventoryServicesUtils.recordServiceEventOnCheException(inChe, inRelatedEntity, inEventType, inMessage);
	}

	/**
	 * Differs from the exception variant above only in which helper it calls. It keeps the
	 * argument order as given and passes no position.
	 */
	@Override
	@Nullable
	public Event recordServiceEventAfterCheckingForDuplicates(@NotNull Che inChe,
	                                                          @Nullable Entity inRelatedEntity,
	                                                          @NotNull EventType inEventType,
	                                                          @NotNull String inMessage) throws BizViolation {
		return InventoryServicesUtils.recordServiceEventAfterCheckingForDuplicates(inChe, inRelatedEntity, inEventType,
				inMessage);
	}

	/**
	 * Unit overload. The position is passed through in the same slot, ahead of the message.
	 */
	@Nullable
	@Override
	public Event recordServiceEventAfterCheckingForDuplicates(@NotNull Unit inUnit, @Nullable Entity inRelatedEntity,
	                                                          @NotNull EventType inEventType,
	                                                          @NotNull LocPosition inPosition,
	                                                          @NotNull String inMessage) throws BizViolation {
		return InventoryServicesUtils.recordServiceEventAfterCheckingForDuplicates(inUnit, inRelatedEntity, inEventType,
				inPosition, inMessage);
	}

	/**
	 * Delegates to the unit exception helper with arguments unchanged. The checked BizViolation is
	 * declared and not handled here.
	 */
	@Nullable
	@Override
	public Event recordServiceEventForUnitException(@NotNull Unit inUnit, @Nullable Entity inRelatedEntity,
													@NotNull EventType inEventType,
													@NotNull LocPosition inPosition,
													@NotNull String inMessage) throws BizViolation {
		return InventoryServicesUtils.recordServiceEventForUnitException(inUnit, inRelatedEntity, inEventType,
																		 inPosition, inMessage);
	}

	/**
	 * TbdUnit overload of the same call. The compiler picks among the overloads from the declared
	 * type of the first argument.
	 */
	@Override
	public @Nullable Event recordServiceEventAfterCheckingForDuplicates(@NotNull final TbdUnit inTbdu, @Nullable final Entity inRelatedEntity,
																		@NotNull final EventType inEventType,
																		@NotNull final LocPosition inPosition,
																		@NotNull final String inMessage) throws BizViolation {
		return InventoryServicesUtils.recordServiceEventAfterCheckingForDuplicates( inTbdu, inRelatedEntity, inEventType,
				inPosition, inMessage);
	}
}
