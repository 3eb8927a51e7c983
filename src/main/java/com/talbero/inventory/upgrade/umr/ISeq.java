/*
 * Sequence with a read of the current Long value and a separate increment.
 */
package com.talbero.inventory.upgrade.umr;

public interface ISeq {

    Long get();

    void increment();
}
