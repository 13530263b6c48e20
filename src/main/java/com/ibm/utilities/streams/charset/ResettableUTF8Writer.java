package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.buffering.BufferedWriterAdapter;
import com.ibm.utilities.streams.buffering.BufferedWriterProxy;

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
         * @param pDelegate the delegate writer.
         * @param pBuffer   the buffer supplied by the delegate.
         */
        public Proxy(final OutputStream pDelegate, final int pBuffer)
        {
            super(pBuffer);

            // A char encodes to at most three bytes, so a capacity of 100 chars needs up to 300
            // bytes; copy relies on pLength not exceeding the capacity given to super.
            buffer = new byte[MAX_BYTES_PER_CHAR * pBuffer];
            delegate = pDelegate;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void copy(final char[] pBuffer, final int pOffset, final int pLength) throws IOException
        {
            int index = 0;

            // index counts the bytes produced so far and ends as the length passed to the byte
            // stream.
            for (int charPos = pOffset, charEnd = charPos + pLength; charPos < charEnd; charPos++) {
                final char ch = pBuffer[charPos];

                // 0x00 to 0x7F is written as itself in one byte.
                if (ch <= MAX_LEVEL_1) {
                    buffer[index++] = (byte) ch;
                } else if (ch <= MAX_LEVEL_2) {
                    // Two bytes carry 11 bits, e.g. 0xE9 gives 0xC3 0xA9.
                    buffer[index] = (byte) (0xC0 | (ch >> 6));
                    buffer[index + 1] = (byte) (0x80 | (ch & 0x3F));
                    index += 2;
                } else {
                    // Three bytes carry all 16 bits of a char, e.g. 0x20AC gives 0xE2 0x82 0xAC.
                    // Surrogate halves are not paired; each is written as its own three-byte
                    // sequence.
                    buffer[index] = (byte) (0xE0 | (ch >> 12));
                    buffer[index + 1] = (byte) (0x80 | ((ch >> 6) & 0x3F));
                    buffer[index + 2] = (byte) (0x80 | (ch & 0x3F));
                    index += 3;
                } // if
            } // for

            delegate.write(buffer, 0, index);
        }
    }

    /**
     * Constructs an instance of this class.
     *
     * @param pDelegate the resettable byte stream.
     * @param pBuffer   the buffer capacity to request.
     */
    public ResettableUTF8Writer(final ResettableOutputStream<T> pDelegate, final int pBuffer)
    {
        super(pDelegate, new Proxy(pDelegate, pBuffer));
    }
}


/* @(#)End of File - [ResettableUTF8Writer.java] */
