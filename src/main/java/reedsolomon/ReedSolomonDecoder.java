/*
 * Corrects a received Reed-Solomon codeword in place and returns how many symbols were changed.
 * decode evaluates twoS syndromes and returns 0 if all are zero. Otherwise runEuclid runs the
 * extended Euclidean algorithm on x^twoS and the syndrome polynomial to get the error locator
 * sigma and evaluator omega. findErrorLocations searches every nonzero field element for roots of
 * sigma, and findErrorMagnitudes applies Forney's formula. Each magnitude is added into received.
 * Any inconsistency throws ChecksumException.
 */
package reedsolomon;

import com.google.zxing.ChecksumException;

public final class ReedSolomonDecoder {
    private final GaloisField field = GaloisField.DEFAULT;

    private int[] findErrorLocations(GaloisPoly errorLocator) throws ChecksumException {
        // The locator's degree is the number of roots it must have; finding fewer means the errors
        // cannot be corrected.
        int length = errorLocator.getDegree();
        int[] result = new int[length];
        int e = 0;
        for (int i = 1; i < this.field.getSize() && e < length; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                // Roots are the inverses of error locations, so the inverse is stored.
                result[e] = this.field.inverse(i);
                e++;
            }
        }
        if (e == length) {
            return result;
        }
        throw ChecksumException.getChecksumInstance();
    }

    private int[] findErrorMagnitudes(GaloisPoly errorEvaluator, GaloisPoly errorLocator, int[] errorLocations) {
        int degree = errorLocator.getDegree();
        int[] derivativeCoefficients = new int[degree];
        for (int i = 1; i <= degree; i++) {
            // Builds sigma's formal derivative. Coefficient i times i goes to index degree - i, so
            // for degree 3, i = 3 writes index 0 and i = 1 writes index 2.
            derivativeCoefficients[degree - i] = this.field.multiply(i, errorLocator.getCoefficient(i));
        }
        GaloisPoly formalDerivative = new GaloisPoly(this.field, derivativeCoefficients);
        int s = errorLocations.length;
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = this.field.inverse(errorLocations[i]);
            // Forney: magnitude = -omega(Xi^-1) / sigma'(Xi^-1); addOrSubtract(0, x) gives the
            // negation.
            result[i] = this.field.multiply(this.field.addOrSubtract(0, errorEvaluator.evaluateAt(xiInverse)), this.field.inverse(formalDerivative.evaluateAt(xiInverse)));
        }
        return result;
    }

    private GaloisPoly[] runEuclid(GaloisPoly a, GaloisPoly b, int gz) throws ChecksumException {
        // Ensures the first operand has the larger degree before dividing.
        if (a.getDegree() < b.getDegree()) {
            GaloisPoly temp = a;
            a = b;
            b = temp;
        }
        GaloisPoly rLast = a;
        GaloisPoly r = b;
        GaloisPoly tLast = this.field.getZero();
        GaloisPoly t = this.field.getOne();
        // Stops once the remainder degree falls below half the syndrome count; with twoS = 10 the
        // loop ends at degree 4 or lower.
        while (r.getDegree() >= gz / 2) {
            GaloisPoly rLastLast = rLast;
            GaloisPoly tLastLast = tLast;
            rLast = r;
            tLast = t;
            // A zero divisor means no valid locator exists.
            if (rLast.isZero()) {
                throw ChecksumException.getChecksumInstance();
            }
            r = rLastLast;
            GaloisPoly q = this.field.getZero();
            int dltInverse = this.field.inverse(rLast.getCoefficient(rLast.getDegree()));
            // Polynomial division of r by rLast: q collects the quotient, r keeps the remainder.
            while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
                int degreeDiff = r.getDegree() - rLast.getDegree();
                int scale = this.field.multiply(r.getCoefficient(r.getDegree()), dltInverse);
                q = q.add(this.field.buildMonomial(degreeDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }
            // Updates the Bezout coefficient: t = q*tLast - tLastLast.
            t = q.multiply(tLast).subtract(tLastLast).normalize();
        }
        int sigmaTildeAtZero = t.getCoefficient(0);
        // Dividing by t(0) makes sigma(0) = 1; if t(0) is zero, sigma cannot be normalized and
        // decoding fails.
        if (sigmaTildeAtZero != 0) {
            int inverse = this.field.inverse(sigmaTildeAtZero);
            GaloisPoly[] sigmaOmega = new GaloisPoly[2];
            sigmaOmega[0] = t.multiplyScalar(inverse);
            sigmaOmega[1] = r.multiplyScalar(inverse);
            return sigmaOmega;
        }
        throw ChecksumException.getChecksumInstance();
    }

    public int decode(int[] received, int twoS, int[] erasures) throws ChecksumException {
        GaloisPoly poly = new GaloisPoly(this.field, received);
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        for (int i = twoS; i > 0; i--) {
            // Syndrome S_i = received(alpha^i), written highest i first into the array.
            int eval = poly.evaluateAt(this.field.exp(i));
            syndromeCoefficients[twoS - i] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        if (noError) {
            return 0;
        }
        GaloisPoly knownErrors = this.field.getOne();
        if (erasures != null) {
            for (int erasure : erasures) {
                int b = this.field.exp((received.length - 1) - erasure);
                knownErrors = knownErrors.multiply(new GaloisPoly(this.field, new int[]{this.field.addOrSubtract(0, b), 1}));
            }
        }
        GaloisPoly syndrome = new GaloisPoly(this.field, syndromeCoefficients);
        // The syndrome polynomial is run against x^twoS, with twoS also giving the stopping
        // degree.
        GaloisPoly[] sigmaOmega = runEuclid(this.field.buildMonomial(twoS, 1), syndrome, twoS);
        GaloisPoly sigma = sigmaOmega[0];
        GaloisPoly omega = sigmaOmega[1];
        int[] errorLocations = findErrorLocations(sigma);
        int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            // A location alpha^k maps to index length-1-k, counted from the end; with 26 symbols,
            // alpha^3 fixes index 22.
            int position = (received.length - 1) - this.field.log(errorLocations[i]);
            // A negative index means the locator points outside the codeword.
            if (position >= 0) {
                received[position] = this.field.addOrSubtract(received[position], errorMagnitudes[i]);
            } else {
                throw ChecksumException.getChecksumInstance();
            }
        }
        return errorLocations.length;
    }
}
