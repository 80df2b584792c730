package common;

/** Growable sequence of bits, appended most significant bit first. */
public final class BitArray {
    public int size;
    private boolean[] bits = new boolean[64];

    public boolean get(int i) {
        return bits[i];
    }

    public int getSizeInBytes() {
        return (size + 7) / 8;
    }

    public void ensureCapacity(int capacity) {
        if (capacity > bits.length) {
            bits = java.util.Arrays.copyOf(bits, Math.max(capacity, bits.length * 2));
        }
    }

    public void appendBit(boolean bit) {
        ensureCapacity(size + 1);
        bits[size++] = bit;
    }

    /** Appends the low numBits bits of value, highest first. */
    public void appendBits(int value, int numBits) {
        for (int i = numBits - 1; i >= 0; i--) {
            appendBit(((value >> i) & 1) == 1);
        }
    }
}
