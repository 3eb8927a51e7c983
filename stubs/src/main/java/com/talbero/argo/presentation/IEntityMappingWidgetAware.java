package com.talbero.argo.presentation;

/** Stand-in for the host framework: the entity mapping widget aware (declared; its members are still to be written). */
public interface IEntityMappingWidgetAware {
}
