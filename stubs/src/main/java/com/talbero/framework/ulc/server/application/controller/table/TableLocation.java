package com.talbero.framework.ulc.server.application.controller.table;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: where a table action is offered (button pane, menus, double click, shortcut). */
public class TableLocation {
    public static final TableLocation BUTTON_PANE = new TableLocation();
    public static final TableLocation CONTEXT_MENU = new TableLocation();
    public static final TableLocation DOUBLE_CLICK = new TableLocation();
    public static final TableLocation DROP_DOWN_BUTTON_PANE = new TableLocation();
    public static final TableLocation KEYBOARD_SHORTCUT = new TableLocation();

    /** The single places this location stands for. */
    public List<TableLocation> getLocations() {
        List<TableLocation> locations = new ArrayList<TableLocation>();
        locations.add(this);
        return locations;
    }

    /** Several locations at once. */
    public static class TableLocationList extends TableLocation {
        private final List<TableLocation> _locations = new ArrayList<TableLocation>();

        public TableLocationList add(TableLocation inLocation) {
            _locations.addAll(inLocation.getLocations());
            return this;
        }

        public List<TableLocation> getLocations() {
            return _locations;
        }
    }
}
