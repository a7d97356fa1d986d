/*
 * Read-only ReadableSource backed by a RandomAccessFile opened in the constructor. Reads continue
 * from the current file pointer, seek moves that pointer, and size reports the file length.
 */
package com.ss.android.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDataSource
  implements ReadableSource
{
  private final RandomAccessFile file;
  
  public FileDataSource(File sourceFile)
    throws FileNotFoundException
  {
    this.file = new RandomAccessFile(sourceFile, "r");
  }
  
  @Override
  public void close()
    throws IOException
  {
    this.file.close();
  }
  
  @Override
  public int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    // Returns -1 at end of file, as RandomAccessFile.read does.
    return this.file.read(buffer, offset, length);
  }
  
  @Override
  public long size()
    throws IOException
  {
    return this.file.length();
  }
  
  /** Only the position is used; the second argument is ignored. */
  @Override
  public void seek(long position, long length)
    throws IOException
  {
    this.file.seek(position);
  }
}
