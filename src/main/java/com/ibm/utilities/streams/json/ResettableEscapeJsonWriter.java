package com.ibm.utilities.streams.json;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;

import java.io.IOException;
import java.io.Writer;

public class ResettableEscapeJsonWriter<T> extends ResettableWriterAdapter<T> {
  private final ResettableWriter<? super T> delegate;
  
  private final char[] charBuffer = "\\u0000".toCharArray();
  
  private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 
    'C', 'D', 'E', 'F' };
  
  public ResettableEscapeJsonWriter(final ResettableWriter<? super T> delegate) {
    super(delegate);
    this.delegate = delegate;
  }
  
  @Override
  public Writer append(final CharSequence seq, final int start, final int end) 
      throws IOException {
    int tmpOff = start;
    
    for (int i = start; i < end; i++) {
      switch (seq.charAt(i)) {
        case '\b': 
          tmpOff = internalFlush(seq, tmpOff, i, "\\b"); 
          break; 
        case '\f': 
          tmpOff = internalFlush(seq, tmpOff, i, "\\f"); 
          break; 
        case '\n': 
          tmpOff = internalFlush(seq, tmpOff, i, "\\n"); 
          break; 
        case '\r': 
          tmpOff = internalFlush(seq, tmpOff, i, "\\r"); 
          break; 
        case '\t': 
          tmpOff = internalFlush(seq, tmpOff, i, "\\t"); 
          break; 
        case '\'': 
          tmpOff = internalFlush(seq, tmpOff, i, '\''); 
          break; 
        case '"': 
          tmpOff = internalFlush(seq, tmpOff, i, "\\\""); 
          break; 
        case '\\': 
          tmpOff = internalFlush(seq, tmpOff, i, "\\\\"); 
          break; 
        default:
          char ch = seq.charAt(i);
          if (ch < 32) {
            tmpOff = internalFlush(seq, tmpOff, i, ch);
          }
          break;
      }
    }
    internalFlush(seq, tmpOff, end);

    return this;
  }
  
  private final void flushHex(final char ch) throws IOException {
    charBuffer[5] = HEX[ch & 0xF];
    charBuffer[4] = HEX[ch >> 4 & 0xF];
    charBuffer[3] = HEX[ch >> 8 & 0xF];
    charBuffer[2] = HEX[ch >> 12 & 0xF];
    
    this.delegate.write(charBuffer);
  }
  
  private final int internalFlush(final char[] str, final int from, final int to) 
      throws IOException {
    if (to > from) {
      this.delegate.write(str, from, to - from);
    }
    
    return to + 1;
  }
  
  private final int internalFlush(final char[] str, final int from, final int to, 
      final char ch) throws IOException {
    int i = internalFlush(str, from, to);
    flushHex(ch);
    
    return i;
  }
  
  private final int internalFlush(final char[] str, final int from, final int to, 
      final String out) throws IOException {
    int i = internalFlush(str, from, to);
    this.delegate.write(out);
    
    return i;
  }
  
  private final int internalFlush(final CharSequence str, final int from, final int to) 
      throws IOException {
    if (to > from) {
      this.delegate.append(str, from, to);
    }
    
    return to + 1;
  }
  
  private final int internalFlush(final CharSequence str, final int from, final int to, 
                                  final char ch) throws IOException {
    int i = internalFlush(str, from, to);
    flushHex(ch);
    
    return i;
  }
  
  private final int internalFlush(final CharSequence str, final int from, final int to, 
                                  final String out) throws IOException {
    int i = internalFlush(str, from, to);
    this.delegate.write(out);
    
    return i;
  }
  
  private final int internalFlush(final String str, final int from, final int to) 
      throws IOException {
    if (to > from) {
      this.delegate.write(str, from, to - from);
    }
    
    return to + 1;
  }
  
  private final int internalFlush(final String str, final int from, final int to, 
                                  final char ch) throws IOException {
    int i = internalFlush(str, from, to);
    flushHex(ch);
    
    return i;
  }
  
  private final int internalFlush(final String str, final int from, final int to, 
                                  final String out) throws IOException {
    int i = internalFlush(str, from, to);
    this.delegate.write(out);
    
    return i;
  }
  
  @Override
  public void write(final char[] buff, final int off, final int len) throws IOException {
    int tmpOff = off;
    int end = off + len;
    
    for (int i = off; i < end; i++) {
      switch (buff[i]) {
        case '\b':
          tmpOff = internalFlush(buff, tmpOff, i, "\\b");
          break;
        case '\f':
          tmpOff = internalFlush(buff, tmpOff, i, "\\f");
          break;
        case '\n':
          tmpOff = internalFlush(buff, tmpOff, i, "\\n");
          break;
        case '\r':
          tmpOff = internalFlush(buff, tmpOff, i, "\\r");
          break;
        case '\t':
          tmpOff = internalFlush(buff, tmpOff, i, "\\t");
          break;
        case '\'':
          tmpOff = internalFlush(buff, tmpOff, i, '\'');
          break;
        case '"':
          tmpOff = internalFlush(buff, tmpOff, i, "\\\"");
          break;
        case '\\':
          tmpOff = internalFlush(buff, tmpOff, i, "\\\\");
          break;
        default:
          char ch = buff[i];
          if (ch < 32) {
            tmpOff = internalFlush(buff, tmpOff, i, ch);
          }
          break;
      }
    }
    internalFlush(buff, tmpOff, end);
  }
  
  @Override
  public void write(final String str, final int off, final int len) throws IOException {
    int tmpOff = off;
    int end = off + len;
    
    for (int i = off; i < end; i++) {
      char ch = str.charAt(i);
      switch (ch) {
        case '\b': 
          tmpOff = internalFlush(str, tmpOff, i, "\\b"); 
          break; 
        case '\f': 
          tmpOff = internalFlush(str, tmpOff, i, "\\f"); 
          break; 
        case '\n': 
          tmpOff = internalFlush(str, tmpOff, i, "\\n"); 
          break; 
        case '\r': 
          tmpOff = internalFlush(str, tmpOff, i, "\\r"); 
          break; 
        case '\t': 
          tmpOff = internalFlush(str, tmpOff, i, "\\t"); 
          break; 
        case '\'': 
          tmpOff = internalFlush(str, tmpOff, i, ch); 
          break; 
        case '"': 
          tmpOff = internalFlush(str, tmpOff, i, "\\\""); 
          break; 
        case '\\': 
          tmpOff = internalFlush(str, tmpOff, i, "\\\\"); 
          break; 
        default:
          if (ch < 32) {
            tmpOff = internalFlush(str, tmpOff, i, ch);
          }
          break;
      }
    }
    internalFlush(str, tmpOff, end);
  }
}
