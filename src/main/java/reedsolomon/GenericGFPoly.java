package reedsolomon;

/** Polynomial over a GenericGF, coefficients highest degree first. */
public final class GenericGFPoly {
    public final GenericGF field;
    /** Leading zeros are trimmed, so the first coefficient is non-zero unless the polynomial is 0 ({0}). */
    public final int[] coefficients;

    public GenericGFPoly(GenericGF field, int[] coefficients) {
        this.field = field;
        int first = 0;
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        this.coefficients = java.util.Arrays.copyOfRange(coefficients, first, coefficients.length);
    }

    public boolean isZero() {
        return coefficients[0] == 0;
    }

    public int getDegree() {
        return coefficients.length - 1;
    }

    /** Sum (= difference in GF(2^n)): coefficients of equal degree are XORed. */
    public GenericGFPoly addOrSubtract(GenericGFPoly other) {
        int[] larger = coefficients.length >= other.coefficients.length ? coefficients : other.coefficients;
        int[] smaller = larger == coefficients ? other.coefficients : coefficients;
        int[] sum = larger.clone();
        int offset = larger.length - smaller.length;
        for (int i = 0; i < smaller.length; i++) {
            sum[offset + i] ^= smaller[i];
        }
        return new GenericGFPoly(field, sum);
    }
}
