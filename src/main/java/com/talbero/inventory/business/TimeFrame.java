/*
 * Lists time frames, each fixed at construction as a planning frame or not; FUTURE, COMPOSITE,
 * STOW and STOWPLUS are the planning frames.
 */
package com.talbero.inventory.business;

public enum TimeFrame {
		CURRENT(false),
		IMMINENT(false),
		FUTURE(true),
		COMPOSITE(true),
		STOW(true),
		STOWPLUS(true),
		PREPLAN(false),
		UNKNOWN(false);


    private boolean _isPlanningFrame;

    TimeFrame(boolean inIsPlanningFrame) {
        _isPlanningFrame = inIsPlanningFrame;
    }

    public boolean isPlanningFrame() {
        return _isPlanningFrame;
    }
}
