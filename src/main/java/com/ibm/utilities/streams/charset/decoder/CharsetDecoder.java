package com.ibm.utilities.streams.charset.decoder;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Resettable character set decoder: turns bytes into characters, keeping what a call leaves incomplete for the next.
 */
public interface CharsetDecoder
{
    /**
     * Decodes bytes into characters.
     *
     * @return the number of characters written to the destination.
     */
    int decode(char[] pDst, int pDstOff, byte[] pSrc, int pSrcOff, int pSrcLen) throws IOException;

    /**
     * Writes whatever is still held at the end of the input.
     *
     * @return the number of characters written to the destination.
     */
    int finish(char[] pDst, int pDstOff) throws IOException;

    /**
     * Returns the character set of this decoder.
     *
     * @return the character set.
     */
    Charset getCharset();

    /**
     * Returns the number of characters that decoding the given number of bytes may write at most.
     *
     * @param pBufferSize the number of bytes.
     * @return the number of characters.
     */
    int getMaxBufferSize(int pBufferSize);

    /**
     * Starts the decoder afresh.
     *
     * @return the number of characters written to the destination.
     */
    int reset(char[] pDst, int pDstOff) throws IOException;
}


/* @(#)End of File - [CharsetDecoder.java] */
