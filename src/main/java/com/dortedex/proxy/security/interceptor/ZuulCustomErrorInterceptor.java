/*
 * Serves the servlet error path, turning the status code and exception that the container stores
 * as request attributes into an HTTP status plus an Errors body. getErrorStatus and getErrors read
 * the same exception attribute on their own, so a login-limit cause yields both a 403 status and
 * its own message.
 */
package com.dortedex.proxy.security.interceptor;

import com.dortedex.proxy.exception.MaximumLoginLimitException;
import com.dortedex.proxy.util.Errors;
import com.dortedex.proxy.util.Errors.Error;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ZuulCustomErrorInterceptor implements ErrorController {

	private static final Logger log = LoggerFactory.getLogger(ZuulCustomErrorInterceptor.class);

	/**
	 * The path comes from the error.path property, defaulting to /error, and the mapping below
	 * uses the same placeholder so both stay in step.
	 */
	@Value("${error.path:/error}")
	private String errorPath;

	@Override
	public String getErrorPath() {
		return errorPath;
	}

	@RequestMapping(value = "${error.path:/error}", produces = "application/vnd.error+json")
	@ResponseBody
	public ResponseEntity error(HttpServletRequest request) {
		return ResponseEntity.status(getErrorStatus(request)).body(getErrors(request));
	}

	private int getErrorStatus(HttpServletRequest request) {
		Integer statusCode = (Integer) request.getAttribute(RequestDispatcher.ERROR_STATUS_CODE);
		Throwable exc = (Throwable) request.getAttribute(RequestDispatcher.ERROR_EXCEPTION);
		// Only the exception's cause is tested, so a MaximumLoginLimitException stored directly as
		// the exception falls through to the stored status.
		if (exc != null && exc.getCause() instanceof MaximumLoginLimitException) {
			return HttpStatus.FORBIDDEN.value();
		}
		// Example: no exception and a stored status of 404 gives 404, while no status attribute at
		// all gives 500.
		return statusCode != null ? statusCode : HttpStatus.INTERNAL_SERVER_ERROR.value();
	}

	private Errors getErrors(HttpServletRequest request) {
		Errors errors = new Errors();
		Throwable exc = (Throwable) request.getAttribute(RequestDispatcher.ERROR_EXCEPTION);
		if (exc != null) {
			// A message of exactly "Forwarding error" is reported as service unavailable, but its
			// status is left to the stored code rather than changed here.
			if ("Forwarding error".equals(exc.getMessage())) {
				errors.addError(Error.builder().title("Service Unavailable!")
						.detail("Requested service seems not working, please try after some time.").build());
			} else if (exc.getCause() instanceof MaximumLoginLimitException) {
				errors.addError(Error.builder().title("Maximum user limit exceded!").detail(exc.getCause().getMessage())
						.build());
			} else {
				errors.addError(Error.builder().title("Unexpected error occurred.")
						.detail("Some unexpected error occurred, please try after some time.").build());
			}
		} else {
			errors.addError(Error.builder().title("Unexpected error occurred.")
					.detail("Some unexpected error occurred, please try after some time.").build());
		}
		return errors;
	}
}
