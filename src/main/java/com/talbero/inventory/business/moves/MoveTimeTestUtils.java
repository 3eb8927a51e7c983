package com.talbero.inventory.business.moves;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryConfig;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Useful operations for tests setting up move time source.
 *
 */
public class MoveTimeTestUtils {

  /**
   * Holds only static helpers, so the constructor is private to block instances.
   */
  private MoveTimeTestUtils() {
  }

  /**
   * When the tests complete call this to return things back to the defaults. At the moment this is just the push rate time.
   * @param inUserContext
   */
  public static void resetToDefaultSetting(@NotNull UserContext inUserContext) {
    // Push rate time is treated as the default, so resetting just rewrites that value.
    setMoveTimeSourceToPushrateTime(inUserContext);
  }

  /**
   * Use this to set the move time source setting.
   * @param inUserContext
   */
  public static void setMoveTimeSourceToEmt(@NotNull UserContext inUserContext) {
    setMoveTimeSource("QUAY_COMMANDER_EMT", inUserContext);
  }
  /**
   * Use this to set the move time source setting.
   * @param inUserContext
   */
  public static void setMoveTimeSourceToPushrateTime(@NotNull UserContext inUserContext) {
    setMoveTimeSource("GLOBAL_PUSH_RATE_TIME", inUserContext);
  }

  public static void setMoveTimeSourceToAhtSchedulerPushrateTime(@NotNull UserContext inUserContext) {
    setMoveTimeSource("AHT_ONLY_PUSH_RATE_TIME", inUserContext);
  }

  /**
   * Failures are logged, not thrown, so a test carries on under whatever move time source was
   * already in effect.
   */
  private static void setMoveTimeSource(@NotNull final String inMoveTimeSource,
                                        @NotNull final UserContext inUserContext) {
    PersistenceTemplatePropagationRequired<Void> persistenceTemplate
        = new PersistenceTemplatePropagationRequired<>(inUserContext);
    MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback<Void>() {
      @Override
      protected void doInTransaction() {
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        ScopeCoordinates scopeCoordinates = inUserContext.getScopeCoordinate();
        // The scope level and its coordinate come from the same deepest level of the user's scope,
        // so the setting is written for that one scope and coordinate pair.
        int scope = scopeCoordinates.getMaxScopeLevel();
        Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord(scope);
        cp.persistConfigSetting(inUserContext, InventoryConfig.MOVE_TIME_SOURCE, inMoveTimeSource, (long) scope,
                                scopeGkey);
        LOGGER.info("Setting the move time source to be " + inMoveTimeSource);
      }
    });
    // Only reached after the callback returns; a recorded error is logged and the method still
    // returns normally.
    if (messageCollector.hasError()) {
      LOGGER.error("Value for the setting " + InventoryConfig.MOVE_TIME_SOURCE
                              + " cannot be set, error:" + messageCollector.toString());
    }
  }

  private static final Logger LOGGER = Logger.getLogger(MoveTimeTestUtils.class);
}
