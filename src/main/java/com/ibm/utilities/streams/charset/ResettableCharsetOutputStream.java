package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.charset.decoder.CharsetDecoder;

import java.io.IOException;
import java.nio.channels.Channel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Charset output stream suitable for encoding character sets.
 *
 * @param <T> any class representing a resource that content could be written to.
 */
public class ResettableCharsetOutputStream<T> extends ResettableOutputStream<T> implements Channel
{
    /**
     * This class's name (i.e., the fully-qualified name of this class).
     */
    private static final String LOG_CLASS = ResettableCharsetOutputStream.class.getName();
    /**
     * The level at which logging occurs for this class.
     */
    private static final Level LOG_LEVEL = Level.FINER;
    /**
     * The logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    /**
     * The delegate writer.
     */
    private final ResettableWriter<? super T> delegate;
    /**
     * The character set decoder.
     */
    private final CharsetDecoder decoder;
    /**
     * The character buffer, or <code>null</code> if does not require buffering, or has not yet been allocated.
     */
    private char[] buffer;
    /**
     * The byte buffer containing only one byte.
     */
    private final byte[] singleByteBuffer = new byte[1];
    /**
     * Whether or not logging is enabled at the appropriate level.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
    /**
     * Whether or not this stream is open.
     */
    private boolean bIsOpen;

    /**
     * Constructs an instance of this class.
     *
     * @param pDelegate the delegate.
     * @param pDecoder  the character set decoder.
     */
    public ResettableCharsetOutputStream(final ResettableWriter<? super T> pDelegate, final CharsetDecoder pDecoder)
    {
        assert pDelegate != null;

        delegate = pDelegate;
        decoder = pDecoder;
    }

    /**
     * Asserts that there is a character buffer of at least the required amount.
     *
     * @param pCapacity the byte buffer capacity.
     */
    private void assertBuffer(final int pCapacity)
    {
        // The decoder decides how many chars pCapacity bytes can yield; with the optimized UTF-8
        // decoder, zero bytes still asks for room for the char it holds.
        final int lMaxBufferSize = decoder.getMaxBufferSize(pCapacity);

        // The buffer only ever grows: it is replaced when the decoder asks for more chars than it
        // holds and kept otherwise. A request of zero or less leaves it untouched, possibly still
        // null.
        if ((lMaxBufferSize > 0) && ((buffer == null) || (buffer.length < lMaxBufferSize))) {
            buffer = new char[lMaxBufferSize];
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException
    {
        if (bIsLogging) { LOGGER.entering(LOG_CLASS, "close()"); } // if

        // Only the first close finishes the decoder and closes the delegate; later calls do
        // nothing.
        if (bIsOpen) {
            // Sized for zero input bytes, which must still leave room for whatever finish emits.
            assertBuffer(0);

            // Pending decoder output is written before the delegate is closed, otherwise a partly
            // received character would not reach it.
            final int lLength = decoder.finish(buffer, 0);

            if (lLength > 0) {
                delegate.write(buffer, 0, lLength);
            } // if

            delegate.close();
            bIsOpen = false;
        } // if

        if (bIsLogging) { LOGGER.exiting(LOG_CLASS, "close()"); } // if
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() throws IOException
    {
        if (bIsLogging) { LOGGER.entering(LOG_CLASS, "flush()"); } // if

        delegate.flush();

        if (bIsLogging) { LOGGER.exiting(LOG_CLASS, "flush()"); } // if
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOpen()
    {
        return bIsOpen;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset(final T pOut) throws IOException
    {
        // Refreshed on each reuse so a change in log level takes effect from the next stream.
        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (bIsLogging) { LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] { pOut }); } // if

        // The delegate is re-targeted first so anything the decoder emits on reset goes to the new
        // output.
        delegate.reset(pOut);
        bIsOpen = true;
        assertBuffer(0);

        final int lLength = decoder.reset(buffer, 0);

        if (lLength > 0) {
            delegate.write(buffer, 0, lLength);
        } // if

        if (bIsLogging) { LOGGER.exiting(LOG_CLASS, "reset(out)"); } // if
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(final byte[] pBuffer, final int pOffset, final int pLength) throws IOException
    {
        if (bIsLogging) { LOGGER.entering(LOG_CLASS, "write(b, off, len)", new Object[] { pOffset, pLength }); } // if

        // A zero or negative length does nothing, so the decoder is never called with an empty
        // range.
        if (pLength > 0) {
            assertBuffer(pLength);

            final int lLength = decoder.decode(buffer, 0, pBuffer, pOffset, pLength);

            if (lLength > 0) {
                delegate.write(buffer, 0, lLength);
            } // if
        } // if

        if (bIsLogging) { LOGGER.exiting(LOG_CLASS, "write(b, off, len)"); } // if
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(final int pByte) throws IOException
    {
        if (bIsLogging) { LOGGER.entering(LOG_CLASS, "write(b)", new Object[] { pByte }); } // if

        // Only the low eight bits are kept, e.g. 0x1C1 is written as 0xC1. The one-byte array is
        // reused by every call on this instance.
        singleByteBuffer[0] = (byte) pByte;
        write(singleByteBuffer, 0, 1);
        if (bIsLogging) { LOGGER.exiting(LOG_CLASS, "write(b)"); } // if
    }
}


/* @(#)End of File - [ResettableCharsetOutputStream.java] */
