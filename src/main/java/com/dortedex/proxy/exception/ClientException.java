/*
 * Pairs an HTTP status with an Errors body. GlobalExceptionHandler has no handler for this type,
 * so it is handled as a plain RuntimeException. That handler answers 500 regardless of httpCode.
 */
package com.dortedex.proxy.exception;

import com.dortedex.proxy.util.Errors;

import lombok.Getter;
import lombok.Setter;

import org.springframework.http.HttpStatus;

@Getter
@Setter
public class ClientException extends RuntimeException {

    private HttpStatus httpCode;
    private Errors errors;

    /**
     * Neither a message nor a cause goes to super, so getMessage() returns null.
     */
    public ClientException(HttpStatus httpCode, Errors errors) {
        this.httpCode = httpCode;
        this.errors = errors;
    }
}
