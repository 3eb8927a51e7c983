package com.talbero.framework.presentation.command;

import java.io.Serializable;

/** Stand-in for the host framework: a command run on entities given by name and primary keys. */
public interface IEntityCommand {
    void execute(String inEntityName, Serializable[] inPrimaryKeys);
}
