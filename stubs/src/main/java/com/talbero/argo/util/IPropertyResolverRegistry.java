package com.talbero.argo.util;

import com.talbero.argo.business.snx.IPropertyResolver;

/** Stand-in for the host framework: where a module registers how SNX values of a class are resolved. */
public interface IPropertyResolverRegistry {

    void put(Class inClass, IPropertyResolver inResolver);
}
