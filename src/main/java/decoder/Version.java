package decoder;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/** A QR code version (1..40) with the tables ZXing publishes for it. */
public final class Version {
    /** The ZXing version this one reads its tables from. */
    public final com.google.zxing.qrcode.decoder.Version zxingVersion;
    public final int versionNumber;
    public final int totalCodewords;
    /** Indexed by error correction level in the order L, M, Q, H. */
    public final ECBlocks[] ecBlocks;

    private Version(com.google.zxing.qrcode.decoder.Version version) {
        this.zxingVersion = version;
        this.versionNumber = version.getVersionNumber();
        this.totalCodewords = version.getTotalCodewords();
        ErrorCorrectionLevel[] levels = ErrorCorrectionLevel.values();
        this.ecBlocks = new ECBlocks[levels.length];
        for (int i = 0; i < levels.length; i++) {
            ecBlocks[i] = new ECBlocks(version.getECBlocksForLevel(levels[i]));
        }
    }

    public static Version getVersionForNumber(int number) {
        return new Version(com.google.zxing.qrcode.decoder.Version.getVersionForNumber(number));
    }
}
