/* Stand-in for the Facebook SDK (com.facebook.android), a sign-in and posting service that is not rebuilt. */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
