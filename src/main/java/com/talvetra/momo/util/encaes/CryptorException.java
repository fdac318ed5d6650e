package com.talvetra.momo.util.encaes;

/**
 * Unchecked, so packet decoders may declare it where the methods they override declare nothing.
 */
public class CryptorException extends RuntimeException {

    public CryptorException(String message, Throwable cause) {
        super(message, cause);
    }
}
