/*
 * Static helpers that copy bytes or chars between files, streams, readers and writers through a
 * caller-supplied buffer, and close one, both or neither end. The File-based overloads open a
 * stream, then hand off to the stream-to-stream copyTo loop or to the matching copyToAndClose. The
 * finallyClose methods return IOExceptions from close instead of throwing them. throwException
 * then rethrows the first of those and logs the rest, and the private logException logs swallowed
 * ones at WARNING.
 */
package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.Streamable;
import com.ibm.utilities.streams.Writable;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

public class Utils {
  /**
   * Passed as the source class name to LOGGER.throwing, so those records carry this class name.
   */
  private static final String LOG_CLASS = Utils.class.getName();
  
  private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
  
  public static final char BACKSLASH = '\\';
  
  public static final char SLASH = '/';
  
  /**
   * Every closeable gets its close attempt even after an earlier one fails; the first failure is
   * then thrown and any later ones are logged by throwException.
   */
  public static final void close(final Closeable... closeables) throws IOException {
    throwException(finallyClose(closeables));
  }
  
  public static final void close(final Closeable o1, final Closeable o2) 
      throws IOException {
    throwException(finallyClose(o1, o2));
  }
  
  /**
   * Both files are opened here and closed by copyToAndClose, dest too when src cannot be opened.
   */
  public static final long copyTo(final File dest, final File src, final byte[] buffer) 
      throws IOException {
    assert (dest != null);
    assert (src != null);
    assert (buffer != null);
    
    return copyToAndClose(new FileOutputStream(dest), src, buffer);
  }
  
  public static final long copyTo(final File dest, final File src, final char[] buffer) 
      throws IOException {
    assert (dest != null);
    assert (src != null);
    assert (buffer != null);
    
    // The FileWriter is created before src is opened; copyToAndClose(Writer, File, char[]) closes
    // it again if the FileReader cannot be created.
    return copyToAndClose(new FileWriter(dest), src, buffer);
  }
  
  public static final long copyTo(final File dest, final InputStream in, 
                                  final byte[] buffer) throws IOException {
    // Only the file stream opened here is closed in the finally block; the caller's input stays
    // open.
    FileOutputStream out = new FileOutputStream(dest);
    try {
      return copyTo(out, in, buffer);
    } finally {
      out.close();
    }
  }
  
  public static final long copyTo(final File dest, final Reader in, 
                                  final char[] buffer) throws IOException {
    FileWriter out = new FileWriter(dest);
    try {
      return copyTo(out, in, buffer);
    } finally {
      out.close();
    }
  }
  
  public static final long copyTo(final OutputStream out, final File src, 
                                  final byte[] buffer) throws IOException {
    // Here the roles are swapped: the opened FileInputStream is closed, and the caller's output
    // stream is left open.
    FileInputStream in = new FileInputStream(src);
    try {
      return copyTo(out, in, buffer);
    } finally {
      in.close();
    }
  }
  
  public static final long copyTo(final OutputStream out, final InputStream in, 
                                  final byte[] buffer) throws IOException {
    long tot = 0L;
    
    // Reads until read returns -1, adding each count to tot. For example, 10000 bytes with a
    // 4096-byte buffer gives reads of 4096, 4096, 1808 and then -1, so 10000 is returned.
    for (int i = in.read(buffer); i >= 0; i = in.read(buffer)) {
      out.write(buffer, 0, i);
      tot += i;
    }
    return tot;
  }
  
  public static final long copyTo(final Writer out, final File src, 
                                  final char[] buffer) throws IOException {
    FileReader in = new FileReader(src);
    try {
      return copyTo(out, in, buffer);
    } finally {
      in.close();
    }
  }
  
  public static final long copyTo(final Writer out, final Reader in, 
                                  final char[] buffer) throws IOException {
    long tot = 0L;
    
    // Same loop as the byte version, counting chars instead of bytes.
    for (int i = in.read(buffer); i >= 0; i = in.read(buffer)) {
      out.write(buffer, 0, i);
      tot += i;
    }
    return tot;
  }
  
  public static final long copyToAndClose(final File dest, final InputStream in, 
                                          final byte[] buffer) throws IOException {
    assert (dest != null);
    assert (in != null);
    assert (buffer != null);
    
    return copyToAndClose(new FileOutputStream(dest), in, buffer);
  }
  
  public static final long copyToAndClose(final File dest, final Reader in, 
                                          final char[] buffer) throws IOException {
    assert (dest != null);
    assert (in != null);
    assert (buffer != null);
    
    return copyToAndClose(new FileWriter(dest), in, buffer);
  }
  
