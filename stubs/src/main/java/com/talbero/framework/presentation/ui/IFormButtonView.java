package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.util.UserAction;

/** Stand-in for the host framework: the button pane of a form, buttons by user action. */
public interface IFormButtonView {
    void addButton(UserAction inAction, CarinaButton inButton);

    void addButton(UserAction inAction, CarinaButton inButton, UserAction inBeforeAction);

    void addButton(UserAction inAction, CarinaButton inButton, FormButtonPlacementEnum inPlacement);

    void removeButton(UserAction inAction);

    CarinaButton getButton(UserAction inAction);
}
