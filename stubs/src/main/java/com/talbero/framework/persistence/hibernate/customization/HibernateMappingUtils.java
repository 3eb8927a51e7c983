package com.talbero.framework.persistence.hibernate.customization;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.MetafieldIdList;

import java.util.List;

/** Stand-in for the host framework: row sizes from the persistence mappings; the stand-in has no mappings, so they are 0. */
public class HibernateMappingUtils {

  public static int getMaxRowSizeFromHibernate(MetafieldIdList inFields, IMetafieldDictionary inDictionary) {
    return 0;
  }

  public static int computeMaxRowSizeForHydratedEntities(List<Class> inEntityClasses) {
    return 0;
  }
}
