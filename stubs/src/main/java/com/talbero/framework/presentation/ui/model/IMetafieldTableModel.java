package com.talbero.framework.presentation.ui.model;

/** Stand-in for the host framework: TODO. */
public interface IMetafieldTableModel {
}
