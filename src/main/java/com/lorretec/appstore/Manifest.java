package com.lorretec.appstore;

public final class Manifest {
	public static final class permission {
		/**
		 * Permission name string; it must equal the permission declared in the app manifest for
		 * push messages.
		 */
		public static final String JPUSH_MESSAGE="com.lorretec.appstore.permission.JPUSH_MESSAGE";
		/** Held only by apps signed like this one; the LAN upload's install broadcast needs it. */
		public static final String REMOTE_INSTALL="com.lorretec.appstore.permission.REMOTE_INSTALL";
	}
}
