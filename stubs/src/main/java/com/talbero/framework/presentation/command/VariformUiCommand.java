package com.talbero.framework.presentation.command;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.variforms.VariformDefinitions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: opens a variform (form, table or inspector) in a dialog or tab,
 * with the command's attributes; nothing is drawn. Running it answers the opened variform's
 * controller (see VariformDefinitions), or null when the variform is not defined here; the
 * controllers of those opened in a dialog (a form given no destination opens in one) are kept, as
 * the dialogs shown.
 */
public class VariformUiCommand extends AbstractBaseCommand {
    private static final List<Object> DIALOGS = new ArrayList<Object>();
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
        Object controller = VariformDefinitions.open(this);
        Object destination = getAttribute("destination");
        if (controller != null && (DestinationEnum.DIALOG.equals(destination) || destination == null && controller instanceof FormController)) {
            DIALOGS.add(controller);
        }
        return controller;
    }

    /** The controllers of the variforms opened in a dialog, the last opened last. */
    public static List<Object> getOpenedDialogs() {
        return DIALOGS;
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
