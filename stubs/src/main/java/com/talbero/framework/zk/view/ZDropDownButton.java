package com.talbero.framework.zk.view;

import com.talbero.framework.presentation.command.IBaseCommand;
import org.zkoss.zul.Button;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: a web button opening a menu of commands, kept by user action name. */
public class ZDropDownButton extends Button {
    private final Map<String, IBaseCommand> _commands = new LinkedHashMap<String, IBaseCommand>();

    public void appendCommands(Map<String, IBaseCommand> inCommands) {
        _commands.putAll(inCommands);
        setDisabled(_commands.isEmpty());
    }

    /** The commands of the menu, in order. */
    public List<IBaseCommand> getEnabledActionCommands() {
        return new ArrayList<IBaseCommand>(_commands.values());
    }
}
