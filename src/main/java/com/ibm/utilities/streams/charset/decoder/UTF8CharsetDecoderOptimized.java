package com.ibm.utilities.streams.charset.decoder;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UTF-8 character set decoder.
 */
public class UTF8CharsetDecoderOptimized extends AbstractUTF8CharsetDecoder
{
    /**
     * This class's name (i.e., the fully-qualified name of this class).
     */
    private static final String LOG_CLASS = UTF8CharsetDecoderOptimized.class.getName();
    /**
     * The level at which logging occurs for this class.
     */
    private static final Level LOG_LEVEL = Level.FINER;
    /**
     * The logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    /**
     * The initial bits and padding bytes table.
     */
    private static final char[] PADDING_TABLE = getPaddings();
    /**
     * The value of padding while no sequence is pending: 0 cannot serve, as lead bytes 0xE0 and 0xF0 carry no bits.
     */
    private static final int NO_PADDING = -1;

    /**
     * Builds the initial padding bytes table.
     *
     * @return the table.
     */
    private static final char[] getPaddings()
    {
        // Maps a lead byte to its payload bits: 110xxxxx keeps 5, 1110xxxx keeps 4, 11110xxx keeps
        // 3, e.g. 0xC3 gives 0x03. Every other byte, including ASCII and 10xxxxxx continuations,
        // maps to 0xFF.
        final char[] lPaddings = new char[256];

        for (int byteValue = 0; byteValue < 256; byteValue++) {
            if ((byteValue & 0xE0) == 0xC0) {
                lPaddings[byteValue] = (char) (byteValue & 0x1F);
            } else if ((byteValue & 0xF0) == 0xE0) {
                lPaddings[byteValue] = (char) (byteValue & 0xF);
            } else if ((byteValue & 0xF8) == 0xF0) {
                lPaddings[byteValue] = (char) (byteValue & 7);
            } else {
                lPaddings[byteValue] = (char) 0xFF;
            } // if
        } // for

        return lPaddings;
    }

    /**
     * Whether or not logging is enabled at the appropriate level.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
    /**
     * The padding bytes.
     */
    private int padding = NO_PADDING;

    /**
     * {@inheritDoc}
     */
    @Override
    public int decode(final char[] pDst, final int pDstOff,
                      final byte[] pSrc, final int pSrcOff, final int pSrcLen) throws IOException
    {
        assert pSrc != null;
        assert pDst != null;

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "decode(dst, dstOff, src, srcOff, srcLen)",
                            new Object[] { pDst, pDstOff, pSrc, pSrcOff, pSrcLen });
        } // if

        byte initialByte = 0;
        boolean bHasByte;
        int srcPos = pSrcOff;
        int dstPos = pDstOff;

        for (int srcEnd = (srcPos + pSrcLen); (bHasByte = (srcPos < srcEnd)); ) {
            // If there are padding bytes to decode ...
            if (padding != NO_PADDING) {
                // Continuation bytes may arrive across several decode calls; each adds 6 bits,
                // e.g. 0xC3 then 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                for (; bHasByte && (((initialByte = pSrc[srcPos]) & 0xC0) == 0x80);
                     bHasByte = ++srcPos < srcEnd) {
                    padding = (padding << 6) | (initialByte & 0x3F); // shift in 6 bits
                } // for

                // The char is emitted only once a non-continuation byte is seen; that byte is not
                // consumed here and is read again below. If the input ends first, padding carries
                // into the next decode or finish.
                if (bHasByte) {
                    if (Character.isSupplementaryCodePoint(padding)) {
                        // A four-byte sequence above 0xFFFF, e.g. F0 9F 98 80, becomes a surrogate pair.
                        dstPos += Character.toChars(padding, pDst, dstPos);
                    } else {
                        pDst[dstPos++] = (char) padding;
                    } // if
                    padding = NO_PADDING;
                } // if
            } // if

            // Decode as much as possible ...
            while ((bHasByte = (srcPos < srcEnd)) && (((initialByte = pSrc[srcPos++]) & 0x80) == 0)) {
                pDst[dstPos++] = (char) initialByte;
            } // while

            if (bHasByte) {
                // srcPos already points past this byte. A stray continuation byte starts a 0xFF
                // value that absorbs any continuations after it.
                padding = PADDING_TABLE[initialByte & 0xff];
            } // if
        } // while

        final int lLength = (dstPos - pDstOff);

        if (bIsLogging) { LOGGER.exiting(LOG_CLASS, "decode(dst, dstOff, src, srcOff, srcLen)", lLength); } // if

        return lLength;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int finish(final char[] pDst, final int pDstOff) throws IOException
    {
        assert pDst != null;
        if (bIsLogging) { LOGGER.entering(LOG_CLASS, "finish(dst, dstOff)", new Object[] { pDstOff }); } // if

        // The length of the output produced ...
        final int lLength;

        // If there are padding bytes to output ...
        if (padding != NO_PADDING) {
            // A sequence cut off at end of input is still emitted as one char from the bits
            // gathered so far; one above 0xFFFF as a surrogate pair.
            if (Character.isSupplementaryCodePoint(padding)) {
                lLength = Character.toChars(padding, pDst, pDstOff);
            } else {
                pDst[pDstOff] = (char) padding;
                lLength = 1;
            } // if
        } else {
            lLength = 0;
        } // if

        if (bIsLogging) { LOGGER.exiting(LOG_CLASS, "finish(dst, dstOff)", lLength); } // if

        return lLength;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxBufferSize(final int pBufferSize)
    {
        // One char per byte, and two more for a char pending from the last call, which may be a
        // surrogate pair: decode writes it once the next byte shows it complete, and finish writes
        // it for zero bytes.
        return pBufferSize + 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int reset(final char[] pBuffer, final int pOffset) throws IOException
    {
        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(dst, dstOff)", new Object[] { pBuffer, pOffset });
        } // if

        final int lLength = super.reset(pBuffer, pOffset);

        // Drops any partial char left from the previous stream.
        padding = NO_PADDING;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(dst, dstOff)", lLength);
        } // if

        return lLength;
    }
}


/* @(#)End of File - [UTF8CharsetDecoderOptimized.java] */
