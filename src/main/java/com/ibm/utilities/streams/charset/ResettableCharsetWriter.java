package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.buffering.BufferedWriterAdapter;
import com.ibm.utilities.streams.buffering.BufferedWriterProxy;
import com.ibm.utilities.streams.charset.encoder.CharsetEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Resettable writer suitable for writing character streams in any character set.
 *
 * @param <T> any class representing a resource.
 */
public class ResettableCharsetWriter<T> extends BufferedWriterAdapter<T>
{
    /**
     * Specialised implementation.
     */
    private static final class Proxy extends BufferedWriterProxy
    {
        /**
         * The common byte buffer.
         */
        private final byte[] buffer;
        /**
         * The delegate.
         */
        private final OutputStream delegate;
        /**
         * The character set encoder.
         */
        private final CharsetEncoder encoder;

        /**
         * Constructs an instance of this class.
         *
         * @param pDelegate the delegate stream.
         * @param pCharset  the character set.
         * @param pBufferSize the buffer capacity.
         */
        public Proxy(final OutputStream pDelegate, final Charset pCharset, final int pBufferSize)
        {
            super(pBufferSize);

            encoder = Charsets.getCharsetEncoder(pCharset);
            // One more char than the capacity, for a high surrogate held over from the last copy.
            buffer = new byte[encoder.getMaxBufferSize(pBufferSize + 1)];
            delegate = pDelegate;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void close() throws IOException
        {
            // The buffered chars first, then whatever the encoder still holds.
            super.close();
            delegate.write(buffer, 0, encoder.finish(buffer, 0));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void copy(final char[] pBuffer, final int pOffset, final int pLength) throws IOException
        {
            delegate.write(buffer, 0, encoder.encode(buffer, 0, pBuffer, pOffset, pLength));
        }

        /**
         * Starts the character set afresh, writing what the encoder emits on reset.
         *
         * @throws IOException Thrown by the underlying stream.
         */
        private void start() throws IOException
        {
            delegate.write(buffer, 0, encoder.reset(buffer, 0));
        }
    }

    /**
     * The proxy.
     */
    private final Proxy proxy;

    /**
     * Constructs an instance of this class.
     *
     * @param pDelegate the resettable byte stream.
     * @param pCharset  the character set.
     * @param pBufferSize the buffer capacity to request.
     */
    public ResettableCharsetWriter(final ResettableOutputStream<T> pDelegate, final Charset pCharset, final int pBufferSize)
    {
        this(pDelegate, new Proxy(pDelegate, pCharset, pBufferSize));
    }

    /**
     * Constructs an instance of this class.
     *
     * @param pDelegate the resettable byte stream.
     * @param pProxy    the proxy.
     */
    private ResettableCharsetWriter(final ResettableOutputStream<T> pDelegate, final Proxy pProxy)
    {
        super(pDelegate, pProxy);

        proxy = pProxy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset(final T pOut) throws IOException
    {
        // The stream is re-targeted first so anything the encoder emits on reset goes to the new output.
        super.reset(pOut);
        proxy.start();
    }
}


/* @(#)End of File - [ResettableCharsetWriter.java] */
