package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.buffering.BufferedWriterAdapter;
import com.ibm.utilities.streams.buffering.BufferedWriterProxy;
import com.ibm.utilities.streams.charset.encoder.CharsetEncoder;
import com.ibm.utilities.streams.charset.encoder.UTF8CharsetEncoderOptimized;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Resettable writer suitable for writing UTF-8 character streams.
 *
 * @param <T> any class representing a resource.
 */
public class ResettableUTF8Writer<T> extends BufferedWriterAdapter<T>
{
    /**
     * The encoder, which holds no state between calls.
     */
    private static final CharsetEncoder ENCODER = new UTF8CharsetEncoderOptimized();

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
         * Constructs an instance of this class.
         *
         * @param pDelegate the delegate stream.
         * @param pBufferSize the buffer capacity.
         */
        public Proxy(final OutputStream pDelegate, final int pBufferSize)
        {
            super(pBufferSize);

            // A char encodes to at most three bytes, so a capacity of 100 chars needs up to 300
            // bytes; copy relies on pLength not exceeding the capacity given to super.
            buffer = new byte[ENCODER.getMaxBufferSize(pBufferSize)];
            delegate = pDelegate;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void copy(final char[] pBuffer, final int pOffset, final int pLength) throws IOException
        {
            delegate.write(buffer, 0, ENCODER.encode(buffer, 0, pBuffer, pOffset, pLength));
        }
    }

    /**
     * Constructs an instance of this class.
     *
     * @param pDelegate the resettable byte stream.
     * @param pBufferSize the buffer capacity to request.
     */
    public ResettableUTF8Writer(final ResettableOutputStream<T> pDelegate, final int pBufferSize)
    {
        super(pDelegate, new Proxy(pDelegate, pBufferSize));
    }
}


/* @(#)End of File - [ResettableUTF8Writer.java] */
