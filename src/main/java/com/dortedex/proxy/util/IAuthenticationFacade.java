/*
 * Indirection for reading the current authentication, injected into the interceptors.
 */
package com.dortedex.proxy.util;

import org.springframework.security.core.Authentication;

public interface IAuthenticationFacade {
	 Authentication getAuthentication();
}
