/*
 * Stub: replacement for the maker's shared migration flags (com.zendanor.android.commons), written
 * from its callers. Nothing reads the flags back, so they are kept in memory only.
 */
package com.zendanor.android.commons;

public class MigrationPreference {

	private static int db_version;
	private static boolean bookmarkMigration_successful;

	public static void setDb_version(int version) {
		db_version = version;
	}

	public static void setBookmarkMigration_successful(boolean successful) {
		bookmarkMigration_successful = successful;
	}
}
