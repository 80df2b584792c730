package encoder;

import com.google.zxing.WriterException;
import com.google.zxing.common.StringUtils;
import common.BitArray;
import common.CharacterSetECI;
import decoder.Mode;
import decoder.Version;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Compact (QR_COMPACT) branch: one segment in the mode the plain branch picks, after an ECI segment for
 * a non-default charset. It does not mix modes or mark GS1.
 */
public final class MinimalEncoder {
    /** The charset encoders that segments refer to by index. */
    public static final class Encoders {
        public final CharsetEncoder[] encoders;

        Encoders(Charset charset) {
            this.encoders = new CharsetEncoder[] { charset.newEncoder() };
        }
    }

    public final String stringToEncode;
    public final int ecLevel;
    public final Encoders encoders;
    private final Mode mode;
    private final boolean eci;
    final int dataBits;

    public MinimalEncoder(String stringToEncode, Charset priorityCharset, boolean isGS1, int ecLevel) throws WriterException {
        this.stringToEncode = stringToEncode;
        this.ecLevel = ecLevel;
        Charset charset = priorityCharset != null ? priorityCharset : Encoder.DEFAULT_BYTE_MODE_ENCODING;
        this.encoders = new Encoders(charset);
        Mode chosen = Mode.NUMERIC;
        if (charset.equals(StringUtils.SHIFT_JIS_CHARSET) && Encoder.isOnlyDoubleByteKanji(stringToEncode)) {
            chosen = Mode.KANJI;
        } else {
            for (int i = 0; i < stringToEncode.length(); i++) {
                char c = stringToEncode.charAt(i);
                if (c >= Encoder.ALPHANUMERIC_TABLE.length || Encoder.ALPHANUMERIC_TABLE[c] == -1) {
                    chosen = Mode.BYTE;
                    break;
                }
                if (c < '0' || c > '9') {
                    chosen = Mode.ALPHANUMERIC;
                }
            }
        }
        this.mode = chosen;
        this.eci = chosen == Mode.BYTE && priorityCharset != null && CharacterSetECI.NAME_TO_ECI.containsKey(charset.name());
        BitArray bits = new BitArray();
        Encoder.appendBytes(stringToEncode, chosen, bits, charset);
        this.dataBits = bits.size;
    }

    /** The largest version of size class 1, 2 or 3 (versions 1-9, 10-26, 27-40). */
    public static Version getVersion(int sizeClass) {
        return Version.getVersionForNumber(new int[] { 9, 26, 40 }[sizeClass - 1]);
    }

    public ResultList encodeSpecificVersion(Version version) {
        ResultList result = new ResultList(version, this);
        if (eci) {
            result.list.add(new ResultNode(Mode.ECI, 0, 0, 0, result));
        }
        result.list.add(new ResultNode(mode, 0, 0, stringToEncode.length(), result));
        return result;
    }
}
