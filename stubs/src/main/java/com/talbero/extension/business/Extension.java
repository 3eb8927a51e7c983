package com.talbero.extension.business;

import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host framework: a code extension, kept by the stand-in persistence. Scripts are not run here: the code an
 * extension stands for is the Spring bean (see Roastery) whose id is the extension's name.
 */
public class Extension extends HibernatingEntity implements IExtension {
  private Long extGkey;
  private String extName;
  private String extType;
  private ExtensionLanguageEnum extLanguage;
  private String extContents;
  private Boolean extEnabled = Boolean.TRUE;
  /** The scope the extension is set at; none kept here (see createOrUpdate), so every extension is global. */
  private Long extScopeLevel;
  private String extScopeGkey;

  public static Extension findExtension(String inName, ScopeCoordinates inScope) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("Extension").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("extName"), inName)));
    return list.isEmpty() ? null : (Extension) list.get(0);
  }

  /** The stored extension of that name, or else an unsaved one when the wiring has a bean of that name; null when neither exists. */
  public static IExtension findExtensionByName(String inName) {
    Extension ext = findExtension(inName, null);
    if (ext == null && beanOf(inName) != null) {
      ext = new Extension();
      ext.extName = inName;
    }
    return ext == null || ext.isEnabled() && ext.getInstance() == null ? null : ext;
  }

  /** Creates or updates the extension of that name (scope is not kept here). */
  public static Extension createOrUpdate(String inName, ExtensionLanguageEnum inLanguage, String inTypeId, byte[] inContents, ScopeCoordinates inScope) {
    Extension ext = findExtension(inName, inScope);
    if (ext == null) {
      ext = new Extension();
      ext.extName = inName;
    }
    ext.extLanguage = inLanguage;
    ext.extType = inTypeId;
    ext.extContents = inContents == null ? null : new String(inContents);
    HibernateApi.getInstance().save(ext);
    return ext;
  }

  public static Extension createOrUpdateAtGivenScope(String inName, ExtensionLanguageEnum inLanguage, String inTypeId, byte[] inContents,
                                                     ScopeCoordinates inScope) {
    return createOrUpdate(inName, inLanguage, inTypeId, inContents, inScope);
  }

  private static Object beanOf(String inName) {
    try {
      return Roastery.getBean(inName);
    } catch (RuntimeException e) {
      return null;
    }
  }

  public Object getInstance() {
    return beanOf(extName);
  }

  public Serializable getUniqueKey() {
    return extGkey;
  }

  @Override
  public Serializable getPrimaryKey() {
    return extGkey;
  }

  public boolean isEnabled() {
    return Boolean.TRUE.equals(extEnabled);
  }

  public String getExtensionName() { return extName; }
  public String getComponentBusinessName() { return extName; }
  public Long getExtGkey() { return extGkey; }
  public void setExtGkey(Long inGkey) { extGkey = inGkey; }
  public String getExtName() { return extName; }
  public void setExtName(String inName) { extName = inName; }
  public String getExtType() { return extType; }
  public void setExtType(String inType) { extType = inType; }
  public ExtensionLanguageEnum getExtLanguage() { return extLanguage; }
  public void setExtLanguage(ExtensionLanguageEnum inLanguage) { extLanguage = inLanguage; }
  public String getExtContents() { return extContents; }
  public void setExtContents(String inContents) { extContents = inContents; }
  public Boolean getExtEnabled() { return extEnabled; }
  public void setExtEnabled(boolean inEnabled) { extEnabled = inEnabled; }
  /** No extension is deprecated here (no versions of an extension are kept), as the storage rule's extension lists read it. */
  public Boolean getIsExtensionDeprecated() { return Boolean.FALSE; }
  public Long getExtScopeLevel() { return extScopeLevel; }
  public String getExtScopeGkey() { return extScopeGkey; }
}
