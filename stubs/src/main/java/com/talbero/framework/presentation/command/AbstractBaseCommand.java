package com.talbero.framework.presentation.command;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: base of the user commands. It keeps the attributes ("source"
 * holds the selected primary keys, "parent" the launching command, "entityname" the entity);
 * running it passes the attributes to execute(Map), where the module's command does its work.
 */
public abstract class AbstractBaseCommand implements IBaseCommand, Serializable {
    public static final String SOURCE = "source";

    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private String _userAction;
    private String _label;

    public abstract Object execute(Map<String, Object> inArguments);

    public void execute() {
        execute(_attributes);
    }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        if (inEntityName != null) {
            setAttribute("entityname", inEntityName);
        }
        if (inPrimaryKeys != null) {
            setSource(java.util.Arrays.asList(inPrimaryKeys));
        }
        execute(_attributes);
    }

    public Object createComponents(Map<String, Object> inArguments) {
        return null;
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public void initAttributes(Map<String, Object> inAttributes) {
        if (inAttributes != null) {
            _attributes.putAll(inAttributes);
        }
    }

    public List<Serializable> getSource() {
        return (List<Serializable>) _attributes.get(SOURCE);
    }

    public void setSource(List<? extends Serializable> inSource) {
        _attributes.put(SOURCE, inSource == null ? null : new ArrayList<Serializable>(inSource));
    }

    public Serializable[] getSourceAsArray() {
        List<Serializable> source = getSource();
        return source == null ? new Serializable[0] : source.toArray(new Serializable[source.size()]);
    }

    public Object getParent() {
        return _attributes.get("parent");
    }

    public String getUserAction() {
        return _userAction;
    }

    public void setUserAction(String inUserAction) {
        _userAction = inUserAction;
    }

    public void setDestination(DestinationEnum inDestination) {
        setAttribute("destination", inDestination);
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String inLabel) {
        _label = inLabel;
    }

    public RequestContext getRequestContext() {
        return PresentationContextUtils.getRequestContext();
    }
}
