package decoder;

/** The data modes the encoder writes; indicator bits and count lengths come from ZXing. */
public enum Mode {
    NUMERIC(com.google.zxing.qrcode.decoder.Mode.NUMERIC),
    ALPHANUMERIC(com.google.zxing.qrcode.decoder.Mode.ALPHANUMERIC),
    BYTE(com.google.zxing.qrcode.decoder.Mode.BYTE),
    ECI(com.google.zxing.qrcode.decoder.Mode.ECI),
    KANJI(com.google.zxing.qrcode.decoder.Mode.KANJI);

    /** The 4-bit mode indicator. */
    public final int bits;
    private final com.google.zxing.qrcode.decoder.Mode zxingMode;

    Mode(com.google.zxing.qrcode.decoder.Mode mode) {
        this.bits = mode.getBits();
        this.zxingMode = mode;
    }

    /** Length of the character count indicator, which grows at versions 10 and 27. */
    public int getCharacterCountBits(Version version) {
        return zxingMode.getCharacterCountBits(version.zxingVersion);
    }
}
