/*
 * Replaces the two billing extract settings with map text read from the classpath, while keeping
 * each row's disabled state. upgradeTask first clears both settings from the config provider's
 * cache and stops at the first collector that reports an error. It then opens one persistence
 * transaction that loads the ConfigSetting rows for each setting. If no row exists it persists a
 * new setting; otherwise it rewrites each row's large text value. Severe messages from the
 * transaction are copied into the cache collector, which is the one returned, and logFatalError
 * logs translated text whenever that collector holds an error.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.ConfigSettingField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.configuration.ConfigSetting;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryConfig;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Update the BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE and BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX settings
 * to the extract maps loaded from the classpath, keeping a disabled update flag as update="false".
 */

public class InventoryUpgradeAction302011 extends AbstractUpgradeAction {
  /**
   * Returned by getBuildNumber as this action's build number.
   */
  private static final Integer BUILD_NUMBER = 302011;
  private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction302011.class);

  /**
   * Get the build number that this upgrade will return information for.
   *
   * @return a version of the form xxxxnn
   */
  public Integer getBuildNumber() {
    return BUILD_NUMBER;
  }

  /**
   * Exact attribute text swapped by replaceAll in the row loops; neither literal holds a regex
   * metacharacter, so the pattern matches the text as written.
   */
  private static final String UPDATE_TRUE = "update=\"true\"";
  private static final String UPDATE_FALSE = "update=\"false\"";

  public MessageCollector upgradeTask() {
    MessageCollector cacheCfgMessageCollector;
    // Kept so the level can be set back after the logger is raised to INFO for the progress lines
    // below.
    Level previousLevel = LOGGER.getLevel();
    UserContext uc = UserContextUtils.getSystemUserContext();
    LOGGER.setLevel(Level.INFO);
    ConfigProvider configProvider = (ConfigProvider) Roastery.getBean("configProvider");
    LOGGER.info("clear BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE setting from cache");
    // Each clear runs before the transaction; on error the run ends here and nothing in the
    // database is touched.
    cacheCfgMessageCollector = configProvider.clearConfigSetting(uc, InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE);
    if (cacheCfgMessageCollector.hasError()) {
      logFatalError(uc, cacheCfgMessageCollector);
      return cacheCfgMessageCollector;
    }
    LOGGER.info("clear BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX setting from cache");
    cacheCfgMessageCollector = configProvider.clearConfigSetting(uc, InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX);
    if (cacheCfgMessageCollector.hasError()) {
      logFatalError(uc, cacheCfgMessageCollector);
      return cacheCfgMessageCollector;
    }
    // Both settings are handled inside this single callback, so the rows for each are read and
    // changed in one transaction, and the outcome comes back as a separate collector.
    MessageCollector upgradeMessageCollector = new PersistenceTemplate(uc).invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        LOGGER.info("getting existing BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE value from ConfigSetting");
        DomainQuery extractEntityUpdateDq = QueryUtils.createDomainQuery("ConfigSetting")
                .addDqPredicate(PredicateFactory.eq(ConfigSettingField.CNFIG_ID, InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.getConfigId()));
        List<ConfigSetting> extractCfgList = HibernateApi.getInstance().findEntitiesByDomainQuery(extractEntityUpdateDq);
        // The classpath map is loaded once, before the rows are visited, and each matching row
        // is written from that text.
        String extractSetting = getBillingExtractXmlFromClassPath();
        // With no stored rows, a new setting is persisted holding the full map text unchanged, at
        // the user context's max scope level and the coordinate for that level; the long level is
        // narrowed to int for the coordinate lookup.
        if (extractCfgList == null || extractCfgList.isEmpty()) {
          ScopeCoordinates scopeCoordinates = uc.getScopeCoordinate();
          long scope = scopeCoordinates.getMaxScopeLevel();
          Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
          configProvider.persistConfigSetting(uc, InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, extractSetting, scope, scopeGkey);
        } else {
          LOGGER.info("total number of ConfigSetting records found to update " + extractCfgList.size());
          for (ConfigSetting cfg : extractCfgList) {
            // Boolean.valueOf yields true only for "true" in any letter case, so a value of "TRUE"
            // keeps the map as loaded, while null, "false" or any other text turns every
            // update="true" into update="false".
            Boolean isUpdate = Boolean.valueOf(cfg.getCnfigValue());
            String rowSetting = extractSetting;
            if (!isUpdate) {
              rowSetting = extractSetting.replaceAll(UPDATE_TRUE, UPDATE_FALSE);
            }
            // The short value is emptied and the map text moves into the large text field; the
            // entities are changed in place, with no explicit save call in this loop.
            cfg.setCnfigValue(null);
            cfg.setFieldValue(ConfigSettingField.CNFIG_LARGE_TEXT_VALUE, rowSetting);
          }
        }
        // The list is emptied before the variable is reused for the flex query result.
        if (extractCfgList != null) {
          extractCfgList.clear();
        }
        LOGGER.info("getting existing BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX value from ConfigSetting");
        // The flex map is loaded before its query, and the same rules as the first setting apply:
        // a new setting when no row matches, otherwise a per-row rewrite keyed on the old value.
        String extractFlexSetting = getBillingFlexFieldExtractXmlFromClassPath();
        DomainQuery extractEntityFlexUpdateDq = QueryUtils.createDomainQuery("ConfigSetting")
                .addDqPredicate(PredicateFactory.eq(ConfigSettingField.CNFIG_ID, InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX.getConfigId()));
        extractCfgList = HibernateApi.getInstance().findEntitiesByDomainQuery(extractEntityFlexUpdateDq);
        if (extractCfgList == null || extractCfgList.isEmpty()) {
          ScopeCoordinates scopeCoordinates = uc.getScopeCoordinate();
          long scope = scopeCoordinates.getMaxScopeLevel();
          Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord((int) scope);
          configProvider.persistConfigSetting(uc, InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX, extractFlexSetting, scope, scopeGkey);
        } else {
          LOGGER.info("total number of ConfigSetting records found to update " + extractCfgList.size());
          for (ConfigSetting cfg : extractCfgList) {
            Boolean isUpdate = Boolean.valueOf(cfg.getCnfigValue());
            String rowFlexSetting = extractFlexSetting;
            if (!isUpdate) {
              rowFlexSetting = extractFlexSetting.replaceAll(UPDATE_TRUE, UPDATE_FALSE);
            }
            cfg.setCnfigValue(null);
            cfg.setFieldValue(ConfigSettingField.CNFIG_LARGE_TEXT_VALUE, rowFlexSetting);
          }
        }
      }
    });
    // Only SEVERE messages are copied across, so lower-level messages from the transaction are not
    // part of the returned result.
    if (upgradeMessageCollector.hasError()) {
      // pass the error messages
      List<UserMessage> userMessages = upgradeMessageCollector.getMessages(MessageLevel.SEVERE);
      for (UserMessage um : userMessages) {
        cacheCfgMessageCollector.appendMessage(um);
      }
    }
    // The logger level is set back to previousLevel only on this no-error path.
    if (cacheCfgMessageCollector.hasError()) {
      logFatalError(uc, cacheCfgMessageCollector);
    } else {
      LOGGER.setLevel(previousLevel);
    }
    return cacheCfgMessageCollector;
  }

  /**
   * Translates the message key of each SEVERE message with the user context's translator and logs
   * them all in one error line; the HashSet drops repeated texts, so the order of the joined list
   * is not fixed.
   */
  private void logFatalError(UserContext inUserContext, MessageCollector inMessageCollector) {
    Set<String> errorMsgs = new HashSet<String>();
    List<UserMessage> userMessages = inMessageCollector.getMessages(MessageLevel.SEVERE);
    for (UserMessage um : userMessages) {
      String errMsg = TranslationUtils.getTranslationContext(inUserContext).getMessageTranslator().getMessage(um.getMessageKey());
      errorMsgs.add(errMsg);
    }
    LOGGER.error("InventoryUpgradeAction302011 upgrade failed with error " + StringUtils.collectionToCommaDelimitedString(errorMsgs));
  }

  /**
   * Reads the map file as one string via ArgoUtils; both loaders are called inside the
   * transaction.
   */
  private String getBillingExtractXmlFromClassPath() {
    return ArgoUtils.loadClasspathFileAsString("extract/UnitExtractMap.xml");
  }

  private String getBillingFlexFieldExtractXmlFromClassPath() {
    return ArgoUtils.loadClasspathFileAsString("extract/UnitExtractFlexFieldMap.xml");
  }

}
