package decoder;

/** A group of Reed-Solomon blocks of one size. */
public final class ECB {
    public final int count;

    ECB(int count) {
        this.count = count;
    }
}
