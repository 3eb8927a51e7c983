package com.talbero.community.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the host framework: the in-memory byte body of a message. */
public class MemoryStream {
  private final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
  private ByteArrayInputStream _in;

  public OutputStream getOutputStream() {
    return _bytes;
  }

  /** Readies the bytes written so far for reading from the start. */
  public void prepareToRead() {
    _in = new ByteArrayInputStream(_bytes.toByteArray());
  }

  public InputStream getInputStream() {
    if (_in == null) {
      prepareToRead();
    }
    return _in;
  }
}
