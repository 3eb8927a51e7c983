package com.talbero.framework.zk.server.application.view;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.IFormController;
import org.zkoss.zk.ui.HtmlBasedComponent;
import org.zkoss.zul.Label;
import org.zkoss.zul.Vbox;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: lays a variform (form or inspector) out in the web client for
 * its controller. The host gives it the controller, the variform id and the opening command's
 * attributes; the component is a box headed by the variform id.
 */
public class ZFormVariformUiCommandLayoutStrategy {
    private IFormController _formController;
    private String _variformId;
    private final Map<String, Object> _attributes = new HashMap<String, Object>();

    /** Called by the host when the variform opens. */
    public void configure(IFormController inFormController, String inVariformId, Map<String, Object> inAttributes) {
        _formController = inFormController;
        _variformId = inVariformId;
        if (inAttributes != null) {
            _attributes.putAll(inAttributes);
        }
    }

    public HtmlBasedComponent createComponent() {
        Vbox box = new Vbox();
        box.appendChild(new Label(_variformId));
        return box;
    }

    public IFormController getFormController() {
        return _formController;
    }

    public String getVariformId() {
        return _variformId;
    }

    public RequestContext getRequestContext() {
        return PresentationContextUtils.getRequestContext();
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    /** The first selected primary key. */
    public Serializable getSource() {
        List<Serializable> source = (List<Serializable>) _attributes.get("source");
        return source == null || source.isEmpty() ? null : source.get(0);
    }
}
