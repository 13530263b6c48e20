package com.ibm.utilities.streams.charset.encoder;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Resettable character set encoder: turns characters into bytes, keeping what a call leaves incomplete for the next.
 */
public interface CharsetEncoder
{
    /**
     * Encodes characters into bytes.
     *
     * @return the number of bytes written to the destination.
     */
    int encode(byte[] pDst, int pDstOff, char[] pSrc, int pSrcOff, int pSrcLen) throws IOException;

    /**
     * Writes whatever is still held at the end of the input.
     *
     * @return the number of bytes written to the destination.
     */
    int finish(byte[] pDst, int pDstOff) throws IOException;

    /**
     * Returns the character set of this encoder.
     *
     * @return the character set.
     */
    Charset getCharset();

    /**
     * Returns the number of bytes that encoding the given number of characters may write at most.
     *
     * @param pBufferSize the number of characters.
     * @return the number of bytes.
     */
    int getMaxBufferSize(int pBufferSize);

    /**
     * Starts the encoder afresh.
     *
     * @return the number of bytes written to the destination.
     */
    int reset(byte[] pDst, int pDstOff) throws IOException;
}


/* @(#)End of File - [CharsetEncoder.java] */
