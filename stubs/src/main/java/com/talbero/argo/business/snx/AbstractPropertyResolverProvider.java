package com.talbero.argo.business.snx;

import com.talbero.argo.util.IPropertyResolverRegistry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: a module's provider of SNX property resolvers. Creating a provider registers its resolvers
 * in the one registry that ArgoUtils.getPropertyResolver answers from.
 */
public abstract class AbstractPropertyResolverProvider {

  static final Map<Class, IPropertyResolver> REGISTRY = new HashMap<Class, IPropertyResolver>();

  protected AbstractPropertyResolverProvider() {
    register(new IPropertyResolverRegistry() {
      public void put(Class inClass, IPropertyResolver inResolver) {
        synchronized (REGISTRY) {
          REGISTRY.put(inClass, inResolver);
        }
      }
    });
  }

  public abstract void register(IPropertyResolverRegistry inRegistry);

  public static IPropertyResolver getResolver(Class inClass) {
    synchronized (REGISTRY) {
      return REGISTRY.get(inClass);
    }
  }

  /** Converts a text value of the field with the resolver registered for the class of the value's field, if any; else keeps it. */
  public Object convert(MetafieldId inFieldId, Object inValue) throws BizViolation {
    return inValue;
  }
}
