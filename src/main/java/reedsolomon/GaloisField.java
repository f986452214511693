package reedsolomon;

/**
 * Arithmetic in the prime field GF(929) that PDF417's error correction works in, with 3 as the
 * generator. addOrSubtract(a, b) is a - b in the field, so addOrSubtract(0, x) is -x.
 */
public final class GaloisField {
    public static final GaloisField DEFAULT = new GaloisField(929, 3);

    private final int modulus;
    private final int[] expTable;
    private final int[] logTable;
    private final GaloisPoly zero;
    private final GaloisPoly one;

    private GaloisField(int modulus, int generator) {
        this.modulus = modulus;
        expTable = new int[modulus];
        logTable = new int[modulus];
        int x = 1;
        for (int i = 0; i < modulus; i++) {
            expTable[i] = x;
            x = (x * generator) % modulus;
        }
        for (int i = 0; i < modulus - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new GaloisPoly(this, new int[]{0});
        one = new GaloisPoly(this, new int[]{1});
    }

    public GaloisPoly getZero() {
        return zero;
    }

    public GaloisPoly getOne() {
        return one;
    }

    public GaloisPoly buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisPoly(this, coefficients);
    }

    int add(int a, int b) {
        return (a + b) % modulus;
    }

    public int addOrSubtract(int a, int b) {
        return (modulus + a - b) % modulus;
    }

    public int exp(int a) {
        return expTable[a];
    }

    public int log(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return logTable[a];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return expTable[modulus - logTable[a] - 1];
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return expTable[(logTable[a] + logTable[b]) % (modulus - 1)];
    }

    public int getSize() {
        return modulus;
    }
}
