/*
 * GlobalExceptionHandler returns this runtime exception's message to the caller with a 403 status.
 */
package com.dortedex.proxy.exception;

public class InvalidAccessAttempt extends RuntimeException {

    public InvalidAccessAttempt(String message) {
        super(message);
    }
}
