package com.talbero.inventory.upgrade.umr;

/**
 * Statements collected row by row and run together.
 */
public interface IBatch {

    long add(Object... inArgs);

    void execute();
}
