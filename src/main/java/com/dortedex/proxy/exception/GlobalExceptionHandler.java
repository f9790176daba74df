/*
 * Turns exceptions from controllers into error responses. Spring picks the handler whose declared
 * type is closest to the thrown type, so the specific handlers win over the RuntimeException and
 * Exception ones. Most handlers log, then return an Errors body holding one Error with a title and
 * detail, and set the status through @ResponseStatus. The final fallback returns a plain string
 * body in a ResponseEntity instead.
 */
package com.dortedex.proxy.exception;

import com.dortedex.proxy.util.Errors;
import com.netflix.zuul.exception.ZuulException;

import feign.FeignException;
import feign.RetryableException;

import org.hibernate.exception.JDBCConnectionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.WebRequest;

@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Ribbon client failures and JDBC connection drops both become 503. The exception text is
     * logged only, and the caller sees a fixed message.
     */
    @ExceptionHandler(value = {com.netflix.client.ClientException.class, JDBCConnectionException.class})
    @ResponseBody
    @ResponseStatus(HttpStatus.SERVICE_UNAVAILABLE)
    public Errors clientException(Exception exception) {
        log.error("Connection error occured {}", exception.getMessage());
        Errors errors = new Errors();
        errors.addError(Errors.Error.builder()
                .title("Service Unavailable!")
                .detail("Requested service seems not working, please try after some time.")
                .build());
        return errors;
    }

    @ExceptionHandler(value = MaximumLoginLimitException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public Errors maximumLoginLimitException(MaximumLoginLimitException exception) {
        // Unlike the connection handler, this one sends the exception message to the caller as the
        // detail, with a 403 status.
        log.error("Maximum user limit exceded {}", exception.getMessage());
        Errors errors = new Errors();
        errors.addError(Errors.Error.builder()
                .title("Maximum user limit exceded!")
                .detail(exception.getMessage())
                .build());
        return errors;
    }

    @ExceptionHandler(value = InvalidAccessAttempt.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public Errors invalidAccessAttempt(InvalidAccessAttempt exception) {
        // The thrower's message is returned as the detail with a 403 status, the same way as for
        // the login-limit case.
        log.error("Invalid access attempt made {}", exception.getMessage());
        Errors errors = new Errors();
        errors.addError(Errors.Error.builder()
                .title("Invalid Access Attempt!")
                .detail(exception.getMessage())
                .build());
        return errors;
    }

    @ExceptionHandler(value = RuntimeException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public Errors runtimeException(RuntimeException ex) {
        log.error(ex.getMessage(), ex);
        Errors errors = new Errors();
        // Only the direct cause is checked. For example, a RuntimeException wrapping a Ribbon
        // ClientException gets the unavailable text, but a ClientException wrapped two levels deep
        // gets "Something Went Wrong."
        if (ex.getCause() instanceof com.netflix.client.ClientException) {
            errors.addError(Errors.Error.builder()
                    .title("Service Unavailable!")
                    .detail("Requested service seems not working, please try after some time.")
                    .build());
            return errors;
        }
        errors.addError(Errors.Error.builder()
                .title("Invalid Attempt!")
                .detail("Something Went Wrong.")
                .build());
        return errors;
    }

    @ExceptionHandler(ZuulException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Errors zuulException(ZuulException ex) {
        // The full stack trace is logged, and the caller gets a 400 with fixed text.
        log.error("Zuul forwarding exception: ", ex);
        Errors errors = new Errors();
        errors.addError(Errors.Error.builder()
                .title("Error forwarding request!")
                .detail("Requested forward seems not working, please try after some time.")
                .build());
        return errors;
    }

    /**
     * RetryableException extends FeignException, so retry failures also end here with a 503. The
     * remote status and message are dropped.
     */
    @ExceptionHandler(FeignException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.SERVICE_UNAVAILABLE)
    public Errors feignException(FeignException feignException) {
        // Unlike the other handlers, this one does not log the exception.
        Errors errors = new Errors();
        errors.addError(Errors.Error.builder()
                .title("Service Error!")
                .detail("Connection error.")
                .build());
        return errors;
    }

    @ExceptionHandler(value = {Exception.class})
    @RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> unexpectedException(Exception e, WebRequest request) {
        log.error(e.getMessage(), e);
        if (e instanceof FeignException) {
            return new ResponseEntity<Object>(e.getMessage(), HttpStatus.UNAUTHORIZED);
        } else if (e instanceof RetryableException || e.getCause() instanceof com.netflix.client.ClientException) {
            return new ResponseEntity<Object>("Service is down", HttpStatus.SERVICE_UNAVAILABLE);
        }
        // Any other exception gets a 500 status with an empty string body rather than an Errors
        // structure.
        return new ResponseEntity<Object>("", HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
