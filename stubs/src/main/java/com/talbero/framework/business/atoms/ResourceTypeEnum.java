package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Stand-in for the host framework: the kinds of resource text of a metafield. */
public class ResourceTypeEnum extends AtomizedEnum {

  public static final ResourceTypeEnum METAFIELD_LABEL_LONG = new ResourceTypeEnum("METAFIELD_LABEL_LONG", "atom.ResourceTypeEnum.METAFIELD_LABEL_LONG.description", "atom.ResourceTypeEnum.METAFIELD_LABEL_LONG.code", "", "", "");

  public static ResourceTypeEnum getEnum(String inName) {
    return (ResourceTypeEnum) getEnum(ResourceTypeEnum.class, inName);
  }

  protected ResourceTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  /** The key of this kind of resource for a field: the field id followed by this type's key. */
  public PropertyKey getQualifiedPropertyKey(String inFieldId) {
    return PropertyKeyFactory.valueOf(inFieldId + "." + getKey());
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeResourceTypeEnum";
  }
}
