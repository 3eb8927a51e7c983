package com.ulcjava.base.application;

/** Stand-in for ULC: a grid pane keeping its children (with their alignment) in order; nothing is drawn. */
public class ULCBoxPane extends ULCContainer {
    public static final int BOX_LEFT_TOP = 0;
    public static final int BOX_LEFT_CENTER = 1;
    public static final int BOX_CENTER_TOP = 2;
    public static final int BOX_RIGHT_CENTER = 3;
    public static final int BOX_RIGHT_EXPAND = 4;
    public static final int BOX_EXPAND_TOP = 5;
    public static final int BOX_EXPAND_CENTER = 6;
    public static final int BOX_EXPAND_EXPAND = 7;

    private int _columns;
    private final int _rows;

    public ULCBoxPane() {
        this(0, 0);
    }

    public ULCBoxPane(boolean inHorizontal) {
        this(inHorizontal ? 0 : 1, inHorizontal ? 1 : 0);
    }

    public ULCBoxPane(boolean inHorizontal, int inGap) {
        this(inHorizontal);
    }

    public ULCBoxPane(int inColumns, int inRows) {
        _columns = inColumns;
        _rows = inRows;
    }

    public ULCBoxPane(int inColumns, int inRows, int inHGap, int inVGap) {
        this(inColumns, inRows);
    }

    /** Adds a child with the given alignment (kept only by order here). */
    public void add(int inAlignment, ULCComponent inComponent) {
        add(inComponent);
    }

    /** Adds a child spanning columns (kept only by order here). */
    public void add(int inSpan, int inAlignment, ULCComponent inComponent) {
        add(inComponent);
    }

    public void setColumns(int inColumns) {
        _columns = inColumns;
    }

    /** Puts a child at a cell (kept only by order here). */
    public void set(int inColumn, int inRow, int inAlignment, ULCComponent inComponent) {
        add(inComponent);
    }
}
