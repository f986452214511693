package reedsolomon;

/**
 * A polynomial over a GaloisField, coefficients stored highest degree first, without leading
 * zeros (but for the zero polynomial itself).
 */
public final class GaloisPoly {
    private final GaloisField field;
    private final int[] coefficients;

    public GaloisPoly(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int length = coefficients.length;
        if (length > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[length - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
        } else {
            this.coefficients = coefficients;
        }
    }

    public int getDegree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        return coefficients[0] == 0;
    }

    /** Coefficient of x^degree. */
    public int getCoefficient(int degree) {
        return coefficients[coefficients.length - 1 - degree];
    }

    public int evaluateAt(int a) {
        if (a == 0) {
            return getCoefficient(0);
        }
        int result = 0;
        for (int coefficient : coefficients) {
            result = field.add(field.multiply(a, result), coefficient);
        }
        return result;
    }

    public GaloisPoly add(GaloisPoly other) {
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = coefficients;
        int[] larger = other.coefficients;
        if (smaller.length > larger.length) {
            int[] temp = smaller;
            smaller = larger;
            larger = temp;
        }
        int[] sum = new int[larger.length];
        int lengthDiff = larger.length - smaller.length;
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sum[i] = field.add(smaller[i - lengthDiff], larger[i]);
        }
        return new GaloisPoly(field, sum);
    }

    public GaloisPoly subtract(GaloisPoly other) {
        if (other.isZero()) {
            return this;
        }
        return add(other.normalize());
    }

    public GaloisPoly multiply(GaloisPoly other) {
        if (isZero() || other.isZero()) {
            return field.getZero();
        }
        int[] product = new int[coefficients.length + other.coefficients.length - 1];
        for (int i = 0; i < coefficients.length; i++) {
            for (int j = 0; j < other.coefficients.length; j++) {
                product[i + j] = field.add(product[i + j], field.multiply(coefficients[i], other.coefficients[j]));
            }
        }
        return new GaloisPoly(field, product);
    }

    /** The additive inverse: every coefficient negated. */
    public GaloisPoly normalize() {
        int[] negative = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            negative[i] = field.addOrSubtract(0, coefficients[i]);
        }
        return new GaloisPoly(field, negative);
    }

    public GaloisPoly multiplyScalar(int scalar) {
        if (scalar == 0) {
            return field.getZero();
        }
        if (scalar == 1) {
            return this;
        }
        int[] product = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new GaloisPoly(field, product);
    }

    public GaloisPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.getZero();
        }
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisPoly(field, product);
    }
}
