package com.belvalin.crypto;

import java.io.UnsupportedEncodingException;

/**
 * Base class of the Base-N codecs.
 */

public abstract class BaseNCodec
{
    private static final int EOF = -1;

    protected final int lineLength;

    protected int pos;

    protected byte[] buffer;


    protected int modulus;

    protected int lineCount;

    protected boolean eof;

    private static IllegalStateException wrapException(final String charsetName, final UnsupportedEncodingException e) {
        return new IllegalStateException(charsetName + ": " + e);
    }

    public static byte[] getBytesUnchecked(final String string, final String charsetName) {
        if (string == null) {
            return null;
        }
        try {
            return string.getBytes(charsetName);
        } catch (final UnsupportedEncodingException e) {
            throw wrapException(charsetName, e);
        }
    }

    public static byte[] getBytesUtf8(final String string) {
        return getBytesUnchecked(string, "UTF-8");
    }

    public static String newString(final byte[] bytes, final String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charsetName);
        } catch (final UnsupportedEncodingException e) {
            throw wrapException(charsetName, e);
        }
    }

    /**
     * Decodes a String containing characters in the Base-N alphabet.
     *
     * @param base64String
     *            String containing Base-N data
     * @return Array containing decoded data.
     */
    public byte[] decode(final String base64String) {
        return decode(getBytesUtf8(base64String));
    }

    public static String newStringUtf8(final byte[] bytes) {
        return newString(bytes, "UTF-8");
    }

    /**
     * The number of input bytes that form one encoding unit
     */
    private final int unitBytes;

    /**
     * The size of one encoded block in bytes
     */
    private final int encodedBlockSize;

    /**
     * The length of the chunk separator
     */
    private final int lineSeparatorSize;

    /**
     * Constructor.
     *
     * <p>
     * <code>lineLength</code> is rounded down to the nearest multiple of the encodedBlockSize If
     * <code>chunkSeparatorLength</code> is zero, then chunking is disabled.
     * </p>
     *
     * @param unitBytes the number of bytes per unit that the Base N codec encodes into.
     *        For instance, the Base 64 codec takes 3 bytes input and encodes them into 4 byte output.
     *        Hence the unitBytes for Base 64 is 3.
     * @param encodedBlockSize the size of an encoded block (in bytes). Amount of bytes put out by the
     *        encode method. Used in the encode method to determine output buffer size
     * @param lineLength if &gt; 0, use chunking with a length <code>lineLength</code>
     * @param chunkSeparatorLength the chunk separator length, if relevant
     */
    protected BaseNCodec(final int unitBytes,
            final int encodedBlockSize, final int lineLength,
            final int chunkSeparatorLength) {
        this.unitBytes = unitBytes;
        this.encodedBlockSize = encodedBlockSize;
        this.lineLength = lineLength > 0 && chunkSeparatorLength > 0 ? lineLength / encodedBlockSize * encodedBlockSize
                : 0;
        this.lineSeparatorSize = chunkSeparatorLength;
    }

    /**
     * Ensure that the buffer has room for <code>size</code> bytes
     *
     * @param size minimum spare space required
     */
    protected void ensureCapacity(final int size) {
        if (buffer == null || buffer.length < pos + size) {
            resizeBuffer();
        }
    }

    /**
     * Tests whether a given byte array contains at least one character
     * of the alphabet or a pad character.
     *
     * @param arrayOctet byte array to test
     * @return {@code true} if any byte is a pad or in the alphabet;
     *         {@code false} if none is or the array is null
     */
    protected boolean containsAlphabetOrPad(final byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            if (PAD == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resize our buffer.
     */
    private void resizeBuffer()
    {
        if (buffer == null)
        {
            buffer = new byte[getDefaultBufSize()];
            pos = 0;
            readPos = 0;
        } else
        {
            byte[] b = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, b, 0, buffer.length);
            buffer = b;
        }
    }

    protected int getDefaultBufSize()
    {
        return DEFAULT_BUF_SIZE;
    }

    /**
     * Returns whether or not the <code>octet</code> is in the current alphabet.
     * Does not allow whitespace or pad.
     *
     * @param value The value to test
     *
     * @return <code>true</code> if the value is defined in the current alphabet, <code>false</code> otherwise.
     */
    protected abstract boolean isInAlphabet(final byte value);

    /**
     * Default buffer size (currently 8K).
     */
    private static final int DEFAULT_BUF_SIZE = 8 * 1024;

    /** Byte used to pad output. */
    private static final byte PAD = '=';

    /**
     * Decodes <code>inAvail</code> bytes starting at <code>inPos</code> into the internal buffer.
     * A negative <code>inAvail</code> signals the end of the input.
     *
     * @param in The byte[] of encoded data
     * @param inPos The offset of input byte[] need to be decoded
     * @param inAvail The length of input byte[] need to be decoded
     */
    abstract void decode(final byte[] in, int inPos, int inAvail);

    /**
     * Decodes a byte[] containing characters in the Base-N alphabet.
     *
     * <p>
     * A null or empty input is returned as it is (no exception is thrown).
     * <p>
     *
     * @param pArray
     *            A byte array containing Base-N data
     * @return A new byte array containing the decoded data from input
     */
    public byte[] decode(final byte[] pArray) {
        reset();
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        decode(pArray, 0, pArray.length);
        decode(pArray, 0, EOF);

        final byte[] result = new byte[pos];
        readResults(result, 0, result.length);
        return result;
    }

    /**
     * Encodes a byte[] containing binary data, into a byte[] containing characters in the alphabet.
     *
     * @param pArray
     *            a byte array containing binary data
     * @return A byte array containing only the basen alphabetic character data
     */
    public byte[] encode(final byte[] pArray) {
        reset();
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        encode(pArray, 0, pArray.length);
        encode(pArray, 0, EOF);

        final byte[] buf = new byte[pos - readPos];
        readResults(buf, 0, buf.length);
        return buf;
    }

    /**
     * Returns the amount of buffered data available for reading.
     *
     * @return The amount of buffered data available for reading.
     */
    int available() {
        return buffer != null ? pos - readPos : 0;
    }

    /**
     * Encodes <code>inAvail</code> bytes starting at <code>inPos</code> into the internal buffer.
     * A negative <code>inAvail</code> signals the end of the input.
     *
     * @param in The buffer of original binary data
     * @param inPos The offset of the buffer of original binary data
     * @param inAvail The length of the buffer of original binary data
     */
    abstract void encode(byte[] in, int inPos, int inAvail);

    /**
     * Calculates the length of the encoded form of the given array.
     *
     * @param pArray byte array to be encoded
     * @return the number of bytes the encoded data will take
     */
    public long getEncodeLength(final byte[] pArray) {
        // Use long for intermediate calculations to protect
        // against integer overflows.
        long result = (long) ((pArray.length + unitBytes - 1) / unitBytes) * encodedBlockSize;
        if (lineLength > 0) { // We're using chunking
            // Round up to the nearest chunk size
            result += ((result + lineLength - 1) / lineLength) * lineSeparatorSize;
        }
        return result;
    }

    int readResults(final byte[] b, final int bPos, final int bAvail) {
        if (buffer != null) {
            final int len = Math.min(this.available(), bAvail);
            System.arraycopy(buffer, readPos, b, bPos, len);
            readPos += len;
            if (readPos >= pos) {
                buffer = null;
            }
            return len;
        }
        // Return -1 if there is nothing to read and we are at EOF, or 0 otherwise
        return eof ? EOF : 0;
    }

    private int readPos;

    /**
     * Reset the state to free up any spare memory.
     */
    private void reset() {
        buffer = null;
        pos = 0;
        readPos = 0;
        modulus = 0;
        lineCount = 0;
        eof = false;
    }
}
