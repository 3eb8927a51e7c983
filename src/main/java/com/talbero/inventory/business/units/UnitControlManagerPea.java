/*
 * Picks the next position slot on a carriage for a unit by handing the choice to a pluggable
 * extension handler. Both overloads log the dispatch work instruction and the candidates, look up
 * the handler bean, build an extension context from the thread's user context, the carriage
 * equipment type, the dispatch instruction, the candidates and an optional CHE, and return the
 * index the handler reports. The CHE overload finds the carriage type through the CHE's attached
 * carriage and puts the CHE in the context. The Equipment overload reads the type straight from
 * the equipment and passes no CHE.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.inventory.business.api.InventoryControlUtils;
import com.talbero.inventory.business.api.UnitControlManager;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.extension.handlers.IUnitCarriagePositionCalculationHandler;
import com.talbero.inventory.extension.handlers.UnitCarriagePositionCalculationExtensionContext;
import com.talbero.inventory.extension.handlers.UnitCarriagePositionCalculationExtensionResponse;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnitControlManagerPea extends BaseSessionPea implements UnitControlManager {

  @Nullable
  @Override
  public Integer getNextPositionSlotOnCarriage(@NotNull Che inChe, @NotNull WorkInstruction inDispatchWI, @NotNull List<WorkInstruction> inCandidateWIs) {
    // Joins every candidate's description with tabs for the debug line; this loop runs even when
    // debug logging is off.
    StringBuilder candidateWIList =new StringBuilder("");
    for (WorkInstruction wi: inCandidateWIs ) {
       candidateWIList.append(wi.describeWi() + "\t");
    }
    LOGGER.debug("getNextPositionSlotOnCarriage(CHE) called with arguments: " + inChe + " / "+ inDispatchWI.describeWi() + " / " + candidateWIList);

    // The handler is fetched from the application context on each call rather than held in a
    // field.
    IUnitCarriagePositionCalculationHandler unitCarriagePositionCalculationHandler =
        (IUnitCarriagePositionCalculationHandler) PortalApplicationContext.getBean("unitCarriagePositionCalculationHandler");

    // The carriage type comes from whatever carriage is attached to this CHE, not from a
    // caller-supplied carriage.
    EquipType carriageEquipType = InventoryControlUtils.getEquipmentTypeOfAttachedCarriage(inChe);

    UnitCarriagePositionCalculationExtensionContext context = new UnitCarriagePositionCalculationExtensionContext(
        ContextHelper.getThreadUserContext(), carriageEquipType, inDispatchWI, inCandidateWIs, inChe
    );

    UnitCarriagePositionCalculationExtensionResponse response = unitCarriagePositionCalculationHandler.invoke(context);
    // Only these two statuses yield null; any other status falls through and returns the
    // response's index as it stands.
    if (response.hasStatus(ExtensionResponseStatus.NO_EXTENSION) || response.hasStatus(ExtensionResponseStatus.EXTENSION_DISABLED)) {
      LOGGER.debug("No Extension Available or Extension Disabled for UnitCarriagePositionCalculator, returning null.");

      return null;
    }

    return response.getUnitCarriagePositionIndex();
  }

  @Nullable
  @Override
  public Integer getNextPositionSlotOnCarriage(@NotNull Equipment inCarriageEquipment, @NotNull WorkInstruction inDispatchWI, @NotNull List<WorkInstruction> inCandidateWIs) {
    StringBuilder candidateWIList =new StringBuilder("");
    for (WorkInstruction wi: inCandidateWIs ) {
       candidateWIList.append(wi.describeWi() + "\t");
    }
    LOGGER.debug("getNextPositionSlotOnCarriage(Carriage) called with arguments: " + inCarriageEquipment + " / "+ inDispatchWI.describeWi() + " / " + candidateWIList);

    IUnitCarriagePositionCalculationHandler unitCarriagePositionCalculationHandler =
        (IUnitCarriagePositionCalculationHandler) PortalApplicationContext.getBean("unitCarriagePositionCalculationHandler");

    UnitCarriagePositionCalculationExtensionContext context = new UnitCarriagePositionCalculationExtensionContext(
        ContextHelper.getThreadUserContext(), inCarriageEquipment.getEqEquipType(), inDispatchWI, inCandidateWIs, null
    );

    UnitCarriagePositionCalculationExtensionResponse response = unitCarriagePositionCalculationHandler.invoke(context);
    if (response.hasStatus(ExtensionResponseStatus.NO_EXTENSION) || response.hasStatus(ExtensionResponseStatus.EXTENSION_DISABLED)) {
      LOGGER.debug("No Extension Available or Extension Disabled for RackSuitabilityValidator, assuming rack suitable.");

      return null;
    }

    return response.getUnitCarriagePositionIndex();
  }

  /**
   * Keyed to the interface class, so these messages log under UnitControlManager's category rather
   * than this class's.
   */
  private static final Logger LOGGER = LogManager.getLogger(UnitControlManager.class);




}
