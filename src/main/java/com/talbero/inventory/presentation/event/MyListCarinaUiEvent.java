package com.talbero.inventory.presentation.event;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;

import java.io.Serializable;

/**
 * The Class MyListCarinaUiEvent.
 */
public class MyListCarinaUiEvent extends CarinaUIEvent {
    /**
     * Instantiates a new my list carina ui event.
     *
     * @param inEventType  the in event type
     * @param inUfvGkeys  the in ufv gkeys
     * @param inSource  the in source
     */
    public MyListCarinaUiEvent(int inEventType, Serializable[] inUfvGkeys, Object inSource) {
        super(inSource);
        // The caller's array is stored as given, not copied, so later changes to it show through
        // getUfvGkeys.
        _ufvGkeys = inUfvGkeys;
        // The event type is expected to be EVENT_TYPE_ADDING (0) or EVENT_TYPE_REMOVING (1).
        // Nothing here checks the value.
        _eventType = inEventType;
    }

    /**
     * Gets the ufv gkeys.
     *
     * @return the ufv gkeys
     */
    public Serializable[] getUfvGkeys() {
        return _ufvGkeys;
    }

    /**
     * Gets the event type.
     *
     * @return the event type
     */
    public int getEventType() {
        return _eventType;
    }

    /**
     * Checks if is preening.
     *
     * @return true, if is preening
     */
    public boolean isPreening() {
        return _preening;
    }

    /**
     * Sets the checks if is preening.
     *
     * @param inIsPreening  the new checks if is preening
     */
    public void setIsPreening(boolean inIsPreening) {
        _preening = inIsPreening;
    }

    /**
     * The constructor does not set this flag, so it stays false until setIsPreening is called.
     */
    private boolean _preening;
    private Serializable[] _ufvGkeys;
    private int _eventType;

    /** The constant EVENT_TYPE_ADDING */
    public static final int EVENT_TYPE_ADDING = 0;
    /** The constant EVENT_TYPE_REMOVING */
    public static final int EVENT_TYPE_REMOVING = 1;

}
