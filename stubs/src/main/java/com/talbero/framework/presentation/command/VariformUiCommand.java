package com.talbero.framework.presentation.command;

import com.talbero.framework.presentation.variforms.VariformDefinitions;

import java.util.Map;

/**
 * Stand-in for the host framework: opens a variform (form, table or inspector) in a dialog or tab,
 * with the command's attributes; nothing is drawn. Running it answers the opened variform's
 * controller (see VariformDefinitions), or null when the variform is not defined here.
 */
public class VariformUiCommand extends AbstractBaseCommand {
    private final String _variformId;
    private String _title;

    public VariformUiCommand(String inVariformId) {
        _variformId = inVariformId;
    }

    public String getVariformId() {
        return _variformId;
    }

    public Object execute(Map<String, Object> inArguments) {
        initAttributes(inArguments);
        return VariformDefinitions.open(this);
    }

    public void setTitle(String inTitle) {
        _title = inTitle;
    }

    public void setParent(Object inParent) {
        setAttribute("parent", inParent);
    }

    /** A copy with the same variform and attributes, to run again. */
    public VariformUiCommand makeReusable() {
        VariformUiCommand copy = new VariformUiCommand(_variformId);
        copy.initAttributes(getAttributes());
        copy._title = _title;
        return copy;
    }
}
