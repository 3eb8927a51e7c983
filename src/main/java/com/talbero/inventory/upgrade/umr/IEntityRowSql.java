package com.talbero.inventory.upgrade.umr;

/**
 * Turns an upgrade row into the arguments of its batch; the next row SQL in the chain takes the row after it.
 */
public interface IEntityRowSql<T> {

    void add(T inEntityRow);

    IEntityRowSql<?> nextEntityRowSql();

    IBatch getBatch();
}
