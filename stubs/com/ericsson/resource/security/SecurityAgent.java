/*
 * STAND-IN for the platform's SecurityAgent (keystore password decoding), which cannot be had
 * here. It decodes nothing: every call is refused.
 */
package com.ericsson.resource.security;

public class SecurityAgent {

	public static byte[] decode(String encoded) throws Exception {
		throw new UnsupportedOperationException("SecurityAgent stand-in: decoding is not available");
	}
}
