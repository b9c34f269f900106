/*
 * Encodes bytes to Base64 text and decodes it back, keeping a partial unit between calls in
 * bitWorkArea together with the inherited modulus and eof state. encode and decode take chunks of
 * input and write into the inherited buffer at pos; a negative inAvail marks the end of the input,
 * when the leftover partial unit is flushed.
 */
package com.belvalin.crypto;

/**
 * Base64 (RFC 4648 standard alphabet, "=" padding, no line breaks) on BaseNCodec's buffer. The
 * static helpers use a new codec each call, so they are safe on any thread.
 */
public class Base64Codec extends BaseNCodec {

    private static final byte[] ENCODE_TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for a character outside the alphabet; for
     * example, 'A' gives 0 and '/' gives 63.
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    private static final int MASK_6BITS = 0x3f;
    private static final int MASK_8BITS = 0xff;
    private static final byte PAD = '=';

    /**
     * The bits read so far of the current unit (3 bytes when encoding, 4 characters when decoding).
     */
    private int bitWorkArea;

    public Base64Codec() {
        super(3, 4, 0, 0);
    }

    /**
     * A new codec is made for each call, so no partial state carries over between calls.
     */
    public static String encodeToString(byte[] data) {
        return newStringUtf8(new Base64Codec().encode(data));
    }

    public static byte[] decodeFromString(String text) {
        return new Base64Codec().decode(text);
    }

    @Override
    protected boolean isInAlphabet(byte value) {
        // Negative bytes, which come from non-ASCII characters, are rejected before they could
        // index the table.
        return value >= 0 && value < DECODE_TABLE.length && DECODE_TABLE[value] != -1;
    }

    @Override
    void encode(byte[] in, int inPos, int inAvail) {
        if (eof) {
            return;
        }
        // At the end of input, the one or two leftover bytes are flushed with padding: the single
        // byte 'M' (77) gives 'T' from its top six bits, then 'Q' from its low two bits shifted
        // up, then '=='.
        if (inAvail < 0) {
            eof = true;
            if (modulus == 0) {
                return;
            }
            ensureCapacity(4);
            if (modulus == 1) {
                buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 2) & MASK_6BITS];
                buffer[pos++] = ENCODE_TABLE[(bitWorkArea << 4) & MASK_6BITS];
                buffer[pos++] = PAD;
            } else {
                buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 10) & MASK_6BITS];
                buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 4) & MASK_6BITS];
                buffer[pos++] = ENCODE_TABLE[(bitWorkArea << 2) & MASK_6BITS];
            }
            buffer[pos++] = PAD;
            return;
        }
        for (int i = 0; i < inAvail; i++) {
            // Four characters is the most that one full 3-byte unit can write.
            ensureCapacity(4);
            modulus = (modulus + 1) % 3;
            // Older bits stay above the current unit; each read masks out only the bits it needs,
            // so those older bits have no effect.
            bitWorkArea = (bitWorkArea << 8) + (in[inPos++] & MASK_8BITS);
            if (modulus == 0) {
                buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 18) & MASK_6BITS];
                buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 12) & MASK_6BITS];
                buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 6) & MASK_6BITS];
                buffer[pos++] = ENCODE_TABLE[bitWorkArea & MASK_6BITS];
            }
        }
    }

    /**
     * Characters outside the alphabet (line breaks, spaces) are skipped; the first "=" ends the
     * data.
     */
    @Override
    void decode(byte[] in, int inPos, int inAvail) {
        if (eof) {
            return;
        }
        // A negative inAvail only marks the end: the loop is skipped, and any leftover bits are
        // flushed below.
        if (inAvail < 0) {
            eof = true;
        }
        for (int i = 0; i < inAvail; i++) {
            ensureCapacity(3);
            byte b = in[inPos++];
            if (b == PAD) {
                eof = true;
                break;
            }
            if (isInAlphabet(b)) {
                modulus = (modulus + 1) % 4;
                bitWorkArea = (bitWorkArea << 6) + DECODE_TABLE[b];
                if (modulus == 0) {
                    buffer[pos++] = (byte) ((bitWorkArea >> 16) & MASK_8BITS);
                    buffer[pos++] = (byte) ((bitWorkArea >> 8) & MASK_8BITS);
                    buffer[pos++] = (byte) (bitWorkArea & MASK_8BITS);
                }
            }
        }
        // Leftover characters become bytes: 2 characters hold 12 bits, giving one byte from the
        // top 8; 3 characters hold 18 bits, giving two bytes; a lone character's 6 bits make no
        // byte and are dropped.
        if (eof && modulus != 0) {
            ensureCapacity(3);
            if (modulus == 2) {
                buffer[pos++] = (byte) ((bitWorkArea >> 4) & MASK_8BITS);
            } else if (modulus == 3) {
                buffer[pos++] = (byte) ((bitWorkArea >> 10) & MASK_8BITS);
                buffer[pos++] = (byte) ((bitWorkArea >> 2) & MASK_8BITS);
            }
            modulus = 0;
        }
    }
}
