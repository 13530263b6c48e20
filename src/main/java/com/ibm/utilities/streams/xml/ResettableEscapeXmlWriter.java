/*
 * Escapes the five XML-special characters (<, >, &, ', ") into entity references and passes every
 * other character through unchanged. Three static escape families handle a CharSequence into any
 * Appendable, a char array into a Writer, and a String into a Writer. Each scans a range, writes
 * runs of ordinary characters in one call, and writes the entity in place of each special
 * character. Instances wrap a ResettableWriter and send their range-based append and write calls
 * through these methods to it.
 */
package com.ibm.utilities.streams.xml;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;

import java.io.IOException;
import java.io.Writer;

public class ResettableEscapeXmlWriter<T> extends ResettableWriterAdapter<T> {
    
    /**
     * Each character constant is a switch case label, paired with the entity of the same suffix
     * below.
     */
    public static final char CHAR_GT = '>';
    public static final char CHAR_LT = '<';
    public static final char CHAR_AMP = '&';
    public static final char CHAR_QUOTE = '\'';
    public static final char CHAR_DOUBLE_QUOTE = '\"';
    
    public static final String ENTITY_GT = "&gt;";
    public static final String ENTITY_LT = "&lt;";
    public static final String ENTITY_AMP = "&amp;";
    /**
     * Quotes become numeric character references: a single quote turns into "&#039;" and a double
     * quote into "&#034;".
     */
    public static final String ENTITY_QUOTE = "&#039;";
    public static final String ENTITY_DOUBLE_QUOTE = "&#034;";
    
    public static final Appendable escape(Appendable target, CharSequence src) throws IOException {
        assert (src != null);
        assert (target != null);
        return escape(target, src, 0, src.length());
    }

    /**
     * Covers chars from offset up to offset+length, exclusive; batchStart marks the first char not
     * yet written. An empty range writes nothing. Returns the same target for chaining.
     */
    public static final Appendable escape(Appendable target, CharSequence src, int offset, int length) throws IOException {
        assert (target != null);
        assert (src != null);
        
        int batchStart = offset;
        int end = offset + length;
        for (int i=offset; i<end; i++) {
            char ch = src.charAt(i);
            
            String replace = null;
            switch (ch) {
                case CHAR_LT: replace = ENTITY_LT; break;
                case CHAR_GT: replace = ENTITY_GT; break;
                case CHAR_AMP: replace = ENTITY_AMP; break;
                case CHAR_QUOTE: replace = ENTITY_QUOTE; break;
                case CHAR_DOUBLE_QUOTE: replace = ENTITY_DOUBLE_QUOTE; break;                
            }
            
            // Any pending run of ordinary characters is flushed before the entity, so output keeps
            // the input order.
            if (null != replace) {
                if (i > batchStart) {
                    target.append(src, batchStart, i);
                }

                target.append(replace);
                // Unchanged characters are sent in runs, not one at a time. For "a<b" at offset 0,
                // length 3, this writes "a", then "&lt;", then "b".
                batchStart = i+1;
            }
        }
        
        // Flushes the run after the last special character; with no special characters this is the
        // only write and covers the whole range.
        if (end > batchStart) {
            target.append(src, batchStart, end);
        }
        
        return target;
    }
    
    public static Writer escape(Writer target, char[] src) throws IOException {
        assert (src != null);
        assert (target != null);
        return escape(target, src, 0, src.length);
    }
    
    /**
     * Writer.write takes an offset and a count rather than start and end, hence i-batchStart. For
     * "ab&c" at offset 0, length 4: "ab" (count 2), "&amp;", then "c" (count 1).
     */
    public static Writer escape(Writer target, char[] src, int offset, int length) throws IOException {
        assert (target != null);
        assert (src != null);
        
        int batchStart = offset;
        int end = offset + length;
        for (int i=offset; i<end; i++) {
            char ch = src[i];
            
            String replace = null;
            switch (ch) {
                case CHAR_LT: replace = ENTITY_LT; break;
                case CHAR_GT: replace = ENTITY_GT; break;
                case CHAR_AMP: replace = ENTITY_AMP; break;
                case CHAR_QUOTE: replace = ENTITY_QUOTE; break;
                case CHAR_DOUBLE_QUOTE: replace = ENTITY_DOUBLE_QUOTE; break;                
            }
            
            if (null != replace) {
                if (i > batchStart) {
                    target.write(src, batchStart, i-batchStart);
                }

                target.write(replace);
                batchStart = i+1;
            }
        }
        
        if (end > batchStart) {
            target.write(src, batchStart, end-batchStart);
        }
        
        return target;
    }
    
    public static Writer escape(Writer target, String src) throws IOException {
        assert (src != null);
        assert (target != null);
        return escape(target, src, 0, src.length());
    }
    
    public static Writer escape(Writer target, String src, int offset, int length) throws IOException {
        assert (target != null);
        assert (src != null);
        
        int batchStart = offset;
        int end = offset + length;
        for (int i=offset; i<end; i++) {
            char ch = src.charAt(i);
            
            String replace = null;
            switch (ch) {
                case CHAR_LT: replace = ENTITY_LT; break;
                case CHAR_GT: replace = ENTITY_GT; break;
                case CHAR_AMP: replace = ENTITY_AMP; break;
                case CHAR_QUOTE: replace = ENTITY_QUOTE; break;
                case CHAR_DOUBLE_QUOTE: replace = ENTITY_DOUBLE_QUOTE; break;                
            }
            
            if (null != replace) {
                if (i > batchStart) {
                    target.write(src, batchStart, i-batchStart);
                }

                target.write(replace);
                batchStart = i+1;
            }
        }
        
        if (end > batchStart) {
            target.write(src, batchStart, end-batchStart);
        }
        
        return target;
    }

    /**
     * Held here so the overrides can pass escaped output straight to the target.
     */
    private final ResettableWriter<? super T> delegate;
    
    public ResettableEscapeXmlWriter(ResettableWriter<? super T> target) {
        super(target);
        
        this.delegate = target;
    }

    /**
     * Turns the end index into a length; returns this writer, not the delegate.
     */
    @Override
    public Writer append(CharSequence csq, int start, int end) throws IOException {
        escape(delegate, csq, start, end-start);
        return this;
    }

    /**
     * Writing "x>y" sends "x", "&gt;", then "y" to the delegate.
     */
    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        escape(delegate, cbuf, off, len);
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        escape(delegate, str, off, len);
    }
}
