package com.ibm.utilities.streams.charset.encoder;

import com.ibm.utilities.streams.charset.Charsets;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * UTF-8 character set encoder, writing each char as ResettableUTF8Writer does.
 */
public class UTF8CharsetEncoderOptimized implements CharsetEncoder
{
    /**
     * The maximum number of bytes per character.
     */
    private static final int MAX_BYTES_PER_CHAR = 3;
    /**
     * The maximum level 1 character value.
     */
    private static final int MAX_LEVEL_1 = 0x7F;
    /**
     * The maximum level 2 character value.
     */
    private static final int MAX_LEVEL_2 = 0x7FF;

    /**
     * {@inheritDoc}
     */
    @Override
    public int encode(final byte[] pDst, final int pDstOff,
                      final char[] pSrc, final int pSrcOff, final int pSrcLen) throws IOException
    {
        int index = pDstOff;

        for (int charPos = pSrcOff, charEnd = charPos + pSrcLen; charPos < charEnd; charPos++) {
            final char ch = pSrc[charPos];

            // 0x00 to 0x7F is written as itself in one byte.
            if (ch <= MAX_LEVEL_1) {
                pDst[index++] = (byte) ch;
            } else if (ch <= MAX_LEVEL_2) {
                // Two bytes carry 11 bits, e.g. 0xE9 gives 0xC3 0xA9.
                pDst[index] = (byte) (0xC0 | (ch >> 6));
                pDst[index + 1] = (byte) (0x80 | (ch & 0x3F));
                index += 2;
            } else {
                // Three bytes carry all 16 bits of a char, e.g. 0x20AC gives 0xE2 0x82 0xAC.
                // Surrogate halves are not paired; each is written as its own three-byte
                // sequence.
                pDst[index] = (byte) (0xE0 | (ch >> 12));
                pDst[index + 1] = (byte) (0x80 | ((ch >> 6) & 0x3F));
                pDst[index + 2] = (byte) (0x80 | (ch & 0x3F));
                index += 3;
            } // if
        } // for

        return (index - pDstOff);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int finish(final byte[] pDst, final int pDstOff) throws IOException
    {
        // Nothing is held between calls, so finish and reset write no bytes.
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
        return MAX_BYTES_PER_CHAR * pBufferSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int reset(final byte[] pDst, final int pDstOff) throws IOException
    {
        return 0;
    }
}


/* @(#)End of File - [UTF8CharsetEncoderOptimized.java] */
