/*
 * Handles work instruction create, update and delete events from the event bus and propagates them
 * to carrier visibility. filter runs first and lets an event through only when the carrier
 * visibility settings in the event's user context allow its event type. process then runs one
 * persistence transaction as the system user for the event's scope and hands the event to the
 * carrierVisibilityManager bean. Deletes go to that bean as the raw event, while creates and
 * updates first reload the work instruction by its gkey and stop quietly if it is gone. Errors
 * gathered by the transaction are logged, not thrown.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.BusEventTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.eventbus.AbstractEventBusProcessor;
import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CarrierVisibilityEventBusProcessor extends AbstractEventBusProcessor {

  /**
   * Bean id handed to the framework by getAfterTestComponentBeanId.
   */
  private static final String CV_EVENT_BUTS_TEST_COMPONENT = "cvEventBusTestComponent";
  private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityEventBusProcessor.class);

  private static UserContext createNewUserContext(UserContext inUserContext) {
    return UserContextUtils.createUserContext(inUserContext.getUserGkey(), inUserContext.getUserId(), inUserContext.getScopeCoordinate());
  }

  /**
   * Checks, per event type, whether the carrier visibility settings allow the WI event to be propagated.
   * @return true if should not block propagation.
   */
  private static boolean shouldAllowPropagation(@NotNull IBusEvent inEvent) {
    // An update passes if move propagation is on and either move stage is COMPLETE, or if plan
    // propagation is on and a slot is set; for example, a PLANNED update whose position map has a
    // null POS_SLOT is blocked.
    if (BusEventTypeEnum.DB_ENTITY_UPDATED.getKey().equals(inEvent.getEventType())) {
      return (CarrierVisibilitySetting.shouldPropagateMoves(inEvent.getUserContext()) && isMoveComplete(inEvent)) ||
          (CarrierVisibilitySetting.shouldPropagatePlansOrPlanSave(inEvent.getUserContext()) && hasPositionChange(inEvent));
    }
    if (BusEventTypeEnum.DB_ENTITY_CREATED.getKey().equals(inEvent.getEventType())) {
      return CarrierVisibilitySetting.shouldPropagatePlansOrPlanSave(inEvent.getUserContext());
    }

    if (BusEventTypeEnum.DB_ENTITY_DELETED.getKey().equals(inEvent.getEventType())) {
      //wi delete uses the generic propagation setting
      return CarrierVisibilitySetting.shouldPropagate(inEvent.getUserContext());
    }

    // Any event type other than created, updated or deleted is always blocked.
    return false;
  }

  /**
   * The position value must be a Map with a non-null slot entry; a non-null value of another type
   * yields false, not an error.
   */
  private static boolean hasPositionChange(IBusEvent inBusEvent) {
    return inBusEvent.getFieldValue(MovesField.WI_POSITION) != null
        && inBusEvent.getFieldValue(MovesField.WI_POSITION) instanceof Map
        && ((Map) inBusEvent.getFieldValue(MovesField.WI_POSITION)).get(MovesField.POS_SLOT) != null;
  }

  /**
   * Either the current or the confirmed stage being COMPLETE counts; a field of another type would
   * throw ClassCastException on the cast.
   */
  private static boolean isMoveComplete(IBusEvent inEvent) {
    WiMoveStageEnum moveStage =
        (WiMoveStageEnum) inEvent.getFieldValue(MovesField.WI_MOVE_STAGE);
    WiMoveStageEnum moveConfirmedStage =
        (WiMoveStageEnum) inEvent.getFieldValue(MovesField.WI_CONFIRMED_MOVE_STAGE);
    return WiMoveStageEnum.COMPLETE == moveStage || WiMoveStageEnum.COMPLETE == moveConfirmedStage;
  }

  private static boolean isMovePlanned(IBusEvent inEvent) {
    WiMoveStageEnum moveStage =
        (WiMoveStageEnum) inEvent.getFieldValue(MovesField.WI_MOVE_STAGE);
    return WiMoveStageEnum.PLANNED == moveStage;
  }

  private static boolean isShiftOnBoard(IBusEvent inEvent) {
    WiMoveKindEnum moveKind = (WiMoveKindEnum) inEvent.getFieldValue(MovesField.WI_MOVE_KIND);
    return WiMoveKindEnum.ShiftOnBoard == moveKind;
  }

  public void process(@NotNull IBusEvent inEvent, @Nullable Map inProperties, @NotNull MessageCollector inOutMessageCollector) {
    CodeTimer ct = new CodeTimer(LOGGER);
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Carrier Visibility WI starts " + inEvent);
    }
    // Only the scope is taken from the event's user; the work itself runs under that scope's
    // system user context.
    ScopeCoordinates sc = inEvent.getUserContext().getScopeCoordinate();

    UserContext context = UserContextUtils.getSystemUserContext(sc);

    // Failures inside the callback end up in the returned collector instead of propagating out of
    // invoke.
    MessageCollector mc = new PersistenceTemplate(context).invoke(new CarinaPersistenceCallback<Void>() {
      @Override
      protected void doInTransaction() {
        CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
        if (BusEventTypeEnum.DB_ENTITY_DELETED.getKey().equals(inEvent.getEventType())) {
          // The delete path passes the event itself and never hydrates the work instruction.
          cm.propagateWiDelete(inEvent);
        } else {
          Serializable wiGkey = (Serializable) inEvent.getFieldValue(MovesField.WI_GKEY);
          // The gkey comes from the event payload, so the instruction is reloaded in this
          // transaction rather than taken from the event.
          WorkInstruction wi = WorkInstruction.hydrate(wiGkey);
          if (wi == null) {//wi no longer exists. Skip further processing
            LOGGER.warn(" WI is null, unable to propagate further");
            return;
          }
          // No branch matches other event types, so they do nothing once the work instruction has
          // been loaded.
          if (BusEventTypeEnum.DB_ENTITY_CREATED.getKey().equals(inEvent.getEventType())) {
            cm.propagateWiCreate(wi);
          } else if (BusEventTypeEnum.DB_ENTITY_UPDATED.getKey().equals(inEvent.getEventType())) {
            cm.propagateWiUpdate(wi);
          }
        }
      }
    });
    // Errors are only logged; process returns normally, and inOutMessageCollector is left
    // untouched.
    if (mc.hasError()) {
      LOGGER.error("Error while processing WI events " + mc.getMessages().toString());
    }
    // Timing is reported at INFO for every event, whether it succeeded or failed.
    ct.report(Level.INFO, "Visibility event process time ", true);
  }

  @Override
  public boolean filter(@NotNull IBusEvent inEvent, Map inProperties) {
    return shouldAllowPropagation(inEvent);
  }

  @Override
  public String getAfterTestComponentBeanId() {
    return CV_EVENT_BUTS_TEST_COMPONENT;
  }

}
