package com.talbero.framework.presentation.ui;

/** Stand-in for the host framework: what the client does with a form's window (tabs, parts, showing). */
public interface IFormUiProcessor {
    void hideWindow(IFormController inController);

    void redrawForm();

    void removeTab(String inTabId);

    void setTabEnabled(String inTabId, boolean inEnabled);

    void showComponent(String inComponentId, boolean inShow);

    void clearAndHideMessageWindow();
}
