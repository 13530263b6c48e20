package com.ibm.utilities.streams.util;

import java.io.InputStream;

/**
 * An input stream that is always at its end.
 */
public class NullInputStream extends InputStream {
  public static final NullInputStream SINGLETON = new NullInputStream();
  
  @Override
  public int read() {
    return -1;
  }
}
