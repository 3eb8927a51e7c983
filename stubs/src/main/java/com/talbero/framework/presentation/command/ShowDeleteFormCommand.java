package com.talbero.framework.presentation.command;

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

    public Object execute(Map<String, Object> inArguments) {
        initAttributes(inArguments);
        Serializable[] keys = getSourceAsArray();
        if (keys.length > 0) {
            _deleteCommand.execute((String) getAttribute("entityname"), keys);
        }
        return null;
    }
}
