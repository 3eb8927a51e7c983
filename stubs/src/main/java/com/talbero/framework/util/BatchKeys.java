package com.talbero.framework.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Stand-in for the host framework: splits keys into batches of at most a given size; it is its own iterator. */
public class BatchKeys<T> implements Iterable<T[]>, Iterator<T[]> {

  private final T[] _keys;
  private final int _batchSize;
  private int _offset;

  public BatchKeys(T[] inKeys, int inBatchSize) {
    _keys = inKeys;
    _batchSize = inBatchSize;
  }

  public int getBatchSize() {
    return _batchSize;
  }

  /** The index of the first key of the next batch. */
  public int getOffset() {
    return _offset;
  }

  public BatchKeys<T> getIterator() {
    return this;
  }

  public Iterator<T[]> iterator() {
    return this;
  }

  public boolean hasNext() {
    return _offset < _keys.length;
  }

  public T[] next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    T[] batch = Arrays.copyOfRange(_keys, _offset, Math.min(_keys.length, _offset + _batchSize));
    _offset += batch.length;
    return batch;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
