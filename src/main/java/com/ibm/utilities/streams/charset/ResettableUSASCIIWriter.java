package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.buffering.BufferedWriterAdapter;
import com.ibm.utilities.streams.buffering.BufferedWriterProxy;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Resettable writer suitable for writing US-ASCII character streams.
 *
 * @param <T> any class representing a resource.
 */
public class ResettableUSASCIIWriter<T> extends BufferedWriterAdapter<T>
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
         * Constructs an instance of this class.
         *
         * @param pDelegate the delegate stream.
         * @param pBufferSize the buffer capacity.
         */
        public Proxy(final OutputStream pDelegate, final int pBufferSize)
        {
            super(pBufferSize);

            assert pDelegate != null;
            // One byte per char, so copy relies on pLength never exceeding the capacity given to
            // super.
            buffer = new byte[pBufferSize];
            delegate = pDelegate;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void copy(final char[] pBuffer, final int pOffset, final int pLength) throws IOException
        {
            // Each char is narrowed by keeping its low eight bits, with no replacement outside
            // 0x00-0x7F, e.g. 0xE9 is written as byte 0xE9 and 0x20AC as 0xAC.
            for (int index = 0; index < pLength; index++) {
                buffer[index] = (byte) pBuffer[pOffset + index];
            } // for

            // The whole run goes to the byte stream in one write.
            delegate.write(buffer, 0, pLength);
        }
    }

    /**
     * Constructs an instance of this class.
     *
     * @param pDelegate the resettable byte stream.
     * @param pBufferSize the buffer capacity to request.
     */
    public ResettableUSASCIIWriter(final ResettableOutputStream<T> pDelegate, final int pBufferSize)
    {
        super(pDelegate, new Proxy(pDelegate, pBufferSize));
    }
}


/* @(#)End of File - [ResettableUSASCIIWriter.java] */
