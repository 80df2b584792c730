package encoder;

/** QR modules as bytes[y][x]: 0 light, 1 dark, -1 not yet set. */
public final class ByteMatrix {
    public final int width;
    public final int height;
    public final byte[][] bytes;

    public ByteMatrix(int width, int height) {
        this.width = width;
        this.height = height;
        this.bytes = new byte[height][width];
    }

    public byte get(int x, int y) {
        return bytes[y][x];
    }

    void set(int x, int y, boolean dark) {
        bytes[y][x] = (byte) (dark ? 1 : 0);
    }

    boolean isEmpty(int x, int y) {
        return bytes[y][x] == -1;
    }

    void clear() {
        for (byte[] row : bytes) {
            java.util.Arrays.fill(row, (byte) -1);
        }
    }
}
