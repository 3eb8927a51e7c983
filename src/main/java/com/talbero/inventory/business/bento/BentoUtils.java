package com.talbero.inventory.business.bento;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.xpscache.cache.NetworkNodeCacheManager;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Static helpers that read the bento processing settings for the calling thread's user context.
 * The class is never instantiated.
 */
public class BentoUtils {

  private BentoUtils() {

  }

  /**
   * Returns true if the Bento Processing Mechanism is set to XPS_SERVER
   *
   * @return true if the Bento Processing Mechanism is set to XPS_SERVER
   */
  public static boolean bentoProcessingMechanismDischargeSetToXpsServer() {
    // The setting is read from the thread's user context, so two threads in different scopes can
    // get different answers from the same call.
    boolean result = ArgoConfig.BENTO_PROCESSING_MECHANISM.isSetTo("XPS_SERVER", ContextHelper.getThreadUserContext());
    return result;
  }

  /**
   * Returns true if the Bento Processing Mechanism is set to XPS_SERVER_WITH_XD
   *
   * @return true if the Bento Processing Mechanism is set to XPS_SERVER_WITH_XD
   */
  public static boolean bentoProcessingMechanismDischargeSetToXpsServerWithXd() {
    return ArgoConfig.BENTO_PROCESSING_MECHANISM.isSetTo("XPS_SERVER_WITH_XD", ContextHelper.getThreadUserContext());
  }

  /**
   * Returns true if the Bento Processing Mechanism is set to N4
   *
   * @return true if the Bento Processing Mechanism is set to N4
   */
  public static boolean bentoProcessingMechanismDischargeSetToN4() {
    return ArgoConfig.BENTO_PROCESSING_MECHANISM.isSetTo("N4", ContextHelper.getThreadUserContext());
  }

  /**
   * Returns true if the vessel load bento processing mechanism is set to N4
   *
   * @return true if the vessel load bento processing mechanism is set to N4
   */
  public static boolean bentoProcessingMechanismVslLoadSetToN4() {
    // Load, shift on board and crane activity each have their own setting, so discharge being set
    // to N4 says nothing about these.
    boolean result = ArgoConfig.VSL_LOAD_BENTO_PROCESSING.isSetTo("N4", ContextHelper.getThreadUserContext());
    return result;
  }

  /**
   * Returns true if the shift on board bento processing mechanism is set to N4
   *
   * @return true if the shift on board bento processing mechanism is set to N4
   */
  public static boolean bentoProcessingMechanismShiftOnBoardSetToN4() {
    return ArgoConfig.VSL_SHOB_BENTO_PROCESSING.isSetTo("N4", ContextHelper.getThreadUserContext());
  }

  /**
   * Returns true if the crane activity bento processing mechanism is set to N4
   *
   * @return true if the crane activity bento processing mechanism is set to N4
   */
  public static boolean bentoProcessingMechanismCraneActivitySetToN4() {
    return ArgoConfig.VSL_CRANE_ACTIVITY_BENTO_PROCESSING.isSetTo("N4", ContextHelper.getThreadUserContext());
  }

  private static NetworkNodeCacheManager _nodeCacheManager;
  private static Logger LOGGER = LogManager.getLogger(BentoUtils.class);

  static {
    initNodeCacheManager();
  }

  private static void initNodeCacheManager() {
    // A second call keeps the existing manager instead of creating another.
    if (_nodeCacheManager == null) {
      _nodeCacheManager = NetworkNodeCacheManager.initPassive();
    }
  }
}