  public static final long copyToAndClose(final OutputStream out, final File src, 
                                          final byte[] buffer) throws IOException {
    assert (src != null);
    assert (out != null);
    assert (buffer != null);
    
    // Declared outside the try so it is definitely assigned after the catch, which always
    // rethrows.
    final FileInputStream in;
    try {
      in = new FileInputStream(src);
    } catch (IOException ex) {
      // out is closed even when src cannot be opened.
      finallyClose(out);
      throw ex;
    } 
    return copyToAndClose(out, in, buffer);
  }
  
  public static final long copyToAndClose(final OutputStream out, final InputStream in, 
                                          final byte[] buffer) throws IOException {
    // set once the streams have already been closed on a failure
    boolean closed = false;
    
    try {
      return copyTo(out, in, buffer);
    } catch (IOException ex) {
      // Close failures here are only logged, so the copy's own exception is the one that reaches
      // the caller.
      logExceptions(finallyClose(out, in));
      closed = true;
      
      throw ex;
    } catch (RuntimeException ex) {
      logExceptions(finallyClose(out, in));
      closed = true;
      
      throw ex;
    } finally {
      if (!closed) {
        // Both closes are attempted before anything is thrown. If both fail, the output's
        // exception is thrown and the input's is logged; if only the input fails, its exception is
        // thrown. A close failure replaces the copy's return value.
        IOException closeOut = finallyClose(out);
        IOException closeIn = finallyClose(in);
        if (closeOut != null) {
          logException(closeIn);
          throw closeOut;
        } else if (closeIn != null) {
          throw closeIn;
        } 
      }
    } 
  }
  
  public static final long copyToAndClose(final Writer out, final File src, 
                                          final char[] buffer) throws IOException {
    // Unlike the byte variant there are no assertions, but out is still closed when src cannot be
    // opened.
    final FileReader in;
    try {
      in = new FileReader(src);
    } catch (IOException ex) {
      finallyClose(out);
      throw ex;
    } 
    return copyToAndClose(out, in, buffer);
  }
  
  public static final long copyToAndClose(final Writer out, final Reader in, 
                                          final char[] buffer) throws IOException {
    // set once the streams have already been closed on a failure
    boolean closed = false;
    
    try {
      return copyTo(out, in, buffer);
    } catch (IOException ex) {
      logExceptions(finallyClose(out, in));
      closed = true;
      
      throw ex;
    } catch (RuntimeException ex) {
      logExceptions(finallyClose(out, in));
      closed = true;
      
      throw ex;
    } finally {
      if (!closed) {
        // Same close order and precedence as the byte variant: the output's failure wins over the
        // input's.
        IOException closeOut = finallyClose(out);
        IOException closeIn = finallyClose(in);
        if (closeOut != null) {
          logException(closeIn);
          throw closeOut;
        } else if (closeIn != null) {
          throw closeIn;
        } 
      } 
    } 
  }
  
  /**
   * Only the input is closed, on success and on failure alike; the output stays open.
   */
  public static final long copyToAndCloseIn(final OutputStream out, final InputStream in, 
                                          final byte[] buffer) throws IOException {
    boolean closed = false;
    try {
      return copyTo(out, in, buffer);
    } catch (IOException ex) {
      logException(finallyClose(in));
      closed = true;
      
      throw ex;
    } catch (RuntimeException ex) {
      logException(finallyClose(in));
      closed = true;
      
      throw ex;
    } finally {
      if (!closed) {
        // A failure in this close propagates directly and replaces the successful return value.
        in.close();
      }
    }
  }
  
  public static final long copyToAndCloseIn(final Writer out, final Reader in, 
                                          final char[] buffer) throws IOException {
    boolean closed = false;
    try {
      return copyTo(out, in, buffer);
    } catch (IOException ex) {
      logException(finallyClose(in));
      closed = true;
      
      throw ex;
    } catch (RuntimeException ex) {
      logException(finallyClose(in));
      closed = true;
      
      throw ex;
    } finally {
      if (!closed) {
        in.close();
      }
    }
  }
  
  /**
   * Mirror of copyToAndCloseIn: only the output is closed, and the input stays open.
   */
  public static final long copyToAndCloseOut(final OutputStream out, final InputStream in, 
                                          final byte[] buffer) throws IOException {
    boolean closed = false;
    try {
      return copyTo(out, in, buffer);
    } catch (IOException ex) {
      logException(finallyClose(out));
      closed = true;
      
      throw ex;
    } catch (RuntimeException ex) {
      logException(finallyClose(out));
      closed = true;
      
      throw ex;
    } finally {
      if (!closed) {
        out.close();
      } 
    } 
  }
  
  public static final long copyToAndCloseOut(final Writer out, final Reader in, 
                                          final char[] buffer) throws IOException {
    boolean closed = false;
    try {
      return copyTo(out, in, buffer);
    } catch (IOException ex) {
      logException(finallyClose(out));
      closed = true;
      
      throw ex;
    } catch (RuntimeException ex) {
      logException(finallyClose(out));
      closed = true;
      
      throw ex;
    } finally {
      if (!closed) {
        out.close();
      }
    }
  }
  
