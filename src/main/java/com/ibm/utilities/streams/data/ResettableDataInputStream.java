package com.ibm.utilities.streams.data;

import com.ibm.utilities.streams.LeafReader;
import com.ibm.utilities.streams.LeafWriter;
import com.ibm.utilities.streams.ResettableInputStream;
import com.ibm.utilities.streams.ResettableReader;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.base64.ResettableBase64InputStream;
import com.ibm.utilities.streams.url.ResettableUrlUTF8DecodeWriter;
import com.ibm.utilities.streams.util.NullInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.channels.Channel;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.ContentType;
import javax.mail.internet.HeaderTokenizer;
import javax.mail.internet.ParseException;

/**
 * This class implements reading of the data URI scheme RFC 2397. The scheme is as follows:
 * <p/>
 * <pre>
 * dataurl    := "data:" [ mediatype ] [ ";base64" ] "," data
 * mediatype  := [ type "/" subtype ] *( ";" parameter )
 * data       := *urlchar
 * parameter  := attribute "=" value
 * </pre>
 * This class:
 * <ul>
 * <li>URL-decodes the header (the text between the <code>data:</code> prefix and the comma).</li>
 * <li>Will detect and handle the {@code base64} token in the mediatype.</li>
 * <li>Delegates the decoding of the body to a child stream dependent on the encoding used (e.g., base64).</li>
 * </ul>
 *
 * @param <T> any class representing a resource that content could be read from.
 */
public class ResettableDataInputStream<T> extends ResettableInputStream<T> implements Channel
{
    /**
     * This class's name.
     */
    private static final String LOG_CLASS = ResettableDataInputStream.class.getName();

    /**
     * The level at which logging occurs for this class.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * This class's logger.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * The base64 transport encoding.
     */
    private static final String BASE64 = "base64";

    /**
     * Predicate implementation.
     *
     * @param pString the string to test for non-empty condition.
     *
     * @return {@code true} if the string is a non-empty string; {@code false} otherwise.
     */
    private static final boolean isStringNonEmpty(final String pString)
    {
        return ((pString != null) && !pString.isEmpty());
    }

    /**
     * The delegate reader.
     */
    private final ResettableReader<? super T> delegate;

    /**
     * Whether or not logging is enabled at the appropriate level.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * The data prefix.
     */
    private static final String PREFIX = "data:";
    /**
     * The text buffer used in decoding the different tokens that comprise the header. The header is used
     * to determine how the transferred content is encoded, regardless of the media type used.
     */
    private final StringWriter buffer = new StringWriter();

    /**
     * Whether or not this stream is open.
     */
    private boolean bIsOpen;

    /**
     * The content type, specified using the MIME format.
     */
    private ContentType contentType;

    /**
     * The parameter separator.
     */
    private static final char PARAM_SEP = ';';

    /**
     * The default content type.
     */
    private static final String DEFAULT_CONTENT_TYPE = "text/plain;charset=US-ASCII";

    /**
     * The characters that separate tokens.
     */
    private static final String SPECIALS = "()<>@,;:\\\"\t []/?=";

    /**
     * The value separator.
     */
    private static final char VALUE_SEP = '=';

    /**
     * Whether or not to expect a base64-encoded body.
     */
    private boolean base64;

    /**
     * The URL-decoding writer decodes the header of the data URI (i.e., the text up until the <em>comma</em> that
     * follows the <em>meta data</em>, if it exists).
     */
    private final ResettableWriter<Writer> urlDecodeWriter;

    /**
     * The input stream, or {@code null} if not yet created, or {@code null} if the stream is invalid.
     */
    private InputStream inputStream;
    /**
     * The base64 stream, or {@code null} if not yet created.
     */
    private ResettableInputStream<Reader> base64InputStream;

    /**
     * Constructs an instance of this class.
     *
     * @param pDelegate the delegate reader.
     */
    public ResettableDataInputStream(final ResettableReader<? super T> pDelegate)
    {
        assert pDelegate != null;
        delegate = pDelegate;

        // The header is translated from URL-encoded format through this writer.
        urlDecodeWriter = new ResettableUrlUTF8DecodeWriter<Writer>(new LeafWriter<Writer>());
    }

