/*
 * Supplies UTF-8 defaults for decoders and leaves decode to subclasses: the charset, a sizing of
 * one char per byte, and finish and reset methods that write nothing, which suit a decoder that
 * keeps no bytes between calls.
 */
package com.ibm.utilities.streams.charset.decoder;

import com.ibm.utilities.streams.charset.Charsets;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * UTF-8 character set decoder.
 */
public abstract class AbstractUTF8CharsetDecoder implements CharsetDecoder
{
    /**
     * {@inheritDoc}
     */
    @Override
    public int finish(final char[] pBuffer, final int pOffset) throws IOException
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Charset getCharset()
    {
        return Charsets.UTF8;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxBufferSize(final int pBufferSize)
    {
        // Each UTF-8 byte yields at most one char, since a four-byte sequence yields only a
        // two-char surrogate pair.
        return pBufferSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int reset(final char[] pBuffer, final int pOffset) throws IOException
    {
        return 0;
    }
}


/* @(#)End of File - [AbstractUTF8CharsetDecoder.java] */
