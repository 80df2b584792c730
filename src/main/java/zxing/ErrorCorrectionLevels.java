package zxing;

/** Error correction levels numbered 1..4 = L, M, Q, H. */
public final class ErrorCorrectionLevels {
    private ErrorCorrectionLevels() {
    }

    /** Index of the level in Version.ecBlocks (and in ZXing's ErrorCorrectionLevel.values()). */
    public static int ordinal(int level) {
        return level - 1;
    }
}
