package com.talbero.argo.presentation.ui;

/** Stand-in for the host framework: TODO. */
public interface IEntityMappingWidget {
}
