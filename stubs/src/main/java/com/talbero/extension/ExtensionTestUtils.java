package com.talbero.extension;

import com.talbero.extension.business.Extension;
import com.talbero.extension.business.ExtensionInjection;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework's test helpers for extensions, on the stand-in persistence. */
public class ExtensionTestUtils {

  public static Extension createOrUpdateExtension(UserContext inUserContext, String inTypeId, ExtensionLanguageEnum inLanguage, String inName,
                                                  String inContents, ScopeCoordinates inScope) {
    return Extension.createOrUpdate(inName, inLanguage, inTypeId, inContents == null ? null : inContents.getBytes(), inScope);
  }

  /** Creates (or updates) the extension; answers the messages of doing so. */
  public static MessageCollector createOrUpdateExtensionAtGivenScope(UserContext inUserContext, String inTypeId, ExtensionLanguageEnum inLanguage,
                                                                     String inName, String inContents, ScopeCoordinates inScope) {
    createOrUpdateExtension(inUserContext, inTypeId, inLanguage, inName, inContents, inScope);
    return MessageCollectorFactory.createMessageCollector();
  }

  public static List<Extension> getViewableScopedExtensionsForType(UserContext inUserContext, String inTypeId) {
    return find("Extension", "extType", inTypeId);
  }

  /** Creates (or updates) the extension and a trigger of it on the entity; answers the trigger's gkey. */
  public static Serializable createOrUpdateExtensionTrigger(UserContext inUserContext, String inName, String inContents, String inEntityName,
                                                            ScopeCoordinates inExtensionScope, ScopeCoordinates inTriggerScope) {
    ExtensionInjection trigger = new ExtensionInjection();
    trigger.setExtinjExtension(createOrUpdateExtension(inUserContext, null, ExtensionLanguageEnum.GROOVY, inName, inContents, inExtensionScope));
    trigger.setExtinjEntityName(inEntityName);
    HibernateApi.getInstance().save(trigger);
    return trigger.getExtinjGkey();
  }

  public static void deleteExtensionsAndTheirTriggers(UserContext inUserContext, String inName) {
    Extension ext = Extension.findExtension(inName, null);
    if (ext != null) {
      for (Object trigger : find("ExtensionInjection", "extinjExtension", ext)) {
        HibernateApi.getInstance().delete(trigger);
      }
      HibernateApi.getInstance().delete(ext);
    }
  }

  public static void deleteAllExtensionsOfType(IExtensionTypeId inTypeId) {
    for (Object ext : find("Extension", "extType", inTypeId.getTypeId())) {
      deleteExtensionsAndTheirTriggers(null, ((Extension) ext).getExtName());
    }
  }

  /** Extensions are read from the stand-in persistence on each look-up, so there is nothing to reload. */
  public static void reloadSystemExtensions() {
  }

  private static List find(String inEntityName, String inPath, Object inValue) {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery(inEntityName).addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf(inPath), inValue)));
  }
}