    /**
     * Asserts that the stream is open, and not closed.
     *
     * @throws IOException if an I/O exception occurs.
     */
    private final void assertOpen() throws IOException
    {
        // Reading a closed stream, or one whose URI was rejected by reset, fails with EOFException
        // instead of returning -1.
        if (!bIsOpen) {
            throw new EOFException();
        } // if
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int available() throws IOException
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "available()");
        } // if

        assertOpen();

        // While open, inputStream is never null because reset only opens after a valid header.
        final int lCount = inputStream.available();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "available()", lCount);
        } // if

        return lCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "close()");
        } // if

        // The body stream is closed even if this stream never opened.
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        } // if

        if (bIsOpen) {
            delegate.close();
            bIsOpen = false;
        } // if

        // Clears the header state so getContentType returns null after close. The base64 stream
        // object is kept and re-targeted by the next createBase64InputStream.
        init();
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "close()");
        } // if
    }

    /**
     * Instantiates and configures the base64-encoded input stream.
     *
     * @return the base64-encoded input stream.
     *
     * @throws IOException if an I/O exception occurs.
     */
    private final InputStream createBase64InputStream() throws IOException
    {
        // Instantiate the input stream ...
        if (base64InputStream == null) {
            // Created once per instance and reused. The reset below points it at the delegate,
            // which by now is positioned just past the header comma, so only the body is
            // base64-decoded.
            base64InputStream = new ResettableBase64InputStream<Reader>(new LeafReader());
        } // if

        // Configure the input stream ...
        base64InputStream.reset(delegate);

        return base64InputStream;
    }

    /**
     * Instantiates and configures the input stream used to decode the body content.
     *
     * @return the input stream.
     *
     * @throws IOException if an I/O exception occurs.
     */
    private final InputStream createInputStream() throws IOException
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "createInputStream()");
        } // if

        // Only base64 bodies are handled; a header without the base64 token, e.g.
        // "data:text/plain,hi", makes reset throw UnsupportedOperationException, which is not an
        // IOException.
        if (base64) {
            final InputStream lStream = createBase64InputStream();

            if (bIsLogging) {
                LOGGER.exiting(LOG_CLASS, "createInputStream()");
            } // if

            return lStream;
        } // if

        throw new UnsupportedOperationException();
    }

    /**
     * Decodes the header fields into a new content type.
     *
     * @param pHeader the data URI header, excluding the any preceding <code>data:</code> prefix.
     *
     * @throws ParseException if a parsing exception occurs.
     */
    private final void decodeHeader(final String pHeader) throws ParseException
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "decodeHeader(aHeader)", new Object[] { pHeader });
        } // if

        // Scan for the MIME type ...
        final int idx = pHeader.indexOf(PARAM_SEP);

        // If there are MIME parameters ... use MIME parsing mechanism.
        if (idx >= 0) {
            // Extract the MIME portion of the string ...
            String lMediaType = pHeader.substring(0, idx).trim();

            // Text before the first ';' is the media type; if blank, the default applies, e.g.
            // "data:;base64," yields text/plain;charset=US-ASCII.
            contentType = new ContentType(isStringNonEmpty(lMediaType) ? lMediaType : DEFAULT_CONTENT_TYPE);

            // Parsing of the parameters ...
            final HeaderTokenizer lTokenizer = new HeaderTokenizer(pHeader.substring(idx + 1), SPECIALS);
            // With SPECIALS passed, ';' and '=' come back as tokens whose type is the character
            // itself, which the PARAM_SEP and VALUE_SEP cases rely on.
            HeaderTokenizer.Token t;
            String lName = null;
            String lValue = null;
            // Tokens are names until '=' is seen, then values until the next ';'. A later atom in
            // the same mode replaces the earlier one.
            boolean bIsNameMode = true;

            for (t = lTokenizer.next(); t.getType() != HeaderTokenizer.Token.EOF; t = lTokenizer.next()) {
                if (bIsLogging) {
                    LOGGER.logp(LOG_LEVEL, LOG_CLASS, "decodeHeader(aHeader)",
                                "token type = [{0}], value = [{1}].", new Object[] { t.getType(), t.getValue() });
                } // if

                switch (t.getType()) {
                    case HeaderTokenizer.Token.ATOM:
                    case HeaderTokenizer.Token.QUOTEDSTRING:
                        if (bIsNameMode) {
                            lName = t.getValue();
                        } else {
                            lValue = t.getValue();
                        } // if

                        break;
                    case VALUE_SEP:
                        bIsNameMode = false;
                        // Set to empty so "a=" becomes a parameter with an empty value instead of
                        // a bare flag.
                        lValue = "";
                        break;
                    case PARAM_SEP:
                        // A parameter without '=' is a flag; only an exact, case-sensitive
                        // "base64" is recognised and any other flag is dropped.
                        if (lValue == null) {
                            if (BASE64.equals(lName)) {
                                base64 = true;
                            } // if
                        } else if (lName != null) {
                            contentType.setParameter(lName, lValue);
                        } // if

                        // Each ';' starts a fresh parameter.
                        bIsNameMode = true;
                        lName = null;
                        lValue = null;

                        break;
                    default:
                        break;
                }
            }

            // The last parameter has no trailing ';', so it gets the same handling here. For
            // "text/plain;charset=UTF-8;base64", charset is set inside the loop and base64 here.
            if ((lName == null) || (lValue == null)) {
                if (BASE64.equals(lName)) {
                    base64 = true;
                } // if
            } else {
                contentType.setParameter(lName, lValue);
            } // if
        } else { // No MIME parameters ... assume MIME type only ...
            // No ';' means no base64 token, so no body stream can be created for this header.
            String lMediaType = pHeader.trim();

            contentType = new ContentType(isStringNonEmpty(lMediaType) ? lMediaType : DEFAULT_CONTENT_TYPE);
        } // if

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "decodeHeader(aHeader)", contentType);
        } // if
    }

    /**
     * Checks the delegate stream to determine whether or not it starts with the <code>data:</code> prefix, and if
     * so decodes the header and creates the input stream used to decode the body.
     *
     * @throws IOException    if an I/O exception occurs.
     * @throws ParseException if a parsing exception occurs.
     */
    private final void decodePrefix() throws IOException, ParseException
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "decodePrefix()");
        } // if

        // matches consumes characters even on a mismatch; a mismatch ends processing of this
        // input, so the position no longer matters.
        if (matches(PREFIX)) {
            final String lHeader = readHeader();

            // An input with no comma, or an empty header as in "data:,abc", leaves contentType
            // null, so reset closes the stream.
            if (isStringNonEmpty(lHeader)) {
                decodeHeader(lHeader);
                if (contentType != null) {
                    // Switch from character mode to byte mode.
                    inputStream = createInputStream();
                } else {
                    inputStream = NullInputStream.SINGLETON;
                } // if
            } else {
                if (bIsLogging) {
                    LOGGER.logp(LOG_LEVEL, LOG_CLASS, "decodePrefix()", "Unable to decode the multipart header.");
                } // if
                // Unable to read the header; no input stream can be processed.
                inputStream = NullInputStream.SINGLETON;
            }
        } else { // Not a valid data block
            if (bIsLogging) {
                LOGGER.logp(LOG_LEVEL, LOG_CLASS, "decodePrefix()",
                            "Stream does not start with the data URI prefix.");
            } // if
            // contentType stays null here, so reset treats the input as invalid.
            inputStream = NullInputStream.SINGLETON;
        } // if
    }

    /**
     * Returns the content type of the current embedded resource, or {@code null} if the current URI is invalid.
     *
     * @return the content type of the current embedded resource, or {@code null} if the current URI is invalid.
     */
    public ContentType getContentType()
    {
        return contentType;
    }

    /**
     * Initialises the state of this instance.
     */
    private final void init()
    {
        contentType = null;
        base64 = false;
        inputStream = null;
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
     * Returns {@code true} if both the content type and the input stream are set; {@code false} otherwise.
     *
     * @return {@code true} if the input stream is valid; {@code false} otherwise.
     */
    private final boolean isValid()
    {
        return ((contentType != null) && (inputStream != null));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mark(final int pReadlimit)
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "mark(readlimit)", new Object[] { pReadlimit });
        } // if

        // mark, markSupported and reset tolerate a missing body stream and do nothing instead of
        // throwing.
        if (inputStream != null) {
            inputStream.mark(pReadlimit);
        } // if

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "mark(readlimit)");
        } // if
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean markSupported()
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "markSupported()");
        } // if

        final boolean bMarkSupported = (inputStream != null) ? inputStream.markSupported() : false;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "markSupported()", bMarkSupported);
        } // if

        return bMarkSupported;
    }

    /**
     * Checks whether or not the delegate reader starts with a supplied string. If this method
     * returns {@code false}, the reader may still contain characters.
     *
     * @param pPrefix the prefix.
     *
     * @return {@code true} if the prefix matches the one supplied; {@code false} otherwise.
     *
     * @throws IOException if an I/O exception occurs.
     */
    private final boolean matches(final String pPrefix) throws IOException
    {
        final int lLength = pPrefix.length();

        for (int i = 0; i < lLength; i++) {
            // End of input reads as -1, which matches no character, so a short input returns
            // false.
            if (delegate.read() != pPrefix.charAt(i)) {
                return false;
            } // if
        } // for

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "read()");
        } // if

        assertOpen();

        final int c = inputStream.read();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "read()", c);
        } // if

        return c;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(final byte[] pBuffer, final int pOffset, final int pLength) throws IOException
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "read(b, off, len)", new Object[] { pOffset, pLength });
        } // if

        assertOpen();

        final int lCount = inputStream.read(pBuffer, pOffset, pLength);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "read(b, off, len)", lCount);
        } // if

        return lCount;
    }

    /**
     * Reads the header string from the delegate reader stream and URL-decodes the contents to a string.
     * This method reads the header until either a comma is encountered, or the end of stream is reached.
     *
     * @return the decoded header string; or {@code null} if the end of stream has been reached before a comma.
     *
     * @throws IOException if an I/O exception occurs.
     */
    private final String readHeader() throws IOException
    {
        // The StringWriter is reused, so it is emptied before the URL-decoding writer is pointed
        // at it.
        buffer.getBuffer().setLength(0);
        urlDecodeWriter.reset(buffer);

        // Transfer characters to the URL-decoding Writer ...
        for (int nextChar = delegate.read(); nextChar != -1; nextChar = delegate.read()) {
            // The raw comma is tested before URL decoding, so an encoded %2C stays in the header
            // instead of ending it.
            if (nextChar == ',') {
                // Closed before the buffer is read so any output still held by the writer reaches
                // it.
                urlDecodeWriter.close();

                return buffer.toString();
            } else {
                urlDecodeWriter.write(nextChar);
            } // if
        } // for

        // Reaching end of input before a comma means there is no header. The writer is closed all
        // the same, so that the next reset may bind it again.
        urlDecodeWriter.close();
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() throws IOException
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset()");
        } // if

        if (inputStream != null) {
            inputStream.reset();
        } // if

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset()");
        } // if
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset(final T pIn) throws IOException
    {
        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(in)", new Object[] { pIn });
        } // if

        // Set once the new input is known to be valid or invalid; a reset that throws before then
        // closes the delegate and this stream, as an invalid URI does.
        boolean bIsReset = false;

        try {
            // Previous header state is cleared first so an invalid URI never reports the old
            // content type.
            init();

            // The delegate must be re-targeted before the prefix and header are read from it.
            delegate.reset(pIn);

            // Read the prefix and header, and set up the body stream.
            decodePrefix();

            // An invalid URI leaves this stream closed with no content type; later reads throw
            // EOFException.
            if (!isValid()) {
                delegate.close();

                bIsOpen = false;

                init();
            } else {
                assert inputStream != null;

                bIsOpen = true;
            } // if
            bIsReset = true;
        } catch (final ParseException pE) {
            // Header parse failures reach the caller as IOException with the ParseException as
            // cause.
            throw new IOException(pE);
        } finally {
            if (!bIsReset) {
                bIsOpen = false;
                init();
                delegate.close();
            } // if
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(in)", bIsOpen);
        } // if
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long skip(final long pCount) throws IOException
    {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "skip(n)", new Object[] { pCount });
        } // if

        assertOpen();

        final long lCount = inputStream.skip(pCount);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "skip(n)", lCount);
        } // if

        return lCount;
    }
}


/* @(#)End of File - [ResettableDataInputStream.java] */
