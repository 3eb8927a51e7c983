package com.talbero.framework.presentation.ui;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.io.Serializable;

/** Stand-in for the host framework: updates the screens after entities were deleted. */
public interface IDeleteUiProcessor {
    void updateModels(String inEntityName, Serializable[] inDeletedKeys);

    void dispose();

    void setStatusBarMessage(PropertyKey inMessage);
}
