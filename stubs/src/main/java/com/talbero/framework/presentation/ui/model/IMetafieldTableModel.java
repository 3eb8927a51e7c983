package com.talbero.framework.presentation.ui.model;

import com.talbero.framework.util.ValueHolder;

/** Stand-in for the host framework: a table model whose rows are field values. */
public interface IMetafieldTableModel {
    ValueHolder getValues(int inRow);

    ValueHolder getCompleteValues(int inRow);
}
