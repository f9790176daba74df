/*
 * GlobalExceptionHandler maps this runtime exception to a 403 response that shows its message.
 */
package com.dortedex.proxy.exception;

public class MaximumLoginLimitException extends RuntimeException {

    public MaximumLoginLimitException(String message) {
        super(message);
    }
}
