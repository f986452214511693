/*
 * A checked exception that carries a cryptographic or I/O failure as its cause.
 */
package app.keystore;

class CryptoException extends Exception {

    CryptoException(Throwable throwable) {
        this(throwable, false);
    }

    CryptoException(Throwable throwable, boolean logError) {

        super(throwable);

    }

}
