/* Stand-in for the Facebook SDK (com.facebook.android), a sign-in and posting service that is not rebuilt. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
