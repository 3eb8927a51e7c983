package com.talbero.framework.presentation.command;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the host framework: shows the delete form for the selected entities; here the
 * delete is confirmed at once and its delete command runs on them.
 */
public class ShowDeleteFormCommand extends VariformUiCommand {
    private DeleteFormDataCommand _deleteCommand = new DeleteFormDataCommand();

    public ShowDeleteFormCommand(String inVariformId) {
        super(inVariformId);
    }

    public void setDeleteCommand(DeleteFormDataCommand inDeleteCommand) {
        _deleteCommand = inDeleteCommand;
    }

    /** The question put to the user (shown in the delete form's prompt). */
    public void setPromptMessage(PropertyKey inMessage) {
        setAttribute("promptMessage", inMessage);
    }

    public void setTitleMessage(PropertyKey inMessage) {
        setAttribute("titleMessage", inMessage);
    }

    public void setCancelMessage(PropertyKey inMessage) {
        setAttribute("cancelMessage", inMessage);
    }

    public Object execute(Map<String, Object> inArguments) {
        initAttributes(inArguments);
        Serializable[] keys = getSourceAsArray();
        if (keys.length > 0) {
            _deleteCommand.execute((String) getAttribute("entityname"), keys);
        }
        return null;
    }
}
