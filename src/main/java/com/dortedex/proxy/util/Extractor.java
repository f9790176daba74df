/*
 * Joins role and IP lists into access expression strings.
 */
package com.dortedex.proxy.util;

import java.util.stream.Collectors;
import java.util.stream.Stream;

// Builds Spring Security access expressions.
public class Extractor {
	
	public static String ipExtract(String... ipAddresses) {
		// Example: ipExtract("a", "b") gives "hasIpAddress('a') or hasIpAddress('b')", and no
		// arguments give an empty string.
		return Stream.of(ipAddresses)
				.collect(Collectors.mapping(e -> "hasIpAddress('" + e + "')", Collectors.joining(" or ")));
	}

	public static String mergeAuthorityAndAccess(String authority, String access) {
		// Example: ("X", "Y") gives "X and (Y)".
		return authority + " and (" + access + ")";
	}

	public static String authorityExtract(String... authorities) {
		return "hasAnyAuthority('" + String.join("','", authorities) + "')";
	}
}
