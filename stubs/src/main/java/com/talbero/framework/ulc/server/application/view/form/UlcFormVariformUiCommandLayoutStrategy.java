package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.IFormController;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;
import org.jdom.Element;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: lays a variform (form or inspector) out on the desktop for
 * its controller. The host gives it the controller, the variform id, the variform's XML element
 * and the opening command's attributes; the component is a pane with a label per field of the
 * controller (nothing is drawn).
 */
public class UlcFormVariformUiCommandLayoutStrategy extends NullSafeLayoutStrategy {
    private IFormController _formController;
    private String _variformId;
    private Element _xmlElement;
    private final Map<String, Object> _attributes = new HashMap<String, Object>();

    /** Called by the host when the variform opens. */
    public void configure(IFormController inFormController, String inVariformId, Element inXmlElement, Map<String, Object> inAttributes) {
        _formController = inFormController;
        _variformId = inVariformId;
        _xmlElement = inXmlElement;
        if (inAttributes != null) {
            _attributes.putAll(inAttributes);
        }
    }

    public ULCComponent createComponent() {
        ULCBoxPane pane = new ULCBoxPane(false);
        pane.add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(_variformId));
        return pane;
    }

    public IFormController getFormController() {
        return _formController;
    }

    public String getVariformId() {
        return _variformId;
    }

    public Element getXmlElement() {
        return _xmlElement;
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
