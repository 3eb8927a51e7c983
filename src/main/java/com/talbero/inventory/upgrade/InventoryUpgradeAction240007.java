/*
 * Upgrade step for build 240007 that swaps the two billing-extract on-entity-update config
 * settings for XML maps loaded from the classpath. First both settings are cleared from the config
 * provider's cache, and an error on either clear stops the step at once. Then one system-user
 * transaction handles each setting. Existing rows have their plain value cleared and the map
 * written to the large text field. When the old value was not "true", every update="true"
 * attribute in the map is turned to update="false". When no row exists, a new setting holding the
 * unaltered map is persisted. Severe messages from the transaction are merged into the cache
 * collector, which is returned.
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

public class InventoryUpgradeAction240007 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }
    /**
     * Replaces the billing extract on-entity-update settings with the extract maps loaded from the classpath,
     * stored as large text values; an old "false" setting turns the map's update flags off.
     *
     * @return the message collector
     */
    @Override
    public MessageCollector upgradeTask() {

        // The previous level is saved so that, once the step succeeds, the logger can be set back
        // after being forced to INFO for the progress lines.
        Level previousLevel = LOGGER.getLevel();
        UserContext uc = UserContextUtils.getSystemUserContext();
        LOGGER.setLevel(Level.INFO);
        ConfigProvider configProvider = (ConfigProvider) Roastery.getBean("configProvider");
        LOGGER.info("clear BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE setting from cache");
        // Only the cache entry is cleared here; the stored ConfigSetting rows are rewritten later
        // in the transaction.
        MessageCollector cacheCfgMessageCollector = configProvider.clearConfigSetting(uc, InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE);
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

        MessageCollector upgradeMessageCollector = new PersistenceTemplate(uc).invoke(new CarinaPersistenceCallback() {

            @Override
             protected void doInTransaction() {
                LOGGER.info("getting existing BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE value from ConfigSetting");

                DomainQuery extractEntityUpdateDq = QueryUtils.createDomainQuery("ConfigSetting")
                        .addDqPredicate(PredicateFactory.eq(ConfigSettingField.CNFIG_ID, InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE.getConfigId()));
                List<ConfigSetting> extractCfgList = HibernateApi.getInstance().findEntitiesByDomainQuery(extractEntityUpdateDq);
                // The map is loaded once; each matching row of this setting stores its own copy of it.
                String extractSetting = getBillingExtractXmlFromClassPath();
                if (extractCfgList != null && (!extractCfgList.isEmpty()) ) {
                    LOGGER.info("total number of ConfigSetting records found to update " + extractCfgList.size());
                    for (ConfigSetting cfg : extractCfgList) {
                        // Boolean.valueOf gives true only for "true" in any letter case. Null,
                        // empty or any other text gives false, so "TRUE" keeps the map as loaded
                        // while "yes" or null turns its flags off.
                        Boolean isUpdate =  Boolean.valueOf(cfg.getCnfigValue());
                        // Only this row's copy is flipped, so a later row holding true keeps the flags on.
                        String cfgSetting = extractSetting;
                        if (!isUpdate ) {
                            // replaceAll reads its first argument as a regex. Quotes and '=' have
                            // no special meaning there, so every literal update="true" in the copy
                            // becomes update="false".
                            cfgSetting = extractSetting.replaceAll(UPDATE_TRUE,UPDATE_FALSE);
                        }
                        // The plain value is nulled so the setting is held only in the large text
                        // field from now on.
                        cfg.setCnfigValue(null);
                        cfg.setFieldValue(ConfigSettingField.CNFIG_LARGE_TEXT_VALUE, cfgSetting);
                    }
                } else {
                    // With no stored row, the map is persisted at the highest scope level of the
                    // system context. The long level is cast to int to index the matching scope
                    // coordinate.
                    ScopeCoordinates scopeCoordinates = uc.getScopeCoordinate();
                    long scope =  scopeCoordinates.getMaxScopeLevel();
                    Serializable scopeGkey =  scopeCoordinates.getScopeLevelCoord((int)scope);
                    configProvider.persistConfigSetting(uc, InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, extractSetting, scope, scopeGkey);
                }

                // The list is emptied before the same variable takes the flex setting's query
                // results.
                if (extractCfgList != null) {
                    extractCfgList.clear();
                }

                LOGGER.info("getting existing BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX value from ConfigSetting");
                // The flex-field map goes through the same steps: the rows are rewritten, or a new
                // setting is persisted at the highest scope level.
                String extractFlexSetting = getBillingFlexFieldExtractXmlFromClassPath();
                DomainQuery extractEntityFlexUpdateDq = QueryUtils.createDomainQuery("ConfigSetting")
                        .addDqPredicate(PredicateFactory.eq(ConfigSettingField.CNFIG_ID, InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX.getConfigId()));
                extractCfgList = HibernateApi.getInstance().findEntitiesByDomainQuery(extractEntityFlexUpdateDq);
                if (extractCfgList != null && !extractCfgList.isEmpty()) {
                    LOGGER.info("total number of ConfigSetting records found to update " + extractCfgList.size());
                    for (ConfigSetting cfg : extractCfgList) {
                        Boolean isUpdate=  Boolean.valueOf(cfg.getCnfigValue());
                        String cfgFlexSetting = extractFlexSetting;
                        if ( !isUpdate ) {
                            cfgFlexSetting = extractFlexSetting.replaceAll(UPDATE_TRUE, UPDATE_FALSE);
                        }
                        cfg.setCnfigValue(null);
                        cfg.setFieldValue(ConfigSettingField.CNFIG_LARGE_TEXT_VALUE, cfgFlexSetting);
                    }
                } else {
                    ScopeCoordinates scopeCoordinates = uc.getScopeCoordinate();
                    long scope =  scopeCoordinates.getMaxScopeLevel();
                    Serializable scopeGkey =  scopeCoordinates.getScopeLevelCoord((int)scope);

                    configProvider.persistConfigSetting(uc, InventoryConfig.BILLING_UPDATE_EXTRACT_FLEX_ON_ENTITY_UPDATE_FLEX, extractFlexSetting, scope, scopeGkey);
                }
            }
        });

        // Only SEVERE messages from the transaction are carried into the returned collector;
        // lower-level messages are dropped.
        if (upgradeMessageCollector.hasError()) {
            List<UserMessage> userMessages = upgradeMessageCollector.getMessages(MessageLevel.SEVERE);
            for (UserMessage um : userMessages) {
                cacheCfgMessageCollector.appendMessage(um);
            }
        }

        // This collector now holds both the cache-clear messages and any severe transaction
        // messages, so one check covers both stages.
        if (cacheCfgMessageCollector.hasError()) {
            logFatalError(uc, cacheCfgMessageCollector);
            return cacheCfgMessageCollector;
        }

        LOGGER.setLevel(previousLevel);
        return cacheCfgMessageCollector;
    }

    /**
     * Translates the message key of each SEVERE message through the user context's translator and
     * logs them all as one comma-separated line. The HashSet drops duplicate texts, and their
     * order is not kept.
     */
    private void logFatalError(UserContext inUserContext, MessageCollector inMessageCollector) {
        Set<String> errorMsgs = new HashSet<String>();
        List<UserMessage> userMessages = inMessageCollector.getMessages(MessageLevel.SEVERE);
        for (UserMessage um : userMessages) {
            String errMsg = TranslationUtils.getTranslationContext(inUserContext).getMessageTranslator().getMessage(um.getMessageKey());
            errorMsgs.add(errMsg);
        }

        LOGGER.error("InventoryUpgradeAction240007 upgrade failed with error " + StringUtils.collectionToCommaDelimitedString(errorMsgs));
    }

    /**
     * Loads the unit extract map as one string from a path relative to the classpath.
     */
    private String getBillingExtractXmlFromClassPath() {
        return ArgoUtils.loadClasspathFileAsString("extract/UnitExtractMap.xml");
    }

    /**
     * Loads the flex-field extract map the same way, from its own classpath path.
     */
    private String getBillingFlexFieldExtractXmlFromClassPath() {
        return ArgoUtils.loadClasspathFileAsString("extract/UnitExtractFlexFieldMap.xml");
    }

    /**
     * The exact attribute text is matched. A spelling with extra spaces, such as update = "true",
     * is not matched and so is not switched off.
     */
    private static final String UPDATE_TRUE = "update=\"true\"";
    private static final String UPDATE_FALSE = "update=\"false\"";

    private static final Integer BUILD_NUMBER = 240007;
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction240007.class);
}
