/*
 * Authority names matched against granted authorities; the request filter checks ADMIN and
 * SUPER_ADMIN.
 */
package com.dortedex.proxy.util;

public interface Role {
	
	public static final String ADMIN = "E_ADMIN";
	public static final String SUPER_ADMIN = "E_SUPER_ADMIN";
	public static final String SPOC = "E_SPOC_ADMIN";
	public static final String MOBILE_USER = "E_USER";

}
