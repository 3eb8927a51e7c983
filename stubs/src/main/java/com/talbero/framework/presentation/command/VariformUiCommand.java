package com.talbero.framework.presentation.command;

import java.util.Map;

/**
 * Stand-in for the host framework: opens a variform (form or table) in a dialog or tab, with the
 * command's attributes. The variform definitions do not ship here, so running it opens nothing
 * and returns null; its attributes stay readable by the screens it launches.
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
        return null;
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
