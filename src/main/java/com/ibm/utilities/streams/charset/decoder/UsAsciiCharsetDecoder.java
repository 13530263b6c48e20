package com.ibm.utilities.streams.charset.decoder;

import com.ibm.utilities.streams.charset.Charsets;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * US-ASCII character set decoder, the mirror of ResettableUSASCIIWriter: one char per byte, with no replacement.
 */
public class UsAsciiCharsetDecoder implements CharsetDecoder
{
    /**
     * The decoder holds no state, so one instance serves all.
     */
    public static final UsAsciiCharsetDecoder SINGLETON = new UsAsciiCharsetDecoder();

    /**
     * {@inheritDoc}
     */
    @Override
    public int decode(final char[] pDst, final int pDstOff,
                      final byte[] pSrc, final int pSrcOff, final int pSrcLen) throws IOException
    {
        // Each byte keeps all eight bits, e.g. 0xE9 is read as U+00E9.
        for (int index = 0; index < pSrcLen; index++) {
            pDst[pDstOff + index] = (char) (pSrc[pSrcOff + index] & 0xFF);
        } // for

        return pSrcLen;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int finish(final char[] pDst, final int pDstOff) throws IOException
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Charset getCharset()
    {
        return Charsets.US_ASCII;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxBufferSize(final int pBufferSize)
    {
        return pBufferSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int reset(final char[] pDst, final int pDstOff) throws IOException
    {
        return 0;
    }
}


/* @(#)End of File - [UsAsciiCharsetDecoder.java] */
