package com.talbero.framework.presentation.command;

import com.talbero.framework.presentation.context.RequestContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: a user command carrying attributes (among them its source keys). */
public interface IBaseCommand extends ICommand, IEntityCommand {
    Object execute(Map<String, Object> inArguments);

    Object getAttribute(String inName);

    void setAttribute(String inName, Object inValue);

    Map<String, Object> getAttributes();

    void initAttributes(Map<String, Object> inAttributes);

    List<Serializable> getSource();

    void setSource(List<? extends Serializable> inSource);

    Serializable[] getSourceAsArray();

    Object getParent();

    String getUserAction();

    String getLabel();

    RequestContext getRequestContext();

    Object createComponents(Map<String, Object> inArguments);

    void setDestination(DestinationEnum inDestination);
}
