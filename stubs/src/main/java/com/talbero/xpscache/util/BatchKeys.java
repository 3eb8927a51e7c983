package com.talbero.xpscache.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/** Stand-in for the host framework: walks a list of keys in batches; each next() gives the next batch as an array. */
public class BatchKeys<T> implements Iterator<Object>, Iterable<Object> {
  private final Object[] _keys;
  private final int _batchSize;
  private int _offset;

  public BatchKeys(Collection<T> inKeys, int inBatchSize) {
    this(inKeys.toArray(new Serializable[inKeys.size()]), inBatchSize);
  }

  public BatchKeys(Object[] inKeys, int inBatchSize) {
    _keys = inKeys;
    _batchSize = inBatchSize;
  }

  public BatchKeys<T> getIterator() {
    return new BatchKeys<T>(_keys, _batchSize);
  }

  public Iterator<Object> iterator() {
    return getIterator();
  }

  public int getBatchSize() {
    return _batchSize;
  }

  /** The index of the first key of the next batch. */
  public int getOffset() {
    return _offset;
  }

  public boolean hasNext() {
    return _offset < _keys.length;
  }

  public Object next() {
    int end = Math.min(_offset + _batchSize, _keys.length);
    Object[] batch = Arrays.copyOfRange(_keys, _offset, end);
    _offset = end;
    return batch;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
