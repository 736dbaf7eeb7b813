package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;

/**
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase. The registry's
 * SQLCipher AAR carries native code for Android devices only, which cannot load on the JVM host
 * (Robolectric), so every call is handed on to the platform's android.database.sqlite.
 * Keys: an empty key means no encryption, as in SQLCipher; a non-empty key is accepted but not
 * used, so every file stays plaintext. SQLCipher's own statements are done here:
 * "ATTACH ... KEY '...'" runs without its KEY clause, "SELECT sqlcipher_export('alias')" copies
 * the schema and rows of main into the attached alias, and "PRAGMA key/rekey" do nothing.
 */
public class SQLiteDatabase {

	public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
	public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
	public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;
	public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

	private static final Pattern ATTACH = Pattern.compile("(?is)\\s*(ATTACH\\s.*?)\\s+KEY\\s+'(?:[^']|'')*'\\s*;?\\s*");
	private static final Pattern EXPORT = Pattern.compile("(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']*)'\\s*\\)\\s*;?\\s*");
	private static final Pattern PRAGMA_KEY = Pattern.compile("(?is)\\s*PRAGMA\\s+(re)?key\\s*=.*");
	private static final Pattern CREATE = Pattern.compile("(?is)^(CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)");

	private final android.database.sqlite.SQLiteDatabase mDb;

	private SQLiteDatabase(String path, CursorFactory factory, int flags) {
		try {
			// The error handler does nothing, so a file that cannot be read is never deleted.
			mDb = android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags, db -> { });
		} catch (android.database.sqlite.SQLiteException e) {
			throw fail(e);
		}
	}

	/** Nothing to load: the platform SQLite is used. */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
		return new SQLiteDatabase(path, factory, flags);
	}

	public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
		return openDatabase(path, password, factory, CREATE_IF_NECESSARY);
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
		return openOrCreateDatabase(file.getPath(), password, factory);
	}

	public void execSQL(String sql) {
		if (special(sql))
			return;
		try {
			mDb.execSQL(sql);
		} catch (android.database.sqlite.SQLiteException e) {
			throw fail(e);
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		if (special(sql))
			return;
		try {
			mDb.execSQL(sql, bindArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw fail(e);
		}
	}

	public void rawExecSQL(String sql) {
		execSQL(sql);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		if (special(sql))
			return new CursorImpl(new MatrixCursor(new String[0]));
		try {
			return new CursorImpl(mDb.rawQuery(sql, selectionArgs));
		} catch (android.database.sqlite.SQLiteException e) {
			throw fail(e);
		}
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		try {
			return new CursorImpl(mDb.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
		} catch (android.database.sqlite.SQLiteException e) {
			throw fail(e);
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return mDb.update(table, values, whereClause, whereArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw fail(e);
		}
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public int getVersion() {
		return mDb.getVersion();
	}

	public void setVersion(int version) {
		mDb.setVersion(version);
	}

	public boolean isOpen() {
		return mDb.isOpen();
	}

	public void close() {
		mDb.close();
	}

	/** Runs SQLCipher's own statements; false for any other statement. */
	private boolean special(String sql) {
		Matcher m = ATTACH.matcher(sql);
		if (m.matches()) {
			execSQL(m.group(1));
			return true;
		}
		m = EXPORT.matcher(sql);
		if (m.matches()) {
			export(m.group(1));
			return true;
		}
		return PRAGMA_KEY.matcher(sql).matches();
	}

	/**
	 * sqlcipher_export: creates every table of main in the attached alias and copies its rows, then
	 * the indexes, views and triggers (after the rows, so no trigger fires on the copy), and the
	 * AUTOINCREMENT counters. SQLite's own objects (sqlite_...) are made by SQLite itself.
	 */
	private void export(String alias) {
		ArrayList<String[]> objects = new ArrayList<String[]>();
		android.database.Cursor c = mDb.rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql IS NOT NULL"
				+ " ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'index' THEN 1 WHEN 'view' THEN 2 ELSE 3 END, rowid", null);
		while (c.moveToNext())
			objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
		c.close();
		boolean sequence = false;
		mDb.beginTransaction();
		try {
			for (String[] o : objects) {
				if (o[1].startsWith("sqlite_")) {
					sequence |= o[1].equals("sqlite_sequence");
					continue;
				}
				mDb.execSQL(CREATE.matcher(o[2]).replaceFirst("$1" + Matcher.quoteReplacement(alias) + "."));
				if (o[0].equals("table"))
					mDb.execSQL("INSERT INTO " + alias + "." + quote(o[1]) + " SELECT * FROM main." + quote(o[1]));
			}
			if (sequence) {
				mDb.execSQL("DELETE FROM " + alias + ".sqlite_sequence");
				mDb.execSQL("INSERT INTO " + alias + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
			}
			mDb.setTransactionSuccessful();
		} catch (android.database.sqlite.SQLiteException e) {
			throw fail(e);
		} finally {
			mDb.endTransaction();
		}
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static SQLiteException fail(android.database.sqlite.SQLiteException e) {
		return e instanceof SQLiteException ? (SQLiteException) e : new SQLiteException(e.getMessage(), e);
	}

	private static class CursorImpl extends CursorWrapper implements Cursor {
		CursorImpl(android.database.Cursor cursor) {
			super(cursor);
		}
	}
}
