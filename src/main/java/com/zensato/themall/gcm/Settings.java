package com.zensato.themall.gcm;

/* push message settings */
public class Settings {
	/* the project number that push messages are registered with */
	public static final String GCM_SENDER = "000000000000";
}
