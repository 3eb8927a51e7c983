package com.ulcjava.base.application;

/** Stand-in for ULC: a dialog keeping its title and flags; nothing is shown. */
public class ULCDialog extends ULCWindow {
    private String _title;
    private boolean _modal;
    private boolean _resizable = true;
    private int _defaultCloseOperation;

    public ULCDialog() {
    }

    public void setTitle(String inTitle) {
        _title = inTitle;
    }

    public String getTitle() {
        return _title;
    }

    public void setModal(boolean inModal) {
        _modal = inModal;
    }

    public void setResizable(boolean inResizable) {
        _resizable = inResizable;
    }

    public void setDefaultCloseOperation(int inOperation) {
        _defaultCloseOperation = inOperation;
    }
}
