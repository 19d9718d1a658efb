package com.zendanor.ioffline.security;

import android.content.Context;

/**
 * Gives the security module for a switch value: 0 the master-key module (SecureUUID), 1 the root
 * check (RootAccess). Any other value gives null.
 */
public class SecurityProvider {

	public static Security getSecurityModule(Context context, int module) {
		switch (module) {
		case 0:
			return new SecureUUID(context);
		case 1:
			return new RootAccess();
		default:
			return null;
		}
	}
}
