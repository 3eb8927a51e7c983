package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.zk.view.ZButton;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: a button of a form, whatever the client; it keeps its label,
 * state and listeners, and clicking its web button or pressing it (a desktop form's OK) tells them. Nothing is drawn.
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
    private ZButton _adapterButton;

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

    /** The client's own button: a web (ZK) button with the label, whose click tells the listeners. */
    public Object getAdapterButton() {
        if (_adapterButton == null) {
            _adapterButton = new ZButton();
            _adapterButton.setLabel(_label);
            _adapterButton.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
                public void onEvent(Event inEvent) {
                    press();
                }
            });
        }
        return _adapterButton;
    }

    /** The button pressed (its web button clicked, or the desktop form's OK): its listeners are told. */
    public void press() {
        for (ICarinaEventListener listener : new ArrayList<ICarinaEventListener>(_listeners)) {
            listener.actionPerformed(new CarinaUIEvent(this));
        }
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
