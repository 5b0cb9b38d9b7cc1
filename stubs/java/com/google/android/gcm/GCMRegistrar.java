/* Stand-in for Google Cloud Messaging's GCMRegistrar, a push service that no registry serves. */
package com.google.android.gcm;

import android.content.Context;

/**
 * Every device and manifest passes, and registering asks no server: no push message ever
 * arrives.
 */
public final class GCMRegistrar {

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
	}
}
