package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException. It is a platform
 * SQLiteException, so catches of either type see it.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {

	public SQLiteException(String error) {
		super(error);
	}

	public SQLiteException(String error, Throwable cause) {
		super(error, cause);
	}
}
