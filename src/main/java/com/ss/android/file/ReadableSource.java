package com.ss.android.file;

import java.io.IOException;

/** A source of bytes that can be read, sized, repositioned and closed. */
public interface ReadableSource {
  void close() throws IOException;

  int read(byte[] buffer, int offset, int length) throws IOException;

  long size() throws IOException;

  void seek(long position, long length) throws IOException;
}
