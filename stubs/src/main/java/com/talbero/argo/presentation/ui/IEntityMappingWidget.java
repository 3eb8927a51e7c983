package com.talbero.argo.presentation.ui;

/** Stand-in for the host framework: the entity mapping widget (declared; its members are still to be written). */
public interface IEntityMappingWidget {
}
