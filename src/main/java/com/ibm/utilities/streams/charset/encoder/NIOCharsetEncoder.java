package com.ibm.utilities.streams.charset.encoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Character set encoder for any charset, through the java.nio encoder of that charset. Malformed and unmappable input
 * is replaced.
 */
public class NIOCharsetEncoder implements CharsetEncoder
{
    /**
     * The java.nio encoder.
     */
    private final java.nio.charset.CharsetEncoder encoder;
    /**
     * The high surrogate that ended the last encode call, kept to be paired with the next char.
     */
    private char highSurrogate;
    /**
     * Whether or not a high surrogate is held.
     */
    private boolean bHasHighSurrogate;

    /**
     * Constructs an instance of this class.
     *
     * @param pCharset the character set.
     */
    public NIOCharsetEncoder(final Charset pCharset)
    {
        assert pCharset != null;

        encoder = pCharset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
                          .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int encode(final byte[] pDst, final int pDstOff,
                      final char[] pSrc, final int pSrcOff, final int pSrcLen) throws IOException
    {
        final CharBuffer lSrc;

        if (bHasHighSurrogate) {
            lSrc = CharBuffer.allocate(pSrcLen + 1);
            lSrc.put(highSurrogate).put(pSrc, pSrcOff, pSrcLen).flip();
        } else {
            lSrc = CharBuffer.wrap(pSrc, pSrcOff, pSrcLen);
        } // if

        final ByteBuffer lDst = ByteBuffer.wrap(pDst, pDstOff, pDst.length - pDstOff);

        // Short of the end of input, the java.nio encoder leaves a trailing high surrogate unread.
        encoder.encode(lSrc, lDst, false);

        bHasHighSurrogate = lSrc.hasRemaining();
        if (bHasHighSurrogate) {
            highSurrogate = lSrc.get();
        } // if

        return (lDst.position() - pDstOff);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int finish(final byte[] pDst, final int pDstOff) throws IOException
    {
        final CharBuffer lSrc = bHasHighSurrogate ? CharBuffer.wrap(new char[] { highSurrogate }) : CharBuffer.allocate(0);
        final ByteBuffer lDst = ByteBuffer.wrap(pDst, pDstOff, pDst.length - pDstOff);

        bHasHighSurrogate = false;
        encoder.encode(lSrc, lDst, true);
        encoder.flush(lDst);

        return (lDst.position() - pDstOff);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Charset getCharset()
    {
        return encoder.charset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxBufferSize(final int pBufferSize)
    {
        return (int) Math.ceil(pBufferSize * (double) encoder.maxBytesPerChar());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int reset(final byte[] pDst, final int pDstOff) throws IOException
    {
        bHasHighSurrogate = false;
        encoder.reset();

        return 0;
    }
}


/* @(#)End of File - [NIOCharsetEncoder.java] */
