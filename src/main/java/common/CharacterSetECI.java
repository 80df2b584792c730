package common;

import java.util.HashMap;
import java.util.Map;

/** ECI designator of a charset, from ZXing's table. */
public final class CharacterSetECI {
    /** Keyed by the charset's canonical name (Charset.name()). */
    public static final Map<String, CharacterSetECI> NAME_TO_ECI = new HashMap<>();
    /** values[0] is the designator written after the ECI mode indicator. */
    public final int[] values;

    static {
        for (com.google.zxing.common.CharacterSetECI eci : com.google.zxing.common.CharacterSetECI.values()) {
            try {
                NAME_TO_ECI.put(eci.getCharset().name(), new CharacterSetECI(eci.getValue()));
            } catch (IllegalArgumentException unsupported) {
                // The charset is missing on this platform.
            }
        }
    }

    private CharacterSetECI(int value) {
        this.values = new int[] { value };
    }
}
