package encoder;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import common.BitArray;
import decoder.Version;
import zxing.ErrorCorrectionLevels;

/** Lays out a QR symbol (ISO/IEC 18004) and scores penalty rule 1. */
public final class MatrixBuilder {
    private MatrixBuilder() {
    }

    /** Fills matrix with the function patterns, format and version information and the masked data bits. */
    public static void buildMatrix(BitArray dataBits, int ecLevel, Version version, int maskPattern, ByteMatrix matrix) {
        int size = matrix.width;
        matrix.clear();
        // Finder patterns with their light separators in three corners.
        finder(matrix, 0, 0);
        finder(matrix, size - 7, 0);
        finder(matrix, 0, size - 7);
        // Alignment patterns at every pair of centers, except those on the finders.
        int[] centers = version.zxingVersion.getAlignmentPatternCenters();
        for (int y : centers) {
            for (int x : centers) {
                if (matrix.isEmpty(x, y)) {
                    for (int dy = -2; dy <= 2; dy++) {
                        for (int dx = -2; dx <= 2; dx++) {
                            matrix.set(x + dx, y + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                        }
                    }
                }
            }
        }
        // Timing patterns on row and column 6, dark on even positions.
        for (int i = 8; i < size - 8; i++) {
            if (matrix.isEmpty(i, 6)) {
                matrix.set(i, 6, i % 2 == 0);
            }
            if (matrix.isEmpty(6, i)) {
                matrix.set(6, i, i % 2 == 0);
            }
        }
        matrix.set(8, size - 8, true);

        // Format information: level bits and mask, BCH(15,5), XOR 0x5412. Bit i (from the lowest) goes
        // round the top left finder and once more by the top right or bottom left one.
        int format = ErrorCorrectionLevel.values()[ErrorCorrectionLevels.ordinal(ecLevel)].getBits() << 3 | maskPattern;
        format = (format << 10 | bchRemainder(format << 10, 0x537)) ^ 0x5412;
        for (int i = 0; i < 15; i++) {
            boolean bit = (format >> i & 1) == 1;
            if (i < 8) {
                matrix.set(8, i < 6 ? i : i + 1, bit);
                matrix.set(size - 1 - i, 8, bit);
            } else {
                matrix.set(i < 9 ? 7 : 14 - i, 8, bit);
                matrix.set(8, size - 15 + i, bit);
            }
        }
        // Version information from version 7: BCH(18,6), 6x3 blocks by the other two finders.
        if (version.versionNumber >= 7) {
            int info = version.versionNumber << 12 | bchRemainder(version.versionNumber << 12, 0x1F25);
            for (int i = 0; i < 18; i++) {
                boolean bit = (info >> i & 1) == 1;
                matrix.set(i / 3, size - 11 + i % 3, bit);
                matrix.set(size - 11 + i % 3, i / 3, bit);
            }
        }

        // Data in two-module columns from the bottom right, zigzagging up and down, skipping column 6
        // and modules already set; remainder modules get 0 bits.
        int index = 0;
        int up = 1;
        for (int right = size - 1; right > 0; right -= 2) {
            if (right == 6) {
                right--;
            }
            for (int n = 0; n < size; n++) {
                int y = up == 1 ? size - 1 - n : n;
                for (int x = right; x > right - 2; x--) {
                    if (matrix.isEmpty(x, y)) {
                        boolean bit = index < dataBits.size && dataBits.get(index++);
                        matrix.set(x, y, bit ^ masked(maskPattern, x, y));
                    }
                }
            }
            up ^= 1;
        }
    }

    /** Penalty rule 1: each run of 5 or more same-coloured modules in a row (or column) scores 3 + (run - 5). */
    public static int lineRunPenalty(ByteMatrix matrix, boolean horizontal) {
        int lines = horizontal ? matrix.height : matrix.width;
        int length = horizontal ? matrix.width : matrix.height;
        int penalty = 0;
        for (int i = 0; i < lines; i++) {
            int run = 0;
            int previous = -1;
            for (int j = 0; j <= length; j++) {
                int cell = j == length ? -2 : horizontal ? matrix.bytes[i][j] : matrix.bytes[j][i];
                if (cell == previous) {
                    run++;
                } else {
                    if (run >= 5) {
                        penalty += 3 + run - 5;
                    }
                    run = 1;
                    previous = cell;
                }
            }
        }
        return penalty;
    }

    /** 7x7 finder pattern at (left, top) with the light separator around it, clipped to the matrix. */
    private static void finder(ByteMatrix matrix, int left, int top) {
        for (int dy = -1; dy <= 7; dy++) {
            for (int dx = -1; dx <= 7; dx++) {
                int x = left + dx;
                int y = top + dy;
                if (x >= 0 && y >= 0 && x < matrix.width && y < matrix.height) {
                    int ring = Math.max(Math.abs(dx - 3), Math.abs(dy - 3));
                    matrix.set(x, y, ring <= 1 || ring == 3);
                }
            }
        }
    }

    /** Remainder of value (already shifted up) divided by the BCH generator polynomial. */
    private static int bchRemainder(int value, int generator) {
        int degree = Integer.highestOneBit(generator);
        for (int bit = Integer.highestOneBit(value); bit >= degree; bit >>= 1) {
            if ((value & bit) != 0) {
                value ^= generator * (bit / degree);
            }
        }
        return value;
    }

    /** Data mask condition of the spec, with i = row (y) and j = column (x). */
    private static boolean masked(int pattern, int x, int y) {
        switch (pattern) {
            case 0: return (y + x) % 2 == 0;
            case 1: return y % 2 == 0;
            case 2: return x % 3 == 0;
            case 3: return (y + x) % 3 == 0;
            case 4: return (y / 2 + x / 3) % 2 == 0;
            case 5: return y * x % 2 + y * x % 3 == 0;
            case 6: return (y * x % 2 + y * x % 3) % 2 == 0;
            default: return ((y + x) % 2 + y * x % 3) % 2 == 0;
        }
    }
}
