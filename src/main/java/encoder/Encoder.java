package encoder;

import com.google.zxing.WriterException;
import com.google.zxing.common.StringUtils;
import common.BitArray;
import decoder.ECB;
import decoder.ECBlocks;
import decoder.Mode;
import decoder.Version;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import zxing.ErrorCorrectionLevels;

/** Helpers of the QR encoder in MainActivity.refreshUi: capacity and the data bits of each mode. */
public final class Encoder {
    public static final Charset DEFAULT_BYTE_MODE_ENCODING = StandardCharsets.ISO_8859_1;
    /** Alphanumeric code of each character below 0x60, or -1 if it has none. */
    public static final int[] ALPHANUMERIC_TABLE = new int[96];

    private static final String ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

    static {
        java.util.Arrays.fill(ALPHANUMERIC_TABLE, -1);
        for (int i = 0; i < ALPHANUMERIC.length(); i++) {
            ALPHANUMERIC_TABLE[ALPHANUMERIC.charAt(i)] = i;
        }
    }

    private Encoder() {
    }

    /** Whether numInputBits fit in the data codewords of version at ecLevel (1..4 = L, M, Q, H). */
    public static boolean willFit(int numInputBits, Version version, int ecLevel) {
        ECBlocks blocks = version.ecBlocks[ErrorCorrectionLevels.ordinal(ecLevel)];
        int ecBytes = 0;
        for (ECB ecb : blocks.ecBlocks) {
            ecBytes += ecb.count * blocks.ecCodewordsPerBlock;
        }
        return (numInputBits + 7) / 8 <= version.totalCodewords - ecBytes;
    }

    /** Whether content is, in Shift_JIS, only double-byte characters that Kanji mode can hold. */
    public static boolean isOnlyDoubleByteKanji(String content) {
        byte[] bytes = content.getBytes(StringUtils.SHIFT_JIS_CHARSET);
        if (bytes.length % 2 != 0) {
            return false;
        }
        for (int i = 0; i < bytes.length; i += 2) {
            int first = bytes[i] & 0xFF;
            if ((first < 0x81 || first > 0x9F) && (first < 0xE0 || first > 0xEB)) {
                return false;
            }
        }
        return true;
    }

    /** Appends the data bits of content in mode, which was chosen to hold every character of it. */
    public static void appendBytes(String content, Mode mode, BitArray bits, Charset charset) throws WriterException {
        switch (mode) {
            case NUMERIC:
                // Groups of 3 digits in 10 bits; a last group of 2 in 7 bits, of 1 in 4.
                for (int i = 0; i < content.length(); i += 3) {
                    String group = content.substring(i, Math.min(i + 3, content.length()));
                    bits.appendBits(Integer.parseInt(group), group.length() * 3 + 1);
                }
                break;
            case ALPHANUMERIC:
                // Pairs as 45 * first + second in 11 bits; a last single character in 6.
                for (int i = 0; i < content.length(); i += 2) {
                    int first = ALPHANUMERIC_TABLE[content.charAt(i)];
                    if (i + 1 < content.length()) {
                        bits.appendBits(first * 45 + ALPHANUMERIC_TABLE[content.charAt(i + 1)], 11);
                    } else {
                        bits.appendBits(first, 6);
                    }
                }
                break;
            case BYTE:
                for (byte b : content.getBytes(charset)) {
                    bits.appendBits(b, 8);
                }
                break;
            case KANJI:
                // Each Shift_JIS pair minus 0x8140 (0xC140 from 0xE040 on) as high * 0xC0 + low in 13 bits.
                byte[] bytes = content.getBytes(StringUtils.SHIFT_JIS_CHARSET);
                for (int i = 0; i + 1 < bytes.length; i += 2) {
                    int code = ((bytes[i] & 0xFF) << 8 | (bytes[i + 1] & 0xFF)) - ((bytes[i] & 0xFF) >= 0xE0 ? 0xC140 : 0x8140);
                    bits.appendBits((code >> 8) * 0xC0 + (code & 0xFF), 13);
                }
                break;
            default:
                throw new WriterException("Invalid mode: " + mode);
        }
    }
}