  /**
   * Returns null rather than an empty list when nothing fails. The list is sized to the argument
   * count on first failure, and null entries are skipped by the single-closeable overload.
   */
  public static final List<IOException> finallyClose(final Closeable... closeables) {
    assert (closeables != null);
    List<IOException> exs = null;
    
    for (Closeable c : closeables) {
      IOException ex = finallyClose(c);
      if (ex != null) {
        if (exs == null)
          exs = new ArrayList<IOException>(closeables.length); 
        exs.add(ex);
      } 
    } 
    return exs;
  }
  
  /**
   * A null closeable yields null. Only IOException is caught, so a RuntimeException from close
   * propagates.
   */
  public static final IOException finallyClose(final Closeable closeable) {
    IOException ex = null;
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException exx) {
        ex = exx;
      } 
    }
    return ex;
  }
  
  /**
   * Both closes always run; failures are listed in argument order, o1 before o2, and null is
   * returned when neither fails.
   */
  public static final List<IOException> finallyClose(final Closeable o1, final Closeable o2) {
    IOException ex1 = finallyClose(o1);
    IOException ex2 = finallyClose(o2);
    List<IOException> exs = null;
    if (ex1 != null || ex2 != null) {
      exs = new ArrayList<IOException>(2);
      if (ex1 != null) {
        exs.add(ex1);
      }
      if (ex2 != null) {
        exs.add(ex2);
      }
    } 
    return exs;
  }
  
  /**
   * Same contract as the Closeable overload: null input or a successful close returns null.
   */
  public static final IOException finallyClose(final ZipFile zip) {
    IOException ex = null;
    if (zip != null) {
      try {
        zip.close();
      } catch (IOException exx) {
        ex = exx;
      } 
    }
    return ex;
  }
  
  /**
   * Skips null, so callers can pass a finallyClose result straight in; records at WARNING with the
   * exception attached.
   */
  private static final void logException(final Exception ex) {
    if (ex != null && LOGGER.isLoggable(Level.WARNING)) {
      LOGGER.log(Level.WARNING, "Swallowed exception:", ex);
    }
  }
  
  /**
   * Logger.throwing records at FINER level, so these entries are hidden under the default WARNING
   * threshold.
   */
  public static final void logException(final Throwable throwable) {
    LOGGER.throwing(LOG_CLASS, "logException", throwable);
  }
  
  private static final void logExceptions(final Collection<? extends Exception> exs) {
    if (exs != null && !exs.isEmpty()) {
      for (Exception e : exs) {
        logException(e);
      }
    }
  }
  
  /**
   * Loops because skip may skip fewer bytes than asked. It stops when skip returns zero or less
   * and returns how many were actually skipped. For example, with amount 100, skips of 60 and then
   * 0 return 60. A zero or negative amount returns 0.
   */
  public static final long skip(final InputStream in, final long amount) throws IOException {
    assert (in != null);
    
    long remaining = amount;
    while (remaining > 0L) {
      long i = in.skip(remaining);
      if (i <= 0L) {
        break;
      }
      remaining -= i;
    }
    
    return amount - remaining;
  }
  
  /**
   * Same loop for chars from a Reader.
   */
  public static final long skip(final Reader in, final long amount) throws IOException {
    assert (in != null);
    
    long remaining = amount;
    while (remaining > 0L) {
      long i = in.skip(remaining);
      if (i <= 0L) {
        break;
      }
      remaining -= i;
    }
    
    return amount - remaining;
  }
  
  /**
   * Does nothing for null or empty. Otherwise entries 1 through size-1 go to LOGGER.throwing and
   * entry 0 is thrown, so with three failures two are logged and the first is thrown.
   */
  public static final void throwException(final List<IOException> exs) throws IOException {
    if (exs != null && !exs.isEmpty()) {
      int size = exs.size();
      for (int i = 1; i < size; i++) {
        LOGGER.throwing(LOG_CLASS, "throwException(ex)", exs.get(i));
      } 
      
      throw exs.get(0);
    } 
  }
  
  public static final void writeAndClose(final OutputStream out, 
                                         final Streamable streamable) throws IOException {
    assert (out != null);
    assert (streamable != null);
    
    // On an IOException from write, out is closed quietly and the write error is rethrown. On
    // success, the plain close below lets a close failure reach the caller.
    try {
      streamable.write(out);
    } catch (IOException ex) {
      finallyClose(out);
      throw ex;
    } 
    out.close();
  }
  
  public static final void writeAndClose(final Writer out, 
                                         final Writable writable) throws IOException {
    assert (out != null);
    assert (writable != null);
    
    try {
      // Writer counterpart, with the same close handling as the OutputStream version.
      writable.write(out);
    } catch (IOException ex) {
      finallyClose(out);
      throw ex;
    } 
    out.close();
  }
}
