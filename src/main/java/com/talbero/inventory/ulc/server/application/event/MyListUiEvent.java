/*
 * Event carrying an array of keys and an event type, for which EVENT_TYPE_ADDING (0) and
 * EVENT_TYPE_REMOVING (1) are the defined values. The preening flag stays false until
 * setIsPreening is called.
 */
package com.talbero.inventory.ulc.server.application.event;

import com.talbero.framework.ulc.server.application.event.UiEvent;

import java.io.Serializable;

public class MyListUiEvent extends UiEvent {

    private boolean _preening;
    private Serializable[] _ufvGkeys;
    private int _eventType;

    public static final int EVENT_TYPE_ADDING = 0;
    public static final int EVENT_TYPE_REMOVING = 1;

    public MyListUiEvent(int inEventType, Serializable[] inUfvGkeys, Object inSource) {
        super(inSource);
        // The array is stored as given and returned as is by getUfvGkeys, so the caller and the
        // event share it.
        _ufvGkeys = inUfvGkeys;
        _eventType = inEventType;
    }

    public Serializable[] getUfvGkeys() {
        return _ufvGkeys;
    }

    public int getEventType() {
        return _eventType;
    }

	public boolean isPreening() {
		return _preening;
	}

	public void setIsPreening(boolean inIsPreening) {
		this._preening = inIsPreening;
	}
}
