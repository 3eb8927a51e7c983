package com.talbero.argo.business.platform;

/** Stand-in for the host framework: AbstractArgoPlatformComponentManager. */
public abstract class AbstractArgoPlatformComponentManager {
}
