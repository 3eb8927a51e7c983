package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: a button of a form, whatever the client; it keeps its label,
 * state and listeners. Nothing is drawn.
 */
public class CarinaButton {
    private final List<ICarinaEventListener> _listeners = new ArrayList<ICarinaEventListener>();
    private final Enabler _enabler = new Enabler();
    private String _label;
    private String _name;
    private String _toolTipText;
    private IconId _iconId;
    private boolean _enabled = true;
    private int _tabindex;

    public CarinaButton(String inLabel) {
        _label = inLabel;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String inLabel) {
        _label = inLabel;
    }

    public void setLabelPropertyKey(PropertyKey inLabel) {
        _label = FrameworkPresentationUtils.getTranslation(inLabel);
    }

    public void setToolTipText(String inToolTipText) {
        _toolTipText = inToolTipText;
    }

    public void setIconId(IconId inIconId) {
        _iconId = inIconId;
    }

    public void setName(String inName) {
        _name = inName;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean inEnabled) {
        _enabled = inEnabled;
    }

    public void setTabindex(int inTabindex) {
        _tabindex = inTabindex;
    }

    public void addListener(ICarinaEventListener inListener) {
        _listeners.add(inListener);
    }

    /** The client's own button (a ZK button on the web client); none here. */
    public Object getAdapterButton() {
        return null;
    }

    public Enabler getEnabler() {
        return _enabler;
    }

    /** Decides the enabled state of the button. */
    public class Enabler {
        public void setEnabledState(boolean inEnabled) {
            setEnabled(inEnabled);
        }
    }
}
